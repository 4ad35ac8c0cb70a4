/*
 * Reports the key-transfer outcome: null means a network error, otherwise success or the server's
 * message, which is empty when absent.
 */
package cn.dranoren.guard;

final class KeyTransferCallback extends ResponseCallback {
	public void onResponse(Response response) {
		if( response == null)
			IPUG.sendKeyResult(IPUG.KeyTransferedAction, false, "网络错误");
		else {
			if (response.isSuccess())
				IPUG.sendResult(IPUG.KeyTransferedAction,  true);
			else				
				IPUG.sendKeyResult(IPUG.KeyTransferedAction, false, response.getMessage());		
		}
	}
}
