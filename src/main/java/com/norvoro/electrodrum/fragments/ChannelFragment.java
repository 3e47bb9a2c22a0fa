/*
 * Shows and edits one drum channel of the synth engine reached through SynthAppJni: its waveform,
 * loop range, loop and reverse modes, pad touch options, ADSR envelope, gain, pitch, tempo and pan
 * controls, and voice recording. The fragment registers as an engine listener in onCreateView and
 * unregisters in onDestroyView, and engine callbacks deliver the waveform either whole or step by
 * step for long files. Between onStart and onStop, threadWorker polls the engine and posts cursor,
 * disc, waveform and recording updates to the UI thread. Channel or program switches go through
 * updateChannel, which stops recording and rebinds every view through initViews.
 */
package com.norvoro.electrodrum.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.PopupMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.norvoro.electrodrum.App;
import com.norvoro.electrodrum.MainActivity;
import com.norvoro.electrodrum.Pref;
import com.norvoro.electrodrum.R;
import com.norvoro.electrodrum.SynthAppJni;
import com.norvoro.electrodrum.Utils.FileUtil;
import com.norvoro.electrodrum.Utils.ImageRotateHelper;
import com.norvoro.electrodrum.Utils.SizeCalc;
import com.norvoro.electrodrum.Utils.TimeUtils;
import com.norvoro.electrodrum.models.DialogFileListener;
import com.norvoro.electrodrum.views.ADSRView;
import com.norvoro.electrodrum.views.EDCheckBox;
import com.norvoro.electrodrum.views.FxParamViewKnob;
import com.norvoro.electrodrum.views.FxParamViewSeekBar;
import com.norvoro.electrodrum.views.ViewLoop;
import com.norvoro.electrodrum.views.WaveFormRTView;
import com.norvoro.electrodrum.views.WaveFormView;
import com.norvoro.electrodrum.views.dialogs.FileDialog;

import java.io.File;

public class ChannelFragment extends ToolsFragment implements SynthAppJni.JniListener, FileDialog.IOnFileSelected {
    /**
     * Key under which newInstance stores the channel and updateChannel rewrites it, so
     * onViewCreated reads the latest channel when the view is built again.
     */
    private static final String ARG_CHANNEL = "ARG_CHANNEL";

    private ViewLoop                    mLoopView;
    private Button                      mBtnEdit;
    private Button                      mBtnFile;
    private ToggleButton                mBtnLoop;
    private ToggleButton                mBtnRev;
    /**
     * Selects the recording branch of threadWorker; set by the record button and cleared in
     * onStart, onStop and updateChannel.
     */
    private boolean                     mIsRecord;
    private ToggleButton                mBtnRecord;
    private WaveFormRTView              mWaveFormViewRecord;
    private FrameLayout                 mParentWaveFrom;
    private WaveFormView                mWaveFormView;
    /**
     * Position seen on the previous playing tick, compared with the new one to hide the cursor
     * while playback stands still.
     */
    private double                      mLastPosition;
    /**
     * Gates threadWorker: true from onStart until onStop, so no polling happens while the fragment
     * is stopped.
     */
    private boolean                     mIsRunning;
    private FrameLayout                 mRangeSeekBarContainer;
    private EDCheckBox       mCbTouchPitch;
    private EDCheckBox       mCbTouchSeq;
    private EDCheckBox       mCbTouchTempo;
    private EDCheckBox       mCbTouchSingle;
    private EDCheckBox       mCbTouchPause;
    private EDCheckBox       mCbTouchGlobal;
    private TextView                    mTvStart;
    private TextView                    mTvEnd;
    private View                        mWaveContainer;
    private ADSRView                    mAdsrView;
    private ToggleButton                mBtnAdsrDuraion;
    /**
     * True while the ADSR view replaces the waveform; it makes the cursor follow
     * getPositionPercent instead of getRealPositionPercent.
     */
    private boolean                     mIsAdsr;
    private FxParamViewKnob             mViewGain;
    private FxParamViewKnob             mViewPitch;
    private FxParamViewKnob             mViewTempo;
    private FxParamViewSeekBar          mViewPan;
    private Thread                      mThread;
    private View                        mCursor;
    private ChannelFragmentListener      mChannelListener;
    /**
     * Sized to the engine buffer in initViews and drawn by the recording view whenever the engine
     * returns no record waveform.
     */
    private float[]                     mSilencebuffer;
    /**
     * Written by the polling thread when new long-file samples arrived and read by the posted UI
     * runnable to decide whether to redraw the waveform.
     */
    private boolean                                mNeedInvlidateWF;
    /**
     * One byte per pixel column of the waveform view, filled step by step while a long file loads.
     */
    private byte[]                                 mTempWaveFormFile;
    /**
     * Count of samples the engine reports as loaded so far for the long file.
     */
    private int                                    mWFSample;
    /**
     * Next column of mTempWaveFormFile still to copy; reset to 0 when a long file opens.
     */
    private int                                    mIndexWaveForm;
    ImageRotateHelper mImageRotateHelper;
    /**
     * Waveform view width in pixels, taken from the size callback or on the first playing tick
     * while it is still 0.
     */
    private int mWidth;
    /**
     * Loop start and end as last read from or sent to the engine, shown in the start and end
     * labels.
     */
    double start;
    double end;
    /**
     * Channel length from the engine; touches on the loop view are ignored while it is below 1.
     */
    private double mDuration;
    /**
     * True only while a long file's waveform is arriving in steps; each full load, new selection
     * or menu open clears it.
     */
    private boolean mWfProcessLongFile;


    public ChannelFragment() {
    }

    /**
     * Stores the channel in the arguments rather than a field, so the value survives fragment
     * recreation and onViewCreated reads it back.
     */
    public static ChannelFragment newInstance(int channel) {
        ChannelFragment fragment = new ChannelFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_CHANNEL, channel);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void updateType() {
        // Marks this tool fragment as the channel type for the shared ToolsFragment logic.
        mType = Type.CHANNEL;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Paired with removeListener in onDestroyView, so engine callbacks reach this fragment
        // only while it has a view.
        SynthAppJni.get().addListener(this);
        return inflater.inflate(R.layout.fragment_channel, container, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The edit button calls this listener, so when the host activity does not implement the
        // interface, pressing edit does nothing.
        if (getActivity() instanceof ChannelFragmentListener) {
            mChannelListener = (ChannelFragmentListener) getActivity();

        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mChannelListener = null;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getArguments() != null) {
            // The channel must be set before findViews and initViews, because initViews binds
            // every control to mChannel.
            mChannel = getArguments().getInt(ARG_CHANNEL);
        }
        findViews(view);
        initViews();
    }

    private void findViews(View view) {
        mParentWaveFrom = view.findViewById(R.id.parent_waveform);
        mCbTouchPitch =  view.findViewById(R.id.cb_pad_pitch);
        mCbTouchSeq =  view.findViewById(R.id.cb_pad_seq);
        mCbTouchTempo =  view.findViewById(R.id.cb_pad_tempo);
        mCbTouchSingle = view.findViewById(R.id.cb_pad_single);
        mCbTouchPause =  view.findViewById(R.id.cb_pad_pause);
        mCbTouchGlobal = view.findViewById(R.id.cb_pad_global);
        mWaveFormView =  view.findViewById(R.id.v_waveform);
        mWaveFormViewRecord =  view.findViewById(R.id.v_waveform_record);
        mCursor = view.findViewById(R.id.cursor);
        mBtnAdsrDuraion =  view.findViewById(R.id.btnAdsrDuration);
        mBtnRecord =  view.findViewById(R.id.btnRecord);
        mBtnLoop =  view.findViewById(R.id.btnLoop);
        mBtnRev = view.findViewById(R.id.btnRev);
        mBtnEdit = view.findViewById(R.id.btn_edit);

        mTvStart =  view.findViewById(R.id.tvStart);
        mTvEnd =  view.findViewById(R.id.tvEnd);
        mLoopView =  view.findViewById(R.id.loopView);
        mAdsrView =  view.findViewById(R.id.v_adsr);
        mWaveContainer = view.findViewById(R.id.wave_container);
        mBtnFile =  view.findViewById(R.id.btnFiles);
        mViewGain =  view.findViewById(R.id.v_gain);
        mViewPitch =  view.findViewById(R.id.v_pitch);
        mViewTempo =  view.findViewById(R.id.v_tempo);
        mViewPan =  view.findViewById(R.id.v_pan);
        mImageRotateHelper  = new ImageRotateHelper();
        mImageRotateHelper.init(view.findViewById(R.id.diskIv),
                view.findViewById(R.id.disc_parent));
        // Hidden here and made visible again by initViews, which runs right after.
        mWaveContainer.setVisibility(View.GONE);
    }

    @Override
    public void updateChannel(int channel) {
        mChannel = channel;
        mIsRecord = false;
        // A running recording is stopped and the playing views are restored before switching, so
        // the old channel's recording does not continue under the new channel's display.
        if (mBtnRecord.isChecked()) {
            SynthAppJni.get().stopRecord();
            mWaveFormView.setVisibility(View.VISIBLE);
            mLoopView.setVisibility(View.VISIBLE);
            mWaveFormViewRecord.setVisibility(View.GONE);
        }
        mBtnRecord.setChecked(false);
        // Keeps the arguments in step with the current channel so a rebuilt view opens on it.
        getArguments().putInt(ARG_CHANNEL, channel);
        mBtnLoop.setChecked(SynthAppJni.get().isLoopMode(mChannel));
        mBtnRev.setChecked(SynthAppJni.get().isReverse(mChannel));
        // Requests a fresh waveform for the new channel over the whole length (0 to 1) at the
        // stored width; the result comes back through onWaveformReady.
        SynthAppJni.get().processWaveFormChannel(mChannel, this.mWidth, 0, 1);
        initViews();
    }

    @Override
    public void threadWorker() {
        // Recording polls the record buffer; otherwise the cursor, disc and any long-file waveform
        // progress are refreshed.
        if (!mIsRunning) return;
        if (mIsRecord) {
            invaldiateRecordMode();
        } else {
            invaldiatePlayingMode();
        }
    }

    @Override
    public void updateProgram(int program){
        // Reloading the same channel refreshes loop, reverse, waveform and all controls with the
        // new program's values.
        updateChannel(mChannel);
    }

    public void initViews() {
        initTouchOptionView();
        // Each call resets the view to the waveform: the ADSR panel is hidden and its toggle
        // cleared.
        mAdsrView.setParam(mChannel, 0);
        mAdsrView.setVisibility(View.GONE);
        mBtnAdsrDuraion.setChecked(false);
        mWaveContainer.setVisibility(View.VISIBLE);
        mIsAdsr = false;
        mImageRotateHelper.setChannel(mChannel);
        mViewGain.setConstFx(mChannel, -1, -1);
        mViewPitch.setConstFx(mChannel, -2, -2);
        mViewTempo.setConstFx(mChannel, -3, -3);
        mViewPan.setConstFx(mChannel, -4, -4);
        mWaveFormView.setChannel(mChannel);
        mWaveFormView.setWaveformViewListener(new WaveFormView.WaveformViewListener() {
            @Override
            public void onSizeChange(int width) {
                mWidth = width;
                // Each layout size change asks the engine again for a waveform at the new pixel
                // width.
                SynthAppJni.get().processWaveFormChannel(mChannel, width, 0, 1);
            }
        });
        mBtnEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mChannelListener != null){
                    mChannelListener.onEditChannel(mChannel);
                }
            }
        });
        // Allocated anew on each bind so its length matches the engine's current buffer size.
        mSilencebuffer = new float[SynthAppJni.get().getBufferSize()];
        createWaveformContent();
        initPlayerValuesViews();
        mLoopView.invalidate();
        mBtnAdsrDuraion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The toggle has already flipped when onClick runs, so checked means switching to
                // the ADSR panel.
                if (!mBtnAdsrDuraion.isChecked()) {
                    mAdsrView.setVisibility(View.GONE);
                    mWaveContainer.setVisibility(View.VISIBLE);
                    mIsAdsr = false;
                } else {
                    mIsAdsr = true;
                    mAdsrView.setVisibility(View.VISIBLE);
                    mWaveContainer.setVisibility(View.GONE);
                }
            }
        });
        // Unchecking before the listener is attached avoids running the recording-state handler
        // during setup.
        mBtnRecord.setChecked(false);
        mBtnRecord.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked){
                if (isAdded()) {
                    // While recording, every control that could change the channel is disabled, the
                    // cursor is removed and the waveform's background shows the recording.
                    mBtnAdsrDuraion
                            .setEnabled(!isChecked);
                    mBtnEdit.setEnabled(!isChecked);
                    mBtnFile.setEnabled(!isChecked);
                    mBtnLoop.setEnabled(!isChecked);
                    mBtnRev.setEnabled(!isChecked);
                    mCursor.setVisibility(isChecked ? View.GONE : View.VISIBLE);
                    mParentWaveFrom.setBackgroundResource(isChecked ? R.drawable.drw_bg_waveform_rec : R.drawable.drw_bg_waveform);
                }
            }
        });
        mBtnRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // onClick runs after the toggle flips: checked starts a recording into a fresh
                // file for this channel, unchecked stops it and restores the waveform, loop and
                // container views.
                if (mBtnRecord.isChecked()) {
                    mAdsrView.setVisibility(View.GONE);
                    mBtnAdsrDuraion.setChecked(false);
                    mIsRecord = true;
                    mWaveFormView.setVisibility(View.GONE);
                    mLoopView.setVisibility(View.GONE);
                    mWaveFormViewRecord.setVisibility(View.VISIBLE);
                    SynthAppJni.get().startRecord(mChannel, getPathRecord());
                } else {
                    mIsAdsr = false;
                    mWaveContainer.setVisibility(View.VISIBLE);
                    mWaveFormView.setVisibility(View.VISIBLE);
                    mLoopView.setVisibility(View.VISIBLE);
                    mIsRecord = false;
                    mWaveFormViewRecord.setVisibility(View.GONE);
                    SynthAppJni.get().stopRecord();
                }
            }
        });
        mBtnLoop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mBtnLoop.isChecked()) {
                    // Turning loop on first starts playback without moving the position, then the
                    // engine is told the loop state.
                    SynthAppJni.get().playNoChangePosition(mChannel);
                }
                SynthAppJni.get().setLoopMode(mBtnLoop.isChecked(), mChannel);
            }
        });
        mBtnRev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SynthAppJni.get().setReverse(mBtnRev.isChecked(), mChannel);
            }
        });
    }
    private void initTouchOptionView() {
        // Global and single options are engine-wide, while pitch, sequence, tempo and pause are
        // per channel; each checkbox below writes its new state straight to the engine on click.
        mCbTouchGlobal.setChecked(SynthAppJni.get().getPadTouchGlobal());
        mCbTouchPitch.setChecked(SynthAppJni.get().getPadTouchPitch(mChannel));
        mCbTouchSeq.setChecked(SynthAppJni.get().getPadTouchSeq(mChannel));
        mCbTouchTempo.setChecked(SynthAppJni.get().getPadTouchTempo(mChannel));
        mCbTouchSingle.setChecked(SynthAppJni.get().getPadTouchSingle());
        mCbTouchPause.setChecked(SynthAppJni.get().getPadTouchPauseMode(mChannel));
        mCbTouchPitch.setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        SynthAppJni.get().setPadTouchPitch(mChannel, mCbTouchPitch.isChecked());
                    }
                });

        mCbTouchSeq.setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        SynthAppJni.get().setPadTouchSeq(mChannel, mCbTouchSeq.isChecked());
                    }
                });

        mCbTouchTempo.setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        SynthAppJni.get().setPadTouchTempo(mChannel, mCbTouchTempo.isChecked());
                    }
                });

        mCbTouchGlobal.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        SynthAppJni.get().setPadTouchGlobal(mCbTouchGlobal.isChecked());
                    }
                });

        mCbTouchSingle.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        SynthAppJni.get().setPadTouchSingle(mCbTouchSingle.isChecked());
                    }
                });
        mCbTouchPause.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        SynthAppJni.get().setPadTouchPauseMode(mChannel,mCbTouchPause.isChecked());
                    }
                });
    }

    /**
     * The file number starts at the count of directory entries plus one, so 3 entries give
     * voiceRecord_4.wav, and goes up past any number already taken: after a delete the count can
     * fall on an earlier recording's name. When list() returns null, for example because the
     * directory is missing, the name is voiceRecord_1.wav.
     */
    public String getPathRecord() {
        // The number depends on the entry count of the directory, so files other than recordings
        // also raise it.
        File fpathRecord = new File(App.PATH_RECORD_VOICE);
        int fileNumber = 1;
        if (fpathRecord.list() != null) {
            fileNumber  += fpathRecord.list().length;
        }
        while (new File(App.PATH_RECORD_VOICE + "/" + "voiceRecord_" + (fileNumber) + ".wav").exists()) {
            fileNumber++;
        }

        return App.PATH_RECORD_VOICE + "/" + "voiceRecord_" + (fileNumber) + ".wav";
    }

    private void createWaveformContent() {
        initPlayerValuesViews();
        // Touches are mapped to a fraction of the channel length and handed to the loop view,
        // which decides whether the loop start or end moves.
        mLoopView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Consuming the event even when ignored keeps later events of the same gesture
                // coming to this view.
                if (mDuration < 1) return true;
                float pos;

                if (SynthAppJni.get().getIsMasterQuantize()) {
                    // Quantized mode converts the touch to milliseconds first. For example, x 150
                    // on a 300 px view with a duration of 2000 gives 1000 ms. That value is snapped
                    // to the beat grid of the current bpm and beat sync, still in ms, and pos is
                    // the snapped time divided by the duration.
                    double msPos = motionEvent.getX() / view.getWidth() * mDuration;
                    double beats =
                            SizeCalc.msToBeat(msPos, SynthAppJni.get().getBpm(),
                                    SynthAppJni.get().getBeatSync());
                    pos = (float) (beats / mDuration);

                } else {
                    // Without quantize the fraction is the raw x position, so x 150 on a 300 px
                    // view gives 0.5.
                    pos = motionEvent.getX() / view.getWidth();
                }

                switch (motionEvent.getAction()) {
                    // A press sets the loop point as a move does, so a tap leaves the engine with
                    // the point the loop view shows.
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_MOVE:
                        // Only when the loop view accepts the new point are both ends sent to the
                        // engine and the labels updated, so rejected moves change nothing.
                        if (mLoopView.setLoop(pos)) {
                            SynthAppJni.get().setStartLoop(mChannel, start = mLoopView.getStart());
                            SynthAppJni.get().setEndLoop(mChannel, end = mLoopView.getEnd());
                            mTvStart.setText(TimeUtils.getStringPosition(start));
                            mTvEnd.setText(TimeUtils.getStringPosition(end));
                            mLoopView.invalidate();
                        }
                        return true;
                }
                // Other actions, such as lift, are consumed without changing the loop.
                return true;
            }
        });

        mBtnFile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFileList();
            }
        });
    }

    private void initPlayerValuesViews(){
        // Reads start, end and duration from the engine into the fields used by the touch handler,
        // then shows start and end as text.
        mLoopView.setStart(start = SynthAppJni.get().getStartPosition(mChannel));
        mLoopView.setEnd(end = SynthAppJni.get().getEndPosition(mChannel));
        mLoopView.setDuration(mDuration = SynthAppJni.get().getDuration(mChannel));
        mTvStart.setText(TimeUtils.getStringPosition(start));
        mTvEnd.setText(TimeUtils.getStringPosition(end));
    }
    @Override
    public void onStart() {
        super.onStart();
        // Loop and reverse may have changed in the engine while the fragment was stopped, so the
        // toggles are read again.
        mBtnLoop.setChecked(SynthAppJni.get().isLoopMode(mChannel));
        mBtnRev.setChecked(SynthAppJni.get().isReverse(mChannel));
        mIsRecord = false;
        mIsRunning = true;
    }

    private void startThreadPosition() {
        // The thread only sleeps in 50 ms steps until mIsRunning turns false or stopThreadPosition
        // interrupts it; it does no UI work itself.
        mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                mIsRunning = true;
                while (mIsRunning) {
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        mThread.start();
    }

    private void invaldiateRecordMode(){
        // Read on the polling thread; only setting and drawing the buffer is posted to the view's
        // UI thread.
        final float[] buffer = SynthAppJni.get().getRecordWaveform();
        mWaveFormViewRecord.post(new Runnable() {
            @Override
            public void run() {
                if (buffer != null) {
                    mWaveFormViewRecord.setBuffer(buffer);
                } else {
                    mWaveFormViewRecord.setBuffer(mSilencebuffer);
                }

                mWaveFormViewRecord.invalidate();
            }
        });
    }
    private void invaldiatePlayingMode(){
        // The first tick with no known width only captures the view width, so no cursor update
        // happens until the next tick.
        if (this.mWidth == 0) {
            this.mWidth = mWaveFormView.getWidth();
        } else {
            if (this.mWfProcessLongFile && this.mTempWaveFormFile != null) {
                this.mWFSample = SynthAppJni.get().getWFIndexLoading(mChannel);
                // A redraw is needed only when the engine's loaded count moved since the last
                // tick.
                if (this.mIndexWaveForm
                        == this.mWFSample) {
                    this.mNeedInvlidateWF = false;
                } else {
                    this.mNeedInvlidateWF = true;
                }

                // Copies only the newly loaded range: with mIndexWaveForm 40 and mWFSample 55,
                // samples 40 to 54 are fetched and the index moves to 55.
                for ( int i = this.mIndexWaveForm;
                      i < this.mWFSample;
                      ++i ) {
                    this.mTempWaveFormFile[i] =
                            SynthAppJni.get().getWaveFormSample(mChannel, i);
                }
                this.mIndexWaveForm = this.mWFSample;
            } else {
                this.mNeedInvlidateWF = false;
            }
            final double pos;
            if (mIsAdsr) {
                pos = SynthAppJni.get().getPositionPercent(mChannel);
            } else {
                pos = SynthAppJni.get().getRealPositionPercent(mChannel);
            }
            // Posted to the cursor's UI thread because view changes are not allowed from the
            // polling thread.
            mCursor.post(new Runnable() {
                public void run() {
                    if (ChannelFragment.this.mNeedInvlidateWF) {
                        ChannelFragment.this.mWaveFormView.setWave(
                                ChannelFragment.this.mTempWaveFormFile);
                        ChannelFragment.this.mWaveFormView.invalidate();
                    }

                    // An unchanged position hides the cursor and a changed one shows it again, so
                    // the cursor is shown only while playback moves.
                    if ((ChannelFragment.this.mLastPosition == pos) &&
                            (ChannelFragment.this.mCursor.getVisibility() ==
                                    View.VISIBLE)) {
                        ChannelFragment.this.mCursor.setVisibility(View.INVISIBLE);
                    } else if ((ChannelFragment.this.mLastPosition != pos) &&
                            (ChannelFragment.this.mCursor.getVisibility() ==
                                    View.INVISIBLE)) {
                        ChannelFragment.this.mCursor.setVisibility(View.VISIBLE);
                    }

                    if (ChannelFragment.this.mCursor.getVisibility() ==
                            View.VISIBLE) {
                        // The position fraction is scaled to pixels, for example 0.25 on an 800 px
                        // view puts the cursor 200 px from the left.
                        ChannelFragment.this.mCursor.setTranslationX(
                                (float) (pos *
                                        ChannelFragment.this.mWidth));
                    }

                    // The disc advances on each tick unless the user is dragging it.
                    if (!ChannelFragment.this.mImageRotateHelper.isUserTracking()) {
                        ChannelFragment.this.mImageRotateHelper.rotateMs();
                    }

                    ChannelFragment.this.mLastPosition = pos;
                }
            });
        }
    }
    @Override
    public void onStop() {
        super.onStop();
        mIsRecord = false;
        // A recording is stopped when the fragment stops, and the playing views are restored so
        // they are visible on return.
        if (mBtnRecord.isChecked()) {
            SynthAppJni.get().stopRecord();
            mIsAdsr = false;
            mWaveContainer.setVisibility(View.VISIBLE);
            mWaveFormView.setVisibility(View.VISIBLE);
            mLoopView.setVisibility(View.VISIBLE);
            mIsRecord = false;
            mWaveFormViewRecord.setVisibility(View.GONE);
        }
        // Ends threadWorker updates until onStart sets the flag again.
        mIsRunning = false;
    }

    private void stopThreadPosition() {
        // Clearing the flag ends the sleep loop; the interrupt wakes a thread blocked in sleep at
        // once.
        mIsRunning = false;
        if (mThread != null) {
            mThread.interrupt();
        }
        mThread = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unchecking fires the checked-change listener, which re-enables the controls and restores
        // the waveform background.
        mBtnRecord.setChecked(false);
        // Cancels any waveform load still running before the listener is removed.
        SynthAppJni.get().cancelLoadWaveFrom();
        SynthAppJni.get().removeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // setChecked fires only the checked-change listener, not onClick, so this updates the
        // controls' state without starting or stopping a recording.
        mBtnRecord.setChecked(SynthAppJni.get().isRecording() == mChannel);
    }

    @Override
    public void onEditorBpmDetected(int bpm, int startMs) {
        //do nothing
    }

    @Override
    public void onFileLoadSuccess(int channel) {
        // A finished load ends any step-by-step waveform filling for the long file.
        mWfProcessLongFile = false;
        if (isAdded() && getActivity() != null) {
            if (channel == mChannel) {
                // Engine callbacks may arrive off the UI thread, so the views are updated through
                // runOnUiThread, and only for the channel this fragment shows.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        initPlayerValuesViews();
                        mLoopView.invalidate();
                        // Requests a full waveform at the view's width now that the file is
                        // loaded; it arrives through onWaveformReady.
                        SynthAppJni.get().processWaveFormChannel(mChannel, ((int) mWaveFormView.getmWidth()), 0, 1);
                    }
                });
            }
        }
    }

    @Override
    public void onWaveformReady(int channel) {
        mWfProcessLongFile = false;

        // Nothing is drawn while detached or while the engine is in edit mode.
        if (isAdded() == false || SynthAppJni.get().isEditMode()) {
            return;
        }

        // The waveform is fetched for mChannel, while the callback's argument is passed as the
        // second value and used as a length.
        byte[] result = SynthAppJni.get().getWaveformChannel(mChannel, channel);
        if (result != null) {
            byte[] copy = new byte[channel];
            for (int i = 0; i < copy.length; i++) {
                copy[i] = result[i];
            }
            mWaveFormView.setWave(result);
            if (isAdded() && getActivity() != null) {
                // The wave is set directly but the redraw is posted, and attachment is checked
                // again because the fragment may detach before the post runs.
                mWaveFormView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (isAdded() && getActivity() != null) {
                            mWaveFormView.invalidate();
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onWaveformSelectedReady(int channel) {
    }

    @Override
    public void onWaveformOpenLongFile(int channel) {
        // Prepares the buffer that invaldiatePlayingMode fills step by step, sized to the waveform
        // view width and reused when that width is unchanged.
        if (channel == mChannel) {
            if (this.mTempWaveFormFile == null
                    || this.mTempWaveFormFile.length
                    != ((int) this.mWaveFormView.getmWidth())) {
                this.mTempWaveFormFile = new byte[((int) this.mWaveFormView.getmWidth())];
            }
            this.mIndexWaveForm = 0;
            this.mWfProcessLongFile = true;
        }
    }

    void openFileList() {
        // Opens the file dialog at the last used path with this fragment as the selection
        // callback.
        FileDialog dialog = new FileDialog(getContext());
        dialog.SetOnFileSelected(this);
        String lastpath = Pref.get(getContext()).getLastPath();
        dialog.Show(FileUtil.getParentsOfPath(lastpath), lastpath, 0);
    }

    @Override
    public void OnSelected(File file, int code) {
        // Clears the step-by-step flag so polling stops filling the previous file's buffer before
        // the new file opens on this channel.
        mWfProcessLongFile = false;
        SynthAppJni.get().openFile(file.getPath(), file.length(), mChannel);
    }

    @Override
    public void onSaveSuccess(int channel) {
        //do nothing
    }

    @Override
    public void onLoadSaveSuccess(int channel) {
        //do nothing
    }

    @Override
    public void onLoadFileError(int channel) {

    }

    @Override
    public void onEOF(int channel) {
        //do nothing
    }

    @Override
    public void onOptionClick(final File file, final int code, View v, final DialogFileListener listener) {
        // Popup for one file entry of the dialog: open hands the file to the dialog listener,
        // delete asks for confirmation before deleting it and telling the listener.
        PopupMenu popup = new PopupMenu(getContext(), v);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.file_option_menu, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.menu_open:
                        mWfProcessLongFile = false;
                        if (listener != null) {
                            listener.onOpenFile(getContext(), file);
                        }
                        return true;
                    case R.id.menu_delete:
                        new AlertDialog.Builder(getContext())
                                .setTitle("Delete")
                                .setMessage("Are you sure that you want to delete file \"" + file.getName() + "\"")
                                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        file.delete();
                                        listener.onDeleteFile(file);
                                    }
                                })
                                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                })
                                .show();
                        return true;
                    default:
                        return false;
                }
            }
        });
        popup.show();
        ((MainActivity) getActivity()).hideControls();
    }

    @Override
    public void onEndProcessSplit(int channel) {
        //do nothing
    }

    @Override
    public void onEndRecordBeat(int channel) {
        //do nothing
    }

    @Override
    public void onProgramQuantizeChange(int program)
    {

    }
    @Override
    public int getDisplayToolBarChannel(){
        // Shows the channel toolbar and hides the program toolbar while this fragment is
        // displayed.
        return View.VISIBLE;
    }
    @Override
    public int getDisplayToolBarProgram(){
        return View.GONE;
    }
    /**
     * Implemented by the host activity to open the editor for a channel when the edit button is
     * pressed.
     */
    public interface ChannelFragmentListener{
        public void onEditChannel(int channel);
    }
}
