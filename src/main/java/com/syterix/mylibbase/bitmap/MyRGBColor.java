package com.syterix.mylibbase.bitmap;

import android.graphics.Color;

/**
 * The four channels (0-255) of an ARGB colour int.
 */
public class MyRGBColor {
	public int alpha;
	public int red;
	public int green;
	public int blue;

	public MyRGBColor(int color) {
		alpha = Color.alpha(color);
		red = Color.red(color);
		green = Color.green(color);
		blue = Color.blue(color);
	}
}
