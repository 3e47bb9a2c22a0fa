/*
 * Stepper for an FX program number that is held zero-based in mFxProgram and shown one-based in a
 * label. The increment and decrement buttons move it within 0..7. Each step updates the label
 * through setFxProgram and then tells the optional listener. At either end a click changes nothing
 * and sends no callback.
 */
package com.norvoro.electrodrum.views;

import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvoro.electrodrum.R;

public class ToolBarFx extends LinearLayout {

    private TextView mTvFxProgram;
    private View mBtnInc;
    private View mBtnDec;
    private ToolBarFxListener mListener;

    /**
     * Zero-based and kept within 0..7 by the buttons; it is shown as 1..8.
     */
    int mFxProgram = 0;

    public ToolBarFx(Context context) {
        super(context);
        init();
    }

    public ToolBarFx(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ToolBarFx(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public ToolBarFx(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    public void setListener(ToolBarFxListener listener) {
        this.mListener = listener;
    }

    /**
     * Package-private setter that updates the label with no range check and no listener call: 3
     * shows "4".
     */
    void setFxProgram(int program) {
        mFxProgram = program;
        mTvFxProgram.setText(""+(mFxProgram + 1));
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.toolbar_channel, this, true);
        mTvFxProgram = (TextView) findViewById(R.id.tv_fx_program);
        mBtnInc = findViewById(R.id.btn_fx_program_inc);
        mBtnDec = findViewById(R.id.btn_fx_program_dec);

        mBtnInc.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The bound of 7 is the last of eight programs, so the listener only hears about
                // real changes.
                if (mFxProgram < 8-1) {
                    mFxProgram++;
                    setFxProgram(mFxProgram);
                    if (mListener != null) mListener.onChangePrgogramFx(mFxProgram);
                }
            }
        });

        mBtnDec.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mFxProgram > 0) {
                    mFxProgram--;
                    setFxProgram(mFxProgram);
                    if (mListener != null) mListener.onChangePrgogramFx(mFxProgram);

                }
            }
        });
    }

    public interface ToolBarFxListener {
        void onChangePrgogramFx(int fxProgram);
    }
}
