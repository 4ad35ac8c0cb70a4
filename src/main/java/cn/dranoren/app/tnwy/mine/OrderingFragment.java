/*
 * Lists the user's repair reports in a pull-to-refresh list whose pages come from
 * RequestMethod.MyRepair. onCreateView builds the list and adapter, requests page 1, and then
 * attaches the listeners. Pull-down and pull-up each set flag and pageIndex before sending their
 * request. result reads both values to decide whether to replace or extend the shared list before
 * notifying the adapter. Tapping a row opens RepairDetailActivity with that row's rid.
 */
package cn.dranoren.app.tnwy.mine;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.dranoren.app.tnwy.R;
import cn.dranoren.app.tnwy.adapter.OrderingAdapter;
import cn.dranoren.app.tnwy.base.BaseFragment;
import cn.dranoren.app.tnwy.http.HttpStaticApi;
import cn.dranoren.app.tnwy.http.ParserUtil;
import cn.dranoren.app.tnwy.http.RequestMethod;
import cn.dranoren.app.tnwy.util.ToastUtil;
import cn.dranoren.app.tnwy.util.UserInfoUtil;
import cn.dranoren.app.tnwy.util.Utils;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 正在维修页面
 */
public class OrderingFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener2<ListView>, AdapterView.OnItemClickListener {

	private PullToRefreshListView lv_ordering;
	private OrderingAdapter orderingAdapter;
	/**
	 * Inflated root, kept so init can find the list inside it.
	 */
	View view = null;
	private ArrayList<HashMap<String, String>> list;
	/**
	 * Pages start at 1; pull-down resets to page 1 and pull-up asks for the next page (rolled back
	 * when that request fails).
	 */
	private int pageIndex = 1;
	private String uid, token;
	/**
	 * True when the pending request came from a pull-down, which replaces the rows; false for the
	 * first load and for pull-ups, which append.
	 */
	private boolean flag = false;
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Inflated with a null parent, so the container's layout parameters are not applied to the
		// root.
		view = inflater.inflate(R.layout.fragment_ordering, null);
		init();
		getinfoFromNetWork();
		setListener();
		return view;
	}

	private void init() {
		lv_ordering = (PullToRefreshListView) view.findViewById(R.id.lv_ordering);
		// BOTH enables pull-down refreshing and pull-up loading of further pages.
		lv_ordering.setMode(PullToRefreshBase.Mode.BOTH);
		list = new ArrayList<>();
		orderingAdapter = new OrderingAdapter(context, list);
		lv_ordering.setAdapter(orderingAdapter);
	}

	private void setListener() {
		lv_ordering.setOnRefreshListener(this);
		lv_ordering.setOnItemClickListener(this);
	}

	/**
	 * 接口：我的维修报修信息
	 */
	private void getinfoFromNetWork() {
		// uid and token are kept in fields because the refresh callbacks reuse them without
		// reading the user info again.
		UserInfoUtil userInfoUtil = UserInfoUtil.init(context);
		uid = userInfoUtil.getUserInfo().getUid();
		token = userInfoUtil.getUserInfo().getUsertoken();
		if (Utils.isNetworkConnected(context)) {
			if (Utils.noArrayNull(uid, token)) {
				showWaitDialog();
				RequestMethod.MyRepair(context, this, uid, token, 1, pageIndex);
			}
		} else {
			ToastUtil.makeShortText(context, "请检查网络！");
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		flag = true;
		pageIndex = 1;
		// Refresh requests skip the network check and the wait dialog; the pull indicator stays
		// until result calls onRefreshComplete.
		RequestMethod.MyRepair(context, this, uid, token, 1, pageIndex);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		flag = false;
		pageIndex ++;
		RequestMethod.MyRepair(context, this, uid, token, 1, pageIndex);
	}

	@Override
	public void result(String data, boolean state, int method) {
		super.result(data, state, method);
		switch (method) {
			case HttpStaticApi.HTTP_MYREPAIR:// 我的报事信息
				Bundle bundle = ParserUtil.parserMyRepair(data);
				if (state) {
					ArrayList<HashMap<String, String>> alllist =
							(ArrayList<HashMap<String, String>>) bundle.getSerializable("list");
					// An empty page on a pull-down empties the list; on a pull-up it leaves the list
					// unchanged. Either way the user is told that loading is finished.
					if (alllist.size() >0) {
						if (flag) {
							list.clear();
						}
						list.addAll(alllist);
						orderingAdapter.notifyDataSetChanged();
					} else {
						if (flag) {
							list.clear();
							orderingAdapter.notifyDataSetChanged();
						}
						ToastUtil.makeShortText(context, "数据加载完毕");
					}
					// onRefreshComplete is called on both branches so that the pull indicator
					// stops whatever the outcome.
					lv_ordering.onRefreshComplete();
				} else {
					lv_ordering.onRefreshComplete();
					// Only a failed pull-up moves the page back. A failed pull-down stays at page
					// 1.
					if (!flag && pageIndex > 1) {
						pageIndex--;
					}
					String message = bundle.getString(ParserUtil.MESSAGE);
					ToastUtil.makeShortText(context, message);
				}
				break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(context, RepairDetailActivity.class);
		// Rows are offset by one, so position 1 maps to list entry 0. RID is stored as a string
		// and is converted to int for the "rid" extra that RepairDetailActivity reads.
		HashMap<String, String> map = list.get(position - 1);
		intent.putExtra("rid", Integer.valueOf(map.get(ParserUtil.RID)));
		startActivity(intent);
	}
}
