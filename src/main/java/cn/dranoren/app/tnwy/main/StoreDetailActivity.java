/*
 * Shows one shop's details. On creation it reads the stored uid and token and, if both pass and
 * the network is up, requests the detail for the id extra. The reply arrives in result, which
 * fills the text views and keeps the phone number. A tap on the phone row opens the OrderDialog to
 * confirm; its ok callback opens the dialer with that number and cancel does nothing. Title bar
 * clicks are also routed to this activity.
 */
package cn.dranoren.app.tnwy.main;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.dranoren.app.tnwy.R;
import cn.dranoren.app.tnwy.base.BaseActivity;
import cn.dranoren.app.tnwy.bean.UserInfoBean;
import cn.dranoren.app.tnwy.http.ParserUtil;
import cn.dranoren.app.tnwy.http.HttpStaticApi;
import cn.dranoren.app.tnwy.http.RequestMethod;
import cn.dranoren.app.tnwy.myview.OrderDialog;
import cn.dranoren.app.tnwy.myview.TitleBar;
import cn.dranoren.app.tnwy.util.ToastUtil;
import cn.dranoren.app.tnwy.util.UserInfoUtil;
import cn.dranoren.app.tnwy.util.Utils;

/**
 * One nearby shop (extras "flag" = "near" and "id"): name, description, address, "ways"
 * and the phone from homepage/shopdetail. Tapping the phone offers to dial it.
 */
public class StoreDetailActivity extends BaseActivity implements View.OnClickListener, OrderDialog.ItemClickListener {

	private TitleBar titleBar;
	private TextView tv_name, tv_content, tv_address, tv_ways, tv_phone;
	private View rl_phone;
	private OrderDialog orderDialog;
	/**
	 * Null until a successful detail reply arrives; onClick checks it to decide whether there is
	 * anything to dial.
	 */
	private String telephone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_store_detail);
		initView();
		setListener();
		getinfoFromNetWork();
	}

	private void initView() {
		titleBar = (TitleBar) findViewById(R.id.title_bar);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_content = (TextView) findViewById(R.id.tv_content);
		tv_address = (TextView) findViewById(R.id.tv_address);
		tv_ways = (TextView) findViewById(R.id.tv_ways);
		tv_phone = (TextView) findViewById(R.id.tv_phone);
		rl_phone = findViewById(R.id.rl_phone);
		orderDialog = new OrderDialog(this, R.style.MyDialog);
	}

	private void setListener() {
		titleBar.setTopBarClickListener(this);
		rl_phone.setOnClickListener(this);
		orderDialog.setItemClickListener(this);
	}

	private void getinfoFromNetWork() {
		UserInfoBean user = UserInfoUtil.init(this).getUserInfo();
		if (Utils.isNetworkConnected(this)) {
			// With no stored uid or token nothing is requested and no message appears, so the
			// screen stays empty.
			if (Utils.noArrayNull(user.getUid(), user.getUsertoken())) {
				showWaitDialog();
				// The id extra is parsed with Integer.valueOf, so a missing or non-numeric extra
				// throws NumberFormatException here.
				RequestMethod.CommunityDetail(this, user.getUid(), user.getUsertoken(), Integer.valueOf(getIntent().getStringExtra("id")));
			}
		} else {
			ToastUtil.makeShortText(this, "请检查网络！");
		}
	}

	/**
	 * Only the phone row is registered with this listener, so the view id is not checked.
	 */
	@Override
	public void onClick(View v) {
		// Nothing to dial until the shop has arrived with a number.
		if (!Utils.isEmpty(telephone)) {
			orderDialog.setContent("确定拨打电话: " + telephone + "吗？");
			orderDialog.show();
		}
	}

	@Override
	public void ok() {
		// ACTION_DIAL only puts the number into the dialer; the user still places the call.
		startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + telephone)));
	}

	@Override
	public void cancel() {
	}

	@Override
	public void result(String data, boolean state, int method) {
		super.result(data, state, method);
		switch (method) {
		case HttpStaticApi.HTTP_COMMUNITYDETAIL: // 商家详情
			Bundle bundle = ParserUtil.parserCommunityDetail(data);
			if (state) {
				// Kept in the field as well as shown, because onClick and ok read it later.
				telephone = bundle.getString(ParserUtil.TELEPHONE);
				tv_name.setText(bundle.getString(ParserUtil.NAME));
				tv_content.setText(bundle.getString(ParserUtil.CONTENT));
				tv_address.setText(bundle.getString(ParserUtil.ADDRESS));
				tv_ways.setText(bundle.getString(ParserUtil.WAYS));
				tv_phone.setText(telephone);
			} else {
				// On failure only the parsed message is shown and the views keep their layout
				// text.
				ToastUtil.makeShortText(this, bundle.getString(ParserUtil.MESSAGE));
			}
			break;
		default:
			break;
		}
	}
}
