package com.yy.vip.app.photo.activity;

import static com.yy.vip.app.photo.PhotoFlowSupport.await;
import static com.yy.vip.app.photo.PhotoFlowSupport.row;
import static com.yy.vip.app.photo.PhotoFlowSupport.touch;
import static com.yy.vip.app.photo.PhotoFlowSupport.upload;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.yy.androidlib.widget.pulltorefresh.PullToRefreshListView;
import com.yy.vip.app.photo.AppTestSupport;
import com.yy.vip.app.photo.PhotoFlowSupport;
import com.yy.vip.app.photo.R;
import com.yy.vip.app.photo.adapter.PhotoListAdapter;
import com.yy.vip.app.photo.commons.bean.AppUser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class FeedTest {

    private ActivityController<MainActivity> controller;
    private ListView list;
    private PhotoListAdapter adapter;

    private MainActivity startFeed() throws Exception {
        PhotoFlowSupport.initImageLoader();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        PullToRefreshListView refresh = (PullToRefreshListView) controller.get().findViewById(R.id.latest_photo);
        list = refresh.getRefreshableView();
        adapter = (PhotoListAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        await(() -> adapter.getCount() > 0);
        return controller.get();
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void feedShowsLatestWithOverlaysRefreshesOnPullAndPagesAtTheEnd() throws Exception {
        AppTestSupport.startServer();
        AppUser owner = AppTestSupport.register("owner", AppTestSupport.newPhone(), "abc123");
        for (int i = 0; i <= 10; i++) {
            upload(owner, "p" + i);
        }
        long top = upload(owner, "top");
        AppTestSupport.call("photo/addComment", "uid", "" + owner.getUid(), "photoId", "" + top,
                "content", "hello", "x", "20", "y", "30");
        AppTestSupport.loginNewUser("viewer");
        startFeed();

        assertEquals(10, adapter.getCount());
        assertEquals("top", adapter.getItem(0).getLabel());
        View row = row(list, 0);
        assertEquals("top", ((TextView) row.findViewById(R.id.photo_label)).getText().toString());
        assertEquals("owner", ((TextView) row.findViewById(R.id.nick_name)).getText().toString());
        assertEquals("1", ((TextView) row.findViewById(R.id.comment_num)).getText().toString());
        ViewGroup photo = (ViewGroup) row.findViewById(R.id.photo_container);
        assertEquals(2, photo.getChildCount());
        assertEquals("hello", ((TextView) photo.getChildAt(1).findViewById(R.id.photoComment)).getText().toString());

        // a pull on the list's top loads page 1 again, with the newer photo first
        final long newer = upload(owner, "newer");
        PullToRefreshListView refresh = (PullToRefreshListView) controller.get().findViewById(R.id.latest_photo);
        // a double tap on the title scrolls the list back to its top
        View title = controller.get().getSupportActionBar().getCustomView();
        title.performClick();
        title.performClick();
        await(() -> list.getFirstVisiblePosition() == 0);
        touch(refresh, MotionEvent.ACTION_DOWN, 100, 10);
        touch(refresh, MotionEvent.ACTION_MOVE, 100, 40);
        touch(refresh, MotionEvent.ACTION_MOVE, 100, 300);
        touch(refresh, MotionEvent.ACTION_UP, 100, 300);
        await(() -> adapter.getItem(0).getPhotoId() == newer);
        assertEquals(10, adapter.getCount());

        // scrolled to its end, the list appends page 2
        for (int i = 0; i < 30; i++) {
            list.scrollListBy(300);
            PhotoFlowSupport.run(50);
        }
        AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(list, "mOnScrollListener");
        scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        await(() -> adapter.getCount() > 10);
        assertEquals("p3", adapter.getItem(9).getLabel());
        assertEquals("p2", adapter.getItem(10).getLabel());
        assertEquals("p0", adapter.getItem(12).getLabel());
    }
}
