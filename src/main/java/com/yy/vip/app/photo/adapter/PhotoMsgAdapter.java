/*
 * Shows received photo notifications (likes and comments) as list rows and turns taps on a row
 * into screen navigation. getView inflates or reuses a row, records the position in a shared
 * holder, and fillInfo fills the holder's views through a Runnable posted to the Handler. Each
 * clickable view carries that holder as its tag, so the single PhotoMsgItemClickListener reads the
 * current position back, fetches the item, and either opens a profile screen or calls goPhoto.
 * goPhoto downloads the photo asynchronously before opening the comment screen.
 */
package com.yy.vip.app.photo.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.yy.androidlib.util.http.AsyncHttp;
import com.yy.androidlib.util.sdk.BaseAdapter;
import com.yy.vip.app.photo.R;
import com.yy.vip.app.photo.activity.CommentMainActivity;
import com.yy.vip.app.photo.activity.FriendActivity;
import com.yy.vip.app.photo.activity.MeActivity;
import com.yy.vip.app.photo.common.AppData;
import com.yy.vip.app.photo.common.JsonUtil;
import com.yy.vip.app.photo.common.TimeUtil;
import com.yy.vip.app.photo.commons.bean.PhotoData;
import com.yy.vip.app.photo.commons.bean.PhotoMsgItem;
import com.yy.vip.app.photo.commons.bean.PhotoMsgType;

/**
 * @description 照片信息适配器
 */
public class PhotoMsgAdapter extends BaseAdapter<PhotoMsgItem> {

    /**
     * Cast from the constructor's Context, so the adapter must be built with an Activity; it is
     * used for string resources and for starting activities.
     */
    private Activity activity;
    private LayoutInflater inflater;
    /**
     * One listener is shared by every row; it finds the row through the clicked view's tag rather
     * than capturing a position.
     */
    private PhotoMsgItemClickListener onClickListener;
    /**
     * Created in the constructor, so it posts to the looper of the thread that built the adapter.
     */
    private Handler handler;

    /**
     * @description 照片信息适配器构造方法
     */
    public PhotoMsgAdapter(Context context) {
        activity = (Activity) context;
        inflater = LayoutInflater.from(context);
        onClickListener = new PhotoMsgItemClickListener();
        handler = new Handler();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PhotoMsgViewHolder pmHolder = null;
        // Only a fresh row is inflated and wired; a recycled row already has its holder, tags and
        // listeners from this branch.
        if (convertView == null) {
            pmHolder = new PhotoMsgViewHolder();
            convertView = inflater.inflate(R.layout.list_item_msg_photo, null);
            pmHolder.fromLogo = (ImageView) convertView
                    .findViewById(R.id.photomsg_logo);
            pmHolder.fromNickName = (TextView) convertView
                    .findViewById(R.id.msg_user_nick);
            pmHolder.modeTxt = (TextView) convertView.findViewById(R.id.txt_mode);
            pmHolder.praiseIcon = (ImageView) convertView.findViewById(R.id.photo_praise_icon);
            pmHolder.praiseNum = (TextView) convertView.findViewById(R.id.photo_prais_count);
            pmHolder.comment = (TextView) convertView.findViewById(R.id.msg_content);
            pmHolder.time = (TextView) convertView.findViewById(R.id.msg_time);
            pmHolder.photoContent = (ImageView) convertView
                    .findViewById(R.id.photo_content);
            pmHolder.msgContentText = (TextView) convertView.findViewById(R.id.msg_content_text);
            // Tagging each clickable view with the holder lets onClick recover the holder and,
            // from it, the row's current position.
            pmHolder.fromLogo.setTag(pmHolder);
            pmHolder.photoContent.setTag(pmHolder);
            pmHolder.fromLogo.setOnClickListener(onClickListener);
            pmHolder.photoContent.setOnClickListener(onClickListener);

            pmHolder.photo_msg_relative = (RelativeLayout) convertView
                    .findViewById(R.id.photo_msg_relative);
            pmHolder.photo_msg_relative.setTag(pmHolder);
            pmHolder.photo_msg_relative.setOnClickListener(onClickListener);

            convertView.setTag(pmHolder);
        } else {
            pmHolder = (PhotoMsgViewHolder) convertView.getTag();

        }
        // Updated on every bind, including reuse, so a click on a recycled row resolves to the
        // item now shown rather than the one it was created for.
        pmHolder.position = position;
        fillInfo(getItem(position), pmHolder);
        return convertView;

    }

    /**
     * @param data
     * @param pmViewHoler
     * @description 加载状态信息
     */
    private void fillInfo(final PhotoMsgItem data, final PhotoMsgViewHolder pmViewHoler) {

        // Binding is deferred to the handler's queue instead of being done inside getView; posted
        // runnables run in order, so when a reused holder is bound twice the later post writes
        // last.
        handler.post(new Runnable() {

            @Override
            public void run() {

                ImageLoader.getInstance().displayImage(data.getFromHeadUrl(),
                        pmViewHoler.fromLogo);

                pmViewHoler.fromNickName.setText(data.getFromNickName());

                ImageLoader.getInstance().displayImage(data.getPhotoUrl(),
                        pmViewHoler.photoContent);
                // getTime is treated as seconds, so 1,700 becomes 1,700,000 ms; the 1000L factor
                // makes the product a long.
                pmViewHoler.time.setText(TimeUtil.getTimeTips(data.getTime()*1000L));// 时间以毫秒传入
                String contentHtml = "";
                int msgType = data.getMsgType();
                // Likes show the icon and a "+count" badge and hide the comment line; every other
                // type, including unknown ones, is rendered as a comment.
                if (msgType == PhotoMsgType.PRAISE_MSG.getType()) {
                    pmViewHoler.comment.setVisibility(View.GONE);
                    pmViewHoler.modeTxt.setText("赞了你的照片");
                    pmViewHoler.praiseIcon.setVisibility(View.VISIBLE);
                    pmViewHoler.praiseNum.setVisibility(View.VISIBLE);
                    pmViewHoler.praiseNum.setText("+" + data.getMsg());
                    // The count is escaped because it is concatenated into markup that
                    // Html.fromHtml parses below.
                    final String likeNum= htmlText(data.getMsg());
                    contentHtml = activity.getResources().getString(R.string.photo_msg_fav)+"</font>&nbsp;<font color='#FC4C51' size='14'>"+likeNum+"次";

                } else {
                    pmViewHoler.praiseIcon.setVisibility(View.GONE);
                    pmViewHoler.praiseNum.setVisibility(View.GONE);
                    pmViewHoler.comment.setVisibility(View.VISIBLE);
                    pmViewHoler.modeTxt.setText("评论了你的照片");
                    pmViewHoler.comment.setText(data.getMsg());
                    contentHtml = activity.getResources().getString(R.string.photo_msg_commented)+""+ htmlText(data.getMsg());

                }
                // Nickname, action text and relative time are joined into one styled line,
                // separated by non-breaking spaces, with each user-supplied part escaped first.
                String fromNick = htmlText(data.getFromNickName());
                String time = TimeUtil.getTimeTips(data.getTime()*1000L);
                final String content = "<font color='#FC4C51' size='14'>"+fromNick+"</font>&nbsp;<font color='#4D4D4D' size='14'>"+contentHtml
                        +"</font>&nbsp;&nbsp;&nbsp;&nbsp;<font color='#999999' size='14'>"+time+"</font>";
                pmViewHoler.msgContentText.setText(Html.fromHtml(content));
            }
        });
    }

    /**
     * Escapes HTML-special characters via TextUtils.htmlEncode; String.valueOf turns a null into
     * the text "null" instead of failing.
     */
    private static String htmlText(String text) {
        return TextUtils.htmlEncode(String.valueOf(text));
    }

    /**
     * 照片信息面板检索信息
     */
    private final class PhotoMsgViewHolder {
        private ImageView fromLogo; // 来源头像
        private TextView fromNickName; // 来源昵称
        private TextView modeTxt;
        private ImageView praiseIcon; // 点赞图标
        private TextView praiseNum; // 点赞数
        private TextView comment; // 评论
        private TextView time; // 时间
        private ImageView photoContent; // 图片
        private int position; // 位置
        public TextView msgContentText;
        private RelativeLayout photo_msg_relative;
    }

    /**
     * 照片信息点击信息监听
     */
    private class PhotoMsgItemClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // getView sets the holder as the tag of all three clickable views, so this cast holds
            // for each case below.
            PhotoMsgViewHolder pmHolder = (PhotoMsgViewHolder) v.getTag();
            PhotoMsgItem data = getItem(pmHolder.position);
            switch (v.getId()) {
                case R.id.photo_content:
                    goPhoto(data.getPhotoId());
                    break;
                // The avatar and the whole row both open a profile; the logged-in user's own uid
                // opens MeActivity instead, and either screen receives the sender's uid under
                // "friend_user_id".
                case R.id.photomsg_logo:
                case R.id.photo_msg_relative:
                    Class toActivity = FriendActivity.class;
                    if (data.getFromUid() == AppData.getInstance().getLoginUser().getUid()) { // 点击自己头像，跳转到我的Activity
                        toActivity = MeActivity.class;
                    }
                    Intent intent = new Intent(activity, toActivity);
                    intent.putExtra("friend_user_id", data.getFromUid());
                    activity.startActivity(intent);
                    break;
            }
        }

    }

    /**
     * 主动加载照片内容
     */
    private void goPhoto(long pid) {
        // The photo id is formatted with %d, so pid 42 yields the query pid=42.
        String url = "http://photo-service.example/service/photo/"
                + String.format("photo/getphotobyid?pid=%d", pid);
        AsyncHttp.get(url, new AsyncHttp.Callback() {
            @Override
            public void onResult(String url, boolean success, int mStatusCode, String result) {

                // Only a successful HTTP 200 response is parsed; any other outcome leaves the
                // current screen unchanged.
                if (success && mStatusCode == 200) {
                    JsonNode jsonNode = JsonUtil.nativeJsonObjectFromString(result);

                    // The body must carry a boolean "result"; only when it is true is "data"
                    // converted to PhotoData and passed to CommentMainActivity, with isShowsoft
                    // set to false.
                    if (jsonNode.get("result").asBoolean()) {
                        PhotoData data = JsonUtil.jsonNode2Object(jsonNode.get("data"), PhotoData.class);
                        Intent intentPhoto = new Intent(activity, CommentMainActivity.class);
                        intentPhoto.putExtra("photoData", data);
                        intentPhoto.putExtra("isShowsoft", false);
                        activity.startActivity(intentPhoto);
                    }
                }

            }
        });
    }
}
