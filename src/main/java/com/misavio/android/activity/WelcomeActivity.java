/*
 * Shows a welcome banner at the top of the screen that names the signed-in player, then passes the
 * login result back to a waiting caller identified by a process id. onCreate reads the launch
 * extras, copies app settings into DefaultUserValues, picks a tourist or a regular account to
 * display and schedules a timer. Both that timer and the back key run onBackPressed, which builds
 * a JSON result and hands it to finishing. The change-account link and the case with no active
 * login go through askForLogin instead. The finished flag lets only the first of these paths
 * deliver anything.
 */
package com.misavio.android.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.peltatia.base.api.SdkStrings;
import com.peltatia.base.api.model.DefaultUserValues;
import com.peltatia.base.api.model.TouristUserParceable;
import com.peltatia.base.api.model.TouristUserStore;
import com.peltatia.base.api.model.UserInfoStore;
import com.peltatia.base.api.model.UserParcelable;
import com.peltatia.base.api.utils.LogUtils;
import com.misavio.android.helper.LoginResultHolder;
import com.misavio.android.utils.ResourceUtil;

import org.json.JSONObject;

public class WelcomeActivity extends BaseActivity{

    private Context activityContext = this;
    private Bundle launchExtras;
    private UserInfoStore userManager;
    private TouristUserStore touristManager;
    private UserParcelable currentUser;
    private TouristUserParceable touristUser;
    private TextView changeAccountView;
    private TextView nameView;
    /**
     * Key into the results and locks maps of LoginResultHolder. It is read from the CallingPid
     * extra and stays 0 when the extras are absent or the launch is not a welcome intent.
     */
    private int callingPid;
    /**
     * Copied unchanged into the login_type field of the result.
     */
    private int loginType;
    /**
     * Set once a result or a login request has been sent, so a later timer tick or back press does
     * nothing.
     */
    private boolean finished = false;
    /**
     * Stores the JSON text for callingPid, wakes every thread waiting on that pid's lock object,
     * then closes the activity. A null result stores nothing but still wakes the waiters. If no
     * lock is registered for the pid, synchronizing on null throws; the exception is printed and
     * the activity still finishes.
     */
    protected void finishing(JSONObject result){
        if (result != null){
            LoginResultHolder.results.put(callingPid, result.toString());
        }
        Integer lock = LoginResultHolder.locks.get(callingPid);
        try {
            synchronized (lock) {
                lock.notifyAll();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        finished = true;
        finish();
    }

    /** Answers the waiting login with no result: it shows the login screen again. */
    private void askForLogin() {
        (new LoginResultHolder((Activity) activityContext)).notifyResult(callingPid, true);
        finished = true;
        finish();
    }

    /**
     * The account is read again from the tourist or user store here, not taken from the fields
     * loaded in onCreate, so a sign-in that changed in the meantime is the one reported.
     */
    @Override
    public void onBackPressed() {
        if (!finished) {
            JSONObject result = new JSONObject();
            String uid = "";
            String userName = "";
            String nickName = "";
            String accesstoken = "";
            String refreshToken = "";
            long expireIn = 0;
            boolean isTouristLogin = SdkStrings.sessionHelper.isTouristLogin(activityContext);
            boolean isUserLogin = SdkStrings.sessionHelper.isUserLogin(activityContext);
            // The tourist account is used only when its is_show_top_welcome is 2 and a tourist
            // session is active; every other case falls to the regular user store.
            if (touristUser != null && touristUser.is_show_top_welcome == 2 && isTouristLogin){//如果游客要开welcome页面
                if (isTouristLogin) {
                    touristUser = touristManager.getTouristUser();
                    uid = String.valueOf(touristUser.uid);
                    nickName = !TextUtils.isEmpty(touristUser.nickname) ? touristUser.nickname : uid;
                    userName = nickName;
                    accesstoken = touristUser.access_token;
                    expireIn = touristUser.expire_in;
                    refreshToken = touristUser.refresh_token;
                }
            }else{//正常流程
                if (isUserLogin) {
                    currentUser = userManager.getUser();
                    uid = String.valueOf(currentUser.uid);
                    nickName = !TextUtils.isEmpty(currentUser.nickname) ? currentUser.nickname : uid;
                    userName = !TextUtils.isEmpty(currentUser.username) ? currentUser.username : nickName;
                    accesstoken = currentUser.access_token;
                    expireIn = currentUser.expire_in;
                    // For platform 0 the refresh token is sent. For any other platform the
                    // third-party access key goes into the refresh_token field instead.
                    refreshToken = currentUser.platform == 0 ? currentUser.refresh_token : currentUser.third_accessKey;
                }
            }
            // If neither login is active, the caller is asked to show the login screen again.
            if (isTouristLogin || isUserLogin) {
                try {
                    result.put("result", "1");
                    result.put("uid", uid);
                    result.put("username", userName);
                    result.put("nickname", nickName);
                    result.put("access_token", accesstoken);
                    // Numbers go into the result as strings, except login_type, which is put as an
                    // int.
                    result.put("expire_times", String.valueOf(expireIn));
                    result.put("refresh_token", refreshToken);
                    result.put("login_type",loginType);
                    finishing(result);
                } catch (Exception e) {
                    LogUtils.printExceptionStackTrace(e);
                }
            } else {
                askForLogin();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without an application context the activity closes at once, before the layout is set or
        // the timer is scheduled, so no result is delivered from this path.
        if (SdkStrings.appContext == null) {
            finish();
            return;
        }
        setContentView(ResourceUtil.getLayoutId(activityContext, "bsgamesdk_activity_welcome"));
        // Pins the window to the top of the screen so the banner sits above the caller's content.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.gravity = Gravity.TOP;
        getWindow().setAttributes(params);
        touristManager = new TouristUserStore(activityContext);
        touristUser = touristManager.getTouristUser();
        userManager = new UserInfoStore(activityContext);
        launchExtras = getIntent().getExtras();
        changeAccountView = findViewById(ResourceUtil.getId(activityContext,"bsgamesdk_id_welcome_change"));
        nameView = findViewById(ResourceUtil.getId(activityContext,"bsgamesdk_id_welcome_name"));
        if (launchExtras != null) {
            // Settings and the caller's pid are read only when the intent value is welcome;
            // otherwise the name stays unset and callingPid stays 0. If reading fails partway, the
            // values already copied are kept.
            if ("welcome".equals(launchExtras.getString("intent"))) {
                try {
                    DefaultUserValues.appId = launchExtras.getString("appId");
                    DefaultUserValues.channel = launchExtras.getString("channel");
                    DefaultUserValues.serverId = launchExtras.getString("serverId");
                    DefaultUserValues.merchantId = launchExtras.getString("merchantId");
                    DefaultUserValues.key = launchExtras.getString("key");
                    DefaultUserValues.appKey = launchExtras.getString("appKey");
                    callingPid = launchExtras.getInt("CallingPid");
                    loginType = launchExtras.getInt("logintype");
                } catch (Exception e) {
                    LogUtils.printExceptionStackTrace(e);
                }
                if (touristUser != null && touristUser.is_show_top_welcome == 2 && SdkStrings.sessionHelper.isTouristLogin(activityContext)){//如果游客要开welcome页面
                    String nickName = touristUser.nickname;
                    if (TextUtils.isEmpty(nickName)){
                        nickName = "" + touristUser.uid;
                    }
                    nameView.setText(nickName);
                } else {//正常流程
                    // The shown name falls back from nickname to username to uid. For example, an
                    // empty nickname and username with uid 42 shows 42.
                    currentUser = userManager.getUser();
                    String nickName = currentUser.nickname;
                    if (TextUtils.isEmpty(nickName)) {
                        nickName = currentUser.username;
                        if (TextUtils.isEmpty(nickName)) {
                            nickName = "" + currentUser.uid;
                            nameView.setText(nickName);
                        }else{
                            nameView.setText(nickName);
                        }
                    }else{
                        nameView.setText(nickName);
                    }
                    currentUser = userManager.getUser();
                }
            }
            // The stored login is cleared first, so the caller is told to show the login screen.
            // The listener is set whenever extras exist, not only for the welcome intent.
            changeAccountView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SdkStrings.sessionHelper.clearLogin(activityContext);
                    askForLogin();
                }
            });
        }
        // After 3000 ms the same path as a back press runs, which delivers the result.
        Handler handler=new Handler(Looper.getMainLooper());
         Runnable r=new Runnable() {
             public void run() {
                 onBackPressed();
             }
         };
        //后延3秒执行
        handler.postDelayed(r, 3000);
    }
}
