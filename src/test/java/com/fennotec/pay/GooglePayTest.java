/*
 * Runs the SDK's in-app payment under Robolectric against a test Host and its server. setUp
 * launches the host, initializes BJGameSdk and adds product gem_100 to BillingService. Each test
 * logs in through the email form where needed, calls sdk.pay and waits on an Order listener for
 * its first answer. The tests cover a purchase the store leaves unpaid, a paid one that is
 * verified, a verification retried after a network failure, paying without a login, a server
 * refusal, another account's order and restoring an owned purchase.
 */
package com.fennotec.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.android.vending.billing.BillingService;
import com.fennotec.android.activity.ForeignPayActivity;
import com.fennotec.pay.api.PurchaseReporter;
import com.fennotec.pay.helper.PayRequest;
import com.misavio.android.BJGameSdk;
import com.misavio.android.helper.LoginResultHolder;
import com.peltatia.base.api.SdkStrings;
import com.peltatia.base.api.callbacklistener.BaseSdkError;
import com.peltatia.base.api.callbacklistener.OrderCallbackListener;
import com.peltatia.base.api.helper.PayResultCache;
import com.peltatia.base.api.model.UserInfoStore;
import com.peltatia.base.api.model.UserParcelable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import host.Host;

@RunWith(RobolectricTestRunner.class)
public class GooglePayTest {
    private Host host;
    private BJGameSdk sdk;

    /**
     * Records the pay listener's outcome; the fields are volatile so that values written by
     * callbacks are seen by the test thread waiting in await.
     */
    static class Order implements OrderCallbackListener {
        volatile String order, bsTradeNo;
        volatile BaseSdkError error;

        /**
         * Success stores the game's order number, and the message, which the tests compare with
         * the server's order_no.
         */
        public void onSuccess(String godOrder, String message) {
            order = godOrder;
            bsTradeNo = message;
        }

        public void onError(String godOrder, BaseSdkError e) {
            error = e;
        }

        public void onFailed(String godOrder, BaseSdkError e) {
            error = e;
        }

        Order await(Host host) {
            // Ends on the first answer of either kind, with a 30000 ms limit.
            host.until("the payment's answer", () -> order != null || error != null, 30000);
            return this;
        }
    }

    @Before
    public void setUp() throws Exception {
        host = new Host();
        Activity main = host.launch();
        sdk = BJGameSdk.initialize(false, main, Host.APP_ID, Host.APP_ID, Host.APP_KEY, "1", null);
        BillingService.addProduct("gem_100", "inapp", "100 gems", 990000, "USD");
    }

    @After
    public void tearDown() {
        host.stop();
    }

    private void logIn() {
        host.server.addAccount("payer@example.com", "secret123");
        // The login listener ignores its answers; the login is detected below through
        // sessionHelper.isUserLogin instead.
        sdk.login(new com.peltatia.base.api.callbacklistener.CallbackListener() {
            public void onSuccess(android.os.Bundle b) {
            }

            public void onError(BaseSdkError e) {
            }

            public void onFailed(BaseSdkError e) {
            }
        });
        host.until("login screen", () -> host.top().getClass().getSimpleName().equals("Login_RegActivity"), 20000);
        // Switches the login screen to the email form before its fields are filled.
        host.tap("bsgamesdk_id_email_switch");
        host.type("bsgamesdk_id_et_account", "payer@example.com");
        host.type("bsgamesdk_id_et_password", "secret123");
        host.tap("bsgamesdk_id_login");
        host.until("the login", () -> SdkStrings.sessionHelper.isUserLogin(host.top()), 20000);
    }

    private Order pay(String outTradeNo) {
        Order order = new Order();
        sdk.pay("", "gem_100", "Server 7", "s7", "1", "{}", "https://game.example/notify", outTradeNo, order);
        return order.await(host);
    }

    @Test
    public void theStoreLeavesItUnpaidAndTheOrderHasThePaysServer() throws Exception {
        logIn();
        Order order = pay("G1");
        // Without setPaying(true) the store leaves the purchase unpaid, which pay answers as error
        // 1000 with the cancel message. The server must still hold the created order with the
        // server id "s7" given to pay.
        assertEquals(1000, order.error.getErrorCode());
        assertEquals("The payment was cancelled.", order.error.getErrorMessage());
        assertEquals("s7", host.server.orders().get(0).getString("server_id"));
    }

    @Test
    public void aPaidPurchaseIsConsumedVerifiedAndReported() throws Exception {
        logIn();
        BillingService.setPaying(true);
        Order order = pay("G2");
        assertEquals("G2", order.order);
        JSONObject saved = host.server.orders().get(0);
        // The trade number from onSuccess must equal the order_no the server saved.
        assertEquals(order.bsTradeNo, saved.getString("order_no"));
        host.until("the order paid", () -> "paid".equals(host.server.orders().get(0).optString("status")), 20000);
        // Verification must mark the one order paid without creating a second one.
        assertEquals(1, host.server.orders().size());
    }

    @Test
    public void aVerificationLostOnTheNetworkIsReportedAgain() {
        // Shortens the reporter's first retry delay to 200 ms so that the retry happens within the
        // test's wait.
        ReflectionHelpers.setStaticField(PurchaseReporter.class, "firstDelayMillis", 200L);
        logIn();
        BillingService.setPaying(true);
        // With purchase.verify unavailable, pay answers with the failure message; after clear(),
        // the reporter must still get the order to paid.
        host.server.unavailable.add("purchase.verify");
        Order order = new Order();
        sdk.pay("", "gem_100", "Server 1", "s1", "1", "{}", "", "G3", order);
        order.await(host);
        assertEquals("The payment failed.", order.error.getErrorMessage());
        host.server.unavailable.clear();
        host.until("the reporter's verification", () -> "paid".equals(host.server.orders().get(0).optString("status")), 20000);
    }

    @Test
    public void withoutALoginTheDialogEndsIn3001AlsoAfterALogout() {
        Order order = new Order();
        sdk.pay("", "gem_100", "Server 1", "s1", "1", "{}", "", "G4", order);
        host.until("the login dialog", () -> host.top() instanceof ForeignPayActivity, 20000);
        // Tapping OK on the dialog that ForeignPayActivity shows without a login ends the payment
        // with 3001.
        host.tap("OK");
        assertEquals(3001, order.await(host).error.getErrorCode());

        logIn();
        // Clearing the session after a real login must lead to the same 3001 as never having
        // logged in.
        SdkStrings.sessionHelper.clearLogin(host.top());
        Order after = new Order();
        sdk.pay("", "gem_100", "Server 1", "s1", "1", "{}", "", "G5", after);
        host.until("the login dialog", () -> host.top() instanceof ForeignPayActivity, 20000);
        host.tap("OK");
        assertEquals(3001, after.await(host).error.getErrorCode());
    }

    @Test
    public void anOrderTheServerRefusesIs2001() {
        logIn();
        UserInfoStore store = new UserInfoStore(host.top());
        UserParcelable user = store.getUser();
        // Overwrites the saved access token, so the server refuses the order and pay answers 2001.
        user.access_token = "expired";
        store.saveUser(user);
        assertEquals(2001, pay("G5").error.getErrorCode());
    }

    @Test
    public void anotherAccountsOrderIs7005() {
        logIn();
        PayRequest request = new PayRequest();
        request.uid = "999";
        request.product_id = "gem_100";
        // Marks request code 77 in PayResultCache.locks, then launches ForeignPayActivity directly
        // with a request for uid "999" instead of going through sdk.pay.
        PayResultCache.locks.put(77, 77);
        Intent intent = LoginResultHolder.launch(host.top(), ForeignPayActivity.class, 77, "pay").putExtra("request", request);
        host.top().startActivity(intent);
        // The pay screen's result appears in PayResultCache.results under 77 and must name the
        // account mismatch, with an activity still on top afterwards.
        host.until("the pay screen's answer", () -> PayResultCache.results.containsKey(77), 20000);
        assertTrue(PayResultCache.results.get(77).contains("This order belongs to another account."));
        assertNotNull(host.top());
    }

    @Test
    public void anOwnedPurchaseIsRestoredAtTheNextPayment() throws Exception {
        logIn();
        // The first pay leaves gem_100 unpaid; redeem then makes the store own it, and the test
        // expects the next payment to restore and verify that purchase.
        pay("G6");
        BillingService.redeem(host.top().getPackageName(), "gem_100");
        pay("G7");
        host.until("the restored purchase verified", () -> host.server.orders().stream()
                .anyMatch(o -> "paid".equals(o.optString("status"))), 20000);
    }
}
