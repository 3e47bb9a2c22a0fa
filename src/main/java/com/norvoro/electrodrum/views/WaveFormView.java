/*
 * Draws a grid and then an audio waveform taken from an array of signed byte samples. The waveform
 * is shown either as vertical bars mirrored about the middle or as a line joining neighbouring
 * samples. Each onDraw reads its size from the canvas and reports the first width change to the
 * listener before dropping it. It then draws an 8 by 8 grid and maps each pixel column to a sample
 * index using samples per pixel. The bar sizes are static fields that init rewrites for every
 * instance. setWave, setNeedShowLineWave and the colour setters store values only, so the caller
 * must invalidate.
 */
package com.norvoro.electrodrum.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Shader;
import android.os.Build;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class WaveFormView extends SurfaceView implements SurfaceHolder.Callback {

    protected int mChannel;

    protected Paint mPaint;
    protected double mWidth;
    protected float mHeight;
    protected LinearGradient mForegroundShader, mBackgroundShader, mShaderLine;
    protected byte[] mWaveForm = null;
    protected double mPositionPercent;
    protected boolean mIsMakeCallToJni, mIsDrawFirstTime;
    protected boolean mIsNeedOpenAnimation = false;
    /**
     * Static, so all instances share them; each init call overwrites them for the running API
     * level.
     */
    protected static float SAMPLE_WIDTH_PX = 1;
    protected static float SAMPLE_SPACE_PX;
    /**
     * Computed once when the class loads, from the initial values 1 and 0, so it stays 1 after
     * init changes the bar sizes; line mode therefore steps one pixel at a time.
     */
    public static final float JUMP_INDEX_WIDTH = SAMPLE_WIDTH_PX + SAMPLE_SPACE_PX;
    protected boolean isNeedShowLineWave = false;
    protected WaveformViewListener mListener;
    protected void init() {

        setWillNotDraw(false);

        // On Lollipop and later, bars are 10 px wide with 10 px gaps, a 20 px stride; earlier
        // levels draw 1 px bars with no gap.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            SAMPLE_WIDTH_PX = 10;
            SAMPLE_SPACE_PX = 10;
        } else {
            SAMPLE_WIDTH_PX = 1.0f;
            SAMPLE_SPACE_PX = 0.0f;
        }

        // Calls the override below, which only builds mBackgroundShader and does not pass the
        // colour to the superclass.
        setBackgroundColor(0xFF0000FF);
        setZOrderOnTop(true);
        getHolder().setFormat(PixelFormat.TRANSPARENT);

        getHolder().addCallback(this);
        mPositionPercent = 0;

        mPaint = new Paint();
        mPaint.setColor(Color.RED);

        // mHeight and mWidth are still 0 here; because both colours match, the result is one solid
        // colour whatever the span.
        mForegroundShader = new LinearGradient(0, mHeight, 0, (float) mWidth, 0xFFFF0000, 0xFFFF0000, Shader.TileMode.CLAMP);

        mShaderLine = new LinearGradient(0, mHeight, 0, (float) mWidth, Color.argb(80, 77, 230, 253), Color.argb(80, 77, 230, 253), Shader.TileMode.CLAMP);

        mShaderWaveLine = new LinearGradient(0, mHeight, 0, (float) mWidth, Color.argb(230, 77, 230, 253), Color.argb(230, 77, 230, 253), Shader.TileMode.REPEAT);

        mPaintWaveLine = new Paint();
        mPaintWaveLine.setShader(mShaderWaveLine);
        mPaintWaveLine.setStrokeWidth(2);

        mPaint.setShader(mForegroundShader);
    }

    private Paint mPaintWaveLine;
    private LinearGradient mShaderWaveLine;
    private double mLastWidth;
    private boolean mIsSelectedWaveform;

    public void setIsSelectedWFType() {
        mIsSelectedWaveform = true;
    }


    public void setWaveformViewListener(WaveformViewListener mListener) {
        this.mListener = mListener;
    }

    public WaveFormView(Context mContext) {
        super(mContext);
        init();
    }

    public WaveFormView(Context mContext, AttributeSet mAttrs) {
        super(mContext, mAttrs);
        init();
    }

    public void setWave(byte[] mWaveForm) {
        this.mWaveForm = mWaveForm;
    }


    public void setNeedShowLineWave(boolean needShowLineWave) {
        isNeedShowLineWave = needShowLineWave;
    }

    @Override
    public void setBackgroundColor(int mColor) {
        mBackgroundShader = new LinearGradient(0, mHeight, 0, (float) mWidth, mColor, mColor, Shader.TileMode.CLAMP);
    }

    public void setForegroundColor(int mColor) {
        mForegroundShader = new LinearGradient(0, mHeight, 0, (float) mWidth, mColor, mColor, Shader.TileMode.CLAMP);
    }

    public double getmWidth() {
        return mWidth;
    }

    @Override
    public void invalidate() {
        super.invalidate();
    }

    @Override
    protected void onDraw(Canvas mCanvas) {
        mWidth = mCanvas.getWidth();
        mHeight = mCanvas.getHeight();

        // mLastWidth starts at 0, so the first draw with a real width reports it. The listener is
        // cleared after one call, so later size changes go unreported unless a listener is set
        // again.
        if (mWidth != mLastWidth) {
            if (mListener != null) {
                mListener.onSizeChange((int) mWidth);
                mListener = null;
            }
            mLastWidth = mWidth;
        }

        // In the layout editor, drawing stops after the size report and before the grid.
        if (isInEditMode()) return;

        // The grid uses mPaint with the line shader; this must be reset on every draw because
        // drawFullWave leaves the last bar's shader on mPaint.
        mPaint.setStrokeWidth(1);
        mPaint.setShader(mShaderLine);
        drawLine(mCanvas);
        if (!mIsMakeCallToJni) {
            mIsMakeCallToJni = true;
        }
        if (mWaveForm == null || mWaveForm.length == 0) return;
        // Samples per pixel: 44100 bytes on an 882 px width give 50, so column 10 reads sample
        // 500. Because px stays below mWidth, px times this ratio stays below the array length,
        // keeping indices in range.
        double mSampleAtPx = mWaveForm.length / mWidth;
        mPaint.setStrokeWidth(SAMPLE_WIDTH_PX);

        // Bars are SAMPLE_WIDTH_PX wide with SAMPLE_SPACE_PX between them, as init set them; the
        // line mode joins every pixel to the next. Line mode starts at 1 because each segment also
        // reads the sample at px - 1.
        if (!isNeedShowLineWave)
            for (float px = 0; px < mWidth - 1; px += SAMPLE_WIDTH_PX + SAMPLE_SPACE_PX) {
                drawFullWave(mCanvas, px, mSampleAtPx);
            }
        else
            for (float px = 1; px < mWidth - 1; px += JUMP_INDEX_WIDTH) {
                drawLineWave(mCanvas, px, mSampleAtPx);
            }

        super.onDraw(mCanvas);
    }

    /**
     * Draws 8 vertical lines at i times width/8 and 8 horizontal lines at i times height/8, for i
     * from 0 to 7; the right and bottom edges get no line.
     */
    protected void drawLine(Canvas mCanvas) {
        for (float i = 0; i < 8; i = i + 1) {
            double step = (mWidth / 8);
            mCanvas.drawLine((float) (i * step), 0, (float) (i * (mWidth / 8)), mHeight, mPaint);
        }

        for (float i = 0; i < 8; i = i + 1) {

            mCanvas.drawLine(0, i * (mHeight / 8), (float) (mWidth), i * (mHeight / 8), mPaint);
        }
    }

    private void drawFullWaveNoGradient(Canvas mCanvas, float px, double mSampleAtPx) {
        float mSample = (mWaveForm[(int) (px * mSampleAtPx)]) / 127f;
        mCanvas.drawLine(px, (float) (mHeight / 2) + ((mHeight * mSample) / 2), px,
                (float) (mHeight / 2) - ((mHeight * mSample) / 2), mPaintWaveLine);
    }

    private void drawLineWave(Canvas mCanvas, float px, double mSampleAtPx) {
        // Unlike the bars, the sample is not mirrored: y is the middle plus half the height times
        // the sample, so positive bytes go below the middle. For example, height 200 and byte 64
        // give about 0.504, so y is about 150.
        float mSample1 = (mWaveForm[(int) ((px - 1) * mSampleAtPx)]) / 127f;
        float mSample2 = (mWaveForm[(int) (px * mSampleAtPx)]) / 127f;
        mCanvas.drawLine((px - 1), (float) (mHeight / 2) + ((mHeight * mSample1) / 2), px,
                (float) (mHeight / 2) + ((mHeight * mSample2) / 2), mPaintWaveLine);
    }

    private void drawFullWave(Canvas mCanvas, float px, double mSampleAtPx) {
        // Dividing the byte by 127 gives roughly -1.008 to 1. Height 200 with byte 127 draws from
        // 200 to 0; a negative byte just swaps the two endpoints.
        float mSample = (mWaveForm[(int) (px * mSampleAtPx)]) / 127f;

        // A new gradient is made for each bar, running from the middle to the bar's lower end and
        // fading alpha from 255 to 100. MIRROR tiling gives the upper half the same fade.
        LinearGradient mShader = new LinearGradient(0, mCanvas.getHeight() / 2, 0, (float) (mHeight / 2) + ((mHeight * mSample) / 2),
                Color.argb(255, 77, 230, 253), Color.argb(100, 77, 230, 253), Shader.TileMode.MIRROR);

        mPaint.setShader(mShader);

        mCanvas.drawLine(px, (float) (mHeight / 2) + ((mHeight * mSample) / 2), px,
                (float) (mHeight / 2) - ((mHeight * mSample) / 2), mPaint);
    }


    public void setPositionPercent(double mPositionPercent) {
        this.mPositionPercent = mPositionPercent;
    }

    public void setChannel(int mChanel) {
        this.mChannel = mChanel;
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

    /**
     * Receives the canvas width in pixels as an int, at most once per listener that is set.
     */
    public interface WaveformViewListener {
        void onSizeChange(int size);
    }
}
