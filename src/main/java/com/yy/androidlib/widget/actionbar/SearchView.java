/*
 * Wraps a support SearchView query field together with a separately inflated result panel that
 * holds an expandable list of recent searches and an empty-text view. The class registers itself
 * as the query field's listener and relays submit and change events to an optional caller
 * listener, and it relays clicks on the panel to a second listener. The panel is not on screen
 * until layoutResultView adds it to a parent, which also hides it. updateSearchList then switches
 * the panel between a translucent black overlay with the list hidden and an opaque white
 * background with the list shown.
 */
package com.yy.androidlib.widget.actionbar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yy.androidlib.widget.R;

/**
 * Acts as the adapter between the support widget's listener and this class's own
 * OnQueryTextListener.
 */
public class SearchView implements android.support.v7.widget.SearchView.OnQueryTextListener {
  private android.support.v7.widget.SearchView mQueryView;
	private OnQueryTextListener mQueryTextListener;
	private OnSearchViewClickListener mSearchViewClickListener;
  /**
   * Inflated with no parent, so it has no layout params until layoutResultView supplies them.
   */
  private RelativeLayout mRecentSearchContainer;
  private ExpandableListView mRecentSearchList;
  private TextView mEmptyView;
  
  private Context mContext;
  
  @Override
  public boolean onQueryTextSubmit(String query) {
    if (mQueryTextListener != null) {
      mQueryTextListener.onQueryTextSubmit(query);
    }
    
    // The caller's return value is ignored and true is always returned, which tells the support
    // SearchView the query was handled and stops its default submit action.
    return true;
  }
  
  @Override
  public boolean onQueryTextChange(String newText) {
    if (mQueryTextListener != null) {
      mQueryTextListener.onQueryTextChange(newText);
    }
    
    return true;
  }
  
  public SearchView(Context context) {
    mContext = context;
    mQueryView = new android.support.v7.widget.SearchView(context);
    mRecentSearchContainer = (RelativeLayout) LayoutInflater.from(context)
        .inflate(R.layout.list_action_bar_result, null);
    
    mRecentSearchList = (ExpandableListView) mRecentSearchContainer.findViewById(R.id.lv_recent_search);
    // A null group indicator removes the expand arrow drawn beside each group.
    mRecentSearchList.setGroupIndicator(null);
    
    mEmptyView = (TextView) mRecentSearchContainer.findViewById(R.id.tv_empty);
    // The list shows this text view in its place whenever its adapter has no items.
    mRecentSearchList.setEmptyView(mEmptyView);
    
    mRecentSearchContainer.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (mSearchViewClickListener != null) {
          mSearchViewClickListener.onSearchViewClick();
        }
      }
    });
    
    mQueryView.setOnQueryTextListener(this);
  }
  
  public void expandAll() {
    // Reads the list's adapter on every pass, so setSearchResultAdapter must have been called
    // first.
    for (int i = 0; i < mRecentSearchList.getExpandableListAdapter().getGroupCount(); i++) {
      mRecentSearchList.expandGroup(i);
    }
  }
  
  public void setNoGroupExpand() {
    // Consuming every group click keeps expanded groups from collapsing. This shares one listener
    // slot with setOnGroupClickListener, so whichever is called last wins.
    mRecentSearchList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
      @Override
      public boolean onGroupClick(ExpandableListView parent, View v,
          int groupPosition, long id) {
        // 在群组的点击事件里面，返回true，这样就不能让群组折叠起来
        return true;
      }
    });
  }

  public View getQueryView() {
    return mQueryView;
  }
  
  public void layoutResultView(ViewGroup parent, ViewGroup.LayoutParams lp) {
    parent.addView(mRecentSearchContainer, lp);
    
    // The panel starts hidden after being attached, and callers show it through
    // setSearchListVisibility or updateSearchList.
    setSearchListVisibility(false);
  }
  
  public void setSearchListVisibility(boolean visible) {
    int visibility = visible ? View.VISIBLE : View.GONE;
    mRecentSearchContainer.setVisibility(visibility);
  }
  
  public void setSearchListransparent(int alpha) {
    // Alpha runs from 0 (clear) to 255 (opaque) and acts on the panel's current background
    // drawable, so a background must already be set.
    mRecentSearchContainer.getBackground().setAlpha(alpha);
  }
  
  public void setSearchListBackgroundColor(int rid) {
    // rid is a color resource id, resolved to a color value through the stored context.
    mRecentSearchContainer.setBackgroundColor(mContext.getResources().getColor(rid));
  }
  
  public void setQueryHint(String hint) {
    mQueryView.setQueryHint(hint);
  }
  
  public void setOnQueryTextListener(OnQueryTextListener listenter) {
    mQueryTextListener = listenter;
  }
  
  public void setSearchResultAdapter(ExpandableListAdapter adapter) {
    mRecentSearchList.setAdapter(adapter);
  }
  
  public void setEmptyText(String emptyText) {
    mEmptyView.setText(emptyText);
  }
  
  public void setOnQueryTextFocusChangeListener(View.OnFocusChangeListener listener) {
    mQueryView.setOnQueryTextFocusChangeListener(listener);
  }
  
  public void setOnSearchViewClickListener(OnSearchViewClickListener listener) {
    mSearchViewClickListener = listener;
  }
  
  public void setQuery(CharSequence query, boolean submit) {
    mQueryView.setQuery(query, submit);
  }

  public String getQueryText() {
    return mQueryView.getQuery().toString();
  }

  public void updateSearchList(boolean tran) {
    mRecentSearchContainer.setVisibility(View.VISIBLE);
    // Alpha is applied after the color so it affects the background just set. 180 of 255 gives
    // about 71% opacity for the dark overlay, while 255 makes the white panel fully opaque.
    if (tran) {
      mRecentSearchList.setVisibility(View.GONE);
      mRecentSearchContainer.setBackgroundColor(mContext.getResources().getColor(R.color.black));
      setSearchListransparent(180);
    } else {
      mRecentSearchList.setVisibility(View.VISIBLE);
      mRecentSearchContainer.setBackgroundColor(mContext.getResources().getColor(R.color.white));
      setSearchListransparent(255);
    }
  }

  public void setOnChildClickListener(ExpandableListView.OnChildClickListener listener) {
    mRecentSearchList.setOnChildClickListener(listener);
  }
  
  public void setOnGroupClickListener(ExpandableListView.OnGroupClickListener listener) {
    mRecentSearchList.setOnGroupClickListener(listener);
  }

  /**
   * The boolean results are not read by the relay above.
   */
  static public interface OnQueryTextListener {
    boolean onQueryTextSubmit(String query);
    
    boolean onQueryTextChange(String newText);
  }
  
  static public interface OnSearchViewClickListener {
    void onSearchViewClick();
  }
}
