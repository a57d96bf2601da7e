/*
 * Carries one request's id and delivers response objects to the registered purchasing listener on
 * the application's main thread. postResponse reads the context and listener from the shared
 * registry, and drops the response with a debug log if either is missing. Otherwise it posts a
 * runnable holding the response, listener and optional callback to the main looper. execute runs a
 * callback set through setCallback if there is one, else executeDefault, which does nothing here.
 */
package com.amazon.device.iap.internal.response;

import android.content.Context;
import android.os.Handler;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.internal.PurchasingRegistry;
import com.amazon.device.iap.internal.util.Logger;
import com.amazon.device.iap.internal.util.Validator;
import com.amazon.device.iap.model.RequestId;

public class ResponseHandler {
    static final String TAG = ResponseHandler.class.getSimpleName();

    private final ResponseDispatcher dispatcher;
    private final RequestId requestId;

    private ResponseCallback callback;

    public ResponseHandler(RequestId requestId) {
        this.requestId = requestId;
        // The dispatcher is built with this handler, so each handler has its own dispatcher for
        // its lifetime.
        this.dispatcher = new ResponseDispatcher(this);
        this.callback = null;
    }

    protected void setCallback(ResponseCallback callback) {
        this.callback = callback;
    }

    protected void sendResponse(Object response) {
        postResponse(response, null);
    }

    protected void postResponse(Object response, ResponseCallback responseCallback) {
        Validator.checkNotNull(response, "response");
        Context context = PurchasingRegistry.getInstance().getContext();
        PurchasingListener purchasingListener = PurchasingRegistry.getInstance().getPurchasingListener();
        // Both are needed: the context supplies the main looper and the listener receives the
        // response.
        if (context == null || purchasingListener == null) {
            Logger.debug(TAG, "PurchasingListener is not set. Dropping response: " + response);
        } else {
            ResponseRunnable runnable =
                    new ResponseRunnable(this, response, purchasingListener, responseCallback);
            // Posting means the runnable executes later on the main thread, not on the caller's
            // thread.
            Handler mainThreadHandler = new Handler(context.getMainLooper());
            mainThreadHandler.post(runnable);
        }
    }

    public RequestId getRequestId() {
        return this.requestId;
    }

    public ResponseDispatcher getDispatcher() {
        return this.dispatcher;
    }

    public void onFinish() {
        // no-op default implementation
    }

    public void execute() {
        if (callback != null) {
            callback.run();
        } else {
            executeDefault();
        }
    }

    public void executeDefault() {
        // no-op by default; subclasses override it
    }
}
