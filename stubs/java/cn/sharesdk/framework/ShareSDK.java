// Stand-in for ShareSDK (cn.sharesdk.framework): nothing to set up, since sharing goes through the system share chooser.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

	public static void initSDK(Context context) {
	}
}
