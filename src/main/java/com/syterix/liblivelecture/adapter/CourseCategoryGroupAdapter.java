/*
 * Feeds a pager in which each page shows up to eight course-category child views filled from one
 * CourseCategoryGroupData. instantiateItem inflates a page, binds each child slot to the entry at
 * the same index and records the page's views in a MyItemView kept in myItemViewList by position;
 * destroyItem drops that record. A click on a child moves the selection within the group at
 * currGroupIndex, so the caller must keep that index in step with the visible page, and then hands
 * the category to MyCallBackListener. changeChildViewStatus re-applies the group's display mode to
 * one recorded page or to all of them.
 */
package com.syterix.liblivelecture.adapter;

import android.content.Context;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.syterix.aqua.appobject.AppUser;
import com.syterix.liblivelecture.R;
import com.syterix.liblivelecture.data.CourseCategoryGroupData;
import com.syterix.liblivelecture.view.CourseCategoryChildView;
import com.syterix.mycontrol.viewpager.CopyPagerAdapter;
import com.syterix.mydatatif.aquatif.AquaCourseCategory;
import com.syterix.mylibprintlog.Logger;

import java.util.ArrayList;

public class CourseCategoryGroupAdapter extends CopyPagerAdapter{
	private static Logger Log = Logger.getLogger(CourseCategoryGroupAdapter.class);
	
	private Context mContext = null;
	private ArrayList<CourseCategoryGroupData> mData = null;
	/**
	 * Read only while binding an empty slot, so it affects pages created after it is set.
	 */
	private boolean ischildViewRoot_ll1Display = false;
	public void setchildViewRoot_ll1Visibility(boolean ischildViewRoot_ll1Display){
		this.ischildViewRoot_ll1Display = ischildViewRoot_ll1Display;
	}
	/**
	 * One record for each live page, looked up by a linear search on position.
	 */
	private ArrayList<MyItemView> myItemViewList = new ArrayList<>();
	/**
	 * Views of one page, kept so selection and display mode can be changed later without inflating
	 * the page again.
	 */
	public class MyItemView {
		/**
		 * Stays -1 until instantiateItem sets the page position.
		 */
		int position = -1;
		public LinearLayout childViewRoot_ll0 = null;
		public LinearLayout childViewRoot_ll1 = null;
		public ArrayList<CourseCategoryChildView> courseCategoryChildViews = new ArrayList<>();
		CourseCategoryGroupData courseCategoryGroupData = null;
	}
	/**
	 * Page whose selection a click updates; the clicked page's own position is not used.
	 */
	private int currGroupIndex = 0;
	public void setCurrGroupIndex(int currGroupIndex){
		this.currGroupIndex = currGroupIndex;
	}
	private AppUser iecsAppUser = null;
	
	public interface MyCallBackListener{
		void onChirdClick(AquaCourseCategory _aquaCourseCategory);
	}
	private MyCallBackListener myCallBackListener = null;
	
	public CourseCategoryGroupAdapter(Context _context, ArrayList<CourseCategoryGroupData> _data, MyCallBackListener _myCallBackListener, AppUser _iecsAppUser){
		mContext = _context;
		mData = _data;
		myCallBackListener = _myCallBackListener;
		iecsAppUser = _iecsAppUser;
	}
	
	@Override
	public int getCount() {
		// A null list and an empty list both give zero pages.
		if(mData != null && mData.size() > 0){
			return mData.size();
		}else{
			return 0;
		}
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Log.info("instantiateItem position=" + position);
		View view = LayoutInflater.from(mContext).inflate(R.layout.mll_lcap_course_category_group_view, container, false);
		
		// A page recreated at the same position reuses its record; the child list is cleared so it
		// holds only the views of the new layout.
		MyItemView _myItemView = getMyItemView(position);
		if(_myItemView == null){
			_myItemView = new MyItemView();
			_myItemView.position = position;
			myItemViewList.add(_myItemView);
		}
		_myItemView.courseCategoryChildViews.clear();
		
		_myItemView.childViewRoot_ll0 = (LinearLayout) view.findViewById(R.id.mll_lcap_ccgv_childViewRoot_ll0);
		
		_myItemView.childViewRoot_ll1 = (LinearLayout) view.findViewById(R.id.mll_lcap_ccgv_childViewRoot_ll1);
		
		CourseCategoryChildView cccv = null;
		
		// The order of these adds makes slot i match entry i of courseCategoryChildData, giving
		// slots 0 to 7.
		cccv = (CourseCategoryChildView) view.findViewById(R.id.mll_lcap_ccgv_childView_cccv0);
		_myItemView.courseCategoryChildViews.add(cccv);
		
		cccv = (CourseCategoryChildView) view.findViewById(R.id.mll_lcap_ccgv_childView_cccv1);
		_myItemView.courseCategoryChildViews.add(cccv);
		
		cccv = (CourseCategoryChildView) view.findViewById(R.id.mll_lcap_ccgv_childView_cccv2);
		_myItemView.courseCategoryChildViews.add(cccv);
		
		cccv = (CourseCategoryChildView) view.findViewById(R.id.mll_lcap_ccgv_childView_cccv3);
		_myItemView.courseCategoryChildViews.add(cccv);
		
		cccv = (CourseCategoryChildView) view.findViewById(R.id.mll_lcap_ccgv_childView_cccv4);
		_myItemView.courseCategoryChildViews.add(cccv);
		
		cccv = (CourseCategoryChildView) view.findViewById(R.id.mll_lcap_ccgv_childView_cccv5);
		_myItemView.courseCategoryChildViews.add(cccv);
		
		cccv = (CourseCategoryChildView) view.findViewById(R.id.mll_lcap_ccgv_childView_cccv6);
		_myItemView.courseCategoryChildViews.add(cccv);
		
		cccv = (CourseCategoryChildView) view.findViewById(R.id.mll_lcap_ccgv_childView_cccv7);
		_myItemView.courseCategoryChildViews.add(cccv);
		
		// getCount keeps positions below the list size, so this index is in range.
		_myItemView.courseCategoryGroupData = mData.get(position);
		for(int i = 0; i < _myItemView.courseCategoryChildViews.size(); i++){
			cccv = _myItemView.courseCategoryChildViews.get(i);
			cccv.initSize(CourseCategoryChildView.SizeType.medium);
			// Slot i gets data only if the group has more than i entries and entry i is not null;
			// with five entries, slots 0 to 4 are bound and slots 5 to 7 are empty.
			if(_myItemView.courseCategoryGroupData != null && _myItemView.courseCategoryGroupData.courseCategoryChildData.size()>0&& _myItemView.courseCategoryGroupData.courseCategoryChildData.size() > i && _myItemView.courseCategoryGroupData.courseCategoryChildData.get(i)!=null){
				// The selection comes from the data object, so it survives the page being rebuilt.
				if(_myItemView.courseCategoryGroupData.selectChildIndex == i){
					cccv.setSelectStatus(true);
				}else{
					cccv.setSelectStatus(false);
				}
				cccv.setData(_myItemView.courseCategoryGroupData.courseCategoryChildData.get(i), i, _myItemView.courseCategoryGroupData.bshowCategoryOnebyOne,iecsAppUser);
				cccv.setOnCallBackListener(new CourseCategoryChildView.OnCallBackListener() {
					@Override
					public void itemClick(int _index, AquaCourseCategory _aquaCourseCategory) {
						Log.info("itemClick _aquaCourseCategory=" + _aquaCourseCategory + "; _index=" + _index);
						// Looks up currGroupIndex rather than this page's position; if the caller
						// has not updated it, the selection of another page changes.
						MyItemView _myItemView = getMyItemView(currGroupIndex);
						if(_myItemView != null){
							// The old selection is cleared only when its index lies within the
							// slots; an index of -1 clears nothing.
							if(_myItemView.courseCategoryChildViews.size() > 0 
									&& _myItemView.courseCategoryChildViews.size() > _myItemView.courseCategoryGroupData.selectChildIndex 
									&& _myItemView.courseCategoryGroupData.selectChildIndex >= 0){
								_myItemView.courseCategoryChildViews.get(_myItemView.courseCategoryGroupData.selectChildIndex).setSelectStatus(false);
							}
							// Stored in the shared data object so instantiateItem restores it when
							// the page is rebuilt.
							_myItemView.courseCategoryGroupData.selectChildIndex = _index;
							if(_myItemView.courseCategoryChildViews.size() > 0 
									&& _myItemView.courseCategoryChildViews.size() > _index 
									&& _index >= 0){
								_myItemView.courseCategoryChildViews.get(_index).setSelectStatus(true);
							}
							// The listener is called only with a non-null category.
							if(_aquaCourseCategory != null && myCallBackListener != null){
								myCallBackListener.onChirdClick(_aquaCourseCategory);
							}
						}
					}
				});
			}else{
				// An empty slot gets index -1 and no click listener. Any empty slot also applies
				// the flag to childViewRoot_ll1, so with the flag false a group with fewer than
				// eight entries hides it.
				cccv.setData(null, -1, _myItemView.courseCategoryGroupData.bshowCategoryOnebyOne,iecsAppUser);
				cccv.setOnCallBackListener(null);
				if(ischildViewRoot_ll1Display){
					_myItemView.childViewRoot_ll1.setVisibility(View.VISIBLE);
				}else{
					_myItemView.childViewRoot_ll1.setVisibility(View.GONE);
				}
			}
		}
		
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		Log.info("destroyItem position = " + position);
		if (container == null || object == null) {
			return;
		}
		// Only the first record with this position is removed; the break stops the loop right
		// after the removal shifts the list.
		for(int i = 0; i < myItemViewList.size(); i++){
			MyItemView _myItemView = myItemViewList.get(i);
			if(_myItemView != null){
				if(_myItemView.position == position){
					myItemViewList.remove(i);
					break;
				}
			}
		}
		View view = (View) object;
		container.removeView(view);
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		Log.info("isViewFromObject");
		// The page object handed to the pager is the inflated view itself, so identity is plain
		// equality.
		return arg0.equals(arg1);
	}

	@Override
	public int getItemPosition(Object object) {
		Log.info("getItemPosition");
		return -2;
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
		Log.info("restoreState");
	}

	@Override
	public Parcelable saveState() {
		Log.info("saveState");
		// No state is saved, and restoreState ignores what it is given.
		return null;
	}

	@Override
	public void startUpdate(View container) {
		Log.info("startUpdate");
	}

	@Override
	public void finishUpdate(View container) {
		Log.info("finishUpdate");
	}
	
	/**
	 * Returns null when no live page has this position.
	 */
	public MyItemView getMyItemView(int _position){
		MyItemView result = null;
		for(int i = 0; i < myItemViewList.size(); i++){
			if(_position == myItemViewList.get(i).position){
				result = myItemViewList.get(i);
				break;
			}
		}
		return result;
	}
	
	public void changeChildViewStatus(int flag){
		Log.info("changeChildViewStatus flag=" + flag);
		// A flag of zero or more selects that single position, and a position with no record does
		// nothing; a negative flag applies the change to every recorded page.
		if(flag >= 0){
			MyItemView _MyItemView = getMyItemView(flag);
			setChildViewStatusByMyItemView(_MyItemView);
		}else{
			for(int i = 0; i< myItemViewList.size(); i++){
				MyItemView _MyItemView = myItemViewList.get(i);
				setChildViewStatusByMyItemView(_MyItemView);
			}
		}
	}
	
	private void setChildViewStatusByMyItemView(MyItemView _MyItemView){
		Log.info("setChildViewStatusByMyItemView _myItemView=" + _MyItemView);

		if(_MyItemView!= null && _MyItemView.courseCategoryChildViews.size() > 0){
			for(int n = 0; n < _MyItemView.courseCategoryChildViews.size(); n++){
				CourseCategoryChildView cccv = _MyItemView.courseCategoryChildViews.get(n);
				if(cccv != null){
					// Each child view takes the group's display-mode flag from its page's data
					// object.
					cccv.setStatus(_MyItemView.courseCategoryGroupData.bshowCategoryOnebyOne);
				}
			}
		}
	}

	public void destroy(){
		Log.info("destroy");
		for(int i = 0; i < myItemViewList.size(); i++){
			MyItemView _myItemView = getMyItemView(i);
			if(_myItemView != null && _myItemView.courseCategoryChildViews.size() > 0){
				_myItemView.courseCategoryChildViews.clear();
			}
		}
		// With all records gone, getMyItemView returns null until pages are created again.
		myItemViewList.clear();
	}

}
