/*
 * Runs a picture-book homework page in which each ViewPager page shows one PictureFile of a
 * Homework, and the student answers it by voice recording, video or photo. The Homework comes
 * either as a page parameter or is loaded by work ID. Its PictureFile list is copied into
 * pictureFileData, and the PictureBookViewPagerAdapter is built over that list. Uploads, deletes,
 * submit and recall run asynchronously, and their Handlers here react on the main thread and chain
 * into one another. Shared fields carry state between taps and callbacks: currentPictureFileIndex,
 * the pending media files, deleteComment and option. The adapter is created only in setData, so
 * most page-level calls assume the homework has finished loading first.
 */
package com.syterix.libpicturebook.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syterix.aqua.ProgressCallBack;
import com.syterix.aqua.appobject.AppUser;
import com.syterix.aqua.aqua;
import com.syterix.aqua.object.aquaAttachmentObject;
import com.syterix.aqua.object.aquaObject;
import com.syterix.aqua.object.attachmentFile;
import com.syterix.camera.MyCameraView;
import com.syterix.camera.greenskin.ConfirmPhotoView;
import com.syterix.libImageCache.ImageCache;
import com.syterix.libpicturebook.CommonLibPictureBook;
import com.syterix.libpicturebook.InitLibPictureBook;
import com.syterix.libpicturebook.R;
import com.syterix.libpicturebook.adapter.PictureBookViewPagerAdapter;
import com.syterix.mycontrol.textview.FitTextView;
import com.syterix.mycontrol.viewpager.MyViewPager;
import com.syterix.mydatatif.UnionGlobalData;
import com.syterix.mydatatopicwork.Comment;
import com.syterix.mydatatopicwork.TopicworkDefaultValue;
import com.syterix.mydatatopicwork.pictruebook.Homework;
import com.syterix.mydatatopicwork.pictruebook.HomeworkAnswer;
import com.syterix.mydatatopicwork.pictruebook.PictureFile;
import com.syterix.mylibbase.MyToast;
import com.syterix.mylibbase.TimeUtil;
import com.syterix.mylibbase.audio.AudioPlayer;
import com.syterix.mylibbase.audio.IPlayCallBack;
import com.syterix.mylibbase.audio.MyAudioRecord;
import com.syterix.mylibbase.camera.MyUseCamera;
import com.syterix.mylibbase.fontsize.DisplayUtil;
import com.syterix.mylibbase.media.MyMedia;
import com.syterix.mylibpagemanager.ActivityPageManager;
import com.syterix.mylibpagemanager.SingleActivityPage;
import com.syterix.mylibpagemanager.SingleActivityPageManager;
import com.syterix.mylibpagemanager.lib.MyFragment;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;
import com.syterix.mymediaplayer.VideoThumbnailImageView;
import com.syterix.picorvideofullscreen.MyMediaPlayerActivity;
import com.syterix.picorvideofullscreen.MyPictureActivity;
import com.syterix.unionlogin.UnionLogin;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Page fragment hosted by a SingleActivityPageManager. It switches between the portrait
 * picture-book layout (pictureBookPageRoot_rl) and a landscape in-app video recorder
 * (myCameraRoot_rl) inside the same inflated view.
 */
public class PictureBookPage extends MyFragment {
	private static Logger Log = Logger.getLogger(PictureBookPage.class);
	/**
	 * Looked up by InitLibPictureBook.activityName in onCreateView. It supplies the page
	 * parameters, and back() navigates through it. When it is null, onCreateView neither
	 * initialises the view nor navigates back.
	 */
	private SingleActivityPageManager manager = null;
	private Context mContext = null;

	private ImageView notesBtn_iv = null;

	private ViewGroup optionTabView_otv = null;
	private ImageView optionTabRecordingButonIcon_iv = null;
	private LinearLayout optionTabCommentButton_ll = null;
	private TextView optionTabCommentButton_tv = null;
	private ImageView optionTabCommentButton_iv = null;
	private LinearLayout optionTabAnswerButton_ll = null;
	private TextView optionTabAnswerButton_tv = null;
	private ImageView optionTabAnswerButton_iv = null;
	private LinearLayout optionTabSubmitButton_ll = null;
	private TextView optionTabSubmitButton_tv = null;
	private ImageView optionTabSubmitButton_iv = null;
	private RelativeLayout voiceAnswerRoot_rl;
	private ImageView voiceAnswer_iv;

	private ImageView libPicturBookBackButton_iv = null;
	private TextView libPicturBookNumberTip_tv = null;

	private LinearLayout optionBottomViewRoot_ll = null;
	private TextView optionBottomButonTip_tv = null;
	private TextView optionBottomButonDefine_tv = null;
	private TextView optionBottomButonCancel_tv = null;

	private Animation showOptionBottomViewAnim = null;
	private Animation hideOptionBottomViewAnim = null;

	private LinearLayout pictureBookVideoSelectOptionRoot_ll = null;
	private TextView pictureBookVideoSelectOption1_tv = null;
	private TextView pictureBookVideoSelectOption2_tv = null;
	private TextView pictureBookVideoSelectOption3_tv = null;

	private TextView pictureBookVideoSelectOption4_tv;
	private TextView pictureBookVideoSelectOption5_tv;

	private Animation showPictureBookVideoSelectOptionViewAnim = null;
	private Animation hidePictureBookVideoSelectOptionViewAnim = null;

	private RelativeLayout pictureBookPageRoot_rl = null;
	private RelativeLayout myCameraRoot_rl = null;

	private MyCameraView mVCRecorderView = null;
	private FrameLayout libPictureBookAdvanceCameraViewImg_fl = null;
	private VideoThumbnailImageView libPictureBookAdvanceCameraViewImg_iv = null;
	private RelativeLayout libPictureBookMyCameraDownAction_rl = null;
	private ImageView switchFrontAndRearCameraButton_iv = null;
	private ImageView startCameraButton_iv = null;
	private ImageView stopCameraButton_iv = null;

	private TextView retakeButton_tv = null;
	private TextView saveButton_tv = null;
	/**
	 * Camera facing passed to MyCameraView.setCameraFace. It starts at 0, and the switch button
	 * flips it between 0 and 1.
	 */
	private int cameraFacingStatus = 0;

	public MyViewPager pictureBook_vp = null;
	public PictureBookViewPagerAdapter pictureBookViewPagerAdapter = null;

	private Dialog submitDialog = null;
	private Dialog tipDialog = null;
	private EditText pictureBookSubmitDialogEdit_et = null;

	private ConfirmPhotoView confirmPhotoView_cpv;

	private String paramWorkID = null;
	private String paramUserObjectID = null;
	private String paramTopicObjectID = null;
	private String paramSubjectObjectID = null;

	/**
	 * Either taken from the HOME_WORK page parameter or built in getHomeWorkData. Throughout this
	 * class, workType 0 selects the voice list adapter and recording, 1 the video list and camera,
	 * and 2 the photo list and photo or graffiti options. work_status is compared against "edit"
	 * and "complete".
	 */
	public Homework homeWork = null;
	/**
	 * Filled only by setData from homeWork.list. The same list object is handed to the adapter, so
	 * clearing it in onDestroy also empties what the adapter sees.
	 */
	private ArrayList<PictureFile> pictureFileData = new ArrayList<PictureFile>();
	/**
	 * Index of the page on screen. It changes only in onPageSelected, or is reset to 0 by
	 * setPictureBookNumber when the list is empty. Almost every handler reads pictureFileData and
	 * adapter item views through it.
	 */
	public int currentPictureFileIndex = 0;

	/**
	 * Pending answer media. uploadComment attaches whichever of the voice, video and photo fields
	 * are set, and uploadHandler deletes the local files and nulls all three once the upload
	 * finishes.
	 */
	private MyAudioRecord.VoiceFile currentVoiceFile = null;
	private File currentVideoFile = null;
	private long videoTime = 0;
	private String videoName = null;
	private File currentPhotoFile = null;
	/**
	 * Toggle for the record icon on voice homework. True means the next tap starts a recording;
	 * false means it stops and uploads.
	 */
	private boolean isVoice = true;

	UnionGlobalData unionGlobalData = null;

	AppUser iecsAppUser = null;
	aqua iecsAqua = null;
	UnionLogin unionLogin = null;

	/**
	 * Playback position at which the current page's top voice resumes. It is read from page
	 * parameters in onCreateView and backOpen, used once by setData or backOpen, then reset to -1.
	 * -1 means start from position 0.
	 */
	private int paramProblemVoiceNpt = -1;
	/**
	 * Kept in a field so backOpen can register the same listener again after another page has
	 * replaced MyUseCamera's global listener.
	 */
	private MyUseCamera.MyUseCameraResultInterface myUseCameraResultInterface;

	/**
	 * Single AudioPlayer callback shared by the page's top voice and the teacher voice-answer
	 * overlay. The overlay's visibility tells them apart: GONE means page playback, so the voice
	 * list is redrawn, while VISIBLE means overlay playback, so finishing or failing just hides
	 * the overlay.
	 */
	private IPlayCallBack iPlayCallBack = new IPlayCallBack() {

		@Override
		public void playPrepared(MediaPlayer mp) {
			Log.debug("playPrepared");
			if (AudioPlayer.play()) {
				if (pictureBookViewPagerAdapter != null) {
					pictureBookViewPagerAdapter.startTopVoiceAnimation();
				}
				if (voiceAnswerRoot_rl.getVisibility() == View.GONE) {
					notifyVoiceListView();
				}
			} else {
				// play() returned false after preparation, so the voice-answer overlay is hidden
				// instead of left showing with nothing playing.
				voiceAnswerRoot_rl.setVisibility(View.GONE);
			}

		}

		@Override
		public void playFinish(MediaPlayer mp) {
			Log.debug("playFinish");
			AudioPlayer.stop();
			if (pictureBookViewPagerAdapter != null) {
				pictureBookViewPagerAdapter.stopTopVoiceAnimation();
			}

			if (voiceAnswerRoot_rl.getVisibility() == View.GONE) {
				notifyVoiceListView();
			} else {
				voiceAnswerRoot_rl.setVisibility(View.GONE);
			}

		}

		@Override
		public void playError(MediaPlayer mp, int what, int extra, String errorMsg) {
			Log.debug("playError");
			AudioPlayer.stop();
			if (pictureBookViewPagerAdapter != null) {
				pictureBookViewPagerAdapter.stopTopVoiceAnimation();
			}

			if (voiceAnswerRoot_rl.getVisibility() == View.GONE) {
				notifyVoiceListView();
			} else {
				voiceAnswerRoot_rl.setVisibility(View.GONE);
			}
		}
	};

	/**
	 * Receives the result of startRecordVCR. what == 0 means recording began, so only the stop
	 * button stays visible. Any other result shows a failure toast and deletes whatever file was
	 * started under videoName.
	 */
	private Handler RECVideoStartHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			Log.info("RECVideoStartHandler");
			if (msg != null && msg.what == 0) {
				startCameraButton_iv.setVisibility(View.INVISIBLE);
				retakeButton_tv.setVisibility(View.INVISIBLE);
				saveButton_tv.setVisibility(View.INVISIBLE);
				stopCameraButton_iv.setVisibility(View.VISIBLE);
			} else {
				MyToast.show("开始录制视频失败", Toast.LENGTH_LONG);
				deleteVideoFile();
			}
			return false;
		}
	});

	/**
	 * Receives the result of stopRecordVCR. Success needs what == 0, a recorder path, a videoName
	 * and an existing file at path + name. Then the live view is swapped for a thumbnail preview
	 * with retake and save buttons. Every failure path deletes the file through deleteVideoFile.
	 */
	private Handler stopRecordHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			Log.info("stopRecordHandler");
			String videoPath = mVCRecorderView.getRecorderPath();
			if (msg == null || msg.what != 0 || TextUtils.isEmpty(videoPath) || TextUtils.isEmpty(videoName)) {
				MyToast.show("停止录制视频失败", Toast.LENGTH_LONG);
				deleteVideoFile();
				return false;
			}
			// Path and name are concatenated with no separator added, so the recorder path is used
			// exactly as a directory prefix. deleteVideoFile and the save button build the same
			// file the same way.
			File videoFile = new File(videoPath + videoName);
			if (!videoFile.exists()) {
				MyToast.show("停止录制视频失败", Toast.LENGTH_LONG);
				deleteVideoFile();
				return false;
			}

			stopCameraButton_iv.setVisibility(View.INVISIBLE);

			Drawable drawable = mContext.getResources().getDrawable(R.drawable.my_camera_down_action_bar_bg);
			setMyCameraDownActionBg(drawable);
			mVCRecorderView.setVisibility(View.INVISIBLE);
			libPictureBookAdvanceCameraViewImg_iv.setImageBitmap(null);
			libPictureBookAdvanceCameraViewImg_fl.setVisibility(View.VISIBLE);
			libPictureBookAdvanceCameraViewImg_iv.setVideoUrl("file://" + videoPath + videoName, null);
			retakeButton_tv.setVisibility(View.VISIBLE);
			saveButton_tv.setVisibility(View.VISIBLE);
			return false;
		}
	});

	/**
	 * Result of refreshing a passed-in homework's answers; msg.what == 0 is success, and any other
	 * value makes setData leave the page.
	 */
	private Handler getUserHomeworkAnswerHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Log.info("getUserHomeworkAnswerHandler");
			InitLibPictureBook.mainInterface.hiddenRotatingLoadingLayout();
			setData(msg.what);
		}
	};

	/**
	 * Result of constructing a Homework from paramWorkID. The handling is the same as
	 * getUserHomeworkAnswerHandler: hide the spinner, then setData with msg.what.
	 */
	private Handler getHomeworkDataHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Log.info("getHomeworkHandler");
			InitLibPictureBook.mainInterface.hiddenRotatingLoadingLayout();
			setData(msg.what);
		}
	};

	/**
	 * Completion of deleteStudentComment. It clears the local note of the current page whatever
	 * msg.what is, then swaps the notes button to its add icon and redraws the pages.
	 */
	private Handler deleteStudentCommentHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Log.info("deleteStudentCommentHandler msg.what=" + msg.what);
			InitLibPictureBook.mainInterface.hiddenRotatingLoadingLayout();

			if (currentPictureFileIndex < 0 || pictureFileData.size() <= 0) {
				return;
			}
			PictureFile pictureFile = pictureFileData.get(currentPictureFileIndex);
			if (pictureFile == null || pictureBookViewPagerAdapter == null) {
				return;
			}
			pictureFile.studentComment = null;

			changeNoteStyle();
			pictureBookViewPagerAdapter.notifyDataSetChanged();
		}
	};

	/**
	 * Key under which back() stores recallCommentObjectID into the previous page's parameters
	 * after a recall was requested.
	 */
	public static final String RECALL_COMMENT_OBJECT_ID_KEY = "recall_comment_object_id_key";
	private String recallCommentObjectID = null;

	/**
	 * Answer that a confirmed action will remove. showOptionBottomView and
	 * showVideoSelectOptionView set it. For video homework, a new recording first deletes it
	 * through deleteVideoCommentHandler and then uploads.
	 */
	private HomeworkAnswer deleteComment = null;

	/**
	 * Action waiting for confirmation in the bottom sheet. showOptionBottomView writes it, and the
	 * confirm button acts on "deleteComment" and "unsubmitHomeWork".
	 */
	private String option = null;

	/**
	 * Placeholder answer with status "status_recording" that addRecordingComment inserts while a
	 * voice recording runs. While it is non-null, the answer button refuses to open the teacher's
	 * answer.
	 */
	private HomeworkAnswer recordingVoiceComment = null;

	/**
	 * Completion of comment.create in uploadComment. It first asks the server copy of the current
	 * page's comments to reload, then deletes the local temporary files. It then re-enables
	 * swiping, which was disabled while recording or saving, and stops the one-second redraw by
	 * clearing isRefreshListView.
	 */
	private Handler uploadHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			Log.info("uploadHandler");
			updateCommentList();

			if (currentVoiceFile != null && currentVoiceFile.mFile != null) {
				MyAudioRecord.deleteFile(currentVoiceFile.mFile);
			}
			currentVoiceFile = null;

			if (currentVideoFile != null) {
				MyUseCamera.deleteFile(currentVideoFile);
			}
			currentVideoFile = null;

			if (currentPhotoFile != null) {
				MyUseCamera.deleteFile(currentPhotoFile);
			}
			currentPhotoFile = null;

			pictureBook_vp.setIsCanSlidingPageTurning(true);
			isRefreshListView = false;
			return false;
		}
	});

	/**
	 * Completion of PictureFile.updateCommentList. It re-shows the pager, which the video save and
	 * backOpen hide, and redraws the list adapter that matches workType. For voice homework it
	 * also appends the in-progress recording placeholder, if one exists, to the reloaded list.
	 */
	private Handler updateCommentListHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			Log.info("updateCommentListHandler");

			if (pictureBook_vp != null && pictureBook_vp.getVisibility() != View.VISIBLE) {
				pictureBook_vp.setVisibility(View.VISIBLE);
			}

			PictureBookViewPagerAdapter.MyItemView myItemView = null;
			if (pictureBookViewPagerAdapter != null && currentPictureFileIndex >= 0) {
				myItemView = pictureBookViewPagerAdapter.getMyItemView(currentPictureFileIndex);
			}

			if (homeWork == null) {

			} else if (homeWork.workType == 0) {
				if (myItemView != null && myItemView.pictureFile != null) {
					if (recordingVoiceComment != null) {
						myItemView.pictureFile.commentList.add(recordingVoiceComment);
					}
					myItemView.pictureBookVoiceListAdapter.notifyDataSetChanged();
				}
			} else if (homeWork.workType == 1) {

				if (myItemView != null && myItemView.pictureFile != null) {
					myItemView.pictureBookVideoListAdapter.notifyDataSetChanged();
				}

			} else if (homeWork.workType == 2) {
				if (myItemView != null && myItemView.pictureFile != null) {
					myItemView.pictureBookPhotoListAdapter.notifyDataSetChanged();
				}
			}

			return false;
		}
	});

	/**
	 * Created once by refreshMessageDetailList and cancelled in onDestroy.
	 */
	private Timer refreshMessageDetailListTimer = null;

	/**
	 * True from the start of an upload in uploadComment until uploadHandler runs. The timer
	 * redraws the list only while it is set.
	 */
	public boolean isRefreshListView = false;

	/**
	 * Completion of a confirmed answer delete. It forgets the deleted answer and reloads the
	 * current page's comment list.
	 */
	private Handler deleteCommentHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			Log.info("deleteCommentHandler");
			InitLibPictureBook.mainInterface.hiddenRotatingLoadingLayout();
			deleteComment = null;
			updateCommentList();
			return false;
		}
	});

	/**
	 * Replacing an existing video answer: once the old answer is deleted, the new currentVideoFile
	 * is uploaded.
	 */
	private Handler deleteVideoCommentHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			Log.info("deleteVideoCommentHandler");
			deleteComment = null;
			uploadComment();
			return false;
		}
	});

	/**
	 * Completion of homeWork.submit. On success it posts a "submitted" comment through
	 * uploadCommentBySubmit. On failure it shows a toast and the page stays as it is.
	 */
	private Handler submitHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Log.info("submitHandler msg.what=" + msg.what);
			InitLibPictureBook.mainInterface.hiddenRotatingLoadingLayout();
			if (msg == null || msg.what != 0) {
				MyToast.show("提交失败", Toast.LENGTH_LONG);
				return;
			}

			uploadCommentBySubmit();
		}
	};

	/**
	 * After the submit comment is created, teacherComments is updated before leaving. Without
	 * teacherComments the page leaves at once.
	 */
	private Handler uploadCommentBySubmitHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			Log.info("uploadCommentBySubmitHandler msg.what=" + msg.what);
			InitLibPictureBook.mainInterface.hiddenRotatingLoadingLayout();
			if (homeWork == null || homeWork.teacherComments == null) {
				back();
				return false;
			}

			homeWork.teacherComments.update(updateCommentHandler);
			return false;
		}
	});

	/**
	 * The page leaves once the teacher comments update reports back, whatever the result code.
	 */
	private Handler updateCommentHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			Log.info("updateCommentHandler msg.what=" + msg.what);
			back();
			return false;
		}
	});

	/**
	 * Completion of a recall. On success changeUIStyle(false) turns the buttons back to the "edit"
	 * state and passes the new status to the existing adapter without rebuilding it.
	 */
	private Handler unsubmitHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Log.info("unsubmitHandler");
			InitLibPictureBook.mainInterface.hiddenRotatingLoadingLayout();
			if (msg == null || msg.what != 0) {
				MyToast.show("撤回失败", Toast.LENGTH_LONG);
				return;
			}

			changeUIStyle(false);
			pictureBookViewPagerAdapter.notifyDataSetChanged();
		}
	};

	/**
	 * Set by backOpen when it has to request portrait first. onConfigurationChanged then performs
	 * the deferred note and list refresh once and clears it.
	 */
	private boolean isBackOpen = false;

	/**
	 * Keys read from the page parameter JSON; HOME_WORK and "unionGlobalData" hold objects rather
	 * than strings.
	 */
	public static final String HOME_WORK = "home_work";

	public static final String PARAM_WORK_ID = "param_work_id";
	public static final String PARAM_USER_OBJECT_ID = "param_user_object_id";
	public static final String PARAM_TOPIC_OBJECT_ID = "param_topic_object_id";
	public static final String PARAM_SUBJECT_OBJECT_ID = "param_subject_object_id";
	public static final String PARAM_PROBLEM_VOICE_NPT = "param_problem_voice_npt";

	/**
	 * Reads the page parameters and forces portrait. It initialises only when unionGlobalData
	 * supplies the aqua user, the aqua instance and the login; otherwise it navigates back. The
	 * inflated view is returned in every case, initialised or not.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.info("onCreateView");
		super.onCreateView(inflater, container, savedInstanceState);

		manager = ActivityPageManager.getSingleActivityPageManagerByName(InitLibPictureBook.activityName);
		if (manager != null) {
			SingleActivityPage page = manager.getCurrentPageLink();
			if (page != null) {
				JSONObject pageParameter = page.getPageParameter();
				try {
					// Homework and UnionGlobalData are stored in the JSONObject as objects and
					// cast back. Any exception is logged, and the remaining fields keep their
					// defaults.
					if (pageParameter.has(HOME_WORK) && !pageParameter.isNull(HOME_WORK)) {
						homeWork = (Homework) pageParameter.get(HOME_WORK);
					}
					if (pageParameter.has(PARAM_WORK_ID) && !pageParameter.isNull(PARAM_WORK_ID)) {
						paramWorkID = pageParameter.getString(PARAM_WORK_ID);
					}
					if (pageParameter.has(PARAM_USER_OBJECT_ID) && !pageParameter.isNull(PARAM_USER_OBJECT_ID)) {
						paramUserObjectID = pageParameter.getString(PARAM_USER_OBJECT_ID);
					}
					if (pageParameter.has(PARAM_TOPIC_OBJECT_ID) && !pageParameter.isNull(PARAM_TOPIC_OBJECT_ID)) {
						paramTopicObjectID = pageParameter.getString(PARAM_TOPIC_OBJECT_ID);
					}
					if (pageParameter.has(PARAM_SUBJECT_OBJECT_ID) && !pageParameter.isNull(PARAM_SUBJECT_OBJECT_ID)) {
						paramSubjectObjectID = pageParameter.getString(PARAM_SUBJECT_OBJECT_ID);
					}
					if (pageParameter.has("unionGlobalData") && !pageParameter.isNull("unionGlobalData")) {
						unionGlobalData = (UnionGlobalData) pageParameter.get("unionGlobalData");
					}

					if (pageParameter.has(PARAM_PROBLEM_VOICE_NPT) && !pageParameter.isNull(PARAM_PROBLEM_VOICE_NPT)) {
						paramProblemVoiceNpt = pageParameter.getInt(PARAM_PROBLEM_VOICE_NPT);
					}
				} catch (Exception e) {
					ConfigureLog4J.printStackTrace(e, Log);
				}
			}
		}

		mContext = container.getContext();

		Activity act = getActivity();
		if (act != null && act.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		// Inflated without a parent, so the layout's own root layout params are not applied
		// against the container.
		View view = inflater.inflate(R.layout.picture_book_page, null);
		if (unionGlobalData != null) {
			iecsAppUser = unionGlobalData.getIecsAquaUser();
			iecsAqua = unionGlobalData.getIecsAqua();
			unionLogin = unionGlobalData.getUnionLogin();

			// Leaving immediately skips init, so none of the view fields are bound for this
			// instance.
			if (iecsAqua == null || iecsAppUser == null || unionLogin == null) {
				manager.back();
			} else {
				init(view);
				getHomeWorkData();
			}
		} else if (manager != null) {
			manager.back();
		}

		return view;
	}

	/**
	 * Binds every view, scales sizes through DisplayUtil, wires all click handlers, registers the
	 * camera-result listener and installs the AudioPlayer callback. setData and the Handlers use
	 * these fields, so it must run before getHomeWorkData's result arrives.
	 */
	private void init(View view) {
		Log.info("init");
		// The static DisplayUtil conversions used throughout this class are called after this
		// construction with 640 and 1098.
		new DisplayUtil(mContext, 640, 1098);
		RelativeLayout.LayoutParams params = null;
		LinearLayout.LayoutParams linearLayoutParams = null;

		notesBtn_iv = (ImageView) view.findViewById(R.id.lpb_pbp_notesBtn_iv);
		params = (RelativeLayout.LayoutParams) notesBtn_iv.getLayoutParams();
		params.width = (int) DisplayUtil.widthpx2px(214);
		params.height = (int) DisplayUtil.heightpx2px(57);
		params.rightMargin = (int) DisplayUtil.widthpx2px(11);
		notesBtn_iv.setLayoutParams(params);
		// Opens the note editor for the current page. saveCurrentPageParam runs first so the top
		// voice can resume at the same position when this page reopens.
		notesBtn_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PictureFile pictureFile = pictureFileData.get(currentPictureFileIndex);
				if (pictureFile != null) {
					InitLibPictureBook.mainInterface.hideSoftKeyboard();
					saveCurrentPageParam();
					CommonLibPictureBook.openEditNotesPage(unionGlobalData, pictureFile);
				}
			}
		});

		optionTabView_otv = (ViewGroup) view.findViewById(R.id.optionTabView_otv);
		params = (RelativeLayout.LayoutParams) optionTabView_otv.getLayoutParams();
		params.height = (int) DisplayUtil.heightpx2px(113);
		optionTabView_otv.setLayoutParams(params);

		optionTabRecordingButonIcon_iv = (ImageView) view.findViewById(R.id.optionTabRecordingButonIcon_iv);
		// Active only while work_status is "edit". On voice homework each tap alternates between
		// starting and stopping a recording. On video and photo homework it opens the option
		// sheet, passing the page's first answer so a new video can replace it.
		optionTabRecordingButonIcon_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (homeWork == null || homeWork.work_status == null || homeWork.work_status.compareTo("edit") != 0) {
					return;
				}
				if (homeWork != null && homeWork.workType == 0) {
					if (isVoice) {
						if (MyAudioRecord.startRecording(mContext, iecsAppUser.name)) {
							AudioPlayer.stop();
							if (pictureBookViewPagerAdapter != null) {
								pictureBookViewPagerAdapter.stopTopVoiceAnimation();
							}
							// Swiping is locked during recording, so the placeholder and the
							// upload stay on the page they were started on. uploadHandler unlocks
							// it.
							pictureBook_vp.setIsCanSlidingPageTurning(false);
							optionTabRecordingButonIcon_iv.setImageResource(R.drawable.picture_book_option_tab_voice_button_icon_recording);
							addRecordingComment();
						} else {
							MyToast.show("音频设备被占用", Toast.LENGTH_LONG);
						}
						isVoice = false;
					} else {
						// A stop tap 1000 ms or less after MyAudioRecord.startTime, or with no
						// start time, does not call stopRecording. For example, a tap after 800 ms
						// only drops the placeholder reference and shows a toast.
						if (MyAudioRecord.startTime == null || System.currentTimeMillis() - MyAudioRecord.startTime <= 1000) {
							recordingVoiceComment = null;
							MyToast.show("说话时间太短,请稍后结束录音", Toast.LENGTH_LONG);
						} else {
							optionTabRecordingButonIcon_iv.setImageResource(R.drawable.picture_book_option_tab_voice_button_icon_normal);
							// The returned VoiceFile becomes the pending voice answer that
							// uploadComment attaches.
							currentVoiceFile = MyAudioRecord.stopRecording();
							recordingVoiceComment = null;
							uploadComment();
						}
						isVoice = true;
					}
				} else if (homeWork != null && homeWork.workType == 1) {
					if (pictureFileData.size() > 0 && currentPictureFileIndex >= 0) {
						PictureFile pictureFile = pictureFileData.get(currentPictureFileIndex);
						if (pictureFile != null && pictureFile.commentList.size() > 0) {
							showVideoSelectOptionView(pictureFile.commentList.get(0));
						} else {
							showVideoSelectOptionView(null);
						}

					}
				} else if (homeWork != null && homeWork.workType == 2) {
					if (pictureFileData.size() > 0 && currentPictureFileIndex >= 0) {
						PictureFile pictureFile = pictureFileData.get(currentPictureFileIndex);
						if (pictureFile != null && pictureFile.commentList.size() > 0) {
							showVideoSelectOptionView(pictureFile.commentList.get(0));
						} else {
							showVideoSelectOptionView(null);
						}
					}
				}
			}
		});

		LinearLayout optionTabPreviewButton_ll = (LinearLayout) view.findViewById(R.id.optionTabPreviewButton_ll);
		linearLayoutParams = (LinearLayout.LayoutParams) optionTabPreviewButton_ll.getLayoutParams();
		linearLayoutParams.height = (int) (DisplayUtil.heightpx2px(86));
		optionTabPreviewButton_ll.setLayoutParams(linearLayoutParams);
		TextView optionTabPreviewButton_tv = (TextView) view.findViewById(R.id.optionTabPreviewButton_tv);
		optionTabPreviewButton_tv.setTextSize(DisplayUtil.px2sp(24));
		// Opens the browse page for the whole homework; nothing happens before the pages have
		// loaded.
		optionTabPreviewButton_ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (homeWork == null || pictureFileData.size() <= 0) {
					return;
				}
				InitLibPictureBook.mainInterface.hideSoftKeyboard();
				saveCurrentPageParam();
				CommonLibPictureBook.openBrowsePictureBookPage(unionGlobalData, null, null, homeWork);
			}
		});

		optionTabCommentButton_ll = (LinearLayout) view.findViewById(R.id.optionTabCommentButton_ll);
		linearLayoutParams = (LinearLayout.LayoutParams) optionTabCommentButton_ll.getLayoutParams();
		linearLayoutParams.height = (int) (DisplayUtil.heightpx2px(86));
		optionTabCommentButton_ll.setLayoutParams(linearLayoutParams);
		optionTabCommentButton_tv = (TextView) view.findViewById(R.id.optionTabCommentButton_tv);
		optionTabCommentButton_tv.setTextSize(DisplayUtil.px2sp(24));
		optionTabCommentButton_iv = (ImageView) view.findViewById(R.id.optionTabCommentButton_iv);

		optionTabAnswerButton_ll = (LinearLayout) view.findViewById(R.id.optionTabAnswerButton_ll);
		linearLayoutParams = (LinearLayout.LayoutParams) optionTabAnswerButton_ll.getLayoutParams();
		linearLayoutParams.height = (int) (DisplayUtil.heightpx2px(86));
		optionTabAnswerButton_ll.setLayoutParams(linearLayoutParams);
		optionTabAnswerButton_iv = (ImageView) view.findViewById(R.id.optionTabAnswerButton_iv);
		optionTabAnswerButton_tv = (TextView) view.findViewById(R.id.optionTabAnswerButton_tv);
		optionTabAnswerButton_tv.setTextSize(DisplayUtil.px2sp(24));

		optionTabSubmitButton_ll = (LinearLayout) view.findViewById(R.id.optionTabSubmitButton_ll);
		linearLayoutParams = (LinearLayout.LayoutParams) optionTabSubmitButton_ll.getLayoutParams();
		linearLayoutParams.height = (int) (DisplayUtil.heightpx2px(86));
		optionTabSubmitButton_ll.setLayoutParams(linearLayoutParams);
		optionTabSubmitButton_iv = (ImageView) view.findViewById(R.id.optionTabSubmitButton_iv);
		optionTabSubmitButton_tv = (TextView) view.findViewById(R.id.optionTabSubmitButton_tv);
		optionTabSubmitButton_tv.setTextSize(DisplayUtil.px2sp(24));

		voiceAnswerRoot_rl = (RelativeLayout) view.findViewById(R.id.libPictureBookVoiceAnswerRoot_rl);

		voiceAnswer_iv = (ImageView) view.findViewById(R.id.libPictureBookVoiceAnswer_iv);
		params = (RelativeLayout.LayoutParams) voiceAnswer_iv.getLayoutParams();
		params.height = (int) (DisplayUtil.heightpx2px(400));
		params.width = (int) (DisplayUtil.widthpx2px(400));
		voiceAnswer_iv.setLayoutParams(params);
		voiceAnswer_iv.setPadding(0, 0, 0, (int) (DisplayUtil.heightpx2px(200)));
		ImageCache.displayImage(R.drawable.answer_voice, 0, 0, voiceAnswer_iv, true);

		// Tapping the voice-answer overlay stops the teacher's voice answer and hides the overlay.
		voiceAnswerRoot_rl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				AudioPlayer.stop();
				if (pictureBookViewPagerAdapter != null) {
					pictureBookViewPagerAdapter.stopTopVoiceAnimation();
				}
				voiceAnswerRoot_rl.setVisibility(View.GONE);
			}
		});

		libPicturBookBackButton_iv = (ImageView) view.findViewById(R.id.libPicturBookBackButton_iv);
		libPicturBookBackButton_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back();
			}
		});

		libPicturBookNumberTip_tv = (TextView) view.findViewById(R.id.libPicturBookNumberTip_tv);
		libPicturBookNumberTip_tv.setTextSize(DisplayUtil.px2sp(20));

		optionBottomViewRoot_ll = (LinearLayout) view.findViewById(R.id.optionBottomViewRoot_rl);
		// Any touch on the sheet's background dismisses it. Returning true consumes the touch so
		// it does not reach the page beneath.
		optionBottomViewRoot_ll.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				hideOptionBottomView();
				return true;
			}
		});
		optionBottomButonTip_tv = (TextView) view.findViewById(R.id.optionBottomButonTip_tv);
		optionBottomButonTip_tv.setTextSize(DisplayUtil.px2sp(30));
		optionBottomButonTip_tv.setText(mContext.getResources().getString(R.string.nin_shi_fou_que_ding_yao_san_chu_shi_ping));
		optionBottomButonDefine_tv = (TextView) view.findViewById(R.id.optionBottomButonDefine_tv);
		optionBottomButonDefine_tv.setTextSize(DisplayUtil.px2sp(36));
		// Confirm acts on the stored option. "deleteComment" deletes deleteComment on the server,
		// and "unsubmitHomeWork" recalls the homework. Any other option, including
		// "ReShootingVideo", only closes the sheet.
		optionBottomButonDefine_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideOptionBottomView();
				if (option == null || option.length() <= 0) {
					return;
				}

				if (option.compareTo("deleteComment") == 0 && deleteComment != null) {
					InitLibPictureBook.mainInterface.showRotatingLoadingLayout();
					deleteComment.deleteCDMIObject(null, deleteCommentHandler);
				} else if (option.compareTo("unsubmitHomeWork") == 0) {
					InitLibPictureBook.mainInterface.showRotatingLoadingLayout();
					// The overload with topic and subject IDs is used only when both were given as
					// page parameters.
					if (!TextUtils.isEmpty(paramTopicObjectID) && !TextUtils.isEmpty(paramSubjectObjectID)) {
						homeWork.unsubmit(paramTopicObjectID, paramSubjectObjectID, unsubmitHandler);
					} else {
						homeWork.unsubmit(unsubmitHandler);
					}
				}
			}
		});
		optionBottomButonCancel_tv = (TextView) view.findViewById(R.id.optionBottomButonCancel_tv);
		optionBottomButonCancel_tv.setTextSize(DisplayUtil.px2sp(36));
		optionBottomButonCancel_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideOptionBottomView();
			}
		});

		showOptionBottomViewAnim = AnimationUtils.loadAnimation(mContext, R.anim.show_option_bottom_view_anim);
		hideOptionBottomViewAnim = AnimationUtils.loadAnimation(mContext, R.anim.hide_option_bottom_view_anim);

		pictureBookVideoSelectOptionRoot_ll = (LinearLayout) view.findViewById(R.id.pictureBookVideoSelectOptionRoot_ll);
		// Any touch on the option sheet's background closes it.
		pictureBookVideoSelectOptionRoot_ll.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				hideVideoSelectOptionView();
				return true;
			}
		});
		pictureBookVideoSelectOption1_tv = (TextView) view.findViewById(R.id.pictureBookVideoSelectOption1_tv);
		pictureBookVideoSelectOption1_tv.setTextSize(DisplayUtil.px2sp(36));
		// First option. For video homework it opens the in-app recorder in landscape with the
		// stored camera facing. For photo homework it shows a grey title line and the tap does
		// nothing.
		pictureBookVideoSelectOption1_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (homeWork.workType == 1) {
					hideVideoSelectOptionView();
					pictureBookPageRoot_rl.setVisibility(View.INVISIBLE);
					myCameraRoot_rl.setVisibility(View.VISIBLE);
					Activity act = getActivity();
					if (act != null && act.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
						act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					}
					mVCRecorderView.setVisibility(View.VISIBLE);
					mVCRecorderView.setCameraFace(cameraFacingStatus, null);
					switchFrontAndRearCameraButton_iv.setVisibility(View.VISIBLE);
					setMyCameraDownActionBg(null);
				} else if (homeWork.workType == 2) {

				}
			}
		});
		pictureBookVideoSelectOption2_tv = (TextView) view.findViewById(R.id.pictureBookVideoSelectOption2_tv);
		pictureBookVideoSelectOption2_tv.setTextSize(DisplayUtil.px2sp(36));
		// Second option: picks a video from the album on video homework, or takes a photo with the
		// camera on photo homework. The result arrives in myUseCameraResultPath.
		pictureBookVideoSelectOption2_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (homeWork.workType == 1) {
					hideVideoSelectOptionView();
					MyUseCamera.useCamera(MyUseCamera.TYPE_VIDEO, MyUseCamera.SOURCE_ALBUM, getActivity());
				} else if (homeWork.workType == 2) {
					hideVideoSelectOptionView();
					MyUseCamera.useCamera(MyUseCamera.TYPE_PHOTO, MyUseCamera.SOURCE_CAMERA, getActivity());
				}
			}
		});
		pictureBookVideoSelectOption3_tv = (TextView) view.findViewById(R.id.pictureBookVideoSelectOption3_tv);
		pictureBookVideoSelectOption3_tv.setTextSize(DisplayUtil.px2sp(36));
		// Third option: cancel on video homework, and choosing a photo from the album on photo
		// homework.
		pictureBookVideoSelectOption3_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (homeWork.workType == 1) {
					hideVideoSelectOptionView();
				} else if (homeWork.workType == 2) {
					hideVideoSelectOptionView();
					MyUseCamera.useCamera(MyUseCamera.TYPE_PHOTO, MyUseCamera.SOURCE_ALBUM, getActivity());
				}
			}
		});

		pictureBookVideoSelectOption4_tv = (TextView) view.findViewById(R.id.pictureBookVideoSelectOption4_tv);
		pictureBookVideoSelectOption4_tv.setTextSize(DisplayUtil.px2sp(36));
		// Fourth option, photo homework only: graffiti on the question picture. The current audio
		// position is passed so the top voice can continue from there.
		pictureBookVideoSelectOption4_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (homeWork.workType == 1) {
					hideVideoSelectOptionView();
				} else if (homeWork.workType == 2) {
					if (currentPictureFileIndex >= 0 && currentPictureFileIndex < pictureFileData.size()) {
						PictureFile pictureFile = pictureFileData.get(currentPictureFileIndex);
						if (pictureFile != null) {
							hideVideoSelectOptionView();
							saveCurrentPageParam();
							CommonLibPictureBook.openGraffitiPage(unionGlobalData, "skin_green", pictureFile, GraffitiPage.ScreenPoorHandwritingMode.pictureFileUrl, AudioPlayer.getCurrentPosition());
						}
					}
				}
			}
		});

		pictureBookVideoSelectOption5_tv = (TextView) view.findViewById(R.id.pictureBookVideoSelectOption5_tv);
		pictureBookVideoSelectOption5_tv.setTextSize(DisplayUtil.px2sp(36));
		// Fifth option, photo homework only: graffiti on a blank page. Like the fourth option, it
		// passes the current audio position.
		pictureBookVideoSelectOption5_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (homeWork.workType == 1) {
					hideVideoSelectOptionView();
				} else if (homeWork.workType == 2) {
					if (currentPictureFileIndex >= 0 && currentPictureFileIndex < pictureFileData.size()) {
						PictureFile pictureFile = pictureFileData.get(currentPictureFileIndex);
						if (pictureFile != null) {
							hideVideoSelectOptionView();
							saveCurrentPageParam();
							CommonLibPictureBook.openGraffitiPage(unionGlobalData, "skin_green", pictureFile, GraffitiPage.ScreenPoorHandwritingMode.blankPage,
									AudioPlayer.getCurrentPosition());
						}
					}
				}
			}
		});
		showPictureBookVideoSelectOptionViewAnim = AnimationUtils.loadAnimation(mContext, R.anim.show_option_bottom_view_anim);
		hidePictureBookVideoSelectOptionViewAnim = AnimationUtils.loadAnimation(mContext, R.anim.hide_option_bottom_view_anim);

		pictureBook_vp = (MyViewPager) view.findViewById(R.id.pictureBook_vp);
		pictureBook_vp.addOnPageChangeListener(new MyViewPagerChangeListener());

		confirmPhotoView_cpv = (ConfirmPhotoView) view.findViewById(R.id.comment_page_libtopic_dp_confirmPhotoView_cpv1);
		confirmPhotoView_cpv.setSkin("gray_skin");
		// A confirmed photo is uploaded from currentPhotoFile, which myUseCameraResultPath set
		// before showing the confirm view.
		confirmPhotoView_cpv.setCallBackListener(new ConfirmPhotoView.CallBackListener() {
			@Override
			public void confirmClick(File picFile) {
				hideVideoSelectOptionView();
				uploadComment();
			}
		});
		// Receives picker or camera results. A video with a positive duration locks swiping and is
		// uploaded, deleting deleteComment first if set. A zero-length video is deleted and
		// forgotten. A photo is only shown for confirmation; the upload waits for confirmClick.
		MyUseCamera.setMyUseCameraResultInterfaceListener(myUseCameraResultInterface = new MyUseCamera.MyUseCameraResultInterface() {
			@Override
			public void myUseCameraResultPath(String path, int type) {
				Log.info("myUseCameraResultPath");
				if (TextUtils.isEmpty(path)) {
					return;
				}

				File file = new File(path);

				if (file.getName() == null)
					return;

				// type 2: video, type 1: photo
				if (type == MyUseCamera.TYPE_VIDEO) {
					currentVideoFile = file;

					videoTime = MyMedia.getMediaDuration(currentVideoFile.getAbsolutePath());
					if (videoTime > 0) {
						pictureBook_vp.setIsCanSlidingPageTurning(false);
						if (deleteComment != null) {
							deleteComment.deleteCDMIObject(null, deleteVideoCommentHandler);
						} else {
							uploadComment();
						}
					} else {
						MyUseCamera.deleteFile(currentVideoFile);
						currentVideoFile = null;
					}
				} else if (type == MyUseCamera.TYPE_PHOTO) {
					currentPhotoFile = file;
					confirmPhotoView_cpv.show(currentPhotoFile);
				}
			}
		});

		pictureBookPageRoot_rl = (RelativeLayout) view.findViewById(R.id.pictureBookPageRoot_rl);
		myCameraRoot_rl = (RelativeLayout) view.findViewById(R.id.libPictureBookMyCameraRoot_rl);
		libPictureBookAdvanceCameraViewImg_fl = (FrameLayout) view.findViewById(R.id.libPictureBookAdvanceCameraViewImg_fl);
		libPictureBookAdvanceCameraViewImg_iv = (VideoThumbnailImageView) view.findViewById(R.id.libPictureBookAdvanceCameraViewImg_iv);
		libPictureBookMyCameraDownAction_rl = (RelativeLayout) view.findViewById(R.id.libPictureBookMyCameraDownAction_rl);

		// The embedded recorder works in VCR mode and needs the hosting activity.
		mVCRecorderView = (MyCameraView) view.findViewById(R.id.libPictureBookAdvanceCameraView_vcrv);
		mVCRecorderView.setUserDefaultFlashView(true);
		mVCRecorderView.setActivity(this.getActivity());
		mVCRecorderView.setRecorderMode(MyCameraView.RECORDER_MODE_VCR, null);
		switchFrontAndRearCameraButton_iv = (ImageView) view.findViewById(R.id.libPictureBookSwitchFrontAndRearCameraButton_iv);
		// Flips the facing between 0 and 1: from the starting value 0 a tap sends 1, and the next
		// tap sends 0 again.
		switchFrontAndRearCameraButton_iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (cameraFacingStatus == 1) {
					cameraFacingStatus = 0;
				} else {
					cameraFacingStatus = 1;
				}
				mVCRecorderView.setCameraFace(cameraFacingStatus, null);
			}
		});
		startCameraButton_iv = (ImageView) view.findViewById(R.id.libPictureBookStartCameraButton_iv);
		startCameraButton_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each recording gets a fresh name: "vcr_", the current time formatted as
				// yyyyMMddHHmmss (fourteen digits), then ".mp4". The recorder path joined with
				// this name is where later steps look for the file.
				videoName = "vcr_" + TimeUtil.formatRingingDayTime(System.currentTimeMillis(), "yyyyMMddHHmmss") + ".mp4";
				switchFrontAndRearCameraButton_iv.setVisibility(View.INVISIBLE);
				mVCRecorderView.startRecordVCR(videoName, RECVideoStartHandler);
			}
		});
		stopCameraButton_iv = (ImageView) view.findViewById(R.id.libPictureBookStopCameraButton_iv);
		stopCameraButton_iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				mVCRecorderView.stopRecordVCR(stopRecordHandler);
			}
		});
		retakeButton_tv = (TextView) view.findViewById(R.id.libPictureBookRetakeButton_tv);
		retakeButton_tv.setTextSize(DisplayUtil.px2sp(37));
		// Returns from the preview to the live camera so another clip can be recorded under a new
		// name.
		retakeButton_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				retakeButton_tv.setVisibility(View.INVISIBLE);
				saveButton_tv.setVisibility(View.INVISIBLE);
				startCameraButton_iv.setVisibility(View.VISIBLE);
				setMyCameraDownActionBg(null);

				libPictureBookAdvanceCameraViewImg_fl.setVisibility(View.INVISIBLE);
				mVCRecorderView.setVisibility(View.VISIBLE);
				switchFrontAndRearCameraButton_iv.setVisibility(View.VISIBLE);
			}
		});
		saveButton_tv = (TextView) view.findViewById(R.id.libPictureBookSaveButton_tv);
		saveButton_tv.setTextSize(DisplayUtil.px2sp(37));
		// Leaves the recorder back to portrait, resets every recorder control, then uploads the
		// clip. The pager stays hidden until updateCommentListHandler shows it again after the
		// upload.
		saveButton_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Activity act = getActivity();
				if (act != null && act.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
					act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				}

				pictureBookPageRoot_rl.setVisibility(View.VISIBLE);
				myCameraRoot_rl.setVisibility(View.INVISIBLE);

				mVCRecorderView.setVisibility(View.INVISIBLE);
				retakeButton_tv.setVisibility(View.INVISIBLE);
				saveButton_tv.setVisibility(View.INVISIBLE);
				stopCameraButton_iv.setVisibility(View.INVISIBLE);
				libPictureBookAdvanceCameraViewImg_fl.setVisibility(View.INVISIBLE);
				setMyCameraDownActionBg(null);
				switchFrontAndRearCameraButton_iv.setVisibility(View.VISIBLE);
				startCameraButton_iv.setVisibility(View.VISIBLE);

				String videoPath = mVCRecorderView.getRecorderPath();
				if (videoPath != null && videoPath.length() > 0 && videoName != null && videoName.length() > 0) {
					currentVideoFile = new File(videoPath + videoName);

					if (currentVideoFile != null && currentVideoFile.exists()) {
						videoTime = MyMedia.getMediaDuration(currentVideoFile.getAbsolutePath());
						if (videoTime > 0) {
							pictureBook_vp.setVisibility(View.GONE);
							pictureBook_vp.setIsCanSlidingPageTurning(false);
							if (deleteComment != null) {
								deleteComment.deleteCDMIObject(null, deleteVideoCommentHandler);
							} else {
								uploadComment();
							}
						} else {
							// A clip with no measurable duration is deleted instead of uploaded.
							currentVideoFile.delete();
							currentVideoFile = null;
						}
					}
				}
			}
		});

		// AudioPlayer is used through static calls, so its context and callback are set here and
		// again in backOpen after other pages may have changed them.
		AudioPlayer.setContext(mContext);
		AudioPlayer.setUserCallbackFunc(iPlayCallBack);
	}

	/**
	 * setBackground exists only from API 16 (JELLY_BEAN), so older devices fall back to
	 * setBackgroundDrawable. A null background clears it.
	 */
	private void setMyCameraDownActionBg(Drawable background) {
		Log.info("setMyCameraDownActionBg background=" + background);
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
			libPictureBookMyCameraDownAction_rl.setBackgroundDrawable(background);
		} else {
			libPictureBookMyCameraDownAction_rl.setBackground(background);
		}
	}

	/**
	 * Redraws the current page's voice list, so the per-row play state follows the player. It does
	 * nothing unless the adapter exists, the index is valid and the homework is voice type.
	 */
	private void notifyVoiceListView() {
		Log.info("notifyVoiceListView");
		if (pictureBookViewPagerAdapter == null || currentPictureFileIndex < 0 || currentPictureFileIndex >= pictureFileData.size()) {
			return;
		}
		if (homeWork != null && homeWork.workType == 0) {
			PictureBookViewPagerAdapter.MyItemView myItemView = pictureBookViewPagerAdapter.getMyItemView(currentPictureFileIndex);
			if (myItemView != null && myItemView.pictureBookVoiceListAdapter != null) {
				myItemView.pictureBookVoiceListAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Chooses the load path. With no Homework but a work ID, the Homework constructor starts the
	 * load and reports to getHomeworkDataHandler. With a passed Homework, only the user's answers
	 * are fetched. With neither, nothing is requested.
	 */
	private void getHomeWorkData() {
		Log.info("getHomeWorkData");
		if (homeWork == null && (paramWorkID != null && paramWorkID.length() > 0)) {
			InitLibPictureBook.mainInterface.showRotatingLoadingLayout();
			homeWork = new Homework(unionLogin, iecsAqua, iecsAppUser, paramWorkID, paramUserObjectID, getHomeworkDataHandler);
		} else if (homeWork != null) {
			InitLibPictureBook.mainInterface.showRotatingLoadingLayout();
			homeWork.getUserHomeworkAnswer(getUserHomeworkAnswerHandler);
		}
	}

	/**
	 * msg.what 0 copies the PictureFiles into pictureFileData, builds the adapter through
	 * changeUIStyle(true), shows the page counter and starts the top voice. Playback starts from
	 * paramProblemVoiceNpt when one was saved, otherwise from 0. Any other value leaves the page.
	 */
	private void setData(int msgWhat) {
		Log.info("setData what=" + msgWhat);
		optionTabView_otv.setVisibility(View.VISIBLE);
		if (msgWhat == 0) {
			pictureFileData.clear();
			if (homeWork != null && homeWork.list != null) {
				ArrayList<PictureFile> pictureFiles = (ArrayList) homeWork.list.getList();
				if (pictureFiles != null && pictureFiles.size() > 0) {
					for (int i = 0; i < pictureFiles.size(); i++) {
						pictureFileData.add(pictureFiles.get(i));
					}
					// After copying, the list obtained from homeWork.list is cleared, leaving
					// pictureFileData as the list the page works from.
					pictureFiles.clear();
				}
			}

			changeUIStyle(true);
			setPictureBookNumber();

			PictureBookViewPagerAdapter.MyItemView myItemView = pictureBookViewPagerAdapter.getMyItemView(currentPictureFileIndex);
			if (myItemView != null) {
				if (paramProblemVoiceNpt >= 0) {
					pictureBookViewPagerAdapter.playTopVoice(myItemView, paramProblemVoiceNpt);
					paramProblemVoiceNpt = -1;
				} else {
					pictureBookViewPagerAdapter.playTopVoice(myItemView, 0);
				}
			}

		} else {
			Log.info("获取homework失败");
			back();
		}
	}

	/**
	 * Shows the notes button with the edit icon when the current page has a student note and the
	 * add icon when it has none.
	 */
	public void changeNoteStyle() {
		Log.info("changeNoteStyle");
		if (currentPictureFileIndex < 0 || pictureFileData.size() <= 0) {
			return;
		}
		PictureFile pictureFile = pictureFileData.get(currentPictureFileIndex);
		if (pictureFile == null) {
			return;
		}
		notesBtn_iv.setVisibility(View.VISIBLE);

		if (!TextUtils.isEmpty(pictureFile.studentComment)) {
			notesBtn_iv.setImageResource(R.drawable.lpb_pbp_edit_notes_btn_bg);
		} else {
			notesBtn_iv.setImageResource(R.drawable.lpb_pbp_add_notes_btn_bg);
		}
	}

	/**
	 * Sets the record icon for workType and whether status is "complete", refreshes the submit and
	 * answer buttons, and then updates the pages. buildAdapter true, used on first load, creates a
	 * new adapter over pictureFileData and starts the refresh timer. False only pushes the new
	 * status into the existing adapter.
	 */
	private void changeUIStyle(boolean buildAdapter) {
		Log.info("changeUIStyle");
		if (homeWork == null) {
			return;
		}

		if (homeWork.workType == 0) {
			if (homeWork.work_status != null && homeWork.work_status.compareTo("complete") == 0) {
				optionTabRecordingButonIcon_iv.setImageResource(R.drawable.picture_book_option_tab_voice_button_icon_disable);
			} else {
				optionTabRecordingButonIcon_iv.setImageResource(R.drawable.picture_book_option_tab_voice_button_icon_normal);
			}

		} else if (homeWork.workType == 1) {
			if (homeWork.work_status != null && homeWork.work_status.compareTo("complete") == 0) {
				optionTabRecordingButonIcon_iv.setImageResource(R.drawable.picture_book_option_tab_written_button_icon_disable);
			} else {
				optionTabRecordingButonIcon_iv.setImageResource(R.drawable.picture_book_option_tab_written_button_icon_normal);
			}
		} else if (homeWork.workType == 2) {
			if (homeWork.work_status != null && homeWork.work_status.compareTo("complete") == 0) {
				optionTabRecordingButonIcon_iv.setImageResource(R.drawable.picture_book_option_tab_written_button_icon_disable);
			} else {
				optionTabRecordingButonIcon_iv.setImageResource(R.drawable.picture_book_option_tab_written_button_icon_normal);
			}
		}

		changesubmitBtnUI();
		changeAnswerBtnUI();

		if (buildAdapter) {
			pictureBookViewPagerAdapter = new PictureBookViewPagerAdapter(mContext, unionGlobalData, pictureFileData, homeWork.workType, homeWork.work_status, homeWork);
			pictureBook_vp.setAdapter(pictureBookViewPagerAdapter);
			// Called on every adapter build, but the timer itself is created only once.
			refreshMessageDetailList();
			optionTabCommentButton_iv.setImageResource(R.drawable.comment_image);
			optionTabCommentButton_tv.setTextColor(mContext.getResources().getColor(R.color.picture_book_option_tab_button_txt_color_normal));
			optionTabCommentButton_ll.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (homeWork == null) {
						return;
					}
					InitLibPictureBook.mainInterface.hideSoftKeyboard();
					saveCurrentPageParam();
					CommonLibPictureBook.openCommentPage(unionGlobalData, homeWork);
				}
			});
		} else if (pictureBookViewPagerAdapter != null) {
			pictureBookViewPagerAdapter.setWorkStatus(homeWork.work_status);
		}
	}

	/**
	 * Clears the current page's student note on the server; deleteStudentCommentHandler then
	 * clears it locally and redraws.
	 */
	public void deleteStudentComment() {
		Log.info("deleteStudentComment");

		if (currentPictureFileIndex < 0 || pictureFileData.size() <= 0) {
			return;
		}

		PictureFile pictureFile = pictureFileData.get(currentPictureFileIndex);
		if (pictureFile == null) {
			return;
		}
		InitLibPictureBook.mainInterface.showRotatingLoadingLayout();
		pictureFile.updateStudentComment(null, deleteStudentCommentHandler);
	}

	/**
	 * Only status "edit" gives a submit button. Null, empty, "complete" or any other status leaves
	 * work_status_recall true and shows recall. The click listener is replaced on each call, so it
	 * matches the status at the time of the last refresh.
	 */
	private void changesubmitBtnUI() {
		boolean work_status_recall = true;
		if (homeWork != null && homeWork.work_status != null && homeWork.work_status.length() > 0) {
			if (homeWork.work_status.compareTo("edit") == 0) {
				work_status_recall = false;
			} else if (homeWork.work_status.compareTo("complete") == 0) {
				work_status_recall = true;
			}
		}

		if (work_status_recall) {
			optionTabSubmitButton_iv.setImageResource(R.drawable.cancle_button_f);
			optionTabSubmitButton_tv.setTextColor(mContext.getResources().getColor(R.color.picture_book_option_tab_button_txt_color_normal));
			optionTabSubmitButton_tv.setText(mContext.getResources().getText(R.string.recall));
			optionTabSubmitButton_ll.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (homeWork == null || homeWork.work_status == null || homeWork.work_status.compareTo("complete") != 0) {
						return;
					}
					// Remembered so back() can hand it to the previous page after the recall.
					recallCommentObjectID = homeWork.work_from;
					showOptionBottomView("unsubmitHomeWork", null);
				}
			});
		} else {
			optionTabSubmitButton_iv.setImageResource(R.drawable.submit_image);
			optionTabSubmitButton_tv.setTextColor(mContext.getResources().getColor(R.color.picture_book_option_tab_button_txt_color_normal));
			optionTabSubmitButton_tv.setText(mContext.getResources().getText(R.string.submit));
			optionTabSubmitButton_ll.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (homeWork == null || homeWork.work_status == null || homeWork.work_status.length() <= 0 || homeWork.work_status.compareTo("edit") != 0
							|| pictureFileData.size() <= 0) {
						return;
					}

					// Finds the first page with no answers. Example: with 5 pages where pages 0
					// and 1 have answers and page 2 has none, the index is 2. The dialog then
					// reports 5 questions with question 3 unanswered.
					int unAnswerPictureFileIndex = -1;
					for (int i = 0; i < pictureFileData.size(); i++) {
						PictureFile pictureFile = pictureFileData.get(i);
						if (pictureFile == null || pictureFile.commentList == null || pictureFile.commentList.size() <= 0) {
							unAnswerPictureFileIndex = i;
							break;
						}
					}
					boolean isCanSubmit = false;
					if (unAnswerPictureFileIndex < 0) {
						showSubmitDialog();
						isCanSubmit = true;
					}

					// Every page has an answer, so the reflection dialog was shown directly and
					// the warning dialog is skipped.
					if (isCanSubmit) {
						return;
					}

					tipDialog = new Dialog(mContext, R.style.libPictureBookDialogStyle);
					View view = LayoutInflater.from(mContext).inflate(R.layout.picture_book_tip_dialog_view, null);
					TextView pictureBookTipDialogTip_tv = (TextView) view.findViewById(R.id.pictureBookTipDialogTip_tv);
					pictureBookTipDialogTip_tv.setTextSize(DisplayUtil.px2sp(30));
					pictureBookTipDialogTip_tv.setPadding((int) DisplayUtil.widthpx2px(20), (int) DisplayUtil.heightpx2px(35), (int) DisplayUtil.widthpx2px(20),
							(int) DisplayUtil.heightpx2px(35));
					pictureBookTipDialogTip_tv.setText("一共" + pictureFileData.size() + "题，还有第" + (unAnswerPictureFileIndex + 1) + "题没有回答，是否提交？");
					TextView pictureBookTipDialogCancel_tv = (TextView) view.findViewById(R.id.pictureBookTipDialogCancel_tv);
					pictureBookTipDialogCancel_tv.setTextSize(DisplayUtil.px2sp(36));
					pictureBookTipDialogCancel_tv.setPadding(0, (int) DisplayUtil.heightpx2px(15), 0, (int) DisplayUtil.heightpx2px(15));
					pictureBookTipDialogCancel_tv.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							tipDialog.dismiss();
						}
					});
					TextView pictureBookTipDialogSubmit_tv = (TextView) view.findViewById(R.id.pictureBookTipDialogSubmit_tv);
					pictureBookTipDialogSubmit_tv.setTextSize(DisplayUtil.px2sp(36));
					pictureBookTipDialogSubmit_tv.setPadding(0, (int) DisplayUtil.heightpx2px(15), 0, (int) DisplayUtil.heightpx2px(15));
					pictureBookTipDialogSubmit_tv.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							tipDialog.dismiss();
							showSubmitDialog();
						}
					});

					tipDialog.setContentView(view);
					tipDialog.show();
				}
			});
		}
	}

	/**
	 * Requires a non-empty trimmed reflection text before submitting. It stops the top voice,
	 * shows the spinner and submits with the topic and subject IDs, either of which may be null.
	 */
	private void showSubmitDialog() {
		Log.info("showSubmitDialog");
		submitDialog = new Dialog(mContext, R.style.libPictureBookDialogStyle);
		View view = LayoutInflater.from(mContext).inflate(R.layout.picture_book_submit_dialog_view, null);
		TextView pictureBookSubmitDialogTip_tv = (TextView) view.findViewById(R.id.pictureBookSubmitDialogTip_tv);
		pictureBookSubmitDialogTip_tv.setTextSize(DisplayUtil.px2sp(30));
		pictureBookSubmitDialogEdit_et = (EditText) view.findViewById(R.id.pictureBookSubmitDialogEdit_et);
		pictureBookSubmitDialogEdit_et.setTextSize(DisplayUtil.px2sp(36));
		TextView pictureBookSubmitDialogCancel_tv = (TextView) view.findViewById(R.id.pictureBookSubmitDialogCancel_tv);
		pictureBookSubmitDialogCancel_tv.setTextSize(DisplayUtil.px2sp(36));
		pictureBookSubmitDialogCancel_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submitDialog.dismiss();
			}
		});
		TextView pictureBookSubmitDialogSubmit_tv = (TextView) view.findViewById(R.id.pictureBookSubmitDialogSubmit_tv);
		pictureBookSubmitDialogSubmit_tv.setTextSize(DisplayUtil.px2sp(36));
		pictureBookSubmitDialogSubmit_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String content = pictureBookSubmitDialogEdit_et.getText().toString().trim();
				if (content == null || content.length() <= 0) {
					MyToast.show("请写一句完成作业的感想或者看法", Toast.LENGTH_LONG);
					return;
				}
				submitDialog.dismiss();
				AudioPlayer.stop();
				if (pictureBookViewPagerAdapter != null) {
					pictureBookViewPagerAdapter.stopTopVoiceAnimation();
				}
				InitLibPictureBook.mainInterface.showRotatingLoadingLayout();
				homeWork.submit(paramTopicObjectID, paramSubjectObjectID, content, submitHandler);
			}
		});
		submitDialog.setContentView(view);
		submitDialog.show();
	}

	/**
	 * Enables the answer button only when each of these holds: homeWork exists; if openAnswer is
	 * set, status is "complete"; the index is valid; the page's first teacher answer exists; and
	 * that answer has text or a first attachment typed "vedio", "image" or "voice". The chosen
	 * answer is stored as the button's tag for the click handler.
	 */
	private void changeAnswerBtnUI() {
		Log.info("changeAnswerBtnUI");
		boolean work_status_disable = false;
		if (homeWork == null) {
			work_status_disable = true;
		} else {
			if (homeWork.openAnswer && (TextUtils.isEmpty(homeWork.work_status) || homeWork.work_status.compareTo("complete") != 0)) {
				work_status_disable = true;
			}
		}
		if (work_status_disable) {
		} else {
			if (pictureFileData.size() <= 0 || currentPictureFileIndex < 0 || currentPictureFileIndex >= pictureFileData.size()) {
				work_status_disable = true;
			}
		}
		if (!work_status_disable) {
			PictureFile pictureFile = pictureFileData.get(currentPictureFileIndex);
			if (pictureFile == null) {
				work_status_disable = true;
			} else {
				if (pictureFile.teacherAnswers.size() <= 0) {
					work_status_disable = true;
				} else {
					HomeworkAnswer teacherAnswer = pictureFile.teacherAnswers.get(0);
					if (teacherAnswer == null) {
						work_status_disable = true;
					} else {
						optionTabAnswerButton_ll.setTag(teacherAnswer);
						if (TextUtils.isEmpty(teacherAnswer.content)) {
							if (teacherAnswer.attachmentObjects.size() <= 0) {
								work_status_disable = true;
							} else {
								aquaAttachmentObject attachmentObject = teacherAnswer.attachmentObjects.get(0);
								if (attachmentObject == null || TextUtils.isEmpty(attachmentObject.attachmentType)) {
									work_status_disable = true;
								} else if (attachmentObject.attachmentType.compareTo("vedio") != 0 && attachmentObject.attachmentType.compareTo("image") != 0 && attachmentObject.attachmentType.compareTo("voice") != 0) {
									work_status_disable = true;
								}
							}
						}
					}
				}
			}
		}

		if (work_status_disable) {
			optionTabAnswerButton_iv.setImageResource(R.drawable.answer_button_f);
			optionTabAnswerButton_tv.setTextColor(mContext.getResources().getColor(R.color.picture_book_option_tab_button_txt_color_disable));
			optionTabAnswerButton_ll.setOnClickListener(null);
		} else {
			optionTabAnswerButton_iv.setImageResource(R.drawable.answer_button);
			optionTabAnswerButton_tv.setTextColor(mContext.getResources().getColor(R.color.picture_book_option_tab_button_txt_color_normal));
			optionTabAnswerButton_ll.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The answer view is refused while recordingVoiceComment is set, i.e. while a
					// voice recording is in progress.
					if (recordingVoiceComment != null) {
						MyToast.show("正在录音中，不能查看答案", Toast.LENGTH_LONG);
						return;
					}
					HomeworkAnswer teacherAnswer = (HomeworkAnswer) v.getTag();
					if (teacherAnswer == null) {
						return;
					}

					// Text answers open in a dialog whose FitTextView sizes the text between the
					// two font limits. Attachments open a full-screen video or picture activity,
					// or play in the voice overlay.
					if (!TextUtils.isEmpty(teacherAnswer.content)) {
						Dialog dialog = new Dialog(mContext, R.style.libPictureBookDialogStyle);
						dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

						View answerDialog = LayoutInflater.from(mContext).inflate(R.layout.picture_book_answer_dialog_view, null);
						FitTextView answer_dialog_tv = (FitTextView) answerDialog.findViewById(R.id.answer_dialog_tv);
						LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) answer_dialog_tv.getLayoutParams();
						llp.setMargins((int) DisplayUtil.heightpx2px(30), (int) DisplayUtil.widthpx2px(30), (int) DisplayUtil.heightpx2px(30), (int) DisplayUtil.widthpx2px(30));
						llp.height = (int) DisplayUtil.heightpx2px(412);
						llp.width = (int) DisplayUtil.widthpx2px(572);
						answer_dialog_tv.setLayoutParams(llp);
						answer_dialog_tv.setMaxFontSize(DisplayUtil.px2sp(175));
						answer_dialog_tv.setMinFontSize(DisplayUtil.px2sp(30));
						answer_dialog_tv.setText(teacherAnswer.content);

						dialog.setContentView(answerDialog);
						dialog.show();
					} else if (teacherAnswer.attachmentObjects.size() > 0) {
						aquaAttachmentObject attachmentObject = teacherAnswer.attachmentObjects.get(0);
						if (attachmentObject == null || TextUtils.isEmpty(attachmentObject.attachmentType)) {
							return;
						}
						if (attachmentObject.attachmentType.compareTo("vedio") == 0) {
							Intent intent = new Intent(mContext, MyMediaPlayerActivity.class);
							intent.setAction("android.intent.action.com.syterix.picorvideofullscreen.MyMediaPlayerActivity");
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							intent.putExtra("param_skin", "skin_blue");
							intent.putExtra("param_video_type", "video_type_look_back");
							intent.putExtra("param_play_url", attachmentObject.getURL());
							intent.putExtra("param_seek_npt", -1);
							intent.putExtra("param_b_time", -1);
							intent.putExtra("param_e_time", -1);
							intent.putExtra("param_is_play", true);
							intent.putExtra("param_def_resid", -1);
							intent.putExtra("param_is_completion_back", false);
							mContext.startActivity(intent);
						} else if (attachmentObject.attachmentType.compareTo("image") == 0) {
							Intent intent = new Intent(mContext, MyPictureActivity.class);
							intent.setAction("android.intent.action.com.syterix.picorvideofullscreen.MyPictureActivity");
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							intent.putExtra("param_skin", "skin_normal");
							intent.putExtra("param_picture_url", attachmentObject.getURL());
							mContext.startActivity(intent);
						} else if (attachmentObject.attachmentType.compareTo("voice") == 0) {
							String url = attachmentObject.getURL();
							if (!TextUtils.isEmpty(url)) {
								voiceAnswerRoot_rl.setVisibility(View.VISIBLE);
								// The overlay is shown before loading. playPrepared starts
								// playback, and a false return here hides the overlay again.
								if (!AudioPlayer.setDataSource(url, false)) {
									voiceAnswerRoot_rl.setVisibility(View.GONE);
								}
							}
						}

					}
				}
			});
		}
	}

	/**
	 * Shows the 1-based position over the total, e.g. index 2 of 10 pages gives "3/10". With no
	 * pages the counter is hidden and the index resets to 0.
	 */
	private void setPictureBookNumber() {
		Log.info("setPictureBookNumber");
		if (pictureFileData.size() > 0) {
			libPicturBookNumberTip_tv.setVisibility(View.VISIBLE);
			libPicturBookNumberTip_tv.setText(String.valueOf(currentPictureFileIndex + 1) + "/" + pictureFileData.size());
		} else {
			libPicturBookNumberTip_tv.setVisibility(View.GONE);
			currentPictureFileIndex = 0;
		}
	}

	/**
	 * Stores option even when the sheet will not show, picks the prompt text for the action and
	 * work type, and stores deleteCommentTemp for "deleteComment" and "ReShootingVideo". The sheet
	 * animates in only when it is GONE, so a second call while it is open changes the text without
	 * replaying the animation.
	 */
	public void showOptionBottomView(String option, HomeworkAnswer deleteCommentTemp) {
		Log.info("showOptionBottomView");
		boolean isShow = true;
		this.option = option;
		if (option == null || option.length() <= 0) {
			isShow = false;
		} else {
			if (this.option.compareTo("deleteComment") == 0 && deleteCommentTemp != null) {
				deleteComment = deleteCommentTemp;
				if (homeWork != null && homeWork.workType == 0) {
					optionBottomButonTip_tv.setText(mContext.getResources().getString(R.string.nin_shi_fou_que_ding_yao_san_chu_yu_ying));
				} else if (homeWork != null && homeWork.workType == 1) {
					optionBottomButonTip_tv.setText(mContext.getResources().getString(R.string.nin_shi_fou_que_ding_yao_san_chu_shi_ping));
				} else if (homeWork != null && homeWork.workType == 2) {
					optionBottomButonTip_tv.setText(mContext.getResources().getString(R.string.nin_shi_fou_que_ding_yao_san_chu_zhao_pian));
				} else {
					isShow = false;
				}
			} else if (this.option.compareTo("ReShootingVideo") == 0) {
				deleteComment = deleteCommentTemp;
				optionBottomButonTip_tv.setText(mContext.getResources().getString(R.string.nin_shi_fou_que_ding_yao_chong_xin_pai_she_shi_ping));
			} else if (this.option.compareTo("unsubmitHomeWork") == 0) {
				optionBottomButonTip_tv.setText(mContext.getResources().getString(R.string.nin_shi_fou_que_ding_yao_ce_hui_ben_ci_zuo_ye));
			} else {
				isShow = false;
			}
		}
		if (isShow) {
			if (optionBottomViewRoot_ll.getVisibility() == View.GONE && showOptionBottomViewAnim != null) {
				optionBottomViewRoot_ll.startAnimation(showOptionBottomViewAnim);
				optionBottomViewRoot_ll.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Animates the sheet out only when it is visible, so repeated touches on the background do not
	 * restart the animation.
	 */
	private void hideOptionBottomView() {
		Log.info("hideOptionBottomView");
		if (optionBottomViewRoot_ll.getVisibility() == View.VISIBLE && hideOptionBottomViewAnim != null) {
			optionBottomViewRoot_ll.startAnimation(hideOptionBottomViewAnim);
			optionBottomViewRoot_ll.setVisibility(View.GONE);
		}
	}

	/**
	 * Fills and animates in the option sheet only when it is GONE. Video homework gets record,
	 * album and cancel, with options four and five hidden; only this branch stores
	 * deleteCommentTemp. Photo homework gets a grey title line, camera, album and the two graffiti
	 * choices.
	 */
	public void showVideoSelectOptionView(HomeworkAnswer deleteCommentTemp) {
		Log.info("showVideoSelectOptionView");
		if (homeWork.workType == 1) {
			deleteComment = deleteCommentTemp;
			if (pictureBookVideoSelectOptionRoot_ll.getVisibility() == View.GONE && showPictureBookVideoSelectOptionViewAnim != null) {
				pictureBookVideoSelectOptionRoot_ll.startAnimation(showPictureBookVideoSelectOptionViewAnim);
				pictureBookVideoSelectOptionRoot_ll.setVisibility(View.VISIBLE);
				pictureBookVideoSelectOption1_tv.setText(R.string.pai_she_shi_ping);
				pictureBookVideoSelectOption1_tv.setTextColor(Color.BLACK);
				pictureBookVideoSelectOption2_tv.setText(R.string.cong_xiang_ji_zhong_xuan_zhe);
				pictureBookVideoSelectOption3_tv.setText(R.string.qu_xiao);
				pictureBookVideoSelectOption4_tv.setVisibility(View.GONE);
				pictureBookVideoSelectOption5_tv.setVisibility(View.GONE);
			}
		} else if (homeWork.workType == 2) {
			if (pictureBookVideoSelectOptionRoot_ll.getVisibility() == View.GONE && showPictureBookVideoSelectOptionViewAnim != null) {
				pictureBookVideoSelectOptionRoot_ll.startAnimation(showPictureBookVideoSelectOptionViewAnim);
				pictureBookVideoSelectOptionRoot_ll.setVisibility(View.VISIBLE);
				pictureBookVideoSelectOption1_tv.setText("你要选择哪种类型?");
				pictureBookVideoSelectOption1_tv.setTextColor(Color.GRAY);
				pictureBookVideoSelectOption2_tv.setText("拍照");
				pictureBookVideoSelectOption3_tv.setText(R.string.cong_xiang_ji_zhong_xuan_zhe);
				pictureBookVideoSelectOption4_tv.setVisibility(View.VISIBLE);
				pictureBookVideoSelectOption5_tv.setVisibility(View.VISIBLE);
				pictureBookVideoSelectOption4_tv.setText("原题面涂鸦");
				pictureBookVideoSelectOption5_tv.setText("空白页涂鸦");
			}
		}
	}

	/**
	 * Used after every option choice; for work types other than 1 and 2 the sheet is left as it
	 * is.
	 */
	private void hideVideoSelectOptionView() {
		Log.info("hideVideoSelectOptionView");
		if (homeWork.workType == 1) {
			if (pictureBookVideoSelectOptionRoot_ll.getVisibility() == View.VISIBLE && hidePictureBookVideoSelectOptionViewAnim != null) {
				pictureBookVideoSelectOptionRoot_ll.startAnimation(hidePictureBookVideoSelectOptionViewAnim);
				pictureBookVideoSelectOptionRoot_ll.setVisibility(View.GONE);
			}
		} else if (homeWork.workType == 2) {
			if (pictureBookVideoSelectOptionRoot_ll.getVisibility() == View.VISIBLE && hidePictureBookVideoSelectOptionViewAnim != null) {
				pictureBookVideoSelectOptionRoot_ll.startAnimation(hidePictureBookVideoSelectOptionViewAnim);
				pictureBookVideoSelectOptionRoot_ll.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Adds a placeholder answer, stamped with the current aqua time and status "status_recording",
	 * to the current page and redraws the list. This lets the recording appear as a row before
	 * anything is uploaded.
	 */
	private void addRecordingComment() {
		Log.info("addRecordingComment");
		recordingVoiceComment = new HomeworkAnswer(iecsAqua);
		recordingVoiceComment.status = "status_recording";
		recordingVoiceComment.ctime = TimeUtil.aquaCurrentTimeMillis();
		if (currentPictureFileIndex >= 0 && currentPictureFileIndex < pictureFileData.size()) {
			pictureFileData.get(currentPictureFileIndex).commentList.add(recordingVoiceComment);
			if (homeWork != null && homeWork.workType == 0) {
				PictureBookViewPagerAdapter.MyItemView myItemView = pictureBookViewPagerAdapter.getMyItemView(currentPictureFileIndex);
				if (myItemView != null && myItemView.pictureBookVoiceListAdapter != null) {
					myItemView.pictureBookVoiceListAdapter.notifyDataSetChanged();
				}
			} else if (homeWork != null && homeWork.workType == 1) {
			} else if (homeWork != null && homeWork.workType == 2) {
				PictureBookViewPagerAdapter.MyItemView myItemView = pictureBookViewPagerAdapter.getMyItemView(currentPictureFileIndex);
				if (myItemView != null && myItemView.pictureBookPhotoListAdapter != null) {
					myItemView.pictureBookPhotoListAdapter.notifyDataSetChanged();
				}
			}
		}
	}

	/**
	 * Returns without acting unless at least one pending file is non-empty: the voice file needs
	 * fileLength of at least 1, while video and photo need a positive length. It records the
	 * commenter ID and name and attaches each pending file. It then creates the answer in a new
	 * folder under the page's comment root, starts the redraw timer's work and reloads the list at
	 * once.
	 */
	private void uploadComment() {
		Log.info("uploadComment");
		if ((currentVideoFile == null || currentVideoFile.length() <= 0) && ((currentVoiceFile == null || currentVoiceFile.mFile == null || currentVoiceFile.fileLength < 1) && (currentPhotoFile == null || currentPhotoFile.length() <= 0))) {
			return;
		}
		HomeworkAnswer comment = new HomeworkAnswer(iecsAqua);

		JSONObject commentContent = new JSONObject();

		try {
			if (iecsAppUser != null && iecsAppUser.Id != null) {
				commentContent.put(HomeworkAnswer.META_COMMENT_COMMENTER, iecsAppUser.Id);
			}
			if (iecsAppUser != null && iecsAppUser.name != null) {
				commentContent.put(HomeworkAnswer.META_COMMENT_COMMENTER_NAME, iecsAppUser.name);
			}
		} catch (JSONException e) {
			ConfigureLog4J.printStackTrace(e, Log);
		}

		ArrayList<attachmentFile> _fileList = new ArrayList<attachmentFile>();
		if (currentVoiceFile != null && currentVoiceFile.mFile != null && currentVoiceFile.fileLength >= 1) {
			_fileList.add(new attachmentFile(currentVoiceFile.mFile, "voice", currentVoiceFile.fileLength));
		}

		if (currentVideoFile != null) {
			// The video attachment carries its media duration, the voice one its fileLength, and
			// the photo no length.
			_fileList.add(new attachmentFile(currentVideoFile, "vedio", MyMedia.getMediaDuration(currentVideoFile.getAbsolutePath())));
		}

		if (currentPhotoFile != null) {
			_fileList.add(new attachmentFile(currentPhotoFile, "image"));
		}

		String folderPath = null;
		if (currentPictureFileIndex >= 0 && currentPictureFileIndex < pictureFileData.size()) {
			PictureFile pictureFile = pictureFileData.get(currentPictureFileIndex);
			String commentRootFolder = pictureFile.getCommentRootFolder();
			if (commentRootFolder != null && commentRootFolder.length() > 0) {
				// Folder per upload: root + user ID + "_" + aqua time in ms + "/". For example,
				// root "c/", ID "u1" and time 1000 give "c/u1_1000/".
				folderPath = commentRootFolder + iecsAppUser.Id + "_" + TimeUtil.aquaCurrentTimeMillis() + "/";
			}
		}
		// Without a comment root folder nothing is uploaded, and the pending files stay set.
		if (folderPath != null && folderPath.length() > 0) {
			isRefreshListView = true;
			comment.create(folderPath, commentContent, _fileList, new ProgressCallBack<aquaObject>() {
				@Override
				public void progress(int _progress, aquaObject obj) {
					Log.info("ProgressCallBack _progress = " + _progress);
				}
			}, uploadHandler);
			updateCommentList();
		}
	}

	/**
	 * Asks the current page's PictureFile to reload its comments; updateCommentListHandler redraws
	 * when they arrive. The adapter is used without a null check, so this must run only after
	 * setData has built it.
	 */
	public void updateCommentList() {
		Log.info("updateCommentList");
		PictureBookViewPagerAdapter.MyItemView myItemView = pictureBookViewPagerAdapter.getMyItemView(currentPictureFileIndex);
		if (myItemView != null && myItemView.pictureFile != null) {
			myItemView.pictureFile.updateCommentList(updateCommentListHandler);
		}
	}

	// While an upload is running, refreshes the current page's answer list once a second.
	private void refreshMessageDetailList() {

		// The timer is created only once even though changeUIStyle(true) may call this more than
		// once.
		if (refreshMessageDetailListTimer == null) {
			refreshMessageDetailListTimer = new Timer();
			refreshMessageDetailListTimer.schedule(new TimerTask() {

				@Override
				public void run() {
					if (isRefreshListView) {
						// TimerTask runs on the Timer's own thread, so the redraw is posted to the
						// main looper before touching adapters.
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							@Override
							public void run() {
								if (pictureBookViewPagerAdapter != null) {
									PictureBookViewPagerAdapter.MyItemView myItemView = pictureBookViewPagerAdapter.getMyItemView(currentPictureFileIndex);
									if (myItemView != null && homeWork != null) {
										if (homeWork.workType == 0) {
											if (myItemView.pictureBookVoiceListAdapter != null) {
												myItemView.pictureBookVoiceListAdapter.notifyDataSetChanged();
											}
										} else if (homeWork.workType == 1) {
											if (myItemView.pictureBookVideoListAdapter != null) {
												myItemView.pictureBookVideoListAdapter.notifyDataSetChanged();
											}
										} else if (homeWork.workType == 2) {
											if (myItemView.pictureBookPhotoListAdapter != null) {
												myItemView.pictureBookPhotoListAdapter.notifyDataSetChanged();
											}
										}
									}
								}
							}
						});
					}
				}
			}, 1000, 1000);
		}
	}

	/**
	 * After a successful submit, creates a comment with no attachments under the homework's
	 * comments folder. Its text names the user and, when present, the work subject, and it flags
	 * whether the user is a teacher with "1" or "0". It does nothing without homeWork or the user.
	 */
	private void uploadCommentBySubmit() {
		Log.info("uploadCommentBySubmit");

		if (homeWork != null && iecsAppUser != null) {
			String topicID = null;
			String answerID = null;
			if (!TextUtils.isEmpty(homeWork.homework_OID)) {
				topicID = homeWork.homework_OID;
			}
			if (!TextUtils.isEmpty(homeWork.user_work_OID)) {
				answerID = homeWork.user_work_OID;
			}

			Comment comment = new Comment(unionLogin, iecsAqua, topicID, answerID);
			JSONObject commentContent = new JSONObject();
			try {
				String _content = "";
				if (!TextUtils.isEmpty(homeWork.workSubject)) {
					_content = iecsAppUser.name + "提交了" + homeWork.workSubject + "作业";
				} else {
					_content = iecsAppUser.name + "提交了作业";
				}
				commentContent.put(Comment.META_COMMENT_CONTENT, _content);
				if (iecsAppUser.Id != null) {
					commentContent.put(Comment.META_COMMENT_COMMENTER, iecsAppUser.Id);
				}
				if (iecsAppUser.name != null) {
					commentContent.put(Comment.META_COMMENT_COMMENTER_NAME, iecsAppUser.name);
				}
				if (iecsAppUser.checkIsTeacher()) {
					commentContent.put(Comment.META_COMMENT_COMMENTER_ISTEACHER, "1");
				} else {
					commentContent.put(Comment.META_COMMENT_COMMENTER_ISTEACHER, "0");
				}
			} catch (JSONException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}

			String folderPath = iecsAppUser.Id + "_" + TimeUtil.aquaCurrentTimeMillis() + "/";
			// The path is HomeWorksRootFolder + workID + "/" + userObjectID + "/comments/",
			// followed by the per-comment user_time folder built above.
			String commentRootFolder = TopicworkDefaultValue.HomeWorksRootFolder + homeWork.workID + "/" + homeWork.userObjectID + "/" + "comments/";
			folderPath = commentRootFolder + folderPath;
			InitLibPictureBook.mainInterface.showRotatingLoadingLayout();
			comment.create(folderPath, commentContent, new ArrayList<attachmentFile>(), new ProgressCallBack<aquaObject>() {
				@Override
				public void progress(int _progress, aquaObject obj) {
					Log.info("progress _progress=" + _progress);
				}
			}, uploadCommentBySubmitHandler);
		}
	}

	/**
	 * Deletes the file at recorder path + videoName if it exists, and leaves currentVideoFile
	 * pointing at that path. It returns quietly when the recorder, the path or the name is
	 * missing.
	 */
	private void deleteVideoFile() {
		if (mVCRecorderView == null) {
			return;
		}
		String videoPath = mVCRecorderView.getRecorderPath();
		if (videoPath == null || videoPath.length() <= 0) {
			return;
		}
		if (videoName == null || videoName.length() <= 0) {
			return;
		}
		currentVideoFile = new File(videoPath + videoName);
		if (currentVideoFile != null && currentVideoFile.exists()) {
			currentVideoFile.delete();
		}
	}

	/**
	 * Goes back one layer at a time. An open recorder is stopped and the portrait page is
	 * restored; else an open voice-answer overlay is hidden. Only then is a pending recall ID
	 * passed to the previous page and the manager asked to go back after a 300 ms pause.
	 */
	public void back() {
		if (myCameraRoot_rl.getVisibility() == View.VISIBLE) {
			Activity act = getActivity();
			if (act != null && act.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
				act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}

			pictureBookPageRoot_rl.setVisibility(View.VISIBLE);
			myCameraRoot_rl.setVisibility(View.INVISIBLE);

			mVCRecorderView.stopRecordVCR(null);
			mVCRecorderView.setVisibility(View.INVISIBLE);
			retakeButton_tv.setVisibility(View.INVISIBLE);
			saveButton_tv.setVisibility(View.INVISIBLE);
			stopCameraButton_iv.setVisibility(View.INVISIBLE);
			libPictureBookAdvanceCameraViewImg_fl.setVisibility(View.INVISIBLE);
			startCameraButton_iv.setVisibility(View.VISIBLE);
			switchFrontAndRearCameraButton_iv.setVisibility(View.VISIBLE);
			return;
		}
		if (voiceAnswerRoot_rl.getVisibility() == View.VISIBLE) {
			voiceAnswerRoot_rl.setVisibility(View.GONE);
			return;
		}

		if (!TextUtils.isEmpty(recallCommentObjectID)) {
			SingleActivityPage page = manager.getPrevPageLink();
			if (page != null) {
				JSONObject param = page.getPageParameter();
				if (param == null)
					param = new JSONObject();
				try {
					param.put(RECALL_COMMENT_OBJECT_ID_KEY, recallCommentObjectID);
				} catch (JSONException e) {
					ConfigureLog4J.printStackTrace(e, Log);
				}
				page.setPageParameter(param);
			}
		}
		try {
			Thread.sleep(300);
		} catch (InterruptedException e) {
			ConfigureLog4J.printStackTrace(e, Log);
		}

		manager.back();
	}

	/**
	 * Runs when this page becomes current again. It re-registers the global audio and camera
	 * listeners and hides the pager until the comment list reloads. If already portrait it
	 * refreshes now; otherwise it requests portrait and leaves the refresh to
	 * onConfigurationChanged. Finally it resumes the top voice at the saved position, or from 0.
	 */
	@Override
	public void backOpen() {
		super.backOpen();
		Log.info("backOpen");
		AudioPlayer.setContext(mContext);
		AudioPlayer.setUserCallbackFunc(iPlayCallBack);
		MyUseCamera.setMyUseCameraResultInterfaceListener(myUseCameraResultInterface);
		isBackOpen = true;

		pictureBook_vp.setVisibility(View.GONE);

		Activity act = getActivity();
		if (act != null) {
			if (act.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT || act.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT) {
				isBackOpen = false;
				changeNoteStyle();
				updateCommentList();
			} else {
				act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
			act.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		if (manager != null) {
			SingleActivityPage page = manager.getCurrentPageLink();
			if (page != null) {
				JSONObject pageParameter = page.getPageParameter();
				try {
					if (pageParameter.has(PARAM_PROBLEM_VOICE_NPT) && !pageParameter.isNull(PARAM_PROBLEM_VOICE_NPT)) {
						paramProblemVoiceNpt = pageParameter.getInt(PARAM_PROBLEM_VOICE_NPT);
					}
				} catch (Exception e) {
					ConfigureLog4J.printStackTrace(e, Log);
				}
			}
		}
		PictureBookViewPagerAdapter.MyItemView myItemView = pictureBookViewPagerAdapter.getMyItemView(currentPictureFileIndex);
		if (myItemView != null) {
			if (paramProblemVoiceNpt >= 0) {
				pictureBookViewPagerAdapter.playTopVoice(myItemView, paramProblemVoiceNpt);
				paramProblemVoiceNpt = -1;
			} else {
				pictureBookViewPagerAdapter.playTopVoice(myItemView, 0);
			}
		}

	}

	/**
	 * Pauses the top voice and shows its paused icon, then writes the current playback position
	 * under PARAM_PROBLEM_VOICE_NPT. onCreateView and backOpen read that key to resume playback.
	 */
	public void saveCurrentPageParam() {
		Log.info("saveCurrentPageParam");
		if (pictureBookViewPagerAdapter != null && pictureBookViewPagerAdapter.playingTopVoiceView != null) {
			if (AudioPlayer.pause()) {
				pictureBookViewPagerAdapter.playingTopVoiceView.setImageResource(R.drawable.pbvp_voice_pause_bg);
			}
		}
		if (manager != null) {
			SingleActivityPage page = manager.getCurrentPageLink();
			if (page != null) {
				JSONObject param = page.getPageParameter();
				if (param == null)
					param = new JSONObject();
				try {
					param.put(PARAM_PROBLEM_VOICE_NPT, AudioPlayer.getCurrentPosition());
				} catch (JSONException e) {
					ConfigureLog4J.printStackTrace(e, Log);
				}
			}
		}
	}

	/**
	 * Completes the refresh that backOpen deferred until the switch back to portrait, provided
	 * pages are loaded and the index is not negative.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Log.info("onConfigurationChanged isBackOpen=" + isBackOpen);
		if (isBackOpen && currentPictureFileIndex >= 0 && pictureFileData.size() > 0) {
			isBackOpen = false;
			changeNoteStyle();
			updateCommentList();
		}
	}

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

	/**
	 * Detaches and stops the shared AudioPlayer so callbacks cannot reach this destroyed page. It
	 * also stops the redraw timer and empties the list the adapter shares.
	 */
	@Override
	public void onDestroy() {
		Log.info("onDestroy");
		InitLibPictureBook.mainInterface.hideSoftKeyboard();
		AudioPlayer.setUserCallbackFunc(null);
		AudioPlayer.stop();
		if (refreshMessageDetailListTimer != null) {
			refreshMessageDetailListTimer.cancel();
			refreshMessageDetailListTimer = null;
		}
		pictureFileData.clear();
		super.onDestroy();
	}

	/**
	 * Relays page swipes into the page state kept by this fragment.
	 */
	private class MyViewPagerChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		/**
		 * Before switching, it stops audio and redraws the previous page's voice list, using the
		 * old index. It then updates the index, note button, counter and answer button, and starts
		 * the new page's top voice from position 0.
		 */
		@Override
		public void onPageSelected(int position) {
			Log.info("MyViewPagerChangeListener onPageSelected position = " + position);
			System.out.print("MyViewPagerChangeListener onPageSelected position = " + position);
			if (pictureBookViewPagerAdapter != null && (currentPictureFileIndex >= 0 && currentPictureFileIndex < pictureFileData.size())) {
				AudioPlayer.stop();
				if (pictureBookViewPagerAdapter != null) {
					pictureBookViewPagerAdapter.stopTopVoiceAnimation();
				}
				if (homeWork != null && homeWork.workType == 0) {
					PictureBookViewPagerAdapter.MyItemView myItemView = pictureBookViewPagerAdapter.getMyItemView(currentPictureFileIndex);
					if (myItemView != null && myItemView.pictureBookVoiceListAdapter != null) {
						myItemView.pictureBookVoiceListAdapter.notifyDataSetChanged();
					}
				}
			}
			currentPictureFileIndex = position;
			changeNoteStyle();
			setPictureBookNumber();
			changeAnswerBtnUI();

			PictureBookViewPagerAdapter.MyItemView myItemView = pictureBookViewPagerAdapter.getMyItemView(currentPictureFileIndex);
			if (myItemView != null) {
				pictureBookViewPagerAdapter.playTopVoice(myItemView, 0);
			}

		}

	}
}
