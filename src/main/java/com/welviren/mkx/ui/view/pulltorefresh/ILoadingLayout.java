/*
 * Setters for a loading layout's last-updated, pull, release and refreshing labels, its loading
 * drawable and its text typeface.
 */
package com.welviren.mkx.ui.view.pulltorefresh;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

public interface ILoadingLayout {

	public void setLastUpdatedLabel(CharSequence label);

	public void setLoadingDrawable(Drawable drawable);

	public void setPullLabel(CharSequence pullLabel);

	public void setRefreshingLabel(CharSequence refreshingLabel);

	public void setReleaseLabel(CharSequence releaseLabel);

	public void setTextTypeface(Typeface tf);

}
