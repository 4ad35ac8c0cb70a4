// Stand-in for Android-PullToRefresh (com.handmark.pulltorefresh.library): the header/footer shown while pulling and refreshing.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.TextView;

class LoadingLayout extends TextView implements ILoadingLayout {
	static final int PULL = 0, RELEASE = 1, REFRESHING = 2;
	private final CharSequence[] labels = new CharSequence[3];
	private CharSequence lastUpdated;
	private int state;

	LoadingLayout(Context context, boolean start) {
		super(context);
		setGravity(Gravity.CENTER);
		setTextSize(13);
		labels[PULL] = start ? "下拉刷新..." : "上拉加载更多...";
		labels[RELEASE] = "放开以刷新...";
		labels[REFRESHING] = "正在载入...";
		setVisibility(GONE);
	}

	void setState(int state) {
		this.state = state;
		// The last-updated label goes on a second line of this same text. The library's layout
		// shows it in a separate sub-header text view.
		setText(TextUtils.isEmpty(lastUpdated) ? labels[state] : labels[state] + "\n" + lastUpdated);
	}

	/** Shows the layout at the given height; 0 hides it. */
	void setPullHeight(int height) {
		setVisibility(height > 0 ? VISIBLE : GONE);
		getLayoutParams().height = height;
		requestLayout();
	}

	private void setLabel(int which, CharSequence label) {
		labels[which] = label;
		setState(state);
	}

	@Override
	public void setLastUpdatedLabel(CharSequence label) {
		lastUpdated = label;
		setState(state);
	}

	@Override
	public void setPullLabel(CharSequence pullLabel) {
		setLabel(PULL, pullLabel);
	}

	@Override
	public void setRefreshingLabel(CharSequence refreshingLabel) {
		setLabel(REFRESHING, refreshingLabel);
	}

	@Override
	public void setReleaseLabel(CharSequence releaseLabel) {
		setLabel(RELEASE, releaseLabel);
	}
}
