/*
 * Cold water payment screen. Once its view exists it asks for the water price and shows it per
 * ton. The pay button needs both an entered amount and a loaded price; it then dims the window and
 * shows a chooser of payment channels. Choosing a channel sets payType and starts PingPayUtil. Its
 * payResultListener callback records the payment through waterAdd with the amount, price and
 * payType. onActivityResult is passed to PingPayUtil, and closing the chooser restores the window
 * brightness.
 */
package cn.dranoren.app.tnwy.property;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.dranoren.app.tnwy.R;
import cn.dranoren.app.tnwy.base.BaseFragment;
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
 * 冷水费
 */
public class CoolPayMentFragment extends BaseFragment implements View.OnClickListener, TypePopupWindow.OnTypeSelectListener, PopupWindow.OnDismissListener, PingPayUtil.PayResultListener {

    private TitleBar titleBar;
    private Button btn_pay;
    private TextView tv_price;
    private EditText et_payment_amount;
    /**
     * The activity window's attributes, kept so setWindowParams and onDismiss change and reapply
     * the same object.
     */
    private WindowManager.LayoutParams params;
    private TypePopupWindow popupWindow;
    /**
     * Chooser labels; option 0 is Alipay and option 1 is WeChat Pay, matching the cases in
     * onTypeSelected.
     */
    private ArrayList<String> list;
    /**
     * 1 for Alipay and 2 for WeChat, sent as text in waterAdd; it stays 0 until a channel is
     * chosen.
     */
    private int payType;
    private PingPayUtil pingPayUtil;
    /**
     * Price text from the HTTP_WATER reply; it stays null until that reply succeeds, and that
     * blocks payment.
     */
    private String price;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_cool_water_payment, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        setListener();
        pingPayUtil = new PingPayUtil();
    }

    private void initView(View view) {
        btn_pay = (Button) view.findViewById(R.id.btn_pay);
        tv_price = (TextView) view.findViewById(R.id.tv_price);
        et_payment_amount = (EditText) view.findViewById(R.id.et_payment_amount);
        params = getActivity().getWindow().getAttributes();
        list = new ArrayList<String>();
        list.add("支付宝");
        list.add("微信支付");
        popupWindow = new TypePopupWindow(getActivity());
        popupWindow.setPicker(list, false);
        // The first option is preselected here and again before each time the chooser is shown.
        popupWindow.setSelectOptions(0);
        // Called before setListener; the reply only touches views already found above.
        requestData();
    }

    private void requestData() {
        UserInfoBean user = UserInfoUtil.init(getActivity()).getUserInfo();
        // The same "1" tag is sent again with waterAdd.
        RequestMethod.Water(getActivity(), this, user.getUid(), user.getUsertoken(), "1");
    }

    private void submitPayment(String amount) {
        // Same checks as the pay button, repeated because this runs later, from the payment
        // callback.
        if (StringUtil.isEmpty(amount)) {
            ToastUtil.makeShortText(getActivity(), "请输入缴费金额");
        } else if (StringUtil.isEmpty(price)) {
            ToastUtil.makeShortText(getActivity(), "数据出错");
        } else {
            UserInfoBean user = UserInfoUtil.init(getActivity()).getUserInfo();
            // Sends the amount as typed, the price as loaded, and payType as "1" or "2".
            RequestMethod.waterAdd(getActivity(), this, user.getUid(), user.getUsertoken(), amount, price, "1", String.valueOf(payType));
        }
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
                String amount = et_payment_amount.getText().toString().trim();
                if (StringUtil.isEmpty(amount)) {
                    ToastUtil.makeShortText(getActivity(), "请输入金额");
                } else if (StringUtil.isEmpty(price)) {
                    // Without the price the payment could not be recorded, so nothing is charged.
                    ToastUtil.makeShortText(getActivity(), "数据出错");
                } else {
                    popupWindow.setSelectOptions(0);
                    // Anchored to the pay button's view and aligned to the bottom of the screen.
                    popupWindow.showAtLocation((View) getView().findViewById(R.id.btn_pay), Gravity.BOTTOM, 0, 0);
                    setWindowParams();
                }
                break;
        }
    }

    private void setWindowParams() {
        // Dims the activity to 70 percent while the chooser is open; onDismiss sets it back to
        // 1.0.
        params.alpha = 0.7f;
        getActivity().getWindow().setAttributes(params);
    }

    @Override
    public void onDismiss() {
        params.alpha = 1.0f;
        getActivity().getWindow().setAttributes(params);
    }

    //pingpp
    @Override
    public void onTypeSelected(int options) {
        // The amount is read again when a channel is chosen, so the value at this moment is the
        // one charged.
        String amount = et_payment_amount.getText().toString().trim();
        switch (options) {
            case 0:
                payType = 1;
                pingPayUtil.pay(getActivity(), this, "alipay", amount, "冷水费", "冷水费");
                break;
            case 1:
                payType = 2;
                pingPayUtil.pay(getActivity(), this, "wx", amount, "冷水费", "冷水费");
                break;
            case 2:
                pingPayUtil.pay(getActivity(), this, "upmp", amount, "冷水费", "冷水费");
                break;
        }
    }

    @Override
    public void payResultListener() {
        // The pay button needs an amount and a loaded price, so submitPayment sends the record.
        showWaitDialog();
        // Read a third time; the field is cleared only after a successful HTTP_WATERADD reply, so
        // it still holds the charged amount here.
        String amount = et_payment_amount.getText().toString().trim();
        submitPayment(amount);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        pingPayUtil.onActivityResult(requestCode, resultCode, data);
    }

    public void result(String data, boolean state, int method) {
        super.result(data, state, method);
        // parserWater is used for both reply types, and MESSAGE is read from that same bundle in
        // each failure branch.
        Bundle bundle = ParserUtil.parserWater(data);
        switch (method) {
            case HttpStaticApi.HTTP_WATER:
                if (state) {
                    price = bundle.getString(ParserUtil.PRICE);
                    // For example, a price of "3.5" is shown as "3.5元/吨".
                    tv_price.setText(price + "元/吨");
                } else {
                    String message = bundle.getString(ParserUtil.MESSAGE);
                    ToastUtil.makeShortText(getActivity(), message);
                }
                break;
            case HttpStaticApi.HTTP_WATERADD:
                if (state) {
                    ToastUtil.makeShortText(getActivity(), "支付成功");
                    // Clearing the field means the next payment needs a new amount.
                    et_payment_amount.setText("");
                } else {
                    String message = bundle.getString(ParserUtil.MESSAGE);
                    ToastUtil.makeShortText(getActivity(), message);
                }
                break;
        }
    }
}
