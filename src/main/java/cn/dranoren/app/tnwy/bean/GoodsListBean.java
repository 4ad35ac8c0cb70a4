/*
 * Read-only holder for the goods overview reply: a state and message plus two lists of the same
 * Goods type, one for seasonal items and one for hot items.
 */
package cn.dranoren.app.tnwy.bean;

import java.util.List;

/**
 * Reply of the goods overview call (wuye/goodslist): promotion goods and hot goods.
 */
public class GoodsListBean {
	private int state;
	private String message;
	private List<Goods> seasonList;
	private List<Goods> hotList;

	public int getState() {
		return state;
	}

	public String getMessage() {
		return message;
	}

	public List<Goods> getSeasonList() {
		return seasonList;
	}

	public List<Goods> getHotList() {
		return hotList;
	}

	public static class Goods {
		private String groupbuyingid;
		private String img;
		private String name;
		private String roles;
		private String unit;
		/**
		 * price and oprice are strings; nothing here parses them, so callers convert before
		 * comparing or computing.
		 */
		private String price;
		private String oprice;

		public String getGroupbuyingid() {
			return groupbuyingid;
		}

		public String getImg() {
			return img;
		}

		public String getName() {
			return name;
		}

		public String getRoles() {
			return roles;
		}

		public String getUnit() {
			return unit;
		}

		public String getPrice() {
			return price;
		}

		public String getOprice() {
			return oprice;
		}
	}
}
