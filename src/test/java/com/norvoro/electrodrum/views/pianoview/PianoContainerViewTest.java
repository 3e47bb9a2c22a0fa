/*
 * Opens the slide-up piano from the main activity and checks what its keys, octave steppers, XY
 * pads and per-channel rows do to the engine and to saved preferences. Each open or close is
 * followed by a 250 ms idle so the slide finishes before visibility or input is checked. Some
 * engine state is set directly through SynthAppJni, to check that the rows and pads then show it.
 */
package com.norvoro.electrodrum.views.pianoview;

import static com.norvoro.electrodrum.UserActions.idleFor;
import static com.norvoro.electrodrum.UserActions.menu;
import static com.norvoro.electrodrum.UserActions.tap;
import static com.norvoro.electrodrum.UserActions.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvoro.electrodrum.MainActivity;
import com.norvoro.electrodrum.Pref;
import com.norvoro.electrodrum.R;
import com.norvoro.electrodrum.SynthAppJni;
import com.norvoro.electrodrum.host.Start;
import com.norvoro.electrodrum.views.ViewControlXY;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Job 7: the slide-up piano, its steppers, XY pads and per-channel rows. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class PianoContainerViewTest {

    @Test
    public void keysPlayTheTriggeredChannelsAndRowsSetTheirChannel() throws Exception {
        View root = Start.launch().get().findViewById(android.R.id.content);
        SynthAppJni engine = SynthAppJni.get();
        View pianoButton = root.findViewById(R.id.btn_piano);
        tap(pianoButton);
        idleFor(250);
        View piano = root.findViewById(R.id.v_piano);
        assertEquals(View.VISIBLE, piano.getVisibility());
        ViewGroup rows = piano.findViewById(R.id.piano_channel_container);
        View row1 = rows.getChildAt(0), row3 = rows.getChildAt(2);

        // Every channel starts triggered; with Ch 1's trigger off, a key plays the others.
        tap(row1.findViewById(R.id.cb_piano_trig));
        View keys = piano.findViewById(R.id.view_piano);
        // A point 1% across and 90% down lands on the leftmost key.
        float keyX = keys.getWidth() * 0.01f, keyY = keys.getHeight() * 0.9f;
        touch(keys, MotionEvent.ACTION_DOWN, keyX, keyY);
        touch(keys, MotionEvent.ACTION_UP, keyX, keyY);
        assertFalse(engine.isPlaying(0));
        // Channel 0's trigger is off, so only the other triggered channels play; channel 2 is one
        // of them.
        assertTrue(engine.isPlaying(2));

        // The key count goes up to 5 octaves and is kept for the next time.
        for (int i = 0; i < 3; i++) tap(piano.findViewById(R.id.btn_num_oct_up));
        assertEquals("5", ((TextView) piano.findViewById(R.id.tv_num_oct)).getText().toString());
        // After three presses the count shows 5, and Pref stores 5 for the next launch.
        assertEquals(5, Pref.get(piano.getContext()).getNumOct());
        tap(piano.findViewById(R.id.btn_oct_down));
        assertEquals(-1, Pref.get(piano.getContext()).getOct());

        View pad1 = piano.findViewById(R.id.v_xy_1);
        touch(pad1, MotionEvent.ACTION_DOWN, pad1.getWidth() * 0.25f, pad1.getHeight() * 0.25f);
        assertEquals(0.25, engine.getControlValue(6), 0.01);
        // A touch at a quarter of the width and height sets control 6 to 0.25 from x and control 7
        // to 0.75 from y. The vertical value is 1 − 0.25, so it rises toward the top.
        assertEquals(0.75, engine.getControlValue(7), 0.01);

        // Recording a row's sequence also runs it; clear empties its steps.
        engine.setSeqPatterVal(2, 0, 5, 1);
        tap(row3.findViewById(R.id.cb_piano_rec_seq));
        assertTrue(engine.getRecordSeq(2));
        assertTrue(engine.isSequnecerActive(2));
        tap(row3.findViewById(R.id.btn_play_seq));
        assertFalse(engine.isSequnecerActive(2));
        assertFalse(engine.getRecordSeq(2));
        tap(row3.findViewById(R.id.btn_clear));
        assertEquals(0, engine.getSeqPattern(2, 0, 5), 0);

        // Mute and solo exclude each other.
        tap(row3.findViewById(R.id.btnMute));
        assertTrue(engine.getIsMuted(2));
        tap(row3.findViewById(R.id.btnSolo));
        assertTrue(engine.getIsSolo(2));
        assertFalse(engine.getIsMuted(2));

        // Closed, the piano slides away and its keys play nothing.
        engine.pause(2);
        tap(pianoButton);
        touch(keys, MotionEvent.ACTION_DOWN, keyX, keyY);
        idleFor(250);
        assertEquals(View.GONE, piano.getVisibility());
        assertFalse(engine.isPlaying(2));

        // Reopened, a row takes the solo that the engine holds (as the mixer sets it): muting drops it.
        engine.setSolo(1, true);
        tap(pianoButton);
        idleFor(250);
        tap(rows.getChildAt(1).findViewById(R.id.btnMute));
        assertTrue(engine.getIsMuted(1));
        assertFalse(engine.getIsSolo(1));
    }

    @Test
    public void anXYPadShowsTheEnginesPointAfterNewWithThePianoOpen() throws Exception {
        MainActivity activity = Start.launch().get();
        tap(activity.findViewById(R.id.btn_piano));
        idleFor(250);
        View pad = activity.findViewById(R.id.v_xy_2);
        touch(pad, MotionEvent.ACTION_DOWN, pad.getWidth() * 0.25f, pad.getHeight() * 0.25f);
        assertEquals(0.25, SynthAppJni.get().getControlValue(8), 0.01);
        menu(activity, "New");
        // The point the pad draws.
        Field x = ViewControlXY.class.getDeclaredField("mX");
        x.setAccessible(true);
        // The pad's private mX, read by reflection, must equal the engine's control 8 value after
        // New.
        assertEquals(SynthAppJni.get().getControlValue(8), (double) x.get(pad), 0);
    }
}
