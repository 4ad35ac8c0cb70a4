// Stand-in for Android-PullToRefresh (com.handmark.pulltorefresh.library): pull down at the top / up at the end to refresh.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {
	/**
	 * Only these two modes exist here, and a pull from the end works only in BOTH. The library
	 * also has DISABLED, PULL_FROM_END and MANUAL_REFRESH_ONLY.
	 */
	public static enum Mode {
		PULL_FROM_START, BOTH
	}

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	/** A pull counts once the (halved) drag reaches this many dp. */
	private static final int THRESHOLD_DP = 60;
	T mRefreshableView;
	LoadingLayout mHeader, mFooter;
	private Mode mMode = Mode.PULL_FROM_START;
	private OnRefreshListener<T> mOnRefreshListener;
	private OnRefreshListener2<T> mOnRefreshListener2;
	private boolean mRefreshing, mBeingDragged, mFromStart;
	private float mDownY;
	private final int mTouchSlop, mThreshold;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mThreshold = (int) (THRESHOLD_DP * context.getResources().getDisplayMetrics().density);
		mRefreshableView = createRefreshableView(context, attrs);
		mRefreshableView.setId(android.R.id.list);
		mHeader = new LoadingLayout(context, true);
		mFooter = new LoadingLayout(context, false);
		addLoadingViews();
		mHeader.setState(LoadingLayout.PULL);
		mFooter.setState(LoadingLayout.PULL);
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	protected abstract boolean isReadyForPullStart();

	protected abstract boolean isReadyForPullEnd();

	/** Header above, refreshable view in the middle, footer below. */
	void addLoadingViews() {
		addViewInternal(mHeader, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
		addViewInternal(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		addViewInternal(mFooter, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
	}

	final void addViewInternal(View child, ViewGroup.LayoutParams params) {
		super.addView(child, -1, params);
	}

	/** Children declared in XML go into the refreshable view. */
	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		((ViewGroup) mRefreshableView).addView(child, index, params);
	}

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public final void setMode(Mode mode) {
		mMode = mode;
	}

	public final void setOnRefreshListener(OnRefreshListener<T> listener) {
		mOnRefreshListener = listener;
		mOnRefreshListener2 = null;
	}

	public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
		mOnRefreshListener2 = listener;
		mOnRefreshListener = null;
	}

	public final boolean isRefreshing() {
		return mRefreshing;
	}

	/** Ends the refreshing state and hides the loading layout. */
	public final void onRefreshComplete() {
		if (mRefreshing) {
			mRefreshing = false;
			reset();
		}
	}

	public final ILoadingLayout getLoadingLayoutProxy() {
		return getLoadingLayoutProxy(true, true);
	}

	/** Label setters for the header (start), the footer (end) or both. */
	public final ILoadingLayout getLoadingLayoutProxy(final boolean includeStart, final boolean includeEnd) {
		return new ILoadingLayout() {
			@Override
			public void setLastUpdatedLabel(CharSequence label) {
				if (includeStart) mHeader.setLastUpdatedLabel(label);
				if (includeEnd) mFooter.setLastUpdatedLabel(label);
			}

			@Override
			public void setPullLabel(CharSequence label) {
				if (includeStart) mHeader.setPullLabel(label);
				if (includeEnd) mFooter.setPullLabel(label);
			}

			@Override
			public void setRefreshingLabel(CharSequence label) {
				if (includeStart) mHeader.setRefreshingLabel(label);
				if (includeEnd) mFooter.setRefreshingLabel(label);
			}

			@Override
			public void setReleaseLabel(CharSequence label) {
				if (includeStart) mHeader.setReleaseLabel(label);
				if (includeEnd) mFooter.setReleaseLabel(label);
			}
		};
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mDownY = ev.getY();
			mBeingDragged = false;
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE && !mBeingDragged) {
			startDrag(ev.getY() - mDownY);
		}
		return mBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			mBeingDragged = false;
			return !mRefreshing;
		case MotionEvent.ACTION_MOVE:
			if (!mBeingDragged) {
				startDrag(ev.getY() - mDownY);
			}
			if (mBeingDragged) {
				int distance = (int) Math.abs(ev.getY() - mDownY) / 2;
				LoadingLayout layout = mFromStart ? mHeader : mFooter;
				layout.setState(distance >= mThreshold ? LoadingLayout.RELEASE : LoadingLayout.PULL);
				layout.setPullHeight(distance);
			}
			return mBeingDragged;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mBeingDragged) {
				mBeingDragged = false;
				if (ev.getAction() == MotionEvent.ACTION_UP && Math.abs(ev.getY() - mDownY) / 2 >= mThreshold) {
					refresh();
				} else {
					reset();
				}
				return true;
			}
		}
		return false;
	}

	/** A drag beyond the slop starts a pull if the view is scrolled to that end (the end only in mode BOTH). */
	private void startDrag(float dy) {
		if (mRefreshing || Math.abs(dy) <= mTouchSlop) {
			return;
		}
		if (dy > 0 && isReadyForPullStart()) {
			mBeingDragged = mFromStart = true;
		} else if (dy < 0 && mMode == Mode.BOTH && isReadyForPullEnd()) {
			mBeingDragged = true;
			mFromStart = false;
		}
	}

	private void refresh() {
		mRefreshing = true;
		LoadingLayout layout = mFromStart ? mHeader : mFooter;
		layout.setState(LoadingLayout.REFRESHING);
		// The layout jumps to the threshold height at once, and the listener is called right away.
		// The library scrolls it into place with an animation and calls the listener only once
		// that scroll ends.
		layout.setPullHeight(mThreshold);
		if (mOnRefreshListener != null) {
			mOnRefreshListener.onRefresh(this);
		} else if (mOnRefreshListener2 != null) {
			if (mFromStart) {
				mOnRefreshListener2.onPullDownToRefresh(this);
			} else {
				mOnRefreshListener2.onPullUpToRefresh(this);
			}
		}
	}

	private void reset() {
		mHeader.setState(LoadingLayout.PULL);
		mHeader.setPullHeight(0);
		mFooter.setState(LoadingLayout.PULL);
		// Both layouts snap shut immediately. The library hides them with a smooth scroll.
		mFooter.setPullHeight(0);
	}
}
