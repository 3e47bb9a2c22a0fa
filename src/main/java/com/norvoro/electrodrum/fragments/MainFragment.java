/*
 * Runs the main drum-machine screen: a 4x4 grid of sixteen Channel pads drawn on a CanvasView, a
 * slide-up piano, and tool panels swapped into a child container. It also holds the BPM, quantize
 * and beat-record controls, all backed by the native engine through SynthAppJni.get(). Eight
 * toggle buttons act as one group that picks which ToolsFragment fills the drawer, and
 * mCurrentFragment and mCurrentChannel hold what is shown and for which channel. While the
 * fragment is started, a background loop polls playback positions about every 40 ms and posts
 * redraws. Engine callbacks become mMainHandler message codes, so toasts, dialogs and the UI reset
 * after a load run on the handler's thread.
 */
package com.norvoro.electrodrum.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.PopupMenu;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.norvoro.electrodrum.App;
import com.norvoro.electrodrum.MainActivity;
import com.norvoro.electrodrum.R;
import com.norvoro.electrodrum.SynthAppJni;
import com.norvoro.electrodrum.Utils.FileLoader;
import com.norvoro.electrodrum.Utils.SizeCalc;
import com.norvoro.electrodrum.Utils.TimeUtils;
import com.norvoro.electrodrum.models.Channel;
import com.norvoro.electrodrum.models.DialogFileListener;
import com.norvoro.electrodrum.views.CanvasView;
import com.norvoro.electrodrum.views.EDCheckBox;
import com.norvoro.electrodrum.views.OpenView;
import com.norvoro.electrodrum.views.ToolBarChannel;
import com.norvoro.electrodrum.views.ToolBarProgram;
import com.norvoro.electrodrum.views.ToolBarSeq;
import com.norvoro.electrodrum.views.dialogs.DialogFileName;
import com.norvoro.electrodrum.views.dialogs.FileDialog;
import com.norvoro.electrodrum.views.pianoview.PianoContainerView;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

/**
 * Listens to pad events as Channel.ChannelListener, to engine events as SynthAppJni.JniListener,
 * and to sequencer record and play changes from the sequencer toolbar and the per-channel
 * SequencerFragment, and turns each into pad, piano or engine updates.
 */
public class MainFragment extends BaseFragment implements Channel.ChannelListener, SynthAppJni.JniListener, ToolBarSeq.ToolBarSeqListener, SequencerFragment.SequencerFragmentListener {

    public static final int MODE_PLAYER = 0;
    public static final int MODE_RECORDER = 1;
    public static final int MODE_FILES = 2;
    public static final int MODE_EDIT = 3;

    private View mViewLoading;

    private View mEditorContainer;

    private CanvasView mCanvasView;
    private TextView mBpmEt;

    /**
     * Holds the sixteen pads by index 0 to 15. mChannels holds the same objects, so a state change
     * made through either array shows in both. initChannelViews fills it in onViewCreated, and the
     * polling thread and every handler that index it rely on it being full.
     */
    Channel mChannelArr[] = new Channel[16];

    /**
     * Grid view of the same pads: mChannels[i][j] is mChannelArr[i * 4 + j], so row 2, column 1 is
     * pad 9. CanvasView receives this grid to draw.
     */
    Channel mChannels[][] = new Channel[4][4];
    private boolean mIsOpen;
    private Button mBtnBeatsDown;
    private Button mBtnBeatsUp;
    private ToggleButton mBtnRecrodBeat;

    /**
     * Index into QUANTIZE of the master quantize step, kept between 0 and 24 by the beats buttons
     * and sent to the engine with setQuantize on every change. It is re-read from
     * getMasterQuantize in initViews and after each load.
     */
    private int mBeatIndex;
    /**
     * The polling thread writes mRecordPositionSec, and the runnable posted to the UI thread reads
     * it. mLastRecordPositionSec is only touched on the UI thread, so the record label is
     * rewritten only when the whole second changes.
     */
    private int mLastRecordPositionSec;
    private int mRecordPositionSec;
    private TextView mTvBeats;
    private TextView mTvRecord;
    private ToggleButton mBtnDisplayMixer;
    private EDCheckBox mCbQuantize;

    private PianoContainerView mPiano;
    private View mToolsContainer;

    /**
     * Channel (0 to 15) that the channel-level panels and the channel toolbar work on. Only the
     * channel toolbar changes it, and updateUi sets it back to 0. Each change is also sent to the
     * engine with setCurrentChannel.
     */
    private int mCurrentChannel;
    /**
     * Engine mode, read once in onCreateView and handed to the canvas and to every pad. It is not
     * read again after a load.
     */
    private int mMode;
    private boolean needOpenDrawer;
    /**
     * Pad that follows the selected channel. It is set at init, on each channel selection and
     * after a load.
     */
    private Channel mWaveChannel;
    /**
     * Closed position of the piano. initViews captures it after findViews has pushed the piano
     * down by its own height, and hidePiano slides the piano back to it.
     */
    private float mPianoTranslate;
    private View mViewChannelCompnent;

    private ToolBarChannel mToolbarChannel;
    /**
     * Labels for the 25 quantize steps, from "4/1" at index 0 to "1/64" at index 24. The engine
     * receives the index, not the label.
     */
    public static final String[] QUANTIZE = new String[]{"4/1", "2/1d", "2/1t", "2/1", "1/1d", "1/1t", "1/1", "1/2d", "1/2t", "1/2", "1/4d", "1/4t", "1/4", "1/8d", "1/8t", "1/8", "1/16d", "1/16t", "1/16", "1/32d", "1/32t", "1/32", "1/64d", "1/64t", "1/64"};
    private boolean isPressAgain;
    private ToolBarProgram mToolbarProgram;
    private ToggleButton mBtnDisplayLfo;
    private ToggleButton mBtnDisplayFx;
    private ToggleButton mBtnDisplayContrler;
    private ToggleButton mBtnDisplaySequencer;
    /**
     * Both fields are volatile because the UI thread writes them while the polling loop reads them
     * on every pass. mThread also serves as the identity check that retires an older worker.
     */
    private volatile Thread mThread;
    private volatile boolean mIsStop;
    /**
     * Panel that is shown, or that will be re-added when the drawer opens. It can be set without
     * being added (findViews and updateUi create a ChannelFragment this way), so callers check
     * isAdded before calling into it from outside the drawer path.
     */
    private ToolsFragment mCurrentFragment;
    private ToggleButton mBtnPiano;
    private ToggleButton mBtnDisplaySequencerMaster;
    /**
     * Last per-channel FxFragment created by the FX toggle.
     */
    private FxFragment mFxFragment;
    private ToggleButton mBtnDisplayMasterFx;
    private ToggleButton mBtnDisplayChannel;
    private OpenView mBtnOpenDrawer;

    private Runnable mRunnableCloseAnimation = new Runnable() {
        @Override
        public void run() {
            closeAnimation();
        }
    };

    /**
     * Given to each new MixerFragment. When the mixer resumes, the canvas is hidden so the pad
     * grid is not shown alongside the mixer.
     */
    private MixerFragment.MixerFragmentListener mMixerFragmentListener = new MixerFragment.MixerFragmentListener() {
        @Override
        public void onResume() {
            if (mCanvasView.getVisibility() != View.GONE) {
                mCanvasView.setVisibility(View.GONE);
            }
        }
    };
    private PianoContainerView.PianoContainerViewListener mPianoLayoutListener = new PianoContainerView.PianoContainerViewListener() {
        @Override
        public void onVisibilityPianoChanged(boolean isShow) {
            // When the piano closes, a visible sequencer, mixer or controller (whose first two pads
            // are the piano's) re-reads its state from the engine.
            if (!isShow) {
                if (mCurrentFragment != null && mCurrentFragment.isAdded()) {
                    if (mCurrentFragment.getTypeFragment() == ToolsFragment.Type.SEQUENCER
                            || mCurrentFragment.getTypeFragment() == ToolsFragment.Type.MIXER
                            || mCurrentFragment.getTypeFragment() == ToolsFragment.Type.CONTROLLER) {
                        if (mCurrentFragment.getTypeFragment() == ToolsFragment.Type.SEQUENCER) {
                            ((SequencerFragment)mCurrentFragment).updatePattern();
                        } else if (mCurrentFragment.getTypeFragment() == ToolsFragment.Type.MIXER) {
                            ((MixerFragment)mCurrentFragment).updateProgram(SynthAppJni.get().getCurrentProgram());
                        } else if (mCurrentFragment.getTypeFragment() == ToolsFragment.Type.CONTROLLER) {
                            ((ControlerFragment)mCurrentFragment).updateViews();
                        }

                    }
                }
            }
        }

        // Record state toggled on the piano is passed to the sequencer panel only if that is the
        // panel shown. It is always passed to that channel's pad, so channel must be 0 to 15.
        @Override
        public void onRecordSeqChanged(int channel, boolean isRecord) {
            if (mCurrentFragment != null && mCurrentFragment.isAdded()) {
                if (mCurrentFragment.getTypeFragment() == ToolsFragment.Type.SEQUENCER) {
                    ((SequencerFragment) mCurrentFragment).updateRecordState(channel, isRecord);
                }
            }

            mChannelArr[channel].setIsRecordSeq(isRecord);
        }
    };

    /**
     * Public no-argument constructor needed for the framework to recreate the fragment.
     * newInstance just calls it, with no arguments to carry.
     */
    public MainFragment() {
    }

    public static MainFragment newInstance() {
        return new MainFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // mMode is read here, before onViewCreated, because initViews and initChannelViews hand it
        // to the canvas and pads. The listener added here is removed in onDestroyView, so engine
        // callbacks reach this fragment only while its view exists.
        View v = inflater.inflate(R.layout.fragment_main, container, false);
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

        mMode = SynthAppJni.get().getMode();

        SynthAppJni.get().addListener(this);
        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // The order matters. findViews sets the piano's starting offset that initViews then
        // captures, and initChannelViews must fill the pads before onStart starts the polling
        // thread that reads them.
        findViews(view);
        initViews();
        initChannelViews();
    }

    private void findViews(View view) {
        mCbQuantize = (EDCheckBox) view.findViewById(R.id.cbQuantize);
        mViewLoading = view.findViewById(R.id.view_loading);
        mEditorContainer = view.findViewById(R.id.editorContainer);
        mToolbarProgram = (ToolBarProgram) view.findViewById(R.id.toolbar_program);
        mBtnRecrodBeat = (ToggleButton) view.findViewById(R.id.btnRecordBeat);
        mViewChannelCompnent = view.findViewById(R.id.v_channel_components);
        mCanvasView = (CanvasView) view.findViewById(R.id.canvasView);
        mBtnDisplayContrler = (ToggleButton) view.findViewById(R.id.btnShowControler);
        mBtnDisplayFx = (ToggleButton) view.findViewById(R.id.btnDisplayFx);
        mBtnDisplaySequencer = (ToggleButton) view.findViewById(R.id.btnDisplaySequencer);
        mBtnDisplayChannel = (ToggleButton) view.findViewById(R.id.btnDisplayChannel);
        mBtnDisplayLfo = (ToggleButton) view.findViewById(R.id.btnDisplayLfo);
        mBtnDisplayMasterFx = (ToggleButton) view.findViewById(R.id.btnShowMasterFx);
        mBtnDisplaySequencerMaster = (ToggleButton) view.findViewById(R.id.btnDisplaySequencerMaster);

        mBtnBeatsDown = (Button) view.findViewById(R.id.btn_beats_down);
        mBtnBeatsUp = (Button) view.findViewById(R.id.btn_beats_up);
        mTvBeats = (TextView) view.findViewById(R.id.tv_beats);
        mTvRecord = (TextView) view.findViewById(R.id.tv_record);

        mBtnDisplayMixer = (ToggleButton) view.findViewById(R.id.btn_show_mixer);
        mPiano = (PianoContainerView) view.findViewById(R.id.v_piano);
        // The piano is sized from the shorter screen side minus the dim48 dimension. On a 1080 x
        // 1920 px screen where dim48 resolves to 144 px, the height is 1080 - 144 = 936 px. The
        // piano is then moved down by that same height, so it starts out of view.
        int pianoHeight = SizeCalc.getScreenSize(getContext()).y < SizeCalc.getScreenSize(getContext()).x ?
                SizeCalc.getScreenSize(getContext()).y : SizeCalc.getScreenSize(getContext()).x;
        mPiano.getLayoutParams().height = pianoHeight - getResources().getDimensionPixelSize(R.dimen.dim48);
        mPiano.setTranslationY(mPiano.getLayoutParams().height);
        mPiano.setListener(mPianoLayoutListener);
        mBtnPiano = (ToggleButton) view.findViewById(R.id.btn_piano);

        // A program change goes to the shown tool panel and, if the piano is visible, to the piano
        // as well.
        mToolbarProgram.setListener(new ToolBarProgram.ToolBarProgramListener() {
            @Override
            public void onProgramChange(int progNum) {
                if (mCurrentFragment != null && mCurrentFragment.isAdded()) {
                    mCurrentFragment.updateProgram(progNum);
                }
                if (mPiano.getVisibility() == View.VISIBLE) {
                    mPiano.onProgramChange();
                }
            }
        });

        view.findViewById(R.id.btn_menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopup(v);
            }
        });

        mBpmEt = (TextView) view.findViewById(R.id.etBpm);

        mToolsContainer = view.findViewById(R.id.tools_container);

        mToolbarChannel = (ToolBarChannel) view.findViewById(R.id.toolbar_channel);

        mToolbarChannel.setVisibility(View.GONE);

        mBtnOpenDrawer = (OpenView) view.findViewById(R.id.btnOpenDrawer);
        // When the button reports not open, the drawer is closed. Otherwise the toolbars are
        // restored as mCurrentFragment asks and the current pad is highlighted. The same fragment
        // instance that closeDrawer removed is then re-added, with its own channel written back
        // into its arguments first.
        mBtnOpenDrawer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!mBtnOpenDrawer.isOpen()) {
                    closeDrawer();
                } else {
                    mToolbarChannel.setVisibility(mCurrentFragment.getDisplayToolBarChannel());
                    mToolbarProgram.setVisibility(mCurrentFragment.getDisplayToolBarProgram());

                    mChannelArr[mCurrentChannel].setCurrent();

                    mToolsContainer.setVisibility(View.VISIBLE);
                    mCurrentFragment.getArguments().putInt(ToolsFragment.ARG_CHANNEL, mCurrentFragment.getChannel());
                    replaceToolFragment(mCurrentFragment);

                    if (mCurrentFragment instanceof MixerFragment && mCanvasView.getVisibility() == View.VISIBLE) {
                        mCanvasView.setVisibility(View.GONE);
                    }
                }
            }
        });

        // Default panel for the first opening of the drawer: a ChannelFragment for channel 0,
        // since mCurrentChannel is still 0 here. It is created but not added.
        mCurrentFragment = ChannelFragment.newInstance(mCurrentChannel);
    }

    /**
     * Closes the drawer. It drops the pad highlight, hides both toolbars and the tools container,
     * and shows the canvas again. It removes mCurrentFragment but keeps the reference, so
     * reopening shows the same panel.
     */
    private void closeDrawer() {
        mChannelArr[mCurrentChannel].resetCurrent();
        mToolbarChannel.setVisibility(View.GONE);
        mToolbarProgram.setVisibility(View.GONE);
        mToolsContainer.setVisibility(View.GONE);
        if (mCanvasView.getVisibility() == View.GONE) {
            mCanvasView.setVisibility(View.VISIBLE);
        }
        // commitAllowingStateLoss lets this removal go through even after the fragment state has
        // been saved, for example when updateUi runs from a late engine callback.
        getChildFragmentManager().beginTransaction().remove(mCurrentFragment).commitAllowingStateLoss();
    }

    private void initViews() {

        // Moves one step along QUANTIZE and clamps at the last index. At 24 ("1/64") a press
        // leaves the index at 24 but still resends it to the engine.
        mBtnBeatsUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBeatIndex++;
                if (mBeatIndex > QUANTIZE.length - 1) {
                    mBeatIndex = QUANTIZE.length - 1;
                }
                mTvBeats.setText(QUANTIZE[mBeatIndex]);
                SynthAppJni.get().setQuantize(mBeatIndex);
            }
        });
        // Moves one step back and clamps at 0. At index 0 a press keeps "4/1" and resends 0.
        mBtnBeatsDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBeatIndex--;
                if (mBeatIndex < 0) {
                    mBeatIndex = 0;
                }
                mTvBeats.setText(QUANTIZE[mBeatIndex]);
                SynthAppJni.get().setQuantize(mBeatIndex);
            }
        });

        // Turns master quantize on or off in the engine, following the box's new checked state.
        mCbQuantize.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SynthAppJni.get().setIsMasterQuantize(mCbQuantize.isChecked());
            }
        });

        // Moves the highlight from the old pad to the new one, then stores the choice here and in
        // the engine. After that it refreshes whatever panel sits in channel_container.
        mToolbarChannel.setListener(new ToolBarChannel.ToolBarChannelListener() {
            @Override
            public void onChannelSelected(int channelNum) {
                mChannelArr[mCurrentChannel].resetCurrent();
                mWaveChannel = mChannelArr[channelNum];
                mCurrentChannel = channelNum;
                mChannelArr[mCurrentChannel].setCurrent();
                SynthAppJni.get().setCurrentChannel(channelNum);
                Fragment f = getChildFragmentManager().findFragmentById(R.id.channel_container);

                // FX, channel, LFO and sequencer panels switch channel in place. Any other tool
                // panel has its ARG_CHANNEL rewritten and is detached and reattached, which
                // rebuilds its view so it reads the new argument.
                if (f instanceof ToolsFragment) {
                    if (f instanceof FxFragment
                            || f instanceof ChannelFragment
                            || f instanceof LfoFragment
                            || f instanceof SequencerFragment) {
                        ((ToolsFragment) f).updateChannel(mCurrentChannel);
                    } else {
                        f.getArguments().putInt(ToolsFragment.ARG_CHANNEL, mCurrentChannel);

                        getChildFragmentManager().beginTransaction()
                                .detach(f)
                                .attach(f)
                                .commit();
                    }
                }
            }
        });

        mBtnRecrodBeat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Recording needs the shared or full-version state. Otherwise the purchase dialog
                // opens and the toggle is unchecked again. Checked starts recording into
                // beatRecord.wav and shows the elapsed-time label. Unchecked hides the label and
                // stops recording, and the engine's onEndRecordBeat result then drives the save
                // dialog.
                if (isShared() || isFullVersion()) {
                    if (mBtnRecrodBeat.isChecked()) {
                        SynthAppJni.get().startRecordBeat(getRecordFileBeat());
                        mTvRecord.setVisibility(View.VISIBLE);
                    } else {
                        mTvRecord.setVisibility(View.GONE);
                        SynthAppJni.get().stopRecordBeat();
                    }
                } else {
                    ((MainActivity) getActivity()).showPurchaseDialog("record");
                    mBtnRecrodBeat.setChecked(false);
                }
            }
        });

        // The eight display toggles act as one group: each click unchecks the other seven. The
        // program-wide panels (mixer, master FX, master sequencer and controller) show the program
        // toolbar, hide the channel toolbar and drop the pad highlight.
        mBtnDisplayMixer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mToolbarChannel.getVisibility() != View.GONE) {
                    mToolbarChannel.setVisibility(View.GONE);
                }
                if (mToolbarProgram.getVisibility() != View.VISIBLE) {
                    mToolbarProgram.setVisibility(View.VISIBLE);
                }
                mBtnDisplayContrler.setChecked(false);
                mBtnDisplaySequencerMaster.setChecked(false);
                mBtnDisplayLfo.setChecked(false);
                mBtnDisplaySequencer.setChecked(false);
                mBtnDisplayChannel.setChecked(false);
                mBtnDisplayFx.setChecked(false);
                mBtnDisplayMasterFx.setChecked(false);
                if (mBtnDisplayMixer.isChecked()) {
                    mChannelArr[mCurrentChannel].resetCurrent();
                    replaceToolFragment(MixerFragment.newInstance(mMixerFragmentListener));
                } else {
                    // A click on the panel that is already open unchecks its toggle, so the toggle
                    // is checked again to keep one button selected. For the mixer, master FX and
                    // FX panels, this second click instead switches the canvas between shown and
                    // hidden.
                    mBtnDisplayMixer.setChecked(true);
                    if (mCanvasView.getVisibility() == View.GONE) {
                        mCanvasView.setVisibility(View.VISIBLE);
                    } else if (mCanvasView.getVisibility() == View.VISIBLE) {
                        mCanvasView.setVisibility(View.GONE);
                    }
                }
            }
        });

        mBtnDisplayMasterFx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mToolbarChannel.getVisibility() != View.GONE) {
                    mToolbarChannel.setVisibility(View.GONE);
                }
                if (mToolbarProgram.getVisibility() != View.VISIBLE) {
                    mToolbarProgram.setVisibility(View.VISIBLE);
                }
                mBtnDisplayMixer.setChecked(false);
                mBtnDisplayContrler.setChecked(false);
                mBtnDisplaySequencerMaster.setChecked(false);
                mBtnDisplayLfo.setChecked(false);
                mBtnDisplaySequencer.setChecked(false);
                mBtnDisplayChannel.setChecked(false);
                mBtnDisplayFx.setChecked(false);
                if (mBtnDisplayMasterFx.isChecked()) {
                    mChannelArr[mCurrentChannel].resetCurrent();
                    // Passes -1 where a channel number goes. The master sequencer does the same.
                    replaceToolFragment(FxFragment.newInstance(-1));
                } else {
                    mBtnDisplayMasterFx.setChecked(true);
                    if (mCanvasView.getVisibility() == View.GONE) {
                        mCanvasView.setVisibility(View.VISIBLE);
                    } else if (mCanvasView.getVisibility() == View.VISIBLE) {
                        mCanvasView.setVisibility(View.GONE);
                    }
                }
            }
        });

        mBtnDisplaySequencerMaster.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCanvasView.getVisibility() == View.GONE) {
                    mCanvasView.setVisibility(View.VISIBLE);
                }
                if (mToolbarChannel.getVisibility() != View.GONE) {
                    mToolbarChannel.setVisibility(View.GONE);
                }
                if (mToolbarProgram.getVisibility() != View.VISIBLE) {
                    mToolbarProgram.setVisibility(View.VISIBLE);
                }
                mBtnDisplayContrler.setChecked(false);
                mBtnDisplayMixer.setChecked(false);
                mBtnDisplayMasterFx.setChecked(false);
                mBtnDisplayLfo.setChecked(false);
                mBtnDisplaySequencer.setChecked(false);
                mBtnDisplayChannel.setChecked(false);
                mBtnDisplayFx.setChecked(false);
                if (mBtnDisplaySequencerMaster.isChecked()) {
                    mChannelArr[mCurrentChannel].resetCurrent();
                    // The master sequencer gets -1 and no listener. The per-channel sequencer, by
                    // contrast, gets this fragment as its listener.
                    replaceToolFragment(SequencerFragment.newInstance(-1, null));
                } else {
                    mBtnDisplaySequencerMaster.setChecked(true);
                }
            }
        });
        mBtnDisplayContrler.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCanvasView.getVisibility() == View.GONE) {
                    mCanvasView.setVisibility(View.VISIBLE);
                }
                if (mToolbarChannel.getVisibility() != View.GONE) {
                    mToolbarChannel.setVisibility(View.GONE);
                }
                if (mToolbarProgram.getVisibility() != View.VISIBLE) {
                    mToolbarProgram.setVisibility(View.VISIBLE);
                }
                mBtnDisplayMixer.setChecked(false);
                mBtnDisplaySequencerMaster.setChecked(false);
                mBtnDisplayMasterFx.setChecked(false);
                mBtnDisplayLfo.setChecked(false);
                mBtnDisplaySequencer.setChecked(false);
                mBtnDisplayChannel.setChecked(false);
                mBtnDisplayFx.setChecked(false);
                if (mBtnDisplayContrler.isChecked()) {
                    mChannelArr[mCurrentChannel].resetCurrent();
                    replaceToolFragment(ControlerFragment.newInstance());
                } else {
                    mBtnDisplayContrler.setChecked(true);
                }
            }
        });

        // The channel-level panels (LFO, FX, sequencer and channel) show the channel toolbar
        // instead of the program toolbar, highlight the current pad, and are built for
        // mCurrentChannel.
        mBtnDisplayLfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCanvasView.getVisibility() == View.GONE) {
                    mCanvasView.setVisibility(View.VISIBLE);
                }
                if (mToolbarChannel.getVisibility() != View.VISIBLE) {
                    mToolbarChannel.setVisibility(View.VISIBLE);
                }
                if (mToolbarProgram.getVisibility() != View.GONE) {
                    mToolbarProgram.setVisibility(View.GONE);
                }
                mBtnDisplayMixer.setChecked(false);
                mBtnDisplaySequencerMaster.setChecked(false);
                mBtnDisplayMasterFx.setChecked(false);
                mBtnDisplayContrler.setChecked(false);
                mBtnDisplaySequencer.setChecked(false);
                mBtnDisplayChannel.setChecked(false);
                mBtnDisplayFx.setChecked(false);
                if (mBtnDisplayLfo.isChecked()) {
                    mChannelArr[mCurrentChannel].setCurrent();
                    replaceToolFragment(LfoFragment.newInstance(mCurrentChannel));
                } else {
                    mBtnDisplayLfo.setChecked(true);
                }
            }
        });

        mBtnDisplayFx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mToolbarChannel.getVisibility() != View.VISIBLE) {
                    mToolbarChannel.setVisibility(View.VISIBLE);
                }
                if (mToolbarProgram.getVisibility() != View.GONE) {
                    mToolbarProgram.setVisibility(View.GONE);
                }
                mBtnDisplayMasterFx.setChecked(false);
                mBtnDisplaySequencerMaster.setChecked(false);
                mBtnDisplayMixer.setChecked(false);
                mBtnDisplayContrler.setChecked(false);
                mBtnDisplaySequencer.setChecked(false);
                mBtnDisplayChannel.setChecked(false);
                mBtnDisplayLfo.setChecked(false);
                if (mBtnDisplayFx.isChecked()) {
                    mChannelArr[mCurrentChannel].setCurrent();
                    // mFxFragment keeps this per-channel instance.
                    replaceToolFragment(mFxFragment = FxFragment.newInstance(mCurrentChannel));
                } else {
                    mBtnDisplayFx.setChecked(true);
                    if (mCanvasView.getVisibility() == View.GONE) {
                        mCanvasView.setVisibility(View.VISIBLE);
                    } else if (mCanvasView.getVisibility() == View.VISIBLE) {
                        mCanvasView.setVisibility(View.GONE);
                    }
                }
            }
        });

        mBtnDisplaySequencer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCanvasView.getVisibility() == View.GONE) {
                    mCanvasView.setVisibility(View.VISIBLE);
                }
                if (mToolbarChannel.getVisibility() != View.VISIBLE) {
                    mToolbarChannel.setVisibility(View.VISIBLE);
                }
                if (mToolbarProgram.getVisibility() != View.GONE) {
                    mToolbarProgram.setVisibility(View.GONE);
                }
                mBtnDisplayMixer.setChecked(false);
                mBtnDisplaySequencerMaster.setChecked(false);
                mBtnDisplayMasterFx.setChecked(false);
                mBtnDisplayContrler.setChecked(false);
                mBtnDisplayFx.setChecked(false);
                mBtnDisplayChannel.setChecked(false);
                mBtnDisplayLfo.setChecked(false);
                if (mBtnDisplaySequencer.isChecked()) {
                    mChannelArr[mCurrentChannel].setCurrent();
                    // Passing this fragment as listener routes the sequencer's record, play and
                    // activation changes to onRecordSeq, onPlaySeq and onActiveSeq below.
                    replaceToolFragment(SequencerFragment.newInstance(mCurrentChannel, MainFragment.this));
                } else {
                    mBtnDisplaySequencer.setChecked(true);
                }
            }
        });

        mBtnDisplayChannel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCanvasView.getVisibility() == View.GONE) {
                    mCanvasView.setVisibility(View.VISIBLE);
                }
                if (mToolbarChannel.getVisibility() != View.VISIBLE) {
                    mToolbarChannel.setVisibility(View.VISIBLE);
                }
                if (mToolbarProgram.getVisibility() != View.GONE) {
                    mToolbarProgram.setVisibility(View.GONE);
                }
                mBtnDisplayMixer.setChecked(false);
                mBtnDisplaySequencerMaster.setChecked(false);
                mBtnDisplayMasterFx.setChecked(false);
                mBtnDisplayContrler.setChecked(false);
                mBtnDisplayFx.setChecked(false);
                mBtnDisplaySequencer.setChecked(false);
                mBtnDisplayLfo.setChecked(false);
                if (mBtnDisplayChannel.isChecked()) {
                    mChannelArr[mCurrentChannel].setCurrent();
                    replaceToolFragment(ChannelFragment.newInstance(mCurrentChannel));
                } else {
                    mBtnDisplayChannel.setChecked(true);
                }
            }
        });

        mBpmEt.setText("" + SynthAppJni.get().getBpm());
        mBpmEt.setOnTouchListener(new View.OnTouchListener() {
            int base = 0;
            float downX;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The BPM read at touch-down is the base for the whole drag. The value therefore
                // follows the total finger travel from the start point and does not build up per
                // move event.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    base = SynthAppJni.get().getBpm();
                    downX = event.getX();
                }

                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    // Moving the finger adds one BPM per 8 pixels from the touch-down point, right
                    // up and left down. With base 120 and 200 px right, bpm = 120 + 25 = 145. The
                    // result is clamped to 60 to 240.
                    int bpm = base + (int) ((event.getX() - downX) / 8);
                    if (bpm > 240) {
                        bpm = 240;
                    } else if (bpm < 60) {
                        bpm = 60;
                    }
                    mBpmEt.setText("" + bpm);
                    SynthAppJni.get().setBpm(bpm);
                }

                // Every event is consumed, so the later move events of the same gesture keep
                // coming to this listener.
                return true;
            }
        });

        // Read after findViews set the offset, so this is the closed position that hidePiano
        // returns to.
        mPianoTranslate = mPiano.getTranslationY();

        mBtnPiano.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening shows the piano, slides it to 0 over 200 ms, and marks it open only when
                // the slide ends.
                if (mBtnPiano.isChecked()) {
                    mPiano.setVisibility(View.VISIBLE);
                    mPiano.animate().translationY(0).setDuration(200).withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            mPiano.setIsOpen(true);
                        }
                    });
                } else {
                    hidePiano();
                }
            }
        });

        // The engine's master quantize value indexes QUANTIZE directly, so it must be between 0
        // and 24.
        mBeatIndex = SynthAppJni.get().getMasterQuantize();
        mCbQuantize.setChecked(SynthAppJni.get().getIsMasterQuantize());
        mTvBeats.setText(QUANTIZE[mBeatIndex]);

        mCanvasView.setMode(mMode);
    }

    /**
     * Marks the piano closed at once, slides it back to the saved offset over 200 ms, and sets it
     * GONE only at the end so the slide stays visible.
     */
    private void hidePiano() {
        mPiano.setIsOpen(false);
        mPiano.animate().translationY(mPianoTranslate).setDuration(200).withEndAction(new Runnable() {
            @Override
            public void run() {
                mPiano.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Every replace into channel_container goes through here, so mCurrentFragment names the panel
     * that was last put there.
     */
    private void replaceToolFragment(ToolsFragment fragment) {
        mCurrentFragment = fragment;
        getChildFragmentManager().beginTransaction().replace(R.id.channel_container, fragment).commit();
    }

    /**
     * Returns true when the record folder lists at least two entries.
     */
    private boolean canPlayBeat() {
        File dir = new File(App.PATH_RECORD);
        return dir != null && dir.list().length >= 2;
    }

    /**
     * Fixed target of beat recording. The save dialog renames the finished file, so each new
     * recording starts under this same name.
     */
    @NonNull
    private String getRecordFileBeat() {
        return App.PATH_RECORD + "/beatRecord.wav";
    }

    /**
     * Calls forcePause on all 16 pads. onEdit and onStop use it.
     */
    void pauseAllChannels() {
        for (Channel channel : mChannelArr) {
            channel.forcePause();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The polling loop runs only between onStart and onStop.
        startThread();
    }

    /**
     * The previous worker is stopped first so only one loop runs at a time: a worker also ends
     * once it is no longer mThread, should it miss the stop before a quick restart clears it. The
     * loop runs off the main thread and also drives the current tool fragment's threadWorker.
     */
    private void startThread() {
        stopThread();
        mIsStop = false;
        mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!mIsStop && mThread == Thread.currentThread()) {
                    threadWorker();
                    // mCurrentFragment is read again on each pass, so a panel swap on the UI
                    // thread takes effect on the next pass. The panel's own threadWorker runs on
                    // this background thread.
                    if (mCurrentFragment != null && mCurrentFragment.isAdded()) {
                        mCurrentFragment.threadWorker();
                    }
                }
            }
        });
        mThread.start();
    }

    /**
     * One polling pass: copies each channel's play-position percentage into its pad, turns the
     * main record position into whole seconds, posts a redraw, then sleeps 40 ms, which gives
     * about 25 passes a second. An interrupt only ends the sleep early; the loop condition is what
     * ends the thread.
     */
    private void threadWorker() {
        for (int i = 0; i < 16; i++) {
            mChannelArr[i].updatePosition(SynthAppJni.get().getPositionPercent(i));
        }
        // The cast applies before the division, so the milliseconds are cut to int and then
        // divided: 65400 ms gives 65 s.
        mRecordPositionSec = (int) SynthAppJni.get().getMainRecordPositionMs() / 1000;

        invaldate();
        try {
            Thread.sleep(40);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the canvas's UI thread. It redraws the pads and rewrites the record label only when
     * the second count has changed, so the label is not rewritten between 65400 and 65900 ms.
     */
    private void invaldate() {
        mCanvasView.post(new Runnable() {
            @Override
            public void run() {
                mCanvasView.invalidate();

                if (mLastRecordPositionSec != mRecordPositionSec) {
                    mTvRecord.setText(TimeUtils.getStringPositionSec(mRecordPositionSec));
                }
                mLastRecordPositionSec = mRecordPositionSec;
            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pauses the pads and stops polling once the fragment is no longer started.
        pauseAllChannels();
        stopThread();
    }

    /**
     * Setting mIsStop and clearing mThread each end the loop, and interrupt wakes the worker from
     * its 40 ms sleep. The worker is not joined, so one last pass may still run after this
     * returns.
     */
    private void stopThread() {
        mIsStop = true;
        if (mThread != null) {
            mThread.interrupt();
        }
        mThread = null;
    }

    /**
     * Any value other than -1 from isRecording counts as recording.
     */
    private boolean isRecord() {
        return SynthAppJni.get().isRecording() != -1;
    }

    @Override
    public void onDestroyView() {
        // Unregisters before the view goes away, pairing with addListener in onCreateView.
        SynthAppJni.get().removeListener(this);
        super.onDestroyView();
    }

    /**
     * Builds the 16 pads row by row. Each gets its row, its column, a running index from 0 to 15
     * and this fragment as its ChannelListener. The first pad starts as mWaveChannel.
     */
    private void initChannelViews() {
        int index = 0;
        for (int i = 0; i < 4; i++) {
            for (int j = 0; j < 4; j++) {
                Channel ch = new Channel(getContext(), i, j, 0, 0, index, this);
                mChannelArr[index] = ch;
                mChannels[i][j] = ch;
                ch.setMode(mMode);
                index++;
            }
        }

        mWaveChannel = mChannelArr[0];
        mCanvasView.setChannels(mChannels);
    }

    /**
     * Passes the file's path and byte length to the engine for the given channel. File.length
     * gives 0 for a file that does not exist.
     */
    public void openFileChannel(int channel, String file) {
        File f = new File(file);
        SynthAppJni.get().openFile(f.getPath(), f.length(), channel);
    }

    @Override
    public void onEdit(int ch) {
        // Opening the editor pauses every pad and shows EditChannelFragment in editorContainer.
        // onBackPress removes it again.
        pauseAllChannels();
        mEditorContainer.setVisibility(View.VISIBLE);
        getChildFragmentManager().beginTransaction().replace(R.id.editorContainer, EditChannelFragment.newInstance(ch)).commit();
    }

    /**
     * Pad activity is mirrored on the channel toolbar.
     */
    @Override
    public void onChannelActive(int channel) {
        mToolbarChannel.onChannelActive(channel);
    }

    @Override
    public void onChannelDeactive(int channel) {
        mToolbarChannel.onChannelDeactive(channel);
    }

    @Override
    public void onLoadFileError(int ch) {
        // Skipped once the fragment is detached. Otherwise -5 stays -5, and channel n becomes code
        // n + 1, so channels 0 to 15 give codes 1 to 16. The toast therefore counts from 1:
        // channel 0 shows "Error loading channel 1.".
        if (!isAdded()) return;
        if (ch == -5) {
            mMainHandler.sendEmptyMessage(-5);
        } else {
            mMainHandler.sendEmptyMessage(ch + 1);
        }
    }

    /**
     * Message codes: -1 means save done, -2 means load done (full UI reset), -5 is a file error,
     * and 1 to 16 are channel errors. Any other code, such as a beat-record result of 0, counts as
     * the end of a recording and opens the rename dialog. The loading overlay is hidden first for
     * every code. The no-argument Handler runs on the looper of the thread that creates the
     * fragment.
     */
    Handler mMainHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (mViewLoading.getVisibility() == View.VISIBLE) {
                mViewLoading.setVisibility(View.GONE);
            }
            if (msg.what == -1) {
                Toast.makeText(getContext(), "save completed", Toast.LENGTH_SHORT).show();
            } else if (msg.what == -2) {
                updateUi();
            } else if (msg.what == -5) {
                Toast.makeText(getContext(), String.format("Error load file.", msg.what), Toast.LENGTH_SHORT).show();
            } else if (msg.what > 0 && msg.what <= 16) {
                Toast.makeText(getContext(), String.format("Error loading channel %d.", msg.what), Toast.LENGTH_SHORT).show();
            } else {
                // isAdded is checked again because a recording can end after the fragment has left
                // its activity, when getContext would return null.
                if (isAdded()) {
                    new DialogFileName().showDialogAudio(getContext(), "Save record", new File(getRecordFileBeat()), new DialogFileName.DialogFileNameListener() {
                        @Override
                        public void onEnterFile(String filename) {
                            File f = new File(getRecordFileBeat());
                            // The typed name replaces "beatRecord" in the path, so "take1" turns
                            // ".../beatRecord.wav" into ".../take1.wav".
                            String path = getRecordFileBeat().replace("beatRecord", filename);
                            // If the rename fails, the record stays, and is shown, where it was.
                            showDialogFileSaved(f.renameTo(new File(path)) ? path : f.getPath());
                        }
                    });
                }
            }
        }
    };

    Handler handlerExit = new Handler();

    /**
     * Clears isPressAgain when handlerExit runs it.
     */
    Runnable runnableExit = new Runnable() {
        @Override
        public void run() {
            isPressAgain = false;
        }
    };

    /**
     * This callback and the ones that follow, up to onPurcahseSuccess, have empty bodies; this
     * screen takes no action on those events.
     */
    @Override
    public void onEOF(int channel) {

    }

    @Override
    public void onEditorBpmDetected(int bpm, int startMs) {

    }

    @Override
    public void onEndProcessSplit(int ch) {

    }

    @Override
    public void onWaveformReady(int ch) {

    }

    @Override
    public void onWaveformSelectedReady(int ch) {

    }

    @Override
    public void onWaveformOpenLongFile(int ch) {

    }

    @Override
    public void onFileLoadSuccess(int ch) {

    }

    @Override
    public void onProgramQuantizeChange(int progNum) {

    }

    public void onPurcahseSuccess() {

    }

    @Override
    public void onEndRecordBeat(final int result) {
        // The engine's record result is used as the message code as it is, so its value alone
        // picks the branch in mMainHandler.
        mMainHandler.sendEmptyMessage(result);
    }

    @Override
    public void onSaveSuccess(int result) {
        // Save and load completions send the fixed codes -1 and -2; the engine's result value is
        // not passed on.
        mMainHandler.sendEmptyMessage(-1);
    }

    @Override
    public void onLoadSaveSuccess(int result) {
        mMainHandler.sendEmptyMessage(-2);
    }

    /**
     * Shows where the renamed beat record ended up. OK only dismisses the dialog.
     */
    private void showDialogFileSaved(String path) {
        new AlertDialog.Builder(getContext()).setMessage("Your record saved in \"" + path + "\" path.").setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).show();
    }

    /**
     * Returns the screen to its starting state after a reset or load. It closes an open drawer,
     * re-reads quantize and BPM, and makes channel 0 current in the engine and the toolbar. It
     * prepares a ChannelFragment for channel 0 as the next drawer panel without showing it, hides
     * both toolbars, selects only the channel toggle and resyncs the pads.
     */
    private void updateUi() {
        Toast.makeText(getContext(), "load completed", Toast.LENGTH_SHORT).show();
        if (mBtnOpenDrawer.isOpen()) {
            mBtnOpenDrawer.setOpen(false);
            closeDrawer();
        }
        mBeatIndex = SynthAppJni.get().getMasterQuantize();
        mCbQuantize.setChecked(SynthAppJni.get().getIsMasterQuantize());
        mTvBeats.setText(QUANTIZE[mBeatIndex]);
        mBpmEt.setText("" + SynthAppJni.get().getBpm());

        // resetCurrent runs on the old channel and then on channel 0, so no pad stays highlighted
        // while the drawer is closed.
        mChannelArr[mCurrentChannel].resetCurrent();
        mCurrentChannel = 0;
        mWaveChannel = mChannelArr[mCurrentChannel];
        mChannelArr[mCurrentChannel].resetCurrent();
        SynthAppJni.get().setCurrentChannel(mCurrentChannel);
        mCurrentFragment = ChannelFragment.newInstance(mCurrentChannel);
        mToolbarChannel.setCurrentChannel(mCurrentChannel);

        mBtnDisplayMasterFx.setChecked(false);

        if (mToolbarChannel.getVisibility() == View.VISIBLE) {
            mToolbarChannel.setVisibility(View.GONE);
        }

        if (mToolbarProgram.getVisibility() != View.GONE) {
            mToolbarProgram.setVisibility(View.GONE);
        }
        mBtnDisplayMixer.setChecked(false);
        mBtnDisplayContrler.setChecked(false);
        mBtnDisplayFx.setChecked(false);
        mBtnDisplaySequencer.setChecked(false);
        mBtnDisplayLfo.setChecked(false);
        mBtnDisplaySequencerMaster.setChecked(false);
        mBtnDisplayChannel.setChecked(true);

        updateChannels();
    }

    /**
     * Syncs every channel's pad and piano row with the engine after a load.
     */
    private void updateChannels() {
        // Pads and piano rows both take the engine's per-channel sequencer state, so they agree
        // after a load or a reset.
        for (int i = 0; i < 16; i++) {
            mChannelArr[i].setSeqPlay(SynthAppJni.get().isSequnecerActive(i));
            mChannelArr[i].setIsRecordSeq(SynthAppJni.get().getRecordSeq(i));
            mPiano.setRecordSeq(i, SynthAppJni.get().getRecordSeq(i));
        }
        mPiano.onProgramChange();
    }

    @Override
    public void onActiveSeq(int channel, boolean isActive) {
        // Sequencer activation from the per-channel sequencer is passed straight to the engine,
        // with false as the third argument.
        SynthAppJni.get().activeSeq(channel, isActive, false);
    }

    /**
     * Returns the name, not the full path, of the last entry File.list gives for the record
     * folder.
     */
    public String getLastRecordFileBeat() {
        File f = new File(App.PATH_RECORD);
        return f.list()[f.list().length - 1];
    }

    public void showPopup(View v) {
        PopupMenu popup = new PopupMenu(getContext(), v);
        MenuInflater inflater = popup.getMenuInflater();
        // The menu resource depends on whether the engine reports a loaded file name. The
        // menu_save entry later saves under that same name.
        inflater.inflate(SynthAppJni.get().getLoadFileName() != null ? R.menu.option_menu_main_save : R.menu.option_menu_main, popup.getMenu());

        // If the bank folder cannot be listed, the custom bank submenu gets a single "EMPTY"
        // entry. Otherwise each .bnk file becomes an entry named without ".bnk".
        File dir = new File(App.PATH_SAVES_BANK);
        if (dir == null || dir.list() == null) {
            MenuItem item = popup.getMenu().findItem(R.id.banks);
            if (item != null) {
                item = item.getSubMenu().findItem(R.id.menu_custom_bank);
                if (item != null) {
                    item.getSubMenu().add(0, 1, 0, "EMPTY");
                }
            }
        } else {

            boolean isFound = false;
            for (int i = 0; i < dir.list().length; i++) {
                // Only entries whose path contains ".bnk" become items, shown without it, so
                // "drums.bnk" appears as "drums".
                if (!dir.listFiles()[i].getPath().contains(".bnk")) continue;
                File fileBank = dir.listFiles()[i];
                String name = dir.listFiles()[i].getName().replace(".bnk", "");

                // Each bank item has id 1 and its own listener. Returning true from that listener
                // consumes the click, so the popup's listener below never sees bank items.
                // fileBank is captured per entry, so each item loads its own file.
                MenuItem item = popup.getMenu().findItem(R.id.banks).getSubMenu().findItem(R.id.menu_custom_bank).getSubMenu().add(0, 1, 0, name);
                item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        try {
                            loadCustomBank(fileBank);
                        } catch (IOException e) {
                            Toast.makeText(getContext(), "Error load bank", Toast.LENGTH_SHORT).show();
                        }
                        return true;
                    }
                });
                isFound = true;
            }
            // A folder with no bank files gets the same "EMPTY" entry as a folder that cannot be
            // listed.
            if (!isFound) {
                MenuItem item = popup.getMenu().findItem(R.id.banks);
                if (item != null) {
                    item = item.getSubMenu().findItem(R.id.menu_custom_bank);
                    if (item != null) {
                        item.getSubMenu().add(0, 1, 0, "EMPTY");
                    }
                }
            }
        }
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    // New resets the engine and then the screen, leaving channel 0 current with
                    // the channel toggle selected.
                    case R.id.menu_new:
                        SynthAppJni.get().reset();
                        updateUi();
                        return true;
                    case R.id.menu_save:
                        // Save, save-as and save-bank all need the shared or full-version state;
                        // otherwise the purchase dialog opens.
                        if (isShared() || isFullVersion()) {
                            SynthAppJni.get().save(SynthAppJni.get().getLoadFileName());
                        } else {
                            ((MainActivity) getActivity()).showPurchaseDialog("save");
                        }
                        return true;
                    case R.id.menu_save_as:
                        if (isShared() || isFullVersion()) {
                            new DialogFileName().showDialog(getContext(), "Save program", new DialogFileName.DialogFileNameListener() {
                                @Override
                                public void onEnterFile(String filename) {
                                    // Programs are saved under App.PATH_SAVES with the typed name
                                    // as given; no extension is added here.
                                    SynthAppJni.get().save(App.PATH_SAVES + "/" + filename);
                                }
                            });
                        } else {
                            ((MainActivity) getActivity()).showPurchaseDialog("save_as");
                        }
                        return true;
                    case R.id.menu_save_bank:
                        if (isShared() || isFullVersion()) {
                            new DialogFileName().showDialog(getContext(), "Save bank", new DialogFileName.DialogFileNameListener() {
                                @Override
                                public void onEnterFile(String filename) {
                                    saveBank(filename);
                                }
                            });
                        } else {
                            ((MainActivity) getActivity()).showPurchaseDialog("save_as");
                        }
                        return true;
                    // Shows the loading overlay before handing the path to the engine. The overlay
                    // is hidden by the next message mMainHandler handles, whatever its code.
                    case R.id.menu_load:
                        FileDialog dialog = new FileDialog(getContext());
                        dialog.showAllFile();
                        dialog.SetOnFileSelected(new FileDialog.IOnFileSelected() {
                            @Override
                            public void OnSelected(File file, int pos) {
                                mViewLoading.setVisibility(View.VISIBLE);
                                SynthAppJni.get().load(file.getPath());
                            }

                            @Override
                            public void onOptionClick(final File file, int pos, View view, final DialogFileListener listener) {
                                PopupMenu popup = new PopupMenu(getContext(), view);
                                MenuInflater inflater = popup.getMenuInflater();
                                inflater.inflate(R.menu.file_option_menu, popup.getMenu());

                                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                                    @Override
                                    public boolean onMenuItemClick(MenuItem item) {
                                        switch (item.getItemId()) {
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
                                                break;
                                            default:
                                                return false;
                                        }
                                        return true;
                                    }
                                });

                                popup.show();
                            }
                        });
                        // The dialog lists the program files saved in App.PATH_SAVES.
                        dialog.Show(App.PATH_SAVES, 0);
                        return true;
                    case R.id.menu_program1:
                        // Each built-in program first resets the engine and the screen, then loads
                        // its beat through FileLoader. An IOException is only printed, so the
                        // screen stays in its reset state.
                        SynthAppJni.get().reset();
                        updateUi();
                        try {
                            new FileLoader().loadBeatFromRaw1(getContext());
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        return true;
                    case R.id.menu_program2:
                        SynthAppJni.get().reset();
                        updateUi();
                        try {
                            new FileLoader().loadBeatFromRaw2(getContext());
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        return true;
                    case R.id.menu_program3:
                        SynthAppJni.get().reset();
                        updateUi();
                        try {
                            new FileLoader().loadBeatFromRaw3(getContext());
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        return true;
                    case R.id.menu_program4:
                        SynthAppJni.get().reset();
                        updateUi();
                        try {
                            new FileLoader().loadBeatFromRaw4(getContext());
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        return true;
                    case R.id.menu_program5:
                        SynthAppJni.get().reset();
                        updateUi();
                        try {
                            new FileLoader().loadBeatFromRaw5(getContext());
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        return true;
                    case R.id.menu_program6:
                        SynthAppJni.get().reset();
                        updateUi();
                        try {
                            new FileLoader().loadBeatFromRaw6(getContext());
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        return true;
                    case R.id.menu_program7:
                        SynthAppJni.get().reset();
                        updateUi();
                        try {
                            new FileLoader().loadBeatFromRaw7(getContext());
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        return true;
                    case R.id.menu_program8:
                        SynthAppJni.get().reset();
                        updateUi();
                        try {
                            new FileLoader().loadBeatFromRaw8(getContext());
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        return true;
                }
                return false;
            }
        });
        popup.show();
    }

    /**
     * Reads up to 16 lines, one channel path each, in the order saveBank writes them. A missing
     * file leaves all 16 entries null, and a shorter file leaves the remaining entries null;
     * openCustomFiles receives them as they are. Both sides use the platform default charset.
     */
    private void loadCustomBank(File fileBank) throws IOException {
        String[] paths = new String[16];
        if (fileBank.exists()) {
            FileInputStream inFile = new FileInputStream(fileBank);
            BufferedReader myReader = new BufferedReader(new InputStreamReader(inFile));
            for (int i = 0; i < 16; i++) {
                String path = myReader.readLine();
                if (path != null) {
                    paths[i] = path;
                }
            }
            myReader.close();
        }

        // On success the screen is reset as it is after a load; on failure only a toast appears.
        boolean isSuccess = new FileLoader().openCustomFiles(paths);
        if (!isSuccess) {
            Toast.makeText(getContext(), "Error load bank", Toast.LENGTH_SHORT).show();
        } else{
            updateUi();
        }
    }

    /**
     * Writes the engine's path for each of the 16 channels, one per line, to
     * PATH_SAVES_BANK/<name>.bnk. For example, "kit" gives kit.bnk, which showPopup then lists as
     * "kit". Write errors are only logged.
     */
    private void saveBank(String filename) {
        try {
            File file = new File(App.PATH_SAVES_BANK + "/" + filename + ".bnk");

            FileOutputStream out = new FileOutputStream(file);
            OutputStreamWriter myWriter = new OutputStreamWriter(out);
            BufferedWriter bufferedWriter = new BufferedWriter(myWriter);

            for (int i = 0; i < 16; i++) {
                bufferedWriter.write(SynthAppJni.get().getChannelPath(i));
                bufferedWriter.newLine();
            }
            bufferedWriter.close();
        } catch (IOException e) {
            Log.e("Exception", "File write failed: " + e.toString());
        }
    }

    @Override
    public void onRecordSeq(boolean isRecord, int channel) {
        // With global sequencing on in the engine, a record toggle applies to all 16 pads and
        // piano rows. Otherwise it applies only to the given channel, which must be 0 to 15.
        if (SynthAppJni.get().getGlobalSeq()) {
            for (int i = 0; i < 16; i++) {
                mChannelArr[i].setIsRecordSeq(isRecord);
                mPiano.setRecordSeq(i, isRecord);
            }
        } else {
            mChannelArr[channel].setIsRecordSeq(isRecord);
            mPiano.setRecordSeq(channel, isRecord);
        }
    }

    @Override
    public void onPlaySeq(boolean isChecked, int channel) {
        // Shows the sequencer play state on that channel's pad.
        mChannelArr[channel].setSeqPlay(isChecked);
    }

    public boolean onBackPress() {
        // Back closes the innermost open layer first: the channel editor, then the piano, then the
        // drawer. Only when none of them is open does it ask to quit. It returns true on every
        // path.
        Fragment f = getChildFragmentManager().findFragmentById(R.id.editorContainer);
        if (f != null) {
            getChildFragmentManager().beginTransaction().remove(f).commit();
            mEditorContainer.setVisibility(View.GONE);
            return true;
        }
        // The toggle is unchecked by hand because hidePiano does not touch it, and the next click
        // on the piano button must open the piano again.
        if (mBtnPiano.isChecked()) {
            mBtnPiano.setChecked(false);
            hidePiano();
            return true;
        }

        if (mBtnOpenDrawer.isOpen()) {
            mBtnOpenDrawer.setOpen(false);
            closeDrawer();
            return true;
        }

        new AlertDialog.Builder(getContext())
                .setMessage("Do you really want to quit?")
                .setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        getActivity().finish();
                    }
                })
                .show();

        return true;
    }

    /**
     * The channel tool is rebuilt only if the edited channel is still the current one.
     */
    public void onCloseEditChannelFragment(int channel) {
        if (channel == mCurrentChannel) {
            replaceToolFragment(ChannelFragment.newInstance(channel));
        }
    }

    private void closeAnimation() {
    }
}
