/*
 * Builds the socket request that asks the lg_udb module to send an SMS code, and turns the reply
 * bytes back into a SendSmsCodeAck. The constructor fills app id and versions from UdbConfig and
 * the device id from CommonUtils; callers then set user, stt and staticToken before getReqByteData
 * packs every field through UdbProtoNative. A reply passes through parseResultAck (raw bytes to
 * TransMsgAck), parseResultData (its trans_msg to UDBSendSmscodeRes) and transResultData (to
 * SendSmsCodeAck), and each step returns null when its input is missing, so one null carries down
 * the chain.
 */
package com.yy.android.udbopensdk.connect.request;

import android.text.TextUtils;

import com.yy.android.udbopensdk.UdbConfig;
import com.yy.android.udbopensdk.UdbProtoNative;
import com.yy.android.udbopensdk.callback.IUdbResult;
import com.yy.android.udbopensdk.connect.ISocketParams;
import com.yy.android.udbopensdk.entity.AccountData;
import com.yy.android.udbopensdk.entity.SendSmsCodeAck;
import com.yy.android.udbopensdk.log.LogUtil;
import com.yy.android.udbopensdk.parser.UdbProtoParser;
import com.yy.android.udbopensdk.utils.CommonUtils;
import com.yy.android.udbopensdk.utils.XXTea;

public class UdbSendSmsReq implements ISocketParams {

    /**
     * Target module name handed to the native packer with every request built here.
     */
    private static final String DST_MODULE = "lg_udb";
    private final String TAG = UdbSendSmsReq.class.getSimpleName();
    /**
     * Sent as the request's context field; no setter changes it, so every request carries this
     * value.
     */
    private String context = "UDBSendSmscodeReq";
    private String appId = "";
    private String clientIp;
    private int verInt = 1;
    private String verStr = "";
    /**
     * Besides naming the sender, the user string is joined into the XXTea key when stt is 0, so it
     * must be final before getReqByteData runs.
     */
    private String user = "guest";
    private short stt = 0;                   //==0 时 staticToken 经 SHA1 和 XXTea 加密后发送，否则原样发送
    private String staticToken = "";
    private String extension = "";
    private String macAddress;
    /**
     * Key prefix: it is joined with the user name to form the XXTea key for the hashed token.
     */
    private String xxTeaHead = "XXTEA_KEY_HEAD_PLACEHOLDER";


    public UdbSendSmsReq() {
        this.appId = UdbConfig.INSTANCE.getAppId();
        this.setVerStr(UdbConfig.INSTANCE.getVerStr());
        this.setVerInt(UdbConfig.INSTANCE.getVerInt());


        // The macAddress field is filled from CommonUtils.getImei, and that value is what goes
        // into the request's mac address slot unless setMacAddress replaces it.
        this.macAddress = CommonUtils.getImei();
    }

    public String getContext() {
        return context;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getClientIp() {
        return clientIp;
    }

    public void setClientIp(String clientIp) {
        this.clientIp = clientIp;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public String getStaticToken() {
        return staticToken;
    }

    public void setStaticToken(String staticToken) {
        this.staticToken = staticToken;
    }

    public short getStt() {
        return stt;
    }

    public void setStt(short stt) {
        this.stt = stt;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public int getVerInt() {
        return verInt;
    }

    public void setVerInt(int verInt) {
        this.verInt = verInt;
    }

    public String getVerStr() {
        return verStr;
    }

    public void setVerStr(String verStr) {
        this.verStr = verStr;
    }

    @Override
    public byte[] getReqByteData() {
        // The client IP is read again on every build and stored before logging, so getDataString
        // and the packed request both show the same address.
        String clientIp = CommonUtils.getLocalIpAddress();
        LogUtil.i(TAG, " login toSendSmsReq , clientIp = %s ", clientIp);
        setClientIp(clientIp);

        LogUtil.e(TAG, "dataString = %s ", this.getDataString());
        byte[] reqData;
        // An empty or null staticToken builds no request at all; the method then returns a
        // zero-length array instead of throwing.
        if (!TextUtils.isEmpty(staticToken)) {
            byte[] sk = staticToken.getBytes();
            // With stt 0 the SHA1 string's bytes are XXTea-encrypted under xxTeaHead plus user;
            // any other stt value sends the token's raw bytes unchanged.
            if(this.stt == 0) {
                String sha1 = CommonUtils.sha1(staticToken);
                sk = XXTea.encrypt(sha1.getBytes(), (this.xxTeaHead + this.getUser()).getBytes());
            }

            // Arguments follow the native method's fixed positional order, so adding or moving a
            // field means changing both sides.
            reqData = UdbProtoNative.toSendSmsReq(this.getContext(),
                    this.getAppId(),
                    this.getMacAddress(),
                    DST_MODULE,
                    clientIp,
                    this.getVerInt(),
                    this.getVerStr(),
                    this.getUser(),
                    this.getStt(),
                    sk,
                    this.getExtension());
        } else {
            LogUtil.e(TAG, " staticToken error ");
            reqData = "".getBytes();
        }

        return reqData;
    }

    @Override
    public UdbProtoParser.TransMsgAck parseResultAck(byte[] data) {
        LogUtil.i(TAG, " UdbSendSmsAck parserResultAck  ");
        UdbProtoParser.TransMsgAck transMsgAck;

        // Null or zero-length data skips native parsing and yields null.
        if (data != null && data.length > 0) {
            transMsgAck = (UdbProtoParser.TransMsgAck) UdbProtoNative.nativeParse(data);
        } else {
            LogUtil.i(TAG, "UdbSendSmsAck  transMsgAck result == null ");
            transMsgAck = null;
        }

        return transMsgAck;
    }

    @Override
    public UdbProtoParser.UdbProto parseResultData(UdbProtoParser.TransMsgAck ack) {
        UdbProtoParser.UdbProto resultData;
        if (ack != null && ack.trans_msg != null) {
            // Parses only the inner trans_msg bytes; a null ack or a null trans_msg gives null.
            resultData = (UdbProtoParser.UDBSendSmscodeRes) UdbProtoNative.nativeProtocolParse(ack.trans_msg);
        } else {
            LogUtil.i(TAG, " UDBSendSmscodeRes result == null ");
            resultData = null;
        }
        return resultData;
    }

    @Override
    public IUdbResult transResultData(UdbProtoParser.UdbProto udbProto) {
        SendSmsCodeAck sendSmsCodeAck;
        // The instanceof test also rejects null. Only rescode is always copied; context, extension
        // and reason are converted to String only when their byte arrays are present, otherwise
        // the ack keeps its defaults.
        if (udbProto != null && udbProto instanceof UdbProtoParser.UDBSendSmscodeRes) {
            sendSmsCodeAck = new SendSmsCodeAck();

            UdbProtoParser.UDBSendSmscodeRes smsCodeRes = (UdbProtoParser.UDBSendSmscodeRes) udbProto;
            sendSmsCodeAck.resCode = smsCodeRes._rescode;
            if (smsCodeRes._context != null) sendSmsCodeAck.context = CommonUtils.byteToString(smsCodeRes._context);

            if (smsCodeRes._extension != null) sendSmsCodeAck.extension = CommonUtils.byteToString(smsCodeRes._extension);

            if (smsCodeRes._reason != null) sendSmsCodeAck.reason = CommonUtils.byteToString(smsCodeRes._reason);

        } else {
            sendSmsCodeAck = null;
            LogUtil.i(TAG, " sendSmsCodeAck  ResultData == null ");
        }
        return sendSmsCodeAck;
    }

    @Override
    public AccountData getAccountData(IUdbResult iUdbResult) {
        // Sending a code yields no account, so this always returns null.
        return null;
    }

    @Override
    public String getDataString() {
        // A non-empty staticToken is shown as asterisks; an empty one prints as it is.
        return String.format("context = %s,appId= %s,macAddress = %s,clientIp = %s,verInt = %s,verStr = %s,user = %s,stt = %s,staticToken = %s",
                context, appId, macAddress, clientIp, verInt, verStr, user, stt,
                TextUtils.isEmpty(staticToken) ? staticToken : "******");
    }
}
