/*
 * Builds one list row per course hour, showing the hour's name, its time range and status marks
 * chosen by the current time, the row's skin, ownership and the user's role. The constructor
 * decides the skin once from the category strings and keeps it in a field. Each getView call
 * reuses a cached MyItemView holder, resets every status view, then turns on only the ones that
 * apply. In the default skin, compare_date places now before, inside or after the hour and picks
 * the corner image. In the green skin, the row shows lock, progress pie, watched-check and trial
 * marks instead.
 */
package com.syterix.liblivelecture.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syterix.aqua.appobject.AppUser;
import com.syterix.liblivelecture.R;
import com.syterix.mycontrol.chart.PieChartView;
import com.syterix.mydatatif.wfestif.CourseHour;
import com.syterix.mylibbase.TimeUtil;
import com.syterix.mylibbase.adapter.MyBaseAdapter;
import com.syterix.mylibbase.fontsize.DisplayUtil;
import com.syterix.mylibbase.fontsize.ViewUtils;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;
import com.syterix.unionlogin.aquapass.LearningState;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class CourseHourListAdapter extends MyBaseAdapter<CourseHour> {

	private static Logger Log = Logger.getLogger(CourseHourListAdapter.class);
	/**
	 * May be null; a null user counts as not a teacher for progress rows and shows no lock icon.
	 */
	private AppUser iecsAppUser = null;
	/**
	 * Category strings read only by isGreenSkin in the constructor, so replacing them later does
	 * not change the skin.
	 */
	private String[] category = null;
	private boolean isGreenSkin = false;
	private boolean isOwn = false;
	/**
	 * Only the value 1 lets a locked course hour show the lock icon; any other value ignores
	 * CourseHour.lock.
	 */
	private int bshowCategoryOnebyOne = 0;

	/**
	 * The skin is fixed here for the adapter's whole life, because isGreenSkin runs only once.
	 */
	public CourseHourListAdapter(Context context, List<CourseHour> mList, AppUser iecsAppUser, String[] categorys) {
		super(context, mList);
		this.iecsAppUser = iecsAppUser;
		this.category = categorys;
		isGreenSkin = isGreenSkin();
	}

	/**
	 * Read during getView, so rows already on screen keep their old marks until they are drawn
	 * again.
	 */
	public void setLiveCourseIsOwn(boolean isOwn) {
		this.isOwn = isOwn;
	}

	public void setbshowCategoryOnebyOne(int bshowCategoryOnebyOne) {
		this.bshowCategoryOnebyOne = bshowCategoryOnebyOne;
	}

	@Override
	public View getView(int position, View view, ViewGroup viewGroup) {
		MyItemView iHolder;
		// Sizes and text scaling are set only when a row is first inflated, because a recycled
		// view keeps them.
		if (view == null) {
			// 缓存view不存在时，调用xml文件构造需要显示的view
			view = LayoutInflater.from(mContext).inflate(R.layout.mll_lcap_course_hour_list_item, null);
			iHolder = new MyItemView();
			iHolder.root_ll = (LinearLayout) view.findViewById(R.id.mll_lcap_chli_root_ll);
			iHolder.bottomLine_v = view.findViewById(R.id.mll_lcap_chli_bottomLine_v);
			ViewUtils.setViewLayoutParams(iHolder.bottomLine_v, -1, 1);
			iHolder.countRoot_rl = (RelativeLayout) view.findViewById(R.id.mll_lcap_chli_countRoot_rl);
			iHolder.countRoot_rl.setPadding((int) DisplayUtil.widthpx2px(33), 0, 0, 0);
			ViewUtils.setViewLayoutParams(iHolder.countRoot_rl, -1, 164);
			iHolder.courseHourName_tv = (TextView) view.findViewById(R.id.mll_lcap_chli_courseHourName_tv);
			iHolder.courseHourName_tv.setTextSize(DisplayUtil.px2sp(30));
			iHolder.courseHourTime_tv = (TextView) view.findViewById(R.id.mll_lcap_chli_courseHourTime_tv);
			iHolder.courseHourTime_tv.setTextSize(DisplayUtil.px2sp(26));
			ViewUtils.setViewLayoutParams(iHolder.courseHourTime_tv, -1, -1, new float[] { 0, 20 });
			iHolder.pieChartAndHook_ll = (LinearLayout) view.findViewById(R.id.mll_lcap_chli_pieChartAndHook_ll);
			ViewUtils.setViewLayoutParams(iHolder.pieChartAndHook_ll, -1, -1, new float[] { 10, 0, 33 });
			iHolder.pieChart_pcv = (PieChartView) view.findViewById(R.id.mll_lcap_chli_pieChart_pcv);
			ViewUtils.setViewLayoutParams(iHolder.pieChart_pcv, 34, 34);
			iHolder.pieChart_pcv.setCircleBGColor(Color.WHITE);
			iHolder.pieChart_pcv.setSideLineColor(mContext.getResources().getColor(R.color.chart_item_back_ground));
			iHolder.pieChart_pcv.setSideLineWidth((int) DisplayUtil.heightpx2px(2));
			iHolder.hook_iv = (ImageView) view.findViewById(R.id.mll_lcap_chli_hook_iv);
			ViewUtils.setViewLayoutParams(iHolder.hook_iv, 37, 37, new float[] { 25 });
			iHolder.obliqueBars_iv = (ImageView) view.findViewById(R.id.mll_lcap_chli_obliqueBars_iv);
			ViewUtils.setViewLayoutParams(iHolder.obliqueBars_iv, 110, 110);
			iHolder.shikan_iv = (ImageView) view.findViewById(R.id.mll_lcap_chli_shikan_iv);
			ViewUtils.setViewLayoutParams(iHolder.shikan_iv, 80, 40, new float[] { 0, 15, 21 });
			iHolder.newComment_ll = (LinearLayout) view.findViewById(R.id.mll_lcap_chli_newComment_ll);
			ViewUtils.setViewLayoutParams(iHolder.newComment_ll, -1, -1, new float[] { 10, 0, 33, 11 });
			ImageView newComment_iv = (ImageView) view.findViewById(R.id.mll_lcap_chli_newComment_iv);
			ViewUtils.setViewLayoutParams(newComment_iv, 16, 16, new float[] { 0, 0, 9 });
			TextView newComment_tv = (TextView) view.findViewById(R.id.mll_lcap_chli_newComment_tv);
			newComment_tv.setTextSize(DisplayUtil.px2sp(22));
			iHolder.lock_iv = (ImageView) view.findViewById(R.id.mll_lcap_chli_lock_iv);
			ViewUtils.setViewLayoutParams(iHolder.lock_iv, 40, 40, new float[] { 0, 20, 15 });
			// The holder rides on the view so recycled rows skip the findViewById lookups.
			view.setTag(iHolder);
		} else {
			iHolder = (MyItemView) view.getTag();
		}
		// Recycled rows still show the last item's marks, so every status view is cleared first
		// and the branches below only turn views on.
		iHolder.courseHourName_tv.setText(null);
		iHolder.courseHourTime_tv.setVisibility(View.GONE);
		iHolder.pieChart_pcv.setVisibility(View.INVISIBLE);
		iHolder.pieChart_pcv.clearData();
		iHolder.hook_iv.setVisibility(View.INVISIBLE);
		iHolder.obliqueBars_iv.setVisibility(View.GONE);
		iHolder.newComment_ll.setVisibility(View.GONE);
		iHolder.lock_iv.setVisibility(View.GONE);
		CourseHour courseHour = mData.get(position);
		if (courseHour != null) {
			// Falls back to the course name when the hour has no name of its own; a literal
			// backslash-n in the text becomes a real line break.
			if (!TextUtils.isEmpty(courseHour.courseHourName)) {
				iHolder.courseHourName_tv.setText(courseHour.courseHourName.replace("\\n", "\n"));
				Log.info("courseHour.courseHourName" + courseHour.courseHourName);
			} else {
				iHolder.courseHourName_tv.setText(courseHour.courseName.replace("\\n", "\n"));
				Log.info("courseHour.courseName" + courseHour.courseName);
			}
			// Both dates stay null if parsing fails, which later skips the corner image.
			Date start = null;
			Date end = null;
			try {
				SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				// The start is printed with date and AM/PM marker and the end with time only, so
				// 09:00:00 to 10:30:00 reads as the start text followed by "-10:30".
				SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy.MM.dd aHH:mm");
				SimpleDateFormat sdf3 = new SimpleDateFormat("HH:mm");
				start = sdf1.parse(courseHour.beginTime);
				end = sdf1.parse(courseHour.endTime);
				String timeText = sdf2.format(start);
				String timeText2 = sdf3.format(end);
				// Type 2 hides the time row and lets the name take three lines instead of two.
				if (courseHour.specialCourseType == 2) {
					iHolder.courseHourName_tv.setMaxLines(3);
				} else {
					iHolder.courseHourTime_tv.setText(timeText + "-" + timeText2);
					iHolder.courseHourTime_tv.setVisibility(View.VISIBLE);
					iHolder.courseHourName_tv.setMaxLines(2);
				}
			} catch (ParseException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
			if (!isGreenSkin) {
				// If either time failed to parse, no corner image is shown.
				if (start != null && end != null) {
					int result = compare_date(start, end);
					if (result == 1) {
						if (courseHour.specialCourseType != 2) {
							iHolder.obliqueBars_iv.setVisibility(View.VISIBLE);
							iHolder.obliqueBars_iv.setImageResource(R.drawable.course_content_item_first);
						}
					} else if (result == 0) {
						iHolder.obliqueBars_iv.setVisibility(View.VISIBLE);
						iHolder.obliqueBars_iv.setImageResource(R.drawable.course_content_item_thind);
					} else if (result == -1) {
						iHolder.obliqueBars_iv.setVisibility(View.VISIBLE);
						if (courseHour.specialCourseType == 2) {
							iHolder.obliqueBars_iv.setImageResource(R.drawable.course_content_item_forth);
						} else {
							iHolder.obliqueBars_iv.setImageResource(R.drawable.course_content_item_second);
						}
					}
				}
			} else {
				// Before the hour's bTime, the row gets dimmed colours and no trial mark, and none
				// of the lock or progress marks.
				if (TimeUtil.wfesTifCurrentTimeMillis() < courseHour.bTime) {
					iHolder.shikan_iv.setVisibility(View.GONE);
					iHolder.root_ll.setBackgroundColor(0x30ffffff);
					iHolder.courseHourName_tv.setTextColor(0xff999999);
				} else {
					iHolder.root_ll.setBackgroundColor(mContext.getResources().getColor(R.color.white));
					iHolder.courseHourName_tv.setTextColor(0xff323232);
					// The early return leaves the hook, pie chart and trial mark hidden, so a
					// locked hour shows only the lock.
					if (bshowCategoryOnebyOne == 1 && courseHour.lock) {
						if (iecsAppUser != null && !iecsAppUser.checkIsTeacher()) {
							iHolder.lock_iv.setVisibility(View.VISIBLE);
							iHolder.shikan_iv.setVisibility(View.GONE);
							return view;
						}
					}
					if (isOwn) {
						String jobstr = courseHour.homeworkObjectIDs;
						LearningState learningState = courseHour.learningState;
						// Teachers get only the hook icon; the progress pie below is built only
						// for other users.
						if (iecsAppUser != null && iecsAppUser.checkIsTeacher()) {
							iHolder.hook_iv.setVisibility(View.VISIBLE);
						} else {
							// Defaults of 0 of 1 give an empty pie when there is no homework
							// string.
							int curNum = 0;
							int totalNum = 1;
							iHolder.hook_iv.setVisibility(View.VISIBLE);
							if (!TextUtils.isEmpty(jobstr)) {
								// The comma-separated homework IDs give the total and the user's
								// finished job IDs give the done count, e.g. "a,b,c" with two
								// finished IDs gives curNum 2 and totalNum 3.
								if (jobstr.split(",").length <= 0
										&& (learningState != null && learningState.personalJobOIDs != null && learningState.personalJobOIDs.length >= 1)) {
									curNum = 1;
									totalNum = 1;
									iHolder.pieChart_pcv.setVisibility(View.VISIBLE);
								} else if ((jobstr.split(",").length > 0 || (learningState != null && learningState.personalJobOIDs != null && learningState.personalJobOIDs.length >= 1))
										&& (jobstr.split(",").length > 0 || (learningState != null && learningState.personalJobOIDs != null))) {
									if (jobstr.split(",").length > 0 && (learningState == null || learningState.personalJobOIDs == null)) {
										curNum = 0;
										totalNum = jobstr.split(",").length;
										iHolder.pieChart_pcv.setVisibility(View.VISIBLE);
									} else if (jobstr.split(",").length > 0 && learningState.personalJobOIDs != null) {
										curNum = learningState.personalJobOIDs.length;
										totalNum = jobstr.split(",").length;
										iHolder.pieChart_pcv.setVisibility(View.VISIBLE);
									} else {
										// Reached only when no homework IDs split out of the
										// string and the finished-ID check did not match.
										if (learningState == null) {
											iHolder.pieChart_pcv.setVisibility(View.VISIBLE);
										} else {
											curNum = 0;
											totalNum = 1;
										}
									}
								} else {
									curNum = 0;
									totalNum = 1;
								}
							}
							Log.info("position=" + position + ",curNum=" + curNum + ",totalNum=" + totalNum);
							// Sets the total first, then adds the done count as one coloured
							// slice.
							iHolder.pieChart_pcv.setDataTotle(totalNum);
							iHolder.pieChart_pcv.addData(curNum,
									mContext.getResources().getColor(R.color.chart_item_back_ground));
						}
						// The filled check needs at least 0.667 of the total length watched: 41 of
						// 60 (0.683) passes, 40 of 60 (0.6667) does not. A zero total always gives
						// the empty check.
						if (learningState != null
								&& (learningState.totalLengthOfTime > 0 && (float) learningState.longestWatchTime
										/ (float) learningState.totalLengthOfTime >= 0.667f)) {
							iHolder.hook_iv.setImageResource(R.drawable.course_learning_state);
						} else {
							iHolder.hook_iv.setImageResource(R.drawable.course_learning_state_n);
						}
					}
					// The trial mark shows only for a course the user does not own whose bontrial
					// is exactly "1".
					if (!isOwn && !TextUtils.isEmpty(courseHour.bontrial) && courseHour.bontrial.compareTo("1") == 0) {
						iHolder.shikan_iv.setVisibility(View.VISIBLE);
					} else {
						iHolder.shikan_iv.setVisibility(View.GONE);
					}
				}
			}
		}
		return view;
	}

	/**
	 * Holds the row's child views so getView binds data without looking them up again.
	 */
	private class MyItemView {
		LinearLayout root_ll = null;
		View bottomLine_v = null;
		RelativeLayout countRoot_rl = null;
		TextView courseHourName_tv = null;
		TextView courseHourTime_tv = null;
		LinearLayout pieChartAndHook_ll = null;
		PieChartView pieChart_pcv = null;
		ImageView hook_iv = null;
		ImageView obliqueBars_iv = null;
		ImageView shikan_iv = null;
		LinearLayout newComment_ll = null;
		ImageView lock_iv = null;
	}

	/**
	 * Returns 1 when the hour has not started, -1 when it has ended and 0 while it is running, all
	 * measured against TimeUtil's current time. For example, with now between start and end
	 * neither test fires, so the result is 0.
	 */
	private int compare_date(Date start, Date end) {

		long s_time = TimeUtil.wfesTifCurrentTimeMillis();

		try {
			if (start.getTime() > s_time) {
				return 1;
			}
			if (end.getTime() < s_time) {
				return -1;
			}
			return 0;
		} catch (Exception e) {
			ConfigureLog4J.printStackTrace(e, Log);
		}
		// Returned only if an exception is thrown; getView has no case for 2, so the corner image
		// stays hidden.
		return 2;
	}

	/**
	 * Returns true as soon as any non-empty category equals one of the six listed paths; a null or
	 * empty array gives false.
	 */
	private boolean isGreenSkin() {
		boolean ret = false;
		if (null != category && category.length > 0) {
			for (int i = 0; i < category.length; i++) {
				if (!TextUtils.isEmpty(category[i]) && category[i].compareTo("outofschool/liveroom") == 0
						|| !TextUtils.isEmpty(category[i])
						&& category[i].compareTo("outofschool/liveroom_vip") == 0
						|| !TextUtils.isEmpty(category[i])
						&& category[i].compareTo("outofschool/liveroom_signup") == 0
						|| !TextUtils.isEmpty(category[i])
						&& category[i].compareTo("outofschool/liveroom_xiaoban") == 0
						|| !TextUtils.isEmpty(category[i])
						&& category[i].compareTo("outofschool/liveroom_hexin") == 0
						|| !TextUtils.isEmpty(category[i])
						&& category[i].compareTo("outofschool/listening_learning") == 0) {
					ret = true;
					break;
				}
			}
		}
		Log.info("isGreenSkin ret=" + ret);
		return ret;
	}
}
