/*
 * Supplies RecordAdapter with a title and a detail line for each record map.
 */
package cn.dranoren.app.tnwy.property;

import android.content.Context;

import cn.dranoren.app.tnwy.adapter.RecordAdapter;
import cn.dranoren.app.tnwy.http.ParserUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Parking (type 2), rent (3) and garbage removal (4) bill history: the quarters paid.
 */
public class HouseLeaseOrderAdapter extends RecordAdapter {

	public HouseLeaseOrderAdapter(Context context, ArrayList<HashMap<String, String>> list) {
		super(context, list);
	}

	@Override
	protected String getTitle(HashMap<String, String> m) {
		String type = m.get(ParserUtil.TYPE);
		// Any type other than 2 or 3, including a missing one, is labelled as garbage removal.
		return "2".equals(type) ? "停车费" : "3".equals(type) ? "房屋租费" : "垃圾清运费";
	}

	@Override
	protected String getDetail(HashMap<String, String> m) {
		// The year and the getMonths result are joined as plain text, so a missing year prints as
		// null.
		return m.get(ParserUtil.YEAR) + "年 第" + getMonths(m) + "季度";
	}
}
