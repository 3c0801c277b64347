/*
 * Stand-in for the app's web backend: every call the app makes to www.tracker.example, www.foodlog.example,
 * tracker-one.example, tracker-two.example and to Google's directions and geocoding service
 * (maps.googleapis.com), served by one small HTTP server on 127.0.0.1:80 and, with a key store, HTTPS on
 * 127.0.0.1:443 (JDK only). Data lives in memory.
 *
 * Run (from the project folder):  bash stubs/server/run [JVM options]
 *   compiles this file into target/server-classes when it changed, then runs the server in the foreground.
 * Settings (JVM option, or environment variable):
 *   -Dtoken.lifetime=SECONDS (TOKEN_LIFETIME)  lifetime of a login token, default 86400
 *   -Dserver.port=PORT                          default 80
 *   -Dserver.keystore=FILE (PKCS12, password numafit)  serve HTTPS with its key too (run makes one with keytool)
 *   -Dserver.tls.port=PORT                      default 443
 *   -Dserver.data=DIR                           folder of foods.txt, plans.txt and places.txt (run sets it)
 * Log (stdout): one line per request, and "MAIL to <address>: ..." for each mail the real server would send.
 * Replies are HTTP 200 with a JSON object whose "status" ("200", "400", "401", "404", "409") tells the outcome,
 * as the app reads it; uploaded photos are served back as image bytes.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class Server {

	static final String HOST = "www.tracker.example";
	static final List<String> ACTIVITY_TYPES = List.of("Walking", "Running", "Cycling", "Swimming", "Yoga",
			"Aerobics", "Dancing", "Hiking", "Tennis", "Football");
	static final String EXPIRED = "Access token has expired. Please login again", NO_TOKEN = "Token Not found";
	static final SecureRandom RND = new SecureRandom();
	static long lifetime;
	static long seq;

	// users by id; each user is a map of its account and profile fields
	static final Map<String, Map<String, Object>> users = new HashMap<>();
	static final Map<String, String> byEmail = new HashMap<>(), byFb = new HashMap<>();
	static final Map<String, String[]> tokens = new HashMap<>(); // token -> {user id, expiry millis}
	static final Map<String, byte[]> photos = new HashMap<>();
	static final Map<String, List<Map<String, Object>>> goals = new HashMap<>(); // user id -> latest first
	static final List<Map<String, Object>> tracks = new ArrayList<>();
	static final Map<String, TreeMap<LocalDate, double[]>> days = new HashMap<>(); // steps, distance, burnt, consumed, sleep min
	static final List<Map<String, Object>> friendships = new ArrayList<>();
	static final List<Map<String, Object>> circles = new ArrayList<>(), events = new ArrayList<>();
	static final Set<String> done = new HashSet<>(); // user|activity id|date of planned activities done
	static final List<String[]> foods = new ArrayList<>(), plans = new ArrayList<>(), places = new ArrayList<>();

	public static void main(String[] args) throws Exception {
		String life = System.getProperty("token.lifetime", System.getenv().getOrDefault("TOKEN_LIFETIME", "86400"));
		lifetime = Long.parseLong(life.trim()) * 1000;
		Path dir = Path.of(System.getProperty("server.data", "stubs/server"));
		read(dir.resolve("foods.txt"), foods);
		read(dir.resolve("plans.txt"), plans);
		read(dir.resolve("places.txt"), places);
		String keystore = System.getProperty("server.keystore");
		if (keystore != null) {
			char[] pass = "numafit".toCharArray();
			KeyStore ks = KeyStore.getInstance("PKCS12");
			try (InputStream in = Files.newInputStream(Path.of(keystore))) { ks.load(in, pass); }
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(ks, pass);
			SSLContext ssl = SSLContext.getInstance("TLS");
			ssl.init(kmf.getKeyManagers(), null, null);
			HttpsServer t = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), Integer.getInteger("server.tls.port", 443)), 50);
			t.setHttpsConfigurator(new HttpsConfigurator(ssl));
			t.createContext("/", Server::handle);
			t.setExecutor(Executors.newCachedThreadPool());
			t.start();
		}
		int port = Integer.getInteger("server.port", 80);
		HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 50);
		s.createContext("/", Server::handle);
		s.setExecutor(Executors.newCachedThreadPool());
		s.start();
		System.out.println("Server on 127.0.0.1:" + port + ", token lifetime " + life.trim() + " s, " + foods.size()
				+ " foods, " + plans.size() + " plans, " + places.size() + " places");
	}

	static void read(Path f, List<String[]> into) throws IOException {
		for (String l : Files.readAllLines(f))
			if (!l.isBlank() && !l.startsWith("#")) into.add(l.split("\\|", -1));
	}

	/** A reply other than success: thrown by the checks, answered as it is. */
	static class Reply extends RuntimeException {
		final Map<String, Object> json;
		Reply(Map<String, Object> json) { super(null, null, false, false); this.json = json; }
	}

	static class Req {
		String method, host, path;
		final Map<String, String> p = new HashMap<>();
		final Map<String, byte[]> files = new HashMap<>();
		String p(String k) { String v = p.get(k); return v == null ? "" : v.trim(); }
	}

	static void handle(HttpExchange x) throws IOException {
		Req r = new Req();
		Object out;
		String text;
		try {
			r.method = x.getRequestMethod();
			r.host = String.valueOf(x.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
			r.path = x.getRequestURI().getRawPath();
			form(x.getRequestURI().getRawQuery(), StandardCharsets.UTF_8, r.p);
			body(x, r);
			synchronized (Server.class) {
				try {
					out = route(r);
				} catch (Reply e) {
					out = e.json;
				}
				text = out instanceof byte[] ? null : json(out == null ? err("404", "Not found") : out);
			}
		} catch (Exception e) {
			e.printStackTrace();
			out = err("500", "Server error: " + e);
			text = json(out);
		}
		byte[] b = text == null ? (byte[]) out : text.getBytes(StandardCharsets.US_ASCII);
		String type = text != null ? "application/json; charset=utf-8" : b.length > 0 && b[0] == (byte) 0x89 ? "image/png" : "image/jpeg";
		int code = out == null ? 404 : 200;
		System.out.println(r.method + " " + (x instanceof HttpsExchange ? "https://" : "http://") + r.host + r.path + " -> " + code
				+ (out instanceof Map<?, ?> m ? " " + m.get("status") + " " + (m.containsKey("message") ? m.get("message") : "") : ""));
		x.getResponseHeaders().set("Content-Type", type);
		x.sendResponseHeaders(code, b.length);
		try (OutputStream o = x.getResponseBody()) { o.write(b); }
	}

	// ---------------------------------------------------------------- request bodies: JSON, form, multipart

	static void body(HttpExchange x, Req r) throws IOException {
		byte[] b;
		try (InputStream in = x.getRequestBody()) { b = in.readAllBytes(); }
		if (b.length == 0) return;
		String type = String.valueOf(x.getRequestHeaders().getFirst("Content-Type"));
		Matcher cs = Pattern.compile("charset=\"?([\\w.-]+)", Pattern.CASE_INSENSITIVE).matcher(type);
		Charset charset = cs.find() ? Charset.forName(cs.group(1)) : StandardCharsets.UTF_8;
		Matcher bd = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
		String text = new String(b, charset).trim();
		if (type.toLowerCase().startsWith("multipart/") && bd.find()) {
			multipart(b, bd.group(1), r);
		} else if (text.startsWith("{")) {
			Object o = new Parser(text).value();
			for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet())
				if (e.getValue() instanceof String v) r.p.put((String) e.getKey(), v);
		} else {
			form(text, charset, r.p);
		}
	}

	static void form(String s, Charset cs, Map<String, String> into) {
		if (s == null) return;
		for (String kv : s.split("&")) {
			if (kv.isEmpty()) continue;
			int i = kv.indexOf('=');
			into.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), cs), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), cs));
		}
	}

	static void multipart(byte[] b, String boundary, Req r) {
		byte[] sep = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int at = find(b, sep, 0);
		while (at >= 0) {
			int start = at + sep.length + 2, next = find(b, sep, start);
			if (next < 0) break;
			int head = find(b, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			String h = new String(b, start, Math.max(0, head - start), StandardCharsets.UTF_8);
			Matcher n = Pattern.compile("name=\"([^\"]*)\"").matcher(h), f = Pattern.compile("filename=\"([^\"]*)\"").matcher(h);
			if (head > 0 && head < next && n.find()) {
				byte[] v = Arrays.copyOfRange(b, head + 4, next - 2);
				if (f.find()) r.files.put(n.group(1), v);
				else r.p.put(n.group(1), new String(v, StandardCharsets.UTF_8));
			}
			at = next;
		}
	}

	static int find(byte[] b, byte[] s, int from) {
		outer:
		for (int i = Math.max(0, from); i <= b.length - s.length; i++) {
			for (int j = 0; j < s.length; j++)
				if (b[i + j] != s[j]) continue outer;
			return i;
		}
		return -1;
	}

	// ---------------------------------------------------------------- routes

	static Object route(Req r) {
		String p = r.path;
		switch (p) {
		case "/api/oauth/signup": return signup(r);
		case "/api/oauth/forgot_password": return forgot(r);
		case "/api/oauth/login": return login(r);
		case "/api/oauth/fb_login": return fbLogin(r);
		case "/api/oauth/logout": auth(r); tokens.remove(r.p("token")); return ok("Logged out successfully", map());
		case "/api/user/profile": return saveProfile(r);
		case "/api/goals/create": return saveGoal(r);
		case "/api/goals": return ok("Goals", goals.get(id(auth(r))));
		case "/api/track/create": return track(r);
		case "/api/track/load": return load(r);
		case "/api/activities/stats": return stats(r);
		case "/api/activities/types": auth(r); return ok("Activity types", map("activity_types", ACTIVITY_TYPES));
		case "/get_activitylist.php": return planList(r);
		case "/add_activity.php": return planDone(r);
		case "/api/friends": return friends(r);
		case "/api/friends/invite": return invite(r);
		case "/api/friends/requests": return requests(r);
		case "/api/friends/update_request": return answerRequest(r);
		case "/api/circles/create": return createCircle(r);
		case "/api/circles": return listCircles(r);
		case "/api/circles/addfriend": return addToCircle(r);
		case "/api/events/create": return createEvent(r);
		case "/api/events": return listEvents(r);
		case "/api/events/share": return share(r);
		case "/maps/api/geocode/json": return geocode(r);
		case "/maps/api/directions/json": return directions(r);
		}
		if (p.startsWith("/api/user/profile/")) return profile(r, decode(p.substring(18)));
		if (p.startsWith("/api/foods/search/")) return searchFood(r, decode(p.substring(18)));
		if (p.startsWith("/uploads/")) return photos.get(p.substring(9));
		return null;
	}

	// ---------------------------------------------------------------- accounts and tokens

	static Object signup(Req r) {
		String email = r.p("email").toLowerCase();
		if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return plain("400", "Please enter a valid email address");
		if (byEmail.containsKey(email)) return plain("409", "An account with " + email + " already exists");
		Map<String, Object> u = newUser(email);
		String pass = password(u);
		System.out.println("MAIL to " + email + ": your password is " + pass);
		// invitations sent to this address before it had an account become friend requests
		for (Map<String, Object> f : friendships)
			if (f.get("to") == null && email.equals(f.get("email"))) f.put("to", id(u));
		return ok(null, map("message", "Your account has been created. Your password has been sent to " + email));
	}

	static Object forgot(Req r) {
		String email = r.p("email").toLowerCase();
		Map<String, Object> u = users.get(byEmail.get(email));
		if (u == null) return plain("404", "No account found for " + email);
		System.out.println("MAIL to " + email + ": your new password is " + password(u));
		return ok(null, map("message", "A new password has been sent to " + email));
	}

	static Object login(Req r) {
		Map<String, Object> u = users.get(byEmail.get(r.p("email").toLowerCase()));
		if (u == null || !r.p("password").equals(u.get("password"))) return plain("401", "Invalid email or password");
		return session(u);
	}

	static Object fbLogin(Req r) {
		String fb = r.p("profile_id"), email = r.p("email").toLowerCase();
		if (fb.isEmpty()) return plain("401", "Facebook profile id is missing");
		Map<String, Object> u = users.get(byFb.getOrDefault(fb, byEmail.get(email)));
		if (u == null) {
			u = newUser(email.isEmpty() ? fb + "@facebook.com" : email);
			put(u, "first_name", r.p("first_name"));
			put(u, "last_name", r.p("last_name"));
		}
		byFb.put(fb, id(u));
		return session(u);
	}

	static Map<String, Object> newUser(String email) {
		String now = now();
		Map<String, Object> u = map("_id", newId(), "email", email, "created", now);
		users.put(id(u), u);
		byEmail.put(email, id(u));
		// a new account starts with the app's default goals (calories 500, steps and distance as ChangeGoal derives them)
		Map<String, Object> g = map("_id", newId(), "user_id", id(u), "daily_percent", "0", "daily_calories", "500",
				"daily_distance", "9000", "daily_steps", "12000", "daily_calorie_consumption", "2200",
				"daily_water_consumption", "2", "createdAt", now, "updatedAt", now);
		goals.computeIfAbsent(id(u), k -> new ArrayList<>()).add(g);
		return u;
	}

	static String password(Map<String, Object> u) {
		String abc = "abcdefghjkmnpqrstuvwxyzABCDEFGHJKLMNPQRSTUVWXYZ23456789", p = "";
		for (int i = 0; i < 8; i++) p += abc.charAt(RND.nextInt(abc.length()));
		u.put("password", p);
		return p;
	}

	static Object session(Map<String, Object> u) {
		String t = String.format("%040x", new java.math.BigInteger(160, RND));
		long exp = System.currentTimeMillis() + lifetime;
		tokens.put(t, new String[] { id(u), String.valueOf(exp) });
		return ok("Login successful", map("token", t, "email", u.get("email"), "_id", id(u),
				"expires", Instant.ofEpochMilli(exp).toString(), "created", now()));
	}

	/** The user of the request's token, or the 401 reply the app knows. */
	static Map<String, Object> auth(Req r) {
		String[] t = tokens.get(r.p("token"));
		if (t == null) throw new Reply(err("401", NO_TOKEN));
		if (System.currentTimeMillis() > Long.parseLong(t[1])) throw new Reply(err("401", EXPIRED));
		return users.get(t[0]);
	}

	// ---------------------------------------------------------------- profile and photo

	static final String[] PROFILE = { "first_name", "last_name", "gender", "date_of_birth", "height", "height_unit",
			"weight", "weight_unit", "city", "state", "country", "zip", "mobile", "address", "device_id", "device_model",
			"device_manufacturer" };

	static Object profile(Req r, String email) {
		auth(r);
		Map<String, Object> u = users.get(byEmail.get(email.toLowerCase()));
		if (u == null) return err("404", "No user with email " + email);
		return ok("Profile", view(u));
	}

	static Map<String, Object> view(Map<String, Object> u) {
		Map<String, Object> v = map("id", id(u), "_id", id(u), "email", u.get("email"));
		for (String k : PROFILE) if (u.containsKey(k)) v.put(k, u.get(k));
		if (u.containsKey("profile_picture")) v.put("profile_picture", u.get("profile_picture"));
		return v;
	}

	static Object saveProfile(Req r) {
		Map<String, Object> u = auth(r);
		String dob = r.p("date_of_birth");
		Matcher iso = Pattern.compile("(\\d{4})-(\\d{2})-(\\d{2}).*").matcher(dob), dmy = Pattern.compile("(\\d{2})/(\\d{2})/(\\d{4}) ?").matcher(dob);
		// the personal page sends yyyy-MM-dd, the contact page the stored dd/MM/yyyy (with a trailing space once the personal page saved it): both are dates
		if (iso.matches()) r.p.put("date_of_birth", iso.group(1) + "-" + iso.group(2) + "-" + iso.group(3) + "T00:00:00.000Z");
		else if (dmy.matches()) r.p.put("date_of_birth", dmy.group(3) + "-" + dmy.group(2) + "-" + dmy.group(1) + "T00:00:00.000Z");
		else if (!dob.isEmpty() && !dob.equals("null")) return err("400", "Invalid date of birth " + dob);
		for (String k : PROFILE) put(u, k, r.p(r.p.containsKey("doc." + k) ? "doc." + k : k));
		byte[] photo = r.files.get("profile_photo");
		if (photo != null && photo.length > 0) {
			String name = id(u) + "-" + (++seq) + (photo[0] == (byte) 0x89 ? ".png" : ".jpg");
			photos.put(name, photo);
			u.put("profile_picture", HOST + "/uploads/" + name);
		}
		return ok("Profile updated successfully", view(u));
	}

	/** Sets a field the app sent; an empty value or the text "null" (a value the app did not have) leaves it. */
	static void put(Map<String, Object> m, String k, String v) {
		if (!v.isEmpty() && !v.equals("null")) m.put(k, v);
	}

	// ---------------------------------------------------------------- goals, tracking, stats

	static Object saveGoal(Req r) {
		Map<String, Object> u = auth(r);
		List<Map<String, Object>> list = goals.get(id(u));
		Map<String, Object> g = new LinkedHashMap<>(list.get(0));
		for (String k : List.of("daily_percent", "daily_calories", "daily_distance", "daily_steps",
				"daily_calorie_consumption", "daily_water_consumption")) {
			if (!r.p(k).isEmpty() && !r.p(k).matches("\\d+(\\.\\d+)?")) return err("400", "Invalid " + k + " " + r.p(k));
			put(g, k, r.p(k));
		}
		g.put("_id", newId());
		g.put("createdAt", now());
		g.put("updatedAt", g.get("createdAt"));
		list.add(0, g);
		return ok("Goals updated successfully", map("goal", g));
	}

	static Object track(Req r) {
		Map<String, Object> u = auth(r);
		String type = r.p("track_type");
		LocalDate date = LocalDate.now();
		if (r.p("activity_date").matches("\\d{4}-\\d{2}-\\d{2}")) date = LocalDate.parse(r.p("activity_date"));
		Map<String, Object> t = map("_id", newId(), "user_id", id(u), "track_type", type, "date", date.toString());
		for (Map.Entry<String, String> e : r.p.entrySet())
			if (!e.getKey().equals("token") && !t.containsKey(e.getKey())) t.put(e.getKey(), e.getValue());
		String what = type;
		switch (type) {
		case "Food":
			if (!foodIds().contains(r.p("food_id"))) return err("404", "Food not found");
			day(u, date)[3] += number(r, "calories_consumed");
			break;
		case "Activity":
			day(u, date)[2] += number(r, "calories_burnt");
			break;
		case "Water": case "Weight":
			number(r, "consumed_value");
			break;
		case "Event":
			Map<String, Object> e = byId(events, r.p("event_id"));
			if (e == null) return err("404", "Event not found");
			@SuppressWarnings("unchecked") List<Object> who = (List<Object>) e.get("participants");
			if (!who.contains(id(u))) who.add(id(u));
			what = "Event " + e.get("name") + ": " + r.p("status");
			break;
		default:
			return err("400", "Unknown track_type " + type);
		}
		t.put("createdAt", now());
		tracks.add(t);
		return ok(what + (type.equals("Event") ? " saved" : " tracked successfully"), map("track", t));
	}

	static double number(Req r, String k) {
		try {
			return Double.parseDouble(r.p(k).replace(',', '.'));
		} catch (NumberFormatException e) {
			throw new Reply(err("400", "Invalid " + k + " " + r.p(k)));
		}
	}

	static double[] day(Map<String, Object> u, LocalDate d) {
		return days.computeIfAbsent(id(u), k -> new TreeMap<>()).computeIfAbsent(d, k -> new double[5]);
	}

	/** A band sync: rows activity[i][field]; each adds its steps, distance, calories and sleep ("H.M") to its day. */
	static Object load(Req r) {
		Map<String, Object> u = auth(r);
		int n = 0;
		for (; r.p.containsKey("activity[" + n + "][track_type]") || r.p.containsKey("activity[" + n + "][steps]"); n++) {
			String a = "activity[" + n + "][";
			LocalDate d;
			try {
				d = r.p(a + "year]").isEmpty() ? LocalDate.parse(r.p(a + "date]"), DateTimeFormatter.ofPattern("dd/MM/yyyy"))
						: LocalDate.of((int) number(r, a + "year]"), (int) number(r, a + "month]"), (int) number(r, a + "day]"));
			} catch (RuntimeException e) {
				return err("400", "Invalid date in row " + n);
			}
			double[] v = day(u, d);
			v[0] += number(r, a + "steps]");
			v[1] += number(r, a + "distance]");
			v[2] += number(r, a + "calories_burnt]");
			String[] hm = (r.p(a + "sleep_value]").isEmpty() ? "0.0" : r.p(a + "sleep_value]")).split("\\.");
			v[4] += Integer.parseInt(hm[0]) * 60 + (hm.length > 1 ? Integer.parseInt(hm[1]) : 0);
		}
		Map<String, Object> m = ok(n + " activities loaded", List.of(map("message", n + " activities loaded", "count", n)));
		m.put("status", 200); // read with getInt
		return m;
	}

	static Object stats(Req r) {
		Map<String, Object> u = auth(r);
		List<Object> list = new ArrayList<>();
		for (Map.Entry<LocalDate, double[]> e : days.getOrDefault(id(u), new TreeMap<>()).entrySet()) {
			LocalDate d = e.getKey();
			double[] v = e.getValue();
			list.add(map("_id", map("day", d.getDayOfMonth(), "month", d.getMonthValue(), "year", d.getYear()),
					"steps", v[0], "distance", v[1], "calories_burnt", v[2], "calories_consumed", v[3],
					"consumed_value", Math.round(v[4] / 60.0 * 10000) / 10000.0));
		}
		return ok("Stats", map("stats", list));
	}

	static Set<String> foodIds() {
		Set<String> s = new HashSet<>();
		for (String[] f : foods) s.add(f[0]);
		return s;
	}

	static Object searchFood(Req r, String text) {
		auth(r);
		List<Object> list = new ArrayList<>();
		for (String[] f : foods)
			if (f[1].toLowerCase().contains(text.trim().toLowerCase()))
				list.add(map("_id", f[0], "name", f[1], "servingSize", num(f[2]), "servingSizeUnits", f[3],
						"servingSizeAlt", num(f[4]), "servingSizeAltUnits", f[5], "calories", num(f[6])));
		return ok(list.size() + " foods found", map("foods", list));
	}

	static Object num(String s) {
		return s.isEmpty() || s.equals("null") ? null : Double.valueOf(s);
	}

	/** The planned-activity checklist of a weekday (plans.txt), without what the user has done today. */
	static Object planList(Req r) {
		List<Object> list = new ArrayList<>();
		for (String[] p : plans)
			if (p[0].equalsIgnoreCase(r.p("fday")) && !done.contains(r.p("uid") + "|" + p[1] + "|" + LocalDate.now()))
				list.add(map("Activity_id", p[1], "Activity_name", p[2], "Start Time", p[3], "End Time", p[4], "Calorie Burn", p[5]));
		return map("status", "200", "info", list);
	}

	static Object planDone(Req r) {
		for (String[] p : plans)
			if (p[1].equals(r.p("activity_id")) && users.containsKey(r.p("user_id"))) {
				done.add(r.p("user_id") + "|" + p[1] + "|" + LocalDate.now());
				return map("status", "200", "msg", "Activity " + p[2] + " done");
			}
		return map("status", "404", "msg", "No such user or activity");
	}

	// ---------------------------------------------------------------- friends

	static Object invite(Req r) {
		Map<String, Object> u = auth(r);
		String email = r.p("email").toLowerCase();
		if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return err("400", "Please enter a valid email address");
		if (email.equals(u.get("email"))) return err("400", "You cannot invite yourself");
		String to = byEmail.get(email);
		for (Map<String, Object> f : friendships)
			if (!"R".equals(f.get("friend_status")) && (f.get("from").equals(id(u)) && email.equals(f.get("email"))
					|| to != null && f.get("from").equals(to) && id(u).equals(f.get("to"))))
				return err("409", email + " is already your friend or invited");
		friendships.add(map("_id", newId(), "from", id(u), "to", to, "email", email, "friend_status", "P", "createdAt", now()));
		if (to == null) System.out.println("MAIL to " + email + ": " + u.get("email") + " invites you to join the tracker");
		return ok(to == null ? "Invitation sent to " + email : "Friend request sent to " + email, map());
	}

	static Object friends(Req r) {
		Map<String, Object> u = auth(r);
		List<Object> list = new ArrayList<>();
		for (Map<String, Object> f : friendships) {
			boolean mine = f.get("from").equals(id(u)), theirs = id(u).equals(f.get("to")) && "A".equals(f.get("friend_status"));
			if (!(mine || theirs) || "R".equals(f.get("friend_status"))) continue;
			Map<String, Object> o = users.get((String) (mine ? f.get("to") : f.get("from")));
			Map<String, Object> who = map("email", o == null ? f.get("email") : o.get("email"), "linked", o != null);
			if (o != null) for (String k : List.of("first_name", "last_name", "city", "country"))
				if (o.containsKey(k)) who.put(k, o.get(k));
			String pic = o == null ? "" : (String) o.getOrDefault("profile_picture", "");
			who.put("profile_picture", pic);
			who.put("profile_photo", pic);
			double[] today = o == null ? new double[5] : day(o, LocalDate.now());
			list.add(map("_id", f.get("_id"), "friend_id", o == null ? f.get("_id") : id(o), "friend_status", f.get("friend_status"),
					"user", List.of(who), "current_calories", Math.round(today[2]), "consumption_calories", Math.round(today[3]),
					"steps", Math.round(today[0]), "distance", Math.round(today[1])));
		}
		return ok(list.size() + " friends", map("friends", list));
	}

	static Object requests(Req r) {
		Map<String, Object> u = auth(r);
		List<Object> list = new ArrayList<>();
		for (Map<String, Object> f : friendships)
			if (id(u).equals(f.get("to")) && "P".equals(f.get("friend_status"))) {
				Map<String, Object> o = users.get((String) f.get("from"));
				Map<String, Object> who = map("_id", id(o), "email", o.get("email"),
						"first_name", o.getOrDefault("first_name", o.get("email")), "last_name", o.getOrDefault("last_name", ""),
						"profile_picture", o.getOrDefault("profile_picture", ""));
				for (String k : List.of("city", "country")) if (o.containsKey(k)) who.put(k, o.get(k));
				list.add(map("friend_id", f.get("_id"), "user", List.of(who)));
			}
		return ok(list.size() + " friend requests", map("count", list.size(), "users", list));
	}

	static Object answerRequest(Req r) {
		Map<String, Object> u = auth(r);
		Map<String, Object> f = byId(friendships, r.p("friend_id"));
		if (f == null || !id(u).equals(f.get("to")) || !"P".equals(f.get("friend_status"))) return err("404", "Friend request not found");
		if (!r.p("status").matches("[AR]")) return err("400", "Status must be A or R");
		f.put("friend_status", r.p("status"));
		return ok(r.p("status").equals("A") ? "Friend request accepted" : "Friend request rejected", map());
	}

	// ---------------------------------------------------------------- circles and events

	static Object createCircle(Req r) {
		Map<String, Object> u = auth(r);
		if (r.p("name").isEmpty()) return err("400", "Circle name is required");
		String now = now();
		Map<String, Object> c = map("_id", newId(), "user_id", id(u), "name", r.p("name"), "description", r.p("description"),
				"tags", r.p("tags"), "friends", new ArrayList<Object>(), "createdAt", now, "updatedAt", now);
		circles.add(0, c);
		return ok("Circle " + r.p("name") + " created", map("circle", c));
	}

	static Object listCircles(Req r) {
		Map<String, Object> u = auth(r);
		List<Map<String, Object>> mine = new ArrayList<>();
		for (Map<String, Object> c : circles) if (c.get("user_id").equals(id(u))) mine.add(c);
		return ok("Circles", map("count", mine.size(), "circles", r.p("page").isEmpty() ? mine : page(r, mine)));
	}

	@SuppressWarnings("unchecked")
	static Object addToCircle(Req r) {
		Map<String, Object> u = auth(r);
		Map<String, Object> c = byId(circles, r.p("circle_id"));
		if (c == null || !c.get("user_id").equals(id(u))) return err("404", "Circle not found");
		List<Object> in = (List<Object>) c.get("friends");
		int n = 0;
		for (int i = 0; r.p.containsKey("friend_id[" + i + "]"); i++)
			if (!in.contains(r.p("friend_id[" + i + "]"))) { in.add(r.p("friend_id[" + i + "]")); n++; }
		c.put("updatedAt", now());
		return ok(n + (n == 1 ? " friend" : " friends") + " added to " + c.get("name"), map());
	}

	static Object createEvent(Req r) {
		Map<String, Object> u = auth(r);
		if (r.p("name").isEmpty()) return err("400", "Event name is required");
		if (!r.p("event_date").matches("\\d{4}-\\d{2}-\\d{2}")) return err("400", "Invalid event_date " + r.p("event_date"));
		String now = now();
		Map<String, Object> e = map("_id", newId(), "createdAt", now, "updatedAt", now, "description", r.p("description"),
				"end_latitude", number(r, "end_latitude"), "end_longitude", number(r, "end_longitude"),
				"end_time", (int) number(r, "end_time"), "end_time_unit", r.p("end_time_unit"),
				"event_date", r.p("event_date") + "T00:00:00.000Z", "name", r.p("name"),
				"start_latitude", number(r, "start_latitude"), "start_longitude", number(r, "start_longitude"),
				"start_time", (int) number(r, "start_time"), "start_time_unit", r.p("start_time_unit"),
				"user_id", id(u), "__v", 0, "circles", new ArrayList<Object>(), "participants", new ArrayList<Object>());
		events.add(0, e);
		return ok("Event created successfully", map("event", e));
	}

	/** The user's own events and those shared with a circle the user is in, latest first. */
	@SuppressWarnings("unchecked")
	static Object listEvents(Req r) {
		Map<String, Object> u = auth(r);
		List<Map<String, Object>> seen = new ArrayList<>();
		for (Map<String, Object> e : events) {
			boolean in = e.get("user_id").equals(id(u));
			for (Object cid : (List<Object>) e.get("circles")) {
				Map<String, Object> c = byId(circles, (String) cid);
				in |= c != null && ((List<Object>) c.get("friends")).contains(id(u));
			}
			if (in) seen.add(e);
		}
		return ok("Events", map("count", seen.size(), "events", page(r, seen)));
	}

	@SuppressWarnings("unchecked")
	static Object share(Req r) {
		Map<String, Object> u = auth(r);
		Map<String, Object> e = byId(events, r.p("event_id")), c = byId(circles, r.p("circle_id"));
		if (e == null) return err("404", "Event not found");
		if (c == null || !c.get("user_id").equals(id(u))) return err("404", "Circle not found");
		List<Object> in = (List<Object>) e.get("circles");
		if (!in.contains(id(c))) in.add(id(c));
		return ok("Event shared with " + c.get("name"), map());
	}

	static List<Map<String, Object>> page(Req r, List<Map<String, Object>> all) {
		int page = r.p("page").matches("\\d+") ? Math.max(1, Integer.parseInt(r.p("page"))) : 1;
		return all.subList(Math.min(all.size(), (page - 1) * 14), Math.min(all.size(), page * 14));
	}

	// ---------------------------------------------------------------- Google geocoding and directions (places.txt)

	static Object geocode(Req r) {
		List<Object> res = new ArrayList<>();
		if (!r.p("latlng").isEmpty()) {
			String[] p = place(r.p("latlng"));
			// A reverse lookup only answers when a listed place lies within 5 km. The bare-point
			// array that place returns has five fields, so the length check drops it and the reply
			// is ZERO_RESULTS, where Google would still name an address for most points.
			if (p != null && p.length == 4) res.add(result(p));
		} else {
			String q = r.p("address").toLowerCase();
			for (String[] p : places)
				if (!q.isEmpty() && (p[0] + " " + p[3]).toLowerCase().contains(q) && res.size() < 5) res.add(result(p));
		}
		return map("results", res, "status", res.isEmpty() ? "ZERO_RESULTS" : "OK");
	}

	static Map<String, Object> result(String[] p) {
		return map("address_components", List.of(map("long_name", p[0], "short_name", p[0], "types", List.of("point_of_interest"))),
				"formatted_address", p[3], "geometry", map("location", latLng(p), "location_type", "APPROXIMATE"),
				"types", List.of("point_of_interest"));
	}

	static Map<String, Object> latLng(String[] p) {
		return map("lat", Double.valueOf(p[1]), "lng", Double.valueOf(p[2]));
	}

	/** "lat,lng" (the nearest place within 5 km names it; otherwise the bare point, one field longer) or a place's name. */
	static String[] place(String s) {
		String[] ll = s.split(",");
		try {
			double lat = Double.parseDouble(ll[0].trim()), lng = Double.parseDouble(ll[1].trim());
			String[] best = null;
			for (String[] p : places)
				if (metres(lat, lng, p) < 5000 && (best == null || metres(lat, lng, p) < metres(lat, lng, best))) best = p;
			return best != null ? best : new String[] { s, ll[0].trim(), ll[1].trim(), s, "point" };
		} catch (RuntimeException e) {
			for (String[] p : places)
				if ((p[0] + " " + p[3]).toLowerCase().contains(s.trim().toLowerCase())) return p;
			return null;
		}
	}

	static double metres(double lat, double lng, String[] p) {
		double la = Math.toRadians(Double.parseDouble(p[1]) - lat), lo = Math.toRadians(Double.parseDouble(p[2]) - lng);
		double a = Math.pow(Math.sin(la / 2), 2) + Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(Double.parseDouble(p[1]))) * Math.pow(Math.sin(lo / 2), 2);
		return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	/** A route is the straight line between origin and destination. */
	static Object directions(Req r) {
		// Origin and destination resolve only against places.txt or as raw "lat,lng" text, and no
		// API key is read. Google's service resolves any address it knows and requires a key.
		String[] a = place(r.p("origin")), b = place(r.p("destination"));
		if (a == null || b == null) return map("routes", List.of(), "status", "NOT_FOUND");
		double[] pa = { Double.parseDouble(a[1]), Double.parseDouble(a[2]) }, pb = { Double.parseDouble(b[1]), Double.parseDouble(b[2]) };
		long m = Math.round(metres(pa[0], pa[1], b));
		String mode = r.p("mode").isEmpty() ? "driving" : r.p("mode").toLowerCase();
		// Duration is the straight-line distance over a fixed speed per mode: 1.4 m/s walking, 4.2
		// bicycling, 11.1 for anything else. For example, 1400 m walking gives 1000 s, shown as
		// "17 mins". Google's service times the actual route instead.
		long s = Math.round(m / (mode.equals("walking") ? 1.4 : mode.equals("bicycling") ? 4.2 : 11.1));
		Map<String, Object> dist = map("text", m >= 1000 ? String.format(Locale.ROOT, "%.1f km", m / 1000.0) : m + " m", "value", m);
		Map<String, Object> dur = map("text", Math.max(1, Math.round(s / 60.0)) + " mins", "value", s);
		String line = polyline(pa[0], pa[1], pb[0], pb[1]);
		Map<String, Object> step = map("distance", dist, "duration", dur, "start_location", latLng(a), "end_location", latLng(b),
				"polyline", map("points", line), "html_instructions", "Head to <b>" + b[0] + "</b>", "travel_mode", mode.toUpperCase());
		Map<String, Object> leg = map("distance", dist, "duration", dur, "start_address", a[3], "end_address", b[3],
				"start_location", latLng(a), "end_location", latLng(b), "steps", List.of(step));
		Map<String, Object> bounds = map("northeast", map("lat", Math.max(pa[0], pb[0]), "lng", Math.max(pa[1], pb[1])),
				"southwest", map("lat", Math.min(pa[0], pb[0]), "lng", Math.min(pa[1], pb[1])));
		return map("routes", List.of(map("bounds", bounds, "legs", List.of(leg), "overview_polyline", map("points", line),
				"summary", a[0] + " - " + b[0])), "status", "OK");
	}

	/** Google's encoded polyline of lat, lng pairs. */
	static String polyline(double... pts) {
		StringBuilder b = new StringBuilder();
		long pla = 0, plo = 0;
		for (int i = 0; i < pts.length; i += 2) {
			long la = Math.round(pts[i] * 1e5), lo = Math.round(pts[i + 1] * 1e5);
			for (long v : new long[] { la - pla, lo - plo }) {
				v = v < 0 ? ~(v << 1) : v << 1;
				for (; v >= 0x20; v >>= 5) b.append((char) ((0x20 | (v & 0x1f)) + 63));
				b.append((char) (v + 63));
			}
			pla = la;
			plo = lo;
		}
		return b.toString();
	}

	// ---------------------------------------------------------------- replies and helpers

	/** Success: status and message at the top and inside data (object), as the different readers look for them. */
	@SuppressWarnings("unchecked")
	static Map<String, Object> ok(String message, Object data) {
		if (data instanceof Map<?, ?> d) {
			((Map<String, Object>) d).put("status", "200");
			if (message != null) ((Map<String, Object>) d).put("message", message);
		}
		Map<String, Object> m = map("status", "200");
		if (message != null) m.put("message", message);
		m.put("data", data);
		return m;
	}

	/** A failure of an account call: no "data", which those readers take for success. */
	static Map<String, Object> plain(String status, String message) {
		return map("status", status, "message", message);
	}

	/** A failure elsewhere: status and message at the top and inside data. */
	static Map<String, Object> err(String status, String message) {
		return map("status", status, "message", message, "data", plain(status, message));
	}

	static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	static Map<String, Object> byId(List<Map<String, Object>> list, String id) {
		for (Map<String, Object> m : list) if (id(m).equals(id)) return m;
		return null;
	}

	static String id(Map<String, Object> m) { return (String) m.get("_id"); }

	static String newId() { return String.format("%08x%016x", System.currentTimeMillis() / 1000, ++seq); }

	static String now() { return Instant.now().truncatedTo(ChronoUnit.MILLIS).toString(); }

	static String decode(String s) { return URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8); }

	static String json(Object o) {
		StringBuilder b = new StringBuilder();
		write(b, o);
		return b.toString();
	}

	static void write(StringBuilder b, Object o) {
		if (o instanceof String s) {
			b.append('"');
			for (char c : s.toCharArray()) {
				if (c == '"' || c == '\\') b.append('\\').append(c);
				else if (c < 0x20 || c > 0x7e) b.append(String.format("\\u%04x", (int) c)); // ASCII only: some readers take bytes as chars
				else b.append(c);
			}
			b.append('"');
		} else if (o instanceof Map<?, ?> m) {
			b.append('{');
			for (Map.Entry<?, ?> e : m.entrySet()) {
				if (b.charAt(b.length() - 1) != '{') b.append(',');
				write(b, e.getKey());
				b.append(':');
				write(b, e.getValue());
			}
			b.append('}');
		} else if (o instanceof Collection<?> c) {
			b.append('[');
			for (Object v : c) {
				if (b.charAt(b.length() - 1) != '[') b.append(',');
				write(b, v);
			}
			b.append(']');
		} else if (o instanceof Double d && d == Math.rint(d) && Math.abs(d) < 1e15) {
			b.append(d.longValue());
		} else {
			b.append(o); // numbers, booleans, null
		}
	}

	/** A small JSON reader: objects, arrays, strings; numbers, true and false as their text; null as null. */
	static class Parser {
		final String s;
		int i;
		Parser(String s) { this.s = s; }

		char next() {
			while (Character.isWhitespace(s.charAt(i))) i++;
			return s.charAt(i);
		}

		Object value() {
			char c = next();
			if (c == '{' || c == '[') {
				i++;
				Map<String, Object> m = new LinkedHashMap<>();
				List<Object> l = new ArrayList<>();
				if (next() != (c == '{' ? '}' : ']')) {
					do {
						if (c == '{') {
							String k = (String) value();
							next();
							i++;
							m.put(k, value());
						} else {
							l.add(value());
						}
					} while (next() == ',' && ++i > 0);
				}
				i++;
				return c == '{' ? m : l;
			}
			if (c == '"') {
				StringBuilder b = new StringBuilder();
				for (i++; s.charAt(i) != '"'; i++) {
					char d = s.charAt(i);
					if (d == '\\') {
						d = s.charAt(++i);
						if (d == 'u') { d = (char) Integer.parseInt(s.substring(i + 1, i + 5), 16); i += 4; }
						else d = d == 'n' ? '\n' : d == 't' ? '\t' : d == 'r' ? '\r' : d == 'b' ? '\b' : d == 'f' ? '\f' : d;
					}
					b.append(d);
				}
				i++;
				return b.toString();
			}
			int st = i;
			while (i < s.length() && ",}] \t\r\n".indexOf(s.charAt(i)) < 0) i++;
			String t = s.substring(st, i);
			return t.equals("null") ? null : t;
		}
	}
}
