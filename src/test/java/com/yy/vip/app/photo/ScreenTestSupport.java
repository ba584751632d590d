package com.yy.vip.app.photo;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.yy.androidlib.util.http.AsyncHttp;
import com.yy.androidlib.util.http.FormEntry;
import com.yy.vip.app.photo.common.AppData;
import com.yy.vip.app.photo.commons.bean.AppUser;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

/**
 * For the profile, follow and message screens' tests: what SplashActivity sets up before any screen
 * (the image loader, AppData's preferences of this test's application), a photo upload as the app
 * sends it, and the rows of a list as laid out.
 */
public class ScreenTestSupport {

    /** Sets the app up as Splash does and makes a new account the login user. */
    public static AppUser setUp(String nickName) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(app));
        }
        AppData.getInstance().init(app.getSharedPreferences("com.yy.vip.app.photo", Context.MODE_PRIVATE));
        return AppTestSupport.loginNewUser(nickName);
    }

    /** A small file, e.g. a photo or a cropped logo. */
    public static File newFile(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(("photo " + name).getBytes("UTF-8"));
        }
        return file;
    }

    /** Uploads a photo for uid as the feed's camera button does (photo/add, multipart); returns its id. */
    public static long uploadPhoto(long uid, String label) throws Exception {
        final String[] reply = new String[1];
        AsyncHttp.post("http://m.photo-service.example/service/photo/photo/add", Arrays.asList(
                new FormEntry(FormEntry.Type.String, "uid", "" + uid),
                new FormEntry(FormEntry.Type.String, "label", label),
                new FormEntry(FormEntry.Type.File, "photoFile", newFile(label + ".jpg").getPath())),
                (url, success, status, body) -> reply[0] = body);
        AppTestSupport.await(() -> reply[0] != null);
        return new ObjectMapper().readTree(reply[0]).get("data").get("photoId").asLong();
    }

    /** Pulls the list down past its header and lets go, as the user asks for a refresh. */
    public static void pullDown(View pullToRefresh) {
        shadowOf(Looper.getMainLooper()).idle();
        long t = SystemClock.uptimeMillis();
        float[] ys = {10, 100, 300, 500};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < ys.length; i++) {
            MotionEvent event = MotionEvent.obtain(t, t + i * 10, actions[i], 50, ys[i], 0);
            pullToRefresh.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    /** The view of the list's item at position (after its header views), once laid out. */
    public static View row(AbsListView list, int position) {
        shadowOf(list).populateItems();
        shadowOf(Looper.getMainLooper()).idle();
        int headers = list instanceof ListView ? ((ListView) list).getHeaderViewsCount() : 0;
        return list.getChildAt(headers + position);
    }
}
