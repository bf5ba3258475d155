/*
 * Stand-in for the Aqua CDMI object store (/aqua/rest/cdmi): users (Basic login returning the
 * secret key, password change), signed requests (the `Authorization: AQUA id:sig` header form,
 * the `aquatoken`/`xaquadate` URL form and server-issued share references with
 * `expires`/`uriprefix`), domains, containers and objects with metadata, values and raw content
 * (create, modify, move, copy, delete, /cdmi_objectid/) and /cdmi_query with its operators,
 * sort and range. Everything lives in memory.
 */
package stubs;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

/**
 * handle routes each request below ROOT and is synchronized, so the three maps change together:
 * nodes by decoded path, pathById, and content by objectID. create, move, copy and delete each
 * keep nodes and pathById in step. The users path is answered before the general signature check.
 * Any other request goes through authenticate. Unsigned requests pass only as queries whose scopes
 * all name public containers, or as GETs below one. create first makes any missing parent
 * containers. A container's children list is rebuilt from parentURI on each full read rather than
 * stored.
 */
final class Cdmi {
	static final String ROOT = "/aqua/rest/cdmi";
	private static final String USERS = "/cdmi_users/";
	private static final String BY_ID = "/cdmi_objectid/";
	private static final String[] ROOT_FIELDS = {"objectType", "objectID", "objectName", "parentURI", "domainURI", "version", "mimetype"};

	private final StubServer srv;
	/** Decoded path (containers end in "/") to node. */
	private final Map<String, JSONObject> nodes = new TreeMap<String, JSONObject>();
	private final Map<String, String> pathById = new HashMap<String, String>();
	private final Map<String, byte[]> content = new HashMap<String, byte[]>();

	Cdmi(StubServer srv) throws Exception {
		this.srv = srv;
		JSONObject rootNode = newNode("/", true, null);
		nodes.put("/", rootNode);
		pathById.put(rootNode.optString("objectID"), "/");
		JSONArray objs = srv.seed.optJSONArray("objects");
		for (int i = 0; objs != null && i < objs.length(); i++) {
			JSONObject o = objs.getJSONObject(i);
			String path = o.getString("path");
			JSONObject n = create(path, path.endsWith("/"), "seed");
			if (o.has("objectID")) {
				pathById.remove(n.getString("objectID"));
				n.put("objectID", o.getString("objectID"));
				pathById.put(o.getString("objectID"), path);
			}
			if (o.has("metadata")) {
				merge(n.getJSONObject("metadata"), o.getJSONObject("metadata"));
			}
			if (o.has("mimetype")) {
				n.put("mimetype", o.getString("mimetype"));
			}
			if (o.has("value")) {
				setContent(n, o.get("value").toString().getBytes(StandardCharsets.UTF_8));
			}
			if (o.has("base64")) {
				setContent(n, Base64.getDecoder().decode(o.getString("base64")));
			}
			issueShare(n);
		}
	}

	synchronized Http.Resp handle(Http.Req req) throws Exception {
		String rel = req.rawPath.substring(ROOT.length());
		if (rel.isEmpty()) {
			rel = "/";
		}
		if (rel.startsWith(USERS)) {
			return users(req, Http.decode(rel.substring(USERS.length())));
		}
		String path = Http.decode(rel);
		JSONObject user = authenticate(req);
		boolean isQuery = path.equals("/cdmi_query") || path.equals("/cdmi_query/");
		if (user == null && isQuery && !publicScopes(req.json().optJSONArray("cdmi_scope_specification"))) {
			return Http.error(401, "cdmi.unauthorized", "missing or wrong signature");
		}
		if (isQuery) {
			return query(req);
		}
		if (path.startsWith(BY_ID)) {
			String p = pathById.get(path.substring(BY_ID.length()).replace("/", ""));
			if (p == null) {
				return Http.error(user == null ? 401 : 404, user == null ? "cdmi.unauthorized" : "cdmi.not_found", path);
			}
			path = p;
		}
		// unsigned: only reads below a container whose metadata public_read is "true" (the update check, ads)
		if (user == null && !(req.method.equals("GET") && isPublic(path))) {
			return Http.error(401, "cdmi.unauthorized", "missing or wrong signature");
		}
		String owner = user == null ? "" : owner(user);
		switch (req.method) {
			case "GET":
				return get(req, path);
			case "PUT":
			case "POST":
				return put(req, path, owner);
			case "DELETE":
				return delete(path) ? Http.empty(204) : Http.error(404, "cdmi.not_found", path);
			default:
				return Http.error(405, "cdmi.method", req.method);
		}
	}

	// ----------------------------------------------------------------------------------- users

	private Http.Resp users(Http.Req req, String name) throws Exception {
		// the client encodes the name before its own per-segment encoding, so it may arrive twice encoded
		JSONObject u = srv.userByName(name);
		if (u == null && name.contains("%")) {
			u = srv.userByName(Http.decode(name));
		}
		if (u == null) {
			return Http.error(404, "cdmi.no_user", name);
		}
		String domain = req.header("x-aqua-user-domain-uri");
		if (domain != null && !domain.equals(u.optString("domainURI"))) {
			return Http.error(401, "cdmi.wrong_domain", domain);
		}
		if (req.method.equals("GET")) {
			String auth = req.header("Authorization");
			if (auth == null || !auth.startsWith("Basic ")) {
				return Http.error(401, "cdmi.unauthorized", "Basic login required");
			}
			String pair = new String(Base64.getDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8);
			if (!pair.equals(u.optString("user_name") + ":" + u.optString("password"))) {
				return Http.error(401, "cdmi.wrong_password", "wrong user name or password");
			}
			return Http.ok(userJson(u));
		}
		JSONObject signer = authenticate(req);
		if (signer != u) {
			return Http.error(401, "cdmi.unauthorized", "a user may only change its own password");
		}
		String pwd = req.json().optString("password", "");
		if (pwd.isEmpty()) {
			return Http.error(400, "cdmi.no_password", "password missing");
		}
		u.put("password", pwd);
		return Http.empty(204);
	}

	private static JSONObject userJson(JSONObject u) throws Exception {
		return Http.obj("objectType", "application/cdmi-user", "objectID", u.optString("objectID"), "objectName", u.optString("user_name"),
				"domainURI", u.optString("domainURI"), "secretAccessKey", u.optString("secretAccessKey"));
	}

	// ----------------------------------------------------------------------------- signatures

	/** The user who signed the request, or null when it carries no valid signature. */
	JSONObject authenticate(Http.Req req) throws Exception {
		String auth = req.header("Authorization");
		if (auth != null && auth.startsWith("AQUA ")) {
			String idSig = auth.substring(5).trim();
			int c = idSig.indexOf(':');
			JSONObject u = c < 0 ? null : srv.userBy("objectID", idSig.substring(0, c));
			String date = req.header("x-aqua-date");
			if (u == null || date == null) {
				return null;
			}
			String secret = u.optString("secretAccessKey");
			String sig = idSig.substring(c + 1);
			// the client signs the content type it passed, which it also sends as Content-Type and Accept
			for (String type : new String[] {bare(req.header("Content-Type")), bare(req.header("Accept")), "null", ""}) {
				if (type != null && Http.sameSign(sig, Http.hmacSha1Base64(secret, req.method + "\n" + type + "\n" + date + "\n" + req.rawPath))) {
					return u;
				}
			}
			return null;
		}
		String token = req.q("aquatoken");
		if (token != null && token.indexOf(':') > 0) {
			JSONObject u = srv.userBy("objectID", token.substring(0, token.indexOf(':')));
			String sig = token.substring(token.indexOf(':') + 1);
			if (u == null) {
				return null;
			}
			String secret = u.optString("secretAccessKey");
			if (req.q("expires") != null && req.q("uriprefix") != null) {
				// a share reference issued by this server: good until `expires`, below `uriprefix`
				long expires = parseLong(req.q("expires"));
				String prefix = req.q("uriprefix");
				boolean ok = expires > System.currentTimeMillis() && req.rawPath.startsWith(prefix)
						&& Http.sameSign(sig, Http.hmacSha1Base64(secret, req.method + "\n\n" + expires + "\n" + prefix));
				return ok ? u : null;
			}
			String date = req.q("xaquadate");
			if (date != null && Http.sameSign(sig, Http.hmacSha1Base64(secret, req.method + "\n\n" + date + "\n" + req.rawPath))) {
				return u;
			}
		}
		return null;
	}

	/** The cdmi_owner of what a user creates: `<user name>@<domain>`, the domain as the client writes it (`/cdmi_domains/a/b/` gives `b.a`). */
	static String owner(JSONObject user) {
		String[] seg = user.optString("domainURI").split("/");
		StringBuilder domain = new StringBuilder();
		for (int i = seg.length - 1; i > 1; i--) {
			domain.append(domain.length() > 0 ? "." : "").append(seg[i]);
		}
		return user.optString("user_name") + "@" + domain;
	}

	/** Signs a share reference (metadata share_type + request_uri + access_type) with its owner's key. */
	private void issueShare(JSONObject n) throws Exception {
		JSONObject m = n.getJSONObject("metadata");
		if (!m.has("share_type") || !m.has("request_uri") || m.has("aquatoken")) {
			return;
		}
		JSONObject owner = srv.userByName(m.optString("share_owner", ""));
		if (owner == null && !srv.users.isEmpty()) {
			owner = srv.users.get(0);
		}
		String uri = m.getString("request_uri");
		String encoded = ROOT + encodePath(uri.startsWith(ROOT) ? uri.substring(ROOT.length()) : uri);
		String prefix = encoded.substring(0, encoded.lastIndexOf('/', encoded.length() - 2) + 1);
		long expires = System.currentTimeMillis() + 365L * 86400000L;
		String method = m.optString("access_type", "GET").toUpperCase(Locale.ROOT);
		m.put("expires", String.valueOf(expires));
		m.put("uriprefix", prefix);
		m.put("aquatoken", owner.optString("objectID") + ":" + Http.hmacSha1Base64(owner.optString("secretAccessKey"), method + "\n\n" + expires + "\n" + prefix));
	}

	/** An unsigned query is answered when each of its scope elements asks for the children (`parentURI ==`) of a public container. */
	private boolean publicScopes(JSONArray scopes) throws Exception {
		for (int i = 0; scopes != null && i < scopes.length(); i++) {
			JSONObject scope = scopes.optJSONObject(i);
			String cond = scope == null ? "" : scope.optString("parentURI").trim();
			String parent = cond.startsWith("==") ? cond.substring(2).trim() : "";
			if (parent.isEmpty() || !isPublic(parent.endsWith("/") ? parent : parent + "/")) {
				return false;
			}
		}
		return scopes != null && scopes.length() > 0;
	}

	private boolean isPublic(String path) throws Exception {
		for (String p = path; !p.isEmpty(); p = parentOf(p)) {
			JSONObject n = nodes.get(p);
			if (n != null && "true".equals(n.getJSONObject("metadata").optString("public_read"))) {
				return true;
			}
			if (p.equals("/")) {
				break;
			}
		}
		return false;
	}

	// ------------------------------------------------------------------------------- objects

	/** Creates or updates an object with metadata (used when a user registers). */
	synchronized void putObject(String path, JSONObject metadata, String owner) throws Exception {
		JSONObject n = nodes.containsKey(path) ? nodes.get(path) : create(path, path.endsWith("/"), owner);
		merge(n.getJSONObject("metadata"), metadata);
	}

	/** One metadata value of a stored object or container ("" when either is missing). */
	synchronized String metadata(String path, String key) {
		JSONObject m = nodes.containsKey(path) ? nodes.get(path).optJSONObject("metadata") : null;
		return m == null ? "" : m.optString(key);
	}

	private Http.Resp get(Http.Req req, String path) throws Exception {
		JSONObject n = nodes.get(path);
		if (n == null) {
			return Http.error(404, "cdmi.not_found", path);
		}
		String accept = req.header("Accept");
		boolean cdmi = accept != null && accept.contains("application/cdmi");
		if (!cdmi && isObject(n)) {
			byte[] data = content.get(n.getString("objectID"));
			return Http.raw(data == null ? new byte[0] : data, n.optString("mimetype", "application/octet-stream"));
		}
		JSONObject out = req.fields.isEmpty() ? full(n) : select(n, req.fields);
		String type = isObject(n) ? "application/cdmi-object" : path.startsWith("/cdmi_domains/") ? "application/cdmi-domain" : "application/cdmi-container";
		Http.Resp r = Http.ok(out);
		r.type = type;
		return r;
	}

	private Http.Resp put(Http.Req req, String path, String owner) throws Exception {
		String type = bare(req.header("Content-Type"));
		JSONObject existing = nodes.get(path);
		if (type == null || !type.startsWith("application/cdmi")) {
			// raw content
			JSONObject n = existing != null ? existing : create(path, false, owner);
			if (type != null && !type.isEmpty()) {
				n.put("mimetype", type);
			}
			setContent(n, req.body);
			return Http.empty(204);
		}
		JSONObject body = req.json();
		boolean container = path.endsWith("/") || "application/cdmi-container".equals(type);
		if (body.has("move") || body.has("copy")) {
			boolean move = body.has("move");
			String from = body.getString(move ? "move" : "copy");
			from = from.startsWith(ROOT) ? from.substring(ROOT.length()) : from;
			from = from.startsWith("/") ? from : "/" + from;
			if (from.startsWith(BY_ID)) {
				from = pathById.get(from.substring(BY_ID.length()));
			}
			if (from == null || !nodes.containsKey(from)) {
				return Http.error(404, "cdmi.not_found", String.valueOf(from));
			}
			if (existing != null) {
				delete(path);
			}
			JSONObject n = move ? move(from, path) : copy(from, path, owner);
			return Http.json(move ? 201 : 202, full(n));
		}
		if (existing == null) {
			JSONObject n = create(path, container, owner);
			apply(n, body, null);
			issueShare(n);
			return Http.json(201, full(n));
		}
		apply(existing, body, req.fields.isEmpty() ? null : req.fields);
		issueShare(existing);
		return Http.empty(204);
	}

	/** Writes the body's metadata, value, mimetype and version; `fields` limits it to the listed ones. */
	private void apply(JSONObject n, JSONObject body, List<String> fields) throws Exception {
		JSONObject meta = n.getJSONObject("metadata");
		JSONObject given = body.optJSONObject("metadata");
		if (fields == null) {
			if (given != null) {
				merge(meta, given);
			}
		} else {
			for (String f : fields) {
				if (f.equals("metadata")) {
					for (Iterator<String> it = meta.keys(); it.hasNext();) {
						if (!it.next().startsWith("cdmi_")) {
							it.remove();
						}
					}
					if (given != null) {
						merge(meta, given);
					}
				} else if (f.startsWith("metadata:")) {
					String k = f.substring(9);
					if (given != null && given.has(k)) {
						meta.put(k, given.get(k));
					} else {
						meta.remove(k);
					}
				}
			}
		}
		for (String k : new String[] {"mimetype", "version"}) {
			if (body.has(k) && (fields == null || fields.contains(k))) {
				n.put(k, body.get(k));
			}
		}
		if (body.has("value") && isObject(n) && (fields == null || fields.contains("value"))) {
			setContent(n, body.get("value").toString().getBytes(StandardCharsets.UTF_8));
		}
		meta.put("cdmi_mtime", Http.cdmiTime(System.currentTimeMillis()));
	}

	private JSONObject create(String path, boolean container, String owner) throws Exception {
		if (!path.equals("/") && !nodes.containsKey(parentOf(path))) {
			create(parentOf(path), true, owner);
		}
		JSONObject n = newNode(path, container, owner);
		nodes.put(path, n);
		pathById.put(n.getString("objectID"), path);
		return n;
	}

	private JSONObject newNode(String path, boolean container, String owner) throws Exception {
		String now = Http.cdmiTime(System.currentTimeMillis());
		String parent = parentOf(path);
		JSONObject n = Http.obj("objectType", container ? "application/cdmi-container" : "application/cdmi-object",
				"objectID", UUID.randomUUID().toString().replace("-", "").toUpperCase(Locale.ROOT),
				"objectName", path.equals("/") ? "/" : path.substring(parent.length()),
				"parentURI", parent, "domainURI", domainOf(path),
				"metadata", Http.obj("cdmi_ctime", now, "cdmi_mtime", now, "cdmi_size", "0", "cdmi_owner", owner == null ? "" : owner));
		if (container) {
			n.put("children", new JSONArray());
		}
		return n;
	}

	private JSONObject move(String from, String to) throws Exception {
		boolean container = from.endsWith("/");
		if (container && !to.endsWith("/")) {
			to += "/";
		}
		if (!nodes.containsKey(parentOf(to))) {
			create(parentOf(to), true, "");
		}
		for (String p : new ArrayList<String>(nodes.keySet())) {
			if (p.equals(from) || (container && p.startsWith(from))) {
				JSONObject n = nodes.remove(p);
				String np = to + p.substring(from.length());
				String parent = parentOf(np);
				n.put("parentURI", parent);
				n.put("objectName", np.substring(parent.length()));
				n.put("domainURI", domainOf(np));
				nodes.put(np, n);
				pathById.put(n.getString("objectID"), np);
			}
		}
		return nodes.get(to);
	}

	private JSONObject copy(String from, String to, String owner) throws Exception {
		boolean container = from.endsWith("/");
		if (container && !to.endsWith("/")) {
			to += "/";
		}
		for (String p : new ArrayList<String>(nodes.keySet())) {
			if (p.equals(from) || (container && p.startsWith(from))) {
				JSONObject src = nodes.get(p);
				String np = to + p.substring(from.length());
				JSONObject n = nodes.containsKey(np) ? nodes.get(np) : create(np, np.endsWith("/"), owner);
				merge(n.getJSONObject("metadata"), src.getJSONObject("metadata"));
				if (src.has("mimetype")) {
					n.put("mimetype", src.get("mimetype"));
				}
				byte[] data = content.get(src.getString("objectID"));
				if (data != null) {
					setContent(n, data.clone());
				}
			}
		}
		return nodes.get(to);
	}

	private boolean delete(String path) throws Exception {
		if (!nodes.containsKey(path) || path.equals("/")) {
			return false;
		}
		for (String p : new ArrayList<String>(nodes.keySet())) {
			if (p.equals(path) || (path.endsWith("/") && p.startsWith(path))) {
				JSONObject n = nodes.remove(p);
				pathById.remove(n.getString("objectID"));
				content.remove(n.getString("objectID"));
			}
		}
		return true;
	}

	private void setContent(JSONObject n, byte[] data) throws Exception {
		content.put(n.getString("objectID"), data);
		n.getJSONObject("metadata").put("cdmi_size", String.valueOf(data.length));
		n.getJSONObject("metadata").put("cdmi_mtime", Http.cdmiTime(System.currentTimeMillis()));
	}

	/** The whole object: root fields, metadata, value for objects, children for containers. */
	private JSONObject full(JSONObject n) throws Exception {
		JSONObject out = Http.copy(n);
		if (isObject(n)) {
			byte[] data = content.get(n.getString("objectID"));
			out.put("value", data == null ? "" : new String(data, StandardCharsets.UTF_8));
			out.put("valuetransferencoding", "utf-8");
		} else {
			String path = n.getString("parentURI") + n.getString("objectName");
			JSONArray children = new JSONArray();
			for (JSONObject c : nodes.values()) {
				if (c != n && c.getString("parentURI").equals(path)) {
					children.put(c.getString("objectName"));
				}
			}
			out.put("children", children);
		}
		return out;
	}

	/** Only the fields a GET lists, e.g. `objectID;value;metadata:cdmi_ctime` or `metadata`. */
	private JSONObject select(JSONObject n, List<String> fields) throws Exception {
		JSONObject all = full(n);
		JSONObject out = new JSONObject();
		JSONObject meta = new JSONObject();
		for (String f : fields) {
			if (f.equals("metadata")) {
				merge(meta, all.getJSONObject("metadata"));
			} else if (f.startsWith("metadata:")) {
				String k = f.substring(9);
				if (all.getJSONObject("metadata").has(k)) {
					meta.put(k, all.getJSONObject("metadata").get(k));
				}
			} else if (all.has(f)) {
				out.put(f, all.get(f));
			}
		}
		if (meta.length() > 0 || fields.contains("metadata")) {
			out.put("metadata", meta);
		}
		return out;
	}

	// --------------------------------------------------------------------------------- query

	private Http.Resp query(Http.Req req) throws Exception {
		JSONObject body = req.json();
		String type = bare(req.header("Content-Type"));
		JSONArray scopes = body.optJSONArray("cdmi_scope_specification");
		JSONObject results = body.optJSONObject("cdmi_results_specification");
		List<JSONObject> hits = new ArrayList<JSONObject>();
		for (JSONObject n : nodes.values()) {
			if (n.getString("parentURI").isEmpty()) {
				continue; // the root
			}
			boolean obj = isObject(n);
			if ("application/cdmi-object".equals(type) && !obj || "application/cdmi-container".equals(type) && obj) {
				continue;
			}
			if (scopes == null || matchesAny(n, scopes)) {
				hits.add(n);
			}
		}
		String sort = req.q("sort");
		if (sort != null && !sort.isEmpty()) {
			Collections.sort(hits, comparator(sort));
		}
		int count = hits.size();
		int from = 0;
		int to = count;
		String range = req.q("range");
		if (range != null && range.contains("-")) {
			String[] r = range.split("-", 2);
			from = Math.max(0, (int) parseLong(r[0]) - 1);
			if (!r[1].isEmpty()) {
				to = Math.min(count, (int) parseLong(r[1]));
			}
		}
		JSONArray objects = new JSONArray();
		JSONArray containers = new JSONArray();
		for (int i = from; i < to; i++) {
			JSONObject n = hits.get(i);
			JSONObject out = results == null ? Http.copy(n) : project(n, results);
			out.remove("children");
			(isObject(n) ? objects : containers).put(out);
		}
		JSONObject reply = Http.obj("count", count);
		if (objects.length() > 0 || !"application/cdmi-container".equals(type)) {
			reply.put("objects", objects);
		}
		if (containers.length() > 0 || "application/cdmi-container".equals(type)) {
			reply.put("container", containers);
		}
		return Http.ok(reply);
	}

	/** The elements of the scope array are OR'd; the keys inside one element are AND'd. An objectName condition names a container without its closing "/" (a course's container by its course id). */
	static boolean matchesAny(JSONObject n, JSONArray scopes) throws Exception {
		for (int i = 0; i < scopes.length(); i++) {
			JSONObject scope = scopes.optJSONObject(i);
			if (scope != null && matchesAll(n, scope)) {
				return true;
			}
		}
		return false;
	}

	private static boolean matchesAll(JSONObject n, JSONObject scope) throws Exception {
		for (Iterator<String> it = scope.keys(); it.hasNext();) {
			String key = it.next();
			if (key.equals("metadata")) {
				JSONObject m = scope.getJSONObject("metadata");
				for (Iterator<String> mi = m.keys(); mi.hasNext();) {
					String mk = mi.next();
					if (!test(n.getJSONObject("metadata").opt(mk), m.getString(mk), false)) {
						return false;
					}
				}
			} else if (!test(key.equals("objectName") ? n.optString(key).replaceFirst("/$", "") : n.opt(key), scope.getString(key), key.equals("parentURI"))) {
				return false;
			}
		}
		return true;
	}

	/** One condition `"<op> <value>"`: ==, !=, <, <=, >, >=, contains, multi- (value in a csv list). */
	static boolean test(Object stored, String condition, boolean isParentUri) throws Exception {
		int sp = condition.indexOf(' ');
		String op = sp < 0 ? condition : condition.substring(0, sp);
		String want = sp < 0 ? "" : condition.substring(sp + 1).replaceFirst("^ +", "");
		String have = stored == null || stored == JSONObject.NULL ? null : stored.toString();
		if (isParentUri) {
			// the client writes the user root both with and without its closing "/"
			want = want.endsWith("/") ? want : want + "/";
			have = have == null ? null : have.endsWith("/") ? have : have + "/";
		}
		switch (op) {
			case "==":
			case "=":
				return want.equals(have == null ? "" : have);
			case "!=":
				return !want.equals(have == null ? "" : have);
			case "contains":
				return have != null && have.contains(want);
			case "multi-":
				if (have == null) {
					return false;
				}
				for (String v : want.split(",")) {
					if (v.trim().equals(have)) {
						return true;
					}
				}
				return false;
			case "<":
			case "<=":
			case ">":
			case ">=":
				if (have == null) {
					return false;
				}
				int c = compare(have, want);
				return op.equals("<") ? c < 0 : op.equals("<=") ? c <= 0 : op.equals(">") ? c > 0 : c >= 0;
			default:
				return false;
		}
	}

	/** `sort=<field>[-][,<field>[-]]`: createTime/cdmi_ctime, name/objectName, metadata.<k>, a root field, or a metadata key. */
	static Comparator<JSONObject> comparator(String sort) {
		Comparator<JSONObject> all = null;
		for (String spec : sort.split(",")) {
			boolean desc = spec.endsWith("-");
			String f = spec.replaceAll("^[+#]|[-+]$", "");
			Comparator<JSONObject> c = (a, b) -> compareNull(sortValue(a, f), sortValue(b, f));
			if (desc) {
				c = c.reversed();
			}
			all = all == null ? c : all.thenComparing(c);
		}
		return all;
	}

	private static String sortValue(JSONObject n, String field) {
		JSONObject m = n.optJSONObject("metadata");
		if (field.equals("createTime") || field.equals("cdmi_ctime")) {
			return m == null ? null : m.optString("cdmi_ctime", null);
		}
		if (field.equals("name")) {
			return n.optString("objectName", null);
		}
		if (field.startsWith("metadata.")) {
			return m == null ? null : m.optString(field.substring(9), null);
		}
		if (n.has(field) && !field.equals("metadata")) {
			return n.optString(field, null);
		}
		return m == null ? null : m.optString(field, null);
	}

	private static int compareNull(String a, String b) {
		if (a == null || b == null) {
			return a == null ? (b == null ? 0 : -1) : 1;
		}
		return compare(a, b);
	}

	/** Numbers compare as numbers, everything else as text. */
	static int compare(String a, String b) {
		try {
			return Double.compare(Double.parseDouble(a), Double.parseDouble(b));
		} catch (NumberFormatException e) {
			return a.compareTo(b);
		}
	}

	/** A query result holds the root fields and metadata keys the results specification names. */
	private JSONObject project(JSONObject n, JSONObject spec) throws Exception {
		JSONObject all = full(n);
		JSONObject out = new JSONObject();
		for (Iterator<String> it = spec.keys(); it.hasNext();) {
			String k = it.next();
			if (!k.equals("metadata") && all.has(k)) {
				out.put(k, all.get(k));
			}
		}
		JSONObject want = spec.optJSONObject("metadata");
		if (want != null) {
			JSONObject meta = new JSONObject();
			for (Iterator<String> it = want.keys(); it.hasNext();) {
				String k = it.next();
				if (all.getJSONObject("metadata").has(k)) {
					meta.put(k, all.getJSONObject("metadata").get(k));
				}
			}
			out.put("metadata", meta);
		}
		return out;
	}

	// ------------------------------------------------------------------------------- helpers

	private static boolean isObject(JSONObject n) {
		return "application/cdmi-object".equals(n.optString("objectType"));
	}

	static String parentOf(String path) {
		if (path.equals("/") || path.isEmpty()) {
			return "";
		}
		String p = path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
		return p.substring(0, p.lastIndexOf('/') + 1);
	}

	/** `/cdmi_domains/<first segment>/` for a path under a user root, the default domain otherwise. */
	private static String domainOf(String path) {
		String[] seg = path.split("/");
		if (seg.length > 1 && !seg[1].isEmpty() && !seg[1].startsWith("cdmi_")) {
			return "/cdmi_domains/" + seg[1] + "/";
		}
		return "/cdmi_domains/default/";
	}

	private static String encodePath(String path) {
		StringBuilder sb = new StringBuilder();
		for (String s : path.split("/")) {
			if (!s.isEmpty()) {
				sb.append('/').append(Http.encodeURIComponent(s));
			}
		}
		return path.endsWith("/") ? sb.append('/').toString() : sb.toString();
	}

	private static void merge(JSONObject into, JSONObject from) throws Exception {
		for (Iterator<String> it = from.keys(); it.hasNext();) {
			String k = it.next();
			into.put(k, from.get(k));
		}
	}

	private static String bare(String contentType) {
		if (contentType == null) {
			return null;
		}
		int semi = contentType.indexOf(';');
		return (semi < 0 ? contentType : contentType.substring(0, semi)).trim();
	}

	private static long parseLong(String s) {
		try {
			return Long.parseLong(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}
}
