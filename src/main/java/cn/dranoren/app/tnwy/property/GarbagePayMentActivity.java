/*
 * Lets the user choose quarters of the garbage collection fee, pay for them through a chosen
 * payment channel, and then record the payment with the server. On creation the fee list is
 * requested; the response shows the monthly price and disables each quarter whose entry is missing
 * or has status "1". Checking or unchecking a quarter adds or removes that quarter's amount in the
 * running total sumMoney. Pressing pay builds the quarter string, opens the channel picker and
 * dims the window; choosing a channel starts PingPayUtil, whose success callback sends the
 * quarters and total to the server. The title bar's right button opens history type "4".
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

public class GarbagePayMentActivity extends BaseActivity implements View.OnClickListener,TypePopupWindow.OnTypeSelectListener,PopupWindow.OnDismissListener,
CompoundButton.OnCheckedChangeListener,PingPayUtil.PayResultListener{
	
	private TitleBar titleBar;
	private Button btn_pay;
	private CheckBox btn_0,btn_1,btn_2,btn_3;
	private TextView tv_payment_price,tv_price_month;
	
	/**支付方式选择popwindow*/
	private TypePopupWindow popupWindow;
	private WindowManager.LayoutParams params;
	/**支付方式列表*/
	private ArrayList<String> list;
	/**
	 * Set to 1 or 2 by the chosen channel and sent along with the payment record.
	 */
	private int payType;

	/**垃圾清运费总额*/
	private double sumMoney = 0;
	/**缴费季度*/
	private String month = "";
	
	/**
	 * Entries 0 to 3 belong to btn_0 to btn_3; each map is read for its PRICE, AMOUNT and STATUE
	 * values.
	 */
	private ArrayList<HashMap<String, String>> garbageList;
	
	private PingPayUtil pingPayUtil;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_garbage_payment);
		initView();
		setListener();
		pingPayUtil = new PingPayUtil();
	}
	
	private void initView() {
		titleBar = (TitleBar) findViewById(R.id.title_bar);
		btn_pay = (Button) findViewById(R.id.btn_pay);
		tv_price_month = (TextView) findViewById(R.id.tv_price_month);
		tv_payment_price = (TextView) findViewById(R.id.tv_payment_price);
		
		btn_0 = (CheckBox) findViewById(R.id.btn_0);
		btn_1 = (CheckBox) findViewById(R.id.btn_1);
		btn_2 = (CheckBox) findViewById(R.id.btn_2);
		btn_3 = (CheckBox) findViewById(R.id.btn_3);
		
		params = getWindow().getAttributes();
		list = new ArrayList<String>();
		list.add("支付宝");
		list.add("微信支付");
		
		popupWindow = new  TypePopupWindow(this);
		popupWindow.setPicker(list, false);
		// The picker opens on the first option, and onClick resets it the same way before each
		// display.
		popupWindow.setSelectOptions(0);
		
		// Sent from initView, before setListener runs; the response arrives later through
		// result().
		requestData();
	}
	
	@Override
	public void rightClick() {
		Intent intent = new Intent(GarbagePayMentActivity.this,HistoryOrderActivity.class);
		intent.putExtra("historyType", "4");
		startActivity(intent);
	}
	

	private void requestData() {
		UserInfoBean user = UserInfoUtil.init(this).getUserInfo();
		RequestMethod.propertyRubbish(GarbagePayMentActivity.this, GarbagePayMentActivity.this,user.getUid(), user.getUsertoken());
	}
	private void submitPayment(String month,String amount) {
		UserInfoBean user = UserInfoUtil.init(this).getUserInfo();
		RequestMethod.rubbishAdd(GarbagePayMentActivity.this, user.getUid(), user.getUsertoken(),month,amount,String.valueOf(payType));
	}

	
	private void setListener() {
		titleBar.setTopBarClickListener(this);
		btn_pay.setOnClickListener(this);
		
		btn_3.setOnCheckedChangeListener(this);
		btn_2.setOnCheckedChangeListener(this);
		btn_1.setOnCheckedChangeListener(this);
		btn_0.setOnCheckedChangeListener(this);
		
		popupWindow.setOntypeSelectListener(this);
		popupWindow.setOnDismissListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_pay:
			// Rebuilt on every press. For example, with btn_0 and btn_2 checked it becomes ",1,3",
			// and substring(1) below turns that into "1,3".
			month = "";
			if(btn_0.isChecked()){
				month = month + ",1";
			}
			if(btn_1.isChecked()){
				month = month + ",2";
			}
			if(btn_2.isChecked()){
				month = month + ",3";
			}
			if(btn_3.isChecked()){
				month = month + ",4";
			}
			if(StringUtil.isEmpty(month)){
				ToastUtil.makeShortText(GarbagePayMentActivity.this, "请选择缴费季度");
			}else{
				month = month.substring(1);
				popupWindow.setSelectOptions(0);
				popupWindow.showAtLocation((View) findViewById(R.id.btn_pay), Gravity.BOTTOM, 0, 0);
				// Dims the activity to 0.7 alpha while the picker is shown; onDismiss restores
				// 1.0.
				setWindowParams();
			}
			break;
		default:
			break;
		}
	}
	/** 设置窗口信息*/ 
	private void setWindowParams() {
		params.alpha = 0.7f;
		getWindow().setAttributes(params);
	}
	@Override
	public void onDismiss() {
		//设置窗口信息
		params.alpha = 1.0f;
		getWindow().setAttributes(params);
	}

	@Override
	public void onTypeSelected(int options) {
		switch (options) {
		case 0:
			payType = 1;//支付宝
			// The amount goes out as String.valueOf(double), so a total of 45 is sent as "45.0".
			pingPayUtil.pay(this,this,"alipay",String.valueOf(sumMoney),"代缴垃圾清运","代缴垃圾清运");
			break;
		case 1:
			payType = 2;//微信
			pingPayUtil.pay(this,this,"wx",String.valueOf(sumMoney),"代缴垃圾清运","代缴垃圾清运");
			break;
		case 2:
			pingPayUtil.pay(this,this,"upmp",String.valueOf(sumMoney),"代缴垃圾清运","代缴垃圾清运");
			break;
		default:
			break;
		}
	}
	
	@Override
	public void payResultListener() {
		//支付成功后，修改支付状态
		showWaitDialog();
		// The payment is recorded only after the payment callback reports success, using the month
		// string built at the last pay press.
		submitPayment(month,""+sumMoney);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwarding the result lets PingPayUtil read the payment outcome and then call
		// payResultListener.
		pingPayUtil.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void result(String data, boolean state, int method) {
		super.result(data, state, method);
		switch (method) {
		case HttpStaticApi.HTTP_PROPERTY_RUBBISH://获取垃圾费价格
			Bundle bundle = ParserUtil.parserPropertyRubbish(data);
			if(state){
				garbageList = (ArrayList<HashMap<String, String>>)bundle.getSerializable(ParserUtil.LIST);
				if(garbageList!=null&&garbageList.size()>0){
					// Only the first entry's price is shown as the monthly rate.
					String price = garbageList.get(0).get(ParserUtil.PRICE);
					tv_price_month.setText(price+"元/月");
					
					checkEnabled();
				}else{
					btn_0.setEnabled(false);
					btn_1.setEnabled(false);
					btn_2.setEnabled(false);
					btn_3.setEnabled(false);
					ToastUtil.makeShortText(this, "对不起，没有可以缴纳的季度");
				}
			}else{
				String message = bundle.getString(ParserUtil.MESSAGE);
				ToastUtil.makeShortText(GarbagePayMentActivity.this, message);
			}
			break;
		case HttpStaticApi.HTTP_RUBBISHADD://垃圾费缴费
			Bundle bundle1 = ParserUtil.parserBase(data);
			if(state){
				ToastUtil.makeShortText(GarbagePayMentActivity.this, "支付成功");
				// The screen closes only after the server accepts the payment record.
				finish();
			}else{
				String message = bundle1.getString(ParserUtil.MESSAGE);
				ToastUtil.makeShortText(GarbagePayMentActivity.this, message);
			}
			break;
		default:
			break;
		}
	}

	private void changeCheck(int index) {
		// An index with no matching entry is ignored, so that checkbox leaves the total unchanged.
		if(garbageList != null && index <= garbageList.size()-1){
			// The amount is added when the box is now checked and subtracted when unchecked, so
			// the total tracks the checked set. For example, checking quarters 0 and 1 at 30 each
			// gives 60, and unchecking 0 leaves 30.
			double price = StringUtil.toDouble(garbageList.get(index).get(ParserUtil.AMOUNT));
			if(index == 0){
				if (btn_0.isChecked()) {
					sumMoney = sumMoney + price;
				} else {
					sumMoney = sumMoney - price;
				}
			}
			if(index == 1){
				if (btn_1.isChecked()) {
					sumMoney = sumMoney + price;
				} else {
					sumMoney = sumMoney - price;
				}
			}
			if (index == 2) {
				if (btn_2.isChecked()) {
					sumMoney = sumMoney + price;
				} else {
					sumMoney = sumMoney - price;
				}
			}
			if (index == 3) {
				if (btn_3.isChecked()) {
					sumMoney = sumMoney + price;
				} else {
					sumMoney = sumMoney - price;
				}
			}
			// Rounding to cents keeps float error from building up. For example, 0.1 + 0.2 is
			// 0.30000000000000004, which becomes 30 cents and then 0.3.
			sumMoney = Math.round(sumMoney * 100) / 100.0;// 按分取整，免得小数误差累积
			tv_payment_price.setText(sumMoney + "元");
		}
	}
	/**
	 * Each box is disabled when the list has no entry for it or its STATUE is "1"; nothing here
	 * enables a box again.
	 */
	private void checkEnabled() {
		if(garbageList!=null){
			if(garbageList.size()<1){
				btn_0.setEnabled(false);
			}else{
				if(garbageList.get(0).get(ParserUtil.STATUE).equals("1")){
					btn_0.setEnabled(false);
				}
				if(garbageList.size()<2){
					btn_1.setEnabled(false);
				}else{
					if(garbageList.get(1).get(ParserUtil.STATUE).equals("1")){
						btn_1.setEnabled(false);
					}
					if(garbageList.size()<3){
						btn_2.setEnabled(false);
					}else{
						if(garbageList.get(2).get(ParserUtil.STATUE).equals("1")){
							btn_2.setEnabled(false);
						}
						if(garbageList.size()<4){
							btn_3.setEnabled(false);
						}else{
							if(garbageList.get(3).get(ParserUtil.STATUE).equals("1")){
								btn_3.setEnabled(false);
							}
						}
					}
				}
			}
		}
	}

	
	/**
	 * All four checkboxes share this listener; changeCheck reads the box state itself, so
	 * isChecked is not used.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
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
