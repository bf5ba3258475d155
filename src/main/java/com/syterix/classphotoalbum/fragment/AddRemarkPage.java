/*
 * Shows a page for adding a text remark, and optionally a recorded voice remark, to one or more
 * photos. onCreateView reads the photo list and a UnionLogin from the current page's JSON
 * parameters. Only when a logged-in user exists does it build and size the views, register the
 * playback callback and check that a first photo is present; otherwise it goes back. Holding the
 * voice button records audio, and releasing it stops recording one second later on a Timer thread,
 * which stores mCommentVoiceFile and sends a result code to a main-thread handler. Completing the
 * page sends everything through the first photo's addDescription; progress updates a TipsToast and
 * the final message goes to upLoadCommentHandler.
 */
package com.syterix.classphotoalbum.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.syterix.aqua.appobject.AppUser;
import com.syterix.aqua.object.attachmentFile;
import com.syterix.classphotoalbum.InitLibClassPhoto;
import com.syterix.classphotoalbum.R;
import com.syterix.classphotoalbum.view.TipsToast;
import com.syterix.dataclassphotoalbum.photo;
import com.syterix.mylibbase.MyToast;
import com.syterix.mylibbase.audio.AudioPlayer;
import com.syterix.mylibbase.audio.IPlayCallBack;
import com.syterix.mylibbase.audio.MyAudioRecord;
import com.syterix.mylibbase.audio.MyAudioRecord.VoiceFile;
import com.syterix.mylibbase.fontsize.DisplayUtil;
import com.syterix.mylibpagemanager.ActivityPageManager;
import com.syterix.mylibpagemanager.SingleActivityPage;
import com.syterix.mylibpagemanager.SingleActivityPageManager;
import com.syterix.mylibpagemanager.lib.MyFragment;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;
import com.syterix.unionlogin.UnionLogin;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * 添加描述页面
 */
public class AddRemarkPage extends MyFragment{
	/**
	 * Key in the page parameter JSON that holds an ArrayList of photo objects. The first entry
	 * receives the description and any further entries are passed along with it.
	 */
	public static final String PARAM_PHOTO_DATA = "param_photo_data";//传递值：照片数据
	
	private static final Logger Log = Logger.getLogger(AddRemarkPage.class);
	
	/**
	 * Found by InitLibClassPhoto.activityName in onCreateView and used both to read the page
	 * parameters and to navigate back; while it is null, back() only dismisses the tips toast.
	 */
	private SingleActivityPageManager manager = null;
    private Context mContext = null;
    
    private ImageView backBtn_iv = null;
    private TextView completeBtn_tv = null;
    private TextView title_tv = null;
    private LinearLayout txtVoiceRemarkRoot_ll = null;
    private TextView txtRemarkLabel_tv = null;
    private EditText txtRemark_et = null;
    private TextView voiceRemarkLabel_tv = null;
    private RelativeLayout voiceRemarkRoot_rl = null;
    private TextView voiceRemarkLength_tv = null;
    private ImageView voiceRemarkPlayTip_iv = null;
    private RelativeLayout voiceBtnRoot_rl = null;
    private Button voiceBtn_bt = null;
    private ImageView voiceTip_iv = null;
    
    //照片数据
 	private ArrayList<photo> photoData = new ArrayList<photo>();
 	
 	//声音播放动画
    private AnimationDrawable voiceSoundAnim = null;
    
	//声音文件
    private VoiceFile mCommentVoiceFile = null; 
    
    /**
     * Created on the first progress update, reused while it is showing, and dismissed by
     * upLoadCommentHandler and back().
     */
    private TipsToast tipsToast = null;
    
    /**
     * Registered with AudioPlayer in onCreateView, so playback started by setDataSource begins
     * only once preparation finishes; finishing or failing both stop the player and the blinking
     * play tip.
     */
    private IPlayCallBack iPlayCallBack = new IPlayCallBack(){
    	@Override
    	public void playPrepared(MediaPlayer mp) {
    		Log.debug("playPrepared");
    		AudioPlayer.play();
    	}

		@Override
		public void playFinish(MediaPlayer mp) {
			Log.debug("playPrepared");
			AudioPlayer.stop();
			stopAnim();
		}

		@Override
		public void playError(MediaPlayer mp, int what, int extra, String url) {
			Log.debug("playPrepared");
			AudioPlayer.stop();
			stopAnim();
		} 	
    };
    
    /**
	 * 校验登录用户
	 */
	UnionLogin unionLogin = null;
	/**
	 * Taken from unionLogin; its name is passed to MyAudioRecord.startRecording, and a null user
	 * sends the page back before any listener is set.
	 */
	AppUser iecsAppUser = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
		Log.info("onCreateView");
		super.onCreateView(inflater, container, savedInstanceState);
		/**
		 * 主界面隐藏旋转菊花窗体
		 */
		InitLibClassPhoto.mainInterface.hiddenRotatingLoadingLayout();
		// The container must be non-null here, as the context is read from it before anything else
		// uses mContext.
		mContext = container.getContext();
		//初始化屏幕尺寸
		new DisplayUtil(mContext, 720, 1280);
		//强制屏幕竖屏
		// 同时设置软键盘弹出时调整窗口大小
		Activity ac = this.getActivity();
		if(ac != null){
			if(ac.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
				ac.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
			// Resizes the window when the keyboard opens so the remark field stays visible;
			// onDestroy switches the mode back to pan.
			ac.getWindow().setSoftInputMode(
			        WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		}
		manager = ActivityPageManager.getSingleActivityPageManagerByName(InitLibClassPhoto.activityName);
		if (manager != null) {
			SingleActivityPage activitypage = manager.getCurrentPageLink();
			if (activitypage != null) {
				JSONObject json = activitypage.getPageParameter();
				if (json != null) {
					try {
						// Both keys are optional; any failed cast lands in the catch, leaving
						// photoData empty or unionLogin null, which later leads to back().
						if (json != null && json.has(PARAM_PHOTO_DATA) && !json.isNull(PARAM_PHOTO_DATA)) {
							// The parameter must be an ArrayList<photo> object put into the JSON
							// directly, not a JSONArray, or the cast throws.
							photoData.addAll((ArrayList<photo>) json.get(PARAM_PHOTO_DATA));
						}
						if(json != null&&json.has("unionLogin")&&!json.isNull("unionLogin")){
							unionLogin = (UnionLogin) json.get("unionLogin");
						}
					} catch (Exception e) {
						ConfigureLog4J.printStackTrace(e, Log);
					}
				}
			}
		}
		
		// The view is inflated and returned even when back() is called below, in which case none
		// of its listeners are set.
		View view = inflater.inflate(R.layout.lcpa_add_remark_page, container,false);
		// init must run before changeUISize, which reads the view fields init assigns.
		if(unionLogin!=null){
			iecsAppUser = unionLogin.getIecsAquaUser();
			if(iecsAppUser!=null){
				//初始化
				init(view);
				
				changeUISize();
				
				AudioPlayer.setContext(mContext);
				AudioPlayer.setUserCallbackFunc(iPlayCallBack);
				
				getData();
				
			}else{//校验登录
				back();
			}
		}else{//校验登录
			back();
		}
		
		return view;
	}
	/**
	 * 获取数据，校验照片是否存在
	 */
	private void getData(){
		Log.info("getData");
		/**
		 * 校验照片是否存在
		 */
		if(photoData.size() > 0){
			// Only the first element is null-checked; it is the photo addDescription is called on.
			photo photodata = photoData.get(0);
			if(photodata == null){
				back();
			}
		}else{
			back();
		}
	}
	
	/**
	 * 开始播放音频动画
	 */
	public void startVoiceSoundAnim(){
		Log.info("startVoiceSoundAnim");
		// Only acts if voiceSoundAnim has been assigned.
		if(this.voiceSoundAnim != null){
			this.voiceSoundAnim.start();
		}
	}

	/**
	 * 停止播放音频动画
	 */
	public void stopVoiceSoundAnim(){
		Log.info("stopVoiceSoundAnim");
		if(this.voiceSoundAnim != null){
			this.voiceSoundAnim.selectDrawable(0);
			if(this.voiceSoundAnim.isRunning()){
				this.voiceSoundAnim.stop();
			}
		}
		// Clearing the field means later start calls do nothing until an animation is assigned
		// again.
		this.voiceSoundAnim = null;
	}
	
	private void init(View view){
	 	Log.info("init");
	 	RelativeLayout pageRoot_rl = (RelativeLayout)view.findViewById(R.id.lcpa_arp_pageRoot_rl);
	 	// Tapping the page background hides the soft keyboard.
	 	pageRoot_rl.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				InitLibClassPhoto.mainInterface.hideSoftKeyboard();
			}
		});
	 	
	 	/**
	     * 返回
	     */
	    backBtn_iv = (ImageView)view.findViewById(R.id.lcpa_arp_backBtn_iv);
	    backBtn_iv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				back();
			}
		});
	    
	    /**
	     * 完成
	     */
	    completeBtn_tv = (TextView)view.findViewById(R.id.lcpa_arp_completeBtn_tv);
	    completeBtn_tv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clickability is switched off for the duration of this handler and switched back
				// on at its end.
				v.setClickable(false);
				if(InitLibClassPhoto.mainInterface != null){
					InitLibClassPhoto.mainInterface.hideSoftKeyboard();
				}
				stopVoiceSoundAnim();
				// Text is required; a voice recording on its own does not pass and only shows a
				// toast.
				String txtRemark = txtRemark_et.getText().toString();
				if(!TextUtils.isEmpty(txtRemark)){
					if(photoData != null && photoData.size() > 0){
						photo photodata = photoData.get(0);
						if(photodata != null){
							ArrayList<photo> mulPhotoData = null;
							// With three photos, index 0 receives the call and mulPhotoData holds
							// indexes 1 and 2; with one photo mulPhotoData stays null.
							if(photoData.size() > 1){
								mulPhotoData = new ArrayList<photo>();
								for(int i = 1;i < photoData.size();i++){
									mulPhotoData.add(photoData.get(i));
								}
							}
							attachmentFile voiceFile = null;
					 		// The voice file is attached, typed "voice", only if it exists on disk
					 		// and its recorded length is at least 1.
					 		if(mCommentVoiceFile != null && mCommentVoiceFile.mFile != null && mCommentVoiceFile.mFile.exists() && mCommentVoiceFile.fileLength >= 1){
					 			voiceFile = new attachmentFile(mCommentVoiceFile.mFile, "voice", mCommentVoiceFile.fileLength);
		        			}
							
							if(InitLibClassPhoto.mainInterface != null){
								// The loading layout shown here is hidden again in
								// upLoadCommentHandler when the result arrives.
								InitLibClassPhoto.mainInterface.showRotatingLoadingLayout();
							}
							photodata.addDescription(mulPhotoData, txtRemark, voiceFile, new photo.progressCallback() {
								@Override
								public void progress(int sucesssCount, int failedCount, final int count) {
									final int successCount = sucesssCount ,failCount = failedCount;
									// Progress is posted to the main looper's queue front, so the
									// toast is updated on the UI thread ahead of other pending
									// messages.
									Handler handler=new Handler(Looper.getMainLooper());
									handler.postAtFrontOfQueue(new Runnable() {
										@Override
										public void run() {
											// For example, count 5, success 2 and fail 1 yields a
											// message reporting five in total, two succeeded and
											// one failed.
											String s = "正在添加注释，请稍后！\n" + "一共有" + count + "个，\n" + "成功"
												+ successCount + "个，\n" + "失败" + failCount + "个。";
											if(tipsToast != null && tipsToast.isShowing()){
												tipsToast.setTip(s);
											}else{
												// A new non-cancelable-flagged tips toast is built
												// only when none is currently showing; otherwise the
												// existing one's text is replaced.
												tipsToast = new TipsToast(mContext, false , s, null);
												tipsToast.show();
											}
										}
									});
								}
							}, upLoadCommentHandler);
						}
					}
				}else{
					MyToast.show("请添加注释", Toast.LENGTH_LONG);
				}
				v.setClickable(true);
			}
		});
	    
	    title_tv = (TextView)view.findViewById(R.id.lcpa_arp_title_tv);
	    txtVoiceRemarkRoot_ll = (LinearLayout)view.findViewById(R.id.lcpa_arp_txtVoiceRemarkRoot_ll);
	    txtRemarkLabel_tv = (TextView)view.findViewById(R.id.lcpa_arp_txtRemarkLabel_tv);
	    txtRemark_et = (EditText)view.findViewById(R.id.lcpa_arp_txtRemark_et);
	    
	    txtRemark_et.setFocusable(true); 
	    txtRemark_et.setFocusableInTouchMode(true); 
	    txtRemark_et.requestFocus();
	    
	    voiceRemarkLabel_tv = (TextView)view.findViewById(R.id.lcpa_arp_voiceRemarkLabel_tv);
	    voiceRemarkRoot_rl = (RelativeLayout)view.findViewById(R.id.lcpa_arp_voiceRemarkRoot_rl);
	    voiceRemarkRoot_rl.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Acts as a toggle: with no player, or one not in the started state, it starts the
				// recorded file; otherwise it stops playback.
				if(AudioPlayer.mMediaPlayer == null || AudioPlayer.mediaPlayerStatus != AudioPlayer.STATUS_STARTED){//当前没在播放
					if(mCommentVoiceFile != null && mCommentVoiceFile.mFile != null && mCommentVoiceFile.mFile.exists()){
						startAnim();
						// Playback itself starts in iPlayCallBack.playPrepared once the source is
						// prepared.
						AudioPlayer.setDataSource(mCommentVoiceFile.mFile.getAbsolutePath() , false);
					}
				}else{//当前播放时
					AudioPlayer.stop();
					stopAnim();
				}
			}
		});
	    voiceRemarkLength_tv = (TextView)view.findViewById(R.id.lcpa_arp_voiceRemarkLength_tv);
	    voiceRemarkPlayTip_iv = (ImageView)view.findViewById(R.id.lcpa_arp_voiceRemarkPlayTip_iv);
	    
	    voiceBtnRoot_rl = (RelativeLayout)view.findViewById(R.id.lcpa_arp_voiceBtnRoot_rl);
	    voiceBtn_bt = (Button)view.findViewById(R.id.lcpa_arp_voiceBtn_bt);
	    voiceBtn_bt.setEnabled(true);
	    // Press-and-hold recording: down starts, up stops after a delay, cancel stops and
	    // discards.
	    voiceBtn_bt.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					voiceBtn_bt.setEnabled(true);
					// iecsAppUser is non-null here because init only runs after that check in
					// onCreateView.
					if(mContext != null && iecsAppUser.name!=null){
						// A false return means recording could not start, reported as the audio
						// device being busy.
						if(MyAudioRecord.startRecording(mContext,iecsAppUser.name)){
							voiceTip_iv.setVisibility(View.VISIBLE);
						}else{
							MyToast.show("音频设备被占用",Toast.LENGTH_LONG);
						}
					}
				}else if(event.getAction() == MotionEvent.ACTION_UP){
					// The button stays disabled from release until the handler message arrives, so
					// no new recording can start while the stop is pending.
					voiceBtn_bt.setEnabled(false);
					voiceTip_iv.setVisibility(View.GONE);
					// A null start time means no recording was started, so the button is
					// re-enabled at once with nothing to stop.
					if(null!=MyAudioRecord.startTime){
						// Created on the UI thread inside the touch callback, so the result codes
						// sent from the timer thread are handled on the main thread.
						final Handler handler = new Handler( new Handler.Callback(){
							@Override
							public boolean handleMessage(Message msg) {
								voiceBtn_bt.setEnabled(true);
						        switch (msg.what) {
						        case 0://停止录音成功
						            showVoiceRemark();
						            break;  
						        case 1://录音时间小于1秒
									MyToast.show(getResources().getText(R.string.talk_time_is_too_short), Toast.LENGTH_SHORT);
									hideVoiceRemark();
						            break;  
						        case 2://停止录音异常
									MyToast.show("录音失败,请稍候再试",Toast.LENGTH_LONG);
									hideVoiceRemark();
						            break;  
						        }  			
						        return false;
							}
						});
						//延迟1秒后停止录音
						Timer timer=new Timer();
						// Recording keeps running one more second after release, then stops on the
						// Timer's thread; mCommentVoiceFile is set there before the message is
						// sent.
						timer.schedule(new TimerTask() {
							@Override
							public void run() {
								VoiceFile vFile = MyAudioRecord.stopRecording();
								// Length 1 or more sends 0 (show), a file shorter than 1 sends 1
								// (too short) and a null file sends 2 (failure).
								if(vFile != null && vFile.fileLength >= 1){
									mCommentVoiceFile = vFile;
									handler.sendEmptyMessage(0);
								}else if(vFile != null && vFile.fileLength < 1){
									mCommentVoiceFile = null;
									handler.sendEmptyMessage(1);
								}else{
									mCommentVoiceFile = null;
									handler.sendEmptyMessage(2);
								}
							}
						}, 1000);
					}else{
						voiceBtn_bt.setEnabled(true);
					}
				}else if(event.getAction() == MotionEvent.ACTION_CANCEL){
					// A cancelled gesture deletes its recording and leaves mCommentVoiceFile as it
					// was.
					voiceTip_iv.setVisibility(View.GONE);
					VoiceFile cancelledVoiceFile = MyAudioRecord.stopRecording();
					if(cancelledVoiceFile != null){
						MyAudioRecord.deleteFile(cancelledVoiceFile.mFile);
					}
				}
				// Returning false lets the button's own touch handling run as well.
				return false;
			}
		});
	    // Assigned after the touch listener is set, which works because the listener only reads it
	    // on a later touch.
	    voiceTip_iv = (ImageView)view.findViewById(R.id.lcpa_arp_voiceTip_iv);
	}
	
	/**
	 * Sizes are given in pixels of the 720 by 1280 design set up in onCreateView and converted by
	 * DisplayUtil; each cast requires the view's parent layout type to match.
	 */
	@SuppressWarnings("deprecation")
	private void changeUISize(){
		Log.info("changeUISize");
		//页头
		LayoutParams headerLayoutParams = null;
		
		headerLayoutParams = (LayoutParams)backBtn_iv.getLayoutParams();
		headerLayoutParams.width = (int)DisplayUtil.widthpx2px(122);
		headerLayoutParams.height = (int)DisplayUtil.heightpx2px(94);
		backBtn_iv.setLayoutParams(headerLayoutParams);
		
		headerLayoutParams = (LayoutParams)completeBtn_tv.getLayoutParams();
		headerLayoutParams.width = (int)DisplayUtil.widthpx2px(112);
		headerLayoutParams.height = (int)DisplayUtil.heightpx2px(94);
		completeBtn_tv.setLayoutParams(headerLayoutParams);
		completeBtn_tv.setTextSize((int)DisplayUtil.px2sp(30));
		
		title_tv.setTextSize((int)DisplayUtil.px2sp(30));
		
		LinearLayout.LayoutParams linearLayoutParams = null;
		txtVoiceRemarkRoot_ll.setPadding((int)DisplayUtil.widthpx2px(24), 0, (int)DisplayUtil.widthpx2px(24), 0);
		txtRemarkLabel_tv.setPadding(0, (int)DisplayUtil.heightpx2px(15), 0, (int)DisplayUtil.heightpx2px(10));
		txtRemarkLabel_tv.setTextSize((int)DisplayUtil.px2sp(30));
		
		linearLayoutParams = (LinearLayout.LayoutParams)txtRemark_et.getLayoutParams();
		linearLayoutParams.height = (int)DisplayUtil.heightpx2px(287);
		txtRemark_et.setLayoutParams(linearLayoutParams);
		txtRemark_et.setPadding((int)DisplayUtil.widthpx2px(10), (int)DisplayUtil.heightpx2px(10), (int)DisplayUtil.widthpx2px(10), (int)DisplayUtil.heightpx2px(10));
		txtRemark_et.setTextSize((int)DisplayUtil.px2sp(30));
		
		voiceRemarkLabel_tv.setPadding(0, (int)DisplayUtil.heightpx2px(50), 0, (int)DisplayUtil.heightpx2px(10));
		voiceRemarkLabel_tv.setTextSize((int)DisplayUtil.px2sp(30));
		
		linearLayoutParams = (LinearLayout.LayoutParams)voiceRemarkRoot_rl.getLayoutParams();
		linearLayoutParams.height = (int)DisplayUtil.heightpx2px(73);
		voiceRemarkRoot_rl.setLayoutParams(linearLayoutParams);
		
		LayoutParams layoutParams = null;
		layoutParams = (LayoutParams)voiceRemarkLength_tv.getLayoutParams();
		layoutParams.leftMargin = (int)DisplayUtil.widthpx2px(25);
		voiceRemarkLength_tv.setLayoutParams(layoutParams);
		voiceRemarkLength_tv.setTextSize((int)DisplayUtil.px2sp(30));
		
		layoutParams = (LayoutParams)voiceRemarkPlayTip_iv.getLayoutParams();
		layoutParams.width = (int)DisplayUtil.widthpx2px(12);
		layoutParams.height = (int)DisplayUtil.heightpx2px(12);
		layoutParams.topMargin = (int)DisplayUtil.heightpx2px(13);
		layoutParams.rightMargin = (int)DisplayUtil.widthpx2px(13);
		voiceRemarkPlayTip_iv.setLayoutParams(layoutParams);
		
		layoutParams = (LayoutParams)voiceBtnRoot_rl.getLayoutParams();
		layoutParams.height = (int)DisplayUtil.heightpx2px(90);
		voiceBtnRoot_rl.setLayoutParams(layoutParams);
		voiceBtnRoot_rl.setPadding((int)DisplayUtil.widthpx2px(10), (int)DisplayUtil.heightpx2px(5), (int)DisplayUtil.widthpx2px(10), (int)DisplayUtil.heightpx2px(5));
		voiceBtn_bt.setTextSize((int)DisplayUtil.px2sp(30));
	}
	
	/**
	 * 显示语音注释
	 */
	private void showVoiceRemark(){
		Log.info("showVoiceRemark");
		// The row appears only for a recorded file of length 1 or more, and the length is shown
		// followed by a double-quote sign.
		if(mCommentVoiceFile != null && mCommentVoiceFile.mFile != null && mCommentVoiceFile.fileLength >= 1){
			voiceRemarkLabel_tv.setVisibility(View.VISIBLE);
			voiceRemarkRoot_rl.setVisibility(View.VISIBLE);
			voiceRemarkPlayTip_iv.setVisibility(View.GONE);
			voiceRemarkLength_tv.setText(mCommentVoiceFile.fileLength + "\"");
		}
	}

	/**
	 * 隐藏语音注释
	 */
	private void hideVoiceRemark(){
		Log.info("hideVoiceRemark");
		voiceRemarkLabel_tv.setVisibility(View.GONE);
		voiceRemarkRoot_rl.setVisibility(View.GONE);
		voiceRemarkPlayTip_iv.setVisibility(View.GONE);
		// Clearing the length text and the blinking tip leaves no trace of a discarded recording.
		voiceRemarkLength_tv.setText(null);
		stopAnim();
	}
	
	/**
	 * 开启动画
	 */
	private void startAnim(){
		Log.info("startAnim");
		voiceRemarkPlayTip_iv.setVisibility(View.VISIBLE);
		// Fades from opaque to transparent in 300 ms and reverses forever, giving a 600 ms blink
		// cycle while audio plays.
		AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
		alphaAnimation.setDuration(300);
		alphaAnimation.setInterpolator(new LinearInterpolator());
		alphaAnimation.setRepeatCount(Animation.INFINITE);
		alphaAnimation.setRepeatMode(Animation.REVERSE);
		voiceRemarkPlayTip_iv.startAnimation(alphaAnimation);
	}
	
	/**
	 * 停止动画
	 */
	private void stopAnim(){
		Log.info("stopAnim");
		// The animation is cleared before hiding the view, otherwise it keeps running on the
		// hidden view.
		voiceRemarkPlayTip_iv.clearAnimation();
		voiceRemarkPlayTip_iv.setVisibility(View.GONE);
	}
	
	/**
	 * Built when the fragment is constructed and passed to addDescription, which reports the final
	 * result here; what 0 means success and goes back, and any other value shows a failure toast
	 * and stays on the page.
	 */
	@SuppressLint("HandlerLeak")
	private Handler upLoadCommentHandler = new Handler(new Handler.Callback(){
		@Override
		public boolean handleMessage(Message msg) {
			Log.info("upLoadCommentHandler");
			/**
			 * 主界面隐藏旋转菊花窗体
			 */
			InitLibClassPhoto.mainInterface.hiddenRotatingLoadingLayout();
			if(tipsToast != null && tipsToast.isShowing()){
				tipsToast.dismiss();
			}
			// A null message counts as failure.
			if(msg != null && msg.what == 0){
				back();
			}else{
				MyToast.show("添加注释失败", Toast.LENGTH_LONG);
			}
			return false;
		}
	});
	
	/**
	 * Dismisses the tips toast first so it does not outlive the page, then asks the page manager
	 * to return.
	 */
	public void back(){
		if(tipsToast != null && tipsToast.isShowing()){
			tipsToast.dismiss();
		}
		if (null != manager) {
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
	
	/**
	 * The loading layout and keyboard are hidden so neither stays on screen after this page
	 * leaves.
	 */
	@Override
	public void onPause() {
		Log.info("onPause");
		/**
		 * 主界面隐藏旋转菊花窗体
		 */
		InitLibClassPhoto.mainInterface.hiddenRotatingLoadingLayout();
		InitLibClassPhoto.mainInterface.hideSoftKeyboard();
		super.onPause();
	}
	
	@Override
	public void onDestroy() {
		Log.info("onDestroy");
		//软键盘模式恢复为平移窗口
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		// Stops any playback still running for this page's recording.
		AudioPlayer.stop();
		// The play tip view exists only if onCreateView found the view, so stopAnim is skipped
		// otherwise.
		if(voiceRemarkPlayTip_iv != null){
			stopAnim();
		}
		super.onDestroy();
	}
}
