/*
 * Runs the SDK sign-in dialog as one activity whose pages (quick guest page, email/password login,
 * captcha entry, password setup, registration done) live in a single layout and are switched only
 * by view visibility. On creation it loads the stored account and guest records; a stored token
 * starts a silent login with the main layout hidden, otherwise the user drives the pages by hand.
 * Every page change ends with updateViewState, which writes the visible page into currentPage, and
 * goBackStep, the captcha replies and the message handler all branch on that string. Successful
 * logins save through the shared SdkStrings stores and log an event; several of them then pass a
 * JSON result to finishing, which files it in LoginResultHolder under callingPid and wakes whoever
 * waits on that id's lock. One CountDownCallback drives the captcha resend button and is cancelled
 * in onDestroy.
 */
package com.misavio.android.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peltatia.base.api.BaseSdkAuth;
import com.peltatia.base.api.SdkCore;
import com.peltatia.base.api.SdkStrings;
import com.peltatia.base.api.callbacklistener.SimpleTaskCallBackListener;
import com.peltatia.base.api.collection.EventLogger;
import com.peltatia.base.api.model.DefaultUserValues;
import com.peltatia.base.api.model.TouristUserParceable;
import com.peltatia.base.api.model.UNamePwdMap;
import com.peltatia.base.api.model.UserParcelable;
import com.peltatia.base.api.model.TouristUserStore;
import com.peltatia.base.api.model.UserInfoStore;
import com.peltatia.base.api.model.AccountStore;
import com.peltatia.base.api.utils.LogUtils;
import com.peltatia.base.api.utils.ProgressDialogHelper;
import com.peltatia.base.api.utils.AgreementUtil;
import com.misavio.android.helper.LoginResultHolder;
import com.misavio.android.login.LoginHelper;
import com.misavio.android.utils.ResourceUtil;
import com.misavio.android.utils.ToastUtil;
import com.misavio.android.utils.ViewClickUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hosts every login and registration page in one content view, so exactly which layout is VISIBLE
 * decides the current step and the meaning of the back key.
 */
public class Login_RegActivity extends BaseActivity
{
    private Context context;

    /**
     * Read from the "CallingPid" extra; it stays 0 when the intent has no extras. It keys both
     * LoginResultHolder maps in finishing and is passed to every welcome call.
     */
    private int callingPid;
    /**
     * May be null; every reader in this class checks it before use.
     */
    private Bundle intentExtras;
    private LoginHelper loginHelper;
    private UserInfoStore userManager;
    private TouristUserStore touristStorage;
    private AccountStore accountStore;

    /**
     * Starts as the blank UserParcelable from initData, is replaced by the stored user only when
     * extras exist, and is reloaded from UserInfoStore in completeThirdPartyLogin and
     * completeAuthLogin.
     */
    private UserParcelable userInfo;
    /**
     * Loaded in initData (only with extras) and again in loginAsTourist, so it can still be null
     * when the quick button is tapped.
     */
    private TouristUserParceable touristUser;
    /**
     * Holds the auth of the latest successful login from any path; completeTouristLogin reads its
     * mUName for the success toast, so it must be set before that call.
     */
    BaseSdkAuth authResult;
    /**
     * Replaced by a new EventLogger for each event; no state is carried between events.
     */
    private EventLogger loginLogger;

    //define all views
    private View layoutQuickLogin;
    /**
     * Found under the quick-login id; its click chooses between reusing and creating a guest
     * account.
     */
    private View viewQuickLoginButton;
    /**
     * Found under the google-login id and handed to loginHelper.init; no click listener is set on
     * it in this class.
     */
    private View viewSwitchUser;
    private View viewEmailSwitch;
    private View layoutMain;
    private ImageView ivCancel;
    private LinearLayout layoutAccount;
    private EditText etAccount;
    private LinearLayout layoutPassword;
    private EditText etPassword;

    private View layoutEmailLogin;
    private View layoutEmailExtra;
    private ImageButton btnBack;
    private View layoutCaptchaInput;
    private Button btnToRegister;
    private Button btnLogin;
    private Button btnSendCaptchaLogin;
    private EditText etEmailOrPhone;

    private View layoutRegisterSubmit;
    private Button btnGetCaptcha;
    private View layoutRegisterDone;
    private Button btnRegister;
    private CheckBox cbAgree;
    private TextView tvAccountName;
    private EditText etCaptcha;
    private EditText etNewPassword;
    private Button btnBackToLogin;

    //关闭按钮
    private ImageButton btnClose;
    private TextView tvTitle;
    private TextView tvAgreement;
    private LinearLayout layoutAccountTips;//账号提示页面入口
    private LinearLayout layoutCaptchaRegister;

    /**
     * Created in setupListeners, so the handler's captcha cases and goBackStep depend on
     * setupListeners having run; set to null in onDestroy.
     */
    private ViewClickUtil.CountDownCallback captchaTimer;

    /**
     * Takes one of five literal strings written by updateViewState; goBackStep and
     * doGetEmailCaptcha compare against the same literals, so a renamed page string must change in
     * all three places. The initial value matches the quick page shown first.
     */
    private String currentPage = "bsgamesdk_layout_quick_login";

    /**
     * Messages reach this callback through dispatchMessage, which calls it at once on the current
     * thread instead of queueing, so the page change has finished before the captcha or register
     * callback returns.
     */
    private Handler messageHandler = new Handler(new Handler.Callback()
    {
        @Override
        public boolean handleMessage(Message message)
        {
            switch (message.what)
            {
                // Sent after a captcha arrives while the captcha page is showing: slides that page
                // out, slides the password page in and shows the trimmed address. There is no
                // break, so control falls into the next case and starts the countdown.
                case 10001:
                    //获得验证码，显示注册界面，并继续开始倒计时
                    startBAnimation(moveToViewLeft(), layoutCaptchaInput);
                    startBAnimation(moveRightToViewLocation(), layoutRegisterSubmit);
                    layoutCaptchaInput.setVisibility(View.GONE);
                    layoutRegisterSubmit.setVisibility(View.VISIBLE);
                    tvAccountName.setText(etEmailOrPhone.getText().toString().trim());
                // Reached directly when a captcha is resent from the password page, or by falling
                // through from the case above; the null check covers a message arriving before
                // setupListeners or after onDestroy.
                case 10002:
                    //重新获得验证码，开始倒计时
                    if (captchaTimer != null) captchaTimer.start();
                    break;
                // Sent after registration succeeds: swaps the password page for the done page.
                case 10003:
                    //完成注册，显示注册完成界面
                    startBAnimation(moveToViewLeft(), layoutRegisterSubmit);
                    startBAnimation(moveRightToViewLocation(), layoutRegisterDone);
                    layoutRegisterSubmit.setVisibility(View.GONE);
                    layoutRegisterDone.setVisibility(View.VISIBLE);

                    // Stops the resend countdown so it no longer rewrites btnGetCaptcha once the
                    // password page is gone.
                    captchaTimer.cancel();
                    break;

                // Unknown codes return early and skip updateViewState, leaving currentPage
                // untouched.
                default:
                    return true;
            }
            // Must run after every case so currentPage matches the new visible page; a later
            // captcha reply or back press would otherwise act on the old page.
            updateViewState();
            return true;
        }
    });

    /**
     * Filled by registerByCaptcha and read by btnBackToLogin to prefill the login page with the
     * account just registered.
     */
    String registeredAccount = "";
    /**
     * Set by fillSavedAccount (extra or stored password) and overwritten by registerByCaptcha with
     * the new password.
     */
    String savedPassword = "";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Without the SDK's application context none of the stores or APIs used below can work, so
        // the activity closes before any layout or store is touched.
        if (SdkStrings.appContext == null)
        {
            finish();
            return;
        }

        context = this;
        // Layout and view ids are looked up by name through ResourceUtil, so each name used in
        // this class must exist in the host app's resources.
        setContentView(ResourceUtil.getLayoutId(this, "bsgamesdk_activity_login"));

        // Order matters: bindViews fills the fields that initData writes into, and initData loads
        // userInfo, which setupListeners reads to decide whether to start third-party auth.
        bindViews();
        initData();
        setupListeners();

    }

    /**
     * 加载控件
     */
    private void bindViews()
    {
        // Each container below only mirrors its edit field's focus as a pressed state; see the
        // focus listeners in setupListeners.
        layoutAccount = findViewById(ResourceUtil.getId(context, "bsgamesdk_id_layout_account"));
        etAccount = findViewById(ResourceUtil.getId(context, "bsgamesdk_id_et_account"));
        layoutPassword = findViewById(ResourceUtil.getId(context, "bsgamesdk_id_layout_password"));
        etPassword = findViewById(ResourceUtil.getId(context, "bsgamesdk_id_et_password"));
        viewQuickLoginButton = findViewById(ResourceUtil.getId(context, "bsgamesdk_id_quick_login"));
        viewSwitchUser = findViewById(ResourceUtil.getId(context, "bsgamesdk_id_google_login"));
        viewEmailSwitch = findViewById(ResourceUtil.getId(context, "bsgamesdk_id_email_switch"));
        ivCancel = findViewById(ResourceUtil.getId(context, "bsgamesdk_id_cancel"));

        layoutQuickLogin = findViewById(ResourceUtil.getId(context, "bsgamesdk_layout_quick_login"));
        layoutEmailLogin = findViewById(ResourceUtil.getId(context, "bsgamesdk_layout_email_login"));
        layoutEmailExtra = findViewById(ResourceUtil.getId(context, "bsgamesdk_id_email_extra"));
        btnBack = findViewById(ResourceUtil.getId(context, "bsgamesdk_id_title_back"));
        layoutCaptchaInput = findViewById(ResourceUtil.getId(context, "bsgamesdk_id_register_captcha"));
        btnToRegister = findViewById(ResourceUtil.getId(context, "bsgamesdk_id_to_register"));
        btnLogin = findViewById(ResourceUtil.getId(context, "bsgamesdk_id_login"));
        btnSendCaptchaLogin = findViewById(ResourceUtil.getId(context, "bsgamesdk_id_send_captcha"));

        layoutRegisterSubmit = findViewById(ResourceUtil.getId(context, "bsgamesdk_id_register_submit"));
        btnGetCaptcha = findViewById(ResourceUtil.getId(context, "bsgamesdk_id_get_captcha"));
        layoutRegisterDone = findViewById(ResourceUtil.getId(context, "bsgamesdk_id_register_done"));
        btnRegister = findViewById(ResourceUtil.getId(context, "bsgamesdk_id_register"));
        etEmailOrPhone = findViewById(ResourceUtil.getId(context, "bsgamesdk_id_et_email"));
        cbAgree = findViewById(ResourceUtil.getId(context, "bsgamesdk_id_checkboxAgree_custom"));
        tvAccountName = findViewById(ResourceUtil.getId(context, "bsgamesdk_id_account_name"));
        etCaptcha = findViewById(ResourceUtil.getId(context, "bsgamesdk_id_et_captcha"));
        etNewPassword = findViewById(ResourceUtil.getId(context, "bsgamesdk_id_et_new_password"));
        btnBackToLogin = findViewById(ResourceUtil.getId(context, "bsgamesdk_id_back_to_login"));

        btnClose = findViewById(ResourceUtil.getId(context, "bsgamesdk_id_title_close"));
        layoutMain = findViewById(ResourceUtil.getId(context, "bsgamesdk_id_layout_main"));
        layoutCaptchaRegister = findViewById(ResourceUtil.getId(context, "bsgamesdk_id_layout_captcha"));
        tvTitle = findViewById(ResourceUtil.getId(context, "bsgamesdk_id_title"));
        // Despite the field name, this is the find-password view; its click opens the web page
        // with the forget-password title.
        tvAgreement = findViewById(ResourceUtil.getId(context, "bsgamesdk_id_find_pwd"));
        // Container whose click opens AccountTipsActivity.
        layoutAccountTips = findViewById(ResourceUtil.getId(context, "bsgamesdk_account_tip"));
    }

    /**
     * 初始化数据
     */
    private void initData()
    {
        // Stores are created before fillSavedAccount runs so it does not have to create its own
        // UserInfoStore.
        userManager = new UserInfoStore(context);
        userInfo = new UserParcelable();
        accountStore = new AccountStore(context);
        touristStorage = new TouristUserStore(context);

        intentExtras = getIntent().getExtras();
        // Runs before the stored user is loaded below, so its platform check reads the blank
        // UserParcelable created above, not the saved account.
        fillSavedAccount();
        if (intentExtras != null) {
            // Only the key lookup is guarded; callingPid keeps its default 0 otherwise.
            callingPid = intentExtras.getInt("CallingPid");
        }

        //获得登录状态信息
        if (intentExtras != null)
        {
            //取出用户账号信息auth
            userInfo = new UserInfoStore(context).getUser();
            // Read through fresh store instances; both records are logged right after, so they are
            // expected to be non-null here.
            touristUser = new TouristUserStore(context).getTouristUser();
            LogUtils.e(userInfo.toString());
            LogUtils.e("mTouristUser=" + touristUser.toString());

            // 执行快捷登录
            if (userInfo != null && !TextUtils.isEmpty(userInfo.access_token))
            {
                // Hides the dialog while the silent account login runs; its failure path makes it
                // visible again through showQuickLoginView.
                layoutMain.setVisibility(View.GONE);
                autoLoginUser();
            }
            // 执行游客登录
            else if (touristUser != null && !TextUtils.isEmpty(touristUser.access_token) && !TextUtils.isEmpty("" + touristUser.uid) && touristUser.is_login)
            {
                // Silent guest login needs a token, a uid and is_login set; the account check
                // above takes priority when both records hold tokens.
                layoutMain.setVisibility(View.GONE);
                refreshTouristLogin();
            }

        }
        // Checked after the silent-login attempts, and showSwitchUserView sets the main layout
        // visible, so this extra reveals the quick page even when a silent login was started.
        if (intentExtras != null && intentExtras.getBoolean("isSwitchUser"))
        {
            showSwitchUserView();
        }
        // A "tourist_bind" request copies the guest credentials passed in the extras into the
        // login fields so the guest can sign in by password.
        if (intentExtras != null && "tourist_bind".equals(intentExtras.getString("intent")))
        {
            String touristName = intentExtras.getString("username");//游客名
            String touristPassword = intentExtras.getString("password");//游客密码
            etAccount.setText(touristName);
            etPassword.setText(touristPassword);
            // showQuickLoginView in fact shows the email login page and hides the quick page,
            // which is the page these fields belong to.
            showQuickLoginView();
        }

    }

    /**
     * Casting context is valid because context is this activity; the welcome is keyed by
     * callingPid before the activity closes.
     */
    private void showWelcomeAndFinish()
    {
        new LoginResultHolder((Activity) context).showWelcome(callingPid);
        finish();
    }

    /**
     * Tests the pages in a fixed order and takes the first VISIBLE one. Example: btnToRegister
     * hides the email page and shows the captcha page, so the first two tests fail, the third
     * matches, currentPage becomes "bsgamesdk_id_register_captcha" and the title shows the
     * register-email string. If no tested page is visible, currentPage keeps its old value.
     */
    private void updateViewState()
    {
        // Reset on every call because only the done page hides the back button; without this it
        // would stay hidden after leaving that page.
        btnBack.setVisibility(View.VISIBLE);
        // On the quick page the title is hidden; the other pages fill it from string resources.
        if (layoutQuickLogin.getVisibility() == View.VISIBLE) {
            currentPage = "bsgamesdk_layout_quick_login";
            tvTitle.setVisibility(View.GONE);
        }
        else if (layoutEmailLogin.getVisibility() == View.VISIBLE) {
            currentPage = "bsgamesdk_layout_email_login";
            tvTitle.setVisibility(View.VISIBLE);
            tvTitle.setText(getResources().getString(ResourceUtil.getStringId(context, "bsgamesdk_string_email_login")));
        }
        else if (layoutCaptchaInput.getVisibility() == View.VISIBLE) {
            currentPage = "bsgamesdk_id_register_captcha";
            tvTitle.setVisibility(View.VISIBLE);
            tvTitle.setText(getResources().getString(ResourceUtil.getStringId(context, "bsgamesdk_string_register_email")));
        }
        else if (layoutRegisterSubmit.getVisibility() == View.VISIBLE) {
            currentPage = "bsgamesdk_id_register_submit";
            tvTitle.setVisibility(View.VISIBLE);
            tvTitle.setText(getResources().getString(ResourceUtil.getStringId(context, "bsgamesdk_string_set_password")));
        }
        else if (layoutRegisterDone.getVisibility() == View.VISIBLE) {
            currentPage = "bsgamesdk_id_register_done";
            // The done page has no back step in goBackStep either, so the button is hidden to
            // match.
            btnBack.setVisibility(View.GONE);
            tvTitle.setVisibility(View.GONE);
        }
    }

    /**
     * Creates the third-party login helper, starts auth when required, and wires every button; it
     * also creates captchaTimer, which other methods rely on.
     */
    private void setupListeners()
    {
        // LoginHelper reports third-party results here; success goes to completeThirdPartyLogin,
        // failure to a toast, a log entry and a retry.
        loginHelper = new LoginHelper(this, new LoginHelper.LoginCallback()
        {
            @Override
            public void doBeforeLogin()
            {
            }

            @Override
            public void doAfterLoginSuccess(Bundle bundle, int loginType)
            {
                // The helper's bundle uses the key "auth", unlike the account API callbacks below,
                // which use "baseSdkAuth".
                BaseSdkAuth authResult = bundle.getParcelable("auth");

                //保存第三方登录信息
                completeThirdPartyLogin(authResult, loginType);
            }

            @Override
            public void doAfterLoginFail(Bundle bundle, int loginType)
            {
                // -1 stands in when the bundle has no "e_code".
                int errorCode = bundle.getInt("e_code", -1);

                String errMsg = bundle.getString("message");
                ToastUtil.show(context, errMsg);
                // No user is known after a failed login, so this logger is built from
                // DefaultUserValues with an empty uid.
                loginLogger = new EventLogger(context, DefaultUserValues.appId, DefaultUserValues.gameId, DefaultUserValues.appKey, "",
                        DefaultUserValues.serverId, DefaultUserValues.channelId, DefaultUserValues.packageName, DefaultUserValues.versionName);
                // Throughout this class the first log argument is 1 on failure paths and 0 on
                // success paths.
                loginLogger.log(1, "", loginType, errorCode);

                //重新拉起
                loginHelper.retryLogin(loginType);
            }


        });
        // The helper is initialised before the startAuth check below, which needs it ready.
        loginHelper.init(false, 1, viewSwitchUser);
        //请求第三方登录
        if (userInfo != null && userInfo.platform != 0 && TextUtils.isEmpty(userInfo.uid))
        {
            // Starts third-party auth only when the user from initData has a nonzero platform and
            // an empty uid; without intent extras userInfo is the blank object from initData.
            loginHelper.startAuth(this);
        }


        // Each focus listener copies focus into the pressed state of the surrounding container so
        // its background follows the edit field.
        etAccount.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                layoutAccount.setPressed(hasFocus);
            }
        });

        etPassword.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                layoutPassword.setPressed(hasFocus);
            }
        });

        etCaptcha.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {

            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                layoutCaptchaRegister.setPressed(hasFocus);
            }
        });

        //游客快速登录
        viewQuickLoginButton.setOnClickListener(new ViewClickUtil.NoDoubleClickListener()
        {
            @Override
            public void onNoDoubleClick(View v)
            {
                // Guest login needs the agreement flag 2211 stored by AgreementUtil; without it
                // the agreement dialog is shown and login waits for its agree button.
                if (AgreementUtil.isAgreed(context, 2211)) {
                    // Unlike the silent check in initData, is_login is not required here: any
                    // stored token reuses the saved guest, otherwise loginAsTourist requests a new
                    // one.
                    if (touristUser != null && !TextUtils.isEmpty(touristUser.access_token) && !TextUtils.isEmpty("" + touristUser.uid)) {
                        refreshTouristLogin();
                    } else {
                        loginAsTourist();
                    }
                } else {
                    // The dialog's buttons are wired in the builder callback once its layout is
                    // inflated; cancel only dismisses, leaving the page as it was.
                    new BSGameDialog.Builder(context)
                            .setLayout(ResourceUtil.getLayoutId(context, "bsgamesdk_dialog_agreement"))
                            .setCallBack(new BSGameDialog.CallBack() {
                                @Override
                                public void callBack(View v, final Dialog dialog) {
                                    v.findViewById(ResourceUtil.getId(context, "bsgamesdk_id_dialog_agree"))
                                            .setOnClickListener(new ViewClickUtil.NoDoubleClickListener() {
                                                @Override
                                                public void onNoDoubleClick(View v) {
                                                    dialog.dismiss();
                                                    // The flag is saved before logging in so a later tap
                                                    // goes straight to login without the dialog.
                                                    AgreementUtil.setAgreed(context, 2211);
                                                    if (touristUser != null && !TextUtils.isEmpty(touristUser.access_token) && !TextUtils.isEmpty("" + touristUser.uid)) {
                                                        refreshTouristLogin();
                                                    } else {
                                                        loginAsTourist();
                                                    }
                                                }
                                            });
                                    v.findViewById(ResourceUtil.getId(context, "bsgamesdk_id_dialog_cancel"))
                                            .setOnClickListener(new ViewClickUtil.NoDoubleClickListener() {
                                                @Override
                                                public void onNoDoubleClick(View v) {
                                                    dialog.dismiss();
                                                }
                                            });
                                }
                            })
                            .create().show();
                }
                // Runs as soon as a login starts or the dialog opens, not after the result; the
                // page has not changed at that point.
                updateViewState();
            }
        });

        //切换到邮箱登陆
        viewEmailSwitch.setOnClickListener(new ViewClickUtil.NoDoubleClickListener()
        {
            @Override
            public void onNoDoubleClick(View v)
            {
                // The outgoing page slides left and the incoming pages slide in from the right;
                // visibility is set after the animations start so they run on the views while they
                // change state.
                startBAnimation(moveToViewLeft(), layoutQuickLogin);
                startBAnimation(moveRightToViewLocation(), layoutEmailLogin);
                startBAnimation(moveRightToViewLocation(), layoutEmailExtra);
                layoutQuickLogin.setVisibility(View.GONE);
                layoutEmailLogin.setVisibility(View.VISIBLE);
                layoutEmailExtra.setVisibility(View.VISIBLE);

                // currentPage must read the email page before the fields are refilled; refilling
                // is needed because goBackStep clears both fields when leaving this page.
                updateViewState();
                // 填写保存的账号密码
                fillSavedAccount();

            }
        });

        //关闭
        ivCancel.setOnClickListener(new ViewClickUtil.NoDoubleClickListener()
        {
            @Override
            public void onNoDoubleClick(View v)
            {
                // Builds a cancel result with result -1, the cancel message and code 91002, so a
                // caller waiting in finishing receives an answer instead of nothing.
                JSONObject jsonObject = new JSONObject();
                try
                {
                    jsonObject.put("result", -1);
                    jsonObject.put("error_msg", getResources().getString(ResourceUtil.getStringId(context, "bsgamesdk_cancle_login")));
                    // A JSONException here is only logged; finishing still runs with whatever keys
                    // were added.
                    jsonObject.put("error_code", 91002);
                }
                catch (JSONException e)
                {
                    LogUtils.printExceptionStackTrace(e);
                }
                finishing(jsonObject);
            }
        });

        //返回
        btnBack.setOnClickListener(new ViewClickUtil.NoDoubleClickListener()
        {
            @Override
            public void onNoDoubleClick(View v)
            {
                // Same step-back logic as the system back key.
                goBackStep();
            }


        });

        //跳转注册页面
        btnToRegister.setOnClickListener(new ViewClickUtil.NoDoubleClickListener()
        {
            @Override
            public void onNoDoubleClick(View v)
            {
                // Moves from email login to the captcha page; the address field is shared by both
                // captcha buttons.
                startBAnimation(moveToViewLeft(), layoutEmailLogin);
                startBAnimation(moveRightToViewLocation(), layoutCaptchaInput);
                layoutEmailLogin.setVisibility(View.GONE);
                layoutCaptchaInput.setVisibility(View.VISIBLE);
                updateViewState();
            }
        });

        //发送验证码
        btnSendCaptchaLogin.setOnClickListener(new SendCaptchaClickListener(etEmailOrPhone, "", "0"));
        // Both captcha buttons use the same settings (empty type, flag "0", no buttons to
        // disable); what happens after success depends on currentPage when the reply arrives.
        btnGetCaptcha.setOnClickListener(new SendCaptchaClickListener(etEmailOrPhone, "", "0"));

        //创建验证码倒计时
        captchaTimer = new ViewClickUtil.CountDownCallback()
        {

            @Override
            public void onTick(long millisUntilFinished)
            {
                if (btnGetCaptcha != null) {
                    // Integer division gives whole seconds, e.g. 59500 ms left shows "59".
                    String time = millisUntilFinished / 1000 + "";
                    btnGetCaptcha.setText(time);
                    // The button stays unclickable during the countdown; onFinish restores its
                    // clickability, label and colour.
                    btnGetCaptcha.setClickable(false);
                    btnGetCaptcha.setTextColor(getResources().getColor(ResourceUtil.getColorId(context, "bsgamesdk_color_text_999999")));
                }
            }

            @Override
            public void onFinish()
            {
                if (btnGetCaptcha != null){
                    btnGetCaptcha.setClickable(true);
                    btnGetCaptcha.setText(getResources().getString(ResourceUtil.getStringId(context, "bsgamesdk_string_get_captcha")));
                    btnGetCaptcha.setTextColor(getResources().getColor(ResourceUtil.getColorId(context, "bsgamesdk_color_text_50BBE5")));
                }
            }
        };

        //注册按钮
        btnRegister.setOnClickListener(new ViewClickUtil.NoDoubleClickListener()
        {
            @Override
            public void onNoDoubleClick(View v)
            {
                // checkRegister validates the captcha and new password fields; nothing is sent
                // unless it returns true.
                if (ViewClickUtil.checkRegister(context, etCaptcha, etNewPassword))
                {
                    registerByCaptcha();
                }
            }
        });

        //跳转登录页面
        btnBackToLogin.setOnClickListener(new ViewClickUtil.NoDoubleClickListener()
        {
            @Override
            public void onNoDoubleClick(View v)
            {
                // Prefills the login page with the account and password from registerByCaptcha so
                // the user can sign in directly.
                etAccount.setText(registeredAccount);
                etPassword.setText(savedPassword);
                // Going back reverses the directions: the done page slides right and the login
                // page comes in from the left.
                startBAnimation(moveToViewRight(), layoutRegisterDone);
                startBAnimation(moveLeftToViewLocation(), layoutEmailLogin);
                layoutRegisterDone.setVisibility(View.GONE);
                layoutEmailLogin.setVisibility(View.VISIBLE);
                updateViewState();
            }
        });

        //关闭弹框
        btnClose.setOnClickListener(new ViewClickUtil.NoDoubleClickListener()
        {

            @Override
            public void onNoDoubleClick(View v)
            {
                // Unlike ivCancel, this closes the activity without passing a result through
                // finishing.
                Login_RegActivity.this.finish();
            }
        });

        //登陆
        btnLogin.setOnClickListener(new ViewClickUtil.NoDoubleClickListener()
        {

            @Override
            public void onNoDoubleClick(View v)
            {
                // The raw field text is sent only when checkInput accepts both fields.
                if (ViewClickUtil.checkInput(context, etAccount, etPassword))
                {
                    loginWithPassword();
                }
            }
        });

        tvAgreement.setOnClickListener(new ViewClickUtil.NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // Opens WebActivity with an empty first argument and the forget-password title,
                // then hides the dialog; onActivityResult shows it again for request 3001 with
                // result 3002.
                WebActivity.goWebActivity(Login_RegActivity.this , "" ,getResources().getString(ResourceUtil.getStringId(context, "bsgamesdk_string_forget_pwd")) , 0);
                layoutMain.setVisibility(View.INVISIBLE);
            }
        });

        //跳转到账号提示页面
        layoutAccountTips.setOnClickListener(new ViewClickUtil.NoDoubleClickListener()
        {
            @Override
            public void onNoDoubleClick(View v)
            {
                // Opens the account tips screen on top; this activity stays in place.
                Intent intent = new Intent(context,AccountTipsActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Shows the email login page with its extras and hides the quick page; used when a silent
     * login fails and for the tourist_bind request.
     */
    private void showQuickLoginView()
    {
        layoutEmailExtra.setVisibility(View.VISIBLE);
        layoutEmailLogin.setVisibility(View.VISIBLE);
        layoutMain.setVisibility(View.VISIBLE);
        layoutQuickLogin.setVisibility(View.GONE);
        updateViewState();
    }

    /**
     * The reverse of showQuickLoginView: shows the quick page and hides the email pages.
     */
    private void showSwitchUserView()
    {
        layoutEmailExtra.setVisibility(View.GONE);
        layoutEmailLogin.setVisibility(View.GONE);
        layoutMain.setVisibility(View.VISIBLE);
        layoutQuickLogin.setVisibility(View.VISIBLE);
        updateViewState();
    }

    /**
     * Silent login for the stored account. The success callback splits on platform: a nonzero
     * platform saves third-party auth, logs, finishes and returns; platform 0 copies refreshed
     * token data (or just the uid) into userInfo, then profile fields, then completes the login
     * and shows welcome type 0.
     */
    private void autoLoginUser()
    {
        // The state is refreshed before it is read on the next line so getUserState reflects the
        // stored record.
        SdkStrings.loginStateManager.refreshUserState(context);
        // 登录过期的逻辑判断
        int agreementState = SdkStrings.loginStateManager.getUserState(context);
        boolean isInAgreement = (agreementState == AgreementUtil.STATE_REJECTED || agreementState == AgreementUtil.STATE_UNKNOWN) ||
                (agreementState != AgreementUtil.STATE_ACCEPTED);
        final StringBuffer tipText = new StringBuffer();
        if (isInAgreement && userInfo.platform == 0)
        {
            tipText.append("expires");
            tipText.append("_91002");
            if (agreementState == AgreementUtil.STATE_UNKNOWN)
            {
                tipText.append("");
            }
            else if (agreementState == AgreementUtil.STATE_REJECTED)
            {
                tipText.append("");
            }
        }

        // The request runs asynchronously; the activity keeps its main layout hidden until one of
        // the callbacks acts.
        SdkStrings.accountApi.loginUser(userInfo, new SimpleTaskCallBackListener(context)
        {

            @Override
            public void onSuccess(Bundle bundle)
            {
                // A null auth only dismisses the progress dialog and returns, so the main layout
                // stays hidden.
                BaseSdkAuth loginResult = bundle.getParcelable("baseSdkAuth");
                boolean isUserTokenRefreshed = bundle.getBoolean("needRefreshToken");
                ProgressDialogHelper.dismiss();
                if (loginResult == null)
                {
                    return;
                }
                // Refreshed token on an account login: the new token and both expiries replace the
                // stored ones before the shared save below.
                if (isUserTokenRefreshed && userInfo.platform == 0)
                {
                    tipText.append("_91006");
                    if (!TextUtils.isEmpty(loginResult.mMid))
                    {
                        userInfo.uid = loginResult.mMid;
                    }
                    userInfo.access_token = loginResult.mAccessKey;
                    // Long.valueOf parses the server strings; a null or non-numeric value throws
                    // NumberFormatException inside this callback.
                    userInfo.expire_in = Long.valueOf(loginResult.mExpires);
                    userInfo.long_expire_in = Long.valueOf(loginResult.mLongExpires);
                }
                else if (isUserTokenRefreshed || userInfo.platform != 0)
                {
                    // The branch above takes refreshed platform-0 logins, so this else-if is
                    // entered exactly when platform is nonzero, whether or not the token was
                    // refreshed.
                    if (userInfo.platform != 0)
                    {
                        //保存登录结果以及客户端信息到本地
                        SdkStrings.authStore.saveThirdPartyAuth(loginResult, userInfo.platform);
                        //保存登陆日志
                        loginLogger = new EventLogger(context, loginResult.mMid);
                        // Logged under the server uid with the platform as login type.
                        loginLogger.log(0, loginResult.mUName, userInfo.platform, 0);
                        // finish only schedules closing, so the welcome below still runs; platform
                        // 1 shows welcome type 1, platform 3 shows type 4, and other nonzero
                        // platforms show none.
                        finish();
                        //显示欢迎界面
                        if (userInfo.platform == 1)
                        {
                            showWelcome(callingPid, 1);
                        }
                        else if (userInfo.platform == 3)
                        {
                            showWelcome(callingPid, 4);
                        }
                    }
                    return;
                }
                else
                {
                    // Platform 0 with no refresh: only the uid is updated, and only when the
                    // server returned one.
                    if (!TextUtils.isEmpty(loginResult.mMid))
                    {
                        userInfo.uid = loginResult.mMid;
                    }
                }
                // Profile fields are copied on every platform-0 success before saving.
                userInfo.nickname = loginResult.mUName;
                userInfo.avatar = loginResult.mAvatar;
                userInfo.s_avatar = loginResult.mBig_Avatar;

                // Stored so later code such as the welcome logic can read the latest auth.
                authResult = loginResult;

                // completeUserLogin saves, logs and finishes; the lines after it still run because
                // finish does not stop this method.
                completeUserLogin(userInfo, loginResult);
                SdkStrings.authStore.saveUserAuth(userInfo, authResult);

                // Welcome type 0 is used for the stored-account path, against 1 and 4 for the
                // third-party platforms above.
                showWelcome(callingPid, 0);
            }

            @Override
            public void onFailed(Bundle bundle)
            {
                // Failure shows the login-failed prefix plus the server message, logs with the
                // stored platform, and reveals the email login page so the user can sign in by
                // hand.
                super.onFailed(bundle);
                ProgressDialogHelper.dismiss();
                int errorCode = bundle.getInt("e_code", -1);
                String errMsg = bundle.getString("message");
                String errorMessageHead = getResources().getString(ResourceUtil.getStringId(context, "bsgamesdk_string_login_failed"));
                ToastUtil.show(context, errorMessageHead + errMsg);
                loginLogger = new EventLogger(context, "");
                loginLogger.log(1, "", userInfo.platform, errorCode);
                //QuickLogin失败，login展示
                showQuickLoginView();
            }

        });
    }

    /**
     * 使用保存的游客信息重新登录
     */
    private void refreshTouristLogin()
    {
        // 登录过期的逻辑判断（游客）
        int agreementState = SdkStrings.loginStateManager.getTouristState(context);
        // Same agreement-state reading as autoLoginUser, but for the guest record.
        boolean isInAgreement = (agreementState == AgreementUtil.STATE_REJECTED || agreementState == AgreementUtil.STATE_UNKNOWN) ||
                (agreementState != AgreementUtil.STATE_ACCEPTED);
        final StringBuffer tipText = new StringBuffer();
        if (isInAgreement)
        {
            tipText.append("expires");
            tipText.append("_91002");
            if (agreementState == AgreementUtil.STATE_UNKNOWN)
            {
                tipText.append("");
            }
            else if (agreementState == AgreementUtil.STATE_REJECTED)
            {
                tipText.append("");
            }
        }

        // Silent guest login with the saved record; results update touristUser in memory before
        // completeTouristLogin merges them into storage.
        SdkStrings.accountApi.loginTourist(touristUser, new SimpleTaskCallBackListener(context)
        {
            @Override
            public void onSuccess(Bundle bundle)
            {
                BaseSdkAuth loginResult = bundle.getParcelable("baseSdkAuth");
                boolean isTokenRefreshed = bundle.getBoolean("needRefreshToken");
                // A null auth leaves the activity unchanged.
                if (loginResult != null)
                {
                    if (isTokenRefreshed)
                    {
                        tipText.append("_91006");
                        if (!TextUtils.isEmpty(loginResult.mMid))
                        {
                            // Guest uids are longs, so mMid is parsed; a non-numeric value throws
                            // NumberFormatException here.
                            touristUser.uid = Long.valueOf(loginResult.mMid);
                        }
                        touristUser.access_token = loginResult.mAccessKey;
                        touristUser.expire_in = Long.valueOf(loginResult.mExpires);
                        touristUser.long_expire_in = Long.valueOf(loginResult.mLongExpires);
                    }
                    else if (!TextUtils.isEmpty(loginResult.mMid))
                    {
                        touristUser.uid = Long.valueOf(loginResult.mMid);
                    }
                    touristUser.nickname = loginResult.mUName;
                    touristUser.avatar = loginResult.mAvatar;
                    touristUser.s_avatar = loginResult.mBig_Avatar;
                    authResult = loginResult;
                    // Receives the updated in-memory guest plus the raw auth; it dismisses the
                    // progress dialog itself.
                    completeTouristLogin(touristUser, loginResult);
                }
            }

            @Override
            public void onFailed(Bundle bundle)
            {
                super.onFailed(bundle);
                ProgressDialogHelper.dismiss();
                int errorCode = bundle.getInt("e_code", -1);
                String errMsg = bundle.getString("message");
                String errorMessageHead = getResources().getString(ResourceUtil.getStringId(context, "bsgamesdk_string_login_failed"));
                ToastUtil.show(context, errorMessageHead + errMsg);
                loginLogger = new EventLogger(context, "");
                // Logged with the guest's nickname and login type 0.
                loginLogger.log(1, touristUser.nickname, 0, errorCode);
                // After a failed guest login the email page is offered instead.
                showQuickLoginView();
            }
        });
    }

    /**
     * Creates a new guest account: reloads the stored guest, clears the login state and asks the
     * API for fresh auth, which handleBiliAuthResult then saves and returns to the caller.
     */
    private void loginAsTourist()
    {
        // Refreshed from storage so touristUser matches the saved record before the new auth
        // replaces it.
        touristUser = touristStorage.getTouristUser();
        SdkStrings.loginStateManager.clearLoginState(context);

        SdkStrings.accountApi.loginWithSavedAuth(new SimpleTaskCallBackListener(context)
        {
            @Override
            public void onSuccess(Bundle bundle)
            {
                BaseSdkAuth loginResult = bundle.getParcelable("baseSdkAuth");
                ProgressDialogHelper.dismiss();
                if (loginResult != null)
                {
                    authResult = loginResult;
                    handleBiliAuthResult(authResult);
                }
            }

            @Override
            public void onFailed(Bundle bundle)
            {
                super.onFailed(bundle);
                ProgressDialogHelper.dismiss();
                int errorCode = bundle.getInt("e_code", -1);
                String errMsg = bundle.getString("message");
                String errorMessageHead = getResources().getString(ResourceUtil.getStringId(context, "bsgamesdk_string_login_failed"));
                String toastText = errorMessageHead + errMsg;
                ToastUtil.show(context, toastText);
                loginLogger = new EventLogger(context, "");
                // Failure is toasted and logged with login type 0; the page stays as it was.
                loginLogger.log(1, "", 0, errorCode);
            }
        });
    }

    /**
     * Click handler for both captcha buttons; it captures the address view, type, flag and any
     * buttons to lock, and sends only after validation passes.
     */
    class SendCaptchaClickListener implements View.OnClickListener
    {

        private TextView captchaView;
        private String captchaType;
        private String captchaFlag;
        /**
         * Varargs yield an empty array when no buttons are passed, as in both current uses, so the
         * disabling loop then does nothing.
         */
        private Button[] disabledButtons;

        /**
         * captchaView is the text source for the request; validation reads etEmailOrPhone
         * directly.
         */
        public SendCaptchaClickListener(TextView captchaView, String captchaType, String captchaFlag, Button... disabledButtons)
        {
            this.captchaView = captchaView;
            this.captchaType = captchaType;
            this.captchaFlag = captchaFlag;
            this.disabledButtons = disabledButtons;
        }


        @Override
        public void onClick(View v)
        {
            // Validation also takes the agreement checkbox state, so an unchecked box blocks the
            // request.
            if (ViewClickUtil.checkInput(context, etEmailOrPhone, cbAgree.isChecked()))
            {
                doGetEmailCaptcha(captchaView, captchaType, captchaFlag);
                // Nothing in this class makes these buttons clickable again.
                for (Button btn : disabledButtons)
                {
                    btn.setClickable(false);
                }
            }
        }
    }

    /**
     * Sends a captcha to the trimmed address. On success it toasts and moves the flow on based on
     * currentPage; on failure it only toasts the server message.
     */
    protected void doGetEmailCaptcha(final TextView captchaView, String captchaType, String captchaFlag)
    {
        // Trimmed so surrounding spaces typed by the user are not sent.
        String account = captchaView.getText().toString().trim();
        SdkStrings.accountApi.sendEmailCaptcha(account, captchaType, captchaFlag, new SimpleTaskCallBackListener(context)
        {


            @Override
            public void onFailed(Bundle response)
            {
                String errMsg = response.getString("message");
                ToastUtil.show(context, errMsg);
            }

            @Override
            public void onSuccess(Bundle response)
            {
                ToastUtil.show(context, context.getResources().getString(ResourceUtil.getStringId(context, "bsgamesdk_string_send_captcha")));
                Message message;
                // On the captcha page a reply dispatches 10001 (move to the password page and
                // start the countdown); on the password page it dispatches 10002 (restart the
                // countdown). On any other page, such as email login, only the toast appears.
                if (TextUtils.equals(currentPage, "bsgamesdk_id_register_captcha"))
                {
                    message = new Message();
                    message.what = 10001;
                    // dispatchMessage runs the handler callback immediately, so the page swap
                    // happens before this callback returns.
                    messageHandler.dispatchMessage(message);
                }
                else if (TextUtils.equals(currentPage, "bsgamesdk_id_register_submit"))
                {
                    message = new Message();
                    message.what = 10002;
                    messageHandler.dispatchMessage(message);
                }
            }

        });
    }

    /**
     * 填充保存的账号密码
     */
    private void fillSavedAccount()
    {
        // Also called from the email switch, so the store is created if initData has not done it.
        if (userManager == null) {
            userManager = new UserInfoStore(context);
        }

        try
        {
            // This local shadows the field; the field (this.userInfo) is still what the platform
            // check below reads.
            UserParcelable userInfo = userManager.getUser();
            // The "username" extra wins; an empty or missing extra falls back to the stored
            // username, e.g. extra "" gives the stored name.
            String username = intentExtras != null ? intentExtras.getString("username") : null;
            if (TextUtils.isEmpty(username))
            {
                username = userInfo.username;
            }

            // The account field is filled only when the in-memory user's platform is 0.
            if (!TextUtils.isEmpty(username) && this.userInfo.platform == 0)
            {
                etAccount.setText(username);
            }
            // 密码以圆点显示
            etPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
            // Password priority is the "password" extra, then the stored original_password; the
            // choice is kept in savedPassword for the back-to-login button too.
            String pwd = intentExtras != null ? intentExtras.getString("password") : null;
            if (!TextUtils.isEmpty(pwd))
            {
                savedPassword = pwd;
            } else
            {
                savedPassword = userInfo.original_password;
            }

            // An empty choice leaves the field untouched, so typed text survives.
            if (!TextUtils.isEmpty(savedPassword)) {
                etPassword.setText(savedPassword);
            }
        }
        catch (Exception e)
        {
            // Any exception from the lookups is logged and the remaining fills are skipped; the
            // activity carries on.
            LogUtils.printExceptionStackTrace(e);
        }
    }

    /**
     * Steps back one page based on currentPage and clears the fields of the page being left: email
     * login returns to quick and clears account and password; captcha returns to email and clears
     * the address; password setup returns to captcha, stops the countdown and clears captcha and
     * new password. Done and quick pages do nothing.
     */
    private void goBackStep()
    {
        if (TextUtils.equals(currentPage, "bsgamesdk_layout_email_login")) {
            startBAnimation(moveLeftToViewLocation(), layoutQuickLogin);
            startBAnimation(moveToViewRight(), layoutEmailLogin);
            startBAnimation(moveToViewRight(), layoutEmailExtra);
            layoutQuickLogin.setVisibility(View.VISIBLE);
            layoutEmailLogin.setVisibility(View.GONE);
            layoutEmailExtra.setVisibility(View.GONE);
            // Cleared so a later email switch starts from fillSavedAccount's values, not leftover
            // input.
            etPassword.setText("");
            etAccount.setText("");
        }
        else if (TextUtils.equals(currentPage, "bsgamesdk_id_register_captcha"))
        {
            startBAnimation(moveLeftToViewLocation(), layoutEmailLogin);
            startBAnimation(moveToViewRight(), layoutCaptchaInput);
            layoutEmailLogin.setVisibility(View.VISIBLE);
            layoutCaptchaInput.setVisibility(View.GONE);
            etEmailOrPhone.setText("");
        }
        else if (TextUtils.equals(currentPage, "bsgamesdk_id_register_submit"))
        {
            startBAnimation(moveLeftToViewLocation(), layoutCaptchaInput);
            startBAnimation(moveToViewRight(), layoutRegisterSubmit);
            layoutCaptchaInput.setVisibility(View.VISIBLE);
            layoutRegisterSubmit.setVisibility(View.GONE);

            // Stopped so the countdown does not keep updating the hidden password page's button.
            captchaTimer.cancel();
            etCaptcha.setText("");
            etNewPassword.setText("");
        }
        else if (TextUtils.equals(currentPage, "bsgamesdk_id_register_done"))
        {
            // 当前页面没有返回操作
        }
        // Runs for every branch, including the no-op ones, so currentPage matches the visible page
        // afterward.
        updateViewState();
    }

    /**
     * super is not called, so the system back key only steps between pages and never closes the
     * activity; closing goes through ivCancel or btnClose.
     */
    @Override
    public void onBackPressed()
    {
        goBackStep();
    }

    /**
     * Completes a new guest login: saves the guest record, toasts, logs and returns a JSON result
     * with login_type 3 through finishing. Example: mUName "" and mMid "123" make both nickname
     * and username "123"; a non-empty mUName is used for both.
     */
    private void handleBiliAuthResult(BaseSdkAuth tmpAuthResult)
    {
        // Login state is cleared before the new guest record is saved.
        SdkStrings.loginStateManager.clearLoginState(context);
        LogUtils.d("----resultBiliAuth----", tmpAuthResult.toString());
        ProgressDialogHelper.dismiss();

        authResult = tmpAuthResult;
        JSONObject jsonObject = new JSONObject();

        // Must run before the JSON is built; it also sets the guest's welcome state to 1, which
        // makes the next silent guest login take the showWelcomeAndFinish branch.
        saveTouristInfoWithAuth(authResult);

        String userId = authResult.mMid;
        String token = authResult.mAccessKey;
        String expireTimes = authResult.mExpires;
        String nickname = TextUtils.isEmpty(tmpAuthResult.mUName) ? userId : tmpAuthResult.mUName;
        String username = TextUtils.isEmpty(tmpAuthResult.mUName) ? nickname : tmpAuthResult.mUName;
        // The toast uses mUName directly, even when it is empty and the JSON falls back to the
        // uid.
        String loginSuccessText = getResources().getString(ResourceUtil.getStringId(context, "bsgamesdk_string_welcome_back")) + authResult.mUName + getResources().getString(ResourceUtil.getStringId(context, "bsgamesdk_string_login_success"));
        ToastUtil.showSuccess(context, loginSuccessText);
        try
        {
            jsonObject.put("result", "1");
            jsonObject.put("uid", userId);
            jsonObject.put("username", username);
            jsonObject.put("nickname", nickname);
            jsonObject.put("access_token", token);
            jsonObject.put("expire_times", expireTimes);
            // The access token also fills refresh_token, matching saveTouristInfoWithAuth.
            jsonObject.put("refresh_token", token);
            jsonObject.put("login_type", 3);

        }
        catch (JSONException e)
        {
            LogUtils.printExceptionStackTrace(e);
        }
        // Logged under the new guest uid with login type 0.
        loginLogger = new EventLogger(Login_RegActivity.this, userId);
        loginLogger.log(0, username, 0, 0);
        // finishing stores the result for callingPid and closes the activity.
        finishing(jsonObject);
    }

    /**
     * Builds a fresh guest record from the auth and replaces the stored one, so profile fields
     * from the old record are dropped.
     */
    public void saveTouristInfoWithAuth(BaseSdkAuth loginResult)
    {
        TouristUserParceable user = new TouristUserParceable();
        // mMid is parsed as a long; a non-numeric value throws NumberFormatException and nothing
        // is saved.
        user.uid = Long.valueOf(loginResult.mMid);
        if (loginResult.mUName != null)
        {
            user.nickname = loginResult.mUName;
        }
        user.access_token = loginResult.mAccessKey;
        user.refresh_token = user.access_token;
        user.expire_in = Long.valueOf(loginResult.mExpires);
        user.long_expire_in = Long.valueOf(loginResult.mLongExpires);
        user.avatar = loginResult.mAvatar;
        user.s_avatar = loginResult.mBig_Avatar;
        // Last login time comes from SdkCore's clock.
        user.last_login_time = SdkCore.now();
        user.is_login = true;
        // Welcome state 1 routes the next silent guest login through showWelcomeAndFinish in
        // completeTouristLogin.
        user.is_show_top_welcome = 1;
        touristStorage.save(user);
    }

    /**
     * Password login with the raw, untrimmed field text; success goes to completeAuthLogin,
     * failure to a toast and a log entry.
     */
    private void loginWithPassword()
    {
        String account = etAccount.getText().toString();
        String password = etPassword.getText().toString();

        SdkStrings.accountApi.loginAccount(account, password, "", "", new SimpleTaskCallBackListener(context)
        {

            @Override
            public void onSuccess(Bundle bundle)
            {
                BaseSdkAuth tmpAuthResult = bundle.getParcelable("auth");
                // A null auth ends the callback without any change.
                if (tmpAuthResult == null)
                {
                    return;
                }

                authResult = tmpAuthResult;
                // completeAuthLogin reloads userInfo from UserInfoStore, so the saveUserAuth call
                // after it uses the reloaded user.
                completeAuthLogin(tmpAuthResult);
                SdkStrings.authStore.saveUserAuth(userInfo, tmpAuthResult);
            }

            @Override
            public void onFailed(Bundle bundle)
            {
                // -1 stands in when the bundle has no "e_code".
                int errorCode = bundle.getInt("e_code", -1);
                String errMsg = bundle.getString("message");
                ToastUtil.show(context, errMsg);
                loginLogger = new EventLogger(context, DefaultUserValues.appId, DefaultUserValues.gameId, DefaultUserValues.appKey, "",
                        DefaultUserValues.serverId, DefaultUserValues.channelId, DefaultUserValues.packageName, DefaultUserValues.versionName);
                loginLogger.log(1, "", 0, errorCode);
            }

        });
    }

    /**
     * Hands a result to the waiting caller: the JSON text goes into LoginResultHolder.results
     * under callingPid, then every thread waiting on that pid's lock object is woken, and the
     * activity finishes either way.
     */
    protected void finishing(JSONObject jsonObject)
    {
        if(jsonObject != null) {
            // A null JSON skips storing, but waiters are still woken.
            LoginResultHolder.results.put(callingPid, jsonObject.toString());
        }
        // The waiter must hold this same object for notifyAll to reach it; with no lock for the
        // pid, synchronized throws NullPointerException, which the catch below prints before
        // finishing.
        final Integer lock = LoginResultHolder.locks.get(callingPid);
        try {
            // notifyAll must be called while holding the monitor, hence the synchronized block.
            synchronized (lock) {
                lock.notifyAll();
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
        // Runs even when the notify fails, so the dialog always closes.
        finish();
    }

    /**
     * Registers with the address, captcha and new password. The account and password are kept
     * first so btnBackToLogin can prefill them; success saves a user holding only the uid and
     * dispatches 10003.
     */
    private void registerByCaptcha()
    {
        // Trimmed the same way as the captcha request so both calls use the same address.
        registeredAccount = etEmailOrPhone.getText().toString().trim();
        String captcha = etCaptcha.getText().toString().trim();
        String newPassword = etNewPassword.getText().toString().trim();
        // savedPassword and userInfo.password take the trimmed new password before the request,
        // whatever its result.
        savedPassword = newPassword;
        userInfo.password = newPassword;
        SdkStrings.accountApi.registerAccount(registeredAccount, "",captcha, newPassword, new SimpleTaskCallBackListener(context)
        {
            @Override
            public void onSuccess(Bundle bundle)
            {
                // The new uid is read from the "request" key of the response.
                String uid = bundle.getString("request");
                UserParcelable user = new UserParcelable();
                user.uid = uid;
                // Only the uid is saved; other profile fields stay at UserParcelable's defaults.
                userManager.saveUser(user);
                loginLogger = new EventLogger(context, DefaultUserValues.appId, DefaultUserValues.gameId, DefaultUserValues.appKey, uid,
                        DefaultUserValues.serverId, DefaultUserValues.channelId, DefaultUserValues.packageName, DefaultUserValues.versionName);

                loginLogger.logRegister(0, "", 0);
                Message message = new Message();
                message.what = 10003;
                // Runs synchronously, so the done page is showing when this callback returns.
                messageHandler.dispatchMessage(message);
            }

            @Override
            public void onFailed(Bundle bundle)
            {
                super.onFailed(bundle);
                // No default is given, so a missing "e_code" logs 0.
                int errorCode = bundle.getInt("e_code");
                loginLogger = new EventLogger(context, DefaultUserValues.appId, DefaultUserValues.gameId, DefaultUserValues.appKey, "",
                        DefaultUserValues.serverId, DefaultUserValues.channelId, DefaultUserValues.packageName, DefaultUserValues.versionName);
                loginLogger.logRegister(1, "", errorCode);
            }
        });
    }

    /**
     * Merges a guest login into storage and picks the next step by the stored welcome state: 2
     * shows welcome type 3, 1 shows the welcome and finishes, anything else sets the state and
     * returns a JSON result. Example: stored state 0 and is_tourist_second false saves 1 and
     * returns JSON; the next login then finds 1 and shows the welcome.
     */
    private void completeTouristLogin(TouristUserParceable touristInfo, BaseSdkAuth loginResult)
    {
        // Clearing and dismissing happen before the null check, so they run even when there is
        // nothing to save.
        SdkStrings.loginStateManager.clearLoginState(context);
        ProgressDialogHelper.dismiss();
        if (touristInfo == null)
        {
            return;
        }
        // Only token, expiry and login fields are copied onto the stored record; other stored
        // fields are kept.
        TouristUserParceable savedTourist = touristStorage.getTouristUser();
        savedTourist.access_token = touristInfo.access_token;
        savedTourist.refresh_token = touristInfo.refresh_token;
        savedTourist.expire_in = touristInfo.expire_in;
        savedTourist.long_expire_in = touristInfo.long_expire_in;
        savedTourist.last_login_time = SdkCore.now();
        savedTourist.is_login = true;
        if (loginResult != null)
        {
            // An empty mUName falls back to the uid as text, e.g. uid 42 gives nickname "42".
            savedTourist.nickname = !TextUtils.isEmpty(loginResult.mUName) ? loginResult.mUName : "" + touristInfo.uid;
            savedTourist.avatar = loginResult.mAvatar;
            savedTourist.s_avatar = loginResult.mBig_Avatar;
        }
        touristStorage.save(savedTourist);
        String uid = String.valueOf(touristInfo.uid);
        loginLogger = new EventLogger(context, uid);
        loginLogger.log(0, touristInfo.nickname, 0, 0);
        // 根据欢迎提示状态决定后续流程
        int welcomeState = savedTourist.is_show_top_welcome;
        // The state comes from the stored record, which the merge above does not change.
        if (welcomeState == 2)
        {
            showWelcome(callingPid, 3);
        }
        else if (welcomeState == 1)
        {
            // Welcome path for state 1, which saveTouristInfoWithAuth sets for new guests.
            showWelcomeAndFinish();
        }
        else
        {
            // Reloaded so the flag is written onto the record just saved.
            TouristUserParceable currentTourist = touristStorage.getTouristUser();
            // is_tourist_second picks state 2 over 1, which later selects welcome type 3.
            if (currentTourist.is_tourist_second)
            {
                currentTourist.is_show_top_welcome = 2;
            }
            else
            {
                currentTourist.is_show_top_welcome = 1;
            }
            touristStorage.save(currentTourist);
            // Nickname and username fall back to the uid when the stored nickname is empty;
            // otherwise both are the nickname.
            String nickname = TextUtils.isEmpty(currentTourist.nickname) ? uid : currentTourist.nickname;
            String username = TextUtils.isEmpty(currentTourist.nickname) ? nickname : currentTourist.nickname;
            String loginSuccessText = getResources().getString(ResourceUtil.getStringId(context, "bsgamesdk_string_welcome_back")) + authResult.mUName + getResources().getString(ResourceUtil.getStringId(context, "bsgamesdk_string_login_success"));
            ToastUtil.showSuccess(context, loginSuccessText);
            JSONObject jsonObject = new JSONObject();
            try
            {
                jsonObject.put("result", "1");
                jsonObject.put("uid", uid);
                jsonObject.put("username", username);
                jsonObject.put("nickname", nickname);
                jsonObject.put("access_token", currentTourist.access_token);
                // expire_in is a long here, while handleBiliAuthResult puts the expiry string.
                jsonObject.put("expire_times", currentTourist.expire_in);
                jsonObject.put("refresh_token", currentTourist.refresh_token);
                jsonObject.put("login_type", 3);
            }
            catch (JSONException e)
            {
                LogUtils.printExceptionStackTrace(e);
            }
            // Only this branch writes a JSON result for the caller.
            finishing(jsonObject);
        }
    }

    /**
     * Saves the stored-account auth, logs success with the user's platform and finishes; it does
     * not pass a result through finishing.
     */
    private void completeUserLogin(UserParcelable userInfo, BaseSdkAuth authResult)
    {
        ProgressDialogHelper.dismiss();
        if (userInfo == null)
        {
            return;
        }
        // A null user skips saving and logging and leaves the activity open.
        SdkStrings.authStore.saveUserAuth(userInfo, authResult);
        loginLogger = new EventLogger(Login_RegActivity.this, String.valueOf(userInfo.uid));
        loginLogger.log(0, userInfo.nickname, userInfo.platform, 0);
        finish();
    }

    /**
     * Completes a third-party login from LoginHelper: clears the stored auth, saves the new one
     * for the login type, logs, reloads the user and returns a JSON result. A null auth does
     * nothing.
     */
    private void completeThirdPartyLogin(BaseSdkAuth tmpAuthResult, int loginType)
    {

        if (tmpAuthResult != null)
        {
            authResult = tmpAuthResult;
            // The old auth is cleared before the new one is saved.
            SdkStrings.authStore.clearAuth();
            SdkStrings.authStore.saveThirdPartyAuth(tmpAuthResult, loginType);
            loginLogger = new EventLogger(context, authResult.mMid);
            loginLogger.log(0, authResult.mUName, loginType, 0);
            JSONObject jsonObject = new JSONObject();
            // The JSON fields come from the user reloaded after saveThirdPartyAuth, not from the
            // auth object directly.
            userInfo = new UserInfoStore(context).getUser();
            String uid = userInfo.uid;
            String nickname = TextUtils.isEmpty(userInfo.nickname) ? uid : userInfo.nickname;
            String username = TextUtils.isEmpty(userInfo.username) ? nickname : userInfo.username;
            // The toast starts with the auth's mUName, without the welcome-back prefix used for
            // guests.
            String loginSuccessText = authResult.mUName + getResources().getString(ResourceUtil.getStringId(context, "bsgamesdk_string_login_success"));
            ToastUtil.showSuccess(context, loginSuccessText);
            try
            {
                jsonObject.put("result", "1");
                jsonObject.put("uid", uid);
                jsonObject.put("username", username);
                jsonObject.put("nickname", nickname);
                jsonObject.put("access_token", userInfo.access_token);
                jsonObject.put("expire_times", userInfo.expire_in);
                // refresh_token comes from the user's third_accessKey.
                jsonObject.put("refresh_token", userInfo.third_accessKey);
                // Login type 1 reports login_type 1 and type 3 reports 4; any other type leaves
                // the key out.
                if (loginType == 1)
                {
                    jsonObject.put("login_type", 1);
                }
                else if (loginType == 3)
                {
                    jsonObject.put("login_type", 4);
                }
            }
            catch (Exception e)
            {
                LogUtils.printExceptionStackTrace(e);
            }
            // Runs even if building the JSON threw, so the caller still gets what was added.
            finishing(jsonObject);
        }
    }

    /**
     * Finishes a password login: saves the account with the typed credentials, logs, records the
     * account-password pair in AccountStore, reloads the user and returns a JSON result with
     * login_type 0. A null auth only dismisses the progress dialog.
     */
    private void completeAuthLogin(BaseSdkAuth resultAuth)
    {
        ProgressDialogHelper.dismiss();

        String account = etAccount.getText().toString();
        String password = etPassword.getText().toString();
        // The raw field text read above is what gets saved, so it must not be cleared before this
        // runs.
        if (resultAuth != null)
        {
            authResult = resultAuth;

            // The typed account and password are stored together with the auth.
            SdkStrings.authStore.saveAccount(authResult, account, password);
            String userId = authResult.mMid;
            // The log nickname is the typed account unless that is empty, in which case the auth's
            // mUName is used.
            String nickname = TextUtils.isEmpty(account) ? authResult.mUName : account;

            loginLogger = new EventLogger(context, userId);
            loginLogger.log(0, nickname, 0, 0);
            // The loaded map gets the typed account-password pair and is saved back as a whole.
            UNamePwdMap mapUNamePwd = accountStore.load();
            mapUNamePwd.mUNamepwdMap.put(account, password);
            accountStore.save(mapUNamePwd);

            JSONObject jsonObject = new JSONObject();
            // Reloaded so the JSON reflects the user saveAccount just stored; the nickname is
            // recomputed from it, replacing the one used for logging.
            userInfo = new UserInfoStore(context).getUser();
            String uid = String.valueOf(userInfo.uid);
            nickname = TextUtils.isEmpty(userInfo.nickname) ? uid : userInfo.nickname;
            String username = TextUtils.isEmpty(userInfo.username) ? nickname : userInfo.username;
            String loginSuccessText = authResult.mUName + getResources().getString(ResourceUtil.getStringId(context, "bsgamesdk_string_login_success"));
            ToastUtil.showSuccess(context, loginSuccessText);
            try
            {
                jsonObject.put("result", "1");
                jsonObject.put("uid", uid);
                jsonObject.put("username", username);
                jsonObject.put("nickname", nickname);
                jsonObject.put("access_token", userInfo.access_token);
                jsonObject.put("expire_times", userInfo.expire_in);
                jsonObject.put("refresh_token", userInfo.refresh_token);
                // Login type 0 marks a password login, against 3 for guests and 1 or 4 for
                // third-party logins.
                jsonObject.put("login_type", 0);
            }
            catch (Throwable e)
            {
                LogUtils.printThrowableStackTrace(e);
            }
            finishing(jsonObject);
        }
    }

    /**
     * Routes results first to LoginHelper, then handles the web page opened from the find-password
     * link.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // If the helper consumes the result, nothing else here runs.
        if (loginHelper.handleActivityResult(requestCode, resultCode, data, true))
        {
            return;
        }
        // Request 3001 with result 3002 is the web page's return; other combinations are ignored.
        if (requestCode == 3001 && resultCode == 3002)
        {
            // A "type_js" extra of "1" clears the password field.
            if (data != null && "1".equals(data.getStringExtra("type_js")))
            {
                etPassword.setText("");
            }
            // Reverses the INVISIBLE set when the find-password link was tapped.
            layoutMain.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The countdown is cancelled before super.onDestroy so no tick updates btnGetCaptcha after the
     * views are gone.
     */
    @Override
    protected void onDestroy()
    {
        if (captchaTimer != null)
        {
            // Nulling the field lets the handler's null check skip the restart if a captcha reply
            // arrives later.
            captchaTimer.cancel();
            captchaTimer = null;
        }
        super.onDestroy();
    }
}
