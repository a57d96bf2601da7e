package com.amazon.device.iap.internal.response;

/**
 * Runs after a response has reached the app's listener.
 */
public interface ResponseCallback {
    void run();
}
