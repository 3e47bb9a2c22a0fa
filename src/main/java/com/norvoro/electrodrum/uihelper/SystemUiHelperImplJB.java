package com.norvoro.electrodrum.uihelper;

import android.annotation.TargetApi;
import android.app.Activity;
import android.view.View;

/**
 * From level 1 on the status bar is hidden too. The layout flags let the content fill the space
 * the hidden bars leave.
 */
@TargetApi(16)
class SystemUiHelperImplJB extends SystemUiHelperImplICS {
	SystemUiHelperImplJB(Activity activity, int level, int flags, SystemUiHelper.OnVisibilityChangeListener onVisibilityChangeListener) {
		super(activity, level, flags, onVisibilityChangeListener);
	}

	@Override
	protected int createTestFlags() {
		return mLevel == 1 ? View.SYSTEM_UI_FLAG_FULLSCREEN : super.createTestFlags();
	}

	@Override
	protected int createHideFlags() {
		int hideFlags = super.createHideFlags() | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
		if (mLevel >= 1) {
			hideFlags |= View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
		}
		if (mLevel >= 2) {
			hideFlags |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
		}
		return hideFlags;
	}
}
