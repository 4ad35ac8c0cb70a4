/*
 * Runs the blocking GuardComm.get off the caller's thread and hands its Response, or null on
 * failure, to the callback's dispatch.
 */
package cn.dranoren.guard;

final class GetThread extends Thread {
	final ResponseCallback callback;
	final String path;
	final String method;
	
	/**
	 * The url argument is stored as path.
	 */
	GetThread(ResponseCallback callback, String url, String method) {
		super();
		this.callback = callback;
		this.path = url;
		this.method = method;
	}

	@Override
	public void run() {
		callback.dispatch(GuardComm.get(path, method));
	}
}
