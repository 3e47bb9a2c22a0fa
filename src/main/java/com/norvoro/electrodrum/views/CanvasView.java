/*
 * Shows a 4 by 4 grid of Channel pads and turns touches into pad actions according to the current
 * mode. Each touch point maps to a cell by row from y and column from x, using the size from the
 * last draw. In player mode each pointer id holds at most one active pad, swaps it as the finger
 * moves and releases it when the finger lifts. In recorder, files and edit modes, only the lift
 * acts, on the pad under the finger. setChannels must supply the grid before any touch, and the
 * channels do their own drawing.
 */
package com.norvoro.electrodrum.views;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.norvoro.electrodrum.SynthAppJni;
import com.norvoro.electrodrum.fragments.MainFragment;
import com.norvoro.electrodrum.models.Channel;

public class CanvasView extends View {
    private float mX;
    private float mY;
    private float mStarX;
    /**
     * Pixels a finger must move on either axis before the trail path grows.
     */
    private static final float TOUCH_TOLERANCE = 4;
    /**
     * Pad held by each pointer id in player mode. Ids index the array directly, so it holds ids 0
     * to 9.
     */
    private Channel[] mCurrentChannel = new Channel[10];
    private final Paint mPaint = new Paint();
    private final Path mPath;
    private final Paint _paintSimple;
    private final Paint _paintBlur;
    private int mActivePointerId;
    /**
     * Canvas size from the last onDraw, used to map touches to cells.
     */
    private int mHight;
    private int mWidth;
    /**
     * Grid indexed [row][column]. onSizeChanged and onDraw walk exactly 4 by 4 entries, so the
     * grid must have at least that many.
     */
    private Channel[][] mChannels;
    private boolean mPauseMode;
    private final Path circlePath;
    private int mMode;

    /**
     * Only the attribute constructor exists, so the view is built from layouts. The blur paint
     * copies the plain paint's settings first, then overrides color and width and adds a blur
     * mask.
     */
    public CanvasView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        // display
        _paintSimple = new Paint();
        _paintSimple.setAntiAlias(true);
        _paintSimple.setDither(true);
        _paintSimple.setColor(Color.argb(248, 255, 255, 255));
        _paintSimple.setStrokeWidth(10);
        _paintSimple.setStyle(Paint.Style.STROKE);
        _paintSimple.setStrokeJoin(Paint.Join.ROUND);
        _paintSimple.setStrokeCap(Paint.Cap.ROUND);

        _paintBlur = new Paint();
        _paintBlur.set(_paintSimple);
        _paintBlur.setColor(Color.argb(235, 74, 138, 255));
        _paintBlur.setStrokeWidth(18);
        _paintBlur.setMaskFilter(new BlurMaskFilter(15, BlurMaskFilter.Blur.NORMAL));

        mPath = new Path();
        circlePath = new Path();

    }

    public void setMode(int mode) {
        mMode = mode;
    }

    public int getmMode() {
        return mMode;
    }

    public void setmMode(int mMode) {
        this.mMode = mMode;
    }

    public void setPauseMode(boolean mode) {
        mPauseMode = mode;
    }

    /**
     * Forwards the new size to each pad; the null check lets the view be laid out before
     * setChannels.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (mChannels!=null) {
            for (int i = 0; i < 4; i++) {
                for (int j = 0; j < 4; j++) {
                    mChannels[i][j].onSizeChange(w, h);
                }
            }
        }
    }

    /**
     * Records the canvas size before the null check, so touch mapping has a size even while no
     * grid is set. The background is filled black and each pad then draws itself on top.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mWidth = canvas.getWidth();
        mHight = canvas.getHeight();

        if (mChannels == null)
            return;

        mPaint.setColor(Color.BLACK);
        canvas.drawRect(0, 0, mWidth, mHight, mPaint);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(Color.GRAY);
        for (int i = 0; i < 4; i++) {
            for (int j = 0; j < 4; j++) {
                Channel channel = mChannels[i][j];
                channel.draw(canvas);
            }
        }
    }

    /**
     * Row from y, clamped to 0..3. Example: height 800 and y = 350 give 350 / 800 * 4 = 1.75,
     * truncated to row 1; y equal to the height would give 4, which is clamped to 3.
     */
    int getIndexI(float y) {
        int i = (int) (y / mHight * 4);
        if (i < 0)
            i = 0;
        if (i > 3)
            i = 3;
        return i;
    }

    /**
     * Column from x, by the same rule.
     */
    int getIndexJ(float x) {
        int i = (int) (x / mWidth * 4);
        if (i < 0)
            i = 0;
        if (i > 3)
            i = 3;
        return i;
    }

    /**
     * In player mode the pad under a new finger gets onHold first. Only if that pad is not already
     * active does this pointer drop its previous pad and take this one, so a pad held by another
     * finger is not activated twice.
     */
    private void touch_start(float x, float y, int pointerId) {
        mX = x;
        mY = y;
        mStarX = mX;
        Channel channel = mChannels[getIndexI(y)][getIndexJ(x)];

        switch (mMode) {
            case MainFragment.MODE_PLAYER:
                channel.onHold();
                if (!channel.isActive()) {
                    if (mCurrentChannel[pointerId] != null) {
                        mCurrentChannel[pointerId].deactivate();
                    }
                    mCurrentChannel[pointerId] = channel;
                    mCurrentChannel[pointerId].activate();
                }
                channel.onDown(x, y);
                break;
        }
        // The lock is set in every mode, not only in player mode.
        mCurrentLock = channel;

    }


    /**
     * Swaps this pointer's pad when the finger enters a pad that is not active; entering a pad
     * that another finger holds keeps the old one. The lock follows the finger only in player
     * mode.
     */
    private void touch_move(float x, float y, int pointerId) {
        Channel channel = mChannels[getIndexI(y)][getIndexJ(x)];
        switch (mMode) {
            case MainFragment.MODE_PLAYER:
                if (!channel.isActive()) {
                    if (mCurrentChannel[pointerId] != null) {
                        mCurrentChannel[pointerId].deactivate();
                    }
                    mCurrentChannel[pointerId] = channel;
                    mCurrentChannel[pointerId].activate();
                }

                mCurrentLock = channel;
                channel.onMove(x, y);

                break;
        }


        // The trail path advances only after a move of TOUCH_TOLERANCE pixels on either axis,
        // curving through the last point to the midpoint, which smooths small jitters. A 30 px
        // circle marks the new position.
        float dx = Math.abs(x - mX);
        float dy = Math.abs(y - mY);
        if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
            mPath.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);
            mX = x;
            mY = y;
            circlePath.reset();
            circlePath.addCircle(mX, mY, 30, Path.Direction.CW);
        }

    }

    private void touch_up(float x, float y, int pointerId) {
        Channel channel = mChannels[getIndexI(y)][getIndexJ(x)];
        if (mMode == MainFragment.MODE_PLAYER) {
            // The pad this finger holds, which may not be the one under it: a finger that slid
            // onto a pad held by another finger still holds the pad it left. The lifted finger's
            // slot is emptied, so that the next finger given its id does not release that pad.
            if (mCurrentChannel[pointerId] != null) {
                mCurrentChannel[pointerId].deactivate();
                mCurrentChannel[pointerId] = null;
            }
        } else if (mMode == MainFragment.MODE_RECORDER) {
            // isRecording gives -1 when nothing is recording and otherwise the recording pad's
            // index. Lifting on the recording pad stops the recording, and lifting elsewhere
            // during a recording does nothing. Lifting with nothing recording starts a recording
            // on this pad, so this view starts one only when none is running.
            int recording = SynthAppJni.get().isRecording();
            if (recording != -1) {
                if (recording == channel.getIndex()) {
                    channel.setIsRecord(false);
                    SynthAppJni.get().stopRecord();
                }
            } else {
                channel.setIsRecord(true);
                SynthAppJni.get().startRecord(channel.getIndex(), channel.getPathRecord(getContext()));
            }

        } else if (mMode == MainFragment.MODE_FILES) {
            // Files and edit modes act on the pad under the lifting finger.
            channel.openFileDialog();

        }else if (mMode == MainFragment.MODE_EDIT) {
            channel.edit();

        }

    }


    /**
     * The pad touched last: set on every touch down and, in player mode, on moves; cleared when
     * the last finger lifts.
     */
    Channel mCurrentLock;

    public Channel getCurrentHold() {
        return mCurrentLock;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        // ACTION_MASK strips the pointer-index bits, so multi-touch actions match these cases.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // The first finger is filed under id 0, while its lift uses the event's pointer
                // id.
                touch_start(x, y, 0);
                invalidate();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                mActivePointerId = event.getPointerId(event.getActionIndex());
                // Uses the coordinates and id of the finger that just went down, not those of
                // pointer index 0.
                touch_start(event.getX(event.getActionIndex()), event.getY(event.getActionIndex()), event.getPointerId(event.getActionIndex()));
                invalidate();
                break;
            case MotionEvent.ACTION_POINTER_UP:


                // A finger that is not the last one lifted, so this acts on that finger's own
                // coordinates and id.
                touch_up(event.getX(event.getActionIndex()), event.getY(event.getActionIndex()), event.getPointerId(event.getActionIndex()));
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                // The last finger lifts, and no pad is held any more.
                mCurrentLock = null;
                touch_up(event.getX(event.getActionIndex()), event.getY(event.getActionIndex()), event.getPointerId(event.getActionIndex()));
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                // For ACTION_MOVE getActionIndex is 0, so only the pointer at index 0 drives
                // touch_move; other fingers moving do not change pads.
                touch_move(event.getX(event.getActionIndex()), event.getY(event.getActionIndex()), event.getPointerId(event.getActionIndex()));
                invalidate();
                break;
        }
        return true;
    }


    /**
     * Keeps a reference to the caller's grid rather than a copy, and does not redraw; later
     * changes to the grid show on the next draw.
     */
    public void setChannels(Channel[][] mChannels) {
        this.mChannels = mChannels;

    }
}
