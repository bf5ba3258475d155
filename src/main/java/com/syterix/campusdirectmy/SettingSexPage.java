/*
 * Lets the user choose between "男" and "女" on a fragment page, starting from the value the
 * settings page passes in the current page's JSON parameter. onCreateView reads that value and
 * UnionGlobalData, and it wires the views only when a user object is present. Tapping a row only
 * moves the check mark. The done button calls AppUser.modify with just the sex argument set when
 * the checked choice differs from the starting value; otherwise it goes back. modifyHandler shows
 * a toast and goes back whether the request succeeds or fails.
 */
package com.syterix.campusdirectmy;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.campusdirectmy.R;
import com.syterix.aqua.appobject.AppUser;
import com.syterix.mydatatif.UnionGlobalData;
import com.syterix.mylibbase.MyToast;
import com.syterix.mylibpagemanager.ActivityPageManager;
import com.syterix.mylibpagemanager.SingleActivityPage;
import com.syterix.mylibpagemanager.SingleActivityPageManager;
import com.syterix.mylibpagemanager.lib.MyFragment;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingSexPage extends MyFragment{
	private static Logger Log = Logger.getLogger(SettingSexPage.class);
	/**
	 * Looked up once in onCreateView and reused for every back navigation; it stays null if no
	 * stack is registered under InitMy.activityName.
	 */
	private SingleActivityPageManager manager = null;
	private ImageButton back_imb = null;
	private ImageButton done_imb = null;
	private TextView title_tv = null;
	
	private RelativeLayout rl_sex_man = null;
	private RelativeLayout rl_sex_woman = null;
	private ImageView man_check_select_img = null;
	private ImageView woman_check_select_img = null;
	private String value = null;
	UnionGlobalData unionGlobalData = null;
	/** 包含用户信息(此实体也包含了进行用户数据请求的方法) **/
	AppUser iecsAppUser = null;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Activity activity = getActivity();
		// 申请竖屏
		if (activity != null && activity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		manager = ActivityPageManager.getSingleActivityPageManagerByName(InitMy.activityName);
		if (manager != null) {
			SingleActivityPage sap = manager.getCurrentPageLink();
			if (sap != null) {
				JSONObject json = sap.getPageParameter();
				if (json != null && json.has("value") && !json.isNull("value")) {
					try {
						value = json.getString("value");
					} catch (JSONException e) {
						ConfigureLog4J.printStackTrace(e, Log);
					}

				}
				if (json != null && json.has("unionGlobalData") && !json.isNull("unionGlobalData")) {
					try {
						unionGlobalData = (UnionGlobalData) json.get("unionGlobalData");
					} catch (JSONException e) {
						ConfigureLog4J.printStackTrace(e, Log);
					}

				}
			}
		}
		View view = inflater.inflate(R.layout.setting_sex_page, container, false);
		if (unionGlobalData != null) {
			iecsAppUser = unionGlobalData.getIecsAquaUser();
			// A missing user leaves this page open with no listeners attached, where the settings
			// page would go back.
			if (iecsAppUser == null) {
				return view;
			}
		} else {
			return view;
		}
		initView(view);
		setOnClickListener();
		return view;
	}

	private void initView(View view) {
		back_imb = (ImageButton) view.findViewById(R.id.pageTitleViewLeft_ib);
		done_imb = (ImageButton) view.findViewById(R.id.pageTitleViewRight_ib);
		title_tv = (TextView) view.findViewById(R.id.pageTitleViewTitle_tv);
		title_tv.setText("性 别");

		rl_sex_man = (RelativeLayout) view.findViewById(R.id.rl_sex_man);
		rl_sex_man.setClickable(true);
		rl_sex_woman = (RelativeLayout) view.findViewById(R.id.rl_sex_woman);
		rl_sex_woman.setClickable(true);
		man_check_select_img = (ImageView) view.findViewById(R.id.man_check_select_img);
		woman_check_select_img = (ImageView) view.findViewById(R.id.woman_check_select_img);
		// A value that is neither "男" nor "女" leaves both check images as the layout sets them.
		if("男".equals(this.value)){
			man_check_select_img.setVisibility(View.VISIBLE);
			woman_check_select_img.setVisibility(View.INVISIBLE);
		}else if("女".equals(this.value)){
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

	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.pageTitleViewLeft_ib) {
				if (manager != null) {
					manager.back();
				}
			} else if (v.getId() == R.id.pageTitleViewRight_ib) {
				// A request is sent only when the checked row differs from the starting value.
				// Starting at "男" with the woman row checked sends "女". Starting at "女" with the
				// woman row still checked falls through to the man test, which fails because that
				// image is hidden, so the page goes back with no request. The other three
				// arguments are passed as null.
				if(!"女".equals(value)&&woman_check_select_img.getVisibility()==View.VISIBLE){
					iecsAppUser.modify(null, null, null, "女", modifyHandler);
				}else if(!"男".equals(value)&&man_check_select_img.getVisibility()==View.VISIBLE){
					iecsAppUser.modify(null, null, null, "男", modifyHandler);
				}else{
					if (manager != null) {
						manager.back();
					}
				}
			}else if (v.getId() == R.id.rl_sex_man) {
				// Picking a row only swaps the two images; nothing is saved until the done button
				// is pressed.
				man_check_select_img.setVisibility(View.VISIBLE);
				woman_check_select_img.setVisibility(View.INVISIBLE);
			}else if (v.getId() == R.id.rl_sex_woman) {
				man_check_select_img.setVisibility(View.INVISIBLE);
				woman_check_select_img.setVisibility(View.VISIBLE);
			}
		}
	};
	private Handler modifyHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// A null message or any what other than 0 counts as failure, and either outcome leaves
			// the page.
			if (msg == null || msg.what != 0) {
				MyToast.show("修改失败", Toast.LENGTH_SHORT);
				manager.back();
			} else {
				MyToast.show("修改成功", Toast.LENGTH_SHORT);
				if (manager != null) {
					manager.back();
				}
			}
			return false;
		}
	});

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
