/*
 * A touchable, transparent surface view over a waveform background that highlights one band from
 * start to end. Duration and end begin at 100, so positions act as percentages. Each touch turns
 * its x into a fraction of the width, and setLoop moves whichever boundary is nearer. On move and
 * up events, the listener then receives both bounds divided by 100, followed by a redraw. Down
 * events only move a boundary and redraw, without notifying the listener.
 */
package com.norvoro.electrodrum.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.norvoro.electrodrum.R;

public class ViewRange extends SurfaceView implements SurfaceHolder.Callback {

    private double mDuration = 0;
    private float mHeight, mWidth;
    private Paint mPaint;
    private LinearGradient mShader;
    private double mStart;
    private double mEnd;

    /**
     * May stay null; touches then still move the bounds and redraw, but nobody is told.
     */
    ViewRangeListener mListener;

    public void setListener(ViewRangeListener mListener) {
        this.mListener = mListener;
    }

    public interface ViewRangeListener {
        void onStartEndChangeFormUser(double start, double end);
    }

    public ViewRange(Context mContext) {
        super(mContext);
        init();
    }

    public ViewRange(Context mContext, AttributeSet mAttrs) {
        super(mContext, mAttrs);
        init();
    }

    private void init() {
        setWillNotDraw(false);
        setZOrderOnTop(true);
        getHolder().setFormat(PixelFormat.TRANSPARENT);
        getHolder().addCallback(this);
        mPaint = new Paint();
        mPaint.setColor(Color.RED);
        mShader = new LinearGradient(0, mHeight, 0, mWidth, Color.argb(55, 77, 230, 253), Color.argb(55, 77, 230, 253), Shader.TileMode.CLAMP);
        // A duration of 100 with end 100 selects the whole width at first, and gives the percent
        // units that onTouchEvent divides by 100.
        mDuration = 100;
        mEnd = 100;

        mPaint.setShader(mShader);

        setBackgroundResource(R.drawable.drw_bg_waveform);
    }

    public void setDuration(double mDuration) {
        this.mDuration = mDuration;
    }

    @Override
    protected void onDraw(Canvas mCanvas) {
        mWidth = mCanvas.getWidth();
        mHeight = mCanvas.getHeight();
        if (mDuration < 1) return;
        double mSampleSize = mWidth / mDuration;
        // A single band from start to end. For example, width 600, duration 100, start 25 and end
        // 50 shade 150 to 300 px.
        mCanvas.drawRect((float) (mStart * mSampleSize), 0,  (float) (mEnd * mSampleSize), mHeight, mPaint);
        super.onDraw(mCanvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The action is compared without masking. Every event returns true, so the view keeps
        // receiving the move and up events after a down.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (setLoop(event.getX() / getWidth()))
                    invalidate();
                break;

            case MotionEvent.ACTION_UP:
                if (setLoop(event.getX() / getWidth())) {
                    // With the default duration of 100 the listener gets fractions: a start of 25
                    // and an end of 75 arrive as 0.25 and 0.75.
                    if (mListener != null) mListener.onStartEndChangeFormUser(mStart / 100, mEnd / 100);
                    invalidate();
                }
                break;

            case MotionEvent.ACTION_MOVE:
                if (setLoop(event.getX() / getWidth())) {
                    if (mListener != null) mListener.onStartEndChangeFormUser(mStart / 100, mEnd / 100);
                    invalidate();
                }
                break;
        }
        return true;
    }

    public void setStart(double start) {
        this.mStart = start;
    }

    public void setEnd(double end) {
        this.mEnd = end;
    }

    /**
     * px is the touch x over the view width. Touching x 450 on a 600 px view gives 0.75, so time
     * is 75 with duration 100. The nearer boundary moves, ties move the end, and only the moved
     * side is clamped, the start at 0 and the end at the duration. Returns false without changes
     * when the duration is below 1.
     */
    public boolean setLoop(float px) {
        if (mDuration < 1) return false;
        double time = px * mDuration;
        double distance0 = Math.abs(mStart - time);
        double distance1 = Math.abs(mEnd - time);
        if (distance0 < distance1) {
            mStart = time;
            if (mStart < 0) mStart = 0;
        } else {
            mEnd = time;
            if (mEnd > mDuration) mEnd = mDuration;
        }
        return true;
    }

    public double getStart() {
        return mStart;
    }

    @Override
    public void surfaceChanged(SurfaceHolder mHolder, int format, int width, int height) {

    }

    @Override
    public void surfaceCreated(SurfaceHolder mHolder) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder mHolder) {

    }

    public double getEnd() {
        return mEnd;
    }
}
