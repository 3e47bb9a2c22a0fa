/*
 * A control row for one synth channel, with two EDCheckBoxes for piano control and trigger,
 * toggles for sequencer record, sequencer play, mute and solo, and a clear button. The constructor
 * inflates and finds the child views, and setChannel must then run before the row is used.
 * setChannel restores the trigger and control flags from Pref, pushes them to SynthAppJni, and
 * wires handlers that write each change to Pref and the engine. mIsSolo and mIsMuted are local
 * copies of engine state, refreshed by updateUi and updateSolo, and record, solo and mute changes
 * are reported to the two listeners given to setChannel.
 */
package com.norvoro.electrodrum.views.pianoview;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import com.norvoro.electrodrum.Pref;
import com.norvoro.electrodrum.R;
import com.norvoro.electrodrum.SynthAppJni;
import com.norvoro.electrodrum.fragments.SequencerFragment;
import com.norvoro.electrodrum.views.EDCheckBox;

public class PianoChannelController extends LinearLayout {

    /**
     * Set by setChannel and null-checked before each use, so a row with no record listener still
     * works.
     */
    PianoChannelControllerListener mChannelControllerListener;
    /**
     * Reads this row's solo flag back from the engine, so when the container calls this on every
     * row after any solo change, each button matches what the engine holds.
     */
    public void updateSolo(boolean isSolo){
        mIsSolo = SynthAppJni.get().getIsSolo(mChannel);
        mBtnSolo.setChecked(mIsSolo);
    }

    public interface PianoChannelControllerListener {
        void onRecordSeqChanged(int channel, boolean isRecording);
    }

    private EDCheckBox mCheckBox;
    private EDCheckBox mCheckBoxTrig;
    private ToggleButton mCheckBoxRecSeq;
    private ToggleButton mBtnPlaySeq;
    private Button mBtnClear;
    private ToggleButton mBtnMute;
    private ToggleButton mBtnSolo;
    /**
     * Cached engine flags that the mute and solo handlers compare; both start false until updateUi
     * or a click sets them.
     */
    private boolean mIsSolo;
    private boolean mIsMuted;

    public interface SoloMuteItemListener {
        void onSoloChannel(int channel, boolean isSolo);
        void onMuteChannel(int channel, boolean isMuted);
    }
    /**
     * Called without a null check from the mute and solo handlers, so setChannel must receive a
     * non-null listener before those buttons are clicked.
     */
    private SoloMuteItemListener mSoloMuteListener;

    public PianoChannelController(Context context) {
        super(context);
        init();
    }

    /**
     * Inflates the row layout into this view; setChannel relies on every field found here being
     * assigned.
     */
    void init() {
        inflate(getContext(), R.layout.view_piano_control, this);

        mCheckBox =  (EDCheckBox) findViewById(R.id.cb_piano_channel);
        mCheckBoxTrig = (EDCheckBox) findViewById(R.id.cb_piano_trig);
        mCheckBoxRecSeq = (ToggleButton) findViewById(R.id.cb_piano_rec_seq);
        mBtnPlaySeq = (ToggleButton) findViewById(R.id.btn_play_seq);
        mBtnClear = (Button) findViewById(R.id.btn_clear);

        mBtnMute = (ToggleButton) findViewById(R.id.btnMute);
        mBtnSolo = (ToggleButton) findViewById(R.id.btnSolo);
    }

    private int mChannel;
    /**
     * Pref keys are the channel number plus a suffix, e.g. channel 3 reads "3_trigger" and
     * "3_control", while the label is 1-based, so channel 0 shows "Ch 1".
     */
    public void setChannel(final int ch, PianoChannelControllerListener listener, SoloMuteItemListener solomuteListener) {
        mSoloMuteListener = solomuteListener;
        mChannelControllerListener = listener;
        mChannel = ch;
        mCheckBox.setText("Ch " + (mChannel +1));
        mCheckBoxTrig.setChecked(Pref.get(getContext()).getIsPianoTrig(mChannel + "_"+"trigger" ));
        mCheckBox.setChecked(Pref.get(getContext()).getIsPianoControl(mChannel + "_"+"control" ));

        // Pushes the restored flags to the engine so it matches the saved prefs before any user
        // input.
        SynthAppJni.get().setTrigerPianoChannel(mChannel, mCheckBoxTrig.isChecked());
        SynthAppJni.get().setControlPianoChannel(mChannel, mCheckBox.isChecked());

        mCheckBox.setCheckedChangeListener(new EDCheckBox.CheckedChangeListener() {
            @Override
            public void onCheckedChange(EDCheckBox edCheckBox, int checkedId, boolean isChecked) {
                Pref.get(getContext()).setIsPianoControl(mChannel+"_"+"control", isChecked);
                SynthAppJni.get().setControlPianoChannel(mChannel, isChecked);
            }
        });
        mCheckBoxTrig.setCheckedChangeListener(new EDCheckBox.CheckedChangeListener() {
            @Override
            public void onCheckedChange(EDCheckBox edCheckBox, int checkedId, boolean isChecked) {
                Pref.get(getContext()).setIsPianoTrig(mChannel+"_"+"trigger", isChecked);
                SynthAppJni.get().setTrigerPianoChannel(mChannel, isChecked);
            }
        });

        mCheckBoxRecSeq.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                 // The engine's record flag is set first, then the linked state follows the
                 // toggle.
                 SynthAppJni.get().setRecordSeq(mChannel, mCheckBoxRecSeq.isChecked());
                // Starting recording also starts the sequencer, checks play, and forces both
                // trigger and control on in prefs, engine and UI.
                if (mCheckBoxRecSeq.isChecked()) {
                    SynthAppJni.get().activeSeq(mChannel, true,false);
                    mBtnPlaySeq.setChecked(true);

                    Pref.get(getContext()).setIsPianoTrig(mChannel+"_"+"trigger", true);
                    SynthAppJni.get().setTrigerPianoChannel(mChannel, true);
                    mCheckBoxTrig.setChecked(true);

                    Pref.get(getContext()).setIsPianoControl(mChannel+"_"+"control", true);
                    SynthAppJni.get().setControlPianoChannel(mChannel, true);
                    mCheckBox.setChecked(true);
                } else {
                    // Stopping recording clears only the trigger flag; control is left as it was.
                    mCheckBoxTrig.setChecked(false);
                    Pref.get(getContext()).setIsPianoTrig(mChannel+"_"+"trigger", false);
                    SynthAppJni.get().setTrigerPianoChannel(mChannel, false);
                }

                // Notified after prefs and engine are updated, so the listener sees the final
                // state.
                if (mChannelControllerListener!=null)
                    mChannelControllerListener.onRecordSeqChanged(mChannel, mCheckBoxRecSeq.isChecked());
            }
        });

        mBtnPlaySeq.setOnClickListener( new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mBtnPlaySeq.isChecked()) {
                    SynthAppJni.get().activeSeq(mChannel, true,false);
                } else {
                    // Stopping playback while the engine is recording also ends recording,
                    // unchecks the record toggle and notifies the listener.
                    SynthAppJni.get().activeSeq(mChannel, false,false);
                    if (SynthAppJni.get().getRecordSeq(mChannel)) {
                        SynthAppJni.get().setRecordSeq(mChannel,false);
                        mCheckBoxRecSeq.setChecked(false);
                        if (mChannelControllerListener!=null)
                            mChannelControllerListener.onRecordSeqChanged(mChannel, mCheckBoxRecSeq.isChecked());
                    }
                }
            }
        });

        mBtnClear.setOnClickListener( new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resets 32 steps of this channel's pattern: trigger, pitch and both curves to 0
                // and velocity to 1.
                for (int i=0;i<32;i++) {
                    SynthAppJni.get().setSeqPatterVal(mChannel, SequencerFragment.SEQ_TRIGGER, i, 0);
                    SynthAppJni.get().setSeqPatterVal(mChannel, SequencerFragment.SEQ_VEIOCITY, i, 1);
                    SynthAppJni.get().setSeqPatterVal(mChannel, SequencerFragment.SEQ_PITCH, i, 0);
                    SynthAppJni.get().setSeqPatterVal(mChannel, SequencerFragment.SEQ_CURVE_1, i, 0);
                    SynthAppJni.get().setSeqPatterVal(mChannel, SequencerFragment.SEQ_CURVE_2, i, 0);
                }
            }
        });

        mBtnMute.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Mute and solo stay exclusive on a row: muting a soloed channel drops its solo
                // and reports that too.
                mIsMuted = mBtnMute.isChecked();
                SynthAppJni.get().setMuted(mChannel, mIsMuted);
                mSoloMuteListener.onMuteChannel(mChannel, mIsMuted);
                if (mIsSolo && mIsMuted) {
                    mIsSolo = false;
                    mBtnSolo.setChecked(mIsSolo);
                    SynthAppJni.get().setSolo(mChannel, mIsSolo);
                    mSoloMuteListener.onSoloChannel(mChannel, mIsSolo);
                }
            }
        });

        mBtnSolo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Soloing a muted channel unmutes it; the solo report goes out before the mute is
                // cleared.
                mIsSolo = mBtnSolo.isChecked();
                SynthAppJni.get().setSolo(mChannel, mIsSolo);
                mSoloMuteListener.onSoloChannel(mChannel, mIsSolo);
                if (mIsSolo && mIsMuted) {
                    mIsMuted = false;
                    mBtnMute.setChecked(false);
                    SynthAppJni.get().setMuted(mChannel, mIsMuted);
                    mSoloMuteListener.onMuteChannel(mChannel, mIsMuted);
                }
            }
        });
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Refreshes from the engine each time the row becomes visible, since other screens can
        // change the same engine state.
        if (visibility == VISIBLE)
            updateUi();
    }

    /**
     * Reads play, solo and mute from the engine; the record toggle and the two check boxes are not
     * refreshed here.
     */
    public void updateUi() {
        mBtnPlaySeq.setChecked(SynthAppJni.get().isSequnecerActive(mChannel));

        mBtnSolo.setChecked(mIsSolo = SynthAppJni.get().getIsSolo(mChannel));
        mIsMuted = SynthAppJni.get().getIsMuted(mChannel);
        mBtnMute.setChecked(mIsMuted);
    }

    /**
     * Changes only the toggle's checked state; the click handler is not run, so neither the engine
     * nor the listener is called.
     */
    public void setIsRecordSeq(boolean isRecord) {
        mCheckBoxRecSeq.setChecked(isRecord);
    }
}
