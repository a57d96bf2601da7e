/*
 * Holds the immutable answer to one purchase request: its request id, status, user data and
 * receipt. The constructor checks none of these, so any of them may be null.
 * RequestStatus.safeValueOf turns a status name into an enum value without throwing.
 */
package com.amazon.device.iap.model;

/**
 * The answer to a purchase, handed to the app's PurchasingListener.
 */
public final class PurchaseResponse {
    public enum RequestStatus {
        SUCCESSFUL, FAILED, INVALID_SKU, ALREADY_PURCHASED, NOT_SUPPORTED;

        /** The status of that name, or null for a name that is none of them. */
        public static RequestStatus safeValueOf(final String name) {
            try {
                // valueOf throws for null or for an unknown name, and both cases return null here;
                // for example "FAILED" gives FAILED, but "failed" gives null.
                return valueOf(name);
            } catch (Exception e) {
                return null;
            }
        }
    }

    private final RequestId requestId;
    private final RequestStatus requestStatus;
    private final UserData userData;
    private final Receipt receipt;

    public PurchaseResponse(final RequestId requestId, final RequestStatus requestStatus,
            final UserData userData, final Receipt receipt) {
        this.requestId = requestId;
        this.requestStatus = requestStatus;
        this.userData = userData;
        this.receipt = receipt;
    }

    public RequestId getRequestId() {
        return this.requestId;
    }

    public RequestStatus getRequestStatus() {
        return this.requestStatus;
    }

    public UserData getUserData() {
        return this.userData;
    }

    public Receipt getReceipt() {
        return this.receipt;
    }

    @Override
    public String toString() {
        // Only the request id and status go into the text, so a logged response shows neither the
        // user data nor the receipt.
        return "PurchaseResponse(" + requestId + ", " + requestStatus + ")";
    }
}
