package com.amazon.device.iap.model;

import java.util.UUID;

/**
 * The id of one request to the Appstore.
 */
public final class RequestId {
    private final String id = UUID.randomUUID().toString();

    @Override
    public String toString() {
        return this.id;
    }
}
