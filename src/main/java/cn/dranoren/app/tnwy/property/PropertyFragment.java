/*
 * Three-tab version of the same pattern as a fragment, where a RadioGroup and a ViewPager of three
 * fragments drive each other and a line one third of the screen wide slides under the chosen tab.
 * Unlike the two-tab activity, it stores the line's last end position in offset, so each slide
 * starts where the previous one stopped. Views and sizes are set up in onViewCreated in the order
 * init, setAdapter, setListener.
 */
package cn.dranoren.app.tnwy.property;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.dranoren.app.tnwy.R;
import cn.dranoren.app.tnwy.adapter.MyPagerAdapter;
import cn.dranoren.app.tnwy.base.BaseFragment;
import cn.dranoren.app.tnwy.main.MyJoinForumFragment;
import cn.dranoren.app.tnwy.myview.TitleBar;
import cn.dranoren.app.tnwy.util.DisplayUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 物业主界面
 */
public class PropertyFragment extends BaseFragment implements
		RadioGroup.OnCheckedChangeListener, ViewPager.OnPageChangeListener {

	private TitleBar titleBar;
	private RadioGroup rg_property;
	private RadioButton rb_payment, rb_repair, rb_participate;
	private ViewPager vp_property;
	private List<Fragment> list;
	private MyPagerAdapter pagerAdapter;
	private ImageView iv_line;
	private LinearLayout.LayoutParams params;
	private int offset = 0;// 指示线当前位置
	private int two = 0;
	private int position_one;// 单个水平方向偏移量
	private int position_two;// 单个水平方向偏移量

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Inflated without a parent; the root then gets its own top padding in init.
		return inflater.inflate(R.layout.fragment_property, null);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		init(view);
		setAdapter();
		setListener();

	}

	private void init(View view) {
		// Top padding of getStatusBarHeight() pixels shifts the whole layout down.
		view.findViewById(R.id.ll_root).setPadding(0, getStatusBarHeight(), 0, 0);
		titleBar = (TitleBar) view.findViewById(R.id.title_bar);
		rg_property = (RadioGroup) view.findViewById(R.id.rg_property);
		rb_payment = (RadioButton) view.findViewById(R.id.rb_payment);
		rb_repair = (RadioButton) view.findViewById(R.id.rb_repair);
		rb_participate = (RadioButton) view.findViewById(R.id.rb_participate);
		vp_property = (ViewPager) view.findViewById(R.id.vp_property);
		iv_line = (ImageView) view.findViewById(R.id.iv_line);

		DisplayMetrics displayMetrics = DisplayUtil.getDisplayMetrics(getActivity());
		int screenWidth = displayMetrics.widthPixels;
		// One third of the width per tab and for the line; 360 on a 1080 px screen.
		int screenWidth_one = screenWidth / 3;
		params = new LinearLayout.LayoutParams(screenWidth_one, 
				DisplayUtil.dip2px(getActivity(), 5));
		iv_line.setLayoutParams(params);
		
		// The division leaves at most two thirds of a pixel, which divided by 3 and truncated is
		// 0, so the line starts at 0, matching page 0.
		offset = (int) ((screenWidth / 3.0 - screenWidth_one) / 3.0);
		two = (int) ((screenWidth / 6.0 - screenWidth_one) / 6.0);
		// Step between adjacent tabs; page n ends at n times this.
		position_one = (int) (screenWidth / 3.0);
		list = new ArrayList<Fragment>();
		AllFourmFragment allFourmFragment = new AllFourmFragment();
		MyPublishForumFragment myPublishFourmFragment = new MyPublishForumFragment();
		MyJoinForumFragment myFragment = new MyJoinForumFragment();
		
		list.add(allFourmFragment);
		list.add(myPublishFourmFragment);
		list.add(myFragment);

	}

	private void setListener() {
		titleBar.setTopBarClickListener(this);
		rg_property.setOnCheckedChangeListener(this);
		vp_property.setOnPageChangeListener(this);
	}

	@Override
	public void rightClick() {
		// Uses the context field inherited from BaseFragment.
		Intent intent = new Intent(context, PublishForumActivity.class);
		startActivity(intent);
	}

	private void setAdapter() {
		// The pager is built on the activity's fragment manager, not a child manager of this
		// fragment.
		pagerAdapter = new MyPagerAdapter(getActivity().getSupportFragmentManager());
		pagerAdapter.setList(list);
		vp_property.setAdapter(pagerAdapter);
		vp_property.setCurrentItem(0);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.rb_payment:
			// Selecting a different page fires onPageSelected, which slides the line and checks
			// the matching button.
			vp_property.setCurrentItem(0);
			break;
		case R.id.rb_repair:
			vp_property.setCurrentItem(1);
			break;
		case R.id.rb_participate:
			vp_property.setCurrentItem(2);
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
			// Each slide starts where the line is now and remembers where it ends.
			animation = new TranslateAnimation(offset, 0, 0, 0);
			offset = 0;
			rb_payment.setChecked(true);
			break;
		case 1:
			// Example on a 1080 px screen: coming from page 2 offset is 720, so the line slides
			// from 720 to 360 and offset becomes 360.
			animation = new TranslateAnimation(offset, position_one, 0, 0);
			offset = position_one;
			rb_repair.setChecked(true);
			break;
		case 2:
			// On a 1080 px screen this ends at 720.
			animation = new TranslateAnimation(offset, position_one
					+ position_one, 0, 0);
			offset = position_one + position_one;
			rb_participate.setChecked(true);
			break;
		default:
			break;
		}
		// fillAfter keeps the drawn line at the end of the slide, since TranslateAnimation does
		// not move the view's layout position; offset mirrors that drawn position.
		animation.setFillAfter(true);
		animation.setDuration(300);
		iv_line.startAnimation(animation);

	}

}
