/*
 * Shows one note text in a fixed-height box with a delete button, sizing its children from
 * DisplayUtil conversions when it is built. setData stores the work status, picks the text color
 * from it, and hides the box when the note text is empty. The delete click reads that same stored
 * status. If the picture-book page is the current page of the activity's page manager, the click
 * asks that page to delete the student comment.
 */
package com.syterix.libpicturebook.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syterix.libpicturebook.InitLibPictureBook;
import com.syterix.libpicturebook.R;
import com.syterix.libpicturebook.fragment.PictureBookPage;
import com.syterix.mylibbase.fontsize.DisplayUtil;
import com.syterix.mylibpagemanager.ActivityPageManager;
import com.syterix.mylibpagemanager.SingleActivityPage;
import com.syterix.mylibpagemanager.SingleActivityPageManager;

public class NoteView extends RelativeLayout {
	private RelativeLayout root_rl = null;
	private TextView tag_tv = null;
	private TextView delete_tv = null;
	private TextView desc_tv = null;
	private View listEmpty_v = null;

	/**
	 * Set only by setData and null until then, which the delete click treats as allowing deletion.
	 */
	private String work_status = null;

	public NoteView(Context context) {
		this(context, null);
	}

	public NoteView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public NoteView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// Inflating with this as the root attaches the layout's views to this view, so root_v is
		// this view and the lookups below search its new children.
		View root_v = LayoutInflater.from(context).inflate(R.layout.picture_note_view, this);

		root_rl = (RelativeLayout) root_v.findViewById(R.id.lpb_pbp_nv_root_rl);
		ViewGroup.LayoutParams root_rl_layoutParams = root_rl.getLayoutParams();
		// Heights and margins are given in design pixels and converted to screen pixels, while
		// text sizes go through px2sp and are cut to int before setTextSize.
		root_rl_layoutParams.height = (int) DisplayUtil.heightpx2px(136);
		root_rl.setLayoutParams(root_rl_layoutParams);

		tag_tv = (TextView) root_v.findViewById(R.id.lpb_pbp_nv_tag_tv);
		tag_tv.setTextSize((int) DisplayUtil.px2sp(20));

		delete_tv = (TextView) root_v.findViewById(R.id.lpb_pbp_nv_delete_tv);
		delete_tv.setTextSize((int) DisplayUtil.px2sp(30));
		RelativeLayout.LayoutParams delete_tv_layoutParams = (LayoutParams) delete_tv.getLayoutParams();
		delete_tv_layoutParams.bottomMargin = (int) DisplayUtil.heightpx2px(10);
		delete_tv.setLayoutParams(delete_tv_layoutParams);
		delete_tv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// deleting is allowed while editing or when no status is set
				if((work_status != null && work_status.length() > 0 && work_status.compareTo("edit") == 0) || work_status == null || (work_status != null && work_status.length() == 0)) {
					// The page manager is looked up by the activity name from InitLibPictureBook,
					// and each null check below stops quietly, so the click does nothing unless
					// the picture-book page is current.
					SingleActivityPageManager singleActivityPageManager = ActivityPageManager
							.getSingleActivityPageManagerByName(InitLibPictureBook.activityName);
					if(singleActivityPageManager != null) {
						SingleActivityPage singleActivityPage = singleActivityPageManager.getCurrentPageLink();
						if(singleActivityPage != null && singleActivityPage.getPageName() != null
								&& singleActivityPage.getPageName().compareTo(PictureBookPage.class.getName()) == 0) {
							PictureBookPage bookPage = (PictureBookPage) singleActivityPage.getFragment(
									PictureBookPage.class.getName(), "R.id.mainFrameLayout2");
							if(bookPage != null) {
								bookPage.deleteStudentComment();
							}
						}
					}
				}
			}
		});

		desc_tv = (TextView) root_v.findViewById(R.id.lpb_pbp_nv_desc_tv);
		desc_tv.setTextSize((int) DisplayUtil.px2sp(30));
		desc_tv.setPadding((int) DisplayUtil.widthpx2px(10), 0, (int) DisplayUtil.widthpx2px(10), 0);

		listEmpty_v = root_v.findViewById(R.id.lpb_pbp_listEmpty_v);
		// The cast requires this child's parent in the inflated layout to be a LinearLayout, or it
		// throws ClassCastException.
		LinearLayout.LayoutParams listEmpty_v_layoutparams = (LinearLayout.LayoutParams) listEmpty_v.getLayoutParams();
		listEmpty_v_layoutparams.height = (int) DisplayUtil.heightpx2px(170);
		listEmpty_v.setLayoutParams(listEmpty_v_layoutparams);
	}
	
	public void setData(String desc, String work_status) {
		this.work_status = work_status;
		// Only the exact status "complete" selects the first color; null, empty or any other
		// status gets the second.
		if(this.work_status != null && this.work_status.length() > 0 && this.work_status.compareTo("complete") == 0) {
			desc_tv.setTextColor(0xffcecece);
		}
		else {
			desc_tv.setTextColor(0xfff49f11);
		}
		// A null or empty desc hides the whole box but keeps the old text, while the new status
		// and color still apply.
		if(!TextUtils.isEmpty(desc)) {
			root_rl.setVisibility(View.VISIBLE);
			desc_tv.setText(desc);
		}
		else {
			root_rl.setVisibility(View.GONE);
		}
	}
}
