/*
 * Pays the electricity bill in a fixed sequence. On start it fetches the per-unit price and shows
 * it. The pay button checks the amount and price, then opens a picker of Alipay or WeChat. The
 * choice starts a payment through PingPayUtil, and the payment callback sends the amount, price
 * and payType to the server, closing the screen on success. price and payType are shared between
 * these steps, so the price request must succeed before any payment can be submitted, and the
 * window is dimmed while the picker shows and restored when it is dismissed.
 */
package cn.dranoren.app.tnwy.property;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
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

/**
 * 代缴电费
 */
public class PowerratePayMentActivity extends BaseActivity implements
		View.OnClickListener, TypePopupWindow.OnTypeSelectListener,
		PopupWindow.OnDismissListener, PingPayUtil.PayResultListener {

	private TitleBar titleBar;
	private Button btn_pay;
	private TextView tv_price;
	private EditText et_payment_amount;
	/**
	 * Per-unit price from the 10034 response; submitPayment refuses to submit while it is empty.
	 */
	private String price;
	private TypePopupWindow popupWindow;
	/**
	 * Picker labels; positions 0 and 1 are the options passed to onTypeSelected.
	 */
	private ArrayList<String> list;
	/**
	 * The window's attribute object, edited in place to dim and undim.
	 */
	private WindowManager.LayoutParams params;
	private PingPayUtil pingPayUtil;
	private int payType;// 1 支付宝 2 微信

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_powerrate_payment);
		initView();
		setListener();

		pingPayUtil = new PingPayUtil();

	}

	private void initView() {
		titleBar = (TitleBar) findViewById(R.id.title_bar);
		titleBar.setTopBarClickListener(this);
		tv_price = (TextView) findViewById(R.id.tv_price);
		btn_pay = (Button) findViewById(R.id.btn_pay);
		et_payment_amount = (EditText) findViewById(R.id.et_payment_amount);
		params = getWindow().getAttributes();
		list = new ArrayList<String>();
		list.add("支付宝");
		list.add("微信支付");
		popupWindow = new TypePopupWindow(this);
		popupWindow.setPicker(list, false);
		popupWindow.setSelectOptions(0);
		// The price request starts as soon as the views exist; its answer arrives in result under
		// HTTP_ELECTRICITY.
		requestData();
	}

	@Override
	public void rightClick() {
		Intent intent = new Intent(this, HistoryOrderActivity.class);
		intent.putExtra("historyType", "6");
		startActivity(intent);
	}

	private void requestData() {
		UserInfoBean userInfo = UserInfoUtil.init(this).getUserInfo();
		RequestMethod.Electricity(this, this, userInfo.getUid(),
				userInfo.getUsertoken());
	}

	private void submitPayment(String num) {

		if (StringUtil.isEmpty(num)) {
			ToastUtil.makeLongText(this, "请输入缴费金额");
			return;
		}
		if (StringUtil.isEmpty(price)) {
			ToastUtil.makeLongText(this, "数据出错");
			return;
		}
		UserInfoBean userInfo = UserInfoUtil.init(this).getUserInfo();
		// payType is whichever value onTypeSelected last set, sent as "1" or "2".
		RequestMethod.electricityAdd(this, this, userInfo.getUid(),
				userInfo.getUsertoken(), num, price, String.valueOf(payType));
	}

	private void setListener() {
		btn_pay.setOnClickListener(this);
		popupWindow.setOntypeSelectListener(this);
		popupWindow.setOnDismissListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_pay:
			String num = et_payment_amount.getText().toString().trim();
			if (StringUtil.isEmpty(num)) {
				ToastUtil.makeLongText(this, "请输入金额");
				return;
			}
			// Without the price the payment could not be recorded, so nothing is charged.
			if (StringUtil.isEmpty(price)) {
				ToastUtil.makeLongText(this, "数据出错");
				return;
			}
			// Reset to the first entry each time, so the picker opens on Alipay.
			popupWindow.setSelectOptions(0);
			popupWindow.showAtLocation((View) findViewById(R.id.btn_pay),
					Gravity.BOTTOM, 0, 0);
			// Dims the activity to 0.7 alpha; onDismiss sets it back to 1.
			setWindowParams();
			break;
		default:
			break;
		}
	}

	private void setWindowParams() {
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
		// The amount is read again here, not kept from onClick.
		String num = et_payment_amount.getText().toString().trim();
		switch (options) {
		case 0:
			payType = 1;
			pingPayUtil.pay(this, this, "alipay", num, "代缴电费", "代缴电费");
			break;
		case 1:
			payType = 2;
			pingPayUtil.pay(this, this, "wx", num, "代缴电费", "代缴电费");
			break;
		case 2:
			pingPayUtil.pay(this, this, "upmp", num, "代缴电费", "代缴电费");
			break;

		default:
			break;
		}
	}

	@Override
	public void payResultListener() {
		showWaitDialog();
		// Read from the field once more, so the amount submitted is what it holds when the payment
		// callback runs.
		String num = et_payment_amount.getText().toString().trim();
		submitPayment(num);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every activity result is also handed to pingPayUtil.
		pingPayUtil.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void result(String result, boolean success, int method) {
		super.result(result, success, method);
		switch (method) {
		case HttpStaticApi.HTTP_ELECTRICITY:
			// On success the parsed bundle fills price, which both onClick and submitPayment
			// check; a price of 0.56, for example, shows as 0.56元/度.
			Bundle bundle = ParserUtil.parserWater(result);
			if (success) {
				price = bundle.getString(ParserUtil.PRICE);
				tv_price.setText(price + "元/度");
			} else {
				String message = bundle.getString(ParserUtil.MESSAGE);
				ToastUtil.makeShortText(this, message);
			}
			break;
		case HttpStaticApi.HTTP_ELECTRICITYADD:
			Bundle bundle2 = ParserUtil.parserBase(result);
			if (success) {
				ToastUtil.makeLongText(this, "支付成功");
				// Closing the screen after success ends the flow; on failure the screen stays open
				// with the server message shown.
				finish();
			} else {
				String message = bundle2.getString(ParserUtil.MESSAGE);
				ToastUtil.makeShortText(this, message);
			}
			break;
		default:
			break;
		}
	}

}
