package com.norvoro.electrodrum.midi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.norvoro.electrodrum.MainActivity;
import com.norvoro.electrodrum.SynthAppJni;
import com.norvoro.electrodrum.host.Start;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Job 15. There is no MIDI device here, so the messages go in where MidiController hands them on:
 * MainActivity's listener, as {command index, channel 1-16, data 1, data 2}. MIDI learn, through
 * the FX tool's modulation dialog, is in FxFragmentTest.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class MidiTest {

    @Test
    public void notesPlayThePianoAndControllersDriveControls() throws Exception {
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
    }
}
