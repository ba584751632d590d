/*
 * Tests the profile screen. The first test seeds one follow in each direction, one own photo, and
 * a praise of two on another's photo. It checks the nickname and the counts, then that each tile
 * starts its screen with the expected extras. The second test checks that counts fetched again on
 * resume are always shown, even when they return to the value held at login.
 */
package com.yy.vip.app.photo.activity;

import static com.yy.vip.app.photo.AppTestSupport.await;
import static com.yy.vip.app.photo.AppTestSupport.call;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.yy.vip.app.photo.AppTestSupport;
import com.yy.vip.app.photo.R;
import com.yy.vip.app.photo.commons.bean.AppUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MeActivityTest {

    private static String text(MeActivity me, int id) {
        return ((TextView) me.findViewById(id)).getText().toString();
    }

    /**
     * type 1 follows and type 0 unfollows, as the second test relies on.
     */
    private static void follow(AppUser from, AppUser to, int type) throws Exception {
        call("photo/followUser", "uid", "" + from.getUid(), "toUid", "" + to.getUid(), "type", "" + type);
    }

    /** The profile shows the login user, its counts come fresh from the server, the tiles lead on. */
    @Test
    public void profileRefreshesCountsAndLeadsToItsScreens() throws Exception {
        AppTestSupport.freshApp();
        AppUser me = AppTestSupport.loginNewUser("小美");
        AppUser other = AppTestSupport.register("阿强", AppTestSupport.newPhone(), "abc123");
        follow(other, me, 1);
        follow(me, other, 1);
        AppTestSupport.upload(me, "海边");
        long liked = AppTestSupport.upload(other, "山顶");
        // The praise is sent with num 2, yet the praise count below reads one photo, so that count
        // is of praised photos, not praise amounts.
        call("photo/praisePhoto", "uid", "" + me.getUid(), "photoId", "" + liked, "num", "2");

        MeActivity activity = Robolectric.buildActivity(MeActivity.class).setup().get();
        assertEquals("小美", text(activity, R.id.user_nick));
        // Waiting on the fan count shows the fresh counts have arrived; the other counts are read
        // straight after without waiting.
        await(() -> "1人".equals(text(activity, R.id.fan_num)));
        assertEquals("1人", text(activity, R.id.follow_num));
        assertEquals("1张", text(activity, R.id.photo_num));
        assertEquals("1张", text(activity, R.id.praise_num));

        activity.findViewById(R.id.my_photos).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MyPhotoActivity.class.getName(), next.getComponent().getClassName());
        // The photo list is opened for the login user's own uid.
        assertEquals(me.getUid(), next.getLongExtra("uid", 0));
        assertEquals("自拍", next.getStringExtra("title"));
        activity.findViewById(R.id.my_praise).performClick();
        assertEquals("我的点赞", shadowOf(activity).getNextStartedActivity().getStringExtra("title"));
        activity.findViewById(R.id.my_follows).performClick();
        // fftype 1 selects the follow list; the fans tile below uses 0.
        assertEquals(1, shadowOf(activity).getNextStartedActivity().getIntExtra("fftype", -1));
        activity.findViewById(R.id.my_fans).performClick();
        next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MyFollowFanActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(0, next.getIntExtra("fftype", -1));
        activity.findViewById(R.id.user_setting).performClick();
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** Each refresh must show the server's count, also when it goes back to the value the login held. */
    @Test
    public void countGoingBackToItsFirstValueIsShown() throws Exception {
        AppTestSupport.freshApp();
        AppUser me = AppTestSupport.loginNewUser("小林");
        AppUser other = AppTestSupport.register("老周", AppTestSupport.newPhone(), "abc123");
        ActivityController<MeActivity> controller = Robolectric.buildActivity(MeActivity.class).setup();
        MeActivity activity = controller.get();
        // Lets the first fetch finish with a follow count of 0 before the server data changes.
        AppTestSupport.settle(500);

        follow(me, other, 1);
        // Pausing and resuming through the controller makes the screen fetch its counts again.
        controller.pause().resume();
        await(() -> "1人".equals(text(activity, R.id.follow_num)));
        follow(me, other, 0);
        controller.pause().resume();
        // Returning to 0, the value held at login, must still replace the displayed 1.
        await(() -> "0人".equals(text(activity, R.id.follow_num)));
    }
}
