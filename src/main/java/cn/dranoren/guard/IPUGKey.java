package cn.dranoren.guard;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles key related operations.
 */
public final class IPUGKey {

	// parsing utilities
	private static IPUGKeyInfo[] parseKeys(String json) {
		// Cached JSON uses the local field names. Any parse error returns null, including for the
		// empty string returned when there is no valid user.
		IPUGKeyInfo[] res = null;
		try {
			JSONArray keys = new JSONArray(json);
			res = IPUGKey.parseKeyInfos(keys, false);
		}
		catch (JSONException e) {
		}
		return res;
	}

	/**
	 * Returns null for a null array. An element that is not a JSON object leaves a null slot, so
	 * callers must check each entry.
	 */
	static IPUGKeyInfo[] parseKeyInfos(JSONArray keys, boolean useServerKeys) {
		int length = (keys == null) ? 0 : keys.length();
		IPUGKeyInfo[] infos = (keys == null) ? null : new IPUGKeyInfo[length];
		for (int i = 0; i < length; i++) {
			try {
				infos[i] = new IPUGKeyInfo(keys.getJSONObject(i), useServerKeys);
			}
			catch (JSONException e) {
				infos[i] = null;
			}
		}
		return infos;
	}

	/**
	 * Clears the cached key. Underlying API.
	 */
	public static void clearCachedKey() {
		// Clears both the stored key list and the native auth state.
		Native.setSetting("rawKey", "");
		Native.clearAuth();
	}

	/**
	 * Downloads keys for the current user. Underlying API.
	 * @return true as a request has been made, or false if the request could not be sent
	 */
	public static boolean downloadKeys() {
		boolean res = false;
		if (!IPUGUser.isValid()) {
			IPUG.sendKeyResult(IPUG.KeyDownloadedAction, false, "无效用户");
		}
		else {
			String id = Integer.toString(IPUGUser.getCurrentUserId());
			// The result arrives asynchronously as a KeyDownloadedAction broadcast. true only
			// means the request was issued.
			GuardComm.getAsync("/user/perm/user", id, new KeyDownloadCallback());
			res = true;
		}
		return res;
	}

	/**
	 * Returns a list of cached keys. Underlying API.
	 * @return the list, or null on errors
	 */
	public static IPUGKeyInfo[] getCachedKeys() {
		return parseKeys(getCachedRawKeys());
	}

	/**
	 * Returns the cached keys as raw JSON. Underlying API.
	 * @return the key list, or an empty string on errors
	 */
	public static String getCachedRawKeys() {
		return (!IPUGUser.isValid()) ? "" : Native.getSetting("rawKey", "");
	}

	/**
	 * Returns a key QR code for the cached key. Underlying API.
	 * @param id the key ID
	 * @return the QR code message, or an empty string on errors
	 */
	public static String getQrForCachedKey(int id, int date0, int date1, int pass) {
		return (!IPUGUser.isValid()) ? "" : Native.transformQr(id, date0, date1, pass);
	}

	/**
	 * Transfers a key to another user. Underlying API.
	 * @param keyId the server key ID
	 * @param year year of target date
	 * @param month month of target date
	 * @param day day of target date
	 * @param mobile target user's mobile phone number
	 * @return true as a request has been made, or false if the request could not be sent
	 */
	public static boolean transferKey(int keyId, int year, int month, int day, String mobile) {
		boolean res = false;
		if (!IPUGUser.isValid()) {
			IPUG.sendKeyResult(IPUG.KeyTransferedAction, false, "无效用户");
		}
		else {
			JSONObject param = new JSONObject();
			try {
				param.put("user_mobile", mobile);
				// Fields are not zero-padded, so month 3 and day 5 end in "-3-5".
				param.put("door_open_expire_date", String.format("%d-%d-%d", year, month, day));
			}
			catch (JSONException e) {
			}
			// The key ID goes into the path, so 42 gives "transfer/42" under /user/perm.
			String uri = "transfer/" + Integer.toString(keyId);
			GuardComm.postAsync("/user/perm", uri, param, new KeyTransferCallback());
			res = true;
		}
		return res;
	}

}
