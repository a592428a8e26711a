/*
 * Answers login questions from what is saved on the device. Each call reads the stores again
 * instead of caching, so it always sees the latest save.
 */
package com.peltatia.base.api;

import android.content.Context;
import android.text.TextUtils;

import com.peltatia.base.api.model.TouristUserParceable;
import com.peltatia.base.api.model.TouristUserStore;
import com.peltatia.base.api.model.UserInfoStore;
import com.peltatia.base.api.model.UserParcelable;

/** Who is logged in: the account user (a saved token) or the tourist (its login flag). */
public class SessionHelper {
    public boolean isUserLogin(Context context) {
        UserParcelable user = new UserInfoStore(context).getUser();
        // A uid of "0" counts as logged out, and so do an empty uid and an empty token.
        return !"0".equals(user.uid) && !TextUtils.isEmpty(user.uid) && !TextUtils.isEmpty(user.access_token);
    }

    public boolean isTouristLogin(Context context) {
        TouristUserParceable tourist = new TouristUserStore(context).getTouristUser();
        // A tourist needs a non-zero uid and a set is_login flag. Its token is not looked at here.
        return tourist.uid != 0 && tourist.is_login;
    }

    /** Logs both out: the user's token is dropped, the tourist's flag cleared; names stay. */
    public void clearLogin(Context context) {
        new LoginStateManager().clearLoginState(context);
        TouristUserStore tourists = new TouristUserStore(context);
        TouristUserParceable tourist = tourists.getTouristUser();
        tourist.is_login = false;
        tourists.save(tourist);
    }
}
