/*
 * Starts the camera with an output file on external storage, and downsamples images into smaller
 * JPEG copies in the cache directory. The photo goes into the returned file, and the capture
 * result comes back to the caller's onActivityResult with REQUEST_CODE_CAMERA.
 */
package cn.dranoren.app.tnwy.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

import cn.dranoren.app.tnwy.application.MyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Taking a picture with the camera (request code 18) and shrinking a picture before upload.
 */
public class PicCameraLocalUtil {
	public static final int REQUEST_CODE_CAMERA = 18;
	// 压缩后长边不超过的像素数
	private static final int MAX_SIDE = 1280;

	/** 启动相机，照片存入返回的新文件 */
	public static File selectPicFromCamera(File cameraFile, Activity activity) {
		cameraFile = newCameraFile();
		activity.startActivityForResult(cameraIntent(cameraFile), REQUEST_CODE_CAMERA);
		return cameraFile;
	}

	/** 同上，结果回到 Fragment */
	public static File selectPicFromCamera(File cameraFile, Fragment fragment) {
		cameraFile = newCameraFile();
		fragment.startActivityForResult(cameraIntent(cameraFile), REQUEST_CODE_CAMERA);
		return cameraFile;
	}

	private static File newCameraFile() {
		File dir = new File(Environment.getExternalStorageDirectory(), MyApplication.SDCARD_PATH + "/camera");
		dir.mkdirs();
		// Naming by the current milliseconds gives each capture its own file.
		return new File(dir, System.currentTimeMillis() + ".jpg");
	}

	private static Intent cameraIntent(File file) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		return intent;
	}

	/**
	 * 缩小图片（长边不超过1280像素，JPEG 质量80）后存到缓存目录，返回新文件的路径
	 */
	public static String revitionImageSize(String path, Context context) throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// A bounds-only decode fills outWidth and outHeight without allocating pixels.
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		// Doubles the sample until the long side fits: 4000x3000 tries 4000, 2000, then 1000, so
		// the sample is 4. An unreadable file reports sizes of -1, keeps sample 1 and fails at the
		// null check below.
		while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap == null) {
			throw new IOException("无法读取图片: " + path);
		}
		File out = File.createTempFile("small_", ".jpg", context.getCacheDir());
		FileOutputStream fos = new FileOutputStream(out);
		bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
		fos.close();
		// Frees the bitmap's pixel memory now that the JPEG is written.
		bitmap.recycle();
		return out.getAbsolutePath();
	}
}
