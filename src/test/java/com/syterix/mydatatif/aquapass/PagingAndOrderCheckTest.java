/*
 * Checks three data-client behaviours against a local StubServer loaded from an edited copy of the
 * seed: micro-course search paging, the ownership check of a live room whose related course is
 * absent, and the paid check after charging an unpaid course. setUp writes the edited seed to a
 * temp file, names it in a system property, starts the server, logs in through AppUnionLogin and
 * builds a UnionGlobalData. tearDown stops the server, clears the property and deletes the file.
 * Async replies arrive through Answer, which keeps the first message and pumps the main looper
 * while waiting.
 */
package com.syterix.mydatatif.aquapass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.syterix.mydatatif.UnionGlobalData;
import com.syterix.mylibaquapaas.transaction.Offering;
import com.syterix.unionlogin.AppUnionLogin;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import stubs.StubServer;

/**
 * The micro-course search's paging and the paid check of an unpaid course order, against the
 * stand-in servers started on a copy of the seed with 13 micro-lessons in its search.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PagingAndOrderCheckTest {
	/**
	 * The temp copy of the seed; it is deleted in tearDown.
	 */
	private File seed;
	private UnionGlobalData ugd;

	@Before
	public void setUp() throws Exception {
		// Read relative to the working directory the tests run in.
		JSONObject s = new JSONObject(new String(Files.readAllBytes(new File("stubs/server/seed.json").toPath()), StandardCharsets.UTF_8));
		JSONArray docs = new JSONArray();
		// Thirteen docs, M0..M12 named "lesson 0".."lesson 12"; with a page size of 5 they make
		// pages of 5, 5 and 3.
		for (int i = 0; i < 13; i++) {
			docs.put(new JSONObject().put("doc_id", "M" + i).put("doc_type", "microcourse")
					.put(MicroCoursehour.ATTR_COURSEHOUR_NAME, "lesson " + i).put(MicroCoursehour.ATTR_ACCESS_ORG, "ALL"));
		}
		// Replaces the seed's micro-course search entries with these thirteen.
		s.getJSONObject("paas").getJSONObject("search").put("microcourse", docs);
		// a live room whose related core course C699 is not in the search
		s.getJSONObject("paas").getJSONObject("search").getJSONArray("livecourse").put(new JSONObject().put("doc_id", "C600")
				.put("doc_type", "livecourse").put("id", "C600").put("courseid", "C600").put("coursename", "Live Room")
				.put("category", new JSONArray().put(LiveCourse.CATEGORY_LIVEROOM)).put("related", new JSONArray().put("C699"))
				.put("accessorg", "ALL").put("access_grade", "ALL"));
		seed = File.createTempFile("mydatatif-seed", ".json");
		Files.write(seed.toPath(), s.toString().getBytes(StandardCharsets.UTF_8));
		// The path goes in a system property that tearDown clears after the server stops.
		System.setProperty(StubServer.SETTING_SEED, seed.getAbsolutePath());
		// The address is read back through server.address() instead of being fixed.
		StubServer server = StubServer.start(0);
		new AppUnionLogin(RuntimeEnvironment.getApplication(), "android_phone");
		assertTrue(AppUnionLogin.setServerAddress("internet", server.address(), "/cdmi_domains/school/",
				"/cdmi_domains/default/", server.address(), "campusapp", "campusapp-secret"));
		assertTrue(AppUnionLogin.Login("student01", "student01pass", false).isSuccess());
		// Built from the logged-in service, so every client in the tests acts as the same user.
		ugd = new UnionGlobalData(AppUnionLogin.mLocalService);
	}

	@After
	public void tearDown() {
		// Stop, clear and delete in this order so the next setUp starts a server on its own fresh
		// copy.
		StubServer.stop();
		System.clearProperty(StubServer.SETTING_SEED);
		seed.delete();
	}

	/** A handler on the main looper that keeps the first message it gets. */
	private static class Answer extends Handler {
		Message msg;

		Answer() {
			super(Looper.getMainLooper());
		}

		@Override
		public void handleMessage(Message m) {
			// Only the first message is kept; later ones are ignored. It is copied because the
			// looper recycles it after dispatch.
			if (msg == null) {
				msg = Message.obtain(m);
			}
		}

		Message await() throws Exception {
			// Each pass runs any due main-looper messages so replies get delivered, then sleeps 20
			// ms; after 15 s assertNotNull fails.
			long end = System.currentTimeMillis() + 15000;
			while (msg == null && System.currentTimeMillis() < end) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(20);
			}
			assertNotNull("no answer", msg);
			return msg;
		}
	}

	@Test
	public void searchAsksPageNAsRowsFromNMinusOneTimesPageSize() throws Exception {
		MicroCoursehourSearch search = new MicroCoursehourSearch(ugd, ugd.getPasSUser());
		// Page 2 at size 5 starts at row (2 − 1) × 5 = 5, so the list runs from "lesson 5" to
		// "lesson 9", and 13 rows give ceil(13 / 5) = 3 pages.
		search.pageSize = 5;
		Answer answer = new Answer();
		search.getList(2, answer);
		assertEquals(0, answer.await().what);
		assertEquals(5, search.list.size());
		assertEquals("lesson 5", search.list.get(0).coursehour_name);
		assertEquals("lesson 9", search.list.get(4).coursehour_name);
		assertEquals(2, search.pageNumber);
		assertEquals(3, search.pageCount);
	}

	@Test
	public void aLiveRoomWhoseRelatedCourseIsNotFoundStillAnswersItsOwnCheck() throws Exception {
		LiveCourse room = null;
		LiveCourseSearch courses = new LiveCourseSearch(ugd, ugd.getPasSUser(), LiveCourse.CATEGORY_LIVEROOM);
		assertTrue(courses.getList(1, true).isSuccess());
		// Scans the whole list; a later C600 entry would replace an earlier one.
		for (LiveCourse lc : courses.list) {
			if ("C600".equals(lc.courseid)) {
				room = lc;
			}
		}
		assertNotNull(room);
		Answer detail = new Answer();
		// The detail load is awaited before the ownership check, but its what is not checked.
		room.getDetail(detail);
		detail.await();
		Answer own = new Answer();
		room.checkIsOwn(own);
		// Although C699 is not in the search, checkIsOwn still answers, with what 1.
		assertEquals(1, own.await().what);
	}

	@Test
	public void anUnpaidOrderIsAnsweredNotPaid() throws Exception {
		LiveCourseSearch courses = new LiveCourseSearch(ugd, ugd.getPasSUser(), null);
		assertTrue(courses.getList(1, true).isSuccess());
		LiveCourse course = null;
		for (LiveCourse lc : courses.list) {
			if ("C100".equals(lc.courseid)) {
				course = lc;
			}
		}
		assertNotNull(course);
		Answer own = new Answer();
		course.checkIsOwn(own);
		// Before any charge C100 answers what 1, and its offerings must be loaded for the charge
		// below.
		assertEquals(1, own.await().what);
		Offering[] offerings = course.getOfferings();
		assertNotNull(offerings);

		Answer charged = new Answer();
		// charge must return true with the first offering; its later reply is awaited but its what
		// is not checked.
		assertTrue(course.charge("alipay_app_pay", offerings[0], null, null, charged));
		charged.await();
		Answer paid = new Answer();
		assertTrue(course.checkOrderHasBeenPaid(paid));
		// With the order created but not paid, the paid check answers what 1.
		assertEquals(1, paid.await().what);
	}
}
