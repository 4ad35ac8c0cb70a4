// Stand-in for xUtils' LogUtils (com.lidroid.xutils.util): logs under a tag naming the calling class, method and line.
package com.lidroid.xutils.util;

import android.util.Log;

public class LogUtils {

	public static void e(String content) {
		StackTraceElement caller = new Throwable().getStackTrace()[1];
		String className = caller.getClassName();
		Log.e(className.substring(className.lastIndexOf('.') + 1) + "." + caller.getMethodName()
				+ "(L:" + caller.getLineNumber() + ")", content);
	}
}
