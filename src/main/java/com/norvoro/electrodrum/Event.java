/*
 * Sends analytics events through Crashlytics Answers: generic custom events with one attribute, a
 * purchase event built from a billing Sku, and fixed-name events for sharing and dialog
 * cancellation. Each method is static, keeps no state and logs at once.
 */
package com.norvoro.electrodrum;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.crashlytics.android.answers.PurchaseEvent;
import com.norvoro.electrodrum.billing.BillingManager;

import java.math.BigDecimal;
import java.util.Currency;

public class Event {

    public static void send(String event, String attribute, String value) {
        Answers.getInstance().logCustom(new CustomEvent(event).putCustomAttribute(attribute, value));
    }

    /**
     * Currency.getInstance throws IllegalArgumentException when price_currency_code is not a valid
     * ISO 4217 code, and each purchase sent here is marked successful.
     */
    public static void sendPurchase(BillingManager.Sku sku) {
        Answers.getInstance().logPurchase(new PurchaseEvent()
                .putItemPrice(BigDecimal.valueOf(sku.price_amount))
                .putCurrency(Currency.getInstance(sku.price_currency_code))
                .putItemName(sku.title)
                .putItemType(sku.type)
                .putItemId(sku.productId)
                .putSuccess(true));
    }

    public static void sendShare(String attribute) {
        Answers.getInstance().logCustom(new CustomEvent("SHARE").putCustomAttribute("SHARE_TYPE", attribute));
    }

    /**
     * The event name and the attribute key are both CANCEL_DIALOG, so the argument is the only
     * value that varies.
     */
    public static void sendCancel(String attribute) {
        Answers.getInstance().logCustom(new CustomEvent("CANCEL_DIALOG").putCustomAttribute("CANCEL_DIALOG", attribute));
    }
}
