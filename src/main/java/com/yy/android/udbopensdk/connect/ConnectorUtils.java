/*
 * Performs the client side of an RSA-based key exchange for the socket protocol. getExchangeKeyReq
 * creates a fresh RSA key pair and serializes its public exponent and modulus through the native
 * layer. doExchangeKey then parses the server's ack, decrypts the RC4 key it carries with the
 * stored private key, and wraps that key in an EncryptCipher. The key pair is held in mRsa between
 * the two calls, so getExchangeKeyReq must run first; otherwise doExchangeKey returns null.
 */
package com.yy.android.udbopensdk.connect;

import android.util.Log;

import com.yy.android.udbopensdk.UdbProtoNative;
import com.yy.android.udbopensdk.log.LogUtil;
import com.yy.android.udbopensdk.parser.IProto;
import com.yy.android.udbopensdk.parser.UdbProtoParser;
import com.yy.android.udbopensdk.utils.EncryptCipher;
import com.yy.android.udbopensdk.utils.ProtoRSA;

/**
 * <pre>
 * 提供套接字连接常用方法
 * 
 * @see ProtoRSA
 * @see EncryptCipher
 * @see UdbProtoNative
 * </pre>
 */
public class ConnectorUtils {

	private static final String TAG = "or";

	/**
	 * Key pair from the latest getExchangeKeyReq; it is null before that call or when every
	 * generation attempt failed.
	 */
	private ProtoRSA mRsa = null;

	/**
	 * 使用JNI,本地方法获取套接字协议对象,并获取RC4密钥. 将 UdbProto.ExchangeKeyReq --序列化--> byte[]
	 * 
	 * @return 序列化的RC4密钥协议对象, RSA密钥生成失败时为null
	 */
	public byte[] getExchangeKeyReq() {
		getProtoRSA();
		// BigInteger.toByteArray yields big-endian two's-complement bytes, which may begin with a
		// zero sign byte.
		return mRsa == null ? null : UdbProtoNative.toExchangeKeyReq(mRsa
				.getPublicKey().getPublicExponent().toByteArray(), mRsa
				.getPublicKey().getModulus().toByteArray());
	}

	private ProtoRSA getProtoRSA() {
		// Makes up to five attempts; a failed or invalid pair is discarded, so after the loop mRsa
		// is either valid or null.
		for (int i = 0; i < 5; ++i) {
			try {
				mRsa = ProtoRSA.generate();
			} catch (Exception e) {
				Log.e(TAG, e.toString());
			}

			if (mRsa != null && mRsa.keyIsValid()) {
				break;
			}

			mRsa = null;
		}
		return mRsa;
	}

	/**
	 * 将服务器返回的密钥数据，反序处理后，转为RC4密钥的传送的密钥对象
	 * 
	 * @param proto
	 *            服务器返回的密钥协议对象
	 * @return 解析结果封装对象
	 */
	public ExchangeKeyResult doExchangeKey(byte[] proto) {
		// The result is null when no key pair exists or the ack is unusable; otherwise err or
		// cipher tells the outcome.
		ExchangeKeyResult eresult = null;
		if (mRsa != null) {
			eresult = parseExchangeKeyAck(proto);
			if (eresult != null && eresult.encryptedKey != null) {
				// 用RSA私钥解密得到RC4密钥，用于加密后续的信息
				byte[] rc4key = mRsa.decryptData(eresult.encryptedKey);
				if (rc4key == null) {
					Log.w("login", "prepare, decrypt fail");
					eresult.err = ConnectReporter.ConnectErr.RSADECRYPTFAIL;
				} else {
					eresult.cipher = new EncryptCipher(rc4key);
				}
			} else {
				Log.w("login", "exchange key failed");
				// A non-null result reaches this point only when the ack succeeded but carried no
				// key.
				if (eresult != null) {
					eresult.err = ConnectReporter.ConnectErr.PARSEKEYFAIL;
				}
			}
		}
		return eresult;
	}

	private ExchangeKeyResult parseExchangeKeyAck(byte[] data) {
		LogUtil.e(TAG, "parseExchangeKeyAck ok ");
		IProto proto = UdbProtoNative.nativeParse(data);
		// Only a successful EXCHANGE_KEY_ACK yields a result; any other message type or result
		// code gives null.
		if (proto != null && proto.getUri() == UdbProtoParser.UdbProto.Type.EXCHANGE_KEY_ACK) {
			UdbProtoParser.ExchangeKeyAck ack = (UdbProtoParser.ExchangeKeyAck) proto;
			if (ack.result == UdbProtoParser.ExchangeKeyAck.Result.SUCCESS) {
				ExchangeKeyResult result = new ExchangeKeyResult();
				result.encryptedKey = ack.encrypted_rc4_key;
				return result;
			}
		}
		LogUtil.e(TAG, "parseExchangeKeyInfo return null, proto = %s",
				proto != null ? proto.getUri() : "");
		return null;
	}

	private Object parserLoginReq(byte[] data) {
		IProto proto = UdbProtoNative.nativeParse(data);
		if (proto != null && proto.getUri() == UdbProtoParser.UdbProto.Type.COM_TRANS_MSG_ACK) {

		}
		return null;
	}

	public static class ExchangeKeyResult {
		/**
		 * Stays UNKNOWN on success, where cipher is set instead.
		 */
		public ConnectReporter.ConnectErr err = ConnectReporter.ConnectErr.UNKNOWN;

		public byte[] encryptedKey;
		public EncryptCipher cipher;
	}
}
