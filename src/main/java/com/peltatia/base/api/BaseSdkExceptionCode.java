/*
 * Pairs an SDK result code with an exception and turns codes into text for the user. init fills
 * CODE_MAP, which turns a code into a message id for SdkStrings.ErrorMessages. Until init runs,
 * the lookups can only return their fallbacks. Both static getErrorMessage methods try CODE_MAP
 * first. If that fails, the int form uses the message of the last exception built with a code and
 * a message, and the instance form uses a default text. lastErrorMessage is static, so every
 * instance shares it.
 */
package com.peltatia.base.api;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class BaseSdkExceptionCode extends Exception{
    /**
     * Result codes held in mCode, with zero meaning success. Some codes look alike but have
     * different values, for example E_PASSWORD_ERROR 500002 and E_PWD_ERROR 500023.
     */
    public static final int S_OK =0;
    public static final int E_FAIL =11111;  // 客户端程序异常或服务器状态码未定义的情况
    public static final int E_APPLICATION_NOT_EXISTS_OR_IS_BANNDED =-1;
    public static final int E_ACCESS_KEY_INVALID =-2;
    public static final int E_API_SIGN_INVALID =-3;
    /**
     * This code, like the others declared without final below, is an ordinary static field. Any
     * code can reassign it at runtime, and it cannot be used as a case label in a switch.
     */
    public static int E_SYSTEM_UPGRADE = -1000;                 //系统维护升级中
    public static final int E_CODE_TOKEN_ERROR = 900000;               //token is error重新登录
    public static int E_REGISTER_CLOSE = -900;                  //注册关闭
    public static final int E_IN_MAINTENANCE = -444;                  //维护中
    public static final int E_TOURIST_RECHARGE_CLOSED =-15;            // 游客充值功能已关闭
    public static final int E_PAY_CLOSE =-14;  //支付未开启
    public static final int E_CODE_PW_NOT_SAFE = 500024;             //Code not safe.
    public static int E_CODE_PWD_TIMEOUT = -662;               //Code Pwd Timeout.
    public static final int E_GAME_ACCOUNT_ERROR = -5;                //game account is error please login.
    public static final int E_GAME_ACCOUNT_ERRORS = -6;                //game account is error please login.
    public static int E_TOURIST_ACCOUNT_ERROR = 500054;         //tourist account is error please login.

    public static final int E_ACCOUNT_IS_NOT_LOGIN = -101;           //帐号未登录
    public static final int E_ACCOUNT_IS_BANNDED =-102;				  //帐号被封禁
    public static final int E_CAPTCHA_IS_NOT_MATCH= -105;            //判断验证码
    public static final int E_CSRF_ERROR=-110;
    public static final int E_EMAIL_EXISTS = 500009;                //email已经存在
    public static final int E_EMAIL_FORMAT_ERROR = -621;            //email格式错误
    public static final int E_TEL_INVALID = 500015;                 //电话无效
    public static final int E_TEL_EXIST =500016 ;                  // 存在了
    public static final int E_SEND_CAPATCHA_ERROR = 500017;         //验证码发送失败
    public static final int E_PASSWORD_IS_LEAKED = -628;            //密码泄露
    public static final int E_SERVER_INTERNAL_ERROR = -500;         //服务器内部错误
    public static final int E_SERVER_API_ERROR = -502;              //内部API调用错误
    public static final int E_SERVER_REQUESET_FREQUENT = -503;     // 请求次数过多
    public static final int E_YOU_HAVE_BEEN_BANNED = -1009;

    public static final int E_USER_IS_NOT_EXISTS 				= 500003;  //游戏账号不存在
    public static final int E_PASSWORD_RETRIED_TOO_MANY_TIMES   = 500004;  //尝试登录过于频繁，请过段时间再尝试
    public static final int E_USERNAME_TOO_LONG 				= 500005;  //Username length more than max length
    public static final int E_PASSWORD_TOO_SHORT                = 500006;  //Password too short
    public static final int E_USERNAME_FORMAT_ERROR 			= 500007;  //Invalid username
    public static final int E_USERNAME_EXISTS 					= 500008;  //Username already exists
    public static final int E_PASSWORD_ERROR 					= 500002;  //密码错误
    public static final int E_GAME_NOT_ACTIVEABLE 				= 500001;  // 激活码错误
    public static final int E_CODE_AUTH_ERROR 				    = 900001;  //密码找回错误
    public static final int E_MD5_ERROR 					    = -1004;  //md5错误
    public static final int E_RESPONSE_EMPTY 		            = -10002;  // 返回空
    public static final int E_REQUEST_ERROR 		            = -400;    //请求错误
    public static final int E_USER_NOT_EXIST 		            = 500019;  //用户不存在
    public static final int E_NICKNAME_OR_PWD_TOO_SHORT 		= 500020;  //昵称或密码过短
    public static final int E_NICKNAME_TOO_LONG                 = 500021;  //昵称太长
    public static final int E_NICKNAME_EXIST                    = 500022;  //昵称不能重复
    public static final int E_PWD_ERROR                    = 500023;  //密码错误
    public static final int E_ADD_PAY_ORDER_ERROR               = 500018;  //创建订单失败
    public static int E_EXSIT_MULTI_ACCOUNT               = 500025;  //该游戏账号存在同名多账号
    public static int E_ORDER_SIGN_ERROR                  = 500028;  //订单验签失败



    public static int E_HAS_BEAN_BINDED                   = 500051;  //HAS BEAN BINEDED ALREADY
    public static int E_TOURIST_HAS_BEAN_BINDED                   = 500052;  //TOURIST HAS BEAN BINEDED ALREADY
    public static int E_EMAIL_IS_REGISTER                 = 510000; //邮箱已经被注册了
    public static int E_EMAIL_IS_ERROR                    = 510001; //邮件格式不正确
    public static int E_CAPTCHA_LATER                     = 510002; //验证码请稍后再发送
    public static int E_CAPTCHA_NUM_IS_OVER               = 510003; //验证码发送次数已经超过
    public static int E_CAPTCHA_NOT_NULL                  = 510004; //验证码不能为空
    public static int E_CAPTCHA_IS_OUT                    = 510005; //验证码已经过期
    public static int E_CAPTCHA_IS_ERROR                  = 510006; //验证码错误
    public static int E_EMAIL_NOT_SUPPORT                 = 510007; //邮箱改成不支持
    public static int E_OLD_PWD_ERROR                     = 510008; //老密码不正确
    public static int E_OLD_NOE_PWD_ERROR                 = 510009; //老密码和新密码不能一致
    public static int E_PWD_NOT_SAME                      = 510010; //输入的密码不一致
    public static int E_HAS_SENT_MESSAGE_CAPTCHA          = 700000; // 验证码已经发送过，稍后再试
    public static int E_COUNT_SEND_MESSAGE_LIMITED        = 700001; // 验证码发送太多次了，请改天再试
    public static int E_EMPTY_MESSAGE_CAPTCHA             = 700002; // 验证码错误：验证码为空
    public static int E_EXPRIED_MESSAGE_CAPTCHA           = 700003; // 验证码错误：验证码已过期
    public static int E_WRONG_MESSAGE_CAPTCHA             = 700004; // 验证码错误
    public static int E_REGISTER_FREQUENCY_TOO_HIGH       = 800000; // 注册太频繁
    public static int E_OPREATION_FREQUENCY_TOO_HIGH       = 100002; // 操作太频繁


    public static final int E_INDEX_IS_NOT_EXISTS_ON_DB = -1001;   //索引文件错误
    public static final int E_INDEX_IS_EXISTS = -1002;             //索引存在
    public static final int E_FILENAME_IS_NOT_EXISTS = -1003;      //文件名不存在
    public static final int E_FILESIZE_RROR = -1005;               //文件大小错误
    public static final int E_FONTSIZE_INVALID = -1006;            //字体大小无效
    public static final int E_MODE_INVALID = -1007;                //模式无效
    public static final int E_CONTENT_HAVE_CONTAIN_UNALLOW_KEYWORDS = -1008; //内容包含不允许的词
    public static final int E_PLAYTIME_ERROR = -1011;                 //超过游戏时长
    public static final int E_CONTENT_IS_TOO_LONG = -1010;//内容太长
    public static final int E_JSON_RESOLVE_ERROR = -10001;

    /**
     * Maps a result code to the message id that is passed to getMessageByCode. It starts empty, so
     * until it is filled, every lookup takes the fallback branch.
     */
    public static final Map<Integer, Integer> CODE_MAP = new HashMap<Integer, Integer>();
    private static final long serialVersionUID = 6062542950042876578L;
    /**
     * Detail text of the most recently built exception whose constructor took both a code and a
     * message. The other constructors leave it unchanged, and any new instance overwrites what an
     * earlier one stored.
     */
    private static String lastErrorMessage;

    /**
     * Merges into CODE_MAP without clearing it. A code that is already present takes the new
     * value, and other earlier entries stay.
     */
    public static void init(Map<Integer, Integer> codeMap) {
        CODE_MAP.putAll(codeMap);
    }



    /**
     * A code found in CODE_MAP yields its resource message. Otherwise the stored detail message is
     * returned unless it is null, empty or exactly "invalid response". For example, after new
     * BaseSdkExceptionCode(-503, "busy"), getErrorMessage(12345) returns "busy" for the unmapped
     * 12345, even though that text came from another code.
     */
    public static String getErrorMessage(int code) {
        if(CODE_MAP.containsKey(code)) {
            return SdkStrings.ErrorMessages.getMessageByCode(CODE_MAP.get(code));
        } else {
            if (!TextUtils.isEmpty(lastErrorMessage) && !TextUtils.equals("invalid response", lastErrorMessage)) {
                return lastErrorMessage;
            }
            return "unknown error";
        }
    }

    /**
     * A null exception gives the default message alone, and a mapped mCode gives its resource
     * message. Otherwise the result is the default text followed directly by the code and the
     * detail message. For example, mCode -500 with message "timeout" gives the default text plus
     * "-500timeout", and a null message adds "null".
     */
    public static String getErrorMessage(BaseSdkExceptionCode ex) {
        if(ex == null) {
            return SdkStrings.ErrorMessages.getDefaultMessage();
        }
        if(CODE_MAP.containsKey(ex.mCode)) {
            return SdkStrings.ErrorMessages.getMessageByCode(CODE_MAP.get(ex.mCode));
        }
        return SdkStrings.ErrorMessages.getDefaultMessage() + ex.mCode + ex.getMessage();
    }



    /**
     * Starts as E_FAIL (11111), which the String and Throwable constructors leave unchanged.
     */
    public int mCode = E_FAIL;
    /**
     * Set only by the three-argument constructor, so it is null otherwise.
     */
    public JSONObject newConfig;


    public BaseSdkExceptionCode(String detailMessage) {
        super(detailMessage);
    }

    public BaseSdkExceptionCode(Throwable throwable) {
        super(throwable);
    }

    /**
     * With only a code, the detail message stays null and lastErrorMessage is not touched.
     */
    public BaseSdkExceptionCode(int mCode) {
        super();
        this.mCode = mCode;
    }

    /**
     * Also stores detailMessage as lastErrorMessage, which the int overload of getErrorMessage
     * falls back to.
     */
    public BaseSdkExceptionCode(int mCode, String detailMessage) {
        super(detailMessage);
        this.mCode = mCode;
        lastErrorMessage = detailMessage;
    }

    public BaseSdkExceptionCode(int code, String detailMessage, JSONObject newConfig) {
        super(detailMessage);
        this.mCode = code;
        lastErrorMessage = detailMessage;
        this.newConfig = newConfig;
    }
}
