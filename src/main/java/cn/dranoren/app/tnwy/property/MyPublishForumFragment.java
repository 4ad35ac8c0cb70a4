/*
 * Lists the signed-in user's own forum posts in a pull-to-refresh list that pages in both
 * directions, opens a post's detail on tap, and deletes a post after a long-press and a
 * confirmation. onViewCreated builds the list, wires the listeners and fetches page 1 with the
 * stored uid, token and community, and the pull handlers reuse those same fields. Every server
 * reply comes back through result, which tells list replies from delete replies by method id.
 * currentPosition is the shared list index: clicks and long-presses set it, and the delete
 * request, the delete reply and the detail screen's result all read it.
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
import cn.dranoren.app.tnwy.http.ParserUtil;
import cn.dranoren.app.tnwy.http.HttpStaticApi;
import cn.dranoren.app.tnwy.http.RequestMethod;
import cn.dranoren.app.tnwy.myview.MyDialog;
import cn.dranoren.app.tnwy.util.GsonUtil;
import cn.dranoren.app.tnwy.util.ToastUtil;
import cn.dranoren.app.tnwy.util.UserInfoUtil;
import cn.dranoren.app.tnwy.util.Utils;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class MyPublishForumFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener2<ListView>,
        MyDialog.ItemClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    /**
     * Request code for the detail screen; onActivityResult matches it to know the returned intent
     * carries a comment count.
     */
    private static final int REQUEST_CODE_DETAIL = 0;

    private PullToRefreshListView lv_forum;

    private ForumAdapter forumAdapter;

    /**
     * Backing list shared with forumAdapter; each change to it is followed by notifyDataSetChanged
     * so the list view redraws.
     */
    private List<ForumBean.ListEntity> list;
    /**
     * 页码
     */
    private int pageIndex = 1;

    private MyDialog delete_dialog;

    /**
     * Index into list, not the raw row position, of the post last tapped or long-pressed; 0 means
     * the first post.
     */
    private int currentPosition;

    private String token;
    private String uid;

    private String community;

    /**
     * False on the first load and on pull-up, true only after a pull-down; result reads it to
     * choose between replacing and appending.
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

        // Must run after init, because the reply appends to the list and adapter created there.
        getinfoFromNetWork();
    }

    private void getinfoFromNetWork() {
        UserInfoUtil userInfoUtil = UserInfoUtil.init(getActivity());

        // These fields are filled once here; the pull handlers and ok later send the same values
        // without reading them again.
        uid = userInfoUtil.getUserInfo().getUid();
        token = userInfoUtil.getUserInfo().getUsertoken();

        community = userInfoUtil.getUserInfo().getCommunity();
        if (Utils.isNetworkConnected(getActivity())) {
            // The request goes out only when connected and Utils.noArrayNull accepts uid and
            // token. The first call has pageIndex 1 and isRefresh false, so page 1 is appended to
            // the empty list.
            if (Utils.noArrayNull(uid, token)) {
                showWaitDialog();
                RequestMethod.discusslist(context, this, uid, token, community, 2, pageIndex);

            }

        } else {
            ToastUtil.makeShortText(getActivity(), "请检查网络！");
        }
    }

    private void init(View view) {
        lv_forum = (PullToRefreshListView) view.findViewById(R.id.lv_remind);
        // BOTH turns on pull-down and pull-up, which arrive as onPullDownToRefresh and
        // onPullUpToRefresh.
        lv_forum.setMode(PullToRefreshBase.Mode.BOTH);
        list = new ArrayList<>();
        forumAdapter = new ForumAdapter(context, list);
        lv_forum.setAdapter(forumAdapter);

    }

    private void setListener() {
        lv_forum.setOnRefreshListener(this);
        lv_forum.setOnItemClickListener(this);

        // The long-click listener is set on the wrapped ListView; its position, like
        // onItemClick's, is shifted down by 1 before indexing list.
        lv_forum.getRefreshableView().setOnItemLongClickListener(this);
    }

    @Override
    public void result(String data, boolean state, int method) {
        super.result(data, state, method);

        // Ends the refresh animation for every reply, successful or not, before the
        // method-specific handling.
        if (lv_forum != null && lv_forum.isRefreshing()) {
            lv_forum.onRefreshComplete();
        }

        switch (method) {
            case HttpStaticApi.HTTP_DISCUSSLIST:


                ForumBean forumBean = GsonUtil.GsonToBean(data, ForumBean.class);

                // Success means a parsed bean with state 1; a null bean takes the failure branch
                // without a toast.
                if (forumBean != null && forumBean.getState() == 1) {
                    // isRefresh is true only for a pull-down refresh, which replaces the list with page
                    // 1. A pull-up leaves isRefresh false, so the new page is appended.
                    if (isRefresh) {
                        list.clear();
                    }
                    // An empty page leaves the list as it is but still redraws, so a pull-down
                    // that returns nothing shows an empty list.
                    if (forumBean.getList() != null && forumBean.getList().size() > 0) {
                        list.addAll(forumBean.getList());
                    }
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
            case HttpStaticApi.HTTP_DELETARTICAL:
                Bundle bundle = ParserUtil.parserBase(data);
                // On success the post at currentPosition, set by the long-press that opened the
                // dialog, is removed locally instead of reloading the page.
                if (bundle.getInt(ParserUtil.STATE) == 1) {
                    ToastUtil.makeShortText(context, "删除成功");
                    list.remove(currentPosition);
                    forumAdapter.notifyDataSetChanged();
                } else {
                    ToastUtil.makeShortText(context, bundle.getString(ParserUtil.MESSAGE));
                }
                break;
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

        isRefresh = true;
        // Resetting to page 1 makes the reply replace the whole list; after pages 1 to 3 were
        // loaded, a pull-down shows page 1 only.
        pageIndex = 1;
        RequestMethod.discusslist(context, this, uid, token, community, 2, pageIndex);

    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        isRefresh = false;
        // The page number advances before the request is sent; a failed reply takes it back.
        pageIndex = pageIndex + 1;
        RequestMethod.discusslist(context, this, uid, token, community, 2, pageIndex);
    }


    public void showDialog() {

        // The dialog is built once and reused; its ok and cancel callbacks come back to this
        // fragment.
        if (delete_dialog == null) {
            delete_dialog = new MyDialog(getActivity(), "是否确认删除?", R.style.MyDialog);
            delete_dialog.setItemClickListener(this);
        }
        delete_dialog.show();
    }

    @Override
    public void ok() {
        // Closes the confirmation first, then asks the server to delete the post by its discuss
        // id; the reply reaches result as HTTP_DELETARTICAL.
        dimissDialog();

        if (Utils.isNetworkConnected(getActivity())) {
            if (Utils.noArrayNull(uid, token)) {
                showWaitDialog();
                RequestMethod.deletartical(context, this, uid, token, list.get(currentPosition).getDiscuss_id());
            }

        } else {
            ToastUtil.makeShortText(getActivity(), "请检查网络！");
        }
    }

    @Override
    public void cancel() {

    }

    private void dimissDialog() {
        if (delete_dialog != null) {
            if (delete_dialog.isShowing()) {
                delete_dialog.dismiss();
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // The code treats the row position as one ahead of the list index, so position 1 maps to
        // list.get(0). The index is kept so onActivityResult updates the same post.
        currentPosition=position-1;
        Intent intent = new Intent(context, ForumDetailActivity.class);
        intent.putExtra("forumBean", list.get(position - 1));
        // Started for a result so the detail screen's comment count can be written back to this
        // post.
        startActivityForResult(intent, REQUEST_CODE_DETAIL);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Stores the index that the dialog's ok will delete; returning true consumes the
        // long-press so no item click follows it.
        currentPosition=position-1;
        showDialog();
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode){
            case REQUEST_CODE_DETAIL:
                // Copies the returned comment_count onto the post opened last; String.valueOf
                // turns a missing extra into the text "null".
                list.get(currentPosition).setComments(String.valueOf(data.getStringExtra("comment_count")));
                forumAdapter.notifyDataSetChanged();
                break;
        }
    }

    @Subscriber(tag = "tag_publish_forum")
    private void onPublishSuccess(ForumBean.ListEntity listEntity){
        // EventBus delivers posts published elsewhere under this tag; the new post goes to the top
        // at index 0, and removing the sticky event afterwards keeps a later delivery from adding
        // it again.
        list.add(0,listEntity);
        forumAdapter.notifyDataSetChanged();
        //清空Sticky事件
        EventBus.getDefault().removeStickyEvent(listEntity.getClass(),"tag_publish_forum");
    }
}
