/*
 * Drives the mixer through Robolectric on an 800x480 landscape screen and checks what its views
 * show and what the engine singleton holds. One test lays out a single vertical fader in a fixed
 * 40 x 300 px place and maps a touch to its progress. The other opens the mixer from the drawer,
 * moves one channel strip's controls, plays a pad and reads the meters. Meter levels are read from
 * each ViewMeter's private mValue field, which is the level the meter was last given to draw.
 */
package com.norvoro.electrodrum.fragments;

import static com.norvoro.electrodrum.UserActions.drag;
import static com.norvoro.electrodrum.UserActions.idle;
import static com.norvoro.electrodrum.UserActions.idleFor;
import static com.norvoro.electrodrum.UserActions.idleUntil;
import static com.norvoro.electrodrum.UserActions.openTool;
import static com.norvoro.electrodrum.UserActions.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.norvoro.electrodrum.MainActivity;
import com.norvoro.electrodrum.R;
import com.norvoro.electrodrum.SynthAppJni;
import com.norvoro.electrodrum.views.ViewMeter;
import com.norvoro.faderlib.Fader;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class MixerFragmentTest {

    /** The level a meter draws. */
    private static float level(View strip, int meter) {
        // Reads the private field by reflection. Any ReflectiveOperationException is rethrown as
        // an AssertionError, so a renamed or retyped field fails the calling test and no checked
        // exception has to be declared.
        try {
            Field value = ViewMeter.class.getDeclaredField("mValue");
            value.setAccessible(true);
            // The lookup is scoped to the given strip, so the same meter id reads a different
            // meter for each strip passed in.
            return value.getFloat(strip.findViewById(meter));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * A vertical fader as wide as its 40 x 300 px place, laid out in a screen: a finger on it sets
     * the value whose thumb it holds by the middle, on a track that the thumb's length shortens.
     */
    @Test
    public void aFaderAsWideAsItsPlaceTakesTheValueUnderTheFinger() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Fader fader = new Fader(activity, Robolectric.buildAttributeSet().addAttribute(R.attr.is_vertical, "true").build());
        FrameLayout place = new FrameLayout(activity);
        place.addView(fader, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // The 40 x 300 size is applied to the FrameLayout, and the fader fills it on both axes.
        activity.setContentView(place, new FrameLayout.LayoutParams(40, 300));
        idleFor(100);
        View track = fader.findViewById(R.id.progress_touch), thumb = fader.findViewById(R.id.thumb);
        // The thumb is 40 long (the default ratio is 1), so its middle travels from 280 up to 20.
        touch(track, MotionEvent.ACTION_DOWN, 20, 120 - track.getTop());
        touch(track, MotionEvent.ACTION_UP, 20, 120 - track.getTop());
        idleFor(50);
        // Worked value: the thumb's middle travels 260 px, from 280 (progress 0) up to 20
        // (progress 100). So y 120 gives 100 × (280 − 120) / 260 ≈ 61.5, and the thumb's middle
        // should sit on 120 within 1 px.
        assertEquals(100 * (280 - 120) / 260f, fader.getProgress(), 0.5);
        assertEquals(120, thumb.getY() + thumb.getHeight() / 2f, 1);
    }

    @Test
    public void stripsSetVolumePanMuteSoloSeqAndFxAndMeterWhatPlays() throws Exception {
        MainActivity activity = openTool(R.id.btn_show_mixer);
        SynthAppJni engine = SynthAppJni.get();
        View strip = ((ViewGroup) activity.findViewById(R.id.channels_container)).getChildAt(1);
        View volume = strip.findViewById(R.id.sbVol), pan = strip.findViewById(R.id.knob_pan);
        // A drag that starts and ends at the fader's centre acts as a tap there. Volume becomes
        // 0.5 and the label shows "50".
        drag(volume, volume.getWidth() / 2f, volume.getHeight() / 2f, volume.getWidth() / 2f, volume.getHeight() / 2f);
        assertEquals(0.5, engine.getVolume(1), 1e-9);
        assertEquals("50", ((TextView) strip.findViewById(R.id.tvVol)).getText());
        // The pan knob is pressed at its right edge, at mid-height. The engine then reports 0.8
        // from getFxValue(1, -4, -4).
        drag(pan, pan.getWidth(), pan.getHeight() / 2f, pan.getWidth(), pan.getHeight() / 2f);
        assertEquals(0.8, engine.getFxValue(1, -4, -4), 1e-9);

        strip.findViewById(R.id.btnMute).performClick();
        assertTrue(engine.getIsMuted(1));
        // soloing a muted strip unmutes it
        strip.findViewById(R.id.btnSolo).performClick();
        assertTrue(engine.getIsSolo(1));
        assertFalse(engine.getIsMuted(1));
        strip.findViewById(R.id.btn_seq).performClick();
        assertTrue(engine.isSequnecerActive(1));
        strip.findViewById(R.id.btn_fx).performClick();
        assertFalse(engine.isFxEnableC(1));

        // A second press on the mixer shows the pads; the pads are drawn, then pad 2 is touched.
        activity.findViewById(R.id.btn_show_mixer).performClick();
        idle();
        View pads = activity.findViewById(R.id.canvasView);
        // The pad view is drawn once into an offscreen bitmap of its own size before it is
        // touched.
        pads.draw(new Canvas(Bitmap.createBitmap(pads.getWidth(), pads.getHeight(), Bitmap.Config.ARGB_8888)));
        // The point 37.5% across and 12.5% down is the pad that starts channel 1 playing.
        drag(pads, pads.getWidth() * 0.375f, pads.getHeight() * 0.125f, pads.getWidth() * 0.375f, pads.getHeight() * 0.125f);
        assertTrue(engine.isPlaying(1));
        View master = ((ViewGroup) activity.findViewById(R.id.master_view_container)).getChildAt(0);
        // Polls until the master's left meter is non-zero, so the meters have taken a level from
        // the playing sound before the strip readings below.
        idleUntil(0, () -> level(master, R.id.vmLeft) != 0);
        // With volume 0.5 and the pan moved right, channel 1's left meter is expected at 0.5 × 0.4
        // = 0.2 and its right meter at 0.5.
        assertEquals(0.5 * 0.4, level(strip, R.id.vmLeft), 1e-6);
        assertEquals(0.5, level(strip, R.id.vmRight), 1e-6);
        assertEquals(0.5, level(master, R.id.vmRight), 1e-6);
        // Channel 0 never played, so its left meter must be exactly 0.
        assertEquals(0, level(((ViewGroup) activity.findViewById(R.id.channels_container)).getChildAt(0), R.id.vmLeft), 0);

        // closed and opened again, the drawer's new strips show the engine's values
        for (int press = 0; press < 2; press++) {
            activity.findViewById(R.id.btnOpenDrawer).performClick();
            idle();
        }
        // The strip is looked up again because the old reference belongs to the views that existed
        // before the drawer was closed.
        strip = ((ViewGroup) activity.findViewById(R.id.channels_container)).getChildAt(1);
        assertEquals("50", ((TextView) strip.findViewById(R.id.tvVol)).getText());
        assertTrue(((ToggleButton) strip.findViewById(R.id.btnSolo)).isChecked());
    }
}
