/*
 * Shows the logged-in user's system messages read from the local database. onCreate binds the
 * pull-to-refresh list and adapter, then fillOldPhotoMsg posts a Runnable that opens the SQLite
 * helper, reads the messages for the user's uid, and reverses them. It appends them to datas and
 * either shows the empty placeholder or hands the list to the adapter. The helper opened there is
 * closed in onDestroy. Both the home button and a first Back press finish with RESULT_OK.
 * SmRefreshHandler keeps the shared page counter: it bumps it when the last item shows and resets
 * it to 1 on pull-down.
 */
package com.yy.vip.app.photo.activity;

import android.app.Activity;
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
import com.yy.vip.app.photo.adapter.SysMsgAdapter;
import com.yy.vip.app.photo.common.AppData;
import com.yy.vip.app.photo.common.CustomeTitleActionBarActivity;
import com.yy.vip.app.photo.commons.bean.SystemMsgItem;
import com.yy.vip.app.photo.persistence.PhotoSQLiteOpenHelper;
import com.yy.vip.app.photo.persistence.SysMsgPersistence;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SysMsgActivity extends CustomeTitleActionBarActivity{

	private SysMsgAdapter smAdapter;
	private PullToRefreshListView refreshListView;
	/**
	 * Messages currently displayed; the adapter is given this same list object.
	 */
	private List<SystemMsgItem> datas;
	/**
	 * Page number, starting at 1; only SmRefreshHandler changes it.
	 */
	private int currenPage;
	/**
	 * Stays null until the posted Runnable runs, which is why onDestroy checks for null.
	 */
	private PhotoSQLiteOpenHelper dataHelper;
	private SysMsgPersistence sysMsgPersistence;
	private Handler handler;
	private View emptyInclude;
	
	public SysMsgActivity(){
		datas = new ArrayList<SystemMsgItem>();
		currenPage = 1;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_msg_sys);
		refreshListView = (PullToRefreshListView) findViewById(R.id.sl_sysmsg);
		emptyInclude = (View)findViewById(R.id.empty_include);
		smAdapter = new SysMsgAdapter(SysMsgActivity.this);
		refreshListView.setAdapter(smAdapter);
		// onCreate replaces the list made in the constructor, so each creation starts with no
		// messages.
		datas = new ArrayList<SystemMsgItem>();
		// A Handler made in onCreate is tied to the main thread, so the posted Runnable may touch
		// views.
		handler = new Handler();
		fillOldPhotoMsg();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(dataHelper != null)
			dataHelper.close();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// The caller is told RESULT_OK whether the screen is left by the home button or by
			// Back.
			setResult(Activity.RESULT_OK);
			finish();
			return true;
		}
		return super.onContextItemSelected(item);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first Back event is handled here; auto-repeated events from a held key go to
		// the superclass.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {
			setResult(Activity.RESULT_OK);
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * 读取用户本地保存的系统消息
	 */
	public void fillOldPhotoMsg(){
		// The database read runs after onCreate returns, still on the main thread.
		handler.post(new Runnable(){
			public void run() {
				dataHelper = new PhotoSQLiteOpenHelper(
						SysMsgActivity.this,
						SysMsgActivity.this.getResources().getString(
								R.string.sqlite_dbname), null,
						1);
				sysMsgPersistence = new SysMsgPersistence(dataHelper, SysMsgActivity.this, 
							AppData.getInstance().getLoginUser().getUid());
				List<SystemMsgItem> historyMsgs = sysMsgPersistence.getSysMsgByHostUid();
				if(historyMsgs != null && !historyMsgs.isEmpty()){
					// Whatever order getSysMsgByHostUid returns is flipped before the messages are
					// appended.
					Collections.reverse(historyMsgs);
					if(SysMsgActivity.this.datas == null){
						SysMsgActivity.this.datas = new ArrayList<SystemMsgItem>();
					}
					SysMsgActivity.this.datas.addAll(historyMsgs);
				}
				
				// The list shows only when at least one message was loaded; otherwise the empty
				// icon and text replace it.
				if (SysMsgActivity.this.datas.isEmpty()) {
					SysMsgActivity.this.refreshListView.setVisibility(View.GONE);
					SysMsgActivity.this.emptyInclude.setVisibility(View.VISIBLE);
					ImageView emptyIcon = (ImageView) SysMsgActivity.this.emptyInclude
							.findViewById(R.id.empty_icon);
					TextView textView = (TextView) SysMsgActivity.this.emptyInclude
							.findViewById(R.id.empty_desc);
					emptyIcon.setImageDrawable(SysMsgActivity.this.getResources()
							.getDrawable(R.drawable.illustration_notifications_empty));
					// 系统消息的空白提示（原为赞和评论页的 empty_tip_photomsg_page）
					textView.setText(SysMsgActivity.this.getResources().getString(
							R.string.empty_system_notification));
				} else {
					SysMsgActivity.this.emptyInclude.setVisibility(View.GONE);
					SysMsgActivity.this.refreshListView.setVisibility(View.VISIBLE);
					SysMsgActivity.this.smAdapter.setItems(SysMsgActivity.this.datas);
				}
			}
		});
	}
	
	/**
	 * Pull-to-refresh listener that reads and writes the activity's currenPage.
	 */
	private class SmRefreshHandler implements PullToRefreshBase.OnRefreshListener<ListView> {
		
		private PullToRefreshListView refreshListView;
		private Handler handler;
		
		public SmRefreshHandler(PullToRefreshListView refreshListView){
			this.refreshListView = refreshListView;
			handler = new Handler(Looper.getMainLooper());
		}
		
		@Override
		public void onLastItemVisible() {
			// Advances the page and hides the footer loader; no load happens here.
			SysMsgActivity.this.currenPage++;
			this.refreshListView.hideFootLoadView();
		}

		@Override
		public void onPullDownToRefresh() {
			this.refreshListView.setRefreshing(true);
			// Pull-down restarts paging at page 1.
			SysMsgActivity.this.currenPage = 1;
		}
	}
}
