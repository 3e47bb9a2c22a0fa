/*
 * Binds a list of ModHolder entries to rows that each show a checkbox image, a name and a range
 * bar. Every getView call reads selection, name and range from the holder, which queries native
 * state, and sets fresh click and range listeners for that position. Clicking a non-MIDI row
 * selects it and reports the position to the listener, while a MIDI row only shows guidance.
 * Dragging the range writes it back and pauses scrolling of the given Scrollable until the drag
 * stops.
 */
package com.norvoro.electrodrum.views.dialogs;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.norvoro.electrodrum.MainActivity;
import com.norvoro.electrodrum.R;
import com.norvoro.electrodrum.views.SeekBarRange;
import com.norvoro.electrodrum.views.SeekBarRangeView;

import java.util.ArrayList;

public class ModAdapter extends ArrayAdapter<ModHolder> {
    /**
     * The same list is handed to ArrayAdapter, so one position indexes both.
     */
    private final ArrayList<ModHolder>    mMods;
    private final Scrollable mScrollable;

    public interface OnItemSelectedListener {
        void onSelect(int index);
    }

    public void setOnItemSelected(OnItemSelectedListener onItemSelected) {
        mOnItemSelected = onItemSelected;
    }

    /**
     * May be null, in which case a click still selects the entry but notifies no one.
     */
    OnItemSelectedListener mOnItemSelected;

    public ModAdapter(@NonNull Context context, ArrayList<ModHolder> items, OnItemSelectedListener onItemSelected, Scrollable scrollable) {
        super(context, R.layout.item_select_mod, items);
        this.mOnItemSelected = onItemSelected;
        this.mMods = items;
        this.mScrollable = scrollable;
    }

    /**
     * Caches a row's child views in its tag so recycled rows skip findViewById.
     */
    static class ViewHolder {
        public SeekBarRangeView mSeekBarRange;
        public ImageView        mCbMod;
        public TextView         mTvMod;
        public View             mParent;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;

        // A row is inflated only when there is no recycled view to reuse; otherwise the cached
        // holder is read back from the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_select_mod, null);

            viewHolder = new ViewHolder();
            viewHolder.mSeekBarRange = (SeekBarRangeView) convertView.findViewById(R.id.seek_bar_range_view);
            viewHolder.mTvMod = (TextView) convertView.findViewById(R.id.tv_mod);
            viewHolder.mCbMod = (ImageView) convertView.findViewById(R.id.cb_mod);
            viewHolder.mParent = convertView.findViewById(R.id.parent);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // isSelected must run before getName, because for a MIDI entry it refreshes the stored
        // name from the learned controller.
        viewHolder.mCbMod.setImageResource(!mMods.get(position).isSelected() ? R.drawable.drw_cb_normal : R.drawable.drw_cb_active);
        viewHolder.mTvMod.setText(mMods.get(position).getName());
        // Listeners are set on every bind because a recycled row would otherwise keep the callback
        // for the position it showed before.
        viewHolder.mCbMod.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.M)
            @Override
            public void onClick(View v) {
                // A MIDI row never selects on click; it only shows a toast saying why learning
                // cannot start or asking for a controller to be moved.
                if(mMods.get(position).isMidi()){
                    if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
                        Toast.makeText(getContext(), "Supports only version Android 6 and above", Toast.LENGTH_LONG).show();
                    }else {
                        // The support and plug-in checks run only when the context is a
                        // MainActivity; any other context goes straight to the learn prompt.
                        if(getContext() instanceof MainActivity){
                            if(!((MainActivity)getContext()).isSupportMIDI()){
                                Toast.makeText(getContext(), "This device NOT support in MIDI.", Toast.LENGTH_LONG).show();
                                return;
                            }
                            if(!((MainActivity)getContext()).isMidiPluggedIn()){
                                Toast.makeText(getContext(), "No MIDI detected", Toast.LENGTH_LONG).show();
                                return;
                            }
                        }
                        Toast.makeText(getContext(), "Change MIDI controller value for set", Toast.LENGTH_LONG).show();
                    }
                }else {
                    // onSelect does nothing if the entry is already selected, but the listener is
                    // still told the position.
                    mMods.get(position).onSelect();
                    if(mOnItemSelected!=null){
                        mOnItemSelected.onSelect(position);
                    }
                }
            }
        });

        // Position 0 never shows a range bar, even when selected; other rows show it only while
        // selected.
        if(position != 0 && mMods.get(position).isSelected()){
            viewHolder.mSeekBarRange.setEnabled(true);
            viewHolder.mSeekBarRange.setVisibility(View.VISIBLE);
            double start = mMods.get(position).getStart();
            double end = mMods.get(position).getEnd();
            viewHolder.mSeekBarRange.setStart(start);
            viewHolder.mSeekBarRange.setEnd(end);
            viewHolder.mSeekBarRange.setListener(new SeekBarRange.SeekBarRangeListener() {
                @Override
                public void onRangeChanged(SeekBarRange seekBarRange, double start, double end, boolean fromUser) {
                    // Only user drags are stored through setRange; changes reported with fromUser
                    // false are dropped.
                    if(!fromUser){
                        return;
                    }
                    mMods.get(position).setRange(start, end);
                    seekBarRange.invalidate();
                }

                @Override
                public void onStartTracking(SeekBarRange seekBarRange, double start, double end) {
                    // Scrolling stays off from the start to the stop of a drag, so the list does
                    // not move under the finger; a null Scrollable skips this.
                    if (mScrollable != null) {
                        mScrollable.setScrollEnable(false);
                    }
                }

                @Override
                public void onStopTracking(SeekBarRange seekBarRange, double start, double end) {
                    if (mScrollable != null) {
                        mScrollable.setScrollEnable((true));
                    }
                }
            });
        }else {
            // INVISIBLE rather than GONE keeps the row's height the same whether or not the bar
            // shows.
            viewHolder.mSeekBarRange.setVisibility(View.INVISIBLE);
            viewHolder.mSeekBarRange.setEnabled(false);
        }

        return convertView;
    }
}
