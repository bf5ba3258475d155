/*
 * Wraps an inflated layout as a single option view with a text label, a hook image and a focus
 * view. setFocus shows or removes the focus view. setSelect shows or removes the hook and records
 * the choice, which getSelect reports back. Construction inflates the layout, looks up the three
 * children and then sizes them through changeSize.
 */
package com.syterix.libinteractivewatch.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syterix.libinteractivewatch.R;
import com.syterix.mylibbase.fontsize.DisplayUtil;
import com.syterix.mylibprintlog.Logger;

public class AnswerOptionView extends RelativeLayout {
	private static Logger Log = Logger.getLogger(AnswerOptionView.class);
	
	private Context context = null;
	
	private TextView lad_button_tv = null;
	private ImageView lad_buttonHook_iv = null;
	private View lad_buttonFocus_v = null;
	
	/**
	 * Starts false whatever the layout's initial hook visibility is, and tracks the hook only
	 * through setSelect.
	 */
	private boolean isSelect = false;
	
	public AnswerOptionView(Context context) {
		super(context);
		this.context = context;
		init();
	}
	
	public AnswerOptionView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	/**
	 * Needs the context field set first, because inflation reads it. Passing this as the root
	 * attaches the inflated children directly, so findViewById finds them.
	 */
	private void init() {
		Log.info("init");
		LayoutInflater.from(context).inflate(R.layout.lib_answer_dialog_button, this);
		lad_button_tv = (TextView) findViewById(R.id.lad_button_tv);
		lad_buttonHook_iv = (ImageView) findViewById(R.id.lad_buttonHook_iv);
		lad_buttonFocus_v = findViewById(R.id.lad_buttonFocus_v);
		changeSize(2);
	}
	
	public void changeSize(int _toolbarSize){
		// The cast needs the hook image's parent to be a RelativeLayout, or it throws
		// ClassCastException.
		LayoutParams layoutParams =(LayoutParams) lad_buttonHook_iv.getLayoutParams(); 
		layoutParams.width = (int) DisplayUtil.widthpx2px(49);
		layoutParams.height = (int) DisplayUtil.heightpx2px(32);
		layoutParams.rightMargin = (int) DisplayUtil.widthpx2px(8);
		lad_buttonHook_iv.setLayoutParams(layoutParams);
		// setTextSize(float) takes the value in sp units.
		lad_button_tv.setTextSize(DisplayUtil.px2sp(47));
	}
	
	public void setFocus(boolean _isFocus){
		Log.info("setFocus _isFocus=" + _isFocus);
		if(_isFocus){
			lad_buttonFocus_v.setVisibility(View.VISIBLE);
		}else{
			// GONE also removes the focus view from layout, so it takes no space while unfocused.
			lad_buttonFocus_v.setVisibility(View.GONE);
		}
	}
	
	public void setSelect(boolean _select){
		isSelect = _select;
		if(_select){
			lad_buttonHook_iv.setVisibility(View.VISIBLE);
		}else{
			lad_buttonHook_iv.setVisibility(View.GONE);
		}
	}
	
	public boolean getSelect(){
		return isSelect;
	}
	
	public void setButtonTXT(String _buttonTXT){
		lad_button_tv.setText(_buttonTXT);
	}
	
	public String getButtonTXT(){
		return lad_button_tv.getText().toString();
	}
}
