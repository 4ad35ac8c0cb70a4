/*
 * Supplies pages for a ConvenientBanner: createView builds a center-cropped ImageView for the
 * holder, and UpdateUI loads the page's URL into that same view. UpdateUI uses the stored view, so
 * createView has to run first.
 */
package cn.dranoren.app.tnwy.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import cn.dranoren.app.tnwy.util.ImageLoaderUtil;

import com.bigkoo.convenientbanner.holder.Holder;

/**
 * One banner page: an ImageView showing the picture at the page's URL.
 */
public class ImageHolderView implements Holder<String> {
	private ImageView imageView;

	@Override
	public View createView(Context context) {
		imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		return imageView;
	}

	@Override
	public void UpdateUI(Context context, int position, String data) {
		ImageLoaderUtil.displayImage(data, imageView);
	}
}
