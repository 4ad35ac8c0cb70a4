/*
 * Mutable holder for the signed-in user's profile and session values. Every value is a string with
 * a plain getter and setter, and the class does no checks of its own.
 */
package cn.dranoren.app.tnwy.bean;

/**
 * The logged-in user as stored in the user_info_sp preferences (see UserInfoUtil).
 */
public class UserInfoBean {
	private String uid;
	private String username;
	/**
	 * The profile completion screen reads this value as the phone number it registers and logs in
	 * with.
	 */
	private String name;
	private String community;
	private String addressdetail;
	private String telephone;
	private String img;
	private String IDCard;
	/**
	 * Sent together with uid on authenticated calls; StoreDetailActivity requests nothing unless
	 * Utils.noArrayNull accepts both.
	 */
	private String usertoken;
	private String communityname;
	/**
	 * Its accessors are getIPUGParam and setIPUGParam, spelled differently from the field.
	 */
	private String ipugParam;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCommunity() {
		return community;
	}

	public void setCommunity(String community) {
		this.community = community;
	}

	public String getAddressdetail() {
		return addressdetail;
	}

	public void setAddressdetail(String addressdetail) {
		this.addressdetail = addressdetail;
	}

	public String getTelephone() {
		return telephone;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getIDCard() {
		return IDCard;
	}

	public void setIDCard(String IDCard) {
		this.IDCard = IDCard;
	}

	public String getUsertoken() {
		return usertoken;
	}

	public void setUsertoken(String usertoken) {
		this.usertoken = usertoken;
	}

	public String getCommunityname() {
		return communityname;
	}

	public void setCommunityname(String communityname) {
		this.communityname = communityname;
	}

	public String getIPUGParam() {
		return ipugParam;
	}

	public void setIPUGParam(String ipugParam) {
		this.ipugParam = ipugParam;
	}
}
