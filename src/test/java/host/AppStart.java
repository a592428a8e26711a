package host;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.vending.billing.BillingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.FileReader;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * The start: runs the app as its hosts would (see README). Not a test: run it with
 * mvn -q test -Dtest=AppStart -Dstart.script=FILE.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    private Host host;
    private int shown;

    @Test
    public void run() throws Exception {
        host = new Host();
        try {
            String script = System.getProperty("start.script", "start/example.txt");
            BufferedReader in = new BufferedReader(new FileReader(script));
            Activity main = host.launch();
            System.out.println("> launched " + main.getClass().getName());
            report();
            for (String line; (line = in.readLine()) != null; ) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) continue;
                System.out.println("> " + line);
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
                long end = System.currentTimeMillis() + (long) (Double.parseDouble(words.get(1)) * 1000);
                while (System.currentTimeMillis() < end) step();
                return;
            case "product":
                BillingService.addProduct(words.get(1), words.get(2), words.get(3), Long.parseLong(words.get(4)), words.get(5));
                return;
            default:
                call(line);
        }
    }

    /** Unity's part: Class.method(args) or Class.sharedInstance.method(args) of the bridge or MainActivity. */
    private void call(String line) throws Exception {
        int open = line.indexOf('(');
        if (open < 0 || !line.endsWith(")")) throw new IllegalArgumentException("not a call: " + line);
        String[] target = line.substring(0, open).trim().split("\\.");
        List<String> args = args(line.substring(open + 1, line.length() - 1));
        Class<?> type = Class.forName(target[0].equals("MainActivity") ? "com.norvirel.finalgear.MainActivity"
                : "com.sdk.zzzj.bili.BSGameSdkCenter");
        Object receiver = null;
        String name = target[target.length - 1];
        if (target.length == 3) receiver = type.getField(target[1]).get(null);
        for (Method m : type.getMethods()) {
            if (!m.getName().equals(name) || m.getParameterCount() != args.size()) continue;
            if ((receiver == null) != Modifier.isStatic(m.getModifiers())) continue;
            Object[] values = new Object[args.size()];
            Class<?>[] params = m.getParameterTypes();
            for (int i = 0; i < values.length; i++) values[i] = convert(args.get(i), params[i]);
            Object result = m.invoke(receiver, values);
            if (m.getReturnType() != void.class) System.out.println("  = " + result);
            return;
        }
        throw new NoSuchMethodException(line);
    }

    private static Object convert(String value, Class<?> type) {
        if (type == boolean.class) return Boolean.parseBoolean(value);
        if (type == int.class) return Integer.parseInt(value);
        if (type == long.class) return Long.parseLong(value);
        return value;
    }

    /** Words split by spaces; "quoted text" is one word. */
    static List<String> words(String line) {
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
        List<String> out = new ArrayList<>();
        StringBuilder arg = new StringBuilder();
        boolean quoted = false;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (quoted && c == '\\' && i + 1 < text.length()) arg.append(text.charAt(++i));
            else if (c == '"') quoted = !quoted;
            else if (c == ',' && !quoted) {
                out.add(arg.toString().trim());
                arg.setLength(0);
            } else if (quoted || c != ' ') arg.append(c);
        }
        if (arg.length() > 0 || !out.isEmpty()) out.add(arg.toString().trim());
        return out;
    }

    private void step() {
        host.pump();
        try {
            Thread.sleep(20);
        } catch (InterruptedException ignored) {
            Thread.currentThread().interrupt();
        }
    }

    /** Lets the app run until it is quiet: no new message or screen for a while. */
    private void settle() {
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
        synchronized (host.unity) {
            for (; shown < host.unity.size(); shown++) System.out.println("  UnitySendMessage " + host.unity.get(shown));
        }
        while (!host.outside.isEmpty()) System.out.println("  to another app: " + host.outside.remove(0));
        System.out.println("  screen " + host.top().getClass().getSimpleName());
        for (View root : host.roots()) print(root, "    ");
    }

    private void print(View v, String indent) {
        if (!v.isShown()) return;
        String id = "";
        if (v.getId() > 0) {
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
        if (!id.isEmpty() || !text.isEmpty()) {
            System.out.println(indent + v.getClass().getSimpleName() + (id.isEmpty() ? "" : " " + id)
                    + (text.isEmpty() ? "" : " \"" + text + "\""));
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i), indent);
        }
    }
}
