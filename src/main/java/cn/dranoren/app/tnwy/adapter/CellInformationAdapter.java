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
import cn.dranoren.app.tnwy.listener.MyClicker;
import cn.dranoren.app.tnwy.util.ImageLoaderUtil;
import cn.dranoren.app.tnwy.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Community news (parserCellInformation rows): picture, title, summary and time. The whole row
 * is left to the list's item click, which opens the article, so no view in the row takes a
 * click of its own.
 */
public class CellInformationAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private ArrayList<HashMap<String, String>> list;

	public CellInformationAdapter(Context context, ArrayList<HashMap<String, String>> list) {
		this.inflater = LayoutInflater.from(context);
		this.list = list;
	}

	/** The caller's doWork has no action, so no row view reports to it. */
	public void setOnClickListener(MyClicker myClicker) {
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
			convertView = inflater.inflate(R.layout.item_cell_information, null);
			viewHolder = new ViewHolder();
			viewHolder.iv_picture = (ImageView) convertView.findViewById(R.id.iv_picture);
			viewHolder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			viewHolder.tv_introduce = (TextView) convertView.findViewById(R.id.tv_introduce);
			viewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		HashMap<String, String> m = list.get(position);
		ImageLoaderUtil.displayImage(m.get(ParserUtil.PICTURE), viewHolder.iv_picture);
		viewHolder.tv_title.setText(m.get(ParserUtil.TITLE));
		viewHolder.tv_introduce.setText(m.get(ParserUtil.INTRODUCE));
		viewHolder.tv_time.setText(Utils.LongTimeChangeTwo(m.get(ParserUtil.TIME)));
		return convertView;
	}

	static class ViewHolder {
		ImageView iv_picture;
		TextView tv_title;
		TextView tv_introduce;
		TextView tv_time;
	}
}
