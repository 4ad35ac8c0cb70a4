/*
 * Inflates its own layout into itself and reads the styled attributes once in the constructor.
 * From then on, clicks on the left icon and the right area go to a single listener. The right area
 * is a container that holds both the right text and the right icon, so a tap on either reports
 * rightClick. Screens can change the title and icons later through setters, but the right text can
 * only come from attributes.
 */
package cn.dranoren.app.tnwy.myview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dranoren.app.tnwy.R;

/**
 * Title bar: a left icon (usually back), the title in the middle and a right text and/or icon.
 * All four come from the layout attributes title_text, left_background, right_text and
 * right_background; a part that is not given stays hidden.
 */
public class TitleBar extends RelativeLayout implements View.OnClickListener {
	private ImageView iv_left, iv_right;
	private TextView tv_title, tv_right;
	private LinearLayout ll_right;
	private TitleBarClickListener listener;

	public TitleBar(Context context) {
		// Null attributes leave every styled value unset, so the title is empty and all side parts
		// are hidden.
		this(context, null);
	}

	public TitleBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.layout_title_bar, this, true);
		iv_left = (ImageView) findViewById(R.id.iv_title_left);
		tv_title = (TextView) findViewById(R.id.tv_title_center);
		ll_right = (LinearLayout) findViewById(R.id.ll_title_right);
		tv_right = (TextView) findViewById(R.id.tv_title_right);
		iv_right = (ImageView) findViewById(R.id.iv_title_right);
		// 未指定背景时用默认的蓝色
		if (getBackground() == null) {
			setBackgroundColor(getResources().getColor(R.color.home_page_tab_text_blue));
		}

		// Every value is read before recycle, because a recycled TypedArray must not be used
		// again.
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.TitleBar);
		// getString returns null for a missing attribute; a null title just shows nothing, while
		// setRight_text hides the text.
		tv_title.setText(ta.getString(R.styleable.TitleBar_title_text));
		setLeft_background(ta.getDrawable(R.styleable.TitleBar_left_background));
		setRight_background(ta.getDrawable(R.styleable.TitleBar_right_background));
		setRight_text(ta.getString(R.styleable.TitleBar_right_text));
		ta.recycle();

		iv_left.setOnClickListener(this);
		// The children have no click listeners, so taps on the right text or icon fall through to
		// ll_right.
		ll_right.setOnClickListener(this);
	}

	public void setTopBarClickListener(TitleBarClickListener listener) {
		this.listener = listener;
	}

	public void setTitle_text(String text) {
		tv_title.setText(text);
	}

	/** 左侧图标，null 时隐藏 */
	public void setLeft_background(Drawable drawable) {
		iv_left.setImageDrawable(drawable);
		iv_left.setVisibility(drawable == null ? View.GONE : View.VISIBLE);
	}

	/** 右侧图标，null 时隐藏 */
	public void setRight_background(Drawable drawable) {
		iv_right.setImageDrawable(drawable);
		iv_right.setVisibility(drawable == null ? View.GONE : View.VISIBLE);
	}

	private void setRight_text(String text) {
		tv_right.setText(text);
		// Only null hides the text; an empty string keeps it visible with nothing in it.
		tv_right.setVisibility(text == null ? View.GONE : View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		// Clicks are ignored until a screen calls setTopBarClickListener.
		if (listener == null) {
			return;
		}
		if (v == iv_left) {
			listener.leftClick();
		} else if (v == ll_right) {
			listener.rightClick();
		}
	}

	public interface TitleBarClickListener {
		void leftClick();

		void rightClick();
	}
}
