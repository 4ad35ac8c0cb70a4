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
 * My messages (parserMessage rows): the text and its time.
 */
public class MyMessageAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private ArrayList<HashMap<String, String>> list;

	public MyMessageAdapter(Context context, ArrayList<HashMap<String, String>> list) {
		this.inflater = LayoutInflater.from(context);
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
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_my_message, null);
			viewHolder = new ViewHolder();
			viewHolder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			viewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		HashMap<String, String> m = list.get(position);
		viewHolder.tv_content.setText(m.get(ParserUtil.CONTENT));
		viewHolder.tv_time.setText(Utils.LongTimeChangeTwo(m.get(ParserUtil.TIME)));
		return convertView;
	}

	static class ViewHolder {
		TextView tv_content;
		TextView tv_time;
	}
}
