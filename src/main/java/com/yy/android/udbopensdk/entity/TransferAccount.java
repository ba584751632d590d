/*
 * A plain serializable carrier with one getter per public field. Numbers such as uids and times
 * are kept as text because every value is stored as encrypted text.
 */
package com.yy.android.udbopensdk.entity;

import java.io.Serializable;

/**
 * An account as handed to another app through MessengerService: every field is the
 * EncryptUtils text (seed "transfer") of the AccountData field of the same name.
 */
public class TransferAccount implements Serializable {

    /**
     * A fixed value, so a serialized instance still reads back after compatible class changes; a
     * different value makes reading fail with InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The fields are public and the getters return them directly, so values are set by direct
     * assignment.
     */
    public String pwd;
    public String name;
    public String lastLoginTime;
    public String lastLoginType;
    public String logMsg;
    public String loginType;
    public String accountInfo;
    public String yyUid;
    public String yyId;
    public String udbUid;
    public String mobilePhone;
    public String accessToken;

    public String getPwd() {
        return pwd;
    }

    public String getName() {
        return name;
    }

    public String getLastLoginTime() {
        return lastLoginTime;
    }

    public String getLastLoginType() {
        return lastLoginType;
    }

    public String getLogMsg() {
        return logMsg;
    }

    public String getLoginType() {
        return loginType;
    }

    public String getAccountInfo() {
        return accountInfo;
    }

    public String getYyUid() {
        return yyUid;
    }

    public String getYyId() {
        return yyId;
    }

    public String getUdbUid() {
        return udbUid;
    }

    public String getMobilePhone() {
        return mobilePhone;
    }

    public String getAccessToken() {
        return accessToken;
    }
}
