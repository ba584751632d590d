/*
 * Declares native functions that encode SDK requests into byte arrays and parse received bytes
 * into UdbProtoParser.UdbProto objects. This class loads no library itself, so a JNI library must
 * be loaded before any of these is called; OpenUdbSdk loads one in its static initializer.
 */
package com.yy.android.udbopensdk;

import com.yy.android.udbopensdk.parser.UdbProtoParser;

public class UdbProtoNative {

	public native static byte[] getPicCodeReq(String appkey,
			String appid,String from,
			String verstr,int verint,
			long yyuid,
			String extradata);
	
	public native static UdbProtoParser.UdbProto nativeParsePicCode(byte[] bytes);
	
	public native static byte[] transLoginPicCode(String seq,String code);
	
	public native static byte[] toExchangeKeyReq(byte[] publicKey,
			byte[] yyPublicKey);
	
	public native static UdbProtoParser.UdbProto nativeProtocolParse(byte[] byteData);
	
	public native static UdbProtoParser.UdbProto nativeParse(byte[] byteData);

	
	/**
	 * Takes the login request values that OpenUdbSdk sets: user, stt, login type, static token,
	 * dynamic strategy, dynamic token as bytes and the jump app id and session arrays, plus a
	 * security key and a sequence string.
	 */
	public native static byte[] toLoginReq(String appkey, String appid,
										   String from, String verstr,
										   String user, int verint,
										   String token, 
										   short stt, 
										   short loginType,
										   String staticToken, 
										   short dynamicStra,
										   byte[] dynamicToken,
										   byte[] securitykey,
										   String jumpAppids[],
										   String jumpSession[],
										   String seq);
	
	public native static byte[] toSendSmsReq(String appkey, String appid,
											 String from, String verstr,
											 String user, int verint,
											 String token, String staticToken,
											 short stt, byte[] securitykey,
											 String seq);
	
	public native static byte[] transLoginSecq(String seq, String secq);

}
