// Part of the stand-in for the app's server: HTTP, routing, JSON helpers, auth, multipart, seed data and stored files.
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

/**
 * One in-memory server answering the app routes (/index.php?r=default/area/action, PAY) and the door key
 * server paths (/user/..., /syslog/...). Port and host come from -Dtnwy.host (default http://127.0.0.1:18931/).
 */
public class StandInServer {
	public static final int PAGE = 10;
	static final int AUTH = 1, HTML = 2;
	static final SecureRandom RND = new SecureRandom();
	static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
	/** Newest first: by time, then by id. */
	static final Comparator<JsonObject> NEWEST = Comparator.<JsonObject>comparingLong(o -> num(str(o, "time")))
			.thenComparingLong(o -> num(str(o, "id"))).reversed();

	interface Route {
		Object run(Req q) throws Exception;
	}

	/** A multipart part (text parts also land in Req.p). */
	static class Part {
		String name, filename;
		byte[] data;
	}

	/** One request: merged parameters (query, form, multipart text), files, JSON body, the caller. */
	static class Req {
		String r, ip;
		final Map<String, String> p = new HashMap<>();
		final Map<String, Part> files = new HashMap<>();
		JsonObject json, user;

		String s(String k) {
			String v = p.get(k);
			return v == null ? "" : v.trim();
		}

		int i(String k, int def) {
			try {
				return Integer.parseInt(s(k));
			} catch (NumberFormatException e) {
				return def;
			}
		}
	}

	private static StandInServer running;
	final int port;
	final String base, guardBase;
	final long t0 = now();
	JsonObject conf = new JsonObject();
	final Map<String, List<JsonObject>> db = new HashMap<>();
	private final Map<String, Integer> seq = new HashMap<>();
	private final Map<String, byte[]> files = new ConcurrentHashMap<>();
	private final Map<String, Route> routes = new HashMap<>();
	private final Map<String, Integer> flags = new HashMap<>();
	private GuardRoutes guard;

	/** Starts the server once; later calls return the running instance. */
	public static synchronized StandInServer start() {
		if (running == null) {
			try {
				running = new StandInServer();
			} catch (IOException e) {
				throw new IllegalStateException("stand-in server did not start", e);
			}
		}
		return running;
	}

	private StandInServer() throws IOException {
		String host = System.getProperty("tnwy.host", "http://127.0.0.1:18931/");
		URI u = URI.create(host);
		port = u.getPort() > 0 ? u.getPort() : 18931;
		base = u.getScheme() + "://" + u.getHost() + ":" + port + "/";
		guardBase = "http://guard-server.example:" + port;
		loadSeed(System.getProperty("standin.seed", "stubs/standin-seed.json"));
		new LoginRoutes(this);
		new HomeRoutes(this);
		new GoodsRoutes(this);
		new RepairRoutes(this);
		new ForumRoutes(this);
		new PropertyRoutes(this);
		new CenterRoutes(this);
		guard = new GuardRoutes(this);
		HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName(u.getHost()), port), 50);
		http.createContext("/", this::serve);
		http.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "standin");
			t.setDaemon(true);
			return t;
		}));
		http.start();
	}

	void on(String r, int flag, Route h) {
		routes.put(r, h);
		flags.put(r, flag);
	}

	// ---------------------------------------------------------------- HTTP

	private void serve(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			byte[] body = readAll(ex.getRequestBody());
			if (path.startsWith("/upload/") || path.startsWith("/img/") || path.startsWith("/download/")) {
				serveFile(ex, path);
			} else if (path.startsWith("/index.php") || path.equals("/protected/pingpp-php-master/pay.php")) {
				Req q = new Req();
				q.ip = ex.getRemoteAddress().getAddress().getHostAddress();
				parseForm(ex.getRequestURI().getRawQuery(), q.p);
				String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")), low = ct.toLowerCase(Locale.ROOT);
				if (low.startsWith("application/x-www-form-urlencoded"))
					parseForm(new String(body, StandardCharsets.UTF_8), q.p);
				else if (low.startsWith("multipart/"))
					parseMultipart(body, ct, q);
				else if (low.contains("json"))
					q.json = parseJson(body);
				String r = q.s("r");
				q.r = r.startsWith("default/") ? r.substring(8) : path.startsWith("/protected/") ? "PAY" : r;
				Object out = dispatch(q);
				if (out instanceof String)
					send(ex, 200, "text/html; charset=utf-8", ((String) out).getBytes(StandardCharsets.UTF_8));
				else
					sendJson(ex, (JsonElement) out);
			} else {
				JsonObject out;
				synchronized (this) {
					out = guard.handle(ex.getRequestMethod(), path, parseJson(body));
				}
				sendJson(ex, out);
			}
		} catch (Exception e) {
			e.printStackTrace();
			sendJson(ex, fail("服务器错误"));
		} finally {
			ex.close();
		}
	}

	private Object dispatch(Req q) throws Exception {
		Route h = routes.get(q.r);
		if (h == null)
			return fail("未知接口");
		int f = flags.get(q.r);
		synchronized (this) {
			if ((f & AUTH) != 0 && (q.user = authed(q)) == null)
				return (f & HTML) != 0 ? page("提示", "<p>登录已失效，请重新登录</p>") : stale();
			return h.run(q);
		}
	}

	/** The user when uid and token match the current token, else null. */
	JsonObject authed(Req q) {
		JsonObject u = byId("users", q.s("uid"));
		return u != null && !str(u, "token").isEmpty() && str(u, "token").equals(q.s("token")) ? u : null;
	}

	static JsonObject stale() {
		return obj("state", -2, "message", "登录已失效，请重新登录");
	}

	private void serveFile(HttpExchange ex, String path) throws IOException {
		String name = path.substring(path.indexOf('/', 1) + 1);
		byte[] data = files.get(path);
		String type = name.endsWith(".png") ? "image/png" : name.endsWith(".jpg") || name.endsWith(".jpeg") ? "image/jpeg" : "application/octet-stream";
		if (data == null)
			send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
		else
			send(ex, 200, type, data);
	}

	/** Each picture that the seed data names ("img/...") gets a placeholder to serve. */
	private void seedPictures(JsonElement e) {
		if (e.isJsonObject())
			for (Map.Entry<String, JsonElement> c : e.getAsJsonObject().entrySet())
				seedPictures(c.getValue());
		else if (e.isJsonArray())
			for (JsonElement c : e.getAsJsonArray())
				seedPictures(c);
		else if (e.isJsonPrimitive() && e.getAsString().startsWith("img/"))
			files.computeIfAbsent("/" + e.getAsString(), k -> placeholderPng(k.substring(5)));
	}

	/** A solid square whose colour comes from the name, as art for seeded pictures. */
	private static byte[] placeholderPng(String name) {
		BufferedImage img = new BufferedImage(240, 180, BufferedImage.TYPE_INT_RGB);
		int rgb = Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.45f, 0.9f);
		for (int y = 0; y < img.getHeight(); y++)
			for (int x = 0; x < img.getWidth(); x++)
				img.setRGB(x, y, rgb);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(img, "png", out);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return out.toByteArray();
	}

	/** Keeps an uploaded file and returns the absolute URL it is served at. */
	String saveFile(Part part) {
		String fn = part.filename == null ? "" : part.filename.toLowerCase(Locale.ROOT);
		String ext = fn.endsWith(".jpg") || fn.endsWith(".jpeg") ? ".jpg" : fn.endsWith(".png") ? ".png" : sniffExt(part.data);
		String name = "f" + nextId("files") + ext;
		files.put("/upload/" + name, part.data);
		return base + "upload/" + name;
	}

	private static String sniffExt(byte[] d) {
		if (d.length > 3 && (d[0] & 0xff) == 0x89 && d[1] == 'P')
			return ".png";
		return d.length > 2 && (d[0] & 0xff) == 0xff && (d[1] & 0xff) == 0xd8 ? ".jpg" : ".bin";
	}

	/** Stores an uploaded picture as a record {id, uid, url} (repair and forum photos). */
	JsonObject picture(Part part, String uid) {
		return insert("pictures", obj("uid", uid, "url", saveFile(part), "time", now()));
	}

	/** Resolves comma-joined picture ids to URLs, skipping unknown ones. */
	JsonArray picUrls(String ids) {
		JsonArray a = new JsonArray();
		for (String id : ids.split(",")) {
			JsonObject p = byId("pictures", id.trim());
			if (p != null)
				a.add(str(p, "url"));
		}
		return a;
	}

	private static void sendJson(HttpExchange ex, JsonElement o) throws IOException {
		send(ex, 200, "application/json; charset=utf-8", GSON.toJson(o).getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int code, String type, byte[] data) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, data.length);
		OutputStream os = ex.getResponseBody();
		os.write(data);
		os.close();
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;)
			out.write(buf, 0, n);
		return out.toByteArray();
	}

	static void parseForm(String s, Map<String, String> into) throws IOException {
		if (s == null)
			return;
		for (String kv : s.split("&")) {
			int e = kv.indexOf('=');
			if (e > 0)
				into.put(URLDecoder.decode(kv.substring(0, e), "UTF-8"), URLDecoder.decode(kv.substring(e + 1), "UTF-8"));
		}
	}

	private static JsonObject parseJson(byte[] body) {
		try {
			JsonElement e = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
			return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
		} catch (RuntimeException e) {
			return new JsonObject();
		}
	}

	/** Splits a multipart/form-data body on its boundary; text parts become parameters, file parts files. */
	static void parseMultipart(byte[] body, String ct, Req q) {
		int b = ct.indexOf("boundary=");
		if (b < 0)
			return;
		String bnd = ct.substring(b + 9).split(";")[0].trim().replace("\"", "");
		byte[] delim = ("--" + bnd).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-')
				break;
			int next = indexOf(body, delim, start);
			if (next < 0)
				break;
			int hEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (hEnd > 0 && hEnd < next) {
				Part p = new Part();
				for (String line : new String(body, start, hEnd - start, StandardCharsets.UTF_8).split("\r\n")) {
					if (line.toLowerCase(Locale.ROOT).startsWith("content-disposition")) {
						p.name = attr(line, "name");
						p.filename = attr(line, "filename");
					}
				}
				int dEnd = next - 2; // the CRLF before the next delimiter
				p.data = java.util.Arrays.copyOfRange(body, hEnd + 4, Math.max(hEnd + 4, dEnd));
				if (p.name != null) {
					if (p.filename != null)
						q.files.put(p.name, p);
					else
						q.p.put(p.name, new String(p.data, StandardCharsets.UTF_8));
				}
			}
			pos = next;
		}
	}

	private static String attr(String header, String key) {
		for (String piece : header.split(";")) {
			String t = piece.trim();
			if (t.startsWith(key + "="))
				return t.substring(key.length() + 1).replace("\"", "");
		}
		return null;
	}

	private static int indexOf(byte[] a, byte[] pat, int from) {
		outer: for (int i = Math.max(from, 0); i <= a.length - pat.length; i++) {
			for (int j = 0; j < pat.length; j++)
				if (a[i + j] != pat[j])
					continue outer;
			return i;
		}
		return -1;
	}

	// ---------------------------------------------------------------- seed and tables

	/**
	 * Top-level arrays become tables, other values settings. Relative times become absolute seconds:
	 * "ago" → time, "endIn" → endtime, "expireDays" → door_open_expire_date; "password" → pwhash.
	 */
	private void loadSeed(String file) throws IOException {
		JsonObject root = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8)).getAsJsonObject();
		seedPictures(root);
		for (Map.Entry<String, JsonElement> e : root.entrySet()) {
			if (!e.getValue().isJsonArray()) {
				conf.add(e.getKey(), e.getValue());
				continue;
			}
			List<JsonObject> rows = t(e.getKey());
			for (JsonElement el : e.getValue().getAsJsonArray()) {
				JsonObject o = el.getAsJsonObject();
				if (o.has("ago"))
					o.addProperty("time", String.valueOf(t0 - o.remove("ago").getAsLong()));
				if (o.has("endIn"))
					o.addProperty("endtime", String.valueOf(t0 + o.remove("endIn").getAsLong()));
				if (o.has("expireDays"))
					o.addProperty("door_open_expire_date", day(t0 + o.remove("expireDays").getAsLong() * 86400));
				if (o.has("password"))
					o.addProperty("pwhash", hash(str(o, "name"), o.remove("password").getAsString()));
				rows.add(o);
				seq.merge(e.getKey(), (int) num(str(o, "id")), Math::max);
			}
		}
		// the update that the version check offers; not an installable package, as none of this app can be had here
		files.put("/download/" + str(conf.getAsJsonObject("version"), "file"),
				"Placeholder download from the stand-in server. Not an installable package.\n".getBytes(StandardCharsets.UTF_8));
	}

	List<JsonObject> t(String table) {
		return db.computeIfAbsent(table, k -> new ArrayList<>());
	}

	int nextId(String table) {
		return seq.merge(table, 1, Integer::sum);
	}

	JsonObject insert(String table, JsonObject rec) {
		rec.addProperty("id", String.valueOf(nextId(table)));
		t(table).add(rec);
		return rec;
	}

	JsonObject byId(String table, String id) {
		return find(table, "id", id);
	}

	JsonObject find(String table, String k, String v) {
		for (JsonObject o : t(table))
			if (str(o, k).equals(v))
				return o;
		return null;
	}

	/** Rows of a table whose key k equals v, newest first. */
	List<JsonObject> where(String table, String k, String v) {
		return t(table).stream().filter(o -> str(o, k).equals(v)).sorted(NEWEST).collect(Collectors.toList());
	}

	/** Page (from 1, PAGE items) of rows, each turned into its reply shape. */
	static JsonObject list(List<JsonObject> rows, int page, Function<JsonObject, JsonObject> view) {
		JsonArray a = new JsonArray();
		int from = (Math.max(page, 1) - 1) * PAGE;
		for (int i = from; i < rows.size() && i < from + PAGE; i++)
			a.add(view.apply(rows.get(i)));
		JsonObject o = ok();
		o.add("list", a);
		return o;
	}

	/** Puts a message into a user's inbox (center/message). */
	void message(String uid, String content) {
		insert("messages", obj("uid", uid, "content", content, "time", now(), "read", "0"));
	}

	/** Absolute URL for a stored picture path (seed data holds paths relative to this server). */
	String url(String path) {
		return path.isEmpty() || path.startsWith("http") ? path : base + path;
	}

	String url(JsonObject o, String k) {
		return url(str(o, k));
	}

	JsonArray urls(JsonObject o, String k) {
		JsonArray a = new JsonArray();
		if (o.has(k))
			for (JsonElement e : o.getAsJsonArray(k))
				a.add(url(e.getAsString()));
		return a;
	}

	// ---------------------------------------------------------------- small helpers

	static JsonObject ok() {
		return obj("state", 1, "message", "");
	}

	static JsonObject fail(String message) {
		return obj("state", 0, "message", message);
	}

	/** Builds an object from key/value pairs: JSON values as they are, an Integer "state" as a number, everything else as a string. */
	static JsonObject obj(Object... kv) {
		JsonObject o = new JsonObject();
		for (int i = 0; i < kv.length; i += 2) {
			Object v = kv[i + 1];
			String k = (String) kv[i];
			if (v instanceof JsonElement)
				o.add(k, (JsonElement) v);
			else if (v instanceof Integer && k.equals("state"))
				o.addProperty(k, (Integer) v);
			else
				o.addProperty(k, v == null ? "" : String.valueOf(v));
		}
		return o;
	}

	static String str(JsonObject o, String k) {
		JsonElement e = o == null ? null : o.get(k);
		return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
	}

	static long num(String s) {
		try {
			return Long.parseLong(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	static double dbl(String s) {
		try {
			return Double.parseDouble(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	static String money(double v) {
		return String.format(Locale.US, "%.2f", v);
	}

	static long now() {
		return System.currentTimeMillis() / 1000;
	}

	static String day(long seconds) {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(seconds * 1000));
	}

	static String token() {
		return String.format("%032x", new java.math.BigInteger(128, RND));
	}

	static String hash(String name, String password) {
		try {
			byte[] d = MessageDigest.getInstance("SHA-256").digest((name + ":" + password).getBytes(StandardCharsets.UTF_8));
			return String.format("%064x", new java.math.BigInteger(1, d));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/** A simple HTML page for the WebView routes. */
	static String page(String title, String bodyHtml) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>"
				+ esc(title) + "</title></head><body>" + bodyHtml + "</body></html>";
	}
}
