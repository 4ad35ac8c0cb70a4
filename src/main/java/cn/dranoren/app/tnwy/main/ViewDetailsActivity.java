/*
 * Shows goods from one goods-list request. The first two season items and the first two hot items
 * go on four fixed cards, and any further items of each list fill a scrolling list below them.
 * onCreate binds the views, attaches empty adapters, sets listeners and then sends the request.
 * result decodes the JSON reply, and setData splits each list between left_goods, which backs the
 * cards, and season_list or hot_list, which back the two adapters. Card taps and list taps open
 * GoodsDetailActivity with the item's groupbuying id and image, while the two header texts open
 * the promotion and hot-buy screens.
 */
package cn.dranoren.app.tnwy.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dranoren.app.tnwy.R;
import cn.dranoren.app.tnwy.adapter.ViewDetailsAdapter;
import cn.dranoren.app.tnwy.base.BaseActivity;
import cn.dranoren.app.tnwy.bean.GoodsListBean;
import cn.dranoren.app.tnwy.http.HttpStaticApi;
import cn.dranoren.app.tnwy.http.RequestMethod;
import cn.dranoren.app.tnwy.myview.ListViewForScrollView;
import cn.dranoren.app.tnwy.myview.TitleBar;
import cn.dranoren.app.tnwy.util.GsonUtil;
import cn.dranoren.app.tnwy.util.ImageLoaderUtil;
import cn.dranoren.app.tnwy.util.ToastUtil;
import cn.dranoren.app.tnwy.util.UserInfoUtil;
import cn.dranoren.app.tnwy.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class ViewDetailsActivity extends BaseActivity implements View.OnClickListener ,AdapterView.OnItemClickListener{
	
	private TitleBar title_bar;
	private ListViewForScrollView lv_season_goods,lv_hot_goods;
	private TextView tv_promotion,tv_best_sellers,tv_name_one,old_money_one,tv_money,tv_name_two,
	old_money_two,tv_money_two,tv_hot_name,hot_old_money,tv_hot_money,tv_hot_name2,hot_old_money2
	,tv_hot_money2;
	private ImageView iv_photo,iv_photo_two,iv_hot_photo,iv_hot_photo_two;
	private RelativeLayout rl_promotion_one,rl_promotion_two,rl_hot_one,rl_hot_two;
	
	/**
	 * season_list and hot_list hold only the items after the first two of their lists. left_goods
	 * holds the four card items in slot order, with null for a card that has no item.
	 */
	private List<GoodsListBean.Goods> season_list,hot_list,left_goods;
	private ViewDetailsAdapter season_adapter,hot_adapter;
	private  List<ImageView> lv_image =  new ArrayList<ImageView>();//保存显示图片的imageView的list
	private  List<TextView> lv_goods_name =  new ArrayList<TextView>();//保存商品名字的TextView的list
	private  List<TextView> lv_old_price =  new ArrayList<TextView>();//保存商品原价的TextView的list
	private  List<TextView> lv_new_price =  new ArrayList<TextView>();//保存商品折后价的TextView的list
	private String uid,token,community;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_view_details);
		// initView must run before initData, which attaches adapters to the list views that
		// initView finds. The request is sent last, once adapters and listeners are in place.
		initView();
		initData();
		setListener();
		getinfoFromNetWork();
	}

	private void initData() {
		season_list=new ArrayList<GoodsListBean.Goods>();
		hot_list=new ArrayList<GoodsListBean.Goods>();
		left_goods=new ArrayList<GoodsListBean.Goods>();
		season_adapter=new ViewDetailsAdapter(this, season_list);
		hot_adapter=new ViewDetailsAdapter(this, hot_list);
		lv_season_goods.setAdapter(season_adapter);
		lv_hot_goods.setAdapter(hot_adapter);
		
	}

	private void setListener() {
		title_bar.setTopBarClickListener(this);
		tv_promotion.setOnClickListener(this);
		tv_best_sellers.setOnClickListener(this);
		rl_promotion_one.setOnClickListener(this);
		rl_promotion_two.setOnClickListener(this);
		rl_hot_one.setOnClickListener(this);
		rl_hot_two.setOnClickListener(this);
		lv_season_goods.setOnItemClickListener(this);
		lv_hot_goods.setOnItemClickListener(this);
	}

	private void initView() {
		title_bar=(TitleBar)findViewById(R.id.title_bar);
		lv_season_goods=(ListViewForScrollView)findViewById(R.id.lv_season);
		lv_hot_goods=(ListViewForScrollView)findViewById(R.id.lv_hot);
		tv_promotion=(TextView)findViewById(R.id.tv_promotion);
		tv_best_sellers=(TextView)findViewById(R.id.tv_best_sellers);
		rl_promotion_one=(RelativeLayout)findViewById(R.id.rl_promotion_one);
		rl_promotion_two=(RelativeLayout)findViewById(R.id.rl_promotion_two);
		rl_hot_one=(RelativeLayout)findViewById(R.id.rl_hot_one);
		rl_hot_two=(RelativeLayout)findViewById(R.id.rl_hot_two);
		tv_name_one=(TextView)findViewById(R.id.tv_name_one);
		old_money_one=(TextView)findViewById(R.id.old_money_one);
		tv_money=(TextView)findViewById(R.id.tv_money);
		iv_photo=(ImageView)findViewById(R.id.iv_photo);
		tv_name_two=(TextView)findViewById(R.id.tv_name_two);
		old_money_two=(TextView)findViewById(R.id.old_money_two);
		tv_money_two=(TextView)findViewById(R.id.tv_money_two);
		iv_photo_two=(ImageView)findViewById(R.id.iv_photo_two);
		tv_hot_name=(TextView)findViewById(R.id.tv_hot_name);
		hot_old_money=(TextView)findViewById(R.id.hot_old_money);
		tv_hot_money=(TextView)findViewById(R.id.tv_hot_money);
		iv_hot_photo=(ImageView)findViewById(R.id.iv_hot_photo);
		tv_hot_name2=(TextView)findViewById(R.id.tv_hot_name2);
		hot_old_money2=(TextView)findViewById(R.id.hot_old_money2);
		tv_hot_money2=(TextView)findViewById(R.id.tv_hot_money2);
		iv_hot_photo_two=(ImageView)findViewById(R.id.iv_hot_photo_two);
		
		// The order of adding defines the slot index: 0 and 1 are the season cards, 2 and 3 the
		// hot cards, matching the order in which setData fills left_goods. The name and both price
		// lists below follow the same order, so one index reaches all views of a card.
		lv_image.add(iv_photo);
		lv_image.add(iv_photo_two);
		lv_image.add(iv_hot_photo);
		lv_image.add(iv_hot_photo_two);
		
		lv_goods_name.add(tv_name_one);
		lv_goods_name.add(tv_name_two);
		lv_goods_name.add(tv_hot_name);
		lv_goods_name.add(tv_hot_name2);
		
		lv_old_price.add(old_money_one);
		lv_old_price.add(old_money_two);
		lv_old_price.add(hot_old_money);
		lv_old_price.add(hot_old_money2);
		
		lv_new_price.add(tv_money);
		lv_new_price.add(tv_money_two);
		lv_new_price.add(tv_hot_money);
		lv_new_price.add(tv_hot_money2);
	}

	private void getinfoFromNetWork() {
		UserInfoUtil userInfoUtil=UserInfoUtil.init(this);
		uid=userInfoUtil.getUserInfo().getUid();
		token=userInfoUtil.getUserInfo().getUsertoken();
		// community is passed along with the request but is not part of the check below; only uid
		// and token go to Utils.noArrayNull.
		community=userInfoUtil.getUserInfo().getCommunity();
		if(Utils.isNetworkConnected(this)){
			if(Utils.noArrayNull(uid,token)){
				showWaitDialog();
				RequestMethod.goodslist(this, this, uid, token, community);
			}
		}else{
			ToastUtil.makeShortText(this, "请检查网络！");
		}
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_promotion://   物业促销
			Intent intent=new Intent(this,SalesPromotionActivity.class);
			startActivity(intent);
			break;
		case R.id.rl_promotion_one:
			// Card indices follow left_goods: 0–1 season, 2–3 hot.
			toGoodsDetail(0);
			break;
		case R.id.rl_promotion_two:
			toGoodsDetail(1);
			break;
		case R.id.tv_best_sellers:  //热卖爆购
			Intent intent1=new Intent(this,HotBuyActivity.class);
			startActivity(intent1);
			break;
		case R.id.rl_hot_one:
			toGoodsDetail(2);
			break;
		case R.id.rl_hot_two:
			toGoodsDetail(3);
			break;
		default:
			break;
		}
	}

	/**
	 * 跳到商品详情界面
	 * @param i 获取left_goods的数据所在的下标
	 */
	private void toGoodsDetail(int i) {
		// An empty card (no reply yet, or its list was short) has nothing to open.
		if (i >= left_goods.size() || left_goods.get(i) == null) {
			return;
		}
		Intent intent=new Intent(this,GoodsDetailActivity.class);
		intent.putExtra("goods_id", left_goods.get(i).getGroupbuyingid());
		intent.putExtra("img", left_goods.get(i).getImg());
		startActivity(intent);
	}
	
	@Override
	public void result(String data, boolean state, int method) {
		super.result(data, state, method);
		switch (method) {
		case HttpStaticApi.HTTP_GOODSLIST:
			GoodsListBean goodsListBean=GsonUtil.GsonToBean(data, GoodsListBean.class);
			if(goodsListBean==null){
				// An empty reply (the network failed) has nothing to show.
				break;
			}
			// State 1 marks a successful reply; any other value shows the server's message and
			// leaves the screen unchanged.
			if(goodsListBean.getState()==1){
				setData(goodsListBean);
			}else{
				ToastUtil.makeShortText(this, goodsListBean.getMessage());
			}
			break;

		default:
			break;
		}
	}

	private void setData(GoodsListBean goodsListBean) {
		List<GoodsListBean.Goods> list = goodsListBean.getSeasonList();
		// The first two items of each list go on its two cards, null for a card the list cannot
		// fill, so the hot items always take slots 2–3. The rest go in the list below.
		for (int i=0;i<2;i++) {
			left_goods.add(list != null && list.size()>i ? list.get(i) : null);
		}
		if(list != null && list.size()>2){
			// subList(2, size) skips the two card items; with five season items, items 2, 3 and 4
			// go to the list view.
			season_list.addAll(list.subList(2, list.size()));
			season_adapter.notifyDataSetChanged();
		}

		list = goodsListBean.getHotList();
		for (int i=0;i<2;i++) {
			left_goods.add(list != null && list.size()>i ? list.get(i) : null);
		}
		if(list != null && list.size()>2){
			hot_list.addAll(list.subList(2, list.size()));
			hot_adapter.notifyDataSetChanged();
		}

		//设置价格显示的样式，折后价用setTextSize，原价用strikethrough
		ArrayList<String> priceList = new ArrayList<String>();//存放价格字符串
		ArrayList<Float> priceSize = new ArrayList<Float>();//设置显示价格字符串的大小；传值是为了使用方法Utils.setTextSize()
		GoodsListBean.Goods goods;
		// left_goods has four entries here, one for each card slot; an empty card is left as is.
		for (int i=0;i<left_goods.size();i++) {
			goods=left_goods.get(i);
			if(goods==null){
				continue;
			}
			// The image, name and price views are taken by the same index i as the item, so each
			// card gets only its own slot's views.
			ImageLoaderUtil.displayGoodsImage(goods.getImg(), lv_image.get(i));
			lv_goods_name.get(i).setText(goods.getName());
			//新价格部分
			priceList.add("￥");
			// Three sizes for the three pieces: ￥, the whole part and the decimal part, so the
			// whole part is drawn largest. The old price below uses the smaller 13/15/13 set.
			priceSize.add(14f);
			priceSize.add(17f);
			priceSize.add(14f);
			// Both price strings are used directly with contains and substring, so getPrice and
			// getOprice must not return null.
			String price=goods.getPrice();
			String old_price=goods.getOprice();
			// The decimal part keeps the dot, so "12.50" splits into "12" and ".50"; a whole
			// number such as "12" splits into "12" and "".
			int index=price.contains(".")?price.indexOf("."):price.length();
			priceList.add(price.substring(0, index));
			priceList.add(price.substring(index, price.length()));
			Utils.setTextSize(this, lv_new_price.get(i), priceList, priceSize);
			// The two lists are cleared after each use because they are refilled for the old price
			// and again for every card.
			priceList.clear();
			priceSize.clear();
			//原价格部分
			priceList.add("￥");
			priceSize.add(13f);
			priceSize.add(15f);
			priceSize.add(13f);
			int old_index=old_price.contains(".")?old_price.indexOf("."):old_price.length();
			priceList.add(old_price.substring(0, old_index));
			priceList.add(old_price.substring(old_index, old_price.length()));
			Utils.setTextStrikethrough(this, lv_old_price.get(i), priceList, priceSize);
			priceList.clear();
			priceSize.clear();
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position indexes season_list or hot_list directly, and those lists start at the third
		// item of the reply, so position 0 in the season list opens the third season item.
		Intent intent=new Intent(this,GoodsDetailActivity.class);
		switch (parent.getId()) {
		case R.id.lv_season:
			intent.putExtra("goods_id", season_list.get(position).getGroupbuyingid());
			intent.putExtra("img", season_list.get(position).getImg());
			startActivity(intent);
			break;
		case R.id.lv_hot:
			intent.putExtra("goods_id", hot_list.get(position).getGroupbuyingid());
			intent.putExtra("img", hot_list.get(position).getImg());
			startActivity(intent);
			break;
		default:
			break;
		}
	}
}
