package cn.dranoren.app.tnwy.bean;

import java.util.List;

/**
 * Reply of the announcement call (wuye/information): the office phone and the newest notices.
 */
public class AdverNotice {
	private String telephone;
	private List<ListEntity> list;

	public String getTelephone() {
		return telephone;
	}

	public List<ListEntity> getList() {
		return list;
	}

	public static class ListEntity {
		private String name;
		private String content;
		private long time;// 秒

		public String getName() {
			return name;
		}

		public String getContent() {
			return content;
		}

		public long getTime() {
			return time;
		}
	}
}
