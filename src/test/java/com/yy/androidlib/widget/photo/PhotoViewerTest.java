/*
 * Tests photo viewers against a local HttpServer that answers any path with the same 16x16 PNG.
 * serveImage starts it before each test, stop shuts it afterwards, and base holds the URL prefix
 * for its free port. loaded builds a PhotoViewerActivity and idles the main looper until the
 * loading spinner stops being VISIBLE or ten seconds pass. The tests cover a single image shown in
 * the zoom view, and a save whose listener path must equal the newest MediaStoreFixture row. They
 * also cover the multi viewer's "n/total" counter and its close on tap.
 */
package com.yy.androidlib.widget.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.yy.androidlib.widget.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PhotoViewerTest {

    private HttpServer server;
    private String base;

    @Before
    public void serveImage() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // The PNG is encoded once, and every request gets the same bytes.
        Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        final byte[] body = png.toByteArray();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws java.io.IOException {
                exchange.getResponseHeaders().set("Content-Type", "image/png");
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            }
        });
        server.start();
        // The trailing slash lets tests append a file name directly.
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @After
    public void stop() {
        // Stopping with no delay after every test frees the port for the next server.
        server.stop(0);
    }

    /** the viewer loads the image at the URL into its zoom view and hides the spinner */
    @Test
    public void photoViewerShowsImageFromUrl() throws Exception {
        Intent intent = new Intent().putExtra(PhotoViewerActivity.KEY_IMAGES, base + "one.png");
        PhotoViewerActivity activity = loaded(intent);
        // If loaded timed out, the spinner is still VISIBLE and this check fails.
        assertEquals(View.GONE, activity.findViewById(R.id.pb_photo_loading).getVisibility());
        // A BitmapDrawable in the zoom view shows that the downloaded PNG was decoded and set.
        assertTrue(((ZoomImageView) activity.findViewById(R.id.ziv_photo)).getDrawable() instanceof BitmapDrawable);
    }

    /** a saved photo is renamed, and its MediaStore row follows it to the new name */
    @Test
    public void savedPhotoKeepsItsMediaStoreRow() throws Exception {
        // Installing with no names leaves no rows, so any row found later was added by the save.
        MediaStoreFixture.install();
        PhotoViewerActivity activity = loaded(new Intent().putExtra(PhotoViewerActivity.KEY_IMAGES, base + "one.png"));
        final List<String> saved = new ArrayList<String>();
        ((PhotoView) activity.findViewById(R.id.pv_photo)).setOnPhotoSavedListener(new PhotoView.OnPhotoSavedListener() {
            public void onSaveSuccess(String path) { saved.add(path); }

            public void onSaveFail() { saved.add("fail"); }
        });
        // The query follows the click without idling the looper, so the save is expected to finish
        // inside the click.
        activity.findViewById(R.id.iv_photo_save).performClick();
        // The external images URI returns all rows newest first, so moveToFirst lands on the last
        // insert.
        Cursor row = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
        row.moveToFirst();
        // Equal lists mean exactly one success and no "fail". Its path must match the row's DATA,
        // which after an insert starts as Pictures/<id>.jpg and changes only through update.
        assertEquals(saved, Arrays.asList(row.getString(row.getColumnIndex(MediaStore.Images.Media.DATA))));
        assertTrue(new File(saved.get(0)).exists());
    }

    private static PhotoViewerActivity loaded(Intent intent) throws InterruptedException {
        PhotoViewerActivity activity = Robolectric.buildActivity(PhotoViewerActivity.class, intent).setup().get();
        View spinner = activity.findViewById(R.id.pb_photo_loading);
        // The loop ends when the spinner leaves VISIBLE or the deadline passes; a timeout simply
        // returns the activity as it is.
        for (long end = System.currentTimeMillis() + 10000; spinner.getVisibility() == View.VISIBLE
                && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return activity;
    }

    /** the multi viewer opens at the given item, counts "n/total" and closes on a tap */
    @Test
    public void multiPhotoViewerCountsAndClosesOnTap() {
        Intent intent = new Intent().putStringArrayListExtra(MultiPhotoViewerActivity.EXTRA_IMAGES,
                new ArrayList<String>(Arrays.asList(base + "1.png", base + "2.png"))).putExtra(MultiPhotoViewerActivity.EXTRA_ITEM, 1);
        MultiPhotoViewerActivity activity = Robolectric.buildActivity(MultiPhotoViewerActivity.class, intent).setup().get();
        assertEquals("2/2", ((TextView) activity.findViewById(R.id.tv_multi_photo_count)).getText().toString());
        ZoomImageView photo = (ZoomImageView) activity.findViewById(R.id.ivt_item_multi_photo);
        // The arguments are downTime 0, eventTime 0, ACTION_UP, and x = y = 5 with no meta state.
        // Calling onSingleTapConfirmed directly skips gesture detection.
        photo.onSingleTapConfirmed(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
        // isFinishing turns true once the tap has called finish.
        assertTrue(activity.isFinishing());
    }
}
