/*
 * Plays Android, Unity, the billing host and the SDK server around the app under Robolectric. The
 * constructor resets the SDK singleton, starts an SdkServer and points the SDK at its URL, routes
 * UnitySendMessage into the unity list, and binds the billing intent to BillingService. launch
 * pushes MainActivity as the first Screen. pump then repeatedly turns activity starts into new
 * Screens or outside intents, and finished Screens into onActivityResult calls on their parents.
 * tap, type and back find views through roots and act on them; stop must run at the end to stop
 * the server and clear the Unity receiver.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.vending.billing.BillingService;
import com.norvirel.finalgear.MainActivity;
import com.unity3d.player.UnityPlayer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.List;
import java.util.function.BooleanSupplier;

import sdkserver.SdkServer;

/**
 * Plays the hosts' part under Robolectric: Android's (starting the activities that the app starts,
 * finishing them, handing results back), Unity's (receiving UnitySendMessage), the Play Store's
 * (its billing service) and the SDK server's (the stand-in on loopback).
 */
public class Host {
    /**
     * The id and key registered with the server in the constructor.
     */
    public static final String APP_ID = "1001";
    public static final String APP_KEY = "appkey";

    /**
     * One started activity, with the activity that started it for a result and its request code;
     * parent is null and the code is -1 when no result is expected.
     */
    public static class Screen {
        public final ActivityController<? extends Activity> controller;
        final Activity parent;
        final int requestCode;

        Screen(ActivityController<? extends Activity> controller, Activity parent, int requestCode) {
            this.controller = controller;
            this.parent = parent;
            this.requestCode = requestCode;
        }
    }

    public final SdkServer server;
    /**
     * Each UnitySendMessage as "object.method message", in arrival order. It is synchronized
     * because the receiver may be called off the main thread; AppStart reads it by index, while
     * awaitUnity removes entries.
     */
    public final List<String> unity = Collections.synchronizedList(new ArrayList<>());
    /**
     * Newest screen at the head: push adds at the front, peek gives the top, and iteration runs
     * top down.
     */
    public final Deque<Screen> screens = new ArrayDeque<>();
    /** What the app asked other apps to show (browser, store, settings). */
    public final List<Intent> outside = new ArrayList<>();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The IntentSender request already matched to a start, so each request gives a parent to one
     * screen only.
     */
    private Object handledSender;

    public Host() throws Exception {
        // a new app for each run: the SDK's singletons start again
        ReflectionHelpers.setStaticField(com.misavio.android.BJGameSdk.class, "instance", null);
        // The URL goes into the system property before any activity starts, so the SDK sees it
        // when the app launches.
        server = new SdkServer(0, System.out);
        server.addApp(APP_ID, APP_KEY);
        server.setStoreKey(BillingService.publicKey());
        System.setProperty("bsgamesdk.server_url", server.url());
        // The receiver only records the call; it does not deliver it anywhere.
        UnityPlayer.receiver = (object, method, message) -> unity.add(object + "." + method + " " + message);
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        BillingService.reset();
        // Two registrations are needed: the resolve info makes the bind intent resolve, and the
        // component-to-binder mapping makes bindService connect to the BillingService binder.
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        ComponentName store = new ComponentName("com.android.vending", BillingService.class.getName());
        ResolveInfo info = new ResolveInfo();
        info.serviceInfo = new ServiceInfo();
        info.serviceInfo.packageName = store.getPackageName();
        info.serviceInfo.name = store.getClassName();
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(bind, info);
        // as on a device, unbinding does not call onServiceDisconnected
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, store,
                Robolectric.setupService(BillingService.class).onBind(bind));
    }

    public void stop() {
        server.stop();
        UnityPlayer.receiver = null;
    }

    /** MainActivity, as Android launches it from the launcher. */
    public MainActivity launch() {
        // Prefers the package's launch intent and falls back to an explicit one when none is
        // declared.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (intent == null) intent = new Intent(app, MainActivity.class);
        // a crash is shown before the app's own handler restarts it
        final Thread.UncaughtExceptionHandler app = Thread.getDefaultUncaughtExceptionHandler();
        // Within this method the local named app hides the application field. The wrapper prints
        // the crash, then passes it on if an earlier handler was installed.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> {
            System.out.println("[host] crash in " + t.getName() + ": " + e);
            e.printStackTrace(System.out);
            if (app != null) app.uncaughtException(t, e);
        });
        // setup brings the activity to the resumed, visible state before the first pump.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, intent).setup();
        // MainActivity is the root screen, so it has no parent and no request code.
        screens.push(new Screen(c, null, -1));
        pump();
        return c.get();
    }

    public Activity top() {
        // Null when no screen is left; roots, report and back call methods on the result directly.
        return screens.isEmpty() ? null : screens.peek().controller.get();
    }

    @SuppressWarnings("unchecked")
    private void start(Intent intent, Activity parent, int requestCode) {
        // Permission requests do not become screens; AppStart.answerPermissions answers them later
        // from the shadow's last request.
        if ("android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction())) {
            // Android's permission dialog, answered by the user (the start's allow and deny)
            System.out.println("[host] permission dialog: " + String.join(", ",
                    intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES")));
            return;
        }
        try {
            // An intent with no component (an implicit one) throws NullPointerException here, and
            // a class missing from the classpath throws ClassNotFoundException; both go to
            // outside.
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            screens.push(new Screen(Robolectric.buildActivity(type, intent).setup(), parent, requestCode));
        } catch (ClassNotFoundException | NullPointerException e) {
            outside.add(intent);
        }
    }

    /** Runs what is due on the main thread and does Android's part, once. */
    public void pump() {
        // Advancing 50 ms of main-looper time first lets short delayed posts run in this pump.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        boolean changed = true;
        // Repeats until a round changes nothing, since a start can finish a screen and a finish
        // can lead to another start.
        while (changed) {
            changed = false;
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                // Robolectric keeps one list of starts: one for a result came from the top screen
                Activity parent = null;
                int code = -1;
                ShadowActivity.IntentForResult forResult = screens.isEmpty() ? null : shadowOf(top()).peekNextStartedActivityForResult();
                // The intents are compared by identity, so only the very start that was made for a
                // result takes its parent and code.
                if (forResult != null && forResult.intent == next) {
                    shadowOf(top()).getNextStartedActivityForResult();
                    parent = top();
                    code = forResult.requestCode;
                }
                // Otherwise the first screen from the top with an IntentSender request not yet
                // matched becomes the parent.
                for (Screen s : screens) {
                    ShadowActivity.IntentSenderRequest r = shadowOf(s.controller.get()).getLastIntentSenderRequest();
                    if (parent == null && r != null && r != handledSender) {
                        parent = s.controller.get();
                        code = r.requestCode;
                        handledSender = r;
                        break;
                    }
                }
                start(next, parent, code);
                changed = true;
            }
            for (Screen s : new ArrayList<>(screens)) {
                Activity a = s.controller.get();
                // A finishing screen is removed even when it is not on top.
                if (a.isFinishing()) {
                    screens.remove(s);
                    // The result is read before destroy tears the activity down.
                    int resultCode = shadowOf(a).getResultCode();
                    Intent data = shadowOf(a).getResultIntent();
                    s.controller.pause().stop().destroy();
                    // A result is delivered only when the parent asked for one (code 0 or more)
                    // and is not itself finishing. onActivityResult is protected, so it is called
                    // by reflection.
                    if (s.parent != null && s.requestCode >= 0 && !s.parent.isFinishing()) {
                        ReflectionHelpers.callInstanceMethod(Activity.class, s.parent, "onActivityResult",
                                ClassParameter.from(int.class, s.requestCode), ClassParameter.from(int.class, resultCode),
                                ClassParameter.from(Intent.class, data));
                    }
                    changed = true;
                }
            }
            // Runs whatever the starts and results posted before the next round checks again.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Does the hosts' part until the condition holds. */
    public void until(String what, BooleanSupplier condition, long timeoutMillis) {
        // The condition is checked before each pump, so one that already holds returns at once;
        // otherwise an AssertionError follows once the timeout has passed.
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            pump();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits for Unity's next message of the event and returns it. */
    public String awaitUnity(String event) {
        // Matches the exact JSON fragment with no spaces: awaitUnity("login") finds a message
        // containing "event":"login".
        final String key = "\"event\":\"" + event + "\"";
        until("Unity event " + event, () -> unity.stream().anyMatch(m -> m.contains(key)), 30000);
        synchronized (unity) {
            for (String m : unity) {
                if (m.contains(key)) {
                    // Removing the first match lets the next call wait for a later message. The
                    // return right after the removal keeps the loop from going on over a changed
                    // list.
                    unity.remove(m);
                    return m;
                }
            }
        }
        return null;
    }

    /** The views of the shown dialogs (newest first), then of the top screen. */
    public List<View> roots() {
        List<View> roots = new ArrayList<>();
        for (Dialog d : openDialogs()) {
            // A dialog reported as shown more than once is listed only once.
            if (!roots.contains(d.getWindow().getDecorView())) roots.add(d.getWindow().getDecorView());
        }
        roots.add(top().getWindow().getDecorView());
        return roots;
    }

    /** The dialogs that are showing, newest first. */
    private static List<Dialog> openDialogs() {
        // Dialogs that were shown but are no longer showing are dropped; reversing the list puts
        // the newest first.
        List<Dialog> dialogs = new ArrayList<>(ShadowDialog.getShownDialogs());
        Collections.reverse(dialogs);
        dialogs.removeIf(d -> !d.isShowing());
        return dialogs;
    }

    public View view(String name) {
        // The name is tried as one of the app's id resources, then as exact text. getIdentifier
        // gives 0 when there is no such id, which skips findViewById, and dialogs are searched
        // before the screen, so a dialog's match wins.
        int id = app.getResources().getIdentifier(name, "id", app.getPackageName());
        View v = null;
        for (View root : roots()) {
            if (v == null && id != 0) v = root.findViewById(id);
            if (v == null) v = byText(root, name);
        }
        if (v == null) throw new AssertionError("no view " + name + " on " + top());
        return v;
    }

    private static View byText(View v, String text) {
        // Matches the whole text exactly, depth first, and returns the first view found.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = byText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * A user's tap: some time after the last one, so no double-click guard drops it. A tap on an
     * entry of a list or grid opens the entry, as a touch does.
     */
    public void tap(String name) {
        View v = view(name);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // Walks up to the view directly under an AdapterView, so a tap on a TextView inside a row
        // opens that row; with no AdapterView above, it stops at the root and a plain click is
        // done.
        View item = v;
        while (item.getParent() instanceof View && !(item.getParent() instanceof android.widget.AdapterView)) item = (View) item.getParent();
        if (item.getParent() instanceof android.widget.AdapterView) {
            android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) item.getParent();
            int position = list.getPositionForView(item);
            list.performItemClick(item, position, list.getItemIdAtPosition(position));
        } else {
            v.performClick();
        }
        pump();
    }

    /** Taps the entry of a list or grid. */
    public void tapItem(String name, int position) {
        android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) view(name);
        // With no row view, the position also serves as the item id.
        list.performItemClick(null, position, position);
        pump();
    }

    /**
     * Sets the text directly, with no key events, and does not pump.
     */
    public void type(String name, String text) {
        ((TextView) view(name)).setText(text);
    }

    /** Android's back key: to the newest open dialog, else to the top screen. */
    public void back() {
        List<Dialog> dialogs = openDialogs();
        // The first dialog in the list is the newest, so it gets the back key before the screen
        // does.
        if (!dialogs.isEmpty()) dialogs.get(0).onBackPressed();
        else top().onBackPressed();
        pump();
    }
}
