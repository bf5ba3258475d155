package com.syterix.refreshlibrary;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The header (PULL_FROM_START) or footer (PULL_FROM_END) of a PullToRefreshBase: an arrow, a progress
 * spinner and a label. Its height is the pull distance; 0 when closed.
 */
public class LoadingLayout extends FrameLayout {

	private final ImageView mHeaderImage;
	private final ProgressBar mHeaderProgress;
	private final TextView mHeaderText;

	private CharSequence mPullLabel;
	private CharSequence mRefreshingLabel;
	private CharSequence mReleaseLabel;
	/** Which label is shown: one of LABEL_PULL, LABEL_RELEASE, LABEL_REFRESHING. */
	private int mShownLabel = LABEL_PULL;
	private static final int LABEL_PULL = 0;
	private static final int LABEL_RELEASE = 1;
	private static final int LABEL_REFRESHING = 2;

	LoadingLayout(Context context, PullToRefreshBase.Mode mode, TypedArray attrs) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header_vertical, this);
		View inner = findViewById(R.id.fl_inner);
		// The header opens downwards from the top, so its content sits at its bottom edge, next to the
		// list; the footer's content sits at its top edge.
		((FrameLayout.LayoutParams) inner.getLayoutParams()).gravity = mode == PullToRefreshBase.Mode.PULL_FROM_END
				? Gravity.TOP : Gravity.BOTTOM;
		mHeaderImage = (ImageView) findViewById(R.id.pull_to_refresh_image);
		mHeaderProgress = (ProgressBar) findViewById(R.id.pull_to_refresh_progress);
		mHeaderText = (TextView) findViewById(R.id.pull_to_refresh_text);

		if (mode == PullToRefreshBase.Mode.PULL_FROM_END) {
			mPullLabel = context.getString(R.string.pull_to_getmore_pull_label);
			mRefreshingLabel = context.getString(R.string.pull_to_getmore_refreshing_label);
			mReleaseLabel = context.getString(R.string.pull_to_getmore_release_label);
			mHeaderImage.setRotation(180f);
		} else {
			mPullLabel = context.getString(R.string.pull_to_refresh_pull_label);
			mRefreshingLabel = context.getString(R.string.pull_to_refresh_refreshing_label);
			mReleaseLabel = context.getString(R.string.pull_to_refresh_release_label);
		}
		if (attrs != null) {
			Drawable background = attrs.getDrawable(R.styleable.PullToRefresh_ptrHeaderBackground);
			if (background != null) {
				setBackground(background);
			}
			ColorStateList textColor = attrs.getColorStateList(R.styleable.PullToRefresh_ptrHeaderTextColor);
			if (textColor != null) {
				mHeaderText.setTextColor(textColor);
			}
			Drawable image = attrs.getDrawable(R.styleable.PullToRefresh_ptrDrawable);
			if (image != null) {
				mHeaderImage.setImageDrawable(image);
			}
		}
		reset();
	}

	/** Opens the layout to the given height in pixels (0 closes it). */
	void setPullHeight(int height) {
		ViewGroup.LayoutParams lp = getLayoutParams();
		if (lp != null && lp.height != height) {
			lp.height = height;
			requestLayout();
		}
	}

	void reset() {
		setPullHeight(0);
		showLabel(LABEL_PULL);
		mHeaderImage.setScaleY(1f);
		mHeaderImage.setVisibility(View.VISIBLE);
		mHeaderProgress.setVisibility(View.GONE);
	}

	void pullToRefresh() {
		showLabel(LABEL_PULL);
		mHeaderImage.setScaleY(1f);
	}

	void releaseToRefresh() {
		showLabel(LABEL_RELEASE);
		// The arrow turns round: letting go now starts the refresh.
		mHeaderImage.setScaleY(-1f);
	}

	void refreshing() {
		showLabel(LABEL_REFRESHING);
		mHeaderImage.setVisibility(View.GONE);
		mHeaderProgress.setVisibility(View.VISIBLE);
	}

	private void showLabel(int which) {
		mShownLabel = which;
		mHeaderText.setText(which == LABEL_RELEASE ? mReleaseLabel : which == LABEL_REFRESHING ? mRefreshingLabel : mPullLabel);
	}

	void setPullLabel(CharSequence pullLabel) {
		mPullLabel = pullLabel;
		showLabel(mShownLabel);
	}

	void setRefreshingLabel(CharSequence refreshingLabel) {
		mRefreshingLabel = refreshingLabel;
		showLabel(mShownLabel);
	}

	void setReleaseLabel(CharSequence releaseLabel) {
		mReleaseLabel = releaseLabel;
		showLabel(mShownLabel);
	}
}
