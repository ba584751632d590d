/*
 * Lists the logged-in user's stored photo messages, or an empty-state view when there are none.
 * onCreate sets up the list and its adapter. fillOldPhotoMsg then posts work to a main-thread
 * Handler that opens the database, reads the history, reverses it and hands it to the adapter.
 * saveNewMsg stores new items through the same persistence object, so it only works after that
 * posted job has run. Leaving by the back key or the home button returns RESULT_OK.
 */
package com.yy.vip.app.photo.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.yy.androidlib.widget.pulltorefresh.PullToRefreshBase;
import com.yy.androidlib.widget.pulltorefresh.PullToRefreshListView;
import com.yy.vip.app.photo.R;
import com.yy.vip.app.photo.adapter.PhotoMsgAdapter;
import com.yy.vip.app.photo.common.AppData;
import com.yy.vip.app.photo.common.CustomeTitleActionBarActivity;
import com.yy.vip.app.photo.commons.bean.PhotoMsgItem;
import com.yy.vip.app.photo.persistence.PhotoMsgPersistence;
import com.yy.vip.app.photo.persistence.PhotoSQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PhotoMsgActivity extends CustomeTitleActionBarActivity {

	private PullToRefreshListView refreshListView;
	private List<PhotoMsgItem> users = new ArrayList<PhotoMsgItem>();
	private PhotoMsgAdapter pmAdapter;
	private Handler handler;
	/**
	 * Page counter changed by PmRefreshHandler: it is reset to 1 on pull-down and increased when
	 * the last item becomes visible.
	 */
	private int currenPage = 1;
	private PhotoSQLiteOpenHelper dataHelper;
	private PhotoMsgPersistence photoMsgpersis;
	private List<PhotoMsgItem> datas;
	private View emptyInclude;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_msg_photo);

		refreshListView = (PullToRefreshListView) findViewById(R.id.sl_photomsg);
		pmAdapter = new PhotoMsgAdapter(PhotoMsgActivity.this);
		refreshListView.setAdapter(pmAdapter);
		datas = new ArrayList<PhotoMsgItem>();

		emptyInclude = (View) findViewById(R.id.empty_include);
		// Created on the main thread, so posted jobs run there after onCreate returns, one at a
		// time in posting order.
		handler = new Handler();

		fillOldPhotoMsg();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		if (item.getItemId() == android.R.id.home) {
			setResult(RESULT_OK);
			// Only the home button sets this flag on MessageActivity; the back key finishes
			// without it.
			MessageActivity.otherResume = true;
			finish();
		} else {
			result = super.onOptionsItemSelected(item);
		}

		return result;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			setResult(RESULT_OK);
			finish();
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Still null if the activity is destroyed before the posted database job has run.
		if (dataHelper != null) {
			dataHelper.close();
		}
	}

	private class PmRefreshHandler implements PullToRefreshBase.OnRefreshListener<ListView> {

		private Handler handler;
		private PullToRefreshListView refreshListView;

		public PmRefreshHandler(PullToRefreshListView listView) {
			this.refreshListView = listView;
			handler = new Handler(Looper.getMainLooper());
		}

		@Override
		public void onLastItemVisible() {
			currenPage++;
			refreshListView.hideFootLoadView();
		}

		@Override
		public void onPullDownToRefresh() {
			refreshListView.setRefreshing(true);
			currenPage = 1;

		}
	}

	public void saveNewMsg(final List<PhotoMsgItem> datas) {

		// Posted to the same handler as fillOldPhotoMsg's job, so a call made after
		// fillOldPhotoMsg runs after photoMsgpersis exists. A null or empty list stores nothing.
		handler.post(new Runnable() {

			@Override
			public void run() {
				if (datas != null && !datas.isEmpty()) {
					photoMsgpersis.insertPhotoMsgInfo(datas);
				}
			}
		});

	}

	public void fillOldPhotoMsg() {

		handler.post(new Runnable() {

			@Override
			public void run() {

				dataHelper = new PhotoSQLiteOpenHelper(PhotoMsgActivity.this, getResources().getString(R.string.sqlite_dbname), null, 1);
				photoMsgpersis = new PhotoMsgPersistence(PhotoMsgActivity.this, dataHelper, AppData.getInstance().getLoginUser().getUid());

				List<PhotoMsgItem> historyMsgs = photoMsgpersis.getPhotoMsgItemByHostUid();
				if (historyMsgs != null && !historyMsgs.isEmpty()) {
					// Reverses the order the persistence layer returned; e.g. a, b, c is shown as
					// c, b, a.
					Collections.reverse(historyMsgs);
					if (datas == null) {
						datas = new ArrayList<PhotoMsgItem>();
					}
					datas.addAll(historyMsgs);
				}

				// When nothing is stored, the list is hidden and the shared empty view is filled
				// in code with this page's icon and text. Otherwise the adapter receives the whole
				// datas list.
				if (datas.isEmpty()) {
					refreshListView.setVisibility(View.GONE);
					emptyInclude.setVisibility(View.VISIBLE);
					ImageView imageView = (ImageView) emptyInclude.findViewById(R.id.empty_icon);
					TextView textView = (TextView) emptyInclude.findViewById(R.id.empty_desc);
					imageView.setImageDrawable(getResources().getDrawable(R.drawable.empty_icon_photomsgpage));
					textView.setText(getResources().getString(R.string.empty_tip_photomsg_page));
				} else {
					emptyInclude.setVisibility(View.GONE);
					refreshListView.setVisibility(View.VISIBLE);
					pmAdapter.setItems(datas);
				}

			}
		});
	}

}
