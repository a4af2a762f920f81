/*
 * Lays out a waterfall of rows in columns. obtainViews asks the wrapped adapter for one view per
 * position and attaches them as children in position order. onMeasure places each row under the
 * currently shortest column, with header and footer rows across the full width, and records each
 * row's left and top; onLayout applies those and any pending selection. Scrolling moves the view's
 * own scrollY within zero and content height minus view height. Touch handling drags it, hands
 * edge drags to the subclass through handleEdgeDrag and onEdgeDragEnd, and flings through an
 * OverScroller stepped by a posted runnable.
 */
package com.welviren.mkx.ui.flowview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.OverScroller;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/**
 * 瀑布流列表：每一项放进当前最短的一列，头部和尾部占满整行。
 * The view keeps one child per adapter position, lays them out in content coordinates and
 * scrolls with its own scrollY. Positions count the header first and the footer last.
 */
public abstract class PLA_AbsListView extends PLA_AdapterView<ListAdapter> {

	/**
	 * Same shape as android.widget.AbsListView.OnScrollListener.
	 */
	public interface OnScrollListener {
		int SCROLL_STATE_IDLE = 0;
		int SCROLL_STATE_TOUCH_SCROLL = 1;
		int SCROLL_STATE_FLING = 2;

		void onScrollStateChanged(PLA_AbsListView view, int scrollState);

		void onScroll(PLA_AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
	}

	private static final int DEFAULT_COLUMN_NUMBER = 2;
	/**
	 * Delay in milliseconds between two steps of mScrollRunnable.
	 */
	private static final int FRAME_DELAY = 16;

	private int mColumnNumber = DEFAULT_COLUMN_NUMBER;
	private FixedViewsAdapter mAdapter;
	private View mHeaderView;
	private View mFooterView;
	/**
	 * Index i holds the view of position i; after obtainViews the children are in the same order.
	 */
	private final List<View> mItemViews = new ArrayList<View>();
	/**
	 * The view type each view was obtained with, compared in obtainViews to decide whether the old
	 * view may go back as convertView.
	 */
	private final List<Integer> mItemTypes = new ArrayList<Integer>();
	/**
	 * Content coordinates filled by onMeasure. After a data change they can be shorter than
	 * mItemViews until the next measure, which is why onLayout and smoothScrollToPosition bound
	 * their indexes.
	 */
	private int[] mLefts = new int[0];
	private int[] mTops = new int[0];
	/**
	 * Bottom of the tallest column plus bottom padding; the scroll range is this minus the view
	 * height.
	 */
	private int mContentHeight;
	private int mPendingSelection = -1;

	private OnScrollListener mOnScrollListener;
	private int mScrollState = OnScrollListener.SCROLL_STATE_IDLE;
	private final OverScroller mScroller;
	private VelocityTracker mVelocityTracker;
	private final int mTouchSlop;
	private final int mMinFlingVelocity;
	private final int mMaxFlingVelocity;
	private float mDownY;
	private float mLastY;
	private boolean mDragging;

	/**
	 * FixedViewsAdapter forwards registration to the caller's adapter, so that adapter's
	 * notifications rebuild every row here.
	 */
	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			obtainViews();
		}

		@Override
		public void onInvalidated() {
			obtainViews();
		}
	};

	private final Runnable mScrollRunnable = new Runnable() {
		@Override
		public void run() {
			// Each step is clamped, so content that shrinks during a fling cannot leave scrollY
			// past an end. The runnable reposts itself until the scroller finishes, then reports
			// idle.
			if (mScroller.computeScrollOffset()) {
				scrollTo(0, clampScroll(mScroller.getCurrY()));
				postDelayed(this, FRAME_DELAY);
			} else {
				setScrollState(OnScrollListener.SCROLL_STATE_IDLE);
			}
		}
	};

	public PLA_AbsListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		ViewConfiguration configuration = ViewConfiguration.get(context);
		mTouchSlop = configuration.getScaledTouchSlop();
		mMinFlingVelocity = configuration.getScaledMinimumFlingVelocity();
		mMaxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
		mScroller = new OverScroller(context);
	}

	/**
	 * Header and footer rows that span every column; set before setAdapter.
	 */
	protected void setFixedViews(View header, View footer) {
		mHeaderView = header;
		mFooterView = footer;
	}

	/**
	 * Moves the drag by dy pixels (positive pulls the content up) at an end of the list; returns
	 * true when the subclass used it, so the content is not scrolled.
	 */
	protected abstract boolean handleEdgeDrag(int dy);

	/**
	 * The finger left the screen after a drag; returns true when an edge drag ends here, so no
	 * fling follows.
	 */
	protected abstract boolean onEdgeDragEnd();

	public int getColumnNumber() {
		return mColumnNumber;
	}

	/**
	 * The adapter with the header and footer rows around the caller's items.
	 */
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		// The header and footer from setFixedViews are read only here, so changing them later
		// needs another setAdapter. A null adapter leaves the list with no rows.
		mAdapter = adapter == null ? null : new FixedViewsAdapter(adapter, mHeaderView, mFooterView);
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mObserver);
		}
		scrollTo(0, 0);
		obtainViews();
	}

	public void setOnScrollListener(OnScrollListener listener) {
		mOnScrollListener = listener;
		// The new listener is told the current visible range at once.
		invokeOnScroll();
	}

	/**
	 * Puts the row at position on top once the next layout is done.
	 */
	public void setSelection(int position) {
		mPendingSelection = position;
		requestLayout();
	}

	public void smoothScrollToPosition(int position) {
		if (position < 0 || position >= mItemViews.size()) {
			return;
		}
		stopScroller();
		// The target puts the row's top at the top padding, and clamping stops rows near the end
		// at the bottom limit. Example: mTops[5] = 900, top padding 10, maximum scroll 600 gives
		// min(890, 600) = 600.
		int target = clampScroll(mTops.length > position ? mTops[position] - getPaddingTop() : 0);
		// startScroll takes a distance, so the current scroll is subtracted from the target.
		mScroller.startScroll(0, getScrollY(), 0, target - getScrollY());
		setScrollState(OnScrollListener.SCROLL_STATE_FLING);
		postDelayed(mScrollRunnable, FRAME_DELAY);
	}

	protected boolean isScrolledToTop() {
		return getScrollY() <= 0;
	}

	protected boolean isScrolledToBottom() {
		return getScrollY() >= getMaxScrollY();
	}

	/**
	 * Asks the adapter for every row again, giving each position the view it had before as
	 * convertView when the view type is the same.
	 */
	private void obtainViews() {
		// The old lists are copied before clearing because new views are matched to them by
		// position.
		List<View> oldViews = new ArrayList<View>(mItemViews);
		List<Integer> oldTypes = new ArrayList<Integer>(mItemTypes);
		mItemViews.clear();
		mItemTypes.clear();
		int count = mAdapter == null ? 0 : mAdapter.getCount();
		for (int i = 0; i < count; i++) {
			int type = mAdapter.getItemViewType(i);
			View convertView = null;
			// Header and footer report ITEM_VIEW_TYPE_IGNORE, so they never get a convertView;
			// FixedViewsAdapter returns the same objects for them anyway. A position whose type
			// changed gets null and a new view.
			if (type != AdapterView.ITEM_VIEW_TYPE_IGNORE && i < oldViews.size() && oldTypes.get(i) == type) {
				convertView = oldViews.get(i);
			}
			mItemViews.add(mAdapter.getView(i, convertView, this));
			mItemTypes.add(type);
		}
		// 子视图按位置排列：getChildAt(i) 就是第 i 行
		HashSet<View> attached = new HashSet<View>();
		// The set lets each new view be told apart: a view that is already a child is reattached,
		// a new one is added, and whatever is left afterward is removed.
		for (int i = 0; i < getChildCount(); i++) {
			attached.add(getChildAt(i));
		}
		// Detaching everything first lets the loop below reattach in position order.
		detachAllViewsFromParent();
		for (View child : mItemViews) {
			if (attached.remove(child)) {
				attachViewToParent(child, -1, child.getLayoutParams());
			} else {
				ViewGroup.LayoutParams params = child.getLayoutParams();
				// Adding with layout requests suppressed leaves one requestLayout below for all
				// the additions. A view without layout params gets the defaults.
				addViewInLayout(child, -1, params == null ? generateDefaultLayoutParams() : params, true);
			}
		}
		for (View old : attached) {
			// Views that no position uses any more, such as rows past the end of a shorter data
			// set, are removed for good.
			removeDetachedView(old, false);
		}
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int innerWidth = Math.max(0, width - getPaddingLeft() - getPaddingRight());
		// Integer division can leave up to mColumnNumber - 1 pixels unused on the right. Example:
		// width 725, padding 10 and 10, two columns gives 705 / 2 = 352, with 1 pixel left over.
		int columnWidth = innerWidth / mColumnNumber;
		int count = mItemViews.size();
		mLefts = new int[count];
		mTops = new int[count];
		int[] columnBottoms = new int[mColumnNumber];
		Arrays.fill(columnBottoms, getPaddingTop());
		int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		for (int i = 0; i < count; i++) {
			View child = mItemViews.get(i);
			boolean fixed = mAdapter.isFixed(i);
			int height = 0;
			if (child.getVisibility() != GONE) {
				// Fixed rows get the full inner width and others one column. The height spec
				// follows layoutParams.height against an unspecified parent, so an exact height
				// stays exact and wrap content measures freely.
				child.measure(MeasureSpec.makeMeasureSpec(fixed ? innerWidth : columnWidth, MeasureSpec.EXACTLY),
						getChildMeasureSpec(unspecified, 0, child.getLayoutParams().height));
				height = child.getMeasuredHeight();
			}
			// A gone row still takes a slot with height 0. A normal row goes under the shortest
			// column; a fixed row starts in column 0 below the tallest column, so it clears every
			// column. Example: bottoms [300, 250] put an item in column 1 at top 250, but a footer
			// at top 300.
			int column = fixed ? 0 : shortestColumn(columnBottoms);
			mLefts[i] = getPaddingLeft() + column * columnWidth;
			mTops[i] = fixed ? columnBottoms[longestColumn(columnBottoms)] : columnBottoms[column];
			if (fixed) {
				// After a fixed row all columns share its bottom, so the next rows start level
				// beneath it.
				Arrays.fill(columnBottoms, mTops[i] + height);
			} else {
				columnBottoms[column] = mTops[i] + height;
			}
		}
		mContentHeight = columnBottoms[longestColumn(columnBottoms)] + getPaddingBottom();
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		// In an unspecified parent the view is as tall as its content; otherwise it takes the
		// given size, AT_MOST included.
		setMeasuredDimension(width, heightMode == MeasureSpec.UNSPECIFIED ? mContentHeight
				: MeasureSpec.getSize(heightMeasureSpec));
	}

	/**
	 * Ties go to the lowest index, so equal columns fill from the left.
	 */
	private static int shortestColumn(int[] columnBottoms) {
		int column = 0;
		for (int i = 1; i < columnBottoms.length; i++) {
			if (columnBottoms[i] < columnBottoms[column]) {
				column = i;
			}
		}
		return column;
	}

	private static int longestColumn(int[] columnBottoms) {
		int column = 0;
		for (int i = 1; i < columnBottoms.length; i++) {
			if (columnBottoms[i] > columnBottoms[column]) {
				column = i;
			}
		}
		return column;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// The minimum guards against rows added after the last measure.
		int count = Math.min(mItemViews.size(), mTops.length);
		for (int i = 0; i < count; i++) {
			View child = mItemViews.get(i);
			int width = child.getVisibility() == GONE ? 0 : child.getMeasuredWidth();
			int height = child.getVisibility() == GONE ? 0 : child.getMeasuredHeight();
			child.layout(mLefts[i], mTops[i], mLefts[i] + width, mTops[i] + height);
		}
		int target = getScrollY();
		if (mPendingSelection >= 0) {
			if (mPendingSelection < count) {
				// Pending selections use the same top-of-row target as smoothScrollToPosition. The
				// selection is used once, and one out of range is dropped.
				target = mTops[mPendingSelection] - getPaddingTop();
			}
			mPendingSelection = -1;
		}
		// Clamping also pulls the scroll back when the content got shorter or the view got taller.
		target = clampScroll(target);
		if (target != getScrollY()) {
			scrollTo(0, target);
		}
		invokeOnScroll();
	}

	private int getMaxScrollY() {
		return Math.max(0, mContentHeight - getHeight());
	}

	private int clampScroll(int y) {
		return Math.max(0, Math.min(y, getMaxScrollY()));
	}

	@Override
	protected int computeVerticalScrollRange() {
		return mContentHeight;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		invokeOnScroll();
	}

	/**
	 * Scans every row. Rows in columns do not end in position order, so the range runs from the
	 * first to the last overlapping position and can include off-screen rows between them.
	 * Example: rows 2 and 4 overlap the window but 3 does not, giving first 2, count 3. An edge
	 * that only touches the window counts as overlap.
	 */
	private void invokeOnScroll() {
		if (mOnScrollListener == null) {
			return;
		}
		int top = getScrollY();
		int bottom = top + getHeight();
		int first = -1;
		int last = -1;
		for (int i = 0; i < mItemViews.size(); i++) {
			View child = mItemViews.get(i);
			if (child.getVisibility() != GONE && child.getBottom() >= top && child.getTop() <= bottom) {
				if (first < 0) {
					first = i;
				}
				last = i;
			}
		}
		// With no visible row the listener gets first 0 and count 0.
		mOnScrollListener.onScroll(this, Math.max(first, 0), first < 0 ? 0 : last - first + 1, mItemViews.size());
	}

	private void setScrollState(int state) {
		if (state != mScrollState) {
			mScrollState = state;
			if (mOnScrollListener != null) {
				mOnScrollListener.onScrollStateChanged(this, state);
			}
		}
	}

	/**
	 * Stops a fling or smooth scroll; returns true if one was running.
	 */
	private boolean stopScroller() {
		// Read before forceFinished, which marks the scroller finished.
		boolean running = !mScroller.isFinished();
		mScroller.forceFinished(true);
		removeCallbacks(mScrollRunnable);
		return running;
	}

	@Override
	protected void onDetachedFromWindow() {
		if (stopScroller()) {
			setScrollState(OnScrollListener.SCROLL_STATE_IDLE);
		}
		super.onDetachedFromWindow();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mVelocityTracker.clear();
			// Taking mDragging from stopScroller makes a touch on a moving list a drag at once,
			// without the slop, so onInterceptTouchEvent takes the gesture from children.
			mDownY = mLastY = ev.getY();
			// 惯性滚动中按下：停住列表，这次触摸不算点击
			mDragging = stopScroller();
			if (mDragging) {
				setScrollState(OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
			}
		}
		// Every event reaches the tracker here, before children or interception see it, so
		// endDrag's velocity covers moves a child consumed.
		mVelocityTracker.addMovement(ev);
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Past the slop from the down point the drag begins, and returning true takes the rest of
		// the gesture away from the child.
		if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !mDragging
				&& Math.abs(ev.getY() - mDownY) > mTouchSlop) {
			beginDrag(ev.getY());
		}
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			float y = ev.getY();
			// The same check covers gestures no child took, which arrive here directly.
			if (!mDragging && Math.abs(y - mDownY) > mTouchSlop) {
				beginDrag(y);
			}
			if (mDragging) {
				// A finger moving up gives a positive dy and a larger scrollY. mLastY moves only
				// by the whole pixels used, so fractions carry over: mLastY 100.0 and y 97.6 give
				// dy 2 and mLastY 98.0.
				int dy = (int) (mLastY - y);
				if (dy != 0) {
					mLastY -= dy;
					if (!handleEdgeDrag(dy)) {
						scrollTo(0, clampScroll(getScrollY() + dy));
					}
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			if (mDragging) {
				endDrag();
			} else {
				clickAt(ev.getX(), ev.getY());
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			if (mDragging) {
				endDrag();
			}
			break;
		default:
			break;
		}
		// Returning true for every event, the down included, keeps the rest of the gesture coming
		// here.
		return true;
	}

	private void beginDrag(float y) {
		mDragging = true;
		mLastY = y;
		if (getParent() != null) {
			// Stops ancestors from intercepting while this list drags.
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		setScrollState(OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
	}

	private void endDrag() {
		mDragging = false;
		// The subclass goes first; an edge drag that ends here gets no fling.
		if (onEdgeDragEnd()) {
			setScrollState(OnScrollListener.SCROLL_STATE_IDLE);
			return;
		}
		mVelocityTracker.computeCurrentVelocity(1000, mMaxFlingVelocity);
		// Velocity is in pixels per second, capped at the maximum, and negated because a finger
		// moving up has negative y velocity while scrollY must grow.
		int velocity = (int) -mVelocityTracker.getYVelocity();
		if (Math.abs(velocity) > mMinFlingVelocity && getMaxScrollY() > 0) {
			// The fling is bounded to 0 through the maximum scroll, so the scroller itself stops
			// at the ends.
			mScroller.fling(0, getScrollY(), 0, velocity, 0, 0, 0, getMaxScrollY());
			setScrollState(OnScrollListener.SCROLL_STATE_FLING);
			postDelayed(mScrollRunnable, FRAME_DELAY);
		} else {
			setScrollState(OnScrollListener.SCROLL_STATE_IDLE);
		}
	}

	/**
	 * A tap that no child took: the row under it is clicked.
	 */
	private void clickAt(float x, float y) {
		int contentX = (int) x + getScrollX();
		int contentY = (int) y + getScrollY();
		for (int i = 0; i < mItemViews.size(); i++) {
			View child = mItemViews.get(i);
			// Only VISIBLE rows are hit, and the first hit in position order wins. Header and
			// footer can be clicked too; their id is -1.
			if (child.getVisibility() == VISIBLE && contentX >= child.getLeft() && contentX < child.getRight()
					&& contentY >= child.getTop() && contentY < child.getBottom()) {
				performItemClick(child, i, mAdapter.getItemId(i));
				return;
			}
		}
	}

	/**
	 * The caller's adapter with the header row before it and the footer row after it.
	 */
	private static class FixedViewsAdapter extends BaseAdapter {
		private final ListAdapter mInner;
		private final View mHeader;
		private final View mFooter;

		FixedViewsAdapter(ListAdapter inner, View header, View footer) {
			mInner = inner;
			mHeader = header;
			mFooter = footer;
		}

		private int headerCount() {
			return mHeader == null ? 0 : 1;
		}

		boolean isFixed(int position) {
			// Example: with a header and 4 inner items, positions 0 and 5 are fixed and 1 to 4 map
			// to inner 0 to 3.
			return position < headerCount() || position >= headerCount() + mInner.getCount();
		}

		@Override
		public int getCount() {
			return headerCount() + mInner.getCount() + (mFooter == null ? 0 : 1);
		}

		@Override
		public Object getItem(int position) {
			return isFixed(position) ? null : mInner.getItem(position - headerCount());
		}

		@Override
		public long getItemId(int position) {
			return isFixed(position) ? -1 : mInner.getItemId(position - headerCount());
		}

		@Override
		public int getItemViewType(int position) {
			return isFixed(position) ? AdapterView.ITEM_VIEW_TYPE_IGNORE : mInner.getItemViewType(position - headerCount());
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (isFixed(position)) {
				// The same header and footer objects come back on every call, so they are never
				// recreated.
				return position < headerCount() ? mHeader : mFooter;
			}
			return mInner.getView(position - headerCount(), convertView, parent);
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			// Only the inner adapter ever notifies; this wrapper just passes observers through.
			mInner.registerDataSetObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			mInner.unregisterDataSetObserver(observer);
		}
	}
}
