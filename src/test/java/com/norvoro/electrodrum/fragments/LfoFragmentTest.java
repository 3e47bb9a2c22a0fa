/*
 * Checks the LFO screen against the engine on the second channel. Values written into the engine
 * before the channel switch must show in each LFO's controls. Taps and drags on those controls
 * must reach that channel only. Each channel has two LFOs, lfo1 and lfo2, which the engine
 * addresses by channel and by LFO index 0 or 1.
 */
package com.norvoro.electrodrum.fragments;

import static com.norvoro.electrodrum.UserActions.drag;
import static com.norvoro.electrodrum.UserActions.idle;
import static com.norvoro.electrodrum.UserActions.openTool;
import static com.norvoro.electrodrum.UserActions.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvoro.electrodrum.MainActivity;
import com.norvoro.electrodrum.R;
import com.norvoro.electrodrum.SynthAppJni;
import com.norvoro.electrodrum.views.EDCheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class LfoFragmentTest {

    @Test
    public void eachChannelsTwoLfosShowAndTakeWaveRateAndAmplitude() throws Exception {
        MainActivity activity = openTool(R.id.btnDisplayLfo);
        SynthAppJni engine = SynthAppJni.get();
        // Both are written before the channel switch, so the views must read them from the engine
        // when channel 1 shows.
        engine.setLFOTypeWave(1, 0, 2);
        engine.setLFORateWave(1, 0, 0.25);
        ViewGroup channels = activity.findViewById(R.id.toolbar_channel).findViewById(R.id.container);
        channels.getChildAt(1).performClick();
        idle();

        View lfo1 = activity.findViewById(R.id.lfo1), lfo2 = activity.findViewById(R.id.lfo2);
        ViewGroup waves1 = lfo1.findViewById(R.id.rg_wave);
        // The wave group holds one EDCheckBox per wave type: type 2 checks child 2 and leaves the
        // others, child 0 included, unchecked.
        assertTrue(((EDCheckBox) waves1.getChildAt(2)).isChecked());
        assertFalse(((EDCheckBox) waves1.getChildAt(0)).isChecked());
        // The rate label shows the engine value with two decimals.
        assertEquals("0.25", ((TextView) lfo1.findViewById(R.id.tv_rate)).getText());

        // Tapping child 3 of lfo2's group sets that LFO's wave type to 3.
        tap(((ViewGroup) lfo2.findViewById(R.id.rg_wave)).getChildAt(3));
        View rate = lfo1.findViewById(R.id.sb_rate), amplitude = lfo2.findViewById(R.id.sb_amplitude);
        // A drag from the middle to the right edge sets the rate to its maximum, 1.0; the
        // amplitude drag to the left edge sets it to 0.0.
        drag(rate, rate.getWidth() / 2f, rate.getHeight() / 2f, rate.getWidth(), rate.getHeight() / 2f);
        drag(amplitude, amplitude.getWidth() / 2f, amplitude.getHeight() / 2f, 0, amplitude.getHeight() / 2f);
        // The wave written into the engine before the switch survives the edits on lfo2.
        assertEquals(2, engine.getLFOTypeWave(1, 0));
        assertEquals(3, engine.getLFOTypeWave(1, 1));
        assertEquals(1.0, engine.getLFORateWave(1, 0), 1e-9);
        assertEquals(0.0, engine.getLFOAmplitudeWave(1, 1), 1e-9);
        assertEquals("0.00", ((TextView) lfo2.findViewById(R.id.tv_amplitude)).getText());
        // channel 1's LFOs are untouched
        assertEquals(0, engine.getLFOTypeWave(0, 1));
        assertEquals(0.5, engine.getLFOAmplitudeWave(0, 1), 1e-9);
    }
}
