package cn.dranoren.app.tnwy.adapter;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Repair history (parserMyRepairRecord gives the same keys as parserMyRepair), shown with the
 * same row as the repairs in progress.
 */
public class RepairRecordAdapter extends OrderingAdapter {

	public RepairRecordAdapter(Context context, ArrayList<HashMap<String, String>> list) {
		super(context, list);
	}
}
