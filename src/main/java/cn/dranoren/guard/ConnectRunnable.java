package cn.dranoren.guard;

import android.bluetooth.BluetoothDevice;

/**
 * Starts the GATT connection on the UI thread. Without a GATT object nothing is notified, and
 * BleScanner's timeout reports the failure.
 */
final class ConnectRunnable implements Runnable {
	final BleGattManager manager;
	final BluetoothDevice device;
	final String address;

	ConnectRunnable(BleGattManager manager, BluetoothDevice device, String address) {
		this.manager = manager;
		this.device = device;
		this.address = address;
	}

	public void run() {
		// no auto-connect: the door is in range now
		manager.gatt = device.connectGatt(manager.context, false, manager.gattCallback);
		manager.deviceAddress = address;
		manager.connectionState = (manager.gatt != null) ? BleGattManager.STATE_CONNECTING : BleGattManager.STATE_DISCONNECTED;
	}
}
