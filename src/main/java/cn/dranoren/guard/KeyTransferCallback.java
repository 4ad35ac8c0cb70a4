package cn.dranoren.guard;

final class KeyTransferCallback extends ResponseCallback {
	/**
	 * A null response means a network failure. Otherwise the 2xx check picks the result.
	 */
	public void onResponse(Response response) {
		if( response == null)
			IPUG.sendKeyResult("cn.dranoren.guard.ipug.key_transfered", false, "网络错误");
		else {
			if (response.isSuccess())
				IPUG.sendResult("cn.dranoren.guard.ipug.key_transfered",  true);
			else				
				IPUG.sendKeyResult("cn.dranoren.guard.ipug.key_transfered", false, response.getMessage());		
		}
	}
}
