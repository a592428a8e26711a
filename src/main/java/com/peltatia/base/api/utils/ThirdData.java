/*
 * Holds a bound third-party account's user id and channel type as a Parcelable, so it can travel
 * in Intents and Bundles. writeToParcel and CREATOR must write and read the same fields in the
 * same order, the string and then the int, or the values are read into the wrong fields.
 */
package com.peltatia.base.api.utils;

import android.os.Parcel;
import android.os.Parcelable;

/** A third-party account bound to the user: channel type 4 Apple, else Google. */
public class ThirdData implements Parcelable {
    private String channelUserId;
    private int channelType;

    public ThirdData() {
    }

    public void setChannelUserId(String channelUserId) {
        this.channelUserId = channelUserId;
    }

    public void setChannelType(int channelType) {
        this.channelType = channelType;
    }

    /**
     * Returns the raw channelType, which the class comment maps to a provider.
     */
    public int getType() {
        return channelType;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(channelUserId);
        dest.writeInt(channelType);
    }

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written.
        return 0;
    }

    /**
     * Parcelable requires a static field named CREATOR; it rebuilds the object with the no-arg
     * constructor and sets the fields directly, in writing order.
     */
    public static final Creator<ThirdData> CREATOR = new Creator<ThirdData>() {
        @Override
        public ThirdData createFromParcel(Parcel in) {
            ThirdData d = new ThirdData();
            d.channelUserId = in.readString();
            d.channelType = in.readInt();
            return d;
        }

        @Override
        public ThirdData[] newArray(int size) {
            return new ThirdData[size];
        }
    };
}
