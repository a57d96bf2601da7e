/*
 * Stores a pending purchase as a JSON record of request id, user id and receipt JSON, kept under
 * its receipt id in the private SharedPreferences file named by PREFERENCES_NAME. It gets the
 * Context from PurchasingRegistry, so registerListener must run before insert.
 */
package com.amazon.device.iap.internal.storage;

import android.content.Context;

import com.amazon.device.iap.internal.PurchasingRegistry;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the receipts of consumable purchases, pending until the app fulfills them,
 * in the app's SharedPreferences.
 */
public final class PendingPurchaseDAO {
    static final String PREFERENCES_NAME = "PendingPurchaseDAO";
    private static final PendingPurchaseDAO INSTANCE = new PendingPurchaseDAO();

    public static PendingPurchaseDAO getInstance() {
        return INSTANCE;
    }

    public void insert(final String requestId, final String userId, final String receiptId,
            final String receiptJson) throws JSONException {
        JSONObject record = new JSONObject();
        record.put("requestId", requestId);
        record.put("userId", userId);
        // receiptJson is put as a string, so it is stored escaped inside the record rather than as
        // a nested object.
        record.put("receipt", receiptJson);
        // The key is the receipt id, so a second insert for the same receipt replaces the first;
        // commit writes synchronously.
        PurchasingRegistry.getInstance().getContext()
                .getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)
                .edit().putString(receiptId, record.toString()).commit();
    }
}
