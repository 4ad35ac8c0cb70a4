/*
 * Handles a user update: any server reply clears the current user, and a successful one rebuilds
 * it from the first item and saves it as "lastUser" when valid.
 */
package cn.dranoren.guard;

import org.json.JSONObject;

final class UserUpdateCallback extends ResponseCallback {
	public void onResponse(Response response) {
		if (response != null) {

			IPUGUser.clearUser();

			if (response.isSuccess()) {
				JSONObject userJson = response.getItem(0);
				if (userJson != null) {
					IPUGUser.currentUser = new UserInfo(userJson);
					if (IPUGUser.currentUser.isValid())
						Native.setSetting("lastUser", userJson.toString());
					else
						IPUGUser.currentUser = null;
				}
				// Success is reported even when the item is missing or invalid and no user is
				// left.
				IPUG.sendResult(IPUG.UserUpdatedAction, true);
			} else {
				IPUG.sendKeyResult(IPUG.UserUpdatedAction, false,
						response.getMessage());
			}
		} else {
			IPUG.sendKeyResult(IPUG.UserUpdatedAction, false, "网络错误");
		}
	}
}
