/*
 * String key names for a new photo and for a new comment's data, position, content and count;
 * every value is distinct.
 */
package com.yy.vip.app.photo.common;

public class AppParamName {
	public static final String NEW_PHOTO_DATA="newPhotoData";
	public static final String NEW_PHOTO_COMMENTS="newPhotoComments";//新评论
	public static final String NEW_COMMENT_X="newCommentX";
	public static final String NEW_COMMENT_Y="newCommentY";
	public static final String NEW_COMMENT_CONTENT="newCommentContent";
	public static final String NEW_COMMENT_NUM="newCommentNum";//新评论和原评论的个数
}
