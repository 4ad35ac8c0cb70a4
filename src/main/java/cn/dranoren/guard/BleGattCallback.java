package cn.dranoren.guard;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;

import java.util.UUID;

/**
 * GATT events of a door link: discover the door service, write the open command of the key
 * (manager.clientId) to characteristic 1, then close, which reports the result. counter counts the
 * writes the door acknowledged. The manager's fields are read only when events arrive.
 */
final class BleGattCallback extends BluetoothGattCallback {
	final BleGattManager manager;

	BleGattCallback(BleGattManager manager) {
		this.manager = manager;
	}

	// characteristic n of the door service: its short UUID plus n
	static UUID characteristicUuid(int n) {
		return new UUID(BleScanner.baseUuid.getMostSignificantBits() + ((long) n << 32),
				BleScanner.baseUuid.getLeastSignificantBits());
	}

	@Override
	public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
		if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
			manager.connectionState = BleGattManager.STATE_CONNECTED;
			if (!gatt.discoverServices())
				manager.close();
		} else if (manager.connectionState != BleGattManager.STATE_DISCONNECTED) {
			// failed or dropped; not again while closing
			manager.close();
		}
	}

	@Override
	public void onServicesDiscovered(BluetoothGatt gatt, int status) {
		BluetoothGattService service = (status == BluetoothGatt.GATT_SUCCESS)
				? gatt.getService(BleScanner.baseUuid) : null;
		if (service != null) {
			manager.characteristic1 = service.getCharacteristic(characteristicUuid(1));
			manager.characteristic2 = service.getCharacteristic(characteristicUuid(2));
			manager.characteristic3 = service.getCharacteristic(characteristicUuid(3));
			manager.characteristic4 = service.getCharacteristic(characteristicUuid(4));
			// the command characteristic is what the open needs
			manager.ready = (manager.characteristic1 != null);
		}
		manager.pendingValue = manager.ready ? Native.transform(manager.clientId) : null;
		if (manager.pendingValue != null && manager.pendingValue.length > 0) {
			manager.writeValue(manager.characteristic1, manager.pendingValue);
		} else {
			manager.close();
		}
	}

	@Override
	public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
		// only the open command is written
		if (status == BluetoothGatt.GATT_SUCCESS)
			manager.counter++;
		manager.close();
	}
}
