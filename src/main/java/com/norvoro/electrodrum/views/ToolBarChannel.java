/*
 * Row of toggle buttons acting as a single-choice channel selector. init inflates the layout and
 * labels each child of the container in order. Each button's zero-based index goes into its tag,
 * its text becomes "c" plus the one-based number, and the first button is checked. onClick keeps
 * one button checked and reports a change of selection to the optional listener; setCurrentChannel
 * moves the check without notifying. onChannelActive and onChannelDeactive disable and re-enable a
 * channel's button by index.
 */
package com.norvoro.electrodrum.views;

import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import com.norvoro.electrodrum.R;

public class ToolBarChannel extends LinearLayout implements View.OnClickListener {

    ToolBarChannelListener mListener;
    /**
     * Indexed by channel 0..15; setCurrentChannel and the enable methods index it directly, so
     * they need a channel within that range that was assigned a button.
     */
    View[] mTbChannels = new View[16];
    private ToggleButton mCurrentChecked;
    /**
     * Running index shared by the labelling loop; after init it equals the number of buttons.
     */
    int count = 0;

    public void setListener(ToolBarChannelListener listener) {
        this.mListener = listener;
    }

    public ToolBarChannel(Context context) {
        super(context);
        init();
    }

    public ToolBarChannel(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ToolBarChannel(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public ToolBarChannel(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * A disabled button cannot be clicked, so an active channel cannot be selected from this row.
     */
    public void onChannelActive(int channel) {
        mTbChannels[channel].setEnabled(false);
    }

    public void onChannelDeactive(int channel) {
        mTbChannels[channel].setEnabled(true);
    }

    /**
     * Does not call the listener, so a change made in code is not echoed back.
     */
    public void setCurrentChannel(int channel) {
        if (mCurrentChecked != null)mCurrentChecked.setChecked(false);
        mCurrentChecked = (ToggleButton)mTbChannels[channel];
        mCurrentChecked.setChecked(true);
    }

    public interface ToolBarChannelListener{
        void onChannelSelected(int channel);
    }


    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.toolbar_channel_large, this, true);
        initViewsLarge(findViewById(R.id.container));
    }

    private void initViews(LinearLayout ll) {
        for (int i=0; i< ll.getChildCount(); i++){
            if (ll.getChildAt(i) instanceof LinearLayout) {
                initViews((LinearLayout) ll.getChildAt(i));
            } else if (ll.getChildAt(i) instanceof ToggleButton) {
                ToggleButton tb = (ToggleButton) ll.getChildAt(i);
                tb.setTag(count);
                if (count == 0) {
                    tb.setChecked(true);
                    mCurrentChecked = tb;
                }
                tb.setOnClickListener(this);
                mTbChannels[count] = tb;
                count++;
                tb.setTextOff("c" + count);
                tb.setTextOn("c" + count);
                tb.setText("c" + count);
                tb.setMinWidth(0);
                tb.setMinHeight(0);
            }
        }
    }

    private void initViewsLarge(LinearLayout ll) {
        for (int i=0; i< ll.getChildCount(); i++){
            // Every child of the container must be a ToggleButton, and no more than 16 fit the
            // array.
            ToggleButton tb = (ToggleButton) ll.getChildAt(i);
            tb.setTag(count);
            if (count == 0) {
                tb.setChecked(true);
                mCurrentChecked = tb;
            }
            tb.setOnClickListener(this);
            mTbChannels[count] = tb;
            // Incremented before the labels are set, so the third button gets tag 2 and text "c3".
            count++;
            tb.setTextOff("c" + count);
            tb.setTextOn("c" + count);
            tb.setText("c" + count);
            tb.setMinWidth(0);
            tb.setMinHeight(0);
        }
    }

    @Override
    public void onClick(View view) {
        ToggleButton tb = (ToggleButton) view;
        // A ToggleButton has already flipped its state when onClick runs. An unchecked result
        // means the current button was tapped again, so it is rechecked and nothing is reported.
        if (!tb.isChecked()) {
            tb.setChecked(true);
        } else if (tb != mCurrentChecked) {
            mCurrentChecked.setChecked(false);
            mCurrentChecked = tb;
            if (mListener != null) {
                // Reports the zero-based channel stored in the tag.
                mListener.onChannelSelected((int)tb.getTag());
            }
        }
    }
}
