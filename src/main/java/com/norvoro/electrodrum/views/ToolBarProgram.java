/*
 * A toolbar view that lets the user pick one of eight programs, step a beat value through a fixed
 * list of labels, toggle program quantize, and copy or paste a program, sending each choice to the
 * engine through SynthAppJni. updateViews reads the engine's quantize flag, current program and
 * beat index back and redraws the toggles and label from them. With quantize off, a program click
 * switches at once. With quantize on, the clicked toggle blinks until onProgramQuantizeChange or
 * onLoadSaveSuccess posts to mMainThread, which stops the blink, refreshes and notifies the
 * listener. Engine callbacks are acted on only while the view is attached.
 */
package com.norvoro.electrodrum.views;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.norvoro.electrodrum.R;
import com.norvoro.electrodrum.SynthAppJni;

public class ToolBarProgram extends LinearLayout implements SynthAppJni.JniListener {
    /**
     * Toggle that is blinking while a quantized program change is pending; null when nothing is
     * pending.
     */
    private ToggleButton mBtnAnimation;
    /**
     * Toggle of the program last read from the engine by updateViews; it is unchecked before the
     * next refresh so that only one program toggle stays lit.
     */
    private ToggleButton mCurrentButton;
    /**
     * True only between onAttachedToWindow and onDetachedFromWindow; the engine callbacks check it
     * so nothing is posted to the Handler while detached.
     */
    private boolean mIsAttach;
    private Button mBtnBeatsDown;
    private Button mBtnBeatsUp;
    /**
     * Index into mBeatsString, kept in 0..24 by the up and down handlers.
     */
    private int mBeatIndex;
    private TextView mTvBeats;
    /**
     * The engine stores and returns only the index, so a label's position in this array is what
     * gives the value its meaning.
     */
    String[] mBeatsString = {"4/1","2/1d","2/1t","2/1","1/1d","1/1t","1/1","1/2d","1/2t","1/2","1/4d","1/4t","1/4","1/8d","1/8t","1/8","1/16d","1/16t","1/16","1/32d","1/32t","1/32","1/64d","1/64t","1/64"};
    private Button mBtnPastProgram;
    private Button mBtnCopyProgram;
    /**
     * Mirrors the quantize checkbox and the engine flag, and decides which branch a program click
     * takes.
     */
    private boolean mQuntizeEnable;
    private EDCheckBox mCbQuantize;

    public interface ToolBarProgramListener {
        void onProgramChange(int program);
    }
    ToolBarProgramListener mListener;
    public void setListener(ToolBarProgramListener listener) {
        mListener = listener;
    }


    /**
     * Also fills mBtnPrograms in program order, so an array index equals the program number used
     * with the engine; must run after the layout is inflated.
     */
    private void findViews() {
        mCbQuantize= (EDCheckBox) findViewById(R.id.cbQuantize_p);
        mBtnPrograms[0] = mBtnP1 = (ToggleButton) findViewById(R.id.btnP1);
        mBtnPrograms[1] = mBtnP2 = (ToggleButton) findViewById(R.id.btnP2);
        mBtnPrograms[2] = mBtnP3 = (ToggleButton) findViewById(R.id.btnP3);
        mBtnPrograms[3] = mBtnP4 = (ToggleButton) findViewById(R.id.btnP4);
        mBtnPrograms[4] = mBtnP5 = (ToggleButton) findViewById(R.id.btnP5);
        mBtnPrograms[5] = mBtnP6 = (ToggleButton) findViewById(R.id.btnP6);
        mBtnPrograms[6] = mBtnP7 = (ToggleButton) findViewById(R.id.btnP7);
        mBtnPrograms[7] = mBtnP8 = (ToggleButton) findViewById(R.id.btnP8);
        mBtnBeatsDown = (Button) findViewById(R.id.btn_beats_down_p);
        mBtnBeatsUp = (Button) findViewById(R.id.btn_beats_up_p);
        mTvBeats = (TextView) findViewById(R.id.tv_beats_p);
        mBtnCopyProgram = (Button) findViewById(R.id.btn_copy_program);
        mBtnPastProgram = (Button) findViewById(R.id.btn_past_program);
    }

    private ToggleButton mBtnP1;
    private ToggleButton mBtnP2;
    private ToggleButton mBtnP3;
    private ToggleButton mBtnP4;
    private ToggleButton mBtnP5;
    private ToggleButton mBtnP6;
    private ToggleButton mBtnP7;
    private ToggleButton mBtnP8;
    /**
     * Indexed by the program number from getCurrentProgram in updateViews, so that number must lie
     * in 0..7.
     */
    private ToggleButton[] mBtnPrograms = new ToggleButton[8];
    private Animation mAnimWaiting;
    private int mCurrentProgram;


    /**
     * Each program toggle is tagged with its index 0..7, which the click listener casts back to an
     * int for setCurrentProgram.
     */
    private void initViews() {
        mAnimWaiting = AnimationUtils.loadAnimation(getContext(), R.anim.anim_wait_to_program);
        mBtnP1.setTag(0);
        mBtnP2.setTag(1);
        mBtnP3.setTag(2);
        mBtnP4.setTag(3);
        mBtnP5.setTag(4);
        mBtnP6.setTag(5);
        mBtnP7.setTag(6);
        mBtnP8.setTag(7);
        mBtnP1.setOnClickListener(mProgramClickListener);
        mBtnP2.setOnClickListener(mProgramClickListener);
        mBtnP3.setOnClickListener(mProgramClickListener);
        mBtnP4.setOnClickListener(mProgramClickListener);
        mBtnP5.setOnClickListener(mProgramClickListener);
        mBtnP6.setOnClickListener(mProgramClickListener);
        mBtnP7.setOnClickListener(mProgramClickListener);
        mBtnP8.setOnClickListener(mProgramClickListener);
        mBtnBeatsUp.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // Clamps at the last index: at 24 ("1/64") a press gives 25, which is set back to
                // 24 and sent again.
                mBeatIndex++;
                if (mBeatIndex > mBeatsString.length-1) {
                    mBeatIndex = mBeatsString.length-1;
                }
                mTvBeats.setText(mBeatsString[mBeatIndex]);
                SynthAppJni.get().setBeatGlobalController(mBeatIndex);
            }
        });
        mBtnBeatsDown.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clamps at 0 ("4/1"), so the index never goes negative.
                mBeatIndex--;
                if (mBeatIndex < 0) {
                    mBeatIndex = 0;
                }
                mTvBeats.setText(mBeatsString[mBeatIndex]);
                SynthAppJni.get().setBeatGlobalController(mBeatIndex);

            }
        });
        mCbQuantize.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the state after the click has already toggled the box.
                mQuntizeEnable=mCbQuantize.isChecked();
                SynthAppJni.get().setProgramQuantizeEnable(mQuntizeEnable);

            }
        });
        mBtnCopyProgram.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                SynthAppJni.get().copyProgram();
            }
        });
        mBtnPastProgram.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The program number does not change, so the listener receives mCurrentProgram as
                // last read by updateViews.
                SynthAppJni.get().pastProgram();
                if (mListener != null) {
                    mListener.onProgramChange(mCurrentProgram);
                }
            }
        });
    }


    private View.OnClickListener mProgramClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            ToggleButton btn = (ToggleButton) v;
            // A ToggleButton flips itself before onClick, so clicking the lit toggle unchecks it;
            // re-checking and returning means a program cannot be deselected.
            if (!btn.isChecked()) {
                btn.setChecked(true);
                return;
            }
            // Example: P2 current, quantize on, P5 clicked. P5 blinks and the engine is asked for
            // program 4 while P2 stays lit, until the Handler unchecks P2 and updateViews lights
            // P5.
            if (mQuntizeEnable) {
                // clear animation if exist
                if (mBtnAnimation != null && mBtnAnimation != v) {
                    mBtnAnimation.clearAnimation();
                    mBtnAnimation.setChecked(false);
                }
                mBtnAnimation = btn;
                mBtnAnimation.startAnimation(mAnimWaiting);
                SynthAppJni.get().setCurrentProgram((int) btn.getTag());

            } else {
                // The old toggle is unlit first because updateViews only checks the new one and
                // never clears others.
                mCurrentButton.setChecked(false);
                SynthAppJni.get().setCurrentProgram((int) btn.getTag());
                updateViews();

                if (mListener != null) {
                    mListener.onProgramChange(mCurrentProgram);
                }
            }
        }
    };

    /**
     * Skipped in the layout editor preview, where isInEditMode is true, so no engine calls are
     * made there.
     */
    public void updateViews() {
        if (isInEditMode())
            return;

        // Sets both the field and the checkbox from the engine in one step.
        mCbQuantize.setChecked(mQuntizeEnable =  SynthAppJni.get().getProgramQuantizeEnable());
        mCurrentProgram = SynthAppJni.get().getCurrentProgram();
        mCurrentButton = mBtnPrograms[mCurrentProgram];
        mCurrentButton.setChecked(true);
        mBeatIndex = SynthAppJni.get().getBeatGlobalController();
        mTvBeats.setText(mBeatsString[mBeatIndex]);

    }

    public ToolBarProgram(Context context) {
        super(context);
        init();
    }

    public ToolBarProgram(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ToolBarProgram(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public ToolBarProgram(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * A no-argument Handler runs on the looper of the thread that built the view. The message's
     * what value is ignored. The blink is cleared and the old toggle unchecked before updateViews
     * picks and lights the new current program.
     */
    Handler mMainThread = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (mBtnAnimation != null) {
                mBtnAnimation.clearAnimation();
            }
            mBtnAnimation = null;
            if (mCurrentButton != null) {
                mCurrentButton.setChecked(false);
            }
            updateViews();
            if (mListener != null) {
                mListener.onProgramChange(mCurrentProgram);
            }

        }
    };


    /**
     * Inflation must come before findViews, which looks up the inflated children.
     */
    void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.toolbar_program, this, true);
        findViews();
        initViews();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registers before refreshing so that engine changes made after the refresh still reach
        // this view.
        SynthAppJni.get().addListener(this);
        mIsAttach = true;
        updateViews();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        SynthAppJni.get().removeListener(this);
        mIsAttach = false;
    }

    /**
     * This toolbar ignores the waveform, save, file, record and editor callbacks, so those are
     * empty.
     */
    @Override
    public void onWaveformReady(int channel) {

    }

    @Override
    public void onWaveformOpenLongFile(int channel) {

    }

    @Override
    public void onWaveformSelectedReady(int channel) {

    }

    @Override
    public void onSaveSuccess(int channel) {

    }

    @Override
    public void onLoadSaveSuccess(int success) {
        if (mIsAttach) {
            // Uses the same refresh path as a quantized program change; the success value only
            // becomes the message's what.
            mMainThread.sendEmptyMessage(success);
        }
    }

    @Override
    public void onLoadFileError(int channel) {

    }

    @Override
    public void onEOF(int channel) {

    }

    @Override
    public void onFileLoadSuccess(int channel) {

    }

    @Override
    public void onProgramQuantizeChange(int program) {
        if (mIsAttach) {
            mMainThread.sendEmptyMessage(program);
        }

    }

    @Override
    public void onEndRecordBeat(int channel) {

    }

    @Override
    public void onEndProcessSplit(int channel) {

    }

    @Override
    public void onEditorBpmDetected(int bpm, int startMs) {

    }
}
