package cn.dranoren.app.tnwy.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.dranoren.app.tnwy.R;
import cn.dranoren.app.tnwy.http.ParserUtil;
import cn.dranoren.app.tnwy.util.StringUtil;
import cn.dranoren.app.tnwy.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Repairs in progress (parserMyRepair rows: content, time, type, statue, rid). Same row as
 * FixedAdapter without the rate button; rows are opened through the list's item click.
 */
public class OrderingAdapter extends BaseAdapter {
	private static final String[] STATES = {"未受理", "已受理", "待解决", "解决中", "已解决", "已完成"};
	private LayoutInflater inflater;
	private ArrayList<HashMap<String, String>> list;
	private Context context;

	public OrderingAdapter(Context context, ArrayList<HashMap<String, String>> list) {
		this.inflater = LayoutInflater.from(context);
		this.list = list;
		this.context = context;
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
			convertView = inflater.inflate(R.layout.lv_repair_record_item, null);
			viewHolder = new ViewHolder();
			viewHolder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			viewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			viewHolder.tv_type = (TextView) convertView.findViewById(R.id.tv_type);
			viewHolder.tv_state = (TextView) convertView.findViewById(R.id.tv_state);
			convertView.findViewById(R.id.btn_estimate).setVisibility(View.GONE);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		HashMap<String, String> m = list.get(position);
		// "1" is a public-area repair, anything else a home repair (as in FixedAdapter).
		boolean isPublic = "1".equals(m.get(ParserUtil.TYPE));
		Drawable drawable = context.getResources().getDrawable(isPublic ? R.drawable.public_icon : R.drawable.personal_icon);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		viewHolder.tv_type.setCompoundDrawables(drawable, null, null, null);
		viewHolder.tv_type.setText(isPublic ? "公区报修" : "居家报修");
		viewHolder.tv_title.setText(m.get(ParserUtil.CONTENT));
		viewHolder.tv_time.setText(Utils.LongTimeChangeTwo(m.get(ParserUtil.TIME)));
		// statue "1".."6"; an unknown value leaves the state empty.
		int statue = StringUtil.toInt(m.get(ParserUtil.STATUE), 0);
		viewHolder.tv_state.setText(statue >= 1 && statue <= 6 ? STATES[statue - 1] : "");
		return convertView;
	}

	static class ViewHolder {
		TextView tv_title;
		TextView tv_time;
		TextView tv_type;
		TextView tv_state;
	}
}
