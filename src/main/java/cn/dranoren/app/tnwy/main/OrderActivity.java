/*
 * Runs an order screen for one goods item passed in through the "map" intent extra. It shows the
 * item's price and the user's delivery details. The quantity is changed by asking the server and
 * waiting for its reply. After the user picks Alipay or WeChat from a bottom picker, it places an
 * order, then hands the returned charge to Ping++ to pay. Depending on the payment result, it
 * confirms or revokes the order. All server replies come back through result(), keyed by method,
 * and the fields set there drive later steps: count, type, lastOrderNo and isPay.
 */
package cn.dranoren.app.tnwy.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.dranoren.app.tnwy.R;
import cn.dranoren.app.tnwy.base.BaseActivity;
import cn.dranoren.app.tnwy.bean.UserInfoBean;
import cn.dranoren.app.tnwy.http.ParserUtil;
import cn.dranoren.app.tnwy.http.HttpStaticApi;
import cn.dranoren.app.tnwy.http.RequestMethod;
import cn.dranoren.app.tnwy.myview.RoundImageView;
import cn.dranoren.app.tnwy.myview.TitleBar;
import cn.dranoren.app.tnwy.util.ToastUtil;
import cn.dranoren.app.tnwy.util.UserInfoUtil;
import cn.dranoren.app.tnwy.util.Utils;

import com.pickerview.TypePopupWindow;
import com.pingplusplus.android.Pingpp;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderActivity extends BaseActivity implements View.OnClickListener,
		PopupWindow.OnDismissListener, TypePopupWindow.OnTypeSelectListener {
	private TitleBar titleBar;
	private TextView tv_reduce, tv_add, tv_count, tv_price, tv_total_price,
			tv_username, tv_phone, tv_village, tv_address, tv_goods_name,
			tv_danwei;
	private Button btn_pay;
	private RoundImageView iv_photo;
	/**
	 * Changed only in the HTTP_JIA branch of result(), after the server accepts a quantity
	 * request. It starts at 0, and the request sent from getData() raises it to 1.
	 */
	private int count = 0;// 数量
	/**
	 * Set just before each changeCount() call so that result() knows which way to move count. Its
	 * default of 0 makes the request from getData() count as an increase.
	 */
	private int type;// 0：增加，1：减少
	private String uid, token;
	private String price;
	/**
	 * The 1-based payment choice sent with the order: 1 is Alipay, 2 is WeChat.
	 */
	private int options;
	/**
	 * Set only in the 1001610 branch of result(). finish() reads it to pick the result code.
	 */
	private boolean isPay;

	private WindowManager.LayoutParams params;
	private TypePopupWindow popupWindow;
	private ArrayList<String> list;
	private HashMap<String, String> map;
	private int sid, goods_count;
	private String total_price;

	/**
	 * Filled from the order reply. It stays null until a successful order reply is parsed, and
	 * onActivityResult uses it to confirm or revoke that order.
	 */
	private String lastOrderNo = null; // 最近的一笔订单号
	private static final int REQUEST_CODE_PAYMENT = 1;
	private static final String CHANNEL_ALIPAY = "alipay";

	private static final String CHANNEL_WECHAT = "wx";

	private static final String CHANNEL_UPMP = "upmp";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order);
		// init() must run first, because getData() writes into the views it looks up, and
		// setListener() registers on the popup it creates.
		init();
		getData();
		setListener();
	}

	private void init() {
		titleBar = (TitleBar) findViewById(R.id.title_bar);
		tv_reduce = (TextView) findViewById(R.id.tv_reduce);
		tv_add = (TextView) findViewById(R.id.tv_add);
		tv_count = (TextView) findViewById(R.id.tv_count);
		tv_price = (TextView) findViewById(R.id.tv_price);
		tv_total_price = (TextView) findViewById(R.id.tv_total_price);
		tv_username = (TextView) findViewById(R.id.tv_username);
		tv_phone = (TextView) findViewById(R.id.tv_phone);
		tv_village = (TextView) findViewById(R.id.tv_village);
		tv_address = (TextView) findViewById(R.id.tv_address);
		tv_goods_name = (TextView) findViewById(R.id.tv_goods_name);
		tv_danwei = (TextView) findViewById(R.id.tv_danwei);
		btn_pay = (Button) findViewById(R.id.btn_pay);
		iv_photo = (RoundImageView) findViewById(R.id.iv_photo);

		// The window's own attributes object, kept so setWindowParams() and onDismiss() can change
		// only its alpha.
		params = getWindow().getAttributes();
		list = new ArrayList<String>();
		list.add("支付宝");
		list.add("微信支付");
		if (popupWindow == null) {
			popupWindow = new TypePopupWindow(this);
			// Picker index 0 is Alipay and index 1 is WeChat. onTypeSelected adds 1 to match the
			// server's codes.
			popupWindow.setPicker(list, false);
		}
	}

	@SuppressWarnings("unchecked")
	private void getData() {
		Intent intent = getIntent();
		if (intent != null) {
			// The extra must hold "id", "price" and "count" as numeric strings. Integer.valueOf
			// throws if "id" or "count" is missing or not a number.
			map = (HashMap<String, String>) intent.getSerializableExtra("map");
			sid = Integer.valueOf(map.get("id"));
			tv_goods_name.setText(map.get("name") + "	　" + map.get("roles"));
			tv_danwei.setText(map.get("unit"));
			price = map.get("price");
			goods_count = Integer.valueOf(map.get("count"));

			ArrayList<String> list = new ArrayList<String>();
			ArrayList<Float> sizes = new ArrayList<Float>();
			list.add("￥");
			sizes.add(14f);
			// Splits the price for mixed text sizes. For example, "12.5" becomes "￥", "12" and
			// ".5", drawn at 14, 17 and 14.
			if (price.contains(".")) {
				int index = price.indexOf(".");
				list.add(price.substring(0, index));
				list.add(price.substring(index, price.length()));
			} else {
				list.add(price);
			}
			sizes.add(17f);
			sizes.add(14f);
			Utils.setTextSize(this, tv_price, list, sizes);
			Utils.setTextSize(this, tv_total_price, list, sizes);
			Utils.setImage(map.get("img"), iv_photo);
		}

		UserInfoUtil userInfoUtil = UserInfoUtil.init(this);
		uid = userInfoUtil.getUserInfo().getUid();
		token = userInfoUtil.getUserInfo().getUsertoken();
		tv_username.setText(userInfoUtil.getUserInfo().getUsername());
		tv_phone.setText(userInfoUtil.getUserInfo().getName());
		tv_village.setText(userInfoUtil.getUserInfo().getCommunityname());
		tv_address.setText(userInfoUtil.getUserInfo().getAddressdetail());
		// The total first equals the unit price, because the request below is expected to bring
		// the count to 1.
		total_price = price;
		changeCount("-1");
	}

	private void setListener() {
		titleBar.setTopBarClickListener(this);
		tv_reduce.setOnClickListener(this);
		tv_add.setOnClickListener(this);
		btn_pay.setOnClickListener(this);
		popupWindow.setOntypeSelectListener(this);
		popupWindow.setOnDismissListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_pay:
			// count stays 0 if the first quantity request failed, so payment is offered only after
			// at least one accepted increase.
			if(count > 0){
				popupWindow.setSelectOptions(0);
				popupWindow.showAtLocation(btn_pay, Gravity.BOTTOM, 0, 0);
				setWindowParams();
			}else{
				ToastUtil.makeShortText(this, "库存不足");
			}
			break;
		case R.id.tv_reduce:
			type = 1;
			// Never asks to go below 1. Reducing sends "1" and adding sends "-1", and these
			// strings are passed to the server request as they are.
			if (count > 1) {
				changeCount("1");
			}
			break;
		case R.id.tv_add:
			type = 0;
			changeCount("-1");
			break;
		}
	}

	/**
	 * 计算总价
	 */
	private void setTotalPrice() {
		// For example, price "12.5" and count 3 give 37.5, formatted as "37.50". A total below 1,
		// such as 0.5, formats as ".50", which leaves an empty integer part. The point is fixed,
		// whatever the device locale's decimal separator.
		DecimalFormat decimalFormat = new DecimalFormat(".00", DecimalFormatSymbols.getInstance(Locale.US));
		// For example, with price "8" and count 2, the float product 16.0 is formatted as "16.00".
		total_price = decimalFormat.format(Float.parseFloat(price) * count);
		ArrayList<String> list = new ArrayList<String>();
		ArrayList<Float> sizes = new ArrayList<Float>();
		list.add("￥");
		sizes.add(14f);
		// The ".00" pattern always writes a point, so the index is never -1.
		int index = total_price.indexOf(".");
		list.add(total_price.substring(0, index));
		list.add(total_price.substring(index, total_price.length()));
		sizes.add(17f);
		sizes.add(14f);
		Utils.setTextSize(this, tv_total_price, list, sizes);
	}

	private void setWindowParams() {
		// Dims the activity while the picker is shown. onDismiss() sets alpha back to 1 however
		// the popup closes.
		params.alpha = 0.7f;
		getWindow().setAttributes(params);
	}

	@Override
	public void onDismiss() {
		params.alpha = 1f;
		getWindow().setAttributes(params);
	}

	@Override
	public void onTypeSelected(int options) {
		// options 1:支付宝、2：微信支付
		this.options = options + 1;
		Log.e("OrderActivity", "options = " + options);
		// The reply arrives in result() under HTTP_GOODSORDER, which starts the Ping++ payment.
		RequestMethod.GoodsOrder(this, uid, token, sid, count, this.options);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 支付页面返回处理
		if (requestCode == Pingpp.REQUEST_CODE_PAYMENT) {
			Log.e("OrderActivity", "got Ping++ payment result");
			if (resultCode == Activity.RESULT_OK) {
				// Only RESULT_OK is handled. Any other result code leaves the order as it is, with
				// no message.
				String result = data.getExtras().getString("pay_result");
				/* 处理返回值
				 * "success" - payment succeeded
				 * "fail"    - payment failed
				 * "cancel"  - user canceld
				 * "invalid" - payment plugin not installed
				 */
				if(result.equals("success")){
					RequestMethod.PayedOrder(this,uid,token,lastOrderNo);
				}else{
					// 说明支付没成功,需要告诉服务器取消订单
					if(lastOrderNo != null){
						RequestMethod.RevokeOrder(this,uid,token,lastOrderNo);
					}
					if(result.equals("cancel")){
						ToastUtil.makeShortText(this,"您取消了付款");
					}else{
						if(result.equals("invalid")){
							ToastUtil.makeShortText(this,"请检查支付插件是否安装");
						}else if(result.equals("fail")){
							ToastUtil.makeShortText(this,"支付失败,请稍后再试");
						}
					}
				}
			}
		}
	}

	@Override
	public void result(String data, boolean state, int method) {
		super.result(data, state, method);
		switch (method) {
		case HttpStaticApi.HTTP_GOODSORDER:
			// 下单结果
			if (state) {
				try {
					JSONObject json = new JSONObject(data);
					// orderNo
					lastOrderNo = json.optString("orderNo");
					String charge = json.optString("charge");
					// Without a charge string, no payment screen opens and the user sees nothing
					// further.
					if(!TextUtils.isEmpty(charge)){
						Pingpp.createPayment(this, charge);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtil.makeShortText(this,"未能成功下单,请稍候再试");
				}
			} else {
				String msg = "";
				try {
					// Uses the server's "message" when the body parses. Otherwise it falls back to
					// the generic toast below.
					msg = new JSONObject(data).optString("message");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if(!TextUtils.isEmpty(msg)){
					ToastUtil.makeShortText(this,msg);
				} else {
					ToastUtil.makeShortText(this,"下单失败,请稍后再试");
				}
			}
			break;
		case HttpStaticApi.HTTP_JIA:
			// The parsed bundle is used only for the failure message.
			Bundle bundle = ParserUtil.parserBase(data);
			if (state) {
				// The direction comes from the type stored before the request. A failed request
				// leaves count and the total unchanged.
				if (type == 0) {
					tv_count.setText(String.valueOf(++count));
				} else {
					tv_count.setText(String.valueOf(--count));
				}
				setTotalPrice();
			} else {
				String message = bundle.getString(ParserUtil.MESSAGE);
				ToastUtil.makeShortText(this, message);
			}
			break;
		case 1001610:
			// Sets isPay and closes the screen whatever state is, so finish() reports RESULT_OK.
			Log.e("OrderActivity","state = "+state + " data = "+data);
			isPay = true;
			ToastUtil.makeShortText(this,"支付成功");
			this.finish();
			break;
		}
	}

	/**
	 * 获取数量
	 */
	private void getCount() {
		if (Utils.isNetworkConnected(this)) {
			showWaitDialog();
			RequestMethod.news(this, String.valueOf(sid));
		} else {
			ToastUtil.makeShortText(this, "请检查网络！");
		}
	}

	/**
	 * 增减按钮
	 */
	private void changeCount(String number) {
		// When offline, no request is sent and no wait dialog is shown, so count and type's effect
		// are both dropped.
		if (Utils.isNetworkConnected(this)) {
			showWaitDialog();
			UserInfoBean userInfo = UserInfoUtil.init(this).getUserInfo();
			RequestMethod.jia(this, userInfo.getUid(), userInfo.getUsertoken(),
					String.valueOf(sid), number);
		} else {
			ToastUtil.makeShortText(this, "请检查网络！");
		}
	}

	@Override
	public void finish() {
		// A paid order returns only RESULT_OK. Any other exit, including back, returns
		// RESULT_CANCELED with the current count under "count".
		if (isPay) {
			setResult(Activity.RESULT_OK);
		} else {
			Intent intent = new Intent();
			intent.putExtra("count", count);
			setResult(Activity.RESULT_CANCELED, intent);
		}
		super.finish();
	}

}
