/*
 * Shows a two-row message screen, one row for system notices and one for likes and comments, each
 * with a summary line and a count badge. onCreate fills each row from the launching intent's
 * summary and count extras. If a row has no count it falls back to a value cached earlier through
 * CommonCache, and if that is empty too it shows a placeholder text. Tapping a row opens its
 * detail screen for a result. When that screen returns RESULT_OK, onActivityResult clears the row
 * and drops its cache entry, so a cached summary persists across launches until the user views
 * that category.
 */
package com.yy.vip.app.photo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yy.vip.app.photo.R;
import com.yy.vip.app.photo.common.AppConstants;
import com.yy.vip.app.photo.common.CustomeTitleActionBarActivity;
import com.yy.vip.app.photo.persistence.CommonCache;

public class MessageActivity extends CustomeTitleActionBarActivity {
	
	private LinearLayout sysmsgLay;
	private LinearLayout photomsgLay;
	private TextView sysMsgTxt;
	private TextView photoMsgTxt;
	private TextView sysMsgCount;
	private TextView photoMsgCount;
	private Handler handler;
	/**
	 * Static, so it is shared by every instance; onResume only ever resets it to false.
	 */
	static public boolean otherResume = false;
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_message);
		
		MsgOnClickListener msgOnClickListener = new MsgOnClickListener();
		
		this.sysMsgTxt = (TextView)findViewById(R.id.system_msg);
		this.photoMsgTxt = (TextView)findViewById(R.id.photo_msg);
		this.sysMsgCount = (TextView)findViewById(R.id.sys_msg_count);
		this.photoMsgCount = (TextView)findViewById(R.id.photo_msg_count);
		
		this.sysmsgLay = (LinearLayout)findViewById(R.id.sysmsg_lay);
		this.photomsgLay = (LinearLayout) findViewById(R.id.photomsg_lay);
		
		this.sysmsgLay.setOnClickListener(msgOnClickListener);
		this.photomsgLay.setOnClickListener(msgOnClickListener);
		
		this.handler = new Handler();
		
		String sys_summary = this.getIntent().getStringExtra("sysmsgsummary");
		// Missing count extras default to 0, which sends that row down the cache branch below.
		int sysMsgCount_num = this.getIntent().getIntExtra("sysmsgcount", 0);
		String photo_summary = this.getIntent().getStringExtra("photomsgsummary");
		int photoMsgCount_num = this.getIntent().getIntExtra("photomsgcount", 0);
		
		//设置系统消息
		if (sysMsgCount_num > 0){
			this.sysMsgTxt.setText(sys_summary);
			this.sysMsgCount.setVisibility(View.VISIBLE);
			this.sysMsgCount.setText(sysMsgCount_num+"");
			
			// Stores the summary and count joined by a pipe. For example, summary "2 new notices"
			// with count 2 becomes "2 new notices|2", which the else branch splits back into text
			// and badge on a later launch that has no count.
			CommonCache.cacheLatestSysMsgReadTag(sys_summary + "|" + sysMsgCount_num, this);
		}else{
			String latestSysMsg = CommonCache.getLatestSysMsg(this);
			// Index 0 of the pipe split is the summary and index 1 is the count; an empty cache
			// means nothing is pending, so the placeholder is shown and the badge hidden.
			if (!latestSysMsg.isEmpty()){
				this.sysMsgTxt.setText(latestSysMsg.split("\\|")[0]);
				this.sysMsgCount.setVisibility(View.VISIBLE);
				this.sysMsgCount.setText(latestSysMsg.split("\\|")[1]);
			}else{
				
				this.sysMsgTxt.setText(getResources().getString(R.string.empty_system_notification));
				this.sysMsgCount.setVisibility(View.GONE);
			}
		}
		
		//设置点赞评论消息
		if (photoMsgCount_num > 0){
			this.photoMsgTxt.setText(photo_summary);
			this.photoMsgCount.setVisibility(View.VISIBLE);
			this.photoMsgCount.setText(photoMsgCount_num+"");
			
			// Uses the same pipe-joined format as the system row, under its own cache key.
			CommonCache.cacheLatestPhotoMsgReadTag(photo_summary + "|" + photoMsgCount_num, this);
		}else{
			String latestPhotoMsg = CommonCache.getLatestPhotoMsg(this);
			if (!latestPhotoMsg.isEmpty()){
				this.photoMsgTxt.setText(latestPhotoMsg.split("\\|")[0]);
				this.photoMsgCount.setVisibility(View.VISIBLE);
				this.photoMsgCount.setText(latestPhotoMsg.split("\\|")[1]);
			}else{
				this.photoMsgTxt.setText(getResources().getString(R.string.empty_likes_and_comments));
				this.photoMsgCount.setVisibility(View.GONE);
			}
		}
	}
	
	public void onResume(){
		super.onResume();
		if (this.otherResume){
			this.otherResume = false;
		}
	}
	
	/**
	 * Maps each row's click to its detail screen, using a distinct request code so
	 * onActivityResult can tell which row to reset.
	 */
	private class MsgOnClickListener implements View.OnClickListener {
		
		@Override
		public void onClick(View v) {
			
			Bundle bundle = new Bundle();
			switch (v.getId()) {
				case R.id.sysmsg_lay:
	
					Intent sysMsgIntent = new Intent(MessageActivity.this,
							SysMsgActivity.class);
					MessageActivity.this.startActivityForResult(sysMsgIntent, AppConstants.SEE_SYSMSG);						
					
					break;
	
				case R.id.photomsg_lay:
					
					Intent photoMsgIntent = new Intent(MessageActivity.this,
							PhotoMsgActivity.class);
					MessageActivity.this.startActivityForResult(photoMsgIntent, AppConstants.SEE_PHOTOMSG);						
					
					break;
									
				default:
					break;
			}
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK return clears a row; any other result code leaves the summary, badge
		// and cache as they were.
		if (requestCode == AppConstants.SEE_SYSMSG && resultCode == RESULT_OK){
			this.sysMsgTxt.setText(getResources().getString(R.string.empty_system_notification));
			this.sysMsgCount.setVisibility(View.GONE);
			CommonCache.removeLatestSysMsgReadTag(this);
		}else if (requestCode == AppConstants.SEE_PHOTOMSG && resultCode == RESULT_OK){
			this.photoMsgTxt.setText(getResources().getString(R.string.empty_likes_and_comments));
			this.photoMsgCount.setVisibility(View.GONE);
			CommonCache.removeLatestPhotoMsgReadTag(this);
		}
	}
	
}
