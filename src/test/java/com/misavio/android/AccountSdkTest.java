/*
 * Drives BJGameSdk account features end to end under Robolectric against a test Host and its
 * server. It covers email, Google and tourist logins, registration by captcha, password change and
 * email bind and unbind in the account centre, tourist bind and upgrade, order history, role and
 * zone reports, Twitter sharing, push data, web pages and event tracking. setUp launches the host
 * and initializes the SDK. Tests fill and press views by resource name through host.type and
 * host.tap, and wait with host.until on screens, toasts or server state. Answer captures the first
 * callback of each SDK call.
 */
package com.misavio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.misavio.android.service.MyFirebaseMessagingService;
import com.peltatia.base.api.callbacklistener.BaseSdkError;
import com.peltatia.base.api.callbacklistener.CallbackListener;
import com.peltatia.base.api.callbacklistener.HistoryOrderCallbackListener;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONObject;
import com.peltatia.base.api.SdkApiTest;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import host.Host;

@RunWith(RobolectricTestRunner.class)
public class AccountSdkTest {
    private Host host;
    private BJGameSdk sdk;

    /** A listener's one answer. */
    static class Answer implements CallbackListener {
        /**
         * volatile so that values set by callbacks are seen by the thread polling in await.
         */
        volatile Bundle bundle;
        volatile BaseSdkError error;

        public void onSuccess(Bundle b) {
            bundle = b;
        }

        public void onError(BaseSdkError e) {
            error = e;
        }

        public void onFailed(BaseSdkError e) {
            error = e;
        }

        /**
         * Returns once either field is set, with a 30000 ms limit; a later callback on the same
         * listener would overwrite the fields.
         */
        Answer await(Host host) {
            host.until("the SDK's answer", () -> bundle != null || error != null, 30000);
            return this;
        }
    }

    @Before
    public void setUp() throws Exception {
        host = new Host();
        Activity main = host.launch();
        sdk = BJGameSdk.initialize(false, main, Host.APP_ID, Host.APP_ID, Host.APP_KEY, "1", null);
    }

    @After
    public void tearDown() {
        host.stop();
    }

    private void onScreen(String screen) {
        // Compares the simple class name of the top activity, so screens are named without their
        // packages.
        host.until(screen, () -> host.top().getClass().getSimpleName().equals(screen), 20000);
    }

    /**
     * Starts login and waits only for the login screen, not for an answer; callers finish the form
     * and then call await.
     */
    private Answer login() {
        Answer answer = new Answer();
        sdk.login(answer);
        onScreen("Login_RegActivity");
        return answer;
    }

    private void logout() {
        Answer out = new Answer();
        sdk.logout(out);
        // Waits for the logout's answer so that later steps start logged out.
        out.await(host);
    }

    private Answer emailLogin(String email, String password) {
        Answer answer = login();
        host.tap("bsgamesdk_id_email_switch");
        host.type("bsgamesdk_id_et_account", email);
        host.type("bsgamesdk_id_et_password", password);
        host.tap("bsgamesdk_id_login");
        return answer.await(host);
    }

    @Test
    public void emailLoginWelcomesTheUserAndLogsOut() {
        long uid = host.server.addAccount("alice@example.com", "secret123");
        Bundle user = emailLogin("alice@example.com", "secret123").bundle;
        // The success Bundle carries the server's uid as a string, the email as username and
        // login_type 0 for an email login.
        assertEquals(String.valueOf(uid), user.getString("uid"));
        assertEquals("alice@example.com", user.getString("username"));
        assertEquals(0, user.getInt("login_type"));

        Answer info = new Answer();
        sdk.getUserInfo(info);
        assertEquals(String.valueOf(uid), info.await(host).bundle.getString("uid"));
        Answer out = new Answer();
        sdk.logout(out);
        // Logout answers result 1, after which isLogin reports logined false.
        assertEquals(1, out.await(host).bundle.getInt("result"));
        Answer logged = new Answer();
        sdk.isLogin(logged);
        assertFalse(logged.await(host).bundle.getBoolean("logined"));
    }

    @Test
    public void wrongPasswordIsToldAndTheScreenStays() {
        host.server.addAccount("bob@example.com", "secret123");
        Answer answer = login();
        host.tap("bsgamesdk_id_email_switch");
        host.type("bsgamesdk_id_et_account", "bob@example.com");
        host.type("bsgamesdk_id_et_password", "wrong-one");
        host.tap("bsgamesdk_id_login");
        // A wrong password shows a toast, keeps Login_RegActivity on top and leaves the listener
        // unanswered.
        host.until("the error toast", () -> "Wrong password.".equals(ShadowToast.getTextOfLatestToast()), 20000);
        assertEquals("Login_RegActivity", host.top().getClass().getSimpleName());
        assertNull(answer.bundle);
    }

    @Test
    public void closingTheLoginScreenIs91002AndAClosedNoticeStopsLogin() throws Exception {
        Answer answer = login();
        host.tap("bsgamesdk_id_cancel");
        // Closing the login screen answers 91002.
        assertEquals(91002, answer.await(host).error.getErrorCode());

        // With the server notice's open_login set to 0, the next login fails with 91001.
        host.server.notice = new JSONObject().put("open_login", 0);
        Answer closed = new Answer();
        sdk.login(closed);
        assertEquals(91001, closed.await(host).error.getErrorCode());
    }

    @Test
    public void registerByEmailCaptchaThenLogIn() {
        Answer answer = login();
        host.tap("bsgamesdk_id_email_switch");
        host.tap("bsgamesdk_id_to_register");
        host.type("bsgamesdk_id_et_email", "carol@example.com");
        host.tap("bsgamesdk_id_send_captcha");
        // Waits both for the server to hold a captcha for the address and for the submit page to
        // show before typing into it.
        host.until("the captcha mail", () -> host.server.captchaFor("carol@example.com") != null, 20000);
        host.until("the submit page", () -> host.view("bsgamesdk_id_register_submit").isShown(), 20000);

        // A made-up captcha must give the wrong-captcha toast and leave the page open for a second
        // try.
        host.type("bsgamesdk_id_et_captcha", "000000");
        host.type("bsgamesdk_id_et_new_password", "secret123");
        host.tap("bsgamesdk_id_register");
        host.until("the wrong-captcha toast", () -> "Wrong captcha.".equals(ShadowToast.getTextOfLatestToast()), 20000);

        // The server's own captcha then completes registration and shows the done page.
        host.type("bsgamesdk_id_et_captcha", host.server.captchaFor("carol@example.com"));
        host.tap("bsgamesdk_id_register");
        host.until("the done page", () -> host.view("bsgamesdk_id_register_done").isShown(), 20000);
        host.tap("bsgamesdk_id_back_to_login");
        // Back on the login form, tapping login must answer with the newly registered email as
        // username.
        host.tap("bsgamesdk_id_login");
        assertEquals("carol@example.com", answer.await(host).bundle.getString("username"));
    }

    @Test
    public void googleLoginExchangesItsTokenWithTheServerAndASavedLoginKeepsIt() {
        Answer answer = login();
        host.tap("bsgamesdk_id_google_login");
        // Google login answers login_type 1 with a non-empty access token.
        assertEquals(1, answer.await(host).bundle.getInt("login_type"));
        assertTrue(answer.bundle.getString("access_token").length() > 0);
        Answer again = new Answer();
        sdk.login(again);
        // A second login answers for the saved Google user with the same refresh token.
        assertEquals(answer.bundle.getString("refresh_token"), again.await(host).bundle.getString("refresh_token"));
    }

    private Bundle touristLogin() {
        // The quick login answers only after the agreement dialog has been accepted.
        Answer tourist = login();
        host.tap("bsgamesdk_id_quick_login");
        host.tap("bsgamesdk_id_dialog_agree");
        return tourist.await(host).bundle;
    }

    @Test
    public void aTouristsLaterLoginsAnswerTheTouristThroughItsPage() {
        Bundle first = touristLogin();
        Answer second = new Answer();
        sdk.login(second);
        // For a saved tourist the next login opens TouristActivity, and tapping
        // bsgamesdk_id_tv_pass answers it.
        onScreen("TouristActivity");
        host.tap("bsgamesdk_id_tv_pass");
        // A third login started after the pass must also answer with the same tourist.
        Answer third = new Answer();
        sdk.login(third);
        // Both later answers must carry the first login's uid, username and access token.
        for (Answer later : new Answer[] {second.await(host), third.await(host)}) {
            assertEquals(first.getString("uid"), later.bundle.getString("uid"));
            assertEquals(first.getString("username"), later.bundle.getString("username"));
            assertEquals(first.getString("access_token"), later.bundle.getString("access_token"));
        }
        // Afterwards the game's MainActivity must be on top with no login screen left over.
        host.until("the game, without the login screen", () -> host.top() instanceof com.norvirel.finalgear.MainActivity, 20000);
        // the tourist's page seen, a Google user's saved login is the Google user's
        logout();
        // After a logout, a Google login must be the one the next login answers with, not the
        // earlier tourist.
        Answer google = login();
        host.tap("bsgamesdk_id_google_login");
        String uid = google.await(host).bundle.getString("uid");
        Answer again = new Answer();
        sdk.login(again);
        assertEquals(uid, again.await(host).bundle.getString("uid"));
    }

    @Test
    public void aLoggedOutTouristGetsNoOrderHistory() {
        touristLogin();
        logout();
        // A one-element array lets the anonymous listener hand the error back to the test.
        final BaseSdkError[] refused = new BaseSdkError[1];
        sdk.queryHistoryOrders(0, Long.MAX_VALUE, 10, null, new HistoryOrderCallbackListener() {
            public void onFailed(BaseSdkError error) {
                refused[0] = error;
            }

            public void onSuccess(Bundle bundle) {
            }
        });
        host.until("the refusal", () -> refused[0] != null, 20000);
        // After a tourist has logged out, the history query fails with -2.
        assertEquals(-2, refused[0].getErrorCode());
    }

    @Test
    public void aTouristUpgradesFromItsPageOnTheNextLogin() {
        // The tourist's uid is kept to check that the upgrade keeps the same account.
        String uid = touristLogin().getString("uid");
        Answer answer = new Answer();
        sdk.login(answer);
        onScreen("TouristActivity");
        host.tap("bsgamesdk_id_tourist_bind");
        host.tap("bsgamesdk_id_tv_up");
        host.type("bsgamesdk_id_et_up_email", "ivy.old@example.com");
        // the device turns while the captcha is on its way: the page is made anew
        synchronized (host.server) {
            // The captcha tap and the rotation both happen while the test holds host.server's
            // lock.
            host.tap("bsgamesdk_id_up_get_captcha");
            android.content.res.Configuration turned = new android.content.res.Configuration(host.top().getResources().getConfiguration());
            // Flips landscape to portrait and anything else to landscape, so the configuration
            // always changes.
            turned.orientation = turned.orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE
                    ? android.content.res.Configuration.ORIENTATION_PORTRAIT : android.content.res.Configuration.ORIENTATION_LANDSCAPE;
            host.screens.peek().controller.configurationChange(turned).visible();
        }
        host.until("the captcha mail", () -> host.server.captchaFor("ivy.old@example.com") != null, 20000);
        // Once the first mail exists, pending work is pumped and the upgrade is started again on
        // the new page with another address.
        host.pump();
        host.tap("bsgamesdk_id_tourist_bind");
        host.tap("bsgamesdk_id_tv_up");
        host.type("bsgamesdk_id_et_up_email", "ivy@example.com");
        host.tap("bsgamesdk_id_up_get_captcha");
        host.until("the captcha mail", () -> host.server.captchaFor("ivy@example.com") != null, 20000);
        host.type("bsgamesdk_id_et_up_captcha", host.server.captchaFor("ivy@example.com"));
        host.type("bsgamesdk_id_et_up_pwd", "secret123");
        host.tap("bsgamesdk_id_up_submit");
        host.until("the done tip", () -> host.view("bsgamesdk_id_up_tip").isShown(), 20000);
        host.tap("bsgamesdk_id_tip_submit");
        // The upgrade keeps the tourist's uid and answers with the second email as username.
        assertEquals(uid, answer.await(host).bundle.getString("uid"));
        assertEquals("ivy@example.com", answer.bundle.getString("username"));
    }

    @Test
    public void accountCentreChangesThePassword() throws Exception {
        host.server.addAccount("dave@example.com", "secret123");
        emailLogin("dave@example.com", "secret123");
        Answer answer = new Answer();
        sdk.accountManagement(answer);
        onScreen("AccountManagerActivity");
        // The account-centre grid may fill after the screen opens, so item 0 is tapped only once
        // the count is positive.
        host.until("the menu", () -> ((android.widget.GridView) host.view("bsgamesdk_id_management_login_gridview")).getCount() > 0, 20000);
        host.tapItem("bsgamesdk_id_management_login_gridview", 0);
        host.type("bsgamesdk_id_old_pwd", "secret123");
        host.type("bsgamesdk_id_new_pwd", "newpass99");
        host.type("bsgamesdk_id_confirm_pwd", "newpass99");
        host.tap("bsgamesdk_id_account_submit");
        host.until("the done tip", () -> host.view("bsgamesdk_layout_tip_success").isShown(), 20000);
        host.tap("bsgamesdk_id_account_tip_submit");
        // After the password change the answer asks for a new login with needLogin "1"; a logout
        // and a login with the new password must then succeed.
        assertEquals("1", answer.await(host).bundle.getString("needLogin"));
        logout();

        Answer again = emailLogin("dave@example.com", "newpass99");
        assertEquals("dave@example.com", again.bundle.getString("username"));
    }

    @Test
    public void touristBindsToAnExistingAccount() {
        long uid = host.server.addAccount("erin@example.com", "secret123");
        touristLogin();

        Answer bind = new Answer();
        sdk.bind(bind);
        onScreen("TouristActivity");
        host.tap("bsgamesdk_id_tourist_bind");
        host.type("bsgamesdk_id_bind_et_user", "erin@example.com");
        host.type("bsgamesdk_id_bind_et_pwd", "secret123");
        host.tap("bsgamesdk_id_bind_bt_login");
        host.tap("bsgamesdk_id_dialog_submit");
        // Binding the tourist to an existing email account answers with that account's uid.
        assertEquals(String.valueOf(uid), bind.await(host).bundle.getString("uid"));
    }

    @Test
    public void rolesZonesAndOrdersReachTheServer() throws Exception {
        host.server.addAccount("fay@example.com", "secret123");
        emailLogin("fay@example.com", "secret123");
        // createRole and notifyZone give no callback, so the test waits for their effects on the
        // server instead.
        sdk.createRole("7", "Knight");
        sdk.notifyZone("r7", "Zone1", "Server1", "zk");
        host.until("the role and zone", () -> host.server.events().stream().anyMatch(e -> "role".equals(e.optString("type")))
                && host.server.zoneOf("fay@example.com") != null, 20000);
        // The server records the zone as the zone and server names joined by "@".
        assertEquals("Zone1@Server1", host.server.zoneOf("fay@example.com"));

        final Bundle[] orders = new Bundle[1];
        sdk.queryHistoryOrders(0, Long.MAX_VALUE, 10, null, new HistoryOrderCallbackListener() {
            public void onFailed(BaseSdkError error) {
            }

            public void onSuccess(Bundle bundle) {
                orders[0] = bundle;
            }
        });
        host.until("the orders", () -> orders[0] != null, 20000);
        // An account with no orders gets the JSON array "[]" as data.
        assertEquals("[]", orders[0].getString("data"));
    }

    @Test
    public void twitterShareSucceedsCancelsAndNeedsStorage() {
        Answer denied = new Answer();
        sdk.twitterShare("hello", "#gear", "https://example.com", denied);
        // Without storage permissions the share fails at once with 2002, before any screen opens.
        assertEquals(2002, denied.await(host).error.getErrorCode());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        Answer shared = new Answer();
        sdk.twitterShare("hello", "#gear", "https://example.com", shared);
        onScreen("ComposerActivity");
        host.tap("Tweet");
        // Tweeting answers result 1; cancelling the composer below answers 92002.
        assertEquals(1, shared.await(host).bundle.getInt("result"));

        Answer cancelled = new Answer();
        sdk.twitterShare("hello", "#gear", "https://example.com", cancelled);
        onScreen("ComposerActivity");
        host.tap("Cancel");
        assertEquals(92002, cancelled.await(host).error.getErrorCode());

        // Twitter set up without the app's keys: the user cannot be authorised
        com.twitter.sdk.android.core.Twitter.initialize(new com.twitter.sdk.android.core.TwitterConfig.Builder(host.top()).build());
        // After Twitter is initialized again without the app's keys, sharing must fail with 92005.
        Answer refused = new Answer();
        sdk.twitterShare("hello", "#gear", "https://example.com", refused);
        assertEquals(92005, refused.await(host).error.getErrorCode());
        // The failed share must leave no observer registered on TwitterObserver.
        assertEquals(0, com.misavio.android.share.TwitterObserver.getInstance().countObservers());
    }

    @Test
    public void pushDataReachesTheGamesCallback() {
        final Bundle[] got = new Bundle[1];
        // The game's notification callback must receive the message data as a Bundle.
        sdk.setNotification(bundle -> got[0] = bundle);
        RemoteMessage message = new RemoteMessage.Builder("to@fcm").setMessageId("m1").addData("gift", "gold").build();
        // Calls onMessageReceived directly on a service built by Robolectric, so no real push
        // delivery takes part.
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(message);
        assertEquals("gold", got[0].getString("gift"));
    }

    @Test
    public void findPasswordAndCustomerServiceOpenTheServersPages() {
        login();
        // find_pwd_url comes from the server's switch config, so the test waits until SdkConfig
        // holds a value before tapping.
        host.until("the switch config", () -> !new com.peltatia.base.api.model.SdkConfig(host.top()).getString("find_pwd_url").isEmpty(), 20000);
        host.tap("bsgamesdk_id_email_switch");
        host.tap("bsgamesdk_id_find_pwd");
        onScreen("WebActivity");
        WebView web = (WebView) host.view("bsgamesdk_web_webview");
        // WebActivity must load the server's find_pwd page exactly.
        assertEquals(host.server.url() + "page/find_pwd", shadowOf(web).getLastLoadedUrl());
        host.back();

        sdk.loadCustomerServicePage();
        onScreen("CustomerServiceWebActivity");
        // The customer service WebView is taken as the first child of the activity's content view.
        WebView page = (WebView) ((android.view.ViewGroup) host.top().findViewById(android.R.id.content)).getChildAt(0);
        // startsWith allows query parameters after the page path.
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith(host.server.url() + "page/customer_service"));
    }

    @Test
    public void aSavedTokenLogsInWithoutTheForm() {
        host.server.addAccount("gail@example.com", "secret123");
        String uid = emailLogin("gail@example.com", "secret123").bundle.getString("uid");
        Answer again = new Answer();
        sdk.login(again);
        // A saved token answers the next login with the same uid and no form.
        assertEquals(uid, again.await(host).bundle.getString("uid"));

        // logged out while the welcome bar shows: the login screen comes back
        sdk.login(new Answer());
        // For a saved token a welcome screen shows; logging out while it shows must bring back the
        // login screen.
        onScreen("WelcomeActivity");
        logout();
        onScreen("Login_RegActivity");
    }

    @Test
    public void aGoogleUserBindsAndUnbindsAnEmailInTheAccountCentre() throws Exception {
        login();
        host.tap("bsgamesdk_id_google_login");
        // Waits on the session helper because this login's Answer is not kept.
        host.until("the login", () -> com.peltatia.base.api.SdkStrings.sessionHelper.isUserLogin(host.top()), 20000);
        Answer registered = new Answer();
        sdk.accountManagement(registered);
        onScreen("AccountManagerActivity");
        host.until("the menu", () -> ((android.widget.GridView) host.view("bsgamesdk_id_management_login_gridview")).getCount() > 0, 20000);
        host.tapItem("bsgamesdk_id_management_login_gridview", 0);
        // From the first grid item, a Google user goes to registering an email to bind.
        host.tap("bsgamesdk_account_register");
        host.type("bsgamesdk_id_et_up_email", "hank@example.com");
        host.tap("bsgamesdk_id_up_get_captcha");
        host.until("the captcha mail", () -> host.server.captchaFor("hank@example.com") != null, 20000);
        host.type("bsgamesdk_id_et_up_captcha", host.server.captchaFor("hank@example.com"));
        host.type("bsgamesdk_id_et_up_pwd", "secret123");
        host.tap("bsgamesdk_id_up_submit");
        host.until("the done tip", () -> host.view("bsgamesdk_layout_tip_success").isShown(), 20000);
        // Before the tip is closed, logging in through accountApi with the new email and password
        // must succeed, which shows the binding exists on the server.
        Bundle[] bound = SdkApiTest.await(l -> com.peltatia.base.api.SdkStrings.accountApi.loginAccount("hank@example.com", "secret123", "", "", l));
        assertTrue(bound[0] != null);
        host.tap("bsgamesdk_id_account_tip_submit");
        // Closing the tip answers the account-centre call with result 1.
        assertEquals(1, registered.await(host).bundle.getInt("result"));

        sdk.accountManagement(new Answer());
        onScreen("AccountManagerActivity");
        host.until("the menu", () -> ((android.widget.GridView) host.view("bsgamesdk_id_management_login_gridview")).getCount() > 0, 20000);
        host.tapItem("bsgamesdk_id_management_login_gridview", 0);
        // Unbinding needs a fresh captcha mailed to the bound address.
        host.tap("bsgamesdk_id_unbind_confirm");
        host.tap("bsgamesdk_account_unbind_get_captcha");
        host.until("the captcha mail", () -> host.server.captchaFor("hank@example.com") != null, 20000);
        host.type("bsgamesdk_account_unbind_captcha", host.server.captchaFor("hank@example.com"));
        host.tap("bsgamesdk_account_unbind_captcha_submit");
        host.until("unbound", () -> host.view("bsgamesdk_layout_unbind_success").isShown(), 20000);
        host.tap("bsgamesdk_id_unbind_success");

        Answer rebound = new Answer();
        sdk.accountManagement(rebound);
        onScreen("AccountManagerActivity");
        host.until("the menu", () -> ((android.widget.GridView) host.view("bsgamesdk_id_management_login_gridview")).getCount() > 0, 20000);
        host.tapItem("bsgamesdk_id_management_login_gridview", 0);
        // Binding the same email again, this time with its password, answers needLogin "1".
        host.type("bsgamesdk_id_et_user", "hank@example.com");
        host.type("bsgamesdk_id_et_pwd", "secret123");
        host.tap("bsgamesdk_account_bind");
        host.until("the done tip", () -> host.view("bsgamesdk_layout_tip_success").isShown(), 20000);
        host.tap("bsgamesdk_id_account_tip_submit");
        assertEquals("1", rebound.await(host).bundle.getString("needLogin"));
    }

    @Test
    public void pushTokenAndAdjustEventsReachTheEventLog() {
        // setPushToken and trackEvent have no callback; both must appear in the server's event
        // log, the token and the event name each under "token".
        sdk.setPushToken("tok-9");
        java.util.Map<String, String> params = new java.util.HashMap<>();
        params.put("level", "3");
        sdk.trackEvent("lvl_up", params, null);
        host.until("the token", () -> host.server.events().stream().anyMatch(e -> "tok-9".equals(e.optString("token"))), 20000);
        host.until("the event", () -> host.server.events().stream().anyMatch(e -> "lvl_up".equals(e.optString("token"))), 20000);
    }

    @Test
    public void accountTipsOpenFromTheLoginScreen() {
        login();
        host.tap("bsgamesdk_id_email_switch");
        // The account tips open from the email form, and closing them returns to
        // Login_RegActivity.
        host.tap("bsgamesdk_account_tip");
        onScreen("AccountTipsActivity");
        host.tap("bsgamesdk_tips_close");
        onScreen("Login_RegActivity");
    }
}
