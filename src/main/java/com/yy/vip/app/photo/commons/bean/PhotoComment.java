/*
 * One comment on a photo: ids of the comment, photo, writer and addressee, the writer's nickname
 * and logo, a position, a timestamp and the text. Plain serializable fields with getters and
 * setters, no logic or checks.
 */
package com.yy.vip.app.photo.commons.bean;

import java.io.Serializable;

/** 照片评论 */
public class PhotoComment implements Serializable {

	/**
	 * Fixed at 1 so compatible field changes keep old serialized comments readable.
	 */
	private static final long serialVersionUID = 1L;

	private long commentId;
	private long photoId;
	private long uid;
	/**
	 * Separate from uid; with no setter call it stays 0.
	 */
	private long toUid;
	private String nickName;
	private String logo;
	/**
	 * A position stored as ints; this class sets no range or unit for it.
	 */
	private int x;
	private int y;
	private long lastModify;
	private String content;

	public long getCommentId() {
		return commentId;
	}

	public void setCommentId(long commentId) {
		this.commentId = commentId;
	}

	public long getPhotoId() {
		return photoId;
	}

	public void setPhotoId(long photoId) {
		this.photoId = photoId;
	}

	public long getUid() {
		return uid;
	}

	public void setUid(long uid) {
		this.uid = uid;
	}

	public long getToUid() {
		return toUid;
	}

	public void setToUid(long toUid) {
		this.toUid = toUid;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public int getX() {
		return x;
	}

	public void setX(int x) {
		this.x = x;
	}

	public int getY() {
		return y;
	}

	public void setY(int y) {
		this.y = y;
	}

	public long getLastModify() {
		return lastModify;
	}

	public void setLastModify(long lastModify) {
		this.lastModify = lastModify;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
