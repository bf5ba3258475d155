package stubs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The rules the program relies on the stand-in servers for: signatures, cdmi_query, the unsigned update check, search paging, order states, scores, counters, homework phases, the live-class login and hours. */
public class StubServerTest {
	private static StubServer server;
	private static JSONObject student;

	@BeforeClass
	public static void startServer() throws Exception {
		server = StubServer.start(0);
		student = server.seedUser("student01");
	}

	@AfterClass
	public static void stopServer() {
		StubServer.stop();
	}

	@Test
	public void cdmiAcceptsOnlyTheClientsSignatures() throws Exception {
		String path = "/aqua/rest/cdmi/school/" + enc("示范学校") + "/businessconfig/config";
		assertEquals(200, cdmi("GET", path, "application/cdmi-object", null, student.getString("secretAccessKey"))[0]);
		assertEquals(401, cdmi("GET", path, "application/cdmi-object", null, "not-the-key")[0]);
		// URL form, as aqua.formatRequestURI signs it: raw content comes back
		String date = String.valueOf(System.currentTimeMillis());
		String app = "/aqua/rest/cdmi/school/" + enc("示范学校") + "/businessconfig/app.internet";
		String sig = Http.hmacSha1Base64(student.getString("secretAccessKey"), "GET\n\n" + date + "\n" + app);
		String url = app + "?aquatoken=" + URLEncoder.encode(student.getString("objectID"), "UTF-8") + ":" + URLEncoder.encode(sig, "UTF-8") + "&xaquadate=";
		Object[] ok = call("GET", url + date, null, null);
		assertEquals(200, ok[0]);
		assertEquals(server.address(), new JSONObject((String) ok[1]).getString("aquaPaaSIP"));
		assertEquals(401, call("GET", url + (Long.parseLong(date) + 1), null, null)[0]);
	}

	@Test
	public void cdmiQueryMatchesAndSorts() throws Exception {
		String key = student.getString("secretAccessKey");
		String[][] items = {{"a", "3", "red apple"}, {"b", "1", "green apple"}, {"c", "2", "red cherry"}, {"d", "5", "blue plum"}};
		for (String[] it : items) {
			JSONObject body = new JSONObject().put("metadata", new JSONObject().put("rank", it[1]).put("title", it[2]));
			assertEquals(201, cdmi("PUT", "/aqua/rest/cdmi/default/qtest/" + it[0], "application/cdmi-object", body, key)[0]);
		}
		// (parentURI == qtest AND title contains "apple") OR (rank <= 2 AND title contains "red"): a, b, c; d matches neither
		JSONObject q = new JSONObject().put("cdmi_scope_specification", new JSONArray()
				.put(new JSONObject().put("parentURI", "== /default/qtest/").put("metadata", new JSONObject().put("title", "contains apple")))
				.put(new JSONObject().put("parentURI", "== /default/qtest/").put("metadata", new JSONObject().put("rank", "<= 2").put("title", "contains red"))))
				.put("cdmi_results_specification", new JSONObject().put("objectName", "1").put("metadata", new JSONObject().put("rank", "1")));
		JSONObject r = new JSONObject((String) cdmi("PUT", "/aqua/rest/cdmi/cdmi_query?sort=metadata.rank-&range=1-2", "application/cdmi-object", q, key)[1]);
		assertEquals(3, r.getInt("count"));
		JSONArray objects = r.getJSONArray("objects");
		assertEquals(2, objects.length());
		assertEquals("a", objects.getJSONObject(0).getString("objectName"));
		assertEquals("c", objects.getJSONObject(1).getString("objectName"));
		// multi- matches an objectID from a csv list; != "" keeps non-empty values only
		String id = new JSONObject((String) cdmi("GET", "/aqua/rest/cdmi/default/qtest/d", "application/cdmi-object", null, key)[1]).getString("objectID");
		JSONObject q2 = new JSONObject().put("cdmi_scope_specification", new JSONArray()
				.put(new JSONObject().put("objectID", "multi- X," + id).put("metadata", new JSONObject().put("title", "!= "))));
		assertEquals(1, new JSONObject((String) cdmi("PUT", "/aqua/rest/cdmi/cdmi_query", "application/cdmi-object", q2, key)[1]).getInt("count"));
	}

	@Test
	public void ordersMoveThroughTheirStates() throws Exception {
		String token = paas("GET", "/users/access_token/basic", new LinkedHashMap<String, String>(), null, "student01:student01pass").getString("access_token");
		Map<String, String> p = new LinkedHashMap<String, String>();
		p.put("access_token", token);
		p.put("asset_type", "livecourse");
		p.put("asset_id", "C100");
		p.put("offering_id", "OF1");
		p.put("coupon_id", "CP1");
		JSONObject order = paas("POST", "/order", p, "{\"assets\":[]}", null);
		assertEquals("created", order.getString("status"));
		assertEquals(20.0, order.getDouble("exe_price"), 0.001);
		String id = order.getString("order_id");
		Map<String, String> t = new LinkedHashMap<String, String>();
		t.put("access_token", token);
		assertEquals("confirmed", paas("PUT", "/order/" + id + "/confirm", t, null, null).getString("status"));
		Map<String, String> c = new LinkedHashMap<String, String>(t);
		c.put("pay_method", "weixin_app_pay");
		JSONObject charge = paas("POST", "/order/" + id + "/charge", c, "{\"app_id\":\"wxapp\"}", null);
		assertNotNull(charge.getString("prepayid"));
		assertEquals("confirmed", paas("GET", "/order/" + id, t, null, null).getString("status"));
		assertTrue(server.markOrderPaid(id));
		JSONObject paid = paas("GET", "/order/" + id, t, null, null);
		assertEquals("delivered", paid.getString("status"));
		assertEquals(1, paid.getJSONArray("assets").getJSONObject(0).getJSONArray("tickets").length());
		assertEquals(409, (int) paasCode("DELETE", "/order/" + id, t));
	}

	@Test
	public void scoreActionsPayTheirPointsOnceADay() throws Exception {
		Map<String, String> t = token("student01:student01pass");
		String uid = student.getString("user_id");
		int before = paas("GET", "/userscore/score/" + uid, t, null, null).getInt("points");
		String login = "{\"action_name\":\"LOGIN_APP_ONCE\",\"object_name\":\"1_0\",\"args\":[]}";
		// pre_execute tells what the action earns and books nothing
		JSONObject pre = paas("POST", "/userscore/action/pre_execute", t, login, null);
		assertEquals(5, pre.getInt("points_change"));
		assertEquals(before, pre.getInt("points"));
		assertEquals(before + 5, paas("POST", "/userscore/action/execute", t, login, null).getInt("points"));
		assertEquals(0, paas("POST", "/userscore/action/pre_execute", t, login, null).getInt("points_change"));
		// a timed action earns per 300 s of its duration
		String view = "{\"action_name\":\"VIEW_LIVEROOM_TIME\",\"duration\":\"610\",\"args\":[]}";
		assertEquals(before + 7, paas("POST", "/userscore/action/execute", t, view, null).getInt("points"));
		assertEquals(before + 7, paas("GET", "/userscore/score/" + uid, t, null, null).getInt("points"));
		// the history lists the changes newest first and counts them all; the sign-in calendar finds today's login
		Map<String, String> page = new LinkedHashMap<String, String>(t);
		page.put("type", "points");
		page.put("start", "0");
		page.put("end", "0");
		Object[] h = paasCall("GET", "/userscore/history/" + uid, page, null);
		assertEquals("2", h[2]);
		JSONArray newest = new JSONArray((String) h[1]);
		assertEquals(1, newest.length());
		assertEquals(2, newest.getJSONObject(0).getInt("action_number"));
		Map<String, String> day = new LinkedHashMap<String, String>(t);
		day.put("action_name", "LOGIN_APP_ONCE");
		day.put("start_time", Http.utc(System.currentTimeMillis() - 60000));
		day.put("end_time", Http.utc(System.currentTimeMillis() + 60000));
		assertEquals(1, new JSONArray((String) paasCall("GET", "/userscore/action/history/" + uid, day, null)[1]).length());
	}

	@Test
	public void countersAddAndSet() throws Exception {
		Map<String, String> t = token("student01:student01pass");
		t.put("type", "discussion");
		assertEquals(0, paas("GET", "/counter/TOPIC1", t, null, null).length());
		Map<String, String> add = new LinkedHashMap<String, String>(t);
		add.put("operation", "add");
		paas("PUT", "/counter/TOPIC1", add, "{\"a/c1\":1}", null);
		JSONObject c = paas("PUT", "/counter/TOPIC1", add, "{\"a/c1\":1,\"a/c2\":-1}", null);
		assertEquals(2, c.getInt("a/c1"));
		assertEquals(-1, c.getInt("a/c2"));
		Map<String, String> set = new LinkedHashMap<String, String>(t);
		set.put("operation", "set");
		paas("PUT", "/counter/TOPIC1", set, "{\"a/c1\":7}", null);
		assertEquals(7, paas("GET", "/counter/TOPIC1", t, null, null).getInt("a/c1"));
	}

	@Test
	public void classInfoAnswersForAUserInNoClass() throws Exception {
		// the PaaS login fails without it: a newly registered user has an answer with empty fields
		assertEquals(200, call("POST", "/aquapaas/rest/apps/appuser/user", null, "{\"user_id\":\"13900000009\",\"password\":\"pw\",\"org_name\":\"个人组织\"}")[0]);
		JSONObject u = new JSONObject((String) call("POST", "/aquapaas/rest/apps/appuser/login", null, "{\"user_name\":\"13900000009\",\"password\":\"pw\"}")[1]);
		Map<String, String> t = new LinkedHashMap<String, String>();
		t.put("access_token", u.getString("access_token"));
		assertEquals("", paas("GET", "/edu/classuser/" + u.getString("user_id"), t, null, null).getString("grade_code"));
	}

	@Test
	public void homeworkIsDiagnosedCorrectedAndRepairedBeforeItIsFinished() throws Exception {
		Map<String, String> t = token("student01:student01pass");
		JSONObject hw = new JSONArray((String) paasCall("GET", "/assignment/myhomework", t, null)[1]).getJSONObject(0);
		String path = "/assignment/myhomework/" + enc(hw.getString("my_homework_id"));
		JSONArray st = hw.getJSONArray("exercise_status_list");
		String[] ids = new String[3];
		for (int i = 0; i < 3; i++) {
			ids[i] = "/assignment/myexercisestatus/" + st.getJSONObject(i).getString("my_exercise_status_id");
		}
		// E1 (8 + 5) wrong, E2 and E3 (the 27 + 35 grid) right: the homework goes on to correct E1
		JSONObject wrong = paas("POST", ids[0] + "/answer", t, answer("E1", "{\"value\":\"12\"}"), null);
		assertEquals(false, wrong.getBoolean("whether_right"));
		assertEquals("add-carry", wrong.getString("match_wrong_point"));
		assertTrue(paas("POST", ids[1] + "/answer", t, answer("E2", "{\"value\":\"A\"}"), null).getBoolean("whether_right"));
		assertTrue(paas("POST", ids[2] + "/answer", t, answer("E3", "{\"matrix_answer\":[[\"N\",\"2\",\"7\"],[\"+\",\"3\",\"5\"],[\"N\",\"6\",\"2\"]]}"), null)
				.getBoolean("whether_right"));
		assertEquals("correct", lastPhase(paas("GET", path, t, null, null)));
		// corrected, E1 still needs a passed repair session before the homework is finished
		paas("POST", ids[0] + "/answer", t, answer("E1", "{\"value\":\"13\"}"), null);
		assertEquals("repair", lastPhase(paas("GET", path, t, null, null)));
		paas("PUT", ids[0] + "/repair", t, "{\"answer_use_time\":30,\"result\":false}", null);
		assertEquals("repair", lastPhase(paas("GET", path, t, null, null)));
		paas("PUT", ids[0] + "/repair", t, "{\"answer_use_time\":30,\"result\":true}", null);
		JSONObject done = paas("GET", path, t, null, null);
		assertEquals("finish", lastPhase(done));
		assertTrue(done.getBoolean("can_draw_advanced_exercise"));
	}

	private static String answer(String exerciseId, String group) {
		return "{\"exercise_id\":\"" + exerciseId + "\",\"answer_use_time\":10,\"answer_group_list\":[" + group + "]}";
	}

	private static String lastPhase(JSONObject homework) throws Exception {
		JSONArray phases = homework.getJSONArray("phases");
		return phases.getJSONObject(phases.length() - 1).getString("name");
	}

	@Test
	public void liveClassLoginNamesTheSchoolAndKeepsEachClientsSession() throws Exception {
		// TifUser keeps the login only when its organization is the school's company_tifOrgCode
		JSONObject item = wfesLogin("student01", "1");
		assertEquals("ORG01", item.getJSONObject("UserInOrganizationList").getJSONArray("UserInOrganization").getJSONObject(0).getString("@organizationCode"));
		String heartbeat = "/rest/general/liveevent/user/heartbeat";
		assertEquals(200, call("GET", heartbeat + ";jsessionid=" + item.getString("@jsessionId"), null, null)[0]);
		assertEquals(401, call("GET", heartbeat + ";jsessionid=stale", null, null)[0]);
		assertEquals(401, call("GET", heartbeat, null, null)[0]);
		// the older meeting client logs in without deviceType and sends no session afterwards
		wfesLogin("teacher01", null);
		assertEquals(200, call("GET", heartbeat, null, null)[0]);
		assertEquals(401, call("GET", heartbeat + ";jsessionid=stale", null, null)[0]);
	}

	private static JSONObject wfesLogin(String account, String deviceType) throws Exception {
		JSONObject body = new JSONObject().put("@type", "loginModel").put("@accountName", account).put("@domain", "@school")
				.put("@hashValue", Base64.getEncoder().encodeToString((account + "_@school").getBytes(StandardCharsets.UTF_8)));
		if (deviceType != null) {
			body.put("deviceType", deviceType);
		}
		Object[] r = call("POST", "/rest/dojo/liveevent/user/user/teacherstudentlogin", null, body.toString());
		assertEquals(200, r[0]);
		return new JSONObject((String) r[1]).getJSONArray("items").getJSONObject(0);
	}

	@Test
	public void theUpdateCheckReadsAPublicContainerUnsigned() throws Exception {
		// UpdateAPK queries without a login: answered below a public_read container only
		String upgrades = "== /default/netdisk/upgradeuser/CampusDirect_Changning/";
		Map<String, String> h = new LinkedHashMap<String, String>();
		h.put("Content-Type", "application/cdmi-object");
		JSONObject newer = new JSONObject().put("cdmi_scope_specification", new JSONArray()
				.put(new JSONObject().put("parentURI", upgrades).put("metadata", new JSONObject().put("version", "> 00000"))));
		JSONObject r = new JSONObject((String) call("PUT", "/aqua/rest/cdmi/cdmi_query?sort=metadata.version-", h, newer.toString())[1]);
		assertEquals(1, r.getInt("count"));
		// the seed's package is the app's own version: nothing newer
		newer.getJSONArray("cdmi_scope_specification").getJSONObject(0).getJSONObject("metadata").put("version", "> 00001");
		assertEquals(0, new JSONObject((String) call("PUT", "/aqua/rest/cdmi/cdmi_query", h, newer.toString())[1]).getInt("count"));
		JSONObject logs = new JSONObject().put("cdmi_scope_specification", new JSONArray()
				.put(new JSONObject().put("parentURI", "== /default/netdisk/upgradeuser/logs/")));
		assertEquals(401, call("PUT", "/aqua/rest/cdmi/cdmi_query", h, logs.toString())[0]);
		// the download by object id, unsigned
		String id = r.getJSONArray("objects").getJSONObject(0).getString("objectID");
		assertEquals(200, call("GET", "/aqua/rest/cdmi/cdmi_objectid/" + id, null, null)[0]);
		String config = new JSONObject((String) cdmi("GET", "/aqua/rest/cdmi/school/" + enc("示范学校") + "/businessconfig/config", "application/cdmi-object",
				null, student.getString("secretAccessKey"))[1]).getString("objectID");
		assertEquals(401, call("GET", "/aqua/rest/cdmi/cdmi_objectid/" + config, null, null)[0]);
	}

	@Test
	public void searchPagesIncludeBothEndsAndMatchListValues() throws Exception {
		Map<String, String> p = token("student01:student01pass");
		p.put("start", "0");
		p.put("end", "1");
		Object[] page = paasCall("GET", "/search/contents/microcourse", p, null);
		assertEquals(2, new JSONArray((String) page[1]).length());
		assertEquals("3", page[2]);
		// the live-lecture list asks its category as a partial match, a tab exactly; categories are lists
		Map<String, String> c = token("student01:student01pass");
		c.put("category", "live/");
		c.put("category_op", "lk");
		JSONArray live = new JSONArray((String) paasCall("GET", "/search/contents/livecourse", c, null)[1]);
		assertEquals(1, live.length());
		assertEquals("C100", live.getJSONObject(0).getString("courseid"));
		c.put("category", "outofschool/liveroom_hexin");
		c.put("category_op", "eq");
		assertEquals("C300", new JSONArray((String) paasCall("GET", "/search/contents/livecourse", c, null)[1]).getJSONObject(0).getString("courseid"));
	}

	@Test
	public void theCalendarsCourseHoursMatchAListOfSpecialTypes() throws Exception {
		String session = wfesLogin("student01", "1").getString("@jsessionId");
		String hours = "/rest/dojo/liveevent/coursehour/coursehours/wfes;jsessionid=" + session + "?studentID=W2001&needAllCourseHoursForStudent=1&specialCourseType=";
		assertEquals(2, new JSONObject((String) call("GET", hours + "0,1,3,4,5", null, null)[1]).getJSONArray("items").length());
		assertEquals(0, new JSONObject((String) call("GET", hours + "1,3", null, null)[1]).getJSONArray("items").length());
	}

	@Test
	public void paasRefusesAWrongSignature() throws Exception {
		Map<String, String> p = new LinkedHashMap<String, String>();
		p.put("app_key", "campusapp");
		p.put("timestamp", Http.utc(System.currentTimeMillis()));
		HttpURLConnection con = open("GET", "/aquapaas/rest/configuration/general?" + query(p));
		con.setRequestProperty("x-aqua-sign", "d3Jvbmc=");
		assertEquals(403, con.getResponseCode());
	}

	// ---------------------------------------------------------------- the clients' signing

	/** Signs like aqua.getRequestParameter: METHOD \n contentType \n x-aqua-date \n encoded path. */
	private static Object[] cdmi(String method, String pathAndQuery, String type, JSONObject body, String key) throws Exception {
		String path = pathAndQuery.contains("?") ? pathAndQuery.substring(0, pathAndQuery.indexOf('?')) : pathAndQuery;
		String date = String.valueOf(System.currentTimeMillis());
		Map<String, String> h = new LinkedHashMap<String, String>();
		h.put("Accept", type);
		h.put("Content-Type", type);
		h.put("x-aqua-date", date);
		h.put("Authorization", "AQUA " + student.getString("objectID") + ":" + Http.hmacSha1Base64(key, method + "\n" + type + "\n" + date + "\n" + path));
		return call(method, pathAndQuery, h, body == null ? null : body.toString());
	}

	/** Signs like User.getRequestParameter: lower(encodeURIComponent(M + path + "?" + sorted name:value)). */
	private static String[] signedPaas(String method, String path, Map<String, String> params) throws Exception {
		Map<String, String> all = new LinkedHashMap<String, String>();
		all.put("app_key", "campusapp");
		all.put("timestamp", Http.utc(System.currentTimeMillis()));
		all.putAll(params);
		if (all.containsKey("access_token")) {
			all.put("user_id", student.getString("user_id"));
		}
		List<String> names = new ArrayList<String>(all.keySet());
		Collections.sort(names);
		StringBuilder s = new StringBuilder(method + "/aquapaas/rest" + path);
		for (int i = 0; i < names.size(); i++) {
			s.append(i == 0 ? "?" : ":").append(names.get(i)).append(':').append(all.get(names.get(i)));
		}
		String sign = Http.hmacSha1Base64("campusapp-secret", Http.encodeURIComponent(s.toString()).toLowerCase());
		return new String[] {"/aquapaas/rest" + path + "?" + query(all), sign};
	}

	private static JSONObject paas(String method, String path, Map<String, String> params, String body, String basic) throws Exception {
		return new JSONObject((String) paasCall(method, path, params, body, basic)[1]);
	}

	/** {code, body, x-aqua-total-count}; fails on an error code. */
	private static Object[] paasCall(String method, String path, Map<String, String> params, String body, String... basic) throws Exception {
		String[] u = signedPaas(method, path, params);
		Map<String, String> h = new LinkedHashMap<String, String>();
		h.put("x-aqua-sign", u[1]);
		h.put("Content-Type", "application/json");
		if (basic.length > 0 && basic[0] != null) {
			h.put("Authorization", "Basic " + Base64.getEncoder().encodeToString(basic[0].getBytes(StandardCharsets.UTF_8)));
		}
		Object[] r = call(method, u[0], h, body);
		assertTrue("HTTP " + r[0] + " " + r[1], (Integer) r[0] < 300);
		return r;
	}

	private static Map<String, String> token(String basic) throws Exception {
		Map<String, String> t = new LinkedHashMap<String, String>();
		t.put("access_token", paas("GET", "/users/access_token/basic", new LinkedHashMap<String, String>(), null, basic).getString("access_token"));
		return t;
	}

	private static int paasCode(String method, String path, Map<String, String> params) throws Exception {
		String[] u = signedPaas(method, path, params);
		Map<String, String> h = new LinkedHashMap<String, String>();
		h.put("x-aqua-sign", u[1]);
		return (Integer) call(method, u[0], h, null)[0];
	}

	private static Object[] call(String method, String pathAndQuery, Map<String, String> headers, String body) throws Exception {
		HttpURLConnection con = open(method, pathAndQuery);
		if (headers != null) {
			for (Map.Entry<String, String> e : headers.entrySet()) {
				con.setRequestProperty(e.getKey(), e.getValue());
			}
		}
		if (body != null) {
			con.setDoOutput(true);
			try (OutputStream out = con.getOutputStream()) {
				out.write(body.getBytes(StandardCharsets.UTF_8));
			}
		}
		int code = con.getResponseCode();
		InputStream in = code < 400 ? con.getInputStream() : con.getErrorStream();
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		if (in != null) {
			byte[] b = new byte[4096];
			for (int n; (n = in.read(b)) > 0;) {
				buf.write(b, 0, n);
			}
		}
		return new Object[] {code, new String(buf.toByteArray(), StandardCharsets.UTF_8), con.getHeaderField("x-aqua-total-count")};
	}

	private static HttpURLConnection open(String method, String pathAndQuery) throws Exception {
		HttpURLConnection con = (HttpURLConnection) new URL("http://" + server.address() + pathAndQuery).openConnection();
		con.setRequestMethod(method);
		return con;
	}

	private static String query(Map<String, String> p) {
		StringBuilder s = new StringBuilder();
		for (Map.Entry<String, String> e : p.entrySet()) {
			s.append(s.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(Http.encodeURIComponent(e.getValue()));
		}
		return s.toString();
	}

	private static String enc(String segment) {
		return Http.encodeURIComponent(segment);
	}
}
