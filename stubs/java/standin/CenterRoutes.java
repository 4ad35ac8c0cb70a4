// Part of the stand-in for the app's server: "me" page, messages, avatar upload, password change, feedback, version, about; the back office dispatching orders.
package standin;

import static standin.StandInServer.*;

import com.google.gson.JsonObject;

final class CenterRoutes {
	private final StandInServer s;

	CenterRoutes(StandInServer s) {
		this.s = s;
		s.on("center/index", AUTH, q -> obj("state", 1, "message", "", "num",
				s.where("messages", "uid", str(q.user, "id")).stream().filter(m -> !"1".equals(str(m, "read"))).count(), "server", str(s.conf, "server")));
		s.on("center/message", AUTH, this::messages);
		s.on("center/changeimg", AUTH, this::avatar);
		s.on("center/changepassword", AUTH, this::password);
		s.on("center/feedback", AUTH, this::feedback);
		s.on("center/version", 0, this::version);
		s.on("center/about", AUTH, q -> {
			JsonObject a = s.conf.getAsJsonObject("about");
			return obj("state", 1, "message", "", "title", str(a, "title"), "content", str(a, "content"), "logo", s.url(a, "logo"));
		});
		s.on("backoffice/dispatch", 0, this::dispatch);
	}

	/** The merchant's back office (the app never calls it): a paid order goes out (statue 0 → 1) and the buyer is told. */
	private Object dispatch(Req q) {
		JsonObject o = s.byId("orders", q.s("oid"));
		if (o == null || !"1".equals(str(o, "paid")) || !"0".equals(str(o, "statue")))
			return fail("订单不可派送");
		o.addProperty("statue", "1");
		s.message(str(o, "uid"), "您的订单" + str(o, "orderNo") + "（" + str(o, "name") + " x" + str(o, "num") + "）已派送，请注意查收。");
		return ok();
	}

	/** A page of the user's messages, newest first; the ones shown become read. */
	private Object messages(Req q) {
		return list(s.where("messages", "uid", str(q.user, "id")), q.i("page", 1), m -> {
			m.addProperty("read", "1");
			return obj("content", str(m, "content"), "time", str(m, "time"));
		});
	}

	/** Avatar upload (part "img") of the logged-in user. */
	private Object avatar(Req q) {
		JsonObject u = q.user;
		StandInServer.Part p = q.files.get("img");
		if (p == null || p.data.length == 0)
			return fail("上传失败");
		u.addProperty("img", s.saveFile(p));
		return obj("state", 1, "message", "", "img", str(u, "img"));
	}

	/** Checks the old password, stores the new one and ends the session (the client logs in again). */
	private Object password(Req q) {
		JsonObject u = q.user;
		if (!str(u, "pwhash").equals(hash(str(u, "name"), q.s("opsw"))))
			return fail("原密码错误");
		u.addProperty("pwhash", hash(str(u, "name"), q.s("psw")));
		u.addProperty("token", "");
		return obj("state", 1, "message", "密码修改成功，请重新登录");
	}

	private Object feedback(Req q) {
		s.insert("feedback", obj("uid", str(q.user, "id"), "content", q.s("content"), "time", now()));
		return obj("state", 1, "message", "感谢您的反馈");
	}

	/** State 1 with the newer version's text and download URL, or 2 when the app is current. */
	private Object version(Req q) {
		JsonObject v = s.conf.getAsJsonObject("version");
		if (compare(q.s("version"), str(v, "version")) >= 0)
			return obj("state", 2, "message", "已是最新版本");
		return obj("state", 1, "message", "", "title", str(v, "title"), "content", s.base + "download/" + str(v, "file"));
	}

	/** Compares dotted version numbers part by part. */
	static int compare(String a, String b) {
		String[] x = a.split("\\D+"), y = b.split("\\D+");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			long d = (i < x.length ? num(x[i]) : 0) - (i < y.length ? num(y[i]) : 0);
			if (d != 0)
				return d < 0 ? -1 : 1;
		}
		return 0;
	}
}
