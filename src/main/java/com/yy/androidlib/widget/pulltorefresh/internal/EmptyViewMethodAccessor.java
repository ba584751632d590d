/*
 * Declares a public and an internal way to set an empty view.
 */
package com.yy.androidlib.widget.pulltorefresh.internal;

import android.view.View;

public interface EmptyViewMethodAccessor {
    void setEmptyView(View emptyView);

    void setEmptyViewInternal(View emptyView);
}
