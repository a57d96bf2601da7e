/*
 * Keeps one process-wide record of the application Context and the PurchasingListener the app
 * registered, so that code such as PendingPurchaseDAO can reach them through getInstance(). Both
 * getters return null until registerListener has run.
 */
package com.amazon.device.iap.internal;

import android.content.Context;

import com.amazon.device.iap.PurchasingListener;

/**
 * Holds the app's Context and the PurchasingListener it registered.
 */
public final class PurchasingRegistry {
    private static final PurchasingRegistry INSTANCE = new PurchasingRegistry();

    private Context context;
    private PurchasingListener purchasingListener;

    public static PurchasingRegistry getInstance() {
        return INSTANCE;
    }

    public void registerListener(final Context context, final PurchasingListener purchasingListener) {
        // The application Context is stored, not the one passed in, so an Activity passed here is
        // not held.
        this.context = context.getApplicationContext();
        this.purchasingListener = purchasingListener;
    }

    public Context getContext() {
        return this.context;
    }

    public PurchasingListener getPurchasingListener() {
        return this.purchasingListener;
    }
}
