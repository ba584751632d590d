/*
 * Serializable record of one like on a photo. It holds the sender and receiver ids, the photo id,
 * a like count, a thumbnail string, a last-modified value and the sender's nickname. PraiseMsg
 * reads only the nickname when it builds its summary.
 */
package com.yy.vip.app.photo.commons.bean;

import java.io.Serializable;

public class PraiseMsgItem implements Serializable {

	private static final long serialVersionUID = 1L;

	private long fromUid;
	
	private long toUid;
	
	private int photoId;
	
	private int praiseNum;
	
	private String photoThumbnails;
	
	private long lastModify;
	
	/**
	 * PraiseMsg appends this value through StringBuilder, so a null nickname shows up as the text
	 * "null" in the summary.
	 */
	private String fromNick;
	
	public long getFromUid() {
		return fromUid;
	}

	public void setFromUid(long fromUid) {
		this.fromUid = fromUid;
	}

	public long getToUid() {
		return toUid;
	}

	public void setToUid(long toUid) {
		this.toUid = toUid;
	}

	public int getPhotoId() {
		return photoId;
	}

	public void setPhotoId(int photoId) {
		this.photoId = photoId;
	}

	public int getPraiseNum() {
		return praiseNum;
	}

	public void setPraiseNum(int praiseNum) {
		this.praiseNum = praiseNum;
	}

	public String getPhotoThumbnails() {
		return photoThumbnails;
	}

	public void setPhotoThumbnails(String photoThumbnails) {
		this.photoThumbnails = photoThumbnails;
	}

	public long getLastModify() {
		return lastModify;
	}

	public void setLastModify(long lastModify) {
		this.lastModify = lastModify;
	}

	public String getFromNick() {
		return fromNick;
	}

	public void setFromNick(String fromNick) {
		this.fromNick = fromNick;
	}
}
