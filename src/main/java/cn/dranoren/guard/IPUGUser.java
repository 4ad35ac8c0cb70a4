package cn.dranoren.guard;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles user related operations.
 */
public final class IPUGUser {

	/**
	 * null when no user is logged in or loaded. isValid also requires a positive ID.
	 */
	static UserInfo currentUser = null;

	/**
	 * Returns current user ID. Underlying API.
	 * @return the current user ID, or 0 if there's no current user
	 */
	protected static int getCurrentUserId() {
		return (currentUser == null) ? 0 : currentUser.id;
	}

	/**
	 * Changes current user's password. Underlying API.
	 * @param oldPass old password
	 * @param newPass new password
	 */
	public static void changePassword(String oldPass, String newPass) {
		// Without a valid user the failure is broadcast at once and no request is sent.
		if (!IPUGUser.isValid()) {
			IPUG.sendResult(IPUG.UserChangePwdAction, false);
		}
		else {
			JSONObject param = new JSONObject();
			try {
				param.put("old_password", oldPass);
				param.put("user_password", newPass);
			}
			catch (JSONException e) {
			}
			GuardComm.putAsync("/user", "current", param, new PasswordChangeCallback());
		}
	}

	/**
	 * Clears current user information. Underlying API.
	 */
	public static void clearUser() {
		currentUser = null;
		Native.setSetting("lastUser", "");
	}

	/**
	 * Returns current user's mobile number. Underlying API.
	 * @return the number, or an empty string if there's no current user
	 */
	public static String getCurrentUserMobile() {
		return (currentUser == null) ? "" : currentUser.mobile;
	}

	/**
	 * Returns current user's SDK parameters. Underlying API.
	 * @return the parameters, or an empty string if there's no current user
	 */
	public static String getCurrentUserParam() {
		return (currentUser == null) ? "" : currentUser.sdk;
	}

	/**
	 * Returns current user's real name. Underlying API.
	 * @return the name, or an empty string if there's no current user
	 */
	public static String getCurrentUserRealName() {
		return (currentUser == null) ? "" : currentUser.realName;
	}

	/**
	 * Returns current user's status. Underlying API.
	 * @return true if there's a valid user
	 */
	public static boolean isValid() {
		return (currentUser != null && currentUser.isValid());
	}

	/**
	 * Logins with a server. Underlying API.
	 * @param username user name
	 * @param password password
	 */
	public static void login(String username, String password) {
		// Null or empty credentials fail at once without a request.
		if (username == null || password == null || username.equals("") || password.equals("")) {
			IPUG.sendResult(IPUG.UserLoginAction, false);
		}
		else {
			// The previous user is cleared in memory and in the lastUser setting before the
			// request. A failed login therefore leaves no user.
			IPUGUser.clearUser();
			JSONObject param = new JSONObject();
			try {
				param.put("name", username);
				param.put("user_password", password);
			}
			catch (JSONException e) {
			}
			GuardComm.postAsync("/user", "login", param, new UserLoginCallback());
		}
	}

	/**
	 * Updates user information. Underlying API.
	 * @param mobile mobile number of the target user
	 */
	public static void updateUser(String mobile) {
		// Sent whether or not a user is logged in.
		GuardComm.getAsync("/user/mobile", mobile, new UserUpdateCallback());
	}

	/**
	 * Reloads last user. Underlying API.
	 * @return true as a valid user is read
	 */
	public static boolean useCachedUser() {
		currentUser = null;
		// lastUser holds the user JSON. An empty value means no user was stored.
		String json = Native.getSetting("lastUser", "");
		if (!json.equals("")) {
			try {
				currentUser = new UserInfo(new JSONObject(json));
				// A record that parses but has no positive ID is treated as absent.
				if (!currentUser.isValid()) {
					currentUser = null;
				}
			}
			catch (JSONException e) {
			}
			if (currentUser != null) {
				return true;
			}
		}
		return false;
	}

}
