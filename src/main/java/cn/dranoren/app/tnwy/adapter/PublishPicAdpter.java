package cn.dranoren.app.tnwy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.dranoren.app.tnwy.R;
import cn.dranoren.app.tnwy.listener.MyClicker;
import cn.dranoren.app.tnwy.util.Utils;

import java.util.ArrayList;

/**
 * Photo grid of the publish and repair forms. Items are local file paths; the marker
 * "0x11@type_add" is the add tile. A photo's delete icon reports doWork(view, 1, position); the
 * icon is shown only when a MyClicker is set.
 */
public class PublishPicAdpter extends BaseAdapter {
	/**
	 * Matched with equals against each entry; the caller puts this same string in the list to get
	 * the add tile.
	 */
	private static final String ADD = "0x11@type_add";
	private LayoutInflater inflater;
	private ArrayList<String> list;
	private MyClicker myClicker;

	public PublishPicAdpter(Context context, ArrayList<String> list) {
		this.inflater = LayoutInflater.from(context);
		this.list = list;
	}

	public void setMyClicker(MyClicker myClicker) {
		this.myClicker = myClicker;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the path or the marker at that position; getItemId is the position itself.
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_publish_pic, null);
			viewHolder = new ViewHolder();
			viewHolder.iv_photo = (ImageView) convertView.findViewById(R.id.iv_photo);
			viewHolder.iv_delete = (ImageView) convertView.findViewById(R.id.iv_delete);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		String item = list.get(position);
		boolean isAdd = ADD.equals(item);
		if (isAdd) {
			viewHolder.iv_photo.setImageResource(android.R.drawable.ic_menu_add);
		} else {
			Utils.setImage("file://" + item, viewHolder.iv_photo);
		}
		// Visibility is set at every bind because rows are recycled: a view that showed the add
		// tile may next show a photo.
		viewHolder.iv_delete.setVisibility(isAdd || myClicker == null ? View.GONE : View.VISIBLE);
		viewHolder.iv_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The icon is visible only when myClicker was set at bind time, so a tap reaches
				// this call only for a photo tile.
				myClicker.doWork(v, 1, position);
			}
		});
		return convertView;
	}

	static class ViewHolder {
		ImageView iv_photo;
		ImageView iv_delete;
	}
}
