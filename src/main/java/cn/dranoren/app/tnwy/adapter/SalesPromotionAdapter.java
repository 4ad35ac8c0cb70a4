/*
 * Binds a list of product rows, each a map of string fields, to recycled item views in a list.
 * getView inflates the item layout only for a new row and caches its child views in a ViewHolder
 * kept as the view's tag. It then fills the name with roles, the unit, and a goods image loaded
 * with the shared goods options from MyApplication. Both prices are split at their first dot into
 * segments that Utils helpers style by size, the old one also struck through, and the old price is
 * always made visible.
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
import cn.dranoren.app.tnwy.application.MyApplication;
import cn.dranoren.app.tnwy.util.Utils;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

public class SalesPromotionAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	/**
	 * Rows are read by position in getView; the adapter keeps the caller's list reference, so
	 * getCount follows any later change to it.
	 */
	private ArrayList<HashMap<String, String>> list;
	private Context context;

	public SalesPromotionAdapter(Context context,
			ArrayList<HashMap<String, String>> list) {
		inflater = LayoutInflater.from(context);
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		ViewHolder hoder;
		// A null convertView means there is no recycled row, so the layout is inflated and its
		// lookups are cached in the tag; later reuses skip findViewById.
		if (convertView == null) {
			view = inflater.inflate(R.layout.item_view_details, null);
			hoder = new ViewHolder();
			hoder.goods_name = (TextView) view.findViewById(R.id.goods_name);
			hoder.tv_danwei = (TextView) view.findViewById(R.id.tv_danwei);
			hoder.tv_price = (TextView) view.findViewById(R.id.tv_price);
			hoder.tv_old_price = (TextView) view
					.findViewById(R.id.tv_old_price);
			hoder.iv_photo = (ImageView) view.findViewById(R.id.iv_photo);
			view.setTag(hoder);
		} else {
			view = convertView;
			hoder = (ViewHolder) view.getTag();
		}
		// The map must hold non-null price and oprice values, since contains is called on both.
		HashMap<String, String> map = list.get(position);
		hoder.goods_name.setText(map.get("name") + "\t\t" + map.get("roles"));
		hoder.tv_danwei.setText(map.get("unit"));
		ImageLoader.getInstance().displayImage(map.get("img"), hoder.iv_photo,
				MyApplication.optionGoods);
		String price = map.get("price");
		String oprice = map.get("oprice");
		
		ArrayList<String> priceList = new ArrayList<String>();
		ArrayList<Float> priceSize = new ArrayList<Float>();
		ArrayList<String> opriceList = new ArrayList<String>();
		ArrayList<Float> opriceSize = new ArrayList<Float>();
		// Segments pair with sizes by order: the symbol gets 14, the integer part 17 and the
		// fraction 14. For price "12.50" the list is ￥, 12, .50. Without a dot it is only ￥ and
		// the whole price, while the size list still holds three entries.
		priceList.add("￥");
		priceSize.add(14f);
		if(price.contains(".")){  
			int index = price.indexOf(".");
			priceList.add(price.substring(0, index));
			priceList.add(price.substring(index, price.length()));
		}else{
			priceList.add(price);
		}
		priceSize.add(17f);
		priceSize.add(14f);
		
		opriceList.add("￥");
		opriceSize.add(13f);
		if(oprice.contains(".")){  
			int index = oprice.indexOf(".");
			opriceList.add(oprice.substring(0, index));
			opriceList.add(oprice.substring(index, oprice.length()));
		}else{
			opriceList.add(oprice);
		}
		opriceSize.add(15f);
		opriceSize.add(13f);
		Utils.setTextSize(context, hoder.tv_price, priceList,priceSize);
		Utils.setTextStrikethrough(context, hoder.tv_old_price, opriceList,opriceSize);
		hoder.tv_old_price.setVisibility(View.VISIBLE);
		return view;
	}

	static class ViewHolder {
		TextView goods_name;
		TextView tv_danwei;
		TextView tv_price;
		TextView tv_old_price;
		ImageView iv_photo;
	}

}
