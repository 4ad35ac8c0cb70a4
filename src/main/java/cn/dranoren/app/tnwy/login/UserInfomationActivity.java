package cn.dranoren.app.tnwy.login;

import android.app.AlertDialog;
import android.content.DialogInterface;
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

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 完善资料: the step after registration. The phone is the stored "name" and the password comes as
 * the "password" extra. The user picks the community (login/xiaoqu) and fills the profile, which
 * is posted to login/bassinfo; then the app logs in with phone and password as LoginActivity does.
 */
public class UserInfomationActivity extends BaseActivity implements View.OnClickListener {

	private TitleBar titleBar;
	private EditText et_username, et_address, et_telephone, et_idcard;
	private TextView tv_community;
	private Button btn_submit;
	private String phone, password;
	/** id of the chosen community, null until one is picked */
	private String communityId;
	private ArrayList<HashMap<String, String>> communities;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_infomation);
		initView();
		setListener();
		phone = UserInfoUtil.init(this).getUserInfo().getName();
		password = getIntent().getStringExtra("password");
		getCommunities();
	}

	private void initView() {
		titleBar = (TitleBar) findViewById(R.id.title_bar);
		et_username = (EditText) findViewById(R.id.et_username);
		et_address = (EditText) findViewById(R.id.et_address);
		et_telephone = (EditText) findViewById(R.id.et_telephone);
		et_idcard = (EditText) findViewById(R.id.et_idcard);
		tv_community = (TextView) findViewById(R.id.tv_community);
		btn_submit = (Button) findViewById(R.id.btn_submit);
	}

	private void setListener() {
		titleBar.setTopBarClickListener(this);
		tv_community.setOnClickListener(this);
		btn_submit.setOnClickListener(this);
	}

	private void getCommunities() {
		if (Utils.isNetworkConnected(this)) {
			showWaitDialog();
			RequestMethod.community(this);
		} else {
			ToastUtil.makeShortText(this, "请检查网络！");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_community:
			if (communities == null) {
				// The list did not arrive yet (or failed): ask again.
				getCommunities();
			} else {
				chooseCommunity();
			}
			break;
		case R.id.btn_submit:
			submit();
			break;
		default:
			break;
		}
	}

	private void chooseCommunity() {
		String[] names = new String[communities.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = communities.get(i).get(ParserUtil.NAME);
		}
		new AlertDialog.Builder(this).setTitle("选择小区").setItems(names, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				communityId = communities.get(which).get(ParserUtil.ID);
				tv_community.setText(communities.get(which).get(ParserUtil.NAME));
			}
		}).show();
	}

	/**
	 * Checks run in order and stop at the first failure. The ID card number is optional.
	 */
	private void submit() {
		String username = et_username.getText().toString().trim();
		String address = et_address.getText().toString().trim();
		String telephone = et_telephone.getText().toString().trim();
		if (Utils.isEmpty(username)) {
			ToastUtil.makeShortText(this, "请输入姓名");
		} else if (communityId == null) {
			ToastUtil.makeShortText(this, "请选择小区");
		} else if (Utils.isEmpty(address)) {
			ToastUtil.makeShortText(this, "请输入详细地址");
		} else if (!Utils.isPhoneNumber(telephone)) {
			ToastUtil.makeShortText(this, "请输入正确的联系电话");
		} else if (Utils.isNetworkConnected(this)) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put(ParserUtil.NAME, phone);
			map.put("password", password);
			map.put(ParserUtil.USERNAME, username);
			map.put(ParserUtil.COMMUNITY, communityId);
			map.put(ParserUtil.ADDRESSDETAIL, address);
			map.put(ParserUtil.TELEPHONE, telephone);
			map.put(ParserUtil.IDCARD, et_idcard.getText().toString().trim());
			showWaitDialog();
			RequestMethod.registAll(this, map);
		} else {
			ToastUtil.makeShortText(this, "请检查网络！");
		}
	}

	@Override
	public void result(String data, boolean state, int method) {
		super.result(data, state, method);
		switch (method) {
		case HttpStaticApi.HTTP_COMMUNITY: // 小区列表
			Bundle bundle = ParserUtil.parserCommunity(data);
			if (state) {
				communities = (ArrayList<HashMap<String, String>>) bundle.getSerializable(ParserUtil.LIST);
			} else {
				ToastUtil.makeShortText(this, bundle.getString(ParserUtil.MESSAGE));
			}
			break;
		case HttpStaticApi.HTTP_REGISTALL: // 完善资料
			if (state) {
				// Same login call as LoginActivity, with the registered phone and password.
				showWaitDialog();
				RequestMethod.login(this, phone, password);
			} else {
				ToastUtil.makeShortText(this, ParserUtil.parserRegistAll(data).getString(ParserUtil.MESSAGE));
			}
			break;
		case HttpStaticApi.HTTP_LOGIN: // 登录
			login(ParserUtil.parserLogin(data), state);
			break;
		default:
			break;
		}
	}

	/**
	 * Stores the login reply under the same user_info_sp keys as LoginActivity (the parser keys,
	 * except "addressdetail", which is kept as "addressDetail"), closes the open screens and opens
	 * the home page.
	 */
	private void login(Bundle bundle, boolean state) {
		if (!state) {
			ToastUtil.makeShortText(this, bundle.getInt(ParserUtil.STATE) == -1 ? "用户审核未通过" : bundle.getString(ParserUtil.MESSAGE));
			return;
		}
		String[] keys = {ParserUtil.UID, ParserUtil.USERTOKEN, ParserUtil.NAME, ParserUtil.USERNAME, ParserUtil.TELEPHONE,
				ParserUtil.IMG, ParserUtil.COMMUNITY, ParserUtil.ADDRESSDETAIL, ParserUtil.IDCARD, ParserUtil.COMMUNITY_NAME,
				ParserUtil.IPUGPARAM_NAME};
		UserInfoUtil userInfoUtil = UserInfoUtil.init(this);
		for (String key : keys) {
			userInfoUtil.putValue(key.equals(ParserUtil.ADDRESSDETAIL) ? "addressDetail" : key, bundle.getString(key));
		}
		MyApplication.exitApp(this);
		startActivity(new Intent(this, HomePageActivity.class));
		MyApplication.setAliasAndTags(bundle.getString(ParserUtil.UID), bundle.getString(ParserUtil.COMMUNITY));
		if (JPushInterface.isPushStopped(this)) {
			JPushInterface.resumePush(this);
		}
	}
}
