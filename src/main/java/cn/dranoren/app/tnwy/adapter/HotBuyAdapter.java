/*
 * Binds product rows from string maps: the name with "roles", the unit, an image loaded through
 * the shared ImageLoader with MyApplication's goods options, and the current and old prices. Each
 * price is split at its first dot into the yuan sign, the whole part and the fractional part. The
 * pieces go to Utils with a font size for each, once plain for the current price and once struck
 * through for the old price.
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

public class HotBuyAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private Context context;
	private ArrayList<HashMap<String, String>> list;

	@Override
	public int getCount() {
		return list.size();
	}
	

	public HotBuyAdapter(Context context, ArrayList<HashMap<String, String>> list) {
		this.inflater = LayoutInflater.from(context);
		this.context = context;
		this.list=list;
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
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_view_details, null);
			viewHolder = new ViewHolder();
			viewHolder.goods_name = (TextView) convertView.findViewById(R.id.goods_name);
			viewHolder.tv_danwei = (TextView) convertView.findViewById(R.id.tv_danwei);
			viewHolder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
			viewHolder.tv_old_price = (TextView) convertView.findViewById(R.id.tv_old_price);
			viewHolder.iv_photo = (ImageView) convertView.findViewById(R.id.iv_photo);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		HashMap<String, String> m = list.get(position);
		viewHolder.goods_name.setText(m.get("name")+"\t\t"+m.get("roles"));
		viewHolder.tv_danwei.setText(m.get("unit"));
		// The ImageLoader singleton must be initialized before the first row binds.
		ImageLoader.getInstance().displayImage(m.get("img"),viewHolder.iv_photo, MyApplication.optionGoods);
		String price=m.get("price");
		String oprice=m.get("oprice");
		// This local list shadows the field. It holds the text pieces, and lists holds one size
		// for each piece, matched by index.
		ArrayList<String> list=new ArrayList<String>();
		ArrayList<Float> lists=new ArrayList<Float>();
		ArrayList<String> olist=new ArrayList<String>();
		ArrayList<Float> olists=new ArrayList<Float>();
		list.add("￥");
		lists.add(14.0f);
		// For "12.50" the pieces are "￥", "12" and ".50" with sizes 14, 17 and 14; for "12" the
		// pieces are "￥" and "12".
		if(price.contains(".")){
			int index=price.indexOf(".");
			list.add(price.substring(0,index));
			list.add(price.substring(index,price.length()));
		}else{
			list.add(price);
		}
		lists.add(17.0f);
		lists.add(14.0f);
		olist.add("￥");
		olists.add(13.0f);
		// The old price uses the same split with sizes one point smaller: 13, 15 and 13.
		if(oprice.contains(".")){
			int index=oprice.indexOf(".");
			olist.add(oprice.substring(0,index));
			olist.add(oprice.substring(index,oprice.length()));
		}else{
			olist.add(oprice);
		}
		olists.add(15.0f);
		olists.add(13.0f);
		Utils.setTextSize(context,viewHolder.tv_price,list,lists);
		Utils.setTextStrikethrough(context,viewHolder.tv_old_price,olist,olists);
		// Set visible on every bind so a recycled row always shows the old price.
		viewHolder.tv_old_price.setVisibility(View.VISIBLE);
		return convertView;
	}

	static class ViewHolder {
		TextView goods_name;
		ImageView iv_photo;
		TextView tv_danwei;
		TextView tv_price;
		TextView tv_old_price;
	}
}
