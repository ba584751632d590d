/*
 * Opens the friend page for a second account that has one uploaded photo. It checks the progress
 * dialog, then the nickname and photo count loaded from the server. The follow button must flip
 * its label and the server's follow state, checked both ways. The fans tile must start the
 * follow/fan list for the friend's uid with fftype 0.
 */
package com.yy.vip.app.photo.activity;

import static com.yy.vip.app.photo.AppTestSupport.await;
import static com.yy.vip.app.photo.AppTestSupport.call;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.TextView;

import com.yy.vip.app.photo.AppTestSupport;
import com.yy.vip.app.photo.R;
import com.yy.vip.app.photo.commons.bean.AppUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class FriendActivityTest {

    /**
     * Asks the server whether the first user follows the second; the response's data object is
     * keyed by the target uid written as a string.
     */
    private static boolean following(AppUser me, AppUser friend) throws Exception {
        return call("uinfo/targetfinfo", "uid", "" + me.getUid(), "targetUids", "" + friend.getUid())
                .get("data").get("" + friend.getUid()).asBoolean();
    }

    /** A friend's page from the server, with the follow button following and unfollowing. */
    @Test
    public void friendPageFollowsAndUnfollows() throws Exception {
        AppTestSupport.freshApp();
        AppUser me = AppTestSupport.loginNewUser("小雨");
        AppUser friend = AppTestSupport.register("大山", AppTestSupport.newPhone(), "abc123");
        AppTestSupport.upload(friend, "登山");

        FriendActivity activity = Robolectric.buildActivity(FriendActivity.class,
                new Intent().putExtra("friend_user_id", friend.getUid())).setup().get();
        // Read right after setup, before any await, while the page's requests are still pending
        // and the dialog is the latest one shown.
        assertEquals(activity.getString(R.string.process_tips),
                shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        TextView nick = (TextView) activity.findViewById(R.id.user_nick);
        TextView button = (TextView) activity.findViewById(R.id.friend_foll_desc);
        await(() -> "大山".equals(nick.getText().toString()));
        assertEquals("1张", ((TextView) activity.findViewById(R.id.photo_num)).getText().toString());
        // Lets pending main-thread work run for 300 ms before the label is read, so the follow
        // state reported by the server has had time to arrive.
        AppTestSupport.settle(300);
        assertEquals("关注", button.getText().toString());

        button.performClick();
        await(() -> "已关注".equals(button.getText().toString()));
        // Each toggle is checked on the server as well as on the label, so a label that changed
        // without a request would fail here.
        assertEquals(true, following(me, friend));
        button.performClick();
        await(() -> "关注".equals(button.getText().toString()));
        assertEquals(false, following(me, friend));

        activity.findViewById(R.id.my_fans).performClick();
        Intent fans = shadowOf(activity).getNextStartedActivity();
        assertEquals(MyFollowFanActivity.class.getName(), fans.getComponent().getClassName());
        assertEquals(friend.getUid(), fans.getLongExtra("uid", 0));
        // fftype 0 selects the fan list; the profile test shows 1 selecting follows.
        assertEquals(0, fans.getIntExtra("fftype", -1));
    }
}
