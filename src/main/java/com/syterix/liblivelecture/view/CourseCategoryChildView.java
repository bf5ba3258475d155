/*
 * Tile for one course category: a round poster, either a status tag or a lock/complete icon, and a
 * name label below. The constructors inflate the layout into the view and apply medium sizing;
 * callers may resize with initSize, then call setData, which fills the views and forwards taps on
 * the top area to the listener with the stored index. setStatus chooses between lock icons, used
 * in one-by-one mode for non-teachers, and a colored status tag. A category titled 全部课时 is
 * special: fixed poster, no status and no icons. setSelectStatus swaps the border backgrounds and
 * name color.
 */
package com.syterix.liblivelecture.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syterix.aqua.appobject.AppUser;
import com.syterix.libImageCache.ImageCache;
import com.syterix.liblivelecture.R;
import com.syterix.mycontrol.imageview.CircleImageView;
import com.syterix.mydatatif.aquatif.AquaCourseCategory;
import com.syterix.mylibbase.fontsize.DisplayUtil;
import com.syterix.mylibbase.fontsize.ViewUtils;
import com.syterix.mylibprintlog.Logger;

/**
 *
 *描述：课程系列view <br>
 */
public class CourseCategoryChildView extends LinearLayout {

	/**
	 * Preset tile sizes applied by initSize; the constructor uses medium.
	 */
	public static enum SizeType {
		small, medium, large
	}

	/**
	 * Receives the tile's index and category when the top area is tapped.
	 */
	public static interface OnCallBackListener {
		public void itemClick(int _index, AquaCourseCategory _aquaCourseCategory);
	}

	/**打印日志 */
	private static Logger Log = Logger.getLogger(CourseCategoryChildView.class);
	private OnCallBackListener onCallBackListener = null;
	private RelativeLayout topRoot_rl = null;
	private CircleImageView poster_civ = null;
	private RelativeLayout statusRoot_rl = null;
	private ImageView status_iv = null;
	private TextView status_tv = null;
	private ImageView showLockLock_iv = null;//默认页面锁图标
	private ImageView showLockComplete_iv = null;//默认页面叹号图标
	private TextView categoryName_tv = null;
	private AquaCourseCategory aquaCourseCategory = null;
	/**
	 * Position passed back on click; stays -1 until setData is called.
	 */
	private int index = -1;
	private AppUser iecsAppUser = null;

	public CourseCategoryChildView(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		// Inflating with this as the parent attaches the layout directly to the tile, so the
		// lookups below find its children.
		View view = LayoutInflater.from(context).inflate(R.layout.mll_lcap_course_category_child_view, this);
		topRoot_rl = (RelativeLayout) view.findViewById(R.id.mll_lcap_cccv_topRoot_rl);
		poster_civ = (CircleImageView) view.findViewById(R.id.mll_lcap_cccv_poster_civ);
		statusRoot_rl = (RelativeLayout) view.findViewById(R.id.mll_lcap_cccv_statusRoot_rl);
		status_iv = (ImageView) view.findViewById(R.id.mll_lcap_cccv_status_iv);
		status_tv = (TextView) view.findViewById(R.id.mll_lcap_cccv_status_tv);
		showLockLock_iv = (ImageView) view.findViewById(R.id.mll_lcap_cccv_showLockLock_iv);
		showLockComplete_iv = (ImageView) view.findViewById(R.id.mll_lcap_cccv_showLockComplete_iv);
		categoryName_tv = (TextView) view.findViewById(R.id.mll_lcap_cccv_categoryName_tv);
		initSize(SizeType.medium);
	}

	public void setOnCallBackListener(OnCallBackListener callBackListener) {
		onCallBackListener = callBackListener;
	}

	/**
	 * Both short constructors chain to the three-argument one, so inflation and medium sizing
	 * happen once on every path.
	 */
	public CourseCategoryChildView(Context context) {
		this(context, null);
	}

	public CourseCategoryChildView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Each branch sets fixed sizes for the same child views through ViewUtils. Large also clears
	 * the top background and hides the name; the other branches do not set these back, so a tile
	 * switched from large keeps them until setSelectStatus resets the background.
	 */
	public void initSize(SizeType _sizeType) {
		Log.info("initSize _sizeType=" + _sizeType);
		if (_sizeType == SizeType.medium) {
			ViewUtils.setViewLayoutParams(topRoot_rl, 140, 136);
			ViewUtils.setViewLayoutParams(poster_civ, 120, 120);
			// The last of the four values, 20, is the only nonzero one and varies with size: 10
			// small, 30 large.
			ViewUtils.setViewLayoutParams(statusRoot_rl, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, new float[] { 0, 0, 0, 20 });
			ViewUtils.setViewLayoutParams(status_iv, 115, 24);
			status_tv.setTextSize(DisplayUtil.px2sp(18));
			status_tv.setPadding((int) DisplayUtil.widthpx2px(10), 0, (int) DisplayUtil.widthpx2px(10), 0);
			ViewUtils.setViewLayoutParams(showLockLock_iv, 34, 46);
			ViewUtils.setViewLayoutParams(showLockComplete_iv, 43, 43);
			categoryName_tv.setTextSize(DisplayUtil.px2sp(22));
		} else if (_sizeType == SizeType.small) {
			ViewUtils.setViewLayoutParams(topRoot_rl, 110, 94);
			ViewUtils.setViewLayoutParams(poster_civ, 74, 74);
			ViewUtils.setViewLayoutParams(statusRoot_rl, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, new float[] { 0, 0, 0, 10 });
			ViewUtils.setViewLayoutParams(status_iv, 69, 20);
			status_tv.setTextSize(DisplayUtil.px2sp(14));
			status_tv.setPadding((int) DisplayUtil.widthpx2px(10), 0, (int) DisplayUtil.widthpx2px(10), 0);
			ViewUtils.setViewLayoutParams(showLockLock_iv, 24, 32);
			ViewUtils.setViewLayoutParams(showLockComplete_iv, 33, 33);
			categoryName_tv.setTextSize(DisplayUtil.px2sp(21));
		} else if (_sizeType == SizeType.large) {
			ViewUtils.setViewLayoutParams(topRoot_rl, 210, 210);
			ViewUtils.setViewLayoutParams(poster_civ, 180, 180);
			ViewUtils.setViewLayoutParams(statusRoot_rl, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, new float[] { 0, 0, 0, 30 });
			ViewUtils.setViewLayoutParams(status_iv, 175, 34);
			status_tv.setTextSize(DisplayUtil.px2sp(22));
			status_tv.setPadding((int) DisplayUtil.widthpx2px(10), 0, (int) DisplayUtil.widthpx2px(10), 0);
			ViewUtils.setViewLayoutParams(showLockLock_iv, 34, 46);
			ViewUtils.setViewLayoutParams(showLockComplete_iv, 43, 43);
			topRoot_rl.setBackgroundResource(0);
			categoryName_tv.setVisibility(View.GONE);
		}
	}

	/**
	 * Must run before setStatus, which reads the category and user stored here. A null category
	 * makes the tile INVISIBLE, so it still takes its space in the layout.
	 */
	public void setData(AquaCourseCategory _aquaCourseCategory, int _index, int _bshowCategoryOnebyOne, AppUser _iecsAppUser) {
		Log.info("setData _aquaCourseCategory=" + _aquaCourseCategory + "; _index=" + _index + "; _bshowCategoryOnebyOne=" + _bshowCategoryOnebyOne);
		aquaCourseCategory = _aquaCourseCategory;
		index = _index;
		iecsAppUser = _iecsAppUser;
		if (aquaCourseCategory != null) {
			setVisibility(View.VISIBLE);
			// Only an exact title match takes the all-lessons branch; it shows a fixed poster and
			// hides both status and icons.
			if (!TextUtils.isEmpty(aquaCourseCategory.title) && aquaCourseCategory.title.compareTo("全部课时") == 0) {
				poster_civ.setImageResource(R.drawable.mll_lcap_category_poster_all);
				statusRoot_rl.setVisibility(View.GONE);
				categoryName_tv.setText(aquaCourseCategory.title);
				showLockLock_iv.setVisibility(View.GONE);
				showLockComplete_iv.setVisibility(View.GONE);
			} else {
				String posterUrl = aquaCourseCategory.getPosterURL();
				Log.info("posterUrl=" + posterUrl);
				if (!TextUtils.isEmpty(posterUrl)) {
					ImageCache.displayImage(posterUrl, poster_civ, 0);
				} else {
					// Clearing with resource 0 keeps an earlier poster from staying when the tile
					// is reused for a category without a URL.
					poster_civ.setImageResource(0);
				}
				setStatus(_bshowCategoryOnebyOne);
				// The label prefers category_name, then falls back to title, else it is cleared.
				if (!TextUtils.isEmpty(aquaCourseCategory.category_name)) {
					categoryName_tv.setText(aquaCourseCategory.category_name);
				} else if (!TextUtils.isEmpty(aquaCourseCategory.title)) {
					categoryName_tv.setText(aquaCourseCategory.title);
				} else {
					categoryName_tv.setText(null);
				}
			}
			// The listener reads index and aquaCourseCategory when tapped, so the latest setData
			// call decides what is reported.
			topRoot_rl.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Log.info("onClick");
					if (onCallBackListener != null) {
						onCallBackListener.itemClick(index, aquaCourseCategory);
					}
				}
			});
		} else {
			setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Selected uses the _gre border drawables and white text; unselected uses the _tra drawables
	 * and opaque dark gray 0xff323232 text.
	 */
	public void setSelectStatus(boolean _bselect) {
		Log.info("setSelectStatus isSelect=" + _bselect);
		if (_bselect) {
			topRoot_rl.setBackgroundResource(R.drawable.mll_lcap_cccv_top_border_bg_gre);
			categoryName_tv.setBackgroundResource(R.drawable.mll_lcap_cccv_bottom_border_bg_gre);
			categoryName_tv.setTextColor(Color.WHITE);
		} else {
			topRoot_rl.setBackgroundResource(R.drawable.mll_lcap_cccv_top_border_bg_tra);
			categoryName_tv.setBackgroundResource(R.drawable.mll_lcap_cccv_bottom_border_bg_tra);
			categoryName_tv.setTextColor(0xff323232);
		}
	}

	/**
	 * Does nothing for a null category or the all-lessons entry. A value of 1 with a non-teacher
	 * user hides the status tag and uses showLock: 0 shows the lock icon, 2 the exclamation-mark
	 * icon, anything else neither. Otherwise, including with a null user, the icons hide and the
	 * tag shows.
	 */
	public void setStatus(int _bshowCategoryOnebyOne) {
		Log.info("setStatus _bshowCategoryOnebyOne=" + _bshowCategoryOnebyOne);
		if (aquaCourseCategory != null && !"全部课时".equals(aquaCourseCategory.title)) {
			if (_bshowCategoryOnebyOne == 1 && iecsAppUser != null && !iecsAppUser.checkIsTeacher()) {
				statusRoot_rl.setVisibility(View.GONE);
				if (aquaCourseCategory.showLock == 0) {
					showLockLock_iv.setVisibility(View.VISIBLE);
					showLockComplete_iv.setVisibility(View.GONE);
				} else if (aquaCourseCategory.showLock == 2) {
					showLockLock_iv.setVisibility(View.GONE);
					showLockComplete_iv.setVisibility(View.VISIBLE);
				} else {
					showLockLock_iv.setVisibility(View.GONE);
					showLockComplete_iv.setVisibility(View.GONE);
				}
			} else {
				statusRoot_rl.setVisibility(View.VISIBLE);
				showLockLock_iv.setVisibility(View.GONE);
				showLockComplete_iv.setVisibility(View.GONE);
				// Status 0, 1, 2 and 9 each pick a tag drawable; any other value clears the image
				// while status_display still supplies the text.
				if (aquaCourseCategory.status == 0) {
					status_iv.setImageResource(R.drawable.mll_lcap_category_tag_bg_gray);
				} else if (aquaCourseCategory.status == 1) {
					status_iv.setImageResource(R.drawable.mll_lcap_category_tag_bg_blue);
				} else if (aquaCourseCategory.status == 2) {
					status_iv.setImageResource(R.drawable.mll_lcap_category_tag_bg_red);
				} else if (aquaCourseCategory.status == 9) {
					status_iv.setImageResource(R.drawable.mll_lcap_category_tag_bg_org);
				} else {
					status_iv.setImageResource(0);
				}
				status_tv.setText(aquaCourseCategory.status_display);
			}
		}

	}

}
