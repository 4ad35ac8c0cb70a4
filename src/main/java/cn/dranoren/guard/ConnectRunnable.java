package cn.dranoren.guard;

import android.bluetooth.BluetoothDevice;

/**
 * Starts the GATT connection on the UI thread. Without a GATT object nothing is notified, and
 * BleScanner's timeout reports the failure.
 */
final class ConnectRunnable implements Runnable {
	final BleGattManager m;
	final BluetoothDevice device;
	final String address;

	ConnectRunnable(BleGattManager manager, BluetoothDevice device, String address) {
		m = manager;
		this.device = device;
		this.address = address;
	}

	public void run() {
		// no auto-connect: the door is in range now
		m.gatt = device.connectGatt(m.context, false, m.gattCallback);
		m.deviceAddress = address;
		m.connectionState = (m.gatt != null) ? BleGattManager.STATE_CONNECTING : BleGattManager.STATE_DISCONNECTED;
	}
}
