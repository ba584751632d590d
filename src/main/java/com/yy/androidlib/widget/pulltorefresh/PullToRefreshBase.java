/*
 * Both onInterceptTouchEvent and onTouchEvent pass events to onPull, which on down records the
 * start point only when the content is at its top and nothing is refreshing. Moving down past the
 * touch slop starts a pull, and the header label then grows by half the finger's travel. Releasing
 * with the header at least refreshHeight tall calls onPullDownToRefresh, and the header stays open
 * only if the listener has set refreshing by then.
 */
package com.yy.androidlib.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yy.androidlib.util.sdk.DimensionUtil;
import com.yy.androidlib.widget.R;

/**
 * A view that the user pulls down, when it is scrolled to its top, to refresh it. The header shows the
 * pull, release and refreshing labels; a pull released past the header height calls
 * onPullDownToRefresh once. setRefreshing only sets the header: it never calls the listener.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public interface OnRefreshListener<V extends View> {
        void onPullDownToRefresh();

        void onLastItemVisible();
    }

    /** the header, for the subclass to place above its content; its label's height is the pull */
    protected final FrameLayout headerView;
    private final TextView headerLabel;
    private final T refreshableView;
    protected OnRefreshListener<T> onRefreshListener;
    private final int touchSlop;
    /**
     * 60 dip: the pull needed to refresh and the header height while refreshing.
     */
    private final int refreshHeight;
    private boolean refreshing;
    private boolean pulling;
    /**
     * -1 when the current gesture can't start a pull.
     */
    private float downY = -1;
    /**
     * Header height in px, half the finger's travel since the press.
     */
    private int pullDistance;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        refreshHeight = DimensionUtil.dipToPx(context, 60);
        headerLabel = new TextView(context);
        headerLabel.setGravity(Gravity.CENTER);
        headerView = new FrameLayout(context);
        // The label starts at zero height, so the header takes no space at rest.
        headerView.addView(headerLabel, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 0));
        // Called from this constructor, before any subclass fields are set; headerView already
        // exists so the subclass can place it.
        refreshableView = createRefreshableView(context, attrs);
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** whether the content is at its top, so that a downward drag is a pull */
    protected abstract boolean isReadyForPull();

    public final T getRefreshableView() {
        return refreshableView;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        onRefreshListener = listener;
    }

    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
        // Refreshing opens the header to refreshHeight; not refreshing closes it to zero height.
        setHeader(refreshing ? refreshHeight : 0, R.string.pull_to_refresh_refreshing);
    }

    public void onRefreshComplete() {
        setRefreshing(false);
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    private void setHeader(int height, int label) {
        headerLabel.setText(label);
        // Changes the label's own layout params in place; requestLayout makes the new height take
        // effect.
        headerLabel.getLayoutParams().height = height;
        headerLabel.requestLayout();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return onPull(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Claiming a down with a recorded start point keeps later events of the gesture coming
        // here when no child took the down.
        return onPull(event) || event.getAction() == MotionEvent.ACTION_DOWN && downY >= 0;
    }

    private boolean onPull(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                pulling = false;
                // While refreshing, or away from the top, the start point is left at -1 so no pull
                // can begin.
                downY = !refreshing && isReadyForPull() ? event.getY() : -1;
                return false;
            case MotionEvent.ACTION_MOVE:
                // isReadyForPull is asked again because the content may have scrolled since the
                // down; upward moves never start a pull.
                if (!pulling && downY >= 0 && event.getY() - downY > touchSlop && isReadyForPull()) {
                    pulling = true;
                }
                if (pulling) {
                    // A finger 250 px below the press gives a 125 px header; with refreshHeight
                    // 120 px at density 2, the label turns to release.
                    pullDistance = Math.max(0, (int) (event.getY() - downY) / 2);
                    setHeader(pullDistance, pullDistance >= refreshHeight ? R.string.pull_to_refresh_release
                            : R.string.pull_to_refresh_pull);
                }
                return pulling;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean wasPulling = pulling;
                pulling = false;
                downY = -1;
                if (wasPulling) {
                    // Cancel closes the header without refreshing.
                    if (event.getAction() == MotionEvent.ACTION_UP && pullDistance >= refreshHeight
                            && onRefreshListener != null) {
                        onRefreshListener.onPullDownToRefresh();
                    }
                    // If the listener called setRefreshing(true), the header stays open at
                    // refreshHeight.
                    if (!refreshing) {
                        setHeader(0, R.string.pull_to_refresh_pull);
                    }
                }
                pullDistance = 0;
                return wasPulling;
        }
        return false;
    }
}
