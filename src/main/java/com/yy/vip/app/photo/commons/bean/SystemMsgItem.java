/*
 * One system message: sender id, nickname and logo url, a type code and a content string, held as
 * serializable plain fields with getters and setters.
 */
package com.yy.vip.app.photo.commons.bean;

import java.io.Serializable;

/** 系统消息 */
public class SystemMsgItem implements Serializable {

	private static final long serialVersionUID = 1L;

	private long fromUid;
	private String fromNick;
	private String fromLogoUrl;
	/**
	 * An int code; SysMsgType defines 1, 2 and 3, but any int is stored here unchecked.
	 */
	private int type;
	private String content;

	public long getFromUid() {
		return fromUid;
	}

	public void setFromUid(long fromUid) {
		this.fromUid = fromUid;
	}

	public String getFromNick() {
		return fromNick;
	}

	public void setFromNick(String fromNick) {
		this.fromNick = fromNick;
	}

	public String getFromLogoUrl() {
		return fromLogoUrl;
	}

	public void setFromLogoUrl(String fromLogoUrl) {
		this.fromLogoUrl = fromLogoUrl;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
