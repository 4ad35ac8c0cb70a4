/*
 * Runs GuardComm.put on a new thread, passing the stored method string as the URL suffix, and
 * dispatches the Response or null to the callback.
 */
package cn.dranoren.guard;

import org.json.JSONObject;

final class PutThread extends Thread {
	final ResponseCallback callback;
	final String path;
	final String suffix;
	final JSONObject data;
	
	PutThread(ResponseCallback callback, String path, String method,
			JSONObject data) {
		super();
		this.callback = callback;
		this.path = path;
		this.suffix = method;
		this.data = data;
	}

	@Override
	public void run() {
		callback.dispatch(GuardComm.put(path, suffix, data));
	}
}
