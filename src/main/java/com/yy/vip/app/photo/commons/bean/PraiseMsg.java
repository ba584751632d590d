/*
 * Holds like items and builds their summary once, in the list constructor; setItems replaces the
 * list but leaves the summary as it was.
 */
package com.yy.vip.app.photo.commons.bean;

import java.io.Serializable;
import java.util.List;

public class PraiseMsg implements Serializable{

	private static final long serialVersionUID = 1L;

	private String summary;
	private List<PraiseMsgItem> items;
	
	public PraiseMsg(){}
	
	public PraiseMsg(List<PraiseMsgItem> items){
		this.items = items;
		initSummary(items);
	}
	
	public String getSummary() {
		return summary;
	}
	
	public List<PraiseMsgItem> getItems() {
		return items;
	}
	
	public void setItems(List<PraiseMsgItem> items) {
		this.items = items;
	}

	private void initSummary(List<PraiseMsgItem> items) {
		if(items==null || items.size()<=0)
			return;
		StringBuilder sb = new StringBuilder();
		// One item gives "A", two give "A和B", and three or more list the first three joined by 、.
		// Nicknames are neither deduplicated nor shortened. Four items give "A、B、C等4人赞了你的自拍".
		if(items.size()<=2){
			sb.append(items.get(0).getFromNick());
			if(items.size()>1){
				sb.append("和");
				sb.append(items.get(1).getFromNick());
			}
		}else{
			for(int i=0;i<3;i++){
				PraiseMsgItem item = items.get(i);
				sb.append(item.getFromNick());
				if(i<2)
					sb.append("、");
			}
			if(items.size()>3){
				sb.append("等");
				sb.append(items.size());
				sb.append("人");
			}
		}
		sb.append("赞了你的自拍");
		
		summary = sb.toString();
	}
	
}
