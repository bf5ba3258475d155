/*
 * Frame layout that holds a horizontally centred TextView inside a vertically centred scroll view
 * and sizes the text to fit its own space. setText and every layout pass both call fit, which
 * shares the padded area equally among the characters, turns that share into a size in sp and
 * clamps it between the min and max fields.
 */
package com.syterix.mycontrol.textview;

import android.content.Context;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

public class FitTextView extends FrameLayout {
	
	TextView textView = null;
	String text = null;
	
	/**
	 * The constructor divides both by scaledDensity and adds 0.5; at a scaledDensity of 2 they
	 * become 36.5 and 12.5 sp.
	 */
	float maxFontSize = 72;
	float minFontSize = 24;
	
	TextPaint textPaint = null;
	
	public FitTextView(Context context) {
		this(context, null);
	}
	
	public FitTextView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
    }
	
	public FitTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		ScrollView scrollView = new ScrollView(getContext());
		LayoutParams scrollViewParam = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		scrollViewParam.gravity = Gravity.CENTER_VERTICAL;
		addView(scrollView, scrollViewParam);
		LinearLayout linearLayout = new LinearLayout(getContext());
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		ViewGroup.LayoutParams linearLayoutParam = new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		scrollView.addView(linearLayout, linearLayoutParam);
		textView = new TextView(context);
		LinearLayout.LayoutParams textViewParam = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		textViewParam.gravity = Gravity.CENTER_HORIZONTAL;
		linearLayout.addView(textView, textViewParam);
		float scaledDensity = getContext().getResources().getDisplayMetrics().scaledDensity;
        maxFontSize = maxFontSize / scaledDensity + 0.5f;
        minFontSize = minFontSize / scaledDensity + 0.5f;
        textPaint = textView.getPaint();
    }
	
	/**
	 * Stored as given and compared directly with fit's sp result, so it is not converted the way
	 * the defaults are.
	 */
	public void setMaxFontSize(float maxFontSize) {
		this.maxFontSize = maxFontSize;
	}
	
	public void setMinFontSize(float minFontSize) {
		this.minFontSize = minFontSize;
	}
	
	public void setText(String s) {
		text = s;
		// Null or empty text leaves the TextView showing its previous text, and fit then returns
		// without resizing.
		if(!TextUtils.isEmpty(text)) {
			textView.setText(text);
		}
		fit();
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		fit();
	}
	
	private void fit(){
		int availableWidth = getWidth() - getPaddingLeft() - getPaddingRight();
		int availableHeight = getHeight() - getPaddingBottom() - getPaddingTop();
		// Nothing happens until the view has a positive padded size and there is text, which also
		// keeps the division by text length away from zero.
		if(availableWidth > 0 && availableHeight > 0 && !TextUtils.isEmpty(text)){
			int area = availableWidth * availableHeight;
			int squarePix = area / text.length();
			int pix = (int)Math.sqrt(squarePix);
			float scaledDensity = getContext().getResources().getDisplayMetrics().scaledDensity;
			textPaint.getFontSpacing();
			// For example, 400 by 300 px and 12 characters give 10000 px² each and pix 100; in
			// integer math 100*7/8 is 87, so fontPix is 86, which is 43.5 sp at a scaledDensity of
			// 2 before clamping.
			float fontPix = pix * 7 / 8 - 1.0f;
			float fontSize = fontPix / scaledDensity + 0.5f;
	        if(fontSize > maxFontSize){
	        	fontSize = maxFontSize;
	        }else if(fontSize < minFontSize) {
	        	fontSize = minFontSize;
	        }
	        textView.setTextSize(fontSize);
		}
	}
}
