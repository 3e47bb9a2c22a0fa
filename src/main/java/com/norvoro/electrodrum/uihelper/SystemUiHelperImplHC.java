package com.norvoro.electrodrum.uihelper;

import android.annotation.TargetApi;
import android.app.Activity;
import android.view.View;

/**
 * Sets the bar flags on the window's decor view and reports the bars coming back. Subclasses
 * choose the flags for their Android version.
 */
@TargetApi(11)
class SystemUiHelperImplHC extends SystemUiHelper.SystemUiHelperImpl implements View.OnSystemUiVisibilityChangeListener {
	final View mDecorView;

	SystemUiHelperImplHC(Activity activity, int level, int flags, SystemUiHelper.OnVisibilityChangeListener onVisibilityChangeListener) {
		super(level, flags, onVisibilityChangeListener);
		mDecorView = activity.getWindow().getDecorView();
		mDecorView.setOnSystemUiVisibilityChangeListener(this);
	}

	@Override
	void hide() {
		mDecorView.setSystemUiVisibility(createHideFlags());
	}

	/**
	 * The bars count as hidden while these flags are all set.
	 */
	protected int createTestFlags() {
		return View.STATUS_BAR_HIDDEN;
	}

	protected int createHideFlags() {
		return View.STATUS_BAR_HIDDEN;
	}

	/**
	 * The flags that bring the bars back.
	 */
	protected int createShowFlags() {
		return View.STATUS_BAR_VISIBLE;
	}

	@Override
	public void onSystemUiVisibilityChange(int visibility) {
		int testFlags = createTestFlags();
		onVisibilityChange((visibility & testFlags) != testFlags);
	}
}
