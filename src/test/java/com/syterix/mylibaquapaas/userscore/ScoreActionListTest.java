/*
 * Loads score history through ScoreActionList.update against a FakePaas. It checks the range each
 * page asks for, the page counts derived from the total, and how a failed reload leaves the list.
 * The fake route uses u1, the user id set in setUp.
 */
package com.syterix.mylibaquapaas.userscore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.syterix.mylibaquapaas.AquaPaas;
import com.syterix.mylibaquapaas.FakePaas;
import com.syterix.mylibaquapaas.edu.ClassUser;
import com.syterix.mylibxhr.XHResult;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Paging of a PageList (start/end from the page, count from x-aqua-total-count). */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ScoreActionListTest {
	private FakePaas server;
	private ScoreActionList list;

	@Before
	public void setUp() throws Exception {
		server = new FakePaas();
		ClassUser user = new ClassUser(new AquaPaas(server.address(), null, null, "key1", "s3cret", "mobile"));
		user.setData("alice", "u1", "tok", 3600, "ref", "dev");
		// The "points" type is sent as the type query parameter with each request.
		list = new ScoreActionList(user, "points");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void secondPageAsksForItsRangeAndCountsPagesFromTheTotalHeader() {
		server.reply("GET", "/userscore/history/u1", 200,
				"[{\"action_number\":-5,\"create_time\":\"1704164645000\",\"reason\":\"order\"},{\"action_number\":2.5}]",
				"x-aqua-total-count", "50");

		XHResult result = list.update(2);

		assertTrue(result.isSuccess());
		FakePaas.Request r = server.last();
		// Page 2 asks for items 24 to 47, which fits 24 items per page. A total of 50 from the
		// header gives ceil(50 / 24) = 3 pages.
		assertEquals("24", r.query.get("start"));
		assertEquals("47", r.query.get("end"));
		assertEquals("points", r.query.get("type"));
		assertEquals(50, list.count);
		assertEquals(3, list.pageCount);
		ArrayList<ScoreAction> got = list.getList(null);
		assertEquals(2, got.size());
		assertEquals(-5.0, got.get(0).actionNumber, 0);
		// create_time stays the string that was sent. action_number is read as a double, whether
		// negative or fractional.
		assertEquals("1704164645000", got.get(0).createTime);
		assertEquals("order", got.get(0).reason);
		assertEquals(2.5, got.get(1).actionNumber, 0);
	}

	@Test
	public void failedReloadEmptiesTheList() {
		server.reply("GET", "/userscore/history/u1", 200, "[{\"action_number\":1}]");
		list.update(0);
		// Page 0 asks for 0 to 999 in a single request.
		assertEquals("0", server.last().query.get("start"));
		assertEquals("999", server.last().query.get("end"));
		server.reply("GET", "/userscore/history/u1", 500, "");

		// A 500 answer after a good load leaves the list empty rather than keeping the earlier
		// item.
		assertFalse(list.update(0).isSuccess());
		assertEquals(0, list.getList(null).size());
	}
}
