/*
 * Shows a paged list of community items for the logged-in user and opens TaoBaoDetailActivity with
 * the id of the tapped row. onCreate builds the list and adapter, requests page 1 and then wires
 * the listeners. Pull-down asks for page 1 again and pull-up asks for the next page. result()
 * handles each reply, replacing or appending rows according to flag. The pull handlers and
 * result() share the list, flag and pageIndex, so each request sets flag and pageIndex before it
 * is sent.
 */
package cn.dranoren.app.tnwy.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.dranoren.app.tnwy.R;
import cn.dranoren.app.tnwy.adapter.CommunityTaoBaoAdapter;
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

public class CommunityTaoBaoActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2<ListView> {
	private TitleBar titleBar;
	private PullToRefreshListView lv_community_taobao;
	/**
	 * Rows shared with the adapter. result() changes this same instance and then notifies the
	 * adapter, so it is filled in place rather than replaced.
	 */
	private ArrayList<HashMap<String, String>> list;
	private CommunityTaoBaoAdapter taoBaoAdapter;
	private String uid;
	private String token;
	private String community;
	/**
	 * True while a pull-down reload is pending, so result() clears the old rows first and a
	 * failure leaves pageIndex at 1. The first load keeps it false, which appends page 1 to the
	 * empty list.
	 */
	private boolean flag = false;
	/**
	 * 1-based page number sent with every request.
	 */
	private int pageIndex = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_community_taobao);
		init();
		// Stores uid, token and community in fields that the pull handlers reuse for later pages.
		getinfoFromNetWork();
		setListener();
	}

	private void init() {
		titleBar = (TitleBar) findViewById(R.id.title_bar);
		list = new ArrayList<HashMap<String, String>>();
		lv_community_taobao = (PullToRefreshListView) findViewById(R.id.lv_community_taobao);
		lv_community_taobao.setMode(PullToRefreshBase.Mode.BOTH);
		taoBaoAdapter = new CommunityTaoBaoAdapter(this, list);
		lv_community_taobao.setAdapter(taoBaoAdapter);
	}

	private void setListener() {
		titleBar.setTopBarClickListener(this);
		lv_community_taobao.setOnItemClickListener(this);
		lv_community_taobao.setOnRefreshListener(this);
	}

	private void getinfoFromNetWork() {
		UserInfoUtil userInfoUtil = UserInfoUtil.init(this);
		uid = userInfoUtil.getUserInfo().getUid();
		token = userInfoUtil.getUserInfo().getUsertoken();
		community = userInfoUtil.getUserInfo().getCommunity();
		if (Utils.isNetworkConnected(this)) {
			// If Utils.noArrayNull rejects the credentials, no request is sent and no message is
			// shown.
			if (Utils.noArrayNull(uid, token, community)) {
				showWaitDialog();
				RequestMethod.CommunityTaoBao(this, uid, token, community,
						pageIndex);
			}
		} else {
			ToastUtil.makeShortText(this, "请检查网络！");
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(this, TaoBaoDetailActivity.class);
		// The pull-to-refresh list counts its header as position 0, so tapping position 1 reads
		// list index 0.
		HashMap<String, String> map = list.get(position - 1);
		intent.putExtra("id", map.get(ParserUtil.ID));
		startActivity(intent);
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		flag = true;
		pageIndex = 1;
		RequestMethod.CommunityTaoBao(this, uid, token, community, pageIndex);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Pull-up keeps the rows already shown; the response for the new page is appended. A failed
		// page is stepped back in result(), so the next pull-up asks for it again.
		flag = false;
		pageIndex++;
		RequestMethod.CommunityTaoBao(this, uid, token, community, pageIndex);
	}

	@Override
	public void result(String data, boolean state, int method) {
		super.result(data, state, method);
		switch (method) {
		case HttpStaticApi.HTTP_COMMUNITYTAOBAO:
			Bundle bundle = ParserUtil.parserCommunityTaoBao(data);
			if (state) {
				ArrayList<HashMap<String, String>> alllist = (ArrayList<HashMap<String, String>>) bundle
						.getSerializable("list");
				// Example: after a pull-down, 10 rows on screen become just the 10 rows of the new
				// page 1; after a pull-up, they become 20.
				if (flag)
					list.clear();
				list.addAll(alllist);
				taoBaoAdapter.notifyDataSetChanged();
				// The refresh spinner is stopped in both branches, so a failed pull does not leave
				// it spinning.
				lv_community_taobao.onRefreshComplete();
			} else {
				if (!flag)
					pageIndex--;
				String message = bundle.getString(ParserUtil.MESSAGE);
				ToastUtil.makeShortText(this, message);
				lv_community_taobao.onRefreshComplete();
			}
			break;

		default:
			break;
		}
	}
}
