/*
 * Shows a teacher's evaluation of one course hour. onCreateView forces portrait orientation, then
 * reads a CourseHour object from the current page's JSON parameters. It sorts that hour's comment
 * scores by itemtype and keeps the poster URL and hour name. Only after that does it inflate the
 * layout and call init, which fills the title, the star ratings, the text of the score item whose
 * itemtype is 2, and the poster image. The back button and back() both return through the page
 * manager, and onPause hides the shared loading layout.
 */
package com.syterix.libenglishcorner.fragment;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syterix.libImageCache.ImageCache;
import com.syterix.libenglishcorner.InitLibEnglishCorner;
import com.syterix.libenglishcorner.R;
import com.syterix.libenglishcorner.view.CommentStars;
import com.syterix.mydatatif.aquapass.TeacherComment;
import com.syterix.mydatatif.aquatif.TeacherCommentModule;
import com.syterix.mydatatif.wfestif.CourseHour;
import com.syterix.mylibbase.fontsize.DisplayUtil;
import com.syterix.mylibbase.fontsize.ViewUtils;
import com.syterix.mylibpagemanager.ActivityPageManager;
import com.syterix.mylibpagemanager.SingleActivityPage;
import com.syterix.mylibpagemanager.SingleActivityPageManager;
import com.syterix.mylibpagemanager.lib.MyFragment;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;

import java.util.Collections;
import java.util.Comparator;

import org.json.JSONObject;

/**
 * 老师评价的详细情况界面
 */
public class CommentDetails extends MyFragment {
	/**
	 * The key under which the opening page stores the CourseHour object in the page parameters.
	 */
	public static final String PARAM_COURSE_HOUR   = "param_course_hour";
	
	private static Logger Log = Logger.getLogger(CommentDetails.class);
	private Context mContext = null;
	private SingleActivityPageManager manager = null;
	private RelativeLayout modm_ec_cd_relative_rl,modm_ec_cd_evaluate_rl,modm_ec_cd_title_rl,modm_ec_cd_title2_rl;
	private View modm_ec_cd_view,modm_ec_cd_view_1,modm_ec_cd_ve;
	private ImageView modm_ec_cd_back_iv,modm_ec_cd_img_iv,modm_ec_cd_img_imm2,modm_ec_cd_iv_img;
	private TextView modm_ec_cd_title_txt,modm_ec_cd_content_tv,modm_ec_cd_value_tv,modm_ec_cd_content2_tv,tv_text_content2;
	private CommentStars modm_ec_cd_comment;
	/**
	 * courseHour, imgUrl, title and teacherComment are set in onCreateView before init reads them.
	 * They stay null if the parameter is missing or parsing throws.
	 */
	private CourseHour courseHour = null;
	private String imgUrl;
	private String title;
	private TeacherComment teacherComment;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.info("onCreateView");
		super.onCreateView(inflater, container, savedInstanceState);		
		// Reads the context from container, so container must not be null here.
		mContext = container.getContext();	   		
		// Requests portrait only when the host is not already portrait, which avoids a redundant
		// orientation request.
		if(InitLibEnglishCorner.mainInterface!=null && InitLibEnglishCorner.mainInterface.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			InitLibEnglishCorner.mainInterface.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				
		}
				
		manager = ActivityPageManager.getSingleActivityPageManagerByName(InitLibEnglishCorner.activityName);
		if(manager != null){
			SingleActivityPage singleActivityPage = manager.getCurrentPageLink();
			if(singleActivityPage != null){
				JSONObject jsonObject = singleActivityPage.getPageParameter();
				if(jsonObject != null){
					try{
						// Checking isNull as well as has skips a JSONObject.NULL value, which
						// would otherwise reach the cast and throw.
						if(jsonObject.has(PARAM_COURSE_HOUR)&&!jsonObject.isNull(PARAM_COURSE_HOUR)){
							courseHour = (CourseHour)jsonObject.get(PARAM_COURSE_HOUR);
							teacherComment = courseHour.teacherComment;
							// Score is read without a null check. A null teacherComment or Score
							// throws here, and the catch below leaves imgUrl and title unset.
							if(teacherComment.Score.size()>0){
								// Orders items by ascending itemtype; for example, itemtypes 3, 1,
								// 2 become 1, 2, 3.
								Comparator comp = new Comparator() {
									@Override
									public int compare(Object object1, Object object2) {
										if(((TeacherCommentModule.TeacherCommentItem)object1).itemtype<((TeacherCommentModule.TeacherCommentItem)object2).itemtype){
											return -1;
										}
										return 1;
									}
								};
								// Collections.sort reorders the list in place, so the CourseHour
								// object held by the caller sees the new order too.
								Collections.sort(teacherComment.Score,comp);
							}
							imgUrl = courseHour.getPosterURL();
							title = courseHour.courseHourName;
						}
					}catch(Exception e){
						// The error is logged and the page still inflates with whatever fields
						// were set before the failure.
						ConfigureLog4J.printStackTrace(e, Log);
					}
					
				}
			}
		}
		View view = inflater.inflate(R.layout.commentdetails_layout, container, false);
		// Must come after parameter parsing, because init reads title, teacherComment and imgUrl.
		init(view);
		return view;
	}
	
	/**
	 * 初始化
	 * @param view 布局
	 */
	public void init(View view){
		modm_ec_cd_title_rl = (RelativeLayout)view.findViewById(R.id.modm_ec_cd_title_rl);
		// The numbers passed to ViewUtils are layout sizes such as 70 and 85 here; the four-value
		// arrays in later calls are passed alongside them.
		ViewUtils.setViewLayoutParams(modm_ec_cd_title_rl, ViewGroup.LayoutParams.MATCH_PARENT, 70);
		modm_ec_cd_title_txt = (TextView)view.findViewById(R.id.modm_ec_cd_title_txt);
		modm_ec_cd_title_txt.setTextSize(DisplayUtil.px2sp(30));
		modm_ec_cd_title_txt.setText(title);
		//relative
		modm_ec_cd_relative_rl = (RelativeLayout)view.findViewById(R.id.modm_ec_cd_relative_rl);
		ViewUtils.setViewLayoutParams(modm_ec_cd_relative_rl, ViewGroup.LayoutParams.MATCH_PARENT, 80);
		modm_ec_cd_img_iv = (ImageView)view.findViewById(R.id.modm_ec_cd_img_iv);
		ViewUtils.setViewLayoutParams(modm_ec_cd_img_iv, 7, 30, new float[]{20,0,0,0});
		modm_ec_cd_content_tv = (TextView)view.findViewById(R.id.modm_ec_cd_content_tv);
		ViewUtils.setViewLayoutParams(modm_ec_cd_content_tv, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, new float[]{14,0,0,0});
		modm_ec_cd_content_tv.setTextSize(DisplayUtil.px2sp(30));
		modm_ec_cd_ve = view.findViewById(R.id.modm_ec_cd_ve);
		ViewUtils.setViewLayoutParams(modm_ec_cd_ve, ViewGroup.LayoutParams.MATCH_PARENT, 1);
		//evaluate
		modm_ec_cd_comment = (CommentStars)view.findViewById(R.id.modm_ec_cd_comment);
		// Receives teacherComment as parsed, which is null when no course hour was given.
		modm_ec_cd_comment.setDeta(teacherComment);
		modm_ec_cd_evaluate_rl = (RelativeLayout)view.findViewById(R.id.modm_ec_cd_evaluate_rl);
		ViewUtils.setViewLayoutParams(modm_ec_cd_evaluate_rl, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, new float[]{34,0,28,0});
		modm_ec_cd_value_tv = (TextView)view.findViewById(R.id.modm_ec_cd_value_tv);
		ViewUtils.setViewLayoutParams(modm_ec_cd_value_tv, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, new float[]{16,21,16,21});
		modm_ec_cd_value_tv.setTextSize(DisplayUtil.px2sp(26));
		modm_ec_cd_view = view.findViewById(R.id.modm_ec_cd_view);
		ViewUtils.setViewLayoutParams(modm_ec_cd_view, ViewGroup.LayoutParams.MATCH_PARENT, 14, new float[]{0,36,0,0});
		//study
		modm_ec_cd_title2_rl = (RelativeLayout)view.findViewById(R.id.modm_ec_cd_title2_rl);
		ViewUtils.setViewLayoutParams(modm_ec_cd_title2_rl, ViewGroup.LayoutParams.MATCH_PARENT, 86);
		modm_ec_cd_img_imm2 = (ImageView)view.findViewById(R.id.modm_ec_cd_img_imm2);
		ViewUtils.setViewLayoutParams(modm_ec_cd_img_imm2, 7, 30, new float[]{20,0,0,0});
		modm_ec_cd_content2_tv = (TextView)view.findViewById(R.id.modm_ec_cd_content2_tv);
		ViewUtils.setViewLayoutParams(modm_ec_cd_content2_tv, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, new float[]{14,0,0,0});
		modm_ec_cd_content2_tv.setTextSize(DisplayUtil.px2sp(30));
		modm_ec_cd_view_1 = view.findViewById(R.id.modm_ec_cd_view_1);
		ViewUtils.setViewLayoutParams(modm_ec_cd_view_1, ViewGroup.LayoutParams.MATCH_PARENT, 1);
		
		modm_ec_cd_iv_img = (ImageView)view.findViewById(R.id.modm_ec_cd_iv_img);
		ViewUtils.setViewLayoutParams(modm_ec_cd_iv_img, 639, ViewGroup.LayoutParams.MATCH_PARENT, new float[]{34,0,47,0});
		// Loads the poster from the URL taken from courseHour, or passes null when none was read.
		ImageCache.displayImage(imgUrl, modm_ec_cd_iv_img);
		
		// Every score item is checked, and the value of each item with itemtype 2 is written to
		// the text view. When several items match, the last one's value is what remains.
		if(teacherComment != null && teacherComment.Score.size()>0){
			for(int i=0; i<teacherComment.Score.size(); i++) {
				if(teacherComment.Score.get(i).itemtype == 2) {
					modm_ec_cd_value_tv.setText(teacherComment.Score.get(i).value);
				}
			}
		}
		
		modm_ec_cd_back_iv = (ImageView)view.findViewById(R.id.modm_ec_cd_back_iv);
		modm_ec_cd_back_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(manager != null){
					manager.back();
				}
			}
		});
		
	}

	/**
	 * Performs the same navigation as the back button, for callers outside this fragment.
	 */
	public void back(){
		Log.info("back");
		if(manager != null){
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
    	// Hides the shared loading layout whenever this page pauses.
    	InitLibEnglishCorner.mainInterface.hiddenRotatingLoadingLayout();
        super.onPause();
    }

    @Override
    public void onDestroy() {
    	Log.info("onDestroy");
    	
        super.onDestroy();
    }
}
