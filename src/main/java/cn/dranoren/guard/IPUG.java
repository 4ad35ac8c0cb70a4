package cn.dranoren.guard;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

/**
 * Common definitions and functions.
 */
public final class IPUG {

	// broadcast actions
	public static final String KeyDownloadedAction = "cn.dranoren.guard.ipug.key_downloaded";
	public static final String KeyTransferedAction = "cn.dranoren.guard.ipug.key_transfered";
	public static final String OpenFinishedAction = "cn.dranoren.guard.ipug.open_finished";
	public static final String UserChangePwdAction = "cn.dranoren.guard.ipug.user_chpwd";
	public static final String UserLoginAction = "cn.dranoren.guard.ipug.user_login";
	public static final String UserUpdatedAction = "cn.dranoren.guard.ipug.user_updated";
	public static final String HWNotSupportAction = "cn.dranoren.guard.ipug.msg.hw_not_support";
	public static final String HWRequestToOpenAction = "cn.dranoren.guard.ipug.hw_request_to_open";

	// static definitions
	public static String	uri					= "";

	// internal definitions
	private static Context	  context			= null;
	/**
	 * Created once by start and kept across stop and restart. It is handed to both link objects
	 * when they are built.
	 */
	protected static Handler	handler			= null;
	private static BleScanner	bleLink			= null;
	private static WifiConnector wifiLink		= null;
	/**
	 * opening is true while an open attempt is in flight. The Done flags mark links that have
	 * reported or were never started, and the Opened flags mark links that succeeded.
	 */
	private static boolean		opening			= false;
	private static boolean		bleDone			= false;
	private static boolean		bleOpened		= false;
	private static boolean		wifiDone		= false;
	private static boolean		wifiOpened		= false;
	/**
	 * Sent as the extra value of OpenFinishedAction to tell which link produced the result.
	 */
	public static final int	IPUMSG_ARG_BLE	= 1;
	public static final int	IPUMSG_ARG_WIFI	= 2;

	// broadcast helpers
	protected static void sendAction(String action) {
		// Broadcasts are dropped until start has stored a context.
		if (context != null) {
			Intent intent = new Intent(action);
			context.sendBroadcast(intent);
		}
	}

	protected static void sendResult(String action, boolean result) {
		if (context != null) {
			Intent intent = new Intent(action);
			intent.putExtra("result", result);
			context.sendBroadcast(intent);
		}
	}

	protected static void sendOpenResult(String action, boolean result, int method, int id) {
		if (context != null) {
			Intent intent = new Intent(action);
			intent.putExtra("result", result);
			intent.putExtra("extra", method);
			intent.putExtra("keyId", id);
			context.sendBroadcast(intent);
		}
	}

	protected static void sendKeyResult(String action, boolean result, String msg) {
		if (context != null) {
			Intent intent = new Intent(action);
			intent.putExtra("result", result);
			intent.putExtra("extra", msg);
			context.sendBroadcast(intent);
		}
	}

	private static boolean isBleAvailable() {
		return (bleLink != null && bleLink.isAvailable() && bleLink.isEnabled());
	}

	private static boolean isWifiAvailable() {
		return (wifiLink != null && wifiLink.isWifiEnabled());
	}

	/**
	 * Returns true while an attempt is running, including one already in progress, which is not
	 * restarted. A link that was not requested or failed to start is marked done at once, so the
	 * attempt ends when the other link reports.
	 */
	private static boolean startOpening(boolean ble, boolean wifi) {
		boolean res = false;
		if (bleLink == null && wifiLink == null) {
			IPUG.sendAction(IPUG.HWNotSupportAction);
		}
		else if (opening) {
			res = true;
		}
		else if (IPUGUser.isValid()) {
			// At least one requested link must be usable. Otherwise the app is asked to turn the
			// hardware on and false is returned.
			if ((ble && isBleAvailable()) || (wifi && isWifiAvailable())) {
				opening = true;
				bleOpened = false;
				wifiOpened = false;
				if (ble && bleLink != null) {
					bleDone = false;
					if (!bleLink.setScanEnabled(true)) {
						bleDone = true;
					}
				}
				else {
					bleDone = true;
				}
				if (wifi && wifiLink != null) {
					wifiDone = false;
					if (!wifiLink.enableConnecting(true)) {
						wifiDone = true;
					}
				}
				else {
					wifiDone = true;
				}
				if (bleDone && wifiDone) {
					opening = false;
					res = false;
				}
				else {
					res = true;
				}
			}
			else {
				IPUG.sendAction(IPUG.HWRequestToOpenAction);
			}
		}
		return res;
	}

	/**
	 * Handles a result message from the Bluetooth or WiFi component.
	 * @param msg the result message
	 */
	static void handleMessage(Message msg) {
		// arg1 == 1 means opened and arg2 carries the key ID. The first success ends the attempt
		// and stops the other link. A failure ends it only once both links have reported.
		switch (msg.what) {
		// result from the Bluetooth component
		case 1:
			bleDone = true;
			bleOpened = (msg.arg1 == 1);
			if (opening) {
				if (bleOpened) {
					opening = false;
					if (!wifiDone && wifiLink != null) {
						wifiLink.enableConnecting(false);
					}
					IPUG.sendOpenResult(IPUG.OpenFinishedAction, true, IPUG.IPUMSG_ARG_BLE, msg.arg2);
				}
				else if (wifiDone) {
					opening = false;
					if (!wifiOpened) {
						IPUG.sendOpenResult(IPUG.OpenFinishedAction, false, IPUG.IPUMSG_ARG_BLE, 0);
					}
				}
			}
			break;
		// result from the WiFi component
		case 101:
			wifiDone = true;
			wifiOpened = (msg.arg1 == 1);
			if (opening) {
				if (wifiOpened) {
					opening = false;
					if (!bleDone && bleLink != null) {
						bleLink.setScanEnabled(false);
					}
					IPUG.sendOpenResult(IPUG.OpenFinishedAction, true, IPUG.IPUMSG_ARG_WIFI, msg.arg2);
				}
				else if (bleDone) {
					opening = false;
					if (!bleOpened) {
						IPUG.sendOpenResult(IPUG.OpenFinishedAction, false, IPUG.IPUMSG_ARG_WIFI, 0);
					}
				}
			}
			break;
		}
	}

	// initializes hardware objects
	private static void initBle() {
		if (bleLink == null) {
			bleLink = new BleScanner(context, handler);
			// A link without BLE support is dropped, so a non-null bleLink implies the hardware
			// exists.
			if (!bleLink.isAvailable()) {
				bleLink.disconnectGatt();
				bleLink = null;
			}
		}
	}

	private static void initWifi() {
		if (wifiLink == null) {
			wifiLink = new WifiConnector(context, handler);
			// Dropped when no WifiManager is available, so a non-null wifiLink always has one.
			if (!wifiLink.hasWifiManager()) {
				wifiLink = null;
			}
		}
	}

	/**
	 * Opens the guard using both Bluetooth and WiFi.
	 * @return true long as the operation has started, or false if the feature is not supported.
	 */
	public static boolean openGuard() {
		return startOpening(true, true);
	}

	/**
	 * Opens the guard using Bluetooth.
	 * @return true long as the operation has started, or false if the feature is not supported.
	 */
	public static boolean openGuardUsingBle() {
		return startOpening(true, false);
	}

	/**
	 * Opens the guard using WiFi.
	 * @return true long as the operation has started, or false if the feature is not supported.
	 */
	public static boolean openGuardUsingWifi() {
		return startOpening(false, true);
	}

	/**
	 * Reinitializes guard manager.
	 * @param context the Android context
	 * @param uri the URI to the key server
	 * @return true if the native library was initialized
	 */
	public static boolean restart(Context context, String uri) {
		// stop releases receivers and native state before start rebuilds them. The hardware
		// objects themselves are reused.
		IPUG.stop();
		return IPUG.start(context, uri);
	}

	/**
	 * Starts guard manager.
	 * @param context the Android context
	 * @param uri the URI to the key server
	 * @return true if the native library was initialized
	 */
	public static boolean start(Context context, String uri) {
		boolean res = false;
		if (context != null) {
			IPUG.context = context;
			if (handler == null) {
				handler = new IpugMessageHandler();
			}
			initBle();
			initWifi();
			// The native library is initialized only when at least one link exists. uri is then
			// replaced by the server the native side reports.
			if (bleLink != null || wifiLink != null) {
				if (bleLink != null) {
					bleLink.checkAdapter();
				}
				if (wifiLink != null) {
					wifiLink.registerReceiver();
				}
				res = Native.initialize(context, uri);
				IPUG.uri = Native.getServer();
			}
			else {
				IPUG.sendAction(IPUG.HWNotSupportAction);
			}
		}
		return res;
	}

	/**
	 * Stops guard manager.
	 */
	public static void stop() {
		if (bleLink != null) {
			bleLink.stopScan();
		}
		if (wifiLink != null) {
			wifiLink.unregisterReceiver();
		}
		// With opening cleared, late results from either link no longer produce an
		// OpenFinishedAction broadcast.
		opening = false;
		Native.deinit();
	}

}
