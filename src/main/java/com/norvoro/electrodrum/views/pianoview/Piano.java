package com.norvoro.electrodrum.views.pianoview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.MotionEvent;
import android.view.View;

/**
 * Keyboard of a number of keys from a C: key 0 is that C, 1 its C sharp, 12 the next C. Each
 * finger plays one key: a key is reported pressed (MotionEvent.ACTION_DOWN) when a finger lands or
 * slides on it, and released (ACTION_UP) when the finger leaves it or lifts. Touches play only
 * while the keyboard is open.
 */
public class Piano extends View {

    /**
     * The white keys of an octave, and which of its twelve keys are black.
     */
    private static final int[] WHITE_KEYS = {0, 2, 4, 5, 7, 9, 11};
    private static final boolean[] IS_BLACK = {false, true, false, true, false, false, true, false, true, false, true, false};
    /**
     * Size of a black key against a white one.
     */
    private static final float BLACK_WIDTH = 0.6f;
    private static final float BLACK_HEIGHT = 0.6f;

    private int mKeyCount;
    private boolean mIsOpen;
    private PianoKeyListener mListener;
    /**
     * The key under each finger, by pointer id.
     */
    private final SparseIntArray mPointerKeys = new SparseIntArray();
    private Paint mPaint;

    public interface PianoKeyListener {
        void keyPressed(int key, int action);
    }

    public Piano(Context context) {
        super(context);
        init();
    }

    public Piano(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    public void setPianoKeyListener(PianoKeyListener listener) {
        mListener = listener;
    }

    public void updateKeyCount(int keyCount) {
        releaseAll();
        mKeyCount = keyCount;
        invalidate();
    }

    /**
     * Closing releases the keys still held.
     */
    public void setIsOpen(boolean isOpen) {
        mIsOpen = isOpen;
        if (!isOpen) releaseAll();
    }

    private static boolean isBlack(int key) {
        return IS_BLACK[key % 12];
    }

    /**
     * White keys left of the key: key 5 (F) has C, D and E, so 3.
     */
    private static int getWhiteIndex(int key) {
        int index = key / 12 * 7;
        for (int whiteKey : WHITE_KEYS) {
            if (whiteKey < key % 12) index++;
        }
        return index;
    }

    private float getWhiteWidth() {
        return (float) getWidth() / getWhiteIndex(mKeyCount);
    }

    /**
     * A black key sits on the line between the white keys on its sides.
     */
    private float getKeyLeft(int key) {
        float whiteWidth = getWhiteWidth();
        if (isBlack(key)) return getWhiteIndex(key) * whiteWidth - whiteWidth * BLACK_WIDTH / 2;
        return getWhiteIndex(key) * whiteWidth;
    }

    /**
     * The key under a point, a black key before the white one below it; -1 off the keys.
     */
    private int getKeyAt(float x, float y) {
        if (mKeyCount <= 0 || x < 0 || x >= getWidth() || y < 0 || y >= getHeight()) return -1;
        float whiteWidth = getWhiteWidth();
        if (y < getHeight() * BLACK_HEIGHT) {
            for (int key = 0; key < mKeyCount; key++) {
                float left = getKeyLeft(key);
                if (isBlack(key) && x >= left && x < left + whiteWidth * BLACK_WIDTH) return key;
            }
        }
        int whiteIndex = (int) (x / whiteWidth);
        return whiteIndex / 7 * 12 + WHITE_KEYS[whiteIndex % 7];
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mIsOpen) return true;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_MOVE:
                for (int i = 0; i < event.getPointerCount(); i++) {
                    moveFinger(event.getPointerId(i), getKeyAt(event.getX(i), event.getY(i)));
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                moveFinger(event.getPointerId(event.getActionIndex()), -1);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                releaseAll();
                break;
        }
        invalidate();
        return true;
    }

    /**
     * Moves a finger to a key (-1: off the keys): the key it leaves is released, the one it
     * reaches pressed.
     */
    private void moveFinger(int pointerId, int key) {
        int oldKey = mPointerKeys.get(pointerId, -1);
        if (oldKey == key) return;
        if (oldKey >= 0) {
            mPointerKeys.delete(pointerId);
            report(oldKey, MotionEvent.ACTION_UP);
        }
        if (key >= 0) {
            mPointerKeys.put(pointerId, key);
            report(key, MotionEvent.ACTION_DOWN);
        }
    }

    private void releaseAll() {
        for (int i = 0; i < mPointerKeys.size(); i++) {
            report(mPointerKeys.valueAt(i), MotionEvent.ACTION_UP);
        }
        mPointerKeys.clear();
        invalidate();
    }

    private void report(int key, int action) {
        if (mListener != null) mListener.keyPressed(key, action);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mKeyCount <= 0) return;
        float whiteWidth = getWhiteWidth();
        // White keys first, so the black ones lie over them.
        for (int pass = 0; pass < 2; pass++) {
            for (int key = 0; key < mKeyCount; key++) {
                boolean black = isBlack(key);
                if (black != (pass == 1)) continue;
                float left = getKeyLeft(key);
                float right = left + (black ? whiteWidth * BLACK_WIDTH : whiteWidth);
                float bottom = black ? getHeight() * BLACK_HEIGHT : getHeight();
                boolean pressed = mPointerKeys.indexOfValue(key) >= 0;
                mPaint.setStyle(Paint.Style.FILL);
                mPaint.setColor(pressed ? Color.argb(255, 77, 230, 253) : black ? Color.BLACK : Color.WHITE);
                canvas.drawRect(left, 0, right, bottom, mPaint);
                mPaint.setStyle(Paint.Style.STROKE);
                mPaint.setColor(Color.BLACK);
                canvas.drawRect(left, 0, right, bottom, mPaint);
            }
        }
    }
}
