package com.welviren.mkx.ui.view.pulltorefresh.internal;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welviren.mkx.R;

/**
 * The row shown above (header) or below (footer) the list while it is pulled: a progress wheel
 * while refreshing and the label of the current state.
 */
public class LoadingLayout extends LinearLayout {

	private final ProgressBar mProgress;
	private final TextView mLabel;
	private final CharSequence mPullLabel;
	private final CharSequence mReleaseLabel;
	private final CharSequence mRefreshingLabel;

	public LoadingLayout(Context context, boolean footer) {
		super(context);
		setGravity(Gravity.CENTER);
		int padding = (int) (12 * getResources().getDisplayMetrics().density);
		setPadding(padding, padding, padding, padding);
		mProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		addView(mProgress);
		mLabel = new TextView(context);
		mLabel.setPadding(padding, 0, 0, 0);
		addView(mLabel);
		mPullLabel = context.getString(footer ? R.string.pull_to_refresh_footer_pull_label
				: R.string.pull_to_refresh_pull_label);
		mReleaseLabel = context.getString(footer ? R.string.pull_to_refresh_footer_release_label
				: R.string.pull_to_refresh_release_label);
		mRefreshingLabel = context.getString(footer ? R.string.pull_to_refresh_footer_refreshing_label
				: R.string.pull_to_refresh_refreshing_label);
		reset();
	}

	/**
	 * 未拉够距离：显示“下拉/上拉”文字
	 */
	public void reset() {
		mProgress.setVisibility(INVISIBLE);
		mLabel.setText(mPullLabel);
	}

	public void releaseToRefresh() {
		mLabel.setText(mReleaseLabel);
	}

	public void refreshing() {
		mProgress.setVisibility(VISIBLE);
		mLabel.setText(mRefreshingLabel);
	}
}
