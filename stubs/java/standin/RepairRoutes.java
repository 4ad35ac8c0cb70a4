// Part of the stand-in for the app's server: repair requests, their photos, lists by progress, details and ratings.
package standin;

import static standin.StandInServer.*;

import com.google.gson.JsonObject;

import java.util.stream.Collectors;

final class RepairRoutes {
	private final StandInServer s;

	RepairRoutes(StandInServer s) {
		this.s = s;
		s.on("property/repair", AUTH, this::submit);
		s.on("property/repairpic", AUTH, this::photo);
		s.on("center/repair", AUTH, q -> list(s.where("repairs", "uid", str(q.user, "id")).stream()
				.filter(r -> (num(str(r, "statue")) >= 5) == (q.i("type1", 1) == 2)).collect(Collectors.toList()), q.i("page", 1), this::row));
		s.on("center/repairlist", AUTH, q -> list(s.where("repairs", "uid", str(q.user, "id")), q.i("page", 1), this::row));
		s.on("center/repairdetail", AUTH, this::detail);
		s.on("center/comment", AUTH, this::rate);
	}

	/** A new request starts as 未受理 (statue 1); pid holds ids from property/repairpic. */
	private Object submit(Req q) {
		String type = q.s("type"), content = q.s("content");
		if (!type.equals("1") && !type.equals("2"))
			return fail("报修类型有误");
		if (q.s("address").isEmpty())
			return fail("请填写地址");
		s.insert("repairs", obj("uid", str(q.user, "id"), "type", type, "content", content, "address", q.s("address"),
				"pic", s.picUrls(q.s("pid")), "statue", "1", "comment", "", "time", now()));
		return obj("state", 1, "message", "提交成功");
	}

	/** One photo per request (part "photo"); the reply's id goes into pid. */
	private Object photo(Req q) {
		StandInServer.Part p = q.files.get("photo");
		if (p == null || p.data.length == 0)
			return fail("请选择图片");
		JsonObject pic = s.picture(p, str(q.user, "id"));
		return obj("state", 1, "message", "", "id", str(pic, "id"), "pic_id", str(pic, "id"));
	}

	private JsonObject row(JsonObject r) {
		return obj("rid", str(r, "id"), "content", str(r, "content"), "time", str(r, "time"), "type", str(r, "type"), "statue", str(r, "statue"));
	}

	private JsonObject own(Req q) {
		JsonObject r = s.byId("repairs", q.s("rid"));
		return r != null && str(r, "uid").equals(str(q.user, "id")) ? r : null;
	}

	private Object detail(Req q) {
		JsonObject r = own(q);
		if (r == null)
			return fail("报修记录不存在");
		return obj("state", 1, "message", "", "content", str(r, "content"), "time", str(r, "time"), "type", str(r, "type"),
				"statue", str(r, "statue"), "comment", str(r, "comment"), "pic", s.urls(r, "pic"));
	}

	/** Rating a solved repair (statue 5) stores the comment and completes it (statue 6). */
	private Object rate(Req q) {
		JsonObject r = own(q);
		if (r == null || !"5".equals(str(r, "statue")))
			return fail("该报修暂不能评价");
		r.addProperty("comment", q.s("content"));
		r.addProperty("statue", "6");
		return obj("state", 1, "message", "评价成功");
	}
}
