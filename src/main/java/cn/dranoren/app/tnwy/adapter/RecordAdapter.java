/*
 * Binds bill history rows from a list of string maps to item_history_order: a title, an optional
 * detail line, the amount with a ￥ sign and the formatted time. getView fills the fixed parts
 * itself and asks the overridable getTitle and getDetail for the wording, so a subclass changes
 * only those two hooks. getMonths is a helper for subclasses that name the months or quarters
 * paid.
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
 * Water bill history (parserHistoryPay rows, type 5; type1 "1" cold, "2" hot): what was paid, the
 * amount and the time (seconds). The other bill histories extend it and only word the title and
 * the detail line differently.
 */
public class RecordAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	/**
	 * Held by reference; the caller's changes show once it calls notifyDataSetChanged.
	 */
	private ArrayList<HashMap<String, String>> list;

	public RecordAdapter(Context context, ArrayList<HashMap<String, String>> list) {
		this.inflater = LayoutInflater.from(context);
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// getItem returns null and getItemId 0; callers read the row's map from their own list.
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
			convertView = inflater.inflate(R.layout.item_history_order, null);
			viewHolder = new ViewHolder();
			viewHolder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			viewHolder.tv_detail = (TextView) convertView.findViewById(R.id.tv_detail);
			viewHolder.tv_amount = (TextView) convertView.findViewById(R.id.tv_amount);
			viewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		HashMap<String, String> m = list.get(position);
		viewHolder.tv_title.setText(getTitle(m));
		String detail = getDetail(m);
		viewHolder.tv_detail.setText(detail);
		// When Utils.isEmpty reports the detail empty the line is hidden; visibility is set again
		// at every bind, since a recycled row may have shown a detail before.
		viewHolder.tv_detail.setVisibility(Utils.isEmpty(detail) ? View.GONE : View.VISIBLE);
		// e.g. amount "35.50" shows as "￥35.50"; the string is not reformatted or rounded.
		viewHolder.tv_amount.setText("￥" + m.get(ParserUtil.AMOUNT));
		viewHolder.tv_time.setText(Utils.LongTimeChangeTwo(m.get(ParserUtil.TIME)));
		return convertView;
	}

	protected String getTitle(HashMap<String, String> m) {
		// Only "1" gives 冷水费; "2", any other value or a missing type1 gives 热水费.
		return "1".equals(m.get(ParserUtil.TYPE1)) ? "冷水费" : "热水费";
	}

	protected String getDetail(HashMap<String, String> m) {
		// Base rows have no detail, and the empty string hides the detail line in getView.
		return "";
	}

	/** The months or quarters paid: "month1" (joined list) when present, else "month". */
	protected String getMonths(HashMap<String, String> m) {
		// containsKey, not a null check: a present month1 key wins even when its value is null,
		// and only its absence falls back to month.
		return m.containsKey(ParserUtil.MONTH1) ? m.get(ParserUtil.MONTH1) : m.get(ParserUtil.MONTH);
	}

	static class ViewHolder {
		TextView tv_title;
		TextView tv_detail;
		TextView tv_amount;
		TextView tv_time;
	}
}
