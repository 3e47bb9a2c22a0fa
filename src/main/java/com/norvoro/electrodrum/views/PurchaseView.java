/*
 * Shows a purchase panel whose button asks the hosting activity to start the full-version
 * purchase. The button hands a `BillingManagerListener` to the activity's `getFullVersion` call.
 * Every callback on that listener has an empty body, so the view itself does not change whatever
 * the billing result is. The host context has to be a `MainActivity`, because the click handler
 * casts to it.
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
import android.widget.FrameLayout;

import com.norvoro.electrodrum.MainActivity;
import com.norvoro.electrodrum.R;
import com.norvoro.electrodrum.billing.BillingManager;

public class PurchaseView extends FrameLayout {

    private View parent;

    public PurchaseView(@NonNull Context context) {
        super(context);
        init();
    }

    public PurchaseView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PurchaseView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public PurchaseView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }


    void init(){
        // Inflating into `this` makes the layout's views children of this frame, so both lookups
        // below resolve.
        LayoutInflater.from(getContext()).inflate( R.layout.view_purchase, this, true);
        parent = findViewById(R.id.purchase_parent);

        findViewById(R.id.btn_purchase).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity)getContext()).getFullVersion(new BillingManager.BillingManagerListener() {
                    @Override
                    public void onResultOk() {
                    }

                    @Override
                    public void onUserCanceled() {
                    }

                    @Override
                    public void onError() {
                    }

                    @Override
                    public void onBillingUnavalible() {
                    }

                    @Override
                    public void onItemAlredyOwned() {
                    }

                    @Override
                    public void onItemNotOwned() {

                    }

                    @Override
                    public void onItemUnavailable() {
                    }
                });

            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        // Only the default attach behaviour runs here.
        super.onAttachedToWindow();
    }
}
