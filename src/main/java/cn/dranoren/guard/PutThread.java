package cn.dranoren.guard;

import org.json.JSONObject;

/**
 * Runs one blocking PUT on its own thread. The method argument is kept as suffix and becomes the
 * last URL segment.
 */
final class PutThread extends Thread {
	final ResponseCallback callback;
	private final ResponseCallback callbackCopy;
	final String path;
	private final String pathCopy;
	final String suffix;
	private final String suffixCopy;
	final JSONObject data;
	private final JSONObject dataCopy;
	
	PutThread(ResponseCallback callback, String path, String method,
			JSONObject data) {
		super();
		this.callback = callback;
		this.path = path;
		this.suffix = method;
		this.data = data;
		
		this.callbackCopy = callback;
		this.pathCopy = path;
		this.suffixCopy = method;
		this.dataCopy = data;
	}

	@Override
	public void run() {
		Response resp = GuardComm.put(pathCopy, suffixCopy, dataCopy);
		callbackCopy.dispatch(resp);
	}
}
