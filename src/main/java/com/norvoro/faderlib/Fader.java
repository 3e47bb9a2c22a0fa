/*
 * Draws a fader, a slider that runs vertically or horizontally, from an inflated layout holding a
 * thumb image, a progress bar, a border bar and a touch strip. Settings come from XML attributes;
 * the view is then inflated and styled. Geometry is laid out when the view is attached and again
 * on each size change. A value in the range 0 to mMax moves the thumb and scales the bar along the
 * track, which is as long as the view minus one thumb. Touches on the strip turn a finger position
 * back into a value and report it, with its source, to one listener.
 */
package com.norvoro.faderlib;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * Each layout, progress and touch method splits on mIsVertical into a vertical and a horizontal
 * twin; a change to one axis usually needs the same change in the other.
 */
public class Fader extends FrameLayout implements View.OnTouchListener {

    /**
     * Only one listener is held; setting another replaces it, and null stops all callbacks.
     */
    private OnFaderChangeListener mListener;

    /**
     * Read once from XML and never changed afterwards, so a fader cannot switch axis at runtime.
     */
    private boolean mIsVertical;
    /**
     * When set, touches still update mProgress and still reach the listener, but the thumb and bar
     * stay where they are.
     */
    private boolean mIsLock;
    /**
     * Only affects init, where it leaves the progress bar with no background in either axis.
     */
    private boolean mIsCenter;

    /**
     * Thickness of the progress bar in pixels; the border bar is drawn four times as thick.
     */
    private int mProgressWeight;

    private int mMarginBottom;
    private int mMarginTop;
    private int mMarginLeft;
    private int mMarginRight;

    private Drawable mBg;
    private Drawable mBgProgress;
    private Drawable mBgProgressBorder;
    private Drawable mBgThumb;

    /**
     * These initial values hold only for the Context-only constructor; initAttr replaces them, for
     * example mMax with 100 and mRatio with 1 when the attributes are absent.
     */
    private float mProgress = 0;
    private float mMax = 1000;
    private float mRatio = 1.5f;
    /**
     * Thumb length along the track, equal to the cross-axis size times mRatio.
     */
    private float mSizeThumb;
    /**
     * Track length in pixels; it stays 0 until layout, so setProgress before then stores the value
     * but puts the thumb at 0.
     */
    private float mSize;
    private float mDownY;

    private View mViewProgress;
    private View mViewProgressBorder;
    private View mViewTouch;
    private ImageView mThumb;

    /**
     * Without attributes the fader is horizontal, mMax is 1000, mRatio is 1.5 and mProgressWeight
     * is 0.
     */
    public Fader(@NonNull Context context) {
        super(context);
        init();
    }

    public Fader(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // initAttr must run before init, because init reads the drawables and flags that it fills.
        initAttr(context, attrs);
        init();
    }

    public Fader(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttr(context, attrs);
        init();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public Fader(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr,
                 int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initAttr(context, attrs);
        init();
    }


    public float getProgress() {
        return mProgress;
    }

    public double getMax() {
        return mMax;
    }

    public void lock() {
        mIsLock = true;
    }

    public void unlock() {
        mIsLock = false;
    }

    public void setOnSeekBarChangeListener(OnFaderChangeListener listener) {
        mListener = listener;
    }

    /**
     * Reads the styled attributes into fields and recycles the TypedArray; nothing here touches a
     * child view.
     */
    private void initAttr(@NonNull Context context, @Nullable AttributeSet attrs) {

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.FaderAttr);

        mMarginBottom = typedArray.getInt(R.styleable.FaderAttr_bg_margin_bottom, 0);
        mMarginTop = typedArray.getInt(R.styleable.FaderAttr_bg_margin_top, 0);
        mMarginLeft = typedArray.getInt(R.styleable.FaderAttr_bg_margin_left, 0);
        mMarginRight = typedArray.getInt(R.styleable.FaderAttr_bg_margin_right, 0);
        mBgProgress = typedArray.getDrawable(R.styleable.FaderAttr_bg_progress);
        mBgProgressBorder = typedArray.getDrawable(R.styleable.FaderAttr_bg_progress_border);
        mBgThumb = typedArray.getDrawable(R.styleable.FaderAttr_bg_thumb);
        mBg = typedArray.getDrawable(R.styleable.FaderAttr_bg_fader);
        mRatio = typedArray.getFloat(R.styleable.FaderAttr_ratio, 1);
        mProgress = typedArray.getInt(R.styleable.FaderAttr_progress, 0);
        mMax = typedArray.getInt(R.styleable.FaderAttr_max, 100);
        // The default 2 is already pixels, since getDimensionPixelOffset returns its default
        // unconverted.
        mProgressWeight = typedArray.getDimensionPixelOffset(R.styleable.FaderAttr_progress_weight, 2);
        mIsVertical = typedArray.getBoolean(R.styleable.FaderAttr_is_vertical, false);
        mIsCenter = typedArray.getBoolean(R.styleable.FaderAttr_is_center, false);
        typedArray.recycle();
    }

    /**
     * Inflates the layout with this view as its root, then styles the children; the cast on the
     * thumb needs that id to be an ImageView.
     */
    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_fader, this, true);


        mThumb = (ImageView) findViewById(R.id.thumb);
        mViewProgress = findViewById(R.id.progress);
        mViewTouch = findViewById(R.id.progress_touch);
        mViewProgressBorder = findViewById(R.id.progress_border);

        if (mBgThumb != null)
            mThumb.setImageDrawable(mBgThumb);

        // The border always takes the built-in drawable; mBgProgressBorder is not applied here.
        mViewProgressBorder.setBackgroundResource(R.drawable.drw_progres_bg);

        if (mBg != null)
            this.setBackground(mBg);

        // Centre mode takes precedence over the axis choice for the bar background.
        if (mIsCenter)
            mViewProgress.setBackgroundResource(0);
        else if (mIsVertical)
            mViewProgress.setBackgroundResource(R.drawable.drw_progres_vertical);
        else
            mViewProgress.setBackgroundResource(R.drawable.drw_progres_horizontal);

        // Only the touch strip listens, so touches elsewhere on the fader do not move the thumb.
        mViewTouch.setOnTouchListener(this);
    }

    /**
     * Gives the children a first layout from the declared layout params; onSizeChanged later
     * redoes it with the measured size.
     */
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        if (mIsVertical)
            onAttachedToWindowVertical();
        else
            onAttachedToWindowHorizontal();
    }

    private void onAttachedToWindowVertical() {

        // MATCH_PARENT and WRAP_CONTENT are negative constants, so only an explicit pixel height
        // sets mSize here.
        if (getLayoutParams().height > 0)
            mSize = getLayoutParams().height;

        // The thumb length is the declared width times mRatio; the children are inset by half of
        // it so the thumb centre can reach both ends.
        mSizeThumb = getLayoutParams().width * mRatio;
        mThumb.getLayoutParams().height = (int) mSizeThumb;

        mViewProgress.getLayoutParams().width = mProgressWeight;
        ((FrameLayout.LayoutParams) mViewTouch.getLayoutParams()).gravity = Gravity.CENTER_HORIZONTAL;
        ((FrameLayout.LayoutParams) mViewTouch.getLayoutParams()).topMargin = (int) (mSizeThumb / 2);
        ((FrameLayout.LayoutParams) mViewTouch.getLayoutParams()).bottomMargin = (int) (mSizeThumb / 2);
        mViewTouch.requestLayout();

        ((FrameLayout.LayoutParams) mViewProgress.getLayoutParams()).gravity = Gravity.CENTER_HORIZONTAL;
        ((FrameLayout.LayoutParams) mViewProgress.getLayoutParams()).topMargin = (int) (mSizeThumb / 2);
        ((FrameLayout.LayoutParams) mViewProgress.getLayoutParams()).bottomMargin = (int) (mSizeThumb / 2);

        mViewProgressBorder.getLayoutParams().height = LayoutParams.MATCH_PARENT;
        mViewProgressBorder.getLayoutParams().width = mProgressWeight * 4;
        ((FrameLayout.LayoutParams) mViewProgressBorder.getLayoutParams()).gravity = Gravity.CENTER_HORIZONTAL;
        ((FrameLayout.LayoutParams) mViewProgressBorder.getLayoutParams()).topMargin = (int) (mSizeThumb / 2);
        ((FrameLayout.LayoutParams) mViewProgressBorder.getLayoutParams()).bottomMargin = (int) (mSizeThumb / 2);
        mViewProgressBorder.requestLayout();
        mViewProgress.requestLayout();
    }

    /**
     * The horizontal twin of onAttachedToWindowVertical, with width and height swapped and left
     * and right margins in place of top and bottom.
     */
    private void onAttachedToWindowHorizontal() {

        if (getLayoutParams().width > 0)
            mSize = getLayoutParams().width;

        mSizeThumb = getLayoutParams().height * mRatio;
        mThumb.getLayoutParams().width = (int) mSizeThumb;

        ((FrameLayout.LayoutParams) mViewTouch.getLayoutParams()).gravity = Gravity.CENTER_VERTICAL;
        ((FrameLayout.LayoutParams) mViewTouch.getLayoutParams()).leftMargin = (int) (mSizeThumb / 2);
        ((FrameLayout.LayoutParams) mViewTouch.getLayoutParams()).rightMargin = (int) (mSizeThumb / 2);
        mViewTouch.requestLayout();

        mViewProgress.getLayoutParams().height = mProgressWeight;
        ((FrameLayout.LayoutParams) mViewProgress.getLayoutParams()).gravity = Gravity.CENTER_VERTICAL;
        ((FrameLayout.LayoutParams) mViewProgress.getLayoutParams()).leftMargin = (int) (mSizeThumb / 2);
        ((FrameLayout.LayoutParams) mViewProgress.getLayoutParams()).rightMargin = (int) (mSizeThumb / 2);

        mViewProgressBorder.getLayoutParams().width = LayoutParams.MATCH_PARENT;
        mViewProgressBorder.getLayoutParams().height = mProgressWeight * 4;
        ((FrameLayout.LayoutParams) mViewProgressBorder.getLayoutParams()).gravity = Gravity.CENTER_VERTICAL;
        ((FrameLayout.LayoutParams) mViewProgressBorder.getLayoutParams()).leftMargin = (int) (mSizeThumb / 2);
        ((FrameLayout.LayoutParams) mViewProgressBorder.getLayoutParams()).rightMargin = (int) (mSizeThumb / 2);
        mViewProgressBorder.requestLayout();
        mViewProgress.requestLayout();

    }

    /**
     * Runs after the view is measured, so the geometry here rests on real pixel sizes.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        if (mIsVertical)
            onSizeChangedVertical(w, h);
        else
            onSizeChangedHorizontal(w, h);
        // This layout pass measured the children before their sizes and margins above were set,
        // so they take them in a layout after it.
        post(new Runnable() {
            @Override
            public void run() {
                requestLayout();
            }
        });
    }

    /**
     * For example, w = 40, h = 300 and mRatio = 1.5 give mSizeThumb = 60, mSize = 240 and insets
     * of 30 at each end.
     */
    private void onSizeChangedVertical(int w, int h) {

        // The thumb is sized first, so the track is what this thumb leaves of the height.
        mSizeThumb = w * mRatio;
        mSize = h - mSizeThumb;

        mThumb.getLayoutParams().height = (int) mSizeThumb;

        ((FrameLayout.LayoutParams) mViewTouch.getLayoutParams()).topMargin = (int) (mSizeThumb / 2);
        ((FrameLayout.LayoutParams) mViewTouch.getLayoutParams()).bottomMargin = (int) (mSizeThumb / 2);

        mViewProgress.getLayoutParams().width = mProgressWeight;
        ((FrameLayout.LayoutParams) mViewProgress.getLayoutParams()).gravity = Gravity.CENTER_HORIZONTAL;
        ((FrameLayout.LayoutParams) mViewProgress.getLayoutParams()).topMargin = (int) (mSizeThumb / 2);
        ((FrameLayout.LayoutParams) mViewProgress.getLayoutParams()).bottomMargin = (int) (mSizeThumb / 2);

        mViewProgressBorder.getLayoutParams().height = LayoutParams.MATCH_PARENT;
        mViewProgressBorder.getLayoutParams().width = mProgressWeight * 4;
        ((FrameLayout.LayoutParams) mViewProgressBorder.getLayoutParams()).gravity = Gravity.CENTER_HORIZONTAL;
        ((FrameLayout.LayoutParams) mViewProgressBorder.getLayoutParams()).topMargin = (int) (mSizeThumb / 2);
        ((FrameLayout.LayoutParams) mViewProgressBorder.getLayoutParams()).bottomMargin = (int) (mSizeThumb / 2);
        mViewProgressBorder.requestLayout();

        // Scale the progress bar from its bottom end
        mViewProgress.setPivotY(h - mSizeThumb);
        mViewProgress.requestLayout();

        // Re-applies the stored value to the new track length, which also sends the listener a
        // change with fromUser false.
        setProgress(mProgress);
    }

    /**
     * For example, h = 40, w = 300 and mRatio = 1 give mSizeThumb = 40 and mSize = 260, so
     * progress 50 of 100 puts the thumb at x = 130.
     */
    private void onSizeChangedHorizontal(int w, int h) {

        mSizeThumb = h * mRatio;
        mSize = w - mSizeThumb;

        mThumb.getLayoutParams().width = (int) mSizeThumb;

        ((FrameLayout.LayoutParams) mViewTouch.getLayoutParams()).leftMargin = (int) (mSizeThumb / 2);
        ((FrameLayout.LayoutParams) mViewTouch.getLayoutParams()).rightMargin = (int) (mSizeThumb / 2);

        mViewProgress.getLayoutParams().height = mProgressWeight;
        ((FrameLayout.LayoutParams) mViewProgress.getLayoutParams()).gravity = Gravity.CENTER_VERTICAL;
        ((FrameLayout.LayoutParams) mViewProgress.getLayoutParams()).leftMargin = (int) (mSizeThumb / 2);
        ((FrameLayout.LayoutParams) mViewProgress.getLayoutParams()).rightMargin = (int) (mSizeThumb / 2);

        mViewProgressBorder.getLayoutParams().width = LayoutParams.MATCH_PARENT;
        mViewProgressBorder.getLayoutParams().height = mProgressWeight * 4;
        ((FrameLayout.LayoutParams) mViewProgressBorder.getLayoutParams()).gravity = Gravity.CENTER_VERTICAL;
        ((FrameLayout.LayoutParams) mViewProgressBorder.getLayoutParams()).leftMargin = (int) (mSizeThumb / 2);
        ((FrameLayout.LayoutParams) mViewProgressBorder.getLayoutParams()).rightMargin = (int) (mSizeThumb / 2);
        mViewProgressBorder.requestLayout();
        mViewProgress.requestLayout();

        setProgress(mProgress);
    }

    /**
     * Nothing is redrawn here; the new maximum takes effect at the next setProgress, size change
     * or touch.
     */
    public void setMax(float max) {
        mMax = max;
    }

    /**
     * Calls made in code report fromUser as false, while touches report true.
     */
    public void setProgress(float progress) {
        if (mIsVertical)
            setProgressVertical(progress);
        else
            setProgressHorizontal(progress);

    }

    private void setProgressVertical(float progress) {

        // Values are clamped to the range 0 to mMax before they are stored.
        if (progress > mMax)
            progress = mMax;

        if (progress < 0)
            progress = 0;

        mProgress = progress;
        // Zero is at the bottom: with mSize = 240, a value of 25 of 100 gives y = 0.75 * 240 = 180
        // and a bar scale of 0.25.
        float y = (1 - mProgress / mMax) * mSize;
        mThumb.setY(y);
        mViewProgress.setScaleY(mProgress / mMax);

        onProgressChange(false);

    }

    private void setProgressHorizontal(float progress) {
        if (progress > mMax)
            progress = mMax;

        if (progress < 0)
            progress = 0;

        mProgress = progress;
        // Zero is at the left end, so x grows in proportion to the value.
        float x = (mProgress / mMax) * mSize;
        mThumb.setX(x);
        mViewProgress.setScaleX(mProgress / mMax);

        onProgressChange(false);
    }

    /**
     * Sends the stored mProgress, which has already been clamped by the setProgress methods.
     */
    private void onProgressChange(boolean fromUser) {
        if (mListener != null)
            mListener.onProgressChanged(this, mProgress, fromUser);
    }

    /**
     * Chooses the handler by axis; the boolean it returns tells the framework whether this
     * listener took the event.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The touches come to a child, which setEnabled leaves enabled, so a disabled fader
        // refuses them here.
        if (!isEnabled())
            return false;
        if (mIsVertical)
            return onTouchVertical(v, event);
        else
            return onTouchHorizontal(v, event);
    }


    /**
     * The listener sees onStartTrackingTouch on DOWN, onProgressChanged on DOWN and on each MOVE,
     * and onStopTrackingTouch on UP.
     */
    private boolean onTouchVertical(View v, MotionEvent event) {

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:

                if (getParent() != null) {
                    // Keeps a scrolling parent from taking over a vertical drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }

                if (mListener != null)
                    mListener.onStartTrackingTouch(this);

                float y = event.getY();

                // Clamping to 0 and mSize means a finger past either end gives exactly mMax or 0.
                if (y > mSize) y = mSize;
                if (y < 0) y = 0;

                mDownY = event.getY();

                // The y axis is inverted: with mSize = 240 and mMax = 100, a touch at y = 60 gives
                // (1 - 0.25) * 100 = 75.
                mProgress = (1 - y / mSize) * mMax;

                if (mListener != null)
                    mListener.onProgressChanged(this, mProgress, true);

                // The thumb and bar go where the finger is, as on MOVE, so a tap shows the value
                // it set. This follows the listener, which may lock the fader.
                if (!mIsLock) {
                    mThumb.animate().y(y).setDuration(0).start();
                    mViewProgress.setScaleY(mProgress / mMax);
                }
                break;
            // MOVE repeats the mapping used on DOWN, so a drag and a tap at the same point give
            // the same value.
            case MotionEvent.ACTION_MOVE:

                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                float touchY = event.getY();

                if (touchY > mSize) touchY = mSize;
                if (touchY < 0) touchY = 0;

                // A zero-duration animation places the thumb at once.
                if (!mIsLock)
                    mThumb.animate().y(touchY).setDuration(0).start();

                // The value is updated even while the fader is locked, so the listener keeps
                // getting the finger position.
                mProgress = (1 - touchY / mSize) * mMax;

                if (!mIsLock)
                    mViewProgress.setScaleY(mProgress / mMax);


                if (mListener != null)
                    mListener.onProgressChanged(this, mProgress, true);

                Log.d("progress", mProgress + "");
                break;
            case MotionEvent.ACTION_UP:
                if (mListener != null)
                    mListener.onStopTrackingTouch(this);

                break;
            // Any action not listed, such as CANCEL, is declined, and the listener then receives
            // no onStopTrackingTouch for it.
            default:
                return false;
        }
        return true;
    }

    /**
     * Mirrors onTouchVertical, except that x maps to the value without inversion and the parent is
     * not asked to stop intercepting.
     */
    private boolean onTouchHorizontal(View v, MotionEvent event) {

        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:

                if (mListener != null)
                    mListener.onStartTrackingTouch(this);

                float x = event.getX();

                if (x > mSize) x = mSize;
                if (x < 0) x = 0;

                // With mSize = 260 and mMax = 100, a touch at x = 130 gives 50.
                mProgress = x / mSize * mMax;

                if (mListener != null)
                    mListener.onProgressChanged(this, mProgress, true);

                if (!mIsLock) {
                    mThumb.animate().x(x).setDuration(0).start();
                    mViewProgress.setScaleX(mProgress / mMax);
                }
                break;
            case MotionEvent.ACTION_MOVE:

                float touchX = event.getX();

                if (touchX > mSize) touchX = mSize;
                if (touchX < 0) touchX = 0;

                if (!mIsLock)
                    mThumb.animate().x(touchX).setDuration(0).start();

                mProgress = touchX / mSize * mMax;

                if (!mIsLock)
                    mViewProgress.setScaleX(mProgress / mMax);


                if (mListener != null)
                    mListener.onProgressChanged(this, mProgress, true);

                Log.d("progress", mProgress + "");
                break;
            case MotionEvent.ACTION_UP:
                if (mListener != null)
                    mListener.onStopTrackingTouch(this);

                break;
            default:
                return false;
        }
        return true;
    }

    /**
     * Converts using the display density; with a density of 2, 40 px becomes 20 dp, and pxFromDp
     * does the reverse.
     */
    float dpFromPx(float px) {
        return px / getContext().getResources().getDisplayMetrics().density;
    }

    float pxFromDp(float dp) {
        return dp * getContext().getResources().getDisplayMetrics().density;
    }

    /**
     * Callers implement all three methods; the fader passes itself so one listener can serve
     * several faders.
     */
    public interface OnFaderChangeListener {
        void onProgressChanged(Fader fader, float progress, boolean fromUser);

        void onStartTrackingTouch(Fader fader);

        void onStopTrackingTouch(Fader fader);
    }
}
