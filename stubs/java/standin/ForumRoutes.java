// Part of the stand-in for the app's server: community forum posts, comments, participation and forum photos.
package standin;

import static standin.StandInServer.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

final class ForumRoutes {
	private final StandInServer s;

	ForumRoutes(StandInServer s) {
		this.s = s;
		s.on("wuye/discusslist", AUTH, q -> list("2".equals(q.s("type")) ? s.where("topics", "uid", str(q.user, "id"))
				: s.where("topics", "community", q.s("community")), q.i("page", 1), this::entry));
		s.on("wuye/myjoin", AUTH, q -> list(joined(str(q.user, "id")), q.i("page", 1), this::entry));
		s.on("wuye/articledetail", AUTH, this::detail);
		s.on("wuye/comment", AUTH, this::comment);
		s.on("wuye/deletartical", AUTH, this::delete);
		s.on("wuye/adddiscuss", AUTH, this::add);
		s.on("wuye/pictures", 0, this::photo);
	}

	/** Posts the user commented on, newest first. */
	private List<JsonObject> joined(String uid) {
		return s.t("topics").stream().filter(t -> s.t("comments").stream().anyMatch(c -> str(c, "uid").equals(uid)
				&& str(c, "discuss_id").equals(str(t, "id")))).sorted(NEWEST).collect(Collectors.toList());
	}

	private List<JsonObject> comments(String topic) {
		return s.where("comments", "discuss_id", topic).stream().sorted(Comparator.comparingLong(c -> num(str(c, "id"))))
				.collect(Collectors.toList());
	}

	/** A list item (ForumBean.ListEntity shape). */
	private JsonObject entry(JsonObject t) {
		JsonObject u = s.byId("users", str(t, "uid"));
		JsonArray pics = new JsonArray();
		for (JsonElement e : s.urls(t, "pictures"))
			pics.add(obj("pictures", e.getAsString()));
		return obj("discuss_id", str(t, "id"), "title", str(t, "title"), "content", str(t, "content"), "username", str(u, "username"),
				"userlogo", s.url(u, "img"), "addtime", ago(num(str(t, "time"))), "comments", comments(str(t, "id")).size(), "pictures", pics);
	}

	/** Display time: "刚刚", "n分钟前", "n小时前", else the date and time. */
	static String ago(long t) {
		long d = now() - t;
		if (d < 60)
			return "刚刚";
		if (d < 3600)
			return d / 60 + "分钟前";
		if (d < 86400)
			return d / 3600 + "小时前";
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date(t * 1000));
	}

	private Object detail(Req q) {
		JsonObject t = s.byId("topics", q.s("discuss_id"));
		if (t == null)
			return fail("话题不存在或已删除");
		JsonArray cs = new JsonArray();
		for (JsonObject c : comments(str(t, "id"))) {
			JsonObject u = s.byId("users", str(c, "uid"));
			cs.add(obj("addtime", ago(num(str(c, "time"))), "content", str(c, "content"), "username", str(u, "username"), "userlogo", s.url(u, "img")));
		}
		return obj("state", 1, "message", "", "content", str(t, "content"), "pictures", entry(t).get("pictures"), "comment", cs);
	}

	/** Appends a comment; the author gets a message when someone else replies. */
	private Object comment(Req q) {
		JsonObject t = s.byId("topics", q.s("discuss_id"));
		String text = q.s("comment_content"), uid = str(q.user, "id");
		if (t == null)
			return fail("话题不存在或已删除");
		s.insert("comments", obj("discuss_id", str(t, "id"), "uid", uid, "content", text, "time", now()));
		if (!str(t, "uid").equals(uid))
			s.message(str(t, "uid"), str(q.user, "username") + "回复了您的话题《" + str(t, "title") + "》：" + text);
		return obj("state", 1, "message", "评论成功");
	}

	private Object delete(Req q) {
		JsonObject t = s.byId("topics", q.s("discuss_id"));
		if (t == null || !str(t, "uid").equals(str(q.user, "id")))
			return fail("只能删除自己发布的话题");
		s.t("topics").remove(t);
		s.t("comments").removeIf(c -> str(c, "discuss_id").equals(str(t, "id")));
		return obj("state", 1, "message", "删除成功");
	}

	private Object add(Req q) {
		String title = q.s("title"), content = q.s("content");
		String community = q.s("community").isEmpty() ? str(q.user, "community") : q.s("community");
		JsonObject t = s.insert("topics", obj("community", community, "uid", str(q.user, "id"), "title", title, "content", content,
				"pictures", s.picUrls(q.s("pictures")), "time", now()));
		JsonObject r = entry(t);
		r.addProperty("state", 1);
		r.addProperty("message", "发布成功");
		return r;
	}

	/** Forum photo (single part "file", no login data); the reply's pic_id goes into the post. */
	private Object photo(Req q) {
		StandInServer.Part p = q.files.get("file");
		if (p == null || p.data.length == 0)
			return fail("请选择图片");
		JsonObject pic = s.picture(p, "");
		return obj("state", 1, "message", "", "id", str(pic, "id"), "pic_id", str(pic, "id"));
	}
}
