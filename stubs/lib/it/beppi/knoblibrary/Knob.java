// Stand-in for the knob view library: a circle with a pointer at its state, turned through its
// states (0 to number of states - 1) by touching where the pointer should go.
package it.beppi.knoblibrary;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class Knob extends View {

    public interface OnStateChanged {
        void onState(int state);
    }

    /** The pointer turns from -SWEEP to SWEEP degrees, 0 pointing up. */
    private static final float SWEEP = 150;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int numberOfStates = 101;
    private int state;
    private OnStateChanged onStateChanged;

    public Knob(Context context) {
        super(context);
    }

    public Knob(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Knob(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public Knob(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setNumberOfStates(int numberOfStates) {
        this.numberOfStates = Math.max(1, numberOfStates);
        setState(state);
        invalidate();
    }

    /** Moves to the state, kept within 0 to number of states - 1; a change is told to the listener. */
    public void setState(int state) {
        int newState = Math.max(0, Math.min(numberOfStates - 1, state));
        if (newState == this.state) {
            return;
        }
        this.state = newState;
        invalidate();
        if (onStateChanged != null) {
            onStateChanged.onState(newState);
        }
    }

    public void setOnStateChanged(OnStateChanged onStateChanged) {
        this.onStateChanged = onStateChanged;
    }

    private float angleOfState() {
        return numberOfStates == 1 ? -SWEEP : -SWEEP + 2 * SWEEP * state / (numberOfStates - 1);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        float radius = Math.min(centerX, centerY) * 0.9f;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.DKGRAY);
        canvas.drawCircle(centerX, centerY, radius, paint);
        double angle = Math.toRadians(angleOfState());
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(radius / 6);
        paint.setStrokeCap(Paint.Cap.ROUND);
        canvas.drawLine(centerX, centerY, centerX + (float) (Math.sin(angle) * radius * 0.8),
                centerY - (float) (Math.cos(angle) * radius * 0.8), paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                getParent().requestDisallowInterceptTouchEvent(true);
                // fall through: the touch turns the pointer to where it is
            case MotionEvent.ACTION_MOVE:
                double angle = Math.toDegrees(Math.atan2(event.getX() - getWidth() / 2f, getHeight() / 2f - event.getY()));
                angle = Math.max(-SWEEP, Math.min(SWEEP, angle));
                setState((int) Math.round((angle + SWEEP) / (2 * SWEEP) * (numberOfStates - 1)));
                return true;
            default:
                return true;
        }
    }
}
