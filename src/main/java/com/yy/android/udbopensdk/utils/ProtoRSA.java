package com.yy.android.udbopensdk.utils;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;

import javax.crypto.Cipher;

/**
 * The client's RSA key pair of one connection: the public key goes to the server in the key
 * exchange, the private key opens the RC4 key that the server sends back.
 */
public class ProtoRSA {

    private static final int KEY_BITS = 1024;
    private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";

    private RSAPublicKey publicKey;
    private RSAPrivateKey privateKey;

    /**
     * Only generate() builds one, so both keys always come from one pair.
     */
    private ProtoRSA(KeyPair pair) {
        publicKey = (RSAPublicKey) pair.getPublic();
        privateKey = (RSAPrivateKey) pair.getPrivate();
    }

    public static ProtoRSA generate() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        // With 1024 bits each ciphertext given to decryptData is one 128-byte block.
        generator.initialize(KEY_BITS);
        return new ProtoRSA(generator.generateKeyPair());
    }

    public boolean keyIsValid() {
        return publicKey != null && privateKey != null
                && publicKey.getModulus().bitLength() == KEY_BITS
                && publicKey.getPublicExponent().signum() > 0;
    }

    public RSAPublicKey getPublicKey() {
        return publicKey;
    }

    /**
     * @return the data decrypted with the private key, or null when it can't be
     */
    public byte[] decryptData(byte[] data) {
        // A new Cipher on each call, so calls from several threads share no cipher state. Any
        // exception, such as a wrong key or bad padding, gives null.
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, privateKey);
            return cipher.doFinal(data);
        } catch (Exception e) {
            return null;
        }
    }
}
