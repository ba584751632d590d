/*
 * Starts CommentActivity and CropImageActivity directly, with the intent extras each one reads,
 * and drives them through their views and menu. The comment test uses the local server: one user
 * owns a photo and a second, logged-in user views it. It then checks both the screen and what the
 * server stored. The crop test works on a generated JPEG in the app's cache directory, then reads
 * back the saved file and the result intent.
 */
package com.yy.vip.app.photo.activity;

import static com.yy.vip.app.photo.AppTestSupport.await;
import static com.yy.vip.app.photo.AppTestSupport.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.RectF;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.yy.vip.app.photo.AppTestSupport;
import com.yy.vip.app.photo.R;
import com.yy.vip.app.photo.common.JsonUtil;
import com.yy.vip.app.photo.commons.bean.AppUser;
import com.yy.vip.app.photo.commons.bean.PhotoData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

/** The screens that nothing in the tree starts, started with the extras they read. */
@RunWith(RobolectricTestRunner.class)
public class UnstartedScreensTest {

    @Test
    public void commentActivityPutsACommentWhereDraggedAndPostsItFromTheFinishItem() throws Exception {
        AppTestSupport.startServer();
        AppUser owner = AppTestSupport.register("owner", AppTestSupport.newPhone(), "abc123");
        long photo = AppTestSupport.upload(owner, "old screen");
        AppUser me = AppTestSupport.loginNewUser("me");
        AppTestSupport.initImageLoader();
        // The server's photo JSON, fetched as seen by the viewing user, is turned into the
        // PhotoData the activity reads from its photoData extra.
        PhotoData data = JsonUtil.jsonNode2Object(AppTestSupport.photo(photo, me.getUid()), PhotoData.class);
        Intent start = new Intent(RuntimeEnvironment.getApplication(), CommentActivity.class).putExtra("photoData", data);
        CommentActivity activity = Robolectric.buildActivity(CommentActivity.class, start).setup().get();
        assertEquals("old screen", ((TextView) activity.findViewById(R.id.photo_label)).getText().toString());

        View photoView = activity.findViewById(R.id.photo_content);
        // A down touch is sent before the click so the photo view has a position for the comment
        // when the click opens the input container.
        touch(photoView, MotionEvent.ACTION_DOWN, 30, 40);
        photoView.performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.comment_input_container).getVisibility());
        ((EditText) activity.findViewById(R.id.photo_label_input)).setText("old way");
        // Sending only fills the preview over the photo; the comment reaches the server after the
        // finish menu item below.
        activity.findViewById(R.id.send_photo_btn).performClick();
        TextView preview = (TextView) activity.findViewById(R.id.photo_comment_preview);
        assertEquals(View.VISIBLE, preview.getVisibility());
        assertEquals("old way", preview.getText().toString());

        // Moving the touch to pixel (60, 80) drags the preview, and this last position is the one
        // the server is later found to hold, scaled by density.
        touch(photoView, MotionEvent.ACTION_MOVE, 60, 80);
        shadowOf(activity).clickMenuItem(R.id.finish);
        final LinearLayout comments = (LinearLayout) activity.findViewById(R.id.comment_list);
        // The comment list is filled from the server's reply asynchronously, so the test waits for
        // the single row instead of checking at once.
        await(() -> comments.getChildCount() == 1);
        assertEquals("1", ((TextView) activity.findViewById(R.id.comment_num)).getText().toString());
        assertEquals("me", ((TextView) comments.getChildAt(0).findViewById(R.id.nick_name)).getText().toString());
        JsonNode posted = AppTestSupport.call("photo/getPhotoComments", "photoId", "" + photo).get("data").get(0);
        assertEquals("old way", posted.get("content").asText());
        // Positions are stored in density-independent units: with a density of 2.0, for example,
        // the drag to (60, 80) is posted as x 30 and y 40.
        float density = activity.getResources().getDisplayMetrics().density;
        assertEquals(Math.round(60 / density), posted.get("x").asInt());
        assertEquals(Math.round(80 / density), posted.get("y").asInt());
    }

    @Test
    public void cropImageActivitySavesTheCropToTheOutputAndReturnsItsRect() throws Exception {
        AppTestSupport.initImageLoader();
        Application app = RuntimeEnvironment.getApplication();
        File source = new File(app.getCacheDir(), "source.jpg");
        Files.write(source.toPath(), AppTestSupport.jpeg(400, 300));
        File output = new File(app.getCacheDir(), "cropped.jpg");
        // aspectX and aspectY of 1 ask for a square crop, and EXTRA_OUTPUT names the file the crop
        // is written to; the source is 400 by 300, so the crop cannot be the whole picture.
        Intent start = new Intent(app, CropImageActivity.class).setData(Uri.fromFile(source))
                .putExtra("aspectX", 1).putExtra("aspectY", 1).putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(output));
        CropImageActivity activity = Robolectric.buildActivity(CropImageActivity.class, start).setup().get();

        activity.findViewById(R.id.crop_save_btn).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The result carries the crop as a RectF under cropped-rect; the width and height check
        // allows a difference of up to 1 for rounding.
        RectF rect = shadowOf(activity).getResultIntent().getParcelableExtra("cropped-rect");
        assertTrue(rect.width() > 0);
        assertEquals(rect.width(), rect.height(), 1);
        // Reading the output back with ImageIO checks that the written file itself is square, not
        // just the reported rectangle.
        BufferedImage saved = ImageIO.read(output);
        assertEquals(saved.getWidth(), saved.getHeight());
    }
}
