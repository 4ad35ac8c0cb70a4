package cn.dranoren.guard;

/**
 * Runs one blocking GET off the caller's thread. Then it dispatches the result, null on failure,
 * to the callback.
 */
final class GetThread extends Thread {
	final ResponseCallback callback;
	private final ResponseCallback callbackCopy;
	final String path;
	private final String pathCopy;
	final String method;
	private final String methodCopy;
	
	/**
	 * The url argument is stored as path. Each copy holds the same reference as its field.
	 */
	GetThread(ResponseCallback callback, String url, String method) {
		super();
		this.callback = callback;
		this.path = url;
		this.method = method;
		callbackCopy = callback;
		pathCopy = path;
		methodCopy = method;
	}

	@Override
	public void run() {
		Response resp = GuardComm.get(pathCopy, methodCopy);
		callbackCopy.dispatch(resp);
	}
}
