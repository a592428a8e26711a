/*
 * Drives the guest-account screen: one activity holds four stacked pages (guest login, bind to an
 * existing account, upgrade by email with a captcha, upgrade-success tip) and switches between
 * them by toggling visibility and running slide animations. onCreate finds the views, initData
 * reads the launch extras to set currentMode and show the guest name, and initListeners wires the
 * buttons. Each page switch is followed by updatePageState, which sets the currentPageTag that
 * handleBack reads. Results leave as a JSON string stored in LoginResultHolder or PayResultCache
 * under callingPid, and any waiter on that pid's lock is woken; in pay mode, success is handed to
 * payHelper.handleResult instead. Bind and upgrade successes clear the stored guest before they
 * save the new account session.
 */
package com.misavio.android.activity;

import static com.peltatia.base.api.SdkStrings.accountApi;
import static com.peltatia.base.api.SdkStrings.authStore;
import static com.peltatia.base.api.SdkManager.payHelper;
import static com.peltatia.base.api.SdkStrings.sessionHelper;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peltatia.base.api.BaseSdkAuth;
import com.peltatia.base.api.BaseSdkExceptionCode;
import com.peltatia.base.api.callbacklistener.SimpleTaskCallBackListener;
import com.peltatia.base.api.collection.EventLogger;
import com.peltatia.base.api.helper.PayResultCache;
import com.peltatia.base.api.model.DefaultUserValues;
import com.peltatia.base.api.model.TouristUserStore;
import com.peltatia.base.api.model.TouristUserParceable;
import com.peltatia.base.api.model.UserInfoStore;
import com.peltatia.base.api.model.UserParcelable;
import com.peltatia.base.api.utils.LogUtils;
import com.misavio.android.helper.LoginResultHolder;
import com.misavio.android.login.LoginHelper;
import com.misavio.android.utils.ResourceUtil;
import com.misavio.android.utils.ToastUtil;
import com.misavio.android.utils.ViewClickUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * State lives in fields that callbacks read when they fire: currentMode is fixed in initData,
 * currentPageTag is rewritten by updatePageState, and touristUser is loaded from TouristUserStore.
 */
public class TouristActivity extends BaseActivity {
  private Context appContext; // Context
  private TouristUserStore touristUserHelper; // 游客用户工具类
  private UserInfoStore userHelper;
  /**
   * Loaded in initData for the guest intents and read later by bindAccount, upgradeAccount and the
   * login-failure logger; it stays null if no guest intent matched.
   */
  private TouristUserParceable touristUser; // 游客用户数据
  /**
   * Set only in the "touristpay" branch when no valid guest exists, and used there just for the
   * displayed name.
   */
  private UserParcelable payUser;
  private Bundle launchExtras; // 当前调用页面传过来的参数
  /**
   * Key into the LoginResultHolder and PayResultCache maps, taken from the "CallingPid" extra;
   * without extras it keeps its default of 0.
   */
  private int callingPid; // 调用方进程PID
  private LoginHelper loginManager; // 用于谷歌相关操作
  /**
   * Stays 2 when the "intent" extra is none of "doBind", "touristpay" or "accountBind". Mode 3
   * sends successes to payHelper and the close button to finishingForPay. Modes 2 and 4 show the
   * tip page after an upgrade. Mode 4 also sets an Activity result in finishing.
   */
  private int currentMode = 2; // 当前游客页面模式：1 绑定游客 2 游客登陆 3 游客支付 4 accountBind
  //页面控件区域
  // 游客登陆页面
  private View loginLayout;
  private LinearLayout touristLayout;
  private ImageButton closeButton;
  // 绑定主页面相关页面
  private View bindLayout;
  private Button touristBindButton;
  //绑定界面登陆按钮
  private Button bindLoginButton;
  private TextView upTextView;
  // 绑定提交页面相关控件
  private View bindSubmitLayout;
  private ImageButton backButton;
  private TextView userIdText;
  private TextView changeAccountText;
  private TextView passText;
  // 绑定主页
  private EditText bindUserEdit;
  private EditText bindPwdEdit;
  // 绑定提交页面
  private EditText upEmailEdit;
  private EditText upCaptchaEdit;
  private EditText upPwdEdit;
  private Button getCaptchaButton;
  private CheckBox agreeCheckBox;
  private Button upSubmitButton;
  // 升级成功提示界面
  private View upTipLayout;
  private TextView tipContentText;
  private Button tipSubmitButton;

  // 引导页面地址栏文字显示
  private TextView titleText;
  private ImageButton googleBindButton;
  private TextView touristTipText;
  private TextView forgetPwdText;
  private LinearLayout touristMainLayout;

  // 当前页面标记
  private String currentPageTag = "bsgamesdk_id_tourist_login";
  /**
   * A new logger is made for each event, keyed by the guest uid or the session mMid where one is
   * at hand.
   */
  private EventLogger eventLogger;
  /**
   * Created in initListeners, started only by doGetEmailCaptcha's success callback, cancelled when
   * leaving the submit page, and cancelled and nulled in onDestroy.
   */
  private ViewClickUtil.CountDownCallback captchaTimer;
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // sdk未初始化时关闭页面
    if (com.peltatia.base.api.SdkStrings.appContext == null) {
      finish();
      return;
    }
    // The activity itself serves as the context for resource lookups and dialogs, and for the cast
    // to Activity in the change-account listener.
    appContext = this;
    setContentView(ResourceUtil.getLayoutId(this, "bsgamesdk_activity_tourist"));

    // Order matters: initData writes into views found by initViews, and initListeners creates
    // captchaTimer, which handleBack cancels.
    initViews();
    initData();
    initListeners();
  }
  @Override
  public void onBackPressed() {
    handleBack();
  }
  /**
   * Chooses the target page from currentPageTag, not from actual visibility. The bind page goes
   * back to guest login and clears its fields. The submit page goes back to the bind page, clears
   * its fields, rechecks the agreement box and cancels the countdown. The tip page ignores back,
   * and guest login exits. updatePageState runs at the end in every case, even after finish().
   */
  private void handleBack() {
    // 在绑定主界面点击返回按钮返回到游客登陆界面
    if (TextUtils.equals(currentPageTag, "bsgamesdk_id_bind")) {
      startBAnimation(moveLeftToViewLocation(), loginLayout);
      startBAnimation(moveToViewRight(), bindLayout);

      bindLayout.setVisibility(View.GONE);
      loginLayout.setVisibility(View.VISIBLE);

      bindPwdEdit.setText("");
      bindUserEdit.setText("");
      Log.i("accountBind", "backPress: ");
    }
    // 在升级提交页面点击返回按钮返回到绑定主界面
    else if (TextUtils.equals(currentPageTag, "bsgamesdk_id_bind_submit")) {

      startBAnimation(moveLeftToViewLocation(), bindLayout);
      startBAnimation(moveToViewRight(), bindSubmitLayout);
      bindLayout.setVisibility(View.VISIBLE);
      bindSubmitLayout.setVisibility(View.GONE);

      upCaptchaEdit.setText("");
      upEmailEdit.setText("");
      upPwdEdit.setText("");
      // The agreement box is reset to checked because both the captcha button and the submit
      // button refuse to proceed while it is unchecked.
      agreeCheckBox.setChecked(true);
      // Stops any countdown started by a captcha request made on this page.
      captchaTimer.cancel();
    }
    // 升级成功提示页面不处理返回
    else if (TextUtils.equals(currentPageTag, "bsgamesdk_id_up_tip")) {

    }
    // 游客登陆页面返回时设置关闭标记，结束当前Activity
    else if (TextUtils.equals(currentPageTag, "bsgamesdk_id_tourist_login")) {
      // Exits with result code 512 and the string "backPress" through setResult only; finishing is
      // not called, so nothing is put in LoginResultHolder and no lock is notified.
      Intent data = new Intent();
      data.putExtra("result", "backPress");
      setResult(512, data);
      finish();
    }
    updatePageState();
  }

  /**
   * @param sessionInfo 服务器返回正确的登录数据
   */
  private void onAuthSuccess(BaseSdkAuth sessionInfo, int loginType) {
    // Handles a third-party login reported by loginManager; a null session is ignored and the
    // screen stays open. It clears the old auth, guest data and session, then saves the new
    // session with loginType and logs success under its mMid. The result is built from the user
    // read back from UserInfoStore. Names fall back in a chain: with username "" and nickname
    // "Ann", both name fields become "Ann", and with both empty they become the uid.
    if (sessionInfo != null) {
      // 清理原有数据，保存新的会话到本地
      authStore.clearAuth();
      touristUserHelper.clear();
      authStore.clearSession();
      authStore.saveThirdPartyAuth(sessionInfo, loginType);

      // 上报绑定成功事件
      eventLogger = new EventLogger(appContext, sessionInfo.mMid);
      // A success event is logged with first argument 0 and error 0; the failure paths log 1
      // together with the error code.
      eventLogger.log(0, sessionInfo.mUName, loginType, 0);
      JSONObject mainObj = new JSONObject();
      // The JSON values come from UserInfoStore, not from sessionInfo, so they are whatever that
      // store holds after the save above.
      UserInfoStore infoHelper = new UserInfoStore(appContext);
      UserParcelable userInfo = infoHelper.getUser();
      String uid = userInfo.uid;
      String nickName = (!TextUtils.isEmpty(userInfo.nickname)) ? userInfo.nickname : uid;
      String username = (!TextUtils.isEmpty(userInfo.username)) ? userInfo.username : nickName;
      String toast =
          getResources().getString(ResourceUtil.getStringId(appContext, "bsgamesdk_bind_success"));
      ToastUtil.show(appContext, toast);
      // Pay mode hands the original launch extras to payHelper and finishes without any JSON
      // result; the success toast above shows in both branches.
      if (currentMode == 3) {
        payHelper.handleResult(TouristActivity.this, launchExtras);
        finish();
      } else {
        try {
          mainObj.put("result", "1");
          mainObj.put("uid", userInfo.uid);
          mainObj.put("username", username);
          mainObj.put("nickname", nickName);
          mainObj.put("access_token", userInfo.access_token);
          mainObj.put("expire_times", userInfo.expire_in);
          // refresh_token is filled from third_accessKey here, and login_type is 0 whatever
          // loginType was passed in.
          mainObj.put("refresh_token", userInfo.third_accessKey);
          mainObj.put("login_type", 0);
        } catch (Exception e) {
          // If a put fails, the partly filled object still goes to finishing below.
          LogUtils.printExceptionStackTrace(e);
        }
        finishing(mainObj);
      }
    }
  }

  /**
   * Shared ending for bind and upgrade success outside pay mode, and for the tip page's confirm
   * button. It shows msg as a toast, builds the result from the stored user with the same uid to
   * nickname to username fallback as onAuthSuccess, and passes it to finishing, which finishes the
   * activity.
   */
  private void finishWithMessage(String msg) {
    UserInfoStore infoHelper = new UserInfoStore(appContext);
    UserParcelable userInfo = infoHelper.getUser();
    String uid = String.valueOf(userInfo.uid);
    String nickName = (!TextUtils.isEmpty(userInfo.nickname)) ? userInfo.nickname : uid;
    String username = (!TextUtils.isEmpty(userInfo.username)) ? userInfo.username : nickName;

    ToastUtil.show(appContext, msg);
    JSONObject mainObj = new JSONObject();
    try {
      mainObj.put("result", "1");
      mainObj.put("uid", uid);
      mainObj.put("username", username);
      mainObj.put("nickname", nickName);
      mainObj.put("access_token", userInfo.access_token);
      mainObj.put("expire_times", userInfo.expire_in);
      mainObj.put("refresh_token", userInfo.refresh_token);
      mainObj.put("login_type", 0);
    } catch (Exception e) {
      LogUtils.printExceptionStackTrace(e);
    }
    finishing(mainObj);
  }

  /** 一键绑定账号并登录 */
  private void bindAccount() {
    // Binds the current guest, identified by its access token, to an existing account typed on the
    // bind page; it runs only after the confirm dialog's submit. Both inputs are trimmed, and
    // touristUser must already be loaded by initData because its token and uid are read before the
    // request.
    final String account = bindUserEdit.getText().toString().trim();
    final String password = bindPwdEdit.getText().toString().trim();
    String access_token = touristUser.access_token; // 游客用户access_token
    // The uid is captured now so the failure log uses the guest's id as it was when the request
    // started.
    final String uid = String.valueOf(touristUser.uid);
    accountApi.bindAccount(
        account,
        access_token,
        password,
        new SimpleTaskCallBackListener(appContext) {
          @Override
          public void onFailed(Bundle result) {
            // Falls back to -1 when the bundle has no "e_code"; the value is logged unchanged.
            int errorCode = result.getInt("e_code", -1);
            String msg = result.getString("message");
            eventLogger = new EventLogger(appContext, uid);
            eventLogger.log(
                1,
                account,
                0,
                errorCode);
            // A missing-account error opens a dialog whose only button dismisses it; any other
            // error shows the server message as a toast.
            if (errorCode == BaseSdkExceptionCode.E_USER_IS_NOT_EXISTS) {
              BSGameDialog.Builder builder =
                  new BSGameDialog.Builder(appContext)
                      .setLayout(
                          ResourceUtil.getLayoutId(appContext, "bsgamesdk_dialog_no_account"))
                      .setCallBack(
                          new BSGameDialog.CallBack() {
                            @Override
                            public void callBack(View contentView, final Dialog dialog) {
                              View submit =
                                  contentView.findViewById(
                                      ResourceUtil.getId(appContext, "bsgamesdk_id_dialog_submit"));
                              submit.setOnClickListener(
                                  new ViewClickUtil.NoDoubleClickListener() {
                                    @Override
                                    public void onNoDoubleClick(View view) {
                                      dialog.dismiss();
                                    }
                                  });
                            }
                          });
              builder.create().show();
            } else {
              ToastUtil.show(appContext, msg);
            }
          }

          @Override
          public void onSuccess(Bundle result) {
            // Guest auth and guest data are cleared before the "auth" check; if the parcelable is
            // absent the method returns after clearing and the activity stays open.
            authStore.clearAuth();
            touristUserHelper.clear();

            BaseSdkAuth sessionInfo = result.getParcelable("auth");
            if (sessionInfo == null) {
              return;
            }

            eventLogger = new EventLogger(appContext, sessionInfo.mMid);
            eventLogger.log(0, account, 0, 0);
            // saveAccount and saveUserAuth both get the typed name and password; finishWithMessage
            // then reads the user back from UserInfoStore to build its JSON.
            authStore.saveAccount(sessionInfo, account, password);
            UserParcelable userInfo = new UserParcelable();
            userInfo.username = account;
            userInfo.password = password;
            authStore.saveUserAuth(userInfo, sessionInfo);
            if (currentMode == 3) {
              payHelper.handleResult(TouristActivity.this, launchExtras);
              finish();
            } else {
              String toast =
                  getResources()
                      .getString(ResourceUtil.getStringId(appContext, "bsgamesdk_bind_success"));
              finishWithMessage(toast);
            }
          }
        });
  }

  /**
   * Turns the guest into an email account using the captcha sent by doGetEmailCaptcha; it is
   * called only after the submit button's input check passes. A failure shows a toast and logs a
   * failed registration. On success the stored guest is replaced by the new account. In modes 2
   * and 4 the tip page follows, in mode 3 the flow returns to payHelper, and in mode 1 the
   * activity finishes at once with the upgrade-success toast.
   */
  private void upgradeAccount() {
    final String email = upEmailEdit.getText().toString().trim();
    String authCode = upCaptchaEdit.getText().toString().trim();
    final String password = upPwdEdit.getText().toString().trim();
    String guestToken = touristUser.access_token;
    accountApi.upgradeGuest(
        email,
        authCode,
        guestToken,
        password,
        new SimpleTaskCallBackListener(appContext) {
          @Override
          public void onFailed(Bundle result) {
            int errorCode = result.getInt("e_code", -1);
            String msg = result.getString("message");

            ToastUtil.show(appContext, msg);
            // The registration logger takes no uid, unlike the bind path, which passes the guest
            // uid or the session mMid.
            eventLogger = new EventLogger(appContext);
            eventLogger.logRegister(1, email, errorCode);
          }

          @Override
          public void onSuccess(Bundle result) {
            authStore.clearAuth();
            touristUserHelper.clear();
            BaseSdkAuth sessionInfo = result.getParcelable("auth");
            if (sessionInfo == null) {
              return;
            }
            eventLogger = new EventLogger(appContext);
            eventLogger.logRegister(0, email, 0);
            authStore.saveAccount(sessionInfo, email, password);
            UserParcelable userInfo = new UserParcelable();
            userInfo.username = email;
            userInfo.password = password;
            authStore.saveUserAuth(userInfo, sessionInfo);
            // Returns early so the result is delivered only when the user confirms on the tip
            // page.
            if (currentMode == 2 || currentMode == 4) {
              showUpTip();
              return;
            }
            if (currentMode == 3) {
              payHelper.handleResult(TouristActivity.this, launchExtras);
              finish();
            } else {
              String toast =
                  getResources()
                      .getString(ResourceUtil.getStringId(appContext, "bsgamesdk_upgrade_success"));
              finishWithMessage(toast);
            }
          }
        });
  }

  /** 初始化页面控件 */
  private void initViews() {
    // 初始化游客页面控件
    loginLayout = findViewById(ResourceUtil.getId(appContext, "bsgamesdk_id_tourist_login"));
    // All four pages live in the bsgamesdk_activity_tourist layout and ids are resolved by name at
    // runtime. A name missing from the layout leaves its field null, and the first call on that
    // field throws.
    touristLayout =
        (LinearLayout)
            findViewById(ResourceUtil.getId(appContext, "bsgamesdk_id_ll_tourist"));
    closeButton =
        findViewById(ResourceUtil.getId(appContext, "bsgamesdk_title_close"));
    // 绑定默认页面控件
    bindLayout = findViewById(ResourceUtil.getId(appContext, "bsgamesdk_id_bind"));
    touristBindButton =
        findViewById(ResourceUtil.getId(appContext, "bsgamesdk_id_tourist_bind"));
    bindLoginButton = findViewById(ResourceUtil.getId(appContext,"bsgamesdk_id_bind_bt_login"));
    upTextView = findViewById(ResourceUtil.getId(appContext,"bsgamesdk_id_tv_up"));
    // 绑定提交页面控件初始化
    bindSubmitLayout = findViewById(ResourceUtil.getId(appContext, "bsgamesdk_id_bind_submit"));
    backButton =
        findViewById(ResourceUtil.getId(appContext, "bsgamesdk_title_back"));
    userIdText =
        findViewById(ResourceUtil.getId(appContext, "bsgamesdk_id_tv_userid"));
    changeAccountText =
        findViewById(ResourceUtil.getId(appContext, "bsgamesdk_id_tv_change"));
    passText = findViewById(ResourceUtil.getId(appContext, "bsgamesdk_id_tv_pass"));
    // 绑定默认页面
    bindUserEdit = findViewById(ResourceUtil.getId(appContext, "bsgamesdk_id_bind_et_user"));
    bindPwdEdit = findViewById(ResourceUtil.getId(appContext, "bsgamesdk_id_bind_et_pwd"));
    // 绑定提交页面控件
    upEmailEdit = findViewById(ResourceUtil.getId(appContext, "bsgamesdk_id_et_up_email"));
    upCaptchaEdit = findViewById(ResourceUtil.getId(appContext, "bsgamesdk_id_et_up_captcha"));
    upPwdEdit = findViewById(ResourceUtil.getId(appContext, "bsgamesdk_id_et_up_pwd"));
    getCaptchaButton = findViewById(ResourceUtil.getId(appContext, "bsgamesdk_id_up_get_captcha"));
    agreeCheckBox =
        findViewById(ResourceUtil.getId(appContext, "bsgamesdk_id_up_checkboxAgree_custom"));
    upSubmitButton = findViewById(ResourceUtil.getId(appContext, "bsgamesdk_id_up_submit"));
    // 提交成功提示页面
    upTipLayout = findViewById(ResourceUtil.getId(appContext, "bsgamesdk_id_up_tip"));
    tipContentText = findViewById(ResourceUtil.getId(appContext, "bsgamesdk_id_tip_content"));
    tipSubmitButton = findViewById(ResourceUtil.getId(appContext, "bsgamesdk_id_tip_submit"));
    googleBindButton =
        findViewById(ResourceUtil.getId(appContext, "bsgamesdk_id_bind_google"));

    // 实际绑定页面地址栏提示文字
    titleText = findViewById(ResourceUtil.getId(appContext, "bsgamesdk_id_small_title"));
    touristTipText =
        findViewById(ResourceUtil.getId(appContext, "bsgamesdk_id_tourist_tip"));
    forgetPwdText = findViewById(ResourceUtil.getId(appContext, "bsgamesdk_id_find_pwd"));
    touristMainLayout =
        (LinearLayout)
            findViewById(ResourceUtil.getId(appContext, "bsgamesdk_main_tourist"));
  }

  /** 从游客内存（TouristUserHelper）里获取游客用户数据返回第三方游戏 */
  private void finishWithTouristLogin() {
    // Skip path from the upgrade page: it reloads the guest from TouristUserStore and returns it
    // as a login with login_type 3. The nickname, or the uid as text when the nickname is empty,
    // fills both username and nickname; for example uid 42 with no nickname gives "42" for both.
    touristUser = touristUserHelper.getTouristUser();
    JSONObject mainObj = new JSONObject();
    String uid = String.valueOf(touristUser.uid);
    String access_token = touristUser.access_token;
    String expire_time = String.valueOf(touristUser.expire_in);
    String refresh_token = touristUser.access_token;
    String username =
        (!TextUtils.isEmpty(touristUser.nickname))
            ? touristUser.nickname
            : "" + touristUser.uid;
    try {
      mainObj.put("result", "1");
      mainObj.put("uid", uid);
      mainObj.put("username", username); // 游客username与nickname相同
      mainObj.put("nickname", username);
      mainObj.put("access_token", access_token);
      mainObj.put("expire_times", expire_time);
      mainObj.put("refresh_token", refresh_token);
      mainObj.put("login_type", 3);
    } catch (JSONException e) {
      LogUtils.printExceptionStackTrace(e);
    }
    finishing(mainObj);
  }

  /** 初始化游客页面数据 */
  private void initData() {
    // Reads the caller's extras and sets up the screen for the launch intent. At most one of the
    // four separate "intent" checks can match. Each guest branch accepts only a stored guest with
    // a non-empty access token and is_login set. "doBind" and "accountBind" end at once with error
    // 500052 when there is no such guest, while "touristpay" falls back to the regular stored
    // user.
    tipContentText.setText(
        appContext
            .getResources()
            .getString(ResourceUtil.getStringId(appContext, "bsgamesdk_string_tip_success_up")));
    // Back starts hidden because guest login is the first page shown; updatePageState controls it
    // after the first page switch.
    backButton.setVisibility(View.GONE);
    // 游客用户工具类初始化
    touristUserHelper = new TouristUserStore(appContext);
    userHelper = new UserInfoStore(appContext);
    // 获取调用方传入的参数
    launchExtras = this.getIntent().getExtras();
    if (launchExtras != null) {
      // appId, channel, keys and the other values are copied into the static DefaultUserValues,
      // where code outside this activity can read them. If reading fails part way, fields set
      // before the failure keep their new values.
      try {
        callingPid = launchExtras.getInt("CallingPid");
        DefaultUserValues.appId = launchExtras.getString("appId");
        DefaultUserValues.channel = launchExtras.getString("channel");
        DefaultUserValues.serverId = launchExtras.getString("serverId");
        DefaultUserValues.merchantId = launchExtras.getString("merchantId");
        DefaultUserValues.key = launchExtras.getString("key");
        DefaultUserValues.appKey = launchExtras.getString("appKey");
      } catch (Throwable e) {
        LogUtils.printThrowableStackTrace(e);
      }
    }
    // 游客启动时显示游客信息并更新欢迎状态
    if (launchExtras != null && "tourist".equals(launchExtras.getString("intent"))) {
      touristUser = touristUserHelper.getTouristUser();
      if (touristUser != null
          && !TextUtils.isEmpty(touristUser.access_token)
          && !TextUtils.isEmpty("" + touristUser.uid)
          && touristUser.is_login) {
        String name =
            !TextUtils.isEmpty(touristUser.nickname)
                ? touristUser.nickname
                : "" + touristUser.uid;
        userIdText.setText(name);
        // The guest is marked as returning and its welcome flag is set to 2, then saved so
        // TouristUserStore keeps the updated flags.
        touristUser.is_show_top_welcome = 2;
        touristUser.is_tourist_second = true;
        touristUserHelper.save(touristUser);
      }
    }
    // 如果游客启动类型为绑定账号，则根据登录信息判断弹出窗口
    if (launchExtras != null && "doBind".equals(launchExtras.getString("intent"))) {
      // Bind mode hides the guest-login strip and shows the close button; clicking close in mode 1
      // returns a cancel result with error 91003 through finishing.
      currentMode = 1; // 设置当前模式为绑定游客
      touristUser = touristUserHelper.getTouristUser(); // 获取游客登录信息并检查格式
      if (touristUser != null
          && !TextUtils.isEmpty(touristUser.access_token)
          && !TextUtils.isEmpty("" + touristUser.uid)
          && touristUser.is_login) {
        String name =
            !TextUtils.isEmpty(touristUser.nickname)
                ? touristUser.nickname
                : "" + touristUser.uid;
        userIdText.setText(name);
        touristLayout.setVisibility(View.GONE);
        closeButton.setVisibility(View.VISIBLE);
      } else {
        // With no valid guest, result -1 and error 500052 go through finishing, which calls
        // finish(); onCreate still goes on to initListeners on the finishing activity.
        JSONObject mainObj = new JSONObject();
        try {
          mainObj.put("result", -1);
          mainObj.put(
              "error_msg",
              getResources()
                  .getString(ResourceUtil.getStringId(appContext, "bsgamesdk_error_value500052")));
          mainObj.put("error_code", 500052);
        } catch (JSONException e) {
          LogUtils.printExceptionStackTrace(e);
        }
        // 游客未登陆，返回错误结果并退出
        finishing(mainObj);
      }
    }

    // With a valid guest, pay mode shows the guest name; otherwise it shows the regular stored
    // user, preferring username over uid. If neither exists, currentMode stays 2 and the screen
    // behaves as a plain guest login.
    if (launchExtras != null && "touristpay".equals(launchExtras.getString("intent"))) {
      touristUser = touristUserHelper.getTouristUser();
      if (touristUser != null
          && !TextUtils.isEmpty(touristUser.access_token)
          && !TextUtils.isEmpty("" + touristUser.uid)
          && touristUser.is_login) {
        String name;
        if (!TextUtils.isEmpty(touristUser.nickname)) {
          name = touristUser.nickname;
        } else {
          name = "" + touristUser.uid;
        }
        userIdText.setText(name);
        touristLayout.setVisibility(View.GONE);
        closeButton.setVisibility(View.VISIBLE);
        currentMode = 3;
        touristTipText.setText(getResources().getString(ResourceUtil.getStringId(appContext, "bsgamesdk_string_tourist_tip_pay")));
      } else {
        payUser = userHelper.getUser();
        if (payUser != null) {
          String name;
          if (!TextUtils.isEmpty(payUser.username)) {
            name = payUser.username;
          } else {
            name = "" + payUser.uid;
          }
          userIdText.setText(name);
          touristLayout.setVisibility(View.GONE);
          closeButton.setVisibility(View.VISIBLE);
          currentMode = 3;
          touristTipText.setText(getResources().getString(ResourceUtil.getStringId(appContext, "bsgamesdk_string_tourist_tip_pay")));
        }

      }
    }
    // 如果游客启动类型为accountBind，则根据登录信息判断弹出窗口
    if (launchExtras != null && "accountBind".equals(launchExtras.getString("intent"))) {
      // accountBind shows back instead of close, updatePageState keeps back visible on the first
      // page, and finishing also returns the JSON as an Activity result with code 512.
      currentMode = 4; // 设置当前模式为accountBind
      touristUser = touristUserHelper.getTouristUser(); // 获取游客登录信息并检查格式
      if (touristUser != null
              && !TextUtils.isEmpty(touristUser.access_token)
              && !TextUtils.isEmpty("" + touristUser.uid)
              && touristUser.is_login) {
        String name =
                !TextUtils.isEmpty(touristUser.nickname)
                        ? touristUser.nickname
                        : "" + touristUser.uid;
        userIdText.setText(name);
        touristLayout.setVisibility(View.GONE);
        backButton.setVisibility(View.VISIBLE);
      } else {
        JSONObject mainObj = new JSONObject();
        try {
          mainObj.put("result", -1);
          mainObj.put(
                  "error_msg",
                  getResources()
                          .getString(ResourceUtil.getStringId(appContext, "bsgamesdk_error_value500052")));
          mainObj.put("error_code", 500052);
        } catch (JSONException e) {
          LogUtils.printExceptionStackTrace(e);
        }
        // 游客未登陆，返回错误结果并退出
        finishing(mainObj);
      }
    }
    Log.i("touristBundle", "initData: "+ (launchExtras != null ? launchExtras.getString("intent") : null));
  }

  // 更新页面地址栏以及相应组件副标题状态
  private void updatePageState() {

    // Resets the title bar from whichever page is visible, checking in order: login, bind, submit,
    // tip. Back is first shown and close hidden, then the visible page overrides them. On the
    // login page the mode decides: modes 1 and 3 show close and hide the guest strip, and mode 4
    // shows back. This is the only place currentPageTag changes, so it must run after every page
    // switch or back will act on the old page.
    backButton.setVisibility(View.VISIBLE);
    closeButton.setVisibility(View.GONE);
    // 检测游客页面是否显示，隐藏返回按钮，隐藏标题栏、保持游客地址栏打开(游客地址栏默认显示)
    if (loginLayout.getVisibility() == View.VISIBLE) {
      currentPageTag = "bsgamesdk_id_tourist_login";
      backButton.setVisibility(View.GONE);
      titleText.setVisibility(View.GONE);
      touristLayout.setVisibility(View.VISIBLE);
      if (currentMode == 1) {
        closeButton.setVisibility(View.VISIBLE);
        touristLayout.setVisibility(View.GONE);
      }
      if(currentMode == 4) {
        Log.i("accountBind", "setCurrentPageTag: ");
        closeButton.setVisibility(View.GONE);
        backButton.setVisibility(View.VISIBLE);
        touristLayout.setVisibility(View.GONE);
      }
      if(currentMode == 3){
        touristLayout.setVisibility(View.GONE);
        closeButton.setVisibility(View.VISIBLE);
      }
    } else if (bindLayout.getVisibility() == View.VISIBLE) {
      // 绑定主页面
      currentPageTag = "bsgamesdk_id_bind";
      titleText.setVisibility(View.VISIBLE);
      titleText.setText(
          getResources().getString(ResourceUtil.getStringId(appContext, "bsgamesdk_string_bind_email")));
    } else if (bindSubmitLayout.getVisibility() == View.VISIBLE) {
      // 绑定提交页面
      currentPageTag = "bsgamesdk_id_bind_submit";
      titleText.setVisibility(View.VISIBLE);
      titleText.setText(
          getResources().getString(ResourceUtil.getStringId(appContext, "bsgamesdk_string_up")));
    } else if (upTipLayout.getVisibility() == View.VISIBLE) {
      // 绑定提交成功页面
      currentPageTag = "bsgamesdk_id_up_tip";
      // The tip page hides both back and the title, so its confirm button is the only way out;
      // handleBack also ignores this tag.
      backButton.setVisibility(View.GONE);
      titleText.setVisibility(View.GONE);
    }
  }

  /** 初始化控件监听 */
  private void initListeners() {
    // 谷歌登陆监听
    loginManager =
        new LoginHelper(
            this,
            new LoginHelper.LoginCallback() {
              // A login success hands the "auth" parcelable and the helper's mid to onAuthSuccess,
              // which saves the mid as the login type.
              @Override
              public void doAfterLoginSuccess(Bundle bundle, int mid) {
                BaseSdkAuth sessionInfo = bundle.getParcelable("auth");
                onAuthSuccess(sessionInfo, mid);
              }

              @Override
              public void doAfterLoginFail(Bundle result, int mid) {
                int errorCode = result.getInt("e_code", -1);
                String msg = result.getString("message");
                // touristUser is null when initData found no guest, so the logger then uses an
                // empty id.
                eventLogger =
                    new EventLogger(
                        appContext, touristUser != null ? String.valueOf(touristUser.uid) : "");
                eventLogger.log(1, "", mid, errorCode);

                // retryLogin runs on every failure, before the error dialog or toast.
                loginManager.retryLogin(mid);
                if (errorCode == BaseSdkExceptionCode.E_USER_IS_NOT_EXISTS) {
                  BSGameDialog.Builder builder =
                      new BSGameDialog.Builder(appContext)
                          .setLayout(
                              ResourceUtil.getLayoutId(appContext, "bsgamesdk_dialog_no_account"))
                          .setCallBack(
                              new BSGameDialog.CallBack() {
                                @Override
                                public void callBack(View contentView, final Dialog dialog) {
                                  View submit =
                                      contentView.findViewById(
                                          ResourceUtil.getId(appContext, "bsgamesdk_id_dialog_submit"));
                                  submit.setOnClickListener(
                                      new ViewClickUtil.NoDoubleClickListener() {
                                        @Override
                                        public void onNoDoubleClick(View view) {
                                          dialog.dismiss();
                                        }
                                      });
                                }
                              });
                  builder.create().show();
                } else {
                  ToastUtil.show(appContext, msg);
                }
              }

              @Override
              public void doBeforeLogin() {
              }
            });
    // The helper gets googleBindButton together with true and 1; its results come back through the
    // callback above and through onActivityResult.
    loginManager.init(true, 1, googleBindButton);
    // 主登陆界面关闭按钮事件监听
    closeButton.setOnClickListener(
        new ViewClickUtil.NoDoubleClickListener() {
          @Override
          public void onNoDoubleClick(View view) {
            // Close does something only in modes 1 and 3; in the other modes the click does
            // nothing.
            if(currentMode == 1) {
              JSONObject mainObj = new JSONObject();
              try {
                mainObj.put("result", -1);
                mainObj.put(
                        "error_msg",
                        getResources()
                                .getString(ResourceUtil.getStringId(appContext, "bsgamesdk_cancle_bind")));
                mainObj.put("error_code", 91003);
              } catch (JSONException e) {
                LogUtils.printExceptionStackTrace(e);
              }
              finishing(mainObj);
            }
            else if(currentMode == 3) {
                // Cancelling payment returns error 1000 through PayResultCache rather than
                // LoginResultHolder.
                JSONObject result = new JSONObject();
                try {
                  result.put("result", -1);
                  result.put("error_code", 1000);
                  result.put(
                          "error_msg",
                          TouristActivity.this
                                  .getResources()
                                  .getString(ResourceUtil.getStringId(appContext, "sdk_user_pay_cancel")));
                } catch (JSONException e) {
                  LogUtils.printExceptionStackTrace(e);
                }
                finishingForPay(result);
              }
            }
        });
    // 返回按钮功能事件监听
    backButton.setOnClickListener(
        new ViewClickUtil.NoDoubleClickListener() {
          @Override
          public void onNoDoubleClick(View view) {
            handleBack();
          }
        });
    // 游客页面绑定按钮事件监听
    touristBindButton.setOnClickListener(
        new ViewClickUtil.NoDoubleClickListener() {
          @Override
          public void onNoDoubleClick(View view) {
            // 点击此按钮可获得页面切换效果
            startBAnimation(moveToViewLeft(), loginLayout);
            startBAnimation(moveRightToViewLocation(), bindLayout);
            loginLayout.setVisibility(View.GONE);
            bindLayout.setVisibility(View.VISIBLE);
            updatePageState();
          }
        });

    // 绑定主页面登陆按钮事件监听
    bindLoginButton.setOnClickListener(
            new ViewClickUtil.NoDoubleClickListener() {
              @Override

              public void onNoDoubleClick(View view) {
                // The confirm dialog opens only when both fields pass checkInput; bindAccount runs
                // only from the dialog's submit button, after the dialog is dismissed.
                if (ViewClickUtil.checkInput(appContext, bindUserEdit, bindPwdEdit)) {
                  BSGameDialog.Builder gameDialog = new BSGameDialog.Builder(appContext)
                          .setLayout(
                                  ResourceUtil.getLayoutId(appContext, "bsgamesdk_dialog_change_account"))
                          .setCallBack(
                                  new BSGameDialog.CallBack() {
                                    @Override
                                    public void callBack(View contentView, final Dialog dialog) {
                                      View cancel =
                                              contentView.findViewById(
                                                      ResourceUtil.getId(appContext, "bsgamesdk_id_dialog_cancel"));
                                      cancel.setOnClickListener(
                                              new ViewClickUtil.NoDoubleClickListener() {
                                                @Override
                                                public void onNoDoubleClick(View view) {
                                                  dialog.dismiss();
                                                }
                                              });
                                      View submit =
                                              contentView.findViewById(
                                                      ResourceUtil.getId(appContext, "bsgamesdk_id_dialog_submit"));
                                      submit.setOnClickListener(
                                              new ViewClickUtil.NoDoubleClickListener() {
                                                @Override
                                                public void onNoDoubleClick(View view) {
                                                  dialog.dismiss();
                                                  bindAccount();
                                                }
                                              });
                                    }
                                  });
                  gameDialog.create().show();
                }
              }
            });

    upTextView.setOnClickListener(
            new ViewClickUtil.NoDoubleClickListener() {
              @Override
              public void onNoDoubleClick(View view) {
                // Slides from the bind page to the email-upgrade submit page; updatePageState then
                // sets the title and the tag that handleBack needs.
                startBAnimation(moveToViewLeft(), bindLayout);
                startBAnimation(moveRightToViewLocation(), bindSubmitLayout);

                bindLayout.setVisibility(View.GONE);
                bindSubmitLayout.setVisibility(View.VISIBLE);
                updatePageState();
              }
            });

    // 绑定提交页面切换登录账号按钮事件监听
    changeAccountText.setOnClickListener(
        new ViewClickUtil.NoDoubleClickListener() {
          @Override
          public void onNoDoubleClick(View view) {
            // Clears the stored login and passes callingPid and true to
            // LoginResultHolder.notifyResult instead of a JSON result, then closes the screen.
            sessionHelper.clearLogin(appContext);
            LoginResultHolder holder = new LoginResultHolder((Activity) appContext);
            holder.notifyResult(callingPid, true);
            finish();
          }
        });
    // 绑定提交页面跳过按钮事件监听
    passText.setOnClickListener(
        new ViewClickUtil.NoDoubleClickListener() {
          @Override
          public void onNoDoubleClick(View view) {
            finishWithTouristLogin();
          }
        });
    // 绑定提交页面提交按钮事件监听
    upSubmitButton.setOnClickListener(
        new ViewClickUtil.NoDoubleClickListener() {
          @Override
          public void onNoDoubleClick(View view) {
            if (ViewClickUtil.checkInput(
                appContext, upEmailEdit, upCaptchaEdit, upPwdEdit, agreeCheckBox.isChecked())) {
              upgradeAccount();
            }
          }
        });

    // type "" and typeInfo "0" are passed unchanged to sendEmailCaptcha. No extra buttons are
    // given, so the listener's disable loop does nothing and only the countdown locks the captcha
    // button.
    getCaptchaButton.setOnClickListener(
        new SendCaptchaClickListener(
            upEmailEdit, "", "0"));
    //设置验证码计时器
    captchaTimer =
        new ViewClickUtil.CountDownCallback() {

          // Restores the label, colour and clickability that onTick took away.
          @Override
          public void onFinish() {
            if (getCaptchaButton != null) {
              getCaptchaButton.setClickable(true);
              getCaptchaButton.setText(
                  getResources()
                      .getString(ResourceUtil.getStringId(appContext, "bsgamesdk_string_get_captcha")));
              getCaptchaButton.setTextColor(
                  getResources()
                      .getColor(ResourceUtil.getColorId(appContext, "bsgamesdk_color_text_50BBE5")));
            }
          }

          @Override
          public void onTick(long millisUntilFinished) {
            if (getCaptchaButton != null) {
              // Shows whole seconds left, rounded down: 59,999 ms shows "59s".
              String times = millisUntilFinished / 1000 + "s";
              getCaptchaButton.setText(times);
              getCaptchaButton.setClickable(false);
              getCaptchaButton.setTextColor(
                  getResources()
                      .getColor(ResourceUtil.getColorId(appContext, "bsgamesdk_color_text_999999")));
            }
          }
        };

    // 升级成功提示页确认按钮事件监听
    tipSubmitButton.setOnClickListener(
        new ViewClickUtil.NoDoubleClickListener() {
          @Override
          public void onNoDoubleClick(View view) {
            // Confirming on the tip page delivers the upgraded account through finishWithMessage;
            // this is how modes 2 and 4 end after an upgrade.
            String toast =
                getResources()
                    .getString(ResourceUtil.getStringId(appContext, "bsgamesdk_upgrade_success"));
            finishWithMessage(toast);
          }
        });
    // 忘记密码按钮事件监听
    forgetPwdText.setOnClickListener(
        new ViewClickUtil.NoDoubleClickListener() {
          @Override
          public void onNoDoubleClick(View view) {
            // The main layout is set to INVISIBLE so it keeps its space; onActivityResult shows it
            // again for request 3001 with result 3002.
            touristMainLayout.setVisibility(View.INVISIBLE);
            WebActivity.goWebActivity(
                TouristActivity.this,
                "",
                getResources()
                    .getString(ResourceUtil.getStringId(appContext, "bsgamesdk_string_forget_pwd")),
                0);
          }
        });
  }

  private void showUpTip() {
    // Reached only from a successful upgrade in modes 2 and 4: it slides the submit page out and
    // the tip page in, and updatePageState then sets the tag that makes back do nothing.
    startBAnimation(moveToViewLeft(), bindSubmitLayout);
    startBAnimation(moveRightToViewLocation(), upTipLayout);
    bindSubmitLayout.setVisibility(View.GONE);
    upTipLayout.setVisibility(View.VISIBLE);
    updatePageState();
  }

  /**
   * 获取验证码信息
   *
   * @param view 用户输入邮箱的控件
   */
  protected void doGetEmailCaptcha(TextView view, String type, String typeInfo) {
    // Sends a captcha to the trimmed text of view. The countdown starts only when the server
    // reports success, and only while captchaTimer is still non-null, so a reply that arrives
    // after onDestroy does not restart it.
    String email = view.getText().toString().trim();
    accountApi.sendEmailCaptcha(
        email,
        type,
        typeInfo,
        new SimpleTaskCallBackListener(appContext) {
          @Override
          public void onFailed(Bundle result) {
            int errorCode = result.getInt("e_code");
            String msg = result.getString("message");
            ToastUtil.show(appContext, msg);
          }

          @Override
          public void onSuccess(Bundle result) {
            ToastUtil.show(
                appContext,
                appContext
                    .getResources()
                    .getString(ResourceUtil.getStringId(appContext, "bsgamesdk_string_send_captcha")));
            // 开始倒计时
            if (captchaTimer != null) captchaTimer.start();
            // With the submit page still visible, this only shows back and the title again.
            updatePageState();
          }
        });
  }

  protected void finishing(JSONObject mainObj) {
    if (mainObj != null) {
      // The JSON is stored under callingPid before the notify, so a thread waiting on that pid's
      // lock finds the result when it wakes. A null mainObj stores nothing but still wakes
      // waiters.
      LoginResultHolder.results.put(callingPid, mainObj.toString());
    }
    // With no lock registered for the pid, synchronized on null throws; the catch below absorbs
    // that and the activity still finishes.
    Integer lock = LoginResultHolder.locks.get(callingPid);
    try {
      synchronized (lock) {
        lock.notifyAll();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    // Mode 4 also returns the JSON as an Activity result with code 512, so a caller that started
    // this screen for a result receives it too.
    if(currentMode == 4) {
      Intent data = new Intent();
      data.putExtra("result", mainObj.toString());
      setResult(512, data);
    }
    finish();
  }

  /**
   * Pay counterpart of finishing: it uses PayResultCache's results and locks under the same
   * callingPid, and never sets an Activity result.
   */
  protected void finishingForPay(JSONObject mainObj) {
    if (mainObj != null) {
      PayResultCache.results.put(callingPid, mainObj.toString());
    }
    Integer lock = PayResultCache.locks.get(callingPid);
    try {
      synchronized (lock) {
        lock.notifyAll();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    finish();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    // The login helper checks each returned result first; only results it does not claim are
    // tested for request 3001 with result 3002.
    if (loginManager.handleActivityResult(requestCode, resultCode, data, false)) {
      return;
    } else if (requestCode == 3001
        && resultCode == 3002) {
      if (data != null) {
        // When type_js is "1", the bind password field is cleared.
        if ("1".equals(data.getStringExtra("type_js"))) {
          bindPwdEdit.setText("");
        }
      }
      // Shows the main layout again after the forgot-password handler hid it.
      touristMainLayout.setVisibility(View.VISIBLE);
    }
  }

  @Override
  protected void onDestroy() {
    // Cancelled and nulled so that doGetEmailCaptcha's null check stops a late success from
    // starting it again.
    if (captchaTimer != null) {
      captchaTimer.cancel();
      captchaTimer = null;
    }
    super.onDestroy();
  }

  /**
   * 获取邮箱验证码按钮监听：view 为邮箱输入框，type 与 typeInfo 为发送验证码的类型参数，
   * buttons 为发送后需要禁用的按钮
   */
  class SendCaptchaClickListener implements View.OnClickListener {

    /**
     * Holds the varargs buttons; with no extra arguments the array is empty, not null, so the loop
     * in onClick runs zero times.
     */
    private Button[] buttons;
    private TextView view;
    private String type;
    private String typeInfo;

    /**
     * view is the field whose text becomes the email sent; type and typeInfo are passed unchanged
     * to doGetEmailCaptcha.
     */
    public SendCaptchaClickListener(
        TextView view, String type, String typeInfo, Button... buttons) {
      this.view = view;
      this.type = type;
      this.typeInfo = typeInfo;
      this.buttons = buttons;
    }

    @Override
    public void onClick(View v) {
      // The check uses upEmailEdit and the agreement box directly, not the view field, so the
      // request proceeds only when the upgrade page's email and agreement are valid.
      if (!ViewClickUtil.checkInput(appContext, upEmailEdit, agreeCheckBox.isChecked())) {
        return;
      }
      doGetEmailCaptcha(this.view, this.type, this.typeInfo);
      // 禁用传入的按钮
      for (Button button : this.buttons) {
        // The buttons are disabled right after the request is sent, whether or not it later
        // succeeds.
        button.setClickable(false);
      }
    }
  }
}
