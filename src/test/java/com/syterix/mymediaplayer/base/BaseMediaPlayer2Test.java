/*
 * Runs BaseMediaPlayer2 inside a Robolectric activity. A callback listener logs the prepared,
 * play, pause, error and completion events as strings, and a shadow create listener collects each
 * platform MediaPlayer that gets built. Time moves only when idle advances the main looper, so
 * asynchronous preparation and queued requests finish at those points. tearDown resets
 * ShadowMediaPlayer's static state so that listeners and media info do not carry into the next
 * test.
 */
package com.syterix.mymediaplayer.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The rules under every player page: the engine follows the URL, and play/pause requests are
 * queued until the player is prepared and held while the player is held.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseMediaPlayer2Test {
	private Activity activity;
	private BaseMediaPlayer2 player;
	/**
	 * Entries are kept in call order, and the assertions compare its toString, so the exact text
	 * of each entry matters.
	 */
	private final List<String> events = new ArrayList<String>();
	private final List<MediaPlayer> players = new ArrayList<MediaPlayer>();

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		player = new BaseMediaPlayer2(activity);
		activity.setContentView(player);
		player.setCallBackListener(new BaseVideoCallBackListener2() {
			public void onPrepared(BaseMediaPlayer2 mp) { events.add("prepared"); }
			public void onPlayResponse(BaseMediaPlayer2 mp, boolean ok, int cseq) { events.add("play " + ok + " " + cseq); }
			public void onPauseResponse(BaseMediaPlayer2 mp, boolean ok, int cseq) { events.add("pause " + ok + " " + cseq); }
			public boolean onInfo(BaseMediaPlayer2 mp, int what, String msg) { return false; }
			public boolean onError(BaseMediaPlayer2 mp, int what, String msg) { events.add("error " + what); return false; }
			public void onCompletion(BaseMediaPlayer2 mp) { events.add("completion"); }
			public void onBufferingUpdate(BaseMediaPlayer2 mp, int percent) { }
		});
		ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
			@Override
			public void onCreate(MediaPlayer mp, ShadowMediaPlayer shadow) {
				players.add(mp);
			}
		});
	}

	@After
	public void tearDown() {
		ShadowMediaPlayer.resetStaticState();
	}

	private static void idle(long ms) {
		// Runs every main-looper task due within ms; the 1500 ms waits cover the 1000 ms
		// preparation delay given in MediaInfo.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private Class<?> engine() {
		return player.getChildAt(0).getClass();
	}

	@Test
	public void theEngineFollowsTheUrl() throws Exception {
		player.setDataSource("rtsp://localhost:554/vod/lesson1", false);
		assertEquals(RTSPMediaPlayer.class, engine());
		player.setDataSource("qamtune://frequency=419000&qam=64&symbolrate=6875&pn=101", false);
		assertEquals(TuneMediaPlayer.class, engine());
		player.setDataSource(File.createTempFile("answer", ".mp4").getAbsolutePath(), false);
		assertEquals(PureMediaPlayer.class, engine());
		// Three sources in a row still leave one child, so each setDataSource replaces the
		// previous engine rather than adding one.
		assertEquals(1, player.getChildCount());

		// without its own RTSP client an rtsp URL goes to the platform player
		player.setUseSelfRTSP(false);
		player.setDataSource("rtsp://localhost:554/vod/lesson1", false);
		assertEquals(PureMediaPlayer.class, engine());
	}

	@Test
	public void aPlayAskedWhilePreparingRunsOncePreparedAndNotWhileHeld() throws Exception {
		String url = File.createTempFile("answer", ".mp4").getAbsolutePath();
		// Registers a 30000 ms duration and a 1000 ms preparation delay for this file.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(30000, 1000));
		assertTrue(player.setDataSource(url, false));
		assertEquals(BaseMediaPlayer2.STATE_SET_DATA, player.getState());
		assertTrue(player.prepareAsync());
		// Asked before preparation ends, so the play is queued; cseq is the request number that
		// onPlayResponse later echoes.
		int cseq = player.play(-1);
		player.playerPause();
		idle(1500);

		// prepared while held: the queued play and the prepared call wait
		assertEquals(BaseMediaPlayer2.STATE_READY, player.getState());
		assertFalse(players.get(0).isPlaying());
		assertTrue(events.isEmpty());

		player.playerResume();
		idle(100);
		assertEquals(BaseMediaPlayer2.STATE_PLAY, player.getState());
		assertTrue(players.get(0).isPlaying());
		// Only the play response is logged: the held onPrepared is not reported once the queued
		// play runs.
		assertEquals("[play true " + cseq + "]", events.toString());

		// holding a playing player pauses it, letting go plays on
		player.playerPause();
		idle(100);
		assertFalse(players.get(0).isPlaying());
		player.playerResume();
		idle(100);
		assertTrue(players.get(0).isPlaying());

		// stop keeps the source, so restart opens it again
		player.stop();
		assertEquals(BaseMediaPlayer2.STATE_SET_DATA, player.getState());
		// restart reopens the kept source and prepares again, so another 1500 ms idle passes
		// before READY is expected.
		assertTrue(player.restart());
		idle(1500);
		assertEquals(BaseMediaPlayer2.STATE_READY, player.getState());
		assertTrue(events.contains("prepared"));
	}

	@Test
	public void aSeekAskedWhileHeldRunsWhenLetGo() throws Exception {
		String url = File.createTempFile("answer", ".mp4").getAbsolutePath();
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(30000, 1000));
		assertTrue(player.setDataSource(url, false));
		assertTrue(player.prepareAsync());
		player.play(-1);
		idle(1500);
		assertTrue(players.get(0).isPlaying());

		player.playerPause();
		// The seek to 12000 ms, asked while held, is applied on resume, so the position ends up at
		// 12000 or more.
		player.play(12000);
		player.playerResume();
		idle(100);
		assertTrue(players.get(0).isPlaying());
		assertTrue("position " + players.get(0).getCurrentPosition(), players.get(0).getCurrentPosition() >= 12000);
	}
}
