package com.syterix.mylibbase.fontsize;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Converts sizes given in design pixels (the page's design size, e.g. 720 x 1280) to pixels of the
 * real screen. Constructing it stores the scale factors that the static conversions use, so a page
 * builds one with its design size before converting.
 */
public class DisplayUtil {
	/** Screen pixels per design pixel, across and down. */
	private static float widthScale = 1.0f;
	private static float heightScale = 1.0f;
	/** Pixels per sp of the screen (density times the user's font scale). */
	private static float scaledDensity = 1.0f;

	public DisplayUtil(Context context, int designWidth, int designHeight) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// Pages set the design size first and then ask for its orientation, so a screen that still
		// faces the other way is measured as it will stand once turned.
		boolean turned = (designWidth > designHeight) != (dm.widthPixels > dm.heightPixels);
		widthScale = (float) (turned ? dm.heightPixels : dm.widthPixels) / designWidth;
		heightScale = (float) (turned ? dm.widthPixels : dm.heightPixels) / designHeight;
		scaledDensity = dm.scaledDensity;
	}

	/** A horizontal design size in screen pixels. */
	public static float widthpx2px(float pxValue) {
		return pxValue * widthScale;
	}

	/** A vertical design size in screen pixels. */
	public static float heightpx2px(float pxValue) {
		return pxValue * heightScale;
	}

	/**
	 * A design text size as sp for TextView.setTextSize: scaled by the smaller of the two factors,
	 * so the text fits the scaled boxes both ways.
	 */
	public static float px2sp(float pxValue) {
		return pxValue * Math.min(widthScale, heightScale) / scaledDensity;
	}

	/** A horizontal size of a refWidth x refHeight design in an area width x height pixels. */
	public static float widthpx2px(int refWidth, int refHeight, int width, int height, float pxValue) {
		return pxValue * width / refWidth;
	}

	/** A vertical size of a refWidth x refHeight design in an area width x height pixels. */
	public static float heightpx2px(int refWidth, int refHeight, int width, int height, float pxValue) {
		return pxValue * height / refHeight;
	}

	/** A text size of a refWidth x refHeight design on the whole screen, as sp. */
	public static float px2sp(Context context, int refWidth, int refHeight, float pxValue) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return px2sp(context, refWidth, refHeight, dm.widthPixels, dm.heightPixels, pxValue);
	}

	/** A text size of a refWidth x refHeight design in an area width x height pixels, as sp. */
	public static float px2sp(Context context, int refWidth, int refHeight, int width, int height, float pxValue) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		float scale = Math.min((float) width / refWidth, (float) height / refHeight);
		return pxValue * scale / dm.scaledDensity;
	}
}
