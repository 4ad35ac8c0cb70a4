/*
 * Lists past payment records of the kind given by the "historyType" extra; the titles show codes 1
 * to 6 as property fee, parking, house rent, garbage collection, water and electricity. The code
 * sets the title, is sent with the history request, and on success picks the adapter that shows
 * the rows.
 */
package cn.dranoren.app.tnwy.property;

import android.os.Bundle;
import android.widget.BaseAdapter;
import android.widget.ListView;

import cn.dranoren.app.tnwy.R;
import cn.dranoren.app.tnwy.adapter.RecordAdapter;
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

public class HistoryOrderActivity extends BaseActivity {

	private TitleBar titleBar;
	private ListView lv_list;

	private ArrayList<HashMap<String, String>> historyList;
	private BaseAdapter adapter;
	/**
	 * The default of "1" is replaced in initView by the intent extra.
	 */
	private String historyType = "1";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_history_order);
		initView();
	}

	private void initView() {
		titleBar = (TitleBar) findViewById(R.id.title_bar);
		titleBar.setTopBarClickListener(this);
		// Read before the title and request are set, since both depend on it.
		historyType = getIntent().getStringExtra("historyType");

		lv_list = (ListView) findViewById(R.id.lv_list);

		if ("1".equals(historyType)) {
			titleBar.setTitle_text("物业费历史账单");
		} else if ("2".equals(historyType)) {
			titleBar.setTitle_text("停车费历史账单");
		} else if ("3".equals(historyType)) {
			titleBar.setTitle_text("房屋租费历史账单");
		} else if ("4".equals(historyType)) {
			titleBar.setTitle_text("垃圾清运历史账单");
		} else if ("5".equals(historyType)) {
			titleBar.setTitle_text("代缴水费历史账单");
		} else if ("6".equals(historyType)) {
			titleBar.setTitle_text("代缴电费历史账单");
		}

		initData();
		requestData();
	}

	private void initData() {
		historyList = new ArrayList<HashMap<String, String>>();
	}

	private void requestData() {
		UserInfoBean user = UserInfoUtil.init(this).getUserInfo();
		RequestMethod.historyPay(HistoryOrderActivity.this,
				HistoryOrderActivity.this, user.getUid(), user.getUsertoken(),
				historyType);
	}

	@Override
	public void result(String data, boolean state, int method) {
		super.result(data, state, method);
		// The data is parsed before the method is checked, so any response is parsed as a history
		// list.
		Bundle bundle = ParserUtil.parserHistoryPay(data);
		switch (method) {
		case HttpStaticApi.HTTP_PROPERTY_HISTORYPAY:// 历史账单
			if (state) {
				ArrayList<HashMap<String, String>> list = (ArrayList<HashMap<String, String>>) bundle
						.getSerializable(ParserUtil.LIST);
				// Rows are appended to historyList, and each successful response builds a new
				// adapter over the whole list.
				historyList.addAll(list);

				if (historyType.equals("1")) {// 物业费
					adapter = new PropertyOrderAdapter(this, historyList);
				} else if (historyType.equals("5")) {// 代缴水费
					adapter = new RecordAdapter(this, historyList);
				} else if (historyType.equals("2") || historyType.equals("3")||historyType.equals("4")) {// 停车费 房屋租费 垃圾
					adapter = new HouseLeaseOrderAdapter(this, historyList);
				} else if (historyType.equals("6")) {// 电费
					adapter = new WaterOrderAdapter(this, historyList);
				}

				lv_list.setAdapter(adapter);
			} else {
				String message = bundle.getString(ParserUtil.MESSAGE);
				ToastUtil.makeShortText(HistoryOrderActivity.this, message);
			}
			break;

		default:
			break;
		}
	}
}
