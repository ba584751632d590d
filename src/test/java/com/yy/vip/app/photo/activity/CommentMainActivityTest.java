package com.yy.vip.app.photo.activity;

import static com.yy.vip.app.photo.AppTestSupport.await;
import static com.yy.vip.app.photo.AppTestSupport.row;
import static com.yy.vip.app.photo.AppTestSupport.touch;
import static com.yy.vip.app.photo.AppTestSupport.upload;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.yy.androidlib.widget.pulltorefresh.PullToRefreshListView;
import com.yy.vip.app.photo.AppTestSupport;
import com.yy.vip.app.photo.R;
import com.yy.vip.app.photo.adapter.PhotoListAdapter;
import com.yy.vip.app.photo.common.AppData;
import com.yy.vip.app.photo.commons.bean.AppUser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The photo's detail screen, opened from the feed and handing the changed photo back. */
@RunWith(RobolectricTestRunner.class)
public class CommentMainActivityTest {

    /**
     * The feed screen controller, kept so tearDown can run its lifecycle down.
     */
    private ActivityController<MainActivity> main;
    private ListView list;
    private PhotoListAdapter feed;
    /**
     * owner made the photo; me is the logged-in user who views it.
     */
    private AppUser owner, me;
    /**
     * Server id of the photo uploaded in setUp, the feed's newest item.
     */
    private long photo;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.startServer();
        owner = AppTestSupport.register("owner", AppTestSupport.newPhone(), "abc123");
        photo = upload(owner, "detail");
        // Seeds one comment by the owner, so every test starts with exactly one on the server.
        AppTestSupport.call("photo/addComment", "uid", "" + owner.getUid(), "photoId", "" + photo, "content", "first");
        me = AppTestSupport.loginNewUser("me");
        // the keyboard height that the login screen measured (the edit mode's small photo fits above it)
        AppData.getInstance().getPreferences().edit().putInt("keyboard_height", 100).commit();
        // The image loader is rebuilt after the login so MainActivity finds it inited on this
        // test's application.
        AppTestSupport.initImageLoader();
        main = Robolectric.buildActivity(MainActivity.class).setup();
        list = ((PullToRefreshListView) main.get().findViewById(R.id.latest_photo)).getRefreshableView();
        // The list wraps its adapter in HeaderViewListAdapter (it has extra rows), so the wrapped
        // PhotoListAdapter is taken out.
        feed = (PhotoListAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        // Waits for the feed's first load reply before any test reads rows.
        await(() -> feed.getCount() > 0);
    }

    @After
    public void tearDown() {
        main.pause().stop().destroy();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Keeps the intent and request code of the last opened detail, for handing its result back to
     * MainActivity.
     */
    private ShadowActivity.IntentForResult open;

    private CommentMainActivity openFromFeed() throws Exception {
        // row scrolls the first item into view and lays it out before the tap.
        row(list, 0).findViewById(R.id.comment_btn).performClick();
        open = shadowOf(main.get()).getNextStartedActivityForResult();
        // The feed opens the detail for a result with request code 13.
        assertEquals(13, open.requestCode);
        return Robolectric.buildActivity(CommentMainActivity.class, open.intent).setup().get();
    }

    @Test
    public void commentsAreListedOneIsAddedWhereTappedOwnIsDeletedAndThePhotoGoesBackToTheFeed() throws Exception {
        // A second comment, by the viewer, added after the owner's.
        AppTestSupport.call("photo/addComment", "uid", "" + me.getUid(), "photoId", "" + photo, "content", "oops");
        CommentMainActivity detail = openFromFeed();
        final LinearLayout comments = (LinearLayout) detail.findViewById(R.id.comment_list);
        // Newest first, so child 1 is the owner's older comment and child 0 is the viewer's own.
        await(() -> comments.getChildCount() == 2 && text(comments.getChildAt(1), R.id.nick_name).equals("owner"));
        assertEquals("oops", text(comments.getChildAt(0), R.id.comment_content));
        assertEquals(View.VISIBLE, comments.getChildAt(0).findViewById(R.id.del_comment).getVisibility());
        // Only the viewer's own comment shows a delete button.
        assertEquals(View.GONE, comments.getChildAt(1).findViewById(R.id.del_comment).getVisibility());

        comments.getChildAt(0).findViewById(R.id.del_comment).performClick();
        await(() -> comments.getChildCount() == 1);
        // The delete reaches the server: one comment is left there too.
        assertEquals(1, AppTestSupport.call("photo/getPhotoComments", "photoId", "" + photo).get("data").size());

        // a tap on the photo starts the edit mode with a small photo; a tap on that puts the comment there
        ImageView photoView = (ImageView) detail.findViewById(R.id.photo_content);
        // Width of the photo before edit mode, to scale the tap point against.
        int shown = photoView.getWidth();
        touch(photoView, MotionEvent.ACTION_DOWN, 40, 40);
        touch(photoView, MotionEvent.ACTION_UP, 40, 40);
        AppTestSupport.settle(200);
        int small = photoView.getWidth();
        // the first tap's point is kept: the preview stands there on the small photo
        View preview = detail.findViewById(R.id.photo_comment_preview);
        // The first tap at x=40 is scaled to the small photo: with shown 480 and small 240, the
        // margin is 40*240/480 = 20.
        assertEquals(40 * small / shown, ((ViewGroup.MarginLayoutParams) preview.getLayoutParams()).leftMargin);
        ((EditText) detail.findViewById(R.id.photo_comment_input)).setText("here");
        // The second tap, at the small photo's middle, sets where the comment goes.
        touch(photoView, MotionEvent.ACTION_DOWN, small / 2, small / 2);
        touch(photoView, MotionEvent.ACTION_UP, small / 2, small / 2);
        AppTestSupport.settle(200);
        detail.findViewById(R.id.send_comment_btn).performClick();
        await(() -> comments.getChildCount() == 2 && text(comments.getChildAt(0), R.id.comment_content).equals("here"));
        // The server's list also puts the newest comment first.
        JsonNode added = AppTestSupport.call("photo/getPhotoComments", "photoId", "" + photo).get("data").get(0);
        // put at the middle of the photo as shown, which is square and fits its slot
        AppTestSupport.settle(200);
        int big = photoView.getWidth();
        // After sending, the photo is full size again, square and as wide as its parent.
        assertEquals(((View) photoView.getParent()).getWidth(), big);
        assertEquals(big, photoView.getHeight());
        float density = detail.getResources().getDisplayMetrics().density;
        // Coordinates are stored in dp: with big 480 and density 1.5, x is round(240/1.5) = 160.
        assertEquals(Math.round(big / 2 / density), added.get("x").asInt());
        // y only has to be within 20 px, counted in dp.
        assertEquals(big / 2 / density, added.get("y").asInt(), 20 / density);

        detail.findViewById(R.id.photo_comment_back).performClick();
        // Robolectric does not route the result itself, so the detail's result code and intent go
        // to MainActivity by hand.
        shadowOf(main.get()).receiveResult(open.intent, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        // Two comments remain, the owner's first and the new one, since the viewer's own was
        // deleted.
        assertEquals(2, feed.getItem(0).getCommentNum());
        View row = row(list, 0);
        assertEquals("2", text(row, R.id.comment_num));
        ViewGroup overlays = (ViewGroup) row.findViewById(R.id.photo_container);
        // The row's photo container holds the new comment as an overlay at index 1.
        assertEquals("here", text(overlays.getChildAt(1), R.id.photoComment));
    }

    @Test
    public void aDetailOpenedFromACommentOnThePhotoHandsThePhotoBackToItsRow() throws Exception {
        ViewGroup overlays = (ViewGroup) row(list, 0).findViewById(R.id.photo_container);
        overlays.getChildAt(1).findViewById(R.id.photoComment).performClick();
        open = shadowOf(main.get()).getNextStartedActivityForResult();
        CommentMainActivity detail = Robolectric.buildActivity(CommentMainActivity.class, open.intent).setup().get();
        detail.findViewById(R.id.photo_comment_back).performClick();
        shadowOf(main.get()).receiveResult(open.intent, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        assertEquals(photo, feed.getItem(0).getPhotoId());
    }

    @Test
    public void emptyAndLongCommentsAreRefusedAndBlanksAreTakenOut() throws Exception {
        CommentMainActivity detail = openFromFeed();
        EditText input = (EditText) detail.findViewById(R.id.photo_comment_input);
        View send = detail.findViewById(R.id.send_comment_btn);
        // Whitespace alone counts as empty.
        input.setText(" \t\n ");
        send.performClick();
        assertEquals(detail.getString(R.string.toast_comment_empty), ShadowToast.getTextOfLatestToast());
        // Eleven characters, one over what is accepted.
        input.setText("eleven char");
        send.performClick();
        assertEquals(detail.getString(R.string.toast_comment_length), ShadowToast.getTextOfLatestToast());
        // Gives any request time to arrive, then checks that neither refused text reached the
        // server.
        AppTestSupport.settle(500);
        assertEquals(1, AppTestSupport.call("photo/getPhotoComments", "photoId", "" + photo).get("data").size());

        input.setText(" ok\tgo\nnow ");
        send.performClick();
        await(() -> AppTestSupport.call("photo/getPhotoComments", "photoId", "" + photo).get("data").size() == 2);
        // All whitespace is removed, inner tabs and line breaks too, not just the ends.
        assertEquals("okgonow", AppTestSupport.call("photo/getPhotoComments", "photoId", "" + photo)
                .get("data").get(0).get("content").asText());
    }

    @Test
    public void aScrollStartedOnTheHeartSendsNoPraiseAndATapSendsOne() throws Exception {
        CommentMainActivity detail = openFromFeed();
        View praise = detail.findViewById(R.id.praise_btn);
        // Down then cancel is what a scroll starting on the button delivers; it must send nothing.
        touch(praise, MotionEvent.ACTION_DOWN, 5, 5);
        touch(praise, MotionEvent.ACTION_CANCEL, 5, 5);
        touch(praise, MotionEvent.ACTION_DOWN, 5, 5);
        touch(praise, MotionEvent.ACTION_UP, 5, 5);
        await(() -> AppTestSupport.photo(photo, me.getUid()).get("praiseNum").asInt() > 0);
        // After the first praise arrives, more time runs so a second request would show up.
        AppTestSupport.settle(300);
        // The viewer's own praise count proves exactly one was sent.
        assertEquals(1, AppTestSupport.photo(photo, me.getUid()).get("selfPraiseNum").asInt());
        // The photo is new with no praise before, so the shown count goes from 0 to 1.
        assertEquals("1", text(detail.getWindow().getDecorView(), R.id.photo_praise_num));
    }

    @Test
    public void aPhotoReportedFromItsMenuLeavesTheFeed() throws Exception {
        // Feed size before the report, to check exactly one row leaves.
        final int count = feed.getCount();
        CommentMainActivity detail = openFromFeed();
        detail.findViewById(R.id.photo_edit_menu).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.photo_report).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The detail finishes on its own once the server answers.
        await(() -> detail.isFinishing());
        // A report ends the detail with RESULT_FIRST_USER, not RESULT_OK.
        assertEquals(Activity.RESULT_FIRST_USER, shadowOf(detail).getResultCode());
        shadowOf(main.get()).receiveResult(open.intent, Activity.RESULT_FIRST_USER, shadowOf(detail).getResultIntent());
        assertEquals(count - 1, feed.getCount());
        // The reported photo is gone from the top of the feed, or the feed is empty.
        assertTrue(feed.getCount() == 0 || feed.getItem(0).getPhotoId() != photo);
    }
}
