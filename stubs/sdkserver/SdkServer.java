/*
 * Stand-in for the SDK's game server (no copy of it can be had): a small HTTP server on loopback,
 * in memory. It checks each request's sign (BaseSdkHttpQueryMap's scheme with the app's key) and
 * answers in the formats that BaseSdkAuth parses: accounts with RSA-encrypted password login,
 * tourists, tokens and their refresh, e-mail captchas (the "mail" goes to the log), bind and
 * unbind, password change, role and zone reports, the notice, the switch config with the pages
 * that it serves itself, orders, purchase verification, history orders with a data_sign, events.
 */
package sdkserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;

public class SdkServer {
    static final long TOKEN_LIFE = 7L * 24 * 3600 * 1000;
    static final long REFRESH_LIFE = 30L * 24 * 3600 * 1000;

    static class User {
        long uid;
        String name, email, passwordHash, udid;
        boolean tourist;
        final List<JSONObject> third = new ArrayList<>();
        final List<String> roles = new ArrayList<>();
        String zone;
    }

    static class Token {
        final User user;
        final long expires;

        Token(User user, long expires) {
            this.user = user;
            this.expires = expires;
        }
    }

    private final HttpServer http;
    private final Map<String, String> apps = new HashMap<>();
    private final Map<Long, User> users = new HashMap<>();
    private final Map<String, User> byEmail = new HashMap<>();
    private final Map<String, User> byUdid = new HashMap<>();
    private final Map<String, User> bySns = new HashMap<>();
    private final Map<String, Token> tokens = new HashMap<>();
    private final Map<String, Long> hashes = new HashMap<>();
    private final Map<String, String> captchas = new HashMap<>();
    private final Map<String, JSONObject> orders = new TreeMap<>();
    private final List<JSONObject> events = new ArrayList<>();
    private final List<String> captchaTokens = new ArrayList<>();
    /** Unread customer-service messages per uid. */
    public final Map<String, Integer> unread = new java.util.concurrent.ConcurrentHashMap<>();
    private final KeyPair rsa;
    private final Random random = new Random();
    private long nextUid = 100001;
    private PublicKey storeKey;
    private final PrintStream log;
    /** The calls that the server answers with HTTP 503 for now, as in a partial outage. */
    public final java.util.Set<String> unavailable = java.util.concurrent.ConcurrentHashMap.newKeySet();
    /** The login notice: open_login, has_notice, title, content. */
    public volatile JSONObject notice = new JSONObject();

    public SdkServer(int port, PrintStream log) throws IOException {
        this.log = log;
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(1024);
            rsa = generator.generateKeyPair();
        } catch (Exception e) {
            throw new IOException(e);
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.setExecutor(Executors.newCachedThreadPool());
        http.createContext("/api/client/", this::api);
        http.createContext("/page/", this::page);
        http.start();
    }

    public String url() {
        return "http://" + http.getAddress().getAddress().getHostAddress() + ":" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    public synchronized void addApp(String appId, String appKey) {
        apps.put(appId, appKey);
    }

    /** The store's key that purchases are signed with (the Play Billing stand-in's). */
    public synchronized void setStoreKey(PublicKey key) {
        storeKey = key;
    }

    /** The captcha last mailed to this address. */
    public synchronized String captchaFor(String email) {
        return captchas.get(email);
    }

    public synchronized List<JSONObject> events() {
        return new ArrayList<>(events);
    }

    public synchronized List<JSONObject> orders() {
        return new ArrayList<>(orders.values());
    }

    /** The zone that the account's player last entered. */
    public synchronized String zoneOf(String email) {
        User u = byEmail.get(email);
        return u == null ? null : u.zone;
    }

    /** Adds an e-mail account, as one registered before. */
    public synchronized long addAccount(String email, String password) {
        User u = newUser(email);
        u.email = email;
        u.passwordHash = sha(password);
        byEmail.put(email, u);
        return u.uid;
    }

    private User newUser(String name) {
        User u = new User();
        u.uid = nextUid++;
        u.name = name;
        users.put(u.uid, u);
        return u;
    }

    // ---- protocol ----

    static Map<String, String> parse(String query) throws UnsupportedEncodingException {
        Map<String, String> params = new TreeMap<>();
        if (query == null || query.isEmpty()) return params;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            params.put(name, value);
        }
        return params;
    }

    static String encode(String value) throws UnsupportedEncodingException {
        String s = URLEncoder.encode(value, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
        return s.replace("!", "%21").replace("(", "%28").replace(")", "%29").replace("'", "%27");
    }

    static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String sha(String s) {
        try {
            return Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The sign of the request's parameters (all but sign) with the app's key. */
    static String sign(Map<String, String> params, String key) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(params).entrySet()) {
            if (e.getKey().equals("sign")) continue;
            if (sb.length() > 0) sb.append('&');
            sb.append(e.getKey().toLowerCase(Locale.US)).append('=').append(encode(e.getValue()));
        }
        return md5(sb + key);
    }

    static class Fail extends Exception {
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private void api(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring("/api/client/".length());
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        if (unavailable.contains(path)) {
            reply(ex, 503, "text/plain", "unavailable");
            return;
        }
        JSONObject answer;
        try {
            Map<String, String> p = parse("POST".equals(ex.getRequestMethod()) ? body : ex.getRequestURI().getRawQuery());
            String key;
            synchronized (this) {
                key = apps.get(p.get("app_id"));
            }
            if (key == null) throw new Fail(-1, "application does not exist");
            if (!sign(p, key).equals(p.get("sign"))) throw new Fail(-3, "sign invalid");
            synchronized (this) {
                answer = handle(path, p, key);
            }
            if (!answer.has("code")) answer.put("code", 0);
        } catch (Fail f) {
            answer = new JSONObject();
            try {
                answer.put("code", f.code).put("message", f.getMessage());
            } catch (JSONException ignored) {
                // not reached
            }
        } catch (Exception e) {
            answer = new JSONObject();
            try {
                answer.put("code", -500).put("message", String.valueOf(e));
            } catch (JSONException ignored) {
                // not reached
            }
        }
        log.println("[sdk server] " + path + " -> " + answer.optInt("code") + " " + answer.optString("message"));
        reply(ex, 200, "application/json", answer.toString());
    }

    private static void reply(HttpExchange ex, int status, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private void page(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring("/page/".length());
        String[][] pages = {{"agreement", "User agreement"}, {"privacy", "Privacy policy"},
                {"find_pwd", "Find your password"}, {"customer_service", "Customer service"}, {"survey", "Survey"},
                {"recaptcha", "Are you a robot?"}};
        for (String[] page : pages) {
            if (page[0].equals(name)) {
                String q = ex.getRequestURI().getQuery();
                reply(ex, 200, "text/html", "<html><head><title>" + page[1] + "</title></head><body><h1>" + page[1]
                        + "</h1><p>" + (q == null ? "" : q.replace("<", "&lt;")) + "</p>"
                        + (page[0].equals("recaptcha") ? "<button onclick=\"RecaptchaBridge.onToken('" + issueCaptchaToken()
                        + "')\">I am not a robot</button>" : "") + "</body></html>");
                return;
            }
        }
        reply(ex, 404, "text/plain", "not found");
    }

    private synchronized String issueCaptchaToken() {
        String token = UUID.randomUUID().toString();
        captchaTokens.add(token);
        return token;
    }

    /** Whether the captcha page handed out this token. */
    public synchronized boolean captchaTokenIssued(String token) {
        return captchaTokens.contains(token);
    }

    private String password(Map<String, String> p, String field, String hashField) throws Fail {
        String hash = p.get(hashField);
        Long made = hashes.remove(hash);
        if (made == null || System.currentTimeMillis() - made > 600_000) throw new Fail(-662, "login key timed out");
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, rsa.getPrivate());
            String plain = new String(cipher.doFinal(Base64.getDecoder().decode(p.get(field))), StandardCharsets.UTF_8);
            if (!plain.startsWith(hash)) throw new Fail(-400, "bad password data");
            return plain.substring(hash.length());
        } catch (Fail f) {
            throw f;
        } catch (Exception e) {
            throw new Fail(-400, "bad password data");
        }
    }

    private User session(Map<String, String> p) throws Fail {
        Token t = tokens.get(p.get("access_key"));
        if (t == null || t.expires < System.currentTimeMillis()) throw new Fail(-2, "access key invalid");
        return t.user;
    }

    private JSONObject login(User u) throws JSONException {
        String token = UUID.randomUUID().toString().replace("-", "");
        long expires = System.currentTimeMillis() + TOKEN_LIFE;
        tokens.put(token, new Token(u, expires));
        return new JSONObject().put("uid", String.valueOf(u.uid)).put("access_key", token).put("expires", String.valueOf(expires));
    }

    private void checkCaptcha(String email, String captcha) throws Fail {
        String sent = captchas.get(email);
        if (captcha == null || captcha.isEmpty()) throw new Fail(510004, "captcha empty");
        if (sent == null || !sent.equals(captcha)) throw new Fail(510006, "captcha wrong");
        captchas.remove(email);
    }

    private User accountLogin(Map<String, String> p, String userField) throws Fail {
        User u = byEmail.get(p.get(userField));
        if (u == null) throw new Fail(500003, "account does not exist");
        if (!u.passwordHash.equals(sha(password(p, "pwd", "hash")))) throw new Fail(500002, "wrong password");
        return u;
    }

    private static JSONArray thirdList(User u) {
        return new JSONArray(u.third);
    }

    private JSONObject handle(String path, Map<String, String> p, String appKey) throws Fail, JSONException {
        switch (path) {
            case "rsa": {
                String hash = Long.toHexString(random.nextLong());
                hashes.put(hash, System.currentTimeMillis());
                String pem = "-----BEGIN PUBLIC KEY-----\n" + Base64.getMimeEncoder().encodeToString(rsa.getPublic().getEncoded())
                        + "\n-----END PUBLIC KEY-----";
                return new JSONObject().put("rsa_key", pem).put("hash", hash).put("timestamp", System.currentTimeMillis() / 1000);
            }
            case "login":
                return login(accountLogin(p, "user"));
            case "login.tourist": {
                String udid = p.get("udid");
                User u = byUdid.get(udid);
                if (u == null) {
                    u = newUser("");
                    u.name = "Guest" + u.uid;
                    u.tourist = true;
                    u.udid = udid;
                    byUdid.put(udid, u);
                }
                return login(u);
            }
            case "login.sns": {
                String id = googlesignin.GoogleSignIn.verify(p.get("token"));
                if (id == null) throw new Fail(-2, "third-party token invalid");
                User u = bySns.get(id);
                if (u == null) {
                    u = newUser(id);
                    u.third.add(new JSONObject().put("channel_user_id", id).put("channel_type", Integer.parseInt(p.get("platform"))));
                    bySns.put(id, u);
                }
                return login(u).put("refresh_token", p.get("token"));
            }
            case "token.refresh": {
                Token t = tokens.remove(p.get("access_key"));
                if (t == null || t.expires + REFRESH_LIFE < System.currentTimeMillis()) throw new Fail(900000, "token error");
                return login(t.user);
            }
            case "myinfo": {
                User u = session(p);
                return new JSONObject().put("uid", String.valueOf(u.uid)).put("uname", u.name).put("face", "")
                        .put("s_face", "").put("is_bind", u.tourist ? 0 : 1);
            }
            case "captcha.email": {
                String email = p.get("email");
                if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new Fail(510001, "e-mail format");
                String code = String.format("%06d", random.nextInt(1_000_000));
                captchas.put(email, code);
                log.println("[sdk server] mail to " + email + ": your captcha is " + code);
                return new JSONObject();
            }
            case "register": {
                String email = p.get("user");
                if (byEmail.containsKey(email)) throw new Fail(510000, "e-mail registered");
                checkCaptcha(email, p.get("captcha"));
                String pwd = password(p, "pwd", "hash");
                if (pwd.length() < 6) throw new Fail(500006, "password too short");
                return new JSONObject().put("uid", String.valueOf(addAccount(email, pwd)));
            }
            case "bind.check": {
                User me = session(p);
                User account = accountLogin(p, "user");
                JSONObject third = me.third.isEmpty() ? new JSONObject() : me.third.get(0);
                return new JSONObject().put("email_access_key", login(account).getString("access_key"))
                        .put("channel_user_id", third.optString("channel_user_id")).put("channel_type", third.optString("channel_type"))
                        .put("is_collision", !account.third.isEmpty() && !me.third.isEmpty()).put("third_account_list", thirdList(account));
            }
            case "bind": {
                User me = session(p);
                Token account = tokens.get(p.get("email_access_key"));
                if (account == null) throw new Fail(-2, "account key invalid");
                if (!account.user.third.isEmpty() && !"2".equals(p.get("bind_type"))) throw new Fail(500051, "already bound");
                account.user.third.addAll(me.third);
                for (JSONObject t : me.third) bySns.put(t.optString("channel_user_id"), account.user);
                return new JSONObject();
            }
            case "bind.tourist": {
                User me = session(p);
                if (!me.tourist) throw new Fail(500054, "not a tourist");
                User account = accountLogin(p, "user");
                byUdid.remove(me.udid);
                return login(account);
            }
            case "upgrade.tourist": {
                User me = session(p);
                if (!me.tourist) throw new Fail(500052, "tourist already bound");
                String email = p.get("email");
                if (byEmail.containsKey(email)) throw new Fail(510000, "e-mail registered");
                checkCaptcha(email, p.get("captcha"));
                me.tourist = false;
                me.email = email;
                me.name = email;
                me.passwordHash = sha(password(p, "pwd", "hash"));
                byEmail.put(email, me);
                byUdid.remove(me.udid);
                return login(me);
            }
            case "bind.register": {
                User me = session(p);
                String email = p.get("email");
                if (me.email != null) throw new Fail(500051, "already bound");
                if (byEmail.containsKey(email)) throw new Fail(510000, "e-mail registered");
                checkCaptcha(email, p.get("captcha"));
                me.email = email;
                me.passwordHash = sha(password(p, "pwd", "hash"));
                byEmail.put(email, me);
                return new JSONObject();
            }
            case "unbind": {
                User me = session(p);
                checkCaptcha(me.email == null ? p.get("email") : me.email, p.get("captcha"));
                for (JSONObject t : me.third) bySns.remove(t.optString("channel_user_id"));
                me.third.clear();
                return new JSONObject();
            }
            case "password.modify": {
                User me = session(p);
                if (me.passwordHash == null || !me.passwordHash.equals(sha(password(p, "old_pwd", "old_hash")))) {
                    throw new Fail(510008, "old password wrong");
                }
                String pwd = password(p, "pwd", "hash");
                if (me.passwordHash.equals(sha(pwd))) throw new Fail(510009, "same password");
                me.passwordHash = sha(pwd);
                return new JSONObject();
            }
            case "account.detail": {
                User me = session(p);
                return new JSONObject().put("data", new JSONObject().put("uid", String.valueOf(me.uid)).put("uname", me.name)
                        .put("userid", String.valueOf(me.uid)).put("face", "").put("s_face", "").put("isTourist", me.tourist)
                        .put("tel", "").put("email", me.email == null ? "" : me.email).put("third_account_list", thirdList(me)));
            }
            case "role.create":
                session(p).roles.add(p.get("role_id") + ":" + p.get("role_name"));
                return new JSONObject();
            case "zone.notify": {
                Token t = tokens.get(p.get("access_key"));
                if (t == null || !String.valueOf(t.user.uid).equals(p.get("uid"))) throw new Fail(-2, "access key invalid");
                t.user.zone = p.get("zone_name") + "@" + p.get("server_name");
                return new JSONObject();
            }
            case "notice":
                return new JSONObject(notice.toString());
            case "switch": {
                String base = url() + "page/";
                return new JSONObject().put("find_password_url", base + "find_pwd").put("user_agreement_url", base + "agreement")
                        .put("user_privacy_url", base + "privacy").put("customer_service_center_url", base + "customer_service");
            }
            case "order.create": {
                User me = session(p);
                JSONObject sku = p.get("sku_details") == null || p.get("sku_details").isEmpty() ? new JSONObject()
                        : new JSONObject(p.get("sku_details"));
                String no = "BS" + System.currentTimeMillis() + random.nextInt(1000);
                JSONObject order = new JSONObject().put("order_no", no).put("uid", String.valueOf(me.uid))
                        .put("out_trade_no", p.get("out_trade_no")).put("product_id", p.get("product_id"))
                        .put("price", sku.optString("price_amount_micros")).put("currency", sku.optString("price_currency_code"))
                        .put("recharge_order_no", no).put("status", "created").put("create_time", System.currentTimeMillis())
                        .put("server_id", p.get("server_id"));
                orders.put(no, order);
                log.println("[sdk server] order " + no + " of " + me.uid + " for server " + p.get("server_id"));
                return new JSONObject(order.toString());
            }
            case "purchase.verify": {
                String purchase = p.get("purchase");
                if (storeKey == null || !verifyStore(purchase, p.get("signature"))) return new JSONObject().put("check_result", "1");
                JSONObject data = new JSONObject(purchase);
                JSONObject order = orders.get(data.optString("developerPayload"));
                if (order == null) order = openOrder(data.optString("productId"));
                if (order == null) return new JSONObject().put("check_result", "2");
                order.put("status", "paid").put("google_order_id", data.optString("orderId"));
                return new JSONObject().put("check_result", "0");
            }
            case "orders.history": {
                User me = session(p);
                long start = Long.parseLong(p.getOrDefault("start_time", "0"));
                long end = Long.parseLong(p.getOrDefault("end_time", String.valueOf(Long.MAX_VALUE)));
                int size = Math.max(1, Integer.parseInt(p.getOrDefault("page_size", "20")));
                String after = p.getOrDefault("next_page_token", "");
                JSONArray page = new JSONArray();
                String next = "";
                for (JSONObject o : orders.values()) {
                    long time = o.optLong("create_time");
                    if (!o.optString("uid").equals(String.valueOf(me.uid)) || time < start || time > end) continue;
                    if (!after.isEmpty() && o.optString("order_no").compareTo(after) <= 0) continue;
                    if (page.length() == size) break;
                    page.put(o);
                    next = o.optString("order_no");
                }
                if (page.length() < size) next = "";
                String data = page.toString();
                return new JSONObject().put("data", data).put("data_sign", md5(data + appKey)).put("next_page_token", next)
                        .put("request_id", UUID.randomUUID().toString());
            }
            case "cs.unread":
                return new JSONObject().put("count", unread.getOrDefault(p.getOrDefault("uid", ""), 0));
            case "event":
                events.add(new JSONObject(p));
                return new JSONObject();
            default:
                throw new Fail(-404, "no such call: " + path);
        }
    }

    /** The newest unpaid order of a product, which an exchanged purchase pays. */
    private JSONObject openOrder(String productId) {
        JSONObject found = null;
        for (JSONObject o : orders.values()) {
            if (productId.equals(o.optString("product_id")) && "created".equals(o.optString("status"))) found = o;
        }
        return found;
    }

    private boolean verifyStore(String data, String signature) {
        try {
            Signature s = Signature.getInstance("SHA1withRSA");
            s.initVerify(storeKey);
            s.update(data.getBytes(StandardCharsets.UTF_8));
            return s.verify(Base64.getDecoder().decode(signature));
        } catch (Exception e) {
            return false;
        }
    }
}
