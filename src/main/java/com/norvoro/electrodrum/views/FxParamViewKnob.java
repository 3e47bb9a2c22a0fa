/*
 * Shows one effect parameter as a KnobFx knob with its name, a two-decimal readout and a
 * modulation button, and syncs it with the native synth through SynthAppJni. init inflates the
 * layout and attaches listeners. initViews needs those views and loads the value, name and
 * modulation index for mFxChannel, mFxIndex and mFxValue. Knob turns by the user are written to
 * native code at once, and closing the modulation dialog re-reads the index to lock or unlock the
 * knob.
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

import com.norvoro.electrodrum.KnobFx;
import com.norvoro.electrodrum.R;
import com.norvoro.electrodrum.SynthAppJni;
import com.norvoro.electrodrum.views.dialogs.SingleChoiceDialog;

/**
 * Draw and control Fx params as {@link KnobFx}.
 */
public class FxParamViewKnob extends FxParamView implements KnobFx.OnSeekBarChangeListener {

    private KnobFx mSbFx;
    private TextView mTvFxValue;
    private TextView mTvNameValue;
    private Button mBtnMod;
    /**
     * Control index for this parameter; -1 means no modulation, and any other value makes
     * updateButtonBG disable the knob.
     */
    private int mCurrentMod;


    public FxParamViewKnob(Context context) {
        super(context);
    }

    public FxParamViewKnob(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public FxParamViewKnob(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public FxParamViewKnob(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void init() {
        // attachToRoot is true, so the inflated views are children of this view and findViewById
        // can find them.
        LayoutInflater.from(getContext()).inflate(R.layout.view_fx_param_knob, this, true);

        mSbFx = (KnobFx) findViewById(R.id.sbFx);
        mSbFx.setOnSeekBarChangeListener(this);
        mTvNameValue = (TextView) findViewById(R.id.tvFxName);
        mTvFxValue = (TextView) findViewById(R.id.tvFxValue);
        mBtnMod = (Button) findViewById(R.id.btnMod);
        mBtnMod.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                SingleChoiceDialog dialog = new SingleChoiceDialog();
                dialog.getModulationDialog(getContext(), SynthAppJni.get().getModulationNames(), mFxChannel
                        , mFxIndex, mFxValue, mCurrentMod).setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialogInterface) {
                                // The new state is taken from native code rather than from the
                                // dialog, so the button reflects whatever the dialog stored.
                                mCurrentMod = SynthAppJni.get().getControlIndexFromMod(mFxChannel, mFxIndex, mFxValue);
                                updateButtonBG();
                            }
                        });
            }
        });
    }

    /**
     * With -1 the knob is enabled and fully opaque; otherwise it is disabled and half transparent,
     * so it cannot be turned by hand while modulated.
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
    public void onProgressChanged(KnobFx seekBar, int progress, boolean fromUser) {
        // Only changes flagged as coming from the user reach native code; a change reported from
        // setProgress in initViews is not written back.
        if (!fromUser) return;
        // Integer progress maps to 0..1 by dividing by 100; for example, progress 73 gives 0.73,
        // shown as 0.73.
        double v = progress / 100.0;
        SynthAppJni.get().setFxValue(mFxChannel, mFxIndex, mFxValue, v);

        mTvFxValue.setText(String.format("%.2f", v));
    }

    @Override
    public void onStartTrackingTouch(KnobFx seekBar) {

    }

    @Override
    public void onStopTrackingTouch(KnobFx seekBar) {

    }

    @Override
    public void initViews() {
        double v = SynthAppJni.get().getFxValue(mFxChannel, mFxIndex, mFxValue);
        mCurrentMod = SynthAppJni.get().getControlIndexFromMod(mFxChannel, mFxIndex, mFxValue);

        mSbFx.setMax(101);
        // The native value is scaled by 100 and truncated, so 0.739 becomes progress 73.
        mSbFx.setProgress((int) (v * 100));
        mTvFxValue.setText(String.format("%.2f", v));
        String fxValueName = SynthAppJni.get().getFxValueName(mFxChannel, mFxIndex, mFxValue);
        mTvNameValue.setText(fxValueName);
        updateButtonBG();
    }
}
