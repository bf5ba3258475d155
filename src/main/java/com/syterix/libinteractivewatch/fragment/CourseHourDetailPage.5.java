package com.syterix.libinteractivewatch.fragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.syterix.aqua.appobject.AppUser;
import com.syterix.libinteractivewatch.R;
import com.syterix.libinteractivewatch.view.CoursehourPlayerView;
import com.syterix.library_interactive_input_controls.InteractivInputControlsView;
import com.syterix.mydatatif.UnionGlobalData;
import com.syterix.mydatatif.aquapass.LiveCourse;
import com.syterix.mydatatif.aquatif.CourseWare;
import com.syterix.mydatatif.wfestif.CourseHour;
import com.syterix.mylibbase.MyToast;
import com.syterix.mylibbase.audio.MyAudioRecord;
import com.syterix.mylibbase.fontsize.DisplayUtil;
import com.syterix.mylibbase.fontsize.ViewUtils;
import com.syterix.mylibpagemanager.lib.MyFragment;
import com.syterix.mylibprintlog.Logger;
import com.syterix.unionlogin.aquapass.Points;
import com.syterix.wfestif.TifUser;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Course-hour detail screen: the player, the courseware viewer and list, learning resources,
 * comments with text or voice input, and homework sections.
 */
public class CourseHourDetailPage extends MyFragment {
	private static Logger Log = Logger.getLogger(CourseHourDetailPage.class);

	private Context mContext = null;
	private RelativeLayout titleRoot_rl = null;
	private ImageView back_iv = null;
	private ImageView huDong_iv = null;
	private TextView title_tv = null;
	private View playViewZhanWei_v = null;
	private CoursehourPlayerView player_pv = null;
	private RelativeLayout courseWareFileRoot_rl = null;

	private ImageView showCourseWareList_iv = null;
	private RelativeLayout showCourseWareFilePBRoot_rl = null;
	private WebView courseWare_wb = null;
	private boolean isLoadDanCiKaHTML = true;
	private ImageView openCourseWarePageBtn_iv = null;

	private FrameLayout courseWareRoot_fl = null;
	private LinearLayout courseWareListRoot_ll = null;
	private ImageView courseWareListLeftArrow_iv = null;
	private ImageView courseWareListRightArrow_iv = null;

	private FrameLayout learningResourcesRoot_fl = null;
	private LinearLayout learningResourcesTitleRoot_ll = null;
	private ImageView learningResourcesTitleIcon_iv = null;
	private TextView learningResourcesTitle_tv = null;
	private FrameLayout learningResourcesListRoot_fl = null;

	private TextView commentTitle_tv = null;
	private ImageView commentTitleBottomBg_iv = null;
	private ImageView commentListBgIcon_iv = null;
	private ImageView openCommentPageBtn_iv = null;

	public InteractivInputControlsView mInputControlsView = null;
	private MyAudioRecord.VoiceFile mCommentVoiceFile = null;
	private String mCommentContent = null;

	private LinearLayout homeWorkTitle_ll;
	private ImageView homeWorkTitle_iv;
	private TextView homeWorkTitle_tv;
	private ImageView homeWorkListIcon_iv;
	private LinearLayout homeWorkListRoot_ll;
	private ImageView homeWorkListLeftArrow_iv;
	private ImageView homeWorkListRightArrow_iv;

	private String paramPlayerWindowSize;
	private CourseHour courseHour;
	private LiveCourse liveCourse;
	private CourseWare currentCourseWare;
	private String[] courseCategory;
	UnionGlobalData unionGlobalData;
	Points userPoints;
	TifUser tifUser;
	AppUser iecsAppUser;

	/**
	 * Sets up the comment input bar. A voice comment records while the button is held and is sent
	 * after release, and a text comment is sent on click.
	 */
	private void initInputControls(View mRootView) {
		Log.info("initInputControls");
		mInputControlsView = (InteractivInputControlsView) mRootView.findViewById(R.id.liw_chdp_iicvView);
		mInputControlsView.setInteractiveInputUpRootLinearLayoutBackground(R.drawable.liw_chdp_iicv_root_bg);
		mInputControlsView.setCurrToggleStatus(InteractivInputControlsView.inputStatus);
		mInputControlsView.setToggleStatusResId(R.drawable.liw_chdp_iicv_voice_btn, R.drawable.liw_chdp_iicv_txt_btn);
		mInputControlsView.setMoreImageButtoVisibility(View.GONE);
		mInputControlsView.setIsShowMoreButton(false);
		mInputControlsView.setTextInputEditTextResId(R.drawable.liw_chdp_iicv_edit_bg);
		mInputControlsView.setTextInputEditTextSize(22f);
		mInputControlsView.setSendTextButtonResId(0);
		mInputControlsView.setSendTextButtonTextColor(getResources().getColor(R.color.black));
		mInputControlsView.setSendVoiceButtonResId(R.drawable.liw_chdp_iicv_edit_bg);
		mInputControlsView.setSendVoiceButtonTextColor(getResources().getColor(R.color.black));
		mInputControlsView.setSendVoiceButtonEnabled(true);
		mInputControlsView.setOnSendVoiceTouchListener(new InteractivInputControlsView.OnSendVoiceTouchListener() {
			@Override
			public boolean onSendVoiceTouch(View view, MotionEvent event) {
				// Every branch returns false.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					mInputControlsView.setSendVoiceButtonEnabled(true);
					// With no context or user name, no recording starts, so a later ACTION_UP
					// finds no startTime.
					if (mContext == null || iecsAppUser == null || iecsAppUser.name == null) {
						return false;
					}
					if (MyAudioRecord.startRecording(mContext, iecsAppUser.name)) {
						if (mInputControlsView != null) {
							mInputControlsView.showVoicePromptDialog(R.drawable.liw_dp_iicv_send_voice_tip_bg);
						}
					} else {
						MyToast.show("音频设备被占用", 1);
					}
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					// The send-voice button stays disabled from release until the handler below
					// gets the timer's result, so a second recording cannot start in that gap.
					mInputControlsView.setSendVoiceButtonEnabled(false);
					if (mInputControlsView != null) {
						mInputControlsView.hideVoicePromptDialog();
					}
					// startTime is non-null only while a recording is running. If the press never
					// started one, the button is re-enabled at once and nothing is uploaded.
					if (MyAudioRecord.startTime != null) {
						// Created on the touch thread, so handleMessage runs there, while the
						// TimerTask runs on the Timer's own thread. Message 0 means the recording
						// was too short and 1 means upload it; both re-enable the button.
						final Handler hand = new Handler(new Handler.Callback() {
							@Override
							public boolean handleMessage(Message message) {
								mInputControlsView.setSendVoiceButtonEnabled(true);
								switch (message.what) {
									case 0:
										MyToast.show(getResources().getText(R.string.talk_time_is_too_short), 0);
										break;
									case 1:
										uploadComment();
										break;
								}
								return false;
							}
						});
						Timer talkTimer = new Timer();
						// stop the recording a second after the button is released
						talkTimer.schedule(new TimerTask() {
							@Override
							public void run() {
								MyAudioRecord.VoiceFile voiceFile = MyAudioRecord.stopRecording();
								// A missing file or a length under 1 counts as too short; only a
								// file of length 1 or more becomes the comment voice.
								if (voiceFile != null && voiceFile.fileLength >= 1) {
									mCommentVoiceFile = voiceFile;
									hand.sendEmptyMessage(1);
								} else {
									hand.sendEmptyMessage(0);
								}
							}
						}, 1000);
						// Dropping the reference does not cancel the task already scheduled; it
						// still fires after 1000 ms.
						talkTimer = null;
					} else {
						mInputControlsView.setSendVoiceButtonEnabled(true);
					}
				} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
					if (mInputControlsView != null) {
						mInputControlsView.hideVoicePromptDialog();
					}
					// A cancelled gesture stops the recording and deletes its file without
					// uploading.
					MyAudioRecord.VoiceFile voiceFile = MyAudioRecord.stopRecording();
					if (voiceFile != null) {
						MyAudioRecord.deleteFile(voiceFile.mFile);
					}
				}
				return false;
			}
		});
		mInputControlsView.setOnSendTextClickListener(new InteractivInputControlsView.OnSendTextClickListener() {
			@Override
			public void onSendTextClick(View view) {
				if (mInputControlsView != null && mInputControlsView.getTextInputEditTextValue() != null) {
					// The text is copied and the field cleared before upload, so it is not sent
					// twice. A null value sends nothing.
					mCommentContent = mInputControlsView.getTextInputEditTextValue();
					mInputControlsView.setTextInputEditTextValue(null);
					uploadComment();
				}
			}
		});
	}

	/**
	 * Resizes the views for the player window size held in paramPlayerWindowSize. It must run
	 * after the views are bound, since it reads their existing layout params.
	 */
	private void changeUISytle() {
		Log.info("changeUISytle");
		// Only the exact strings "player_window_size_small" and "player_window_size_full_screen"
		// change the layout; a null, empty or other value leaves it as inflated.
		if (!TextUtils.isEmpty(this.paramPlayerWindowSize)) {
			if (this.paramPlayerWindowSize.compareTo("player_window_size_small") == 0) {
				{
					ViewGroup.LayoutParams params = titleRoot_rl.getLayoutParams();
					params.height = (int) DisplayUtil.heightpx2px((float) 70);
					titleRoot_rl.setLayoutParams(params);
					params = null;
				}
				{
					ViewGroup.LayoutParams params = back_iv.getLayoutParams();
					params.width = (int) DisplayUtil.widthpx2px((float) 89);
					back_iv.setLayoutParams(params);
					params = null;
				}
				{
					ViewGroup.LayoutParams params = huDong_iv.getLayoutParams();
					params.width = (int) DisplayUtil.widthpx2px((float) 89);
					huDong_iv.setLayoutParams(params);
					params = null;
				}
				{
					title_tv.setTextSize(DisplayUtil.px2sp((float) 30));
				}
				{
					// Height is width times 9/16, cut down by integer division. For example, a
					// width of 720 gives 720 * 9 / 16 = 405.
					int videoWidth = (int) DisplayUtil.widthpx2px((float) 720);
					int videoHeight = videoWidth * 9 / 16;
					{
						// These casts require the player's parent to be a FrameLayout and the
						// placeholder's parent a RelativeLayout; other parents throw
						// ClassCastException.
						FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) player_pv.getLayoutParams();
						params.width = videoWidth;
						params.height = videoHeight;
						// Pushes the player below the title bar, which is sized from the same
						// value of 70 above.
						params.topMargin = (int) DisplayUtil.heightpx2px((float) 70);
						player_pv.setLayoutParams(params);
						params = null;
					}
					{
						player_pv.changeUISize(this.paramPlayerWindowSize);
					}
					{
						// The placeholder takes the player's exact size so the sections laid out
						// after it leave room for the player.
						RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) playViewZhanWei_v.getLayoutParams();
						params.width = videoWidth;
						params.height = videoHeight;
						playViewZhanWei_v.setLayoutParams(params);
						params = null;
					}
				}
				{
					FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) courseWareRoot_fl.getLayoutParams();
					params.height = (int) DisplayUtil.heightpx2px((float) 136);
					params.topMargin = (int) DisplayUtil.heightpx2px((float) 7);
					params.bottomMargin = (int) DisplayUtil.heightpx2px((float) 7);
					courseWareRoot_fl.setLayoutParams(params);
					params = null;
				}
				{
					courseWareListRoot_ll.setPadding(0, (int) DisplayUtil.heightpx2px((float) 17), 0, (int) DisplayUtil.heightpx2px((float) 17));
				}
				{
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) courseWareListLeftArrow_iv.getLayoutParams();
					params.width = (int) DisplayUtil.widthpx2px((float) 17);
					params.height = (int) DisplayUtil.heightpx2px((float) 30);
					params.rightMargin = (int) DisplayUtil.widthpx2px((float) 2);
					courseWareListLeftArrow_iv.setLayoutParams(params);
					params = null;
				}
				{
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) courseWareListRightArrow_iv.getLayoutParams();
					params.width = (int) DisplayUtil.widthpx2px((float) 17);
					params.height = (int) DisplayUtil.heightpx2px((float) 30);
					params.leftMargin = (int) DisplayUtil.widthpx2px((float) 2);
					courseWareListRightArrow_iv.setLayoutParams(params);
					params = null;
				}
				{
					FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) courseWareFileRoot_rl.getLayoutParams();
					params.height = (int) DisplayUtil.heightpx2px((float) 405);
					params.topMargin = (int) DisplayUtil.heightpx2px((float) 7);
					params.bottomMargin = (int) DisplayUtil.heightpx2px((float) 7);
					courseWareFileRoot_rl.setLayoutParams(params);
					params = null;
				}
				{
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) showCourseWareList_iv.getLayoutParams();
					params.width = (int) DisplayUtil.widthpx2px((float) 68);
					params.height = (int) DisplayUtil.heightpx2px((float) 67);
					showCourseWareList_iv.setLayoutParams(params);
					params = null;
				}
				{
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) openCourseWarePageBtn_iv.getLayoutParams();
					params.width = (int) DisplayUtil.widthpx2px((float) 82);
					params.height = (int) DisplayUtil.heightpx2px((float) 82);
					params.rightMargin = (int) DisplayUtil.widthpx2px((float) 31);
					params.topMargin = (int) DisplayUtil.heightpx2px((float) 5);
					openCourseWarePageBtn_iv.setLayoutParams(params);
					params = null;
				}
				{
					commentTitle_tv.setPadding((int) DisplayUtil.widthpx2px((float) 20), (int) DisplayUtil.heightpx2px((float) 20), (int) DisplayUtil.widthpx2px((float) 20),
							(int) DisplayUtil.heightpx2px((float) 20));
					commentTitle_tv.setTextSize((int) DisplayUtil.px2sp((float) 30));
					commentTitle_tv.setLineSpacing((int) DisplayUtil.heightpx2px((float) 5), 1);
					{
						Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.liw_chdp_comment_title_repeat_bg);
						BitmapDrawable bd = new BitmapDrawable(bitmap);
						// The bitmap is tiled in both directions so the background fills the title
						// at any size without stretching.
						bd.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
						bd.setDither(true);
						commentTitle_tv.setBackgroundDrawable(bd);
						bd = null;
						bitmap = null;
					}
				}
				{
					LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) commentTitleBottomBg_iv.getLayoutParams();
					params.height = (int) DisplayUtil.heightpx2px((float) 36);
					commentTitleBottomBg_iv.setLayoutParams(params);
					params = null;
				}
				{
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) commentListBgIcon_iv.getLayoutParams();
					params.width = (int) DisplayUtil.widthpx2px((float) 200);
					params.height = (int) DisplayUtil.heightpx2px((float) 200);
					commentListBgIcon_iv.setLayoutParams(params);
					params = null;
				}
				{
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) openCommentPageBtn_iv.getLayoutParams();
					params.width = (int) DisplayUtil.widthpx2px((float) 85);
					params.height = (int) DisplayUtil.heightpx2px((float) 85);
					params.topMargin = (int) DisplayUtil.heightpx2px((float) 12);
					params.rightMargin = (int) DisplayUtil.widthpx2px((float) 20);
					openCommentPageBtn_iv.setLayoutParams(params);
					params = null;
				}
				{
					LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) homeWorkTitle_ll.getLayoutParams();
					params.height = (int) DisplayUtil.heightpx2px((float) 60);
					homeWorkTitle_ll.setLayoutParams(params);
					params = null;
				}
				{
					LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) homeWorkTitle_iv.getLayoutParams();
					params.width = (int) DisplayUtil.widthpx2px((float) 32);
					params.height = (int) DisplayUtil.heightpx2px((float) 31);
					params.leftMargin = (int) DisplayUtil.widthpx2px((float) 17);
					params.rightMargin = (int) DisplayUtil.widthpx2px((float) 7);
					homeWorkTitle_iv.setLayoutParams(params);
					params = null;
				}
				{
					homeWorkTitle_tv.setTextSize((int) DisplayUtil.px2sp((float) 30));
				}
				{
					FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) homeWorkListIcon_iv.getLayoutParams();
					params.width = (int) DisplayUtil.widthpx2px(211);
					params.height = (int) DisplayUtil.heightpx2px(211);
					homeWorkListIcon_iv.setLayoutParams(params);
					params = null;
				}
				{
					homeWorkListRoot_ll.setPadding(0, (int) DisplayUtil.heightpx2px((float) 26), 0, (int) DisplayUtil.heightpx2px((float) 26));
				}
				{
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) homeWorkListLeftArrow_iv.getLayoutParams();
					params.width = (int) DisplayUtil.widthpx2px((float) 17);
					params.height = (int) DisplayUtil.heightpx2px((float) 30);
					homeWorkListLeftArrow_iv.setLayoutParams(params);
					params = null;
				}
				{
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) homeWorkListRightArrow_iv.getLayoutParams();
					params.width = (int) DisplayUtil.widthpx2px((float) 17);
					params.height = (int) DisplayUtil.heightpx2px((float) 30);
					homeWorkListRightArrow_iv.setLayoutParams(params);
					params = null;
				}
				ViewUtils.setViewLayoutParams(learningResourcesRoot_fl, ViewGroup.LayoutParams.MATCH_PARENT, 405, new float[]{0, 7, 0, 7});
				ViewUtils.setViewLayoutParams(learningResourcesTitleRoot_ll, ViewGroup.LayoutParams.MATCH_PARENT, 59);
				ViewUtils.setViewLayoutParams(learningResourcesTitleIcon_iv, 32, 32, new float[]{17, 0, 7});
				learningResourcesTitle_tv.setTextSize(DisplayUtil.px2sp((float) 30));
				ViewUtils.setViewLayoutParams(learningResourcesListRoot_fl, ViewGroup.LayoutParams.MATCH_PARENT, 346);
			} else if (this.paramPlayerWindowSize.compareTo("player_window_size_full_screen") == 0) {
				{
					FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) player_pv.getLayoutParams();
					// Full screen fills the parent and drops the title offset, so the player
					// covers the title bar.
					params.width = ViewGroup.LayoutParams.MATCH_PARENT;
					params.height = ViewGroup.LayoutParams.MATCH_PARENT;
					params.topMargin = 0;
					player_pv.setLayoutParams(params);
					params = null;
				}
				{
					player_pv.changeUISize(this.paramPlayerWindowSize);
				}
			}
		}

	}

	private void setCourseHour() {
		Log.info("setCourseHour courseHour=" + courseHour + "; liveCourse=" + liveCourse);
		// With a null courseHour, neither the title nor the player data is set.
		if (courseHour != null) {
			// The hour name wins, and the course name is the fallback. If both are empty, the
			// title text is left unchanged.
			if (!TextUtils.isEmpty(courseHour.courseHourName)) {
				title_tv.setText(courseHour.courseHourName);
			} else if (!TextUtils.isEmpty(courseHour.courseName)) {
				title_tv.setText(courseHour.courseName);
			}
			// -1 is passed when there is no learning state. Otherwise longestWatchTime is scaled
			// by 1000; for example, 90 becomes 90000.
			int playerTime = -1;
			if (courseHour.learningState != null) {
				playerTime = courseHour.learningState.longestWatchTime * 1000;
			}
			player_pv.setData(unionGlobalData, tifUser, userPoints, courseCategory, paramPlayerWindowSize, courseHour, liveCourse, playerTime, false);
		}
	}

	/**
	 * 停止
	 */
	private void stop(boolean isStopJiGuang) {
		Log.info("stop");
		player_pv.stop(isStopJiGuang);
	}

	public void playerPause() {
		Log.info("playerPause");
		player_pv.playerPause();
	}

	public void playerResume() {
		Log.info("playerResume");
		player_pv.playerResume();
	}

	public void setPlayerVisibility(boolean isVisibility) {
		if (isVisibility) {
			player_pv.setVisibility(true);
		} else {
			player_pv.setVisibility(false);
		}
	}

	/**
	 * Falls back when a courseware HTML page cannot be loaded; what happens depends on the
	 * courseware type.
	 */
	private void loadHTMLFail() {
		Log.info("loadHTMLFail");
		if (courseWare_wb != null) {
			// May be called off the main thread. The call is reposted through the web view so that
			// every visibility change below runs on the main looper.
			if (Looper.myLooper() != Looper.getMainLooper()) {
				courseWare_wb.post(new Runnable() {
					@Override
					public void run() {
						loadHTMLFail();
					}
				});
			} else {
				// Only the web view's own failure is handled for type 4, and only while the view
				// is still INVISIBLE. Clearing supportHTML5 makes the following list request fetch
				// the file list instead of the HTML page.
				if (currentCourseWare != null && currentCourseWare.coursewareType == 4) {
					//查看微课
					if (courseWare_wb.getVisibility() == View.INVISIBLE) {
						//加载微课资源不成功 加载列表
						Log.info("courseWare_wb loadHTMLFail");
						courseWare_wb.setVisibility(View.GONE);
						currentCourseWare.supportHTML5 = false;
						getCourseWareFileListData(currentCourseWare);
					}
				} else if (this.currentCourseWare != null && this.currentCourseWare.coursewareType == 6) {
					//查看单词卡
					isLoadDanCiKaHTML = false;
					courseWare_wb.setVisibility(View.GONE);
					getCourseWareFileListData(currentCourseWare);
				} else {
					//加载不成功 关闭等待页面
					showCourseWareFilePBRoot_rl.setVisibility(View.GONE);
				}
			}
		}
	}

}
