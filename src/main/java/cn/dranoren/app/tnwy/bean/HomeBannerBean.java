/*
 * Holds the banner reply: a message and a list of entries that each carry only an image address.
 */
package cn.dranoren.app.tnwy.bean;

import java.util.List;

/**
 * Reply of the home banner call (homepage/index).
 */
public class HomeBannerBean {
	private String message;
	private List<ListEntity> list;

	public String getMessage() {
		return message;
	}

	public List<ListEntity> getList() {
		return list;
	}

	public static class ListEntity {
		private String img;

		public String getImg() {
			return img;
		}
	}
}
