package cn.dranoren.guard;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;

import java.util.UUID;

/**
 * GATT events of a door link: discover the door service, write the open command of the key
 * (m.clientId) to characteristic 1, then close, which reports the result. counter counts the
 * writes the door acknowledged. The manager's fields are read only when events arrive.
 */
final class BleGattCallback extends BluetoothGattCallback {
	final BleGattManager m;

	BleGattCallback(BleGattManager manager) {
		m = manager;
	}

	// characteristic n of the door service: its short UUID plus n
	static UUID characteristicUuid(int n) {
		return new UUID(BleScanner.baseUuid.getMostSignificantBits() + ((long) n << 32),
				BleScanner.baseUuid.getLeastSignificantBits());
	}

	@Override
	public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
		if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
			m.connectionState = BleGattManager.STATE_CONNECTED;
			if (!gatt.discoverServices())
				m.close();
		} else if (m.connectionState != BleGattManager.STATE_DISCONNECTED) {
			// failed or dropped; not again while closing
			m.close();
		}
	}

	@Override
	public void onServicesDiscovered(BluetoothGatt gatt, int status) {
		BluetoothGattService service = (status == BluetoothGatt.GATT_SUCCESS)
				? gatt.getService(BleScanner.baseUuid) : null;
		if (service != null) {
			m.characteristic1 = service.getCharacteristic(characteristicUuid(1));
			m.characteristic2 = service.getCharacteristic(characteristicUuid(2));
			m.characteristic3 = service.getCharacteristic(characteristicUuid(3));
			m.characteristic4 = service.getCharacteristic(characteristicUuid(4));
			// the command characteristic is what the open needs
			m.ready = (m.characteristic1 != null);
		}
		m.pendingValue = m.ready ? Native.transform(m.clientId) : null;
		if (m.pendingValue != null && m.pendingValue.length > 0) {
			m.writeValue(m.characteristic1, m.pendingValue);
		} else {
			m.close();
		}
	}

	@Override
	public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
		// only the open command is written
		if (status == BluetoothGatt.GATT_SUCCESS)
			m.counter++;
		m.close();
	}
}
