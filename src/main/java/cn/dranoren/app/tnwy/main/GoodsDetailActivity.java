/*
 * Shows one group-buy product whose id comes from the launching intent. onCreate requests the
 * details, and result() passes the parsed Bundle to setData. setData fills the text rows, hides
 * rows whose field is empty, starts a countdown to the sale end and loads the banner pictures.
 * Pressing buy first asks the server for current stock, and only a positive count opens
 * OrderActivity for a result; a cancelled order sends its count back through changeCount. The
 * first picture can also be saved to a local file that the share sheet attaches. setData, the
 * countdown, stock replies and an event-bus subscriber all change whether the buy button is
 * enabled.
 */
package cn.dranoren.app.tnwy.main;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dranoren.app.tnwy.R;
import cn.dranoren.app.tnwy.adapter.ImageHolderView;
import cn.dranoren.app.tnwy.base.BaseActivity;
import cn.dranoren.app.tnwy.bean.UserInfoBean;
import cn.dranoren.app.tnwy.http.HttpUrlConfig;
import cn.dranoren.app.tnwy.http.ParserUtil;
import cn.dranoren.app.tnwy.http.HttpStaticApi;
import cn.dranoren.app.tnwy.http.RequestMethod;
import cn.dranoren.app.tnwy.myview.TitleBar;
import cn.dranoren.app.tnwy.util.FileOperation;
import cn.dranoren.app.tnwy.util.ImageOperate;
import cn.dranoren.app.tnwy.util.StringUtil;
import cn.dranoren.app.tnwy.util.ToastUtil;
import cn.dranoren.app.tnwy.util.UserInfoUtil;
import cn.dranoren.app.tnwy.util.Utils;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.simple.eventbus.Subscriber;

public class GoodsDetailActivity extends BaseActivity implements
		View.OnClickListener, ViewPager.OnPageChangeListener {
	private TitleBar titleBar;
	private TextView tv_price;
	private TextView tv_old_price;
	private TextView tv_end_label;
	private TextView tv_end_time;
	private TextView tv_count;
	private TextView tv_goods_name;
	private TextView tv_goods_info;
	private TextView tv_name;
	private TextView tv_standard;
	private TextView tv_method_store;
	private TextView tv_store_time;
	private TextView tv_place_of_origin;
	private TextView tv_distribution_range;
	private TextView tv_delivery_time;
	private TextView tv_custom_service;

	private RelativeLayout rl_standard;
	private RelativeLayout rl_method;
	private RelativeLayout rl_store_time;
	private RelativeLayout rl_place;
	private RelativeLayout rl_range;
	private RelativeLayout rl_delivery;
	private RelativeLayout rl_phone;

	private Button btn_buy;
	private ConvenientBanner convenientBanner;
	private List<String> paths;
	/**
	 * Product id parsed from the "goods_id" string extra; it is also sent with the stock request,
	 * the share link and changeCount.
	 */
	private int id;
	/**
	 * Countdown to the sale end; setData cancels and replaces any earlier one, and onDestroy
	 * cancels it.
	 */
	private MyCountTimer myCountTimer;
	/**
	 * Optional picture URL from the intent. It is the banner fallback when the details list no
	 * pictures, and without it no share image is downloaded.
	 */
	private String imgUrl;
	private String name;
	private String unit;
	private String price;
	private String roles;
	/**
	 * Stock from the last detail load. The stock reply in result() reads its own local count,
	 * which shadows this field there.
	 */
	private String count;
	private static final int REQUEST_CODE_ORDER = 0;
	private String goodinfo;
	/**
	 * Local copy of the first picture, written when the download started in setData finishes.
	 * While it is null the share goes out without an image.
	 */
	private File file;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goods_detail);
		init();
		setListener();
		getinfoFromNetWork();
		ShareSDK.initSDK(this);
	}

	private void init() {
		tv_end_label = (TextView) findViewById(R.id.tv_aaa);
		tv_count = (TextView) findViewById(R.id.tv_count);
		tv_end_time = (TextView) findViewById(R.id.tv_end_time);
		tv_old_price = (TextView) findViewById(R.id.tv_old_price);
		tv_price = (TextView) findViewById(R.id.tv_price);

		tv_goods_name = (TextView) findViewById(R.id.tv_goods_name);
		tv_goods_info = (TextView) findViewById(R.id.tv_goods_info);

		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_standard = (TextView) findViewById(R.id.tv_standard);
		tv_method_store = (TextView) findViewById(R.id.tv_method_store);
		tv_store_time = (TextView) findViewById(R.id.tv_store_time);
		tv_place_of_origin = (TextView) findViewById(R.id.tv_place_of_origin);
		tv_distribution_range = (TextView) findViewById(R.id.tv_distribution_range);
		tv_delivery_time = (TextView) findViewById(R.id.tv_delivery_time);
		tv_custom_service = (TextView) findViewById(R.id.tv_custom_service);

		titleBar = (TitleBar) findViewById(R.id.title_bar);
		btn_buy = (Button) findViewById(R.id.btn_buy);

		rl_standard = (RelativeLayout) findViewById(R.id.rl_standard);
		rl_method = (RelativeLayout) findViewById(R.id.rl_method);
		rl_store_time = (RelativeLayout) findViewById(R.id.rl_store_time);
		rl_place = (RelativeLayout) findViewById(R.id.rl_place);
		rl_range = (RelativeLayout) findViewById(R.id.rl_range);
		rl_delivery = (RelativeLayout) findViewById(R.id.rl_delivery);
		rl_phone = (RelativeLayout) findViewById(R.id.rl_phone);

		convenientBanner = (ConvenientBanner) findViewById(R.id.convenientBanner);
		paths = new ArrayList<String>();

		Intent intent = getIntent();
		// Integer.valueOf throws if "goods_id" is absent or not a number, so callers must pass a
		// numeric string.
		id = Integer.valueOf(intent.getStringExtra("goods_id"));
		if (intent.hasExtra("img")) {
			imgUrl = intent.getStringExtra("img");
		}
	}

	private void setListener() {
		titleBar.setTopBarClickListener(this);
		btn_buy.setOnClickListener(this);
	}

	private void setData(Bundle bundle) {
		name = bundle.getString(ParserUtil.NAME);
		unit = bundle.getString(ParserUtil.UNIT);
		price = bundle.getString(ParserUtil.PRICE);
		roles = bundle.getString(ParserUtil.ROLES);
		// ENDTIME is in seconds; multiplying by 1000 matches System.currentTimeMillis(), e.g.
		// 86,400 s becomes 86,400,000 ms.
		long endTime = Long.valueOf(bundle.getString(ParserUtil.ENDTIME)) * 1000;
		long currentTime = System.currentTimeMillis();
		count = bundle.getString(ParserUtil.INVENTORY);
		// 商品库存为0时，立即购买不可点
		if (Integer.valueOf(count) <= 0) {
			btn_buy.setEnabled(false);
		} else {
			btn_buy.setEnabled(true);
		}
		tv_count.setText("库存:" + count);
		String oprice = bundle.getString(ParserUtil.OPRICE);
		// 当前时间小于商品结束时间&& 商品库存大于0时，立即购买可点，否则结束
		if (currentTime <= endTime && Integer.valueOf(count) > 0) {
			btn_buy.setEnabled(true);
		} else {
			btn_buy.setEnabled(false);
		}
		if (currentTime > endTime) {
			tv_end_time.setText("团购已结束");
			tv_end_label.setVisibility(View.GONE);
		} else {
			if (myCountTimer != null) {
				myCountTimer.cancel();
				myCountTimer = null;
			}
			// The duration is measured again from the current clock and ticks once per second. An
			// end 90 s away gives a 90,000 ms timer.
			myCountTimer = new MyCountTimer(
					Long.valueOf(bundle.getString(ParserUtil.ENDTIME)) * 1000
							- System.currentTimeMillis(), 1000);
			myCountTimer.start();
		}
		tv_price.setText("￥" + price);
		if (!Utils.isEmpty(oprice)) {
			SpannableString builder = new SpannableString("￥" + oprice);
			// The span length of oprice.length() + 1 covers the leading ￥ too, so "12.5" strikes
			// out all five characters of "￥12.5".
			builder.setSpan(new StrikethroughSpan(), 0, oprice.length() + 1,
					Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			tv_old_price.setText(builder);
			tv_old_price.setVisibility(View.VISIBLE);
		}
		// A reload replaces the pictures of the previous load.
		paths.clear();
		ArrayList<String> list = bundle.getStringArrayList(ParserUtil.LIST);
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				paths.add(list.get(i));
			}
		}
		// The download goes to the handler. It uses the first server picture when there is one,
		// otherwise the intent URL, and runs only when the intent supplied imgUrl.
		if (!StringUtil.isEmpty(imgUrl)) {
			if (paths.size() == 0) {
				paths.add(imgUrl);
			}
			ImageOperate.loadBitmapFromUrl(handler, paths.get(0));
		}
		tv_goods_name.setText(name + " " + roles);
		goodinfo = bundle.getString(ParserUtil.CONTENT);
		tv_goods_info.setText(bundle.getString(ParserUtil.CONTENT));

		tv_name.setText(bundle.getString(ParserUtil.NAME));
		if (Utils.isEmpty(roles)) {
			rl_standard.setVisibility(View.GONE);
		} else {
			tv_standard.setText(roles);
		}
		String method = bundle.getString(ParserUtil.METHOD);
		if (Utils.isEmpty(method)) {
			rl_method.setVisibility(View.GONE);
		} else {
			tv_method_store.setText(method);
		}
		String shelflife = bundle.getString(ParserUtil.SHELFLIFE);
		if (Utils.isEmpty(shelflife)) {
			rl_store_time.setVisibility(View.GONE);
		} else {
			tv_store_time.setText(shelflife);
		}
		String place = bundle.getString(ParserUtil.PLACE);
		if (Utils.isEmpty(place)) {
			rl_place.setVisibility(View.GONE);
		} else {
			tv_place_of_origin.setText(place);
		}
		String area = bundle.getString(ParserUtil.AREA);
		if (Utils.isEmpty(area)) {
			rl_range.setVisibility(View.GONE);
		} else {
			tv_distribution_range.setText(area);
		}
		String ptime = bundle.getString(ParserUtil.PTIME);
		if (Utils.isEmpty(ptime)) {
			rl_delivery.setVisibility(View.GONE);
		} else {
			tv_delivery_time.setText("当天下单后" + ptime + "小时送达");
		}
		String phone = bundle.getString(ParserUtil.TELEPHONE);
		if (Utils.isEmpty(phone)) {
			rl_phone.setVisibility(View.GONE);
		} else {
			tv_custom_service.setText(phone);
		}
		// The banner is built after paths is filled, so it shows the pictures of this load.
		setAdapter();
	}

	private void setAdapter() {
		convenientBanner
				.setPages(new CBViewHolderCreator<ImageHolderView>() {
					@Override
					public ImageHolderView createHolder() {
						return new ImageHolderView();
					}
				}, paths)
				.setPageIndicator(
						new int[] { R.drawable.indicator_normal,
								R.drawable.indicator_selected })
				// 指示器居右
				.setPageIndicatorAlign(
						ConvenientBanner.PageIndicatorAlign.ALIGN_PARENT_RIGHT);
	}

	/**
	 * Receives the Bitmap that ImageOperate.loadBitmapFromUrl posts in msg.obj and saves it for
	 * showShare.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// 当有消息发送出来的时候就执行Handler的这个方法
			Bitmap bitmap = (Bitmap) msg.obj;
			file = FileOperation.saveBgFile(GoodsDetailActivity.this, bitmap);
		}
	};

	private void getinfoFromNetWork() {
		UserInfoUtil userInfoUtil = UserInfoUtil.init(this);
		String uid = userInfoUtil.getUserInfo().getUid();
		String token = userInfoUtil.getUserInfo().getUsertoken();
		if (Utils.isNetworkConnected(this)) {
			// Without uid or token nothing is requested and the wait dialog is not shown.
			if (Utils.noArrayNull(uid, token)) {
				showWaitDialog();
				RequestMethod.GoodsDetail(this, uid, token, id);
			}
		} else {
			ToastUtil.makeShortText(this, "请检查网络！");
		}
	}

	/**
	 * Asks the server for the current stock before ordering, so the decision uses a fresh count
	 * rather than the one on screen. The reply arrives in result() under HTTP_NEWS.
	 */
	private void getCount() {
		if (Utils.isNetworkConnected(this)) {
			showWaitDialog();
			RequestMethod.news(this, String.valueOf(id));
		} else {
			ToastUtil.makeShortText(this, "请检查网络！");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_buy:
			getCount();
			break;
		}
	}

	@Override
	public void rightClick() {
		showShare();
	}

	private void showShare() {
		OnekeyShare oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();

		// title标题
		oks.setTitle(name);
		// text是分享文本
		oks.setText(goodinfo);
		// imagePath是图片的本地路径
		if (file != null) {
			oks.setImagePath(file.getAbsolutePath());
		}
		// The shared link is the GOODS_SHARE prefix with the numeric product id appended.
		oks.setUrl(HttpUrlConfig.GOODS_SHARE + id);

		// 启动分享GUI
		oks.show(this);
	}

	@Override
	public void result(String data, boolean state, int method) {
		super.result(data, state, method);
		switch (method) {
		case HttpStaticApi.HTTP_GOODSDETAIL:
			Bundle bundle = ParserUtil.parserGoodsDetail(data);
			if (state) {
				setData(bundle);
			} else {
				String message = bundle.getString(ParserUtil.MESSAGE);
				ToastUtil.makeShortText(this, message);
			}
			break;
		case HttpStaticApi.HTTP_NEWS:
			// The stock reply goes through the same detail parser, and only INVENTORY and MESSAGE
			// are read from it.
			bundle = ParserUtil.parserGoodsDetail(data);
			if (state) {
				String count = bundle.getString(ParserUtil.INVENTORY);
				tv_count.setText("库存:" + count);
				// With a reply of "0", the user sees "库存不足", the button is disabled and no order
				// screen opens.
				if (Integer.valueOf(count) > 0) {
					Intent intent = new Intent(this, OrderActivity.class);
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("id", String.valueOf(id));
					// Name, unit, price and roles come from the last detail load, and img is
					// included only when a picture exists. The fresh stock count goes in as well.
					if (paths.size() > 0) {
						map.put("img", paths.get(0));
					}
					map.put("name", name);
					map.put("unit", unit);
					map.put("price", price);
					map.put("roles", roles);
					map.put("count", count);
					intent.putExtra("map", map);
					startActivityForResult(intent, REQUEST_CODE_ORDER);
				} else {
					ToastUtil.makeShortText(this, "库存不足");
					btn_buy.setEnabled(false);
				}
			} else {
				String message = bundle.getString(ParserUtil.MESSAGE);
				ToastUtil.makeShortText(this, message);
			}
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
	public void onPageSelected(int index) {
	}

	@Override
	public void onResume() {
		super.onResume();
		// 开始自动翻页
		convenientBanner.startTurning(3000);
	}

	@Override
	public void onPause() {
		super.onPause();
		// 停止翻页
		convenientBanner.stopTurning();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The sale countdown would otherwise keep running after the screen is gone.
		if (myCountTimer != null) {
			myCountTimer.cancel();
		}
	}

	private class MyCountTimer extends CountDownTimer {
		public MyCountTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Example: 93,784,000 ms (1 day 2 h 3 min 4 s) shows only "1天". 3,723,000 ms has no
			// whole day and shows "01:02:03".
			long days = millisUntilFinished / (1000 * 60 * 60 * 24);
			long hours = (millisUntilFinished % (1000 * 60 * 60 * 24))
					/ (1000 * 60 * 60);
			long minutes = (millisUntilFinished % (1000 * 60 * 60))
					/ (1000 * 60);
			if (days > 0) {
				tv_end_time.setText(days + "天");
			} else {
				long seconds = (millisUntilFinished % (1000 * 60)) / 1000;
				String shours = String.valueOf(hours);
				String sminutes = String.valueOf(minutes);
				String sseconds = String.valueOf(seconds);
				if (hours < 10) {
					shours = "0" + hours;
				}
				if (minutes < 10) {
					sminutes = "0" + minutes;
				}
				if (seconds < 10) {
					sseconds = "0" + seconds;
				}
				tv_end_time.setText(shours + ":" + sminutes + ":" + sseconds);
			}
		}

		@Override
		public void onFinish() {
			// Same ended state that setData sets when the end time has already passed.
			btn_buy.setEnabled(false);
			tv_end_label.setVisibility(View.GONE);
			tv_end_time.setText("团购已结束");
		}
	}

	/**
	 * Turns a past timestamp in seconds into a relative label. Seconds use integer division, while
	 * minutes, hours and days round up. Each test "x - 1 > 0" means x ≥ 2. Example: 90 s ago gives
	 * seconds 90, minutes ceil(1.5) = 2, hours 1 and days 1, so the result is "2分钟前". Under about
	 * 2 s the result is "刚刚", the only label without "前".
	 */
	public static String getStandardDate(String timeStr) {
		StringBuffer sb = new StringBuffer();
		long t = Long.parseLong(timeStr);
		long time = System.currentTimeMillis() - (t * 1000);
		long mill = (long) Math.ceil(time / 1000);// 秒前
		long minute = (long) Math.ceil(time / 60 / 1000.0f);// 分钟前
		long hour = (long) Math.ceil(time / 60 / 60 / 1000.0f);// 小时
		long day = (long) Math.ceil(time / 24 / 60 / 60 / 1000.0f);// 天前
		if (day - 1 > 0) {
			sb.append(day + "天");
		} else if (hour - 1 > 0) {
			if (hour >= 24) {
				sb.append("1天");
			} else {
				sb.append(hour + "小时");
			}
		} else if (minute - 1 > 0) {
			if (minute == 60) {
				sb.append("1小时");
			} else {
				sb.append(minute + "分钟");
			}
		} else if (mill - 1 > 0) {
			if (mill == 60) {
				sb.append("1分钟");
			} else {
				sb.append(mill + "秒");
			}
		} else {
			sb.append("刚刚");
		}
		if (!sb.toString().equals("刚刚")) {
			sb.append("前");
		}
		return sb.toString();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE_ORDER) {
			if (resultCode == RESULT_OK) {
				// A completed order reloads the details, so stock, price and countdown are
				// refreshed.
				getinfoFromNetWork();
			} else if (resultCode == RESULT_CANCELED) {
				// On cancel, the count OrderActivity returned (0 if absent) is sent through
				// changeCount.
				changeCount(String.valueOf(data.getIntExtra("count", 0)));
			}
		}
	}

	/**
	 * Event-bus handler for "tag_inventory": it shows the pushed stock and disables buying only
	 * when the text is exactly "0". It never re-enables the button.
	 */
	@Subscriber(tag = "tag_inventory")
	private void receiveCount(String count) {
		tv_count.setText("库存:" + count);
		if (count.equals("0")) {
			btn_buy.setEnabled(false);
		}
	}

	/**
	 * Sends the product id and the given number with RequestMethod.jia, using the stored uid and
	 * token.
	 */
	private void changeCount(String number) {
		if (Utils.isNetworkConnected(this)) {
			showWaitDialog();
			UserInfoBean info = UserInfoUtil.init(this).getUserInfo();
			RequestMethod.jia(this, info.getUid(), info.getUsertoken(),
					String.valueOf(id), number);
		} else {
			ToastUtil.makeShortText(this, "请检查网络！");
		}
	}
}
