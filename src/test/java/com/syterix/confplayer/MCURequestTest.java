/*
 * Checks MCURequest's static peer lookups and conference settings against a StubServer. An MCU
 * client logs a peer in and joins a conference, and MCURequest.mMCUIP is pointed at the same
 * server address. The test then finds the peer by name and by id, reads its upload block, and sets
 * TopN and FixN. After the peer leaves, it reads the block again. The server is static, so
 * tearDown stops it after each test.
 */
package com.syterix.confplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.syterix.confplayer.data.Peer;
import com.syterix.netdatamcu.MCU;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.StubServer;

/** The player's MCU requests against the stand-in MCU: peer lookups, the upload block, TopN/FixN. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MCURequestTest {

	@After
	public void tearDown() {
		StubServer.stop();
	}

	@Test
	public void playerLooksUpPeersOfItsConferenceAndSetsWhatItDownloads() throws Exception {
		StubServer server = StubServer.start(0);
		MCU teacher = new MCU(server.address());
		assertTrue(teacher.Login("teacher01", "Wang Fang", true));
		assertTrue(teacher.joinConf("ROOM1_H1001_conf", true));
		MCURequest.mMCUIP = server.address();

		Peer byName = MCURequest.mcuGetPeerByPeerName("teacher01");
		assertEquals(teacher.mPeer.mPeerID, byName.mPeerID);
		Peer byId = MCURequest.mcuGetPeerByPeerId(byName.getPeerIDToLong());
		assertEquals("teacher01", byId.mPeerName);
		assertEquals(0, MCURequest.CheckPeerUploadBlock(byName));

		assertTrue(MCURequest.mcuSetTopN(byName, 2));
		assertTrue(MCURequest.mcuSetFixN(byName, new long[] { byName.getPeerIDToLong() }));
		// more fixed peers than TopN are refused without a request
		assertFalse(MCURequest.mcuSetFixN(byName, new long[] { 1, 2, 3 }));

		assertTrue(teacher.leaveConf(true));
		// Once the peer has left the conference, the check gives 1 where it gave 0 while the peer
		// was in.
		assertEquals(1, MCURequest.CheckPeerUploadBlock(byName));
	}
}
