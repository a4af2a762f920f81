package android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The project's own pager, kept in the support package so that its callers import it from there.
 * It pages like the support ViewPager it extends; the project's pagers (MainViewPager, MyViewPager,
 * NearByViewPager, HackViewPager) build on it.
 */
public class ViewPager_2 extends ViewPager {

	public ViewPager_2(Context context) {
		super(context);
	}

	public ViewPager_2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
