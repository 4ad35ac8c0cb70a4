package cn.dranoren.app.tnwy.myview;

import android.content.Context;

/**
 * Confirm dialog with a message and OK/Cancel: an OrderDialog whose message is given up front.
 * Either button closes it, then calls the listener that is set at that moment (it may be set
 * after show()).
 */
public class MyDialog extends OrderDialog {

	public MyDialog(Context context, String content, int theme) {
		super(context, theme);
		setContent(content);
	}

	public interface ItemClickListener extends OrderDialog.ItemClickListener {
	}
}
