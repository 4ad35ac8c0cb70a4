/*
 * Static helpers for input checks, network state, server timestamps in seconds, the app version
 * name, image loading, text built from segments of different sizes, and starting a square image
 * crop.
 */
package cn.dranoren.app.tnwy.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StrikethroughSpan;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.TextView;



import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class Utils {

	/** null 或空串 */
	public static boolean isEmpty(String str) {
		// A string of spaces is not empty: only null and length zero count.
		return str == null || str.length() == 0;
	}

	/** 每个参数都不为空 */
	public static boolean noArrayNull(String... strs) {
		// With no arguments the loop never runs, so the result is true.
		for (String s : strs) {
			if (isEmpty(s)) {
				return false;
			}
		}
		return true;
	}

	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// When there is no active network, the info is null and the result is not connected.
		return info != null && info.isConnected();
	}

	/** 手机号：1开头的11位数字 */
	public static boolean isPhoneNumber(String str) {
		// The second digit must be 3 to 9: 13812345678 passes and 12345678901 fails.
		return str != null && str.matches("^1[3-9]\\d{9}$");
	}

	/** 密码只能由字母和数字组成（长度另行检查） */
	public static boolean isPassword(String str) {
		// An empty string fails, since + needs at least one character.
		return str != null && str.matches("^[A-Za-z0-9]+$");
	}

	/** 服务器时间（秒）转为 yyyy-MM-dd */
	public static String LongTimeChangeOne(String time) {
		return formatSeconds(time, "yyyy-MM-dd");
	}

	/** 服务器时间（秒）转为 yyyy-MM-dd HH:mm */
	public static String LongTimeChangeTwo(String time) {
		return formatSeconds(time, "yyyy-MM-dd HH:mm");
	}

	private static String formatSeconds(String time, String pattern) {
		try {
			// Seconds times 1000 give milliseconds; any failure, such as null or non-digit text,
			// returns the input unchanged.
			return new SimpleDateFormat(pattern).format(new Date(Long.parseLong(time.trim()) * 1000));
		} catch (Exception e) {
			return time;
		}
	}

	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			// An empty string stands for an unknown version.
			return "";
		}
	}

	public static void setImage(String url, ImageView imageView) {
		ImageLoaderUtil.displayImage(url, imageView);
	}

	/**
	 * 分段设置字号：texts 的第 i 段用 sizes 的第 i 个字号（sp）。sizes 可以比 texts 多。
	 */
	public static void setTextSize(Context context, TextView textView,
			ArrayList<String> texts, ArrayList<Float> sizes) {
		textView.setText(buildSizedText(context, texts, sizes));
	}

	/** 同 setTextSize，并加删除线（原价） */
	public static void setTextStrikethrough(Context context, TextView textView,
			ArrayList<String> texts, ArrayList<Float> sizes) {
		SpannableStringBuilder ssb = buildSizedText(context, texts, sizes);
		// The strikethrough spans the whole text, on top of the size spans.
		ssb.setSpan(new StrikethroughSpan(), 0, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		textView.setText(ssb);
	}

	private static SpannableStringBuilder buildSizedText(Context context,
			ArrayList<String> texts, ArrayList<Float> sizes) {
		SpannableStringBuilder ssb = new SpannableStringBuilder();
		for (int i = 0; i < texts.size(); i++) {
			int start = ssb.length();
			ssb.append(texts.get(i));
			// Segments past the end of sizes keep the TextView's own size: texts [¥, 12.5] with
			// sizes [12] size only ¥.
			if (i < sizes.size()) {
				// applyDimension turns sp into pixels using the display's scaled density, and the
				// cast truncates the result.
				int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
						sizes.get(i), context.getResources().getDisplayMetrics());
				ssb.setSpan(new AbsoluteSizeSpan(px), start, ssb.length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return ssb;
	}

	/**
	 * 裁剪图片（1:1），裁剪结果以 "data" 返回，请求码为2
	 */
	public static void startPhotoZoom(Activity activity, Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// The cropped image is scaled to 300 by 300 pixels.
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		intent.putExtra("return-data", true);
		activity.startActivityForResult(intent, 2);
	}
}
