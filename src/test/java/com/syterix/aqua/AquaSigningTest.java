/*
 * Checks both ways aqua signs a request against an HMAC-SHA1 recomputed here with the secret
 * passed to login. getRequestParameter returns an xhrParameter whose headers header reads back;
 * formatRequestURI returns a URL that carries the signature as an aquatoken query parameter. In
 * both cases the signed text is method, content type, the x-aqua-date value and the
 * percent-encoded resource path, joined by newlines.
 */
package com.syterix.aqua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.syterix.mylibxhr.xhr;

import java.net.URLDecoder;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Signing of Aqua (CDMI) requests: the Authorization header form and the aquatoken URL form.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AquaSigningTest {
	/**
	 * Must be the key given to login, because sign recomputes the signature with it.
	 */
	private static final String SECRET = "s3cret";
	private aqua mAqua;

	@Before
	public void setUp() throws Exception {
		mAqua = new aqua(RuntimeEnvironment.getApplication(), "aqua.test:8080", "/cdmi_domains/school/");
		mAqua.login("alice", null, "OID1", SECRET);
	}

	/**
	 * HMAC-SHA1 over the UTF-8 text with SECRET as key, then standard Base64; equal output proves
	 * aqua signed exactly the same text.
	 */
	private static String sign(String stringToSign) throws Exception {
		Mac mac = Mac.getInstance("HmacSHA1");
		mac.init(new SecretKeySpec(SECRET.getBytes("UTF-8"), "HmacSHA1"));
		return java.util.Base64.getEncoder().encodeToString(mac.doFinal(stringToSign.getBytes("UTF-8")));
	}

	/**
	 * Request headers are maps with "field" and "value" entries; returns the first match's value,
	 * or null when the header is absent.
	 */
	private static String header(xhr.xhrParameter p, String field) {
		for (Map<String, String> h : p.requestHeaders) {
			if (field.equals(h.get("field"))) {
				return h.get("value");
			}
		}
		return null;
	}

	@Test
	public void headerFormSignsMethodTypeDateAndEncodedPath() throws Exception {
		JSONObject body = new JSONObject("{\"metadata\":{\"cdmi_size\":\"12\"}}");
		xhr.xhrParameter p = mAqua.getRequestParameter("PUT", "/school/总公司/a b", "metadata:x", body,
				"application/cdmi-object; charset=utf-8", false);

		// The non-ASCII segment is percent-encoded from its UTF-8 bytes and the space becomes %20;
		// this encoded path is also what gets signed.
		String resource = "/aqua/rest/cdmi/school/%E6%80%BB%E5%85%AC%E5%8F%B8/a%20b";
		assertEquals("http://aqua.test:8080" + resource + "?metadata:x", p.url);
		// The date is taken from the request because aqua generates it at call time.
		String date = header(p, "x-aqua-date");
		// The parameters after ";" are dropped from the type that is sent and signed; the query
		// string is not signed.
		assertEquals("application/cdmi-object", header(p, "Content-Type"));
		assertEquals("AQUA OID1:" + sign("PUT\napplication/cdmi-object\n" + date + "\n" + resource),
				header(p, "Authorization"));
		assertEquals("12", header(p, "x-aqua-file-truncate"));
	}

	@Test
	public void urlFormCarriesTokenUnlessPresigned() throws Exception {
		String url = mAqua.formatRequestURI("GET", "/school/pic 1.png?x=1");
		// Everything after "&xaquadate=" is the date; the token lies between "aquatoken=" and that
		// marker and is URL-decoded once the "OID1:" prefix is removed.
		String date = url.substring(url.indexOf("&xaquadate=") + "&xaquadate=".length());
		String token = URLDecoder.decode(url.substring(url.indexOf("aquatoken=") + "aquatoken=".length(),
				url.indexOf("&xaquadate=")).replace("OID1:", ""), "UTF-8");
		assertTrue(url.startsWith("http://aqua.test:8080/aqua/rest/cdmi/school/pic%201.png?x=1&aquatoken=OID1:"));
		// A GET has no content type, which leaves an empty line in the signed text; the "?x=1"
		// query stays in the URL but is not signed.
		assertEquals(sign("GET\n\n" + date + "\n/aqua/rest/cdmi/school/pic%201.png"), token);

		// A path that already carries an aquatoken is only prefixed with the server and REST root,
		// not signed again.
		String presigned = "/school/f.json?uriprefix=&expires=9&aquatoken=X:Y";
		assertEquals("http://aqua.test:8080/aqua/rest/cdmi" + presigned, mAqua.formatRequestURI("GET", presigned));
	}
}
