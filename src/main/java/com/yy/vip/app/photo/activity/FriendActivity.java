/*
 * Shows another user's profile in the own-profile layout, with the settings icon hidden and a
 * follow toggle shown. The friend id and the initial follow state come from the intent; initFInfo
 * fetches the profile and the server's follow state into m_user and isFollow, and updateUI and
 * updateFollowInfo redraw from those fields. Following or unfollowing goes through
 * FollowClickListener, and every follow-state redraw notifies the UserDataNotification observer.
 * Taps on the photo, praise, follow and fan rows open list screens for the friend's uid.
 */
package com.yy.vip.app.photo.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fasterxml.jackson.databind.JsonNode;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.yy.androidlib.util.http.AsyncHttp;
import com.yy.androidlib.util.http.FormEntry;
import com.yy.androidlib.util.notification.NotificationCenter;
import com.yy.androidlib.widget.pulltorefresh.internal.ViewCompat;
import com.yy.vip.app.photo.R;
import com.yy.vip.app.photo.common.AppConstants;
import com.yy.vip.app.photo.common.AppData;
import com.yy.vip.app.photo.common.CustomeTitleActionBarActivity;
import com.yy.vip.app.photo.common.JsonUtil;
import com.yy.vip.app.photo.commons.bean.AppUser;
import com.yy.vip.app.photo.notification.UserDataNotification;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FriendActivity extends CustomeTitleActionBarActivity {
    /**
     * Profile shown by updateUI; starts as an empty AppUser and is replaced when the profile
     * request succeeds.
     */
    private AppUser m_user;
    /**
     * Stays 0 when the intent has no friend_user_id, in which case initFInfo sends no requests.
     */
    private long m_friend_user_id = 0;
    private ProgressDialog m_dialog = null;
    private Handler handler;
    private LinearLayout myPraise;
    private LinearLayout myFollows;
    private LinearLayout myFans;
    private TextView ff_desc;
    private ImageView userSetting;
    /**
     * Current follow state, taken from the intent, then overwritten by the server reply and by
     * successful toggles.
     */
    private boolean isFollow;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_me);

        // Drawing the empty user first gives the views placeholder values until the profile
        // arrives.
        m_user = new AppUser();
        handler = new Handler();
        updateUI();

        // 加载提示（原为 my_praise，显示成“我的点赞”）
        m_dialog = ProgressDialog.show(this, "", getResources().getString(R.string.process_tips));
        ff_desc = (TextView)findViewById(R.id.friend_foll_desc);
        userSetting = (ImageView)findViewById(R.id.user_setting);
        userSetting.setVisibility(View.GONE);
        ff_desc.setVisibility(View.VISIBLE);
        m_dialog.show();
        m_friend_user_id = getIntent().getLongExtra("friend_user_id", 0);
        isFollow = getIntent().getExtras().getBoolean("isfollow");
        // Draws the intent's follow state at once; the targetfinfo reply may change it.
        updateFollowInfo(isFollow);
        ff_desc.setOnClickListener(new FollowClickListener());
        // onResume runs after onCreate, so on first launch both requests in initFInfo are sent
        // twice.
        initFInfo();

        LinearLayout myPhotos = (LinearLayout)findViewById(R.id.my_photos);
        myPhotos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FriendActivity.this, MyPhotoActivity.class);
                intent.putExtra("uid", m_friend_user_id);
                intent.putExtra("title", getResources().getString(R.string.my_photo));
                intent.putExtra("photosurl", getResources().getString(R.string.http_url_my_photo));
                startActivity(intent);
            }
        });
        myPraise = (LinearLayout)findViewById(R.id.my_praise);
        myPraise.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FriendActivity.this, MyPhotoActivity.class);
                intent.putExtra("uid", m_friend_user_id);
                intent.putExtra("title", getResources().getString(R.string.my_praise));
                intent.putExtra("photosurl", getResources().getString(R.string.http_url_my_praise));
                startActivity(intent);
            }
        });
        myFollows = (LinearLayout)findViewById(R.id.my_follows);
        myFollows.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FriendActivity.this, MyFollowFanActivity.class);
                // fftype is 1 here and 0 for the fan row below; both rows pass the friend's uid to
                // the same screen.
                intent.putExtra("fftype", 1);
                intent.putExtra("uid", m_friend_user_id);
                startActivity(intent);
            }
        });
        myFans = (LinearLayout)findViewById(R.id.my_fans);
        myFans.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FriendActivity.this, MyFollowFanActivity.class);
                intent.putExtra("fftype", 0);
                intent.putExtra("uid", m_friend_user_id);
                startActivity(intent);
            }
        });
    }
    /**
     * Styles the button as followed (gray on white) or not (white on rose red), then reports the
     * login user's follow of this friend to the observer as 1 or 0.
     */
    private void updateFollowInfo(boolean isFollow){
        if(isFollow) {
            ff_desc.setText("已关注");
            ff_desc.setTextColor(getResources().getColor(R.color.gray));
            ViewCompat.setBackground(ff_desc, getResources().getDrawable(R.drawable.btn_white_radius));
        }else {
            ff_desc.setText("关注");
            ff_desc.setTextColor(getResources().getColor(R.color.white));
            ViewCompat.setBackground(ff_desc,getResources().getDrawable(R.drawable.btn_rose_red_radius));
        }
        UserDataNotification notification = NotificationCenter.INSTANCE.getObserver(UserDataNotification.class);
        notification.fanDataChange(AppData.getInstance().getLoginUser().getUid(), m_friend_user_id, (isFollow? 1 : 0) );
    }
    /**
     * Sends two independent requests, one for the friend's profile and one for whether the login
     * user follows them; their callbacks may arrive in either order and touch different fields.
     */
    private void initFInfo() {
        if (m_friend_user_id != 0) {
            AsyncHttp.post("http://api.photoapp.example/service/photo/uinfo/getuinfo?uid=" + m_friend_user_id, (new ArrayList<FormEntry>()), new AsyncHttp.Callback() {
                @Override
                public void onResult(String url, boolean success, int mStatusCode, String result) {
                    if (success && mStatusCode == 200) {
                        JsonNode jsonNode = JsonUtil.nativeJsonObjectFromString(result);
                        // On success the dialog is hidden and the views redrawn; any failure
                        // (network, false result or null user) falls through to the toast and
                        // closes the screen.
                        if (jsonNode.get("result").asBoolean()) {
                            JsonNode data = jsonNode.get("data");
                            AppUser user = JsonUtil.jsonNode2Object(data, AppUser.class);
                            if (user != null) {
                                m_user = user;
                                m_dialog.hide();
                                updateUI();
                                return;
                            }
                        }
                    }
                    Toast.makeText(FriendActivity.this, "无法获取对方的信息", Toast.LENGTH_SHORT).show();
                    m_dialog.dismiss();
                    finish();
                }
            });
            List<FormEntry> paramsList = new ArrayList<FormEntry>();
            // Both ids are sent as form strings; the empty-string prefix turns the longs into
            // text.
            paramsList.add(new FormEntry(FormEntry.Type.String, "uid", "" + AppData.getInstance().getLoginUser().getUid()));
            paramsList.add(new FormEntry(FormEntry.Type.String, "targetUids", "" + m_friend_user_id));
            AsyncHttp.post("http://api.photoapp.example/service/photo/uinfo/targetfinfo", paramsList, new AsyncHttp.Callback() {
                @Override
                public void onResult(String url, boolean success, int mStatusCode, String result) {
                    if (success && mStatusCode == 200) {
                        JsonNode jsonNode = JsonUtil.nativeJsonObjectFromString(result);
                        if (jsonNode.get("result").asBoolean()) {
                            try {
                                // data maps target uids, as strings, to follow flags; e.g.
                                // {"42":true} for friend 42 gives isFollow true. A missing key
                                // throws inside the try and shows the error toast.
                                Map datas = JsonUtil.jsonNode2Object(jsonNode.get("data"),Map.class);
                                isFollow = datas.get("" + m_friend_user_id).toString().equals("true");
                                updateFollowInfo(isFollow);
                            } catch (Exception e) {
                                ToastShow(getResources().getString(R.string.toast_comment_networkerror));
                            }
                        } else {
                            ToastShow(getResources().getString(R.string.toast_comment_networkerror));
                        }
                    } else {
                        ToastShow(getResources().getString(R.string.toast_comment_networkerror));
                    }
                }
            });
        }

    }

    private void ToastShow(String info){
        Toast.makeText(this,info, 2).show();

    }

    /**
     * Toggles following of the friend; the request type depends on the current state, and the
     * state changes only after the server confirms.
     */
    private class FollowClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Example: with isFollow true the type is FOLLOW_CANCEL, and a successful reply then
            // sets isFollow to false.
            int toType = isFollow ? AppConstants.FOLLOW_CANCEL : AppConstants.FOLLOW_ADD;
            AsyncHttp.get("http://api.photoapp.example/service/photo/" + String.format("photo/followUser?uid=%d&toUid=%d&type=%d",
                            AppData.getInstance().getLoginUser().getUid(), m_friend_user_id, toType),
                    new AsyncHttp.Callback() {
                @Override
                public void onResult(String url, boolean success, int mStatusCode, String result) {
                    // Failures leave the state and the button unchanged and show no message.
                    if (success && mStatusCode == 200) {
                        JsonNode jsonNode = JsonUtil.nativeJsonObjectFromString(result);
                        if (jsonNode.get("result").asBoolean()) {
                            isFollow = toType == AppConstants.FOLLOW_ADD;
                            updateFollowInfo(isFollow);
                            return;
                        }
                    }
                }
            });
        }
    }
    @Override
    public void onResume() {
        // Refreshes the profile and follow state each time the screen returns to the foreground.
        initFInfo();
        super.onResume();
    }
    /**
     * Redraws every profile view from m_user; photo and praise counts get one unit suffix and
     * people counts another.
     */
    private void updateUI() {
        ImageView imageView = (ImageView) findViewById(R.id.logo);
        // A missing or empty logo URL falls back to the default image.
        if (m_user.getLogoUrl() == null || m_user.getLogoUrl().length() == 0) {
            ImageLoader.getInstance().displayImage("http://img.photoapp.example/default_logo.png", imageView);
        } else {
            ImageLoader.getInstance().displayImage(m_user.getLogoUrl(), imageView);
        }

        TextView nick = (TextView)findViewById(R.id.user_nick);
        nick.setText(m_user.getNickName());

        TextView location = (TextView)findViewById(R.id.user_location);
        location.setText("" + m_user.getLocation());

        TextView praiseNum = (TextView)findViewById(R.id.praise_num);
        praiseNum.setText(m_user.getPraiseNum() + "张");

        TextView photoNum = (TextView)findViewById(R.id.photo_num);
        photoNum.setText(m_user.getPhotoNum() + "张");

        TextView followNum = (TextView)findViewById(R.id.follow_num);
        followNum.setText(m_user.getFollowNum() + "人");

        TextView fanNum = (TextView)findViewById(R.id.fan_num);
        fanNum.setText(m_user.getFanNum() + "人");

        final ImageView photo_latest_thumb = (ImageView) findViewById(R.id.photo_latest_thumb);
        // The thumbnail load is posted to run after the current message instead of inline.
        handler.post(new Runnable() {
            @Override
            public void run() {
                ImageLoader.getInstance().displayImage(m_user.getLastPhoto(), photo_latest_thumb);
            }
        });
    }

}
