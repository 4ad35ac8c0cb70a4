/*
 * Shows a paged, pull-to-refresh list of the current user's repair records, requested with the
 * same fixed status argument 2 on every call. The first load appends page 1. Pulling down resets
 * to page 1 and replaces the list; pulling up asks for the next page and appends it. result
 * applies each response according to flag. Tapping a row opens its detail, and the adapter's
 * button opens EstimateActivity, which calls commentSuccess back through the static instance to
 * mark the commented row.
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
import cn.dranoren.app.tnwy.adapter.FixedAdapter;
import cn.dranoren.app.tnwy.base.BaseFragment;
import cn.dranoren.app.tnwy.http.HttpStaticApi;
import cn.dranoren.app.tnwy.http.ParserUtil;
import cn.dranoren.app.tnwy.http.RequestListener;
import cn.dranoren.app.tnwy.http.RequestMethod;
import cn.dranoren.app.tnwy.util.ToastUtil;
import cn.dranoren.app.tnwy.util.UserInfoUtil;
import cn.dranoren.app.tnwy.util.Utils;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 描述：维修管理-待评价
 */
public class FixedFragment extends BaseFragment implements AdapterView.OnItemClickListener, FixedAdapter.OnItemsClickListener, PullToRefreshBase.OnRefreshListener2<ListView>, RequestListener {

    View view = null;
    private PullToRefreshListView lv_fixed;
    private FixedAdapter fixedAdapter;
    private ArrayList<HashMap<String, String>> list;
    /**
     * Lets EstimateActivity reach this list; it is set in init and cleared in onDestroy.
     */
    public static FixedFragment instance = null;
    /**
     * Kept from the first load so that the refresh handlers reuse them without reading stored user
     * info again.
     */
    private String uid, token;
    /**
     * 1-based number of the page last requested.
     */
    private int pageIndex = 1;
    /**
     * True means the next page replaces the list; false means it is appended.
     */
    private boolean flag = false;
    /**
     * Index into list of the row last tapped, by either onItemClick or onItemsClick;
     * commentSuccess updates that row.
     */
    private int current_position;


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_fixed, null);
        init();
        getinfoFromNetWork();
        setListener();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A closed list no longer takes comment results (EstimateActivity checks for null).
        instance = null;
    }

    private void init() {
        instance = this;
        lv_fixed = (PullToRefreshListView) view.findViewById(R.id.lv_fixed);
        // BOTH enables pull-down, which reloads page 1, and pull-up, which loads the next page.
        lv_fixed.setMode(PullToRefreshBase.Mode.BOTH);
        list = new ArrayList<>();
        fixedAdapter = new FixedAdapter(context, list);
        fixedAdapter.setOnItemsClickListener(this);
        lv_fixed.setAdapter(fixedAdapter);
    }

    private void setListener() {
        lv_fixed.setOnItemClickListener(this);
        lv_fixed.setOnRefreshListener(this);
    }

    private void getinfoFromNetWork() {
        UserInfoUtil userInfoUtil = UserInfoUtil.init(context);
        uid = userInfoUtil.getUserInfo().getUid();
        token = userInfoUtil.getUserInfo().getUsertoken();
        if (Utils.isNetworkConnected(context)) {
            if (Utils.noArrayNull(uid, token)) {
                showWaitDialog();
                // The first load runs with flag false and pageIndex 1, so page 1 is appended to
                // the empty list.
                RequestMethod.MyRepair(context, this, uid, token, 2, pageIndex);
            }
        } else {
            ToastUtil.makeShortText(context, "请检查网络！");
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The pull-to-refresh ListView counts its refresh header as position 0, so tapped position
        // 1 is list index 0. onItemsClick, by contrast, uses its position unchanged.
        current_position = position - 1;
        Intent intent = new Intent(context, RepairDetailActivity.class);
        HashMap<String, String> map = list.get(current_position);
        // The RID value must parse as a decimal int, or Integer.valueOf throws
        // NumberFormatException.
        intent.putExtra("rid", Integer.valueOf(map.get(ParserUtil.RID)));
        startActivity(intent);
    }

    @Override
    public void onItemsClick(int position) {
        current_position = position;
        Intent intent = new Intent(context, EstimateActivity.class);
        HashMap<String, String> map = list.get(current_position);
        intent.putExtra("rid", Integer.valueOf(map.get(ParserUtil.RID)));
        startActivity(intent);
    }


    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        flag = true;
        pageIndex = 1;
        // Unlike the first load, pull requests do not check the network or show the wait dialog.
        RequestMethod.MyRepair(context, this, uid, token, 2, pageIndex);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        flag = false;
        // Incremented before the request; a failed request rolls it back so the next pull-up asks
        // for the same page again.
        pageIndex++;
        RequestMethod.MyRepair(context, this, uid, token, 2, pageIndex);
    }


    @Override
    public void result(String data, boolean state, int method) {
        super.result(data, state, method);
        switch (method) {
            case HttpStaticApi.HTTP_MYREPAIR:
                Bundle bundle = ParserUtil.parserMyRepair(data);
                if (state) {
                    ArrayList<HashMap<String, String>> alllist = (ArrayList<HashMap<String, String>>) bundle.getSerializable("list");
                    // An empty page on a pull-down empties the list; on a pull-up it leaves it as it is.
                    if (alllist.size() > 0) {
                        if (flag) {
                            list.clear();
                        }
                        list.addAll(alllist);
                        fixedAdapter.notifyDataSetChanged();
                    } else {
                        if (flag) {
                            list.clear();
                            fixedAdapter.notifyDataSetChanged();
                        }
                        ToastUtil.makeShortText(context, "数据加载完毕");
                    }
                    // Ends the refresh indicator on success as well as on failure, so the list can
                    // be pulled again.
                    lv_fixed.onRefreshComplete();
                } else {
                    lv_fixed.onRefreshComplete();
                    // Example: pageIndex is 2, pull-up makes it 3, the request fails, and it
                    // returns to 2. A failed pull-down leaves it at 1.
                    if (!flag && pageIndex > 1) {
                        pageIndex--;
                    }
                    String msg = bundle.getString(ParserUtil.MESSAGE);
                    ToastUtil.makeShortText(context, msg);
                }
                break;
        }
    }

    public void commentSuccess() {
        // Sets the status field of the row at current_position to "6" and redraws. That row is
        // whichever one was tapped last before the comment was sent.
        list.get(current_position).put(ParserUtil.STATUE, "6");
        fixedAdapter.notifyDataSetChanged();
    }
}
