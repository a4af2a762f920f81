package com.welviren.mkx.ui.view.pulltorefresh.internal;

import android.view.View;

/**
 * Gives access to the setEmptyView methods of a view.
 */
public interface EmptyViewMethodAccessor {
	/**
	 * Two entry points take the same empty view; implementations decide how each applies it.
	 */
	void setEmptyView(View emptyView);

	void setEmptyViewInternal(View emptyView);
}
