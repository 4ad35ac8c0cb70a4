// Stand-in for the JPush Android client (cn.jpush.android.api): keeps alias, tags and the stopped flag in the app's SharedPreferences.
package cn.jpush.android.api;

import java.util.Set;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class JPushInterface {
	private static final String TAG = "JPush";
	private static boolean sDebug;

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("jpush", Context.MODE_PRIVATE);
	}

	public static void setDebugMode(boolean debug) {
		sDebug = debug;
	}

	public static void init(Context context) {
		if (sDebug) {
			Log.d(TAG, "init, alias=" + prefs(context).getString("alias", "") + " stopped=" + isPushStopped(context));
		}
	}

	/** A null alias or null tags leave that part unchanged; "" / an empty set clears it. */
	public static void setAliasAndTags(Context context, String alias, Set<String> tags, TagAliasCallback callback) {
		SharedPreferences.Editor editor = prefs(context).edit();
		if (alias != null) {
			editor.putString("alias", alias);
		}
		if (tags != null) {
			editor.putStringSet("tags", tags);
		}
		editor.apply();
		if (sDebug) {
			Log.d(TAG, "alias=" + alias + " tags=" + tags);
		}
		if (callback != null) {
			callback.gotResult(0, alias, tags);
		}
	}

	public static void setAlias(Context context, String alias, TagAliasCallback callback) {
		setAliasAndTags(context, alias, null, callback);
	}

	public static void resumePush(Context context) {
		prefs(context).edit().putBoolean("stopped", false).apply();
	}

	public static void stopPush(Context context) {
		prefs(context).edit().putBoolean("stopped", true).apply();
	}

	public static boolean isPushStopped(Context context) {
		return prefs(context).getBoolean("stopped", false);
	}
}
