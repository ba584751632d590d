/*
 * Tests the photo grid screen, whose intent carries a uid, a title and the server path of the
 * list, so one screen shows either a user's photos or their liked photos. It checks that the
 * newest photo comes first and that tapping a photo starts the detail for a result with its
 * position. A delete result must remove that position from the grid. It also checks the liked
 * list, the empty state, and that the progress dialog is not left showing when the uid is 0.
 */
package com.yy.vip.app.photo.activity;

import static com.yy.vip.app.photo.AppTestSupport.await;
import static com.yy.vip.app.photo.AppTestSupport.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.yy.vip.app.photo.AppTestSupport;
import com.yy.vip.app.photo.R;
import com.yy.vip.app.photo.commons.bean.AppUser;
import com.yy.vip.app.photo.commons.bean.PhotoData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MyPhotoActivityTest {

    /**
     * Title and path are passed as resolved strings, not resource ids.
     */
    private static MyPhotoActivity open(long uid, int title, int url) {
        MyPhotoActivity activity = Robolectric.buildActivity(MyPhotoActivity.class, new Intent()
                .putExtra("uid", uid)
                .putExtra("title", org.robolectric.RuntimeEnvironment.getApplication().getString(title))
                .putExtra("photosurl", org.robolectric.RuntimeEnvironment.getApplication().getString(url)))
                .setup().get();
        return activity;
    }

    private static GridView grid(MyPhotoActivity activity) {
        return (GridView) activity.findViewById(R.id.grid_photos);
    }

    private static long photoId(GridView grid, int position) {
        return ((PhotoData) grid.getAdapter().getItem(position)).getPhotoId();
    }

    /** My photos and my likes from the server; a photo opens the detail and, deleted there, leaves the grid. */
    @Test
    public void myPhotosAndLikesOpenTheDetailAndDropADeletedPhoto() throws Exception {
        AppTestSupport.freshApp();
        AppUser me = AppTestSupport.loginNewUser("阿珍");
        AppUser other = AppTestSupport.register("阿明", AppTestSupport.newPhone(), "abc123");
        long first = AppTestSupport.upload(me, "早餐");
        long second = AppTestSupport.upload(me, "晚霞");
        long liked = AppTestSupport.upload(other, "小猫");
        call("photo/praisePhoto", "uid", "" + me.getUid(), "photoId", "" + liked, "num", "1");

        MyPhotoActivity mine = open(me.getUid(), R.string.my_photo, R.string.http_url_my_photo);
        assertEquals("自拍", mine.getSupportActionBar().getTitle());
        GridView grid = grid(mine);
        await(() -> grid.getAdapter().getCount() == 2);
        // Two uploads come back newest first, so the later one sits at position 0.
        assertEquals(second, photoId(grid, 0));

        // Position 1 holds the older upload, which the detail checks below expect.
        AppTestSupport.row(grid, 1).performClick();
        ShadowActivity.IntentForResult detail = shadowOf(mine).getNextStartedActivityForResult();
        assertEquals(CommentMainActivity.class.getName(), detail.intent.getComponent().getClassName());
        // The detail is started with request code 13, and the position extra lets its result name
        // which item to remove.
        assertEquals(13, detail.requestCode);
        assertEquals(first, ((PhotoData) detail.intent.getSerializableExtra("photoData")).getPhotoId());
        assertEquals(1, detail.intent.getIntExtra("position", -1));
        // the detail deletes the photo and hands back its position
        call("photo/deletePhoto", "uid", "" + me.getUid(), "photoId", "" + first);
        // Result code 1 with position 1 removes that item; the count is then checked without
        // waiting, so the grid drops it locally, not by fetching again.
        shadowOf(mine).receiveResult(detail.intent, 1, new Intent().putExtra("position", 1));
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals(second, photoId(grid, 0));

        MyPhotoActivity likes = open(me.getUid(), R.string.my_praise, R.string.http_url_my_praise);
        await(() -> grid(likes).getAdapter().getCount() == 1);
        // The liked list holds only the other account's photo, praised once.
        assertEquals(liked, photoId(grid(likes), 0));

        MyPhotoActivity none = open(other.getUid(), R.string.my_praise, R.string.http_url_my_praise);
        View empty = none.findViewById(R.id.empty_include);
        await(() -> empty.getVisibility() == View.VISIBLE);
        // With nothing liked the grid is hidden and the empty tip and icon show.
        assertEquals(View.GONE, grid(none).getVisibility());
        assertEquals(none.getString(R.string.empty_tip_mypraise_page),
                ((TextView) empty.findViewById(R.id.empty_desc)).getText().toString());
        assertEquals(R.drawable.illustration_like_empty,
                shadowOf(((ImageView) empty.findViewById(R.id.empty_icon)).getDrawable()).getCreatedFromResId());

        // without a user to ask for, the progress dialog does not stay over the screen
        open(0, R.string.my_praise, R.string.http_url_my_praise);
        // The latest dialog is the one shown by this last screen.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
