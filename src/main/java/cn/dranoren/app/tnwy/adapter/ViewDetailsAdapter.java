/*
 * Shows a list of GoodsListBean.Goods objects in recycled rows of the item details layout. getView
 * caches the child views in a ViewHolder tag, loads the goods thumbnail through ImageLoaderUtil,
 * and writes the name with roles and the unit. Both prices are split at their first dot into
 * currency, integer and fraction segments that Utils helpers render at separate sizes. The old
 * price is struck through and always shown. Unlike the map-based adapters, getItem returns the
 * bean and the item id is its position.
 */
package cn.dranoren.app.tnwy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dranoren.app.tnwy.R;
import cn.dranoren.app.tnwy.bean.GoodsListBean;
import cn.dranoren.app.tnwy.util.ImageLoaderUtil;
import cn.dranoren.app.tnwy.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class ViewDetailsAdapter extends BaseAdapter {
	private Context context;
	private List<GoodsListBean.Goods> list;

	private LayoutInflater inflater;

	public ViewDetailsAdapter(Context cont, List<GoodsListBean.Goods> list) {
		this.context = cont;
		this.list = list;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder vh ;
		// A null view means a fresh row; a reused one must already carry the ViewHolder set in
		// this branch.
		if (view == null) {
			vh = new ViewHolder();
			view = inflater.inflate(R.layout.item_view_details, null);
			vh.goods_name = (TextView) view.findViewById(R.id.goods_name);
			vh.tv_danwei = (TextView) view.findViewById(R.id.tv_danwei);
			vh.tv_price = (TextView) view.findViewById(R.id.tv_price);
			vh.tv_old_price = (TextView) view.findViewById(R.id.tv_old_price);
			vh.iv_photo = (ImageView) view.findViewById(R.id.iv_photo);
			view.setTag(vh);
		} else {
			vh = (ViewHolder) view.getTag();
		}
		GoodsListBean.Goods item = list.get(position);
		// 缩略图
		ImageLoaderUtil.displayGoodsImage(item.getImg(), vh.iv_photo);
		vh.goods_name.setText(item.getName() + "\t\t" + item.getRoles());
		vh.tv_danwei.setText(item.getUnit());
		// getPrice and getOprice must return non-null strings, as contains is called on each.
		String price = item.getPrice();
		String oprice = item.getOprice();

		ArrayList<String> priceList = new ArrayList<String>();
		ArrayList<Float> priceSize = new ArrayList<Float>();
		ArrayList<String> opriceList = new ArrayList<String>();
		ArrayList<Float> opriceSize = new ArrayList<Float>();
		priceList.add("￥");
		priceSize.add(14f);
		// For "3.20" the segments are ￥, 3, .20 with sizes 14, 17, 14; with no dot only ￥ and the
		// price are added.
		if (price.contains(".")) {
			int index = price.indexOf(".");
			priceList.add(price.substring(0, index));
			priceList.add(price.substring(index, price.length()));
		} else {
			priceList.add(price);
		}
		priceSize.add(17f);
		priceSize.add(14f);

		opriceList.add("￥");
		opriceSize.add(13f);
		if (oprice.contains(".")) {
			int index = oprice.indexOf(".");
			opriceList.add(oprice.substring(0, index));
			opriceList.add(oprice.substring(index, oprice.length()));
		} else {
			opriceList.add(oprice);
		}
		opriceSize.add(15f);
		opriceSize.add(13f);
		// The old price uses sizes 13, 15, 13, one step smaller than the current price, and is
		// drawn struck through.
		Utils.setTextSize(context, vh.tv_price, priceList, priceSize);
		Utils.setTextStrikethrough(context, vh.tv_old_price, opriceList,
				opriceSize);
		vh.tv_old_price.setVisibility(View.VISIBLE);

		return view;
	}

	class ViewHolder {
		TextView goods_name;
		TextView tv_danwei;
		TextView tv_price;
		TextView tv_old_price;
		ImageView iv_photo;
	}

}
