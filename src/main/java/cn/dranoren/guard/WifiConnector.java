package cn.dranoren.guard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.List;

/**
 * Opens a door through its WiFi hotspot. A hotspot whose BSSID carries a cached key's door
 * address (as BleScanCallback matches Bluetooth addresses) is joined, then the key's open
 * command (Native.transformStr) goes over TCP to the gateway, which answers byte 1 when the
 * door opened. Posts exactly one result per started attempt to the IPUG handler: what 101,
 * arg1 1 when opened, arg2 the key ID.
 */
final class WifiConnector {

	static final long TIMEOUT	= 15000;
	static final int DOOR_PORT	= 8000;

	private Context context;
	private Handler handler;
	private WifiManager wifiManager;
	private WifiHelper helper;
	private final Handler timer = new Handler(Looper.getMainLooper());
	private boolean registered = false;
	// a result is owed to IPUG
	private boolean waiting = false;
	private boolean sending = false;

	private final Runnable timeout = new Runnable() {
		public void run() {
			finish(false, 0);
		}
	};

	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context ctx, Intent intent) {
			if (!waiting || sending)
				return;
			if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(intent.getAction())) {
				joinDoor();
			} else {
				NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
				if (info != null && info.isConnected())
					openIfAtDoor();
			}
		}
	};

	WifiConnector(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
		wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		if (wifiManager != null)
			helper = new WifiHelper(context);
	}

	boolean hasWifiManager() {
		return wifiManager != null;
	}

	boolean isWifiEnabled() {
		return wifiManager != null && wifiManager.isWifiEnabled();
	}

	void registerReceiver() {
		if (!registered) {
			IntentFilter filter = new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
			filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
			context.registerReceiver(receiver, filter);
			registered = true;
		}
	}

	void unregisterReceiver() {
		if (registered) {
			context.unregisterReceiver(receiver);
			registered = false;
		}
		enableConnecting(false);
	}

	/**
	 * Starts an attempt (false when WiFi is off), or drops it without a result.
	 */
	boolean enableConnecting(boolean on) {
		if (!on) {
			waiting = false;
			timer.removeCallbacks(timeout);
			return true;
		}
		if (!isWifiEnabled())
			return false;
		waiting = true;
		sending = false;
		timer.postDelayed(timeout, TIMEOUT);
		// already on a door's hotspot, or look for one
		if (!openIfAtDoor())
			wifiManager.startScan();
		return true;
	}

	// joins the first door hotspot found (an open network)
	private void joinDoor() {
		List<ScanResult> results = wifiManager.getScanResults();
		for (int i = 0; results != null && i < results.size(); i++) {
			if (matchKey(results.get(i).BSSID) != null) {
				helper.saveAndEnable(helper.buildConfiguration(results.get(i).SSID, "", 1));
				return;
			}
		}
	}

	// sends the open command when the current network is a door's hotspot
	private boolean openIfAtDoor() {
		WifiInfo info = wifiManager.getConnectionInfo();
		final IPUGKeyInfo key = (info == null) ? null : matchKey(info.getBSSID());
		DhcpInfo dhcp = wifiManager.getDhcpInfo();
		if (key == null || dhcp == null)
			return false;
		final byte[] cmd = Native.transformStr(key.id);
		final int gw = dhcp.gateway;
		sending = true;
		new Thread() {
			public void run() {
				boolean ok = false;
				Socket s = new Socket();
				try {
					// the gateway address is stored little-endian
					InetAddress addr = InetAddress.getByAddress(new byte[] {
							(byte) gw, (byte) (gw >> 8), (byte) (gw >> 16), (byte) (gw >> 24) });
					if (cmd != null && cmd.length > 0) {
						s.connect(new InetSocketAddress(addr, DOOR_PORT), 3000);
						s.setSoTimeout(3000);
						s.getOutputStream().write(cmd);
						ok = (s.getInputStream().read() == 1);
					}
				} catch (IOException e) {
				} finally {
					try {
						s.close();
					} catch (IOException e) {
					}
				}
				final boolean res = ok;
				timer.post(new Runnable() {
					public void run() {
						finish(res, key.id);
					}
				});
			}
		}.start();
		return true;
	}

	private void finish(boolean ok, int keyId) {
		sending = false;
		if (waiting) {
			waiting = false;
			timer.removeCallbacks(timeout);
			handler.sendMessage(handler.obtainMessage(101, ok ? 1 : 0, keyId));
		}
	}

	// the cached key whose door (or door category) address bytes 5..2 appear in the address
	static IPUGKeyInfo matchKey(String addr) {
		IPUGKeyInfo[] ks = IPUGKey.getCachedKeys();
		for (int n = 0; addr != null && ks != null && n < ks.length; ++n) {
			String a = addr.toUpperCase();
			if (a.indexOf(fragment(Native.transformAddr(0, ks[n].loc, ks[n].doo))) >= 0
					|| a.indexOf(fragment(Native.transformAddr(1, ks[n].loc, 0))) >= 0)
				return ks[n];
		}
		return null;
	}

	static String fragment(byte[] raw) {
		return String.format("%02X:%02X:%02X:%02X", raw[5], raw[4], raw[3], raw[2]);
	}
}
