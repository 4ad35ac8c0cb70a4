/*
 * Runs the hot-water fee payment screen: fetches the unit price on view creation, checks the
 * entered amount, lets the user pick a payment channel, and then records the payment with the
 * server. RequestMethod.Water's reply arrives in result and fills price, which both the pay button
 * and submitPayment require before they go further. Choosing an option in the popup sets payType
 * and starts PingPayUtil.pay. When PingPayUtil calls back through payResultListener, the amount is
 * submitted with waterAdd, and result handles that reply too. onActivityResult must forward to
 * PingPayUtil so the channel's returned result reaches it.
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
 * 功能描述: 热水费缴纳
 */
public class HotPayMentFragment extends BaseFragment implements View.OnClickListener, TypePopupWindow.OnTypeSelectListener, PopupWindow.OnDismissListener, PingPayUtil.PayResultListener {
    private TitleBar titleBar;
    private EditText et_payment_amount;
    private Button btn_pay;
    private TextView tv_price;
    private TypePopupWindow popupWindow;
    private WindowManager.LayoutParams params;
    private ArrayList<String> list;

    /**
     * Written by onTypeSelected (1 for the first picker option, 2 for the second) and sent as a
     * string to waterAdd; as an int field it holds 0 until an option is picked.
     */
    private int payType;
    /**
     * Unit price from the HTTP_WATER reply; while it is null or empty, onClick and submitPayment
     * stop with "数据出错".
     */
    private String price;

    private PingPayUtil pingPayUtil;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_hot_water_payment, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        setListener();
        // Created after the listeners are attached but before any tap can reach onTypeSelected or
        // onActivityResult, which both use it.
        pingPayUtil = new PingPayUtil();
    }

    private void initView(View view) {
        btn_pay = (Button) view.findViewById(R.id.btn_pay);
        tv_price = (TextView) view.findViewById(R.id.tv_price);
        et_payment_amount = (EditText) view.findViewById(R.id.et_payment_amount);
        // Holds the activity window's attribute object, so setWindowParams and onDismiss can
        // change its alpha and apply it again.
        params = getActivity().getWindow().getAttributes();
        list = new ArrayList<>();
        list.add("支付宝");
        list.add("微信支付");
        popupWindow = new TypePopupWindow(getActivity());
        // Picker indices follow list order (0 支付宝, 1 微信支付), which match the cases in
        // onTypeSelected.
        popupWindow.setPicker(list, false);
        popupWindow.setSelectOptions(0);
        // Fetching at the end of initView means the price request goes out as soon as the views
        // exist; the reply sets price in result.
        requestData();
    }

    private void requestData() {
        UserInfoBean infoBean = UserInfoUtil.init(getActivity()).getUserInfo();
        // Passes the same "2" literal that submitPayment later gives to waterAdd, so both calls
        // use the same value.
        RequestMethod.Water(getActivity(), this, infoBean.getUid(), infoBean.getUsertoken(),"2");
    }

    /**
     * Repeats the checks from onClick because it runs later, after the pay flow, and reads the
     * amount from the EditText again.
     */
    private void submitPayment(String amount) {
        if (StringUtil.isEmpty(amount)) {
            ToastUtil.makeShortText(getActivity(), "请输入缴费金额");
        } else if (StringUtil.isEmpty(price)) {
            ToastUtil.makeShortText(getActivity(), "数据出错");
        } else {
            UserInfoBean infoBean = UserInfoUtil.init(getActivity()).getUserInfo();
            // Sends the amount typed by the user, the price fetched earlier and payType as a
            // decimal string, e.g. amount "20", price "3.5", payType "1".
            RequestMethod.waterAdd(getActivity(), this, infoBean.getUid(), infoBean.getUsertoken(), amount, price,"2", String.valueOf(payType));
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
                    break;
                }
                if (StringUtil.isEmpty(price)) {
                    ToastUtil.makeShortText(getActivity(), "数据出错");
                    break;
                }
                // Resets the picker to the first option every time the popup opens, so an earlier
                // choice is not kept.
                popupWindow.setSelectOptions(0);
                popupWindow.showAtLocation((View) getView().findViewById(R.id.btn_pay), Gravity.BOTTOM, 0, 0);
                // Dims the activity window to alpha 0.7 while the popup is showing; onDismiss puts
                // it back to 1.0.
                setWindowParams();
                break;
        }
    }

    private void setWindowParams() {
        params.alpha = 0.7f;
        getActivity().getWindow().setAttributes(params);
    }

    @Override
    public void onDismiss() {
        params.alpha = 1.0f;
        getActivity().getWindow().setAttributes(params);
    }

    @Override
    public void onTypeSelected(int options) {
        // Reads the amount again when an option is picked, so the value sent is the field's
        // current text and not the one checked in onClick.
        String amount = et_payment_amount.getText().toString().trim();
        switch (options) {
            case 0:

                payType=1;
                pingPayUtil.pay(getActivity(),HotPayMentFragment.this, "alipay",  amount,"热水费", "热水费");

                break;
            case 1:
                payType=2;
                pingPayUtil.pay(getActivity(),HotPayMentFragment.this, "wx",  amount,  "热水费","热水费");
                break;
            case 2:
                pingPayUtil.pay(getActivity(),HotPayMentFragment.this, "upmp",  amount, "热水费","热水费");
                break;
        }
    }

    @Override
    public void payResultListener() {
        // Shows the wait dialog before submitPayment so it is visible while the waterAdd request
        // runs.
        showWaitDialog();
        String amount = et_payment_amount.getText().toString().trim();
        submitPayment(amount);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Gives PingPayUtil the activity result so it can handle what the payment channel returns.
        pingPayUtil.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void result(String data, boolean state, int method) {
        super.result(data, state, method);
        // Parses with parserWater for both request codes; each branch then reads only the keys it
        // needs.
        Bundle bundle = ParserUtil.parserWater(data);
        switch (method) {
            case HttpStaticApi.HTTP_WATER:
                if (state) {
                    // Saves the price for later payment checks and shows it per ton, e.g. "3.5"
                    // shows as "3.5元/吨".
                    price = bundle.getString(ParserUtil.PRICE);
                    tv_price.setText(price+"元/吨");
                } else {
                    String message = bundle.getString(ParserUtil.MESSAGE);
                    ToastUtil.makeShortText(getActivity(), message);
                }
                break;
            case HttpStaticApi.HTTP_WATERADD:
                if (state) {
                    ToastUtil.makeLongText(getActivity(),"支付成功");
                    // Clears the amount after a successful record so the next payment starts with
                    // an empty field.
                    et_payment_amount.setText("");
                } else {
                    String message = bundle.getString(ParserUtil.MESSAGE);
                    ToastUtil.makeShortText(getActivity(), message);
                }
                break;
        }
    }


}
