package com.sdk.zzzj.bili;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.webkit.WebView;

import com.android.vending.billing.BillingService;
import com.misavio.android.activity.BSGameSdkAgreementActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import host.Host;

@RunWith(RobolectricTestRunner.class)
public class UnityBridgeTest {
    private Host host;

    @Before
    public void setUp() throws Exception {
        host = new Host();
        host.launch();
        // The Init message is awaited here so that no test calls the SDK before initialisation has
        // answered.
        BSGameSdkCenter.init(false, "m1", Host.APP_ID, "s1", Host.APP_KEY);
        host.awaitUnity("Init");
        // The price is in millionths: 990000 is why the revenue check later expects money 0.99.
        BillingService.addProduct("gem_100", "inapp", "100 gems", 990000, "USD");
    }

    @After
    public void tearDown() {
        host.stop();
    }

    static JSONObject data(String message) throws Exception {
        // A message's data field is itself JSON text, so it is parsed a second time after the
        // prefix before the first '{' is dropped.
        return new JSONObject(new JSONObject(message.substring(message.indexOf('{'))).getString("data"));
    }

    static int code(String message) throws Exception {
        return new JSONObject(message.substring(message.indexOf('{'))).getInt("code");
    }

    private JSONObject touristLogin() throws Exception {
        BSGameSdkCenter.login();
        // login opens its screen asynchronously, so the test waits for it by class name before
        // tapping.
        host.until("login screen", () -> host.top().getClass().getSimpleName().equals("Login_RegActivity"), 20000);
        host.tap("bsgamesdk_id_quick_login");
        // Quick login asks for agreement first, and the login message comes only after the agree
        // button is tapped.
        host.tap("bsgamesdk_id_dialog_agree");
        String login = host.awaitUnity("login");
        // A completed login must carry 10010; the user data it returns is used for uid checks in
        // the tests.
        assertEquals(10010, code(login));
        return data(login);
    }

    private String outsideUrl() {
        host.until("another app's page", () -> !host.outside.isEmpty(), 10000);
        // Removing the first intent means a later call waits for the next one rather than reading
        // the same URL again.
        return host.outside.remove(0).getDataString();
    }

    @Test
    public void initThenTouristLoginUserInfoAndLogout() throws Exception {
        JSONObject user = touristLogin();
        // The tourist path must report login_type 3.
        assertEquals(3, user.getInt("login_type"));
        BSGameSdkCenter.getUserInfo();
        assertEquals(user.getString("uid"), data(host.awaitUnity("userInfo")).getString("uid"));
        BSGameSdkCenter.logout();
        assertEquals(10010, code(host.awaitUnity("logout")));
        BSGameSdkCenter.getUDID();
        // The device id is checked by length only: 32 characters.
        assertEquals(32, data(host.awaitUnity("devicesInfo")).getString("sdk_udid").length());
    }

    @Test
    public void switchAccountShowsTheLoginScreenAgain() throws Exception {
        touristLogin();
        BSGameSdkCenter.switchAccount();
        host.until("login screen", () -> host.top().getClass().getSimpleName().equals("Login_RegActivity"), 20000);
        host.tap("bsgamesdk_id_quick_login");
        // Quick login here leads on to the tourist page, and tapping bsgamesdk_id_tv_pass on it
        // completes the switch.
        host.until("the tourist page", () -> host.top().getClass().getSimpleName().equals("TouristActivity"), 20000);
        host.tap("bsgamesdk_id_tv_pass");
        assertEquals(10010, code(host.awaitUnity("switchAccount")));
    }

    @Test
    public void accountCentreClosedIs91002() throws Exception {
        touristLogin();
        BSGameSdkCenter.accountManagement("1", "name", "2000-01-01", "");
        host.until("account centre", () -> host.top().getClass().getSimpleName().equals("AccountManagerActivity"), 20000);
        host.tap("bsgamesdk_id_management_close");
        // Closing the account centre reports 91002 as error_code inside the data, not as the
        // message code.
        assertEquals(91002, data(host.awaitUnity("accountManagement")).getInt("error_code"));
    }

    @Test
    public void payByJsonUnpaidAndByArgumentsPaidWithRevenue() throws Exception {
        touristLogin();
        BSGameSdkCenter.pay("{\"productID\":\"gem_100\"}");
        // A pay request with only productID is refused with error_code 2001 in the data.
        assertEquals(2001, data(host.awaitUnity("pay")).getInt("error_code"));
        BSGameSdkCenter.pay(new JSONObject().put("productID", "gem_100").put("productName", "Gems").put("total_fee", "0.99")
                .put("productCount", "1").put("game_money", "100").put("out_trade_no", "G1").put("body", "")
                .put("extension_info", "x").put("notify_url", "").put("order_sign", "").put("subject", "")
                .put("cpServerId", "s1").put("cpServerName", "Server 1").toString());
        String unpaid = host.awaitUnity("pay");
        // While billing is not paying, the full request answers 200, yet an order is still
        // recorded on the server.
        assertEquals(200, code(unpaid));
        assertEquals(1, host.server.orders().size());

        // Billing is switched to paying before the argument form of pay, so this purchase
        // completes with 10010 and returns its own trade number.
        BillingService.setPaying(true);
        BSGameSdkCenter.pay("uid", "G2", "x", "", "gem_100", "s1", "Server 1");
        String paid = host.awaitUnity("pay");
        assertEquals(10010, code(paid));
        assertEquals("G2", data(paid).getString("out_trade_no"));
        // The revenue event is sent separately and may arrive after the pay message, so it is
        // polled for.
        host.until("the revenue report", () -> host.server.events().stream()
                .anyMatch(e -> "revenue".equals(e.optString("type")) && "0.99".equals(e.optString("money"))), 20000);
    }

    @Test
    public void skuDetailsAndExchangeProducts() throws Exception {
        touristLogin();
        // IDs are comma-separated; none is unknown, so only gem_100 comes back with details.
        BSGameSdkCenter.QueryProductSkuDetails("gem_100,none", 0);
        JSONObject details = data(host.awaitUnity("queryProductSkuDetails"));
        assertEquals(1, details.getJSONArray("SkuDetails").length());

        // After the redemption is registered with billing, the product is listed until it is
        // received.
        BillingService.redeem(host.top().getPackageName(), "gem_100");
        BSGameSdkCenter.sharedInstance.queryExchangeProducts();
        assertEquals("[\"gem_100\"]", data(host.awaitUnity("queryExchangeProducts")).getJSONArray("Products").toString());
        BSGameSdkCenter.sharedInstance.receiveExchangeProduct("me", "", "", "G9", "gem_100", "", "x");
        assertEquals("G9", data(host.awaitUnity("receiveExchangeProduct")).getString("out_trade_no"));
        // Receiving the product must mark the server's order paid and clear it from the next
        // query.
        assertEquals("paid", host.server.orders().get(0).getString("status"));
        BSGameSdkCenter.sharedInstance.queryExchangeProducts();
        assertEquals(0, data(host.awaitUnity("queryExchangeProducts")).getJSONArray("Products").length());
    }

    @Test
    public void historyOrdersRolesAndZones() throws Exception {
        touristLogin();
        BSGameSdkCenter.createRole(Host.APP_ID, "s1", "Knight", "7");
        BSGameSdkCenter.notifyZone("z1", "Zone1", "Server1", "r7", "Knight", "7");
        BSGameSdkCenter.sharedInstance.queryHistoryOrders(0, Long.MAX_VALUE, 10, "");
        // No purchase is made in this test, so the history is empty; the role event is polled
        // afterwards because it can reach the server later.
        assertEquals(0, data(host.awaitUnity("queryHistoryOrders")).getJSONArray("orders").length());
        host.until("the role", () -> host.server.events().stream().anyMatch(e -> "Knight".equals(e.optString("role_name"))), 20000);
    }

    @Test
    public void pagesOpenInTheSdkOrTheBrowser() throws Exception {
        com.peltatia.base.api.model.SdkConfig config = new com.peltatia.base.api.model.SdkConfig(RuntimeEnvironment.getApplication());
        // The page addresses come from config fetched from the server, so the test waits until
        // both are filled before opening either page.
        host.until("the switch config", () -> !config.getString("agreement_url").isEmpty() && !config.getString("privacy_url").isEmpty(), 20000);
        BSGameSdkCenter.showGameTerms();
        host.until("the terms", () -> host.top() instanceof BSGameSdkAgreementActivity, 10000);
        host.until("the page", () -> shadowOf((WebView) host.view("bsgamesdk_agreement_webView")).getLastLoadedUrl() != null, 10000);
        // Terms and privacy load the server's page/agreement and page/privacy in the SDK's own web
        // view.
        assertEquals(host.server.url() + "page/agreement", shadowOf((WebView) host.view("bsgamesdk_agreement_webView")).getLastLoadedUrl());
        // Going back closes the terms before the policy opens the same activity again.
        host.back();
        BSGameSdkCenter.showPrivacyPolicy(0);
        host.until("the policy", () -> host.top() instanceof BSGameSdkAgreementActivity, 10000);
        host.until("the page", () -> shadowOf((WebView) host.view("bsgamesdk_agreement_webView")).getLastLoadedUrl() != null, 10000);
        assertEquals(host.server.url() + "page/privacy", shadowOf((WebView) host.view("bsgamesdk_agreement_webView")).getLastLoadedUrl());

        BSGameSdkCenter.showNotice("https://news.example/1");
        // A notice address leaves the app unchanged.
        assertEquals("https://news.example/1", outsideUrl());
        BSGameSdkCenter.questionnaire("t1", "u1");
        // The survey address is built on the server with the topic and user as query parameters.
        assertEquals(host.server.url() + "page/survey?topic_id=t1&user_id=u1", outsideUrl());
        BSGameSdkCenter.manageSub("sub1");
        assertTrue(outsideUrl().contains("subscriptions?sku=sub1"));
    }

    @Test
    public void customerServiceWithThePlayersInfoAndItsUnreadCount() throws Exception {
        JSONObject user = touristLogin();
        BSGameSdkCenter.loadCustomerServicePage("s1", "Knight", "p9", "Server 1");
        host.until("customer service", () -> host.top().getClass().getSimpleName().equals("CustomerServiceWebActivity"), 10000);
        // The page's web view is the first child of the content view, and its loaded URL carries
        // the role given on opening.
        WebView page = (WebView) ((android.view.ViewGroup) host.top().findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(shadowOf(page).getLastLoadedUrl().contains("role_name=Knight"));
        BSGameSdkCenter.UpdataCSUserInfo("s3", "Server 3", "Sage", "30");
        android.net.Uri updated = android.net.Uri.parse(com.misavio.android.activity.CustomerServiceWebActivity.pageUrl(host.top()));
        // The update replaces server, server name, role and level, while player_id p9 stays from
        // the first call.
        assertEquals("s3 Server 3 Sage 30 p9", updated.getQueryParameter("server_info") + " " + updated.getQueryParameter("server_name") + " "
                + updated.getQueryParameter("role_name") + " " + updated.getQueryParameter("role_level") + " " + updated.getQueryParameter("player_id"));

        // The unread count is set on the server under the logged-in uid before registerAiHelp asks
        // for it.
        host.server.unread.put(user.getString("uid"), 3);
        BSGameSdkCenter.registerAiHelp();
        assertEquals(3, data(host.awaitUnity("setAiHelpCount")).getInt("aiHelpCount"));
    }

    @Test
    public void recaptchaDismissedIs200() throws Exception {
        BSGameSdkCenter.Recaptcha("site-key", 1);
        // The captcha shows as a dialog, seen as a second window root.
        host.until("the captcha dialog", () -> host.roots().size() > 1, 10000);
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        dialog.cancel();
        // Cancelling the dialog answers 200.
        assertEquals(200, code(host.awaitUnity("recaptcha")));
    }

    @Test
    public void sharesGoToFacebookAndTwitter() throws Exception {
        File image = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        // Type 0 is tried before any storage permission is granted, and it answers 200.
        BSGameSdkCenter.share(0, "hi", "https://game.example", image.getPath());
        assertEquals(200, code(host.awaitUnity("share")));

        // Storage is granted before type 1, which then opens the composer with the text.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        BSGameSdkCenter.share(1, "hi", "https://game.example", image.getPath());
        host.until("the composer", () -> host.top().getClass().getSimpleName().equals("ComposerActivity"), 20000);
        assertEquals("hi", host.top().getIntent().getStringExtra("EXTRA_TEXT").trim());
        host.tap("Tweet");
        // Tapping the button labelled Tweet completes the share with 10010.
        assertEquals(10010, code(host.awaitUnity("share")));
    }

    @Test
    public void eventsReachAdjustAndTheEventLog() throws Exception {
        BSGameSdkCenter.reportesEvent(0, "tutorial_done", "");
        BSGameSdkCenter.trackEvent("af_level", "fb_level", "", "level_up");
        BSGameSdkCenter.trackEventParams(3, "boss", "{\"boss\":1}");
        // Each entry point must deliver its own event name to the server, polled for up to 20000
        // ms each.
        for (String event : new String[]{"tutorial_done", "level_up", "boss"}) {
            host.until(event, () -> host.server.events().stream().anyMatch(e -> event.equals(e.optString("event"))), 20000);
        }
    }

    @Test
    public void nightPushIsAStoredSetting() throws Exception {
        BSGameSdkCenter.getNightPushEnabled();
        // The setting starts enabled and is answered under setNightPushEnabled with the key
        // nigthPushEnabled.
        assertTrue(data(host.awaitUnity("setNightPushEnabled")).getBoolean("nigthPushEnabled"));
        BSGameSdkCenter.setNigthPushEnabled(false);
        // Setting it false is read back at once through getNightPushState, with no message
        // awaited.
        assertFalse(BSGameSdkCenter.getNightPushState());
    }

    @Test
    public void exitAsksFirstAndRestartRelaunches() {
        BSGameSdkCenter.exit();
        // Cancelling the exit prompt must leave the top activity running.
        host.tap("Cancel");
        assertFalse(host.top().isFinishing());
        BSGameSdkCenter.restartApp();
        Intent relaunch = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // restartApp must start MainActivity by its component class name.
        assertEquals("com.norvirel.finalgear.MainActivity", relaunch.getComponent().getClassName());
    }
}
