/*
 * Exercises both purchase command versions against a StandInAppstore under Robolectric and checks
 * what reaches the app's PurchasingListener. Each test feeds a command either the result of
 * appstore.purchase or a hand-made SuccessResult. It then drains the main looper so the response
 * posted there reaches the listener registered before every test. The PurchasingRegistry and
 * RequestIdStore singletons keep state between tests, so each test registers its listener again
 * and relies on its own fresh RequestId.
 */
package com.amazon.device.iap.internal.response.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.internal.PurchasingRegistry;
import com.amazon.device.iap.internal.response.ResponseHandler;
import com.amazon.device.iap.internal.storage.RequestIdStore;
import com.amazon.device.iap.model.ProductType;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.RequestId;
import com.amazon.venezia.command.StandInAppstore;
import com.amazon.venezia.command.SuccessResult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PurchaseCommandTest {
    private final Application context = RuntimeEnvironment.getApplication();
    private final List<PurchaseResponse> heard = new ArrayList<PurchaseResponse>();
    private final StandInAppstore appstore = new StandInAppstore();
    private boolean finished;
    /**
     * Each test instance builds a new handler and so a new random RequestId. onFinish only records
     * that the command ended, which the v1 unknown-request test reads.
     */
    private final ResponseHandler handler = new ResponseHandler(new RequestId()) {
        @Override
        public void onFinish() {
            finished = true;
        }
    };

    @Before
    public void registerListener() {
        // The listener is registered anew before each test because the registry is shared and one
        // test replaces the listener with null.
        PurchasingRegistry.getInstance().registerListener(context, new PurchasingListener() {
            public void onPurchaseResponse(PurchaseResponse response) {
                // Fails the test if a response arrives on any thread other than the main one.
                assertSame(Looper.getMainLooper(), Looper.myLooper());
                heard.add(response);
            }
        });
    }

    /**
     * Idles the main looper so the posted response is delivered, then takes the single response
     * heard. Removing it means a later call in the same test sees only newer responses. Its id
     * must match the handler's and its user data the u1/US purchase.
     */
    private PurchaseResponse only() {
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, heard.size());
        PurchaseResponse response = heard.remove(0);
        assertSame(handler.getRequestId(), response.getRequestId());
        assertEquals("u1", response.getUserData().getUserId());
        assertEquals("US", response.getUserData().getMarketplace());
        return response;
    }

    /**
     * Builds a successful appstore result for u1 in US whose receipt is the given raw string, so
     * receipt parsing can be tested apart from the appstore.
     */
    private static SuccessResult answer(String receipt) {
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("userId", "u1");
        data.put("marketplace", "US");
        data.put("receipt", receipt);
        return new SuccessResult(data);
    }

    @Test
    public void v2UnpaidGivesFailedWithoutReceipt() throws Exception {
        // An unpaid sku still makes execute return true, while the response reports FAILED.
        assertTrue(new PurchaseCommandV2(handler).execute(appstore.purchase("u1", "US", "gems100")));
        PurchaseResponse response = only();
        assertEquals(PurchaseResponse.RequestStatus.FAILED, response.getRequestStatus());
        assertNull(response.getReceipt());
    }

    @Test
    public void v2PaidGivesSuccessWithReceipt() throws Exception {
        appstore.setPaid("gems100", "CONSUMABLE");
        new PurchaseCommandV2(handler).execute(appstore.purchase("u1", "US", "gems100"));
        PurchaseResponse response = only();
        assertEquals(PurchaseResponse.RequestStatus.SUCCESSFUL, response.getRequestStatus());
        assertEquals("gems100", response.getReceipt().getSku());
        assertEquals(ProductType.CONSUMABLE, response.getReceipt().getProductType());
    }

    @Test
    public void v2EmptyUnreadableOrIncompleteReceiptGivesFailed() {
        // The three receipts are empty, not JSON, and JSON that the test name marks as incomplete.
        String[] receipts = {"", "{not json",
            "{\"orderStatus\":\"SUCCESSFUL\",\"sku\":\"gems100\",\"itemType\":\"CONSUMABLE\",\"purchaseDate\":1}"};
        for (String receipt : receipts) {
            // For each receipt, execute returns false, yet a FAILED response without a receipt
            // still reaches the listener.
            assertEquals(false, new PurchaseCommandV2(handler).execute(answer(receipt)));
            PurchaseResponse response = only();
            assertEquals(receipt, PurchaseResponse.RequestStatus.FAILED, response.getRequestStatus());
            assertNull(response.getReceipt());
        }
    }

    /**
     * Counts the entries in the PendingPurchaseDAO preferences file, where v1 keeps receipts.
     */
    private int pendingReceipts() {
        return context.getSharedPreferences("PendingPurchaseDAO", Context.MODE_PRIVATE).getAll().size();
    }

    @Test
    public void v1KeepsPendingReceiptOfPaidConsumableOnly() throws Exception {
        // v1 only answers request ids found in RequestIdStore, and the unknown-request test below
        // leaves this step out.
        RequestIdStore.getInstance().add(handler.getRequestId().toString());
        appstore.setPaid("gems100", "CONSUMABLE");
        appstore.setPaid("noads", "ENTITLED");
        new PurchaseCommandV1(handler).execute(appstore.purchase("u1", "US", "gems100"));
        assertEquals(PurchaseResponse.RequestStatus.SUCCESSFUL, only().getRequestStatus());
        assertEquals(1, pendingReceipts());

        // A paid ENTITLED purchase gets its receipt but leaves the count at 1, so only the
        // consumable's receipt was kept.
        new PurchaseCommandV1(handler).execute(appstore.purchase("u1", "US", "noads"));
        assertEquals(ProductType.ENTITLED, only().getReceipt().getProductType());
        assertEquals(1, pendingReceipts());
    }

    @Test
    public void v1UnknownRequestFinishesWithoutResponse() throws Exception {
        appstore.setPaid("gems100", "CONSUMABLE");
        assertTrue(new PurchaseCommandV1(handler).execute(appstore.purchase("u1", "US", "gems100")));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(finished);
        assertTrue(heard.isEmpty());
        assertEquals(0, pendingReceipts());
    }

    @Test
    public void noListenerDropsResponseWithLogLine() throws Exception {
        // With null registered, the response is logged under the tag ResponseHandler instead of
        // delivered. The next @Before puts a listener back.
        PurchasingRegistry.getInstance().registerListener(context, null);
        new PurchaseCommandV2(handler).execute(appstore.purchase("u1", "US", "gems100"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(heard.isEmpty());
        assertTrue(ShadowLog.getLogsForTag("ResponseHandler").get(0).msg.contains("Dropping response"));
    }
}
