/*
 * Lists community messages page by page in a pull-to-refresh list and opens a message's detail
 * page when a row is tapped. getinfoFromNetWork reads uid, token and community from the stored
 * user and sends the first request. The pull handlers reuse those fields, so getinfoFromNetWork
 * has to run first. pageIndex and flag carry the page number, and whether the request was a
 * pull-down, into result(). result() then either replaces or appends rows in the list that it
 * shares with the adapter.
 */
package cn.dranoren.app.tnwy.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.dranoren.app.tnwy.R;
import cn.dranoren.app.tnwy.adapter.CellInformationAdapter;
import cn.dranoren.app.tnwy.base.BaseActivity;
import cn.dranoren.app.tnwy.http.ParserUtil;
import cn.dranoren.app.tnwy.http.HttpStaticApi;
import cn.dranoren.app.tnwy.http.RequestMethod;
import cn.dranoren.app.tnwy.listener.MyClicker;
import cn.dranoren.app.tnwy.myview.TitleBar;
import cn.dranoren.app.tnwy.util.ToastUtil;
import cn.dranoren.app.tnwy.util.UserInfoUtil;
import cn.dranoren.app.tnwy.util.Utils;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;

public class CellInformationActivity extends BaseActivity implements AdapterView.OnItemClickListener,
        PullToRefreshBase.OnRefreshListener2<ListView>, MyClicker {

    private TitleBar titleBar;
    private PullToRefreshListView lv_cell_information;

    private CellInformationAdapter informationAdapter;

    private String uid;
    private String communityid;
    private String token;
    /**
     * Page number of the most recent request, starting at 1.
     */
    private int pageIndex = 1;
    /**
     * True while the pending request came from a pull-down, so rows are replaced. False for the
     * first load and for pull-ups, so rows are appended.
     */
    private boolean flag = false;
    private ArrayList<HashMap<String, String>> list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cell_information);

        init();
        setListener();
        getinfoFromNetWork();
    }

    private void init() {
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        lv_cell_information = (PullToRefreshListView) findViewById(R.id.lv_cell_information);
        // BOTH turns on pull-down refresh and pull-up load-more.
        lv_cell_information.setMode(PullToRefreshBase.Mode.BOTH);
        list = new ArrayList<>();

        // The adapter holds this same list object, so result() edits list in place and then
        // notifies the adapter.
        informationAdapter = new CellInformationAdapter(this, list);
        lv_cell_information.setAdapter(informationAdapter);
    }

    private void setListener() {
        titleBar.setTopBarClickListener(this);
        informationAdapter.setOnClickListener(this);
        lv_cell_information.setOnItemClickListener(this);
        lv_cell_information.setOnRefreshListener(this);
    }

    private void getinfoFromNetWork() {
        UserInfoUtil infoUtil = UserInfoUtil.init(this);
        uid = infoUtil.getUserInfo().getUid();
        token = infoUtil.getUserInfo().getUsertoken();
        communityid = infoUtil.getUserInfo().getCommunity();
        if (Utils.isNetworkConnected(this)) {
            // When this check fails, nothing is sent and no message is shown.
            if (Utils.noArrayNull(uid, token, communityid)) {
                // The wait dialog appears only for this first load; pull requests rely on the
                // list's own indicator.
                showWaitDialog();
                RequestMethod.messagelist(this, this, uid, token, communityid, pageIndex);
            }
        } else {
            ToastUtil.makeShortText(this, "请检查网络！");
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, CellInfoDetailActivity.class);
        // List positions here run one ahead of row indexes, so position 1 opens row 0.
        HashMap<String, String> map = list.get(position - 1);
        // The message id is passed on as a string, and CellInfoDetailActivity parses it to an int.
        intent.putExtra("id", map.get(ParserUtil.MESSAGE_ID));
        startActivity(intent);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        flag = true;
        // Restarts paging from page 1 while keeping the same uid, token and community as the first
        // load.
        pageIndex = 1;
        RequestMethod.messagelist(this, this, uid, token, communityid, pageIndex);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        flag = false;
        // pageIndex advances before the response arrives; result() steps it back when the page fails
        // or comes back empty, so the next pull-up asks for it again.
        pageIndex += 1;
        RequestMethod.messagelist(this, this, uid, token, communityid, pageIndex);
    }

    @Override
    public void result(String result, boolean state, int method) {
        // super.result runs first for every response, before the method switch.
        super.result(result, state, method);
        switch (method) {
            // response to the message list request
            case HttpStaticApi.HTTP_MESSAGELIST:
                // The response is parsed before state is checked, because both branches read this
                // bundle: "list" on success and the MESSAGE text on failure.
                Bundle bundle = ParserUtil.parserCellInformation(result);
                if (state) {
                    ArrayList<HashMap<String, String>> alllist = (ArrayList<HashMap<String, String>>)
                            bundle.getSerializable("list");

                    // An empty page leaves the current rows untouched, even on a pull-down, and
                    // shows the "all loaded" toast instead; after a pull-up it is asked for again.
                    if(alllist.size()>0){
                        // A pull-down replaces the rows; the first load and pull-ups append to
                        // them.
                        if (this.flag) {
                            list.clear();
                        }
                        list.addAll(alllist);
                        informationAdapter.notifyDataSetChanged();
                    }else {
                        if (!this.flag) {
                            // Example: a pull-up from page 3 asks for page 4, and an empty reply
                            // brings pageIndex back to 3.
                            pageIndex -= 1;
                        }
                        ToastUtil.makeShortText(this,"数据加载完毕");
                    }


                    // Both branches end the pull animation, so the list accepts another pull.
                    lv_cell_information.onRefreshComplete();
                } else {
                    if (!this.flag) {
                        pageIndex -= 1;
                    }
                    String message = bundle.getString(ParserUtil.MESSAGE);
                    ToastUtil.makeShortText(this, message);
                    lv_cell_information.onRefreshComplete();
                }

                break;
        }
    }


    @Override
    public void doWork(View view, int type, int position) {

    }
}
