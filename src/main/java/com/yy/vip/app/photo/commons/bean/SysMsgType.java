/*
 * Int codes for system messages: FOLLOW_TYPE 1, SYS_CONTENT 2, SYS_LINK 3.
 */
package com.yy.vip.app.photo.commons.bean;

/** 系统消息类型 */
public enum SysMsgType {
	FOLLOW_TYPE(1),
	SYS_CONTENT(2),
	SYS_LINK(3);

	private int type;

	private SysMsgType(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}
}
