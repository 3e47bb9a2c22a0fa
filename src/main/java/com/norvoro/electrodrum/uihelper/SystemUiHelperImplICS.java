/*
 * Supplies the API 14 system UI flag sets for the helper built by its superclass; the level given
 * at construction chooses between only dimming the system bars and also hiding the navigation bar.
 */
package com.norvoro.electrodrum.uihelper;

import android.annotation.TargetApi;
import android.app.Activity;
import android.view.View;

@TargetApi(14)
class SystemUiHelperImplICS extends SystemUiHelperImplHC {
	SystemUiHelperImplICS(Activity activity, int level, int flags, SystemUiHelper.OnVisibilityChangeListener onVisibilityChangeListener) {
		super(activity, level,flags,onVisibilityChangeListener);
	}

	@Override
	protected int createTestFlags() {
		// from level 2 on the navigation bar is hidden as well
		return mLevel >= 2 ? View.SYSTEM_UI_FLAG_HIDE_NAVIGATION : View.SYSTEM_UI_FLAG_LOW_PROFILE;
	}

	@Override
	protected int createHideFlags() {
		 // At level 2 or higher, hiding combines the low-profile and hide-navigation bits; below
		 // that, it only dims.
		 return mLevel >= 2 ? View.SYSTEM_UI_FLAG_LOW_PROFILE |View.SYSTEM_UI_FLAG_HIDE_NAVIGATION: View.SYSTEM_UI_FLAG_LOW_PROFILE;
	}

	@Override
	protected int createShowFlags() {
		// SYSTEM_UI_FLAG_VISIBLE is zero, so showing clears every hide bit.
		return View.SYSTEM_UI_FLAG_VISIBLE;
	}
}
