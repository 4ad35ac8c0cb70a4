/*
 * Shows the forum posts the user has joined as a paged pull-to-refresh list, and loads page 1 once
 * the view is created. A pull-down sets flag and resets to page 1, so the reply replaces the list.
 * A pull-up clears flag and asks for the next page, so the reply is appended. getinfoFromNetWork
 * reads uid and token, and both pulls reuse them. Tapping a row opens its detail for a result, and
 * the comment count that comes back is written into that same row.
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
import cn.dranoren.app.tnwy.adapter.ForumAdapter;
import cn.dranoren.app.tnwy.base.BaseFragment;
import cn.dranoren.app.tnwy.bean.ForumBean;
import cn.dranoren.app.tnwy.http.HttpStaticApi;
import cn.dranoren.app.tnwy.http.RequestMethod;
import cn.dranoren.app.tnwy.property.ForumDetailActivity;
import cn.dranoren.app.tnwy.util.GsonUtil;
import cn.dranoren.app.tnwy.util.ToastUtil;
import cn.dranoren.app.tnwy.util.UserInfoUtil;
import cn.dranoren.app.tnwy.util.Utils;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class MyJoinForumFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener2<ListView>,
		AdapterView.OnItemClickListener {

	private PullToRefreshListView lv_forum;
	private List<ForumBean.ListEntity> list;
	private ForumAdapter forumAdapter;
	private String uid;
	private String token;
	/**
	 * Page sent with the latest request; pull-down sets it to 1 and pull-up increases it by one.
	 */
	private int pageIndex = 1;
	/**
	 * True when the latest request was a pull-down, so its reply replaces the list; false for the
	 * first load and for pull-ups, whose replies are appended.
	 */
	private boolean flag = false;

	@Override
	public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_participate, null);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// init must come first, because the reply writes into the list and adapter that it
		// creates.
		init(view);
		getinfoFromNetWork();
		setListener();
	}

	private void getinfoFromNetWork() {
		UserInfoUtil userInfoUtil = UserInfoUtil.init(getActivity());
		uid = userInfoUtil.getUserInfo().getUid();
		token = userInfoUtil.getUserInfo().getUsertoken();
		if (Utils.isNetworkConnected(getActivity())) {
			if (Utils.noArrayNull(uid, token)) {
				showWaitDialog();
				RequestMethod.myjoin(context, this, uid, token, pageIndex);
			}
		} else {
			ToastUtil.makeShortText(getActivity(), "请检查网络！");
		}
	}

	private void init(View view) {
		lv_forum = (PullToRefreshListView) view.findViewById(R.id.lv_remind);
		lv_forum.setMode(PullToRefreshBase.Mode.BOTH);
		// The pager rebuilds this view after the page was two away: start again at page 1.
		pageIndex = 1;
		list = new ArrayList<>();
		forumAdapter = new ForumAdapter(context, list);
		lv_forum.setAdapter(forumAdapter);
	}

	private void setListener() {
		lv_forum.setOnRefreshListener(this);
		lv_forum.setOnItemClickListener(this);
	}

	@Override
	public void result(String data, boolean state, int method) {
		super.result(data, state, method);
		// Any reply ends a running refresh, whether it succeeded or failed.
		if (lv_forum != null && lv_forum.isRefreshing()) {
			lv_forum.onRefreshComplete();
		}
		switch (method) {
		case HttpStaticApi.HTTP_MYJOIN://我参与的论坛
			ForumBean forumBean = GsonUtil.GsonToBean(data, ForumBean.class);
			// Only state 1 counts as success; a reply that does not parse is handled as a failure
			// without a message.
			if (forumBean != null && forumBean.getState() == 1) {
				if (flag) {
					list.clear();
				}
				if (forumBean.getList() != null && forumBean.getList().size() > 0) {
					list.addAll(forumBean.getList());
				}
				forumAdapter.notifyDataSetChanged();
			} else {
				// A failed pull-up gives its page back, so the next pull-up asks for it again.
				if (!flag) {
					pageIndex--;
				}
				if (forumBean != null) {
					ToastUtil.makeShortText(context, forumBean.getMessage());
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		flag = true;
		pageIndex = 1;
		RequestMethod.myjoin(context, this, uid, token, pageIndex);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		flag = false;
		// Pull-up advances the page, for example from 1 to 2, and appends the results; a failed reply
		// takes it back.
		pageIndex++;
		RequestMethod.myjoin(context, this, uid, token, pageIndex);
	}

	private static final int REQUEST_CODE_DETAIL = 0;
	/**
	 * List index of the row last opened; onActivityResult writes the returned count into this row.
	 */
	private int currentPosition;

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// 列表带有下拉刷新头部，位置需减一
		currentPosition = position - 1;
		Intent intent = new Intent(context, ForumDetailActivity.class);
		// The row's entry is passed to the detail screen under the extra "forumBean".
		intent.putExtra("forumBean", list.get(position - 1));
		startActivityForResult(intent, REQUEST_CODE_DETAIL);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent
			data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// The detail screen's "comment_count" extra replaces the stored comment count, and the
		// adapter redraws the row.
		case REQUEST_CODE_DETAIL:
			list.get(currentPosition).setComments(String.valueOf(data.getStringExtra
					("comment_count")));
			forumAdapter.notifyDataSetChanged();
			break;
		default:
			break;
		}
	}
}
