/*
 * Lists discounted goods for the user's community in a list that pages both ways and opens
 * GoodsDetailActivity for a tapped item. onCreate stores the user id, token and community, then
 * loads page 1 with a wait dialog. Pull-down reloads page 1 and replaces the rows, pull-up appends
 * the next page, and flag tells result which of the two answered.
 */
package cn.dranoren.app.tnwy.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.dranoren.app.tnwy.R;
import cn.dranoren.app.tnwy.adapter.SalesPromotionAdapter;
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

/** 特惠购买 */
public class SalesPromotionActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2<ListView> {
	private TitleBar title_bar;
	private PullToRefreshListView lv_sales_promotion;
	private ArrayList<HashMap<String, String>> list;
	private SalesPromotionAdapter promotionAdapter;
	private String uid;
	private String token;
	private String communityid;
	private int pageIndex = 1;
	/**
	 * True while a pull-down answer is awaited; result then replaces the rows instead of
	 * appending.
	 */
	private boolean flag = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_sales_promotion);
		init();
		setListener();
		getinfoFromNetWork();
	}

	private void init() {
		title_bar = (TitleBar) findViewById(R.id.title_bar);
		lv_sales_promotion = (PullToRefreshListView) findViewById(R.id.lv_sales_promotion);
		// BOTH turns on pull-down and pull-up.
		lv_sales_promotion.setMode(PullToRefreshBase.Mode.BOTH);
		list = new ArrayList<HashMap<String, String>>();
		promotionAdapter = new SalesPromotionAdapter(this, list);
		lv_sales_promotion.setAdapter(promotionAdapter);
	}

	private void setListener() {
		title_bar.setTopBarClickListener(this);
		lv_sales_promotion.setOnItemClickListener(this);
		lv_sales_promotion.setOnRefreshListener(this);
	}

	// 网络请求数据
	private void getinfoFromNetWork() {
		UserInfoUtil userInfoUtil = UserInfoUtil.init(this);
		uid = userInfoUtil.getUserInfo().getUid();
		token = userInfoUtil.getUserInfo().getUsertoken();
		communityid = userInfoUtil.getUserInfo().getCommunity();
		if (Utils.isNetworkConnected(this)) {
			// All three values are needed; otherwise nothing is loaded and no dialog is shown.
			if (Utils.noArrayNull(uid, token, communityid)) {
				showWaitDialog();
				RequestMethod.BoutiqueBuy(this, this, uid, token, communityid, 1, pageIndex);
			}
		} else {
			ToastUtil.makeShortText(this, "请检查网络！");
		}
	}

	/** item点击事件 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, GoodsDetailActivity.class);
		// Positions are one more than the list index, so tapping position 1 opens entry 0, passing
		// its id and image.
		HashMap<String, String> map = list.get(position - 1);
		intent.putExtra("goods_id", map.get("id"));
		intent.putExtra("img",map.get("img"));
		startActivity(intent);
	}

	@Override
	public void result(String data, boolean state, int method) {
		super.result(data, state, method);
		switch (method) {
			case HttpStaticApi.HTTP_BOUTIQUEBUY:
				Bundle bundle = ParserUtil.parserBoutiqueBuy(data);
				if (state) {
					ArrayList<HashMap<String, String>> alllist = (ArrayList<HashMap<String, String>>) bundle
							.getSerializable("list");
					// An empty page leaves the current rows as they are, even on refresh, and only
					// shows a "no more goods" toast; after a pull-up it is asked for again.
					if(alllist.size() > 0){
						if (flag) list.clear();
						list.addAll(alllist);
						promotionAdapter.notifyDataSetChanged();
					}else {
						if (!flag) pageIndex--;
						ToastUtil.makeShortText(this,"没有更多商品");
					}
					// The refresh indicator is stopped for both empty and non-empty pages.
					lv_sales_promotion.onRefreshComplete();
				} else {
					// A failed pull-up page is asked for again by the next pull-up.
					if (!flag) pageIndex--;
					String message = bundle.getString(ParserUtil.MESSAGE);
					ToastUtil.makeShortText(this, message);
					lv_sales_promotion.onRefreshComplete();
				}
				break;
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		flag = true;
		// Resetting to 1 makes later pull-ups continue from page 2.
		pageIndex = 1;
		RequestMethod.BoutiqueBuy(this, this, uid, token, communityid, 1, pageIndex);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		flag = false;
		// For example, after page 2 this asks for page 3; if page 3 comes back empty or fails,
		// result sets pageIndex back to 2.
		pageIndex++;
		RequestMethod.BoutiqueBuy(this, this, uid, token, communityid, 1, pageIndex);
	}

}
