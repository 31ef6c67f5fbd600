// Stand-in for the WordSwipe game server, not the real one: answers the app's API, the puzzle URLs and
// a Facebook Graph look-alike on 127.0.0.1, keeping users, sessions, queue and games in memory.
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

import me.frend.wordswipe.Constants;
import me.frend.wordswipe.EncodeDecodeAES;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static java.nio.charset.StandardCharsets.UTF_8;

public class GameServer {

	private static final Set<String> SYNC = Set.of("check_device_and_user", "register_new_user");
	private static final Set<String> SESSION = Set.of("game_status_update", "enqueue", "challenge_player",
			"round_finished", "register_for_gcm", "unregister_for_gcm");
	private static final SecureRandom RND = new SecureRandom();

	static class User {
		long id;
		String handle, email, fbId, fbName;
	}

	static class Session {
		User user;
		String sk = token(), iv = token();
	}

	static class Game {
		long id, last;
		long[] puzzles = new long[3];
		User a, b;
		String proxyId, proxyName;
		boolean accept;
		int round;
		JSONArray scores = new JSONArray(), words = new JSONArray(), wordScores = new JSONArray();
	}

	private HttpServer http;
	private long ids;
	private final Map<String, String> directory = new LinkedHashMap<>();
	private final Map<Long, User> users = new LinkedHashMap<>();
	private final Map<String, Session> sessions = new HashMap<>();
	private final List<User> queue = new ArrayList<>();
	private final Map<Long, Game> games = new LinkedHashMap<>();
	private final Map<Long, String> gcm = new HashMap<>();
	private final Map<Long, JSONObject> puzzles = new HashMap<>();

	public static GameServer start(int port) {
		GameServer s = new GameServer();
		try {
			Path dir = Path.of("stubs/server/facebook_accounts.txt");
			if (Files.exists(dir))
				for (String line : Files.readAllLines(dir)) {
					String[] f = line.split("\t");
					if (f.length == 2) s.directory.put(f[0], f[1]);
				}
			s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		s.http.createContext("/", s::handle);
		s.http.start();
		return s;
	}

	public static void main(String[] args) {
		System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 8642).baseUrl());
	}

	// the GCM registration id the user sent last, or null
	public synchronized String gcmRegId(long userId) {
		return gcm.get(userId);
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + port();
	}

	public void stop() {
		http.stop(0);
	}

	static String token() {
		String abc = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < 16; i++) sb.append(abc.charAt(RND.nextInt(abc.length())));
		return sb.toString();
	}

	private static void check(boolean ok) {
		if (!ok) throw new IllegalArgumentException();
	}

	private synchronized void handle(HttpExchange x) throws IOException {
		int code = 200;
		String body;
		try {
			String path = x.getRequestURI().getPath();
			if (path.startsWith("/graph/")) body = graph(path.substring(7), x.getRequestURI().getRawQuery());
			else body = api(path.substring(1), new String(x.getRequestBody().readAllBytes(), UTF_8));
		} catch (NoSuchElementException e) {
			code = 404;
			body = "{}";
		} catch (Exception e) {
			e.printStackTrace();
			code = 500;
			body = "{}";
		}
		byte[] b = body.getBytes(UTF_8);
		x.getResponseHeaders().set("Content-Type", "application/json");
		x.sendResponseHeaders(code, b.length);
		x.getResponseBody().write(b);
		x.close();
	}

	private static JSONObject status(int code) throws JSONException {
		return new JSONObject().put("api", new JSONObject().put("version", 1).put("status", code));
	}

	private String api(String ep, String form) throws Exception {
		String data = "";
		for (String kv : form.split("&"))
			if (kv.startsWith("data=")) data = URLDecoder.decode(kv.substring(5), UTF_8);
		if (ep.equals("supported_clients"))
			return status(200).put("msg", new JSONObject().put("min", 1).put("max", Constants.CLIENT_VERSION)).toString();
		boolean sync = SYNC.contains(ep);
		if (!sync && !SESSION.contains(ep) && !ep.startsWith("puzzle/") && !ep.startsWith("random_puzzle/"))
			throw new NoSuchElementException();
		Session s = null;
		String key = Constants.API_KEY, iv = Constants.API_IV;
		JSONObject p;
		try {
			JSONObject env = new JSONObject(data);
			if (!sync) {
				s = sessions.get(env.optString("device_id"));
				key = s.sk;
				iv = s.iv;
			}
			p = new JSONObject(new EncodeDecodeAES(key, null, env.getString("emsg"), iv).get_msg());
		} catch (Exception e) {
			return status(sync ? Constants.API_SYNC_ERROR : Constants.API_SESSION_ERROR).toString();
		}
		JSONObject out;
		try {
			out = call(ep, p, s == null ? null : s.user);
		} catch (JSONException | IllegalArgumentException e) {
			return status(Constants.API_MSG_ERROR).toString();
		}
		return status(200).put("emsg", new EncodeDecodeAES(key, out.toString(), null, iv).get_emsg()).toString();
	}

	private JSONObject call(String ep, JSONObject p, User u) throws Exception {
		JSONObject out = new JSONObject();
		long now = System.currentTimeMillis() / 1000;
		if (ep.startsWith("puzzle/")) {
			JSONObject pz = puzzles.get(Long.parseLong(ep.substring(7)));
			check(pz != null);
			return out.put("puzzle", pz);
		}
		if (ep.startsWith("random_puzzle/"))
			return out.put("puzzle", Puzzles.random(Integer.parseInt(ep.substring(14))));
		switch (ep) {
		case "check_device_and_user": {
			String d = p.getString("device_id");
			User f = find(p);
			out.put("email_is_registered", f != null).put("device_is_registered", sessions.containsKey(d));
			return f == null ? out : session(out.put("user_id", f.id).put("handle", f.handle), d, f);
		}
		case "register_new_user": {
			String d = p.getString("device_id"), h = p.optString("handle").trim();
			check(!h.isEmpty() && find(p) == null && users.values().stream().noneMatch(o -> o.handle.equalsIgnoreCase(h)));
			User n = new User();
			n.id = ++ids;
			n.handle = h;
			n.email = p.optString("email");
			n.fbId = p.optString("fb_id");
			n.fbName = p.optString("fb_name");
			users.put(n.id, n);
			// a friend challenged before installing becomes player B
			for (Game g : games.values())
				if (g.b == null && !n.fbId.isEmpty() && n.fbId.equals(g.proxyId)) {
					g.b = n;
					g.last = now;
				}
			return session(out.put("user_id", n.id), d, n);
		}
		case "game_status_update": {
			long since = p.optLong("since");
			JSONArray a = new JSONArray();
			for (Game g : games.values())
				if ((g.a == u || g.b == u) && g.last >= since) a.put(json(g));
			return out.put("update", a.length() > 0).put("queued", queue.contains(u)).put("games", a);
		}
		case "enqueue":
			if (queue.isEmpty()) queue.add(u);
			else if (!queue.contains(u)) newGame(queue.remove(0), u, false);
			return out;
		case "challenge_player": {
			String fb = p.getString("fb_id");
			check(!fb.isEmpty());
			User b = users.values().stream().filter(o -> fb.equals(o.fbId)).findFirst().orElse(null);
			Game g = newGame(u, b, true);
			if (b == null) {
				g.proxyId = fb;
				g.proxyName = p.optString("fb_name");
			}
			return out.put("game", json(g));
		}
		case "round_finished": {
			Game g = games.get(p.getLong("game_id"));
			int r = p.getInt("round");
			check(g != null && r == g.round && r < 6 && (r % 2 == 0 ? g.a : g.b) == u);
			g.scores.put(p.getInt("score"));
			g.words.put(p.optString("found_words"));
			g.wordScores.put(p.optString("word_scores"));
			g.round++;
			g.last = now;
			if (r == 1) g.accept = false;
			return out;
		}
		case "register_for_gcm":
			gcm.put(u.id, p.getString("reg_id"));
			return out;
		default: // unregister_for_gcm
			gcm.remove(u.id);
			return out;
		}
	}

	// the user with the params' e-mail, else with its fb_id
	private User find(JSONObject p) {
		String email = p.optString("email"), fb = p.optString("fb_id");
		check(!email.isEmpty() || !fb.isEmpty());
		for (User o : users.values())
			if (email.isEmpty() ? fb.equals(o.fbId) : email.equals(o.email)) return o;
		return null;
	}

	private JSONObject session(JSONObject out, String device, User u) throws JSONException {
		Session s = new Session();
		s.user = u;
		sessions.put(device, s);
		return out.put("sk", s.sk).put("iv", s.iv);
	}

	private Game newGame(User a, User b, boolean accept) throws Exception {
		Game g = new Game();
		g.id = ++ids;
		g.a = a;
		g.b = b;
		g.accept = accept;
		for (int i = 0; i < 3; i++) {
			g.puzzles[i] = ++ids;
			puzzles.put(ids, Puzzles.make());
		}
		g.last = System.currentTimeMillis() / 1000;
		games.put(g.id, g);
		return g;
	}

	private static JSONObject player(User u) throws JSONException {
		return new JSONObject().put("handle", u.handle).put("id", u.id).put("fb_id", u.fbId);
	}

	private static JSONObject json(Game g) throws JSONException {
		JSONObject j = new JSONObject().put("id", g.id).put("playerA", player(g.a)).put("playerB_needs_to_accept", g.accept)
				.put("puzzle_id_1", g.puzzles[0]).put("puzzle_id_2", g.puzzles[1]).put("puzzle_id_3", g.puzzles[2])
				.put("current_round", g.round).put("resigned", false).put("last_activity", g.last)
				.put("scores", g.scores).put("words_found", g.words).put("word_scores", g.wordScores);
		if (g.b != null) return j.put("playerB", player(g.b));
		return j.put("playerB_proxy_fb_id", g.proxyId).put("playerB_proxy_fb_name", g.proxyName);
	}

	// Graph API look-alike: access_token is the account's fb id
	private String graph(String path, String query) throws JSONException {
		String token = "";
		if (query != null)
			for (String kv : query.split("&"))
				if (kv.startsWith("access_token=")) token = URLDecoder.decode(kv.substring(13), UTF_8);
		Map<String, String> accounts = new LinkedHashMap<>(directory);
		for (User u : users.values())
			if (!u.fbId.isEmpty()) accounts.putIfAbsent(u.fbId, u.fbName);
		// A token that is neither in the directory nor among registered users' fb ids gets a 404
		// with an empty object from handle, whereas Facebook's Graph API answers a bad token with
		// a JSON error object.
		if (!accounts.containsKey(token)) throw new NoSuchElementException();
		if (path.equals("me")) return new JSONObject().put("id", token).put("name", accounts.get(token)).toString();
		if (!path.equals("me/friends")) throw new NoSuchElementException();
		JSONArray a = new JSONArray();
		// Every other known account is listed as a friend of the token's account, whereas
		// Facebook's me/friends lists only that user's actual friends.
		for (Map.Entry<String, String> e : accounts.entrySet())
			if (!e.getKey().equals(token))
				a.put(new JSONObject().put("id", e.getKey()).put("name", e.getValue())
						.put("picture", new JSONObject().put("data", new JSONObject().put("url", baseUrl() + "/graph/" + e.getKey() + "/picture")))
						.put("installed", users.values().stream().anyMatch(u -> e.getKey().equals(u.fbId))));
		return new JSONObject().put("data", a).toString();
	}
}
