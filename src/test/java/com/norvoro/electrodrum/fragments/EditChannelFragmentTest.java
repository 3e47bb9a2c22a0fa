/*
 * Robolectric tests of the sample editor, opened from the channel tool through btn_edit, on an 800
 * by 480 dp landscape screen. Most tests load a generated one-second WAV, written by beat, that
 * holds four bursts 250 ms apart; this gives known durations, tempos and split positions. The
 * editor is driven with taps and drags, and engine state is checked through SynthAppJni's editor
 * getters, with split positions given in ms. What the views draw is checked by intercepting Canvas
 * calls, in labels and lines. openEditorOnTheBeat loads the beat into channel 0 and opens the
 * editor; splitTheBeat then runs one split pass. The other tests start from one of these two.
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
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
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
import com.norvoro.electrodrum.views.LooperView;
import com.norvoro.electrodrum.views.SplitView;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class EditChannelFragmentTest {

    @Test
    public void theEditorShowsPlaysZoomsAndRecordsASound() throws Exception {
        MainActivity activity = openTool(R.id.btnDisplayChannel);
        SynthAppJni jni = SynthAppJni.get();
        // The editor opens on channel 0's current sound, which is 200 ms long in the tests that
        // check it.
        View editor = openEditor(activity);
        View wave = editor.findViewById(R.id.v_waveform);
        // Before any file is opened, the editor shows the same waveform as the channel.
        assertArrayEquals(jni.getWaveformChannel(0, wave.getWidth()), wave(wave));

        File beat = beat();
        ListView files = openFiles(editor);
        // The beat's File is looked up among the dialog's items, and its row is clicked by
        // position.
        files.performItemClick(null, Arrays.asList(items(files)).indexOf(beat), 0);
        idleFor(200);
        // 24000 samples at 24000 Hz is exactly 1000 ms.
        assertEquals(1000, jni.getDurationEditor(0), 0.1);
        // From the calls below, the arguments read as a start fraction and a span fraction: 0 and
        // 1 are the whole sound. With a start of 0.4, the span is 1 - 0.4.
        assertArrayEquals(jni.getWaveFormEditor(0, 1), wave(wave));
        assertEquals("00:01.000", text(editor, R.id.tvEnd));
        // Only the second grid label from the left is checked: 125 ms, within 2.
        assertEquals(125, labels(wave).get(1), 2);

        // Played for about a tenth of the 1 s sound (the clock also moves a frame per redraw), then
        // paused; the cursor stays there.
        editor.findViewById(R.id.btnPlayPause).performClick();
        // Playback time is taken from the click, on the clock idleFor advances.
        long playing = SystemClock.uptimeMillis();
        idleFor(100);
        editor.findViewById(R.id.btnPlayPause).performClick();
        double at = jni.getRealPositionPercentEditor();
        // The paused position, as a fraction of the 1 s sound, equals the ms played divided by
        // 1000, within 0.02 (20 ms).
        assertEquals((SystemClock.uptimeMillis() - playing) / 1000.0, at, 0.02);
        View cursor = editor.findViewById(R.id.cursor);
        // The cursor's x offset must reach the paused fraction times the waveform width, within a
        // pixel.
        idleUntil(200, () -> Math.abs(cursor.getTranslationX() - at * wave.getWidth()) < 1);
        editor.findViewById(R.id.btnLoop).performClick();
        // The editor's player is queried as channel -1.
        assertTrue(jni.isLoopMode(-1));

        // A finger held on the waveform and slid to 0.15 of it puts the play position there.
        touch(wave, MotionEvent.ACTION_DOWN, 1, 1);
        Thread.sleep(250);
        // Moves from the pressed point to 15% of the width, and the position must follow to that
        // fraction.
        touch(wave, MotionEvent.ACTION_MOVE, wave.getWidth() * 0.15f, 1);
        touch(wave, MotionEvent.ACTION_UP, wave.getWidth() * 0.15f, 1);
        assertEquals(0.15, jni.getRealPositionPercentEditor(), 0.01);

        // The range's start dragged to 0.4 shows the rest; follow brings the cursor's part back
        // in view, and a split pass keeps the view.
        LooperView range = editor.findViewById(R.id.looperView);
        // The drag takes the range's start from the left edge to 40% of its width.
        drag(range, 0, 1, range.getWidth() * 0.4f, 1);
        idleFor(200);
        // The waveform now spans from the range's start to the end of the sound.
        assertArrayEquals(jni.getWaveFormEditor(range.getStart(), 1 - range.getStart()), wave(wave));
        assertEquals("00:00.400", text(editor, R.id.tvStart));
        assertEquals(500, labels(wave).get(1), 2);
        // Follow brings the part holding the cursor, at 0.15 of the sound, back into view, so the
        // start label returns to 0.
        editor.findViewById(R.id.btn_follow_cursor).performClick();
        assertEquals("00:00.000", text(editor, R.id.tvStart));
        editor.findViewById(R.id.btnSplit).performClick();
        idleFor(200);
        // The split pass must not move the range start that follow set.
        assertEquals(0, range.getStart(), 0);
        assertArrayEquals(jni.getWaveFormEditor(0, range.getEnd()), wave(wave));

        // A recording made in the editor becomes its sound.
        View record = editor.findViewById(R.id.btnRecord);
        long since = SystemClock.uptimeMillis();
        // The click starts a recording; the second click, 400 ms later on the idle clock, stops
        // it.
        record.performClick();
        idleFor(400);
        long length = SystemClock.uptimeMillis() - since;
        record.performClick();
        idleFor(200);
        // The editor's sound becomes the recording, as long as the measured time to within 1 ms.
        assertEquals(length, jni.getDurationEditor(0), 1);
        // The recording is expected to draw as all zeros.
        assertArrayEquals(new byte[wave.getWidth()], wave(wave));

        editor.findViewById(R.id.btn_close).performClick();
        idleFor(200);
        // Closing removes the editor fragment from its container.
        assertNull(editorFragment(activity));
        // Opened again, the editor's loop shows on, as it plays.
        assertTrue(((ToggleButton) openEditor(activity).findViewById(R.id.btnLoop)).isChecked());
    }

    @Test
    public void aSplitPassGivesSegmentsToEditOnTheGridAndSend() throws Exception {
        MainActivity activity = openTool(R.id.btnDisplayChannel);
        SynthAppJni jni = SynthAppJni.get();
        View editor = openEditorOnTheBeat(activity);

        // The bursts come 250 ms apart: 240 BPM, or 120 once the range ends at 200.
        editor.findViewById(R.id.btnDetectBMP).performClick();
        idleFor(200);
        assertEquals("240", text(editor, R.id.etBpm));
        // A drag on the tempo goes on from what it shows.
        drag(editor.findViewById(R.id.etBpm), 0, 1, -80, 1);
        assertEquals("230", text(editor, R.id.etBpm));
        // This sets the tempo at the range's end, which the next detection works from.
        drag(editor.findViewById(R.id.etBpmEnd), 0, 1, -320, 1);
        assertEquals(200, jni.getBpmEditorEnd());
        editor.findViewById(R.id.btnDetectBMP).performClick();
        idleFor(200);
        assertEquals("120", text(editor, R.id.etBpm));

        // No burst reaches a sensitivity of 0.9; at 0.3 each burst starts a segment.
        View fader = editor.findViewById(R.id.fader_sensitive).findViewById(R.id.progress_touch);
        // A drag that starts and ends at one point is a tap, here setting the sensitivity to 0.9
        // of the fader.
        drag(fader, fader.getWidth() * 0.9f, 1, fader.getWidth() * 0.9f, 1);
        editor.findViewById(R.id.btnSplit).performClick();
        idleFor(200);
        // No split is made at 0.9, so only the sound's start and end at 0 and 1000 ms remain.
        assertArrayEquals(new double[] {0, 1000}, jni.getEditorPositions(), 0.01);
        drag(fader, fader.getWidth() * 0.3f, 1, fader.getWidth() * 0.3f, 1);
        editor.findViewById(R.id.btnSplit).performClick();
        idleFor(200);
        // At 0.3, each burst's start becomes a split.
        assertArrayEquals(new double[] {0, 250, 500, 750, 1000}, jni.getEditorPositions(), 0.01);
        ViewGroup bar = editor.findViewById(R.id.split_container);
        // There is one handle for each position, ends included.
        assertEquals(5, bar.getChildCount());

        // On the 1/16 grid of 120 BPM (125 ms): a tap at 130 ms adds a split at 125, the split at
        // 500 dragged 160 ms on goes to 625, and a tap in delete mode takes the one at 250.
        int width = bar.getWidth();
        // 0.13 of the bar is 130 ms of the 1000 ms sound, and the nearest 125 ms grid line is 125.
        drag(bar, width * 0.13f, 1, width * 0.13f, 1);
        idleFor(400);
        // handle finds the split by its ms position, not by its index among the bar's children.
        View split = handle(bar, 500);
        // 160 ms past 500 is 660, which is nearer 625 than 750.
        drag(split, split.getX(), 1, split.getX() + width * 0.16f, 1);
        // Delete mode is chosen through a tap; the taps later in this test find it still selected.
        tap(editor.findViewById(R.id.rbModeSplitDelete));
        tap(handle(bar, 250));
        // Adding 125 and removing 250 leaves five positions, with 500 replaced by 625.
        assertArrayEquals(new double[] {0, 125, 625, 750, 1000}, jni.getEditorPositions(), 0.01);
        assertEquals(5, bar.getChildCount());

        // A tap on the waveform picks the segment 125 to 625 ms; it goes to channel 3, then it
        // and the two after it go to channels 1 to 3.
        View wave = editor.findViewById(R.id.v_waveform);
        // 0.2 of the waveform is 200 ms, inside the segment from 125 to 625 ms.
        drag(wave, wave.getWidth() * 0.2f, 1, wave.getWidth() * 0.2f, 1);
        // The end label shows the picked segment's end.
        assertEquals("00:00.625", text(editor, R.id.tvEnd));
        editor.findViewById(R.id.btnSend).performClick();
        View send = editor.findViewById(R.id.view_send);
        // Two steps up from channel 1 select channel 3, index 2.
        send.findViewById(R.id.btn_channel_up).performClick();
        send.findViewById(R.id.btn_channel_up).performClick();
        send.findViewById(R.id.btn_send_to_channel).performClick();
        idleFor(200);
        assertTrue(jni.getChannelPath(2).endsWith("/editRecord_2_2.wav"));
        // The sent segment runs from 125 to 625, so it lasts 500 ms.
        assertEquals(500, jni.getDuration(2), 0.1);
        editor.findViewById(R.id.btnSend).performClick();
        // Sending to all gives the picked segment and the two after it to channels 1 to 3: 125 to
        // 625 (500 ms), 625 to 750 (125 ms) and 750 to 1000 (250 ms).
        send.findViewById(R.id.btn_send_to_all).performClick();
        // The test waits until channel 3 holds the file from this second send, which means all
        // three have been loaded.
        idleUntil(200, () -> jni.getChannelPath(2).endsWith("/editRecord_3_2.wav"));
        assertEquals(500, jni.getDuration(0), 0.1);
        assertEquals(125, jni.getDuration(1), 0.1);
        assertEquals(250, jni.getDuration(2), 0.1);

        // The file's start and end are locked: a delete tap leaves them, and the next split drags.
        drag(handle(bar, 0), 1, 1, 1, 1);
        drag(handle(bar, 1000), 1, 1, 1, 1);
        // Add mode lets the next touch move the split at 125 instead of deleting it.
        tap(editor.findViewById(R.id.rbModeSplitAdd));
        split = handle(bar, 125);
        // 125 plus 0.13 of the bar (130 ms) is 255, which is nearer 250 than 375.
        drag(split, split.getX(), 1, split.getX() + width * 0.13f, 1);
        // The ends stay at 0 and 1000, and the moved split lands on 250.
        assertArrayEquals(new double[] {0, 250, 625, 750, 1000}, jni.getEditorPositions(), 0.01);
    }

    @Test
    public void aSegmentTakenIntoTheEditorLeavesNoSplitsOfTheWholeSound() throws Exception {
        MainActivity activity = openTool(R.id.btnDisplayChannel);
        SynthAppJni jni = SynthAppJni.get();
        View editor = splitTheBeat(activity);
        // The segment 250 to 500 ms becomes the editor's sound; the splits of the second before go.
        View wave = editor.findViewById(R.id.v_waveform);
        // 0.4 of the sound is 400 ms, inside the segment from 250 to 500 ms that splitTheBeat
        // made.
        drag(wave, wave.getWidth() * 0.4f, 1, wave.getWidth() * 0.4f, 1);
        editor.findViewById(R.id.btnSend).performClick();
        editor.findViewById(R.id.view_send).findViewById(R.id.btn_load).performClick();
        // The wait lasts until the 250 ms segment has become the editor's sound.
        idleUntil(200, () -> jni.getDurationEditor(0) == 250);
        // The whole sound's splits are gone, and sending is hidden.
        assertEquals(0, ((ViewGroup) editor.findViewById(R.id.split_container)).getChildCount());
        assertEquals(View.GONE, editor.findViewById(R.id.btnSend).getVisibility());
    }

    @Test
    public void theChosenSegmentIsTheOneSentAfterSplitsAreDeletedOrAdded() throws Exception {
        MainActivity activity = openTool(R.id.btnDisplayChannel);
        SynthAppJni jni = SynthAppJni.get();
        View editor = splitTheBeat(activity);
        // The last segment, 750 to 1000 ms, is picked; the split at 250 goes before it is sent.
        View wave = editor.findViewById(R.id.v_waveform);
        // 900 ms falls in the last segment, 750 to 1000.
        drag(wave, wave.getWidth() * 0.9f, 1, wave.getWidth() * 0.9f, 1);
        ViewGroup bar = editor.findViewById(R.id.split_container);
        // Removing the split at 250 lies outside the picked segment, so what is sent must stay 750
        // to 1000 ms.
        tap(editor.findViewById(R.id.rbModeSplitDelete));
        tap(handle(bar, 250));
        editor.findViewById(R.id.btnSend).performClick();
        editor.findViewById(R.id.view_send).findViewById(R.id.btn_send_to_channel).performClick();
        idleFor(200);
        // Sending to channel places the segment on the channel being edited, channel 1, at 250 ms
        // long.
        assertEquals(250, jni.getDuration(0), 0.1);

        // A split added in it at 875 ms ends it there.
        tap(editor.findViewById(R.id.rbModeSplitAdd));
        // 0.88 of the sound is 880 ms. The split is expected at 875, which the end label then
        // shows.
        drag(bar, bar.getWidth() * 0.88f, 1, bar.getWidth() * 0.88f, 1);
        idleFor(400);
        assertEquals("00:00.875", text(editor, R.id.tvEnd));
    }

    @Test
    public void theStartQSplitStaysMarkedWhenASplitIsAddedBeforeIt() throws Exception {
        MainActivity activity = openTool(R.id.btnDisplayChannel);
        View editor = splitTheBeat(activity);
        ViewGroup bar = editor.findViewById(R.id.split_container);
        // In START Q mode, a tap marks the split at 500.
        tap(editor.findViewById(R.id.rbModeSplitStartQ));
        tap(handle(bar, 500));
        tap(editor.findViewById(R.id.rbModeSplitAdd));
        // The new split, near 125 ms, comes before the marked one and shifts the splits' order.
        drag(bar, bar.getWidth() * 0.13f, 1, bar.getWidth() * 0.13f, 1);
        idleFor(400);
        // The waveform draws the START Q split's line, grey, at 500 ms, not at the split before it.
        View wave = editor.findViewById(R.id.v_waveform);
        List<Float> grey = new ArrayList<>();
        for (float[] line : lines(wave)) {
            // The paint's colour was stored as a float, so the int constant is compared after the
            // same conversion.
            if (line[2] == 0xff999999) grey.add(line[0]);
        }
        // There must be exactly one grey line, half way across the waveform: 500 of 1000 ms.
        assertEquals(Arrays.asList(wave.getWidth() * 0.5f), grey);
    }

    @Test
    public void theWaveformDrawnAsALineStaysALineAfterASplitPass() throws Exception {
        MainActivity activity = openTool(R.id.btnDisplayChannel);
        View editor = openEditorOnTheBeat(activity);
        tap(editor.findViewById(R.id.rbWaveFormLine));
        editor.findViewById(R.id.btnSplit).performClick();
        idleFor(200);
        // A line joins each pixel to the next; bars go straight up and down.
        boolean joined = false;
        // A step of exactly one pixel in x marks a joining line; a bar has the same x at both
        // ends.
        for (float[] line : lines(editor.findViewById(R.id.v_waveform))) joined |= line[1] - line[0] == 1;
        assertTrue(joined);
    }

    @Test
    public void afterTheScreenStopsOrAnotherFileOpensTheEditorOffersPlay() throws Exception {
        ActivityController<MainActivity> controller = Start.launch();
        MainActivity activity = controller.get();
        tap(activity.findViewById(R.id.btnOpenDrawer));
        tap(activity.findViewById(R.id.btnDisplayChannel));
        View editor = openEditor(activity);
        ToggleButton play = editor.findViewById(R.id.btnPlayPause);
        // Playback is started before the lifecycle change.
        play.performClick();
        // A full stop and restart must leave the play button showing play, not pause.
        controller.pause().stop().restart().start().resume();
        assertFalse(play.isChecked());

        // Playback is started again, so the file load that follows is what must stop it.
        play.performClick();
        File beat = beat();
        ListView files = openFiles(editor);
        files.performItemClick(null, Arrays.asList(items(files)).indexOf(beat), 0);
        idleFor(200);
        // Opening another file returns the position to the start and unchecks play.
        assertEquals(0, SynthAppJni.get().getRealPositionPercentEditor(), 0);
        assertFalse(play.isChecked());
    }

    @Test
    public void beforeASplitPassATapAddsNoSplitAndAnUnreadableFileIsReported() throws Exception {
        MainActivity activity = openTool(R.id.btnDisplayChannel);
        SynthAppJni jni = SynthAppJni.get();
        View editor = openEditor(activity);
        ViewGroup bar = editor.findViewById(R.id.split_container);
        // The tap falls at 100 ms of the 200 ms channel sound, before any split pass.
        drag(bar, bar.getWidth() / 2f, 1, bar.getWidth() / 2f, 1);
        idleFor(400);
        // Only the sound's start and end exist, so the tap added nothing.
        assertArrayEquals(new double[] {0, 200}, jni.getEditorPositions(), 0.01);
        assertEquals(0, bar.getChildCount());

        File broken = new File(App.PATH_RECORD, "broken.wav");
        Files.write(broken.toPath(), new byte[] {1, 2, 3});
        ListView files = openFiles(editor);
        files.performItemClick(null, Arrays.asList(items(files)).indexOf(broken), 0);
        idleFor(200);
        // The editor reports the failure in its process label, not in a toast.
        assertEquals("Error open file.", text(editor, R.id.tv_process));
        // The editor keeps the 200 ms sound it had.
        assertEquals(200, jni.getDurationEditor(0), 0.1);
    }

    @Test
    public void afterTheEditorSentASegmentToItsChannelTheChannelToolShowsIt() throws Exception {
        MainActivity activity = openTool(R.id.btnDisplayChannel);
        SynthAppJni jni = SynthAppJni.get();
        View editor = splitTheBeat(activity);
        // The first segment goes to channel 1, the one edited, and the second to channel 2.
        editor.findViewById(R.id.btnSend).performClick();
        View send = editor.findViewById(R.id.view_send);
        // With no tap on the waveform, the first segment, 0 to 250, is the one picked.
        send.findViewById(R.id.btn_send_to_channel).performClick();
        idleFor(200);
        View wave = editor.findViewById(R.id.v_waveform);
        // 400 ms picks the segment 250 to 500.
        drag(wave, wave.getWidth() * 0.4f, 1, wave.getWidth() * 0.4f, 1);
        editor.findViewById(R.id.btnSend).performClick();
        // One step up selects channel 2, index 1.
        send.findViewById(R.id.btn_channel_up).performClick();
        send.findViewById(R.id.btn_send_to_channel).performClick();
        idleFor(200);
        assertEquals(250, jni.getDuration(0), 0.1);
        assertEquals(250, jni.getDuration(1), 0.1);

        editor.findViewById(R.id.btn_close).performClick();
        idleFor(200);
        View tool = activity.findViewById(R.id.v_waveform);
        // After the editor closes, the channel tool's waveform must match the engine's for the
        // channel that was sent to.
        assertArrayEquals(jni.getWaveformChannel(0, tool.getWidth()), wave(tool));
    }

    /**
     * Matches a handle whose position is within 1 ms of the given ms, and takes the first match in
     * child order.
     */
    private static View handle(ViewGroup bar, double ms) {
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (Math.abs(((SplitView) bar.getChildAt(i)).getPositionMs() - ms) < 1) return bar.getChildAt(i);
        }
        // Throwing AssertionError makes a missing split fail the test with the ms that was sought.
        throw new AssertionError("no split at " + ms);
    }

    /** Channel 1 given the beat, then opened in the editor. */
    private static View openEditorOnTheBeat(MainActivity activity) throws Exception {
        // The beat is loaded through the engine rather than the file dialog, and the test waits
        // 200 ms before btn_edit opens the editor on it.
        SynthAppJni.get().openFile(beat().getPath(), 0, 0);
        idleFor(200);
        return openEditor(activity);
    }

    /** The beat opened in the editor and split at the sensitivity it opens with. */
    private static View splitTheBeat(MainActivity activity) throws Exception {
        // The other tests expect this pass to give splits at 0, 250, 500, 750 and 1000 ms.
        View editor = openEditorOnTheBeat(activity);
        editor.findViewById(R.id.btnSplit).performClick();
        idleFor(200);
        return editor;
    }

    /**
     * Clicks the channel tool's edit button and waits 200 ms for the fragment to be added.
     */
    private static View openEditor(MainActivity activity) throws InterruptedException {
        activity.findViewById(R.id.btn_edit).performClick();
        idleFor(200);
        // If no editor fragment was added, this call fails with a NullPointerException.
        return editorFragment(activity).getView();
    }

    /**
     * The editor is a child fragment of the MainFragment in R.id.container, found in its
     * editorContainer. It is null when no editor is open.
     */
    private static android.support.v4.app.Fragment editorFragment(MainActivity activity) {
        MainFragment main = (MainFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
        // Uses the child fragment manager, since the editor is not held by the activity's manager.
        return main.getChildFragmentManager().findFragmentById(R.id.editorContainer);
    }

    /**
     * Opens the editor's own file dialog and returns the list in the dialog shown most recently.
     */
    private static ListView openFiles(View editor) throws InterruptedException {
        editor.findViewById(R.id.btnFiles).performClick();
        idleFor(200);
        return (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_files);
    }

    /**
     * Returns the adapter's items in row order; callers find a file's row with
     * Arrays.asList(...).indexOf.
     */
    private static Object[] items(ListView list) {
        Object[] items = new Object[list.getCount()];
        for (int i = 0; i < items.length; i++) items[i] = list.getItemAtPosition(i);
        return items;
    }

    /** The times in ms that the waveform's grid labels (mm:ss.SSS) read, from its left. */
    private static List<Double> labels(View wave) {
        // Every drawText call is taken to be a label of that form; other text would not parse.
        List<Double> labels = new ArrayList<>();
        wave.draw(new Canvas(Bitmap.createBitmap(wave.getWidth(), wave.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                String[] time = text.split(":");
                // "00:00.125" splits into "00" and "00.125", giving 0 times 60000 plus 0.125 s
                // times 1000, which is 125 ms.
                labels.add(Integer.parseInt(time[0]) * 60000 + Double.parseDouble(time[1]) * 1000);
            }
        });
        return labels;
    }

    /** The lines that a view draws: from x, to x and the paint's colour. */
    private static List<float[]> lines(View view) {
        // The y coordinates are dropped; only x, toX and the colour, as a float, are kept.
        List<float[]> lines = new ArrayList<>();
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawLine(float x, float y, float toX, float toY, Paint paint) {
                // The colour is the paint's ARGB int, widened to a float to fit the array.
                lines.add(new float[] {x, toX, paint.getColor()});
            }
        });
        return lines;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** A second of sound: four 20 ms bursts, a quarter second apart. */
    private static File beat() throws Exception {
        // Mono 16-bit samples at 24000 Hz, so one second is 24000 samples.
        int rate = 24000;
        // The 44-byte WAV header, followed by one second of 2-byte samples (48000 bytes).
        ByteBuffer data = ByteBuffer.allocate(44 + rate * 2).order(ByteOrder.LITTLE_ENDIAN);
        // Standard PCM WAV header: the RIFF size is 36 plus the data size, then fmt chunk size 16,
        // format 1 (PCM), 1 channel, the rate, a byte rate of rate times 2, a block align of 2, 16
        // bits, and the data chunk size.
        data.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + rate * 2)
                .put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1)
                .putShort((short) 1).putInt(rate).putInt(rate * 2).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(rate * 2);
        // Every 6000 samples (250 ms), the first 480 (20 ms) form a square wave of 10 samples high
        // and 10 low at plus or minus 20000, which is 1200 Hz. All other samples are silent.
        for (int i = 0; i < rate; i++) data.putShort((short) (i % (rate / 4) < rate / 50 ? (i % 20 < 10 ? 20000 : -20000) : 0));
        // Written to App.PATH_RECORD, the same folder the other test puts its files in before
        // opening the file dialog.
        File file = new File(App.PATH_RECORD, "beat.wav");
        Files.write(file.toPath(), data.array());
        return file;
    }
}
