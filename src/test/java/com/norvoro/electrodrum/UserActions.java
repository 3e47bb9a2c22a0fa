package com.norvoro.electrodrum;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.ListView;

import com.norvoro.electrodrum.host.Start;
import com.norvoro.electrodrum.views.WaveFormView;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** What the tests do on the app's screen as its user does, and how they wait for the app. */
public final class UserActions {
    private UserActions() {
    }

    /**
     * Launches the app, opens the drawer on its default tool (the channel tool of channel 1, whose
     * own button then leaves it as it is) and taps the tool's button. Robolectric lays views out but never draws them, while a waveform view
     * learns its width only when drawn: before every frame each shown waveform view is drawn on a
     * canvas of its own size, as a device's renderer does.
     */
    public static MainActivity openTool(int button) throws InterruptedException {
        MainActivity activity = Start.launch().get();
        View root = activity.getWindow().getDecorView();
        root.getViewTreeObserver().addOnPreDrawListener(() -> {
            drawWaveforms(root);
            return true;
        });
        tap(activity.findViewById(R.id.btnOpenDrawer));
        tap(activity.findViewById(button));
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

    /** The peaks that a waveform view draws. */
    public static byte[] wave(View view) throws ReflectiveOperationException {
        Field field = WaveFormView.class.getDeclaredField("mWaveForm");
        field.setAccessible(true);
        return (byte[]) field.get(view);
    }

    /**
     * A finger down and up at the view's middle, given to its window at the view's place: only a
     * view that shows there on top gets it, as the user's finger would.
     */
    public static void tap(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        touch(view.getRootView(), MotionEvent.ACTION_DOWN, x, y);
        touch(view.getRootView(), MotionEvent.ACTION_UP, x, y);
    }

    /**
     * A finger's event at (x, y) in the view's own pixels, given to the view itself (so that it may
     * start on the view's edge or beyond it); then the main looper runs what is due.
     */
    public static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
        idle();
    }

    /** A finger put down at (x, y) of the view's own pixels, moved to (toX, toY) and lifted there. */
    public static void drag(View view, float x, float y, float toX, float toY) {
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_MOVE, toX, toY);
        touch(view, MotionEvent.ACTION_UP, toX, toY);
    }

    /** Opens the main menu and picks the items in turn, each from the popup the last one opened. */
    public static void menu(MainActivity activity, String... titles) {
        activity.findViewById(R.id.btn_menu).performClick();
        idle();
        for (String title : titles) {
            ListView list = null;
            WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
            for (String name : windows.getViewRootNames()) {
                ListView found = list(windows.getRootView(name));
                if (found != null) list = found;
            }
            List<String> items = new ArrayList<>();
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                Object item = list.getAdapter().getItem(i);
                items.add(item instanceof File ? ((File) item).getName() : String.valueOf(item));
            }
            int i = items.indexOf(title);
            assertTrue(title + " in " + items, i >= 0);
            list.performItemClick(null, i, list.getAdapter().getItemId(i));
            idle();
        }
    }

    private static ListView list(View view) {
        if (view instanceof ListView) return (ListView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = list(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    /** Runs what the main looper holds that is due now; the app's clock stands. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper over the next ms of the app's clock (with 0, what is due now), at most
     * 50 ms at a time, each step followed by 10 ms of real time for the work of the app's own threads.
     */
    public static void idleFor(long ms) throws InterruptedException {
        do {
            long step = Math.min(ms, 50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step));
            Thread.sleep(10);
            ms -= step;
        } while (ms > 0);
    }

    /** Idles for clockMs of the app's clock at a time until the condition holds, for up to a minute. */
    public static void idleUntil(long clockMs, BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 60000; !condition.getAsBoolean(); idleFor(clockMs)) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
        }
    }
}
