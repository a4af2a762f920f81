/*
 * Drives pull-to-refresh with a four-value state field and the head's top padding. A top padding
 * of -headHeight hides the head, and 0 shows all of it. onTouchEvent moves the state and the
 * padding while a gesture runs at the top of the list. changeState only updates the head's arrow,
 * progress bar and text. setTopRefreshing and onRefreshComplete set the state and the padding from
 * outside. The footer is added and removed on demand, tracked by bottomLoadShowing.
 */
package com.welviren.mkx.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welviren.mkx.R;

/**
 * A ListView with pull-down refresh. Row 0 is always the refresh head (layout messagehead), so
 * item positions are one ahead of the data. With an OnRefreshListener set, pulling the top of the
 * list down shows the head; once it is fully out, letting go starts a refresh and calls onRefresh. The caller
 * ends it with onRefreshComplete. A loading footer (layout refresh_footer) can be shown at the
 * bottom with showBottomLoadView.
 */
public class MyListView extends ListView {

	/**
	 * changeState gives each of these states its look on the head.
	 */
	private static final int DONE = 0;
	private static final int PULL_TO_REFRESH = 1;
	private static final int RELEASE_TO_REFRESH = 2;
	private static final int REFRESHING = 3;
	/** 手指移动距离与头部露出距离之比 */
	private static final int RATIO = 2;

	private View headView;
	private View arrowImageView;
	private ProgressBar progressBar;
	private TextView tipsTextView;
	/**
	 * Measured once in init; hiding the head uses a negative top padding of this size.
	 */
	private int headHeight;

	private int state = DONE;
	private boolean topRefreshAble = true;
	/** 本次手势是否从列表顶部开始记录 */
	private boolean isRecorded;
	/**
	 * Y where the recorded pull began; the pull distance is measured from here.
	 */
	private int startY;

	private OnRefreshListener refreshListener;

	private View bottomLoadView;
	/**
	 * Keeps the footer from being added twice or removed when it is not there.
	 */
	private boolean bottomLoadShowing;

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		headView = LayoutInflater.from(context).inflate(R.layout.messagehead, null);
		arrowImageView = headView.findViewById(R.id.head_arrowImageView);
		progressBar = (ProgressBar) headView.findViewById(R.id.head_progressBar);
		tipsTextView = (TextView) headView.findViewById(R.id.head_tipsTextView);
		// The head is not laid out yet, so it is measured by hand to learn its height.
		measureView(headView);
		headHeight = headView.getMeasuredHeight();
		headView.setPadding(0, -headHeight, 0, 0);
		// Not selectable and with no data, so it takes no clicks.
		addHeaderView(headView, null, false);
		changeState(DONE);
	}

	private void measureView(View child) {
		ViewGroup.LayoutParams p = child.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		// The height is unspecified for wrap content, so the head reports its natural height.
		int widthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int heightSpec = p.height > 0 ? MeasureSpec.makeMeasureSpec(p.height, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		child.measure(widthSpec, heightSpec);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// 没有刷新监听时下拉无意义
		if (topRefreshAble && refreshListener != null) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Recording starts only when the head row is the first visible row.
				if (getFirstVisiblePosition() == 0) {
					isRecorded = true;
					startY = (int) ev.getY();
				}
				break;
			case MotionEvent.ACTION_MOVE:
				int y = (int) ev.getY();
				// A gesture that began lower down starts recording once the list is back at the
				// top, measuring from that point.
				if (!isRecorded && getFirstVisiblePosition() == 0) {
					isRecorded = true;
					startY = y;
				}
				if (isRecorded && state != REFRESHING) {
					// A 200 px drag shows 100 px of head; with headHeight 80 that is past 80, so
					// the state becomes RELEASE_TO_REFRESH with top padding 20.
					int offset = (y - startY) / RATIO;
					if (offset > 0 && getFirstVisiblePosition() == 0) {
						changeState(offset >= headHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH);
						headView.setPadding(0, offset - headHeight, 0, 0);
						// Pinning the list at row 0 and returning true stops ListView from also
						// scrolling.
						setSelection(0);
						return true;
					} else if (state != DONE) {
						changeState(DONE);
						headView.setPadding(0, -headHeight, 0, 0);
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				isRecorded = false;
				if (state == RELEASE_TO_REFRESH || state == PULL_TO_REFRESH) {
					// Only a real ACTION_UP with the head fully out starts a refresh; a cancel or
					// a short pull springs back.
					if (state == RELEASE_TO_REFRESH && ev.getAction() == MotionEvent.ACTION_UP) {
						changeState(REFRESHING);
						// Padding 0 keeps the whole head visible while refreshing.
						headView.setPadding(0, 0, 0, 0);
						refreshListener.onRefresh();
					} else {
						changeState(DONE);
						headView.setPadding(0, -headHeight, 0, 0);
					}
					// 下拉手势结束时不能再被当作点击列表项
					MotionEvent cancel = MotionEvent.obtain(ev);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					super.onTouchEvent(cancel);
					cancel.recycle();
					return true;
				}
				break;
			}
		}
		// Any other event gets the normal list behaviour.
		return super.onTouchEvent(ev);
	}

	/**
	 * Sets the state and the head's widgets only; callers set the padding.
	 */
	private void changeState(int newState) {
		state = newState;
		switch (state) {
		case PULL_TO_REFRESH:
			arrowImageView.setVisibility(View.VISIBLE);
			arrowImageView.setRotation(0);
			progressBar.setVisibility(View.GONE);
			tipsTextView.setText(R.string.pull_to_refresh);
			break;
		case RELEASE_TO_REFRESH:
			arrowImageView.setVisibility(View.VISIBLE);
			// The flipped arrow signals that letting go will refresh.
			arrowImageView.setRotation(180);
			progressBar.setVisibility(View.GONE);
			tipsTextView.setText(R.string.release_to_refresh);
			break;
		case REFRESHING:
			arrowImageView.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
			tipsTextView.setText(R.string.refreshing);
			break;
		default:
			arrowImageView.setVisibility(View.VISIBLE);
			arrowImageView.setRotation(0);
			progressBar.setVisibility(View.GONE);
			tipsTextView.setText(R.string.pull_to_refresh);
			break;
		}
	}

	/**
	 * Shows the head in its refreshing state without calling the listener; the caller loads the
	 * data itself and ends with onRefreshComplete.
	 */
	public void setTopRefreshing() {
		changeState(REFRESHING);
		headView.setPadding(0, 0, 0, 0);
	}

	public boolean isTopRefreshing() {
		return state == REFRESHING;
	}

	public void onRefreshComplete() {
		changeState(DONE);
		headView.setPadding(0, -headHeight, 0, 0);
	}

	/**
	 * With false, pulling down no longer refreshes; the hidden head row stays.
	 */
	public void setTopRefreshAble(boolean topRefreshAble) {
		this.topRefreshAble = topRefreshAble;
	}

	public void setonRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	public void showBottomLoadView() {
		if (bottomLoadView == null) {
			// The footer is inflated once and reused on later calls.
			bottomLoadView = LayoutInflater.from(getContext()).inflate(R.layout.refresh_footer, null);
		}
		if (!bottomLoadShowing) {
			addFooterView(bottomLoadView, null, false);
			bottomLoadShowing = true;
		}
	}

	public void hideBottomLoadView() {
		if (bottomLoadShowing) {
			removeFooterView(bottomLoadView);
			bottomLoadShowing = false;
		}
	}

	public interface OnRefreshListener {
		void onRefresh();
	}
}
