/*
 * A coupon record that can travel between Android components in a Parcel. writeToParcel writes the
 * fields in one fixed order, and CREATOR reads them back in that same order.
 */
package com.peltatia.base.api.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Coupon implements Parcelable {
    public String no, title, itemName, itemDesc, begin, end;
    public int status;

    public Coupon(String no, String title, String itemName, String itemDesc, int status, String begin, String end) {
        this.no = no;
        this.title = title;
        this.itemName = itemName;
        this.itemDesc = itemDesc;
        this.status = status;
        this.begin = begin;
        this.end = end;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(no);
        dest.writeString(title);
        dest.writeString(itemName);
        dest.writeString(itemDesc);
        // status sits between itemDesc and begin, both here and in the constructor, to match the
        // read order in CREATOR.
        dest.writeInt(status);
        dest.writeString(begin);
        dest.writeString(end);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Coupon> CREATOR = new Creator<Coupon>() {
        @Override
        public Coupon createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the reads follow the write order.
            // Reordering either side would mix up the fields.
            return new Coupon(in.readString(), in.readString(), in.readString(), in.readString(), in.readInt(),
                    in.readString(), in.readString());
        }

        @Override
        public Coupon[] newArray(int size) {
            return new Coupon[size];
        }
    };
}
