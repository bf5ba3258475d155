/*
 * Shows a list of purchased live courses fetched from LiveCourseSearchTagsHaveBought under a fixed
 * path, and restores the scroll position saved on an earlier visit. Tapping a row checks
 * ownership, either at once or through checkIsOwnHandler, and opens that course's about page with
 * flags that depend on the answer. The fields postion and y go through the same cycle as in the
 * other page: saveStatus writes them into the page parameters before navigation, and initView
 * reads them back.
 */
package com.syterix.libenglishcorner.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.syterix.libenglishcorner.InitLibEnglishCorner;
import com.syterix.libenglishcorner.R;
import com.syterix.libenglishcorner.adapter.JiaoYanZiLiaoPageAdapter;
import com.syterix.liblivelecture.CommonLibLiveLecture;
import com.syterix.mydatatif.UnionGlobalData;
import com.syterix.mydatatif.aquapass.LiveCourse;
import com.syterix.mydatatif.aquapass.LiveCourseSearchTagsHaveBought;
import com.syterix.mylibbase.fontsize.ViewUtils;
import com.syterix.mylibbase.handler.MyRunLastHandler;
import com.syterix.mylibpagemanager.ActivityPageManager;
import com.syterix.mylibpagemanager.SingleActivityPageManager;
import com.syterix.mylibpagemanager.lib.MyFragment;
import com.syterix.mylibprintlog.Logger;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class JiaoYanZiLiaoPage extends MyFragment implements View.OnClickListener, AdapterView.OnItemClickListener{
	private static Logger Log = Logger.getLogger(JiaoYanZiLiaoPage.class);
	private ImageView mBack;
	private ListView  mListview;
	private View view;
	private SingleActivityPageManager manager;
	private ArrayList<LiveCourse> mList = new ArrayList<LiveCourse>();
	JiaoYanZiLiaoPageAdapter	adapter;
	LiveCourseSearchTagsHaveBought liveCourseSearchTagsHaveBought;
	UnionGlobalData		unionGlobalData;
	/**
	 * These defaults are overwritten in initView by the page parameters, which may be null.
	 */
	Integer y = 0;
	Integer postion = 0;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.jiaoyanziliao_page, container, false);
		initView(view);
		return view;
	}
	
	Handler getDataHandler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				InitLibEnglishCorner.mainInterface.hiddenRotatingLoadingLayout();
				// A non-empty result replaces the old rows completely; an empty one keeps the
				// previous rows and shows a toast.
				if(liveCourseSearchTagsHaveBought.allList.size() > 0){
					mList.clear();
					mList.addAll(liveCourseSearchTagsHaveBought.allList);
					adapter.notifyDataSetChanged();
					if(postion != null && y != null){
						mListview.setSelectionFromTop(postion, y);
						Log.info(">>>>>"+postion + " y="+y);
					}
				}else{
					Toast.makeText(getView().getContext(), "没有数据", Toast.LENGTH_SHORT).show();
				}
				return false;
			}
		});
	private void initView(View view) {
		ViewUtils.autoFit(view);
		manager = ActivityPageManager.getSingleActivityPageManagerByName(InitLibEnglishCorner.activityName);
		postion = manager.getCurrentPageParameter("postion", Integer.class,true);
		y = manager.getCurrentPageParameter("y", Integer.class,true);
		unionGlobalData = manager.getCurrentPageParameter("unionGlobalData", UnionGlobalData.class);
		mListview = (ListView)view.findViewById(R.id.listview);
		adapter = new JiaoYanZiLiaoPageAdapter(mList);
		mListview.setAdapter(adapter);
		mListview.setOnItemClickListener(this);
		mBack = (ImageView)view.findViewById(R.id.back);
		mBack.setOnClickListener(this);
		 if(unionGlobalData != null){
	        InitLibEnglishCorner.mainInterface.showRotatingLoadingLayout();
	        // The fixed string selects which purchased courses LiveCourseSearchTagsHaveBought
	        // returns.
	        liveCourseSearchTagsHaveBought = new LiveCourseSearchTagsHaveBought(unionGlobalData, unionGlobalData.getPasSUser(), "outofschool/liveroom_hexin");
			liveCourseSearchTagsHaveBought.getList(getDataHandler);
       }
		
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back) {
			back();
		}
	}
	public void back(){
		if(manager != null)
			manager.back();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View itemView, int position,
			long id) {
		liveCourse = mList.get(position);
		if(liveCourse != null){
			// When ownership is already known to be true, the page opens directly with the owned
			// flags; otherwise the loader covers the wait for checkIsOwnHandler.
			if(liveCourse.checkIsOwn(checkIsOwnHandler)){
				saveStatus();
				CommonLibLiveLecture.openLiveCourseAboutPage(unionGlobalData, liveCourse, false, 1, true, false);
			}else{
				// ownership is checked asynchronously; the result arrives in checkIsOwnHandler
				InitLibEnglishCorner.mainInterface.showRotatingLoadingLayout();
			}
		}
		
	}
	LiveCourse liveCourse;
	/**
	 * Receives the asynchronous ownership answer. Both branches save the scroll position and open
	 * the same course; owned courses pass 1, true, false, and others pass 0, false, true.
	 */
	private MyRunLastHandler checkIsOwnHandler = new MyRunLastHandler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			Log.info("checkIsOwnHandler msg.what=" + msg.what);
			InitLibEnglishCorner.mainInterface.hiddenRotatingLoadingLayout();
			if(liveCourse != null){
				// 0: the course is owned
				if (msg.what == 0) {
					saveStatus();
					CommonLibLiveLecture.openLiveCourseAboutPage(unionGlobalData, liveCourse, false, 1, true, false);
				}else{
					saveStatus();
					CommonLibLiveLecture.openLiveCourseAboutPage(unionGlobalData, liveCourse, false, 0, false, true);
				}
			}
			return false;
		}
	});
	
	
	/**
	 * Records the first visible index and the top offset of the first child view into the current
	 * page parameters; with no child view, y keeps its previous value.
	 */
	public void saveStatus() {
		postion = mListview.getFirstVisiblePosition();
		View itemView = mListview.getChildAt(0);
		if(itemView != null){
			y = itemView.getTop();
		}
		JSONObject pageParameter = manager.getCurrentPageLink().getPageParameter();
		if(pageParameter != null){
			try {
				pageParameter.put("postion", postion);
				pageParameter.put("y",y);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		Log.info("saveStatus postion="+postion + " y="+y);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Hides the loader in case the list or ownership request is still pending when the page
		// closes.
		InitLibEnglishCorner.mainInterface.hiddenRotatingLoadingLayout();
	}
}
