/*
 * Stores system messages for the account hostUid in the table named by dbname_sysmsg and reads
 * them back. insertSysMsg writes all items in one multi-row insert built as SQL text.
 * getSysMsgByHostUid selects that account's rows and maps their columns by index.
 */
package com.yy.vip.app.photo.persistence;

import android.content.Context;
import android.database.Cursor;

import com.yy.vip.app.photo.R;
import com.yy.vip.app.photo.common.AppData;
import com.yy.vip.app.photo.commons.bean.SystemMsgItem;

import java.util.ArrayList;
import java.util.List;

public class SysMsgPersistence {
	private PhotoSQLiteOpenHelper photoSQLiteOpenHelper;
	private Context context;
	private long hostUid;
	private String dbName;

	public SysMsgPersistence(PhotoSQLiteOpenHelper photoSQLiteOpenHelper, Context context, long hostUid) {
		this.photoSQLiteOpenHelper = photoSQLiteOpenHelper;
		this.context = context;
		this.hostUid = hostUid;
		this.dbName = context.getResources().getString(R.string.dbname_sysmsg);
	}

	// Doubles single quotes so the value stays inside its SQL string literal
	private static String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	public void insertSysMsg(List<SystemMsgItem> msgItems) {
		StringBuffer insertSqlBuffer = new StringBuffer("insert into " + dbName + " values ");
		// A null or empty list runs no SQL.
		if (msgItems != null && msgItems.isEmpty() == false) {
			for (int i = 0; i < msgItems.size(); i++) {
				// The fifth value, host_nick, is the nickname of the login user held by AppData at
				// insert time, not a field of the item, so it is the same for every row of one
				// call.
				insertSqlBuffer
						.append(String.format("(%d,%d,'%s','%s','%s',%d,'%s')", hostUid, msgItems.get(i).getFromUid(),
								escapeSql(msgItems.get(i).getFromNick()), escapeSql(msgItems.get(i).getFromLogoUrl()),
								escapeSql(AppData.getInstance().getLoginUser().getNickName()), msgItems.get(i).getType(),
								escapeSql(msgItems.get(i).getContent())));
				// Joins rows with commas and ends with a semicolon; three items give "values
				// (...),(...),(...);".
				if (i == msgItems.size() - 1) {
					insertSqlBuffer.append(";");
				} else {
					insertSqlBuffer.append(",");
				}
			}
			// The statement is built before this check; when the helper is null, nothing is
			// written.
			if (photoSQLiteOpenHelper == null || photoSQLiteOpenHelper.getReadableDatabase() == null) {
				return;
			}
			photoSQLiteOpenHelper.getReadableDatabase().execSQL(insertSqlBuffer.toString());
		}
	}

	/**
	 * Returns the rows of this host_uid; columns 0 and 4 (host_uid, host_nick) are not read back.
	 */
	public List<SystemMsgItem> getSysMsgByHostUid() {
		List<SystemMsgItem> msgItems = new ArrayList<SystemMsgItem>();
		Cursor cursor = photoSQLiteOpenHelper
				.getReadableDatabase()
				.rawQuery("select * from " + dbName + " where host_uid=cast(? as integer)", // 只取本帐号的消息
						new String[] { "" + hostUid });
		while (cursor.moveToNext()) {
			SystemMsgItem msgItem = new SystemMsgItem();
			msgItem.setFromUid(cursor.getLong(1));
			msgItem.setFromNick(cursor.getString(2));
			msgItem.setFromLogoUrl(cursor.getString(3));
			msgItem.setType(cursor.getInt(5));
			msgItem.setContent(cursor.getString(6));
			msgItems.add(msgItem);
		}
		cursor.close();
		return msgItems;
	}
}
