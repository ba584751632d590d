/*
 * Adapts a list of FollowOrFansUser rows for display, each with a logo, nickname, sex icon and a
 * follow toggle label. getView reuses rows through FFViewHolder and stores the current position in
 * it, and the listeners read that holder from the clicked view's tag to find their item. Tapping
 * the logo or the row opens the user's own page or a friend page; tapping the label sends a follow
 * or unfollow request. After a successful request onFollowDone updates the matching items,
 * notifies the UserDataNotification observer and resets the items so the list redraws.
 */
package com.yy.vip.app.photo.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.yy.androidlib.util.http.AsyncHttp;
import com.yy.androidlib.util.notification.NotificationCenter;
import com.yy.androidlib.util.sdk.BaseAdapter;
import com.yy.vip.app.photo.R;
import com.yy.vip.app.photo.activity.FriendActivity;
import com.yy.vip.app.photo.activity.MeActivity;
import com.yy.vip.app.photo.common.AppConstants;
import com.yy.vip.app.photo.common.AppData;
import com.yy.vip.app.photo.common.JsonUtil;
import com.yy.vip.app.photo.commons.bean.FollowOrFansUser;
import com.yy.vip.app.photo.commons.bean.FollowStatus;
import com.yy.vip.app.photo.dialog.AnonymousTipDialog;
import com.yy.vip.app.photo.notification.UserDataNotification;

import java.util.List;

public class FollowFanListAdapter extends BaseAdapter<FollowOrFansUser> {

	private LayoutInflater mInflater;
	/**
	 * The context is cast to Activity, so the adapter must be built with an Activity; the tip
	 * dialog further casts it to ActionBarActivity.
	 */
	private Activity activity;

	public FollowFanListAdapter(Context context) {
		activity = (Activity) context;
		mInflater = LayoutInflater.from(context);
	}

	public View getView(final int position, View convertView, ViewGroup parent) {

		FFViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new FFViewHolder();

			convertView = mInflater.inflate(R.layout.list_item_followfans, null);
			// logo
			viewHolder.logo = (ImageView) convertView
					.findViewById(R.id.ff_logo);
			// Listeners are created once per inflated row and hold no item; they look up the
			// holder tag at click time.
			LogoClickListener logoClickListener = new LogoClickListener();
			viewHolder.logo.setOnClickListener(logoClickListener);
			// The holder tag lets the click listener find the row's current position.
			viewHolder.logo.setTag(viewHolder);
			// user_name
			viewHolder.nickName = (TextView) convertView
					.findViewById(R.id.ff_user_nick);

			viewHolder.sexIcon = (ImageView) convertView
					.findViewById(R.id.ff_sex);
			// 关注描述
			viewHolder.followDesc = (TextView) convertView
					.findViewById(R.id.ff_desc);
			viewHolder.followDesc.setTextColor(ColorStateList
					.valueOf(R.color.roseRed));
			// Tagged so ToggleFollowListener can cast the clicked label back to its holder.
			viewHolder.followDesc.setTag(viewHolder);

			// RelativeLayout
			viewHolder.ff_layrelative = (RelativeLayout) convertView
					.findViewById(R.id.ff_layrelative);
			viewHolder.ff_layrelative.setTag(viewHolder);
			// The same listener instance serves both the logo and the whole row.
			viewHolder.ff_layrelative.setOnClickListener(logoClickListener);

			// linearLayout
			viewHolder.ffLay = (LinearLayout) convertView
					.findViewById(R.id.ff_lay);
			viewHolder.ffLay.setTag(viewHolder);

			ToggleFollowListener ffListener = new ToggleFollowListener();
			viewHolder.followDesc.setOnClickListener(ffListener);

			convertView.setTag(viewHolder);

		} else {
			viewHolder = (FFViewHolder) convertView.getTag();
		}

		// Updated on every bind because a recycled row shows a different item.
		viewHolder.position = position;

		fillInfo(getItem(position), viewHolder);
		return convertView;
	}

	private void fillInfo(FollowOrFansUser ffData, FFViewHolder viewHolder) {
		// Uid equality with the login user is checked first, so one's own row shows the self label
		// even if its follow flag says followed.
		if (ffData.getUid() == AppData.getInstance().getLoginUser().getUid()) {
			// 假如就是自己 关注就ban掉
			viewHolder.followDesc.setText("自己");
			viewHolder.followDesc.setTextColor(activity.getResources().getColor(
					R.color.gray));

		} else if (ffData.getIsFollow() == FollowStatus.FOLLOW.getType()) {
			// 已经关注了
			viewHolder.followDesc.setText("取消关注");
			viewHolder.followDesc.setTextColor(activity.getResources().getColor(
					R.color.gray));
		} else {
			// 没关注
			viewHolder.followDesc.setText("关注");
			viewHolder.followDesc.setTextColor(activity.getResources().getColor(
					R.color.roseRed));
		}
		// photo
		ImageLoader.getInstance().displayImage(ffData.getHeadUrl(),
				viewHolder.logo);

		// The placeholder is written into the item itself, so later binds and the data list see it
		// too.
		if (ffData.getNickName() == null || ffData.getNickName().isEmpty()) {
			ffData.setNickName("待补充");
		}
		viewHolder.nickName.setText(ffData.getNickName());

		if (ffData.getSex() == 0) {
			viewHolder.sexIcon.setImageDrawable(activity.getResources()
					.getDrawable(R.drawable.ic_female_inactive_24dp));
		} else {
			// 复用的行不保留上一位女性用户的图标
			viewHolder.sexIcon.setImageDrawable(null);
		}
	}

	/**
	 * Takes the new follow state the server accepted and the target uid.
	 */
	public void onFollowDone(int followTypeNow, long toUid) {
		// 首先修改adapter的数据
		List<FollowOrFansUser> datas = getItems();
		if (datas != null && !datas.isEmpty()) {
			// Every item with that uid is updated, so duplicate entries stay consistent.
			for (FollowOrFansUser user : datas) {
				if (user.getUid() == toUid) {
					user.setIsFollow(followTypeNow);
				}
			}
		}

		// 更新粉丝和关注数
		UserDataNotification notification = NotificationCenter.INSTANCE
				.getObserver(UserDataNotification.class);
		// Passes the login uid, the target uid and the new state so observers can adjust their
		// counts.
		notification.fanDataChange(AppData.getInstance().getLoginUser()
				.getUid(), toUid, followTypeNow);
		// 再通知adpater自己刷新
		setItems(datas);
	}

	/**
	 * Shown instead of sending a request when the login uid is zero or negative.
	 */
	private void showAnonymousTipsDialog() {
		AnonymousTipDialog dialog = new AnonymousTipDialog();
		dialog.setCancelableOnTouchOutside(false);
		dialog.show((ActionBarActivity) activity);
	}

	private final class FFViewHolder {
		private ImageView logo;
		private TextView nickName;
		private ImageView sexIcon;
		private RelativeLayout ff_layrelative;
		private TextView followDesc;
		private LinearLayout ffLay;

		/**
		 * Index into the adapter's items, refreshed in getView.
		 */
		private int position;
	}

	// 跳到好友页面
	private class LogoClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			FFViewHolder viewHolder = (FFViewHolder) v.getTag();
			final FollowOrFansUser ffInfo = getItem(viewHolder.position);

			// Own rows open MeActivity; all others open FriendActivity with the uid and a follow
			// flag.
			if (ffInfo.getUid() == AppData.getInstance().getLoginUser()
					.getUid()) {
				// 跳转到自己的页面
				Intent intent = new Intent(activity, MeActivity.class);
				activity.startActivity(intent);

			} else {
				Intent intent = new Intent(activity, FriendActivity.class);
				intent.putExtra("friend_user_id", ffInfo.getUid());
				// isfollow is true only when getIsFollow() is exactly 1.
				intent.putExtra("isfollow",
						ffInfo.getIsFollow() == 1 ? true : false);
				activity.startActivity(intent);

			}

		}
	}

	// 关注
	private class ToggleFollowListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// A login uid of zero or below gets the tip dialog instead of a request.
			if (AppData.getInstance().getLoginUser().getUid() <= 0) {
				showAnonymousTipsDialog();
				return;
			}

			FFViewHolder widgetHolder = (FFViewHolder) v.getTag();
			final FollowOrFansUser data = getItem(widgetHolder.position);
			// 关注自己 不用管
			if (data.getUid() == AppData.getInstance().getLoginUser().getUid()) {
				return;
			}

			// 禁用按钮
			v.setEnabled(false);
			final TextView text = (TextView) v;

			// Example: getIsFollow() of 1 sends FOLLOW_CANCEL; 0 or any other value sends
			// FOLLOW_ADD.
			int followTypeNow = (data.getIsFollow() == 1 ? AppConstants.FOLLOW_CANCEL : AppConstants.FOLLOW_ADD); // type取相反的值
			// A final copy so the callback can pass the sent type to onFollowDone.
			final int followType = followTypeNow;
			// The login uid, the target uid and the type are formatted as decimal integers into
			// the query.
			AsyncHttp.get("http://api.example/service/photo/" + String.format("photo/followUser?uid=%d&toUid=%d&type=%d",
					AppData.getInstance().getLoginUser().getUid(),
					data.getUid(), followTypeNow), new AsyncHttp.Callback() {

				@Override
				public void onResult(String url, boolean success,
						int mStatusCode, String result) {
					// 重新启用按钮
					text.setEnabled(true);

					// A transport failure, a non-200 status or a false result leaves the item
					// unchanged; only success reaches onFollowDone.
					if (success && mStatusCode == 200) {
						JsonNode rsp = JsonUtil
								.nativeJsonObjectFromString(result);
						if (!rsp.get("result").asBoolean()) {// 出错
							return;
						}
					} else {
						return;
					}

					// The label re-renders from the updated item once the items are reset.
					onFollowDone(followType, data.getUid());
				}
			});

		}
	}
}
