/*
 * Shows the months of one year that can be paid for the payment type passed in the intent, lets
 * the user pick months one by one or all at once, and hands the picks back through a sticky
 * EventBus event. onCreate finds the views, requests the month list and then wires the listeners.
 * The reply sets year and, if any months came back, builds the grid adapter, which holds each
 * month's state. Taps and the select-all box change those states through the adapter, and the
 * title bar's right button collects the selected months, posts them under tag_property_month and
 * closes the screen.
 */
package cn.dranoren.app.tnwy.property;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;

import cn.dranoren.app.tnwy.R;
import cn.dranoren.app.tnwy.adapter.PayMentMonthAdapter;
import cn.dranoren.app.tnwy.base.BaseActivity;
import cn.dranoren.app.tnwy.bean.UserInfoBean;
import cn.dranoren.app.tnwy.http.ParserUtil;
import cn.dranoren.app.tnwy.http.HttpStaticApi;
import cn.dranoren.app.tnwy.http.RequestMethod;
import cn.dranoren.app.tnwy.myview.TitleBar;
import cn.dranoren.app.tnwy.util.ToastUtil;
import cn.dranoren.app.tnwy.util.UserInfoUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.simple.eventbus.EventBus;

public class PayMentMonthActivity extends BaseActivity implements AdapterView.OnItemClickListener,
        View.OnClickListener {

	private ArrayList<HashMap<String, String>> monthList;// json出来的集合
	/**
	 * Read from the intent with 2 as the default, and sent to the server as a string.
	 */
	private int paymentType;
	/**
	 * Set from the reply; it starts the display text and goes into the posted map.
	 */
	private String year;

	private GridView gv_month;
	private PayMentMonthAdapter monthAdapter;
	private TitleBar titleBar;
	private TextView tv_year;
	private CheckBox ck_select_all;
	private boolean isSelectAll;// 是否选中所有月份，默认是false

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_payment_month);
		initView();
		initData();
		addListener();
	}

	private void initView() {
		titleBar = (TitleBar) findViewById(R.id.title_bar);
		ck_select_all = (CheckBox) findViewById(R.id.ck_select_all);

		tv_year = (TextView) findViewById(R.id.tv_year);
		paymentType = getIntent().getIntExtra("paymentType", 2);
		gv_month = (GridView) findViewById(R.id.gv_month);
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		monthList = new ArrayList<HashMap<String, String>>();
		// 请求服务器数据
		requestData();
	}

	private void requestData() {
		UserInfoBean user = UserInfoUtil.init(this).getUserInfo();
		// 根据服务器返回已缴纳的月份
		RequestMethod.propertyMonthlist(this, this, user.getUid(),
				user.getUsertoken(), paymentType + "");
	}

	private void addListener() {
		titleBar.setTopBarClickListener(this);
		gv_month.setOnItemClickListener(this);// 点击月份监听
		ck_select_all.setOnClickListener(this);// 选择所有月份
	}

	/**
	 * 提交所选月份并关闭页面
	 */
	@Override
	public void rightClick() {
		// The adapter exists only after a reply with at least one month, so before that, or after
		// an empty or failed reply, nothing is posted.
		if (monthAdapter == null) {
			ToastUtil.makeShortText(this, "暂时不能进行缴费");
		} else {
			// 组装数据
			ArrayList<HashMap<String, Integer>> checkState = monthAdapter
					.getCheckState();
			String showValue = year + "年";
			String requestValue = "";
			// With months 3 and 5 selected, requestValue becomes "3,5," and showValue gains
			// "3月、5月、"; both lose their last character below.
			for (int i = 0; i < checkState.size(); i++) {
				HashMap<String, Integer> map = checkState.get(i);
				// State 2 marks a month the user selected, 1 a month already paid and 0 an unpaid
				// one.
				if (map.get("state") == 2) {
					requestValue += map.get("month") + ",";
					showValue += map.get("month") + "月、";
				}
			}
			// The trim happens only when at least one month was added; an empty requestValue stays
			// empty.
			if (requestValue.length() > 1) {
				requestValue = requestValue.substring(0,
						requestValue.length() - 1);
			}
			// A four-character year plus 年 is five characters, so the trailing 、 is cut only when
			// a month was appended.
			if (showValue.length() > 5) {
				showValue = showValue.substring(0, showValue.length() - 1);
			}
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("requestValue", requestValue);
			map.put("showValue", showValue);
			map.put("year", year);
			// 发送信息
			EventBus.getDefault().postSticky(map,"tag_property_month");
			// finish runs after the sticky post, which stays available to a subscriber that
			// registers later under tag_property_month.
			finish();
		}
	}

	@Override
	public void result(String data, boolean state, int method) {
		super.result(data, state, method);
		Bundle bundle = ParserUtil.parserPropertyMonthlist(data);
		switch (method) {
		case HttpStaticApi.HTTP_PROPERTY_MONTHLIST:
			if (state) {
				// 如果请求成功，显示所有数据
				ArrayList<HashMap<String, String>> list = (ArrayList<HashMap<String, String>>) bundle
						.getSerializable(ParserUtil.LIST);
				// year is taken even when no months came back, so the header still shows it.
				year = bundle.getString("year");
				tv_year.setText(year);
				if (list != null && list.size() > 0) {
					monthList.addAll(list);
					// The adapter is created only here, from a non-empty reply; rightClick and
					// select-all check for it before use.
					monthAdapter = new PayMentMonthAdapter(this, monthList);
					gv_month.setAdapter(monthAdapter);
				} else {
					ToastUtil.makeShortText(this,"当前没有可缴纳的月份");
					// Select-all is hidden when there is nothing to pay.
					ck_select_all.setVisibility(View.GONE);
				}
			} else {
				String message = bundle.getString(ParserUtil.MESSAGE);
				ToastUtil.makeShortText(this, message);
			}
			break;
		default:
			break;
		}
	}

	// 改变当前月份状态
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		monthAdapter.changeSelectedState(position);
		// 改变全选框状态
		ArrayList<HashMap<String, Integer>> list = monthAdapter
				.getAllStateList();
		// After the toggle, select-all is checked only if no month is left at state 0, and paid
		// months at state 1 are skipped: states [1,2,2] check it and [1,2,0] uncheck it.
		boolean allSelected = true;
		for (HashMap<String, Integer> map : list) {
			int state = map.get("state");
			if (state == 1) {
				// 当前月份已缴费，跳过
				continue;
			} else if (state == 0) {
				// 未缴费
				allSelected = false;
				break;
			}
		}
		// isSelectAll follows the grid, so the next select-all click flips from the real state.
		isSelectAll = allSelected;
		ck_select_all.setChecked(allSelected);
	}

	/** 全选 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.ck_select_all) {
			if (monthAdapter != null) {
				// The stored flag, not the box's own click toggle, decides the new value; the box
				// is then forced to match and the adapter is told the new value.
				isSelectAll = !isSelectAll;
				ck_select_all.setChecked(isSelectAll);
				monthAdapter.onSelectAllChanged(isSelectAll);
			}
		}
	}
}
