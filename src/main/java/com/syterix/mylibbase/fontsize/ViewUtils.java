package com.syterix.mylibbase.fontsize;

import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Sizes views in design pixels through DisplayUtil's current scale.
 */
public class ViewUtils {
	/** Views autoFit has scaled: a second pass leaves them as they are. */
	private static final Set<View> fitted = Collections.newSetFromMap(new WeakHashMap<View, Boolean>());
	/**
	 * What setViewLayoutParams set of a view's layout params (bits 1 width, 2 height, 4, 8, 16, 32
	 * the margins left, top, right, bottom): those are screen pixels already, so autoFit leaves them.
	 */
	private static final Map<View, Integer> sized = new WeakHashMap<View, Integer>();

	/**
	 * Sets width, height and (optionally) the margins left, top, right, bottom of a view, all in
	 * design pixels. A width or height of -1 leaves that size as it is (the callers pass -1, -1 to set
	 * only the margins); WRAP_CONTENT is kept. Margins not given are left unchanged; margins need
	 * MarginLayoutParams.
	 */
	public static void setViewLayoutParams(View view, int width, int height, float... margins) {
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		if (lp == null) {
			lp = new ViewGroup.MarginLayoutParams(width, height);
		}
		if (width != -1)
			lp.width = scaleWidth(width);
		if (height != -1)
			lp.height = scaleHeight(height);
		int set = (width != -1 ? 1 : 0) | (height != -1 ? 2 : 0);
		if (margins != null && margins.length > 0 && lp instanceof ViewGroup.MarginLayoutParams) {
			ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) lp;
			set |= ((1 << Math.min(margins.length, 4)) - 1) << 2;
			mlp.leftMargin = (int) DisplayUtil.widthpx2px(margins[0]);
			if (margins.length > 1)
				mlp.topMargin = (int) DisplayUtil.heightpx2px(margins[1]);
			if (margins.length > 2)
				mlp.rightMargin = (int) DisplayUtil.widthpx2px(margins[2]);
			if (margins.length > 3)
				mlp.bottomMargin = (int) DisplayUtil.heightpx2px(margins[3]);
		}
		Integer before = sized.get(view);
		sized.put(view, before == null ? set : before | set);
		view.setLayoutParams(lp);
	}

	/**
	 * Scales an inflated view tree whose layout sizes, margins, paddings and text sizes are given
	 * in design pixels, once: views scaled before, the layout params setViewLayoutParams set and
	 * text sizes not given in px (set in code, in sp, or the default) are left as they are. Below
	 * API 30 a text size's unit cannot be read, and every text size is scaled.
	 */
	public static void autoFit(View view) {
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				autoFit(group.getChildAt(i));
			}
		}
		if (!fitted.add(view))
			return;
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		if (lp != null) {
			Integer s = sized.get(view);
			int set = s == null ? 0 : s;
			if ((set & 1) == 0)
				lp.width = scaleWidth(lp.width);
			if ((set & 2) == 0)
				lp.height = scaleHeight(lp.height);
			if (lp instanceof ViewGroup.MarginLayoutParams) {
				ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) lp;
				if ((set & 4) == 0)
					mlp.leftMargin = (int) DisplayUtil.widthpx2px(mlp.leftMargin);
				if ((set & 8) == 0)
					mlp.topMargin = (int) DisplayUtil.heightpx2px(mlp.topMargin);
				if ((set & 16) == 0)
					mlp.rightMargin = (int) DisplayUtil.widthpx2px(mlp.rightMargin);
				if ((set & 32) == 0)
					mlp.bottomMargin = (int) DisplayUtil.heightpx2px(mlp.bottomMargin);
			}
			view.setLayoutParams(lp);
		}
		view.setPadding((int) DisplayUtil.widthpx2px(view.getPaddingLeft()),
				(int) DisplayUtil.heightpx2px(view.getPaddingTop()),
				(int) DisplayUtil.widthpx2px(view.getPaddingRight()),
				(int) DisplayUtil.heightpx2px(view.getPaddingBottom()));
		if (view instanceof TextView && (Build.VERSION.SDK_INT < 30
				|| ((TextView) view).getTextSizeUnit() == TypedValue.COMPLEX_UNIT_PX)) {
			TextView tv = (TextView) view;
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, DisplayUtil.px2sp(tv.getTextSize()));
		}
	}

	private static int scaleWidth(int width) {
		if (width == ViewGroup.LayoutParams.MATCH_PARENT || width == ViewGroup.LayoutParams.WRAP_CONTENT)
			return width;
		return (int) DisplayUtil.widthpx2px(width);
	}

	private static int scaleHeight(int height) {
		if (height == ViewGroup.LayoutParams.MATCH_PARENT || height == ViewGroup.LayoutParams.WRAP_CONTENT)
			return height;
		return (int) DisplayUtil.heightpx2px(height);
	}
}
