/*
 * Tests the game shell end to end on Robolectric: a Host launches MainActivity before each test
 * and is stopped after it, and the static BSGameSdkCenter calls under test answer by messages that
 * Host collects and that awaitUnity hands back one at a time by name. The tests cover unpacking an
 * expansion file with progress messages, session events reaching the test server after initDC, the
 * storage permission request and its answer, and push tokens, notifications and taps. Each message
 * is a text prefix followed by a JSON object, which message strips and parses.
 */
package com.norvirel.finalgear;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.google.firebase.messaging.RemoteMessage;
import com.sdk.zzzj.bili.BSGameSdkCenter;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import host.Host;

@RunWith(RobolectricTestRunner.class)
public class AppShellTest {
    /**
     * Fresh per test: setUp builds a new Host, so no server state or queued message carries from
     * one test to the next.
     */
    private Host host;
    /**
     * The activity Host.launch returns; its package name places the expansion and copied files,
     * and the permission and settings requests are read from its shadow.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        host = new Host();
        main = host.launch();
    }

    @After
    public void tearDown() {
        // Stops what Host started; without it the next test's Host would run beside this one.
        host.stop();
    }

    /**
     * Everything before the first '{' is dropped before parsing; a message with no '{' makes
     * indexOf return -1 and substring throw.
     */
    static JSONObject message(String m) throws Exception {
        return new JSONObject(m.substring(m.indexOf('{')));
    }

    @Test
    public void theExpansionFileIsUnzippedWithProgress() throws Exception {
        // Expansion files are looked for under Android/obb/<package> on external storage, so the
        // directory is made before the zip is written there.
        File dir = new File(Environment.getExternalStorageDirectory(), "Android/obb/" + main.getPackageName());
        dir.mkdirs();
        // The file is named main.<version>.<package>.obb; getCurrentObbVersion below must read
        // back the 124 written into the name.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(dir, "main.124." + main.getPackageName() + ".obb")))) {
            // Each entry's body is its own name, so a copied file can later be checked against the
            // path it came from.
            for (String name : new String[]{"assets/Android/a.bundle", "assets/Android/b.bundle", "assets/readme.txt"}) {
                zip.putNextEntry(new ZipEntry(name));
                zip.write(name.getBytes(StandardCharsets.UTF_8));
            }
        }
        assertEquals(124, BSGameSdkCenter.getCurrentObbVersion());
        BSGameSdkCenter.startUnzipObbThread();
        JSONObject last;
        do {
            last = message(host.awaitUnity("unZip"));
        } while (new JSONObject(last.getString("data")).getInt("currentValue") < 3);
        assertEquals(10010, last.getInt("code"));
        // The entry assets/Android/a.bundle must land as files/Android/a.bundle under the app's
        // external data directory, so the leading assets/ is dropped from the path.
        File copied = new File(Environment.getExternalStorageDirectory(), "Android/data/" + main.getPackageName() + "/files/Android/a.bundle");
        assertEquals("assets/Android/a.bundle", new String(Files.readAllBytes(copied.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void noExpansionFileIsProgress200() throws Exception {
        // No expansion file is written in this test, so the unZip message must carry code 200 and
        // no progress.
        BSGameSdkCenter.startUnzipObbThread();
        assertEquals(200, message(host.awaitUnity("unZip")).getInt("code"));
    }

    @Test
    public void sessionsAreReportedAfterInitDC() throws Exception {
        // The SDK is initialised before initDC, and the session events are read from the test
        // server under uid u1.
        BSGameSdkCenter.init(false, "m1", Host.APP_ID, "s1", Host.APP_KEY);
        MainActivity.initDC("m1", Host.APP_ID, "s1", "u1");
        // Stopping and then resuming the activity must give one offline and one online event after
        // dc_init.
        main.onStop();
        main.onResume();
        for (String action : new String[]{"dc_init", "offline", "online"}) {
            // Each action is polled separately for up to 20000 ms, so the three may reach the
            // server in any order.
            host.until(action, () -> host.server.events().stream().anyMatch(e -> action.equals(e.optString("action"))
                    && "u1".equals(e.optString("uid"))), 20000);
        }
        MainActivity.makeChannel();
        // host.unity holds the sent messages as text, so the target object, method and payload are
        // matched as one string.
        assertTrue(host.unity.contains("Main Camera.getChannelid 31031004"));
    }

    @Test
    public void storagePermissionIsAskedAndAnswered() throws Exception {
        // Before anything is granted, the check answers with code 200.
        BSGameSdkCenter.hasPermision(1);
        assertEquals(200, message(host.awaitUnity("hasPermison")).getInt("code"));
        BSGameSdkCenter.reqPermision(1);
        // reqPermision(1) must start a platform request with request code 1001, and the result
        // calls below reuse that code.
        assertEquals(1001, shadowOf(main).getLastRequestedPermission().requestCode);

        // The arrays are empty each time, so the answer depends only on what the app actually
        // holds: here nothing, which gives 200 with reqAgain false.
        main.onRequestPermissionsResult(1001, new String[0], new int[0]);
        JSONObject denied = message(host.awaitUnity("reqPermision"));
        assertEquals(200, denied.getInt("code"));
        assertFalse(new JSONObject(denied.getString("data")).getBoolean("reqAgain"));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        // Same empty result as before, but the permissions are now granted, and the answer becomes
        // 10010.
        main.onRequestPermissionsResult(1001, new String[0], new int[0]);
        assertEquals(10010, message(host.awaitUnity("reqPermision")).getInt("code"));

        BSGameSdkCenter.turnToSetting(5);
        // turnToSetting starts the settings screen for a result rather than a plain startActivity.
        Intent settings = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
    }

    @Test
    public void pushTokensNotificationsAndTaps() throws Exception {
        AppFirebaseMessagingService service = Robolectric.setupService(AppFirebaseMessagingService.class);
        service.onNewToken("tok-1");
        // The token reaches Unity wrapped as the JSON object's Token field.
        assertEquals("{\"Token\":\"tok-1\"}", message(host.awaitUnity("firebaseToken")).getString("data"));

        // Granted before the push, so the received message can post a notification.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        RemoteMessage push = new RemoteMessage.Builder("to@fcm").setMessageId("m1").addData("gcm.notification.title", "Event")
                .addData("gcm.notification.body", "Double drops").build();
        service.onMessageReceived(push);
        NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(nm).getAllNotifications().size());

        // Opening the notification activity with a title extra must send only that title back as
        // firebasePush data.
        Robolectric.buildActivity(AppNotificationActivity.class, new Intent().putExtra("title", "Event")).setup();
        assertEquals("{\"title\":\"Event\"}", message(host.awaitUnity("firebasePush")).getString("data"));

        // a later push's notification opens with its own title
        service.onMessageReceived(new RemoteMessage.Builder("to@fcm").setMessageId("m2").addData("gcm.n.e", "1").addData("gcm.notification.title", "Raid")
                .addData("gcm.notification.body", "Boss at 8").build());
        Intent tapped = shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent();
        // The title is stored under the key named by the default_notification_key_title string
        // resource, not under a literal key.
        assertEquals("Raid", tapped.getStringExtra(main.getString(R.string.default_notification_key_title)));
    }
}
