/*
 * Password reset screen. The send-code button validates the phone number, starts the 60-second
 * resend lock and requests a code. The confirm button validates the code and the new password,
 * then calls RequestMethod.findPassword. Replies arrive in result. A successful reset shows a
 * toast, opens LoginActivity and finishes this screen. The countdown is cancelled in onDestroy.
 */
package cn.dranoren.app.tnwy.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.dranoren.app.tnwy.R;
import cn.dranoren.app.tnwy.base.BaseActivity;
import cn.dranoren.app.tnwy.http.HttpStaticApi;
import cn.dranoren.app.tnwy.http.ParserUtil;
import cn.dranoren.app.tnwy.http.RequestMethod;
import cn.dranoren.app.tnwy.myview.TitleBar;
import cn.dranoren.app.tnwy.util.ToastUtil;
import cn.dranoren.app.tnwy.util.Utils;

public class ResetPwdActivity extends BaseActivity implements View.OnClickListener {

	private TitleBar titleBar;
	private EditText et_phone, et_code, et_pwd, et_confirm_pwd;
	private Button  btn_getcode, btn_reset_ok;
	private String phone, code, password, repassword;
	private TimeCount timeCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reset_password);
		init();
		setListener();
	}

	private void init() {
		titleBar = (TitleBar) findViewById(R.id.title_bar);
		et_phone = (EditText) findViewById(R.id.et_phone);
		et_code = (EditText) findViewById(R.id.et_code);
		et_pwd = (EditText) findViewById(R.id.et_pwd);
		et_confirm_pwd = (EditText) findViewById(R.id.et_confirm_pwd);
		btn_getcode = (Button) findViewById(R.id.btn_getcode);
		btn_reset_ok = (Button) findViewById(R.id.btn_reset_ok);
		timeCount = new TimeCount(60000, 1000);
	}

	private void setListener() {
		titleBar.setTopBarClickListener(this);
		btn_getcode.setOnClickListener(this);
		btn_reset_ok.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_getcode:
			getCode();
			break;
		case R.id.btn_reset_ok:
			resetPwd();
			break;
		default:
			break;
		}
	}

	private void getCode() {
		phone = et_phone.getText().toString().trim();
		if (Utils.isEmpty(phone)) {
			ToastUtil.makeShortText(this, "请输入手机号");
		} else if (!Utils.isPhoneNumber(phone)) {
			ToastUtil.makeShortText(this, "请输入正确的手机号");
		} else if (Utils.isNetworkConnected(this)) {
			// The timer starts before the request is sent. Unlike registration, the button
			// therefore locks for 60 seconds even if the server rejects the request.
			timeCount.start();
			RequestMethod.getCodeForgetPwd(this, phone);
		} else {
			ToastUtil.makeShortText(this, "请检查网络！");
		}
	}

	/**
	 * Uses the same ordered checks as registration except the agreement checkbox. Each failure
	 * shows its toast and stops the check.
	 */
	private void resetPwd() {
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
		} else if (Utils.isNetworkConnected(this)) {
			showWaitDialog();
			// Only the phone number, code and new password are sent. The confirmation is checked
			// locally and not transmitted.
			RequestMethod.findPassword(this, phone, code, password);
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
			// A successful code reply only shows a toast, because getCode has already started the
			// countdown.
			bundle = ParserUtil.parserGetCode(data);
			if (state) {
				ToastUtil.makeShortText(this, "验证码已发送");
			} else {
				String message = bundle.getString(ParserUtil.MESSAGE);
				ToastUtil.makeShortText(this, message);
			}
			break;
		case HttpStaticApi.HTTP_FINDPASSWORD: // 找回密码
			bundle = ParserUtil.parserFindPassword(data);
			if (state) {
				ToastUtil.makeShortText(this, "密码修改成功");
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
				// finish removes this screen, so going back from the login screen does not return
				// here.
				finish();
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
		// Cancelling here stops the countdown from updating the button after the activity is
		// destroyed.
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
			// Clickability is cleared on every tick so the button stays locked for the whole
			// countdown. The shown seconds are truncated, so 59400 ms displays as 59.
			btn_getcode.setClickable(false);
			btn_getcode.setText(millisUntilFinished / 1000
					+ "秒后获取验证码");
		}
	}

}
