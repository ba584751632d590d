package com.yy.vip.app.photo.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.fasterxml.jackson.databind.JsonNode;
import com.melnykov.fab.FloatingActionButton;
import com.yy.androidlib.util.http.AsyncHttp;
import com.yy.androidlib.util.http.FormEntry;
import com.yy.androidlib.util.notification.NotificationCenter;
import com.yy.androidlib.widget.pulltorefresh.PullToRefreshBase;
import com.yy.androidlib.widget.pulltorefresh.PullToRefreshListView;
import com.yy.vip.app.photo.R;
import com.yy.vip.app.photo.adapter.PhotoListAdapter;
import com.yy.vip.app.photo.common.AppConstants;
import com.yy.vip.app.photo.common.AppData;
import com.yy.vip.app.photo.common.FileUtil;
import com.yy.vip.app.photo.common.JsonUtil;
import com.yy.vip.app.photo.common.UpdateUtil;
import com.yy.vip.app.photo.commons.bean.AppUser;
import com.yy.vip.app.photo.commons.bean.PhotoData;
import com.yy.vip.app.photo.commons.bean.PhotoMsg;
import com.yy.vip.app.photo.commons.bean.SystemMsg;
import com.yy.vip.app.photo.dialog.AnonymousTipDialog;
import com.yy.vip.app.photo.notification.UserDataNotification;
import com.yy.vip.app.photo.persistence.PhotoCommentPersistence;
import com.yy.vip.app.photo.persistence.PhotoInfoPersistence;
import com.yy.vip.app.photo.persistence.PhotoMsgPersistence;
import com.yy.vip.app.photo.persistence.PhotoSQLiteOpenHelper;
import com.yy.vip.app.photo.persistence.SysMsgPersistence;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * The home timeline. It loads photo pages from the service, uploads new photos from the camera
 * flow, polls pending messages and tracks follow changes.
 */
public class MainActivity extends ActionBarActivity implements UserDataNotification{

	private PullToRefreshListView refreshListView;
	private Handler handler;
	private RefreshHandler refreshHandler;
	private PhotoListAdapter photoAdapter;
	private RectF cropData;
	private String location;
	private String currentImage;
	private String cropImage;
	/**
	 * The list type is sent with every page request and is reread from preferences before each
	 * pull-down or next-page load.
	 */
	private int type = 0;
	private long lastClickTitleTime = 0;
	private PhotoSQLiteOpenHelper dataHelper;
	private PhotoInfoPersistence photoPersis;
	private PhotoCommentPersistence commentPersis;
	private PhotoMsgPersistence photoMsgpersis;
	private SysMsgPersistence sysMsgPersistence;
	private ImageView msgMenuImageView;
	private boolean autorefresh = false;
	private int lastFadePosition = -1;

	private int sysMsgCount;
	private String sysMsgSummary;

	private int photoMsgCount;
	private String photoMsgSummary;
	
	private long uid;
	private List<PhotoData> photoList = new ArrayList<PhotoData>();
	/**
	 * Pages count from 1 and are shared by the pull-down, next-page and post-upload loads.
	 */
	private int currenPage = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activiey_photo);
		UpdateUtil.checkUpdate(this);
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		
		uid = AppData.getInstance().getLoginUser().getUid();
		dataHelper = new PhotoSQLiteOpenHelper(this,getResources().getString(R.string.sqlite_dbname),null,1);
		// The message persistence objects are only created for a nonzero uid.
		if (uid != 0) {
			sysMsgPersistence = new SysMsgPersistence(dataHelper, MainActivity.this, uid);
			photoMsgpersis = new PhotoMsgPersistence(MainActivity.this, dataHelper, uid);
		}
		handler = new Handler();
		View customView = LayoutInflater.from(this).inflate(R.layout.activiey_photo_title_custom, new LinearLayout(this), false);
		actionBar.setDisplayShowCustomEnabled(true);
		getSupportActionBar().setCustomView(customView);
		customView.setOnClickListener(new DbclickTitleListener());
		refreshListView = (PullToRefreshListView) findViewById(R.id.latest_photo);
		refreshHandler = new RefreshHandler(refreshListView);
		refreshListView.setOnRefreshListener(refreshHandler);
		photoAdapter = new PhotoListAdapter(this);
		refreshListView.setAdapter(photoAdapter);
		refreshListView.getRefreshableView().setOnScrollListener(
				new PhotoListScrollListener());
		refreshListView.getRefreshableView().setVerticalScrollBarEnabled(false);
		FloatingActionButton takePhoto = (FloatingActionButton) findViewById(R.id.take_photo);
		takePhoto.setOnClickListener(new TakePhotoClickListener());
		// The first page is loaded directly, without waiting for a pull gesture.
		refreshHandler.onPullDownToRefresh();
		// Registering here lets fanDataChange receive follow changes. The observer is removed in
		// onDestroy.
		NotificationCenter.INSTANCE.addCallbacks(UserDataNotification.class);
		NotificationCenter.INSTANCE.addObserver(this);
	}
	
	/**
	 * The counts and summaries are overwritten, not added to. A reply with empty items leaves the
	 * earlier values in place.
	 */
	private void initMsgInfo() {
		
		handler.post(new Runnable() {

			@Override
			public void run() {
				AsyncHttp.get("http://m.photo-service.example/service/photo/message/pendingMsgs?uid=" + uid,
					new AsyncHttp.Callback() {
						@Override
						public void onResult(String url, boolean success,
								int mStatusCode, String result) {
							if (success && mStatusCode == 200) {
								JsonNode json = JsonUtil
									.nativeJsonObjectFromString(result);
								JsonNode dataNode = json.get("data");
								if (dataNode != null) {
									JsonNode sysmsgNode  = dataNode.get("sysmsg");
									SystemMsg sysmsg = JsonUtil.jsonNode2Object(sysmsgNode, SystemMsg.class);
									JsonNode photomsgNode  = dataNode.get("photomsg");
									PhotoMsg photomsg = JsonUtil.jsonNode2Object(photomsgNode, PhotoMsg.class);
									if (sysmsg != null && sysmsg != null && !sysmsg.getItems().isEmpty()) {
										sysMsgSummary = sysmsg.getSummary();
										sysMsgCount = sysmsg.getItems().size();
										sysMsgPersistence.insertSysMsg(sysmsg.getItems());
									}
									if (photomsg != null && photomsg != null && !photomsg.getMsgItems().isEmpty()) {
										photoMsgSummary = photomsg.getSummary();
										photoMsgCount = photomsg.getMsgItems().size();
										photoMsgpersis.insertPhotoMsgInfo(photomsg.getMsgItems());
									}
									// The menu icon may not exist yet. In that case
									// onCreateOptionsMenu sets the unread icon from the same
									// counts.
									if (photoMsgCount + sysMsgCount > 0 && msgMenuImageView != null) {
										msgMenuImageView.setImageDrawable(getResources().getDrawable(R.drawable.msg_unread_icon));
									} 
								}	
							}
						}
					});
			}
		});
	}
	
	public void resetMsgInfo() {
		sysMsgCount = 0;
		sysMsgSummary = "";
		photoMsgCount = 0;
		photoMsgSummary = "";
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		//判断是否为匿名用户，匿名用户不显示消息图标
		if (AppData.getInstance().getLoginUser().getUid() > 0) {
			// Both menu items use id 0 and are handled by their own action-view listeners, not by
			// onOptionsItemSelected.
			MenuItem msg_menu = menu.add(0, 0, 0, "");
			MenuItemCompat.setActionView(msg_menu,R.layout.activiey_photo_menu_msg);
			MenuItemCompat.setShowAsAction(msg_menu, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
			LinearLayout layout1 = (LinearLayout)MenuItemCompat.getActionView(msg_menu).findViewById(R.id.msg_click_linearlayout);
			msgMenuImageView = (ImageView)MenuItemCompat.getActionView(msg_menu).findViewById(R.id.msg_click);
			// This covers counts that arrived before the menu was built.
			if (photoMsgCount + sysMsgCount > 0) {
				msgMenuImageView.setImageDrawable(getResources().getDrawable(R.drawable.msg_unread_icon));
			}
			layout1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					//私信
					if (AppData.getInstance().getLoginUser().getUid() > 0) {
						msgMenuImageView.setImageDrawable(getResources().getDrawable(R.drawable.msg_hasread_icon));
						Intent intent = new Intent(MainActivity.this,MessageActivity.class);
						intent.putExtra("sysmsgsummary", sysMsgSummary);
						intent.putExtra("sysmsgcount", sysMsgCount);
						intent.putExtra("photomsgsummary", photoMsgSummary);
						intent.putExtra("photomsgcount", photoMsgCount);
						// The extras must be filled before this reset, since they carry the counts
						// being cleared. The next poll then counts from zero.
						resetMsgInfo();
						startActivity(intent);
					} else {
						showAnonymousTipsDialog();
					}				
				}
			});
		}
		
		// Order 1 places the person item after the message item.
		MenuItem person_menu = menu.add(0, 0, 1, "");
		MenuItemCompat.setActionView(person_menu,R.layout.activiey_photo_menu_person);
		MenuItemCompat.setShowAsAction(person_menu, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
		LinearLayout layout = (LinearLayout)MenuItemCompat.getActionView(person_menu).findViewById(R.id.person_click_linearlayout);
		
		layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				//个人中心
				if(AppData.getInstance().getLoginUser().getUid() > 0) {
					Intent intent = new Intent(MainActivity.this, MeActivity.class);
					startActivity(intent);
				} else {
					//匿名用户主页提示登录对话框
					showAnonymousTipsDialog();
				}
			}
		});
		return true;
	}
	
	//匿名用户主页提示登录对话框
	private void showAnonymousTipsDialog() {
		AnonymousTipDialog dialog=new AnonymousTipDialog();
		dialog.setCancelableOnTouchOutside(false);
		dialog.show(MainActivity.this);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		// The items added in onCreateOptionsMenu have id 0, so they reach neither branch here and
		// fall to super.
		if (item.getItemId() == R.id.messages) {
			Intent intent = new Intent(this,MessageActivity.class);
			startActivity(intent);
		} else if(item.getItemId() == R.id.me_settings){
			if (AppData.getInstance().getLoginUser().getUid() > 0) {
				Intent intent = new Intent(this,MeActivity.class);
				startActivity(intent);
			} else {
				showAnonymousTipsDialog();
			}
		} else {
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == AppConstants.PICK_FROM_CAMERA
				&& resultCode == RESULT_OK) {
			// A null intent shows a toast and stops before any upload.
			if (data == null) {
				Toast.makeText(
						this,
						getString(R.string.toast_timeline_unable_load),
						Toast.LENGTH_LONG).show();
				return;
			} else {
				Bundle extras = data.getExtras();
				// The crop is reset to null so a value from an earlier result is never reused. A
				// missing crop shows the error toast and sends nothing.
				cropData = null;
				if (extras != null) {
					cropData = (RectF) extras
							.getParcelable("crop_data");
					Uri cropUri = (Uri) extras
							.get("extract_crop_file");
					cropImage = cropUri.getPath();
				}

				if (cropData == null) {
					Toast.makeText(
							this,
							getResources().getString(
									R.string.toast_timeline_getimgerror),
							3).show();
				} else {
					// Extras is non-null here, because a non-null crop can only come from extras.
					boolean enableLocation = extras
							.getBoolean("location_and_comment_tips");
					if (enableLocation) {
						location = AppData.getInstance().getCity();
					} else {
						location = "";
					}
					
					// Without this flag, currentImage stays the camera output path set when the
					// take-photo button was tapped.
					if(data.getBooleanExtra("pick_up_from_image_file", false)){
						currentImage = cropImage;
						// A photo picked from a file gets its crop rectangle moved to the origin.
						// Left 100, right 500, top 50, bottom 350 become left 0, right 400, top 0,
						// bottom 300, so the upload still sends width 400 and height 300.
						cropData.right -= cropData.left;
						cropData.bottom -= cropData.top;
						cropData.left = 0;
						cropData.top = 0;
					}
					
					final String photoLabel = data.getStringExtra("comment");
					final int labelX = data.getIntExtra("labelX", 0);
					final int labelY = data.getIntExtra("labelY", 0);
					
					final ProgressDialog dialog = ProgressDialog.show(this, "", getString(R.string.send_photo_tips));
					AppUser user = AppData.getInstance().getLoginUser();
					// The crop values are floats cast to int, which truncates them: a left of 12.7
					// is sent as "12". The public field is always "true".
					AsyncHttp.post(
							"http://m.photo-service.example/service/photo/photo/add",Arrays.asList(
								new FormEntry[] { 
									new FormEntry(FormEntry.Type.String,
											"uid", user.getUid() + ""), 
									new FormEntry(
											FormEntry.Type.String,
														"nickName",
														user.getNickName()),
									new FormEntry(FormEntry.Type.String,
											"logoUrl", user.getLogoUrl()),
									new FormEntry(FormEntry.Type.String,
											"location", location),
									new FormEntry(FormEntry.Type.String,
											"public", true + ""),
									new FormEntry(FormEntry.Type.String,
											"label", photoLabel),
									new FormEntry(FormEntry.Type.File,
											"photoFile", currentImage),
									new FormEntry(FormEntry.Type.String,
											"x", (int)cropData.left + ""),
									new FormEntry(FormEntry.Type.String,
											"y", (int)cropData.top + ""),
									new FormEntry(FormEntry.Type.String,
											"width", (int)(cropData.right - cropData.left) + ""),
									new FormEntry(FormEntry.Type.String,
											"height", (int)(cropData.bottom - cropData.top) + ""),
									new FormEntry(FormEntry.Type.String,
											"labelX", labelX + ""),
									new FormEntry(FormEntry.Type.String,
											"labelY", labelY + "")
									}),
											new AsyncHttp.Callback() {
												@Override
												public void onResult(String url,boolean success, int mStatusCode, String result) {
													// The progress dialog closes before the result is
													// checked, so it closes on every outcome.
													dialog.dismiss();
													if (success
															&& mStatusCode == 200) {
														JsonNode json = JsonUtil.nativeJsonObjectFromString(result);
														if (json
																.get("result").asBoolean()) {
															Toast.makeText(
																	MainActivity.this,
																	getResources().getString(R.string.toast_timeline_share),2).show();
															//刷新
															currenPage = 1;
															AsyncHttp.post(
																"http://m.photo-service.example/service/photo/photo/getLatest",Arrays.asList(
																	new FormEntry[] { 
																		new FormEntry(FormEntry.Type.String,
																			"uid", AppData.getInstance().getLoginUser().getUid() + ""), 
																		new FormEntry(
																			FormEntry.Type.String,
																				"page",currenPage +""),
																		new FormEntry(FormEntry.Type.String,
																				"type", type +"")
																	}),
																new AsyncHttp.Callback() {
																	@Override
																	public void onResult(
																			String url,
																			boolean success,
																			int mStatusCode,
																			String result) {
																		if (success
																				&& mStatusCode == 200) {
																			JsonNode json = JsonUtil
																					.nativeJsonObjectFromString(result);
																			if (json
																					.get("result")
																					.asBoolean()) {
																				PhotoData[] photos = JsonUtil
																						.jsonNode2Object(
																								json.get("data"),
																								PhotoData[].class);
																				if (photos != null) {
																					photoList.clear();
																					for (PhotoData p : photos) {
																						p.setShowComment(true);
																						photoList.add(p);
																					}
																					photoAdapter.setItems(photoList);
																					refreshListView.showFootLoading();
																				}
																			} else {
																				Toast.makeText(
																										MainActivity.this,
																										json.get("desc").asText(),
																										2)
																										.show();
																			}
																		} else {
																			Toast.makeText(
																												MainActivity.this,
																												getResources().getString(R.string.toast_timeline_networkerror),
																												2).show();
																		}
																	}
																});
														} else {
															Toast.makeText(
																	MainActivity.this,
																	getResources()
																			.getString(
																					R.string.toast_timeline_networkerror),
																	2)
																	.show();
														}
													} else {
														Toast.makeText(
																MainActivity.this,
																getResources()
																		.getString(
																				R.string.toast_timeline_networkerror),
																2)
																.show();
													}
												}
											});
				}
			}
		} else if (requestCode == AppConstants.EDIT_PHOTO_COMMENT) {
			if (resultCode == RESULT_OK) {
				photoAdapter.onPhotoCommentDone(data);
			} else if (resultCode == RESULT_FIRST_USER) {
				// A position of -1, the default, means no photo is removed.
				int pos = data.getIntExtra("position",-1);
				if (pos >= 0)
					photoAdapter.afterDelReportPhoto(pos);
			}
		}
	}

	private void onlastVisibleRefresh() {
		// The page number goes up before the request and is rolled back on a failed result or a
		// network error. An empty page keeps the raised number.
		currenPage++;
		SharedPreferences preference = AppData.getInstance().getPreferences();
		if (preference != null) {
			type = preference.getInt("photoListType", 0);
		}
		AsyncHttp.post(
			"http://m.photo-service.example/service/photo/photo/getLatest",Arrays.asList(
				new FormEntry[] { 
					new FormEntry(FormEntry.Type.String,
						"uid", AppData.getInstance().getLoginUser().getUid() + ""), 
					new FormEntry(
						FormEntry.Type.String,
							"page",currenPage +""),
					new FormEntry(FormEntry.Type.String,
							"type", type +"")
				}),
			new AsyncHttp.Callback() {
				@Override
				public void onResult(
						String url,
						boolean success,
						int mStatusCode,
						String result) {
					// The footer is hidden on every result. It comes back at once only when new
					// photos were appended, and after 500 ms on a network error.
					refreshListView.hideFootLoadView();
					if (success
							&& mStatusCode == 200) {
						JsonNode json = JsonUtil
								.nativeJsonObjectFromString(result);
						if (json
								.get("result")
								.asBoolean()) {
							PhotoData[] photos = JsonUtil
									.jsonNode2Object(
											json.get("data"),
											PhotoData[].class);
							if (photos != null && photos.length > 0) {
								for (PhotoData p : photos) {
									p.setShowComment(false);
									photoList.add(p);
								}
								photoAdapter.setItems(photoList);
								refreshListView.showFootLoading();
							} else {
								Toast.makeText(
										MainActivity.this,
										getResources().getString(R.string.toast_timeline_loaddata),
										2).show();
							}
						} else {
							Toast.makeText(
									MainActivity.this,
									json.get("desc").asText(),
									2)
									.show();
							currenPage--;
						}
					} else {
						Toast.makeText(
								MainActivity.this,
								getResources()
										.getString(
												R.string.toast_timeline_networkerror),
								2)
								.show();
						currenPage--;
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								refreshListView.showFootLoading();
							}
						}, 500);
					}
				}
			});
		initMsgInfo();
	}
	
	private void fillInHistoryPhotoInfo() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				List<PhotoData> datas = photoPersis.getPhotoDatasCaches();
				if (datas != null && !datas.isEmpty()) {
					for (PhotoData d : datas)
						d.setComments(commentPersis.getCommentsAll(d.getPhotoId()));
				}
				photoAdapter.setItems(datas);
			}
		});
	}

	private class DbclickTitleListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			long nowTime = System.currentTimeMillis();
			// Two taps less than 1000 ms apart scroll the list to the top. Every tap restarts the
			// window, so taps at 0, 800 and 1500 ms scroll twice.
			if ((nowTime - lastClickTitleTime) > 1000) {
				lastClickTitleTime = nowTime;
			} else {
				if(refreshListView != null)
					refreshListView.post(new Runnable() {
						@Override
						public void run() {
							refreshListView.getRefreshableView().smoothScrollToPosition(0);
						}
					});
				lastClickTitleTime = nowTime;
			}
		}	
	}
	
	private class RefreshHandler implements
			PullToRefreshBase.OnRefreshListener<ListView> {
		private PullToRefreshListView refreshListView;
		private Handler handler;

		public RefreshHandler(PullToRefreshListView refreshListView) {
			this.refreshListView = refreshListView;
			this.handler = new Handler(Looper.getMainLooper());
		}

		@Override
		public void onLastItemVisible() {
			onlastVisibleRefresh();
		}

		@Override
		public void onPullDownToRefresh() {
			refreshListView.setRefreshing(true);
			// A pull-down always restarts at page 1 and rereads the list type from preferences,
			// which defaults to 0.
			currenPage = 1;
			SharedPreferences preference = AppData.getInstance().getPreferences();
			if (preference != null) {
				type = preference.getInt("photoListType", 0);
			}
			AsyncHttp.post(
				"http://m.photo-service.example/service/photo/photo/getLatest",Arrays.asList(
					new FormEntry[] { 
					new FormEntry(FormEntry.Type.String,
							"uid", AppData.getInstance().getLoginUser().getUid() + ""), 
					new FormEntry(
							FormEntry.Type.String,
								"page",currenPage +""),
					new FormEntry(FormEntry.Type.String,
							"type", type +"")
					}),
				new AsyncHttp.Callback() {
					@Override
					public void onResult(String url,
							boolean success, int mStatusCode,
							String result) {
						// Refreshing is cleared before the result is checked, so the spinner stops
						// even on failure.
						refreshListView.setRefreshing(false);
						refreshListView.onRefreshComplete();
						if (success
								&& mStatusCode == 200) {
							JsonNode json = JsonUtil
									.nativeJsonObjectFromString(result);
							if (json.get("result").asBoolean()) {
								PhotoData[] photos = JsonUtil
										.jsonNode2Object(
												json.get("data"),
												PhotoData[].class);
								if (photos != null) {
									// Page 1 replaces the whole list with comments shown. Later
									// pages are appended with comments hidden.
									photoList.clear();
									for(PhotoData p : photos) {
										p.setShowComment(true);
										photoList.add(p);
									}
									photoAdapter.setItems(photoList);
									refreshListView.showFootLoading();
								}
							} else {
								Toast.makeText(MainActivity.this,
										json.get("desc").asText(),2).show();
							}
						} else
							Toast.makeText(
									MainActivity.this,
									getResources().getString(R.string.toast_timeline_networkerror),
									2).show();
					}
				});
			// The message poll runs on every pull-down and on every next-page load.
			initMsgInfo();
		}
	}

	private class TakePhotoClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			//匿名用户发相片提示登陆
			if (AppData.getInstance().getLoginUser().getUid() <= 0) {
				showAnonymousTipsDialog();
			} else {
				Calendar canledar = Calendar.getInstance();
				Intent intent = new Intent(MainActivity.this, CommonTakePhotoActivity.class);
				// The file name is built from the current time in milliseconds, as
				// timely_photo_<millis>.jpg. The same path is kept in currentImage for the upload.
				currentImage = AppConstants.DEFAULT_IMAGE_PATH + "timely_photo_"
					+ canledar.getTimeInMillis() + ".jpg";
				intent.setAction("photo_result_forward");
				intent.putExtra("output",Uri.fromFile(FileUtil.createFile(currentImage)));
				intent.putExtra("location_and_comment_tips",true);
				intent.putExtra("photo_forward_activity_class_name", "com.yy.vip.app.photo.activity.EditPhotoLabelActivity");
                intent.putExtra(
                        "crop_photo_touch_tips", true);
				startActivityForResult(intent, AppConstants.PICK_FROM_CAMERA);
			}
		}
	}
	
	private class PhotoListScrollListener implements AbsListView.OnScrollListener {
		@Override
		public void onScrollStateChanged(final AbsListView view, final int scrollState) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					// Once scrolling stops, the first two children are compared by their visible
					// height, and the taller one is treated as the current photo. For example, 120
					// px visible for the first and 600 px for the second picks the second.
					if (scrollState == SCROLL_STATE_IDLE) {
						View firstView = view.getChildAt(0);
						View secondView = view.getChildAt(1);
						Rect rect = new Rect();
						if(firstView != null && secondView != null){
							firstView.getGlobalVisibleRect(rect);
							int ertop = rect.bottom - rect.top;
							secondView.getGlobalVisibleRect(rect);
							int secTop = rect.bottom - rect.top;
							if(ertop > secTop){
								photoAdapter.getViewPosition(firstView);
							}else{
								photoAdapter.getViewPosition(secondView);
							}
							// The clicked-id set is cleared before the comment-hiding call for the
							// chosen view.
							photoAdapter.photoIdClick.clear();
							if(ertop > secTop)
								photoAdapter.doCommentGoneFirstSee(firstView);
							else
								photoAdapter.doCommentGoneFirstSee(secondView);
							// ListView positions include header and footer rows. This is true only
							// when a row past the adapter's items is visible, and it then loads
							// the next page.
							if (view.getLastVisiblePosition() > photoAdapter.getCount())
								onlastVisibleRefresh();
						}
					}
				}
			});
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
		}
	}

	@Override
	public void fanDataChange(final long fromUid, final long toUid, final int followStatus) {
		if (photoList != null && !photoList.isEmpty()) {
			for (PhotoData p : photoList) {
				// A followStatus of 1 marks the author as followed, and any other value marks
				// unfollowed. Every photo by that uid is updated.
				if (p.getUid() == toUid) {
					p.setFollow(followStatus == 1 ? true : false);
					photoAdapter.setItems(photoList);
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		// This removal balances the addObserver in onCreate.
		NotificationCenter.INSTANCE.removeObserver(this);
		super.onDestroy();
	}
}
