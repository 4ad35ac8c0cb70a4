package cn.dranoren.app.tnwy.photo;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Zoomable ImageView (pinch, double tap); the work is done by the PhotoView library.
 */
public class PhotoView extends uk.co.senab.photoview.PhotoView {

	public PhotoView(Context context) {
		super(context);
	}

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
