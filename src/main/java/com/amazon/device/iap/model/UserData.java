package com.amazon.device.iap.model;

/**
 * The Appstore user and marketplace a response belongs to.
 */
public final class UserData {
    private final String userId;
    private final String marketplace;

    public UserData(final String userId, final String marketplace) {
        this.userId = userId;
        this.marketplace = marketplace;
    }

    public String getUserId() {
        return this.userId;
    }

    public String getMarketplace() {
        return this.marketplace;
    }
}
