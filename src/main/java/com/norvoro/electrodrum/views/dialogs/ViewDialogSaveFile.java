/*
 * Inflates a layout holding a file-name field and a PlayerView, and exposes the typed name as
 * text. An audio file can be loaded into the player and left paused. release() frees the player at
 * most once, however often it is called.
 */
package com.norvoro.electrodrum.views.dialogs;

import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.norvoro.electrodrum.R;
import com.norvoro.electrodrum.views.PlayerView;

import java.io.File;

public class ViewDialogSaveFile extends LinearLayout {

    private EditText mEtFileName;
    private PlayerView mViewPlayer;
    /**
     * Set by the first release() call so the player is never released twice.
     */
    private boolean mIsRelease;

    public ViewDialogSaveFile(Context context) {
        super(context);
        init();
    }

    public ViewDialogSaveFile(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ViewDialogSaveFile(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public ViewDialogSaveFile(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * All four constructors end here. The player listener's play and pause callbacks are empty, so
     * those events are ignored.
     */
    void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.save_file_dialog, this, true);

        mViewPlayer = (PlayerView) findViewById(R.id.view_player_save);
        mViewPlayer.setListener(new PlayerView.Listener() {
            @Override
            public void onPlay(PlayerView view) {
            }

            @Override
            public void onPause(PlayerView view) {
            }
        });

        mEtFileName = (EditText) findViewById(R.id.et_fileName);
        // The keyboard stays out of full-screen extract mode and shows a Done action.
        mEtFileName.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI|EditorInfo.IME_ACTION_DONE);
    }

    public String getText() {
        return mEtFileName.getText().toString();
    }

    /**
     * When play() succeeds, the file is paused at once, so it is loaded but not playing. If play()
     * returns false, nothing else happens.
     */
    public void setAudioFile(File file) {
        if (mViewPlayer.play(file)) {
            mViewPlayer.pause();
        }
    }

    /**
     * Only the first call releases the player; later calls do nothing.
     */
    public void release() {
        if (!mIsRelease) {
            mIsRelease = true;
            mViewPlayer.release();
        }
    }
}
