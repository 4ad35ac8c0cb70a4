/*
 * Hides the soft keyboard through the window token of the activity's focused view.
 */
package cn.dranoren.app.tnwy.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class KeyBoardUtil {

	/** 隐藏当前焦点控件的软键盘 */
	public static void hideSoftKeyboard(Activity activity) {
		View view = activity.getCurrentFocus();
		// Without a focused view there is no token to pass, so nothing happens.
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) activity
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}
}
