/*
 * Stores photo comments in the table named by the dbname_photocomment resource and reads them back
 * per photo. Writers tag every row with a showType value in the is_showin column. The two readers
 * select rows with is_showin 1 or 0 and share genCommentFromCursor to map columns by position.
 * With the photo_comment schema of PhotoSQLiteOpenHelper, the key is (comment_id, is_showin), so
 * one comment can be stored once under each flag.
 */
package com.yy.vip.app.photo.persistence;

import android.content.Context;
import android.database.Cursor;

import com.yy.vip.app.photo.R;
import com.yy.vip.app.photo.commons.bean.PhotoComment;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片评论信息
 * 
 */
public class PhotoCommentPersistence {
	private PhotoSQLiteOpenHelper photoSQLiteOpenHelper;
	private Context context;
	private String dbName;
	private long hostUid;

	public PhotoCommentPersistence(Context context,
			PhotoSQLiteOpenHelper photoSQLiteOpenHelper, long hostUid) {
		this.photoSQLiteOpenHelper = photoSQLiteOpenHelper;
		this.context = context;
		dbName = context.getResources().getString(R.string.dbname_photocomment);
		this.hostUid = hostUid;
	}

	/**
	 * 插入图片评论消息
	 * 
	 * @param comments
	 */
	public void insertPhotoCommentInfo(List<PhotoComment> comments, int showType) {
		// A null or empty list writes nothing.
		if (comments != null && comments.isEmpty() == false) {
			for (PhotoComment photoComment : comments) {
				// Each comment gets its own statement. replace into overwrites a row with the same
				// key, so storing a comment again updates it instead of failing.
				StringBuilder insertSql = new StringBuilder("replace into "
						+ dbName);
				insertSql
						.append(" values(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?);");
				// The eleven values bind by position to the table's eleven columns, with showType
				// going into the third column (is_showin); reordering here breaks
				// genCommentFromCursor.
				photoSQLiteOpenHelper.getReadableDatabase().execSQL(
						insertSql.toString(),
						new Object[] { photoComment.getPhotoId(),
								photoComment.getCommentId(), showType,
								photoComment.getUid(),
								photoComment.getToUid(),
								photoComment.getNickName(),
								photoComment.getLogo(),
								photoComment.getX(),
								photoComment.getY(),
								photoComment.getLastModify(),
								photoComment.getContent() });
			}
		}
	}

	/**
	 * 获取当前应该显示的评论
	 * 
	 * @param photoId
	 * @return
	 */
	public List<PhotoComment> getCommentsToShow(long photoId) {
		List<PhotoComment> comments = new ArrayList<PhotoComment>();
		// With photoId 42 this becomes "... where photo_id=42 and is_showin=1 order by last_modify
		// desc;", so the most recently modified comment comes first.
		String sqlSelect = String
				.format("select * from %s where photo_id=%d and is_showin=%d order by last_modify desc;",
						dbName, photoId, 1);
		Cursor cursor = photoSQLiteOpenHelper.getReadableDatabase().rawQuery(
				sqlSelect, null);
		// Every matching row becomes one PhotoComment; no match gives an empty list, never null.
		while (cursor.moveToNext()) {
			PhotoComment comment = genCommentFromCursor(cursor);
			comments.add(comment);
		}
		cursor.close();
		return comments;
	}

	/**
	 * Column indexes follow the table order; index 2 (is_showin) is not read back.
	 */
	private PhotoComment genCommentFromCursor(Cursor cursor) {
		PhotoComment comment = new PhotoComment();
		comment.setPhotoId(cursor.getLong(0));
		comment.setCommentId(cursor.getLong(1));
		comment.setUid(cursor.getLong(3));
		comment.setToUid(cursor.getLong(4));
		comment.setNickName(cursor.getString(5));
		comment.setLogo(cursor.getString(6));
		comment.setX(cursor.getInt(7));
		comment.setY(cursor.getInt(8));
		comment.setLastModify(cursor.getLong(9));
		comment.setContent(cursor.getString(10));
		return comment;
	}

	/**
	 * 获取所有评论
	 * 
	 * @param photoId
	 * @return
	 */
	public List<PhotoComment> getCommentsAll(long photoId) {
		List<PhotoComment> comments = new ArrayList<PhotoComment>();
		// Only rows stored with showType 0 match here, not every row of the photo; rows stored
		// with 1 are returned by getCommentsToShow instead.
		String sqlSelect = String
				.format("select * from %s where photo_id=%d and is_showin=%d order by last_modify desc;",
						dbName, photoId, 0);
		Cursor cursor = photoSQLiteOpenHelper.getReadableDatabase().rawQuery(
				sqlSelect, null);
		while (cursor.moveToNext()) {
			PhotoComment comment = genCommentFromCursor(cursor);
			comments.add(comment);
		}
		cursor.close();
		return comments;
	}
}
