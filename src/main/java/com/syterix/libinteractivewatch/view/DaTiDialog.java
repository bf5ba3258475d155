/*
 * Runs a full-screen quiz dialog that shows a test's first question image, up to ten selectable
 * answer labels, an optional hours:minutes:seconds countdown and a submit button. showDaTiDialog
 * loads a CourseHourTest, starts the countdown handler and shows the dialog. The handler redraws
 * the six digit images once a second and calls hideDaTiDialog when time runs out. The submit
 * button gathers the selected labels and calls hideDaTiDialog, which stores the answer, calls
 * requestAnswer, clears the current test and dismisses. mCourseHourTest, daTiTime and the view
 * lists are shared by the handler, the click listeners and the public methods.
 */
package com.syterix.libinteractivewatch.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syterix.aqua.aqua;
import com.syterix.libImageCache.ImageCache;
import com.syterix.libinteractivewatch.R;
import com.syterix.mylibbase.MyToast;
import com.syterix.mylibbase.fontsize.DisplayUtil;
import com.syterix.mylibbase.handler.MyRunLastHandler;
import com.syterix.mylibprintlog.Logger;
import com.syterix.wfestif.CourseHourTest;
import com.syterix.wfestif.CourseHourTestItem;

import java.util.ArrayList;

public class DaTiDialog extends Dialog{
	
	private Context mContext = null;
	private static Logger Log = Logger.getLogger(DaTiDialog.class);
	
	private CourseHourTest mCourseHourTest = null;
	/**
	 * Seconds left in the countdown; the handler decrements it by one per tick.
	 */
	private int daTiTime = 0;
	/**
	 * Digit images indexed by the digit they show, so timedownRes[7] draws a 7.
	 */
	private int[] timedownRes = {R.drawable.liw_dt_down_time_icon_0,
								R.drawable.liw_dt_down_time_icon_1,
								R.drawable.liw_dt_down_time_icon_2,
								R.drawable.liw_dt_down_time_icon_3,
								R.drawable.liw_dt_down_time_icon_4,
								R.drawable.liw_dt_down_time_icon_5,
								R.drawable.liw_dt_down_time_icon_6,
								R.drawable.liw_dt_down_time_icon_7,
								R.drawable.liw_dt_down_time_icon_8,
								R.drawable.liw_dt_down_time_icon_9};
	private ImageView daTiImage_iv = null;
	/**
	 * The six countdown digits in display order: indices 0-1 are hours, 2-3 minutes and 4-5
	 * seconds, which is the order the handler writes them in.
	 */
	private ArrayList<ImageView> daTiTimeImageViews = new ArrayList<ImageView>();
	/**
	 * The ten answer labels; their list order is the order in which selected texts are joined into
	 * the submitted answer.
	 */
	private ArrayList<TextView> daTiDaAnTextViews = new ArrayList<TextView>();
	private TextView daTiTiJiaoDaAn_tv = null;
	
	aqua tifAqua = null;
	
	/**
	 * Each tick draws the current daTiTime and then reschedules itself one second later until the
	 * time reaches zero.
	 */
	private MyRunLastHandler drawDaTiTimeHandler = new MyRunLastHandler(){
		@Override
		public void handleMessage(Message msg) {
			if(daTiTime > 0){
				// Example: daTiTime 3725 gives hour "1" and draws 0,1; minute (3725%3600)/60 = 2
				// draws 0,2; second 125%60 = 5 draws 0,5, so the display reads 01:02:05.
				String _hour = String.valueOf(daTiTime/(60*60));
				if(_hour.length() == 1){
					daTiTimeImageViews.get(0).setImageResource(timedownRes[0]);
					daTiTimeImageViews.get(1).setImageResource(timedownRes[Integer.valueOf(_hour)]);
				}else if(_hour.length() > 1){
					daTiTimeImageViews.get(0).setImageResource(timedownRes[Integer.valueOf(_hour.substring(0, 1))]);
					daTiTimeImageViews.get(1).setImageResource(timedownRes[Integer.valueOf(_hour.substring(1, 2))]);
				}
				String _minute = String.valueOf((daTiTime%(60*60))/60);
				if(_minute.length() == 1){
					daTiTimeImageViews.get(2).setImageResource(timedownRes[0]);
					daTiTimeImageViews.get(3).setImageResource(timedownRes[Integer.valueOf(_minute)]);
				}else if(_minute.length() > 1){
					daTiTimeImageViews.get(2).setImageResource(timedownRes[Integer.valueOf(_minute.substring(0, 1))]);
					daTiTimeImageViews.get(3).setImageResource(timedownRes[Integer.valueOf(_minute.substring(1, 2))]);
				}
				String _second = String.valueOf((daTiTime%(60*60))%60);
				if(_second.length() == 1){
					daTiTimeImageViews.get(4).setImageResource(timedownRes[0]);
					daTiTimeImageViews.get(5).setImageResource(timedownRes[Integer.valueOf(_second)]);
				}else if(_second.length() > 1){
					daTiTimeImageViews.get(4).setImageResource(timedownRes[Integer.valueOf(_second.substring(0, 1))]);
					daTiTimeImageViews.get(5).setImageResource(timedownRes[Integer.valueOf(_second.substring(1, 2))]);
				}
				// The value is drawn before it is decremented, so the tick at 1 shows 00:00:01 and
				// the next tick, one second later, takes the timeout branch.
				daTiTime--;
				this.sendEmptyMessageDelayed(0, 1000);
			}else{
				// On timeout the dialog closes with a null answer, so hideDaTiDialog stores no
				// answer but still calls requestAnswer.
				if(mCourseHourTest != null && mCourseHourTest.testID != null){
					hideDaTiDialog(mCourseHourTest.testID, null);
				}
			}
		}
	};

	public DaTiDialog(Context context) {
		super(context, R.style.liwDialogNormalStyle);
		Log.info("DaTiDialog");
		mContext = context;
		
		Window window = getWindow();
		window.getDecorView().setPadding(0, 0, 0, 0);
		
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		window.setAttributes(lp);

		// Back and outside taps cannot close the dialog; it closes only through hideDaTiDialog or
		// dismiss.
		setCancelable(false);
		
		//设置全屏
		window.setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN,
		WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		// Built with the 1280x720 design size before init runs, because init passes every size
		// through DisplayUtil's conversions.
		new DisplayUtil(mContext, 1280, 720);
		init();
	}
	
	private void init(){
		Log.info("init");
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent and attached by setContentView at the end of init, after all
		// child views are set up.
		View view = inflater.inflate(R.layout.liw_da_ti_dialog, null);
		
		daTiImage_iv = ((ImageView)view.findViewById(R.id.liw_dtdlg_daTiImage_iv));
		ImageView imageView = ((ImageView)view.findViewById(R.id.daTiHour0_iv));
		// Each digit image is set to 28x33 design pixels, scaled to the screen by DisplayUtil.
		LinearLayout.LayoutParams imageView_lp = (LinearLayout.LayoutParams)imageView.getLayoutParams();
		imageView_lp.width = (int)DisplayUtil.widthpx2px(28);
		imageView_lp.height = (int)DisplayUtil.heightpx2px(33);
		
		imageView.setLayoutParams(imageView_lp);
		daTiTimeImageViews.add(imageView);
		
		imageView = ((ImageView)view.findViewById(R.id.daTiHour1_iv));
		imageView_lp = (LinearLayout.LayoutParams)imageView.getLayoutParams();
		imageView_lp.width = (int)DisplayUtil.widthpx2px(28);
		imageView_lp.height = (int)DisplayUtil.heightpx2px(33);
		imageView.setLayoutParams(imageView_lp);
		daTiTimeImageViews.add(imageView);
		
		imageView = ((ImageView)view.findViewById(R.id.daTiMinute0_iv));
		imageView_lp = (LinearLayout.LayoutParams)imageView.getLayoutParams();
		imageView_lp.width = (int)DisplayUtil.widthpx2px(28);
		imageView_lp.height = (int)DisplayUtil.heightpx2px(33);
		imageView.setLayoutParams(imageView_lp);
		daTiTimeImageViews.add(imageView);
		
		imageView = ((ImageView)view.findViewById(R.id.daTiMinute1_iv));
		imageView_lp = (LinearLayout.LayoutParams)imageView.getLayoutParams();
		imageView_lp.width = (int)DisplayUtil.widthpx2px(28);
		imageView_lp.height = (int)DisplayUtil.heightpx2px(33);
		imageView.setLayoutParams(imageView_lp);
		daTiTimeImageViews.add(imageView);
		
		imageView = ((ImageView)view.findViewById(R.id.daTiSecond0_iv));
		imageView_lp = (LinearLayout.LayoutParams)imageView.getLayoutParams();
		imageView_lp.width = (int)DisplayUtil.widthpx2px(28);
		imageView_lp.height = (int)DisplayUtil.heightpx2px(33);
		imageView.setLayoutParams(imageView_lp);
		daTiTimeImageViews.add(imageView);
		
		imageView = ((ImageView)view.findViewById(R.id.daTiSecond1_iv));
		imageView_lp = (LinearLayout.LayoutParams)imageView.getLayoutParams();
		imageView_lp.width = (int)DisplayUtil.widthpx2px(28);
		imageView_lp.height = (int)DisplayUtil.heightpx2px(33);
		imageView.setLayoutParams(imageView_lp);
		daTiTimeImageViews.add(imageView);
		
		// The two colon images get the same size but are not added to daTiTimeImageViews, so the
		// handler's indices 0-5 stay digits only.
		imageView = ((ImageView)view.findViewById(R.id.daTiMaoHao0_iv));
		imageView_lp = (LinearLayout.LayoutParams)imageView.getLayoutParams();
		imageView_lp.width = (int)DisplayUtil.widthpx2px(28);
		imageView_lp.height = (int)DisplayUtil.heightpx2px(33);
		imageView.setLayoutParams(imageView_lp);
		
		imageView = ((ImageView)view.findViewById(R.id.daTiMaoHao1_iv));
		imageView_lp = (LinearLayout.LayoutParams)imageView.getLayoutParams();
		imageView_lp.width = (int)DisplayUtil.widthpx2px(28);
		imageView_lp.height = (int)DisplayUtil.heightpx2px(33);
		imageView.setLayoutParams(imageView_lp);
		
		// Answer label text size is 22 design pixels, converted to sp.
		TextView textView = ((TextView)view.findViewById(R.id.daTi0_tv));
		textView.setTextSize(DisplayUtil.px2sp(22));
		daTiDaAnTextViews.add(textView);
		
		textView = ((TextView)view.findViewById(R.id.daTi1_tv));
		textView.setTextSize(DisplayUtil.px2sp(22));
		daTiDaAnTextViews.add(textView);
		
		textView = ((TextView)view.findViewById(R.id.daTi2_tv));
		textView.setTextSize(DisplayUtil.px2sp(22));
		daTiDaAnTextViews.add(textView);
		
		textView = ((TextView)view.findViewById(R.id.daTi3_tv));
		textView.setTextSize(DisplayUtil.px2sp(22));
		daTiDaAnTextViews.add(textView);
		
		textView = ((TextView)view.findViewById(R.id.daTi4_tv));
		textView.setTextSize(DisplayUtil.px2sp(22));
		daTiDaAnTextViews.add(textView);
		
		textView = ((TextView)view.findViewById(R.id.daTi5_tv));
		textView.setTextSize(DisplayUtil.px2sp(22));
		daTiDaAnTextViews.add(textView);
		
		textView = ((TextView)view.findViewById(R.id.daTi6_tv));
		textView.setTextSize(DisplayUtil.px2sp(22));
		daTiDaAnTextViews.add(textView);
		
		textView = ((TextView)view.findViewById(R.id.daTi7_tv));
		textView.setTextSize(DisplayUtil.px2sp(22));
		daTiDaAnTextViews.add(textView);
		
		textView = ((TextView)view.findViewById(R.id.daTi8_tv));
		textView.setTextSize(DisplayUtil.px2sp(22));
		daTiDaAnTextViews.add(textView);
		
		textView = ((TextView)view.findViewById(R.id.daTi9_tv));
		textView.setTextSize(DisplayUtil.px2sp(22));
		daTiDaAnTextViews.add(textView);
		
		daTiTiJiaoDaAn_tv = ((TextView)view.findViewById(R.id.liw_dtdlg_daTiTiJiaoDaAn_tv));
		daTiTiJiaoDaAn_tv.setTextSize(DisplayUtil.px2sp(22));
		daTiTiJiaoDaAn_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Submission needs a loaded test with a non-empty test ID; otherwise the click
				// does nothing.
				if(mCourseHourTest != null && mCourseHourTest.testID.length() > 0){
					String answer = null;
					for(int i = 0; i < daTiDaAnTextViews.size(); i++){
						TextView textView = daTiDaAnTextViews.get(i);
						if(textView.isSelected()){
							String str = textView.getText().toString();
							if(!TextUtils.isEmpty(str)){
								// The two yes/no label texts are sent as "yes" and "no"; any other
								// label text is sent as shown.
								if(str.compareTo("是") == 0){
									str = "yes";
								}else if(str.compareTo("否") == 0){
									str = "no";
								}
								// Selected non-empty texts are joined with ";" in list order, for
								// example labels 1 "B" and 3 "D" give "B;D".
								if(answer == null){
									answer = str;
								}else{
									answer += ";" + str;
									
								}
							}
						}
					}
					// With nothing selected a toast is shown and the dialog stays open with the
					// countdown still running.
					if(!TextUtils.isEmpty(answer)){
						hideDaTiDialog(mCourseHourTest.testID, answer);
					}else{
						MyToast.show("请答题", Toast.LENGTH_LONG);
					}
				}
			}
		});
		
		// Every label starts unselected, and each click toggles its selected state together with
		// its background.
		for(int i = 0; i < daTiDaAnTextViews.size(); i++){
			textView = daTiDaAnTextViews.get(i);
			textView.setSelected(false);
			textView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(!v.isSelected()){
						v.setSelected(true);
						v.setBackgroundResource(R.drawable.liw_dt_da_button_bg_select);
					}else{
						v.setSelected(false);
						v.setBackgroundResource(R.drawable.liw_dt_da_button_bg_normal);
					}
				}
			});
		}
		
		setContentView(view);
	}
	
	/**
	 * Both arguments must be non-null. A second call with the same test ID while that test is
	 * still loaded is ignored, so the countdown and the selections are not reset.
	 */
	public void showDaTiDialog(aqua _aqua, CourseHourTest _courseHourTest){
		Log.info("showDaTiDialog");
		if(_courseHourTest != null && _aqua != null){
			if(mCourseHourTest == null || (mCourseHourTest != null && mCourseHourTest.testID.compareTo(_courseHourTest.testID) != 0)){
				mCourseHourTest = _courseHourTest;
				tifAqua = _aqua;
				if(mCourseHourTest.testTime > 0){
					drawDaTiTimeHandler.cancel();
					// testTime is in minutes, so 2 becomes 120 seconds; sendEmptyMessage draws
					// 00:02:00 at once instead of after a one-second delay.
					daTiTime = mCourseHourTest.testTime * 60;
					drawDaTiTimeHandler.sendEmptyMessage(0);
				}else{
					// With no time limit the handler is cancelled and all six digits show 0, so no
					// timeout ever fires.
					drawDaTiTimeHandler.cancel();
					daTiTime = 0;
					daTiTimeImageViews.get(0).setImageResource(timedownRes[0]);
					daTiTimeImageViews.get(1).setImageResource(timedownRes[0]);
					daTiTimeImageViews.get(2).setImageResource(timedownRes[0]);
					daTiTimeImageViews.get(3).setImageResource(timedownRes[0]);
					daTiTimeImageViews.get(4).setImageResource(timedownRes[0]);
					daTiTimeImageViews.get(5).setImageResource(timedownRes[0]);
				}
				
				// Only the first item is used. The dialog is shown only if that item exists and is
				// non-null; otherwise the test is stored but nothing appears.
				if(mCourseHourTest.itemList.size() > 0){
					CourseHourTestItem testItem = mCourseHourTest.itemList.get(0);
					if(testItem != null && tifAqua != null){
						Log.info("testItem.fileurl=" + tifAqua.formatRequestURINoAuthorization(testItem.fileuri));
						ImageCache.displayImage(tifAqua.formatRequestURINoAuthorization(testItem.fileuri), daTiImage_iv, 0);
						// Selections left over from an earlier test are cleared before showing.
						for(int i = 0; i < daTiDaAnTextViews.size(); i++){
							TextView textView = daTiDaAnTextViews.get(i);
							textView.setSelected(false);
							textView.setBackgroundResource(R.drawable.liw_dt_da_button_bg_normal);
						}
						show();
					}
				}
				
			}
		}
	}
	
	/**
	 * Closes the dialog only when testid matches the loaded test; a null, empty or different ID
	 * leaves everything as it is.
	 */
	public void hideDaTiDialog(String testid, String _answer){
		Log.info("hideDaTiDialog testid=" + testid + "; _answer=" + _answer);
		if(testid != null && testid.length() > 0 && mCourseHourTest != null && mCourseHourTest.testID.compareTo(testid) == 0){
			if(!TextUtils.isEmpty(_answer)){
				// The answer goes into item 0, the same item whose image is displayed.
				mCourseHourTest.setAnswer(0, _answer);
			}
			// Called whether or not an answer was stored, so a timeout still reports the test.
			mCourseHourTest.requestAnswer(null);
			drawDaTiTimeHandler.cancel();
			// Clearing the test lets a later showDaTiDialog with the same ID load it again.
			mCourseHourTest = null;
			daTiTime = 0;
			dismiss();
		}
	}
	
	/**
	 * Marks a label by storing "true" or "false" in its tag and swapping its background; its
	 * selected state is not changed.
	 */
	public void setDaAnListButtonSelect(int selectIndex, boolean isSelect){
		Log.info("setDaAnListButtonSelect selectIndex=" + selectIndex + "; isSelect=" + isSelect);
		// An index at or beyond the ten labels is ignored.
		if(selectIndex < daTiDaAnTextViews.size()){
			TextView textView = daTiDaAnTextViews.get(selectIndex);
			if(isSelect){
				textView.setTag("true");
				textView.setBackgroundResource(R.drawable.liw_dt_da_button_bg_select);
			}else{
				textView.setTag("false");
				textView.setBackgroundResource(R.drawable.liw_dt_da_button_bg_normal);
			}
		}
	}
	
	@Override
	public void dismiss(){
		Log.info("dismiss");
		// Stops the countdown so no tick runs after the dialog is gone.
		drawDaTiTimeHandler.cancel();
		super.dismiss();
	}
}
