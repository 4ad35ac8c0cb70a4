// Part of the stand-in for the app's server: the door key server (users by mobile, keys, key transfer, open-door log).
package standin;

import static standin.StandInServer.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDate;

/** Replies {code, message, data[]} with code 200 on success, as GuardComm reads them. */
final class GuardRoutes {
	private final StandInServer s;

	GuardRoutes(StandInServer s) {
		this.s = s;
	}

	JsonObject handle(String method, String path, JsonObject body) {
		int cut = path.lastIndexOf('/');
		String last = path.substring(cut + 1);
		switch (method + " " + path.substring(0, cut)) {
		case "GET /user/mobile":
			JsonObject u = s.find("doorUsers", "user_mobile", last);
			return u == null ? reply(404, "用户不存在", null) : reply(200, "", u);
		case "GET /user/perm/user":
			JsonArray keys = new JsonArray();
			for (JsonObject k : s.t("doorKeys"))
				if (str(k, "user_id").equals(last) && !LocalDate.parse(str(k, "door_open_expire_date")).isBefore(LocalDate.now()))
					keys.add(k);
			return reply(200, "", keys);
		case "POST /user/perm/transfer":
			return transfer(last, body);
		case "POST /syslog":
			if (!last.equals("opendoor"))
				break;
			JsonObject log = new JsonObject();
			log.addProperty("id", s.nextId("doorLogs"));
			log.add("perm_id", body.get("perm_id"));
			log.addProperty("comment", str(body, "comment"));
			log.addProperty("time", now());
			s.t("doorLogs").add(log);
			System.out.println("[door] opened with key " + str(body, "perm_id") + " (" + str(body, "comment") + ")");
			return reply(200, "", null);
		}
		return reply(404, "未知接口", null);
	}

	/** Gives the holder of a mobile number the same door until the date (no later than the key's own expiry). */
	private JsonObject transfer(String keyId, JsonObject body) {
		JsonObject key = s.find("doorKeys", "id", keyId);
		String mobile = str(body, "user_mobile");
		if (key == null)
			return reply(404, "钥匙不存在", null);
		if (!"true".equals(str(key, "door_transfer_perm")) && !"1".equals(str(key, "door_transfer_perm")))
			return reply(403, "该钥匙不允许授权", null);
		if (!mobile.matches("1\\d{10}"))
			return reply(400, "手机号格式不正确", null);
		LocalDate until;
		try {
			String[] d = str(body, "door_open_expire_date").split("-");
			until = LocalDate.of(Integer.parseInt(d[0]), Integer.parseInt(d[1]), Integer.parseInt(d[2]));
		} catch (RuntimeException e) {
			return reply(400, "日期格式不正确", null);
		}
		if (until.isBefore(LocalDate.now()) || until.isAfter(LocalDate.parse(str(key, "door_open_expire_date"))))
			return reply(400, "授权日期超出钥匙有效期", null);
		JsonObject user = s.find("doorUsers", "user_mobile", mobile);
		if (user == null) {
			JsonObject app = s.find("users", "telephone", mobile);
			user = new JsonObject();
			user.addProperty("id", s.nextId("doorUsers"));
			user.addProperty("user_name", mobile);
			user.addProperty("real_name", str(app, "username"));
			user.addProperty("user_mobile", mobile);
			user.addProperty("created_date", day(now()));
			user.addProperty("comments", "");
			user.addProperty("sdk", "");
			s.t("doorUsers").add(user);
		}
		JsonObject copy = null;
		for (JsonObject k : s.t("doorKeys"))
			if (str(k, "user_id").equals(str(user, "id")) && str(k, "location").equals(str(key, "location")) && str(k, "door").equals(str(key, "door")))
				copy = k;
		if (copy == null) {
			copy = key.deepCopy();
			copy.addProperty("id", s.nextId("doorKeys"));
			copy.add("user_id", user.get("id"));
			copy.addProperty("door_transfer_perm", false);
			copy.addProperty("grantkey", token());
			s.t("doorKeys").add(copy);
		}
		copy.addProperty("door_open_expire_date", until.toString());
		return reply(200, "授权成功", null);
	}

	private static JsonObject reply(int code, String message, Object data) {
		JsonObject o = new JsonObject();
		o.addProperty("code", code);
		o.addProperty("message", message);
		JsonArray a = data instanceof JsonArray ? (JsonArray) data : new JsonArray();
		if (data instanceof JsonObject)
			a.add((JsonObject) data);
		o.add("data", a);
		return o;
	}
}
