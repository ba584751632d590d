/*
 * Single shared entry point (enum INSTANCE) over AccountDbHelper that turns AccountData into rows
 * and back, encrypting each stored value through EncryptUtils with a fixed seed and decrypting it
 * on read. initDb must run before any other method, since each of them uses the helper it creates.
 * Lookups by name encrypt the name first and compare it with the stored text, so they find a row
 * only when encrypting the same name gives the same text again. Numbers are stored as encrypted
 * decimal strings and read back by digit-only parsing that falls back to 0.
 */
package com.yy.android.udbopensdk.db;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.yy.android.udbopensdk.entity.AccountData;
import com.yy.android.udbopensdk.utils.EncryptUtils;

import java.util.ArrayList;
import java.util.List;

public enum AccountFactory {
    INSTANCE;

    private AccountDbHelper accountDbHelper;
    /**
     * Passed to every EncryptUtils encrypt and decrypt call in this enum.
     */
    private static final String SEED = "udb_db";

    public void initDb(Context context) {
        accountDbHelper = new AccountDbHelper(context);
    }

    /**
     * Rows come newest first, as selectAll orders them by id descending; an empty table gives an
     * empty list, not null.
     */
    public List<AccountData> getAccountList() {
        Cursor cur = accountDbHelper.selectAll();
        List<AccountData> accountDataList = new ArrayList<>();
        cur.moveToFirst();
        while (!cur.isAfterLast()) {
            AccountData accountData = getAccountData(cur);
            accountDataList.add(accountData);
            cur.moveToNext();
        }
        cur.close();
        return accountDataList;
    }

    /**
     * Reads the row the cursor is on, so the cursor must already be positioned and contain all
     * twelve columns, as both selectAll and queryByName provide.
     */
    private AccountData getAccountData(Cursor cur) {
        int nameColumnIndex = cur.getColumnIndex(AccountDbHelper.ACCOUNT_NAME);
        int pwdColumnIndex = cur.getColumnIndex(AccountDbHelper.ACCOUNT_PWD);
        int lastLoginTimeColumnIndex = cur.getColumnIndex(AccountDbHelper.LAST_LOGTIME);
        int lastLoginTypeColumnIndex = cur.getColumnIndex(AccountDbHelper.LAST_LOGINTYPE);
        int logMsgColumnIndex = cur.getColumnIndex(AccountDbHelper.lOGMSG);
        int loginTypeColumnIndex = cur.getColumnIndex(AccountDbHelper.LOGIN_TYPE);
        int accountInfoColumnIndex = cur.getColumnIndex(AccountDbHelper.ACCOUNT_INFO);
        int yyUidColumnIndex = cur.getColumnIndex(AccountDbHelper.YY_UID);
        int yyIdColumnIndex = cur.getColumnIndex(AccountDbHelper.YY_ID);
        int udbUidColumnIndex = cur.getColumnIndex(AccountDbHelper.UDB_UID);
        int mobilePhoneIndex = cur.getColumnIndex(AccountDbHelper.MOBILE_PHONE);
        int accessTokenIndex = cur.getColumnIndex(AccountDbHelper.ACCESS_TOKEN);

        String accountNameNumber = cur.getString(nameColumnIndex);
        String pwdNumber = cur.getString(pwdColumnIndex);
        String lastLoginTimeNumber = cur.getString(lastLoginTimeColumnIndex);
        String lastLoginTypeNumber = cur.getString(lastLoginTypeColumnIndex);
        String logMsgNumber = cur.getString(logMsgColumnIndex);
        String loginTypeNumber = cur.getString(loginTypeColumnIndex);
        String accountInfoNumber = cur.getString(accountInfoColumnIndex);
        String yyUidNumber = cur.getString(yyUidColumnIndex);
        String yyIdNumber = cur.getString(yyIdColumnIndex);
        String udbUidNumber = cur.getString(udbUidColumnIndex);
        String mobilePhoneNumber = cur.getString(mobilePhoneIndex);
        String accessTokenNumber = cur.getString(accessTokenIndex);
        AccountData accountData = new AccountData();
        accountData.pwd = decrypt(pwdNumber);
        accountData.accountName = decrypt(accountNameNumber);
        accountData.last_loginTime = decrypt(lastLoginTimeNumber);
        // Login types become ints and ids become longs; any value that does not decrypt to plain
        // digits reads as 0.
        accountData.last_loginType = decryptToInt(lastLoginTypeNumber);
        accountData.logmsg = decrypt(logMsgNumber);
        accountData.loginType = decryptToInt(loginTypeNumber);
        accountData.accountInfo = decrypt(accountInfoNumber);
        accountData.yyUid = decryptToLong(yyUidNumber);
        accountData.yyid = decryptToLong(yyIdNumber);
        accountData.udbUid = decryptToLong(udbUidNumber);
        accountData.mobilePhone = decrypt(mobilePhoneNumber);
        accountData.accessToken = decrypt(accessTokenNumber);
        return accountData;
    }

    public void insertAccount(String accountName, String pwd, int lastLoginType, String lastLoginTime, String logMsg, int loginType, String accountInfo, long yyUid, long yyId, long udbUid,String accessToken, String mobilePhone) {
        Cursor cursor = accountDbHelper.queryByName(encrypt(accountName));
        // Only an empty result inserts; a null cursor or an existing row leads to update, so this
        // path never adds a second row for a stored name.
        if (cursor != null && !cursor.moveToFirst()) {
            // Argument order follows AccountDbHelper.insert, where accessToken comes before
            // mobilePhone.
            accountDbHelper.insert(encrypt(accountName), encrypt(pwd), encrypt(lastLoginType), encrypt(lastLoginTime), encrypt(logMsg), encrypt(loginType), encrypt(accountInfo), encrypt(yyUid), encrypt(yyId), encrypt(udbUid),encrypt(accessToken), encrypt(mobilePhone));
        } else {
            accountDbHelper.update(encrypt(accountName), encrypt(pwd), encrypt(lastLoginType), encrypt(lastLoginTime), encrypt(logMsg), encrypt(loginType), encrypt(accountInfo), encrypt(yyUid), encrypt(yyId), encrypt(udbUid), encrypt(accessToken),encrypt(mobilePhone));
        }
        if (cursor != null) {
            cursor.close();
        }
    }

    public void deleteAccount(String name) {
        accountDbHelper.delete(encrypt(name));
    }

    public void clearAccount() {
        accountDbHelper.clear();
    }

    /**
     * Returns the newest row stored for the name, or null when none matches.
     */
    public AccountData queryAccount(String name) {
        AccountData accountData = null;
        Cursor cur = accountDbHelper.queryByName(encrypt(name));
        if (cur != null && cur.moveToFirst()) {
            accountData = getAccountData(cur);
        }
        if (cur != null) {
            cur.close();
        }
        return accountData;
    }

    /**
     * The entry whose getAccount() equals name gets status, and every other entry gets allStatus;
     * for example entries a, b, c with name b, status 1 and allStatus 0 leave b at 1 and a and c
     * at 0. The value is written into the Last_loginType column.
     */
    public void updateAllStatusExcept(int allStatus, String name, int status) {
        List<AccountData> list = getAccountList();
        if (list != null) {
            for (AccountData accountData : list) {
                if (accountData.getAccount().equals(name)) {
                    updateLoginStatus(name, status);
                } else {
                    updateLoginStatus(accountData.getAccount(), allStatus);
                }
            }
        }
    }

    private void updateLoginStatus(String name, int status) {
        // Queries first, so a name that is not stored never reaches updateLoginState.
        Cursor cur = accountDbHelper.queryByName(encrypt(name));
        if (cur != null && cur.moveToFirst()) {
            accountDbHelper.updateLoginState(encrypt(name), encrypt(status));
        }
        if (cur != null) {
            cur.close();
        }
    }

    private String encrypt(String source) {
        return EncryptUtils.encrypt(SEED, source);
    }

    private String encrypt(int source) {
        return EncryptUtils.encrypt(SEED, String.valueOf(source));
    }

    private String encrypt(long source) {
        return EncryptUtils.encrypt(SEED, String.valueOf(source));
    }

    private String decrypt(String encryptSource) {
        return EncryptUtils.decrypt(SEED, encryptSource);
    }

    private long decryptToLong(String encryptSource) {
        return transToLong(decrypt(encryptSource));
    }

    private int decryptToInt(String encryptSource) {
        String destString = decrypt(encryptSource);
        // Digits only: "12" gives 12, while "-1", an empty string or a null decrypt result give 0.
        if (!TextUtils.isEmpty(destString) && destString.matches("[0-9]+")) {
            return Integer.parseInt(destString);
        } else {
            return 0;
        }
    }

    private long transToLong(String value) {
        // Same digit-only rule as decryptToInt, but parsed as a long for the uid fields.
        if (!TextUtils.isEmpty(value) && value.matches("[0-9]+")) {
            return Long.parseLong(value);
        } else {
            return 0;
        }
    }


}
