/*
 * Tests the message screens fed by the main feed's poll. Another account follows, praises and
 * comments, and pulling the feed down stores the messages and switches the unread icon. The
 * messages screen then summarises system and photo messages with counts. Its rows start the
 * photo-message and system-message lists for a result, and those lists open the photo detail, the
 * friend page or a web page. Leaving a list with back clears its summary. The other tests cover
 * the system empty state and that messages stored for one account are not shown to the next.
 */
package com.yy.vip.app.photo.activity;

import static com.yy.vip.app.photo.AppTestSupport.await;
import static com.yy.vip.app.photo.AppTestSupport.call;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.yy.androidlib.widget.pulltorefresh.PullToRefreshListView;
import com.yy.vip.app.photo.AppTestSupport;
import com.yy.vip.app.photo.R;
import com.yy.vip.app.photo.commons.bean.AppUser;
import com.yy.vip.app.photo.commons.bean.PhotoData;
import com.yy.vip.app.photo.commons.bean.SysMsgType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import stub.photo.PhotoServer;

@RunWith(RobolectricTestRunner.class)
public class MessageActivityTest {

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Looking up through the decor view resolves the id anywhere in the window.
     */
    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /**
     * The list inside the pull-to-refresh widget is the one whose rows are read by position.
     */
    private static View row(Activity activity, int list, int position) throws Exception {
        ListView rows = ((PullToRefreshListView) activity.findViewById(list)).getRefreshableView();
        return AppTestSupport.row(rows, position);
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        // Runs work posted during creation, such as loading stored messages, before the activity
        // is handed back.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return activity;
    }

    /** Pulls the feed down; its poll brings the new messages in and lights the unread icon. */
    private static void pollMessages(MainActivity main) throws Exception {
        AppTestSupport.pullDown(main.findViewById(R.id.latest_photo));
        ImageView icon = (ImageView) main.findViewById(R.id.msg_click);
        // Robolectric records the resource a drawable was created from, so the icon switch can be
        // checked by resource id.
        await(() -> shadowOf(icon.getDrawable()).getCreatedFromResId() == R.drawable.msg_unread_icon);
    }

    /** The screen started for a result (also taken off the queue of started screens). */
    private static ShadowActivity.IntentForResult startedForResult(Activity activity) {
        // A start for a result is recorded in both queues; draining the plain one keeps later
        // getNextStartedActivity calls from returning this intent.
        shadowOf(activity).getNextStartedActivity();
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    /** Leaves a list screen with the back key and hands its result to the messages screen. */
    private static void back(Activity list, MessageActivity messages, ShadowActivity.IntentForResult started) {
        list.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(true, list.isFinishing());
        // Robolectric does not route the result itself, so the list's result code is fed into the
        // messages screen's onActivityResult under the original request.
        shadowOf(messages).receiveResult(started.intent, shadowOf(list).getResultCode(), null);
    }

    /** Another account follows, praises and comments; the feed's poll stores it; the messages screens show it. */
    @Test
    public void messagesFromThePollOpenThePhotoTheFriendAndALink() throws Exception {
        AppTestSupport.freshApp();
        AppUser me = AppTestSupport.loginNewUser("小何");
        AppUser fan = AppTestSupport.register("阿宝", AppTestSupport.newPhone(), "abc123");
        long photo = AppTestSupport.upload(me, "花");
        MainActivity main = open(MainActivity.class, new Intent());
        // Lets the feed's first load finish before the other account acts, so the later poll
        // brings the messages in as new.
        AppTestSupport.settle(500);
        call("photo/followUser", "uid", "" + fan.getUid(), "toUid", "" + me.getUid(), "type", "1");
        call("photo/praisePhoto", "uid", "" + fan.getUid(), "photoId", "" + photo, "num", "3");
        call("photo/addComment", "uid", "" + fan.getUid(), "photoId", "" + photo, "content", "好看");
        pollMessages(main);
        main.findViewById(R.id.msg_click_linearlayout).performClick();
        MessageActivity messages = open(MessageActivity.class, shadowOf(main).getNextStartedActivity());
        assertEquals("阿宝关注了你", text(messages, R.id.system_msg));
        // One follow gives a system count of 1; the praise and the comment together give a photo
        // count of 2, with the comment as the summary line.
        assertEquals("1", text(messages, R.id.sys_msg_count));
        assertEquals("阿宝评论了你的照片", text(messages, R.id.photo_msg));
        assertEquals("2", text(messages, R.id.photo_msg_count));

        messages.findViewById(R.id.photomsg_lay).performClick();
        ShadowActivity.IntentForResult started = startedForResult(messages);
        // The photo-message list is started with request code 11; the system list below uses 10.
        assertEquals(11, started.requestCode);
        PhotoMsgActivity photoMsgs = open(PhotoMsgActivity.class, started.intent);
        // The comment, sent after the praise, is row 0 and the praise is row 1.
        View comment = row(photoMsgs, R.id.sl_photomsg, 0);
        assertEquals("评论了你的照片", text(comment, R.id.txt_mode));
        assertEquals("好看", text(comment, R.id.msg_content));
        View praise = row(photoMsgs, R.id.sl_photomsg, 1);
        assertEquals("赞了你的照片", text(praise, R.id.txt_mode));
        // The praise sent with num 3 is shown as plus three.
        assertEquals("+3", text(praise, R.id.photo_prais_count));
        comment.findViewById(R.id.photo_content).performClick();
        // The photo click starts the detail only after further work, so the test waits; the logo
        // click below starts the friend page at once.
        await(() -> shadowOf(photoMsgs).peekNextStartedActivity() != null);
        Intent detail = shadowOf(photoMsgs).getNextStartedActivity();
        assertEquals(CommentMainActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(photo, ((PhotoData) detail.getSerializableExtra("photoData")).getPhotoId());
        praise.findViewById(R.id.photomsg_logo).performClick();
        Intent friend = shadowOf(photoMsgs).getNextStartedActivity();
        assertEquals(FriendActivity.class.getName(), friend.getComponent().getClassName());
        assertEquals(fan.getUid(), friend.getLongExtra("friend_user_id", 0));
        back(photoMsgs, messages, started);
        assertEquals(messages.getString(R.string.empty_likes_and_comments), text(messages, R.id.photo_msg));
        // After the result the photo summary falls back to its empty text and the count is hidden.
        assertEquals(View.GONE, messages.findViewById(R.id.photo_msg_count).getVisibility());

        // the operator sends a link message; the feed's next poll stores it
        PhotoServer.sendSystemMessage(me.getUid(), SysMsgType.SYS_LINK, "http://m.photoapp.example/event.html|摄影大赛");
        pollMessages(main);
        messages.findViewById(R.id.sysmsg_lay).performClick();
        started = startedForResult(messages);
        assertEquals(10, started.requestCode);
        SysMsgActivity sysMsgs = open(SysMsgActivity.class, started.intent);
        // The newer link message is row 0, above the earlier follow message at row 1.
        assertEquals("摄影大赛", text(row(sysMsgs, R.id.sl_sysmsg, 0), R.id.sys_msg));
        row(sysMsgs, R.id.sl_sysmsg, 0).findViewById(R.id.sys_msg).performClick();
        Intent web = shadowOf(sysMsgs).getNextStartedActivity();
        assertEquals(WebBrowserActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://m.photoapp.example/event.html", web.getStringExtra("url"));
        assertEquals("摄影大赛", web.getStringExtra("title"));
        View follow = row(sysMsgs, R.id.sl_sysmsg, 1);
        assertEquals("阿宝关注了你", text(follow, R.id.sys_msg));
        // Tapping a follow message opens the follower's friend page.
        follow.findViewById(R.id.sys_msg_lay).performClick();
        assertEquals(fan.getUid(), shadowOf(sysMsgs).getNextStartedActivity().getLongExtra("friend_user_id", 0));
        back(sysMsgs, messages, started);
        assertEquals(messages.getString(R.string.empty_system_notification), text(messages, R.id.system_msg));
    }

    /** With no system messages stored, the list shows the system-message empty state. */
    @Test
    public void noSystemMessagesShowTheirOwnEmptyState() throws Exception {
        AppTestSupport.freshApp();
        AppTestSupport.loginNewUser("小董");
        // A fresh app with a new login has no stored messages, so the list shows the system empty
        // tip and icon.
        SysMsgActivity sysMsgs = open(SysMsgActivity.class, new Intent());
        View empty = sysMsgs.findViewById(R.id.empty_include);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(sysMsgs.getString(R.string.empty_system_notification), text(empty, R.id.empty_desc));
        assertEquals(R.drawable.illustration_notifications_empty,
                shadowOf(((ImageView) empty.findViewById(R.id.empty_icon)).getDrawable()).getCreatedFromResId());
    }

    /** Messages stored for one account are not shown to the next account that logs in on the phone. */
    @Test
    public void anotherAccountsMessagesAreNotShown() throws Exception {
        AppTestSupport.freshApp();
        AppUser first = AppTestSupport.loginNewUser("小甲");
        AppUser fan = AppTestSupport.register("阿乙", AppTestSupport.newPhone(), "abc123");
        long photo = AppTestSupport.upload(first, "树");
        MainActivity main = open(MainActivity.class, new Intent());
        AppTestSupport.settle(500);
        call("photo/followUser", "uid", "" + fan.getUid(), "toUid", "" + first.getUid(), "type", "1");
        call("photo/praisePhoto", "uid", "" + fan.getUid(), "photoId", "" + photo, "num", "1");
        pollMessages(main);

        // A second login in the same app state must not see the first account's stored messages;
        // both lists show their empty states.
        AppTestSupport.loginNewUser("小丙");
        SysMsgActivity sysMsgs = open(SysMsgActivity.class, new Intent());
        assertEquals(View.VISIBLE, sysMsgs.findViewById(R.id.empty_include).getVisibility());
        PhotoMsgActivity photoMsgs = open(PhotoMsgActivity.class, new Intent());
        assertEquals(View.VISIBLE, photoMsgs.findViewById(R.id.empty_include).getVisibility());
    }
}
