// Stand-in for the pickerview module (com.pickerview): a bottom popup with 取消/确定 above a picker.
package com.pickerview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

abstract class PickerPopupWindow extends PopupWindow implements View.OnClickListener {
	private final TextView tv_cancel, tv_submit;

	/**
	 * This stub hosts a platform DatePicker or NumberPicker, whereas the library builds its popups
	 * from its own wheel views.
	 */
	PickerPopupWindow(Context context, View picker) {
		super(context);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);
		LinearLayout bar = new LinearLayout(context);
		tv_cancel = button(context, "取消", Gravity.LEFT | Gravity.CENTER_VERTICAL);
		tv_submit = button(context, "确定", Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		bar.addView(tv_cancel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		bar.addView(tv_submit, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		root.addView(bar);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER_HORIZONTAL;
		root.addView(picker, params);
		setContentView(root);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(Color.WHITE));
	}

	private TextView button(Context context, String text, int gravity) {
		TextView tv = new TextView(context);
		int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
		tv.setPadding(padding, padding, padding, padding);
		tv.setGravity(gravity);
		tv.setTextSize(16);
		tv.setText(text);
		tv.setOnClickListener(this);
		return tv;
	}

	/** Hands the picked value to the listener. */
	abstract void onSubmit();

	@Override
	public void onClick(View v) {
		if (v == tv_submit) {
			onSubmit();
		}
		dismiss();
	}
}
