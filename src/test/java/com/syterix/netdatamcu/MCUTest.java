/*
 * Runs two MCU clients against a StubServer that is started before each test and stopped after it.
 * The main test follows one session in order: both clients log in, join the same conference id and
 * see each other among its peers, then look each other up by name and by numeric id. One then
 * leaves and logs out, and the checks show it is gone. The second test covers a join without login
 * and a login to an address where nothing answers.
 */
package com.syterix.netdatamcu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.StubServer;

/** The MCU client against the stand-in MCU: login, join, peers of the conference, lookups, leave. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MCUTest {
	private StubServer server;

	@Before
	public void setUp() throws Exception {
		// Port 0 lets the server pick a free port; address() gives the address the clients connect
		// to.
		server = StubServer.start(0);
	}

	@After
	public void tearDown() {
		StubServer.stop();
	}

	private static ArrayList<String> names(Conference conference) {
		ArrayList<String> names = new ArrayList<String>();
		for (Peer peer : conference.mPeers) {
			names.add(peer.mPeerName);
		}
		return names;
	}

	@Test
	public void peersLogInJoinOneConferenceFindEachOtherAndLeave() {
		MCU teacher = new MCU(server.address());
		MCU student = new MCU(server.address());
		assertTrue(teacher.Login("teacher01", "Wang Fang", true));
		// false: the request runs on the MCU pool while the caller waits for it
		assertTrue(student.Login("student01", "Li Lei", false));
		assertEquals(2, student.mcuVersion);

		assertTrue(teacher.joinConf("ROOM1_H1001_conf", true));
		assertTrue(student.joinConf("ROOM1_H1001_conf", true));
		assertEquals(teacher.mConference.mConfID, student.mConference.mConfID);
		assertTrue(names(student.mConference).contains("teacher01"));
		assertTrue(names(student.mConference).contains("student01"));

		Peer byName = new Peer(student, "teacher01", true);
		assertEquals(teacher.mPeer.mPeerID, byName.mPeerID);
		assertEquals(student.mConference.mConfID, byName.mConfID);
		Peer byId = new Peer(teacher, student.mPeer.getPeerIDToLong(), true);
		assertEquals("student01", byId.mPeerName);
		// 0 while student01 is in the conference; after it leaves, the same check returns 1.
		assertEquals(0, teacher.CheckPeerUploadBlock("student01", true));

		assertTrue(student.leaveConf(true));
		assertNull(student.mConference);
		assertEquals(1, teacher.CheckPeerUploadBlock("student01", true));
		assertTrue(student.Logout(true));
		// After logout, a lookup by name finds no id, so mPeerID stays null.
		assertFalse(new Peer(teacher, "student01", true).mPeerID != null);
		assertTrue(teacher.Logout(true));
	}

	@Test
	public void joiningWithoutLoginSendsNothingAndFails() {
		MCU mcu = new MCU(server.address());
		assertFalse(mcu.joinConf("ROOM1_H1001_conf", true));
		assertNull(mcu.mConference);
		// Nothing is expected on port 1 of loopback, so this login must fail.
		assertFalse(new MCU("127.0.0.1:1").Login("teacher01", "Wang Fang", true));
	}
}
