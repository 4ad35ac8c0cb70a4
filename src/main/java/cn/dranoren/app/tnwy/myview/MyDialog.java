package cn.dranoren.app.tnwy.myview;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.dranoren.app.tnwy.R;

/**
 * Confirm dialog with a message and OK/Cancel. Either button closes it, then calls the listener
 * that is set at that moment (it may be set after show()).
 */
public class MyDialog extends Dialog implements View.OnClickListener {
	private String content;
	private ItemClickListener itemClickListener;

	public MyDialog(Context context, String content, int theme) {
		super(context, theme);
		this.content = content;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_my);
		((TextView) findViewById(R.id.tv_dialog_message)).setText(content);
		findViewById(R.id.btn_dialog_ok).setOnClickListener(this);
		findViewById(R.id.btn_dialog_cancel).setOnClickListener(this);
	}

	public void setItemClickListener(ItemClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}

	@Override
	public void onClick(View v) {
		dismiss();
		if (itemClickListener == null) {
			return;
		}
		if (v.getId() == R.id.btn_dialog_ok) {
			itemClickListener.ok();
		} else {
			itemClickListener.cancel();
		}
	}

	public interface ItemClickListener {
		void ok();

		void cancel();
	}
}
