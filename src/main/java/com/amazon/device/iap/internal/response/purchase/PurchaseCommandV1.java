package com.amazon.device.iap.internal.response.purchase;

import com.amazon.device.iap.internal.response.ResponseHandler;
import com.amazon.device.iap.internal.model.PurchaseResponseBuilder;
import com.amazon.device.iap.internal.model.UserDataBuilder;
import com.amazon.device.iap.internal.storage.PendingPurchaseDAO;
import com.amazon.device.iap.internal.storage.RequestIdStore;
import com.amazon.device.iap.internal.util.Logger;
import com.amazon.device.iap.internal.util.ReceiptParser;
import com.amazon.device.iap.internal.util.Validator;
import com.amazon.device.iap.model.ProductType;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseResponse.RequestStatus;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserData;
import com.amazon.venezia.command.SuccessResult;

import java.util.Map;

import org.json.JSONObject;

/**
 * Handles 1.0 purchase responses.  Successful consumable purchases are also stored as
 * pending receipts.
 */
public final class PurchaseCommandV1 extends ResponseCommand {
    private static final String TAG = PurchaseCommandV1.class.getSimpleName();

    public PurchaseCommandV1(final ResponseHandler responseHandler) {
        super(responseHandler, "1.0");
    }

    /**
     * Saves the JSON receipt as a pending receipt if its order status is successful.
     *
     * @param requestId the requestId corresponding to the purchase response receipt.
     * @param userId the userId corresponding to the purchase response receipt.
     * @param jsonString the JSON representation of the receipt that needs to be saved.
     */
    private void savePendingReceipt(final String requestId, final String userId,
            final String jsonString) {
        // If any value is missing, nothing is saved and nothing is logged.
        if (requestId == null || userId == null || jsonString == null)
            return;

        // Every failure here, including JSON errors and failed inserts, is only logged; the caller
        // still dispatches the purchase response.
        try {
            JSONObject jsonData = new JSONObject(jsonString);

            PurchaseResponse.RequestStatus purchaseStatus = PurchaseResponse.RequestStatus
                    .safeValueOf(jsonData.getString("orderStatus"));

            // Only successful orders are stored; any other status is skipped without a log.
            if (purchaseStatus == RequestStatus.SUCCESSFUL) {
                Receipt receipt = ReceiptParser.parse(jsonData, userId, requestId);
                PendingPurchaseDAO dao = PendingPurchaseDAO.getInstance();
                dao.insert(requestId, userId, receipt.getReceiptId(), jsonString);
            }

        } catch (Throwable t) {
            Logger.error(TAG, "Error in savePendingReceipt: " + t);
        }
    }

    @Override
    protected boolean handleSuccess(SuccessResult result) throws Exception {
        boolean success = true;
        Map data = result.getData();

        Logger.debug(TAG, "data: " + data);

        // The request id comes from the command data, while user, marketplace and receipt come
        // from the result data.
        String requestId = (String) getCommandData().get("requestId");
        String userId = (String) data.get("userId");
        String marketplace = (String) data.get("marketplace");
        String jsonString = (String) data.get("receipt");

        // Only request ids held in RequestIdStore get a purchase response. Unknown ids just finish
        // the dispatcher and still return true.
        if (requestId != null && RequestIdStore.getInstance().contains(requestId)) {
            // A missing or empty receipt becomes a FAILED response, and the method returns false.
            if (Validator.isNullOrEmpty(jsonString)) {
                success = false;

                // Uh .oh, something went wrong. Send back a FAILED purchase response.
                sendPurchaseResponse(userId, marketplace, requestId, PurchaseResponse.RequestStatus.FAILED);
            } else {
                // Malformed JSON or a missing orderStatus throws JSONException out of
                // handleSuccess; no response is sent on that path.
                JSONObject jsonData = new JSONObject(jsonString);

                PurchaseResponse.RequestStatus purchaseStatus = PurchaseResponse.RequestStatus
                        .safeValueOf(jsonData.getString("orderStatus"));

                // Non-successful statuses are dispatched with a null receipt.
                Receipt receipt = null;
                if (purchaseStatus == RequestStatus.SUCCESSFUL) {
                    try {
                        receipt = ReceiptParser.parse(jsonData, userId, requestId);
                    } catch (Throwable t) {

                        // Uh oh, something went wrong. Send back a FAILED purchase response.
                        sendPurchaseResponse(userId, marketplace, requestId, PurchaseResponse.RequestStatus.FAILED);
                        // Returning here ensures only the FAILED response is sent and nothing is
                        // saved.
                        return false;
                    }

                    // Consumable purchases are recorded as pending receipts.
                    // Note that requestId is guaranteed to be non-null at this point.
                    if (ProductType.CONSUMABLE == receipt.getProductType()) {
                        // The pending receipt is stored before the response is dispatched.
                        savePendingReceipt(requestId, userId, jsonString);
                    }

                }

                final ResponseHandler responseHandler = getResponseHandler();
                UserData userData =
                        new UserDataBuilder().setUserId(userId).setMarketplace(marketplace)
                                .build();
                // The response carries the handler's RequestId object, not the string read from
                // the command data.
                PurchaseResponse response =
                        new PurchaseResponseBuilder().setRequestId(responseHandler.getRequestId())
                                .setRequestStatus(purchaseStatus).setUserData(userData)
                                .setReceipt(receipt).build();
                responseHandler.getDispatcher().dispatch(response);

            }
        } else {
            // Unknown request ID: just finish without sending a purchase response.
            // This is not an error, so "success" stays true.
            getResponseHandler().getDispatcher().onFinish();
        }
        return success;
    }
}
