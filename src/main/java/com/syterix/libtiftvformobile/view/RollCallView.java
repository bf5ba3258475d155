/*
 * Shows a roll-call overlay with an optional countdown taken from a CourseHourSign.
 * showRollCallView stores the sign, starts a per-second countdown of testTime minutes and makes
 * the overlay visible; the overlay closes through hideRollCallView when the countdown ends or the
 * confirm button is tapped. Confirming also sends the sign's requestAnswer, whose reply lands in
 * requestAnswerHandler.
 */
package com.syterix.libtiftvformobile.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syterix.libtiftvformobile.R;
import com.syterix.libtiftvformobile.data.CourseHourSign;
import com.syterix.mylibbase.MyToast;
import com.syterix.mylibbase.fontsize.DisplayUtil;
import com.syterix.mylibbase.handler.MyRunLastHandler;
import com.syterix.mylibprintlog.Logger;

@SuppressLint({ "ValidFragment", "ClickableViewAccessibility" })
public class RollCallView extends LinearLayout {

	private static Logger Log = Logger.getLogger(RollCallView.class);

	private Context mContext = null;

	private LinearLayout rollCallRoot_ll = null;
	private TextView rollCallDownTime_tv = null;

	private int downTime = 0;

	private CourseHourSign mCourseHourSign = null;

	public RollCallView(Context context) {
		super(context);
		mContext = context;
		init();
	}

	public RollCallView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	private void init() {
		Log.info("init");
		LayoutInflater.from(mContext).inflate(R.layout.roll_call_view, this);
		rollCallRoot_ll = (LinearLayout) this.findViewById(R.id.rollCallRoot_ll);
		// Returning true consumes every touch on the overlay root, so taps do not reach views
		// underneath while it is shown.
		rollCallRoot_ll.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		ImageView rollCallTitleIcon_iv = (ImageView) this.findViewById(R.id.rollCallTitleIcon_iv);
		ViewGroup.LayoutParams rollCallTitleIcon_iv_lp = rollCallTitleIcon_iv.getLayoutParams();
		// Sizes are given in pixels and converted through DisplayUtil when the view is built,
		// overriding what the layout sets so the overlay scales with the screen.
		rollCallTitleIcon_iv_lp.width = (int) DisplayUtil.widthpx2px(70f);
		rollCallTitleIcon_iv_lp.height = (int) DisplayUtil.heightpx2px(68f);
		rollCallTitleIcon_iv.setLayoutParams(rollCallTitleIcon_iv_lp);
		TextView rollCallTitle_tv = (TextView) this.findViewById(R.id.rollCallTitle_tv);
		rollCallTitle_tv.setTextSize(DisplayUtil.px2sp(50f));
		TextView rollCallDownTimeLabel_tv = (TextView) this.findViewById(R.id.rollCallDownTimeLabel_tv);
		rollCallDownTimeLabel_tv.setTextSize(DisplayUtil.px2sp(47f));
		rollCallDownTime_tv = (TextView) this.findViewById(R.id.rollCallDownTime_tv);
		rollCallDownTime_tv.setTextSize(DisplayUtil.px2sp(47f));
		TextView rollCallTip_tv = (TextView) this.findViewById(R.id.rollCallTip_tv);
		rollCallTip_tv.setTextSize(DisplayUtil.px2sp(40f));
		TextView rollCallConfirmButton_ll = (TextView) this.findViewById(R.id.rollCallConfirmButton_ll);
		rollCallConfirmButton_ll.setTextSize(DisplayUtil.px2sp(33f));
		rollCallConfirmButton_ll.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The overlay closes at once, before any reply; only a failed reply is reported,
				// by a toast.
				hideRollCallView();
				if (mCourseHourSign != null) {
					mCourseHourSign.requestAnswer(requestAnswerHandler);
				}
			}
		});
	}

	// Each tick formats downTime as two-digit minutes and seconds, decrements it and reschedules
	// itself a second later; at zero it hides the overlay. Example: 125 seconds gives minute 125 /
	// 60 = 2 and second 125 % 60 = 5, shown as "02:05".
	private MyRunLastHandler drawDaTiTimeHandler = new MyRunLastHandler() {
		@Override
		public void handleMessage(Message msg) {
			if (downTime > 0) {
				String hour = String.valueOf(downTime / 3600);
				if (hour.length() == 1) {
					hour = "0" + hour;
				}
				String minute = String.valueOf((downTime % 3600) / 60);
				if (minute.length() == 1) {
					minute = "0" + minute;
				}
				String second = String.valueOf((downTime % 3600) % 60);
				if (second.length() == 1) {
					second = "0" + second;
				}
				downTime--;
				rollCallDownTime_tv.setText(minute + ":" + second);
				drawDaTiTimeHandler.sendEmptyMessageDelayed(0, 1000);
			} else {
				hideRollCallView();
			}
		}
	};

	private MyRunLastHandler requestAnswerHandler = new MyRunLastHandler() {
		@Override
		public void handleMessage(final Message msg) {
			Log.info("requestAnswerHandler");
			requestAnswerHandler.cancel();
			// what == 0 counts as success and is only logged; anything else, including a null
			// message, shows a failure toast.
			if (msg != null && msg.what == 0) {
				Log.info("提交成功");
			} else {
				MyToast.show("提交失败", Toast.LENGTH_SHORT);
			}
		}
	};

	public void showRollCallView(final CourseHourSign _courseHourSignSign) {
		Log.info("showRollCallDialog");
		mCourseHourSign = _courseHourSignSign;
		// A null sign or a testTime of zero or less starts no countdown, though the overlay is
		// still shown; a positive value restarts the countdown from testTime * 60 seconds.
		if (mCourseHourSign != null && mCourseHourSign.testTime > 0) {
			drawDaTiTimeHandler.cancel();
			downTime = _courseHourSignSign.testTime * 60;
			drawDaTiTimeHandler.sendEmptyMessage(0);
		}
		rollCallRoot_ll.setVisibility(VISIBLE);
	}

	public void hideRollCallView() {
		Log.info("hideRollCallDialog");
		// Stopping the handler and zeroing downTime leave no pending tick, so no later tick writes
		// to the cleared label.
		drawDaTiTimeHandler.cancel();
		downTime = 0;
		rollCallDownTime_tv.setText(null);
		rollCallRoot_ll.setVisibility(GONE);
	}

	public boolean isShowRollCallView() {
		boolean ret = false;
		if (rollCallRoot_ll.getVisibility() == VISIBLE) {
			ret = true;
		}
		return ret;
	}
}
