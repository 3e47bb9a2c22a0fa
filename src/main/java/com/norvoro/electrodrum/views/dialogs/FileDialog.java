package com.norvoro.electrodrum.views.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.norvoro.electrodrum.Pref;
import com.norvoro.electrodrum.R;
import com.norvoro.electrodrum.adapters.FilesAdapter;
import com.norvoro.electrodrum.models.DialogFileListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Lists the parents of a folder, then its folders and its files: audio files only, unless
 * showAllFile() was called. A tap on a parent or a folder opens it; a tap on a file hands it to
 * IOnFileSelected with the code given to Show and closes the dialog. A row's play button previews
 * the file, and its option button asks the listener for the file's options, with this dialog as
 * the DialogFileListener that opens the file or lists the folder again after a delete.
 */
public class FileDialog implements FilesAdapter.FilesAdapterListener, DialogFileListener {

    private static final String[] AUDIO_EXTENSIONS = {".wav", ".mp3", ".ogg", ".aac", ".opus"};

    private static final Comparator<File> BY_NAME = new Comparator<File>() {
        @Override
        public int compare(File file1, File file2) {
            return file1.getName().compareToIgnoreCase(file2.getName());
        }
    };

    private final Context mContext;
    private IOnFileSelected mListener;
    private boolean mIsAllFile;
    private Dialog mDialog;
    private TextView mTvPath;
    private FilesAdapter mAdapter;
    private final ArrayList<File> mFiles = new ArrayList<>();
    /**
     * The folders above mPath, the top first; they head the list.
     */
    private ArrayList<String> mParents;
    private String mPath;
    private int mCode;
    private MediaPlayer mPlayer;
    private File mPlayingFile;

    public interface IOnFileSelected {
        void OnSelected(File file, int code);

        void onOptionClick(File file, int code, View view, DialogFileListener listener);
    }

    public FileDialog(Context context) {
        mContext = context;
    }

    public void SetOnFileSelected(IOnFileSelected listener) {
        mListener = listener;
    }

    public void showAllFile() {
        mIsAllFile = true;
    }

    public void Show(String path, int code) {
        Show(new ArrayList<String>(), path, code);
    }

    public void Show(ArrayList<String> parents, String path, int code) {
        mParents = new ArrayList<>(parents);
        mCode = code;
        mDialog = new Dialog(mContext);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.dialog_file);
        mTvPath = (TextView) mDialog.findViewById(R.id.tv_path);
        mAdapter = new FilesAdapter(mContext, R.layout.row_file, mFiles, this);
        ListView listView = (ListView) mDialog.findViewById(R.id.lv_files);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openItem(position);
            }
        });
        mDialog.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                stopPlaying();
            }
        });
        openFolder(path);
        mDialog.show();
        mDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    private void openItem(int position) {
        File file = mFiles.get(position);
        if (position < mParents.size()) {
            // Back up to a parent: it and the parents below it leave the head of the list.
            mParents.subList(position, mParents.size()).clear();
            openFolder(file.getPath());
        } else if (file.isDirectory()) {
            mParents.add(mPath);
            openFolder(file.getPath());
        } else {
            select(file);
        }
    }

    /**
     * The folder of a picked audio file is kept as the last path, where the next audio dialog
     * opens.
     */
    private void select(File file) {
        if (!mIsAllFile) {
            Pref.get(mContext).setLastPath(mPath);
        }
        mDialog.dismiss();
        if (mListener != null) {
            mListener.OnSelected(file, mCode);
        }
    }

    /**
     * A folder that can't be read lists only the parents.
     */
    private void openFolder(String path) {
        stopPlaying();
        mPath = path;
        mTvPath.setText(path);
        ArrayList<File> folders = new ArrayList<>();
        ArrayList<File> files = new ArrayList<>();
        File[] children = new File(path).listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    folders.add(child);
                } else if (mIsAllFile || isAudio(child)) {
                    files.add(child);
                }
            }
        }
        Collections.sort(folders, BY_NAME);
        Collections.sort(files, BY_NAME);
        mFiles.clear();
        for (String parent : mParents) {
            mFiles.add(new File(parent));
        }
        mFiles.addAll(folders);
        mFiles.addAll(files);
        mAdapter.notifyDataSetChanged();
    }

    private static boolean isAudio(File file) {
        String name = file.getName().toLowerCase();
        for (String extension : AUDIO_EXTENSIONS) {
            if (name.endsWith(extension)) {
                return true;
            }
        }
        return false;
    }

    private void releasePlayer() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
        mPlayingFile = null;
    }

    private void stopPlaying() {
        releasePlayer();
        mAdapter.setPlaying(false);
    }

    /**
     * The same file resumes; another one replaces it. The adapter has already marked the row as
     * playing, so a file that can't be played unmarks it.
     */
    @Override
    public void onPlay(int position, File file) {
        try {
            if (!file.equals(mPlayingFile)) {
                releasePlayer();
                mPlayer = new MediaPlayer();
                mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {
                        mAdapter.setPlaying(false);
                        mAdapter.notifyDataSetChanged();
                    }
                });
                mPlayer.setDataSource(file.getPath());
                mPlayer.prepare();
                mPlayingFile = file;
            }
            mPlayer.start();
        } catch (IOException | IllegalStateException e) {
            stopPlaying();
        }
        // Unchecks the toggle of the row that played before.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onPause(int position) {
        if (mPlayer != null) {
            mPlayer.pause();
        }
    }

    @Override
    public void onOptionSelected(View view, int position) {
        if (mListener != null) {
            mListener.onOptionClick(mFiles.get(position), mCode, view, this);
        }
    }

    @Override
    public void onDeleteFile(File file) {
        openFolder(mPath);
    }

    @Override
    public void onOpenFile(Context context, File file) {
        select(file);
    }
}
