/*
 * A composite check box that inflates a layout holding a text and an image, and swaps the image
 * between a checked drawable and an unchecked resource. All state lives in mIsChecked.
 * onInternalChecked repaints and then notifies the CheckedChangeListener, while setCheckedFromUser
 * only repaints. The attribute constructors read text, checked state and drawable before calling
 * init, which depends on them being set.
 */
package com.norvoro.electrodrum.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvoro.electrodrum.R;

/**
 * Check box view that reports the view id and checked state to a listener when the state changes.
 */

public class EDCheckBox extends LinearLayout {
    private TextView mTv;
    private ImageView mImg;
    private LinearLayout mParent;
    private CharSequence mText;
    private int mOrientation = LinearLayout.HORIZONTAL;
    private boolean mIsChecked;
    private Drawable mDrawableChecked;
    /**
     * Package-private; while null, state changes paint the image but notify nobody.
     */
    CheckedChangeListener checkedChangeListener;

    public void setCheckedChangeListener(CheckedChangeListener checkedChangeListener) {
        this.checkedChangeListener = checkedChangeListener;
    }

    public interface CheckedChangeListener {
        void onCheckedChange(EDCheckBox cb, int checkedId, boolean isChecked);
    }

    public EDCheckBox(Context context) {
        super(context);
        // No attributes here, so mText stays null and mIsChecked false: the text is hidden and the
        // unchecked image is shown.
        init();
    }

    // styleable indices: 0 orientation, 1 checked, 2 text, 3 checked drawable
    public EDCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.EDCheckBox);
        mText = a.getText(R.styleable.EDCheckBox_android_text);
        mIsChecked = a.getBoolean(R.styleable.EDCheckBox_android_checked, false);
        mOrientation = a.getInt(R.styleable.EDCheckBox_android_orientation, LinearLayout.HORIZONTAL);
        mDrawableChecked = a.getDrawable(R.styleable.EDCheckBox_drawable_checked);
        // Values are copied into fields before the TypedArray is recycled, since it must not be
        // read afterwards.
        a.recycle();
        init();
    }

    public EDCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.EDCheckBox);
        mIsChecked = a.getBoolean(R.styleable.EDCheckBox_android_checked, false);
        mText = a.getText(R.styleable.EDCheckBox_android_text);
        mDrawableChecked = a.getDrawable(R.styleable.EDCheckBox_drawable_checked);
        mOrientation = a.getInt(R.styleable.EDCheckBox_android_orientation, LinearLayout.HORIZONTAL);
        a.recycle();
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.view_check_box, this);
        // Falls back to the blue LED drawable when no checked drawable attribute was given.
        if(mDrawableChecked==null)mDrawableChecked= ContextCompat.getDrawable(getContext(), R.drawable.ic_led_blue_on);
        mTv = findViewById(R.id.text);
        mImg = findViewById(R.id.img);
        mParent = findViewById(R.id.parent);
        // Uses this view's own LinearLayout orientation.
        mParent.setOrientation(getOrientation());
        mTv.setText(mText);
        // Hidden while there is no text; setText shows it once it gives some.
        if (TextUtils.isEmpty(mText)) mTv.setVisibility(GONE);

        setClickable(true);
        // Paints the initial image; during construction no listener is set yet, so nothing is
        // notified.
        onInternalChecked();
    }

    public void setChecked(boolean check) {
        mIsChecked = check;
        // Notifies the listener even when the value did not change.
        onInternalChecked();
    }

    /**
     * Repaints without calling the listener, so a group listening for changes does not react.
     */
    public void setCheckedFromUser(boolean check) {
        mIsChecked = check;
        if (mIsChecked) mImg.setImageDrawable(mDrawableChecked);
        else mImg.setImageResource(R.drawable.drw_cb_normal_nodpi);
    }

    public boolean isChecked() {
        return mIsChecked;
    }

    void onInternalChecked() {
        if (mIsChecked) mImg.setImageDrawable(mDrawableChecked);
        else mImg.setImageResource(R.drawable.drw_cb_normal_nodpi);

        // getId() gives View.NO_ID (-1) when the box has no id.
        if(checkedChangeListener!=null)checkedChangeListener.onCheckedChange(this, getId(),mIsChecked);

    }

    public void setText(String txt) {
        mText = txt;
        mTv.setText(mText);
        // Empty text does not hide the label again; once shown, it stays visible.
        if (!TextUtils.isEmpty(mText)) mTv.setVisibility(VISIBLE);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Toggles before super handles the event, so click listeners fired from super already see
        // the new state. A disabled box keeps its state, as super sends it no click.
        if (event.getAction() == MotionEvent.ACTION_UP && isEnabled()) {
            mIsChecked = !mIsChecked;
            onInternalChecked();
        }
        return super.onTouchEvent(event);
    }
}
