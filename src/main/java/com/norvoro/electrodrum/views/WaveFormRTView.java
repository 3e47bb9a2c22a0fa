package com.norvoro.electrodrum.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.norvoro.electrodrum.Utils.SizeCalc;

/**
 * Draws the latest buffer of a recording as a line across the view: samples of -1..1 about the
 * centre, 1 at the top.
 */
public class WaveFormRTView extends View {

    private float[] mBuffer;
    private float[] mLines;
    private Paint mPaint;

    public WaveFormRTView(Context context) {
        super(context);
        init();
    }

    public WaveFormRTView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(Color.argb(230, 77, 230, 253));
        mPaint.setStrokeWidth(SizeCalc.pxFromDp(getContext(), 1));
    }

    /**
     * The view keeps the array itself; callers invalidate to draw it.
     */
    public void setBuffer(float[] buffer) {
        mBuffer = buffer;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mBuffer == null || mBuffer.length < 2) return;
        // Four coordinates per segment joining sample i - 1 to sample i.
        int size = (mBuffer.length - 1) * 4;
        if (mLines == null || mLines.length != size) {
            mLines = new float[size];
        }
        float step = (float) getWidth() / (mBuffer.length - 1);
        float middle = getHeight() / 2f;
        for (int i = 1; i < mBuffer.length; i++) {
            int j = (i - 1) * 4;
            mLines[j] = (i - 1) * step;
            mLines[j + 1] = middle - mBuffer[i - 1] * middle;
            mLines[j + 2] = i * step;
            mLines[j + 3] = middle - mBuffer[i] * middle;
        }
        canvas.drawLines(mLines, mPaint);
    }
}
