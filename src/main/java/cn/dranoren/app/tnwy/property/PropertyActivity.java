/*
 * Two-tab screen where a RadioGroup and a ViewPager of two fragments are kept in step in both
 * directions, and an indicator line half the screen wide slides under the selected tab. init
 * builds the views, sizes and fragment list that setAdapter and setListener then use, so that
 * order is needed.
 */
package cn.dranoren.app.tnwy.property;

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

/**
 * 物业主界面
 */
public class PropertyActivity extends BaseFragmentActivity implements
		RadioGroup.OnCheckedChangeListener, ViewPager.OnPageChangeListener {

	private TitleBar titleBar;
	private RadioGroup rg_property;
	private RadioButton rb_payment, rb_repair;
	private ViewPager vp_property;
	private List<Fragment> list;
	private MyPagerAdapter pagerAdapter;
	private ImageView iv_line;
	private LinearLayout.LayoutParams params;
	private int offset = 0;// 偏移量
	private int position_one;// 单个水平方向偏移量
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_property);
		init();
		setAdapter();
		setListener();

	}

	private void init() {
		titleBar = (TitleBar) findViewById(R.id.title_bar);
		titleBar.setLeft_background(getResources().getDrawable(R.drawable.back_icon));
		titleBar.setTopBarClickListener(this);
		rg_property = (RadioGroup) findViewById(R.id.rg_property);
		rb_payment = (RadioButton) findViewById(R.id.rb_payment);
		rb_repair = (RadioButton) findViewById(R.id.rb_repair);
		vp_property = (ViewPager) findViewById(R.id.vp_property);
		iv_line = (ImageView) findViewById(R.id.iv_line);

		DisplayMetrics displayMetrics = DisplayUtil.getDisplayMetrics(this);
		int screenWidth = displayMetrics.widthPixels;
		// Each tab, and the line, is half the screen; on a 1080 px screen that is 540.
		int screenWidth_one = screenWidth / 2;
		params = new LinearLayout.LayoutParams(screenWidth_one, 
				DisplayUtil.dip2px(this, 5));
		iv_line.setLayoutParams(params);
		
		// screenWidth / 2.0 and screenWidth_one differ by at most 0.5, so this is at most 0.25 and
		// truncates to 0 for any width.
		offset = (int) ((screenWidth / 2.0 - screenWidth_one) / 2.0);
		// Distance from the first tab to the second, 540 on a 1080 px screen.
		position_one = (int) (screenWidth / 2.0);
		list = new ArrayList<Fragment>();
		AllFourmFragment allFourmFragment = new AllFourmFragment();
		MyPublishForumFragment myPublishFourmFragment = new MyPublishForumFragment();
		
		list.add(allFourmFragment);
		list.add(myPublishFourmFragment);

	}

	private void setListener() {
		titleBar.setTopBarClickListener(this);
		rg_property.setOnCheckedChangeListener(this);
		vp_property.setOnPageChangeListener(this);
	}

	private void setAdapter() {
		pagerAdapter = new MyPagerAdapter(getSupportFragmentManager());
		pagerAdapter.setList(list);
		vp_property.setAdapter(pagerAdapter);
		// Page 0 first, where the line starts.
		vp_property.setCurrentItem(0);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.rb_payment:
			// Changing the page fires onPageSelected, which moves the line.
			vp_property.setCurrentItem(0);
			break;
		case R.id.rb_repair:
			vp_property.setCurrentItem(1);
			break;

		default:
			break;
		}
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
			// Slides from the second tab back to 0, e.g. 540 to 0 on a 1080 px screen.
			animation = new TranslateAnimation(position_one, 0, 0, 0);
			rb_payment.setChecked(true);
			break;
		case 1:
			// offset is 0, so this slides from the first tab to position_one.
			animation = new TranslateAnimation(offset, position_one, 0, 0);
			rb_repair.setChecked(true);
			break;
		default:
			break;
		}
		// TranslateAnimation moves only the drawing, so fillAfter keeps the line at the end
		// position once the 300 ms run finishes.
		animation.setFillAfter(true);
		animation.setDuration(300);
		iv_line.startAnimation(animation);

	}
	

}
