/*
 * Static helpers for the device id, the local IP address, the network state, SHA-1 hashing, and
 * converting account records to and from an encrypted form that can be transferred. encryptAccount
 * and decryptAccount mirror each other: each field is turned into a string and passed through
 * EncryptUtils with the same constant seed, and on the way back numeric fields are parsed again.
 * Methods that need a Context get it through context(), which reads it from OpenUdbSdk.INSTANCE.
 * getImei stores a random UUID in private SharedPreferences when no usable device id exists, so
 * later calls return the same value.
 */
package com.yy.android.udbopensdk.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.yy.android.udbopensdk.OpenUdbSdk;
import com.yy.android.udbopensdk.entity.AccountData;
import com.yy.android.udbopensdk.entity.TransferAccount;
import com.yy.android.udbopensdk.log.LogUtil;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.UUID;

/**
 * 公用工具类.
 */
public class CommonUtils {

    private static final String TAG = "CommonUtils";

    /**
     * Name of the preference file and the key under which the fallback UUID is stored.
     */
    private static final String COMMON_REF = "udb_commom_ref";
    private static final String COMMON_KEY = "RANDOM_UUID";
    /**
     * The same seed is used for encrypting and decrypting, so both sides must use the same value
     * for transferred accounts to decrypt.
     */
    private static final String SEED = "transfer";

    /**
     * 获取设备的IMEI号，如果无法获取，则随机生成一个UUID
     * @return IMEI /UUID
     */
    public static String getImei() {
        TelephonyManager tm = (TelephonyManager) context().getSystemService(Context.TELEPHONY_SERVICE);
        String ret = tm.getDeviceId();
        // Falls back when the id is empty, made only of zeros (for example "000000000000000"), or
        // equal to the one listed value.
        if (TextUtils.isEmpty(ret) || ret.matches("0+") ||
                ret.equals("004999010640000")) {
            // get imei号失败，则返回uuid，uuid存储在一个共享文件内
            SharedPreferences sp = context().getSharedPreferences(COMMON_REF, Context.MODE_PRIVATE);
            // The stored UUID is read first, and a new one is generated only when none exists, so
            // the fallback id stays stable across calls and restarts.
            ret = sp.getString(COMMON_KEY, "");
            if (TextUtils.isEmpty(ret)) {
                ret = UUID.randomUUID().toString();
                SharedPreferences.Editor editor = sp.edit();
                editor.putString(COMMON_KEY, ret);
                // commit writes synchronously, so the UUID is saved before it is returned.
                editor.commit();
            }
        }
        return ret;
    }

    /**
     * 获取设备的IP 地址.
     * @return ip地址
     */
    public static String getLocalIpAddress() {
        try {
            // Returns the first non-loopback address in enumeration order, which may be IPv4 or
            // IPv6, and returns an empty string when there is none or when listing the interfaces
            // fails.
            for (Enumeration<NetworkInterface> en = NetworkInterface
                    .getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf
                        .getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        return inetAddress.getHostAddress().toString();
                    }
                }
            }
        } catch (SocketException e) {
            LogUtil.e(TAG, e.toString());
        }
        return "";
    }

    /**
     * 获取网络是否可用
     * @return true:可用
     */
    public static boolean isNetworkAvailable() {
        Context context = context();
        if (null == context) {
            LogUtil.e(TAG, " context == null ");
            return false;
        }
        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        // getActiveNetworkInfo returns null when there is no active network, and that case gives
        // false.
        NetworkInfo ni = connectivity.getActiveNetworkInfo();
        // The network counts as usable if it is connected, or if it is available and still
        // connecting.
        return ni != null
                && (ni.isConnected() || (ni.isAvailable() && ni
                .isConnectedOrConnecting()));
    }

    /**
     * 计算SHA1值.
     * @param str 要计算的字符串
     * @return 十六进制字符串
     */
    public static String sha1(String str) {
        // If SHA1 is unavailable the empty buffer is returned, giving "".
        StringBuffer result = new StringBuffer();
        try {
            MessageDigest sha1 = MessageDigest.getInstance("SHA1");

            // getBytes uses the platform default charset, so hashes of non-ASCII text depend on
            // it; the 20-byte digest becomes 40 hex characters.
            result.append(bytesToHexString(sha1.digest(str.getBytes())));

        } catch (NoSuchAlgorithmException e) {
            LogUtil.e(TAG, "NoSuchAlgorithmException");
        }
        return result.toString();
    }

    /**
     * 二进制转十六进制.
     * @param bytes 二进制数组
     * @return 转换后的十六进制字符串
     */
    private static String bytesToHexString(byte[] bytes) {
        if (null == bytes) {
            return "";
        }
        StringBuffer sb = new StringBuffer();
        int i = 0;
        for (byte b : bytes) {
            // Masking turns the signed byte into 0–255, for example -1 becomes 255 and then "ff".
            // Values below 16 are zero-padded, for example 10 becomes "0a", so each byte always
            // gives two characters.
            i = b & 0xFF;
            if (i < 0x10) {
                sb.append("0");
            }
            sb.append(Integer.toHexString(i));
        }
        return sb.toString();
    }

    public static String byteToString(byte[] bytes) {
        if (null == bytes) {
            return "";
        }
        // Decodes the bytes with the platform default charset.
        return new String(bytes);
    }


    /**
     * 转换accountinfo为可传输的列表，对数据进行加密传输
     * @param list 需要加密的account列表
     * @return List<TransferAccount> 加密完成后的可传输的列表
     */
    public static List<TransferAccount> encryptAccount(List<AccountData> list){
        // A null input gives null, while an empty list gives an empty list.
        List<TransferAccount> returnList = new ArrayList<>();
        if(null != list){
            for(AccountData data : list){
                TransferAccount account = new TransferAccount();
                // The encrypt overload is picked by each getter's type, and every field ends up as
                // an encrypted string.
                account.pwd = encrypt(data.getPwd());
                account.name = encrypt(data.getAccount());
                account.lastLoginTime = encrypt(data.getLastLoginTime());
                account.lastLoginType = encrypt(data.getLastLoginType());
                account.logMsg = encrypt(data.getLogMsg());
                account.loginType = encrypt(data.getLoginType());
                account.accountInfo = encrypt(data.getAccountInfo());
                account.yyUid = encrypt(data.getYyUid());
                account.yyId = encrypt(data.getYyId());
                account.udbUid = encrypt(data.getUdbUid());
                account.mobilePhone = encrypt(data.getMobilePhone());
                account.accessToken = encrypt(data.getAccessToken());
                returnList.add(account);
            }
        }else{
            returnList = null;
        }

        return returnList;
    }

    /**
     * 将传输列表的account进行解密为AccountData
     * @param list 需要解密的account列表
     * @return List<AccountData> 解密完成的accountData
     */
    public static List<AccountData> decryptAccount(List<TransferAccount> list){
        List<AccountData> returnList;
        if(null != list){
            returnList = new ArrayList<>();
            for(TransferAccount data : list){
                AccountData ac = new AccountData();
                ac.pwd = decrypt(data.getPwd());
                ac.accountName = decrypt(data.getName());
                ac.last_loginTime = decrypt(data.getLastLoginTime());
                // Numeric fields are decrypted and then parsed. Only plain digit strings convert,
                // for example "12345" gives 12345, and anything else, including a leading minus
                // sign, gives 0.
                ac.last_loginType = decryptToInt(data.getLastLoginType());
                ac.logmsg = decrypt(data.getLogMsg());
                ac.loginType = decryptToInt(data.getLoginType());
                ac.accountInfo = decrypt(data.getAccountInfo());
                ac.yyUid = decryptToLong(data.getYyUid());
                ac.yyid = decryptToLong(data.getYyId());
                ac.udbUid = decryptToLong(data.getUdbUid());
                ac.mobilePhone = decrypt(data.getMobilePhone());
                ac.accessToken = decrypt(data.getAccessToken());
                returnList.add(ac);
            }
        }else{
            returnList = null;
        }
        return returnList;
    }

    private static String encrypt(String ori){
        return EncryptUtils.encrypt(SEED, ori);
    }

    private static String encrypt(int ori){
        // Numbers are encrypted as their decimal text, for example 42 as "42", which decryptToInt
        // and decryptToLong parse back.
        return EncryptUtils.encrypt(SEED, String.valueOf(ori));
    }

    private static String encrypt(long ori){
        return EncryptUtils.encrypt(SEED, String.valueOf(ori));
    }

    private static String decrypt(String sec){
        return EncryptUtils.decrypt(SEED, sec);
    }

    private static long decryptToLong(String v){
        return transToLong(decrypt(v));
    }

    private static int decryptToInt(String v){
        String src = decrypt(v);
        // The pattern must match the whole string, so "12a" or "" yields 0.
        if(!TextUtils.isEmpty(src) && src.matches("[0-9]+")){
            return Integer.parseInt(src);
        }
        return 0;
    }

    /**
     * 将数字字符串转换为long，非数字时返回0
     * @param value 需要转换的字符串
     * @return 转换后的long值
     */
    private static long transToLong(String value){
        if(!TextUtils.isEmpty(value) && value.matches("[0-9]+")){
            return Long.parseLong(value);
        }
        return 0;
    }

    /**
     * isNetworkAvailable returns false when this context is null.
     */
    public static Context context(){
        return OpenUdbSdk.INSTANCE.getContext();
    }

}
