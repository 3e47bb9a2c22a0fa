/*
 * Builds a mixer screen of sixteen channel strips plus one master strip and keeps their controls
 * and level meters in step. The strips sit in one list, index 0 to 15 for channels and 16 for
 * master, which the solo, mute, program and meter paths all walk. Meter values come through
 * threadWorker, which reads them from SynthAppJni and posts the drawing to the UI thread only
 * between onStart and onStop.
 */
package com.norvoro.electrodrum.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.norvoro.electrodrum.R;
import com.norvoro.electrodrum.SynthAppJni;
import com.norvoro.electrodrum.views.MixerViewItem;

import java.util.ArrayList;

public class MixerFragment extends ToolsFragment implements MixerViewItem.MixerViewItemListener {

    private Thread threadViewMeter;
    private boolean mIsRunning;
    /**
     * Becomes true once any strip reports solo, during view setup or a program change; the code
     * here only ORs into it.
     */
    private boolean isSoloState;

    MixerFragmentListener mListener;

    private LinearLayout mContainer;
    private FrameLayout mMasterContainer;


    /**
     * Created in the constructor so it is not null, but empty until initViews fills it with 17
     * strips.
     */
    ArrayList<MixerViewItem> mMixerViewItems;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_mixer, container, false);
        return v;
    }

    public void setListener(MixerFragmentListener listener) {
        mListener = listener;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The listener is optional; with none set, resuming does nothing extra.
        if (mListener != null) {
            mListener.onResume();
        }
    }

    public interface MixerFragmentListener {
        void onResume();
    }

    public MixerFragment() {
        mMixerViewItems = new ArrayList<>();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findViews(view);
        initViews();
    }

    private void findViews(View v) {
        // channels layout
        mContainer = v.findViewById(R.id.channels_container);
        mMasterContainer = (FrameLayout) v.findViewById(R.id.master_view_container);
    }

    private void initViews() {
        // The list outlives the view, so it is cleared before a new view's strips are added;
        // otherwise indices 0 to 16 would point at strips of an old view.
        mMixerViewItems.clear();
        for (int i = 0; i < 16; ++i) {
            MixerViewItem view = new MixerViewItem(getContext(), i);
            view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
            mContainer.addView(view);
            mMixerViewItems.add(view);
            view.setListener(this);

            isSoloState |= view.isSolo();
        }
        // Channel -1 marks the master strip, placed in its own container and added last so it sits
        // at index 16.
        MixerViewItem view = new MixerViewItem(getContext(), -1);
        view.setLayoutParams(new FrameLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        mMasterContainer.addView(view);
        mMixerViewItems.add(view);
        view.setListener(this);

    }


    /* ******************************************** */
    /* * * * * * * *  UI Listener Functions  * * * * * * * * */
    /* ******************************************** */

    @Override
    public void onSoloChannel(int channel, boolean isSolo) {
        // The new solo flag goes to every strip, master included, whichever channel raised it.
        for (MixerViewItem mixerViewItem : mMixerViewItems) {
            mixerViewItem.updateSolo(isSolo);
        }
    }

    @Override
    public void onMuteChannel(int channel, boolean isMute) {
        for (MixerViewItem mixerViewItem : mMixerViewItems) {
            mixerViewItem.updateMute();
        }
    }


    @Override
    public void onStart() {
        // Each of the 17 strips reloads its params; this relies on initViews having filled the
        // list first.
        for (int i = 0; i < 17; ++i) {
            mMixerViewItems.get(i).updateParam();
        }
        mIsRunning = true;
        super.onStart();
    }

    @Override
    public void onStop() {
        mIsRunning = false;
        super.onStop();
    }

    public static MixerFragment newInstance(MixerFragmentListener listener) {
        Bundle args = new Bundle();

        MixerFragment fragment = new MixerFragment();
        fragment.setListener(listener);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void updateType() {
        mType = Type.MIXER;
    }

    @Override
    public void updateChannel(int channel) {
    }

    @Override
    public void threadWorker() {
        // Skips the native read while stopped or before the strips exist.
        if (!mIsRunning) return;
        if (mMixerViewItems.isEmpty()) return;
        // Two floats per strip: strip i reads vmParam[2i] and vmParam[2i+1], e.g. the master at i
        // 16 reads 32 and 33, so 34 values are needed.
        final float[] vmParam = SynthAppJni.get().getAllViewMeters();
        // The fragment may have been detached since the checks above; then nothing is posted.
        final Activity activity = getActivity();
        if (activity == null) return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < 17; ++i) {
                    mMixerViewItems.get(i).updateViewMeter(vmParam[i * 2], vmParam[i * 2 + 1]);
                }
            }
        });
    }

    @Override
    public void updateProgram(int program) {
        // After a program change every strip reloads its params, and the solo flag picks up any
        // strip now soloed.
        for (int i = 0; i < 17; ++i) {
            MixerViewItem mixerViewItem = mMixerViewItems.get(i);
            isSoloState |=  mixerViewItem.isSolo();
            mixerViewItem.updateParam();
        }
    }

    @Override
    public int getDisplayToolBarChannel() {
        return View.GONE;
    }

    @Override
    public int getDisplayToolBarProgram() {
        return View.VISIBLE;
    }
}
