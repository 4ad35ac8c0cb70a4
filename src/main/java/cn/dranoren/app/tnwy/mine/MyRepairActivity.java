/*
 * Shows two repair lists, OrderingFragment and FixedFragment, in a ViewPager under a two-button
 * RadioGroup, with a half-width line under the selected tab. Swiping checks the matching radio
 * button and slides the line. Checking a button sets the pager page, which leads to onPageSelected
 * again.
 */
package cn.dranoren.app.tnwy.mine;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.dranoren.app.tnwy.R;
import cn.dranoren.app.tnwy.adapter.MyPagerAdapter;
import cn.dranoren.app.tnwy.base.BaseFragmentActivity;
import cn.dranoren.app.tnwy.myview.TitleBar;
import cn.dranoren.app.tnwy.util.DisplayUtil;

import java.util.ArrayList;
import java.util.List;

public class MyRepairActivity extends BaseFragmentActivity implements
		ViewPager.OnPageChangeListener, RadioGroup.OnCheckedChangeListener {

	private TitleBar titleBar;
	private RadioGroup rg_repair;
	private RadioButton rb_ordering, rb_fixed;
	private ImageView iv_line;
	private ViewPager vp_repair;
	private List<Fragment> list;
	private MyPagerAdapter repairPagerAdapter;

	private LinearLayout.LayoutParams params;
	/**
	 * Left margin of the line inside its tab; with a line exactly half the screen wide it comes
	 * out as 0.
	 */
	private int offset = 0;// 偏移量
	private int position_one;// 水平滚动条在第二个界面的位置

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myrepair);
		init();
		setAdapter();
		setListener();
	}

	private void init() {
		titleBar = (TitleBar) findViewById(R.id.title_bar);
		rg_repair = (RadioGroup) findViewById(R.id.rg_repair);
		rb_ordering = (RadioButton) findViewById(R.id.rb_ordering);
		rb_fixed = (RadioButton) findViewById(R.id.rb_fixed);
		vp_repair = (ViewPager) findViewById(R.id.vp_repair);
		iv_line = (ImageView) findViewById(R.id.iv_line);

		DisplayMetrics displayMetrics = DisplayUtil.getDisplayMetrics(this);
		int lineWidth = displayMetrics.widthPixels / 2;

		params = new LinearLayout.LayoutParams(lineWidth,
				DisplayUtil.dip2px(this, 5.0F));
		// FIT_XY stretches the line image to fill the computed width and the 5 dp height.
		iv_line.setScaleType(ImageView.ScaleType.FIT_XY);
		iv_line.setLayoutParams(params);

		// Example for a 1080-pixel screen: lineWidth is 540, offset is (540.0 - 540) / 2 = 0, and
		// position_one is 540. For a 1081-pixel screen, offset is (540.5 - 540) / 2 = 0.25, which
		// truncates to 0.
		offset = (int) ((displayMetrics.widthPixels / 2.0 - lineWidth) / 2.0);
		position_one = (int) (displayMetrics.widthPixels / 2.0);
		list = new ArrayList<Fragment>();
		list.add(new OrderingFragment());
		list.add(new FixedFragment());
	}

	private void setListener() {

		titleBar.setTopBarClickListener(this);
		vp_repair.setOnPageChangeListener(this);
		rg_repair.setOnCheckedChangeListener(this);
	}

	private void setAdapter() {
		repairPagerAdapter = new MyPagerAdapter(getSupportFragmentManager());
		repairPagerAdapter.setList(list);
		vp_repair.setAdapter(repairPagerAdapter);
		// The page-change listener is registered after this call, so selecting page 0 here runs no
		// line animation.
		vp_repair.setCurrentItem(0);

	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		Animation animation = null;
		switch (position) {
		case 0:
			animation = new TranslateAnimation(position_one, 0, 0, 0);
			rb_ordering.setChecked(true);
			break;
		case 1:
			animation = new TranslateAnimation(offset, position_one, 0, 0);
			rb_fixed.setChecked(true);
			break;
		default:
			break;
		}
		// FillAfter keeps the line at its end position after the 300 ms slide, for example at 540
		// pixels under the second tab on a 1080-pixel screen.
		animation.setFillAfter(true);
		animation.setDuration(300);
		iv_line.startAnimation(animation);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {

		// The pager change calls onPageSelected, which slides the line and sets the same button
		// checked.
		switch (checkedId) {
		case R.id.rb_ordering:
			vp_repair.setCurrentItem(0);
			break;
		case R.id.rb_fixed:
			vp_repair.setCurrentItem(1);
			break;
		default:
			break;
		}

	}

}
