/*
 * Shows the user's orders in a pull-to-refresh list, opens an order's details on tap, and confirms
 * receipt through a dialog. pageIndex and flag decide whether a page replaces or appends, and
 * result rolls the page back when a later page fails or comes back empty. A confirm runs through
 * onItemsClick, which records currentPositon, then ok, which sends the request, then result, which
 * marks that row's status "2".
 */
package cn.dranoren.app.tnwy.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.dranoren.app.tnwy.R;
import cn.dranoren.app.tnwy.adapter.MyOrderAdapter;
import cn.dranoren.app.tnwy.base.BaseActivity;
import cn.dranoren.app.tnwy.http.HttpStaticApi;
import cn.dranoren.app.tnwy.http.ParserUtil;
import cn.dranoren.app.tnwy.http.RequestMethod;
import cn.dranoren.app.tnwy.myview.MyDialog;
import cn.dranoren.app.tnwy.myview.OrderDialog;
import cn.dranoren.app.tnwy.myview.TitleBar;
import cn.dranoren.app.tnwy.util.ToastUtil;
import cn.dranoren.app.tnwy.util.UserInfoUtil;
import cn.dranoren.app.tnwy.util.Utils;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;

public class MyOrderActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2<ListView>, MyOrderAdapter.OnItemsClickListener,
		MyDialog.ItemClickListener {

	private TitleBar titleBar;
	private PullToRefreshListView lv_myorder;
	private ArrayList<HashMap<String, String>> list;
	private MyOrderAdapter adapter;
	private OrderDialog orderDialog;

	private String uid, token, telephone;
	private boolean flag = false;
	/**
	 * currentPositon is the list index of the order awaiting confirmation; only onItemsClick sets
	 * it, and ok and the confirm reply read it.
	 */
	private int pageIndex = 1,currentPositon;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myorder);
		init();
		getinfoFromoNetWork();
		setListener();
	}

	private void init() {
		titleBar = (TitleBar) findViewById(R.id.title_bar);
		lv_myorder = (PullToRefreshListView) findViewById(R.id.lv_myorder);
		list = new ArrayList<HashMap<String, String>>();
		lv_myorder.setMode(PullToRefreshBase.Mode.BOTH);
		adapter = new MyOrderAdapter(this, list);
		lv_myorder.setAdapter(adapter);

	}

	private void setListener() {
		titleBar.setTopBarClickListener(this);
		lv_myorder.setOnItemClickListener(this);
		lv_myorder.setOnRefreshListener(this);
		adapter.setOnItemsClickListener(this);
	}

	/**
	 * 从服务器获取数据
	 **/
	private void getinfoFromoNetWork() {
		UserInfoUtil userInfoUtil = UserInfoUtil.init(this);
		uid = userInfoUtil.getUserInfo().getUid();
		token = userInfoUtil.getUserInfo().getUsertoken();
		// 判断网络是否可用
		if (Utils.isNetworkConnected(this)) {
			if (Utils.noArrayNull(uid, token)) {
				showWaitDialog();
				RequestMethod.MyOrder(this, uid, token,pageIndex);
			}
		} else {
			ToastUtil.makeShortText(MyOrderActivity.this, "请检查网络！");
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(this, OrderDetailActivity.class);
		// The clicked position is one past the list index, so position 1 opens list.get(0). The
		// order id string is parsed as an int, so a non-numeric id throws NumberFormatException.
		HashMap<String, String> map = list.get(position - 1);
		intent.putExtra("oid", Integer.valueOf(map.get(ParserUtil.OID)));
		startActivity(intent);
	}
	
	/**
	 * 下拉刷新
	 */
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		flag = true;
		pageIndex = 1;
		RequestMethod.MyOrder(this, uid, token, pageIndex);
	}
	/**
	 * 上拉加载
	 */
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		flag = false;
		// Example: after page 1 loads, a pull-up asks for page 2. If that page fails or is empty,
		// result sets pageIndex back to 1, so the next pull-up asks for page 2 again.
		pageIndex++;
		RequestMethod.MyOrder(this, uid, token, pageIndex);
	}
	
	@Override
	public void result(String data, boolean state, int method) {
		super.result(data, state, method);
		// Each case parses with its own parser, so the Bundle is assigned per case.
		Bundle bundle = null;
		switch (method) {
		case HttpStaticApi.HTTP_MYORDER:
			bundle = ParserUtil.parserMyOrder(data);
			if (state) {
				ArrayList<HashMap<String, String>> alllist = (ArrayList<HashMap<String, String>>) bundle
						.getSerializable("list");
				if (alllist.size() > 0) {
					if (flag) {
						list.clear();
					}
					list.addAll(alllist);
					adapter.notifyDataSetChanged();

				} else {
					// An empty page one empties the list; an empty later page is asked for again on
					// the next pull-up.
					if (flag) {
						list.clear();
						adapter.notifyDataSetChanged();
					} else if (pageIndex > 1) {
						pageIndex--;
					}
					ToastUtil.makeShortText(this, "数据加载完毕");
				}
				lv_myorder.onRefreshComplete();

			} else {
				lv_myorder.onRefreshComplete();
				// Only pull-up failures roll back; a failed pull-down keeps pageIndex at 1 and
				// keeps the old rows.
				if (!flag && pageIndex > 1) {
					pageIndex--;
				}
				String message = bundle.getString(ParserUtil.MESSAGE);
				ToastUtil.makeShortText(this, message);
			}
			break;
		case HttpStaticApi.HTTP_CONFIRMORDER:
			bundle = ParserUtil.parserBase(data);
			if(state){
				ToastUtil.makeShortText(this, "确认收货成功");
				// Updates the row in place rather than reloading, so the new status shows at once.
				// This depends on currentPositon still being that order's index.
				list.get(currentPositon).put(ParserUtil.STATUE, "2");
				adapter.notifyDataSetChanged();
			}else{
				String message = bundle.getString(ParserUtil.MESSAGE);
				ToastUtil.makeShortText(this, message);
			}
			break;
		default:
			break;
		}

	}

	@Override
	public void onItemsClick(int position) {
		currentPositon = position;
		// Each tap builds a new dialog with this activity as its listener, and only ok acts on it.
		MyDialog myDialog = new MyDialog(this, "是否确认收货?",R.style.MyDialog);
		myDialog.setItemClickListener(this);
		myDialog.show();
	}

	@Override
	public void ok() {
		if(Utils.isNetworkConnected(this)){
			// As with the first load, the confirm is sent only with a network and when
			// Utils.noArrayNull accepts uid and token.
			if(Utils.noArrayNull(uid,token)){
				showWaitDialog();
				RequestMethod.confirmOrder(this, this, uid, token, list.get(currentPositon).get(ParserUtil.OID));
			}
		}else{
			ToastUtil.makeShortText(MyOrderActivity.this, "请检查网络！"); 
		}
	}

	@Override
	public void cancel() {
		
	}

}
