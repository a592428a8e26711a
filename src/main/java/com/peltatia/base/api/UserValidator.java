/*
 * Checks user objects already in memory without touching storage. A null object is invalid rather
 * than an error, and each check needs every listed field to be set.
 */
package com.peltatia.base.api;

import android.text.TextUtils;

import com.peltatia.base.api.model.TouristUserParceable;
import com.peltatia.base.api.model.UserParcelable;

/** Whether a saved user or tourist holds a session. */
public class UserValidator {
    public boolean isValidUser(UserParcelable user) {
        return user != null && !TextUtils.isEmpty(user.uid) && !"0".equals(user.uid) && !TextUtils.isEmpty(user.access_token);
    }

    public boolean isValidTourist(TouristUserParceable tourist) {
        return tourist != null && tourist.uid != 0 && tourist.is_login && !TextUtils.isEmpty(tourist.access_token);
    }
}
