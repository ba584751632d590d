package com.yy.vip.app.photo;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.yy.vip.app.photo.commons.bean.AppUser;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;

import javax.imageio.ImageIO;

/**
 * For the photo screens' tests: the image loader as the splash screen sets it up, photos put on the
 * stand-in server as another user's upload, and waits that let the main looper's clock run (posted
 * delays, layout frames) while the app's requests are answered.
 */
public class PhotoFlowSupport {

    public static void initImageLoader() {
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().destroy();
        }
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(RuntimeEnvironment.getApplication()).build());
    }

    /** Lets the main looper's clock run until done() holds, for up to 20 s. */
    public static void await(Done done) throws Exception {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (done.done()) {
                return;
            }
            Thread.sleep(30);
        }
        assertTrue("no answer in time", done.done());
    }

    public interface Done {
        boolean done() throws Exception;
    }

    /** Runs the main looper's clock for the given time (and the real one a little). */
    public static void run(long millis) throws InterruptedException {
        for (long i = 0; i < millis; i += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }

    public static byte[] jpeg(int width, int height) throws Exception {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }

    /** Uploads a 64x64 photo with the label as the owner's, as photo/add does; returns its id. */
    public static long upload(AppUser owner, String label) throws Exception {
        String boundary = "----test" + System.nanoTime();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        String[] fields = { "uid", "" + owner.getUid(), "label", label, "location", "广州市", "public", "true" };
        for (int i = 0; i < fields.length; i += 2) {
            body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + fields[i] + "\"\r\n\r\n"
                    + fields[i + 1] + "\r\n").getBytes("UTF-8"));
        }
        body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"photoFile\"; filename=\"p.jpg\"\r\n"
                + "Content-Type: image/jpeg\r\n\r\n").getBytes("UTF-8"));
        body.write(jpeg(64, 64));
        body.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
        HttpURLConnection connection = (HttpURLConnection) new URL(AppTestSupport.API + "photo/add").openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        try (OutputStream out = connection.getOutputStream()) {
            body.writeTo(out);
        }
        try (InputStream in = connection.getInputStream()) {
            return new ObjectMapper().readTree(in).get("data").get("photoId").asLong();
        }
    }

    /** The photo as the viewer sees it on the server (getphotobyid). */
    public static JsonNode photo(long photoId, long viewer) throws Exception {
        return AppTestSupport.call("photo/getphotobyid", "pid", "" + photoId, "uid", "" + viewer).get("data");
    }

    /** The list's row of the adapter's item at position, scrolled into view and laid out. */
    public static View row(ListView list, int position) throws Exception {
        int index = position + list.getHeaderViewsCount();
        list.setSelection(index);
        run(100);
        return list.getChildAt(index - list.getFirstVisiblePosition());
    }

    /** Scrolls the list to its end and tells its scroll listener that it stopped there. */
    public static void scrollToEnd(ListView list) throws Exception {
        for (int i = 0; i < 30; i++) {
            list.scrollListBy(300);
            run(50);
        }
        AbsListView.OnScrollListener listener = ReflectionHelpers.getField(list, "mOnScrollListener");
        listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    public static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
