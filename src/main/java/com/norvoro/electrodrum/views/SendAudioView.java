/*
 * Compound layout that lets the user pick one of 16 channels with up and down buttons and then
 * fire one of four actions through an optional SendAudioViewListener. The channel is kept
 * zero-based in mChannel and clamped to 0..15 by the shared onClick handler. That handler also
 * writes the channel one-based into the label. The send, send-all, cancel and load buttons each
 * have their own click handler that only forwards to the listener, passing mChannel for the
 * single-channel send. Clicks on those four buttons do nothing when no listener is set.
 */
package com.norvoro.electrodrum.views;

import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvoro.electrodrum.R;

public class SendAudioView extends LinearLayout implements View.OnClickListener{

    /**
     * Zero-based channel in 0..15; it starts at 0, and the label is only written after the first
     * up or down click.
     */
    private int mChannel;
    private TextView mTvChannel;

    public void setListener(SendAudioViewListener listener) {
        this.mListener = listener;
    }

    private SendAudioViewListener mListener;

    public SendAudioView(Context context) {
        super(context);
        init();
    }

    public SendAudioView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SendAudioView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public SendAudioView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_send_wave, this, true);
        findViewById(R.id.btn_channel_up).setOnClickListener(this);
        findViewById(R.id.btn_channel_down).setOnClickListener(this);
        mTvChannel = findViewById(R.id.tv_channel);

        // Sends the zero-based value: after three up clicks the label shows 4 and onSendToChannel
        // receives 3.
        findViewById(R.id.btn_send_to_channel).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener != null) {
                    mListener.onSendToChannel(mChannel);
                }
            }
        });
        findViewById(R.id.btn_send_to_all).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener != null) {
                    mListener.onSendToAll();
                }
            }
        });
        findViewById(R.id.btn_cancel).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener != null) {
                    mListener.onCancel();
                }
            }
        });
        findViewById(R.id.btn_load).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener != null) {
                    mListener.onLoadSelected();
                }
            }
        });
    }

    @Override
    public void onClick(View view) {

        // Only the up and down buttons are routed here; any other id matches no case and just
        // refreshes the label.
        switch (view.getId()) {
            case R.id.btn_channel_up: {
                mChannel++;
                // The clamp runs after the step, so repeated clicks at 15, or at 0 going down,
                // leave the value unchanged.
                if (mChannel>15) mChannel = 15;
                break;
            }

            case R.id.btn_channel_down: {
                mChannel--;
                if (mChannel<0) mChannel = 0;
                break;
            }
        }
        mTvChannel.setText(String.valueOf(mChannel + 1));
    }

    public interface SendAudioViewListener {
        void onSendToChannel(int channel);
        void onSendToAll();
        void onCancel();
        void onLoadSelected();
    }
}
