/*
 * Shows a course's voice-test subjects as horizontally swiped pages and keeps the open page's
 * audio in step with the fragment's lifecycle. onCreateView reads the union data, the course and
 * the last open index from the current page's JSON parameter, then builds the pager. getData asks
 * the course for its detail, getDetailHandler then requests the subject list, and
 * updateListHandler rebuilds myVoiceTestData and moves the pager to currOpenIndex. currOpenIndex
 * is shared by the page-change listener, the lifecycle methods and the three handlers, and it
 * picks which item view is paused, resumed, stopped or rated. Before the rating page opens,
 * saveParam puts that index into the page parameter, where onCreateView looks for it.
 */
package com.syterix.liblivelecture.fragment;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.syterix.aqua.object.aquaObject;
import com.syterix.liblivelecture.CommonLibLiveLecture;
import com.syterix.liblivelecture.InitLibLiveLecture;
import com.syterix.liblivelecture.R;
import com.syterix.liblivelecture.adapter.VoiceTestHAdapter;
import com.syterix.liblivelecture.adapter.VoiceTestHAdapter.MyItemView;
import com.syterix.liblivelecture.data.MyVoiceTest;
import com.syterix.mycontrol.viewpager.MyViewPager;
import com.syterix.mydatatif.UnionGlobalData;
import com.syterix.mydatatif.aquapass.LiveCourse;
import com.syterix.mydatatif.aquatif.VoiceTestSubject;
import com.syterix.mylibbase.MySysData;
import com.syterix.mylibbase.audio.AudioPlayer;
import com.syterix.mylibbase.fontsize.DisplayUtil;
import com.syterix.mylibbase.fontsize.ViewUtils;
import com.syterix.mylibpagemanager.ActivityPageManager;
import com.syterix.mylibpagemanager.SingleActivityPage;
import com.syterix.mylibpagemanager.SingleActivityPageManager;
import com.syterix.mylibpagemanager.lib.MyFragment;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class VoiceTestHListPage extends MyFragment {
	private static final Logger Log = Logger.getLogger(VoiceTestHListPage.class);
	
	public static final String PARAM_UNION_GLOBAL_DATA = "param_union_global_data";
	public static final String PARAM_LIVE_COURSE = "param_live_course";
	/** 当前打开项的索引 */
	public static final String PARAM_CURR_OPEN_INDEX = "param_curr_open_index";
	
	private UnionGlobalData unionGlobalData = null;
	private LiveCourse liveCourse = null;
	
    private SingleActivityPageManager manager = null;
    private Context context = null;
	/**
	 * When true, onResume and onPause leave the open item view alone, because disableAPP and
	 * enableAPP have already paused or resumed it.
	 */
	boolean disableAPP ;
    private MyViewPager myViewPager_mvp = null;
    private VoiceTestHAdapter voiceTestHAdapter = null;
    /** 列表数据 */
    private ArrayList<MyVoiceTest> myVoiceTestData = new ArrayList<MyVoiceTest>();
    /** 当前打开项的索引 */
    private int currOpenIndex = 0;
    
    @Override
    public View onCreateView(android.view.LayoutInflater inflater, android.view.ViewGroup container, android.os.Bundle savedInstanceState) {
    	Log.info("onCreateView");
    	super.onCreateView(inflater, container, savedInstanceState);
    	context = container.getContext();
    	new DisplayUtil(context, 750, 1294);
		// The portrait request is made only when the orientation differs, so an activity that is
		// already portrait gets no repeated request.
		if(InitLibLiveLecture.mainInterface != null){
			if(InitLibLiveLecture.mainInterface.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
				InitLibLiveLecture.mainInterface.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		}
    	manager = ActivityPageManager.getSingleActivityPageManagerByName(InitLibLiveLecture.activityName);
    	if(manager != null){
    		SingleActivityPage singleActivityPage = manager.getCurrentPageLink();
    		if(singleActivityPage != null){
    			JSONObject parameter = singleActivityPage.getPageParameter();
    			if(parameter != null){
    				try{
						if(parameter.has(PARAM_UNION_GLOBAL_DATA)
								&& !parameter.isNull(PARAM_UNION_GLOBAL_DATA)){
							// The parameter holds live Java objects, not JSON text, so they are
							// cast back. A value of another type throws inside the try, and the
							// fields after it stay unread.
							unionGlobalData = (UnionGlobalData)parameter.get(PARAM_UNION_GLOBAL_DATA);
						}
						if(parameter.has(PARAM_LIVE_COURSE)
								&& !parameter.isNull(PARAM_LIVE_COURSE)){
							liveCourse = (LiveCourse)parameter.get(PARAM_LIVE_COURSE);
						}
						if(parameter.has(PARAM_CURR_OPEN_INDEX) && !parameter.isNull(PARAM_CURR_OPEN_INDEX)){
							currOpenIndex = parameter.getInt(PARAM_CURR_OPEN_INDEX);
							// The saved index is removed once it is read, so it is used a single
							// time. Without a fresh saveParam, a later page starts at 0.
							parameter.remove(PARAM_CURR_OPEN_INDEX);
						}
					}catch (Exception e) {
						ConfigureLog4J.printStackTrace(e, Log);
					}
    			}
    		}
    	}
    	View view = inflater.inflate(R.layout.lll_voice_test_hlist_page, container, false);
    	// init must run before getData, because the load callbacks use the adapter and the pager
    	// that init creates.
    	init(view);
    	getData();
    	return view;
    }
    
    private void init(View view){
    	Log.info("init");
    	ViewUtils.autoFit(view);
    	
    	final View tips_v = view.findViewById(R.id.lll_vthlp_tips_v);
    	tips_v.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				v.setVisibility(View.GONE);
			}
		});
    	MySysData mySysData = new MySysData(context, "default_data");
    	// The tip shows by default and the flag is cleared right after it is read, so the tip
    	// appears only on the first visit for this stored data.
    	if(mySysData.getBoolean("MYSYSDATA_KEY_VOICETESTLISTPAGE_IS_SHOW_TIPS", true)){
    		tips_v.setVisibility(View.VISIBLE);
    	}else{
    		tips_v.setVisibility(View.GONE);
    	}
    	mySysData.putBoolean("MYSYSDATA_KEY_VOICETESTLISTPAGE_IS_SHOW_TIPS", false);
    	ImageView backBtn_iv = (ImageView)view.findViewById(R.id.lll_vthlp_backBtn_iv);
    	backBtn_iv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				back();
			}
		});
    	myViewPager_mvp = (MyViewPager)view.findViewById(R.id.lll_vthlp_myViewPager_mvp);
    	voiceTestHAdapter = new VoiceTestHAdapter(context, myVoiceTestData);
    	voiceTestHAdapter.setCallBackListener(new VoiceTestHAdapter.CallBackListener() {
			@Override
			public void onRatingContrastClick() {
				Log.info("onRatingContrastClick");
				// The list is empty until updateListHandler fills it and again after onDestroy, so
				// the index is range-checked before use.
				if(currOpenIndex>=0 && currOpenIndex<myVoiceTestData.size()){
					MyVoiceTest myVoiceTest = myVoiceTestData.get(currOpenIndex);
					if(myVoiceTest != null){
						VoiceTestSubject voiceTestSubject = (VoiceTestSubject) myVoiceTest.getData();
						if(voiceTestSubject != null){
							// The index is stored before the rating page opens, so coming back can
							// reopen the same subject.
							saveParam();
							CommonLibLiveLecture.openPingFenPage(voiceTestSubject);
						}
					}
				}
			}
		});
    	
    	myViewPager_mvp.setAdapter(voiceTestHAdapter);
    	myViewPager_mvp.addOnPageChangeListener(new MyViewPagerChangeListener());
    }
    
    private void getData(){
    	Log.info("getData");
    	// Without both objects, nothing is loaded and the pager stays empty. The spinner shown
    	// here is hidden in getDetailHandler.
    	if(unionGlobalData != null && liveCourse != null){
			InitLibLiveLecture.mainInterface.showRotatingLoadingLayout();
			liveCourse.getDetail(getDetailHandler);
		}
    }
    
    private void saveParam(){
		Log.info("saveParam");
		SingleActivityPage singleActivityPage = null;
		if (manager != null) {
			singleActivityPage = manager.getCurrentPageLink();
			if (singleActivityPage != null) {
				JSONObject parameter = singleActivityPage.getPageParameter();
				if (parameter == null) {
					parameter = new JSONObject();
				}
				try {
					parameter.put(PARAM_CURR_OPEN_INDEX, currOpenIndex);
				} catch (JSONException e) {
					ConfigureLog4J.printStackTrace(e, Log);
				}
			}
		}
	}
    
    public void back(){
    	Log.info("back");
    	if(manager != null){
    		manager.back();
    	}
    }
    
    @Override
    public void onStart() {
    	Log.info("onStart");
	    super.onStart();
	}

	/**
	 * The open item is paused first, and the flag makes onPause skip a second pause. enableAPP
	 * resumes the item before clearing the flag.
	 */
	public void disableAPP(){
    	disableAPP = true;
    	MyItemView myItemView = voiceTestHAdapter.getMyItemView(currOpenIndex);
    	if(myItemView != null){
    		myItemView.onPause();
    	}
    }
    
    public void enableAPP(){
    	MyItemView myItemView = voiceTestHAdapter.getMyItemView(currOpenIndex);
    	if(myItemView != null){
    		myItemView.onResume();
    	}
    	disableAPP = false;
    }
    
    @Override
    public void onResume() {
    	Log.info("onResume");
    	// Skipped while disabled, so an app-level disable is not undone by the fragment resuming.
    	if(!disableAPP){
    		MyItemView myItemView = voiceTestHAdapter.getMyItemView(currOpenIndex);
        	if(myItemView != null){
        		myItemView.onResume();
        	}
    	}
    	super.onResume();
    }
    
    @Override
	public void onPause() {
		Log.info("onPause");
		if(!disableAPP){
			MyItemView myItemView = voiceTestHAdapter.getMyItemView(currOpenIndex);
        	if(myItemView != null){
        		myItemView.onPause();
        	}
		}
		// Hides the spinner so that it does not outlive the page when a pause happens during a
		// load.
		InitLibLiveLecture.mainInterface.hiddenRotatingLoadingLayout();
    	super.onPause();
	}
	
	@Override
	public void onDestroy() {
		Log.info("onDestroy");
		// AudioPlayer is reached through static calls, so its callback and playback are cleared
		// here rather than left bound to this fragment.
		voiceTestHAdapter.destroy();
		AudioPlayer.setUserCallbackFunc(null);
		AudioPlayer.stop();		
		myVoiceTestData.clear();
	    super.onDestroy();
	}

	private class MyViewPagerChangeListener implements ViewPager.OnPageChangeListener{
		@Override
		public void onPageScrollStateChanged(int state) {
			
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			
		}

		@Override
		public void onPageSelected(int position) {
			Log.info("MyViewPagerChangeListener onPageSelected position = " + position + "; currOpenIndex=" + currOpenIndex);
			// Acts only on a real change. For example, going from page 2 to 3 stops all audio of
			// item 2, then sets currOpenIndex to 3 and passes it to the adapter.
			if(currOpenIndex != position){
				MyItemView myItemView = voiceTestHAdapter.getMyItemView(currOpenIndex);
				if(myItemView != null){
					myItemView.stopAll();
				}
				currOpenIndex = position;
				voiceTestHAdapter.setCurrOpenIndex(currOpenIndex);
			}
		}
		
	}
	
	private Handler getDetailHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(final Message msg) {
			// msg.what is only logged, so the list is requested whatever the detail result was.
			Log.info("getDetailHandler msg.what=" + msg.what);
			InitLibLiveLecture.mainInterface.hiddenRotatingLoadingLayout();
			// The spinner is hidden and then shown again for the second request. If there is no
			// voice test, it stays hidden and the list stays empty.
			if(liveCourse.voiceTest != null){
				InitLibLiveLecture.mainInterface.showRotatingLoadingLayout();
				liveCourse.voiceTest.updateVoiceTestSubjectList(updateListHandler, myScoreHandle);
			}
			return false;
		}
	});
	/** 更新数据回调 */
	private Handler updateListHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(final Message msg) {
			Log.info("updateListHandler msg.what=" + msg.what);
			InitLibLiveLecture.mainInterface.hiddenRotatingLoadingLayout();
			// The list is rebuilt from scratch on each callback, and each subject is wrapped as a
			// normal-type item.
			myVoiceTestData.clear();
			if(liveCourse.voiceTest.voiceTestSubjectList != null){
				ArrayList<aquaObject> objs = liveCourse.voiceTest.voiceTestSubjectList.getList();
				if(objs != null && objs.size()>0){
					for(int i=0; i<objs.size(); i++){
						MyVoiceTest myVoiceTest = new MyVoiceTest(MyVoiceTest.VIEW_TYPE_NOMAL, objs.get(i));
						myVoiceTestData.add(myVoiceTest);
					}
					// The course's list is emptied after its items are copied into
					// myVoiceTestData.
					objs.clear();
				}
			}
			// The adapter is notified before setCurrentItem, so the pager knows the new page count
			// when it moves.
			voiceTestHAdapter.notifyDataSetChanged();
			if(myVoiceTestData.size()>0 ){
				// A stale saved index falls back to the first page. For example, a saved 5 with 3
				// items becomes 0.
				if(currOpenIndex<0 || currOpenIndex>=myVoiceTestData.size()){
					currOpenIndex = 0;
				}
				Log.info("updateListHandler currOpenIndex=" + currOpenIndex);
				voiceTestHAdapter.setCurrOpenIndex(currOpenIndex);
				myViewPager_mvp.setCurrentItem(currOpenIndex);
			}
			return false;
		}
	});
	
	/**
	 * Whatever message arrives, setRating(-1) is called on the currently open item view, if that
	 * view exists.
	 */
	private Handler myScoreHandle = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(final Message msg) {
			Log.info("myScoreHandle msg.what=" + msg.what);
			MyItemView myItemView = voiceTestHAdapter.getMyItemView(currOpenIndex);
			if(myItemView != null){
				myItemView.setRating(-1);
			}
			return false;
		}
	});
}
