package ViewPager;

import android.view.View;

/**
 * Shrinks and fades the pages beside the current one: a page one position away is drawn at 85 %
 * of its size and half transparent, the current page at full size.
 */
public class ZoomPageTransformer implements android.support.v4.view.ViewPager.PageTransformer {

	private static final float MIN_SCALE = 0.85f;
	private static final float MIN_ALPHA = 0.5f;

	@Override
	public void transformPage(View page, float position) {
		float distance = Math.min(Math.abs(position), 1f);
		float scale = 1f - (1f - MIN_SCALE) * distance;
		page.setScaleX(scale);
		page.setScaleY(scale);
		page.setAlpha(1f - (1f - MIN_ALPHA) * distance);
	}
}
