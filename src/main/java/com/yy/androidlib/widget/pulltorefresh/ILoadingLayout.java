package com.yy.androidlib.widget.pulltorefresh;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

/**
 * Define the behavior of a Loading Layout. Classes implementing this interface
 * can be added to a PullToRefresh View to display different events in the
 * pull-to-refresh process.
 * 
 *
 */
public interface ILoadingLayout {

    /**
     * Set the text to display for 'Pull to Refresh'.
     * 
     * @param pullLabel - Label to display
     */
    public void setPullLabel(CharSequence pullLabel);

    /**
     * Set the text to display as the 'Refreshing' label.
     * 
     * @param refreshingLabel - Label to display
     */
    public void setRefreshingLabel(CharSequence refreshingLabel);

    /**
     * Set the text to display as the 'Release to Refresh' label.
     * 
     * @param releaseLabel - Label to display
     */
    public void setReleaseLabel(CharSequence releaseLabel);

    /**
     * Set's the last updated label.
     * 
     * @param label - Label to set.
     */
    public void setLastUpdatedLabel(CharSequence label);

    /**
     * Set a drawable to be used in the Loading Layout.
     * 
     * @param imageDrawable - Drawable to display
     */
    public void setLoadingDrawable(Drawable imageDrawable);
    
    /**
     * Set the text typeface to display for all label
     * 
     * @param textTypeface - TextTypeface to display
     */
    public void setTextTypeface(Typeface textTypeface);
}
