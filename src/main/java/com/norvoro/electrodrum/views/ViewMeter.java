/*
 * Draws a level bar. setValue stores the level, onSizeChanged builds the gradient for the current
 * height, and onDraw fills up to the clamped level.
 */
package com.norvoro.electrodrum.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

/**
 * Level meter: a bar that rises from the bottom to the level (0..1), green turning red at the
 * top.
 */
public class ViewMeter extends View {

    /**
     * Stored as given; onDraw clamps it to 0..1.
     */
    private float mValue;
    private Paint mPaint;

    public ViewMeter(Context context) {
        super(context);
        init();
    }

    public ViewMeter(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mPaint = new Paint();
    }

    /**
     * Callers invalidate to draw the new level.
     */
    public void setValue(float value) {
        mValue = value;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The gradient runs from the bottom (green) to the top (red), so it is rebuilt when the
        // height changes; yellow sits at 70% of the height.
        mPaint.setShader(new LinearGradient(0, h, 0, 0, new int[]{Color.GREEN, Color.YELLOW, Color.RED},
                new float[]{0, 0.7f, 1}, Shader.TileMode.CLAMP));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float level = Math.max(0, Math.min(1, mValue));
        // Level 0.25 on a height of 200 fills from y 150 down to 200.
        canvas.drawRect(0, getHeight() * (1 - level), getWidth(), getHeight(), mPaint);
    }
}
