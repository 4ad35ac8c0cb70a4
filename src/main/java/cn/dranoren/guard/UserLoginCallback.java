package cn.dranoren.guard;

import org.json.JSONObject;

final class UserLoginCallback extends ResponseCallback {

	public void onResponse(Response response) {
		if (response != null) {
			if (response.isSuccess()) {
				JSONObject obj = response.getItem(0);
				if (obj != null) {
					IPUGUser.currentUser = new UserInfo(obj);
					if (IPUGUser.currentUser.isValid())
						Native.setSetting("lastUser", obj.toString());
					else
						IPUGUser.currentUser = null;
				}

				// Reports true only when currentUser is set. If item 0 is missing, currentUser
				// keeps its earlier value.
				IPUG.sendResult(IPUG.UserLoginAction, IPUGUser.currentUser != null);
			} else
				IPUG.sendKeyResult(IPUG.UserLoginAction, false,
						response.getMessage());
		} else {
			IPUG.sendKeyResult(IPUG.UserLoginAction, false, "网络错误");
		}
	}
}
