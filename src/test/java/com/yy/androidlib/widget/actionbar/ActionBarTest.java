/*
 * Exercises two action-bar widgets in a Robolectric ActionBarActivity. The SubMenu test builds a
 * menu with one hidden item and one visible item, then shows it. Through the latest popup window
 * it checks that only the visible item is listed, that clicking it runs its handler and closes the
 * popup, and that setPadding moves the window. The SearchView test puts the query view in the
 * action bar's custom slot and lays the result panel into the content frame. It then checks that a
 * submitted query reaches the listener and that updateSearchList(false) shows the panel's
 * container.
 */
package com.yy.androidlib.widget.actionbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.yy.androidlib.widget.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ActionBarTest {

    /** the drop-down shows the visible items under the action bar and runs the one clicked */
    @Test
    public void subMenuShowsVisibleItemsAndRunsClicked() {
        ActionBarActivity activity = Robolectric.setupActivity(ActionBarActivity.class);
        final List<String> clicked = new ArrayList<String>();
        SimpleSubMenuItem hidden = new SimpleSubMenuItem("Hidden", 0) {
            public void onClick(View view) { clicked.add("hidden"); }
        };
        hidden.setVisible(false);
        SubMenu menu = new SubMenu(activity).addItem(hidden).addItem(new SimpleSubMenuItem(R.string.lib_send, R.drawable.ic_arrow) {
            public void onClick(View view) { clicked.add("send"); }
        });
        menu.show();
        PopupWindow popup = Shadows.shadowOf(activity.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        int y = ((WindowManager.LayoutParams) popup.getContentView().getRootView().getLayoutParams()).y;
        ListView list = (ListView) popup.getContentView().findViewById(R.id.list_view);
        assertEquals(1, list.getAdapter().getCount());
        // A null convertView makes the adapter build a fresh row, whose text must be the resolved
        // string resource.
        TextView item = (TextView) list.getAdapter().getView(0, null, list);
        assertEquals(activity.getString(R.string.lib_send), item.getText().toString());

        // Position 0 is the send item, because the hidden item takes no position in the adapter.
        list.performItemClick(item, 0, 0);
        assertEquals("[send]", clicked.toString());
        assertFalse(popup.isShowing());

        // the offsets move the menu down from the action bar and in from the right edge
        menu.setPadding(8, 16);
        // The same popup object is read again afterwards, so show is expected to reuse one
        // PopupWindow.
        menu.show();
        WindowManager.LayoutParams at = (WindowManager.LayoutParams) popup.getContentView().getRootView().getLayoutParams();
        // With setPadding(8, 16), the second value gives x = 16 and the first adds to y (baseline
        // + 8), so the first argument is the vertical offset.
        assertEquals(16, at.x);
        assertEquals(y + 8, at.y);
    }

    /** the search box reports a submitted query; the recent-search panel sits in the given parent */
    @Test
    public void searchViewForwardsQueryAndShowsPanel() {
        ActionBarActivity activity = Robolectric.setupActivity(ActionBarActivity.class);
        SearchView search = new SearchView(activity);
        final List<String> submitted = new ArrayList<String>();
        search.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            // List.add returns true, so the listener reports the submission as handled.
            public boolean onQueryTextSubmit(String query) { return submitted.add(query); }

            public boolean onQueryTextChange(String newText) { return false; }
        });
        activity.getSupportActionBar().setDisplayShowCustomEnabled(true);
        activity.getSupportActionBar().setCustomView(search.getQueryView());
        FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
        // -1 for both width and height is MATCH_PARENT.
        search.layoutResultView(content, new FrameLayout.LayoutParams(-1, -1));
        View panel = activity.findViewById(R.id.lv_recent_search);
        // Visibility is checked on the panel's parent, the container that the search view hides
        // and shows.
        assertEquals(View.GONE, ((View) panel.getParent()).getVisibility());

        // The second argument true submits the query, which is what reaches onQueryTextSubmit.
        search.setQuery("cat", true);
        assertEquals("[cat]", submitted.toString());
        search.updateSearchList(false);
        assertEquals(View.VISIBLE, ((View) panel.getParent()).getVisibility());
    }
}
