/*
 * Binds a list of saved accounts to rows of the account popup, showing each account name. Tapping
 * a name copies it into the given username field and dismisses the popup; tapping the forget icon
 * removes that entry from the list it was given, which is the same list object the caller holds,
 * and closes the popup once the list is empty. Row views are reused through a tag holder so each
 * view is looked up only once.
 */
package com.yy.vip.udb.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.yy.android.udbopensdk.entity.AccountData;
import com.yy.vip.udb.R;

import java.util.List;

public class MyPopAdapter extends BaseAdapter {

	// 填充数据的list
	private List<AccountData> UserInfo = null;
	// 上下文
	private Activity activity = null;
	// 用来导入布局
	private LayoutInflater inflater = null;

	private EditText edit_uname = null;

	private PopupWindow pop = null;

	// 构造器
	public MyPopAdapter(Activity activity, List<AccountData> list,
			LayoutInflater inflater, EditText edit_uname, PopupWindow pop) {
		this.activity = activity;
		this.UserInfo = list;
		this.inflater = inflater;
		this.edit_uname = edit_uname;
		this.pop = pop;
	}

	@Override
	public int getCount() {
		// The list must not be null; its size drives how many rows the list view asks for.
		return UserInfo.size();
	}

	@Override
	public Object getItem(int pos) {
		return UserInfo.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// 获取list_item布局文件的视图
		View view = convertView;

		ImageView imgView = null;
		TextView unameView = null;
		ImageView forgetView = null;

		// 优化listview（减少调用findViewById的次数）
		if (convertView == null) {
			// 通过LayoutInflater实例化布局
			view = inflater.inflate(R.layout.yyudb_user_list_item, parent, false);

			imgView = (ImageView) view
					.findViewById(R.id.img_pop_list_item_portrait);
			unameView = (TextView) view
					.findViewById(R.id.tv_pop_list_item_uname);
			forgetView = (ImageView) view
					.findViewById(R.id.img_pop_list_item_forget);

			// 快速调用的标记
			ViewCache viewCache = new ViewCache();
			viewCache.imgView = imgView;
			viewCache.unameView = unameView;
			viewCache.forgetView = forgetView;
			// The holder is stored on the row so a recycled convertView skips the findViewById
			// lookups.
			view.setTag(viewCache);
		} else {
			// 取出标记
			ViewCache cache = (ViewCache) convertView.getTag();
			imgView = cache.imgView;
			unameView = cache.unameView;
			forgetView = cache.forgetView;
		}

		// 取出数据填充值
		final AccountData user = UserInfo.get(position);
		unameView.setText(user.getAccount());

		// Listeners are set again on every bind because a recycled row must now act on the account
		// at the new position.
		unameView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				edit_uname.setText(user.getAccount());
				pop.dismiss();
			}
		});
		forgetView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Removes by the position captured at bind time; notifyDataSetChanged rebinds the
				// rows, so the remaining rows get their new positions before the next tap.
				UserInfo.remove(position);
				MyPopAdapter.this.notifyDataSetChanged();
				if (UserInfo.size() == 0) {
					pop.dismiss();
				}

			}
		});

		return view;
	}

	// 优化listview时使用
	private final class ViewCache {
		/**
		 * Only unameView and forgetView are used when binding; imgView is kept but never filled
		 * with data.
		 */
		ImageView imgView = null;
		TextView unameView = null;
		ImageView forgetView = null;
	}

}
