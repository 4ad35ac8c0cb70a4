package cn.dranoren.guard;

import android.os.Looper;
import android.util.Log;

/**
 * The {@link IPUG} callback base class, delivering an async result through
 * {@code onResult()}.
 * <p>
 * When the result is dispatched from a thread other than the main thread and
 * {@code shouldPost()} is true, the delivery is wrapped in a
 * {@link CallbackRunnable} instance and posted to the {@link IPUG} handler.
 * Otherwise {@code onResult()} is called directly.
 * </p>
 */
public abstract class MainThreadCallback {
   
	/**
	 * This is the public method exposed that to be invoked when the async
	 * result arrived.
	 * 
	 * @param result
	 *            The result to be delivered
	 */
	public void dispatch(Object result) {
		// On the main thread, or when shouldPost() is false, onResult runs synchronously on the
		// caller's thread.
		if (shouldPost()
				&& Looper.myLooper() != Looper.getMainLooper()) {
			// post returns false when the handler's looper is exiting. The result is then dropped
			// and only logged.
			if (!IPUG.handler.post(new CallbackRunnable(this, result))) {
				Log.d("IPUGuardCallback<T>", "Post runnable to handler failed");
			}
		} else {
			onResult(result);
		}
	}

	protected abstract void onResult(Object result);

	/**
	 * If the {@code shouldPost} flag is true and the caller is not on the main
	 * thread, a {@code CallbackRunnable} instance is posted into the bound
	 * {@code Handler}.<br>
	 * If false, {@code onResult} is invoked directly.
	 * 
	 * @return whether the result should be posted
	 */
	protected boolean shouldPost() {
		// Posting is the default. Override to receive results on the dispatching thread.
		return true;
	}

}
