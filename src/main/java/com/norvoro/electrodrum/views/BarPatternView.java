/*
 * A LinearLayout that fills itself from the view_bar_seq layout and gives access, by position, to
 * the PatternView children of that layout's bar container.
 */
package com.norvoro.electrodrum.views;

import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.norvoro.electrodrum.R;

public class BarPatternView extends LinearLayout {


    private LinearLayout mBar;

    public BarPatternView(Context context) {
        super(context);
        init();
    }

    public BarPatternView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BarPatternView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();

    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public BarPatternView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Every constructor ends here. Inflating with attachToRoot true adds the layout's contents as
     * children of this view, so the bar lookup below searches among them.
     */
    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_bar_seq, this, true);
        mBar = (LinearLayout) findViewById(R.id.bar);


    }

    /**
     * position is the child index inside the bar. getChildAt returns null for an index out of
     * range, and a child that is not a PatternView makes the cast throw ClassCastException.
     */
    public PatternView getPatternView(int position) {
        return (PatternView) mBar.getChildAt(position);
    }
}
