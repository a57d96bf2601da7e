/*
 * Delivers one response to the app's PurchasingListener and then runs an optional follow-up
 * callback. As a Runnable, it lets the caller post the delivery to a thread. Only a
 * PurchaseResponse reaches the listener; any other type is logged with the handler's request id.
 */
package com.amazon.device.iap.internal.response;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.internal.util.Logger;
import com.amazon.device.iap.model.PurchaseResponse;

/**
 * Hands one response to the app's listener on the main thread, then runs the callback.
 */
public class ResponseRunnable implements Runnable {
    private final ResponseHandler handler;
    private final Object response;
    private final PurchasingListener listener;
    private final ResponseCallback callback;

    public ResponseRunnable(final ResponseHandler handler, final Object response,
            final PurchasingListener listener, final ResponseCallback callback) {
        this.handler = handler;
        this.response = response;
        this.listener = listener;
        this.callback = callback;
    }

    @Override
    public void run() {
        if (response instanceof PurchaseResponse) {
            listener.onPurchaseResponse((PurchaseResponse) response);
        } else {
            Logger.error(ResponseHandler.TAG, "Unknown response type for request "
                    + handler.getRequestId() + ": " + response);
        }
        // The callback runs even when the response type was unknown and nothing reached the
        // listener; null means there is no follow-up.
        if (callback != null) {
            callback.run();
        }
    }
}
