package cn.dranoren.guard;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.List;

/**
 * Bluetooth services.
 */
final class BleGattManager {

	// callback message types
	public static final int	GUARDCONN_CB_STATE_CHANGED	= 1;

	// enumerated states
	public static final int STATE_DISCONNECTED	= 0;
	/**
	 * Sent as arg1 of GUARDCONN_CB_STATE_CHANGED messages.
	 */
	public static final int STATE_CONNECTING	= 1;
	public static final int STATE_CONNECTED		= 2;

	// object properties
	static final String TAG							= BleGattManager.class.getSimpleName();
	int									 clientId	= 0;
	Context								 context 	= null;
	private BluetoothAdapter			 adapter	= null;
	private Handler						 handler	= null;

	// low level properties
	BluetoothGatt						gatt			= null;
	/**
	 * Address of the last connection request. Together with gatt, it allows an existing connection
	 * object to be reused.
	 */
	String									 deviceAddress	= null;
	BluetoothGattCharacteristic characteristic1			= null;
	BluetoothGattCharacteristic characteristic2			= null;
	BluetoothGattCharacteristic characteristic3			= null;
	BluetoothGattCharacteristic characteristic4			= null;
	/**
	 * ready, the characteristics and counter are cleared by reset before every connect.
	 */
	boolean									 ready			= false;
	int									 connectionState= STATE_DISCONNECTED;
	byte[]			 			 pendingValue	= null;
	int									 counter		= 0;

	// sends a state message to the handler
	private void notifyState(int type, int state) {
		if (handler != null) {
			Message msg = new Message();
			msg.what = type;
			msg.arg1 = state;
			handler.sendMessage(msg);
		}
	}

	/**
	 * Constructor.
	 * @param id client ID
	 * @param ctx the Android context
	 * @param apt the Bluetooth adapter
	 * @param hnd the message handler
	 */
	public BleGattManager(int id, Context ctx, BluetoothAdapter apt, Handler hnd) {
		clientId = id;
		context = ctx;
		adapter = apt;
		handler = hnd;
	}

	// GATT event callback
	final BluetoothGattCallback gattCallback = new BleGattCallback(this);

	// Resets fields
	public void reset() {
		characteristic1 = null;
		characteristic2 = null;
		characteristic3 = null;
		characteristic4 = null;
		ready = false;
		counter = 0;
	}

	/**
	 * Requests a characteristic to be read.
	 * @param characteristic the characteristic to read
	 */
	public void readCharacteristic(BluetoothGattCharacteristic characteristic) {
		// Ignored with a warning when there is no connection. The read result arrives through the
		// GATT callback.
		if (adapter == null || gatt == null) {
			Log.w(TAG, "BluetoothAdapter not initialized[readCharacteristic]");
			return;
		}
		gatt.readCharacteristic(characteristic);
	}

	/**
	 * Writes data to associated remote device.
	 * @param characteristic the characteristic to write
	 * @param value the data bytes
	 */
	public void writeValue(BluetoothGattCharacteristic characteristic, byte[] value) {
		if (adapter == null || gatt == null) {
			Log.w(TAG, "BluetoothAdapter not initialized[writeCharacteristic]");
			return;
		}
		// The value is stored on the characteristic and then the write is queued. The outcome
		// arrives through the GATT callback.
		characteristic.setValue(value);
		gatt.writeCharacteristic(characteristic);
	}

	/**
	 * Connects to the GATT server hosted on the Bluetooth LE device.
	 * @param address The device address of the destination device.
	 * @return true on success, or false if the operation could not be initiated
	 */
	public boolean connect(String address) {
		if (adapter == null || address == null) {
			Log.w(TAG, "BluetoothAdapter not initialized or unspecified address.");
			return false;
		}
		// reset runs before both paths, so isReady stays false until the new connection sets ready
		// again.
		reset();
		// Previously connected device. Try to reconnect.
		if (deviceAddress != null && address.equals(deviceAddress) && gatt != null) {
			if (gatt.connect()) {
				connectionState = STATE_CONNECTING;
				notifyState(GUARDCONN_CB_STATE_CHANGED, connectionState);
				return true;
			}
			else {
				return false;
			}
		}
		BluetoothDevice device = adapter.getRemoteDevice(address);
		if (device == null) {
			Log.w(TAG, "Device not found.  Unable to connect.");
			return false;
		}
		// context must be an Activity, or the cast throws. The connection is started on the UI
		// thread, so true only means it was queued.
		Activity activity = (Activity) this.context;
		activity.runOnUiThread(new ConnectRunnable(this, device, address));
		return true;
	}

	/**
	 * Disconnects an existing connection or cancels a pending connection.
	 */
	public void disconnect() {
		if (adapter == null || gatt == null) {
			Log.w(TAG, "BluetoothAdapter not initialized");
			return;
		}
		// The state is set and announced before the stack confirms the disconnect.
		connectionState = STATE_DISCONNECTED;
		gatt.disconnect();
		notifyState(GUARDCONN_CB_STATE_CHANGED, connectionState);
	}

	/**
	 * Disconnects and releases the GATT client.
	 */
	public void close() {
		// gatt is set to null so a later connect cannot reuse it and takes the new-device path.
		disconnect();
		if (gatt != null) {
			gatt.close();
			gatt = null;
		}
	}

	/**
	 * Returns a value indicating all characteristics are ready to work with.
	 * @return the status value
	 */
	public boolean isReady() {
		return ready;
	}

	/**
	 * Returns the list of services associated with this device.
	 * @return the associated services, or null if not connected
	 */
	public List getServices() {
		return (gatt == null) ? null : gatt.getServices();
	}

}
