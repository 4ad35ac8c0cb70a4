/*
 * Shows a paged forum list for the stored user's community. After its view is made it builds an
 * empty list and adapter, then asks for page 1. Pull-down resets to page 1 and sets isRefresh so
 * the reply replaces the list. Pull-up moves pageIndex forward so the reply is appended. A failed
 * pull-up moves it back. Tapping an entry opens its detail screen for a result, and the returned
 * comment count is written back into that entry.
 */
package cn.dranoren.app.tnwy.property;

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
import cn.dranoren.app.tnwy.util.GsonUtil;
import cn.dranoren.app.tnwy.util.ToastUtil;
import cn.dranoren.app.tnwy.util.UserInfoUtil;
import cn.dranoren.app.tnwy.util.Utils;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Description：论坛界面
 */
public class AllFourmFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener2<ListView>, AdapterView.OnItemClickListener {
    /**
     * Request code matched in onActivityResult.
     */
    private static final int REQUEST_CODE_DETAIL = 0x00;
    private PullToRefreshListView lv_forum;
    private ForumAdapter forumAdapter;
    private List<ForumBean.ListEntity> list;
    /**
     * Next page to request, counted from 1. Example: at page 3 a pull-up asks for 4; if that fails
     * it drops back to 3, and the next pull-up asks for 4 again.
     */
    private int pageIndex = 1;
    private String uid;
    private String token;
    private String comunity;
    /**
     * Index into list, not the ListView position; set on each tap and read when the detail screen
     * returns.
     */
    private int currentPosition;
    /**
     * Written by the pull handlers and read in result to choose between replacing and appending,
     * and whether to roll back pageIndex.
     */
    private boolean isRefresh = false;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_participate, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        init(view);
        setListener();
        // Must follow init, since result writes into the list and adapter that init builds; it
        // also fills uid, token and comunity for the pull handlers.
        getinfoFromNetWork();
    }

    private void getinfoFromNetWork() {
        UserInfoUtil userInfoUtil = UserInfoUtil.init(getActivity());
        // The user's ids are read only here and cached in fields; later pulls reuse them.
        uid = userInfoUtil.getUserInfo().getUid();
        token = userInfoUtil.getUserInfo().getUsertoken();
        comunity = userInfoUtil.getUserInfo().getCommunity();
        if (Utils.isNetworkConnected(getActivity())) {
            // Neither the wait dialog nor the request happens unless Utils.noArrayNull accepts uid
            // and token.
            if (Utils.noArrayNull(uid, token)) {
                showWaitDialog();
                RequestMethod.discusslist(context, AllFourmFragment.this, uid, token, comunity, 1, pageIndex);
            }
        } else {
            ToastUtil.makeShortText(getActivity(), "请检查网络！");
        }

    }

    private void init(View view) {
        lv_forum = (PullToRefreshListView) view.findViewById(R.id.lv_remind);
        // BOTH turns on pull-down and pull-up, which call the two refresh handlers below.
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
        // The spinner is stopped for every reply, success or failure, before the data is parsed.
        if (lv_forum != null && lv_forum.isRefreshing()) {
            lv_forum.onRefreshComplete();
        }
        switch (method) {
            case HttpStaticApi.HTTP_DISCUSSLIST:
                // A null bean is treated like a failed state.
                ForumBean forumBean = GsonUtil.GsonToBean(data, ForumBean.class);
                if (forumBean != null && forumBean.getState() == 1) {
                    // isRefresh is false on the first load, so the first page is appended to the empty
                    // list.
                    if (isRefresh) {
                        list.clear();
                    }
                    if (forumBean.getList() != null && forumBean.getList().size() > 0) {
                        list.addAll(forumBean.getList());
                    }
                    // A successful but empty page still redraws; on a pull-up the list stays the
                    // same and pageIndex stays advanced.
                    forumAdapter.notifyDataSetChanged();
                } else {
                    // A failed pull-up gives its page back, so the next pull-up asks for it again.
                    if (!isRefresh) {
                        pageIndex--;
                    }
                    if (forumBean != null) {
                        ToastUtil.makeShortText(context, forumBean.getMessage());
                    }
                }
                break;
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        isRefresh = true;
        pageIndex = 1;
        RequestMethod.discusslist(context, AllFourmFragment.this, uid, token, comunity, 1, pageIndex);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        isRefresh = false;
        // The index advances before the request; a failed reply takes it back.
        pageIndex++;
        RequestMethod.discusslist(context, AllFourmFragment.this, uid, token, comunity, 1, pageIndex);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // List positions are one ahead of list indices, so a tap at position 1 opens entry 0.
        currentPosition = position - 1;
        Intent intent = new Intent(context, ForumDetailActivity.class);
        intent.putExtra("forumBean", list.get(position - 1));
        startActivityForResult(intent, REQUEST_CODE_DETAIL);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_DETAIL:
                // The count returned by the detail screen replaces the tapped entry's comment
                // count, and the list is redrawn.
                list.get(currentPosition).setComments(String.valueOf(data.getStringExtra("comment_count")));
                forumAdapter.notifyDataSetChanged();
                break;
        }
    }


}
