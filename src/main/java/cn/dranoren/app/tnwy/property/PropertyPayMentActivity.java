/*
 * Lets the user price and pay a property fee. A radio choice sets paymentType (1, 2 or 3) and
 * clears any earlier month. Tapping the month field opens PayMentMonthActivity, whose choice comes
 * back as a tagged EventBus event that stores the request value and year and queries the price
 * list. The price reply fills the fee fields and sets amount, which must be non-empty before the
 * pay button opens the channel picker. A chosen channel starts PingPayUtil; its callback sends
 * propertyPay, and a successful reply closes the screen.
 */
package cn.dranoren.app.tnwy.property;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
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

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class PropertyPayMentActivity extends BaseActivity implements View.OnClickListener, TypePopupWindow.OnTypeSelectListener, PopupWindow.OnDismissListener, RadioGroup.OnCheckedChangeListener, PingPayUtil.PayResultListener {
    /***标题栏**/
    private TitleBar titleBar;
    /***立即支付**/
    private Button btn_pay;
    /***物业价格月**/
    private TextView tv_price_month;
    /***选择缴纳月份**/
    private TextView tv_month;
    /***应缴金额**/
    private TextView tv_meet_price;
    /***滞纳金**/
    private TextView tv_late_fees;
    /***支付金额**/
    private TextView tv_payment_price;
    /***支付方式**/
    private RadioGroup rg_payment_type;
    /**
     * Window attributes, read once in initView and reused: alpha is lowered while the channel
     * picker shows and restored when it closes.
     */
    private WindowManager.LayoutParams params;
    private TypePopupWindow popupWindow;
    private PingPayUtil pingPayUtil;

    /**
     * Channel labels shown in the picker, in the order onTypeSelected expects: index 0, then index
     * 1.
     */
    private ArrayList<String> list;
    /**
     * Channel code sent to propertyPay as text: 1 or 2, set by onTypeSelected.
     */
    private int payType;
    /**
     * Total to pay from the last price reply. It is empty until a month is priced and is cleared
     * again when paymentType changes, which keeps the pay button from opening the picker.
     */
    private String amount;
    /**
     * Sent both to the month picker and to the price query, so both work on the same fee type.
     */
    private int paymentType = 2;// 缴费类型 1，2，3
    /**
     * requestValue, showValue and year come from the month event. requestValue drives the price
     * query and, with year, the payment request.
     */
    private String requestValue;
    private String showValue;
    private String year;// 缴费月份，年份
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_property_payment);
        initView();
        setListener();
        pingPayUtil=new PingPayUtil();
    }

    //初始化
    private void initView(){
        titleBar= (TitleBar) findViewById(R.id.title_bar);
        titleBar.setTopBarClickListener(this);
        btn_pay= (Button) findViewById(R.id.btn_pay);
        tv_price_month= (TextView) findViewById(R.id.tv_price_month);
        tv_month= (TextView) findViewById(R.id.tv_month);
        tv_meet_price= (TextView) findViewById(R.id.tv_meet_price);
        tv_late_fees= (TextView) findViewById(R.id.tv_late_fees);
        tv_payment_price= (TextView) findViewById(R.id.tv_payment_price);
        rg_payment_type= (RadioGroup) findViewById(R.id.rg_payment_type);

        params = getWindow().getAttributes();
        list = new ArrayList<>();
        list.add("支付宝");
        list.add("微信支付");
        popupWindow = new TypePopupWindow(this);
        popupWindow.setPicker(list, false);
        // The first channel is preselected, and onClick resets it to 0 each time the picker opens.
        popupWindow.setSelectOptions(0);
    }
    //设置监听
    private void setListener(){
        btn_pay.setOnClickListener(this);
        popupWindow.setOntypeSelectListener(this);
        popupWindow.setOnDismissListener(this);
        rg_payment_type.setOnCheckedChangeListener(this);
        tv_month.setOnClickListener(this);
    }
    //访问信息之后显示信息给用户
    private void requestData(String month) {
        UserInfoBean user = UserInfoUtil.init(this).getUserInfo();
        // The reply arrives in result under HTTP_PROPERTY_PROPERTYLIST and fills the price fields
        // and amount.
        RequestMethod.propertyList(this, this, user.getUid(), user.getUsertoken(), paymentType + "", month);
    }

    //访问服务器付款成功
    private void submitPayment() {
        UserInfoBean user = UserInfoUtil.init(this).getUserInfo();
        // The amount sent is the text from the last price reply, unchanged.
        RequestMethod.propertyPay(this, user.getUid(), user.getUsertoken(), requestValue, year, amount, String.valueOf(payType));
    }
    //重写标题栏的点击方法
    @Override
    public void rightClick() {
    /*****记录******/
        Intent intent = new Intent(this, HistoryOrderActivity.class);
        intent.putExtra("historyType", "1");
        startActivity(intent);
    }
    //eventBus方法
    @Subscriber(tag = "tag_property_month")
    private void onSelectMonth(HashMap<String, String> map) {
        // Only a non-null map updates the month and starts a new price query.
        if (map != null) {
            requestValue = map.get("requestValue");
            showValue = map.get("showValue");
            year = map.get("year");
            tv_month.setText(showValue);
            requestData(requestValue);
        }
        // Removing the sticky event stops the same month choice from being delivered again to a
        // later subscriber.
        EventBus.getDefault().removeStickyEvent(map.getClass(), "tag_property_month");
    }



    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_pay:
            /******立即支付*****/
                if (StringUtil.isEmpty(amount)) {
                    ToastUtil.makeShortText(this, "请选择缴纳月份");
                } else {
                    popupWindow.setSelectOptions(0);
                    // The picker is anchored at the bottom of the window. The dimming that follows
                    // is undone in onDismiss.
                    popupWindow.showAtLocation((View) findViewById(R.id.btn_pay), Gravity.BOTTOM, 0, 0);
                    setWindowParams();
                }
                break;
            case R.id.tv_month:
            /*******选择月份*********/
                Intent intent = new Intent(this, PayMentMonthActivity.class);
                intent.putExtra("paymentType", paymentType);
                startActivity(intent);
                break;
        }
    }

    /**
     * An alpha of 0.7 dims the whole activity window behind the picker.
     */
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
        // options is the picker index, matching the order of the labels in list.
        switch (options) {
            case 0:
            /******支付宝*******/
                payType = 1;
                // PingPayUtil reports back through payResultListener, which then submits the order
                // to the server.
                pingPayUtil.pay(this, this, "alipay", amount, "物业费", "物业费");
                break;
            case 1:
            /******微信********/
                payType = 2;
                pingPayUtil.pay(this, this, "wx", amount, "物业费", "物业费");
                break;
            case 2:
            /******银联*******/
                pingPayUtil.pay(this, this, "upmp", amount, "物业费", "物业费");
                break;
        }
    }

  /***回调********/

    @Override
    public void payResultListener() {
        // The wait dialog stays up until the propertyPay reply reaches result, which dismisses it.
        showWaitDialog();
        submitPayment();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded so PingPayUtil can read the result of the payment screen it started.
        pingPayUtil.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void result(String data, boolean state, int method) {
        super.result(data, state, method);
        // The reply is parsed before its method is known, and the pay branch parses it again with
        // parserBase. The wait dialog is dismissed for any reply.
        Bundle bundle = ParserUtil.parserPropertyList(data);
        dismissWaitDialog();
        switch (method) {
            case HttpStaticApi.HTTP_PROPERTY_PROPERTYLIST:
                if (state) {
                    String price = bundle.getString(ParserUtil.PRICE);
                    String overduefine = bundle.getString("overduefine");
                    String amountpayable = bundle.getString("amountpayable");
                    amount = bundle.getString("amount");
                    // Example: a price of 120 shows as "120元/月". amount is kept as text for the
                    // payment calls.
                    tv_price_month.setText(price + "元/月");
                    tv_meet_price.setText(amountpayable + "元");
                    tv_late_fees.setText(overduefine + "元");
                    tv_payment_price.setText(amount + "元");
                } else {
                    String message = bundle.getString(ParserUtil.MESSAGE);
                    ToastUtil.makeShortText(this,message);
                }
                break;
            case HttpStaticApi.HTTP_PROPERTYPAY:
                bundle = ParserUtil.parserBase(data);
                if (state) {
                    ToastUtil.makeShortText(this,"支付成功");
                    finish();
                } else {
                    String message = bundle.getString(ParserUtil.MESSAGE);
                    ToastUtil.makeShortText(this,message);
                }
                break;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.btn_0:
                paymentType = 1;
                break;
            case R.id.btn_1:
                paymentType = 2;
                break;
            case R.id.btn_2:
                paymentType = 3;
                break;
        }
        // A new type invalidates the month and the total, so both are cleared and the month field
        // is reset. The user must pick and price a month again before paying.
        requestValue = "";
        showValue = "";
        year = "";
        amount = "";
        tv_month.setText("请选择");
    }
}
