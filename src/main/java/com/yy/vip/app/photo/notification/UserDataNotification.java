package com.yy.vip.app.photo.notification;

public interface UserDataNotification {

	/**
	 * Called with the photo, its host and the fan count after the change.
	 */
	public void fanDataChange(long photoId, long hostId, int curFanNum);
}
