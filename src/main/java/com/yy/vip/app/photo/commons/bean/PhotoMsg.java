/*
 * Groups photo message items and builds a one-line summary each time items come in through the
 * constructor or setMsgItems. The summary lists up to three distinct sender nicknames, adds the
 * total count when there are more than three, and says whether the photo got likes or comments.
 */
package com.yy.vip.app.photo.commons.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PhotoMsg implements Serializable{
	private static final long serialVersionUID = 6319403034038262210L;
	private String summary;
	private List<PhotoMsgItem> msgItems;
	public PhotoMsg(){}
	public PhotoMsg(List<PhotoMsgItem> items){
		this.msgItems = items;
		initSummary(items);
	}
	public String getSummary() {
		return summary;
	}
	public void setSummary(String summary) {
		this.summary = summary;
	}
	public List<PhotoMsgItem> getMsgItems() {
		return msgItems;
	}
	public void setMsgItems(List<PhotoMsgItem> msgItems) {
		this.msgItems = msgItems;
		initSummary(msgItems);
	}
	private void initSummary(List<PhotoMsgItem> items) {
		// A null or empty list leaves the summary as it was, so an object made with the no-arg
		// constructor keeps a null summary.
		if(items == null || items.isEmpty()){
			return;
		}
		this.summary = "";
		boolean commentExist = false;
		List<String> distincNick = new ArrayList<String>();
		int i;
		for(i=0;i<items.size();i++){
			// indexOf compares with equals, so a repeated nickname is listed once, in the order it
			// was first seen.
			if(distincNick.indexOf(items.get(i).getFromNickName())<0)
				distincNick.add(items.get(i).getFromNickName());
			// One comment item anywhere in the list makes the whole summary say 评论 instead of 赞.
			if(items.get(i).getMsgType()==PhotoMsgType.COMMENT_MSG.getType()){
				commentExist = true;
			}
		}
		String typeDesc;
		if(!commentExist){
			typeDesc = "赞";
		}
		else {
			typeDesc = "评论";
		}
		int count = distincNick.size();
		int needCount = count;
		if(needCount>3)
			needCount=3;
		String nicks = "";
		for(i=0;i<needCount;i++){
			nicks+= distincNick.get(i);
			if(i!=needCount-1){
				nicks+="、";
			}
		}
		String s = "";
		if(count>3){
			s = "等"+count+"人";
		}
		// Only the nickname part is cut, before the count is appended. For example, five senders
		// give "A、B、C等5人赞了你的照片", with the nicknames cut to 12 characters plus "..." if they are
		// longer.
		if(nicks.length()>12){
			nicks = nicks.substring(0, 12) +"...";
		}
		this.summary = nicks+s+typeDesc+"了你的照片";
	}
}
