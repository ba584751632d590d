/*
 * Int codes for message kinds: PRAISE_MSG is 1, COMMENT_MSG 2.
 */
package com.yy.vip.app.photo.commons.bean;

/** 赞和评论消息类型 */
public enum PhotoMsgType {
	PRAISE_MSG(1),
	COMMENT_MSG(2);

	private int type;

	private PhotoMsgType(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}
}
