/*
 * Registration screen. The send-code button validates the phone number and requests an SMS code.
 * The confirm button validates all fields and the agreement checkbox, then sends the registration.
 * Both replies come back through result. A successful code reply starts the 60-second resend lock.
 * A successful registration stores the phone number and opens UserInfomationActivity with the
 * password. The agreement link opens RegistAgreementActivity.
 */
package cn.dranoren.app.tnwy.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import cn.dranoren.app.tnwy.R;
import cn.dranoren.app.tnwy.base.BaseActivity;
import cn.dranoren.app.tnwy.http.HttpStaticApi;
import cn.dranoren.app.tnwy.http.ParserUtil;
import cn.dranoren.app.tnwy.http.RequestMethod;
import cn.dranoren.app.tnwy.myview.TitleBar;
import cn.dranoren.app.tnwy.util.ToastUtil;
import cn.dranoren.app.tnwy.util.UserInfoUtil;
import cn.dranoren.app.tnwy.util.Utils;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {

	private TitleBar titleBar;
	private Button btn_regist_ok, btn_getcode;
	private EditText et_phone, et_code, et_pwd, et_confirm_pwd;
	private String phone, code, password, repassword;
	private CheckBox ck_agree;
	private TimeCount timeCount;
	private TextView tv_agreement;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regist);
		initView();
		setListener();
	}

	private void initView() {
		titleBar = (TitleBar) findViewById(R.id.title_bar);
		btn_regist_ok = (Button) findViewById(R.id.btn_regist_ok);
		btn_getcode = (Button) findViewById(R.id.btn_getcode);
		et_phone = (EditText) findViewById(R.id.et_phone);
		et_code = (EditText) findViewById(R.id.et_code);
		et_pwd = (EditText) findViewById(R.id.et_pwd);
		et_confirm_pwd = (EditText) findViewById(R.id.et_confirm_pwd);
		ck_agree = (CheckBox) findViewById(R.id.ck_agree);
		tv_agreement = (TextView) findViewById(R.id.tv_agreement);
		// The countdown lasts 60000 ms and ticks every 1000 ms, so the button counts down through
		// about 60 seconds before unlocking.
		timeCount = new TimeCount(60000, 1000);
	}

	private void setListener() {
		titleBar.setTopBarClickListener(this);
		btn_regist_ok.setOnClickListener(this);
		btn_getcode.setOnClickListener(this);
		tv_agreement.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_getcode:
			getCode();
			break;
		case R.id.btn_regist_ok:
			nextStep();
			break;
		case R.id.tv_agreement:
			Intent intent = new Intent(this, RegistAgreementActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * Checks run in order and stop at the first failure: phone, code, password, length, format,
	 * confirmation, match, then agreement. Length is checked before Utils.isPassword, so a
	 * 5-character password gets the length message.
	 */
	private void nextStep() {
		phone = et_phone.getText().toString().trim();
		code = et_code.getText().toString().trim();
		password = et_pwd.getText().toString().trim();
		repassword = et_confirm_pwd.getText().toString().trim();
		if (Utils.isEmpty(phone)) {
			ToastUtil.makeShortText(this, "请输入手机号");
		} else if (!Utils.isPhoneNumber(phone)) {
			ToastUtil.makeShortText(this, "请输入正确的手机号");
		} else if (Utils.isEmpty(code)) {
			ToastUtil.makeShortText(this, "请输入验证码");
		} else if (Utils.isEmpty(password)) {
			ToastUtil.makeShortText(this, "请输入密码");
		} else if (password.length() < 6 || password.length() > 20) {
			ToastUtil.makeShortText(this, "请输入6-20位密码");
		} else if (!Utils.isPassword(password)) {
			ToastUtil.makeShortText(this, "密码格式不正确");
		} else if (Utils.isEmpty(repassword)) {
			ToastUtil.makeShortText(this, "请输入确认密码");
		} else if (!password.equals(repassword)) {
			ToastUtil.makeShortText(this, "密码不一致");
		} else if (!ck_agree.isChecked()) {
			ToastUtil.makeShortText(this, "请选择同意用户协议");
		} else if (Utils.isNetworkConnected(this)) {
			showWaitDialog();
			// Both the password and its confirmation are sent, although the two are already known
			// to be equal here.
			RequestMethod.regist(this, phone, password, repassword, code);
		} else {
			ToastUtil.makeShortText(this, "请检查网络！");
		}
	}

	/**
	 * No wait dialog is shown for a code request. The countdown starts only after the server
	 * confirms the send, so a failed send leaves the button usable.
	 */
	private void getCode() {
		phone = et_phone.getText().toString().trim();
		if (Utils.isEmpty(phone)) {
			ToastUtil.makeShortText(this, "请输入手机号");
		} else if (!Utils.isPhoneNumber(phone)) {
			ToastUtil.makeShortText(this, "请输入正确的手机号");
		} else if (Utils.isNetworkConnected(this)) {
			RequestMethod.getCode(this, phone);
		} else {
			ToastUtil.makeShortText(this, "请检查网络！");
		}
	}

	@Override
	public void result(String data, boolean state, int method) {
		super.result(data, state, method);
		Bundle bundle;
		switch (method) {
		case HttpStaticApi.HTTP_GETCODE: // 获取验证码
			bundle = ParserUtil.parserGetCode(data);
			if (state) {
				// Starting the timer only on success means a rejected phone number can be retried
				// at once.
				timeCount.start();
				ToastUtil.makeShortText(this, "验证码已发送");
			} else {
				String message = bundle.getString(ParserUtil.MESSAGE);
				ToastUtil.makeShortText(this, message);
			}
			break;
		case HttpStaticApi.HTTP_REGIST: // 注册
			bundle = ParserUtil.parserRegist(data);
			if (state) {
				UserInfoUtil userInfoUtil = UserInfoUtil.init(this);
				// The phone number is saved under "name", and the password travels to the next
				// screen as an Intent extra named "password".
				userInfoUtil.putValue("name", phone);
				Intent intent = new Intent(this, UserInfomationActivity.class);
				intent.putExtra("password", password);
				startActivity(intent);
			} else {
				String message = bundle.getString(ParserUtil.MESSAGE);
				ToastUtil.makeShortText(this, message);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// Cancelling here stops ticks from changing the button after the activity is destroyed.
		timeCount.cancel();
		super.onDestroy();
	}

	class TimeCount extends CountDownTimer {

		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			btn_getcode.setText("重新发送");
			btn_getcode.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Clickability is cleared on every tick, so the button stays locked for the whole
			// countdown. The seconds shown use integer division, so 59400 ms displays as 59.
			// onFinish restores clickability and changes the label.
			btn_getcode.setClickable(false);
			btn_getcode.setText(millisUntilFinished / 1000
					+ "秒后获取验证码");
		}
	}

}
