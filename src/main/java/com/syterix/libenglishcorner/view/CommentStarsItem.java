/*
 * One rating row: a title, a RatingBar, and a divider line that is hidden only for the row at
 * position 0. The constructor inflates the row layout into this view and sizes each part with
 * fixed values through ViewUtils.setViewLayoutParams. setDeta then fills the title, the star count
 * and the rating.
 */
package com.syterix.libenglishcorner.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syterix.libenglishcorner.R;
import com.syterix.mylibbase.fontsize.DisplayUtil;
import com.syterix.mylibbase.fontsize.ViewUtils;
import com.syterix.mylibprintlog.Logger;

/**
 * 评价星级显示
 */
public class CommentStarsItem extends LinearLayout {
	private static Logger Log = Logger.getLogger(CommentStarsItem.class);

	private RelativeLayout modm_ec_cdi_comment_rl;
	private RelativeLayout modm_ec_cdi_ratingbar_rl;
	private View modm_ec_cdi_view;
	private TextView modm_ec_cdi_title_tv;
	private RatingBar modm_ec_cdi_ratingbar_rb;

	public CommentStarsItem(Context context) {
		this(context, null);
	}

	public CommentStarsItem(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CommentStarsItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Inflating with this as root attaches the layout, so the lookups below search inside this
		// row.
		View view = LayoutInflater.from(context).inflate(R.layout.commentdetails_item, this);
		modm_ec_cdi_comment_rl = (RelativeLayout) view.findViewById(R.id.modm_ec_cdi_comment_rl);
		ViewUtils.setViewLayoutParams(modm_ec_cdi_comment_rl, LayoutParams.MATCH_PARENT, 81);
		modm_ec_cdi_ratingbar_rl = (RelativeLayout) view.findViewById(R.id.modm_ec_cdi_ratingbar_rl);
		ViewUtils.setViewLayoutParams(modm_ec_cdi_ratingbar_rl, LayoutParams.MATCH_PARENT, 81, new float[]{0, 0, 41, 0});
		modm_ec_cdi_title_tv = (TextView) view.findViewById(R.id.modm_ec_cdi_title_tv);
		ViewUtils.setViewLayoutParams(modm_ec_cdi_title_tv, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, new float[]{56, 0, 0, 0});
		// The text size is converted with DisplayUtil.px2sp from a fixed value, like the other
		// fixed sizes here.
		modm_ec_cdi_title_tv.setTextSize(DisplayUtil.px2sp(33f));
		modm_ec_cdi_view = view.findViewById(R.id.modm_ec_cdi_view);
		ViewUtils.setViewLayoutParams(modm_ec_cdi_view, LayoutParams.MATCH_PARENT, 1, new float[]{33, 0, 33, 0});
		modm_ec_cdi_ratingbar_rb = (RatingBar) view.findViewById(R.id.modm_ec_cdi_ratingbar_rb);
	}

	/**
	 * position is the entry's index in the score list, not its order among the displayed rows.
	 */
	public void setDeta(int position, String itemname_chn, int itemgrades, int value){
		Log.info("setDeta position=" + position + "; itemname_chn=" + itemname_chn + "; itemgrades=" + itemgrades+ "; value=" + value);
		// Hides the divider only for index 0, so the lines fall between rows rather than above the
		// first one.
		if(position == 0){
			modm_ec_cdi_view.setVisibility(GONE);
		}else{
			modm_ec_cdi_view.setVisibility(VISIBLE);
		}
		modm_ec_cdi_title_tv.setText(itemname_chn);
		// itemgrades sets how many stars are drawn, and value sets how many are filled. For
		// example, itemgrades 5 with value 3 shows 3 of 5 stars.
		modm_ec_cdi_ratingbar_rb.setNumStars(itemgrades);
		modm_ec_cdi_ratingbar_rb.setRating(value);
	}
}
