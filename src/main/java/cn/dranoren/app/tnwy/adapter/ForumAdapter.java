/*
 * Binds forum topic rows from a list of ForumBean.ListEntity objects: avatar, author name, post
 * time, title and comment count. getView inflates item_forum only when no recycled view is offered
 * and otherwise reuses the cached ViewHolder. Unlike the map-backed adapters, getItem returns the
 * entity itself, so an item-click handler can read the post straight from the adapter. The list is
 * held by reference, so an entity edited in place shows its new values on the next bind.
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
import cn.dranoren.app.tnwy.bean.ForumBean;
import cn.dranoren.app.tnwy.util.ImageLoaderUtil;

import java.util.List;

/**
 * Forum topics: author avatar and name, title, time and the comment count, which the callers
 * update after the detail screen.
 */
public class ForumAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<ForumBean.ListEntity> list;

	public ForumAdapter(Context context, List<ForumBean.ListEntity> list) {
		this.inflater = LayoutInflater.from(context);
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Same index as getView; getItemId is the position, so an id follows the row's place in
		// the list, not the post.
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_forum, null);
			viewHolder = new ViewHolder();
			viewHolder.iv_head = (ImageView) convertView.findViewById(R.id.iv_head);
			viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			viewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			viewHolder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			viewHolder.tv_comments = (TextView) convertView.findViewById(R.id.tv_comments);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		ForumBean.ListEntity item = list.get(position);
		ImageLoaderUtil.displayImage(item.getUserlogo(), viewHolder.iv_head);
		viewHolder.tv_name.setText(item.getUsername());
		// addtime is shown as the text held in the entity; no seconds-to-date formatting is
		// applied here.
		viewHolder.tv_time.setText(item.getAddtime());
		viewHolder.tv_title.setText(item.getTitle());
		// e.g. comments "12" shows as "评论 12"; the count is a string and is not reformatted.
		viewHolder.tv_comments.setText("评论 " + item.getComments());
		return convertView;
	}

	static class ViewHolder {
		ImageView iv_head;
		TextView tv_name;
		TextView tv_time;
		TextView tv_title;
		TextView tv_comments;
	}
}
