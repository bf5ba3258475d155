/*
 * Shows a drawing page over either a picture or a blank page, lets the user draw with a brush,
 * rubber and colours, and uploads the drawing as an image comment; it can also play an audio file
 * attached to the picture. onCreateView reads its inputs from the page manager's current page
 * parameters and needs a UnionGlobalData carrying both an aqua and an AppUser, or it backs out
 * before any view is wired. Tool taps flow through setChildMoreOptions, which sets the drawing
 * view's mode, width and colour. Save, clear and quit go through showTipsDialog, which stores the
 * pending action in currentOption. Confirming a save or quit runs uploadComment, whose result
 * arrives on uploadHandler and closes the page through back(). back() reads currentOption to
 * decide between showing the quit prompt and leaving.
 */
package com.syterix.libpicturebook.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.syterix.aqua.ProgressCallBack;
import com.syterix.aqua.appobject.AppUser;
import com.syterix.aqua.aqua;
import com.syterix.aqua.object.aquaObject;
import com.syterix.aqua.object.attachmentFile;
import com.syterix.libImageCache.ImageCache;
import com.syterix.libcontrolscreenpoorhandwriting.ScreenPoorHandwriting;
import com.syterix.libpicturebook.InitLibPictureBook;
import com.syterix.libpicturebook.R;
import com.syterix.libpicturebook.view.ColorSelectView;
import com.syterix.libpicturebook.view.TipsDialog;
import com.syterix.mydatatif.UnionGlobalData;
import com.syterix.mydatatif.aquatif.Comment;
import com.syterix.mydatatopicwork.pictruebook.PictureFile;
import com.syterix.mylibbase.MyToast;
import com.syterix.mylibbase.TimeUtil;
import com.syterix.mylibbase.audio.AudioPlayer;
import com.syterix.mylibbase.audio.IPlayCallBack;
import com.syterix.mylibbase.fontsize.DisplayUtil;
import com.syterix.mylibbase.fontsize.ViewUtils;
import com.syterix.mylibpagemanager.ActivityPageManager;
import com.syterix.mylibpagemanager.SingleActivityPage;
import com.syterix.mylibpagemanager.SingleActivityPageManager;
import com.syterix.mylibpagemanager.lib.MyFragment;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The caller passes inputs as page parameters under the PARAM_ keys below and "unionGlobalData";
 * several values are stored as Java objects inside the JSONObject and cast back here, so they must
 * be those exact types.
 */
public class GraffitiPage extends MyFragment {
	private static Logger Log = Logger.getLogger(GraffitiPage.class);
	/**
	 * Taken from the container in onCreateView; used for the audio player, DisplayUtil and every
	 * TipsDialog.
	 */
	private Context mContext = null;
	/**
	 * Looked up by InitLibPictureBook.activityName; it supplies the page parameters and performs
	 * every navigation back from this page.
	 */
	private SingleActivityPageManager manager = null;
	/**
	 * Only SKIN_GREEN is compared anywhere; any other value, SKIN_ORANGE included, falls to the
	 * non-green drawables and no language array for the dialog.
	 */
	public static final String PARAM_SKIN = "param_skin";
	public static final String SKIN_GREEN = "skin_green";
	public static final String SKIN_ORANGE = "skin_orange";
	private String paramSkin = SKIN_GREEN;
	/**
	 * Its value must be a PictureFile object; it supplies the image URL, the audio file and the
	 * comment root folder.
	 */
	public static final String PARAM_PICTURE_FILE = "param_picture_file";
	private PictureFile pictureFile = null;
	/**
	 * Its value must be a ScreenPoorHandwritingMode instance, not its name as a string, because it
	 * is cast directly.
	 */
	public static final String PARAM_SCREENPOORHANDWRITING_MODE = "param_screenPoorHandwriting_mode";
	/**
	 * Start position handed to AudioPlayer.setDataSource on the first load only;
	 * problemVoiceSetDataSource resets it to -1 after using it.
	 */
	public static final String PARAM_PROBLEM_VOICE_NPT = "param_problem_voice_npt";
	/**
	 * pictureFileUrl loads pictureFile's image and allows the audio button; blankPage clears the
	 * image and hides that button.
	 */
	public enum ScreenPoorHandwritingMode {
		pictureFileUrl,
		blankPage,
	}

	/**
	 * Pending action of the confirm dialog; read by the dialog buttons, by uploadHandler after an
	 * upload and by back() to skip the quit prompt.
	 */
	private enum Option {
		none,
		save,
		delete,
		quitEdit,
	}
	
	/**
	 * Stays blankPage when the parameter is missing or JSON null.
	 */
	private ScreenPoorHandwritingMode mode = ScreenPoorHandwritingMode.blankPage;
	private Option currentOption = Option.none;
	/**
	 * Drawing view that owns the strokes, the undo and redo steps, the edit flag, the rubber
	 * switch and the scale/drag switch.
	 */
	private ScreenPoorHandwriting pictureFileImage_sph = null;
	
	private ImageView graffitiPageBack_iv = null;//返回按钮
	private RelativeLayout maRoot_rl = null;//更多操作
	private ImageView maBianBtn_iv = null;//编按钮
	private HorizontalScrollView maAction_hsv = null;//更多操作
	private ImageView maMoveBtn_iv = null;//移动按钮
	private LinearLayout maBrushBtn_ll = null;//笔触按钮
	private ImageView maBrushBtn_iv = null;//笔触按钮
	private LinearLayout maRubberBtn_ll = null;//橡皮按钮
	private ImageView maRubberBtn_iv = null;//橡皮按钮
	private ImageView maColorBtn_iv = null;//颜色按钮
	private ImageView maNextBtn_iv = null;//重做按钮
	private ImageView maPrevBtn_iv = null;//撤销按钮
	private ImageView maSaveBtn_iv = null;//保存按钮
	private ImageView maDeleteBtn_iv = null;//删除按钮
	private LinearLayout maBrushCuXiSelect_ll = null;//笔触粗细
	private ImageView maBrushCuXiSelect1_iv = null;//笔触粗细
	private ImageView maBrushCuXiSelect2_iv = null;//笔触粗细
	private ImageView maBrushCuXiSelect3_iv = null;//笔触粗细
	private LinearLayout maRubberCuXiSelect_ll = null;//橡皮粗细
	private ImageView maRubberCuXiSelect1_iv = null;//橡皮粗细
	private ImageView maRubberCuXiSelect2_iv = null;//橡皮粗细
	private ImageView maRubberCuXiSelect3_iv = null;//橡皮粗细
	private ColorSelectView colorSelectView = null;//选色板
	private ImageView problemVoiceBtn_iv = null;//问题音频
	private TipsDialog tipsDialog = null;//提示框
	
	/**
	 * These three are set in onCreateView; the page is only initialised when both the aqua and the
	 * user come out non-null.
	 */
	UnionGlobalData unionGlobalData = null;
	aqua iecsAqua = null;
	AppUser iecsAppUser = null;
	/**
	 * -1 means no start position was given, so playback starts at 0.
	 */
	private int paramProblemVoiceNpt = -1;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.info("onCreate");
		super.onCreateView(inflater, container, savedInstanceState);
		// The container supplies the context, so this fragment expects a non-null container.
		mContext = container.getContext();
		// AudioPlayer is used through static members, so this page registers its own callback here
		// and onDestroy removes it again.
		AudioPlayer.setContext(mContext);
		AudioPlayer.setUserCallbackFunc(iPlayCallBack);
		manager = ActivityPageManager.getSingleActivityPageManagerByName(InitLibPictureBook.activityName);
		if(manager != null){
			SingleActivityPage page = manager.getCurrentPageLink();
			if(page != null){
				JSONObject dataJson = page.getPageParameter();
				if(dataJson != null){
					// All keys share one try block, so a JSONException on one key skips the keys
					// read after it and leaves them at their defaults.
					try {
						// Each key is checked with has and isNull, so a missing or JSON-null value
						// keeps the field's default.
						if(dataJson.has(PARAM_SKIN)
								&& !dataJson.isNull(PARAM_SKIN)){
							paramSkin = dataJson.getString(PARAM_SKIN);
						}
						if(dataJson.has(PARAM_PICTURE_FILE)
								&& !dataJson.isNull(PARAM_PICTURE_FILE)){
							pictureFile = (PictureFile) dataJson.get(PARAM_PICTURE_FILE);
						}
						if(dataJson.has(PARAM_SCREENPOORHANDWRITING_MODE)
								&& !dataJson.isNull(PARAM_SCREENPOORHANDWRITING_MODE)){
							mode = (ScreenPoorHandwritingMode) dataJson.get(PARAM_SCREENPOORHANDWRITING_MODE);
						}
						if (dataJson.has("unionGlobalData")
								&& !dataJson.isNull("unionGlobalData")){
							unionGlobalData = (UnionGlobalData)dataJson.get("unionGlobalData");
						}
						if (dataJson.has(PARAM_PROBLEM_VOICE_NPT)
								&& !dataJson.isNull(PARAM_PROBLEM_VOICE_NPT)){
							paramProblemVoiceNpt = dataJson.getInt(PARAM_PROBLEM_VOICE_NPT);
						}
					} catch (JSONException e) {
						ConfigureLog4J.printStackTrace(e, Log);
					}
				}
			}
		}
		// Inflated before the checks so a view is returned even when the page backs out straight
		// away.
		View view = inflater.inflate(R.layout.lpb_graffiti_page, container, false);
		if(unionGlobalData != null){
			iecsAppUser = unionGlobalData.getIecsAquaUser();
			iecsAqua = unionGlobalData.getIecsAqua();
			// Order matters: init binds every view field, changeScreenOrientation may call
			// changeUISize, which uses those fields, and the last two calls use the drawing view
			// and the audio button.
			if(iecsAqua != null && iecsAppUser != null){
				init(view);
				changeScreenOrientation();
				setScreenPoorHandwritingData();
				problemVoiceSetDataSource();
			}else{
				// Leaves without wiring any listener; the inflated view is still returned.
				manager.back();
			}
		}else{
			manager.back();
		}
		
		return view;
	}

	private void init(View view){//初始化控件
		Log.info("init");
		FrameLayout graffitiPageRoot_fl = (FrameLayout) view.findViewById(R.id.lpb_graffitiPageRoot_fl);
		// Consumes every touch on the root so taps never reach views lying underneath this page.
		graffitiPageRoot_fl.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {				
				return true;
			}
		});
		graffitiPageBack_iv = (ImageView) view.findViewById(R.id.lpb_gp_graffitiPageBack_iv);
		// Goes through back(), so unsaved edits raise the quit prompt instead of leaving at once.
		graffitiPageBack_iv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				back();
			}
		});
		pictureFileImage_sph = (ScreenPoorHandwriting) view.findViewById(R.id.lpb_gp_pictureFileImage_sph);
		maRoot_rl = (RelativeLayout) view.findViewById(R.id.lpb_gp_maRoot_rl);
		maBianBtn_iv = (ImageView) view.findViewById(R.id.lpb_gp_maBianBtn_iv);
		// Toggles the tool bar by its visibility; showing it also switches the view into brush
		// drawing.
		maBianBtn_iv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(isMoreOptionViewShow()){
					hideMoreOptionView();
				}else{
					showMoreOptionView();
				}
			}
		});
		maAction_hsv = (HorizontalScrollView) view.findViewById(R.id.lpb_gp_maAction_hsv);
		maMoveBtn_iv = (ImageView) view.findViewById(R.id.lpb_gp_maMoveBtn_iv);//移动按钮
		// Switches between moving/zooming the picture and drawing; open pickers are closed first
		// so at most one panel stays visible.
		maMoveBtn_iv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				maBrushCuXiSelect_ll.setVisibility(View.GONE);
				maRubberCuXiSelect_ll.setVisibility(View.GONE);
				colorSelectView.hide();
				// Turning moving off returns to brush icons and mark mode, keeping whatever brush
				// width and rubber state the view already had; turning it on only lets the view
				// scale and drag.
				if(pictureFileImage_sph.getCanScaleAndDrag()){
					MyToast.show("禁用了移动或缩放功能", Toast.LENGTH_LONG);
					maMoveBtn_iv.setImageResource(R.drawable.lpb_gp_move_btn_bg);
					maBrushBtn_iv.setImageResource(R.drawable.lpb_gp_brush_btn_bg_s);
					maRubberBtn_iv.setImageResource(R.drawable.lpb_gp_rubber_btn_bg);
					pictureFileImage_sph.setCanScaleAndDrag(false);
					pictureFileImage_sph.setMark(true);
				}else{
					MyToast.show("启用了移动或缩放功能", Toast.LENGTH_LONG);
					maMoveBtn_iv.setImageResource(R.drawable.lpb_gp_move_btn_bg_s);
					maBrushBtn_iv.setImageResource(R.drawable.lpb_gp_brush_btn_bg);
					maRubberBtn_iv.setImageResource(R.drawable.lpb_gp_rubber_btn_bg);
					pictureFileImage_sph.setCanScaleAndDrag(true);
				}
			}
		});
		maBrushBtn_ll = (LinearLayout) view.findViewById(R.id.lpb_gp_maBrushBtn_ll);//笔触按钮
		maBrushBtn_iv = (ImageView) view.findViewById(R.id.lpb_gp_maBrushBtn_iv);
		// Only opens or closes the width picker; the brush is actually chosen when a width in the
		// picker is tapped, which calls setChildMoreOptions.
		maBrushBtn_iv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(maBrushCuXiSelect_ll.getVisibility() == View.VISIBLE){
					maBrushCuXiSelect_ll.setVisibility(View.GONE);
				}else{
					// Closing the other two panels first keeps only one of brush widths, rubber
					// widths and colours open.
					maRubberCuXiSelect_ll.setVisibility(View.GONE);
					colorSelectView.hide();
					maBrushCuXiSelect_ll.setVisibility(View.VISIBLE);
				}
			}
		});
		maRubberBtn_ll = (LinearLayout) view.findViewById(R.id.lpb_gp_maRubberBtn_ll);//橡皮按钮
		maRubberBtn_iv = (ImageView) view.findViewById(R.id.lpb_gp_maRubberBtn_iv);
		// Same toggle as the brush button, but for the rubber width picker; the rubber is switched
		// on when a width is tapped.
		maRubberBtn_iv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(maRubberCuXiSelect_ll.getVisibility() == View.VISIBLE){
					maRubberCuXiSelect_ll.setVisibility(View.GONE);
				}else{
					maBrushCuXiSelect_ll.setVisibility(View.GONE);
					colorSelectView.hide();
					maRubberCuXiSelect_ll.setVisibility(View.VISIBLE);
				}
			}
		});
		maColorBtn_iv = (ImageView) view.findViewById(R.id.lpb_gp_maColorBtn_iv);
		// The colour panel is anchored to this button when shown; the width pickers are closed
		// first.
		maColorBtn_iv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(colorSelectView.isShow()){
					colorSelectView.hide();
				}else{
					maBrushCuXiSelect_ll.setVisibility(View.GONE);
					maRubberCuXiSelect_ll.setVisibility(View.GONE);
					colorSelectView.show(maColorBtn_iv);
				}
			}
		});
		maNextBtn_iv = (ImageView) view.findViewById(R.id.lpb_gp_maNextBtn_iv);//重做按钮
		// Panels are closed before redo and undo so they never cover the result.
		maNextBtn_iv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				maBrushCuXiSelect_ll.setVisibility(View.GONE);
				maRubberCuXiSelect_ll.setVisibility(View.GONE);
				colorSelectView.hide();
				pictureFileImage_sph.redo();
			}
		});
		maPrevBtn_iv = (ImageView) view.findViewById(R.id.lpb_gp_maPrevBtn_iv);//撤销按钮
		maPrevBtn_iv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				maBrushCuXiSelect_ll.setVisibility(View.GONE);
				maRubberCuXiSelect_ll.setVisibility(View.GONE);
				colorSelectView.hide();
				pictureFileImage_sph.undo();
			}
		});
		maSaveBtn_iv = (ImageView) view.findViewById(R.id.lpb_gp_maSaveBtn_iv);//保存按钮
		// Only asks; the upload starts from the dialog's confirm button.
		maSaveBtn_iv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				maBrushCuXiSelect_ll.setVisibility(View.GONE);
				maRubberCuXiSelect_ll.setVisibility(View.GONE);
				colorSelectView.hide();
				showTipsDialog("是否保存当前涂鸦？", Option.save, "取 消", "确 定");
			}
		});
		maDeleteBtn_iv = (ImageView) view.findViewById(R.id.lpb_gp_maDeleteBtn_iv);//删除按钮
		maDeleteBtn_iv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				maBrushCuXiSelect_ll.setVisibility(View.GONE);
				maRubberCuXiSelect_ll.setVisibility(View.GONE);
				colorSelectView.hide();
				// Delete clears every stroke drawn on the page; the picture itself stays.
				showTipsDialog("是否清除当前涂鸦？", Option.delete, "取 消", "确 定");
			}
		});
		// Widths 20, 10 and 2 go straight to setPaintStrokeWidth; the colour argument -1 is
		// ignored on the brush branch.
		maBrushCuXiSelect_ll = (LinearLayout) view.findViewById(R.id.lpb_gp_maBrushCuXiSelect_ll);//笔触粗细
		maBrushCuXiSelect1_iv = (ImageView) view.findViewById(R.id.lpb_gp_maBrushCuXiSelect1_iv);//笔触粗细
		maBrushCuXiSelect1_iv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setChildMoreOptions(ChildMoreOptions.brush, 20, -1);
			}
		});
		maBrushCuXiSelect2_iv = (ImageView) view.findViewById(R.id.lpb_gp_maBrushCuXiSelect2_iv);//笔触粗细
		maBrushCuXiSelect2_iv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setChildMoreOptions(ChildMoreOptions.brush, 10, -1);
			}
		});
		maBrushCuXiSelect3_iv = (ImageView) view.findViewById(R.id.lpb_gp_maBrushCuXiSelect3_iv);//笔触粗细
		maBrushCuXiSelect3_iv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setChildMoreOptions(ChildMoreOptions.brush, 2, -1);
			}
		});
		// Rubber widths are 30, 20 and 10, passed the same way with the colour argument ignored.
		maRubberCuXiSelect_ll = (LinearLayout) view.findViewById(R.id.lpb_gp_maRubberCuXiSelect_ll);//橡皮粗细
		maRubberCuXiSelect1_iv = (ImageView) view.findViewById(R.id.lpb_gp_maRubberCuXiSelect1_iv);//橡皮粗细
		maRubberCuXiSelect1_iv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setChildMoreOptions(ChildMoreOptions.rubber, 30, -1);
			}
		});
		maRubberCuXiSelect2_iv = (ImageView) view.findViewById(R.id.lpb_gp_maRubberCuXiSelect2_iv);//橡皮粗细
		maRubberCuXiSelect2_iv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setChildMoreOptions(ChildMoreOptions.rubber, 20, -1);
			}
		});
		maRubberCuXiSelect3_iv = (ImageView) view.findViewById(R.id.lpb_gp_maRubberCuXiSelect3_iv);//橡皮粗细
		maRubberCuXiSelect3_iv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setChildMoreOptions(ChildMoreOptions.rubber, 10, -1);
			}
		});
		colorSelectView = (ColorSelectView) view.findViewById(R.id.lpb_gp_colorSelectView_csv);
		// The width argument -1 is ignored on the colour branch, so choosing a colour keeps the
		// current tool and width.
		colorSelectView.setOnClickListener(new ColorSelectView.OnClickListener() {
			@Override
			public void selectColorClick(int _color) {
				setChildMoreOptions(ChildMoreOptions.color, -1, _color);
			}
		});

		problemVoiceBtn_iv=(ImageView) view.findViewById(R.id.lpb_gp_problemVoiceBtn_iv);
		ViewUtils.setViewLayoutParams(problemVoiceBtn_iv, 83, 83, new float[]{0f, 0f, 30f, 27f});
		// Three cases: playing pauses, paused resumes, and anything else (no player, stopped,
		// finished or failed) reloads the source, after which playPrepared starts playback.
		problemVoiceBtn_iv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(AudioPlayer.mMediaPlayer != null
						&& AudioPlayer.mediaPlayerStatus == AudioPlayer.STATUS_STARTED){
					if(AudioPlayer.pause()){
						problemVoiceBtn_iv.setImageResource(R.drawable.pbvp_voice_pause_bg);
					}
				}else if(AudioPlayer.mMediaPlayer != null
						&& AudioPlayer.mediaPlayerStatus == AudioPlayer.STATUS_PAUSED){
					if(AudioPlayer.play()){
						problemVoiceBtn_iv.setImageResource(R.drawable.pbvp_voice_play_bg);
						// The play drawable is an AnimationDrawable, so it must be started
						// explicitly to animate after every image change.
						AnimationDrawable ad = (AnimationDrawable)problemVoiceBtn_iv.getDrawable();
						ad.start();
					}
				}else{
					problemVoiceSetDataSource();
				}
			}
		});
	}

	/**
	 * Sets up the attached audio; the button is visible only in pictureFileUrl mode with a
	 * non-null audio file.
	 */
	private void problemVoiceSetDataSource() {
		Log.info("problemVoiceSetDataSource paramProblemVoiceNpt="+paramProblemVoiceNpt);

		if(mode!=null &&
				mode == ScreenPoorHandwritingMode.pictureFileUrl
				&& pictureFile != null
				&& pictureFile.audioFile!=null) {
			problemVoiceBtn_iv.setVisibility(View.VISIBLE);
			String audioUrl = pictureFile.audioFile.getURL();

			// With an empty URL the button stays visible but nothing is loaded, so a tap lands
			// here again.
			if(!TextUtils.isEmpty(audioUrl)){
				// Stops any current playback first so the player can take the new source.
				AudioPlayer.stop();
				// The start position applies once: a value of 5000 loads at 5000 and is then reset
				// to -1, so a later reload after a finish starts at 0.
				if(paramProblemVoiceNpt >=0){
					AudioPlayer.setDataSource(audioUrl, false, paramProblemVoiceNpt);
					paramProblemVoiceNpt = -1;
				}else {
					AudioPlayer.setDataSource(audioUrl, false, 0);
				}
			}
			
		}else {
			problemVoiceBtn_iv.setVisibility(View.GONE);
		}
	}

	/**
	 * Playback starts from playPrepared, never from setDataSource itself; finish and error stop
	 * the player, which sends the next tap to the reload branch.
	 */
	private IPlayCallBack iPlayCallBack = new IPlayCallBack() {
		@Override
		public void playPrepared(MediaPlayer mp) {
			Log.debug("playPrepared");
			if(AudioPlayer.play()){
				problemVoiceBtn_iv.setImageResource(R.drawable.pbvp_voice_play_bg);
				AnimationDrawable ad = (AnimationDrawable)problemVoiceBtn_iv.getDrawable();
				ad.start();
			}
		}

		@Override
		public void playFinish(MediaPlayer mp) {
			Log.debug("playFinish");
			AudioPlayer.stop();
			problemVoiceBtn_iv.setImageResource(R.drawable.pbvp_voice_play_bg3);
		}

		@Override
		public void playError(MediaPlayer mp, int what, int extra, String msg) {
			Log.debug("playError");
			AudioPlayer.stop();
			problemVoiceBtn_iv.setImageResource(R.drawable.pbvp_voice_play_bg3);
		}
	};

	/**
	 * Forces fullscreen landscape and sizes the controls for it.
	 */
	private void changeScreenOrientation(){//改变屏幕方向
		Log.info("changeScreenOrientation");
		// DisplayUtil is constructed with 1136 by 640 before any widthpx2px or heightpx2px call on
		// this page; the object itself is not kept.
		new DisplayUtil(mContext, 1136, 640);
		Activity activity = this.getActivity();
		if(activity != null){
			activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
			// If landscape is not yet requested, requesting it triggers a configuration change and
			// onConfigurationChanged resizes; if it already is, no change will come, so the resize
			// runs here.
			if(activity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
					&& activity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE){
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}else{
				changeUISize();
			}
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Log.info("onConfigurationChanged");
		if(manager != null){
			SingleActivityPage page = manager.getCurrentPageLink();
			if(page != null && page.getPageName() != null){
				String fragmentPage = page.getPageName();
				if(fragmentPage != null
						&& fragmentPage.length() > 0
						&& fragmentPage.compareTo(GraffitiPage.class.getName()) == 0){
					changeUISize();
				}
			}
		}
	}
	
	/**
	 * Every size is given for the 1136 by 640 layout and converted, widths with widthpx2px and
	 * heights with heightpx2px; the colour panel resizes itself first.
	 */
	private void changeUISize(){
		Log.info("changeUISize");
		colorSelectView.changeUISize();
		
		FrameLayout.LayoutParams graffitiPageBack_ivLp = (FrameLayout.LayoutParams) graffitiPageBack_iv.getLayoutParams();
		graffitiPageBack_ivLp.width = (int) DisplayUtil.widthpx2px(96f);
		graffitiPageBack_ivLp.height = (int) DisplayUtil.heightpx2px(96f);
		graffitiPageBack_iv.setLayoutParams(graffitiPageBack_ivLp);
		
		FrameLayout.LayoutParams maRoot_rlLp = (FrameLayout.LayoutParams) maRoot_rl.getLayoutParams();
		maRoot_rlLp.bottomMargin = (int) DisplayUtil.heightpx2px(10f);
		maRoot_rl.setLayoutParams(maRoot_rlLp);
		maRoot_rl.setPadding((int) DisplayUtil.widthpx2px(11f), 0, (int) DisplayUtil.widthpx2px(28f), 0);
		
		// Sets the edit button to its collapsed size of 82 with no margin; showMoreOptionView
		// enlarges it to 104 with a right margin of 16.
		RelativeLayout.LayoutParams maBianBtn_ivLp = (RelativeLayout.LayoutParams) maBianBtn_iv.getLayoutParams();
		maBianBtn_ivLp.width = (int) DisplayUtil.widthpx2px(82f);
		maBianBtn_ivLp.height = (int) DisplayUtil.heightpx2px(82f);
		maBianBtn_ivLp.rightMargin = 0;
		maBianBtn_iv.setLayoutParams(maBianBtn_ivLp);
		
		LinearLayout.LayoutParams maMoveBtn_ivLp = (LinearLayout.LayoutParams) maMoveBtn_iv.getLayoutParams();
		maMoveBtn_ivLp.width = (int) DisplayUtil.widthpx2px(82f);
		maMoveBtn_ivLp.height = (int) DisplayUtil.heightpx2px(82f);
		maMoveBtn_ivLp.rightMargin = (int) DisplayUtil.widthpx2px(16f);
		maMoveBtn_iv.setLayoutParams(maMoveBtn_ivLp);
		
		// The brush and rubber groups get the 16 spacing on their LinearLayout, while their
		// buttons and the three width images inside are sized one by one: 81 by 74, 81 by 73 and
		// 81 by 86.
		LinearLayout.LayoutParams maBrushBtnLp = (LinearLayout.LayoutParams) maBrushBtn_ll.getLayoutParams();
		maBrushBtnLp.rightMargin = (int) DisplayUtil.widthpx2px(16f);
		maBrushBtn_ll.setLayoutParams(maBrushBtnLp);
		LinearLayout.LayoutParams maBrushCuXiSelect3_ivLp = (LinearLayout.LayoutParams) maBrushCuXiSelect3_iv.getLayoutParams();
		maBrushCuXiSelect3_ivLp.width = (int) DisplayUtil.widthpx2px(81f);
		maBrushCuXiSelect3_ivLp.height = (int) DisplayUtil.heightpx2px(74f);
		maBrushCuXiSelect3_iv.setLayoutParams(maBrushCuXiSelect3_ivLp);
		LinearLayout.LayoutParams maBrushCuXiSelect2_ivLp = (LinearLayout.LayoutParams) maBrushCuXiSelect2_iv.getLayoutParams();
		maBrushCuXiSelect2_ivLp.width = (int) DisplayUtil.widthpx2px(81f);
		maBrushCuXiSelect2_ivLp.height = (int) DisplayUtil.heightpx2px(73f);
		maBrushCuXiSelect2_iv.setLayoutParams(maBrushCuXiSelect2_ivLp);
		LinearLayout.LayoutParams maBrushCuXiSelect1_ivLp = (LinearLayout.LayoutParams) maBrushCuXiSelect1_iv.getLayoutParams();
		maBrushCuXiSelect1_ivLp.width = (int) DisplayUtil.widthpx2px(81f);
		maBrushCuXiSelect1_ivLp.height = (int) DisplayUtil.heightpx2px(86f);
		maBrushCuXiSelect1_iv.setLayoutParams(maBrushCuXiSelect1_ivLp);
		LinearLayout.LayoutParams maBrushBtn_ivLp = (LinearLayout.LayoutParams) maBrushBtn_iv.getLayoutParams();
		maBrushBtn_ivLp.width = (int) DisplayUtil.widthpx2px(82f);
		maBrushBtn_ivLp.height = (int) DisplayUtil.heightpx2px(82f);
		maBrushBtn_iv.setLayoutParams(maBrushBtn_ivLp);
		LinearLayout.LayoutParams maRubberBtnLp = (LinearLayout.LayoutParams) maRubberBtn_ll.getLayoutParams();
		maRubberBtnLp.rightMargin = (int) DisplayUtil.widthpx2px(16f);
		maRubberBtn_ll.setLayoutParams(maRubberBtnLp);
		LinearLayout.LayoutParams maRubberCuXiSelect3_ivLp = (LinearLayout.LayoutParams) maRubberCuXiSelect3_iv.getLayoutParams();
		maRubberCuXiSelect3_ivLp.width = (int) DisplayUtil.widthpx2px(81f);
		maRubberCuXiSelect3_ivLp.height = (int) DisplayUtil.heightpx2px(74f);
		maRubberCuXiSelect3_iv.setLayoutParams(maRubberCuXiSelect3_ivLp);
		LinearLayout.LayoutParams maRubberCuXiSelect2_ivLp = (LinearLayout.LayoutParams) maRubberCuXiSelect2_iv.getLayoutParams();
		maRubberCuXiSelect2_ivLp.width = (int) DisplayUtil.widthpx2px(81f);
		maRubberCuXiSelect2_ivLp.height = (int) DisplayUtil.heightpx2px(73f);
		maRubberCuXiSelect2_iv.setLayoutParams(maRubberCuXiSelect2_ivLp);
		LinearLayout.LayoutParams maRubberCuXiSelect1_ivLp = (LinearLayout.LayoutParams) maRubberCuXiSelect1_iv.getLayoutParams();
		maRubberCuXiSelect1_ivLp.width = (int) DisplayUtil.widthpx2px(81f);
		maRubberCuXiSelect1_ivLp.height = (int) DisplayUtil.heightpx2px(86f);
		maRubberCuXiSelect1_iv.setLayoutParams(maRubberCuXiSelect1_ivLp);
		LinearLayout.LayoutParams maRubberBtn_ivLp = (LinearLayout.LayoutParams) maRubberBtn_iv.getLayoutParams();
		maRubberBtn_ivLp.width = (int) DisplayUtil.widthpx2px(82f);
		maRubberBtn_ivLp.height = (int) DisplayUtil.heightpx2px(82f);
		maRubberBtn_iv.setLayoutParams(maRubberBtn_ivLp);
		
		LinearLayout.LayoutParams maColorBtn_ivLp = (LinearLayout.LayoutParams) maColorBtn_iv.getLayoutParams();
		maColorBtn_ivLp.width = (int) DisplayUtil.widthpx2px(82f);
		maColorBtn_ivLp.height = (int) DisplayUtil.heightpx2px(82f);
		maColorBtn_ivLp.rightMargin = (int) DisplayUtil.widthpx2px(16f);
		maColorBtn_iv.setLayoutParams(maColorBtn_ivLp);
		LinearLayout.LayoutParams maNextBtn_ivLp = (LinearLayout.LayoutParams) maNextBtn_iv.getLayoutParams();
		maNextBtn_ivLp.width = (int) DisplayUtil.widthpx2px(82f);
		maNextBtn_ivLp.height = (int) DisplayUtil.heightpx2px(82f);
		maNextBtn_ivLp.rightMargin = (int) DisplayUtil.widthpx2px(16f);
		maNextBtn_iv.setLayoutParams(maNextBtn_ivLp);
		LinearLayout.LayoutParams maPrevBtn_ivLp = (LinearLayout.LayoutParams) maPrevBtn_iv.getLayoutParams();
		maPrevBtn_ivLp.width = (int) DisplayUtil.widthpx2px(82f);
		maPrevBtn_ivLp.height = (int) DisplayUtil.heightpx2px(82f);
		maPrevBtn_ivLp.rightMargin = (int) DisplayUtil.widthpx2px(16f);
		maPrevBtn_iv.setLayoutParams(maPrevBtn_ivLp);
		LinearLayout.LayoutParams maSaveBtn_ivLp = (LinearLayout.LayoutParams) maSaveBtn_iv.getLayoutParams();
		maSaveBtn_ivLp.width = (int) DisplayUtil.widthpx2px(82f);
		maSaveBtn_ivLp.height = (int) DisplayUtil.heightpx2px(82f);
		maSaveBtn_ivLp.rightMargin = 0;
		maSaveBtn_iv.setLayoutParams(maSaveBtn_ivLp);
		LinearLayout.LayoutParams maDeleteBtn_ivLp = (LinearLayout.LayoutParams) maDeleteBtn_iv.getLayoutParams();
		maDeleteBtn_ivLp.width = (int) DisplayUtil.widthpx2px(82f);
		maDeleteBtn_ivLp.height = (int) DisplayUtil.heightpx2px(82f);
		maDeleteBtn_ivLp.rightMargin = (int) DisplayUtil.widthpx2px(16f);
		maDeleteBtn_iv.setLayoutParams(maDeleteBtn_ivLp);
	}

	/**
	 * Binds the image under the drawing; a null pictureFile in pictureFileUrl mode leaves the view
	 * as inflated.
	 */
	private void setScreenPoorHandwritingData(){//绑定ImageView的数据源
		Log.info("setScreenPoorHandwritingData");
		if(mode == ScreenPoorHandwritingMode.blankPage){//空的
			pictureFileImage_sph.setImageBitmap(null);
		}else if(mode == ScreenPoorHandwritingMode.pictureFileUrl){//绑定图片数据源
			if(pictureFile != null){
				// ImageCache loads the URL into the view; the strokes are drawn on top of whatever
				// image it shows.
				ImageCache.displayImage(pictureFile.getURL(), pictureFileImage_sph, 0);
			}
		}
	}

	/**
	 * Opening the bar always resets to the brush with width 2, so the last brush width and any
	 * rubber choice are dropped; the colour is not touched.
	 */
	private void showMoreOptionView(){//显示附加操作
		Log.info("showMoreOptionView");
		maMoveBtn_iv.setImageResource(R.drawable.lpb_gp_move_btn_bg);
		maBrushBtn_iv.setImageResource(R.drawable.lpb_gp_brush_btn_bg_s);
		maRubberBtn_iv.setImageResource(R.drawable.lpb_gp_rubber_btn_bg);
		pictureFileImage_sph.setMark(true);
		setChildMoreOptions(ChildMoreOptions.brush, 2, -1);
		RelativeLayout.LayoutParams maBianBtn_ivLp = (RelativeLayout.LayoutParams) maBianBtn_iv.getLayoutParams();
		maBianBtn_ivLp.width = (int) DisplayUtil.widthpx2px(104f);
		maBianBtn_ivLp.height = (int) DisplayUtil.heightpx2px(104f);
		maBianBtn_ivLp.rightMargin = (int) DisplayUtil.widthpx2px(16f);
		maBianBtn_iv.setLayoutParams(maBianBtn_ivLp);
		// The green skin gets its own expanded edit button image; every other skin value uses the
		// default one.
		if(!TextUtils.isEmpty(paramSkin)
				&& paramSkin.compareTo(SKIN_GREEN) == 0){
			maBianBtn_iv.setImageResource(R.drawable.lpb_gp_bian_btn_bg2_gre);
		}else{
			maBianBtn_iv.setImageResource(R.drawable.lpb_gp_bian_btn_bg2);
		}
		
		// The bar gets a bottom padding of 11 (height-scaled) while shown; hideMoreOptionView sets
		// it back to 0.
		int maActionPaddingBottom = (int) DisplayUtil.heightpx2px(11f);
		maAction_hsv.setPadding(0, 0, 0, maActionPaddingBottom);
		maAction_hsv.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Turns off mark mode, closes every panel and shrinks the edit button back to 82; the
	 * scale/drag switch is left as it was.
	 */
	private void hideMoreOptionView(){//隐藏附加操作
		Log.info("hideMoreOptionView");
		pictureFileImage_sph.setMark(false);
		maBrushCuXiSelect_ll.setVisibility(View.GONE);
		maRubberCuXiSelect_ll.setVisibility(View.GONE);
		colorSelectView.hide();
		RelativeLayout.LayoutParams maBianBtn_ivLp = (RelativeLayout.LayoutParams) maBianBtn_iv.getLayoutParams();
		maBianBtn_ivLp.width = (int) DisplayUtil.widthpx2px(82f);
		maBianBtn_ivLp.height = (int) DisplayUtil.heightpx2px(82f);
		maBianBtn_ivLp.rightMargin = 0;
		maBianBtn_iv.setLayoutParams(maBianBtn_ivLp);
		maBianBtn_iv.setImageResource(R.drawable.liw_cwp_ma_bian_btn_bg1);
		maAction_hsv.setPadding(0, 0, 0, 0);
		maAction_hsv.setVisibility(View.GONE);
	}
	
	/**
	 * The quit prompt depends only on the drawing view's edit flag.
	 */
	private boolean isShowQuitEditTipsDlg(){//是否要显示弹出框
		Log.info("isShowQuitEditTipsDlg");
		return pictureFileImage_sph.isEdit();
	}
	
	private boolean isMoreOptionViewShow(){//显示附加按钮是否显示
		boolean ret = maAction_hsv.getVisibility() == View.VISIBLE ? true : false;
		Log.info("isMoreOptionViewShow ret=" + ret);
		return ret;
	}
	
	/**
	 * Records the tool last picked; only setChildMoreOptions reads it.
	 */
	private enum ChildMoreOptions {
		none,
		brush,
		rubber,
		color,
	}
	
	private ChildMoreOptions childMoreOptions = ChildMoreOptions.none;
	/**
	 * Each call turns off scale/drag and turns on mark mode, so picking any width or colour leaves
	 * move mode.
	 */
	private void setChildMoreOptions(ChildMoreOptions _type, int _width, int _color){//设置 画笔 橡皮 选择颜色的动作
		Log.info("setChildMoreOptions _type=" + _type + "; _width=" + _width + "; _color=" + _color);
		childMoreOptions = _type;
		pictureFileImage_sph.setCanScaleAndDrag(false);
		pictureFileImage_sph.setMark(true);
		
		// The width is applied after switching the rubber on or off, so it goes to the tool just
		// chosen; for example rubber width 30 calls useRubber, sets width 30, marks the rubber
		// icon and closes the rubber picker.
		if(childMoreOptions == ChildMoreOptions.brush){
			maMoveBtn_iv.setImageResource(R.drawable.lpb_gp_move_btn_bg);
			maBrushBtn_iv.setImageResource(R.drawable.lpb_gp_brush_btn_bg_s);
			maRubberBtn_iv.setImageResource(R.drawable.lpb_gp_rubber_btn_bg);
			pictureFileImage_sph.removeRubber();
			pictureFileImage_sph.setPaintStrokeWidth(_width);
		}else if(childMoreOptions == ChildMoreOptions.rubber){
			maMoveBtn_iv.setImageResource(R.drawable.lpb_gp_move_btn_bg);
			maBrushBtn_iv.setImageResource(R.drawable.lpb_gp_brush_btn_bg);
			maRubberBtn_iv.setImageResource(R.drawable.lpb_gp_rubber_btn_bg_s);
			pictureFileImage_sph.useRubber();
			pictureFileImage_sph.setPaintStrokeWidth(_width);
		}else if(childMoreOptions == ChildMoreOptions.color){
			pictureFileImage_sph.setPaintColor(_color);
		}
			
		// Closes the panel that produced the choice.
		if(childMoreOptions == ChildMoreOptions.brush){
			maBrushCuXiSelect_ll.setVisibility(View.GONE);
		}else if(childMoreOptions == ChildMoreOptions.rubber){
			maRubberCuXiSelect_ll.setVisibility(View.GONE);
		}else if(childMoreOptions == ChildMoreOptions.color){
			colorSelectView.hide();
		}
	}

	/**
	 * Shows the confirm dialog and records what confirming will do; with empty content only
	 * currentOption changes and no dialog appears.
	 */
	private void showTipsDialog(String _content, Option _option, final String btn1TXT, final String btn2TXT){//弹出提示框
		Log.info("showTipsDialog _content=" + _content 
				+ "; _option=" + _option
				+ "; _btn1TXT=" + btn1TXT
				+ "; _btn2TXT=" + btn2TXT);
		// Set before the dialog exists because its button callbacks read the field, not the
		// argument.
		currentOption = _option;
		if (!TextUtils.isEmpty(_content)){
			// Any dialog still open is hidden and dropped, so at most one is referenced at a time.
			if (tipsDialog != null
					&& tipsDialog.isShowing()){
				tipsDialog.hide();
			}
			tipsDialog = null;
			String[] languageArray = null;
			// For the green skin a three-slot array is passed with only the first slot filled;
			// otherwise the dialog gets null.
			if(!TextUtils.isEmpty(paramSkin)
					&& paramSkin.compareTo(SKIN_GREEN) == 0){
				languageArray = new String[3];
				languageArray[0] = "paramSkin";
			}
			tipsDialog = new TipsDialog(mContext, false, "close_icon_location_right", _content,
					btn1TXT, btn2TXT, languageArray, new TipsDialog.OnClickListener() {
						@Override
						public void closeIconClick() {
							currentOption = Option.none;
							tipsDialog.dismiss();
							tipsDialog = null;
						}
						@Override
						public void button2Click() {
							// Button 2 is the confirm button in every caller. The save prompt and
							// the quit prompt both upload, and the upload result decides whether
							// the page closes; the delete prompt clears the strokes.
							if(!TextUtils.isEmpty(btn2TXT)){
								// currentOption stays save or quitEdit here so uploadHandler can
								// tell which prompt started the upload.
								if(currentOption == Option.save){//保存批注
									uploadComment();
								}else if(currentOption == Option.quitEdit){//退出时保存批注
									uploadComment();
								}else if(currentOption == Option.delete){//清除涂鸦
									// The count is read once before the loop, so with 3 undo steps
									// undo runs exactly 3 times.
									for(int i = pictureFileImage_sph.getCanUndoStepCount(); i > 0; i--){
										pictureFileImage_sph.undo();
									}
									currentOption = Option.none;
								}
							}
							// The dialog closes at once; the upload keeps running and reports to
							// uploadHandler.
							tipsDialog.dismiss();
							tipsDialog = null;
						}
						@Override
						public void button1Click() {
							// Cancel acts only on the quit prompt: back() then sees currentOption
							// equal to quitEdit and leaves without asking again; on the save or
							// clear prompt it just closes.
							if(!TextUtils.isEmpty(btn1TXT)){
								if(currentOption == Option.quitEdit){//退出编辑
									GraffitiPage.this.back();
								}
							}
							tipsDialog.dismiss();
							tipsDialog = null;
						}
					});
			tipsDialog.show();
		}
	}

	/**
	 * Saves the drawing to a file and uploads it as an image comment; if the view returns an empty
	 * path or the folder comes out empty, nothing is uploaded, no loading layout is shown and
	 * uploadHandler is never called.
	 */
	private void uploadComment(){
		Log.info("uploadComment");
		File file = null;
		if(pictureFileImage_sph != null){
			String path = pictureFileImage_sph.saveMarkEdit(null);
			if(!TextUtils.isEmpty(path)){
				file = new File(path);
			}
		}
		if(file != null){
			// The comment uses the same global data and aqua instance that onCreateView checked.
			Comment comment = new Comment(unionGlobalData, iecsAqua);
			JSONObject metadata = new JSONObject();
			try{
				// Commenter id and name are added only when present; the teacher flag is always
				// written, "1" or "0".
				if(iecsAppUser != null
						&& iecsAppUser.Id != null){
					metadata.put(Comment.META_COMMENT_COMMENTER, iecsAppUser.Id);
				}
				if(iecsAppUser != null
						&& iecsAppUser.name != null){
					metadata.put(Comment.META_COMMENT_COMMENTER_NAME, iecsAppUser.name);
				}
				if(iecsAppUser != null
						&& iecsAppUser.checkIsTeacher()){
					metadata.put(Comment.META_COMMENT_COMMENTER_ISTEACHER, "1");
				}else{
					metadata.put(Comment.META_COMMENT_COMMENTER_ISTEACHER, "0");
				}
			}catch (JSONException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
			ArrayList<attachmentFile> files = new ArrayList<attachmentFile>();
			// The single attachment is the saved drawing, typed "image".
			files.add(new attachmentFile(file, "image"));
			String folder = null;
			if (pictureFile != null){
				folder = pictureFile.getCommentRootFolder();
				if (folder != null
						&& folder.length() > 0){
					// Each upload gets its own folder under the root: root "c/", user "u1" and
					// time 42 give "c/u1_42/".
					folder = folder + iecsAppUser.Id + "_" + TimeUtil.aquaCurrentTimeMillis() + "/";
				}
			}
			if (!TextUtils.isEmpty(folder)){
				// Shown before create and hidden by uploadHandler or onPause.
				InitLibPictureBook.mainInterface.showRotatingLoadingLayout();
				comment.create(folder, metadata, files, new ProgressCallBack<aquaObject>() {
					@Override
					public void progress(int _progress, aquaObject _tag) {
						Log.info("ProgressCallBack _progress = " + _progress);
					}
				}, uploadHandler);
			}
		}
	}

	/**
	 * Set in onDestroy so a result arriving afterwards is ignored.
	 */
	private boolean destroyed = false;
	/**
	 * Receives the upload result; what 0 means success and anything else, or a null message, means
	 * failure.
	 */
	private Handler uploadHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message _msg) {
			Log.info("uploadHandler");
			if(destroyed){
				return false;
			}
			// Hidden before either branch so the loading layout never outlives the upload.
			InitLibPictureBook.mainInterface.hiddenRotatingLoadingLayout();
			if(_msg != null
					&& _msg.what == 0){
				// On success currentOption becomes quitEdit first, so back() leaves without the
				// quit prompt after both a save and a quit.
				currentOption = Option.quitEdit;
				back();//退出批注
			}else{
				MyToast.show("保存失败", Toast.LENGTH_LONG);
				if(currentOption == Option.save){//保存批注
					currentOption = Option.none;
				}else if(currentOption == Option.quitEdit){//退出时保存批注
					back();
				}
			}
			return false;
		}
	});
		
	@Override
	public void onResume() {
		Log.info("onResume");
		super.onResume();
	}
	
	/**
	 * Leaves directly when the view reports no edits or when quitting is already under way;
	 * otherwise it asks first.
	 */
	public void back() {//返回
		Log.info("back");
		if(isShowQuitEditTipsDlg()){
			if(currentOption != Option.quitEdit){
				showTipsDialog("您将退出编辑，\n是否保存当前涂鸦？", Option.quitEdit, "取 消", "确 定");
			}else{
				if (manager != null){
					manager.back();
				}
			}
		}else{
			if (manager != null){
				manager.back();
			}
		}
	}
	
	@Override
	public void backOpen() {
		Log.info("backOpen");
		super.backOpen();
	}

	@Override
	public void onPause() {
		Log.info("onPause");
		// Hides the loading layout so it does not stay over the next page while an upload is still
		// running.
		InitLibPictureBook.mainInterface.hiddenRotatingLoadingLayout();
		super.onPause();
	}
	
	@Override
	public void onDestroy() {
		Log.info("onDestroy");
		// The flag is set and queued results dropped first so no upload result reaches views that
		// are being torn down.
		destroyed = true;
		uploadHandler.removeCallbacksAndMessages(null);
		// The callback is removed before stopping, so the static player no longer calls into this
		// page's views.
		AudioPlayer.setUserCallbackFunc(null);//删除播放器回调
		AudioPlayer.stop();
		// Only a dialog still showing is dismissed; the field is left as it is.
		if (tipsDialog != null
				&& tipsDialog.isShowing()){
			tipsDialog.dismiss();
		}
		super.onDestroy();
	}
	
}
