package com.amazon.device.iap.internal.response;

/**
 * Hands a command's responses, and its end, to the ResponseHandler it belongs to.
 */
public class ResponseDispatcher {
    private final ResponseHandler handler;

    ResponseDispatcher(final ResponseHandler handler) {
        this.handler = handler;
    }

    public void dispatch(final Object response) {
        handler.sendResponse(response);
    }

    public void onFinish() {
        handler.onFinish();
    }
}
