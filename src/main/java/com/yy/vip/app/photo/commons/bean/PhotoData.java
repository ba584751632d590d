/*
 * One photo as a feed item: ids, owner name and logo, thumbnail and full urls, counters, a label
 * with its position, flags for follow, praise, public and comment display, a time, a type, a url
 * and its comments. All state is plain fields with getters and setters; only comments starts
 * non-null.
 */
package com.yy.vip.app.photo.commons.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** 照片信息 */
public class PhotoData implements Serializable {

	/**
	 * Fixed at 1, so old serialized objects still load, with new fields at default values.
	 */
	private static final long serialVersionUID = 1L;

	private long photoId;
	private long uid;
	private String nickName;
	private String logoUrl;
	private String thumbnailsUrl;
	private String photoUrl;
	private String location;
	private int commentNum;
	private int praiseNum;
	private int selfPraiseNum;
	private String label;
	private int labelX;
	private int labelY;
	/**
	 * Boolean fields named isX get getters isX() and setters setX(), e.g. isFollow() and
	 * setFollow(); bean tools that derive property names from these methods see follow, praise and
	 * public, not isFollow.
	 */
	private boolean isFollow;
	private boolean isPraise;
	private boolean isPublic;
	private boolean showComment;
	private long createTime;
	/**
	 * PhotoType holds the codes 0 (PHOTO_NORMAL) and 1 (PHOTO_HD); nothing here ties this field to
	 * them or limits its value.
	 */
	private int type;
	private String url;
	/**
	 * Starts as an empty ArrayList so getComments is non-null on a new object; setComments
	 * replaces the list itself, so setComments(null) makes it null again.
	 */
	private List<PhotoComment> comments = new ArrayList<PhotoComment>();

	public long getPhotoId() {
		return photoId;
	}

	public void setPhotoId(long photoId) {
		this.photoId = photoId;
	}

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

	public String getThumbnailsUrl() {
		return thumbnailsUrl;
	}

	public void setThumbnailsUrl(String thumbnailsUrl) {
		this.thumbnailsUrl = thumbnailsUrl;
	}

	public String getPhotoUrl() {
		return photoUrl;
	}

	public void setPhotoUrl(String photoUrl) {
		this.photoUrl = photoUrl;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public int getCommentNum() {
		return commentNum;
	}

	public void setCommentNum(int commentNum) {
		this.commentNum = commentNum;
	}

	public int getPraiseNum() {
		return praiseNum;
	}

	public void setPraiseNum(int praiseNum) {
		this.praiseNum = praiseNum;
	}

	public int getSelfPraiseNum() {
		return selfPraiseNum;
	}

	public void setSelfPraiseNum(int selfPraiseNum) {
		this.selfPraiseNum = selfPraiseNum;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public int getLabelX() {
		return labelX;
	}

	public void setLabelX(int labelX) {
		this.labelX = labelX;
	}

	public int getLabelY() {
		return labelY;
	}

	public void setLabelY(int labelY) {
		this.labelY = labelY;
	}

	public boolean isFollow() {
		return isFollow;
	}

	public void setFollow(boolean isFollow) {
		this.isFollow = isFollow;
	}

	public boolean isPraise() {
		return isPraise;
	}

	public void setPraise(boolean isPraise) {
		this.isPraise = isPraise;
	}

	public boolean isPublic() {
		return isPublic;
	}

	public void setPublic(boolean isPublic) {
		this.isPublic = isPublic;
	}

	public boolean isShowComment() {
		return showComment;
	}

	public void setShowComment(boolean showComment) {
		this.showComment = showComment;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * Returns the list itself, not a copy: adding to it changes this photo, and commentNum is not
	 * updated with it.
	 */
	public List<PhotoComment> getComments() {
		return comments;
	}

	public void setComments(List<PhotoComment> comments) {
		this.comments = comments;
	}
}
