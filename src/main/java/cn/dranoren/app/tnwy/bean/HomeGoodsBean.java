/*
 * Plain data holder with fields message, groupbuyingid, homepageimg, groupbuyingad and state, each
 * with a getter and setter. There are no checks; unset values stay null, or 0 for state.
 */
package cn.dranoren.app.tnwy.bean;

public class HomeGoodsBean {
	private String message;
	private String groupbuyingid;
	private String homepageimg;
	private String groupbuyingad;
	private int state;

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getGroupbuyingid() {
		return groupbuyingid;
	}

	public void setGroupbuyingid(String groupbuyingid) {
		this.groupbuyingid = groupbuyingid;
	}

	public String getHomepageimg() {
		return homepageimg;
	}

	public void setHomepageimg(String homepageimg) {
		this.homepageimg = homepageimg;
	}

	public String getGroupbuyingad() {
		return groupbuyingad;
	}

	public void setGroupbuyingad(String groupbuyingad) {
		this.groupbuyingad = groupbuyingad;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

}
