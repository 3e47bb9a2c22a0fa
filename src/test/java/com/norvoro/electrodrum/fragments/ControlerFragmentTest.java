package com.norvoro.electrodrum.fragments;

import static com.norvoro.electrodrum.UserActions.idleFor;
import static com.norvoro.electrodrum.UserActions.openTool;
import static com.norvoro.electrodrum.UserActions.tap;
import static com.norvoro.electrodrum.UserActions.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;
import android.widget.Checkable;

import com.norvoro.electrodrum.R;
import com.norvoro.electrodrum.SynthAppJni;
import com.norvoro.electrodrum.views.ViewControlXY;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Job 13: the controller's XY pads and toggles drive the engine's control values. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class ControlerFragmentTest {

    @Test
    public void padsAndTogglesSetTheControlsAndShowThemAgain() throws Exception {
        View root = openTool(R.id.btnShowControler).findViewById(android.R.id.content);
        SynthAppJni engine = SynthAppJni.get();
        View controller = root.findViewById(R.id.channel_container);

        // Pad 2 is controls 8 (x from the left) and 9 (y from the bottom); past an edge stays on it.
        View pad2 = controller.findViewById(R.id.v_xy_2), pad4 = controller.findViewById(R.id.v_xy_4);
        touch(pad2, MotionEvent.ACTION_DOWN, pad2.getWidth() * 0.25f, pad2.getHeight() * 0.25f);
        assertEquals(0.25, engine.getControlValue(8), 0.01);
        assertEquals(0.75, engine.getControlValue(9), 0.01);
        touch(pad4, MotionEvent.ACTION_DOWN, pad4.getWidth() * 0.5f, pad4.getHeight() * 0.5f);
        touch(pad4, MotionEvent.ACTION_MOVE, pad4.getWidth() * 1.5f, pad4.getHeight() * -0.5f);
        assertEquals(1, engine.getControlValue(12), 0);
        assertEquals(1, engine.getControlValue(13), 0);

        // Toggles 1 to 8 are controls 14 to 21: 1 on, 0 off.
        tap(controller.findViewById(R.id.btn8));
        assertEquals(1, engine.getControlValue(21), 0);
        tap(controller.findViewById(R.id.btn1));
        tap(controller.findViewById(R.id.btn1));
        assertEquals(0, engine.getControlValue(14), 0);

        // Opened again, the controller shows what the engine holds.
        tap(root.findViewById(R.id.btnDisplayChannel));
        tap(root.findViewById(R.id.btnShowControler));
        assertTrue(((Checkable) root.findViewById(R.id.channel_container).findViewById(R.id.btn8)).isChecked());

        // Pad 1 is the piano's first pad too: moved there, it shows here when the piano closes.
        tap(root.findViewById(R.id.btn_piano));
        idleFor(250);
        View pianoPad1 = root.findViewById(R.id.v_piano).findViewById(R.id.v_xy_1);
        touch(pianoPad1, MotionEvent.ACTION_DOWN, pianoPad1.getWidth() * 0.75f, pianoPad1.getHeight() * 0.5f);
        tap(root.findViewById(R.id.btn_piano));
        idleFor(250);
        Field x = ViewControlXY.class.getDeclaredField("mX");
        x.setAccessible(true);
        assertEquals(0.75, (double) x.get(root.findViewById(R.id.channel_container).findViewById(R.id.v_xy_1)), 0.01);
    }
}
