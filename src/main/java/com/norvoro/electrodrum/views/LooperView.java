/*
 * Shows a loop range as a child view inside this frame. Start and end are kept as fractions 0..1
 * of the frame's width and converted to the child's left margin and width. The width is captured
 * on the first global layout and again on each draw, and the child's layout params are cached on
 * attach, so the range setters depend on both having happened. Dragging moves whichever edge is
 * nearer the touch, and callers can also place the range directly. Changes are reported to a
 * LooperRangeListener, with isModified true only for touch drags.
 */
package com.norvoro.electrodrum.views;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.norvoro.electrodrum.R;

public class LooperView extends FrameLayout {
    private View mLooper;
    /**
     * Frame width in pixels, used to convert fractions to pixels. It stays 0 until the first
     * layout or draw.
     */
    private float mWidth;
    private FrameLayout.LayoutParams mLayoutParams;

    /**
     * Pixel offset between the touch and the grabbed edge, kept from ACTION_DOWN so the edge does
     * not jump to the finger.
     */
    private int _xDelta;

    private double mStart, mEnd;

    public void setListener(LooperRangeListener listener) {
        mListener = listener;
    }

    /**
     * Recentres a window of the current length on pos and shifts it back inside 0..1 without
     * resizing it. For example, range 0.2..0.4 (length 0.2) with pos 0.95 gives 0.85..1.05, which
     * is shifted back by 0.05 to 0.8..1.0. Nothing is set or reported if the result equals the
     * current range.
     */
    public void setPosition(double pos) {
        double end = pos + (getOffset() / 2);
        double start = pos - (getOffset() / 2);
        if (end > 1) {
            start -= (end - 1);
            end = 1;
        }
        if (start < 0) {
            end -= start;
            start = 0;
        }
        if (mEnd == end && mStart == start) return;
        setStartEnd(start, end);
    }

    public interface LooperRangeListener {
        void onStartTracking(LooperView looperView, double start, double end);

        void onRangeChanged(LooperView looperView, double start, double end, boolean isModified);

        void onStopTracking(LooperView looperView, double start, double end);

        /**
         * Checked on every touch; returning false makes the view decline the gesture.
         */
        boolean canLoop();
    }

    LooperRangeListener mListener;

    /**
     * Same layout update as setStartEnd, but the listener is not notified.
     */
    public void setStartEndParams(double start, double end) {
        mStart = start;
        mEnd = end;
        mLayoutParams.width = (int) ((mEnd - mStart) * mWidth);
        mLayoutParams.leftMargin = (int) (mStart * mWidth);
        mLooper.requestLayout();
    }

    public LooperView(@NonNull Context context) {
        super(context);
        init();
    }

    public LooperView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LooperView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public LooperView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Refreshes the width on each draw so later conversions use the drawn size.
        mWidth = canvas.getWidth();
    }

    void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_looper, this, true);
        mLooper = findViewById(R.id.view_range);
        final ViewTreeObserver viewTreeObserver = getViewTreeObserver();
        if (viewTreeObserver.isAlive()) {
            viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The listener is removed at once, so the width is captured only on the first
                    // layout pass.
                    getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    mWidth = getWidth();
                }
            });
        }
        // Puts the pivot at the left edge so any scaling of the range view grows from its start.
        mLooper.setPivotX(0);
    }

    public void setStartEnd(double start, double end) {
        mStart = start;
        mEnd = end;
        mLayoutParams.width = (int) ((mEnd - mStart) * mWidth);
        mLayoutParams.leftMargin = (int) (mStart * mWidth);
        mLooper.requestLayout();
        // The listener must already be set; it is notified here with isModified false.
        mListener.onRangeChanged(this, mStart, mEnd, false);
    }

    public double getOffset() {
        return mEnd - mStart;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The params are cached here, so setStartEnd, setStartEndParams, setPosition and touch
        // handling need the view to be attached first.
        mLayoutParams = (FrameLayout.LayoutParams) mLooper.getLayoutParams();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mListener.canLoop()) {
            return false;
        }

        final int x = (int) event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // grab whichever edge of the range is nearer to the touch
                if (Math.abs(x - mLayoutParams.leftMargin) < Math.abs(x - (mLayoutParams.leftMargin + mLayoutParams.width))) {
                    _xDelta = x - mLayoutParams.leftMargin;
                } else {
                    // For example, with margin 100, width 200 and a touch at 280, the left edge is
                    // 180 away and the right edge 20 away. The right edge is taken, so _xDelta =
                    // 280 - 300 = -20.
                    _xDelta = x - (mLayoutParams.leftMargin + mLayoutParams.width);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mListener != null) {
                    mListener.onStopTracking(this, mStart, mEnd);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // x - _xDelta is the grabbed edge's new pixel position; dividing by mWidth turns
                // it into the fraction setLoop expects.
                setLoop((x - _xDelta) / mWidth);
                mLayoutParams.leftMargin = (int) (mStart * mWidth);
                mLayoutParams.width = (int) ((mEnd - mStart) * mWidth);
                mLooper.requestLayout();
                if (mListener != null) {
                    mListener.onRangeChanged(this, mStart, mEnd, true);
                }
                break;
        }
        return true;
    }

    /**
     * Only invalidates; the range view's margin and width are not recomputed here.
     */
    public void setStart(double start) {
        mStart = start;
        invalidate();
        if (mListener != null) {
            mListener.onRangeChanged(this, mStart, mEnd, false);
        }
    }

    public void setEnd(double end) {
        mEnd = end;
        invalidate();
        if (mListener != null) {
            mListener.onRangeChanged(this, mStart, mEnd, false);
        }
    }

    /**
     * Moves whichever of start or end is closer to pos, with ties going to end. Start is clamped
     * at 0 and end at 1.
     */
    public void setLoop(float pos) {
        if (Math.abs(mStart - pos) < Math.abs(mEnd - pos)) {
            mStart = pos;
            if (mStart < 0) {
                mStart = 0;
            }
        } else {
            mEnd = pos;
            if (mEnd > 1) {
                mEnd = 1;
            }
        }
    }

    public double getStart() {
        return mStart;
    }

    public double getEnd() {
        return mEnd;
    }
}
