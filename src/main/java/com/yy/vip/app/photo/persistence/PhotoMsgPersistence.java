/*
 * Appends photo-related messages to the table named by dbname_photomsg, then reads or clears them
 * for the account given as hostUid. insertPhotoMsgInfo builds one multi-row insert with the values
 * written into the SQL text, and escapeSql protects the quoted string fields. The reader binds
 * hostUid as a parameter and maps columns by position.
 */
package com.yy.vip.app.photo.persistence;

import android.content.Context;
import android.database.Cursor;

import com.yy.vip.app.photo.R;
import com.yy.vip.app.photo.commons.bean.PhotoMsgItem;

import java.util.ArrayList;
import java.util.List;

public class PhotoMsgPersistence {
	private PhotoSQLiteOpenHelper photoSQLiteOpenHelper;
	private Context context;
	private String dbName;
	private long hostUid;

	public PhotoMsgPersistence(Context context, PhotoSQLiteOpenHelper photoSQLiteOpenHelper, long hostUid) {
		this.photoSQLiteOpenHelper = photoSQLiteOpenHelper;
		this.context = context;
		dbName = context.getResources().getString(R.string.dbname_photomsg);
		this.hostUid = hostUid;
	}

	// Doubles single quotes so the value stays inside its SQL string literal
	private static String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	public void insertPhotoMsgInfo(List<PhotoMsgItem> msgItems) {
		// This is a plain insert on a table with no key, so calling it twice with the same items
		// stores them twice.
		StringBuffer insertSqlBuffer = new StringBuffer("insert into " + dbName + " values ");
		if (msgItems != null && msgItems.isEmpty() == false) {
			for (int i = 0; i < msgItems.size(); i++) {
				// Every row starts with this object's hostUid, so messages of several accounts
				// share one table. A null string field is formatted as the text null inside the
				// quotes.
				insertSqlBuffer.append(String.format("(%d,%d,'%s','%s',%d,'%s',%d,'%s',%d)", hostUid,
						msgItems.get(i).getFromUid(), escapeSql(msgItems.get(i).getFromNickName()),
						 escapeSql(msgItems.get(i).getFromHeadUrl()), msgItems.get(i).getPhotoId(),
						escapeSql(msgItems.get(i).getPhotoUrl()), msgItems.get(i).getMsgType(),
						escapeSql(msgItems.get(i).getMsg()), msgItems.get(i).getTime()));
				// With two items the SQL ends "values (...),(...);": a comma between rows and a
				// semicolon after the last.
				if (i == msgItems.size() - 1) {
					insertSqlBuffer.append(";");
				} else {
					insertSqlBuffer.append(",");
				}
			}
			if (photoSQLiteOpenHelper == null || photoSQLiteOpenHelper.getReadableDatabase() == null) {
				return;
			}
			photoSQLiteOpenHelper.getReadableDatabase().execSQL(insertSqlBuffer.toString());
		}
	}

	/**
	 * Reads the rows of this host_uid; column 0 (host_uid) is skipped.
	 */
	public List<PhotoMsgItem> getPhotoMsgItemByHostUid() {
		List<PhotoMsgItem> msgItems = new ArrayList<PhotoMsgItem>();
		// The argument is bound as text, and cast(? as integer) makes it compare as a number with
		// the stored host_uid.
		Cursor cursor = photoSQLiteOpenHelper.getReadableDatabase().rawQuery("select * from " + dbName + " where host_uid=cast(? as integer)", // 只取本帐号的消息
				new String[] { "" + hostUid });
		while (cursor.moveToNext()) {
			PhotoMsgItem msgItem = new PhotoMsgItem();
			msgItem.setFromUid(cursor.getLong(1));
			msgItem.setFromNickName(cursor.getString(2));
			msgItem.setFromHeadUrl(cursor.getString(3));
			msgItem.setPhotoId(cursor.getLong(4));
			msgItem.setPhotoUrl(cursor.getString(5));
			msgItem.setMsgType(cursor.getInt(6));
			msgItem.setMsg(cursor.getString(7));
			msgItem.setTime(cursor.getLong(8));
			msgItems.add(msgItem);
		}
		cursor.close();
		return msgItems;
	}
	
	public void clearPhotoMsg(){
		// Deletes only this account's rows; rows of other host_uid values stay.
		photoSQLiteOpenHelper.getReadableDatabase().execSQL("delete from " + dbName +" where host_uid="+ hostUid);
	}

}
