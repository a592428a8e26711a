/*
 * Runs the account-management screen: one activity holds all of its sub-pages (menu, password
 * change, bind, register-bind, bind choice, unbind steps, success tips) in one layout and switches
 * between them by changing visibility with slide animations. currentLayout records the visible
 * page so goBack can step backward. On creation it checks the stored user or tourist, fetches
 * account details through SdkStrings.accountApi, and a Handler message then builds the menu grid,
 * whose items carry action codes handled by onMenuItemClick. Exits that report a result go through
 * finishing, which stores JSON under callingPid in LoginResultHolder and wakes the thread waiting
 * on that pid's lock.
 */
package com.misavio.android.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peltatia.base.api.AccountBindDetail;
import com.peltatia.base.api.AccountDetail;
import com.peltatia.base.api.callbacklistener.SimpleTaskCallBackListener;
import com.peltatia.base.api.SdkStrings;
import com.peltatia.base.api.collection.EventLogger;
import com.peltatia.base.api.model.DefaultUserValues;
import com.peltatia.base.api.model.TouristUserParceable;
import com.peltatia.base.api.model.TouristUserStore;
import com.peltatia.base.api.model.UserParcelable;
import com.peltatia.base.api.model.UserInfoStore;
import com.peltatia.base.api.utils.LogUtils;
import com.peltatia.base.api.utils.ProgressDialogHelper;
import com.peltatia.base.api.utils.StringUtil;
import com.misavio.android.adapter.MenuAdapter;
import com.misavio.android.helper.LoginResultHolder;
import com.misavio.android.model.MenuItem;
import com.misavio.android.utils.ResourceUtil;
import com.misavio.android.utils.ToastUtil;
import com.misavio.android.utils.ViewClickUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 帐号管理
 */
public class AccountManagerActivity extends BaseActivity {

	/**
	 * Key for the LoginResultHolder results and locks maps used by finishing. It is read from the
	 * "CallingPid" extra in initData and stays 0 when there are no extras.
	 */
	private int callingPid; // 触发此页面的调用
	private Bundle extrasBundle;
	private GridView gridView;
	/**
	 * Shared by the three build*Menu methods and the grid adapter. initData clears it so that each
	 * load starts from an empty menu.
	 */
	private List<MenuItem> menuItems = new ArrayList<>();
	private MenuAdapter menuAdapter;
	/**
	 * -1 means no valid user, 0 is set for stored platform 0 and again after a successful unbind,
	 * 1 for platform 1, and 3 for a tourist. onMenuItemClick reads it to decide whether changing
	 * the password needs a bound email first.
	 */
	private int platformType = -1;//平台类型
	private LinearLayout containerLayout;//整体内容容器
	private LinearLayout tipLayout;//账号提示入口
	private TextView titleText;//标题
	private ImageButton backButton;//返回按钮
	private TextView loginTipText;//登陆状态提示
	private TextView loginTypeText;//登陆类型提示
	private TextView forgetPwdText;
	private TextView bindCancelText; //选择绑定方式页面的取消按钮
	private TextView bindCautionText; //绑定选择页面的注意事项

	private Button tipSubmitButton;  //提示页面的确定按钮
	private Button registerButton; //绑定页面跳转到注册页面的按钮
	private Button bindButton;  //绑定页面的绑定按钮
	private Button bindThirdButton;//绑定第三方账号的按钮
	private Button bindEmailButton;//绑定邮箱账号的按钮
	private Button unbindGetCaptchaButton;//解绑账号页面的获取验证码按钮
	private Button unbindCaptchaSubmitButton;  //解绑账号页面的确定按钮
	private Button bindCancelButton,bindSubmitButton;//绑定提交页面的取消和确定按钮
	private Button upSubmitButton,upGetCaptchaButton;
	private Button unbindConfirmButton; //解绑账号击到解绑页面的按钮
	private Button unbindSuccessButton; //解绑账号的解绑成功页面的按钮
	private Button accountSubmitButton;//修改密码页面的提交按钮

	private EditText oldPwdEdit,newPwdEdit,confirmPwdEdit;//修改密码页面的旧密码，新密码，确认密码
	private EditText loginUserEdit,loginPwdEdit;//绑定页面的账号，密码输入
	private EditText upEmailEdit,upCaptchaEdit,upPwdEdit;//注册绑定前输入的密码，邮箱
	private EditText registerEmailEdit,registerPwdEdit, registerCaptchaEdit,unbindCaptchaEdit;//注册，解绑账号页面的的密码，邮箱,验证码
	private TextView bindAccountNameText,modifyLoginTypeText;//注册绑定前的名称，密码修改页面的提示状态
	private TextView emailText; //解绑账号页面的账号
	private TextView tipTitleText,tipMsgText; //提示页面的标题和内容
	private CheckBox agreeCheckBox; //同意协议的checkbox
	private ImageView closeImage; //账号管理页面的close
	private View pageView; //账号管理主页面
	private View modifyPwdView; //修改密码页面
	private View bindView; //绑定页面
	private View registerView; //注册绑定页面
	private View tipSuccessView; //操作成功的提示页面
	private View unbindHintView;  //解绑账号的提示页面
	private View unbindCaptchaView; //解绑账号的验证码页面
	private View unbindSuccessView; //解绑账号页面的成功的
	private View bindSubmitView; //绑定账号提交页面view,需要根据当前选择的绑定方式来切换
	private TextView unbindHintTitleText;
	private View chooseAccountView; //选择绑定第三方还是邮箱账号的界面
	private ViewClickUtil.CountDownCallback bindCountDown;  //注册绑定前获取验证码的倒计时
	private ViewClickUtil.CountDownCallback unbindCountDown;  //解绑时获取验证码的倒计时

	/**
	 * Holds the layout name of the visible sub-page. goBack compares it as a string against a
	 * fixed set of names, so any new page needs a matching name here and a branch there. For any
	 * other value, such as the tip and unbind success pages, Back does nothing.
	 */
	private String currentLayout = "bsgamesdk_layout_account_page"; //当前页面的布局
	private AccountDetail accountDetail; //当前账号信息的实例对象
	private EventLogger statsCollector; //统计信息的
	private AccountBindDetail accountBindDetail;
	/**
	 * -1 until an operation succeeds; while it is -1 the tip page's submit button does nothing.
	 */
	private int resultState = -1;//0--修改密码 1--绑定 2--注册绑定

	/**
	 * 提交账号绑定
	 *
	 * @param bindType 绑定类型
	 */
	private void submitBindCode(final String bindType) {
		// Returns if checkBind has not yet delivered a detail, because the bind token comes from
		// that detail.
		if (accountBindDetail == null) {
			return;
		}
		String token = accountBindDetail.emailAccessKey;
		// Inside this callback the parameter bindType hides the field, so the log calls below use
		// AccountManagerActivity.this.bindType to read the field. Every caller here passes the
		// field's value, so both hold the same value.
		SdkStrings.accountApi.bindAccount(token, bindType, new SimpleTaskCallBackListener(mContext) {
			@Override
			public void onFailed(Bundle taskResult) {
				int code = taskResult.getInt("e_code");
				String message = taskResult.getString("message");
				ToastUtil.show(mContext, message);
				statsCollector = new EventLogger(mContext, DefaultUserValues.serverId, DefaultUserValues.merchantId,
						DefaultUserValues.appId, "", DefaultUserValues.uid, DefaultUserValues.version, DefaultUserValues.channel, DefaultUserValues.domain);
				statsCollector.logBind(AccountManagerActivity.this.bindType, code, message);
			}

			@Override
			public void onSuccess(Bundle taskResult) {
				// On success the submit page is replaced by the shared tip page. Back and close
				// are hidden, so the tip's submit button is the only way out. It reads resultState
				// 1 and returns the login info with needLogin set.
				switchViewsBack(bindSubmitView,tipSuccessView);
				backButton.setVisibility(View.GONE);
				closeImage.setVisibility(View.GONE);
				currentLayout = "bsgamesdk_layout_tip_success";
				titleText.setText(ResourceUtil.getStringId(mContext, "bsgamesdk_string_tips"));
				tipTitleText.setText(ResourceUtil.getStringId(mContext, "bsgamesdk_string_account_bind_success_tip"));
				tipMsgText.setVisibility(View.VISIBLE);
				tipMsgText.setText(ResourceUtil.getStringId(mContext, "bsgamesdk_string_account_bind_success_msg"));
				resultState = 1;
				statsCollector = new EventLogger(mContext, DefaultUserValues.serverId, DefaultUserValues.merchantId,
						DefaultUserValues.appId, "", DefaultUserValues.uid, DefaultUserValues.version, DefaultUserValues.channel, DefaultUserValues.domain);
				statsCollector.logBind(AccountManagerActivity.this.bindType, 1, "");
			}
		});
	}

	/**
	 * 游客账号绑定，跳转到游客页面
	 */
	private void startTouristBind() {
		// Hides the container while TouristActivity is in front. onActivityResult shows it again
		// when the result is "backPress" with result code 512; any other result in that branch is
		// passed on through finishing.
		containerLayout.setVisibility(View.INVISIBLE);
		Bundle bundle = new Bundle();
		bundle.putString("appId", DefaultUserValues.appId);
		bundle.putString("merchantId", DefaultUserValues.merchantId);
		bundle.putString("serverId", DefaultUserValues.serverId);
		bundle.putString("key", DefaultUserValues.key);
		bundle.putString("channel", DefaultUserValues.channel);
		bundle.putString("appKey", DefaultUserValues.appKey);
		bundle.putString("intent", "accountBind");
		Intent intent = new Intent(mContext, TouristActivity.class);
		intent.putExtras(bundle);
		startActivityForResult(intent, 256);
		statsCollector = new EventLogger(mContext, DefaultUserValues.serverId, DefaultUserValues.merchantId,
				DefaultUserValues.appId, "", DefaultUserValues.uid, DefaultUserValues.version, DefaultUserValues.channel, DefaultUserValues.domain);
		// Bind type "3" is logged as soon as the tourist flow starts, with status 0, before any
		// result is known.
		statsCollector.logBind("3", 0, "");
	}

	/**
	 * 提交修改密码
	 */
	private void submitModifyPassword() {
		final String password = oldPwdEdit.getText().toString().trim();
		String newPassword = newPwdEdit.getText().toString().trim();
		String confirmPassword = confirmPwdEdit.getText().toString().trim();
		// The three entries are sent as typed, after trimming. registerListeners calls this only
		// after ViewClickUtil.checkPasswordInput accepts them.
		SdkStrings.accountApi.modifyPassword(password, newPassword, confirmPassword, new SimpleTaskCallBackListener(mContext) {
			@Override
			public void onFailed(Bundle taskResult) {
				int code = taskResult.getInt("e_code");
				String message = taskResult.getString("message");
				ToastUtil.show(mContext, message);
				statsCollector = new EventLogger(mContext, DefaultUserValues.serverId, DefaultUserValues.merchantId,
						DefaultUserValues.appId, "", DefaultUserValues.uid, DefaultUserValues.version, DefaultUserValues.channel, DefaultUserValues.domain);
				statsCollector.logModifyPassword(code, message);
			}

			@Override
			public void onSuccess(Bundle taskResult) {
				// On success the close and back controls are hidden, so the user must confirm on
				// the tip page. That confirmation finishes with needLogin because resultState
				// becomes 0.
				backButton.setVisibility(View.GONE);
				closeImage.setVisibility(View.GONE);
				currentLayout = "bsgamesdk_layout_tip_success";
				// Starts the slide animations before the visibility change. switchViewsBack does
				// the same steps in the opposite order.
				startBAnimation(moveToViewLeft(), modifyPwdView);
				startBAnimation(moveRightToViewLocation(), tipSuccessView);
				modifyPwdView.setVisibility(View.GONE);
				tipSuccessView.setVisibility(View.VISIBLE);
				titleText.setText(ResourceUtil.getStringId(mContext, "bsgamesdk_string_tips"));
				tipTitleText.setText(ResourceUtil.getStringId(mContext, "bsgamesdk_string_account_modify_pwd_success"));
				tipMsgText.setVisibility(View.GONE);

				resultState = 0;

				statsCollector = new EventLogger(mContext, DefaultUserValues.serverId, DefaultUserValues.merchantId,
						DefaultUserValues.appId, "", DefaultUserValues.uid, DefaultUserValues.version, DefaultUserValues.channel, DefaultUserValues.domain);
				statsCollector.logModifyPassword(1, "");
			}
		});
	}

	/**
	 * 获取邮箱验证码
	 */
	protected void doGetEmailCaptcha(String username, String email, String platform,
									 ViewClickUtil.CountDownCallback countDownTimer) {
		// The countdown starts only after the server reports success. On failure the button is
		// left for the caller to manage.
		SdkStrings.accountApi.getEmailCaptcha(username, email, platform, new SimpleTaskCallBackListener(mContext) {
			@Override
			public void onFailed(Bundle taskResult) {
				int code = taskResult.getInt("e_code");
				String message = taskResult.getString("message");
				ToastUtil.show(mContext, message);
			}

			@Override
			public void onSuccess(Bundle taskResult) {
				ToastUtil.show(mContext, mContext.getResources().getString(ResourceUtil.getStringId(mContext, "bsgamesdk_string_send_captcha")));
				if (countDownTimer != null) {
					countDownTimer.start();
				}
			}
		});
	}
	/**
	 * 注册绑定页面的提交按钮
	 */
	private void submitRegisterBind() {
		// Nothing is sent unless ViewClickUtil.checkInput accepts the email, captcha and password
		// fields and the agreement box is ticked.
		if (ViewClickUtil.checkInput(mContext, upEmailEdit, upCaptchaEdit, upPwdEdit, agreeCheckBox.isChecked())) {
			final String username = upEmailEdit.getText().toString().trim();
			String captcha = upCaptchaEdit.getText().toString().trim();
			String password = upPwdEdit.getText().toString().trim();
			// The API takes the password before the captcha, the reverse of the order the fields
			// are read in.
			SdkStrings.accountApi.registerBind(username, password, captcha, new SimpleTaskCallBackListener(mContext) {
				@Override
				public void onFailed(Bundle taskResult) {
					int code = taskResult.getInt("e_code");
					String message = taskResult.getString("message");
					ToastUtil.show(mContext, message);
					statsCollector = new EventLogger(mContext, DefaultUserValues.serverId, DefaultUserValues.merchantId,
							DefaultUserValues.appId, "", DefaultUserValues.uid, DefaultUserValues.version, DefaultUserValues.channel, DefaultUserValues.domain);
					// This refers to the bindType field, which is not set anywhere on the register
					// path. The logged value is whatever the last bind choice left there, or "" if
					// there was none.
					statsCollector.logBind(bindType, code, message);
				}

				@Override
				public void onSuccess(Bundle taskResult) {
					switchViewsBack(registerView,tipSuccessView);
					backButton.setVisibility(View.GONE);
					closeImage.setVisibility(View.GONE);
					currentLayout = "bsgamesdk_layout_tip_success";
					titleText.setText(ResourceUtil.getStringId(mContext, "bsgamesdk_string_tips"));
					tipTitleText.setText(ResourceUtil.getStringId(mContext, "bsgamesdk_string_account_bind_success_tip"));
					tipMsgText.setVisibility(View.GONE);
					// With this state, the tip page's submit button returns the stored login result.
					resultState = 2;
					statsCollector = new EventLogger(mContext, DefaultUserValues.serverId, DefaultUserValues.merchantId,
							DefaultUserValues.appId, "", DefaultUserValues.uid, DefaultUserValues.version, DefaultUserValues.channel, DefaultUserValues.domain);
					statsCollector.logBind(bindType, 1, "");
				}
			});
		}
	}

	/**
	 * 提交解绑
	 */
	private void submitUnbind(final String bindType) {
		// A blank captcha never gets here, because the submit button's listener shows a toast
		// instead.
		String captcha = unbindCaptchaEdit.getText().toString().trim();
		// The email defaults to "" when the account details failed to load, so the request still
		// goes out with an empty email.
		String email = "";
		if (accountDetail != null) {
			email = accountDetail.email;
		}
		// bindType is the type of the first third-party account as text, or "1" when there is
		// none; see the unbind submit listener.
		SdkStrings.accountApi.unbindAccount( email, captcha, bindType, new SimpleTaskCallBackListener(mContext) {
			@Override
			public void onFailed(Bundle taskResult) {
				int code = taskResult.getInt("e_code");
				String message = taskResult.getString("message");
				ToastUtil.show(mContext, message);
				statsCollector = new EventLogger(mContext, DefaultUserValues.serverId, DefaultUserValues.merchantId,
						DefaultUserValues.appId, "", DefaultUserValues.uid, DefaultUserValues.version, DefaultUserValues.channel, DefaultUserValues.domain);
				statsCollector.logUnbind(bindType, code, message);
			}

			@Override
			public void onSuccess(Bundle taskResult) {
				// Moves from the captcha page to the unbind success page. Back and close are
				// hidden, so the unbind success button is the only exit.
				switchViewsBack(unbindCaptchaView,unbindSuccessView);
				currentLayout = "bsgamesdk_layout_unbind_success";
				backButton.setVisibility(View.GONE);
				closeImage.setVisibility(View.GONE);
				titleText.setText(ResourceUtil.getStringId(mContext, "bsgamesdk_string_tips"));
				platformType = 0;


				// After the server confirms the unbind, the stored user is rewritten to platform 0
				// with an empty username, so later reads of UserInfoStore see the unbound state.
				UserParcelable user = new UserInfoStore(mContext).getUser();
				user.platform = 0;
				user.username = "";
				new UserInfoStore(mContext).saveUser(user);

				statsCollector = new EventLogger(mContext, DefaultUserValues.serverId, DefaultUserValues.merchantId,
						DefaultUserValues.appId, "", DefaultUserValues.uid, DefaultUserValues.version, DefaultUserValues.channel, DefaultUserValues.domain);
				statsCollector.logUnbind(bindType, 1, "");
			}
		});
	}

	/**
	 * 使用账号密码登录，然后绑定
	 */
	private void loginAndBind() {
		// The raw texts are read before validation and sent without trimming, unlike the other
		// forms here.
		String username = loginUserEdit.getText().toString();
		String password = loginPwdEdit.getText().toString();
		if (ViewClickUtil.checkInput(mContext, loginUserEdit, true)) {
			SdkStrings.accountApi.checkBind(username, password, new SimpleTaskCallBackListener(mContext) {
				@Override
				public void onFailed(Bundle taskResult) {
					int code = taskResult.getInt("e_code");
					String message = taskResult.getString("message");
					ToastUtil.show(mContext, message);
				}

				@Override
				public void onSuccess(Bundle taskResult) {
					// The "detail" parcelable is kept in a field because submitBindCode later
					// takes its emailAccessKey as the token. If it is null, nothing further
					// happens and the bind page stays visible.
					accountBindDetail = taskResult.getParcelable("detail");
					if (accountBindDetail != null) {
						// When the detail reports a collision, the user must first pick which
						// account to keep on the choose page. chooseBindType then sets bindType
						// and opens the submit page.
						if (accountBindDetail.isCollision) {   //需要选择保留的账号
							switchViewsBack(bindView, chooseAccountView);
							currentLayout = "bsgamesdk_layout_choose_account";
						} else {   //无需选择，直接绑定
							// Without a collision, bind type "2" is used directly. This is the
							// same value that choosing the first option in chooseBindType
							// produces.
							bindType = "2";
							submitBindCode(bindType);
						}
					}
				}
			});
		}
	}

	/**
	 * Bind type sent to bindAccount and logged: "2" from the first choice or a direct bind, "1"
	 * from the second choice, "" if nothing has been chosen.
	 */
	private String bindType = "";
	/**
	 * 点击事件的监听器
	 */
	class SendCaptchaClickListener implements View.OnClickListener {

		private Button[] buttons;
		private EditText inputEdit;
		private String captchaType;

		public SendCaptchaClickListener(EditText inputEdit, String captchaType, Button... buttons) {
			this.inputEdit = inputEdit;
			this.captchaType = captchaType;
			this.buttons = buttons;
		}
		@Override
		public void onClick(View v) {
			// Validation always uses upEmailEdit and the agreement box, whichever inputEdit was
			// passed in.
			if (ViewClickUtil.checkInput(mContext, upEmailEdit, agreeCheckBox.isChecked())) {
				String email = inputEdit.getText().toString().trim();
				// The reply always drives bindCountDown, whose ticks update upGetCaptchaButton.
				requestCaptcha(email, captchaType, bindCountDown);
				// The passed buttons are made unclickable right away, before the request returns.
				// The registration uses this listener with no buttons, so it relies on the
				// countdown to lock the button.
				for (Button button : buttons) {
					button.setClickable(false);
				}
			}
		}
	}

	/**
	 * 请求验证码
	 * @param email
	 */
	private void requestCaptcha(String email, String captchaType, final ViewClickUtil.CountDownCallback countDownTimer) {
		// Only onSuccess is overridden, so failures are handled by SimpleTaskCallBackListener's
		// own onFailed.
		SdkStrings.accountApi.sendCaptcha(email, captchaType, new SimpleTaskCallBackListener(mContext) {
			@Override
			public void onSuccess(Bundle taskResult) {
				ToastUtil.show(mContext, mContext.getResources().getString(ResourceUtil.getStringId(mContext, "bsgamesdk_string_send_captcha")));
				if (countDownTimer != null) {
					countDownTimer.start();
				}
			}
		});
	}

	/**
	 * 初始化页面的控件
	 */
	private void bindViews() {
		// Every view is found by a resource name resolved at runtime through ResourceUtil, so
		// renaming a layout id breaks the lookup without a compile error.
		titleText = findViewById(ResourceUtil.getId(mContext, "bsgamesdk_id_management_title"));
		backButton = findViewById(ResourceUtil.getId(mContext, "bsgamesdk_management_back"));
		closeImage = findViewById(ResourceUtil.getId(mContext, "bsgamesdk_id_management_close"));
		loginTypeText = findViewById(ResourceUtil.getId(mContext, "bsgamesdk_id_management_login_type"));
		loginTipText = findViewById(ResourceUtil.getId(mContext, "bsgamesdk_id_management_login_tip"));
		gridView = findViewById(ResourceUtil.getId(mContext, "bsgamesdk_id_management_login_gridview"));
		pageView = findViewById(ResourceUtil.getId(mContext, "bsgamesdk_layout_account_page"));
		modifyPwdView = findViewById(ResourceUtil.getId(mContext, "bsgamesdk_layout_account_modify_pwd"));
		modifyLoginTypeText = findViewById(ResourceUtil.getId(mContext, "bsgamesdk_id_modify_login_type"));
		oldPwdEdit = findViewById(ResourceUtil.getId(mContext, "bsgamesdk_id_old_pwd"));
		newPwdEdit = findViewById(ResourceUtil.getId(mContext, "bsgamesdk_id_new_pwd"));
		confirmPwdEdit = findViewById(ResourceUtil.getId(mContext, "bsgamesdk_id_confirm_pwd"));
		accountSubmitButton = findViewById(ResourceUtil.getId(mContext, "bsgamesdk_id_account_submit"));
		// registerEmailEdit, registerCaptchaEdit and registerPwdEdit use the same ids as
		// upEmailEdit, upCaptchaEdit and upPwdEdit below. findViewById therefore gives the same
		// views, and goBack's clearing of the register fields clears the inputs that
		// submitRegisterBind reads.
		registerEmailEdit = findViewById(ResourceUtil.getId(mContext, "bsgamesdk_id_et_up_email"));
		registerCaptchaEdit = findViewById(ResourceUtil.getId(mContext, "bsgamesdk_id_et_up_captcha"));
		registerPwdEdit = findViewById(ResourceUtil.getId(mContext, "bsgamesdk_id_et_up_pwd"));
		bindView = findViewById(ResourceUtil.getId(mContext, "bsgamesdk_layout_account_bind"));
		loginUserEdit = findViewById(ResourceUtil.getId(mContext, "bsgamesdk_id_et_user"));
		loginPwdEdit = findViewById(ResourceUtil.getId(mContext, "bsgamesdk_id_et_pwd"));
		forgetPwdText = findViewById(ResourceUtil.getId(mContext, "bsgamesdk_id_find_pwd"));
		registerButton = findViewById(ResourceUtil.getId(mContext, "bsgamesdk_account_register"));
		bindButton = findViewById(ResourceUtil.getId(mContext, "bsgamesdk_account_bind"));
		chooseAccountView = findViewById(ResourceUtil.getId(mContext, "bsgamesdk_layout_choose_account"));
		bindThirdButton = findViewById(ResourceUtil.getId(mContext, "bsgamesdk_id_bind_choose_third"));
		bindEmailButton = findViewById(ResourceUtil.getId(mContext, "bsgamesdk_id_bind_choose_email"));
		bindCautionText = findViewById(ResourceUtil.getId(mContext, "bsgamesdk_account_bind_choose_caution"));
		bindCancelText = findViewById(ResourceUtil.getId(mContext, "bsgamesdk_id_bind_cancel"));
		bindSubmitView = findViewById(ResourceUtil.getId(mContext, "bsgamesdk_layout_account_bind_submit"));
		bindAccountNameText = findViewById(ResourceUtil.getId(mContext, "bagamesdk_bind_account_name"));
		bindCancelButton = findViewById(ResourceUtil.getId(mContext, "bsgamesdk_account_bind_cancel"));
		bindSubmitButton = findViewById(ResourceUtil.getId(mContext, "bsgamesdk_account_bind_submit"));
		// The register-bind page is looked up by the id "bsgamesdk_id_bind_submit". This is a
		// different view from bindSubmitView, which uses "bsgamesdk_layout_account_bind_submit".
		registerView = findViewById(ResourceUtil.getId(mContext, "bsgamesdk_id_bind_submit"));
		upEmailEdit = findViewById(ResourceUtil.getId(mContext, "bsgamesdk_id_et_up_email"));
		upCaptchaEdit = findViewById(ResourceUtil.getId(mContext, "bsgamesdk_id_et_up_captcha"));
		upPwdEdit = findViewById(ResourceUtil.getId(mContext, "bsgamesdk_id_et_up_pwd"));
		agreeCheckBox = findViewById(ResourceUtil.getId(mContext, "bsgamesdk_id_up_checkboxAgree_custom"));
		upSubmitButton = findViewById(ResourceUtil.getId(mContext, "bsgamesdk_id_up_submit"));
		upGetCaptchaButton = findViewById(ResourceUtil.getId(mContext, "bsgamesdk_id_up_get_captcha"));
		unbindHintView = findViewById(ResourceUtil.getId(mContext, "bsgamesdk_layout_account_unbind_hint"));
		unbindConfirmButton = findViewById(ResourceUtil.getId(mContext, "bsgamesdk_id_unbind_confirm"));
		unbindHintTitleText = findViewById(ResourceUtil.getId(mContext, "bsgamesdk_id_unbind_hint_title"));
		unbindCaptchaView = findViewById(ResourceUtil.getId(mContext, "bsgamesdk_layout_account_unbind_captcha"));
		emailText = findViewById(ResourceUtil.getId(mContext, "bsgamesdk_account_email"));
		unbindCaptchaEdit = findViewById(ResourceUtil.getId(mContext, "bsgamesdk_account_unbind_captcha"));
		unbindGetCaptchaButton = findViewById(ResourceUtil.getId(mContext, "bsgamesdk_account_unbind_get_captcha"));
		unbindCaptchaSubmitButton = findViewById(ResourceUtil.getId(mContext, "bsgamesdk_account_unbind_captcha_submit"));
		unbindSuccessView = findViewById(ResourceUtil.getId(mContext, "bsgamesdk_layout_unbind_success"));
		unbindSuccessButton = findViewById(ResourceUtil.getId(mContext, "bsgamesdk_id_unbind_success"));
		tipSuccessView = findViewById(ResourceUtil.getId(mContext, "bsgamesdk_layout_tip_success"));
		tipTitleText = findViewById(ResourceUtil.getId(mContext, "bsgamesdk_account_tip_title"));
		tipMsgText = findViewById(ResourceUtil.getId(mContext, "bsgamesdk_account_tip_msg"));
		tipSubmitButton = findViewById(ResourceUtil.getId(mContext,"bsgamesdk_id_account_tip_submit"));
		containerLayout = findViewById(ResourceUtil.getId(mContext, "bsgamesdk_layout_account_container"));
		tipLayout = findViewById(ResourceUtil.getId(mContext, "bsgamesdk_account_tip"));
	}

	/**
	 * 创建账号相关的菜单
	 */
	private void buildAccountMenu() {
		// 解绑
		if (platformType == 0 && accountDetail != null
				&& accountDetail.thirdAccountList != null && accountDetail.thirdAccountList.size() > 0) {
			MenuItem menuItem = new MenuItem(0);
			menuItem.setAction(3);
			menuItem.setTitle(getString(ResourceUtil.getStringId(mContext, "bsgamesdk_string_account_unbind_email")));
			menuItem.setIconId(ResourceUtil.getDrawableId(mContext, "bsgamesdk_icon_bind"));
			menuItems.add(menuItem);
		}
		MenuItem modifyPwdItem = new MenuItem(1);
		modifyPwdItem.setAction(4);
		modifyPwdItem.setIconId(ResourceUtil.getDrawableId(mContext, "bsgamesdk_icon_modify_password"));
		modifyPwdItem.setTitle(getString(ResourceUtil.getStringId(mContext, "bsgamesdk_string_account_modify_password")));
		MenuItem itemLogout = new MenuItem(2);
		itemLogout.setAction(5);
		itemLogout.setIconId(ResourceUtil.getDrawableId(mContext, "bsgamesdk_icon_exit"));
		itemLogout.setTitle(getString(ResourceUtil.getStringId(mContext, "bsgamesdk_string_account_logout_account")));
		menuItems.add(modifyPwdItem);
		menuItems.add(itemLogout);
	}

	/**
	 * 创建绑定相关的菜单
	 */
	private void buildBindMenu() { // 绑定和解绑
		// Menu for platform 1. The first tile binds an email (action 2) when the account's email
		// is empty and unbinds (action 3) otherwise. When accountDetail is null it gets only its
		// icon.
		MenuItem menuItem = new MenuItem(0);
		if (accountDetail != null) {
			if (accountDetail.email.isEmpty()) {
				menuItem.setAction(2);
				menuItem.setTitle(getString(ResourceUtil.getStringId(mContext, "bsgamesdk_string_account_bind_email")));
			} else {
				menuItem.setAction(3);
				menuItem.setTitle(getString(ResourceUtil.getStringId(mContext, "bsgamesdk_string_account_unbind_email")));
			}
		}
		menuItem.setIconId(ResourceUtil.getDrawableId(mContext, "bsgamesdk_icon_bind"));
		MenuItem modifyPwdItem = new MenuItem(1);
		modifyPwdItem.setAction(4);
		modifyPwdItem.setIconId(ResourceUtil.getDrawableId(mContext, "bsgamesdk_icon_modify_password"));
		modifyPwdItem.setTitle(getString(ResourceUtil.getStringId(mContext, "bsgamesdk_string_account_modify_password")));
		MenuItem itemLogout = new MenuItem(2);
		itemLogout.setAction(5);
		itemLogout.setIconId(ResourceUtil.getDrawableId(mContext, "bsgamesdk_icon_exit"));
		itemLogout.setTitle(getString(ResourceUtil.getStringId(mContext, "bsgamesdk_string_account_logout_account")));
		menuItems.add(menuItem);
		menuItems.add(modifyPwdItem);
		menuItems.add(itemLogout);
	}

	/**
	 * 创建游客绑定相关的菜单
	 */
	private void buildTouristMenu() {
		// Tourist menu: tourist bind (action 1), change password (4), log out (5).
		MenuItem menuItem = new MenuItem(0);
		menuItem.setAction(1);
		menuItem.setIconId(ResourceUtil.getDrawableId(mContext, "bsgamesdk_icon_bind"));
		menuItem.setTitle(getString(ResourceUtil.getStringId(mContext, "bsgamesdk_string_account_tourist_bind")));
		MenuItem modifyPwdItem = new MenuItem(1);
		modifyPwdItem.setAction(4);
		modifyPwdItem.setIconId(ResourceUtil.getDrawableId(mContext, "bsgamesdk_icon_modify_password"));
		modifyPwdItem.setTitle(getString(ResourceUtil.getStringId(mContext, "bsgamesdk_string_account_modify_password")));
		MenuItem itemLogout = new MenuItem(2);
		itemLogout.setAction(5);
		itemLogout.setIconId(ResourceUtil.getDrawableId(mContext, "bsgamesdk_icon_exit"));
		itemLogout.setTitle(getString(ResourceUtil.getStringId(mContext, "bsgamesdk_string_account_logout_account")));
		menuItems.add(menuItem);
		menuItems.add(modifyPwdItem);
		menuItems.add(itemLogout);
	}

	/**
	 * 初始化数据和一些提示信息
	 */
	private void initData() {
		// Cleared first so that the items added later by the handler are not appended to an older
		// menu.
		menuItems.clear();

		Bundle bundle = getIntent().getExtras();
		extrasBundle = bundle;
		if (bundle != null) {
			callingPid = bundle.getInt("CallingPid");
		}

		UserParcelable storeUser = new UserInfoStore(mContext).getUser();
		TouristUserParceable tourist = new TouristUserStore(mContext).getTouristUser();

		// A stored user or a stored tourist is enough to fetch details. The handler later decides
		// which of the two is used, checking the user first.
		if (SdkStrings.userValidator.isValidUser(storeUser) || SdkStrings.userValidator.isValidTourist(tourist)) {
			SdkStrings.accountApi.getAccountDetail(new SimpleTaskCallBackListener(mContext) {
				@Override
				public void onFailed(Bundle taskResult) {
					// On failure the base listener runs first and the activity then closes without
					// calling finishing, so no result is stored for callingPid.
					super.onFailed(taskResult);
					finish();
				}

				@Override
				public void onSuccess(Bundle taskResult) {
					accountDetail = taskResult.getParcelable("accountDetail");
					// The menu is built through the handler rather than inline, so that work runs
					// on the looper the handler was created with.
					handler.sendEmptyMessage(1);
					ProgressDialogHelper.dismiss();
				}
			});
		} else {
			// With no usable identity, the caller gets result -1 with error code 101. The early
			// return skips the countdown and caution-text setup, and onCreate still goes on to
			// registerListeners.
			platformType = -1;
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("result", -1);
				jsonObject.put("error_msg", getResources().getString(
						ResourceUtil.getStringId(mContext, "bsgamesdk_error_valuef101")));
				jsonObject.put("error_code", 101);
			} catch (JSONException e) {
				LogUtils.printExceptionStackTrace(e);
			}
			finishing(jsonObject);
			return;
		}
		// 注册时候获取验证码的倒计时
		bindCountDown = new ViewClickUtil.CountDownCallback() {
			@Override
			public void onTick(long millisUntilFinished) {
				if (upGetCaptchaButton != null) {
					// The remaining time is shown in whole seconds by integer division, so 59999
					// ms shows "59s" and 999 ms shows "0s".
					String back = (millisUntilFinished / 1000) + "s";
					upGetCaptchaButton.setText(back); // 倒计时的文本内容
					upGetCaptchaButton.setClickable(false);
					upGetCaptchaButton.setTextColor(getResources().getColor(
							ResourceUtil.getColorId(mContext, "bsgamesdk_color_text_999999")));
				}
			}

			@Override
			public void onFinish() {   //获取验证码的倒计时结束，获取验证码按钮的显示
				if (upGetCaptchaButton != null) {
					upGetCaptchaButton.setClickable(true);
					upGetCaptchaButton.setText(getResources().getString(
							ResourceUtil.getStringId(mContext, "bsgamesdk_string_get_captcha")));
					upGetCaptchaButton.setTextColor(getResources().getColor(
							ResourceUtil.getColorId(mContext, "bsgamesdk_color_text_50BBE5"))
					);
				}
			}
		};
		// 解绑时候获取验证码的倒计时
		unbindCountDown = new ViewClickUtil.CountDownCallback() {
			@Override
			public void onTick(long millisUntilFinished) {
				// Same countdown display as bindCountDown, but for the unbind page's captcha
				// button.
				if (unbindGetCaptchaButton != null) {
					String back = (millisUntilFinished / 1000) + "s";
					unbindGetCaptchaButton.setText(back); // 倒计时的文本内容
					unbindGetCaptchaButton.setClickable(false);
					unbindGetCaptchaButton.setTextColor(getResources().getColor(
							ResourceUtil.getColorId(mContext, "bsgamesdk_color_text_999999")));
				}
			}

			@Override
			public void onFinish() {   //获取验证码的倒计时结束，获取验证码按钮的显示
				if (unbindGetCaptchaButton != null) {
					unbindGetCaptchaButton.setClickable(true);
					unbindGetCaptchaButton.setText(getResources().getString(
							ResourceUtil.getStringId(mContext, "bsgamesdk_string_get_captcha")));
					unbindGetCaptchaButton.setTextColor(getResources().getColor(
							ResourceUtil.getColorId(mContext, "bsgamesdk_color_text_50BBE5"))
					);
				}
			}
		};
		bindButton.setText(ResourceUtil.getStringId(mContext, "bsgamesdk_string_account_bind_submit"));
		//设置注意事项文字加粗
		String cautionText = getResources().getString(ResourceUtil.getStringId(mContext, "bsgamesdk_string_account_bind_caution"));
		SpannableString spannableString = new SpannableString(cautionText);
		// Bolds the first two characters of the caution string, which must be at least two
		// characters long or setSpan throws.
		spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, 2, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		bindCautionText.setText(spannableString);
	}

	/**
	 * 主要是判断是否绑定了邮箱
	 */
	private boolean hasBoundEmail() {
		// Missing details count as no bound email, so password change is refused for accounts
		// other than platform 0.
		if (accountDetail == null) {
			return false;
		}
		return !accountDetail.email.isEmpty();
	}

	/**
	 * Created when the activity is constructed, on the looper of the thread that builds it.
	 * Message 1 comes from the account-detail callback, and message 2 shows the container again.
	 */
	final Handler handler = new Handler(Looper.myLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				// The stored user and tourist are read again here instead of reusing the ones read
				// in initData.
				UserParcelable user = new UserInfoStore(mContext).getUser();
				TouristUserParceable touristUser = new TouristUserStore(mContext).getTouristUser();

				if (SdkStrings.userValidator.isValidUser(user)) {
					if (user.platform == 0) {
						platformType = 0;
						buildAccountMenu();
						// 刷新已经绑定的帐号信息
						if (accountDetail == null || accountDetail.thirdAccountList == null || accountDetail.thirdAccountList.size() <= 0) {
							loginTipText.setText(ResourceUtil.getStringId(mContext, "bsgamesdk_string_account_email"));
							String email = accountDetail != null ? StringUtil
									.formatEmail(accountDetail.email) : "";
							loginTypeText.setText(email);
						} else {
							loginTipText.setText(ResourceUtil.getStringId(mContext, "bsgamesdk_string_account_type"));
							loginTypeText.setText(ResourceUtil.getStringId(mContext, "bsgamesdk_string_account_email_no_colon"));
						}
					} else if (user.platform == 1) {
						buildBindMenu();
						platformType = 1;
						loginTipText.setText(ResourceUtil.getStringId(mContext, "bsgamesdk_string_account_type"));
						loginTypeText.setText(ResourceUtil.getStringId(mContext, "bsgamesdk_string_account_google"));
					} else {
						buildAccountMenu();
						loginTipText.setText(ResourceUtil.getStringId(mContext, "bsgamesdk_string_account_email"));
						loginTypeText.setText(ResourceUtil.getStringId(mContext, "bsgamesdk_string_account_email"));
					}
				} else if (SdkStrings.userValidator.isValidTourist(touristUser)) {
					buildTouristMenu();
					platformType = 3;
					String nickname = touristUser.nickname;
					loginTipText.setText(ResourceUtil.getStringId(mContext, "bsgamesdk_string_account_tourist"));
					loginTypeText.setText(nickname);
				} else {
					// This branch is reached if both identities became invalid between initData
					// and the reply. It reports the same -1/101 result and returns before any
					// adapter is set.
					platformType = -1;
					JSONObject jsonObject = new JSONObject();
					try {
						jsonObject.put("result", -1);
						jsonObject.put("error_msg", getResources().getString(
								ResourceUtil.getStringId(mContext, "bsgamesdk_error_valuef101")));
						jsonObject.put("error_code", 101);
					} catch (JSONException e) {
						LogUtils.printExceptionStackTrace(e);
					}
					finishing(jsonObject);
					return;
				}
				// A new adapter is made for each message 1. The click listener passes the grid
				// position to onMenuItemClick, which reads the action code from menuItems.
				menuAdapter = new MenuAdapter(menuItems, mContext);
				gridView.setAdapter(menuAdapter);
				gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
											int position, long id) {
						onMenuItemClick(position);
					}
				});
			}

			if (msg.what == 2) {
				containerLayout.setVisibility(View.VISIBLE);
			}
		}
	};

	/**
	 * 处理菜单项的点击动作
	 *
	 * @param position 菜单项的位置索引
	 */
	private void onMenuItemClick(int position) {
		// Ignores positions outside the current list.
		if (position >= menuItems.size()) {
			return;
		}
		int action = menuItems.get(position).getAction();
		switch (action) {
			case 1: // 游客绑定
				startTouristBind();
				break;
			case 2: // 绑定邮箱
				currentLayout = "bsgamesdk_layout_account_bind";
				switchViewsBack(pageView,bindView);
				backButton.setVisibility(View.VISIBLE);
				closeImage.setVisibility(View.GONE);
				titleText.setText(ResourceUtil.getStringId(mContext, "bsgamesdk_string_account_bind_email"));
				break;
			case 3: // 解绑
				// The unbind title depends on the type of the first linked account: type 4 picks
				// one hint title and any other type, including the default 1, picks the other.
				int type = 1;
				if (accountDetail != null && accountDetail.thirdAccountList != null
						&& accountDetail.thirdAccountList.size() > 0) {
					type = accountDetail.thirdAccountList.get(0).getType();
				}
				currentLayout = "bsgamesdk_layout_account_unbind_hint";
				switchViewsBack(pageView,unbindHintView);
				backButton.setVisibility(View.VISIBLE);
				closeImage.setVisibility(View.GONE);
				titleText.setText(ResourceUtil.getStringId(mContext, "bsgamesdk_string_account_unbind_account"));
				if (type == 4) {
					unbindHintTitleText.setText(ResourceUtil.getStringId(mContext, "bsgamesdk_string_account_unbind_title_apple"));
				} else {
					unbindHintTitleText.setText(ResourceUtil.getStringId(mContext, "bsgamesdk_string_account_unbind_title_google"));
				}
				break;
			case 4: // 修改密码
				// Platform 0 opens the password page directly. Other platforms must have a bound
				// email first, otherwise a toast asks the user to bind one.
				if (platformType == 0) {
					currentLayout = "bsgamesdk_layout_account_modify_pwd";
					switchViewsBack(pageView,modifyPwdView);
					backButton.setVisibility(View.VISIBLE);
					closeImage.setVisibility(View.GONE);
					titleText.setText(ResourceUtil.getStringId(mContext, "bsgamesdk_string_account_modify_password"));
					if (accountDetail != null) {
						String email = StringUtil.formatEmail(accountDetail.email);
						modifyLoginTypeText.setText(email);
					}
				} else if (!hasBoundEmail()) { // 判断是否已经绑定邮箱
					ToastUtil.show(mContext, getString(ResourceUtil.getStringId(mContext, "bsgamesdk_string_account_need_bind_email")));
				} else {
					currentLayout = "bsgamesdk_layout_account_modify_pwd";
					switchViewsBack(pageView,modifyPwdView);
					backButton.setVisibility(View.VISIBLE);
					closeImage.setVisibility(View.GONE);
					titleText.setText(ResourceUtil.getStringId(mContext, "bsgamesdk_string_account_modify_password"));
					if (accountDetail != null) {
						String email = StringUtil.formatEmail(accountDetail.email);
						modifyLoginTypeText.setText(email);
					}
				}
				break;
			case 5: // 注销
				try {
					// Logging out returns the stored login info with needLogin "1" added. If that
					// info is not valid JSON, the exception is swallowed and the screen stays
					// open.
					String loginInfo = new LoginResultHolder(this).getUserInfo();
					JSONObject jsonObject = new JSONObject(loginInfo);
					jsonObject.put("needLogin", "1");
					finishing(jsonObject);
				} catch (JSONException exception) {

				}
				break;
			default:
				break;
		}
	}

	/**
	 * view动画管理切换，firstView向右滑出，secondView从左侧滑入，返回时使用
	 */
	private void switchViews(View firstView,View secondView) {
		// Used by goBack: the animations are started first, then the visibility changes.
		startBAnimation(moveToViewRight(), firstView);
		startBAnimation(moveLeftToViewLocation(), secondView);
		firstView.setVisibility(View.GONE);
		secondView.setVisibility(View.VISIBLE);
	}
	/*
	* view动画管理切换，firstView向左滑出，secondView从右侧滑入
	 */
	private void switchViewsBack(View firstView,View secondView) {
		// Used when moving forward: visibility changes first, then the animations start.
		firstView.setVisibility(View.GONE);
		secondView.setVisibility(View.VISIBLE);
		startBAnimation(moveToViewLeft(), firstView);
		startBAnimation(moveRightToViewLocation(), secondView);
	}


	/**
	 * 注册页面上的控件事件处理
	 */
	private void registerListeners() {
		closeImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closing reports result -1 with code 91002 and the cancel-login message.
				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("result", -1);
					jsonObject.put("error_msg", getResources().getString(
							ResourceUtil.getStringId(mContext, "bsgamesdk_cancle_login")));
					jsonObject.put("error_code", 91002);
				} catch (JSONException e) {
					LogUtils.printExceptionStackTrace(e);
				}
				finishing(jsonObject);
			}
		});
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goBack();
			}
		});
		//修改密码的提交按钮
		accountSubmitButton.setOnClickListener(new ViewClickUtil.NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				if (ViewClickUtil.checkPasswordInput(mContext, oldPwdEdit,
						newPwdEdit, confirmPwdEdit)) {
					submitModifyPassword();
				}
			}
		});
		tipSubmitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The states are 0 password changed, 1 bound and 2 register-bound. States 0 and 1
				// ask the caller to log in again.
				if (resultState == 0) {
					try {
						String loginInfo = new LoginResultHolder(AccountManagerActivity.this).getUserInfo();
						JSONObject jsonObject = new JSONObject(loginInfo);
						jsonObject.put("needLogin", "1");
						finishing(jsonObject);
					} catch (JSONException exception) {

					}
				} else if (resultState == 1) {
					try {
						String loginInfo = new LoginResultHolder(AccountManagerActivity.this).getUserInfo();
						JSONObject jsonObject = new JSONObject(loginInfo);
						jsonObject.put("needLogin", "1");
						finishing(jsonObject);
					} catch (JSONException exception) {

					}
				} else if (resultState == 2) {
					// Register-bind returns the stored login info unchanged. If that info cannot
					// be parsed, the activity just closes without storing a result or waking the
					// waiter.
					try {
						finishing(new JSONObject(new LoginResultHolder(AccountManagerActivity.this).getUserInfo()));
					} catch (JSONException exception) {
						AccountManagerActivity.this.finish();
					}
				}
			}
		});
		registerButton.setOnClickListener(new ViewClickUtil.NoDoubleClickListener() {

            @Override
            public void onNoDoubleClick(View v) {
                // The name "bsgamesdk_layout_account_resigter" is spelled this way and must match
                // the branch in goBack exactly.
                currentLayout = "bsgamesdk_layout_account_resigter";
                switchViewsBack(bindView,registerView);
            }
        });

		// This button uses a plain OnClickListener, so double taps are not filtered, unlike the
		// other submit buttons.
		upSubmitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                submitRegisterBind();
            }
        });

		bindButton.setOnClickListener(new ViewClickUtil.NoDoubleClickListener() {

            @Override
            public void onNoDoubleClick(View v) {
                // Checks both fields here. loginAndBind then runs its own single-field check
                // before calling checkBind.
                if (ViewClickUtil.checkInput(mContext, loginUserEdit, loginPwdEdit)) {
                    loginAndBind();
                }
            }
        });
		forgetPwdText.setOnClickListener(new ViewClickUtil.NoDoubleClickListener() {

            @Override
            public void onNoDoubleClick(View v) {
                // The container is hidden while the web page is shown. onActivityResult makes it
                // visible again for request 3001 with result 3002.
                containerLayout.setVisibility(View.INVISIBLE);
                WebActivity.goWebActivity(AccountManagerActivity.this, "",
                        getResources().getString(ResourceUtil.getStringId(mContext, "bsgamesdk_string_forget_pwd")),
                        0);
            }
        });
		bindCancelText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goBack();
			}
		});
		//选择第三方绑定的情况
		bindThirdButton.setOnClickListener(new ViewClickUtil.NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View view) {
				// Choosing the first option stores bind type "2", and choosing the second stores
				// "1"; see chooseBindType.
				chooseBindType(1);
			}
		});
		//选择邮箱绑定的情况
		bindEmailButton.setOnClickListener(new ViewClickUtil.NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View view) {
				chooseBindType(2);
			}
		});
		bindSubmitButton.setOnClickListener(new ViewClickUtil.NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View view) {
				submitBindCode(bindType);
			}
		});
		bindCancelButton.setOnClickListener(new ViewClickUtil.NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View view) {
				goBack();
			}
		});
		// Captcha type "2" is used for register-bind codes, and the unbind page below requests
		// type "0".
		upGetCaptchaButton.setOnClickListener(
				new SendCaptchaClickListener(upEmailEdit, "2"));
		unbindConfirmButton.setOnClickListener(new ViewClickUtil.NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View view) {
				switchViewsBack(unbindHintView,unbindCaptchaView);
				currentLayout = "bsgamesdk_layout_account_unbind_captcha";
				if (accountDetail != null) {
					emailText.setText(StringUtil.formatEmail(accountDetail.email));
				}
			}
		});
		unbindGetCaptchaButton.setOnClickListener(new ViewClickUtil.NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View view) {
				// Reads accountDetail.email directly. By this point the unbind page has been
				// reached from a menu built after the details loaded.
				requestCaptcha(accountDetail.email, "0",
						unbindCountDown);
			}
		});
		unbindCaptchaSubmitButton.setOnClickListener(new ViewClickUtil.NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View view) {
				if (!unbindCaptchaEdit.getText().toString().trim().isEmpty()) {
					// This local bindType hides the field. It is the first linked account's type,
					// or 1 when there is none, and is sent as text.
					int bindType = 1;
					if (accountDetail != null && accountDetail.thirdAccountList != null
							&& accountDetail.thirdAccountList.size() > 0) {
						bindType = accountDetail.thirdAccountList.get(0).getType();
					}
					submitUnbind(String.valueOf(bindType));
				} else {
					ToastUtil.show(mContext, mContext.getResources().getString(
							ResourceUtil.getStringId(mContext, "bsgamesdk_string_please_input_captcha_toast")));
				}

			}
		});
		unbindSuccessButton.setOnClickListener(new ViewClickUtil.NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View view) {
				// Reports result 1 with the unbind-success message, reusing code 91002.
				platformType = 0;
				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("result", 1);
					jsonObject.put("error_msg", getResources().getString(
							ResourceUtil.getStringId(mContext, "bsgamesdk_string_unbind_success")));
					jsonObject.put("error_code", 91002);
				} catch (JSONException e) {
					LogUtils.printExceptionStackTrace(e);
				}
				finishing(jsonObject);
			}
		});
		tipLayout.setOnClickListener(new ViewClickUtil.NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View view) {
				Intent intent = new Intent(mContext, AccountTipsActivity.class);
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without the SDK's application context the screen closes at once, before any layout or
		// result handling.
		if (SdkStrings.appContext == null) {
			finish();
			return;
		}
		mContext = this;
		// 设置布局显示
		setContentView(ResourceUtil.getLayoutId(mContext, "bsgamesdk_activity_account_management"));
		// The order matters: initData and registerListeners both use the view fields that
		// bindViews fills.
		bindViews();
		initData();
		registerListeners();
	}

	/**
	 * 保存结果并唤醒等待结果的调用方，然后关闭页面
	 *
	 * @param jsonObject 返回给调用方的数据
	 */
	protected void finishing(JSONObject jsonObject) {
		// A null result still wakes the waiter and closes the activity, but stores nothing.
		if (jsonObject != null)
			LoginResultHolder.results.put(callingPid, jsonObject.toString());
		// If no lock is registered for callingPid, the synchronized statement throws a
		// NullPointerException. The catch absorbs it, so finish() still runs.
		Integer lock = LoginResultHolder.locks.get(callingPid);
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
		// Result code 512 is handled for any request code. The "result" string "backPress"
		// restores the hidden container, and any other value is parsed as JSON and passed to
		// finishing. Parse errors are ignored and leave the screen as it is.
		if (resultCode == 512 && data != null) {
			try {
				String msg = data.getStringExtra("result");
				if (TextUtils.equals("backPress", msg)) {
					containerLayout.setVisibility(View.VISIBLE);
				} else {
					finishing(new JSONObject(msg));
				}
			} catch (Exception e) {

			}
		}

		if (requestCode == 3001 && resultCode == 3002) {
			if (data != null) {
				String state = data.getStringExtra("type_js");
				// The "type_js" value "1" clears the bind page's password field. The container is
				// shown again in every case.
				if ("1".equals(state)) {
					loginPwdEdit.setText("");
				}
			}
			containerLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onBackPressed() {
		goBack();
	}

	@Override
	protected void onDestroy() {
		// Stops pending ticks so they do not update views after destroy, and drops the references.
		if (bindCountDown != null) {
			bindCountDown.cancel();
			bindCountDown = null;
		}
		if (unbindCountDown != null) {
			unbindCountDown.cancel();
			unbindCountDown = null;
		}
		super.onDestroy();
	}

	/**
	 * 点击返回按钮后根据页面显示调用的处理事件
	 */
	private void goBack() {
		// On the main page Back does nothing; leaving is only possible with the close icon or a
		// menu action.
		if (TextUtils.equals(currentLayout, "bsgamesdk_layout_account_page")) {
			return;
		} else if (TextUtils.equals(currentLayout, "bsgamesdk_layout_account_bind")) {
			switchViews(bindView,pageView);
            // Branches that return to the main page restore the close icon and fall through to
            // reset the title. Branches that return early keep the current title.
            currentLayout = "bsgamesdk_layout_account_page";
			backButton.setVisibility(View.GONE);
			closeImage.setVisibility(View.VISIBLE);
		} else if (TextUtils.equals(currentLayout, "bsgamesdk_layout_account_modify_pwd")){
			switchViews(modifyPwdView,pageView);
			currentLayout = "bsgamesdk_layout_account_page";
			backButton.setVisibility(View.GONE);
			closeImage.setVisibility(View.VISIBLE);
			oldPwdEdit.setText("");
			newPwdEdit.setText("");
			confirmPwdEdit.setText("");
		} else if (TextUtils.equals(currentLayout, "bsgamesdk_layout_account_resigter")) {
            switchViews(registerView,bindView);
            currentLayout = "bsgamesdk_layout_account_bind";
            // These fields are the same views as the register-bind inputs, so the form is empty
            // when opened again.
            registerEmailEdit.setText("");
            registerPwdEdit.setText("");
            registerCaptchaEdit.setText("");
            return;
        } else if (TextUtils.equals(currentLayout, "bsgamesdk_layout_choose_account")) {
			switchViews(chooseAccountView,bindView);
			currentLayout = "bsgamesdk_layout_account_bind";
			return;
		} else if (TextUtils.equals(currentLayout, "bsgamesdk_layout_account_bind_submit")) {
			switchViews(bindSubmitView,chooseAccountView);
			currentLayout = "bsgamesdk_layout_choose_account";
			return;
		} else if (TextUtils.equals(currentLayout, "bsgamesdk_layout_account_unbind_hint")) {
			switchViews(unbindHintView,pageView);
			currentLayout = "bsgamesdk_layout_account_page";
			closeImage.setVisibility(View.VISIBLE);
			backButton.setVisibility(View.GONE);
		} else if (TextUtils.equals(currentLayout, "bsgamesdk_layout_account_unbind_captcha")) {
			switchViews(unbindCaptchaView,unbindHintView);
			currentLayout = "bsgamesdk_layout_account_unbind_hint";
			return;
		} else {
			return;
		}
		titleText.setText(ResourceUtil.getStringId(mContext, "bsgamesdk_string_account_management"));
	}

	/**
	 * The first type shows one account name and sets bindType "2", the second shows the other and
	 * sets "1". Any other value leaves bindType unchanged but still opens the submit page.
	 */
	private void chooseBindType(int type) {
		if (type == 1) {
			bindAccountNameText.setText(ResourceUtil.getStringId(mContext, "bsgamesdk_string_account_google_character"));
			bindType = "2";
		} else if (type == 2){
			bindAccountNameText.setText(ResourceUtil.getStringId(mContext, "bsgamesdk_string_account_keep_email"));
			bindType = "1";
		}
		switchViewsBack(chooseAccountView,bindSubmitView);
		currentLayout = "bsgamesdk_layout_account_bind_submit";
	}
}
