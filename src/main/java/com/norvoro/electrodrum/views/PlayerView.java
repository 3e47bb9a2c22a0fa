/*
 * Plays an audio file inside a small control made of a play/pause toggle, a position fader and two
 * time labels. `play` either resumes the prepared file or resets and loads a new one. While a file
 * is loaded, a background thread polls the position every 100 ms and posts label and fader updates
 * to the UI thread. The poller and the UI share `mIsPlayable` and `mIsUserTracking`. `reset`
 * returns the player to idle, and `release` frees it for good. Attaching and detaching tell the
 * engine whether media playback is active.
 */
package com.norvoro.electrodrum.views;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.norvoro.electrodrum.Event;
import com.norvoro.electrodrum.R;
import com.norvoro.electrodrum.SynthAppJni;
import com.norvoro.electrodrum.Utils.TimeUtils;
import com.norvoro.faderlib.Fader;

import java.io.File;
import java.io.IOException;

public class PlayerView extends LinearLayout {

    private ToggleButton mBtnPlayPause;
    private TextView mTvPosition;
    private TextView mTvDuration;

    private Fader mSbPosition;

    private Listener mListener;
    /**
     * One player is created with the view and reused for every file through `reset`; once
     * `release` has run it cannot be used again.
     */
    MediaPlayer mMediaPlayer = new MediaPlayer();
    private File mFile;
    /**
     * Set only after a file has been prepared and started. The poller and the fader check it
     * before asking the player for a position or seeking.
     */
    private boolean mIsPlayable;
    /**
     * True while the fader is held, so the poller does not move the thumb under the user's finger.
     */
    private boolean mIsUserTracking;

    private Thread mThread;
    private boolean mIsRunning;
    private boolean mIsAttach;

    public interface Listener {

        void onPlay(PlayerView playerView);

        void onPause(PlayerView playerView);
    }

    public PlayerView(Context context) {
        super(context);
        init();
    }

    public PlayerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PlayerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public PlayerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate( R.layout.view_player, this, true);
        mBtnPlayPause = (ToggleButton) findViewById(R.id.btn_play_pause);
        mTvPosition = (TextView) findViewById(R.id.tv_position);
        mTvDuration = (TextView) findViewById(R.id.tv_duration);
        mSbPosition = (Fader) findViewById(R.id.sb_position);


        mBtnPlayPause.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener, taps do nothing except flip the toggle's own checked state.
                if (mListener != null) {
                    // By the time `onClick` runs, the toggle has already flipped, so checked means
                    // the user asked to play.
                    if (mBtnPlayPause.isChecked()) {
                        if (mFile != null) {
                            if(play(mFile)) {
                                if (mListener != null)
                                    mListener.onPlay(PlayerView.this);
                            } else {
                                // A failed start undoes the toggle's flip so it does not show a
                                // playing state.
                                mBtnPlayPause.setChecked(false);
                            }

                        } else {
                            mBtnPlayPause.setChecked(false);
                        }
                    } else {
                        if (mFile != null) {
                            pause();
                            if (mListener != null)
                                mListener.onPause(PlayerView.this);
                        }
                    }
                }

            }
        });

        mSbPosition.setOnSeekBarChangeListener(new Fader.OnFaderChangeListener() {
            @Override
            public void onProgressChanged(com.norvoro.faderlib.Fader fader, float progress, boolean fromUser) {
                // Progress is in milliseconds because `updateDuration` sets the fader maximum to
                // the duration. Seeks only follow user drags, which keeps poll updates from
                // seeking back into the player.
                if(fromUser && mIsPlayable)
                    mMediaPlayer.seekTo((int) progress);
            }

            @Override
            public void onStartTrackingTouch(com.norvoro.faderlib.Fader fader) {
                mIsUserTracking = true;
            }

            @Override
            public void onStopTrackingTouch(com.norvoro.faderlib.Fader fader) {
                mIsUserTracking = false;
            }

        });
    }

    public void reset(){
        // After `reset` the player is idle and `mIsPlayable` is cleared, so the next `play` loads
        // the file again even if the path matches.
        mMediaPlayer.reset();
        mBtnPlayPause.setChecked(false);
        mSbPosition.setProgress(0f);
        mTvDuration.setText("00:00");
        mTvPosition.setText("00:00");
        mIsPlayable = false;
        stopThreadPosition();
    }

    void startThreadPosition(){
        // Any previous poller is stopped first, so at most one thread drives the fader.
        stopThreadPosition();
        mThread = new Thread(){
            @Override
            public void run() {
                mIsRunning = true;
                while (mIsRunning){
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        // Interrupted by stopThreadPosition: this poller ends, even if a newer one
                        // has set the shared flag again.
                        return;
                    }

                    // Polling continues while paused or dragging, but no position is read or shown
                    // then.
                    if(!mIsPlayable || mIsUserTracking)
                        continue;

                    // This runs off the main thread; `updateProgress` moves the UI work onto it.
                    updateProgress(mMediaPlayer.getCurrentPosition());
                }
            }
        };

        mThread.start();
    }

    public void updateDuration(int duration){
        mTvDuration.setText(TimeUtils.msToMS(duration));
        // The fader maximum equals the duration in milliseconds, so positions from the player map
        // straight onto it.
        mSbPosition.setMax(duration);
    }

    public void updateProgress(final int currentPosition){
        // Posting runs the label and fader changes on the UI thread, because callers include the
        // poller thread.
        mSbPosition.post( new Runnable() {
            @Override
            public void run() {
                mTvPosition.setText(TimeUtils.msToMS(currentPosition));
                mSbPosition.setProgress(currentPosition);
            }
        });

    }

    private void stopThreadPosition() {
        // Clearing the flag ends the loop. The interrupt wakes the thread from sleep and ends it,
        // so a poller that a new one replaces cannot see the flag set again.
        mIsRunning = false;
        if(mThread!= null) {
            mThread.interrupt();
            mThread = null;
        }
    }

    public void release(){
        // The flag and poller are stopped before the player is released, so no poll reads a
        // released player.
        mIsPlayable = false;
        stopThreadPosition();
        mMediaPlayer.stop();
        mMediaPlayer.reset();
        mMediaPlayer.release();
    }

    public boolean play(File file){
        try {
            // The same path resumes the already prepared player without loading it again; after
            // reset the player is idle, so the file is loaded again.
            if(mIsPlayable && mFile != null && mFile.getPath().equals(file.getPath())){
                mMediaPlayer.start();
                mBtnPlayPause.setChecked(true);
            }else{
                try {
                    mMediaPlayer.reset();
                    mMediaPlayer.setDataSource(file.getPath());
                    mMediaPlayer.prepare();
                    mMediaPlayer.start();
                    mFile = file;
                    mBtnPlayPause.setChecked(true);
                    mIsPlayable = true;
                    // The duration is read only after a successful prepare, when the player can
                    // report it.
                    updateDuration(mMediaPlayer.getDuration());
                    startThreadPosition();
                } catch (IOException e) {
                    // The toast needs a window, so it is skipped while detached; the error event
                    // is sent either way.
                    if(getContext() != null && mIsAttach) {
                        Toast.makeText(getContext(), "Error while play file.", Toast.LENGTH_LONG).show();
                    }
                    if(e != null && e.getMessage() != null)
                        Event.send("Error", "PlayerError", e.getMessage());
                    else
                        Event.send("Error", "PlayerError", "player_error");
                    return  false;
                }
            }
        }catch (IllegalStateException e){
            if(getContext() != null && mIsAttach) {
                Toast.makeText(getContext(), "Error while play file.", Toast.LENGTH_LONG).show();
            }
            if(e != null && e.getMessage() != null)
                Event.send("Error", "PlayerError", e.getMessage());
            else
                Event.send("Error", "PlayerError", "player_error");
            return  false;
        }catch (Throwable e){
            if(e != null && e.getMessage() != null)
                Event.send("Error", "PlayerError", e.getMessage());
            return  false;
        }
        return true;
    }

    public void pause() {
        // This does not notify the listener; the toggle's click handler does that after calling
        // it.
        mMediaPlayer.pause();

        mBtnPlayPause.setChecked(false);
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mIsAttach = true;
        // The engine is told the player is active for exactly as long as this view is attached.
        SynthAppJni.get().setMediaPlayerActive(true);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mIsAttach = false;
        SynthAppJni.get().setMediaPlayerActive(false);
    }

    public void setListener(Listener listener) {
        this.mListener = listener;
    }

}
