/*
 * Lets the user check up to four parking-fee quarters offered by the server, keeps a running total
 * of the checked ones, takes payment through PingPayUtil and then records the order on the server.
 * onCreate lays out the views, which also sends the request for the quarter list, then wires the
 * listeners and creates the payment helper. The list reply fills parkingList and enables or
 * disables the four boxes, and each box toggle adjusts sumMoney through changeCheck. The pay
 * button opens the channel picker, the chosen channel starts the payment, and PingPayUtil's
 * callback triggers submitPayment, whose successful reply closes the screen.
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

public class ParkingPayMentActivity extends BaseActivity implements View.OnClickListener,
        TypePopupWindow.OnTypeSelectListener, PopupWindow.OnDismissListener, CompoundButton.OnCheckedChangeListener, PingPayUtil.PayResultListener {
    private Button btn_pay;
    private TypePopupWindow popupWindow;
    /**
     * Stays 0 until a channel is picked; onTypeSelected sets it and submitPayment sends it as a
     * string.
     */
    private int payType;
    private WindowManager.LayoutParams params;
    private TextView tv_payment_price, tv_price_month;
    private CheckBox btn_0, btn_1, btn_2, btn_3;
    /**
     * Sum, in yuan, of amountpayable over the checked boxes; changeCheck adds or subtracts one
     * entry per toggle and rounds to cents.
     */
    private double sumMoney = 0;
    /**
     * Channel names shown in the picker; their order fixes the option indices handled in
     * onTypeSelected.
     */
    private ArrayList<String> list;
    private TitleBar titleBar;
    private PingPayUtil pingPayUtil;

    // 服务器返回的可缴纳季度列表
    private ArrayList<HashMap<String, String>> parkingList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parking_payment);
        initView();
        setListener();
        pingPayUtil = new PingPayUtil();

    }

    private void initView() {
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setTopBarClickListener(this);
        btn_pay = (Button) findViewById(R.id.btn_pay);
        tv_price_month = (TextView) findViewById(R.id.tv_price_month);
        tv_payment_price = (TextView) findViewById(R.id.tv_payment_price);
        btn_0 = (CheckBox) findViewById(R.id.btn_0);
        btn_1 = (CheckBox) findViewById(R.id.btn_1);
        btn_2 = (CheckBox) findViewById(R.id.btn_2);
        btn_3 = (CheckBox) findViewById(R.id.btn_3);

        // The same attributes object is kept so setWindowParams and onDismiss change only its
        // alpha and reapply it.
        params = getWindow().getAttributes();

        list = new ArrayList<>();
        list.add("支付宝");
        list.add("微信支付");
        popupWindow = new TypePopupWindow(this);
        popupWindow.setPicker(list, false);
        popupWindow.setSelectOptions(0);

        // 请求数据
        requestData();
    }

    private void requestData() {
        UserInfoBean user = UserInfoUtil.init(this).getUserInfo();
        // The reply comes back through result as HTTP_PROPERTY_PARKING; until then parkingList is
        // null and changeCheck ignores toggles.
        RequestMethod.propertyParking(this, this, user.getUid(), user.getUsertoken());
    }

    private void setListener() {
        btn_pay.setOnClickListener(this);
        popupWindow.setOntypeSelectListener(this);
        popupWindow.setOnDismissListener(this);
        btn_3.setOnCheckedChangeListener(this);
        btn_2.setOnCheckedChangeListener(this);
        btn_1.setOnCheckedChangeListener(this);
        btn_0.setOnCheckedChangeListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_pay:
                // Payment starts only when at least one box is checked.
                if (!btn_0.isChecked() && !btn_1.isChecked() && !btn_2.isChecked() && !btn_3.isChecked()) {
                    ToastUtil.makeShortText(this, "请选择缴纳季度");
                    return;
                }
                // 创建弹出选择框
                popupWindow.setSelectOptions(0);
                popupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
                // Dims the screen to alpha 0.7 while the picker shows; onDismiss sets it back to
                // 1.0.
                setWindowParams();
                break;

            default:
                break;
        }
    }

    @Override
    public void rightClick() {
        Intent intent = new Intent(this, HistoryOrderActivity.class);
        intent.putExtra("historyType", "2");
        startActivity(intent);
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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        pingPayUtil.onActivityResult(requestCode,resultCode,data);
    }
    @Override
    public void onTypeSelected(int options) {
        // The total is formatted to two decimals for the payment call, so 150.5 becomes "150.50".
        String result = String.format("%.2f", sumMoney);
        switch (options) {
            case 0:
                // payType records the chosen channel (1 for the first option, 2 for the second).
                // It is sent to the server later in submitPayment.
                payType=1;
                pingPayUtil.pay(ParkingPayMentActivity.this,this,"alipay",result,"物业费","物业费");
                break;
            case 1:
                payType = 2;
                pingPayUtil.pay(ParkingPayMentActivity.this,this,"wx",result,"物业费","物业费");
                break;
            case 2:
                pingPayUtil.pay(ParkingPayMentActivity.this,this,"upmp",result,"物业费","物业费");
                break;
            default:
                break;
        }
    }

    @Override
    public void payResultListener() {
        // PingPayUtil calls this after a payment returns; the wait dialog stays up while the order
        // is recorded on the server.
        showWaitDialog();
        submitPayment();
    }

    private void submitPayment() {
        UserInfoBean user = UserInfoUtil.init(this).getUserInfo();
        // Builds the quarter numbers 1 to 4 of the checked boxes as a comma list: with btn_0 and
        // btn_2 checked it becomes "1,3," and then "1,3".
        String month = "";
        if (btn_0.isChecked()) {
            month += "1,";
        }
        if (btn_1.isChecked()) {
            month += "2,";
        }
        if (btn_2.isChecked()) {
            month += "3,";
        }
        if (btn_3.isChecked()) {
            month += "4,";
        }
        // The trailing comma is cut only when something was added. The total is then sent as
        // String.valueOf(sumMoney), such as "300.0", not in the two-decimal form used for payment.
        if (month.length() > 0) {
            month = month.substring(0, month.length() - 1);
        }

        // 将订单信息提交到服务器
        RequestMethod.parkingAdd(this, user.getUid(), user.getUsertoken(), month, String.valueOf(sumMoney), String.valueOf(payType));
    }

    @Override
    public void result(String data, boolean state, int method) {
        super.result(data, state, method);
        // Every reply is first parsed as a parking list; the order reply is parsed again with
        // parserBase below.
        Bundle bundle = ParserUtil.parserPropertyParking(data);
        switch (method) {
            case HttpStaticApi.HTTP_PROPERTY_PARKING:
                // 停车费
                if (state) {
                    // Entry i of this list belongs to box btn_i, in both checkEnabled and
                    // changeCheck.
                    parkingList = (ArrayList<HashMap<String, String>>) bundle.getSerializable(ParserUtil.LIST);
                    if (parkingList != null && parkingList.size() > 0) {
                        // Only the first entry's price is shown as the monthly rate.
                        String price = parkingList.get(0).get(ParserUtil.PRICE);
                        tv_price_month.setText(price + "元/月");
                        checkEnabled();
                    } else {
                        // With no entries every box is disabled, so none can be checked and the
                        // pay button keeps refusing.
                        btn_0.setEnabled(false);
                        btn_1.setEnabled(false);
                        btn_2.setEnabled(false);
                        btn_3.setEnabled(false);
                        ToastUtil.makeShortText(this, "对不起，没有可以缴纳的季度");
                    }
                } else {
                    String message = bundle.getString(ParserUtil.MESSAGE);
                    ToastUtil.makeShortText(this, message);
                }
                break;
            case HttpStaticApi.HTTP_PARKINGADD:
                // 停车费支付结果提交成功或失败
                bundle = ParserUtil.parserBase(data);
                if (state) {
                    ToastUtil.makeShortText(this, "支付成功");
                    // The screen closes only when the order was recorded; otherwise it stays open
                    // with the server's message.
                    finish();
                } else {
                    String message = bundle.getString(ParserUtil.MESSAGE);
                    ToastUtil.makeShortText(this, message);
                }
                break;
        }
    }

    private void changeCheck(int index) {
        // A toggle for a box with no matching entry changes nothing; with a two-entry list, index
        // 2 or 3 returns here and the total stays put.
        if (parkingList == null || index > parkingList.size() - 1) {
            return;
        }
        // The box's checked state has already changed when this runs, so checked adds the amount
        // and unchecked removes it: checking two 150.00 entries gives 300.0, and unchecking one
        // gives 150.0.
        double amountpayable = StringUtil.toDouble(parkingList.get(index).get("amountpayable"));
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
        // For example 0.1 plus 0.2 gives 0.30000000000000004, which rounds to 30 cents and so to
        // 0.3.
        sumMoney = Math.round(sumMoney * 100) / 100.0;// 按分取整，免得小数误差累积
        tv_payment_price.setText(sumMoney + "元");
    }

    /**
     * Box i is disabled when entry i has STATUE "1". The nesting stops at the first missing entry:
     * with a one-entry list only btn_1 is disabled for lack of data, btn_2 and btn_3 keep their
     * state, and changeCheck ignores their toggles.
     */
    private void checkEnabled() {
        if (parkingList == null) {
            return;
        }

        if (parkingList.size() < 1) {
            btn_0.setEnabled(false);
        } else {
            if (parkingList.get(0).get(ParserUtil.STATUE).equals("1")) {
                btn_0.setEnabled(false);
            }
            if (parkingList.size() < 2) {
                btn_1.setEnabled(false);
            } else {
                if (parkingList.get(1).get(ParserUtil.STATUE).equals("1")) {
                    btn_1.setEnabled(false);
                }
                if (parkingList.size() < 3) {
                    btn_2.setEnabled(false);
                } else {
                    if (parkingList.get(2).get(ParserUtil.STATUE).equals("1")) {
                        btn_2.setEnabled(false);
                    }
                    if (parkingList.size() < 4) {
                        btn_3.setEnabled(false);
                    } else {
                        if (parkingList.get(3).get(ParserUtil.STATUE).equals("1")) {
                            btn_3.setEnabled(false);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Each box id maps to the parkingList index with the same digit.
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
        }
    }
}
