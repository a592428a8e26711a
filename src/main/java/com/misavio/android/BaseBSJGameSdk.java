/*
 * Provides the shared body of a game SDK facade, which a concrete subclass completes by
 * implementing pay. The constructor must run first: it stores itself as the static instance, fills
 * the SdkStrings globals and DefaultUserValues, restores saved login, user and session state, and
 * loads the error text that failure callbacks carry. Login, logout, bind, isLogin, getUserInfo,
 * accountManagement and both Twitter shares each start a new thread, get a JSON string from a
 * fresh LoginResultHolder, and map it to onSuccess with a Bundle, onFailed with the server's code,
 * or onError with code 2001. Adjust and Twitter setup are static and separate from construction,
 * and trackEvent depends on adjustInit having stored an app token.
 */
package com.misavio.android;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.LogLevel;
import com.peltatia.base.api.BaseSdkExceptionCode;
import com.peltatia.base.api.SdkCore;
import com.peltatia.base.api.SdkStrings;
import com.peltatia.base.api.callbacklistener.AccountCallBackListener;
import com.peltatia.base.api.callbacklistener.BaseSdkError;
import com.peltatia.base.api.callbacklistener.CallbackListener;
import com.peltatia.base.api.callbacklistener.HistoryOrderCallbackListener;
import com.peltatia.base.api.callbacklistener.NotificationCallback;
import com.peltatia.base.api.callbacklistener.OrderCallbackListener;
import com.peltatia.base.api.collection.EventCollector;
import com.peltatia.base.api.collection.EventLogger;
import com.peltatia.base.api.model.DefaultUserValues;
import com.peltatia.base.api.model.SdkConfig;
import com.peltatia.base.api.model.TouristUserParceable;
import com.peltatia.base.api.model.TouristUserStore;
import com.peltatia.base.api.model.UserParcelable;
import com.peltatia.base.api.model.UserInfoStore;
import com.peltatia.base.api.task.HistoryOrderTask;
import com.peltatia.base.api.utils.LogUtils;
import com.peltatia.base.api.utils.ContextUtils;
import com.peltatia.base.net.model.OkHttpException;
import com.misavio.android.activity.CustomerServiceWebActivity;
import com.misavio.android.dynamic.IBSGameSdk;
import com.misavio.android.helper.AppSdkHelper;
import com.misavio.android.helper.LoginResultHolder;
import com.misavio.android.model.ActivityLifecycleTracker;
import com.misavio.android.model.GameConfig;
import com.misavio.android.model.SdkExceptionCodes;
import com.misavio.android.model.DefaultSdkDelegate;
import com.misavio.android.notification.NotificationRegistrar;
import com.misavio.android.utils.ResourceUtil;
import com.misavio.android.utils.ToastUtil;
import com.twitter.sdk.android.core.DefaultLogger;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterConfig;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses supply pay. Every other call shares the activity, the static instance and
 * serverErrorText set in the constructor.
 */
public abstract class BaseBSJGameSdk implements IBSGameSdk {
    //定义上下文
    protected Activity activity;
    /**
     * Holds the most recently constructed instance. Each new construction overwrites it, and
     * getBaseInstance returns it to code that has no reference.
     */
    protected static BaseBSJGameSdk mBaseInstance;

    /**
     * Localized message used with every onError this class raises, codes 2001 and 2002 alike,
     * whatever the actual cause was.
     */
    protected String serverErrorText;

    /**
     * 账号监听
     */
    public AccountCallBackListener mAccountCallBack;
    /**
     * 推送消息接收
     */
    public NotificationCallback mNotificationCallback;

    /**
     * Order matters here: the instance is published and ContextUtils initialized first, then the
     * SdkStrings globals are assigned before SdkStrings.init runs and before gameConfig is read
     * for DefaultUserValues.
     */
    public BaseBSJGameSdk(boolean isDebug, final Activity context, String appId, String appKey, String gameId, String pid, String serverKey, String platformKey, final Handler handler) {
        mBaseInstance = this; // 设置实例对象
        ContextUtils.init(context);


        // Registers this SDK's exception code table with the base library first, ahead of the
        // setup steps below.
        BaseSdkExceptionCode.init(new SdkExceptionCodes().getCodes());
        SdkStrings.sdkDelegate = new DefaultSdkDelegate();
        SdkStrings.sdkHelper = new AppSdkHelper();
        // These three assignments must come before gameConfig is read just below. That read
        // supplies channel id, SDK version, version code, SDK type and platform to
        // DefaultUserValues, and would hit whatever config was there before if the order changed.
        SdkStrings.gameConfig = new GameConfig();

        SdkStrings.init(context);
        SdkConfig gameConfig = SdkStrings.gameConfig;
        // The caller's identity values and server and platform keys are combined with the values
        // taken from the freshly created GameConfig.
        DefaultUserValues.init(context, appId, appKey, gameId, pid,
                        gameConfig.getChannelId(), gameConfig.getSdkVersion(), gameConfig.getVersionCode(), gameConfig.getSdkType(), gameConfig.getPlatform(),
                serverKey, platformKey, ""
        );

        // Every worker thread and share method below reads this field rather than a captured
        // parameter.
        this.activity = context;
        if (handler == null) {
            new Handler();
        }

        //判断网络是否连接
        if (SdkCore.Network.isAvailable(activity))
            LogUtils.d("已連接網路");
        else
            LogUtils.d("未連接網路");

        //对象调试
        LogUtils.d("debug:" + this + " BSGame");

        // A holder bound to the activity restores saved login, user and session state, in that
        // order, before any account call creates a holder of its own.
        LoginResultHolder loginResultHolder = new LoginResultHolder(this.activity);
        loginResultHolder.initLoginState();
        loginResultHolder.initUserState();
        loginResultHolder.initSessionState();

        // Event collection starts with the same context that ContextUtils received.
        EventCollector.init(context);

        // Looks up the string resource by name through ResourceUtil. It is the last constructor
        // step, and every failure callback below reuses this text.
        serverErrorText = this.activity.getResources().getString(ResourceUtil.getStringId(this.activity, "bsgamesdk_server_return_error"));

    }

    /**
     * Initialize Twitter App
     */
    protected static void initTwitter(Activity context) {
        // Reads the consumer key and secret from string resources by name. Logging goes through a
        // debug-level logger while the Twitter debug flag stays off.
        TwitterConfig config = new TwitterConfig.Builder(context)
                .logger(new DefaultLogger(Log.DEBUG))
                .twitterAuthConfig(new TwitterAuthConfig(context.getString(ResourceUtil.getStringId(context, "consumer_key")), context.getString(ResourceUtil.getStringId(context, "consumer_secret"))))
                .debug(false)
                .build();
        // Twitter.initialize installs this config for the whole process, so later Twitter API use
        // finds it.
        Twitter.initialize(config);
    }

    /**
     * Init adjust sdk
     */
    public static void adjustInit(Activity context) {
        // Reads the tokens and the app-secret parts from the manifest meta-data. Example: when
        // adjust_app_token is blank, both tokens are still stored, but the method returns before
        // parsing secrets, and trackEvent then does nothing.
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            DefaultUserValues.adjustAppToken = appInfo.metaData.getString("adjust_app_token");
            DefaultUserValues.adjustRevenueToken = appInfo.metaData.getString("adjust_revenue_token");

            LogUtils.d("Adjust", "app token:" + DefaultUserValues.adjustAppToken);

            if (TextUtils.isEmpty(DefaultUserValues.adjustAppToken))
                return;

            // Long.parseLong throws NumberFormatException for a missing or non-numeric value. That
            // exception is logged and then rethrown to the caller, unlike every other failure in
            // this method.
            long adjust_secret_id = Long.parseLong(appInfo.metaData.getString("adjust_secret_id"));
            long adjust_secret_info1 = Long.parseLong(appInfo.metaData.getString("adjust_secret_info1"));
            long adjust_secret_info2 = Long.parseLong(appInfo.metaData.getString("adjust_secret_info2"));
            long adjust_secret_info3 = Long.parseLong(appInfo.metaData.getString("adjust_secret_info3"));
            long adjust_secret_info4 = Long.parseLong(appInfo.metaData.getString("adjust_secret_info4"));

            // Attaches the device udid to Adjust session callbacks. It is added before
            // Adjust.onCreate starts the SDK.
            Adjust.addSessionCallbackParameter("udid", DefaultUserValues.udid);

            // Always production. Sandbox needs a change to this constant.
            String environment = AdjustConfig.ENVIRONMENT_PRODUCTION; // production/sandbox
            AdjustConfig config = new AdjustConfig(context, DefaultUserValues.adjustAppToken, environment);
            config.setAppSecret(adjust_secret_id, adjust_secret_info1, adjust_secret_info2, adjust_secret_info3, adjust_secret_info4);
            config.setLogLevel(LogLevel.VERBOSE);

            // Lets Adjust keep sending tracked data while the app is in the background.
            config.setSendInBackground(true);

            // Starts Adjust with this config. The lifecycle tracker registered next gets activity
            // callbacks for the whole application.
            Adjust.onCreate(config);

            context.getApplication().registerActivityLifecycleCallbacks(new ActivityLifecycleTracker());


            LogUtils.d("Adjust", "adjust_init_succeed");
        } catch (NumberFormatException e) {
            LogUtils.printThrowableStackTraceWithTAG("adjust_init", e, true);
            throw e;
        } catch (Throwable e) {
            // Any other failure is only logged, so the caller cannot tell that Adjust was not
            // started. An application without a meta-data bundle, whose getString call then hits
            // null, ends up here too.
            LogUtils.printThrowableStackTraceWithTAG("adjust_init", e, true);
        }
    }

    /**
     * Returns whatever the last constructor call stored in the static field.
     */
    public static BaseBSJGameSdk getBaseInstance() {
        return mBaseInstance;
    }

    /**
     * 获取SDK版本号
     */
    public String SdkVersion() {
        // Reads the version from the static game config in SdkStrings.
        return SdkStrings.gameConfig.getSdkVersion();
    }

    /**
     * 账号管理
     */
    public void accountManagement(final CallbackListener callbackListener) {
        // The holder call and the parsing run on a new thread. The listener is called from that
        // thread, so any UI work in it must be posted to the main thread.
        Thread t = new Thread() {
            @Override
            public void run() {
                //实例化登录接口
                LoginResultHolder mLoginResultHolder = new LoginResultHolder(activity);
                //保存登录返回的数据
                String loginResponse = mLoginResultHolder.accountManagement();
                // A null or empty response means no answer and maps to onError 2001. Here
                // equalsIgnoreCase with an empty string is only an emptiness test.
                if (loginResponse != null && !loginResponse.equalsIgnoreCase("")) {
                    try {
                        //登录成功
                        JSONObject resultJson = new JSONObject(loginResponse);
                        // getInt throws when result is absent or not numeric, and the catch turns
                        // that into onError 2001. Example:
                        // {"result":0,"error_code":1003,"error_msg":"x"} gives onFailed(1003,
                        // "x"), while {"result":0} gives onError 2001 because error_code is
                        // missing.
                        if (1 == resultJson.getInt("result")) {
                            Bundle resultBundle = new Bundle();
                            resultBundle.putInt("result", 1);
                            // optString returns an empty string for a missing key, so absent
                            // fields reach the Bundle as empty text rather than causing a failure.
                            resultBundle.putString("uid", resultJson.optString("uid"));
                            resultBundle.putString("username", resultJson.optString("username"));
                            resultBundle.putString("nickname", resultJson.optString("nickname"));
                            resultBundle.putString("access_token", resultJson.optString("access_token"));
                            resultBundle.putString("expire_times", resultJson.optString("expire_times"));
                            resultBundle.putString("refresh_token", resultJson.optString("refresh_token"));
                            resultBundle.putString("tips", resultJson.optString("tips"));
                            // needLogin is copied as a string even when the server sends a
                            // boolean, since optString converts any present value to text.
                            resultBundle.putString("needLogin", resultJson.optString("needLogin"));
                            callbackListener.onSuccess(resultBundle);
                        } else {
                            //登录失败
                            callbackListener.onFailed(new BaseSdkError(resultJson.getInt("error_code"), resultJson.getString("error_msg")));
                        }
                    } catch (Throwable throwable) {
                        // Any Throwable lands here and becomes onError 2001. That includes one
                        // thrown by the listener's own onSuccess or onFailed, so such a listener
                        // then also receives onError.
                        throwable.printStackTrace();
                        callbackListener.onError(new BaseSdkError(2001, serverErrorText));
                    }
                } else {
                    //无返回值进行的提示
                    callbackListener.onError(new BaseSdkError(2001, serverErrorText));
                }
            }
        };
        t.start();
    }

    /**
     * 游戏内跳转到账号绑定界面
     */
    public void bind(final CallbackListener callbackListener) {
        // Same flow as accountManagement, but it reads the bind result. It adds login_type as an
        // int, which optInt reports as 0 when missing, and it copies neither tips nor needLogin.
        Thread thread = new Thread() {
            @Override
            public void run() {
                LoginResultHolder mLoginResultHolder = new LoginResultHolder(activity);
                String loginResponse = mLoginResultHolder.bind();
                LogUtils.e("login_response received");
                if (loginResponse != null && !loginResponse.equalsIgnoreCase("")) {
                    try {
                        JSONObject resultJson = new JSONObject(loginResponse);
                        if (1 == resultJson.getInt("result")) {
                            Bundle resultBundle = new Bundle();
                            resultBundle.putInt("result", 1);
                            resultBundle.putString("uid", resultJson.optString("uid"));
                            resultBundle.putString("username", resultJson.optString("username"));
                            resultBundle.putString("nickname", resultJson.optString("nickname"));
                            resultBundle.putString("access_token", resultJson.optString("access_token"));
                            resultBundle.putString("expire_times", resultJson.optString("expire_times"));
                            resultBundle.putString("refresh_token", resultJson.optString("refresh_token"));
                            resultBundle.putInt("login_type", resultJson.optInt("login_type"));
                            callbackListener.onSuccess(resultBundle);

                        } else {
                            //登录失败
                            callbackListener.onFailed(new BaseSdkError(resultJson.getInt("error_code"), resultJson.getString("error_msg")));
                        }
                    } catch (Exception e) {
                        // Any Exception becomes onError 2001, including one thrown by the
                        // listener. Errors are not caught here.
                        LogUtils.printExceptionStackTrace(e);
                        callbackListener.onError(new BaseSdkError(2001, serverErrorText));
                    }
                } else {
                    //无返回值进行的提示
                    callbackListener.onError(new BaseSdkError(2001, serverErrorText));
                }
            }
        };
        thread.start();
    }

    /**
     * 创建角色时的统计
     *
     * @param roleId
     * @param roleName
     */
    @Override
    public void createRole(final String roleId, final String roleName) {
        // A registered user is checked before the tourist flag, so a session that reports both is
        // treated as a user. When neither holds, nothing is sent, and no listener exists to report
        // that.
        new Thread() {
            public void run() {
                //是否是游客登录
                boolean isTourist = false;
                try {
                    isTourist = SdkStrings.sessionHelper.isTouristLogin(activity);
                    //登录状态
                    if (SdkStrings.sessionHelper.isUserLogin(activity)) {
                        // The server call comes before the role is recorded for event logging, so
                        // if createRole throws, the EventLogger update is skipped.
                        SdkStrings.gameApi.createRole(activity, roleId, roleName);
                        UserInfoStore mUserInfoStore = new UserInfoStore(activity);
                        final UserParcelable userDto = mUserInfoStore.getUser();
                        //设置统计roleid和rolename
                        new EventLogger(activity, userDto.uid + ""
                        ).setRoleInfo(roleId, roleName);

                        //游客
                    } else if (isTourist) {
                        SdkStrings.gameApi.createRole(activity, roleId, roleName);
                        TouristUserStore touristUserDao = new TouristUserStore(activity);
                        final TouristUserParceable userDto = touristUserDao.getTouristUser();
                        //设置统计roleid和rolename
                        new EventLogger(activity, userDto.uid + ""
                        ).setRoleInfo(roleId, roleName);

                    }
                } catch (BaseSdkExceptionCode | OkHttpException | IOException e) {
                    LogUtils.printExceptionStackTrace(e);
                }
            }
        }.start();

    }

    /**
     * 获取用户信息
     */
    @Override
    public void getUserInfo(final CallbackListener callbackListener) {
        // Copies last_login_time, s_avatar, avatar and login_type in addition to the uid, username
        // and token fields. Unlike login, it does not copy nickname.
        Thread t = new Thread() {
            @Override
            public void run() {
                //实例化登录接口
                LoginResultHolder mLoginResultHolder = new LoginResultHolder(activity);
                //保存登录返回的数据
                String loginResponse = mLoginResultHolder.getUserInfo();

                if (loginResponse != null && !loginResponse.equalsIgnoreCase("")) {
                    try {
                        //登录成功
                        JSONObject resultJson = new JSONObject(loginResponse);
                        if (1 == resultJson.getInt("result")) {
                            Bundle resultBundle = new Bundle();
                            resultBundle.putInt("result", 1);
                            resultBundle.putString("uid", resultJson.optString("uid"));
                            resultBundle.putString("username", resultJson.optString("username"));
                            resultBundle.putString("access_token", resultJson.optString("access_token"));
                            resultBundle.putString("expire_times", resultJson.optString("expire_times"));
                            resultBundle.putString("refresh_token", resultJson.optString("refresh_token"));
                            resultBundle.putString("last_login_time", resultJson.optString("last_login_time"));
                            resultBundle.putString("s_avatar", resultJson.optString("s_avatar"));
                            resultBundle.putString("avatar", resultJson.optString("avatar"));
                            resultBundle.putInt("login_type", resultJson.optInt("login_type"));
                            callbackListener.onSuccess(resultBundle);
                        } else {
                            //登录失败
                            callbackListener.onFailed(new BaseSdkError(resultJson.getInt("error_code"), resultJson.getString("error_msg")));
                        }
                    } catch (JSONException e) {
                        LogUtils.printExceptionStackTrace(e);
                        callbackListener.onError(new BaseSdkError(2001, serverErrorText));
                    }
                } else {
                    //无返回值进行的提示
                    callbackListener.onError(new BaseSdkError(2001, serverErrorText));
                }

            }
        };
        t.start();
    }

    /**
     * 获取父类Activity上下文
     */
    public Activity getContext() {
        return this.activity;
    }

    /**
     * Reports only the logined flag. getBoolean accepts a JSON boolean or the strings true and
     * false in any case; a missing or other value throws, giving onError 2001.
     */
    @Override
    public void isLogin(final CallbackListener callbackListener) {
        Thread thread = new Thread() {
            @Override
            public void run() {
                LoginResultHolder mLoginResultHolder = new LoginResultHolder(activity);
                String loginResponse = mLoginResultHolder.isLogin();

                if (loginResponse != null && !loginResponse.equalsIgnoreCase("")) {
                    try {
                        JSONObject resultJson = new JSONObject(loginResponse);
                        if (1 == resultJson.getInt("result")) {
                            Bundle resultBundle = new Bundle();
                            resultBundle.putInt("result", 1);
                            //登录状态
                            boolean isLogined = resultJson.getBoolean("logined");
                            resultBundle.putBoolean("logined", isLogined);
                            callbackListener.onSuccess(resultBundle);

                        } else {
                            callbackListener.onFailed(new BaseSdkError(resultJson.getInt("error_code"), resultJson.getString("error_msg")));
                        }
                    } catch (JSONException e) {
                        LogUtils.printExceptionStackTrace(e);
                        callbackListener.onError(new BaseSdkError(2001, serverErrorText));
                    }
                } else {
                    //无返回值进行的提示
                    callbackListener.onError(new BaseSdkError(2001, serverErrorText));
                }
            }
        };
        thread.start();
    }

    /**
     * Returns with no effect when no base instance is registered. Otherwise it starts
     * CustomerServiceWebActivity from the stored activity.
     */
    public void loadCustomerServicePage() {
        if (getBaseInstance() == null) {
            return;
        }
        CustomerServiceWebActivity.goCustomerServiceWebActivity(activity);
    }

    /**
     * 登录方法
     */
    @Override
    public void login(final CallbackListener callbackListener) {
        // Same flow as bind, but it reads the holder's login result. The success Bundle carries
        // uid, username, nickname, both tokens, expire_times and login_type.
        Thread t = new Thread() {
            @Override
            public void run() {
                //实例化登录接口
                LoginResultHolder mLoginResultHolder = new LoginResultHolder(activity);
                //保存登录返回的数据
                String loginResponse = mLoginResultHolder.login();
                LogUtils.e("login_response received");
                if (loginResponse != null && !loginResponse.equalsIgnoreCase("")) {
                    try {
                        //登录成功
                        JSONObject resultJson = new JSONObject(loginResponse);
                        if (1 == resultJson.getInt("result")) {
                            Bundle resultBundle = new Bundle();
                            resultBundle.putInt("result", 1);
                            resultBundle.putString("uid", resultJson.optString("uid"));
                            resultBundle.putString("username", resultJson.optString("username"));
                            resultBundle.putString("nickname", resultJson.optString("nickname"));
                            resultBundle.putString("access_token", resultJson.optString("access_token"));
                            resultBundle.putString("expire_times", resultJson.optString("expire_times"));
                            resultBundle.putString("refresh_token", resultJson.optString("refresh_token"));
                            resultBundle.putInt("login_type", resultJson.optInt("login_type"));
                            callbackListener.onSuccess(resultBundle);
                        } else {
                            //登录失败
                            callbackListener.onFailed(new BaseSdkError(resultJson.getInt("error_code"), resultJson.getString("error_msg")));
                        }
                    } catch (Exception e) {
                        LogUtils.printExceptionStackTrace(e);
                        callbackListener.onError(new BaseSdkError(2001, serverErrorText));
                    }
                } else {
                    //无返回值进行的提示
                    callbackListener.onError(new BaseSdkError(2001, serverErrorText));
                }
            }
        };
        t.start();
    }

    /**
     * 登出方法
     */
    @Override
    public void logout(final CallbackListener callbackListener) {
        // On success the Bundle carries a localized logout message read from resources, not server
        // data. Failure handling matches login.
        Thread t = new Thread() {
            @Override
            public void run() {
                LoginResultHolder mLoginResultHolder = new LoginResultHolder(activity);
                String loginResponse = mLoginResultHolder.logout();
                if (loginResponse != null && !loginResponse.equalsIgnoreCase("")) {
                    try {
                        JSONObject resultJson = new JSONObject(loginResponse);
                        if (1 == resultJson.getInt("result")) {
                            Bundle resultBundle = new Bundle();
                            resultBundle.putInt("result", 1);
                            resultBundle.putString("tips", activity.getResources().getString(ResourceUtil.getStringId(activity, "bsgamesdk_logout_success")));
                            callbackListener.onSuccess(resultBundle);

                        } else {
                            //登出失败
                            callbackListener.onFailed(new BaseSdkError(resultJson.getInt("error_code"), resultJson.getString("error_msg")));
                        }
                    } catch (Exception e) {
                        LogUtils.printExceptionStackTrace(e);
                        callbackListener.onError(new BaseSdkError(2001, serverErrorText));
                    }
                } else {
                    //无返回值进行的提示
                    callbackListener.onError(new BaseSdkError(2001, serverErrorText));
                }
            }
        };
        t.start();
    }

    /**
     * 游戏登录角色时调用
     *
     * @param suid
     * @param zoneName
     * @param serverName
     * @param zoneKey
     */
    public void notifyZone(final String suid, final String zoneName, final String serverName, final String zoneKey) {
        // suid and zoneKey are written to the static DefaultUserValues only when a user or tourist
        // is logged in. They are written before the server call, so they keep the new values even
        // if that call throws.
        new Thread() {
            public void run() {
                //游客登录
                boolean isTourist = false;
                try {
                    isTourist = SdkStrings.sessionHelper.isTouristLogin(activity);
                    if (SdkStrings.sessionHelper.isUserLogin(activity)) {
                        DefaultUserValues.suid = suid;
                        DefaultUserValues.zoneKey = zoneKey;
                        UserInfoStore mUserInfoStore = new UserInfoStore(activity);
                        final UserParcelable userDto = mUserInfoStore.getUser();
                        // Sends the stored uid and access token with the zone details. The tourist
                        // branch sends the same fields taken from the tourist store.
                        SdkStrings.gameApi.notifyZone(activity, userDto.uid + "", userDto.access_token, suid, zoneName, serverName, zoneKey);
                        //游客类型
                    } else if (isTourist) {
                        DefaultUserValues.suid = suid;
                        DefaultUserValues.zoneKey = zoneKey;
                        TouristUserStore tUserDao = new TouristUserStore(activity);
                        final TouristUserParceable userDto = tUserDao.getTouristUser();
                        SdkStrings.gameApi.notifyZone(activity, userDto.uid + "", userDto.access_token, suid, zoneName, serverName, zoneKey);
                    }
                } catch (BaseSdkExceptionCode e) {
                    LogUtils.printExceptionStackTrace(e);
                }

            }
        }.start();

    }

    /**
     * 支付接口
     *
     * @param serialNumber   商品id
     * @param serial_name    商品名称
     * @param serial_desc    商品描述
     * @param serial_price   商品价格
     * @param currency       货币类型
     * @param server         服务器id
     * @param server_role_id 角色ID
     * @param extraDate      透传参数
     * @param callbackListener
     */
    public abstract void pay(String serialNumber, String serial_name, String serial_desc, String serial_price,String currency,
                             String server, String server_role_id, String extraDate, OrderCallbackListener callbackListener);

    /**
     * 查询历史订单
     */
    public void queryHistoryOrders(long startTime, long endTime, int pageSize, String nextPageToken, HistoryOrderCallbackListener listener) {
        // Returns without calling the listener when no base instance is registered, so the caller
        // gets no answer in that case.
        if (getBaseInstance() == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putLong("startTime", startTime);
        bundle.putLong("endTime", endTime);
        bundle.putInt("pageSize", pageSize);
        // The token key is put only when a token exists, so the task sees no key at all rather
        // than a null value.
        if (nextPageToken != null) {
            bundle.putString("nextPageToken", nextPageToken);
        }
        //开启线程查询订单
        new HistoryOrderTask(activity, listener, bundle).execute();
    }

    /**
     * 注册账号监听
     */
    @Override
    public void setAccountListener(AccountCallBackListener accountCallBackListener) {
        this.mAccountCallBack = accountCallBackListener;
    }

    public void setFirebaseData(Bundle data) {

        final int SETFIREBASE_OK = 0;
        final int SETFIREBASE_NG = -1;

        // Clears the app's posted notifications on every call, even when data is null, before
        // deciding whether to forward anything.
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);

        manager.cancelAll();

        int isFCMMsg = SETFIREBASE_NG;

        if (data != null){

            // A key counts when it contains message_id anywhere, so a key such as msg.message_id
            // qualifies. Example: keys {msg.message_id, title} set the flag to 0 and forward the
            // data, while keys {title} leave it at -1 and nothing is forwarded.
            for (String skey : data.keySet()){
                if(!TextUtils.isEmpty(skey) ){

                    if(skey.contains("message_id")){
                        isFCMMsg = SETFIREBASE_OK;
                    }
                }
            }

            // Forwarding also needs a callback registered through setNotification. The data Bundle
            // is passed on unchanged.
            if (null != this.mNotificationCallback && isFCMMsg == SETFIREBASE_OK) {
            this.mNotificationCallback.onReceiveMessage(data);

            Log.i("notificationCallback", "setFirebaseData: ");
                }
        }
    }

    /**
     * set NotificationCallback
     */
    public void setNotification(NotificationCallback callback) {
        // The callback is stored for setFirebaseData and also handed to NotificationRegistrar, so
        // replacing it means calling this method again.
        this.mNotificationCallback = callback;
        NotificationRegistrar notificationRegistrar = new NotificationRegistrar();
        notificationRegistrar.register(callback);
        Log.i("notificationCallback", "setNotification: ");

    }

    /**
     * upload device token (for push by Adjust)
     */
    public void setPushToken(String token) {
        // set push token
         Adjust.setPushToken(token, activity);
        // The token goes to Adjust even when adjustInit stored no app token, and EventLogger
        // records it as well.
        new EventLogger(activity).setPushToken(token);
    }

    /**
     * Track event
     *
     * @param token  event id
     */
    public void trackEvent(final String token, Map<String, String> sCallbackParams, Map<String, String> sPartnerParams) {
        // Returns silently when adjustInit stored an empty or null app token, so neither Adjust
        // nor EventLogger sees the event.
        if (TextUtils.isEmpty(DefaultUserValues.adjustAppToken)) {
            return;
        }

        try {
            AdjustEvent adjustEvent = new AdjustEvent(token);
            // Either map may be null. Each entry becomes an Adjust callback or partner parameter
            // with the same key and value.
            if (sCallbackParams != null) {
                for (Map.Entry<String, String> entry : sCallbackParams.entrySet()) {
                    adjustEvent.addCallbackParameter(entry.getKey(), entry.getValue());
                }
            }
            if (sPartnerParams != null) {
                for (Map.Entry<String, String> entry : sPartnerParams.entrySet()) {
                    adjustEvent.addPartnerParameter(entry.getKey(), entry.getValue());
                }
            }
            Adjust.trackEvent(adjustEvent);
            // EventLogger gets the same token and maps after Adjust. If anything before it throws,
            // this call is skipped and the error is only logged.
            new EventLogger(activity).trackEvent(token, sCallbackParams, sPartnerParams);
        } catch (Throwable e) {
            e.printStackTrace();
            LogUtils.printThrowableStackTrace(e);
        }
    }

    /**
     * Share twitter
     *
     * @param shareMsg
     * @param hashTag
     * @param url
     */
    public void twitterShare(String shareMsg, String hashTag, String url, CallbackListener callbackListener) {

        // Below Android 5.0 a toast is shown and the listener is never called.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            ToastUtil.show(activity, activity.getResources().getString(ResourceUtil.getStringId(activity, "bsgamesdk_string_twitter_share_current_version_not_support")));

            return;
        }
        Thread t = new Thread() {
            @Override
            public void run() {
                // Permissions are only checked, never requested. If either storage permission is
                // missing, the listener gets onError 2002 with the general error text, and no
                // share is attempted.
                List<String> listPermission = new ArrayList<>();
                if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                        PackageManager.PERMISSION_GRANTED) {
                    listPermission.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }

                if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) !=
                        PackageManager.PERMISSION_GRANTED) {
                    listPermission.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                }

                if (!listPermission.isEmpty()) {
                    callbackListener.onError(new BaseSdkError(2002, serverErrorText));
                    return;
                }

                LoginResultHolder mLoginResultHolder = new LoginResultHolder(activity);
                //保存分享返回的数据
                String shareResponse = mLoginResultHolder.twitterShare(shareMsg, hashTag, url, 1);
                if (shareResponse != null && !shareResponse.equalsIgnoreCase("")) {
                    try {
                        JSONObject resultJson = new JSONObject(shareResponse);

                        if (1 == resultJson.getInt("result")) {
                            Bundle resultBundle = new Bundle();
                            resultBundle.putInt("result", 1);
                            // The success message comes from the response's
                            // twitter_share_success_hint, or is empty text if that key is absent.
                            resultBundle.putString("shareMsg", resultJson.optString("twitter_share_success_hint"));
                            callbackListener.onSuccess(resultBundle);
                        } else {
                            //分享失败
                            callbackListener.onFailed(new BaseSdkError(resultJson.getInt("error_code"), resultJson.getString("error_msg")));
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                        callbackListener.onError(new BaseSdkError(2001, serverErrorText));
                    }
                } else {
                    //无返回值进行的提示
                    callbackListener.onError(new BaseSdkError(2001, serverErrorText));
                }
            }
        };
        t.start();
    }

    /**
     * Share twitter
     *
     * @param shareMsg
     * @param hashTag
     * @param imageBytes
     */
    public void twitterShare(String shareMsg, String hashTag, byte[] imageBytes, CallbackListener callbackListener) {

        // Same version gate, permission check and result mapping as the url variant; only the
        // image preparation differs.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            ToastUtil.show(activity, activity.getResources().getString(ResourceUtil.getStringId(activity, "bsgamesdk_string_twitter_share_current_version_not_support")));
            return;
        }

        Thread t = new Thread() {
            @Override
            public void run() {
                List<String> listPermission = new ArrayList<>();
                if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                        PackageManager.PERMISSION_GRANTED) {
                    listPermission.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }

                if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) !=
                        PackageManager.PERMISSION_GRANTED) {
                    listPermission.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                }

                if (!listPermission.isEmpty()) {
                    callbackListener.onError(new BaseSdkError(2002, serverErrorText));
                    return;
                }

                Uri bmpUri = null;
                // A null or empty array skips decoding and saving, which leaves bmpUri null.
                if (imageBytes != null && imageBytes.length > 0) {
                    Bitmap bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
                    // The decoded bitmap is saved to the device image gallery, and its content URI
                    // is shared. Bytes that are no image, or a failed save, share no image.
                    String saved = MediaStore.Images.Media.insertImage(activity.getContentResolver(), bitmap, null, null);
                    bmpUri = saved == null ? null : Uri.parse(saved);
                }

                LoginResultHolder mLoginResultHolder = new LoginResultHolder(activity);
                //保存分享返回的数据
                String shareResponse = mLoginResultHolder.twitterShare(shareMsg, hashTag, bmpUri != null ? bmpUri.toString() : null, 2);
                if (shareResponse != null && !shareResponse.equalsIgnoreCase("")) {
                    try {
                        JSONObject resultJson = new JSONObject(shareResponse);


                        if (1 == resultJson.getInt("result")) {
                            Bundle resultBundle = new Bundle();
                            resultBundle.putInt("result", 1);
                            resultBundle.putString("shareMsg", resultJson.optString("twitter_share_success_hint"));
                            callbackListener.onSuccess(resultBundle);
                        } else {
                            //分享失败
                            callbackListener.onFailed(new BaseSdkError(resultJson.getInt("error_code"), resultJson.getString("error_msg")));
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                        callbackListener.onError(new BaseSdkError(2001, serverErrorText));
                    }
                } else {
                    //无返回值进行的提示
                    callbackListener.onError(new BaseSdkError(2001, serverErrorText));
                }
            }
        };
        t.start();
    }

}
