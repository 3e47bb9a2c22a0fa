/*
 * Shows one step of one sequencer channel and lets the user edit it through the `SynthAppJni`
 * engine singleton, which holds every step value; the view keeps only display state. `setIndex`
 * picks the channel and step, and `setMode` picks which step parameter is shown and edited.
 * Tapping the pad image toggles the step's trigger in the engine and redraws it from the engine. A
 * vertical drag on the parameter area changes the current mode's value. A tap on the enable switch
 * is passed to `PatternViewListener`. Channel and index stay 0 until `setIndex` is called, so
 * engine reads before then address step 0 of channel 0.
 */
package com.norvoro.electrodrum.views;

import android.content.Context;
import android.os.Build;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.annotation.StyleRes;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvoro.electrodrum.R;
import com.norvoro.electrodrum.SynthAppJni;
import com.norvoro.electrodrum.fragments.SequencerFragment;

public class PatternView extends LinearLayout implements View.OnTouchListener {

    private ImageView mView;
    private View mParrent;
    private double mValue;
    private int mChannel;
    private int mIndex;
    /**
     * Engine value at touch-down, normalized to 0..1 in every mode; each move adds the drag offset
     * to this fixed start rather than to the last written value.
     */
    double startValue;
    private float dY;
    private int mMode;
    private TextView mTvParam;
    /**
     * Height of this whole view from the latest layout pass. It scales drag distance to a value
     * change and stays 0 until the first layout.
     */
    private int mHeight;
    private boolean mIsUserChange;
    private View vEnableIndex;
    private View vIndexPlaying;
    PatternViewListener mListener;
    /**
     * Local state of the step's enable switch. It starts false, only taps flip it, and it is never
     * read back from the engine.
     */
    boolean mIsIndexEnable;
    private int defaultSrc;

    public PatternView(@NonNull Context context) {
        super(context);
        init();
    }

    public PatternView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PatternView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public PatternView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    public interface PatternViewListener {
        void onEnableIndex(int channel, int index, boolean isEnable);
    }

    private void init(){
        // Attaching to `this` makes the inflated children descendants of this view, so the
        // `findViewById` calls below find them.
        LayoutInflater.from(getContext()).inflate( R.layout.view_pattern, this, true);
        mView = (ImageView) findViewById(R.id.pattern);
        mParrent = findViewById(R.id.patternParamParent);
        mTvParam = (TextView) findViewById(R.id.tvParam);
        vIndexPlaying = findViewById(R.id.vIndexPlaying);

        vEnableIndex = findViewById(R.id.v_enable_index);
        // Trigger mode is the starting mode, which matches the parameter area being hidden at the
        // end of `init`.
        mMode = SequencerFragment.SEQ_TRIGGER;
        mView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The engine owns the toggle; `update` then redraws from the engine, so the image
                // shows the stored result rather than an assumed one.
                SynthAppJni.get().toggleSeqPattern(mChannel, mIndex);

                update();
            }
        });


        vEnableIndex.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                mIsIndexEnable = !mIsIndexEnable;
                if(mListener != null)
                    mListener.onEnableIndex(mChannel,mIndex, mIsIndexEnable);
            }
        });

        mParrent.setOnTouchListener(this);

        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mHeight = getHeight();
            }
        });

        mParrent.setVisibility(GONE);
    }

    public void setIndex(int engine, int index){
        // Steps come in alternating groups of four: indices 0..3 give `ic_seq_disable`, 4..7 give
        // `ic_seq_run`, 8..11 give `ic_seq_disable` again.
        if((index/4) % 2==0)
            defaultSrc = R.drawable.ic_seq_disable;
        else
            defaultSrc = R.drawable.ic_seq_run;
        mIndex = index;
        mChannel = engine;
        // Channel and index are assigned first because both refresh calls read the engine with
        // them.
        updatePatterns();
        update();
    }

    public void update(){
        updateTrigger();
    }

    public void updatePatterns(){
        // This only ever shows the area; `setMode` is what hides it again for trigger mode.
        if(mMode != SequencerFragment.SEQ_TRIGGER)
            mParrent.setVisibility(VISIBLE);
        // Pitch is stored in hundredths, so 1200 shows as 12. Other modes are stored as fractions,
        // so 0.75 shows as 75.
        if(mMode == SequencerFragment.SEQ_PITCH)
            mTvParam.setText(""+(int)(SynthAppJni.get().getSeqPattern(mChannel,mMode,mIndex)/100));
        else
            mTvParam.setText(""+(int)(SynthAppJni.get().getSeqPattern(mChannel,mMode,mIndex)*100));
    }

    private void updateTrigger(){
        // A step the engine reports as running on this index shows `ic_seq_enable`, whatever its
        // trigger value is.
        if(SynthAppJni.get().isRunOnIndexSeq(mChannel,mIndex)){
            mView.setImageResource(R.drawable.ic_seq_enable);
        }else{
            // The trigger value is read as on or off around 0.5.
            if(SynthAppJni.get().getSeqPattern(mChannel,SequencerFragment.SEQ_TRIGGER,mIndex) > 0.5)
                mView.setImageResource(R.drawable.ic_seq_run);
            else
                mView.setImageResource(R.drawable.ic_seq_disable);
        }
    }

    public void setIsPlaying(boolean isPlaying){
        if(isPlaying)
            vIndexPlaying.setBackgroundResource(R.drawable.ic_led_blue_on);
        else
            vIndexPlaying.setBackgroundResource(R.drawable.ic_seq_index_disable);
    }

    public void setEnable(boolean isEnable){
        if(isEnable)
            vIndexPlaying.setBackgroundResource(R.drawable.ic_led_blue_on);
        else
            vIndexPlaying.setBackgroundResource(R.drawable.drw_cb_normal_nodpi);
    }

    public void setMode(int mode){
        mMode = mode;
        // The label is refreshed for the new mode before the trigger-mode check, so the hidden
        // area still holds current text.
        updatePatterns();
        if(mMode == SequencerFragment.SEQ_TRIGGER)
            mParrent.setVisibility(GONE);
        update();
    }

    public void setListener(PatternViewListener listener) {
        this.mListener = listener;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mIsUserChange = true;
                // This offset turns later raw screen Y values into the distance dragged from this
                // touch: y = rawY + dY.
                dY = -motionEvent.getRawY();
                startValue = SynthAppJni.get().getSeqPattern(mChannel,mMode,mIndex);

                // mode 2 values span -2400..2400; normalize to 0..1
                if(mMode == SequencerFragment.SEQ_PITCH){
                    startValue+=2400;
                    startValue/=4800;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                double y = motionEvent.getRawY() +dY;
                int sensativity = 4;
                Log.d("startValue",""+y);
                // Trigger values are not dragged, but the event is still consumed by the `return
                // true` below.
                if(mMode == SequencerFragment.SEQ_TRIGGER)
                    break;

                // Dragging up makes y negative and raises the value. For example, with `mHeight`
                // 200 and `startValue` 0.3, a 400 px drag up gives 400/4/200 = 0.5, so value =
                // 0.8.
                double value =(-1* (y)/sensativity)/mHeight + startValue;
                Log.d("startValue",""+mValue);

                // Values are kept in 0..1 before any conversion, so pitch cannot leave the range
                // set up on `ACTION_DOWN`.
                if(value > 1)
                    value = 1;
                else if(value < 0)
                    value = 0;
                double patternVal = value;
                if(mMode == SequencerFragment.SEQ_PITCH){
                    int fineLeveL = (int)(patternVal*4800-2400);
                    // Subtracting the remainder snaps toward zero to whole hundreds. Value 0.6
                    // gives 480, which becomes 400; value 0.4 gives -480, and since -480 % 100 =
                    // -80 it becomes -400.
                    fineLeveL = fineLeveL - (fineLeveL%100);
                    patternVal = fineLeveL;
                }
                SynthAppJni.get().setSeqPatterVal(mChannel,mMode,mIndex,patternVal);

                // The label is re-read from the engine, so it shows what was actually stored.
                updatePatterns();
                break;
            case MotionEvent.ACTION_UP:
                mIsUserChange = false;
                break;
            default:
                // Other actions are not consumed, so they can reach other handlers.
                return false;
        }

        return true;
    }
}
