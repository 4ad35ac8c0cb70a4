/*
 * Supplies RecordAdapter with the title and detail text of each property-fee record map.
 */
package cn.dranoren.app.tnwy.property;

import android.content.Context;

import cn.dranoren.app.tnwy.adapter.RecordAdapter;
import cn.dranoren.app.tnwy.http.ParserUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Property fee bill history (type 1): the months paid and the late fee.
 */
public class PropertyOrderAdapter extends RecordAdapter {

	public PropertyOrderAdapter(Context context, ArrayList<HashMap<String, String>> list) {
		super(context, list);
	}

	@Override
	protected String getTitle(HashMap<String, String> m) {
		// The same title for every record; the map is not read here.
		return "物业费";
	}

	@Override
	protected String getDetail(HashMap<String, String> m) {
		// A key missing from the map prints as null, since HashMap.get returns null and string
		// concatenation shows it as text.
		return m.get(ParserUtil.YEAR) + "年" + getMonths(m) + "月  滞纳金: " + m.get(ParserUtil.OVERDUEFINE) + "元";
	}
}
