/*
 * Shows and edits the sequencer of one channel, or of the master when the channel is -1. Pattern
 * data and the play, record and run settings live in the native engine and are reached through
 * SynthAppJni. onViewCreated reads the channel, findViews gathers eight bars of four PatternViews
 * into one 32-slot array, and initViews wires the controls and then calls updateChannel to load
 * the channel's state into the widgets. mMode chooses which lane the random button writes and
 * whether reset, paste and shift redraw the steps. Play changes go to the engine and to the
 * listener, for all 16 channels when the global box is checked. While the fragment is started, a
 * periodic threadWorker call reads the play state and posts a UI refresh.
 */
package com.norvoro.electrodrum.fragments;

import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.norvoro.electrodrum.R;
import com.norvoro.electrodrum.SynthAppJni;
import com.norvoro.electrodrum.views.BarPatternView;
import com.norvoro.electrodrum.views.EDCheckBox;
import com.norvoro.electrodrum.views.EDRadioGroup;
import com.norvoro.electrodrum.views.PatternView;

public class SequencerFragment extends ToolsFragment implements PatternView.PatternViewListener {
    /**
     * These mode values serve two purposes. They are passed to PatternView.setMode, and they are
     * passed as the lane argument of setSeqPatterVal, so the numbering must match on both sides.
     */
    public static final int SEQ_TRIGGER = 0;
    public static final int SEQ_VEIOCITY = 1;
    public static final int SEQ_PITCH = 2;
    public static final int SEQ_CURVE_1 = 3;
    public static final int SEQ_CURVE_2 = 4;

    private EDCheckBox mCbSeqGlobal;
    /**
     * Held in a field rather than in the arguments bundle, so it can be null, and every call on it
     * is guarded.
     */
    SequencerFragmentListener mSequencerFragmentListener;
    private Button mBtnBeatsDown;
    private Button mBtnBeatsUp;
    /**
     * Set true in onStart and false in onStop. threadWorker polls only while it is true.
     */
    private boolean mIsRunning;
    private ToggleButton mBtnPlaySeq;
    private View mRbPitch;
    private View mRbTrig;
    private ToggleButton mBtnRecordSeq;
    private ToggleButton mBtnRunNoTrig;

    public void setSequencerFragmentListener(SequencerFragmentListener listener) {
        this.mSequencerFragmentListener = listener;
    }

    public interface SequencerFragmentListener {
        void onPlaySeq(boolean active, int channel);

        void onRecordSeq(boolean active, int channel);
    }

    private View mBtnReset;
    private View mBtnCopy;
    private View mBtnPast;

    private View mBtnShiftLeft;
    private View mBtnShiftRight;

    /**
     * The channel goes into the arguments and is read back in onViewCreated. The listener is set
     * directly on the instance.
     */
    public static SequencerFragment newInstance(int channel, SequencerFragmentListener listener) {
        SequencerFragment fragment = new SequencerFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_CHANNEL, channel);
        fragment.setArguments(args);
        fragment.setSequencerFragmentListener(listener);
        return fragment;
    }

    public SequencerFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void updateType() {
        // Reports this tool as the sequencer through the shared mType field of ToolsFragment.
        mType = Type.SEQUENCER;
    }

    @Override
    public void onStart() {
        super.onStart();
        mIsRunning = true;
    }

    private Thread mThread;
    private boolean mIsStart;

    /**
     * stopThread runs first so that only one poller loop is live at a time. The loop checks the
     * play state every 100 ms and posts mThreadRunnable when the fragment is attached.
     */
    private void startThread() {
        stopThread();
        mIsStart = true;
        mThread = new Thread() {
            @Override
            public void run() {
                while (mIsStart) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // Written on the poller thread and read by mThreadRunnable on the UI thread.
                    isSeqRun = SynthAppJni.get().isSequnecerActive(mChannel);
                    // Skips the post once the fragment is detached, because getActivity() would
                    // then be null.
                    if (getActivity() != null && isAdded())
                        getActivity().runOnUiThread(mThreadRunnable);
                }
            }
        };
        mThread.start();
    }

    private void stopThread() {
        if (mThread != null) {
            // The flag ends the loop, and interrupt wakes a sleep that is already pending so the
            // loop exits promptly.
            mIsStart = false;
            mThread.interrupt();
        }
        mThread = null;
    }

    @Override
    public void onStop() {
        super.onStop();
        mIsRunning = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sequencer, container, false);
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getArguments() != null) {
            mChannel = getArguments().getInt(ARG_CHANNEL);
        }
        // The mode is reset here, but each PatternView keeps whatever mode its own code starts
        // with until rg_mode fires a change.
        mMode = SEQ_TRIGGER; // a new view shows rg_mode on trigger, also when the drawer reopens
        // findViews must run before initViews, because initViews and updateChannel dereference the
        // view fields it assigns.
        findViews(view);
        initViews();
    }

    private void initMasterMode() {
        // In master mode (-1), the global checkbox, the record toggle and the pitch radio button
        // are hidden. Any other channel shows them, so switching back from the master restores
        // them.
        if (this.mChannel == -1) {//master
            mCbSeqGlobal.setVisibility(View.GONE);
            mBtnRecordSeq.setVisibility(View.GONE);
            mRbPitch.setVisibility(View.GONE);
        }else{
            mCbSeqGlobal.setVisibility(View.VISIBLE);
            mBtnRecordSeq.setVisibility(View.VISIBLE);
            mRbPitch.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Eight bars of four steps each. findViews places view j of bar k at index 4*(k-1)+j, so the
     * third view (j = 2) of vBar3 lands at 8+2 = 10.
     */
    PatternView[] mPatternViews = new PatternView[32];

    private TextView mTvBeats;

    /**
     * Index into mBeatsString, with a range of 0 to 24. It is loaded from the engine in
     * updateChannel and clamped by the up and down buttons.
     */
    private int mBeatIndex;

    private void findViews(View v) {
        BarPatternView vBar1 = (BarPatternView) v.findViewById(R.id.v_bar1);
        BarPatternView vBar2 = (BarPatternView) v.findViewById(R.id.v_bar2);
        BarPatternView vBar3 = (BarPatternView) v.findViewById(R.id.v_bar3);
        BarPatternView vBar4 = (BarPatternView) v.findViewById(R.id.v_bar4);
        BarPatternView vBar5 = (BarPatternView) v.findViewById(R.id.v_bar5);
        BarPatternView vBar6 = (BarPatternView) v.findViewById(R.id.v_bar6);
        BarPatternView vBar7 = (BarPatternView) v.findViewById(R.id.v_bar7);
        BarPatternView vBar8 = (BarPatternView) v.findViewById(R.id.v_bar8);

        mPatternViews[0] = vBar1.getPatternView(0);
        mPatternViews[1] = vBar1.getPatternView(1);
        mPatternViews[2] = vBar1.getPatternView(2);
        mPatternViews[3] = vBar1.getPatternView(3);

        mPatternViews[4] = vBar2.getPatternView(0);
        mPatternViews[5] = vBar2.getPatternView(1);
        mPatternViews[6] = vBar2.getPatternView(2);
        mPatternViews[7] = vBar2.getPatternView(3);

        mPatternViews[8] = vBar3.getPatternView(0);
        mPatternViews[9] = vBar3.getPatternView(1);
        mPatternViews[10] = vBar3.getPatternView(2);
        mPatternViews[11] = vBar3.getPatternView(3);

        mPatternViews[12] = vBar4.getPatternView(0);
        mPatternViews[13] = vBar4.getPatternView(1);
        mPatternViews[14] = vBar4.getPatternView(2);
        mPatternViews[15] = vBar4.getPatternView(3);

        mPatternViews[16] = vBar5.getPatternView(0);
        mPatternViews[17] = vBar5.getPatternView(1);
        mPatternViews[18] = vBar5.getPatternView(2);
        mPatternViews[19] = vBar5.getPatternView(3);

        mPatternViews[20] = vBar6.getPatternView(0);
        mPatternViews[21] = vBar6.getPatternView(1);
        mPatternViews[22] = vBar6.getPatternView(2);
        mPatternViews[23] = vBar6.getPatternView(3);

        mPatternViews[24] = vBar7.getPatternView(0);
        mPatternViews[25] = vBar7.getPatternView(1);
        mPatternViews[26] = vBar7.getPatternView(2);
        mPatternViews[27] = vBar7.getPatternView(3);

        mPatternViews[28] = vBar8.getPatternView(0);
        mPatternViews[29] = vBar8.getPatternView(1);
        mPatternViews[30] = vBar8.getPatternView(2);
        mPatternViews[31] = vBar8.getPatternView(3);

        mRadioMode = (EDRadioGroup) v.findViewById(R.id.rg_mode);
        mRadioRunSeq = (EDRadioGroup) v.findViewById(R.id.rg_run_seq);

        mBtnReset = v.findViewById(R.id.btnResetSeq);
        mBtnCopy = v.findViewById(R.id.btnCopySeq);
        mBtnRandom = v.findViewById(R.id.btnRandomSeq);
        mBtnPast = v.findViewById(R.id.btnPastSeq);
        mBtnShiftLeft = v.findViewById(R.id.btnShiftLeft);
        mBtnShiftRight = v.findViewById(R.id.btnShiftRight);

        mBtnPlaySeq = (ToggleButton) v.findViewById(R.id.btnPlaySeq);
        mBtnRecordSeq = (ToggleButton) v.findViewById(R.id.btnRecordSeq);
        mBtnRunNoTrig = (ToggleButton) v.findViewById(R.id.btnRunNoTrig);
        mCbSeqGlobal = (EDCheckBox) v.findViewById(R.id.cbSeqGlobal);

        mBtnBeatsDown = (Button) v.findViewById(R.id.btn_beats_down);
        mBtnBeatsUp = (Button) v.findViewById(R.id.btn_beats_up);
        mTvBeats = (TextView) v.findViewById(R.id.tv_beats);

        mRbPitch = v.findViewById(R.id.rbModePitch);
        mRbTrig = v.findViewById(R.id.rbModeTrigger);

    }

    /**
     * Only the record and play toggles change here, and only when the fragment is attached and the
     * channel matches. No engine call is made. Turning record on also shows play as checked.
     */
    public void updateRecordState(int channel, boolean isRecord) {
      if (!isAdded())return;
        if (mChannel == channel) {
            mBtnRecordSeq.setChecked(isRecord);
            if (isRecord) mBtnPlaySeq.setChecked(true);
        } 
        
    }

    /**
     * The mode test sits inside the loop. In trigger mode every index is skipped, so nothing
     * redraws. In the other modes all 32 views refresh from the engine.
     */
    public void updatePattern() {
        for (int i = 0; i < 32; i++) {
            if (mMode == SEQ_TRIGGER) continue;
            mPatternViews[i].updatePatterns();
        }
    }

    /**
     * Holds 25 labels that the beat index selects. The stepping example below uses index 12,
     * "1/4". One press of beats up gives index 13, "1/8d", and presses beyond index 24 stay at
     * "1/64".
     */
    String[] mBeatsString = new String[]{
            "4/1",
            "2/1d",
            "2/1t",
            "2/1",
            "1/1d",
            "1/1t",
            "1/1",
            "1/2d",
            "1/2t",
            "1/2",
            "1/4d",
            "1/4t",
            "1/4",
            "1/8d",
            "1/8t",
            "1/8",
            "1/16d",
            "1/16t",
            "1/16",
            "1/32d",
            "1/32t",
            "1/32",
            "1/64d",
            "1/64t",
            "1/64"
    };

    private EDRadioGroup mRadioMode;
    private EDRadioGroup mRadioRunSeq;
    /**
     * Set around the programmatic check in updateChannel, so loading a channel does not write its
     * run type back to the engine.
     */
    private boolean mIgnoreNotify;
    private View mBtnRandom;
    /**
     * Chooses which lane the random button writes. Reset, paste and shift skip redrawing the steps
     * while it is SEQ_TRIGGER.
     */
    private int mMode = SEQ_TRIGGER;

    private void initViews() {
        // The master always starts with global unchecked. Other channels read the shared global
        // flag from the engine.
        if (this.mChannel == -1) {
            mCbSeqGlobal.setChecked(false);
        } else {
            mCbSeqGlobal.setChecked(SynthAppJni.get().getGlobalSeq());
        }

        mBtnRunNoTrig.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SynthAppJni.get().setSeqRunNoTrig(mChannel, mBtnRunNoTrig.isChecked());
            }
        });

        mBtnBeatsUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBeatIndex++;
                // Clamps at the last label. At index 24, a further press stays at 24, and the same
                // value is sent to the engine again.
                if (mBeatIndex > mBeatsString.length - 1) mBeatIndex = mBeatsString.length - 1;
                mTvBeats.setText(mBeatsString[mBeatIndex]);
                SynthAppJni.get().setBeatIndexSeq(mChannel, mBeatIndex);
            }
        });

        mBtnBeatsDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBeatIndex--;
                if (mBeatIndex < 0) mBeatIndex = 0;
                mTvBeats.setText(mBeatsString[mBeatIndex]);
                SynthAppJni.get().setBeatIndexSeq(mChannel, mBeatIndex);
            }
        });

        mBtnPlaySeq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Turning play off while recording also turns record off. The engine is updated
                // and the listener is told before the play state itself is applied.
                if (mBtnRecordSeq.isChecked() && !mBtnPlaySeq.isChecked()) {
                    mBtnRecordSeq.setChecked(false);
                    SynthAppJni.get().setRecordSeq(mChannel, mBtnRecordSeq.isChecked());
                    // The listener applies it to all 16 channels itself when global is on.
                    if (mSequencerFragmentListener != null) {
                        if ( mSequencerFragmentListener != null) {
                            mSequencerFragmentListener.onRecordSeq(mBtnRecordSeq.isChecked(), mChannel);
                        } else if (mCbSeqGlobal.isChecked() && mSequencerFragmentListener != null) {
                            for (int ch = 0; ch < 16; ch++) {
                                if ( mSequencerFragmentListener != null) {
                                    mSequencerFragmentListener.onRecordSeq(mBtnRecordSeq.isChecked(), ch);
                                }
                            }
                        }
                    }
                }
                // The engine receives the new play state for this channel before any listener
                // call.
                SynthAppJni.get().activeSeq(mChannel, mBtnPlaySeq.isChecked(), true);
                // With global unchecked, only this channel is reported. With global checked,
                // onPlaySeq goes out once for each channel from 0 to 15.
                if (!mCbSeqGlobal.isChecked() && mSequencerFragmentListener != null) {
                    mSequencerFragmentListener.onPlaySeq(mBtnPlaySeq.isChecked(), mChannel);
                } else {
                    if (mCbSeqGlobal.isChecked() && mSequencerFragmentListener != null) {
                        for (int ch = 0; ch < 16; ch++) {
                            if ( mSequencerFragmentListener != null) {
                                mSequencerFragmentListener.onPlaySeq(mBtnPlaySeq.isChecked(), ch);
                            }
                        }
                    }
                }

            }
        });

        mBtnRecordSeq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Turning record on forces play on, both in the toggle and in the engine. Turning
                // record off leaves play as it is.
                if (mBtnRecordSeq.isChecked()) {
                    mBtnPlaySeq.setChecked(true);
                    SynthAppJni.get().activeSeq(mChannel, true, true);
                    // As for the play toggle, global on tells the listener about all 16 channels.
                    if (mSequencerFragmentListener != null) {
                        if (!mCbSeqGlobal.isChecked()) {
                            mSequencerFragmentListener.onPlaySeq(mBtnPlaySeq.isChecked(), mChannel);
                        } else {
                            for (int ch = 0; ch < 16; ch++) {
                                mSequencerFragmentListener.onPlaySeq(mBtnPlaySeq.isChecked(), ch);
                            }
                        }
                    }
                }
                // The listener is told about the record change before the engine's record flag is
                // set.
                if ( mSequencerFragmentListener != null) {
                    mSequencerFragmentListener.onRecordSeq(mBtnRecordSeq.isChecked(), mChannel);
                }
                SynthAppJni.get().setRecordSeq(mChannel, mBtnRecordSeq.isChecked());

            }
        });

        mRadioMode.setOnCheckedChangeListener(new EDRadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(EDRadioGroup group, @IdRes int checkedId) {
                // Falls back to SEQ_TRIGGER if the id matches none of the five radio buttons.
                int mode = SEQ_TRIGGER;
                switch (checkedId) {
                    case R.id.rbModeTrigger:
                        mode = SEQ_TRIGGER;
                        break;
                    case R.id.rbModeVelocity:
                        mode = SEQ_VEIOCITY;
                        break;
                    case R.id.rbModePitch:
                        mode = SEQ_PITCH;
                        break;
                    case R.id.rbModeCurve1:
                        mode = SEQ_CURVE_1;
                        break;
                    case R.id.rbModeCurve2:
                        mode = SEQ_CURVE_2;
                        break;
                }
                for (int i = 0; i < 32; i++) {
                    mPatternViews[i].setMode(mode);
                }
                // mMode is stored only after all 32 views have switched, so it tracks what the
                // views display.
                mMode = mode;
            }
        });

        mRadioRunSeq.setOnCheckedChangeListener(new EDRadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(EDRadioGroup group, @IdRes int checkedId) {
                // Suppresses the engine write while updateChannel checks the saved run type.
                if (mIgnoreNotify) return;
                switch (checkedId) {
                    case R.id.rbSeqRunForward:
                        // The run types run from 0 to 4 in this order. updateChannel uses the same
                        // number as the child index in rg_run_seq, so the child order in the
                        // layout must match.
                        SynthAppJni.get().setRunSeqType(mChannel, 0);
                        break;
                    case R.id.rbRunSeqRev:
                        SynthAppJni.get().setRunSeqType(mChannel, 1);
                        break;
                    case R.id.rbRunSeqFB1:
                        SynthAppJni.get().setRunSeqType(mChannel, 2);
                        break;
                    case R.id.rbRunSeqFB2:
                        SynthAppJni.get().setRunSeqType(mChannel, 3);
                        break;
                    case R.id.rbRunSeqRandom:
                        SynthAppJni.get().setRunSeqType(mChannel, 4);
                        break;
                }
            }
        });

        mBtnRandom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each random helper fills all 32 steps of one lane for the current channel and
                // redraws every view.
                switch (mMode) {
                    case SEQ_TRIGGER:
                        randomTrigger();
                        break;
                    case SEQ_VEIOCITY:
                        randomVelocity();
                        break;
                    case SEQ_PITCH:
                        randomPitch();
                        break;
                    case SEQ_CURVE_1:
                        randomCurve1();
                        break;
                    case SEQ_CURVE_2:
                        randomCurve2();
                        break;
                }
            }
        });

        mBtnReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With global checked, every lane of all 16 channels is reset. Only the shown
                // channel's views redraw, and only outside trigger mode.
                if (mCbSeqGlobal.isChecked()) {
                    for (int ch = 0; ch < 16; ch++) {
                        for (int i = 0; i < 32; i++) {
                            SynthAppJni.get().setSeqPatterVal(ch, SEQ_TRIGGER, i, 0.0);
                            // Velocity resets to 1.0. The trigger, pitch and both curve lanes
                            // reset to 0.0.
                            SynthAppJni.get().setSeqPatterVal(ch, SEQ_VEIOCITY, i, 1.0);
                            SynthAppJni.get().setSeqPatterVal(ch, SEQ_PITCH, i, 0.0);
                            SynthAppJni.get().setSeqPatterVal(ch, SEQ_CURVE_1, i, 0.0);
                            SynthAppJni.get().setSeqPatterVal(ch, SEQ_CURVE_2, i, 0.0);
                            if (ch == mChannel && mMode != SEQ_TRIGGER)
                                mPatternViews[i].updatePatterns();
                        }
                    }

                } else {
                    for (int i = 0; i < 32; i++) {
                        SynthAppJni.get().setSeqPatterVal(mChannel, SEQ_TRIGGER, i, 0.0);
                        SynthAppJni.get().setSeqPatterVal(mChannel, SEQ_VEIOCITY, i, 1.0);
                        SynthAppJni.get().setSeqPatterVal(mChannel, SEQ_PITCH, i, 0.0);
                        SynthAppJni.get().setSeqPatterVal(mChannel, SEQ_CURVE_1, i, 0.0);
                        SynthAppJni.get().setSeqPatterVal(mChannel, SEQ_CURVE_2, i, 0.0);
                        if (mMode != SEQ_TRIGGER) mPatternViews[i].updatePatterns();
                    }
                }
            }
        });

        mBtnCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the engine is involved here. No view changes until something is pasted.
                SynthAppJni.get().copySequencer(mChannel);
            }
        });

        mBtnPast.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SynthAppJni.get().pastSequencer(mChannel);
                if (mMode != SEQ_TRIGGER) {
                    for (int i = 0; i < 32; i++) {
                        mPatternViews[i].updatePatterns();
                    }
                }
                // After a paste, the enabled step range is read back from the engine, because the
                // pasted pattern can bring its own range.
                int index = SynthAppJni.get().getSeqIndexEnable(mChannel);
                updateIndexEnable(index);
            }
        });

        mBtnShiftLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // true shifts left and false shifts right. The views redraw from the engine unless
                // the mode is trigger.
                SynthAppJni.get().shiftSeq(mChannel, true);
                if (mMode != SEQ_TRIGGER) {
                    for (int i = 0; i < 32; i++) {
                        mPatternViews[i].updatePatterns();
                    }
                }
            }
        });


        mBtnShiftRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SynthAppJni.get().shiftSeq(mChannel, false);
                if (mMode != SEQ_TRIGGER) {
                    for (int i = 0; i < 32; i++) {
                        mPatternViews[i].updatePatterns();
                    }
                }
            }
        });

        mCbSeqGlobal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Writes the shared global flag straight from the box's state after the click.
                SynthAppJni.get().setGlobalSeq(mCbSeqGlobal.isChecked());
            }
        });
        // Runs last, after every listener is attached, which is why mIgnoreNotify is needed when
        // it checks a run-type button.
        updateChannel(mChannel);
    }

    private void randomCurve2() {
        for (int i = 0; i < 32; i++) {
            SynthAppJni.get().setSeqPatterVal(mChannel, SEQ_CURVE_2, i, Math.random());
            mPatternViews[i].updatePatterns();
        }
    }

    private void randomCurve1() {
        for (int i = 0; i < 32; i++) {
            SynthAppJni.get().setSeqPatterVal(mChannel, SEQ_CURVE_1, i, Math.random());
            mPatternViews[i].updatePatterns();
        }
    }

    private void randomPitch() {
        for (int i = 0; i < 32; i++) {
            // Gives an integer of up to about ±1200 that truncates toward zero. For example, a
            // random value of 0.25 gives 0.25 * 2400 - 1200 = -600.
            SynthAppJni.get().setSeqPatterVal(mChannel, SEQ_PITCH, i, (int) (Math.random() * 2400 - 1200));
            mPatternViews[i].updatePatterns();
        }
    }

    private void randomVelocity() {
        for (int i = 0; i < 32; i++) {
            SynthAppJni.get().setSeqPatterVal(mChannel, SEQ_VEIOCITY, i, Math.random());
            mPatternViews[i].updatePatterns();
        }
    }

    private void randomTrigger() {
        for (int i = 0; i < 32; i++) {
            // Adding 0.5 and truncating gives 0 for random values below 0.5 and 1 for all others,
            // so each step fires with an even chance. For example, 0.7 + 0.5 = 1.2 truncates to 1.
            SynthAppJni.get().setSeqPatterVal(mChannel, SEQ_TRIGGER, i, (int) (Math.random() + 0.5));
            mPatternViews[i].updatePatterns();
        }
    }


    @Override
    public void onEnableIndex(int channel, int value, boolean isOn) {
        SynthAppJni.get().enableSeqIndex(channel, value);
        updateIndexEnable(value);
    }

    private void updateIndexEnable(int value) {
        for (int i = 0; i < 32; i++) {
            // Enables every step up to and including value. A value of 15 enables steps 0 to 15
            // and disables steps 16 to 31.
            mPatternViews[i].setEnable(i <= value);

        }
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Runs after the superclass restore, so the toggles end up showing the engine's play and
        // record state.
        mBtnPlaySeq.setChecked(SynthAppJni.get().isSequnecerActive(mChannel));
        mBtnRecordSeq.setChecked(SynthAppJni.get().getRecordSeq(mChannel));
    }

    private boolean isSeqRun;

    @Override
    public void updateChannel(int channel) {
        mChannel = channel;
        // The master hides the channel-only controls, and any other channel shows them again.
        initMasterMode();
        // Setting the flag before setChecked and clearing it after keeps rg_run_seq's listener
        // from writing the value it just read. The run type read from the engine picks the child
        // by position.
        mIgnoreNotify = true;
        ((EDCheckBox) mRadioRunSeq.getChildAt(SynthAppJni.get().getRunSeqType(mChannel))).setChecked(true);
        mIgnoreNotify = false;
        mBtnRecordSeq.setChecked(SynthAppJni.get().getRecordSeq(channel));
        mBeatIndex = SynthAppJni.get().getBeatIndexSeq(mChannel);
        mBtnPlaySeq.setChecked(SynthAppJni.get().isSequnecerActive(mChannel));
        // mBeatIndex is used directly as the array index, so the engine must return a value from 0
        // to 24.
        mTvBeats.setText(mBeatsString[mBeatIndex]);
        mBtnRunNoTrig.setChecked(SynthAppJni.get().getSeqRunNoTrig(mChannel));
        for (int i = 0; i < 32; i++) {
            // Each view gets the channel and its step number and reports enable taps back to
            // onEnableIndex.
            mPatternViews[i].setIndex(mChannel, i);
            mPatternViews[i].setListener(this);
        }
        updateIndexEnable(SynthAppJni.get().getSeqIndexEnable(mChannel));
    }

    @Override
    public int getDisplayToolBarChannel() {
        // The channel toolbar is hidden for the master (-1), and the program toolbar in the method
        // below is shown only for it.
        return this.mChannel == -1 ? View.GONE : View.VISIBLE;
    }

    @Override
    public int getDisplayToolBarProgram() {
        return this.mChannel == -1 ? View.VISIBLE : View.GONE;
    }

    public Runnable mThreadRunnable = new Runnable() {
        @Override
        public void run() {
            // Sets the play toggle only when it differs from the engine state. setChecked does not
            // fire the click listener, so this does not call the engine again.
            if (mBtnPlaySeq.isChecked() != isSeqRun) {
                mBtnPlaySeq.setChecked(isSeqRun);
            }
            for (PatternView view : mPatternViews) view.update();
        }
    };

    @Override
    public void threadWorker() {
        // Does nothing between onStop and the next onStart. Otherwise it reads the play state on
        // the calling thread and hands the redraw to the UI thread.
        if (!mIsRunning) return;
        isSeqRun = SynthAppJni.get().isSequnecerActive(mChannel);
        if (getActivity() != null && isAdded())
            getActivity().runOnUiThread(mThreadRunnable);
    }

    @Override
    public void updateProgram(int program) {
        // A program change refreshes the step views through updatePattern, which redraws nothing
        // while in trigger mode.
        updatePattern();
    }
}
