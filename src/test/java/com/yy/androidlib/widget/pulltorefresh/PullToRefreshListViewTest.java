/*
 * Drives PullToRefreshListView with synthetic touches after a fixed layout and counts refresh
 * callbacks. It then shows and hides the load-more footer and checks the inner ListView's row
 * count.
 */
package com.yy.androidlib.widget.pulltorefresh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PullToRefreshListViewTest {

    /**
     * JUnit makes a fresh test instance per method, so this count starts at zero in each test.
     */
    private int refreshes;

    /** a pull past the header height asks for one refresh; setRefreshing never does; the footer comes and goes */
    @Test
    public void pullRefreshesOnceAndFooterFollowsCalls() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        final PullToRefreshListView view = new PullToRefreshListView(activity, Robolectric.buildAttributeSet().build());
        activity.setContentView(view);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1,
                new String[]{"a", "b", "c"});
        view.setAdapter(adapter);
        view.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            public void onPullDownToRefresh() {
                refreshes++;
                // The listener marks the view refreshing itself, so the later isRefreshing check
                // sees state this callback set.
                view.setRefreshing(true);
            }

            public void onLastItemVisible() { }
        });
        // The view needs a measured size before touches, or the move distances fall outside any
        // laid-out area.
        layout(view);

        touch(view, MotionEvent.ACTION_DOWN, 50);
        touch(view, MotionEvent.ACTION_MOVE, 80);
        // The pull travels 250 px from the down point, in two moves.
        touch(view, MotionEvent.ACTION_MOVE, 300);
        touch(view, MotionEvent.ACTION_UP, 300);
        assertEquals(1, refreshes);
        assertTrue(view.isRefreshing());
        view.setRefreshing(false);
        view.onRefreshComplete();
        // Neither setRefreshing(false) nor onRefreshComplete calls the listener again.
        assertEquals(1, refreshes);

        ListView list = view.getRefreshableView();
        view.showFootLoading();
        layout(view);
        // Four rows before the footer (the three items plus one more the list holds), five with
        // it.
        assertEquals(5, list.getCount());
        // The last visible position lies past the three items, so the footer is laid out on
        // screen.
        assertTrue(list.getLastVisiblePosition() > adapter.getCount());
        view.hideFootLoadView();
        assertEquals(4, list.getCount());
    }

    /**
     * Measures and lays out at exactly 480x800 px.
     */
    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
    }

    /**
     * Down time and event time are both 0; the test only needs the action and y.
     */
    private static void touch(View view, int action, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 100, y, 0));
    }
}
