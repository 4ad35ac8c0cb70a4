/*
 * Sums file sizes recursively through a directory tree and converts the total to the requested
 * unit.
 */
package cn.dranoren.app.tnwy.util;

import java.io.File;

public class FileSizeUtil {
	/**
	 * 文件或文件夹的大小，按 sizeType 换算（1 B, 2 KB, 3 MB, 4 GB），保留两位小数
	 */
	public static double getFileOrFilesSize(File file, int sizeType) {
		double size = getSize(file);
		for (int i = 1; i < sizeType; i++) {
			size /= 1024;
		}
		// For example, 1536 bytes with sizeType 2 gives 1.5; a sizeType of 1 or less leaves the
		// value in bytes.
		return Math.round(size * 100) / 100.0;
	}

	private static long getSize(File file) {
		if (file == null || !file.exists()) {
			return 0;
		}
		if (!file.isDirectory()) {
			return file.length();
		}
		long size = 0;
		File[] files = file.listFiles();
		if (files != null) {
			for (File f : files) {
				size += getSize(f);
			}
		}
		return size;
	}
}
