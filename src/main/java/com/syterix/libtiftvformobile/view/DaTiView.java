/*
 * Shows a timed quiz overlay for one CourseHourTest: showDaTiView loads the first item's image,
 * splits its question text into option labels and starts a per-second countdown from the test's
 * minutes. Tapping an option toggles its selected state, and tapping the submit area joins the
 * selected labels and sends them through the test's requestAnswer. The view closes through
 * hideDaTiView when the countdown reaches zero or a submit reply reports success. mCourseHourTest
 * and daTiTime are the state the handlers and public methods share and reset.
 */
package com.syterix.libtiftvformobile.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syterix.libImageCache.ImageCache;
import com.syterix.libtiftvformobile.R;
import com.syterix.libtiftvformobile.data.CourseHourTest;
import com.syterix.libtiftvformobile.data.CourseHourTestItem;
import com.syterix.mylibbase.MyToast;
import com.syterix.mylibbase.handler.MyRunLastHandler;
import com.syterix.mylibprintlog.Logger;

import java.util.ArrayList;

@SuppressLint("ValidFragment")
public class DaTiView extends LinearLayout {

	private static Logger Log = Logger.getLogger(DaTiView.class);
	private static Context mContext = null;

	/**
	 * Drawables indexed by decimal digit: the countdown picks entry d to show digit d, so the ten
	 * entries must stay in this order.
	 */
	private int[] timedownRes = {
		R.drawable.ling,
		R.drawable.yi,
		R.drawable.er,
		R.drawable.san,
		R.drawable.si,
		R.drawable.wu,
		R.drawable.liu,
		R.drawable.qi,
		R.drawable.ba,
		R.drawable.jiu
	};

	private LinearLayout daTiRoot_ll = null;
	private ImageView daTiImage_iv = null;
	private LinearLayout daTiTimeRoot_ll = null;
	private LinearLayout daTiDaAnRoot_ll = null;
	private LinearLayout daTiTiJiaoDaAn_ll = null;

	/**
	 * Filled by init in child order; the countdown writes hours to positions 0 and 1, minutes to 2
	 * and 3 and seconds to 4 and 5, so the layout must supply at least six ImageView children.
	 */
	private ArrayList<ImageView> daTiTimeImageViews = new ArrayList<ImageView>();
	private ArrayList<TextView> daTiDaAnTextViews = new ArrayList<TextView>();

	private int daTiTime = 0;

	private CourseHourTest mCourseHourTest = null;

	public DaTiView(Context context) {
		super(context);
		mContext = context;
		init();
	}

	public DaTiView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	private void init() {
		Log.info("init");
		LayoutInflater.from(mContext).inflate(R.layout.da_ti_view, this);
		daTiRoot_ll = (LinearLayout) this.findViewById(R.id.daTiRoot_ll);
		daTiImage_iv = (ImageView) this.findViewById(R.id.daTiImage_iv);
		daTiTimeRoot_ll = (LinearLayout) this.findViewById(R.id.daTiTimeRoot_ll);
		daTiDaAnRoot_ll = (LinearLayout) this.findViewById(R.id.daTiDaAnRoot_ll);
		daTiTiJiaoDaAn_ll = (LinearLayout) this.findViewById(R.id.daTiTiJiaoDaAn_ll);

		daTiTiJiaoDaAn_ll.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Builds the answer from every selected option's label, joined by semicolons: with
				// options A and C selected it becomes "A;C". When nothing is selected a toast is
				// shown and nothing is sent.
				if (mCourseHourTest != null && mCourseHourTest.testID.length() > 0) {
					String answer = null;
					for (int k = 0; k < daTiDaAnTextViews.size(); k++) {
						TextView textView = daTiDaAnTextViews.get(k);
						if (textView.isSelected() && textView.getText().toString() != null) {
							if (answer == null) {
								answer = textView.getText().toString();
							} else {
								answer = answer + ";" + textView.getText().toString();
							}
						}
					}
					if (answer != null && answer.length() > 0) {
						// Stored as the answer for index 0, the same item showDaTiView loads; the
						// reply arrives on requestAnswerHandler.
						mCourseHourTest.setAnswer(0, answer);
						mCourseHourTest.requestAnswer(requestAnswerHandler);
					} else {
						MyToast.show("请答题", Toast.LENGTH_LONG);
					}
				}
			}
		});

		daTiTimeImageViews.clear();
		daTiDaAnTextViews.clear();
		for (int i = 0; i < daTiTimeRoot_ll.getChildCount(); i++) {
			if (daTiTimeRoot_ll.getChildAt(i) instanceof ImageView) {
				daTiTimeImageViews.add((ImageView)daTiTimeRoot_ll.getChildAt(i));
			}
		}
		// Option labels sit inside row LinearLayouts and are gathered row by row, so list order
		// matches the order of the semicolon-separated question parts in showDaTiView.
		for (int i = 0; i < daTiDaAnRoot_ll.getChildCount(); i++) {
			if (daTiDaAnRoot_ll.getChildAt(i) instanceof LinearLayout) {
				LinearLayout items = (LinearLayout)daTiDaAnRoot_ll.getChildAt(i);
				for (int j = 0; j < items.getChildCount(); j++) {
					if (items.getChildAt(j) instanceof TextView) {
						TextView textView = ((TextView)items.getChildAt(j));
						textView.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								// Selection is a toggle with no limit, so several options can be
								// chosen and all of them are submitted.
								if (!v.isSelected()) {
									v.setSelected(true);
								} else {
									v.setSelected(false);
								}
							}
						});
						daTiDaAnTextViews.add(textView);
					}
				}
			}
		}
	}

	/**
	 * Each tick draws daTiTime as two-digit hours, minutes and seconds, decrements it and
	 * schedules the next tick a second later; at zero it closes the current test. Example: 3725
	 * seconds gives hour 1 (drawn 0 1), minute 125 / 60 = 2 (0 2) and second 125 % 60 = 5 (0 5).
	 */
	private MyRunLastHandler drawDaTiTimeHandler = new MyRunLastHandler() {
		@Override
		public void handleMessage(Message msg) {
			if (daTiTime > 0) {
				String hour = String.valueOf(daTiTime / 3600);
				if (hour.length() == 1) {
					daTiTimeImageViews.get(0).setImageResource(timedownRes[0]);
					daTiTimeImageViews.get(1).setImageResource(timedownRes[Integer.valueOf(hour).intValue()]);
				} else if (hour.length() > 1) {
					daTiTimeImageViews.get(0).setImageResource(timedownRes[Integer.valueOf(hour.substring(0, 1)).intValue()]);
					daTiTimeImageViews.get(1).setImageResource(timedownRes[Integer.valueOf(hour.substring(1, 2)).intValue()]);
				}
				String minute = String.valueOf((daTiTime % 3600) / 60);
				if (minute.length() == 1) {
					daTiTimeImageViews.get(2).setImageResource(timedownRes[0]);
					daTiTimeImageViews.get(3).setImageResource(timedownRes[Integer.valueOf(minute).intValue()]);
				} else if (minute.length() > 1) {
					daTiTimeImageViews.get(2).setImageResource(timedownRes[Integer.valueOf(minute.substring(0, 1)).intValue()]);
					daTiTimeImageViews.get(3).setImageResource(timedownRes[Integer.valueOf(minute.substring(1, 2)).intValue()]);
				}
				String second = String.valueOf((daTiTime % 3600) % 60);
				if (second.length() == 1) {
					daTiTimeImageViews.get(4).setImageResource(timedownRes[0]);
					daTiTimeImageViews.get(5).setImageResource(timedownRes[Integer.valueOf(second).intValue()]);
				} else if (second.length() > 1) {
					daTiTimeImageViews.get(4).setImageResource(timedownRes[Integer.valueOf(second.substring(0, 1)).intValue()]);
					daTiTimeImageViews.get(5).setImageResource(timedownRes[Integer.valueOf(second.substring(1, 2)).intValue()]);
				}
				daTiTime--;
				drawDaTiTimeHandler.sendEmptyMessageDelayed(0, 1000);
			} else {
				if (mCourseHourTest != null && mCourseHourTest.testID != null) {
					hideDaTiView(mCourseHourTest.testID);
				}
			}
		}
	};

	private MyRunLastHandler requestAnswerHandler = new MyRunLastHandler() {
		@Override
		public void handleMessage(final Message msg) {
			requestAnswerHandler.cancel();
			// A reply with what == 0 counts as success and closes the test; any other reply, or a
			// null message, shows a failure toast and leaves the view open.
			if (msg != null && msg.what == 0) {
				// the countdown may already have closed the test
				if (mCourseHourTest != null) {
					hideDaTiView(mCourseHourTest.testID);
				}
			} else {
				MyToast.show("提交答案失败", Toast.LENGTH_SHORT);
			}
		}
	};

	public void showDaTiView(final CourseHourTest test) {
		// The root is made visible on every call, but test state is only reset when the incoming
		// test has a different testID; showing the same test again keeps its countdown and
		// selections.
		if (daTiRoot_ll.getVisibility() == GONE) {
			daTiRoot_ll.setVisibility(VISIBLE);
		}
		if (test != null &&
			(mCourseHourTest == null || 
				(mCourseHourTest != null && mCourseHourTest.testID.compareTo(test.testID) != 0))) {
			mCourseHourTest = test;
			// Stops any countdown left from an earlier test, so it cannot close this one.
			drawDaTiTimeHandler.cancel();
			daTiTime = 0;
			// A testTime of zero or less starts no countdown and draws every digit as zero.
			if (mCourseHourTest.testTime > 0) {
				daTiTime = mCourseHourTest.testTime * 60;
				drawDaTiTimeHandler.sendEmptyMessage(0);
			} else {
				for (int i = 0; i < daTiTimeImageViews.size(); i++) {
					daTiTimeImageViews.get(i).setImageResource(timedownRes[0]);
				}
			}
			if (test.itemList.size() > 0) {
				CourseHourTestItem testItem = test.itemList.get(0);
				if (testItem != null) {
					Log.info("testItem.fileurl=" + testItem.fileurl);
					ImageCache.displayImage(testItem.fileurl, daTiImage_iv, 0);
					if (testItem.question != null && testItem.question.length() > 0) {
						// Each semicolon-separated part becomes one option label; labels beyond
						// the parts are deselected and made INVISIBLE so they keep their place in
						// the row, and parts beyond the number of labels are not shown.
						String[] questionArray = testItem.question.split(";");
						for (int i = 0; i < daTiDaAnTextViews.size(); i++) {
							TextView textView = daTiDaAnTextViews.get(i);
							textView.setSelected(false);
							textView.setVisibility(INVISIBLE);
							if (i < questionArray.length) {
								textView.setVisibility(VISIBLE);
								textView.setText(questionArray[i]);
							}
						}
					}
				}
			}
		}
	}

	public void hideDaTiView(String testid) {
		// Ignores ids that do not match the current test, so a late call for an earlier test
		// cannot close the one now shown; on a match it hides the view, stops the countdown and
		// clears the test.
		if (testid != null && testid.length() > 0 && mCourseHourTest != null && mCourseHourTest.testID.compareTo(testid) == 0) {
			daTiRoot_ll.setVisibility(GONE);
			drawDaTiTimeHandler.cancel();
			mCourseHourTest = null;
			daTiTime = 0;
		}
	}

	public boolean isShowDaTiView() {
		boolean ret = false;
		if (daTiRoot_ll.getVisibility() == VISIBLE) {
			ret = true;
		}
		return ret;
	}
}
