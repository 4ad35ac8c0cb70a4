/*
 * Lists store entries for the user's community in a pull-to-refresh list under an extra header.
 * Tapping a row opens a store detail page, and a confirm dialog offers to dial the store's phone
 * number. getinfoFromNetWork reads uid, token and community from the stored user, shows the
 * community name and sends the first page request; the pull handlers reuse those fields. result()
 * merges each page into the list it shares with the adapter, using pageIndex and flag to know
 * which page arrived and whether to replace or append. The phone flow takes two steps:
 * onItemsClick stores telephone and shows the dialog, and ok() dials that stored number.
 */
package cn.dranoren.app.tnwy.main;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.dranoren.app.tnwy.R;
import cn.dranoren.app.tnwy.adapter.CommunityNearAdapter;
import cn.dranoren.app.tnwy.adapter.FixedAdapter;
import cn.dranoren.app.tnwy.base.BaseActivity;
import cn.dranoren.app.tnwy.http.ParserUtil;
import cn.dranoren.app.tnwy.http.HttpStaticApi;
import cn.dranoren.app.tnwy.http.RequestMethod;
import cn.dranoren.app.tnwy.myview.OrderDialog;
import cn.dranoren.app.tnwy.myview.TitleBar;
import cn.dranoren.app.tnwy.util.ToastUtil;
import cn.dranoren.app.tnwy.util.UserInfoUtil;
import cn.dranoren.app.tnwy.util.Utils;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;

public class CommunityPeripheryActivity extends BaseActivity implements FixedAdapter.OnItemsClickListener, OrderDialog.ItemClickListener, AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2<ListView> {

    private TitleBar titleBar;
    private CommunityNearAdapter nearAdapter;
    private OrderDialog orderDialog;
    /**
     * Number from the row whose call button was tapped last. ok() dials it, so it must be set
     * before the dialog is confirmed.
     */
    private String telephone;
    private String uid;
    private String community;
    private String token;
    private ArrayList<HashMap<String, String>> list;
    private PullToRefreshListView lv_communities;
    private TextView tv_community;
    /**
     * Page number of the most recent request, starting at 1.
     */
    private int pageIndex = 1;
    /**
     * True while a pull-down request is pending, so result() clears the rows before adding. False
     * for the first load and for pull-ups.
     */
    private boolean flag = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_community_periphery);

        init();
        // Runs before setListener and fills in uid, token and community, which the refresh
        // handlers reuse. The first request goes out before any listener is attached.
        getinfoFromNetWork();
        setListener();

    }

    private void init() {
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        lv_communities = (PullToRefreshListView) findViewById(R.id.lv_communities);
        tv_community = (TextView) findViewById(R.id.tv_community);
        lv_communities.setMode(PullToRefreshBase.Mode.BOTH);

        // The code below treats list position 1 as this header and maps rows starting at position
        // 2.
        View headerView = getLayoutInflater().inflate(R.layout.lv_header, null);
        lv_communities.getRefreshableView().addHeaderView(headerView);

        list = new ArrayList<>();
        // The adapter and this activity share the same list object; result() changes it in place
        // and then notifies the adapter.
        nearAdapter = new CommunityNearAdapter(this, list);
        // Call-button taps come back through onItemsClick with the adapter's own index, which
        // needs no header offset.
        nearAdapter.setOnItemsClickListener(this);
        lv_communities.setAdapter(nearAdapter);

        orderDialog = new OrderDialog(this, R.style.MyDialog);
        Window window = orderDialog.getWindow();
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // Sets a y offset of -140 pixels on the confirm dialog's window.
        params.y = -140;
        window.setAttributes(params);
        orderDialog.setItemClickListener(this);
    }

    private void setListener() {
        titleBar.setTopBarClickListener(this);
        lv_communities.setOnItemClickListener(this);
        lv_communities.setOnRefreshListener(this);
    }

    private void getinfoFromNetWork() {
        UserInfoUtil infoUtil = UserInfoUtil.init(this);
        uid = infoUtil.getUserInfo().getUid();
        token = infoUtil.getUserInfo().getUsertoken();
        community = infoUtil.getUserInfo().getCommunity();
        tv_community.setText(infoUtil.getUserInfo().getCommunityname());
        if (Utils.isNetworkConnected(this)) {
            // If this check fails, nothing is sent and no message is shown.
            if (Utils.noArrayNull(uid, token, community)) {
                showWaitDialog();
                // Every request in this class passes the same constant 1; only pageIndex changes
                // between pages.
                RequestMethod.CommunityPerichery(this, uid, token, community, 1, pageIndex);
            }

        } else {
            ToastUtil.makeShortText(this, "请检查网络！");
        }
    }

    @Override
    public void onItemsClick(int position) {
        HashMap<String, String> map = list.get(position);
        telephone = map.get(ParserUtil.TELEPHONE);
        if (orderDialog != null) {
            orderDialog.setContent("确定拨打电话: " + telephone + "吗？");
            orderDialog.show();
        }
    }

    @Override
    public void ok() {
        // ACTION_DIAL opens the dialer with the number filled in; the user still places the call.
        Intent intent = new Intent(Intent.ACTION_DIAL);
        Uri data = Uri.parse("tel:" + telephone);
        intent.setData(data);
        startActivity(intent);
    }

    @Override
    public void cancel() {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Position 1 is the added header and opens nothing. Example: position 2 opens row 0 and
        // position 5 opens row 3.
        if (position != 1) {
            Intent intent = new Intent(this, StoreDetailActivity.class);
            HashMap<String, String> map = list.get(position - 2);
            intent.putExtra("flag", "near");
            // The detail page receives "near" as its flag and the row's ID value.
            intent.putExtra("id", map.get(ParserUtil.ID));
            startActivity(intent);
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        flag = true;
        // Restarts paging from page 1, and result() then replaces all rows with that page.
        pageIndex = 1;
       RequestMethod.CommunityPerichery(this, uid, token, community, 1, pageIndex);


    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        flag = false;
        // Example: from page 2 this asks for page 3. Unlike the first load, pull requests show no
        // wait dialog.
        pageIndex += 1;
        RequestMethod.CommunityPerichery(this, uid, token, community, 1, pageIndex);

    }

    @Override
    public void result(String result, boolean state, int method) {
        // super.result handles every response before the method switch.
        super.result(result, state, method);
        switch (method) {
            // response to the community periphery request
            case HttpStaticApi.HTTP_COMMUNITYPERIPHERY:
                // The response is parsed before state is checked, so both branches can read from
                // it.
                Bundle bundle = ParserUtil.parserCommunityPerichery(result);

                if (state) {

                    ArrayList<HashMap<String, String>> alllist = (ArrayList<HashMap<String,
                            String>>) bundle.getSerializable("list");
                    // this.flag is the refresh mode and state is request success. Unlike the
                    // message list, an empty page here still clears the rows on pull-down.
                    if (this.flag) {
                        list.clear();
                    }
                    // Example: a pull-up reply of 10 rows is appended after the current rows. An
                    // empty pull-up reply leaves pageIndex advanced, since only the failure branch
                    // steps it back.
                    list.addAll(alllist);
                    nearAdapter.notifyDataSetChanged();
                    // Ends the pull animation on success; the failure branch does the same.
                    lv_communities.onRefreshComplete();
                } else {
                    // A failed pull-up page is asked for again by the next pull-up.
                    if (!this.flag) {
                        pageIndex -= 1;
                    }
                    String message = bundle.getString(ParserUtil.MESSAGE);
                    ToastUtil.makeShortText(this, message);
                    lv_communities.onRefreshComplete();
                }
                break;
        }
    }
}
