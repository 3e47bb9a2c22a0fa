/*
 * A toolbar for one sequencer channel with play and record toggles and a channel label. Play
 * clicks go only to the listener. Record clicks go to the engine through setRecordSeq, and turning
 * record on while play is off first turns play on and reports that. setChannel chooses the
 * channel, syncs the play toggle from the engine and shows a one-based label. It runs with channel
 * 0 during construction.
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
import android.widget.ToggleButton;

import com.norvoro.electrodrum.R;
import com.norvoro.electrodrum.SynthAppJni;

public class ToolBarSeq extends LinearLayout {
    private ToggleButton mBtnPlaySeq;
    private ToggleButton mBtnRecordSeq;
    private CheckBox mCheckBox;
    private TextView mTvChannel;
    private int mChannel;

    public interface ToolBarSeqListener {
        void onActiveSeq(int channel, boolean isPlay);
    }
    /**
     * Null until set; the click handlers check for null, so clicks before then update only the
     * toggles and the engine.
     */
    ToolBarSeqListener mToolBarSeqListener;

    public void setToolBarSeqListener(ToolBarSeqListener toolBarSeqListener) {
        mToolBarSeqListener = toolBarSeqListener;
    }

    public ToolBarSeq(Context context) {
        super(context);
        init();
    }

    public ToolBarSeq(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ToolBarSeq(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public ToolBarSeq(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.toolbar_seq, this, true);
        findViews();
        initViews();
    }

    private void initViews() {
        mBtnPlaySeq.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mToolBarSeqListener != null) {
                    mToolBarSeqListener.onActiveSeq(mChannel, mBtnPlaySeq.isChecked());
                }
            }
        });
        mBtnRecordSeq.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Record implies play. Example: play off and record clicked on, so play is
                // checked, the listener gets (channel, true), then setRecordSeq(channel, true) is
                // sent. Turning record off leaves play as it is.
                if (mBtnRecordSeq.isChecked() && !mBtnPlaySeq.isChecked()) {
                    mBtnPlaySeq.setChecked(true);
                    if (mToolBarSeqListener != null) {
                        mToolBarSeqListener.onActiveSeq(mChannel, true);
                    }
                }
                SynthAppJni.get().setRecordSeq(mChannel, mBtnRecordSeq.isChecked());
            }
        });
        mCheckBox.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });
        // Runs during construction, so the engine is queried for channel 0's sequencer state as
        // soon as the view is built.
        setChannel(0);
    }

    private void findViews() {
        mBtnPlaySeq = (ToggleButton) findViewById(R.id.btnPlaySeq);
        mBtnRecordSeq = (ToggleButton) findViewById(R.id.btnRecordSeq);
        mCheckBox = (CheckBox) findViewById(R.id.cb_select_seq_channel);
        mTvChannel = (TextView) findViewById(R.id.tv_channel);
    }

    /**
     * setChecked does not fire the click listener, so syncing the play toggle does not notify
     * mToolBarSeqListener; the record toggle is left untouched. The label is one-based, so channel
     * 0 shows "(ch1)".
     */
    public void setChannel(int channel) {
        mChannel = channel;
        mBtnPlaySeq.setChecked(SynthAppJni.get().isSequnecerActive(channel));
        mTvChannel.setText("(ch" + (channel + 1) + ")");

    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
    }
}
