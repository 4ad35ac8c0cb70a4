// Stand-in for ConvenientBanner (com.bigkoo.convenientbanner): a ViewPager banner with indicator dots that turns pages by itself.
package com.bigkoo.convenientbanner;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.holder.Holder;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;

public class ConvenientBanner<T> extends RelativeLayout {
	public enum PageIndicatorAlign {
		ALIGN_PARENT_RIGHT, CENTER_HORIZONTAL
	}

	private final ViewPager vp_pages;
	private final LinearLayout ll_indicator;
	private List<T> mDatas = new ArrayList<T>();
	private CBViewHolderCreator mCreator;
	private int[] mIndicatorIds;
	private OnItemClickListener mListener;
	private final Handler mHandler = new Handler();
	private long mTurningTime;
	private boolean mTurning;
	private final Runnable mTurnTask = new Runnable() {
		@Override
		public void run() {
			int count = mDatas.size();
			if (count > 1) {
				// After the last page this jumps straight back to page 0 on a plain ViewPager, and
				// a manual swipe stops at either end. The library's banner loops by default and
				// keeps moving forward instead.
				vp_pages.setCurrentItem((vp_pages.getCurrentItem() + 1) % count);
			}
			mHandler.postDelayed(this, mTurningTime);
		}
	};

	public ConvenientBanner(Context context, AttributeSet attrs) {
		super(context, attrs);
		vp_pages = new ViewPager(context);
		addView(vp_pages, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		ll_indicator = new LinearLayout(context);
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(ALIGN_PARENT_BOTTOM);
		params.addRule(CENTER_HORIZONTAL);
		int margin = (int) (10 * context.getResources().getDisplayMetrics().density);
		params.setMargins(margin, margin, margin, margin);
		addView(ll_indicator, params);
		vp_pages.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				updateIndicator();
			}
		});
	}

	/** Shows one page per item, each made by a holder from the creator; call again when the items change. */
	public ConvenientBanner setPages(CBViewHolderCreator holderCreator, List<T> datas) {
		mCreator = holderCreator;
		mDatas = new ArrayList<T>(datas);
		vp_pages.setAdapter(new BannerAdapter());
		buildIndicator();
		return this;
	}

	/** Drawable ids of the dot for the other pages and for the current page. */
	public ConvenientBanner setPageIndicator(int[] pageIndicatorId) {
		mIndicatorIds = pageIndicatorId;
		buildIndicator();
		return this;
	}

	public ConvenientBanner setPageIndicatorAlign(PageIndicatorAlign align) {
		LayoutParams params = (LayoutParams) ll_indicator.getLayoutParams();
		params.addRule(ALIGN_PARENT_RIGHT, align == PageIndicatorAlign.ALIGN_PARENT_RIGHT ? TRUE : 0);
		params.addRule(CENTER_HORIZONTAL, align == PageIndicatorAlign.CENTER_HORIZONTAL ? TRUE : 0);
		ll_indicator.setLayoutParams(params);
		return this;
	}

	public ConvenientBanner setOnItemClickListener(OnItemClickListener onItemClickListener) {
		mListener = onItemClickListener;
		return this;
	}

	/** Moves to the next page every autoTurningTime ms, back to the first after the last. */
	public ConvenientBanner startTurning(long autoTurningTime) {
		mTurningTime = autoTurningTime;
		mTurning = true;
		mHandler.removeCallbacks(mTurnTask);
		mHandler.postDelayed(mTurnTask, autoTurningTime);
		return this;
	}

	public void stopTurning() {
		mTurning = false;
		mHandler.removeCallbacks(mTurnTask);
	}

	private void buildIndicator() {
		ll_indicator.removeAllViews();
		if (mIndicatorIds == null) {
			return;
		}
		int padding = (int) (5 * getResources().getDisplayMetrics().density);
		for (int i = 0; i < mDatas.size(); i++) {
			ImageView iv_dot = new ImageView(getContext());
			iv_dot.setPadding(padding, 0, padding, 0);
			ll_indicator.addView(iv_dot);
		}
		updateIndicator();
	}

	private void updateIndicator() {
		for (int i = 0; mIndicatorIds != null && i < ll_indicator.getChildCount(); i++) {
			((ImageView) ll_indicator.getChildAt(i)).setImageResource(
					mIndicatorIds[i == vp_pages.getCurrentItem() ? 1 : 0]);
		}
	}

	private class BannerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return mDatas.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@SuppressWarnings("unchecked")
		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			Holder<T> holder = (Holder<T>) mCreator.createHolder();
			View view = holder.createView(getContext());
			holder.UpdateUI(getContext(), position, mDatas.get(position));
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mListener != null) {
						mListener.onItemClick(position);
					}
				}
			});
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
