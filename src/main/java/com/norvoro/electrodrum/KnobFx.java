/*
 * Gives the Knob view a SeekBar-style API: setMax and setProgress map onto the knob's state count
 * and current state. Each state change is forwarded to a single listener as onProgressChanged.
 * Touches are tracked so the listener can tell user turns from set calls.
 */
package com.norvoro.electrodrum;

import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.MotionEvent;

import it.beppi.knoblibrary.Knob;

/**
 * Define seek bar behavior and add listener
 */
public class KnobFx extends Knob {

    public interface OnSeekBarChangeListener {
        void onProgressChanged(KnobFx seekBarFx, int progress, boolean fromUser);

        void onStartTrackingTouch(KnobFx seekBarFx);

        void onStopTrackingTouch(KnobFx seekBarFx);
    }

    private OnSeekBarChangeListener mListener;
    /**
     * This is true from ACTION_DOWN until ACTION_UP or ACTION_CANCEL and is passed on as fromUser.
     */
    private boolean mIsUserIntraction;

    public KnobFx(Context context) {
        super(context);
        init();
    }

    public KnobFx(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public KnobFx(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public KnobFx(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // The flag is updated before super.onTouchEvent runs. A change caused by this touch
        // therefore reports fromUser true, and one fired while handling ACTION_UP reports false.
        if (event.getAction() == MotionEvent.ACTION_DOWN)
            mIsUserIntraction = true;
        else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
            mIsUserIntraction = false;

        return super.onTouchEvent(event);
    }

    private void init() {
        // Every constructor calls this. mListener is read at each change, so a listener set later
        // still gets updates, and with none set changes are dropped.
        setOnStateChanged(new OnStateChanged() {
            @Override
            public void onState(int state) {
                if (mListener != null)
                    mListener.onProgressChanged(KnobFx.this, state, mIsUserIntraction);
            }
        });
    }

    @Override
    public void setOnStateChanged(OnStateChanged onStateChanged) {
        super.setOnStateChanged(onStateChanged);
    }

    public void setOnSeekBarChangeListener(OnSeekBarChangeListener l) {
        mListener = l;
    }

    public void setMax(int max) {
        setNumberOfStates(max);
    }

    public void setProgress(int progress) {
        // Outside a touch, a change reported from here arrives with fromUser false.
        setState(progress);
        invalidate();
    }
}
