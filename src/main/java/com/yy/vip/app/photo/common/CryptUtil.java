/*
 * RSA helpers: loadPublicKey reads a file or stream whose text is a hex-encoded X.509 public key,
 * decodes it with toBytes and builds a PublicKey. rsaEncode and rsaDecode use such keys with a
 * default "RSA" Cipher. The key and cipher methods swallow their errors and return null instead of
 * throwing, so callers must check for null.
 */
package com.yy.vip.app.photo.common;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.Key;
import java.security.KeyFactory;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;

public class CryptUtil {
	/** 
	 * RSA加密，失败时返回null
	 * 
	 * @param srcBytes 要加密的byte数组
	 * @param key 可以是Key key, 也可以是PrivateKey privateKey, 或者是 PublicKey publicKey
	 */  
	public static byte[] rsaEncode(byte[] srcBytes, Key key) {  
	    Cipher cipher;  
	    try {  
	        cipher = Cipher.getInstance("RSA");  
	        cipher.init(Cipher.ENCRYPT_MODE, key);  
	        return cipher.doFinal(srcBytes);  
	    } catch (Exception e) {  
	        System.out.print(e);  
	    }  
	    return null;  
	}  
	/** 
	 * RSA解密，失败时返回null
	 *  
	 * @param decodeBytes 要解密的byte数组 
	 * @param key 可以是Key key, 也可以是PrivateKey privateKey, 或者是 PublicKey publicKey
	 */  
	public static byte[] rsaDecode(byte[] decodeBytes, Key key) {  
	    Cipher cipher;  
	    try {  
	        cipher = Cipher.getInstance("RSA");  
	        cipher.init(Cipher.DECRYPT_MODE, key);  
	        return  cipher.doFinal(decodeBytes); 
	    } catch (Exception e) {  
	        System.out.print(e);  
	    }  
	    return null;  
	}  
	
	/** 
	 * 加载公钥 
	 *  
	 * @param filePath 
	 *             公钥路径 
	 */  
	public static Key loadPublicKey(String filePath) {  
		
		FileInputStream stream = null;
	    try {  
	    	// If the file cannot be opened, stream stays null and the overload returns null,
	    	// because reading from null fails inside its catch.
	    	stream = new FileInputStream(new File(filePath));  
	    } catch (Exception e) {  
	       
	    }  
	    return loadPublicKey(stream);  
	}  
	/** 
	 * 加载公钥，内容为十六进制编码的X509公钥
	 *  
	 * @param inputStream 
	 *             公钥输入流 
	 */  
	public static Key loadPublicKey(InputStream inputStream) {  
	    KeyFactory keyFactory;  
	    try {  
	        keyFactory = KeyFactory.getInstance("RSA");  
	        // Reads in chunks of up to 1 MiB, appending every byte to a list, then copies the list
	        // into an array of the exact total length.
	        int size = 1024 * 1024;
	        byte[] buffer = new byte[size];
	        int len;
	        List<Byte> datalist = new ArrayList<Byte>();
	        while ((len = inputStream.read(buffer)) != -1) {
	        	for(int i = 0;i < len;i++){
	        		datalist.add(buffer[i]);
	        	}
	        }
	        byte[] mydata = new byte[datalist.size()];
	        for(int i = 0;i < datalist.size(); i++){
	        	mydata[i] = datalist.get(i);
	        }
	        // The bytes are taken as UTF-8 text of hex digits, not as the raw DER key.
	        String keyString = new String(mydata, "UTF-8");
	        
	        X509EncodedKeySpec bobPubKeySpec = new X509EncodedKeySpec(  
	                toBytes(keyString));  
	        return keyFactory.generatePublic(bobPubKeySpec);  
	    } catch (Exception e) {  
	    } 
	    return null;
	}  
	  
	
	/**
	 * Decodes hex two characters at a time, in upper or lower case: "0aFF" gives {0x0A,
	 * (byte)0xFF}, which is {10, -1}. An odd trailing character is dropped because the length is
	 * halved with integer division. A pair that is not hex throws NumberFormatException.
	 */
	public static final byte[] toBytes(String s) {  
	    byte[] bytes;  
	    bytes = new byte[s.length() / 2];  
	    for (int i = 0; i < bytes.length; i++) {  
	        bytes[i] = (byte) Integer  
	                .parseInt(s.substring(2 * i, 2 * i + 2), 16);  
	    }  
	    return bytes;  
	} 
}
