/*
 * Shows one micro-course lesson: it reads the lesson and the shared global data from the current
 * page's JSON parameter, then builds a header, a comment list and an input bar for text, voice,
 * photo and video comments. The header holds the poster, a video launcher, the lesson metadata,
 * and a praise toggle with an avatar grid. Praise entries, comment pages and discussion topics all
 * load asynchronously, and each reports to its own Handler, which refills a field-held list and
 * refreshes the views. Posting a comment builds metadata and attachments and starts an upload,
 * then rebuilds the visible list from the comment list's local cache. A one-second timer keeps
 * redrawing rows while any comment is still uploading, and time spent in the video player is
 * measured until the next onResume.
 */
package com.syterix.libmicrocourse;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syterix.aqua.ProgressCallBack;
import com.syterix.aqua.appobject.AppUser;
import com.syterix.aqua.aqua;
import com.syterix.aqua.object.aquaObject;
import com.syterix.aqua.object.attachmentFile;
import com.syterix.camera.greenskin.ConfirmPhotoView;
import com.syterix.commentmoreoptionview.CommentMoreOptionView;
import com.syterix.libImageCache.ImageCache;
import com.syterix.libmicrocourse.adapter.MicroCourseCommentAdapter;
import com.syterix.library_interactive_input_controls.InteractivInputControlsView;
import com.syterix.library_interactive_input_controls.InteractivInputControlsView.OnOptionDlgButtonClickListener;
import com.syterix.library_interactive_input_controls.InteractivInputControlsView.OnSendTextClickListener;
import com.syterix.library_interactive_input_controls.InteractivInputControlsView.OnSendVoiceTouchListener;
import com.syterix.mydatatif.MyDataTifDefaultValue;
import com.syterix.mydatatif.UnionGlobalData;
import com.syterix.mydatatif.aquapass.MicroCoursehour;
import com.syterix.mydatatif.aquatif.Comment;
import com.syterix.mydatatif.aquatif.CommentList;
import com.syterix.mydatatif.aquatif.Comments;
import com.syterix.mydatatif.aquatif.FeedBack;
import com.syterix.mydatatif.aquatif.FeedBackList;
import com.syterix.mylibbase.MyToast;
import com.syterix.mylibbase.TimeUtil;
import com.syterix.mylibbase.audio.MyAudioRecord;
import com.syterix.mylibbase.audio.MyAudioRecord.VoiceFile;
import com.syterix.mylibbase.camera.MyUseCamera;
import com.syterix.mylibbase.camera.MyUseCamera.MyUseCameraResultInterface;
import com.syterix.mylibpagemanager.ActivityPageManager;
import com.syterix.mylibpagemanager.SingleActivityPage;
import com.syterix.mylibpagemanager.SingleActivityPageManager;
import com.syterix.mylibpagemanager.lib.MyFragment;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;
import com.syterix.picorvideofullscreen.FullScreenMediaPlayerActivity;
import com.syterix.refreshlibrary.PullToRefreshBase;
import com.syterix.refreshlibrary.PullToRefreshBase.Mode;
import com.syterix.refreshlibrary.PullToRefreshBase.OnRefreshListener2;
import com.syterix.refreshlibrary.PullToRefreshListView;
import com.syterix.unionlogin.aquapass.Points;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every Handler field below is built with the fragment, so it is bound to the looper of the thread
 * that constructs the fragment, and its callbacks run there.
 */
public class MicroCourseDetailPage extends MyFragment {
	private static Logger Log = Logger.getLogger(MicroCourseDetailPage.class);

	/**
	 * Key of the lesson in the page parameter. onCreateView reads it with param.get and a cast, so
	 * the value stored under it must be the MicroCoursehour object itself, not a JSON form of it.
	 */
	public static String PARAM_KEY_COURSEHOUR = "param_key_coursehour";
	private Context mContext = null;
	/**
	 * Assigned in initInputControls. It stays null when onCreateView returns early because the
	 * user or the aqua client is missing.
	 */
	public InteractivInputControlsView mInputControlsView = null;
	/**
	 * The lesson being shown, taken from the page parameter and nulled in onDestroy.
	 * getPraiseData, initPullListView and the praise click read its coursehour_ID directly, so
	 * they rely on it having been set.
	 */
	private MicroCoursehour param_coursehour = null;
	private TextView emptyView=null;
	private GridLayout gl_avatars = null;
 
	/**
	 * Pending comment parts. uploadComment sends whichever of the four are set and then resets all
	 * of them to null, so one send combines everything gathered since the last one.
	 */
	private VoiceFile mCommentVoiceFile = null;
	private String mCommentContent = null;
	private File mCommentPhotoFile = null;
	private File mCommentVideoFile = null;
	/**
	 * Built lazily on the first showPromptDialog call and reused afterwards.
	 */
	private AlertDialog mPromptDialog = null;
	private ConfirmPhotoView confirmPhotoView_cpv = null;
	
	private PullToRefreshListView pullListView = null;
	private ListView listView = null;
	private MicroCourseCommentAdapter commentAdapter = null;
	/**
	 * Paged comment source. It is created in initPullListView and nulled in onDestroy, and later
	 * code checks it to tell whether the page is still alive.
	 */
	private CommentList mCommentList = null;
	private FeedBackList mFeedBackList = null;
	/**
	 * Praise entries for the lesson, one object per reacting user. updatePraiseHandler clears and
	 * refills this list.
	 */
	private ArrayList<FeedBack> mlistData_feedback = new ArrayList<FeedBack>();
	/**
	 * The list handed to the comment adapter. The handlers clear and refill this instance and then
	 * call notifyDataSetChanged.
	 */
	private ArrayList<Comment> mlistData = new ArrayList<Comment>();
 
	private View headView = null;
	/**
	 * Side of one avatar cell: one eighth of the screen width in pixels. A 1080-pixel-wide screen
	 * gives 135-pixel squares, which matches the eight columns used in drawPraiseUser.
	 */
	private int width = 0;
	private ImageView imv_praise = null;
	private TextView tv_comment = null; 
	private TextView tv_praise = null;
	private TextView tv_praisenotice = null; 
	/**
	 * The current user's own praise entry, located in setPraiseData. The praise toggle modifies
	 * this object when the user withdraws a praise.
	 */
	private FeedBack curr_feedBack = null;
	
	/**
	 * Stays true until the first render of a non-empty list. That render scrolls to position 0,
	 * and every later render scrolls to position 2 instead. onDestroy sets it back to true.
	 */
	private boolean isFirtDraw = true;
	
	UnionGlobalData unionGlobalData = null;
	AppUser iecsAppUser = null;
	aqua tifAqua=null;
	Points userPoints=null;
	/**
	 * Time at which the video player was launched, in milliseconds, or 0 when nothing is being
	 * watched. onResume turns it into a viewing duration and then resets it.
	 */
	private long startUploadWeiKeTime = 0;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.info("onCreateView");
		super.onCreateView(inflater, container, savedInstanceState);
		// container must be non-null here, because its context becomes mContext for every
		// inflation and resource lookup below.
		mContext = container.getContext();
		Activity activity = getActivity();
		if (activity != null) {
			// Locks the hosting activity to portrait whenever it is not already in portrait.
			if (activity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		}
		// The lesson and the global data come from the current page of the manager registered
		// under InitMicroCourse.activityName.
		SingleActivityPageManager singleActivityPageManager = ActivityPageManager.getSingleActivityPageManagerByName(InitMicroCourse.activityName);
		if (singleActivityPageManager != null) {
			SingleActivityPage currSingleActivityPage = singleActivityPageManager.getCurrentPageLink();
			if (currSingleActivityPage != null) {
				JSONObject param = currSingleActivityPage.getPageParameter();
				if (param != null) {
					try {
						// Both has and isNull are checked because has is true for an explicit
						// JSONObject.NULL, and casting that value would throw ClassCastException.
						if (param.has(PARAM_KEY_COURSEHOUR) && !param.isNull(PARAM_KEY_COURSEHOUR)) {
							param_coursehour = (MicroCoursehour) param.get(PARAM_KEY_COURSEHOUR);
						}
						if (param.has("unionGlobalData") && !param.isNull("unionGlobalData")) {
							unionGlobalData = (UnionGlobalData) param.get("unionGlobalData");
						} 
					} catch (JSONException e) { 
						ConfigureLog4J.printStackTrace(e, Log);
					}
				}
			}
		}
		// Computed before any avatar is drawn, so drawPraiseUser always has a cell size.
		width = getResources().getDisplayMetrics().widthPixels / 8;
		
		View view = inflater.inflate(R.layout.micro_course_detail, container, false);
		// If the global data, the user or the aqua client is missing, the page pops itself and
		// returns the inflated but unpopulated view.
		if(unionGlobalData!=null){
			iecsAppUser = unionGlobalData.getIecsAquaUser();
			tifAqua = unionGlobalData.getTifAqua();
			userPoints = unionGlobalData.getUserPoints();
			if(iecsAppUser!=null&&tifAqua!=null){
				// The order matters. initHeadView must run before initPullListView, because the
				// header is added to the list there, and initPullListView creates mCommentList and
				// starts the first comment load.
				initTopView(view);
				initHeadView();
				initPullListView(view);
				initInputControls(view); 
				
				// The praise load, the refresh timer and the topic load start one after another
				// without waiting; each finishes through its own Handler.
				getPraiseData();
				
				refreshMessageDetailList();
				getCommentsList();
			}else{
				singleActivityPageManager.back();
			}
		}else{
			singleActivityPageManager.back();
		}		
		return view;
	}

	/**
	 * Discussion topics shown in the more-options popup, refilled by getCommentsListHandler.
	 */
	private ArrayList<Comments> mComments = new ArrayList<Comments>();
	private void getCommentsList() {
		// The first visit asks the lesson to fetch its topic list and shows the loading overlay.
		// Once the lesson holds an mCommentsList, that list is updated instead. Both paths report
		// to the same handler, which hides the overlay.
		if (param_coursehour != null && param_coursehour.mCommentsList == null) { 
			if (InitMicroCourse.mainInterface != null) {
				InitMicroCourse.mainInterface.showRotatingLoadingLayout();
			}
			param_coursehour.getCommentsList(getCommentsListHandler);
		} else if (param_coursehour != null && param_coursehour.mCommentsList != null) {
			param_coursehour.mCommentsList.update(getCommentsListHandler);
		}
	}

	private Handler getCommentsListHandler = new Handler(new Handler.Callback() { 

		@SuppressWarnings("unchecked")
		@Override
		public boolean handleMessage(Message msg) {
			// Cleared even when the answer carries no list, so the rebuilt popup never shows stale
			// topics.
			mComments.clear(); 
			if (msg != null && msg.obj != null) {
				ArrayList<Comments> list = (ArrayList<Comments>) msg.obj;
				if (list != null && list.size() > 0) {
					mComments.addAll(list); 
				} 
			} 
			// A new PopupWindow is built each time topics arrive and replaces the previous
			// reference.
			initPopupWindow();
			if (InitMicroCourse.mainInterface != null) {
				InitMicroCourse.mainInterface.hiddenRotatingLoadingLayout();
			}
			// Returning false lets the Handler's own handleMessage run as well; that method is not
			// overridden here.
			return false;
		}
	});
	
	private PopupWindow popupWindow = null;
	private void initPopupWindow() {
		// Inflated without a parent because it becomes the content of a PopupWindow.
		View contentView = LayoutInflater.from(mContext).inflate(R.layout.mic_course_ware_more_view, null);

		LinearLayout commentsTextsLL = (LinearLayout) contentView.findViewById(R.id.micCourseWareMoreTexts_ll);

		// Fixed first entry; it opens the courseware page for this lesson.
		TextView courseWareTV = (TextView) contentView.findViewById(R.id.micCourseWareMoreOpt1_tv);
		courseWareTV.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				CommonMicroCourse.openCourseWarePage(unionGlobalData, param_coursehour);
			}
		});
		if (mComments.size() > 0) {
			for (int i = 0; i < mComments.size(); i++) {
				Comments c = mComments.get(i); 
				// Topics with a null or empty title are skipped. Each remaining topic becomes a
				// centered row whose tag carries the Comments object, and the click reads its
				// objectName and title from that tag.
				if (c != null && c.title != null && c.title.length() > 0) {
					TextView textView = new TextView(mContext);
					textView.setTextColor(mContext.getResources().getColor(R.color.micro_course_lib_white));
					textView.setTextSize(18);
					textView.setText(c.title);
					textView.setTag(c);

					Drawable drawable = mContext.getResources().getDrawable(R.drawable.mic_course_ware_more_view_opt_icon_2);
					// Bounds must be set because setCompoundDrawables, unlike the
					// WithIntrinsicBounds variant, draws a drawable only within bounds it was
					// given.
					drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
					textView.setCompoundDrawables(drawable, null, null, null);
					textView.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							Comments c = (Comments) v.getTag();
							if (c != null) {
								CommonMicroCourse.openDiscussionAreaPage(unionGlobalData, param_coursehour.coursehour_ID, c.objectName, c.title);
							}
						}
					});

					LinearLayout.LayoutParams l_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					l_params.topMargin = 5;
					l_params.gravity = Gravity.CENTER_HORIZONTAL;
					textView.setLayoutParams(l_params);
					commentsTextsLL.addView(textView);
				}
			}
		}
		// The popup is built focusable and then set non-focusable. Outside touches dismiss it, and
		// a background (a fully transparent color) is set because some platform versions dismiss
		// on outside touch only when the popup has a background.
		popupWindow = new PopupWindow(contentView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setFocusable(false);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(0));
	}

	private void initTopView(View view) {
		TextView titleTv = (TextView) view.findViewById(R.id.title_tv);
		if(param_coursehour!=null&&param_coursehour.coursehour_name!=null){
			titleTv.setText(param_coursehour.coursehour_name);
		}
		ImageButton backIb = (ImageButton) view.findViewById(R.id.back_ib);
		backIb.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
                // Clickability is dropped and restored around back() within the same call.
                v.setClickable(false);
				back();
                v.setClickable(true);
			}

		});

		ImageButton moreIb = (ImageButton) view.findViewById(R.id.more_ib);
		moreIb.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View view) { 
                view.setClickable(false);
				// Toggles the popup. Until the topic list has arrived popupWindow is null, and a
				// tap does nothing.
				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
				} else if (popupWindow != null) {
					// The negative y offset of 20 pixels pulls the dropdown up so it overlaps the
					// button.
					popupWindow.showAsDropDown(view, 0, -20);
				}
                view.setClickable(true);
			}

		});

		ImageView videoIv = (ImageView) view.findViewById(R.id.microCourseDetailVideo_iv);
		if(param_coursehour!=null){
			ImageCache.displayImage(param_coursehour.getPoster(), videoIv, R.drawable.micro_course_detail_image_default);
		}
		ImageView videoPromptIconIv = (ImageView) view.findViewById(R.id.microCourseDetailVideoPromptIcon_iv);
		// The play icon is made visible and clickable only when the lesson has an HLS video URL.
		if(param_coursehour!=null&&param_coursehour.getHLSVideoURL()!=null){
			videoPromptIconIv.setVisibility(View.VISIBLE);
			videoPromptIconIv.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Log.info("param_coursehour.url = "+param_coursehour.getHLSVideoURL());
					// The start time is recorded only when viewing time can be reported. onResume
					// reads it when the user returns from the player.
					if (param_coursehour != null && userPoints != null) {
						startUploadWeiKeTime = TimeUtil.currentTimeMillis();
					}
					Intent intent = new Intent(mContext,FullScreenMediaPlayerActivity.class);
					intent.setAction(FullScreenMediaPlayerActivity.ACTION_OPEN_FULL_SCREEN_MEDIA_PLAYER_ACTIVITY);
					// FLAG_ACTIVITY_NEW_TASK lets startActivity work even when mContext is not an
					// Activity context.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra(FullScreenMediaPlayerActivity.PARAM_VIDEO_URL,param_coursehour.getHLSVideoURL());
					intent.putExtra(FullScreenMediaPlayerActivity.PARAM_VIDEO_NAME,param_coursehour.coursehour_name);
					mContext.startActivity(intent);
				}
			});
		} 
	}

	private void initHeadView() {
		LayoutInflater mInflater = LayoutInflater.from(mContext);
		// Inflated without a parent; initPullListView later attaches it to the list as a
		// non-selectable header.
		headView = mInflater.inflate(R.layout.micro_course_detail_comment_head_view, null);
		
		emptyView=(TextView)headView.findViewById(R.id.tv_ndh_emptytv);
		emptyView.setVisibility(View.GONE);

		TextView typeTv = (TextView) headView.findViewById(R.id.microCourseType_tv);
		// The type line is always built from the same two string resources.
		typeTv.setText(mContext.getResources().getString(R.string.type) + mContext.getResources().getString(R.string.course));

		TextView teacherNameTv = (TextView) headView.findViewById(R.id.microCourseTeacherName_tv);
		if(param_coursehour!=null&&param_coursehour.teacher_name!=null){
			teacherNameTv.setText(mContext.getResources().getString(R.string.join_teacher) + param_coursehour.teacher_name);
		}else{
			teacherNameTv.setText(mContext.getResources().getString(R.string.join_teacher) + "暂无");
		}
 
		TextView rangeTv = (TextView) headView.findViewById(R.id.microCourseRange_tv);
		String courseRangeContent = null;
		// Grade and course are joined with one space: grade "G7" and course "Math" give "G7 Math".
		// Either one alone is shown by itself, and when both are missing a fixed placeholder text
		// is shown.
		if(param_coursehour!=null&&param_coursehour.grade!=null){
			courseRangeContent = param_coursehour.grade;
		}
		if(param_coursehour!=null&&param_coursehour.course!=null){
			if(courseRangeContent==null){
				courseRangeContent = param_coursehour.course;
			}else{
				courseRangeContent +=" "+ param_coursehour.course;
			}
		}
		if(courseRangeContent==null){
			courseRangeContent ="暂无";
		}
		rangeTv.setText(mContext.getResources().getString(R.string.course_range) + courseRangeContent);

		TextView keyTv = (TextView) headView.findViewById(R.id.microCourseKey_tv);
		// Keywords follow the key label, separated by ", " with no separator after the last one:
		// {"a","b","c"} becomes label + "a, b, c".
		if(param_coursehour!=null&&param_coursehour.keyword!=null&&param_coursehour.keyword.length>0){
			String messageString = mContext.getResources().getString(R.string.key);
			for (int i = 0; i < param_coursehour.keyword.length; i++) {
				if(i<param_coursehour.keyword.length-1){
					messageString += param_coursehour.keyword[i] + ", ";
				}else{
					messageString += param_coursehour.keyword[i];
				}
				
			}
			keyTv.setText(messageString);
		}else{
			keyTv.setText(mContext.getResources().getString(R.string.key)+"暂无");
		}
		

		TextView descriptionTv = (TextView) headView.findViewById(R.id.microCourseDescription_tv);
		if(param_coursehour!=null&&param_coursehour.description!=null){
			descriptionTv.setText(param_coursehour.description);
		}else{
			descriptionTv.setText("暂无");
		}
		
		imv_praise = (ImageView) headView.findViewById(R.id.imv_nd_praise);
		imv_praise.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.info("imv_praise onclick");
				// The selected state mirrors whether the user's praise is active, as set in
				// setPraiseData. When unselected, a tap creates a feedback object with result1
				// "1". When selected, a tap sets result1 of the user's entry to "0". Both paths
				// hide the button and show the notice until createPraiseHandler answers.
				if(!imv_praise.isSelected()){ 
					FeedBack feedback = new FeedBack(unionGlobalData, tifAqua);  
					try { 
						tv_praisenotice.setVisibility(View.VISIBLE);
						imv_praise.setVisibility(View.GONE);
						JSONObject metadataJO = new JSONObject();  
						metadataJO.put("feedback_ownerID", iecsAppUser.Id);  
						metadataJO.put("feedback_ownerName", iecsAppUser.name);
						metadataJO.put("result1", "1");
						// The object path is the lesson's feedback root plus the user id, so each
						// user has a single feedback object per lesson.
						feedback.createCDMIObject(MyDataTifDefaultValue.getFeedbackRootFolderPath(param_coursehour.coursehour_ID)+iecsAppUser.Id,metadataJO, null, createPraiseHandler);  
						 
					} catch (JSONException e) {
						ConfigureLog4J.printStackTrace(e, Log);
					}
				}else if(imv_praise.isSelected()){
					try { 
						tv_praisenotice.setVisibility(View.VISIBLE);
						imv_praise.setVisibility(View.GONE); 
						JSONObject metadataJO = new JSONObject(); 
						metadataJO.put("result1", "0");
						// curr_feedBack is non-null here, because setPraiseData selects the button
						// only after it has found the user's own entry with result1 "1".
						curr_feedBack.modifyCDMIMetadata(null, metadataJO,null, createPraiseHandler);
					} catch (JSONException e) {
						ConfigureLog4J.printStackTrace(e, Log);
					} 
				}
			}
		});
		
		tv_comment = (TextView) headView.findViewById(R.id.tv_nd_comment);
		tv_praise = (TextView) headView.findViewById(R.id.tv_nd_praise);
		tv_praisenotice = (TextView) headView.findViewById(R.id.tv_nd_praisnotice);
		// The notice stays hidden until a praise request is pending.
		tv_praisenotice.setVisibility(View.GONE);
		gl_avatars = (GridLayout) headView.findViewById(R.id.gl_ndch_users); 
	}
	
	private void getPraiseData(){
		// The feedback list is created once and reused for every later refresh.
		if(mFeedBackList == null){
			mFeedBackList = new FeedBackList(unionGlobalData, tifAqua, param_coursehour.coursehour_ID);
		}
		if(mFeedBackList!=null){ 
			mFeedBackList.update(updatePraiseHandler);
		}
	}
	
	private Handler updatePraiseHandler = new Handler() {

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) { 
			// Refilled in place. A null list is recreated so that setPraiseData always has a list
			// to read.
			if (mlistData_feedback != null && mlistData_feedback.size() > 0) {
				mlistData_feedback.clear();
			} else if (mlistData_feedback == null) {
				mlistData_feedback = new ArrayList<FeedBack>();
			}

			if (msg != null && msg.obj != null) {
				ArrayList<FeedBack> list = (ArrayList<FeedBack>) msg.obj;
				if (list != null && list.size() > 0) {
					mlistData_feedback.addAll(list); 
				}
			}
			setPraiseData();
		}
	};
	
	private Handler createPraiseHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg != null) {
				// what 0 means the praise request succeeded, and the list is reloaded;
				// setPraiseData then restores the button. Any other value restores the button at
				// once and leaves its selection unchanged.
				if (msg.what == 0) {
					getPraiseData();
				} else {
					tv_praisenotice.setVisibility(View.GONE);
					imv_praise.setVisibility(View.VISIBLE);
				}
			}
		}
	};

 
	private void setPraiseData(){
		// Ends the pending state shown by the praise click before the new data is drawn.
		tv_praisenotice.setVisibility(View.GONE);
		imv_praise.setVisibility(View.VISIBLE);
		if (gl_avatars != null) {
			// The avatar grid is rebuilt from scratch on every refresh, so removed entries
			// disappear.
			gl_avatars.removeAllViews();
		}
		
		if (mlistData_feedback != null && mlistData_feedback.size() > 0) { 
			curr_feedBack = null;
			for (int i = 0; i < mlistData_feedback.size(); i++) {
				// Matches an entry whose userId equals the current user's Id. If several entries
				// match, the last one wins.
				if(mlistData_feedback.get(i).userId!=null&&mlistData_feedback.get(i).userId.compareTo(iecsAppUser.Id)==0){
					curr_feedBack = mlistData_feedback.get(i);
				}
				String avatarURL = mlistData_feedback.get(i).getFeedBackAvatarURL();
				drawPraiseUser(i, avatarURL);
			}
			if(curr_feedBack!=null){ 
				// result1 "1" selects the button and "0" unselects it; any other value leaves the
				// selection as it was. The count below includes every entry whatever its result1,
				// so three entries with one "0" still show 3.
				if(curr_feedBack.result1!=null&&curr_feedBack.result1.compareTo("1")==0){
					imv_praise.setSelected(true);  
				}else if(curr_feedBack.result1!=null&&curr_feedBack.result1.compareTo("0")==0){
					imv_praise.setSelected(false);  
				} 
			}else{
				imv_praise.setSelected(false);
			}
			tv_praise.setText(mlistData_feedback.size()+"赞");
			
		}else{ 
			imv_praise.setSelected(false);
			tv_praise.setText("0赞"); 
			// With no entries the count text is "0" plus the same suffix, and the list is redrawn.
			pullListView.invalidate();
		}	
	}
	
	private void drawPraiseUser(int index, String avatarURL) {
		RelativeLayout rl = new RelativeLayout(mContext);
		// Each avatar is wrapped in a RelativeLayout with margins of 8 and 4 pixels inside its
		// grid cell.
		RelativeLayout.LayoutParams l_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		l_params.addRule(RelativeLayout.CENTER_IN_PARENT);
		l_params.setMargins(8,4,8,4);

		ImageView iv = new ImageView(mContext);
		rl.addView(iv, l_params);
		ImageCache.displayImage(avatarURL, iv, R.drawable.notice_comment_default_avatar);

		// eight avatars per row
		GridLayout.Spec rowSpec = GridLayout.spec(index / 8);
		// For index 9 the row is 9 / 8 = 1 and the column is 9 % 8 = 1, which is the second cell
		// of the second row.
		GridLayout.Spec columnSpec = GridLayout.spec(index % 8);
		GridLayout.LayoutParams params = new GridLayout.LayoutParams(rowSpec, columnSpec);
		// Cells are square, with the side computed in onCreateView.
		params.height = width;
		params.width = width;
		gl_avatars.addView(rl, params);
	}
 
	private void initPullListView(View view) {  
		pullListView = (PullToRefreshListView) view.findViewById(R.id.ls_nd_comment);
		// Only pulling up from the end is enabled, and that pull loads the next page.
		pullListView.setMode(Mode.PULL_FROM_END);
		pullListView.setScrollingWhileRefreshingEnabled(true);
		listView = pullListView.getRefreshableView();
		// The header takes list position 0 and, because isSelectable is false, cannot be selected.
		listView.addHeaderView(headView, null, false); 
		commentAdapter = new MicroCourseCommentAdapter(mContext, mlistData);
		pullListView.setAdapter(commentAdapter);

		pullListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			// Left empty because the mode never allows pulling down.
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				if (mCommentList != null) {
					// more() fetches the next page and reports to updateCommentHandler, which
					// refills the whole visible list.
					mCommentList.more(updateCommentHandler);
				}
			}

		});
 		
		// A new CommentList is created on every initPullListView call, and its first update goes
		// through updateCommentList with the loading overlay shown.
		mCommentList = new CommentList(unionGlobalData,tifAqua, param_coursehour.coursehour_ID, "comments/", true);
		if(mCommentList!=null){ 			
 			if (InitMicroCourse.mainInterface != null) {
				InitMicroCourse.mainInterface.showRotatingLoadingLayout();
			}
			updateCommentList();
		}
	}
	 
	public void revokeComment(final Comment _comment){ 
		Log.info("revokeComment _comment"+_comment);
		// Only the author can revoke a comment: the dialog opens only when the comment's commenter
		// equals the current user's Id, and otherwise nothing happens.
		if(_comment!=null&&!TextUtils.isEmpty(_comment.commenter)&&_comment.commenter.compareTo(iecsAppUser.Id)==0){ 
			commentMoreOptionDialog = new CommentMoreOptionView(mContext,
					_comment.mtime, new CommentMoreOptionView.OnClickListener() {
						@Override
						public void revokeBtnClick() {
 							if(mCommentList!=null){
 								// The comment is removed from the local list first. The server
 								// object is then deleted, and revokeCommentHandler reloads the
 								// list once the deletion answers.
 								mCommentList.deleteComment(_comment); 
 								_comment.deleteCDMIObject(null, revokeCommentHandler);
 							}else{
 								// If the comment list is gone, the dialog is simply closed.
 								if(commentMoreOptionDialog!=null){
								commentMoreOptionDialog.dismiss();
 								}

 								commentMoreOptionDialog = null;
 							}
						}
					});
			commentMoreOptionDialog.show();
		}
	}
	private CommentMoreOptionView commentMoreOptionDialog = null;
	/**
	 * After the deletion answers, the list is reloaded. The dialog stays open until
	 * revokeRearUpdateCommentHandler has shown the new list.
	 */
	private Handler revokeCommentHandler= new Handler(new Handler.Callback() { 

		@Override
		public boolean handleMessage(Message msg) { 

			Log.info("revokeCommentHandler");
			if(mCommentList!=null){
				mCommentList.update(revokeRearUpdateCommentHandler);
			}else{ 
				if(commentMoreOptionDialog!=null){
				commentMoreOptionDialog.dismiss();
				}
				commentMoreOptionDialog = null;
			}
			
			return false;
		}
	});

	/**
	 * Read every second by the refresh timer thread and written by the handlers on the UI thread.
	 */
	public boolean isRefreshMessageDetailList = false;
	private Handler revokeRearUpdateCommentHandler= new Handler(){

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) { 

			Log.info("revokeRearUpdateCommentHandler");
			// After onDestroy mlistData is null, so late answers are dropped here.
			if (mlistData == null) {
				return;
			}
			mlistData.clear();

			if (msg != null && msg.obj != null) {
				ArrayList<Comment> list = (ArrayList<Comment>) msg.obj;
				if (list != null && list.size() > 0) {
					mlistData.addAll(list); 
				}
			}
			
			// keep refreshing the list while a comment is still uploading
			isRefreshMessageDetailList = false;
			for (int i = 0; i < mlistData.size(); i++) {
				if (mlistData.get(i) != null && mlistData.get(i).uploadStatus == aquaObject.UPLOAD_STATUS_UPLOADING) {
					isRefreshMessageDetailList = true;
					break;
				}
			}
			if(commentAdapter!=null){
			commentAdapter.notifyDataSetChanged();
			}
			if(pullListView!=null){
			pullListView.onRefreshComplete();
			}
			// When the list is empty, the empty view's text is chosen from the message: what 1, or
			// a null message, shows the load-failure text, and any other message shows the
			// no-content text.
			if (mlistData.size() > 0) { 				
				if(pullListView!=null){
				pullListView.removeEmptyView();
				}
			} else if (emptyView != null) {
				if (msg != null && (msg == null || msg.what != 1)) { 
					emptyView.setText(R.string.no_content_update);
				} else {
					emptyView.setText(R.string.load_data_shi_bai);
				}
				if(pullListView!=null){ 
				pullListView.setEmptyView(emptyView);
				}
			}

			// The revoke dialog is closed only now, after the refreshed list has been shown.
			if(commentMoreOptionDialog!=null){
			commentMoreOptionDialog.dismiss();
			}
			commentMoreOptionDialog = null;
		
		}
		
	};
 
	private Handler updateCommentHandler= new Handler(){

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			// Refilled in place so the adapter keeps the same list. A null list is recreated.
			if (mlistData != null && mlistData.size() > 0) {
				mlistData.clear();
			} else if (mlistData == null) {
				mlistData = new ArrayList<Comment>();
			}

			if (msg != null && msg.obj != null) {
				ArrayList<Comment> list = (ArrayList<Comment>) msg.obj;
				if (list != null && list.size() > 0) {
					mlistData.addAll(list); 
				}
			}
			
			isRefreshMessageDetailList = false;
			for (int i = 0; i < mlistData.size(); i++) {
				if (mlistData.get(i) != null && mlistData.get(i).uploadStatus == aquaObject.UPLOAD_STATUS_UPLOADING) {
					isRefreshMessageDetailList = true;
					break;
				}
			}
			if(commentAdapter!=null){
			commentAdapter.notifyDataSetChanged();
			}
			if(pullListView!=null){
			pullListView.onRefreshComplete();
			}
			// what 0 keeps pull-up loading enabled, what 2 disables it, and any other value leaves
			// the mode unchanged.
			if (msg != null && msg.what == 0) {
				pullListView.setMode(Mode.PULL_FROM_END);
			} else if (msg != null && msg.what == 2) {
				pullListView.setMode(Mode.DISABLED);
			}
			if (mlistData != null && mlistData.size() > 0) { 
				if (pullListView != null && emptyView != null) {
					emptyView.setVisibility(View.GONE);
					// The first non-empty render scrolls to the top; every later one scrolls to
					// position 2.
					if(listView!=null&&!isFirtDraw){
						listView.setSelection(2);
						listView.smoothScrollToPosition(2);
					}else{
						listView.setSelection(0);
						listView.smoothScrollToPosition(0);
						isFirtDraw = false;
					}
				}
			} else if (pullListView != null && emptyView != null) {
				emptyView.setVisibility(View.VISIBLE);
			}	
			
			if(tv_comment!=null&&mCommentList!=null){
				// The count text comes from the comment list's getListCount, not from the number
				// of rows currently held.
				tv_comment.setText(mCommentList.getListCount()+"评论");
			}
			// Hides the overlay that initPullListView showed for the first load.
			if (InitMicroCourse.mainInterface != null) {
				InitMicroCourse.mainInterface.hiddenRotatingLoadingLayout();
			}
		
		}
		
	};
	
	 
	  
	private void initInputControls(View view) {
		// Photo preview. Confirming the photo sends the pending comment.
		confirmPhotoView_cpv = (ConfirmPhotoView) view.findViewById(R.id.lib_mcd_confirmPhotoView_cpv);
		confirmPhotoView_cpv.setCallBackListener(new ConfirmPhotoView.CallBackListener() {

			@Override
			public void confirmClick(File file) {
				uploadComment();
			}
		});

		mInputControlsView = (InteractivInputControlsView) view.findViewById(R.id.nd_control);
		// The calls below only style the input bar.
		mInputControlsView.setInteractiveInputUpRootLinearLayoutBackground(R.drawable.nb_inputcontrolview_root_bg);
		mInputControlsView.setCurrToggleStatus(InteractivInputControlsView.inputStatus);
		mInputControlsView.setToggleStatusResId(R.drawable.nb_discussion_voice,
				R.drawable.nb_input_controls_voice_status_button);
		mInputControlsView.setMoreImageButtonResId(R.drawable.nb_input_controls_more_button_normal);
		mInputControlsView.setTextInputEditTextResId(R.drawable.nb_input_controls_input_box_bg);
		mInputControlsView.setTextInputEditTextSize(22);
		mInputControlsView.setSendTextButtonResId(R.drawable.nl_send_bg_icon);

		mInputControlsView.setSendTextButtonTextColor(getResources().getColor(R.color.color_black_transparent));
		mInputControlsView.setSendVoiceButtonResId(R.drawable.nl_input_controls_input_box_bg);
		mInputControlsView.setSendVoiceButtonTextColor(getResources().getColor(R.color.color_voicebuttontext));
		mInputControlsView.setInteractiveInputDownRootLinearLayoutResId(R.color.nl_interactive_input_down_root_linearlayout_bg_color);
		mInputControlsView.setVideoImageViewResId(R.drawable.nl_input_controls_video_button_bg_normal);
		mInputControlsView.setPhotoImageViewResId(R.drawable.nl_input_controls_photo_button_bg_normal);
		mInputControlsView.setPhotoTextViewTextColor(getResources().getColor(R.color.color_a0a0a0));
		mInputControlsView.setVideoTextViewTextColor(getResources().getColor(R.color.color_a0a0a0));
		mInputControlsView.setOptionOkButton1ResId(R.drawable.intearactive_input_option_ok_button_one_bg_self);
		mInputControlsView.setOptionOkButton2ResId(R.drawable.intearactive_input_option_ok_button_two_bg_self);
		mInputControlsView.setOptionCancelButtonResId(R.drawable.intearactive_input_option_cancel_button_one_bg_self);
		mInputControlsView.setSendVoiceButtonEnabled(true);
		mInputControlsView.setOnSendVoiceTouchListener(new OnSendVoiceTouchListener() {

			@Override
			public boolean onSendVoiceTouch(View v, MotionEvent event) {
				// Press and hold records a voice comment. ACTION_DOWN starts recording, ACTION_UP
				// stops it after a delay and sends it, and ACTION_CANCEL stops it and deletes the
				// file.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					mInputControlsView.setSendVoiceButtonEnabled(true);
					if (mContext != null && iecsAppUser.name != null) {
						// Recording is started with the user's name. If it cannot start, a toast
						// reports that the audio device is busy.
						if (MyAudioRecord.startRecording(mContext, iecsAppUser.name)) {
							if (mInputControlsView != null) {
								mInputControlsView.showVoicePromptDialog(R.drawable.intearactive_voice_prompt_bg_self);
							}
						} else {
							MyToast.show("音频设备被占用", Toast.LENGTH_LONG);
						}
					}
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					// The button stays disabled until the delayed stop has finished, and
					// seleteVoiceHandler enables it again.
					mInputControlsView.setSendVoiceButtonEnabled(false);
					if (mInputControlsView != null) {
						mInputControlsView.hideVoicePromptDialog();
					}
					// A non-null startTime means a recording actually started. Otherwise the
					// button is simply enabled again.
					if (MyAudioRecord.startTime != null) {
						// The handler is created inside the touch callback, which runs on the UI
						// thread, so the timer thread's messages are handled there.
						final Handler seleteVoiceHandler = new Handler(new Handler.Callback() {

							@Override
							public boolean handleMessage(Message msg) {
								mInputControlsView.setSendVoiceButtonEnabled(true);
								switch (msg.what) {
								case 0:
									MyToast.show(mContext.getResources().getText(R.string.talk_time_is_too_short), Toast.LENGTH_SHORT);
									break;
								case 1:
									uploadComment();

									break;
								}
								return false;
							}
						});
						// stop the recording one second after release
						Timer seleteVoiceTimer = new Timer();
						seleteVoiceTimer.schedule(new TimerTask() {

							@Override
							public void run() {
								VoiceFile vFile = MyAudioRecord.stopRecording();
								// A file length of at least 1 is required. Anything shorter sends
								// message 0, which shows the too-short toast and sends nothing.
								if (vFile != null && vFile.fileLength >= 1) {
									mCommentVoiceFile = vFile;
									// The file is stored in mCommentVoiceFile before message 1 is
									// sent, so uploadComment finds it there.
									seleteVoiceHandler.sendEmptyMessage(1);
								} else {
									seleteVoiceHandler.sendEmptyMessage(0);
								}
							}
						}, 1000);
					} else {
						mInputControlsView.setSendVoiceButtonEnabled(true);
					}
				} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
					if (mInputControlsView != null) {
						mInputControlsView.hideVoicePromptDialog();
					}
					VoiceFile vFile = MyAudioRecord.stopRecording();
					MyAudioRecord.deleteFile(vFile.mFile);
				}
				// Returning false leaves the event unconsumed.
				return false;
			}
		});

		mInputControlsView.setOnSendTextClickListener(new OnSendTextClickListener() {

			@Override
			public void onSendTextClick(View v) {
				if (mInputControlsView != null) {
					// Any non-null text is taken, even an empty one, and the field is cleared.
					// uploadComment then returns without sending when nothing else is pending.
					if (mInputControlsView.getTextInputEditTextValue() != null) {
						mCommentContent = mInputControlsView.getTextInputEditTextValue();
						mInputControlsView.setTextInputEditTextValue(null);

						uploadComment();
					}
				}
			}
		});
		
		mInputControlsView.setOnOptionDlgButtonClickListener(new OnOptionDlgButtonClickListener() {

			@Override
			public void onOptionDlgButtonClick(View v, String option) {
				if (option != null) {
					// The four options map to useCamera calls: taking or choosing a photo, and
					// taking or choosing a video.
					if (option.equals(mInputControlsView.option_paiZhaoPian)) {
						// The first argument matches the type passed back to
						// myUseCameraResultPath: TYPE_PHOTO for a photo, TYPE_VIDEO for a video.
						MyUseCamera.useCamera(MyUseCamera.TYPE_PHOTO, MyUseCamera.SOURCE_CAMERA, getActivity());
					} else if (option.equals(mInputControlsView.option_xuanZheZhaoPian)) {
						MyUseCamera.useCamera(MyUseCamera.TYPE_PHOTO, MyUseCamera.SOURCE_ALBUM, getActivity());
					} else if (option.equals(mInputControlsView.option_paiShiPin)) {
						MyUseCamera.useCamera(MyUseCamera.TYPE_VIDEO, MyUseCamera.SOURCE_CAMERA, getActivity());
					} else if (option.equals(mInputControlsView.option_xuanZheShiPin)) {
						MyUseCamera.useCamera(MyUseCamera.TYPE_VIDEO, MyUseCamera.SOURCE_ALBUM, getActivity());
					}
				}
			}
		});

		// The result listener is registered statically on MyUseCamera. A photo opens the confirm
		// preview and a video opens the confirm dialog; both end in uploadComment.
		MyUseCamera.setMyUseCameraResultInterfaceListener(new MyUseCameraResultInterface() {

			@Override
			public void myUseCameraResultPath(String path, int type) {
				if (path != null && path.length() > 0) {
					File file = new File(path);
					if (file.getName() != null) {
						if (type == MyUseCamera.TYPE_PHOTO) {
							mCommentPhotoFile = file;
							confirmPhotoView_cpv.show(mCommentPhotoFile);
						} else if (type == MyUseCamera.TYPE_VIDEO) {
							mCommentVideoFile = file;
							showPromptDialog(mContext);
						}

					}
				}
			}
		});
	}

	private void showPromptDialog(Context context) { 
		// The dialog is built once, with the context of the first call, and reused afterwards.
		if (mPromptDialog == null) {
			mPromptDialog = new AlertDialog.Builder(context).setTitle(context.getResources().getString(R.string.que_ren_shi_yong_ma))
					.setPositiveButton(context.getResources().getString(R.string.define), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Confirming sends the pending comment. Cancelling, or backing out of
							// the dialog, discards both the pending photo and the pending video.
							uploadComment();
							dialog.dismiss();
						}
					}).setNegativeButton(context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							mCommentVideoFile = null;
							mCommentPhotoFile = null;
							dialog.dismiss();
						}
					}).setOnCancelListener(new DialogInterface.OnCancelListener() {

						@Override
						public void onCancel(DialogInterface dialog) {
							mCommentVideoFile = null;
							mCommentPhotoFile = null;
						}
					}).create();
		}
		if (mPromptDialog != null) {
			if (!mPromptDialog.isShowing()) {
				// Touching outside the dialog does not close it, so the user must choose one of
				// its buttons or press back.
				mPromptDialog.setCanceledOnTouchOutside(false);
				mPromptDialog.show();
			}
		}
	}

	private Handler uploadHandler = new Handler(new Handler.Callback() { 

		@Override
		public boolean handleMessage(Message msg) {
			// Runs when an upload finishes. what 0 is success and reloads the list. The sent
			// attachment files are deleted by the per-upload handler in uploadComment.
			if (msg.what == 0) {				
				updateCommentList();
			} 
			return false;
		}
	});

	/**
	 * Each entry is removed when its upload answers, in the per-upload handler below.
	 */
	private ArrayList<Handler> sentUploadHandlers = new ArrayList<Handler>();

	private void uploadComment() { 
		// Returns when nothing is pending: no voice with a file and a length of at least 1, no
		// non-empty text, and no non-empty photo or video file. For example, empty text alone
		// sends nothing and leaves the fields as they are.
		if ((mCommentVoiceFile == null || (mCommentVoiceFile.fileLength < 1 || mCommentVoiceFile.mFile == null)) 
				&& (mCommentContent == null || mCommentContent.length() <= 0) 
				&& (mCommentPhotoFile == null || mCommentPhotoFile.length() <= 0) 
				&& (mCommentVideoFile == null || mCommentVideoFile.length() <= 0)) {
			return;
		}
		if (mInputControlsView != null) {
			// Collapses the more-actions panel of the input bar.
			mInputControlsView.showOrHideMoreActionLayout(View.GONE);
		}
		Comment comment = new Comment(unionGlobalData, tifAqua); 
		JSONObject commentJO = new JSONObject(); 
		try {
			if (mCommentContent != null && mCommentContent.length() > 0) {
				commentJO.put(Comment.META_COMMENT_CONTENT, mCommentContent);
			}			
			// The user's Id fills both commenter keys. The teacher flag is always written, as "1"
			// or "0".
			if (iecsAppUser != null&&iecsAppUser.Id!=null&&iecsAppUser.Id.length()>0) {
				commentJO.put(Comment.META_COMMENT_COMMENTER, iecsAppUser.Id);
				commentJO.put(Comment.META_COMMENT_COMMENTER_IECS_USER_ID, iecsAppUser.Id);
			}
			if (iecsAppUser != null&&iecsAppUser.name!=null&&iecsAppUser.name.length()>0) {
				commentJO.put(Comment.META_COMMENT_COMMENTER_NAME, iecsAppUser.name);
			}  	 
			if(param_coursehour!=null&&param_coursehour.coursehour_ID!=null){
				commentJO.put(Comment.META_COMMENT_PARENTOBJECTID, param_coursehour.coursehour_ID);
			}
			if(iecsAppUser!=null&&iecsAppUser.checkIsTeacher()){
				commentJO.put(Comment.META_COMMENT_COMMENTER_ISTEACHER, "1");
			}else{
				commentJO.put(Comment.META_COMMENT_COMMENTER_ISTEACHER, "0");
			}
		 
		} catch (JSONException e) {
			// A JSON failure is logged, and the upload goes ahead with whatever metadata was
			// written so far.
			ConfigureLog4J.printStackTrace(e, Log);
		}
 
		// One attachment for each present part, tagged "voice" (with its length), "image", or the
		// video tag string used below.
		ArrayList<attachmentFile> uploadFileList = new ArrayList<attachmentFile>();
		if (mCommentVoiceFile != null && mCommentVoiceFile.mFile != null && mCommentVoiceFile.fileLength >= 1) {
			uploadFileList.add(new attachmentFile(mCommentVoiceFile.mFile, "voice", mCommentVoiceFile.fileLength));
		}
		if (mCommentPhotoFile != null) {
			uploadFileList.add(new attachmentFile(mCommentPhotoFile, "image"));
		}
		if (mCommentVideoFile != null) {
			uploadFileList.add(new attachmentFile(mCommentVideoFile, "vedio"));
		}
		
		// Without a lesson nothing is uploaded, but the pending parts are still cleared below.
		if(param_coursehour!=null){
		// Each comment gets its own folder: for user "u1" at millisecond value 123456 the path is
		// the lesson's comment root + "comments/u1_123456/".
		String pathAndName = MyDataTifDefaultValue.getCommentRootFolderPath(param_coursehour.coursehour_ID) + "comments/" + iecsAppUser.Id + "_" + TimeUtil.aquaCurrentTimeMillis() + "/";
		Log.info("pathAndName"+pathAndName);
		// Captured in finals because the fields are reset below, before the upload answers.
		final VoiceFile sentVoiceFile = mCommentVoiceFile;
		final File sentPhotoFile = mCommentPhotoFile;
		final File sentVideoFile = mCommentVideoFile;
		// The upload holds its handler only weakly, so the page keeps it until it has answered.
		Handler sentUploadHandler = new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				// getTarget is this handler, so its own entry is dropped from the list.
				sentUploadHandlers.remove(msg.getTarget());
				// A failed upload keeps its files for the retry offered on its row.
				if (msg.what == 0) {
					if (sentVoiceFile != null && sentVoiceFile.mFile != null) {
						MyAudioRecord.deleteFile(sentVoiceFile.mFile);
					}
					if (sentVideoFile != null) {
						MyUseCamera.deleteFile(sentVideoFile);
					}
					if (sentPhotoFile != null) {
						MyUseCamera.deleteFile(sentPhotoFile);
					}
				}
				// Forwards the same message so that uploadHandler reloads the list on success.
				uploadHandler.dispatchMessage(msg);
				return false;
			}
		});
		sentUploadHandlers.add(sentUploadHandler);
		comment.create(pathAndName, commentJO, uploadFileList, new ProgressCallBack<aquaObject>() {

			@Override
			public void progress(int _progress, aquaObject _object) {
				Log.info("noticeDetail _progress = " + _progress);
			}
		}, sentUploadHandler);
		InitMicroCourse.mainInterface.hideSoftKeyboard();
		}
		// All pending parts are reset, so the next send starts empty.
		mCommentContent = null;
		mCommentVoiceFile = null;
		mCommentPhotoFile = null;
		mCommentVideoFile = null;
		
		// The page may have been left (comment list nulled by onDestroy) while a recording was stopping.
		if (mCommentList != null) {
			// Shows the new comment at once from the comment list's local cache, where it is still
			// marked as uploading, instead of waiting for the server.
			getUploadingCommentsData();
		}
	}
	
	private Timer refreshMessageDetailListTimer = null;
	private void refreshMessageDetailList() {
		// Started only once. It ticks every second on the timer's own thread and only posts a
		// redraw to the main looper while some comment is uploading.
		if (refreshMessageDetailListTimer == null) {
			refreshMessageDetailListTimer = new Timer();
			refreshMessageDetailListTimer.schedule(new TimerTask() {

				@Override
				public void run() {
					if (isRefreshMessageDetailList) { 
						Handler mHandler = new Handler(Looper.getMainLooper());
						mHandler.post(new Runnable() {

							@Override
							public void run() { 
								if(commentAdapter!=null){
								commentAdapter.notifyDataSetChanged();
								}
							}
						});
					}
				}
			}, 1000, 1000);
		}
	}

	public void getUploadingCommentsData() {
		// Rebuilt from the comment list's local cache, not from a server answer.
		if (mlistData != null && mlistData.size() > 0) {
			mlistData.clear();
		}
		// mCommentList must already exist. initPullListView creates it before any upload can reach
		// this point, and uploadComment skips this once onDestroy has nulled it.
		// taken once: while a worker refills the list each getList() returns another list
		ArrayList<aquaObject> list = mCommentList.getList();
		for (int i = 0; i < list.size(); i++) {
			// Each cached object is cast to Comment, and null entries are skipped.
			Comment comment = (Comment) list.get(i);
			if(comment!=null){
				mlistData.add(comment);
			}
			
		}
		
		// Rechecks upload status, so the timer keeps redrawing while the new comment uploads.
		isRefreshMessageDetailList = false;
		for (int i = 0; i < mlistData.size(); i++) {
			if (mlistData.get(i) != null && mlistData.get(i).uploadStatus == aquaObject.UPLOAD_STATUS_UPLOADING) {
				isRefreshMessageDetailList = true;
				break;
			}
		}
		if(commentAdapter!=null){
		commentAdapter.notifyDataSetChanged();
		}
		if(pullListView!=null){
		pullListView.onRefreshComplete();
		}
		// Same empty-view and scroll handling as updateCommentHandler.
		if (mlistData != null && mlistData.size() > 0&&pullListView!=null&&emptyView!=null) { 
				emptyView.setVisibility(View.GONE);
				if(listView!=null&&!isFirtDraw){
					listView.setSelection(2);
					listView.smoothScrollToPosition(2);
				}else{
					listView.setSelection(0);
					listView.smoothScrollToPosition(0);
					isFirtDraw = false;
				}
			
		} else if (pullListView != null && emptyView != null) {
			emptyView.setVisibility(View.VISIBLE);
		}	
		
	}
	
	/**
	 * Full reload through updateCommentHandler. It does nothing once onDestroy has nulled the
	 * comment list.
	 */
	public void updateCommentList() { 
		if (mCommentList != null) { 
			mCommentList.update(updateCommentHandler);
		}
	}
	
	public void back() {
		// Back first closes an open photo preview and discards that photo. Only when no preview is
		// open does it leave the page.
		if (confirmPhotoView_cpv.isShow()) {
			confirmPhotoView_cpv.hide();
			mCommentPhotoFile = null;
		} else {
			SingleActivityPageManager singleActivityPageManager = ActivityPageManager.getSingleActivityPageManagerByName(InitMicroCourse.activityName);
			if (singleActivityPageManager != null) {
				singleActivityPageManager.back();
			}
		}
	}
	
	@Override
	public void onResume() { 
		Log.info("onResume");
		super.onResume();
		// spoc 观看微课任务
		if (startUploadWeiKeTime > 0 && param_coursehour != null && userPoints != null) {
			long endUploadWeiKeTime = TimeUtil.currentTimeMillis();
			// Viewing time in whole seconds. Returning 95000 ms after launch gives 95, which is at
			// least 60 and is reported as 95; 45 seconds is not reported.
			long time = (endUploadWeiKeTime - startUploadWeiKeTime) / 1000;
			Log.info("viewMicrocourseTime MoocKe duration=" + time);
			if (time >= 60) {
				Log.info("viewMicrocourseTime param_coursehour.course_ID=" + param_coursehour.course_ID + "; param_coursehour.coursehour_ID=" + param_coursehour.coursehour_ID + "; duration=" + time);
				userPoints.viewMicrocourseTime(param_coursehour.course_ID, param_coursehour.coursehour_ID, (int) time);
			}
		}
		// Reset on every resume, so each viewing session is reported at most once.
		startUploadWeiKeTime = 0;
	} 
	
	@Override
	public void onPause() {
		Log.info("onPause");
		if (InitMicroCourse.mainInterface != null) {
			// Hides the soft keyboard and the loading overlay whenever the page is paused.
			InitMicroCourse.mainInterface.hideSoftKeyboard();
		}
		if (InitMicroCourse.mainInterface != null) {
			InitMicroCourse.mainInterface.hiddenRotatingLoadingLayout();
		}
		super.onPause();
	}
	 
	@Override
	public void onDestroy() {
		Log.info("onDestroy");
		
		// Teardown closes the revoke dialog first.
		if(commentMoreOptionDialog!=null){
		commentMoreOptionDialog.dismiss();
		}
		commentMoreOptionDialog = null; 
		 
		 
		if (param_coursehour != null) {
			
			// With the lesson, the comment list and the data list nulled, late callbacks guarded
			// by null checks become no-ops.
			param_coursehour = null;
		}
		 
		if (mCommentList != null) {
			mCommentList = null;
		} 
		if (commentAdapter != null) {
			// The adapter is destroyed before the list it was given is cleared and nulled.
			commentAdapter.destroy();
			commentAdapter=null;
		} 
		if (mlistData != null) {
			mlistData.clear();
			mlistData = null;
		}
		isFirtDraw = true;
		if (refreshMessageDetailListTimer != null) {
			// Cancelling stops the background ticks, which would otherwise keep posting redraws.
			refreshMessageDetailListTimer.cancel();
			refreshMessageDetailListTimer = null;
		}
		if (popupWindow != null) {
			popupWindow.dismiss();
			// Closes any open topic popup; the topic list is cleared just after.
			popupWindow = null;
		}
		mComments.clear();
		super.onDestroy();
	}
}
