/*
 * Shows the details of one order. The order id comes from the "oid" intent extra and is requested
 * in init. result then passes the parsed Bundle to setData when the request succeeded, or shows
 * its message otherwise. Buyer name, phone and address come from the locally stored user info, not
 * from the response, so userInfoUtil must be set by getinfoFromoNetWork before setData runs.
 * Tapping the customer-service number opens a confirmation dialog, and its ok callback opens the
 * dialer with the number kept in telephone.
 */
package cn.dranoren.app.tnwy.mine;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dranoren.app.tnwy.R;
import cn.dranoren.app.tnwy.base.BaseActivity;
import cn.dranoren.app.tnwy.http.HttpStaticApi;
import cn.dranoren.app.tnwy.http.ParserUtil;
import cn.dranoren.app.tnwy.http.RequestMethod;
import cn.dranoren.app.tnwy.myview.OrderDialog;
import cn.dranoren.app.tnwy.myview.TitleBar;
import cn.dranoren.app.tnwy.util.ToastUtil;
import cn.dranoren.app.tnwy.util.UserInfoUtil;
import cn.dranoren.app.tnwy.util.Utils;

import java.util.ArrayList;

/**
 * 订单详情
 */
public class OrderDetailActivity extends BaseActivity implements View.OnClickListener, OrderDialog.ItemClickListener {

	private TitleBar titleBar;
	private TextView tv_value, tv_buy_time, tv_custom_phone, tv_username, tv_phone, tv_village,
	                 tv_address, tv_goods_name, tv_danwei, tv_price, tv_count, tv_total_price, tv_state, tv_expected_delivery;
	private ImageView iv_photo;
	/**
	 * Set in getinfoFromoNetWork and read again in setData for the buyer fields.
	 */
	private UserInfoUtil userInfoUtil;
	/**
	 * Customer-service number from the last parsed response. It is shown in the confirmation
	 * dialog and used to build the tel: URI, so it stays null until a detail has loaded.
	 */
	private String telephone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_detail);
		init();
		setListener();

	}

	private void init() {
		titleBar = (TitleBar) findViewById(R.id.title_bar);
		tv_value = (TextView) findViewById(R.id.tv_value);
		tv_buy_time = (TextView) findViewById(R.id.tv_buy_time);
		tv_custom_phone = (TextView) findViewById(R.id.tv_custom_phone);
		tv_username = (TextView) findViewById(R.id.tv_username);
		tv_phone = (TextView) findViewById(R.id.tv_phone);
		tv_village = (TextView) findViewById(R.id.tv_village);
		tv_address = (TextView) findViewById(R.id.tv_address);
		tv_goods_name = (TextView) findViewById(R.id.tv_goods_name);
		tv_danwei = (TextView) findViewById(R.id.tv_danwei);
		tv_price = (TextView) findViewById(R.id.tv_price);
		tv_count = (TextView) findViewById(R.id.tv_count);
		tv_total_price = (TextView) findViewById(R.id.tv_total_price);
		tv_state = (TextView) findViewById(R.id.tv_state);
		tv_expected_delivery = (TextView) findViewById(R.id.tv_expected_delivery);
		iv_photo = (ImageView) findViewById(R.id.iv_photo);
		Intent intent = getIntent();
		if (intent != null) {
			// A missing extra gives oid 0, which is still sent as the order id.
			int oid = intent.getIntExtra("oid", 0);
			getinfoFromoNetWork(oid);
		}
	}

	private void setListener() {
		titleBar.setTopBarClickListener(this);
		tv_custom_phone.setOnClickListener(this);
	}

	/**
	 * 接口：查询我的订单详情
	 *
	 * @param oid
	 */
	private void getinfoFromoNetWork(int oid) {
		userInfoUtil = UserInfoUtil.init(this);
		String uid = userInfoUtil.getUserInfo().getUid();
		String token = userInfoUtil.getUserInfo().getUsertoken();
		if (Utils.isNetworkConnected(this)) {
			// When uid or token fails this check, no request is sent and no message is shown, so
			// the screen stays unfilled.
			if (Utils.noArrayNull(uid, token)) {
				showWaitDialog();
				RequestMethod.MyOrderDetail(this, uid, token, oid);
			}
		} else {
			ToastUtil.makeShortText(this, "请检查网络！");
		}
	}

	private void setData(Bundle bundle) {
		tv_username.setText(userInfoUtil.getUserInfo().getUsername());
		tv_phone.setText(userInfoUtil.getUserInfo().getName());
		tv_village.setText(userInfoUtil.getUserInfo().getCommunityname());
		tv_address.setText(userInfoUtil.getUserInfo().getAddressdetail());
		tv_value.setText(bundle.getString(ParserUtil.ORDERNO));
		tv_buy_time.setText(Utils.LongTimeChangeTwo(bundle.getString(ParserUtil.TIME)));
		telephone = bundle.getString(ParserUtil.CTELEPHONE);
		tv_custom_phone.setText(telephone);
		// The goods line is the name and the ROLES value joined by a tab and a space.
		tv_goods_name.setText(bundle.getString(ParserUtil.NAME) + "\t "
				+ bundle.getString(ParserUtil.ROLES));
		tv_danwei.setText(bundle.getString(ParserUtil.UNIT));
		tv_count.setText("X" + bundle.getString(ParserUtil.NUM));
		String statue = bundle.getString(ParserUtil.STATUE);
		// Codes "0" and "1" have their own labels; any other value, including an unknown code, is
		// shown as completed.
		if (statue.equals("0")) {
			tv_state.setText("未派送");
		} else if (statue.equals("1")) {
			tv_state.setText("已派送");
		} else {
			tv_state.setText("已完成");
		}
		Utils.setImage(bundle.getString(ParserUtil.IMG), iv_photo);
		String price = bundle.getString(ParserUtil.PRICE);
		ArrayList<String> list = new ArrayList<>();
		ArrayList<Float> lists = new ArrayList<>();
		// The price is drawn as spans with sizes 14, 17 and 14: currency sign, integer part, then
		// the dot with the decimals. For "12.50" the pieces are "￥", "12" and ".50". Without a
		// dot, only the sign and the whole string are added.
		list.add("￥");
		lists.add(14f);
		if (price.contains(".")) {
			int index = price.indexOf(".");
			list.add(price.substring(0, index));
			list.add(price.substring(index, price.length()));
		} else {
			list.add(price);
		}
		lists.add(17f);
		lists.add(14f);
		Utils.setTextSize(this, tv_price, list, lists);
		// The total is normalised to two decimals first, so "25" becomes "25.00" and splits into
		// "25" and ".00". The same span split as the unit price follows.
		String total_price =
				String.format("%.2f", Float.valueOf(bundle.getString(ParserUtil.TPRICE)));
		list = new ArrayList<>();
		lists = new ArrayList<>();
		list.add("￥");
		lists.add(14f);
		if (total_price.contains(".")) {
			int index = total_price.indexOf(".");
			list.add(total_price.substring(0, index));
			list.add(total_price.substring(index, total_price.length()));
		} else {
			list.add(total_price);
		}
		lists.add(17f);
		lists.add(14f);
		Utils.setTextSize(this, tv_total_price, list, lists);
	}

	@Override
	public void result(String data, boolean state, int method) {
		super.result(data, state, method);
		switch (method) {
			case HttpStaticApi.HTTP_MYORDERDETAIL:// 订单详情
				// Parsed before checking state because the failure branch also reads MESSAGE from
				// this Bundle.
				Bundle bundle = ParserUtil.parserMyOrderDetail(data);
				if (state) {
					setData(bundle);
				} else {
					String message = bundle.getString(ParserUtil.MESSAGE);
					ToastUtil.makeShortText(this, message);
				}
				break;
		}
	}

	@Override
	public void onClick(View v) {
		// Only the customer-service number opens the dialog; any other click that reaches this
		// listener is ignored.
		if (v.getId() == R.id.tv_custom_phone) {
			OrderDialog orderDialog = new OrderDialog(this, R.style.MyDialog);
			orderDialog.setItemClickListener(this);
			orderDialog.setContent("确定拨打电话: " + telephone + "吗？");
			orderDialog.show();
		}
	}

	@Override
	public void cancel() {
	}

	@Override
	public void ok() {
		// ACTION_DIAL only fills the number into the dialer; the user still has to place the call.
		Intent intent = new Intent(Intent.ACTION_DIAL);
		Uri data = Uri.parse("tel:" + telephone);
		intent.setData(data);
		startActivity(intent);
	}
}
