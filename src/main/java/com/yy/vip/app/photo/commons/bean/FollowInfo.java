/*
 * Plain holder pairing a target user id with a flag that marks a follow notice; the constructor
 * sets both values, and the setters can change them later.
 */
package com.yy.vip.app.photo.commons.bean;

/** 关注信息 */
public class FollowInfo {
	/**
	 * 目标用户id
	 */
	private long targetUid;
	/**
	 * 是否是关注通知
	 */
	private boolean isFollow;
	public long getTargetUid() {
		return targetUid;
	}
	public void setTargetUid(long targetUid) {
		this.targetUid = targetUid;
	}
	public boolean isFollow() {
		return isFollow;
	}
	public void setFollow(boolean isFollow) {
		this.isFollow = isFollow;
	}
	public FollowInfo(long targetUid, boolean isFollow) {
		this.targetUid = targetUid;
		this.isFollow = isFollow;
	}
}
