/*
 * Image byte helpers: compress a Bitmap to bytes, fetch a URL's body into memory, and decode a
 * fetch on a new thread, posting the Bitmap to a Handler.
 */
package cn.dranoren.app.tnwy.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImageOperate {

	/** 把图片压缩为字节，format 为 "png" 或 "jpg" */
	public static byte[] getBitmapByte(Bitmap bitmap, String format) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Any format other than png, compared case-insensitively and including null, gives JPEG;
		// the quality of 100 has no effect on lossless PNG.
		bitmap.compress("png".equalsIgnoreCase(format) ? Bitmap.CompressFormat.PNG
				: Bitmap.CompressFormat.JPEG, 100, out);
		return out.toByteArray();
	}

	/** 下载图片（阻塞，需在子线程调用），失败返回 null */
	public static byte[] getImageBytes(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(8000);
			conn.setReadTimeout(8000);
			// Any status other than 200 returns null without reading the body; the finally block
			// still disconnects.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int len;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			in.close();
			return out.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/** 在后台下载图片，下载完成后把 Bitmap 作为 msg.obj 发给 handler */
	public static void loadBitmapFromUrl(final Handler handler, final String url) {
		new Thread() {
			public void run() {
				byte[] bytes = getImageBytes(url);
				Bitmap bitmap = bytes == null ? null
						: BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
				// After a failed download or decode no message is sent, so the handler cannot tell
				// failure from delay.
				if (bitmap != null) {
					Message msg = handler.obtainMessage();
					msg.obj = bitmap;
					handler.sendMessage(msg);
				}
			}
		}.start();
	}
}
