/*
 * Static front for the account table: each call is logged and its work handed to
 * AccountFactory.INSTANCE. init must run first with a Context, because it creates the database
 * helper every other call uses. Missing input is turned away here: insert ignores a null
 * AccountData, remove ignores an empty name, and getAccountDataByName returns null for one.
 */
package com.yy.android.udbopensdk.db;

import android.content.Context;
import android.text.TextUtils;

import com.yy.android.udbopensdk.entity.AccountData;
import com.yy.android.udbopensdk.log.LogUtil;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Db工具类
 */
public class DbUtils {
    private static final String TAG = DbUtils.class.getSimpleName();

    public static void init(Context context) {
        // Builds the helper that every other method here reaches through AccountFactory.
        AccountFactory.INSTANCE.initDb(context);
    }

    /**
     * 向表格中插入一条数据
     *
     * @param accountData 存入数据的对象形式参数
     */
    public static void insert(final AccountData accountData) {
        LogUtil.i(TAG, " insert ");
        if (accountData != null) {
            LogUtil.i(TAG, " insert accountData = {%s}", accountData.toString());

            // Fields go in insertAccount's parameter order; an account already stored under the
            // same name is updated rather than duplicated.
            AccountFactory.INSTANCE.insertAccount(accountData.getAccount(),
                    accountData.getPwd(),
                    accountData.getLastLoginType(),
                    accountData.getLastLoginTime(),
                    accountData.getLogMsg(),
                    accountData.getLoginType(),
                    accountData.getAccountInfo(),
                    accountData.getYyUid(),
                    accountData.getYyId(),
                    accountData.getUdbUid(),
                    accountData.getAccessToken(),
                    accountData.getMobilePhone());
        }
    }

    public static void update() {
    }

    /**
     * 从表格中删除一条数据
     *
     * @param name 当前账号
     */
    public static void remove(String name) {
        LogUtil.i(TAG, " remove name = %s ", name);
        if (!TextUtils.isEmpty(name)) {
            AccountFactory.INSTANCE.deleteAccount(name);
        }
    }

    /**
     * 根据账号查询表格数据
     */
    public static AccountData getAccountDataByName(String name) {
        LogUtil.i(TAG, " getAccountDataByName  ");

        return TextUtils.isEmpty(name) ? null : AccountFactory.INSTANCE.queryAccount(name);
    }

    /**
     * 查询表格的全部数据
     */
    public static List<AccountData> getAccountDataList() {
        LogUtil.i(TAG, " getAccountDataList ");

        // Sorted ascending by last login type with null entries last; Collections.sort is stable,
        // so ties keep the newest-first order read from the table. For example, types 2, 0, 1 come
        // back as 0, 1, 2.
        List<AccountData> rtnList = AccountFactory.INSTANCE.getAccountList();
        Collections.sort(rtnList, new Comparator<AccountData>() {
            @Override
            public int compare(AccountData lhs, AccountData rhs) {
                if (lhs == null) {
                    return 1;
                }
                if (rhs == null) {
                    return -1;
                }
                if (lhs.getLastLoginType() < rhs.getLastLoginType()) {
                    return -1;
                } else if (lhs.getLastLoginType() > rhs.getLastLoginType()) {
                    return 1;
                } else {
                    return 0;
                }
            }
        });
        return rtnList;
    }

    /**
     * 更新表格内条目
     *
     * @param allStatus    表所有数据新状态
     * @param exceptName   除了该name及名下
     * @param exceptStatus 该名下数据新状态
     */
    public static void updateAllStatusExceptOne(int allStatus, String exceptName, int exceptStatus) {
        // Writes exceptStatus to the named account and allStatus to every other row.
        AccountFactory.INSTANCE.updateAllStatusExcept(allStatus, exceptName, exceptStatus);
    }

    /**
     * 删除表格全部数据
     */
    public static void clearAccount(){
        // Deletes every stored account row in one transaction.
        AccountFactory.INSTANCE.clearAccount();
    }

}
