/*
 * One praise or comment message: who sent it (id, nickname, head url), which photo (id, url), a
 * type code, the text and a time, kept as plain serializable fields with getters and setters.
 */
package com.yy.vip.app.photo.commons.bean;

import java.io.Serializable;

/** 赞和评论消息 */
public class PhotoMsgItem implements Serializable {

	/**
	 * Fixed at 1 to keep serialized messages readable after compatible field changes.
	 */
	private static final long serialVersionUID = 1L;

	private long fromUid;
	private String fromNickName;
	private String fromHeadUrl;
	private long photoId;
	private String photoUrl;
	/**
	 * An int code; PhotoMsgType defines 1 for PRAISE_MSG and 2 for COMMENT_MSG, and this class
	 * does not check the value.
	 */
	private int msgType;
	private String msg;
	private long time;

	public long getFromUid() {
		return fromUid;
	}

	public void setFromUid(long fromUid) {
		this.fromUid = fromUid;
	}

	public String getFromNickName() {
		return fromNickName;
	}

	public void setFromNickName(String fromNickName) {
		this.fromNickName = fromNickName;
	}

	public String getFromHeadUrl() {
		return fromHeadUrl;
	}

	public void setFromHeadUrl(String fromHeadUrl) {
		this.fromHeadUrl = fromHeadUrl;
	}

	public long getPhotoId() {
		return photoId;
	}

	public void setPhotoId(long photoId) {
		this.photoId = photoId;
	}

	public String getPhotoUrl() {
		return photoUrl;
	}

	public void setPhotoUrl(String photoUrl) {
		this.photoUrl = photoUrl;
	}

	public int getMsgType() {
		return msgType;
	}

	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}
}
