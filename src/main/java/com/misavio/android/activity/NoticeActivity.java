/*
 * Fetches a Notice in the background behind a progress dialog and turns the outcome into a result
 * for a caller waiting under callingPid. onCreate copies the launch extras into DefaultUserValues
 * and starts loadNotice, but only when the "intent" extra is "notice". A status of 1 goes through
 * onBackPressed to LoginResultHolder.notifyResult(false). Any other status stores an error JSON
 * through reportError and finishing. A fetch exception posts to handler, which also notifies false
 * and closes the screen.
 */
package com.misavio.android.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.peltatia.base.api.BaseSdkExceptionCode;
import com.peltatia.base.api.SdkStrings;
import com.peltatia.base.api.model.Notice;
import com.peltatia.base.api.model.DefaultUserValues;
import com.peltatia.base.api.utils.LogUtils;
import com.peltatia.base.api.utils.ProgressDialogHelper;
import com.misavio.android.helper.LoginResultHolder;
import com.misavio.android.utils.ResourceUtil;
import com.misavio.android.utils.ToastUtil;

import org.json.JSONObject;

public class NoticeActivity extends BaseActivity {

	/**
	 * Set to this in onCreate and used for resource lookups and the LoginResultHolder in
	 * onBackPressed.
	 */
	private Context context;
	/**
	 * Set by a launch with the "notice" extra; it is the key into both LoginResultHolder maps.
	 */
	private int callingPid;
	private Bundle extras;
	private TextView titleView;
	private Button noticeButton;
	private View noticeLayout;
	/**
	 * Chosen in onPostExecute from the notice status; it decides whether onBackPressed cancels
	 * quietly or reports error 91001.
	 */
	private boolean closeOnBack = true;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			LoginResultHolder helper = new LoginResultHolder(
					NoticeActivity.this);
			helper.notifyResult(callingPid, false);
			finish();
		}
	};

	/**
	 * The JSON is stored before the lock is notified, so the woken caller can read it. With no
	 * lock for callingPid, the synchronized block throws, the exception is caught, and
	 * the activity still finishes.
	 */
	protected void finishing(final JSONObject jsonObj) {
		if (jsonObj != null) {
			LoginResultHolder.results.put(callingPid, jsonObj.toString());
		}
		final Integer lock = LoginResultHolder.locks.get(callingPid);
		try {
			// wake the caller waiting for this result
			synchronized (lock) {
				lock.notifyAll();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		finish();
	}
	/**
	 * Wraps a code and message as {"result":-1,"error_code":code,"error_msg":msg}. If a put fails,
	 * the partly filled object is still passed on, so the waiting caller is always woken.
	 */
	private void reportError(final int code,final String msg){
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("result", -1);
			jsonObj.put("error_code", code);
			jsonObj.put("error_msg", msg);
		} catch (Exception e) {
			LogUtils.printExceptionStackTrace(e);
		}
		finishing(jsonObj);
	}

	@Override
	public void onBackPressed() {
		// The notice button also lands here, so a tap and the back key share this logic.
		if (closeOnBack) {
			try {
				final LoginResultHolder helper = new LoginResultHolder(
						(Activity) context);
				helper.notifyResult(callingPid, false);
				finish();
			}catch (Throwable e){
				// Reached only if the notify itself throws; the cancel is then delivered as stored
				// error 6001.
				reportError(6001,getResources().getString(ResourceUtil.getStringId(context, "bsgamesdk_user_login_cancel")));
			}
		} else {
			// For example, a notice with status 0 ends here and stores
			// {"result":-1,"error_code":91001,...}.
			reportError(91001, getResources().getString(ResourceUtil.getStringId(context, "bsgamesdk_close_login")));
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without the SDK's application context nothing below can work, so the screen closes at
		// once.
		if (SdkStrings.appContext == null){
			finish();
			return;
		}
		setContentView(ResourceUtil.getLayoutId(this,
				"bsgamesdk_activity_notice"));
		this.context = this;
		this.extras = getIntent().getExtras();
		// Any other launch leaves the layout empty; no load starts and the screen does not close
		// by itself.
		if (extras != null && "notice".equals(extras.getString("intent"))) {
			try {
				//获取传入数据
				DefaultUserValues.appId = extras.getString("appId");
				DefaultUserValues.channel = extras.getString("channel");
				DefaultUserValues.serverId = extras.getString("serverId");
				DefaultUserValues.merchantId = extras.getString("merchantId");
				DefaultUserValues.key = extras.getString("key");
				DefaultUserValues.appKey = extras.getString("appKey");
				// Bundle.getInt returns 0 when the key is absent, so callingPid defaults to 0.
				callingPid = extras.getInt("CallingPid");
			} catch (Exception e) {
				LogUtils.printExceptionStackTrace(e);
			}

			noticeLayout = findViewById(ResourceUtil.getId(
					context, "bsgamesdk_id_noticeLayout"));
			final TextView noticeContentView = findViewById(ResourceUtil.getId(
					context, "bsgamesdk_id_notice_content"));
			final ImageView noticeImageView = findViewById(ResourceUtil.getId(
					context, "bsgamesdk_id_notice_img"));
			noticeButton = findViewById(ResourceUtil.getId(
					context, "bsgamesdk_id_notice_btn"));
			titleView = findViewById(ResourceUtil.getId(context,
					"bsgamesdk_title_content"));

			noticeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					onBackPressed();
				}
			});
			titleView.setText(getResources().getString(
					ResourceUtil.getStringId(context, "bsgamesdk_notice")));

			// Hidden while the notice loads.
			noticeLayout.setVisibility(View.GONE);

			// Shown here and dismissed in onPostExecute or onDestroy, whichever runs first.
			ProgressDialogHelper.show(context, null, ResourceUtil
					.getStringId(context, "bsgamesdk_loading"), true,
					false);
			loadNotice();
			
		}
	}

	@Override
	protected void onDestroy() {
		if (handler != null) {
			// Drops any failure message still queued, so handleMessage cannot run after the
			// activity is gone.
			handler.removeCallbacksAndMessages(null);
		}
		ProgressDialogHelper.dismiss();
		super.onDestroy();
	}

	private void loadNotice() {
		new AsyncTask<Void, String, Notice>() {
			@Override
			protected Notice doInBackground(Void... args) {
				try {
					// Runs off the main thread; the network call must not block the UI.
					Notice notice = SdkStrings.apiClient.getNotice(context);
					LogUtils.d("notice",notice.toString());
					return notice;
				} catch (BaseSdkExceptionCode e) {
					LogUtils.printExceptionStackTrace(e);
					int code = e.mCode;
					String msg = e.getMessage();
					if (code == BaseSdkExceptionCode.E_FAIL){
						LogUtils.d(msg);
					} else {
						LogUtils.d(BaseSdkExceptionCode.getErrorMessage(code));
					}
					// The empty Message only serves as a signal; handleMessage ignores its
					// contents.
					handler.sendMessage(new Message());
					return null;
				}
			}

			@Override
			protected void onPostExecute(Notice result) {
				ProgressDialogHelper.dismiss();
				// A null result means the failure path above already signalled the handler, so
				// only the dialog is closed here.
				if (result != null) {
					if (result.getStatus() == 1) {
						closeOnBack = true;
					} else {
						closeOnBack = false;
					}
					onBackPressed();
				}
			}

			@Override
			protected void onProgressUpdate(String... values) {
				// A null array is skipped; otherwise only the first string is shown as a toast.
				if (values == null) {
					return;
				}
				ToastUtil.show(context, values[0]);
			}

		}.execute();
	}


}
