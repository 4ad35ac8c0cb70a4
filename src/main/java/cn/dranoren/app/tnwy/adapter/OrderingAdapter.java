package cn.dranoren.app.tnwy.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import cn.dranoren.app.tnwy.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Repairs in progress (parserMyRepair rows): FixedAdapter's rows without the rate button; rows
 * are opened through the list's item click.
 */
public class OrderingAdapter extends FixedAdapter {

	public OrderingAdapter(Context context, ArrayList<HashMap<String, String>> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		view.findViewById(R.id.btn_estimate).setVisibility(View.GONE);
		return view;
	}
}
