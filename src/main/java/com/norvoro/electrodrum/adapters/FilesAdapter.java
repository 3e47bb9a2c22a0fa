/*
 * Binds a list of files to row_file rows that show the name, modification date, size and a type
 * label. For .wav or .mp3 paths each row also gets a play/pause toggle and an option button. The
 * adapter keeps one playing row index and a playing flag. Toggle clicks update both and forward
 * onPlay or onPause to the FilesAdapterListener, while setPlaying lets the owner change the flag
 * from outside. Rows are recycled through a ViewHolder kept in the view tag, so every bind resets
 * visibility, enabled state, checked state and click listeners.
 */
package com.norvoro.electrodrum.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.norvoro.electrodrum.R;
import com.norvoro.electrodrum.Utils.FileUtil;
import com.norvoro.electrodrum.Utils.TimeUtils;

import java.io.File;
import java.util.ArrayList;

public class FilesAdapter extends ArrayAdapter<File> {

    private LayoutInflater inflater;
    private ArrayList<File> files;
    private FilesAdapterListener mListener;
    /**
     * Index of the row last started with the toggle; -1 means none, so no row matches at the
     * start.
     */
    private int mCurrentIndex = -1;
    private boolean mIsPlaying;

    /**
     * The resource argument is not used; both the super call and inflation use row_file.
     */
    public FilesAdapter(Context context, int resource, ArrayList<File> files , FilesAdapterListener listener) {
        super(context, R.layout.row_file, files);
        inflater = LayoutInflater.from(context);
        this.files = files;
        mListener = listener;
    }

    /**
     * Only stores the flag; rows show it the next time getView binds them.
     */
    public void setPlaying(boolean playing) {
        mIsPlaying = playing;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View rowView = convertView;
        // reuse views
        if (rowView == null) {
            holder = new ViewHolder();
            rowView = inflater.inflate(R.layout.row_file, parent, false);
            holder.tvFileName = (TextView) rowView.findViewById(R.id.tvFileName);
            holder.tvSize = (TextView) rowView.findViewById(R.id.tvSize);
            holder.mBtnPlayPause = (ToggleButton) rowView.findViewById(R.id.btnPlayPause);
            holder.btnOption = rowView.findViewById(R.id.btn_option);
            holder.tvType = (TextView) rowView.findViewById(R.id.tvType);
            holder.tvDate = (TextView) rowView.findViewById(R.id.tvDate);
            rowView.setTag(holder);
        } else {
            holder = (ViewHolder) rowView.getTag();
        }
        File f = files.get(position);
        holder.tvDate.setText(TimeUtils.getDateFromMs(f.lastModified()));
        holder.tvFileName.setText(f.getName());
        // Directories get an empty size and the label folder instead of a MIME type.
        if (files.get(position).isDirectory()) {
            holder.tvSize.setText("");
            holder.tvType.setText("folder");
        } else {
            holder.tvSize.setText(FileUtil.formatFileSize(f.length()));
            try {
                // Keeps only the part before the slash, e.g. audio/mpeg gives audio; any
                // throwable, such as one from a null type, leaves the label empty.
                holder.tvType.setText(FileUtil.getMimeType(f.getPath()).split("/")[0]);
            } catch (Throwable e) {
                holder.tvType.setText("");
            }

        }
        // Plain case-sensitive substring test on the whole path, so song.MP3 gets no buttons.
        if (f.getPath().contains(".wav") || f.getPath().contains(".mp3")) {
            holder.btnOption.setVisibility(View.VISIBLE);
            holder.mBtnPlayPause.setVisibility(View.VISIBLE);
            holder.mBtnPlayPause.setEnabled(true);
            holder.btnOption.setEnabled(true);
            // Recycled rows must be reset here, or a toggle checked for one position would show on
            // whatever position reuses the view.
            holder.mBtnPlayPause.setChecked(position== mCurrentIndex && mIsPlaying);
            // Listeners are set on every bind so the captured position matches the row now shown.
            // A click changes only this row's state; other visible rows keep their checked look
            // until they are bound again.
            holder.mBtnPlayPause.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (((ToggleButton)v).isChecked()) {
                        mIsPlaying = true;
                        mCurrentIndex = position;
                        if (mListener != null)
                            mListener.onPlay(position, getItem(position));
                    } else {
                        mIsPlaying = false;
                        if (mListener != null)
                            mListener.onPause(position);
                    }
                }
            });
            holder.btnOption.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onOptionSelected(v, position);
                }
            });
        }else {
            // Non-audio rows hide and disable both buttons; INVISIBLE still takes space, so the
            // row layout keeps its shape.
            holder.mBtnPlayPause.setVisibility(View.INVISIBLE);
            holder.btnOption.setVisibility(View.INVISIBLE);

            holder.mBtnPlayPause.setEnabled(false);
            holder.btnOption.setEnabled(false);
        }
        return rowView;
    }

    private static class ViewHolder {
        TextView tvFileName;
        TextView tvSize;
        ToggleButton mBtnPlayPause;
        View btnOption;
        public TextView tvType;
        public TextView tvDate;
    }

    public interface FilesAdapterListener {
        void onPlay(int position , File file);
        void onPause(int position);
        void onOptionSelected(View view, int position);
    }
}
