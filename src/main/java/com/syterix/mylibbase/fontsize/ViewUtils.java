package com.syterix.mylibbase.fontsize;

import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Sizes views in design pixels through DisplayUtil's current scale.
 */
public class ViewUtils {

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
		if (margins != null && margins.length > 0 && lp instanceof ViewGroup.MarginLayoutParams) {
			ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) lp;
			mlp.leftMargin = (int) DisplayUtil.widthpx2px(margins[0]);
			if (margins.length > 1)
				mlp.topMargin = (int) DisplayUtil.heightpx2px(margins[1]);
			if (margins.length > 2)
				mlp.rightMargin = (int) DisplayUtil.widthpx2px(margins[2]);
			if (margins.length > 3)
				mlp.bottomMargin = (int) DisplayUtil.heightpx2px(margins[3]);
		}
		view.setLayoutParams(lp);
	}

	/**
	 * Scales an inflated view tree whose layout sizes, margins, paddings and text sizes are given
	 * in design pixels.
	 */
	public static void autoFit(View view) {
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		if (lp != null) {
			lp.width = scaleWidth(lp.width);
			lp.height = scaleHeight(lp.height);
			if (lp instanceof ViewGroup.MarginLayoutParams) {
				ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) lp;
				mlp.leftMargin = (int) DisplayUtil.widthpx2px(mlp.leftMargin);
				mlp.topMargin = (int) DisplayUtil.heightpx2px(mlp.topMargin);
				mlp.rightMargin = (int) DisplayUtil.widthpx2px(mlp.rightMargin);
				mlp.bottomMargin = (int) DisplayUtil.heightpx2px(mlp.bottomMargin);
			}
			view.setLayoutParams(lp);
		}
		view.setPadding((int) DisplayUtil.widthpx2px(view.getPaddingLeft()),
				(int) DisplayUtil.heightpx2px(view.getPaddingTop()),
				(int) DisplayUtil.widthpx2px(view.getPaddingRight()),
				(int) DisplayUtil.heightpx2px(view.getPaddingBottom()));
		if (view instanceof TextView) {
			TextView tv = (TextView) view;
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, DisplayUtil.px2sp(tv.getTextSize()));
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				autoFit(group.getChildAt(i));
			}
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
