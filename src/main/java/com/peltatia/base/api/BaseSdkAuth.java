/*
 * Turns JSON bodies from the account, payment and configuration endpoints into SDK objects, and
 * carries the signed-in user's session across Android parcels. Nearly every parser first passes
 * the body through checkIsJSONObject and, in most cases, checkJSONResponse. Each JSONException is
 * rethrown as BaseSdkExceptionCode, except in the coupon parser, which returns null. Static
 * parsers return new values. Instance parsers write into the fields of one BaseSdkAuth, so later
 * calls such as parseMyInfoResponse or mergeMyInfo refine a session built by a login, renew or
 * refresh parse. Parcel reads and writes use one fixed field order.
 */
package com.peltatia.base.api;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.peltatia.base.api.model.Coupon;
import com.peltatia.base.api.model.CountryItem;
import com.peltatia.base.api.model.DefaultUserValues;
import com.peltatia.base.api.model.MyCardOrder;
import com.peltatia.base.api.model.Notice;
import com.peltatia.base.api.model.OrdersResponse;
import com.peltatia.base.api.model.RSAModel;
import com.peltatia.base.api.model.SwitchConfig;
import com.peltatia.base.api.model.TouristUserParceable;
import com.peltatia.base.api.model.UserInfoStore;
import com.peltatia.base.api.model.UserParcelable;
import com.peltatia.base.api.utils.CountryCache;
import com.peltatia.base.api.utils.LogUtils;
import com.peltatia.base.api.utils.SignVerifier;
import com.peltatia.base.api.collection.EventLogger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Holds one user session: ids, tokens, expiry strings, profile data and optional RSA, coupon and
 * notice objects. Its public fields are filled in place by the instance parsers and merge methods.
 */
public class BaseSdkAuth implements Parcelable{

    public String mMid;
    public String mAccessKey;
    /**
     * Set by parseExpires to a point two thirds of the way from now to the server expiry, as a
     * decimal string.
     */
    public String mExpires;
    /**
     * The raw expires value from the server, or the 30-day default when the response has none.
     */
    public String mLongExpires;
    public String mUName;
    public String mAvatar;
    public String mBig_Avatar;
    /**
     * False only after a login, tourist login or renew response with code E_GAME_NOT_ACTIVEABLE,
     * or when is_bind or the cached activation string says so.
     */
    public boolean mActivate;
    public RSAModel mRsa;
    public Coupon mCoupon;
    public Notice mNotice;
    /**
     * Set from a non-empty refresh_token, or copied from a cached user.
     */
    public String third_accessKey;	
	
	public BaseSdkAuth() {
		super();
	}

    /**
     * Reads values in exactly the order writeToParcel writes them; the boolean comes in as one
     * byte where any non-zero value means true.
     */
    protected BaseSdkAuth(Parcel in) {
        mMid = in.readString();
        mAccessKey = in.readString();
        third_accessKey = in.readString();
        mExpires = in.readString();
        mLongExpires = in.readString();
        mUName = in.readString();
        mAvatar = in.readString();
        mBig_Avatar = in.readString();
        mActivate = in.readByte() != 0;
        mRsa = in.readParcelable(RSAModel.class.getClassLoader());
        mCoupon = in.readParcelable(Coupon.class.getClassLoader());
        mNotice = in.readParcelable(Notice.class.getClassLoader());
    }
	
	/**
	 * Builds a session from a cached user using nickname as the display name and copying
	 * third_accessKey. A null activation is written back into the passed cache as "true", so the
	 * cache object itself is changed.
	 */
	public static BaseSdkAuth mergeMyUserinfoCache(UserParcelable cache) {
		BaseSdkAuth auth = new BaseSdkAuth();
		auth.mMid = String.valueOf(cache.uid);
		auth.mAccessKey = cache.access_token;
		auth.mExpires = String.valueOf(cache.expire_in);
		auth.mLongExpires = String.valueOf(cache.long_expire_in);
		auth.mUName = cache.nickname;
		auth.mAvatar = cache.avatar;
		auth.mBig_Avatar = cache.s_avatar;
		auth.third_accessKey = cache.third_accessKey;
		if(cache.activation == null){
			cache.activation = "true";
		}
		// Boolean.valueOf is true only for "true" in any letter case, so a value such as "1" or
		// "yes" gives false.
		auth.mActivate = Boolean.valueOf(cache.activation);
		return auth;
	}

	/**
	 * Same mapping as mergeMyUserinfoCache except that the display name comes from username and
	 * third_accessKey is left null.
	 */
	public static BaseSdkAuth mergeMyUserinfoCacheWithUser(UserParcelable cache) {
		BaseSdkAuth auth = new BaseSdkAuth();
		auth.mMid = String.valueOf(cache.uid);
		auth.mAccessKey = cache.access_token;
		auth.mExpires = String.valueOf(cache.expire_in);
		auth.mLongExpires = String.valueOf(cache.long_expire_in);
		auth.mUName = cache.username;
		auth.mAvatar = cache.avatar;
		auth.mBig_Avatar = cache.s_avatar;
		if(cache.activation == null){
			cache.activation = "true";
		}
		auth.mActivate = Boolean.valueOf(cache.activation);
		return auth;
	}	
	
	/**
	 * Tourist variant: nickname is the display name and no third-party key is copied, and a null
	 * activation again defaults the cache to "true".
	 */
	public static BaseSdkAuth mergeTouristUserinfoCacheWithUser(TouristUserParceable cache) {
		BaseSdkAuth auth = new BaseSdkAuth();
		auth.mMid = String.valueOf(cache.uid);
		auth.mAccessKey = cache.access_token;
		auth.mExpires = String.valueOf(cache.expire_in);
		auth.mLongExpires = String.valueOf(cache.long_expire_in);
		auth.mUName = cache.nickname;
		auth.mAvatar = cache.avatar;
		auth.mBig_Avatar = cache.s_avatar;
		if(cache.activation == null){
			cache.activation = "true";
		}
		auth.mActivate = Boolean.valueOf(cache.activation);
		return auth;
	}
	
	/**
	 * Returns true whenever the body parses and carries code 0; every other outcome throws.
	 */
	public static boolean parseBooleanResponse(String response) throws BaseSdkExceptionCode {
		try {
			JSONObject json = checkIsJSONObject(response);
			checkJSONResponse(json);
		} catch (JSONException e) {
			throw new BaseSdkExceptionCode(e);
		}
		return true;
	}

	/**
	 * Returns null unless has_coupon is 1 and coupon_no is non-empty. A missing required field
	 * makes a get* call throw JSONException, which is caught here, so the result is null rather
	 * than an exception.
	 */
	public static Coupon parseGetCouponResponse(Context context, String response)
			throws BaseSdkExceptionCode {
		Coupon coupon = null;
		try {
			JSONObject json = checkIsJSONObject(response);

			checkJSONResponse(json);

			// getInt and getString throw when the key is absent, unlike the opt* calls used
			// elsewhere.
			int hasCoupon = json.getInt("has_coupon");
			String couponNo = json.getString("coupon_no");

			if (hasCoupon == 1 && !TextUtils.isEmpty(couponNo)) {
				String couponName = json.getString("title");
				String goodsName = json.getString("item_name");
				String goodsDesc = json.getString("item_desc");

				int couponState = json.getInt("coupon_status");
				String startTime = json.getString("used_begin_time");
				String endTime = json.getString("used_end_time");
				coupon = new Coupon(couponNo, couponName, goodsName, goodsDesc,
						couponState, startTime, endTime);
			}
		} catch (JSONException e) {
			coupon = null;
		}
		return coupon;

	}

	/**
	 * Builds a Notice from optional fields, so absent keys become 0, 0L or the empty string. The
	 * exception is open_login, which defaults to 1.
	 */
	public static Notice parseGetNoticeResponse(Context context, String response)
			throws BaseSdkExceptionCode {

		try {
			JSONObject json = checkIsJSONObject(response);

			checkJSONResponse(json);

			// After checkJSONResponse the code is always 0 here; it is read again only to pass it
			// on to Notice.
			int code = json.optInt("code");
			String message = json.optString("message");
			int openLogin = json.optInt("open_login", 1);

			int hasNotice = json.optInt("has_notice");
			String title = json.optString("title");
			int type = json.optInt("type");
			String imageUrl = json.optString("image_url");
			String content = json.optString("content");
			long startTime = json.optLong("start_time");
			long endTime = json.optLong("end_time");

			return new Notice(code, message, openLogin, hasNotice, title, type,
					imageUrl, content, startTime, endTime);
		} catch (JSONException e) {
			LogUtils.printExceptionStackTrace(e);
			throw new BaseSdkExceptionCode(e);
		}

	}

	/**
	 * Checks the response's data_sign over the raw data string with the given sign key before
	 * building the result. A failed check throws code -10011 and keeps the JSON for the caller.
	 */
	public static OrdersResponse parseGetOrdersResponse(String mNbuSign, String response) throws BaseSdkExceptionCode {
		try {
			JSONObject json = checkIsJSONObject(response);
			checkJSONResponse(json);

			String data = json.optString("data");
			String dataSign = json.optString("data_sign");

			final boolean valid = SignVerifier.verify(data, dataSign, mNbuSign);
			if (!valid) {
				throw new BaseSdkExceptionCode(-10011, "data_sign error", json);
			}

			OrdersResponse ordersResponse = new OrdersResponse();
			ordersResponse.setCode(json.optInt("code"));
			ordersResponse.setMessage(json.optString("message"));
			ordersResponse.setNextPageToken(json.optString("next_page_token"));
			ordersResponse.setRequestId(json.optString("request_id"));
			// data is stored as the same unparsed string that was verified.
			ordersResponse.setData(data);

			return ordersResponse;
		} catch (JSONException e) {
			throw new BaseSdkExceptionCode(e);
		}
	}

	/**
	 * Returns the key field, or the empty string when a successful response has no key.
	 */
	public static String parseResponse4Water(String response) throws BaseSdkExceptionCode {
		String key = "";
		try {
			JSONObject json = checkIsJSONObject(response);
			checkJSONResponse(json);
			key = json.optString("key");
		} catch (JSONException e) {
			throw new BaseSdkExceptionCode(e);
		}
		return key;		
	}

	/**
	 * Only validates the body and its code; success is signalled by returning without an
	 * exception.
	 */
	public static void parseVerifyCouponResponse(Context context, String response)
			throws BaseSdkExceptionCode {
		try {
			JSONObject json = checkIsJSONObject(response);

			checkJSONResponse(json);

		} catch (JSONException e) {
			throw new BaseSdkExceptionCode(e);
		}

	}

	public static void parseVoidResponse(String response) throws BaseSdkExceptionCode {
		try {
			JSONObject json = checkIsJSONObject(response);

			checkJSONResponse(json);

		} catch (JSONException e) {
			throw new BaseSdkExceptionCode(e);
		}
	}

	/**
	 * Rejects null or empty bodies with E_RESPONSE_EMPTY. Any body whose first JSON value is not
	 * an object (for example an array or a bare number) is rejected with E_JSON_RESOLVE_ERROR,
	 * whose message has the full body appended.
	 */
	public static JSONObject checkIsJSONObject(String body) throws BaseSdkExceptionCode, JSONException {
		if (TextUtils.isEmpty(body))
			throw new BaseSdkExceptionCode(BaseSdkExceptionCode.E_RESPONSE_EMPTY);

		// nextValue reads only the first JSON value, so text after a complete object is not
		// checked.
		Object json = new JSONTokener(body).nextValue();
		if (!(json instanceof JSONObject)) {
			throw new BaseSdkExceptionCode(BaseSdkExceptionCode.E_JSON_RESOLVE_ERROR, BaseSdkExceptionCode.getErrorMessage(BaseSdkExceptionCode.E_JSON_RESOLVE_ERROR)
					+ body);
		}

		return (JSONObject) json;
	}

	/**
	 * Treats code 0 as success; any other code, including E_FAIL when the key is absent, throws
	 * with the server message and the JSON attached.
	 */
	public static void checkJSONResponse(JSONObject json) throws BaseSdkExceptionCode {
		int code = json.optInt("code", BaseSdkExceptionCode.E_FAIL);
		if (code != 0) {
			String msg = json.optString("message", "invalid response");
			throw new BaseSdkExceptionCode(code, msg, json);
		}
	}
	
	/**
	 * Unlike parseRSAResponse, this does not check the code first. Only an empty rsa_key is an
	 * error, reported with the response's code or, if that is absent, E_CODE_PWD_TIMEOUT. A body
	 * with a non-zero code but a key still succeeds.
	 */
	public void parseLoginRSATimeOut(String response) throws BaseSdkExceptionCode {

		try {
			// Will parse RSA Key
			JSONObject json = checkIsJSONObject(response);

			String key = json.optString("rsa_key");

			if (TextUtils.isEmpty(key)) {
				int code = json.optInt("code",
						BaseSdkExceptionCode.E_CODE_PWD_TIMEOUT);
				String msg = json.optString("message", "invalid response");
				throw new BaseSdkExceptionCode(code, msg, json);
			}

			RSAModel rsaParams = new RSAModel();
			// Strips the PEM header and footer and the outer whitespace, leaving the base64 body;
			// line breaks inside the key are kept.
			rsaParams.publicKey = key
					.replace(
							"-----BEGIN PUBLIC KEY-----",
							"")
					.replace(
							"-----END PUBLIC KEY-----",
							"").trim();
			rsaParams.hash = json.optString("hash");
			rsaParams.timestamp = json.optInt("timestamp");
			mRsa = rsaParams;

		} catch (JSONException e) {
			throw new BaseSdkExceptionCode(e);
		}
	}
	
	/**
	 * Writes uid, access_key and both expiry fields before the code is checked. A failing response
	 * therefore still overwrites those fields before the exception is thrown.
	 */
	public void parseLoginResponse(String response, Context context) throws BaseSdkExceptionCode {

		try {
			JSONObject json = checkIsJSONObject(response);

			mMid = json.optString("uid");
			mAccessKey = json.optString("access_key");
			mExpires = parseExpires(json, context);

			int code = json.optInt("code", BaseSdkExceptionCode.E_FAIL);
			// E_GAME_NOT_ACTIVEABLE counts as a successful login with mActivate set to false; code
			// 0 sets it to true.
			if (code == 0 || code == BaseSdkExceptionCode.E_GAME_NOT_ACTIVEABLE) {
				mActivate = code != BaseSdkExceptionCode.E_GAME_NOT_ACTIVEABLE;
			} else {
				String msg = json.optString("message", "invalid response");
				throw new BaseSdkExceptionCode(code, msg, json);
			}
		} catch (JSONException e) {
			throw new BaseSdkExceptionCode(e);
		}
	}

	/**
	 * Requires a uid string, then stores it in the cached user and saves it through a second
	 * UserInfoStore. The uid is also returned to the caller.
	 */
	public String parseRegisterResponse(Context context, String response) throws BaseSdkExceptionCode {

		try {
			JSONObject json = checkIsJSONObject(response);
			checkJSONResponse(json);
			String uid = json.getString("uid");
			// store the new uid in the cached user info
			UserParcelable user = new UserInfoStore(context).getUser();
			user.uid = uid;
			new UserInfoStore(context).saveUser(user);
			return uid;
		} catch (JSONException e) {
			throw new BaseSdkExceptionCode(e);
		}

	}
	
	/**
	 * Replaces third_accessKey only when refresh_token is non-empty, so an earlier third-party key
	 * survives responses without one.
	 */
	public void parseSNSInfoResponse(String response, Context context) throws BaseSdkExceptionCode {
		try {
			final JSONObject json = checkIsJSONObject(response);

			checkJSONResponse(json);

			mMid = json.optString("uid");
			mAccessKey = json.optString("access_key");
			if(!TextUtils.isEmpty(json.optString("refresh_token", ""))) {
			    third_accessKey = json.optString("refresh_token", "");
			}
			mExpires = parseExpires(json, context);

		} catch (JSONException e) {
			throw new BaseSdkExceptionCode(e);
		}
	}
	
	/**
	 * Returns a refresh point two thirds of the way to the server expiry and records the raw
	 * expiry in mLongExpires. For example, with now 1000 and expires 4000: (4000-1000)*2/3+1000 =
	 * 3000. A non-numeric expires makes Long.valueOf throw NumberFormatException, which the
	 * callers' JSONException handlers do not catch.
	 */
	public String parseExpires(JSONObject json, Context context) {
		long expires = SdkCore.now();

		// default: 30 days from now
		String tokenExpiresSecond = json.optString("expires", String.valueOf(2592000000L + expires));

		// keep two thirds of the remaining lifetime
		expires = (Long.valueOf(tokenExpiresSecond) - expires) * 2 / 3
				+ expires;

		// Stored raw, unlike the returned two-thirds value, so both the early and the final expiry
		// are kept.
		mLongExpires = tokenExpiresSecond;
		// A negative computed expiry is recorded as the expires_91001 event with the raw server
		// value, and the negative value is still returned.
		if (expires < 0) {
			EventLogger log = new EventLogger(context);
			log.logEvent(
					"1",
					"" + System.currentTimeMillis(),
					tokenExpiresSecond,
					"",
					"expires_91001");
		}

		return String.valueOf(expires);
	}
	
	/**
	 * Profile fields fall back to defaults when absent: uname to the uid, and both faces to
	 * DEFAULT_AVATAR. Tokens are replaced only when the response carries non-empty ones.
	 */
	public void parseMyInfoResponse(String response) throws BaseSdkExceptionCode {
		try {
			final JSONObject json = checkIsJSONObject(response);

			checkJSONResponse(json);

			mMid = json.optString("uid");
			mUName = json.optString("uname", mMid);
			mAvatar = json.optString("face", DefaultUserValues.DEFAULT_AVATAR);
			mBig_Avatar = json.optString("s_face", DefaultUserValues.DEFAULT_AVATAR);
            if(!TextUtils.isEmpty(json.optString("refresh_token", ""))) {
                third_accessKey = json.optString("refresh_token", "");
            }
			if(!TextUtils.isEmpty(json.optString("access_key"))){
				mAccessKey = json.optString("access_key");
			}
			// A missing is_bind counts as bound, so mActivate becomes true.
			mActivate = json.optInt("is_bind", 1) == 1;

		} catch (JSONException e){
			throw new BaseSdkExceptionCode(e);
		}
	}

	/**
	 * Any response with code 0 marks the session activated; no body field is read.
	 */
	public void parseActivateResponse(String response) throws BaseSdkExceptionCode {

		try {
			final JSONObject json = checkIsJSONObject(response);

			checkJSONResponse(json);

			mActivate = true;

		} catch (JSONException e){
			throw new BaseSdkExceptionCode(e);
		}
	}

	/**
	 * Returns the state field, defaulting to 1 when it is absent.
	 */
	public int parseGetSwitchOfAgreementResponse(String response) throws BaseSdkExceptionCode {
		try {
			final JSONObject json = checkIsJSONObject(response);

			checkJSONResponse(json);

			int state = json.optInt("state", 1);
			return state;

		} catch (JSONException e){
			throw new BaseSdkExceptionCode(e);
		}
	}
	
	/**
	 * Same flow as parseLoginResponse: fields are written before the code check, and
	 * E_GAME_NOT_ACTIVEABLE is accepted with mActivate false.
	 */
	public void parseTouristLoginResponse(String response, Context context) throws BaseSdkExceptionCode {
		try {
			JSONObject json = checkIsJSONObject(response);

			mMid = json.optString("uid");
			mAccessKey = json.optString("access_key");
			mExpires = parseExpires(json, context);

			int code = json.optInt("code", BaseSdkExceptionCode.E_FAIL);

			if (code == 0 || code == BaseSdkExceptionCode.E_GAME_NOT_ACTIVEABLE) {
				mActivate = code != BaseSdkExceptionCode.E_GAME_NOT_ACTIVEABLE;
			} else {
				String msg = json.optString("message", "invalid response");
				throw new BaseSdkExceptionCode(code, msg, json);
			}

		} catch (final JSONException e) {
			throw new BaseSdkExceptionCode(e);
		}
	}
	
	/**
	 * A missing access_key sets mAccessKey to the empty string; mMid and activation are left
	 * unchanged.
	 */
	public void parseRefreshTokenResponse(String response, Context context) throws BaseSdkExceptionCode {
		try {
			final JSONObject json = checkIsJSONObject(response);

			checkJSONResponse(json);

			mAccessKey = json.optString("access_key", "");
			mExpires = parseExpires(json, context);

		} catch (final JSONException e) {
			throw new BaseSdkExceptionCode(e);
		}
	}

	/**
	 * Checks the code before touching any field, so a failing renew leaves the session's ids and
	 * tokens as they were.
	 */
	public void parseRenewResponse(String response, Context context) throws BaseSdkExceptionCode {

		try {
			final JSONObject json = checkIsJSONObject(response);

			final int code = json.optInt("code", BaseSdkExceptionCode.E_FAIL);

			if (code == 0 || code == BaseSdkExceptionCode.E_GAME_NOT_ACTIVEABLE) {
				mActivate = code != BaseSdkExceptionCode.E_GAME_NOT_ACTIVEABLE;
			} else {
				final String msg = json.optString("message", "invalid response");
				throw new BaseSdkExceptionCode(code, msg, json);
			}

			mMid = json.optString("uid");
			mAccessKey = json.optString("access_key");
			mExpires = parseExpires(json, context);

		} catch (final JSONException e) {
			throw new BaseSdkExceptionCode(e);
		}

	}

	/**
	 * Result positions: 0 find-password state, 1 its URL, 2 user-agreement state, 3 its URL;
	 * absent keys give empty strings.
	 */
	public String[] parseSwitchResponse(String response) throws BaseSdkExceptionCode{
		try {
			final JSONObject json = checkIsJSONObject(response);
			checkJSONResponse(json);
			String[] results = new String[4];
			results[0] = json.optString("find_password_state", "");
			results[1] = json.optString("find_password_url", "");
			results[2] = json.optString("user_agreement_state", "");
			results[3] = json.optString("user_agreement_url","");
			return results;
		} catch (JSONException e) {
			throw new BaseSdkExceptionCode(e);
		}
	}

	/**
	 * Absent URLs become empty strings rather than null.
	 */
	public SwitchConfig parseToSwitchResponse(String response) throws BaseSdkExceptionCode{
		try {
			final JSONObject json = checkIsJSONObject(response);
			checkJSONResponse(json);
			String urlGetPass = json.optString("find_password_url", "");
			String urlAgreement = json.optString("user_agreement_url","");
			String urlPrivacy = json.optString("user_privacy_url","");
			String urlCustomService = json.optString("customer_service_center_url","");
			return new SwitchConfig(urlGetPass, urlAgreement, urlPrivacy, urlCustomService);
		} catch (JSONException e) {
			throw new BaseSdkExceptionCode(e);
		}
	}	

	/**
	 * Checks the code first, then requires a non-empty rsa_key. With a passing code the error
	 * thrown for a missing key carries the response's own code.
	 */
	public void parseRSAResponse(String response) throws BaseSdkExceptionCode {

		try {
			// Will parse RSA Key
			JSONObject json = checkIsJSONObject(response);

			checkJSONResponse(json);

			String key = json.optString("rsa_key");

			if (TextUtils.isEmpty(key)) {
				int code = json.optInt("code", BaseSdkExceptionCode.E_FAIL);
				String msg = json.optString("message", "invalid response");
				throw new BaseSdkExceptionCode(code, msg, json);
			}

			RSAModel rsaParams = new RSAModel();
			rsaParams.publicKey = key.replace(
					"-----BEGIN PUBLIC KEY-----", "")
					.replace("-----END PUBLIC KEY-----",
							"").trim();
			rsaParams.hash = json.optString("hash");
			rsaParams.timestamp = json.optInt("timestamp");
			mRsa = rsaParams;

		} catch (JSONException e) {
			throw new BaseSdkExceptionCode(e);
		}
	}	
	
	/**
	 * Result positions: 0 order_no, 1 product id, 2 recharge_order_no, 3 price, 4 currency. This
	 * differs from the order in which the fields are read.
	 */
	public String[] parseBuildForeignOrderResponse(String response, String pid) throws BaseSdkExceptionCode {

		try {
			JSONObject json = checkIsJSONObject(response);
			checkJSONResponse(json);

			String orderNo = json.optString("order_no");
			String id = json.optString("product_id");
			String price = json.optString("price");
			String currency = json.optString("currency");
			String recharge_order_no = json.optString("recharge_order_no");

			String[] results = new String[5];
			results[0] = orderNo;
			// Falls back to the caller's pid when the server returns no product_id.
			results[1] = TextUtils.isEmpty(id) ? pid : id;
			results[2] = recharge_order_no;
			results[3] = price;
			results[4] = currency;

			return results;
		} catch (JSONException e) {
			throw new BaseSdkExceptionCode(e);
		}
	}

	/**
	 * Absent order_no or auth_code become empty strings.
	 */
	public MyCardOrder parseBuildMycardOrderResponse(String response) throws BaseSdkExceptionCode {
		try {
			JSONObject json = checkIsJSONObject(response);
			checkJSONResponse(json);
			String orderNo = json.optString("order_no");
			String authCode = json.optString("auth_code");
			MyCardOrder myCardOrder = new MyCardOrder();
			myCardOrder.setOrder_no(orderNo);
			myCardOrder.setAuth_code(authCode);
			return myCardOrder;
		} catch(JSONException e) {
			throw new BaseSdkExceptionCode(e);
		}
	}

	/**
	 * Result positions: 0 cashier URL, 1 order number.
	 */
	public String[] parseBuildOrderResponse(String response) throws BaseSdkExceptionCode {

		try {
			JSONObject json = checkIsJSONObject(response);
			checkJSONResponse(json);

			String cashierUrl = json.optString("cashier_url");
			String orderNo = json.optString("order_no");

			String[] results = new String[2];
			results[0] = cashierUrl;
			results[1] = orderNo;

			return results;
		} catch (JSONException e) {
			throw new BaseSdkExceptionCode(e);
		}
	}

	/**
	 * Replaces the shared static CountryCache list only after every entry has parsed. A malformed
	 * item throws before the cache changes, and an empty list leaves the old cache in place.
	 */
	public void parseGetCountry(Context context, String response) throws BaseSdkExceptionCode {

		try {
			JSONObject json = checkIsJSONObject(response);
			checkJSONResponse(json);

			// countryList is read as a string and parsed again, so it may arrive either as a
			// nested object or as a JSON-encoded string.
			String jsonObj = json.getString("countryList");
			JSONObject countryObj = new JSONObject(jsonObj);
			JSONArray countryList = countryObj.getJSONArray("list");
			List<CountryItem> itemList = new ArrayList<CountryItem>();
			for (int i = 0; i < countryList.length(); i++) {
				JSONObject obj = countryList.getJSONObject(i);
				int id = obj.getInt("id");
				String country = obj.getString("cname");
				int foreignId = obj.getInt("country_id");
				CountryItem item = new CountryItem(id, country, foreignId);
				itemList.add(item);
			}
			if (itemList.size() > 0) {
				CountryCache.countries.clear();
				CountryCache.countries.addAll(itemList);
			}

		} catch (JSONException e) {
			throw new BaseSdkExceptionCode(e);
		}

	}

	/**
	 * Returns status, defaulting to 0. A JSON error is reported as E_JSON_RESOLVE_ERROR without
	 * the original exception.
	 */
	public int parseNotifyMycardResponse(String response) throws BaseSdkExceptionCode {

		try {
			JSONObject json = checkIsJSONObject(response);
			checkJSONResponse(json);

			int status = json.optInt("status");
			return status;
		} catch (JSONException e) {
			throw new BaseSdkExceptionCode(BaseSdkExceptionCode.E_JSON_RESOLVE_ERROR);
		}
	}

	/**
	 * True only when check_result is exactly "0"; JSON errors become code -100099.
	 */
	public boolean parseVerifyForeignOrderResponse(String response) throws BaseSdkExceptionCode {
		try {
			JSONObject json = checkIsJSONObject(response);
			checkJSONResponse(json);
			String checkResult = json.optString("check_result");
			boolean result = !TextUtils.isEmpty(checkResult)
					&& checkResult.equals("0");
			return result;
		} catch (JSONException e) {
			throw new BaseSdkExceptionCode(-100099);
		}
	}
	
	/**
	 * The code has already passed checkJSONResponse, so this returns true whenever the code's
	 * string form reads "0".
	 */
	public boolean parseUploadGooglePayInfoResponse(String jsonRoot) throws BaseSdkExceptionCode {
		try {
			JSONObject json = checkIsJSONObject(jsonRoot);
			checkJSONResponse(json);
			String code = json.optString("code");
			boolean result = !TextUtils.isEmpty(code) && code.equals("0");
			return result;
		} catch (JSONException e) {
			throw new BaseSdkExceptionCode(-100099);
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Profile fields are reset to defaults first, so a null or partly empty myinfo leaves defaults
	 * in their place. Tokens and uid are never reset, only overwritten by non-empty values.
	 */
	public void mergeMyInfo(BaseSdkAuth myinfo) {
		// reset user info to defaults
		mUName = DefaultUserValues.DEFAULT_UNAME;
		mBig_Avatar = mAvatar = DefaultUserValues.DEFAULT_AVATAR;

		if (myinfo != null) {
			if (!TextUtils.isEmpty(myinfo.mUName)) {
				mUName = myinfo.mUName;
			}

			if (!TextUtils.isEmpty(myinfo.mAvatar)) {
				mAvatar = myinfo.mAvatar;
			}

			if (!TextUtils.isEmpty(myinfo.mBig_Avatar)) {
				mBig_Avatar = myinfo.mBig_Avatar;
			}

			if (!TextUtils.isEmpty(myinfo.mAccessKey)) {
				mAccessKey = myinfo.mAccessKey;
			}

			if (!TextUtils.isEmpty(myinfo.third_accessKey)) {
				third_accessKey = myinfo.third_accessKey;
			}

			if (!TextUtils.isEmpty(myinfo.mMid)) {
				mMid = myinfo.mMid;
			}

		}
	}

    @Override
    public String toString() {
        return "BaseSdkAuth [mMid=" + mMid + ", mAccessKey=" + mAccessKey
                + ", mExpires=" + mExpires + ", mUName=" + mUName + ", mAvatar=" + mAvatar
                + ", mBig_Avatar=" + mBig_Avatar + ", third_accessKey="
                + third_accessKey + ", mActivate=" + mActivate + ", mRsa="
                + mRsa + ", mCoupon=" + mCoupon + ", mNotice=" + mNotice + "]";
    }

    /**
     * Writes the boolean as one byte (1 or 0) and the nested objects with writeParcelable, so
     * readParcelable in the constructor can restore them by their class loaders.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // same order as read in BaseSdkAuth(Parcel)
        dest.writeString(mMid);
        dest.writeString(mAccessKey);
        dest.writeString(third_accessKey);
        dest.writeString(mExpires);
        dest.writeString(mLongExpires);
        dest.writeString(mUName);
        dest.writeString(mAvatar);
        dest.writeString(mBig_Avatar);
        dest.writeByte((byte) (mActivate ? 1 : 0));
        dest.writeParcelable(mRsa, flags);
        dest.writeParcelable(mCoupon, flags);
        dest.writeParcelable(mNotice, flags);
    }

	/**
	 * Android looks up this static CREATOR field by name to rebuild instances, which it does
	 * through the Parcel constructor.
	 */
	public static final Parcelable.Creator<BaseSdkAuth> CREATOR
			= new Parcelable.Creator<BaseSdkAuth>() {
		@Override
		public BaseSdkAuth createFromParcel(Parcel in) {
			return new BaseSdkAuth(in);
		}

		@Override
		public BaseSdkAuth[] newArray(int size) {
			return new BaseSdkAuth[size];
		}
	};
}
