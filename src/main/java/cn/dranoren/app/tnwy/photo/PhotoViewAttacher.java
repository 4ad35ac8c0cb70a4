package cn.dranoren.app.tnwy.photo;

import android.widget.ImageView;

/**
 * Adds zoom and tap handling to a plain ImageView; the PhotoView library does the work. Its
 * listener types (OnPhotoTapListener, OnViewTapListener) are reached through this class.
 */
public class PhotoViewAttacher extends uk.co.senab.photoview.PhotoViewAttacher {

	public PhotoViewAttacher(ImageView imageView) {
		super(imageView);
	}
}
