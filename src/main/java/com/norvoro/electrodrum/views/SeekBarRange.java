/*
 * Draws and edits a range of two values, start and end, each on a 0..100 scale, as a filled band
 * on a transparent surface. A touch moves whichever endpoint is nearer the finger, then tells
 * `SeekBarRangeListener` about the change: touch-down starts tracking, moves report changes with
 * `fromUser` true, and lifting the finger stops tracking. The `setStart` and `setEnd` setters
 * report with `fromUser` false. Drawing happens in `onDraw`, not on the surface holder, so the
 * surface callbacks are left empty.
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
import android.view.View;

public class SeekBarRange extends SurfaceView implements SurfaceHolder.Callback {

    /**
     * Start and end are percentages of the width. Only `setLoop` clamps them, and start may end up
     * past end.
     */
    private double mStart;
    private double mEnd;
    private Paint mPaint;
    private LinearGradient mShader;
    private float mHeight,mWidth;
    SeekBarRangeListener mListener;

    public void setListener(SeekBarRangeListener listener) {
        this.mListener = listener;
    }

    public interface SeekBarRangeListener {
        void onRangeChanged(SeekBarRange seekBarRange, double start, double end, boolean fromUser);
        void onStartTracking(SeekBarRange seekBarRange, double start,double end);
        void onStopTracking(SeekBarRange seekBarRange, double start, double end);
    }

    public SeekBarRange(Context context) {
        super(context);
        init();
    }

    public SeekBarRange(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mStart=0;
        mEnd = 100.0;
        // A `SurfaceView` skips `onDraw` by default; turning this off makes `invalidate` draw the
        // band.
        setWillNotDraw(false);
        // The surface is placed on top and made transparent, so only the band hides what lies
        // beneath it.
        setZOrderOnTop(true);
        getHolder().setFormat(PixelFormat.TRANSPARENT);
        getHolder().addCallback(this);
        mPaint = new Paint();
        mPaint.setColor(Color.RED);
        // Both gradient colours are the same, so the band is filled with one solid colour.
        mShader = new LinearGradient(0, mHeight, 0, mWidth, Color.argb(255, 77, 230, 253), Color.argb(255, 77, 230, 253), Shader.TileMode.CLAMP);
        mPaint.setShader(mShader);
        setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // The x position becomes a fraction of the width, which `setLoop` scales
                        // to 0..100.
                        setLoop(event.getX()/v.getWidth());
                        setFocusable(true);
                        setClickable(true);
                        requestFocus();
                        invalidate();
                        if ( mListener !=null) {
                            mListener.onStartTracking(SeekBarRange.this,mStart,mEnd);
                            mListener.onRangeChanged(SeekBarRange.this,mStart, mEnd, true);
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        setFocusable(true);
                        setClickable(true);
                        requestFocus();
                        setLoop(event.getX()/v.getWidth());
                        if ( mListener !=null) {
                            mListener.onRangeChanged(SeekBarRange.this,mStart, mEnd, true);
                        }
                        // Stops scrolling parents from taking over the gesture while an endpoint
                        // is being dragged.
                        if ( getParent() !=null )
                            getParent().requestDisallowInterceptTouchEvent(true);
                        break;

                    case MotionEvent.ACTION_UP:
                        if ( mListener !=null) {
                            mListener.onStopTracking(SeekBarRange.this,mStart,mEnd);
                        }
                        break;
                }

                // Every action is consumed, including ones not handled above.
                return true;
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mWidth =canvas.getWidth();
        mHeight=canvas.getHeight();
        // Pixels per percent. For example, width 400 gives gap 4, so start 30 and end 80 fill x
        // from 120 to 320.
        double gap = mWidth/(100.0f);
        // The band covers the vertical region between 5% and 50% of the height; `drawRectOriented`
        // puts those edges in order.
        drawRectOriented(canvas,(float)(gap*mStart) , mHeight*0.5f, (float)(gap*mEnd),mHeight*0.05f, mPaint);
        super.onDraw(canvas);
    }
    public static void drawRectOriented(Canvas canvas, float left, float top, float right, float bottom, Paint paint) {
        // Swapped edges are put back in order, so a start past the end still draws a band.
        if (left > right) {
            final float tmp = left;
            left = right;
            right = tmp;
        }

        if (top > bottom) {
            final float tmp = top;
            top = bottom;
            bottom = tmp;
        }

        canvas.drawRect(left, top, right, bottom, paint);
    }

    public void setStart(double start) {
        this.mStart = start;
        invalidate();
        if ( mListener !=null) {
            // Programmatic changes are reported with `fromUser` false. The value is not clamped
            // here.
            mListener.onRangeChanged(this,mStart,mEnd,false);
        }
    }

    public void setEnd(double end) {
        this.mEnd = end;
        invalidate();
        if ( mListener !=null) {
            mListener.onRangeChanged(this,mStart,mEnd,false);
        }
    }

    public void setLoop(float x){
        double value=x*100.0f;
        // The nearer endpoint moves, and a tie moves the end. Starting from 0 and 100, a touch at
        // x 0.3 gives 30, which is 30 from the start and 70 from the end, so start becomes 30.
        if(Math.abs(mStart-value) <Math.abs(mEnd-value) ){
            mStart=value;
            // Only the lower bound is checked for the start and only the upper bound for the end,
            // covering touches left or right of the view.
            if(mStart<0){
                mStart=0;
            }

        }else{
            mEnd=value;
            if(mEnd>100){
                mEnd = 100;
            }
        }

    }

    public double getStart() {
        return mStart;
    }

    public double getEnd() {
        return mEnd;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }
}
