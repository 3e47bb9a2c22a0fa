/*
 * Toolbar with a checkbox that turns a control-channel selection mode on or off, plus a label
 * showing a channel number. Clicking the checkbox forwards its new state to the optional listener,
 * and hiding the view unchecks the box. setChannel stores a zero-based channel and displays it
 * one-based in parentheses.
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
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvoro.electrodrum.R;

public class ToolBarControl extends LinearLayout {

    ToolBarControlListener mToolBarControlListener;
    private CheckBox mCheckBox;
    private int mChannel;
    private TextView mTvChannel;

    public void setToolBarControlListener(ToolBarControlListener l) {
        mToolBarControlListener = l;
    }

    public ToolBarControl(Context context) {
        super(context);
        init();
    }

    public ToolBarControl(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ToolBarControl(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public ToolBarControl(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.toolbar_control, this, true);
        findViews();
        initViews();
    }

    private void initViews() {
        // A click listener fires only for user clicks, not for setChecked, so the unchecking done
        // on hide is never reported to the listener.
        mCheckBox.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mToolBarControlListener != null) {
                    mToolBarControlListener.setSelectControlChannel(mCheckBox.isChecked());
                }
            }
        });
        // The label shows "(1)" until a caller sets another channel.
        setChannel(0);
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Any state other than visible, whether invisible or gone and whether of this view or an
        // ancestor, clears the box without telling the listener.
        if (visibility != View.VISIBLE) {
            mCheckBox.setChecked(false);
        }
    }

    private void findViews() {
        mCheckBox = findViewById(R.id.cb_select_control_channel);
        mTvChannel = findViewById(R.id.tv_channel_ctrl);
    }

    public void setChannel(int channel) {
        mChannel = channel;
        // One-based display: channel 2 shows "(3)".
        mTvChannel.setText("(" + (channel + 1) + ")");
    }

    public interface ToolBarControlListener{
        void setSelectControlChannel(boolean on);
    }
}
