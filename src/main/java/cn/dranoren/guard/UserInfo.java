package cn.dranoren.guard;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Deserializes user information.
 */
final class UserInfo {

	// server-returned user information
	public int		id			= 0;
	public String	userName	= new String();
	public String	realName	= new String();
	public String	mobile		= new String();
	public String	createdDate	= new String();
	public String	comments	= new String();
	public String	sdk			= new String();

	/**
	 * Main constructor.
	 * @param data the JSON data
	 */
	public UserInfo(JSONObject data) {
		// A missing field stops parsing at that point. A record without id keeps 0 and is invalid.
		try {
			id = data.getInt("id");
			userName = data.getString("user_name");
			realName = data.getString("real_name");
			mobile = data.getString("user_mobile");
			createdDate = data.getString("created_date");
			comments = data.getString("comments");
			sdk = data.getString("sdk");
		}
		catch (JSONException e) {
		}
	}

	/**
	 * Returns status of the object.
	 * @return true as the object is valid
	 */
	public boolean isValid() {
		// Only a positive ID counts. The default 0 marks an unparsed record.
		return (id > 0);
	}

}
