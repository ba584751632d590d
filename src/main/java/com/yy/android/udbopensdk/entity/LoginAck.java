/*
 * Carries the decoded reply to a login request: resCode holds one of the result constants, and the
 * other fields carry what came back for that outcome, such as the follow-up context, a picture
 * captcha, the account ids on success and per-app jump tokens. A static table from result code to
 * Chinese text is filled when the class loads and filled again by each constructor. Both forms of
 * getResCodeInfo look a code up there and fall back to a fixed unknown-result text. The nested
 * classes hold the success data, jump tokens and captcha, and each has a toString that the outer
 * toString calls.
 */
package com.yy.android.udbopensdk.entity;

import android.text.TextUtils;

import com.yy.android.udbopensdk.callback.IUdbResult;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 登录信息
 */

public class LoginAck implements IUdbResult {
    /**
     *
     * 结果码
     */
    public static final int SUC = 0;
    /**
     * Codes 1 to 12 mean another step is needed or a check failed, and 99 and 100 are server and
     * parameter errors; every constant declared here has an entry in resCodeInfos.
     */
    public static final int NEED_VERIFY = 1;
    public static final int NEED_DYNAMIC_VERIFY = 2;
    public static final int ACCOUNT_OR_PWD_ERROR = 3;
    public static final int TOKEN_ERROR = 4;
    public static final int ACCOUNT_LOCK = 5;
    public static final int ACCOUNT_FREEING = 6;
    public static final int ILLEGAL_OPERA = 7;
    public static final int PHONE_TOKEN_ERROR = 8;
    public static final int HARDWARE_TOKEN_ERROR = 9;
    public static final int IMAGE_VERIFICATION_CODE_ERROR = 10;
    public static final int PASSWORD_VERIFICATION_ERROR = 11;
    public static final int MESSAGE_AUTH_ERROR = 12;
    public static final int SERVER_SYSTEM_ERROR = 99;
    /**
     * 参数错误
     */
    public static final int PARAMS_ERROR = 100;

    // 返回码及解释
    private static Map<Integer, String> resCodeInfos = new HashMap<>();

    static {
        // Filling the table here lets the static getResCodeInfo(int) work before any LoginAck
        // exists.
        initResCodeInfo();
    }

    /**
     * Runs when the class loads, and again on every construction, overwriting the same shared
     * entries, so the static lookup holds text before any LoginAck has been built.
     */
    private static void initResCodeInfo(){
        resCodeInfos.put(SUC,"成功");
        resCodeInfos.put(NEED_VERIFY,"需要进一步验证，（下发类图片验证码）");
        resCodeInfos.put(NEED_DYNAMIC_VERIFY,"需要进行动态验证");
        resCodeInfos.put(ACCOUNT_OR_PWD_ERROR,"账号或者密码错误");
        resCodeInfos.put(TOKEN_ERROR,"票据验证失败");
        resCodeInfos.put(ACCOUNT_LOCK,"账号被锁定");
        resCodeInfos.put(ACCOUNT_FREEING,"账号被临时冻结");
        resCodeInfos.put(ILLEGAL_OPERA,"非法操作拒绝处理");
        resCodeInfos.put(PHONE_TOKEN_ERROR,"手机令牌错误");
        resCodeInfos.put(HARDWARE_TOKEN_ERROR,"硬件令牌错误");
        resCodeInfos.put(IMAGE_VERIFICATION_CODE_ERROR,"图片验证码错误");
        resCodeInfos.put(PASSWORD_VERIFICATION_ERROR,"密保问题验证错误");
        resCodeInfos.put(MESSAGE_AUTH_ERROR,"系统短信验证码错误");
        resCodeInfos.put(PARAMS_ERROR,"参数错误");
        resCodeInfos.put(SERVER_SYSTEM_ERROR,"系统暂时错误，需重试");
    }

    /**
     * Constructing one fills the table again; the static getResCodeInfo reads the same table.
     */
    public LoginAck(){
        initResCodeInfo();
    }

    // 服务器公钥加密下发  公钥：服务器下发
    public String context;

    // 错误码
    // 成功,账号需要进一步验证，（下发类图片验证码代表失败也需要重新请求验证码）,
    // 参数错误等重新请求错误时，都需要通过nextContext字段继续请求。
    public int resCode;

    // 描述信息
    public String reason;

    // 需要在下次请求验证时继续携带
    public String nextNeedContext;

    // nextNeed = 2时的的校验方式，5信云，3中云双验证码
    public int dynamicStra;

    // 保存nextNeed为1时，获取到的下一次验证所需的参数
    public PicCodeLoadAck nextNeedPicCode;

    // 登录成功后的账号信息
    public LoginDataAck loginData;

    //----------------------  以下是登陆成功后的获取数据需求
    // 各appId的跳转票据信息
    public List<JumpTokenAck> jumpTokens;

    // 额外的信息
    public String extension;


    /**
     * One entry per app in jumpTokens; its result and reason give that token's own status,
     * separate from the reply's resCode.
     */
    public static class JumpTokenAck {

        public String appId;

        public String token;

        public int result;

        public String reason;

        @Override
        public String toString(){

            String format = " appId = %s ,token = %s, result = %s ,reason = %s";

            return String.format(format,appId,token,result,reason);
        }
    }

    /**
     * Success data copied into loginData: the three numeric ids, the passport, and the
     * accessToken, accountInfo and mobileMask used by dynamic login.
     */
    public static class LoginDataAck {

        public long yyUid;

        public long yyId;

        public long udbUid;

        public String passport;


        // dyn login
        public String accessToken;

        public String accountInfo;

        public String mobileMask;

        @Override
        public String toString(){

            String format = " yyUid = %s ,yyId = %s, udbUid = %s , passport = %s, accessToken = %s,accountInfo = %s,mobileMask = %s";

            return String.format(format,yyUid,yyId,udbUid,passport,accessToken,accountInfo,mobileMask);
        }
    }

    public static class PicCodeLoadAck {
        public String picId;
        /**
         * Raw image bytes; toString prints only the length, and 0 when the array is null.
         */
        public byte[] picCode;
        // picId和picCode获得的叙述
        public String reason;

        @Override
        public String toString(){

            String format = " picId = %s ,picCode.length = %s, reason = %s ";

            int picCodeLength = 0;
            if(picCode != null){
                picCodeLength = picCode.length;
            }

            return String.format(format,picId,picCodeLength,reason);
        }
    }

   @Override
    public String toString(){
       String format = " context = %s ,resCode = %s, reason = %s " +
               ", dynamicStra = %s, loginData = %s," +
               "nextNeedPicCode = %s, nextNeedPicCode = %s," +
               "jumpTokens = %s, extension = %s"
               ;

       // A null nested object prints as an empty string instead of "null", and the same holds for
       // the captcha and the jump-token list below.
       String tmpLoginData = "";
       if(loginData != null){
           tmpLoginData = loginData.toString();
       }

       String tmpNeedPicCode = "";
       if(nextNeedPicCode != null){
           tmpNeedPicCode = nextNeedPicCode.toString();
       }

       String tmpJumpTokens = "";
       if(jumpTokens != null){
           tmpJumpTokens = jumpTokens.toString();
       }

       // String.format prints a null context, reason or extension as "null".
       return String.format(format,context,resCode,reason,dynamicStra,tmpLoginData,
               tmpNeedPicCode,tmpNeedPicCode,tmpJumpTokens,extension);
    }

    public String getResCodeInfo(){

        // For example, resCode 3 returns the account-or-password error text, while resCode 42 has
        // no entry, so get returns null, isEmpty is true and the unknown-result text comes back.
        String tmpMsg = resCodeInfos.get(resCode);
        if(TextUtils.isEmpty(tmpMsg)){
            tmpMsg = "未知结果返回";
        }

        return tmpMsg;
    }

    /**
     * Same lookup for a code held outside any instance, and usable before any construction because
     * the static block has already run.
     */
    public static String getResCodeInfo(int _resCode){
        String tmpMsg = resCodeInfos.get(_resCode);
        if(TextUtils.isEmpty(tmpMsg)){
            tmpMsg = "未知结果返回";
        }

        return tmpMsg;
    }
}
