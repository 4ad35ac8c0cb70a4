/*
 * Lists the user's messages page by page in a pull-to-refresh list. onCreate loads page one with
 * the stored uid and token. Pulling down reloads page one, pulling up asks for the next page, and
 * result merges each parsed page into the list the adapter shares. flag records whether the
 * pending reply answers a pull-down, which decides whether the list is replaced or appended.
 */
package cn.dranoren.app.tnwy.mine;

import android.os.Bundle;
import android.widget.ListView;

import cn.dranoren.app.tnwy.R;
import cn.dranoren.app.tnwy.adapter.MyMessageAdapter;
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

public class MyMessageActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ListView>{

	private TitleBar titleBar;
	private PullToRefreshListView lv_mymessage;
	private MyMessageAdapter messageAdapter;
	private ArrayList<HashMap<String, String>> list;
	
	/**
	 * Number of the last requested page; starts at 1.
	 */
	private int pageIndex = 1;
	private String uid,token;
	private boolean flag = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mymessage);
		init();
		getinfoFromNetWork();
		setListener();
	}

	private void init() {
		titleBar = (TitleBar) findViewById(R.id.title_bar);
		lv_mymessage = (PullToRefreshListView) findViewById(R.id.lv_mymessage);
		list = new ArrayList<HashMap<String,String>>();
		// Mode BOTH enables both pull directions, which call the two refresh callbacks below.
		lv_mymessage.setMode(PullToRefreshBase.Mode.BOTH);
		messageAdapter = new MyMessageAdapter(this, list);
		lv_mymessage.setAdapter(messageAdapter);
	}

	private void setListener() {
		titleBar.setTopBarClickListener(this);
		//上拉下拉刷新监听
		lv_mymessage.setOnRefreshListener(this);
		
	}

	// 获取从服务器拿到的数据
	private void getinfoFromNetWork() {
		// uid and token are kept in fields because the pull handlers send them directly, without
		// checking the network or showing the wait dialog.
		uid = UserInfoUtil.init(this).getUserInfo().getUid();
		token = UserInfoUtil.init(this).getUserInfo().getUsertoken();
		// 判断网络是否可用
		if (Utils.isNetworkConnected(this)) {
			if (Utils.noArrayNull(uid, token)) {
				showWaitDialog();
				RequestMethod.MessageRecord(this, uid, token, pageIndex);
			}
		} else {
			ToastUtil.makeShortText(this, "请检查网络！");
		}
	}
	
	/**
	 * 下拉刷新
	 */
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Page one replaces the current rows. For example, after paging to 3, a pull-down sends
		// page 1, and the reply clears every row before adding.
		flag = true;
		pageIndex = 1;
		RequestMethod.MessageRecord(this, uid, token, pageIndex);
	}
	/**
	 * 上拉加载
	 */
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		flag = false;
		// The page number goes up before the request. After the first load, the first pull-up asks
		// for page 2; a failed request rolls it back.
		pageIndex++;
		RequestMethod.MessageRecord(this, uid, token, pageIndex);
	}
	
	@Override
	public void result(String data,boolean state,int method){
		super.result(data, state, method);
		switch (method) {
		case HttpStaticApi.HTTP_MESSAGE:
			Bundle bundle = ParserUtil.parserMessage(data);
			if (state) {
				ArrayList<HashMap<String, String>> alllist = (ArrayList<HashMap<String, String>>) bundle
						.getSerializable("list");
				// An empty page leaves the list and pageIndex unchanged and only shows the
				// end-of-data message. The refresh indicator is stopped on every path.
				if (alllist.size() > 0) {
					if(flag){
						list.clear();
					}
					list.addAll(alllist);
					messageAdapter.notifyDataSetChanged();
					
				} else {
					ToastUtil.makeShortText(this, "数据加载完毕");
				}
				lv_mymessage.onRefreshComplete();

			} else {
				lv_mymessage.onRefreshComplete();
				if (!flag && pageIndex > 1) {
					pageIndex--;
				}
				String message = bundle.getString(ParserUtil.MESSAGE);
				ToastUtil.makeShortText(this, message);
			}
			break;

		default:
			break;
		}
	}

}
