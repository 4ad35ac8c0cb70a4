/*
 * Shows a swipeable full-size gallery of images, opening at an index, with the image addresses and
 * the start index taken from the launching intent's "list" and "position" extras. init builds one
 * zoomable PhotoView per address up front, plus a row of small dot indicators. GuidePageAdapter
 * hands those prebuilt views to the pager by index. onPageSelected keeps the dots in step with the
 * current page, and tapping any image closes the screen.
 */
package cn.dranoren.app.tnwy.mine;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PointF;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.dranoren.app.tnwy.R;
import cn.dranoren.app.tnwy.myview.HackyViewPager;
import cn.dranoren.app.tnwy.photo.PhotoView;
import cn.dranoren.app.tnwy.photo.PhotoViewAttacher;
import cn.dranoren.app.tnwy.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 查看大图 .
 */
public class ScanImageActivity extends Activity implements ViewPager.OnPageChangeListener {
	private Intent intent;
	private HackyViewPager vp_images;
	private ViewGroup group;
	private ArrayList<String> list;
	private int position;
	private GuidePageAdapter adapter;
	/**
	 * One PhotoView per address in list, at the same index; the adapter adds and removes these
	 * same instances instead of creating pages on demand.
	 */
	private List<View> lists;
	/**
	 * Dot indicators, index-aligned with lists and with the pager's pages.
	 */
	private ImageView[] imageViews;
	/**
	 * Reused by the dot loop in init; each pass overwrites it, so afterwards it holds only the
	 * last dot.
	 */
	private ImageView imageView;
    PointF downP = new PointF();
    PointF curP = new PointF();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scan_image);
		init();
	}

	private void init() {
		vp_images = (HackyViewPager) findViewById(R.id.vp_images);
		group = (ViewGroup) findViewById(R.id.viewGroup);
		intent = getIntent();
		if (intent != null) {
			// Falls back to the first image when the extra is absent.
			position = intent.getIntExtra("position", 0);
			list = intent.getStringArrayListExtra("list");
		}
		lists = new ArrayList<View>();
		for (int i = 0; i < list.size(); i++) {
			LinearLayout.LayoutParams ltp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);

			PhotoView imageView = new PhotoView(this);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

			Utils.setImage(list.get(i), imageView);
			imageView.setLayoutParams(ltp);

			// A tap anywhere on an image finishes the activity, returning to the previous screen.
			imageView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
				@Override
				public void onViewTap(View view, float x, float y) {
					finish();
				}
			});
			lists.add(imageView);
		}

		imageViews = new ImageView[list.size()];
		// One params object is shared by every dot: 10 by 10 pixels with 3-pixel side margins.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(10, 10);
		params.setMargins(3, 0, 3, 0);
		for (int i = 0; i < list.size(); i++) {
			imageView = new ImageView(ScanImageActivity.this);
			imageView.setLayoutParams(params);
			imageView.setPadding(10, 0, 10, 0);
			imageViews[i] = imageView;
			// The first dot starts gray whatever the start position is; the setCurrentItem call
			// below moves it when the gallery opens elsewhere.
			if (i == 0) {
				imageViews[i].setBackgroundResource(R.drawable.gray_point);
			} else {
				imageViews[i].setBackgroundResource(R.drawable.white_point);
			}
			group.addView(imageViews[i]);
		}

		adapter = new GuidePageAdapter();
		vp_images.setAdapter(adapter);
		// The listener is registered before setCurrentItem, so a jump to a nonzero start position
		// reaches onPageSelected and moves the gray dot there.
		vp_images.setOnPageChangeListener(this);
		vp_images.setCurrentItem(position);

	}

	class GuidePageAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return lists.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as its key, so identity comparison is
			// enough.
			return view == object;
		}

		/**
		 * The view is only detached from the pager; it stays in lists and is added again when the
		 * page comes back.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(lists.get(position));
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(lists.get(position));
			return lists.get(position);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// Example with four images and position 2: dot 2 turns gray and dots 0, 1 and 3 turn
		// white.
		imageViews[position].setBackgroundResource(R.drawable.gray_point);
		for (int i = 0; i < imageViews.length; i++) {
			if (position != i)
				imageViews[i].setBackgroundResource(R.drawable.white_point);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
