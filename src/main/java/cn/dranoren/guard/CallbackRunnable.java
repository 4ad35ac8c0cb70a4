package cn.dranoren.guard;

/**
 * <p>The {@code CallbackRunnable} class is subclass of the runnable interface 
 * and works with {@link MainThreadCallback} for async callback convenience
 * <p>
 * This {@code CallbackRunnable} class is mainly
 * used for result delivery through the {@link IPUG} handler.
 */
class CallbackRunnable implements Runnable{
	/**
	 * The result is kept as given, null included. run() hands it to onResult on the thread of the
	 * handler it was posted to.
	 */
	final MainThreadCallback callback;
	final Object result;
	
	/**
	 * Constructor for CallbackRunnable
	 * @param callback	The callback that to be bound with the callback runnable instance
	 * @param result	The asynchronous result that pending for post
	 */
	CallbackRunnable(MainThreadCallback callback, Object result) {
		this.callback = callback;
		this.result = result;
	}
	public void run() {
		callback.onResult(result);
	}
}
