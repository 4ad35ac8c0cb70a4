/*
 * Shows the community's notices in a paged pull-to-refresh list. onCreate builds the list and
 * adapter, sends page 1 for the stored uid, token and community, and then registers the listeners.
 * A pull-down reloads page 1 and replaces the list; a pull-up asks for the next page and appends
 * it. ParserUtil turns each reply into a bundle that holds a "list" of string maps on success or a
 * message on failure.
 */
package cn.dranoren.app.tnwy.main;

import android.os.Bundle;
import android.widget.ListView;

import cn.dranoren.app.tnwy.R;
import cn.dranoren.app.tnwy.adapter.NoticeAdapter;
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

public class NoticeAnnouncementActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ListView> {

    private ArrayList<HashMap<String, String>> list;
    private PullToRefreshListView lv_notice;
    private NoticeAdapter noticeAdapter;
    private TitleBar titleBar;
    private String uid;
    private String token;
    private String communityid;
    private int pageIndex = 1;
    /**
     * True after a pull-down, so its reply replaces the list; false for the first load and for
     * pull-ups, whose replies are appended.
     */
    private boolean flag = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice_anouncement);
        init();
        getinfoFromNetWork();
        setListener();
    }

    private void init() {
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        lv_notice = (PullToRefreshListView) findViewById(R.id.lv_notice);
        lv_notice.setMode(PullToRefreshBase.Mode.BOTH);
        list = new ArrayList<HashMap<String, String>>();
        noticeAdapter = new NoticeAdapter(this, list);
        lv_notice.setAdapter(noticeAdapter);
    }

    private void setListener() {
        titleBar.setTopBarClickListener(this);
        lv_notice.setOnRefreshListener(this);
    }

    private void getinfoFromNetWork() {
        UserInfoUtil userInfoUtil = UserInfoUtil.init(this);
        uid = userInfoUtil.getUserInfo().getUid();
        token = userInfoUtil.getUserInfo().getUsertoken();
        communityid = userInfoUtil.getUserInfo().getCommunity();
        if (Utils.isNetworkConnected(this)) {
            // Unlike the home page, this request also needs a community id, and nothing is sent
            // without one.
            if (Utils.noArrayNull(uid, token, communityid)) {
                showWaitDialog();
                RequestMethod.NoticeAnnouncement(this, uid, token, communityid, pageIndex);
            }
        } else {
            ToastUtil.makeShortText(this, "请检查网络！");
        }
    }


    @Override
    public void result(String data, boolean state, int method) {
        super.result(data, state, method);
        switch (method) {
            case HttpStaticApi.HTTP_NoticeAnnouncement://小区公告
                // The bundle is parsed before the state check, because both outcomes read from it.
                Bundle bundle = ParserUtil.parserNoticeAnnouncement(data);
                if (state) {
                    ArrayList<HashMap<String, String>> alllist = (ArrayList<HashMap<String, String>>) bundle.getSerializable("list");
                    if (flag) {
                        list.clear();
                    }
                    list.addAll(alllist);
                    noticeAdapter.notifyDataSetChanged();
                    // The refresh is ended on both outcomes, so the list header never stays
                    // spinning after a reply.
                    lv_notice.onRefreshComplete();
                } else {
                    // On failure, the parser's message is shown instead; a failed pull-up page is
                    // asked for again by the next pull-up.
                    if (!flag) {
                        pageIndex--;
                    }
                    String message = bundle.getString(ParserUtil.MESSAGE);
                    ToastUtil.makeShortText(NoticeAnnouncementActivity.this, message);
                    lv_notice.onRefreshComplete();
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
        RequestMethod.NoticeAnnouncement(this, uid, token, communityid, pageIndex);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        flag = false;
        // Each pull-up asks for the page after the last one, for example 2 after 1.
        pageIndex++;
        RequestMethod.NoticeAnnouncement(this, uid, token, communityid, pageIndex);
    }
}
