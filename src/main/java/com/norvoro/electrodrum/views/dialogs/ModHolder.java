/*
 * Ties one modulation choice for a channel's effect parameter to native synth state through
 * SynthAppJni. Selection is not stored locally: isSelected compares the stored control index with
 * the one native code reports, and for MIDI entries it adopts the learned index and rewrites the
 * name. Range reads and writes use whatever the current index is.
 */
package com.norvoro.electrodrum.views.dialogs;

import com.norvoro.electrodrum.SynthAppJni;

public class ModHolder {
    private final boolean mIsMidi;
    private final int mChannel;
    private final int mFxType;
    private final int mFxParam;
    /**
     * The index given at construction; onSelectMidi offsets from it while mIndexMod moves.
     */
    private final int mIndexModBase;
    public String mName;
    public int mIndexMod;

    public boolean isMidi() {
        return mIsMidi;
    }

    ModHolder(int channel, int fxType, int fxParam, String name, int indexMod, boolean isMidi) {
        mChannel = channel;
        mFxType = fxType;
        mFxParam = fxParam;
        mIndexMod = indexMod;
        mIndexModBase = indexMod;

        mIsMidi = isMidi;
        mName = name;
    }

    /**
     * Returns false and changes nothing when already selected at base plus index; for example,
     * base 5 and index 3 give index 8.
     */
    public boolean onSelectMidi(int index, double start, double end) {
        if (isSelected() && mIndexMod == mIndexModBase + index) {
            return false;
        }

        mIndexMod = mIndexModBase + index;
        SynthAppJni.get().setControlIndexFromMod(mChannel, mFxType, mFxParam, mIndexMod, 0, 1);
        return true;
    }

    public void onSelect() {
        if (isSelected()) {
            return;
        }

        if (!mIsMidi) {
            SynthAppJni.get().setControlIndexFromMod(mChannel, mFxType, mFxParam, mIndexMod, 0, 1);
        }
    }

    /**
     * Divides both ends by 100, so 25 and 75 are sent as 0.25 and 0.75.
     */
    public void setRange(double start, double end) {
        SynthAppJni.get().setStartEndParamMod(mChannel, mFxType, mFxParam, mIndexMod, start / 100, end / 100);
    }

    boolean isSelected() {
        if (mIsMidi) {
            // control indices from 22 up are learned MIDI controllers
            int indexMidiC = SynthAppJni.get().getControlIndexFromMod(mChannel, mFxType, mFxParam) - 22;
            // Nothing learned yet, so the index and name stay unchanged.
            if (indexMidiC < 0) {
                return false;
            }
            // For example, a native index of 25 gives mIndexMod 25 and the name Learn MIDI(C - 3).
            mIndexMod = indexMidiC + 22;
            mName = "Learn MIDI(C - " + (indexMidiC) + ")";
            return true;
        }

        return mIndexMod == SynthAppJni.get().getControlIndexFromMod(mChannel, mFxType, mFxParam);
    }

    public String getName() {
        return mName;
    }

    public double getStart() {
        return SynthAppJni.get().getStartParamMod(mChannel, mFxType, mFxParam, mIndexMod);
    }

    public double getEnd() {
        return SynthAppJni.get().getEndParamMod(mChannel, mFxType, mFxParam, mIndexMod);
    }

    public interface ModeHolderSetMidiLearnListener {
    }
}
