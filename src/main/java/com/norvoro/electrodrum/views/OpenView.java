/*
 * A tap target that flips between a closed and an open state, crossfading and rotating two icons
 * over 200 ms on each change. It installs its own click handler on the frame and keeps any
 * listener given through setOnClickListener separately. A tap therefore first toggles the state
 * and then forwards the click.
 */
package com.norvoro.electrodrum.views;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.norvoro.electrodrum.R;

public class OpenView extends FrameLayout {
    private View mImgSynth;
    private View mImgArrow;
    private boolean mIsOpen;
    private View.OnClickListener mListener;

    public OpenView(@NonNull Context context) {
        super(context);
        init();
    }

    public OpenView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public OpenView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public OpenView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_open, this, true);

        mImgArrow = findViewById(R.id.img_arrow);
        mImgSynth = findViewById(R.id.img_synth);

        // Registered through super because the override below only stores the caller's listener.
        super.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setOpen(!mIsOpen);
                if (mListener != null)
                    mListener.onClick(view);
            }
        });

        mImgSynth.setAlpha(1);
        mImgArrow.setAlpha(0);
        // The arrow starts at 180, so the first opening leaves it unrotated while the synth icon
        // turns from 0 to 180.
        mImgArrow.setRotation(180);
        mIsOpen = false;
    }

    public boolean isOpen() {
        return mIsOpen;
    }

    public void setOpen(boolean open) {
        mIsOpen = open;
        if (mIsOpen) {
            // Rotation targets are absolute: opening goes to 180 and closing to 360. After the
            // first toggle, each change turns both icons half a turn, backward when reopening from
            // 360.
            mImgSynth.animate().rotation(180).alpha(0).setDuration(200);
            mImgArrow.animate().rotation(180).alpha(1).setDuration(200);
        } else {
            mImgSynth.animate().rotation(360).alpha(1).setDuration(200);
            mImgArrow.animate().rotation(360).alpha(0).setDuration(200);
        }
    }

    @Override
    public void setOnClickListener(@Nullable View.OnClickListener l) {
        mListener = l;
    }
}
