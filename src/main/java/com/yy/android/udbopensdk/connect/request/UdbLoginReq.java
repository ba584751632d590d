/*
 * Builds a login request from fields filled by setters, turns the reply into a LoginAck, and then
 * turns that into an AccountData. getReqByteData reads the device IP at call time, encrypts the
 * token when stt is 0, and packs any second-check answer through getDynamicTokenBytes. The reply
 * passes through parseResultAck, parseResultData and transResultData in that order, and each
 * returns null on missing input. getAccountData reads the same stt, user and staticToken that were
 * used for sending, so changing them between sending and the reply changes the account that is
 * built.
 */
package com.yy.android.udbopensdk.connect.request;

import com.yy.android.udbopensdk.UdbConfig;
import com.yy.android.udbopensdk.UdbProtoNative;
import com.yy.android.udbopensdk.callback.IUdbResult;
import com.yy.android.udbopensdk.connect.ISocketParams;
import com.yy.android.udbopensdk.entity.AccountData;
import com.yy.android.udbopensdk.entity.DynamicToken;
import com.yy.android.udbopensdk.entity.LoginAck;
import com.yy.android.udbopensdk.log.LogUtil;
import com.yy.android.udbopensdk.parser.UdbProtoParser;
import com.yy.android.udbopensdk.utils.CommonUtils;
import com.yy.android.udbopensdk.utils.XXTea;

import java.util.ArrayList;

/**
 * A login: by password (stt 0) or by token (stt 1), with or without the answer to a second
 * check. Its fields go to toLoginReq in the same order as UdbSendSmsReq puts its own.
 */
public class UdbLoginReq implements ISocketParams {

    private static final String DST_MODULE = "lg_udb";
    private final String TAG = UdbLoginReq.class.getSimpleName();
    private String context = "UDBLoginReq";
    private String appId = "";
    /**
     * Set in getReqByteData on every send, so getDataString shows null before the first send.
     */
    private String clientIp;
    private int verInt = 1;
    private String verStr = "";
    /**
     * Defaults when setters aren't called: user "guest", stt 0 (password login), and no
     * second-check answer.
     */
    private String user = "guest";
    private short stt = 0;                   //==0 时 staticToken 经 SHA1 和 XXTea 加密后发送，否则原样发送
    /**
     * Sent as is; getAccountData derives its loginType from stt, not from this field.
     */
    private short loginType = 0;
    private String staticToken = "";
    private short dynamicStra = 0;
    private DynamicToken dynamicToken;
    private String[] jumpAppids;
    private String[] jumpSession;
    private String extension = "";
    private String macAddress;
    /**
     * The user name is appended to this prefix to form the XXTea key, and XXTea cuts or zero-pads
     * the joined bytes to 16.
     */
    private String xxTeaHead = "XXTEA_KEY_HEAD_PLACEHOLDER";

    /**
     * Config values and the device id are taken once here, while clientIp is taken again on each
     * send.
     */
    public UdbLoginReq() {
        this.appId = UdbConfig.INSTANCE.getAppId();
        this.verStr = UdbConfig.INSTANCE.getVerStr();
        this.verInt = UdbConfig.INSTANCE.getVerInt();
        this.macAddress = CommonUtils.getImei();
    }

    public void setUser(String user) {
        this.user = user;
    }

    public short getStt() {
        return stt;
    }

    public void setStt(short stt) {
        this.stt = stt;
    }

    public void setStaticToken(String staticToken) {
        this.staticToken = staticToken;
    }

    public void setLoginType(short loginType) {
        this.loginType = loginType;
    }

    public void setDynamicToken(DynamicToken dynamicToken) {
        this.dynamicToken = dynamicToken;
    }

    public void setJumpAppids(String[] jumpAppids) {
        this.jumpAppids = jumpAppids;
    }

    public void setJumpSession(String[] jumpSession) {
        this.jumpSession = jumpSession;
    }

    public short getDynamicStra() {
        return dynamicStra;
    }

    public void setDynamicStra(short dynamicStra) {
        this.dynamicStra = dynamicStra;
    }

    @Override
    public byte[] getReqByteData() {
        // Read at send time, so a request sent again after a network change carries the current
        // address.
        clientIp = CommonUtils.getLocalIpAddress();
        LogUtil.e(TAG, "dataString = %s ", this.getDataString());
        // A null token is treated as empty. Because the key includes the user, the same password
        // gives different bytes for different users. getBytes uses the platform default charset.
        String token = staticToken == null ? "" : staticToken;
        byte[] sk = token.getBytes();
        if (this.stt == 0) {
            String sha1 = CommonUtils.sha1(token);
            sk = XXTea.encrypt(sha1.getBytes(), (this.xxTeaHead + this.user).getBytes());
        }
        return UdbProtoNative.toLoginReq(context, appId, macAddress, DST_MODULE, clientIp,
                verInt, verStr, stt, loginType, user, dynamicStra, getDynamicTokenBytes(), sk,
                jumpAppids, jumpSession, extension);
    }

    /**
     * Picks one answer, checked in this order: picture code, then security question, then typed
     * token. A DynamicToken with several of these set sends only the first, and with none set,
     * null is sent.
     */
    private byte[] getDynamicTokenBytes() {
        if (dynamicToken == null) {
            return null;
        }
        if (dynamicToken.loginPicCode != null) {
            return UdbProtoNative.transLoginPicCode(dynamicToken.loginPicCode.picId, dynamicToken.loginPicCode.valiCode);
        }
        if (dynamicToken.loginSecq != null) {
            return UdbProtoNative.transLoginSecq(dynamicToken.loginSecq.question, dynamicToken.loginSecq.answer);
        }
        // An empty tokenContext gives an empty array, not null.
        return dynamicToken.tokenContext == null ? null : dynamicToken.tokenContext.getBytes();
    }

    @Override
    public UdbProtoParser.TransMsgAck parseResultAck(byte[] data) {
        if (data == null || data.length == 0) {
            LogUtil.i(TAG, " UdbLoginReq transMsgAck result == null ");
            return null;
        }
        return (UdbProtoParser.TransMsgAck) UdbProtoNative.nativeParse(data);
    }

    @Override
    public UdbProtoParser.UdbProto parseResultData(UdbProtoParser.TransMsgAck ack) {
        if (ack == null || ack.trans_msg == null) {
            LogUtil.i(TAG, " UdbLoginRes result == null ");
            return null;
        }
        return (UdbProtoParser.UdbLoginRes) UdbProtoNative.nativeProtocolParse(ack.trans_msg);
    }

    @Override
    public IUdbResult transResultData(UdbProtoParser.UdbProto udbProto) {
        // Also covers null input, since instanceof is false for null.
        if (!(udbProto instanceof UdbProtoParser.UdbLoginRes)) {
            LogUtil.i(TAG, " loginAck ResultData == null ");
            return null;
        }
        UdbProtoParser.UdbLoginRes res = (UdbProtoParser.UdbLoginRes) udbProto;
        LoginAck ack = new LoginAck();
        ack.resCode = res.getResCode();
        ack.context = CommonUtils.byteToString(res.context);
        ack.reason = CommonUtils.byteToString(res.reason);
        // Boxed fields absent from the reply default to 0, here and below.
        ack.dynamicStra = res.dynamicStra == null ? 0 : res.dynamicStra;
        ack.extension = CommonUtils.byteToString(res.extension);
        // with resCode 1 nextNeed holds the picture to answer, otherwise text (the question)
        if (ack.resCode == LoginAck.NEED_VERIFY && res.nextNeed != null) {
            // If the picture can't be parsed, nextNeedPicCode stays null, and nextNeedContext is
            // not set either, because the else branch is skipped.
            UdbProtoParser.PPicCodeLoad load = (UdbProtoParser.PPicCodeLoad) UdbProtoNative.nativeParsePicCode(res.nextNeed);
            if (load != null) {
                ack.nextNeedPicCode = new LoginAck.PicCodeLoadAck();
                ack.nextNeedPicCode.picId = CommonUtils.byteToString(load._pic_id);
                ack.nextNeedPicCode.picCode = load._pic_code;
                ack.nextNeedPicCode.reason = CommonUtils.byteToString(load._reason);
            }
        } else {
            ack.nextNeedContext = CommonUtils.byteToString(res.nextNeed);
        }
        UdbProtoParser.LoginData data = res._login_data;
        if (data != null) {
            ack.loginData = new LoginAck.LoginDataAck();
            ack.loginData.yyUid = data._yyuid == null ? 0 : data._yyuid;
            ack.loginData.yyId = data._yyid == null ? 0 : data._yyid;
            ack.loginData.udbUid = data._udbuid == null ? 0 : data._udbuid;
            ack.loginData.passport = CommonUtils.byteToString(data._passport);
            ack.loginData.accessToken = CommonUtils.byteToString(data._accessToken);
            ack.loginData.accountInfo = CommonUtils.byteToString(data._accountInfo);
            ack.loginData.mobileMask = CommonUtils.byteToString(data._mobile_mask);
        }
        // jumpTokens is always a list, empty when the reply has none, so callers can iterate
        // without a null check.
        ack.jumpTokens = new ArrayList<LoginAck.JumpTokenAck>();
        if (res._jump_tokens != null) {
            for (UdbProtoParser.JumpToken token : res._jump_tokens) {
                LoginAck.JumpTokenAck jump = new LoginAck.JumpTokenAck();
                jump.appId = CommonUtils.byteToString(token._appid);
                jump.token = CommonUtils.byteToString(token._token);
                jump.result = token._result == null ? 0 : token._result;
                jump.reason = CommonUtils.byteToString(token._reason);
                ack.jumpTokens.add(jump);
            }
        }
        return ack;
    }

    /**
     * The account this login is for: a password login keeps the name and password, a token
     * login (loginType 1) takes its name from the passport; uids and tokens come from the reply.
     */
    @Override
    public AccountData getAccountData(IUdbResult iUdbResult) {
        if (!(iUdbResult instanceof LoginAck)) {
            return null;
        }
        LoginAck.LoginDataAck loginData = ((LoginAck) iUdbResult).loginData;
        AccountData data = new AccountData();
        // stt 0 maps to loginType 0 and any other stt to 1; for example, stt 2 is saved as 1.
        data.loginType = stt == 0 ? 0 : 1;
        data.accountName = user;
        // The token is kept as it was set, before hashing, and only for password logins; token
        // logins save an empty pwd.
        data.pwd = stt == 0 ? staticToken : "";
        // The time this record was built, as epoch milliseconds in text, not the server's login
        // time.
        data.last_loginTime = String.valueOf(System.currentTimeMillis());
        // Without loginData, the uid, token and phone fields are left unset.
        if (loginData != null) {
            // For token logins the passport replaces the name only when it is non-empty; a null or
            // "" passport keeps user.
            if (stt != 0 && loginData.passport != null && loginData.passport.length() > 0) {
                data.accountName = loginData.passport;
            }
            data.yyUid = loginData.yyUid;
            data.yyid = loginData.yyId;
            data.udbUid = loginData.udbUid;
            data.accessToken = loginData.accessToken;
            data.accountInfo = loginData.accountInfo;
            data.mobilePhone = loginData.mobileMask;
        }
        return data;
    }

    @Override
    public String getDataString() {
        // A non-empty token is shown as six stars, while a null or empty one is shown as is.
        return String.format("context = %s,appId= %s,macAddress = %s,clientIp = %s,verInt = %s,verStr = %s,user = %s,stt = %s,loginType = %s,dynamicStra = %s,staticToken = %s",
                context, appId, macAddress, clientIp, verInt, verStr, user, stt, loginType, dynamicStra,
                staticToken == null || staticToken.length() == 0 ? staticToken : "******");
    }
}
