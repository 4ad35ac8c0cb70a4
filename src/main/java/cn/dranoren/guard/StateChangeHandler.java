package cn.dranoren.guard;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.lang.ref.WeakReference;

/**
 * Holds the scanner weakly, so queued messages do not keep it alive.
 */
class StateChangeHandler extends Handler {
		WeakReference ref;
		
		public StateChangeHandler(BleScanner parent) {
			ref = new WeakReference(parent);
		}

		@Override
		public void handleMessage(Message msg) {
			BleScanner link = (BleScanner)ref.get();
		
			switch (msg.what) {	
			// Only what == 1 with arg1 == 0 (disconnected) is acted on, and only while the scanner
			// is still alive. All other messages are dropped.
			case BleGattManager.GUARDCONN_CB_STATE_CHANGED:
				//
				// 连接状态变化，arg1 为 0 表示连接已断开
				//
				if (msg.arg1 == BleGattManager.STATE_DISCONNECTED && link != null) {
					Log.d("", "Ble GUARDCONN_CB_STATE_CHANGED STATE_DISCONNECTED "
							+ link.isOpened());
					link.postResult(1, link.isOpened(), link.getKeyId());
				}
				break;

			default:
				break;
			}
		}
	}
