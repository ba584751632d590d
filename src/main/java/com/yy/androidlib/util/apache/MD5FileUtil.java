package com.yy.androidlib.util.apache;

import java.security.MessageDigest;

public class MD5FileUtil {

	/** 32 lowercase hex digits of the MD5 of the UTF-8 bytes of s. */
	public static String getMD5String(String s) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				// & 0xff keeps 0..255, so each byte gives two digits, e.g. 10 gives "0a".
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			// Java must support MD5 and UTF-8. A null s also ends here, wrapped.
			throw new RuntimeException(e);
		}
	}
}
