/*
 * Pages through groups of course categories, each page showing four CourseCategoryChildView slots
 * filled from one CourseCategoryGroupData. For each instantiated page it keeps a MyItemView record
 * in myItemViewList, found by a linear scan on the stored position. The record holds the page's
 * slot views and its group data; instantiateItem creates or reuses it, and destroyItem removes it.
 * A click on a slot moves the highlight within the page named by currGroupIndex, writes the new
 * index into that group's selectChildIndex, and forwards the category to MyCallBackListener.
 * Selection is drawn from selectChildIndex each time a page is built.
 */
package com.syterix.liblivelecture.adapter;

import android.content.Context;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syterix.aqua.appobject.AppUser;
import com.syterix.liblivelecture.R;
import com.syterix.liblivelecture.data.CourseCategoryGroupData;
import com.syterix.liblivelecture.view.CourseCategoryChildView;
import com.syterix.mycontrol.viewpager.CopyPagerAdapter;
import com.syterix.mydatatif.aquatif.AquaCourseCategory;
import com.syterix.mylibprintlog.Logger;

import java.util.ArrayList;

public class MM_CourseCategoryGroupAdapter extends CopyPagerAdapter {
	private static Logger Log = Logger
			.getLogger(MM_CourseCategoryGroupAdapter.class);

	private Context mContext = null;
	private ArrayList<CourseCategoryGroupData> mData;

	private MyCallBackListener myCallBackListener = null;
	private ArrayList<MyItemView> myItemViewList = new ArrayList<MyItemView>();
	/**
	 * The caller must keep this equal to the pager's current page through setCurrGroupIndex. Click
	 * handling looks up the record by this index, not by the page the clicked slot belongs to.
	 */
	private int currGroupIndex = 0;

	private AppUser iecsAppUser = null;

	public MM_CourseCategoryGroupAdapter(Context context,
			ArrayList<CourseCategoryGroupData> dataList,
			MyCallBackListener myCallBackListener, AppUser iecsAppUser) {
		mContext = context;
		mData = dataList;
		this.myCallBackListener = myCallBackListener;
		this.iecsAppUser = iecsAppUser;
	}

	public void setCurrGroupIndex(int currGroupIndex) {
		this.currGroupIndex = currGroupIndex;
	}

	@Override
	public int getCount() {
		if (mData != null && mData.size() > 0) {
			return mData.size();
		} else {
			return 0;
		}
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Log.info("instantiateItem position=" + position);
		MyItemView myItemView = getMyItemView(position);
		// An existing record for this position is reused, but its slot list is cleared and
		// refilled from a freshly inflated page. The record therefore refers only to the views of
		// the newest page at that position.
		if (myItemView == null) {
			myItemView = new MyItemView();
			myItemView.position = position;
			myItemViewList.add(myItemView);
		}
		myItemView.courseCategoryChildViews.clear();
		// Inflating against the container with attachToRoot false gives the page the container's
		// layout params; the page is attached by the addView call at the end.
		View pageView = LayoutInflater.from(mContext).inflate(
				R.layout.mllmmp_course_category_group_view, container, false);
		// The four slot ids are fixed, so every page has exactly four slots whatever the size of
		// the group.
		CourseCategoryChildView mllmmp_ccgv_childView_cccv0 = (CourseCategoryChildView) pageView
				.findViewById(R.id.mllmmp_ccgv_childView_cccv0);
		myItemView.courseCategoryChildViews.add(mllmmp_ccgv_childView_cccv0);
		CourseCategoryChildView mllmmp_ccgv_childView_cccv1 = (CourseCategoryChildView) pageView
				.findViewById(R.id.mllmmp_ccgv_childView_cccv1);
		myItemView.courseCategoryChildViews.add(mllmmp_ccgv_childView_cccv1);
		CourseCategoryChildView mllmmp_ccgv_childView_cccv2 = (CourseCategoryChildView) pageView
				.findViewById(R.id.mllmmp_ccgv_childView_cccv2);
		myItemView.courseCategoryChildViews.add(mllmmp_ccgv_childView_cccv2);
		CourseCategoryChildView mllmmp_ccgv_childView_cccv3 = (CourseCategoryChildView) pageView
				.findViewById(R.id.mllmmp_ccgv_childView_cccv3);
		myItemView.courseCategoryChildViews.add(mllmmp_ccgv_childView_cccv3);
		myItemView.courseCategoryGroupData = mData.get(position);
		for (int i = 0; i < myItemView.courseCategoryChildViews.size(); i++) {
			CourseCategoryChildView courseCategoryChildView = myItemView.courseCategoryChildViews
					.get(i);
			courseCategoryChildView.initSize(CourseCategoryChildView.SizeType.small);
			// A slot gets data only when the group has a non-null child at that index. For
			// example, a group with 2 children fills slots 0 and 1, and slots 2 and 3 get null
			// data, index -1 and no listener.
			if (myItemView.courseCategoryGroupData != null
					&& myItemView.courseCategoryGroupData.courseCategoryChildData
							.size() > 0
					&& myItemView.courseCategoryGroupData.courseCategoryChildData
							.size() > i
					&& myItemView.courseCategoryGroupData.courseCategoryChildData
							.get(i) != null) {
				if (myItemView.courseCategoryGroupData.selectChildIndex == i) {
					courseCategoryChildView.setSelectStatus(true);
				} else {
					courseCategoryChildView.setSelectStatus(false);
				}
				courseCategoryChildView
						.setData(
								myItemView.courseCategoryGroupData.courseCategoryChildData
										.get(i), i,
								myItemView.courseCategoryGroupData.bshowCategoryOnebyOne, iecsAppUser);
				courseCategoryChildView
						.setOnCallBackListener(new CourseCategoryChildView.OnCallBackListener() {

							// The handler first clears the highlight on the previously selected
							// slot if that index is in range. It then records the new index in the
							// group data and highlights the new slot, again only if that slot
							// exists.
							@Override
							public void itemClick(int _index,
									AquaCourseCategory _aquaCourseCategory) {
								Log.info("itemClick _aquaCourseCategory="
										+ _aquaCourseCategory + "; _index="
										+ _index);
								MyItemView myItemView = getMyItemView(currGroupIndex);
								if (myItemView != null) {
									if (myItemView.courseCategoryChildViews
											.size() > 0
											&& myItemView.courseCategoryChildViews
													.size() > myItemView.courseCategoryGroupData.selectChildIndex
											&& myItemView.courseCategoryGroupData.selectChildIndex >= 0) {
										myItemView.courseCategoryChildViews
												.get(
														myItemView.courseCategoryGroupData.selectChildIndex)
												.setSelectStatus(false);
									}
									myItemView.courseCategoryGroupData.selectChildIndex = _index;
									if (myItemView.courseCategoryChildViews
											.size() > 0
											&& myItemView.courseCategoryChildViews
													.size() > _index
											&& _index >= 0) {
										myItemView.courseCategoryChildViews
												.get(_index)
												.setSelectStatus(true);
									}
									// Only clicks that carry a category reach the listener; a null
									// category still moves the selection.
									if (_aquaCourseCategory != null
											&& myCallBackListener != null) {
										myCallBackListener.onChirdClick(
												_index,
												_aquaCourseCategory);
									}
								}
							}
						});
			} else {
				courseCategoryChildView.setData(null, -1,
						myItemView.courseCategoryGroupData.bshowCategoryOnebyOne, iecsAppUser);
				courseCategoryChildView.setOnCallBackListener(null);
			}
		}
		container.addView(pageView);
		return pageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		Log.info("destroyItem position = " + position);
		if (container == null || object == null) {
			return;
		}
		// Only the first record with this position is dropped, after which the page view is
		// detached.
		for (int i = 0; i < myItemViewList.size(); i++) {
			MyItemView myItemView = myItemViewList.get(i);
			if (myItemView != null && myItemView.position == position) {
				myItemViewList.remove(i);
				break;
			}
		}
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view.equals(object);
	}

	public MyItemView getMyItemView(int _position) {
		for (int i = 0; i < myItemViewList.size(); i++) {
			if (_position == myItemViewList.get(i).position) {
				return myItemViewList.get(i);
			}
		}
		return null;
	}

	/**
	 * A non-negative position refreshes only that page's slots. Any negative value refreshes every
	 * live page, with each slot taking its group's bshowCategoryOnebyOne flag.
	 */
	public void changeChildViewStatus(int position) {
		Log.info("changeChildViewStatus flag=" + position);
		if (position >= 0) {
			MyItemView tmpMyItemView = getMyItemView(position);
			setChildViewStatusByMyItemView(tmpMyItemView);
		} else {
			for (int i = 0; i < myItemViewList.size(); i++) {
				MyItemView tmpMyItemView = myItemViewList.get(i);
				setChildViewStatusByMyItemView(tmpMyItemView);
			}
		}
	}

	private void setChildViewStatusByMyItemView(MyItemView _myItemView) {
		Log.info("setChildViewStatusByMyItemView _myItemView=" + _myItemView);
		if (_myItemView != null
				&& _myItemView.courseCategoryChildViews.size() > 0) {
			for (int j = 0; j < _myItemView.courseCategoryChildViews.size(); j++) {
				CourseCategoryChildView courseCategoryChildView = _myItemView.courseCategoryChildViews
						.get(j);
				if (courseCategoryChildView != null) {
					courseCategoryChildView
							.setStatus(_myItemView.courseCategoryGroupData.bshowCategoryOnebyOne);
				}
			}
		}
	}

	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE: pages are always recreated
		return -2;
	}

	/**
	 * This update hook and the state hooks below are overridden with no body, and saveState
	 * returns null, so this adapter saves and restores no page state.
	 */
	@Override
	public void startUpdate(View container) {

	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {

	}

	@Override
	public Parcelable saveState() {
		return null;
	}

	@Override
	public void finishUpdate(View container) {

	}

	/**
	 * Per-page record: position stays -1 until instantiateItem assigns it, and the slot list is
	 * replaced each time the page is built.
	 */
	public class MyItemView {
		int position = -1;
		public ArrayList<CourseCategoryChildView> courseCategoryChildViews = new ArrayList<CourseCategoryChildView>();
		CourseCategoryGroupData courseCategoryGroupData = null;
	}

	/**
	 * Receives the slot index and the category of a click that carries a non-null category.
	 */
	public interface MyCallBackListener {
		public void onChirdClick(int _chirdIndex,
				AquaCourseCategory _aquaCourseCategory);
	}

	/**
	 * Empties the slot lists and then the record list. Afterwards a click on a remaining slot
	 * finds no record for currGroupIndex and does nothing.
	 */
	public void destroy() {
		Log.info("destroy");
		for (int i = 0; i < myItemViewList.size(); i++) {
			MyItemView myItemView = getMyItemView(i);
			if (myItemView != null
					&& myItemView.courseCategoryChildViews.size() > 0) {
				myItemView.courseCategoryChildViews.clear();
			}
		}
		myItemViewList.clear();
	}
}
