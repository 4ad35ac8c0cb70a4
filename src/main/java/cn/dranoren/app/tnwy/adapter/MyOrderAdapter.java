/*
 * Binds order rows from string maps keyed by ParserUtil constants: order number, formatted time,
 * product name with roles, unit, quantity, contact phone and image. The status code sets the state
 * label and decides whether the take-over control shows. The price is split into the yuan sign,
 * the whole part and the fractional part, each with its own font size, for Utils.setTextSize.
 * Tapping the take-over control passes the row position to the listener set through
 * setOnItemsClickListener.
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
import cn.dranoren.app.tnwy.http.ParserUtil;
import cn.dranoren.app.tnwy.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;

public class MyOrderAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private Context context;
	/**
	 * Held by reference, so changes reach the screen only after notifyDataSetChanged.
	 */
	private ArrayList<HashMap<String, String>> list;

	@Override
	public int getCount() {
		return list.size();
	}
	public interface OnItemsClickListener {
		public void onItemsClick(int position);
	}

	/**
	 * 评价事件
	 */
	private OnItemsClickListener onItemsClickListener;

	/**
	 * With no listener set, take-over taps are ignored, because the click handler checks for null
	 * before calling.
	 */
	public void setOnItemsClickListener(OnItemsClickListener onItemsClickListener) {
		this.onItemsClickListener = onItemsClickListener;
	}
	

	public MyOrderAdapter(Context context, ArrayList<HashMap<String, String>> list) {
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.lv_myorder_item, null);
			viewHolder = new ViewHolder();
			viewHolder.tv_order_number = (TextView) convertView.findViewById(R.id.tv_order_number);
			viewHolder.tv_order_time = (TextView) convertView.findViewById(R.id.tv_order_time);
			viewHolder.goods_name = (TextView) convertView.findViewById(R.id.goods_name);
			viewHolder.tv_danwei = (TextView) convertView.findViewById(R.id.tv_danwei);
			viewHolder.tv_count = (TextView) convertView.findViewById(R.id.tv_count);
			viewHolder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
			viewHolder.tv_state = (TextView) convertView.findViewById(R.id.tv_state);
			viewHolder.tv_phone = (TextView) convertView.findViewById(R.id.tv_phone);
			viewHolder.iv_photo = (ImageView) convertView.findViewById(R.id.iv_photo);
			viewHolder.tv_take_over = (TextView) convertView.findViewById(R.id.tv_take_over);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		HashMap<String, String> m = list.get(position);
		viewHolder.tv_order_number.setText(m.get(ParserUtil.ORDERNO));
		viewHolder.tv_order_time.setText(Utils.LongTimeChangeTwo(m.get(ParserUtil.TIME)));
		viewHolder.goods_name.setText(m.get(ParserUtil.NAME)+"\t "+m.get(ParserUtil.ROLES));
		viewHolder.tv_danwei.setText(m.get(ParserUtil.UNIT));
		// The quantity gets an "X" prefix, so "3" becomes "X3".
		viewHolder.tv_count.setText("X"+m.get(ParserUtil.NUM));
		viewHolder.tv_phone.setText(m.get(ParserUtil.CTELEPHONE));
		Utils.setImage(m.get(ParserUtil.IMG), viewHolder.iv_photo);
		String statue=m.get(ParserUtil.STATUE);
		// Only "0" and "1" are matched; every other value, including an unknown one, shows the
		// completed label. Only "1" makes the take-over control visible. Each branch sets the
		// visibility, so a recycled row never keeps an old state. A missing status throws
		// NullPointerException.
		if(statue.equals("0")){
			viewHolder.tv_state.setText("未派送");
			viewHolder.tv_take_over.setVisibility(View.INVISIBLE);
		}else if(statue.equals("1")){
			viewHolder.tv_state.setText("已派送");
			viewHolder.tv_take_over.setVisibility(View.VISIBLE);
		}else{
			viewHolder.tv_state.setText("已完成");
			viewHolder.tv_take_over.setVisibility(View.INVISIBLE);
		}
		// Set on every bind so the state label is visible whatever the recycled view held before.
		viewHolder.tv_state.setVisibility(View.VISIBLE);

		// Read with a literal key, not a ParserUtil constant. For "25.8" the pieces are "￥", "25"
		// and ".8" with sizes 14, 17 and 14.
		String price=m.get("price");
		ArrayList<String> list=new ArrayList<String>();
		ArrayList<Float> lists=new ArrayList<Float>();
		list.add("￥");
		lists.add(14.0f);
		if(price.contains(".")){
			int index=price.indexOf(".");
			list.add(price.substring(0,index));
			list.add(price.substring(index,price.length()));
		}else{
			list.add(price);
		}
		lists.add(17.0f);
		lists.add(14.0f);
		Utils.setTextSize(context,viewHolder.tv_price,list,lists);

		// Set again on each bind so the click reports the position of the row shown now.
		viewHolder.tv_take_over.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (onItemsClickListener != null) {
					onItemsClickListener.onItemsClick(position);
				}

			}
		});
		return convertView;
	}

	static class ViewHolder {
		TextView tv_order_number;
		TextView tv_order_time;
		TextView goods_name;
		ImageView iv_photo;
		TextView tv_danwei;
		TextView tv_count;
		TextView tv_price;
		TextView tv_state;
		TextView tv_phone;
		TextView tv_take_over;
	}
}
