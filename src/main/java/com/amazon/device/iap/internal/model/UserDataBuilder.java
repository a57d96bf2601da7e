/*
 * Chained setters collect a user id and a marketplace, and build() makes a UserData from them,
 * with null for any value not set; ResponseCommand fills both from the Appstore's answer.
 */
package com.amazon.device.iap.internal.model;

import com.amazon.device.iap.model.UserData;

public class UserDataBuilder {
    private String userId;
    private String marketplace;

    public UserDataBuilder setUserId(final String userId) {
        this.userId = userId;
        return this;
    }

    public UserDataBuilder setMarketplace(final String marketplace) {
        this.marketplace = marketplace;
        return this;
    }

    public UserData build() {
        return new UserData(this.userId, this.marketplace);
    }
}
