/*
 * Runs GuardComm.post on its own thread and hands the Response, or null on failure, to the
 * callback's dispatch for main-thread delivery.
 */
package cn.dranoren.guard;

import org.json.JSONObject;

final class PostThread extends Thread {
	final ResponseCallback callback;
	final String path;
	final String method;
	final JSONObject data;
	
	PostThread(ResponseCallback callback, String path, String method,
			JSONObject data) {
		super();
		this.callback = callback;
		this.path = path;
		this.method = method;
		this.data = data;
	}

	@Override
	public void run() {
		callback.dispatch(GuardComm.post(path, method, data));
	}
}
