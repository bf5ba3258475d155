/*
 * Shows a modal tip message with up to two text buttons and reports button taps to an
 * OnClickListener. The constructor does all the setup before the dialog is shown. It sizes the
 * window, inflates the layout and wires the touch and click handlers. It then hides buttons and
 * dividers according to which labels are empty, scales view sizes through DisplayUtil, and finally
 * sets the content view. Every closing path, whether a tap on either button, a touch on the root
 * or hide(), ends in dismiss(), which logs.
 */
package com.syterix.libtopic.view;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syterix.libtopic.R;
import com.syterix.mylibbase.fontsize.DisplayUtil;
import com.syterix.mylibprintlog.Logger;

public class TipsDialog extends Dialog {
	private static Logger Log = Logger.getLogger(TipsDialog.class);
	private Context mContext = null;
	private String tip = null;
	
	/**
	 * May be null; both click handlers check it before calling back.
	 */
	private OnClickListener onClickListener = null;
	
	public TipsDialog(Context context, String tip, String button1Text, String button2Text, OnClickListener listener) {
		super(context, R.style.litopicDialogNormalStyle);
		mContext = context;
		this.tip = tip;
		this.onClickListener = listener;
		Window window = this.getWindow();
		// The decor padding is zeroed and the window set to MATCH_PARENT in both directions, so
		// the inflated root layout is laid out over the whole window instead of wrapping the
		// content.
		window.getDecorView().setPadding(0, 0, 0, 0);
		android.view.WindowManager.LayoutParams layoutParams = window
				.getAttributes();
		layoutParams.width = android.view.WindowManager.LayoutParams.MATCH_PARENT;
		layoutParams.height = android.view.WindowManager.LayoutParams.MATCH_PARENT;
		window.setAttributes(layoutParams);

		// A cancelable dialog can also be closed with the back key.
		this.setCancelable(true);

		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		View contentView = null;
		contentView = inflater.inflate(R.layout.lt_cdap_delete_subject_dlg, null);
		RelativeLayout dialogRoot_rl= (RelativeLayout)contentView.findViewById(R.id.lt_cdap_deleteSubjectDlgRoot_rl);
		dialogRoot_rl.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Any touch event that reaches the root layout's listener dismisses the dialog;
				// returning true consumes the event.
				dismiss();
				return true;
			}
		});
		
		LinearLayout dsd_conentRoot_ll = (LinearLayout)contentView.findViewById(R.id.lt_cdap_dsd_conentRoot_ll);
		TextView dsd_tip_tv = (TextView)contentView.findViewById(R.id.lt_cdap_dsd_tip_tv);
		View dsd_line1_v = contentView.findViewById(R.id.lt_cdap_dsd_line1_v);
		LinearLayout dsd_btnRoot_ll = (LinearLayout)contentView.findViewById(R.id.lt_cdap_dsd_btnRoot_ll);
		TextView dsd_button1_tv = (TextView)contentView.findViewById(R.id.lt_cdap_dsd_cancelBtn_tv);
		View dsd_line2_v = contentView.findViewById(R.id.lt_cdap_dsd_line2_v);
		TextView dsd_button2_tv = (TextView)contentView.findViewById(R.id.lt_cdap_dsd_okBtn_tv);
		dsd_tip_tv.setText(this.tip);
		dsd_button1_tv.setText(button1Text);
		dsd_button2_tv.setText(button2Text);
		dsd_button1_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener is called before dismiss(), so the callback runs while the dialog
				// is still showing; button 2 follows the same order.
				if(onClickListener != null){
					onClickListener.button1Click();
				}
				dismiss();
			}
		});
		dsd_button2_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(onClickListener != null){
					onClickListener.button2Click();
				}
				dismiss();
			}
		});
		
		// Only one button is hidden here. With button1Text "" and button2Text "OK", button 1 is
		// hidden and button 2 stays. With "Cancel" and null, button 2 is hidden. When both labels
		// are empty, only button 1 is hidden here, and the next block hides the whole row.
		if(TextUtils.isEmpty(button1Text)){
			dsd_button1_tv.setVisibility(View.GONE);
		}else{
			if(TextUtils.isEmpty(button2Text)){
				dsd_button2_tv.setVisibility(View.GONE);
			}
		}
		
		if(TextUtils.isEmpty(button1Text) && TextUtils.isEmpty(button2Text)){
			// With no labels at all, the button row and the divider above it are removed, leaving
			// only the tip text.
			dsd_btnRoot_ll.setVisibility(View.GONE);
			dsd_line1_v.setVisibility(View.GONE);
		}else{
			// only one button shown: no divider between buttons
			if(TextUtils.isEmpty(button1Text) || TextUtils.isEmpty(button2Text)){
				dsd_line2_v.setVisibility(View.GONE);
			}
		}
		
		// Each size below is converted by DisplayUtil before it is applied. Each cast assumes the
		// parent layout type of that view in lt_cdap_delete_subject_dlg, and a different parent
		// would make the cast throw ClassCastException.
		RelativeLayout.LayoutParams conentRootLayoutParams = (android.widget.RelativeLayout.LayoutParams) dsd_conentRoot_ll.getLayoutParams();
		conentRootLayoutParams.width = (int) DisplayUtil.widthpx2px(698);
		dsd_conentRoot_ll.setLayoutParams(conentRootLayoutParams);
		
		LinearLayout.LayoutParams tipLayoutParams = (LinearLayout.LayoutParams) dsd_tip_tv.getLayoutParams();
		tipLayoutParams.height = (int) DisplayUtil.heightpx2px(345);
		dsd_tip_tv.setLayoutParams(tipLayoutParams);
		// The converted size is truncated to an int before setTextSize, so any fractional part is
		// dropped.
		dsd_tip_tv.setTextSize((int) DisplayUtil.px2sp(40));
		
		android.widget.LinearLayout.LayoutParams line1LayoutParams = (android.widget.LinearLayout.LayoutParams) dsd_line1_v.getLayoutParams();
		line1LayoutParams.height = (int) DisplayUtil.heightpx2px(2);
		dsd_line1_v.setLayoutParams(line1LayoutParams);
		
		android.widget.LinearLayout.LayoutParams btnRootLayoutParams = (LinearLayout.LayoutParams) dsd_btnRoot_ll.getLayoutParams();
		btnRootLayoutParams.height =  (int) DisplayUtil.heightpx2px(103);
		dsd_btnRoot_ll.setLayoutParams(btnRootLayoutParams);
		
		android.widget.LinearLayout.LayoutParams line2LayoutParams = (android.widget.LinearLayout.LayoutParams) dsd_line2_v.getLayoutParams();
		line2LayoutParams.width = (int) DisplayUtil.widthpx2px(2);
		dsd_line2_v.setLayoutParams(line2LayoutParams);
		
		dsd_button1_tv.setTextSize((int) DisplayUtil.px2sp(34));
		dsd_button2_tv.setTextSize((int) DisplayUtil.px2sp(34));
		
		// The content view is set last, after every child has been configured.
		setContentView(contentView);
	}
	
	@Override
	public void show() {
		Log.info("show");
		super.show();
	}

	@Override
	public void hide() {
		Log.info("hide");
		// After hiding, dismiss() is called too, so hide() closes the dialog fully and logs both
		// "hide" and "dismiss".
		super.hide();
		dismiss();
	}

	@Override
	public void dismiss() {
		Log.info("dismiss");
		super.dismiss();
	}
	
	/**
	 * button1Click belongs to the view with the cancelBtn id and button2Click to the okBtn view;
	 * each is called at most once per tap, before the dialog closes.
	 */
	public interface OnClickListener{
		
		public void button1Click();
		
		public void button2Click();
		
	}

}
