/*
 * Tests PlayerView inside a bare Activity, feeding it either an already parsed M3UParser or a
 * playlist URL, with a loopback HttpServer answering every playlist request. setUp starts the
 * server on a free port and builds base from the port it actually got. It also registers each
 * part's URL with ShadowMediaPlayer and records each MediaPlayer and its shadow as they are
 * created. tearDown stops the server, clears that static state and sets TimeUtil back to the
 * device clock. The tests idle the main looper to reach part boundaries, and read the newest
 * shadow's data source to tell which part is loaded.
 */
package com.syterix.playerview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.syterix.mylibbase.TimeUtil;
import com.syterix.mylibxhr.tools.M3UParser;
import com.syterix.mymediaplayer.MyMediaPlayer;
import com.syterix.mymediaplayer.VideoThumbnailImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The embedded player of the lesson pages. A loopback HTTP server plays the video server's part
 * (the lesson's playlist, two 60 s parts); Robolectric's MediaPlayer and MediaMetadataRetriever
 * stand in for the decoder.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerViewTest {
	/**
	 * Two 60 s parts, 120 s in all; part names are relative, so they resolve against the
	 * playlist's own URL under base.
	 */
	private static final String PLAYLIST = "#EXTM3U\n#EXTINF:60,\nseg0.mp4\n#EXTINF:60,\nseg1.mp4\n#EXT-X-ENDLIST\n";
	private HttpServer videoServer;
	private String base;
	private final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
	private final List<ShadowMediaPlayer> shadows = new ArrayList<ShadowMediaPlayer>();

	@Before
	public void setUp() throws IOException {
		// Port 0 lets the system pick a free port, so tests cannot clash over a fixed one.
		videoServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		// The context matches every path under /hls/, so live.m3u and index.m3u8 with any query
		// all get the same playlist.
		videoServer.createContext("/hls/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				byte[] body = PLAYLIST.getBytes("UTF-8");
				ex.sendResponseHeaders(200, body.length);
				OutputStream out = ex.getResponseBody();
				out.write(body);
				out.close();
			}
		});
		videoServer.start();
		base = "http://" + videoServer.getAddress().getHostString() + ":" + videoServer.getAddress().getPort() + "/hls/";
		for (String part : new String[] { "seg0.mp4", "seg1.mp4" }) {
			// The URLs must match exactly what the player builds from base plus the part name, or
			// the shadow has no media info for them.
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(base + part), new ShadowMediaPlayer.MediaInfo(60000, 0));
		}
		ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
			@Override
			public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
				// The player and its shadow are added together, so the same index in both lists
				// refers to one instance.
				players.add(player);
				shadows.add(shadow);
			}
		});
	}

	@After
	public void tearDown() {
		videoServer.stop(0);
		ShadowMediaPlayer.resetStaticState();
		// Undoes the hour offset the live test sets, so later tests see the device's own time.
		TimeUtil.wfesTifTimeSynchronization(System.currentTimeMillis());
	}

	private static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private PlayerView playerView() {
		// PlayerView is built in code and set as the content of a plain started Activity, not
		// inflated from a layout.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		PlayerView pv = new PlayerView(activity);
		activity.setContentView(pv);
		return pv;
	}

	@Test
	public void aLiveLessonOpensItsPlaylistAtTheServerClockAndGoesOnIntoTheNextPart() {
		// The parser has fetched and read the playlist by the time its constructor returns, so its
		// fields can be checked at once.
		M3UParser parser = new M3UParser(URI.create(base + "live.m3u"), null);
		assertTrue(parser.successParser);
		// countDuration is in seconds, 60 + 60 = 120.
		assertEquals(120, parser.countDuration);
		// beforeDuration of part 1 is the total length of the parts before it, here 60.
		assertEquals(60, parser.assets.get(1).beforeDuration);

		// the class server's clock is an hour behind this device; the lesson began 50 s ago by it
		long serverNow = System.currentTimeMillis() - 3600000L;
		// The server time is set first, and the lesson times are then derived from that same
		// value.
		TimeUtil.wfesTifTimeSynchronization(serverNow);
		long bTime = serverNow - 50000;
		PlayerView pv = playerView();
		pv.setData(null, PlayerView.PLAYER_WINDOW_SIZE_SMALL, -1, bTime, bTime + 120000, PlayerView.VideoType.live, true, 0);
		pv.setPlayerSource(null, parser);
		idle(500);

		assertEquals(4, pv.getState());
		assertEquals(DataSource.toDataSource(base + "seg0.mp4"), shadows.get(shadows.size() - 1).getDataSource());
		// The raw player position is within the current part: 50 s into a list whose part 0 spans
		// 0–60 s lands 50 s into part 0.
		int inPart = players.get(players.size() - 1).getCurrentPosition();
		// the server clock, not the device's (an hour ahead); wall-clock time passes while the test runs
		assertTrue("position in part 0: " + inPart, inPart >= 50000 && inPart < 60000);
		// getPosition() matches the part position here, because part 0 starts at 0 on the list's
		// time line.
		assertTrue(pv.getPosition() >= 50000 && pv.getPosition() < 60000);
		// The whole list's 120 s is reported as the duration, in ms.
		assertEquals(120000, pv.getDuration());

		// at the end of part 0 the list goes on with part 1, on the list's time line
		idle(11000);
		// About 50.5 s plus 11 s passes the 60 s boundary, so the newest player must now hold
		// seg1.
		assertEquals(DataSource.toDataSource(base + "seg1.mp4"), shadows.get(shadows.size() - 1).getDataSource());
		assertTrue(players.get(players.size() - 1).isPlaying());
		MyMediaPlayer mmp = (MyMediaPlayer) pv.findViewById(R.id.ctm_plv_player_mmp);
		// The list position adds part 1's 60 s offset, which gives a value in 60000–120000 while
		// the raw player counts from 0 again.
		assertTrue("list position: " + mmp.getCurrentPosition(), mmp.getCurrentPosition() >= 60000 && mmp.getCurrentPosition() < 120000);
	}

	@Test
	public void aPlaylistGoesOnIntoALastPartShorterThanTenSeconds() throws IOException {
		final byte[] list = "#EXTM3U\n#EXTINF:60,\nseg0.mp4\n#EXTINF:5,\nend.mp4\n#EXT-X-ENDLIST\n".getBytes("UTF-8");
		// A second context is added after start(), so only this test's playlist is served under
		// /short/.
		videoServer.createContext("/short/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				ex.sendResponseHeaders(200, list.length);
				ex.getResponseBody().write(list);
				ex.close();
			}
		});
		String shortBase = base.replace("/hls/", "/short/");
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(shortBase + "seg0.mp4"), new ShadowMediaPlayer.MediaInfo(60000, 0));
		// The last part is registered as 5 s long, which is the under-ten-seconds case the test
		// name describes.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(shortBase + "end.mp4"), new ShadowMediaPlayer.MediaInfo(5000, 0));
		PlayerView pv = playerView();
		pv.setData(null, PlayerView.PLAYER_WINDOW_SIZE_SMALL, 50000, 0, 0, PlayerView.VideoType.normal, true, 0);
		pv.setPlayerSource(null, new M3UParser(URI.create(shortBase + "short.m3u"), null));
		idle(500);
		assertEquals(4, pv.getState());

		// the first part ends and the short last part plays, not the first part's tail again
		idle(11000);
		// The newest data source must be end.mp4; a newer seg0 player would fail this check.
		assertEquals(DataSource.toDataSource(shortBase + "end.mp4"), shadows.get(shadows.size() - 1).getDataSource());
		assertTrue(players.get(players.size() - 1).isPlaying());
	}

	@Test
	public void theShownPosterIsTheFirstFrameOfTheLessonsFirstPart() throws Exception {
		Bitmap frame = Bitmap.createBitmap(16, 9, Bitmap.Config.ARGB_8888);
		// The frame is registered at time 0 for seg0's URL, so it can only be shown if the player
		// resolved the playlist down to its first part.
		ShadowMediaMetadataRetriever.addFrame(base + "seg0.mp4", new HashMap<String, String>(), 0, frame);
		PlayerView pv = playerView();
		pv.setData(null, PlayerView.PLAYER_WINDOW_SIZE_SMALL, -1, 0, 0, PlayerView.VideoType.lookBack, false, 0);
		// Here the source is a playlist URL rather than a parser; the query string does not affect
		// which server context answers.
		pv.setPlayerSource(base + "index.m3u8?userID=student01", null);

		VideoThumbnailImageView poster = (VideoThumbnailImageView) pv.findViewById(R.id.ctm_plv_defaultPoster_iv);
		Drawable shown = null;
		// Polls as waitUntilGone does, and stops as soon as the poster holds a bitmap whose pixels
		// equal the frame.
		for (int i = 0; i < 100; i++) {
			idle(50);
			shown = poster.getDrawable();
			if (shown instanceof BitmapDrawable && frame.sameAs(((BitmapDrawable) shown).getBitmap())) {
				break;
			}
			Thread.sleep(20);
		}
		// the retriever hands back a copy of the frame
		assertTrue(frame.sameAs(((BitmapDrawable) shown).getBitmap()));
		// With false passed for playing in setData, only the poster is built and no MediaPlayer is
		// ever created.
		assertEquals(0, players.size());
	}
}
