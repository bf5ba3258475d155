package com.syterix.picorvideofullscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The full-screen video page as the comment lists open it: by its action with the video's URL and
 * name. Robolectric's MediaPlayer stands in for the decoder (a 60 s video).
 */
@RunWith(RobolectricTestRunner.class)
public class FullScreenMediaPlayerActivityTest {
	private static final int DURATION = 60000;
	private String url;
	private final List<MediaPlayer> players = new ArrayList<MediaPlayer>();

	@Before
	public void setUp() throws Exception {
		File video = File.createTempFile("answer", ".mp4");
		video.deleteOnExit();
		url = video.getAbsolutePath();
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
		ShadowMediaPlayer.resetStaticState();
	}

	private ActivityController<FullScreenMediaPlayerActivity> open() {
		Intent intent = new Intent(FullScreenMediaPlayerActivity.ACTION_OPEN_FULL_SCREEN_MEDIA_PLAYER_ACTIVITY);
		intent.putExtra(FullScreenMediaPlayerActivity.PARAM_VIDEO_URL, url);
		intent.putExtra(FullScreenMediaPlayerActivity.PARAM_VIDEO_NAME, "第一课 朗读");
		ActivityController<FullScreenMediaPlayerActivity> controller = Robolectric.buildActivity(FullScreenMediaPlayerActivity.class, intent).setup();
		idle(200);
		return controller;
	}

	private static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	@Test
	public void playsTheIntentsVideoSeeksSetsVolumeLocksAndClosesAtTheEnd() {
		FullScreenMediaPlayerActivity activity = open().get();
		FullScreenMediaPlayerView view = (FullScreenMediaPlayerView) activity.findViewById(R.id.video_view);

		assertEquals("第一课 朗读", ((TextView) activity.findViewById(R.id.pageTitleViewTitle_tv)).getText().toString());
		assertEquals(FullScreenMediaPlayerView.Status.Started, view.getStatus());
		assertEquals(1, players.size());
		assertTrue(players.get(0).isPlaying());

		view.seekTo(30000);
		idle(1000);
		assertTrue(view.getPosition() >= 30000 && view.getPosition() < 32000);

		// the volume bar sets the music stream in percent of its range
		VerticalSeekBar volume = (VerticalSeekBar) activity.findViewById(R.id.volumeSeekBar_sb);
		volume.setProgress(50);
		AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
		int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		assertEquals(max * 50 / 100, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

		// locking hides the title and the gesture layer; back then only shows the controls again
		activity.findViewById(R.id.lockStatusButton_iv).performClick();
		assertTrue(view.getLock());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.title).getVisibility());
		assertEquals(View.GONE, view.findViewById(R.id.fl_control).getVisibility());
		activity.onBackPressed();
		assertFalse(activity.isFinishing());
		activity.findViewById(R.id.lockStatusButton_iv).performClick();
		assertFalse(view.getLock());

		idle(DURATION);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void openingThePageKeepsTheSystemVolume() {
		AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
		open();
		assertEquals(15, audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
		assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	@Test
	public void anErrorWhilePlayingClosesThePage() {
		ShadowMediaPlayer.getMediaInfo(DataSource.toDataSource(url)).scheduleErrorAtOffset(5000, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
		FullScreenMediaPlayerActivity activity = open().get();
		FullScreenMediaPlayerView view = (FullScreenMediaPlayerView) activity.findViewById(R.id.video_view);
		assertEquals(FullScreenMediaPlayerView.Status.Started, view.getStatus());

		idle(6000);
		assertTrue(activity.isFinishing());
	}
}
