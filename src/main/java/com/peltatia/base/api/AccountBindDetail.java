/*
 * Holds a social-account binding result: parseJson fills the fields from a JSON response string,
 * and the Parcelable members carry the same values through a Parcel. The writeToParcel order must
 * match the Parcel constructor's read order field for field, because Parcel data is positional and
 * has no keys.
 */
package com.peltatia.base.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.peltatia.base.api.utils.ThirdData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 社交帐号绑定信息
 */
public class AccountBindDetail implements Parcelable {

    /**
     * Email帐号凭证
     */
    public String emailAccessKey;

    /**
     * 当前使用的第三方帐号标识
     */
    public String channelUserId;
    /**
     * 当前使用的第三方帐号类型
     */
    public String channelType;

    /**
     * 是否冲突
     */
    public boolean isCollision;

    /**
     * 己绑定第三方帐号列表
     */
    public List<ThirdData> thirdAccountList;

    public AccountBindDetail() {
    }

    /**
     * Reads in exactly the order writeToParcel writes: three strings, the collision byte, then the
     * typed list. A fresh list is created first because readTypedList fills an existing list.
     */
    protected AccountBindDetail(Parcel in) {
        emailAccessKey = in.readString();
        channelUserId = in.readString();
        channelType = in.readString();
        isCollision = in.readByte() != 0;
        thirdAccountList = new ArrayList<>();
        in.readTypedList(thirdAccountList, ThirdData.CREATOR);
    }

    /**
     * Fields are assigned only after both BaseSdkAuth checks return, so a rejected response leaves
     * the object untouched. Any JSONException in the try block is rethrown wrapped in
     * BaseSdkExceptionCode.
     */
    public void parseJson(String resString) throws BaseSdkExceptionCode {
        JSONObject root;
        try {
            root = BaseSdkAuth.checkIsJSONObject(resString);
            BaseSdkAuth.checkJSONResponse(root);

            // Missing keys give empty strings and false rather than null, as the org.json opt
            // accessors return defaults.
            emailAccessKey = root.optString("email_access_key");
            channelUserId = root.optString("channel_user_id");
            channelType = root.optString("channel_type");
            isCollision = root.optBoolean("is_collision");

            JSONObject user_data;
            List<ThirdData> list = new ArrayList<>();
            // A missing array means zero loop iterations, so thirdAccountList becomes an empty
            // list, not null. Entries that are not objects are skipped, so [{...}, 5] yields one
            // ThirdData.
            JSONArray check_list = root.optJSONArray("third_account_list");
            for(int i=0; check_list != null && i< check_list.length(); i++){
                user_data = check_list.optJSONObject(i);
                if( user_data != null ) {
                    ThirdData third = new ThirdData();
                    third.setChannelUserId(user_data.optString("channel_user_id"));
                    // Here channel_type is read as an int, defaulting to 0 when absent or
                    // non-numeric, while the top-level channel_type is kept as a string.
                    third.setChannelType(user_data.optInt("channel_type"));
                    list.add(third);
                }
            }
            // The list is swapped in whole after the loop, so a reused instance never shows a
            // partly built list.
            thirdAccountList = list;

        } catch (JSONException e) {
            throw new BaseSdkExceptionCode( e);
        }
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("AccountBindDetail{");
        sb.append("email_access_key='").append(emailAccessKey).append('\'');
        sb.append(", channel_user_id='").append(channelUserId).append('\'');
        sb.append(", channel_type='").append(channelType).append('\'');
        sb.append(", is_collision=").append(isCollision);
        sb.append(", third_account_list=").append(thirdAccountList);
        sb.append('}');
        return sb.toString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(emailAccessKey);
        dest.writeString(channelUserId);
        dest.writeString(channelType);
        // The boolean is written as one byte, 1 or 0; the constructor treats any nonzero byte as
        // true.
        dest.writeByte((byte) (isCollision ? 1 : 0));
        dest.writeTypedList(thirdAccountList);
    }

    public static final Creator<AccountBindDetail> CREATOR = new Creator<AccountBindDetail>() {
        @Override
        public AccountBindDetail createFromParcel(Parcel in) {
            return new AccountBindDetail(in);
        }

        @Override
        public AccountBindDetail[] newArray(int size) {
            return new AccountBindDetail[size];
        }
    };


}
