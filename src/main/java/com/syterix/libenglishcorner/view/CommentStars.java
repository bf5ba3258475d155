/*
 * Vertical list of star ratings: setDeta adds one CommentStarsItem for each score entry whose
 * itemtype is 1 and skips all others.
 */
package com.syterix.libenglishcorner.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.syterix.libenglishcorner.R;
import com.syterix.mydatatif.aquapass.TeacherComment;
import com.syterix.mylibprintlog.Logger;

/**
 * 评价星级显示
 */
public class CommentStars extends LinearLayout {
	private static Logger Log = Logger.getLogger(CommentStars.class);

	private LinearLayout modm_ec_c_linear;

	public CommentStars(Context context) {
		this(context, null);
	}

	public CommentStars(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CommentStars(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Inflates into this view and keeps the inner container that receives the rows.
		modm_ec_c_linear = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.comment, this).findViewById(R.id.modm_ec_c_linear);
	}

	public void setDeta(TeacherComment teacherComment){
		Log.info("setDeta teacherComment=" + teacherComment);
		// Null or empty scores add nothing. Each call appends rows without removing earlier ones.
		if(teacherComment != null && teacherComment.Score.size() > 0){
			for (int j = 0; j < teacherComment.Score.size(); j++) {
				if(teacherComment.Score.get(j).itemtype == 1){
					CommentStarsItem commentStarsItem = new CommentStarsItem(getContext());
					// Passes the original index j, so if entry 0 is not type 1, no row has
					// position 0 and the first row shows its divider. value must parse as a
					// decimal int, or parseInt throws NumberFormatException.
					commentStarsItem.setDeta(j, teacherComment.Score.get(j).itemname_chn, teacherComment.Score.get(j).itemgrades, Integer.parseInt(teacherComment.Score.get(j).value));
					modm_ec_c_linear.addView(commentStarsItem);
				}
			}
		}
	}
}
