/*
 * Drives the in-app purchase path of VmgeSDK.showIAP against the local SdkServer and the Store
 * billing helpers, with player01 signed in before each test. Payments records what the game's
 * listener hears, payPaths() lists the server requests that are not /account/ calls, and
 * awaitAlert() returns the shown dialog as "title|message". The tests cover input validation, an
 * unpaid store answer, a paid purchase with verification and tracking, and a server refusing an
 * order. They also cover product details and how billing behaves on resume, destroy and logout.
 */
package com.calsaza.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.appsflyer.AppsFlyerLib;
import com.calsaza.sdk.models.SDKUtil;
import com.google.gson.JsonObject;

import app.settings.Strings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import standin.SdkServer;
import testsupport.AppTestCase;
import testsupport.Store;

public class PaymentTest extends AppTestCase {
    private static final String GEM60 = "com.megagame.daichien.gem60";

    /** Records what the game's payment listener hears. */
    static class Payments implements VmgeSDK.OnPaymentIAPListener {
        /**
         * Outcomes in arrival order; tests wait on the list's size to know a callback has come.
         */
        final List<String> outcomes = new ArrayList<>();

        @Override
        public void onPaymentSuccessful(String message) {
            outcomes.add("ok|" + message);
        }

        @Override
        public void onPaymentFailed(String message, int code, String data) {
            // Puts the failure code first so that code and message compare as one string, for
            // example "1|You have cancelled the transaction.".
            outcomes.add(code + "|" + message);
        }
    }

    /**
     * Server account of the signed-in player; its userId is the first value passed to showIAP.
     */
    private SdkServer.Account player;

    @Before
    public void signIn() {
        // Logs player01 in through the login screens; dismissing the returned dialog leaves no
        // login dialog showing when the payment steps begin.
        signedIn(new Logins(), "player01", "secret1").dismiss();
        player = server.account("player01");
    }

    private void buy(String orderId, Payments payments) {
        // Argument order, as the /pay/init body checked below confirms: user id, product id, order
        // id, order info, amount, server, role, extra info, then the listener.
        sdk.showIAP(activity, player.userId, GEM60, orderId, "Goi 60", "22000", "s1", "r9", "VND", payments);
    }

    private List<String> payPaths() {
        List<String> paths = new ArrayList<>(paths());
        // Drops the sign-in calls so only payment requests remain; an empty list means showIAP
        // sent nothing to the server.
        paths.removeIf(path -> path.startsWith("/account/"));
        return paths;
    }

    @Test
    public void eachMissingValueShowsItsMessageAndSendsNothing() {
        Payments payments = new Payments();
        // Index i holds the message expected when value i of the array below is blanked (product
        // id, order id, amount, server, user id); index 5 is the message for a null listener.
        String[] messages = {Strings.iapInvalidMsg0, Strings.iapInvalidMsg1, Strings.iapInvalidMsg5,
                Strings.iapInvalidMsg2, Strings.iapInvalidMsg3, Strings.iapInvalidMsg4};
        for (int missing = 0; missing < messages.length; missing++) {
            String[] values = {GEM60, "ORD-1", "22000", "s1", player.userId};
            // When missing is 5, all five values stay valid and only the listener passed below is
            // null.
            if (missing < values.length)
                values[missing] = missing % 2 == 0 ? "" : null;
            sdk.showIAP(activity, values[4], values[0], values[1], "Goi 60", values[2], values[3], "r9", "VND",
                    missing == 5 ? null : payments);
            assertEquals(Strings.popupTitleError + "|" + messages[missing], awaitAlert());
        }
        assertTrue(payPaths().isEmpty());
        // Invalid input only shows a dialog; the listener hears nothing.
        assertTrue(payments.outcomes.isEmpty());
    }

    @Test
    public void unpaidPurchaseReachesTheListenerThenItsDialogAndCanStartAgain() {
        Payments payments = new Payments();
        // The second buy comes while the first is still running and yields no second outcome and
        // no second /pay/init, as the assertions below show.
        buy("ORD-1", payments);
        buy("ORD-2", payments);

        await("the store's answer", () -> !payments.outcomes.isEmpty());
        // No purchase was queued with Store.payNext, so the billing flow ends unpaid and the
        // listener gets code 1 with the cancel message.
        assertEquals(Collections.singletonList("1|You have cancelled the transaction."), payments.outcomes);
        // iapTitleFail carries an @code placeholder, which is replaced by the failure code, here
        // 1.
        assertEquals(Strings.iapTitleFail.replace("@code", "1") + "|You have cancelled the transaction.", awaitAlert());
        assertEquals(Collections.singletonList("/pay/init"), payPaths());
        JsonObject order = server.order("ORD-1").request;
        assertEquals(GEM60, order.get("productid").getAsString());
        assertEquals("player01", order.get("username").getAsString());
        // The order info reaches the server form-encoded, so the space in "Goi 60" becomes '+'.
        assertEquals("Goi+60", order.get("orderinfo").getAsString());
        assertEquals("22000", order.get("amount").getAsString());
        assertEquals("s1", order.get("server").getAsString());
        assertEquals("r9", order.get("character").getAsString());
        assertEquals("VND", order.get("extrainfo").getAsString());
        assertEquals("google", order.get("paymentmethod").getAsString());
        assertEquals(SDKUtil.client_id, order.get("clientid").getAsString());
        // The order signature is the MD5 of client_id, username, order id, amount, product id,
        // payment method and client_key, concatenated in that order.
        assertEquals(md5(SDKUtil.client_id + "player01" + "ORD-1" + "22000" + GEM60 + "google" + SDKUtil.client_key),
                order.get("signature").getAsString());
        // The first BillingClient log entry shows that the purchase flow was launched for this
        // product.
        assertEquals("purchase flow for " + GEM60, ShadowLog.getLogsForTag("BillingClient").get(0).msg);

        // Once the first purchase has answered, a new buy is accepted again and sends its own
        // /pay/init.
        buy("ORD-2", payments);
        await("the second answer", () -> payments.outcomes.size() == 2);
        assertEquals(Arrays.asList("/pay/init", "/pay/init"), payPaths());
    }

    @Test
    public void purchaseAfterLogoutAndANewLoginReachesTheStore() {
        // Logout ends billing, as the last test shows, so this checks that a later login brings up
        // a client that can reach the store again.
        sdk.logout(null);
        signedIn(new Logins(), "player02", "secret2").dismiss();
        player = server.account("player02");
        Payments payments = new Payments();

        buy("ORD-3", payments);

        await("the store's answer", () -> !payments.outcomes.isEmpty());
        assertEquals(Collections.singletonList("1|You have cancelled the transaction."), payments.outcomes);
    }

    /**
     * Wraps SDKUtil.MD5's checked exception so that expected signatures can be built inline.
     */
    private static String md5(String text) {
        try {
            return SDKUtil.MD5(text);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Test
    public void paidPurchaseIsConsumedVerifiedTrackedAndShown() throws Exception {
        Payments payments = new Payments();
        Purchase purchase = Store.purchase("GPA.1234-5678", "token-abc");
        // Queues this purchase as the result of the next purchase flow, so the buy below comes
        // back paid.
        Store.payNext(sdk, purchase);

        buy("ORD-7", payments);

        await("the payment outcome", () -> !payments.outcomes.isEmpty());
        assertEquals(Collections.singletonList("ok|" + Strings.iapSuccessMsg0), payments.outcomes);
        assertEquals(Strings.iapTitleSuccess + "|" + Strings.iapSuccessMsg0, awaitAlert());
        // An empty held list means the paid purchase was consumed.
        assertTrue(Store.held(sdk).isEmpty());
        JsonObject verify = server.order("ORD-7").verifyRequest;
        assertEquals("token-abc", verify.get("iapresponsive").getAsString());
        assertEquals("GPA.1234-5678", verify.get("transactionid").getAsString());
        // The verify signature is the MD5 of client_id, order id, store transaction id and
        // client_key, in that order.
        assertEquals(md5(SDKUtil.client_id + "ORD-7" + "GPA.1234-5678" + SDKUtil.client_key),
                verify.get("signature").getAsString());
        assertTrue(AppsFlyerLib.getInstance().eventNames.contains("af_purchase"));

        // The store reports the same purchase again: the server refuses the verified order.
        Store.appListener(sdk).onPurchasesUpdated(
                BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(),
                Collections.singletonList(purchase));
        // The same purchase reported again goes to verification once more; the server's refusal
        // reaches the listener as a second outcome.
        await("the refusal", () -> payments.outcomes.size() == 2);
        // Code 8 comes with the server's own message text, passed through unchanged.
        assertEquals("8|Đơn hàng đã được xác nhận", payments.outcomes.get(1));
    }

    @Test
    public void orderRefusedByTheServerReachesTheListenerWithItsCodeAndMessage() {
        Payments payments = new Payments();
        buy("ORD-1", payments);
        await("the first answer", () -> payments.outcomes.size() == 1);

        // Reusing ORD-1 makes the server refuse the order at /pay/init, so no second purchase flow
        // is launched.
        buy("ORD-1", payments);

        await("the refusal", () -> payments.outcomes.size() == 2);
        assertEquals("6|Đơn hàng đã tồn tại", payments.outcomes.get(1));
        // Exactly one BillingClient log entry confirms that the refused order never reached the
        // store.
        assertEquals(1, ShadowLog.getLogsForTag("BillingClient").size());
    }

    @Test
    public void productsDetailListsTheConfiguredIdsOnceBillingHasConnected() {
        final List<String> ids = new ArrayList<>();
        // A one-element array lets the anonymous listener record the failure code.
        final int[] failure = {0};
        VmgeSDK.OnLoadProductIAPListener listener = new VmgeSDK.OnLoadProductIAPListener() {
            @Override
            public void onLoadFail(int code, String message) {
                failure[0] = code;
            }

            @Override
            public void onLoadSuccessful(List<ProductDetails> products) {
                for (ProductDetails product : products)
                    ids.add(product.getProductId());
            }
        };

        sdk.getProductsDetail(listener);
        // The product ids come back synchronously, in the configured order of
        // SDKUtil.iap_product_ids.
        assertEquals(SDKUtil.iap_product_ids, ids);
        assertEquals(3, ids.size());

        // A freshly constructed VmgeSDK has not run idle(), so its billing client is not yet
        // connected.
        VmgeSDK notConnected = new VmgeSDK(activity);
        ids.clear();
        notConnected.getProductsDetail(listener);
        // Without a connected client, getProductsDetail reports code -2 and lists nothing.
        assertEquals(-2, failure[0]);
        assertTrue(ids.isEmpty());
    }

    @Test
    public void resumeConsumesHeldPurchasesAndDestroyOrLogoutEndBilling() throws Exception {
        // Two purchases left unconsumed, as if bought earlier without being consumed.
        Store.held(sdk).add(Store.purchase("GPA.1", "token-1"));
        Store.held(sdk).add(Store.purchase("GPA.2", "token-2"));

        // VmgeSDKOnResume consumes the held purchases; idle() lets the queued consume work finish.
        sdk.VmgeSDKOnResume();
        idle();

        assertTrue(Store.held(sdk).isEmpty());
        BillingClient client = Store.client(sdk);
        assertTrue(client.isReady());
        // VmgeSDKOnDestroy ends the billing connection.
        sdk.VmgeSDKOnDestroy();
        assertFalse(client.isReady());

        // A new VmgeSDK connects its own client once idle() has run, and logout then ends that
        // connection too.
        VmgeSDK again = new VmgeSDK(activity);
        idle();
        client = Store.client(again);
        assertTrue(client.isReady());
        again.logout(null);
        assertFalse(client.isReady());
    }
}
