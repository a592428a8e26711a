/*
 * Holds a user's account profile: parseJson fills it from the "data" object of a JSON response,
 * and the Parcelable members carry the same fields through a Parcel. Parsing follows the same
 * steps as the binding detail, including the third-party account list, but reads everything one
 * level down under "data" and returns early when that object is absent. writeToParcel and the
 * Parcel constructor must list fields in the same order, because reads are positional.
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
 * 账号信息
 */
public class AccountDetail implements Parcelable {

    /**
     * 用户id
     */
    public String uid;
    /**
     * 用户名称/昵称
     */
    public String uname;
    public String userid;
    /**
     * 头像url
     */
    public String face;
    /**
     * 小头像url
     */
    public String sFace;
    /**
     * 是否为游客
     */
    public boolean isTourist;
    /**
     * 手机号码
     */
    public String tel;
    /**
     * 邮箱
     */
    public String email;

    /**
     * 第三方渠道帐号列表
     */
    public List<ThirdData> thirdAccountList;

    public AccountDetail() {
    }

    /**
     * Positional reads matching writeToParcel: five strings, the tourist byte, two more strings,
     * then the typed list into a new ArrayList.
     */
    protected AccountDetail(Parcel in) {
        uid = in.readString();
        uname = in.readString();
        userid = in.readString();
        face = in.readString();
        sFace = in.readString();
        isTourist = in.readByte() != 0;
        tel = in.readString();
        email = in.readString();
        thirdAccountList = new ArrayList<>();
        in.readTypedList(thirdAccountList, ThirdData.CREATOR);
    }

    /**
     * Both BaseSdkAuth checks run before anything is assigned. Any JSONException from the try
     * block is rethrown wrapped in BaseSdkExceptionCode.
     */
    public void parseJson(String resString) throws BaseSdkExceptionCode {
        JSONObject root;
        try {
            root = BaseSdkAuth.checkIsJSONObject(resString);
            BaseSdkAuth.checkJSONResponse(root);

            JSONObject data = root.optJSONObject("data");
            // With no "data" object the method returns without error, and every field keeps its
            // previous value (null on a fresh instance). Callers cannot tell this case from a full
            // parse by the method's outcome alone.
            if (data == null)
                return;
            uid = data.optString("uid");
            uname = data.optString("uname");
            userid = data.optString("userid");
            face = data.optString("face");
            sFace = data.optString("s_face");
            // The key here is "isTourist" in camel case, unlike the snake-case "s_face"; a missing
            // key yields false.
            isTourist = data.optBoolean("isTourist");
            tel = data.optString("tel");
            email = data.optString("email");

            JSONObject user_data;
            List<ThirdData> list = new ArrayList<>();
            JSONArray check_list = data.optJSONArray("third_account_list");
            // The null check in the loop condition means a missing array leaves an empty list.
            // Entries that are not JSON objects are dropped, so [{"channel_type":2}, "x"] gives
            // one ThirdData with channel type 2 and an empty user id.
            for(int i=0; check_list != null && i< check_list.length(); i++){
                user_data = check_list.optJSONObject(i);
                if( user_data != null ) {
                    ThirdData third = new ThirdData();
                    third.setChannelUserId(user_data.optString("channel_user_id"));
                    third.setChannelType(user_data.optInt("channel_type"));
                    list.add(third);
                }
            }
            // The list is replaced only after the loop completes, never appended to, so repeated
            // parses do not accumulate entries.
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
        final StringBuilder sb = new StringBuilder("AccountDetail{");
        sb.append("uid='").append(uid).append('\'');
        sb.append(", uname='").append(uname).append('\'');
        sb.append(", userid='").append(userid).append('\'');
        sb.append(", face='").append(face).append('\'');
        sb.append(", s_face='").append(sFace).append('\'');
        sb.append(", isTourist=").append(isTourist);
        sb.append(", tel='").append(tel).append('\'');
        sb.append(", email='").append(email).append('\'');
        sb.append(", third_account_list=").append(thirdAccountList);
        sb.append('}');
        return sb.toString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uid);
        dest.writeString(uname);
        dest.writeString(userid);
        dest.writeString(face);
        dest.writeString(sFace);
        // The boolean is stored as a single byte, 1 or 0; the reader accepts any nonzero value as
        // true.
        dest.writeByte((byte) (isTourist ? 1 : 0));
        dest.writeString(tel);
        dest.writeString(email);
        // This write must stay last, to match the constructor's final readTypedList.
        dest.writeTypedList(thirdAccountList);
    }

    public static final Creator<AccountDetail> CREATOR = new Creator<AccountDetail>() {
        @Override
        public AccountDetail createFromParcel(Parcel in) {
            return new AccountDetail(in);
        }

        @Override
        public AccountDetail[] newArray(int size) {
            return new AccountDetail[size];
        }
    };
}
