package com.nostra13.universalimageloader.core.assist;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.welviren.mkx.ui.flowview.PLA_AbsListView;

/**
 * PauseOnScrollListener for the waterfall list (PLA_AbsListView): image loading pauses while the
 * list scrolls or flings, as chosen, and resumes when it stops. Scroll events are passed on to the
 * external listener.
 */
public class FlowViewPauseOnScrollListener implements PLA_AbsListView.OnScrollListener {

	private final ImageLoader imageLoader;
	private final boolean pauseOnScroll;
	private final boolean pauseOnFling;
	private final PLA_AbsListView.OnScrollListener externalListener;

	public FlowViewPauseOnScrollListener(ImageLoader imageLoader, boolean pauseOnScroll, boolean pauseOnFling,
			PLA_AbsListView.OnScrollListener customListener) {
		this.imageLoader = imageLoader;
		this.pauseOnScroll = pauseOnScroll;
		this.pauseOnFling = pauseOnFling;
		this.externalListener = customListener;
	}

	@Override
	public void onScrollStateChanged(PLA_AbsListView view, int scrollState) {
		switch (scrollState) {
		case SCROLL_STATE_IDLE:
			imageLoader.resume();
			break;
		case SCROLL_STATE_TOUCH_SCROLL:
			if (pauseOnScroll) {
				imageLoader.pause();
			}
			break;
		case SCROLL_STATE_FLING:
			if (pauseOnFling) {
				imageLoader.pause();
			}
			break;
		}
		if (externalListener != null) {
			externalListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(PLA_AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (externalListener != null) {
			externalListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}
}
