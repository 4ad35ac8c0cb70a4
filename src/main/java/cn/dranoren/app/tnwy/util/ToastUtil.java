/*
 * Shows Toast messages, short or long, with one variant centered on screen.
 */
package cn.dranoren.app.tnwy.util;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class ToastUtil {

	public static void makeShortText(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	public static void makeLongText(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_LONG).show();
	}

	/** 屏幕中间显示的长提示 */
	public static void makeCenterLongText(Context context, String text) {
		Toast toast = Toast.makeText(context, text, Toast.LENGTH_LONG);
		// Zero x and y offsets keep the toast exactly at the screen's center.
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
}
