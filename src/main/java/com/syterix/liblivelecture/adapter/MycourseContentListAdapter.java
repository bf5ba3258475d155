/*
 * Binds CourseHour entries to list rows, each showing a title, a thumbnail or status image, and
 * optionally a homework pie chart, a learning-state icon and a date/time line. getView builds a
 * MyItemView holder once per inflated row and reuses it through the view tag. On every bind it
 * resets the sizes, padding, visibility and chart data the previous item may have changed. It then
 * picks the styling from isChangeSkin, the optional iecsAppUser's teacher flag, specialCourseType
 * and where the current time falls between bTime and eTime. DateToWeek supplies the weekday label
 * for the time line.
 */
package com.syterix.liblivelecture.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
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
import com.syterix.mylibprintlog.Logger;
import com.syterix.unionlogin.aquapass.LearningState;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class MycourseContentListAdapter extends MyBaseAdapter<CourseHour> {

	private static Logger Log = Logger.getLogger(MycourseContentListAdapter.class);

	/**
	 * Selects the skin: true shows the learning-state icon and, for non-teachers, the homework pie
	 * chart; false hides both and uses the plain row background.
	 */
	private final boolean isChangeSkin;

	public MycourseContentListAdapter(Context context, List<CourseHour> data, boolean isChangeSkin) {
		super(context, data);
		this.isChangeSkin = isChangeSkin;

	}

	/**
	 * View holder cached in the row's tag, so findViewById and the one-time sizing run only when a
	 * row is first inflated.
	 */
	static private class MyItemView {
		public LinearLayout ll_lll_item = null;
		public RelativeLayout rl_lll_item = null;
		public TextView tv_lll_item = null;
		public TextView tv_lll_item_common = null;
		public ImageView iv_mc_item = null;
		public PieChartView chart_item = null;
		public ImageView iv_mc_learning_state = null;
	}

	/**
	 * Only consulted in the skinned branch; while null the row is treated as a non-teacher and
	 * shows the pie chart.
	 */
	AppUser iecsAppUser = null;

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		MyItemView myItemView = null;
		// The sizes, margins and chart colours set here are the same for every item, so they are
		// applied once per inflated row rather than on each bind.
		if (null == convertView) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.mc_content_list_item, null);
			myItemView = new MyItemView();
			myItemView.ll_lll_item = (LinearLayout) convertView.findViewById(R.id.ll_mc_item1);
			myItemView.rl_lll_item = (RelativeLayout) convertView.findViewById(R.id.rl_lll_item11);
			myItemView.tv_lll_item = (TextView) convertView.findViewById(R.id.tv_lll_item11);
			myItemView.tv_lll_item_common = (TextView) convertView.findViewById(R.id.tv_lll_item_common11);
			myItemView.iv_mc_item = (ImageView) convertView.findViewById(R.id.iv_mc_item);
			// A negative scaled top padding shifts the image up by one scaled pixel.
			myItemView.iv_mc_item.setPadding(0, (int) DisplayUtil.heightpx2px(-1), 0, 0);
			myItemView.iv_mc_learning_state = (ImageView) convertView.findViewById(R.id.iv_mc_learning_state);
			myItemView.iv_mc_learning_state.getLayoutParams().width = (int) DisplayUtil.widthpx2px(38);
			myItemView.iv_mc_learning_state.getLayoutParams().height = (int) DisplayUtil.heightpx2px(31);
			FrameLayout.LayoutParams paramsState = (FrameLayout.LayoutParams) myItemView.iv_mc_learning_state.getLayoutParams();
			paramsState.rightMargin = (int) DisplayUtil.widthpx2px(25);
			paramsState.leftMargin = (int) DisplayUtil.widthpx2px(65);
			myItemView.iv_mc_learning_state.setLayoutParams(paramsState);

			myItemView.chart_item = (PieChartView) convertView.findViewById(R.id.chart_item);
			myItemView.chart_item.getLayoutParams().width = (int) DisplayUtil.widthpx2px(24);
			myItemView.chart_item.getLayoutParams().height = (int) DisplayUtil.heightpx2px(24);
			myItemView.chart_item.setPadding((int) DisplayUtil.widthpx2px(5), 0, 0, 0);
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) myItemView.chart_item.getLayoutParams();
			params.rightMargin = (int) DisplayUtil.widthpx2px(90);
			params.leftMargin = (int) DisplayUtil.widthpx2px(5);

			myItemView.chart_item.setLayoutParams(params);
			myItemView.chart_item.setCircleBGColor(Color.WHITE);
			myItemView.chart_item.setSideLineColor(myItemView.chart_item.getResources().getColor(R.color.chart_item_back_ground));
			myItemView.chart_item.setSideLineWidth((int) DisplayUtil.heightpx2px(2));
			convertView.setTag(myItemView);
		} else {
			myItemView = (MyItemView) convertView.getTag();
		}

		// Recycled rows keep whatever the previous item set, so height and padding are reapplied
		// on each bind.
		myItemView.rl_lll_item.getLayoutParams().height = (int) DisplayUtil.heightpx2px(166);
		myItemView.ll_lll_item.setPadding((int) DisplayUtil.widthpx2px(10), (int) DisplayUtil.heightpx2px(5), (int) DisplayUtil.widthpx2px(10), (int) DisplayUtil
				.heightpx2px(5));
		// The first row gets 10 instead of 5 of top padding and the last row 10 of bottom padding;
		// with a single item both checks match and the second wins, giving top 5 and bottom 10.
		if (position == 0) {
			myItemView.ll_lll_item.setPadding((int) DisplayUtil.widthpx2px(10), (int) DisplayUtil.heightpx2px(10), (int) DisplayUtil.widthpx2px(10), (int) DisplayUtil
					.heightpx2px(5));
		}
		if (position == mData.size() - 1) {
			myItemView.ll_lll_item.setPadding((int) DisplayUtil.widthpx2px(10), (int) DisplayUtil.heightpx2px(5), (int) DisplayUtil.widthpx2px(10), (int) DisplayUtil
					.heightpx2px(10));
		}
		myItemView.tv_lll_item.setTextSize(DisplayUtil.px2sp(31));
		myItemView.tv_lll_item.setTextColor(Color.BLACK);
		myItemView.tv_lll_item_common.setTextColor(Color.BLACK);
		// Hidden by default; only the non-special branch below fills it and makes it visible
		// again.
		myItemView.tv_lll_item_common.setVisibility(View.GONE);

		myItemView.iv_mc_item.getLayoutParams().height = (int) DisplayUtil.heightpx2px(98);
		myItemView.iv_mc_item.getLayoutParams().width = (int) DisplayUtil.widthpx2px(98);
		final CourseHour courseHour = mData.get(position);

		// The chart object is reused across items, so old slices must be cleared before
		// setDataTotle and addData rebuild it.
		myItemView.chart_item.clearData();
		String homeworkObjectIDs = null;
		LearningState learningState = null;
		if (isChangeSkin) {
			myItemView.rl_lll_item.setBackgroundResource(R.drawable.lll_tips_dlg_btn_border_bg3_f);
			homeworkObjectIDs = courseHour.homeworkObjectIDs;
			learningState = courseHour.learningState;

			myItemView.iv_mc_learning_state.setImageResource(R.drawable.course_learning_state_n);
			// Teachers see only the learning-state icon, with no thumbnail and no pie chart.
			if (iecsAppUser != null && iecsAppUser.checkIsTeacher()) {
				myItemView.iv_mc_item.setVisibility(View.GONE);
				myItemView.chart_item.setVisibility(View.GONE);
				myItemView.iv_mc_learning_state.setVisibility(View.VISIBLE);
			} else {
				myItemView.iv_mc_item.setVisibility(View.GONE);
				myItemView.chart_item.setVisibility(View.VISIBLE);
				myItemView.iv_mc_learning_state.setVisibility(View.VISIBLE);

				if (homeworkObjectIDs != null) {
					// The total is the number of comma-separated homework IDs and the filled slice
					// is the count of personalJobOIDs. For example "a,b,c" with two personal IDs
					// draws 2 of 3.
					String[] list = homeworkObjectIDs.split(",");

					int numerator = 0;
					int denominator = list.length;

					if (denominator > 0) {
						myItemView.chart_item.setDataTotle(denominator);

						if (learningState != null) {
							Log.info("learningState.personalJobOIDs=" + learningState.personalJobOIDs);
							if (learningState.personalJobOIDs != null)
								Log.info("learningState.personalJobOIDs.length=" + learningState.personalJobOIDs.length);
						}

						if (learningState != null && learningState.personalJobOIDs != null) {
							numerator = learningState.personalJobOIDs.length;
							Log.info("personalJobOIDs.length=" + numerator);
							myItemView.chart_item.addData(numerator, myItemView.chart_item.getResources().getColor(R.color.chart_item_back_ground));
						} else {
							myItemView.chart_item.addData(0, myItemView.chart_item.getResources().getColor(R.color.chart_item_back_ground));
						}

					} else {
						String[] personalJobOIDs = learningState != null ? learningState.personalJobOIDs : null;
						myItemView.chart_item.setDataTotle(1);
						myItemView.chart_item.addData(1, myItemView.chart_item.getResources().getColor(R.color.chart_item_back_ground));
						if (personalJobOIDs != null) {
							if (personalJobOIDs.length < 1) {
								myItemView.chart_item.setVisibility(View.GONE);
							}
						} else {
							myItemView.chart_item.setVisibility(View.GONE);
						}
					}

					// Forces the chart to redraw with the slices just added.
					myItemView.chart_item.invalidate();
				} else {
					// With no homework IDs the chart gets a placeholder full slice but is hidden.
					myItemView.chart_item.setDataTotle(1);
					myItemView.chart_item.addData(1, myItemView.chart_item.getResources().getColor(R.color.chart_item_back_ground));
					myItemView.chart_item.setVisibility(View.GONE);
				}

			}
			if (learningState != null) {
				// The watched ratio decides the icon. 40 of 60 gives 0.667, which reaches 0.66 and
				// shows the learned icon, while 39 of 60 gives 0.65 and does not. The
				// totalLengthOfTime > 0 check keeps a zero length from producing an infinite ratio
				// that would pass.
				if (learningState.totalLengthOfTime > 0 && (float) learningState.longestWatchTime / (float) learningState.totalLengthOfTime >= 0.66F) {
					myItemView.iv_mc_learning_state.setImageResource(R.drawable.course_learning_state);
				} else {
					myItemView.iv_mc_learning_state.setImageResource(R.drawable.course_learning_state_n);
				}
			} else {
				myItemView.iv_mc_learning_state.setImageResource(R.drawable.course_learning_state_n);
			}
		} else {
			// Unskinned rows still get a placeholder chart so its state is consistent, but chart
			// and state icon are hidden.
			myItemView.chart_item.setDataTotle(1);
			myItemView.chart_item.addData(1, myItemView.chart_item.getResources().getColor(R.color.chart_item_back_ground));
			myItemView.chart_item.setVisibility(View.GONE);

			myItemView.iv_mc_learning_state.setVisibility(View.GONE);
			myItemView.rl_lll_item.setBackgroundResource(R.drawable.lll_tips_dlg_btn_border_bg3);
		}

		// The date and time are separated by two spaces so split("  ") yields [date, "HH:mm:ss"].
		// For example, a begin time of 09:30 gives BDate[1] = "09:30:00".
		final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年M月d日  HH:mm:ss");
		final Date eDate = new Date(courseHour.eTime);
		final Date bDate = new Date(courseHour.bTime);
		String EDateStr = dateFormat.format(eDate);
		String[] EDate = EDateStr.split("  ");
		String BDateStr = dateFormat.format(bDate);
		String[] BDate = BDateStr.split("  ");
		// The first two characters of "HH:mm:ss" are the 24-hour begin hour, which later picks the
		// morning or afternoon label.
		int bHour = Integer.parseInt(BDate[1].substring(0, 2));
		// Type 2 rows show a three-line, vertically centred title and no date line.
		if (courseHour.specialCourseType == 2) {
			myItemView.tv_lll_item.setPadding((int) DisplayUtil.widthpx2px(30), 0, (int) DisplayUtil.widthpx2px(120), 0);
			myItemView.tv_lll_item.setLines(3);
			myItemView.tv_lll_item.setGravity(android.view.Gravity.CENTER_VERTICAL);

			if (courseHour.courseHourName != null && courseHour.courseHourName.length() > 0) {
				// Literal backslash-n sequences in the name become real line breaks. The course
				// name is the fallback when the hour name is null or empty.
				myItemView.tv_lll_item.setText(courseHour.courseHourName.replace("\\n", "\n"));
				Log.info("courseHour.courseHourName" + courseHour.courseHourName);
			} else {
				myItemView.tv_lll_item.setText(courseHour.courseName.replace("\\n", "\n"));
				Log.info("courseHour.courseName" + courseHour.courseName);
			}

			// Before bTime the row is greyed with the feature colour and no chart or state icon.
			// After eTime it shows the finished image. In between it shows no image.
			if (TimeUtil.wfesTifCurrentTimeMillis() < courseHour.bTime) {
				myItemView.iv_mc_item.setImageBitmap(null);
				myItemView.chart_item.setVisibility(View.GONE);
				myItemView.iv_mc_learning_state.setVisibility(View.GONE);
				myItemView.rl_lll_item.setBackgroundResource(R.drawable.lll_tips_bg_border);
				myItemView.tv_lll_item.setTextColor(mContext.getResources().getColorStateList(R.color.text_feature_color));
			} else if (TimeUtil.wfesTifCurrentTimeMillis() > courseHour.eTime) {
				myItemView.iv_mc_item.setImageResource(R.drawable.course_content_item_forth);
			} else {
				myItemView.iv_mc_item.setImageBitmap(null);
			}
		} else {
			// Ordinary rows use a two-line, top-aligned title plus the visible date line below it.
			myItemView.tv_lll_item.setPadding((int) DisplayUtil.widthpx2px(30), 0, (int) DisplayUtil.widthpx2px(120), 0);
			myItemView.tv_lll_item.setLines(2);
			myItemView.tv_lll_item.setGravity(android.view.Gravity.TOP);

			myItemView.tv_lll_item_common.setTextSize(DisplayUtil.px2sp(31));
			myItemView.tv_lll_item_common.setPadding((int) DisplayUtil.widthpx2px(30), 0, (int) DisplayUtil.widthpx2px(120), 0);

			if (courseHour.courseHourName != null && courseHour.courseHourName.length() > 0) {
				myItemView.tv_lll_item.setText(courseHour.courseHourName.replace("\\n", "\n"));
			} else {
				myItemView.tv_lll_item.setText(courseHour.courseName.replace("\\n", "\n"));
			}
			// The label combines the end date, its weekday, a morning/afternoon marker chosen by
			// the begin hour, and the begin-end times. For example, end "2024年3月5日  11:00:00"
			// gives "3月5日" from substring(5, 10) after trimming, plus the weekday and
			// "09:30-11:00".
			if (bHour >= 12) {

				myItemView.tv_lll_item_common.setText(EDateStr.substring(5, 10).trim() + " " + DateToWeek(eDate) + " 下午 "
						+ BDate[1].substring(0, 5) + "-" + EDate[1].substring(0, 5));
			} else {

				myItemView.tv_lll_item_common.setText(EDateStr.substring(5, 10).trim() + " " + DateToWeek(eDate) + " 上午 "
						+ BDate[1].substring(0, 5) + "-" + EDate[1].substring(0, 5));
			}

			myItemView.tv_lll_item_common.setVisibility(View.VISIBLE);
			// Each phase (not started, ended, in progress) gets its own thumbnail; before the
			// start, chart and state icon are also hidden.
			if (TimeUtil.wfesTifCurrentTimeMillis() < courseHour.bTime) {
				myItemView.chart_item.setVisibility(View.GONE);
				myItemView.iv_mc_learning_state.setVisibility(View.GONE);
				myItemView.iv_mc_item.setImageResource(R.drawable.course_content_item_first);
			} else if (TimeUtil.wfesTifCurrentTimeMillis() > courseHour.eTime) {
				myItemView.iv_mc_item.setImageResource(R.drawable.course_content_item_second);
			} else {
				myItemView.iv_mc_item.setImageResource(R.drawable.course_content_item_thind);
			}
		}

		return convertView;
	}

	/**
	 * Returns a weekday label, or an empty string for a null date.
	 */
	private static String DateToWeek(Date datetime) {
		if (datetime != null) {
			String[] weekDays = { "周日", "周一", "周二", "周三", "周四", "周五", "周六" };
			Calendar cal = Calendar.getInstance(); // 获得一个日历
			cal.setTime(datetime);

			// DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so subtracting 1 gives indexes 0
			// to 6 into weekDays, which starts on Sunday.
			int w = cal.get(Calendar.DAY_OF_WEEK) - 1; // 指示一个星期中的某天。

			if (w < 0)
				w = 0;
			return weekDays[w];
		} else {
			return "";
		}
	}

}
