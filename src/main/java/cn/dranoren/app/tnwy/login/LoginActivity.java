/*
 * Login screen. onCreate binds the views and wires clicks. The login button validates the phone
 * number and password, then sends a request through RequestMethod, and the reply arrives in
 * result. On success, result stores the parsed profile through UserInfoUtil, calls
 * MyApplication.exitApp, opens the home page, and registers the push alias and tags. The title
 * bar's right button opens registration, and the forgot-password link opens the reset screen.
 */
package cn.dranoren.app.tnwy.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.dranoren.app.tnwy.R;
import cn.dranoren.app.tnwy.application.MyApplication;
import cn.dranoren.app.tnwy.base.BaseActivity;
import cn.dranoren.app.tnwy.homepage.HomePageActivity;
import cn.dranoren.app.tnwy.http.HttpStaticApi;
import cn.dranoren.app.tnwy.http.ParserUtil;
import cn.dranoren.app.tnwy.http.RequestMethod;
import cn.dranoren.app.tnwy.myview.TitleBar;
import cn.dranoren.app.tnwy.util.ToastUtil;
import cn.dranoren.app.tnwy.util.UserInfoUtil;
import cn.dranoren.app.tnwy.util.Utils;
import cn.jpush.android.api.JPushInterface;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

	private TitleBar titleBar;
	private Button login_btn;
	private EditText phone_et, password_et;
	private String phone, password;
	private TextView tv_forget_pwd;
	private static final int MSG_SET_ALIAS = 1001;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		initView();
		setListener();
	}

	private void initView() {
		titleBar = (TitleBar) findViewById(R.id.title_bar);
		login_btn = (Button) findViewById(R.id.login_btn);
		phone_et = (EditText) findViewById(R.id.phone_et);
		password_et = (EditText) findViewById(R.id.password_et);
		tv_forget_pwd = (TextView) findViewById(R.id.tv_forget_pwd);
	}

	private void setListener() {
		// The title bar reports its right button through the rightClick override below.
		titleBar.setTopBarClickListener(this);
		login_btn.setOnClickListener(this);
		tv_forget_pwd.setOnClickListener(this);
	}

	@Override
	public void rightClick() {
		Intent intent = new Intent(this, RegisterActivity.class);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_btn:
			login();
			break;
		case R.id.tv_forget_pwd:
			Intent intent = new Intent(this, ResetPwdActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * The checks run in order and the first failure shows its toast and stops. Inputs are trimmed
	 * first, so leading and trailing spaces never reach the request. The wait dialog appears only
	 * when a request is actually sent.
	 */
	private void login() {
		phone = phone_et.getText().toString().trim();
		password = password_et.getText().toString().trim();
		if (Utils.isEmpty(phone)) {
			ToastUtil.makeShortText(this, "请输入手机号");
		} else if (!Utils.isPhoneNumber(phone)) {
			ToastUtil.makeShortText(this, "请输入正确的手机号");
		} else if (Utils.isEmpty(password)) {
			ToastUtil.makeShortText(this, "请输入密码");
		} else if (Utils.isNetworkConnected(this)) {
			showWaitDialog();
			RequestMethod.login(this, phone, password);
		} else {
			ToastUtil.makeShortText(this, "请检查网络！");
		}
	}

	@Override
	public void result(String data, boolean state, int method) {
		// Base handling runs before the login-specific branch.
		super.result(data, state, method);
		// The reply is parsed with the login parser before the method is checked, so every reply
		// reaching this screen goes through parserLogin.
		Bundle bundle = ParserUtil.parserLogin(data);
		switch (method) {
		case HttpStaticApi.HTTP_LOGIN: // 登录
			// The numeric status is read from the parsed body, while success is decided by the
			// state flag. The status matters only in the failure branch.
			int states = bundle.getInt(ParserUtil.STATE);
			if (state) {
				String uid = bundle.getString(ParserUtil.UID);
				String name = bundle.getString(ParserUtil.NAME);
				String username = bundle.getString(ParserUtil.USERNAME);
				String telephone = bundle.getString(ParserUtil.TELEPHONE);
				String community = bundle.getString(ParserUtil.COMMUNITY);
				String addressDetail = bundle.getString(ParserUtil.ADDRESSDETAIL);
				String img = bundle.getString(ParserUtil.IMG);
				String token = bundle.getString(ParserUtil.USERTOKEN);
				String idcard = bundle.getString(ParserUtil.IDCARD);
				String community_name = bundle.getString(ParserUtil.COMMUNITY_NAME);
				String ipugparam = bundle.getString(ParserUtil.IPUGPARAM_NAME);
				// Values are stored under fixed key names, and code that reads them must match the
				// spelling exactly. For example, "IDCard" is capitalised differently from the
				// other keys.
				UserInfoUtil userInfoUtil = UserInfoUtil.init(this);
				userInfoUtil.putValue("uid", uid);
				userInfoUtil.putValue("usertoken", token);
				userInfoUtil.putValue("name", name);
				userInfoUtil.putValue("username", username);
				userInfoUtil.putValue("telephone", telephone);
				userInfoUtil.putValue("img", img);
				userInfoUtil.putValue("community", community);
				userInfoUtil.putValue("addressDetail", addressDetail);
				userInfoUtil.putValue("IDCard", idcard);
				userInfoUtil.putValue("community_name", community_name);
				userInfoUtil.putValue("ipugparam", ipugparam);
				
				// exitApp runs before the home page is started, so the new home activity does not
				// yet exist when it is called.
				MyApplication.exitApp(this);
				Intent intent = new Intent(this, HomePageActivity.class);
				startActivity(intent);
				
				// The user id becomes the push alias and the community becomes the tag. If JPush
				// was stopped, resumePush turns delivery back on for this user.
				MyApplication.setAliasAndTags(uid, community);
				if (JPushInterface.isPushStopped(this)) {
					JPushInterface.resumePush(this);
				}
			} else {
				// A status of -1 shows a fixed "not approved" message. Any other failure shows the
				// server's message.
				if (-1 == states) {
					ToastUtil.makeShortText(this, "用户审核未通过");
				} else {
					String message = bundle.getString(ParserUtil.MESSAGE);
					ToastUtil.makeShortText(this, message);
				}

			}

			break;
		default:
			break;
		}
	}

}
