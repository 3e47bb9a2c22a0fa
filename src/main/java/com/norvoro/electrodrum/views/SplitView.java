/*
 * Draggable marker whose x coordinate refers to its horizontal center: setX and the drag animation
 * both subtract half the layout width. A touch listener first offers ACTION_DOWN to the
 * SplitViewListener's onAction, which can claim the gesture. Otherwise, unless the view is deleted
 * or in start-quantize mode, onTouchHorizontal runs the drag. Down reports the start and records
 * the finger offset. Each move converts screen x to a position through getPositionSplit, asks
 * canSeek, stores the position and moves to the x returned by onSeekSplit. Up or cancel reports
 * the end.
 */
package com.norvoro.electrodrum.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.norvoro.electrodrum.R;

public class SplitView extends FrameLayout {

    private ImageView mImg;
    private float dX;
    private int mWidth;
    /**
     * Set by lock and never cleared here; onTouchHorizontal then returns at once, so no drag
     * callbacks fire.
     */
    private boolean mIsLock;
    /**
     * A deleted view skips onAction and dragging but still consumes its touches.
     */
    private boolean mIsDeleted;
    private boolean mIsStartQuantize;
    private double mSize;
    /**
     * Icon restored on ACTION_UP or ACTION_CANCEL after the green drag icon; it follows the
     * start-quantize state.
     */
    private int mDrawable;

    public interface SplitViewListener {
        void onStartSeekSplit(int channelAdapterIndex, double position);
        float onSeekSplit(int channelAdapterIndex, double position);
        void onEndSeekSplit(int channelAdapterIndex, double position);
        double getPositionSplit(double position);
        boolean onAction(SplitView splitView);
        boolean canSeek(int index, double x);
    }
    SplitViewListener mListener;
    private int mIndex;
    /**
     * Last accepted position as returned by getPositionSplit; it is passed to every start, seek
     * and end callback.
     */
    private double mPositonMs;
    private double mDurationMs;


    public void setListener(SplitViewListener listener) {
        mListener = listener;
    }

    public void setDurationMs(double durationMs) {
        mDurationMs = durationMs;
    }

    public void setWidth(double size) {
        mSize = size;
    }

    public void lock() {
        mIsLock = true;
        mImg.setVisibility(View.GONE);
    }

    public boolean isLock() {
        return mIsLock;
    }

    public void setDeleted() {
        mIsDeleted = true;
    }

    public void setStartQuantize(boolean start) {
        mIsStartQuantize = start;
        if (mIsStartQuantize) {
            mDrawable =  R.drawable.ic_split_gray;
        } else {
            mDrawable =  R.drawable.ic_split;
        }
        mImg.setImageResource(mDrawable);
    }

    public SplitView(Context context) {
        super(context);
        init();
    }

    public SplitView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SplitView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_split, this, true);
        mImg = findViewById(R.id.img);
        mDrawable =  R.drawable.ic_split;

        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (!mIsDeleted && mListener != null && event.getAction() == MotionEvent.ACTION_DOWN) {
                    // Returning false leaves the gesture unconsumed, so its later events do not
                    // reach this listener and no drag starts.
                    if (mListener.onAction(SplitView.this)) return false;
                }
                if (!mIsDeleted && !mIsStartQuantize) {
                    onTouchHorizontal(view, event);
                }
                // Touches are consumed even when locked, deleted or quantizing, because
                // onTouchHorizontal's result is ignored.
                return true;
            }
        });
    }

    public void setIndex(int index) {
        this.mIndex = index;
    }

    public int getIndex() {
        return mIndex;
    }

    public void setPositionMs(double positionMs) {
        this.mPositonMs = positionMs;
    }

    public double getPositionMs() {
        return mPositonMs;
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        // Half width, used by setX and the drag code: a 40 px width gives 20, so setX(100) puts
        // the left edge at 80. Until layout params are set it stays 0.
        mWidth = params.width / 2;
    }

    @Override
    public void setX(float x) {
        super.setX( x - mWidth);
    }

    private boolean onTouchHorizontal(View view, MotionEvent motionEvent) {

        if (mIsLock) return false;

        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mImg.setImageResource(R.drawable.ic_split_green);
                if (mListener != null) {
                    mListener.onStartSeekSplit(mIndex, mPositonMs);
                }

                // Offset from finger to center in parent coordinates. With getX 80, mWidth 20 and
                // raw x 300, dX is -200. A move to raw x 350 then gives a center of 150, which
                // keeps the grab point under the finger.
                dX = view.getX() + mWidth - motionEvent.getRawX();
                break;

            case MotionEvent.ACTION_MOVE:
                if (mListener == null) {
                    return true;
                }

                float totalX = motionEvent.getRawX() + dX;

                double position = mListener.getPositionSplit(totalX);

                // When canSeek refuses the position, mPositonMs and the view stay where they were.
                if (mListener != null && !mListener.canSeek(mIndex, position)) {
                    return true;
                }

                mPositonMs = position;

                if (mListener != null) {
                    // onSeekSplit returns the center x to use, which may differ from totalX;
                    // mWidth turns it into the left edge, and zero duration makes the move
                    // immediate.
                    animate().x(mListener.onSeekSplit(mIndex, mPositonMs) - mWidth)
                            .setDuration(0).start();
                }
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                mImg.setImageResource(mDrawable);
                if (mListener != null) {
                    mListener.onEndSeekSplit(mIndex, mPositonMs);
                }
                break;
            default:return false;
        }
        return true;
    }
}
