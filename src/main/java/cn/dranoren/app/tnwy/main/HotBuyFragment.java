/*
 * Fragment form of the hot-buy goods list: it loads pages from the BoutiqueBuy request, with type
 * argument 1, into a list that refreshes in both directions. onCreateView inflates the layout,
 * reads the user's credentials into fields and sends the first page; answers come back through
 * result(), which BaseFragment calls. pageIndex tracks the page, and flag decides whether a
 * non-empty answer replaces the rows (after a pull-down) or appends to them. Unlike the activity,
 * each pull shows the wait dialog.
 */
package cn.dranoren.app.tnwy.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.dranoren.app.tnwy.R;
import cn.dranoren.app.tnwy.adapter.HotBuyAdapter;
import cn.dranoren.app.tnwy.base.BaseFragment;
import cn.dranoren.app.tnwy.http.ParserUtil;
import cn.dranoren.app.tnwy.http.HttpStaticApi;
import cn.dranoren.app.tnwy.http.RequestMethod;
import cn.dranoren.app.tnwy.util.ToastUtil;
import cn.dranoren.app.tnwy.util.UserInfoUtil;
import cn.dranoren.app.tnwy.util.Utils;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;

public class HotBuyFragment extends BaseFragment implements AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2<ListView> {
	
	private PullToRefreshListView lv_hot_buy;
	private HotBuyAdapter hotBuyAdapter;
	private ArrayList<HashMap<String, String>> list;
	/**
	 * This holds the inflated layout; init looks up the list inside it, so it must be set before
	 * init runs.
	 */
	View view = null;
	private int pageIndex = 1;
	private String uid;
	private String token;
	private String communityid;
	private boolean flag = false;
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		
		// The layout is inflated with a null parent, so the root's layout parameters are not
		// resolved against container.
		view = inflater.inflate(R.layout.fragment_hot_buy, null);
		init();
		getinfoFromNetWork();
		setListener();
		return view;
	}
	
	private void init() {
		lv_hot_buy = (PullToRefreshListView) view.findViewById(R.id.lv_hot_buy);
		
		lv_hot_buy.setMode(PullToRefreshBase.Mode.BOTH);
		list = new ArrayList<HashMap<String,String>>();
		// context is the field that BaseFragment provides; it is also used for the user info, the
		// toasts and the detail intent.
		hotBuyAdapter = new HotBuyAdapter(context, list);
		lv_hot_buy.setAdapter(hotBuyAdapter);
		
	}
	
	/**
	 * 设置监听器
	 */
	private void setListener() {
		
		lv_hot_buy.setOnRefreshListener(this);
		lv_hot_buy.setOnItemClickListener(this);
	}
	
	private void getinfoFromNetWork() {
		
		UserInfoUtil userInfoUtil = UserInfoUtil.init(context);
		uid = userInfoUtil.getUserInfo().getUid();
		token = userInfoUtil.getUserInfo().getUsertoken();
		communityid = userInfoUtil.getUserInfo().getCommunity();
		if (Utils.isNetworkConnected(context)) {
			
			// The wait dialog is shown only when a request is actually sent, which needs a network
			// connection and all three credentials to be non-null.
			if (Utils.noArrayNull(uid,token,communityid)) {
				showWaitDialog();
				RequestMethod.BoutiqueBuy(context, this, uid, token,
						communityid, 1, pageIndex);
			}
		}else {
			ToastUtil.makeShortText(context, "请检查网络！");
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		Intent intent = new Intent(context,GoodsDetailActivity.class);
		// Position 0 is the refresh header, so the list index is one less than the position.
		HashMap<String, String> map = list.get(position-1);
		intent.putExtra("id", map.get("id"));
		intent.putExtra("img", map.get("img"));
		startActivity(intent);
	}
	@Override
	public void result(String data, boolean state, int method) {
		super.result(data, state, method);
		switch (method) {
		case HttpStaticApi.HTTP_BOUTIQUEBUY:
			
			Bundle bundle = ParserUtil.parserBoutiqueBuy(data);
			if (state) {
				
				// Example: page 1 is loaded, and a pull-up that comes back empty sets pageIndex
				// from 2 back to 1, so the next pull-up asks for page 2 again.
				ArrayList<HashMap<String, String>> alllist = (ArrayList<HashMap<String, String>>) bundle.getSerializable("list");
				if (alllist.size()>0) {
					
					if (flag) {
						// The rows are cleared only when new ones arrived, so an empty pull-down
						// keeps the old rows.
						list.clear();
					}
					
					list.addAll(alllist);
					hotBuyAdapter.notifyDataSetChanged();
				}else {
					
					// after a pull-up this page is asked for again
					if (!flag) {
						pageIndex--;
					}
					ToastUtil.makeShortText(context, "没有更多商品");
				}
				
				// Every outcome for this request ends the pull, on success and on failure.
				lv_hot_buy.onRefreshComplete();
			}else {
				
				// a failed pull-up page is asked for again by the next pull-up
				if (!flag) {
					pageIndex--;
				}
				String message = bundle.getString(ParserUtil.MESSAGE);
				ToastUtil.makeShortText(context, message);
				lv_hot_buy.onRefreshComplete();
			}
			
			break;

		default:
			break;
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		flag=true;
		// A pull-down goes back to page 1, and flag makes result() replace the rows rather than
		// append to them.
		pageIndex=1;
		showWaitDialog();
		RequestMethod.BoutiqueBuy(context, this, uid, token,
				communityid, 1, pageIndex);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		flag = false;
		// Stepped back in result() when the page fails or comes back empty.
		pageIndex++;
		showWaitDialog();
		RequestMethod.BoutiqueBuy(context, this, uid, token,
				communityid, 1, pageIndex);
	}
}
