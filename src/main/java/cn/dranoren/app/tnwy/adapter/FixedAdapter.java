/*
 * Renders repair-record rows from a list of string maps into a ListView, reusing recycled rows.
 * getView reads the "type", "content", "time" and "statue" keys of each map, picks a type icon and
 * label, formats the time through Utils, and turns the status code into a label. Only status "5"
 * shows the estimate button, and tapping it passes the row position to the listener registered
 * through setOnItemsClickListener.
 */
package cn.dranoren.app.tnwy.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import cn.dranoren.app.tnwy.R;
import cn.dranoren.app.tnwy.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;

public class FixedAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	/**
	 * Held by reference, not copied, so the caller must call notifyDataSetChanged after changing
	 * it for the rows to refresh.
	 */
	private ArrayList<HashMap<String, String>> list;
	private Context context;

	public interface OnItemsClickListener {
		public void onItemsClick(int position);
	}

	/**
	 * 评价事件
	 */
	private OnItemsClickListener onItemsClickListener;

	/**
	 * The listener may stay null; the click handler checks for null, so a button press with no
	 * listener does nothing.
	 */
	public void setOnItemsClickListener(OnItemsClickListener onItemsClickListener) {
		this.onItemsClickListener = onItemsClickListener;
	}

	@Override
	public int getCount() {
		return list.size();
	}


	public FixedAdapter(Context context, ArrayList<HashMap<String, String>> list) {
		this.inflater = LayoutInflater.from(context);
		this.list = list;
		this.context = context;
	}

	@Override
	public Object getItem(int position) {
		// Rows are addressed only by position; no item object or stable id is exposed.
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
			convertView = inflater.inflate(R.layout.lv_repair_record_item, null);
			viewHolder = new ViewHolder();
			viewHolder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			viewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			viewHolder.tv_type = (TextView) convertView.findViewById(R.id.tv_type);
			viewHolder.tv_state = (TextView) convertView.findViewById(R.id.tv_state);
			viewHolder.btn_estimate = (Button) convertView.findViewById(R.id.btn_estimate);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The listener is attached again on every bind so the captured position matches the row
		// shown now, not the one the recycled view first held.
		viewHolder.btn_estimate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (onItemsClickListener != null) {
					onItemsClickListener.onItemsClick(position);
				}
			}
		});
		HashMap<String, String> m = list.get(position);
		// Any type other than "1", including an unknown code, takes the personal branch; a map
		// without "type" throws NullPointerException here.
		if (m.get("type").equals("1")) {
			setDrawable(viewHolder.tv_type, R.drawable.public_icon);
			viewHolder.tv_type.setText("公区报修");
		}else{
			setDrawable(viewHolder.tv_type, R.drawable.personal_icon);
			viewHolder.tv_type.setText("居家报修");
		}
		viewHolder.tv_title.setText(m.get("content"));
		viewHolder.tv_time.setText(Utils.LongTimeChangeTwo(m.get("time")));
		String statue=m.get("statue");
		// A recycled row may still show the state and button of a solved record.
		viewHolder.tv_state.setText("");
		viewHolder.btn_estimate.setVisibility(View.INVISIBLE);
		// An unknown status code keeps the cleared text and hidden button set just above.
		if(statue.equals("1")){
			viewHolder.tv_state.setText("未受理");
		}else if(statue.equals("2")){
			viewHolder.tv_state.setText("已受理");
		}else if(statue.equals("3")){
			viewHolder.tv_state.setText("待解决");
		}else if(statue.equals("4")){
			viewHolder.tv_state.setText("解决中");
		}else if(statue.equals("5")){
			viewHolder.tv_state.setText("已解决");
			viewHolder.btn_estimate.setVisibility(View.VISIBLE);
		}else if(statue.equals("6")){
			viewHolder.tv_state.setText("已完成");
			viewHolder.btn_estimate.setVisibility(View.INVISIBLE);
		}

		return convertView;
	}



	static class ViewHolder {
		TextView tv_title;
		TextView tv_time;
		TextView tv_type;
		TextView tv_state;
		Button btn_estimate;
	}
	 private void setDrawable(TextView textView,int ResourcesID){
	 Drawable drawable = context.getResources().getDrawable(ResourcesID);// 导入图片
	 // setCompoundDrawables draws nothing unless the drawable has bounds, so they are set to its
	 // minimum width and height before it is attached.
	 drawable.setBounds(0, 0, drawable.getMinimumWidth(),
	 drawable.getMinimumHeight()); // 定义图片的大小，这句话必须加上去
	
	 textView.setCompoundDrawables(drawable, null, null, null); // 设置图片
	 }
}
