/*
 * Lists the user's repair records page by page with pull-to-refresh; the pages come from
 * RequestMethod.RepairRecord. onCreate builds the list and adapter, requests page 1, and attaches
 * the listeners. Each pull sets flag and pageIndex before its request. result uses both values to
 * replace or extend the list. Tapping a record opens RepairDetailActivity with its rid.
 */
package cn.dranoren.app.tnwy.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.dranoren.app.tnwy.R;
import cn.dranoren.app.tnwy.adapter.RepairRecordAdapter;
import cn.dranoren.app.tnwy.base.BaseActivity;
import cn.dranoren.app.tnwy.http.HttpStaticApi;
import cn.dranoren.app.tnwy.http.ParserUtil;
import cn.dranoren.app.tnwy.http.RequestMethod;
import cn.dranoren.app.tnwy.myview.TitleBar;
import cn.dranoren.app.tnwy.util.ToastUtil;
import cn.dranoren.app.tnwy.util.UserInfoUtil;
import cn.dranoren.app.tnwy.util.Utils;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 报修记录
 */
public class RepairRecordActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ListView>,
		AdapterView.OnItemClickListener {

	private TitleBar titleBar;
	private PullToRefreshListView lv_repair_record;
	private RepairRecordAdapter recordAdapter;
	private ArrayList<HashMap<String, String>> list;
	private String uid, token;
	/**
	 * True while the pending request is a pull-down, which replaces the rows; false for the first
	 * load and for pull-ups, which append.
	 */
	private boolean flag = false;
	/**
	 * Pages start at 1; pull-down resets to page 1 and pull-up asks for the next page (rolled back
	 * when that request fails).
	 */
	private int pageIndex = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_repair_record);
		init();
		getinfoFromoNetWork();
		setListener();
	}

	private void init() {
		titleBar = (TitleBar) findViewById(R.id.title_bar);
		lv_repair_record = (PullToRefreshListView) findViewById(R.id.lv_repair_record);
		lv_repair_record.setMode(PullToRefreshBase.Mode.BOTH);
		list = new ArrayList<>();
		recordAdapter = new RepairRecordAdapter(this, list);
		lv_repair_record.setAdapter(recordAdapter);
	}

	private void setListener() {
		titleBar.setTopBarClickListener(this);
		lv_repair_record.setOnRefreshListener(this);
		lv_repair_record.setOnItemClickListener(this);
	}

	/**
	 * 接口：查询报修记录
	 */
	private void getinfoFromoNetWork() {
		UserInfoUtil userInfoUtil = UserInfoUtil.init(this);
		uid = userInfoUtil.getUserInfo().getUid();
		token = userInfoUtil.getUserInfo().getUsertoken();
		if (Utils.isNetworkConnected(this)) {
			// When uid or token fails this check, nothing is requested and no message appears.
			if (Utils.noArrayNull(uid, token)) {
				showWaitDialog();
				RequestMethod.RepairRecord(this, uid, token, pageIndex);
			}
		} else {
			ToastUtil.makeShortText(this, "请检查网络！");
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		flag = true;
		pageIndex = 1;
		// Pulls skip the network check and the wait dialog that the first load uses.
		RequestMethod.RepairRecord(this, uid, token, pageIndex);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		flag = false;
		pageIndex ++;
		RequestMethod.RepairRecord(this, uid, token, pageIndex);
	}

	@Override
	public void result(String data, boolean state, int method) {
		super.result(data, state, method);
		switch (method) {
			case HttpStaticApi.HTTP_REPAIRRECORD:// 报修记录
				Bundle bundle = ParserUtil.parserMyRepairRecord(data);
				if (state) {
					ArrayList<HashMap<String, String>> alllist =
							(ArrayList<HashMap<String, String>>) bundle.getSerializable("list");
					// An empty page only shows the all-loaded toast. Unlike a pull-down that
					// returns data, an empty pull-down keeps the old rows on screen.
					if (alllist.size() >0) {
						if (flag) {
							list.clear();
						}
						list.addAll(alllist);
						recordAdapter.notifyDataSetChanged();
					} else {
						ToastUtil.makeShortText(this, "数据加载完毕");
					}
					// onRefreshComplete runs on both branches so that the pull indicator always
					// stops.
					lv_repair_record.onRefreshComplete();
				} else {
					lv_repair_record.onRefreshComplete();
					// Only a failed pull-up moves the page back, so the next pull-up asks for the
					// same page again.
					if (!flag && pageIndex > 1) {
						pageIndex--;
					}
					String message = bundle.getString(ParserUtil.MESSAGE);
					ToastUtil.makeShortText(this, message);
				}
				break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, RepairDetailActivity.class);
		// Rows are offset by one: position 1 is list entry 0. The string RID is converted to int
		// for the "rid" extra.
		HashMap<String, String> map = list.get(position - 1);
		intent.putExtra("rid", Integer.valueOf(map.get(ParserUtil.RID)));
		startActivity(intent);
	}
}
