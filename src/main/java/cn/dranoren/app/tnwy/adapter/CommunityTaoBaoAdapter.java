/*
 * Binds second-hand listing rows from a list of string maps: a goods picture loaded through
 * ImageLoaderUtil.displayGoodsImage, a title and a one-line note. getView inflates
 * item_community_taobao only when no recycled view is offered and otherwise takes the cached
 * ViewHolder from the view's tag. No view in the row takes clicks, so choosing a row is left to
 * the list's item click.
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
import cn.dranoren.app.tnwy.util.ImageLoaderUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Community second-hand listings (parserCommunityTaoBao rows: id, img, title, oneword).
 */
public class CommunityTaoBaoAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	/**
	 * Held by reference; the caller's changes show once it calls notifyDataSetChanged.
	 */
	private ArrayList<HashMap<String, String>> list;

	public CommunityTaoBaoAdapter(Context context, ArrayList<HashMap<String, String>> list) {
		this.inflater = LayoutInflater.from(context);
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// getItem returns null and getItemId 0 for every row, so callers look rows up in their own
		// list by position.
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
			convertView = inflater.inflate(R.layout.item_community_taobao, null);
			viewHolder = new ViewHolder();
			viewHolder.iv_photo = (ImageView) convertView.findViewById(R.id.iv_photo);
			viewHolder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			viewHolder.tv_oneword = (TextView) convertView.findViewById(R.id.tv_oneword);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		HashMap<String, String> m = list.get(position);
		ImageLoaderUtil.displayGoodsImage(m.get(ParserUtil.IMG), viewHolder.iv_photo);
		// A missing title or note gives null, which TextView.setText shows as empty text.
		viewHolder.tv_title.setText(m.get(ParserUtil.TITLE));
		viewHolder.tv_oneword.setText(m.get(ParserUtil.ONEWORD));
		return convertView;
	}

	static class ViewHolder {
		ImageView iv_photo;
		TextView tv_title;
		TextView tv_oneword;
	}
}
