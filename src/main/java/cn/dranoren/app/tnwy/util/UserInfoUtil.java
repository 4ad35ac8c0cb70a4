/*
 * Reads and writes the logged-in user's profile, a first-open flag and refresh timestamps in the
 * private preferences file user_info_sp. init builds a fresh instance on every call, so callers
 * work with the returned object. Every write commits synchronously through the instance's single
 * editor.
 */
package cn.dranoren.app.tnwy.util;

import android.content.Context;
import android.content.SharedPreferences;

import cn.dranoren.app.tnwy.bean.UserInfoBean;

import java.util.Date;

public class UserInfoUtil {
	public SharedPreferences sp = null;
	public static String SP_NAME = "user_info_sp";
	private static UserInfoUtil userInfoUtil = null;
	/**
	 * One editor per instance, reused by every setter; each setter commits right after its put.
	 */
	public SharedPreferences.Editor editor;

	private UserInfoUtil(Context context, String sp_name, int mode) {
		sp = context.getSharedPreferences(sp_name, mode);
		editor = sp.edit();
	}

	public static UserInfoUtil init(Context context) {
		userInfoUtil = new UserInfoUtil(context, SP_NAME, Context.MODE_PRIVATE);
		return userInfoUtil;
	}

	public UserInfoBean userinfo;

	public boolean getIsLogin(Context context) {
		// Login is judged only by the stored uid string, via Utils.isEmpty.
		String uid = sp.getString("uid", null);
		if (Utils.isEmpty(uid)) {
			return false;
		} else {
			return true;
		}
	}

	public void setIsFirstOpen(Context context, boolean state) {
		editor.putBoolean("is_first", state);
		editor.commit();
	}

	public boolean getIsFirstOpen(Context context) {
		// Defaults to true, so a fresh install, or a file cleared without restoring the flag,
		// reads as a first open.
		return sp.getBoolean("is_first", true);
	}

	public UserInfoBean getUserInfo() {
		// Builds a new bean on each call, and any missing key reads as an empty string.
		userinfo = new UserInfoBean();
		userinfo.setUid(sp.getString("uid", ""));
		userinfo.setUsername(sp.getString("username", ""));
		userinfo.setName(sp.getString("name", ""));
		userinfo.setCommunity(sp.getString("community", ""));
		userinfo.setAddressdetail(sp.getString("addressDetail", ""));
		userinfo.setTelephone(sp.getString("telephone", ""));
		userinfo.setImg(sp.getString("img", ""));
		userinfo.setIDCard(sp.getString("IDCard", ""));
		userinfo.setUsertoken(sp.getString("usertoken", ""));
		userinfo.setCommunityname(sp.getString("community_name", ""));
		userinfo.setIPUGParam(sp.getString("ipugparam", ""));
		return userinfo;
	}

	public void putValue(String key, String value){
		// Accepts any key, but getUserInfo reads only its own keys, so names must match exactly,
		// for example addressDetail or community_name.
		editor.putString(key, value);
		editor.commit();
	}

	// Refresh
	public long getLastParcelRefreshTime() {
		// Returns 0 when the time was never stored.
		return sp.getLong("refresh_parcel", 0);
	}

	public long getLastAdvRefreshTime() {
		return sp.getLong("refresh_adv", 0);
	}

	public long getLastInfoRefreshTime() {
		return sp.getLong("refresh_info", 0);
	}

	public void updateParcelRefreshTime() {
		Date d = new Date();
		// Stored in whole seconds: 5,999 ms gives 5. Compare it with the current time divided by
		// 1000.
		editor.putLong("refresh_parcel", d.getTime() / 1000);
		editor.commit();
	}

	public void updateAdvRefreshTime() {
		Date d = new Date();
		editor.putLong("refresh_adv", d.getTime() / 1000);
		editor.commit();
	}

	public void updateInfoRefreshTime() {
		Date d = new Date();
		editor.putLong("refresh_info", d.getTime() / 1000);
		editor.commit();
	}
	
	
	public void exit(){
		// is_first is read before the clear, so it survives while every profile and refresh value
		// is removed.
		boolean isfirst= sp.getBoolean("is_first", true);
		editor.clear().commit();
		editor.putBoolean("is_first", isfirst).commit();
	}

}
