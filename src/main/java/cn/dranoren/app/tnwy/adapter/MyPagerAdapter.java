package cn.dranoren.app.tnwy.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages over the fragments given to setList, in that order. setList comes before setAdapter.
 */
public class MyPagerAdapter extends FragmentPagerAdapter {
	private List<Fragment> list;

	public MyPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	public void setList(List<Fragment> list) {
		this.list = list;
	}

	@Override
	public Fragment getItem(int position) {
		return list.get(position);
	}

	@Override
	public int getCount() {
		return list.size();
	}
}
