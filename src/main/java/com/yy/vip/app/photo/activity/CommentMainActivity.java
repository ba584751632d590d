/*
 * Shows one photo with comments pinned on it and a list of all its comments, lets the viewer
 * praise, delete or report it, and lets them type a comment and drag it to a spot before posting.
 * onCreate reads PhotoData from the intent, sizes the photo as a square and starts loading the
 * list and the pinned comments. Tapping the photo enters edit mode, which shrinks it to fit above
 * the keyboard; closing the keyboard, a vertical swipe or a drag on the photo leaves it. The
 * preview spot is kept in small-photo pixels (x, y) and mirrored in full-size pixels (bigX, bigY),
 * which are posted in dip.
 */
package com.yy.vip.app.photo.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.PopupMenu;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.fasterxml.jackson.databind.JsonNode;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.yy.androidlib.util.http.AsyncHttp;
import com.yy.androidlib.util.http.FormEntry;
import com.yy.androidlib.util.sdk.DimensionUtil;
import com.yy.androidlib.widget.pulltorefresh.internal.ViewCompat;
import com.yy.vip.app.photo.R;
import com.yy.vip.app.photo.common.AndroidCustomOSUtil;
import com.yy.vip.app.photo.common.AppData;
import com.yy.vip.app.photo.common.CustomeTitleActionBarActivity;
import com.yy.vip.app.photo.common.InputUtil;
import com.yy.vip.app.photo.common.JsonUtil;
import com.yy.vip.app.photo.common.TimeUtil;
import com.yy.vip.app.photo.commons.bean.AppUser;
import com.yy.vip.app.photo.commons.bean.PhotoComment;
import com.yy.vip.app.photo.commons.bean.PhotoData;
import com.yy.vip.app.photo.widget.KbRelativeLayout;
import com.yy.vip.app.photo.widget.RoundImageView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Most state lives in mutable fields shared by the listener inner classes below, so the order in
 * which they set editable, x/y and bigX/bigY matters. The caller receives RESULT_OK with the
 * current PhotoData from backToMain, or RESULT_FIRST_USER with the list position after a delete or
 * report.
 */
public class CommentMainActivity extends CustomeTitleActionBarActivity {

    /**
     * Its size-change callback is how the activity notices that the soft keyboard has closed.
     */
    private KbRelativeLayout kbRelativeLayout;
    /**
     * Rendered through its drawing cache into photoDataRealBitmap when edit mode is entered.
     */
    private FrameLayout photoDataReal;
    /**
     * Holds the pinned comment views; each one added is also recorded in comments_show and tagged
     * with holderOfTop10Comments.
     */
    private FrameLayout photoAndCommentContainer;
    private FrameLayout photo_comment_tip;
    private TextView photo_comment_tip_desc;
    /**
     * Comes from the intent, is replaced whole after each refresh and is handed back by
     * backToMain; the praise timer thread changes its counts.
     */
    private PhotoData photoData;
    private FrameLayout photo_selflabel_relative;
    private ImageView photoView;
    private LinearLayout photoLinearLayout;
    private ImageButton photo_comment_back;

    private TextView location;//地标
    private ScrollView scrollView;//评论和发布区域负荷
    private LinearLayout commentList;//评论列表容器
    private RelativeLayout commentInputLayout;//发布区域{tag=preview,input}
    private TextView commentTextPreview;//评论预览区

    private EditText inputCommentText;//评论输入框
    private ImageButton publishBtn;//发布按钮
    private TextView comment_dot;

    private SharedPreferences preferences;
    private LinearLayout photo_edit;
    /**
     * These two LayoutParams objects are kept and reused: both modes change their margins and
     * sizes and set them back on the views.
     */
    FrameLayout.LayoutParams photo_linLayoutParams;
    FrameLayout.LayoutParams photoViewLayoutParams;
    /**
     * Null until edit mode is first entered; taken again after a comment posts successfully.
     */
    private Bitmap photoDataRealBitmap;

    /**
     * Top-left of the comment preview in pixels of the shrunken photo, kept inside photoView's
     * bounds.
     */
    private Float x = 10f, y = 10f;//根据控件位置计算
    /**
     * The same spot scaled to the full-size photo; these are the coordinates submitComment sends.
     */
    private Float bigX =10f, bigY=10f;
    private Float thisXScale=1f,thisYScale=1f;
    private int originalWidth = -1, originalHeight = -1;
    private LinearLayout photoEditMenuLay;
    private TextView photoCommentNum;
    private TextView photoPraiseNum;
    private LinearLayout photoCommentNumLay;
    private ImageView praiseIcon;
    private LinearLayout photoPraiseLay;
    /**
     * Preview margins after the last drag step, used as the base for the next movement delta.
     */
    private int lastXmargin;

    private int lastYmargin;
    /**
     * True while in edit mode; it gates the back key, preview dragging and how photo taps and
     * swipes are handled.
     */
    private boolean editable = false;
    /**
     * Set once the preview has been placed for the first time, so later entries into edit mode
     * reuse x and y instead of centering.
     */
    boolean posInit = false;
    private GestureDetector gestureDetector;
    /**
     * Set after a post succeeds: it stops the text watcher from echoing the cleared input into the
     * preview, and on the next edit entry it forces a new snapshot before being cleared.
     */
    boolean hasNewCommentSucc=false;
    /**
     * Raw screen coordinates of the previous touch during a drag; tap placement also sets them to
     * the preview margins.
     */
    private int lastX=0, lastY=0;
    /**
     * Tap position on the full-size photo carried into edit mode; -1 means none, and
     * toggleEditStatus resets them after use.
     */
    private float specialEx=-1, specialEy=-1;
    Animation fadeIn;
    private int statusBarHeight;
    /**
     * Read from preferences in initNormalSize, with 500 when nothing has been saved.
     */
    private int kbheight; // 软键盘的高度
    private int commentInputLayHeight;//底部输入框的高度
    /**
     * Created with the activity; the praise timer thread posts all its UI changes through it.
     */
    Handler handler=new Handler();

    /**
     * Start of the current praise press, used to tell a short press (1000 ms or less) from a hold.
     */
    private Long beginTime=-1l;
    /**
     * Praises gathered during the current press; they are sent together in one request on release.
     */
    private int praisCount=0;
    private Timer timer;
    /**
     * Makes the icon swap get posted once per hold rather than on every tick.
     */
    private boolean color_change_flag=false;
    int screenWidth, screenHeight;
    private int marginInit=10;
    /**
     * All three stay -1 until initNormalSize runs.
     */
    private int smallPhotoSize=-1,bigPhotoSize=-1,marginBig=-1;
    private boolean sizeInit = false;
    private boolean isSmallClick=false;
    private int position=-1;
    private boolean hasEditable=false;

    LayoutInflater inflater=null;
    private long lastPhotoClick=0;
    private int lastInputTop=-1;
    /**
     * Time of the last toggleSoftInput call, for its 300 ms debounce window.
     */
    private long lastToggleTime = -1;

    /**
     * Horizontal touch positions on photoView at down and up, compared to tell a tap from a drag.
     */
    int downx=0, upx=0;

    /**
     * Its single instance is the tag that marks pinned comment views; as equals is not overridden,
     * matching a tag is an identity test.
     */
    private static final class HolderOfTop10Comments{ }
    private HolderOfTop10Comments holderOfTop10Comments = new HolderOfTop10Comments();
    private List<View> comments_show = new ArrayList<View>();
    /**
     * Current state of the menu's show/hide-comments toggle.
     */
    private boolean isTop10Hide=false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment_main);
        inflater = LayoutInflater.from(this);

        kbRelativeLayout = (KbRelativeLayout) findViewById(R.id.kb_relative);
        // A height gain of more than 200 px is taken as the keyboard closing, e.g. 1200 to 1700
        // px; shrinking is ignored.
        kbRelativeLayout.setOnSizeChangedListener(new KbRelativeLayout.OnSizeChangedListener(){

            @Override
            public void onSizeChanged(int w, int h, int oldw, int oldh) {

                if (Math.abs(h - oldh) > 200 && h > oldh){
                    if (editable){
                        // Posting runs toggleEditStatus after the current size callback and layout
                        // pass instead of resizing views from inside it.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                toggleEditStatus(false);
                            }
                        });

                    }
                }
            }
        });

        photoDataReal = (FrameLayout) findViewById(R.id.photo_data_real);
        photo_edit = (LinearLayout) findViewById(R.id.photo_edit);
        photoAndCommentContainer = (FrameLayout) findViewById(R.id.photo_container);

        // A single instance serves photoLinearLayout, scrollView and commentList; it branches on
        // the view id.
        PhotoOnTouchListener photoOnTouchListener = new PhotoOnTouchListener();
        // The intent must carry a serializable PhotoData under "photoData"; position defaults to
        // -1 and is only echoed back by delOrReportToMain.
        photoData = (PhotoData) getIntent().getExtras().get("photoData");
        position=getIntent().getIntExtra("position", -1);

        scrollView = (ScrollView) findViewById(R.id.comment_scrlview);
        photoLinearLayout = (LinearLayout) findViewById(R.id.photo_linearlayout);
        photoLinearLayout.setOnTouchListener(photoOnTouchListener);

        photoView = (ImageView) findViewById(R.id.photo_content);

        ImageLoader.getInstance().displayImage(photoData.getPhotoUrl(), photoView);

        photoView.setLongClickable(true);
        // photoView gets its own tap/drag listener rather than the shared one.
        photoView.setOnTouchListener(new PhotoViewOnTouchListener());

        scrollView.setOnTouchListener(photoOnTouchListener);

        // Turns swipes into edge-back and exit-edit actions for the shared touch listener.
        gestureDetector = new GestureDetector(new PhotoGestureListener());


        location = (TextView) findViewById(R.id.photo_location);
        location.setText(photoData.getLocation());

        commentList = (LinearLayout) findViewById(R.id.comment_list);
        commentList.setOnTouchListener(photoOnTouchListener);

        commentInputLayout = (RelativeLayout) findViewById(R.id.comment_input_container);

        commentTextPreview = (TextView) findViewById(R.id.photo_comment_preview);
        // The preview is dragged by CommentPreviewOnTouchListener1, and only while editable is
        // true.
        CommentPreviewOnTouchListener1 commentPreviewOnTouchListener = new CommentPreviewOnTouchListener1();
        commentTextPreview.setOnTouchListener(commentPreviewOnTouchListener);
        setCommentPreviewColor();

        inputCommentText = (EditText) findViewById(R.id.photo_comment_input);
        inputCommentText.addTextChangedListener(new CommentInputTextWatcher());
        // Tapping the input enters edit mode; the same listener class handles the send button by
        // its id.
        inputCommentText.setOnClickListener(new CommentOnClickListener());

        //发布评论
        publishBtn = (ImageButton) findViewById(R.id.send_comment_btn);
        publishBtn.setOnClickListener(new CommentOnClickListener());

        // The first drag base comes from the margins set in the layout.
        FrameLayout.LayoutParams params= (FrameLayout.LayoutParams) commentTextPreview.getLayoutParams();
        lastXmargin=params.leftMargin;
        lastYmargin=params.topMargin;

        initPhotoEditArea(photoData);


        photo_comment_tip=(FrameLayout) findViewById(R.id.photo_comment_tip);
        photo_comment_tip_desc = (TextView) findViewById(R.id.photo_comment_tip_desc);

        photo_comment_back = (ImageButton) findViewById(R.id.photo_comment_back);

        // Keeps the back button above the photo and the pinned comments.
        photo_comment_back.bringToFront();
        photo_comment_back.setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        backToMain();
                    }

                }
        );

        // The action bar is hidden; the back button and the edge swipe take its place.
        getSupportActionBar().hide();

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Screen size in pixels; the width sets the full-size photo side.
        screenWidth = dm.widthPixels ;
        screenHeight = dm.heightPixels ;

        //缩放初始化
        photo_linLayoutParams = (FrameLayout.LayoutParams) photoLinearLayout.getLayoutParams();
        photoViewLayoutParams = (FrameLayout.LayoutParams) photoView.getLayoutParams();

        // The full-size photo is a square of screen width minus 10 px per side, e.g. 1080 gives
        // 1060.
        photoViewLayoutParams.width = screenWidth-marginInit*2;
        photoViewLayoutParams.height = screenWidth-marginInit*2;
        photoView.setLayoutParams(photoViewLayoutParams);

        photo_linLayoutParams.leftMargin = marginInit;
        photo_linLayoutParams.rightMargin = marginInit;
        photoLinearLayout.setLayoutParams(photo_linLayoutParams);

        // Each list row fades in with this animation for the resource-defined duration.
        fadeIn = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
        fadeIn.setDuration(getResources().getInteger(R.integer.comment_fadein_list));

        // Fills the list with placeholders first, then real rows once the request returns.
        showAllCommentData();

        // Pins the comments carried in the received PhotoData onto the photo.
        showTop10CommentsAndCropImage();



    }

    /**
     * Runs once, lazily from toggleEditStatus or a photo tap, because it needs measured views: the
     * visible frame and the input bar height are zero before layout.
     */
    private void initNormalSize(){
        if(!sizeInit){
            preferences = AppData.getInstance().getPreferences();
            // The saved keyboard height is keyed by a string resource; 500 px is used when none is
            // stored.
            kbheight = preferences.getInt(getResources().getString(R.string.keryboard_height),500);
            Rect frame = new Rect();
            this.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
            statusBarHeight = frame.top;
            commentInputLayHeight = commentInputLayout.getHeight();



            bigPhotoSize = screenWidth-marginInit*2;


            int version = AndroidCustomOSUtil.getSdkVersion();
            int normal_bottom_padding = getResources().getInteger(R.integer.default_normal_photomargin_incomment);

            // Default reserved space is two integer resources added; Lollipop and later use a
            // single other resource, and Flyme adds 100 px on top.
            int bigMargin = normal_bottom_padding + getResources().getInteger(R.integer.default_margin);


            if (version >= Build.VERSION_CODES.LOLLIPOP)
                bigMargin = getResources().getInteger(R.integer.default_big_photomargin_incomment);


            if (AndroidCustomOSUtil.isFlyme())
                bigMargin += 100;

            // The small side is the vertical space left above keyboard and input, e.g.
            // 1920-60-500-120-200 = 1040; marginBig then centers it, (1080-1040)/2 = 20.
            smallPhotoSize = screenHeight -statusBarHeight-kbheight-commentInputLayHeight-bigMargin;
            marginBig = (screenWidth-smallPhotoSize)/2;

            // Ratio of small to full size, e.g. 1040/1060 ≈ 0.981.
            thisXScale = (float)smallPhotoSize / (float)bigPhotoSize;
            thisYScale = (float)bigPhotoSize / (float)bigPhotoSize;

            sizeInit = true;

        }
    }



    /**
     * Binds the counters, the more menu and the praise button; the comment-count button enters
     * edit mode directly.
     */
    private void initPhotoEditArea(PhotoData photoData) {
        photoCommentNum = (TextView) findViewById(R.id.comment_num);
        photoPraiseNum = (TextView) findViewById(R.id.photo_praise_num);
        photoCommentNumLay = (LinearLayout) findViewById(R.id.comment_btn);

        photoEditMenuLay = (LinearLayout) findViewById(R.id.photo_edit_menu);
        photoEditMenuLay.setOnClickListener(new PhotoEditClickListener());

        praiseIcon = (ImageView) findViewById(R.id.prais_btn_icon);

        photoPraiseLay = (LinearLayout) findViewById(R.id.praise_btn);

        photoCommentNumLay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                toggleEditStatus(true);
            }
        });

        photoPraiseLay.setClickable(true);
        // Praise uses a touch listener, not a click listener, so a press can be held to praise
        // repeatedly.
        photoPraiseLay.setOnTouchListener(new PraiseOnTouchListener());

        initEditinfo();
    }

    /**
     * Called again after each refresh or list load to redraw the counters from photoData.
     */
    private void initEditinfo() {
        if (photoData.isPraise()) {
            praiseIcon.setImageDrawable(
                    getResources().getDrawable(R.drawable.ic_favorite_colored_18dp));
        }

        photoCommentNum.setText("" + photoData.getCommentNum());
        photoPraiseNum.setText("" + photoData.getPraiseNum());
    }

    private void setCommentPreviewColor(){
        // When the viewer owns the photo the preview is roseRed, matching how addCommentToPhoto
        // colours the owner's pinned comments; otherwise it uses the own-comment colour.
        if (photoData.getUid()==AppData.getInstance().getLoginUser().getUid() )
            commentTextPreview.setTextColor(getResources().getColor(R.color.roseRed));
        else
            commentTextPreview.setTextColor(getResources().getColor(R.color.comment_from_self));
    }

    /**
     * Debounced: a call within 300 ms of the previous call does nothing but restarts the window,
     * so calls at 0, 200 and 400 ms act only at 0.
     */
    private void toggleSoftInput(boolean isShow, EditText editTest) {
        if (System.currentTimeMillis() - lastToggleTime < 300)
            lastToggleTime = System.currentTimeMillis();
        else {
            if (isShow) {
                InputUtil.SoftInputShowWithEText(this, editTest);
                editable=true;

            } else {
                InputUtil.SoftInputHideWithEText(this, editTest);
                editable=false;
            }

            lastToggleTime = System.currentTimeMillis();
        }
    }
    // param:   true点击照片，进入编辑模式
    //          false键盘消失以后，退出编辑模式
    private void toggleEditStatus(boolean isEdit){
        // Sizes must exist before any of the layout below uses them.
        initNormalSize();
        if (isEdit){

            // The scroll view is disabled so drags move the preview rather than scroll the page.
            scrollView.setEnabled(false);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                scrollView.setActivated(false);
            }
            editable=true;
            hasEditable=true;
            InputUtil.SoftInputShowWithEText(this,inputCommentText);
            commentList.setVisibility(View.GONE);
            photo_edit.setVisibility(View.GONE);
            photo_comment_tip_desc.setText(getResources().getString(R.string.tip_comment_dragcomment));
            // The snapshot is taken once; preview and tip are hidden during capture so they are
            // not baked into the image.
            if (photoDataRealBitmap == null){

                commentTextPreview.setVisibility(View.GONE);
                photo_comment_tip.setVisibility(View.GONE);

                photoDataReal.setDrawingCacheEnabled(true);
                // createBitmap copies the cache because disabling the drawing cache on the next
                // line frees the cached bitmap.
                photoDataRealBitmap = Bitmap.createBitmap(photoDataReal.getDrawingCache());
                photoDataReal.setDrawingCacheEnabled(false);

                commentTextPreview.setVisibility(View.VISIBLE);
                photo_comment_tip.setVisibility(View.VISIBLE);

            }
            // While editing photoView shows the snapshot; the exit branch reloads the photo from
            // its URL.
            if(photoDataRealBitmap!=null)
                photoView.setImageBitmap(photoDataRealBitmap);



            location.setVisibility(View.GONE);

            // After a successful post the snapshot is retaken from the current overlays and the
            // old text is cleared.
            if (hasNewCommentSucc ){



                cropPhotoWithSuccComment();

                commentTextPreview.setText("");
                inputCommentText.setText("");
                commentTextPreview.setVisibility(View.INVISIBLE);
                hasNewCommentSucc = false;

            }

            // The photo becomes a smallPhotoSize square with marginBig on each side.
            photo_linLayoutParams.leftMargin=marginBig;
            photo_linLayoutParams.rightMargin=marginBig;
            photoViewLayoutParams.width = smallPhotoSize;
            photoViewLayoutParams.height = smallPhotoSize;

            photoLinearLayout.setLayoutParams(photo_linLayoutParams);

            photoView.setLayoutParams(photoViewLayoutParams);

            commentTextPreview.setVisibility(View.VISIBLE);

            // If either the preview or the input is blank the gray hint text is shown instead.
            if(commentTextPreview.getText().toString().trim().length()==0||
                    inputCommentText.getText().toString().trim().length()==0) {
                commentTextPreview.setText(getResources().getString(R.string.hint_comment_preview));
                commentTextPreview.setTextColor(getResources().getColor(R.color.gray));
            }else
                setCommentPreviewColor();

            hideTop10Comment();

            // A tap taken on the full-size photo wins over the remembered spot;
            // resetCommentWhenBigClick needs editable, which was already set above.
            if (specialEx>0&&specialEy>0) {
                resetCommentWhenBigClick(specialEx, specialEy);
                specialEx=-1;specialEy=-1;
            }else {

                if (!posInit) { //首次编辑模式
                    posInit = true; //初始位置为中心
                    // First placement centers the preview, e.g. small side 1040 and preview 200x60
                    // give x=420, y=490.
                    x = (float) (smallPhotoSize / 2 - commentTextPreview.getWidth() / 2);
                    y = (float) (smallPhotoSize / 2 - commentTextPreview.getHeight() / 2);

                    lastX = x.intValue();
                    lastY = y.intValue();
                    lastXmargin = lastX;
                    lastYmargin = lastY;

                    resetPosition(x, y);
                    resetCommentPreviewLoc(x, y);

                } else {
                    //上次的位置坐标
                    resetCommentPreviewLoc(x, y);
                }
            }

        }else{ //退出编辑框
            // Leaving edit mode re-enables scrolling, hides the keyboard, restores the full-size
            // layout and shows the pinned comments again.
            editable=false;
            scrollView.setEnabled(true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                scrollView.setActivated(false);
            }
            InputUtil.SoftInputHideWithEText(this,inputCommentText);
            commentList.setVisibility(View.VISIBLE);
            photo_edit.setVisibility(View.VISIBLE);
            location.setVisibility(View.VISIBLE);
            if (sizeInit)
                location.setVisibility(View.GONE);

            photo_comment_tip_desc.setText(getResources().getString(R.string.tip_comment_docomment));

            photo_linLayoutParams.leftMargin=marginInit;
            photo_linLayoutParams.rightMargin=marginInit;
            photoLinearLayout.setLayoutParams(photo_linLayoutParams);

            int width = (screenWidth-marginInit*2);
            photoViewLayoutParams.width = width;
            photoViewLayoutParams.height = width;
            photoView.setLayoutParams(photoViewLayoutParams);

            ImageLoader.getInstance().displayImage(photoData.getPhotoUrl(), photoView);
            showTop10Comments();

            // An empty preview or one still showing the hint is hidden.
            if(commentTextPreview.getText().toString().trim().length()==0 ||
                    commentTextPreview.getText().toString().equals(getResources().getString(R.string.hint_comment_preview)))
                commentTextPreview.setVisibility(View.INVISIBLE);

            setCommentPreviewColor();

//          退出编辑状态时，把评论预览区移回原位
            if(commentTextPreview.getVisibility()==View.VISIBLE)
                resetCommentPreviewLoc(bigX, bigY);

        }
    }
    /**
     * Same capture as in toggleEditStatus, but only the tip is hidden while the snapshot is taken.
     */
    private void cropPhotoWithSuccComment(){

        photo_comment_tip.setVisibility(View.GONE);
        photoDataReal.setDrawingCacheEnabled(true);
        photoDataRealBitmap = Bitmap.createBitmap(photoDataReal.getDrawingCache());
        photoDataReal.setDrawingCacheEnabled(false);
        photoView.setImageBitmap(photoDataRealBitmap);
        photo_comment_tip.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = true;
        // Outside edit mode back returns the result to the caller; in edit mode the key is
        // consumed and nothing more happens here.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(!editable)
                backToMain();
        }
        else if(keyCode == KeyEvent.KEYCODE_DEL && inputCommentText.getText().toString().isEmpty()){
            commentTextPreview.setText(getResources().getString(R.string.hint_comment_preview));
            commentTextPreview.setTextColor(getResources().getColor(R.color.gray));
        }
        else {
            ret = false;
        }

        return ret;
    }

    @Override
    public void finish() {
        // Hides the keyboard before closing; this goes through the 300 ms debounce, so it is
        // skipped if a toggle just happened.
        this.toggleSoftInput(false, inputCommentText);
        super.finish();
    }


    /**
     * Reads the fields x and y, not its parameters, and writes bigX and bigY.
     */
    private void resetPosition(float eventx,float eventy){
        //比率
        float xscal = x/smallPhotoSize;
        float yscal = y/smallPhotoSize;

        bigX = (float) bigPhotoSize*xscal;
        // Worked case: x=520, y=260, small 1040, full 1060 gives bigX=530; smallPhotoSize /
        // bigPhotoSize is integer division and gives 0, so with a 60 px preview the added offset
        // is 30*1/2=15 and bigY=265+15=280.
        bigY = (float) bigPhotoSize*yscal + commentTextPreview.getHeight() / 2 * (1 - smallPhotoSize / bigPhotoSize) / 2;

    }

    /**
     * Margins are truncated to int; it always returns true.
     */
    private boolean resetCommentPreviewLoc(float eventx,float eventy ){

        FrameLayout.LayoutParams params= (FrameLayout.LayoutParams) commentTextPreview.getLayoutParams();
        params.leftMargin = (int) eventx;
        params.topMargin=(int) eventy;
        commentTextPreview.setLayoutParams(params);

        return true;
    }

    /**
     * Places the preview from a tap on the shrunken photo, vertically centered on the tap and kept
     * inside photoView.
     */
    private void resetCommentWhenSmallClick(float ex , float ey){

        x = ex;
        y =  ey - commentTextPreview.getHeight() / 2;

        // E.g. tap (900, 10) on a 1040 photo with a 200x60 preview: x 900 becomes 840, y -20
        // becomes 0.
        if ( x+commentTextPreview.getWidth() > photoView.getWidth())
            x=(float) (photoView.getWidth()-commentTextPreview.getWidth());
        if ( x<0)
            x=0f;
        if ( y+commentTextPreview.getHeight() > photoView.getHeight())
            y=(float) (photoView.getHeight()-commentTextPreview.getHeight());
        if ( y<0)
            y =0f;

        lastX = x.intValue();
        lastY = y.intValue();
        lastXmargin = lastX;
        lastYmargin = lastY;

        resetPosition(x, y);
        resetCommentPreviewLoc(x, y);
    }

    /**
     * Maps a tap from full-size to small coordinates and does nothing outside edit mode.
     */
    private void resetCommentWhenBigClick(float ex , float ey){
        if (editable) {
            x = ex / (float) bigPhotoSize * (float) smallPhotoSize;
            y = ey / (float) bigPhotoSize * (float) smallPhotoSize - commentTextPreview.getHeight()/2;
            // Bounds use fixed 100 and 60 px rather than the preview's size, e.g. ex=1000 maps to
            // about 981, then 940.
            if ( x+100 > smallPhotoSize)
                x=(float) (smallPhotoSize-100);
            if ( x<0)
                x=0f;
            if ( y+60 > smallPhotoSize)
                y=(float) (smallPhotoSize-60);
            if ( y<0)
                y =0f;

            lastX = x.intValue();
            lastY = y.intValue();
            lastXmargin = lastX;
            lastYmargin = lastY;

            resetPosition(x, y);
            resetCommentPreviewLoc(x, y);
        }
    }

    private void backToMain(){
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        // The returned PhotoData carries counts changed here by praise or refreshes.
        bundle.putSerializable("photoData", photoData);
        intent.putExtras(bundle);
        setResult(CommentMainActivity.RESULT_OK, intent);
        finish();
    }

    private void delOrReportToMain(){
        Intent intent = new Intent();
        intent.putExtra("position", position);
        // RESULT_FIRST_USER plus the incoming position tell the caller which card to remove.
        setResult(CommentMainActivity.RESULT_FIRST_USER, intent);
        finish();
    }

    private void submitComment(final String comment) {

        // The modal progress dialog is dismissed in the callback whatever the outcome.
        final ProgressDialog dialog = ProgressDialog.show(CommentMainActivity.this,  "", getResources().getString(R.string.process_tips));

        AppUser loginUser = AppData.getInstance().getLoginUser();
        List<FormEntry> paramsList = new ArrayList<FormEntry>();
        paramsList.add(new FormEntry(FormEntry.Type.String, "uid", "" + loginUser.getUid()));
        paramsList.add(new FormEntry(FormEntry.Type.String, "toUid", "" + photoData.getUid()));

        // Coordinates are sent in dip from the full-size frame; addCommentToPhoto converts them
        // back to pixels.
        paramsList.add(new FormEntry(FormEntry.Type.String, "x", "" + DimensionUtil.pxToDip(this, bigX)));
        paramsList.add(new FormEntry(FormEntry.Type.String, "y", "" + DimensionUtil.pxToDip(this, bigY)));

        paramsList.add(new FormEntry(FormEntry.Type.String, "content", comment));
        paramsList.add(new FormEntry(FormEntry.Type.String, "nickName", loginUser.getNickName()));
        paramsList.add(new FormEntry(FormEntry.Type.String, "logo", loginUser.getLogoUrl()));
        paramsList.add(new FormEntry(FormEntry.Type.String, "photoId", "" + photoData.getPhotoId()));

        AsyncHttp.post("http://m.photoapp.example/service/photo/photo/addComment", paramsList,
                new AsyncHttp.Callback() {
                    @Override
                    public void onResult(String url, boolean success, int mStatusCode, String result) {
                        dialog.dismiss();

                        // A reply counts only with success and status 200; "result" decides
                        // between the success path and showing the server's "desc".
                        if (success && mStatusCode == 200) {

                            JsonNode jsonNode = JsonUtil.nativeJsonObjectFromString(result);
                            if (jsonNode.get("result").asBoolean()) {
                                afterSubmitComment(jsonNode, comment);
                            } else {
                                ToastShow(jsonNode.get("desc").asText());
                            }
                        } else {
                            ToastShow(getResources().getString(R.string.toast_comment_networkerror));
                        }

                    }
                }
        );

    }

    private void ToastShow(String info) {
        Toast.makeText(this, info, Toast.LENGTH_SHORT).show();
    }

    /**
     * Called after a post the server accepted.
     */
    private void afterSubmitComment(JsonNode jsonNode,String comment ){

        ToastShow(jsonNode.get("desc").asText());
        // Refreshes the photo and its pinned comments in the background.
        this.updateTop10CommentsAfterAddOrDel();

        // The flag is set before clearing the input so the text watcher leaves the preview alone.
        hasNewCommentSucc = true;
        inputCommentText.setText("");
        this.toggleEditStatus(false);

        // Hidden after leaving edit mode, because the exit branch may have shown it with the
        // posted text.
        commentTextPreview.setVisibility(View.GONE);

        //更新这个摄像的评论列表
        this.showAllCommentData();

    }



    /**
     * Rebuilds the pinned comments from photoData.getComments(); a null or empty list leaves none
     * pinned.
     */
    private void showTop10CommentsAndCropImage() {


        List<PhotoComment> commentToShow;
        commentToShow = photoData.getComments();

        removeOldTop10Comments();
        if (commentToShow != null && !commentToShow.isEmpty()){
            for (PhotoComment photoComment : commentToShow){
                addCommentToPhoto(photoAndCommentContainer,photoComment);
            }
        }
    }

    /**
     * Removes only views recorded in comments_show, then empties the record.
     */
    private void removeOldTop10Comments(){
        if (comments_show != null && !comments_show.isEmpty()) {
            for (View view : comments_show) {

                photoAndCommentContainer.removeView(view);

            }
            comments_show.clear();
        }
    }

    /**
     * Hides only children tagged with the sentinel; other children of the container keep their
     * visibility.
     */
    private void hideTop10Comment(){
        int count = photoAndCommentContainer.getChildCount();
        if (count > 0){
            View view = null;
            for(int i=0; i<count; i++){
                view = photoAndCommentContainer.getChildAt(i);
                if (view.getTag() != null && view.getTag().equals(holderOfTop10Comments)) {
                    view.setVisibility(View.GONE);
                }
            }
        }
    }

    private void showTop10Comments(){
        int count = photoAndCommentContainer.getChildCount();
        if (count > 0){
            View view = null;
            for(int i=0; i<count; i++){
                view = photoAndCommentContainer.getChildAt(i);
                if (view.getTag() != null && view.getTag().equals(holderOfTop10Comments)) {
                    view.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Reloads the photo by id for the current user; on success photoData is replaced, the counters
     * redrawn, the preview hidden and the pins rebuilt. Failures are ignored.
     */
    private void updateTop10CommentsAfterAddOrDel() {
        String url = "http://m.photoapp.example/service/photo/photo/getphotobyid?pid=" + photoData.getPhotoId() + "&uid="
                + AppData.getInstance().getLoginUser().getUid();
        AsyncHttp.get(url, new AsyncHttp.Callback() {
            @Override
            public void onResult(String url, boolean success, int mStatusCode, String result) {
                if (success && mStatusCode == 200) {
                    JsonNode jsonNode = JsonUtil.nativeJsonObjectFromString(result);
                    JsonNode data = jsonNode.get("data");
                    PhotoData photo = JsonUtil.jsonNode2Object(data,
                            PhotoData.class);
                    if (photo != null) {

                        photoData = photo;
                        initEditinfo();

                        //隐藏评论预览
                        CommentMainActivity.this.commentTextPreview.setVisibility(View.GONE);

                        showTop10CommentsAndCropImage();
                    }
                }
            }
        });
    }


    /**
     * Inflates a pinned comment, tags and records it, then adds it to the container at its stored
     * position.
     */
    private void addCommentToPhoto(FrameLayout frameLayout, PhotoComment comment){
        long photoUid = photoData.getUid();

        RelativeLayout commentShow =(RelativeLayout)getLayoutInflater().inflate(R.layout.list_item_photo_comment_show, null);
        commentShow.setTag(holderOfTop10Comments);

        comments_show.add(commentShow);
        TextView commentTxt = (TextView)commentShow.findViewById(R.id.photoComment);

        commentTxt.setGravity(Gravity.CENTER);

        Context context = commentTxt.getContext();

        commentTxt.setText(comment.getContent());

        long commentUid = comment.getUid();
        long loginUid = AppData.getInstance().getLoginUser().getUid();
        // The photo owner's comments are checked first, so when the viewer owns the photo their
        // own comments are roseRed; other viewers' own comments get the own colour, the rest
        // white.
        if( photoUid ==commentUid){
            commentTxt.setTextColor(context.getResources().getColor(R.color.roseRed));
        }else  if (commentUid == loginUid){
            commentTxt.setTextColor(context.getResources().getColor(R.color.comment_from_self));
        }else{
            commentTxt.setTextColor(context.getResources().getColor(R.color.white));
        }



        commentTxt.setPadding(DimensionUtil.dipToPx(context, 10), DimensionUtil.dipToPx(context, 3),
                DimensionUtil.dipToPx(context, 10), DimensionUtil.dipToPx(context, 3));

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);

        // Stored positions are in dip, e.g. 100 dip at density 3 becomes 300 px.
        int leftMargin=DimensionUtil.dipToPx(this,comment.getX());
        int topMargin=DimensionUtil.dipToPx(this,comment.getY());
        lp.leftMargin = leftMargin;
        lp.topMargin = topMargin;

        frameLayout.addView(commentShow, lp);
    }

    /**
     * Shows commentNum placeholder rows at once, then swaps in real rows when the request returns.
     */
    private void showAllCommentData(){
        addBlankCommentToList(photoData.getCommentNum());
        String url="http://m.photoapp.example/service/photo/photo/getPhotoComments"+"?photoId="+photoData.getPhotoId();
        AsyncHttp.post(url,new ArrayList<FormEntry>(),new AsyncHttp.Callback(){
            @Override
            public void onResult(String url,boolean success, int mStatusCode, String result){
                // On failure or a false result the placeholder rows stay.
                if(success && mStatusCode == 200){
                    //先清空评论框的内容
                    commentList.removeAllViews();
                    JsonNode jsonNode = JsonUtil.nativeJsonObjectFromString(result);
                    if (jsonNode.get("result").asBoolean()){

                        commentList.removeAllViews();

                        JsonNode data=jsonNode.get("data");
                        PhotoComment[] comments = JsonUtil.jsonNode2Object(data, PhotoComment[].class);
                        if (comments != null && comments.length > 0) {
                            // The count is updated to the array length only when comments come
                            // back; an empty array leaves the list empty and the count as it was.
                            photoData.setCommentNum(comments.length);
                            initEditinfo();

                            // Each row's tag records its index in this array; delComment looks
                            // rows up by it.
                            int position=0;
                            for (PhotoComment photoComment : comments) {
                                addCommentToList(photoComment,false,position++);
                            }
                        }
                    }
                }
            }
        });
    }

    // 先用空白条目占位
    private void addBlankCommentToList(int count) {
        for (int i = 0; i < count; i++) {
            View comment = inflater.inflate(R.layout.list_item_comment, null);
            commentList.addView(comment);
        }
    }

    /**
     * Builds one list row with name, relative time, text and avatar, and a delete control for the
     * viewer's own comments.
     */
    private void addCommentToList(final PhotoComment commentData, boolean isNew, final int position) {
        View comment = inflater.inflate(R.layout.list_item_comment, null);


        TextView nickName = (TextView) comment.findViewById(R.id.nick_name);
        nickName.setText(commentData.getNickName());

        TextView postTime = (TextView) comment.findViewById(R.id.post_time);
        postTime.setText(TimeUtil.getTimeTips(commentData.getLastModify()));

        TextView content = (TextView) comment.findViewById(R.id.comment_content);
        content.setText(commentData.getContent());
        RoundImageView logoView = (RoundImageView) comment.findViewById(R.id.logo);
        String logo = commentData.getLogo();
        ImageLoader.getInstance().displayImage(logo, logoView);

        ImageView delComment = (ImageView)comment.findViewById(R.id.del_comment);


        // Delete is offered only when the comment's uid equals the login uid and the comment id
        // and both uids are nonzero.
        if ( commentData.getUid() == AppData.getInstance().getLoginUser().getUid()
                && commentData.getCommentId()!=0&&commentData.getUid()!=0&& AppData.getInstance().getLoginUser().getUid()!=0) {
            delComment.setVisibility(View.VISIBLE);
            delComment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    delComment(commentData, position);
                }
            });

        }else
            delComment.setVisibility(View.GONE);
        CommentTag tag=new CommentTag();
        tag.position=position;
        comment.setTag(tag);
        commentList.addView(comment);
        comment.startAnimation(fadeIn);

        //链接个人用户页
        logoView.setOnClickListener(new HostUserClickListener(commentData));
        nickName.setOnClickListener(new HostUserClickListener(commentData));
    }

    /**
     * position is the index in the loaded array, fixed at creation; rows are not renumbered after
     * a deletion, so tags stay distinct until the next load.
     */
    private static final class CommentTag{

        private int position;

    }

    /**
     * Asks the server to delete the comment, then removes the matching row and refreshes the
     * photo.
     */
    private void delComment(final PhotoComment photoComment,final int position) {
        List<FormEntry> list = Arrays.asList(new FormEntry(FormEntry.Type.String, "commentId", ""+photoComment.getCommentId()),
                new FormEntry(FormEntry.Type.String, "uid", "" + photoComment.getUid()),
                new FormEntry(FormEntry.Type.String, "photoId", "" + photoComment.getPhotoId()));
        AsyncHttp.post("http://m.photoapp.example/service/photo/photo/delComment", list, new AsyncHttp.Callback() {
            @Override
            public void onResult(String url, boolean success, int mStatusCode, String result) {
                if (success && mStatusCode == 200) {
                    JsonNode jsonNode = JsonUtil.nativeJsonObjectFromString(result);
                    if (jsonNode.get("result").asBoolean()){
                        Toast.makeText(CommentMainActivity.this, "\u522a\u9664\u6210\u529f", Toast.LENGTH_SHORT).show();
                        //删除对应的评论显示
                        int count = commentList.getChildCount();
                        // Removes the first row whose tag matches the position; untagged
                        // placeholder rows are skipped.
                        for(int i=0; i < count ; i++){
                            if (commentList.getChildAt(i).getTag() != null  ){
                                CommentTag tag=(CommentTag) commentList.getChildAt(i).getTag();
                                if (tag.position==position) {
                                    commentList.removeViewAt(i);
                                    break;
                                }
                            }
                        }
                        // The refresh also redraws the comment count through initEditinfo.
                        updateTop10CommentsAfterAddOrDel();

                    } else {
                        Toast.makeText(CommentMainActivity.this, "\u522a\u9664\u5931\u8d25", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(CommentMainActivity.this, getResources().getString(R.string.toast_timeline_networkerror), 2).show();
                }
            }
        });
    }

    /**
     * Lets the praise timer thread show a toast on the handler's thread.
     */
    private void toastShowInHandler(final String info){
        if (handler==null)
            handler=new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                CommentMainActivity.this.ToastShow(info);
            }});
    }

    /**
     * Reports count praises in one request; the reply is not used, as the local counts were
     * already raised.
     */
    private void praisePhoto(View v, PhotoData data, int count) {
        //点赞
        String url = "http://m.photoapp.example/service/photo/"+String.format("photo/praisePhoto?uid=%d&toUid=%d&photoId=%d&num=%d",
                AppData.getInstance().getLoginUser().getUid(),
                data.getUid(),
                data.getPhotoId(),
                count);
        AsyncHttp.get(url, new AsyncHttp.Callback() {
            @Override
            public void onResult(String url, boolean success, int mStatusCode, String result) {
                if (success && mStatusCode == 200) {
                    JsonNode jsonNode = JsonUtil.nativeJsonObjectFromString(result);
                    if (jsonNode.get("result").asBoolean()){

                    }
                }
            }
        });
    }

    /**
     * Posted through the handler because the praise timer calls it from its own thread.
     */
    private void changePraiseCount(final TextView praiseNum, final int count){
        if(handler==null)
            handler=new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
            praiseNum.setText(count+"");
            }});
    }
    private void changePraiseIcon(final ImageView praiseIcon, final Drawable icon) {
        if(handler==null)
            handler=new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                praiseIcon.setImageDrawable(icon);
            }
        });
    }




    /**
     * Opens the author's page: MeActivity for the viewer, otherwise FriendActivity after looking
     * up whether the viewer follows the author.
     */
    private class HostUserClickListener implements View.OnClickListener {
        private PhotoComment photoComment;

        public HostUserClickListener(PhotoComment photoComment) {
            this.photoComment = photoComment;
        }

        @Override
        public void onClick(View v) {
            if (photoComment.getUid() == AppData.getInstance().getLoginUser().getUid()) {
                Intent intent = new Intent(CommentMainActivity.this, MeActivity.class);
                CommentMainActivity.this.startActivity(intent);
            } else {
                final Intent intent = new Intent(CommentMainActivity.this, FriendActivity.class);
                intent.putExtra("friend_user_id", photoComment.getUid());
                //判断是否关注
                List<FormEntry> paramsList = new ArrayList<FormEntry>();
                paramsList.add(new FormEntry(FormEntry.Type.String, "uid", "" + AppData.getInstance().getLoginUser().getUid()));
                paramsList.add(new FormEntry(FormEntry.Type.String, "targetUids", "" + photoComment.getUid()));
                AsyncHttp.post("http://m.photoapp.example/service/photo/uinfo/targetfinfo", paramsList, new AsyncHttp.Callback() {
                    @Override
                    public void onResult(String url, boolean success, int mStatusCode, String result) {

                        if (success && mStatusCode == 200) {
                            JsonNode jsonNode = JsonUtil.nativeJsonObjectFromString(result);
                            if (jsonNode.get("result").asBoolean()) {
                                try {
                                    // The data map is keyed by the uid as a string and its value
                                    // compared as text to "true"; a missing key makes toString
                                    // throw, which is caught and shown as a network error.
                                    Map datas = JsonUtil.jsonNode2Object(jsonNode.get("data"), Map.class);
                                    boolean isFollow = datas.get("" + photoComment.getUid()).toString().equals("true");
                                    intent.putExtra("isfollow", isFollow);
                                    // FriendActivity is started only on this path; every failure
                                    // shows a toast instead.
                                    CommentMainActivity.this.startActivity(intent);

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
    }



    private class PhotoEditClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            new PopupMenu(v.getContext(), v);
            final View popupWindow_view;
            // The photo owner gets the delete menu, everyone else the report menu.
            if (AppData.getInstance().getLoginUser().getUid() ==   photoData.getUid()) {
                popupWindow_view = getLayoutInflater().inflate(R.layout.list_item_photo_menu_del, null, false);
            } else {
                popupWindow_view = getLayoutInflater().inflate(R.layout.list_item_photo_menu_report, null, false);
            }

            // The PopupWindow is created once, focusable, and kept in the field.
            if (popupWindow == null) {
                popupWindow = new PopupWindow(popupWindow_view, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
            }

            //显示更多菜单
            popupWindow.showAsDropDown(v);

            popupWindow_view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (popupWindow != null && popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }
                    return false;
                }
            });

            //评论开关
            final TextView toggleComment = (TextView) popupWindow_view.findViewById(R.id.photo_comment_hide);
            toggleComment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Flips the pinned comments, relabels the item and closes the menu.
                    if (!isTop10Hide) {
                        CommentMainActivity.this.hideTop10Comment();
                        toggleComment.setText(getResources().getString(R.string.showcomment));
                        isTop10Hide = true;
                    } else {
                        CommentMainActivity.this.showTop10Comments();
                        toggleComment.setText(getResources().getString(R.string.hidecomment));
                        isTop10Hide = false;
                    }

                    if (popupWindow != null) {
                        popupWindow.dismiss();
                    }
                }
            });

            //图片删除或举报
            if (AppData.getInstance().getLoginUser().getUid() ==   photoData.getUid()) {
                popupWindow_view.findViewById(R.id.photo_del).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        doDel(photoData, v);
                    }
                });
            } else {
                popupWindow_view.findViewById(R.id.photo_report).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        doReport(photoData, v);
                    }
                });
            }
        }
    }


    /**
     * Asks for confirmation before deleting; the dialog cannot be cancelled by back or outside
     * taps.
     */
    private void doDel(final PhotoData data, final View view) {

        AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
        builder.setCancelable(false)
                .setTitle(R.string.tips)
                .setMessage(view.getContext().getString(R.string.delete_photo_message));

        // Confirm sits on the negative button and cancel on the neutral one.
        builder.setNegativeButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deletePhoto(data, view);
            }
        });

        builder.setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Same confirmation flow as doDel, with a message that includes the photo owner's nickname.
     */
    private void doReport(final PhotoData data,final  View view) {

        AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
        builder.setCancelable(false)
                .setTitle(R.string.tips)
                .setMessage(view.getContext().getString(R.string.report_photo_message, data.getNickName()));

        builder.setNegativeButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                reportPhoto(data, view);
            }
        });

        builder.setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Reports the photo with type "1"; on success the activity closes with the position so the
     * caller drops the card.
     */
    private void reportPhoto(final PhotoData data, final View view) {
        final ProgressDialog dialog = ProgressDialog.show(this, "", getResources().getString(R.string.process_tips));

        AppUser loginUser = AppData.getInstance().getLoginUser();
        List<FormEntry> paramsList = new ArrayList<FormEntry>();
        paramsList.add(new FormEntry(FormEntry.Type.String, "fromUid", "" + loginUser.getUid()));
        paramsList.add(new FormEntry(FormEntry.Type.String, "toUid", "" + data.getUid()));
        paramsList.add(new FormEntry(FormEntry.Type.String, "photoId", "" + data.getPhotoId()));
        paramsList.add(new FormEntry(FormEntry.Type.String, "type", "1"));

        AsyncHttp.post("http://m.photoapp.example/service/photo/photo/reportPhoto", paramsList,
                new AsyncHttp.Callback() {
                    @Override
                    public void onResult(String url, boolean success, int mStatusCode, String result) {
                        dialog.dismiss();

                        if (success && mStatusCode == 200) {
                            JsonNode jsonNode = JsonUtil.nativeJsonObjectFromString(result);
                            if (jsonNode.get("result").asBoolean()) {
                                //通知主界面去掉这个卡片
                                CommentMainActivity.this.delOrReportToMain();
                            } else {
                                ToastShow(jsonNode.get("desc").asText());
                            }
                        } else {
                            ToastShow(getResources().getString(R.string.toast_timeline_networkerror));
                        }
                        // Closes the menu; the cast of the view's parent may fail, and any
                        // exception here is swallowed.
                        try{
                            if (popupWindow != null) {
                                popupWindow.dismiss();
                            }
                            PopupWindow popWindow = (PopupWindow)view.getParent();
                            popWindow.dismiss();
                        }catch(Exception e){}
                    }
                }
        );
    }

    /**
     * Deletes the photo; success closes the activity the same way reportPhoto does.
     */
    private void deletePhoto(final PhotoData data, final View view) {
        final ProgressDialog dialog = ProgressDialog.show(this, "", getResources().getString(R.string.process_tips));

        AppUser loginUser = AppData.getInstance().getLoginUser();
        List<FormEntry> paramsList = new ArrayList<FormEntry>();
        paramsList.add(new FormEntry(FormEntry.Type.String, "uid", "" + loginUser.getUid()));
        paramsList.add(new FormEntry(FormEntry.Type.String, "photoId", "" + data.getPhotoId()));

        AsyncHttp.post("http://m.photoapp.example/service/photo/photo/deletePhoto", paramsList,
                new AsyncHttp.Callback() {
                    @Override
                    public void onResult(String url, boolean success, int mStatusCode, String result) {
                        dialog.dismiss();

                        if (success && mStatusCode == 200) {
                            JsonNode jsonNode = JsonUtil.nativeJsonObjectFromString(result);
                            if (jsonNode.get("result").asBoolean()) {
                                //通知主界面去掉这个卡片
                                CommentMainActivity.this.delOrReportToMain();
                             } else {
                                ToastShow(jsonNode.get("desc").asText());
                            }
                        } else {
                            ToastShow(getResources().getString(R.string.toast_timeline_networkerror));
                        }

                        // Same popup cleanup as in reportPhoto, with exceptions swallowed.
                        try{
                            if (popupWindow != null) {
                                popupWindow.dismiss();
                            }
                            PopupWindow popWindow = (PopupWindow)view.getParent();
                            popWindow.dismiss();
                        }catch(Exception e){}
                    }
                }
        );
    }

    /**
     * Trims, then removes carriage returns, newlines and tabs; inner spaces stay, e.g. "  hi\n
     * there " becomes "hi there"; null stays null.
     */
    private String removeWhiteSpace(String text){
        return ( text!=null )? text.trim().replaceAll("\\r|\\n|\\t","" ) : text;
    }

    /**
     * Shared by the menu listener and the delete and report dialogs.
     */
    private PopupWindow popupWindow;
    /**
     * A short press praises once; a hold praises every 500 ms after the first second; all praises
     * from one press are sent in one request on release.
     */
    private class PraiseOnTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            boolean ret = false;
            final int maxPraiseCount= getResources().getInteger(R.integer.praise_max_num);
            final String	tip_praiselimit=getResources().getString(R.string.tip_praiselimit);

            // Returning true on DOWN keeps the UP and CANCEL events coming to this listener.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                ViewCompat.setBackground(v,v.getResources().getDrawable(R.color.gray_part) );

                beginTime = System.currentTimeMillis();
                // Any timer from a previous press is stopped before a new one starts.
                if (timer!=null) {
                    timer.cancel();
                    timer=null;
                }
                timer = new Timer();

                praisCount=0;
                color_change_flag=false;
                // 长按时每500毫秒自动点赞一次
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // The limit is per viewer: once selfPraiseNum+1 would exceed the resource
                        // maximum, a toast is shown and this task stops.
                        if (photoData.getSelfPraiseNum()+1>maxPraiseCount)  {
                            toastShowInHandler(tip_praiselimit);
                            cancel();
                        }else {
                            praisCount++;
                            if (!color_change_flag) {
                                CommentMainActivity.this.changePraiseIcon(CommentMainActivity.this.praiseIcon, getResources().getDrawable(R.drawable.ic_favorite_colored_18dp));
                                color_change_flag = true;
                            }
                            photoData.setPraiseNum(photoData.getPraiseNum() + 1);
                            photoData.setSelfPraiseNum(photoData.getSelfPraiseNum() + 1);
                            CommentMainActivity.this.changePraiseCount(photoPraiseNum, photoData.getPraiseNum());
                        }
                    }
                }, 1000, 500);
                ret = true;
            } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                ViewCompat.setBackground(v,v.getResources().getDrawable(R.color.transparent_background) );
                // A null timer means no press is pending, so nothing is sent.
                if(timer!=null) {
                    timer.cancel();
                    timer=null;
                    final Long nowTime = System.currentTimeMillis();
                    // Release within 1000 ms is a short press; a CANCEL in that window sends
                    // nothing.
                    if (nowTime - beginTime <= 1000) {
                        if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                            return true;// 滑动取消，不算短按
                        }
                        if (photoData.getSelfPraiseNum()+1>maxPraiseCount)  {
                            ToastShow(tip_praiselimit);
                            return true;
                        }
                        CommentMainActivity.this.changePraiseIcon(CommentMainActivity.this.praiseIcon, getResources().getDrawable(R.drawable.ic_favorite_colored_18dp));

                        // A short press always sends exactly one praise.
                        praisCount = 1;
                        photoData.setPraiseNum(photoData.getPraiseNum() + 1);
                        photoData.setSelfPraiseNum(photoData.getSelfPraiseNum() + 1);
                        CommentMainActivity.this.changePraiseCount(photoPraiseNum, photoData.getPraiseNum());
                    }
                    // A hold that ends in CANCEL still sends whatever it gathered.
                    praisePhoto(v, photoData, praisCount);

                    Log.i("praiseauto", "praiscount:" + praisCount);

                }
                ret = true;
            }
            return ret;
        }
    }

    private class CommentInputTextWatcher implements TextWatcher{

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // While a post has just succeeded, text changes (the input being cleared) leave the
            // preview untouched.
            if ( !hasNewCommentSucc  ) { //防止上次发表引起预览显示
                if(s.toString()!=null  && s.length()>0 ) {

                    commentTextPreview.setText(s.toString());
                    setCommentPreviewColor();
                }
                else{
                    // Empty input restores the gray hint.
                    commentTextPreview.setText(getResources().getString(R.string.hint_comment_preview));
                    commentTextPreview.setTextColor(getResources().getColor(R.color.gray));
                }
            }
        }

    }
    private class CommentOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Text is cleaned by removeWhiteSpace, then rejected if empty or longer than 10
            // characters, so 11 characters shows the length toast.
            if(v.getId() == R.id.send_comment_btn){

                String text= removeWhiteSpace(inputCommentText.getText().toString());
                if (text==null||text.length()==0)
                    Toast.makeText(CommentMainActivity.this, getResources().getString(R.string.toast_comment_empty), 3).show();
                else if (text.length()>10) {
                    Toast.makeText(CommentMainActivity.this, getResources().getString(R.string.toast_comment_length), 3).show();
                }else
                    submitComment(text);

            }

            if(v.getId()==R.id.photo_comment_input) {

                // Tapping the input outside edit mode enters it.
                if (!editable) {
                    toggleEditStatus(true);
                }
            }
        }
    }
    /**
     * Touches on the comment list go to the gesture detector; outside edit mode other views handle
     * their own touches so they scroll; in edit mode the gesture detector takes over.
     */
    private class PhotoOnTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            boolean ret = true;
            if(v.getId() == R.id.comment_list){
                ret = gestureDetector.onTouchEvent(event);
            }
            else if ( v.getId() == R.id.photo_content && !editable){
               // Remembers the tap so edit mode places the preview there.
               specialEx=event.getX();
               specialEy=event.getY();
               toggleEditStatus(true);
           }
            else if(!editable)
                ret=v.onTouchEvent(event);  //使textview能滚动
            else  ret = gestureDetector.onTouchEvent(event);
            return ret;
        }
    }

    /**
     * Only onScroll acts; every other callback returns false or does nothing.
     */
    private class PhotoGestureListener implements android.view.GestureDetector.OnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) { return false; }

        @Override
        public void onShowPress(MotionEvent e) {}

        @Override
        public boolean onSingleTapUp(MotionEvent e) { return false; }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // The first event can be null, so the gesture is ignored then.
            if (e1==null || e2 == null)
                return false;
            boolean ret = false;

            float xSpan = Math.abs(e2.getX() - e1.getX());
            float ySpan = Math.abs(e2.getY() - e1.getY());

            // 从左边缘向右滑动返回
            if (Math.abs(xSpan) > Math.abs(ySpan)
                    && Math.abs(xSpan) > 100
                    && e1.getX()-e2.getX() < 0
                    && e1.getRawX() < 30
                    ) {
                backToMain();
                ret = true;
            }
            else if (Math.abs(ySpan) > Math.abs(xSpan) && Math.abs(ySpan) > 100) {
                toggleEditStatus(false);
                if(e2.getY() - e1.getY() > 0){
                    // Posted so the scroll runs after the layout change from leaving edit mode.
                    scrollView.post(new Runnable(){
                        @Override
                        public void run() {
                            scrollView.fullScroll(View.FOCUS_UP);
                        }});
                }else {
                    scrollView.post(new Runnable(){
                        @Override
                        public void run() {
                            scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                        }});

                }
                ret = true;
            }

            return ret;
        }

        @Override
        public void onLongPress(MotionEvent e) {}

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) { return false; }
    }

    /**
     * Margin-based drag: each move adds the raw-coordinate delta since the previous event to the
     * stored margins and keeps the preview inside photoView.
     */
    private class CommentPreviewOnTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            boolean ret = true;

            if (editable) {
                if (event.getAction() == MotionEvent.ACTION_DOWN){
                    // DOWN records the raw position as the drag base and keeps x and y inside
                    // photoView before updating the full-size spot.
                    int left = photo_linLayoutParams.leftMargin;
                    x=event.getRawX();
                    y=event.getRawY();
                    lastX = (int) event.getRawX();
                    lastY = (int) event.getRawY();
                    if ( x+v.getWidth() > photoView.getWidth())
                        x=(float) (photoView.getWidth()-v.getWidth());
                    if ( x<0)
                        x=0f;
                    if ( y+v.getHeight() > photoView.getHeight())
                        y=(float) (photoView.getHeight()-v.getHeight());
                    if ( y<0)
                        y =0f;

                    resetPosition(x, y);
                    ret = false;

                } else if ((event.getAction() == MotionEvent.ACTION_MOVE)
                        || event.getAction() == MotionEvent.ACTION_UP){
                    // E.g. lastXmargin 300 and a 40 px move right give x=340 unless that pushes
                    // the preview past photoView's right edge.
                    int dx = (int) (event.getRawX() - lastX);
                    int dy = (int) (event.getRawY() - lastY);

                    FrameLayout.LayoutParams params= (FrameLayout.LayoutParams) commentTextPreview.getLayoutParams();
                    x=(float) lastXmargin+dx;
                    y=(float) lastYmargin+dy;

                    if ( x+v.getWidth()>photoView.getWidth()  )
                        x=(float) (photoView.getWidth()-v.getWidth());
                    if ( x < 0)
                        x=0f;
                    if ( y+v.getHeight()> photoView.getHeight()  )
                        y=(float) (photoView.getHeight()-v.getHeight());
                    if ( y < 0)
                        y =0f;

                    params.leftMargin=x.intValue();
                    params.topMargin=y.intValue();
                    commentTextPreview.setLayoutParams(params);
                    lastX = (int) event.getRawX();
                    lastY = (int) event.getRawY();
                    lastXmargin=params.leftMargin;
                    lastYmargin=params.topMargin;
                    resetPosition(x, y);
                } else {
                    ret = false;
                }
            }
            return ret;

        }
    }

    /**
     * Drags the preview in edit mode by laying it out directly, keeping it inside photoView, and
     * commits the spot on release.
     */
    private class CommentPreviewOnTouchListener1 implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            boolean ret = true;
            if (editable) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        lastX = (int) event.getRawX();
                        lastY = (int) event.getRawY();
                        break;

                    case MotionEvent.ACTION_MOVE:

                        int dx =(int) event.getRawX() - lastX;
                        int dy =(int) event.getRawY() - lastY;

                        // The new bounds are the old ones shifted by the raw movement since the
                        // previous event.
                        int l = v.getLeft() + dx;
                        int b = v.getBottom() + dy;
                        int r = v.getRight() + dx;
                        int t = v.getTop() + dy;

                        // 下面判断移动是否超出照片范围
                        if (l < 0) {
                            l = 0;
                            r = l + v.getWidth();
                        }
                        if (r > photoView.getWidth()) {
                            r = photoView.getWidth();
                            l = r - v.getWidth();
                        }
                        if (t < 0) {
                            t = 0;
                            b = t + v.getHeight();
                        }
                        if (b > photoView.getHeight()) {
                            b = photoView.getHeight();
                            t = b - v.getHeight();
                        }

                        // layout() moves the view now; a later layout pass would put it back at
                        // its margins, which is why UP writes the margins.
                        v.layout(l, t, r, b);
                        lastX = (int) event.getRawX();
                        lastY = (int) event.getRawY();
                        x =(float) l;
                        y =(float) t;
                        resetPosition(x, y);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        // Commits the dragged spot as margins so it survives the next layout.
                        resetCommentPreviewLoc(x, y);
                        break;
                }
                ret = false;
            }
            return ret;

        }
    }



    /**
     * A tap (under 10 px horizontal movement) places the preview; a larger drag in edit mode
     * leaves edit mode. It always returns true, so photoView gets the whole gesture.
     */
    private class PhotoViewOnTouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            // getAction 对应的动作值
            // ACTION_DOWN : 0  ACTION_UP:  1
            // ACTION_MOVE:2  ACTION_CANCEL:3

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:

                    downx= (int)event.getX();
                    break;
                case MotionEvent.ACTION_UP:

                    upx= (int)event.getX();

                    // Only horizontal movement is checked; a purely vertical drag still counts as
                    // a tap.
                    if (Math.abs(downx-upx)<10 ) {

                        specialEx=event.getX();
                        specialEy=event.getY();
                        initNormalSize();
                        {//防止从边界到再到缩略图中造成bigX或BigY越界
                            // Keeps the tap far enough from the right and bottom edges for the
                            // preview, scaled to full-size units, to fit: with preview width 200,
                            // full 1060 and small 1040 that is about 203.8, so a tap at 1000
                            // becomes about 856.2.
                            if (specialEx+(float)commentTextPreview.getWidth()*bigPhotoSize/smallPhotoSize>bigPhotoSize )
                                specialEx=bigPhotoSize-(float)commentTextPreview.getWidth()*bigPhotoSize/smallPhotoSize;
                            if ( specialEy+(float)commentTextPreview.getHeight()*bigPhotoSize/smallPhotoSize>bigPhotoSize )
                                specialEy=bigPhotoSize-(float)commentTextPreview.getHeight()*bigPhotoSize/smallPhotoSize;
                        }

                        // Outside edit mode the tap is on the full-size photo and is carried into
                        // edit mode; inside it the tap is on the small photo and moves the preview
                        // at once.
                        if (!editable) {
                            toggleEditStatus(true);
                            posInit = true;
                            isSmallClick=false;
                        }
                        else {
                            isSmallClick=true;
                            resetCommentWhenSmallClick(specialEx,specialEy);
                            specialEx=-1;specialEy=-1;
                        }


                    }else if (editable) {

                         toggleEditStatus(false);

                    }
                    break;
                default:
                    break;
            }

            return true;

        }
    }


}
