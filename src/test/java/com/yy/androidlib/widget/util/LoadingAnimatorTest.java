/*
 * Steps LoadingAnimator through its states by changing an ArrayAdapter's data. It shows loading
 * until data comes, then content or the empty view by the item count. After its time-out, it shows
 * the fail view and hands it to the listener.
 */
package com.yy.androidlib.widget.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import com.yy.androidlib.widget.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class LoadingAnimatorTest {

    /** loading until the adapter's data comes, content or empty by its count, fail on the time-out */
    @Test
    public void switchesStatesWithTheData() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        // Four layout resources fill the four states; the time-out is five seconds.
        LoadingAnimator animator = new LoadingAnimator(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.alLoadingView, "@layout/layout_progress_dialog")
                .addAttribute(R.attr.alContentView, "@layout/layout_photo_list")
                .addAttribute(R.attr.alNoContentView, "@layout/item_context_menu")
                .addAttribute(R.attr.alFailView, "@layout/item_single_choice")
                .addAttribute(R.attr.alTimeOutSeconds, "5")
                .build());
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1);
        // setAdapter returns the content view, kept so later assertions can compare identity.
        View content = animator.setAdapter(adapter);
        // The adapter has not reported data yet, so the first child (loading) is on screen.
        assertEquals(0, animator.getDisplayedChild());

        // add notifies the adapter's observers, which switch to the content view at once.
        adapter.add("photo");
        assertSame(content, animator.getCurrentView());
        // An empty adapter after a change selects the empty view, not loading.
        adapter.clear();
        assertSame(animator.getEmptyView(), animator.getCurrentView());

        final View[] failed = new View[1];
        animator.setOnShowFailViewListener(new LoadingAnimator.OnShowFailViewListener() {
            public void onShowFailView(View failView) { failed[0] = failView; }
        });
        animator.showLoadingView();
        // Advancing the main looper six seconds passes the five-second time-out, which fires the
        // fail switch.
        shadowOf(Looper.getMainLooper()).idleFor(6, TimeUnit.SECONDS);
        // The fail layout's root inflates to a CheckedTextView; the listener gets that same view.
        assertTrue(failed[0] instanceof CheckedTextView);
        assertSame(failed[0], animator.getCurrentView());
    }
}
