/*
 * The message can be set before or after the dialog is first shown: setContent stores it, and
 * onCreate, which runs when the dialog is first shown, copies the stored text into the view. After
 * that, setContent updates the view directly. The OK and cancel buttons share one click handler.
 */
package cn.dranoren.app.tnwy.myview;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.dranoren.app.tnwy.R;

/**
 * Confirm dialog (e.g. before dialling) whose text can change while it is shown. Either button
 * closes it, then calls the listener.
 */
public class OrderDialog extends Dialog implements View.OnClickListener {
	private TextView tv_content;
	private String content;
	private ItemClickListener itemClickListener;

	public OrderDialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_my);
		tv_content = (TextView) findViewById(R.id.tv_dialog_message);
		tv_content.setText(content);
		findViewById(R.id.btn_dialog_ok).setOnClickListener(this);
		findViewById(R.id.btn_dialog_cancel).setOnClickListener(this);
	}

	public void setContent(String content) {
		this.content = content;
		// tv_content is null until onCreate has run, so an early call only stores the text.
		if (tv_content != null) {
			tv_content.setText(content);
		}
	}

	public void setItemClickListener(ItemClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}

	@Override
	public void onClick(View v) {
		// Dismissed first, so the dialog closes even when no listener is set.
		dismiss();
		if (itemClickListener == null) {
			return;
		}
		// Any view other than the OK button counts as cancel.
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
