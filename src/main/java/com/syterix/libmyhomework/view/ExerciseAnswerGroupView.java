/*
 * Shows one answer slot of an exercise, either as a matrix editor (MathView) or as a single edit
 * box with a hint, chosen by the group's answer_type in setData. setData must run before the
 * getters are useful: it resets the key list, type and input filters, picks the layout and fills
 * myKeys with the keys a custom keyboard should offer for this slot. Touches go to a
 * CallBackListener: taps outside edit boxes call onTouchNoEditView, and taps on edit boxes call
 * onTouchEditView with groupViewIndex, but only in edit mode. In edit mode every text change is
 * written back into the ExerciseAnswerGroup through setMatrixAnswerValue.
 */
package com.syterix.libmyhomework.view;

import android.content.Context;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syterix.libmyhomework.R;
import com.syterix.libmyhomework.keyboard.MyKey;
import com.syterix.libmyhomework.keyboard.MyKeyboardView;
import com.syterix.libmyhomework.mathview.MathView;
import com.syterix.mycontrol.textview.MyEditView;
import com.syterix.mylibaquapaas.assignment.ExerciseAnswerGroup;
import com.syterix.mylibbase.fontsize.DisplayUtil;
import com.syterix.mylibbase.fontsize.ViewUtils;
import com.syterix.mylibprintlog.Logger;

import java.util.ArrayList;

public class ExerciseAnswerGroupView extends FrameLayout {
	private static Logger Log = Logger.getLogger(ExerciseAnswerGroupView.class);

	private FrameLayout root_fl = null;
	private LinearLayout mvRoot_ll = null;
	private TextView mvHint_tv = null;
	private MathView mathView_mv = null;
	private LinearLayout hint_ll = null;
	private TextView hint_tv = null;
	private MyEditView hint_mev = null;
	/**
	 * Captured from hint_mev right after inflation so setData can restore them; without this, the
	 * one-character LengthFilter set for "choices" would stay on when the view is reused for
	 * another answer type.
	 */
	private InputFilter[] hintDefaultFilters = null;

	public enum Type {
		mathView, hintView
	};

	private ExerciseAnswerGroup exerciseAnswerGroup = null;
	private ArrayList<MyKey> myKeys = new ArrayList<MyKey>();
	/**
	 * Null means setData found no supported answer_type; the root is then hidden and the getters
	 * below return null.
	 */
	private Type type = null;
	/**
	 * Sent back to the listener as the _tag of onTouchEditView; it is only updated when setData
	 * recognises a type, so an unrecognised group keeps the previous index.
	 */
	private int groupViewIndex = -1;
	/**
	 * Read by every touch and text callback at event time, so changing it in setData takes effect
	 * without rewiring listeners.
	 */
	private boolean isEdit = false;

	public ExerciseAnswerGroupView(Context context) {
		this(context, null);
	}

	public ExerciseAnswerGroupView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Inflates the layout into this view and wires all listeners once; they read callBackListener,
	 * isEdit and exerciseAnswerGroup when an event arrives, so later setData or
	 * setCallBackListener calls apply without re-registering.
	 */
	public ExerciseAnswerGroupView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		LayoutInflater localLayoutInflater = LayoutInflater.from(context);
		View view = localLayoutInflater.inflate(R.layout.modm_mhw_exercise_answer_group_view, this);

		root_fl = (FrameLayout) view.findViewById(R.id.limhw_eagv_root_fl);
		root_fl.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Log.info("root_fl onTouch");
				// Only ACTION_DOWN is forwarded, and the listener's return value decides whether
				// the gesture is consumed; with no listener false is returned so the event
				// continues to other views.
				if (event.getAction() == MotionEvent.ACTION_DOWN && (callBackListener != null)) {
					return callBackListener.onTouchNoEditView();
				}
				return false;
			}
		});

		mvRoot_ll = (LinearLayout) view.findViewById(R.id.limhw_eagv_mvRoot_ll);
		mvRoot_ll.setPadding(0, 0, 0, (int) DisplayUtil.heightpx2px(20f));
		mvRoot_ll.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Log.info("mvRoot_ll onTouch");
				if (event.getAction() == MotionEvent.ACTION_DOWN && (callBackListener != null)) {
					return callBackListener.onTouchNoEditView();
				}
				return false;
			}
		});

		mvHint_tv = (TextView) view.findViewById(R.id.limhw_eagv_mvHint_tv);
		ViewUtils.setViewLayoutParams(mvHint_tv, -1, -1, 0, 0, 0, 15);
		mvHint_tv.setTextSize(DisplayUtil.px2sp(36f));

		HorizontalScrollView mv_hsv = (HorizontalScrollView) view.findViewById(R.id.limhw_eagv_mathView_hsv);
		mv_hsv.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Log.info("mathView_hsv onTouch");
				if (event.getAction() == MotionEvent.ACTION_DOWN && (callBackListener != null)) {
					return callBackListener.onTouchNoEditView();
				}
				return false;
			}
		});
		mathView_mv = (MathView) view.findViewById(R.id.limhw_eagv_mathView_mv);
		// Keeps the system soft keyboard from opening for matrix cells, since input comes from the
		// keys in myKeys.
		mathView_mv.setDisableShowSoftInput(true);
		mathView_mv.setCallBack(new MathView.CallBack() {
			@Override
			public boolean onTouchEditView(MyEditView _myEditView) {
				Log.info("mathView_mv onTouchEditView editView=" + _myEditView + "; isEdit=" + isEdit);
				// In read-only mode the tap is not forwarded and false is returned.
				if (isEdit && (callBackListener != null)) {
					return callBackListener.onTouchEditView(_myEditView, groupViewIndex);
				}
				return false;
			}

			@Override
			public void afterTextChanged(MyEditView _myEditView) {
				Log.info("mathView_mv afterTextChanged editView=" + _myEditView + "; isEdit=" + isEdit);
				if (isEdit && (exerciseAnswerGroup != null)) {
					// The whole matrix data from mathView_mv is stored on each change of any
					// single cell, not just the edited one.
					exerciseAnswerGroup.setMatrixAnswerValue(mathView_mv.getData());
				}
			}
		});

		hint_ll = (LinearLayout) view.findViewById(R.id.limhw_eagv_hint_ll);
		ViewUtils.setViewLayoutParams(hint_ll, -1, -1, 0, 0, 0, 53);

		hint_tv = (TextView) view.findViewById(R.id.limhw_eagv_hint_tv);
		hint_tv.setTextSize(DisplayUtil.px2sp(36f));

		hint_mev = (MyEditView) view.findViewById(R.id.limhw_eagv_hint_mev);
		hintDefaultFilters = hint_mev.getFilters();
		ViewUtils.setViewLayoutParams(hint_mev, -1, 45, 19f);
		hint_mev.setPadding((int) DisplayUtil.widthpx2px(10f), (int) DisplayUtil.heightpx2px(3f),
				(int) DisplayUtil.widthpx2px(10f), (int) DisplayUtil.heightpx2px(3f));
		hint_mev.setTextSize(DisplayUtil.px2sp(34f));
		hint_mev.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Log.info("hint_mev onTouch isEdit=" + isEdit);
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// Returning true in read-only mode consumes the down event, so the edit box's
					// own touch handling never runs and it cannot be edited.
					if (!isEdit) {
						return true;
					}
					if (callBackListener != null) {
						return callBackListener.onTouchEditView(hint_mev, groupViewIndex);
					}
				}
				return false;
			}
		});
		hint_mev.setCallBackListener(new MyEditView.CallBackListener() {
			@Override
			public void afterTextChanged(MyEditView _myEditView) {
				Log.info("hint_mev afterTextChanged _myEditView=" + _myEditView + "; isEdit=" + isEdit);
				// Uses the same setter as the matrix path, storing the plain text of the hint box
				// as the answer value.
				if (isEdit && (exerciseAnswerGroup != null) && (_myEditView != null)) {
					exerciseAnswerGroup.setMatrixAnswerValue(_myEditView.getText().toString());
				}
			}
		});
	}

	/**
	 * Configures the view for one answer group. For example, answer_type "choices" with three
	 * non-null choices_defines gives three character keys from their project_text, type hintView,
	 * and an edit box limited to one character.
	 */
	public void setData(ExerciseAnswerGroup _exerciseAnswerGroup, int _groupViewIndex, boolean _isEdit) {
		Log.info("setData _exerciseAnswerGroup=" + _exerciseAnswerGroup + "; _groupViewIndex=" + _groupViewIndex + "; _isEdit=" + _isEdit);
		exerciseAnswerGroup = _exerciseAnswerGroup;
		isEdit = _isEdit;
		// Resets state from any previous group before the branch below, so a reused view starts
		// with no keys, no type and the default filters.
		myKeys.clear();
		type = null;
		hint_mev.setFilters(hintDefaultFilters);
		if (exerciseAnswerGroup != null) {
			String answer_type = exerciseAnswerGroup.answer_type;
			Log.info("setData answer_type=" + answer_type);
			if (!TextUtils.isEmpty(answer_type)) {
				if (answer_type.contentEquals("matrix") || answer_type.contentEquals("matrix_null")) {
					type = Type.mathView;
					groupViewIndex = _groupViewIndex;

					myKeys.addAll(MyKeyboardView.numberKeyData);

					root_fl.setVisibility(View.VISIBLE);
					mvRoot_ll.setVisibility(View.VISIBLE);
					hint_ll.setVisibility(View.GONE);
					mvHint_tv.setText(exerciseAnswerGroup.hint);
					// "matrix" and "matrix_null" differ only in the third argument passed to
					// mathView_mv.setData, true for "matrix".
					if (answer_type.contentEquals("matrix")) {
						mathView_mv.setData(exerciseAnswerGroup.matrix_template, isEdit, true);
					} else {
						mathView_mv.setData(exerciseAnswerGroup.matrix_template, isEdit, false);
					}
				} else if (answer_type.contentEquals("choices")) {
					// If choices_defines is empty or holds only nulls, myKeys stays empty, type
					// stays null and the root is hidden further down.
					if (exerciseAnswerGroup.choices_defines.size() > 0) {
						for (int i = 0; i < exerciseAnswerGroup.choices_defines.size(); i++) {
							ExerciseAnswerGroup.ChoicesDefine choicesDefine = exerciseAnswerGroup.choices_defines.get(i);
							if (choicesDefine != null) {
								Log.info("setData choicesDefine.project_text=" + choicesDefine.project_text);
								myKeys.add(new MyKey(MyKey.Type.character, choicesDefine.project_text));
							}
						}
						if (myKeys.size() > 0) {
							type = Type.hintView;
							groupViewIndex = _groupViewIndex;

							mvRoot_ll.setVisibility(View.GONE);
							root_fl.setVisibility(View.VISIBLE);
							hint_ll.setVisibility(View.VISIBLE);
							// Horizontal places the hint and the edit box side by side; only
							// "equality" switches to vertical with a weight of 0 for the box.
							hint_ll.setOrientation(LinearLayout.HORIZONTAL);
							ViewUtils.setViewLayoutParams(hint_mev, -1, -1, 19f);
							hint_mev.setDisableShowSoftInput(true);
							hint_mev.setFilters(new InputFilter[] {
									new InputFilter.LengthFilter(1)
							});
							// Minimum widths in design pixels, converted by widthpx2px: 45 for
							// choices, 121 for natural, 214 for equation, text and equality.
							hint_mev.setMinimumWidth((int) DisplayUtil.widthpx2px(45f));
						}
					}
				} else if (answer_type.contentEquals("natural")) {
					type = Type.hintView;
					groupViewIndex = _groupViewIndex;

					myKeys.addAll(MyKeyboardView.numberKeyData);

					mvRoot_ll.setVisibility(View.GONE);
					root_fl.setVisibility(View.VISIBLE);
					hint_ll.setVisibility(View.VISIBLE);
					hint_ll.setOrientation(LinearLayout.HORIZONTAL);
					ViewUtils.setViewLayoutParams(hint_mev, -1, -1, 19f);
					hint_mev.setDisableShowSoftInput(true);
					hint_mev.setMinimumWidth((int) DisplayUtil.widthpx2px(121f));
				} else if (answer_type.contentEquals("equation")) {
					type = Type.hintView;
					groupViewIndex = _groupViewIndex;

					myKeys.addAll(MyKeyboardView.formulafKeyData);
					mvRoot_ll.setVisibility(View.GONE);
					root_fl.setVisibility(View.VISIBLE);
					hint_ll.setVisibility(View.VISIBLE);
					hint_ll.setOrientation(LinearLayout.HORIZONTAL);
					ViewUtils.setViewLayoutParams(hint_mev, -1, -1, 19f);
					hint_mev.setDisableShowSoftInput(true);
					hint_mev.setMinimumWidth((int) DisplayUtil.widthpx2px(214f));
				} else if (answer_type.contentEquals("text")) {
					type = Type.hintView;
					groupViewIndex = _groupViewIndex;

					mvRoot_ll.setVisibility(View.GONE);
					root_fl.setVisibility(View.VISIBLE);
					hint_ll.setVisibility(View.VISIBLE);
					hint_ll.setOrientation(LinearLayout.HORIZONTAL);
					ViewUtils.setViewLayoutParams(hint_mev, -1, -1, 19f);
					// The only type that allows the system soft keyboard, and the only hint type
					// that adds no keys to myKeys.
					hint_mev.setDisableShowSoftInput(false);
					hint_mev.setMinimumWidth((int) DisplayUtil.widthpx2px(214f));
				} else if (answer_type.contentEquals("equality")) {
					type = Type.hintView;
					groupViewIndex = _groupViewIndex;

					myKeys.addAll(MyKeyboardView.equalityKeyData);
					mvRoot_ll.setVisibility(View.GONE);
					root_fl.setVisibility(View.VISIBLE);
					hint_ll.setVisibility(View.VISIBLE);
					hint_ll.setOrientation(LinearLayout.VERTICAL);
					ViewUtils.setViewLayoutParams(hint_mev, -1, -1, 0f);
					hint_mev.setDisableShowSoftInput(true);
					hint_mev.setMinimumWidth((int) DisplayUtil.widthpx2px(214f));
				}
			}
		}
		// Hides the whole view when the group is null, answer_type is empty or unrecognised, or a
		// choices group yields no keys.
		if (type == null) {
			root_fl.setVisibility(View.GONE);
		}
		// In edit mode the hint is shown and the box is cleared for new input; in read-only mode
		// the first stored answer is shown, and hint_tv is left untouched, as is hint_mev when
		// answers is empty.
		if ((type != null) && (type == Type.hintView)) {
			hint_mev.setEnabled(isEdit);
			if (isEdit) {
				hint_tv.setText(exerciseAnswerGroup.hint);
				hint_mev.setText(null);
			} else {
				if (exerciseAnswerGroup.answers.size() > 0) {
					String answer = exerciseAnswerGroup.answers.get(0).value;
					hint_mev.setText(answer);
				}
			}
		}
	}

	/**
	 * Returns null for matrix groups or when no type is set.
	 */
	public String getHintEditViewTxt() {
		if ((type != null) && (type == Type.hintView)) {
			return hint_mev.getText().toString();
		}
		return null;
	}

	/**
	 * Delegates to MathView.getNextEditView to step through matrix cells; null for hint groups or
	 * when no type is set.
	 */
	public MyEditView getNextMyEditViewByMathView() {
		Log.info("getNextMyEditViewByMathView");
		if ((type != null) && (type == Type.mathView)) {
			return mathView_mv.getNextEditView();
		}
		return null;
	}

	public MyEditView getMyEditViewByHintView() {
		if ((type != null) && (type == Type.hintView)) {
			return hint_mev;
		}
		return null;
	}

	public Type getType() {
		return type;
	}

	/**
	 * Returns the live list, which the next setData clears and refills, so a caller holding it
	 * sees those changes.
	 */
	public ArrayList<MyKey> getMyKeys() {
		return myKeys;
	}

	// begin 监听事件
	public static interface CallBackListener {

		public boolean onTouchNoEditView();

		/**
		 * _tag receives groupViewIndex, letting one listener tell several group views apart.
		 */
		public boolean onTouchEditView(MyEditView _myEditView, int _tag);
	}

	/**
	 * While null, every touch callback returns false and forwards nothing.
	 */
	CallBackListener callBackListener = null;

	public void setCallBackListener(CallBackListener _callBackListener) {
		callBackListener = _callBackListener;
	}
	// end 监听事件
}
