package cn.dranoren.guard;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Deserializes key information.
 */
public final class IPUGKeyInfo {

	// server-returned key information
	public int		id				= 0;
	public String	doorName		= new String();
	public String	location		= new String();
	public boolean	transferPerm	= false;
	public String	expireDate		= new String();
	public String	type			= new String();
	public int		loc				= 0;
	public int		doo				= 0;

	// internal unmarshalled data
	protected String	grantKey	= new String();

	/**
	 * Cloning constructor.
	 * @param other the object to clone
	 */
	public IPUGKeyInfo(IPUGKeyInfo other) {
		// Copies every field, and other must not be null.
		id = other.id;
		doorName = new String(other.doorName);
		location = new String(other.location);
		transferPerm = other.transferPerm;
		expireDate = new String(other.expireDate);
		type = new String(other.type);
		loc = other.loc;
		doo = other.doo;
		grantKey = new String(other.grantKey);
	}

	/**
	 * Main constructor.
	 * @param data the JSON data
	 * @param asSrvPackage true as JSON data comes from server
	 */
	public IPUGKeyInfo(JSONObject data, boolean asSrvPackage) {
		// asSrvPackage selects the server field names, otherwise the cached names are used.
		// grantkey is read under the same name in both cases. A missing field stops parsing at
		// that point, leaving it and all later fields at their defaults with no error reported.
		try {
			id = data.getInt("id");
			doorName = data.getString(asSrvPackage ? "door_name" : "doorName");
			location = data.getString(asSrvPackage ? "location_address" : "location");
			try {
				transferPerm = data.getBoolean(asSrvPackage ? "door_transfer_perm" : "transferPerm");
			}
			catch (JSONException e) {
				// the flag may also be sent as a number
				transferPerm = (data.getInt(asSrvPackage ? "door_transfer_perm" : "transferPerm") == 1);
			}
			expireDate = data.getString(asSrvPackage ? "door_open_expire_date" : "expireDate");
			type = data.getString(asSrvPackage ? "auth_type" : "type");
			loc = data.getInt(asSrvPackage ? "location" : "loc");
			doo = data.getInt(asSrvPackage ? "door" : "doo");
			grantKey = data.getString("grantkey");
		}
		catch (JSONException e) {
		}
	}

}
