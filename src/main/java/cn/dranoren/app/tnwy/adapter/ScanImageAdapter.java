/*
 * Pages over a fixed list of views built by the caller. instantiateItem adds the view at the
 * position to the container and returns that view as the page key, so isViewFromObject compares by
 * identity and destroyItem removes that same view.
 */
package cn.dranoren.app.tnwy.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pages over views built beforehand, one view per page.
 */
public class ScanImageAdapter extends PagerAdapter {
	private List<View> list;

	public ScanImageAdapter(List<View> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// A view that is still attached to another parent cannot be added here.
		container.addView(list.get(position));
		return list.get(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
