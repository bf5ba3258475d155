/*
 * Adapter that feeds a horizontal list with recommended items, each row showing a small poster, a
 * teacher name and a course name. getCount and getItem guard against a null or short list, so
 * getView can ask for any position and get either a Recommend or null. Rows are built once and
 * then recycled through a MyItemView holder kept in the view's tag, with sizes scaled by
 * DisplayUtil from fixed design pixel values.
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

import com.syterix.libImageCache.ImageCache;
import com.syterix.libinteractivewatch.R;
import com.syterix.mydatatif.aquatif.Recommend;
import com.syterix.mylibbase.fontsize.DisplayUtil;

import java.util.ArrayList;

public class RecommendHListAdapter extends BaseAdapter {
	/**
	 * Context used only to get the LayoutInflater when a row is first built.
	 */
	private Context mContext = null;
	/**
	 * The caller's list is held as given, so changes to it show after notifyDataSetChanged.
	 */
	private ArrayList<Recommend> mData = null;

	public RecommendHListAdapter(Context pContext, ArrayList<Recommend> pData) {
		mContext = pContext;
		mData = pData;
	}

	@Override
	public int getCount() {
		int size = 0;
		// A null list counts as empty, so the list shows no rows instead of throwing.
		if (mData != null && mData.size() > 0) {
			size = mData.size();
		}
		return size;
	}

	@Override
	public Recommend getItem(int position) {
		// Returns null for a position at or past the end, which getView treats as "show an empty
		// row".
		if (mData != null && mData.size() > 0 && position < mData.size()) {
			return mData.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Holds the row's child views so a recycled row skips the findViewById lookups.
	 */
	class MyItemView {
		public LinearLayout infoRoot_ll = null;
		public ImageView poster_iv = null;
		public TextView teacherName_tv = null;
		public TextView courseHourName_tv = null;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		MyItemView holder = null;
		// A new row is inflated and sized only when there is no view to recycle; a recycled row
		// already carries its holder in the tag.
		if (null == view) {
			holder = new MyItemView();
			view = LayoutInflater.from(mContext).inflate(R.layout.liw_recommend_view, null);
			holder.poster_iv = (ImageView) view.findViewById(R.id.liw_rv_poster_iv);
			RelativeLayout.LayoutParams posterParams = (RelativeLayout.LayoutParams) holder.poster_iv
					.getLayoutParams();
			// Design pixel values are converted to screen pixels by DisplayUtil, so the poster
			// keeps its proportions on any screen.
			posterParams.width = (int) DisplayUtil.widthpx2px(345);
			posterParams.height = (int) DisplayUtil.heightpx2px(201);
			posterParams.leftMargin = (int) DisplayUtil.widthpx2px(9);
			holder.poster_iv.setLayoutParams(posterParams);
			holder.infoRoot_ll = (LinearLayout) view.findViewById(R.id.liw_rv_infoRoot_ll);
			ViewGroup.LayoutParams infoRootParams = holder.infoRoot_ll.getLayoutParams();
			infoRootParams.height = (int) DisplayUtil.heightpx2px(136);
			holder.infoRoot_ll.setLayoutParams(infoRootParams);
			holder.teacherName_tv = (TextView) view.findViewById(R.id.liw_rv_teacherName_tv);
			holder.teacherName_tv.setTextSize(DisplayUtil.px2sp(32));
			holder.courseHourName_tv = (TextView) view.findViewById(R.id.liw_rv_courseHourName_tv);
			holder.courseHourName_tv.setTextSize(DisplayUtil.px2sp(28));
			view.setTag(holder);
		} else {
			holder = (MyItemView) view.getTag();
		}
		// Text is cleared first so a recycled row with no data does not keep the previous item's
		// names.
		holder.teacherName_tv.setText(null);
		holder.courseHourName_tv.setText(null);
		Recommend data = getItem(position);
		if (data != null) {
			String smallPosterURL = data.getSmallPosterURL();
			// Without a URL the poster is cleared, so a recycled row does not show the image of
			// the item it showed before.
			if (!TextUtils.isEmpty(smallPosterURL)) {
				ImageCache.displayImage(smallPosterURL, holder.poster_iv, 0);
			} else {
				holder.poster_iv.setImageDrawable(null);
			}
			holder.teacherName_tv.setText(data.teacher);
			holder.courseHourName_tv.setText(data.name);
		}
		return view;
	}

}
