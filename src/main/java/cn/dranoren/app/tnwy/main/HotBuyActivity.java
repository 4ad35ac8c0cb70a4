/*
 * Loads a paged goods list from the BoutiqueBuy request, with type argument 2, into a list that
 * refreshes in both directions, and opens GoodsDetailActivity for a tapped row. onCreate reads the
 * user's credentials into fields and sends the first page; each answer comes back through
 * result(), which BaseActivity calls for the request sent with this as listener. pageIndex tracks
 * the page. flag records whether the last request was a pull-down, which replaces the rows, or any
 * other request, which appends to them.
 */
package cn.dranoren.app.tnwy.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.dranoren.app.tnwy.R;
import cn.dranoren.app.tnwy.adapter.HotBuyAdapter;
import cn.dranoren.app.tnwy.base.BaseActivity;
import cn.dranoren.app.tnwy.http.ParserUtil;
import cn.dranoren.app.tnwy.http.HttpStaticApi;
import cn.dranoren.app.tnwy.http.RequestMethod;
import cn.dranoren.app.tnwy.myview.TitleBar;
import cn.dranoren.app.tnwy.util.ToastUtil;
import cn.dranoren.app.tnwy.util.UserInfoUtil;
import cn.dranoren.app.tnwy.util.Utils;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;

public class HotBuyActivity extends BaseActivity implements AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2<ListView> {
	
	private TitleBar title_bar;
	private PullToRefreshListView lv_hot_buy;
	private HotBuyAdapter hotBuyAdapter;
	private ArrayList<HashMap<String, String>> list;
	private int pageIndex = 1;
	private String uid;
	private String token;
	private String communityid;
	/**
	 * This is true only after a pull-down; the first load also leaves it false, but the list is
	 * still empty then, so appending gives the same result.
	 */
	private boolean flag = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hot_buy);
		
		init();
		getinfoFromNetWork();
		setListener();
	}

	private void init() {
		title_bar = (TitleBar) findViewById(R.id.title_bar);
		lv_hot_buy = (PullToRefreshListView) findViewById(R.id.lv_hot_buy);
		lv_hot_buy.setMode(PullToRefreshBase.Mode.BOTH);//设置刷新模式为下拉和上啦模式
		list = new ArrayList<HashMap<String,String>>();
		hotBuyAdapter = new HotBuyAdapter(this, list);
		lv_hot_buy.setAdapter(hotBuyAdapter);
	}
	
	/**
	 * 设置监听器
	 */
	private void setListener() {
		title_bar.setTopBarClickListener(this);
		lv_hot_buy.setOnRefreshListener(this);
		lv_hot_buy.setOnItemClickListener(this);
	}
	
	/**
	 * 从网络获取商品信息
	 */
	private void getinfoFromNetWork() {
		
		// The credentials are read once and kept in fields, and both refresh handlers reuse them.
		UserInfoUtil userInfoUtil = UserInfoUtil.init(this);
		uid = userInfoUtil.getUserInfo().getUid();
		token = userInfoUtil.getUserInfo().getUsertoken();
		communityid = userInfoUtil.getUserInfo().getCommunity();
		// With no network, the first page is not requested and only a toast is shown; a request
		// needs all three values to be non-null.
		if (Utils.isNetworkConnected(this)) {// 判断网络是否可用
			//判断参数是否为空
			if (Utils.noArrayNull(uid,token,communityid)) {
				showWaitDialog();
				RequestMethod.BoutiqueBuy(this, this, uid, token,
						communityid, 2, pageIndex);
			}
		}else {
			ToastUtil.makeShortText(this, "请检查网络！");
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		Intent intent = new Intent(this,GoodsDetailActivity.class);//点击查看商品详情
		// The refresh header takes position 0, so the row at position 1 is list index 0.
		HashMap<String, String> map = list.get(position-1);
		intent.putExtra("goods_id", map.get("id"));
		intent.putExtra("img", map.get("img"));
		startActivity(intent);
	}
	@Override
	public void result(String data, boolean state, int method) {
		super.result(data, state, method);
		switch (method) {
		case HttpStaticApi.HTTP_BOUTIQUEBUY:
			
			// The answer is parsed before state is checked, so a failure message is read from the
			// same bundle.
			Bundle bundle = ParserUtil.parserBoutiqueBuy(data);
			if (state) {
				
				// Example: pages 1 and 2 are loaded and a pull-up asks for page 3; if it is empty,
				// pageIndex goes back to 2 and a toast shows, so the next pull-up asks for page 3
				// again.
				ArrayList<HashMap<String, String>> alllist = (ArrayList<HashMap<String, String>>) bundle.getSerializable("list");
				if (alllist.size()>0) {
					
					if (flag) {
						
						// The clear happens only when rows came back, so an empty pull-down leaves
						// the old rows on screen.
						list.clear();
					}
					
					list.addAll(alllist);
					hotBuyAdapter.notifyDataSetChanged();
				}else {
					
					// after a pull-up this page is asked for again
					if (!flag) {
						pageIndex--;
					}
					ToastUtil.makeShortText(this, "没有更多商品");
				}
				
				// Every outcome for this request ends the pull, on success and on failure.
				lv_hot_buy.onRefreshComplete();
			}else {
				
				// a failed pull-up page is asked for again by the next pull-up
				if (!flag) {
					pageIndex--;
				}
				String message = bundle.getString(ParserUtil.MESSAGE);
				ToastUtil.makeShortText(this, message);
				lv_hot_buy.onRefreshComplete();
			}
			
			break;

		default:
			break;
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		
		// A pull-down goes back to page 1 and sets flag so that result() replaces the rows; no
		// wait dialog is shown here.
		flag = true;
		pageIndex=1;
		RequestMethod.BoutiqueBuy(this, this, uid, token,
				communityid, 2, pageIndex);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		
		flag = false;
		// Incremented before the request; result() steps it back when the page fails or comes back
		// empty, so the next pull-up asks for the same page again.
		pageIndex++;
		RequestMethod.BoutiqueBuy(this, this, uid, token,
				communityid, 2, pageIndex);
	}
}
