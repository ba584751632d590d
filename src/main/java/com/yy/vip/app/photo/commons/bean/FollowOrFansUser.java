/*
 * One entry of a follow or fan list: id, nickname, head picture url, sex and a follow flag, held
 * as plain fields with getters and setters and no logic.
 */
package com.yy.vip.app.photo.commons.bean;

/** 关注或粉丝用户 */
public class FollowOrFansUser {

	private long uid;
	private String nickName;
	private String headUrl;
	private int sex;
	/**
	 * An int flag rather than a boolean, so any int set here is kept as is.
	 */
	private int isFollow;

	public long getUid() {
		return uid;
	}

	public void setUid(long uid) {
		this.uid = uid;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getHeadUrl() {
		return headUrl;
	}

	public void setHeadUrl(String headUrl) {
		this.headUrl = headUrl;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public int getIsFollow() {
		return isFollow;
	}

	public void setIsFollow(int isFollow) {
		this.isFollow = isFollow;
	}
}
