/*
 * Binds one effect parameter to a horizontal fader and reads and writes it through the native
 * SynthAppJni bridge. initViews pulls the current value and modulation index from the engine and
 * draws them. User fader moves go to setFxValue and refresh two side labels derived from the same
 * value. A modulation button opens a choice dialog, and the modulation index is read again when
 * the dialog closes; while a modulation is assigned, the fader is disabled and dimmed. The
 * channel, index and value identifiers passed to every native call come from the parent
 * FxParamView.
 */
package com.norvoro.electrodrum.views;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.norvoro.electrodrum.R;
import com.norvoro.electrodrum.SynthAppJni;
import com.norvoro.electrodrum.views.dialogs.SingleChoiceDialog;
import com.norvoro.faderlib.Fader;

public class FxParamViewSeekBar extends FxParamView implements Fader.OnFaderChangeListener {
    private Fader mSbFx;
    private TextView mTvNameValue;
    private TextView mTvFxValueLeft;
    private TextView mTvFxValueRight;

    /**
     * Side label values. Each stays at 1 on its own half of the range and falls linearly to 0
     * toward the opposite end: a value of 1 gives left 0 and right 1, and a value of 0 gives left
     * 1 and right 0.
     */
    private double mLeft, mRight;
    private Button mBtnMod;
    /**
     * Index returned by getControlIndexFromMod. updateButtonBG treats -1 as no modulation.
     */
    private int mCurrentMod;

    public FxParamViewSeekBar(Context context) {
        super(context);
    }

    public FxParamViewSeekBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public FxParamViewSeekBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public FxParamViewSeekBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    protected void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_fx_param_seek_bar_h, this, true);

        mSbFx = (Fader) findViewById(R.id.sbFx);
        mSbFx.setOnSeekBarChangeListener(this);
        mTvNameValue = (TextView) findViewById(R.id.tvFxName);
        mTvFxValueLeft = (TextView) findViewById(R.id.tvFxValueLeft);
        mTvFxValueRight = (TextView) findViewById(R.id.tvFxValueRight);
        mBtnMod = (Button) findViewById(R.id.btnMod);
        mBtnMod.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                SingleChoiceDialog singleChoiceDialog = new SingleChoiceDialog();
                singleChoiceDialog.getModulationDialog(getContext(),
                        SynthAppJni.get().getModulationNames(),
                        mFxChannel, mFxIndex, mFxValue, mCurrentMod)
                        .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        // Reads the index from the engine again after the dialog closes, then
                        // restyles the button and fader to match.
                        mCurrentMod = SynthAppJni.get().getControlIndexFromMod(mFxChannel, mFxIndex, mFxValue);
                        updateButtonBG();
                    }
                });
            }
        });

    }

    private void updateButtonBG() {
        if (mCurrentMod == -1) {
            mBtnMod.setBackgroundResource(R.drawable.drw_mod_deactive);
            mSbFx.setEnabled(true);
            mSbFx.setAlpha(1.f);
        } else {
            mBtnMod.setBackgroundResource(R.drawable.drw_mod_active);
            mSbFx.setEnabled(false);
            mSbFx.setAlpha(0.5f);
        }
    }

    @Override
    public void onStartTrackingTouch(Fader fader) {
    }

    @Override
    public void onStopTrackingTouch(Fader fader) {
    }

    @Override
    public void onProgressChanged(Fader fader, float progress, boolean fromUser) {
        // Only user-driven changes reach the engine or relabel the sides.
        if (fromUser == false) return;
        // Progress strictly between 45 and 55 snaps to the centre. For example, 48 locks the fader
        // at 50 and sends 0.5, while 45 or 55 unlocks it and passes through unchanged.
        if (progress < 55 && progress > 45) {
            fader.lock();
            fader.setProgress(50);
            progress = 50;
        } else {
            fader.unlock();
        }
        // Progress 0..100 maps to 0..1. For example, 75 gives 0.75, so mLeft = (0.5 - 0.25) / 0.5
        // = 0.50 and mRight = 1. A progress of 30 gives 0.3, so mLeft = 1 and mRight = 0.60.
        double fxValue = progress / 100.0;
        SynthAppJni.get().setFxValue(mFxChannel, mFxIndex, mFxValue, fxValue);
        if (fxValue > 0.5) {
            mLeft = ((0.5 - (fxValue - 0.5)) / 0.5);
            mRight = 1;
        } else {
            mLeft = 1;
            mRight = fxValue / 0.5;
        }
        mTvFxValueLeft.setText(String.format("%.2f", mLeft));
        mTvFxValueRight.setText(String.format("%.2f", mRight));
    }

    @Override
    public void initViews() {
        double fxValue = SynthAppJni.get().getFxValue(mFxChannel, mFxIndex, mFxValue);
        mCurrentMod = SynthAppJni.get().getControlIndexFromMod(mFxChannel, mFxIndex, mFxValue);

        mSbFx.setMax(100);
        // The max is set first so the progress is read on a 0..100 scale. The cast truncates, so a
        // stored 0.757 puts the fader at 75.
        mSbFx.setProgress((int) (fxValue * 100));
        if (fxValue > 0.5) {
            mLeft = ((0.5 - (fxValue - 0.5)) / 0.5);
            mRight = 1;
        } else {
            mLeft = 1;
            mRight = fxValue / 0.5;
        }
        mTvFxValueLeft.setText(String.format("%.2f", mLeft));
        mTvFxValueRight.setText(String.format("%.2f", mRight));
        String fxValueName = SynthAppJni.get().getFxValueName(mFxChannel, mFxIndex, mFxValue);
        mTvNameValue.setText(fxValueName);
        // Applies the enabled or dimmed fader state for the index just read.
        updateButtonBG();
    }
}
