package com.yy.vip.app.photo.activity;

import static com.yy.vip.app.photo.AppTestSupport.await;
import static com.yy.vip.app.photo.AppTestSupport.row;
import static com.yy.vip.app.photo.AppTestSupport.touch;
import static com.yy.vip.app.photo.AppTestSupport.upload;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.yy.androidlib.widget.pulltorefresh.PullToRefreshListView;
import com.yy.vip.app.photo.AppTestSupport;
import com.yy.vip.app.photo.R;
import com.yy.vip.app.photo.adapter.PhotoListAdapter;
import com.yy.vip.app.photo.commons.bean.AppUser;
import com.yy.vip.app.photo.commons.bean.PhotoMsgItem;
import com.yy.vip.app.photo.commons.bean.PhotoMsgType;
import com.yy.vip.app.photo.commons.bean.SysMsgType;
import com.yy.vip.app.photo.commons.bean.SystemMsgItem;
import com.yy.vip.app.photo.persistence.PhotoMsgPersistence;
import com.yy.vip.app.photo.persistence.PhotoSQLiteOpenHelper;
import com.yy.vip.app.photo.persistence.SysMsgPersistence;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * Feed screen tests, run against the stub server reached through AppTestSupport.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedTest {

    /**
     * Set by startFeed, or directly by a test that drives the lifecycle itself. tearDown closes
     * whatever was built.
     */
    private ActivityController<MainActivity> controller;
    private ListView list;
    private PhotoListAdapter adapter;

    /**
     * Opens the feed through the full lifecycle and waits for the first page, so callers can read
     * list and adapter at once.
     */
    private MainActivity startFeed() throws Exception {
        AppTestSupport.initImageLoader();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        PullToRefreshListView refresh = (PullToRefreshListView) controller.get().findViewById(R.id.latest_photo);
        list = refresh.getRefreshableView();
        // The list hands back a header wrapper around the feed adapter, so adapter positions count
        // photos only.
        adapter = (PhotoListAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        // The first page arrives asynchronously, so a count read before this can still be 0.
        await(() -> adapter.getCount() > 0);
        return controller.get();
    }

    @After
    public void tearDown() {
        // Null when a test fails before the activity is built.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void feedShowsLatestWithOverlaysRefreshesOnPullAndPagesAtTheEnd() throws Exception {
        AppTestSupport.startServer();
        AppUser owner = AppTestSupport.register("owner", AppTestSupport.newPhone(), "abc123");
        // Eleven photos p0..p10 plus "top" make 12. That is two more than the first page of 10
        // holds, so a second page exists.
        for (int i = 0; i <= 10; i++) {
            upload(owner, "p" + i);
        }
        long top = upload(owner, "top");
        // The comment carries a position (20, 30), which is what turns it into an overlay on the
        // photo.
        AppTestSupport.call("photo/addComment", "uid", "" + owner.getUid(), "photoId", "" + top,
                "content", "hello", "x", "20", "y", "30");
        // The feed is read by an account other than the owner.
        AppTestSupport.loginNewUser("viewer");
        startFeed();

        assertEquals(10, adapter.getCount());
        assertEquals("top", adapter.getItem(0).getLabel());
        View row = row(list, 0);
        assertEquals("top", ((TextView) row.findViewById(R.id.photo_label)).getText().toString());
        assertEquals("owner", ((TextView) row.findViewById(R.id.nick_name)).getText().toString());
        assertEquals("1", ((TextView) row.findViewById(R.id.comment_num)).getText().toString());
        ViewGroup photo = (ViewGroup) row.findViewById(R.id.photo_container);
        // The overlay for the single comment sits at index 1.
        assertEquals(2, photo.getChildCount());
        assertEquals("hello", ((TextView) photo.getChildAt(1).findViewById(R.id.photoComment)).getText().toString());

        // a double tap on the title scrolls the list back to its top; a pull there loads page 1 again
        View title = controller.get().getSupportActionBar().getCustomView();
        title.performClick();
        title.performClick();
        // The scroll need not be done when the clicks return, hence the wait.
        await(() -> list.getFirstVisiblePosition() == 0);
        // This photo is uploaded after page 1 was shown, so only a reload can bring it in.
        final long newer = upload(owner, "newer");
        AppTestSupport.pullDown(controller.get().findViewById(R.id.latest_photo));
        await(() -> adapter.getItem(0).getPhotoId() == newer);
        // Still 10: the pull replaces page 1 rather than adding "newer" on top of the old rows.
        assertEquals(10, adapter.getCount());

        // scrolled to its end, the list appends page 2
        AppTestSupport.scrollToEnd(list);
        await(() -> adapter.getCount() > 10);
        // Page 1 is now newer, top, p10..p3, so p3 is its last row at 9. Page 2 begins with p2 at
        // 10, and p0 at 12 makes 13 rows.
        assertEquals("p3", adapter.getItem(9).getLabel());
        assertEquals("p2", adapter.getItem(10).getLabel());
        assertEquals("p0", adapter.getItem(12).getLabel());
    }

    /**
     * The poll's reply is stored under the host's uid and drives the unread icon. The counts then
     * go on to the messages screen.
     */
    @Test
    public void pendingMessagesLightTheUnreadIconAndAreKeptInSqlite() throws Exception {
        AppUser host = AppTestSupport.loginNewUser("host");
        long photo = upload(host, "mine");
        AppUser fan = AppTestSupport.register("fan", AppTestSupport.newPhone(), "abc123");
        AppTestSupport.call("photo/praisePhoto", "uid", "" + fan.getUid(), "toUid", "" + host.getUid(),
                "photoId", "" + photo, "num", "3");
        AppTestSupport.call("photo/addComment", "uid", "" + fan.getUid(), "photoId", "" + photo, "content", "nice");
        AppTestSupport.call("photo/followUser", "uid", "" + fan.getUid(), "toUid", "" + host.getUid(), "type", "1");
        // the poll's reply comes before the window, and with it the menu, is shown
        controller = Robolectric.buildActivity(MainActivity.class).create();
        MainActivity main = controller.get();
        // Opens the app's own database file, by its name from resources.
        PhotoSQLiteOpenHelper db = new PhotoSQLiteOpenHelper(main, main.getString(R.string.sqlite_dbname), null, 1);
        // Waits for the follow to be stored while the activity is only created, so the rest of the
        // lifecycle starts with the reply already in.
        await(() -> new SysMsgPersistence(db, main, host.getUid()).getSysMsgByHostUid().size() == 1);
        controller.start().postCreate(null).resume().visible();
        // The icon exists only once the menu has been built.
        await(() -> main.findViewById(R.id.msg_click) != null);

        final ImageView icon = (ImageView) main.findViewById(R.id.msg_click);
        await(() -> shadowOf(icon.getDrawable()).getCreatedFromResId() == R.drawable.msg_unread_icon);
        List<PhotoMsgItem> photoMsgs = new PhotoMsgPersistence(main, db, host.getUid()).getPhotoMsgItemByHostUid();
        // Praise and comment are photo messages. The follow is stored apart, as a system message.
        assertEquals(2, photoMsgs.size());
        assertEquals(PhotoMsgType.PRAISE_MSG.getType(), photoMsgs.get(0).getMsgType());
        // A praise message carries the praise count, here the 3 sent above.
        assertEquals("3", photoMsgs.get(0).getMsg());
        assertEquals("nice", photoMsgs.get(1).getMsg());
        assertEquals(photo, photoMsgs.get(1).getPhotoId());
        List<SystemMsgItem> sysMsgs = new SysMsgPersistence(db, main, host.getUid()).getSysMsgByHostUid();
        assertEquals(1, sysMsgs.size());
        assertEquals(SysMsgType.FOLLOW_TYPE.getType(), sysMsgs.get(0).getType());
        assertEquals("fan", sysMsgs.get(0).getFromNick());
        db.close();

        main.findViewById(R.id.msg_click_linearlayout).performClick();
        Intent messages = shadowOf(main).getNextStartedActivity();
        assertEquals(MessageActivity.class.getName(), messages.getComponent().getClassName());
        // The counts handed on match what was stored: 2 photo messages and 1 system message.
        assertEquals(2, messages.getIntExtra("photomsgcount", 0));
        assertEquals(1, messages.getIntExtra("sysmsgcount", 0));
        // Opening the messages swaps the icon to the read one at once.
        assertEquals(R.drawable.msg_hasread_icon, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void praiseTapAddsOneAndAHoldAddsUpToTheLimit() throws Exception {
        AppTestSupport.startServer();
        AppUser owner = AppTestSupport.register("owner", AppTestSupport.newPhone(), "abc123");
        long photo = upload(owner, "liked");
        AppUser fan = AppTestSupport.loginNewUser("fan");
        // The fan already gave 7, so one tap makes 8 and leaves 2 before the limit of 10.
        AppTestSupport.call("photo/praisePhoto", "uid", "" + fan.getUid(), "toUid", "" + owner.getUid(),
                "photoId", "" + photo, "num", "7");
        startFeed();
        assertEquals(photo, adapter.getItem(0).getPhotoId());
        View praise = row(list, 0).findViewById(R.id.praise_btn);
        // a drag that starts on the heart scrolls the list, which cancels the touch: no praise
        touch(praise, MotionEvent.ACTION_DOWN, 5, 5);
        touch(praise, MotionEvent.ACTION_CANCEL, 5, 5);

        // A down and an up with no cancel between them counts as one praise.
        touch(praise, MotionEvent.ACTION_DOWN, 5, 5);
        touch(praise, MotionEvent.ACTION_UP, 5, 5);
        // The server's count is checked, not only the label.
        await(() -> AppTestSupport.photo(photo, fan.getUid()).get("selfPraiseNum").asInt() == 8);
        assertEquals("8", ((TextView) praise.findViewById(R.id.photo_praise_num)).getText().toString());

        // held down: one more every 500 ms after the first second, up to the limit of 10
        touch(praise, MotionEvent.ACTION_DOWN, 5, 5);
        // Held for 2.8 s, at least three ticks come after the first second. That is one more than
        // the 2 left, so the limit toast must show.
        Thread.sleep(2800);
        // Lets work queued on the main thread run before the release.
        AppTestSupport.settle(100);
        touch(praise, MotionEvent.ACTION_UP, 5, 5);
        assertEquals(getString(R.string.tip_praiselimit), ShadowToast.getTextOfLatestToast());
        await(() -> AppTestSupport.photo(photo, fan.getUid()).get("selfPraiseNum").asInt() == 10);
        // The total is 10 as well, since only the fan praised this photo.
        assertEquals(10, AppTestSupport.photo(photo, fan.getUid()).get("praiseNum").asInt());
        assertTrue(adapter.getItem(0).isPraise());
        assertEquals("10", ((TextView) row(list, 0).findViewById(R.id.photo_praise_num)).getText().toString());
    }

    @Test
    public void aPraiseAnsweredAfterItsRowShowsAnotherPhotoMarksItsOwnPhoto() throws Exception {
        AppTestSupport.startServer();
        AppUser owner = AppTestSupport.register("owner", AppTestSupport.newPhone(), "abc123");
        // Four photos r0..r3, with r3, the newest, in row 0.
        for (int i = 0; i < 4; i++) {
            upload(owner, "r" + i);
        }
        AppUser fan = AppTestSupport.loginNewUser("fan");
        startFeed();
        final long first = adapter.getItem(0).getPhotoId();
        View row = row(list, 0);
        touch(row.findViewById(R.id.praise_btn), MotionEvent.ACTION_DOWN, 5, 5);
        touch(row.findViewById(R.id.praise_btn), MotionEvent.ACTION_UP, 5, 5);
        // the list scrolls on before the server answers, and the row is reused for another photo
        for (int i = 0; i < 3; i++) {
            // Three half-screen scrolls move row 0's view away so the list can reuse it.
            list.scrollListBy(list.getHeight() / 2);
        }
        // Proves the reuse happened before the server answered.
        assertFalse("r3".equals(((TextView) row.findViewById(R.id.photo_label)).getText().toString()));
        await(() -> AppTestSupport.photo(first, fan.getUid()).get("selfPraiseNum").asInt() == 1);
        // Gives a late reply time to mark a row before the check.
        AppTestSupport.settle(300);
        // Only the praised photo may be marked. Marking by the view would have hit the photo the
        // reused row shows now.
        for (int i = 0; i < adapter.getCount(); i++) {
            assertEquals("photo " + i, i == 0, adapter.getItem(i).isPraise());
        }
    }

    @Test
    public void followFromTheFeedAndUnfollowOnTheFriendPageKeepAllRowsInStep() throws Exception {
        AppTestSupport.startServer();
        AppUser owner = AppTestSupport.register("star", AppTestSupport.newPhone(), "abc123");
        upload(owner, "one");
        // Two photos by one author give two rows that must change together.
        upload(owner, "two");
        AppUser fan = AppTestSupport.loginNewUser("fan");
        MainActivity main = startFeed();
        // Row 1 is tapped and row 0 is checked, so the update has to reach rows other than the
        // tapped one.
        TextView follow = (TextView) row(list, 1).findViewById(R.id.user_follow);
        assertEquals("关注", follow.getText().toString());

        follow.performClick();
        await(() -> adapter.getItem(0).isFollow() && adapter.getItem(1).isFollow());
        assertEquals("取消关注", ((TextView) row(list, 0).findViewById(R.id.user_follow)).getText().toString());
        // The server's targetfinfo reply is keyed by the target's uid.
        assertTrue(AppTestSupport.call("uinfo/targetfinfo", "uid", "" + fan.getUid(), "targetUids", "" + owner.getUid())
                .get("data").get("" + owner.getUid()).asBoolean());

        // the owner's page, opened from the row, unfollows: the feed hears of it
        row(list, 0).findViewById(R.id.nick_name).performClick();
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(owner.getUid(), page.getLongExtra("friend_user_id", 0));
        // The page is told the follow state, so it starts as following.
        assertTrue(page.getBooleanExtra("isfollow", false));
        FriendActivity friend = Robolectric.buildActivity(FriendActivity.class, page).setup().get();
        // Lets the page load before its button is tapped.
        AppTestSupport.settle(1000);
        friend.findViewById(R.id.friend_foll_desc).performClick();
        // The feed is not reopened: the change reaches it from the friend page.
        await(() -> !adapter.getItem(0).isFollow() && !adapter.getItem(1).isFollow());
        assertEquals("关注", ((TextView) row(list, 1).findViewById(R.id.user_follow)).getText().toString());
        assertFalse(AppTestSupport.call("uinfo/targetfinfo", "uid", "" + fan.getUid(), "targetUids", "" + owner.getUid())
                .get("data").get("" + owner.getUid()).asBoolean());
    }

    @Test
    public void photoMenuHidesCommentsReportsAnothersPhotoAndDeletesOwn() throws Exception {
        AppTestSupport.startServer();
        AppUser other = AppTestSupport.register("other", AppTestSupport.newPhone(), "abc123");
        // Their photo gets a comment so the hide entry has an overlay to hide.
        final long theirs = upload(other, "theirs");
        AppTestSupport.call("photo/addComment", "uid", "" + other.getUid(), "photoId", "" + theirs, "content", "hey");
        AppUser me = AppTestSupport.loginNewUser("me");
        // Uploaded last, so it is row 0 and their photo is row 1.
        final long mine = upload(me, "mine");
        startFeed();
        assertEquals(mine, adapter.getItem(0).getPhotoId());
        // Taken after load. The report and the delete each remove one row from this count.
        final int count = adapter.getCount();

        View row = row(list, 1);
        row.findViewById(R.id.photo_edit).performClick();
        TextView hide = (TextView) menu().findViewById(R.id.photo_comment_hide);
        // The entry reads "hide" while comments show, and flips after use.
        assertEquals(getString(R.string.hidecomment), hide.getText().toString());
        hide.performClick();
        // Index 1 is the comment overlay.
        assertEquals(View.GONE, ((ViewGroup) row.findViewById(R.id.photo_container)).getChildAt(1).getVisibility());
        row.findViewById(R.id.photo_edit).performClick();
        assertEquals(getString(R.string.showcomment),
                ((TextView) menu().findViewById(R.id.photo_comment_hide)).getText().toString());

        menu().findViewById(R.id.photo_report).performClick();
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // The confirmation names the photo's owner.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.report_photo_message, "other"),
                shadowOf(confirm).getMessage().toString());
        // The negative button is the one that sends the report here.
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        await(() -> adapter.getCount() == count - 1);
        assertEquals(mine, adapter.getItem(0).getPhotoId());
        // The reported photo is also gone from the reporter's latest list on the server. The
        // search runs on the raw JSON text.
        assertTrue(AppTestSupport.call("photo/getLatest", "uid", "" + me.getUid()).get("data").toString()
                .indexOf("\"photoId\":" + theirs + ",") < 0);

        row(list, 0).findViewById(R.id.photo_edit).performClick();
        menu().findViewById(R.id.photo_del).performClick();
        await(() -> adapter.getCount() == count - 2);
        // The server no longer finds the deleted photo.
        assertFalse(AppTestSupport.call("photo/getphotobyid", "pid", "" + mine).get("result").asBoolean());
    }

    /**
     * Returns the content of the most recently shown popup, so after the menu is reopened it
     * returns the new one.
     */
    private static View menu() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    private static String getString(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
