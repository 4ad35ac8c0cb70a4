/*
 * Shows the user's parcel notices in a list that pages both ways and lets the user delete a
 * long-pressed notice after confirming. onCreate loads page 1. Pull-down reloads page 1 and
 * replaces the rows, while pull-up asks for the next page and appends it; flag tells result which
 * case answered. A long press stores the row in currentPosition and shows delete_dialog, ok sends
 * the delete for that row, and result removes the row from list when the server reports success.
 */
package cn.dranoren.app.tnwy.main;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.dranoren.app.tnwy.R;
import cn.dranoren.app.tnwy.adapter.NoticeAdapter;
import cn.dranoren.app.tnwy.base.BaseActivity;
import cn.dranoren.app.tnwy.http.ParserUtil;
import cn.dranoren.app.tnwy.http.HttpStaticApi;
import cn.dranoren.app.tnwy.http.RequestMethod;
import cn.dranoren.app.tnwy.myview.MyDialog;
import cn.dranoren.app.tnwy.myview.TitleBar;
import cn.dranoren.app.tnwy.util.PullToRefreshViewUtils;
import cn.dranoren.app.tnwy.util.ToastUtil;
import cn.dranoren.app.tnwy.util.UserInfoUtil;
import cn.dranoren.app.tnwy.util.Utils;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;

/** 快递通知 */
public class RemindParcelActivity extends BaseActivity implements
		PullToRefreshBase.OnRefreshListener2<ListView>, MyDialog.ItemClickListener,
		AdapterView.OnItemLongClickListener {
	private TitleBar titleBar;
	private String uid;
	private String token;
	private ArrayList<HashMap<String, String>> list;
	private PullToRefreshListView lv_remind;
	private NoticeAdapter noticeAdapter;
	/**
	 * The last page asked for; flag true means the next answer replaces the rows instead of
	 * appending.
	 */
	private int pageIndex = 1;
	private boolean flag = false;
	private int currentPosition;
	private MyDialog delete_dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_remind_parcel);
		init();
		// uid and token are stored here and reused by the pull handlers and the delete.
		getinfoFromNetWork();
		setListener();
	}

	/** 网络获取消息 */
	private void getinfoFromNetWork() {
		UserInfoUtil userInfoUtil = UserInfoUtil.init(this);
		uid = userInfoUtil.getUserInfo().getUid();
		token = userInfoUtil.getUserInfo().getUsertoken();
		if (Utils.isNetworkConnected(this)) {
			// Nothing is loaded without both user id and token; the wait dialog is shown only for
			// this first load.
			if (Utils.noArrayNull(uid, token)) {
				showWaitDialog();
				RequestMethod.RemindParcel(this, uid, token, pageIndex);
			}
		}else {
			ToastUtil.makeShortText(this, "请检查网络！");
		}
	}

	private void init() {
		titleBar = (TitleBar) findViewById(R.id.title_bar);
		lv_remind = (PullToRefreshListView) findViewById(R.id.lv_remind);
		// BOTH turns on pull-down and pull-up.
		lv_remind.setMode(PullToRefreshBase.Mode.BOTH);    //设置刷新模式
		PullToRefreshViewUtils.setText(lv_remind);
		list = new ArrayList<HashMap<String, String>>();
		noticeAdapter = new NoticeAdapter(this, list);
		lv_remind.setAdapter(noticeAdapter);
	}

	private void setListener() {
		titleBar.setTopBarClickListener(this);
		lv_remind.setOnRefreshListener(this);
		// ok and result subtract one from the positions reported here to get the index in list.
		lv_remind.getRefreshableView().setOnItemLongClickListener(this);
	}

	@Override
	public void result(String data, boolean state, int method) {
		super.result(data, state, method);
		Bundle bundle;
		switch (method) {
			case HttpStaticApi.HTTP_REMINDPARCEL:
				bundle = ParserUtil.parserNoticeAnnouncement(data);
				if (state) {
					ArrayList<HashMap<String, String>> alllist = (ArrayList<HashMap<String, String>>) bundle
							.getSerializable("list");
					// For example, a pull-down sets flag, so page 1 replaces the rows; a pull-up
					// to page 3 adds its rows after the current ones.
					if (flag) list.clear();
					list.addAll(alllist);
					noticeAdapter.notifyDataSetChanged();
					lv_remind.onRefreshComplete();
				} else {
					// A failed pull-up page is asked for again by the next pull-up.
					if (!flag) pageIndex--;
					String message = bundle.getString(ParserUtil.MESSAGE);
					ToastUtil.makeShortText(this, message);
					lv_remind.onRefreshComplete();
				}
				break;
			case HttpStaticApi.HTTP_DELPACKAGE:
				bundle = ParserUtil.parserBase(data);
				// Success is read from the parsed STATE being 1, not from the state argument.
				if(bundle.getInt(ParserUtil.STATE) == 1){
					ToastUtil.makeShortText(this, "删除成功");
					// A long press at position 3 removes list entry 2, the same entry ok() sent
					// for deletion.
					list.remove(currentPosition - 1);
					noticeAdapter.notifyDataSetChanged();
				}else {
					ToastUtil.makeShortText(this, bundle.getString(ParserUtil.MESSAGE));
				}
				break;
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		flag = true;
		pageIndex = 1;
		RequestMethod.RemindParcel(this, uid, token, pageIndex);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		flag = false;
		// Incremented before the request; a failed answer steps it back in result.
		pageIndex++;
		RequestMethod.RemindParcel(this, uid, token, pageIndex);
	}

	public void showDialog() {
		if (delete_dialog == null) {
			delete_dialog = new MyDialog(this,"是否确认删除?",R.style.MyDialog);
			delete_dialog.setItemClickListener(this);
		}
		delete_dialog.show();
	}

	@Override
	public void ok() {
		// The confirmation closes first; without a network the row stays and only a toast is
		// shown.
		dimissDialog();
		if(Utils.isNetworkConnected(this)){
			showWaitDialog();
			HashMap<String, String> map = list.get(currentPosition - 1);
			RequestMethod.delpackage(this,this,uid,token,map.get(ParserUtil.ID));
		}else {
			ToastUtil.makeShortText(this,"请检查网络！");
		}
	}

	@Override
	public void cancel() {

	}

	private void dimissDialog() {
		if (delete_dialog != null && delete_dialog.
				isShowing()) {
			delete_dialog.dismiss();
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		currentPosition = position;
		showDialog();
		// Returning false does not consume the long press.
		return false;
	}
}
