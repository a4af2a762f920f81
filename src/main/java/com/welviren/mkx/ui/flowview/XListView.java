/*
 * Builds the pull-to-refresh header and load-more footer in code and hands them to PLA_AbsListView
 * as its fixed rows. handleEdgeDrag turns finger movement at an end into header height or footer
 * pull distance, and onEdgeDragEnd decides on release whether to refresh, load more or spring
 * back. Refresh and load-more each keep a flag that blocks new pulls until the caller ends them
 * with stopRefresh or stopLoadMore. The IXListViewListener hears when a release past the
 * threshold, or a footer tap, starts one.
 */
package com.welviren.mkx.ui.flowview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welviren.mkx.R;

/**
 * 瀑布流列表加上下拉刷新的头部和加载更多的尾部。
 * The header is position 0 and the footer the last position. Pulling down at the top stretches
 * the header, and letting go past its full height refreshes; pulling up at the bottom past
 * PULL_LOAD_MORE_DELTA, or a tap on the footer, loads more.
 */
public class XListView extends PLA_AbsListView {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private static final float OFFSET_RADIO = 1.8f; // 手指移动距离与头部拉伸距离之比
	private static final int ROW_HEIGHT_DP = 60;
	private static final int PULL_LOAD_MORE_DELTA_DP = 50;
	private static final int STATE_NORMAL = 0;
	private static final int STATE_READY = 1;
	private static final int STATE_LOADING = 2;

	private IXListViewListener mListViewListener;

	private final LinearLayout mHeaderView;
	private final TextView mHeaderHint;
	private final ProgressBar mHeaderProgress;
	private final int mHeaderContentHeight;
	private float mHeaderPull;
	private boolean mEnablePullRefresh = true;
	private boolean mPullRefreshing;

	private final LinearLayout mFooterView;
	private final TextView mFooterHint;
	private final ProgressBar mFooterProgress;
	private final int mPullLoadMoreDelta;
	private float mFooterPull;
	private boolean mEnablePullLoad;
	private boolean mPullLoading;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		// The same pixel height serves as the footer row height.
		mHeaderContentHeight = (int) (ROW_HEIGHT_DP * density);
		mPullLoadMoreDelta = (int) (PULL_LOAD_MORE_DELTA_DP * density);

		// 头部：高度为拉出的部分，内容贴底
		mHeaderView = new LinearLayout(context);
		mHeaderView.setGravity(Gravity.BOTTOM);
		// Height 0 means the header takes no space until pulled.
		mHeaderView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
		LinearLayout headerContent = createStateRow(context);
		// Child indexes follow createStateRow: progress wheel first, hint second.
		mHeaderHint = (TextView) headerContent.getChildAt(1);
		mHeaderProgress = (ProgressBar) headerContent.getChildAt(0);
		mHeaderView.addView(headerContent, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, mHeaderContentHeight));
		setHeaderState(STATE_NORMAL);

		mFooterView = createStateRow(context);
		mFooterView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mHeaderContentHeight));
		mFooterHint = (TextView) mFooterView.getChildAt(1);
		mFooterProgress = (ProgressBar) mFooterView.getChildAt(0);
		// While gone the footer measures to height 0 and clickAt skips it.
		mFooterView.setVisibility(GONE);
		mFooterView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap does nothing while loading or while load-more is off.
				if (mEnablePullLoad && !mPullLoading) {
					startLoadMore();
				}
			}
		});
		setFooterState(STATE_NORMAL);

		// This must come before setAdapter, which is where PLA_AbsListView reads the fixed views.
		setFixedViews(mHeaderView, mFooterView);
	}

	/**
	 * A centred row with a small progress wheel (child 0) and a hint text (child 1).
	 */
	private static LinearLayout createStateRow(Context context) {
		LinearLayout row = new LinearLayout(context);
		row.setGravity(Gravity.CENTER);
		row.addView(new ProgressBar(context, null, android.R.attr.progressBarStyleSmall));
		TextView hint = new TextView(context);
		hint.setPadding((int) (8 * context.getResources().getDisplayMetrics().density), 0, 0, 0);
		row.addView(hint);
		return row;
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListViewListener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (enable) {
			// Enabling clears a load in progress without telling the listener.
			mPullLoading = false;
			setFooterState(STATE_NORMAL);
			mFooterView.setVisibility(VISIBLE);
		} else {
			mFooterView.setVisibility(GONE);
		}
	}

	/**
	 * Shows the header in its refreshing state without calling onRefresh; the caller loads.
	 */
	public void setTopRefreshing() {
		mPullRefreshing = true;
		setHeaderState(STATE_LOADING);
		// The full content height shows the whole header row.
		setHeaderHeight(mHeaderContentHeight);
	}

	public void setTopStateNormal() {
		// Changes only the hint and progress wheel; the header height stays.
		setHeaderState(STATE_NORMAL);
	}

	public void stopRefresh() {
		if (mPullRefreshing) {
			mPullRefreshing = false;
			// The hint keeps its loading text until the next pull or setTopStateNormal sets it
			// again.
			setHeaderHeight(0);
		}
	}

	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			setFooterState(STATE_NORMAL);
		}
	}

	private void startLoadMore() {
		mPullLoading = true;
		setFooterState(STATE_LOADING);
		if (mListViewListener != null) {
			mListViewListener.onLoadMore();
		}
	}

	@Override
	protected boolean handleEdgeDrag(int dy) {
		// Applies only at the top, and only when already pulled or the finger moves down. Finger
		// travel is divided by 1.8: a dy of -36 grows the header by 20 pixels. Moving back up
		// shrinks it, floored at 0.
		if (mEnablePullRefresh && !mPullRefreshing && isScrolledToTop() && (mHeaderPull > 0 || dy < 0)) {
			mHeaderPull = Math.max(0, mHeaderPull - dy / OFFSET_RADIO);
			setHeaderHeight((int) mHeaderPull);
			setHeaderState(mHeaderPull > mHeaderContentHeight ? STATE_READY : STATE_NORMAL);
			return true;
		}
		if (mEnablePullLoad && !mPullLoading && isScrolledToBottom() && (mFooterPull > 0 || dy > 0)) {
			// The footer's height never changes; only the distance counts. Example: at density 2
			// the threshold is 100 pixels, so the finger travels more than 180.
			mFooterPull = Math.max(0, mFooterPull + dy / OFFSET_RADIO);
			setFooterState(mFooterPull > mPullLoadMoreDelta ? STATE_READY : STATE_NORMAL);
			return true;
		}
		return false;
	}

	@Override
	protected boolean onEdgeDragEnd() {
		// Read before the reset below; a nonzero pull marks the gesture as an edge drag, which
		// rules out a fling.
		boolean pulled = mHeaderPull > 0 || mFooterPull > 0;
		if (mHeaderPull > mHeaderContentHeight) {
			// The header stays open at its content height while refreshing.
			setTopRefreshing();
			if (mListViewListener != null) {
				mListViewListener.onRefresh();
			}
		} else if (mHeaderPull > 0) {
			setHeaderHeight(0);
		}
		if (mFooterPull > mPullLoadMoreDelta) {
			startLoadMore();
		} else if (mFooterPull > 0) {
			setFooterState(STATE_NORMAL);
		}
		// Reset so the next gesture starts from zero.
		mHeaderPull = 0;
		mFooterPull = 0;
		return pulled;
	}

	private void setHeaderHeight(int height) {
		ViewGroup.LayoutParams params = mHeaderView.getLayoutParams();
		params.height = height;
		// Setting the params requests a layout, so the list remeasures and the rows below move.
		mHeaderView.setLayoutParams(params);
	}

	private void setHeaderState(int state) {
		showState(mHeaderHint, mHeaderProgress, state, R.string.pull_down_label, R.string.pull_down_release_label);
	}

	private void setFooterState(int state) {
		showState(mFooterHint, mFooterProgress, state, R.string.pull_up_label, R.string.pull_up_release_label);
	}

	private static void showState(TextView hint, ProgressBar progress, int state, int normalText, int readyText) {
		progress.setVisibility(state == STATE_LOADING ? VISIBLE : GONE);
		// Loading takes precedence over ready.
		hint.setText(state == STATE_LOADING ? R.string.pull_loading : state == STATE_READY ? readyText : normalText);
	}
}
