/*
 * Renders text that holds non-ASCII characters into a QR bitmap of an odd, non-square size, then
 * reads it back with a ZXing decoder to show the image carries the same text; an empty text must
 * give no image.
 */
package com.syterix.mylibqrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.graphics.Bitmap;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class QRCodeTest {

	@Test
	public void imageDecodesBackToItsText() throws Exception {
		String text = "授权码 5f3a-77c1";
		Bitmap bitmap = QRCode.createQRImage(text, 379, 381);
		assertEquals(379, bitmap.getWidth());
		assertEquals(381, bitmap.getHeight());
		// getPixels fills ARGB ints row by row with a stride equal to the width, which is the
		// layout RGBLuminanceSource reads.
		int[] pixels = new int[379 * 381];
		bitmap.getPixels(pixels, 0, 379, 0, 0, 379, 381);
		BinaryBitmap binary = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(379, 381, pixels)));
		assertEquals(text, new QRCodeReader().decode(binary).getText());

		assertNull(QRCode.createQRImage("", 100, 100));
	}
}
