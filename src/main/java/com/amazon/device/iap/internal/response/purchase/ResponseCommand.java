/*
 * Turns an Appstore SuccessResult into a response for the app: execute calls the subclass's
 * handleSuccess, and if that throws, it sends a FAILED PurchaseResponse instead. Each command
 * holds the ResponseHandler it answers for and a commandData map seeded with the request id and
 * version. sendPurchaseResponse builds the response with the two builders and hands it to the
 * handler's dispatcher, which passes it to the handler's sendResponse.
 */
package com.amazon.device.iap.internal.response.purchase;

import com.amazon.device.iap.internal.model.PurchaseResponseBuilder;
import com.amazon.device.iap.internal.model.UserDataBuilder;
import com.amazon.device.iap.internal.response.ResponseHandler;
import com.amazon.device.iap.internal.util.Logger;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.venezia.command.SuccessResult;

import java.util.HashMap;
import java.util.Map;

/**
 * The base of the commands that turn the Appstore's answer into a response for the app.
 */
public abstract class ResponseCommand {
    private static final String TAG = ResponseCommand.class.getSimpleName();

    private final ResponseHandler responseHandler;
    /**
     * The constructor seeds this map with requestId as a string and with version; subclasses reach
     * it through getCommandData.
     */
    private final Map<String, Object> commandData = new HashMap<String, Object>();

    public ResponseCommand(final ResponseHandler responseHandler, final String version) {
        this.responseHandler = responseHandler;
        this.commandData.put("requestId", responseHandler.getRequestId().toString());
        this.commandData.put("version", version);
    }

    protected ResponseHandler getResponseHandler() {
        return this.responseHandler;
    }

    protected Map<String, Object> getCommandData() {
        return this.commandData;
    }

    /**
     * Takes the Appstore's answer; when it cannot be handled, the app hears FAILED.
     */
    public final boolean execute(final SuccessResult result) {
        // Returns whatever handleSuccess returns; after an exception the result is false and the
        // app has already been sent FAILED.
        try {
            return handleSuccess(result);
        } catch (Exception e) {
            Logger.error(TAG, "Error handling the Appstore's answer: " + e);
            // The user id and marketplace come from the result's data map, so when they are absent
            // the FAILED response carries null for both.
            Map data = result.getData();
            // The requestId passed here is only logged; the response takes its id from the
            // handler's RequestId.
            sendPurchaseResponse((String) data.get("userId"), (String) data.get("marketplace"),
                    (String) getCommandData().get("requestId"), PurchaseResponse.RequestStatus.FAILED);
            return false;
        }
    }

    protected abstract boolean handleSuccess(SuccessResult result) throws Exception;

    protected void sendPurchaseResponse(final String userId, final String marketplace,
            final String requestId, final PurchaseResponse.RequestStatus status) {
        Logger.debug(TAG, "sending " + status + " for request " + requestId);
        // No receipt is set, so every response sent this way has a null receipt.
        PurchaseResponse response = new PurchaseResponseBuilder()
                .setRequestId(responseHandler.getRequestId()).setRequestStatus(status)
                .setUserData(new UserDataBuilder().setUserId(userId).setMarketplace(marketplace).build())
                .build();
        responseHandler.getDispatcher().dispatch(response);
    }
}
