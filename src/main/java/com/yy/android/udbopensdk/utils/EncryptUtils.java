package com.yy.android.udbopensdk.utils;

import android.util.Base64;

import com.yy.android.udbopensdk.log.LogUtil;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Protects saved and shared account fields: AES keyed by the MD5 of the seed, as Base64 text.
 * The same text always gives the same result, so rows can be looked up by encrypted name.
 * A null text, or one that can't be decrypted, gives null.
 */
public class EncryptUtils {

    private static final String TAG = "EncryptUtils";

    public static String encrypt(String seed, String plain) {
        if (plain == null) {
            return null;
        }
        try {
            // Text is taken as UTF-8 bytes, and decrypt reads it back the same way.
            byte[] data = cipher(seed, Cipher.ENCRYPT_MODE).doFinal(plain.getBytes("UTF-8"));
            // NO_WRAP leaves out line breaks, so the result is one line that can be stored as a
            // single value.
            return Base64.encodeToString(data, Base64.NO_WRAP);
        } catch (Exception e) {
            LogUtil.e(TAG, "encrypt fail: %s", e);
            return null;
        }
    }

    public static String decrypt(String seed, String encrypted) {
        if (encrypted == null) {
            return null;
        }
        try {
            byte[] data = Base64.decode(encrypted, Base64.NO_WRAP);
            return new String(cipher(seed, Cipher.DECRYPT_MODE).doFinal(data), "UTF-8");
        } catch (Exception e) {
            // Any failure, such as text that isn't Base64, ends here as null.
            LogUtil.e(TAG, "decrypt fail: %s", e);
            return null;
        }
    }

    private static Cipher cipher(String seed, int mode) throws Exception {
        // MD5 gives 16 bytes, so the key is AES-128. A null seed throws here, and the caller then
        // returns null.
        byte[] key = MessageDigest.getInstance("MD5").digest(seed.getBytes("UTF-8"));
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key, "AES"));
        return cipher;
    }
}
