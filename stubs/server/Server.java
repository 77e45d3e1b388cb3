/*
 * Stand-in for the islamap backend API and for Google's Places (nearby search, details) and
 * Directions (XML) web services. It keeps its state in memory (users and their oauth keys, places,
 * photos, likes, dislikes, favourites, reviews, reports, follows, devices, notifications), lists a few
 * Facebook friends who have no account yet as every user's friends, and serves
 * the same handler over HTTP on port 80 and HTTPS on port 443, whatever the Host header.
 * Each user gets a generated picture, and a place whose strictness is "1" (Halal Location) shows the
 * certificate of one halal certification body, whose logo is generated too.
 * Run: java Server.java <keys-dir> [data-dir]
 *   keys-dir holds server.p12 (PKCS12, password "changeit"); data-dir holds sections.json and
 *   poi.json and defaults to the parent of keys-dir.
 */
import com.sun.net.httpserver.*;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.KeyStore;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.Executors;
import javax.imageio.ImageIO;
import javax.net.ssl.*;

public class Server {

	@SuppressWarnings("serial")
	static class Fail extends RuntimeException {
		final int code;
		Fail(int code, String msg) { super(msg); this.code = code; }
	}

	record Resp(int code, String type, byte[] body) {}

	static class User {
		int id;
		String email, password, first = "", last = "", religion = "", country = "", strictness = "",
				region = "", stayCountry = "", stayRegion = "", isfb = "0";
		Set<Integer> follows = new LinkedHashSet<>();
		List<String> notified = new ArrayList<>();
	}

	static class Place {
		int id;
		User by;
		Map<String, Object> d;
		double lat, lon;
		String created, updated;
		List<String> photos = new ArrayList<>();
		Set<Integer> likes = new HashSet<>(), dislikes = new HashSet<>(), favs = new HashSet<>();
		List<Map<String, Object>> reviews = new ArrayList<>();
	}

	static final Map<Integer, User> users = new LinkedHashMap<>();
	static final Map<String, User> sessions = new HashMap<>();
	static final Map<Integer, Place> places = new LinkedHashMap<>();
	static final Map<String, byte[]> images = new HashMap<>();
	static final List<Map<String, Object>> notifications = new ArrayList<>(), reports = new ArrayList<>();
	static final Map<String, Map<String, Object>> devices = new LinkedHashMap<>();
	// the stand-in for Facebook's friend graph: friends (id, name, email) of every user; those with no
	// account here are listed with an empty status, to be invited
	static final String[][] FACEBOOK_FRIENDS = { { "100004211", "Aminah Yusof", "aminah.yusof@fb.example" },
			{ "100007388", "Farid Hamzah", "farid.hamzah@fb.example" } };
	static Map<String, Object> sections;
	static List<Object> poi;

	@SuppressWarnings("unchecked")
	public static void main(String[] args) throws Exception {
		Path keys = Paths.get(args[0]).toAbsolutePath();
		Path data = args.length > 1 ? Paths.get(args[1]) : keys.getParent();
		sections = (Map<String, Object>) parse(Files.readString(data.resolve("sections.json")));
		poi = (List<Object>) parse(Files.readString(data.resolve("poi.json")));
		images.put("organization/halal.png", png(0x02a187));
		char[] pw = "changeit".toCharArray();
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = Files.newInputStream(keys.resolve("server.p12"))) {
			ks.load(in, pw);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, pw);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		InetAddress lo = InetAddress.getLoopbackAddress();
		HttpServer http = HttpServer.create(new InetSocketAddress(lo, 80), 0);
		HttpsServer https = HttpsServer.create(new InetSocketAddress(lo, 443), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		for (HttpServer s : new HttpServer[] { http, https }) {
			s.createContext("/", Server::handle);
			s.setExecutor(Executors.newCachedThreadPool());
			s.start();
		}
	}

	static void handle(HttpExchange ex) throws IOException {
		Resp r;
		try {
			URI uri = ex.getRequestURI();
			String path = uri.getPath();
			String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			Map<String, String> p = new HashMap<>();
			form(uri.getRawQuery(), p);
			if (!path.equals("/api/place/create/json") && !path.equals("/api/place/upload/json"))
				form(body, p);
			synchronized (Server.class) {
				r = route(path, p, body);
			}
		} catch (Fail f) {
			r = json(f.code, obj("error", f.getMessage()));
		} catch (Exception e) {
			e.printStackTrace();
			r = json(500, obj("error", String.valueOf(e)));
		}
		ex.getResponseHeaders().set("Content-Type", r.type());
		ex.sendResponseHeaders(r.code(), r.body().length == 0 ? -1 : r.body().length);
		try (OutputStream o = ex.getResponseBody()) {
			o.write(r.body());
		}
	}

	static Resp route(String path, Map<String, String> p, String body) {
		if (path.matches("/images/(places|users|organization)/.+")) {
			byte[] b = images.get(path.substring(8));
			if (b == null) throw new Fail(404, "Image not found");
			return new Resp(200, b.length > 0 && b[0] == (byte) 0x89 ? "image/png" : "image/jpeg", b);
		}
		switch (path) {
		// No key parameter is checked on the Google paths here, whereas Google's web services
		// answer a request without a valid key with REQUEST_DENIED.
		case "/maps/api/place/nearbysearch/json": return json(200, nearby(p));
		case "/maps/api/place/details/json": return json(200, poiDetails(p.get("reference")));
		case "/maps/api/directions/xml":
			return new Resp(200, "application/xml; charset=UTF-8",
					directions(p.get("origin"), p.get("destination")).getBytes(StandardCharsets.UTF_8));
		case "/api/user/login/json": return json(200, login(p));
		case "/api/user/register/json": return json(200, register(p));
		case "/api/user/forgotpassword/json":
			if (byEmail(p.get("email")) == null) throw new Fail(404, "Email not registered");
			return json(200, obj("message", "Password reset instructions were sent to " + p.get("email")));
		case "/api/device/register/json":
			if (blank(p.get("email"))) throw new Fail(400, "Email is required");
			devices.put(p.get("device_id"), obj("device_type", p.get("device_type"), "email", p.get("email"),
					"device_token", p.get("device_token")));
			return json(200, obj("message", "Device registered"));
		}
		if (!path.startsWith("/api/")) throw new Fail(404, "Not found");
		User u = sessions.get(p.get("oauth_key"));
		if (u == null) throw new Fail(401, "Invalid oauth key");
		return json(200, api(path, u, p, body));
	}

	static Object api(String path, User u, Map<String, String> p, String body) {
		switch (path) {
		case "/api/user/json": return userJson(u);
		case "/api/user/listfriend/json": {
			List<Object> l = new ArrayList<>();
			for (User o : users.values())
				if (o != u) l.add(obj("id", o.id, "name", name(o), "status",
						u.follows.contains(o.id) ? "Following" : "Not Following"));
			for (String[] f : FACEBOOK_FRIENDS)
				if (byEmail(f[2]) == null) l.add(obj("id", f[0], "name", f[1], "status", ""));
			return obj("friends", l);
		}
		case "/api/user/isfollowing/json": return obj("isfollowing", u.follows.contains(target(p).id));
		case "/api/user/follow/json": {
			User t = target(p);
			u.follows.add(t.id);
			return obj("message", "You are now following " + name(t));
		}
		case "/api/user/unfollow/json": {
			User t = target(p);
			u.follows.remove(t.id);
			return obj("message", "You no longer follow " + name(t));
		}
		case "/api/place/search/json": return search(u, p);
		case "/api/place/detail/json": return detail(place(p.get("id")));
		case "/api/place/like/json": {
			Place pl = place(p.get("place_id"));
			pl.likes.add(u.id);
			return obj("like_count", pl.likes.size());
		}
		case "/api/place/dislike/json": {
			Place pl = place(p.get("place_id"));
			pl.dislikes.add(u.id);
			return obj("dislike_count", pl.dislikes.size());
		}
		case "/api/place/favourite/json": {
			Place pl = place(p.get("place_id"));
			pl.favs.add(u.id);
			return obj("fav_count", pl.favs.size());
		}
		case "/api/place/review/json": {
			Place pl = place(p.get("place_id"));
			double v;
			try {
				v = Double.parseDouble(p.get("review"));
			} catch (Exception e) {
				throw new Fail(400, "Invalid review value");
			}
			pl.reviews.add(obj("review_detail", p.getOrDefault("comment", ""), "name", name(u), "religion",
					"1".equals(u.religion) ? "Moslem" : "Non-Moslem", "review_registerdate", now(), "review_value", v));
			return obj("rating", rating(pl));
		}
		case "/api/place/list_review/json": return obj("review_list", place(p.get("place_id")).reviews);
		case "/api/place/report/json": {
			Place pl = place(p.get("place_id"));
			reports.add(obj("place_id", pl.id, "user", u.id, "report", p.get("report"), "date", now()));
			return obj("message", "Report received");
		}
		case "/api/place/list/json": {
			User t = target(p);
			String c = p.get("category");
			List<Object> l = new ArrayList<>();
			for (Place pl : places.values())
				if ("0".equals(c) && pl.favs.contains(t.id) || "1".equals(c) && t.follows.contains(pl.by.id)
						|| "2".equals(c) && pl.by.follows.contains(t.id))
					l.add(item(pl));
			return obj("place_list", l);
		}
		case "/api/place/section/json": return obj("section", sections.getOrDefault(p.get("category"), List.of()));
		case "/api/place/create/json": return obj("place_id", create(u, body).id);
		case "/api/place/upload/json": {
			Place pl = place(p.get("place_id"));
			byte[] img;
			try {
				img = Base64.getMimeDecoder().decode(body.trim());
			} catch (IllegalArgumentException e) {
				img = new byte[0];
			}
			if (img.length == 0) throw new Fail(400, "No image data");
			String f = "p" + pl.id + "_" + (pl.photos.size() + 1) + ".jpg";
			images.put("places/" + f, img);
			pl.photos.add(f);
			return obj("message", "Photo uploaded", "photo", f);
		}
		case "/api/place/notify/json": {
			StringBuilder html = new StringBuilder("<html><body><h3>Places near you</h3><ul>");
			for (String id : p.getOrDefault("place_id", "").split(",")) {
				Place pl = places.get(toInt(id.trim()));
				if (pl == null) continue;
				u.notified.add(id.trim());
				html.append("<li>").append(esc(str(pl.d, "place_name"))).append(", ")
						.append(esc(str(pl.d, "place_address"))).append("</li>");
			}
			int id = notifications.size() + 1;
			notifications.add(obj("id", id, "user", u.id, "title", "Places near you",
					"message", html.append("</ul></body></html>").toString()));
			return obj("message", "Notification sent", "notification_id", id);
		}
		case "/api/notification/json": {
			int id = toInt(p.get("id"));
			if (id < 1 || id > notifications.size()) throw new Fail(404, "Notification not found");
			Map<String, Object> n = notifications.get(id - 1);
			return obj("id", id, "title", n.get("title"), "message", n.get("message"));
		}
		}
		throw new Fail(404, "Not found");
	}

	// ---- users

	static Object login(Map<String, String> p) {
		String type = p.get("type"), email = p.get("email");
		User u = byEmail(email);
		if ("1".equals(type) || "2".equals(type)) {
			if (blank(email) || blank(p.get("accesstoken"))) throw new Fail(401, "Invalid access token");
			if (u == null) {
				u = newUser(email);
				u.first = email.split("@")[0];
			}
			if ("1".equals(type)) u.isfb = "1";
		} else if (u == null || u.password == null || !u.password.equals(p.get("password")))
			throw new Fail(401, "Wrong email or password");
		return session(u);
	}

	static Object register(Map<String, String> p) {
		String email = p.get("email");
		if (blank(email) || blank(p.get("password"))) throw new Fail(400, "Email and password are required");
		if (byEmail(email) != null) throw new Fail(400, "Email already registered");
		User u = newUser(email);
		u.password = p.get("password");
		u.first = p.getOrDefault("firstname", "");
		u.last = p.getOrDefault("lastname", "");
		u.religion = p.getOrDefault("religion", "");
		u.country = p.getOrDefault("country", "");
		u.strictness = p.getOrDefault("strictness", "");
		u.region = p.getOrDefault("region", "");
		u.stayCountry = p.getOrDefault("stay_country", "");
		u.stayRegion = p.getOrDefault("stay_region", "");
		return session(u);
	}

	static User newUser(String email) {
		User u = new User();
		u.id = users.size() + 1;
		u.email = email;
		users.put(u.id, u);
		images.put("users/u" + u.id + ".png", png(u.id * 0x9e3779));
		return u;
	}

	static Object session(User u) {
		String key = UUID.randomUUID().toString().replace("-", "");
		sessions.put(key, u);
		return obj("oauth_key", key, "userinfo", userJson(u));
	}

	static User byEmail(String email) {
		for (User u : users.values())
			if (u.email.equalsIgnoreCase(email)) return u;
		return null;
	}

	static User target(Map<String, String> p) {
		User t = users.get(toInt(p.get("userid")));
		if (t == null) throw new Fail(404, "User not found");
		return t;
	}

	static String name(User u) { return (u.first + " " + u.last).trim(); }

	static Map<String, Object> userJson(User u) {
		int followers = 0;
		for (User o : users.values())
			if (o.follows.contains(u.id)) followers++;
		return obj("uacc_id", u.id, "uacc_first_name", u.first, "uacc_last_name", u.last, "uacc_country", u.country,
				"uacc_region", u.region, "uacc_strictness", u.strictness,
				"uacc_email", u.email, "uacc_religion", u.religion, "uacc_isfb", u.isfb,
				"uacc_stay_country", u.stayCountry, "uacc_stay_region", u.stayRegion, "uacc_photo_40", "u" + u.id + ".png",
				"uacc_photo_80", "u" + u.id + ".png", "uacc_photo_160", "u" + u.id + ".png", "following", u.follows.size(), "follower", followers);
	}

	// ---- places

	@SuppressWarnings("unchecked")
	static Place create(User u, String body) {
		Place pl = new Place();
		try {
			pl.d = (Map<String, Object>) parse(body);
			pl.lat = Double.parseDouble(String.valueOf(pl.d.get("place_lat")));
			pl.lon = Double.parseDouble(String.valueOf(pl.d.get("place_long")));
		} catch (Exception e) {
			throw new Fail(400, "Invalid place data");
		}
		pl.id = places.size() + 1;
		pl.by = u;
		pl.created = pl.updated = now();
		places.put(pl.id, pl);
		return pl;
	}

	static Place place(String id) {
		Place pl = places.get(toInt(id));
		if (pl == null) throw new Fail(404, "Place not found");
		return pl;
	}

	static double rating(Place pl) {
		double s = 0;
		for (Map<String, Object> r : pl.reviews)
			s += (Double) r.get("review_value");
		return pl.reviews.isEmpty() ? 0 : Math.round(s / pl.reviews.size() * 10) / 10.0;
	}

	static Map<String, Object> item(Place pl) {
		return obj("place_id", pl.id, "place_name", str(pl.d, "place_name"), "place_long", pl.lon, "place_lat", pl.lat,
				"place_address", str(pl.d, "place_address"), "size_80", pl.photos.isEmpty() ? "" : pl.photos.get(0),
				"place_like", pl.likes.size(), "place_unlike", pl.dislikes.size(), "place_review", rating(pl));
	}

	static Object search(User u, Map<String, String> p) {
		String q = p.getOrDefault("query", "").trim().toLowerCase();
		double[] at = p.containsKey("location") ? latLng(p.get("location")) : null;
		double radius = p.containsKey("radius") ? Double.parseDouble(p.get("radius")) : Double.MAX_VALUE;
		List<Place> found = new ArrayList<>();
		for (Place pl : places.values()) {
			String text = (str(pl.d, "place_name") + "\n" + str(pl.d, "place_address") + "\n" + str(pl.d, "place_town"))
					.toLowerCase();
			if ("1".equals(p.get("type")) && !u.follows.contains(pl.by.id) || !text.contains(q)
					|| p.containsKey("place_id") && pl.id != toInt(p.get("place_id"))
					|| p.containsKey("category") && !p.get("category").equals(str(pl.d, "place_category"))
					|| at != null && km(at[0], at[1], pl.lat, pl.lon) > radius)
				continue;
			found.add(pl);
		}
		if (at != null && "1".equals(p.get("order_by")))
			found.sort(Comparator.comparingDouble(pl -> km(at[0], at[1], pl.lat, pl.lon)));
		List<Object> l = new ArrayList<>();
		for (Place pl : found)
			l.add(item(pl));
		return obj("place_list", l);
	}

	@SuppressWarnings("unchecked")
	static Object detail(Place pl) {
		List<List<Object>> groups = new ArrayList<>();
		for (int i = 0; i < 6; i++)
			groups.add(new ArrayList<>());
		if (pl.d.get("detail") instanceof List)
			for (Object o : (List<Object>) pl.d.get("detail")) {
				Map<String, Object> it = (Map<String, Object>) o;
				int k = toInt(String.valueOf(it.get("section_category")));
				if (k >= 0 && k < 6)
					groups.get(k).add(obj("item_description", it.get("item_description"), "value", it.get("value"),
							"item_default", "No Info"));
			}
		Map<String, Object> s = obj("place_id", pl.id, "place_long", pl.lon, "place_lat", pl.lat,
				"place_like", pl.likes.size(), "place_unlike", pl.dislikes.size(), "fav_count", pl.favs.size(),
				"place_review", rating(pl), "place_registerdate", pl.created, "place_updatedate", pl.updated);
		for (String k : new String[] { "place_name", "place_address", "place_town", "place_country", "place_telp",
				"place_email", "place_url", "place_category", "place_strict", "place_description" })
			s.put(k, pl.d.get(k));
		Object cert = "1".equals(str(pl.d, "place_strict"))
				? List.of(obj("org_name", "Halal Certification Body", "org_url", "halal.png")) : null;
		return obj("place_photo", pl.photos, "user", userJson(pl.by), "certificate", cert, "place_summary", s,
				"place_detail", obj("detail", groups));
	}

	// ---- Google Places and Directions

	@SuppressWarnings("unchecked")
	static Object nearby(Map<String, String> p) {
		double[] at;
		try {
			at = latLng(p.get("location"));
		} catch (Exception e) {
			return obj("html_attributions", List.of(), "results", List.of(), "status", "INVALID_REQUEST");
		}
		// A missing radius defaults to 1000 metres here, while Google's nearby search rejects a
		// request that has neither radius nor rankby=distance as INVALID_REQUEST.
		double radius = Double.parseDouble(p.getOrDefault("radius", "1000")) / 1000;
		String kw = p.getOrDefault("keyword", "").trim().toLowerCase();
		List<Map<String, Object>> found = new ArrayList<>();
		for (Object o : poi) {
			Map<String, Object> m = (Map<String, Object>) o;
			// The keyword is matched only as a substring of the name here, while Google matches it
			// against all the content it has indexed for a place, such as name, type and address.
			if (str(m, "name").toLowerCase().contains(kw) && dist(at, m) <= radius) found.add(m);
		}
		// Matches always come nearest first and all of them in one page, whereas Google ranks by
		// prominence by default and pages results twenty at a time with a next_page_token.
		found.sort(Comparator.comparingDouble(m -> dist(at, m)));
		List<Object> l = new ArrayList<>();
		for (Map<String, Object> m : found) {
			Map<String, Object> r = obj("name", m.get("name"), "vicinity", m.get("street") + ", " + m.get("city"),
					"geometry", obj("location", obj("lat", m.get("lat"), "lng", m.get("lng"))), "rating", m.get("rating"),
					"types", m.get("types"), "reference", m.get("reference"));
			if (m.containsKey("open_now")) r.put("opening_hours", obj("open_now", m.get("open_now")));
			l.add(r);
		}
		return obj("html_attributions", List.of(), "results", l, "status", l.isEmpty() ? "ZERO_RESULTS" : "OK");
	}

	@SuppressWarnings("unchecked")
	static Object poiDetails(String ref) {
		for (Object o : poi) {
			Map<String, Object> m = (Map<String, Object>) o;
			if (m.get("reference").equals(ref))
				return obj("html_attributions", List.of(), "result", obj("name", m.get("name"),
						"formatted_address", m.get("street") + ", " + m.get("city") + ", " + m.get("country"),
						"vicinity", m.get("street") + ", " + m.get("city"),
						"geometry", obj("location", obj("lat", m.get("lat"), "lng", m.get("lng"))),
						"international_phone_number", m.get("phone"), "website", m.get("website"), "reference", ref),
						"status", "OK");
		}
		return obj("html_attributions", List.of(), "status", ref == null ? "INVALID_REQUEST" : "NOT_FOUND");
	}

	/** A route of up to three straight steps: half the way north/south, all the way east/west, the rest north/south. */
	static String directions(String origin, String destination) {
		double[] a, b;
		try {
			// Only "lat,lng" pairs are accepted, so an address or place ID that Google's
			// Directions service would geocode gives NOT_FOUND here.
			a = latLng(origin);
			b = latLng(destination);
		} catch (Exception e) {
			return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<DirectionsResponse><status>NOT_FOUND</status></DirectionsResponse>\n";
		}
		if (a[0] == b[0] && a[1] == b[1])
			return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<DirectionsResponse><status>ZERO_RESULTS</status></DirectionsResponse>\n";
		double midLat = (a[0] + b[0]) / 2;
		double[][] corners = { a, { midLat, a[1] }, { midLat, b[1] }, b };
		StringBuilder steps = new StringBuilder();
		List<double[]> all = new ArrayList<>();
		all.add(a);
		double total = 0;
		for (int i = 0; i < 3; i++) {
			double[] s = corners[i], e = corners[i + 1];
			if (s[0] == e[0] && s[1] == e[1]) continue;
			List<double[]> pts = new ArrayList<>();
			for (int k = 0; k <= 4; k++)
				pts.add(new double[] { s[0] + (e[0] - s[0]) * k / 4, s[1] + (e[1] - s[1]) * k / 4 });
			all.addAll(pts.subList(1, pts.size()));
			double m = km(s[0], s[1], e[0], e[1]) * 1000;
			total += m;
			String dir = s[0] == e[0] ? (e[1] > s[1] ? "east" : "west") : (e[0] > s[0] ? "north" : "south");
			steps.append("<step><travel_mode>DRIVING</travel_mode>").append(loc("start_location", s))
					.append(loc("end_location", e)).append("<polyline><points>").append(encode(pts))
					.append("</points></polyline>").append(measures(m)).append("<html_instructions>Head &lt;b&gt;")
					.append(dir).append("&lt;/b&gt;</html_instructions></step>");
		}
		// start_address and end_address only echo the coordinates, where Google gives the address
		// found by reverse geocoding the start and end locations.
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<DirectionsResponse><status>OK</status><route>"
				+ "<summary>Stand-in route</summary><leg>" + steps + measures(total) + loc("start_location", a)
				+ loc("end_location", b) + "<start_address>" + a[0] + "," + a[1] + "</start_address><end_address>" + b[0]
				+ "," + b[1] + "</end_address></leg><copyrights>Stand-in data</copyrights><overview_polyline><points>"
				+ encode(all) + "</points></overview_polyline><bounds>"
				+ loc("southwest", new double[] { Math.min(a[0], b[0]), Math.min(a[1], b[1]) })
				+ loc("northeast", new double[] { Math.max(a[0], b[0]), Math.max(a[1], b[1]) })
				+ "</bounds></route></DirectionsResponse>\n";
	}

	static String loc(String tag, double[] p) {
		return "<" + tag + "><lat>" + p[0] + "</lat><lng>" + p[1] + "</lng></" + tag + ">";
	}

	/** Duration at 40 km/h and distance, in metres and seconds with Google's text forms. */
	static String measures(double m) {
		long sec = Math.round(m * 0.09), min = Math.max(1, Math.round(sec / 60.0));
		return "<duration><value>" + sec + "</value><text>" + min + (min == 1 ? " min" : " mins")
				+ "</text></duration><distance><value>" + Math.round(m) + "</value><text>"
				+ (m < 1000 ? Math.round(m) + " m" : Math.round(m / 100) / 10.0 + " km") + "</text></distance>";
	}

	/** The standard encoded polyline algorithm (1e5 precision). */
	static String encode(List<double[]> pts) {
		StringBuilder sb = new StringBuilder();
		long pLat = 0, pLng = 0;
		for (double[] pt : pts) {
			long lat = Math.round(pt[0] * 1e5), lng = Math.round(pt[1] * 1e5);
			for (long v : new long[] { lat - pLat, lng - pLng }) {
				v = v < 0 ? ~(v << 1) : v << 1;
				for (; v >= 0x20; v >>= 5)
					sb.append((char) ((0x20 | (v & 0x1f)) + 63));
				sb.append((char) (v + 63));
			}
			pLat = lat;
			pLng = lng;
		}
		return sb.toString();
	}

	// ---- small helpers

	/** A 40x40 PNG of one colour. */
	static byte[] png(int rgb) {
		BufferedImage img = new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB);
		for (int i = 0; i < 1600; i++)
			img.setRGB(i % 40, i / 40, rgb & 0xffffff);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(img, "png", out);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return out.toByteArray();
	}

	static double[] latLng(String s) {
		try {
			String[] a = s.split(",");
			return new double[] { Double.parseDouble(a[0].trim()), Double.parseDouble(a[1].trim()) };
		} catch (Exception e) {
			throw new Fail(400, "Invalid location");
		}
	}

	static double dist(double[] at, Map<String, Object> m) {
		return km(at[0], at[1], ((Number) m.get("lat")).doubleValue(), ((Number) m.get("lng")).doubleValue());
	}

	/** Haversine distance in km. */
	static double km(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
		double h = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
		return 6371 * 2 * Math.asin(Math.sqrt(h));
	}

	static int toInt(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return -1;
		}
	}

	static boolean blank(String s) { return s == null || s.trim().isEmpty(); }

	static String str(Map<String, Object> m, String k) { return m.get(k) == null ? "" : String.valueOf(m.get(k)); }

	static String esc(String s) { return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"); }

	static String now() { return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")); }

	static Map<String, Object> obj(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2)
			m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	static void form(String s, Map<String, String> p) {
		if (s == null) return;
		for (String kv : s.split("&")) {
			if (kv.isEmpty()) continue;
			int e = kv.indexOf('=');
			p.put(dec(e < 0 ? kv : kv.substring(0, e)), e < 0 ? "" : dec(kv.substring(e + 1)));
		}
	}

	static String dec(String s) {
		try {
			return URLDecoder.decode(s, StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return s;
		}
	}

	// ---- JSON

	static Resp json(int code, Object o) {
		StringBuilder sb = new StringBuilder();
		write(sb, o);
		return new Resp(code, "application/json; charset=UTF-8", sb.toString().getBytes(StandardCharsets.UTF_8));
	}

	static void write(StringBuilder sb, Object o) {
		if (o instanceof Map) {
			String sep = "{";
			for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
				sb.append(sep);
				write(sb, e.getKey().toString());
				sb.append(':');
				write(sb, e.getValue());
				sep = ",";
			}
			sb.append(sep.equals("{") ? "{}" : "}");
		} else if (o instanceof Collection) {
			String sep = "[";
			for (Object e : (Collection<?>) o) {
				sb.append(sep);
				write(sb, e);
				sep = ",";
			}
			sb.append(sep.equals("[") ? "[]" : "]");
		} else if (o instanceof String) {
			sb.append('"');
			for (char c : ((String) o).toCharArray())
				if (c == '"' || c == '\\') sb.append('\\').append(c);
				else if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
				else sb.append(c);
			sb.append('"');
		} else if (o instanceof Double && (Double) o == Math.rint((Double) o) && Math.abs((Double) o) < 1e15)
			sb.append(((Double) o).longValue());
		else
			sb.append(o);
	}

	static Object parse(String s) {
		int[] i = { 0 };
		Object v = value(s, i);
		skip(s, i);
		if (i[0] != s.length()) throw new IllegalArgumentException("JSON: trailing data at " + i[0]);
		return v;
	}

	static void skip(String s, int[] i) {
		while (i[0] < s.length() && Character.isWhitespace(s.charAt(i[0])))
			i[0]++;
	}

	static Object value(String s, int[] i) {
		skip(s, i);
		char c = s.charAt(i[0]);
		if (c == '{' || c == '[') {
			boolean isObj = c == '{';
			char end = isObj ? '}' : ']';
			Map<String, Object> m = new LinkedHashMap<>();
			List<Object> l = new ArrayList<>();
			i[0]++;
			skip(s, i);
			if (s.charAt(i[0]) == end) {
				i[0]++;
				return isObj ? m : l;
			}
			while (true) {
				if (isObj) {
					Object k = value(s, i);
					skip(s, i);
					if (!(k instanceof String) || s.charAt(i[0]++) != ':') throw new IllegalArgumentException("JSON: bad key");
					m.put((String) k, value(s, i));
				} else
					l.add(value(s, i));
				skip(s, i);
				char d = s.charAt(i[0]++);
				if (d == end) return isObj ? m : l;
				if (d != ',') throw new IllegalArgumentException("JSON: expected , at " + i[0]);
			}
		}
		if (c == '"') {
			StringBuilder sb = new StringBuilder();
			i[0]++;
			for (char d; (d = s.charAt(i[0]++)) != '"';) {
				if (d == '\\') {
					d = s.charAt(i[0]++);
					if ("bfnrt".indexOf(d) >= 0) d = "\b\f\n\r\t".charAt("bfnrt".indexOf(d));
					else if (d == 'u') {
						d = (char) Integer.parseInt(s.substring(i[0], i[0] + 4), 16);
						i[0] += 4;
					}
				}
				sb.append(d);
			}
			return sb.toString();
		}
		int j = i[0];
		while (j < s.length() && "{}[],:\"".indexOf(s.charAt(j)) < 0 && !Character.isWhitespace(s.charAt(j)))
			j++;
		String t = s.substring(i[0], j);
		i[0] = j;
		switch (t) {
		case "true": return true;
		case "false": return false;
		case "null": return null;
		}
		return t.matches("-?\\d{1,18}") ? (Object) Long.parseLong(t) : (Object) Double.parseDouble(t);
	}
}
