package com.yy.vip.app.photo;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.yy.androidlib.util.apache.MD5FileUtil;
import com.yy.vip.app.photo.common.AppData;
import com.yy.vip.app.photo.common.JsonUtil;
import com.yy.vip.app.photo.commons.bean.AppUser;

import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.atomic.AtomicLong;

import stub.photo.PhotoServer;

/**
 * For the app's tests: brings up the stand-in for the app's server (reached by the app's own host
 * names through stubs/hosts), makes accounts on it, and waits for the replies, which the app's
 * HTTP clients post to the main looper.
 */
public class AppTestSupport {

    public static final String API = "http://api.photoapp.example/service/photo/";
    private static final AtomicLong PHONES = new AtomicLong(13900000000L + System.nanoTime() % 1000000 * 100);

    public static void startServer() throws Exception {
        PhotoServer.start(80);
    }

    /** A phone number that no account of this run has. */
    public static String newPhone() {
        return "" + PHONES.incrementAndGet();
    }

    /** Idles the main looper until done() holds, for up to 20 s. */
    public static void await(Done done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.done(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (!done.done()) {
                Thread.sleep(50);
            }
        }
        assertTrue("no answer in time", done.done());
    }

    /** Lets the main looper and the app's requests settle for the given time. */
    public static void settle(long millis) throws InterruptedException {
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A fresh install after SplashActivity's set-up: the image loader, AppData on this test's preferences
     * (it keeps them across tests), nobody logged in.
     */
    public static SharedPreferences freshApp() {
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(RuntimeEnvironment.getApplication()));
        }
        SharedPreferences prefs = RuntimeEnvironment.getApplication()
                .getSharedPreferences("com.yy.vip.app.photo", Context.MODE_PRIVATE);
        AppData.getInstance().init(prefs);
        AppData.getInstance().setLoginUser(null);
        return prefs;
    }

    /** Waits for the activity (or service, application) to start an activity and returns (and takes) that intent. */
    public static Intent nextStarted(final ContextWrapper activity) throws InterruptedException {
        await(new Done() {
            @Override
            public boolean done() {
                return shadowOf(activity).peekNextStartedActivity() != null;
            }
        });
        return shadowOf(activity).getNextStartedActivity();
    }

    public interface Done {
        boolean done();
    }

    /** Calls the stand-in directly (a form POST) and returns its reply. */
    public static JsonNode call(String path, String... nameValues) throws Exception {
        StringBuilder body = new StringBuilder();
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
        try (InputStream in = connection.getInputStream()) {
            return new ObjectMapper().readTree(in);
        }
    }

    /** Registers a new account with a phone and password on the stand-in. */
    public static AppUser register(String nickName, String phone, String password) throws Exception {
        String code = call("auth/getCode", "mobile", phone).get("data").asText();
        JsonNode reply = call("auth/register", "mobile", phone, "validCode", code,
                "password", MD5FileUtil.getMD5String(password), "nickName", nickName, "sex", "1",
                "location", "广东 广州");
        assertTrue(reply.toString(), reply.get("result").asBoolean());
        return JsonUtil.jsonNode2Object(reply.get("data"), AppUser.class);
    }

    /** Registers a new account and makes it the app's login user, as a login does. */
    public static AppUser loginNewUser(String nickName) throws Exception {
        startServer();
        AppUser user = register(nickName, newPhone(), "abc123");
        AppData.getInstance().setLoginUser(user);
        return user;
    }
}
