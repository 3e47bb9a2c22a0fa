package com.norvoro.electrodrum.midi;

import static com.norvoro.electrodrum.UserActions.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import com.norvoro.electrodrum.MainActivity;
import com.norvoro.electrodrum.R;
import com.norvoro.electrodrum.SynthAppJni;
import com.norvoro.electrodrum.host.Start;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * Job 15. There is no MIDI device here, so the messages go in where MidiController hands them on:
 * MainActivity's listener, as {command index, channel 1-16, data 1, data 2}.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class MidiTest {

    @Test
    public void notesPlayThePianoControllersDriveControlsAndLearnPicksTheController() throws Exception {
        MainActivity activity = Start.launch().get();
        Field field = MainActivity.class.getDeclaredField("mMidiControllerListener");
        field.setAccessible(true);
        MidiController.MidiControllerListener midi = (MidiController.MidiControllerListener) field.get(activity);
        SynthAppJni engine = SynthAppJni.get();

        // A note on with velocity 0 is a note off; middle C is the piano's first key.
        midi.onData(new int[] {MidiController.NOTE_ON, 1, 60, 0});
        assertFalse(engine.isPlaying(0));
        midi.onData(new int[] {MidiController.NOTE_ON, 1, 60, 100});
        assertTrue(engine.isPlaying(0));
        // Controller 10 drives control 32.
        midi.onData(new int[] {MidiController.CONTROL, 1, 10, 127});
        assertEquals(1, engine.getControlValue(32), 0);

        // The modulation dialog of channel 1's first FX switch (parameter -10) learns the next
        // controller moved.
        View root = activity.findViewById(android.R.id.content);
        tap(root.findViewById(R.id.btnOpenDrawer));
        tap(root.findViewById(R.id.btnDisplayFx));
        tap(root.findViewById(R.id.channel_container).findViewById(R.id.btnMod));
        Dialog dialog = ShadowDialog.getLatestDialog();
        midi.onData(new int[] {MidiController.CONTROL, 1, 7, 64});
        assertEquals(22 + 7, engine.getControlIndexFromMod(0, 0, -10));
        assertEquals(0, engine.getControlValue(29), 0);

        // Once back closes the dialog, the learned controller drives its control again.
        View dialogView = dialog.getWindow().getDecorView();
        dialogView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialogView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        midi.onData(new int[] {MidiController.CONTROL, 1, 7, 127});
        assertEquals(1, engine.getControlValue(29), 0);
    }
}
