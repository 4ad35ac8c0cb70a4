/*
 * Runs the house-rent payment screen, where the user ticks up to four periods and pays their
 * combined amount. propertyRent's reply fills leaseList, and entries 0–3 belong to checkboxes
 * btn_0–btn_3. checkEnabled disables a box when its entry is missing or marked paid, and every
 * check change goes through changeCheck to keep sumMoney and the shown total correct. The pay
 * button opens a channel picker; onTypeSelected starts PingPayUtil.pay with sumMoney formatted to
 * two decimals. When PingPayUtil calls back, submitPayment sends the ticked indices and the total
 * with rentAdd, and the activity finishes once result reports success.
 */
package cn.dranoren.app.tnwy.property;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dranoren.app.tnwy.R;
import cn.dranoren.app.tnwy.base.BaseActivity;
import cn.dranoren.app.tnwy.bean.UserInfoBean;
import cn.dranoren.app.tnwy.http.ParserUtil;
import cn.dranoren.app.tnwy.http.HttpStaticApi;
import cn.dranoren.app.tnwy.http.RequestMethod;
import cn.dranoren.app.tnwy.myview.TitleBar;
import cn.dranoren.app.tnwy.util.PingPayUtil;
import cn.dranoren.app.tnwy.util.StringUtil;
import cn.dranoren.app.tnwy.util.ToastUtil;
import cn.dranoren.app.tnwy.util.UserInfoUtil;

import com.pickerview.TypePopupWindow;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 功能描述: 房屋租赁缴纳
 * 
 */
public class HouseLeasePayMentActivity extends BaseActivity implements View.OnClickListener, TypePopupWindow.OnTypeSelectListener, PopupWindow.OnDismissListener, CompoundButton.OnCheckedChangeListener, PingPayUtil.PayResultListener {
	private TitleBar titleBar;
	private TextView tv_price_month;
	private TextView tv_payment_price;
	private CheckBox btn_0;
	private CheckBox btn_1;
	private CheckBox btn_2;
	private CheckBox btn_3;
	private RelativeLayout rl_month;
	private Button btn_pay;
	private TypePopupWindow popupWindow;
	private WindowManager.LayoutParams params;
	private ArrayList<String> list;

	private int payType;
	private String price;
	/**
	 * Rent entries from the server in checkbox order; each map supplies ParserUtil.PRICE,
	 * ParserUtil.STATUE and "amountpayable".
	 */
	private ArrayList<HashMap<String, String>> leaseList;
	/**
	 * Running total of "amountpayable" over the ticked boxes; changeCheck adds or subtracts one
	 * entry per toggle, so it starts at 0 with nothing ticked.
	 */
	private double sumMoney = 0d;
	private PingPayUtil pingPayUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_house_lease_payment);
		initView();
		setListener();
		pingPayUtil = new PingPayUtil();
	}

	private void initView() {
		titleBar = (TitleBar) findViewById(R.id.title_bar);
		tv_price_month = (TextView) findViewById(R.id.tv_price_month);
		tv_payment_price = (TextView) findViewById(R.id.tv_payment_price);
		btn_0 = (CheckBox) findViewById(R.id.btn_0);
		btn_1 = (CheckBox) findViewById(R.id.btn_1);
		btn_2 = (CheckBox) findViewById(R.id.btn_2);
		btn_3 = (CheckBox) findViewById(R.id.btn_3);
		rl_month = (RelativeLayout) findViewById(R.id.rl_month);
		btn_pay = (Button) findViewById(R.id.btn_pay);
		params = getWindow().getAttributes();
		list = new ArrayList<String>();
		list.add("支付宝");
		list.add("微信支付");
		popupWindow = new TypePopupWindow(this);
		popupWindow.setPicker(list, false);
		popupWindow.setSelectOptions(0);
		requestData();
	}

	private void requestData() {
		UserInfoBean infoBean = UserInfoUtil.init(this).getUserInfo();
		// Shows the wait dialog before the rent-list request so the screen waits for leaseList.
		showWaitDialog();
		RequestMethod.propertyRent(this, this, infoBean.getUid(), infoBean.getUsertoken());
	}

	private void setListener() {
		titleBar.setTopBarClickListener(this);
		btn_3.setOnCheckedChangeListener(this);
		btn_2.setOnCheckedChangeListener(this);
		btn_1.setOnCheckedChangeListener(this);
		btn_0.setOnCheckedChangeListener(this);
		btn_pay.setOnClickListener(this);
		rl_month.setOnClickListener(this);
		popupWindow.setOntypeSelectListener(this);
		popupWindow.setOnDismissListener(this);
	}

	@Override
	public void rightClick() {
		Intent intent = new Intent(this, HistoryOrderActivity.class);
		// Opens the order history with historyType "3".
		intent.putExtra("historyType", "3");
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_pay:
			// At least one box must be ticked before the picker opens; otherwise a toast asks the
			// user to choose.
			if (btn_0.isChecked() || btn_1.isChecked() || btn_2.isChecked() || btn_3.isChecked()) {
				popupWindow.setSelectOptions(0);
				// Anchors the popup to the clicked view, the pay button, at the bottom of the
				// screen.
				popupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
				setWindowParams();
			} else {
				ToastUtil.makeShortText(this, "请选择缴纳季度");
			}
			break;
		case R.id.rl_month:
			Intent intent = new Intent(this, PayMentMonthActivity.class);
			startActivity(intent);
			break;
		}

	}

	private void setWindowParams() {
		params.alpha = 0.7f;
		getWindow().setAttributes(params);
	}

	@Override
	public void onDismiss() {
		params.alpha = 1.0f;
		getWindow().setAttributes(params);
	}

	@Override
	public void onTypeSelected(int options) {
		// Formats the total with two decimals for the payment channel, e.g. 1500.5 becomes
		// "1500.50".
		String result = String.format("%.2f", sumMoney);// 保留两位

		switch (options) {
		case 0:
			// payType 1 is the first picker option; submitPayment later sends it as "1".
			payType = 1;
			pingPayUtil.pay(this, HouseLeasePayMentActivity.this, "alipay", result, "房屋租赁费", "房屋租赁费");

			break;
		case 1:
			payType = 2;
			pingPayUtil.pay(this, HouseLeasePayMentActivity.this, "wx", result, "房屋租赁费", "房屋租赁费");
			break;
		case 2:
			pingPayUtil.pay(this, HouseLeasePayMentActivity.this, "upmp", result, "房屋租赁费", "房屋租赁费");
			break;
		}
	}

	@Override
	public void payResultListener() {
		// Shows the wait dialog before submitPayment so it is visible while rentAdd runs.
		showWaitDialog();
		submitPayment();
	}

	/**
	 * 提交缴费信息
	 */
	private void submitPayment() {
		UserInfoBean infoBean = UserInfoUtil.init(this).getUserInfo();
		// Builds 1-based period numbers from the ticked boxes, e.g. btn_0 and btn_2 give "1,3,"
		// and then "1,3" once the trailing comma is cut; with nothing ticked it stays "".
		String quarter = "";
		if (btn_0.isChecked()) {
			quarter += 1 + ",";
		}
		if (btn_1.isChecked()) {
			quarter += 2 + ",";
		}
		if (btn_2.isChecked()) {
			quarter += 3 + ",";
		}
		if (btn_3.isChecked()) {
			quarter += 4 + ",";
		}
		if (quarter.length() > 0) {
			quarter = quarter.substring(0, quarter.length() - 1);
		}
		// Sends sumMoney through String.valueOf instead of the two-decimal string given to the
		// channel, e.g. 1500.5 is sent as "1500.5".
		RequestMethod.rentAdd(this, infoBean.getUid(), infoBean.getUsertoken(), quarter, String.valueOf(sumMoney), String.valueOf(payType));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards to PingPayUtil after the superclass so the payment channel's result is handled.
		pingPayUtil.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void result(String data, boolean state, int method) {
		super.result(data, state, method);
		// The list reply is parsed with parserPropertyRent; the HTTP_RENTADD branch parses again
		// with parserBase.
		Bundle bundle = ParserUtil.parserPropertyRent(data);
		switch (method) {
		case HttpStaticApi.HTTP_PROPERTY_RENT:
			if (state) {
				leaseList = (ArrayList<HashMap<String, String>>) bundle.getSerializable(ParserUtil.LIST);

				if (leaseList != null && leaseList.size() > 0) {
					// The monthly price shown comes only from the first entry.
					price = leaseList.get(0).get(ParserUtil.PRICE);
					tv_price_month.setText(price + "元/月");
					checkEnabled();
				} else {
					// With an empty or missing list, all four boxes are disabled so nothing can be
					// ticked and the pay button only shows its toast.
					btn_0.setEnabled(false);
					btn_1.setEnabled(false);
					btn_2.setEnabled(false);
					btn_3.setEnabled(false);
					ToastUtil.makeShortText(this, "对不起，没有可以缴纳的月份");
				}
			} else {
				String message = bundle.getString(ParserUtil.MESSAGE);
				ToastUtil.makeShortText(this, message);
			}
			break;
		case HttpStaticApi.HTTP_RENTADD:
			bundle = ParserUtil.parserBase(data);
			if (state) {
				ToastUtil.makeShortText(this, "支付成功");
				// Closes the screen after a successful record, so a second submit from this
				// instance cannot happen.
				finish();
			} else {
				String message = bundle.getString(ParserUtil.MESSAGE);
				ToastUtil.makeShortText(this, message);
			}
			break;
		}
	}

	/**
	 * Changes the total by one entry; onCheckedChanged runs after the box changes state, so a
	 * ticked box adds its amount and an unticked one subtracts it. Indices past the end of
	 * leaseList, or a null list, leave the total unchanged. Example: entries 1500 and 1500.5
	 * ticked give 3000.5, and unticking the first leaves 1500.5.
	 */
	private void changeCheck(int index) {
		if (leaseList != null && index < leaseList.size()) {
			double amountpayable = StringUtil.toDouble(leaseList.get(index).get("amountpayable"));
			if (index == 0) {
				if (btn_0.isChecked()) {
					sumMoney += amountpayable;
				} else {
					sumMoney -= amountpayable;
				}
			}
			if (index == 1) {
				if (btn_1.isChecked()) {
					sumMoney += amountpayable;
				} else {
					sumMoney -= amountpayable;
				}
			}
			if (index == 2) {
				if (btn_2.isChecked()) {
					sumMoney += amountpayable;
				} else {
					sumMoney -= amountpayable;
				}
			}
			if (index == 3) {
				if (btn_3.isChecked()) {
					sumMoney += amountpayable;
				} else {
					sumMoney -= amountpayable;
				}
			}
			// Rounds to whole cents after each change, e.g. 0.1 + 0.2 = 0.30000000000000004
			// becomes Math.round(30.000000000000004) = 30, then 0.3.
			sumMoney = Math.round(sumMoney * 100) / 100.0;// 按分取整，免得小数误差累积
			tv_payment_price.setText(sumMoney + "元");
		}
	}

	/**
	 * Disables box i when leaseList has fewer than i + 1 entries or entry i has STATUE "1". Each
	 * size check is only reached when the ones before it passed, and the method only ever disables
	 * boxes, never enables them.
	 */
	private void checkEnabled() {
		if (leaseList != null) {
			if (leaseList.size() < 1) {
				btn_0.setEnabled(false);
			} else {
				if (leaseList.get(0).get(ParserUtil.STATUE).equals("1")) {
					btn_0.setEnabled(false);
				}

				if (leaseList.size() < 2) {
					btn_1.setEnabled(false);
				} else {
					if (leaseList.get(1).get(ParserUtil.STATUE).equals("1")) {
						btn_1.setEnabled(false);
					}
					if (leaseList.size() < 3) {
						btn_2.setEnabled(false);
					} else {
						if (leaseList.get(2).get(ParserUtil.STATUE).equals("1")) {
							btn_2.setEnabled(false);
						}
						if (leaseList.size() < 4) {
							btn_3.setEnabled(false);
						} else {
							if (leaseList.get(3).get(ParserUtil.STATUE).equals("1")) {
								btn_3.setEnabled(false);
							}
						}
					}
				}
			}
		}

	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Maps each checkbox id to its leaseList index; other ids are ignored.
		switch (buttonView.getId()) {
		case R.id.btn_0:
			changeCheck(0);
			break;
		case R.id.btn_1:
			changeCheck(1);
			break;
		case R.id.btn_2:
			changeCheck(2);
			break;
		case R.id.btn_3:
			changeCheck(3);
			break;
		default:
			break;
		}

	}
}
