package com.welviren.mkx.ui.view.pulltorefresh.internal;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welviren.mkx.R;
import com.welviren.mkx.ui.view.pulltorefresh.ILoadingLayout;

/**
 * The row shown above (header) or below (footer) the list while it is pulled: a progress wheel
 * while refreshing, the label of the current state and an optional last-updated line.
 */
public class LoadingLayout extends LinearLayout implements ILoadingLayout {

	private final ProgressBar mProgress;
	private final TextView mLabel;
	private final TextView mSubLabel;
	private CharSequence mPullLabel;
	private CharSequence mReleaseLabel;
	private CharSequence mRefreshingLabel;

	public LoadingLayout(Context context, boolean footer) {
		super(context);
		setGravity(Gravity.CENTER);
		int padding = (int) (12 * getResources().getDisplayMetrics().density);
		setPadding(padding, padding, padding, padding);
		mProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		addView(mProgress);
		LinearLayout texts = new LinearLayout(context);
		texts.setOrientation(VERTICAL);
		texts.setGravity(Gravity.CENTER_HORIZONTAL);
		texts.setPadding(padding, 0, 0, 0);
		mLabel = new TextView(context);
		mSubLabel = new TextView(context);
		mSubLabel.setVisibility(GONE);
		texts.addView(mLabel);
		texts.addView(mSubLabel);
		addView(texts);
		setPullLabel(context.getString(footer ? R.string.pull_to_refresh_footer_pull_label
				: R.string.pull_to_refresh_pull_label));
		setReleaseLabel(context.getString(footer ? R.string.pull_to_refresh_footer_release_label
				: R.string.pull_to_refresh_release_label));
		setRefreshingLabel(context.getString(footer ? R.string.pull_to_refresh_footer_refreshing_label
				: R.string.pull_to_refresh_refreshing_label));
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

	@Override
	public void setLastUpdatedLabel(CharSequence label) {
		mSubLabel.setText(label);
		mSubLabel.setVisibility(TextUtils.isEmpty(label) ? GONE : VISIBLE);
	}

	@Override
	public void setLoadingDrawable(Drawable drawable) {
		mProgress.setIndeterminateDrawable(drawable);
	}

	@Override
	public void setPullLabel(CharSequence pullLabel) {
		mPullLabel = pullLabel;
	}

	@Override
	public void setRefreshingLabel(CharSequence refreshingLabel) {
		mRefreshingLabel = refreshingLabel;
	}

	@Override
	public void setReleaseLabel(CharSequence releaseLabel) {
		mReleaseLabel = releaseLabel;
	}

	@Override
	public void setTextTypeface(Typeface tf) {
		mLabel.setTypeface(tf);
		mSubLabel.setTypeface(tf);
	}
}
