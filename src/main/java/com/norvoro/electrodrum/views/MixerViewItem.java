/*
 * A single mixer strip that mirrors one engine channel, or the master bus when the channel is -1.
 * The master strip hides its mute, solo and sequencer buttons. Controls write straight to the
 * native engine through SynthAppJni, while updateParam pulls the engine's state back into the
 * widgets and updateViewMeter feeds the level meters. Mute and solo are kept exclusive: turning
 * one on clears the other, and each change is pushed to the engine and reported to the
 * MixerViewItemListener.
 */
package com.norvoro.electrodrum.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.norvoro.electrodrum.R;
import com.norvoro.electrodrum.SynthAppJni;
import com.norvoro.faderlib.Fader;

import it.beppi.knoblibrary.Knob;

public class MixerViewItem extends LinearLayout {
    private ToggleButton mBtnSolo;
    private View mView;
    private ToggleButton mBtnSeq;
    private ToggleButton mBtnFx;
    private TextView mTvChannel;
    private int mChannel;
    private ViewMeter mVMLeft, mVMRight;
    private Fader sbVol;
    private TextView tvVol;
    private Knob sbStereo;
    private ToggleButton mBtnMute;
    /**
     * Local copies of the engine's mute and solo flags, used to decide when the other toggle must
     * be cleared.
     */
    private boolean mIsMuted;
    private boolean mIsSolo;
    /**
     * Last meter levels drawn, compared against new levels to skip redundant redraws.
     */
    private float mLeft;
    private float mRight;

    /**
     * Reads the channel's solo state from the engine again and mirrors it on the toggle.
     */
    public void updateSolo(boolean solo) {
        mIsSolo = SynthAppJni.get().getIsSolo(mChannel);
        mBtnSolo.setChecked(mIsSolo);
    }

    public boolean isSolo() {
        return mIsSolo;
    }

    /**
     * Sets the channel before init, which needs it for the label and to hide the buttons the
     * master does not use.
     */
    public MixerViewItem(Context context, int channel) {
        super(context);
        mChannel = channel;
        init();
    }

    public MixerViewItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface MixerViewItemListener {
        void onMuteChannel(int channel, boolean mute);

        void onSoloChannel(int channel, boolean solo);
    }

    private MixerViewItemListener mListener;

    public void setListener(MixerViewItemListener listener) {
        mListener = listener;
    }

    private void init() {
        mView = LayoutInflater.from(getContext()).inflate(R.layout.mixer_channel_view, this, true);
        mVMLeft = (ViewMeter) mView.findViewById(R.id.vmLeft);
        mVMRight = (ViewMeter) mView.findViewById(R.id.vmRight);
        sbVol = (Fader) mView.findViewById(R.id.sbVol);
        tvVol = (TextView) mView.findViewById(R.id.tvVol);
        mBtnSeq = (ToggleButton) mView.findViewById(R.id.btn_seq);
        mBtnFx = (ToggleButton) mView.findViewById(R.id.btn_fx);
        mBtnFx.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                SynthAppJni.get().setFxEnable(mChannel, mBtnFx.isChecked());
            }
        });
        mBtnSeq.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                SynthAppJni.get().activeSeq(mChannel, mBtnSeq.isChecked(), false);
            }
        });
        mTvChannel = (TextView) mView.findViewById(R.id.tv_channel);
        if (mChannel != -1) {
            // Channels are shown one-based, so channel 0 reads Ch1.
            mTvChannel.setText("Ch" + (mChannel + 1));
        } else {
            mTvChannel.setText("Master");
        }

        sbVol.setOnSeekBarChangeListener(new Fader.OnFaderChangeListener() {

            @Override
            public void onStopTrackingTouch(Fader seekBar) {
            }

            @Override
            public void onStartTrackingTouch(Fader seekBar) {
            }

            @Override
            public void onProgressChanged(Fader seekBar, float progress,
                                          boolean fromUser) {
                // The label follows every change, including programmatic ones from updateParam.
                // Only user drags reach the engine, as a 0..1 volume where 75 becomes 0.75.
                tvVol.setText("" + (int) progress);
                if (fromUser) {
                    SynthAppJni.get().setVolume(mChannel, progress / 100.0);
                }
            }
        });

        mBtnMute = (ToggleButton) findViewById(R.id.btnMute);
        mBtnMute.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                mIsMuted = mBtnMute.isChecked();
                SynthAppJni.get().setMuted(mChannel, mIsMuted);
                // The listener is called without a null check, so setListener has to run before
                // the strip can be clicked.
                mListener.onMuteChannel(mChannel, mIsMuted);

                // Muting a soloed channel also drops its solo, keeping the two states exclusive.
                if (mIsSolo && mIsMuted) {
                    mIsSolo = false;
                    mBtnSolo.setChecked(mIsSolo);
                    SynthAppJni.get().setSolo(mChannel, mIsSolo);
                    mListener.onSoloChannel(mChannel, mIsSolo);
                }
            }
        });

        mBtnSolo = (ToggleButton) findViewById(R.id.btnSolo);
        mBtnSolo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                mIsSolo = mBtnSolo.isChecked();
                SynthAppJni.get().setSolo(mChannel, mIsSolo);
                mListener.onSoloChannel(mChannel, mIsSolo);

                // Soloing a muted channel unmutes it, mirroring the mute handler.
                if (mIsSolo && mIsMuted) {
                    mIsMuted = false;
                    mBtnMute.setChecked(mIsMuted);
                    SynthAppJni.get().setMuted(mChannel, mIsMuted);
                    mListener.onMuteChannel(mChannel, mIsMuted);
                }
            }
        });

        sbStereo = (Knob) mView.findViewById(R.id.knob_pan);
        sbStereo.setOnStateChanged(new Knob.OnStateChanged() {
            @Override
            public void onState(int state) {
                // snap to center near the middle
                if (state < 55 && state > 45) {
                    state = 50;
                }
                // The 0..100 knob state is sent as 0..1, so a snapped 50 becomes 0.5. Pan goes
                // through setFxValue with both indices -4, the same pair updateParam reads back.
                double value = (double) state / 100;
                SynthAppJni.get().setFxValue(mChannel, -4, -4, value);
            }
        });

        if (mChannel == -1) {
            mBtnMute.setVisibility(GONE);
            mBtnSeq.setVisibility(GONE);
            mBtnSolo.setVisibility(GONE);
        }
    }

    public void updateMute() {
    }

    public void updateViewMeter(float left, float right) {

        // Each meter is invalidated only when its level changed since the last call.
        if (mLeft != left) {
            mVMLeft.setValue(left);
            mVMLeft.invalidate();
        }
        if (mRight != right) {
            mVMRight.setValue(right);
            mVMRight.invalidate();
        }

        mLeft = left;
        mRight = right;
    }

    public void updateParam() {
        // Mute, solo and sequencer state are read only for numbered channels, so the master skips
        // them.
        if (mChannel != -1) {
            mIsMuted = SynthAppJni.get().getIsMuted(mChannel);
            mBtnMute.setChecked(mIsMuted);
            mIsSolo = SynthAppJni.get().getIsSolo(mChannel);
            mBtnSolo.setChecked(mIsSolo);
            mBtnSeq.setChecked(SynthAppJni.get().isSequnecerActive(mChannel));
        }

        // Engine values 0..1 become 0..100 by truncation, so 0.805 shows 80.
        int vol = (int) (SynthAppJni.get().getVolume(mChannel) * 100);

        sbVol.setProgress(vol);
        tvVol.setText("" + vol);

        int fxValue = (int) (SynthAppJni.get().getFxValue(mChannel, -4, -4) * 100);
        sbStereo.setState(fxValue);

        mBtnFx.setChecked(SynthAppJni.get().isFxEnableC(mChannel));
    }
}
