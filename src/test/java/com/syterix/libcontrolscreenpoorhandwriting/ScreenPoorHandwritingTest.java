package com.syterix.libcontrolscreenpoorhandwriting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

/**
 * The handwriting layer as the marking pages drive it (GraffitiPage, CourseWarePage): a picture,
 * the toolbar turning marking on, a pen colour and width, strokes by finger, undo/redo, the rubber,
 * and saveMarkEdit(null) writing picture plus marks as a PNG.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreenPoorHandwritingTest {

	@Test
	public void drawsUndoesRedoesRubsOutAndSavesAPng() throws Exception {
		// an SD card, so the default save folder is the sandbox's external storage
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		ScreenPoorHandwriting board = new ScreenPoorHandwriting(host);
		// a 100x100 blue picture in a 200x100 view: fit-centre draws it at x 50..150
		Bitmap picture = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.BLUE);
		board.setImageBitmap(picture);
		board.layout(0, 0, 200, 100);

		board.setMark(true);
		board.setPaintColor(Color.RED);
		board.setPaintStrokeWidth(6);
		stroke(board, 60, 30, 140, 30);
		stroke(board, 60, 70, 140, 70);
		assertEquals(2, board.getCanUndoStepCount());
		assertTrue(board.isEdit());

		board.undo();
		Bitmap saved = save(board);
		assertEquals(Color.RED, saved.getPixel(20, 30));
		assertEquals(Color.BLUE, saved.getPixel(20, 70));

		board.redo();
		assertEquals(0, board.getCanRedoStepCount());
		board.useRubber();
		board.setPaintStrokeWidth(20);
		stroke(board, 100, 5, 100, 95);
		saved = save(board);
		assertEquals(100, saved.getWidth());
		assertEquals(Color.RED, saved.getPixel(20, 30));
		assertEquals(Color.RED, saved.getPixel(80, 70));
		assertEquals(Color.BLUE, saved.getPixel(50, 30));
		assertEquals(Color.BLUE, saved.getPixel(50, 70));
		assertEquals(Color.BLUE, saved.getPixel(20, 50));

		// a new picture starts a clean sheet: nothing left to undo or redo
		board.undo();
		board.setImageBitmap(picture);
		assertFalse(board.isEdit());
		assertEquals(0, board.getCanRedoStepCount());
	}

	private static Bitmap save(ScreenPoorHandwriting board) {
		String path = board.saveMarkEdit(null);
		assertNotNull(path);
		assertTrue(path.startsWith(Environment.getExternalStorageDirectory() + "/"));
		assertTrue(path.endsWith(".png"));
		Bitmap png = BitmapFactory.decodeFile(path);
		assertNotNull(png);
		new File(path).delete();
		return png;
	}

	private static void stroke(ScreenPoorHandwriting v, float x0, float y0, float x1, float y1) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x1, y1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x1, y1, 0));
	}
}
