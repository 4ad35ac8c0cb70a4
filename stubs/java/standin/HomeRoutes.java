// Part of the stand-in for the app's server: home screen, announcements, news, shops, second-hand listings, parcels.
package standin;

import static standin.StandInServer.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.stream.Collectors;

final class HomeRoutes {
	private final StandInServer s;

	HomeRoutes(StandInServer s) {
		this.s = s;
		s.on("homepage/index", AUTH, this::banners);
		s.on("wuye/information", AUTH, this::ticker);
		s.on("wuye/homepagead", AUTH, this::homeAd);
		s.on("homepage/inform", AUTH, q -> list(s.where("announcements", "community", q.s("community")), q.i("page", 1), this::notice));
		s.on("wuye/messagelist", AUTH, this::news);
		s.on("homepage/consultParticulars", AUTH | HTML, this::article);
		s.on("homepage/around", AUTH, q -> list(shops(q), q.i("page", 1), o -> obj("id", str(o, "id"), "name", str(o, "name"), "telephone", str(o, "telephone"))));
		s.on("homepage/shopdetail", AUTH, this::shop);
		s.on("homepage/taobao", AUTH, q -> list(s.where("taobao", "community", q.s("community")), q.i("page", 1),
				o -> obj("id", str(o, "id"), "img", s.url(o, "img"), "title", str(o, "title"), "oneword", str(o, "oneword"))));
		s.on("homepage/taobaodetail", AUTH, this::taobao);
		s.on("homepage/package", AUTH, q -> list(parcels(q.user), q.i("page", 1), this::notice));
		s.on("wuye/delpackage", AUTH, this::pickUp);
	}

	/** Banners of the user's community or of all communities, plus counts of unpaid fee items. */
	private Object banners(Req q) {
		JsonArray a = new JsonArray();
		String c = str(q.user, "community");
		for (JsonObject b : s.t("banners"))
			if (str(b, "community").isEmpty() || str(b, "community").equals(c))
				a.add(obj("id", str(b, "id"), "img", s.url(b, "img")));
		int[] unpaid = PropertyRoutes.unpaid(s, str(q.user, "id"));
		return obj("state", 1, "message", "", "list", a, "pnum", unpaid[0], "mnum", unpaid[1]);
	}

	/** The newest few announcements and the office phone of the community. */
	private Object ticker(Req q) {
		JsonObject c = s.byId("communities", q.s("community"));
		JsonObject o = list(s.where("announcements", "community", q.s("community")), 1, this::notice);
		o.addProperty("telephone", str(c, "telephone"));
		return o;
	}

	/** One active goods item of the community flagged for the home page (empty strings hide the block). */
	private Object homeAd(Req q) {
		for (JsonObject g : s.where("goods", "community", q.s("community")))
			if ("1".equals(str(g, "home")) && num(str(g, "endtime")) > now())
				return obj("state", 1, "message", "", "groupbuyingid", str(g, "id"), "homepageimg", s.url(g, "img"), "groupbuyingad", str(g, "ad"));
		return obj("state", 1, "message", "", "groupbuyingid", "", "homepageimg", "", "groupbuyingad", "");
	}

	/** Announcement and parcel rows share one shape. */
	private JsonObject notice(JsonObject o) {
		return obj("id", str(o, "id"), "community", str(o, "community"), "content", str(o, "content"), "time", str(o, "time"), "name", str(o, "name"));
	}

	private Object news(Req q) {
		return list(s.where("news", "community", q.s("community")), q.i("page", 1), o -> obj("message_id", str(o, "id"),
				"time", str(o, "time"), "title", str(o, "title"), "picture", s.url(o, "picture"), "introduce", str(o, "introduce"), "timestamp", str(o, "time")));
	}

	private Object article(Req q) {
		JsonObject n = s.byId("news", q.s("zid"));
		if (n == null)
			return page("资讯", "<p>该资讯不存在</p>");
		return page(str(n, "title"), "<h3>" + esc(str(n, "title")) + "</h3><p style=\"color:#888\">" + day(num(str(n, "time")))
				+ "</p><img style=\"width:100%\" src=\"" + s.url(n, "picture") + "\"><p>" + esc(str(n, "body")).replace("\n", "</p><p>") + "</p>");
	}

	private List<JsonObject> shops(Req q) {
		return s.where("shops", "community", q.s("community")).stream().filter(o -> str(o, "statue").equals(q.s("statue"))).collect(Collectors.toList());
	}

	private Object shop(Req q) {
		JsonObject o = s.byId("shops", q.s("sid"));
		if (o == null)
			return fail("商家不存在");
		return obj("state", 1, "message", "", "name", str(o, "name"), "content", str(o, "content"), "address", str(o, "address"),
				"ways", str(o, "ways"), "telephone", str(o, "telephone"));
	}

	private Object taobao(Req q) {
		JsonObject o = s.byId("taobao", q.s("tid"));
		if (o == null)
			return fail("该信息不存在");
		return obj("state", 1, "message", "", "title", str(o, "title"), "img", s.url(o, "img"), "details", str(o, "details"),
				"time", str(o, "time"), "name", str(o, "name"), "telephone", str(o, "telephone"), "pic", s.urls(o, "pic"));
	}

	/** Parcels waiting for the user (picked-up ones are gone). */
	private List<JsonObject> parcels(JsonObject u) {
		return s.where("parcels", "uid", str(u, "id"));
	}

	private Object pickUp(Req q) {
		JsonObject p = s.byId("parcels", q.s("package_id"));
		if (p == null || !str(p, "uid").equals(str(q.user, "id")))
			return fail("包裹不存在");
		s.t("parcels").remove(p);
		return obj("state", 1, "message", "已取件");
	}
}
