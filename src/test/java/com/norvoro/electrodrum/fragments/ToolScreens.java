package com.norvoro.electrodrum.fragments;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.norvoro.electrodrum.MainActivity;
import com.norvoro.electrodrum.R;
import com.norvoro.electrodrum.host.Start;

/** Steps the FX, LFO and mixer tests share: open a tool from the drawer, touch a view with a finger. */
final class ToolScreens {

    /** Launches the app, opens the drawer and presses the tool's button. */
    static MainActivity open(int button) throws InterruptedException {
        MainActivity activity = Start.launch().get();
        activity.findViewById(R.id.btnOpenDrawer).performClick();
        idle();
        activity.findViewById(button).performClick();
        idle();
        return activity;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger down at x, y and lifted at toX, toY, given as fractions of the view's size. */
    static void drag(View view, float x, float y, float toX, float toY) {
        long time = SystemClock.uptimeMillis();
        float[][] at = {{x, y}, {toX, toY}, {toX, toY}};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 3; i++) {
            MotionEvent event = MotionEvent.obtain(time, time, actions[i], at[i][0] * view.getWidth(), at[i][1] * view.getHeight(), 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
        idle();
    }

    static void touch(View view, float x, float y) {
        drag(view, x, y, x, y);
    }

    static void tap(View view) {
        touch(view, 0.5f, 0.5f);
    }
}
