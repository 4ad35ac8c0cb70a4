/*
 * Writes image data to files: upload bytes go into a temporary file in the app cache, and share
 * bitmaps go as JPEG into a fixed file on external storage.
 */
package cn.dranoren.app.tnwy.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import cn.dranoren.app.tnwy.application.MyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileOperation {

	/** 把图片字节写入缓存目录下的临时文件（上传用），失败返回 null */
	public static File saveImg(Context context, byte[] bytes) {
		try {
			// createTempFile adds a unique part to the name, so repeated uploads do not overwrite
			// each other.
			File file = File.createTempFile("upload_", ".png", context.getCacheDir());
			FileOutputStream out = new FileOutputStream(file);
			out.write(bytes);
			out.close();
			return file;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/** 把分享用的图片存到 SD 卡的应用目录（其他应用可读），失败返回 null */
	public static File saveBgFile(Context context, Bitmap bitmap) {
		File dir = new File(Environment.getExternalStorageDirectory(), MyApplication.SDCARD_PATH);
		dir.mkdirs();
		// The fixed name means each share replaces the previous picture.
		File file = new File(dir, "share.jpg");
		try {
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
			return file;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
