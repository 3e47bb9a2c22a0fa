/*
 * Holds the four fields of one purchase record parsed from Play billing JSON; BillingManager
 * builds instances through fromJson.
 */
package com.norvoro.electrodrum.billing;

import org.json.JSONException;
import org.json.JSONObject;

public class Product {
    private String packageName;
    private String productId;
    private long purchaseTime;
    private String purchaseToken;

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getProductId() {
        return productId;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    /**
     * All four keys are required: getString or getLong throws JSONException when one is missing,
     * so no partly filled Product is returned.
     */
    public static Product fromJson(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        Product response = new Product();
        response.packageName = object.getString("packageName");
        response.productId = object.getString("productId");
        response.purchaseTime = object.getLong("purchaseTime");
        response.purchaseToken = object.getString("purchaseToken");
        return response;
    }
}
