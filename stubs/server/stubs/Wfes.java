/*
 * Stand-in for the live-class server (/rest/dojo/liveevent/...): login (the base64 hash of
 * account and domain is checked), sessions (`;jsessionid=`), server time, target server, course
 * hours and courses from the seed, join and leave with the online students and their order,
 * configuration items (the RabbitMQ address), favourite and authorised courses, password change
 * and stored online test results. Replies use the server's `{"items":[{"@attr":..}]}` envelope.
 * The older meeting client (libtiftvformobile) logs in without `deviceType` and then sends no
 * session at all: requests without `;jsessionid=` belong to the last such login.
 */
package stubs;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

final class Wfes {
	private final StubServer srv;
	private final JSONObject conf;
	private final Map<String, JSONObject> sessions = new HashMap<String, JSONObject>(); // jsessionid -> user
	/** The session of the last login in the older client's form, used by requests that carry none. */
	private String legacySession;
	private final Map<String, Map<String, JSONObject>> online = new HashMap<String, Map<String, JSONObject>>(); // hour -> userID -> student
	private final List<JSONObject> testResults = new ArrayList<JSONObject>();

	Wfes(StubServer srv) throws Exception {
		this.srv = srv;
		conf = srv.seed.optJSONObject("wfes") == null ? new JSONObject() : srv.seed.optJSONObject("wfes");
		// students already joined when the server starts: an hour's "online" list of students ({"@studentID", "@studentName"})
		JSONArray hours = conf.optJSONArray("courseHours");
		for (int i = 0; hours != null && i < hours.length(); i++) {
			JSONArray in = hours.getJSONObject(i).optJSONArray("online");
			for (int j = 0; in != null && j < in.length(); j++) {
				onlineOf(hours.getJSONObject(i).getString("@courseHourID")).put(in.getJSONObject(j).getString("@studentID"), in.getJSONObject(j));
			}
		}
	}

	synchronized JSONArray testResults() {
		return new JSONArray(testResults);
	}

	synchronized int onlineCount(String courseHourId) {
		if (courseHourId != null) {
			return online.containsKey(courseHourId) ? online.get(courseHourId).size() : 0;
		}
		int n = 0;
		for (Map<String, JSONObject> m : online.values()) {
			n += m.size();
		}
		return n;
	}

	/** Students joined in any hour of the course. */
	synchronized int onlineInCourse(String courseCode) throws Exception {
		int n = 0;
		JSONArray all = conf.optJSONArray("courseHours");
		for (int i = 0; all != null && i < all.length(); i++) {
			if (all.getJSONObject(i).optString("@courseCode").equals(courseCode)) {
				n += onlineCount(all.getJSONObject(i).optString("@courseHourID"));
			}
		}
		return n;
	}

	synchronized Http.Resp handle(Http.Req req) throws Exception {
		String p = req.path.replaceFirst("^/rest/(dojo|general)/liveevent", "").replaceAll("/+$", "");
		Map<String, String> q = new HashMap<String, String>(req.q);
		JSONObject b = req.json();
		for (java.util.Iterator<String> it = b.keys(); it.hasNext();) {
			String k = it.next();
			q.put(k, b.get(k).toString());
		}
		if (p.equals("/statisticdata/getserversystemtime")) {
			return items(Http.obj("ServerSystemTime", Http.local(System.currentTimeMillis())));
		}
		if (p.equals("/user/user/teacherstudentlogin")) {
			return login(q);
		}
		String session = req.session == null ? legacySession : req.session;
		JSONObject user = session == null ? null : sessions.get(session);
		if (user == null) {
			return Http.error(401, "wfes.no_session", "login first");
		}
		String uid = user.getString("wfes_id");
		switch (p) {
			case "/user/heartbeat":
				return items(Http.obj("@status", "1"));
			case "/user/user/logoff/wfes":
				sessions.remove(session);
				if (session.equals(legacySession)) {
					legacySession = null;
				}
				return items(Http.obj("@status", "1"));
			case "/user/user/joinsession/wfes":
				if (!String.valueOf(q.get("token")).equals(user.optString("wfes_token"))) {
					return items(Http.obj("@status", "0"));
				}
				return items(Http.obj("@token", user.getString("wfes_token"), "@status", "1", "@jsessionId", session));
			case "/user/user/modifypassword/wfes":
				if (!String.valueOf(q.get("password")).equals(user.optString("password"))) {
					return Http.json(400, new JSONObject().put("items", new JSONArray().put(Http.obj("errorMessage", "wrong password"))));
				}
				user.put("password", q.get("newPassword"));
				return items(Http.obj("@status", "1"));
			case "/class/gettargetwfes":
				return items(Http.obj("wfesIP", srv.address().split(":")[0], "wfesPort", String.valueOf(srv.port())));
			case "/configuration/getconfiguration/wfes": {
				String key = q.get("configurationItemKey");
				JSONObject cfg = conf.optJSONObject("configuration");
				if (key == null || cfg == null || !cfg.has(key)) {
					return Http.error(404, "wfes.no_configuration", String.valueOf(key));
				}
				return items(Http.obj("@configurationItemKey", key, "@configurationItemValue", cfg.getString(key)));
			}
			case "/coursehour/coursehour/wfes":
			case "/coursehour/view/wfes": {
				JSONObject h = hour(q.get("courseHourID"));
				return h == null ? Http.error(404, "wfes.no_coursehour", q.get("courseHourID")) : items(withMcu(h));
			}
			case "/coursehour/coursehours/wfes":
				return items(hours(q, user, false));
			case "/coursehour/startedcoursehours/wfes":
				return items(hours(q, user, true));
			case "/coursehour/join/wfes": {
				JSONObject h = hour(q.get("courseHourID"));
				if (h == null) {
					return Http.error(404, "wfes.no_coursehour", q.get("courseHourID"));
				}
				Map<String, JSONObject> in = onlineOf(h.getString("@courseHourID"));
				if (!in.containsKey(uid)) {
					in.put(uid, Http.obj("@type", "student", "@studentID", uid, "@studentName", user.optString("nick_name"), "@deviceType", q.get("deviceType"),
							"@organizationCode", orgCode(user), "@sequence", String.valueOf(in.size() + 1), "@index", String.valueOf(in.size() + 1)));
				}
				String exchange = "coursehour." + h.getString("@courseHourID");
				declareQueues(conf.optJSONObject("configuration"), exchange, exchange + "." + uid, "queue_teacher_" + h.getString("@courseHourID"));
				return items(Http.obj("mcuConference", Http.obj("@mcuIP", srv.address().split(":")[0], "@mcuPort", String.valueOf(srv.port()), "@conference", conference(h)),
						"exchangeAndQueue", Http.obj("@exchange", exchange, "@queue", exchange + "." + uid)));
			}
			case "/coursehour/leave/wfes":
				onlineOf(String.valueOf(q.get("courseHourID"))).remove(uid);
				return items(Http.obj("@status", "1"));
			case "/coursehour/handsupqueueinfo/wfes": {
				JSONObject s = onlineOf(String.valueOf(q.get("courseHourID"))).get(String.valueOf(q.get("userID")));
				return items(Http.obj("@index", s == null ? "-1" : s.getString("@index")));
			}
			case "/coursehour/listonlinestudent/wfes": {
				List<JSONObject> students = new ArrayList<JSONObject>(onlineOf(String.valueOf(q.get("courseHourID"))).values());
				int max = q.containsKey("sequenceCount") ? Integer.parseInt(q.get("sequenceCount")) : students.size();
				JSONArray list = new JSONArray();
				for (int i = 0; i < Math.min(max, students.size()); i++) {
					list.put(students.get(i));
				}
				return items(Http.obj("@type", "studentList", "Student", list, "@studentTotalCount", students.size()));
			}
			case "/course/getcoursefulldata/wfes":
			case "/course/course/wfes": {
				JSONArray out = new JSONArray();
				JSONArray courses = conf.optJSONArray("courses");
				for (int i = 0; courses != null && i < courses.length(); i++) {
					JSONObject c = courses.getJSONObject(i);
					if ((q.get("courseCode") == null || q.get("courseCode").equals(c.optString("@courseCode")))
							&& (q.get("externalCode") == null || q.get("externalCode").equals(c.optString("@externalCode")))) {
						out.put(c);
					}
				}
				return Http.ok(new JSONObject().put("items", out));
			}
			case "/course/savefavoritecourse/wfes":
			case "/course/authorizeloginusercourse/wfes": {
				String list = p.contains("favorite") ? "favorite_courses" : "authorized_courses";
				JSONArray a = Http.arr(user, list);
				a.put(q.get("courseCode"));
				return items(Http.obj("@courseCode", q.get("courseCode"), "@status", "1"));
			}
			case "/onlinetest/saveonlinetestresult/wfes": {
				JSONObject r = new JSONObject(req.text());
				r.put("@savedBy", uid);
				testResults.add(r);
				return items(Http.obj("@status", "1", "@count", testResults.size()));
			}
			default:
				return Http.error(404, "wfes.unknown_path", req.path);
		}
	}

	private Http.Resp login(Map<String, String> q) throws Exception {
		String account = q.get("@accountName");
		String domain = q.get("@domain");
		JSONObject u = account == null ? null : srv.userByName(account);
		String hash = account + "_" + domain;
		if (u == null || !Base64.getEncoder().encodeToString(hash.getBytes(StandardCharsets.UTF_8)).equals(q.get("@hashValue"))
				|| !("@" + domainName(u.optString("domainURI"))).equals(domain) && !domain.endsWith("." + domainName(u.optString("domainURI")))) {
			return Http.error(401, "wfes.login_failed", "unknown account or wrong hash");
		}
		String session = UUID.randomUUID().toString().replace("-", "");
		if (!u.has("wfes_token")) {
			u.put("wfes_token", UUID.randomUUID().toString());
		}
		if (!u.has("wfes_id")) {
			u.put("wfes_id", u.optString("user_id"));
		}
		sessions.put(session, u);
		if (!q.containsKey("deviceType")) {
			legacySession = session;
		}
		JSONObject org = Http.obj("@organizationCode", orgCode(u), "@userType", u.optString("wfes_user_type", "1"));
		return items(Http.obj("@userID", u.getString("wfes_id"), "@userName", u.optString("nick_name"), "@token", u.getString("wfes_token"), "@jsessionId", session,
				"UserInOrganizationList", Http.obj("UserInOrganization", new JSONArray().put(org))));
	}

	/** The live-class organisation of a user: the company_tifOrgCode of the organisation his user object names. */
	private String orgCode(JSONObject u) {
		String root = "/" + domainName(u.optString("domainURI"));
		String org = srv.cdmi.metadata(root + "/总公司/users/" + u.optString("user_name"), "user_organization");
		return org.isEmpty() ? "" : srv.cdmi.metadata(root + "/" + org + "/", "company_tifOrgCode");
	}

	/** Seed course hours matching the course, the student (by the class's organization or a public course he added), the time window or the special type. */
	private JSONArray hours(Map<String, String> q, JSONObject user, boolean startedOnly) throws Exception {
		List<JSONObject> out = new ArrayList<JSONObject>();
		JSONArray all = conf.optJSONArray("courseHours");
		long now = System.currentTimeMillis();
		for (int i = 0; all != null && i < all.length(); i++) {
			JSONObject h = all.getJSONObject(i);
			long begin = Http.parseTime(h.optString("@beginTime"));
			long end = Http.parseTime(h.optString("@endTime"));
			boolean ok = q.get("courseCode") == null || q.get("courseCode").equals(h.optString("@courseCode"));
			// one type or a list of them ("0,1,3,4,5", the calendar's)
			ok &= q.get("specialCourseType") == null || ("," + q.get("specialCourseType").replace(" ", "") + ",").contains("," + h.optString("@specialCourseType") + ",");
			ok &= q.get("studentID") == null || h.optString("@organizationCode").equals(user.optString("organization_code"))
					|| String.valueOf(user.optJSONArray("favorite_courses")).contains(JSONObject.quote(h.optString("@courseCode")));
			ok &= q.get("beginTime") == null || end >= Http.parseTime(q.get("beginTime"));
			ok &= q.get("endTime") == null || begin <= Http.parseTime(q.get("endTime"));
			ok &= q.get("searchKeyword") == null || h.optString("@courseHourName").contains(q.get("searchKeyword"));
			ok &= !startedOnly || (begin <= now && now < end);
			if (ok) {
				out.add(withMcu(h));
			}
		}
		Collections.sort(out, (a, b) -> a.optString("@beginTime").compareTo(b.optString("@beginTime")));
		return new JSONArray(out);
	}

	private JSONObject hour(String id) throws Exception {
		JSONArray all = conf.optJSONArray("courseHours");
		for (int i = 0; all != null && id != null && i < all.length(); i++) {
			if (id.equals(all.getJSONObject(i).optString("@courseHourID"))) {
				return all.getJSONObject(i);
			}
		}
		return null;
	}

	private JSONObject withMcu(JSONObject h) throws Exception {
		JSONObject o = Http.copy(h);
		o.put("@mcuIP", srv.address().split(":")[0]);
		o.put("@mcuPort", String.valueOf(srv.port()));
		o.put("@studentCount", onlineCount(h.optString("@courseHourID")));
		return o;
	}

	private static String conference(JSONObject h) {
		return h.optString("@regionCode") + "_" + h.optString("@courseHourID") + "_conf";
	}

	/**
	 * As the live-class server does on a join: the hour's exchange on the message server, the
	 * joiner's queue (the client only consumes it) and the teacher's queue. The exchange is fanout:
	 * every queue of the hour gets every message and the clients pick theirs by its "to" (a
	 * student takes the exercise, roll call and file notices addressed to the class).
	 * With no exchange (AquaPaaS's notification queue of a user) the queues are declared unbound.
	 * Without a reachable message server (cfg's messageCenterEndpoint) nothing is declared.
	 */
	static void declareQueues(JSONObject cfg, String exchange, String... queues) {
		try {
			com.rabbitmq.client.ConnectionFactory factory = new com.rabbitmq.client.ConnectionFactory();
			factory.setUri(cfg.getString("messageCenterEndpoint"));
			com.rabbitmq.client.Connection connection = factory.newConnection();
			try {
				com.rabbitmq.client.Channel channel = connection.createChannel();
				if (exchange != null) {
					channel.exchangeDeclare(exchange, "fanout");
				}
				for (String queue : queues) {
					channel.queueDeclare(queue, false, false, false, null);
					if (exchange != null) {
						channel.queueBind(queue, exchange, queue);
					}
				}
			} finally {
				connection.close();
			}
		} catch (Exception e) {
			System.err.println("stubs: no message server for " + String.join(", ", queues) + ": " + e);
		}
	}

	private Map<String, JSONObject> onlineOf(String hourId) {
		Map<String, JSONObject> m = online.get(hourId);
		if (m == null) {
			m = new LinkedHashMap<String, JSONObject>();
			online.put(hourId, m);
		}
		return m;
	}

	private static String domainName(String domainUri) {
		String d = domainUri.endsWith("/") ? domainUri.substring(0, domainUri.length() - 1) : domainUri;
		return d.substring(d.lastIndexOf('/') + 1);
	}

	private static Http.Resp items(Object item) throws Exception {
		JSONArray a = item instanceof JSONArray ? (JSONArray) item : new JSONArray().put(item);
		return Http.ok(new JSONObject().put("items", a));
	}
}
