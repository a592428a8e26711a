/*
 * Runs the SDK's screens as blocking calls from a worker thread. startAndWait gives each screen a
 * new pid, registers a lock for it, starts the screen and waits until a result appears under that
 * pid. The screen side, or notifyResult, stores the result and calls notifyAll on the lock.
 * Whenever a result carries relogin true, the login, switch, account and bind paths go back to the
 * login screen. The other methods read or clear the stored session and return small JSON strings.
 */
package com.misavio.android.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.misavio.android.activity.AccountManagerActivity;
import com.misavio.android.activity.Login_RegActivity;
import com.misavio.android.activity.NoticeActivity;
import com.misavio.android.activity.TouristActivity;
import com.misavio.android.activity.TwitterShareActivity;
import com.misavio.android.activity.WelcomeActivity;
import com.peltatia.base.api.BaseSdkExceptionCode;
import com.peltatia.base.api.SdkStrings;
import com.peltatia.base.api.model.DefaultUserValues;
import com.peltatia.base.api.model.TouristUserParceable;
import com.peltatia.base.api.model.TouristUserStore;
import com.peltatia.base.api.model.UserInfoStore;
import com.peltatia.base.api.model.UserParcelable;
import com.peltatia.base.api.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs the SDK's screens for a waiting worker thread: each screen is started with a "CallingPid",
 * and the thread waits on that pid's lock until the screen puts its JSON result in results and
 * notifies the lock.
 */
public class LoginResultHolder {
    /**
     * Results keyed by pid; startAndWait removes each entry as it reads it. The maps are
     * concurrent because screens write from the UI thread while callers read on their own threads.
     */
    public static final Map<Integer, String> results = new ConcurrentHashMap<>();
    /**
     * Each waiting call's lock object, keyed by pid and present only while that call waits.
     */
    public static final Map<Integer, Integer> locks = new ConcurrentHashMap<>();
    /**
     * The first pid is 1001 and each screen started takes the next, so calls that wait at the same
     * time use different keys.
     */
    private static final AtomicInteger pids = new AtomicInteger(1000);

    private final Activity activity;

    public LoginResultHolder(Activity activity) {
        this.activity = activity;
    }

    /** The game's ids that every SDK screen reads from its launch. */
    public static Intent launch(Context context, Class<?> screen, int callingPid, String intentName) {
        // Every screen gets the pid to answer on, the step name under "intent", and the game's ids
        // as DefaultUserValues holds them at launch time.
        return new Intent(context, screen).putExtra("CallingPid", callingPid).putExtra("intent", intentName)
                .putExtra("appId", DefaultUserValues.appId).putExtra("channel", DefaultUserValues.channel)
                .putExtra("serverId", DefaultUserValues.serverId).putExtra("merchantId", DefaultUserValues.merchantId)
                .putExtra("key", DefaultUserValues.key).putExtra("appKey", DefaultUserValues.appKey);
    }

    /** Starts the screen and waits for its result. */
    private String startAndWait(Class<?> screen, String intentName, Bundle extras) {
        return startAndWait(activity, screen, intentName, extras, results, locks);
    }

    /**
     * Starts the screen with a new CallingPid and waits on its lock until the screen puts its
     * result in the given results map; "" when the wait is interrupted.
     */
    public static String startAndWait(Activity activity, Class<?> screen, String intentName, Bundle extras,
                                      Map<Integer, String> results, Map<Integer, Integer> locks) {
        int pid = pids.incrementAndGet();
        // A distinct object per pid, because the waiter and the notifier must synchronize on the
        // very same instance.
        Integer lock = new Integer(pid);
        locks.put(pid, lock);
        Intent intent = launch(activity, screen, pid, intentName);
        if (extras != null) intent.putExtras(extras);
        // The screen starts while the lock is held, and a notifier needs that lock to notify, so
        // it cannot notify before this thread waits.
        synchronized (lock) {
            activity.startActivity(intent);
            // Looping on containsKey covers wakeups without a result, and it also finds a result
            // stored before the wait began.
            while (!results.containsKey(pid)) {
                try {
                    lock.wait();
                } catch (InterruptedException e) {
                    // Restores the interrupt flag and stops waiting; any result already stored is
                    // still taken below.
                    Thread.currentThread().interrupt();
                    break;
                }
            }
        }
        locks.remove(pid);
        String result = results.remove(pid);
        return result == null ? "" : result;
    }

    /** The welcome bar, which answers the login waiting on callingPid. */
    public static Intent welcome(Context context, int callingPid, int loginType) {
        // Reuses the waiting call's pid instead of making a new one, so the welcome bar answers
        // that same login.
        return launch(context, WelcomeActivity.class, callingPid, "welcome").putExtra("logintype", loginType);
    }

    /**
     * True only for JSON whose relogin is true; an empty or non-JSON result counts as false, which
     * ends the login loops.
     */
    private static boolean relogin(String result) {
        try {
            return new JSONObject(result).optBoolean("relogin");
        } catch (JSONException e) {
            return false;
        }
    }

    /** The notice step, then the login screen; a switch of account shows the login screen again. */
    public String login() {
        String notice = startAndWait(NoticeActivity.class, "notice", null);
        try {
            // A notice result of -1 ends the login at once with that notice; any other value, or a
            // notice that isn't JSON, goes on to the login screen.
            if (new JSONObject(notice).optInt("result") == -1) return notice;
        } catch (JSONException e) {
            LogUtils.printExceptionStackTrace(e);
        }
        return loginScreen(false);
    }

    /**
     * Only the first pass uses the caller's switchUser; repeats run in switch mode. E.g. for
     * login, pass 1 (false) answers relogin true and pass 2 (true) answers a login, which is
     * returned.
     */
    private String loginScreen(boolean switchUser) {
        String result;
        do {
            Bundle extras = new Bundle();
            extras.putBoolean("isSwitchUser", switchUser);
            result = startAndWait(Login_RegActivity.class, "login", extras);
            switchUser = true;
        } while (relogin(result));
        return result;
    }

    /** Logs out and shows the login screen for another account. */
    public String switchAccount() {
        // Clears the stored login before the screen opens, so the previous account stays logged
        // out whatever the screen returns.
        logout();
        return loginScreen(true);
    }

    public String logout() {
        SdkStrings.sessionHelper.clearLogin(activity);
        return "{\"result\":1}";
    }

    public String isLogin() {
        // A tourist session counts as logged in too, e.g. {"result":1,"logined":true}.
        boolean logined = SdkStrings.sessionHelper.isUserLogin(activity) || SdkStrings.sessionHelper.isTouristLogin(activity);
        return "{\"result\":1,\"logined\":" + logined + "}";
    }

    /** The logged-in user (account or tourist) as the game gets it. */
    public String getUserInfo() {
        JSONObject json = new JSONObject();
        try {
            if (SdkStrings.sessionHelper.isUserLogin(activity)) {
                UserParcelable u = new UserInfoStore(activity).getUser();
                // A null or empty nickname falls back to the uid, and a null username falls back
                // to that nickname.
                String nickname = u.nickname == null || u.nickname.isEmpty() ? u.uid : u.nickname;
                // Platform 0 sends refresh_token with login_type 0; platform 1 sends
                // third_accessKey with type 1; any other platform sends third_accessKey with type
                // 4. Tourists below always get type 3.
                json.put("result", 1).put("uid", u.uid).put("username", u.username == null ? nickname : u.username)
                        .put("nickname", nickname).put("access_token", u.access_token).put("expire_times", String.valueOf(u.expire_in))
                        .put("refresh_token", u.platform == 0 ? u.refresh_token : u.third_accessKey)
                        .put("last_login_time", String.valueOf(u.last_login_time)).put("avatar", u.avatar).put("s_avatar", u.s_avatar)
                        .put("login_type", u.platform == 0 ? 0 : u.platform == 1 ? 1 : 4);
            } else if (SdkStrings.sessionHelper.isTouristLogin(activity)) {
                TouristUserParceable t = new TouristUserStore(activity).getTouristUser();
                // The tourist's uid goes through String.valueOf and stands in for a null or empty
                // nickname, as both username and nickname.
                String name = t.nickname == null || t.nickname.isEmpty() ? String.valueOf(t.uid) : t.nickname;
                json.put("result", 1).put("uid", String.valueOf(t.uid)).put("username", name).put("nickname", name)
                        .put("access_token", t.access_token).put("expire_times", String.valueOf(t.expire_in))
                        .put("refresh_token", t.refresh_token).put("last_login_time", String.valueOf(t.last_login_time))
                        .put("avatar", t.avatar).put("s_avatar", t.s_avatar).put("login_type", 3);
            } else {
                // With neither session, the answer is result -1 with the not-logged-in code and
                // its message.
                json.put("result", -1).put("error_code", BaseSdkExceptionCode.E_ACCOUNT_IS_NOT_LOGIN)
                        .put("error_msg", BaseSdkExceptionCode.getErrorMessage(BaseSdkExceptionCode.E_ACCOUNT_IS_NOT_LOGIN));
            }
        } catch (JSONException e) {
            // A JSON error is only logged; the object built so far is still returned.
            LogUtils.printExceptionStackTrace(e);
        }
        return json.toString();
    }

    public String accountManagement() {
        String result = startAndWait(AccountManagerActivity.class, "account", null);
        // A relogin answer reopens the login screen in switch mode; any other result is returned
        // unchanged. bind follows the same rule.
        return relogin(result) ? loginScreen(true) : result;
    }

    /** Binds the logged-in tourist to an account. */
    public String bind() {
        String result = startAndWait(TouristActivity.class, "doBind", null);
        return relogin(result) ? loginScreen(true) : result;
    }

    /** type 1: urlOrImageUri is a link; 2: an image. */
    public String twitterShare(String message, String hashTag, String urlOrImageUri, int type) {
        Bundle extras = new Bundle();
        // The hashtag follows a space, e.g. "Hi" and "#g" give "Hi #g"; a null or empty hashtag
        // leaves just "Hi".
        extras.putString("twitter_share_content", hashTag == null || hashTag.isEmpty() ? message : message + " " + hashTag);
        // For type 2 the uri moves to twitter_share_img and the url is left blank; any other type
        // keeps the uri as the url.
        extras.putString("twitter_share_url", type == 2 ? "" : urlOrImageUri);
        if (type == 2) extras.putString("twitter_share_img", urlOrImageUri);
        extras.putInt("twitter_share_type", type);
        return startAndWait(TwitterShareActivity.class, "twitter_share", extras);
    }

    /** Shows the tourist page (the tourist's name, the bind offer and the skip); it answers the waiting pid. */
    public void showWelcome(int callingPid) {
        // Uses the given pid instead of startAndWait, so it waits for nothing itself; the tourist
        // screen answers the call already waiting on that pid.
        activity.startActivity(launch(activity, TouristActivity.class, callingPid, "tourist"));
    }

    /** Answers the waiting pid without a login: relogin asks for the login screen again. */
    public void notifyResult(int callingPid, boolean relogin) {
        // Stored before notifying, so the woken waiter's containsKey check succeeds. E.g. pid 1002
        // with relogin true stores {"result":0,"relogin":true}, which the waiter's relogin check
        // reads as true.
        results.put(callingPid, "{\"result\":0,\"relogin\":" + relogin + "}");
        Integer lock = locks.get(callingPid);
        // With no lock, no call is waiting on that pid, so only the result is stored.
        if (lock != null) {
            synchronized (lock) {
                lock.notifyAll();
            }
        }
    }

    /** Drops an account session whose token can no longer be refreshed. */
    public void initLoginState() {
        UserParcelable user = new UserInfoStore(activity).getUser();
        // long_expire_in is an absolute time in milliseconds compared with now; 0 counts as no
        // limit, so such sessions are kept.
        if (user.access_token != null && user.long_expire_in != 0 && user.long_expire_in < System.currentTimeMillis()) {
            SdkStrings.loginStateManager.clearLoginState(activity);
        }
    }

    /** Drops a tourist session whose token can no longer be refreshed. */
    public void initUserState() {
        TouristUserStore store = new TouristUserStore(activity);
        TouristUserParceable tourist = store.getTouristUser();
        // Only marks the tourist as logged out and saves; the rest of the tourist's record stays.
        if (tourist.is_login && tourist.long_expire_in != 0 && tourist.long_expire_in < System.currentTimeMillis()) {
            tourist.is_login = false;
            store.save(tourist);
        }
    }

    public void initSessionState() {
        SdkStrings.loginStateManager.refreshUserState(activity);
    }
}
