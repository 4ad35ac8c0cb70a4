/*
 * Reports a password change; any server reply clears the current user first, success or not, while
 * a null reply leaves the user set.
 */
package cn.dranoren.guard;

final class PasswordChangeCallback extends ResponseCallback {
	public void onResponse(Response response) {
		if (response != null) {

			IPUGUser.clearUser();

			if (response.isSuccess()) {
				IPUG.sendResult(IPUG.UserChangePwdAction, true);
			} else {
				IPUG.sendKeyResult(IPUG.UserChangePwdAction, false,
						response.getMessage());
			}
		} else {
			IPUG.sendKeyResult(IPUG.UserChangePwdAction, false, "网络错误");
		}
	}
}
