/*
 * Opens MyMediaPlayerActivity through its action, with the blue skin and a media file registered
 * with ShadowMediaPlayer as 20 s long. A create listener records every MediaPlayer the activity
 * makes. Checks look at the newest player in that list, because reopening a stream makes a fresh
 * one. Time moves only as the tests idle the main looper. A 20 s idle after playback has started
 * is therefore enough to pass the end of the stream.
 */
package com.syterix.picorvideofullscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.widget.TextView;

import com.syterix.picorvideofullscreen.view.PlayerView;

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
 * The skinned player as the picture book and the photo album open it (by its action): a replay
 * closes at its end; a live lesson is opened again after each end until its end time has passed.
 * Robolectric's MediaPlayer stands in for the decoder (a 20 s stream).
 */
@RunWith(RobolectricTestRunner.class)
public class MyMediaPlayerActivityTest {
	/**
	 * This is both the registered stream length in ms and the idle used to reach the stream's end.
	 */
	private static final int DURATION = 20000;
	private String url;
	/**
	 * Filled by the create listener in creation order, so the last entry is always the most
	 * recently opened player.
	 */
	private final List<MediaPlayer> players = new ArrayList<MediaPlayer>();

	@Before
	public void setUp() throws Exception {
		File video = File.createTempFile("lesson", ".mp4");
		video.deleteOnExit();
		url = video.getAbsolutePath();
		// Registers the empty temp file's path as a 20 s source that prepares with no delay, so
		// the player never reads the file itself.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(DURATION, 0));
		ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
			@Override
			public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
				players.add(player);
			}
		});
	}

	@After
	public void tearDown() {
		// Clears the registered media info and the create listener, so neither leaks into the next
		// test.
		ShadowMediaPlayer.resetStaticState();
	}

	/**
	 * Builds the intent that both tests share and starts the activity. It then idles 500 ms so
	 * that preparing and starting the player have run.
	 */
	private MyMediaPlayerActivity open(String videoType, long eTime) {
		Intent intent = new Intent(MyMediaPlayerActivity.ACTION_OPEN_FULL_SCREEN_MEDIA_PLAYER_ACTIVITY);
		intent.putExtra(MyMediaPlayerActivity.PARAM_SKIN, PlayerView.SKIN_BLUE);
		intent.putExtra(MyMediaPlayerActivity.PARAM_VIDEO_TYPE, videoType);
		intent.putExtra(MyMediaPlayerActivity.PARAM_PLAY_URL, url);
		intent.putExtra(MyMediaPlayerActivity.PARAM_IS_PLAY, true);
		intent.putExtra(MyMediaPlayerActivity.PARAM_TITLE, "绘本 第3页");
		// A replay passes 0, so the end-time extra is left out of the intent entirely rather than
		// sent as 0.
		if (eTime > 0) {
			intent.putExtra(MyMediaPlayerActivity.PARAM_E_TIME, eTime);
		}
		MyMediaPlayerActivity activity = Robolectric.buildActivity(MyMediaPlayerActivity.class, intent).setup().get();
		idle(500);
		return activity;
	}

	private static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	@Test
	public void aReplayPlaysFromTheIntentAndClosesAtItsEnd() {
		MyMediaPlayerActivity activity = open(PlayerView.VIDEO_TYPE_LOOK_BACK, 0);
		PlayerView pv = (PlayerView) activity.findViewById(R.id.lfspv_player_pv);
		assertEquals("绘本 第3页", ((TextView) activity.findViewById(R.id.lfspv_pv_title_tv)).getText().toString());
		// The state value checked here is the one PlayerView reports once the stream has started.
		assertEquals(4, pv.getState());
		assertTrue(players.get(players.size() - 1).isPlaying());

		// leaving the page holds the player, coming back plays on
		activity.onPause();
		// onPause and onResume are called directly, and each is followed by a short idle so the
		// player's reaction is posted and run.
		idle(100);
		assertFalse(players.get(players.size() - 1).isPlaying());
		activity.onResume();
		idle(100);
		assertTrue(players.get(players.size() - 1).isPlaying());

		// Playback has already run about 700 ms, so 20 s more of looper time passes the stream's
		// end.
		idle(DURATION);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void aLiveLessonReopensAtItsEndUntilTheEndTimeHasPassed() {
		// The end time sits an hour ahead of the device clock, far from any edge the test's own
		// run time could cross.
		MyMediaPlayerActivity activity = open(PlayerView.VIDEO_TYPE_LIVE, System.currentTimeMillis() + 3600000L);
		int opened = players.size();
		idle(DURATION);
		assertFalse(activity.isFinishing());
		// After the stream ends, a player newer than those counted at opening must exist and be
		// playing.
		assertTrue(players.size() > opened);
		assertTrue(players.get(players.size() - 1).isPlaying());

		// The same stream opened again with an end time one second in the past must close at the
		// end instead.
		MyMediaPlayerActivity ended = open(PlayerView.VIDEO_TYPE_LIVE, System.currentTimeMillis() - 1000L);
		idle(DURATION);
		assertTrue(ended.isFinishing());
	}
}
