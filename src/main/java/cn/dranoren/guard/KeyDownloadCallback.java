/*
 * Handles the key-download reply: on success it stores the app-type keys' authorisations natively
 * and saves a JSON summary of them as the "rawKey" setting, then reports the outcome through IPUG.
 */
package cn.dranoren.guard;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class KeyDownloadCallback extends ResponseCallback {

	public void onResponse(Response response) {

		// Any reply, even a failed one, clears the stored authorisations first; a null reply
		// leaves them untouched.
		if (response != null)
			Native.clearAuth();

		if (response != null) {
			if (response.isSuccess()) {
				JSONArray arr = response.getData();
				// With an empty or missing data array, the old "rawKey" setting is kept while the
				// auths stay cleared, yet success is still reported.
				if (arr != null && arr.length() > 0) {
					IPUGKeyInfo[] ks = IPUGKey.parseKeyInfos(arr, true);
					JSONArray appKeys = new JSONArray();
					if (ks != null) {
						for (int i = 0; i < ks.length; ++i) {
							if (ks[i].type.equals("app")) {
								Native.setAuth(ks[i].id, ks[i].grantKey);
								JSONObject o = new JSONObject();
								try {
									o.put("id", ks[i].id);
									o.put("doorName", ks[i].doorName);
									o.put("location", ks[i].location);
									o.put("transferPerm", ks[i].transferPerm);
									o.put("expireDate", ks[i].expireDate);
									o.put("type", ks[i].type);
									o.put("loc", ks[i].loc);
									o.put("doo", ks[i].doo);
									appKeys.put(o);
								} catch (JSONException e) {
								}
							}// endif
						}// endfor
					}// endif
					Native.setSetting("rawKey", appKeys.toString());
				}// endif!
				IPUG.sendResult(IPUG.KeyDownloadedAction, true);
			} else {
				IPUG.sendKeyResult(IPUG.KeyDownloadedAction, false,
						response.getMessage());
			}
		} else {
			IPUG.sendKeyResult(IPUG.KeyDownloadedAction, false,
					"网络错误");
		}
	}	
}
