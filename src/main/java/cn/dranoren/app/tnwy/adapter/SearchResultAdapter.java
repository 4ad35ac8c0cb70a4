/*
 * Fills search result rows from maps of string fields, reusing item views through a ViewHolder
 * kept in each view's tag. getView shows the name with roles, the unit under the ParserUtil.UNIT
 * key, and a goods image loaded with the shared options that MyApplication sets up. The current
 * price is always split at its first dot into currency, integer and fraction segments for
 * Utils.setTextSize. The old price goes through the same split and a strike-through helper, but
 * only when it is present.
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
import cn.dranoren.app.tnwy.http.ParserUtil;
import cn.dranoren.app.tnwy.util.Utils;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

public class SearchResultAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private ArrayList<HashMap<String, String>> list;
	private Context context;

	public SearchResultAdapter(Context context, ArrayList<HashMap<String, String>> list) {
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
		if (convertView == null) {
			// Child views are found once here and cached in the tag; the else branch relies on
			// every reused view carrying that ViewHolder.
			view = inflater.inflate(R.layout.lv_hotbuy_item, null);
			hoder = new ViewHolder();
			hoder.goods_name = (TextView) view.findViewById(R.id.goods_name);
			hoder.tv_danwei = (TextView) view.findViewById(R.id.tv_danwei);
			hoder.tv_price = (TextView) view.findViewById(R.id.tv_price);
			hoder.tv_old_price = (TextView) view.findViewById(R.id.tv_old_price);
			hoder.iv_photo = (ImageView) view.findViewById(R.id.iv_photo);
			view.setTag(hoder);
		} else {
			view = convertView;
			hoder = (ViewHolder) view.getTag();
		}
		HashMap<String, String> map = this.list.get(position);
		hoder.goods_name.setText(map.get("name") + "\t\t" + map.get("roles"));
		hoder.tv_danwei.setText(map.get(ParserUtil.UNIT));
		ImageLoader.getInstance().displayImage(map.get("img"), hoder.iv_photo, MyApplication.optionGoods);
		String price = map.get("price");
		// From here on, list names this local segment list and shadows the field; the row was
		// already fetched through this.list above.
		ArrayList<String> list = new ArrayList<String>();
		ArrayList<Float> lists = new ArrayList<Float>();
		list.add("￥");
		lists.add(14f);
		// The split is at the first dot. "8.5" gives ￥, 8, .5 with sizes 14, 17, 14, while "8"
		// adds only ￥ and 8.
		if (price.contains(".")) {
			int index = price.indexOf(".");
			list.add(price.substring(0, index));
			list.add(price.substring(index, price.length()));
		} else {
			list.add(price);
		}
		lists.add(17f);
		lists.add(14f);
		Utils.setTextSize(context, hoder.tv_price, list, lists);
		
		String oprice= map.get("oprice");
		// The old price is drawn and made visible only when oprice is non-empty. Otherwise the
		// strike-through view is hidden, as a recycled row may still show an earlier one.
		if(!Utils.isEmpty(oprice)){
			ArrayList<String> opriceList = new ArrayList<String>();
			ArrayList<Float> opriceSize = new ArrayList<Float>();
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
			Utils.setTextStrikethrough(context, hoder.tv_old_price, opriceList,opriceSize);
			hoder.tv_old_price.setVisibility(View.VISIBLE);
		}else{
			hoder.tv_old_price.setVisibility(View.GONE);
		}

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
