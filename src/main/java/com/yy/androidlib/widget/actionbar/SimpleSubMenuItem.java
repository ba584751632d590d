/*
 * Provides a drop-down menu item whose view is one TextView inflated from a layout, showing either
 * a string resource or a plain string, with an optional left icon. Subclasses supply onClick.
 */
package com.yy.androidlib.widget.actionbar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.yy.androidlib.widget.R;

/**
 * 简单的下拉菜单子项（包含图标和文字）
 * @see SubMenu
 */
abstract public class SimpleSubMenuItem extends SubMenu.Item {
	/**
	 * A value of 0 means no resource. When it is non-zero, it wins over the plain text in getText.
	 */
	private int textResId = 0;
	private String text;
	private int icon = 0;
	
	public SimpleSubMenuItem() {
	}
	
	public SimpleSubMenuItem(int id) {
		textResId = id;
	}
	
	public SimpleSubMenuItem(int id, int icon) {
		textResId = id;
		this.icon = icon;
	}
	
	public SimpleSubMenuItem(String text, int icon) {
		this.text = text;
		this.icon = icon;
	}
	
	
	@Override
	public View createView(Context context) {
		View view = LayoutInflater.from(context)
				.inflate(R.layout.item_simple_sub_menu, null);
		TextView textView = (TextView) view;
		textView.setText(getText(context));
		
		int icon = getIcon();
		// An icon id of 0 means no icon, so the inflated view is left without a drawable.
		if (icon != 0) {
			// Only the left (start) drawable is set, and the other three sides are cleared.
			textView.setCompoundDrawablesWithIntrinsicBounds(getIcon(), 0, 0, 0);			
		}
		
		return view;
	}
	
	/**
	 * 设置图标
	 */
	public void setIcon(int icon) {
		this.icon = icon;
	}
	
	protected int getIcon() {
		return icon;
	}
	
	public void setText(int id) {
		textResId = id;
	}
	
	public void setText(String text) {
		// Resetting the resource id lets the plain string win in getText.
		textResId = 0;
		this.text = text;
	}
	
	protected String getText(Context context) {
		return textResId != 0 ? context.getString(textResId) : text;
	}

}
