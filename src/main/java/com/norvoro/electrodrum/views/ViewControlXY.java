/*
 * Maps touches to a normalised point and draws it as crosshair lines with a circle. onTouchEvent
 * clamps the touch, reports it to the listener and redraws. setXY places the point from outside
 * without a report, and onDraw turns mX and mY back into pixels.
 */
package com.norvoro.electrodrum.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.norvoro.electrodrum.Utils.SizeCalc;

/**
 * XY pad: a touch moves its point and reports both axes as 0..1, x from the left edge and y from
 * the bottom edge.
 */
public class ViewControlXY extends View {

    /**
     * Both lie in 0..1 after a touch; setXY stores its values unclamped.
     */
    private double mX;
    private double mY;
    private Paint mPaint;
    private float mRadius;
    private OnValueChangeListener mListener;

    public interface OnValueChangeListener {
        void onValueChange(double x, double y);
    }

    public ViewControlXY(Context context) {
        super(context);
        init();
    }

    public ViewControlXY(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(Color.argb(230, 77, 230, 253));
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(SizeCalc.pxFromDp(getContext(), 2));
        // Stroke and radius are in dp, so the marks keep their size across screen densities.
        mRadius = SizeCalc.pxFromDp(getContext(), 12);
    }

    public void setOnValueChangeLitener(OnValueChangeListener listener) {
        mListener = listener;
    }

    /**
     * Places the point without reporting it.
     */
    public void setXY(double x, double y) {
        mX = x;
        mY = y;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // A finger past an edge keeps the point on that edge.
                mX = Math.max(0, Math.min(1, event.getX() / getWidth()));
                // Screen y grows downward, so it is flipped: a touch at y 25 on a height of 100
                // gives 0.75.
                mY = Math.max(0, Math.min(1, 1 - event.getY() / getHeight()));
                if (mListener != null) {
                    mListener.onValueChange(mX, mY);
                }
                invalidate();
                break;
        }
        // Consuming ACTION_DOWN is what makes the move events follow.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float x = (float) (mX * getWidth());
        // Inverse of the touch mapping: mY 0.75 on a height of 100 draws at y 25.
        float y = (float) ((1 - mY) * getHeight());
        canvas.drawLine(x, 0, x, getHeight(), mPaint);
        canvas.drawLine(0, y, getWidth(), y, mPaint);
        canvas.drawCircle(x, y, mRadius, mPaint);
    }
}
