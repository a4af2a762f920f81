package com.welviren.mkx.ui.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.welviren.mkx.R;

/**
 * The loading, empty and error states of a list (layout view_empty). The layout is placed beside
 * the list and made the list's empty view, so it shows only while the adapter is empty: once rows
 * arrive the list takes its place again. Only one of the three states is visible at a time. The
 * error state holds the retry button (R.id.retryBtn).
 */
public class EmptyLayout {

	private View emptyView;
	private View loadingView;
	private View noDataView;
	private View errorView;

	public EmptyLayout(Context context, AbsListView listView) {
		emptyView = LayoutInflater.from(context).inflate(R.layout.view_empty, null);
		loadingView = emptyView.findViewById(R.id.loadingLayout);
		noDataView = emptyView.findViewById(R.id.noDataLayout);
		errorView = emptyView.findViewById(R.id.loadErrorLayout);
		ViewGroup parent = (ViewGroup) listView.getParent();
		if (parent != null) {
			parent.addView(emptyView, parent.indexOfChild(listView) + 1, listView.getLayoutParams());
		}
		listView.setEmptyView(emptyView);
		show(null);
	}

	public void setErrorButtonClickListener(View.OnClickListener listener) {
		errorView.findViewById(R.id.retryBtn).setOnClickListener(listener);
	}

	public void showLoading() {
		show(loadingView);
	}

	public void showEmpty() {
		show(noDataView);
	}

	public void showError() {
		show(errorView);
	}

	private void show(View state) {
		loadingView.setVisibility(state == loadingView ? View.VISIBLE : View.GONE);
		noDataView.setVisibility(state == noDataView ? View.VISIBLE : View.GONE);
		errorView.setVisibility(state == errorView ? View.VISIBLE : View.GONE);
	}
}
