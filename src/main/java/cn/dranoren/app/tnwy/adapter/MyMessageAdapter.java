package cn.dranoren.app.tnwy.adapter;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * My messages (parserMessage rows): the text and its time, in NoticeAdapter's row (a message
 * has no name).
 */
public class MyMessageAdapter extends NoticeAdapter {

	public MyMessageAdapter(Context context, ArrayList<HashMap<String, String>> list) {
		super(context, list);
	}
}
