/*
 * Tests the follow/fan list screen, which takes fftype 1 for follows or 0 for fans, and uid 0 for
 * the login user or another account's uid. The first test checks nicknames and follow buttons that
 * change both the label and the server state. It also checks that a row opens the friend page,
 * that another account's list shows the login user's own relation to each row, and the empty state
 * for each list type. The second test checks that a refreshed row does not keep a sex icon from
 * the user it showed before.
 */
package com.yy.vip.app.photo.activity;

import static com.yy.vip.app.photo.AppTestSupport.await;
import static com.yy.vip.app.photo.AppTestSupport.call;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.yy.androidlib.widget.pulltorefresh.PullToRefreshListView;
import com.yy.vip.app.photo.AppTestSupport;
import com.yy.vip.app.photo.R;
import com.yy.vip.app.photo.commons.bean.AppUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyFollowFanActivityTest {

    /**
     * uid 0 opens the login user's own list, as the first two opens show.
     */
    private static MyFollowFanActivity open(int fftype, long uid) {
        return Robolectric.buildActivity(MyFollowFanActivity.class,
                new Intent().putExtra("fftype", fftype).putExtra("uid", uid)).setup().get();
    }

    /** the rows' list; its adapter counts the pull-to-refresh header too */
    private static ListView list(MyFollowFanActivity activity) {
        return ((PullToRefreshListView) activity.findViewById(R.id.ff_user_follow)).getRefreshableView();
    }

    private static String text(MyFollowFanActivity activity, int position, int id) throws Exception {
        return ((TextView) AppTestSupport.row(list(activity), position).findViewById(id)).getText().toString();
    }

    private static void follow(AppUser from, AppUser to, int type) throws Exception {
        // type 1 follows and type 0 unfollows.
        call("photo/followUser", "uid", "" + from.getUid(), "toUid", "" + to.getUid(), "type", "" + type);
    }

    private static boolean following(AppUser from, AppUser to) throws Exception {
        // The server's answer is keyed by the target uid as a string.
        return call("uinfo/targetfinfo", "uid", "" + from.getUid(), "targetUids", "" + to.getUid())
                .get("data").get("" + to.getUid()).asBoolean();
    }

    private static void assertEmpty(MyFollowFanActivity activity, int icon, int tip) throws Exception {
        View empty = activity.findViewById(R.id.empty_include);
        // The empty state appears only after the load answers, so the test waits before reading
        // its tip and icon.
        await(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(tip), ((TextView) empty.findViewById(R.id.empty_desc)).getText().toString());
        assertEquals(icon, shadowOf(((ImageView) empty.findViewById(R.id.empty_icon)).getDrawable()).getCreatedFromResId());
    }

    /** My follows and my fans with their follow buttons, another's list seen from me, the empty states. */
    @Test
    public void followAndFanListsToggleFollowsAndShowEmptyStates() throws Exception {
        AppTestSupport.freshApp();
        AppUser me = AppTestSupport.loginNewUser("阿兰");
        AppUser star = AppTestSupport.register("明星", AppTestSupport.newPhone(), "abc123");
        AppUser fan = AppTestSupport.register("粉丝甲", AppTestSupport.newPhone(), "abc123");
        follow(me, star, 1);
        follow(fan, me, 1);
        follow(fan, star, 1);

        MyFollowFanActivity follows = open(1, 0);
        // More than one adapter entry means at least one real row beyond the header.
        await(() -> list(follows).getAdapter().getCount() > 1);
        assertEquals("明星", text(follows, 0, R.id.ff_user_nick));
        // Rows in my own follow list offer to unfollow; the click must switch the label and remove
        // the follow on the server.
        assertEquals("取消关注", text(follows, 0, R.id.ff_desc));
        AppTestSupport.row(list(follows), 0).findViewById(R.id.ff_desc).performClick();
        await(() -> "关注".equals(text(follows, 0, R.id.ff_desc)));
        assertEquals(false, following(me, star));

        MyFollowFanActivity fans = open(0, 0);
        assertEquals("我的粉丝", fans.getSupportActionBar().getTitle());
        await(() -> list(fans).getAdapter().getCount() > 1);
        assertEquals("粉丝甲", text(fans, 0, R.id.ff_user_nick));
        assertEquals("关注", text(fans, 0, R.id.ff_desc));
        AppTestSupport.row(list(fans), 0).findViewById(R.id.ff_desc).performClick();
        await(() -> "取消关注".equals(text(fans, 0, R.id.ff_desc)));
        assertEquals(true, following(me, fan));
        AppTestSupport.row(list(fans), 0).findViewById(R.id.ff_layrelative).performClick();
        Intent friend = shadowOf(fans).getNextStartedActivity();
        assertEquals(FriendActivity.class.getName(), friend.getComponent().getClassName());
        assertEquals(fan.getUid(), friend.getLongExtra("friend_user_id", 0));
        // isfollow is true because the click above just followed this fan.
        assertEquals(true, friend.getBooleanExtra("isfollow", false));

        // the fan's follows, with my own follow state: the star (whom I no longer follow) and me
        MyFollowFanActivity theirs = open(1, fan.getUid());
        await(() -> "关注".equals(list(theirs).getAdapter().getCount() > 2 ? text(theirs, 0, R.id.ff_desc) : ""));
        assertEquals("明星", text(theirs, 0, R.id.ff_user_nick));
        // The row for the login user is labelled as oneself instead of with a follow button.
        assertEquals("自己", text(theirs, 1, R.id.ff_desc));

        AppUser newcomer = AppTestSupport.register("新人", AppTestSupport.newPhone(), "abc123");
        // A new account has neither follows nor fans; each list type has its own icon and tip.
        assertEmpty(open(1, newcomer.getUid()), R.drawable.illustration_following_empty, R.string.empty_tip_myfollow_page);
        assertEmpty(open(0, newcomer.getUid()), R.drawable.illustration_follower_empty, R.string.empty_tip_myfans_page);
    }

    /** A refreshed list puts a man where a woman was: his row must not keep her icon. */
    @Test
    public void refreshedRowDoesNotKeepTheFemaleIcon() throws Exception {
        AppTestSupport.freshApp();
        AppUser me = AppTestSupport.loginNewUser("阿德");
        AppUser her = AppTestSupport.register("小红", AppTestSupport.newPhone(), "abc123");
        // sex 0 makes the row show the female icon checked below.
        call("uinfo/update", "uid", "" + her.getUid(), "nickName", "小红", "sex", "0");
        follow(her, me, 1);
        MyFollowFanActivity fans = open(0, 0);
        await(() -> list(fans).getAdapter().getCount() > 1);
        assertEquals(R.drawable.ic_female_inactive_24dp, shadowOf(((ImageView) AppTestSupport.row(list(fans), 0)
                .findViewById(R.id.ff_sex)).getDrawable()).getCreatedFromResId());

        AppUser him = AppTestSupport.register("小明", AppTestSupport.newPhone(), "abc123");
        follow(him, me, 1);
        // After the pull-down the newer fan takes row 0, so the same position now shows a
        // different user.
        AppTestSupport.pullDown(fans.findViewById(R.id.ff_user_follow));
        await(() -> "小明".equals(text(fans, 0, R.id.ff_user_nick)));
        // The new account never set a sex, so the row must have no icon rather than the one it
        // showed before.
        assertEquals(null, ((ImageView) AppTestSupport.row(list(fans), 0).findViewById(R.id.ff_sex)).getDrawable());
    }
}
