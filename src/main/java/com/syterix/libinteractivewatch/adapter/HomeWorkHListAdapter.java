/*
 * Binds a list of Homework records to rows in an Android list view. Each row layout is inflated
 * once per new view, and its child views are cached in a MyItemView holder stored as the view tag.
 * Row sizes, margins, padding and text sizes are set in code through DisplayUtil conversions at
 * inflation time, which overrides the layout file's values. On each bind the row is first reset to
 * blank, then filled from the item: title, type icon and description. A new-work marker and a
 * status label are added only when the user's checkIsTeacher() is false.
 */
package com.syterix.libinteractivewatch.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syterix.aqua.appobject.AppUser;
import com.syterix.libinteractivewatch.R;
import com.syterix.mydatatopicwork.pictruebook.Homework;
import com.syterix.mylibbase.fontsize.DisplayUtil;
import com.syterix.mylibprintlog.Logger;

import java.util.ArrayList;

//作业列表的adapter
public class HomeWorkHListAdapter extends BaseAdapter {
	private static Logger Log = Logger.getLogger(HomeWorkHListAdapter.class);
	private Context mContext = null;
	AppUser iecsAppUser = null;
	/**
	 * The adapter keeps the caller's list itself rather than a copy, so any later changes the
	 * caller makes to it are what the next count and bind will read.
	 */
	private ArrayList<Homework> mData = null;

	public HomeWorkHListAdapter(Context context, AppUser appUser,
			ArrayList<Homework> mData) {
		this.mContext = context;
		this.iecsAppUser = appUser;
		this.mData = mData;
	}

	/**
	 * Returns 0 for a null list as well as an empty one.
	 */
	public int getCount() {
		if (mData != null && mData.size() > 0) {
			return mData.size();
		}
		return 0;
	}

	/**
	 * Returns null instead of throwing when the list is null or empty or the position is at or
	 * past the end; getView treats null as a blank row.
	 */
	public Homework getItem(int position) {
		if (mData != null && mData.size() > 0 && position < mData.size()) {
			return mData.get(position);
		}
		return null;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View paramView, ViewGroup paramViewGroup) {
		View localView = paramView;
		MyItemView localItemView = null;
		// All sizing below runs only when a new row is inflated; a recycled row already carries
		// these params and its holder in the tag.
		if (localView == null) {
			localItemView = new MyItemView();
			// The row is inflated with a null parent. The casts below rely on each child's parent
			// in the layout being the LinearLayout or RelativeLayout cast to; a different parent
			// type in the layout would throw ClassCastException.
			localView = LayoutInflater.from(this.mContext).inflate(
					R.layout.liw_chdp_home_work_list_item, null);
			View tempView = localView.findViewById(R.id.liw_chdp_hwli_leftSpace_v);
			LinearLayout.LayoutParams tempLinearLayoutParams = (LinearLayout.LayoutParams) tempView
					.getLayoutParams();
			tempLinearLayoutParams.width = (int) DisplayUtil.widthpx2px(2f);
			tempView.setLayoutParams(tempLinearLayoutParams);

			tempView = localView.findViewById(R.id.liw_chdp_hwli_rightSpace_v);
			tempLinearLayoutParams = (LinearLayout.LayoutParams) tempView.getLayoutParams();
			tempLinearLayoutParams.width = (int) DisplayUtil.widthpx2px(4f);
			tempView.setLayoutParams(tempLinearLayoutParams);

			RelativeLayout tempRelativeLayout = (RelativeLayout) localView
					.findViewById(R.id.liw_chdp_hwli_root_rl);
			tempLinearLayoutParams = (LinearLayout.LayoutParams) tempRelativeLayout
					.getLayoutParams();
			tempLinearLayoutParams.width = (int) DisplayUtil.widthpx2px(329f);
			tempLinearLayoutParams.topMargin = (int) DisplayUtil.heightpx2px(4f);
			tempLinearLayoutParams.bottomMargin = (int) DisplayUtil.heightpx2px(4f);
			tempRelativeLayout.setLayoutParams(tempLinearLayoutParams);
			tempRelativeLayout.setPadding((int) DisplayUtil.widthpx2px(8f),
					(int) DisplayUtil.heightpx2px(12f), (int) DisplayUtil.widthpx2px(8f),
					(int) DisplayUtil.heightpx2px(12f));

			localItemView.workType_iv = (ImageView) localView
					.findViewById(R.id.liw_chdp_hwli_workType_iv);
			RelativeLayout.LayoutParams tempRelativeLayoutParams = (RelativeLayout.LayoutParams) localItemView.workType_iv
					.getLayoutParams();
			tempRelativeLayoutParams.width = (int) DisplayUtil.widthpx2px(97f);
			tempRelativeLayoutParams.height = (int) DisplayUtil.heightpx2px(97f);
			tempRelativeLayoutParams.rightMargin = (int) DisplayUtil.widthpx2px(8f);
			localItemView.workType_iv.setLayoutParams(tempRelativeLayoutParams);

			localItemView.name_tv = (TextView) localView.findViewById(R.id.liw_chdp_hwli_name_tv);
			tempLinearLayoutParams = (LinearLayout.LayoutParams) localItemView.name_tv
					.getLayoutParams();
			tempLinearLayoutParams.bottomMargin = (int) DisplayUtil.heightpx2px(5f);
			localItemView.name_tv.setLayoutParams(tempLinearLayoutParams);
			// setTextSize takes scaled-pixel units, and the converted value is truncated to an int
			// before being passed.
			localItemView.name_tv.setTextSize((int) DisplayUtil.px2sp(26f));

			localItemView.workStatus_tv = (TextView) localView.
					findViewById(R.id.liw_chdp_hwli_workStatus_tv);
			localItemView.workStatus_tv.setTextSize((int) DisplayUtil.px2sp(17f));

			localItemView.submitTotalPeople_tv = (TextView) localView.findViewById(R.id.liw_chdp_hwli_submitTotalPeople_tv);
			tempLinearLayoutParams = (LinearLayout.LayoutParams) localItemView.submitTotalPeople_tv
					.getLayoutParams();
			tempLinearLayoutParams.leftMargin = (int) DisplayUtil.widthpx2px(20f);
			localItemView.submitTotalPeople_tv
					.setLayoutParams(tempLinearLayoutParams);
			localItemView.submitTotalPeople_tv.setTextSize((int) DisplayUtil.px2sp(17f));

			localItemView.description_tv = (TextView) localView.
					findViewById(R.id.liw_chdp_hwli_description_tv);
			localItemView.description_tv.setTextSize((int) DisplayUtil.px2sp(20f));

			localItemView.redIconTip_iv = (ImageView) localView.
					findViewById(R.id.liw_chdp_hwli_redIconTip_iv);
			tempRelativeLayoutParams = (RelativeLayout.LayoutParams) localItemView.redIconTip_iv
					.getLayoutParams();
			tempRelativeLayoutParams.width = (int) DisplayUtil.widthpx2px(30f);
			tempRelativeLayoutParams.height = (int) DisplayUtil.heightpx2px(22f);
			localItemView.redIconTip_iv.setLayoutParams(
					tempRelativeLayoutParams);
			// The holder is stored as the tag so the else branch can recover the child views
			// without repeating findViewById.
			localView.setTag(localItemView);
		} else {
			localItemView = (MyItemView) localView.getTag();
		}

		// Every field is reset before binding because a recycled row still shows the previous
		// item's values; anything the item leaves unset stays blank or hidden.
		localItemView.name_tv.setText(" ");
		localItemView.workType_iv.setVisibility(View.INVISIBLE);
		localItemView.workStatus_tv.setVisibility(View.INVISIBLE);
		localItemView.submitTotalPeople_tv.setVisibility(View.GONE);
		localItemView.description_tv.setText(" ");
		localItemView.redIconTip_iv.setVisibility(View.GONE);
		Homework itemData = getItem(position);
		if (itemData != null) {
			// The red marker appears only for non-teachers whose item has userworkHasNew set;
			// teachers never see it.
			if (!iecsAppUser.checkIsTeacher()) {
				if (itemData.userworkHasNew) {
					localItemView.redIconTip_iv.setVisibility(View.VISIBLE);
				}
			}
			Log.info("itemData.workSubject=" + itemData.workSubject);
			localItemView.name_tv.setText(itemData.workSubject);
			// Only workType 0, 1 and 2 pick an icon; any other value leaves the icon INVISIBLE,
			// which keeps its space in the row.
			if (itemData.workType == 0) {
				localItemView.workType_iv.setVisibility(View.VISIBLE);
				localItemView.workType_iv
						.setImageResource(R.drawable.liw_chdp_hwli_voice_icon);
			} else if (itemData.workType == 1) {
				localItemView.workType_iv.setVisibility(View.VISIBLE);
				localItemView.workType_iv
						.setImageResource(R.drawable.liw_chdp_hwli_video_icon);
			} else if (itemData.workType == 2) {
				localItemView.workType_iv.setVisibility(View.VISIBLE);
				localItemView.workType_iv
						.setImageResource(R.drawable.liw_chdp_hwli_pic_icon);
			}

			if (!iecsAppUser.checkIsTeacher()) {
				// Example: "complete" with needComment true and finishComment 0 gives "待点评", and
				// with needComment false gives "已完成". A status other than "edit" or "complete", or
				// a finishComment other than 0 or 1, leaves the label visible but empty, because
				// its text was cleared just before.
				if (!TextUtils.isEmpty(itemData.work_status)) {
					localItemView.workStatus_tv.setText(null);
					localItemView.workStatus_tv.setVisibility(View.VISIBLE);
					// compareTo returning 0 means an exact, case-sensitive match, so "Edit" would
					// not match here.
					if (itemData.work_status.compareTo("edit") == 0) {
						localItemView.workStatus_tv
								.setText("待提交");
					} else if (itemData.work_status.compareTo("complete") == 0) {
						if (itemData.needComment) {
							if (itemData.finishComment == 1) {
								localItemView.workStatus_tv
										.setText("已点评");
							} else if (itemData.finishComment == 0) {
								localItemView.workStatus_tv
										.setText("待点评");
							}
						} else {
							localItemView.workStatus_tv
									.setText("已完成");
						}
					}

				}
			}
			// A null or empty description keeps the single-space placeholder set during the reset.
			if (!TextUtils.isEmpty(itemData.workDesc)) {
				localItemView.description_tv.setText(itemData.workDesc);
			}
		}
		return localView;
	}

	/**
	 * Holds one row's child views; it is created once per inflated row and reused on every later
	 * bind of that row.
	 */
	class MyItemView {
		public TextView name_tv = null;
		public ImageView workType_iv = null;
		public TextView workStatus_tv = null;
		public TextView submitTotalPeople_tv = null;
		public TextView description_tv = null;
		public ImageView redIconTip_iv = null;
	}
}
