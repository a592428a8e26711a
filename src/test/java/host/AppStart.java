/*
 * Drives the app from a script of user, system and service actions and prints what the app does
 * after each one. run launches MainActivity through Host, then reads the script line by line.
 * perform splits each line into words and either acts as the user, the system or a service, or
 * passes the line to call, which invokes a bridge method by reflection. After each action, settle
 * pumps the host until the app goes quiet. report then prints only what is new, using the shown
 * and toasts counters and the posted and answered sets as cursors shared across lines.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.vending.billing.BillingService;
import com.google.firebase.messaging.RemoteMessage;
import com.norvirel.finalgear.AppFirebaseMessagingService;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The start: runs the app as its hosts would (see README). Not a test: run it with
 * mvn -q test -Dtest=AppStart -Dstart.script=FILE.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    /**
     * Set in run before anything else; every other method reads it, so none of them may run
     * earlier.
     */
    private Host host;
    /**
     * Count of Unity messages already printed by report. It only grows, so each message is printed
     * exactly once.
     */
    private int shown;
    /**
     * Index into Robolectric's list of shown toasts; step prints from here to the end and advances
     * it.
     */
    private int toasts;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Requests already answered. getLastRequestedPermission keeps returning the same last request,
     * so without this set a second allow or deny would answer it again.
     */
    private final Set<Object> answered = new HashSet<>();
    /**
     * Notifications already printed, so report shows each one once although getAllNotifications
     * returns them all every time.
     */
    private final Set<Notification> posted = new HashSet<>();
    /**
     * How many times each permission was denied; the count decides whether the app may ask again.
     */
    private final Map<String, Integer> denials = new HashMap<>();

    @Test
    public void run() throws Exception {
        host = new Host();
        try {
            // The reader is opened after Host is built, so a missing script file still reaches the
            // finally block and stops the host.
            String script = System.getProperty("start.script", "start/example.txt");
            BufferedReader in = new BufferedReader(new FileReader(script));
            Activity main = host.launch();
            System.out.println("> launched " + main.getClass().getName());
            report();
            for (String line; (line = in.readLine()) != null; ) {
                line = line.trim();
                // Lines are trimmed first, so blank lines and indented # lines are both skipped.
                if (line.isEmpty() || line.startsWith("#")) continue;
                System.out.println("> " + line);
                // Any failure, including a missing word (an IndexOutOfBoundsException), is printed
                // and the script goes on; settle and report still run for that line.
                try {
                    perform(line);
                } catch (Throwable e) {
                    System.out.println("  ! " + e);
                }
                settle();
                report();
            }
        } finally {
            host.stop();
        }
    }

    private void perform(String line) throws Exception {
        List<String> words = words(line);
        switch (words.get(0)) {
            case "tap":
                host.tap(words.get(1));
                return;
            case "type":
                host.type(words.get(1), words.get(2));
                return;
            case "back":
                host.back();
                return;
            case "wait":
                // Seconds may be fractional: "wait 0.5" gives 500 ms, during which step runs about
                // every 20 ms and prints toasts as they appear.
                long end = System.currentTimeMillis() + (long) (Double.parseDouble(words.get(1)) * 1000);
                while (System.currentTimeMillis() < end) step();
                return;
            case "product":
                // Takes five words after the command, and the fourth is parsed as a long; quote a
                // word to keep its spaces.
                BillingService.addProduct(words.get(1), words.get(2), words.get(3), Long.parseLong(words.get(4)), words.get(5));
                return;
            case "allow":
            case "deny":
                answerPermissions(words.get(0).equals("allow"));
                return;
            case "firebase": {
                // A fresh service is set up for each line. With "token" the third word goes to
                // onNewToken; any other second word builds a notification message whose title and
                // body are the third and fourth words.
                AppFirebaseMessagingService service = Robolectric.setupService(AppFirebaseMessagingService.class);
                if (words.get(1).equals("token")) service.onNewToken(words.get(2));
                else service.onMessageReceived(new RemoteMessage.Builder("app@fcm").setMessageId(String.valueOf(System.nanoTime()))
                        .addData("gcm.n.e", "1").addData("gcm.notification.title", words.get(2)).addData("gcm.notification.body", words.get(3)).build());
                return;
            }
            case "notification": {
                List<Notification> all = notifications();
                if (all.isEmpty()) throw new IllegalStateException("no notification is posted");
                // Opens the last entry in the list of posted notifications by sending its content
                // intent, as a tap on it would.
                all.get(all.size() - 1).contentIntent.send();
                return;
            }
            case "obb": {
                String pkg = app.getPackageName();
                // The expansion file name carries the installed version code, e.g.
                // main.7.<package>.obb for version 7; an existing file of that name is replaced.
                File dir = new File(Environment.getExternalStorageDirectory(), "Android/obb/" + pkg);
                dir.mkdirs();
                File obb = new File(dir, "main." + app.getPackageManager().getPackageInfo(pkg, 0).getLongVersionCode() + "." + pkg + ".obb");
                Files.copy(Paths.get(words.get(1)), obb.toPath(), StandardCopyOption.REPLACE_EXISTING);
                System.out.println("  expansion file " + obb);
                return;
            }
            case "notice":
                // Sets what the server answers for a notice: two integers, then title and content,
                // e.g. notice 1 0 "Title" "Text".
                host.server.notice = new JSONObject().put("has_notice", Integer.parseInt(words.get(1)))
                        .put("open_login", Integer.parseInt(words.get(2))).put("title", words.get(3)).put("content", words.get(4));
                return;
            case "install": {
                // an app that takes shares (ACTION_SEND) of any type
                PackageInfo info = new PackageInfo();
                info.packageName = words.get(1);
                info.applicationInfo = new ApplicationInfo();
                info.applicationInfo.packageName = words.get(1);
                shadowOf(app.getPackageManager()).installPackage(info);
                ComponentName share = new ComponentName(words.get(1), words.get(1) + ".ShareActivity");
                shadowOf(app.getPackageManager()).addActivityIfNotPresent(share);
                IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
                filter.addDataType("*/*");
                shadowOf(app.getPackageManager()).addIntentFilterForActivity(share, filter);
                return;
            }
            default:
                // Any unknown first word is treated as a bridge call.
                call(line);
        }
    }

    /** Unity's part: Class.method(args) or Class.sharedInstance.method(args) of the bridge or MainActivity. */
    private void call(String line) throws Exception {
        // The target is everything before the first '(' and the line must end with ')', e.g.
        // MainActivity.foo(1, "a").
        int open = line.indexOf('(');
        if (open < 0 || !line.endsWith(")")) throw new IllegalArgumentException("not a call: " + line);
        String[] target = line.substring(0, open).trim().split("\\.");
        List<String> args = args(line.substring(open + 1, line.length() - 1));
        // MainActivity is chosen only by that exact first part; any other first part resolves to
        // the bridge class.
        Class<?> type = Class.forName(target[0].equals("MainActivity") ? "com.norvirel.finalgear.MainActivity"
                : "com.sdk.zzzj.bili.BSGameSdkCenter");
        Object receiver = null;
        String name = target[target.length - 1];
        // With three parts the middle one names a public static field whose value becomes the
        // receiver. With two parts the receiver stays null and only static methods can match.
        if (target.length == 3) receiver = type.getField(target[1]).get(null);
        for (Method m : type.getMethods()) {
            // The first public method with this name, argument count and static-ness wins;
            // overloads of equal count are not told apart by parameter type.
            if (!m.getName().equals(name) || m.getParameterCount() != args.size()) continue;
            if ((receiver == null) != Modifier.isStatic(m.getModifiers())) continue;
            Object[] values = new Object[args.size()];
            Class<?>[] params = m.getParameterTypes();
            for (int i = 0; i < values.length; i++) values[i] = convert(args.get(i), params[i]);
            Object result = m.invoke(receiver, values);
            // Results of non-void methods are printed; a null result prints as "null".
            if (m.getReturnType() != void.class) System.out.println("  = " + result);
            return;
        }
        throw new NoSuchMethodException(line);
    }

    /**
     * Android's permission dialog: the user allows or denies the open request, and the screen that
     * asked gets the result. As on Android, after a first denial the app may ask again, after a
     * second it may not.
     */
    private void answerPermissions(boolean allow) {
        for (Host.Screen screen : host.screens) {
            Activity activity = screen.controller.get();
            // Screens are visited top down, and only each screen's most recent request is
            // considered.
            ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            if (request == null || !answered.add(request)) continue;
            int[] results = new int[request.requestedPermissions.length];
            for (int i = 0; i < results.length; i++) {
                String permission = request.requestedPermissions[i];
                if (allow) {
                    shadowOf(app).grantPermissions(permission);
                } else {
                    shadowOf(app).denyPermissions(permission);
                    // merge returns the new count: the first denial gives 1, so the rationale flag
                    // is true; the second gives 2, so it becomes false.
                    shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(permission,
                            denials.merge(permission, 1, Integer::sum) == 1);
                }
                // Read back from the shadow app so each result matches the grant state just set.
                results[i] = app.checkSelfPermission(permission);
            }
            System.out.println("  " + (allow ? "allowed " : "denied ") + String.join(", ", request.requestedPermissions));
            // Delivered as Android does it, with names and results in the intent extras passed to
            // dispatchRequestPermissionsResult, which is reached by reflection because it is not
            // public.
            Intent data = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
                    .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
            ReflectionHelpers.callInstanceMethod(Activity.class, activity, "dispatchRequestPermissionsResult",
                    ReflectionHelpers.ClassParameter.from(int.class, request.requestCode), ReflectionHelpers.ClassParameter.from(Intent.class, data));
            // Only one open request is answered per allow or deny line.
            return;
        }
        throw new IllegalStateException("no permission request is open");
    }

    /** The notifications that the app has posted. */
    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /**
     * Only boolean, int and long parameters are converted; other parameter types get the raw
     * string. Boolean.parseBoolean gives false for anything but "true" in any case, while parseInt
     * and parseLong throw on bad text.
     */
    private static Object convert(String value, Class<?> type) {
        if (type == boolean.class) return Boolean.parseBoolean(value);
        if (type == int.class) return Integer.parseInt(value);
        if (type == long.class) return Long.parseLong(value);
        return value;
    }

    /** Words split by spaces; "quoted text" is one word. */
    static List<String> words(String line) {
        // Example: tap "Log in" gives [tap, Log in]. Runs of spaces give no empty words, and a
        // quoted empty word "" gives none at all.
        List<String> out = new ArrayList<>();
        StringBuilder word = new StringBuilder();
        boolean quoted = false;
        for (char c : line.toCharArray()) {
            if (c == '"') quoted = !quoted;
            else if (c == ' ' && !quoted) {
                if (word.length() > 0) out.add(word.toString());
                word.setLength(0);
            } else word.append(c);
        }
        if (word.length() > 0) out.add(word.toString());
        return out;
    }

    /** Call arguments: comma separated; "strings" may hold commas and \" escapes. */
    static List<String> args(String text) {
        // Example: "a, b", 2 gives [a, b, 2]. Outside quotes spaces are dropped, so a b becomes
        // ab, and a backslash escapes the next character only inside quotes.
        List<String> out = new ArrayList<>();
        StringBuilder arg = new StringBuilder();
        boolean quoted = false;
        boolean any = false;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (quoted && c == '\\' && i + 1 < text.length()) arg.append(text.charAt(++i));
            else if (c == '"') {
                quoted = !quoted;
                any = true;
            }
            else if (c == ',' && !quoted) {
                out.add(arg.toString().trim());
                arg.setLength(0);
            } else if (quoted || c != ' ') arg.append(c);
        }
        // The last argument is added if it has text, if a comma came before it (so 1, gives [1,
        // ""]) or if a quote was seen (so "" gives one empty argument). Empty text therefore gives
        // no arguments.
        if (arg.length() > 0 || !out.isEmpty() || any) out.add(arg.toString().trim());
        return out;
    }

    /**
     * One pump of the host, then any new toasts are printed, then a 20 ms sleep so wall-clock time
     * passes for work outside the main looper.
     */
    private void step() {
        host.pump();
        List<Toast> shownToasts = shadowOf(app).getShownToasts();
        for (; toasts < shownToasts.size(); toasts++) {
            // The toast text is read from the shadow's field by reflection.
            System.out.println("  toast \"" + ReflectionHelpers.getField(Shadow.extract(shownToasts.get(toasts)), "text") + "\"");
        }
        try {
            Thread.sleep(20);
        } catch (InterruptedException ignored) {
            // Restores the interrupt flag instead of dropping it.
            Thread.currentThread().interrupt();
        }
    }

    /** Lets the app run until it is quiet: no new message or screen for a while. */
    private void settle() {
        // The 1.5 s quiet window restarts whenever the message count or the top screen changes,
        // with a hard cap of 15 s. A message at 1.0 s, for example, means the earliest end is 2.5
        // s.
        long quietSince = System.currentTimeMillis();
        int messages = host.unity.size();
        Activity top = host.top();
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() - quietSince < 1500 && System.currentTimeMillis() < end) {
            step();
            if (host.unity.size() != messages || host.top() != top) {
                messages = host.unity.size();
                top = host.top();
                quietSince = System.currentTimeMillis();
            }
        }
    }

    private void report() {
        // The list is locked so the size check and get see a consistent list while the receiver
        // may be adding to it.
        synchronized (host.unity) {
            for (; shown < host.unity.size(); shown++) System.out.println("  UnitySendMessage " + host.unity.get(shown));
        }
        // Outside intents are removed as they are printed, so each one appears once.
        while (!host.outside.isEmpty()) {
            Intent intent = host.outside.remove(0);
            System.out.println("  to another app: " + intent + (intent.getData() == null ? "" : " address " + intent.getDataString()));
        }
        for (Notification n : notifications()) {
            if (posted.add(n)) System.out.println("  notification \"" + n.extras.getCharSequence(Notification.EXTRA_TITLE)
                    + "\" \"" + n.extras.getCharSequence(Notification.EXTRA_TEXT) + "\"");
        }
        // The top screen's name comes first, then the visible views of open dialogs, newest first,
        // and finally the screen's own views.
        System.out.println("  screen " + host.top().getClass().getSimpleName());
        for (View root : host.roots()) print(root, "    ");
    }

    private void print(View v, String indent) {
        // A view that is not shown is skipped together with its whole subtree.
        if (!v.isShown()) return;
        String id = "";
        if (v.getId() > 0) {
            // Resource lookups throw for ids that are not resources, such as generated ids; such
            // views simply print without a name.
            try {
                // the app's own view names; the framework's frame around them is left out
                if (v.getContext().getPackageName().equals(v.getResources().getResourcePackageName(v.getId()))) {
                    id = v.getResources().getResourceEntryName(v.getId());
                }
            } catch (RuntimeException ignored) {
                id = "";
            }
        }
        String text = v instanceof TextView ? ((TextView) v).getText().toString() : "";
        // A WebView prints its last loaded URL in place of text.
        if (v instanceof WebView) text = "loaded " + shadowOf((WebView) v).getLastLoadedUrl();
        // Views with neither name nor text are not printed, but their children are, at the same
        // indent, so the output stays flat.
        if (!id.isEmpty() || !text.isEmpty()) {
            System.out.println(indent + v.getClass().getSimpleName() + (id.isEmpty() ? "" : " " + id)
                    + (text.isEmpty() ? "" : " \"" + text + "\""));
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i), indent);
        }
    }
}
