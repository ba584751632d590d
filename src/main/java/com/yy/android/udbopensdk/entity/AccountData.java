/*
 * Holds one saved account for either password login (loginType 0) or token login (loginType 1),
 * with public fields that callers set directly. The string getters turn a null or empty field into
 * "", so callers can use the result without a null check. isLoginDataOK tells whether the fields
 * required by the current login type are filled in, and isStaticLogin tells the two types apart.
 * The class is Serializable, so a whole account can be written out and read back.
 */
package com.yy.android.udbopensdk.entity;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * 账号信息
 */
public class AccountData  implements Serializable{
    /**
     * Fixed serialization id; changing it makes copies that were serialized earlier fail to
     * deserialize.
     */
    private static final long serialVersionUID = 1L;
    // 登录类型，0：普通（静态）登录
    public int loginType = 0;

    //静态登录 关键字段
    public String accountName;
    /**
     * Stored exactly as given; toString prints only its length, so "abc" shows as pwd_length = 3.
     */
    public String pwd;
    public String last_loginTime;
    public int last_loginType;
    public String logmsg;

    //动态登录 关键字段
    public String accountInfo;  //动态登录标识
    public String accessToken;  //动态签名key
    public String mobilePhone;  //绑定手机
    /**
     * Must be above 0 for isLoginDataOK to pass in either login type, so the default of 0 always
     * fails the check.
     */
    public long yyUid;
    public long yyid;
    public long udbUid;

    //规则检测账号信息是否可用
    public boolean isLoginDataOK(){
        // loginType 0 needs account name, password and a positive yyUid; a token login (1) needs
        // accountInfo and a positive yyUid; any other type returns false.
        if(loginType == 0) {
            return !TextUtils.isEmpty(accountName) && !TextUtils.isEmpty(pwd) && (yyUid > 0);
        }else if(loginType == 1){
            return !TextUtils.isEmpty(accountInfo) && (yyUid > 0);
        }
        return false;
    }

    public String getAccount(){
        // Gives "" rather than null, so callers can compare or concatenate the result directly;
        // the other string getters follow the same rule.
        return TextUtils.isEmpty(accountName) ? "" : accountName;
    }

    public String getPwd(){
        return TextUtils.isEmpty(pwd) ? "" : pwd;
    }

    public String getLastLoginTime(){
        return TextUtils.isEmpty(last_loginTime) ? "" : last_loginTime;
    }

    public int getLastLoginType(){
        return last_loginType;
    }

    public String getLogMsg(){
        return TextUtils.isEmpty(logmsg) ? "" : logmsg;
    }

    public int getLoginType(){
        return loginType;
    }

    public String getAccountInfo(){
        return TextUtils.isEmpty(accountInfo) ? "" : accountInfo;
    }

    public long getYyUid(){
        return yyUid;
    }

    public long getYyId() { return yyid; }

    public long getUdbUid() { return udbUid; }

    public String getAccessToken(){
        return TextUtils.isEmpty(accessToken) ? "" : accessToken;
    }

    public String getMobilePhone(){
        return TextUtils.isEmpty(mobilePhone) ? "" : mobilePhone;
    }

    public boolean isStaticLogin(){
        return loginType == 0;
    }

    @Override
    public String toString(){
        String format = "accountName = %s, pwd_length = %s," +
                "last_loginTime = %s,last_loginType = %s,logmsg = %s," +
                "loginType = %s,accountInfo = %s,yyUid = %s,accessToken = %s," +
                "mobilePhone = %s, yyid = %s,udbUid = %s"
                ;

        // Reads the password through getPwd, so a null pwd prints as length 0 instead of throwing;
        // the other null fields print as "null".
        return String.format(format,accountName,getPwd().length(),last_loginTime,
                last_loginType,logmsg,loginType,accountInfo,yyUid,accessToken,
                mobilePhone,yyid,udbUid);
    }
}
