/*
 * A ViewAnimator that switches between loading, content, empty and fail layouts, all four of which
 * must be set as XML attributes. setAdapter adds the loading view as child 0 and the content view
 * as child 1. A DataSetObserver registered on the adapter then shows the empty view when the
 * adapter has no items and the content view otherwise. The empty and fail views are inflated on
 * first use and appended, so their child positions depend on which of them was created first. When
 * a timeout is configured, showing the loading view schedules a task that switches to the fail
 * view if loading is still shown when it runs.
 */
package com.yy.androidlib.widget.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Adapter;
import android.widget.ExpandableListAdapter;
import android.widget.ViewAnimator;

import com.yy.androidlib.widget.R;

public class LoadingAnimator extends ViewAnimator {
    private int layoutLoading;
    private int layoutNoContent;
    private int layoutFail;
    private int layoutContent;
    /**
     * Zero means no timeout, and then handler and timeOutTask stay null.
     */
    private int timeOutSeconds;
    private View contentView;
    private View emptyView;
    private View failView;
    /**
     * Child index recorded when the empty view is appended, for example 2 if it is created before
     * the fail view and 3 if after.
     */
    private int emptyPosition;
    private int failPosition;
    private DataSetObserver observer;
    private Handler handler;
    private Runnable timeOutTask;
    private OnShowFailViewListener onShowFailViewListener;

    /**
     * Depends on the loading view being child 0, as initContentView adds it.
     */
    private boolean isLoadingShowing() {
        return getDisplayedChild() == 0;
    }

    /**
     * Does nothing when no timeout was configured, since handler is then null.
     */
    private void removeTask() {
        if (handler != null) {
            handler.removeCallbacks(timeOutTask);
        }
    }

    public LoadingAnimator(Context context) {
        super(context);
        init(context, null);
    }

    public LoadingAnimator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // The one-argument constructor passes null here, so it throws; the layouts can only come
        // from XML attributes.
        if(attrs==null){
            throw new IllegalStateException("set layouts in xml");
        }
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.LoadingAnimator);
        layoutLoading = ta.getResourceId(R.styleable.LoadingAnimator_alLoadingView, 0);
        layoutNoContent = ta.getResourceId(R.styleable.LoadingAnimator_alNoContentView, 0);
        layoutFail = ta.getResourceId(R.styleable.LoadingAnimator_alFailView, 0);
        layoutContent = ta.getResourceId(R.styleable.LoadingAnimator_alContentView, 0);
        timeOutSeconds = ta.getInteger(R.styleable.LoadingAnimator_alTimeOutSeconds, 0);
        ta.recycle();
        // Each of the four layouts is required, and 0 means its attribute was absent.
        if (layoutLoading == 0 || layoutNoContent == 0 || layoutFail == 0 || layoutContent == 0) {
            throw new IllegalStateException("set layouts in xml");
        }
        if (timeOutSeconds != 0) {
            handler = new Handler();
            // switch to the fail view if still loading when the timeout elapses
            timeOutTask = new Runnable() {
                @Override
                public void run() {
                    if (isLoadingShowing()) {
                        showFailView();
                    }
                }
            };
        }
    }

    /**
     * Must be called before the show methods, because it creates the loading and content children
     * at indexes 0 and 1; it returns the inflated content view so the caller can fill it.
     */
    public View setAdapter(Adapter adapter) {
        observer = new ListObserver(adapter);
        adapter.registerDataSetObserver(observer);
        return initContentView();
    }

    public View setAdapter(ExpandableListAdapter adapter) {
        observer = new ExpandedListObserver(adapter);
        adapter.registerDataSetObserver(observer);
        return initContentView();
    }
    private View initContentView(){
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View loading = inflater.inflate(layoutLoading, null);
        addView(loading);
        // Shows loading and starts the timeout before the content child exists; the content view
        // added next becomes index 1.
        showLoadingView();
        contentView = inflate(getContext(), layoutContent, null);
        addView(contentView);
        return contentView;
    }

    public void setOnShowFailViewListener(OnShowFailViewListener onShowFailViewListener) {
        this.onShowFailViewListener = onShowFailViewListener;
    }

    public void showLoadingView() {
        setDisplayedChild(0);
        removeTask();
        if (handler != null) {
            // Restarts the countdown from this call, so a timeout of 5 seconds posts the task 5000
            // ms later.
            handler.postDelayed(timeOutTask, timeOutSeconds * 1000);
        }
    }

    public void showContentView() {
        // A pending timeout stays scheduled, but when it fires with content shown, the task does
        // nothing because it only acts while child 0 is displayed.
        setDisplayedChild(1);
    }

    public void showEmptyView() {
        inflateEmptyView();
        setDisplayedChild(emptyPosition);
    }

    /**
     * Creates the empty view if needed without displaying it, so callers can get at it before it
     * is shown.
     */
    public View getEmptyView(){
        inflateEmptyView();
        return emptyView;
    }

    private void inflateEmptyView() {
        if (emptyView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            emptyView = inflater.inflate(layoutNoContent, null);
            addView(emptyView);
            emptyPosition = getChildCount() - 1;
        }
    }

    /**
     * Cancels any pending timeout, inflates the fail view only on the first call, displays it and
     * notifies the listener on every call.
     */
    public View showFailView() {
        removeTask();
        if (failView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            failView = inflater.inflate(layoutFail, null);
            addView(failView);
            failPosition = getChildCount() - 1;
        }
        setDisplayedChild(failPosition);
        if (onShowFailViewListener != null) {
            onShowFailViewListener.onShowFailView(failView);
        }
        return failView;
    }

    private class ListObserver extends DataSetObserver {
        private Adapter adapter;

        public ListObserver(Adapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public void onChanged() {
            // Zero items pick the empty view and, for example, 3 items pick the content view; this
            // path leaves any pending timeout scheduled.
            if (adapter.getCount() == 0) {
                showEmptyView();
            } else {
                showContentView();
            }
        }
    }

    private class ExpandedListObserver extends DataSetObserver {
        private ExpandableListAdapter adapter;

        public ExpandedListObserver(ExpandableListAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public void onChanged() {
            // Cancels the timeout before choosing a view, so a data change stops a pending switch
            // to the fail view.
            removeTask();
            int count = 0;
            // Only child rows are counted, so two groups with 0 and 3 children give 3 and show
            // content, while groups that all have no children show the empty view.
            for (int i = 0; i < adapter.getGroupCount(); i++) {
                for (int j = 0; j < adapter.getChildrenCount(i); j++) {
                    count++;
                }
            }
            if (count == 0) {
                showEmptyView();
            } else {
                showContentView();
            }
        }
    }

    /**
     * Called on each showFailView call, including the one made by the timeout, with the fail view
     * as argument.
     */
    public interface OnShowFailViewListener {
        public void onShowFailView(View failView);
    }
}
