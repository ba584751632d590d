package com.yy.android.udbopensdk.entity;

/**
 * The answer to a second check: a picture code (loginPicCode), a security question
 * (loginSecq), or the typed token or SMS code (tokenContext).
 */
public class DynamicToken {

    /**
     * Only one is sent: loginPicCode over loginSecq over tokenContext. The others are ignored.
     */
    public LoginPicCode loginPicCode;
    public LoginSecq loginSecq;
    public String tokenContext;

    public static class LoginPicCode {
        // id of the picture the code was read from
        public String picId;
        public String valiCode;
    }

    public static class LoginSecq {
        public String question;
        public String answer;
    }
}
