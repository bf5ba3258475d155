/*
 * Stand-in for the maker's servers that the program talks to and that cannot be had here: one
 * loopback HTTP server that carries the Aqua CDMI object store (/aqua/rest/cdmi), AquaPaaS
 * (/aquapaas/rest, /wedo/rest), the live-class server (/rest/dojo/liveevent), the MCU (/mcu,
 * /profile.json), the ad server (/aquapaas_adv/rest/ads) and speech scoring (/speech/score).
 * It keeps what it is sent in memory and answers from that; stubs/server/seed.json fills it at
 * start. Start: `main` (see stubs/README.md) or StubServer.start(port) / stop() from tests.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StubServer {
	/** System property with the port; 0 (the default) takes any free port. */
	public static final String SETTING_PORT = "stubs.port";
	/** System property with the seed file; default stubs/server/seed.json under the working folder. */
	public static final String SETTING_SEED = "stubs.seed";
	/** System property with the RabbitMQ address put into the seed's `${amqp}`. */
	public static final String SETTING_AMQP = "stubs.amqp";
	/** System property: "true" prints one line per request. */
	public static final String SETTING_VERBOSE = "stubs.verbose";

	private static StubServer current;

	private final HttpServer http;
	private final ExecutorService pool;
	private final String address;
	private final boolean verbose;
	final JSONObject seed;
	final List<JSONObject> users = new ArrayList<JSONObject>();
	final Cdmi cdmi;
	final Paas paas;
	final Wfes wfes;
	final Mcu mcu;
	final Ads ads;
	final Speech speech;
	/** While true, the raw bytes of an upload (a CDMI PUT that is not CDMI JSON) wait before they are stored: a slow network, for a test. */
	public volatile boolean holdUploads;
	/** While true, the raw bytes of an upload are refused (503): a dropped network, for a test of a retry. */
	public volatile boolean failUploads;

	private StubServer(int port, String seedText) throws Exception {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		address = InetAddress.getLoopbackAddress().getHostAddress() + ":" + http.getAddress().getPort();
		verbose = Boolean.getBoolean(SETTING_VERBOSE);
		seed = new JSONObject(fill(seedText));
		JSONArray u = seed.optJSONArray("users");
		for (int i = 0; u != null && i < u.length(); i++) {
			users.add(u.getJSONObject(i));
		}
		cdmi = new Cdmi(this);
		paas = new Paas(this);
		wfes = new Wfes(this);
		mcu = new Mcu(this);
		ads = new Ads(this);
		speech = new Speech();
		pool = Executors.newFixedThreadPool(8, r -> {
			Thread t = new Thread(r, "stub-server");
			t.setDaemon(true);
			return t;
		});
		http.setExecutor(pool);
		http.createContext("/", this::handle);
		http.start();
	}

	/** Starts the stand-in on the port of the `stubs.port` setting (0 = any free port). */
	public static synchronized StubServer start() throws IOException {
		return start(Integer.parseInt(System.getProperty(SETTING_PORT, "0")));
	}

	/** Starts the stand-in (once; a running one is returned as it is). */
	public static synchronized StubServer start(int port) throws IOException {
		if (current == null) {
			try {
				current = new StubServer(port, readSeed());
			} catch (IOException e) {
				throw e;
			} catch (Exception e) {
				throw new IOException("bad seed: " + e, e);
			}
		}
		return current;
	}

	public static synchronized void stop() {
		if (current != null) {
			current.http.stop(0);
			current.pool.shutdownNow();
			current = null;
		}
	}

	public static synchronized StubServer get() {
		return current;
	}

	/** `127.0.0.1:port`, the form the program's address settings take. */
	public String address() {
		return address;
	}

	public int port() {
		return http.getAddress().getPort();
	}

	/** The last auth code sent to a receiver (phone number); no SMS is sent. Null if none. */
	public String authCode(String receiver) {
		return paas.authCode(receiver);
	}

	/** What a payment provider's notice would do: marks a charged order paid and delivers it. */
	public boolean markOrderPaid(String orderId) {
		return paas.markPaid(orderId);
	}

	/** The named seed user (its user_name), e.g. to read its password or keys in a test. */
	/** The online test results and sign-ins the live-class server holds. */
	public JSONArray onlineTestResults() {
		return wfes.testResults();
	}

	public JSONObject seedUser(String userName) {
		return userByName(userName);
	}

	public static void main(String[] args) throws Exception {
		if (args.length > 0) {
			System.setProperty(SETTING_PORT, args[0]);
		}
		if (args.length > 1) {
			System.setProperty(SETTING_SEED, args[1]);
		}
		StubServer s = start();
		System.out.println("stub servers listening on " + s.address());
		Thread.currentThread().join();
	}

	JSONObject userByName(String name) {
		for (JSONObject u : users) {
			if (u.optString("user_name").equals(name)) {
				return u;
			}
		}
		return null;
	}

	JSONObject userBy(String key, String value) {
		for (JSONObject u : users) {
			if (value != null && value.equals(u.optString(key, null))) {
				return u;
			}
		}
		return null;
	}

	private void handle(HttpExchange ex) throws IOException {
		Http.Resp r;
		Http.Req req = null;
		try {
			req = new Http.Req(ex);
			r = route(req);
		} catch (Exception e) {
			e.printStackTrace();
			r = Http.error(500, "stub.internal_error", String.valueOf(e));
		}
		if (verbose && req != null) {
			System.out.println(req.method + " " + req.rawPath + (req.rawQuery == null ? "" : "?" + req.rawQuery) + " -> " + r.code);
		}
		for (Map.Entry<String, String> h : r.headers.entrySet()) {
			ex.getResponseHeaders().add(h.getKey(), h.getValue());
		}
		if (r.type != null) {
			ex.getResponseHeaders().set("Content-Type", r.type);
		}
		boolean noBody = r.body == null || r.code == 204 || r.code == 304 || "HEAD".equals(ex.getRequestMethod());
		ex.sendResponseHeaders(r.code, noBody ? -1 : r.body.length);
		if (!noBody) {
			try (OutputStream out = ex.getResponseBody()) {
				out.write(r.body);
			}
		}
		ex.close();
	}

	Http.Resp route(Http.Req req) throws Exception {
		String p = req.rawPath;
		if (p.startsWith(Cdmi.ROOT)) {
			String type = req.header("Content-Type");
			while (holdUploads && "PUT".equals(req.method) && (type == null || !type.startsWith("application/cdmi"))) {
				Thread.sleep(20);
			}
			if (failUploads && "PUT".equals(req.method) && (type == null || !type.startsWith("application/cdmi"))) {
				return Http.error(503, "stub.upload_failed", req.path);
			}
			return cdmi.handle(req);
		}
		if (p.startsWith("/aquapaas/rest") || p.startsWith("/wedo/rest")) {
			return paas.handle(req);
		}
		if (p.startsWith(Ads.ROOT)) {
			return ads.handle(req);
		}
		if (p.startsWith("/rest/dojo/liveevent") || p.startsWith("/rest/general/liveevent")) {
			return wfes.handle(req);
		}
		if (p.equals("/mcu") || p.equals("/profile.json")) {
			return mcu.handle(req);
		}
		if (p.equals("/speech/score")) {
			return speech.handle(req);
		}
		if (p.startsWith("/stub/authcode/")) {
			String code = authCode(req.path.substring(15));
			return code == null ? Http.error(404, "stub.no_authcode", req.path) : Http.ok(Http.obj("auth_code", code));
		}
		return Http.error(404, "stub.unknown_path", req.path);
	}

	private static String readSeed() throws IOException {
		String path = System.getProperty(SETTING_SEED);
		File f = path != null ? new File(path) : new File("stubs/server/seed.json");
		if (!f.isFile() && path == null) {
			f = new File("../stubs/server/seed.json");
		}
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}

	private static final Pattern NOW = Pattern.compile("\\$\\{(now|utc|zone|ms)([+-]\\d+)([mhd])\\}");

	/** Fills `${host}` (this server), `${amqp}` (the RabbitMQ setting) and `${now+2h}`/`${utc-1d}`/`${zone+1d}`/`${ms+30d}` times. */
	private String fill(String text) {
		String amqp = System.getProperty(SETTING_AMQP, "amqp://guest:guest@localhost:5672/%2F");
		text = text.replace("${host}", address).replace("${amqp}", amqp);
		Matcher m = NOW.matcher(text);
		StringBuffer sb = new StringBuffer();
		long now = System.currentTimeMillis();
		while (m.find()) {
			long unit = m.group(3).equals("m") ? 60000L : m.group(3).equals("h") ? 3600000L : 86400000L;
			long t = now + Long.parseLong(m.group(2)) * unit;
			String g = m.group(1);
			m.appendReplacement(sb, g.equals("now") ? Http.local(t) : g.equals("utc") ? Http.utc(t) : g.equals("ms") ? String.valueOf(t) : Http.zoned(t));
		}
		m.appendTail(sb);
		return sb.toString();
	}
}
