/*
 * Holds one user's profile, login data and counters as plain fields with one getter and one setter
 * each and no checks, so any value, null included, is stored as given. Java serialization writes
 * every field, since none is transient.
 */
package com.yy.vip.app.photo.commons.bean;

import java.io.Serializable;

/** 用户信息 */
public class AppUser implements Serializable {

	/**
	 * Fixed at 1, so serialized copies written before a compatible field change still load; added
	 * fields then read as their defaults and removed ones are dropped.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Unset numbers stay 0 and unset strings stay null; nothing here tells a missing value from a
	 * real 0.
	 */
	private long uid;
	private String nickName;
	private String logoUrl;
	private String location;
	/**
	 * A bare int code; this class defines no mapping of its values.
	 */
	private int sex;
	private long mobile;
	private String token;
	private String password;
	private int followNum;
	private int fanNum;
	private int photoNum;
	private int praiseNum;
	private String lastPhoto;
	private long birthDay;
	private String sign;
	/**
	 * Kept apart from uid as a second id; externalType is a bare int with no enum here to name its
	 * values.
	 */
	private long externalUid;
	private int externalType;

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

	public String getLogoUrl() {
		return logoUrl;
	}

	public void setLogoUrl(String logoUrl) {
		this.logoUrl = logoUrl;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public long getMobile() {
		return mobile;
	}

	public void setMobile(long mobile) {
		this.mobile = mobile;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public int getFollowNum() {
		return followNum;
	}

	public void setFollowNum(int followNum) {
		this.followNum = followNum;
	}

	public int getFanNum() {
		return fanNum;
	}

	public void setFanNum(int fanNum) {
		this.fanNum = fanNum;
	}

	public int getPhotoNum() {
		return photoNum;
	}

	public void setPhotoNum(int photoNum) {
		this.photoNum = photoNum;
	}

	public int getPraiseNum() {
		return praiseNum;
	}

	public void setPraiseNum(int praiseNum) {
		this.praiseNum = praiseNum;
	}

	public String getLastPhoto() {
		return lastPhoto;
	}

	public void setLastPhoto(String lastPhoto) {
		this.lastPhoto = lastPhoto;
	}

	public long getBirthDay() {
		return birthDay;
	}

	public void setBirthDay(long birthDay) {
		this.birthDay = birthDay;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public long getExternalUid() {
		return externalUid;
	}

	public void setExternalUid(long externalUid) {
		this.externalUid = externalUid;
	}

	public int getExternalType() {
		return externalType;
	}

	public void setExternalType(int externalType) {
		this.externalType = externalType;
	}
}
