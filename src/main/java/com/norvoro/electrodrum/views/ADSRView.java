/*
 * Draws an editable five-point envelope over a sine wave scaled by that envelope, and keeps the
 * points in step with the native synth through SynthAppJni. Points are stored in pixels, and
 * CircleArea converts them to fractions of the width and of the height above the bottom edge,
 * which is the form exchanged with native code. onMeasure must run before any points load: it
 * sizes the wave buffer, resets the duration scale and reads the points for the current channel
 * and type. Dragging a point clamps it, adjusts the points linked to it and sends them to native
 * code. In position mode a sixth marker slides along the curve instead.
 */
package com.norvoro.electrodrum.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.norvoro.electrodrum.SynthAppJni;
import com.norvoro.electrodrum.Utils.SizeCalc;

public class ADSRView extends View {

    /**
     * In position mode touches no longer edit points: horizontal drags move the marker at index 5,
     * and onDraw shows that marker.
     */
    public void setPositionMode(boolean mPositionMode) {
        this.mPositionMode = mPositionMode;
    }

    public interface ADSRListener {

    }


    /**
     * This view's measured size, read by its inner CircleArea points.
     */
    private int viewHeight;
    private int viewWidth;

    /**
     * Indices into mADSR for the envelope points. S1_ and S2_ are the two ends of the flat sustain
     * segment, kept at the same height. Index 5 has no constant and is the position-mode marker.
     */
    private final static int A_ = 0;
    private final static int D_ = 1;
    private final static int S1_ = 2;
    private final static int S2_ = 3;
    private final static int R_ = 4;
    /**
     * Six points in pixel coordinates, with y growing downward; points 0 to 4 are drawn joined in
     * order.
     */
    private CircleArea[] mADSR;
    /**
     * Offset from the grabbed point to the finger at ACTION_DOWN, so a dragged point keeps that
     * offset instead of jumping under the finger.
     */
    private float startX;
    private float startY;
    private Paint mPaint;

    private float[] mWave;
    private Rect mMeasuredRect;
    /**
     * Horizontal offset measured from point 1 instead, used when dragging point 0, because setA
     * moves point 1's x rather than point 0's.
     */
    private float startXD;
    private float mStroke;

    /**
     * Index of the point being dragged, chosen at ACTION_DOWN.
     */
    private int mCurrentTouch;
    /**
     * Time span that getAmplitude maps onto the view's width; onMeasure resets it to the width in
     * pixels, replacing any earlier setDurationMs value.
     */
    private double mDuration;
    private boolean mPositionMode;
    private int mRate;
    private int mChannel;
    private int mType;

    public ADSRView(Context context) {
        super(context);
        init();
    }


    public ADSRView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();

    }

    public ADSRView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public ADSRView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }


    /**
     * Creates all six points at the origin; their real places come from updateFromJni once the
     * view is measured. The radius is 8 dp converted to pixels.
     */
    private void init() {
        mPaint = new Paint();
        mPaint.setColor(Color.BLACK);
        mADSR = new CircleArea[6];
        int radius = (int) SizeCalc.pxFromDp(getContext(), 8);
        mADSR[0] = new CircleArea(0, 0, radius);
        mADSR[1] = new CircleArea(0, 0, radius);
        mADSR[2] = new CircleArea(0, 0, radius);
        mADSR[3] = new CircleArea(0, 0, radius);
        mADSR[4] = new CircleArea(0, 0, radius);
        mADSR[5] = new CircleArea(0, 0, radius);

        mStroke = SizeCalc.pxFromDp(getContext(), 2);
    }

    /**
     * Selects which native envelope the view edits. mWave is non-null only after onMeasure, so
     * before the first measure the points are loaded there instead of here.
     */
    public void setParam( int channel, int type) {
        mType = type;
        mChannel = channel;
        if (mWave != null) {
            updateFromJni();

            invalidate();
        }
    }

    public void setDurationMs(double durationMs) {
        mDuration = durationMs;
    }


    /**
     * Returns the envelope height at time mod as a fraction of the view height, 0 at the bottom
     * and 1 at the top. mod is mapped to a pixel x and then interpolated along its segment: linear
     * from point 0 to 1 and from 1 to 2, flat from 2 to 3, linear from 3 to 4, and 0 past point 4.
     * Example: height 200 and sustain y of 50 px give y() = 150, so the amplitude is 0.75 between
     * points 2 and 3.
     */
    double getAmplitude(double mod) {
        double x = (mod / mDuration * viewWidth);
        double xa = mADSR[1].x;
        double xd = mADSR[2].x;
        double xs = mADSR[3].x;
        double xr = mADSR[4].x;
        double amp = 0;
        if (x < xa) {
            double slope = ((mADSR[1].y() - mADSR[0].y()) / (mADSR[1].x - mADSR[0].x));
            amp = (x * slope) / viewHeight + mADSR[0].y() / viewHeight;

        } else if (x >= xa && x < xd) {

            double slope = ((mADSR[2].y() - mADSR[1].y()) / (mADSR[2].x - mADSR[1].x));
            amp = ((x - mADSR[1].x) * slope) / viewHeight + mADSR[1].y() / viewHeight;

        } else if (x >= xd && x < xs) {
            // Point 3's height stands for the whole sustain span, because setS keeps points 2 and
            // 3 level.
            amp = mADSR[3].y() / viewHeight;

        } else if (x >= xs && x < xr) {
            double slope = ((mADSR[4].y() - mADSR[3].y()) / (mADSR[4].x - mADSR[3].x));
            amp = ((x - mADSR[3].x) * slope) / viewHeight + mADSR[3].y() / viewHeight;

        } else {
            amp = 0;
        }
        Log.d("adsr", "" + amp);
        return amp;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Only ACTION_DOWN and ACTION_MOVE are handled; every other action still redraws and
        // returns true, so the view keeps receiving the gesture.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:

                if (!mPositionMode) {
                    mCurrentTouch = getBetweenPoint(event);
                    // touch is left of the decay point: pick the closer of A and D
                    if (mCurrentTouch == 0)
                        mCurrentTouch = getIndexCloserPointAD(event);

                    // Set after the choice above, so the offsets refer to the point that is
                    // actually dragged.
                    startX = event.getX() - mADSR[mCurrentTouch].x;
                    startY = event.getY() - mADSR[mCurrentTouch].y;
                    startXD = event.getX() - mADSR[1].x;

                }

                break;
            case MotionEvent.ACTION_MOVE:
                if (!mPositionMode) {
                    // Dragging point 0 moves point 1 horizontally (see setA), so x is taken
                    // relative to point 1's grab offset while y still uses point 0's.
                    if (mCurrentTouch == A_) {
                        float x = event.getX() - startXD;
                        float y = event.getY() - startY;
                        move(x, y);
                    } else {
                        float x = event.getX() - startX;
                        float y = event.getY() - startY;
                        move(x, y);
                    }
                } else {
                    // The marker follows the finger's x and sits on the curve: getAmplitude gives
                    // a fraction above the bottom, which is turned back into a pixel y from the
                    // top. The x is passed as a time, and it matches pixels while mDuration equals
                    // the width.
                    mADSR[5].x = event.getX();
                    mADSR[5].y = viewHeight - (float) getAmplitude(mADSR[5].x) * viewHeight;
                }

        }
        // Redraws after every event, handled or not.
        invalidate();
        return true;
    }

    /**
     * Comparisons are strict, so a touch exactly at point 1's, 2's or 3's x matches none of the
     * first three ranges and returns R_. S2_ is never returned, so the sustain segment is always
     * dragged as S1_.
     */
    private int getBetweenPoint(MotionEvent event) {
        float x = event.getX();
        if (x < mADSR[1].x) {
            return A_;
        } else if (x > mADSR[1].x && x < mADSR[2].x) {
            return D_;
        } else if (x > mADSR[2].x && x < mADSR[3].x) {
            return S1_;
        } else {
            return R_;
        }
    }

    /**
     * Routes the drag to the setter for the grabbed point; S1_ and S2_ share setS because both
     * ends of the sustain segment move together.
     */
    private void move(float x, float y) {
        switch (mCurrentTouch) {
            case A_:
                setA(x, y);
                break;
            case D_:
                setD(x, y);
                break;

            case S1_:
            case S2_:
                setS(x, y);
                break;
            case R_:
                setR(x, y);
                break;
        }
    }


    /**
     * Horizontal-only variant for the release point. It clamps x into the view and then to no
     * further left than point 3, so point 3 wins when the two bounds conflict, and it sends the
     * new fractions to native code.
     */
    private void setR(float x) {
        if (x > viewWidth)
            x = viewWidth;
        if (x < 0)
            x = 0;
        if (x < mADSR[3].x)
            x = mADSR[3].x;
        mADSR[R_].x = x;
        SynthAppJni.get().setEnvADSR(mChannel,mType ,R_, mADSR[R_].xP(),mADSR[R_].yP());
    }

    /**
     * Moves the release point only along the bottom and right edges, after clamping both
     * coordinates into the view. If the point lies on neither edge, nothing moves and the
     * unchanged values are sent.
     */
    private void setR(float x, float y) {
        if (x > viewWidth)
            x = viewWidth;
        if (x < 0)
            x = 0;
        if (y > viewHeight)
            y = viewHeight;
        if (y < 0)
            y = 0;

        // On the bottom edge the drag slides the point horizontally, no further left than point 3,
        // and pins y to the bottom.
        if (mADSR[R_].y >= viewHeight) {
            if (x < mADSR[3].x)
                x = mADSR[3].x;
            mADSR[R_].x = x;
            mADSR[R_].y = viewHeight;
        }
        // On the right edge the drag moves the point vertically. The two checks run in order, so a
        // point dragged from the bottom past the right edge turns the corner in one call: the
        // first block sets x to viewWidth, and the second block then applies y.
        if (mADSR[R_].x >= viewWidth) {
            mADSR[R_].x = viewWidth;
            mADSR[R_].y = y;
        }
        //jni
        SynthAppJni.get().setEnvADSR(mChannel, mType,R_, mADSR[R_].xP(), mADSR[R_].yP());


    }


    /**
     * Moves the sustain segment: both ends take the new height, and only the left end (point 2)
     * moves horizontally. y is clamped into the view, but x has only a lower bound here.
     */
    private void setS(float x, float y) {
        if (y > viewHeight)
            y = viewHeight;
        if (y < 0)
            y = 0;

        if (x < 0)
            x = 0;

        mADSR[S1_].y = mADSR[S2_].y = y;

        // Keeps point 2 at least a tenth of the width left of point 3. Example: width 1000 with
        // point 3 at 800 px (0.8), dragged to x = 750, gives 0.8 - 0.75 = 0.05, which is below
        // 0.1, so point 2 goes to 0.7, that is 700 px.
        if (( mADSR[S2_].xP() - x / viewWidth) < 0.1f) {
            mADSR[S1_].setXp(mADSR[S2_].xP() - 0.1f);
        } else {
            mADSR[S1_].x = x;
        }

        // Pixel y grows downward, so a larger y for point 1 means it lies below the new sustain
        // level, and it is raised to that level. Point 1 is also pushed left so it never passes
        // point 2. setD's own check then finds the two levels equal and does not call back into
        // setS.
        if (mADSR[1].y > y)
            setD(mADSR[1].x, y);

        if (mADSR[1].x > x)
            setD(x, mADSR[1].y);

        //JNI
        SynthAppJni.get().setEnvADSR(mChannel, mType, S1_, mADSR[S1_].xP(), mADSR[S1_].yP());
        // Point 3 is sent too, because its height changed along with point 2's.
        SynthAppJni.get().setEnvADSR(mChannel, mType, S2_, mADSR[S2_].xP(), mADSR[S2_].yP());


    }

    /**
     * Moves the decay point, clamped into the view and no further right than point 2.
     */
    private void setD(float x, float y) {
        if (x > viewWidth)
            x = viewWidth;
        if (x < 0)
            x = 0;

        if (y > viewHeight)
            y = viewHeight;
        if (y < 0)
            y = 0;

        mADSR[D_].y = y;

        if (x > mADSR[2].x)
            x = mADSR[2].x;
        mADSR[D_].x = x;

        // A new decay level below the sustain level (a larger pixel y) drags the sustain segment
        // down to it. Decay therefore never sits below sustain, the same rule setS keeps from the
        // other side.
        if (mADSR[2].y < y)
            setS(mADSR[2].x, y);

        SynthAppJni.get().setEnvADSR(mChannel, mType, D_, mADSR[D_].xP(), mADSR[D_].yP());

    }

    /**
     * Dragging the attack changes point 0's height and point 1's x; a drag never changes point 0's
     * x. x is clamped into the view and to no further right than point 2, and both points are sent
     * to native code.
     */
    private void setA(float x, float y) {
        if (x > viewWidth)
            x = viewWidth;
        if (x < 0)
            x = 0;

        if (y > viewHeight)
            y = viewHeight;
        if (y < 0)
            y = 0;

        mADSR[A_].y = y;
        if (x > mADSR[2].x)
            x = mADSR[2].x;
        mADSR[D_].x = x;

        //JNI
        SynthAppJni.get().setEnvADSR(mChannel, mType, A_, mADSR[A_].xP(), mADSR[A_].yP());
        SynthAppJni.get().setEnvADSR(mChannel, mType, D_, mADSR[D_].xP(), mADSR[D_].yP());

    }

    /**
     * Runs on every layout pass. Each run rebuilds the wave buffer at one sample per pixel and
     * sets mDuration to the width in pixels, so getAmplitude reads a mod directly as a pixel x.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        mMeasuredRect = new Rect(0, 0, getMeasuredWidth(), getMeasuredHeight());
        mPaint.setColor(0xff003368);
        mPaint.setStrokeWidth(10);
        mPaint.setStyle(Paint.Style.STROKE); // Wireframe!

        viewHeight = getMeasuredHeight();
        viewWidth = getMeasuredWidth();

        mWave = new float[viewWidth];
        mDuration = viewWidth;
        generateWave();


        // Edit-mode previews skip the native calls, and onDraw also skips drawing there.
        if (!isInEditMode())
            updateFromJni();


    }

    /**
     * Loads points 0 to 4 from native fractions and leaves the marker at index 5 as it is.
     */
    private void updateFromJni() {
        for (int i = 0; i < R_ + 1; i++) {
            mADSR[i].setXp(SynthAppJni.get().getEnvADSRx(mChannel, mType, i));
            mADSR[i].setYp(SynthAppJni.get().getEnvADSRy(mChannel, mType,i));

        }
    }


    /**
     * Fills mWave with ten sine periods spread over its length. Example: 720 samples give a step
     * of 3600 / 720 = 5 degrees, so each period spans 72 samples.
     */
    private void generateWave() {
        mRate = 10;
        float rate = 360 * mRate;
        float step = rate / mWave.length;
        float angle = 0;
        for (int i = 0; i < mWave.length; i++) {
            mWave[i] = (float) Math.sin((Math.toRadians(angle)));
            angle += step;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isInEditMode())
            return;
        drawWave(canvas);

        // Both gradient colors are the same, so the shader paints one translucent color; it
        // replaces the shader that drawWave set.
        LinearGradient linearGradient = new LinearGradient(
                0,0,
                canvas.getWidth(), 0,
                Color.argb(230, 77, 230, 253),
                Color.argb(230, 77, 230, 253),
                Shader.TileMode.REPEAT
        );
        mPaint.setShader(linearGradient);

        mPaint.setStrokeWidth(mStroke);
        // Draws points 0 to 4 and a line from each point to the next, giving the envelope outline.
        for (int i = 0; i < R_+1; i++) {
            final CircleArea circleA = mADSR[i];
            mPaint.setStrokeWidth(mStroke);
            canvas.drawCircle(circleA.x, circleA.y, circleA.radius, mPaint);
            if (i < R_) {
                CircleArea circleB = mADSR[i + 1];
                canvas.drawLine(circleA.x, circleA.y, circleB.x, circleB.y, mPaint);
            }
        }

        // Vertical lines drop from points 1, 2 and 3 to the bottom edge and mark the segment
        // boundaries.
        canvas.drawLine(mADSR[1].x, mADSR[1].y, mADSR[1].x, viewHeight, mPaint);
        canvas.drawLine(mADSR[2].x, mADSR[2].y, mADSR[2].x, viewHeight, mPaint);
        canvas.drawLine(mADSR[3].x, mADSR[3].y, mADSR[3].x, viewHeight, mPaint);

        // draw current
        if (mPositionMode) {
            CircleArea circleA = mADSR[5];
            mPaint.setStrokeWidth(mStroke);
            canvas.drawCircle(circleA.x, circleA.y, circleA.radius, mPaint);
        }

    }


    private void drawWave(Canvas canvas) {
        LinearGradient linearGradient = new LinearGradient(
                0,0,
                canvas.getWidth(), 0,
                Color.argb(128, 77, 230, 253),
                Color.argb(128, 77, 230, 253),
                Shader.TileMode.REPEAT
        );
        mPaint.setShader(linearGradient);

        mPaint.setStrokeWidth(mStroke);
        // This is integer division. onMeasure makes mWave as long as the width, so rate is 1 and
        // sample i belongs to pixel i.
        float rate = mWave.length / viewWidth;
        for (float i = 0; i < viewWidth - 1; i++) {
            // Each sample is scaled by the envelope at that x and by half the height, then centred
            // vertically. The sine therefore fills the view where the envelope is 1 and flattens
            // to the centre line where it is 0. The loop stops at viewWidth - 2 so that i + 1
            // stays inside mWave.
            canvas.drawLine(i, (float) ((mWave[(int) (i * rate)] * getAmplitude(i) * viewHeight / 2.0) + viewHeight / 2),
                    i + 1, (float) (mWave[(int) ((i + 1) * rate)] * getAmplitude(i + 1) * viewHeight / 2.0 + viewHeight / 2),
                    mPaint);
        }
    }

    /**
     * Returns whichever of points 0 and 1 is nearer the touch. minDistance starts at viewWidth
     * squared, so a touch farther than that from both points returns 0. On an exact tie, min
     * returns the unchanged minimum and the earlier index is kept. Example: distances of 30 to
     * point 0 and 20 to point 1 give 1.
     */
    int getIndexCloserPointAD(MotionEvent event) {
        double minDistance = viewWidth * viewWidth;

        int index = 0;
        for (int i = 0; i < S1_; i++) {
            double distance = Math.min(distance(mADSR[i], event), minDistance);
            if (distance != minDistance) {
                index = i;
            }
            minDistance = distance;
        }
        return index;
    }

    /**
     * The same search over points 0 to 4.
     */
    int getIndexCloserPoint(MotionEvent event) {
        double minDistance = viewWidth * viewWidth;

        int index = 0;
        for (int i = 0; i < 5; i++) {
            double distance = Math.min(distance(mADSR[i], event), minDistance);
            if (distance != minDistance) {
                index = i;
            }
            minDistance = distance;
        }
        return index;
    }

    /**
     * Straight-line distance in pixels from the point's centre to the event's first pointer.
     */
    double distance(final CircleArea circleA, MotionEvent event) {
        final float centerX = circleA.x;
        final float centerY = circleA.y;
        final float x = event.getX();
        final float y = event.getY();
        return Math.sqrt((centerX - x) * (centerX - x) + (centerY - y) * (centerY - y));
    }

    //x,y from UI
    private class CircleArea {
        int radius;
        float x;
        float y;

        CircleArea(int x, int y, int radius) {
            this.radius = radius;
            this.x = x;
            this.y = y;
        }

        @Override
        public String toString() {
            return "Circle[" + x + ", " + y + ", " + radius + "]";
        }

        /**
         * Height above the bottom edge in pixels, the inverse of the stored top-down y.
         */
        public double y() {
            return (viewHeight - y);
        }

        public double xP() {
            return x / viewWidth;
        }

        /**
         * Height above the bottom as a fraction. Example: view height 200 and y = 50 give 0.75,
         * and setYp(0.75) gives back 200 - 150 = 50.
         */
        public double yP() {
            return (viewHeight - y) / viewHeight;
        }

        void setYp(double y) {
            this.y = (float) (viewHeight - y * viewHeight);
        }

        /**
         * Inverse of xP: turns a fraction of the width back into pixels.
         */
        void setXp(double x) {
            this.x = (float) (x * viewWidth);
        }
    }

}
