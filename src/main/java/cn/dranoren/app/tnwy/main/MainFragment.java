/*
 * Builds the home screen: shortcut entries, an image banner, a notice line, a phone number and a
 * featured goods block inside a pull-to-refresh scroll view. Each resume or pull-down sends five
 * requests together. Every reply comes back through result, which counts it in resultCount and
 * then uses its method code to update the banner list, the notice text, the goods block or one of
 * three "new" badges. A badge shows when the newest item's time is later than a visit time stored
 * in UserInfoUtil. Opening the matching entry stores a new visit time, so the badge hides after
 * the next refresh. onCreateView runs initView before setListener and initData, because both use
 * the views it looks up.
 */
package cn.dranoren.app.tnwy.main;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dranoren.app.tnwy.R;
import cn.dranoren.app.tnwy.adapter.ImageHolderView;
import cn.dranoren.app.tnwy.base.BaseFragment;
import cn.dranoren.app.tnwy.bean.AdverNotice;
import cn.dranoren.app.tnwy.bean.HomeBannerBean;
import cn.dranoren.app.tnwy.bean.HomeGoodsBean;
import cn.dranoren.app.tnwy.http.ParserUtil;
import cn.dranoren.app.tnwy.http.HttpStaticApi;
import cn.dranoren.app.tnwy.http.RequestMethod;
import cn.dranoren.app.tnwy.property.ChooseProjectActivity;
import cn.dranoren.app.tnwy.util.GsonUtil;
import cn.dranoren.app.tnwy.util.ImageLoaderUtil;
import cn.dranoren.app.tnwy.util.StringUtil;
import cn.dranoren.app.tnwy.util.ToastUtil;
import cn.dranoren.app.tnwy.util.UserInfoUtil;
import cn.dranoren.app.tnwy.util.Utils;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The suppression covers the inflate call in onCreateView, which passes a null parent.
 */
@SuppressLint("InflateParams")
public class MainFragment extends BaseFragment implements View.OnClickListener, PullToRefreshBase.OnRefreshListener, OnItemClickListener {

    private TextView tv_one;
    private TextView tv_two;
    private TextView tv_three;
    private TextView tv_four;
    private TextView tv_periphery;
    private TextView tv_taobao;
    private TextView tbView;
    private LinearLayout ll_notice;
    private LinearLayout ll_radio;
    private TextView tv_most;
    private TextView tv_phone;
    private ImageView iv_goods_photo;
    private TextView tv_goods_introdue;
    /**
     * Latest parsed goods reply; it is null until the first goods response, and the goods click
     * reads it to fill the detail screen's extras.
     */
    private HomeGoodsBean homeGoodBean;
    private PullToRefreshScrollView sv;
    private ConvenientBanner convenientBanner;//顶部广告栏
    /**
     * Image URLs for the banner; this same list is passed to setPages, then cleared and refilled
     * by each banner reply.
     */
    private List<String> list_image;
    private RelativeLayout rl_goods;
    /**
     * Replies received since the current batch was sent; reset to 0 just before the five requests
     * go out.
     */
    private int resultCount;

    /**
     * Markers for new parcels, notices and information; all start invisible, and only the three
     * adjust methods change them.
     */
    private ImageView iv_notice_badge;
    private ImageView iv_one_badge;
    private ImageView iv_two_badge;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main, null);
        initView(view);
        setListener();
        initData();
        return view;
    }

    /**
     * Starts the banner with an empty list; the banner reply fills it in later.
     */
    private void initData() {
        list_image = new ArrayList<>();
        initBanner();
    }

    private void initView(View view) {
        sv = (PullToRefreshScrollView) view.findViewById(R.id.sv);
        tbView = (TextView) view.findViewById(R.id.jdadver);
        tv_one = (TextView) view.findViewById(R.id.tv_one);
        tv_two = (TextView) view.findViewById(R.id.tv_two);
        tv_three = (TextView) view.findViewById(R.id.tv_three);
        tv_four = (TextView) view.findViewById(R.id.tv_four);
        tv_periphery = (TextView) view.findViewById(R.id.tv_periphery);
        tv_taobao = (TextView) view.findViewById(R.id.tv_taobao);
        ll_notice = (LinearLayout) view.findViewById(R.id.ll_notice);
        ll_radio = (LinearLayout) view.findViewById(R.id.ll_radio);
        tv_most = (TextView) view.findViewById(R.id.tv_most);
        tv_phone = (TextView) view.findViewById(R.id.tv_phone);
        iv_goods_photo = (ImageView) view.findViewById(R.id.iv_goods_photo);
        tv_goods_introdue = (TextView) view.findViewById(R.id.tv_goods_introdue);
        convenientBanner = (ConvenientBanner)view.findViewById(R.id.convenientBanner);//初始化控件
        rl_goods = (RelativeLayout) view.findViewById(R.id.rl_goods);

        iv_notice_badge = (ImageView) view.findViewById(R.id.iv_notice_badge);
        iv_notice_badge.setVisibility(View.INVISIBLE);
        iv_one_badge = (ImageView) view.findViewById(R.id.iv_one_badge);
        iv_one_badge.setVisibility(View.INVISIBLE);
        iv_two_badge = (ImageView) view.findViewById(R.id.iv_two_badge);
        iv_two_badge.setVisibility(View.INVISIBLE);
    }

    /**
     * Re-applies the holder creator, indicator and image list to the banner, so calling it again
     * after a banner reply shows the refilled list_image.
     */
    private void initBanner() {
        convenientBanner.setPages(
                new CBViewHolderCreator<ImageHolderView>() {
                    @Override
                    public ImageHolderView createHolder() {
                        return new ImageHolderView();
                    }
                }, list_image)
                //设置两个点图片作为翻页指示器
                .setPageIndicator(new int[]{R.drawable.level_page_indicator, R.drawable.level_page_indicator_selected})
                        //设置指示器的方向
                .setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL);
    }

    /**
     * This fragment is the single listener for clicks, pull-down and banner taps; onClick tells
     * the views apart by id.
     */
    private void setListener() {
        tv_one.setOnClickListener(this);
        tv_two.setOnClickListener(this);
        tv_three.setOnClickListener(this);
        tv_four.setOnClickListener(this);
        tv_periphery.setOnClickListener(this);
        tv_taobao.setOnClickListener(this);
        ll_notice.setOnClickListener(this);
        ll_radio.setOnClickListener(this);
        tv_most.setOnClickListener(this);
        tv_phone.setOnClickListener(this);
        rl_goods.setOnClickListener(this);
        sv.setOnRefreshListener(this);
        convenientBanner.setOnItemClickListener(this);
    }

    /**
     * Banner taps are received but start no action.
     */
    @Override
    public void onItemClick(int position) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_phone://拨打电话
                // The number dialed is whatever the notice reply last put in tv_phone; ACTION_DIAL
                // opens the dialer with it and places no call.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tv_phone.getText()));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                break;
            case R.id.ll_radio://授权开门
                intent = new Intent(context, GrantAuthorizationActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_notice://包裹提醒通知
                intent = new Intent(context, RemindParcelActivity.class);
                startActivity(intent);
                // Saving the visit time after opening parcels makes the next adjustParcelBadge
                // compare against it, so the badge stays hidden unless a newer parcel arrives.
                UserInfoUtil.init(context).updateParcelRefreshTime();
                break;
            case R.id.tv_one://小区公告
                intent = new Intent(context, NoticeAnnouncementActivity.class);
                startActivity(intent);
                // Same visit-time step for notices, read later by adjustAdvBadge.
                UserInfoUtil.init(context).updateAdvRefreshTime();
                break;
            case R.id.tv_two://小区资讯
                intent = new Intent(context, CellInformationActivity.class);
                startActivity(intent);
                // Same visit-time step for information, read later by adjustInfoBadge.
                UserInfoUtil.init(context).updateInfoRefreshTime();
                break;
            case R.id.tv_three://物业缴费
                intent = new Intent(context, ChooseProjectActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_four://私房维修
                intent = new Intent(context, IndividualRepairActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_periphery://周边商户
                intent = new Intent(context, CommunityPeripheryActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_taobao://社区淘宝
                intent = new Intent(context, CommunityTaoBaoActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_most://查看详情
                intent = new Intent(context, ViewDetailsActivity.class);
                startActivity(intent);
                break;
            case R.id.rl_goods://商品点击
                intent = new Intent(context, GoodsDetailActivity.class);
                // homeGoodBean is set only by the goods response; before it arrives there is no
                // goods to open.
                if (homeGoodBean == null) {
                    break;
                }
                // The detail screen receives the goods id and the home page image URL from the
                // last goods reply.
                intent.putExtra("goods_id", homeGoodBean.getGroupbuyingid());
                intent.putExtra("img", homeGoodBean.getHomepageimg());
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * Requests are sent only with a network connection and when uid and token pass
     * Utils.noArrayNull. Otherwise nothing is sent, the callback counter is not reset and a
     * pull-to-refresh is ended here, as no reply will end it.
     */
    private void getinfoFromoNetWork(boolean showWaitDlg) {
        UserInfoUtil userInfoUtil = UserInfoUtil.init(context);
        String uid = userInfoUtil.getUserInfo().getUid();
        String token = userInfoUtil.getUserInfo().getUsertoken();
        String community = userInfoUtil.getUserInfo().getCommunity();
        if (Utils.isNetworkConnected(context)) {
            if (Utils.noArrayNull(uid, token)) {
                if (showWaitDlg) {
                    showWaitDialog();
                }
                // Cleared before sending so that the replies of this batch are counted from zero.
                resultCount = 0;
                RequestMethod.index_photo(context, this, uid, token);//首页焦点图片
                RequestMethod.information(context, this, uid, token, community);//资讯
                RequestMethod.homepagead(context, this, uid, token, community);//广告
                // Only page 1 is asked for, since each badge looks at the first entry alone.
                RequestMethod.RemindParcel(context, this, uid, token, 1);//包裹
                // This reply is routed to the information badge in result.
                RequestMethod.messagelist(context, this, uid, token, userInfoUtil.getUserInfo().getCommunity(), 1);//小区公告
                return;
            }
        } else {
            ToastUtil.makeShortText(context, "请检查网络！");
        }
        // Reached only when nothing was sent; posting runs the call after the current callback has
        // returned.
        sv.post(new Runnable() {
            @Override
            public void run() {
                sv.onRefreshComplete();
            }
        });
    }

    @Override
    public void result(String data, boolean state, int method) {
        // 五个首页请求全部返回后关闭等待框和下拉刷新
        resultCount++;
        // Five matches the requests in one batch; the test is for equality, so replies after the
        // fifth do not touch the dialog again.
        if (resultCount == 5) {
            dismissWaitDialog();
            if (sv != null && sv.isRefreshing()) {
                sv.onRefreshComplete();
            }
        }
        // Each reply is also handled by its method code, whether or not it was the fifth.
        switch (method) {
            case HttpStaticApi.HTTP_REMINDPARCEL://包裹提醒通知
                // Parsed before the state check; on failure the bundle is not used.
                Bundle bundle = ParserUtil.parserNoticeAnnouncement(data);
                if (state) {

                    ArrayList< HashMap< String, String>> alllist = (ArrayList< HashMap< String, String>>) bundle.getSerializable("list");
                    // Only the newest entry is compared; an empty list passes null, which hides
                    // the parcel badge.
                    if ( alllist.size() > 0)
                        adjustParcelBadge(alllist.get(0));
                    else
                        adjustParcelBadge(null);

                }
                break;
            case HttpStaticApi.HTTP_MESSAGELIST://资讯
                bundle = ParserUtil.parserCellInformation(data);
                if (state) {

                    ArrayList< HashMap< String, String>> alllist = (ArrayList< HashMap< String, String>>) bundle.getSerializable("list");
                    // Same rule as for parcels, applied to the information badge.
                    if ( alllist.size() > 0)
                        adjustInfoBadge(alllist.get(0));
                    else
                        adjustInfoBadge(null);
                }
                break;
            case HttpStaticApi.HTTP_INFORMATION://公告
                if (state) {
                    // This reply carries both the phone number and the notice list; the first
                    // notice is shown as "name: content", for example name "Water" and content
                    // "Off at noon" give "Water: Off at noon".
                    AdverNotice adverNotice = GsonUtil.GsonToBean(data, AdverNotice.class);
                    tv_phone.setText(adverNotice.getTelephone());
                    List<AdverNotice.ListEntity> list = adverNotice.getList();
                    if (list != null && !list.isEmpty()) {
                        tbView.setText(list.get(0).getName() + ": " + list.get(0).getContent());
                        adjustAdvBadge(list.get(0));
                    } else {
                        tbView.setText("暂无公告");
                        adjustAdvBadge(null);
                    }
                }

                break;
            case HttpStaticApi.HTTP_INDEXPHOTO: {
                // Parsed before the state check so that its message can be shown when the request
                // fails.
                HomeBannerBean bean = GsonUtil.GsonToBean(data, HomeBannerBean.class);
                if (state) {
                    // The old URLs are dropped and the new ones copied in order; then initBanner
                    // hands the refilled list to the banner.
                    list_image.clear();
                    List<HomeBannerBean.ListEntity> list = bean.getList();
                    for (int i = 0; i < list.size(); i++) {
                        list_image.add(list.get(i).getImg());
                    }
                    initBanner();
                } else if (bean != null) {
                    ToastUtil.makeShortText(context, bean.getMessage());
                }
            }
            break;
            case HttpStaticApi.HTTP_HOMEPAGEAD://商品
                // Stored in a field even when the state fails, so the goods click always reads the
                // latest response (null for an empty one).
                homeGoodBean = GsonUtil.GsonToBean(data, HomeGoodsBean.class);
                if (state) {
                    String image_url = homeGoodBean.getHomepageimg();
                    // An empty image URL hides the whole goods block; a later valid one shows it again.
                    if (StringUtil.isEmpty(image_url)) {
                        rl_goods.setVisibility(View.GONE);
                    } else {
                        rl_goods.setVisibility(View.VISIBLE);
                        ImageLoaderUtil.displayImage(homeGoodBean.getHomepageimg(), iv_goods_photo);
                        tv_goods_introdue.setText(homeGoodBean.getGroupbuyingad());
                    }
                } else if (homeGoodBean != null) {
                    ToastUtil.makeShortText(context, homeGoodBean.getMessage());
                }

                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // 开始自动翻页
        convenientBanner.startTurning(3000);
        // Every resume reloads all five home requests and shows the wait dialog.
        getinfoFromoNetWork(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        // 停止翻页
        convenientBanner.stopTurning();
    }

    @Override
    public void onRefresh(PullToRefreshBase refreshView) {
        // No wait dialog on pull-down, since the refresh header already shows progress.
        getinfoFromoNetWork(false);
    }

    /**
     * Reads the "time" string of the newest parcel, with a missing value counted as "0". The badge
     * shows only when that time is strictly greater than the last parcel visit: "1500" against a
     * stored 1400 shows it, and an equal value hides it. A non-numeric string makes parseLong
     * throw.
     */
    public void adjustParcelBadge(HashMap<String, String> entry) {
        boolean hasNew = false;
        if (entry != null)
        {
            long nt = Long.parseLong(entry.get("time") != null ? entry.get("time"):"0");
            if (nt > UserInfoUtil.init(context).getLastParcelRefreshTime())
            {
                hasNew = true;
            }
        }
        if (hasNew)
        {
            iv_notice_badge.setVisibility(View.VISIBLE);
        }
        else
        {
            iv_notice_badge.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The notice entry already holds a numeric time, which is compared with the last notice visit
     * under the same strictly-greater rule.
     */
    public void adjustAdvBadge(AdverNotice.ListEntity entry) {
        boolean hasNew = false;
        if (entry != null)
        {
            if (entry.getTime() > UserInfoUtil.init(context).getLastAdvRefreshTime())
            {
                hasNew = true;
            }
        }
        if (hasNew)
        {
            iv_one_badge.setVisibility(View.VISIBLE);
        }
        else
        {
            iv_one_badge.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Uses the "timestamp" key rather than "time", and logs each entry it is given before
     * comparing it with the last information visit.
     */
    public void adjustInfoBadge(HashMap<String, String> entry) {
        Log.d("adjustInfoBadge", "entry = " + entry);
        boolean hasNew = false;
        if (entry != null)
        {
            long nt = Long.parseLong(entry.get("timestamp") != null ? entry.get("timestamp") : "0");
            if (nt > UserInfoUtil.init(context).getLastInfoRefreshTime())
            {
                hasNew = true;
            }
        }
        if (hasNew)
        {
            iv_two_badge.setVisibility(View.VISIBLE);
        }
        else
        {
            iv_two_badge.setVisibility(View.INVISIBLE);
        }
    }
}
