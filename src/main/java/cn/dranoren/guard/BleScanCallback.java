/*
 * Filters BLE scan results by their advertising data against the owner's baseUuid, then looks for
 * address fragments derived from each cached key. On the first match it stops scanning, stores the
 * key id on the owner, connects, and posts an open-door log entry whose reply OpenDoorCallback
 * ignores.
 */
package cn.dranoren.guard;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

class BleScanCallback implements BluetoothAdapter.LeScanCallback {
	final BleScanner owner;
	
	BleScanCallback(BleScanner parent) {
		owner = parent;
	}

	public void onLeScan (
			final BluetoothDevice device, int rssi, byte[] scanRecord) {
		// Devices whose scan record fails this decode are dropped before any key work.
		if (AdvDataParser.decodeDeviceAdvData(scanRecord, owner.baseUuid, false) == false)
			return;
		
		Log.d("", "Found a UUID matched device:" + device.getName() + ","
				+ device.getAddress());
		
		String addr = device.getAddress();
	
		//
		// 用本地缓存的key逐一匹配设备地址
		//
		IPUGKeyInfo[] ks = IPUGKey.getCachedKeys();
		if (ks == null) return; // 没有缓存的key，不匹配
		Log.d("", ">>>>>>>>>>>>>>>>>>k count = " + ks.length);
		// Keys are tried in cached order, and the first one whose fragment appears in the address
		// wins.
		for (int n = 0; n < ks.length; ++n) {
			byte[] rawAddr = Native.transformAddr(0, ks[n].loc, ks[n].doo);
			byte[] rawAddr2 = Native.transformAddr(1, ks[n].loc, 0);
		
			// Bytes 5 down to 2 are printed in reverse as upper-case hex, so bytes
			// 0x11,0x22,0x33,0x44 at indices 2..5 give "44:33:22:11"; both arrays need at least
			// six bytes.
			String byteReversedStr = String.format("%02X:%02X:%02X:%02X",
					rawAddr[5], rawAddr[4], rawAddr[3], rawAddr[2]);
			String byteReversedStr2 = String.format("%02X:%02X:%02X:%02X",
					rawAddr2[5], rawAddr2[4], rawAddr2[3], rawAddr2[2]);
			Log.d("", "Trying key[" + ks[n].id + "]" + byteReversedStr + ","
					+ byteReversedStr2);

			// indexOf accepts the fragment at any offset in the address. A key match sets
			// categoryMatched false and a category match sets it true, which picks the log comment.
			if (addr.indexOf(byteReversedStr) >= 0) {
				owner.categoryMatched = false;
			} else if (addr.indexOf(byteReversedStr2) >= 0) {
				//
				// 同类型设备，设备标识以公共类别为准
				//
				owner.categoryMatched = true;
			} else {
				continue;
			}
			//
			// 当前设备已经匹配，停止扫描并连接设备
			//
			Log.d("", "Found a valid device!!!!!!!!!!!");
			// Scanning stops before connecting, and the matched key id is stored on the owner
			// ahead of connectDevice.
			owner.setScanEnabled(false);
			owner.keyId = ks[n].id;
			owner.connectDevice(device, ks[n].id);
			// 向后台上报开门记录
			JSONObject data = new JSONObject();
			try {
				data.put("perm_id", ks[n].id);
				data.put("comment", owner.categoryMatched ? "ble android public" : "ble android");
			} catch (JSONException ee) {
			}
			GuardComm.postAsync("/syslog", "opendoor", data, new OpenDoorCallback(this));
			return;
		}// #endfor
	}//#onLeScan

}
