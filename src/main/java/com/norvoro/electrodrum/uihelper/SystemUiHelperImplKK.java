/*
 * Extends the superclass hide flags for API 19 by adding immersive mode at level 3, where the
 * flags value given at construction picks the sticky or the plain variant.
 */
package com.norvoro.electrodrum.uihelper;

import android.annotation.TargetApi;
import android.app.Activity;
import android.view.View;

@TargetApi(19)
 class SystemUiHelperImplKK extends SystemUiHelperImplJB {
	SystemUiHelperImplKK(Activity activity, int level, int flags, SystemUiHelper.OnVisibilityChangeListener onVisibilityChangeListener) {
		super(activity, level,flags,onVisibilityChangeListener);
	}

	@Override
	protected int createHideFlags() {
		// Starts from the superclass set so that the lower-level bits are kept and the immersive
		// bit is only added on top.
		int hideFlags = super.createHideFlags();
		// level 3 is immersive; flag bit 2 selects the sticky variant
		if (mLevel == 3) {
			hideFlags |= (mFlags & 2) != 0 ? View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY : View.SYSTEM_UI_FLAG_IMMERSIVE;
		}
		return hideFlags;
	}
}
