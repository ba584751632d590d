/*
 * Maps follow states to int codes: FOLLOW is 1, UNFOLLOW 0.
 */
package com.yy.vip.app.photo.commons.bean;

/** 关注状态 */
public enum FollowStatus {
	FOLLOW(1),
	UNFOLLOW(0);

	private int type;

	private FollowStatus(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}
}
