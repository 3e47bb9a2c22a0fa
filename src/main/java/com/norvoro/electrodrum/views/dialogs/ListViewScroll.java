/*
 * A ListView whose scrolling can be switched off through Scrollable. While the flag is false,
 * onTouchEvent returns false for every event instead of passing it to ListView, so touches do not
 * scroll the list. The flag starts true.
 */
package com.norvoro.electrodrum.views.dialogs;

import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

public class ListViewScroll extends ListView implements Scrollable {
    private boolean mEnable = true;

    public ListViewScroll(Context context) {
        super(context);
    }

    public ListViewScroll(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ListViewScroll(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public ListViewScroll(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Skipping super means ListView's own handling never sees the gesture while disabled.
        if(!mEnable){
            return false;
        }

        return super.onTouchEvent(ev);
    }

    @Override
    public void setScrollEnable(boolean scrollEnable) {
        mEnable = scrollEnable;
    }
}
