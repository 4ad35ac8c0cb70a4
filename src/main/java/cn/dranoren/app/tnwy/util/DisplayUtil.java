/*
 * Reads screen metrics from the context's resources and converts dp to pixels.
 */
package cn.dranoren.app.tnwy.util;

import android.content.Context;
import android.util.DisplayMetrics;

public class DisplayUtil {

	public static DisplayMetrics getDisplayMetrics(Context context) {
		return context.getResources().getDisplayMetrics();
	}

	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds to nearest: 7 dp at density 1.5 is 10.5, plus 0.5 is 11.0, giving 11.
		return (int) (dpValue * scale + 0.5f);
	}
}
