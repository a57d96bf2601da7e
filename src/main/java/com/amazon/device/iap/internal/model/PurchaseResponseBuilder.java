/*
 * Collects the four parts of a PurchaseResponse through chained setters, each of which returns the
 * builder. build() passes them to the PurchaseResponse constructor.
 * ResponseCommand.sendPurchaseResponse sets only the request id, status and user data, so its
 * responses carry a null receipt.
 */
package com.amazon.device.iap.internal.model;

import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.RequestId;
import com.amazon.device.iap.model.UserData;

public class PurchaseResponseBuilder {
    private RequestId requestId;
    private PurchaseResponse.RequestStatus requestStatus;
    private UserData userData;
    private Receipt receipt;

    public PurchaseResponseBuilder setRequestId(final RequestId requestId) {
        this.requestId = requestId;
        return this;
    }

    public PurchaseResponseBuilder setRequestStatus(final PurchaseResponse.RequestStatus requestStatus) {
        this.requestStatus = requestStatus;
        return this;
    }

    public PurchaseResponseBuilder setUserData(final UserData userData) {
        this.userData = userData;
        return this;
    }

    public PurchaseResponseBuilder setReceipt(final Receipt receipt) {
        this.receipt = receipt;
        return this;
    }

    /**
     * Any part left unset goes in as null, and each call makes a new response from the current
     * values.
     */
    public PurchaseResponse build() {
        return new PurchaseResponse(this.requestId, this.requestStatus, this.userData, this.receipt);
    }
}
