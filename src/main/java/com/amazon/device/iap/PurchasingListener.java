package com.amazon.device.iap;

import com.amazon.device.iap.model.PurchaseResponse;

/**
 * Implemented by the app to hear the answers to its purchases.
 */
public interface PurchasingListener {
    void onPurchaseResponse(PurchaseResponse purchaseResponse);
}
