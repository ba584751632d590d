package com.yy.androidlib.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.yy.androidlib.widget.R;

/**
 * Pull-to-refresh ListView. Its rows are the pull header (position 0), the adapter's items and, while
 * shown, the "loading more" footer. The ListView's scroll listener calls onLastItemVisible when the
 * list stops at its end; a caller that sets its own scroll listener takes that place.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> implements AbsListView.OnScrollListener {

    private final View footerView;
    private boolean lastItemVisible;

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LinearLayout footer = new LinearLayout(context);
        footer.setGravity(Gravity.CENTER);
        footer.addView(new ProgressBar(context, null, android.R.attr.progressBarStyleSmall));
        TextView label = new TextView(context);
        label.setText(R.string.pull_to_refresh_loading);
        footer.addView(label);
        footerView = footer;
        // This view is the ListView's scroll listener, and onLastItemVisible depends on it.
        getRefreshableView().setOnScrollListener(this);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        ListView listView = new ListView(context);
        // Not selectable, and it takes position 0.
        listView.addHeaderView(headerView, null, false);
        return listView;
    }

    @Override
    protected boolean isReadyForPull() {
        ListView listView = getRefreshableView();
        // the header has no height at rest, and ListView leaves it out once rows fill the top
        return listView.getFirstVisiblePosition() <= listView.getHeaderViewsCount()
                && (listView.getChildCount() == 0 || listView.getChildAt(0).getTop() >= listView.getPaddingTop());
    }

    public void setAdapter(ListAdapter adapter) {
        getRefreshableView().setAdapter(adapter);
    }

    public void showFootLoading() {
        // Adds only when there is no footer yet, so repeated calls don't stack it.
        if (getRefreshableView().getFooterViewsCount() == 0) {
            getRefreshableView().addFooterView(footerView, null, false);
        }
    }

    public void hideFootLoadView() {
        getRefreshableView().removeFooterView(footerView);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The count includes header and footer rows. This is true once the last or next-to-last
        // row shows: 20 rows with rows 0..18 visible counts.
        lastItemVisible = totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount - 1;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Fires only when scrolling comes to rest, once per stop.
        if (scrollState == SCROLL_STATE_IDLE && lastItemVisible && onRefreshListener != null) {
            onRefreshListener.onLastItemVisible();
        }
    }
}
