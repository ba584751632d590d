/*
 * Builds the request bytes for a new picture code and turns the reply back into a GetPicCodeAck in
 * three steps. parseResultAck unwraps the outer acknowledgement, parseResultData parses its
 * trans_msg, and transResultData copies the fields out. Each step takes the previous step's output
 * and returns null on missing input, so a null anywhere ends the chain with null.
 */
package com.yy.android.udbopensdk.connect.request;

import com.yy.android.udbopensdk.UdbConfig;
import com.yy.android.udbopensdk.UdbProtoNative;
import com.yy.android.udbopensdk.callback.IUdbResult;
import com.yy.android.udbopensdk.connect.ISocketParams;
import com.yy.android.udbopensdk.entity.AccountData;
import com.yy.android.udbopensdk.entity.GetPicCodeAck;
import com.yy.android.udbopensdk.log.LogUtil;
import com.yy.android.udbopensdk.parser.UdbProtoParser;
import com.yy.android.udbopensdk.utils.CommonUtils;

/**
 * Asks for a new picture code for the account uYyuid. getPicCodeReq has no slot for the
 * request's seq, so strSeq goes in its first string, as UdbSendSmsReq puts its context there;
 * the reply echoes it.
 */
public class UdbGetPicReq implements ISocketParams {

    private final String TAG = UdbGetPicReq.class.getSimpleName();

    public String strSeq;
    public int uPicCodeType;
    public long uYyuid;
    public String strExtraData;

    /**
     * App id, version and device id are read once, when the object is made, so later changes to
     * UdbConfig don't reach an existing request.
     */
    private String appId = UdbConfig.INSTANCE.getAppId();
    private String verStr = UdbConfig.INSTANCE.getVerStr();
    private int verInt = UdbConfig.INSTANCE.getVerInt();
    private String macAddress = CommonUtils.getImei();

    @Override
    public byte[] getReqByteData() {
        LogUtil.e(TAG, "dataString = %s ", getDataString());
        return UdbProtoNative.getPicCodeReq(strSeq, appId, macAddress, verStr, verInt, uYyuid, strExtraData);
    }

    @Override
    public UdbProtoParser.TransMsgAck parseResultAck(byte[] data) {
        if (data == null || data.length == 0) {
            return null;
        }
        return (UdbProtoParser.TransMsgAck) UdbProtoNative.nativeParse(data);
    }

    @Override
    public UdbProtoParser.UdbProto parseResultData(UdbProtoParser.TransMsgAck ack) {
        if (ack == null || ack.trans_msg == null) {
            return null;
        }
        // If the native parser returns a non-null object of another proto type, this cast throws
        // ClassCastException.
        return (UdbProtoParser.GetPicCodeRep) UdbProtoNative.nativeProtocolParse(ack.trans_msg);
    }

    @Override
    public IUdbResult transResultData(UdbProtoParser.UdbProto udbProto) {
        if (!(udbProto instanceof UdbProtoParser.GetPicCodeRep)) {
            return null;
        }
        UdbProtoParser.GetPicCodeRep rep = (UdbProtoParser.GetPicCodeRep) udbProto;
        GetPicCodeAck ack = new GetPicCodeAck();
        ack.strSeq = CommonUtils.byteToString(rep.strSeq);
        ack.strInternalId = CommonUtils.byteToString(rep.strInternalId);
        // A missing image becomes an empty array, and a missing uRes becomes 0, the value
        // GetPicCodeAck marks as success.
        ack.imgByte = rep.strImg == null ? new byte[0] : rep.strImg;
        ack.uRes = rep.uRes == null ? 0 : rep.uRes;
        return ack;
    }

    @Override
    public AccountData getAccountData(IUdbResult result) {
        // No account is made from a picture reply, so the callback receives null as accountData.
        return null;
    }

    @Override
    public String getDataString() {
        return String.format("strSeq = %s,uPicCodeType = %s,uYyuid = %s,appId = %s", strSeq, uPicCodeType, uYyuid, appId);
    }
}
