/*
 * Shows a progress bar while files load on a background thread, then hands control to
 * MainActivity. On resume a worker waits briefly and runs FileLoader.loadAll. Each progress value
 * is posted to the bar on the UI thread, and on completion onFinishLoadingFiles is called through
 * the UI thread. The mIsRunning flag lets only one load start per created view.
 */
package com.norvoro.electrodrum.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.norvoro.electrodrum.MainActivity;
import com.norvoro.electrodrum.R;
import com.norvoro.electrodrum.Utils.FileLoader;

import java.io.IOException;

public class LoadingFileFragment extends Fragment {

    private ProgressBar mProgressBarSynth;
    /**
     * Set when a loader thread starts and reset in onViewCreated, so a newly created view can load
     * again.
     */
    private boolean mIsRunning;

    public static LoadingFileFragment newInstance() {
        Bundle args = new Bundle();

        LoadingFileFragment fragment = new LoadingFileFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_loading_file, container, false);

        // returns the inflated view
        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findViews(view);
        initViews();

        // Reset here, before onResume, so the first resume after the view is created starts the
        // loader.
        mIsRunning = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        startLoading();
    }

    private void startLoading() {
        // A second resume, during or after the load, returns here and starts no new thread.
        if(mIsRunning) return;
        mIsRunning = true;
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    // Fixed 800 ms pause before loading; an interrupt is only logged and loading
                    // goes ahead.
                    Thread.sleep(800);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                FileLoader fileLoader = new FileLoader();
                FileLoader.ProgressChangeListener listener = null;
                try {
                    // The listener is assigned inside the argument list, before loadAll starts, so
                    // the catch block below reaches the same non-null instance.
                    fileLoader.loadAll(getContext(), listener = new FileLoader.ProgressChangeListener() {
                        @Override
                        public void onProgressChange(final float progress) {
                            // Progress arrives on the loader thread, so the bar is set through
                            // post; the value is scaled, e.g. 0.37 becomes 37 after the int cast.
                            mProgressBarSynth.post(new Runnable() {
                                @Override
                                public void run() {
                                    mProgressBarSynth.setProgress((int)(progress * 100));
                                    mProgressBarSynth.invalidate();
                                }
                            });
                            try {
                                // Adds 4 ms on the loader thread for each report, e.g. 250 reports
                                // add one second to the load.
                                Thread.sleep(4);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onComplete() {
                            // The fragment may be detached when loading ends, also before the
                            // posted task runs. Then no completion is delivered.
                            if (getActivity() != null) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (getActivity() != null)
                                            ((MainActivity) getActivity()).onFinishLoadingFiles();
                                    }
                                });
                            }
                        }
                    });
                } catch (IOException e) {
                    // A failed copy is logged, and the start goes on as after a full one: bank 1
                    // is loaded, and the main screen shows once its sounds are in.
                    e.printStackTrace();
                    listener.onComplete();
                }
            }
        }.start();
    }

    /**
     * The bar must be found before startLoading runs, since every progress report posts to it.
     */
    private void findViews(View v) {
        mProgressBarSynth = v.findViewById(R.id.progress_synth);

    }

    private void initViews() {

    }


}
