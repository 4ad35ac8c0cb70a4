/*
 * Loads images into views through the Universal Image Loader singleton, using display options kept
 * as static fields of MyApplication.
 */
package cn.dranoren.app.tnwy.util;

import android.widget.ImageView;

import cn.dranoren.app.tnwy.application.MyApplication;

import com.nostra13.universalimageloader.core.ImageLoader;

public class ImageLoaderUtil {

	public static void displayImage(String url, ImageView imageView) {
		ImageLoader.getInstance().displayImage(url, imageView, MyApplication.options);
	}

	/** 商品图片（商品默认图） */
	public static void displayGoodsImage(String url, ImageView imageView) {
		// Differs from displayImage only in the options object passed.
		ImageLoader.getInstance().displayImage(url, imageView, MyApplication.optionGoods);
	}
}
