/*
 * Describes one socket request as steps whose types chain: request bytes, reply bytes parsed to a
 * TransMsgAck, then a UdbProto, an IUdbResult and finally AccountData.
 */
package com.yy.android.udbopensdk.connect;

import com.yy.android.udbopensdk.callback.IUdbResult;
import com.yy.android.udbopensdk.entity.AccountData;
import com.yy.android.udbopensdk.parser.UdbProtoParser;

public interface ISocketParams {

    public byte[] getReqByteData();

    public UdbProtoParser.TransMsgAck parseResultAck(byte[] data);

    public UdbProtoParser.UdbProto parseResultData(UdbProtoParser.TransMsgAck transMsgAck);

    public IUdbResult transResultData(UdbProtoParser.UdbProto proto);

    public AccountData getAccountData(IUdbResult result);

    public String getDataString();
}
