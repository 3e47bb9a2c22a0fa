/*
 * Robolectric UI tests of the channel tool on an 800 by 480 dp landscape screen. Each test opens
 * the tool through openTool, drives its views with the UserActions helpers (tap, drag, touch,
 * idleFor, idleUntil), and checks the result on the SynthAppJni singleton that the views write to
 * and read from. The tests cover the waveform, the loop points and quantize, scratching the disc,
 * the play toggles, gain and pan, the envelope, recording across lifecycle changes, and the file
 * dialog. Some tests launch the activity through Start.launch so they can drive pause, stop and
 * restart. The helpers at the end find the file dialog's list, a file's row in it, and the list
 * inside a popup menu.
 */
package com.norvoro.electrodrum.fragments;

import static com.norvoro.electrodrum.UserActions.drag;
import static com.norvoro.electrodrum.UserActions.idleFor;
import static com.norvoro.electrodrum.UserActions.idleUntil;
import static com.norvoro.electrodrum.UserActions.openTool;
import static com.norvoro.electrodrum.UserActions.tap;
import static com.norvoro.electrodrum.UserActions.touch;
import static com.norvoro.electrodrum.UserActions.wave;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.norvoro.electrodrum.App;
import com.norvoro.electrodrum.MainActivity;
import com.norvoro.electrodrum.R;
import com.norvoro.electrodrum.SynthAppJni;
import com.norvoro.electrodrum.host.Start;
import com.norvoro.electrodrum.views.ViewLoop;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class ChannelFragmentTest {

    @Test
    public void theToolShowsTheSoundAndSetsHowTheChannelPlays() throws Exception {
        MainActivity activity = openTool(R.id.btnDisplayChannel);
        SynthAppJni jni = SynthAppJni.get();
        View wave = activity.findViewById(R.id.v_waveform);
        // The view is expected to hold exactly the engine's waveform for channel 0, requested at
        // one value per pixel of the view's width.
        assertArrayEquals(jni.getWaveformChannel(0, wave.getWidth()), wave(wave));
        // Drawn as 10 px bars, one every 20 px, each mirrored about the middle.
        List<float[]> bars = new ArrayList<>();
        // The Canvas subclass intercepts drawLine calls; drawing still goes into a throwaway
        // bitmap of the view's size.
        wave.draw(new Canvas(Bitmap.createBitmap(wave.getWidth(), wave.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawLine(float x0, float y0, float x1, float y1, Paint paint) {
                // A line counts as a bar only if it is vertical, does not start at y 0, and has
                // ends that add up to the height. For example, in a 200 px view a line from 60 to
                // 140 sums to 200, so it is centred on the middle.
                if (x0 == x1 && y0 != 0 && Math.abs(y0 + y1 - wave.getHeight()) < 0.01) bars.add(new float[] {x0, paint.getStrokeWidth()});
            }
        });
        // This counts the multiples of 20 from 0 to the width minus 2. For a 782 px view, 800 / 20
        // gives 40 bars, at x 0 to 780.
        assertEquals((wave.getWidth() + 18) / 20, bars.size());
        // The delta of 0 requires each bar to be exactly at 20 times its index, with a stroke
        // width of exactly 10.
        for (int i = 0; i < bars.size(); i++) assertArrayEquals(new float[] {20 * i, 10}, bars.get(i), 0);

        // Loop points at a quarter and three quarters of the 200 ms sound.
        View loop = activity.findViewById(R.id.loopView);
        // A drag that starts and ends at one point acts as a tap. Each tap lands nearer one loop
        // point, which moves there: a quarter of 200 ms is 50, and three quarters is 150.
        drag(loop, loop.getWidth() / 4f, 1, loop.getWidth() / 4f, 1);
        drag(loop, loop.getWidth() * 3 / 4f, 1, loop.getWidth() * 3 / 4f, 1);
        assertEquals(50, jni.getStartPosition(0), 0.5);
        assertEquals(150, jni.getEndPosition(0), 0.5);
        assertEquals("00:00.150", ((TextView) activity.findViewById(R.id.tvEnd)).getText().toString());
        // With the master quantize on at 1/64t, the start snaps to the editor's grid of that name:
        // 1/48 of a whole note, 41.7 ms at 120 BPM.
        jni.setQuantize(23);
        // The master quantize is set on the engine directly, so the loop view must read it at the
        // moment it handles the next drag.
        jni.setIsMasterQuantize(true);
        drag(loop, loop.getWidth() * 0.3f, 1, loop.getWidth() * 0.3f, 1);
        // 0.3 of the 200 ms sound is 60 ms, which lies between the grid lines at 41.7 and 83.3 ms.
        // The start is expected on 41.7.
        assertEquals(2000 / 48.0, jni.getStartPosition(0), 0.5);
        // Turned off again so that the later touches in this test are not snapped.
        jni.setIsMasterQuantize(false);

        // A quarter turn of the disc scratches the paused sound 75 ms on.
        View disc = activity.findViewById(R.id.disc_parent);
        // The finger goes from the disc's right-hand middle to its bottom centre, a 90 degree
        // clockwise turn on screen about the centre.
        drag(disc, disc.getWidth(), disc.getHeight() / 2f, disc.getWidth() / 2f, disc.getHeight());
        // The position is read as a fraction of the sound, so 75 of 200 ms is 0.375.
        assertEquals(75 / 200.0, jni.getRealPositionPercent(0), 0.001);
        // The disc image must visibly turn with the scratch, more than 1 degree from 0.
        assertNotEquals(0, activity.findViewById(R.id.diskIv).getRotation(), 1);

        activity.findViewById(R.id.btnLoop).performClick();
        activity.findViewById(R.id.btnRev).performClick();
        assertTrue(jni.isLoopMode(0));
        assertTrue(jni.isReverse(0));

        // tap goes through touch events, unlike performClick above, so these two check boxes are
        // tested through their touch handling.
        tap(activity.findViewById(R.id.cb_pad_pitch));
        tap(activity.findViewById(R.id.cb_pad_global));
        assertTrue(jni.getPadTouchPitch(0));
        assertTrue(jni.getPadTouchGlobal());

        // Gain turned up; pan dragged to the right.
        View gain = activity.findViewById(R.id.v_gain).findViewById(R.id.sbFx);
        // The drag ends one pixel inside the right edge so the last touch still falls within the
        // view.
        drag(gain, gain.getWidth() / 2f, 1, gain.getWidth() - 1, gain.getHeight() / 2f);
        View pan = activity.findViewById(R.id.v_pan).findViewById(R.id.progress_touch);
        drag(pan, pan.getWidth() * 0.9f, 1, pan.getWidth() * 0.9f, 1);
        // In these engine calls, -1 is read as the gain and -4 as the pan. Both are expected past
        // the midpoint after the drags.
        assertTrue(jni.getFxValue(0, -1, -1) > 0.5);
        assertTrue(jni.getFxValue(0, -4, -4) > 0.5);

        // The envelope shows in place of the waveform; its decay point is dragged.
        activity.findViewById(R.id.btnAdsrDuration).performClick();
        // Waits for the switch from waveform to envelope before the waveform's visibility is
        // checked.
        idleFor(200);
        View adsr = activity.findViewById(R.id.v_adsr);
        // isShown is false while the waveform is hidden in favour of the envelope.
        assertFalse(wave.isShown());
        drag(adsr, adsr.getWidth() * 0.32f, adsr.getHeight() * 0.3f, adsr.getWidth() * 0.37f, adsr.getHeight() * 0.5f);
        assertEquals(0.35, jni.getEnvADSRx(0, 0, 1), 0.01);

        // The gain's modulation button shows below its knob, where a finger reaches it.
        tap(activity.findViewById(R.id.v_gain).findViewById(R.id.btnMod));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void theDiscTurnsAsTheChannelPlaysAfterAScratchThatAParentCancelled() throws Exception {
        MainActivity activity = openTool(R.id.btnDisplayChannel);
        View disc = activity.findViewById(R.id.disc_parent), image = activity.findViewById(R.id.diskIv);
        // Press, quarter turn and cancel reproduce a scratch whose gesture a parent view took over
        // before any ACTION_UP.
        touch(disc, MotionEvent.ACTION_DOWN, disc.getWidth(), disc.getHeight() / 2f);
        touch(disc, MotionEvent.ACTION_MOVE, disc.getWidth() / 2f, disc.getHeight());
        touch(disc, MotionEvent.ACTION_CANCEL, disc.getWidth() / 2f, disc.getHeight());
        // The rotation left by the cancelled scratch is the baseline; playback must move the disc
        // away from it.
        float turned = image.getRotation();
        // Pad 1, drawn beside the tool, plays the channel on in a loop.
        activity.findViewById(R.id.btnLoop).performClick();
        View pads = activity.findViewById(R.id.canvasView);
        // The pad view is drawn once into a bitmap before it is touched.
        pads.draw(new Canvas(Bitmap.createBitmap(pads.getWidth(), pads.getHeight(), Bitmap.Config.ARGB_8888)));
        // A point an eighth of the way across and down lies in pad 1, the top-left pad.
        drag(pads, pads.getWidth() / 8f, pads.getHeight() / 8f, pads.getWidth() / 8f, pads.getHeight() / 8f);
        // Passes once the disc's rotation differs from the baseline. This shows the disc follows
        // playback after a cancelled scratch instead of staying where the scratch left it.
        idleUntil(10, () -> image.getRotation() != turned);
    }

    @Test
    public void aTapOnTheLoopSetsTheLoopPointItShows() throws Exception {
        MainActivity activity = openTool(R.id.btnDisplayChannel);
        // A tap halfway along the 200 ms sound, as far from the start as from the end, moves the end.
        tap(activity.findViewById(R.id.loopView));
        // The view, the engine and the end label must all agree on the new end of 100 ms.
        assertEquals(100, ((ViewLoop) activity.findViewById(R.id.loopView)).getEnd(), 0.5);
        assertEquals(100, SynthAppJni.get().getEndPosition(0), 0.5);
        assertEquals("00:00.100", ((TextView) activity.findViewById(R.id.tvEnd)).getText().toString());
    }

    @Test
    public void aTapOnThePanPutsItsThumbWhereItSetsThePan() throws Exception {
        MainActivity activity = openTool(R.id.btnDisplayChannel);
        View pan = activity.findViewById(R.id.v_pan), track = pan.findViewById(R.id.progress_touch);
        // A down and an up at one point, with no move, is a tap at 90% of the track.
        touch(track, MotionEvent.ACTION_DOWN, track.getWidth() * 0.9f, 1);
        touch(track, MotionEvent.ACTION_UP, track.getWidth() * 0.9f, 1);
        // Gives the thumb time to settle before its position is read.
        idleFor(50);
        // The pan value equals the tap's fraction of the track width, here 0.9 within 0.01.
        assertEquals(0.9, SynthAppJni.get().getFxValue(0, -4, -4), 0.01);
        // The thumb's x is expected at the tapped point, within a pixel.
        assertEquals(track.getWidth() * 0.9f, pan.findViewById(R.id.thumb).getX(), 1);
    }

    @Test
    public void aRecordingBecomesTheChannelsSound() throws Exception {
        MainActivity activity = openTool(R.id.btnDisplayChannel);
        SynthAppJni jni = SynthAppJni.get();
        // An earlier recording is left as voiceRecord_2.wav, its first having been deleted.
        File earlier = new File(App.PATH_RECORD_VOICE, "voiceRecord_2.wav");
        // Three bytes are enough here. The file only has to exist and be left unchanged.
        Files.write(earlier.toPath(), new byte[] {1, 2, 3});
        View record = activity.findViewById(R.id.btnRecord);
        long since = SystemClock.uptimeMillis();
        // From the asserts that follow, isRecording returns 0 while recording and -1 when not.
        record.performClick();
        assertEquals(0, jni.isRecording());
        // While a recording runs, the editor button is disabled.
        assertFalse(activity.findViewById(R.id.btn_edit).isEnabled());
        idleFor(500);
        // The recording's length is measured from just before the first click to just before the
        // second, on the clock idleFor advances.
        long length = SystemClock.uptimeMillis() - since;
        record.performClick();
        idleFor(200);

        assertEquals(-1, jni.isRecording());
        // The new name takes the number after the highest one present (2), not the file count plus
        // one, which would be voiceRecord_2 again.
        assertEquals(App.PATH_RECORD_VOICE + "/voiceRecord_3.wav", jni.getChannelPath(0));
        // The earlier recording must keep its bytes, which shows it was not overwritten.
        assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(earlier.toPath()));
        // The engine's duration for channel 0 must match the measured length to within 1 ms.
        assertEquals(length, jni.getDuration(0), 1);
        View wave = activity.findViewById(R.id.v_waveform);
        // The recording's waveform is expected to be all zeros, one per pixel.
        assertArrayEquals(new byte[wave.getWidth()], wave(wave));
        // Editing is enabled again once the recording has stopped.
        assertTrue(activity.findViewById(R.id.btn_edit).isEnabled());
        // The recording background goes with the recording.
        assertEquals(R.drawable.drw_bg_waveform,
                shadowOf(activity.findViewById(R.id.parent_waveform).getBackground()).getCreatedFromResId());
    }

    @Test
    public void aRecordingGoesOnThroughAPauseAndEndsWhenTheScreenStops() throws Exception {
        // Launching through a controller, rather than openTool, lets the test drive the activity's
        // lifecycle.
        ActivityController<MainActivity> controller = Start.launch();
        MainActivity activity = controller.get();
        SynthAppJni jni = SynthAppJni.get();
        tap(activity.findViewById(R.id.btnOpenDrawer));
        tap(activity.findViewById(R.id.btnDisplayChannel));
        ToggleButton record = activity.findViewById(R.id.btnRecord);
        // Started from the envelope, which the recording's waveform replaces.
        tap(activity.findViewById(R.id.btnAdsrDuration));
        tap(record);
        // A pause and a resume alone must leave the recording running and the button checked.
        controller.pause().resume();
        assertTrue(record.isChecked());
        assertEquals(0, jni.isRecording());

        // A full stop and restart ends the recording and unchecks the button.
        controller.pause().stop().restart().start().resume();
        idleFor(200);
        assertFalse(record.isChecked());
        assertTrue(activity.findViewById(R.id.v_waveform).isShown());
        // No other recording exists in this test, so the first number, 1, is used.
        assertEquals(App.PATH_RECORD_VOICE + "/voiceRecord_1.wav", jni.getChannelPath(0));
        assertEquals(R.drawable.drw_bg_waveform,
                shadowOf(activity.findViewById(R.id.parent_waveform).getBackground()).getCreatedFromResId());
    }

    @Test
    public void theFileDialogLoadsAFileIntoTheChannelOrDeletesIt() throws Exception {
        MainActivity activity = openTool(R.id.btnDisplayChannel);
        SynthAppJni jni = SynthAppJni.get();
        File kick = new File(App.PATH_RECORD, "kick.wav");
        File snare = new File(App.PATH_RECORD, "snare.wav");
        File broken = new File(App.PATH_RECORD, "broken.wav");
        // kick is a copy of a bank sample the engine can load, and snare is another copy of it.
        // broken holds three bytes that are not a readable sound.
        Files.copy(new File(App.PATH_BANKS, "drum1.wav").toPath(), kick.toPath());
        Files.copy(kick.toPath(), snare.toPath());
        Files.write(broken.toPath(), new byte[] {1, 2, 3});

        ListView list = openFiles(activity);
        // The row is picked by the position of its File in the adapter, which is what a user's tap
        // on that row would pass.
        list.performItemClick(null, indexOf(list, kick), 0);
        idleFor(200);
        assertEquals(kick.getPath(), jni.getChannelPath(0));
        View wave = activity.findViewById(R.id.v_waveform);
        assertArrayEquals(jni.getWaveformChannel(0, wave.getWidth()), wave(wave));

        // A file the engine can't read leaves the channel as it was.
        list = openFiles(activity);
        // The broken file is picked from a freshly opened dialog.
        list.performItemClick(null, indexOf(list, broken), 0);
        idleFor(200);
        // The toast numbers the channel from 1, while the engine numbers it from 0.
        assertEquals("Error loading channel 1.", ShadowToast.getTextOfLatestToast());
        assertEquals(kick.getPath(), jni.getChannelPath(0));

        list = openFiles(activity);
        // getView builds that file's row, so the click reaches the option button of the snare row
        // itself.
        list.getAdapter().getView(indexOf(list, snare), null, list).findViewById(R.id.btn_option).performClick();
        // The popup's content is searched for the list of menu entries, whatever views wrap it.
        ListView menu = (ListView) find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
        // Position 1 is the second menu entry. It opens the confirmation dialog that the delete
        // goes through.
        menu.performItemClick(null, 1, 0);
        // Waits for the dialog to show before its positive button is pressed.
        idleFor(200);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleFor(200);
        // The file is gone from disk, and its row is gone from the list the dialog still shows.
        assertFalse(snare.exists());
        assertEquals(-1, indexOf(list, snare));
    }

    /**
     * Opens the file dialog from the channel tool and returns the list in the dialog shown most
     * recently. A dialog opened since then would be picked instead.
     */
    private static ListView openFiles(MainActivity activity) throws InterruptedException {
        activity.findViewById(R.id.btnFiles).performClick();
        idleFor(200);
        return (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_files);
    }

    /**
     * The adapter's items are collected in order, and List.indexOf compares them with File.equals.
     * The result is -1 when the file is not listed.
     */
    private static int indexOf(ListView list, File file) {
        List<Object> items = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) items.add(list.getItemAtPosition(i));
        return items.indexOf(file);
    }

    /**
     * Searches depth first, starting with the view itself, and returns the first ListView found,
     * or null if there is none.
     */
    private static View find(View view) {
        if (view instanceof ListView) return view;
        // The instanceof check sits in the loop condition, so a leaf view ends the loop before any
        // child is asked for.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }
}
