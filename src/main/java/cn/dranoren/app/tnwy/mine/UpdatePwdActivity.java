/*
 * Password change form. updatePwd checks the three fields in a fixed order and stops at the first
 * failure with a toast. Only then does it read the stored user id and token and send the request.
 * result handles the reply: on success it exits the app's screens, blanks the stored uid and opens
 * the login screen. On failure it shows the server's message.
 */
package cn.dranoren.app.tnwy.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.dranoren.app.tnwy.R;
import cn.dranoren.app.tnwy.application.MyApplication;
import cn.dranoren.app.tnwy.base.BaseActivity;
import cn.dranoren.app.tnwy.http.HttpStaticApi;
import cn.dranoren.app.tnwy.http.ParserUtil;
import cn.dranoren.app.tnwy.http.RequestMethod;
import cn.dranoren.app.tnwy.login.LoginActivity;
import cn.dranoren.app.tnwy.myview.TitleBar;
import cn.dranoren.app.tnwy.util.ToastUtil;
import cn.dranoren.app.tnwy.util.UserInfoUtil;
import cn.dranoren.app.tnwy.util.Utils;

public class UpdatePwdActivity extends BaseActivity implements View.OnClickListener {
	private TitleBar titleBar;
	private Button btn_update;
	private EditText et_old_pwd, et_pwd, et_confirm_pwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_pwd);
		init();
		setListener();
	}

	private void init() {
		titleBar = (TitleBar) findViewById(R.id.title_bar);
		btn_update = (Button) findViewById(R.id.btn_update);
		et_old_pwd = (EditText) findViewById(R.id.et_old_pwd);
		et_pwd = (EditText) findViewById(R.id.et_pwd);
		et_confirm_pwd = (EditText) findViewById(R.id.et_confirm_pwd);
	}

	private void setListener() {
		titleBar.setTopBarClickListener(this);
		btn_update.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_update:
			updatePwd();
			break;
		default:
			break;
		}
	}

	private void updatePwd() {
		// All three values are trimmed, so leading and trailing spaces count toward neither the
		// length check nor the comparison.
		String oldPwd = et_old_pwd.getText().toString().trim();
		String newPwd = et_pwd.getText().toString().trim();
		String newConfirmPwd = et_confirm_pwd.getText().toString().trim();
		if (Utils.isEmpty(oldPwd)) {
			ToastUtil.makeShortText(this, "请输入原密码");
			return;
		}
		if (Utils.isEmpty(newPwd)) {
			ToastUtil.makeShortText(this, "请输入密码");
			return;
		}
		// Length limits are inclusive: "abc12" (5) and a 21-character value are rejected, while 6
		// and 20 characters pass.
		if (newPwd.length() < 6 || newPwd.length() > 20) {
			ToastUtil.makeShortText(this, "请输入6-20位密码");
			return;
		}
		// Utils.isPassword applies a further format rule after the length check.
		if (!Utils.isPassword(newPwd)) {
			ToastUtil.makeShortText(this, "密码格式不正确");
			return;
		}
		if (Utils.isEmpty(newConfirmPwd)) {
			ToastUtil.makeShortText(this, "请输入确认密码");
			return;
		}
		// The confirmation must match the new password exactly, including case, after trimming.
		if (!newPwd.equals(newConfirmPwd)) {
			ToastUtil.makeShortText(this, "密码不一致");
			return;
		}
		if (!Utils.isNetworkConnected(this)) {
			ToastUtil.makeShortText(this, "请检查网络！");
			return;
		}
		UserInfoUtil userInfoUtil = UserInfoUtil.init(this);
		String uid = userInfoUtil.getUserInfo().getUid();
		String token = userInfoUtil.getUserInfo().getUsertoken();
		// The request is sent only when Utils.noArrayNull accepts both uid and token; otherwise
		// nothing happens and no toast appears.
		if (Utils.noArrayNull(uid, token)) {
			showWaitDialog();
			RequestMethod.UpdatePassword(this, uid, token, oldPwd, newPwd);
		}
	}

	@Override
	public void result(String data, boolean state, int method) {
		super.result(data, state, method);
		switch (method) {
		// 更新密码
		case HttpStaticApi.HTTP_UPDATEPASSWORD:
			// Parsed before the state check so the server message is ready for the failure branch.
			Bundle bundle = ParserUtil.parserBase(data);
			if (state) {
				ToastUtil.makeShortText(this, "修改成功，请重新登录");
				// Closes the open screens and blanks the stored uid before opening login, so the
				// user must sign in again with the new password.
				MyApplication.exitApp(this);
				UserInfoUtil.init(this).putValue("uid", "");
				Intent intent = new Intent(this, LoginActivity.class);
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
}
