/*
 * Drives a twelve-month grid in which each month has a state of 0, 1 or 2 and an image for each
 * state. initData copies the status of the first twelve source maps into per-month Integer maps
 * that hold the state, the month number and three drawable ids. getView shows the unselected image
 * for state 0, the "defulat" image for 1 and the selected image for 2. Clicks, select-all and
 * changeSelectedState switch months between 0 and 2 and redraw, but never change state 1.
 * getCheckState and getAllStateList both return the same live list, so callers can read the
 * choices.
 */
package cn.dranoren.app.tnwy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.dranoren.app.tnwy.R;
import cn.dranoren.app.tnwy.http.ParserUtil;
import cn.dranoren.app.tnwy.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class PayMentMonthAdapter extends BaseAdapter implements View.OnClickListener{
	private LayoutInflater inflater;
	/**
	 * Holds one map per month, in month order; the row count comes from this list, not from the
	 * source list.
	 */
	private ArrayList<HashMap<String, Integer>> checkState;
	private ArrayList<HashMap<String, String>> list;

	@Override
	public int getCount() {
		// This is zero when the source list had fewer than twelve entries, and the grid is then
		// empty.
		return checkState.size();
	}

	public PayMentMonthAdapter(Context context, ArrayList<HashMap<String, String>> monthList) {
		this.inflater = LayoutInflater.from(context);
		list=monthList;
		initData();
	}
	/**
	 * Must run before getCount or getView, because both read checkState; the constructor calls it.
	 * With twelve or more source maps only the first twelve are used, and each status is parsed by
	 * StringUtil.toInt with a default of 0.
	 */
	private void initData() {
		checkState= new ArrayList<HashMap<String,Integer>>();
		if(list.size() >= 12){
			HashMap <String,Integer> map=new HashMap<String, Integer>();
			// "state" is the display state and "month" the 1-based month number; "selected",
			// "unselected" and "defulat" hold the drawable ids for states 2, 0 and 1.
			map.put("state",StringUtil.toInt(list.get(0).get(ParserUtil.STATUE),0));
			map.put("selected",R.drawable.selected_001);
			map.put("month",1);
			map.put("unselected",R.drawable.unselected_001);
			map.put("defulat",R.drawable.defulat_001);
			checkState.add(map);

			HashMap <String,Integer> map1=new HashMap<String, Integer>();
			map1.put("state",StringUtil.toInt(list.get(1).get(ParserUtil.STATUE),0));
			map1.put("selected",R.drawable.selected_002);
			map1.put("unselected",R.drawable.unselected_002);
			map1.put("month",2);
			map1.put("defulat",R.drawable.defulat_002);
			checkState.add(map1);


			HashMap <String,Integer> map2=new HashMap<String, Integer>();
			map2.put("state",StringUtil.toInt(list.get(2).get(ParserUtil.STATUE),0));
			map2.put("selected",R.drawable.selected_003);
			map2.put("unselected",R.drawable.unselected_003);
			map2.put("defulat",R.drawable.defulat_003);
			map2.put("month",3);
			checkState.add(map2);

			HashMap <String,Integer> map3=new HashMap<String, Integer>();
			map3.put("state",StringUtil.toInt(list.get(3).get(ParserUtil.STATUE),0));
			map3.put("selected",R.drawable.selected_004);
			map3.put("month",4);
			map3.put("unselected",R.drawable.unselected_004);
			map3.put("defulat",R.drawable.defulat_004);
			checkState.add(map3);

			HashMap <String,Integer> map4=new HashMap<String, Integer>();
			map4.put("state",StringUtil.toInt(list.get(4).get(ParserUtil.STATUE),0));
			map4.put("selected",R.drawable.selected_005);
			map4.put("unselected",R.drawable.unselected_005);
			map4.put("month",5);
			map4.put("defulat",R.drawable.defulat_005);
			checkState.add(map4);

			HashMap <String,Integer> map5=new HashMap<String, Integer>();
			map5.put("state",StringUtil.toInt(list.get(5).get(ParserUtil.STATUE),0));
			map5.put("selected",R.drawable.selected_006);
			map5.put("unselected",R.drawable.unselected_006);
			map5.put("month",6);
			map5.put("defulat",R.drawable.defulat_006);
			checkState.add(map5);

			HashMap <String,Integer> map6=new HashMap<String, Integer>();
			map6.put("state",StringUtil.toInt(list.get(6).get(ParserUtil.STATUE),0));
			map6.put("selected",R.drawable.selected_007);
			map6.put("unselected",R.drawable.unselected_007);
			map6.put("month",7);
			map6.put("defulat",R.drawable.defulat_007);
			checkState.add(map6);

			HashMap <String,Integer> map7=new HashMap<String, Integer>();
			map7.put("state",StringUtil.toInt(list.get(7).get(ParserUtil.STATUE),0));
			map7.put("selected",R.drawable.selected_008);
			map7.put("month",8);
			map7.put("unselected",R.drawable.unselected_008);
			map7.put("defulat",R.drawable.defulat_008);
			checkState.add(map7);

			HashMap <String,Integer> map8=new HashMap<String, Integer>();
			map8.put("state",StringUtil.toInt(list.get(8).get(ParserUtil.STATUE),0));
			map8.put("selected",R.drawable.selected_009);
			map8.put("unselected",R.drawable.unselected_009);
			map8.put("month",9);
			map8.put("defulat",R.drawable.defulat_009);
			checkState.add(map8);

			HashMap <String,Integer> map9=new HashMap<String, Integer>();
			map9.put("state",StringUtil.toInt(list.get(9).get(ParserUtil.STATUE),0));
			map9.put("selected",R.drawable.selected_010);
			map9.put("unselected",R.drawable.unselected_010);
			map9.put("month",10);
			// Months 10 to 12 use drawables named defulat_0010 to defulat_0012, with an extra
			// zero, unlike months 1 to 9.
			map9.put("defulat",R.drawable.defulat_0010);
			checkState.add(map9);

			HashMap <String,Integer> map10=new HashMap<String, Integer>();
			map10.put("state",StringUtil.toInt(list.get(10).get(ParserUtil.STATUE),0));
			map10.put("selected",R.drawable.selected_011);
			map10.put("unselected",R.drawable.unselected_011);
			map10.put("month",11);
			map10.put("defulat",R.drawable.defulat_0011);
			checkState.add(map10);

			HashMap <String,Integer> map11=new HashMap<String, Integer>();
			map11.put("state",StringUtil.toInt(list.get(11).get(ParserUtil.STATUE),0));
			map11.put("selected",R.drawable.selected_012);
			map11.put("month",12);
			map11.put("unselected",R.drawable.unselected_012);
			map11.put("defulat",R.drawable.defulat_0012);
			checkState.add(map11);
		}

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
			convertView = inflater.inflate(R.layout.item_payment_month, null);
			viewHolder = new ViewHolder();
			viewHolder.iv_month = (ImageView) convertView.findViewById(R.id.iv_month);
			// The tag holds the position the view was created for, and onClick reads it back.
			viewHolder.iv_month.setTag(position);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		HashMap<String, Integer> map=checkState.get(position);
		// A state other than 0, 1 or 2 leaves whatever image the view already showed.
		if(map.get("state") == 0){
			viewHolder.iv_month.setImageResource(map.get("unselected"));
		}
		if(map.get("state") == 1){
			viewHolder.iv_month.setImageResource(map.get("defulat"));
		}
		if(map.get("state") == 2){
			viewHolder.iv_month.setImageResource(map.get("selected"));
		}
		return convertView;
	}
	public ArrayList<HashMap<String, Integer>> getCheckState() {
		return checkState;
	}


	static class ViewHolder {
		ImageView iv_month;
	}

	@Override
	public void onClick(View v) {
		// The clicked view must carry an Integer tag, and its id must be iv_month for anything to
		// change.
		int position = (Integer) v.getTag();
		switch (v.getId()) {
			case R.id.iv_month:
				HashMap<String, Integer> map=checkState.get(position);
				// State 0 becomes 2 and state 2 becomes 0; a month in state 1 stays as it is with
				// its own image.
				if(map.get("state") == 0){
					checkState.get(position).put("state",2);
					notifyDataSetChanged();
				}
				else if(map.get("state") == 2){
					checkState.get(position).put("state",0);
					notifyDataSetChanged();
				}
				break;
			default:
				break;
		}
	}
	/**
	 * Checking sets every month not in state 1 to 2, and unchecking sets them to 0; for states
	 * [0,1,2], checking gives [2,1,2].
	 */
	public void onSelectAllChanged(boolean isChecked){
		for (HashMap<String, Integer> map:checkState){
			if(map.get("state") != 1){
				if (isChecked) {
					map.put("state",2);
				} else {
					map.put("state",0);
				}
			}
		}
		notifyDataSetChanged();
	}
	/**
	 * Does the same switch as a click but takes the position directly; the position must be below
	 * getCount.
	 */
	public void changeSelectedState(int position) {
		HashMap<String, Integer> map=checkState.get(position);
		if(map.get("state") == 0){
			checkState.get(position).put("state",2);
			notifyDataSetChanged();
		}
		else if(map.get("state") == 2){
			checkState.get(position).put("state",0);
			notifyDataSetChanged();
		}
	}
	/**
	 * Returns the same list object as getCheckState, so changes made by callers are seen by the
	 * adapter, and the reverse.
	 */
	public ArrayList<HashMap<String, Integer>> getAllStateList() {
		return checkState;
	}
}
