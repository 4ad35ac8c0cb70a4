/*
 * Lists the door-access keys cached by IPUGKey in a pull-to-refresh list and opens
 * BoutiqueBuyActivity for a tapped key. init registers a broadcast receiver and fills the list
 * from the cache. A pull-down calls IPUGKey.downloadKeys; when the download-finished broadcast
 * arrives, updateKeyList rebuilds the rows from IPUGKey.getCachedKeys. mDatas is the list the
 * adapter holds, and doWork reads its rows back by position.
 */
package cn.dranoren.app.tnwy.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import cn.dranoren.app.tnwy.R;
import cn.dranoren.app.tnwy.adapter.GrantAuthorizationAdapter;
import cn.dranoren.app.tnwy.base.BaseActivity;
import cn.dranoren.app.tnwy.listener.MyClicker;
import cn.dranoren.app.tnwy.myview.TitleBar;
import cn.dranoren.app.tnwy.util.ToastUtil;
import cn.dranoren.guard.IPUGKey;
import cn.dranoren.guard.IPUGKeyInfo;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GrantAuthorizationActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ListView>, MyClicker {
    private TitleBar title_bar;
    private PullToRefreshListView lv_sales_promotion;
    /**
     * The adapter holds this same list, so it is cleared and refilled in place and never replaced;
     * each row map holds "id", "name", "expireDate" and "isEnabled".
     */
    private List<HashMap<String, Object>> mDatas;
    private GrantAuthorizationAdapter keyAdapter;
    //接收门禁钥匙下载广播
    BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The wait dialog is dismissed for every broadcast that reaches this receiver, before
            // the action is checked.
            dismissWaitDialog();
            Bundle extra = intent.getExtras();
            if (intent.getAction().equals("cn.dranoren.guard.ipug.key_downloaded")) {
                // Both outcomes rebuild the rows from the cache, so a failed download still ends
                // the pull and shows the keys cached earlier; only failure adds a toast.
                if (extra.getBoolean("result")) {
                    Log.e("key:", "keyDownloaded=============");
                    updateKeyList();
                } else {
                    updateKeyList();
                    ToastUtil.makeShortText(GrantAuthorizationActivity.this, "暂时无法获取门禁信息");
                }
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grant_authorization);
        initView();
        // The order matters: init needs the views found by initView, and setListener needs the
        // adapter created in init.
        init();
        setListener();
    }

    private void initView() {
        title_bar = (TitleBar) findViewById(R.id.title_bar);
        lv_sales_promotion = (PullToRefreshListView) findViewById(R.id.lv_sales_promotion);
    }

    private void init() {
        mDatas = new ArrayList<>();
        keyAdapter = new GrantAuthorizationAdapter(this, mDatas);
        lv_sales_promotion.setAdapter(keyAdapter);
        // Stays registered until onDestroy.
        registerReceiver(mBroadcastReceiver, new IntentFilter("cn.dranoren.guard.ipug.key_downloaded"));//注册广播,接收门禁钥匙下载广播
        // The first fill comes from the cache alone; nothing is downloaded until the user pulls
        // down.
        updateKeyList();
    }

    private void setListener() {
        title_bar.setTopBarClickListener(this);
        keyAdapter.setMyClicker(this);
        lv_sales_promotion.setOnRefreshListener(this);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // When downloadKeys returns true, the list is updated later by the broadcast; when it
        // returns false, the rows are reloaded from the cache here so the pull still ends.
        if (!IPUGKey.downloadKeys()) {//下载门禁信息，失败
            updateKeyList();
        }
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

    }

    @Override
    public void doWork(View view, int type, int pos) {
        switch (type) {
            // Type 1 comes from the adapter through MyClicker; pos indexes mDatas directly, and
            // each field is turned to text with toString, so it must not be null.
            case 1:
                Intent intent = new Intent(this, BoutiqueBuyActivity.class);
                HashMap<String, Object> map = mDatas.get(pos);
                intent.putExtra("keyId", map.get("id").toString());
                intent.putExtra("name", map.get("name").toString());
                intent.putExtra("expireDate", map.get("expireDate").toString());
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    private void updateKeyList() {
        // When a pull is in progress, the refresh indicator is closed one second later through
        // postDelayed, not at once.
        if (lv_sales_promotion != null && lv_sales_promotion.isRefreshing()) {
            lv_sales_promotion.postDelayed(new Runnable() {
                @Override
                public void run() {
                    lv_sales_promotion.onRefreshComplete();
                }
            }, 1000);
        }

        // The rows are rebuilt from scratch on every call, so repeated broadcasts do not duplicate
        // keys.
        mDatas.clear();
        //添加缓存的门禁信息
        IPUGKeyInfo[] keys = IPUGKey.getCachedKeys();
        if (keys != null && keys.length > 0) {
            for (int i = 0; i < keys.length; i++) {
                HashMap<String, Object> map = new HashMap<>();
                IPUGKeyInfo ipugKeyInfo = keys[i];
                map.put("id", ipugKeyInfo.id);
                // location and doorName are joined with no separator, e.g. "A" and "B" give "AB".
                map.put("name", ipugKeyInfo.location + ipugKeyInfo.doorName);
                map.put("expireDate", ipugKeyInfo.expireDate);
                map.put("isEnabled", ipugKeyInfo.transferPerm);
                mDatas.add(map);
            }
        }
        // The adapter is notified even when the cache is null or empty, so an empty cache clears
        // the rows on screen.
        keyAdapter.notifyDataSetChanged();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistered only at destroy, so a paused activity still receives downloads.
        unregisterReceiver(mBroadcastReceiver);
    }

    @Override
    public void leftClick() {
        super.leftClick();
    }



}
