package com.norvoro.electrodrum;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.time.Duration;

/** A finger on the screen: touches go to the window at the view's place, as the user's would. */
public final class UserTouch {
    private UserTouch() {
    }

    /** A touch at a fraction of the view's width and height, then the main looper runs. */
    public static void touch(View view, int action, double x, double y) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action,
                (float) (at[0] + x * view.getWidth()), (float) (at[1] + y * view.getHeight()), 0);
        view.getRootView().dispatchTouchEvent(event);
        event.recycle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void tap(View view) {
        touch(view, MotionEvent.ACTION_DOWN, 0.5, 0.5);
        touch(view, MotionEvent.ACTION_UP, 0.5, 0.5);
    }

    /** Lets animations such as the piano's 200 ms slide run to their end. */
    public static void waitMs(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
