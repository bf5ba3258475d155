/*
 * Shows the class hours of one live course and opens the teacher's comment for a tapped hour.
 * onCreateView takes the LiveCourse from the current page's parameters, builds the views in init
 * and then wraps courseHourData in the adapter. The hours come from LiveCourse.getCourseHourList,
 * either returned at once or delivered later through getCourseHourDataHandler, while
 * changeStatusHandler only redraws the rows. A tap stores the hour in courseHour and asks its
 * TeacherComment to load into handler, which reads that same field when the reply arrives.
 */
package com.syterix.libenglishcorner.fragment;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syterix.libenglishcorner.CommonLibEnglishCorner;
import com.syterix.libenglishcorner.InitLibEnglishCorner;
import com.syterix.libenglishcorner.R;
import com.syterix.libenglishcorner.adapter.CoursehourCommentAdapter;
import com.syterix.mydatatif.aquapass.LiveCourse;
import com.syterix.mydatatif.aquapass.TeacherComment;
import com.syterix.mydatatif.wfestif.CourseHour;
import com.syterix.mylibbase.fontsize.DisplayUtil;
import com.syterix.mylibbase.fontsize.ViewUtils;
import com.syterix.mylibbase.handler.MyRunLastHandler;
import com.syterix.mylibpagemanager.ActivityPageManager;
import com.syterix.mylibpagemanager.SingleActivityPage;
import com.syterix.mylibpagemanager.SingleActivityPageManager;
import com.syterix.mylibpagemanager.lib.MyFragment;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 评语列表页面
 * @ClassName CoursehourCommentPage
 *
 */
public class CoursehourCommentPage extends MyFragment {

	private static Logger Log = Logger.getLogger(CoursehourCommentPage.class);
	private Context mContext = null;
	private SingleActivityPageManager manager = null;

	private LiveCourse liveCourse;
	private CourseHour courseHour;
	
	/**
	 * 课时列表
	 */
	private CoursehourCommentAdapter adapter;
	
	
	/***页面控件的声明***/
	private RelativeLayout modmm_ec_ccp_title_rl; //标题布局
	private TextView modmm_ec_ccp_title_tv; //顶部标题
	private ImageView modmm_ec_ccp_back_iv; //返回按钮
	private RelativeLayout modmm_ec_ccp_pingyu_rl; //评语布局
	private TextView modmm_ec_ccp_content_tv; //课程名称
	private ImageView modmm_ec_ccp_image_iv; //评语图标
	private View modmm_ec_ccp_view; //分割线
	private ListView modmm_ec_ccp_evaluate_list; //评语内容
	
	
	/**
	 * Backing list owned by this page and shared with the adapter; every update clears and refills
	 * it in place rather than replacing it, so the adapter keeps reading the same list object.
	 */
	private ArrayList<CourseHour> courseHourData = new ArrayList<CourseHour>();

	/**
	 * Receives class hours that arrive later; it hides the spinner first, so a null or empty reply
	 * also ends the loading state and leaves the list empty.
	 */
	private MyRunLastHandler getCourseHourDataHandler = new MyRunLastHandler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			Log.info("getCourseHourDataHandler");
			InitLibEnglishCorner.mainInterface.hiddenRotatingLoadingLayout();
			courseHourData.clear();
			if (msg != null && msg.obj != null) {
				ArrayList<CourseHour> myCourseHourData = (ArrayList<CourseHour>) msg.obj;
				if (myCourseHourData.size() > 0) {
					courseHourData.addAll(myCourseHourData);
					// Empties the received list after copying, so only courseHourData holds the
					// items.
					myCourseHourData.clear();
				}
			}
			Log.info("getCourseHourDataHandler myCourseHourData.size=" + courseHourData.size());
			if(adapter!=null){
				adapter.notifyDataSetChanged();
			}
			return false;
		}
	});
	/**
	 * Leaves the data as it is and only redraws the rows.
	 */
	private Handler changeStatusHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			Log.info("changeStatusHandler msg.what=" + msg.what);
			if(adapter!=null){
				adapter.notifyDataSetChanged();
			}
			return false;
		}
	});
	/**
	 * Runs when a tapped hour's TeacherComment has loaded. The details page opens only when
	 * getTimes is above zero and Score has at least one entry; with getTimes 0 or an empty Score
	 * the spinner is hidden and nothing opens.
	 */
	private Handler handler = new android.os.Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			Log.info("handler msg.what=" + msg.what);
			InitLibEnglishCorner.mainInterface.hiddenRotatingLoadingLayout();
			// courseHour is the hour stored by the last tap, so a second tap before the reply
			// arrives makes this read the newer hour.
			if (courseHour != null && courseHour.teacherComment != null) {
				TeacherComment mTeacherComment = courseHour.teacherComment;
				if (mTeacherComment.getTimes > 0) {
					if (mTeacherComment.Score.size() > 0) {
						CommonLibEnglishCorner.openCommentDetails(courseHour);
					}
				}
			}else{
				if(adapter!=null){
					adapter.notifyDataSetChanged();
				}
			}
			return false;
		}
	});
	
	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
		Log.info("onCreateView");
		super.onCreateView(inflater, container, savedInstanceState);
		mContext = container.getContext();
		if (InitLibEnglishCorner.mainInterface != null && InitLibEnglishCorner.mainInterface.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			InitLibEnglishCorner.mainInterface.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		// The course is stored as a LiveCourse object under the key "liveCourse"; if it is absent
		// or the cast throws, liveCourse stays null, so the header text and the list stay empty.
		manager = ActivityPageManager.getSingleActivityPageManagerByName(InitLibEnglishCorner.activityName);
		if (manager != null) {
			SingleActivityPage nowPage = manager.getCurrentPageLink();
			if (nowPage != null) {
				JSONObject pageParameter = nowPage.getPageParameter();
				if (pageParameter != null) {
					try {
						if (pageParameter.has("liveCourse") && !pageParameter.isNull("liveCourse")) {
							liveCourse = (LiveCourse) pageParameter.get("liveCourse");
						}
					} catch (Exception e) {
						ConfigureLog4J.printStackTrace(e,Log);
					}
				}
			}
		}
		View view = inflater.inflate(R.layout.coursehourcommentpage_layout, container, false);
		// init already calls getCourseHourList while adapter is still null, so hours returned at
		// once only go into courseHourData; the adapter built next shows them.
		init(view);
				
		/**适配器**/
		adapter = new CoursehourCommentAdapter(mContext,courseHourData);
		modmm_ec_ccp_evaluate_list.setAdapter(adapter);
		if(adapter!=null){
			adapter.notifyDataSetChanged();
			// Scrolls to the end of the list.
			modmm_ec_ccp_evaluate_list.setSelection(adapter.getCount());
		}
		return view;
	}
	
	public void init(View view) {
		
		modmm_ec_ccp_title_rl = (RelativeLayout) view.findViewById(R.id.modmm_ec_ccp_title_rl);
		ViewUtils.setViewLayoutParams(modmm_ec_ccp_title_rl, -1, 70);
		
		modmm_ec_ccp_title_tv = (TextView) view.findViewById(R.id.modmm_ec_ccp_title_tv);
		modmm_ec_ccp_title_tv.setTextSize(DisplayUtil.px2sp(30));
		
		modmm_ec_ccp_back_iv = (ImageView) view.findViewById(R.id.modmm_ec_ccp_back_iv);
		
		modmm_ec_ccp_pingyu_rl = (RelativeLayout) view.findViewById(R.id.modmm_ec_ccp_pingyu_rl);
		ViewUtils.setViewLayoutParams(modmm_ec_ccp_pingyu_rl, -1, 78);
		
		modmm_ec_ccp_content_tv = (TextView) view.findViewById(R.id.modmm_ec_ccp_content_tv);
		modmm_ec_ccp_content_tv.setTextSize(DisplayUtil.px2sp(32));
		ViewUtils.setViewLayoutParams(modmm_ec_ccp_content_tv, -1, -1, new float[] { 21, 0, 0, 0 });
		if (liveCourse != null) {
			modmm_ec_ccp_content_tv.setText(liveCourse.coursename);
		}
		
		modmm_ec_ccp_image_iv = (ImageView) view.findViewById(R.id.modmm_ec_ccp_image_iv);
		ViewUtils.setViewLayoutParams(modmm_ec_ccp_image_iv, 9, 31, new float[] { 50, 0, 0, 0 });
		
		modmm_ec_ccp_view = view.findViewById(R.id.modmm_ec_ccp_view);
		ViewUtils.setViewLayoutParams(modmm_ec_ccp_view, -1, 1);
		
		modmm_ec_ccp_evaluate_list = (ListView) view.findViewById(R.id.modmm_ec_ccp_evaluate_list);
		
		modmm_ec_ccp_back_iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (manager != null) {
					manager.back();
				}
			}
		});
		modmm_ec_ccp_evaluate_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View arg1, int position, long arg3) {
				// Kept in the field because handler needs it once the comment has loaded.
				courseHour = (CourseHour) parent.getItemAtPosition(position);
				if (courseHour != null && courseHour.teacherComment != null) {
					TeacherComment mTeacherComment = courseHour.teacherComment;
					// The spinner stays until handler hides it or the page pauses.
					InitLibEnglishCorner.mainInterface.showRotatingLoadingLayout();
					mTeacherComment.get(handler);
				}
			}
		});

		this.getCourseHourList();
	}
	
	/**
	 * A null result from getCourseHourList is treated as still loading: the spinner is shown and
	 * getCourseHourDataHandler is left to deliver the list.
	 */
	private void getCourseHourList() {
		Log.info("getCourseHourList");
		if (liveCourse != null) {
			ArrayList<CourseHour> myCourseHourData = liveCourse.getCourseHourList(null, getCourseHourDataHandler,changeStatusHandler);
			if (myCourseHourData != null) {
				// With the hours already in hand, cancel is called on the callback handler given
				// to the same request before the list is refilled.
				getCourseHourDataHandler.cancel();
				courseHourData.clear();
				if (myCourseHourData.size() > 0) {
					courseHourData.addAll(myCourseHourData);
					myCourseHourData.clear();
				}
				Log.info("getCourseHourData myCourseHourData.size=" + courseHourData.size());
				if(adapter!=null){
					adapter.notifyDataSetChanged();
				}
			} else {
				InitLibEnglishCorner.mainInterface.showRotatingLoadingLayout();
			}
		}
	}
	

	public void back() {
		Log.info("back");
		if (manager != null) {
			manager.back();
		}
	}


	@Override
	public void onResume() {
		Log.info("onResume");
		super.onResume();
	}

	@Override
	public void onStart() {
		Log.info("onStart");
		super.onStart();
	}

	@Override
	public void onPause() {
		Log.info("onPause");
		// Hides a spinner started by a load or a tap, so it does not stay on screen after the page
		// pauses.
		InitLibEnglishCorner.mainInterface.hiddenRotatingLoadingLayout();
		super.onPause();
	}

	

	@Override
	public void onDestroy() {
		Log.info("onDestroy");
		// Drops the rows when the page is destroyed.
		courseHourData.clear();
		super.onDestroy();
	}
}
