/*
 * Uses the sequencer tool as a user would, then checks the patterns, rates, run modes and record
 * and play flags stored in the engine singleton. Each test opens a sequencer from a drawer button.
 * The fragment sits inside the container fragment's child manager, so after the drawer is closed
 * and reopened it must be looked up again with shown(). Steps are reached through the fragment's
 * mPatternViews array, one view per step, and channels are picked by tapping the channel toolbar's
 * buttons by index.
 */
package com.norvoro.electrodrum.fragments;

import static com.norvoro.electrodrum.UserActions.drag;
import static com.norvoro.electrodrum.UserActions.idleUntil;
import static com.norvoro.electrodrum.UserActions.openTool;
import static com.norvoro.electrodrum.UserActions.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.norvoro.electrodrum.MainActivity;
import com.norvoro.electrodrum.R;
import com.norvoro.electrodrum.SynthAppJni;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SequencerFragmentTest {

    /**
     * Set by open() and read by shown() and channel(), so each test must call open() first.
     */
    private MainActivity activity;

    /** Launches the app and opens a sequencer from the drawer, as the user does. */
    private SequencerFragment open(int drawerButton) throws Exception {
        activity = openTool(drawerButton);
        return shown();
    }

    private SequencerFragment shown() {
        // Two lookups: first the fragment in R.id.container, then its child fragment in
        // R.id.channel_container, cast to SequencerFragment.
        return (SequencerFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container)
                .getChildFragmentManager().findFragmentById(R.id.channel_container);
    }

    private static View view(SequencerFragment seq, int id) {
        return seq.getView().findViewById(id);
    }

    private static View step(SequencerFragment seq, int step, int part) {
        return seq.mPatternViews[step].findViewById(part);
    }

    private void channel(int index) {
        // The index is zero-based: channel(1) taps the second button and makes channel 1 the
        // edited one.
        tap(((ViewGroup) activity.findViewById(R.id.toolbar_channel).findViewById(R.id.container)).getChildAt(index));
    }

    @Test
    public void channelSequencerTakesStepsLayersRateDirectionRangeAndCopy() throws Exception {
        SequencerFragment seq = open(R.id.btnDisplaySequencer);
        SynthAppJni jni = SynthAppJni.get();
        tap(step(seq, 3, R.id.pattern));
        // Step 3's trigger was set. Shifting left moves the whole pattern one step, so the 1 ends
        // at step 2 and step 3 becomes 0.
        tap(view(seq, R.id.btnShiftLeft));
        assertEquals(1, jni.getSeqPattern(0, SequencerFragment.SEQ_TRIGGER, 2), 0);
        assertEquals(0, jni.getSeqPattern(0, SequencerFragment.SEQ_TRIGGER, 3), 0);
        tap(view(seq, R.id.rbModeCurve1));
        View param = step(seq, 0, R.id.patternParamParent);
        // The drag starts at the top edge of step 0's value area and ends two step heights above
        // it. This gives 0.5 and the label "50".
        drag(param, param.getWidth() / 2f, 0, param.getWidth() / 2f, -2f * seq.mPatternViews[0].getHeight());
        assertEquals(0.5, jni.getSeqPattern(0, SequencerFragment.SEQ_CURVE_1, 0), 0.01);
        assertEquals("50", ((TextView) step(seq, 0, R.id.tvParam)).getText().toString());
        // A drag begun inside the area moves the value by its travel alone.
        float middle = param.getHeight() / 2f;
        // Starting from the middle, a drag 0.8 step heights down lowers the value from 0.5 to 0.3
        // within 0.01.
        drag(param, param.getWidth() / 2f, middle, param.getWidth() / 2f, middle + 0.8f * seq.mPatternViews[0].getHeight());
        assertEquals(0.3, jni.getSeqPattern(0, SequencerFragment.SEQ_CURVE_1, 0), 0.01);

        tap(view(seq, R.id.btn_beats_up));
        tap(view(seq, R.id.rbRunSeqRev));
        tap(view(seq, R.id.btnRunNoTrig));
        tap(step(seq, 15, R.id.v_enable_index));
        tap(view(seq, R.id.btnPlaySeq));
        assertEquals("1/32d", ((TextView) view(seq, R.id.tv_beats)).getText().toString());
        // One press of beats up gives beat index 19, labelled "1/32d". The reverse run option is
        // stored as run type 1.
        assertEquals(19, jni.getBeatIndexSeq(0));
        assertEquals(1, jni.getRunSeqType(0));
        assertTrue(jni.getSeqRunNoTrig(0));
        assertEquals(15, jni.getSeqIndexEnable(0));
        assertTrue(jni.isSequnecerActive(0));

        tap(view(seq, R.id.btnCopySeq));
        channel(1);
        tap(view(seq, R.id.btnPastSeq));
        // After copying on channel 0 and pasting on channel 1, channel 1 carries the trigger at
        // step 2 and the enable index 15. The rate label shows mBeatsString's entry for channel
        // 1's beat index.
        assertEquals(1, jni.getSeqPattern(1, SequencerFragment.SEQ_TRIGGER, 2), 0);
        assertEquals(15, jni.getSeqIndexEnable(1));
        assertEquals(seq.mBeatsString[jni.getBeatIndexSeq(1)], ((TextView) view(seq, R.id.tv_beats)).getText().toString());
    }

    @Test
    public void masterSequencerPlaysWithoutTheChannelControls() throws Exception {
        SequencerFragment seq = open(R.id.btnDisplaySequencerMaster);
        for (int id : new int[] {R.id.cbSeqGlobal, R.id.btnRecordSeq, R.id.rbModePitch}) {
            assertEquals(View.GONE, view(seq, id).getVisibility());
        }
        assertEquals(View.GONE, activity.findViewById(R.id.toolbar_channel).getVisibility());
        tap(step(seq, 0, R.id.pattern));
        tap(view(seq, R.id.btnPlaySeq));
        // These engine calls address the master sequencer as channel -1. Playing it leaves channel
        // 0's sequencer stopped.
        assertTrue(SynthAppJni.get().isSequnecerActive(-1));
        assertEquals(1, SynthAppJni.get().getSeqPattern(-1, SequencerFragment.SEQ_TRIGGER, 0), 0);
        assertFalse(SynthAppJni.get().isSequnecerActive(0));

        // The rate is the sequencer's: the next program shows the one it runs at.
        tap(view(seq, R.id.btn_beats_up));
        tap(activity.findViewById(R.id.toolbar_program).findViewById(R.id.btnP2));
        assertEquals(1, SynthAppJni.get().getCurrentProgram());
        // P2 is program index 1. Switching program leaves the master's beat index at 19 and its
        // label at "1/32d".
        assertEquals(19, SynthAppJni.get().getBeatIndexSeq(-1));
        assertEquals("1/32d", ((TextView) view(seq, R.id.tv_beats)).getText().toString());
    }

    @Test
    public void reopenedDrawerRandomizesTheTriggersItShows() throws Exception {
        SequencerFragment seq = open(R.id.btnDisplaySequencer);
        tap(view(seq, R.id.rbModeVelocity));
        tap(activity.findViewById(R.id.btnOpenDrawer));
        tap(activity.findViewById(R.id.btnOpenDrawer));
        // The drawer was closed and reopened, so the sequencer is fetched again with shown()
        // before random is pressed.
        tap(view(shown(), R.id.btnRandomSeq));
        double triggers = 0, velocities = 0;
        for (int i = 0; i < 32; i++) {
            triggers += SynthAppJni.get().getSeqPattern(0, SequencerFragment.SEQ_TRIGGER, i);
            velocities += SynthAppJni.get().getSeqPattern(0, SequencerFragment.SEQ_VEIOCITY, i);
        }
        assertTrue(triggers > 0);
        // The triggers gained at least one step, while the 32 velocity steps still sum to exactly
        // 32. This shows that random acted on the trigger layer.
        assertEquals(32, velocities, 0);
    }

    @Test
    public void globalResetClearsEveryChannel() throws Exception {
        SequencerFragment seq = open(R.id.btnDisplaySequencer);
        channel(5);
        tap(step(seq, 7, R.id.pattern));
        channel(0);
        tap(view(seq, R.id.cbSeqGlobal));
        // Reset is pressed from channel 0 with global on, yet it still clears channel 5's step 7.
        tap(view(seq, R.id.btnResetSeq));
        assertTrue(SynthAppJni.get().getGlobalSeq());
        assertEquals(0, SynthAppJni.get().getSeqPattern(5, SequencerFragment.SEQ_TRIGGER, 7), 0);
    }

    @Test
    public void recordPlaysAndStoppingPlayEndsTheRecording() throws Exception {
        SequencerFragment seq = open(R.id.btnDisplaySequencer);
        ToggleButton play = (ToggleButton) view(seq, R.id.btnPlaySeq);
        ToggleButton record = (ToggleButton) view(seq, R.id.btnRecordSeq);
        tap(record);
        // Record starts play as well, but the play toggle is only updated by the poller, so the
        // test waits for it.
        awaitPlayShown(play);
        assertTrue(SynthAppJni.get().isSequnecerActive(0));
        assertTrue(SynthAppJni.get().getRecordSeq(0));
        tap(play);
        // Stopping play also unchecks record and clears both of channel 0's engine flags.
        assertFalse(record.isChecked());
        assertFalse(SynthAppJni.get().getRecordSeq(0));
        assertFalse(SynthAppJni.get().isSequnecerActive(0));
    }

    @Test
    public void stoppingAGlobalRecordingClearsEveryPianoRowsRecord() throws Exception {
        SequencerFragment seq = open(R.id.btnDisplaySequencer);
        ViewGroup rows = activity.findViewById(R.id.piano_channel_container);
        ToggleButton row6 = rows.getChildAt(5).findViewById(R.id.cb_piano_rec_seq);
        tap(view(seq, R.id.cbSeqGlobal));
        ToggleButton play = (ToggleButton) view(seq, R.id.btnPlaySeq);
        tap(view(seq, R.id.btnRecordSeq));
        // With global on, the record tap also checks the record toggle in channel 5's piano row.
        assertTrue(row6.isChecked());
        awaitPlayShown(play);
        tap(play);
        assertFalse(SynthAppJni.get().getRecordSeq(5));
        assertFalse(row6.isChecked());
    }

    /**
     * The fragment's poller (every 100 ms) may hand on a state read before the record tap: the
     * play toggle shows the engine's once the polls after it have run.
     */
    private static void awaitPlayShown(ToggleButton play) throws InterruptedException {
        // A real 250 ms sleep covers more than two 100 ms polls, so any stale state has been
        // overwritten before the test idles until play shows checked.
        Thread.sleep(250);
        idleUntil(0, play::isChecked);
    }
}
