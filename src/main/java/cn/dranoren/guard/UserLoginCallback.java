/*
 * Builds the current user from the first data item of a successful login and saves it as
 * "lastUser" when valid.
 */
package cn.dranoren.guard;

import org.json.JSONObject;

final class UserLoginCallback extends ResponseCallback {

	public void onResponse(Response response) {
		if (response != null) {
			if (response.isSuccess()) {
				JSONObject userJson = response.getItem(0);
				// If the first item is missing, currentUser keeps its earlier value, which then
				// decides the reported flag.
				if (userJson != null) {
					IPUGUser.currentUser = new UserInfo(userJson);
					if (IPUGUser.currentUser.isValid())
						Native.setSetting("lastUser", userJson.toString());
					else
						IPUGUser.currentUser = null;
				}

				IPUG.sendResult(IPUG.UserLoginAction, IPUGUser.currentUser != null);
			} else
				IPUG.sendKeyResult(IPUG.UserLoginAction, false,
						response.getMessage());
		} else {
			IPUG.sendKeyResult(IPUG.UserLoginAction, false, "网络错误");
		}
	}
}
