/*
 * Bridges a Unity game to a third-party game SDK (GameSDK) and a few Android services. Calls come
 * in as static methods and are forwarded to GameSDK. Results go back to Unity through
 * BSGameSdkCallBack.callback(name, code, json), where code 10010 marks success and 200 marks
 * failure or absence. init must run first: it creates sharedInstance, its toast Handler and the
 * SDK session, then reports the screen match, device id and expansion-file version. Expansion
 * (OBB) unpacking runs on a worker thread and reports progress through the static handler as
 * "unZip" callbacks.
 */
package com.sdk.zzzj.bili;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.norvirel.finalgear.AppContext;
import com.norvirel.finalgear.MainActivity;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.vending.expansion.zipfile.APKExpansionSupport;
import com.google.android.vending.expansion.zipfile.ZipResourceFile;
import com.google.firebase.messaging.FirebaseMessaging;
import com.gs.android.GameSDK;
import com.gs.android.base.recaptcha.RecaptchaResultCallBack;
import com.gs.android.base.recaptcha.RecaptchaWindType;
import com.gs.android.pay.GpPayType;
import com.unity3d.player.UnityPlayer;
import com.zzzj.shanyicrash.ScreenMatch;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

public class BSGameSdkCenter {

    /**
     * Filled by init from Unity's arguments and kept on sharedInstance; the static methods below
     * pass their own arguments instead of reading these fields.
     */
    public String app_id;
    public String app_key;
    public String server_id;
    public String merchant_id;
    /**
     * Private preferences file named "demouser", opened in init on the current Unity activity.
     */
    public SharedPreferences preferences;
    public AlertCustomDialog mDialog;
    public boolean islogin = true;
    /**
     * Created by initHandler, so toasts are handled on the thread that called init.
     */
    public Handler mHandler;

    /**
     * Gates showToast only; makeToast ignores it. init overwrites the default true with Unity's
     * value.
     */
    public boolean debug = true;



    /**
     * Handler() with no Looper argument binds to the calling thread's Looper, so init must run on
     * a thread that has one. Only what == 1 is handled, and obj must be a String, as showToast and
     * makeToast supply.
     */
    private void initHandler() {
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 1){
                    Toast.makeText(UnityPlayer.currentActivity, (String) msg.obj, Toast.LENGTH_SHORT).show();
                }
            }
        };
    }
    public static String LOG_TAG = "Finalgear";

    /**
     * Set only by init; until then it is null and showToast, or any use of the instance methods
     * through it, fails.
     */
    public static BSGameSdkCenter sharedInstance;
    public static boolean turnToSettingFlag = false;

    /**
     * Unity's entry point; order matters. The screen-match value is reported first as "match". The
     * instance is then built before GameSDK.init, so later toasts and callbacks have a Handler.
     * The "Init" callback with obbVersion and sdk_udid follows the SDK init, and the push token is
     * requested last.
     */
    public static void init(boolean debug ,String merchant_id, String app_id,String  server_id,String app_key) {
        Log.i(LOG_TAG, "BSGameSdkCenter init");

        // Runs before any SDK setup, so Unity receives "match" even if a later step throws.
        String matchValue = ScreenMatch.Match(UnityPlayer.currentActivity);
        BSGameSdkCallBack.callback("match", 10010, matchValue);

        BSGameSdkCenter.sharedInstance = new BSGameSdkCenter();
        BSGameSdkCenter.sharedInstance.initHandler();
        BSGameSdkCenter.sharedInstance.preferences = UnityPlayer.currentActivity.getSharedPreferences("demouser", Context.MODE_PRIVATE);
        BSGameSdkCenter.sharedInstance.merchant_id = merchant_id;
        BSGameSdkCenter.sharedInstance.app_id = app_id;
        BSGameSdkCenter.sharedInstance.server_id = server_id;
        BSGameSdkCenter.sharedInstance.app_key = app_key;
        BSGameSdkCenter.sharedInstance.debug = debug;


        Log.i(LOG_TAG, "BSGameSdkCenter: 准备开始初始化");
        // A new GameCallBack is registered here as the SDK's listener; pay's JSON error path
        // builds another one to report its failure the same way.
        GameSDK.getInstance().init(UnityPlayer.currentActivity,
                merchant_id, app_id, server_id, app_key, new GameCallBack());
        Log.i(LOG_TAG, "BSGameSdkCenter: 初始化结束");

        // Read after GameSDK.init, because the id comes from the initialized SDK instance.
        String udid = GameSDK.getInstance().getUDID();
        JSONObject data = new JSONObject();
        try {
            // getCurrentObbVersion returns 0 when no expansion file for the installed version code
            // is found, so Unity sees obbVersion 0 in that case.
            data.put("obbVersion", getCurrentObbVersion());
            data.put("sdk_udid", udid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        BSGameSdkCallBack.callback("Init", 10010, data.toString());
        // Returns silently when Firebase was not set up in MainActivity; otherwise the token
        // arrives later as a separate "firebaseToken" callback.
        getPushNotificationsToken();
    }

    /**
     * Every key read below is required. getString throws on a missing key, no payment starts and
     * Unity gets a pay failure (200, error 2001). Fields that are read but not forwarded still
     * abort the call when they are absent.
     */
    public static void pay(String payJson){
        // Logs the raw order JSON before parsing.
        Log.d(LOG_TAG, payJson);
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(payJson);
            String productId = jsonObject.getString("productID");
            String productName = jsonObject.getString("productName");
            String totalFee = jsonObject.getString("total_fee");
            String productCount = jsonObject.getString("productCount");
            String gameMoney = jsonObject.getString("game_money");

            String out_trade_no = jsonObject.getString("out_trade_no");

            String body = jsonObject.getString("body");



            String extension_info = jsonObject.getString("extension_info");
            String notify_url = jsonObject.getString("notify_url");

            String signStr = jsonObject.getString("order_sign");

            String subject = jsonObject.getString("subject");

            String cpServerId = jsonObject.getString("cpServerId");
            String cpServerName = jsonObject.getString("cpServerName");

            // Only six values reach GameSDK, in this order: cpServerId, cpServerName,
            // out_trade_no, productID, notify_url, extension_info. productName, total_fee,
            // productCount, game_money, body, order_sign and subject are parsed but not passed on.
            GameSDK.getInstance().pay(cpServerId, cpServerName, out_trade_no, productId, notify_url, extension_info);

        } catch (JSONException e) {
            // The failure is delivered synchronously on the caller's thread, using the same
            // GameCallBack path the SDK uses.
            new GameCallBack().onFailure("pay", 2001, e.getMessage());
        }


    }

    /**
     * Positional variant of pay: uid is only logged, and the remaining values are reordered into
     * GameSDK.pay's argument order (server id, server name, order number, product id, notify url,
     * extension info).
     */
    public static void pay(String uid, String out_trade_no, String extension_info, String notify_url, String product_id, String cpServerId, String cpServerName) {
        Log.e(LOG_TAG, "uid=" + uid);
        Log.e(LOG_TAG, "out_trade_no=" + out_trade_no);
        Log.e(LOG_TAG, "extension_info=" + extension_info);
        Log.e(LOG_TAG, "notify_url=" + notify_url);
        Log.e(LOG_TAG, "product_id=" + product_id);
        GameSDK.getInstance().pay(cpServerId, cpServerName, out_trade_no, product_id, notify_url, extension_info);
    }

    public static void showGameTerms() {
        GameSDK.getInstance().showGameTerms();
    }
    public static void showUserAgreement(int type){
        GameSDK.getInstance().showUserAgreement(type);
    }
    public static void showPrivacyPolicy(int type){
        GameSDK.getInstance().showPrivacyPolicy(type);
    }
    public static void showNotice(String url) {
        GameSDK.getInstance().showNotice(url);
    }
    /**
     * Shows a confirm dialog on the current activity. The negative listener has an empty body; the
     * positive one ends the app.
     */
    public static void exit() {
        Log.d(LOG_TAG, "BSGameSdkCenter: exit");
        AlertCustomDialog.Builder builder = new AlertCustomDialog.Builder(UnityPlayer.currentActivity);
        builder.setNegativeButton(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
            }
        }).setPositiveButton(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                // finish() runs before killProcess, so the activity is asked to close before the
                // process ends.
                UnityPlayer.currentActivity.finish();
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        });
        AlertCustomDialog dialog = builder.create();
        // The layout params are changed before show(), so the dialog opens wrap-sized and
        // centered.
        Window window = dialog.getWindow();
        if (dialog != null && window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            if (lp != null) {
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                lp.gravity = Gravity.CENTER;
            }
        }

        dialog.show();
    }

    // 创建角色
    public static void createRole(String app_id,String server_id,String roleName, String roleLevel){
        GameSDK.getInstance().createRole(app_id, server_id, roleName, roleLevel);
    }
    /**
     * zone_id is accepted for Unity's signature but not forwarded; GameSDK.notifyZone receives the
     * other five arguments in order.
     */
    public static void notifyZone(String zone_id, String zone_name, String no_use, String role_id, String role_name, String role_grade) {
        GameSDK.getInstance().notifyZone(zone_name, no_use, role_id, role_name, role_grade);
    }
    public static void loadCustomerServicePage(String serverInfo, String roleName, String playerId, String serverName) {
        Log.d(LOG_TAG, "loadCustomerServicePage");
        GameSDK.getInstance().customerService(UnityPlayer.currentActivity, serverInfo, roleName, playerId, serverName);
    }
    public static void manageSub(String productId){
        Log.d(LOG_TAG, "manageSub: ");

        GameSDK.getInstance().manageSub(UnityPlayer.currentActivity, productId);
    }

    public static void login() {
        Log.d(LOG_TAG, "BSGameSdkCenter: login");

        GameSDK.getInstance().login();
    }

    public static void logout() {
        GameSDK.getInstance().logout();
    }

    public static void getUserInfo() {

        GameSDK.getInstance().userInfo();

    }

    /**
     * Shares a local image file. Nothing is shared and no callback is sent when the path does not
     * exist.
     */
    public static void share(int shareType, String shareText, String shareLink,String shareImage){
        Log.i(LOG_TAG, "share");
        Log.i(LOG_TAG, "shareType:" + shareType);
        Log.i(LOG_TAG, "shareText:" + shareText);
        Log.i(LOG_TAG, "shareImageFile:" + shareImage);
        Log.i(LOG_TAG, "shareLink:" + shareLink);
        // fileIsExists also returns false for a null path, so null returns here as well.
        if(!fileIsExists(shareImage)){
            Log.i(LOG_TAG, "FileNotExits!");
            return;
        }

        Uri uri = null;
        File file = new File(shareImage);
        if (file.exists()) {
            uri = Uri.fromFile(file);
        }

        if(uri != null){
            // shareType 0 calls facebookShare with the image only; 1 calls twitterShare with the
            // text and image. shareLink is logged but not sent.
            if(shareType == 0){
                GameSDK.getInstance().facebookShare(UnityPlayer.currentActivity, uri);

            } else if(shareType == 1){
                GameSDK.getInstance().twitterShare(UnityPlayer.currentActivity, shareText, uri);

            } else if(shareType == 2){
                ArrayList<File> files = new ArrayList<>();
                File paths = new File(shareImage);
                files.add(paths);

            }
        }

    }

    public static void accountManagement(String userId,String userName,String userBirth,String userContact) {
        Log.i(LOG_TAG, "accountManagement");
        GameSDK.getInstance().userCenter(userId,userName,userBirth,userContact);
    }

    public static void checkLogin() {}
    public static void switchAccount() {
        Log.d(LOG_TAG, "switchAccount: ");

        GameSDK.getInstance().switchAccount();
    }
    /**
     * These stubs, and checkLogin above, have empty bodies: calling them does nothing and sends no
     * callback.
     */
    public static void isRealNameAuth() {}
    public static void register() {}
    public static void testPay() {}

    public static void questionnaire(String topicId, String userId) {
        GameSDK.getInstance().questionnaire(topicId, userId);
    }

    //获取设备信息
    public static void getUDID() {
        // Reports the SDK's device id under "devicesInfo" with 10010; JSON errors are only
        // printed, so the payload may then be "{}".
        String udid = GameSDK.getInstance().getUDID();
        JSONObject data = new JSONObject();
        try {
            data.put("sdk_udid", udid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        BSGameSdkCallBack.callback("devicesInfo", 10010, data.toString());
    }
    //获取夜间推送状态
    public static void getNightPushEnabled() {
        // The result is sent under the callback name "setNightPushEnabled" with the key
        // "nigthPushEnabled", and Unity must match these spellings exactly. getNightPushState
        // returns the same flag synchronously instead.
        boolean nightPushEnabled = GameSDK.getInstance().getNightPushEnabled();
        JSONObject data = new JSONObject();
        try {
            data.put("nigthPushEnabled", nightPushEnabled);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        BSGameSdkCallBack.callback("setNightPushEnabled", 10010, data.toString());
    }
    //设置夜间推送状态
    public static void setNigthPushEnabled(boolean nightPushEnabled) {
        GameSDK.getInstance().setNightPushEnabled(nightPushEnabled);
    }

    /**
     * Synchronous counterpart of getNightPushEnabled, for Unity code that can take a return value.
     */
    public static boolean getNightPushState() {
        return GameSDK.getInstance().getNightPushEnabled();
    }

    /**
     * Same effect as setNigthPushEnabled; both names forward to GameSDK.setNightPushEnabled.
     */
    public static void setNightPushState(boolean nightPushEnabled) {
        GameSDK.getInstance().setNightPushEnabled(nightPushEnabled);
    }

    public static void restartApp() {
        AppContext.instance.restartApp();
    }


    /**
     * Registers a listener rather than asking once: each count GameSDK reports becomes a separate
     * "setAiHelpCount" callback with key aiHelpCount.
     */
    public static void registerAiHelp() {
        GameSDK.getInstance().startUnreadMessageCountPolling(i -> {
            Log.d(LOG_TAG, "startUnreadMessageCountPolling: " + i);
            JSONObject data = new JSONObject();
            try {
                data.put("aiHelpCount", i);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            BSGameSdkCallBack.callback("setAiHelpCount", 10010, data.toString());
        });
    }

    public static void UpdataCSUserInfo(String serverCode, String serverName, String roleName, String roleLevel){
        GameSDK.getInstance().updateCSUserInfo(serverCode, serverName, roleName, roleLevel);
    }

    /**
     * Runs a recaptcha check with the given key. On success the token is returned under
     * "recaptcha" with 10010. On failure the same key carries a fixed message with 200.
     */
    public static void Recaptcha(String key, int type){
        RecaptchaWindType recaptchaWindType = RecaptchaWindType.SMALL;
        // 0, 1 and 2 select SMALL, MIDDLE and MAX. Any other value falls through and keeps the
        // initial SMALL, so type 7 behaves like 0.
        switch (type){
            case 0:
                recaptchaWindType = RecaptchaWindType.SMALL;
                break;
            case 1:
                recaptchaWindType = RecaptchaWindType.MIDDLE;
                break;
            case 2:
                recaptchaWindType = RecaptchaWindType.MAX;
                break;
        }

        GameSDK.getInstance().recaptcha(key, recaptchaWindType, new RecaptchaResultCallBack() {
            @Override
            public void onSuccess(String recaptcha) {
                JSONObject data = new JSONObject();
                try {
                    data.put("recaptcha", recaptcha);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                BSGameSdkCallBack.callback("recaptcha", 10010, data.toString());

            }

            @Override
            public void onFail() {
                JSONObject data = new JSONObject();
                try {
                    data.put("recaptcha", "验证失败");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                BSGameSdkCallBack.callback("recaptcha", 200, data.toString());
            }
        });
    }

    /**
     * Asks GameSDK for store details of a comma-separated SKU list. The results are not returned
     * here.
     */
    public static void QueryProductSkuDetails(String skus, int type){
        ArrayList<String> skuList = new ArrayList<>();

        // The split does no trimming: "a,b" yields ["a","b"], but "a, b" yields ["a"," b"], with a
        // leading space. An empty string yields one empty SKU.
        String[] skuArray = skus.split(",");
        for (int i = 0; i < skuArray.length; i++) {
            skuList.add(skuArray[i]);
        }
        GpPayType payType = GpPayType.INAPP;
        // Only 0 means in-app products; every other value, including negatives, queries
        // subscriptions.
        if(type == 0){
            payType = GpPayType.INAPP;
        }else {
            payType = GpPayType.SUBS;
        }
        GameSDK.getInstance().queryProductSkuDetails(UnityPlayer.currentActivity, skuList, payType);
    }


    /**
     * Returns null when either bitmap is null or recycled. Otherwise it returns a new mutable
     * ARGB_8888 copy of backBitmap with frontBitmap drawn over it; neither input is changed.
     */
    public static Bitmap mergeBitmap(Bitmap backBitmap, Bitmap frontBitmap) {

        if (backBitmap == null || backBitmap.isRecycled()
                || frontBitmap == null || frontBitmap.isRecycled()) {
            Log.e(LOG_TAG,"backBitmap="+backBitmap+";frontBitmap="+frontBitmap);
            return null;
        }

        Bitmap bitmap = backBitmap.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(bitmap);
        Rect baseRect = new Rect(0, 0, backBitmap.getWidth(), backBitmap.getHeight());
        Rect frontRect = new Rect(0, 0, frontBitmap.getWidth(), frontBitmap.getHeight());
        // Source and destination rectangles are both frontRect, so the front image is drawn at its
        // own size from the top-left corner without scaling. A 100x50 front on a 200x200 back
        // covers only the region (0,0)-(100,50).
        canvas.drawBitmap(frontBitmap, frontRect, frontRect, null);
        return bitmap;
    }

    /**
     * Builds a new bitmap the size of original and draws original, then watermark, both at (0,0).
     * Only original is null-checked.
     */
    private static Bitmap createWaterMaskImage(Bitmap original, Bitmap watermark) {
        Bitmap bitmap = null;
        if (original == null) {
            return null;
        }
        int width = original.getWidth();
        int height = original.getHeight();
        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawBitmap(original, 0, 0, null);
        canvas.drawBitmap(watermark, 0, 0, null);
        canvas.save();
        canvas.restore();
        return bitmap;

    }

    /**
     * Silently does nothing when debug is false. It reads sharedInstance, so calling it before
     * init throws NullPointerException.
     */
    public static void showToast(String msg) {
        if (!BSGameSdkCenter.sharedInstance.debug) return;
        Message message = new Message();
        message.what = 1;
        message.obj = msg;
        // Posting to mHandler lets this be called from any thread, while the Toast is still shown
        // on the Handler's thread.
        sharedInstance.mHandler.sendMessage(message);
    }
    /**
     * Instance variant without the debug check; it always posts the toast.
     */
    public  void makeToast(String msg) {
        Message message = new Message();
        message.what = 1;
        message.obj = msg;
        mHandler.sendMessage(message);
    }
    /**
     * Any exception from building or checking the File, including a null path, is treated as "does
     * not exist".
     */
    public static boolean fileIsExists(String strFile){
        try{
            File f=new File(strFile);
            if(!f.exists()){
                return false;
            }
        }
        catch (Exception e)
        {
            return false;
        }
        return true;
    }


    /**
     * Reports permission status to Unity as "hasPermison", echoing reqCode. Below Android 6.0 (API
     * 23) permissions are granted at install, so success is reported without checking.
     */
    public static void hasPermision(int reqCode) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            JSONObject data = new JSONObject();
            try {
                data.put("reqCode", reqCode);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            BSGameSdkCallBack.callback("hasPermison", 10010, data.toString());
            return;
        }

        // Only the unzip request code is checked. For any other reqCode on API 23 or later, no
        // callback is sent at all.
        if (reqCode == MSGTYPE_UNZIPOBB){
            // Both storage permissions must be granted for 10010; if either is missing, 200 is
            // sent.
            if (ContextCompat.checkSelfPermission(UnityPlayer.currentActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(UnityPlayer.currentActivity, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
            {
                JSONObject data = new JSONObject();
                try {
                    data.put("reqCode", reqCode);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                BSGameSdkCallBack.callback("hasPermison", 10010, data.toString());
            }
            else
            {
                JSONObject data = new JSONObject();
                try {
                    data.put("reqCode", reqCode);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                BSGameSdkCallBack.callback("hasPermison", 200, data.toString());
            }
        }
    }
    /**
     * Requests whichever storage permissions are still missing. The system's answer goes to the
     * activity's onRequestPermissionsResult, not to this method.
     */
    public static  void reqPermision(int reqCode){
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            JSONObject data = new JSONObject();
            try {
                data.put("reqCode", reqCode);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            BSGameSdkCallBack.callback("reqPermision", 10010, data.toString());
        }
        // On API 23 or later nothing is sent to Unity from here; with both permissions already
        // granted no request is made either.
        List<String> permissionsList = new ArrayList<>();
        if (reqCode == MSGTYPE_UNZIPOBB){
            if (ContextCompat.checkSelfPermission(UnityPlayer.currentActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                permissionsList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);

            if (ContextCompat.checkSelfPermission(UnityPlayer.currentActivity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                permissionsList.add(Manifest.permission.READ_EXTERNAL_STORAGE);

            if(permissionsList.size() > 0 ){
                String[] permissions = permissionsList.toArray(new String[permissionsList.size()]);
                // The request code is offset by MainActivity.RequestBaseCode. For example, reqCode
                // 1 is sent as 1 + RequestBaseCode, so the activity must subtract the base to
                // recover it.
                ActivityCompat.requestPermissions(UnityPlayer.currentActivity, permissions ,reqCode + MainActivity.RequestBaseCode);
            }
        }
    }
    /**
     * Relative to the external storage root: OBB_PATH is where expansion files live, DATA_PATH +
     * package + "/files/" is where unpacked entries are written.
     */
    private static final String OBB_PATH = "/Android/obb/";
    private static final String DATA_PATH = "/Android/data/";
    private static final String TAG = "Finalgear";
    /**
     * Serves both as the message type for unzip progress and as the permission request code for
     * storage access.
     */
    public static final int MSGTYPE_UNZIPOBB = 1;
    public static final int OK = 1;
    /**
     * Returns the installed versionCode when a main expansion file for that version (patch version
     * 0) can be opened. Otherwise, including a lookup or IO failure, it returns 0.
     */
    public static int getCurrentObbVersion(){
        String pkgName = UnityPlayer.currentActivity.getPackageName();
        int versionCode = 0;
        try {
            PackageInfo pInfo = UnityPlayer.currentActivity.getPackageManager().getPackageInfo(pkgName, 0);
            versionCode = pInfo.versionCode;

            // 判断文件是否存在指定版本的obb文件
            ZipResourceFile apkExtensionFile = APKExpansionSupport.getAPKExpansionZipFile(UnityPlayer.currentActivity, versionCode, 0);
            if (apkExtensionFile == null){
                return 0;
            }

        } catch (PackageManager.NameNotFoundException | IOException e) {
            e.printStackTrace();
            return 0;
        }
        return versionCode;
    }


    /**
     * Created when the class is initialized, so it is bound to the Looper of the thread that first
     * touches this class. Progress posted from UnzipObbThread is handled on that thread, not on
     * the worker.
     */
    static Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSGTYPE_UNZIPOBB) {
                // arg1 is the count of entries processed so far and arg2 the total entry count, as
                // set by unzipObbFile.
                int progress = msg.arg1;
                int progressMax = msg.arg2;

                JSONObject data = new JSONObject();
                try {
                    data.put("currentValue", progress);
                    data.put("maxValue", progressMax);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // maxValue 0 means the expansion file was missing, had no entries or failed. It is
                // reported with 200, and every other progress update with 10010.
                if(progressMax == 0){
                    BSGameSdkCallBack.callback("unZip", 200, data.toString());
                }
                else {
                    BSGameSdkCallBack.callback("unZip", 10010, data.toString());
                }
            }
        }

    };

    /**
     * Opens the system's app-details settings screen for this package. The result returns to the
     * activity's onActivityResult with the given reqCode, and the static flag is raised before
     * launch.
     */
    public static void turnToSetting(int reqCode){
        turnToSettingFlag = true;
        Intent intent = new Intent();
        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
        Uri uri = Uri.fromParts("package", UnityPlayer.currentActivity.getPackageName(), null);
        intent.setData(uri);

        UnityPlayer.currentActivity.startActivityForResult(intent, reqCode);
    }
    /**
     * Each call starts a new thread running the full, non-patch unpack. Nothing stops two runs
     * from overlapping.
     */
    public static void startUnzipObbThread(){
        UnzipObbThread unzipObbThread = new UnzipObbThread();
        unzipObbThread.start();
    }

    /**
     * Copies entries of the main expansion file into the app's external files directory. In full
     * mode (isPatchOBB false) it posts progress to handler. In patch mode it copies only a fixed
     * subset and posts nothing, so the caller learns nothing of the result.
     */
    public static void unzipObbFile(boolean isPatchOBB){
        String pkgName = UnityPlayer.currentActivity.getPackageName();

        Log.i(TAG, "开始解压OBB文件:");

        Vector<File> zipFiles = new Vector<>();
        try {
            PackageInfo pInfo = UnityPlayer.currentActivity.getPackageManager().getPackageInfo(pkgName, 0);
            int versionCode = pInfo.versionCode;
            Vector<File> obbList = new Vector<File>();

            String state = Environment.getExternalStorageState();
            if (state.equals(Environment.MEDIA_MOUNTED)) {
                File sdCard = Environment.getExternalStorageDirectory();

                File f = new File(sdCard.toString() + OBB_PATH + pkgName);
                if (f.exists() && versionCode > 0) {

                    String path = ""+f + File.separator + "main." + versionCode + "." + pkgName + ".obb";
                    File main = new File(path);
                    if (main.isFile()) obbList.add(main);

                }
            }

            // 判断文件是否存在指定版本的obb文件
            ZipResourceFile apkExtensionFile = APKExpansionSupport.getAPKExpansionZipFile(UnityPlayer.currentActivity, versionCode, 0);
            // A missing expansion file ends the full pass with a 0/0 message, which the handler
            // reports as 200. In patch mode it returns quietly.
            if (apkExtensionFile == null){
                Log.i(TAG, "Obb文件不存在:");
                //obbVersion 为0
                if(!isPatchOBB){
                    Message msg = new Message();
                    msg.what = MSGTYPE_UNZIPOBB;
                    msg.arg1 = 0;
                    msg.arg2 = 0;
                    handler.sendMessage(msg);
                }
                return;
            }

            // The loop index, not a count of copied files, drives progress, so skipped entries
            // still advance it.
            ZipResourceFile.ZipEntryRO[] entries = apkExtensionFile.getAllEntries();

            for (int i = 0, j = entries.length; i < j; i++) {
                String sourceDir = entries[i].mFileName;

                // Patch mode keeps only entries whose path contains "CriWareAssets" and whose file
                // name begins with one of these prefixes. For example,
                // ".../CriWareAssets/UI_main.acb" is kept, while ".../CriWareAssets/SE_hit.acb"
                // and any non-CriWare entry are skipped.
                if (isPatchOBB){

                    String[] limitFirstName = {"Marionette","BGM_UI_Login","CV_Evelynn","UI","StorySE"};

                    if(sourceDir.contains("CriWareAssets")){

                        boolean isContain = false;
                        // Takes the text after the last '/'; a name with no '/' yields the whole
                        // string, since lastIndexOf returns -1.
                        String fileName = sourceDir.substring(sourceDir.lastIndexOf("/")+1);
                        for (String s : limitFirstName) {
                            if(fileName.startsWith(s)){
                                isContain = true;
                                break;
                            }
                        }
                        if(!isContain) continue;

                    }else {
                        continue;
                    }
                }

                // Only entry paths containing "Android" are copied, and .txt entries are always
                // skipped.
                if (sourceDir.contains("Android") && !sourceDir.endsWith(".txt")){
                    InputStream inputStream = apkExtensionFile.getInputStream(sourceDir);
                    if (inputStream != null){
                        // The first seven characters of the entry name are dropped before it is
                        // appended. An entry "assets/Android/x.bin" would be written to
                        // <storage>/Android/data/<pkg>/files/Android/x.bin.
                        String destinationDir = Environment.getExternalStorageDirectory().toString() + DATA_PATH + pkgName + "/files/" + sourceDir.substring(7);
                        String parentDir = destinationDir.substring(0,destinationDir.lastIndexOf("/"));
                        File f = new File(parentDir);
                        // If the parent folder cannot be created, the stream is closed and an
                        // IOException aborts the whole pass; the catch block then reports 0/0.
                        if (!f.exists())
                            if (!f.mkdirs()) {
                                inputStream.close();
                                throw new IOException("cannot create " + parentDir);
                            }

                        // An existing file is rewritten only when its length differs from the
                        // stream's available() count; otherwise it is left as is. A new file is
                        // always written.
                        boolean toWrite = false;
                        File outFile = new File(destinationDir);
                        if (outFile.exists())
                        {
                            if (outFile.length() != inputStream.available()) toWrite = true;
                        }
                        else
                        {
                            try
                            {
                                // A failed createNewFile is only printed; the FileOutputStream
                                // below still tries to create the file and throws if it cannot.
                                outFile.createNewFile();
                            }
                            catch (IOException e)
                            {
                                e.printStackTrace();
                            }
                            toWrite = true;
                        }

                        if (toWrite)
                        {
                            // try-with-resources closes both the entry stream and the output file
                            // even when a read or write throws; the exception then ends the pass
                            // via the catch block.
                            try (InputStream entry = inputStream; FileOutputStream os = new FileOutputStream(destinationDir)) {
                                byte[] buffer = new byte[1024];
                                int readLength;
                                while ((readLength = entry.read(buffer)) > 0)
                                    os.write(buffer, 0, readLength);
                            }
                        }
                        else inputStream.close();

                        // Sent only for copied entries. For example, the 3rd of 40 entries posts
                        // 3/40, and the handler reports it with 10010.
                        if(!isPatchOBB){
                            Message msg = new Message();
                            msg.what = MSGTYPE_UNZIPOBB;
                            msg.arg1 = i+1;
                            msg.arg2 = entries.length;
                            handler.sendMessage(msg);
                        }

                    }
                }
            }

            // A final entries.length/entries.length message marks completion, such as 40/40. An
            // expansion file with no entries sends 0/0, which the handler reports as 200.
            if(!isPatchOBB){
                Message msg = new Message();
                msg.what = MSGTYPE_UNZIPOBB;
                msg.arg1 = entries.length;
                msg.arg2 = entries.length;
                handler.sendMessage(msg);
            }

        } catch (PackageManager.NameNotFoundException | IOException e) {
            // Package or IO failures end the non-patch pass with 0/0, which Unity gets as 200.
            Log.e(TAG, "unzipObbFile: ");
            // sendEmptyMessage leaves arg1 and arg2 at 0, so the failure reaches Unity as 0/0 with
            // code 200.
            if(!isPatchOBB){
                handler.sendEmptyMessage(MSGTYPE_UNZIPOBB);
            }
        }
    }

    /**
     * Worker for startUnzipObbThread, so the file copying stays off the thread that called it.
     */
    static class UnzipObbThread  extends  Thread{
        @Override
        public void run() {
            unzipObbFile(false);
        }
    }

    /**
     * Finds this app's process by package name and returns true only when its importance is
     * exactly IMPORTANCE_BACKGROUND. Any other importance, or no matching process, returns false.
     */
    public static boolean IsBackground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = am.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(context.getPackageName())) {
                if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND) {
                    Log.d(LOG_TAG, "IsBackground: 后台 " + appProcess.processName);
                    return true;
                }else {
                    Log.d(LOG_TAG, "IsBackground: 前台 " + appProcess.processName);
                    return false;
                }
            }
        }
        return false;
    }


    /**
     * The ordinal is the type number Unity passes to trackEventParams: 0 AF, 1 FireBase, 2
     * GameEvent, 3 Adjust. Reordering the constants changes that mapping.
     */
    public enum EventType {
        EventType_AF,
        EventTYpe_FireBase,
        EventType_GameEvent,
        EvetnType_Adjust,
    }
    /**
     * Uses its own numbering, unlike EventType: 0 goes to adjustTrackEvent, 1 to
     * appsflyerTrackEvent, 2 to firebaseTrackEvent, and other values do nothing. params is only
     * accepted, never sent.
     */
    public static void reportesEvent(int type, String event, String params) {
        Log.i(LOG_TAG, "reportesEvent: " + event );
        if (type == 0){
            GameSDK.getInstance().adjustTrackEvent(event, null, null);
        }else if (type == 1){
            GameSDK.getInstance().appsflyerTrackEvent(UnityPlayer.currentActivity , event, null);
        }else if (type == 2){
            GameSDK.getInstance().firebaseTrackEvent(UnityPlayer.currentActivity , event, null);
        }

    }

    /**
     * Each non-empty name is sent on its own, with no parameters, so one call can produce up to
     * four events. The af and afOfferwall names both go to appsflyerTrackEvent.
     */
    public static void trackEvent(String afEvent, String fbEvent, String afOfferwallEvent, String adjustEvent) {

        if (afEvent != null && !afEvent.isEmpty()){
            GameSDK.getInstance().appsflyerTrackEvent(UnityPlayer.currentActivity , afEvent, null);
        }

        if (fbEvent != null && !fbEvent.isEmpty()){
            GameSDK.getInstance().firebaseTrackEvent(UnityPlayer.currentActivity , fbEvent, null);
        }

        if (afOfferwallEvent != null && !afOfferwallEvent.isEmpty()){
            GameSDK.getInstance().appsflyerTrackEvent(UnityPlayer.currentActivity , afOfferwallEvent, null);
        }

        if (adjustEvent != null && !adjustEvent.isEmpty()){
            GameSDK.getInstance().adjustTrackEvent(adjustEvent, null, null);
        }

    }

    /**
     * Instance methods, reached through sharedInstance after init. They only forward to GameSDK
     * and return nothing themselves.
     */
    public void queryHistoryOrders(final long startTime,final long endTime,final int pageSize,final String lastSeen) {
        GameSDK.getInstance().queryHistoryOrders(startTime, endTime, pageSize, lastSeen);
    }

    public void queryExchangeProducts()
    {
        GameSDK.getInstance().queryExchangeProducts();
    }

    /**
     * username is only logged. The other arguments are passed on, with extension and otherParams
     * first, ahead of the order fields.
     */
    public void receiveExchangeProduct(final String username, final String extension, final String otherParams, final String out_trade_no, final String product_id, final String notify_url, final String extension_info) {

        Log.e(LOG_TAG, "uid=" + username);
        Log.e(LOG_TAG, "out_trade_no=" + out_trade_no);
        Log.e(LOG_TAG, "extension_info=" + extension_info);
        Log.e(LOG_TAG, "notify_url=" + notify_url);
        Log.e(LOG_TAG, "product_id=" + product_id);

        GameSDK.getInstance().receiveExchangeProduct(extension, otherParams, out_trade_no, product_id, notify_url, extension_info);
    }

    static String height;

    /**
     * Sends a fixed list of three SKUs to Unity as a "queryExchangeProducts" success, without
     * contacting GameSDK.
     */
    private void queryExchangeProductsTest() {
        List<String> skus = new ArrayList<String>();
        skus.add("com.biligamekr.finalgeargp.item1_1200");
        skus.add("com.biligamekr.finalgeargp.item2_5900");
        skus.add("com.biligamekr.finalgeargp.item3_11000");

        JSONObject jsonObject =
                new JSONObject();
        try {
            jsonObject.put("Products", skus);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        BSGameSdkCallBack.callback("queryExchangeProducts", 10010, jsonObject.toString() );

    }

    /**
     * Asynchronous: this returns at once, and the token is handled later in the completion
     * listener.
     */
    public static void getPushNotificationsToken() {
        Log.d(LOG_TAG, "getPushNotificationsToken");
        // Skips everything when MainActivity did not set up Firebase, so no "firebaseToken"
        // callback is sent in that case.
        if (MainActivity.firebaseApp == null){
            return;
        }

        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(Task<String> task) {
                        // A failed fetch is only logged, and Unity gets no callback for it.
                        if (!task.isSuccessful()) {
                            Log.w(TAG, "getInstanceId failed", task.getException());
                            return;
                        }

                        // Get new push token
                        String token = task.getResult();
                        Log.d(LOG_TAG, "Token getInstanceId success");
                        // The same token goes to GameSDK first and then to Unity.
                        GameSDK.getInstance().setPushToken(token);
                        BSGameSdkCenter.setPushToken(token);

                    }
                });
    }

    /**
     * Wraps the token under key "Token" and sends it as "firebaseToken" with 10010. It can also be
     * called directly with any token string.
     */
    public static void setPushToken(String token) {
        JSONObject jsonObject =
                new JSONObject();
        try {
            jsonObject.put("Token", token);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        BSGameSdkCallBack.callback("firebaseToken", 10010, jsonObject.toString());
    }

    /**
     * Converts the params JSON into a flat map and sends it with the event to the service chosen
     * by EventType ordinal.
     */
    public static void trackEventParams(int type, String eventName, String params) {
        Map<String, Object> data = new HashMap<String, Object>();
        try {
            JSONObject jsonObject =
                    new JSONObject(params);

            // If parsing fails, the map keeps any pairs read before the error (none if the text is
            // not JSON at all), and the event is still sent.
            Iterator<String> keys = jsonObject.keys();
            while (keys.hasNext()){
                String key = keys.next();
                Object value = jsonObject.get(key);
                // Every value is stored as its string form. For example, {"level":5,"vip":true}
                // becomes {"level":"5","vip":"true"}, and nested objects become their JSON text.
                data.put(key, value.toString());
            }

        } catch (JSONException ex) {
            ex.printStackTrace();
        }


        // type must be 0 to 3; any other value throws ArrayIndexOutOfBoundsException before an
        // event is sent.
        BSGameSdkCenter.EventType eType = BSGameSdkCenter.EventType.values()[type];
        switch (eType) {
            case EventType_AF:
                GameSDK.getInstance().appsflyerTrackEvent(UnityPlayer.currentActivity, eventName, data);
                break;
            case EventTYpe_FireBase:
                GameSDK.getInstance().firebaseTrackEvent(UnityPlayer.currentActivity,eventName,data);
                break;
            // GameEvent takes the same AppsFlyer path as AF.
            case EventType_GameEvent:
                GameSDK.getInstance().appsflyerTrackEvent(UnityPlayer.currentActivity ,eventName,data);
                break;
            // The Adjust branch sends only the event name; the parsed map is not passed.
            case EvetnType_Adjust: {
                GameSDK.getInstance().adjustTrackEvent(eventName, null, null);
                break;
            }
            default:
                break;
        }
    }

}
