// Stand-in for the store's billing service on the Robolectric host: it answers unpaid (no purchase;
// a buy answers BILLING_UNAVAILABLE). Only a test subclass may own ids (ownedSkus).
package com.norvoro.electrodrum.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingService extends IInAppBillingService.Stub {

    private static final int RESULT_OK = 0;
    private static final int RESULT_BILLING_UNAVAILABLE = 3;
    private static final int RESULT_ITEM_NOT_OWNED = 8;

    /** Makes an unpaid service answer where BillingManager binds the store's. */
    public static void register(Application application) {
        register(application, new BillingService());
    }

    public static void register(Application application, BillingService service) {
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND")
                .setPackage("com.android.vending");
        shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName("com.android.vending", BillingService.class.getName()), service);
    }

    /** The ids the user has bought: none. */
    protected List<String> ownedSkus() {
        return Collections.emptyList();
    }

    private static String token(String sku) {
        return "token." + sku;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> details = new ArrayList<>();
        for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
            // Every requested id gets the same fixed price, with its id as title and description;
            // the real service lists only products set up in the store.
            details.add(json("productId", sku, "type", type, "price", "$1.99", "title", sku,
                    "description", sku, "price_currency_code", "USD", "price_amount_micros", 1990000));
        }
        Bundle answer = response(RESULT_OK);
        answer.putStringArrayList("DETAILS_LIST", details);
        return answer;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        // Every buy answers BILLING_UNAVAILABLE, unlike the real service, which returns a
        // BUY_INTENT for a valid id.
        return response(RESULT_BILLING_UNAVAILABLE);
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        ArrayList<String> purchases = new ArrayList<>();
        for (String sku : ownedSkus()) {
            purchases.add(json("packageName", packageName, "productId", sku, "purchaseTime", 0,
                    "purchaseToken", token(sku)));
        }
        Bundle answer = response(RESULT_OK);
        // The real service also returns INAPP_PURCHASE_ITEM_LIST and INAPP_DATA_SIGNATURE_LIST;
        // this one returns neither, and it ignores the continuation token.
        answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", purchases);
        return answer;
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        for (String sku : ownedSkus()) {
            if (token(sku).equals(purchaseToken)) {
                return RESULT_OK;
            }
        }
        return RESULT_ITEM_NOT_OWNED;
    }

    private static Bundle response(int code) {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", code);
        return bundle;
    }

    private static String json(Object... keysAndValues) {
        JSONObject object = new JSONObject();
        try {
            for (int i = 0; i < keysAndValues.length; i += 2) {
                object.put((String) keysAndValues[i], keysAndValues[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return object.toString();
    }
}
