/*
 * Wraps the Google Play in-app billing AIDL service. startConnection binds it, and the
 * ServiceConnection fills mService once the system connects, so calls made before then find it
 * null. buyItem asks the service for a purchase intent, maps the response code to a
 * BillingManagerListener callback and launches the flow from an Activity. The result returns
 * through onActivityResult, which parses it into a Product, looks up its Sku and reports it
 * through Event. getMyProduct and consume read the owned purchases list, and stopConnection
 * unbinds and clears the shared state.
 */
package com.norvoro.electrodrum.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;
import com.norvoro.electrodrum.Event;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class BillingManager {
    /**
     * Response codes compared with the RESPONSE_CODE value in the service bundles.
     */
    public static final int RESULT_ITEM_UNAVAILABLE = 4;
    public static final int RESULT_ITEM_NOT_OWNED = 8;
    public static final int RESULT_ITEM_ALREADY_OWNED = 7;
    public static final int RESULT_DEVELOPER_ERROR = 5;

    IInAppBillingService mService;

    private Context mContext;

    ServiceConnection mServiceConn;

    private final boolean IS_CONSUME = false;
    public static final int RESULT_OK = 0;
    public static final int RESULT_USER_CANCELED = 1;
    public static final int RESULT_BILLING_UNAVAILABLE = 3;
    public static final int RESULT_ERROR = 6;
    /**
     * Request code passed to startIntentSenderForResult; onActivityResult handles only results
     * carrying it.
     */
    public static final int REQUEST_CODE_BILLING = 1001;

    /**
     * Only prepares the connection callback; nothing is bound until startConnection.
     */
    public BillingManager() {
        mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                mService = null;
            }

            @Override
            public void onServiceConnected(ComponentName name,
                                           IBinder service) {
                // Binding is asynchronous, so mService becomes non-null only here, some time after
                // startConnection returns.
                mService = IInAppBillingService.Stub.asInterface(service);
            }
        };
    }

    public void startConnection(Context context) {
        // Kept for getSkuDetails, which has no context parameter of its own.
        mContext = context;
        Intent serviceIntent =
                new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // Setting the package limits the bind to the Play Store app rather than any app answering
        // the action.
        serviceIntent.setPackage("com.android.vending");
        context.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
    }

    public void stopConnection(Context context) {
        // Unbinds only when the service has connected; every field is cleared afterwards, so this
        // instance holds no connection object from then on.
        if (mService != null) {
            context.unbindService(mServiceConn);
        }
        mContext = null;
        mServiceConn = null;
        mService = null;
    }

    public void buyItem(Context context, String productId, String developerPayload, BillingManagerListener listener) {
        try {
            // Shows a toast and returns without any listener callback when the service is not
            // connected yet.
            if (mService == null) {
                Toast.makeText(context, "Error connection", Toast.LENGTH_SHORT).show();
                return;
            }
            // 3 is the billing API version, and the type inapp selects one-time products.
            Bundle buyIntentBundle = mService.getBuyIntent(3, context.getPackageName(),
                    productId, "inapp", developerPayload);
            int response = buyIntentBundle.getInt("RESPONSE_CODE");
            switch (response) {
                case BillingManager.RESULT_OK: {
                    // The purchase screen needs an Activity to deliver its result, and any other
                    // context reports onError. onResultOk fires before the flow starts, so it
                    // means the intent was obtained, not that the purchase finished.
                    if (context != null && context instanceof Activity) {
                        if (listener!=null)
                            listener.onResultOk();
                        PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
                        ((Activity) context).startIntentSenderForResult(pendingIntent.getIntentSender(),
                                REQUEST_CODE_BILLING, new Intent(), 0, 0, 0);
                    }else{
                        if (listener!=null)
                            listener.onError();
                    }
                }
                break;
                case RESULT_USER_CANCELED:
                    if (listener!=null)
                        listener.onUserCanceled();
                    break;
                case RESULT_BILLING_UNAVAILABLE:
                    if (listener!=null)
                        listener.onBillingUnavalible();
                    break;
                case RESULT_ITEM_UNAVAILABLE:
                    if (listener != null)
                        listener.onItemUnavailable();
                    break;
                case RESULT_ERROR:
                    if (listener!=null)
                        listener.onError();
                    break;
                case RESULT_ITEM_ALREADY_OWNED:
                    if (listener!=null)
                        listener.onItemAlredyOwned();
                    break;

                case RESULT_ITEM_NOT_OWNED:
                    if (listener!=null)
                        listener.onItemNotOwned();
                    break;
                case RESULT_DEVELOPER_ERROR:
                    if (listener!=null)
                        listener.onError();
                    break;
                // Codes with no case, such as 2, produce no callback.
                default:
                    break;
            }

        } catch (RemoteException e) {
            if (listener!=null)
                listener.onError();
        } catch (IntentSender.SendIntentException e) {
            if (listener!=null)
                listener.onError();
        }
    }

    /**
     * Consumes every owned in-app purchase, reading the token from the token key and falling back
     * to purchaseToken; parsing and service errors propagate to the caller.
     */
    public void consume(Context context) throws JSONException, RemoteException {
        Bundle ownedItems = mService.getPurchases(3, context.getPackageName(), "inapp", null);
        ArrayList<String> InappPurchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
        for (String json : InappPurchaseDataList) {
            JSONObject object = new JSONObject(json);
            String token = object.optString("token", object.optString("purchaseToken"));
            mService.consumePurchase(3, context.getPackageName(), token);
        }
    }

    /**
     * Returns an empty list when not connected or when the bundle has no purchase list. Entries
     * that fail to parse are logged and skipped, so the result can be shorter than the owned set.
     */
    public ArrayList<Product> getMyProduct(Context context) throws RemoteException {
        final ArrayList<Product> list = new ArrayList<>();
        if (mService == null)
            return list;
        Bundle ownedItems = mService.getPurchases(3, context.getPackageName(), "inapp", null);
        ArrayList<String> InappPurchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
        if (InappPurchaseDataList == null)
            return list;

        for (String json : InappPurchaseDataList) {
            Product p = null;
            try {
                p = Product.fromJson(json);
                list.add(p);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    /**
     * Returns true only for a REQUEST_CODE_BILLING result with RESULT_OK and data whose parsed
     * product id equals fullsynth; every other path returns false. The SKU lookup and
     * Event.sendPurchase run before that check, for any purchased product.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_BILLING) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                Product p = null;
                try {
                    p = Product.fromJson(data.getStringExtra("INAPP_PURCHASE_DATA"));
                    Sku sku = getSkuDetails(p.getProductId());
                    Event.sendPurchase(sku);
                    if (p.getProductId().equals("fullsynth"))
                        return true;
                    else
                        return false;
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Throwable e) {
                    // Any non-JSON failure is reported as an ERROR_PURCHASE event carrying the
                    // message, or error when there is none.
                    Event.send("ERROR_PURCHASE","ERROR", e!= null&& e.getMessage()!=null?e.getMessage():"error");
                }
            }
        }
        return false;
    }

    /**
     * Queries details for a single product id and builds an Sku from the first entry; an empty
     * reply, a RemoteException or a JSONException all yield null.
     */
    private Sku getSkuDetails(String id) {
        ArrayList<String > querySkus = new ArrayList<>();
        querySkus.add(id);
        Bundle querySkuDetails = new Bundle();
        querySkuDetails.putStringArrayList("ITEM_ID_LIST", querySkus);
        try {
            Bundle skuDetails = mService.getSkuDetails(3, mContext.getPackageName(), "inapp", querySkuDetails);
            ArrayList<String> responseList
                    = skuDetails.getStringArrayList("DETAILS_LIST");
            if (responseList == null || responseList.isEmpty())
                return null;
            else{
                JSONObject object = new JSONObject(responseList.get(0));
                Sku sku = new Sku(object);
                return sku;
            }
        } catch (RemoteException e) {
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Inner class tied to a BillingManager instance; every field comes from the details JSON, and
     * a missing key throws JSONException.
     */
    public class Sku  {
        public final String productId;
        public final String type;
        public final String price;
        public final String title;
        public final String description;
        public final String price_currency_code;
        public final long price_amount_micros;
        public final float price_amount;

        Sku(JSONObject object) throws JSONException {
            productId = object.getString("productId");
            type = object.getString("type");
            price = object.getString("price");
            title = object.getString("title");
            description = object.getString("description");
            price_currency_code = object.getString("price_currency_code");
            price_amount_micros = object.getLong("price_amount_micros");
            // Micros are millionths of the currency unit, e.g. 1990000 gives 1.99.
            price_amount = price_amount_micros/(float)1000000;
        }
    }

    public interface BillingManagerListener{
        void onItemNotOwned();

        void onItemAlredyOwned();

        void onError();

        void onItemUnavailable();

        void onBillingUnavalible();

        void onUserCanceled();

        void onResultOk();
    }
}
