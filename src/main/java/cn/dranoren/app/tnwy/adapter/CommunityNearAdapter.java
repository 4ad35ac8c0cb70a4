/*
 * Binds nearby-shop rows from a list of string maps to item_community_near, showing the name and
 * telephone. getView inflates the row only when no recycled view is offered, keeps its child views
 * in a ViewHolder tag, then fills them from the map at the position. A new click listener goes on
 * the phone icon at every bind, so a recycled row reports the position it now shows.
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

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Nearby shops (parserCommunityPerichery rows: id, name, telephone). The phone icon reports
 * onItemsClick with the data position; the caller offers to dial.
 */
public class CommunityNearAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private ArrayList<HashMap<String, String>> list;
	/**
	 * May stay null; phone icon taps are then ignored, since it is read at click time and not at
	 * bind time.
	 */
	private FixedAdapter.OnItemsClickListener onItemsClickListener;

	public CommunityNearAdapter(Context context, ArrayList<HashMap<String, String>> list) {
		this.inflater = LayoutInflater.from(context);
		this.list = list;
	}

	public void setOnItemsClickListener(FixedAdapter.OnItemsClickListener onItemsClickListener) {
		this.onItemsClickListener = onItemsClickListener;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_community_near, null);
			viewHolder = new ViewHolder();
			viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			viewHolder.tv_phone = (TextView) convertView.findViewById(R.id.tv_phone);
			viewHolder.iv_phone = (ImageView) convertView.findViewById(R.id.iv_phone);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Keys come from ParserUtil constants; a missing key gives null, which TextView.setText
		// shows as empty text.
		HashMap<String, String> m = list.get(position);
		viewHolder.tv_name.setText(m.get(ParserUtil.NAME));
		viewHolder.tv_phone.setText(m.get(ParserUtil.TELEPHONE));
		// position is the final parameter of this bind, e.g. a row built for position 0 and reused
		// for position 7 reports 7.
		viewHolder.iv_phone.setOnClickListener(new View.OnClickListener() {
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
		TextView tv_name;
		TextView tv_phone;
		ImageView iv_phone;
	}
}
