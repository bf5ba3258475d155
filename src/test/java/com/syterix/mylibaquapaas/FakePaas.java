/*
 * Runs a JDK HttpServer on a free loopback port. Its single root handler records each request
 * (method, path, decoded query, body and the x-aqua-sign header) and answers from a map keyed by
 * "METHOD /path". Tests register answers with reply(), which adds the REST root, then call the
 * code and inspect requests or last(). The server's handler thread and the test thread share
 * requests and replies under the FakePaas monitor, which the synchronized methods also take.
 */
package com.syterix.mylibaquapaas;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Test helper: a loopback HTTP server answering "METHOD /path" with the replies a test sets, and
 * keeping every request it got.
 */
public class FakePaas {
	public static class Request {
		public String method;
		public String path;
		public final Map<String, String> query = new HashMap<String, String>();
		public String body;
		public String sign;
	}

	private final HttpServer server;
	private final Map<String, String[]> replies = new HashMap<String, String[]>();
	public final List<Request> requests = new ArrayList<Request>();

	public FakePaas() throws Exception {
		// Port 0 lets the system pick a free port, and address() reports whichever one was chosen.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws java.io.IOException {
				Request r = new Request();
				r.method = ex.getRequestMethod();
				r.path = ex.getRequestURI().getPath();
				String q = ex.getRequestURI().getRawQuery();
				if (q != null) {
					for (String kv : q.split("&")) {
						int i = kv.indexOf('=');
						// '+' is turned into %2B before decoding, so a literal plus in a value
						// survives instead of becoming a space. Every pair is expected to contain
						// '='.
						r.query.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1).replace("+", "%2B"), "UTF-8"));
					}
				}
				r.body = new String(readAll(ex.getRequestBody()), "UTF-8");
				r.sign = ex.getRequestHeaders().getFirst("x-aqua-sign");
				String[] reply;
				synchronized (FakePaas.this) {
					requests.add(r);
					reply = replies.get(r.method + " " + r.path);
				}
				if (reply == null) {
					// Routes that were never registered answer 404 with no body.
					reply = new String[] { "404", "" };
				}
				if (reply.length > 2) {
					ex.getResponseHeaders().add(reply[2], reply[3]);
				}
				byte[] out = reply[1].getBytes("UTF-8");
				// A length of -1 tells HttpServer that no body follows; 0 would mean a chunked
				// body.
				ex.sendResponseHeaders(Integer.parseInt(reply[0]), out.length == 0 ? -1 : out.length);
				OutputStream os = ex.getResponseBody();
				os.write(out);
				os.close();
			}
		});
		server.start();
	}

	/** host:port to give AquaPaas */
	public String address() {
		return "127.0.0.1:" + server.getAddress().getPort();
	}

	/** Answers "METHOD /aquapaas/rest{path}" with code and body, plus one optional header. */
	public synchronized void reply(String method, String path, int code, String body, String... header) {
		// Reply layout is code, then body, then a header name and value. The header is added only
		// when exactly two header strings are given; any other count adds none.
		String[] r = header.length == 2 ? new String[] { "" + code, body, header[0], header[1] } : new String[] { "" + code, body };
		replies.put(method + " /aquapaas/rest" + path, r);
	}

	public synchronized Request last() {
		return requests.get(requests.size() - 1);
	}

	public void stop() {
		server.stop(0);
	}

	private static byte[] readAll(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) != -1) {
			bos.write(buf, 0, n);
		}
		return bos.toByteArray();
	}
}
