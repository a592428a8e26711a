/*
 * Keeps a cached agreement state and clears the stored account session. refreshUserState reads
 * AgreementUtil for AGREEMENT and caches either accepted or unknown. getUserState returns that
 * cache without reading again, so it stays STATE_UNKNOWN until refreshUserState or getTouristState
 * has run.
 */
package com.peltatia.base.api;

import android.content.Context;

import com.peltatia.base.api.model.UserInfoStore;
import com.peltatia.base.api.model.UserParcelable;
import com.peltatia.base.api.utils.AgreementUtil;

/**
 * The login state checked before an automatic login: whether the user's agreement stands
 * (AgreementUtil states), and the account user's session, cleared when a tourist logs in.
 */
public class LoginStateManager {
    static final int AGREEMENT = 2211;
    private int userState = AgreementUtil.STATE_UNKNOWN;

    public void refreshUserState(Context context) {
        userState = AgreementUtil.isAgreed(context, AGREEMENT) ? AgreementUtil.STATE_ACCEPTED : AgreementUtil.STATE_UNKNOWN;
    }

    public int getUserState(Context context) {
        return userState;
    }

    public int getTouristState(Context context) {
        refreshUserState(context);
        return userState;
    }

    /** Ends the account user's session; the saved name and password stay. */
    public void clearLoginState(Context context) {
        // Reads the stored user, nulls its tokens, zeroes its expiries, then writes the whole user
        // back.
        UserInfoStore store = new UserInfoStore(context);
        UserParcelable user = store.getUser();
        user.access_token = null;
        user.refresh_token = null;
        user.expire_in = 0;
        user.long_expire_in = 0;
        store.saveUser(user);
    }
}
