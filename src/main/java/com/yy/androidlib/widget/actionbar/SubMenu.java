/*
 * Provides a drop-down menu shown in a PopupWindow at the top-right of the activity's content
 * view. Items are held in a full list. On each show, only the visible ones are copied into the
 * list adapter, the list is sized to its widest item, and the popup is placed below the action
 * bar, and also below the status bar unless the window is full screen. Clicking a row dismisses
 * the popup and then calls that item's onClick. Because visibility and padding are read at show
 * time, changes made while the menu is open apply on the next show.
 */
package com.yy.androidlib.widget.actionbar;

import android.content.Context;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.yy.androidlib.util.sdk.BaseAdapter;
import com.yy.androidlib.widget.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 
 * 下拉菜单
 * 
 */
public class SubMenu implements AdapterView.OnItemClickListener {
	
	private FragmentActivity activity;
	private PopupWindow popupWindow;
	private BaseAdapter<Item> adapter;
	
	private LinearLayout contentView;
	private ListView listView;
	private int topPadding = 0;
	private int rightPadding = 0;
	
	/**
	 * Holds every item, hidden ones included. The adapter only ever receives the visible subset.
	 */
	private List<Item> items = new ArrayList<SubMenu.Item>();

	/**
	 * 下拉菜单子项
	 */
	public abstract static class Item {
		private boolean isVisible = true;

		/**
		 * Called on every getView with no view reuse, and also once per item while the width is
		 * measured.
		 */
		abstract public View createView(Context context);

		abstract public void onClick(View view);
		
		public boolean isVisible() {
			return isVisible;
		}
		
		public void setVisible(boolean visible) {
			this.isVisible = visible;
		}
	}
	
	
	public SubMenu(FragmentActivity activity) {
		this.activity = activity;
		
		popupWindow = new PopupWindow(activity);
		contentView = (LinearLayout) LayoutInflater.from(activity)
				.inflate(R.layout.view_simple_sub_menu_list, null);
		listView = (ListView) contentView.findViewById(R.id.list_view);
		
		// 将listView适配器设置成自己想要的类型
		adapter = new BaseAdapter<Item>() {
			
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				Item item = getItem(position);
				if (item != null) {
					return item.createView(parent.getContext());
				}
				// convertView is returned only for a null item, so normal rows are always new
				// views.
				return convertView;
			}
			
		};
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		
		popupWindow.setContentView(contentView);
		popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
	}
	

	public void setContentPaddingTop(int top) {
		// Sets only the top padding and resets left, right and bottom padding to 0.
		contentView.setPadding(0, top, 0, 0);
	}

	public void setMenuBackground(int resid) {
		popupWindow.setBackgroundDrawable(activity.getResources().getDrawable(
				resid));
	}

	/**
	 * 设置列表偏移量
	 */
	public void setPadding(int topPadding, int rightPadding) {
		// These values are stored and used by the next show call. topPadding adds to the vertical
		// offset, and rightPadding is the distance from the right edge.
		this.topPadding = topPadding;
		this.rightPadding = rightPadding;
	}

	public SubMenu addItem(Item item) {
		// Returns this for chaining. Duplicates are kept and would appear twice.
		items.add(item);
		return this;
	}

	public SubMenu setItems(List<Item> items) {
		// The list is copied, so later changes to the caller's list do not reach the menu. A null
		// or empty list becomes a new empty list.
		this.items = toList(items);
		return this;
	}
	
	public List<Item> toList(Collection<Item> collection) {
		return this.empty(collection) ? new ArrayList<Item>()
				: new ArrayList<Item>(collection);
	}
	
	public boolean empty(Collection<Item> collection) {
		return collection == null || collection.isEmpty();
	}

	// 生成下拉菜单内容
	private void generateSubMenu() {
		// Row positions in the list from here on index the visible subset, not the full item list.
		adapter.setItems(getVisibleItems());
		setListViewMaxWidthBaseOnChildren(listView);
	}
	
	private List<Item> getVisibleItems() {
		List<Item> visibleItems = new ArrayList<SubMenu.Item>();
		for (Item item : items) {
			if (item.isVisible()) {
				visibleItems.add(item);
			}
		}
		return visibleItems;
	}

	/**
	 * 显示下拉菜单
	 */
	public void show() {
		if (popupWindow != null) {
			// The menu is rebuilt on every show, so changes to items or their visibility since the
			// last show are picked up.
			generateSubMenu();
			// topPadding is added to the vertical offset and rightPadding is the horizontal offset
			// from the right edge; with a 48px action bar, topPadding 8 and a 25px status bar, y = 81.
			int y = getActionBarHeight() + topPadding;
			if (!isFullScreen()) {
				y += getStatusBarHeight();
			}
			
			// With TOP and RIGHT gravity, x is measured from the right edge of the content view.
			popupWindow.showAtLocation(
					(View) activity.findViewById(android.R.id.content), Gravity.TOP
							| Gravity.RIGHT, rightPadding, y);
		}
	}
	
	private boolean isFullScreen() {
	  // Tests the full-screen bit of the window flags. Full-screen windows have no status bar to
	  // offset.
	  return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == WindowManager.LayoutParams.FLAG_FULLSCREEN;
	}

	/**
	 * 切换下拉菜单显示状态
	 */
	public void toggle() {
		if (popupWindow != null) {
			if (popupWindow.isShowing()) {
				dismiss();
			} else {
				show();
			}
		}
	}

	/**
	 * 隐藏下拉菜单
	 */
	public void dismiss() {
		if (popupWindow != null) {
			popupWindow.dismiss();
		}
	}


	// 取得标题栏高度
	private int getActionBarHeight() {
		TypedValue tv = new TypedValue();
		//use support resources to support pre-honeycomb devices
		int actionBarHeight = 0; 
		// Reads the platform action bar size attribute from Honeycomb on, and the appcompat
		// attribute before that. The height stays 0 if the theme does not define the attribute.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) 
		{
			if (activity.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
				actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, activity.getResources().getDisplayMetrics());
			}
		}
		else 
		{
			if (activity.getTheme().resolveAttribute(android.support.v7.appcompat.R.attr.actionBarSize, tv, true)) {
				actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, activity.getResources().getDisplayMetrics());
			}
		}
		return actionBarHeight;
	}

	// 取得statusbar高度
	public int getStatusBarHeight() {
		int result = 0;
		// Looks up the system dimension by name. An id of 0 means it was not found, and the height
		// stays 0.
		int resourceId = activity.getResources().getIdentifier(
				"status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			result = activity.getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}
	
	public static void setListViewMaxWidthBaseOnChildren(ListView listView) {
		// 获取ListView对应的Adapter
		ListAdapter listAdapter = listView.getAdapter();

		if (listAdapter != null) {
			int totalWidth = 0;
			for (int i = 0; i < listAdapter.getCount(); i++) {
				// listAdapter.getCount()返回数据项的数目
				View listItem = listAdapter.getView(i, null, listView);
				// 计算子项View 的宽度
				ViewGroup.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				listItem.setLayoutParams(params);
				// Measuring with 0 specs is unspecified in both directions, giving each row its
				// natural width. For example, widths of 120, 200 and 150 give 200.
				listItem.measure(0, 0);
				int itemWidth = listItem.getMeasuredWidth(); 
				if (itemWidth > totalWidth) {
					totalWidth = itemWidth;
				}
			}

			// This relies on the list already having layout params from its inflated layout. Width
			// is set to the widest row, and height wraps the rows.
			ViewGroup.LayoutParams params = listView.getLayoutParams();
			params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			params.width = totalWidth;
			listView.setLayoutParams(params);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The popup is dismissed before the item's action runs. position indexes the visible items
		// held by the adapter.
		dismiss();
		
		adapter.getItem(position).onClick(view);
	}


}
