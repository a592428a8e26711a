/*
 * Carries one payment request as public mutable fields (fourteen strings and one long timestamp)
 * and moves it between Android components through a Parcel. writeToParcel writes the fields in a
 * fixed order. CREATOR rebuilds an instance through the private Parcel constructor, which reads
 * them back in that same order via readFromParcel. The public no-argument constructor leaves every
 * string null and timestamp 0 for the caller to fill in.
 */
package com.fennotec.pay.helper;

import android.os.Parcel;
import android.os.Parcelable;

public class PayRequest implements Parcelable {
	public String uid;
	public String username;
	public String role;
	public String out_trade_no;
	public String channel_id;
	public String merchant_id;
	public String version;
	public String token;
	public String game_id;
	public String zone_id;
	public long timestamp;
	public String extension_info;
	public String sign;
	public String notify_url;
	public String product_id;
	public PayRequest(){}

	private PayRequest(Parcel in) {
		readFromParcel(in);
	}

	@Override
	public int describeContents() {
		// Returns 0 because only strings and a long are written, with no file descriptors.
		return 0;
	}

	/**
	 * Read order must match writeToParcel field by field. timestamp is the only long and sits
	 * between zone_id and extension_info, so a new field must go at the same position in both
	 * methods.
	 */
	private void readFromParcel(Parcel in) {
		uid = in.readString();
		username = in.readString();
		role = in.readString();
		out_trade_no = in.readString();
		channel_id = in.readString();
		merchant_id = in.readString();
		version = in.readString();
		token = in.readString();
		game_id = in.readString();
		zone_id = in.readString();
		timestamp = in.readLong();
		extension_info = in.readString();
		sign = in.readString();
		notify_url = in.readString();
		product_id = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(uid);
		dest.writeString(username);
		dest.writeString(role);
		dest.writeString(out_trade_no);
		dest.writeString(channel_id);
		dest.writeString(merchant_id);
		dest.writeString(version);
		dest.writeString(token);
		dest.writeString(game_id);
		dest.writeString(zone_id);
		dest.writeLong(timestamp);
		dest.writeString(extension_info);
		dest.writeString(sign);
		dest.writeString(notify_url);
		dest.writeString(product_id);

	}
	
	/**
	 * Android finds this public static field by the name CREATOR when unparcelling, so it must
	 * keep that name. createFromParcel hands the Parcel to the private constructor, so the read
	 * order in readFromParcel decides which value lands in which field.
	 */
	public static final Creator<PayRequest> CREATOR = new Creator<PayRequest>() {

		@Override
		public PayRequest createFromParcel(Parcel source) {
			return new PayRequest(source);
		}

		@Override
		public PayRequest[] newArray(int size) {
			return new PayRequest[size];
		}
	};
}
