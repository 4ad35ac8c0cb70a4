/*
 * Bottom-sheet style dialog offering take photo, choose from album and cancel. It fills the window
 * width, routes each choice to a PhotoItemClickListener set by the caller, and closes after any
 * option is tapped or when a touch is released above its content.
 */
package cn.dranoren.app.tnwy.property;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.TextView;

import cn.dranoren.app.tnwy.R;

public class PhotoDialog extends Dialog implements View.OnClickListener {

	private TextView tv_takePhoto, tv_picPhoto, tv_cancel;
	/**
	 * May stay null; onClick then just dismisses without calling back.
	 */
	private PhotoItemClickListener itemClickListener;

	public void setItemClickListener(PhotoItemClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}

	public PhotoDialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_dialog_pic);
		// Width is set after setContentView so the dialog spans the full window width while its
		// height follows the layout.
		this.getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		init();

		setListener();
	}

	public void init() {
		tv_cancel = (TextView) findViewById(R.id.tv_cancel);
		tv_takePhoto = (TextView) findViewById(R.id.tv_takePhoto);
		tv_picPhoto = (TextView) findViewById(R.id.tv_picPhoto);
	}

	private void setListener() {
		tv_cancel.setOnClickListener(this);
		tv_takePhoto.setOnClickListener(this);
		tv_picPhoto.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_takePhoto:
			if (itemClickListener != null) {
				itemClickListener.takephoto();
			}
			break;
		case R.id.tv_picPhoto:
			if (itemClickListener != null) {
				itemClickListener.album();
			}
			break;
		case R.id.tv_cancel:
			break;
		}
		// Reached for every option, cancel included, so any tap on an option closes the dialog.
		dismiss();
	}

	public interface PhotoItemClickListener {
		void takephoto();

		void album();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int contentTop = findViewById(R.id.ll_content).getTop();
		int touchY = (int) event.getY();
		// Dismiss when the touch is released above the content area
		if (event.getAction() == MotionEvent.ACTION_UP) {
			if (touchY < contentTop) {

				dismiss();
			}
		}
		// Returning true consumes every touch, whether or not it dismissed.
		return true;
	}

}
