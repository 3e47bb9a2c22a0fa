/*
 * A text view that always draws with a font file loaded from the app's assets, created only with
 * layout attributes.
 */
package com.norvoro.electrodrum.views;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class BAMTextView extends AppCompatTextView {
    public BAMTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Every instance loads the font file again.
        setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/digital_counter_7.ttf"));
    }
}
