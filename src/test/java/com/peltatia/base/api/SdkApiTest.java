/*
 * Tests the account, auth and order calls of the base SDK against a local SdkServer, with no
 * activity involved. setUp starts the server, registers app 1001 with its key, initialises the
 * SDK's context, resources, error codes, strings and default user values in that order, and then
 * points DefaultUserValues.domain at the server. The asynchronous calls report through a
 * TaskCallBackListener, and await turns that into a blocking call by running the main looper until
 * success or failure arrives. The parsing rules for login and order responses are also tested
 * directly, without the server.
 */
package com.peltatia.base.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.misavio.android.model.SdkExceptionCodes;
import com.misavio.android.utils.BsGameSDKR;
import com.peltatia.base.api.callbacklistener.TaskCallBackListener;
import com.peltatia.base.api.model.DefaultUserValues;
import com.peltatia.base.api.model.OrdersResponse;
import com.peltatia.base.api.utils.ContextUtils;
import com.peltatia.base.api.utils.SignVerifier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sdkserver.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class SdkApiTest {
    private SdkServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Port 0 leaves the choice of port to the server, so its address is read back through
        // url() rather than written into the tests.
        server = new SdkServer(0, System.out);
        server.addApp("1001", "appkey");
        ContextUtils.init(app);
        BsGameSDKR.init(app);
        // The error codes are loaded before any call, so a failure below can be turned into a code
        // and message.
        BaseSdkExceptionCode.init(new SdkExceptionCodes().getCodes());
        SdkStrings.init(app);
        DefaultUserValues.init(app, "g1", "1001", "appkey", "p1", "1", "1.0", "1", "1", "android", "1", "3", "");
        // Set last, after DefaultUserValues.init, so every request goes to the local server
        // instead of the domain that init set.
        DefaultUserValues.domain = server.url();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Runs a listener call and waits for its result on the main looper. */
    public static Bundle[] await(java.util.function.Consumer<TaskCallBackListener> call) {
        // Slot 0 takes the success bundle and slot 1 the failure bundle; callers take whichever
        // slot they expect.
        final Bundle[] result = new Bundle[2];
        call.accept(new TaskCallBackListener() {
            public void onStart() {
            }

            public void onSuccess(Bundle b) {
                result[0] = b;
            }

            public void onFailed(Bundle b) {
                result[1] = b;
            }

            public void onFinish() {
            }
        });
        long end = System.currentTimeMillis() + 20000;
        // The main looper is advanced 20 ms at a time so that callbacks posted to it can run; the
        // test fails once 20 seconds pass with neither slot filled.
        while (result[0] == null && result[1] == null) {
            if (System.currentTimeMillis() > end) fail("no answer");
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
        }
        return result;
    }

    @Test
    public void accountLogsInWithRsaPasswordAndOut() {
        long uid = server.addAccount("alice@example.com", "secret123");
        Bundle[] r = await(l -> SdkStrings.accountApi.loginAccount("alice@example.com", "secret123", "", "", l));
        BaseSdkAuth auth = r[0].getParcelable("auth");
        // The account id in the auth must be the uid the server gave when the account was added.
        assertEquals(String.valueOf(uid), auth.mMid);
        assertEquals("alice@example.com", auth.mUName);
        assertTrue(auth.mActivate);

        // Logging in by itself is not checked as a login state; isUserLogin is checked only after
        // the auth is saved.
        SdkStrings.authStore.saveAccount(auth, "alice@example.com", "secret123");
        assertTrue(SdkStrings.sessionHelper.isUserLogin(app));
        Bundle[] detail = await(l -> SdkStrings.accountApi.getAccountDetail(l));
        assertEquals("alice@example.com", ((AccountDetail) detail[0].getParcelable("accountDetail")).email);

        // clearLogin must leave isUserLogin false for the same context.
        SdkStrings.sessionHelper.clearLogin(app);
        assertFalse(SdkStrings.sessionHelper.isUserLogin(app));
    }

    @Test
    public void wrongPasswordAndUnknownAccountComeBackWithTheirMessages() {
        server.addAccount("bob@example.com", "secret123");
        Bundle failed = await(l -> SdkStrings.accountApi.loginAccount("bob@example.com", "nope", "", "", l))[1];
        // A known account with a wrong password and an unknown account give different codes,
        // 500002 and 500003, and the message comes back with the failure.
        assertEquals(500002, failed.getInt("e_code"));
        assertEquals("Wrong password.", failed.getString("message"));
        failed = await(l -> SdkStrings.accountApi.loginAccount("who@example.com", "x", "", "", l))[1];
        assertEquals(500003, failed.getInt("e_code"));
    }

    @Test
    public void registerNeedsTheMailedCaptcha() {
        await(l -> SdkStrings.accountApi.sendEmailCaptcha("carol@example.com", "", "0", l));
        // Sending the captcha alone is not enough: the made-up 000000x is refused with 510006, and
        // only the captcha the server stored for this address goes through.
        Bundle failed = await(l -> SdkStrings.accountApi.registerAccount("carol@example.com", "", "000000x", "secret123", l))[1];
        assertEquals(510006, failed.getInt("e_code"));
        String captcha = server.captchaFor("carol@example.com");
        Bundle ok = await(l -> SdkStrings.accountApi.registerAccount("carol@example.com", "", captcha, "secret123", l))[0];
        assertNotNull(ok.getString("request"));
    }

    @Test
    public void authRules() throws Exception {
        try {
            // A response with no code field must throw with code 11111.
            BaseSdkAuth.checkJSONResponse(new JSONObject("{\"message\":\"x\"}"));
            fail();
        } catch (BaseSdkExceptionCode e) {
            assertEquals(11111, e.mCode);
        }
        BaseSdkAuth auth = new BaseSdkAuth();
        long now = SdkCore.now();
        long expires = now + 3_000_000L;
        // Code 500001 in a login response leaves mActivate false while the uid, key and expiry are
        // still parsed.
        auth.parseLoginResponse("{\"code\":500001,\"uid\":\"7\",\"access_key\":\"k\",\"expires\":\"" + expires + "\"}", app);
        assertFalse(auth.mActivate);
        // mLongExpires keeps the expiry exactly as sent.
        assertEquals(String.valueOf(expires), auth.mLongExpires);
        long kept = Long.parseLong(auth.mExpires) - now;
        // mExpires is now plus two thirds of the time left: with expires = now + 3,000,000 it
        // comes to now + 2,000,000, and the 5,000 margin covers time passing between now() calls.
        assertTrue("two thirds kept: " + kept, Math.abs(kept - 2_000_000L) < 5_000);
    }

    @Test
    public void historyOrdersCheckTheDataSign() throws Exception {
        // With no account saved, loginWithSavedAuth still succeeds, and the auth it returns is
        // saved so that getOrders can run.
        Bundle[] r = await(l -> SdkStrings.accountApi.loginWithSavedAuth(l));
        BaseSdkAuth auth = r[0].getParcelable("baseSdkAuth");
        SdkStrings.authStore.saveAccount(auth, "", "");
        // A new session has no orders, so the data is the empty array text.
        OrdersResponse orders = SdkStrings.apiClient.getOrders(0, Long.MAX_VALUE, 10, "");
        assertEquals("[]", orders.getData());

        String data = "[{\"order_no\":\"1\"}]";
        // The data is a JSON string holding array text, and data_sign is md5 of that text with the
        // key appended.
        String good = "{\"code\":0,\"data\":" + JSONObject.quote(data) + ",\"data_sign\":\"" + SignVerifier.md5(data + "k") + "\"}";
        assertEquals(data, BaseSdkAuth.parseGetOrdersResponse("k", good).getData());
        try {
            // Checking the same response with another key must fail with -10011 rather than return
            // the data.
            BaseSdkAuth.parseGetOrdersResponse("other", good);
            fail();
        } catch (BaseSdkExceptionCode e) {
            assertEquals(-10011, e.mCode);
        }
    }
}
