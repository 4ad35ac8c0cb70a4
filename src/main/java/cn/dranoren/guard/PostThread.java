package cn.dranoren.guard;

import org.json.JSONObject;

/**
 * Runs one blocking POST on its own thread. Then it dispatches the result, null on failure, to the
 * callback. The data object is shared with the caller.
 */
final class PostThread extends Thread {
	final ResponseCallback callback;
	private final ResponseCallback callbackCopy;
	final String path;
	private final String pathCopy;
	final String method;
	private final String methodCopy;
	final JSONObject data;
	private final JSONObject dataCopy;
	
	PostThread(ResponseCallback callback, String path, String method,
			JSONObject data) {
		super();
		this.callback = callback;
		this.path = path;
		this.method = method;
		this.data = data;
		callbackCopy = callback;
		pathCopy = path;
		methodCopy = method;
		dataCopy = data;
	}

	@Override
	public void run() {
		Response resp = GuardComm.post(pathCopy, methodCopy, dataCopy);
		callbackCopy.dispatch(resp);
	}
}
