package com.yy.vip.app.photo;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.micromobs.android.floatlabel.FloatLabelEditText;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.yy.androidlib.util.apache.MD5FileUtil;
import com.yy.vip.app.photo.common.AppData;
import com.yy.vip.app.photo.common.JsonUtil;
import com.yy.vip.app.photo.commons.bean.AppUser;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicLong;

import javax.imageio.ImageIO;

import stub.photo.PhotoServer;

/**
 * For the app's tests: brings up the stand-in for the app's server (reached by the app's own host
 * names through stubs/hosts), makes accounts and photos on it, sets the app up as SplashActivity does,
 * waits for the replies (which the app's HTTP clients post to the main looper) while the looper's
 * clock runs, and drives lists as a user does.
 */
public class AppTestSupport {

    public static final String API = "https://api.photoapp.example/service/photo/";
    /**
     * Starts at 139 followed by eight digits, offset in steps of 100 so that separate runs start
     * apart. For example, nanoTime ending in 123456 gives 13912345600. The maximum, 13999999900,
     * still has 11 digits.
     */
    private static final AtomicLong PHONES = new AtomicLong(13900000000L + System.nanoTime() % 1000000 * 100);

    public static void startServer() throws Exception {
        PhotoServer.start(80);
    }

    /** A phone number that no account of this run has. */
    public static String newPhone() {
        // Atomic, so tests on several threads still get distinct numbers.
        return "" + PHONES.incrementAndGet();
    }

    /** Lets the main looper's clock run until done() holds, for up to 20 s. */
    public static void await(Done done) throws Exception {
        // 400 rounds add up to 8 s of looper time and 12 s of real sleep.
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (done.done()) {
                return;
            }
            // Real sleep gives the HTTP threads time to answer; idling the looper does not wait
            // for them.
            Thread.sleep(30);
        }
        // One last check after the final round, so that a late success still passes and a failure
        // carries the message.
        assertTrue("no answer in time", done.done());
    }

    /** Runs the main looper's clock for the given time (posted delays, layout frames) while the app's requests are answered. */
    public static void settle(long millis) throws InterruptedException {
        // The time runs in 50 ms steps, rounded up: settle(120) runs 3 steps, which is 150 ms.
        for (long i = 0; i < millis; i += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        // A last idle runs whatever the final step posted with no delay.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The image loader as SplashActivity sets it up, made anew on this test's application. */
    public static void initImageLoader() {
        // The loader is a singleton that outlives each test's application. It is destroyed so that
        // init binds to this test's application.
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().destroy();
        }
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(RuntimeEnvironment.getApplication()));
    }

    /**
     * A fresh install after SplashActivity's set-up: the image loader, AppData on this test's preferences
     * (it keeps them across tests), nobody logged in.
     */
    public static SharedPreferences freshApp() {
        initImageLoader();
        SharedPreferences prefs = RuntimeEnvironment.getApplication()
                .getSharedPreferences("com.yy.vip.app.photo", Context.MODE_PRIVATE);
        // AppData is a singleton. It is re-initialised here so a user logged in by an earlier test
        // does not carry over.
        AppData.getInstance().init(prefs);
        AppData.getInstance().setLoginUser(null);
        return prefs;
    }

    /** Waits for the activity (or service, application) to start an activity and returns (and takes) that intent. */
    public static Intent nextStarted(final ContextWrapper activity) throws Exception {
        await(new Done() {
            @Override
            public boolean done() {
                // peek leaves the intent in place, so polling does not consume it;
                // getNextStartedActivity below takes it.
                return shadowOf(activity).peekNextStartedActivity() != null;
            }
        });
        return shadowOf(activity).getNextStartedActivity();
    }

    public interface Done {
        boolean done() throws Exception;
    }

    /** Calls the stand-in directly (a form POST) and returns its reply. */
    public static JsonNode call(String path, String... nameValues) throws Exception {
        StringBuilder body = new StringBuilder();
        // nameValues alternates name and value, and an odd count fails on the missing value. Only
        // the values are URL-encoded.
        for (int i = 0; i < nameValues.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(nameValues[i]).append('=')
                    .append(URLEncoder.encode(nameValues[i + 1], "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(API + path).openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes("UTF-8"));
        }
        // getInputStream throws on an HTTP error status, so a refused call fails the test.
        try (InputStream in = connection.getInputStream()) {
            return new ObjectMapper().readTree(in);
        }
    }

    /** Registers a new account with a phone and password on the stand-in. */
    public static AppUser register(String nickName, String phone, String password) throws Exception {
        // The getCode reply carries the code itself in data, which is what lets register go
        // through here.
        String code = call("auth/getCode", "mobile", phone).get("data").asText();
        // The server gets the password's MD5 string, not the password itself.
        JsonNode reply = call("auth/register", "mobile", phone, "validCode", code,
                "password", MD5FileUtil.getMD5String(password), "nickName", nickName, "sex", "1",
                "location", "广东 广州");
        // The whole reply is the message, so a refusal shows the server's own answer.
        assertTrue(reply.toString(), reply.get("result").asBoolean());
        return JsonUtil.jsonNode2Object(reply.get("data"), AppUser.class);
    }

    /** Registers a new account and makes it the app's login user, as a login does. */
    public static AppUser loginNewUser(String nickName) throws Exception {
        startServer();
        // A new phone each time, so registration never runs into an existing account.
        AppUser user = register(nickName, newPhone(), "abc123");
        AppData.getInstance().setLoginUser(user);
        return user;
    }

    public static byte[] jpeg(int width, int height) throws Exception {
        // An RGB image with no alpha, which the JPEG writer can encode; it comes out all black.
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }

    /** Uploads a 64x64 photo with the label as the owner's, as photo/add does; returns its id. */
    public static long upload(AppUser owner, String label) throws Exception {
        // nanoTime makes it unlikely that the boundary appears inside a part.
        String boundary = "----test" + System.nanoTime();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        String[] fields = { "uid", "" + owner.getUid(), "label", label, "location", "广州市", "public", "true" };
        for (int i = 0; i < fields.length; i += 2) {
            // Each part is the boundary line, its header, a blank line, the value, then CRLF.
            body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + fields[i] + "\"\r\n\r\n"
                    + fields[i + 1] + "\r\n").getBytes("UTF-8"));
        }
        body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"photoFile\"; filename=\"p.jpg\"\r\n"
                + "Content-Type: image/jpeg\r\n\r\n").getBytes("UTF-8"));
        body.write(jpeg(64, 64));
        // The closing boundary ends with "--".
        body.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
        HttpURLConnection connection = (HttpURLConnection) new URL(API + "photo/add").openConnection();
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
        return call("photo/getphotobyid", "pid", "" + photoId, "uid", "" + viewer).get("data");
    }

    /** The list's (or grid's) view of the adapter's item at position, scrolled into view and laid out. */
    public static View row(AbsListView list, int position) throws Exception {
        // A ListView counts header rows before the adapter's positions; other AbsListViews have no
        // headers here.
        int index = position + (list instanceof ListView ? ((ListView) list).getHeaderViewsCount() : 0);
        list.setSelection(index);
        settle(100);
        // getChildAt indexes the visible children only, so the first visible position is
        // subtracted.
        return list.getChildAt(index - list.getFirstVisiblePosition());
    }

    /** Scrolls the list to its end and tells its scroll listener that it stopped there. */
    public static void scrollToEnd(ListView list) throws Exception {
        for (int i = 0; i < 30; i++) {
            // 30 steps of 300 px, 9000 px in all, with a settle after each so layout and loading
            // can follow.
            list.scrollListBy(300);
            settle(50);
        }
        // Scrolling in code never reports an idle state, so the listener is taken from
        // AbsListView's private field and told directly.
        AbsListView.OnScrollListener listener = ReflectionHelpers.getField(list, "mOnScrollListener");
        listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    public static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        // The event comes from the shared pool and is recycled right after dispatch, so no view
        // may keep it.
        event.recycle();
    }

    /** Types the text into the screen's float-label field. */
    public static void type(Activity screen, int id, String text) {
        ((FloatLabelEditText) screen.findViewById(id)).getEditText().setText(text);
    }

    /** Pulls the list down past its header and lets go, as the user asks for a refresh. */
    public static void pullDown(View pullToRefresh) {
        // Pending layout runs first, so the header has its height before the pull starts.
        shadowOf(Looper.getMainLooper()).idle();
        touch(pullToRefresh, MotionEvent.ACTION_DOWN, 50, 10);
        touch(pullToRefresh, MotionEvent.ACTION_MOVE, 50, 100);
        touch(pullToRefresh, MotionEvent.ACTION_MOVE, 50, 300);
        touch(pullToRefresh, MotionEvent.ACTION_UP, 50, 500);
    }
}
