/*
 * Lists the users that a given user follows, or that user's followers, in a pull-to-refresh list.
 * onCreate picks the endpoint from the fftype extra and triggers the first load itself. Each
 * pull-down posts the uid, and a non-empty result replaces the shared users list. When the viewed
 * uid is not the logged-in user, a second request asks whether the logged-in user follows each
 * listed user and rewrites each entry's follow flag before the adapter gets the list. A failed,
 * unsuccessful or empty first response swaps the list for an empty-state illustration and text.
 */
package com.yy.vip.app.photo.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fasterxml.jackson.databind.JsonNode;
import com.yy.androidlib.util.http.AsyncHttp;
import com.yy.androidlib.util.http.FormEntry;
import com.yy.androidlib.widget.pulltorefresh.PullToRefreshBase;
import com.yy.androidlib.widget.pulltorefresh.PullToRefreshListView;
import com.yy.vip.app.photo.R;
import com.yy.vip.app.photo.adapter.FollowFanListAdapter;
import com.yy.vip.app.photo.common.AppData;
import com.yy.vip.app.photo.common.CustomeTitleActionBarActivity;
import com.yy.vip.app.photo.common.JsonUtil;
import com.yy.vip.app.photo.commons.bean.FollowOrFansUser;
import com.yy.vip.app.photo.commons.bean.FollowStatus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class MyFollowFanActivity extends CustomeTitleActionBarActivity {
	
	private List<FollowOrFansUser> users = new ArrayList<FollowOrFansUser>();
	private FollowFanListAdapter ffAdapter ;
	private FFRefreshHandler refreshHandler;
	private PullToRefreshListView refreshListView;
	/**
	 * Reset to 1 on every pull-down and incremented when the last item becomes visible.
	 */
	private int currenPage = 1;
	/**
	 * 1 selects the following list; any other value, including the 0 that getInt returns for a
	 * missing key, selects the followers list.
	 */
	private int fftype = 1;
	private String url;
	private long uid;
	private View emptyInclude;
	private ImageView emptyIcon;
	private TextView textView;
	
	private boolean isResume = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.activity_myfollowfan);
		
		fftype = this.getIntent().getExtras().getInt("fftype");
		uid = this.getIntent().getExtras().getLong("uid");
		// A uid of 0, which is also what getLong returns when the extra is absent, means the
		// logged-in user's own list.
		if (uid == 0){
			uid = AppData.getInstance().getLoginUser().getUid();
		}
		this.url = fftype == 1? getResources().getString(R.string.http_url_getfollow) :
			getResources().getString(R.string.http_url_getfans);
		
		// Only the followers case retitles the bar; the following case keeps the default title.
		if (fftype == 0){
			this.getSupportActionBar().setTitle(getResources().getString(R.string.my_fans));
		}
		
		this.emptyInclude = (View)this.findViewById(R.id.empty_include);
		this.emptyIcon = (ImageView)this.emptyInclude.findViewById(R.id.empty_icon);
		this.textView =  (TextView)this.emptyInclude.findViewById(R.id.empty_desc);
		
		this.refreshListView = (PullToRefreshListView)this.findViewById(R.id.ff_user_follow);

		this.ffAdapter = new FollowFanListAdapter(this);
		this.refreshListView.setAdapter(this.ffAdapter);

		this.refreshHandler = new FFRefreshHandler(this.refreshListView);
		this.refreshListView.setOnRefreshListener(refreshHandler);
		// Called directly so the first load happens without a user gesture; it also turns on the
		// refreshing indicator.
		this.refreshHandler.onPullDownToRefresh();
	}
	
	private class FFRefreshHandler implements PullToRefreshBase.OnRefreshListener<ListView>{

		private PullToRefreshListView refreshListView;
		private Handler handler;
		
		public FFRefreshHandler(PullToRefreshListView refreshListView){
			this.refreshListView = refreshListView;
			this.handler = new Handler(Looper.getMainLooper());
		}
		
		@Override
		public void onLastItemVisible() {

			// Only advances the page counter and hides the footer loader; the list contents are
			// not changed here.
			currenPage++;
			this.refreshListView.hideFootLoadView();
		}

		/**
		 * Hides the list and shows the empty-state view, choosing illustration and text by fftype
		 * the same way onCreate chose the endpoint.
		 */
		private void showEmptyTip(){
			
			MyFollowFanActivity.this.emptyInclude.setVisibility(View.VISIBLE);
			this.refreshListView.setVisibility(View.GONE);
			
			if (MyFollowFanActivity.this.fftype == 1){
				MyFollowFanActivity.this.emptyIcon.setImageDrawable(getResources().getDrawable(R.drawable.illustration_following_empty));
				MyFollowFanActivity.this.textView.setText(getResources().getString(R.string.empty_tip_myfollow_page));
				
			}else{
				MyFollowFanActivity.this.emptyIcon.setImageDrawable(getResources().getDrawable(R.drawable.illustration_follower_empty));
				MyFollowFanActivity.this.textView.setText(getResources().getString(R.string.empty_tip_myfans_page));
			}
		}
		
		@Override
		public void onPullDownToRefresh() {
			this.refreshListView.setRefreshing(true);
			MyFollowFanActivity.this.currenPage = 1;
			
			// The relative path chosen in onCreate is appended to a fixed service base.
			String realUrl = "http://m.photoapp.example/service/photo/" + url;
			
			AsyncHttp.post(realUrl, 
					Arrays.asList(new FormEntry(FormEntry.Type.String, "uid", ""+uid)), new AsyncHttp.Callback(){

						@Override
						public void onResult(String url, boolean success,
								int mStatusCode, String result) {

							// The indicator is stopped before any outcome check, so it also ends
							// on the failure paths.
							refreshListView.setRefreshing(false);
							refreshListView.onRefreshComplete();
							
							if (!success || mStatusCode != 200){
								showEmptyTip();
								return;
							}
								
							JsonNode jsonNode = JsonUtil.nativeJsonObjectFromString(result);

							// The body must carry a boolean result field; a false value is treated
							// the same as an empty list.
							if (jsonNode.get("result").asBoolean()){

								FollowOrFansUser[] datas = JsonUtil.jsonNode2Object(jsonNode.get("data"),
										FollowOrFansUser[].class);

								if (datas!=null && datas.length>0){
									// Cleared only here, so an empty or failed refresh leaves the
									// previous users in memory while the empty view covers the
									// list.
									users.clear();
									emptyInclude.setVisibility(View.GONE);
									refreshListView.setVisibility(View.VISIBLE);
									
									//添加
									for (FollowOrFansUser data:datas){
										users.add(data);
									}

									// For someone else's list the adapter is filled only after the
									// follow-status request succeeds; for one's own list the
									// entries are shown exactly as returned.
									if (uid != AppData.getInstance().getLoginUser().getUid()){
										convertStatusToSelf(users);
									}else{
										ffAdapter.setItems(users);
									}
								}else{
									showEmptyTip();
								}
							}else{
								showEmptyTip();
							}
						}
			});
		}
				
		private void ToastShow(String info){
        	Toast.makeText(MyFollowFanActivity.this, info, 2).show();
        }
		
		//根据自己的关注状态，重新设置好友的关注和取消关注状态
		private void convertStatusToSelf(final List<FollowOrFansUser> users){
			
			// Joins the uids with commas and no trailing comma; for example, uids 5, 8 and 13 give
			// "5,8,13".
			String targetUids = "";
			int count = users.size();
			for (int i = 0; i < count; i++){
				targetUids += users.get(i).getUid();
				if (i != count-1)
					targetUids += ",";
			}
			
			List<FormEntry> paramsList = new ArrayList<FormEntry>();
			// The viewer sent here is the logged-in user, so the returned flags describe that
			// user's relation to each listed uid.
			paramsList.add(new FormEntry(FormEntry.Type.String, "uid",""+AppData.getInstance().getLoginUser().getUid()));
			paramsList.add(new FormEntry(FormEntry.Type.String, "targetUids",targetUids));
			
			AsyncHttp.post("http://m.photoapp.example/service/photo/uinfo/targetfinfo", 
					paramsList, new AsyncHttp.Callback(){
						//data 中以 uid 为键，值表示是否已关注
						@Override
						public void onResult(String url, boolean success,
								int mStatusCode, String result) {
							
							if (!success || mStatusCode != 200){
								ToastShow(getResources().getString(R.string.toast_comment_networkerror));
								return;
							}
								
							JsonNode jsonNode = JsonUtil.nativeJsonObjectFromString(result);

							if (jsonNode.get("result").asBoolean()){
								try{
									
									Map datas = JsonUtil.jsonNode2Object(jsonNode.get("data"), Map.class);
									
									// Map keys are uid strings, so each uid is turned into a
									// string for the lookup. A uid missing from the map yields
									// null and the toString call throws; the catch below then
									// shows the network-error toast without updating the adapter.
									for (FollowOrFansUser fuser : users){
										fuser.setIsFollow(datas.get(""+fuser.getUid()).toString().equals("true")?
												FollowStatus.FOLLOW.getType():FollowStatus.UNFOLLOW.getType());
									}
									
									// Hands over the same list object filled by the pull-down
									// callback, now with its flags rewritten in place.
									ffAdapter.setItems(users);
								}catch(Exception e){
									ToastShow(getResources().getString(R.string.toast_comment_networkerror));
								}		
								
							}else{
								ToastShow(getResources().getString(R.string.toast_comment_networkerror));
							}
						}				
			});		
		}
	}
}
