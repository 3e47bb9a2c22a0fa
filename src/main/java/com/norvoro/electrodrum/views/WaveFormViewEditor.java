/*
 * Draws an audio editor on top of the base waveform view. It shows vertical markers at split
 * positions, a translucent band over the selected segment, and a time-labelled grid that follows
 * the current scroll and zoom. mStartWF is the fraction of the duration at the left edge and
 * mOffsetWF is the fraction visible; both feed every pixel-to-time mapping through SizeCalc.
 * Touches pick the segment between two neighbouring splits, report its bounds to the listener and
 * ask SynthAppJni to play it. Until setSplit supplies splits, drawing stops after the grid and
 * touches select no segment.
 */
package com.norvoro.electrodrum.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import com.norvoro.electrodrum.SynthAppJni;
import com.norvoro.electrodrum.Utils.SizeCalc;
import com.norvoro.electrodrum.Utils.TimeUtils;

import java.util.ArrayList;

public class WaveFormViewEditor extends WaveFormView {
    WaveFormViewEditorListener mWaveFormViewEditorListener;
    /**
     * Split times in the same units as mDuration. The segment search in playIndexFromPosition
     * takes the first split greater than a position, so it expects ascending order. The list is
     * the caller's object, so updateSplit writes into it.
     */
    private ArrayList<Double> mSplits;
    private double mDuration;
    private Paint mPaintEditor, mPaintLoop, mPaintSeeking, mPaintStartQ;
    /**
     * Split index highlighted while seeking, with -1 clearing it. The first and last indices are
     * never drawn, so highlighting them shows nothing.
     */
    private int mIndexSeeking;
    private int mIndexStartSeq;
    private LinearGradient mShaderLoop;
    float[] mGridLineBeat = new float[8];
    /**
     * Set once the current gesture has become a drag, so ACTION_UP does not also treat it as a
     * tap.
     */
    private boolean mIsNoTap;
    /**
     * Bounds and split indices of the selected segment, set by playIndexFromPosition. mStart and
     * mEnd drive the translucent band and are separate from the loop bounds below.
     */
    private double mStart;
    private double mEnd;
    private int mStartIndex;
    private int mEndIndex;
    /**
     * Time of ACTION_DOWN, used to tell a tap from a drag after 200 ms.
     */
    private long mStartTimeDown;
    /**
     * Loop bounds moved by setLoop and kept within 0 and mDuration.
     */
    private double mStartLoop;
    private double mEndLoop;
    private double mStartWF;
    private double mOffsetWF;
    private float mTextSize;
    private float mTextMArginTop;



    public WaveFormViewEditor(Context context) {
        super(context);
    }

    public WaveFormViewEditor(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    /**
     * Also resets the loop end to the full duration. setSplit later overwrites mDuration with the
     * native value.
     */
    public void setDuration(double duration) {
        mDuration = duration;
        mEndLoop = duration;
    }

    /**
     * Only the index is kept and start is ignored here; the split time itself changes through
     * updateSplit.
     */
    public void updateSplitStartSeek(int position, double start) {
        mIndexSeeking = position;
    }

    public void updateSplitEndSeek(int position, double start) {
        mIndexSeeking = -1;
    }

    public void updateSplitIsStartQ(int position, boolean isStart) {
        if (isStart)
            mIndexStartSeq = position;
        else
            mIndexStartSeq = -1;
    }

    public void setStartWF(double start) {
        mStartWF = start;
    }

    public void setOffsetWF(double zoom) {
        mOffsetWF = zoom;
    }

    public void setWaveFormViewEditorListener(WaveFormViewEditorListener listener) {mWaveFormViewEditorListener = listener;}


    @Override
    protected void init() {
        super.init();

        mPaintEditor = new Paint();
        mPaintSeeking = new Paint();
        mPaintStartQ = new Paint();
        
        mPaintEditor.setColor(Color.YELLOW);
        mPaintSeeking.setColor(0xff77c463);
        mPaintStartQ.setColor(0xff999999);

        mPaintLoop = new Paint();
    }

    /**
     * Keeps the list by reference, clears the start marker, and reloads the duration from native
     * code, replacing any value from setDuration.
     */
    public void setSplit(ArrayList<Double> positionArray) {
        mSplits = positionArray;
        mIndexStartSeq = -1;
        mDuration = SynthAppJni.get().getDurationEditor(0);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Shader, text sizes and beat positions are built lazily on the first draw, once the
        // canvas size is known.
        if (mShaderLoop == null) {
            initShader(canvas.getHeight(), canvas.getWidth());
        }

        if (mSplits == null) return;

        // Skips the first and last split, so only inner boundaries get a marker. For example, with
        // mDuration 2000 a split at 500 gives posWF 0.25, which SizeCalc then maps into the
        // visible window.
        for (int i = 1; i < mSplits.size()-1; i++) {
            float posWF = (float) (mSplits.get(i)/mDuration);
            float x = SizeCalc.getPositionInGrid(mStartWF, mOffsetWF, mWidth, posWF);

            // The seeking colour wins over the start-marker grey, which wins over the default
            // yellow.
            Paint paint = (i == mIndexSeeking) ? mPaintSeeking : (i == mIndexStartSeq) ? mPaintStartQ : mPaintEditor;
            canvas.drawLine(x, 0, x, mHeight, paint);
        }

        float startPixel = SizeCalc.getPositionInGrid(mStartWF, mOffsetWF, mWidth, (float) (mStart/mDuration));
        float endPixel = SizeCalc.getPositionInGrid(mStartWF, mOffsetWF, mWidth, (float) (mEnd/mDuration));

        canvas.drawRect(startPixel, 0, endPixel, mHeight, mPaintLoop);
    }


    @Override
    protected void drawLine(Canvas canvas) {
        // Avoids dividing by zero below; with no visible span, no grid is drawn.
        if (mOffsetWF == 0) return;

        int numLine = (int) (1 / mOffsetWF);

        // numLine becomes the largest power of two not above 1/mOffsetWF, so lines subdivide
        // evenly as zoom grows. For example, mOffsetWF 0.3 gives 3, then numLine 2, and a spacing
        // of (mWidth/0.3)/8/2, about 0.21 of the width.
        numLine = getLowBit(numLine);

        double offsetPx = (mStartWF*mWidth);

        double zoom = (1/mOffsetWF);

        mPaint.setTextSize(mTextSize);
        // Starts at minus the remainder of the scrolled offset in zoomed pixels against the
        // spacing, so lines stay fixed to times while scrolling instead of to the screen edge.
        float x = -((float) (offsetPx*zoom) % ((float) ((mWidth/mOffsetWF) / 8.0) / numLine));


        while (x < mWidth) {
            canvas.drawLine(x, 0, x, mHeight, mPaint);
            // The label time is the left-edge time plus this x as a fraction of the visible span,
            // which is mDuration times mOffsetWF.
            String time = TimeUtils.getStringPosition((long) ((mStartWF*mDuration)+(((double) x/mWidth)*mDuration*mOffsetWF)));
            canvas.drawText(time, (mTextMArginTop + x), mTextMArginTop+mTextSize/2, mPaint);
            x += (float) ((mWidth/mOffsetWF) / 8.0) / numLine;
        }

        Log.d("drawLine", mStartWF + " " + mOffsetWF);

        // horizontal grid lines
        for (float i = 0; i < 8; i++)
            canvas.drawLine(0, (mHeight/8f) * i, (float) mWidth, (mHeight/8f) * i, mPaint);
    }

    public void setStart(double start) {
        mStartLoop = start;
    }

    public void setEnd(double end) {
        mEndLoop = end;
    }

    /**
     * x is a fraction of the duration, and the nearer loop bound moves to it, with ties moving the
     * end. For example, duration 1000, loop 0 to 1000 and x 0.3 give time 300 and distances 300
     * and 700, so the start becomes 300. Returns false with no change when mDuration is below 1.
     */
    public boolean setLoop(float x) {
        if (mDuration < 1) return false;
        double time = x * mDuration;

        double distanceStart = Math.abs(mStartLoop - time);
        double distanceEnd = Math.abs(mEndLoop - time);

        if (distanceStart < distanceEnd) {
            mStartLoop = time;
            if (mStartLoop < 0) mStartLoop = 0;
        } else {
            mEndLoop = time;
            if (mEndLoop > mDuration) mEndLoop = mDuration;
        }

        return true;
    }


    /**
     * Both gradient colours are the same, so the loop paint fills with one translucent colour.
     */
    private void initShader(int heigth, int width) {
        mShaderLoop = new LinearGradient(0, heigth, 0, width,
                Color.argb(55,77,230,253), Color.argb(55,77,230,253), Shader.TileMode.CLAMP);
        mPaintLoop.setShader(mShaderLoop);

        for (int i = 0; i < 8; i++) {
            mGridLineBeat[i] = (float) ((mWidth/8.0)*i);
        }

        // Text metrics used by drawLine are converted from dp here: 10 dp text and a 4 dp margin.
        mTextSize = SizeCalc.pxFromDp(getContext(), 10);
        mTextMArginTop = SizeCalc.pxFromDp(getContext(), 4);
    }


    /**
     * Moves one split to a new time. When that split is a bound of the selected segment, the band
     * and the listener follow. While both indices are still 0, a change to split 0 notifies twice.
     */
    public void updateSplit(int position, double start) {

        if (position == mStartIndex) {
            mStart = start;
            if (mWaveFormViewEditorListener != null) mWaveFormViewEditorListener.onStartEndChange(mStart, mEnd);
        }
        if (position == mEndIndex) {
            mEnd = start;
            if (mWaveFormViewEditorListener != null) mWaveFormViewEditorListener.onStartEndChange(mStart, mEnd);
        }

        mSplits.set(position, start);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A press held for over 200 ms before moving becomes a drag that scrubs the position; a
        // release without a drag counts as a tap.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mIsNoTap = false;
                mStartTimeDown = System.currentTimeMillis();
                break;

            case MotionEvent.ACTION_MOVE:

                if (mIsNoTap || (System.currentTimeMillis() - mStartTimeDown) > 200) {
                    double position = SizeCalc.getPositionFromGrid(mStartWF, mOffsetWF, mWidth, event.getX()) * mDuration;

                    SynthAppJni.get().setPositionEditorSelected(position);

                    // Dragging past either bound of the selected segment reselects the segment
                    // under the finger and plays from that point.
                    if (isChangeIndexSelected(position)) {
                        playIndexFromPosition(position, true, false);
                    }
                    mIsNoTap = true;
                }
                break;

            case MotionEvent.ACTION_UP:
                // A tap plays the segment under the finger from its start.
                if (!mIsNoTap) {
                    double position = SizeCalc.getPositionFromGrid(mStartWF, mOffsetWF, mWidth, event.getX()) * mDuration;
                    playIndexFromPosition(position, true, true);
                }
                break;
        }

        // Every event is consumed, so the MOVE and UP events of the gesture keep arriving here.
        return true;
    }


    /**
     * True when x lies outside the selected segment; false when splits are missing or an index is
     * out of range.
     */
    private boolean isChangeIndexSelected(double x) {
        if (mSplits == null || mEndIndex >= mSplits.size() || mStartIndex >= mSplits.size()) return false;
        if (mSplits.get(mEndIndex) < x || mSplits.get(mStartIndex) > x)
            return true;
        return false;
    }

    public void playIndexFromPosition(double position, boolean isNeedPlay, boolean isFromStart) {
        if (mSplits == null) return;
        // The first split greater than position becomes the segment end. For example, splits 0,
        // 500, 1200 and position 700 select indices 1 and 2, times 500 and 1200. A position at or
        // past the last split matches nothing and leaves the previous selection.
        for (int i = 1; i < mSplits.size(); i++) {
            if (position < mSplits.get(i)) {
                mStart = mSplits.get(i-1);
                mStartIndex = i-1;
                mEnd = mSplits.get(i);
                mEndIndex = i;
                break;
            }
        }

        if (mWaveFormViewEditorListener != null) mWaveFormViewEditorListener.onStartEndChange(mStart, mEnd);

        if (isNeedPlay)
            SynthAppJni.get().playEditorBetween(mStartIndex, mEndIndex, mStart, mEnd, isFromStart ? mStart : position);

        invalidate();
    }

    public int getStartIndex() {
        return mStartIndex;
    }


    /**
     * For num of at least 1, returns the highest power of two not above it, and 0 when num is
     * between 0 and 1. Each shift halves the number and doubles high from 0.5; for example, 5
     * shifts three times, so high goes 1, 2, 4.
     */
    private int getLowBit(float num) {
        int number = (int) num;
        float high = 0.5f;
        while (number != 0) {
            number>>=1;
            high*= 2;
        }

        return (int) high;
    }

    /**
     * Receives the selected segment's bounds whenever they change.
     */
    public interface WaveFormViewEditorListener {
        public void onStartEndChange(double start, double end);
    }
}
