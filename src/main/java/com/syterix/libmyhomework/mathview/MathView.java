/*
 * Lays out a grid of square cells from a JSON array of rows of strings, and reads the typed
 * answers back. setData turns each string into a ColumnModel: "N" is an empty cell, "□" an
 * editable one-character box, and anything else text. It then adds one positioned child per
 * non-empty cell, whose tag is the cell's running index. onMeasure and onDraw size and outline the
 * grid from the same rows. getData and getNextEditView find the edit boxes again through those
 * tags. setData must run before getData. setCallBack must come before setData for touch handling
 * to be attached to new boxes.
 */
package com.syterix.libmyhomework.mathview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.syterix.libmyhomework.R;
import com.syterix.mycontrol.textview.MyEditView;
import com.syterix.mylibbase.fontsize.DisplayUtil;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class MathView extends FrameLayout {
	private static Logger Log = Logger.getLogger(MathView.class);
	/**
	 * Parsed grid, one list per row. Every cell counts toward sizing and outlining, including
	 * empty "N" cells.
	 */
	List<List<ColumnModel>> data = new ArrayList<List<ColumnModel>>();
	/**
	 * Copy of the last input array. getData writes answers into it, so the caller's array is left
	 * unchanged.
	 */
	JSONArray jsonArray;
	CallBack callBack;

	private Paint mPaint = null;
	/**
	 * Side length of every square cell, in scaled pixels. Child positions, measured size and drawn
	 * outlines all derive from it.
	 */
	private int fangWidth = (int) DisplayUtil.widthpx2px(80);
	private int lineHeight = 1;

	/**
	 * Copied into each edit box when it is created, so changing it later affects only boxes built
	 * by a later setData.
	 */
	boolean isDisableShowSoftInput = true;

	public void setCallBack(CallBack callBack) {
		this.callBack = callBack;
	}

	public MathView(Context context) {
		this(context, null);
	}

	public MathView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MathView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Height always follows the row count and ignores the height spec. Width uses only the
		// first row's length. If fangWidth were 80, three rows of four cells would measure 320x240
		// unless the width is EXACTLY.
		int w = 0, h = fangWidth * data.size();
		if (data.size() > 0) {
			w = getMySize(fangWidth * data.get(0).size(), widthMeasureSpec);
		}
		setMeasuredDimension(w, h);

	}

	/**
	 * Only an EXACTLY spec overrides the content size. AT_MOST returns the content width
	 * unclamped, so a grid wider than its parent keeps its full width, which a horizontal scroller
	 * can then scroll.
	 */
	public int getMySize(int defaultSize, int measureSpec) {
		int mySize = defaultSize;
		int mode = MeasureSpec.getMode(measureSpec);
		int size = MeasureSpec.getSize(measureSpec);
		switch (mode) {
		case MeasureSpec.UNSPECIFIED: {
			mySize = defaultSize;
			break;
		}
		case MeasureSpec.AT_MOST: {
			mySize = defaultSize;
			break;
		}
		case MeasureSpec.EXACTLY: {
			mySize = size;
			break;
		}
		}
		return mySize;
	}

	public void init() {
		setBackgroundColor(0xffffffff);
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		System.out.println(">>>>>onDraw");
		super.onDraw(canvas);
		// Strokes one outline per cell at the same offsets setData uses for the children, so each
		// box or label sits inside its square.
		for (int i = 0; i < data.size(); i++) {
			for (int j = 0; j < data.get(i).size(); j++) {
				drawFang(canvas, j * fangWidth, i * fangWidth);
			}
		}
	}

	public static class ColumnModel {
		public static final int TYPE_NULL = 0;
		public static final int TYPE_EDITTEXT = 1;
		public static final int TYPE_STRING = 2;
		int type;
		/**
		 * Position in row-major order across the whole grid, not within the row. It becomes the
		 * child view's tag.
		 */
		int index;
		String str;

		public ColumnModel(int index, int type, String str) {
			this.index = index;
			this.type = type;
			this.str = str;
		}
	}

	/**
	 * Draws only the outline, lineHeight wide, in grey. Cell contents are child views, not drawn
	 * here.
	 */
	public void drawFang(Canvas canvas, float left, float top) {
		mPaint.setColor(0xff888888);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(lineHeight);
		canvas.drawRect(left, top, left + fangWidth, top + fangWidth, mPaint);
	}

	public void setData(JSONArray data, boolean isQuestion) {
		setData(data, isQuestion, false);
	}

	public void setData(JSONArray data, boolean isQuestion, boolean isDefaultHandWrite) {
		Log.info("setData:" + data);
		// Clearing happens before the null check, so a null array leaves no rows to measure or
		// outline.
		this.data.clear();
		if (null == data)
			return;
		try {
			// Round-tripping through toString makes an independent copy, so later writes by
			// getData do not reach the caller's array.
			this.jsonArray = new JSONArray(data.toString());
		} catch (JSONException e1) {
			ConfigureLog4J.printStackTrace(e1, Log);
		}
		try {
			int index = 0;
			for (int i = 0; i < data.length(); i++) {
				JSONArray row = data.getJSONArray(i);
				List<ColumnModel> columnList = new ArrayList<MathView.ColumnModel>();
				for (int j = 0; j < row.length(); j++) {
					String s = row.getString(j);
					int type;
					switch (s) {
					case "N":
						type = ColumnModel.TYPE_NULL;
						break;
					case "□":
						type = ColumnModel.TYPE_EDITTEXT;
						break;
					default:
						type = ColumnModel.TYPE_STRING;
						break;
					}
					// Tags run row by row: with 3 cells per row, row 1 column 2 gets tag 5.
					ColumnModel cm = new ColumnModel(index++, type, s);
					columnList.add(cm);
				}
				this.data.add(columnList);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		// Children are rebuilt from scratch, so earlier typed answers are lost on every setData.
		removeAllViews();
		for (int i = 0; i < this.data.size(); i++) {
			for (int j = 0; j < this.data.get(i).size(); j++) {
				ColumnModel cm = this.data.get(i).get(j);
				int left = j * fangWidth;
				int top = i * fangWidth;
				Log.info("type=" + cm.type + " value=" + cm.str);
				// "N" cells fall through both branches and get no child, only the drawn outline.
				if (cm.type == ColumnModel.TYPE_EDITTEXT) {
					MyEditView metView = createEdittext(left, top, cm.index);
					// isQuestion controls whether the boxes accept input.
					metView.setEnabled(isQuestion);
					addView(metView);
				} else if (cm.type == ColumnModel.TYPE_STRING) {
					// matches needs the whole string to be one digit: "7" becomes a pre-filled
					// box, while "12" or "x" stay plain text.
					if (isDefaultHandWrite && cm.str.matches("\\d")) {
						MyEditView metView = createEdittext(left, top, cm.index);
						metView.setEnabled(isQuestion);
						metView.setText(cm.str);
						addView(metView);
					} else {
						LayoutParams lp = new LayoutParams(fangWidth, fangWidth);
						lp.leftMargin = left;
						lp.topMargin = top;
						// "_" is drawn as a thin grey bar centred vertically, inset 13 scaled
						// pixels on each side, rather than as a character.
						if ("_".equals(cm.str)) {
							FrameLayout f = new FrameLayout(getContext());
							f.setLayoutParams(lp);
							int p13 = (int) DisplayUtil.widthpx2px(13);
							f.setPadding(p13, 0, p13, 0);
							View v = new View(getContext());
							v.setBackgroundColor(Color.parseColor("#787878"));
							FrameLayout.LayoutParams lp_my = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) DisplayUtil.heightpx2px(4));
							lp_my.gravity = Gravity.CENTER_VERTICAL;
							v.setLayoutParams(lp_my);
							f.addView(v);
							addView(f);
						} else {
							TextView tv = new TextView(getContext());
							tv.setLayoutParams(lp);
							tv.setText(cm.str);
							tv.setTextColor(Color.parseColor("#787878"));
							tv.setTextSize(DisplayUtil.px2sp(40));
							tv.setGravity(Gravity.CENTER);
							addView(tv);
						}

					}
				}
			}
		}
	}

	public void setDisableShowSoftInput(boolean isDisableShowSoftInput) {
		this.isDisableShowSoftInput = isDisableShowSoftInput;
	}

	public MyEditView createEdittext(int left, int top, int index) {
		MyEditView metView = new MyEditView(getContext());
		LayoutParams lp = new LayoutParams(fangWidth, fangWidth);
		lp.leftMargin = left;
		lp.topMargin = top;
		// The int is boxed to an Integer. findViewWithTag compares with equals, so lookups by
		// cm.index find this box.
		metView.setTag(index);
		metView.setBackgroundResource(R.drawable.edittext_bg);
		metView.setLayoutParams(lp);
		metView.setPadding(fangWidth / 2, 0, 0, 0);
		metView.setDisableShowSoftInput(isDisableShowSoftInput);
		metView.setTextColor(Color.parseColor("#787878"));
		// Limits each box to a single character.
		metView.setFilters(new InputFilter[] { new InputFilter.LengthFilter(1) });
		metView.setTextSize(DisplayUtil.px2sp(40));
		metView.setCursorDrawableColor(R.drawable.cursor);
		metView.setSingleLine();
		metView.setGravity(Gravity.CENTER_VERTICAL);
		metView.setCallBackListener(new MyEditView.CallBackListener() {

			@Override
			public void afterTextChanged(MyEditView metView) {
				if (null != metView) {
					int widthInput = metView.getTextWidth(metView.getText().toString());
					// Recentres the typed text with equal side padding. For example, with
					// fangWidth 80, unit scaling and text 20 wide: (80 - 18 - 20) / 2 + 9 = 30,
					// leaving 20 for the text.
					int leftP = (fangWidth - (int) DisplayUtil.widthpx2px(18) - widthInput) / 2 + (int) DisplayUtil.widthpx2px(9);
					metView.setPadding(leftP, (int) DisplayUtil.widthpx2px(9), leftP, (int) DisplayUtil.widthpx2px(10));
					if(null!=callBack){
						callBack.afterTextChanged(metView);
					}
				}
			}

		});
		// callBack is checked when the box is built, so a callback set after setData gets no touch
		// events from existing boxes.
		if(null!=callBack){
			metView.setOnTouchListener(new OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if(event.getAction()==MotionEvent.ACTION_DOWN){
						// Returning true consumes the press, so the box's own touch handling does
						// not run for it.
						return callBack.onTouchEditView((MyEditView) v);
					}
					return false;
				}
			});
		}
		return metView;
	}

	public JSONArray getData() {
		EditText metView;
		for (int i = 0; i < this.data.size(); i++) {
			for (int j = 0; j < this.data.get(i).size(); j++) {
				ColumnModel cm = this.data.get(i).get(j);
				// Only cells whose tagged child is an EditText are written back. Text and bar
				// cells keep their copied values.
				View v = findViewWithTag(cm.index);
				if (v instanceof EditText) {
					metView = (EditText) v;
					cm.str = metView.getText().toString();
					if (TextUtils.isEmpty(cm.str))
						cm.str = "N";
					try {
						jsonArray.getJSONArray(i).put(j, cm.str);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
		Log.info("getData:" + jsonArray.toString());
		return jsonArray;
	}

	public MyEditView getNextEditView() {
		// With no focused view, the search starts from tag 0.
		int tag = -1;
		View v=findFocus();
		if(null!=v){
			tag=(Integer) v.getTag();
		}
		int rows=data.size();
		int cells=0;
		for (int i = 0; i < rows; i++) {
			cells+=data.get(i).size();
		}
		// Scans tags after the focused one up to the total cell count. For example, focus on tag 2
		// in a 2x3 grid checks tags 3, 4 and 5 and returns the first edit box, or null.
		while (++tag<cells) {
			v=findViewWithTag(tag);
			if(v instanceof MyEditView){
				MyEditView metView = (MyEditView) v;
				System.out.println(">>>>>editView tag="+metView.getTag());
				return metView;
			}
		}
		
		
		return null;
	}
	
	/**
	 * afterTextChanged fires after a box recentres its text. onTouchEditView decides whether a
	 * press on a box is consumed.
	 */
	public static interface CallBack{
		void afterTextChanged(MyEditView mev);
		boolean onTouchEditView(MyEditView mev);
	}
}
