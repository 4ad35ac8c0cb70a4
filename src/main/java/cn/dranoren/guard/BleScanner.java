package cn.dranoren.guard;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

/**
 * Scans for doors over Bluetooth LE and opens the matched one through GATT. Posts exactly one
 * result per started scan to the IPUG handler: what 1, arg1 1 when opened, arg2 the key ID.
 */
final class BleScanner {

	// time to find a door, then to open it
	static final long SCAN_TIMEOUT		= 8000;
	static final long CONNECT_TIMEOUT	= 8000;

	// service advertised by doors; characteristics 1..4 are 0xFFF1..0xFFF4
	static final UUID baseUuid = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
	// set by BleScanCallback: true when the door category matched, not the door itself
	boolean categoryMatched = false;
	// the matched key ID
	int keyId = 0;

	private Context context;
	private Handler handler;
	private BluetoothAdapter adapter;
	private BleGattManager gattManager;
	private final BleScanCallback scanCallback = new BleScanCallback(this);
	private final StateChangeHandler stateHandler = new StateChangeHandler(this);
	private final Handler timer = new Handler(Looper.getMainLooper());
	private boolean scanning = false;
	// a result is owed to IPUG
	private boolean waiting = false;

	private final Runnable timeout = new Runnable() {
		public void run() {
			setScanEnabled(false);
			// an open link is closed, and its disconnection posts the result
			if (gattManager != null && gattManager.gatt != null) {
				gattManager.close();
			} else {
				postResult(1, false, keyId);
			}
		}
	};

	BleScanner(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
		checkAdapter();
	}

	// looks the adapter up again
	boolean checkAdapter() {
		BluetoothManager bm = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
		adapter = (bm == null) ? null : bm.getAdapter();
		return adapter != null;
	}

	boolean isAvailable() {
		return adapter != null
				&& context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
	}

	boolean isEnabled() {
		return adapter != null && adapter.isEnabled();
	}

	/**
	 * Starts a scan (false when Bluetooth is unusable or the scan fails), or stops scanning; a
	 * matched door is still opened after that.
	 */
	boolean setScanEnabled(boolean on) {
		if (!on) {
			if (scanning) {
				scanning = false;
				timer.removeCallbacks(timeout);
				adapter.stopLeScan(scanCallback);
			}
			return true;
		}
		if (!isAvailable() || !isEnabled())
			return false;
		categoryMatched = false;
		keyId = 0;
		scanning = adapter.startLeScan(scanCallback);
		if (scanning) {
			waiting = true;
			timer.postDelayed(timeout, SCAN_TIMEOUT);
		}
		return scanning;
	}

	// stops scanning and drops the link; no result is owed afterwards
	void stopScan() {
		setScanEnabled(false);
		waiting = false;
		timer.removeCallbacks(timeout);
		disconnectGatt();
	}

	void disconnectGatt() {
		if (gattManager != null) {
			gattManager.close();
		}
	}

	// connects to the matched door; the key ID is the client ID the open command is made for
	void connectDevice(BluetoothDevice device, int keyId) {
		gattManager = new BleGattManager(keyId, context, adapter, stateHandler);
		timer.removeCallbacks(timeout);
		if (gattManager.connect(device.getAddress())) {
			timer.postDelayed(timeout, CONNECT_TIMEOUT);
		} else {
			postResult(1, false, keyId);
		}
	}

	// opened: the door acknowledged the open command
	boolean isOpened() {
		return gattManager != null && gattManager.counter > 0;
	}

	int getKeyId() {
		return keyId;
	}

	void postResult(int what, boolean ok, int keyId) {
		if (waiting) {
			waiting = false;
			timer.removeCallbacks(timeout);
			handler.sendMessage(handler.obtainMessage(what, ok ? 1 : 0, keyId));
		}
	}
}
