/*
 * Hosts two tabs in a ViewPager: the app-user grant page first and the temporary-code page second.
 * Both pages receive one shared Bundle holding the key id, name and expiry taken from the
 * launching intent. The radio group and the pager drive each other: checking a button selects a
 * page, and selecting a page checks the matching button. Selecting a page also slides an underline
 * image between the two halves of the screen. init must run before setAdapter, because init builds
 * the fragment list that the adapter receives.
 */
package cn.dranoren.app.tnwy.main;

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

public class BoutiqueBuyActivity extends BaseFragmentActivity implements RadioGroup.OnCheckedChangeListener, ViewPager.OnPageChangeListener {

    private TitleBar titleBar;
    private RadioGroup rg_boutique;
    private RadioButton rb_hot_buy;
    private RadioButton rb_sales_promotion;
    private ViewPager vp_buy;
    private List<Fragment> list;
    private MyPagerAdapter pagerAdapter;
    private ImageView iv_line;
    private LinearLayout.LayoutParams params;
    /**
     * Start x of the underline's slide into the second tab. Because the line is exactly half the
     * screen wide, this works out to 0.
     */
    private int offset = 0;
    /**
     * x of the second half of the screen, where the underline rests while tab 1 is shown.
     */
    private int position_one;
    private String keyId;
    private String time;
    private String name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_boutique_buy);

        init();
        setListener();
        setAdapter();
    }

    private void init() {
        // Without a "keyId" extra, all three fields stay null and the bundle handed to the
        // fragments carries nulls.
        if (getIntent().hasExtra("keyId")) {
            keyId = getIntent().getStringExtra("keyId");
            name = getIntent().getStringExtra("name");
            time = getIntent().getStringExtra("expireDate");
        }

        titleBar = (TitleBar) findViewById(R.id.title_bar);
        rg_boutique = (RadioGroup) findViewById(R.id.rg_boutique);
        rb_hot_buy = (RadioButton) findViewById(R.id.rb_hot_buy);
        rb_sales_promotion = (RadioButton) findViewById(R.id.rb_sales_promotion);
        vp_buy = (ViewPager) findViewById(R.id.vp_buy);
        iv_line = (ImageView) findViewById(R.id.iv_line);

        DisplayMetrics displayMetrics = DisplayUtil.getDisplayMetrics(this);
        int screenWidth = displayMetrics.widthPixels;
        // The underline spans one tab, which is half the screen. Example: a 1080 px wide screen
        // gives lineWidth 540, offset (540 - 540) / 2 = 0 and position_one 540.
        int lineWidth = screenWidth / 2;
        params = new LinearLayout.LayoutParams(lineWidth,
                DisplayUtil.dip2px(this, 5));
        iv_line.setLayoutParams(params);
        offset = (int) (((double) screenWidth / 2 - lineWidth) / 2);
        position_one = (int) ((double) screenWidth / 2);

        initData();
    }

    private void initData() {
        list = new ArrayList<>();
        TemporaryCodeFragment temporaryCodeFragment = new TemporaryCodeFragment();
        AppUserFragment appUserFragment = new AppUserFragment();
        // The same Bundle instance is set as the arguments of both fragments.
        Bundle bundle = new Bundle();
        bundle.putString("keyId", keyId);
        bundle.putString("name", name);
        bundle.putString("expireDate", time);
        appUserFragment.setArguments(bundle);

        temporaryCodeFragment.setArguments(bundle);

        // List order defines the page indexes: 0 is the app-user page and 1 the temporary-code
        // page, matching the radio cases below.
        list.add(appUserFragment);
        list.add(temporaryCodeFragment);
    }

    private void setListener() {
        titleBar.setTopBarClickListener(this);
        rg_boutique.setOnCheckedChangeListener(this);
        vp_buy.setOnPageChangeListener(this);
    }

    private void setAdapter() {
        pagerAdapter = new MyPagerAdapter(getSupportFragmentManager());
        pagerAdapter.setList(list);
        vp_buy.setAdapter(pagerAdapter);
        vp_buy.setCurrentItem(0);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // The setChecked calls in onPageSelected also land here; in that case they select the page
        // the pager is already on.
        switch (checkedId) {
            case R.id.rb_hot_buy:
                vp_buy.setCurrentItem(0);
                break;
            case R.id.rb_sales_promotion:
                vp_buy.setCurrentItem(1);
                break;

        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Each case builds a horizontal slide. Case 0 moves from position_one to 0, and case 1
        // moves from offset to position_one. setFillAfter keeps the image at its end x once the
        // 300 ms run finishes.
        Animation animation = null;
        switch (position) {
            case 0:
                animation = new TranslateAnimation(position_one, 0, 0, 0);
                rb_hot_buy.setChecked(true);
                break;
            case 1:
                animation = new TranslateAnimation(offset, position_one, 0, 0);
                rb_sales_promotion.setChecked(true);
                break;

        }
        animation.setFillAfter(true);
        animation.setDuration(300);
        iv_line.startAnimation(animation);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
