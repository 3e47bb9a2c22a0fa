/*
 * Binds the wave type, rate and amplitude of each LFO of one channel to the synth engine through
 * SynthAppJni. onViewCreated reads the channel from the arguments and finds each LFO's views
 * inside its block. It then wires listeners that write user changes to the engine, and updateViews
 * reads the engine's values into the views. updateChannel and updateProgram call updateViews
 * again, and mIgnoreNotify keeps that reading from being written back.
 */
package com.norvoro.electrodrum.fragments;

import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvoro.electrodrum.R;
import com.norvoro.electrodrum.SynthAppJni;
import com.norvoro.electrodrum.lfo.WaveType;
import com.norvoro.electrodrum.views.EDCheckBox;
import com.norvoro.electrodrum.views.EDRadioGroup;
import com.norvoro.faderlib.Fader;

/**
 * The two LFOs of a channel, the modulation sources "LFO 1" and "LFO 2": wave type, rate and
 * amplitude, the last two as 0..1 on faders of 0..100.
 */
public class LfoFragment extends ToolsFragment {

    /**
     * Key of the channel in the arguments: newInstance stores it, onViewCreated reads it and
     * updateChannel rewrites it.
     */
    private static final String ARG_CHANNEL = "ARG_CHANNEL";
    /**
     * The layout blocks of LFO 1 and LFO 2; the index is the LFO's position in the engine.
     */
    private static final int[] LFO_IDS = {R.id.lfo1, R.id.lfo2};

    /**
     * Views per LFO, indexed like LFO_IDS and filled in onViewCreated.
     */
    private final EDRadioGroup[] mRgWave = new EDRadioGroup[LFO_IDS.length];
    private final Fader[] mSbRate = new Fader[LFO_IDS.length];
    private final Fader[] mSbAmplitude = new Fader[LFO_IDS.length];
    private final TextView[] mTvRate = new TextView[LFO_IDS.length];
    private final TextView[] mTvAmplitude = new TextView[LFO_IDS.length];
    /**
     * True only while updateViews checks a wave box, so the group's listener doesn't send the
     * engine the value it just read from it.
     */
    private boolean mIgnoreNotify;

    public static LfoFragment newInstance(int channel) {
        LfoFragment fragment = new LfoFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_CHANNEL, channel);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void updateType() {
        mType = Type.LFO;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_lfo, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Read before the listeners and updateViews, which both address the engine by mChannel.
        mChannel = getArguments().getInt(ARG_CHANNEL);
        for (int lfo = 0; lfo < LFO_IDS.length; lfo++) {
            View block = view.findViewById(LFO_IDS[lfo]);
            ((TextView) block.findViewById(R.id.tv_title)).setText("LFO " + (lfo + 1));
            mRgWave[lfo] = block.findViewById(R.id.rg_wave);
            mSbRate[lfo] = block.findViewById(R.id.sb_rate);
            mSbAmplitude[lfo] = block.findViewById(R.id.sb_amplitude);
            mTvRate[lfo] = block.findViewById(R.id.tv_rate);
            mTvAmplitude[lfo] = block.findViewById(R.id.tv_amplitude);
            // Wiring comes after the lookups, since the listeners go on the views found just
            // above.
            initViews(lfo);
        }
        updateViews();
    }

    /**
     * Each listener captures its own lfo index but reads mChannel when it fires, so after
     * updateChannel the same listeners write to the new channel.
     */
    private void initViews(final int lfo) {
        mRgWave[lfo].setOnCheckedChangeListener(new EDRadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(EDRadioGroup group, @IdRes int checkedId) {
                if (mIgnoreNotify) return;
                // The group's boxes are in WaveType order, and only the new one is checked now.
                for (WaveType type : WaveType.values()) {
                    // Checking the third box sends ordinal 2 for this LFO.
                    if (((EDCheckBox) group.getChildAt(type.ordinal())).isChecked()) {
                        SynthAppJni.get().setLFOTypeWave(mChannel, lfo, type.ordinal());
                    }
                }
            }
        });
        mSbRate[lfo].setOnSeekBarChangeListener(new LfoFaderListener(mTvRate[lfo]) {
            @Override
            void setValue(double value) {
                SynthAppJni.get().setLFORateWave(mChannel, lfo, value);
            }
        });
        mSbAmplitude[lfo].setOnSeekBarChangeListener(new LfoFaderListener(mTvAmplitude[lfo]) {
            @Override
            void setValue(double value) {
                SynthAppJni.get().setLFOAmplitudeWave(mChannel, lfo, value);
            }
        });
    }

    /**
     * Shows the engine's values for the current channel.
     */
    private void updateViews() {
        for (int lfo = 0; lfo < LFO_IDS.length; lfo++) {
            // The engine holds the wave type as a WaveType ordinal.
            WaveType type = WaveType.values()[SynthAppJni.get().getLFOTypeWave(mChannel, lfo)];
            // Checking a box tells the group, which must not write the value back.
            mIgnoreNotify = true;
            ((EDCheckBox) mRgWave[lfo].getChildAt(type.ordinal())).setChecked(true);
            mIgnoreNotify = false;
            showValue(mSbRate[lfo], mTvRate[lfo], SynthAppJni.get().getLFORateWave(mChannel, lfo));
            showValue(mSbAmplitude[lfo], mTvAmplitude[lfo], SynthAppJni.get().getLFOAmplitudeWave(mChannel, lfo));
        }
    }

    /**
     * An engine value of 0.35 sets the fader to 35 and the label to 0.35.
     */
    private static void showValue(Fader fader, TextView tvValue, double value) {
        fader.setProgress((float) (value * 100));
        tvValue.setText(String.format("%.2f", value));
    }

    /**
     * Hands a fader's move by the user on as 0..1 and shows it.
     */
    private abstract static class LfoFaderListener implements Fader.OnFaderChangeListener {
        private final TextView mTvValue;

        LfoFaderListener(TextView tvValue) {
            mTvValue = tvValue;
        }

        abstract void setValue(double value);

        @Override
        public void onProgressChanged(Fader fader, float progress, boolean fromUser) {
            // Moves not made by the user are dropped, so they reach neither the engine nor the
            // label.
            if (!fromUser) return;
            // Fader 35 gives 0.35, the inverse of showValue.
            double value = progress / 100.0;
            setValue(value);
            mTvValue.setText(String.format("%.2f", value));
        }

        @Override
        public void onStartTrackingTouch(Fader fader) {
        }

        @Override
        public void onStopTrackingTouch(Fader fader) {
        }
    }

    /**
     * This page does no periodic work.
     */
    @Override
    public void threadWorker() {
    }

    @Override
    public void updateChannel(int channel) {
        mChannel = channel;
        // Keeps the arguments in step, so a view created again reads the current channel in
        // onViewCreated.
        getArguments().putInt(ARG_CHANNEL, channel);
        updateViews();
    }

    @Override
    public void updateProgram(int program) {
        // A program change replaces the LFO values, so they are read again.
        updateViews();
    }

    @Override
    public int getDisplayToolBarChannel() {
        // This page shows the toolbar's channel control and hides the program one.
        return View.VISIBLE;
    }

    @Override
    public int getDisplayToolBarProgram() {
        return View.GONE;
    }
}
