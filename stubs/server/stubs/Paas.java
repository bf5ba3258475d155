/*
 * Stand-in for AquaPaaS (/aquapaas/rest) and its WeChat part (/wedo/rest): signed requests
 * (x-aqua-sign as the client computes it), server time, access tokens (basic, direct, refresh),
 * users, icons, parent lock, mobile binding with auth codes (kept here, readable by tests; no SMS
 * is sent), notifications, favourites, user collections, search, navigation, view history,
 * products, inventory, offerings, orders (create, confirm, charge, cancel), tickets and ticket
 * history, coupons, user data, counters, scores and score actions, temp ids, homework (Assignment.java). A charge through
 * WeChat or Alipay returns the pay fields and leaves the order unpaid until a test calls
 * StubServer.markOrderPaid; points, coupons and ticket time pay at once.
 */
package stubs;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

final class Paas {
	static final long TOKEN_LIFE_SECONDS = 7200;

	private final StubServer srv;
	private final JSONObject conf;
	private final Map<String, String[]> tokens = new HashMap<String, String[]>(); // access_token -> {user_id, expiry ms}
	private final Map<String, String> refreshTokens = new HashMap<String, String>(); // refresh_token -> user_id
	private final Map<String, String> authCodes = new HashMap<String, String>(); // receiver -> code
	private final Map<String, JSONArray> lists = new HashMap<String, JSONArray>(); // favourites, view history, histories ...
	private final Map<String, JSONObject> maps = new HashMap<String, JSONObject>(); // counters, user data, collections ...
	private final Map<String, JSONObject> orders = new LinkedHashMap<String, JSONObject>();
	private final Map<String, JSONObject> tickets = new LinkedHashMap<String, JSONObject>();
	private final Map<String, byte[]> icons = new HashMap<String, byte[]>();
	private final Assignment assignment;
	private final Random random = new Random();
	private long seq = 1000;

	Paas(StubServer srv) throws Exception {
		this.srv = srv;
		conf = srv.seed.optJSONObject("paas") == null ? new JSONObject() : srv.seed.getJSONObject("paas");
		assignment = new Assignment(srv);
		for (JSONObject u : srv.users) {
			if (!u.has("user_id")) {
				u.put("user_id", "U" + next());
			}
		}
		JSONArray t = conf.optJSONArray("tickets");
		for (int i = 0; t != null && i < t.length(); i++) {
			tickets.put(t.getJSONObject(i).getString("ticket_id"), t.getJSONObject(i));
		}
		JSONArray o = conf.optJSONArray("orders");
		for (int i = 0; o != null && i < o.length(); i++) {
			orders.put(o.getJSONObject(i).getString("order_id"), o.getJSONObject(i));
		}
		// seed user data (learning states, teacher comments): the same for every app key
		JSONArray d = conf.optJSONArray("userdata");
		JSONObject apps = srv.seed.optJSONObject("apps");
		for (int i = 0; d != null && apps != null && i < d.length(); i++) {
			JSONObject e = d.getJSONObject(i);
			JSONObject u = srv.userByName(e.getString("user_name"));
			for (Iterator<String> it = apps.keys(); u != null && it.hasNext();) {
				map("userdata/" + u.getString("user_id") + "/" + it.next() + "/" + e.getString("type")).put(e.getString("key"), e.get("value").toString());
			}
		}
	}

	synchronized String authCode(String receiver) {
		return authCodes.get(receiver);
	}

	// ----------------------------------------------------------------------------- signature

	/** The app key of a correctly signed request, else null (also used by the ad server). */
	static String checkSign(Http.Req req, JSONObject apps) {
		String key = req.q("app_key");
		String sign = req.header("x-aqua-sign");
		if (key == null || sign == null || !apps.has(key)) {
			return null;
		}
		String path = req.rawPath.startsWith("/aquapaas") ? req.rawPath : "/aquapaas/rest" + req.rawPath;
		List<String> names = new ArrayList<String>(req.q.keySet());
		Collections.sort(names);
		StringBuilder s = new StringBuilder(req.method).append(path);
		for (int i = 0; i < names.size(); i++) {
			s.append(i == 0 ? "?" : ":").append(names.get(i)).append(':').append(req.q.get(names.get(i)));
		}
		String toSign = Http.encodeURIComponent(s.toString()).toLowerCase(Locale.ROOT);
		return Http.sameSign(sign, Http.hmacSha1Base64(apps.optString(key), toSign)) ? key : null;
	}

	// ------------------------------------------------------------------------------ dispatch

	synchronized Http.Resp handle(Http.Req req) throws Exception {
		if (req.path.startsWith("/aquapaas/rest/apps/appuser/")) {
			return appUser(req, req.path.substring("/aquapaas/rest/apps/appuser/".length()).replaceAll("/+$", ""));
		}
		String appKey = checkSign(req, srv.seed.getJSONObject("apps"));
		if (appKey == null) {
			return Http.error(403, "aquapaas.sign_error", "missing or wrong x-aqua-sign");
		}
		boolean wedo = req.path.startsWith("/wedo/rest/");
		// split before decoding, so that an encoded "/" inside a segment (a key, a name) stays in it
		String rest = req.rawPath.substring(wedo ? "/wedo/rest".length() : "/aquapaas/rest".length());
		String[] s = rest.replaceAll("^/+|/+$", "").split("/");
		for (int i = 0; i < s.length; i++) {
			s[i] = Http.decode(s[i]);
		}
		String m = req.method;
		// requests that need no user
		if (!wedo) {
			switch (s[0]) {
				case "configuration":
					if (s.length > 1 && s[1].equals("general")) {
						return Http.ok(Http.obj("server_time", Http.utc(System.currentTimeMillis())));
					}
					break;
				case "users":
					if (s.length > 1 && s[1].equals("access_token")) {
						return accessToken(req, s);
					}
					if (s.length > 2 && s[1].equals("user_name") && m.equals("GET")) {
						JSONObject u = srv.userByName(s[2]);
						return u == null ? Http.error(404, "aquapaas.user_not_exist", s[2]) : Http.ok(publicUser(u));
					}
					if (s.length == 2 && s[1].equals("user") && m.equals("POST")) {
						return createUser(req.json());
					}
					if (s.length > 2 && s[1].equals("icon")) {
						return icon(req, s[2]);
					}
					break;
				default:
					break;
			}
		}
		JSONObject user = null;
		String token = req.q("access_token");
		if (token != null) {
			user = tokenUser(token);
			if (user == null) {
				return Http.error(400, "aquapaas.invalid_token", "access_token unknown or expired");
			}
		}
		if (user == null) {
			return Http.error(401, "aquapaas.login_required", "access_token required");
		}
		return wedo ? wedo(req, s, user) : userRequest(req, s, user, appKey);
	}

	private Http.Resp userRequest(Http.Req req, String[] s, JSONObject user, String appKey) throws Exception {
		String m = req.method;
		String uid = user.getString("user_id");
		switch (s[0]) {
			case "configuration":
				JSONObject n = conf.has("notification") ? Http.copy(conf.getJSONObject("notification")) : new JSONObject();
				n.put("notification_queue", n.optString("notification_queue", "notification") + "." + uid);
				// the user's queue on the message server, as the server makes it: the app only consumes it
				Wfes.declareQueues(n, null, n.getString("notification_queue"));
				return Http.ok(n);
			case "users":
				return users(req, s, user);
			case "authcode": {
				String receiver = req.q("receiver");
				if (receiver == null) {
					return Http.error(400, "aquapaas.no_receiver", "receiver missing");
				}
				String code = String.format("%06d", random.nextInt(1000000));
				authCodes.put(receiver, code);
				return Http.ok(Http.obj("scene", s.length > 2 ? s[2] : req.q("scene"), "receiver", receiver, "expire_seconds", 300));
			}
			case "notification":
				list("notification/" + (s.length > 1 ? s[1] : "")).put(Http.obj("user_id", uid, "query", new JSONObject(req.q), "body", req.text(),
						"create_time", Http.utc(System.currentTimeMillis())));
				return Http.ok(Http.obj("result", "queued"));
			case "favorite":
				return favorite(req, s, user);
			case "usercoll":
				return userCollection(req, s, user);
			case "search":
				return search(req, s);
			case "navigation":
				return navigation(s);
			case "multiapp":
				return multiapp(req, s, user);
			case "product":
				if (s.length > 1 && s[1].equals("myproducts")) {
					return myProducts(req, user);
				}
				return Http.ok(filter(conf.optJSONArray("products"), req, "enable", "property_type", "product_id"));
			case "inventory":
				return inventory(req, s);
			case "order":
				return order(req, s, user);
			case "ticket":
				return ticket(req, s, user);
			case "coupon":
				return coupon(req, s, user);
			case "userdata":
				return userData(req, s, user);
			case "counter":
				return counter(req, s, user);
			case "edu":
				if (s.length > 2 && s[1].equals("classuser")) {
					// every user has an answer (the PaaS login needs it); one in no class has empty fields
					JSONObject u = srv.userBy("user_id", s[2]);
					if (u == null) {
						return Http.error(404, "aquapaas.user_not_exist", s[2]);
					}
					return Http.ok(Http.obj("user_id", u.getString("user_id"), "name", u.optString("class_name"), "grade", u.optString("grade"), "grade_code", u.optString("grade_code")));
				}
				return Http.error(404, "aquapaas.unknown_path", req.path);
			case "userscore":
				return score(req, s, user);
			case "assignment":
				return assignment.handle(req, s, user);
			default:
				return Http.error(404, "aquapaas.unknown_path", req.path);
		}
	}

	// ---------------------------------------------------------------------------------- users

	/** The app-user requests on the Aqua host (unsigned): login, register, auth codes. */
	private Http.Resp appUser(Http.Req req, String what) throws Exception {
		JSONObject b = req.json();
		switch (what) {
			case "login": {
				JSONObject u = srv.userByName(b.optString("user_name"));
				boolean ok = u != null && (b.has("access_token") ? tokenUser(b.getString("access_token")) == u : u.optString("password").equals(b.optString("password", null)));
				if (ok && b.has("domain") && !u.optString("domainURI").endsWith("/" + b.getString("domain") + "/")) {
					ok = false;
				}
				if (!ok) {
					return Http.error(401, "webpanel.login_failed", "wrong user name, password or token");
				}
				return Http.ok(Http.put(issueToken(u), "device_id", "D" + next(), "objectID", u.optString("objectID"), "secretAccessKey", u.optString("secretAccessKey")));
			}
			case "user":
				return registerAppUser(b);
			case "authcode": {
				String receiver = b.optString("mobile", b.optString("user_id", ""));
				if (receiver.isEmpty()) {
					return Http.error(400, "webpanel.no_mobile", "mobile missing");
				}
				authCodes.put(receiver, String.format("%06d", random.nextInt(1000000)));
				return Http.ok(Http.obj("receiver", receiver, "expire_seconds", 300));
			}
			case "authcode/check": {
				String receiver = b.optString("mobile", "");
				String code = authCodes.get(receiver);
				if (code == null || !code.equals(b.optString("auth_code"))) {
					return Http.error(403, "webpanel.wrong_auth_code", "auth code does not match");
				}
				return Http.ok(Http.obj("receiver", receiver, "checked", true));
			}
			default:
				return Http.error(404, "webpanel.unknown_path", req.path);
		}
	}

	/** A new user everywhere: PaaS account, CDMI keys and the user object of the given organization. */
	private Http.Resp registerAppUser(JSONObject b) throws Exception {
		String id = b.optString("user_id", "");
		if (id.isEmpty() || b.optString("password", "").isEmpty()) {
			return Http.error(400, "webpanel.bad_user", "user_id and password required");
		}
		if (srv.userByName(id) != null) {
			return Http.error(409, "webpanel.user_id_exist", id);
		}
		String domain = b.has("domain") ? "/cdmi_domains/" + b.getString("domain") + "/" : srv.users.get(0).optString("domainURI");
		JSONObject u = Http.obj("user_name", id, "password", b.getString("password"), "user_id", "U" + next(), "nick_name", b.optString("user_name", id),
				"objectID", UUID.randomUUID().toString().replace("-", "").toUpperCase(Locale.ROOT), "secretAccessKey", UUID.randomUUID().toString(),
				"domainURI", domain, "points", 0, "organization_code", b.optString("org_code", ""));
		if (b.has("mobile")) {
			u.put("mobile", b.getString("mobile"));
		}
		srv.users.add(u);
		String root = domain.substring(13, domain.length() - 1);
		srv.cdmi.putObject(root + "/总公司/users/" + id, Http.obj("user_ID", id, "user_name", b.optString("user_name", id), "user_phone", b.optString("mobile", ""),
				"user_role", "学生", "user_organization", b.optString("org_name", ""), "user_userState", "1", "user_routingKey", id), Cdmi.owner(u));
		return Http.ok(publicUser(u));
	}

	private JSONObject tokenUser(String token) {
		String[] t = tokens.get(token);
		return t == null || Long.parseLong(t[1]) < System.currentTimeMillis() ? null : srv.userBy("user_id", t[0]);
	}

	private Http.Resp accessToken(Http.Req req, String[] s) throws Exception {
		JSONObject u = null;
		String kind = s.length > 2 ? s[2] : "";
		if (kind.equals("basic")) {
			String auth = req.header("Authorization");
			if (auth != null && auth.startsWith("Basic ")) {
				String pair = new String(Base64.getDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8);
				int c = pair.indexOf(':');
				JSONObject cand = c < 0 ? null : srv.userByName(pair.substring(0, c));
				if (cand != null && cand.optString("password").equals(pair.substring(c + 1))) {
					u = cand;
				}
			}
			if (u == null) {
				return Http.error(401, "aquapaas.wrong_password", "wrong user name or password");
			}
		} else if (kind.equals("direct") && s.length > 3) {
			// trusted by the app signature alone, as the client sends no password here
			u = srv.userByName(s[3]);
			if (u == null) {
				return Http.error(404, "aquapaas.user_not_exist", s[3]);
			}
		} else if (kind.equals("refresh_token")) {
			String id = refreshTokens.remove(String.valueOf(req.q("refresh_token")));
			u = id == null ? null : srv.userBy("user_id", id);
			if (u == null) {
				return Http.error(401, "aquapaas.invalid_refresh_token", "refresh_token unknown");
			}
		} else {
			return Http.error(404, "aquapaas.unknown_path", req.path);
		}
		return Http.ok(issueToken(u));
	}

	/** A fresh access and refresh token for the user, with the user's fields. */
	JSONObject issueToken(JSONObject u) throws Exception {
		String access = UUID.randomUUID().toString();
		String refresh = UUID.randomUUID().toString();
		tokens.put(access, new String[] {u.getString("user_id"), String.valueOf(System.currentTimeMillis() + TOKEN_LIFE_SECONDS * 1000)});
		refreshTokens.put(refresh, u.getString("user_id"));
		return Http.put(publicUser(u), "access_token", access, "token_life", TOKEN_LIFE_SECONDS, "refresh_token", refresh);
	}

	static JSONObject publicUser(JSONObject u) throws Exception {
		JSONObject o = Http.obj("user_id", u.getString("user_id"), "user_name", u.optString("user_name"), "nick_name", u.optString("nick_name"),
				"status", u.optString("status", "active"), "description", u.optString("description", ""),
				"open_ids", u.has("open_ids") ? u.getJSONArray("open_ids") : new JSONArray());
		o.put("metadata", u.has("metadata") ? u.getJSONObject("metadata") : new JSONObject());
		return o;
	}

	private Http.Resp createUser(JSONObject body) throws Exception {
		String name = body.optString("user_name", "");
		if (name.isEmpty() || body.optString("password", "").isEmpty()) {
			return Http.error(400, "aquapaas.bad_user", "user_name and password required");
		}
		if (srv.userByName(name) != null) {
			return Http.error(409, "aquapaas.user_exist", name);
		}
		JSONObject u = Http.obj("user_name", name, "password", body.getString("password"), "user_id", "U" + next(),
				"nick_name", body.optString("nick_name", name), "points", 0);
		if (body.has("metadata")) {
			u.put("metadata", body.get("metadata"));
		}
		srv.users.add(u);
		return Http.json(201, publicUser(u));
	}

	private Http.Resp icon(Http.Req req, String name) throws Exception {
		if (req.method.equals("PUT") || req.method.equals("POST")) {
			icons.put(name, req.body);
			return Http.empty(204);
		}
		byte[] data = icons.get(name);
		return data == null ? Http.error(404, "aquapaas.no_icon", name) : Http.raw(data, "image/png");
	}

	private Http.Resp users(Http.Req req, String[] s, JSONObject user) throws Exception {
		String m = req.method;
		String what = s.length > 1 ? s[1] : "";
		if (s.length > 2 && !s[2].equals(user.getString("user_id")) && !what.equals("user")) {
			return Http.error(403, "aquapaas.not_own_user", s[2]);
		}
		switch (what) {
			case "user": {
				JSONObject u = s.length > 2 ? srv.userBy("user_id", s[2]) : user;
				if (u == null) {
					return Http.error(404, "aquapaas.user_not_exist", s[2]);
				}
				if (m.equals("PUT")) {
					if (u != user) {
						return Http.error(403, "aquapaas.not_own_user", s[2]);
					}
					JSONObject b = req.json();
					for (String k : new String[] {"user_name", "nick_name", "metadata"}) {
						if (b.has(k)) {
							u.put(k, b.get(k));
						}
					}
				}
				return Http.ok(publicUser(u));
			}
			case "parent_lock": {
				JSONObject b = req.json();
				String lock = user.optString("parent_lock", "");
				if (m.equals("PUT")) {
					if (!lock.equals(b.optString("old_parent_lock", ""))) {
						return Http.error(403, "aquapaas.wrong_parent_lock", "old parent lock does not match");
					}
				} else if (!lock.isEmpty() && !lock.equals(b.optString("parent_lock"))) {
					return Http.error(403, "aquapaas.wrong_parent_lock", "parent lock does not match");
				}
				user.put("parent_lock", b.optString("parent_lock"));
				return Http.ok(Http.obj("user_id", user.getString("user_id")));
			}
			case "openid": {
				JSONArray ids = user.optJSONArray("open_ids");
				JSONArray kept = new JSONArray();
				for (int i = 0; ids != null && i < ids.length(); i++) {
					if (!ids.getJSONObject(i).optString("provider").equals(req.q("provider"))) {
						kept.put(ids.get(i));
					}
				}
				user.put("open_ids", kept);
				return Http.empty(204);
			}
			case "tempid": {
				String id = UUID.randomUUID().toString().replace("-", "").substring(0, 12);
				int life = 300;
				map("tempid").put(id, Http.obj("user_id", user.getString("user_id"), "expire", System.currentTimeMillis() + life * 1000L));
				return Http.ok(Http.obj("id", id, "life_time_in_second", life));
			}
			case "cdmi_user": {
				String domain = req.q("domain_uri");
				if (domain != null && !(domain.endsWith("/") ? domain : domain + "/").equals(user.optString("domainURI"))) {
					return Http.error(404, "aquapaas.no_cdmi_user", "no CDMI user in " + domain);
				}
				return Http.ok(Http.obj("objectID", user.optString("objectID"), "secretAccessKey", user.optString("secretAccessKey"),
						"objectName", user.optString("user_name"), "domainURI", user.optString("domainURI")));
			}
			case "tags": {
				JSONArray out = new JSONArray();
				JSONArray tags = user.optJSONArray("tags");
				for (int i = 0; tags != null && i < tags.length(); i++) {
					JSONObject t = tags.getJSONObject(i);
					if (same(req.q("type"), t.optString("type")) && same(req.q("status"), t.optString("status")) && same(req.q("title"), t.optString("title"))) {
						out.put(t);
					}
				}
				return Http.ok(out);
			}
			case "mobile":
				if (m.equals("GET")) {
					return user.has("mobile") ? Http.ok(Http.obj("user_id", user.getString("user_id"), "mobile", user.getString("mobile")))
							: Http.error(404, "aquapaas.no_mobile", "no bound mobile");
				}
				if (m.equals("DELETE")) {
					user.remove("mobile");
					return Http.empty(204);
				}
				String mobile = String.valueOf(req.q("mobile"));
				String code = authCodes.get(mobile);
				if (code == null || !code.equals(req.q("auth_code"))) {
					return Http.error(403, "aquapaas.wrong_auth_code", "auth code does not match");
				}
				authCodes.remove(mobile);
				user.put("mobile", mobile);
				return Http.ok(Http.obj("user_id", user.getString("user_id"), "mobile", mobile));
			default:
				return Http.error(404, "aquapaas.unknown_path", req.path);
		}
	}

	// ---------------------------------------------------------------- favourites, collections

	private Http.Resp favorite(Http.Req req, String[] s, JSONObject user) throws Exception {
		if (s.length < 3) {
			return Http.error(404, "aquapaas.unknown_path", req.path);
		}
		String key = "favorite/" + s[1] + "/" + user.getString("user_id");
		JSONArray items = list(key);
		switch (req.method) {
			case "GET":
				return Http.ok(items);
			case "POST": {
				JSONObject item = req.json();
				item.put("favorite_item_id", "F" + next());
				item.put("type", s[1]);
				item.put("create_time", item.optString("create_time", Http.utc(System.currentTimeMillis())));
				items.put(item);
				return Http.json(201, item);
			}
			default: {
				int i = indexOf(items, "favorite_item_id", s.length > 3 ? s[3] : "");
				if (i < 0) {
					return Http.error(404, "aquapaas.no_favorite", req.path);
				}
				if (req.method.equals("DELETE")) {
					items.remove(i);
					return Http.empty(204);
				}
				JSONObject item = req.json();
				item.put("favorite_item_id", s[3]);
				item.put("type", s[1]);
				items.put(i, item);
				return Http.ok(item);
			}
		}
	}

	private Http.Resp userCollection(Http.Req req, String[] s, JSONObject user) throws Exception {
		if (s.length < 3) {
			return Http.error(404, "aquapaas.unknown_path", req.path);
		}
		String key = "usercoll/" + s[1] + "/" + s[2];
		JSONObject coll = maps.get(key);
		if (coll == null && req.method.equals("POST") && s.length == 3) {
			long now = System.currentTimeMillis();
			coll = Http.obj("id", "C" + next(), "title", s[2], "create_time", Http.utc(now), "last_modify_time", Http.utc(now),
					"admins", new JSONArray().put(user.optString("user_name")), "users", new JSONArray());
			maps.put(key, coll);
			return Http.json(201, coll);
		}
		if (coll == null) {
			return Http.error(404, "aquapaas.no_usercoll", key);
		}
		if (s.length >= 4 && s[3].equals("users")) {
			JSONArray users = coll.getJSONArray("users");
			if (req.method.equals("POST")) {
				String target = req.q("target_user_name");
				if (target == null || srv.userByName(target) == null) {
					return Http.error(404, "aquapaas.user_not_exist", String.valueOf(target));
				}
				if (indexOf(users, "user_name", target) < 0) {
					users.put(Http.obj("user_name", target, "status", "active", "description", req.q("description")));
				}
			} else if (req.method.equals("DELETE") && s.length > 4) {
				int i = indexOf(users, "user_name", s[4]);
				if (i < 0) {
					return Http.error(404, "aquapaas.user_not_in_usercoll", s[4]);
				}
				users.remove(i);
			}
			coll.put("last_modify_time", Http.utc(System.currentTimeMillis()));
		}
		return Http.ok(coll);
	}

	// ------------------------------------------------------------- search, navigation, history

	private Http.Resp search(Http.Req req, String[] s) throws Exception {
		JSONObject docs = conf.optJSONObject("search") == null ? new JSONObject() : conf.getJSONObject("search");
		if (s.length > 2 && s[1].equals("content_by_id")) {
			JSONArray out = new JSONArray();
			JSONArray all = docs.optJSONArray(s[2]);
			for (String id : String.valueOf(req.q("ids")).split(",")) {
				int i = all == null ? -1 : indexOf(all, "id", id);
				if (i >= 0) {
					out.put(all.get(i));
				}
			}
			return Http.ok(out);
		}
		if (s.length > 3 && s[1].equals("general") && s[2].equals("property_values")) {
			JSONObject out = new JSONObject();
			JSONArray all = docs.optJSONArray(s[3]);
			for (String prop : String.valueOf(req.q("properties")).split(",")) {
				JSONArray values = new JSONArray();
				for (int i = 0; all != null && i < all.length(); i++) {
					Object v = all.getJSONObject(i).opt(prop);
					if (v != null && indexOfValue(values, v) < 0) {
						values.put(v);
					}
				}
				out.put(prop, values);
			}
			return Http.ok(out);
		}
		if (s.length < 3 || !s[1].equals("contents")) {
			return Http.error(404, "aquapaas.unknown_path", req.path);
		}
		List<JSONObject> hits = new ArrayList<JSONObject>();
		JSONArray all = docs.optJSONArray(s[2]);
		for (int i = 0; all != null && i < all.length(); i++) {
			if (matchSearch(all.getJSONObject(i), req)) {
				hits.add(all.getJSONObject(i));
			}
		}
		String sortBy = req.q("sort_by");
		if (sortBy != null) {
			// the client sends sort_mode a (ascending) or d (descending)
			boolean desc = "d".equalsIgnoreCase(req.q("sort_mode")) || "desc".equalsIgnoreCase(req.q("sort_mode"));
			Collections.sort(hits, (a, b) -> (desc ? -1 : 1) * Cdmi.compare(a.optString(sortBy), b.optString(sortBy)));
		}
		// start and end are 0-based and both included (page 2 of 12: start 12, end 23)
		int start = req.q("start") == null ? 0 : Integer.parseInt(req.q("start"));
		int end = req.q("end") == null ? hits.size() : Math.min(hits.size(), Integer.parseInt(req.q("end")) + 1);
		JSONArray out = new JSONArray();
		for (int i = start; i < end; i++) {
			out.put(hits.get(i));
		}
		return Http.ok(out).header("x-aqua-total-count", String.valueOf(hits.size()));
	}

	/** Every `<attr>=v` (with `<attr>_op` eq, lk, in, gt, lt, gte, lte, bt) and m_search must hold. */
	private static boolean matchSearch(JSONObject doc, Http.Req req) {
		for (Map.Entry<String, String> e : req.q.entrySet()) {
			String k = e.getKey();
			if (k.endsWith("_op") || k.equals("start") || k.equals("end") || k.equals("sort_by") || k.equals("sort_mode") || k.equals("app_key")
					|| k.equals("timestamp") || k.equals("access_token") || k.equals("user_id") || k.equals("visible")) {
				continue;
			}
			String want = e.getValue();
			if (k.equals("m_search")) {
				if (!doc.toString().contains(want)) {
					return false;
				}
				continue;
			}
			String op = req.q(k + "_op") == null ? (want.contains(",") ? "in" : "eq") : req.q(k + "_op");
			Object raw = doc.opt(k);
			String have = raw == null ? "" : raw.toString();
			boolean ok;
			switch (op) {
				case "lk":
					ok = have.contains(want);
					for (int i = 0; !ok && raw instanceof JSONArray && i < ((JSONArray) raw).length(); i++) {
						ok = ((JSONArray) raw).optString(i).contains(want);
					}
					break;
				case "in": {
					// a document field may hold a list (categories, keywords, access lists): any of its values; ALL fits every value asked
					ok = false;
					for (String w : want.split(",")) {
						ok |= have.equals(w) || (raw instanceof JSONArray && indexOfValue((JSONArray) raw, w) >= 0) || have.equals("ALL")
								|| (raw instanceof JSONArray && indexOfValue((JSONArray) raw, "ALL") >= 0);
					}
					break;
				}
				case "gt":
					ok = Cdmi.compare(have, want) > 0;
					break;
				case "lt":
					ok = Cdmi.compare(have, want) < 0;
					break;
				case "gte":
					ok = Cdmi.compare(have, want) >= 0;
					break;
				case "lte":
					ok = Cdmi.compare(have, want) <= 0;
					break;
				case "bt": {
					String[] r = want.split(",");
					ok = r.length == 2 && Cdmi.compare(have, r[0]) >= 0 && Cdmi.compare(have, r[1]) <= 0;
					break;
				}
				default:
					ok = have.equals(want) || (raw instanceof JSONArray && indexOfValue((JSONArray) raw, want) >= 0);
			}
			if (!ok) {
				return false;
			}
		}
		return true;
	}

	private Http.Resp navigation(String[] s) throws Exception {
		JSONObject trees = conf.optJSONObject("trees");
		JSONObject root = trees == null || s.length < 3 ? null : trees.optJSONObject(s[2]);
		if (root == null) {
			return Http.error(404, "aquapaas.no_tree", s.length > 2 ? s[2] : "");
		}
		String id = s.length > 3 ? s[3] : null;
		JSONObject node = id == null ? root : findNode(root, id);
		if (node == null) {
			return Http.error(404, "aquapaas.no_node", id);
		}
		JSONObject out = Http.copy(node);
		JSONArray children = out.optJSONArray("children");
		out.put("children_count", children == null ? 0 : children.length());
		return Http.ok(out);
	}

	private static JSONObject findNode(JSONObject n, String id) {
		if (id.equals(n.optString("id")) || id.equals(n.optString("ext_id")) || id.equals(n.optString("name"))) {
			return n;
		}
		JSONArray c = n.optJSONArray("children");
		for (int i = 0; c != null && i < c.length(); i++) {
			JSONObject f = findNode(c.optJSONObject(i), id);
			if (f != null) {
				return f;
			}
		}
		return null;
	}

	private Http.Resp multiapp(Http.Req req, String[] s, JSONObject user) throws Exception {
		if (s.length > 1 && s[1].equals("viewhistory")) {
			String key = "viewhistory/" + user.getString("user_id");
			if (req.method.equals("POST")) {
				JSONObject v = req.json();
				list(key).put(v);
				return Http.json(201, v);
			}
			long from = Http.parseTime(req.q("start_date"));
			long to = req.q("end_date") == null ? Long.MAX_VALUE : Http.parseTime(req.q("end_date"));
			JSONArray out = new JSONArray();
			JSONArray all = list(key);
			for (int i = 0; i < all.length(); i++) {
				long t = Http.parseTime(all.getJSONObject(i).optString("view_begin_time"));
				if (t >= from && t <= to) {
					out.put(all.get(i));
				}
			}
			return Http.ok(out);
		}
		if (s.length > 1 && s[1].equals("realtime_statistics")) {
			// online users per live room (channel id = course id): the students joined in the course's hours on the
			// live-class server; without ids (group -1) the total counts every room
			JSONArray out = new JSONArray();
			int total = 0;
			String ids = req.q("channel_ids");
			for (String id : ids == null ? new String[0] : ids.split(",")) {
				int online = srv.wfes.onlineInCourse(id);
				total += online;
				out.put(Http.obj("channel_id", id, "online", online));
			}
			return Http.ok(Http.obj("channels", out, "total_online", ids == null ? srv.wfes.onlineCount(null) : total));
		}
		return Http.error(404, "aquapaas.unknown_path", req.path);
	}

	// -------------------------------------------------------------------- products, inventory

	private Http.Resp inventory(Http.Req req, String[] s) throws Exception {
		JSONArray all = conf.optJSONArray("inventory");
		if (s.length > 3 && s[1].equals("coursehourbooking") && s[3].equals("specification")) {
			JSONArray out = new JSONArray();
			for (String id : s[2].split(",")) {
				for (int i = 0; all != null && i < all.length(); i++) {
					JSONObject inv = all.getJSONObject(i);
					if (inv.optString("asset_type").equals("coursehourbooking") && inv.optString("asset_id").equals(id)) {
						out.put(inv);
					}
				}
			}
			return Http.ok(out);
		}
		return Http.ok(filter(all, req, "enable", "asset_type", "asset_id"));
	}

	/** The user's product tickets: in force, expired (history=true), or in force and able to pay for asset_id. */
	private Http.Resp myProducts(Http.Req req, JSONObject user) throws Exception {
		boolean history = "true".equals(req.q("history"));
		long now = System.currentTimeMillis();
		JSONArray out = new JSONArray();
		for (JSONObject t : tickets.values()) {
			if (!t.getString("user_id").equals(user.getString("user_id")) || !t.optString("asset_type").equals("product")) {
				continue;
			}
			boolean inForce = Http.parseTime(t.optString("effective_time")) <= now && now < Http.parseTime(t.optString("expire_time"));
			JSONObject product = product(t.optString("asset_id"));
			boolean pays = req.q("asset_id") == null || (product != null && (product.optJSONArray("property_id") == null
					|| indexOfValue(product.getJSONArray("property_id"), req.q("asset_id")) >= 0) && valid(t));
			if (history != inForce && pays) {
				out.put(Http.obj("ticket_id", t.getString("ticket_id"), "title", t.optString("title"), "effective_time", t.optString("effective_time"),
						"expire_time", t.optString("expire_time"), "product_used_quota", t.optInt("offering_used_quota"), "product", product == null ? new JSONObject() : product));
			}
		}
		return Http.ok(out);
	}

	/** The stock of an asset (a product's by its ext_id; a booking's by its specification), or null when it has none. */
	private JSONObject stock(String assetType, String assetId, String specification) throws Exception {
		JSONObject product = assetType.equals("product") ? product(assetId) : null;
		String id = product != null && product.optJSONObject("metadata") != null ? product.getJSONObject("metadata").optString("ext_id", assetId) : assetId;
		JSONArray all = conf.optJSONArray("inventory");
		for (int i = 0; all != null && i < all.length(); i++) {
			JSONObject inv = all.getJSONObject(i);
			if (inv.optString("asset_type").equals(assetType) && inv.optString("asset_id").equals(id)
					&& (!inv.has("specification") || inv.optString("specification").equals(specification))) {
				return inv;
			}
		}
		return null;
	}

	private JSONObject product(String id) throws Exception {
		JSONArray all = conf.optJSONArray("products");
		int i = all == null || id == null ? -1 : indexOf(all, "product_id", id);
		return i < 0 ? null : all.getJSONObject(i);
	}

	// --------------------------------------------------------------------------------- orders

	private Http.Resp order(Http.Req req, String[] s, JSONObject user) throws Exception {
		String uid = user.getString("user_id");
		if (s.length == 1) {
			if (req.method.equals("POST")) {
				return createOrder(req, user);
			}
			JSONArray out = new JSONArray();
			String statuses = req.q("status_list");
			for (JSONObject o : orders.values()) {
				JSONObject a = o.getJSONArray("assets").getJSONObject(0);
				if (o.getString("user_id").equals(uid) && same(req.q("asset_type"), a.optString("asset_type"))
						&& (req.q("asset_id") == null || ("," + req.q("asset_id") + ",").contains("," + a.optString("asset_id") + ","))
						&& same(req.q("specification"), o.optString("specification")) && (statuses == null || ("," + statuses + ",").contains("," + o.getString("status") + ","))
						&& (req.q("use_time_start") == null || !o.has("use_time_end") || Http.parseTime(o.getString("use_time_end")) > Http.parseTime(req.q("use_time_start")))) {
					out.put(o);
				}
			}
			return Http.ok(out);
		}
		JSONObject o = orders.get(s[1]);
		if (o == null || !o.getString("user_id").equals(uid)) {
			return Http.error(404, "aquapaas.order_not_exist", s[1]);
		}
		String status = o.getString("status");
		String action = s.length > 2 ? s[2] : "";
		if (req.method.equals("DELETE") || action.equals("cancel")) {
			// a paid booking whose session has not begun is canceled with its price given back; other paid orders cannot be
			JSONObject bought = o.getJSONArray("assets").getJSONObject(0);
			boolean isPaid = status.equals("paid") || status.equals("delivered");
			if (isPaid && !(bought.optString("asset_type").equals("coursehourbooking")
					&& Http.parseTime(o.optString("specification").split("--")[0]) > System.currentTimeMillis())) {
				return Http.error(409, "aquapaas.order_paid", "a paid order cannot be canceled");
			}
			if (isPaid) {
				refund(o, bought, user);
			}
			o.put("status", "canceled");
			return Http.ok(o);
		}
		if (action.equals("confirm")) {
			if (!status.equals("created") && !status.equals("confirmed")) {
				return Http.error(409, "aquapaas.order_status", "order is " + status);
			}
			o.put("status", "confirmed");
			o.put("pay_expire_time", Http.utc(System.currentTimeMillis() + 1800000L));
			if (o.getDouble("exe_price") <= 0) {
				paid(o);
			}
			return Http.ok(o);
		}
		if (action.equals("charge")) {
			return charge(req, o, user);
		}
		return Http.ok(o);
	}

	private Http.Resp createOrder(Http.Req req, JSONObject user) throws Exception {
		String assetType = req.q("asset_type");
		String assetId = req.q("asset_id");
		JSONObject offering = offering(req.q("offering_id"));
		if (assetType == null || assetId == null || offering == null || !offeringMatches(offering, assetType, assetId)) {
			return Http.error(400, "aquapaas.bad_offering", "offering does not sell this asset");
		}
		JSONObject stock = stock(assetType, assetId, req.q("specification"));
		if (stock != null && stock.optInt("current") <= 0) {
			return Http.error(409, "aquapaas.sold_out", "no stock left for " + assetId);
		}
		JSONObject option = offering.getJSONArray("purchase_options").getJSONObject(0);
		double price = option.optDouble("price", 0);
		double exe = exePrice(option);
		String couponId = req.q("coupon_id");
		if (couponId != null && !couponId.isEmpty()) {
			JSONObject c = couponFor(couponId, user);
			if (c == null || !c.optString("status").equals("unused") || !couponFits(c, assetType, assetId)) {
				return Http.error(400, "aquapaas.bad_coupon", couponId);
			}
			exe = applyCoupon(c, exe);
		}
		long now = System.currentTimeMillis();
		String id = "O" + next();
		JSONObject o = Http.obj("order_id", id, "title", offering.optString("name", offering.optString("description")), "offering_id", offering.getString("offering_id"),
				"offering_description", offering.optString("description"), "user_id", user.getString("user_id"), "scope", option.optString("scope", "single"),
				"price", price, "exe_price", exe, "price_type", option.optString("price_type", "money"), "status", "created", "create_time", Http.utc(now),
				"pay_status", "unpaid", "assets", new JSONArray().put(Http.obj("asset_type", assetType, "asset_id", assetId, "tickets", new JSONArray())));
		for (String k : new String[] {"specification", "use_time_end", "purchase_key"}) {
			if (req.q(k) != null) {
				o.put(k, req.q(k));
			}
		}
		if (couponId != null && !couponId.isEmpty()) {
			o.put("coupon_id", couponId);
		}
		orders.put(id, o);
		return Http.json(201, o);
	}

	/** Points, ticket time, coupons (free) pay at once; WeChat and Alipay answer the pay fields only. */
	private Http.Resp charge(Http.Req req, JSONObject o, JSONObject user) throws Exception {
		if (!o.getString("status").equals("confirmed")) {
			return Http.error(409, "aquapaas.order_status", "only a confirmed order can be charged; it is " + o.getString("status"));
		}
		JSONObject params = req.json();
		String method = req.q("pay_method") != null ? req.q("pay_method") : params.optString("pay_method", "");
		JSONObject p = params.optJSONObject("params") == null ? params : params.getJSONObject("params");
		double price = o.getDouble("exe_price");
		o.put("pay_method", method);
		JSONObject result = Http.obj("order_id", o.getString("order_id"), "pay_method", method);
		switch (method) {
			case "score": {
				int points = user.optInt("points", 0);
				if (points < price) {
					return Http.error(403, "aquapaas.score_not_enough", "needs " + price + " points, has " + points);
				}
				user.put("points", points - (int) Math.ceil(price));
				scoreHistory(user, -(int) Math.ceil(price), o.optString("title", o.getString("order_id")));
				paid(o);
				break;
			}
			case "ticket_time": {
				// paid from the quota of a product ticket the user holds
				JSONObject t = tickets.get(p.optString("pay_ticket_id"));
				int need = (int) Math.ceil(price);
				if (t == null || !t.getString("user_id").equals(user.getString("user_id")) || !valid(t)
						|| t.optInt("offering_quota") - t.optInt("offering_used_quota") < need) {
					return Http.error(403, "aquapaas.ticket_time_not_enough", "the product ticket cannot pay " + need);
				}
				JSONObject before = Http.copy(t);
				t.put("offering_used_quota", t.optInt("offering_used_quota") + need);
				ticketHistory(user, t, before, "PAY_ORDER", Http.obj("order_id", o.getString("order_id")));
				o.put("pay_ticket_id", t.getString("ticket_id"));
				JSONObject bought = o.getJSONArray("assets").getJSONObject(0);
				JSONArray h = list("tickethistory/" + user.getString("user_id"));
				Http.put(h.getJSONObject(h.length() - 1), "asset_type", bought.optString("asset_type"), "asset_id", bought.optString("asset_id"));
				paid(o);
				break;
			}
			case "weixin_app_pay": {
				String appId = p.optString("app_id", "");
				String prepay = "wx" + o.getString("order_id") + next();
				String nonce = UUID.randomUUID().toString().replace("-", "");
				String ts = String.valueOf(System.currentTimeMillis() / 1000);
				String mch = conf.optString("weixin_partner_id", "stub-partner");
				// The sign here is a Base64 HMAC-SHA1 of this string under the stub's pay key,
				// unlike WeChat Pay, whose app-pay sign is an MD5 or HMAC-SHA256 digest of the
				// sorted fields with the merchant key appended, or an RSA signature in its v3 API.
				String toSign = "appid=" + appId + "&noncestr=" + nonce + "&package=Sign=WXPay&partnerid=" + mch + "&prepayid=" + prepay + "&timestamp=" + ts;
				Http.put(result, "appid", appId, "partnerid", mch, "prepayid", prepay, "package", "Sign=WXPay", "noncestr", nonce, "timestamp", ts,
						"sign", Http.hmacSha1Base64(conf.optString("pay_key", "stub-pay-key"), toSign));
				o.put("pay_status", "paying");
				break;
			}
			case "alipay_app_pay": {
				String biz = Http.obj("out_trade_no", o.getString("order_id"), "total_amount", String.valueOf(price), "subject", o.optString("title")).toString();
				// This request string carries only app_id, biz_content and method, and it is
				// signed with HMAC-SHA1. Alipay's app-pay string also needs charset, sign_type,
				// timestamp and version, and it is signed with the merchant's RSA private key
				// (RSA2 is SHA256withRSA).
				String req1 = "app_id=" + Http.encodeURIComponent(p.optString("app_id", conf.optString("alipay_app_id", "stub-alipay")))
						+ "&biz_content=" + Http.encodeURIComponent(biz) + "&method=alipay.trade.app.pay";
				result.put("request_str", req1 + "&sign=" + Http.encodeURIComponent(Http.hmacSha1Base64(conf.optString("pay_key", "stub-pay-key"), req1)));
				o.put("pay_status", "paying");
				break;
			}
			case "free":
			case "coupon":
				if (price > 0) {
					return Http.error(403, "aquapaas.not_free", "order costs " + price);
				}
				paid(o);
				break;
			default:
				return Http.error(400, "aquapaas.pay_method", "unknown pay_method " + method);
		}
		return Http.ok(Http.put(result, "status", o.getString("status"), "order", o));
	}

	synchronized boolean markPaid(String orderId) {
		try {
			JSONObject o = orders.get(orderId);
			if (o == null || !(o.getString("status").equals("confirmed") || o.getString("status").equals("created"))) {
				return false;
			}
			paid(o);
			return true;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Marks the order paid, uses its coupon and delivers: one ticket for its asset. */
	private void paid(JSONObject o) throws Exception {
		long now = System.currentTimeMillis();
		o.put("status", "paid");
		o.put("pay_status", "paid");
		o.put("pay_time", Http.utc(now));
		if (o.has("coupon_id")) {
			JSONObject c = couponById(o.getString("coupon_id"));
			if (c != null) {
				c.put("status", "used");
				c.put("exchange_time", Http.utc(now));
			}
		}
		JSONObject offering = offering(o.getString("offering_id"));
		JSONObject option = offering == null ? new JSONObject() : offering.getJSONArray("purchase_options").getJSONObject(0);
		JSONObject asset = o.getJSONArray("assets").getJSONObject(0);
		JSONObject product = asset.getString("asset_type").equals("product") ? product(asset.getString("asset_id")) : null;
		JSONObject t = newTicket(o.getString("user_id"), asset.getString("asset_type"), asset.getString("asset_id"), o.optString("title"),
				product != null ? product.optLong("activedays", 365) : option.optLong("ticket_lifetime", 365),
				product != null ? product.optInt("quota", 0) : offering == null ? 0 : offering.optInt("quota", 0));
		if (product != null && product.has("expire_time")) {
			t.put("expire_time", product.getString("expire_time"));
		}
		t.put("order_id", o.getString("order_id"));
		t.put("offering_id", o.getString("offering_id"));
		t.put("offerint_id", o.getString("offering_id"));
		if (o.has("specification")) {
			t.put("asset_specification", o.getString("specification"));
		}
		asset.getJSONArray("tickets").put(t);
		JSONObject stock = stock(asset.getString("asset_type"), asset.getString("asset_id"), o.optString("specification", null));
		if (stock != null) {
			stock.put("current", Math.max(0, stock.optInt("current") - 1));
		}
		o.put("status", "delivered");
		o.put("deliver_time", Http.utc(now));
	}

	/** A canceled booking: its points or its pack's quota back, its ticket ended, its seat back in stock. */
	private void refund(JSONObject o, JSONObject asset, JSONObject user) throws Exception {
		int price = (int) Math.ceil(o.getDouble("exe_price"));
		JSONObject pack = tickets.get(o.optString("pay_ticket_id"));
		if (o.optString("pay_method").equals("score")) {
			user.put("points", user.optInt("points", 0) + price);
			scoreHistory(user, price, o.optString("title", o.getString("order_id")));
		} else if (o.optString("pay_method").equals("ticket_time") && pack != null) {
			pack.put("offering_used_quota", Math.max(0, pack.optInt("offering_used_quota") - price));
		}
		JSONArray issued = asset.getJSONArray("tickets");
		for (int i = 0; i < issued.length(); i++) {
			JSONObject t = tickets.get(issued.getJSONObject(i).optString("ticket_id"));
			if (t != null) {
				t.put("expire_time", Http.utc(System.currentTimeMillis()));
			}
		}
		JSONObject stock = stock(asset.getString("asset_type"), asset.getString("asset_id"), o.optString("specification", null));
		if (stock != null) {
			stock.put("current", stock.optInt("current") + 1);
		}
	}

	private JSONObject newTicket(String userId, String assetType, String assetId, String title, long lifeDays, int quota) throws Exception {
		long now = System.currentTimeMillis();
		JSONObject t = Http.obj("ticket_id", "T" + next(), "type", "normal", "title", title, "asset_type", assetType, "asset_id", assetId,
				"user_id", userId, "create_time", Http.utc(now), "effective_time", Http.utc(now), "expire_time", Http.utc(now + lifeDays * 86400000L),
				"offering_quota", quota, "offering_used_quota", 0, "metadata", new JSONObject());
		tickets.put(t.getString("ticket_id"), t);
		return t;
	}

	private JSONObject offering(String id) throws Exception {
		JSONArray all = conf.optJSONArray("offerings");
		int i = all == null || id == null ? -1 : indexOf(all, "offering_id", id);
		return i < 0 ? null : all.getJSONObject(i);
	}

	private static boolean offeringMatches(JSONObject offering, String assetType, String assetId) throws Exception {
		if (!offering.optBoolean("enable", true) || !offering.optString("asset_type").equals(assetType)) {
			return false;
		}
		JSONArray ids = offering.optJSONArray("asset_ids");
		return ids == null || indexOfValue(ids, assetId) >= 0 || indexOfValue(ids, "*") >= 0;
	}

	// -------------------------------------------------------------------------------- tickets

	private Http.Resp ticket(Http.Req req, String[] s, JSONObject user) throws Exception {
		String uid = user.getString("user_id");
		String what = s.length > 1 ? s[1] : "";
		if (what.equals("tickets")) {
			Map<String, String> want = new HashMap<String, String>();
			for (String f : req.q("filters") == null ? new String[0] : req.q("filters").split(",")) {
				if (f.contains(":")) {
					want.put(f.substring(0, f.indexOf(':')), f.substring(f.indexOf(':') + 1));
				}
			}
			for (String k : new String[] {"asset_type", "asset_id", "asset_specification"}) {
				if (req.q(k) != null) {
					want.put(k, req.q(k));
				}
			}
			JSONArray out = new JSONArray();
			for (JSONObject t : tickets.values()) {
				boolean ok = t.getString("user_id").equals(uid);
				for (Map.Entry<String, String> e : want.entrySet()) {
					ok &= ("," + e.getValue() + ",").contains("," + t.optString(e.getKey()) + ",");
				}
				if (ok && (s.length < 3 || valid(t))) {
					out.put(t);
				}
			}
			return Http.ok(out);
		}
		if (what.equals("tickethistorys")) {
			JSONArray out = new JSONArray();
			JSONArray all = list("tickethistory/" + uid);
			long from = req.q("start_time") == null ? 0 : Http.parseTime(req.q("start_time"));
			long to = req.q("end_time") == null ? Long.MAX_VALUE : Http.parseTime(req.q("end_time"));
			for (int i = 0; i < all.length(); i++) {
				JSONObject h = all.getJSONObject(i);
				long t = Http.parseTime(h.optString("create_time"));
				if (same(req.q("operation"), h.optString("operation")) && (req.q("ticket_id") == null || ("," + req.q("ticket_id") + ",").contains("," + h.optString("ticket_id") + ","))
						&& t >= from && t <= to) {
					out.put(h);
				}
			}
			return Http.ok(out);
		}
		if (what.equals("available")) {
			String type = req.q("asset_type");
			String id = req.q("asset_id");
			JSONObject result = new JSONObject();
			for (JSONObject t : tickets.values()) {
				if (t.getString("user_id").equals(uid) && t.optString("asset_type").equals(type) && t.optString("asset_id").equals(id) && valid(t)
						&& same(req.q("asset_specification") == null ? req.q("specification") : req.q("asset_specification"), t.optString("asset_specification", null))) {
					result.put("ticket", t);
					break;
				}
			}
			JSONArray match = new JSONArray();
			JSONArray all = conf.optJSONArray("offerings");
			String couponId = req.q("coupon_id");
			JSONObject coupon = couponId == null ? null : couponFor(couponId, user);
			if (couponId != null && (coupon == null || !coupon.optString("status").equals("unused") || !couponFits(coupon, type, id))) {
				return Http.error(400, "aquapaas.bad_coupon", couponId);
			}
			boolean list = !result.has("ticket") || "true".equals(req.q("always_match"));
			for (int i = 0; list && all != null && i < all.length(); i++) {
				if (offeringMatches(all.getJSONObject(i), type, id)) {
					JSONObject of = Http.copy(all.getJSONObject(i));
					JSONArray opts = of.getJSONArray("purchase_options");
					for (int j = 0; j < opts.length(); j++) {
						JSONObject op = opts.getJSONObject(j);
						double exe = exePrice(op);
						op.put("exe_price", coupon == null ? exe : applyCoupon(coupon, exe));
					}
					if (coupon != null) {
						of.put("coupon_id", couponId);
					}
					match.put(of);
				}
			}
			if (!result.has("ticket")) {
				result.put("ticket", JSONObject.NULL);
			}
			return Http.ok(result.put("match", match));
		}
		JSONObject t = tickets.get(what);
		if (t == null || !t.getString("user_id").equals(uid)) {
			return Http.error(404, "aquapaas.ticket_not_exist", what);
		}
		String action = s.length > 2 ? s[2] : "";
		if (action.equals("validate") || (action.isEmpty() && req.method.equals("GET"))) {
			return valid(t) ? Http.ok(t) : Http.error(403, "aquapaas.ticket_invalid", "ticket expired or used up");
		}
		if (action.equals("use")) {
			if (!valid(t)) {
				return Http.error(403, "aquapaas.ticket_invalid", "ticket expired or used up");
			}
			JSONObject before = Http.copy(t);
			t.put("offering_used_quota", t.optInt("offering_used_quota") + 1);
			JSONObject b = req.json();
			JSONObject use = b.optJSONObject("metadata") == null ? b : b.getJSONObject("metadata");
			ticketHistory(user, t, before, "USE_TICKET", use);
			// the use is filed under what it paid for: the course (metadata courseID) when given
			if (use.has("courseID")) {
				JSONArray h = list("tickethistory/" + user.getString("user_id"));
				Http.put(h.getJSONObject(h.length() - 1), "asset_type", "livecourse", "asset_id", use.getString("courseID"));
			}
			return Http.ok(t);
		}
		return Http.error(404, "aquapaas.unknown_path", req.path);
	}

	private void ticketHistory(JSONObject user, JSONObject t, JSONObject before, String operation, JSONObject metadata) throws Exception {
		list("tickethistory/" + user.getString("user_id")).put(Http.obj("ticket_history_id", "H" + next(), "operation", operation, "ticket_id", t.getString("ticket_id"),
				"asset_id", t.optString("asset_id"), "asset_type", t.optString("asset_type"), "create_time", Http.utc(System.currentTimeMillis()), "metadata", metadata,
				"product_used_quota", t.optInt("offering_used_quota"), "ticket0", Http.put(before, "product_used_quota", before.optInt("offering_used_quota"))));
	}

	private static boolean valid(JSONObject t) {
		int quota = t.optInt("offering_quota", 0);
		return Http.parseTime(t.optString("expire_time")) > System.currentTimeMillis() && (quota <= 0 || t.optInt("offering_used_quota") < quota);
	}

	// -------------------------------------------------------------------------------- coupons

	/** A coupon's times (create_time, expire_time, exchange_time) are milliseconds as text, as the coupon list reads them. */
	private Http.Resp coupon(Http.Req req, String[] s, JSONObject user) throws Exception {
		String uid = user.getString("user_id");
		JSONArray all = conf.optJSONArray("coupons") == null ? new JSONArray() : conf.getJSONArray("coupons");
		if (s.length == 1 || s[1].equals("coupons") || s[1].equals("mycoupons")) {
			JSONArray out = new JSONArray();
			for (int i = 0; i < all.length(); i++) {
				JSONObject c = all.getJSONObject(i);
				if (uid.equals(c.optString("user_id")) && (req.q("asset_type") == null || couponFits(c, req.q("asset_type"), req.q("asset_id")))
						&& same(req.q("status"), c.optString("status"))) {
					out.put(c);
				}
			}
			return Http.ok(out);
		}
		JSONObject c = couponById(s[1]);
		if (c == null) {
			return Http.error(404, "Coupon.coupon_not_found", s[1]);
		}
		String action = s.length > 2 ? s[2] : "";
		if (action.equals("assign")) {
			if (c.has("user_id") && !uid.equals(c.getString("user_id"))) {
				return Http.error(409, "aquapaas.coupon_assigned", s[1]);
			}
			c.put("user_id", uid);
			return Http.ok(c);
		}
		if (!uid.equals(c.optString("user_id"))) {
			return Http.error(403, "aquapaas.not_own_coupon", s[1]);
		}
		if (action.equals("exchange")) {
			if (!c.optString("status").equals("unused") || !c.optString("type").equals("free")) {
				return Http.error(409, "aquapaas.coupon_not_exchangeable", s[1]);
			}
			JSONObject t = newTicket(uid, c.optString("asset_type"), c.optString("asset_id"), c.optString("asset_name"), c.optLong("ticket_lifetime", 365), 0);
			c.put("status", "used");
			c.put("exchange_time", String.valueOf(System.currentTimeMillis()));
			c.put("ticket", t);
			return Http.ok(t);
		}
		return Http.ok(c);
	}

	private JSONObject couponById(String id) throws Exception {
		JSONArray all = conf.optJSONArray("coupons");
		int i = all == null ? -1 : indexOf(all, "coupon_id", id);
		return i < 0 ? null : all.getJSONObject(i);
	}

	private JSONObject couponFor(String id, JSONObject user) throws Exception {
		JSONObject c = couponById(id);
		return c != null && user.getString("user_id").equals(c.optString("user_id")) ? c : null;
	}

	private static boolean couponFits(JSONObject c, String assetType, String assetId) {
		return (!c.has("asset_type") || c.optString("asset_type").equals(assetType)) && (!c.has("asset_id") || assetId == null || c.optString("asset_id").equals(assetId))
				&& (!c.has("expire_time") || Long.parseLong(c.optString("expire_time")) > System.currentTimeMillis());
	}

	/** A purchase option's price after its own discount (percent, 100 = none); "free" costs nothing. */
	static double exePrice(JSONObject option) {
		if ("free".equals(option.optString("price_type"))) {
			return 0;
		}
		return Math.round(option.optDouble("price", 0) * option.optDouble("discount", 100)) / 100.0;
	}

	/** minus: price - minus_price; discount: price * discount / 100 (percent); free: 0. */
	static double applyCoupon(JSONObject c, double price) {
		switch (c.optString("type")) {
			case "minus":
				return Math.max(0, price - c.optDouble("minus_price", 0));
			case "discount":
				return Math.round(price * c.optDouble("discount", 100)) / 100.0;
			case "free":
				return 0;
			default:
				return price;
		}
	}

	// ----------------------------------------------------------- user data, counters, scores

	private Http.Resp userData(Http.Req req, String[] s, JSONObject user) throws Exception {
		if (s.length < 3) {
			return Http.error(404, "aquapaas.unknown_path", req.path);
		}
		// one store per user, app and type: the single-key requests and the batch read share it
		JSONObject data = map("userdata/" + user.getString("user_id") + "/" + s[1] + "/" + s[2]);
		if ("get_keys_data".equals(req.q("action"))) {
			JSONArray keys = req.json().optJSONArray("keys");
			JSONArray out = new JSONArray();
			for (int i = 0; keys != null && i < keys.length(); i++) {
				if (data.has(keys.getString(i))) {
					out.put(Http.obj("key", keys.getString(i), "value", data.get(keys.getString(i))));
				}
			}
			return Http.ok(out);
		}
		String key = s.length > 3 ? s[3] : req.q("key");
		if (key == null) {
			JSONArray out = new JSONArray();
			for (Iterator<String> it = data.keys(); it.hasNext();) {
				String k = it.next();
				out.put(Http.obj("key", k, "value", data.get(k)));
			}
			return Http.ok(out);
		}
		switch (req.method) {
			case "GET":
				return data.has(key) ? Http.ok(Http.obj("key", key, "value", data.get(key))) : Http.error(404, "aquapaas.no_userdata", key);
			case "DELETE":
				data.remove(key);
				return Http.empty(204);
			default: {
				JSONObject b = req.json();
				Object value = b.has("value") ? b.get("value") : req.text();
				data.put(key, value);
				return Http.ok(Http.obj("key", key, "value", value));
			}
		}
	}

	/** `PUT /counter/{name}?type&operation=add|set` body {key: n}; `GET /counter/{name}?type`. */
	private Http.Resp counter(Http.Req req, String[] s, JSONObject user) throws Exception {
		if (s.length < 2) {
			return Http.error(404, "aquapaas.unknown_path", req.path);
		}
		String key = "counter/" + (req.q("type") == null ? "" : req.q("type")) + "/" + s[1];
		JSONObject counter = map(key); // a counter never set reads as {} (every key at 0)
		if (req.method.equals("GET")) {
			return Http.ok(counter);
		}
		boolean set = "set".equals(req.q("operation"));
		JSONObject deltas = req.json();
		for (Iterator<String> it = deltas.keys(); it.hasNext();) {
			String k = it.next();
			counter.put(k, (set ? 0 : counter.optInt(k, 0)) + deltas.optInt(k, 0));
		}
		return Http.ok(counter);
	}

	/**
	 * `score/{uid}`: the totals; `history/{uid}?type&start&end`: score changes newest first (start/end 0-based,
	 * inclusive; x-aqua-total-count); `action/pre_execute`, `action/execute`: what an action earns by the seed's
	 * score_rules (execute books it); `action/history/{uid}?action_name&start_time&end_time`: executed actions.
	 */
	private Http.Resp score(Http.Req req, String[] s, JSONObject user) throws Exception {
		String uid = user.getString("user_id");
		String what = s.length > 1 ? s[1] : "";
		String sub = s.length > 2 ? s[2] : "";
		if (what.equals("score")) {
			return Http.ok(Http.obj("user_id", uid, "points", user.optInt("points", 0), "credit", user.optInt("credit", 0), "bonus", user.optInt("bonus", 0)));
		}
		if (what.equals("history")) {
			JSONArray all = list("scorehistory/" + uid);
			List<Object> hits = new ArrayList<Object>();
			for (int i = all.length() - 1; i >= 0; i--) {
				if (same(req.q("type"), all.getJSONObject(i).optString("type"))) {
					hits.add(all.get(i));
				}
			}
			int start = req.q("start") == null ? 0 : Integer.parseInt(req.q("start"));
			int end = req.q("end") == null ? hits.size() - 1 : Math.min(hits.size() - 1, Integer.parseInt(req.q("end")));
			JSONArray out = new JSONArray();
			for (int i = start; i <= end; i++) {
				out.put(hits.get(i));
			}
			return Http.ok(out).header("x-aqua-total-count", String.valueOf(hits.size()));
		}
		if (what.equals("action") && sub.equals("history")) {
			long from = req.q("start_time") == null ? 0 : Http.parseTime(req.q("start_time"));
			long to = req.q("end_time") == null ? Long.MAX_VALUE : Http.parseTime(req.q("end_time"));
			JSONArray out = new JSONArray();
			JSONArray all = list("actionhistory/" + uid);
			for (int i = 0; i < all.length(); i++) {
				JSONObject a = all.getJSONObject(i);
				long t = Http.parseTime(a.getString("action_time"));
				if (same(req.q("action_name"), a.optString("action_name")) && t >= from && t <= to) {
					out.put(a);
				}
			}
			return Http.ok(out);
		}
		if (what.equals("action") && (sub.equals("pre_execute") || sub.equals("execute"))) {
			JSONObject b = req.json();
			String name = b.optString("action_name");
			JSONObject rule = conf.optJSONObject("score_rules") == null ? null : conf.getJSONObject("score_rules").optJSONObject(name);
			int change = rule == null ? 0 : worth(uid, rule, name, b.optString("object_name"), b.optString("duration", "0"));
			if (sub.equals("execute")) {
				long now = System.currentTimeMillis();
				user.put("points", user.optInt("points", 0) + change);
				if (change != 0) {
					scoreHistory(user, change, name);
				}
				list("actionhistory/" + uid).put(Http.obj("action_name", name, "object_name", b.optString("object_name"), "action_time", Http.utc(now),
						"points_change", change));
			}
			return Http.ok(Http.put(b, "user_id", uid, "action_name", name, "points_change", change, "points", user.optInt("points", 0),
					"credit_change", 0, "credit", user.optInt("credit", 0), "bonus_change", 0, "bonus", user.optInt("bonus", 0)));
		}
		return Http.error(404, "aquapaas.unknown_path", req.path);
	}

	/**
	 * Points an action earns now: `points` (per `per_seconds` of its duration when given), nothing when its
	 * `once` ("day", "ever", "object": per object_name) was already used, at most what is left of `daily_max`.
	 */
	private int worth(String uid, JSONObject rule, String name, String object, String duration) throws Exception {
		int points = rule.optInt("points", 0);
		if (rule.optInt("per_seconds", 0) > 0) {
			points *= (int) (Double.parseDouble(duration.isEmpty() ? "0" : duration) / rule.getInt("per_seconds"));
		}
		String today = Http.local(System.currentTimeMillis()).substring(0, 10);
		String once = rule.optString("once");
		int earnedToday = 0;
		JSONArray done = list("actionhistory/" + uid);
		for (int i = 0; i < done.length(); i++) {
			JSONObject a = done.getJSONObject(i);
			if (!a.getString("action_name").equals(name)) {
				continue;
			}
			boolean sameDay = Http.local(Http.parseTime(a.getString("action_time"))).startsWith(today);
			if (once.equals("ever") || once.equals("day") && sameDay || once.equals("object") && a.optString("object_name").equals(object)) {
				return 0;
			}
			earnedToday += sameDay ? a.optInt("points_change") : 0;
		}
		return rule.has("daily_max") ? Math.max(0, Math.min(points, rule.getInt("daily_max") - earnedToday)) : Math.max(0, points);
	}

	/** A change of the user's points (an action, an order paid with points), kept for the history. */
	private void scoreHistory(JSONObject user, int change, String reason) throws Exception {
		list("scorehistory/" + user.getString("user_id")).put(Http.obj("type", "points", "action_number", change, "reason", reason,
				"create_time", String.valueOf(System.currentTimeMillis())));
	}

	// ----------------------------------------------------------------------------------- wedo

	private Http.Resp wedo(Http.Req req, String[] s, JSONObject user) throws Exception {
		// s = <weid>, user|scene|forum, ...
		if (s.length > 3 && s[1].equals("user") && s[3].equals("nick_name")) {
			user.put("stb_user_name", req.q("stb_user_name"));
			return Http.ok(Http.obj("user_id", user.getString("user_id"), "stb_user_name", req.q("stb_user_name")));
		}
		if (s.length > 3 && s[1].equals("scene") && s[2].equals("temp")) {
			int expire = req.q("expire_seconds") == null ? 300 : Integer.parseInt(req.q("expire_seconds"));
			String url = "http://" + srv.address() + "/wedo/scene/" + s[0] + "/" + s[3] + "?scene_tag=" + Http.encodeURIComponent(String.valueOf(req.q("scene_tag")));
			map("wedo/scene").put(s[3], Http.obj("user_id", user.getString("user_id"), "scene_tag", req.q("scene_tag"), "expire", System.currentTimeMillis() + expire * 1000L));
			return Http.ok(Http.obj("img_url", url + "&format=img", "url", url, "expire_seconds", expire));
		}
		if (s.length > 2 && s[1].equals("forum") && s[2].equals("set_current")) {
			map("wedo/forum").put(user.getString("user_id"), req.json());
			return Http.ok(req.json());
		}
		return Http.error(404, "wedo.unknown_path", req.path);
	}

	// -------------------------------------------------------------------------------- helpers

	private JSONArray list(String key) {
		JSONArray a = lists.get(key);
		if (a == null) {
			a = new JSONArray();
			lists.put(key, a);
		}
		return a;
	}

	private JSONObject map(String key) {
		JSONObject o = maps.get(key);
		if (o == null) {
			o = new JSONObject();
			maps.put(key, o);
		}
		return o;
	}

	private synchronized long next() {
		return ++seq;
	}

	/** Items whose listed fields equal the request's parameters of the same name (where given). */
	private static JSONArray filter(JSONArray all, Http.Req req, String... keys) throws Exception {
		JSONArray out = new JSONArray();
		for (int i = 0; all != null && i < all.length(); i++) {
			JSONObject o = all.getJSONObject(i);
			boolean ok = true;
			for (String k : keys) {
				ok &= req.q(k) == null || ("," + req.q(k) + ",").contains("," + o.optString(k) + ",")
						|| (o.opt(k) instanceof JSONArray && indexOfValue(o.getJSONArray(k), req.q(k)) >= 0);
			}
			if (req.q("property_id") != null) {
				ok &= o.optJSONArray("property_id") != null && indexOfValue(o.getJSONArray("property_id"), req.q("property_id")) >= 0;
			}
			if (req.q("accessorg") != null && o.has("accessorg")) {
				boolean any = false;
				for (String org : req.q("accessorg").split(",")) {
					any |= ("," + o.optString("accessorg") + ",").contains("," + org + ",");
				}
				ok &= any;
			}
			if (ok) {
				out.put(o);
			}
		}
		return out;
	}

	private static boolean same(String want, String have) {
		return want == null || want.equals(have);
	}

	private static int indexOf(JSONArray a, String key, String value) {
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.optJSONObject(i);
			if (o != null && value.equals(o.optString(key, null))) {
				return i;
			}
		}
		return -1;
	}

	private static int indexOfValue(JSONArray a, Object value) {
		for (int i = 0; i < a.length(); i++) {
			if (String.valueOf(a.opt(i)).equals(String.valueOf(value))) {
				return i;
			}
		}
		return -1;
	}

}
