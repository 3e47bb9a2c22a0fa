/*
 * Wraps a SeekBarRange inflated from a layout together with two text labels, and sits between the
 * bar and an outside listener. Values given to setStart and setEnd are multiplied by 100 before
 * they reach the bar. Each bar callback is passed unchanged, still in those ×100 units, to the
 * optional listener. Both labels are then rewritten as the values divided by 100, with two
 * decimals. The view registers itself as the bar's listener in init, so every constructor path
 * wires the bar before any setter can be used.
 */
package com.norvoro.electrodrum.views;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.norvoro.electrodrum.R;

public class SeekBarRangeView extends FrameLayout implements SeekBarRange.SeekBarRangeListener {
    private SeekBarRange mSeekBarRange;
    private TextView mTvStart;
    private TextView mTvEnd;
    /**
     * Optional outside listener; when it is null, the callbacks only refresh the labels.
     */
    private SeekBarRange.SeekBarRangeListener listener;

    public SeekBarRangeView(@NonNull Context context) {
        super(context);
        init();
    }

    public SeekBarRangeView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SeekBarRangeView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public SeekBarRangeView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_seek_bar_range, this, true);
        mSeekBarRange = findViewById(R.id.seek_bar_range);
        mTvStart = findViewById(R.id.tv_start);
        mTvEnd = findViewById(R.id.tv_end);
        mSeekBarRange.setListener(this);
    }

    /**
     * Scales by 100 before handing the value to the bar: setStart(0.25) sends 25, which the labels
     * later show as "0.25".
     */
    public void setStart(double start) {
        mSeekBarRange.setStart(100*start);
    }

    public void setEnd(double end) {
        mSeekBarRange.setEnd(100*end);
    }

    public void setListener(SeekBarRange.SeekBarRangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onRangeChanged(SeekBarRange seekBarRange, double start, double end, boolean byUser) {
        if (listener != null)listener.onRangeChanged(seekBarRange, start, end, byUser);
        mTvStart.setText(String.format("%.2f", start/100));
        mTvEnd.setText(String.format("%.2f", end/100));
    }

    @Override
    public void onStartTracking(SeekBarRange seekBarRange, double start, double end) {
        if (listener != null)listener.onStartTracking(seekBarRange, start, end);
        mTvStart.setText(String.format("%.2f", start/100));
        mTvEnd.setText(String.format("%.2f", end/100));
    }

    @Override
    public void onStopTracking(SeekBarRange seekBarRange, double start, double end) {
        if (listener != null)listener.onStopTracking(seekBarRange, start, end);
        mTvStart.setText(String.format("%.2f", start/100));
        mTvEnd.setText(String.format("%.2f", end/100));
    }
}
