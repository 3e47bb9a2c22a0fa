/*
 * Shows one effect parameter as a text label stepped through a fixed list of note-length strings
 * with up and down buttons, plus a modulation button. The native value, from 0 to 1, maps linearly
 * onto an index into that list: initViews converts value to index, and onClick converts index back
 * to value and writes it through SynthAppJni. init must run before initViews, because initViews
 * uses the buttons and labels it looks up. Closing the modulation dialog re-reads the control
 * index and enables or disables the step buttons.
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
 * Draw and control Fx params as a numeric text.
 * The double value is shown as one of a fixed set of string values.
 */
public class FxParamViewNumeric extends FxParamView implements KnobFx.OnSeekBarChangeListener, View.OnClickListener {

    /**
     * Twenty-five labels, so indexes run 0..24 and value = index / 24.
     */
    String mSVaules[] = new String[]{"4/1", "2/1d", "2/1t", "2/1", "1/1d", "1/1t", "1/1",
            "1/2d", "1/2t", "1/2", "1/4d", "1/4t", "1/4",
            "1/8d", "1/8t", "1/8", "1/16d", "1/16t", "1/16",
            "1/32d", "1/32t", "1/32", "1/64d", "1/64t", "1/64"};

    private TextView mTvFxValue;
    private TextView mTvNameValue;
    private Button mBtnMod;
    /**
     * Control index from native code; -1 leaves the step buttons active, and any other value
     * disables them.
     */
    private int mCurrentMod;
    private Button mBtnUp;
    private Button mBtnDown;
    /**
     * Position in mSVaules of the label shown; onClick keeps it within 0..24.
     */
    int mIndex;


    public FxParamViewNumeric(Context context) {
        super(context);
    }

    public FxParamViewNumeric(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public FxParamViewNumeric(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public FxParamViewNumeric(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_fx_param_numeric, this, true);
        mBtnUp = (Button) findViewById(R.id.btnUp);
        mBtnDown = (Button) findViewById(R.id.btnDown);
        mTvNameValue = (TextView) findViewById(R.id.tvFxName);
        mTvFxValue = (TextView) findViewById(R.id.tvFxValue);
        mBtnMod = (Button) findViewById(R.id.btnMod);
        // The modulation button gets its own anonymous listener, so the class-level onClick below
        // only ever sees the up and down buttons.
        mBtnMod.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                SingleChoiceDialog dialog = new SingleChoiceDialog();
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

        // The class itself handles both step buttons and tells them apart by view id.
        mBtnUp.setOnClickListener(this);
        mBtnDown.setOnClickListener(this);
    }

    /**
     * Dims and disables both step buttons while a modulation is assigned, so the value cannot be
     * stepped by hand.
     */
    private void updateButtonBG() {
        if (mCurrentMod == -1) {
            mBtnMod.setBackgroundResource(R.drawable.drw_mod_deactive);
            mBtnUp.setEnabled(true);
            mBtnUp.setAlpha(1f);
            mBtnDown.setEnabled(true);
            mBtnDown.setAlpha(1f);
        } else {
            mBtnMod.setBackgroundResource(R.drawable.drw_mod_active);
            mBtnUp.setEnabled(false);
            mBtnUp.setAlpha(0.5f);
            mBtnDown.setEnabled(false);
            mBtnDown.setAlpha(0.5f);
        }
    }

    @Override
    public void onProgressChanged(KnobFx seekBar, int progress, boolean fromUser) {
        if (!fromUser) return;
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
        // Value to index by truncation; for example, 0.5 times 24 gives 12, which is 1/4, and 0.49
        // gives 11, which is 1/4t.
        mIndex = (int) (v * (mSVaules.length - 1));
        mTvFxValue.setText(mSVaules[mIndex]);
        String fxValueName = SynthAppJni.get().getFxValueName(mFxChannel, mFxIndex, mFxValue);
        mTvNameValue.setText(fxValueName);
        updateButtonBG();
    }

    @Override
    public void onClick(View view) {
        // Any id other than btnUp counts as down.
        if (view.getId() == R.id.btnUp) {
            mIndex++;
        } else {
            mIndex--;
        }
        // Clamping keeps the index inside the array, so pressing down at 4/1 or up at 1/64 leaves
        // the label unchanged while still rewriting the same value.
        if (mIndex < 0) mIndex = 0;
        if (mIndex > mSVaules.length - 1) mIndex = mSVaules.length - 1;
        mTvFxValue.setText(mSVaules[mIndex]); // set the text
        // Index to value: index 12 gives 12 / 24.0 = 0.5, which initViews maps back to index 12.
        double v = mIndex / ((double)mSVaules.length - 1f);
        SynthAppJni.get().setFxValue(mFxChannel, mFxIndex, mFxValue, v);
    }
}
