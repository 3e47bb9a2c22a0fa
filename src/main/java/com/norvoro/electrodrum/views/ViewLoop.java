/*
 * A transparent surface view, drawn on top of the window, that shades two translucent bands: one
 * from the left edge to the loop start and one from the loop end to the right edge. Start, end and
 * duration share the same units, and onDraw scales them to pixels on each draw. setLoop maps a
 * fraction of the width to a time and moves whichever boundary is nearer. None of the setters
 * request a redraw, so callers must invalidate themselves.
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
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class ViewLoop extends SurfaceView implements SurfaceHolder.Callback {

    private double mDuration = 0;

    private float mHeight, mWidth;
    private Paint mPaint;
    private LinearGradient mShader;
    private double mStart;
    private double mEnd;

    public ViewLoop(Context mContext) {
        super(mContext);
        init();
    }

    public ViewLoop(Context mContext, AttributeSet mAttrs) {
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
        // Both gradient colours are the same translucent cyan, so the shader paints one flat
        // colour and takes the place of the red set above.
        mShader = new LinearGradient(0, mHeight, 0, mWidth, Color.argb(55, 77, 230, 253), Color.argb(55, 77, 230, 253), Shader.TileMode.CLAMP);
        mPaint.setShader(mShader);
    }

    public void setDuration(double mDuration) {
        this.mDuration = mDuration;
    }

    @Override
    protected void onDraw(Canvas mCanvas) {
        mWidth = mCanvas.getWidth();
        mHeight = mCanvas.getHeight();
        // A duration below 1, including the default 0, draws nothing; this also keeps the division
        // below away from zero.
        if (mDuration < 1) return;
        // Pixels per unit of duration. For example, width 800 and duration 200 give 4, so a start
        // of 50 shades 0 to 200 px.
        double mSampleSize = mWidth / mDuration;
        mCanvas.drawRect(0, 0, (float) (mStart * mSampleSize), mHeight, mPaint);
        mCanvas.drawRect((float) (mEnd * mSampleSize), 0, mWidth, mHeight, mPaint);
        super.onDraw(mCanvas);
    }

    public void setStart(double start) {
        this.mStart = start;
    }

    public void setEnd(double end) {
        this.mEnd = end;
    }

    /**
     * px is a fraction of the width, not pixels. With duration 100, start 20, end 80 and px 0.3,
     * time is 30 and the distances are 10 and 50, so the start moves to 30. Ties move the end.
     * Only the moved side is clamped. Returns false and changes nothing when the duration is below
     * 1.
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
