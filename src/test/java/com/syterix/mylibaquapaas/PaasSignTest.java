/*
 * Builds signed requests through ClassUser.getRequestParameter without sending them, then
 * recomputes the x-aqua-sign header independently with HMAC-SHA1. Each test rebuilds the expected
 * signing string using the timestamp found in the URL itself, because that value is produced when
 * the request is built. The tests also check which host and which parameters each request uses.
 */
package com.syterix.mylibaquapaas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.syterix.mylibaquapaas.edu.ClassUser;
import com.syterix.mylibxhr.xhr;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The AquaPaaS request signature: x-aqua-sign = b64(HMAC-SHA1(app secret,
 * lower(encodeURIComponent(METHOD + "/aquapaas/rest" + path + "?" + name:value of every query
 * parameter sorted by name, joined by ":")))).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PaasSignTest {

	private static ClassUser loggedInUser() throws Exception {
		// The first host receives the refresh-token call and the second receives ticket calls, as
		// the tests below check. setData supplies the user id u1, token tok and refresh token ref
		// that appear in the requests.
		AquaPaas paas = new AquaPaas("paas.example:8080", "trans.example:9090", null, "key1", "s3cret", "mobile");
		ClassUser user = new ClassUser(paas);
		user.setData("alice", "u1", "tok", 3600, "ref", "dev");
		return user;
	}

	private static Map<String, String> query(String url) throws Exception {
		Map<String, String> q = new HashMap<String, String>();
		// Takes everything after the first '?' and URL-decodes each value. Keys are stored as they
		// appear.
		for (String kv : url.substring(url.indexOf('?') + 1).split("&")) {
			q.put(kv.substring(0, kv.indexOf('=')), URLDecoder.decode(kv.substring(kv.indexOf('=') + 1), "UTF-8"));
		}
		return q;
	}

	private static String header(xhr.xhrParameter p, String field) {
		// Request headers are a list of maps, each holding a "field" and a "value" entry. The
		// first match is returned, or null if there is none.
		for (Map<String, String> h : p.requestHeaders) {
			if (field.equals(h.get("field"))) {
				return h.get("value");
			}
		}
		return null;
	}

	private static String sign(String secret, String toSign) throws Exception {
		// URLEncoder writes a space as '+', so it is turned into %20 to match encodeURIComponent.
		// The whole string, escapes included, is then lower-cased before the HMAC.
		String encoded = URLEncoder.encode(toSign, "UTF-8").replace("+", "%20").toLowerCase();
		Mac mac = Mac.getInstance("HmacSHA1");
		mac.init(new SecretKeySpec(secret.getBytes("UTF-8"), "HmacSHA1"));
		return Base64.getEncoder().encodeToString(mac.doFinal(encoded.getBytes("UTF-8")));
	}

	@Test
	public void transactionRequestIsSignedOverSortedParametersAndSentToTheTransactionHost() throws Exception {
		ClassUser user = loggedInUser();
		JSONObject params = new JSONObject().put("asset_type", "live course").put("asset_id", "c1,c2");

		xhr.xhrParameter p = user.getRequestParameter("GET", "/ticket/tickets/general", params, null, null, false);

		// Paths under /ticket go to the transaction host, and the query begins with app_key.
		assertTrue(p.url, p.url.startsWith("http://trans.example:9090/aquapaas/rest/ticket/tickets/general?app_key=key1&"));
		Map<String, String> q = query(p.url);
		assertEquals("tok", q.get("access_token"));
		assertEquals("u1", q.get("user_id"));
		assertEquals("live course", q.get("asset_type"));
		// Names are sorted as access_token, app_key, asset_id, asset_type, timestamp, user_id.
		// Values enter unencoded here, so the space and the comma are escaped only inside sign().
		String toSign = "GET/aquapaas/rest/ticket/tickets/general?access_token:tok:app_key:key1:asset_id:c1,c2"
				+ ":asset_type:live course:timestamp:" + q.get("timestamp") + ":user_id:u1";
		assertEquals(sign("s3cret", toSign), header(p, "x-aqua-sign"));
	}

	@Test
	public void refreshTokenRequestLeavesTheAccessTokenOutAndGoesToTheMainHost() throws Exception {
		ClassUser user = loggedInUser();

		xhr.xhrParameter p = user.getRequestParameter("GET", "/users/access_token/refresh_token",
				new JSONObject().put("refresh_token", "ref"), null, null, false);

		assertTrue(p.url, p.url.startsWith("http://paas.example:8080/aquapaas/rest/users/access_token/refresh_token?"));
		Map<String, String> q = query(p.url);
		// The refresh call goes to the main host and carries no access_token, neither in the URL
		// nor in the signed string.
		assertFalse(q.containsKey("access_token"));
		String toSign = "GET/aquapaas/rest/users/access_token/refresh_token?app_key:key1:refresh_token:ref:timestamp:"
				+ q.get("timestamp") + ":user_id:u1";
		assertEquals(sign("s3cret", toSign), header(p, "x-aqua-sign"));
	}
}
