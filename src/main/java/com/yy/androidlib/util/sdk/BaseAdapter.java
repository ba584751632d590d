package com.yy.androidlib.util.sdk;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter over its own copy of the items; getItems() is that live list, which callers may change
 * before notifyDataSetChanged().
 */
public abstract class BaseAdapter<T> extends android.widget.BaseAdapter {

	private List<T> items = new ArrayList<T>();

	public void setItems(List<T> items) {
		// This is a copy, so later changes to the caller's list don't reach the adapter; null
		// gives an empty list.
		this.items = items == null ? new ArrayList<T>() : new ArrayList<T>(items);
		notifyDataSetChanged();
	}

	public List<T> getItems() {
		return items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public T getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
