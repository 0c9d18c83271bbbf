/*
 * Moves all of its content by changing one value, the header row's top margin. At minus the header
 * height only the content shows, at 0 the header shows, and lower values push the footer up into
 * view. onInterceptTouchEvent takes over a vertical drag once isRefreshViewScroll finds the child
 * at the matching edge. onTouchEvent then turns half the finger travel into margin and flips the
 * row's state when the threshold is crossed. A row stays REFRESHING until its *Complete call, and
 * no new drag starts in the meantime.
 */
package com.dornelio.fasttao.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dornelio.android.fasttao.R;

/**
 * Vertical layout around one AdapterView or ScrollView child from XML. A header row sits above
 * the child (hidden by a negative top margin) and a footer row below it. Pulling down while the
 * child is at its top, or up while it is at its bottom, drags the rows into view; releasing past
 * a row's full height starts a refresh and calls the listener. Without a listener the row just
 * springs back. The *Complete methods do nothing unless that refresh is running.
 */
public class PullToRefreshView extends LinearLayout {

	/** Row states. */
	private static final int PULL_TO_REFRESH = 2, RELEASE_TO_REFRESH = 3, REFRESHING = 4;
	/** Direction of the current drag. */
	private static final int PULL_NONE = 0, PULL_DOWN = 1, PULL_UP = 2;

	private View mHeaderView, mFooterView;
	private ImageView mHeaderArrow, mFooterArrow;
	private ProgressBar mHeaderProgress, mFooterProgress;
	private TextView mHeaderTips, mFooterTips;
	private int mHeaderViewHeight, mFooterViewHeight;

	private AdapterView<?> mAdapterView;
	private ScrollView mScrollView;

	private final int mTouchSlop;
	/** Y of the ACTION_DOWN that started the current gesture. */
	private int mDownY;
	/**
	 * Reset to PULL_NONE on every ACTION_DOWN and after every release, and set to a direction only
	 * by isRefreshViewScroll.
	 */
	private int mPullState = PULL_NONE;
	private int mHeaderState = PULL_TO_REFRESH, mFooterState = PULL_TO_REFRESH;
	private boolean mEnableHeader = true, mEnableFooter = true;

	private OnHeaderRefreshListener mOnHeaderRefreshListener;
	private OnFooterRefreshListener mOnFooterRefreshListener;

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

		mHeaderView = inflateRow();
		mHeaderArrow = (ImageView) mHeaderView.findViewById(R.id.head_arrowImageView);
		mHeaderProgress = (ProgressBar) mHeaderView.findViewById(R.id.head_progressBar);
		mHeaderTips = (TextView) mHeaderView.findViewById(R.id.head_tipsTextView);
		// inflateRow has already measured the row, so its height is known here, before any layout
		// pass.
		mHeaderViewHeight = mHeaderView.getMeasuredHeight();
		resetHeader();
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, mHeaderViewHeight);
		params.topMargin = -mHeaderViewHeight;
		// Added in the constructor, before the XML children are inflated, so the header is always
		// the first child.
		addView(mHeaderView, params);

		mFooterView = inflateRow();
		mFooterArrow = (ImageView) mFooterView.findViewById(R.id.head_arrowImageView);
		mFooterArrow.setImageResource(android.R.drawable.arrow_up_float);
		mFooterProgress = (ProgressBar) mFooterView.findViewById(R.id.head_progressBar);
		mFooterTips = (TextView) mFooterView.findViewById(R.id.head_tipsTextView);
		mFooterViewHeight = mFooterView.getMeasuredHeight();
		resetFooter();
	}

	/**
	 * Inflates a row using this view's layout params without attaching it, then measures it at
	 * once with an unspecified width so its height can be read before layout.
	 */
	private View inflateRow() {
		View row = LayoutInflater.from(getContext()).inflate(R.layout.pull_listview_head, this, false);
		int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		row.measure(unspecified, getChildMeasureSpec(unspecified, 0, row.getLayoutParams().height));
		return row;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The footer goes after the XML child, so it starts below the visible area.
		addView(mFooterView, new LayoutParams(LayoutParams.MATCH_PARENT, mFooterViewHeight));
		// Scans every child, header and footer included. If several of a kind match, the last one
		// wins, and an AdapterView takes priority over a ScrollView in isRefreshViewScroll.
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child instanceof AdapterView<?>) {
				mAdapterView = (AdapterView<?>) child;
			} else if (child instanceof ScrollView) {
				mScrollView = (ScrollView) child;
			}
		}
	}

	public void setHeaderFooterView(boolean header, boolean footer) {
		mEnableHeader = header;
		mEnableFooter = footer;
		// The header is only disabled for drags and stays in the layout, while the footer is also
		// removed from layout.
		mFooterView.setVisibility(footer ? View.VISIBLE : View.GONE);
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		mOnHeaderRefreshListener = listener;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
		mOnFooterRefreshListener = listener;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		// Only a move past the touch slop toward an edge the child has reached is taken from the
		// child. ACTION_DOWN always passes through, so taps and normal scrolling still work.
		int y = (int) e.getY();
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = y;
			mPullState = PULL_NONE;
			break;
		case MotionEvent.ACTION_MOVE:
			if (isRefreshViewScroll(y - mDownY)) {
				return true;
			}
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		int y = (int) e.getY();
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Returning true keeps the rest of a gesture that starts on this view itself.
			mDownY = y;
			mPullState = PULL_NONE;
			return true;
		case MotionEvent.ACTION_MOVE:
			// While no direction is set, moves inside the slop or away from an edge are swallowed.
			if (mPullState == PULL_NONE && !isRefreshViewScroll(y - mDownY)) {
				return true;
			}
			// The rows move half as far as the finger. Example with a 60 px header: 140 px down
			// gives distance 70 and margin 10, which is at least 0, so the state becomes
			// RELEASE_TO_REFRESH.
			int distance = (int) ((y - mDownY) * 0.5f);
			if (mPullState == PULL_DOWN) {
				// Clamping at 0 keeps a reversed drag from lifting the header above its hidden
				// position.
				int topMargin = setHeaderTopMargin(-mHeaderViewHeight + Math.max(distance, 0));
				boolean release = topMargin >= 0;
				// Text and arrow change only when the state actually flips, not on every move.
				if (release != (mHeaderState == RELEASE_TO_REFRESH)) {
					mHeaderState = release ? RELEASE_TO_REFRESH : PULL_TO_REFRESH;
					mHeaderTips.setText(release ? "松开后刷新" : "下拉刷新");
					mHeaderArrow.setRotation(release ? 180 : 0);
				}
			} else {
				int topMargin = setHeaderTopMargin(-mHeaderViewHeight + Math.min(distance, 0));
				// The footer is fully shown once the margin reaches minus both row heights. With
				// 60 px rows, 300 px up gives distance -150 and margin -210, which is past -120.
				boolean release = topMargin <= -(mHeaderViewHeight + mFooterViewHeight);
				if (release != (mFooterState == RELEASE_TO_REFRESH)) {
					mFooterState = release ? RELEASE_TO_REFRESH : PULL_TO_REFRESH;
					mFooterTips.setText(release ? "松开后加载" : "上拉加载更多");
					mFooterArrow.setRotation(release ? 180 : 0);
				}
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mPullState == PULL_DOWN) {
				// Without a listener, a released row is not left refreshing but slides back and
				// resets.
				if (mHeaderState == RELEASE_TO_REFRESH && mOnHeaderRefreshListener != null) {
					headerRefreshing();
				} else {
					setHeaderTopMargin(-mHeaderViewHeight);
					resetHeader();
				}
			} else if (mPullState == PULL_UP) {
				if (mFooterState == RELEASE_TO_REFRESH && mOnFooterRefreshListener != null) {
					footerRefreshing();
				} else {
					setHeaderTopMargin(-mHeaderViewHeight);
					resetFooter();
				}
			}
			// Clears the direction so the next gesture must pass isRefreshViewScroll again.
			mPullState = PULL_NONE;
			return true;
		}
		return super.onTouchEvent(e);
	}

	/** Decides whether a drag of deltaY belongs to this view (and sets mPullState if so). */
	private boolean isRefreshViewScroll(int deltaY) {
		if (mHeaderState == REFRESHING || mFooterState == REFRESHING || Math.abs(deltaY) < mTouchSlop) {
			return false;
		}
		boolean atTop = false, atBottom = false;
		if (mAdapterView != null) {
			View first = mAdapterView.getChildAt(0);
			View last = mAdapterView.getChildAt(mAdapterView.getChildCount() - 1);
			// An AdapterView with no child views counts as at its top, but never at its bottom.
			atTop = first == null
					|| (mAdapterView.getFirstVisiblePosition() == 0 && first.getTop() >= mAdapterView.getPaddingTop());
			// At the bottom only when the last adapter item is visible and its view ends inside
			// the list.
			atBottom = last != null && mAdapterView.getLastVisiblePosition() == mAdapterView.getCount() - 1
					&& last.getBottom() <= mAdapterView.getHeight();
		} else if (mScrollView != null) {
			View child = mScrollView.getChildAt(0);
			atTop = mScrollView.getScrollY() == 0;
			// A ScrollView is at its bottom when its content fits within its height plus the
			// scroll offset.
			atBottom = child != null && child.getMeasuredHeight() <= mScrollView.getHeight() + mScrollView.getScrollY();
		}
		if (deltaY > 0 && mEnableHeader && atTop) {
			mPullState = PULL_DOWN;
			return true;
		}
		if (deltaY < 0 && mEnableFooter && atBottom) {
			mPullState = PULL_UP;
			return true;
		}
		return false;
	}

	/**
	 * The state is set before the listener runs, so an onHeaderRefreshComplete made inside the
	 * callback already finds REFRESHING and resets the row.
	 */
	private void headerRefreshing() {
		mHeaderState = REFRESHING;
		setHeaderTopMargin(0);
		showRow(mHeaderArrow, mHeaderProgress, mHeaderTips, "正在刷新...", true);
		mOnHeaderRefreshListener.onHeaderRefresh(this);
	}

	private void footerRefreshing() {
		mFooterState = REFRESHING;
		// Holds the margin at the fully shown footer position while loading.
		setHeaderTopMargin(-(mHeaderViewHeight + mFooterViewHeight));
		showRow(mFooterArrow, mFooterProgress, mFooterTips, "正在加载...", true);
		mOnFooterRefreshListener.onFooterRefresh(this);
	}

	public void onHeaderRefreshComplete() {
		if (mHeaderState != REFRESHING) {
			return;
		}
		// Ignored unless refreshing, so a late or repeated call cannot snap back a row the user is
		// dragging.
		setHeaderTopMargin(-mHeaderViewHeight);
		resetHeader();
	}

	public void onFooterRefreshComplete() {
		if (mFooterState != REFRESHING) {
			return;
		}
		setHeaderTopMargin(-mHeaderViewHeight);
		resetFooter();
	}

	private void resetHeader() {
		mHeaderState = PULL_TO_REFRESH;
		showRow(mHeaderArrow, mHeaderProgress, mHeaderTips, "下拉刷新", false);
	}

	private void resetFooter() {
		mFooterState = PULL_TO_REFRESH;
		showRow(mFooterArrow, mFooterProgress, mFooterTips, "上拉加载更多", false);
	}

	/**
	 * Shared by both rows: loading shows the progress bar in place of the arrow, and the arrow's
	 * rotation is always cleared.
	 */
	private void showRow(ImageView arrow, ProgressBar progress, TextView tips, String text, boolean loading) {
		arrow.setRotation(0);
		arrow.setVisibility(loading ? View.GONE : View.VISIBLE);
		progress.setVisibility(loading ? View.VISIBLE : View.GONE);
		tips.setText(text);
	}

	/** Moves the header (and with it the child and footer); returns the margin set. */
	private int setHeaderTopMargin(int topMargin) {
		LayoutParams params = (LayoutParams) mHeaderView.getLayoutParams();
		params.topMargin = topMargin;
		// Setting the params again requests a new layout, which is what applies the margin.
		mHeaderView.setLayoutParams(params);
		invalidate();
		return topMargin;
	}

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(PullToRefreshView view);
	}

	public interface OnFooterRefreshListener {
		void onFooterRefresh(PullToRefreshView view);
	}
}
