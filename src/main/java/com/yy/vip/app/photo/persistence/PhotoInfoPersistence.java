/*
 * Caches photo records in the table named by the dbname_photoinfo resource and restores them
 * newest first. insertPhotoInfo writes the twenty fields of each PhotoData in a fixed order, and
 * getPhotoDatasCaches reads them back by the same column indexes. Both methods must therefore
 * change together with the photo_info schema. Booleans are stored as 1 or 0 and come back true
 * only for 1.
 */
package com.yy.vip.app.photo.persistence;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;

import com.yy.vip.app.photo.R;
import com.yy.vip.app.photo.commons.bean.PhotoData;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片信息
 * 
 */
public class PhotoInfoPersistence {
	private PhotoSQLiteOpenHelper photoSQLiteOpenHelper;
	private Context context;
	private String dbName;
	private long hostUid;

	public PhotoInfoPersistence(Context context,
			PhotoSQLiteOpenHelper photoSQLiteOpenHelper, long hostUid) {
		this.photoSQLiteOpenHelper = photoSQLiteOpenHelper;
		this.context = context;
		dbName = context.getResources().getString(R.string.dbname_photoinfo);
		this.hostUid = hostUid;
	}

	public void insertPhotoInfo(List<PhotoData> datas) {
		// A null or empty list writes nothing.
		if (datas != null && datas.isEmpty() == false)
			for (PhotoData photoData : datas) {
				// photo_id is the primary key of photo_info, so replace into makes a photo that
				// arrives again overwrite its earlier row instead of adding a duplicate.
				StringBuffer insertSqlBuffer = new StringBuffer("replace into "
						+ dbName + " values ");
				insertSqlBuffer
						.append("(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?);");

				// Placeholder order is the column order: the values at positions 10, 12, 13 and 14
				// (counting from 0) are the flags encoded as 1 or 0.
				photoSQLiteOpenHelper.getReadableDatabase().execSQL(
						insertSqlBuffer.toString(),
						new Object[] { photoData.getPhotoId(),
								photoData.getUid(),
								photoData.getNickName(),
								photoData.getLogoUrl(),
								photoData.getThumbnailsUrl(),
								photoData.getPhotoUrl(),
								photoData.getLocation(),
								photoData.getCommentNum(),
								photoData.getPraiseNum(),
								photoData.getLabel(),
								photoData.isFollow() ? 1 : 0,
								photoData.getCreateTime(),
								photoData.isPublic() ? 1 : 0,
								photoData.isShowComment() ? 1 : 0,
								photoData.isPraise() ? 1 : 0,
								photoData.getLabelX(),
								photoData.getLabelY(),
								photoData.getType(),
								photoData.getUrl(),
								photoData.getSelfPraiseNum() });
			}
	}

	@SuppressLint("Recycle")
	public List<PhotoData> getPhotoDatasCaches() {
		List<PhotoData> datas = new ArrayList<PhotoData>();

		Cursor cursor = photoSQLiteOpenHelper.getReadableDatabase().rawQuery(
				"select * from " + dbName + " order by create_time desc;",
				null);
		while (cursor.moveToNext()) {
			PhotoData photoData = new PhotoData();
			photoData.setPhotoId(cursor.getLong(0));
			photoData.setUid(cursor.getLong(1));
			photoData.setNickName(cursor.getString(2));
			photoData.setLogoUrl(cursor.getString(3));
			photoData.setThumbnailsUrl(cursor.getString(4));
			photoData.setPhotoUrl(cursor.getString(5));
			photoData.setLocation(cursor.getString(6));
			photoData.setCommentNum(cursor.getInt(7));
			photoData.setPraiseNum(cursor.getInt(8));
			photoData.setLabel(cursor.getString(9));
			// Any stored value other than 1 turns into false.
			photoData.setFollow(cursor.getInt(10) == 1);
			photoData.setCreateTime(cursor.getLong(11));
			photoData.setPublic(cursor.getInt(12) == 1);
			photoData.setShowComment(cursor.getInt(13) == 1);
			photoData.setPraise(cursor.getInt(14) == 1);
			photoData.setLabelX(cursor.getInt(15));
			photoData.setLabelY(cursor.getInt(16));
			photoData.setType(cursor.getInt(17));
			photoData.setUrl(cursor.getString(18));
			photoData.setSelfPraiseNum(cursor.getInt(19));
			datas.add(photoData);
		}
		cursor.close();
		return datas;
	}
}
