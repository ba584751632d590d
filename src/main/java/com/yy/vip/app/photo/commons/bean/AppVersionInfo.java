/*
 * Holds only the url of a new app version, null until setUrl.
 */
package com.yy.vip.app.photo.commons.bean;

/** 版本信息 */
public class AppVersionInfo {

	private String url;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
