/*
 * Declares the static entry points into the native guard library, which is loaded once when this
 * class is first used. The guard code calls them for startup and shutdown, for auth state, for
 * named string settings and for producing byte and QR payloads. Every method body lives in native
 * code.
 */
package cn.dranoren.guard;

import android.content.Context;

import org.apache.http.client.methods.HttpRequestBase;

/**
 * Native methods of the guard library.
 */
final class Native {

	// loads native library
	static {
		// Runs once at class initialization; if the library can't be loaded, UnsatisfiedLinkError
		// is thrown and no native method here can be used.
		System.loadLibrary("ipu-guard");
	}

	// native methods
	protected native static boolean initialize(Context application, String uri);
	protected native static boolean deinit();
	protected native static boolean initRequest(HttpRequestBase request);
	protected native static boolean setAuth(int id, String token);
	protected native static boolean clearAuth();
	protected native static String getSetting(String name, String defValue);
	protected native static boolean setSetting(String name, String value);
	protected native static byte[] transform(int ctrlId);
	protected native static byte[] transformStr(int ctrlId);
	protected native static byte[] transformAddr(int ctrlId, int op, int addr);
	protected native static String transformQr(int keyId, int date0, int date1, int pass);
	protected native static String getServer();

}
