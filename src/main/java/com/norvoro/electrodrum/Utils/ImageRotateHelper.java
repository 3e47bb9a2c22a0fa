package com.norvoro.electrodrum.Utils;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;

import com.norvoro.electrodrum.SynthAppJni;

/**
 * Turns drags on touchView into rotation of the disc view and scratching of the channel's audio
 * through SynthAppJni.
 */
public class ImageRotateHelper {
    private View mDiscView;

    private float width, height;
    private double mUnitRotate;

    private float angleMs;
    private double mLastAngle;
    private double mAngle;
    private static final String TAG = "ImageRotateHelper";
    private float mFromPositionMs;
    private float mToPositionMs;
    private SynthAppJni mSynthApp;
    private int mNumOfRotate = 0;
    private int mChannel;

    /**
     * Gives the touch angle around the view centre. y is flipped because screen y grows downward.
     * A jump of more than 180 between samples counts as crossing the seam: 350 then 10 gives -340,
     * so the turn count rises and 370 is returned.
     */
    private double getDegreesFromTouchEvent(float x, float y) {
        double dx = x - (width / 2);
        double dy = (height / 2) - y;

        double radians = Math.atan2(dy, dx);

        mLastAngle = mAngle;
        mAngle = Math.toDegrees(radians) + 180;


        if (mAngle > 360)
            mAngle = 360;

        if (mAngle < -360)
            mAngle = -360;


        if (mAngle - mLastAngle > 180)
            mNumOfRotate--;

        else if (mAngle - mLastAngle < -180)
            mNumOfRotate++;

        double retValue = mAngle + mNumOfRotate * 360;

        return retValue;
    }


    public boolean isUserTracking() {
        return mIsUserTracking;
    }

    public void setChannel(int channel) {
        mChannel = channel;
    }

    private boolean mIsUserTracking = false;


    public void init(final View discView, View touchView) {
        mDiscView = discView;

        mSynthApp = SynthAppJni.get();

        // Integer division gives 12 degrees per rotateMs call.
        mUnitRotate = 360 / 30;

        //set this value when loading image
        mDiscView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressLint("NewApi")
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                // width and height stay 0 until the first layout. The listener is removed so they
                // are measured only once.
                mDiscView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                width = mDiscView.getWidth();
                height = mDiscView.getHeight();
            }
        });


        touchView.setOnTouchListener(new View.OnTouchListener() {
            double angle;
            double angleToDisc;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mIsUserTracking = true;

                        // Resetting the turn count makes each gesture unwrap from its own starting
                        // angle.
                        mNumOfRotate = 0;
                        angle = getDegreesFromTouchEvent(event.getX(), event.getY());

                        angleToDisc = angle + mDiscView.getRotation();

                        mFromPositionMs = 0;

                        mSynthApp.startScraching(mChannel);

                        break;
                    case MotionEvent.ACTION_MOVE:
                        double newAngle = getDegreesFromTouchEvent(event.getX(), event.getY());

                        float angleOffset = (float) (angle - newAngle);

                        // One full turn of dragging maps to 300 ms, so 90 degrees moves 75 ms.
                        double timeOffsetMs = mFromPositionMs + angleOffset / 360.0 * 300;

                        mSynthApp.scrach(mChannel, timeOffsetMs);

                        // The disc keeps the offset it had from the finger at ACTION_DOWN.
                        mDiscView.setRotation((float) (angleToDisc - newAngle));

                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        mSynthApp.stopScraching(mChannel);
                        mIsUserTracking = false;
                        mNumOfRotate = 0;

                        break;
                }
                // Returns true for every event so that MOVE and UP keep arriving.
                return true;
            }
        });
    }

    /**
     * Call once per tick. It turns 12 degrees, or backwards when the channel plays in reverse. It
     * does nothing while the channel is not playing.
     */
    public void rotateMs() {

        if (mSynthApp.isPlaying(mChannel)) {
            int reverse = mSynthApp.isReverse(mChannel) ? -1 : 1;
            mDiscView.setRotation((float) (mDiscView.getRotation() + (reverse * mUnitRotate)));
        }
    }
}
