package com.norvoro.electrodrum.fragments;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.norvoro.electrodrum.MainActivity;
import com.norvoro.electrodrum.R;
import com.norvoro.electrodrum.host.Start;
import com.norvoro.electrodrum.views.WaveFormView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Steps that the channel tool's and the editor's tests share. */
final class ChannelScreen {
    private ChannelScreen() {
    }

    /**
     * Launches the app and opens the drawer on its default tool, the channel tool of channel 1.
     * Robolectric lays views out but never draws them, while a waveform view learns its width only
     * when drawn: before every frame each shown waveform view is drawn on a canvas of its own
     * size, as a device's renderer does.
     */
    static MainActivity openChannelTool() throws InterruptedException {
        MainActivity activity = Start.launch().get();
        View root = activity.getWindow().getDecorView();
        root.getViewTreeObserver().addOnPreDrawListener(() -> {
            drawWaveforms(root);
            return true;
        });
        activity.findViewById(R.id.btnOpenDrawer).performClick();
        idle();
        return activity;
    }

    private static void drawWaveforms(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof WaveFormView && view.getWidth() > 0 && view.getHeight() > 0) {
            view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) drawWaveforms(((ViewGroup) view).getChildAt(i));
        }
    }

    /** Runs what is posted and what the next 200 ms of the app's clock bring. */
    static void idle() throws InterruptedException {
        for (int i = 0; i < 4; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }

    /** Idles until the condition holds, for the work of the app's own threads. */
    static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            idle();
        }
    }

    static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** A finger put down at (x, y), moved to (toX, toY) and lifted there. */
    static void drag(View view, float x, float y, float toX, float toY) {
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_MOVE, toX, toY);
        touch(view, MotionEvent.ACTION_UP, toX, toY);
    }

    /** A tap, whose click runs once posted work runs. */
    static void tap(View view) throws InterruptedException {
        drag(view, view.getWidth() / 2f, view.getHeight() / 2f, view.getWidth() / 2f, view.getHeight() / 2f);
        idle();
    }

    /** The peaks that a waveform view draws. */
    static byte[] wave(View view) throws ReflectiveOperationException {
        Field field = WaveFormView.class.getDeclaredField("mWaveForm");
        field.setAccessible(true);
        return (byte[]) field.get(view);
    }
}
