package com.norvoro.electrodrum.uihelper;

import android.app.Activity;
import android.os.Build;

/**
 * Hides the system bars of an activity as far as the device allows. Levels: 0 dims the bars (low
 * profile), 1 also hides the status bar, 2 also hides the navigation bar, 3 is immersive on
 * Android 4.4 and later. Flag bit 2 makes the immersive mode sticky.
 */
public class SystemUiHelper {

    private final SystemUiHelperImpl mImpl;

    public SystemUiHelper(Activity activity, int level, int flags) {
        this(activity, level, flags, null);
    }

    public SystemUiHelper(Activity activity, int level, int flags, OnVisibilityChangeListener listener) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mImpl = new SystemUiHelperImplKK(activity, level, flags, listener);
        } else {
            mImpl = new SystemUiHelperImplJB(activity, level, flags, listener);
        }
    }

    public void hide() {
        mImpl.hide();
    }

    /**
     * Told when the bars appear (the user swiped them in) or go away.
     */
    public interface OnVisibilityChangeListener {
        void onVisibilityChange(boolean visible);
    }

    /**
     * Base of the per-version helpers.
     */
    static abstract class SystemUiHelperImpl {
        final int mLevel;
        final int mFlags;
        final OnVisibilityChangeListener mOnVisibilityChangeListener;

        SystemUiHelperImpl(int level, int flags, OnVisibilityChangeListener onVisibilityChangeListener) {
            mLevel = level;
            mFlags = flags;
            mOnVisibilityChangeListener = onVisibilityChangeListener;
        }

        abstract void hide();

        void onVisibilityChange(boolean visible) {
            if (mOnVisibilityChangeListener != null) mOnVisibilityChangeListener.onVisibilityChange(visible);
        }
    }
}
