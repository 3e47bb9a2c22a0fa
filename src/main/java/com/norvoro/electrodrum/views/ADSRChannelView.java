/*
 * Draws an editable five-point amplitude envelope for one channel and type, reading it from and
 * writing it to native code through SynthAppJni. Points are held in pixels in mADSR and converted
 * to fractions of the view size, which onMeasure stores in static fields shared by every instance.
 * setParam and onMeasure reload all points, so the loaded positions are only meaningful once the
 * size is known. A touch-down picks the point to drag from the horizontal region it hits. Each
 * move goes through move() to a setter that clamps that point, pushes neighbouring points to keep
 * the shape ordered and sends the new fractions back. In position mode, touches instead slide a
 * sixth marker along the curve that getAmplitude computes.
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

public class ADSRChannelView extends View {

	/**
	 * Point indices into mADSR, also passed to setEnvADSR as the point number.
	 */
	private static final int A_ = 0;
	private static final int D_ = 1;
	private static final int S1_ = 2;
	private static final int S2_ = 3;
	private static final int R_ = 4;
	private Paint mPaint;
	private CircleArea[] mADSR;
	private int mChannel;
	/**
	 * Static, so the size from the most recent onMeasure of any instance is used by every instance
	 * and by all CircleArea conversions.
	 */
	private static int viewHeight;
	private int mType;
	private static int viewWidth;
	private float startX;
	private float startY;
	/**
	 * Index chosen on touch-down that later moves are routed on; 0 means attack, whose drag also
	 * moves point 1's x.
	 */
	private int mCurrentTouch;
	private int mStroke;
	private Rect mMeasuredRect;
	private boolean mPositionMode;

	public void setPositionMode(boolean mPositionMode) {
		this.mPositionMode = mPositionMode;
	}

	public interface ADSRListener {
	}

	public ADSRChannelView(Context context) {
		super(context);
		init();
	}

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
		mStroke = (int) SizeCalc.pxFromDp(getContext(), 2);
	}

	public ADSRChannelView(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ADSRChannelView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
	public ADSRChannelView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init();
	}

	/**
	 * Selects which native envelope the view edits and reloads its points at the current shared
	 * size.
	 */
	public void setParam(int channel, int type) {
		mType = type;
		mChannel = channel;
		updateFromJni();
		invalidate();
	}

	/**
	 * Holds x and y in screen pixels, with y growing downward; the helpers convert to and from
	 * fractions of the shared size measured from the bottom-left. Example: with a height of 200,
	 * setYp(0.25) gives y 150, and yP() gives back 0.25.
	 */
	private static class CircleArea {
		CircleArea(int x, int y, int radius) {
			this.radius = radius;
			this.x = x;
			this.y = y;
		}

		@Override
		public String toString() {
			return "Circle[" + x + ", " + y + ", " + radius + "]";
		}

		float x, y;
		int radius;
		public double y() {
			return viewHeight - y;
		}

		public double xP() {
			return x / viewWidth;
		}

		public double yP() {
			return (viewHeight - y) / viewHeight;
		}

		void setYp(double y) {
			this.y = (float) (viewHeight - (y * viewHeight));
		}

		void setXp(double x) {
			this.x = (float) (x * viewWidth);
		}
	}

	private double mDuration;

	public void setDurationMs(double duration) {
		mDuration = duration;
	}

	/**
	 * Maps sampleNum onto a pixel x and returns the envelope height as a fraction of viewHeight:
	 * the attack line before point 1, the decay line up to point 2, a flat sustain up to point 3,
	 * the release line up to point 4, and 0 past it. onMeasure sets mDuration to viewWidth, so by
	 * default sampleNum is already that x. Example: with a height of 200, point 0 at height 0 and
	 * point 1 at x 100 at full height, the slope is 2, so position 50 returns 2*50/200 = 0.5.
	 */
	double getAmplitude(double sampleNum) {
		double position = sampleNum / mDuration * viewWidth;
		double limA = mADSR[A_ + 1].x;
		double limD = mADSR[D_ + 1].x;
		double limS1 = mADSR[S1_ + 1].x;
		double limS2 = mADSR[S2_ + 1].x;
		double res;
		if (position < limA) {
			double slopeA = (mADSR[1 + A_].y() - mADSR[0 + A_].y()) / (mADSR[1 + A_].x - mADSR[0 + A_].x);
			res = slopeA * position / viewHeight + mADSR[A_].y() / viewHeight;
		} else if (position >= limA && position < limD) {
			double slopeD = (mADSR[1 + D_].y() - mADSR[D_].y()) / (mADSR[1 + D_].x - mADSR[D_].x);
			res = slopeD * (position - mADSR[D_].x) / viewHeight + mADSR[D_].y() / viewHeight;
		} else if (position >= limD && position < limS1) {
			// Sustain is flat, so the height of point 3 is used without interpolating.
			res = mADSR[S2_].y() / viewHeight;
		} else if (position >= limS1 && position < limS2) {
			double slopeS2 = (mADSR[1 + S2_].y() - mADSR[S2_].y()) / (mADSR[1 + S2_].x - mADSR[S2_].x);
			res = slopeS2 * (position - mADSR[S2_].x) / viewHeight + mADSR[S2_].y() / viewHeight;
		} else {
			res = 0;
		}
		Log.d("adsr", res + "");
		return res;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (!mPositionMode) {
					mCurrentTouch = getBetweenPoint(event);
					// A tap left of point 1 may mean point 0 or point 1, so the nearer of the two
					// decides.
					if (mCurrentTouch == 0) {
						mCurrentTouch = getIndexCloserPointAD(event);
					}
					// Keeps the point at the same distance from the finger instead of making it
					// jump under it.
					startX = event.getX() - mADSR[mCurrentTouch].x;
					startY = event.getY() - mADSR[mCurrentTouch].y;
					// Attack drags move point 1's x, so the x offset to that point is kept
					// separately from point 0's.
					startXD = event.getX() - mADSR[D_].x;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (mPositionMode) {
					mADSR[5].x = event.getX();
					// While mDuration equals viewWidth, getAmplitude treats the pixel x as its
					// position, so the marker lands on the drawn curve at that x.
					mADSR[5].y = viewHeight - (float) getAmplitude(mADSR[5].x) * viewHeight;
				} else {
					if (mCurrentTouch == 0) {
						move( event.getX() - startXD,  event.getY() - startY);
					} else {
						move( event.getX() - startX,  event.getY() - startY);
					}
				}
				break;
		}
		invalidate();
		return true;
	}

	/**
	 * Chooses by x alone among the regions split at points 1, 2 and 3; an x exactly on one of
	 * those points falls through to R_.
	 */
	private int getBetweenPoint(MotionEvent event) {
		float x = event.getX();
		if (x < mADSR[D_].x) {
			return A_;
		} else if (x > mADSR[D_].x && x < mADSR[S1_].x) {
			return D_;
		} else if (x > mADSR[S1_].x && x < mADSR[S2_].x) {
			return S1_;
		} else {
			return R_;
		}
	}

	float startXD;

	private void move(float x,  float y) {
		switch (mCurrentTouch) {
			case A_:
				setA(x, y);
				break;
			case D_:
				setD(x, y);
				break;
			case S1_:
			// Both sustain points share one height, so either index drags them together.
			case S2_:
				setS(x, y);
				break;
			case R_:
				setR(x, y);
				break;
		}
	}

	/**
	 * Slides the release end along the bottom edge while it sits there, never left of point 3, and
	 * along the right edge once it reaches it, so a drag can carry it round the corner; off both
	 * edges it does not move.
	 */
	private void setR(float x,  float y) {

		if (x > viewWidth) {
			x = viewWidth;
		}
		if (x < 0) {
			x = 0;
		}
		if (y > viewHeight) {
			y = viewHeight;
		}
		if (y < 0) {
			y = 0;
		}

		if (mADSR[R_].y >= viewHeight) {
			mADSR[R_].x = x < mADSR[S1_ + 1].x ? mADSR[S1_ + 1].x : x;
			mADSR[R_].y = viewHeight;
		}
		if (mADSR[R_].x >= viewWidth) {
			mADSR[R_].x = viewWidth;
			mADSR[R_].y = y;
		}
		SynthAppJni.get().setEnvADSR(mChannel, mType, R_, mADSR[R_].xP(), mADSR[R_].yP());
	}

	/**
	 * Sets both sustain points to height y and point 2 to x, then pulls point 1 so it is neither
	 * lower than nor right of the sustain start. The setD calls from here do not call back,
	 * because setD then finds point 2 already at its height.
	 */
	private void setS(float x,  float y) {
		if (y > viewHeight) {
			y = viewHeight;
		}
		if (y < 0) {
			y = 0;
		}
		if (x < 0) {
			x = 0;
		}
		mADSR[S1_].y = y;
		mADSR[S2_].y = y;
		// keep the sustain start at least 0.1 of the width before its end
		if (mADSR[S2_].xP() - x / viewWidth < 0.1f) {
			// Example: with a width of 400, point 3 at x 300 (0.75) and x 280 (0.7), the gap of
			// 0.05 is under 0.1, so point 2 goes to 0.65, which is x 260.
			mADSR[S1_].setXp(mADSR[S2_].xP() - 0.1f);
		} else {
			mADSR[S1_].x = x;
		}
		if (mADSR[D_].y > y) {
			setD(mADSR[D_].x, y);
		}
		if (mADSR[D_].x > x) {
			setD(x, mADSR[D_].y);
		}
		SynthAppJni.get().setEnvADSR(mChannel, mType, S1_, mADSR[S1_].xP(), mADSR[S1_].yP());
		SynthAppJni.get().setEnvADSR(mChannel, mType, S2_, mADSR[S2_].xP(), mADSR[S2_].yP());
	}

	/**
	 * Keeps point 1 at or left of point 2. If the new level is below the sustain, setS lowers the
	 * sustain to it, and setS then leaves point 1 alone because it already sits at that height.
	 */
	private void setD(float x,  float y) {
		if (x > viewWidth) {
			x = viewWidth;
		}
		if (x < 0) {
			x = 0;
		}
		if (y > viewHeight) {
			y = viewHeight;
		}
		if (y < 0) {
			y = 0;
		}

		mADSR[D_].y = y;
		mADSR[D_].x = x > mADSR[S1_].x ? mADSR[S1_].x : x;
		if (mADSR[S1_].y < y) {
			setS(mADSR[S1_].x, y);
		}
		SynthAppJni.get().setEnvADSR(mChannel, mType, D_, mADSR[D_].xP(), mADSR[D_].yP());
	}

	/**
	 * Sets the start level from point 0's y and the attack length from point 1's x, capped at
	 * point 2's x; point 0's x never moves. Both points are reported because point 1 changed.
	 */
	private void setA(float x,  float y) {
		if (x > viewWidth) {
			x = viewWidth;
		}
		if (x < 0) {
			x = 0;
		}
		if (y > viewHeight) {
			y = viewHeight;
		}
		if (y < 0) {
			y = 0;
		}
		mADSR[A_].y = y < 0 ? 0 : y;
		mADSR[A_ + 1].x = x > mADSR[D_ + 1].x ? mADSR[D_ + 1].x : x;
		SynthAppJni.get().setEnvADSR(mChannel, mType, A_, mADSR[A_].xP(), mADSR[A_].yP());
		SynthAppJni.get().setEnvADSR(mChannel, mType, D_, mADSR[D_].xP(), mADSR[D_].yP());
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		mMeasuredRect = new Rect(0, 0, getMeasuredWidth(), getMeasuredHeight());
		mPaint.setColor(0xFF003368);
		mPaint.setStrokeWidth(10);
		mPaint.setStyle(Paint.Style.STROKE);
		// Points are stored in pixels, so they are reloaded from their fractions whenever the size
		// is measured, and mDuration is reset so getAmplitude positions are pixels.
		viewHeight = getMeasuredHeight();
		viewWidth = getMeasuredWidth();
		mDuration = viewWidth;
		updateFromJni();
	}

	private void updateFromJni() {
		// Reads points 0 to 4 only; the position marker at index 5 is not read from native code.
		for (int i = 0; i < 5; i++) {
			mADSR[i].setXp(SynthAppJni.get().getEnvADSRx(mChannel, mType, i));
			mADSR[i].setYp(SynthAppJni.get().getEnvADSRy(mChannel, mType, i));
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (isInEditMode()) {
			return;
		}
		// Blue on the left to red on the right, rebuilt on every draw from the canvas width.
		LinearGradient gradient = new LinearGradient(0.f, 0.f, canvas.getWidth(), 0.f, Color.argb(235, 74, 138, 255),
												 Color.argb(255, 255, 0, 0), Shader.TileMode.REPEAT);
		mPaint.setShader(gradient);
		mPaint.setStrokeWidth(mStroke);
		for (int i = 0; i < 5; i++) {
			CircleArea circle = mADSR[i];
			mPaint.setStrokeWidth(4);
			canvas.drawCircle(circle.x, circle.y, circle.radius, mPaint);
			if (i < 4) {
				CircleArea lineTo = mADSR[i + 1];
				mPaint.setColor(0xFF9999FF);
				mPaint.setStrokeWidth(4);
				canvas.drawLine(circle.x, circle.y, lineTo.x, lineTo.y, mPaint);
			}
		}
		// Vertical guides drop from points 1, 2 and 3 to the bottom edge.
		CircleArea circle = mADSR[1];
		canvas.drawLine(circle.x, circle.y, circle.x, viewHeight, mPaint);
		circle = mADSR[2];
		canvas.drawLine(circle.x, circle.y, circle.x, viewHeight, mPaint);
		circle = mADSR[3];
		canvas.drawLine(circle.x, circle.y, circle.x, viewHeight, mPaint);
		if (mPositionMode) {
			circle = mADSR[5];
			mPaint.setStrokeWidth(10);
			canvas.drawCircle(circle.x, circle.y, circle.radius, mPaint);
		}
	}

	/**
	 * Returns whichever of points 0 and 1 is nearer. The search starts from a bound of
	 * viewWidth*viewWidth compared with the plain distance, a tie keeps the lower index, and 0 is
	 * returned when neither point is within the bound.
	 */
	int getIndexCloserPointAD(MotionEvent event) {
		double closeDistanceSquare = viewWidth * viewWidth;
		int outputIndex = 0;
		for (int i = 0; i < 2; i++) {
			double distanceSquare = Math.min(distance(mADSR[i], event), closeDistanceSquare);
			if (distanceSquare != closeDistanceSquare) {
				closeDistanceSquare = distanceSquare;
				outputIndex = i;
			}
		}
		return outputIndex;
	}

	/**
	 * Same search as getIndexCloserPointAD, run over all five envelope points.
	 */
	int getIndexCloserPoint(MotionEvent event) {
		double closeDistanceSquare = viewWidth * viewWidth;
		int outputIndex = 0;
		for (int i = 0; i < 5; i++) {
			double distanceSquare = Math.min(distance(mADSR[i], event), closeDistanceSquare);
			if (distanceSquare != closeDistanceSquare) {
				closeDistanceSquare = distanceSquare;
				outputIndex = i;
			}
		}
		return outputIndex;
	}

	/**
	 * Straight-line distance in pixels between the point's centre and the touch.
	 */
	double distance(CircleArea point, MotionEvent event) {
		float x1 = point.x;
		float y1 = point.y;
		float x2 = event.getX();
		float y2 = event.getY();
		return Math.sqrt((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2));
	}
}
