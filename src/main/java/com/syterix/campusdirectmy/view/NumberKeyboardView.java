/*
 * A four-digit PIN keypad: digit keys 0–9, a cancel key and a delete area, inflated from a layout
 * into this LinearLayout. Every key click goes through setValueAndAction. It appends, removes or
 * clears digits in passwordArray, then passes the action and the list to the listener. Cancel also
 * hides the keypad's root layout. getPasswordStr gives the digits joined into one string only once
 * exactly four have been entered.
 */
package com.syterix.campusdirectmy.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.campusdirectmy.R;
import com.syterix.mylibbase.fontsize.DisplayUtil;
import com.syterix.mylibprintlog.Logger;

import java.util.ArrayList;

/**
 * 
 * 自定义键盘 View
 * 
 */
public class NumberKeyboardView extends LinearLayout {
	private static Logger Log = Logger.getLogger(NumberKeyboardView.class);

	/**
	 * These are compared in setValueAndAction and passed back to the listener to say which key was
	 * pressed.
	 */
	public static final String ACTION_NUMBER = "action_number", ACTION_CANCEL = "action_cancel",
			ACTION_DELETE = "action_delete";
	/**
	 * Entered digits in order, never more than four. The listener receives this same list, not a
	 * copy, so it sees every later change.
	 */
	ArrayList<String> passwordArray = new ArrayList<String>();

	/**
	 * Called after each key press that changes the digits, and on every cancel. It is not called
	 * for a fifth digit or a delete when empty.
	 */
	public interface OnCallBackListener {
		void itemClick(String _action, ArrayList<String> _passwordArray);
	}

	private OnCallBackListener onCallBackListener = null;

	private LinearLayout root_rl = null;

	public NumberKeyboardView(Context context) {
		this(context, null);
	}

	public NumberKeyboardView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public void setOnCallBackListener(OnCallBackListener _listener) {
		onCallBackListener = _listener;
	}

	@SuppressLint("WrongViewCast")
	public NumberKeyboardView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		View view = LayoutInflater.from(context).inflate(R.layout.cdm_number_keyboard_view, this);

		root_rl = (LinearLayout) view.findViewById(R.id.cdm_nkbv_root_rl);
		TextView txt1 = (TextView) view.findViewById(R.id.cdm_nkbv_1_tv);
		txt1.setTextSize(DisplayUtil.px2sp(60));
		txt1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A digit key sends its own displayed text as the value, so each key enters
				// whatever label it shows.
				setValueAndAction(ACTION_NUMBER, ((TextView) v).getText().toString());
			}
		});
		TextView txt2 = (TextView) view.findViewById(R.id.cdm_nkbv_2_tv);
		txt2.setTextSize(DisplayUtil.px2sp(60));
		txt2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setValueAndAction(ACTION_NUMBER, ((TextView) v).getText().toString());
			}
		});
		TextView txt3 = (TextView) view.findViewById(R.id.cdm_nkbv_3_tv);
		txt3.setTextSize(DisplayUtil.px2sp(60));
		txt3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setValueAndAction(ACTION_NUMBER, ((TextView) v).getText().toString());
			}
		});
		TextView txt4 = (TextView) view.findViewById(R.id.cdm_nkbv_4_tv);
		txt4.setTextSize(DisplayUtil.px2sp(60));
		txt4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setValueAndAction(ACTION_NUMBER, ((TextView) v).getText().toString());
			}
		});
		TextView txt5 = (TextView) view.findViewById(R.id.cdm_nkbv_5_tv);
		txt5.setTextSize(DisplayUtil.px2sp(60));
		txt5.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setValueAndAction(ACTION_NUMBER, ((TextView) v).getText().toString());
			}
		});
		TextView txt6 = (TextView) view.findViewById(R.id.cdm_nkbv_6_tv);
		txt6.setTextSize(DisplayUtil.px2sp(60));
		txt6.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setValueAndAction(ACTION_NUMBER, ((TextView) v).getText().toString());
			}
		});
		TextView txt7 = (TextView) view.findViewById(R.id.cdm_nkbv_7_tv);
		txt7.setTextSize(DisplayUtil.px2sp(60));
		txt7.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setValueAndAction(ACTION_NUMBER, ((TextView) v).getText().toString());
			}
		});
		TextView txt8 = (TextView) view.findViewById(R.id.cdm_nkbv_8_tv);
		txt8.setTextSize(DisplayUtil.px2sp(60));
		txt8.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setValueAndAction(ACTION_NUMBER, ((TextView) v).getText().toString());
			}
		});
		TextView txt9 = (TextView) view.findViewById(R.id.cdm_nkbv_9_tv);
		txt9.setTextSize(DisplayUtil.px2sp(60));
		txt9.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setValueAndAction(ACTION_NUMBER, ((TextView) v).getText().toString());
			}
		});

		TextView txtCancel = (TextView) view.findViewById(R.id.cdm_nkbv_cancel_tv);
		txtCancel.setTextSize(DisplayUtil.px2sp(40));
		txtCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setValueAndAction(ACTION_CANCEL, null);
			}
		});

		TextView txt0 = (TextView) view.findViewById(R.id.cdm_nkbv_0_tv);
		txt0.setTextSize(DisplayUtil.px2sp(60));
		txt0.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setValueAndAction(ACTION_NUMBER, ((TextView) v).getText().toString());
			}
		});

		// The click listener is on the delete row's container rather than the icon, so the whole
		// area deletes.
		LinearLayout lltDelete = (LinearLayout) view.findViewById(R.id.cdm_nkbv_delete_ll);
		lltDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setValueAndAction(ACTION_DELETE, null);
			}
		});

		ImageView imgDelete = (ImageView) view.findViewById(R.id.cdm_nkbv_delete_iv);
		// The icon's parent in the layout must be a LinearLayout, or this cast fails. The 59 by 40
		// size is scaled through DisplayUtil before use.
		LinearLayout.LayoutParams params = (LayoutParams) imgDelete.getLayoutParams();
		params.width = (int) DisplayUtil.widthpx2px(59);
		params.height = (int) DisplayUtil.heightpx2px(40);
		imgDelete.setLayoutParams(params);
	}

	/**
	 * An empty action is ignored. Digits are added only while fewer than four are held, and delete
	 * only when at least one is held. Cancel always clears, hides and reports. For example,
	 * entering 1, 2, 3 and then delete leaves [1, 2] and reports twice with the same list.
	 */
	private void setValueAndAction(String _action, String _value) {
		Log.info("setValueAndAction _action=" + _action + "; _value=" + _value);
		if (!TextUtils.isEmpty(_action)) {
			if (_action.compareTo(ACTION_NUMBER) == 0) {
				if (passwordArray.size() < 4 && !TextUtils.isEmpty(_value)) {
					passwordArray.add(_value);
					if (onCallBackListener != null) {
						onCallBackListener.itemClick(_action, passwordArray);
					}
				}
			} else if (_action.compareTo(ACTION_CANCEL) == 0) {
				passwordArray.clear();
				setVisibility(false);
				if (onCallBackListener != null) {
					onCallBackListener.itemClick(_action, passwordArray);
				}
			} else if (_action.compareTo(ACTION_DELETE) == 0) {
				if (passwordArray.size() > 0) {
					passwordArray.remove(passwordArray.size() - 1);// remove last added the number
					if (onCallBackListener != null) {
						onCallBackListener.itemClick(_action, passwordArray);
					}
				}

			}
		}
	}

	/**
	 * Overloads View.setVisibility(int) with a boolean. It toggles the inflated root, not this
	 * view, and hiding uses GONE so the space collapses. Visibility is set only when it differs.
	 */
	public void setVisibility(boolean isVisible) {
		if (isVisible) {
			if (root_rl.getVisibility() != View.VISIBLE) {
				root_rl.setVisibility(View.VISIBLE);
			}
		} else {
			if (root_rl.getVisibility() != View.GONE) {
				root_rl.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Returns null unless exactly four digits are held. ["1","2","3","4"] gives "1234", and three
	 * digits give null.
	 */
	public String getPasswordStr() {
		if (passwordArray.size() == 4) {
			return passwordArray.get(0) + passwordArray.get(1) + passwordArray.get(2) + passwordArray.get(3);
		}
		return null;
	}
}
