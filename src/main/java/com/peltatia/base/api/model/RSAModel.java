/*
 * A mutable key model that can travel in a Parcel. CREATOR rebuilds it with the empty constructor
 * and then assigns the fields directly.
 */
package com.peltatia.base.api.model;

import android.os.Parcel;
import android.os.Parcelable;

/** The server's login key: the password is sent RSA-encrypted as hash + password. */
public class RSAModel implements Parcelable {
    public String publicKey;
    public String hash;
    public int timestamp;

    /**
     * Fields start as null and 0 until CREATOR or the caller sets them.
     */
    public RSAModel() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(publicKey);
        dest.writeString(hash);
        // timestamp is an int, so writeInt and readInt must stay paired. The three fields are read
        // in the order they are written.
        dest.writeInt(timestamp);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<RSAModel> CREATOR = new Creator<RSAModel>() {
        @Override
        public RSAModel createFromParcel(Parcel in) {
            RSAModel m = new RSAModel();
            m.publicKey = in.readString();
            m.hash = in.readString();
            m.timestamp = in.readInt();
            return m;
        }

        @Override
        public RSAModel[] newArray(int size) {
            return new RSAModel[size];
        }
    };
}
