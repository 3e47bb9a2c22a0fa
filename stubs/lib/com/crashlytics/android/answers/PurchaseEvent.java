// Stand-in for the Answers analytics library (Fabric): the purchase event and its attributes.
package com.crashlytics.android.answers;

import java.math.BigDecimal;
import java.util.Currency;

/**
 * Each attribute is only kept for this stub's log line, unlike Answers, which sends purchase
 * events to its service.
 */
public class PurchaseEvent extends AnswersEvent {

    public PurchaseEvent() {
        super("purchase");
    }

    public PurchaseEvent putItemPrice(BigDecimal itemPrice) {
        put("itemPrice", itemPrice);
        return this;
    }

    public PurchaseEvent putCurrency(Currency currency) {
        put("currency", currency);
        return this;
    }

    public PurchaseEvent putItemName(String itemName) {
        put("itemName", itemName);
        return this;
    }

    public PurchaseEvent putItemType(String itemType) {
        put("itemType", itemType);
        return this;
    }

    public PurchaseEvent putItemId(String itemId) {
        put("itemId", itemId);
        return this;
    }

    public PurchaseEvent putSuccess(boolean success) {
        put("success", success);
        return this;
    }
}
