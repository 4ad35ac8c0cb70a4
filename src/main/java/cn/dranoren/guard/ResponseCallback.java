package cn.dranoren.guard;

/**
 * The response callback entity to be bound to post result
 * processing when network connection completed.
 */
public abstract class ResponseCallback extends MainThreadCallback {

	/**
	 * Pls override this method to perform response result processing
	 * with the response entity.
	 * @param response The passed response<br> entity
	 * for result processing, or null on failure.
	 */
	public abstract void onResponse(Response response);

	/**
	 * Delivers the response to {@code onResponse}.
	 * @param response The response to be delivered.
	 */
	protected final void deliverResponse(Response response) {
		// This method is final, so every delivery path ends in onResponse.
		onResponse(response);
	}
	@Override
	protected void onResult(Object response) {
		// A null result arrives as a null response. Anything other than a Response throws
		// ClassCastException.
		deliverResponse((Response)response);
	}

}
