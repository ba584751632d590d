/*
 * SQLite store for saved accounts: one table named account in database OpenUdb, version 1, with an
 * autoincrement id and twelve TEXT columns. Because every column is TEXT, callers such as
 * AccountFactory pass ready-encoded strings and do any number conversion themselves. delete,
 * update and updateLoginState all find rows by accountName, while selectAll and queryByName return
 * rows newest first by ordering on id descending. Each method opens the database through
 * getReadableDatabase or getWritableDatabase, and SQLiteOpenHelper creates the schema in onCreate
 * on first use.
 */
package com.yy.android.udbopensdk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class AccountDbHelper extends SQLiteOpenHelper {

    private static final String TAG = "AccountDbHelper";
    private static final String DATABASE_NAME = "OpenUdb";
    private static final int DATABASE_VERSION = 1;

    /**
     * These constant strings must match the column names in the CREATE TABLE text exactly,
     * including the spelling Last_logintTime, or queries will not find the columns.
     */
    public static final String TABLE_NAME = "account";
    public static final String ID = "id";
    public static final String ACCOUNT_NAME = "accountName";
    public static final String ACCOUNT_PWD = "accountPwd";
    public static final String LAST_LOGTIME = "Last_logintTime";
    public static final String LAST_LOGINTYPE = "Last_loginType";
    public static final String lOGMSG = "logmsg";
    public static final String LOGIN_TYPE = "LoginType";
    public static final String ACCOUNT_INFO = "AccountInfo";
    public static final String YY_UID = "YyUid";
    public static final String YY_ID = "YyId";
    public static final String UDB_UID = "UdbUid";
    public static final String MOBILE_PHONE = "MobilePhone";
    public static final String ACCESS_TOKEN = "AccessToken";

    /**
     * Projection for selectAll: every column except id, so rows read through it carry no id.
     */
    private static final String[] columns = {ACCOUNT_NAME, ACCOUNT_PWD, LAST_LOGTIME, LAST_LOGINTYPE, lOGMSG, LOGIN_TYPE, ACCOUNT_INFO, YY_UID, YY_ID, UDB_UID, MOBILE_PHONE,ACCESS_TOKEN};

    public AccountDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Creation is skipped when sqlite_master already lists the table.
        if (!tabbleIsExist(TABLE_NAME)) {
            Log.d(TAG, "--PluginsProfileDbHelper create table " + TABLE_NAME);
            db.execSQL("CREATE TABLE " + TABLE_NAME + " (id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "accountName TEXT," +
                    "accountPwd TEXT," +
                    "Last_logintTime TEXT," +
                    "Last_loginType TEXT," +
                    "logmsg TEXT," +
                    "LoginType TEXT," +
                    "AccountInfo TEXT," +
                    "YyUid TEXT," +
                    "YyId TEXT," +
                    "UdbUid TEXT," +
                    "MobilePhone TEXT," +
                    "AccessToken TEXT" +
                    ");");
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only logs the two versions; no schema change is made, so raising DATABASE_VERSION by
        // itself leaves the table as it is.
        Log.d(TAG," AccountDbHelper onUpgrade + oldVersion =" + oldVersion + " //  newVersion =" + newVersion);
    }

    //判断表是否存在
    public boolean tabbleIsExist(String tableName) {
        // Counts sqlite_master entries of type table with the trimmed name; a count above 0 means
        // it exists. A null name or any exception (printed) gives false.
        boolean result = false;
        if (tableName == null) {
            return false;
        }
        Cursor cursor = null;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            String sql = "select count(*) as c from Sqlite_master  where type ='table' and name =? ";
            cursor = db.rawQuery(sql, new String[]{tableName.trim()});
            if (cursor.moveToNext()) {
                int count = cursor.getInt(0);
                if (count > 0) {
                    result = true;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    //查询全部
    public Cursor selectAll() {
        SQLiteDatabase db = this.getReadableDatabase();
        // No filter, ordered by id descending, so the most recently inserted row comes first.
        return db.query(TABLE_NAME,
                columns,
                null,
                null,
                null,
                null,
                ID + " desc");
    }

    //通过name查询
    public Cursor queryByName(String name) {
        SQLiteDatabase db = this.getReadableDatabase();
        // A null projection returns all columns including id; when several rows share a name, the
        // newest comes first.
        return db.query(TABLE_NAME, null, ACCOUNT_NAME + "=?",
                new String[]{name},
                null,
                null,
                ID + " desc");
    }

    //插入
    public long insert(String accountName, String accountPwd, String lastLoginType, String loginTime,
                       String logmsg, String LoginType, String AccountInfo, String YyUid, String YyId, String UdbUid,String AccessToken, String MobilePhone) {
        // Returns the new row id, or -1 when SQLiteDatabase.insert fails; the database is closed
        // before returning. Parameters take accessToken before mobilePhone, unlike the column
        // order in the table.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues initialValues = new ContentValues();
        initialValues.put(ACCOUNT_NAME, accountName);
        initialValues.put(ACCOUNT_PWD, accountPwd);
        initialValues.put(LAST_LOGINTYPE, lastLoginType);
        initialValues.put(LAST_LOGTIME, loginTime);
        initialValues.put(lOGMSG, logmsg);
        initialValues.put(LOGIN_TYPE, LoginType);
        initialValues.put(ACCOUNT_INFO, AccountInfo);
        initialValues.put(YY_UID, YyUid);
        initialValues.put(YY_ID, YyId);
        initialValues.put(UDB_UID, UdbUid);
        initialValues.put(MOBILE_PHONE, MobilePhone);
        initialValues.put(ACCESS_TOKEN, AccessToken);
        long id = db.insert(TABLE_NAME, null, initialValues);
        db.close();
        return id;
    }

    //删除
    public int delete(String name) {
        // Removes every row whose accountName equals name and returns how many rows went.
        SQLiteDatabase db = this.getWritableDatabase();
        // 删除条件
        String where = ACCOUNT_NAME + "=?";
        // 删除条件参数
        String[] whereValue = {name};
        // 执行删除
        return db.delete(TABLE_NAME, where, whereValue);
    }

    //全部删除
    public void clear() {
        // Walks selectAll's rows and deletes by each name inside one transaction; rows sharing a
        // name all go in the first delete, and later deletes for that name remove nothing.
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        Cursor cursor = selectAll();
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            int nameColumn = cursor.getColumnIndex(ACCOUNT_NAME);
            String nameNumber = cursor.getString(nameColumn);
            delete(nameNumber);
            cursor.moveToNext();
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    //更新
    public void update(String accountName, String accountPwd, String lastLoginType, String loginTime,
                       String logmsg, String LoginType, String AccountInfo, String YyUid, String YyId, String UdbUid, String AccessToken, String MobilePhone) {
        // Overwrites all twelve columns of every row whose accountName matches; when none matches
        // nothing is added, so a new account must go through insert.
        SQLiteDatabase db = this.getWritableDatabase();
        String where = ACCOUNT_NAME + "=?";
        String[] whereValue = {accountName};
        ContentValues cv = new ContentValues();
        cv.put(ACCOUNT_NAME, accountName);
        cv.put(ACCOUNT_PWD, accountPwd);
        cv.put(LAST_LOGINTYPE, lastLoginType);
        cv.put(LAST_LOGTIME, loginTime);
        cv.put(lOGMSG, logmsg);
        cv.put(LOGIN_TYPE, LoginType);
        cv.put(ACCOUNT_INFO, AccountInfo);
        cv.put(YY_UID, YyUid);
        cv.put(YY_ID, YyId);
        cv.put(UDB_UID, UdbUid);
        cv.put(MOBILE_PHONE, MobilePhone);
        cv.put(ACCESS_TOKEN, AccessToken);
        db.update(TABLE_NAME, cv, where, whereValue);
    }

    public void updateLoginState(String accountName, String Last_loginType) {
        // Changes only Last_loginType for matching rows; accountName is written back with the same
        // value it was matched on.
        SQLiteDatabase db = this.getWritableDatabase();
        String where = ACCOUNT_NAME + "=?";
        String[] whereValue = {accountName};
        ContentValues cv = new ContentValues();
        cv.put(ACCOUNT_NAME, accountName);
        cv.put(LAST_LOGINTYPE, Last_loginType);
        db.update(TABLE_NAME, cv, where, whereValue);
    }

}
