package com.yy.vip.app.photo.notification;

public interface UserDataNotification {

	/**
	 * Called with the user who followed or unfollowed, the user followed and the new state (1 followed, 0 not).
	 */
	public void fanDataChange(long fromUid, long toUid, int followStatus);
}
