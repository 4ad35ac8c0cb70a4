/*
 * Binds key rows from a list of object maps to item_grant_authorization: the name, an expiry line
 * and an authorize button. At every bind the button's enabled state is recomputed from the row's
 * isEnabled value, so a recycled row does not keep the state of the row it showed before. Taps go
 * to the MyClicker set through setMyClicker, with code 1 and the row position. getItem returns
 * null, so the caller reads the map at that position from its own list.
 */
package cn.dranoren.app.tnwy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import cn.dranoren.app.tnwy.R;
import cn.dranoren.app.tnwy.listener.MyClicker;

import java.util.HashMap;
import java.util.List;

/**
 * My door keys. Each map holds "id" (Integer), "name", "expireDate" and "isEnabled" (Boolean, the
 * key may be passed on). The 授权 button is enabled only for such keys and reports
 * doWork(view, 1, position).
 */
public class GrantAuthorizationAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<HashMap<String, Object>> list;
	/**
	 * Read at click time; while it is null, taps on the button are dropped.
	 */
	private MyClicker myClicker;

	public GrantAuthorizationAdapter(Context context, List<HashMap<String, Object>> list) {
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
			convertView = inflater.inflate(R.layout.item_grant_authorization, null);
			viewHolder = new ViewHolder();
			viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			viewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			viewHolder.btn_authorization = (Button) convertView.findViewById(R.id.btn_authorization);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		HashMap<String, Object> m = list.get(position);
		// String.valueOf turns a missing name into the text "null", not an empty line.
		viewHolder.tv_name.setText(String.valueOf(m.get("name")));
		viewHolder.tv_time.setText("有效期至: " + m.get("expireDate"));
		// Only an actual Boolean.TRUE enables the button; a missing value, Boolean.FALSE or the
		// String "true" leaves it disabled, and a disabled button does not fire its click
		// listener.
		viewHolder.btn_authorization.setEnabled(Boolean.TRUE.equals(m.get("isEnabled")));
		viewHolder.btn_authorization.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (myClicker != null) {
					// 1 is the action code the caller switches on; position is the one captured
					// for this bind.
					myClicker.doWork(v, 1, position);
				}
			}
		});
		return convertView;
	}

	static class ViewHolder {
		TextView tv_name;
		TextView tv_time;
		Button btn_authorization;
	}
}
