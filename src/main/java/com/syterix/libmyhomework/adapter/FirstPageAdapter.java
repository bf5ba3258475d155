/*
 * Turns a list of FirstPageData entries into RecyclerView rows, each showing one MyHomework as a
 * card. onBindViewHolder looks up the entry and the one before it, then hands both to
 * NormalViewHolder.setData. setData fills the date header, the deadline line, the progress figures
 * for the current phase, a face icon and the extra exercise panels. Clicks on a card or its panels
 * go to the CallBackListener set with setCallBackListener. Private helpers turn the server's date
 * strings and second counts into the Chinese display texts.
 */
package com.syterix.libmyhomework.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syterix.libmyhomework.R;
import com.syterix.libmyhomework.data.FirstPageData;
import com.syterix.mylibaquapaas.AquaPaas;
import com.syterix.mylibaquapaas.assignment.MyHomework;
import com.syterix.mylibaquapaas.assignment.MyHomeworkPhase;
import com.syterix.mylibbase.fontsize.DisplayUtil;
import com.syterix.mylibbase.fontsize.ViewUtils;
import com.syterix.mylibprintlog.Logger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class FirstPageAdapter extends RecyclerView.Adapter {
	private final static Logger Log = Logger.getLogger(FirstPageAdapter.class);

	/**
	 * Used only to get a LayoutInflater when rows are created.
	 */
	private Context context = null;

	/**
	 * The caller's list is held by reference, not copied, so the adapter reads whatever that list
	 * holds when RecyclerView asks for counts or bindings.
	 */
	private ArrayList<FirstPageData> data = null;
	/**
	 * May stay null; every click handler checks it before calling, so clicks do nothing until a
	 * listener is set.
	 */
	private CallBackListener callBackListener = null;

	public FirstPageAdapter(Context c, ArrayList<FirstPageData> d) {
		context = c;

		data = d;
	}

	/**
	 * Can be called before or after rows are bound, because the click handlers read this field
	 * when the click happens, not when they are attached.
	 */
	public void setCallBackListener(CallBackListener l) {
		callBackListener = l;
	}

	@Override
	public int getItemCount() {
		// A null list and an empty list both give 0 rows.
		if (data != null && data.size() > 0) {
			return data.size();
		} else {
			return 0;
		}
	}

	@Override
	public int getItemViewType(int position) {
		// Stays -1 when the position has no entry (null list or out of range), so
		// onCreateViewHolder creates no holder for it.
		int viewType = -1;

		FirstPageData fpdata = getItemData(position);
		if (fpdata != null) {
			viewType = fpdata.getViewType();
		}

		return viewType;
	}

	/**
	 * Returns null instead of throwing for a negative position or one past the end;
	 * onBindViewHolder relies on this for position - 1 as well.
	 */
	private FirstPageData getItemData(int position) {
		FirstPageData itemData = null;
		if (data != null && data.size() > 0) {
			if (position >= 0 && position < data.size()) {
				itemData = data.get(position);
			}
		}

		return itemData;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
			int viewType) {
		RecyclerView.ViewHolder holder = null;
		// only view type 0 (a homework item) is supported
		if (viewType == 0) {
			View view = LayoutInflater.from(context).inflate(
					R.layout.modm_mhw_fp_list_item, parent, false);
			holder = new NormalViewHolder(view);
		}
		return holder;
	}

	/**
	 * Holds the views of one card and rebinds them each time RecyclerView reuses the row, so every
	 * branch of setData must set visibility and text again instead of relying on defaults.
	 */
	private class NormalViewHolder extends RecyclerView.ViewHolder {
		/**
		 * The homework last bound to this row; the click listeners read it when clicked, so a
		 * reused row always reports its current item.
		 */
		MyHomework myHomework = null;

		TextView date_tv = null;
		LinearLayout contentRoot_ll = null;
		ImageView c1ClockIcon_iv = null;
		TextView c1Time_tv = null;
		TextView c2Tip1_tv = null;
		TextView c2Tip2_tv = null;
		ImageView c2LianIcon_iv = null;
		TextView c2Name_tv = null;
		RelativeLayout c3Root_rl = null;
		LinearLayout c3CompleteStatus_ll = null;
		TextView c3CompleteStatus_tv = null;
		TextView c3Time_tv = null;
		TextView c3NameTime_tv = null;
		LinearLayout otherLxRoot_ll = null;
		RelativeLayout gglxRoot_rl = null;
		ImageView gglxBg_iv = null;
		TextView gglxTip_tv = null;
		RelativeLayout tzlxRoot_rl = null;
		TextView tzlxTip_tv = null;
		ImageView c1XingBg_iv = null;

		/**
		 * Looks up every child view once and applies fixed sizes, paddings and text sizes through
		 * DisplayUtil and ViewUtils; views kept in fields are the ones setData changes later, the
		 * rest are only sized here.
		 */
		NormalViewHolder(View view) {
			super(view);

			date_tv = (TextView) view.findViewById(R.id.limhw_fpli_date_tv);
			date_tv.setTextSize(DisplayUtil.px2sp(26));
			contentRoot_ll = (LinearLayout) view
					.findViewById(R.id.limhw_fpli_contentRoot_ll);
			LinearLayout c1Root_ll = (LinearLayout) view
					.findViewById(R.id.limhw_fpli_c1Root_ll);
			ViewUtils.setViewLayoutParams(c1Root_ll,
					LinearLayout.LayoutParams.MATCH_PARENT, 50);
			c1Root_ll.setPadding((int) DisplayUtil.widthpx2px(15), 0,
					(int) DisplayUtil.widthpx2px(15), 0);
			RelativeLayout c1Root_rl = (RelativeLayout) view
					.findViewById(R.id.limhw_fpli_c1Root_rl);
			ViewUtils.setViewLayoutParams(c1Root_rl,
					LinearLayout.LayoutParams.MATCH_PARENT, 49);
			ImageView c1Subject_iv = (ImageView) view
					.findViewById(R.id.limhw_fpli_c1Subject_iv);
			ViewUtils.setViewLayoutParams(c1Subject_iv, 32, 32);
			ImageView c1MyHomeworkType_iv = (ImageView) view
					.findViewById(R.id.limhw_fpli_c1MyHomeworkType_iv);
			ViewUtils.setViewLayoutParams(c1MyHomeworkType_iv, 134, 34);
			c1ClockIcon_iv = (ImageView) view
					.findViewById(R.id.limhw_fpli_c1ClockIcon_iv);
			ViewUtils.setViewLayoutParams(c1ClockIcon_iv, 20, 20, new float[] {
					0, 0, 5 });
			c1Time_tv = (TextView) view.findViewById(R.id.limhw_fpli_c1Time_tv);
			c1Time_tv.setTextSize(DisplayUtil.px2sp(22));
			View c1Line_v = view.findViewById(R.id.limhw_fpli_c1Line_v);
			ViewUtils.setViewLayoutParams(c1Line_v,
					LinearLayout.LayoutParams.MATCH_PARENT, 1);
			RelativeLayout c2Root_rl = (RelativeLayout) view
					.findViewById(R.id.limhw_fpli_c2Root_rl);
			ViewUtils.setViewLayoutParams(c2Root_rl,
					LinearLayout.LayoutParams.MATCH_PARENT, 100);
			c2Root_rl.setPadding((int) DisplayUtil.widthpx2px(15), 0,
					(int) DisplayUtil.widthpx2px(15), 0);
			c2Tip1_tv = (TextView) view.findViewById(R.id.limhw_fpli_c2Tip1_tv);
			c2Tip1_tv.setTextSize(DisplayUtil.px2sp(27));
			c2Tip2_tv = (TextView) view.findViewById(R.id.limhw_fpli_c2Tip2_tv);
			c2Tip2_tv.setTextSize(DisplayUtil.px2sp(46));
			c2LianIcon_iv = (ImageView) view
					.findViewById(R.id.limhw_fpli_c2LianIcon_iv);
			ViewUtils.setViewLayoutParams(c2LianIcon_iv, 60, 60, new float[] { 7 });
			c2Name_tv = (TextView) view.findViewById(R.id.limhw_fpli_c2Name_tv);
			c2Name_tv.setTextSize(DisplayUtil.px2sp(36));

			c3Root_rl = (RelativeLayout) view
					.findViewById(R.id.limhw_fpli_c3Root_rl);
			ViewUtils.setViewLayoutParams(c3Root_rl,
					LinearLayout.LayoutParams.MATCH_PARENT, 36, new float[] { 0,
							0, 0, 52 });
			c3Root_rl.setPadding((int) DisplayUtil.widthpx2px(15), 0,
					(int) DisplayUtil.widthpx2px(15), 0);
			c3CompleteStatus_ll = (LinearLayout) view
					.findViewById(R.id.limhw_fpli_c3CompleteStatus_ll);
			c3CompleteStatus_tv = (TextView) view
					.findViewById(R.id.limhw_fpli_c3CompleteStatus_tv);
			ViewUtils.setViewLayoutParams(c3CompleteStatus_tv,
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT, new float[] { 10, 0,
							10 });
			c3CompleteStatus_tv.setTextSize(DisplayUtil.px2sp(22));
			View c3Line_v = view.findViewById(R.id.limhw_fpli_c3Line_v);
			ViewUtils.setViewLayoutParams(c3Line_v, 1, 28);
			c3Time_tv = (TextView) view.findViewById(R.id.limhw_fpli_c3Time_tv);
			ViewUtils.setViewLayoutParams(c3Time_tv,
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT, new float[] { 10, 0,
							10 });
			c3Time_tv.setTextSize(DisplayUtil.px2sp(22));
			c3NameTime_tv = (TextView) view
					.findViewById(R.id.limhw_fpli_c3NameTime_tv);
			c3NameTime_tv.setTextSize(DisplayUtil.px2sp(22));
			otherLxRoot_ll = (LinearLayout) view
					.findViewById(R.id.limhw_fpli_otherLxRoot_ll);
			View otherLxTopLine_v = view
					.findViewById(R.id.limhw_fpli_otherLxTopLine_v);
			ViewUtils.setViewLayoutParams(otherLxTopLine_v,
					LinearLayout.LayoutParams.MATCH_PARENT, 1);
			gglxRoot_rl = (RelativeLayout) view
					.findViewById(R.id.limhw_fpli_gglxRoot_rl);
			ViewUtils.setViewLayoutParams(gglxRoot_rl,
					LinearLayout.LayoutParams.MATCH_PARENT, 139);
			gglxRoot_rl.setPadding((int) DisplayUtil.widthpx2px(2),
					(int) DisplayUtil.heightpx2px(2),
					(int) DisplayUtil.widthpx2px(2),
					(int) DisplayUtil.heightpx2px(2));
			gglxBg_iv = (ImageView) view.findViewById(R.id.limhw_fpli_gglxBg_iv);
			ViewUtils.setViewLayoutParams(gglxBg_iv,
					LinearLayout.LayoutParams.MATCH_PARENT, 137);
			gglxTip_tv = (TextView) view.findViewById(R.id.limhw_fpli_gglxTip_tv);
			ViewUtils.setViewLayoutParams(gglxTip_tv,
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT, new float[] { 0, 0,
							11, 13 });
			gglxTip_tv.setTextSize(DisplayUtil.px2sp(20));
			gglxTip_tv.setPadding((int) DisplayUtil.widthpx2px(8),
					(int) DisplayUtil.heightpx2px(10),
					(int) DisplayUtil.widthpx2px(8),
					(int) DisplayUtil.heightpx2px(10));
			tzlxRoot_rl = (RelativeLayout) view
					.findViewById(R.id.limhw_fpli_tzlxRoot_rl);
			ViewUtils.setViewLayoutParams(tzlxRoot_rl,
					LinearLayout.LayoutParams.MATCH_PARENT, 137);
			tzlxRoot_rl.setPadding((int) DisplayUtil.widthpx2px(2),
					(int) DisplayUtil.heightpx2px(2),
					(int) DisplayUtil.widthpx2px(2),
					(int) DisplayUtil.heightpx2px(2));
			ImageView tzlxBg_iv = (ImageView) view
					.findViewById(R.id.limhw_fpli_tzlxBg_iv);
			ViewUtils.setViewLayoutParams(tzlxBg_iv,
					LinearLayout.LayoutParams.MATCH_PARENT, 135);
			tzlxTip_tv = (TextView) view.findViewById(R.id.limhw_fpli_tzlxTip_tv);
			ViewUtils.setViewLayoutParams(tzlxTip_tv,
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT, new float[] { 0, 0,
							11, 13 });
			tzlxTip_tv.setTextSize(DisplayUtil.px2sp(20));
			tzlxTip_tv.setPadding((int) DisplayUtil.widthpx2px(8),
					(int) DisplayUtil.heightpx2px(10),
					(int) DisplayUtil.widthpx2px(8),
					(int) DisplayUtil.heightpx2px(10));

			c1XingBg_iv = (ImageView) view.findViewById(R.id.limhw_fpli_c1XingBg_iv);
			ViewUtils.setViewLayoutParams(c1XingBg_iv, 72, 69);
		}

		private void setData(MyHomework hw, MyHomework lastHw) {
			myHomework = hw;

			if (myHomework != null) {
				// Both dates go through the same formatter, so two items match exactly when month,
				// day and weekday text are equal.
				String currentDateStr = formatStrDateToMMddWeekStr(myHomework.publish_time);
				String lastDateStr = "";
				if (lastHw != null) {
					lastDateStr = formatStrDateToMMddWeekStr(lastHw.publish_time);
				}
				// the date header is shown only when the day differs from the previous item
				if (!TextUtils.isEmpty(lastDateStr)
						&& lastDateStr.compareTo(currentDateStr) == 0) {
					// A matching date collapses the header to height 40 with no text; otherwise it
					// gets height 71 and shows the formatted day. With no previous item
					// lastDateStr stays empty, so the first row always shows its date.
					ViewUtils.setViewLayoutParams(date_tv,
							LinearLayout.LayoutParams.MATCH_PARENT, 40, new float[] {
									0, 0, 0, 0 });
					date_tv.setText(null);
				} else {
					ViewUtils.setViewLayoutParams(date_tv,
							LinearLayout.LayoutParams.MATCH_PARENT, 71, new float[] {
									0, 0, 0, 13 });
					date_tv.setText(currentDateStr);
				}

				// Only a non-empty latest_finish_time triggers the remaining-time check; in all
				// three of its cases the clock icon is hidden. Example: 90000 seconds left gives
				// "剩余 2天", since formatSecondsToStr rounds the days up for remaining time.
				if (!TextUtils.isEmpty(myHomework.latest_finish_time)) {
					long remainTime = myHomework.getRemainTime();
					if (remainTime < 0) {
						c1ClockIcon_iv.setVisibility(View.GONE);
						c1Time_tv.setVisibility(View.VISIBLE);
						c1Time_tv.setText("已超时");
					} else if (remainTime == 0) {
						c1ClockIcon_iv.setVisibility(View.GONE);
						c1Time_tv.setVisibility(View.GONE);
					} else {
						c1ClockIcon_iv.setVisibility(View.GONE);
						c1Time_tv.setVisibility(View.VISIBLE);
						c1Time_tv.setText("剩余 "
								+ formatSecondsToStr(remainTime, true));
					}
				} else {
					// No deadline string: the clock icon and the fixed no-limit text are both
					// shown.
					c1ClockIcon_iv.setVisibility(View.VISIBLE);
					c1Time_tv.setVisibility(View.VISIBLE);
					c1Time_tv.setText("截止时间不限");
				}
				c2Name_tv.setText(myHomework.homework_name);
				// Starts from "" so a missing nickname never puts "null" into the text; with no
				// publish time the line shows only the nickname, which may be empty.
				String publish_teacher_nickName = "";
				if (!TextUtils.isEmpty(myHomework.publish_teacher_nickName)) {
					publish_teacher_nickName = myHomework.publish_teacher_nickName;
				}
				String c3NameTimeStr = formatStrDateToPatternStr(
						myHomework.publish_time, "yyyy/MM/dd HH:mm");
				if (!TextUtils.isEmpty(c3NameTimeStr)) {
					c3NameTimeStr = publish_teacher_nickName + " " + c3NameTimeStr;
				} else {
					c3NameTimeStr = publish_teacher_nickName;
				}
				c3NameTime_tv.setText(c3NameTimeStr);

				// Set only by a branch that fills the status views; if no branch does, the reset
				// at the end hides them all so values from a previously bound homework do not
				// remain.
				boolean isSetStatus = false;
				// Phases are checked only when the list is non-empty; the phase's name then
				// chooses one of the branches: new, diagnose, correct, repair, or finished.
				if (myHomework.phases.size() > 0) {
					MyHomeworkPhase currentPhase = myHomework.getCurrentPhase();
					if (currentPhase != null && !TextUtils.isEmpty(currentPhase.name)) {
						// A new homework shows "0/" plus the phase total, for example "0/12", and
						// hides the status box.
						if (currentPhase.name.contentEquals("new")) {
							isSetStatus = true;
							c1XingBg_iv.setVisibility(View.VISIBLE);

							c2Tip1_tv.setVisibility(View.GONE);
							c2Tip2_tv.setVisibility(View.VISIBLE);
							int c2Tip2TextColor = 0xff3cc2ff;
							c2Tip2_tv.setTextColor(c2Tip2TextColor);
							c2Tip2_tv.setText("0/" + currentPhase.total_number);

							c3CompleteStatus_ll.setVisibility(View.GONE);
						} else if (currentPhase.name
								.contentEquals("diagnose")) {
							isSetStatus = true;
							c1XingBg_iv.setVisibility(View.GONE);

							c2Tip1_tv.setVisibility(View.GONE);
							c2Tip2_tv.setVisibility(View.VISIBLE);
							int c2Tip2TextColor = 0xff3cc2ff;
							c2Tip2_tv.setTextColor(c2Tip2TextColor);
							// Done count is total minus still-to-do: total_number 10 with
							// need_todo_number 3 shows "7/10".
							c2Tip2_tv.setText((currentPhase.total_number - currentPhase.need_todo_number)
									+ "/" + currentPhase.total_number);

							c3CompleteStatus_ll.setVisibility(View.VISIBLE);
							c3CompleteStatus_ll
									.setBackgroundResource(R.drawable.limhw_fpli_status_border_bg_n);
							c3CompleteStatus_tv.setText("诊断");
							String c3TimeStr = "持续: "
									+ formatSecondsToStr(
											myHomework.getPhaseDuration("diagnose"),
											false);
							c3Time_tv.setText(c3TimeStr);
						} else if (currentPhase.name
								.contentEquals("correct")) {
							// The correct and repair branches share a layout and differ only in
							// colour, texts, border drawable and which phase's duration is
							// formatted; both show the to-do count followed by "题", for example
							// "4题".
							isSetStatus = true;
							c1XingBg_iv.setVisibility(View.GONE);

							c2Tip1_tv.setVisibility(View.VISIBLE);
							int c2Tip1TextColor = 0xffff3c61;
							c2Tip1_tv.setTextColor(c2Tip1TextColor);
							c2Tip1_tv.setText("尚未订正");
							c2Tip2_tv.setVisibility(View.VISIBLE);
							int c2Tip2TextColor = 0xffff3c61;
							c2Tip2_tv.setTextColor(c2Tip2TextColor);
							c2Tip2_tv.setText(currentPhase.need_todo_number + "题");

							c3CompleteStatus_ll.setVisibility(View.VISIBLE);
							c3CompleteStatus_ll
									.setBackgroundResource(R.drawable.limhw_fpli_status_border_bg_e);
							c3CompleteStatus_tv.setText("订正");
							String c3TimeStr = "持续: "
									+ formatSecondsToStr(
											myHomework.getPhaseDuration("correct"),
											false);
							c3Time_tv.setText(c3TimeStr);
						} else if (currentPhase.name
								.contentEquals("repair")) {
							isSetStatus = true;
							c1XingBg_iv.setVisibility(View.GONE);

							c2Tip1_tv.setVisibility(View.VISIBLE);
							int c2Tip1TextColor = 0xffffbc3c;
							c2Tip1_tv.setTextColor(c2Tip1TextColor);
							c2Tip1_tv.setText("尚未补救");
							c2Tip2_tv.setVisibility(View.VISIBLE);
							int c2Tip2TextColor = 0xffffbc3c;
							c2Tip2_tv.setTextColor(c2Tip2TextColor);
							c2Tip2_tv.setText(currentPhase.need_todo_number + "题");

							c3CompleteStatus_ll.setVisibility(View.VISIBLE);
							c3CompleteStatus_ll
									.setBackgroundResource(R.drawable.limhw_fpli_status_border_bg_w);
							c3CompleteStatus_tv.setText("补救");
							String c3TimeStr = "持续: "
									+ formatSecondsToStr(
											myHomework.getPhaseDuration("repair"),
											false);
							c3Time_tv.setText(c3TimeStr);
						} else {
							// Any other phase name counts only when isAlreadyFinish() is true;
							// otherwise isSetStatus stays false and the reset below hides the
							// status views.
							if (myHomework.isAlreadyFinish()) {
								isSetStatus = true;
								c1XingBg_iv.setVisibility(View.GONE);

								c2Tip1_tv.setVisibility(View.GONE);
								c2Tip2_tv.setVisibility(View.VISIBLE);
								int c2Tip2TextColor = 0xff3cc2ff;
								c2Tip2_tv.setTextColor(c2Tip2TextColor);
								MyHomeworkPhase diagnosePhase = myHomework
										.getPhaseByPhaseName("diagnose");
								// Progress for a finished homework is taken from its diagnose
								// phase with the same total minus to-do formula; without that
								// phase the text is cleared.
								if (diagnosePhase != null) {
									c2Tip2_tv.setText(diagnosePhase.total_number
											- diagnosePhase.need_todo_number + "/"
											+ diagnosePhase.total_number);
								} else {
									c2Tip2_tv.setText(null);
								}

								c3CompleteStatus_ll.setVisibility(View.VISIBLE);
								c3CompleteStatus_ll
										.setBackgroundResource(R.drawable.limhw_fpli_status_border_bg_d);
								c3CompleteStatus_tv.setText("完成");
								String c3TimeStr = ""
										+ formatStrDateToPatternStr(
												myHomework.getFinishPhaseFinishTime(),
												"yyyy/MM/dd HH:mm");
								c3Time_tv.setText(c3TimeStr);
							}
						}
					}

				}

				// Hides exactly the views that the status branches set, so a recycled row bound to
				// a homework without status shows none of them.
				if (isSetStatus == false) {
					c1XingBg_iv.setVisibility(View.GONE);
					c2Tip1_tv.setVisibility(View.GONE);
					c2Tip2_tv.setVisibility(View.GONE);
					c3CompleteStatus_ll.setVisibility(View.GONE);
				}

				// Face values 1, 2 and 3 map to icons 2, 3 and 1; any other value hides the icon.
				int face = myHomework.getFace();
				if (face == 1) {
					c2LianIcon_iv.setVisibility(View.VISIBLE);
					c2LianIcon_iv
							.setBackgroundResource(R.drawable.limhw_fpli_nian_icon2);
				} else if (face == 2) {
					c2LianIcon_iv.setVisibility(View.VISIBLE);
					c2LianIcon_iv
							.setBackgroundResource(R.drawable.limhw_fpli_nian_icon3);
				} else if (face == 3) {
					c2LianIcon_iv.setVisibility(View.VISIBLE);
					c2LianIcon_iv
							.setBackgroundResource(R.drawable.limhw_fpli_nian_icon1);
				} else {
					c2LianIcon_iv.setVisibility(View.GONE);
				}

				// The two exercise panels are shown only for finished homework; the c3Root_rl call
				// in each branch ends in 52 when a panel is shown and in 14 when none is, so the
				// spacing below follows whether otherLxRoot_ll is visible.
				if (myHomework.isAlreadyFinish()) {
					boolean hasFixExercise = myHomework.getHasFixExercise();
					boolean hasAdvancedExercise = myHomework.getHasAdvancedExercise();

					if (hasFixExercise) {
						gglxRoot_rl.setVisibility(View.VISIBLE);
						if (hasAdvancedExercise) {
							gglxBg_iv.setBackgroundResource(R.drawable.limhw_fpli_gglx_bg);
						} else {
							gglxBg_iv
									.setBackgroundResource(R.drawable.limhw_fpli_gglx_bg1);
						}
						gglxTip_tv.setVisibility(View.VISIBLE);
						gglxTip_tv.setText("今日剩余"
								+ myHomework.getFixPhaseTodayRemainder() + "题");

						// A new listener replaces the old one on each bind; it passes the
						// myHomework field at click time, so reused rows report the right item.
						gglxRoot_rl.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (callBackListener != null) {
									callBackListener.onGongGuClick(myHomework);
								}
							}
						});
					} else {
						gglxRoot_rl.setVisibility(View.GONE);
					}
					if (hasAdvancedExercise) {
						tzlxRoot_rl.setVisibility(View.VISIBLE);
						if (myHomework.getCanDrawAdvancedExercise()) {
							tzlxTip_tv.setText("今日未领取");
						} else {
							tzlxTip_tv.setText("今日已领取");
						}

						tzlxRoot_rl.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (callBackListener != null) {
									callBackListener.onTuoZhanClick(myHomework);
								}
							}
						});
					} else {
						tzlxRoot_rl.setVisibility(View.GONE);
					}

					// If neither flag is set the whole container is hidden, even though each panel
					// was already hidden on its own.
					if (hasFixExercise || hasAdvancedExercise) {
						otherLxRoot_ll.setVisibility(View.VISIBLE);
						ViewUtils.setViewLayoutParams(c3Root_rl,
								LinearLayout.LayoutParams.MATCH_PARENT, 36, new float[] {
										0, 0, 0, 52 });
					} else {
						otherLxRoot_ll.setVisibility(View.GONE);
						ViewUtils.setViewLayoutParams(c3Root_rl,
								LinearLayout.LayoutParams.MATCH_PARENT, 36, new float[] {
										0, 0, 0, 14 });
					}
				} else {
					otherLxRoot_ll.setVisibility(View.GONE);
					ViewUtils.setViewLayoutParams(c3Root_rl,
							LinearLayout.LayoutParams.MATCH_PARENT, 36, new float[] { 0,
									0, 0, 14 });
				}

				// Attached for every bound homework, finished or not; panel clicks go to their own
				// listeners.
				contentRoot_ll.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (callBackListener != null) {
							callBackListener.onItemClick(myHomework);
						}
					}
				});
			}
		}
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// Binding happens only when the entry and its data are non-null and its view type is 0;
		// other cases leave the holder's views unchanged.
		FirstPageData fpdata = getItemData(position);
		if (fpdata != null) {
			Object itemData = fpdata.getData();
			if (itemData != null) {
				int itemType = getItemViewType(position);
				if (itemType == 0) {
					MyHomework lastHw = null;
					// The previous entry is read only for position > 0 and its data is cast to
					// MyHomework, which setData needs to decide whether to show the date header.
					if (position > 0) {
						FirstPageData lastFpdata = getItemData(position - 1);
						if (lastFpdata != null) {
							lastHw = (MyHomework) lastFpdata.getData();
						}
					}
					NormalViewHolder vh = (NormalViewHolder) holder;
					vh.setData((MyHomework) itemData, lastHw);
				}
			}
		}
	}

	/**
	 * The row id is just its position, so an item's id changes when entries are inserted or
	 * removed before it.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Joins the month-day text and the weekday with three spaces, for example a Tuesday, March 5
	 * becomes "03月05日   周二"; an empty input gives "", which setData treats as "no previous date".
	 */
	private String formatStrDateToMMddWeekStr(String strDate) {
		String str = "";
		if (!TextUtils.isEmpty(strDate)) {
			str = formatStrDateToPatternStr(strDate, "MM月dd日");
			str = str + "   " + formatStrDateToWeekStr(strDate);
		}

		return str;
	}

	/**
	 * Returns "" when either argument is empty; otherwise the date string is turned into a
	 * millisecond timestamp by AquaPaas.strDateToLong and formatted in the device's default locale
	 * and time zone.
	 */
	private String formatStrDateToPatternStr(String strDate,
			String outputFormat) {
		String str = "";
		if (!TextUtils.isEmpty(strDate) && !TextUtils.isEmpty(outputFormat)) {
			long timestamp = AquaPaas.strDateToLong(strDate);
			SimpleDateFormat format = new SimpleDateFormat(outputFormat);
			str = format.format(timestamp);
		}

		return str;
	}

	/**
	 * Goes through the same timestamp conversion and reads the day of week in the default time
	 * zone.
	 */
	private String formatStrDateToWeekStr(String strDate) {
		if (!TextUtils.isEmpty(strDate)) {
			long timestamp = AquaPaas.strDateToLong(strDate);
			Calendar cal = new GregorianCalendar();
			cal.setTime(new Date(timestamp));
			// Calendar.DAY_OF_WEEK counts from 1 for Sunday to 7 for Saturday, so the chain maps 1
			// to "周日" and 7 to "周六"; the final return "" is reached only for an empty input.
			if (cal.get(Calendar.DAY_OF_WEEK) == 1) {
				return "周日";
			} else if (cal.get(Calendar.DAY_OF_WEEK) == 2) {
				return "周一";
			} else if (cal.get(Calendar.DAY_OF_WEEK) == 3) {
				return "周二";
			} else if (cal.get(Calendar.DAY_OF_WEEK) == 4) {
				return "周三";
			} else if (cal.get(Calendar.DAY_OF_WEEK) == 5) {
				return "周四";
			} else if (cal.get(Calendar.DAY_OF_WEEK) == 6) {
				return "周五";
			} else if (cal.get(Calendar.DAY_OF_WEEK) == 7) {
				return "周六";
			}
		}
		return "";
	}

	// 计算一个秒数的时分 并显示成 00时00分 格式, 满24小时则只显示天数
	private String formatSecondsToStr(long seconds, boolean isRemainTime) {
		// Zero or negative seconds give an empty string; setData calls this for remaining time
		// only when the value is positive.
		String str = "";
		if (seconds > 0) {
			// Minutes come from what is left after whole hours; seconds are dropped. Example: 3725
			// seconds gives hours 1 and minutes 2, shown as "01时02分".
			int hours = (int) (seconds / (60 * 60));
			int minutes = (int) ((seconds - hours * (60 * 60)) / 60);
			str = (hours > 9 ? hours : ("0" + hours)) + "时"
					+ (minutes > 9 ? minutes : ("0" + minutes)) + "分";
			// From 24 hours on, the hour and minute text is replaced by whole days. Example: 90000
			// seconds gives 25 hours and 1 day, shown as "2天" for remaining time and "1天" for a
			// phase duration.
			if (hours >= 24) {
				int days = hours / 24;
				// Remaining time adds one day, so the count covers the partial day too, while a
				// phase duration keeps the floored count.
				if (isRemainTime == true) {
					days += 1;
					str = days + "天";
				} else {
					str = days + "天";
				}
			}
		}
		return str;
	}

	/**
	 * Receives the homework bound to the clicked row; the three methods match the gglx panel, the
	 * tzlx panel and the card body.
	 */
	public interface CallBackListener {
		void onGongGuClick(MyHomework mhw);

		void onTuoZhanClick(MyHomework mhw);

		void onItemClick(MyHomework mhw);
	}

}
