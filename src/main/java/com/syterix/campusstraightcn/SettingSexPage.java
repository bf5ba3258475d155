/*
 * Shows a portrait page with two options and saves the one the user picks. onCreateView reads the
 * starting value from the current page's parameter in the MainActivity page manager, inflates the
 * layout and marks the matching option. Tapping a row only moves the check mark. Confirm sends a
 * modify request only when the marked option differs from the starting value, and modifyHandler
 * then shows a toast and goes back. onCreateView must run before any click, because it fills
 * value, manager and the view fields that the listener reads.
 */
package com.syterix.campusstraightcn;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syterix.campusstraightcn.data.AquaData;
import com.syterix.mylibbase.MyToast;
import com.syterix.mylibpagemanager.ActivityPageManager;
import com.syterix.mylibpagemanager.SingleActivityPage;
import com.syterix.mylibpagemanager.SingleActivityPageManager;
import com.syterix.mylibpagemanager.lib.MyFragment;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class SettingSexPage extends MyFragment {

	private static Logger Log = Logger.getLogger(SettingSexPage.class);
	private SingleActivityPageManager manager = null;
	private Context mContext = null;
	private ImageButton back_imb = null;
	private ImageButton done_imb = null;
	private TextView title_tv = null;
	private RelativeLayout rl_sex_man = null;
	private RelativeLayout rl_sex_woman = null;
	private ImageView man_check_select_img = null;
	private ImageView woman_check_select_img = null;
	/**
	 * Starting value from the page parameter. It stays null when the parameter, its "value" key or
	 * the manager is missing.
	 */
	private String value = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Activity showActivity = getActivity();
		// Forces the hosting activity into portrait, and only calls setRequestedOrientation when
		// the current request differs.
		if (showActivity != null
				&& showActivity.getRequestedOrientation() != Configuration.ORIENTATION_PORTRAIT) {
			showActivity.setRequestedOrientation(Configuration.ORIENTATION_PORTRAIT);
		}
		mContext = showActivity;
		// The manager is found by MainActivity's class name and may be null. Then value stays null
		// and the back and confirm buttons do nothing beyond their checks.
		manager = ActivityPageManager
				.getSingleActivityPageManagerByName(MainActivity.class
						.getName());
		// 获取当前参数
		if (manager != null) {
			SingleActivityPage currMyPage = manager.getCurrentPageLink();
			if (currMyPage != null) {
				JSONObject currJsonParam = currMyPage.getPageParameter();
				if (currJsonParam != null) {
					// Skips a key that is present but holds JSON null, so value stays null instead
					// of getting text from getString.
					if (currJsonParam.has("value")
							&& !currJsonParam.isNull(
									"value")) {
						try {
							value = currJsonParam
									.getString("value");
						} catch (JSONException e) {
							ConfigureLog4J.printStackTrace(e, Log);
						}
					}
				}
			}
		}
		View mView = inflater.inflate(R.layout.setting_sex_page, container, false);
		initView(mView);
		setOnClickListener();
		return mView;
	}

	private void initView(View mView) {
		back_imb = (ImageButton) mView
				.findViewById(R.id.pageTitleViewLeft_ib);
		done_imb = (ImageButton) mView
				.findViewById(R.id.pageTitleViewRight_ib);
		title_tv = (TextView) mView
				.findViewById(R.id.pageTitleViewTitle_tv);
		title_tv.setText("性 别");
		rl_sex_man = (RelativeLayout) mView
				.findViewById(R.id.rl_sex_man);
		rl_sex_man.setClickable(true);
		rl_sex_woman = (RelativeLayout) mView
				.findViewById(R.id.rl_sex_woman);
		rl_sex_woman.setClickable(true);
		man_check_select_img = (ImageView) mView
				.findViewById(R.id.man_check_select_img);
		woman_check_select_img = (ImageView) mView
				.findViewById(R.id.woman_check_select_img);
		// Only an exact match of one of the two literals changes the marks. A null or any other
		// value leaves the visibility set in the layout.
		if("男".equals(value)){
			man_check_select_img.setVisibility(View.VISIBLE);
			woman_check_select_img.setVisibility(View.INVISIBLE);
		}else if("女".equals(value)){
			man_check_select_img.setVisibility(View.INVISIBLE);
			woman_check_select_img.setVisibility(View.VISIBLE);
		}
	}

	private void setOnClickListener() {
		back_imb.setOnClickListener(onClickListener);
		done_imb.setOnClickListener(onClickListener);
		rl_sex_man.setOnClickListener(onClickListener);
		rl_sex_woman.setOnClickListener(onClickListener);
	}

	OnClickListener onClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.pageTitleViewLeft_ib) {
				if (manager != null) {
					manager.back();
				}
			} else if (v.getId() == R.id.pageTitleViewRight_ib) {
				// Confirm compares the visible mark with the starting value. For example, value
				// "男" plus a tap on the woman row makes the woman mark visible, so the first
				// branch sends "女". Tapping back to the man row matches neither branch and goes
				// back without a request. The chosen text goes in modify's fourth argument and the
				// other three are null.
				if (!"女".equals(value)
						&& woman_check_select_img.getVisibility() == View.VISIBLE) {
					AquaData.appUser.modify(null, null, null, "女", modifyHandler);
				} else if(!"男".equals(value)
						&& man_check_select_img.getVisibility() == View.VISIBLE) {
					AquaData.appUser.modify(null, null, null, "男", modifyHandler);
				} else {
					// 无任何操作，返回上一页
					if (manager != null) {
						manager.back();
					}
				}
			} else if (v.getId() == R.id.rl_sex_man) {
				// Row taps only swap which mark is visible. Nothing is sent until confirm.
				man_check_select_img.setVisibility(View.VISIBLE);
				woman_check_select_img.setVisibility(View.INVISIBLE);
			} else if (v.getId() == R.id.rl_sex_woman) {
				man_check_select_img.setVisibility(View.INVISIBLE);
				woman_check_select_img.setVisibility(View.VISIBLE);
			}
		}
	};
	/**
	 * Receives the modify result: what == 0 counts as success, and a null message or any other
	 * code is failure. Both paths toast and go back. Returning false lets the Handler's own
	 * handleMessage run as well.
	 */
	private Handler modifyHandler = new Handler(new Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (msg != null && msg.what == 0){
				MyToast.show("修改成功", Toast.LENGTH_SHORT);
				if (manager != null) {
					manager.back();
				}
			}else{
				MyToast.show("修改失败", Toast.LENGTH_SHORT);
				manager.back();
			}
			return false;
		}
	});
	
	/**
	 * These lifecycle overrides only call the superclass.
	 */
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
