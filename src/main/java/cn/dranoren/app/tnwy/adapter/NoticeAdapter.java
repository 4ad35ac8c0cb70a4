/*
 * Binds notice rows from a list of string maps to item_notice: the name, the content and the
 * formatted time. getView inflates the row only when no recycled view is offered and caches the
 * three text views in a ViewHolder tag. MyMessageAdapter reuses this row unchanged; messages have
 * no name, so that line shows empty.
 */
package cn.dranoren.app.tnwy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.dranoren.app.tnwy.R;
import cn.dranoren.app.tnwy.http.ParserUtil;
import cn.dranoren.app.tnwy.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Rows of parserNoticeAnnouncement: announcements and parcel notices alike. Each shows the name
 * (title or sender), the content and the time ("time" is in seconds).
 */
public class NoticeAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private ArrayList<HashMap<String, String>> list;

	public NoticeAdapter(Context context, ArrayList<HashMap<String, String>> list) {
		this.inflater = LayoutInflater.from(context);
		// Kept by reference: the caller changes the list and calls notifyDataSetChanged.
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// getItem returns null and getItemId 0; callers look rows up by position in their own
		// list.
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
			convertView = inflater.inflate(R.layout.item_notice, null);
			viewHolder = new ViewHolder();
			viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			viewHolder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			viewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		HashMap<String, String> m = list.get(position);
		// A missing key gives null, which TextView.setText shows as empty text.
		viewHolder.tv_name.setText(m.get(ParserUtil.NAME));
		viewHolder.tv_content.setText(m.get(ParserUtil.CONTENT));
		// The raw string goes to Utils.LongTimeChangeTwo; how it treats a missing or malformed
		// time is decided there.
		viewHolder.tv_time.setText(Utils.LongTimeChangeTwo(m.get(ParserUtil.TIME)));
		return convertView;
	}

	static class ViewHolder {
		TextView tv_name;
		TextView tv_content;
		TextView tv_time;
	}
}
