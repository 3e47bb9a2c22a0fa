/*
 * Shows an effect parameter with six discrete values as six checkable buttons in an EDRadioGroup.
 * The checked button's position, 0 to 5, is written as the value through SynthAppJni. Each
 * position selects a row of DISPLAY_FILTER_PARAM, and a FilterChangeListener set with
 * setRadioButtonsChangeListener is told of the new row. initViews installs the group's listener
 * and then checks the button that matches the stored value, so init must have found the views
 * first.
 */
package com.norvoro.electrodrum.views;

import android.content.Context;
import android.os.Build;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.norvoro.electrodrum.R;
import com.norvoro.electrodrum.SynthAppJni;

/**
 * Draw and control Fx params as radio buttons.
 */
public class FxParamViewRb extends FxParamView {

    // one row per radio button, indexed by the selected value
    static final boolean[][] DISPLAY_FILTER_PARAM = new boolean[][]{
            {true, true, false, false, false},
            {true, true, false, false, false},
            {true, false, false, true, false},
            {true, false, false, true, false},
            {true, false, true, false, true},
            {true, false, true, false, true}};
    /**
     * Row of DISPLAY_FILTER_PARAM for the current selection, compared by reference, so each of the
     * six rows counts as distinct even when two have equal contents.
     */
    boolean[] mCurrentDisplay;


    private EDRadioGroup mRadioGroup;
    private EDCheckBox mRb1, mRb2, mRb3, mRb4, mRb5, mRb6;
    /**
     * Optional; while it is null, selection changes still reach native code but mCurrentDisplay is
     * not updated.
     */
    private FilterChangeListener mListener;
    private TextView mTvNameValue;
    public final int FX_INDEX_DELEY = 0;
    public final int FX_INDEX_REVERB = 1;
    public final int FX_INDEX_FLANGER = 2;
    public final int FX_INDEX_FILTER = 3;

    public FxParamViewRb(Context context) {
        super(context);
    }

    public FxParamViewRb(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public FxParamViewRb(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public FxParamViewRb(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_fx_param_view_rb, this, true);
        mTvNameValue = (TextView) findViewById(R.id.tvFxName);

        mRadioGroup = (EDRadioGroup) findViewById(R.id.rg);
        mRb1 = (EDCheckBox) findViewById(R.id.rb1);
        mRb2 = (EDCheckBox) findViewById(R.id.rb2);
        mRb3 = (EDCheckBox) findViewById(R.id.rb3);
        mRb4 = (EDCheckBox) findViewById(R.id.rb4);
        mRb5 = (EDCheckBox) findViewById(R.id.rb5);
        mRb6 = (EDCheckBox) findViewById(R.id.rb6);
    }

    public void setRadioButtonsChangeListener(FilterChangeListener listener) {
        mListener = listener;
    }

    @Override
    public void initViews() {
        mRadioGroup.setOnCheckedChangeListener(new EDRadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(EDRadioGroup radioGroup, @IdRes int checkedId) {
                // Stays 0 when no button is checked, which also means nothing is written to native
                // code in that case.
                int index = 0;
                if (mRb1.isChecked()) {
                    SynthAppJni.get().setFxValue(mFxChannel, mFxIndex, mFxValue, 0);
                } else if (mRb2.isChecked()) {
                    SynthAppJni.get().setFxValue(mFxChannel, mFxIndex, mFxValue, 1);
                    index = 1;
                } else if (mRb3.isChecked()) {
                    SynthAppJni.get().setFxValue(mFxChannel, mFxIndex, mFxValue, 2);
                    index = 2;
                } else if (mRb4.isChecked()) {
                    SynthAppJni.get().setFxValue(mFxChannel, mFxIndex, mFxValue, 3);
                    index = 3;
                } else if (mRb5.isChecked()) {
                    SynthAppJni.get().setFxValue(mFxChannel, mFxIndex, mFxValue, 4);
                    index = 4;
                } else if (mRb6.isChecked()) {
                    SynthAppJni.get().setFxValue(mFxChannel, mFxIndex, mFxValue, 5);
                    index = 5;
                }
                // Rows are shared array objects, so this is a reference test: moving from button 1
                // to button 2 fires even though rows 0 and 1 hold the same flags, while
                // re-selecting the same button does not.
                if (mCurrentDisplay != DISPLAY_FILTER_PARAM[index] && mListener != null) {
                    mCurrentDisplay = DISPLAY_FILTER_PARAM[index];
                    mListener.onFilterChange(mCurrentDisplay);
                }
            }
        });

        // The stored value is truncated to an int and used as a row index, so it must lie in 0..5
        // or the lookup below throws.
        int index = (int) (SynthAppJni.get().getFxValue(mFxChannel, mFxIndex, mFxValue));
        // Set before any button is checked, so a change callback raised by the switch finds the
        // same row and does not notify the listener again.
        mCurrentDisplay = DISPLAY_FILTER_PARAM[index];
        // Values outside 0..5 never reach this switch, because the array lookup above already
        // fails for them.
        switch (index) {
            case 0:
                mRb1.setChecked(true);
                break;
            case 1:
                mRb2.setChecked(true);
                break;
            case 2:
                mRb3.setChecked(true);
                break;
            case 3:
                mRb4.setChecked(true);
                break;
            case 4:
                mRb5.setChecked(true);
                break;
            case 5:
                mRb6.setChecked(true);
                break;
        }

        String fxValueName = SynthAppJni.get().getFxValueName(mFxChannel, mFxIndex, mFxValue);
        mTvNameValue.setText(fxValueName);
    }

    /**
     * Returns the row last set by initViews or by a notifying change; it may be null before
     * initViews runs.
     */
    boolean[] getCurrentDisplay() {
        return mCurrentDisplay;
    }

    /**
     * Receives the DISPLAY_FILTER_PARAM row for the newly selected button, always five flags.
     */
    public interface FilterChangeListener {
        void onFilterChange(boolean[] mCurrentDisplay);
    }
}
