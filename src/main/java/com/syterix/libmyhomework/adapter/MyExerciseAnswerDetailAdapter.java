/*
 * Pager adapter that builds one page per MyExerciseStatus, showing the total answer time, a label
 * that either marks a first-time finish or gives the correction count, and a MyExerciseAnswerView
 * bound to that status. instantiateItem inflates the page, records its child views in a MyItemView
 * keyed by position, and returns the inflated view itself as the page key that isViewFromObject
 * compares against. destroyItem drops the matching record and detaches the view, and destroy
 * clears all records.
 */
package com.syterix.libmyhomework.adapter;

import android.content.Context;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syterix.libmyhomework.R;
import com.syterix.libmyhomework.view.MyExerciseAnswerView;
import com.syterix.mycontrol.viewpager.CopyPagerAdapter;
import com.syterix.mylibaquapaas.assignment.MyExerciseStatus;
import com.syterix.mylibbase.fontsize.ViewUtils;
import com.syterix.mylibprintlog.Logger;

import java.util.ArrayList;

public class MyExerciseAnswerDetailAdapter extends CopyPagerAdapter {
	private static Logger Log = Logger.getLogger(MyExerciseAnswerDetailAdapter.class);

	private Context mContext;
	private ArrayList<MyExerciseStatus> mData;

	private ArrayList<MyItemView> myItemViewList = new ArrayList<>();

	public MyExerciseAnswerDetailAdapter(Context context, ArrayList<MyExerciseStatus> data) {
		mContext = context;
		mData = data;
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
		Log.info("instantiateItem position="+position);
		View view = LayoutInflater.from(mContext).inflate(R.layout.modm_mhw_meap_meada_view, container, false);
		ViewUtils.autoFit(view);

		// An existing record for this position is reused, and its view references are overwritten
		// with the new page's views, so this step never adds a second record for the same
		// position.
		MyItemView myItemView = getMyItemView(position);
		if(myItemView == null){
			myItemView = new MyItemView();
			myItemView.position = position;
			myItemViewList.add(myItemView);
		}

		myItemView.time_tv = (TextView) view.findViewById(R.id.limhw_meapmeada_time_tv);
		myItemView.des_tv = (TextView) view.findViewById(R.id.limhw_meapmeada_des_tv);
		myItemView.myExerciseAnswerView_meav = (MyExerciseAnswerView) view.findViewById(R.id.limhw_meapmeada_myExerciseAnswerView_meav);
		// The list is indexed directly, so position must be below mData.size(); a null entry
		// leaves the page's texts and answer view unfilled.
		myItemView.myExerciseStatus = mData.get(position);
		if (myItemView.myExerciseStatus != null) {
			myItemView.time_tv.setText(formatSecondsToStr(myItemView.myExerciseStatus.getTotalAnswerUseTime()));
			if(myItemView.myExerciseStatus.getIsOnceFinish()){
				myItemView.des_tv.setText("一次正确");
				myItemView.des_tv.setTextColor(0xff3cc2ff);
			}else{
				myItemView.des_tv.setText("订正"+myItemView.myExerciseStatus.getCorrectTimes()+"次正确");
				myItemView.des_tv.setTextColor(0xffef4545);
			}
			myItemView.myExerciseAnswerView_meav.setData(myItemView.myExerciseStatus,false);
		}
		container.addView(view);
		return view;
	}

	/**
	 * Splits the seconds into hours, minutes and seconds, pads each value below 10 with a leading
	 * zero, and leaves out the hour field when it is zero; for example 3725 gives h=1, m=2, s=5
	 * and "01:02:05", while 125 gives "02:05". Zero or negative input returns an empty string.
	 */
	private String formatSecondsToStr(long seconds){
		String time = "";
		if(seconds > 0){
			int h = (int)(seconds/3600);
			int m = (int)((seconds - h*3600)/60);
			int s = (int) ((seconds - h*3600) - m*60);
			if(h > 0){
				time = (h > 9 ? h : "0"+h)+":"+(m > 9 ? m : "0"+m)+":"+(s > 9 ? s : "0"+s);
			}else{
				time = (m > 9 ? m : "0"+m)+":"+(s > 9 ? s : "0"+s);
			}
		}
		return time;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		Log.info("destroyItem position = " + position);
		if (container == null || object == null) {
			return;
		}
		// Only the first record with this position is removed, and the view is detached whether or
		// not a record was found.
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
		Log.info("isViewFromObject");
		return view.equals(object);
	}

	@Override
	public int getItemPosition(Object object) {
		Log.info("getItemPosition");
		// -2: the item is no longer present, so the page gets recreated
		return -2;
	}

	/**
	 * Nothing is saved or restored here, so pages are rebuilt from mData after a restore.
	 */
	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
		Log.info("restoreState");
	}

	@Override
	public Parcelable saveState() {
		Log.info("saveState");
		return null;
	}

	private MyItemView getMyItemView(int position) {
		for (int i = 0; i < myItemViewList.size(); i++) {
			if (position == myItemViewList.get(i).position) {
				return myItemViewList.get(i);
			}
		}
		return null;
	}

	/**
	 * Clears the position records only; pages already added to a container stay attached.
	 */
	public void destroy() {
		Log.info("destroy");
		myItemViewList.clear();
	}

	/**
	 * Per-page record of the child views and the bound status; position stays -1 until
	 * instantiateItem assigns it.
	 */
	public class MyItemView {
		int position = -1;
		TextView time_tv;
		TextView des_tv;
		MyExerciseAnswerView myExerciseAnswerView_meav;
		MyExerciseStatus myExerciseStatus;
	}
}
