/*
 * Holds system message items and builds a summary from them in the constructor and in setItems.
 * The first item decides the form of the summary. If it is not a follow notice, its content is
 * shown, cut to 13 characters plus "..." when longer than 14. Otherwise the distinct nicknames of
 * the follow items are listed, at most three, with a count when there are more than three, ending
 * in 关注了你.
 */
package com.yy.vip.app.photo.commons.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** 系统消息 */
public class SystemMsg implements Serializable {

	private static final long serialVersionUID = 1L;

	private String summary;
	
	private List<SystemMsgItem> items;

	public SystemMsg(){}
	
	public SystemMsg(List<SystemMsgItem> items){
		this.items = items;
		initSummary(items);
	}
	
	public String getSummary() {
		return summary;
	}

	public List<SystemMsgItem> getItems() {
		return items;
	}

	public void setItems(List<SystemMsgItem> items) {
		this.items = items;
		initSummary(items);
	}

	private void initSummary(List<SystemMsgItem> items) {
		if(items==null || items.size()<=0)
			return;
		
		SystemMsgItem firstMsg = items.get(0);
		if(firstMsg.getType()!=SysMsgType.FOLLOW_TYPE.getType()){
			String orginal = firstMsg.getContent();
			if(firstMsg.getType()==SysMsgType.SYS_LINK.getType()){
				// The content must hold a '|' followed by text: "a|b|c" gives "b", but "a" or "a|"
				// splits into one element, and index 1 throws ArrayIndexOutOfBoundsException.
				orginal = orginal.split("\\|")[1];
			}
			// A 14-character text is kept whole, while a 15-character one becomes its first 13
			// characters plus "...".
			if(orginal.length()>14)
				this.summary = orginal.substring(0, 13) +"...";
			else 
				this.summary = orginal;
			return;
		}
		
		List<String> follUserNicks = new ArrayList<String>();
		for(SystemMsgItem item : items){
			// Non-follow items later in the list are skipped, and a repeated nickname counts once
			// toward the total.
			if(item.getType()==SysMsgType.FOLLOW_TYPE.getType() && follUserNicks.indexOf(item.getFromNick())<0){
				follUserNicks.add(item.getFromNick());
			}
		}
		int count = follUserNicks.size();
		int needCount = count;
		if(needCount>3)
			needCount=3;
		String nicks = "";
		int i;
		for(i=0;i<needCount;i++){
			nicks += follUserNicks.get(i);
			if(i!=needCount-1){
				nicks+="、";
			}
		}
		String s = "";
		if(count>3){
			s = "等"+count+"人";
		}
		if(nicks.length()>12){
			nicks = nicks.substring(0, 12) +"...";
		}
		this.summary = nicks+s+"关注了你";
	}
	
	
}
