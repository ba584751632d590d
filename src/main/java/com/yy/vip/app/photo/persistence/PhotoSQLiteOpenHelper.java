/*
 * Creates the app's SQLite schema in onCreate, which SQLiteOpenHelper runs only when the database
 * file is first created. The persistence classes read and write these columns by position, so the
 * column order here fixes their cursor indexes. onUpgrade is empty, so raising the version leaves
 * existing tables as they are.
 */
package com.yy.vip.app.photo.persistence;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class PhotoSQLiteOpenHelper extends SQLiteOpenHelper {
	/**
	 * No column has a declared type, so SQLite keeps each value with the type it was given.
	 */
	private final static String CREATE_PHOTOMSG = "create table photo_msg(host_uid, from_uid,from_nickname, from_headurl,photo_id,photo_url,msg_type,msg,time);";
	private final static String CREATE_SYSMSG = "create table sys_msg(host_uid, from_uid, from_nickname, from_headurl,host_nick,type,content);";
	private final static String CREATE_PHOTOINFO = "create table photo_info(photo_id primary key, uid,nick_name, logo_url, thumbnails_url, photo_url, location, comment_num,praise_num, label, is_follow, create_time, is_public, show_comment, is_praise, label_x, label_y, type, url, selfpraise_num);";
	/**
	 * The composite key pairs comment_id with is_showin, so one comment can be stored once per
	 * show flag.
	 */
	private final static String CREATE_PHOTOCOMMENT = "create table photo_comment(photo_id,comment_id, is_showin,uid,to_uid,nick_name,logo,x_dp,y_dp,last_modify,conent,primary key(comment_id, is_showin));";

	public PhotoSQLiteOpenHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_PHOTOMSG);
		db.execSQL(CREATE_SYSMSG);
		db.execSQL(CREATE_PHOTOINFO);
		db.execSQL(CREATE_PHOTOCOMMENT);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
