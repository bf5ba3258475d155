/*
 * Fragment that shows a homework item in a ViewPager, with an option bar for recording, preview
 * and submit, and a confirmation panel that slides in and out. onCreateView reads the Homework
 * from the current page's parameters through the page manager, and only then calls init. init
 * binds every view, wires click handlers and fills the data list that the adapter pages over. The
 * record button keeps its state in its own label text, toggling by comparing that text with string
 * resources. Page changes update an "n/total" counter from the same data list.
 */
package com.syterix.libpicturebook.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syterix.libpicturebook.InitLibPictureBook;
import com.syterix.libpicturebook.R;
import com.syterix.libpicturebook.adapter.PictureBookVideoAdapter;
import com.syterix.libpicturebook.data.Homework;
import com.syterix.mylibbase.MyToast;
import com.syterix.mylibbase.fontsize.DisplayUtil;
import com.syterix.mylibpagemanager.ActivityPageManager;
import com.syterix.mylibpagemanager.SingleActivityPage;
import com.syterix.mylibpagemanager.SingleActivityPageManager;
import com.syterix.mylibpagemanager.lib.MyFragment;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 绘本拍视频页面
 *
 */
@SuppressLint("InflateParams")
public class PictureBookVideoPage extends MyFragment{
	private static Logger Log = Logger.getLogger(PictureBookVideoPage.class);
	
	private SingleActivityPageManager manager = null;
	private Context mContext = null;
	
	/**
	 * The value under this key is cast straight to Homework, so the page that opens this one must
	 * store a Homework object there rather than plain JSON.
	 */
	public static final String PARAM_HOME_WORK = "param_home_work";
	
	private RelativeLayout optionTabRecordingButon_rl = null;
	private ImageView optionTabRecordingButonIcon_iv = null;
	private TextView optionTabRecordingButonTxt_tv = null;
	private TextView optionTabPreviewButton_tv = null;
	private TextView optionTabSubmitButton_tv = null;
	
	private ImageView libPicturBookBackButton_iv = null;
	private TextView libPicturBookNumberTip_tv = null;
	
	private LinearLayout optionBottomViewRoot_rl = null;
	private TextView optionBottomButonTip_tv = null;
	private TextView optionBottomButonDefine_tv = null;
	private TextView optionBottomButonCancel_tv = null;
	private Animation showOptionBottomViewAnim = null;
	private Animation hideOptionBottomViewAnim = null;
	
	private ViewPager pictureBook_vp = null;
	private PictureBookVideoAdapter pictureBookVideoAdapter = null;

	private Homework homeWork = null;
	/**
	 * Backing list shared with the adapter; init clears it and adds homeWork only when it is
	 * non-null, so it holds zero or one item.
	 */
	private ArrayList<Homework> homeWorkData = new  ArrayList<Homework>();
	/**
	 * Set only by the page change listener and used to build the counter text.
	 */
	private int currentIndex = 0;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.info("onCreateView");
		super.onCreateView(inflater, container, savedInstanceState);
		
		manager = ActivityPageManager.getSingleActivityPageManagerByName(InitLibPictureBook.activityName);
		
		// If no manager or current page is found, homeWork stays null and the pager gets an empty
		// list.
		if(manager != null){
			SingleActivityPage currMyPage = manager.getCurrentPageLink();
			if(currMyPage != null){
				JSONObject currJsonParam = currMyPage.getPageParameter();
				try {
					// A missing or null entry is skipped; a failed cast is caught and logged,
					// leaving homeWork null.
					if(currJsonParam.has(PARAM_HOME_WORK) && !currJsonParam.isNull(PARAM_HOME_WORK)){
						homeWork = (Homework) currJsonParam.get(PARAM_HOME_WORK);
					}
				} catch (Exception e) {
					ConfigureLog4J.printStackTrace(e, Log);
				}
			}
		}

		// Must be set before init, which reads string resources and animations through mContext.
		mContext = container.getContext();
				
		Activity activity = this.getActivity();
		if(activity != null && activity.getRequestedOrientation() != 1 ){
			      activity.setRequestedOrientation(1);
		}
				
		View mView = inflater.inflate(R.layout.picture_book_page, null);
		// init runs after homeWork has been read, so the data list it fills already sees the
		// parameter.
		init(mView);
		return mView;
	}
	@SuppressLint("ClickableViewAccessibility") 
	private void init(View _view){
		Log.info("init");
		optionTabRecordingButon_rl = (RelativeLayout) _view.findViewById(R.id.optionTabRecordingButon_rl);
		// The listener reads the label and icon views assigned just below; that works because
		// clicks only arrive after init has returned.
		optionTabRecordingButon_rl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The label is the state: an_xia_pai_she switches to the recording icon and the
				// jie_shu_pai_she label, and jie_shu_pai_she switches back; any other text leaves
				// both unchanged.
				String flag = optionTabRecordingButonTxt_tv.getText().toString();
				if(flag != null && flag.length() > 0){
					if(flag.compareTo(mContext.getResources().getString(R.string.an_xia_pai_she)) == 0){
						optionTabRecordingButonIcon_iv.setImageResource(R.drawable.picture_book_option_tab_video_button_icon_recording);
						optionTabRecordingButonTxt_tv.setText(mContext.getResources().getString(R.string.jie_shu_pai_she));
					}else if(flag.compareTo(mContext.getResources().getString(R.string.jie_shu_pai_she)) == 0){
						optionTabRecordingButonIcon_iv.setImageResource(R.drawable.picture_book_option_tab_video_button_icon_normal);
						optionTabRecordingButonTxt_tv.setText(mContext.getResources().getString(R.string.an_xia_pai_she));
					}
				}
			}
		});
		optionTabRecordingButonIcon_iv = (ImageView) _view.findViewById(R.id.optionTabRecordingButonIcon_iv);
		// Starting pair of normal icon and an_xia_pai_she label, which the toggle above compares
		// against.
		optionTabRecordingButonIcon_iv.setImageResource(R.drawable.picture_book_option_tab_video_button_icon_normal);
		
		optionTabRecordingButonTxt_tv = (TextView) _view.findViewById(R.id.optionTabRecordingButonTxt_tv);
		optionTabRecordingButonTxt_tv.setTextSize(DisplayUtil.px2sp(30));
		optionTabRecordingButonTxt_tv.setText(mContext.getResources().getString(R.string.an_xia_pai_she));
		
		optionTabPreviewButton_tv = (TextView)_view.findViewById(R.id.optionTabPreviewButton_tv);
		optionTabPreviewButton_tv.setTextSize(DisplayUtil.px2sp(30));
		optionTabPreviewButton_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MyToast.show("预览", Toast.LENGTH_LONG);
			}
		});
		
		optionTabSubmitButton_tv = (TextView)_view.findViewById(R.id.optionTabSubmitButton_tv);
		optionTabSubmitButton_tv.setTextSize(DisplayUtil.px2sp(30));
		// The submit button starts with the submit string; its click handler toasts whatever label
		// is current, then compares it with submit and recall.
		optionTabSubmitButton_tv.setText(mContext.getResources().getString(R.string.submit));
		optionTabSubmitButton_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String flag = optionTabSubmitButton_tv.getText().toString();
				MyToast.show(flag, Toast.LENGTH_LONG);
				if(flag != null && flag.length() > 0){
					if(flag.compareTo(mContext.getResources().getString(R.string.submit)) == 0){
						
					}else if(flag.compareTo(mContext.getResources().getString(R.string.recall)) == 0){
						
					}
					
				}
			}
		});
		
		libPicturBookBackButton_iv = (ImageView) _view.findViewById(R.id.libPicturBookBackButton_iv);
		libPicturBookBackButton_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PictureBookVideoPage.this.back();
			}
		});
		
		libPicturBookNumberTip_tv = (TextView)_view.findViewById(R.id.libPicturBookNumberTip_tv);
		libPicturBookNumberTip_tv.setTextSize(DisplayUtil.px2sp(20));
		
		optionBottomViewRoot_rl = (LinearLayout)_view.findViewById(R.id.optionBottomViewRoot_rl);
		// Returning true consumes every touch on the panel so it is not dispatched any further.
		optionBottomViewRoot_rl.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		
		optionBottomButonTip_tv = (TextView)_view.findViewById(R.id.optionBottomButonTip_tv);
		optionBottomButonTip_tv.setTextSize(DisplayUtil.px2sp(30));
		optionBottomButonTip_tv.setText(mContext.getResources().getString(R.string.nin_shi_fou_que_ding_yao_san_chu_shi_ping));
		
		optionBottomButonDefine_tv = (TextView)_view.findViewById(R.id.optionBottomButonDefine_tv);
		optionBottomButonDefine_tv.setTextSize(DisplayUtil.px2sp(36));
		// Confirm and cancel both just hide the panel through hideTopOperationView.
		optionBottomButonDefine_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PictureBookVideoPage.this.hideTopOperationView();
			}
		});
		
		optionBottomButonCancel_tv = (TextView)_view.findViewById(R.id.optionBottomButonCancel_tv);
		optionBottomButonCancel_tv.setTextSize(DisplayUtil.px2sp(36));
		optionBottomButonCancel_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PictureBookVideoPage.this.hideTopOperationView();
			}
		});
		
		// Loaded once and reused by the show and hide methods, which do nothing while these are
		// null.
		showOptionBottomViewAnim = AnimationUtils.loadAnimation(mContext, R.anim.show_option_bottom_view_anim);
		hideOptionBottomViewAnim = AnimationUtils.loadAnimation(mContext, R.anim.hide_option_bottom_view_anim);
		
		//******下面是填充数据
		homeWorkData.clear();
		if(homeWork != null){
			homeWorkData.add(homeWork);
		}
		
		pictureBook_vp = (ViewPager)  _view.findViewById(R.id.pictureBook_vp);
		pictureBookVideoAdapter = new PictureBookVideoAdapter(mContext,homeWorkData);
		pictureBook_vp.setAdapter(pictureBookVideoAdapter);
		// The counter changes only in onPageSelected, which ViewPager does not call for the
		// initial page, so the counter appears only after the first page change.
		pictureBook_vp.setOnPageChangeListener(new MyViewPagerChangeListener());
	}
	/**
	 * Acts only when the panel is GONE: it starts the slide-in animation, then makes the panel
	 * visible, so a repeated call while it is shown does nothing.
	 */
	public void showOptionBottomView(){
		if(optionBottomViewRoot_rl.getVisibility() == View.GONE){
			if(showOptionBottomViewAnim != null){
				optionBottomViewRoot_rl.startAnimation(showOptionBottomViewAnim);
				optionBottomViewRoot_rl.setVisibility(View.VISIBLE);
			}
		}
	}
	/**
	 * Mirror of showOptionBottomView: acts only when the panel is VISIBLE, so hiding an already
	 * hidden panel does nothing.
	 */
	private void hideTopOperationView(){
		if(optionBottomViewRoot_rl.getVisibility() == View.VISIBLE){
			if(hideOptionBottomViewAnim != null){
				optionBottomViewRoot_rl.startAnimation(hideOptionBottomViewAnim);
				optionBottomViewRoot_rl.setVisibility(View.GONE);
			}
		}
	}
	//页面返回
	public void back(){
		// Uses the manager found in onCreateView to return to the previous page.
		manager.back();
	}
	/**
	 * The lifecycle overrides only log the callback and defer to the base class.
	 */
	@Override
	public void onResume() {
		Log.info("onResume");
		super.onResume();
	}
	@Override
	public void onPause() {
		Log.info("onPause");
		super.onPause();
	}
	@Override
	public void onDestroy() {
		Log.info("onDestroy");
		super.onDestroy();
	}
	
	private class MyViewPagerChangeListener implements  ViewPager.OnPageChangeListener{
		@Override
		public void onPageSelected(int position) {
			PictureBookVideoPage.Log.info("MyViewPagerChangeListener onPageSelected position = " + position);
			// position is zero-based, so the counter shows position + 1 over the list size; with
			// one item, position 0 reads "1/1".
			currentIndex = position;
			libPicturBookNumberTip_tv.setVisibility(View.VISIBLE);
			libPicturBookNumberTip_tv.setText((currentIndex + 1) + "/" + homeWorkData.size());
		}
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}
	}
}
