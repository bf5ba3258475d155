package com.syterix.mylibbase.fontsize;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class, qualifiers = "w360dp-h800dp-xhdpi")
public class DisplayUtilTest {

	@Test
	public void scalesFromTheDesignSize() {
		Context ctx = RuntimeEnvironment.getApplication();
		// The screen is 720 x 1600 px at density 2: a 720 x 800 design scales 1x across, 2x down.
		new DisplayUtil(ctx, 720, 800);
		assertEquals(100f, DisplayUtil.widthpx2px(100), 0.01f);
		assertEquals(200f, DisplayUtil.heightpx2px(100), 0.01f);
		// Text follows the smaller factor, in sp (2 px per sp).
		assertEquals(20f, DisplayUtil.px2sp(40), 0.01f);
		// Explicit reference size: a 1280 x 720 design in a 640 x 360 area is half size.
		assertEquals(25f, DisplayUtil.widthpx2px(1280, 720, 640, 360, 50), 0.01f);
		assertEquals(25f, DisplayUtil.heightpx2px(1280, 720, 640, 360, 50), 0.01f);
		// A landscape design on the portrait screen is scaled as if the screen were already turned.
		new DisplayUtil(ctx, 800, 720);
		assertEquals(200f, DisplayUtil.widthpx2px(100), 0.01f);
		assertEquals(100f, DisplayUtil.heightpx2px(100), 0.01f);
	}

	@Test
	public void layoutParamsScaleWhileMinusOneKeepsASizeAndWrapPassesThrough() {
		Context ctx = RuntimeEnvironment.getApplication();
		new DisplayUtil(ctx, 720, 800);
		LinearLayout parent = new LinearLayout(ctx);
		View child = new View(ctx);
		parent.addView(child);

		child.setLayoutParams(new LinearLayout.LayoutParams(50, ViewGroup.LayoutParams.WRAP_CONTENT));
		ViewUtils.setViewLayoutParams(child, -1, 70, 10, 20);
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) child.getLayoutParams();
		assertEquals(50, lp.width);
		assertEquals(140, lp.height);
		assertEquals(10, lp.leftMargin);
		assertEquals(40, lp.topMargin);

		ViewUtils.setViewLayoutParams(child, 89, ViewGroup.LayoutParams.WRAP_CONTENT, new float[] { 0, 0, 30 });
		lp = (LinearLayout.LayoutParams) child.getLayoutParams();
		assertEquals(89, lp.width);
		assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, lp.height);
		assertEquals(30, lp.rightMargin);
	}
}
