/*
 * Edits one channel's audio through the native engine: it loads a file or a fresh recording, draws
 * its waveform, lets the user split it into segments at points the engine returns or at tapped
 * times, and passes each chosen segment to the engine with a wav path and a target channel. The
 * fragment registers as the engine's listener in onViewCreated and reacts to callbacks such as
 * onWaveformReady, onEndProcessSplit and onFileLoadSuccess, several of which post their view
 * changes to the UI thread. Split times live in mPositions and their marker views in mSplits, kept
 * in the same order by index and passed to the engine when the user adds, moves or deletes one. A
 * poller thread started in onStart and stopped in onStop redraws the live input or the play cursor
 * every 50 ms. Tempo, note length and an optional anchor split set the grid that taps and dragged
 * splits snap to.
 */
package com.norvoro.electrodrum.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.PopupMenu;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.norvoro.electrodrum.App;
import com.norvoro.electrodrum.MainActivity;
import com.norvoro.electrodrum.Pref;
import com.norvoro.electrodrum.R;
import com.norvoro.electrodrum.SynthAppJni;
import com.norvoro.electrodrum.Utils.FileUtil;
import com.norvoro.electrodrum.Utils.SizeCalc;
import com.norvoro.electrodrum.Utils.TimeUtils;
import com.norvoro.electrodrum.models.DialogFileListener;
import com.norvoro.electrodrum.views.EDCheckBox;
import com.norvoro.electrodrum.views.EDRadioGroup;
import com.norvoro.electrodrum.views.LooperView;
import com.norvoro.electrodrum.views.SendAudioView;
import com.norvoro.electrodrum.views.SplitView;
import com.norvoro.electrodrum.views.WaveFormRTView;
import com.norvoro.electrodrum.views.WaveFormView;
import com.norvoro.electrodrum.views.WaveFormViewEditor;
import com.norvoro.electrodrum.views.dialogs.FileDialog;
import com.norvoro.faderlib.Fader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Implements the engine listener to receive load, waveform, split and tempo callbacks, and the
 * split view listener so each split marker asks this fragment whether and where it may move and
 * what a tap on it does.
 */
public class EditChannelFragment extends Fragment implements SynthAppJni.JniListener, SplitView.SplitViewListener {

    private WaveFormRTView mWaveFormViewRecord;
    private View mBtnSetectBPM;
    private TextView mBpmEtEnd;

    // UI


    private Button mBtnBeatsUp;
    private Button mBtnBeatsDown;
    private TextView mTvBeats;
    private EDCheckBox mCbQuantize;
    private EDCheckBox mCBWaveformLine;
    private boolean mIsProccessMode;
    private Button mBtnSendToChannel;
    /**
     * Note-length factors, picked by mBeatIndex together with the label at the same index of
     * MainFragment.QUANTIZE. getCurrentBeat takes 60000 / mBpm * factor * 4 ms as one grid step:
     * at 120 bpm the default index 18 (1/16) gives 500 * 0.0625 * 4 = 125 ms.
     */
    public static double[] beats = new double[]{4, 3, 8d / 3, 2, 1.5, 4d / 3, 1, .75, 2d / 3,
            .5, .375, 1d / 3, .25, 3d / 16, 1d / 6, .125, 3d / 32, 1d / 12, 1d / 16, 3d / 64,
            1d / 24, 1d / 32, 3d / 128, 1d / 48, 1d / 64};
    private ToggleButton mBtnRecordEditor;
    /**
     * Smallest gap kept between a split dragged without quantize and either neighbour; see
     * canSeek.
     */
    private static final double MIN_DISTANCE_MS = 20;
    private SplitView mSpliterStartQuantize;
    private TextView mTvProcess;
    private TextView mBpmEt;
    private TextView mBpmEtStart;
    private int mBpm;
    private TextView mTvAmp;
    private Fader mFaderSensitive;
    private ToggleButton mBtnPlayPause;
    private ToggleButton mBtnLoop;
    private Button mBtnFollowCursor;
    /**
     * Visible window of the main waveform as fractions of the whole file: it starts at mStartWF
     * and spans mOffsetWF, both set by processWF and used for every time-to-pixel mapping.
     */
    private double mOffsetWF;
    private double mStartWF;
    private static final String ARG_CHANNEL_INDEX = "com.example.electrodrum.EditChannelFragment.ARG_CHANNEL_INDEX";
    private static final String KEY_REC_CHANNEL_SEND = "KEY_REC_CHANNEL_SEND";
    private double start;
    private double end;
    private Button mBtnSplit;
    private View mCursor;
    private TextView mTvStart;
    private TextView mTvEnd;

    private double mStartPercent;
    private double mEndPercent;
    private SendAudioView mSendAudioView;
    private EDRadioGroup mGroupMode;
    private FrameLayout mSplitCotainer;
    private View mCursorSelected;
    /**
     * Last play position as a fraction of the file, read by the poller and used for both cursors
     * and by the follow-cursor button.
     */
    private double mPositionPercent;

    /**
     * Decides what a tap on a split marker does in onAction; the mode group sets it and it starts
     * as DRAG, the only mode in which a tap on the waveform adds a split.
     */
    ModeSplit mModeSplit;
    private FrameLayout mParentWaveFrom;
    private WaveFormViewEditor mWaveFormView;
    private WaveFormView mWaveFormViewSelected;
    /**
     * Set on the poller thread when new long-file samples were copied, and read by the runnable it
     * posts to decide on a redraw.
     */
    private boolean mNeedInvlidateWF;
    /**
     * Incremental waveform loading for long files: mTempWaveFormFile holds one byte per pixel,
     * mIndexWaveForm counts bytes already copied and mWFSample is the engine's loading index; see
     * onWaveformOpenLongFile and invaldiatePlayingMode.
     */
    private boolean mWfProcessLongFile;
    private int mWFSample;
    private byte[] mTempWaveFormFile;
    private int mIndexWaveForm;
    private LooperView mSeekBarange;
    private long mWFFileLen;
    private double mLastPosition;
    /**
     * Main waveform width in pixels; 0 until onSizeChange or the first poller tick fills it, and
     * passed to every grid conversion.
     */
    private int mWidth;

    // edit variable
    private int mChannel;
    /**
     * True between starting and stopping a recording; the poller then draws live input instead of
     * the cursor, and onDestroyView cancels the recording if it is still set.
     */
    private boolean mIsRecord;
    /**
     * Becomes true after the first onWaveformReady and is never reset; until then the poller does
     * not draw the cursor.
     */
    private boolean mIsFirstReady;
    /**
     * Raised while onWaveformReady waits for the fragment's monitor; processWF and the runnable it
     * posts return early while it is up.
     */
    private boolean mCancle;
    private byte[] mBufferToWF;
    private byte[] mBufferToWFSelected;
    private float[] mSilencebuffer;
    private boolean mIsTrackIng;
    /**
     * Length of the loaded sound in ms, from the engine; split markers, cursors and tap positions
     * are fractions of it.
     */
    private double mDuration;
    private boolean mIsFinishProcessSplit;
    /**
     * Bounds in ms of the segment the waveform view reports as chosen; mStartMs is used to choose
     * that segment again after splits change.
     */
    private double mStartMs;
    private double mEndMs;
    private double mWidthSelected;
    /**
     * Load confirmations still awaited in process mode; onFileLoadSuccess counts it down and
     * reports completion when it reaches zero.
     */
    private int mNumChannelToProccess;
    /**
     * Set once a send targets the channel being edited, so that onDetach calls the listener with
     * that channel.
     */
    private boolean mNeedNotifyClose;
    /**
     * True from preparing until prepared; the looper range refuses to loop meanwhile, and a load
     * error leaves it set.
     */
    private boolean mIsPreparing;
    /**
     * Poller thread and its run flag; volatile because they are written on the UI thread and read
     * inside the poller loop.
     */
    private volatile Thread mThread;
    private volatile boolean mIsRunning;
    private EditChannelFragmentListener mEditChannelListener;
    /**
     * Index into beats and MainFragment.QUANTIZE; starts at 18 and the up and down buttons keep it
     * within QUANTIZE's bounds.
     */
    private int mBeatIndex;

    /**
     * Split times in ms in the engine's order, which canSeek treats as ascending, the first and
     * last being locked ends; null until a split pass ends and again after preparing, which stops
     * taps from adding splits.
     */
    private ArrayList<Double> mPositions;
    private boolean mIsFollowCursor;
    /**
     * Marker views in the same order as mPositions, so index i of one list belongs to index i of
     * the other.
     */
    private ArrayList<SplitView> mSplits = new ArrayList<>();

    /**
     * Whether dragged splits snap to the grid, and which distance rule canSeek applies; on by
     * default.
     */
    private boolean mIsQuantize;

    /**
     * Built with the fragment, so it uses the constructing thread's looper, normally the main one,
     * and can show toasts for callbacks from engine threads. A what of 0..16 reports one loaded
     * channel, -2 ends process mode and hides the send panel, and any other value is ignored.
     */
    Handler mMainHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what >= 0 && msg.what <= 16) {
                Toast.makeText(getContext(), "channel " + msg.what + " processed", Toast.LENGTH_SHORT).show();
            } else if (msg.what == -2) {
                Toast.makeText(getContext(), "channels process completed", Toast.LENGTH_SHORT).show();
                mIsProccessMode = false;
                mSendAudioView.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Passes the channel index in the arguments, which onCreate reads into mChannel.
     */
    public static EditChannelFragment newInstance(int channel) {
        Bundle bundle = new Bundle();
        bundle.putInt(ARG_CHANNEL_INDEX, channel);
        EditChannelFragment f = new EditChannelFragment();
        f.setArguments(bundle);
        return f;
    }

    public static void show(FragmentManager fm, int channel) {
        Bundle bundle = new Bundle();
        bundle.putInt(ARG_CHANNEL_INDEX, channel);
        EditChannelFragment f = new EditChannelFragment();
        f.setArguments(bundle);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Edit mode is turned on in the engine before the layout is inflated and turned off again
        // in onDestroyView.
        SynthAppJni.get().setEditMode(true);
        return inflater.inflate(R.layout.fragment_edit_channel, container, false);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments mChannel stays 0.
        if (getArguments() != null)
            mChannel = getArguments().getInt(ARG_CHANNEL_INDEX);
    }

    @Override
    public void onViewCreated(View v, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        mWaveFormView = (WaveFormViewEditor) v.findViewById(R.id.v_waveform);
        // Listening starts before openEditorChannel is called at the end of this method, so its
        // callbacks reach this fragment; onDestroyView removes the listener.
        SynthAppJni.get().addListener(this);
        mWaveFormView.setChannel(-2);

        mFaderSensitive = (Fader) v.findViewById(R.id.fader_sensitive);
        mTvAmp = (TextView) v.findViewById(R.id.tvSensitve);
        mModeSplit = ModeSplit.DRAG;
        mTvProcess = (TextView) v.findViewById(R.id.tv_process);

        mBpmEt = (TextView) v.findViewById(R.id.etBpm);
        // The editor tempo starts from the global tempo; mBpm is the tempo that the grid and the
        // drag base use.
        mBpm = SynthAppJni.get().getBpm();
        mBpmEt.setText("" + SynthAppJni.get().getBpm());
        SynthAppJni.get().setBpmEditor(SynthAppJni.get().getBpm());
        // Dragging sets the tempo. The value is base (the tempo shown, mBpm) plus x/8, where x is
        // the finger position inside the field, not the distance moved, and it is clamped to
        // 60..240. With a base of 120 and the finger at x = 200, the tempo is 145.
        mBpmEt.setOnTouchListener(new View.OnTouchListener() {
            int base = 0;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    base = mBpm;
                }
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    int bpm = base + (int) (event.getX() / 8);
                    if (bpm > 240) {
                        bpm = 240;
                    } else if (bpm < 60) {
                        bpm = 60;
                    }
                    mBpmEt.setText("" + bpm);
                    mBpm = bpm;
                    SynthAppJni.get().setBpmEditor(bpm);
                }
                return true;
            }
        });

        mBpmEtStart = (TextView) v.findViewById(R.id.etBpmStart);
        mBpmEtStart.setText("" + SynthAppJni.get().getBpmEditorStart());
        // Start tempo drag: same x/8 rule and 60..240 clamp as above, but based on the engine's
        // start tempo at touch down. A start that passes the end tempo raises the end with it, so
        // start never exceeds end: with the end at 100 and the start dragged to 130, both become
        // 130.
        mBpmEtStart.setOnTouchListener(new View.OnTouchListener() {
            int base = 0;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    base = SynthAppJni.get().getBpmEditorStart();
                }
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    int bpm = base + (int) (event.getX() / 8);
                    if (bpm > 240) {
                        bpm = 240;
                    } else if (bpm < 60) {
                        bpm = 60;
                    }
                    mBpmEtStart.setText("" + bpm);
                    if (bpm > SynthAppJni.get().getBpmEditorEnd()) {
                        SynthAppJni.get().setBpmEditorEnd(bpm);
                        mBpmEtEnd.setText("" + bpm);
                    }
                    SynthAppJni.get().setBpmEditorStart(bpm);
                }
                return true;
            }
        });

        mBpmEtEnd = (TextView) v.findViewById(R.id.etBpmEnd);
        mBpmEtEnd.setText("" + SynthAppJni.get().getBpmEditorEnd());
        // End tempo drag mirrors the start one: an end below the start lowers the start to it, so
        // the pair stays ordered.
        mBpmEtEnd.setOnTouchListener(new View.OnTouchListener() {
            int base = 0;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    base = SynthAppJni.get().getBpmEditorEnd();
                }
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    int bpm = base + (int) (event.getX() / 8);
                    if (bpm > 240) {
                        bpm = 240;
                    } else if (bpm < 60) {
                        bpm = 60;
                    }
                    mBpmEtEnd.setText("" + bpm);
                    if (bpm < SynthAppJni.get().getBpmEditorStart()) {
                        SynthAppJni.get().setBpmEditorStart(bpm);
                        mBpmEtStart.setText("" + bpm);
                    }
                    SynthAppJni.get().setBpmEditorEnd(bpm);
                }
                return true;
            }
        });

        mBtnSetectBPM = v.findViewById(R.id.btnDetectBMP);
        mBtnSetectBPM.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // PRC marks the pending detection until onEditorBpmDetected writes the result.
                mBpmEt.setText("PRC");
                SynthAppJni.get().detectBpm(0);
            }
        });

        mWaveFormViewRecord = (WaveFormRTView) v.findViewById(R.id.v_waveform_record);

        mWaveFormViewSelected = (WaveFormView) v.findViewById(R.id.view_waveform_selected);
        mWaveFormViewSelected.setNeedShowLineWave(false);
        mWaveFormViewSelected.setIsSelectedWFType();
        // The whole-file overview reports its width to the engine as the selected-view size.
        mWaveFormViewSelected.setWaveformViewListener(new WaveFormView.WaveformViewListener() {
            @Override
            public void onSizeChange(int width) {
                SynthAppJni.get().setEditorViewSizeSelected(width);
            }
        });

        EDRadioGroup groupMode = (EDRadioGroup) v.findViewById(R.id.rg_split_mod);
        groupMode.setOnCheckedChangeListener(new EDRadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(EDRadioGroup radioGroup, int checkedId) {
                // The mode chosen here decides what onAction does with a tapped split.
                switch (checkedId) {
                    case R.id.rbModeSplitAdd:
                        mModeSplit = ModeSplit.DRAG;
                        break;
                    case R.id.rbModeSplitDelete:
                        mModeSplit = ModeSplit.DELETE;
                        break;
                    case R.id.rbModeSplitStartQ:
                        mModeSplit = ModeSplit.START_QUANTIZE;
                        Toast.makeText(getContext(), "Select spliter for set him start quantize", Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        });

        mSendAudioView = (SendAudioView) v.findViewById(R.id.view_send);
        mSendAudioView.setListener(new SendAudioView.SendAudioViewListener() {
            @Override
            public void onCancel() {
                mSendAudioView.animate().alpha(0).setDuration(300).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        mSendAudioView.setVisibility(View.GONE);
                    }
                });
            }

            @Override
            public void onSendToChannel(int channel) {
                // onLoadSelected below passes -2; only sends to a real channel enter process mode,
                // where onFileLoadSuccess counts confirmations instead of forwarding them.
                if (channel != -2)
                    mIsProccessMode = true;
                mNeedNotifyClose |= mChannel == channel;
                // A single send expects one confirmation.
                mNumChannelToProccess = 1;
                SharedPreferences preferences = getActivity().getSharedPreferences("com.example.electrodrum", Context.MODE_PRIVATE);
                // A stored counter gives each send a new file name: with the counter at its
                // default 1 it is bumped to 2, and the file for channel 5 is editRecord_2_5.wav.
                int recIndex = preferences.getInt(KEY_REC_CHANNEL_SEND, 1);
                SharedPreferences.Editor edit = preferences.edit();
                edit.putInt(KEY_REC_CHANNEL_SEND, (recIndex + 1)).commit();
                // The segment sent is the one the waveform view has chosen, given by its start
                // index.
                SynthAppJni.get().processEditorIndexToChannel(App.PATH_RECORD + "/editRecord_" + (recIndex + 1) + "_" + channel + ".wav", mWaveFormView.getStartIndex(), channel);
            }

            @Override
            public void onSendToAll() {
                processToAllChannel();
            }

            @Override
            public void onLoadSelected() {
                // The editor is reset first because the loaded segment replaces the current sound;
                // the send then runs off the UI thread.
                preparing();
                mSendAudioView.setVisibility(View.GONE);
                new Thread() {
                    @Override
                    public void run() {
                        // Process mode is cleared so the load confirmation is forwarded to the
                        // handler rather than counted.
                        mIsProccessMode = false;
                        onSendToChannel(-2);
                    }
                }.start();
            }
        });

        // Silence drawn while recording when the engine has no input buffer, one engine buffer
        // long.
        mSilencebuffer = new float[SynthAppJni.get().getBufferSize()];

        mSplitCotainer = (FrameLayout) v.findViewById(R.id.split_container);
        mCursor = v.findViewById(R.id.cursor);
        mCursorSelected = v.findViewById(R.id.cursor_selected);
        mTvStart = (TextView) v.findViewById(R.id.tvStart);
        mTvEnd = (TextView) v.findViewById(R.id.tvEnd);
        mBtnSplit = (Button) v.findViewById(R.id.btnSplit);

        mBtnSendToChannel = (Button) v.findViewById(R.id.btnSend);
        mBtnSendToChannel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The send panel fades in over 300 ms; it is reachable only after a split pass
                // makes this button visible.
                mSendAudioView.setAlpha(0f);
                mSendAudioView.setVisibility(View.VISIBLE);
                mSendAudioView.animate().alpha(1).setDuration(300);
            }
        });

        createWaveformContent(v);


        mBtnPlayPause = (ToggleButton) v.findViewById(R.id.btnPlayPause);
        mBtnPlayPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toggle has already flipped when onClick runs; if the engine refuses to play,
                // it is flipped back.
                if (mBtnPlayPause.isChecked()) {
                    if (!SynthAppJni.get().playEditor(0)) {
                        mBtnPlayPause.setChecked(false);
                    }
                } else {
                    SynthAppJni.get().pauseEditor(0);
                }
            }
        });

        mBtnFollowCursor = (Button) v.findViewById(R.id.btn_follow_cursor);
        mBtnFollowCursor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the last polled play position to the looper range.
                mSeekBarange.setPosition(mPositionPercent);
            }
        });

        mBtnLoop = (ToggleButton) v.findViewById(R.id.btnLoop);
        mBtnLoop.setChecked(SynthAppJni.get().isLoopMode(-1));
        mBtnLoop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SynthAppJni.get().setLoopMode(mBtnLoop.isChecked(), -1);
            }
        });

        mParentWaveFrom = (FrameLayout) v.findViewById(R.id.parent_waveform);
        mBtnRecordEditor = (ToggleButton) v.findViewById(R.id.btnRecord);
        mBtnRecordEditor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starting a recording hides the split markers and the editor waveform and shows
                // the live view, which the poller draws while mIsRecord is set.
                if (mBtnRecordEditor.isChecked()) {
                    mParentWaveFrom.setBackgroundResource(R.drawable.drw_bg_waveform_rec);
                    mSplitCotainer.removeAllViews();
                    mSplitCotainer.setEnabled(false);
                    mIsRecord = true;
                    mWaveFormViewRecord.setVisibility(View.VISIBLE);
                    mBtnPlayPause.setChecked(false);
                    mCursor.setVisibility(View.GONE);
                    mWaveFormView.setVisibility(View.GONE);
                    SynthAppJni.get().startRecordEditor(App.PATH_RECORD + "/editRecord.wav");
                } else {
                    mSplitCotainer.setEnabled(true);
                    mParentWaveFrom.setBackgroundResource(R.drawable.drw_bg_waveform);
                    mIsRecord = false;
                    mCursor.setVisibility(View.VISIBLE);
                    mWaveFormView.setVisibility(View.VISIBLE);
                    mWaveFormViewRecord.setVisibility(View.GONE);
                    // The editor state is reset before the engine stops recording, leaving the
                    // processing label shown until prepared hides it.
                    preparing();
                    SynthAppJni.get().stopRecordEditor();
                }
            }
        });
        // Runs on every checked change, including setChecked; controls that act on the sound are
        // disabled while recording.
        mBtnRecordEditor.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mBtnBeatsDown.setEnabled(!isChecked);
                mBtnBeatsUp.setEnabled(!isChecked);
                mBtnFollowCursor.setEnabled(!isChecked);
                mBtnLoop.setEnabled(!isChecked);
                mBtnSendToChannel.setEnabled(!isChecked);
                mBtnSetectBPM.setEnabled(!isChecked);
                mBpmEt.setEnabled(!isChecked);
                mBpmEtEnd.setEnabled(!isChecked);
                mBpmEtStart.setEnabled(!isChecked);
            }
        });

        mWaveFormView.setWaveformViewListener(new WaveFormView.WaveformViewListener() {
            @Override
            public void onSizeChange(int width) {
                mWidth = width;
            }
        });

        mWaveFormView.setWaveFormViewEditorListener(new WaveFormViewEditor.WaveFormViewEditorListener() {
            @Override
            public void onStartEndChange(double start, double end) {
                mTvStart.setText(TimeUtils.getStringPosition(start));
                mTvEnd.setText(TimeUtils.getStringPosition(end));
                mStartPercent = start / mDuration;
                mEndPercent = end / mDuration;
                mStartMs = start;
                mEndMs = end;
            }
        });

        v.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        // Sensitivity starts at 30 of 100 and is shown as a fraction with one decimal: 30 shows
        // 0.3, 37 shows 0.4.
        mFaderSensitive.setProgress(30);
        mTvAmp.setText("0.3");
        mFaderSensitive.setOnSeekBarChangeListener(new Fader.OnFaderChangeListener() {

            @Override
            public void onStopTrackingTouch(Fader slider) {
            }

            @Override
            public void onStartTrackingTouch(Fader slider) {
            }

            @Override
            public void onProgressChanged(Fader slider, float value, boolean b) {
                double percent = value / 100.0;
                mTvAmp.setText(String.format("%.1f", percent));
            }
        });

        mBtnSplit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sounds longer than 30000 ms are refused before any engine call.
                if (mDuration > 30000) {
                    Toast.makeText(getContext(), "Refuses to perform the action, there are to many samples to process (max 30 sec).", Toast.LENGTH_SHORT).show();
                    return;
                }
                mIsFinishProcessSplit = false;
                // The engine gets the fader as 0..1, so 45 becomes 0.45; mIsFinishProcessSplit
                // stays false until onEndProcessSplit.
                SynthAppJni.get().setEditorSensitive(mFaderSensitive.getProgress() / 100f);
            }
        });

        mSplitCotainer.setOnTouchListener(new View.OnTouchListener() {
            private GestureDetector gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    return super.onDoubleTap(e);
                }

                @Override
                public boolean onSingleTapConfirmed(MotionEvent event) {
                    if (mModeSplit != ModeSplit.DRAG || mPositions == null)
                        return super.onSingleTapConfirmed(event);
                    // A tap in DRAG mode adds a split at the tapped time, always snapped to the
                    // grid here whatever mIsQuantize says. Splits are added only after a split
                    // pass, which makes mPositions.
                    double positionMs = mDuration * SizeCalc.getPositionFromGrid(mStartWF, mOffsetWF, mWidth, event.getX());
                    positionMs = getPositionQuantize(positionMs);
                    addSplit(positionMs);
                    // The chosen segment is found again from its start, as the indexes moved.
                    mWaveFormView.playIndexFromPosition(mStartMs, false, false);
                    return super.onSingleTapConfirmed(event);
                }
            });

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Every event goes to the detector and is consumed, so single taps are confirmed
                // only after the double-tap wait has passed.
                gestureDetector.onTouchEvent(event);
                return true;
            }
        });

        mSeekBarange = (LooperView) v.findViewById(R.id.looperView);
        mSeekBarange.setStart(0);
        mSeekBarange.setEnd(1d);
        // The looper range is the visible window: low 0.25 and high 0.75 show the middle half of
        // the file through processWF(0.25, 0.5, true).
        mSeekBarange.setListener(new LooperView.LooperRangeListener() {
            @Override
            public void onRangeChanged(LooperView seekBar, double progressLow, double progressHigh, boolean fromUser) {
                try {
                    processWF(progressLow, progressHigh - progressLow, true);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onStartTracking(LooperView seekBar, double progressLow, double progressHigh) {
                // While the range is dragged the poller leaves the main cursor alone, since
                // processWF places it.
                mIsTrackIng = true;
            }

            @Override
            public void onStopTracking(LooperView seekBar, double progressLow, double progressHigh) {
                mIsTrackIng = false;
            }

            @Override
            public boolean canLoop() {
                return !mIsPreparing;
            }
        });

        // Hidden until a split pass ends.
        mBtnSendToChannel.setVisibility(View.GONE);

        v.findViewById(R.id.btnFiles).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFileList();
            }
        });

        mCbQuantize = (EDCheckBox) v.findViewById(R.id.cbQuantize);
        mCBWaveformLine = (EDCheckBox) v.findViewById(R.id.rbWaveFormLine);
        mCBWaveformLine.setCheckedChangeListener(new EDCheckBox.CheckedChangeListener() {
            @Override
            public void onCheckedChange(EDCheckBox checkBox, int value, boolean isChecked) {
                mWaveFormView.setNeedShowLineWave(isChecked);
                mWaveFormView.invalidate();
            }
        });

        mBtnBeatsDown = (Button) v.findViewById(R.id.btn_beats_down);
        mBtnBeatsUp = (Button) v.findViewById(R.id.btn_beats_up);
        mTvBeats = (TextView) v.findViewById(R.id.tv_beats);
        // 18 is the default note length, 1/16 in beats.
        mBeatIndex = 18;
        mTvBeats.setText(MainFragment.QUANTIZE[mBeatIndex]);
        mBtnBeatsUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBeatIndex++;
                if (mBeatIndex > MainFragment.QUANTIZE.length - 1)
                    mBeatIndex = MainFragment.QUANTIZE.length - 1;
                mTvBeats.setText(MainFragment.QUANTIZE[mBeatIndex]);
            }
        });
        mBtnBeatsDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBeatIndex--;
                if (mBeatIndex < 0)
                    mBeatIndex = 0;
                mTvBeats.setText(MainFragment.QUANTIZE[mBeatIndex]);
            }
        });

        mIsQuantize = true;
        mCbQuantize.setChecked(mIsQuantize);
        mCbQuantize.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mIsQuantize = mCbQuantize.isChecked();
            }
        });

        // The edited channel is opened in the engine last, after every view and listener is set
        // up.
        SynthAppJni.get().openEditorChannel(mChannel);
    }

    /**
     * A time already present returns its existing marker rather than adding a duplicate. Otherwise
     * the engine inserts the split and returns its index, and mPositions and mSplits are filled at
     * that same index so all three stay aligned. Needs mPositions to be set.
     */
    private SplitView addSplit(double positionMs) {
        if (mPositions.contains(positionMs)) {
            return mSplits.get(mPositions.indexOf(positionMs));
        }
        int index = SynthAppJni.get().addSplit(positionMs);
        mPositions.add(index, positionMs);
        return addSplitToView(index, positionMs);
    }

    /**
     * A marker that is first or last in mPositions is locked, and onAction never deletes a locked
     * marker. mPositions must already hold positionMs at index, since the lock test reads its
     * size. The view's x comes from mapping positionMs / mDuration into the visible window.
     */
    private SplitView addSplitToView(int index, double positionMs) {
        SplitView splitView = new SplitView(getContext());
        if (index == 0 || index == mPositions.size() - 1) {
            splitView.lock();
        }
        splitView.setIndex(index);
        splitView.setPositionMs(positionMs);
        splitView.setDurationMs(mDuration);
        splitView.setWidth(mWaveFormView.getmWidth());
        splitView.setListener(this);
        splitView.setLayoutParams(new FrameLayout.LayoutParams((int) getContext().getResources().getDimension(R.dimen.dim16), ViewGroup.LayoutParams.MATCH_PARENT));
        mSplits.add(index, splitView);
        mSplitCotainer.addView(splitView);
        splitView.setX(SizeCalc.getPositionInGrid(mStartWF, mOffsetWF, mWidth, positionMs / mDuration));
        // Inserting shifts the later markers, so all indexes are renumbered.
        orderSplitIndex();
        mWaveFormView.invalidate();
        return splitView;
    }

    /**
     * Afterwards each view's index equals its position in mSplits and mPositions, and the waveform
     * marks the start-quantize split at its new index.
     */
    private void orderSplitIndex() {
        for (int i = 0; i < mSplits.size(); i++) {
            mSplits.get(i).setIndex(i);
        }
        if (mSpliterStartQuantize != null) {
            mWaveFormView.updateSplitIsStartQ(mSpliterStartQuantize.getIndex(), true);
        }
    }

    /**
     * Opens at the last used path; choosing a file resets the editor and hands its path and length
     * to the engine.
     */
    void openFileList() {
        FileDialog fd = new FileDialog(getContext());
        fd.SetOnFileSelected(new FileDialog.IOnFileSelected() {
            @Override
            public void OnSelected(File f, int resultCode) {
                preparing();
                SynthAppJni.get().openFileEditor(f.getPath(), f.length());
            }

            @Override
            public void onOptionClick(final File f, int type, View v, final DialogFileListener listener) {
                PopupMenu popupMenu = new PopupMenu(getContext(), v);
                popupMenu.getMenuInflater().inflate(R.menu.file_option_menu, popupMenu.getMenu());
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.menu_open:
                                if (listener != null) {
                                    listener.onOpenFile(getContext(), f);
                                }
                                ((MainActivity) getActivity()).hideControls();
                                break;
                            case R.id.menu_delete:
                                new AlertDialog.Builder(getContext())
                                        .setTitle("Delete")
                                        .setMessage("Are you sure that you want to delete file \"" + f.getName() + "\"")
                                        // Specifying a listener allows you to take an action before dismissing the dialog.
                                        // The dialog is automatically dismissed when a dialog button is clicked.
                                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                f.delete();
                                                listener.onDeleteFile(f);
                                                ((MainActivity) getActivity()).hideControls();
                                            }
                                        })
                                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                            }
                                        })
                                        .show();
                                break;
                            default:
                                return false;
                        }
                        return true;
                    }
                });
                popupMenu.show();
                ((MainActivity) getActivity()).hideControls();
            }
        });

        String path = Pref.get(getContext()).getLastPath();
        fd.Show(FileUtil.getParentsOfPath(path), path, 0);
    }

    /**
     * Clears every split, both waveforms and the send button, shows Processing and blocks looping
     * until prepared runs; the looper range goes back to the whole file. Setting mPositions to
     * null also stops taps from adding splits until the next split pass.
     */
    private void preparing() {
        mWaveFormView.setSplit(null);
        mSplitCotainer.removeAllViews();
        mSplits.clear();
        mPositions = null;
        mBtnSendToChannel.setVisibility(View.GONE);
        mWaveFormView.setWave(null);
        mWaveFormView.invalidate();
        mWaveFormViewSelected.setWave(null);
        mTvProcess.setVisibility(View.VISIBLE);
        mTvProcess.setText("Processing");
        mIsPreparing = true;
        mSeekBarange.setStartEndParams(0, 1);
    }

    /**
     * The new sound is paused at its start, so the play toggle offers play.
     */
    private void prepared() {
        mBtnPlayPause.setChecked(false);
        mTvProcess.setVisibility(View.GONE);
        mIsPreparing = false;
    }

    /**
     * Sends consecutive segments, starting at the chosen one, to channels 0, 1, 2 and on, at most
     * 16. With 10 positions (9 segments) and the chosen index 2, it sends 7: segments 2..8 to
     * channels 0..6. Runs on a new thread and needs mPositions, which exists once the send button
     * is shown.
     */
    void processToAllChannel() {
        mIsProccessMode = true;
        new Thread() {
            @Override
            public void run() {
                SharedPreferences pref = getActivity().getSharedPreferences("com.example.electrodrum", Context.MODE_PRIVATE);
                int recIndex = pref.getInt(KEY_REC_CHANNEL_SEND, 1);
                SharedPreferences.Editor edit = pref.edit();
                edit.putInt(KEY_REC_CHANNEL_SEND, (recIndex + 1)).commit();
                mNumChannelToProccess = Math.min(mPositions.size() - 1 - mWaveFormView.getStartIndex(), 16);
                for (int i = 0; i < mNumChannelToProccess; i++) {
                    // Sending into the edited channel makes onDetach notify the listener.
                    if (i == mChannel) {
                        mNeedNotifyClose = true;
                    }
                    int channelIndex = mWaveFormView.getStartIndex() + i;
                    // Every file of one run shares the same counter value and differs by channel
                    // in its name.
                    SynthAppJni.get().processEditorIndexToChannel(App.PATH_RECORD + "/editRecord_" + (recIndex + 1) + "_" + i + ".wav", channelIndex, i);
                }
            }
        }.start();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The listener is taken only if the activity implements it; otherwise no close notice is
        // sent.
        if (getActivity() instanceof EditChannelFragmentListener) {
            mEditChannelListener = (EditChannelFragmentListener) getActivity();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The listener is told only when a send reached the edited channel; the reference is
        // dropped either way.
        if (mEditChannelListener != null && mNeedNotifyClose) {
            mEditChannelListener.onCloseEditChannelFragment(mChannel);
        }
        mEditChannelListener = null;
    }

    private void createWaveformContent(View view) {
        mTvStart.setText(TimeUtils.getStringPosition(start));
        mTvEnd.setText(TimeUtils.getStringPosition(end));
    }

    @Override
    public void onStart() {
        super.onStart();
        // The position poller runs only while the fragment is started.
        startThreadPosition();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Playback is paused and the toggle reset, so the button matches the engine on return.
        SynthAppJni.get().pauseEditor(0);
        mBtnPlayPause.setChecked(false);
        stopThreadPosition();
    }

    private void stopThreadPosition() {
        mIsRunning = false;
        // Interrupting wakes the 50 ms sleep; the loop then sees mIsRunning false and ends.
        if (mThread != null && mThread.isAlive()) {
            mThread.interrupt();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public synchronized void onFileLoadSuccess(int channel) {
        if (mIsProccessMode) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            mNumChannelToProccess--;
            if (mNumChannelToProccess == 0) {
                mMainHandler.sendEmptyMessage(-2);
            }
        } else {
            mMainHandler.sendEmptyMessage(channel);
        }
    }

    @Override
    public void onLoadFileError(int error) {
        // The label changes on the UI thread, where isAdded is checked again since the fragment
        // may be gone by then. mIsPreparing is set so the looper stays locked.
        if (!isAdded())
            return;
        mTvProcess.post(new Runnable() {
            @Override
            public void run() {
                if (!isAdded())
                    return;
                mIsPreparing = true;
                mTvProcess.setText("Error open file.");
            }
        });
    }

    /**
     * Opens the wfeditor file in external storage in the engine at the editor width, then reads
     * the duration and loads the whole file (window 0..1) through processWF, whose posted part
     * calls prepared. Afterwards mIsFirstReady lets the poller draw the cursor.
     */
    @Override
    public void onWaveformReady(int channel) {
        mCancle = true;
        synchronized (this) {
            mCancle = false;
            File tempF = new File(Environment.getExternalStorageDirectory() + "/wfeditor");
            try {
                mWFFileLen = tempF.length();
                SynthAppJni.get().openFileWaveform(tempF.getPath(), tempF.length(), (int) mWaveFormView.getmWidth());
                mDuration = SynthAppJni.get().getDurationEditor(0);
                mWaveFormView.setDuration(mDuration);
                processWF(0, 1, false);

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        mIsFirstReady = true;
    }

    /**
     * Sets the visible window, then reads its bytes from the engine. With clearSplit true, from
     * the looper range, the cursor and every marker move to the new window and the wave is set at
     * once. With it false, from onWaveformReady, the update is posted to the UI thread, the bytes
     * also fill the whole-file overview, and prepared ends the loading state.
     */
    private void processWF(double startWF, double offsetWF, boolean clearSplit) throws IOException {
        this.mStartWF = startWF;
        this.mOffsetWF = offsetWF;
        mWaveFormView.setStartWF(startWF);
        mWaveFormView.setOffsetWF(offsetWF);
        if (clearSplit) {

            mCursor.setTranslationX(SizeCalc.getPositionInGrid(mStartWF, mOffsetWF, mWidth, mPositionPercent));
            // mSplits is non-empty only after a split pass, so mPositions is set whenever this
            // loop runs.
            for (int i = 0; i < mSplits.size(); i++) {
                mSplits.get(i).setX(SizeCalc.getPositionInGrid(mStartWF, mOffsetWF, mWidth, mPositions.get(i) / mDuration));
            }
        }

        mBufferToWF = SynthAppJni.get().getWaveFormEditor(startWF, offsetWF);

        if (mCancle)
            return;

        if (clearSplit) {

            initPlayerValuesViews();
            mWaveFormView.setWave(mBufferToWF);
            mWaveFormView.invalidate();
        } else {
            mWaveFormView.post(new Runnable() {

                @Override
                public void run() {
                    if (mCancle)
                        return;
                    initPlayerValuesViews();
                    if (mBufferToWFSelected == null)
                        mBufferToWFSelected = new byte[mBufferToWF.length];

                    System.arraycopy(mBufferToWF, 0, mBufferToWFSelected, 0, mBufferToWF.length);

                    mWaveFormViewSelected.setWave(mBufferToWFSelected);
                    mWaveFormViewSelected.invalidate();
                    mWaveFormView.setWave(mBufferToWF);
                    mWaveFormView.invalidate();
                    prepared();
                }
            });
        }
    }

    private byte getRmsPure(byte[] buffer, int width) {
        byte max = 0;
        int scale = 1;
        for (int i = 0; i < width; i++) {
            byte value = buffer[i];
            max = (byte) Math.max(Math.abs(value), max);
            if (max != 0 && max == Math.abs(value)) {
                scale = max / value;
            }
        }
        return (byte) (max * scale);
    }

    private byte getRms(byte[] buffer, int width) {
        byte max = 0;
        for (int i = 0; i < width; i++) {
            byte value = buffer[i];
            max = (byte) Math.max(Math.abs(value), max);
        }
        return max;
    }

    @Override
    public void onEOF(int channel) {
    }

    @Override
    public void onEndRecordBeat(int channel) {
    }

    @Override
    public void onLoadSaveSuccess(int channel) {
    }

    @Override
    public void onSaveSuccess(int channel) {
    }

    @Override
    public void onProgramQuantizeChange(int channel) {
    }

    /**
     * Rebuilds the splits on the UI thread from the engine's positions: the anchor is cleared, the
     * duration reread, both lists refilled in engine order with one marker each, first and last
     * locked, the send button shown and the first segment chosen.
     */
    @Override
    public void onEndProcessSplit(int length) {
        if (!isAdded() || getActivity() == null)
            return;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isAdded() || getActivity() == null)
                    return;
                mSpliterStartQuantize = null;
                initPlayerValuesViews();
                mDuration = SynthAppJni.get().getDurationEditor(0);
                SynthAppJni.get().processWaveFormChannel(-2, (int) mWaveFormView.getmWidth(), 0, 1f);
                // Any earlier list is replaced, not merged.
                mPositions = asList(SynthAppJni.get().getEditorPositions());
                mWaveFormView.setSplit(mPositions);
                mWaveFormView.invalidate();
                mSplitCotainer.removeAllViews();
                mSplits.clear();
                mBtnSendToChannel.setVisibility(View.VISIBLE);
                for (int i = 0; i < mPositions.size(); i++) {
                    addSplitToView(i, mPositions.get(i));
                }
                mWaveFormView.playIndexFromPosition(0, false, false);
                mIsFinishProcessSplit = true;
            }
        });

    }

    /**
     * Boxes the engine's array into a new list in the same order; an empty array gives an empty
     * list.
     */
    private ArrayList<Double> asList(double[] editorPositions) {
        ArrayList<Double> result = new ArrayList<>();
        for (int i = 0; i < editorPositions.length; i++) {
            result.add(editorPositions[i]);
        }
        return result;
    }

    /**
     * -2 is the editor channel. The buffer is one byte per pixel of width and is reused while the
     * width is unchanged. The copy index and the last loading index restart at 0 for the new file.
     */
    @Override
    public void onWaveformOpenLongFile(int channel) {
        if (channel == -2) {
            if (mTempWaveFormFile == null || mTempWaveFormFile.length != (int) mWaveFormView.getmWidth()) {
                mTempWaveFormFile = new byte[(int) mWaveFormView.getmWidth()];
            }
            mIndexWaveForm = 0;
            mWFSample = 0;
            mWfProcessLongFile = true;
        }
    }

    @Override
    public void onWaveformSelectedReady(final int channel) {
        if (!isAdded())
            return;
        // The overview bytes come from the engine under -3; a null buffer ends here and leaves the
        // processing label shown.
        byte[] wfBuffer = SynthAppJni.get().getWaveformChannel(-3, channel);
        if (wfBuffer != null) {
            final byte[] temp = new byte[channel];
            for (int i = 0; i < temp.length; i++) {
                temp[i] = wfBuffer[i];
            }
            mWaveFormViewSelected.setWave(wfBuffer);
        } else {
            return;
        }
        if (!isAdded() || getActivity() == null)
            return;

        // The label is hidden and the overview redrawn on the UI thread.
        mWaveFormViewSelected.post(new Runnable() {
            @Override
            public void run() {
                if (!isAdded() || getActivity() == null)
                    return;
                mTvProcess.setVisibility(View.GONE);
                mWaveFormViewSelected.invalidate();
            }
        });
    }


    @Override
    public void onEditorBpmDetected(final int bpm, int startMs) {
        if (!isAdded())
            return;
        // Sets mBpm, the grid tempo, and the label on the UI thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mBpm = bpm;
                mBpmEt.setText("" + bpm);
            }
        });
    }

    /**
     * Labels show the looper bounds as times: a range of 0.25..0.75 over an 8000 ms file labels
     * 2000 and 6000 ms.
     */
    private void initPlayerValuesViews() {
        mTvStart.setText(TimeUtils.getStringPosition(mSeekBarange.getStart() * mDuration));
        mTvEnd.setText(TimeUtils.getStringPosition(mSeekBarange.getEnd() * mDuration));
    }

    /**
     * Runs on the poller thread: fetches the live input once, then draws it on the UI thread, or
     * the silence buffer when there is none.
     */
    private void invaldiateRecordMode() {
        final float[] buffer = SynthAppJni.get().getRecordWaveformEditor();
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

    /**
     * Any earlier thread is stopped first so only one poller runs. It ticks every 50 ms, about 20
     * times a second, drawing the live input while recording, or the cursor once a waveform is
     * ready. mIsRunning is set before the thread starts, so a stop that comes first still ends it,
     * and a thread that is no longer mThread ends too, should it miss the stop before a restart.
     */
    private void startThreadPosition() {
        stopThreadPosition();
        mIsRunning = true;
        mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (mIsRunning && mThread == Thread.currentThread()) {
                    try {
                        if (mIsRecord)
                            invaldiateRecordMode();
                        else if (mIsFirstReady) {
                            invaldiatePlayingMode();
                        }
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        mThread.start();
    }

    /**
     * Runs on the poller thread. The first tick with mWidth 0 only reads the widths and returns.
     */
    private void invaldiatePlayingMode() {

        if (mWidth == 0) {
            mWidth = mWaveFormView.getWidth();
            mWidthSelected = mWaveFormViewSelected.getmWidth();
            return;
        }

        // For a long file, bytes from mIndexWaveForm up to the engine's loading index are copied
        // each tick, and a redraw is asked only when that index moved. Copying stops once the
        // index is within 100 of the overview width: at width 1000, once it reaches 900.
        if (mWfProcessLongFile && mTempWaveFormFile != null && mWFSample < mWaveFormViewSelected.getmWidth() - 100) {
            mWFSample = SynthAppJni.get().getWFIndexLoading(-2);
            if (mIndexWaveForm == mWFSample)
                mNeedInvlidateWF = false;
            else
                mNeedInvlidateWF = true;
            for (int i = mIndexWaveForm; i < mWFSample; i++) {
                mTempWaveFormFile[i] = SynthAppJni.get().getWaveFormSample(-2, i);
            }
            mIndexWaveForm = mWFSample;

        } else {
            mNeedInvlidateWF = false;
        }

        // Cursor moves are posted to the UI thread. The main cursor maps the fraction into the
        // visible window and stays still while the range is dragged; the overview cursor is the
        // fraction times the overview width, so 0.5 of 800 px is 400 px.
        mPositionPercent = SynthAppJni.get().getRealPositionPercentEditor();
        mCursor.post(new Runnable() {
            @Override
            public void run() {
                if (mNeedInvlidateWF) {
                    mWaveFormView.setWave(mTempWaveFormFile);
                    mWaveFormView.invalidate();
                }
                if (!mIsTrackIng) {
                    mCursor.setTranslationX(SizeCalc.getPositionInGrid(mStartWF, mOffsetWF, mWidth, mPositionPercent));
                }

                mCursorSelected.setTranslationX((float) (mPositionPercent * mWaveFormViewSelected.getmWidth()));
            }
        });
    }

    /**
     * Reads a neighbour on each side, so splitIndex must be from 1 to size - 2. Without quantize a
     * move must keep 20 ms from each: between 1000 and 2000 ms it allows 1020 to 1980 exclusive.
     * With quantize it only has to stay strictly between them.
     */
    @Override
    public boolean canSeek(int splitIndex, double positionMs) {
        if (mIsQuantize)
            return canSeekQ(splitIndex, positionMs);
        return positionMs - MIN_DISTANCE_MS > mPositions.get(splitIndex - 1) && positionMs + MIN_DISTANCE_MS < mPositions.get(splitIndex + 1);
    }

    private boolean canSeekQ(int splitIndex, double positionMs) {
        return positionMs > mPositions.get(splitIndex - 1) && positionMs < mPositions.get(splitIndex + 1);
    }

    /**
     * Moves the split in the view and in the engine, and returns the marker's new x in pixels for
     * that time.
     */
    @Override
    public float onSeekSplit(int index, double ms) {
        mWaveFormView.updateSplit(index, ms);
        mWaveFormView.invalidate();
        SynthAppJni.get().updateSplitPosition(index, ms);
        return SizeCalc.getPositionInGrid(mStartWF, mOffsetWF, mWidth, ms / mDuration);
    }

    @Override
    public double getPositionSplit(double projectPositionX) {
        // Turns a marker x into ms within the visible window and, with quantize on, snaps it to
        // the grid.
        double ms = SizeCalc.getPositionFromGrid(mStartWF, mOffsetWF, mWidth, projectPositionX) * mDuration;
        if (mIsQuantize) {
            ms = getPositionQuantize(ms);
        }
        return ms;
    }

    @Override
    public void onStartSeekSplit(int index, double ms) {
        // Only the view's seek highlight changes here and on end seek; the engine learns the
        // position through onSeekSplit.
        mWaveFormView.updateSplitStartSeek(index, ms);
        mWaveFormView.invalidate();
    }

    @Override
    public void onEndSeekSplit(int index, double ms) {
        mWaveFormView.updateSplitEndSeek(index, ms);
        mWaveFormView.invalidate();
    }

    @Override
    public boolean onAction(SplitView splitView) {
        // The file's start and end (locked) are not deleted.
        if (mModeSplit == ModeSplit.DELETE && !splitView.isLock()) {
            // Deleting the anchor clears it first, so the grid falls back to starting at time 0.
            if (splitView == mSpliterStartQuantize) {
                mWaveFormView.updateSplitIsStartQ(splitView.getIndex(), false);
                mSpliterStartQuantize = null;
            }
            // The index is read before orderSplitIndex renumbers, so the engine, mPositions and
            // mSplits each lose the same entry.
            SynthAppJni.get().deleteSplit(splitView.getIndex());
            mPositions.remove(splitView.getIndex());
            mSplitCotainer.removeView(splitView);
            mSplits.remove(splitView.getIndex());
            splitView.setDeleted();
            orderSplitIndex();
            // The chosen segment is found again from its start, as the indexes moved.
            mWaveFormView.playIndexFromPosition(mStartMs, false, false);
            return true;
        } else if (mModeSplit == ModeSplit.START_QUANTIZE) {
            return updateStartSplitQuantize(splitView);
        }
        return false;
    }

    /**
     * Tapping the anchor again clears it; tapping another split moves the anchor there, so at most
     * one split is the anchor.
     */
    private boolean updateStartSplitQuantize(SplitView splitView) {
        if (mSpliterStartQuantize == splitView) {
            mSpliterStartQuantize.setStartQuantize(false);
            mWaveFormView.updateSplitIsStartQ(splitView.getIndex(), false);
            mWaveFormView.invalidate();
            mSpliterStartQuantize = null;
            return true;
        }
        if (mSpliterStartQuantize != null) {
            mSpliterStartQuantize.setStartQuantize(false);
        }
        mSpliterStartQuantize = splitView;
        mWaveFormView.updateSplitIsStartQ(splitView.getIndex(), true);
        mWaveFormView.invalidate();
        splitView.setStartQuantize(true);
        return true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A recording still running is cancelled, then edit mode ends and callbacks stop.
        if (mIsRecord)
            SynthAppJni.get().cancelRecordEditor();
        SynthAppJni.get().setEditMode(false);
        SynthAppJni.get().removeListener(this);

    }

    /**
     * Counts whole grid steps in ms. 60*1000/mBpm is integer division, so 140 bpm gives 428 ms a
     * beat, and mBpm must not be 0. At 120 bpm with 1/16, 1000 ms is step 8.
     */
    int getCurrentBeat(double ms){
        return (int)(ms / (60*1000 / mBpm * beats[mBeatIndex]*4));
    }

    /**
     * Snaps ms to the grid with SizeCalc.msToBeat at mBpm and the chosen note length. When an
     * anchor split exists the grid starts there: the offset from the anchor is snapped and the
     * anchor is added back.
     */
    double getPositionQuantize(double ms) {
        if (mSpliterStartQuantize != null) {
            return SizeCalc.msToBeat(ms -  mSpliterStartQuantize.getPositionMs(), mBpm, beats[mBeatIndex]) +  mSpliterStartQuantize.getPositionMs();
        }
        return SizeCalc.msToBeat(ms,mBpm,beats[mBeatIndex]);
    }

    private double getUnitQuantizeMS() {
        return SizeCalc.getUnitQuantizeMS(mBpm,(beats[mBeatIndex]));
    }

    /**
     * Told the edited channel when the fragment detaches after a send into it.
     */
    public interface EditChannelFragmentListener {
        public void onCloseEditChannelFragment(int channel);
    }

    /**
     * DRAG lets taps add splits, DELETE removes a tapped unlocked split, and START_QUANTIZE makes
     * a tapped split the grid anchor.
     */
    public enum ModeSplit {
        DRAG, START_QUANTIZE, DELETE
    }
}
