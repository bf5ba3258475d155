/*
 * Drives the xhr client against a local HTTP server that is started fresh for each test. The
 * handler runs on the server's thread and stores the latest exchange and its full request body in
 * volatile fields, which the test thread reads after requestToServer returns. The path picks the
 * reply: /missing gets a 404 with two error headers, /file.bin gets the download bytes, and any
 * other path gets "ok". Each test fills an xhrParameter, calls requestToServer, then checks both
 * the response and what the server received.
 */
package com.syterix.mylibxhr;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Message;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class XhrTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private HttpServer server;
	private String base;
	private volatile HttpExchange last;
	private volatile byte[] lastBody;
	/**
	 * Holds 10000 bytes, each its index cast to byte, so the pattern wraps every 256 (index 300
	 * holds 44); startServer fills it before the server starts.
	 */
	private final byte[] download = new byte[10000];

	@Before
	public void startServer() throws Exception {
		for (int i = 0; i < download.length; i++) {
			download[i] = (byte) i;
		}
		// Port 0 lets the OS pick any free loopback port, and base is built from the port actually
		// bound, so tests never depend on a fixed port.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws java.io.IOException {
				last = ex;
				// The body is drained here so the tests can inspect it after the exchange has
				// finished.
				lastBody = readAll(ex.getRequestBody());
				byte[] out;
				int code;
				if (ex.getRequestURI().getPath().equals("/missing")) {
					ex.getResponseHeaders().add("x-aqua-error-code", "user.not_found");
					ex.getResponseHeaders().add("x-aqua-error-message", "no%20such%20user");
					out = "{}".getBytes("UTF-8");
					code = 404;
				} else if (ex.getRequestURI().getPath().equals("/file.bin")) {
					out = download;
					code = 200;
				} else {
					out = "ok".getBytes("UTF-8");
					code = 200;
				}
				// Every reply body is non-empty, so passing its exact length gives the client a
				// fixed Content-Length instead of a chunked reply.
				ex.sendResponseHeaders(code, out.length);
				OutputStream os = ex.getResponseBody();
				os.write(out);
				os.close();
			}
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	/**
	 * Copies in 4 KB chunks until read returns -1; an empty body gives a zero-length array, which
	 * the GET test checks.
	 */
	private static byte[] readAll(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) != -1) {
			bos.write(buf, 0, n);
		}
		return bos.toByteArray();
	}

	/**
	 * Builds the header list in the form requestHeaders takes: one map per header, with the keys
	 * field and value.
	 */
	private static ArrayList<Map<String, String>> header(String field, String value) {
		ArrayList<Map<String, String>> headers = new ArrayList<Map<String, String>>();
		Map<String, String> map = new HashMap<String, String>();
		map.put("field", field);
		map.put("value", value);
		headers.add(map);
		return headers;
	}

	@Test
	public void getSendsPutDataAsQueryParameters() throws Exception {
		xhr.xhrParameter param = new xhr.xhrParameter();
		// The URL already has a query, so putData must be appended after it with &, and the value
		// percent-encoded: a space becomes %20 and & becomes %26. No method is set, so the default
		// must be GET.
		param.url = base + "/list?start=0";
		param.putData = new JSONObject().put("name", "a b&c");

		xhr.xhrResponse response = xhr.requestToServer(param);

		assertEquals(200, response.code);
		assertEquals("ok", response.result);
		assertEquals("GET", last.getRequestMethod());
		assertEquals("start=0&name=a%20b%26c", last.getRequestURI().getRawQuery());
		assertEquals(0, lastBody.length);
	}

	@Test
	public void postSendsJsonBodyAndHeaders() throws Exception {
		xhr.xhrParameter param = new xhr.xhrParameter();
		param.url = base + "/create";
		param.method = "POST";
		param.requestHeaders = header("x-aqua-sign", "s1");
		param.putData = new JSONObject().put("title", "t");

		xhr.xhrResponse response = xhr.requestToServer(param);

		assertEquals(200, response.code);
		assertEquals("POST", last.getRequestMethod());
		assertEquals("s1", last.getRequestHeaders().getFirst("x-aqua-sign"));
		assertTrue(last.getRequestHeaders().getFirst("Content-Type").startsWith("application/json"));
		assertEquals("{\"title\":\"t\"}", new String(lastBody, "UTF-8"));
	}

	@Test
	public void errorStatusWithAquaErrorHeadersGivesFailureResult() {
		xhr.xhrParameter param = new xhr.xhrParameter();
		param.url = base + "/missing";

		// The 404 makes the result a failure; the error code and message come from the two error
		// headers, with the message percent-decoded, and toMessage carries what 1 and that text.
		XHResult result = new XHResult(xhr.requestToServer(param));

		assertFalse(result.isSuccess());
		assertEquals(404, result.getCode());
		assertEquals("user.not_found", result.getErrorCode());
		assertEquals("no such user", result.getErrorMessage());
		Message msg = result.toMessage();
		assertEquals(1, msg.what);
		assertEquals("no such user", msg.obj);
	}

	@Test
	public void downloadReplacesFileAndReportsProgress() throws Exception {
		File dir = tmp.newFolder();
		FileOutputStream old = new FileOutputStream(new File(dir, "file.bin"));
		old.write("old".getBytes("UTF-8"));
		old.close();
		// An array so that the anonymous callback can write into it; it keeps the last cur and
		// total reported.
		final long[] lastProgress = {0, 0};
		xhr.xhrParameter param = new xhr.xhrParameter();
		param.url = base + "/file.bin?token=1";
		// With saveType 2 and a folder as savePath, the assertions expect the name taken from the
		// URL path without its query, and the old three-byte file.bin overwritten in full.
		param.saveType = 2;
		param.savePath = dir.getAbsolutePath();

		xhr.xhrResponse response = xhr.requestToServer(param, new xhr.xhrProgress() {
			@Override
			public void progress(long cur, long total, xhr.xhrParameter p) {
				lastProgress[0] = cur;
				lastProgress[1] = total;
			}
		}, new xhr.isStop(false));

		assertEquals(200, response.code);
		assertEquals("file.bin", param.saveFileName);
		assertArrayEquals(download, Files.readAllBytes(new File(dir, "file.bin").toPath()));
		assertEquals(download.length, lastProgress[0]);
		assertEquals(download.length, lastProgress[1]);
	}
}
