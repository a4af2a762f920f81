package com.welviren.mkx.ui.view.slideexpandablelistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.welviren.mkx.R;

/**
 * 可展开操作区的列表：每行的 expandable_toggle_button 打开或收起同一行的 expandable 区域，
 * 同时只有一行展开；区域里登记过的按钮点击后回调 OnActionClickListener。
 */
public class ActionSlideExpandableListView extends ListView {

	public interface OnActionClickListener {
		void onClick(View listView, View buttonview, int position);
	}

	private OnActionClickListener mActionListener;
	private int[] mButtonIds = new int[0];
	private int mOpenPosition = -1;

	public ActionSlideExpandableListView(Context context) {
		super(context);
	}

	public void setItemActionListener(OnActionClickListener listener, int... buttonIds) {
		mActionListener = listener;
		mButtonIds = buttonIds;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter == null ? null : new ExpandableAdapter(adapter));
	}

	/**
	 * 收起展开的行
	 */
	public void collapse() {
		mOpenPosition = -1;
		showOpenRow();
	}

	private void toggle(int position) {
		mOpenPosition = mOpenPosition == position ? -1 : position;
		showOpenRow();
	}

	private void showOpenRow() {
		for (int i = 0; i < getChildCount(); i++) {
			View area = getChildAt(i).findViewById(R.id.expandable);
			if (area != null) {
				area.setVisibility(getFirstVisiblePosition() + i == mOpenPosition ? VISIBLE : GONE);
			}
		}
	}

	/**
	 * Binds the toggle and the action buttons of each row the caller's adapter makes.
	 */
	private class ExpandableAdapter extends BaseAdapter {
		private final ListAdapter mInner;

		ExpandableAdapter(ListAdapter inner) {
			mInner = inner;
		}

		@Override
		public int getCount() {
			return mInner.getCount();
		}

		@Override
		public Object getItem(int position) {
			return mInner.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return mInner.getItemId(position);
		}

		@Override
		public int getViewTypeCount() {
			return mInner.getViewTypeCount();
		}

		@Override
		public int getItemViewType(int position) {
			return mInner.getItemViewType(position);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View row = mInner.getView(position, convertView, parent);
			View area = row.findViewById(R.id.expandable);
			if (area != null) {
				area.setVisibility(position == mOpenPosition ? VISIBLE : GONE);
			}
			View toggle = row.findViewById(R.id.expandable_toggle_button);
			if (toggle != null) {
				toggle.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						toggle(position);
					}
				});
			}
			for (int id : mButtonIds) {
				View button = row.findViewById(id);
				if (button != null) {
					button.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if (mActionListener != null) {
								mActionListener.onClick(ActionSlideExpandableListView.this, v, position);
							}
						}
					});
				}
			}
			return row;
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			mInner.registerDataSetObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			mInner.unregisterDataSetObserver(observer);
		}
	}
}
