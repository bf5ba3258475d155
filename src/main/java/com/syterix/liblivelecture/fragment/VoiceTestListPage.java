/*
 * A fragment page that lists voice-test subjects of a live course and expands one subject at a
 * time, with a video or poster area above the list. Loading is a chain: getData asks the course
 * for its detail, getDetailHandler then asks for the subject list, and updateListHandler rebuilds
 * myVoiceTestData and opens a starting item. changeOpenStatus is the one place that moves
 * currOpenIndex. It scrolls the list, redraws the top area and stops audio and recording on the
 * previously open item. The shared static AudioPlayer, the PlayerView and recording are kept so
 * that starting one usually stops or pauses the others, and lifecycle methods save and restore the
 * video position through breakPoint.
 */
package com.syterix.liblivelecture.fragment;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.syterix.aqua.object.aquaObject;
import com.syterix.libImageCache.ImageCache;
import com.syterix.liblivelecture.CommonLibLiveLecture;
import com.syterix.liblivelecture.InitLibLiveLecture;
import com.syterix.liblivelecture.R;
import com.syterix.liblivelecture.adapter.VoiceTestAdapter;
import com.syterix.liblivelecture.data.MyVoiceTest;
import com.syterix.mydatatif.UnionGlobalData;
import com.syterix.mydatatif.aquapass.LiveCourse;
import com.syterix.mydatatif.aquatif.VoiceTestSubject;
import com.syterix.mylibbase.MySysData;
import com.syterix.mylibbase.MyToast;
import com.syterix.mylibbase.audio.AudioPlayer;
import com.syterix.mylibbase.audio.IPlayCallBack;
import com.syterix.mylibbase.fontsize.DisplayUtil;
import com.syterix.mylibbase.fontsize.ViewUtils;
import com.syterix.mylibbase.handler.MyRunLastHandler;
import com.syterix.mylibpagemanager.ActivityPageManager;
import com.syterix.mylibpagemanager.SingleActivityPage;
import com.syterix.mylibpagemanager.SingleActivityPageManager;
import com.syterix.mylibpagemanager.lib.MyFragment;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;
import com.syterix.mymediaplayer.MyMediaPlayer;
import com.syterix.playerview.PlayerView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class VoiceTestListPage extends MyFragment{
	private static final Logger Log = Logger.getLogger(VoiceTestListPage.class);
	public static final String PARAM_UNION_GLOBAL_DATA = "param_union_global_data";
	public static final String PARAM_LIVE_COURSE = "param_live_course";
	/**
	 * Page-parameter key for the item to reopen; saveParam writes it before leaving, and
	 * onCreateView reads it once and then removes it.
	 */
	public static final String PARAM_CURR_OPEN_INDEX = "param_curr_open_index"; //获取当前展开的条目
	private UnionGlobalData unionGlobalData = null;
	private LiveCourse liveCourse = null;

	/**
	 * Requested starting item, clamped to 0 in updateListHandler when it falls outside the real
	 * items.
	 */
	private int paramCurrOpenIndex = 0;
	private SingleActivityPageManager manager = null;
	private Context context = null;
	private PlayerView player_pv;
	private ImageView poster_iv;
	private RecyclerView recyclerView_rv;
	private GridLayoutManager gridLayoutManager;
	private VoiceTestAdapter voiceTestAdapter;
	/**
	 * Holds one entry per subject plus a trailing VIEW_TYPE_BOTTOM_SPACE entry, so real items are
	 * indices 0 to size()-2; this is why checks throughout use currOpenIndex < size() - 1.
	 */
	private ArrayList<MyVoiceTest> myVoiceTestData = new ArrayList<>();
	/**
	 * -1 means no item has been opened yet; changeOpenStatus copies currOpenIndex here after
	 * closing the old item.
	 */
	private int prevOpenIndex = -1;
	private int currOpenIndex = -1;

	/**
	 * Set true by changeOpenStatus and cleared by a delayed runnable 1000 ms later; while true,
	 * waveLineHandler ignores volume messages.
	 */
	private boolean stopWaveLineHandler = false; //切换展开条目期间暂停录音波形刷新

	/**
	 * Registered on the static AudioPlayer in init and unregistered in onDestroy; it drives
	 * teacher-voice and my-voice playback for the open item.
	 */
	private IPlayCallBack iPlayCallBack = new IPlayCallBack() {
		@Override
		public void playPrepared(MediaPlayer mediaPlayer) {
			// Playback starts as soon as the source is prepared, so the click handlers only need
			// to call AudioPlayer.setDataSource.
			Log.debug("playPrepared");
			AudioPlayer.play();
		}

		@Override
		public void playFinish(MediaPlayer mediaPlayer) {
			// When a clip ends, both voice buttons of the open item go back to stop and a movie
			// subject's video is resumed.
			Log.debug("playPrepared");
			AudioPlayer.stop();
			if(currOpenIndex >= 0 && currOpenIndex < myVoiceTestData.size() - 1){
				MyVoiceTest myVoiceTest = myVoiceTestData.get(currOpenIndex);
				if(myVoiceTest != null){
					myVoiceTest.setTeacherVoiceBtnStatus(MyVoiceTest.VoiceBtnStatus.stop);
					myVoiceTest.setMyVoiceBtnStatus(MyVoiceTest.VoiceBtnStatus.stop);
					voiceTestAdapter.notifyItemRangeChanged(currOpenIndex,1);

					final VoiceTestSubject voiceTestSubject = (VoiceTestSubject)myVoiceTest.getData();
					playVideo(voiceTestSubject);
				}
			}
		}

		@Override
		public void playError(MediaPlayer mediaPlayer, int what, int extra, String msg) {
			// An error is handled like a normal finish: buttons reset and the video resumes.
			Log.debug("playPrepared");
			AudioPlayer.stop();
			if(currOpenIndex >= 0 && currOpenIndex < myVoiceTestData.size() - 1){
				MyVoiceTest myVoiceTest = myVoiceTestData.get(currOpenIndex);
				if(myVoiceTest != null){
					myVoiceTest.setTeacherVoiceBtnStatus(MyVoiceTest.VoiceBtnStatus.stop);
					myVoiceTest.setMyVoiceBtnStatus(MyVoiceTest.VoiceBtnStatus.stop);
					voiceTestAdapter.notifyItemRangeChanged(currOpenIndex,1);

					final VoiceTestSubject voiceTestSubject = (VoiceTestSubject)myVoiceTest.getData();
					playVideo(voiceTestSubject);
				}
			}
		}
	};

	/**
	 * First step of the load chain, posted by liveCourse.getDetail; it hides the loader and, if
	 * the course has a voice test, shows it again while the subject list is fetched.
	 */
	private Handler getDetailHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			Log.info("getDetailHandler msg.what=" + msg.what);
			InitLibLiveLecture.mainInterface.hiddenRotatingLoadingLayout();
			if(liveCourse.voiceTest != null){
				InitLibLiveLecture.mainInterface.showRotatingLoadingLayout();
				liveCourse.voiceTest.updateVoiceTestSubjectList(updateListHandler,myScoreHandle);
			}
			return false;
		}
	});

	/**
	 * Rebuilds the list from the fetched subjects, then clears the source list. Example: 3
	 * subjects give 4 entries (3 plus the bottom spacer), so valid open indices are 0 to 2, and a
	 * saved paramCurrOpenIndex of 5 is reset to 0.
	 */
	private Handler updateListHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			Log.info("updateListHandler msg.what=" + msg.what + "; currOpenIndex=" + currOpenIndex);
			InitLibLiveLecture.mainInterface.hiddenRotatingLoadingLayout();
			myVoiceTestData.clear();

			if(liveCourse.voiceTest.voiceTestSubjectList != null){
				ArrayList<aquaObject> objectArrayList = liveCourse.voiceTest.voiceTestSubjectList.getList();
				if(objectArrayList != null && objectArrayList.size() > 0){
					for (int i = 0; i < objectArrayList.size(); i++) {
						MyVoiceTest myVoiceTest = new MyVoiceTest(MyVoiceTest.VIEW_TYPE_NOMAL,objectArrayList.get(i));
						myVoiceTestData.add(myVoiceTest);
					}
					// The spacer is added only when at least one subject exists; an empty result
					// leaves the list empty and nothing is opened.
					myVoiceTestData.add(new MyVoiceTest(MyVoiceTest.VIEW_TYPE_BOTTOM_SPACE,null));
					objectArrayList.clear();
				}
			}
			voiceTestAdapter.notifyDataSetChanged();

			if(myVoiceTestData.size() > 0) {
				if(paramCurrOpenIndex < 0 || (paramCurrOpenIndex >= 0 && paramCurrOpenIndex > myVoiceTestData.size() - 2)){
					paramCurrOpenIndex = 0;
				}
				changeOpenStatus(paramCurrOpenIndex);
			}
			return false;
		}
	});

	/**
	 * Passed with updateListHandler to updateVoiceTestSubjectList; it only redraws the open row so
	 * a newly arrived score shows.
	 */
	private Handler myScoreHandle = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			Log.info("myScoreHandle msg.what=" + msg.what);
			if(currOpenIndex >= 0 && currOpenIndex < myVoiceTestData.size() - 1){
				voiceTestAdapter.notifyItemRangeChanged(currOpenIndex,1);
			}
			return false;
		}
	});

	/**
	 * Receives upload results from startRecord; what == 1 with a non-empty string shows that
	 * string as a long toast, and the open row is redrawn in every case.
	 */
	private Handler uploadMyVoiceHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			Log.info("uploadMyVoiceHandler msg.what=" + msg.what);
			if(msg.what == 1){
				if(msg.obj != null){
					String str = (String) msg.obj;
					if(!TextUtils.isEmpty(str)){
						MyToast.show(str,Toast.LENGTH_LONG);
					}
				}
			}
			if(currOpenIndex >= 0 && currOpenIndex < myVoiceTestData.size() - 1){
				voiceTestAdapter.notifyItemRangeChanged(currOpenIndex,1);
			}
			return false;
		}
	});

	/**
	 * Receives recording volume as a string in msg.obj from startRecord; it is applied only while
	 * the open item's record button is in play state, and an empty string sets the volume to 0.
	 */
	private MyRunLastHandler waveLineHandler = new MyRunLastHandler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if(!stopWaveLineHandler){
				if(currOpenIndex >= 0 && currOpenIndex < myVoiceTestData.size() - 1){
					MyVoiceTest myVoiceTest = myVoiceTestData.get(currOpenIndex);
					if(myVoiceTest != null){
						final VoiceTestSubject voiceTestSubject = (VoiceTestSubject)myVoiceTest.getData();
						if(voiceTestSubject != null && myVoiceTest.getRecordVoiceBtnStatus() == MyVoiceTest.VoiceBtnStatus.play){
							String str = (String) msg.obj;
							if(!TextUtils.isEmpty(str)){
								// Float.parseFloat turns the string into the level the row draws;
								// a non-numeric string would throw here.
								myVoiceTest.setVol(Float.parseFloat(str));
							}else{
								myVoiceTest.setVol(0.0f);
							}
							voiceTestAdapter.notifyItemRangeChanged(currOpenIndex,1);
						}
					}
				}
			}
			return false;
		}
	});

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		Log.info("onCreateView");
		super.onCreateView(inflater, container, savedInstanceState);
		// The container's context is used for the adapter, AudioPlayer and MySysData below.
		this.context = container.getContext();
		new DisplayUtil(context,750,1294);
		if(InitLibLiveLecture.mainInterface != null){
			// The page is forced to portrait if the host is in any other orientation.
			if(InitLibLiveLecture.mainInterface.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
				InitLibLiveLecture.mainInterface.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		}

		//-----------------------------------------------start 数据逻辑处理区域 start------------------------------------------------//
		manager = ActivityPageManager.getSingleActivityPageManagerByName(InitLibLiveLecture.activityName);
		if(manager != null){
			SingleActivityPage singleActivityPage = manager.getCurrentPageLink();
			if(singleActivityPage != null){
				JSONObject pageParameter = singleActivityPage.getPageParameter();
				if(pageParameter != null){
					try {
						// The page parameter carries live Java objects, so values are cast
						// directly rather than parsed; a missing or null key keeps the field's
						// default.
						if(pageParameter.has(PARAM_UNION_GLOBAL_DATA) && !pageParameter.isNull(PARAM_UNION_GLOBAL_DATA)){
							UnionGlobalData param = (UnionGlobalData)pageParameter.get(PARAM_UNION_GLOBAL_DATA);
							if(param != null){
								unionGlobalData = param;
							}
						}

						if(pageParameter.has(PARAM_LIVE_COURSE) && !pageParameter.isNull(PARAM_LIVE_COURSE)){
							LiveCourse param = (LiveCourse)pageParameter.get(PARAM_LIVE_COURSE);
							if(param != null){
								liveCourse = param;
							}
						}

						if(pageParameter.has(PARAM_CURR_OPEN_INDEX) && !pageParameter.isNull(PARAM_CURR_OPEN_INDEX)){
							paramCurrOpenIndex = pageParameter.getInt(PARAM_CURR_OPEN_INDEX);
							// The key is removed right after reading, so the saved index applies
							// to this one creation only.
							pageParameter.remove(PARAM_CURR_OPEN_INDEX);
						}
					} catch (Exception e) {
						ConfigureLog4J.printStackTrace(e,Log);
					}
				}
			}
		}
		//-----------------------------------------------end 数据逻辑处理区域 end------------------------------------------------//

		View mainView = inflater.inflate(R.layout.lll_voice_test_list_page, container, false);
		// init must run before getData, because the handlers that getData triggers use
		// voiceTestAdapter and gridLayoutManager created in init.
		init(mainView);
		getData();
        return mainView;
	}

	//自定功能初始化逻辑，比如屏幕尺寸控制
	private void init(View view){
		Log.info("init");
		ViewUtils.autoFit(view);
		// Tip overlay that hides itself when tapped.
		LinearLayout lll_vtlp_tipsRoot_ll = (LinearLayout) view.findViewById(R.id.lll_vtlp_tipsRoot_ll);
		lll_vtlp_tipsRoot_ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				v.setVisibility(View.GONE);
			}
		});

		MySysData mydata = new MySysData(context, "default_data");
		// The flag defaults to true and is written false right after reading, so the tip shows on
		// the first visit only.
		boolean tipsDataIsShow = mydata.getBoolean("MYSYSDATA_KEY_VOICETESTLISTPAGE_IS_SHOW_TIPS", true);
		if(tipsDataIsShow){
			lll_vtlp_tipsRoot_ll.setVisibility(View.VISIBLE);
		}else{
			lll_vtlp_tipsRoot_ll.setVisibility(View.GONE);
		}
		mydata.putBoolean("MYSYSDATA_KEY_VOICETESTLISTPAGE_IS_SHOW_TIPS", false);

		ImageView lll_vtlp_backBtn_iv = (ImageView) view.findViewById(R.id.lll_vtlp_backBtn_iv);
		lll_vtlp_backBtn_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back();
			}
		});

		FrameLayout lll_vtlp_topViewRoot_fl = (FrameLayout) view.findViewById(R.id.lll_vtlp_topViewRoot_fl);
		// The top area is sized to 16:9 from the scaled full design width; for example, a width of
		// 1080 gives a height of 1080 * 9 / 16 = 607.
		int topLayoutWidth = (int) DisplayUtil.widthpx2px(750.0f);
		int topLayoutHeight = topLayoutWidth * 9 / 16;
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) lll_vtlp_topViewRoot_fl.getLayoutParams();
		params.width = topLayoutWidth;
		params.height = topLayoutHeight;
		lll_vtlp_topViewRoot_fl.setLayoutParams(params);
		player_pv = (PlayerView) view.findViewById(R.id.lll_vtlp_player_pv);
		player_pv.setPlayViewCallBack(new PlayerView.PlayViewCallBack() {
			@Override
			public void videoVolumeBarsVisibility(boolean isVisible) {
				Log.info("videoVolumeBarsVisibility");
			}

			@Override
			public void onPrepared(MyMediaPlayer myMediaPlayer) {
				Log.info("onPrepared");
			}

			@Override
			public void onPlayResponse(MyMediaPlayer myMediaPlayer, boolean isOK, int CSeq) {
				Log.info("onPlayResponse isOK=" + isOK + "; CSeq=" + CSeq);
				//视频开始播放时停止音频播放和录音
				if(currOpenIndex >= 0 && currOpenIndex < myVoiceTestData.size() - 1){
					MyVoiceTest myVoiceTest = myVoiceTestData.get(currOpenIndex);
					if(myVoiceTest != null){
						final VoiceTestSubject voiceTestSubject = (VoiceTestSubject) myVoiceTest.getData();
						if(voiceTestSubject != null && voiceTestSubject.type == VoiceTestSubject.TYPE_MOVIE){
							if(myVoiceTest.getTeacherVoiceBtnStatus() != MyVoiceTest.VoiceBtnStatus.stop ||
									myVoiceTest.getMyVoiceBtnStatus() != MyVoiceTest.VoiceBtnStatus.stop ||
									myVoiceTest.getRecordVoiceBtnStatus() != MyVoiceTest.VoiceBtnStatus.stop){
								waveLineHandler.cancel();
								voiceTestSubject.stopRecord();
								AudioPlayer.stop();

								myVoiceTest.setTeacherVoiceBtnStatus(MyVoiceTest.VoiceBtnStatus.stop);
								myVoiceTest.setMyVoiceBtnStatus(MyVoiceTest.VoiceBtnStatus.stop);
								myVoiceTest.setRecordVoiceBtnStatus(MyVoiceTest.VoiceBtnStatus.stop);
								voiceTestAdapter.notifyItemRangeChanged(currOpenIndex,1);
							}
						}
					}
				}
			}

			@Override
			public void onPauseResponse(MyMediaPlayer myMediaPlayer, boolean isOK, int CSeq) {
				Log.info("onPauseResponse isOK=" + isOK + "; CSeq=" + CSeq);
				if (!isOK) {
					MyToast.show("Warning:" + CSeq + " 操作异常",Toast.LENGTH_LONG);
				}
			}

			@Override
			public boolean onInfo(MyMediaPlayer myMediaPlayer, int code, String detail) {
				Log.info("onInfo code=" + code + "; message=" + detail);
				return false;
			}

			@Override
			public void onError(MyMediaPlayer myMediaPlayer, int code, String detail) {
				Log.info("onError code=" + code + "; message=" + detail);
				MyToast.show("5225:"+ code + "\n网络繁忙，请稍后再试！",Toast.LENGTH_LONG);
			}

			@Override
			public void onCompletion(MyMediaPlayer myMediaPlayer) {
				Log.info("onCompletion");
				MyToast.show("已播放至尾！",Toast.LENGTH_LONG);
			}
		});
		poster_iv = (ImageView) view.findViewById(R.id.lll_vtlp_poster_iv);

		recyclerView_rv = (RecyclerView) view.findViewById(R.id.lll_vtlp_recyclerView_rv);
		SimpleItemAnimator itemAnimator = (SimpleItemAnimator) recyclerView_rv.getItemAnimator();
		// Rows are redrawn often (volume updates, button state), and turning off change animations
		// avoids a cross-fade on each notifyItemRangeChanged.
		itemAnimator.setSupportsChangeAnimations(false);
		recyclerView_rv.addOnScrollListener(new RecyclerView.OnScrollListener() {

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				Log.info("onScrolled dy=" + dy);
			}

			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				Log.info("onScrollStateChanged newState=" + newState);
				// When scrolling stops, the list snaps to open the item that mostly fills the top.
				// Example: a first row 400 px tall with top -250 has 250 >= 200 hidden, so the
				// next row is opened instead.
				if (newState == RecyclerView.SCROLL_STATE_IDLE) {
					int firstPosition = gridLayoutManager.findFirstVisibleItemPosition();
					Log.info("onScrollStateChanged firstPosition=" + firstPosition);
					if(firstPosition >= 0 && firstPosition < myVoiceTestData.size()){
						// The last real item and the spacer cannot be the first row in this check,
						// so once scrolled that far the last real item, size() - 2, is opened.
						if(firstPosition < myVoiceTestData.size() - 2){
							MyVoiceTest myVoiceTest = myVoiceTestData.get(firstPosition);
							View firstView = gridLayoutManager.findViewByPosition(firstPosition);
							if(firstView != null){
								int height = firstView.getMeasuredHeight();
								int top = firstView.getTop();
								Log.info("onScrollStateChanged myVoiceTest.getIsOpenStatus()=" + myVoiceTest.getIsOpenStatus() + "; height=" + height + "; top=" + top);

								int openPosition = firstPosition;
								int _top = Math.abs(top);
								if(_top >= (height / 2)){
									openPosition++;
								}
								changeOpenStatus(openPosition);
							}
						}else{
							int openPosition = myVoiceTestData.size() - 2;
							changeOpenStatus(openPosition);
						}
					}
				}
			}
		});
		// A single-column grid; the scroll listener above reads this field only when it fires, so
		// it can be assigned after the listener is added.
		gridLayoutManager = new GridLayoutManager(context,1);
		recyclerView_rv.setLayoutManager(gridLayoutManager);
		voiceTestAdapter = new VoiceTestAdapter(context,myVoiceTestData);
		voiceTestAdapter.setCallBackListener(new VoiceTestAdapter.CallBackListener() {
			@Override
			public void onYuJvClick(int _position) {
				Log.info("onYuJvClick _position=" + _position);
				// changeOpenStatus rejects the spacer index itself, so this check only guards
				// against out-of-range positions.
				if(_position >= 0 && _position < myVoiceTestData.size()){
					changeOpenStatus(_position);
				}
			}

			@Override
			public void onRatingContrastClick() {
				Log.info("onRatingContrastClick");
				if(currOpenIndex >= 0 && currOpenIndex < myVoiceTestData.size() - 1){
					MyVoiceTest myVoiceTest = myVoiceTestData.get(currOpenIndex);
					if(myVoiceTest != null){
						VoiceTestSubject voiceTestSubject = (VoiceTestSubject)myVoiceTest.getData();
						if(voiceTestSubject != null){
							// The current index is saved first, so returning from the rating page
							// reopens the same item.
							saveParam();
							CommonLibLiveLecture.openPingFenPage(voiceTestSubject);
						}
					}
				}
			}

			@Override
			public void onTeacherVoiceClick(MyVoiceTest.VoiceBtnStatus voiceBtnStatus) {
				Log.info("onTeacherVoiceClick voiceBtnStatus=" + voiceBtnStatus + "; currOpenIndex=" + currOpenIndex);
				if(voiceBtnStatus != null){
					if(currOpenIndex >= 0 && currOpenIndex < myVoiceTestData.size() - 1){
						MyVoiceTest myVoiceTest = myVoiceTestData.get(currOpenIndex);
						if(myVoiceTest != null){
							final VoiceTestSubject voiceTestSubject = (VoiceTestSubject)myVoiceTest.getData();
							if(voiceTestSubject != null && voiceTestSubject.teachervoice != null){
								String playUrl = voiceTestSubject.teachervoice.getURL();		//获取网络地址
								Log.info("url=" + playUrl);
								if(!TextUtils.isEmpty(playUrl)){
									if(voiceBtnStatus == MyVoiceTest.VoiceBtnStatus.stop){
										// Before playing, the wave updates, any recording and
										// other audio are stopped and the video is paused, so only
										// this clip is heard.
										waveLineHandler.cancel();
										voiceTestSubject.stopRecord();
										AudioPlayer.stop();
										pauseVideo(voiceTestSubject);

										myVoiceTest.setMyVoiceBtnStatus(MyVoiceTest.VoiceBtnStatus.stop);
										myVoiceTest.setRecordVoiceBtnStatus(MyVoiceTest.VoiceBtnStatus.stop);
										myVoiceTest.setTeacherVoiceBtnStatus(MyVoiceTest.VoiceBtnStatus.play);
										AudioPlayer.setDataSource(playUrl, false);
										voiceTestAdapter.notifyItemRangeChanged(currOpenIndex,1);
									}else if(voiceBtnStatus == MyVoiceTest.VoiceBtnStatus.play){
										AudioPlayer.stop();

										myVoiceTest.setTeacherVoiceBtnStatus(MyVoiceTest.VoiceBtnStatus.stop);
										voiceTestAdapter.notifyItemRangeChanged(currOpenIndex,1);
										// Stopping the clip by hand resumes the video, as a
										// natural finish does in iPlayCallBack.
										playVideo(voiceTestSubject);
									}
								}
							}
						}
					}
				}
			}

			@Override
			public void onMyVoiceClick(MyVoiceTest.VoiceBtnStatus voiceBtnStatus) {
				Log.info("onMyVoiceClick voiceBtnStatus=" + voiceBtnStatus + "; currOpenIndex=" + currOpenIndex);
				if(voiceBtnStatus != null){
					if(currOpenIndex >= 0 && currOpenIndex < myVoiceTestData.size() - 1){
						MyVoiceTest myVoiceTest = myVoiceTestData.get(currOpenIndex);
						if(myVoiceTest != null){
							final VoiceTestSubject voiceTestSubject = (VoiceTestSubject)myVoiceTest.getData();
							if(voiceTestSubject != null && voiceTestSubject.myvoice != null){
								String playUrl = voiceTestSubject.myvoice.getURL();		//获取网络地址
								Log.info("url=" + playUrl);
								if(!TextUtils.isEmpty(playUrl)){
									if(voiceBtnStatus == MyVoiceTest.VoiceBtnStatus.stop){
										waveLineHandler.cancel();
										voiceTestSubject.stopRecord();
										AudioPlayer.stop();
										pauseVideo(voiceTestSubject);

										myVoiceTest.setRecordVoiceBtnStatus(MyVoiceTest.VoiceBtnStatus.stop);
										myVoiceTest.setTeacherVoiceBtnStatus(MyVoiceTest.VoiceBtnStatus.stop);
										myVoiceTest.setMyVoiceBtnStatus(MyVoiceTest.VoiceBtnStatus.play);
										AudioPlayer.setDataSource(playUrl, false);
										voiceTestAdapter.notifyItemRangeChanged(currOpenIndex,1);
									}else if(voiceBtnStatus == MyVoiceTest.VoiceBtnStatus.play){
										AudioPlayer.stop();

										myVoiceTest.setMyVoiceBtnStatus(MyVoiceTest.VoiceBtnStatus.stop);
										voiceTestAdapter.notifyItemRangeChanged(currOpenIndex,1);
										playVideo(voiceTestSubject);
									}
								}
							}
						}
					}
				}
			}

			@Override
			public void onRecordVoiceClick(MyVoiceTest.VoiceBtnStatus voiceBtnStatus) {
				Log.info("onRecordVoiceClick voiceBtnStatus=" + voiceBtnStatus + "; currOpenIndex=" + currOpenIndex);
				if(voiceBtnStatus != null){
					if(currOpenIndex >= 0 && currOpenIndex < myVoiceTestData.size() - 1){
						MyVoiceTest myVoiceTest = myVoiceTestData.get(currOpenIndex);
						if(myVoiceTest != null){
							VoiceTestSubject voiceTestSubject = (VoiceTestSubject)myVoiceTest.getData();
							if(voiceTestSubject != null){
								// Starting a recording stops audio, pauses video and resets the
								// volume to 0 before startRecord begins sending volume to
								// waveLineHandler and upload results to uploadMyVoiceHandler.
								if(voiceBtnStatus == MyVoiceTest.VoiceBtnStatus.stop){
									AudioPlayer.stop();
									pauseVideo(voiceTestSubject);

									myVoiceTest.setMyVoiceBtnStatus(MyVoiceTest.VoiceBtnStatus.stop);
									myVoiceTest.setTeacherVoiceBtnStatus(MyVoiceTest.VoiceBtnStatus.stop);
									myVoiceTest.setRecordVoiceBtnStatus(MyVoiceTest.VoiceBtnStatus.play);
									myVoiceTest.setVol(0.0f);
									voiceTestAdapter.notifyItemRangeChanged(currOpenIndex,1);

									// Any pending volume messages are dropped first, so stale
									// levels do not reach the new recording's row.
									waveLineHandler.cancel();
									voiceTestSubject.startRecord(context,uploadMyVoiceHandler,waveLineHandler);
								}else if(voiceBtnStatus == MyVoiceTest.VoiceBtnStatus.play){
									// Stopping a recording also stops audio and resumes the video.
									waveLineHandler.cancel();
									voiceTestSubject.stopRecord();
									AudioPlayer.stop();

									myVoiceTest.setRecordVoiceBtnStatus(MyVoiceTest.VoiceBtnStatus.stop);
									voiceTestAdapter.notifyItemRangeChanged(currOpenIndex,1);
									playVideo(voiceTestSubject);
								}
							}
						}
					}
				}
			}
		});
		recyclerView_rv.setAdapter(voiceTestAdapter);

		// AudioPlayer is static, so this page's context and callback replace any earlier
		// registration until onDestroy clears it.
		AudioPlayer.setContext(context);
		AudioPlayer.setUserCallbackFunc(iPlayCallBack);
	}

	private void getData(){
		Log.info("getData");
		// Without both parameters nothing is loaded and the list stays empty.
		if(unionGlobalData != null && liveCourse != null){
			InitLibLiveLecture.mainInterface.showRotatingLoadingLayout();
			liveCourse.getDetail(getDetailHandler);
		}
	}

	/**
	 * Redraws the top area for the open item: the player is stopped and the poster hidden first. A
	 * picture subject then shows its topic image, and a movie subject loads its topic URL into the
	 * player; any other type leaves both hidden or stopped.
	 */
	private void redrawTopUIByCurrOpenIndex(){
		Log.info("redrawTopUIByVoiceTestSubject currOpenIndex=" + currOpenIndex);
		if(currOpenIndex >= 0 && currOpenIndex < myVoiceTestData.size() - 1){
			MyVoiceTest myVoiceTest = myVoiceTestData.get(currOpenIndex);
			VoiceTestSubject voiceTestSubject = (VoiceTestSubject)myVoiceTest.getData();
			if(voiceTestSubject != null){
				player_pv.stop(true);
				poster_iv.setVisibility(View.GONE);
				if(voiceTestSubject.type == VoiceTestSubject.TYPE_PICTURE){
					player_pv.setVisibility(false);
					if(voiceTestSubject.topic != null){
						String posterUrl = voiceTestSubject.topic.getURL();
						Log.info("posterUrl=" + posterUrl);
						if(!TextUtils.isEmpty(posterUrl)){
							poster_iv.setVisibility(View.VISIBLE);
							ImageCache.displayImage(posterUrl,poster_iv,0);
						}
					}
				}else if(voiceTestSubject.type == VoiceTestSubject.TYPE_MOVIE){
					if(voiceTestSubject.topic != null){
						String playUrl = voiceTestSubject.topic.getURL();		//获取网络地址
						Log.info("playUrl=" + playUrl);
						if(!TextUtils.isEmpty(playUrl)){
							player_pv.setVisibility(true);
							// Player setup uses fixed values with a one-element empty array and
							// the small window size, before the source URL is set.
							player_pv.setData(new String[1],"player_window_size_small",-1, -1L, -1L,PlayerView.VideoType.normal,false, 0);
							player_pv.setPlayerSource(playUrl, null);
						}
					}
				}
			}
		}
	}

	/**
	 * Makes the given real item the open one. It ignores the spacer and any out-of-range index,
	 * scrolls that item to the top, pauses wave updates for one second, opens the new item and
	 * closes the previous one.
	 */
	private void changeOpenStatus(int _openPosition){
		Log.info("changeOpenStatus _openPosition=" + _openPosition + "; prevOpenIndex=" + prevOpenIndex + "; currOpenIndex=" + currOpenIndex);
		if(_openPosition >= 0 && _openPosition < myVoiceTestData.size() - 1){
			stopWaveLineHandler = true;
			gridLayoutManager.scrollToPositionWithOffset(_openPosition,0);
			// Reopening the already open item only scrolls; the top area and player are not
			// redrawn.
			if(currOpenIndex != _openPosition){
				currOpenIndex = _openPosition;
				myVoiceTestData.get(currOpenIndex).setIsOpenStatus(true);
				voiceTestAdapter.notifyItemRangeChanged(currOpenIndex,1);
				redrawTopUIByCurrOpenIndex();
			}
			// The previous item is closed only when it differs from the new one: recording and
			// audio stop, and all of its buttons go back to stop.
			if(currOpenIndex != prevOpenIndex && prevOpenIndex >= 0 && prevOpenIndex < myVoiceTestData.size()){
				MyVoiceTest myVoiceTest = myVoiceTestData.get(prevOpenIndex);
				waveLineHandler.cancel();
				VoiceTestSubject voiceTestSubject = (VoiceTestSubject)myVoiceTest.getData();
				voiceTestSubject.stopRecord();
				AudioPlayer.stop();

				myVoiceTest.setIsOpenStatus(false);
				myVoiceTest.setTeacherVoiceBtnStatus(MyVoiceTest.VoiceBtnStatus.stop);
				myVoiceTest.setRecordVoiceBtnStatus(MyVoiceTest.VoiceBtnStatus.stop);
				myVoiceTest.setMyVoiceBtnStatus(MyVoiceTest.VoiceBtnStatus.stop);
				voiceTestAdapter.notifyItemRangeChanged(prevOpenIndex,1);
			}
			// After this, prevOpenIndex equals currOpenIndex, so the next call closes the item
			// opened here.
			prevOpenIndex = currOpenIndex;
			//1秒后恢复录音波形刷新
			new android.os.Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					stopWaveLineHandler = false;
				}
			},1000L);
		}
	}

	/**
	 * Returns the row's holder only when that row is currently laid out; an off-screen or
	 * out-of-range position gives null.
	 */
	private VoiceTestAdapter.NormalViewHolder getChildViewHolderByPosition(int _position){
		Log.info("getChildViewHolderByPosition _position=" + _position);
		if(gridLayoutManager != null && recyclerView_rv != null && _position >= 0 && _position < myVoiceTestData.size()){
			View childView = gridLayoutManager.findViewByPosition(_position);
			if(childView != null){
				return (VoiceTestAdapter.NormalViewHolder) recyclerView_rv.getChildViewHolder(childView);
			}
		}
		return null;
	}

	/**
	 * Resumes video only for movie subjects, choosing the call by the player's numeric state:
	 * states 2 and 6 and below are skipped, state 2 uses playerResume, and higher states other
	 * than 6 use play(-1).
	 */
	private void playVideo(VoiceTestSubject voiceTestSubject){
		Log.info("playVideo voiceTestSubject.type=" + voiceTestSubject.type);
		if(voiceTestSubject.type == VoiceTestSubject.TYPE_MOVIE){
			int playerViewState = player_pv.getState();
			if(playerViewState != 6 &&
					playerViewState > 1){
				if(playerViewState > 2){
					player_pv.play(-1);
				}else{
					player_pv.playerResume();
				}
			}
		}
	}

	/**
	 * Mirrors playVideo, using the same state thresholds to choose between pause and playerPause.
	 */
	private void pauseVideo(VoiceTestSubject voiceTestSubject){
		Log.info("pauseVideo voiceTestSubject.type=" + voiceTestSubject.type);
		if(voiceTestSubject.type == VoiceTestSubject.TYPE_MOVIE){
			int playerViewState = player_pv.getState();
			if(playerViewState != 6 &&
					playerViewState > 1){
				if(playerViewState > 2){
					player_pv.pause();
				}else{
					player_pv.playerPause();
				}
			}
		}
	}

	/**
	 * Puts currOpenIndex into the current page's parameter under PARAM_CURR_OPEN_INDEX, which
	 * onCreateView reads and removes on the next creation.
	 */
	private void saveParam(){
		Log.info("saveParam");
		if(manager != null){
			SingleActivityPage singleActivityPage = manager.getCurrentPageLink();
			if(singleActivityPage != null){
				JSONObject pageParameter = singleActivityPage.getPageParameter();
				if(pageParameter == null){
					pageParameter = new JSONObject();
				}
				try {
					pageParameter.put(PARAM_CURR_OPEN_INDEX,currOpenIndex);
				} catch (JSONException e) {
					ConfigureLog4J.printStackTrace(e,Log);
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
	 * While true, onPause and onResume leave the player alone, because disableAPP and enableAPP
	 * handle it.
	 */
	boolean disableAPP;
	/**
	 * Saved video position; -1 means nothing is saved to restore.
	 */
	int breakPoint = -1;
	
	/**
	 * Saves the video position and stops the player when its state is past STATE_SET_DATA, marking
	 * the page disabled so lifecycle callbacks do not repeat this.
	 */
	public void disableAPP(){
		disableAPP = true;
		if (player_pv != null) {
			if (player_pv.getState() > MyMediaPlayer.STATE_SET_DATA) {
				breakPoint = player_pv.getPosition();
				player_pv.stop(true);
			}
		}
	}
	
	public void enableAPP() {
		// The video is reopened at the saved point only if the host activity is in front;
		// otherwise breakPoint is kept for onResume, and the disabled flag is cleared in both
		// cases.
		if (CommonLibLiveLecture.checkIsFrontActivity(InitLibLiveLecture.mActivity)) {
			if (player_pv != null) {
				if (breakPoint >= 0) {
					player_pv.setSeekNpt(breakPoint);
					player_pv.playerOpen(true);
					breakPoint = -1;
				}
			}
		}
		disableAPP = false;
	}

	@Override
	public void onResume() {
		Log.info("onResume breakPoint=" + breakPoint);
		// Restores the position saved by onPause, then sets breakPoint to -1 so it is used once.
		if (!disableAPP) {
			if (player_pv != null) {
				if (breakPoint >= 0) {
					player_pv.setSeekNpt(breakPoint);
					player_pv.playerOpen(true);
					breakPoint = -1;
				}
			}
		}
		super.onResume();
	}

	@Override
	public void onPause() {
		Log.info("onPause");
		if (!disableAPP) {
			if (player_pv != null) {
				// Only a player with data loaded, past STATE_SET_DATA, has a position worth
				// saving.
				if (player_pv.getState() > MyMediaPlayer.STATE_SET_DATA) {
					breakPoint = player_pv.getPosition();
					player_pv.stop(true);
				}
			}
		}
		// Any loader left by the loading chain is hidden when the page is no longer shown.
		InitLibLiveLecture.mainInterface.hiddenRotatingLoadingLayout();
		super.onPause();
	}

	@Override
	public void onDestroy() {
		Log.info("onDestroy");
		// Volume updates are cancelled before the rows and data are torn down, so no late message
		// touches a cleared list.
		waveLineHandler.cancel();
		player_pv.destroy();
		if(currOpenIndex >= 0 && currOpenIndex < myVoiceTestData.size() - 1){
			VoiceTestAdapter.NormalViewHolder childViewHolder = getChildViewHolderByPosition(currOpenIndex);
			if(childViewHolder != null){
				childViewHolder.destroy();
			}
			MyVoiceTest myVoiceTest = myVoiceTestData.get(currOpenIndex);
			VoiceTestSubject voiceTestSubject = (VoiceTestSubject)myVoiceTest.getData();
			voiceTestSubject.stopRecord();
		}
		// The shared AudioPlayer is unhooked from this page before it is stopped, so stopping does
		// not call back into a destroyed fragment.
		AudioPlayer.setUserCallbackFunc(null);
		AudioPlayer.stop();
		myVoiceTestData.clear();
		super.onDestroy();
	}
}
