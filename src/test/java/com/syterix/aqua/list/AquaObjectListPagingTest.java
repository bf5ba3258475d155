/*
 * Checks how aquaObjectList turns an aquaQuery into the PUT body of cdmi_query and how it pages
 * through results with a range parameter in the URL. setUp logs in, then registers an xhr answer
 * that records each request in sent and serves objects o1 to o3 with a count of 3, at most two per
 * answer, sliced by the requested range. useFakeData is switched on only after that answer is in
 * place and is switched off, with the answer removed, in tearDown. The tests assert on the
 * recorded requests and on the list's items and no-more flag.
 */
package com.syterix.aqua.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.syterix.aqua.aqua;
import com.syterix.aqua.aquaQuery;
import com.syterix.mylibxhr.xhr;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * cdmi_query body building and range paging of aquaObjectList.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AquaObjectListPagingTest {
	/**
	 * Every request the list sent, in order; the assertions read URLs, methods and bodies from
	 * here.
	 */
	private final ArrayList<xhr.xhrParameter> sent = new ArrayList<xhr.xhrParameter>();
	private aqua mAqua;

	@Before
	public void setUp() throws Exception {
		mAqua = new aqua(RuntimeEnvironment.getApplication(), "aqua.test", "/cdmi_domains/school/");
		mAqua.login("alice", null, "OID1", "k");
		// Three objects on the server; each query answers the slice its range asks for.
		xhr.setFakeData(new xhr.xhrFakeData() {
			@Override
			public xhr.xhrResponse getResponse(xhr.xhrParameter param) {
				sent.add(param);
				// Without a range the answer covers 1 to 3 before the two-object cap below;
				// "range=3-4" gives from 3 and to min(3, 4) = 3, and "range=3-" keeps to at 3.
				int from = 1;
				int to = 3;
				Matcher m = Pattern.compile("range=(\\d+)-(\\d*)").matcher(param.url);
				if (m.find()) {
					from = Integer.parseInt(m.group(1));
					if (m.group(2).length() > 0) {
						to = Math.min(to, Integer.parseInt(m.group(2)));
					}
				}
				// The server sends at most two objects per answer.
				to = Math.min(to, from + 1);
				JSONArray objects = new JSONArray();
				try {
					for (int i = from; i <= to; i++) {
						objects.put(new JSONObject().put("objectType", "application/cdmi-object")
								.put("objectID", "o" + i).put("objectName", "n" + i).put("parentURI", "/x/"));
					}
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
				xhr.xhrResponse r = new xhr.xhrResponse();
				r.code = 200;
				// The count is 3 whatever slice is sent, so the list can tell how many objects are
				// still missing.
				r.result = "{\"count\":3,\"objects\":" + objects + "}";
				return r;
			}
		});
		xhr.useFakeData = true;
	}

	@After
	public void tearDown() {
		xhr.useFakeData = false;
		xhr.setFakeData(null);
	}

	@Test
	public void pagesByRangeUntilCountIsReached() throws Exception {
		aquaQuery q = new aquaQuery("application/cdmi-object");
		// Conditions with the same index share one scope object: index 0 holds both the parentURI
		// and the tags conditions, and index 1 makes a second object.
		q.setRootCondition(0, "parentURI", "==", "/x/");
		q.setMetadataCondition(0, "tags", "contains", ",a,");
		q.setRootCondition(1, "objectID", "==", "o9");
		// Asking for all of "tags" shows up in the results specification as "tags": "1".
		q.setMetadataNeedAllFields(new String[] { "tags" });
		aquaObjectList list = new aquaObjectList(mAqua, q);
		// A page size of 2 makes the first request ask for range 1-2.
		list.setEachNumber(2);

		assertTrue(list.get(true, IAquaBaseList.MODE_UPDATE).isSuccess());
		assertEquals("http://aqua.test/aqua/rest/cdmi/cdmi_query?range=1-2", sent.get(0).url);
		assertEquals("PUT", sent.get(0).method);
		JSONObject body = sent.get(0).putData;
		JSONArray scope = body.getJSONArray("cdmi_scope_specification");
		assertEquals(2, scope.length());
		assertEquals("== /x/", scope.getJSONObject(0).getString("parentURI"));
		assertEquals("contains ,a,", scope.getJSONObject(0).getJSONObject("metadata").getString("tags"));
		assertEquals("== o9", scope.getJSONObject(1).getString("objectID"));
		assertEquals("1", body.getJSONObject("cdmi_results_specification").getJSONObject("metadata").getString("tags"));
		assertEquals(2, list.getList().size());
		// Two of the three counted objects are held, so more remain.
		assertFalse(list.getisNoMore());

		list.get(true, IAquaBaseList.MODE_MORE);
		// MODE_MORE continues after the two held items; the answer holds only o3, which brings the
		// list to the count of 3 and ends paging.
		assertTrue(sent.get(1).url.endsWith("range=3-4"));
		assertEquals(3, list.getList().size());
		assertTrue(list.getisNoMore());

		// Without a page size, whatever the first answer left out is fetched with an open range.
		sent.clear();
		// With get-all the first request has no range and gets two objects; the list sees count 3
		// and asks for the rest with the open range "3-".
		list.setEachNumber(aquaList.EACH_NUMBER_GET_ALL);
		list.get(true, IAquaBaseList.MODE_UPDATE);
		assertEquals(2, sent.size());
		assertEquals("http://aqua.test/aqua/rest/cdmi/cdmi_query", sent.get(0).url);
		assertTrue(sent.get(1).url.endsWith("range=3-"));
		// Three items, not six, so MODE_UPDATE replaced the earlier contents instead of appending
		// to them.
		assertEquals(3, list.getList().size());
	}

	@Test
	public void aNumericOrderKeepsObjectsWithoutTheValue() throws Exception {
		// picture lists order their files by the number in "sequence"; one file has none
		xhr.setFakeData(new xhr.xhrFakeData() {
			@Override
			public xhr.xhrResponse getResponse(xhr.xhrParameter param) {
				JSONArray objects = new JSONArray();
				try {
					String[] sequences = {"10", null, "2"};
					for (int i = 0; i < sequences.length; i++) {
						JSONObject metadata = new JSONObject();
						if (sequences[i] != null) {
							metadata.put("sequence", sequences[i]);
						}
						objects.put(new JSONObject().put("objectType", "application/cdmi-object").put("objectID", "o" + i)
								.put("objectName", "n" + i).put("parentURI", "/x/").put("metadata", metadata));
					}
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
				xhr.xhrResponse r = new xhr.xhrResponse();
				r.code = 200;
				r.result = "{\"count\":3,\"objects\":" + objects + "}";
				return r;
			}
		});
		aquaQuery q = new aquaQuery("application/cdmi-object");
		q.setRootCondition(0, "parentURI", "==", "/x/");
		// The order key names the object's own metadata field "sequence".
		q.setOrderBy("#SelfMetadata:sequence");
		aquaObjectList list = new aquaObjectList(mAqua, q);

		assertTrue(list.get(true, IAquaBaseList.MODE_UPDATE).isSuccess());
		assertEquals(3, list.getList().size());
		// o2 comes before o0, so 2 is compared as a number with 10, not as text; o1, which has no
		// sequence, is kept and placed last.
		assertEquals("o2", list.getList().get(0).objectID);
		assertEquals("o0", list.getList().get(1).objectID);
		assertEquals("o1", list.getList().get(2).objectID);
	}
}
