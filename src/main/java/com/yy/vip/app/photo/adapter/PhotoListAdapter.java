/*
 * Binds photo posts held by the base adapter to card rows in a list and drives the actions a row
 * offers: praising, following, commenting, deleting, reporting, opening profiles and toggling
 * comment overlays. getView inflates a row once and stores a ViewHolder as the tag of each
 * clickable view, so each listener finds its row and current item index through that tag. Images
 * come from Universal Image Loader, and server calls go through AsyncHttp, where success is judged
 * by a JSON "result" flag. UI changes made on timer threads are posted to a Handler created with
 * the adapter. goCommentPage records selectedPhoto, which onPhotoCommentDone later reads to know
 * which item to replace.
 */
package com.yy.vip.app.photo.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.CardView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fasterxml.jackson.databind.JsonNode;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.yy.androidlib.util.http.AsyncHttp;
import com.yy.androidlib.util.http.FormEntry;
import com.yy.androidlib.util.notification.NotificationCenter;
import com.yy.androidlib.util.sdk.BaseAdapter;
import com.yy.androidlib.util.sdk.DimensionUtil;
import com.yy.androidlib.widget.pulltorefresh.internal.ViewCompat;
import com.yy.vip.app.photo.R;
import com.yy.vip.app.photo.activity.CommentMainActivity;
import com.yy.vip.app.photo.activity.FriendActivity;
import com.yy.vip.app.photo.activity.MeActivity;
import com.yy.vip.app.photo.common.AppConstants;
import com.yy.vip.app.photo.common.AppData;
import com.yy.vip.app.photo.common.JsonUtil;
import com.yy.vip.app.photo.common.TimeUtil;
import com.yy.vip.app.photo.common.WidgetUtil;
import com.yy.vip.app.photo.commons.bean.AppUser;
import com.yy.vip.app.photo.commons.bean.PhotoComment;
import com.yy.vip.app.photo.commons.bean.PhotoData;
import com.yy.vip.app.photo.commons.bean.PhotoType;
import com.yy.vip.app.photo.dialog.AnonymousTipDialog;
import com.yy.vip.app.photo.notification.UserDataNotification;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 首页帖子列表展示适配器
 *
 */
public class PhotoListAdapter extends BaseAdapter<PhotoData> {

    private LayoutInflater mInflater;
    private Activity activity;
    private MenuInflater menuInflater;
    /**
     * Created on the thread that constructs the adapter. changePraiseIcon, changePraiseCount,
     * toastShowInHandler and onPhotoPraiseDone post through it so that work started on the praise
     * Timer thread reaches the views on that thread.
     */
    private Handler handler = new Handler();
	/**
	 * Inflated only here so that advertisement rows can borrow its background drawable; it is
	 * never added to the list.
	 */
	CardView ad_cardview;
    public boolean isFading = false;
    private Animation fadeIn;
    private Animation fadeOut;
    /**
     * The photo view of the row whose comment page was opened last. Its tag holds that row's
     * ViewHolder, which onPhotoCommentDone uses to find the item to replace.
     */
    private View selectedPhoto;
    /**
     * Time of the last ACTION_DOWN on a praise button, in milliseconds. The release handler
     * compares against it to tell a tap (1000 ms or less) from a long press.
     */
    private Long beginTime = -1L;

    private int screenWidth;
    /**
     * Edge length in pixels of the square photo, and also the bound used to clamp comment overlay
     * positions.
     */
    private int photoSize;

    /**
     * Number of praises gathered during the current press. It is reset on each ACTION_DOWN and
     * sent as the num parameter when the press ends.
     */
    private int praisCount = 0;
    /**
     * Set once the first timer tick of a long press has switched the heart icon to its coloured
     * state, so later ticks skip that repeat.
     */
    private boolean color_change_flag = false;
    /**
     * Repeats praises while a praise button is held. Each ACTION_DOWN cancels the previous timer
     * before creating a new one, so only the latest press keeps ticking.
     */
    private Timer timer;
    private Timer autoPraiseTimer;
    private boolean isTimerBegin;
    private boolean isRun;
    /**
     * Kept so showAnonymousTipsDialog can avoid opening a second tip while one is still shown.
     */
    private AnonymousTipDialog anonymousTipDialog = null;
    private List<Long> photoIdCache = new ArrayList<Long>();
    /**
     * IDs of photos whose overlays the user has toggled by hand. doCommentGoneFirstSee leaves
     * their comments as they are instead of fading them out.
     */
    public Set<Long> photoIdClick = new HashSet<Long>();
    DisplayImageOptions nomcacheOptions = null;
    private boolean isShow = true;
    /**
     * Maps a row position to the time its auto-fade was last scheduled. This lets
     * doCommentGoneFirstSee schedule at most one fade per position within any 2-second window.
     */
    private HashMap<Integer, Long> hashMapAnimate = new HashMap<Integer, Long>();

    /**
     * The context must be an ActionBarActivity. It is cast to both Activity and ActionBarActivity
     * here, and later used to start screens, show dialogs and load resources.
     */
    public PhotoListAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
        activity = (Activity) context;
        menuInflater = ((ActionBarActivity) context).getMenuInflater();
        // Both fades are shortened to 200 ms. They are shared by all overlay views that
        // doCommentVisibleClick or doCommentGoneFirstSee animate.
        fadeIn = AnimationUtils.loadAnimation(activity,
                android.R.anim.fade_in);
        fadeIn.setDuration(200);
        fadeOut = AnimationUtils.loadAnimation(activity,
                android.R.anim.fade_out);
        fadeOut.setDuration(200);

        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        int marginLR = activity.getResources().getInteger(
                R.integer.main_page_photo_margin);
        // Photos are square, with the screen width minus the configured side margin as edge. For
        // example, on a 1080-pixel-wide screen with a margin of 40, each photo is 1040 by 1040
        // pixels.
        photoSize = screenWidth - marginLR;
        nomcacheOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(false).cacheOnDisk(true).build();
        
        ad_cardview = (CardView) mInflater.inflate(R.layout.page_card_ad, null);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PhotoData item = getItem(position);
        final ViewHolder holder;

        // A new row is inflated and wired once. Each listener is attached here and reads the row's
        // ViewHolder from the view's tag, so the same listeners serve whatever item the row shows
        // later.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.list_item_photo, null);
            holder.icon = (ImageView) convertView.findViewById(R.id.logo);
            holder.photo = (ImageView) convertView
                    .findViewById(R.id.photo_content);
            holder.photoContainer = (FrameLayout) convertView
                    .findViewById(R.id.photo_container);
            holder.name = (TextView) convertView.findViewById(R.id.nick_name);
            holder.lastTime = (TextView) convertView
                    .findViewById(R.id.last_time);
            holder.location = (TextView) convertView
                    .findViewById(R.id.photo_location);
            holder.commentNum = (TextView) convertView
                    .findViewById(R.id.comment_num);
            holder.praiseNum = (TextView) convertView
                    .findViewById(R.id.photo_praise_num);
            holder.photoLabel = (TextView) convertView
                    .findViewById(R.id.photo_label);
            holder.photo_selflabel_relative = (FrameLayout) convertView
                    .findViewById(R.id.photo_selflabel_relative);
            
            // The holder is set as tag on each view that gets a listener. The listeners receive
            // only the view and need the holder's position to look up the item.
            holder.icon.setTag(holder);
            holder.photo.setTag(holder);
           
            holder.praiseIcon = (ImageView) convertView
                    .findViewById(R.id.prais_btn_icon);
            holder.cardView = (CardView) convertView
            		.findViewById(R.id.photo_card_view);
            // The card's own background is saved so that a normal-photo row can restore it after
            // the row was reused for an advertisement, which swaps in another background.
            holder.cardBackground = holder.cardView.getBackground();
            holder.adTag =  (TextView) convertView
                    .findViewById(R.id.ad_tag);

            holder.follow = (TextView) convertView
                    .findViewById(R.id.user_follow);
            holder.follow.setTag(holder);
            holder.follow.setOnClickListener(new FollowClickListener());

            holder.photoEditContainer = (LinearLayout) convertView
                    .findViewById(R.id.photo_edit);
            holder.photoEditContainer.setTag(holder);
            // Visitor mode (no login user, or uid 0) hides the edit button. This check runs only
            // when a row is first inflated, not when it is reused.
            AppUser loginUser = AppData.getInstance().getLoginUser();
            holder.photoEditContainer
                    .setOnClickListener(new PhotoEditClickListener());
            if (loginUser == null || loginUser.getUid() == 0) {// 未登录，游客模式显示
                holder.photoEditContainer.setVisibility(View.GONE);
            }

            PhotoIconClickListener photoIconClickListener = new PhotoIconClickListener();
            holder.name.setTag(holder);
            holder.name.setOnClickListener(photoIconClickListener);
            holder.icon.setOnClickListener(photoIconClickListener);

            holder.photo.setOnClickListener(new PhotoClickListener());// 图片点击添加响应

            // The praise button uses a touch listener rather than a click listener because it must
            // see both press and release to tell a tap from a long press.
            View view = convertView.findViewById(R.id.praise_btn);
            view.setTag(holder);
            view.setClickable(true);
            view.setOnTouchListener(new PraiseOnTouchListener());// 赞按钮长按操作

            // 评论
            view = convertView.findViewById(R.id.comment_btn);
            view.setTag(holder);
            view.setOnClickListener(new CommentClickListener());
            convertView.setTag(holder);
        } else {
            // A reused row first shows the default picture so the previous item's image does not
            // linger while the new one loads.
            holder = (ViewHolder) convertView.getTag();
            holder.photo.setImageDrawable(activity.getResources().getDrawable(
                    R.drawable.default_photo));
        }
        // The position must be stored before binding. The thumbnail callback in showCurrPhotoInfo
        // and every listener rely on it to find the item now shown in this row.
        holder.position = position;
        showCurrPhotoInfo(getItem(position), holder);
        return convertView;
    }

    /**
     * Fills a row from one item: the photo, avatar, texts, praise icon, follow or advertisement
     * styling, and the comment overlays, which are left visible after each bind. A null item
     * leaves the row unchanged.
     */
    private void showCurrPhotoInfo(final PhotoData info,
            final ViewHolder holder) {
        if (info != null) {
            // The show-comment flag is reset on every bind, while the overlays are made visible at
            // the end of this method. The toggles later flip this flag separately from what
            // doCommentVisibleClick does to the views.
            info.setShowComment(false);
            final ImageView photoView = holder.photo;
            photoView.setLayoutParams(new FrameLayout.LayoutParams(photoSize,
                    photoSize));

            // If the full photo is already in the disk cache, it is shown directly. Otherwise the
            // thumbnail is fetched first and the full photo is loaded on top of it.
            File f = ImageLoader.getInstance().getDiskCache().get(info.getPhotoUrl());
            if (f != null) {
                ImageLoader.getInstance().displayImage(info.getPhotoUrl(),
                        photoView);
            } else// 先显示缩略图，再加载原图
            {
                ImageLoader.getInstance().loadImage(info.getThumbnailsUrl(),
                        new SimpleImageLoadingListener() {
                            @Override
                            public void onLoadingComplete(String imageUri,
                                    View view, Bitmap loadedImage) {
                                // The callback can arrive after the row was reused. If the stored
                                // position is now past the list end, or points to a different item
                                // object, the thumbnail belongs to an old binding and is dropped.
                                if (holder.position >= getCount() || getItem(holder.position) != info)
                                    return;// 该行已复用于别的图片
                                DisplayImageOptions.Builder showImagebuilder = new DisplayImageOptions.Builder();
                                // The thumbnail is set first and then passed as the loading
                                // placeholder, so it stays on screen until the full image replaces
                                // it. The full image is cached in memory and on disk.
                                photoView.setImageBitmap(loadedImage);
                                showImagebuilder.showImageOnLoading(photoView
                                        .getDrawable());
                                showImagebuilder.cacheInMemory(true);
                                showImagebuilder.cacheOnDisk(true);
                                ImageLoader.getInstance().displayImage(
                                        info.getPhotoUrl(), photoView,
                                        showImagebuilder.build());
                            }
                        });
            }

            ImageLoader.getInstance().displayImage(info.getLogoUrl(),
                    holder.icon);
            holder.name.setText(info.getNickName());
            holder.lastTime.setText(TimeUtil.getTimeTips(info.getCreateTime()));
            holder.location.setText(info.getLocation());
            // A null or empty location hides the field so it takes no space. Visibility is set in
            // both branches because the row may be reused.
            if (info.getLocation() == null || info.getLocation().isEmpty())
                holder.location.setVisibility(View.GONE);
            else
                holder.location.setVisibility(View.VISIBLE);

            holder.commentNum.setText("" + info.getCommentNum());
            holder.praiseNum.setText("" + info.getPraiseNum());
            holder.photoLabel.setText(info.getLabel());

            // Both branches set the icon, since a reused row may still show the other state.
            if (info.isPraise()) {
                holder.praiseIcon.setImageDrawable(activity.getResources()
                        .getDrawable(R.drawable.ic_favorite_colored_18dp));
            } else {
                holder.praiseIcon
                        .setImageDrawable(activity.getResources().getDrawable(
                                R.drawable.ic_favorite_outline_grey600_18dp));
            }
            
            // Normal photos get the card's saved background, a follow button and no ad tag. Any
            // other type is styled as an advertisement, with the ad card's background and no
            // follow button.
            if (info.getType() == PhotoType.PHOTO_NORMAL.getType()) {
                ViewCompat.setBackground(holder.cardView, holder.cardBackground);
                holder.follow.setVisibility(View.VISIBLE);
                holder.adTag.setVisibility(View.GONE);
                holder.follow.setTextColor(ColorStateList
                        .valueOf(R.color.roseRed));
                // Own photos show a disabled follow button labelled as self. For other users'
                // photos the label reflects isFollow, and FollowClickListener later reads this
                // same label to choose between follow and unfollow.
                if (info.getUid() != AppData.getInstance().getLoginUser()
                        .getUid()) {
                    holder.follow.setEnabled(true);
                    if (info.isFollow()) {
                        holder.follow.setText("取消关注");
                        holder.follow.setTextColor(activity.getResources()
                                .getColor(R.color.gray));
                    } else {
                        holder.follow.setText("关注");
                        holder.follow.setTextColor(activity.getResources()
                                .getColor(R.color.roseRed));
                    }
                } else {
                    holder.follow.setText("自己");
                    holder.follow.setTextColor(activity.getResources().getColor(
                            R.color.gray));
                    holder.follow.setEnabled(false);
                }
            } else {
                holder.follow.setVisibility(View.GONE);
                holder.adTag.setVisibility(View.VISIBLE);
                ViewCompat.setBackground(holder.cardView,ad_cardview.getBackground());
            }
            // 添加评论
            holder.photoContainer.removeAllViews();
            holder.photoContainer.addView(holder.photo);
            for (PhotoComment comment : info.getComments()) {
                addCommentInPhoto(holder, comment, info.getUid());
            }
            if (info.isShowComment()) {

            }
            // Overlays are made visible on every bind, whatever the show-comment flag says;
            // doCommentGoneFirstSee is what fades them later.
            doCommentVisibleDirect(holder, View.VISIBLE);
        }
    }

    /**
     * Returns the adapter index stored in a row view's holder tag, or -1 when the view carries no
     * tag.
     */
    public int getViewPosition(View currView) {
        ViewHolder widgetHolder = (ViewHolder) currView.getTag();
        if (widgetHolder == null) {
            return -1;
        } else
            return widgetHolder.position;
    }

    private void checkPraiseCount(PhotoData data) {
    }

    /**
     * Posts the icon change through the handler because PraiseOnTouchListener calls it from its
     * Timer thread. It falls back to a new Handler if the field is null.
     */
    private void changePraiseIcon(final ImageView praiseIcon,
            final Drawable icon) {
        if (handler == null)
            handler = new Handler();

        handler.post(new Runnable() {
            @Override
            public void run() {
                praiseIcon.setImageDrawable(icon);
            }
        });
    }

    /**
     * Same posting pattern as changePraiseIcon, applied to the praise count text.
     */
    private void changePraiseCount(final TextView praiseNum, final int count) {
        if (handler == null)
            handler = new Handler();

        handler.post(new Runnable() {
            @Override
            public void run() {
                praiseNum.setText("" + count);
            }
        });
    }

    /**
     * Routes ToastShow through the handler so the Timer thread can report the praise limit.
     */
    private void toastShowInHandler(final String info) {
        if (handler == null)
            handler = new Handler();

        handler.post(new Runnable() {
            @Override
            public void run() {
                ToastShow(info);
            }
        });
    }

    /**
     * 执行赞操作
     *
     * @param v
     * @param data
     * @param count
     */
    private void praisePhoto(View v, final PhotoData data, final int count) {
        // The holder is captured now, but its position is read only when the reply arrives, so by
        // then it refers to whatever item the row shows.
        final ViewHolder holder = (ViewHolder) v.getTag();
        final long uid = AppData.getInstance().getLoginUser().getUid();
        // The request carries the login uid, the photo owner's uid, the photo ID and the praise
        // count gathered during the press; for example, num=3 after holding for about two seconds.
        String url = "http://photos.example/service/photo/"
                + String.format("photo/praisePhoto?uid=%d&toUid=%d&photoId=%d&num=%d",
                uid, data.getUid(), data.getPhotoId(), count);
        AsyncHttp.get(url, new AsyncHttp.Callback() {
            @Override
            public void onResult(String url, boolean success, int mStatusCode, String result) {
                // Only a successful call with status 200 and a JSON result of true counts. Any
                // other outcome is silent, and the counts already raised on screen stay as they
                // are.
                if (success && mStatusCode == 200) {
                    JsonNode jsonNode = JsonUtil.nativeJsonObjectFromString(result);
                    boolean returnV = jsonNode.get("result").asBoolean();
                    if (returnV) {//赞成功;
                        onPhotoPraiseDone(holder.position, count, data);
                    }
                }
            }
        });
    }

    /**
     * 跳转到评论页面
     */
    private void goCommentPage(ViewHolder holder) {
        // Records the row's photo view so onPhotoCommentDone can find the row again through its
        // holder tag when the comment page returns.
        selectedPhoto = holder.photo;
        PhotoData data = getItem(holder.position);
        // The item, its position and an isShowsoft flag travel with the intent. The page is
        // started for a result under EDIT_PHOTO_COMMENT.
        Intent intent = new Intent(activity, CommentMainActivity.class);
        intent.putExtra("photoData", data);
        intent.putExtra("isShowsoft", true);
        intent.putExtra("position", holder.position);
        activity.startActivityForResult(intent, AppConstants.EDIT_PHOTO_COMMENT);
    }

    /**
     * Reports whether comments are shown by looking only at the first child that is not the photo,
     * since the loop breaks after it. A photo with no comments reports false, so the menu then
     * offers to show comments.
     */
    private boolean getCurrVisibility(ViewHolder widgetHolder) {
        int childs = widgetHolder.photoContainer.getChildCount();
        boolean isshow = false;
        for (int i = 0; i < childs; i++) {
            View commentView = widgetHolder.photoContainer.getChildAt(i);
            if (commentView == widgetHolder.photo)
                continue;
            if (commentView.getVisibility() == View.VISIBLE) {
                isshow = true;
            }
            break;
        }
        return isshow;
    }

    /**
     * Shows a progress dialog, then posts uid and photoId to the delete endpoint. On a true result
     * the item is dropped from the list; otherwise the server's desc text or a network error is
     * shown as a toast. The shared popup menu is closed in each reply case.
     */
    private void deletePhoto(final PhotoData data, final View view,
            final int position) {
        final ProgressDialog dialog = ProgressDialog.show(activity, "",
                activity.getResources().getString(R.string.process_tips));
        AppUser loginUser = AppData.getInstance().getLoginUser();
        if (loginUser == null || loginUser.getUid() == 0) {
            showAnonymousTipsDialog();
            return;
        }
        String url = "http://photos.example/service/photo/photo/deletePhoto";
        List<FormEntry> paramsList = new ArrayList<FormEntry>();
        paramsList.add(new FormEntry(FormEntry.Type.String, "uid", ""
                + loginUser.getUid()));
        paramsList.add(new FormEntry(FormEntry.Type.String, "photoId", ""
                + data.getPhotoId()));

        AsyncHttp.post(url, paramsList, new AsyncHttp.Callback() {
            @Override
            public void onResult(String url, boolean success, int mStatusCode,
                    String result) {
                dialog.dismiss();
                if (success && mStatusCode == 200) {
                    JsonNode jsonNode = JsonUtil
                            .nativeJsonObjectFromString(result);
                    boolean returnV = jsonNode.get("result").asBoolean();
                    if (returnV) {// 成功
                        afterDelReportPhoto(position);
                    } else {
                        ToastShow(jsonNode.get("desc").asText());
                    }
                } else {
                    ToastShow(activity.getResources().getString(
                            R.string.toast_timeline_networkerror));
                }
                // Any exception from dismissing the shared popup is ignored so it cannot disturb
                // the rest of the reply handling.
                try {
                    if (popupWindow != null)
                        popupWindow.dismiss();
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Removes the item at the given index and refreshes the list. Delete and report both call it,
     * passing the position captured when the menu item was tapped.
     */
    public void afterDelReportPhoto(int position) {
        // 更新数据
        getItems().remove(position);
        notifyDataSetChanged();
    }

    private void ToastShow(String info) {
        Toast.makeText(activity, info, Toast.LENGTH_SHORT).show();
    }

    /**
     * Asks for confirmation before reporting. The confirm action sits on the negative button and
     * cancel on the neutral one, and setCancelable(false) keeps the back key from closing the
     * dialog.
     */
    private void reportPhoto(final PhotoData data, final View view,
            final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
        builder.setCancelable(false)
                .setTitle(R.string.tips)
                .setMessage(
                        view.getContext().getString(
                                R.string.report_photo_message, data.getNickName()));
        builder.setNegativeButton(R.string.confirm,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 举报图片成功后，删除当前数据
                        sendReport(data, view, position);
                    }
                });

        builder.setNeutralButton(R.string.cancel, null);
        builder.create().show();
    }

    /**
     * Posts the reporter's uid, the photo owner's uid, the photo ID and a type of 1 to the report
     * endpoint. A true result removes the photo from this list just as a deletion does.
     */
    private void sendReport(final PhotoData data, final View view,
            final int position) {
        final ProgressDialog dialog = ProgressDialog.show(activity, "",
                activity.getResources().getString(R.string.process_tips));

        AppUser loginUser = AppData.getInstance().getLoginUser();
        if (loginUser == null || loginUser.getUid() == 0) {
            showAnonymousTipsDialog();
            return;
        }
        String url = "http://photos.example/service/photo/photo/reportPhoto";
        List<FormEntry> paramsList = new ArrayList<FormEntry>();
        paramsList.add(new FormEntry(FormEntry.Type.String, "fromUid", ""
                + loginUser.getUid()));
        paramsList.add(new FormEntry(FormEntry.Type.String, "toUid", ""
                + data.getUid()));
        paramsList.add(new FormEntry(FormEntry.Type.String, "photoId", ""
                + data.getPhotoId()));
        paramsList.add(new FormEntry(FormEntry.Type.String, "type", "1"));

        AsyncHttp.post(url, paramsList, new AsyncHttp.Callback() {

            @Override
            public void onResult(String url, boolean success, int mStatusCode,
                    String result) {
                dialog.dismiss();
                if (success && mStatusCode == 200) {
                    JsonNode jsonNode = JsonUtil
                            .nativeJsonObjectFromString(result);
                    boolean returnV = jsonNode.get("result").asBoolean();
                    if (returnV) {// 举报成功
                        afterDelReportPhoto(position);
                    } else {
                        ToastShow(jsonNode.get("desc").asText());
                    }
                } else {
                    ToastShow(activity.getResources().getString(
                            R.string.toast_timeline_networkerror));
                }
                try {
                    if (popupWindow != null)
                        popupWindow.dismiss();
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Only the praised flag is set here, on the handler's thread. The praise counts were already
     * raised on screen during the press, so the refresh just redraws the coloured heart from the
     * data.
     */
    public void onPhotoPraiseDone(final int position, final int addCount,
            final PhotoData data) {// 点赞成功后，更新界面

        handler.post(new Runnable() {
            @Override
            public void run() {
                data.setPraise(true);
                notifyDataSetChanged();
            }
        });

    }

    /**
     * 点击关注或取消关注成功后，通知关注数据变化
     *
     * @param followTypeNow
     * @param toUid
     * @param position
     */
    public void onFollowDone(int followTypeNow, long toUid,
            final int position) {
        // Tells the UserDataNotification observer that the login user's relation to toUid changed
        // by followTypeNow. The adapter's own items are not updated here.
        UserDataNotification notification = NotificationCenter.INSTANCE
                .getObserver(UserDataNotification.class);
        notification.fanDataChange(AppData.getInstance().getLoginUser()
                .getUid(), toUid, followTypeNow);
    }

    /**
     * Handles the comment page's result. The returned item replaces the one at the position of the
     * row recorded in selectedPhoto, so selectedPhoto must have been set by goCommentPage first.
     */
    public void onPhotoCommentDone(Intent intentData) {// 评论图片成功后，刷新
        Bundle bundle = intentData.getExtras();
        List<PhotoComment> allComments = (List<PhotoComment>) bundle
                .getSerializable("newPhotoComments");
        PhotoData dataEdit = (PhotoData) bundle.getSerializable("photoData");
        // The progress dialog is shown and dismissed within this same call.
        final ProgressDialog dialog = ProgressDialog.show(activity, "",
                activity.getResources().getString(R.string.process_tips));
        // 更新数据
        ViewHolder widgetHolder = (ViewHolder) selectedPhoto.getTag();
        // An item the user has praised at least once is marked as praised so its heart is coloured
        // after the refresh.
        if (dataEdit.getSelfPraiseNum() > 0) {// 赞过的话
            dataEdit.setPraise(true);
        }
        getItems().set(widgetHolder.position, dataEdit);// 更新该数据
        notifyDataSetChanged();
        dialog.dismiss();
    }

    /**
     * 判断当前点击的位置是否有重叠
     *
     * @param container
     * @param x
     * @param y
     * @return
     */
    private boolean checkOverlap(FrameLayout container, int x, int y) {
        // Hit-tests a point in container coordinates against each child's bounds, edges included,
        // and returns true on the first hit. The photo is also a child, so any point inside the
        // photo counts. For example, a child at left 100 with width 50 covers x from 100 to 150.
        int commentNum = container.getChildCount();
        for (int i = 0; i < commentNum; ++i) {
            View child = container.getChildAt(i);
            int l = child.getLeft();
            int r = l + child.getWidth();
            int t = child.getTop();
            int b = t + child.getHeight();
            if (x >= l && x <= r && y >= t && y <= b) {
                return true;
            }
        }
        return false;
    }

    /**
     * 在图片上添加评论
     *
     * @param holder
     */
    @SuppressLint("NewApi")
    private void addCommentInPhoto(final ViewHolder holder,
            final PhotoComment comment, long photoUid) {
        // Inflates one overlay per comment and places it at the comment's stored position,
        // converted from dp to pixels and clamped inside the square photo.
        FrameLayout frameLayout = holder.photoContainer;
        RelativeLayout commentShow = (RelativeLayout) mInflater.inflate(
                R.layout.list_item_photo_comment_show, null);
        TextView commentTxt = (TextView) commentShow
                .findViewById(R.id.photoComment);// 图片评论
        // Tapping an overlay opens the comment page for this row, or shows the login tip for a
        // visitor whose uid is 0.
        commentTxt.setOnClickListener(new View.OnClickListener() {// 点击view
                    @Override
                    public void onClick(View v) {
                        if (AppData.getInstance().getLoginUser().getUid() == 0) {
                            showAnonymousTipsDialog();
                        } else
                            goCommentPage(holder);// 跳进入评论页面
                    }
                });
        commentTxt.setGravity(Gravity.CENTER);
        Context context = commentTxt.getContext();
        commentTxt.setText(comment.getContent());

        long commentFromId = comment.getUid();
        long loginUid = AppData.getInstance().getLoginUser().getUid();

        // Colour priority: comments by the photo's author are rose red even when the author is the
        // login user, then the login user's own comments, then white for everyone else.
        if (photoUid == commentFromId) {// 来自photo作者
            commentTxt.setTextColor(context.getResources().getColor(
                    R.color.roseRed));
        } else if (commentFromId == loginUid) {
            commentTxt.setTextColor(context.getResources().getColor(
                    R.color.comment_from_self));
        } else {
            commentTxt.setTextColor(context.getResources().getColor(
                    R.color.white));
        }

        commentTxt.setPadding(DimensionUtil.dipToPx(context, 10), DimensionUtil
                        .dipToPx(context, 3), DimensionUtil.dipToPx(context, 10),
                DimensionUtil.dipToPx(context, 3));

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Comment coordinates are stored in dp and converted to pixels for the margins.
        int left_margin = DimensionUtil.dipToPx(activity, comment.getX());// 左边界
        int top_margin = DimensionUtil.dipToPx(activity, comment.getY());// 上边界

        int default_height = activity.getResources().getInteger(
                R.integer.default_commenttext_height);// 默认评论框高度

        // A left margin past the photo edge is moved to the middle rather than to the edge, and a
        // negative one is moved to 0. With photoSize 1040, a left of 1200 becomes 520.
        if (left_margin > photoSize)
            left_margin = photoSize / 2;
        if (left_margin < 0)
            left_margin = 0;

        // The top margin is pulled up so that a box of the default height still fits. With
        // photoSize 1040 and a default height of 60, a top of 1000 becomes 980; a negative top
        // becomes 0.
        if (top_margin + default_height > photoSize)
            top_margin = photoSize - default_height;
        if (top_margin < 0) {
            top_margin = 0;
        }

        lp.leftMargin = left_margin;
        lp.topMargin = top_margin;

        // The overlay has not been laid out yet, so the width and height logged here are 0.
        Log.i("layoutmargin", comment.getContent() + ",lp.leftMargin:"
                + lp.leftMargin + ", lp.top:" + lp.topMargin + ", fs:"
                + photoSize + ",cs:" + commentShow.getWidth() + " "
                + commentShow.getHeight());
        frameLayout.addView(commentShow, lp);
    }

    /**
     * 直接控制当前图片上的评论是否显示
     */
    private void doCommentVisibleDirect(ViewHolder widgetHolder, int visible) {
        // Sets each overlay to the given visibility without animation, skipping the photo child.
        int childs = widgetHolder.photoContainer.getChildCount();
        for (int i = 0; i < childs; i++) {
            View commentView = widgetHolder.photoContainer.getChildAt(i);
            if (commentView == widgetHolder.photo)
                continue;
            commentView.setVisibility(visible);
        }
    }

    /**
     * 点击控制当前图片上的评论是否显示
     */
    private void doCommentVisibleClick(ViewHolder widgetHolder) {
        int childs = widgetHolder.photoContainer.getChildCount();
        // The photo ID is recorded first so that a pending auto-fade from doCommentGoneFirstSee
        // leaves this photo alone once the user has toggled it.
        photoIdClick.add(getItem(widgetHolder.position).getPhotoId());
        for (int i = 0; i < childs; i++) {
            View commentView = widgetHolder.photoContainer.getChildAt(i);
            if (commentView == widgetHolder.photo)
                continue;
            // Each overlay flips based on its own visibility: visible ones fade out and become
            // GONE, while hidden ones become VISIBLE and fade in. Any running animation is cleared
            // first so the new fade starts from its beginning.
            commentView.clearAnimation();
            if (commentView.getVisibility() == View.VISIBLE) {
                commentView.clearAnimation();
                commentView.startAnimation(fadeOut);
                Log.i("fadeout", widgetHolder.photoLabel.getText()
                        + "doCommentVisibleClick fadeout");

                commentView.setVisibility(View.GONE);
            }
            else {
                commentView.setVisibility(View.VISIBLE);
                commentView.startAnimation(fadeIn);
            }
        }
    }

    /**
     * 图片首次显示时评论可见，3秒后自动淡出消失（已点击过的图片除外）；
     */
    public void doCommentGoneFirstSee(View view) {
        // Expects a row view whose tag is its ViewHolder; a view without a tag is ignored.
        final ViewHolder holder = ((ViewHolder) view.getTag());

        if (holder != null) {
            final PhotoData data = getItem(holder.position);
            long thisTime = System.currentTimeMillis();

            // Schedules a fade only if none was scheduled for this position in the last 2 seconds.
            // Calls at 0 s and 1.5 s schedule one fade; a further call at 2.5 s schedules another.
            if (hashMapAnimate.get(holder.position) == null
                    || (thisTime - hashMapAnimate.get(holder.position) >= 2 * 1000)) {
                hashMapAnimate.put(holder.position, thisTime);

                // After 3 seconds, each overlay in the row is faded out and set GONE unless the
                // user has toggled this photo by hand. The click check uses the item bound when
                // the fade was scheduled, while the overlays hidden are whatever the row's
                // container holds when the runnable runs.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        int childs = holder.photoContainer.getChildCount();
                        for (int i = 0; i < childs; i++) {
                            View commentView = holder.photoContainer
                                    .getChildAt(i);
                            if (commentView == holder.photo)
                                continue;

                            else if (!photoIdClick.contains(data.getPhotoId())) {
                                commentView.clearAnimation();
                                commentView.startAnimation(fadeOut);
                                Log.i("fadeout", holder.photoLabel.getText()
                                        + " doCommentGoneFirstSee fadeOut");

                                commentView.setVisibility(View.GONE);
                            }
                        }
                    }
                }, 3000);

            }

        }
    }

    /**
     * Caches a row's views. The position field is the adapter index last bound by getView, and it
     * is how the listeners and async callbacks find the row's current item.
     */
    @SuppressWarnings("unused")
    private final class ViewHolder {
        public CardView cardView;
        public Drawable cardBackground;
        public TextView adTag;
        public ImageView icon;
        public ImageView photo;
        public FrameLayout photoContainer;
        public TextView name;
        public TextView lastTime;
        public TextView location;
        public TextView follow;
        public LinearLayout photoEditContainer;
        public TextView commentNum;
        public TextView praiseNum;
        public TextView photoLabel;
        public FrameLayout photo_selflabel_relative;
        public ImageView praiseIcon;
        public int position = 0;

    }

    /**
     * One popup shared by all rows. Its content view is swapped on each edit click, and it is
     * closed by the menu's touch listener, the toggle, report, and the delete reply.
     */
    private PopupWindow popupWindow;

    /**
     * 编辑按钮功能实现：弹出删除或举报菜单
     *
     */
    private class PhotoEditClickListener implements View.OnClickListener {
        /**
         * Opens a drop-down menu under the edit button. The photo owner gets delete, other users
         * get report, and both get a show/hide comments toggle.
         */
        @Override
        public void onClick(View v) {
            // A null login user gets the login tip. A uid of 0 passes this check and is caught
            // again by the delete and report items.
            if (AppData.getInstance().getLoginUser() == null) {
                showAnonymousTipsDialog();
                return;
            }
            final ViewHolder widgetHolder = (ViewHolder) v.getTag();
            final PhotoData data = getItem(widgetHolder.position);

            View popupWindow_view = null;
            if (AppData.getInstance().getLoginUser().getUid() == data.getUid()) {// 显示删除按钮
                popupWindow_view = mInflater.inflate(
                        R.layout.list_item_photo_menu_del, null, false);
            } else
                popupWindow_view = mInflater.inflate(
                        R.layout.list_item_photo_menu_report, null, false);

            // The popup is created on first use with focus enabled, and later clicks reuse it with
            // new content.
            if (popupWindow == null)
                popupWindow = new PopupWindow(popupWindow_view,
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT, true);
            else {
                popupWindow.setContentView(popupWindow_view);
            }

            popupWindow.showAsDropDown(v);

            // Touches that reach the menu's root view close the popup. Returning false leaves the
            // touch unconsumed.
            popupWindow_view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (popupWindow != null && popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }
                    return false;
                }
            });
            TextView toggleShowTextview = (TextView) popupWindow_view
                    .findViewById(R.id.photo_comment_hide);
            // The toggle's label is chosen from the first overlay's current visibility.
            boolean isshow = getCurrVisibility(widgetHolder);
            if (isshow)
                toggleShowTextview.setText(activity.getResources().getString(
                        R.string.hidecomment));
            else
                toggleShowTextview.setText(activity.getResources().getString(
                        R.string.showcomment));
            toggleShowTextview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PhotoData data = getItem(widgetHolder.position);
                    // The item's flag and the isShow field are flipped, but the overlays
                    // themselves follow their own visibility in doCommentVisibleClick.
                    if (data.isShowComment()) {
                        data.setShowComment(false);
                        isShow = false;
                    } else {
                        data.setShowComment(true);
                        isShow = true;
                    }
                    doCommentVisibleClick(widgetHolder);// 切换评论显示
                    if (popupWindow != null)
                        popupWindow.dismiss();
                }
            });
            if (AppData.getInstance().getLoginUser().getUid() == data.getUid()) {
                popupWindow_view.findViewById(R.id.photo_del)
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (AppData.getInstance().getLoginUser() == null
                                        || AppData.getInstance().getLoginUser()
                                        .getUid() == 0) {
                                    showAnonymousTipsDialog();
                                    return;
                                }
                                // The position is read from the holder at tap time and used as the
                                // index to remove once the server confirms.
                                deletePhoto(data, v, widgetHolder.position);
                            }
                        });
            } else {// 显示举报按钮
                popupWindow_view.findViewById(R.id.photo_report)
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (AppData.getInstance().getLoginUser() == null
                                        || AppData.getInstance().getLoginUser()
                                        .getUid() == 0) {
                                    showAnonymousTipsDialog();
                                    return;
                                }
                                // The popup is closed right away, before the confirmation dialog
                                // is answered.
                                reportPhoto(data, v, widgetHolder.position);
                                if (popupWindow != null
                                        && popupWindow.isShowing()) {
                                    popupWindow.dismiss();
                                }
                            }
                        });
            }
        }
    }

    private class CommentClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // A uid of 0 or less means visitor mode and shows the login tip instead.
            if (AppData.getInstance().getLoginUser().getUid() <= 0) {
                showAnonymousTipsDialog();
                return;
            }
            // goCommentPage immediately replaces this with the row's photo view; both views carry
            // the same holder as tag.
            selectedPhoto = v;
            ViewHolder widgetHolder = (ViewHolder) v.getTag();
            goCommentPage(widgetHolder);// 跳转到评论页面
        }
    }

    /**
     * 赞功能：短按赞一次，长按后每隔500毫秒连续赞，直到达到上限；松开后提交
     *
     */
    private class PraiseOnTouchListener implements View.OnTouchListener {
        /**
         * A press is handled as a sequence: ACTION_DOWN starts a timer, and ACTION_UP or
         * ACTION_CANCEL stops it and submits the total. Returning true for these events keeps the
         * rest of the gesture coming to this view.
         */
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Visitors get the login tip, and the event is not consumed.
            if (AppData.getInstance().getLoginUser().getUid() <= 0) {
                showAnonymousTipsDialog();
                return false;
            }
            final ViewHolder widgetHolder = (ViewHolder) v.getTag();
            final PhotoData data = getItem(widgetHolder.position);
            final TextView praiseNum = (TextView) v
                    .findViewById(R.id.photo_praise_num);
            final ImageView praiseIcon = (ImageView) v
                    .findViewById(R.id.prais_btn_icon);
            final int maxPraiseCount = activity.getResources().getInteger(
                    R.integer.praise_max_num);
            final String tip_praiselimit = activity.getResources().getString(
                    R.string.tip_praiselimit);
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // The gray background is pressed feedback; it is reset to transparent on
                    // release or cancel.
                    ViewCompat.setBackground(v,
                            v.getResources().getDrawable(R.color.gray_part));
                    beginTime = System.currentTimeMillis();
                    // Any timer left from an earlier press is cancelled before a new one starts.
                    if (timer != null) {
                        timer.cancel();
                        timer = null;
                    }
                    // The first tick comes 1000 ms after the press and then every 500 ms. Holding
                    // for 2.2 seconds yields ticks at 1.0, 1.5 and 2.0 s, giving a praisCount of
                    // 3.
                    timer = new Timer();
                    praisCount = 0;
                    color_change_flag = false;
                    // The task runs on the Timer's own thread. It changes the item's counts
                    // directly but sends icon, text and toast updates through the handler.
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            // Stops at the per-user limit. With a limit of 10 and 9 own praises,
                            // one more tick adds the 10th, and the next tick shows the limit tip
                            // and cancels the timer.
                            if (data.getSelfPraiseNum() + 1 > maxPraiseCount) {
                                toastShowInHandler(tip_praiselimit);
                                timer.cancel();
                                return;
                            }
                            praisCount += 1;
                            if (!color_change_flag) {
                                changePraiseIcon(
                                        praiseIcon,
                                        activity.getResources().getDrawable(
                                                R.drawable.ic_favorite_colored_18dp));
                                color_change_flag = true;
                            }
                            data.setPraiseNum(data.getPraiseNum() + 1);
                            data.setSelfPraiseNum(data.getSelfPraiseNum() + 1);
                            changePraiseCount(praiseNum, data.getPraiseNum());
                        }
                    }, 1000, 500);// 长按1秒后开始连续赞
                    break;
                // ACTION_UP has no break and falls into the ACTION_CANCEL case, so both reset the
                // background and stop the timer.
                case MotionEvent.ACTION_UP:

                case MotionEvent.ACTION_CANCEL:
                    ViewCompat.setBackground(v, v.getResources().getDrawable(
                            R.color.transparent_background));
                    // A null timer means this press has already ended, so a later cancel does not
                    // submit again.
                    if (timer != null) {
                        timer.cancel();
                        timer = null;
                        long nowTime = System.currentTimeMillis();
                        // A press of 1000 ms or less counts as a tap unless it ended in
                        // ACTION_CANCEL, as when the list takes over a scroll. A tap adds exactly
                        // one praise if the limit allows.
                        if (nowTime - beginTime <= 1000) {
                            if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                                return true;// 滑动取消，不算短按
                            }
                            // 短按，赞一次
                            if (data.getSelfPraiseNum() + 1 > maxPraiseCount) {
                                ToastShow(tip_praiselimit);
                                return true;
                            }
                            changePraiseIcon(
                                    praiseIcon,
                                    activity.getResources().getDrawable(
                                            R.drawable.ic_favorite_colored_18dp));
                            praisCount = 1;
                            data.setPraiseNum(data.getPraiseNum() + 1);
                            data.setSelfPraiseNum(data.getSelfPraiseNum() + 1);
                            changePraiseCount(praiseNum, data.getPraiseNum());
                        }
                        // Reached for both taps and long presses. The server receives the number
                        // of praises gathered, which the screen already shows.
                        praisePhoto(v, data, praisCount);// 访问后台
                        Log.i("praiseauto", "praiscount:" + praisCount);
                    }
                    break;
                // Other actions, such as ACTION_MOVE, are left unconsumed.
                default:
                    return false;
            }
            return true;
        }
    }

    /**
     * 点击关注按钮：未关注则关注，已关注则取消关注
     *
     */
    private class FollowClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (AppData.getInstance().getLoginUser().getUid() <= 0) {
                showAnonymousTipsDialog();
                return;
            }
            ViewHolder widgetHolder = (ViewHolder) v.getTag();
            final PhotoData data = getItem(widgetHolder.position);
            final int position = widgetHolder.position;
            // Clicks on the user's own photos are ignored; showCurrPhotoInfo also disables the
            // button for them.
            if (data.getUid() == AppData.getInstance().getLoginUser().getUid())
                return;
            // The button stays disabled until the reply arrives, so repeated taps cannot send
            // overlapping requests. It is re-enabled on each reply, successful or not.
            v.setEnabled(false);
            final TextView text = (TextView) v;
            int mflowType;// mflowType: 1:关注, 0:取消关注
            // The action is chosen from the label set in showCurrPhotoInfo: the exact follow text
            // means follow, and any other text means unfollow.
            if (text.getText().equals("关注")) {
                mflowType = AppConstants.FOLLOW_ADD;
            } else {
                mflowType = AppConstants.FOLLOW_CANCEL;
            }
            final int followType = mflowType;
            // The request carries the login uid, the photo owner's uid and the follow type.
            String url = "http://photos.example/service/photo/"
                    + String.format("photo/followUser?uid=%d&toUid=%d&type=%d",
                            AppData.getInstance()
                                    .getLoginUser().getUid(), data.getUid(),
                            followType);
            AsyncHttp.get(url, new AsyncHttp.Callback() {
                @Override
                public void onResult(String url, boolean success,
                                     int mStatusCode, String result) {
                    text.setEnabled(true);
                    if (success && mStatusCode == 200) {
                        JsonNode jsonNode = JsonUtil
                                .nativeJsonObjectFromString(result);
                        boolean returnV = jsonNode.get("result").asBoolean();
                        // Only a true result in a 200 reply reaches onFollowDone. Failures are
                        // silent apart from re-enabling the button.
                        if (returnV) {
                            onFollowDone(followType, data.getUid(), position);
                        }
                    }
                }
            });
        }
    }

    /**
     * 照片点击事件监听类
     *
     */
    private class PhotoClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            ViewHolder widgetHolder = (ViewHolder) v.getTag();
            final PhotoData data = getItem(widgetHolder.position);
            // 打开活动webview展示高清图片
            if (data.getType() == PhotoType.PHOTO_HD.getType()) {
                // High-definition photos open their web page with the item's url and label instead
                // of toggling comments.
                WidgetUtil.openWeb(data.getUrl(), data.getLabel(), activity);
                return;
            }
            // Other photos flip the item's flag and toggle the overlays. This also marks the photo
            // as clicked, so the auto-fade leaves it alone.
            if (data.isShowComment()) {
                data.setShowComment(false);
            } else {
                data.setShowComment(true);
            }
            doCommentVisibleClick(widgetHolder);// 切换评论显示

        }
    }

    private class PhotoIconClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            ViewHolder widgetHolder = (ViewHolder) v.getTag();
            final PhotoData data = getItem(widgetHolder.position);
            // The avatar and nickname lead to the user's own profile screen for the login user's
            // photos. For other photos they lead to the friend screen, passing the owner's uid and
            // current follow state.
            if (data.getUid() == AppData.getInstance().getLoginUser().getUid()) {
                Intent intent = new Intent(activity, MeActivity.class);
                activity.startActivity(intent);
            } else {
                Intent intent = new Intent(activity, FriendActivity.class);
                intent.putExtra("friend_user_id", data.getUid());
                intent.putExtra("isfollow", data.isFollow());
                activity.startActivity(intent);
            }
        }
    }

    /**
     * 当未登录时进行任何操作时的提示对话框
     */
    private void showAnonymousTipsDialog() {
        // A new tip is shown only when none exists or the last one is no longer shown, so a burst
        // of touch events from a visitor opens one dialog, not many.
        if (anonymousTipDialog == null
                || !anonymousTipDialog.isShown()) {
            anonymousTipDialog = new AnonymousTipDialog();
            anonymousTipDialog.setCancelableOnTouchOutside(false);
            anonymousTipDialog.show((ActionBarActivity) activity);
        }

    }
}
