/*
 * Lets the user hand an access key over to a phone number until a chosen expiry date. The
 * arguments carry the key id, a display name and the key's own expiry as "yyyy-MM-dd". initData
 * shows that expiry and also makes it the default grant date. The date picker can then narrow the
 * grant date to anything between today and that expiry. The authorize button passes the key id,
 * the date's year, month and day, and the phone number to IPUGKey.transferKey. The date field is
 * the state that the picker callback and the authorize path share.
 */
package cn.dranoren.app.tnwy.main;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dranoren.app.tnwy.R;
import cn.dranoren.app.tnwy.base.BaseFragment;
import cn.dranoren.app.tnwy.util.DateUtil;
import cn.dranoren.app.tnwy.util.StringUtil;
import cn.dranoren.app.tnwy.util.ToastUtil;
import cn.dranoren.guard.IPUGKey;

import com.pickerview.TimePopupWindow;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class AppUserFragment extends BaseFragment implements View.OnClickListener, TimePopupWindow.OnTimeSelectListener {

    private TextView tv_name;
    private TextView tv_time;
    private EditText et_phone;
    private Button btn_authorization;
    private LinearLayout ll_time;
    private TimePopupWindow timePopupWindow;
    private String keyId;
    private String time;
    /**
     * Grant date that authorization() sends. It starts as the parsed "expireDate" argument and is
     * replaced only by a picker choice that passes the range checks in onTimeSelect.
     */
    private Date date;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_app_user, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Views must be looked up before initData writes into them and before setListener attaches
        // handlers to them.
        init(view);
        initData();
        setListener();

    }

    private void init(View view) {
        tv_name = (TextView) view.findViewById(R.id.tv_name);
        tv_time = (TextView) view.findViewById(R.id.tv_time);
        et_phone = (EditText) view.findViewById(R.id.et_phone);
        btn_authorization = (Button) view.findViewById(R.id.btn_authorization);
        ll_time = (LinearLayout) view.findViewById(R.id.ll_time);
    }

    private void initData() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            keyId = bundle.getString("keyId");
            time = bundle.getString("expireDate");
            tv_name.setText(bundle.getString("name"));
            // The "expireDate" argument has to be in this exact pattern, because the parsed date
            // feeds both the label and the default grant date.
            date = DateUtil.parse(time, "yyyy-MM-dd");
            tv_time.setText(DateUtil.getFormatTime(date.getTime(), "yyyy.MM.dd"));
        }
    }

    private void setListener() {
        btn_authorization.setOnClickListener(this);
        ll_time.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_authorization) {
            authorization();
        } else if (v.getId() == R.id.ll_time) {
            if (timePopupWindow == null) {
                // The picker is built on the first tap and reused afterwards, so its listener is
                // set only once.
                timePopupWindow = new TimePopupWindow(context, TimePopupWindow.Type.YEAR_MONTH_DAY);
                timePopupWindow.setOnTimeSelectListener(this);
            }
            timePopupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
        }
    }

    private void authorization() {
        String phone = et_phone.getText().toString().trim();
        if (StringUtil.isEmpty(phone)) {
            ToastUtil.makeShortText(context, "请输入手机号");
        } else if (!StringUtil.isPhoneNumber(phone)) {
            ToastUtil.makeShortText(context, "手机号格式不正确");
        } else {
            Calendar calendar = Calendar.getInstance();
            // Calendar months are zero-based, hence the +1 below: January reads as 0 and is sent
            // as 1. keyId must be a decimal string for Integer.valueOf to parse it.
            calendar.setTime(date);

            boolean result = IPUGKey.transferKey(Integer.valueOf(keyId), calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH), phone);

            if (result) {
                ToastUtil.makeShortText(context, "授权成功");
                // Nothing in this fragment re-enables the button, so after a successful transfer
                // this view cannot send a second one.
                btn_authorization.setEnabled(false);
            } else {
                ToastUtil.makeShortText(context, "授权失败");
            }
        }
    }

    @Override
    public void onTimeSelect(Date date) {

        // A date before the start of today is refused. The upper bound re-parses the argument
        // expiry rather than reading this.date, so an earlier pick never lowers the ceiling for
        // later picks.
        if (date.getTime() < DateUtil.getTodayStartTime()) {
            ToastUtil.makeShortText(context,"有效期不能早于当前日期");
        } else if (date.getTime() > DateUtil.parse(time,"yyyy-MM-dd").getTime()) {
            ToastUtil.makeShortText(context,"有效期不能晚于门禁授权本身的有效期");
        } else {
            // Only a choice inside the range replaces both the grant date and the label.
            this.date = date;
            SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd");
            tv_time.setText(format.format(date));
        }
    }
}
