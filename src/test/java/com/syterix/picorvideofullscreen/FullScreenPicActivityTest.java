/*
 * Drives the two full-screen picture activities under Robolectric, using a real PNG written to a
 * temp file. Each test polls the main looper until the page's progress bar goes away, then checks
 * that the image view got a drawable. photo() runs first in each test, so the ImageCache is built
 * before any activity starts. waitUntilGone() mixes fake looper time with short real sleeps, so
 * work done off the main thread can post its result back. Two tests then click the page's back
 * control and expect the activity to be finishing; the third checks that a recreated page shows
 * the same title and picture.
 */
package com.syterix.picorvideofullscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import com.syterix.libImageCache.ImageCache;
import com.syterix.picorvideofullscreen.view.PictureView;
import com.syterix.libcontrolscreenpoorhandwriting.ScaleAndDragImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The full-screen pictures: the plain one as the comment lists open it (a photo answer's file,
 * shown and then free to zoom and drag) and the skinned one as the picture book opens it (by its
 * action, with a title bar). Glide, under ImageCache, decodes the file.
 */
@RunWith(RobolectricTestRunner.class)
public class FullScreenPicActivityTest {

	/**
	 * Writes a blank 64×48 bitmap as PNG into a new temp file, deleted when the JVM exits, and
	 * returns that file. The ImageCache is built for the application first; the instance itself is
	 * not kept.
	 */
	private static File photo() throws Exception {
		new ImageCache(RuntimeEnvironment.getApplication());
		File photo = File.createTempFile("photo", ".png");
		photo.deleteOnExit();
		FileOutputStream out = new FileOutputStream(photo);
		// PNG is lossless, so Android ignores the quality argument of 100 here.
		Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return photo;
	}

	/**
	 * Waits for the view to stop being VISIBLE, then requires GONE in particular, so a view left
	 * INVISIBLE fails the assertion.
	 */
	private static void waitUntilGone(View loading) throws InterruptedException {
		// Allows at most 100 rounds, which is 5 s of looper time and about 2 s of real sleep. The
		// looper idle runs posted callbacks, and the real sleep gives background decoding time to
		// finish.
		for (int i = 0; i < 100 && loading.getVisibility() == View.VISIBLE; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(20);
		}
		assertEquals(View.GONE, loading.getVisibility());
	}

	@Test
	public void showsThePictureThenLetsItZoomAndDrag() throws Exception {
		File photo = photo();

		Bundle bundle = new Bundle();
		// The path travels inside a Bundle nested under the intent extra "bundle", not as a
		// top-level extra.
		bundle.putString("Image_path", photo.getAbsolutePath());
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FullScreenPicActivity.class);
		intent.putExtra("bundle", bundle);
		// setup() takes the activity through create, start and resume before the views are looked
		// up.
		FullScreenPicActivity activity = Robolectric.buildActivity(FullScreenPicActivity.class, intent).setup().get();
		ScaleAndDragImageView picture = (ScaleAndDragImageView) activity.findViewById(R.id.fullScreenPicOrVideoView_picture_iv);
		View loading = activity.findViewById(R.id.fullScreenPic_progressbar_pb);

		// The drawable is checked only after loading has ended, because the spinner's
		// disappearance is what marks the load as finished.
		waitUntilGone(loading);
		assertNotNull(picture.getDrawable());
		// Zoom and drag are expected only once 1.1 s more of looper time has passed after the
		// picture appears, not at the moment it appears.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		assertTrue(picture.getCanScaleAndDrag());

		activity.findViewById(R.id.ib_pt_back).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void theSkinnedPictureShowsItsTitleAndFileAndGoesBack() throws Exception {
		File photo = photo();
		// The skinned page is opened by its action string rather than by class, with its skin,
		// file path and title passed as separate extras.
		Intent intent = new Intent(MyPictureActivity.ACTION_OPEN_FULL_SCREEN_MEDIA_PICTURE_ACTIVITY);
		intent.putExtra("param_skin", PictureView.SKIN_NORMAL);
		intent.putExtra("param_picture_url", photo.getAbsolutePath());
		intent.putExtra("param_title", "老师的答案");
		MyPictureActivity activity = Robolectric.buildActivity(MyPictureActivity.class, intent).setup().get();

		// The expected title is the same string put into "param_title" above.
		assertEquals("老师的答案", ((android.widget.TextView) activity.findViewById(R.id.lfspv_pic_title_tv)).getText().toString());
		waitUntilGone(activity.findViewById(R.id.lfspv_pic_pictureProgressBar_pb));
		assertNotNull(((ScaleAndDragImageView) activity.findViewById(R.id.lfspv_pic_picture_sadiv)).getDrawable());

		activity.findViewById(R.id.lfspv_pic_titleBarBack_iv).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void theSkinnedPictureKeepsItsTitleAndFileWhenThePageIsRecreated() throws Exception {
		File photo = photo();
		Intent intent = new Intent(MyPictureActivity.ACTION_OPEN_FULL_SCREEN_MEDIA_PICTURE_ACTIVITY);
		intent.putExtra("param_skin", PictureView.SKIN_NORMAL);
		intent.putExtra("param_picture_url", photo.getAbsolutePath());
		intent.putExtra("param_title", "老师的答案");
		// the system recreates the page after a configuration change it does not handle itself (night mode, say)
		MyPictureActivity activity = Robolectric.buildActivity(MyPictureActivity.class, intent).setup().recreate().get();

		// get() is called after recreate(), so these lookups hit the rebuilt instance, not the one
		// destroyed by the recreation.
		assertEquals("老师的答案", ((android.widget.TextView) activity.findViewById(R.id.lfspv_pic_title_tv)).getText().toString());
		waitUntilGone(activity.findViewById(R.id.lfspv_pic_pictureProgressBar_pb));
		assertNotNull(((ScaleAndDragImageView) activity.findViewById(R.id.lfspv_pic_picture_sadiv)).getDrawable());
	}
}
