// Stand-in for the Amazon Appstore, a billing service that is not rebuilt: it answers a purchase
// of a sku by a user. Every sku is unpaid unless a test's own call to setPaid makes it paid.
package com.amazon.venezia.command;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class StandInAppstore {
    private final Map<String, String> paidSkus = new HashMap<String, String>();

    /** For tests only: answers purchases of this sku as paid, with this item type. */
    public void setPaid(final String sku, final String itemType) {
        paidSkus.put(sku, itemType);
    }

    public SuccessResult purchase(final String userId, final String marketplace, final String sku)
            throws JSONException {
        JSONObject receipt = new JSONObject().put("sku", sku);
        String itemType = paidSkus.get(sku);
        if (itemType == null) {
            receipt.put("orderStatus", "FAILED");
        } else {
            receipt.put("orderStatus", "SUCCESSFUL").put("itemType", itemType)
                    .put("receiptId", UUID.randomUUID().toString())
                    .put("purchaseDate", System.currentTimeMillis());
        }
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("userId", userId);
        data.put("marketplace", marketplace);
        data.put("receipt", receipt.toString());
        return new SuccessResult(data);
    }
}
