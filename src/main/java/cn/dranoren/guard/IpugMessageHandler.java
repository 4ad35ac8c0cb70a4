/*
 * Forwards every message received on this handler's looper to IPUG.handleMessage.
 */
package cn.dranoren.guard;

import android.os.Handler;
import android.os.Message;

final class IpugMessageHandler extends Handler {
	
	@Override
	public void handleMessage(Message msg) {
		IPUG.handleMessage(msg);
		
	}
}
