package cn.dranoren.app.tnwy.ipluss;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class CodeHelper {

	/**
	 * Saves the bitmap as a JPEG under the app's files dir (context.getFileStreamPath(fileName)).
	 * With readable set, other apps may read the file (it is shared by URI). Returns whether it
	 * was written.
	 */
	public static boolean saveBitmapAndGetAbsolutePath(Context context, Bitmap bitmap,
			String fileName, boolean readable) {
		File file = context.getFileStreamPath(fileName);
		try {
			FileOutputStream out = new FileOutputStream(file);
			boolean ok = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.close();
			if (readable) {
				file.setReadable(true, false);
			}
			return ok;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}
}
