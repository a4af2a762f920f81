package com.welviren.mkx.ui.view.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.welviren.mkx.ui.view.pulltorefresh.internal.EmptyViewMethodAccessor;

/**
 * A ListView that can be pulled from its first row (refresh) or its last row (load more).
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context) {
		return new InternalListView(context);
	}

	@Override
	protected boolean isReadyForPullStart() {
		ListView list = getRefreshableView();
		if (list.getAdapter() == null || list.getAdapter().isEmpty()) {
			return true;
		}
		View first = list.getChildAt(0);
		return list.getFirstVisiblePosition() == 0 && (first == null || first.getTop() >= list.getPaddingTop());
	}

	@Override
	protected boolean isReadyForPullEnd() {
		ListView list = getRefreshableView();
		if (list.getAdapter() == null || list.getAdapter().isEmpty()) {
			return true;
		}
		View last = list.getChildAt(list.getChildCount() - 1);
		return list.getLastVisiblePosition() >= list.getCount() - 1
				&& (last == null || last.getBottom() <= list.getHeight() - list.getPaddingBottom());
	}

	public void setAdapter(ListAdapter adapter) {
		getRefreshableView().setAdapter(adapter);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		getRefreshableView().setOnItemClickListener(listener);
	}

	public void setOnScrollListener(AbsListView.OnScrollListener listener) {
		getRefreshableView().setOnScrollListener(listener);
	}

	/**
	 * Puts the empty view into the box of the list, above it, and lets the list show it when the
	 * adapter is empty.
	 */
	public void setEmptyView(View emptyView) {
		FrameLayout wrapper = getRefreshableViewWrapper();
		if (emptyView != null) {
			ViewParent parent = emptyView.getParent();
			if (parent != wrapper) {
				if (parent instanceof ViewGroup) {
					((ViewGroup) parent).removeView(emptyView);
				}
				wrapper.addView(emptyView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT));
			}
		}
		((EmptyViewMethodAccessor) getRefreshableView()).setEmptyViewInternal(emptyView);
	}

	private class InternalListView extends ListView implements EmptyViewMethodAccessor {

		public InternalListView(Context context) {
			super(context);
		}

		@Override
		public void setEmptyView(View emptyView) {
			PullToRefreshListView.this.setEmptyView(emptyView);
		}

		@Override
		public void setEmptyViewInternal(View emptyView) {
			super.setEmptyView(emptyView);
		}
	}
}
