/*
 * Shows a full-screen, non-cancellable roll-call dialog for a CourseHourSign with a
 * minutes:seconds countdown. showDialog stores the sign record and starts a one-second handler
 * loop that counts down and closes the dialog at zero. The confirm button submits the sign-in,
 * whose result arrives on signInHandler, and closes the dialog at once. Both paths end in dismiss,
 * which cancels the countdown and drops the stored record.
 */
package com.syterix.libinteractivewatch.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syterix.libinteractivewatch.R;
import com.syterix.mylibbase.MyToast;
import com.syterix.mylibbase.fontsize.DisplayUtil;
import com.syterix.mylibbase.handler.MyRunLastHandler;
import com.syterix.mylibprintlog.Logger;
import com.syterix.wfestif.CourseHourSign;

public class RollCallDialog extends Dialog {

	private static Logger Log = Logger.getLogger(RollCallDialog.class);

	private Context mContext = null;
	
	private LinearLayout rollCallRoot_ll = null;
	
	private TextView rollCallDownTime_tv = null;
	
	private int downTime = 0;
	
	private CourseHourSign courseHourSign = null;

	public RollCallDialog(Context context) {
		super(context, R.style.liwDialogNormalStyle);
		Log.info("RollCallDialog");
		mContext = context;

		Window dialogWindow = getWindow();

		dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		dialogWindow.setAttributes(lp);
		setCancelable(false);
		dialogWindow.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// DisplayUtil is set up with a 1280 by 720 design size before init, which sizes every view
		// through DisplayUtil's static conversions.
		@SuppressWarnings("unused")
		DisplayUtil mDisplayUtil = new DisplayUtil(mContext, 1280, 720);
		init();
	}

	private void init() {
		Log.info("init");
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View view = inflater.inflate(R.layout.liw_roll_call_dialog, null);
		
		rollCallRoot_ll = (LinearLayout) view.findViewById(R.id.liw_rcdlg_root_ll);
		// Touches that land on the root itself are consumed here rather than passed on.
		rollCallRoot_ll.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		
		ImageView rollCallTitleIcon_iv = (ImageView) view.findViewById(R.id.liw_rcdlg_titleIcon_iv);
		ViewGroup.LayoutParams rollCallTitleIconLayoutParams = rollCallTitleIcon_iv.getLayoutParams();
		rollCallTitleIconLayoutParams.width = (int) DisplayUtil.widthpx2px(70);
		rollCallTitleIconLayoutParams.height = (int) DisplayUtil.heightpx2px(68);
		rollCallTitleIcon_iv.setLayoutParams(rollCallTitleIconLayoutParams);
		
		TextView rollCallTitle_tv = (TextView) view.findViewById(R.id.liw_rcdlg_title_tv);
		rollCallTitle_tv.setTextSize(DisplayUtil.px2sp(50));

		TextView rollCallDownTimeLabel_tv = (TextView) view.findViewById(R.id.liw_rcdlg_downTimeLabel_tv);
		rollCallDownTimeLabel_tv.setTextSize(DisplayUtil.px2sp(47));

		rollCallDownTime_tv = (TextView) view.findViewById(R.id.liw_rcdlg_downTime_tv);
		rollCallDownTime_tv.setTextSize(DisplayUtil.px2sp(47));
		
		TextView rollCallTip_tv = (TextView) view.findViewById(R.id.liw_rcdlg_tip_tv);
		rollCallTip_tv.setTextSize(DisplayUtil.px2sp(40));
		
		TextView confirmButton_tv = (TextView) view.findViewById(R.id.liw_rcdlg_confirmButton_tv);
		confirmButton_tv.setTextSize(DisplayUtil.px2sp(33));
		confirmButton_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// signIn must run before hideDialog, because hideDialog ends in dismiss, which
				// sets courseHourSign to null. The dialog closes whether or not a record was set,
				// without waiting for the sign-in result.
				if(courseHourSign != null){
					//签到
					courseHourSign.signIn(signInHandler);
				}
				hideDialog();
			}
		});
		
		setContentView(view);
	}
	
	/**
	 * Each message shows the remaining time, lowers downTime by one and posts the next message a
	 * second later; at zero it hides the dialog. Example: testTime 2 gives downTime 120, shown
	 * first as 02:00, then 01:59, down to 00:01; the next tick finds 0 and closes the dialog.
	 */
	private MyRunLastHandler drawDaTiTimeHandler = new MyRunLastHandler() {
		@Override
		public void handleMessage(Message msg) {
			if(downTime > 0){
				String downHour = String.valueOf(downTime / 3600);
				if(downHour.length() == 1){
					downHour = "0" + downHour;
				}
				String downMinute = String.valueOf((downTime % 3600) / 60);
				if(downMinute.length() == 1){
					downMinute = "0" + downMinute;
				}
				String downSecond = String.valueOf((downTime % 3600) % 60);
				if(downSecond.length() == 1){
					downSecond = "0" + downSecond;
				}
				downTime--;
				rollCallDownTime_tv.setText(downMinute + ":" + downSecond);
				drawDaTiTimeHandler.sendEmptyMessageDelayed(0, 1000);
			}else{
				hideDialog();
			}
		}
	};
	
	private Handler signInHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			Log.info("signInHandler");
			// what 0 means success and is only logged; any other code, or a null message, shows
			// the failure toast.
			if(msg != null && msg.what == 0){
				Log.info("提交成功");
			}else{
				MyToast.show("提交失败", Toast.LENGTH_SHORT);
			}
		}
		
	};

	/**
	 * A null record does nothing and the dialog is not shown. The countdown handler is cancelled
	 * before a new countdown starts; with testTime 0 or less the time label is cleared and no
	 * countdown runs, so the dialog stays open until the confirm button is pressed.
	 */
	public void showDialog(CourseHourSign _courseHourSign) {
		Log.info("showDialog _courseHourSignSign=" + _courseHourSign);
		courseHourSign = _courseHourSign;
		if(courseHourSign != null){
			drawDaTiTimeHandler.cancel();
			if(courseHourSign.testTime > 0){
				downTime = courseHourSign.testTime * 60;  //课的时间因为设置的是分钟，这里要转秒
				drawDaTiTimeHandler.sendEmptyMessage(0);
			}else{
				rollCallDownTime_tv.setText(null);
			}
			show();
		}
	}
	
	public void hideDialog(){
		Log.info("hideDialog");
		drawDaTiTimeHandler.cancel();
		downTime = 0;
		rollCallDownTime_tv.setText(null);
		dismiss();
	}

	/**
	 * hideDialog and the countdown's end both reach this method, so the cleanup here covers each
	 * close path; courseHourSign is cleared only here, not in hideDialog.
	 */
	@Override
	public void dismiss() {
		Log.info("dismiss");
		drawDaTiTimeHandler.cancel();
		courseHourSign = null;
		downTime = 0;
		super.dismiss();
	}
}
