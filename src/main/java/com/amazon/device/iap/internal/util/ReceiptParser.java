/*
 * Builds a Receipt from the receiptId, sku, itemType and purchaseDate fields of the Appstore's
 * receipt JSON; the user id and request id go only to the debug log.
 */
package com.amazon.device.iap.internal.util;

import com.amazon.device.iap.model.ProductType;
import com.amazon.device.iap.model.Receipt;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads a Receipt from the Appstore's receipt JSON.
 */
public final class ReceiptParser {
    private static final String TAG = ReceiptParser.class.getSimpleName();

    public static Receipt parse(final JSONObject json, final String userId, final String requestId)
            throws JSONException {
        Logger.debug(TAG, "parsing receipt of request " + requestId + " for user " + userId);
        // A missing field throws JSONException, an itemType that is not exactly a ProductType name
        // throws IllegalArgumentException from valueOf, and purchaseDate is taken as milliseconds
        // since the epoch.
        return new Receipt(json.getString("receiptId"), json.getString("sku"),
                ProductType.valueOf(json.getString("itemType")),
                new Date(json.getLong("purchaseDate")));
    }

    private ReceiptParser() {
    }
}
