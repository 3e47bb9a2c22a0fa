/*
 * Drives the whole main screen of a launched app through Robolectric and checks the engine, files
 * on disk, dialogs and toasts. launch starts the app before each test and keeps the activity, the
 * engine and the pad view. Helpers find a pad's centre, read its colour, touch it with one finger
 * or build multi-finger events, type a name into the name dialog and pass the purchase gate.
 * Saving and recording first meet the gate: share opens it, and the action is then repeated. Pad
 * tests wait in real time for the pad view's worker and advance Robolectric's clock for the
 * engine's sounds.
 */
package com.norvoro.electrodrum.fragments;

import static com.norvoro.electrodrum.UserActions.drag;
import static com.norvoro.electrodrum.UserActions.idle;
import static com.norvoro.electrodrum.UserActions.idleFor;
import static com.norvoro.electrodrum.UserActions.menu;
import static com.norvoro.electrodrum.UserActions.tap;
import static com.norvoro.electrodrum.UserActions.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.norvoro.electrodrum.App;
import com.norvoro.electrodrum.MainActivity;
import com.norvoro.electrodrum.R;
import com.norvoro.electrodrum.SynthAppJni;
import com.norvoro.electrodrum.host.ShadowSynthAppJni;
import com.norvoro.electrodrum.host.Start;
import com.norvoro.electrodrum.views.CanvasView;
import com.norvoro.electrodrum.views.PlayerView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowToast;

/** The main screen as its user drives it: pads, tempo and quantize, the mix recorder, the menu. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class MainFragmentTest {

    /**
     * Replaced by launch before each test, so no state carries from one test to the next through
     * these fields.
     */
    private MainActivity activity;
    private SynthAppJni jni;
    /**
     * The pad view, which centre divides into four columns and four rows.
     */
    private View pads;

    @Before
    public void launch() throws Exception {
        activity = Start.launch().get();
        jni = SynthAppJni.get();
        pads = activity.findViewById(R.id.canvasView);
    }

    /** Pads are numbered as the channels, 4 to a row. */
    private float[] centre(int pad) {
        // Worked example: pad 5 is in column 5 % 4 = 1 and row 5 / 4 = 1, so its centre lies at
        // 1.5 quarters of the width and 1.5 quarters of the height.
        return new float[] {(pad % 4 + 0.5f) * pads.getWidth() / 4, (pad / 4 + 0.5f) * pads.getHeight() / 4};
    }

    /** Touches a pad of the screen as it shows. */
    private void touchPad(int pad) throws InterruptedException {
        // The pads are drawn first, through padColour, so that the touch meets the pads as they
        // are shown.
        padColour(pad);
        float[] at = centre(pad);
        touch(pads, MotionEvent.ACTION_DOWN, at[0], at[1]);
        touch(pads, MotionEvent.ACTION_UP, at[0], at[1]);
    }

    /** The colour in the middle of a pad once MainFragment's worker has read the positions. */
    private int padColour(int pad) throws InterruptedException {
        // A real sleep rather than a clock advance, which gives MainFragment's worker wall-clock
        // time to read the positions.
        Thread.sleep(200);
        Bitmap frame = Bitmap.createBitmap(pads.getWidth(), pads.getHeight(), Bitmap.Config.ARGB_8888);
        pads.draw(new Canvas(frame));
        // A pad takes the alpha of its position while it draws, for the next frame.
        pads.draw(new Canvas(frame));
        float[] at = centre(pad);
        // The ARGB pixel at the pad's centre.
        return frame.getPixel((int) at[0], (int) at[1]);
    }

    /** Enters a name in the file name dialog that shows and taps its save button. */
    private static void name(String name) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog's first content child is either the name field itself or a layout that holds
        // et_fileName, and both forms are handled.
        View field = ((ViewGroup) dialog.findViewById(R.id.content)).getChildAt(0);
        ((TextView) (field instanceof TextView ? field : field.findViewById(R.id.et_fileName))).setText(name);
        tap(dialog.findViewById(R.id.btn_save));
    }

    /** Answers the purchase dialog that the gate shows with SHARE, which opens the gate. */
    private static void share() {
        AlertDialog purchase = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(purchase.isShowing());
        // SHARE is the purchase dialog's negative button.
        purchase.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void touchPlaysThePadsChannelAndThePadFadesAsItPlays() throws Exception {
        // Pad 5's colour before any touch, kept as its resting colour.
        int idle = padColour(5);
        touchPad(5);
        assertTrue(jni.isPlaying(5));
        // Only the touched pad's channel plays: pad 5 plays channel 5, and its neighbour 4 stays
        // silent.
        assertFalse(jni.isPlaying(4));

        // The sounds last 200 ms, and the touch itself moves the app's clock a few ms (a frame per redraw).
        idleFor(50);
        int quarter = padColour(5);
        idleFor(50);
        int threeQuarters = padColour(5);
        // Blue falls as the sound advances but stays above the resting colour while the sound
        // lasts.
        assertTrue(Color.blue(quarter) > Color.blue(threeQuarters));
        assertTrue(Color.blue(threeQuarters) > Color.blue(idle));

        idleFor(100);
        // After 200 ms in all the sound has ended, and the pad is back to its resting colour.
        assertFalse(jni.isPlaying(5));
        assertEquals(idle, padColour(5));
    }

    @Test
    public void inThePadsPauseModeATouchPausesItAndTheNextPlaysItOn() throws Exception {
        // The pause check box sits in the drawer, which has to be opened first.
        activity.findViewById(R.id.btnOpenDrawer).performClick();
        idle();
        tap(activity.findViewById(R.id.cb_pad_pause));
        // The mode is set for channel 0, the pad touched below.
        assertTrue(jni.getPadTouchPauseMode(0));

        // Each touch moves the app's clock a few ms: the pause comes early in the 200 ms
        // sound, so that it plays on well before its end.
        touchPad(0);
        touchPad(0);
        // The second touch pauses: the channel no longer plays, and its position is kept.
        assertFalse(jni.isPlaying(0));
        double paused = jni.getRealPositionPercent(0);
        idleFor(100);
        // While paused, the position does not move as the clock runs on 100 ms.
        assertEquals(paused, jni.getRealPositionPercent(0), 0);
        touchPad(0);
        // The third touch plays on from the kept position, which then grows.
        assertTrue(jni.isPlaying(0));
        idleFor(50);
        assertTrue(jni.getRealPositionPercent(0) > paused);
    }

    /** An event of the fingers on the pads, numbered from first and each at its point. */
    private void fingers(int action, int first, float[]... points) {
        // Each finger's id travels in its pointer properties and stays with the finger across
        // events, while its index can change.
        MotionEvent.PointerProperties[] fingers = new MotionEvent.PointerProperties[points.length];
        MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[points.length];
        for (int i = 0; i < points.length; i++) {
            fingers[i] = new MotionEvent.PointerProperties();
            fingers[i].id = first + i;
            at[i] = new MotionEvent.PointerCoords();
            at[i].x = points[i][0];
            at[i].y = points[i][1];
        }
        // Down time and event time are both set to the current uptime.
        long now = SystemClock.uptimeMillis();
        // After the coordinates come meta state, button state, x and y precision, device id, edge
        // flags, source and flags, all zero except the two precisions of 1.
        MotionEvent event = MotionEvent.obtain(now, now, action, points.length, fingers, at, 0, 0, 1, 1, 0, 0, 0, 0);
        pads.dispatchTouchEvent(event);
        // The event goes back to the pool once dispatched, and idle then lets the main looper run.
        event.recycle();
        idle();
    }

    @Test
    public void aPadLeftForAHeldOneAndLiftedThereIsFreeForTheNextTouch() throws Exception {
        float[] pad0 = centre(0), pad1 = centre(1);
        padColour(0);
        fingers(MotionEvent.ACTION_DOWN, 0, pad0);
        // The pointer index in the action's shifted bits says which finger went down: here index
        // 1, the finger on pad 1.
        fingers(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 0, pad0, pad1);
        // Finger 0 slides from pad 0 onto pad 1, so both fingers now stand on pad 1.
        fingers(MotionEvent.ACTION_MOVE, 0, pad1, pad1);
        // With no shifted index this lifts pointer 0, finger 0, on pad 1.
        fingers(MotionEvent.ACTION_POINTER_UP, 0, pad1, pad1);
        // The one finger left is id 1, so first is 1.
        fingers(MotionEvent.ACTION_UP, 1, pad1);
        // After 250 ms pad 1's 200 ms sound is over, and pad 0, which finger 0 left, must take a
        // new touch and play.
        idleFor(250);
        touchPad(0);
        assertTrue(jni.isPlaying(0));
    }

    @Test
    public void aPadThatAFingerTookFromALiftedOneStaysHeldAsAnotherFingerTouches() throws Exception {
        float[] pad0 = centre(0), pad1 = centre(1), pad2 = centre(2);
        padColour(0);
        fingers(MotionEvent.ACTION_DOWN, 0, pad0);
        fingers(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 0, pad0, pad1);
        // Finger 1 lifts from pad 1, and then finger 0 lifts from pad 0.
        fingers(MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 0, pad0, pad1);
        fingers(MotionEvent.ACTION_UP, 0, pad0);
        // The first finger holds pad 1, which the second held; a new second finger touches pad 2.
        fingers(MotionEvent.ACTION_DOWN, 0, pad1);
        fingers(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 0, pad1, pad2);
        idleFor(50);
        // By now pad 1 has played for 50 ms. A move that leaves both fingers where they stand must
        // not restart it, so its position cannot fall back.
        double held = jni.getRealPositionPercent(1);
        fingers(MotionEvent.ACTION_MOVE, 0, pad1, pad2);
        assertTrue(held > 0 && jni.getRealPositionPercent(1) >= held);
    }

    @Test
    public void inRecordModeASecondFingerLiftedOnAPadStartsItsRecordingOnce() throws Exception {
        // The engine gives the pads' mode at start; in mode 1 a lift starts or stops a recording.
        ((CanvasView) pads).setMode(1);
        float[] pad0 = centre(0), pad1 = centre(1);
        padColour(0);
        fingers(MotionEvent.ACTION_DOWN, 0, pad0);
        fingers(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 0, pad0, pad1);
        // The second finger, index 1, lifts on pad 1, and that one lift must start exactly one
        // recording.
        fingers(MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 0, pad0, pad1);
        assertEquals(1, jni.isRecording());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void dragSetsTheTempoAndTheMasterQuantizeHoldsAPadToItsBeat() throws Exception {
        TextView bpm = activity.findViewById(R.id.etBpm);
        float x = bpm.getWidth() / 2f;
        // Going by the asserts, the tempo moves 1 BPM per 8 px: 16 px to the left take 130 down to
        // 128. That puts the start 80 px, or 10 BPM, below 130, at 120.
        drag(bpm, x, 5, x + 80, 5);
        assertEquals(130, jni.getBpm());
        assertEquals("130", bpm.getText().toString());
        drag(bpm, x, 5, x - 16, 5);
        assertEquals(128, jni.getBpm());
        // A drag far to the left stops at the lowest tempo, 60 BPM, which the quantize check below
        // uses.
        drag(bpm, x, 5, x - 8000, 5);
        assertEquals(60, jni.getBpm());

        TextView value = activity.findViewById(R.id.tv_beats);
        assertEquals("1/16", value.getText().toString());
        // Six steps down go from 1/16 to 1/4, which the engine holds as 12.
        for (int i = 0; i < 6; i++) activity.findViewById(R.id.btn_beats_down).performClick();
        assertEquals("1/4", value.getText().toString());
        assertEquals(12, jni.getMasterQuantize());
        tap(activity.findViewById(R.id.cbQuantize));
        assertTrue(jni.getIsMasterQuantize());

        // The pad waits for the next quarter, 1 s at 60 BPM, in the quantize colour.
        touchPad(5);
        assertTrue(jni.isPlaying(5));
        // With master quantize on, a touched pad counts as playing while it waits for its beat and
        // shows 0xFFFFB300 at its centre.
        assertEquals(0xFFFFB300, padColour(5));
        tap(activity.findViewById(R.id.cbQuantize));
        assertFalse(jni.getIsMasterQuantize());
    }

    @Test
    public void aFingerDraggedPastTheLastPadsEdgeRaisesItsPitchOn() throws Exception {
        // The pads are drawn once so that the drag meets them as they are shown.
        pads.draw(new Canvas(Bitmap.createBitmap(pads.getWidth(), pads.getHeight(), Bitmap.Config.ARGB_8888)));
        // Pad 7 ends its row: a whole pad width to the right of its middle is past the pads' edge.
        float[] at = centre(7);
        // 7 % 4 = 3 is the last column, so a move of a quarter of the width from its centre ends
        // half a pad past the right edge.
        drag(pads, at[0], at[1], at[0] + pads.getWidth() / 4f, at[1]);
        // pitchTouch is read from the ShadowSynthAppJni attached to the engine object.
        ShadowSynthAppJni engine = Shadow.extract(jni);
        // The pitch is expected at 24, within half a unit.
        assertEquals(24, engine.pitchTouch(7), 0.5);
    }

    @Test
    public void theMixIsRecordedOnlyPastTheGateAndNamedWhenItStops() throws Exception {
        ToggleButton record = activity.findViewById(R.id.btnRecordBeat);
        // With the gate still closed, the click only shows the purchase dialog: the toggle stays
        // off and no recording time passes.
        record.performClick();
        idle();
        assertFalse(record.isChecked());
        idleFor(1000);
        assertEquals(0, jni.getMainRecordPositionMs(), 0);
        share();

        // With the gate opened by share, the same click starts recording and shows the elapsed
        // time.
        record.performClick();
        idle();
        TextView time = activity.findViewById(R.id.tv_record);
        assertEquals(View.VISIBLE, time.getVisibility());
        // The clock moves 3 s, and a real 200 ms wait plus an idle then let the time label show
        // 00:03.
        idleFor(3000);
        Thread.sleep(200);
        idle();
        assertEquals("00:03", time.getText().toString());

        // The naming dialog's player plays the take, also after it was reset.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(App.PATH_RECORD + "/beatRecord.wav"),
                new ShadowMediaPlayer.MediaInfo(3000, 0));
        // The media info registered above gives the temporary take a 3000 ms duration for
        // Robolectric's MediaPlayer. Stopping hides the time and opens the naming dialog with a
        // player for that take.
        record.performClick();
        idle();
        assertEquals(View.GONE, time.getVisibility());
        PlayerView player = ShadowDialog.getLatestDialog().findViewById(R.id.view_player_save);
        // Play is tapped after reset, so the player must set the take up again before it can play.
        player.reset();
        ToggleButton play = player.findViewById(R.id.btn_play_pause);
        tap(play);
        assertTrue(play.isChecked());
        assertEquals("00:03", ((TextView) player.findViewById(R.id.tv_duration)).getText().toString());
        // Saving under a name renames the take: take1.wav exists, and the temporary beatRecord.wav
        // is gone.
        name("take1");
        File take = new File(App.PATH_RECORD, "take1.wav");
        assertTrue(take.exists());
        assertFalse(new File(App.PATH_RECORD, "beatRecord.wav").exists());
        // A dialog is still showing after the save.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aProjectIsSavedAsSavedAgainAndLoadedAfterNew() {
        // The first Save as meets the gate; after share, the second Save as shows the name dialog.
        menu(activity, "Save as");
        share();
        // Going by the asserts below, one step up from New's 18 gives 19 before Save as, and the
        // second step gives 20 before the plain Save. That plain Save writes into song, so the
        // load brings back 20.
        activity.findViewById(R.id.btn_beats_up).performClick();
        menu(activity, "Save as");
        name("song");
        assertEquals("save completed", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.btn_beats_up).performClick();
        menu(activity, "Save");

        menu(activity, "New");
        // New resets the quantize to 18.
        assertEquals(18, jni.getMasterQuantize());
        // A program picked after the save is not the project's: the load brings back program 1.
        tap(activity.findViewById(R.id.btnOpenDrawer));
        tap(activity.findViewById(R.id.btnShowControler));
        View programs = activity.findViewById(R.id.toolbar_program);
        // Program 3 is picked after the save, so the load has to switch back to program 1, index 0
        // in the engine.
        tap(programs.findViewById(R.id.btnP3));
        menu(activity, "Load", "song");
        assertEquals(20, jni.getMasterQuantize());
        assertEquals(0, jni.getCurrentProgram());
        assertTrue(((ToggleButton) programs.findViewById(R.id.btnP1)).isChecked());
        assertFalse(((ToggleButton) programs.findViewById(R.id.btnP3)).isChecked());
        // The loaded value 20 shows as 1/32t.
        assertEquals("1/32t", ((TextView) activity.findViewById(R.id.tv_beats)).getText().toString());
        // The engine keeps the full path of the loaded project.
        assertEquals(new File(App.PATH_SAVES, "song").getPath(), jni.getLoadFileName());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void padsAndPianoRowsShowTheEnginesSequencesAfterNewAndLoad() throws Exception {
        // Pad 0's resting colour, before any sequence exists.
        int idle = padColour(0);
        tap(activity.findViewById(R.id.btn_piano));
        // 250 ms let the piano open before its rows are read.
        idleFor(250);
        ViewGroup rows = activity.findViewById(R.id.piano_channel_container);
        // Row 0's record and play toggles and row 2's mute are kept to check them after New and
        // after the load.
        ToggleButton record = rows.getChildAt(0).findViewById(R.id.cb_piano_rec_seq);
        ToggleButton play = rows.getChildAt(0).findViewById(R.id.btn_play_seq);
        ToggleButton mute = rows.getChildAt(2).findViewById(R.id.btnMute);
        tap(record);
        tap(mute);
        // Arming row 0 to record changes pad 0's colour.
        int recording = padColour(0);
        assertFalse(recording == idle);
        menu(activity, "Save as");
        share();
        menu(activity, "Save as");
        name("take");
        // New clears the sequences: pad 0 goes back to rest, and all three toggles are off.
        menu(activity, "New");
        assertEquals(idle, padColour(0));
        assertFalse(record.isChecked() || play.isChecked() || mute.isChecked());

        // Loaded with the piano closed, the rows show the project when it opens again.
        tap(activity.findViewById(R.id.btn_piano));
        idleFor(250);
        // The load runs with the piano closed and must still reach the pads, which show the
        // recording colour again.
        menu(activity, "Load", "take");
        assertEquals(recording, padColour(0));
        tap(activity.findViewById(R.id.btn_piano));
        idleFor(250);
        // Play is expected checked too, though only record and mute were tapped.
        assertTrue(record.isChecked() && play.isChecked() && mute.isChecked());
    }

    private List<String> channelPaths() {
        List<String> paths = new ArrayList<>();
        // Reads the sample path of each of the 16 channels, in channel order.
        for (int i = 0; i < 16; i++) paths.add(jni.getChannelPath(i));
        return paths;
    }

    @Test
    public void aSavedBankComesBackFromCustomBanksAfterAPreset() throws Exception {
        List<String> bankOne = channelPaths();
        menu(activity, "Save bank");
        share();
        menu(activity, "Save bank");
        name("mine");
        // The bank file is plain text, with one channel path per line in channel order.
        assertEquals(bankOne, Files.readAllLines(new File(App.PATH_SAVES_BANK, "mine.bnk").toPath()));

        // Preset 3 loads a.wav on channel 0 and p.wav on channel 15, both from App.PATH_BANKS.
        menu(activity, "Banks", "Preset 3");
        idle();
        assertEquals(new File(App.PATH_BANKS, "a.wav").getPath(), jni.getChannelPath(0));
        assertEquals(new File(App.PATH_BANKS, "p.wav").getPath(), jni.getChannelPath(15));

        menu(activity, "Banks", "Custom banks", "mine");
        idle();
        // Loading the saved bank restores all 16 paths.
        assertEquals(bankOne, channelPaths());
    }

    @Test
    public void aFileThatIsNoProjectAndABankWithAMissingSoundAreReported() throws Exception {
        // A plain text file in the saves folder is offered by Load, and loading it shows the error
        // toast.
        Files.write(new File(App.PATH_SAVES, "notes").toPath(), Arrays.asList("not a project"));
        menu(activity, "Load", "notes");
        assertEquals("Error load file.", ShadowToast.getTextOfLatestToast());

        // A bank whose one path points to no file is reported with its own toast.
        Files.write(new File(App.PATH_SAVES_BANK, "lost.bnk").toPath(), Arrays.asList("/nowhere/kick.wav"));
        menu(activity, "Banks", "Custom banks", "lost");
        assertEquals("Error load bank", ShadowToast.getTextOfLatestToast());
    }
}
