/*
 * Base class for the tool screens: subclasses supply their type, a worker step, and channel and
 * program updates. onCreate calls updateType, so getTypeFragment returns null until the fragment
 * has been created.
 */
package com.norvoro.electrodrum.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

public abstract class ToolsFragment extends Fragment {
    public abstract void threadWorker();
    public abstract void updateChannel(int channel);

    public static final String ARG_CHANNEL = "ARG_CHANNEL";


    public abstract void updateProgram(int program);
    public abstract int getDisplayToolBarChannel();
    public abstract int getDisplayToolBarProgram();

    public enum Type {
        CHANNEL,
        SEQUENCER,
        MIXER,
        CONTROLLER,
        FX,
        LFO
    }


    /**
     * Starts at channel 0; no code here changes it.
     */
    protected int mChannel = 0;
    protected Type mType;

    public Type getTypeFragment() {
        return mType;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        updateType();
    }

    protected abstract void updateType();

    public int getChannel() {
        return mChannel;
    }
}
