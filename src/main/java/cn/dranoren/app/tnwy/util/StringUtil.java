/*
 * String helpers: emptiness and phone checks forward to Utils, and numeric parsing trims its input
 * and falls back instead of throwing.
 */
package cn.dranoren.app.tnwy.util;

public class StringUtil {

	public static boolean isEmpty(String str) {
		return Utils.isEmpty(str);
	}

	public static boolean isPhoneNumber(String str) {
		return Utils.isPhoneNumber(str);
	}

	/** 转换失败时返回0 */
	public static double toDouble(String str) {
		try {
			return Double.parseDouble(str.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	/** 转换失败时返回默认值 */
	public static int toInt(String str, int def) {
		try {
			// For example, "12.5" is not an integer, so def comes back.
			return Integer.parseInt(str.trim());
		} catch (Exception e) {
			return def;
		}
	}
}
