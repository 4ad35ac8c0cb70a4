package cn.dranoren.app.tnwy.property;

import android.content.Context;

import cn.dranoren.app.tnwy.adapter.RecordAdapter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Electricity bill history (HistoryOrderActivity uses it for type 6; RecordAdapter shows water).
 */
public class WaterOrderAdapter extends RecordAdapter {

	public WaterOrderAdapter(Context context, ArrayList<HashMap<String, String>> list) {
		super(context, list);
	}

	@Override
	protected String getTitle(HashMap<String, String> m) {
		return "电费";
	}
}
