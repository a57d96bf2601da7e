/*
 * Turns the result of a version 2.0 purchase command into a PurchaseResponse dispatched through
 * the command's response handler. handleSuccess reads the request id from the command data, and
 * the user id, marketplace and receipt JSON from the result data. An absent or empty receipt
 * yields a FAILED response and a false return. Otherwise the receipt's orderStatus becomes the
 * response status. The receipt is parsed only when that status is SUCCESSFUL, and a parse failure
 * also sends FAILED and returns false.
 */
package com.amazon.device.iap.internal.response.purchase;

import com.amazon.device.iap.internal.response.ResponseHandler;
import com.amazon.device.iap.internal.model.PurchaseResponseBuilder;
import com.amazon.device.iap.internal.model.UserDataBuilder;
import com.amazon.device.iap.internal.util.Logger;
import com.amazon.device.iap.internal.util.ReceiptParser;
import com.amazon.device.iap.internal.util.Validator;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseResponse.RequestStatus;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserData;
import com.amazon.venezia.command.SuccessResult;

import java.util.Map;

import org.json.JSONObject;

/**
 * Handles normal 2.0 purchases.
 */
public final class PurchaseCommandV2 extends ResponseCommand {
    private static final String TAG = PurchaseCommandV2.class.getSimpleName();

    public PurchaseCommandV2(final ResponseHandler responseHandler) {
        super(responseHandler, "2.0");
    }

    @Override
    protected boolean handleSuccess(SuccessResult result) throws Exception {
        boolean success = true;
        Map data = result.getData();

        Logger.debug(TAG, "data: " + data);

        // The request id comes from the command's own data, not from the result map.
        String requestId = (String) getCommandData().get("requestId");
        String userId = (String) data.get("userId");
        String marketplace = (String) data.get("marketplace");
        String jsonString = (String) data.get("receipt");

        if (Validator.isNullOrEmpty(jsonString)) {
            success = false;

            // Uh. oh. something went wrong.  Send back a FAILED purchase response.
            sendPurchaseResponse(userId, marketplace, requestId, PurchaseResponse.RequestStatus.FAILED);
        } else {
            JSONObject jsonData = new JSONObject(jsonString);

            // getString throws if orderStatus is missing, and the JSONObject constructor throws on
            // malformed text; both propagate out of handleSuccess as declared.
            PurchaseResponse.RequestStatus purchaseStatus = PurchaseResponse.RequestStatus
                    .safeValueOf(jsonData.getString("orderStatus"));

            // Stays null for any non-successful status, so such responses carry no receipt.
            Receipt receipt = null;
            if (purchaseStatus == RequestStatus.SUCCESSFUL) {
                try {
                    receipt = ReceiptParser.parse(jsonData, userId, requestId);
                } catch (Throwable t) {

                    // Uh. oh. something went wrong.  Send back a FAILED purchase response.
                    sendPurchaseResponse(userId, marketplace, requestId, PurchaseResponse.RequestStatus.FAILED);
                    return false;
                }
            }

            // The response uses the handler's RequestId object rather than the string read above.
            final ResponseHandler responseHandler = getResponseHandler();
            UserData userData =
                    new UserDataBuilder().setUserId(userId).setMarketplace(marketplace).build();
            PurchaseResponse response =
                    new PurchaseResponseBuilder().setRequestId(responseHandler.getRequestId())
                            .setRequestStatus(purchaseStatus).setUserData(userData)
                            .setReceipt(receipt).build();
            responseHandler.getDispatcher().dispatch(response);
        }
        // True even for a failed or pending order status; false only on the two FAILED paths
        // above.
        return success;
    }
}
