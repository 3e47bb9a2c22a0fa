/*
 * Shows one effect parameter as a fader with its name, a two-decimal readout and a modulation
 * button, kept in step with the native synth through SynthAppJni. init inflates the layout and
 * wires the listeners. initViews then reads the value, name and modulation index for mFxChannel,
 * mFxIndex and mFxValue, so init must run first. User drags write the value straight to native
 * code, and closing the modulation dialog re-reads the index and locks or unlocks the fader.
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

/**
 * Draw and control Fx params as {@link Fader}.
 */
public class FxParamViewFader extends FxParamView implements Fader.OnFaderChangeListener {

    private Fader mSbFx;
    private TextView mTvFxValue;
    private TextView mTvNameValue;
    private Button mBtnMod;
    /**
     * Control index from getControlIndexFromMod; updateButtonBG treats -1 as no modulation and any
     * other value as modulated.
     */
    private int mCurrentMod;


    public FxParamViewFader(Context context) {
        super(context);
    }

    public FxParamViewFader(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public FxParamViewFader(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public FxParamViewFader(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void init() {
        // Inflated with attachToRoot true, so the layout's views become children of this view and
        // the findViewById calls below can reach them.
        LayoutInflater.from(getContext()).inflate(R.layout.view_fx_param_fader, this, true);

        mSbFx = (Fader) findViewById(R.id.sbFx);
        mSbFx.setOnSeekBarChangeListener(this);
        mTvNameValue = (TextView) findViewById(R.id.tvFxName);
        mTvFxValue = (TextView) findViewById(R.id.tvFxValue);
        mBtnMod = (Button) findViewById(R.id.btnMod);
        mBtnMod.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                SingleChoiceDialog dialog = new SingleChoiceDialog();
                // Nothing is read back from the dialog object itself; the dismiss listener asks
                // native code for the resulting state instead.
                dialog.getModulationDialog(getContext(), SynthAppJni.get().getModulationNames(), mFxChannel
                        , mFxIndex, mFxValue, mCurrentMod).setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialogInterface) {
                                mCurrentMod = SynthAppJni.get().getControlIndexFromMod(mFxChannel, mFxIndex, mFxValue);
                                updateButtonBG();
                            }
                        });
            }
        });
    }

    /**
     * Without modulation (-1) the fader is opaque and draggable; with one it is disabled and drawn
     * at half alpha, so it cannot be moved by hand.
     */
    private void updateButtonBG() {
        if (mCurrentMod == -1) {
            mBtnMod.setBackgroundResource(R.drawable.drw_mod_deactive);
            mSbFx.setEnabled(true);
            mSbFx.setAlpha(1f);
        } else {
            mBtnMod.setBackgroundResource(R.drawable.drw_mod_active);
            mSbFx.setEnabled(false);
            mSbFx.setAlpha(0.5f);
        }
    }

    @Override
    public void onProgressChanged(Fader seekBar, float progress, boolean fromUser) {
        // Any change the fader reports as not made by the user, such as one caused by setProgress
        // in initViews, stops here and is not written back.
        if (!fromUser) return;
        // Progress runs 0..100 and the native value 0..1; for example, progress 42 gives 0.42,
        // shown as 0.42.
        double v = progress / 100.0;
        SynthAppJni.get().setFxValue(mFxChannel, mFxIndex, mFxValue, v);

        mTvFxValue.setText(String.format("%.2f", v));
    }

    @Override
    public void onStartTrackingTouch(Fader seekBar) {

    }

    @Override
    public void onStopTrackingTouch(Fader seekBar) {

    }

    @Override
    public void initViews() {
        double v = SynthAppJni.get().getFxValue(mFxChannel, mFxIndex, mFxValue);
        mCurrentMod = SynthAppJni.get().getControlIndexFromMod(mFxChannel, mFxIndex, mFxValue);

        mSbFx.setMax(100);
        // Inverse of the scaling in onProgressChanged, truncated: a native 0.567 becomes progress
        // 56, while the label still shows 0.57.
        mSbFx.setProgress((int) (v * 100));
        mTvFxValue.setText(String.format("%.2f", v));
        String fxValueName = SynthAppJni.get().getFxValueName(mFxChannel, mFxIndex, mFxValue);
        mTvNameValue.setText(fxValueName);
        updateButtonBG();
    }
}
