/*
 * Draws a horizontal progress bar from two child views: a bar scaled along X from its left edge,
 * and a thumb moved right by the same fraction. Progress is a fraction where 0 is empty and 1 is
 * full. The usable travel width is measured on each layout pass, so calls made before the first
 * layout leave the thumb at its start.
 */
package com.norvoro.electrodrum.views;

import android.content.Context;
import android.os.Build;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.annotation.StyleRes;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.norvoro.electrodrum.R;

public class ProgressBarSynth extends FrameLayout {

    private float mProgress = 0;
    private View mProgressBar;
    private View mThumb;
    /**
     * Travel width for the thumb: the view width minus the `dim16` dimension. It stays 0 until the
     * first layout.
     */
    private float mWidth;

    public ProgressBarSynth(@NonNull Context context) {
        super(context);
        init();
    }

    public ProgressBarSynth(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ProgressBarSynth(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public ProgressBarSynth(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    public float getProgress() {
        return mProgress;
    }

    private void init(){
        LayoutInflater.from(getContext()).inflate( R.layout.view_progress_bar_synth, this, true);
        mProgressBar = findViewById(R.id.view_progress);
        mThumb = findViewById(R.id.view_thumb);

        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mWidth = getWidth()-getContext().getResources().getDimensionPixelSize(R.dimen.dim16);

                // A pivot of 0 makes scaling grow from the left edge; before this runs, the bar
                // scales around its default centre pivot.
                mProgressBar.setPivotX(0);
            }
        });
    }

    public void setProgress(float progress){
        mProgress = progress;
        // The bar's scale is the progress itself, so 0.5 draws it at half its width.
        mProgressBar.setScaleX(progress);
        // For example, with `mWidth` 300 and progress 0.5, the thumb moves 150 px right.
        mThumb.setTranslationX(mWidth*progress);
    }
}
