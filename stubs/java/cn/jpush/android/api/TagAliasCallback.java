// Stand-in for the JPush Android client (cn.jpush.android.api): the answer to setting alias and tags.
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
	/** code 0 = success. */
	void gotResult(int code, String alias, Set<String> tags);
}
