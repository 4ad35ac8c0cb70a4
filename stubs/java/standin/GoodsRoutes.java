// Part of the stand-in for the app's server: group-buy goods, stock, orders, charges (PAY) and the share page.
package standin;

import static standin.StandInServer.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

final class GoodsRoutes {
	private final StandInServer s;

	GoodsRoutes(StandInServer s) {
		this.s = s;
		s.on("homepage/groupbuying", AUTH, q -> list(goods(q.s("community"), q.s("statue")), q.i("page", 1), this::item));
		s.on("homepage/groupbuyingdetail", AUTH, q -> detail(q.s("sid")));
		s.on("homepage/news", 0, q -> detail(q.s("groupbuying_id")));
		s.on("wuye/goodslist", AUTH, this::overview);
		s.on("homepage/share", HTML, this::share);
		s.on("wuye/jia", AUTH, this::stock);
		s.on("homepage/buying", AUTH, this::buy);
		s.on("homepage/payedbuying", AUTH, this::paid);
		s.on("homepage/revokebuying", AUTH, this::revoke);
		s.on("center/orderform", AUTH, q -> list(s.where("orders", "uid", str(q.user, "id")).stream().filter(o -> "1".equals(str(o, "paid")))
				.collect(Collectors.toList()), q.i("page", 1), this::order));
		s.on("center/orderformdetail", AUTH, this::orderDetail);
		s.on("wuye/confirmorder", AUTH, this::confirm);
		s.on("PAY", 0, this::pay);
	}

	/** Goods of a community of one kind (statue); active ones first, newest first. */
	private List<JsonObject> goods(String community, String statue) {
		long now = now();
		return s.where("goods", "community", community).stream()
				.filter(g -> str(g, "statue").equals(statue))
				.sorted(Comparator.comparing(g -> num(str(g, "endtime")) <= now)).collect(Collectors.toList());
	}

	private JsonObject item(JsonObject g) {
		JsonObject o = obj("id", str(g, "id"), "img", s.url(g, "img"));
		for (String k : new String[] { "name", "roles", "unit", "price", "oprice", "hot", "endtime", "statue" })
			o.addProperty(k, str(g, k));
		return o;
	}

	private Object detail(String id) {
		JsonObject g = s.byId("goods", id);
		if (g == null)
			return fail("商品不存在");
		JsonObject o = ok();
		for (String k : new String[] { "id", "name", "roles", "price", "oprice", "content", "method", "shelflife", "place", "area", "unit",
				"time", "ptime", "endtime", "Inventory" })
			o.addProperty(k, str(g, k));
		o.addProperty("img", s.url(g, "img"));
		o.addProperty("telephone", phone(g));
		o.add("pic", s.urls(g, "pic"));
		return o;
	}

	/** Customer-service phone: the goods' own, else the community's service phone. */
	private String phone(JsonObject g) {
		String t = str(g, "telephone");
		return t.isEmpty() ? str(s.conf, "server") : t;
	}

	private Object overview(Req q) {
		JsonObject o = ok();
		for (String[] kind : new String[][] { { "seasonList", "1" }, { "hotList", "2" } }) {
			JsonArray a = new JsonArray();
			for (JsonObject g : goods(q.s("community"), kind[1]))
				a.add(obj("groupbuyingid", str(g, "id"), "img", s.url(g, "img"), "name", str(g, "name"), "roles", str(g, "roles"),
						"unit", str(g, "unit"), "price", str(g, "price"), "oprice", str(g, "oprice")));
			o.add(kind[0], a);
		}
		return o;
	}

	private Object share(Req q) {
		JsonObject g = s.byId("goods", q.s("sid"));
		if (g == null)
			return page("分享", "<p>商品不存在</p>");
		return page(str(g, "name"), "<img style=\"width:100%\" src=\"" + s.url(g, "img") + "\"><h3>" + esc(str(g, "name")) + "</h3><p>￥"
				+ str(g, "price") + " <s>￥" + str(g, "oprice") + "</s> / " + esc(str(g, "unit")) + "</p><p>" + esc(str(g, "content")) + "</p>");
	}

	/** wuye/jia: reserves (num < 0) or releases (num > 0) stock; never below zero. */
	private Object stock(Req q) {
		JsonObject g = s.byId("goods", q.s("groupbuying_id"));
		if (g == null)
			return fail("商品不存在");
		long left = num(str(g, "Inventory")) + q.i("num", 0);
		if (left < 0)
			return fail("库存不足");
		g.addProperty("Inventory", String.valueOf(left));
		return ok();
	}

	/** Creates an unpaid order with a price snapshot and its charge. */
	private Object buy(Req q) {
		JsonObject g = s.byId("goods", q.s("sid"));
		int n = q.i("num", 0);
		if (g == null)
			return fail("商品不存在");
		if (num(str(g, "endtime")) <= now())
			return fail("团购已结束");
		if (n < 1)
			return fail("购买数量有误");
		String channel = channel(q.s("pay"));
		if (channel == null)
			return fail("请选择支付方式");
		double total = dbl(str(g, "price")) * n;
		JsonObject o = s.insert("orders", obj("uid", str(q.user, "id"), "sid", str(g, "id"), "num", n, "price", str(g, "price"),
				"tprice", money(total), "name", str(g, "name"), "img", str(g, "img"), "roles", str(g, "roles"), "unit", str(g, "unit"),
				"ctelephone", phone(g), "paid", "0", "statue", "", "pay", q.s("pay"), "time", now()));
		String no = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date()) + String.format("%04d", num(str(o, "id")));
		o.addProperty("orderNo", no);
		JsonObject r = obj("state", 1, "message", "", "orderNo", no);
		r.add("charge", charge(channel, Math.round(total * 100), str(g, "name"), str(g, "name") + " x" + n, no, q.ip));
		return r;
	}

	static String channel(String pay) {
		return "1".equals(pay) ? "alipay" : "2".equals(pay) ? "wx" : null;
	}

	private JsonObject ownOrder(Req q, String key, String value) {
		JsonObject o = s.find("orders", key, value);
		return o != null && str(o, "uid").equals(str(q.user, "id")) ? o : null;
	}

	/** Payment went through: the order becomes paid, not yet delivered (statue 0); its units left stock when reserved. */
	private Object paid(Req q) {
		JsonObject o = ownOrder(q, "orderNo", q.s("orderNo"));
		if (o == null)
			return fail("订单不存在");
		if (!"1".equals(str(o, "paid"))) {
			o.addProperty("paid", "1");
			o.addProperty("statue", "0");
			o.addProperty("time", String.valueOf(now()));
			s.message(str(o, "uid"), "您的订单" + str(o, "orderNo") + "（" + str(o, "name") + " x" + str(o, "num") + "）已支付成功，等待派送");
		}
		return ok();
	}

	/** Payment failed or was cancelled: the unpaid order goes away (stock is released by the client via jia). */
	private Object revoke(Req q) {
		JsonObject o = ownOrder(q, "orderNo", q.s("orderNo"));
		if (o == null || "1".equals(str(o, "paid")))
			return fail("订单不存在或已支付");
		s.t("orders").remove(o);
		return ok();
	}

	private JsonObject order(JsonObject o) {
		JsonObject r = obj("oid", str(o, "id"), "img", s.url(o, "img"));
		for (String k : new String[] { "orderNo", "time", "name", "roles", "unit", "num", "price", "tprice", "ctelephone", "statue" })
			r.addProperty(k, str(o, k));
		return r;
	}

	private Object orderDetail(Req q) {
		JsonObject o = ownOrder(q, "id", q.s("oid"));
		if (o == null || !"1".equals(str(o, "paid")))
			return fail("订单不存在");
		JsonObject r = order(o);
		r.addProperty("state", 1);
		r.addProperty("message", "");
		return r;
	}

	/** Receipt confirmed: a delivered order (statue 1) becomes completed (2). */
	private Object confirm(Req q) {
		JsonObject o = ownOrder(q, "id", q.s("orderid"));
		if (o == null || !"1".equals(str(o, "statue")))
			return fail("订单尚未派送");
		o.addProperty("statue", "2");
		return obj("state", 1, "message", "已确认收货");
	}

	/** PAY: the raw charge for {channel, amount (fen), subject, body}. */
	private Object pay(Req q) {
		JsonObject b = q.json == null ? new JsonObject() : q.json;
		String ch = str(b, "channel");
		long amount = num(str(b, "amount"));
		if (!ch.matches("alipay|wx|upmp") || amount <= 0)
			return obj("error", obj("type", "invalid_request_error", "message", "channel or amount invalid"));
		String no = "P" + new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date()) + String.format("%04d", s.nextId("payno"));
		return charge(ch, amount, str(b, "subject"), str(b, "body"), no, q.ip);
	}

	/** Creates a charge object (no gateway exists, so it stays unpaid). */
	JsonObject charge(String channel, long amount, String subject, String body, String orderNo, String ip) {
		long now = now();
		JsonObject cred = new JsonObject();
		cred.addProperty("object", "credential");
		cred.add(channel, obj("orderInfo", "order_no=" + orderNo + "&amount=" + amount));
		JsonObject c = new JsonObject();
		c.addProperty("id", "ch_" + token().substring(0, 24));
		c.addProperty("object", "charge");
		c.addProperty("created", now);
		c.addProperty("livemode", false);
		c.addProperty("paid", false);
		c.addProperty("app", "app_standin");
		c.addProperty("channel", channel);
		c.addProperty("order_no", orderNo);
		c.addProperty("client_ip", ip);
		c.addProperty("amount", amount);
		c.addProperty("currency", "cny");
		c.addProperty("subject", subject);
		c.addProperty("body", body);
		c.addProperty("time_expire", now + 3600);
		c.add("credential", cred);
		return c;
	}
}
