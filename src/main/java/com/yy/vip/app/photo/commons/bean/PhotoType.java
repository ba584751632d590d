/*
 * Int codes for photo kinds: PHOTO_NORMAL is 0, PHOTO_HD 1.
 */
package com.yy.vip.app.photo.commons.bean;

/** 照片类型 */
public enum PhotoType {
	PHOTO_NORMAL(0),
	PHOTO_HD(1);

	private int type;

	private PhotoType(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}
}
