package com.sdk.zzzj.bili;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.Host;

@RunWith(RobolectricTestRunner.class)
public class UnityBridgeTest {
    private Host host;

    @Before
    public void setUp() throws Exception {
        host = new Host();
        host.launch();
        BSGameSdkCenter.init(false, "m1", Host.APP_ID, "s1", Host.APP_KEY);
    }

    @After
    public void tearDown() {
        host.stop();
    }

    static JSONObject data(String message) throws Exception {
        return new JSONObject(new JSONObject(message.substring(message.indexOf('{'))).getString("data"));
    }

    static int code(String message) throws Exception {
        return new JSONObject(message.substring(message.indexOf('{'))).getInt("code");
    }

    @Test
    public void initThenTouristLoginAfterTheAgreement() throws Exception {
        assertTrue(host.awaitUnity("match").startsWith("Main Camera.SdkCallBack"));
        JSONObject init = data(host.awaitUnity("Init"));
        assertEquals(0, init.getInt("obbVersion"));
        assertEquals(32, init.getString("sdk_udid").length());

        BSGameSdkCenter.login();
        host.until("login screen", () -> host.top().getClass().getSimpleName().equals("Login_RegActivity"), 20000);
        host.tap("bsgamesdk_id_quick_login");
        host.tap("bsgamesdk_id_dialog_agree");
        String login = host.awaitUnity("login");
        assertEquals(10010, code(login));
        JSONObject user = data(login);
        assertEquals(3, user.getInt("login_type"));
        assertTrue(user.getString("access_token").length() > 0);
    }
}
