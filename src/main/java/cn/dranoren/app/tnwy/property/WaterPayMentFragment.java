package cn.dranoren.app.tnwy.property;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.dranoren.app.tnwy.R;
import cn.dranoren.app.tnwy.adapter.MyPagerAdapter;
import cn.dranoren.app.tnwy.base.BaseFragmentActivity;
import cn.dranoren.app.tnwy.myview.TitleBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 代缴水费 (an Activity despite its name; ChooseProjectActivity starts it): cold water and hot water
 * on two tabbed pages. The payment screen is started from this activity, so its result arrives
 * here and is handed to the page that paid. The title bar's right button opens the water bill
 * history.
 */
public class WaterPayMentFragment extends BaseFragmentActivity implements RadioGroup.OnCheckedChangeListener,
		ViewPager.OnPageChangeListener {

	private TitleBar titleBar;
	private RadioGroup rg_water;
	private RadioButton rb_cool, rb_hot;
	private ViewPager vp_water;
	private List<Fragment> list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_water_payment);
		titleBar = (TitleBar) findViewById(R.id.title_bar);
		rg_water = (RadioGroup) findViewById(R.id.rg_water);
		rb_cool = (RadioButton) findViewById(R.id.rb_cool);
		rb_hot = (RadioButton) findViewById(R.id.rb_hot);
		vp_water = (ViewPager) findViewById(R.id.vp_water);

		// Page order matches the tabs: 0 cold water, 1 hot water.
		list = new ArrayList<Fragment>();
		list.add(new CoolPayMentFragment());
		list.add(new HotPayMentFragment());
		MyPagerAdapter pagerAdapter = new MyPagerAdapter(getSupportFragmentManager());
		pagerAdapter.setList(list);
		vp_water.setAdapter(pagerAdapter);

		titleBar.setTopBarClickListener(this);
		rg_water.setOnCheckedChangeListener(this);
		vp_water.setOnPageChangeListener(this);
	}

	@Override
	public void rightClick() {
		Intent intent = new Intent(this, HistoryOrderActivity.class);
		intent.putExtra("historyType", "5");
		startActivity(intent);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		vp_water.setCurrentItem(checkedId == R.id.rb_hot ? 1 : 0);
	}

	@Override
	public void onPageSelected(int position) {
		(position == 0 ? rb_cool : rb_hot).setChecked(true);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	/**
	 * The pay popup covers the page while paying, so the page shown now is the one that paid.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		list.get(vp_water.getCurrentItem()).onActivityResult(requestCode, resultCode, data);
	}
}
