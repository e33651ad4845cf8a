/*
 * A small working replacement for the app's backend (wiki guides, promotion ping, forum, users and uploads), which
 * can't be had. The app reaches it through the JVM's http.proxyHost/http.proxyPort, so it dispatches on the request
 * path and ignores the host. It keeps its state in memory and seeds categories, guides, the ping answer and a few
 * forum threads from data.json. Its handler below names every call it answers.
 */
package backend;

import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.*;
import java.net.*;
import java.nio.file.Files;
import java.util.*;
import java.util.function.ToLongFunction;
import java.util.regex.*;
import java.util.zip.*;

import javax.imageio.ImageIO;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

/** The backend the app talks to: one HTTP server on 127.0.0.1 with its state in memory. */
public class BackendServer {
	private static final String WIKI = "http://app.wiki.example", UP = "http://uploads.example/uploads/";
	private static BackendServer instance;

	/** A forum thread or a comment. */
	private static class Post {
		int id, diggs, reports, width, height, parent;
		String ucode, detail, pic = "";
		long time;
		final List<Post> comments = new ArrayList<>();
	}

	private final HttpServer http;
	private final JsonObject data, ping;
	private final JsonArray guides;
	private final Map<String, String[]> users = new LinkedHashMap<>(); // ucode -> {nickname, avatar file}
	private final Map<Integer, Post> threads = new LinkedHashMap<>(), comments = new HashMap<>();
	private final Map<String, byte[]> uploads = new HashMap<>();
	private final List<String> requests = new ArrayList<>();
	private int nextId = 1;

	/** Starts the server once (per class loader) and points the JVM's HTTP proxy at it. */
	public static synchronized BackendServer start() {
		try {
			if (instance == null) instance = new BackendServer();
		} catch (IOException e) {
			throw new IllegalStateException("backend can't start", e);
		}
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(instance.port()));
		return instance;
	}

	private BackendServer() throws IOException {
		File f = new File(System.getProperty("basedir", "."), "stubs/server/backend/data.json");
		try (Reader r = new InputStreamReader(Files.newInputStream(f.toPath()), UTF_8)) {
			data = JsonParser.parseReader(r).getAsJsonObject();
		}
		ping = data.getAsJsonObject("ping");
		for (JsonElement e : ping.getAsJsonArray("neitui_list")) {
			String u = e.getAsJsonObject().get("thumb_url").getAsString();
			png(u.substring(u.lastIndexOf('/') + 1), 64);
		}
		guides = data.getAsJsonArray("guides");
		for (int i = 1; i <= guides.size(); i++) png("thumb_" + i + ".png", 64);
		long now = now();
		for (JsonElement e : data.getAsJsonArray("threads")) {
			JsonArray t = e.getAsJsonArray();
			Post p = post(seed(t.get(0).getAsString()), t.get(3).getAsString(), now - t.get(1).getAsLong() * 3600);
			p.diggs = t.get(2).getAsInt();
			threads.put(p.id, p);
			for (JsonElement c : t.get(4).getAsJsonArray()) {
				JsonArray a = c.getAsJsonArray();
				comment(p, post(seed(a.get(0).getAsString()), a.get(1).getAsString(), p.time + 600 * (p.comments.size() + 1)));
			}
		}
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		http.createContext("/", this::handle);
		http.start();
	}

	public int port() {
		return http.getAddress().getPort();
	}

	/** The live ping.php answer: a test may edit it. */
	public JsonObject ping() {
		return ping;
	}

	/** The live cat_list.php categories ({cat_id, title} each): a test may edit them. */
	public JsonArray categories() {
		return data.getAsJsonArray("categories");
	}

	/** The guide requests received so far (their details). */
	public synchronized List<String> guideRequests() {
		return new ArrayList<>(requests);
	}

	private synchronized void handle(HttpExchange x) throws IOException {
		int code = 200;
		String type = "application/json; charset=utf-8";
		byte[] body;
		try {
			String path = x.getRequestURI().getPath();
			Map<String, String> q = form(x.getRequestURI().getRawQuery());
			Map<String, byte[]> files = new HashMap<>();
			if ("POST".equals(x.getRequestMethod())) {
				byte[] b = x.getRequestBody().readAllBytes();
				String ct = String.valueOf(x.getRequestHeaders().getFirst("Content-Type"));
				Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(ct);
				if (ct.startsWith("multipart/form-data") && m.find()) multipart(b, m.group(1), q, files);
				else q.putAll(form(new String(b, UTF_8)));
			}
			if (path.startsWith("/uploads/")) {
				body = uploads.get(path.substring(9));
				type = String.valueOf(URLConnection.guessContentTypeFromName(path)).replace("null", "application/octet-stream");
				if (body == null) {
					code = 404;
					body = new byte[0];
				}
			} else if (path.equals("/wiki_apps/page.php")) {
				type = "text/html; charset=utf-8";
				JsonArray g = guide(q.get("serial"));
				body = (g == null ? "<html><body><h1>Guide not found</h1></body></html>"
						: "<html><head><meta charset=\"utf-8\"><title>" + esc(g, 1) + "</title></head><body><h1>" + esc(g, 1)
						+ "</h1><p><i>" + esc(g, 3) + ", " + esc(g, 4) + "</i></p><p>" + esc(g, 2) + "</p></body></html>").getBytes(UTF_8);
				if (g == null) code = 404;
			} else {
				JsonObject o = api(path, q, files);
				if (o == null) {
					code = 404;
					o = status(0);
				}
				body = o.toString().getBytes(UTF_8);
			}
		} catch (RuntimeException e) {
			code = 400;
			body = status(0).toString().getBytes(UTF_8);
		}
		x.getResponseHeaders().set("Content-Type", type);
		x.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		if (body.length > 0) x.getResponseBody().write(body);
		x.close();
	}

	private JsonObject api(String path, Map<String, String> q, Map<String, byte[]> files) {
		String ucode = s(q, "ucode"), detail = s(q, "detail");
		String[] user = users.get(ucode);
		switch (path) {
		case "/wiki_apps/cat_list.php": {
			JsonArray list = new JsonArray();
			for (JsonElement e : data.getAsJsonArray("categories")) {
				JsonObject c = new JsonObject();
				c.addProperty("cat_title", e.getAsJsonArray().get(1).getAsString());
				c.addProperty("cat_id", e.getAsJsonArray().get(0).getAsString());
				c.addProperty("app_id", data.get("app_id").getAsString());
				list.add(c);
			}
			JsonObject o = status(1);
			o.add("list", list);
			return o;
		}
		case "/wiki_apps/guide_list.php":
		case "/wiki_apps/search.php":
		case "/gonglue_xilie/search_guides.php": {
			String cat = s(q, "cat_id"), key = s(q, "keyword").trim().toLowerCase(Locale.ROOT);
			boolean search = !path.endsWith("guide_list.php");
			List<JsonObject> found = new ArrayList<>();
			for (int i = 0; i < guides.size(); i++) {
				JsonArray g = guides.get(i).getAsJsonArray();
				if (search ? !key.isEmpty() && (g.get(1).getAsString().toLowerCase(Locale.ROOT).contains(key)
						|| g.get(2).getAsString().toLowerCase(Locale.ROOT).contains(key)) : g.get(0).getAsString().equals(cat))
					found.add(guideJson(i + 1, g));
			}
			return page(found, q, false);
		}
		case "/gonglue_xilie/ping.php":
			return ping;
		case "/gonglue_xilie/request_guide.php":
			if (detail.trim().isEmpty()) return status(0);
			requests.add(detail);
			return status(1);
		case "/taolunqu/proc/create_a_user.php": {
			if (ucode.isEmpty() || "-1".equals(ucode)) return status(0);
			if (user == null) {
				JsonArray n = data.getAsJsonArray("nicknames");
				user = user(ucode, n.get(users.size() % n.size()).getAsString() + (100 + users.size()));
			}
			JsonObject o = status(1);
			o.addProperty("nickname", user[0]);
			return o;
		}
		case "/taolunqu/proc/thread_list.php": {
			String t = s(q, "type");
			ToLongFunction<Post> key = "hot".equals(t) ? p -> p.diggs : "trending".equals(t) ? p -> p.comments.size() : p -> p.time;
			return page(sorted(threads.values(), key, true), q, true);
		}
		case "/taolunqu/proc/comment_list.php": {
			Post t = threads.get(num(q.get("thread_id")));
			if (t == null) {
				JsonObject o = status(0);
				o.add("list", new JsonArray());
				return o;
			}
			ToLongFunction<Post> key = "hot".equals(q.get("type")) ? p -> p.diggs : p -> p.time;
			return page(sorted(t.comments, key, false), q, true);
		}
		case "/taolunqu/proc/post_a_thread.php": {
			if (user == null || detail.length() <= 5) return status(0);
			Post p = post(ucode, detail, now());
			if (files.get("pic") != null) p.pic = store(files.get("pic"), q.get("pic.filename"), p);
			threads.put(p.id, p);
			JsonObject o = status(1);
			o.addProperty("thread_id", String.valueOf(p.id));
			return o;
		}
		case "/taolunqu/proc/post_a_comment.php": {
			Post t = threads.get(num(q.get("thread_id")));
			if (t == null || user == null || detail.length() <= 5) return status(0);
			Post c = post(ucode, detail, now());
			c.parent = comments.containsKey(num(q.get("parent"))) ? num(q.get("parent")) : 0;
			comment(t, c);
			return status(1);
		}
		case "/taolunqu/proc/ding_thread.php":
			return bump(threads.get(num(q.get("thread_id"))), false);
		case "/taolunqu/proc/ding_comment.php":
			return bump(comments.get(num(q.get("comment_id"))), false);
		case "/taolunqu/proc/report.php":
			return bump(q.containsKey("comment_id") ? comments.get(num(q.get("comment_id"))) : threads.get(num(q.get("thread_id"))), true);
		case "/love_start/tattoo/a_user.php": {
			if (user == null) return status(0);
			JsonObject o = status(1), u = new JsonObject();
			u.addProperty("nickname", user[0]);
			u.addProperty("avatar", "/uploads/" + user[1]);
			o.add("the_user", u);
			return o;
		}
		case "/love_start/tattoo/edit_user.php":
			if (user == null) return status(0);
			if (!s(q, "nickname").trim().isEmpty()) user[0] = s(q, "nickname").trim();
			if (files.get("pic") != null) user[1] = store(files.get("pic"), q.get("pic.filename"), null);
			return status(1);
		default:
			return null;
		}
	}

	private JsonArray guide(String serial) {
		int i = num(serial);
		return i >= 1 && i <= guides.size() ? guides.get(i - 1).getAsJsonArray() : null;
	}

	/** A guide row: serial, title, thumbnail, counts, date, author and page. */
	private JsonObject guideJson(int serial, JsonArray g) {
		JsonObject o = new JsonObject();
		o.addProperty("serial", String.valueOf(serial));
		o.addProperty("title", g.get(1).getAsString());
		o.addProperty("thu_path", WIKI + "/uploads/thumb_" + serial + ".png");
		o.addProperty("favorites", g.get(6).getAsString());
		o.addProperty("likes", g.get(5).getAsString());
		o.addProperty("create_time", g.get(4).getAsString());
		o.addProperty("nickname", g.get(3).getAsString());
		o.addProperty("avatar", WIKI + "/uploads/" + users.get(seed(g.get(3).getAsString()))[1]);
		o.addProperty("url", WIKI + "/wiki_apps/page.php?serial=" + serial);
		return o;
	}

	/** A thread (full URLs for avatar and thumb, with its comment count) or a comment ("/uploads/" paths). */
	private JsonObject postJson(Post p, boolean thread) {
		String[] u = users.get(p.ucode);
		String up = thread ? UP : "/uploads/";
		JsonObject o = new JsonObject();
		o.addProperty("id", String.valueOf(p.id));
		o.addProperty("nickname", u[0]);
		o.addProperty("avatar", up + u[1]);
		o.addProperty("create_time", String.valueOf(p.time));
		o.addProperty("detail", p.detail);
		o.addProperty("thumb", p.pic.isEmpty() ? "" : up + p.pic);
		o.addProperty("pic", p.pic.isEmpty() ? "" : "/uploads/" + p.pic);
		o.addProperty("width", String.valueOf(p.width));
		o.addProperty("height", String.valueOf(p.height));
		if (thread) o.addProperty("comments", String.valueOf(p.comments.size()));
		o.addProperty("diggs", String.valueOf(p.diggs));
		return o;
	}

	private List<JsonObject> sorted(Iterable<Post> posts, ToLongFunction<Post> key, boolean thread) {
		List<Post> list = new ArrayList<>();
		posts.forEach(list::add);
		list.sort(Comparator.comparingLong(key).thenComparingInt((Post p) -> p.id).reversed());
		List<JsonObject> out = new ArrayList<>();
		for (Post p : list) out.add(postJson(p, thread));
		return out;
	}

	/** Page N (10 rows); forum lists always have status 1 and has_next, guide lists status 0 when empty. */
	private static JsonObject page(List<JsonObject> all, Map<String, String> q, boolean forum) {
		int from = Math.min(all.size(), (Math.max(1, num(q.get("page"))) - 1) * 10), to = Math.min(all.size(), from + 10);
		JsonArray list = new JsonArray();
		all.subList(from, to).forEach(list::add);
		JsonObject o = status(forum || list.size() > 0 ? 1 : 0);
		if (forum) o.addProperty("has_next", to < all.size() ? 1 : 0);
		o.add("list", list);
		return o;
	}

	private Post post(String ucode, String detail, long time) {
		Post p = new Post();
		p.id = nextId++;
		p.ucode = ucode;
		p.detail = detail;
		p.time = time;
		return p;
	}

	private void comment(Post thread, Post c) {
		thread.comments.add(c);
		comments.put(c.id, c);
	}

	private static JsonObject bump(Post p, boolean report) {
		if (p == null) return status(0);
		if (report) p.reports++;
		else p.diggs++;
		return status(1);
	}

	/** The seeded user of a nickname (guide authors and seeded posters); returns its ucode. */
	private String seed(String nickname) {
		user("seed-" + nickname, nickname);
		return "seed-" + nickname;
	}

	private String[] user(String ucode, String nickname) {
		return users.computeIfAbsent(ucode, k -> new String[] {nickname, png("avatar_" + (users.size() + 1) + ".png", 48)});
	}

	/** Stores an uploaded file under a new name (keeping a short extension) and notes a picture's size. */
	private String store(byte[] b, String filename, Post p) {
		String ext = filename == null ? "" : filename.substring(filename.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
		String name = "pic_" + (uploads.size() + 1) + "." + (ext.matches("[a-z0-9]{1,4}") ? ext : "png");
		uploads.put(name, b);
		try {
			BufferedImage im = ImageIO.read(new ByteArrayInputStream(b));
			if (p != null && im != null) {
				p.width = im.getWidth();
				p.height = im.getHeight();
			}
		} catch (IOException e) {
			// not a picture ImageIO reads: its size stays 0
		}
		return name;
	}

	/** Makes (once) a solid-colour square PNG of the given size under the name, its colour from the name. */
	private String png(String name, int size) {
		uploads.computeIfAbsent(name, n -> {
			int rgb = 0x404040 + (n.hashCode() & 0x7f7f7f);
			byte[] row = new byte[1 + size * 3], raw = new byte[row.length * size];
			for (int i = 1; i < row.length; i++) row[i] = (byte) (rgb >> (16 - 8 * ((i - 1) % 3)));
			for (int y = 0; y < size; y++) System.arraycopy(row, 0, raw, y * row.length, row.length);
			try {
				ByteArrayOutputStream z = new ByteArrayOutputStream(), out = new ByteArrayOutputStream();
				try (DeflaterOutputStream d = new DeflaterOutputStream(z)) {
					d.write(raw);
				}
				ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
				DataOutputStream h = new DataOutputStream(ihdr);
				h.writeInt(size);
				h.writeInt(size);
				h.write(new byte[] {8, 2, 0, 0, 0});
				out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
				chunk(out, "IHDR", ihdr.toByteArray());
				chunk(out, "IDAT", z.toByteArray());
				chunk(out, "IEND", new byte[0]);
				return out.toByteArray();
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		});
		return name;
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] b) throws IOException {
		DataOutputStream d = new DataOutputStream(out);
		CRC32 crc = new CRC32();
		crc.update(type.getBytes(ISO_8859_1));
		crc.update(b);
		d.writeInt(b.length);
		d.writeBytes(type);
		d.write(b);
		d.writeInt((int) crc.getValue());
	}

	/** Reads multipart/form-data: text fields into q, file parts into files (their file name as q["name.filename"]). */
	private static void multipart(byte[] b, String boundary, Map<String, String> q, Map<String, byte[]> files) {
		byte[] sep = ("--" + boundary).getBytes(ISO_8859_1), crlf2 = "\r\n\r\n".getBytes(ISO_8859_1);
		int i = indexOf(b, sep, 0);
		while (i >= 0 && i + sep.length + 1 < b.length && b[i + sep.length] != '-') {
			int head = indexOf(b, crlf2, i), next = head < 0 ? -1 : indexOf(b, sep, head);
			if (next < 0) return;
			String h = new String(b, i + sep.length, head - i - sep.length, UTF_8);
			byte[] content = Arrays.copyOfRange(b, head + 4, Math.max(head + 4, next - 2));
			String name = attr(h, "name"), file = attr(h, "filename");
			if (name != null && file == null) q.put(name, new String(content, UTF_8));
			else if (name != null) {
				files.put(name, content);
				q.put(name + ".filename", file);
			}
			i = next;
		}
	}

	private static String attr(String header, String key) {
		Matcher m = Pattern.compile("\\b" + key + "=\"([^\"]*)\"").matcher(header);
		return m.find() ? m.group(1) : null;
	}

	private static int indexOf(byte[] b, byte[] p, int from) {
		outer:
		for (int i = from; i <= b.length - p.length; i++) {
			for (int j = 0; j < p.length; j++) if (b[i + j] != p[j]) continue outer;
			return i;
		}
		return -1;
	}

	private static Map<String, String> form(String raw) {
		Map<String, String> m = new HashMap<>();
		if (raw != null) for (String kv : raw.split("&")) {
			int e = kv.indexOf('=');
			if (!kv.isEmpty()) m.put(decode(e < 0 ? kv : kv.substring(0, e)), e < 0 ? "" : decode(kv.substring(e + 1)));
		}
		return m;
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, UTF_8);
		} catch (IllegalArgumentException e) {
			return s;
		}
	}

	private static String s(Map<String, String> q, String key) {
		String v = q.get(key);
		return v == null ? "" : v;
	}

	private static int num(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (RuntimeException e) {
			return -1;
		}
	}

	private static String esc(JsonArray g, int i) {
		return g.get(i).getAsString().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static long now() {
		return System.currentTimeMillis() / 1000;
	}

	private static JsonObject status(int status) {
		JsonObject o = new JsonObject();
		o.addProperty("status", status);
		return o;
	}
}
