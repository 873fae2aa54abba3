// Stands in for the app's backend servers (the *.example API hosts, the update host and the fixed
// share-image address): an in-memory HTTP server on 127.0.0.1 (JDK com.sun.net.httpserver + gson).
// It keeps what the app sends (users, habits, check-ins, notes, comments, likes, follows, collections,
// notifications, wallet, event entries) and answers from it in the app's envelope
// {"status":0,"info":"","data":{...}}. Point the app at it with -Dzz.server=<url()>.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public class BackendServer {

	private static final Pattern TOKEN = Pattern.compile("zz_token=([0-9a-f]+)");
	private static final Pattern NAME = Pattern.compile("(?<![a-z])name=\"([^\"]*)\"");
	private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"");
	/** Modules whose endpoints are served by the generic event handler (see event()). */
	private static final List<String> EVENTS = Arrays.asList("Activity", "Auction", "Study", "Speech", "Article", "Wares", "pact", "Bang", "PactPay");
	private static final String[] NOTE_IDS = {"activity_note_id", "article_note_id", "wares_note_id", "mind_note_id", "mindnote_id", "activiyt_note_id", "id"};
	/** The bind flag of each account_type (1 QQ, 2 Weibo, 3 WeChat, 4 phone); its account is kept under ..._account. */
	private static final String[] BINDS = {"", "qq_bind", "sina_bind", "wx_bind", "tel_bind"};
	private static final String[] OWNER_IDS = {"activity_id", "article_id", "wares_id", "pact_id", "bang_id", "auction_id"};

	private static volatile boolean paid;
	private static volatile JsonObject update = obj("vcode", "0", "vname", "", "apkurl", "", "description", "");
	private static volatile byte[] apk = new byte[0];

	/** Billing stand-in: orders stay unpaid unless a test sets them paid. */
	public static void setPaid(boolean isPaid) {
		paid = isPaid;
	}

	/** The version the update check offers (vcode 0 by default: no update) and the APK it serves. */
	public static void setUpdate(int vcode, String vname, String description, byte[] apkBytes) {
		update = obj("vcode", String.valueOf(vcode), "vname", vname, "apkurl", "http://updates.example/apk/zz.apk", "description", description);
		apk = apkBytes;
	}

	interface Route {
		JsonObject run(Req r);
	}

	static final class Fail extends RuntimeException {
		final int status;

		Fail(int status, String info) {
			super(info);
			this.status = status;
		}
	}

	static final class Req {
		final Map<String, String> p = new HashMap<>();
		JsonObject me;
		/** The session token of the request's cookie, null when it carries none. */
		String token;
		String setCookie;
		boolean raw;

		boolean has(String k) {
			return p.get(k) != null && !p.get(k).trim().isEmpty();
		}

		String s(String k) {
			return p.get(k) == null ? "" : p.get(k);
		}

		long l(String k) {
			try {
				return Long.parseLong(p.get(k).trim());
			} catch (Exception e) {
				return 0;
			}
		}

		double d(String k) {
			try {
				return Double.parseDouble(p.get(k).trim());
			} catch (Exception e) {
				return 0;
			}
		}

		String first(String... keys) {
			for (String k : keys) {
				if (has(k)) {
					return p.get(k).trim();
				}
			}
			return null;
		}
	}

	private final HttpServer http;
	private final Map<String, List<JsonObject>> db = new HashMap<>();
	private final Map<String, byte[]> files = new HashMap<>();
	private final Map<String, Long> sessions = new HashMap<>();
	private final Map<String, Route> routes = new HashMap<>();
	private long ids = 1;

	public static BackendServer start(int port) throws IOException {
		return new BackendServer(port);
	}

	private BackendServer(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", ex -> {
			try {
				handle(ex);
			} finally {
				ex.close();
			}
		});
		http.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "backend");
			t.setDaemon(true);
			return t;
		}));
		routes();
		http.start();
	}

	public String url() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	/** Adds an object the app cannot create itself (an event, banner, promotion, province...) to kind. */
	public synchronized JsonObject seed(String kind, String json) {
		JsonObject o = new JsonParser().parse(json).getAsJsonObject();
		if (o.has("id")) {
			t(kind).add(o);
			return o;
		}
		return add(kind, o);
	}

	/** Adds a file the app cannot upload itself (e.g. a seeded event's cover) and returns the URL it is served under. */
	public String seedFile(String fileName, byte[] content) {
		return store(content, fileName);
	}

	/** Copies of the rows of kind the server holds (what the app sent), for tests to check. */
	public synchronized List<JsonObject> rows(String kind) {
		return t(kind).stream().map(JsonObject::deepCopy).collect(Collectors.toList());
	}

	public static void main(String[] args) throws IOException {
		BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println(s.url());
	}

	// ---------------------------------------------------------------- HTTP

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		byte[] out;
		String type = "application/json; charset=utf-8";
		int code = 200;
		Req r = new Req();
		if (path.startsWith("/uploads/")) {
			synchronized (this) {
				out = files.get(path.substring(9));
			}
			type = "application/octet-stream";
			if (out == null) {
				out = new byte[0];
				code = 404;
			}
		} else if (path.endsWith("appversioncode.php")) {
			out = update.toString().getBytes(StandardCharsets.UTF_8);
		} else if (path.startsWith("/apk/")) {
			out = apk;
			type = "application/vnd.android.package-archive";
		} else {
			parse(ex, r);
			out = dispatch(path, r).toString().getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().add("Content-Type", type);
		if (r.setCookie != null) {
			ex.getResponseHeaders().add("Set-Cookie", r.setCookie);
		}
		ex.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
		if (out.length > 0) {
			try (OutputStream os = ex.getResponseBody()) {
				os.write(out);
			}
		}
	}

	private void parse(HttpExchange ex, Req r) throws IOException {
		form(r, ex.getRequestURI().getRawQuery());
		byte[] body = ex.getRequestBody().readAllBytes();
		String ct = ex.getRequestHeaders().getFirst("Content-Type");
		if (ct != null && ct.startsWith("multipart/")) {
			multipart(r, body, ct.substring(ct.indexOf("boundary=") + 9).replace("\"", ""));
		} else {
			form(r, new String(body, StandardCharsets.UTF_8));
		}
		String cookie = ex.getRequestHeaders().getFirst("Cookie");
		Matcher m = TOKEN.matcher(cookie == null ? "" : cookie);
		if (m.find()) {
			r.token = m.group(1);
			synchronized (this) {
				Long uid = sessions.get(m.group(1));
				r.me = uid == null ? null : byId("users", uid);
			}
		}
	}

	private static void form(Req r, String s) {
		if (s == null || s.isEmpty()) {
			return;
		}
		for (String kv : s.split("&")) {
			int e = kv.indexOf('=');
			if (e > 0) {
				r.p.put(URLDecoder.decode(kv.substring(0, e), StandardCharsets.UTF_8), URLDecoder.decode(kv.substring(e + 1), StandardCharsets.UTF_8));
			}
		}
	}

	private void multipart(Req r, byte[] body, String boundary) {
		String all = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : all.split(Pattern.quote("--" + boundary))) {
			int h = part.indexOf("\r\n\r\n");
			Matcher n = NAME.matcher(h < 0 ? "" : part.substring(0, h));
			if (!n.find()) {
				continue;
			}
			byte[] content = part.substring(h + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length()).getBytes(StandardCharsets.ISO_8859_1);
			Matcher f = FILENAME.matcher(part.substring(0, h));
			r.p.put(n.group(1), f.find() ? store(content, f.group(1)) : new String(content, StandardCharsets.UTF_8));
		}
	}

	/** Keeps an uploaded file and returns the URL this server serves it back under. */
	private synchronized String store(byte[] content, String fileName) {
		int dot = fileName.lastIndexOf('.');
		String name = (ids++) + (dot < 0 ? "" : fileName.substring(dot));
		files.put(name, content);
		return url() + "/uploads/" + name;
	}

	/** The tree's picture for its grow days: a green square that grows a pixel a day (up to 64), served like an upload. */
	private String tree(long growDays) {
		int side = (int) Math.min(8 + growDays, 64);
		java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(side, side, java.awt.image.BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < side; x++) {
			for (int y = 0; y < side; y++) {
				img.setRGB(x, y, 0x2e8b57);
			}
		}
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		try {
			javax.imageio.ImageIO.write(img, "png", out);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		return store(out.toByteArray(), "tree.png");
	}

	private synchronized JsonObject dispatch(String path, Req r) {
		int i = path.indexOf("v2.php/");
		String[] seg = (i >= 0 ? path.substring(i + 7) : path.substring(1)).trim().split("/");
		String module = seg[0].trim(), action = seg.length > 1 ? seg[1].trim() : "";
		for (int k = 2; k + 1 < seg.length; k += 2) {
			r.p.put(seg[k], seg[k + 1]);
		}
		try {
			Route route = routes.get(module + "/" + action);
			JsonObject data;
			if (route != null) {
				data = route.run(r);
			} else if (EVENTS.contains(module)) {
				data = event(module, action, r);
			} else {
				throw new Fail(404, "暂不支持该请求：" + module + "/" + action);
			}
			return r.raw ? data : obj("status", 0, "info", "", "data", data);
		} catch (Fail f) {
			return obj("status", f.status, "info", f.getMessage(), "data", new JsonObject());
		}
	}

	// ---------------------------------------------------------------- store

	private List<JsonObject> t(String kind) {
		return db.computeIfAbsent(kind, k -> new ArrayList<>());
	}

	private JsonObject add(String kind, JsonObject o) {
		o.addProperty("id", ids++);
		if (!o.has("add_time")) {
			o.addProperty("add_time", now());
		}
		t(kind).add(o);
		return o;
	}

	private JsonObject byId(String kind, long id) {
		for (JsonObject o : t(kind)) {
			if (n(o, "id") == id) {
				return o;
			}
		}
		return null;
	}

	private JsonObject get(String kind, long id, String what) {
		JsonObject o = byId(kind, id);
		if (o == null) {
			throw new Fail(404, what + "不存在");
		}
		return o;
	}

	private List<JsonObject> where(String kind, Object... kv) {
		List<JsonObject> out = new ArrayList<>();
		for (JsonObject o : t(kind)) {
			boolean ok = true;
			for (int i = 0; i + 1 < kv.length && ok; i += 2) {
				JsonElement e = o.get((String) kv[i]);
				ok = e != null && e.isJsonPrimitive() && e.getAsString().equals(String.valueOf(kv[i + 1]));
			}
			if (ok) {
				out.add(o);
			}
		}
		return out;
	}

	private JsonObject one(String kind, Object... kv) {
		List<JsonObject> l = where(kind, kv);
		return l.isEmpty() ? null : l.get(0);
	}

	static JsonObject obj(Object... kv) {
		JsonObject o = new JsonObject();
		for (int i = 0; i + 1 < kv.length; i += 2) {
			put(o, (String) kv[i], kv[i + 1]);
		}
		return o;
	}

	static void put(JsonObject o, String k, Object v) {
		if (v instanceof JsonElement) {
			o.add(k, (JsonElement) v);
		} else if (v instanceof Number) {
			o.addProperty(k, (Number) v);
		} else if (v instanceof Collection) {
			JsonArray a = new JsonArray();
			for (Object x : (Collection<?>) v) {
				if (x instanceof JsonElement) {
					a.add((JsonElement) x);
				} else {
					a.add(String.valueOf(x));
				}
			}
			o.add(k, a);
		} else if (v != null) {
			o.addProperty(k, v.toString());
		}
	}

	static long n(JsonObject o, String k) {
		try {
			return o.get(k).getAsLong();
		} catch (Exception e) {
			return 0;
		}
	}

	static double d(JsonObject o, String k) {
		try {
			return o.get(k).getAsDouble();
		} catch (Exception e) {
			return 0;
		}
	}

	static String str(JsonObject o, String k) {
		JsonElement e = o == null ? null : o.get(k);
		return e == null || !e.isJsonPrimitive() ? "" : e.getAsString();
	}

	static long now() {
		return System.currentTimeMillis() / 1000;
	}

	/** Copies the request's params (all but user_id, or only keys) into o. */
	private static JsonObject copy(Req r, JsonObject o, String... keys) {
		for (Map.Entry<String, String> e : r.p.entrySet()) {
			if (keys.length == 0 ? !e.getKey().equals("user_id") : Arrays.asList(keys).contains(e.getKey())) {
				o.addProperty(e.getKey(), e.getValue());
			}
		}
		return o;
	}

	/** Newest first, then next_id / next_time / page and num as the request gives them. */
	private static List<JsonObject> page(List<JsonObject> l, Req r, int defNum) {
		long nextId = r.l("next_id"), nextTime = r.l("next_time"), num = r.l("num") > 0 ? r.l("num") : defNum;
		return l.stream().filter(o -> nextId <= 0 || n(o, "id") < nextId)
				.filter(o -> nextTime <= 0 || n(o, "add_time") < nextTime)
				.skip(Math.max(0, r.l("page")) * num).limit(num).collect(Collectors.toList());
	}

	private static Req pageFrom1(Req r) {
		r.p.put("page", String.valueOf(r.l("page") - 1));
		return r;
	}

	private static List<JsonObject> newest(List<JsonObject> l) {
		l.sort(Comparator.comparingLong((JsonObject o) -> n(o, "id")).reversed());
		return l;
	}

	private JsonObject me(Req r) {
		// Only a request without a session cookie names its user by user_id (the app's OkHttp uploads,
		// MindNoteAPI.addNote and FeedBackAPI, send none); a session the server does not know must sign in again.
		if (r.me == null && r.token == null && r.has("user_id")) {
			r.me = byId("users", r.l("user_id"));
		}
		if (r.me == null) {
			throw new Fail(10103, "登录已失效，请重新登录");
		}
		return r.me;
	}

	private String orderNo() {
		return "ZZ" + System.currentTimeMillis() + (ids++);
	}

	// ---------------------------------------------------------------- views

	private int relation(long me, long other) {
		boolean a = one("follows", "user_id", me, "followed_user_id", other) != null;
		boolean b = one("follows", "user_id", other, "followed_user_id", me) != null;
		return a && b ? 1 : a ? 2 : b ? 3 : 0;
	}

	private JsonObject uv(JsonObject u, JsonObject me) {
		if (u == null) {
			return null;
		}
		JsonObject v = u.deepCopy();
		for (String k : new String[]{"password", "token", "balance", "binds", "blacklist"}) {
			v.remove(k);
		}
		long id = n(u, "id");
		v.addProperty("fans_count", where("follows", "followed_user_id", id).size());
		v.addProperty("friends_count", where("follows", "user_id", id).size());
		v.addProperty("check_in_times", where("check_ins", "user_id", id).size());
		List<JsonObject> notes = where("notes", "user_id", id, "module", "MindNote");
		v.addProperty("mind_count", notes.size());
		v.addProperty("prop_count", notes.stream().mapToInt(x -> where("props", "mind_note_id", n(x, "id")).size()).sum());
		if (me != null) {
			v.addProperty("relation_with_me", relation(n(me, "id"), id));
		}
		return v;
	}

	private List<JsonObject> uvs(Collection<JsonObject> users, JsonObject me) {
		return users.stream().filter(u -> u != null).map(u -> uv(u, me)).collect(Collectors.toList());
	}

	private JsonObject hv(JsonObject h) {
		JsonObject v = h.deepCopy();
		long id = n(h, "id");
		List<JsonObject> notes = newest(where("notes", "habit_id", id, "module", "MindNote"));
		v.addProperty("members", where("joins", "habit_id", id).size());
		v.addProperty("habit_id", id);
		v.addProperty("habit_name", str(h, "name"));
		v.addProperty("mind_count", notes.size());
		put(v, "mind_photos", notes.stream().map(x -> str(x, "mind_pic_small")).filter(s -> !s.isEmpty()).limit(4).collect(Collectors.toList()));
		return v;
	}

	private JsonObject myHabit(JsonObject j) {
		JsonObject v = hv(byId("habits", n(j, "habit_id")));
		for (Map.Entry<String, JsonElement> e : j.entrySet()) {
			if (!e.getKey().equals("id")) {
				v.add(e.getKey(), e.getValue().deepCopy());
			}
		}
		v.addProperty("join_days", (now() - n(j, "joining_time")) / 86400 + 1);
		return v;
	}

	private JsonObject cv(JsonObject c) {
		JsonObject v = c.deepCopy();
		JsonObject j = one("joins", "user_id", n(c, "user_id"), "habit_id", n(c, "habit_id"));
		v.addProperty("check_in_id", n(c, "id"));
		v.addProperty("is_check_in", one("notes", "check_in_id", n(c, "id"), "module", "MindNote") == null ? 1 : 2);
		v.addProperty("privacy", j == null ? 0 : n(j, "private"));
		return v;
	}

	private JsonObject comment(JsonObject c, JsonObject me) {
		JsonObject v = c.deepCopy();
		put(v, "user", uv(byId("users", n(c, "user_id")), me));
		put(v, "at_user", uv(byId("users", n(c, "at_user_id")), me));
		if ("Wares".equals(str(byId("notes", n(c, "mind_note_id")), "module"))) {
			v.addProperty("wares_note_id", n(c, "mind_note_id")); // the key a wares comment is read by
		}
		return v;
	}

	private JsonObject prop(JsonObject p, JsonObject me) {
		JsonObject v = p.deepCopy();
		JsonObject u = byId("users", n(p, "user_id"));
		v.addProperty("avatar_small", str(u, "avatar_small"));
		put(v, "user", uv(u, me));
		return v;
	}

	private JsonObject noteView(JsonObject n, JsonObject me, Map<Long, JsonObject> users, Map<Long, JsonObject> habits) {
		long id = n(n, "id"), uid = n(n, "user_id");
		List<JsonObject> cs = where("comments", "mind_note_id", id), ps = where("props", "mind_note_id", id);
		JsonObject base = n.deepCopy();
		base.addProperty("prop_count", ps.size());
		// an article's comments are Article notes under it
		base.addProperty("comment_count", cs.size() + where("notes", "module", "Article", "mind_note_id", id).size());
		base.addProperty("is_prop", me != null && one("props", "mind_note_id", id, "user_id", n(me, "id")) != null ? 1 : 0);
		JsonObject j = one("joins", "user_id", uid, "habit_id", n(n, "habit_id"));
		base.addProperty("check_in_times", j == null ? 0 : n(j, "check_in_times"));
		JsonObject v = base.deepCopy();
		v.add("note", base);
		put(v, "user", uv(byId("users", uid), me));
		JsonObject h = byId("habits", n(n, "habit_id"));
		if (h != null) {
			v.add("habit", hv(h));
			habits.put(n(h, "id"), v.get("habit").getAsJsonObject());
		}
		put(v, "comments", cs.stream().map(c -> comment(c, me)).collect(Collectors.toList()));
		put(v, "props", ps.stream().map(p -> prop(p, me)).collect(Collectors.toList()));
		for (JsonObject x : concat(Arrays.asList(n), cs, ps)) {
			for (String k : new String[]{"user_id", "at_user_id"}) {
				JsonObject u = byId("users", n(x, k));
				if (u != null) {
					users.put(n(u, "id"), uv(u, me));
				}
			}
		}
		return v;
	}

	@SafeVarargs
	private static List<JsonObject> concat(List<JsonObject>... lists) {
		List<JsonObject> all = new ArrayList<>();
		for (List<JsonObject> l : lists) {
			all.addAll(l);
		}
		return all;
	}

	/** The feed shape every note list parser reads: notes (flat and under "note"), users, habits. */
	private JsonObject feed(List<JsonObject> notes, JsonObject me) {
		Map<Long, JsonObject> users = new LinkedHashMap<>(), habits = new LinkedHashMap<>();
		List<JsonObject> views = notes.stream().map(x -> noteView(x, me, users, habits)).collect(Collectors.toList());
		return obj("notes", views, "users", new ArrayList<>(users.values()), "habits", new ArrayList<>(habits.values()), "check_status", 0);
	}

	private boolean visible(JsonObject note, JsonObject me) {
		long uid = n(note, "user_id");
		JsonObject j = one("joins", "user_id", uid, "habit_id", n(note, "habit_id"));
		long privacy = j == null ? 0 : n(j, "private");
		return me != null && uid == n(me, "id") || privacy == 0 || privacy == 1 && me != null && relation(n(me, "id"), uid) == 1;
	}

	private List<JsonObject> habitNotes(Req r, Object... kv) {
		List<Object> cond = new ArrayList<>(Arrays.asList(kv));
		cond.add("module");
		cond.add("MindNote");
		JsonObject me = r.me;
		return newest(where("notes", cond.toArray())).stream().filter(x -> visible(x, me)).collect(Collectors.toList());
	}

	private List<JsonObject> hot(List<JsonObject> notes, Req r) {
		List<String> read = Arrays.asList(r.s("read_ids").split("\\|"));
		return notes.stream().filter(x -> !read.contains(str(x, "id")))
				.sorted(Comparator.comparingInt((JsonObject x) -> where("props", "mind_note_id", n(x, "id")).size()
						+ where("comments", "mind_note_id", n(x, "id")).size()).reversed())
				.limit(r.l("num") > 0 ? r.l("num") : 10).collect(Collectors.toList());
	}

	private void notify(long receiver, JsonObject sender, int type, long objectId, String message) {
		if (receiver != n(sender, "id")) {
			add("notis", obj("receiver_id", receiver, "sender_id", n(sender, "id"), "type", type, "object_id", objectId,
					"message", str(sender, "nickname") + message, "desc", message, "has_read", 0));
		}
	}

	// ---------------------------------------------------------------- account

	private JsonObject login(Req r, JsonObject u) {
		String token = UUID.randomUUID().toString().replace("-", "");
		sessions.put(token, n(u, "id"));
		r.me = u;
		// One header that first expires the old token and then sets the new one: IRequest keeps the
		// zz_token segment that follows a "/" and skips the "deleted" one.
		r.setCookie = "zz_token=deleted; path=/, zz_token=" + token + "; path=/";
		return uv(u, u);
	}

	private JsonObject newUser(Req r, int accountType) {
		if (one("users", "account", r.s("account")) != null) {
			throw new Fail(2002, accountType == 0 ? "该邮箱已注册" : "该账号已注册");
		}
		String nickname = r.has("nickname") ? r.s("nickname") : r.s("account").replaceAll("@.*", "");
		return add("users", obj("account", r.s("account"), "password", r.s("password"), "nickname", nickname,
				"account_type", accountType, "gender", r.has("gender") ? r.l("gender") : 0, "signature", "",
				"avatar_small", r.s(r.has("avatar") ? "avatar" : "avatar_small"), "avatar_big", r.s(r.has("avatar") ? "avatar" : "avatar_small"),
				"birthday", 0, "register_time", now(), "user_type", 0, "expose_diary", 0, "balance", 0));
	}

	/** The user who holds this account: as the account they signed up with, or bound to it in settings (account_type 1-4). */
	private JsonObject holder(long type, String account) {
		JsonObject u = one("users", "account", account);
		for (int i = 0; u == null && type >= 1 && type <= 4 && !account.isEmpty() && i < t("users").size(); i++) {
			JsonObject b = t("users").get(i).getAsJsonObject("binds");
			if (b != null && str(b, BINDS[(int) type].replace("bind", "account")).equals(account)) {
				u = t("users").get(i);
			}
		}
		return u;
	}

	private JsonObject binds(JsonObject u) {
		if (!u.has("binds")) {
			u.add("binds", obj("qq_bind", 0, "sina_bind", 0, "tel_bind", n(u, "account_type") == 4 ? 1 : 0, "wx_bind", 0));
		}
		return u.getAsJsonObject("binds");
	}

	private List<JsonObject> followList(long uid, boolean fans) {
		return where("follows", fans ? "followed_user_id" : "user_id", uid).stream()
				.map(f -> byId("users", n(f, fans ? "user_id" : "followed_user_id"))).filter(u -> u != null).collect(Collectors.toList());
	}

	// ---------------------------------------------------------------- routes

	private void route(String keys, Route route) {
		for (String k : keys.split(",")) {
			routes.put(k, route);
		}
	}

	private void routes() {
		// ---- users
		route("User/register", r -> obj("user", login(r, newUser(r, 0))));
		route("User/registerWithTel", r -> obj("user", login(r, newUser(r, 4))));
		route("User/login", r -> {
			long type = r.l("account_type");
			JsonObject u = holder(type, r.s("account"));
			if (type >= 1 && type <= 3) {
				// The platform's sign-in issues a fresh token each time: a token is required and the latest kept.
				if (!r.has("token")) {
					throw new Fail(2003, "授权失败，请重新授权");
				}
				boolean fresh = u == null;
				if (fresh) {
					u = newUser(r, (int) type);
				}
				u.addProperty("token", r.s("token"));
				return obj("user", login(r, u), "new_user", fresh ? 1 : 0);
			}
			if (u == null) {
				throw new Fail(2001, "该账号尚未注册");
			}
			if (!str(u, "password").equals(r.s("password"))) {
				throw new Fail(2003, "密码错误");
			}
			return obj("user", login(r, u), "new_user", 0);
		});
		route("User/reLogin", r -> {
			JsonObject u = byId("users", r.l("user_id"));
			if (u == null) {
				throw new Fail(10103, "请重新登录");
			}
			return obj("user", login(r, u));
		});
		route("User/logout", r -> {
			sessions.values().removeIf(id -> r.me != null && id == n(r.me, "id"));
			r.setCookie = "zz_token=deleted; path=/";
			return new JsonObject();
		});
		route("User/checkTelExist", r -> {
			if (one("users", "account", r.s("account")) != null) {
				throw new Fail(2002, "该手机号已注册");
			}
			return new JsonObject();
		});
		route("User/findBackPsw", r -> {
			if (one("users", "account", r.s("account")) == null) {
				throw new Fail(2001, "该邮箱尚未注册");
			}
			return new JsonObject();
		});
		route("User/forgetPassword", r -> {
			JsonObject u = one("users", "account", r.s("account"));
			if (u == null) {
				throw new Fail(2001, "该手机号尚未注册");
			}
			u.addProperty("password", r.s("password"));
			return obj("user", uv(u, u));
		});
		route("User/changePsw", r -> {
			JsonObject u = me(r);
			if (!str(u, "password").equals(r.s("password"))) {
				throw new Fail(2003, "原密码错误");
			}
			u.addProperty("password", r.s("new_password"));
			return obj("user", uv(u, u));
		});
		route("User/getUserInfo", r -> obj("user", uv(get("users", r.l("user_id"), "用户"), r.me)));
		route("User/getUserInfoById", r -> obj("users", uvs(t("users").stream()
				.filter(u -> Arrays.asList(r.s("user_ids").split("\\|")).contains(str(u, "id"))).collect(Collectors.toList()), r.me)));
		route("User/update", r -> {
			JsonObject u = me(r);
			copy(r, u, "nickname", "gender", "signature", "birthday");
			if (r.has("avatar")) {
				u.addProperty("avatar_small", r.s("avatar"));
				u.addProperty("avatar_big", r.s("avatar"));
			}
			return obj("user", uv(u, u));
		});
		route("User/getUserDeviceNumber", r -> {
			me(r).addProperty("device_no", r.s("device_no"));
			return new JsonObject();
		});
		route("User/searchUser", r -> obj("users", uvs(t("users").stream().filter(u -> !r.s("nickname").isEmpty() && str(u, "nickname").contains(r.s("nickname")))
				.limit(r.l("num") > 0 ? r.l("num") : 50).collect(Collectors.toList()), r.me)));
		route("User/recommendChoiceUsers,User/listDeserveUsers", r -> {
			long meId = r.me == null ? 0 : n(r.me, "id");
			List<JsonObject> users = new ArrayList<>();
			for (JsonObject u : t("users")) {
				List<JsonObject> notes = newest(where("notes", "user_id", n(u, "id"), "module", "MindNote"));
				// a recommended user is shown with the habit they keep best, so one without a habit is left out
				if (n(u, "id") == meId || notes.isEmpty() || where("joins", "user_id", n(u, "id")).isEmpty()
						|| meId != 0 && relation(meId, n(u, "id")) % 3 != 0) {
					continue;
				}
				JsonObject v = uv(u, r.me);
				JsonObject best = where("joins", "user_id", n(u, "id")).stream().max(Comparator.comparingLong(j -> n(j, "check_in_times"))).orElse(null);
				put(v, "habit", best == null ? null : myHabit(best));
				put(v, "mind_notes", notes.stream().limit(r.l("note_num") > 0 ? r.l("note_num") : 3).collect(Collectors.toList()));
				users.add(v);
			}
			users.sort(Comparator.comparingLong((JsonObject v) -> n(v, "prop_count") + n(v, "mind_count")).reversed());
			return obj("users", users.stream().limit(r.l("num") > 0 ? r.l("num") : 10).collect(Collectors.toList()));
		});
		route("User/followUser", r -> {
			JsonObject me = me(r), u = get("users", r.l("followed_user_id"), "用户");
			if (one("follows", "user_id", n(me, "id"), "followed_user_id", n(u, "id")) == null) {
				add("follows", obj("user_id", n(me, "id"), "followed_user_id", n(u, "id")));
				notify(n(u, "id"), me, 5, n(me, "id"), "关注了你");
			}
			return obj("user", uv(u, me));
		});
		route("User/cancelFollow", r -> {
			t("follows").removeAll(where("follows", "user_id", n(me(r), "id"), "followed_user_id", r.l("followed_user_id")));
			return new JsonObject();
		});
		route("User/getRelation", r -> obj("relation_with_me", relation(n(me(r), "id"), r.l("target_user_id"))));
		route("User/getFriendsList", r -> obj("users", uvs(page(followList(r.l("user_id"), false), r, 20), r.me)));
		route("User/getFansList", r -> obj("users", uvs(page(followList(r.l("user_id"), true), r, 20), r.me)));
		route("User/getFollowedList", r -> obj("users", uvs(followList(r.l("user_id"), false).stream()
				.filter(u -> relation(r.l("user_id"), n(u, "id")) == 1).collect(Collectors.toList()), r.me)));
		route("User/getBlacklist", r -> obj("users", uvs(where("blacklist", "mine_id", n(me(r), "id")).stream()
				.map(b -> byId("users", n(b, "user_id"))).filter(u -> u != null).collect(Collectors.toList()), r.me)));
		route("User/addBlacklist", r -> {
			if (one("blacklist", "mine_id", n(me(r), "id"), "user_id", r.l("user_id")) == null) {
				add("blacklist", obj("mine_id", n(r.me, "id"), "user_id", r.l("user_id")));
			}
			return new JsonObject();
		});
		route("User/deleteBlacklist", r -> {
			t("blacklist").removeAll(where("blacklist", "mine_id", n(me(r), "id"), "user_id", r.l("user_id")));
			return new JsonObject();
		});
		route("User/getBindInfo", r -> obj("bind", binds(me(r))));
		route("User/bindSeedAccount", r -> {
			JsonObject u = me(r), b = binds(u);
			int type = (int) r.l("account_type");
			if (type < 1 || type > 4) {
				throw new Fail(1, "不支持的绑定类型");
			}
			JsonObject holder = holder(type, r.s("account_id"));
			if (holder != null && holder != u) {
				throw new Fail(2002, "该账号已被其他种子账号绑定");
			}
			b.addProperty(BINDS[type], 1);
			b.addProperty(BINDS[type].replace("bind", "account"), r.s("account_id"));
			if (type == 4 && r.has("password")) {
				u.addProperty("password", r.s("password"));
			}
			return obj("bind", b);
		});

		// ---- habits
		route("Habit/getHabitList,Habit/getList", r -> obj("habits", where("joins", "user_id", n(me(r), "id")).stream()
				.sorted(Comparator.comparingLong(j -> n(j, "sort"))).map(this::myHabit).collect(Collectors.toList())));
		route("Habit/addHabit", r -> {
			JsonObject me = me(r);
			if (r.s("name").trim().isEmpty()) {
				throw new Fail(1, "习惯名不能为空");
			}
			JsonObject h = one("habits", "name", r.s("name").trim());
			if (h == null) {
				h = add("habits", obj("name", r.s("name").trim(), "description", "", "create_time", now(), "creating_user_id", n(me, "id"), "logo_url", ""));
			}
			return obj("habit", myHabit(join(me, h)));
		});
		route("Habit/joinHabit", r -> obj("habit", myHabit(join(me(r), get("habits", r.l("habit_id"), "习惯")))));
		route("Habit/habitSortSynchronize", r -> {
			for (String pair : r.s("sort_string").split("#")) {
				String[] hs = pair.split("\\|");
				JsonObject j = hs.length == 2 ? one("joins", "user_id", n(me(r), "id"), "habit_id", hs[0]) : null;
				if (j != null) {
					j.addProperty("sort", hs[1]);
				}
			}
			return new JsonObject();
		});
		route("Habit/addReminder", r -> {
			JsonObject j = myJoin(r);
			j.add("reminder", copy(r, new JsonObject(), "remind_time", "notes", "remind_type", "recycle", "is_on", "is_remind"));
			j.addProperty("is_remind", r.s("is_remind"));
			return obj("habit", myHabit(j));
		});
		route("Habit/cancelReminder", r -> {
			JsonObject j = myJoin(r);
			j.remove("reminder");
			return obj("habit", myHabit(j));
		});
		route("Habit/setPrivateHabit", r -> {
			JsonObject j = myJoin(r);
			j.addProperty("private", r.l("private"));
			return obj("habit", myHabit(j));
		});
		route("Habit/quitHabit", r -> {
			t("joins").remove(myJoin(r));
			return new JsonObject();
		});
		route("Habit/habitHang", r -> {
			JsonObject j = myJoin(r);
			j.addProperty("status", 3);
			j.addProperty("hang_up_time", now());
			return obj("habit", myHabit(j));
		});
		route("Habit/habitWakeUp", r -> {
			JsonObject j = myJoin(r);
			j.addProperty("status", 2);
			// MindDetailPage, the only caller, reads the woken habit as habits[0]
			return obj("habits", Arrays.asList(myHabit(j)));
		});
		route("Habit/searchHabit", r -> obj("habits", t("habits").stream().filter(h -> !r.s("name").isEmpty() && str(h, "name").contains(r.s("name")))
				.limit(r.l("num") > 0 ? r.l("num") : 50).map(this::hv).collect(Collectors.toList())));
		route("Habit/recommendChoiceHabits", r -> obj("habits", popular()));
		route("Habit/habitClassify", r -> {
			List<JsonObject> hs = t("habits").stream().filter(h -> r.l("classify_id") == n(h, "classify_id")).map(this::hv).collect(Collectors.toList());
			for (int i = 0; i < hs.size(); i++) {
				hs.get(i).addProperty("sequence", i + 1); // the order JoinHabit reads before members
			}
			return obj("habits", hs);
		});
		route("Habit/getHabitListPreview", r -> {
			boolean mine = r.me != null && n(r.me, "id") == r.l("user_id");
			return obj("habits", where("joins", "user_id", r.l("user_id")).stream().filter(j -> mine || n(j, "private") != 2).map(j -> {
				JsonObject v = myHabit(j);
				v.addProperty("id", n(j, "habit_id"));
				put(v, "mind_notes", newest(where("notes", "user_id", r.l("user_id"), "habit_id", n(j, "habit_id"), "module", "MindNote"))
						.stream().limit(r.l("note_num") > 0 ? r.l("note_num") : 3).collect(Collectors.toList()));
				return v;
			}).collect(Collectors.toList()));
		});
		route("Habit/getExpertList", r -> obj("users", uvs(where("joins", "habit_id", r.l("habit_id")).stream()
				.sorted(Comparator.comparingLong((JsonObject j) -> n(j, "check_in_times")).reversed()).limit(r.l("num") > 0 ? r.l("num") : 10)
				.map(j -> byId("users", n(j, "user_id"))).collect(Collectors.toList()), r.me)));
		route("Habit/getTodayNotCheckInHabit", r -> obj("habits", where("joins", "user_id", n(me(r), "id")).stream()
				.filter(j -> n(j, "check_in_time") / 86400 != now() / 86400).map(this::myHabit).collect(Collectors.toList())));
		route("Habit/cancelHabitQuotation", r -> {
			JsonObject j = myJoin(r);
			j.addProperty("hidden_banner_id", r.s("banner_id"));
			j.remove("banner_id");
			return new JsonObject();
		});

		// ---- check-ins
		route("CheckIn/checkIn", r -> obj("check_in", cv(checkIn(r))));
		route("CheckIn/cancelCheckIn", r -> {
			JsonObject c = get("check_ins", r.l("check_in_id"), "打卡");
			if (n(c, "user_id") != n(me(r), "id")) {
				throw new Fail(403, "不能取消别人的打卡");
			}
			t("check_ins").remove(c);
			t("notes").removeAll(where("notes", "check_in_id", n(c, "id"), "module", "MindNote"));
			JsonObject j = one("joins", "user_id", n(c, "user_id"), "habit_id", n(c, "habit_id"));
			if (j != null) {
				List<JsonObject> left = newest(where("check_ins", "user_id", n(c, "user_id"), "habit_id", n(c, "habit_id")));
				j.addProperty("check_in_times", left.size());
				j.addProperty("check_in_time", left.isEmpty() ? 0 : n(left.get(0), "check_in_time"));
			}
			return new JsonObject();
		});
		route("CheckIn/getCheckInList,CheckIn/getAllCheckInList", r -> {
			long until = r.l("next_check_in_time") > 0 ? r.l("next_check_in_time") : Long.MAX_VALUE;
			long uid = r.has("target_user_id") ? r.l("target_user_id") : n(me(r), "id");
			List<JsonObject> l = where("check_ins", "user_id", uid, "habit_id", r.l("habit_id")).stream()
					.filter(c -> n(c, "check_in_time") <= until).sorted(Comparator.comparingLong((JsonObject c) -> n(c, "check_in_time")).reversed())
					.collect(Collectors.toList());
			return obj("check_ins", l.stream().limit(r.has("num") ? r.l("num") : Long.MAX_VALUE).map(this::cv).collect(Collectors.toList()));
		});
		route("CheckIn/getLastWeekCheckIn", r -> {
			// One entry per day, oldest first, for the week up to next_check_in_time's day, from the joining day on.
			JsonObject j = myJoin(r);
			long zone = r.l("time_zone") + 8 * 3600, last = ((r.l("next_check_in_time") > 0 ? r.l("next_check_in_time") : now()) + zone) / 86400;
			List<JsonObject> days = new ArrayList<>();
			for (long d = Math.max(last - 6, (n(j, "joining_time") + zone) / 86400); d <= last; d++) {
				long day = d;
				days.add(where("check_ins", "user_id", n(j, "user_id"), "habit_id", n(j, "habit_id")).stream().filter(c -> (n(c, "check_in_time") + zone) / 86400 == day)
						.map(this::cv).findFirst().orElse(obj("habit_id", n(j, "habit_id"), "check_in_time", day * 86400 - zone + 12 * 3600, "is_check_in", 0, "privacy", n(j, "private"))));
			}
			return obj("check_ins", days);
		});

		// ---- notes
		route("MindNote/addNote", r -> {
			JsonObject c = get("check_ins", r.l("check_in_id"), "打卡");
			if (one("notes", "check_in_id", n(c, "id"), "module", "MindNote") != null) {
				throw new Fail(13100, "这次打卡已经记录过心情了");
			}
			JsonObject v = cv(c);
			v.add("mind_note", addNote(r, "MindNote", "mind_pic"));
			return obj("check_in", v);
		});
		route("MindNote/syncStudyNote", r -> {
			r.p.put("check_in_id", String.valueOf(n(checkIn(r), "id")));
			JsonObject v = cv(byId("check_ins", r.l("check_in_id")));
			v.add("mind_note", addNote(r, "MindNote", "mind_pic"));
			return obj("check_in", v);
		});
		route("MindNote/listAllNotesByTime", r -> feed(page(habitNotes(r), r, 10), r.me));
		route("MindNote/listHabitNotesByTime", r -> feed(page(habitNotes(r, "habit_id", r.l("habit_id")), r, 10), r.me));
		route("MindNote/listAllNoteByLast", r -> feed(page(habitNotes(r, "user_id", r.l("user_id")), r, 10), r.me));
		route("MindNote/listUserNotes", r -> feed(page(habitNotes(r, "user_id", r.l("target_user_id"), "habit_id", r.l("habit_id")), r, 10), r.me));
		route("MindNote/listAllHotNotes", r -> feed(hot(habitNotes(r), r), r.me));
		route("MindNote/listHabitNotesByHot,MindNote/listHabitChoiceNotes", r -> feed(hot(page(habitNotes(r, "habit_id", r.l("habit_id")), r, Integer.MAX_VALUE), r), r.me));
		route("MindNote/listAllNotesByFriend", r -> {
			long meId = n(me(r), "id");
			return feed(page(habitNotes(r).stream().filter(x -> n(x, "user_id") == meId || relation(meId, n(x, "user_id")) % 3 != 0)
					.collect(Collectors.toList()), r, 10), r.me);
		});
		route("MindNote/getNoteDetail,MindNote/getMindNote", r -> {
			JsonObject f = feed(Arrays.asList(get("notes", r.l("id"), "心情")), r.me);
			f.add("note", f.getAsJsonArray("notes").get(0));
			return f;
		});
		route("MindNote/deleteNote", r -> {
			JsonObject x = get("notes", r.l("mind_note_id"), "心情");
			if (n(x, "user_id") != n(me(r), "id")) {
				throw new Fail(403, "只能删除自己的心情");
			}
			t("notes").remove(x);
			return new JsonObject();
		});
		route("MindNote/propNote", r -> obj("prop", like(r, r.l("mind_note_id"))));
		route("MindNote/cancelProp", r -> unlike(r, r.l("mind_note_id")));
		route("MindNote/comment", r -> obj("comment", addComment(r, r.l("mind_note_id"))));
		route("MindNote/deleteComment", r -> deleteComment(r));
		route("MindNote/getCommentsList", r -> {
			// is_all asks for the whole list (the app replaces what it holds with it), whatever next_id and num say.
			List<JsonObject> all = newest(where("comments", "mind_note_id", r.l("mind_note_id")));
			List<JsonObject> cs = r.l("is_all") == 1 ? all : page(all, r, 10);
			Map<Long, JsonObject> users = new LinkedHashMap<>();
			for (JsonObject c : cs) {
				for (String k : new String[]{"user_id", "at_user_id"}) {
					JsonObject u = byId("users", n(c, k));
					if (u != null) {
						users.put(n(u, "id"), uv(u, r.me));
					}
				}
			}
			return obj("comments", cs.stream().map(c -> comment(c, r.me)).collect(Collectors.toList()), "users", new ArrayList<>(users.values()));
		});
		route("MindNote/getPropsList", r -> likers(r, r.l("mind_note_id")));
		route("MindNote/complaintMindNote", r -> {
			add("complaints", copy(r, obj("user_id", n(me(r), "id"))));
			return new JsonObject();
		});
		route("MindNote/getTreeInfo", r -> {
			JsonObject j = one("joins", "user_id", r.l("user_id"), "habit_id", r.l("habit_id"));
			if (j == null) {
				throw new Fail(404, "还没有加入这个习惯");
			}
			long last = n(j, "check_in_time");
			List<JsonObject> notes = newest(where("notes", "user_id", r.l("user_id"), "habit_id", r.l("habit_id"), "module", "MindNote"));
			return obj("grow_day", n(j, "check_in_times"), "start_time", n(j, "joining_time"), "last_day_time", last,
					"isDead", last > 0 && now() - last > 30 * 86400L ? 1 : 0, "status", n(j, "status"), "tree_address", tree(n(j, "check_in_times")),
					"note", notes.isEmpty() ? "" : str(notes.get(0), "mind_note"));
		});
		route("MindNote/uploadBugImg", r -> {
			r.raw = true;
			return copy(r, new JsonObject(), "image1", "image2", "image3");
		});

		// ---- collections, notifications, choice, misc
		route("Collect/addCollection", r -> {
			if (one("collects", "user_id", n(me(r), "id"), "collect_type", r.l("collect_type"), "unique_id", r.l("unique_id")) == null) {
				add("collects", obj("user_id", n(r.me, "id"), "collect_user_id", n(r.me, "id"), "collect_type", r.l("collect_type"), "unique_id", r.l("unique_id")));
			}
			return obj("is_collected", 1);
		});
		route("Collect/cancelCollection", r -> {
			t("collects").removeAll(where("collects", "user_id", n(me(r), "id"), "collect_type", r.l("collect_type"), "unique_id", r.l("unique_id")));
			return obj("is_collected", 0);
		});
		route("Collect/isCollected", r -> obj("is_collected", one("collects", "user_id", n(me(r), "id"), "collect_type", r.l("collect_type"), "unique_id", r.l("unique_id")) == null ? 0 : 1));
		// The collection list counts its pages from 1.
		route("Collect/listCollectionByTime", r -> obj("notes", page(newest(where("collects", "user_id", n(me(r), "id"))), pageFrom1(r), 10).stream().map(c -> {
			JsonObject v = c.deepCopy();
			JsonObject note = n(c, "collect_type") == 1 ? byId("notes", n(c, "unique_id")) : null;
			JsonObject target = note != null ? note : EVENTS.stream().map(k -> byId(k, n(c, "unique_id"))).filter(x -> x != null).findFirst().orElse(null);
			if (target != null) {
				v.add("note", note != null ? feed(Arrays.asList(note), r.me).getAsJsonArray("notes").get(0) : target);
				put(v, "user", uv(byId("users", n(target, "user_id")), r.me));
				v.addProperty("collect_image", str(target, note != null ? "mind_pic_small" : "activity_pic"));
			}
			return v;
		}).collect(Collectors.toList())));
		route("Notification/getNoticeNew,Notification/getNotis", r -> {
			// Each notice carries its sender and note inline (send_user, mind_note, mind_image); the
			// senders and the notes as a feed (users, notes, habits) come beside them as well.
			List<JsonObject> notis = page(newest(where("notis", "receiver_id", n(me(r), "id"))), r, 20), notes = new ArrayList<>();
			JsonObject out = new JsonObject();
			put(out, "notis", notis.stream().map(x -> {
				JsonObject v = x.deepCopy(), note = n(x, "type") >= 6 && n(x, "type") <= 8 ? byId("notes", n(x, "object_id")) : null;
				put(v, "send_user", uv(byId("users", n(x, "sender_id")), r.me));
				if (note != null) {
					notes.add(note);
					v.addProperty("mind_note", str(note, "mind_note"));
					v.addProperty("mind_image", str(note, "mind_pic_small"));
				}
				return v;
			}).collect(Collectors.toList()));
			JsonObject feed = feed(notes, r.me);
			uvs(notis.stream().map(x -> byId("users", n(x, "sender_id"))).collect(Collectors.toList()), r.me).forEach(feed.getAsJsonArray("users")::add);
			feed.entrySet().forEach(e -> out.add(e.getKey(), e.getValue()));
			return out;
		});
		// The feed header has three habit tiles.
		route("ChoiceNote/listBannersAndHabits", r -> obj("banners", t("banners"), "habits", popular().stream().limit(3).collect(Collectors.toList())));
		route("ChoiceNote/listChoiceHabit", r -> obj("habits", page(popular(), pageFrom1(r), 10)));
		route("ChoiceNote/activity", r -> {
			if (t("promotions").isEmpty()) {
				throw new Fail(1, "暂无活动");
			}
			return obj("activity", Arrays.asList(t("promotions").get(t("promotions").size() - 1)));
		});
		route("ZzConf/getConfig", r -> obj("config", t("config").isEmpty() ? new JsonObject() : t("config").get(0)));
		route("Timer/addTimer,Timer/addErrorMsg,Feedback/addBug,Feedback/addSuggestion,Feedback/add,Message/regHX", r -> {
			add("records", copy(r, new JsonObject(), r.p.keySet().toArray(new String[0])));
			return new JsonObject();
		});
		route("Message/send", r -> obj("message", add("messages", copy(r, obj("sender_id", n(me(r), "id"))))));

		// ---- wallet and payment
		route("Account/getAccountInfo", r -> {
			JsonObject u = me(r), b = binds(u);
			return obj("balance", d(u, "balance"), "tel_bind", n(b, "tel_bind"), "wx_bind", n(b, "wx_bind"));
		});
		route("Account/listTransByTime", r -> obj("trans", page(newest(where("trans", "user_id", n(me(r), "id"))), r, 20)));
		route("Account/preDeposit", r -> {
			JsonObject o = add("orders", obj("user_id", n(me(r), "id"), "out_trade_no", orderNo(), "wares_desc", "钱包充值",
					"wares_price", r.s("price"), "price", r.s("price"), "kind", "deposit", "status", 0));
			return o;
		});
		route("Account/deposit", r -> {
			JsonObject o = paidOrder(r);
			if (n(o, "status") == 0) {
				o.addProperty("status", 1);
				money(me(r), d(o, "price"), "钱包充值");
			}
			return obj("balance", d(r.me, "balance"));
		});
		route("Account/withdrawCash", r -> {
			money(me(r), -r.d("price"), "提现");
			return obj("balance", d(r.me, "balance"));
		});
		route("Account/transfer", r -> {
			// the wallet pays the user's open order of this price and description, which the app then confirms
			JsonObject o = where("orders", "user_id", n(me(r), "id"), "status", 0).stream()
					.filter(x -> Math.abs(d(x, "price") - r.d("price")) < 0.005 && str(x, "wares_desc").equals(r.s("tran_desc")))
					.reduce((a, b) -> b).orElseThrow(() -> new Fail(404, "订单不存在"));
			money(r.me, -r.d("price"), r.has("tran_desc") ? r.s("tran_desc") : "余额支付");
			o.addProperty("status", 1);
			return o;
		});
		// The sign field here is only the hex hash code of the order's JSON text, and prepayid is
		// built from the row's id. WeChat Pay's own app-payment parameters carry a prepay id
		// issued by its unified-order API and a sign that is an MD5 or HMAC-SHA256 digest over the
		// sorted parameters and the merchant key.
		route("WxPay/unifiedOrder,pay/appunifiedorder", r -> {
			JsonObject o = add("orders", copy(r, obj("user_id", r.me == null ? r.l("user_id") : n(r.me, "id"), "out_trade_no", r.has("out_trade_no") ? r.s("out_trade_no") : orderNo(), "status", 0)));
			o.addProperty("partnerid", "zz");
			o.addProperty("prepayid", "prepay" + n(o, "id"));
			o.addProperty("noncestr", UUID.randomUUID().toString().replace("-", ""));
			o.addProperty("timestamp", now());
			o.addProperty("sign", Integer.toHexString(o.toString().hashCode()));
			return o;
		});
		route("Wares/listUserOrdersByTime", r -> obj("orders", page(newest(where("orders", "user_id", n(me(r), "id"))), r, 10).stream().map(o -> {
			JsonObject v = o.deepCopy();
			v.addProperty("order_time", n(o, "add_time"));
			return v;
		}).collect(Collectors.toList())));
	}

	private List<JsonObject> popular() {
		return t("habits").stream().map(this::hv).sorted(Comparator.comparingLong((JsonObject h) -> n(h, "members")).reversed()).collect(Collectors.toList());
	}

	private JsonObject join(JsonObject me, JsonObject h) {
		JsonObject j = one("joins", "user_id", n(me, "id"), "habit_id", n(h, "id"));
		if (j == null) {
			j = add("joins", obj("user_id", n(me, "id"), "habit_id", n(h, "id"), "joining_time", now(), "status", 1, "private", 0,
					"sort", where("joins", "user_id", n(me, "id")).size(), "check_in_times", 0, "check_in_time", 0, "tag", n(h, "tag")));
		}
		return j;
	}

	private JsonObject myJoin(Req r) {
		JsonObject j = one("joins", "user_id", n(me(r), "id"), "habit_id", r.l("habit_id"));
		if (j == null) {
			throw new Fail(404, "你还没有加入这个习惯");
		}
		return j;
	}

	private JsonObject checkIn(Req r) {
		JsonObject j = myJoin(r);
		long time = r.l("check_in_time") > 0 ? r.l("check_in_time") : now();
		long zone = r.l("time_zone") + 8 * 3600;
		for (JsonObject c : where("check_ins", "user_id", n(j, "user_id"), "habit_id", n(j, "habit_id"))) {
			if ((n(c, "check_in_time") + zone) / 86400 == (time + zone) / 86400) {
				throw new Fail(13001, "今天已经打过卡了");
			}
		}
		JsonObject c = add("check_ins", obj("user_id", n(j, "user_id"), "habit_id", n(j, "habit_id"), "check_in_time", time, "time_zone", r.s("time_zone")));
		j.addProperty("check_in_times", n(j, "check_in_times") + 1);
		j.addProperty("check_in_time", Math.max(time, n(j, "check_in_time")));
		return c;
	}

	/** Stores a note of module with the request's fields and its uploaded picture. */
	private JsonObject addNote(Req r, String module, String picField) {
		JsonObject x = copy(r, obj("user_id", n(me(r), "id"), "module", module));
		String pic = r.s(picField);
		x.remove(picField);
		// A note without a picture has no picture keys: the app takes a present mind_pic_small for a picture.
		if (!pic.isEmpty()) {
			x.addProperty("mind_pic_small", pic);
			x.addProperty("mind_pic_big", pic);
		}
		x.addProperty("mind_pic_crop", r.has("crop_width") ? pic : "");
		x.addProperty("prop_count", 0);
		x.addProperty("comment_count", 0);
		return add("notes", x);
	}

	private JsonObject like(Req r, long noteId) {
		JsonObject me = me(r), note = get("notes", noteId, "心情");
		if (one("props", "mind_note_id", noteId, "user_id", n(me, "id")) != null) {
			throw new Fail(1, "已经赞过了");
		}
		JsonObject p = add("props", obj("user_id", n(me, "id"), "mind_note_id", noteId, "activity_note_id", noteId, "prop_time", now()));
		notify(n(note, "user_id"), me, 6, noteId, "赞了你的心情");
		return prop(p, me);
	}

	private JsonObject unlike(Req r, long noteId) {
		t("props").removeAll(where("props", "mind_note_id", noteId, "user_id", n(me(r), "id")));
		return new JsonObject();
	}

	private JsonObject likers(Req r, long noteId) {
		return obj("users", uvs(where("props", "mind_note_id", noteId).stream().map(p -> byId("users", n(p, "user_id")))
				.filter(u -> u != null).collect(Collectors.toList()), r.me));
	}

	private JsonObject addComment(Req r, long noteId) {
		JsonObject me = me(r), note = get("notes", noteId, "心情");
		if (r.s("comment_text_content").trim().isEmpty()) {
			throw new Fail(1, "评论内容不能为空");
		}
		JsonObject be = r.l("be_commented_id") > 0 ? byId("comments", r.l("be_commented_id")) : null;
		JsonObject c = add("comments", obj("user_id", n(me, "id"), "mind_note_id", noteId, "activity_note_id", noteId,
				"comment_text_content", r.s("comment_text_content"), "comment_time", now()));
		if (be != null) {
			c.addProperty("be_commented_id", n(be, "id"));
			c.addProperty("at_user_id", n(be, "user_id"));
			notify(n(be, "user_id"), me, 8, noteId, "回复了你：" + r.s("comment_text_content"));
		}
		notify(n(note, "user_id"), me, 7, noteId, "评论了你：" + r.s("comment_text_content"));
		return comment(c, me);
	}

	private JsonObject deleteComment(Req r) {
		JsonObject c = get("comments", r.l("comment_id"), "评论");
		JsonObject note = byId("notes", n(c, "mind_note_id"));
		long meId = n(me(r), "id");
		if (n(c, "user_id") != meId && (note == null || n(note, "user_id") != meId)) {
			throw new Fail(403, "不能删除别人的评论");
		}
		t("comments").remove(c);
		return new JsonObject();
	}

	private void money(JsonObject u, double amount, String desc) {
		if (d(u, "balance") + amount < -0.001) {
			throw new Fail(3001, "余额不足");
		}
		u.addProperty("balance", Math.round((d(u, "balance") + amount) * 100) / 100.0);
		add("trans", obj("user_id", n(u, "id"), "tran_desc", desc, "tran_price", String.format(java.util.Locale.ROOT, "%+.2f", amount), "tran_time", now()));
	}

	/** The order the request names, which must have been paid (the billing stand-in says so). */
	private JsonObject paidOrder(Req r) {
		JsonObject o = one("orders", "out_trade_no", r.s("out_trade_no"));
		if (o == null) {
			throw new Fail(404, "订单不存在");
		}
		if (!paid && n(o, "status") == 0) {
			throw new Fail(40001, "订单未支付");
		}
		return o;
	}

	// ---------------------------------------------------------------- events

	/**
	 * The event modules (Activity, Auction, Study, Speech, Article, Wares, pact, Bang): notes, likes,
	 * comments and joins kept like the habit ones; the event itself (activity, article, wares, pact)
	 * is what a test seeded under the module's name.
	 */
	private JsonObject event(String controller, String action, Req r) {
		String module = controller.equals("PactPay") ? "pact" : controller;
		String noteKey = r.first(NOTE_IDS);
		long noteId = noteKey == null ? 0 : Long.parseLong(noteKey);
		String ownerKey = Arrays.stream(OWNER_IDS).filter(r::has).findFirst().orElse(null);
		Function<List<JsonObject>, JsonObject> list = l -> {
			JsonObject f = feed(l, r.me);
			if (module.matches("Activity|Study|Speech") && ownerKey != null) {
				JsonObject ev = info(module, r, ownerKey);
				put(f, "user", ev.get("user"));
				put(f, "universities", ev.get("universities"));
			} else {
				put(f, "user", uv(r.me, r.me));
			}
			return f;
		};
		if (action.matches("add\\w*Note|checkinAndAddMindNote")) {
			JsonObject x = addNote(r, module, "mind_pic");
			if (action.startsWith("checkin")) {
				JsonObject c = cv(checkIn(r));
				x.addProperty("check_in_id", n(c, "id"));
				c.add("mind_note", x);
				return obj("mind_note", x, "check_in", c);
			}
			JsonObject v = x.deepCopy();
			put(v, "user", uv(r.me, r.me));
			return obj("mind_note", v);
		}
		if (action.matches("list\\w*Notes?\\w*|get(Group|All|User)MindNotes")) {
			List<JsonObject> l = newest(ownerKey == null ? where("notes", "module", module) : where("notes", "module", module, ownerKey, r.s(ownerKey)));
			if (action.matches("listMy\\w*|getUserMindNotes")) {
				if (action.equals("getUserMindNotes")) {
					r.p.put("page", String.valueOf(r.l("page") - 1)); // this page counts from 1
				}
				long meId = n(me(r), "id");
				l.removeIf(x -> n(x, "user_id") != meId);
				if (action.startsWith("listMy")) {
					// the events' own-notes pages count from 1
					r.p.put("page", String.valueOf(Math.max(0, r.l("page") - 1)));
				}
			}
			JsonObject f = list.apply(action.contains("Hot") ? hot(l, r) : page(l, r, 10));
			if (ownerKey != null && byId(module, r.l(ownerKey)) != null) {
				f.add(module.toLowerCase(), info(module, r, ownerKey));
			}
			return f;
		}
		if (action.matches("get\\w*PropsList")) {
			return likers(r, noteId);
		}
		if (action.matches("cancel\\w*Prop\\w*")) {
			return unlike(r, noteId);
		}
		if (action.matches("prop\\w*") && byId("notes", noteId) != null) {
			return obj("prop", like(r, noteId));
		}
		if (action.matches("delete\\w*Comment\\w*")) {
			return deleteComment(r);
		}
		if (action.matches("\\w*[cC]omment(MindNote)?")) {
			return obj("comment", addComment(r, noteId));
		}
		if (action.matches("delete\\w*Note|removeMindNote")) {
			JsonObject x = get("notes", noteId, "内容");
			if (n(x, "user_id") != n(me(r), "id")) {
				throw new Fail(403, "只能删除自己发布的内容");
			}
			t("notes").remove(x);
			return new JsonObject();
		}
		if (action.matches("get\\w*Note(Detail)?") && byId("notes", noteId) != null) {
			JsonObject f = list.apply(Arrays.asList(byId("notes", noteId)));
			f.add("note", f.getAsJsonArray("notes").get(0));
			return f;
		}
		if (action.matches("(pay|complete|consume|modify)\\w*|requestBalancePay") && (r.has("out_trade_no") || action.equals("requestBalancePay"))) {
			if (action.equals("requestBalancePay")) {
				money(me(r), -n(info(module, r, ownerKey), "money"), "契约金");
			} else {
				paidOrder(r).addProperty("status", 1);
			}
			joinEvent(module, r, ownerKey).addProperty("paid", 1);
			return info(module, r, ownerKey);
		}
		if (action.equals("modifyUserStudy")) {
			// the paid sign-up's confirmation, sent once Wares/consumeWares has taken the paid order: the user becomes a participant
			if (!paid && one("eventJoins", "module", "Wares", "user_id", n(me(r), "id"), "paid", 1) == null) {
				throw new Fail(40001, "订单未支付");
			}
			joinEvent(module, r, ownerKey).addProperty("paid", 1);
			return info(module, r, ownerKey);
		}
		if (action.matches("request\\w*Order")) {
			JsonObject o = add("orders", copy(r, obj("user_id", n(me(r), "id"), "out_trade_no", orderNo(), "kind", module, "status", 0,
					"price", n(info(module, r, ownerKey), "money"))));
			o.addProperty("partnerid", "zz");
			o.addProperty("prepayid", "prepay" + n(o, "id"));
			o.addProperty("noncestr", UUID.randomUUID().toString().replace("-", ""));
			o.addProperty("timestamp", now());
			o.addProperty("package", "Sign=WXPay");
			// As in the WeChat Pay branch above, this sign is the hex hash code of the order's
			// JSON. It is not the MD5 or HMAC-SHA256 digest over sorted parameters and the
			// merchant key that WeChat Pay uses for the fields sent to its app SDK.
			o.addProperty("sign", Integer.toHexString(o.toString().hashCode()));
			return o;
		}
		if (action.equals("getClassify")) {
			JsonObject d = new JsonObject();
			for (int c = 1; c < 5; c++) {
				final int k = c;
				put(d, String.valueOf(c), t(module).stream().filter(x -> n(x, "classify") == k).map(x -> {
					JsonObject v = x.deepCopy();
					v.addProperty("pact_id", n(x, "id"));
					v.addProperty("user_num", where("eventJoins", "module", module, "owner", str(x, "id")).size());
					return v;
				}).collect(Collectors.toList()));
			}
			put(d, "classify", t(module + "/classify").isEmpty() ? new JsonObject() : t(module + "/classify").get(0));
			return d;
		}
		if (action.matches("isJoin\\d?") && (r.me == null || one("eventJoins", "module", module, "owner", r.s(ownerKey), "user_id", n(r.me, "id")) == null)) {
			throw new Fail(1, "尚未加入");
		}
		if (module.equals("Auction") && action.equals("bidding")) {
			List<JsonObject> bids = bids(r.l("auction_id"));
			double price = Double.parseDouble(r.s("bidding_price"));
			if (!bids.isEmpty() && price <= bids.get(0).get("bidding_price").getAsDouble()) {
				throw new Fail(1, "出手太慢");
			}
			add("Auction/bids", obj("auction_id", r.l("auction_id"), "user_id", n(me(r), "id"), "nickname", str(me(r), "nickname"),
					"bidding_price", price));
			return obj("bidding", bids(r.l("auction_id")));
		}
		if (module.equals("pact") && action.matches("getNotice|state")) {
			if (action.equals("state")) {
				JsonObject notice = get("pact/notice", r.l("notice_id"), "通知");
				notice.addProperty("status", 10);
				notice.addProperty("reason", r.s("reason"));
				return new JsonObject();
			}
			r.raw = true;
			JsonObject o = obj("status", 0, "info", "");
			put(o, "data", where("pact/notice", "pact_id", r.s("pact_id"), "user_id", n(me(r), "id")));
			return o;
		}
		if (module.equals("pact") && action.matches("todayIsCheckin|askForLeave|getCheckinStatis")) {
			JsonObject pact = get(module, r.l("pact_id"), "契约");
			JsonObject j = one("eventJoins", "module", module, "owner", r.s("pact_id"), "user_id", n(me(r), "id"));
			if (j == null) {
				throw new Fail(1, "尚未加入");
			}
			long today = (now() + 8 * 3600) / 86400;
			if (action.equals("askForLeave")) {
				if (n(j, "vacates") >= n(pact, "vacation")) {
					throw new Fail(1, "请假次数已用完");
				}
				j.addProperty("vacates", n(j, "vacates") + 1);
				j.addProperty("vacate_day", today);
				j.addProperty("reason", r.s("reason"));
				return new JsonObject();
			}
			if (action.equals("getCheckinStatis")) {
				return obj("period", n(pact, "period"), "vacation", n(j, "vacates"),
						"checkinOk", where("notes", "module", module, "pact_id", r.s("pact_id"), "user_id", n(me(r), "id")).size());
			}
			boolean checked = where("notes", "module", module, "pact_id", r.s("pact_id"), "user_id", n(me(r), "id")).stream()
					.anyMatch(x -> (n(x, "add_time") + 8 * 3600) / 86400 == today);
			return obj("checkin", checked ? 1 : 0, "vacate", n(j, "vacate_day") == today ? 1 : 0, "hasvacate", n(pact, "vacation") - n(j, "vacates"));
		}
		if (module.equals("Activity") && action.matches("joinActivity|receiveTicket|consumeTicket")) {
			JsonObject j = one("eventJoins", "module", module, "owner", r.s(ownerKey), "user_id", n(me(r), "id"));
			if (action.equals("joinActivity")) {
				JsonObject u = one("universities", "activity_id", r.l("activity_id"), "join_key", r.s("join_key"));
				if (u == null) {
					throw new Fail(1, "口令错误，请重试。");
				}
				j = copy(r, joinEvent(module, r, ownerKey));
				j.addProperty("university_id", n(u, "id"));
				j.addProperty("competition", n(u, "competition"));
			} else if (j == null) {
				throw new Fail(1, "你不是这个活动的选手");
			} else if (n(j, "ticket_status") == (action.equals("receiveTicket") ? 0 : 1)) {
				j.addProperty("ticket_status", n(j, "ticket_status") + 1);
			}
			return info(module, r, ownerKey);
		}
		if (action.equals("join") && module.equals("pact") && !paid) {
			JsonObject j = one("eventJoins", "module", module, "owner", r.s("pact_id"), "user_id", n(me(r), "id"));
			if (j == null || n(j, "paid") != 1) {
				throw new Fail(1, "契约金未支付");
			}
		}
		if (action.equals("join") && module.equals("pact") && byId("habits", n(get(module, r.l("pact_id"), "契约"), "habit_id")) != null) {
			join(me(r), byId("habits", n(byId(module, r.l("pact_id")), "habit_id")));
		}
		if (action.matches("join\\w*|addUser\\w*|receive\\w*|state|askForLeave")) {
			copy(r, joinEvent(module, r, ownerKey));
			return info(module, r, ownerKey);
		}
		if (action.equals("addShareCount")) {
			JsonObject x = get("notes", noteId, "内容");
			x.addProperty("share_count", n(x, "share_count") + 1);
		}
		if (action.matches("report\\w*|addShareCount|preConsume\\w*|addArticle|propArticle")) {
			return add(module + "/" + action, copy(r, obj("user_id", r.me == null ? r.l("user_id") : n(r.me, "id"))));
		}
		if (action.equals("articleHomePage")) {
			// the article (with its asker, answer count and whether I answered) and its hot notes
			JsonObject d = info(module, r, ownerKey), a = d.getAsJsonObject("activity");
			List<JsonObject> notes = newest(where("notes", "module", module, "article_id", str(a, "id")));
			a.addProperty("num", notes.size());
			a.addProperty("is_publish", r.me != null && notes.stream().anyMatch(x -> n(x, "user_id") == n(r.me, "id")) ? 1 : 0);
			if (byId("users", n(a, "user_id")) != null) {
				put(a, "user", uv(byId("users", n(a, "user_id")), r.me));
			}
			d.add("article", a);
			d.add("notes", feed(hot(notes.stream().filter(x -> !where("props", "mind_note_id", n(x, "id")).isEmpty()).collect(Collectors.toList()), r), r.me).get("notes"));
			return d;
		}
		if (action.equals("listArticleHistory")) {
			return obj("articles", page(newest(where(module, "article_type", r.s("article_type"))), r, 10));
		}
		if (action.matches("list\\w*")) {
			List<JsonObject> l = newest(new ArrayList<>(t(module + "/addArticle")));
			return obj("articles", page(l, r, 10), "provinces", t("provinces"), "classify", t(module + "/classify"));
		}
		return info(module, r, ownerKey);
	}

	/** The bids on an auction, highest first. */
	private List<JsonObject> bids(long auctionId) {
		return where("Auction/bids", "auction_id", auctionId).stream()
				.sorted(Comparator.comparingDouble((JsonObject b) -> b.get("bidding_price").getAsDouble()).reversed()).collect(Collectors.toList());
	}

	private JsonObject joinEvent(String module, Req r, String ownerKey) {
		JsonObject me = me(r);
		String owner = ownerKey == null ? "" : r.s(ownerKey);
		JsonObject j = one("eventJoins", "module", module, "owner", owner, "user_id", n(me, "id"));
		return j != null ? j : add("eventJoins", obj("module", module, "owner", owner, "user_id", n(me, "id"), "joining_time", now(), "status", 1));
	}

	/** The seeded event the request names (its fields at the top of data and under "activity"), the user's join and the user. */
	private JsonObject info(String module, Req r, String ownerKey) {
		JsonObject ev = ownerKey != null ? byId(module, r.l(ownerKey)) : t(module).stream().filter(e -> r.p.entrySet().stream()
				.allMatch(p -> p.getKey().equals("user_id") || !e.has(p.getKey()) || str(e, p.getKey()).equals(p.getValue()))).findFirst().orElse(null);
		if (ev == null) {
			throw new Fail(404, "活动不存在或已结束");
		}
		JsonObject data = ev.deepCopy();
		JsonObject j = r.me == null ? null : one("eventJoins", "module", module, "owner", str(ev, "id"), "user_id", n(r.me, "id"));
		if (j != null) {
			for (Map.Entry<String, JsonElement> e : j.entrySet()) {
				if (!e.getKey().equals("id")) {
					data.add(e.getKey(), e.getValue());
				}
			}
		}
		data.addProperty("is_join", j == null ? 0 : 1);
		data.addProperty("join_activity", j == null ? 0 : 1);
		data.addProperty(ownerKey == null ? "activity_id" : ownerKey, n(ev, "id"));
		data.add("activity", ev.deepCopy());
		data.getAsJsonObject("activity").add("join_activity", data.get("join_activity"));
		put(data, "user", module.matches("Activity|Auction") ? j : uv(r.me, r.me));
		if (module.matches("Study|Speech") && j != null) {
			// a participant: the join's status, whether today's note is out, the days set and the days with a note
			JsonObject u = data.getAsJsonObject("user");
			long today = (now() + 8 * 3600) / 86400;
			List<Long> days = where("notes", "module", module, "activity_id", str(ev, "id"), "user_id", n(r.me, "id")).stream()
					.map(x -> (n(x, "add_time") + 8 * 3600) / 86400).distinct().collect(Collectors.toList());
			u.add("status", j.get("status"));
			u.addProperty("is_publish", days.contains(today) ? 1 : 0);
			u.addProperty("keep_times", days.size());
			u.add("activity_days", ev.get("activity_days"));
		}
		if (module.equals("Activity")) {
			put(data, "universities", where("universities", "activity_id", n(ev, "id")).stream().map(u -> {
				JsonObject c = u.deepCopy();
				c.addProperty("join_num", where("eventJoins", "module", module, "owner", str(ev, "id"), "university_id", n(u, "id")).size());
				return c;
			}).collect(Collectors.toList()));
		}
		if (module.equals("pact")) {
			int users = where("eventJoins", "module", module, "owner", str(ev, "id")).size();
			data.addProperty("user_total", users);
			data.addProperty("money_total", users * n(ev, "money"));
		}
		if (module.equals("Auction") && r.has("auction_id")) {
			List<JsonObject> bids = bids(r.l("auction_id"));
			put(data, "bidding", bids);
			if (data.has("auction") && data.get("auction").isJsonObject()) {
				data.getAsJsonObject("auction").addProperty("bidding_num", bids.size());
				if (!bids.isEmpty()) {
					data.getAsJsonObject("auction").add("bidding_price", bids.get(0).get("bidding_price"));
				}
			}
		}
		if (module.equals("Auction")) {
			put(data, "provinces", t("provinces").stream().map(p -> {
				JsonObject c = p.deepCopy();
				c.addProperty("join_num", where("eventJoins", "module", module, "owner", str(ev, "id"), "province_id", n(p, "id")).size());
				return c;
			}).sorted(Comparator.comparingInt((JsonObject c) -> j != null && n(c, "id") == n(j, "province_id") ? 0 : 1)).collect(Collectors.toList()));
		}
		put(data, "users", uvs(where("eventJoins", "module", module, "owner", str(ev, "id")).stream()
				.map(x -> byId("users", n(x, "user_id"))).collect(Collectors.toList()), r.me));
		for (String k : new String[]{"universities", "provinces", "areas", "keys"}) {
			if (!data.has(k)) {
				put(data, k, t(k));
			}
		}
		return data;
	}
}
