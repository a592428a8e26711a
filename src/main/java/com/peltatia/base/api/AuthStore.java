/*
 * Writes the result of a successful login into the stored account user and ends any tourist
 * session, so only one kind of login stays active. saveAccount and saveThirdPartyAuth build a
 * fresh UserParcelable and both go through saveUserAuth. That method copies tokens, expiries,
 * profile fields and the login time, then saves the user with UserInfoStore.
 */
package com.peltatia.base.api;

import android.content.Context;
import android.text.TextUtils;

import com.peltatia.base.api.model.TouristUserParceable;
import com.peltatia.base.api.model.TouristUserStore;
import com.peltatia.base.api.model.UserInfoStore;
import com.peltatia.base.api.model.UserParcelable;

/** Saves a login as the account user's session; the tourist is logged out by it. */
public class AuthStore {
    private final Context context;

    public AuthStore(Context context) {
        this.context = context;
    }

    private static long number(String value) {
        try {
            // Empty or non-numeric text becomes 0 instead of throwing: "3600" gives 3600, while ""
            // and "abc" give 0.
            return TextUtils.isEmpty(value) ? 0 : Long.parseLong(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Copies the login into the user and saves it. */
    public void saveUserAuth(UserParcelable user, BaseSdkAuth auth) {
        // uid and nickname are overwritten only by non-empty values, so a login response without
        // them keeps what the passed user already held.
        if (!TextUtils.isEmpty(auth.mMid)) user.uid = auth.mMid;
        user.access_token = auth.mAccessKey;
        // With a third-party key the refresh token is that key; without one it falls back to the
        // access key itself.
        user.refresh_token = TextUtils.isEmpty(auth.third_accessKey) ? auth.mAccessKey : auth.third_accessKey;
        if (!TextUtils.isEmpty(auth.third_accessKey)) user.third_accessKey = auth.third_accessKey;
        user.expire_in = number(auth.mExpires);
        user.long_expire_in = number(auth.mLongExpires);
        if (!TextUtils.isEmpty(auth.mUName)) user.nickname = auth.mUName;
        user.avatar = auth.mAvatar;
        user.s_avatar = auth.mBig_Avatar;
        user.activation = String.valueOf(auth.mActivate);
        user.last_login_time = SdkCore.now();
        new UserInfoStore(context).saveUser(user);
        TouristUserStore tourists = new TouristUserStore(context);
        TouristUserParceable tourist = tourists.getTouristUser();
        // The tourist is saved only when its flag actually changes, which avoids a needless write.
        if (tourist.is_login) {
            tourist.is_login = false;
            tourists.save(tourist);
        }
    }

    /** An own-account login with its name and password. */
    public void saveAccount(BaseSdkAuth auth, String account, String password) {
        UserParcelable user = new UserParcelable();
        user.username = account;
        user.password = password;
        user.platform = 0;
        saveUserAuth(user, auth);
    }

    /** A third-party login (UserParcelable.platform). */
    public void saveThirdPartyAuth(BaseSdkAuth auth, int type) {
        UserParcelable user = new UserParcelable();
        user.platform = type;
        user.username = auth.mUName;
        saveUserAuth(user, auth);
    }

    /** Ends whichever session is open, account or tourist. */
    public void clearSession() {
        SdkStrings.sessionHelper.clearLogin(context);
    }

    public void clearAuth() {
        new UserInfoStore(context).clear();
    }
}
