/*
 * Stands in for the GameHawk REST backend behind vn.soldenex.gamehawk.helper.ServerConnector.GameHawk,
 * which can't be had here. A small working server on 127.0.0.1 (JDK HttpServer + Gson) with in-memory
 * state: accounts and tokens, friends and requests, catalog (stubs/backend/resources/catalog.json),
 * statuses, comments with images, profiles, gamer tags, game times, challenges, beacons and devices.
 * Every start() begins empty; tests seed state through the endpoints themselves.
 */
package stub.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public final class Backend {
	static final int PER_PAGE = 10;
	static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US);
	static final String PENDING = "pending", ACCEPTED = "accepted", REJECTED = "rejected";

	// Catalog, by id
	private final Map<String, JsonObject> networks = new LinkedHashMap<>(), platforms = new LinkedHashMap<>(),
			games = new LinkedHashMap<>();
	// State
	private final Map<Integer, U> users = new LinkedHashMap<>();
	private final Map<String, U> tokens = new HashMap<>();
	private final List<Req> friendRequests = new ArrayList<>();
	private final List<Act> activities = new ArrayList<>();
	private final List<Chal> challenges = new ArrayList<>();
	private final List<GameTime> gameTimes = new ArrayList<>();
	private final List<Beacon> beacons = new ArrayList<>();
	private final Map<Integer, byte[]> uploads = new HashMap<>();
	private int nextId = 1;

	private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
	private final HttpServer server;

	/* Records */
	static class U {
		int id; String name, phone, password, facebookToken, status, device;
		JsonObject platform;
		ZoneOffset offset = ZoneOffset.UTC;
		Set<Integer> friends = new LinkedHashSet<>();
		List<String> games = new ArrayList<>();
		List<Map<String, Object>> gamertags = new ArrayList<>();
	}
	static class Req { int id; U sender, recipient; String status = PENDING; Instant created = Instant.now(); }
	static class Act { int id; U owner; String text, message, color; Instant created = Instant.now(); List<Comment> comments = new ArrayList<>(); }
	static class Comment { int id; U author; String text, imageUrl; Instant created = Instant.now(); }
	static class Chal { int id; U sender, recipient; String gameId, status = PENDING; Instant time, created = Instant.now(); }
	static class GameTime { int id; U creator; String gameId; Instant time; List<U> participants = new ArrayList<>(); }
	static class Beacon { int id; U owner; String gameId; Instant created = Instant.now(); }

	/** A 4xx answer with {"message": ...}. */
	static class Fail extends RuntimeException {
		final int status;
		Fail(int status, String message) { super(message); this.status = status; }
	}

	/* Public API */

	/** Starts a fresh backend on 127.0.0.1; port 0 picks a free one. */
	public static Backend start(int port) {
		try {
			return new Backend(port);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] a) throws InterruptedException {
		Backend backend = start(a.length > 0 ? Integer.parseInt(a[0]) : 3000);
		System.out.println("GameHawk backend stand-in on " + backend.url());
		Thread.currentThread().join();
	}

	private Backend(int port) throws IOException {
		loadCatalog();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	private void loadCatalog() throws IOException {
		InputStream in = Backend.class.getResourceAsStream("/catalog.json");
		try (Reader reader = in != null ? new InputStreamReader(in, StandardCharsets.UTF_8)
				: Files.newBufferedReader(Paths.get("stubs/backend/resources/catalog.json"))) {
			JsonObject catalog = JsonParser.parseReader(reader).getAsJsonObject();
			index(catalog.getAsJsonArray("networks"), networks);
			index(catalog.getAsJsonArray("platforms"), platforms);
			index(catalog.getAsJsonArray("games"), games);
		}
	}

	private static void index(JsonArray items, Map<String, JsonObject> into) {
		for (JsonElement e : items) {
			into.put(e.getAsJsonObject().get("id").getAsString(), e.getAsJsonObject());
		}
	}

	/* HTTP */

	/** One request: method, path, decoded query, body bytes and content type. */
	static class Call {
		String method, path, type;
		Map<String, String> query = new HashMap<>();
		byte[] body;
		String[] args;

		JsonObject json() {
			try {
				JsonElement e = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
				return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
			} catch (RuntimeException e) {
				throw new Fail(400, "Malformed JSON body");
			}
		}

		/** Matches the path against a pattern where * is one segment; fills args. */
		boolean is(String method, String pattern) {
			if (!this.method.equals(method)) return false;
			Matcher m = Pattern.compile(pattern.replace(".", "\\.").replace("*", "([^/]+)")).matcher(path);
			if (!m.matches()) return false;
			args = new String[m.groupCount()];
			for (int i = 0; i < args.length; i++) args[i] = m.group(i + 1);
			return true;
		}
	}

	private void handle(HttpExchange ex) throws IOException {
		int status = 200;
		Object answer;
		byte[] raw = null;
		try {
			Call c = new Call();
			c.method = ex.getRequestMethod();
			c.path = ex.getRequestURI().getPath();
			c.type = ex.getRequestHeaders().getFirst("Content-Type");
			String q = ex.getRequestURI().getRawQuery();
			if (q != null) {
				for (String pair : q.split("&")) {
					int i = pair.indexOf('=');
					if (i > 0) c.query.put(decode(pair.substring(0, i)), decode(pair.substring(i + 1)));
				}
			}
			try (InputStream in = ex.getRequestBody()) {
				c.body = in.readAllBytes();
			}
			synchronized (this) {
				if (c.is("GET", "/uploads/*")) {
					raw = uploads.get(parseId(c.args[0]));
					if (raw == null) throw new Fail(404, "Not found");
					answer = null;
				} else {
					if (c.method.equals("POST") && !c.path.endsWith("/sign_in.json")) status = 201;
					answer = route(c);
				}
			}
		} catch (Fail f) {
			status = f.status;
			answer = map("message", f.getMessage());
		} catch (RuntimeException e) {
			e.printStackTrace();
			status = 500;
			answer = map("message", "Internal error: " + e);
		}
		if (raw == null) raw = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", answer == null && status == 200 ? "image/png" : "application/json; charset=utf-8");
		// No keep-alive: a client never reuses a connection the server has since dropped
		ex.getResponseHeaders().set("Connection", "close");
		ex.sendResponseHeaders(status, raw.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(raw);
		}
	}

	private static String decode(String s) {
		return URLDecoder.decode(s, StandardCharsets.UTF_8);
	}

	private Object route(Call c) {
		// Accounts, no token needed
		if (c.is("POST", "/users.json")) return signUp(c.json());
		if (c.is("POST", "/users/sign_in.json")) return signIn(c);
		U me = auth(c);
		if (c.is("DELETE", "/users/sign_out.json")) {
			tokens.remove(c.query.get("authentication_token"));
			return map("user", user(me, me));
		}
		if (c.is("PUT", "/users/device.json")) {
			me.device = str(c.json(), "registration_id");
			if (me.device == null) throw new Fail(422, "Device token can't be blank");
			return map("device_token", me.device);
		}
		// Friends
		if (c.is("GET", "/friends.json")) return friends(me, null);
		if (c.is("GET", "/friends/search.json")) return friends(me, c.query.getOrDefault("q", ""));
		if (c.is("POST", "/friend_requests.json")) return sendFriendRequest(me, c.json());
		if (c.is("PUT", "/*/*/accept.json")) return answerInvitation(me, c.args[0], c.args[1], true);
		if (c.is("PUT", "/*/*/reject.json")) return answerInvitation(me, c.args[0], c.args[1], false);
		// Catalog
		if (c.is("GET", "/networks.json")) return map("networks", new ArrayList<>(networks.values()));
		if (c.is("GET", "/games.json")) return searchGames(c.query.getOrDefault("q", ""));
		if (c.is("PUT", "/users/games.json")) return addGame(me, c.json());
		if (c.is("POST", "/gamertags.json")) return addGamerTag(me, c.json());
		// Activities and profiles
		if (c.is("GET", "/activities.json")) return feed(me, page(c));
		if (c.is("POST", "/activities.json")) return postStatus(me, c.json());
		if (c.is("GET", "/activities/*/comments.json")) return comments(me, activity(c.args[0]), page(c));
		if (c.is("POST", "/activities/*/comments.json")) return postComment(me, activity(c.args[0]), c);
		if (c.is("GET", "/users/profile.json")) return profile(me, me);
		if (c.is("GET", "/users/*/profile.json")) return profile(me, user(c.args[0]));
		// Schedule
		if (c.is("GET", "/challenges/pending.json")) return map("challenges", pendingChallenges(me));
		if (c.is("POST", "/challenges.json")) return postChallenge(me, c.json());
		if (c.is("GET", "/game_times/calendar.json")) return calendar(me);
		if (c.is("POST", "/game_times.json")) return saveGameTime(me, null, c.json());
		if (c.is("PUT", "/game_times/*.json")) return saveGameTime(me, c.args[0], c.json());
		// Beacons
		if (c.is("GET", "/beacons.json")) return beacons(me, page(c));
		if (c.is("POST", "/beacons.json")) return addBeacon(me, c.json());
		if (c.is("DELETE", "/beacons/*.json")) return removeBeacon(me, c.args[0]);
		throw new Fail(404, "No route for " + c.method + " " + c.path);
	}

	/* Accounts */

	private U auth(Call c) {
		U me = tokens.get(c.query.get("authentication_token"));
		if (me == null) throw new Fail(401, "You need to sign in or sign up before continuing.");
		return me;
	}

	private Object signUp(JsonObject body) {
		JsonObject u = obj(body, "user");
		String name = str(u, "full_name"), phone = phone(str(u, "phone_number")), password = str(u, "password");
		if (blank(name)) throw new Fail(422, "Full name can't be blank");
		if (blank(phone)) throw new Fail(422, "Phone number can't be blank");
		if (findUser(x -> phone.equals(x.phone)) != null) throw new Fail(422, "Phone number has already been taken");
		if (password == null || password.length() < 6) throw new Fail(422, "Password is too short (minimum is 6 characters)");
		if (!password.equals(str(u, "password_confirmation"))) throw new Fail(422, "Password confirmation doesn't match Password");
		U user = newUser(name.trim());
		user.phone = phone;
		user.password = password;
		return signedIn(user);
	}

	/** Phone and password in {"user": {...}}, or {"facebook_token": ...} from LoginActivity. */
	private Object signIn(Call c) {
		JsonObject body = c.json();
		JsonObject u = obj(body, "user");
		if (u.has("phone_number")) {
			String phone = phone(str(u, "phone_number"));
			U user = findUser(x -> phone != null && phone.equals(x.phone));
			if (user == null || user.password == null || !user.password.equals(str(u, "password")))
				throw new Fail(401, "Invalid phone number or password.");
			return signedIn(user);
		}
		String token = str(body, "facebook_token");
		if (blank(token)) throw new Fail(401, "Invalid Facebook token.");
		U user = findUser(x -> token.equals(x.facebookToken));
		if (user == null) {
			String name = str(body, "full_name");
			user = newUser(blank(name) ? "Facebook User" : name);
			user.facebookToken = token;
		}
		return signedIn(user);
	}

	private U newUser(String name) {
		U user = new U();
		user.id = nextId++;
		user.name = name;
		users.put(user.id, user);
		return user;
	}

	private Object signedIn(U user) {
		String token = UUID.randomUUID().toString().replace("-", "");
		tokens.put(token, user);
		Map<String, Object> json = user(user, user);
		json.put("authentication_token", token);
		return map("user", json);
	}

	/* Friends */

	private Object friends(U me, String keyword) {
		List<Object> friendships = new ArrayList<>(), others = new ArrayList<>();
		String q = keyword == null ? "" : keyword.trim().toLowerCase(Locale.ROOT);
		for (U u : users.values()) {
			if (u == me || !u.name.toLowerCase(Locale.ROOT).contains(q)) continue;
			if (me.friends.contains(u.id))
				friendships.add(map("friend", user(u, me), "user_id", id(me.id), "friend_id", id(u.id)));
			else if (keyword != null)
				others.add(user(u, me));
		}
		return map("friend_requests", keyword == null ? pendingRequests(me) : new ArrayList<>(), "friendships",
				friendships, "users", others);
	}

	private Object sendFriendRequest(U me, JsonObject body) {
		U to = user(str(body, "recipient_id"));
		if (to == me) throw new Fail(422, "You can't send a friend request to yourself");
		if (me.friends.contains(to.id)) throw new Fail(422, to.name + " is already your friend");
		for (Req r : friendRequests) {
			if (PENDING.equals(r.status) && (r.sender == me && r.recipient == to || r.sender == to && r.recipient == me))
				throw new Fail(422, "A friend request with " + to.name + " is already pending");
		}
		Req r = new Req();
		r.id = nextId++;
		r.sender = me;
		r.recipient = to;
		friendRequests.add(r);
		return map("friend_request", request(r, me));
	}

	/** Accepts or rejects a pending friend request or challenge addressed to me. */
	private Object answerInvitation(U me, String type, String id, boolean accept) {
		int n = parseId(id);
		String status = accept ? ACCEPTED : REJECTED;
		if (type.equals("friend_requests")) {
			Req r = friendRequests.stream().filter(x -> x.id == n).findFirst().orElse(null);
			if (r == null || r.recipient != me) throw new Fail(404, "Friend request not found");
			if (!PENDING.equals(r.status)) throw new Fail(422, "Friend request was already " + r.status);
			r.status = status;
			if (accept) {
				me.friends.add(r.sender.id);
				r.sender.friends.add(me.id);
			}
		} else if (type.equals("challenges")) {
			Chal ch = challenges.stream().filter(x -> x.id == n).findFirst().orElse(null);
			if (ch == null || ch.recipient != me) throw new Fail(404, "Challenge not found");
			if (!PENDING.equals(ch.status)) throw new Fail(422, "Challenge was already " + ch.status);
			ch.status = status;
			if (accept) {
				// An accepted challenge becomes a game time of the sender with the recipient.
				GameTime gt = new GameTime();
				gt.id = nextId++;
				gt.creator = ch.sender;
				gt.gameId = ch.gameId;
				gt.time = ch.time;
				gt.participants.add(me);
				gameTimes.add(gt);
			}
		} else {
			throw new Fail(404, "Unknown invitation type " + type);
		}
		return map("invitations", pendingRequests(me));
	}

	private List<Object> pendingRequests(U me) {
		return friendRequests.stream().filter(r -> r.recipient == me && PENDING.equals(r.status))
				.map(r -> request(r, me)).collect(Collectors.toList());
	}

	/* Catalog, games and gamer tags */

	private Object searchGames(String keyword) {
		String q = keyword.trim().toLowerCase(Locale.ROOT);
		List<Object> found = new ArrayList<>();
		games.values().stream()
				.filter(g -> g.get("name").getAsString().toLowerCase(Locale.ROOT).contains(q))
				.sorted(Comparator.comparing(g -> g.get("name").getAsString()))
				.forEach(g -> found.add(game(g.get("id").getAsString())));
		return map("games", found);
	}

	private Object addGame(U me, JsonObject body) {
		String gameId = gameId(str(body, "game_id"));
		if (me.games.contains(gameId)) throw new Fail(422, "Game has already been added");
		me.games.add(gameId);
		return map("game", game(gameId));
	}

	private Object addGamerTag(U me, JsonObject body) {
		JsonObject t = obj(body, "gamertag");
		String name = str(t, "name"), networkId = str(t, "network_id");
		if (blank(name)) throw new Fail(422, "Gamer tag can't be blank");
		if (networkId == null || !networks.containsKey(networkId)) throw new Fail(422, "Network must be selected");
		for (Map<String, Object> old : me.gamertags) {
			if (old.get("name").equals(name.trim()) && old.get("network_id").equals(networkId))
				throw new Fail(422, "Gamer tag has already been added");
		}
		Map<String, Object> tag = map("id", id(nextId++), "name", name.trim(), "network_id", networkId,
				"network", networks.get(networkId));
		me.gamertags.add(tag);
		return map("gamertag", tag);
	}

	/* Activities, comments and profiles */

	private Object feed(U me, int page) {
		List<Act> mine = activities.stream().filter(a -> a.owner == me || me.friends.contains(a.owner.id))
				.collect(Collectors.toList());
		return paged("activities", newestFirst(mine), page, a -> activity(a, me));
	}

	private static List<Act> newestFirst(List<Act> list) {
		list.sort(Comparator.comparingInt((Act a) -> a.id).reversed());
		return list;
	}

	/**
	 * A status: the typed message, optionally with a game. The game's platform becomes the owner's
	 * current platform, and the activity text becomes the owner's status once a platform is known.
	 */
	private Object postStatus(U me, JsonObject body) {
		JsonObject a = obj(body, "activity");
		String message = str(a, "message");
		String gameId = str(a, "game_id");
		if (blank(message) && blank(gameId)) throw new Fail(422, "Status can't be blank");
		Act act = new Act();
		act.id = nextId++;
		act.owner = me;
		act.message = blank(message) ? null : escape(message.trim());
		if (!blank(gameId)) {
			JsonObject g = games.get(gameId(gameId));
			JsonObject p = platforms.get(g.get("platform_id").getAsString());
			act.text = "Playing <b>" + g.get("name").getAsString() + "</b> on " + p.get("name").getAsString();
			act.color = p.get("color").getAsString();
			me.platform = p;
		} else {
			act.text = "Posted a new status";
		}
		if (me.platform != null) me.status = act.text;
		activities.add(act);
		return map("activity", activity(act, me));
	}

	private Act activity(String id) {
		int n = parseId(id);
		return activities.stream().filter(a -> a.id == n).findFirst()
				.orElseThrow(() -> new Fail(404, "Activity not found"));
	}

	private Object comments(U me, Act act, int page) {
		return paged("comments", act.comments, page, c -> comment(c, me));
	}

	/** JSON {"comment": {"text": ...}}, or multipart comment[text], comment[multimedia], comment[image]. */
	private Object postComment(U me, Act act, Call c) {
		Comment comment = new Comment();
		String text;
		if (c.type != null && c.type.startsWith("multipart/")) {
			Map<String, byte[]> parts = multipart(c.body, c.type);
			text = parts.containsKey("comment[text]") ? new String(parts.get("comment[text]"), StandardCharsets.UTF_8) : null;
			byte[] image = parts.get("comment[image]");
			if (image != null && image.length > 0) {
				int n = nextId++;
				uploads.put(n, image);
				comment.imageUrl = url() + "/uploads/" + n;
			}
		} else {
			text = str(obj(c.json(), "comment"), "text");
		}
		if (blank(text)) throw new Fail(422, "Content can't be blank");
		comment.id = nextId++;
		comment.author = me;
		comment.text = escape(text.trim());
		act.comments.add(comment);
		return map("comment", comment(comment, me));
	}

	private Object profile(U me, U who) {
		Map<String, Object> u = user(who, me);
		List<Act> own = activities.stream().filter(a -> a.owner == who).collect(Collectors.toList());
		return map("user", u, "activities", newestFirst(own).stream().map(a -> activity(a, me)).collect(Collectors.toList()));
	}

	/* Schedule: challenges and game times */

	private List<Object> pendingChallenges(U me) {
		return challenges.stream().filter(c -> c.recipient == me && PENDING.equals(c.status))
				.sorted(Comparator.comparing((Chal c) -> c.time)).map(c -> challenge(c, me)).collect(Collectors.toList());
	}

	private Object postChallenge(U me, JsonObject body) {
		JsonObject c = obj(body, "challenge");
		String gameId = gameId(str(c, "game_id"));
		Instant time = parseTime(me, str(c, "time"));
		List<U> to = users(body.get("recipient_ids"));
		if (to.isEmpty()) throw new Fail(422, "Friend must be selected.");
		List<Object> sent = new ArrayList<>();
		for (U u : to) {
			if (u == me) throw new Fail(422, "You can't challenge yourself");
			Chal ch = new Chal();
			ch.id = nextId++;
			ch.sender = me;
			ch.recipient = u;
			ch.gameId = gameId;
			ch.time = time;
			challenges.add(ch);
			sent.add(challenge(ch, me));
		}
		return map("challenge", sent.get(0), "challenges", sent, "recipient_ids",
				to.stream().map(u -> id(u.id)).collect(Collectors.toList()));
	}

	/** Creates (id null) or updates one of my game times. */
	private Object saveGameTime(U me, String id, JsonObject body) {
		JsonObject g = obj(body, "game_time");
		GameTime gt;
		if (id == null) {
			gt = new GameTime();
			gt.creator = me;
		} else {
			int n = parseId(id);
			gt = gameTimes.stream().filter(x -> x.id == n).findFirst()
					.orElseThrow(() -> new Fail(404, "Game time not found"));
			if (gt.creator != me) throw new Fail(403, "Only the creator can change this game time");
		}
		String gameId = gameId(str(g, "game_id"));
		Instant time = parseTime(me, str(g, "time"));
		List<U> people = users(g.get("participant_ids"));
		people.remove(me);
		gt.gameId = gameId;
		gt.time = time;
		gt.participants = people;
		if (id == null) {
			gt.id = nextId++;
			gameTimes.add(gt);
		}
		return map("game_time", gameTime(gt, me));
	}

	/** My game times (created or joined), grouped by day in my last posted time zone, days in order. */
	private Object calendar(U me) {
		TreeMap<LocalDate, List<GameTime>> days = new TreeMap<>();
		gameTimes.stream().filter(g -> g.creator == me || g.participants.contains(me))
				.sorted(Comparator.comparing((GameTime g) -> g.time))
				.forEach(g -> days.computeIfAbsent(g.time.atOffset(me.offset).toLocalDate(), d -> new ArrayList<>()).add(g));
		List<Object> out = new ArrayList<>();
		days.forEach((day, list) -> out.add(map(
				"day_of_month", day.getDayOfMonth(),
				"day_of_week", day.getDayOfWeek().getDisplayName(TextStyle.SHORT, Locale.US),
				"game_time_count", list.size(),
				"game_times", list.stream().map(g -> gameTime(g, me)).collect(Collectors.toList()))));
		return out;
	}

	/* Beacons */

	private Object beacons(U me, int page) {
		List<Beacon> mine = beacons.stream().filter(b -> b.owner == me)
				.sorted(Comparator.comparingInt((Beacon b) -> b.id).reversed()).collect(Collectors.toList());
		return paged("beacons", mine, page, this::beacon);
	}

	private Object addBeacon(U me, JsonObject body) {
		String gameId = str(obj(body, "beacon"), "game_id");
		if (blank(gameId)) throw new Fail(422, "Game must be selected.");
		Beacon b = new Beacon();
		b.id = nextId++;
		b.owner = me;
		b.gameId = gameId(gameId);
		beacons.add(b);
		return map("beacon", beacon(b));
	}

	private Object removeBeacon(U me, String id) {
		int n = parseId(id);
		Beacon b = beacons.stream().filter(x -> x.id == n && x.owner == me).findFirst()
				.orElseThrow(() -> new Fail(404, "Beacon not found"));
		beacons.remove(b);
		return map("beacon", beacon(b));
	}

	/* JSON shapes */

	/** A user as seen by viewer: is_friend is relative to the viewer. */
	private Map<String, Object> user(U u, U viewer) {
		return map("id", id(u.id), "full_name", u.name, "phone_number", u.phone, "avatar_url", null,
				"status", u.status, "current_platform", u.platform, "is_friend", viewer.friends.contains(u.id),
				"gamertags", u.gamertags, "games", u.games.stream().map(this::game).collect(Collectors.toList()));
	}

	private Map<String, Object> game(String id) {
		JsonObject g = games.get(id);
		return map("id", id, "name", g.get("name").getAsString(), "icon_url", null,
				"platform", platforms.get(g.get("platform_id").getAsString()));
	}

	private Map<String, Object> activity(Act a, U viewer) {
		return map("id", id(a.id), "owner", user(a.owner, viewer), "text", a.text,
				"parameters", map("message", a.message, "color", a.color),
				"comment_count", a.comments.size(), "created_at", date(a.created));
	}

	private Map<String, Object> comment(Comment c, U viewer) {
		return map("id", id(c.id), "author", user(c.author, viewer), "text", c.text, "image_url", c.imageUrl,
				"created_at", date(c.created));
	}

	private Map<String, Object> request(Req r, U viewer) {
		return map("id", id(r.id), "sender", user(r.sender, viewer), "recipient", user(r.recipient, viewer),
				"status", r.status, "created_at", date(r.created));
	}

	private Map<String, Object> challenge(Chal c, U viewer) {
		Map<String, Object> g = game(c.gameId);
		return map("id", id(c.id), "sender", user(c.sender, viewer), "recipient", user(c.recipient, viewer),
				"game_id", c.gameId, "game", g, "time", date(c.time), "status", c.status,
				"text", "Challenged you to <b>" + g.get("name") + "</b>", "created_at", date(c.created));
	}

	private Map<String, Object> gameTime(GameTime g, U viewer) {
		return map("id", id(g.id), "time", date(g.time), "game_id", g.gameId, "game", game(g.gameId),
				"creator", user(g.creator, viewer),
				"participants", g.participants.stream().map(u -> user(u, viewer)).collect(Collectors.toList()));
	}

	private Map<String, Object> beacon(Beacon b) {
		return map("id", id(b.id), "game", game(b.gameId), "created_at", date(b.created));
	}

	/** One page (1-based) of items under key, with the pagination block. */
	private <T> Object paged(String key, List<T> all, int page, java.util.function.Function<T, Object> shape) {
		int total = Math.max(1, (all.size() + PER_PAGE - 1) / PER_PAGE);
		List<Object> items = all.stream().skip((long) (page - 1) * PER_PAGE).limit(PER_PAGE).map(shape)
				.collect(Collectors.toList());
		return map(key, items, "pagination", map("current_page", page, "per_page", PER_PAGE,
				"total_pages", total, "total_entries", all.size()));
	}

	/* Time */

	/** Every date goes out in UTC: the app sorts activities by the created_at text. */
	static String date(Instant t) {
		return DATE.format(t.atOffset(ZoneOffset.UTC));
	}

	/**
	 * Parses AddScheduleActivity's label plus DateUtil.getTimeZone: "Today 2:35 PM +07:00" or
	 * "Wed Dec 16 2:35 PM +07:00" (hour 0-11; the zone may also be empty, "UTC" or a zone name).
	 * The year is the one, next to now, whose weekday fits. Remembers the zone as the user's own.
	 */
	private Instant parseTime(U me, String text) {
		Matcher m = Pattern.compile("\\s*(Today|Tomorrow|(\\w{3}) (\\w{3}) (\\d{1,2}))\\s+(\\d{1,2}):(\\d{2})\\s*(AM|PM)\\s*(.*)",
				Pattern.CASE_INSENSITIVE).matcher(text == null ? "" : text);
		if (!m.matches()) throw new Fail(422, "Time is invalid: " + text);
		ZoneOffset offset;
		String zone = m.group(8).trim();
		if (zone.matches("[+-](\\d{1,2}|\\d{2}:?\\d{2})")) offset = ZoneOffset.of(zone);
		else offset = ZoneOffset.ofTotalSeconds(zone.isEmpty() ? 0 : TimeZone.getTimeZone(zone).getRawOffset() / 1000);
		LocalDate today = Instant.now().atOffset(offset).toLocalDate(), day;
		if (m.group(2) == null) {
			day = m.group(1).equalsIgnoreCase("Today") ? today : today.plusDays(1);
		} else {
			int month = Arrays.asList("jan", "feb", "mar", "apr", "may", "jun", "jul", "aug", "sep", "oct", "nov", "dec")
					.indexOf(m.group(3).toLowerCase(Locale.ROOT)) + 1;
			if (month == 0) throw new Fail(422, "Time is invalid: " + text);
			int dom = Integer.parseInt(m.group(4));
			day = null;
			for (int y : new int[] {today.getYear(), today.getYear() + 1, today.getYear() - 1}) {
				try {
					LocalDate d = LocalDate.of(y, month, dom);
					if (d.getDayOfWeek().getDisplayName(TextStyle.SHORT, Locale.US).equalsIgnoreCase(m.group(2))) {
						day = d;
						break;
					}
				} catch (java.time.DateTimeException ignored) {
					// Feb 29 in a common year
				}
			}
			if (day == null) day = LocalDate.of(today.getYear(), month, dom);
		}
		int hour = Integer.parseInt(m.group(5)) % 12 + (m.group(7).equalsIgnoreCase("PM") ? 12 : 0);
		me.offset = offset;
		return day.atTime(LocalTime.of(hour, Integer.parseInt(m.group(6)))).toInstant(offset);
	}

	/* Multipart */

	/** Parts of a multipart/form-data body by name (Retrofit's MultipartTypedOutput layout). */
	static Map<String, byte[]> multipart(byte[] body, String type) {
		Map<String, byte[]> parts = new HashMap<>();
		Matcher b = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
		if (!b.find()) throw new Fail(400, "Multipart body without boundary");
		byte[] delimiter = ("--" + b.group(1)).getBytes(StandardCharsets.ISO_8859_1);
		byte[] blankLine = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
		int at = indexOf(body, delimiter, 0);
		while (at >= 0) {
			int start = at + delimiter.length;
			int next = indexOf(body, delimiter, start);
			int headersEnd = indexOf(body, blankLine, start);
			if (next < 0 || headersEnd < 0 || headersEnd > next) break;
			String headers = new String(body, start, headersEnd - start, StandardCharsets.ISO_8859_1);
			Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
			if (name.find()) parts.put(name.group(1), Arrays.copyOfRange(body, headersEnd + 4, next - 2));
			at = next;
		}
		return parts;
	}

	private static int indexOf(byte[] data, byte[] what, int from) {
		outer:
		for (int i = from; i <= data.length - what.length; i++) {
			for (int j = 0; j < what.length; j++) {
				if (data[i + j] != what[j]) continue outer;
			}
			return i;
		}
		return -1;
	}

	/* Small helpers */

	private U findUser(Predicate<U> p) {
		return users.values().stream().filter(p).findFirst().orElse(null);
	}

	private U user(String id) {
		U u = id == null ? null : users.get(parseId(id));
		if (u == null) throw new Fail(404, "User not found");
		return u;
	}

	private List<U> users(JsonElement ids) {
		List<U> list = new ArrayList<>();
		if (ids != null && ids.isJsonArray()) {
			for (JsonElement e : ids.getAsJsonArray()) {
				U u = user(e.getAsString());
				if (!list.contains(u)) list.add(u);
			}
		}
		return list;
	}

	private String gameId(String id) {
		if (blank(id)) throw new Fail(422, "Game must be selected.");
		if (!games.containsKey(id)) throw new Fail(404, "Game not found");
		return id;
	}

	private static int page(Call c) {
		try {
			return Math.max(1, Integer.parseInt(c.query.getOrDefault("page", "1")));
		} catch (NumberFormatException e) {
			return 1;
		}
	}

	private static int parseId(String id) {
		try {
			return Integer.parseInt(id.trim());
		} catch (NumberFormatException e) {
			throw new Fail(404, "Not found: " + id);
		}
	}

	private static String id(int id) {
		return String.valueOf(id);
	}

	private static String phone(String phone) {
		return phone == null ? null : phone.replaceAll("[^0-9+]", "");
	}

	private static boolean blank(String s) {
		return s == null || s.trim().isEmpty();
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/** The object under key, or the body itself when the wrapper is missing. */
	private static JsonObject obj(JsonObject o, String key) {
		return o.has(key) && o.get(key).isJsonObject() ? o.getAsJsonObject(key) : o;
	}

	private static String str(JsonObject o, String key) {
		JsonElement e = o == null ? null : o.get(key);
		return e == null || e.isJsonNull() || !e.isJsonPrimitive() ? null : e.getAsString();
	}

	static Map<String, Object> map(Object... keysAndValues) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < keysAndValues.length; i += 2) m.put((String) keysAndValues[i], keysAndValues[i + 1]);
		return m;
	}
}
