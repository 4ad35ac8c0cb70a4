/*
 * Binds the comments of one forum topic from a list of ForumDetailBean.CommentEntity objects to
 * item_forum_comment: avatar, name, time and text. getView inflates the row only when no recycled
 * view is offered and otherwise reuses the cached ViewHolder. getItem returns the comment entity
 * and getItemId its position, so a click handler can read the comment straight from the adapter.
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
import cn.dranoren.app.tnwy.bean.ForumDetailBean;
import cn.dranoren.app.tnwy.util.ImageLoaderUtil;

import java.util.List;

/**
 * Comments of a forum topic: commenter avatar and name, time and text.
 */
public class ForumCommentAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<ForumDetailBean.CommentEntity> list;

	public ForumCommentAdapter(Context context, List<ForumDetailBean.CommentEntity> list) {
		this.inflater = LayoutInflater.from(context);
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Same index as getView; the list is held by reference, so the caller's additions show
		// after notifyDataSetChanged.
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
			convertView = inflater.inflate(R.layout.item_forum_comment, null);
			viewHolder = new ViewHolder();
			viewHolder.iv_head = (ImageView) convertView.findViewById(R.id.iv_head);
			viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			viewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			viewHolder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		ForumDetailBean.CommentEntity item = list.get(position);
		// The avatar URL comes from getImg, and the time is shown as the text held in the entity,
		// without formatting.
		ImageLoaderUtil.displayImage(item.getImg(), viewHolder.iv_head);
		viewHolder.tv_name.setText(item.getUsername());
		viewHolder.tv_time.setText(item.getTime());
		viewHolder.tv_content.setText(item.getContent());
		return convertView;
	}

	static class ViewHolder {
		ImageView iv_head;
		TextView tv_name;
		TextView tv_time;
		TextView tv_content;
	}
}
