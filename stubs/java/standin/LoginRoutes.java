// Part of the stand-in for the app's server: log in, SMS codes, registration, profile, communities, password reset.
package standin;

import static standin.StandInServer.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

final class LoginRoutes {
	private final StandInServer s;
	/** "reg:phone" / "reset:phone" → {code, sent} */
	private final Map<String, long[]> codes = new HashMap<>();

	LoginRoutes(StandInServer s) {
		this.s = s;
		s.on("login/doLogin", 0, this::doLogin);
		s.on("login/useragrement", HTML, q -> page("用户协议", "<h3>用户协议</h3><p>" + esc(str(s.conf, "agreement")).replace("\n", "<br>") + "</p>"));
		s.on("login/sendCode", 0, q -> sendCode(q, "reg"));
		s.on("login/sendCodes", 0, q -> sendCode(q, "reset"));
		s.on("login/register", 0, this::register);
		s.on("login/bassinfo", 0, this::bassinfo);
		s.on("login/xiaoqu", 0, this::xiaoqu);
		s.on("login/findingpassword", 0, this::findPassword);
	}

	private Object doLogin(Req q) {
		JsonObject u = s.find("users", "name", q.s("name"));
		if (u == null || !str(u, "pwhash").equals(hash(q.s("name"), q.s("password"))))
			return fail("用户名或密码错误");
		if (!"approved".equals(str(u, "status")))
			return obj("state", -1, "message", "用户审核未通过");
		u.addProperty("token", token());
		JsonObject c = s.byId("communities", str(u, "community"));
		boolean door = s.find("doorUsers", "user_mobile", str(u, "telephone")) != null;
		return profile(u, obj("uid", str(u, "id"), "usertoken", str(u, "token"), "community_name", str(c, "name"),
				"ipugparam", door ? s.guardBase : ""));
	}

	/** Copies the profile fields of a user into a reply. */
	private JsonObject profile(JsonObject u, JsonObject into) {
		JsonObject o = ok();
		for (String k : new String[] { "name", "username", "community", "addressdetail", "telephone", "IDCard", "relation" })
			o.addProperty(k, str(u, k));
		o.addProperty("img", s.url(u, "img"));
		for (String k : into.keySet())
			o.add(k, into.get(k));
		return o;
	}

	/** Makes a 6-digit code and "delivers" it by printing it, as an SMS gateway would. */
	private Object sendCode(Req q, String purpose) {
		String phone = q.s("telephone");
		boolean known = s.find("users", "name", phone) != null;
		if (purpose.equals("reg") && known)
			return fail("该手机号已注册");
		if (purpose.equals("reset") && !known)
			return fail("该手机号未注册");
		long[] old = codes.get(purpose + ":" + phone);
		if (old != null && now() - old[1] < 60)
			return fail("验证码已发送，请稍后再试");
		int code = 100000 + RND.nextInt(900000);
		codes.put(purpose + ":" + phone, new long[] { code, now() });
		System.out.println("[SMS] " + phone + " code " + code);
		return ok();
	}

	/** True when the code matches an unexpired (10 min) code of that purpose; the code is then used up. */
	private boolean useCode(String purpose, String phone, String code) {
		long[] c = codes.get(purpose + ":" + phone);
		if (c == null || now() - c[1] > 600 || !String.valueOf(c[0]).equals(code))
			return false;
		codes.remove(purpose + ":" + phone);
		return true;
	}

	private Object register(Req q) {
		String phone = q.s("name");
		if (s.find("users", "name", phone) != null)
			return fail("该手机号已注册");
		if (!useCode("reg", phone, q.s("code")))
			return fail("验证码错误或已过期");
		s.insert("users", obj("name", phone, "pwhash", hash(phone, q.s("password")), "telephone", phone, "status", "incomplete", "time", now()));
		return obj("state", 1, "message", "注册成功", "name", phone);
	}

	/** Completes the profile; approval is immediate in communities marked autoApprove, otherwise pending. */
	private Object bassinfo(Req q) {
		JsonObject u = s.find("users", "name", q.s("name"));
		if (u == null || !str(u, "pwhash").equals(hash(q.s("name"), q.s("password"))))
			return fail("用户名或密码错误");
		JsonObject c = s.byId("communities", q.s("community"));
		if (c == null)
			return fail("请选择小区");
		for (String k : new String[] { "username", "community", "addressdetail", "IDCard", "relation", "telephone" })
			if (!q.s(k).isEmpty())
				u.addProperty(k, q.s(k));
		if (!"approved".equals(str(u, "status")))
			u.addProperty("status", "1".equals(str(c, "autoApprove")) ? "approved" : "pending");
		return profile(u, new JsonObject());
	}

	private Object xiaoqu(Req q) {
		JsonArray a = new JsonArray();
		for (JsonObject c : s.t("communities"))
			a.add(obj("id", str(c, "id"), "name", str(c, "name")));
		JsonObject o = ok();
		o.add("list", a);
		return o;
	}

	private Object findPassword(Req q) {
		String phone = q.s("name");
		JsonObject u = s.find("users", "name", phone);
		if (u == null)
			return fail("该手机号未注册");
		if (!useCode("reset", phone, q.s("code")))
			return fail("验证码错误或已过期");
		u.addProperty("pwhash", hash(phone, q.s("password")));
		u.addProperty("token", "");
		return obj("state", 1, "message", "密码已重置");
	}
}
