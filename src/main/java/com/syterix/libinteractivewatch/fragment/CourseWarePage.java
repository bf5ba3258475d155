/*
 * Shows the course-ware of one lesson hour as a swipeable list of files, as an HTML5 slide deck or
 * word-card page in a WebView, or as video in a player, and adds a camera and a handwriting layer
 * for drawing notes over the current page. onCreateView reads the page parameters and builds the
 * views in init, then changeScreenOrientation switches to landscape and, once the layout is sized,
 * initPage starts loading. getCourseWareListData fills courseWareData through handlers,
 * setCouseWareData picks one course-ware, getCourseWareFileListData fills courseWareFileData, and
 * updateCourseWareFileListHandler chooses between the pager and the WebView. Save, share, delete
 * and quit-edit go through showTipsDialog, which stores the pending action and flags in fields
 * that its buttons and the upload handlers read later.
 */
package com.syterix.libinteractivewatch.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syterix.aqua.aqua;
import com.syterix.aqua.object.aquaObject;
import com.syterix.aqua.object.attachmentFile;
import com.syterix.camera.MyCameraView;
import com.syterix.interactioncenterplayer.InteractionCenterPlayer;
import com.syterix.libImageCache.ImageCache;
import com.syterix.libcontrolscreenpoorhandwriting.ScreenPoorHandwriting;
import com.syterix.libinteractivewatch.CommonLibInteractiveWatch;
import com.syterix.libinteractivewatch.InitLibInteractiveWatch;
import com.syterix.libinteractivewatch.R;
import com.syterix.libinteractivewatch.adapter.CourseWareFileVPCWPAdapter;
import com.syterix.libinteractivewatch.adapter.CourseWareFileVPCWPAdapter.MyItemView;
import com.syterix.libinteractivewatch.view.ColorSelectView;
import com.syterix.libinteractivewatch.view.CourseWareListDialog;
import com.syterix.libinteractivewatch.view.TipsDialog;
import com.syterix.mycontrol.viewpager.MyViewPager;
import com.syterix.mydatatif.MyDataTifDefaultValue;
import com.syterix.mydatatif.UnionGlobalData;
import com.syterix.mydatatif.aquatif.CourseWare;
import com.syterix.mydatatif.aquatif.CourseWareFile;
import com.syterix.mydatatif.aquatif.CourseWareList;
import com.syterix.mydatatif.wfestif.CourseHour;
import com.syterix.mylibbase.MyToast;
import com.syterix.mylibbase.TimeUtil;
import com.syterix.mylibbase.camera.MyUseCamera;
import com.syterix.mylibbase.fontsize.DisplayUtil;
import com.syterix.mylibbase.handler.MyRunLastHandler;
import com.syterix.mylibpagemanager.ActivityPageManager;
import com.syterix.mylibpagemanager.SingleActivityPage;
import com.syterix.mylibpagemanager.SingleActivityPageManager;
import com.syterix.mylibpagemanager.lib.MyFragment;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;
import com.syterix.mymediaplayer.MyMediaPlayer;
import com.syterix.openattachmentdownload.OpenAttachmentDownload;
import com.syterix.playerview.PlayerView;
import com.syterix.wfestif.TifUser;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CourseWarePage extends MyFragment {
	private static Logger Log = Logger.getLogger(CourseWarePage.class);
	/**
	 * 参数：获取课件列表模式
	 */
	public static final String PARAM_GET_COURSE_WARE_LIST_MODE = "param_get_course_ware_list_mode";
	/**
	 * 参数：点击列表ListItem时对应的课件类别信息
	 */
	public static final String PARAM_COURSE_CATEGORY = "param_course_category";
	/**
	 * 参数：点击列表ListItem时对应的课时信息
	 */
	public static final String PARAM_COURSE_HOUR = "param_course_hour";
	/**
	 * 参数：点击列表ListItem时对应课件的ID
	 */
	public static final String PARAM_CURRENT_COURSE_WARE_OBJECT_ID = "param_current_course_ware_object_id";
	/**
	 * 参数：点击列表ListItem时对应课件文件的ID
	 */
	public static final String PARAM_CURRENT_COURSE_WARE_FILE_OBJECT_ID = "param_current_course_ware_file_object_id";
	/**
	 * 参数：视频播放地址
	 */
	public static final String PARAM_PLAY_URL = "param_play_url";
	/**
	 * 参数：手写画板标记
	 */
	public static final String PARAM_SCREEN_POOR_HANDWRITING_SPH_TAG = "param_screen_poor_handwriting_sph_tag";
	/**
	 * 提示：退出编辑
	 */
	public static final String QUIT_EDIT_DLG_TIP = "您将退出编辑，\n是否保存当前笔记？";
	/**
	 * 提示：退出编辑
	 */
	public static final String QUIT_EDIT_DLG_TIP1 = "您将退出编辑，\n请保存当前笔记？";
	/* 常量定义 */
	private static final int LOAD_HTML_TIMEOUT = 30000;

	/* 变量定义 */
	private String[] courseCategory = null;
	/**
	 * Lesson hour taken from the page parameters. While it is null, getCourseWareListData loads
	 * nothing and sharing is refused. Its isInteractive and isJoinConf flags send HTML5 URLs
	 * through getLocalURL instead of loading them directly.
	 */
	private CourseHour courseHour = null;
	/**
	 * One-shot selection target: setCouseWareData picks the course-ware whose objectID matches and
	 * then clears this field. The delete handler sets it again so the reload lands on the same
	 * course-ware.
	 */
	private String paramCourseWareObjectID = null;
	/**
	 * One-shot file target: updateCourseWareFileListHandler opens the pager at the file with this
	 * objectID and then clears it. It is only cleared when the file list that arrives is
	 * non-empty.
	 */
	private String paramCourseWareFileObjectID = null;
	/**
	 * Video URL from the page parameters. initPage plays it once and then nulls it, so later
	 * configuration changes do not start it again.
	 */
	private String paramPlayUrl = null;
	private Context mContext = null;
	/**
	 * Page manager of the host activity, looked up by the library's activity name. back() and
	 * onCreateView leave this page through it, and onConfigurationChanged checks that this page is
	 * its current page.
	 */
	private SingleActivityPageManager manager = null;

	/**
	 * @category 头部
	 */
	private LinearLayout tbRoot_ll = null;
	/**
	 * Top bar views. init gives them the "gre" drawables when courseCategory is set and the "org"
	 * drawables otherwise.
	 */
	private ImageView tbBack_iv = null;
	private ImageView tbShowCourseHourList_iv = null;
	private TextView tbTXT_tv = null;

	/**
	 * @category 页数
	 */
	private TextView pageNumber_tv = null;

	/**
	 * @category 播放区域
	 */
	private PlayerView playerView_pv = null;

	/**
	 * @category 底部的更多操作
	 */
	private RelativeLayout maRoot_rl = null;
	private ImageView maBianBtn_iv = null;
	/**
	 * Scroll strip holding the editing buttons. Its visibility is the state isMoreOptionViewShow
	 * reports, and showMoreOptionView and hideMoreOptionView are the only methods here that change
	 * it.
	 */
	private HorizontalScrollView maAction_hsv = null;
	private ImageView maFileBtn_iv = null;
	private ImageView maMoveBtn_iv = null;
	private LinearLayout maBrushBtn_ll = null;
	private ImageView maBrushBtn_iv = null;
	private LinearLayout maRubberBtn_ll = null;
	private ImageView maRubberBtn_iv = null;
	private ImageView maColorBtn_iv = null;
	private ImageView maNextBtn_iv = null;
	private ImageView maPrevBtn_iv = null;
	private ImageView maShapeBtn_iv = null;
	private ImageView maSaveBtn_iv = null;
	private ImageView maDeleteBtn_iv = null;
	/**
	 * Column of the blank-page, camera and share buttons. It is hidden while a word card (type 6)
	 * is shown in the WebView and shown again when a file list is loaded.
	 */
	private LinearLayout rightRootBtns_ll = null;
	private ImageView maBlankPageBtn_iv = null;
	private ImageView maCamearBtn_iv = null;
	private ImageView maWeiXinShareBtn_iv = null;
	/**
	 * Pop-up with three stroke widths for the brush (20, 10 and 2). It, the rubber pop-up and
	 * colorSelectView are kept mutually exclusive by the button handlers in init.
	 */
	private LinearLayout maBrushCuXiSelect_ll = null;
	private ImageView maBrushCuXiSelect1_iv = null;
	private ImageView maBrushCuXiSelect2_iv = null;
	private ImageView maBrushCuXiSelect3_iv = null;
	/**
	 * Pop-up with three widths for the rubber (30, 20 and 10).
	 */
	private LinearLayout maRubberCuXiSelect_ll = null;
	private ImageView maRubberCuXiSelect1_iv = null;
	private ImageView maRubberCuXiSelect2_iv = null;
	private ImageView maRubberCuXiSelect3_iv = null;
	private ColorSelectView colorSelectView = null;

	/**
	 * @category 自定义相机
	 */
	private RelativeLayout customCamera_rl = null;
	/**
	 * Camera preview. takePhoto writes a file named takePhotoFileName under getRecorderPath and
	 * reports to takePhotoHandler.
	 */
	private MyCameraView myCameraView_mcv = null;
	private TextView photographed_tv = null;

	/**
	 * @category 手写画板
	 */
	private ScreenPoorHandwriting screenPoorHandwriting_sph = null;

	/**
	 * @category 课件和课件文件预览
	 */
	private MyViewPager courseWareFile_mvp = null;
	/**
	 * Pager adapter over courseWareFileData. Each handler that changes that list calls
	 * notifyDataSetChanged afterwards, and getMyItemView gives the page view whose drawing cache
	 * is captured for notes.
	 */
	private CourseWareFileVPCWPAdapter courseWareFileVPCWPAdapter = null;
	/**
	 * WebView for HTML5 slides and word cards. onDestroy sets it to null, and getLocalURLHandler
	 * and loadHTMLFail check for that before using it.
	 */
	private WebView courseWare_wb = null;
	/**
	 * Fed every touch on the WebView. Only a horizontal fling on a word card does anything; see
	 * LearnGestureListener.
	 */
	private GestureDetector mGestureDetector = null;
	/**
	 * Zero-based slide numbers reported by the page script. setPageNumber shows them plus one:
	 * slide 0 of last index 9 shows as "1/10", and a last index of 0 hides the number.
	 */
	private int htmlSlideIndex = 0;
	private int htmlLastSlideIndex = 0;
	/**
	 * The timeout check treats the load as pending while loadHTMLEndTime is not later than
	 * loadHTMLStartTime. Only a "true" report to getOpenCompleted moves the end time forward.
	 */
	private long loadHTMLStartTime = 0;// 加载html开始时间
	private long loadHTMLEndTime = 0;// 加载html结束时间
	/**
	 * Set to false by loadHTMLFail when a word card fails. No line here sets it back to true, so
	 * for the rest of this page word cards fall back to their file list.
	 */
	private boolean isLoadDanCiKaHTML = true;// 是否加载词卡html

	/**
	 * @category 变量
	 */
	private Option currentOption = Option.none;
	private TipsDialog tipsDialog = null;
	private CourseWareListDialog courseWareListDialog = null;
	/**
	 * Kept only so onDestroy can destroy the download that was started last.
	 */
	private OpenAttachmentDownload openAttachmentDownload = null;
	/**
	 * Built once, on first use, by showSelectPhotographedDialog and then reused; only the colour
	 * of photographedButton_tv is refreshed on each show.
	 */
	private Dialog selectPhotographedDialog = null;
	private TextView photographedButton_tv = null;
	/**
	 * 当前手写点击图片状态
	 */
	private ScreenPoorHandwriting_sph_tag current_SPH_Tag = ScreenPoorHandwriting_sph_tag.none;
	/**
	 * Mode forced by the page parameter. While it is non-null, hideScreenPoorHandwriting_sph does
	 * nothing, so the drawing layer stays up. In whiteboard mode initPage skips the list load, and
	 * the save handler clears the field after a save.
	 */
	private ScreenPoorHandwriting_sph_tag param_SPH_Tag = null;
	/**
	 * 当前获取课件列表模式
	 */
	private GetCourseWareListMode currentMode = GetCourseWareListMode.OnlyCourseWare;
	/**
	 * Course-wares of the hour, or the teacher and self note sets. Every handler clears it before
	 * refilling it.
	 */
	private ArrayList<CourseWare> courseWareData = new ArrayList<CourseWare>();
	/**
	 * Files of currentCourseWare, shown by the pager. It is refilled by
	 * updateCourseWareFileListHandler.
	 */
	private ArrayList<CourseWareFile> courseWareFileData = new ArrayList<CourseWareFile>();
	/**
	 * Course-ware whose files or HTML page are on screen. getCourseWareFileListData sets it.
	 */
	private CourseWare currentCourseWare = null;
	/**
	 * Index of the pager page on screen, or -1 for none. Only setPageNumber writes it, and only
	 * while the WebView is not visible, so the last file index is kept while HTML is on screen.
	 */
	private int currentCourseWareFilePosition = -1;
	/**
	 * 判断标志
	 */
	private boolean isGetTeacheNotesHandlerBack = false;
	/**
	 * Both flags must be true before the note handlers merge teacherNotes and selfNotes. Whichever
	 * of the two handlers runs second performs the merge.
	 */
	private boolean isGetSelfNotesHandlerBack = false;
	/**
	 * showTipsDialog sets it from the list item that was clicked. getCourseWareFileListData clears
	 * it. The save handler and the discard path read it to open that item after the edit ends.
	 */
	private CourseWare clickListItemData = null;// 课件列表ListItem对应的Data，为null时表示没有点击列表Item
	private boolean ismaBlankPageBtnClick = false;// 白板 按钮是否被点击
	private boolean ismaCamearBtnClick = false;// 相机 按钮是否被点击
	/**
	 * Result of a custom-camera shot: what 0 means success. The file path is rebuilt from the
	 * recorder folder and the saved name. A real file opens in the drawing layer as the
	 * background; anything else shows a toast. Either way the camera closes and the name is
	 * cleared.
	 */
	private Handler takePhotoHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			File outputPic = null;
			if (msg != null && msg.what == 0) {
				outputPic = new File(myCameraView_mcv.getRecorderPath(), takePhotoFileName);
			}
			if (outputPic != null && outputPic.isFile() && !TextUtils.isEmpty(outputPic.getAbsolutePath())) {
				hideCustomCamera();
				showScreenPoorHandwriting_sph(ScreenPoorHandwriting_sph_tag.photographed, outputPic.getAbsolutePath(), null);
			} else {
				MyToast.show("拍照失败", Toast.LENGTH_SHORT);
				hideCustomCamera();
			}

			takePhotoFileName = null;
			return false;
		}
	});
	/**
	 * Timestamp string that names the next photo. It is set just before takePhoto and cleared by
	 * takePhotoHandler.
	 */
	private String takePhotoFileName = null;// 拍照需要的名字
	/**
	 * Teacher notes result. A failure is only logged. Once both note handlers have run,
	 * courseWareData is rebuilt with teacherNotes first and selfNotes second, each added only if
	 * its file list is non-empty. For example, 3 teacher files and no self files give one entry.
	 */
	private MyRunLastHandler getTeacheNotesHandler = new MyRunLastHandler() {
		@Override
		public void handleMessage(Message msg) {
			Log.info("getTeacheNotesHandler");
			isGetTeacheNotesHandlerBack = true;
			// A failed load still falls through to the merge, so an empty result reaches
			// setCouseWareData like any other.
			if (msg == null || (msg != null && msg.what == 1)) {
				Log.info("获取" + currentMode + " CourseWare失败");
			}
			if (isGetTeacheNotesHandlerBack && isGetSelfNotesHandlerBack) {
				InitLibInteractiveWatch.mainInterface.hiddenRotatingLoadingLayout();
				courseWareData.clear();
				if (teacherNotes != null && teacherNotes.list != null) {
					ArrayList<aquaObject> list = teacherNotes.list.getList();
					if (list != null && list.size() > 0) {
						courseWareData.add(teacherNotes);
					}
				}
				if (selfNotes != null && selfNotes.list != null) {
					ArrayList<aquaObject> list = selfNotes.list.getList();
					if (list != null && list.size() > 0) {
						courseWareData.add(selfNotes);
					}
				}
				setCouseWareData();
			}
		}
	};
	/**
	 * Self-notes counterpart of getTeacheNotesHandler, with the same merge body, so the order in
	 * which the two results arrive does not matter.
	 */
	private MyRunLastHandler getStudentNotesHandler = new MyRunLastHandler() {
		@Override
		public void handleMessage(Message msg) {
			Log.info("getStudentNotesHandler");
			isGetSelfNotesHandlerBack = true;
			if (msg == null || (msg != null && msg.what == 1)) {
				Log.info("获取" + currentMode + " CourseWare失败");
			}
			if (isGetTeacheNotesHandlerBack && isGetSelfNotesHandlerBack) {
				InitLibInteractiveWatch.mainInterface.hiddenRotatingLoadingLayout();
				courseWareData.clear();
				if (teacherNotes != null && teacherNotes.list != null) {
					ArrayList<aquaObject> list = teacherNotes.list.getList();
					if (list != null && list.size() > 0) {
						courseWareData.add(teacherNotes);
					}
				}
				if (selfNotes != null && selfNotes.list != null) {
					ArrayList<aquaObject> list = selfNotes.list.getList();
					if (list != null && list.size() > 0) {
						courseWareData.add(selfNotes);
					}
				}
				setCouseWareData();
			}
		}
	};

	/**
	 * Course-ware list result. courseWareData is replaced by the list in msg.obj, and
	 * setCouseWareData runs even on failure, with empty data, so it can fall back to notes mode or
	 * hide the list button.
	 */
	private MyRunLastHandler getCourseWareListHandler = new MyRunLastHandler(new Handler.Callback() {
		@SuppressWarnings("unchecked")
		@Override
		public boolean handleMessage(Message msg) {
			Log.info("getCourseWareListHandler");
			InitLibInteractiveWatch.mainInterface.hiddenRotatingLoadingLayout();
			if (msg == null || (msg != null && msg.what == 1)) {
				Log.info("获取" + currentMode + " CourseWare失败");
			}
			courseWareData.clear();
			if (msg != null && msg.obj != null) {
				ArrayList<CourseWare> list = (ArrayList<CourseWare>) msg.obj;
				if (list != null && list.size() > 0) {
					courseWareData.addAll(list);
					// The list received in msg.obj is emptied after its elements have been copied
					// into courseWareData.
					list.clear();
				}
			}
			setCouseWareData();
			return false;
		}
	});
	/**
	 * File list result for currentCourseWare. It refills courseWareFileData and picks the start
	 * page. A PPT with HTML5 support (type 4) is loaded into the WebView and given a JavaScript
	 * bridge; any other course-ware, or a PPT with no HTML5 URL, is shown in the pager. The ma bar
	 * is hidden first and shown again on every path.
	 */
	private MyRunLastHandler updateCourseWareFileListHandler = new MyRunLastHandler(new Handler.Callback() {
		@SuppressWarnings("unchecked")
		@Override
		public boolean handleMessage(Message msg) {
			Log.info("updateCourseWareFileListHandler");
			InitLibInteractiveWatch.mainInterface.hiddenRotatingLoadingLayout();
			if (msg != null && msg.what == 1) {
				Log.info("获取CourseWareFileList失败");
			}
			courseWareFileData.clear();
			if (msg != null && msg.obj != null) {
				ArrayList<CourseWareFile> list = (ArrayList<CourseWareFile>) msg.obj;
				if (list != null && list.size() > 0) {
					courseWareFileData.addAll(list);
					list.clear();
				}
			}
			maRoot_rl.setVisibility(View.GONE);
			courseWareFile_mvp.setVisibility(View.VISIBLE);
			// -1 marks "no page", which makes setPageNumber hide the page number when the list is
			// empty.
			int currentIndex = -1;// 点击列表Item需要显示的页面
			if (courseWareFileData.size() > 0) {
				currentIndex = 0;
				// Default is page 0. If the one-shot file ID matches, for example the third file,
				// the pager opens at index 2; with no match it stays at 0. The ID is cleared
				// either way.
				if (!TextUtils.isEmpty(paramCourseWareFileObjectID)) {
					for (int i = 0; i < courseWareFileData.size(); i++) {
						CourseWareFile file = courseWareFileData.get(i);
						if (file != null && file.objectID != null && file.objectID.length() > 0 && file.objectID.compareTo(paramCourseWareFileObjectID) == 0) {
							currentIndex = i;
							break;
						}
					}
					paramCourseWareFileObjectID = null;
				}
				Log.info("currentCourseWare.coursewareType=" + currentCourseWare.coursewareType + "; currentCourseWare.supportHTML5="
						+ currentCourseWare.supportHTML5 + "; isLoadDanCiKaHTML=" + isLoadDanCiKaHTML);
				if (currentCourseWare != null && currentCourseWare.coursewareType == 4 && currentCourseWare.supportHTML5) {
					// Drops the bridge left by an earlier load before a new one is registered
					// under the same name used by the injected scripts.
					courseWare_wb.removeJavascriptInterface("androidFunc");
					courseWare_wb.addJavascriptInterface(new Object() {
						@JavascriptInterface
						public void getOpenCompleted(String pptPlayer) {
							Log.info("courseWare_wb getOpenCompleted pptPlayer=" + pptPlayer);
							if (pptPlayer.equalsIgnoreCase("true")) {
								loadHTMLEndTime = System.currentTimeMillis();
								// Bridge methods run on a WebView background thread, so the view
								// changes are posted to the WebView's own thread.
								courseWare_wb.post(new Runnable() {
									@Override
									public void run() {
										InitLibInteractiveWatch.mainInterface.hiddenRotatingLoadingLayout();
										courseWare_wb.setVisibility(View.VISIBLE);
										String openPage = "javascript:(function init(){";
										openPage += "window.playbackController =pptPlayer.view().playbackController();";
										openPage += "window.playbackController.slideChangeEvent().addHandler(function(slideIndex){";
										openPage += "window.androidFunc.setSlideChanged(slideIndex,window.playbackController.lastSlideIndex());";
										openPage += "});";
										openPage += "window.playbackController.stepChangeEvent().addHandler(function(step){";
										openPage += "window.androidFunc.setStepChanged(step);";
										openPage += "});";
										openPage += "window.androidFunc.setSlideChanged(0,window.playbackController.lastSlideIndex());";
										openPage += "})();";
										courseWare_wb.loadUrl(openPage);
									}
								});
							} else {
								loadHTMLFail();
							}
						}

						@JavascriptInterface
						public void setSlideChanged(int _slideIndex, int lastSlideIndex) {
							Log.info("setSlideChanged _slideIndex=" + _slideIndex + "; lastSlideIndex=" + lastSlideIndex);
							htmlSlideIndex = _slideIndex;
							htmlLastSlideIndex = lastSlideIndex;
							courseWare_wb.post(new Runnable() {
								@Override
								public void run() {
									setPageNumber(-1);
								}
							});
						}

						@JavascriptInterface
						public void setStepChanged(int _step) {
							Log.info("setStepChanged _step=" + _step);
						}
					}, "androidFunc");
					maRoot_rl.setVisibility(View.VISIBLE);
					InitLibInteractiveWatch.mainInterface.showRotatingLoadingLayout();
					String ppthtml5URL = currentCourseWare.getPPTHTML5URL();
					Log.info("getPPTHTML5URL=" + ppthtml5URL);
					if (!TextUtils.isEmpty(ppthtml5URL) && courseWare_wb != null) {
						// During an interactive class or a joined conference, the URL goes through
						// getLocalURL and is loaded later by getLocalURLHandler.
						if (courseHour != null && (courseHour.isInteractive || courseHour.isJoinConf)) {
							currentCourseWare.getLocalURL(ppthtml5URL, getLocalURLHandler);
						} else {
							// The WebView stays INVISIBLE until getOpenCompleted reports success.
							// That state is what loadHTMLFail checks to know the load is still
							// pending.
							loadHTMLStartTime = System.currentTimeMillis();
							loadHTMLTimeoutHandler.sendEmptyMessageDelayed(0, LOAD_HTML_TIMEOUT);
							courseWareFile_mvp.setVisibility(View.GONE);
							courseWare_wb.loadUrl(ppthtml5URL);
							courseWare_wb.setVisibility(View.INVISIBLE);// 加载完成前先隐藏
						}
					} else {
						Log.info("getPPTHTML5URL为空");
						InitLibInteractiveWatch.mainInterface.hiddenRotatingLoadingLayout();
						if (courseWare_wb != null) {
							courseWare_wb.setVisibility(View.GONE);
						}
						if (courseWareFileVPCWPAdapter != null) {
							courseWareFileVPCWPAdapter.notifyDataSetChanged();
						}
						if (courseWareFile_mvp != null) {
							courseWareFile_mvp.setCurrentItem(currentIndex);
						}
					}
				} else {
					maRoot_rl.setVisibility(View.VISIBLE);
					if (courseWare_wb != null) {
						courseWare_wb.setVisibility(View.GONE);
					}
					if (courseWareFileVPCWPAdapter != null) {
						courseWareFileVPCWPAdapter.notifyDataSetChanged();
					}
					if (courseWareFile_mvp != null) {
						courseWareFile_mvp.setCurrentItem(currentIndex);
					}
				}
			} else {
				Log.info("暂无CourseWareFileList数据");
				maRoot_rl.setVisibility(View.VISIBLE);
				if (courseWareFileVPCWPAdapter != null) {
					courseWareFileVPCWPAdapter.notifyDataSetChanged();
				}
			}
			// On the HTML5 path the WebView is still INVISIBLE here, so this takes the pager
			// branch and shows the file count until the first setSlideChanged replaces it.
			setPageNumber(currentIndex);
			return false;
		}
	});
	/**
	 * Result of getLocalURL. An empty URL falls back to the remote PPT URL (type 4) or word URL
	 * (type 6). A PPT then gets the same hidden load and timeout as the direct path. A word card
	 * is shown at once with the bars hidden and no timeout. If there is still no URL, the load
	 * counts as failed.
	 */
	private Handler getLocalURLHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			Log.info("getLocalURLHandler msg.what=" + msg.what);
			InitLibInteractiveWatch.mainInterface.hiddenRotatingLoadingLayout();
			// A download can end after onDestroy; its result then only clears the spinner.
			if (courseWare_wb == null) {
				return false;
			}
			String url = null;
			if (msg.obj != null) {
				url = (String) msg.obj;
			}
			if (TextUtils.isEmpty(url)) {
				if (currentCourseWare != null) {
					if (currentCourseWare.coursewareType == 4) {
						url = currentCourseWare.getPPTHTML5URL();
					} else if (currentCourseWare.coursewareType == 6) {
						url = currentCourseWare.getWordHTML5URL();
					}
				}
			}
			Log.info("getLocalURLHandler url=" + url);
			if (!TextUtils.isEmpty(url)) {
				if (currentCourseWare != null && currentCourseWare.coursewareType == 4) {
					loadHTMLStartTime = System.currentTimeMillis();
					loadHTMLTimeoutHandler.sendEmptyMessageDelayed(0, LOAD_HTML_TIMEOUT);
					courseWareFile_mvp.setVisibility(View.GONE);
					courseWare_wb.loadUrl(url);
					courseWare_wb.setVisibility(View.INVISIBLE);// 加载完成前先隐藏
				} else if (currentCourseWare != null && currentCourseWare.coursewareType == 6) {
					maRoot_rl.setVisibility(View.GONE);
					rightRootBtns_ll.setVisibility(View.GONE);
					courseWareFile_mvp.setVisibility(View.GONE);
					courseWare_wb.loadUrl(url);
					courseWare_wb.setVisibility(View.VISIBLE);
				}
			} else {
				loadHTMLFail();
			}
			return false;
		}
	});
	/**
	 * Called by ImageCache once it has finished with the drawing layer's background. For any
	 * msg.what, the ma bar is shown 200 ms later; this is how the bar appears for photos and file
	 * images.
	 */
	private Handler imageLoadHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			Log.info("imageLoadHandler msg.what=" + msg.what);
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					showMoreOptionView();
				}
			}, 200);
			return false;
		}
	});
	/**
	 * @category 底部小按钮种类
	 */
	private ChildMoreOptions childMoreOptions = ChildMoreOptions.none;
	/**
	 * Runs on the main looper LOAD_HTML_TIMEOUT after a PPT load starts. It fails the load only if
	 * no completion has been recorded since the start and more than 30000 ms have passed. For
	 * example, a start at 1000 and a check at 31005 give 30005, which fails. If a newer load has
	 * reset the start time, an older message sees a shorter elapsed time and does nothing.
	 */
	private MyRunLastHandler loadHTMLTimeoutHandler = new MyRunLastHandler(Looper.getMainLooper(), new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			Log.info("courseWare_wb loadHTMLTimeoutHandler");
			if (loadHTMLEndTime <= loadHTMLStartTime) {// 说明超时了
				long time = System.currentTimeMillis() - loadHTMLStartTime;
				if (time > LOAD_HTML_TIMEOUT) {
					loadHTMLFail();
				}
			}
			return false;
		}
	});

	/**
	 * Share upload result: what 0 is success. The drawing layer is closed, or the pager is
	 * refreshed, and the ma bar is hidden. The uploaded CourseWareFile in msg.obj is passed to
	 * InteractionCenterPlayer as a share message.
	 */
	private Handler shareCourseWareFileHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Log.info("shareCourseWareFileHandler");
			InitLibInteractiveWatch.mainInterface.hiddenRotatingLoadingLayout();
			if (msg != null && msg.what == 0) {
				MyToast.show("分享成功", Toast.LENGTH_SHORT);
				if (isScreenPoorHandwriting_sphShow()) {
					hideScreenPoorHandwriting_sph();
				} else {
					courseWareFileVPCWPAdapter.notifyDataSetChanged();
				}
				hideMoreOptionView();
				if (msg.obj != null) {
					InteractionCenterPlayer.getInstance().sendShareMyRecordMessage((CourseWareFile) msg.obj);
				}
			} else {
				MyToast.show("分享失败", Toast.LENGTH_SHORT);
			}
		}
	};

	/**
	 * Save upload result. The branches run in a fixed order: forced whiteboard mode reloads the
	 * list; a pending list item is opened; a pending blank-page click opens a whiteboard; a
	 * pending camera click opens the photo dialog; otherwise the layer is closed. The flags come
	 * from the showTipsDialog call that led to this save.
	 */
	private Handler saveCourseWareFileHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Log.info("saveCourseWareFileHandler");
			InitLibInteractiveWatch.mainInterface.hiddenRotatingLoadingLayout();
			if (msg != null && msg.what == 0) {
				MyToast.show("保存成功", Toast.LENGTH_SHORT);
				if (param_SPH_Tag != null && param_SPH_Tag == ScreenPoorHandwriting_sph_tag.whiteboard) {
					// Cleared before hideScreenPoorHandwriting_sph, which does nothing while this
					// field is non-null.
					param_SPH_Tag = null;
					hideScreenPoorHandwriting_sph();
					hideMoreOptionView();
					getCourseWareListData(currentMode);
				} else if (clickListItemData != null) {
					hideScreenPoorHandwriting_sph();
					hideMoreOptionView();
					getCourseWareFileListData(clickListItemData);
				} else if (ismaBlankPageBtnClick) {
					ismaBlankPageBtnClick = false;
					showScreenPoorHandwriting_sph(ScreenPoorHandwriting_sph_tag.whiteboard, null, null);
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							showMoreOptionView();
						}
					}, 200);
					// The whiteboard is up now, so the drawing cache that was enabled to capture
					// the page under the notes is turned off again.
					if (isScreenPoorHandwriting_sphShow()) {
						if (courseWare_wb.getVisibility() == View.VISIBLE) {
							courseWare_wb.setDrawingCacheEnabled(false);
						} else {
							MyItemView myItemView = courseWareFileVPCWPAdapter.getMyItemView(currentCourseWareFilePosition);
							if (myItemView != null && myItemView.fileType > -1) {
								if (myItemView.fileType == 2) {
									myItemView.videoThumbnail_vtiv.setDrawingCacheEnabled(false);
								} else {
									myItemView.pictureThumbnail_sph.setDrawingCacheEnabled(false);
								}
							}
						}
					}
				} else if (ismaCamearBtnClick) {
					ismaCamearBtnClick = false;
					showSelectPhotographedDialog();
				} else {
					if (courseWare_wb.getVisibility() == View.VISIBLE || isScreenPoorHandwriting_sphShow()) {
						hideScreenPoorHandwriting_sph();
					} else if (clickListItemData == null) {
						courseWareFileVPCWPAdapter.notifyDataSetChanged();
					}
					hideMoreOptionView();
				}
			} else {
				MyToast.show("保存失败", Toast.LENGTH_SHORT);
			}
		}
	};
	/**
	 * Delete result. On success, the current course-ware's objectID is kept so that the list
	 * reload reselects it.
	 */
	private Handler deleteCourseWareFileHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Log.info("deleteCourseWareFileHandler");
			InitLibInteractiveWatch.mainInterface.hiddenRotatingLoadingLayout();
			if (msg != null && msg.what == 0) {
				MyToast.show("删除成功", Toast.LENGTH_SHORT);
				hideMoreOptionView();
				if (currentCourseWare != null) {
					paramCourseWareObjectID = currentCourseWare.objectID;// 删除后重新定位到当前课件
				}
				getCourseWareListData(currentMode);
			} else {
				MyToast.show("删除失败", Toast.LENGTH_SHORT);
			}
		}
	};
	/**
	 * Session data passed in the page parameters. tifAqua and tifUser are taken from it, and the
	 * page leaves at once if it or either of them is missing.
	 */
	UnionGlobalData unionGlobalData = null;
	TifUser tifUser = null;// 用户登录Tif服务相关信息类
	aqua tifAqua = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.info("onCreate");
		super.onCreateView(inflater, container, savedInstanceState);
		// container must be non-null; the page context comes from it.
		mContext = container.getContext();
		manager = ActivityPageManager.getSingleActivityPageManagerByName(InitLibInteractiveWatch.activityName);
		if (manager != null) {
			SingleActivityPage currentPage = manager.getCurrentPageLink();
			if (currentPage != null) {
				JSONObject pageParameter = currentPage.getPageParameter();
				if (pageParameter != null) {
					try {
						if (pageParameter.has(PARAM_COURSE_CATEGORY) && !pageParameter.isNull(PARAM_COURSE_CATEGORY)) {
							courseCategory = (String[]) pageParameter.get(PARAM_COURSE_CATEGORY);
						}
						if (pageParameter.has(PARAM_COURSE_HOUR) && !pageParameter.isNull(PARAM_COURSE_HOUR)) {
							courseHour = (CourseHour) pageParameter.get(PARAM_COURSE_HOUR);
						}
						if (pageParameter.has(PARAM_CURRENT_COURSE_WARE_OBJECT_ID) && !pageParameter.isNull(PARAM_CURRENT_COURSE_WARE_OBJECT_ID)) {
							paramCourseWareObjectID = pageParameter.getString(PARAM_CURRENT_COURSE_WARE_OBJECT_ID);
						}
						if (pageParameter.has(PARAM_CURRENT_COURSE_WARE_FILE_OBJECT_ID) && !pageParameter.isNull(PARAM_CURRENT_COURSE_WARE_FILE_OBJECT_ID)) {
							paramCourseWareFileObjectID = pageParameter.getString(PARAM_CURRENT_COURSE_WARE_FILE_OBJECT_ID);
						}
						if (pageParameter.has(PARAM_PLAY_URL) && !pageParameter.isNull(PARAM_PLAY_URL)) {
							paramPlayUrl = pageParameter.getString(PARAM_PLAY_URL);
						}
						if (pageParameter.has(PARAM_GET_COURSE_WARE_LIST_MODE) && !pageParameter.isNull(PARAM_GET_COURSE_WARE_LIST_MODE)) {
							currentMode = (GetCourseWareListMode) pageParameter.get(PARAM_GET_COURSE_WARE_LIST_MODE);
						}
						if (pageParameter.has(PARAM_SCREEN_POOR_HANDWRITING_SPH_TAG) && !pageParameter.isNull(PARAM_SCREEN_POOR_HANDWRITING_SPH_TAG)) {
							param_SPH_Tag = (ScreenPoorHandwriting_sph_tag) pageParameter.get(PARAM_SCREEN_POOR_HANDWRITING_SPH_TAG);
						}
						if (pageParameter.has("unionGlobalData") && !pageParameter.isNull("unionGlobalData")) {
							unionGlobalData = (UnionGlobalData) pageParameter.get("unionGlobalData");
						}
					} catch (JSONException e) {
						ConfigureLog4J.printStackTrace(e, Log);
					}
				}
			}
		}

		View rootView = inflater.inflate(R.layout.liw_course_ware_page, container, false);
		init(rootView);
		// Data loading happens only through changeScreenOrientation, and only when both the user
		// and aqua objects are present.
		if (unionGlobalData != null) {
			this.tifAqua = unionGlobalData.getTifAqua();
			this.tifUser = unionGlobalData.getTifUser();
			if (this.tifUser == null || this.tifAqua == null) {
				manager.back();
			} else {
				changeScreenOrientation();
			}
		} else if (manager != null) {
			manager.back();
		}
		return rootView;
	}

	/**
	 * Finds every view, sets its listeners and sets up the WebView. It must run before
	 * changeUISize and initPage, which use these fields.
	 */
	private void init(View contentView) {
		Log.info("init");
		// 屏蔽根布局的触摸事件
		FrameLayout layout = (FrameLayout) contentView.findViewById(R.id.liw_cwp_rootPage_rl);
		// Returning true consumes any touch that no child took, so it does not pass to whatever
		// lies under this page.
		layout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		tbRoot_ll = (LinearLayout) contentView.findViewById(R.id.liw_cwp_tbRoot_ll);
		tbBack_iv = (ImageView) contentView.findViewById(R.id.liw_cwp_tbBack_iv);
		tbBack_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back();
			}
		});
		tbShowCourseHourList_iv = (ImageView) contentView.findViewById(R.id.liw_cwp_tbShowCourseHourList_iv);
		// Opens the course-ware list dialog on the tab that matches currentMode. Picking a word
		// card (type 6) opens the word-card page. Picking anything else either asks about unsaved
		// notes, passing the item on so it opens after the answer, or closes the layer and the
		// player and loads the item's files.
		tbShowCourseHourList_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String tabName = "focus_only_course_ware_list_tab";
				if (currentMode != null && currentMode == GetCourseWareListMode.teachernotesAndSelfnotes) {
					tabName = "focus_teacher_notes_and_self_notes_list_tab";
				}
				courseWareListDialog = new CourseWareListDialog(mContext, unionGlobalData, tifUser, tifAqua, false,
						"close_icon_location_right", courseCategory, courseHour, tabName, new CourseWareListDialog.OnClickListener() {
							@Override
							public void listItemClick(CourseWare listItemData, String tabName) {
								if (listItemData != null) {
									if (listItemData.coursewareType == 6) {
										CommonLibInteractiveWatch.openWordCardPage(unionGlobalData, courseCategory, courseHour, listItemData);
									} else {
										if (isShowQuitEditTipsDlg()) {
											showTipsDialog(QUIT_EDIT_DLG_TIP, Option.quitEdit, 2, listItemData, false, false);
										} else {
											hideScreenPoorHandwriting_sph();
											hideMoreOptionView();
											if (playerView_pv.isVisibility()) {
												playerView_pv.setVisibility(false);
												playerView_pv.stop(false);
												tbRoot_ll.setVisibility(View.VISIBLE);
											}
											getCourseWareFileListData(listItemData);
										}
									}
								}
							}

							@Override
							public void closeIconClick() {
								courseWareListDialog.dismiss();
								courseWareListDialog = null;
							}
						});
				courseWareListDialog.show();
			}
		});
		tbTXT_tv = (TextView) contentView.findViewById(R.id.liw_cwp_tbTXT_iv);
		// A non-null courseCategory switches the whole page to the "gre" drawables. The same test
		// chooses icons in showMoreOptionView and setChildMoreOptions.
		if (courseCategory != null) {
			tbBack_iv.setBackgroundResource(R.drawable.liw_pp_back_btn_bg_gre);
			tbShowCourseHourList_iv.setBackgroundResource(R.drawable.liw_pp_show_coursehour_list_btn_bg_gre);
			tbShowCourseHourList_iv.setImageResource(R.drawable.liw_pp_show_coursehour_list_btn_icon_gre);
			tbTXT_tv.setBackgroundResource(R.drawable.liw_pp_show_coursehour_name_bg_gre);
		} else {
			tbBack_iv.setBackgroundResource(R.drawable.liw_pp_back_btn_bg_org);
			tbShowCourseHourList_iv.setBackgroundResource(R.drawable.liw_pp_show_coursehour_list_btn_bg_org);
			tbShowCourseHourList_iv.setImageResource(R.drawable.liw_pp_show_coursehour_list_btn_icon_org);
			tbTXT_tv.setBackgroundResource(R.drawable.liw_pp_show_coursehour_name_bg_org);
		}
		// Title is the hour name, or the course name when the hour name is empty.
		if (courseHour != null) {
			if (!TextUtils.isEmpty(courseHour.courseHourName)) {
				tbTXT_tv.setText(courseHour.courseHourName);
			} else if (!TextUtils.isEmpty(courseHour.courseName)) {
				tbTXT_tv.setText(courseHour.courseName);
			}
		}

		pageNumber_tv = (TextView) contentView.findViewById(R.id.liw_cwp_pageNumber_tv);

		playerView_pv = (PlayerView) contentView.findViewById(R.id.liw_cwp_playView_pv);
		// Player events: the top bar follows the volume bar while video is shown. Errors, the end
		// of playback and a failed pause each open a one-button tips dialog, whose confirm button
		// stops and hides the player.
		playerView_pv.setPlayViewCallBack(new PlayerView.PlayViewCallBack() {
			@Override
			public void videoVolumeBarsVisibility(boolean newVolumeBarsVisibility) {
				if (newVolumeBarsVisibility) {
					tbRoot_ll.setVisibility(View.VISIBLE);
				} else {
					if (playerView_pv.isVisibility()) {
						tbRoot_ll.setVisibility(View.GONE);
					}
				}
			}

			@Override
			public void onPrepared(MyMediaPlayer mediaPlayer) {
			}

			@Override
			public boolean onInfo(MyMediaPlayer mediaPlayer, int what, String message) {
				return false;
			}

			@Override
			public void onError(MyMediaPlayer mediaPlayer, int what, String message) {
				showTipsDialog("5225:" + what + "\n" + "网络繁忙，请稍后再试！", Option.playError, 1, null, false, false);
			}

			@Override
			public void onCompletion(MyMediaPlayer mediaPlayer) {
				showTipsDialog("播放到尾！", Option.playCompletion, 1, null, false, false);
			}

			@Override
			public void onPauseResponse(MyMediaPlayer mediaPlayer, boolean correct, int rc) {
				if (!correct) {
					showTipsDialog("Warning:" + rc + " 操作异常", Option.playError, 1, null, false, false);
				}
			}

			@Override
			public void onPlayResponse(MyMediaPlayer mediaPlayer, boolean correct, int rc) {
			}
		});

		courseWareFile_mvp = (MyViewPager) contentView.findViewById(R.id.liw_cwp_courseWareFile_mvp);
		// Only items with fileType 2 react to a click. The previous page's player is paused before
		// this one plays the file.
		courseWareFileVPCWPAdapter = new CourseWareFileVPCWPAdapter(mContext, courseWareFileData,
				new CourseWareFileVPCWPAdapter.MyCallBackListener() {
					@Override
					public void onItemClick(CourseWareFile courseWareFile) {
						if (courseWareFile != null) {
							if (courseWareFile.fileType == 2) {
								CommonLibInteractiveWatch.prevPagePlayerPause(false);
								playCourseWareFile(courseWareFile.getURL());
							}
						}
					}
				}, courseCategory);
		courseWareFile_mvp.setAdapter(courseWareFileVPCWPAdapter);
		courseWareFile_mvp.addOnPageChangeListener(new MyViewPagerChangeListener());
		mGestureDetector = new GestureDetector(mContext, new LearnGestureListener());
		courseWare_wb = (WebView) contentView.findViewById(R.id.liw_cwp_courseWare_wb);
		// Touches go through the gesture detector. onScroll returns true, so drags are consumed
		// here and do not reach the WebView.
		courseWare_wb.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return mGestureDetector.onTouchEvent(event);
			}
		});
		// Consuming long clicks keeps the WebView's own long-press handling from running.
		courseWare_wb.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				return true;
			}
		});
		WebSettings settings = courseWare_wb.getSettings();
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		// JavaScript is needed for the bridge and for the scripts injected with loadUrl.
		settings.setJavaScriptEnabled(true);
		settings.setDefaultTextEncodingName("utf-8");
		courseWare_wb.setWebChromeClient(new WebChromeClient() {
			// At 100% progress, a PPT page is asked whether window.pptPlayer and its playback
			// controller exist, and the answer goes to getOpenCompleted. A word card only hides
			// the spinner.
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				Log.info("courseWare_wb onProgressChanged newProgress=" + newProgress);
				if (currentCourseWare != null && currentCourseWare.coursewareType == 4) {// pptHTML5
					String checkPlayerStatus = "javascript:(function init1(){";
					checkPlayerStatus += "window.openCompleted = false;";
					checkPlayerStatus += "if(window.pptPlayer && window.pptPlayer.view() && window.pptPlayer.view().playbackController()){";
					checkPlayerStatus += "window.openCompleted = true;";
					checkPlayerStatus += "}";
					checkPlayerStatus += "window.androidFunc.getOpenCompleted(window.openCompleted);";
					checkPlayerStatus += "})();";
					if (newProgress == 100) {
						courseWare_wb.loadUrl(checkPlayerStatus);
					}
				} else if (currentCourseWare != null && currentCourseWare.coursewareType == 6) {
					if (newProgress == 100) {
						InitLibInteractiveWatch.mainInterface.hiddenRotatingLoadingLayout();
					}
				}
			}
		});
		courseWare_wb.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				Log.info("courseWare_wb onReceivedError errorCode=" + errorCode + "; description=" + description + "; failingUrl=" + failingUrl);
				loadHTMLFail();
			}

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				super.onReceivedSslError(view, handler, error);
				Log.info("courseWare_wb onReceivedSslError error.getUrl()=" + error.getUrl());
				loadHTMLFail();
			}
		});
		screenPoorHandwriting_sph = (ScreenPoorHandwriting) contentView.findViewById(R.id.liw_cwp_screenPoorHandwriting_sph);

		customCamera_rl = (RelativeLayout) contentView.findViewById(R.id.liw_cwp_customCamera_rl);
		myCameraView_mcv = (MyCameraView) contentView.findViewById(R.id.liw_cwp_myCameraView_mcv);
		photographed_tv = (TextView) contentView.findViewById(R.id.liw_cwp_photographed_tv);
		// A new timestamp name per shot keeps each photo in its own file; the result reaches
		// takePhotoHandler.
		photographed_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				takePhotoFileName = "" + TimeUtil.currentTimeMillis();
				myCameraView_mcv.takePhoto(takePhotoFileName, takePhotoHandler);
			}
		});

		maRoot_rl = (RelativeLayout) contentView.findViewById(R.id.liw_cwp_maRoot_rl);
		maBianBtn_iv = (ImageView) contentView.findViewById(R.id.liw_cwp_maBianBtn_iv);
		// Toggles editing. When the bar is up, unsaved notes trigger a question: in forced
		// whiteboard mode it has one button, so the only choice is to save; otherwise it also
		// offers to discard. When the bar is down, the page underneath becomes the background: a
		// WebView snapshot, the current file's image URL, or a snapshot of the page view when the
		// URL is empty.
		maBianBtn_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isMoreOptionViewShow()) {
					if (isShowQuitEditTipsDlg()) {
						if (param_SPH_Tag != null && param_SPH_Tag == ScreenPoorHandwriting_sph_tag.whiteboard) {
							showTipsDialog(QUIT_EDIT_DLG_TIP1, Option.quitEdit, 1, null, false, false);
						} else {
							showTipsDialog(QUIT_EDIT_DLG_TIP, Option.quitEdit, 2, null, false, false);
						}
					} else {
						hideScreenPoorHandwriting_sph();
						hideMoreOptionView();
					}
				} else {
					if (courseWare_wb.getVisibility() == View.VISIBLE) {
						courseWare_wb.setDrawingCacheEnabled(true);
						showScreenPoorHandwriting_sph(ScreenPoorHandwriting_sph_tag.html5, null, courseWare_wb.getDrawingCache());
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								showMoreOptionView();
							}
						}, 200);
					} else if (currentCourseWareFilePosition >= 0 && courseWareFileData.size() > 0 && currentCourseWareFilePosition < courseWareFileData.size()) {
						CourseWareFile courseWareFile = courseWareFileData.get(currentCourseWareFilePosition);
						String url = "";
						if (courseWareFile.fileType == 2) {
							url = courseWareFile.getURL();
						} else {
							url = courseWareFile.getURL();
						}
						// With a URL, the ma bar appears through imageLoadHandler after the image
						// loads, not through the delayed post below.
						if (!TextUtils.isEmpty(url)) {
							showScreenPoorHandwriting_sph(ScreenPoorHandwriting_sph_tag.courseWareFile, url, null);
						} else {
							MyItemView myItemView = courseWareFileVPCWPAdapter.getMyItemView(currentCourseWareFilePosition);
							if (myItemView != null && myItemView.fileType > -1) {
								if (myItemView.fileType == 2) {
									myItemView.videoThumbnail_vtiv.setDrawingCacheEnabled(true);
									showScreenPoorHandwriting_sph(ScreenPoorHandwriting_sph_tag.courseWareFile, null,
											myItemView.videoThumbnail_vtiv.getDrawingCache());
								} else {
									myItemView.pictureThumbnail_sph.setDrawingCacheEnabled(true);
									showScreenPoorHandwriting_sph(ScreenPoorHandwriting_sph_tag.courseWareFile, null,
											myItemView.pictureThumbnail_sph.getDrawingCache());
								}
								new Handler().postDelayed(new Runnable() {
									@Override
									public void run() {
										showMoreOptionView();
									}
								}, 200);
							}
						}
					}
				}
			}
		});
		maAction_hsv = (HorizontalScrollView) contentView.findViewById(R.id.liw_cwp_maAction_hsv);
		maFileBtn_iv = (ImageView) contentView.findViewById(R.id.liw_cwp_maFileBtn_iv);
		// Downloads the current file. The instance is kept so onDestroy can destroy it.
		maFileBtn_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (currentCourseWareFilePosition >= 0 && currentCourseWareFilePosition < courseWareFileData.size()) {
					CourseWareFile file = courseWareFileData.get(currentCourseWareFilePosition);
					if (file != null) {
						maBrushCuXiSelect_ll.setVisibility(View.GONE);
						maRubberCuXiSelect_ll.setVisibility(View.GONE);
						colorSelectView.hide();
						openAttachmentDownload = new OpenAttachmentDownload(mContext, OpenAttachmentDownload.Style.HORIZONTAL, file.getURL(), false, null);
					}
				}
			}
		});
		maMoveBtn_iv = (ImageView) contentView.findViewById(R.id.liw_cwp_maMoveBtn_iv);
		// Switches the drawing layer between drag-and-scale and marking. Turning drag on
		// highlights only the move icon. Turning it off goes back to marking with the brush icon
		// highlighted.
		maMoveBtn_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isScreenPoorHandwriting_sphShow()) {
					maBrushCuXiSelect_ll.setVisibility(View.GONE);
					maRubberCuXiSelect_ll.setVisibility(View.GONE);
					colorSelectView.hide();
					if (screenPoorHandwriting_sph.getCanScaleAndDrag()) {
						MyToast.show("禁用了移动或缩放功能", Toast.LENGTH_LONG);
						maMoveBtn_iv.setImageResource(R.drawable.liw_cwp_ma_move_btn_bg);
						if (courseCategory != null) {
							maBrushBtn_iv.setImageResource(R.drawable.liw_cwp_ma_brush_btn_bg_s_gre);
						} else {
							maBrushBtn_iv.setImageResource(R.drawable.liw_cwp_ma_brush_btn_bg_s);
						}
						maRubberBtn_iv.setImageResource(R.drawable.liw_cwp_ma_rubber_btn_bg);
						screenPoorHandwriting_sph.setCanScaleAndDrag(false);
						screenPoorHandwriting_sph.setMark(true);
					} else {
						MyToast.show("启用了移动或缩放功能", Toast.LENGTH_LONG);
						if (courseCategory != null) {
							maMoveBtn_iv.setImageResource(R.drawable.liw_cwp_ma_move_btn_bg_s_gre);
						} else {
							maMoveBtn_iv.setImageResource(R.drawable.liw_cwp_ma_move_btn_bg_s);
						}
						maBrushBtn_iv.setImageResource(R.drawable.liw_cwp_ma_brush_btn_bg);
						maRubberBtn_iv.setImageResource(R.drawable.liw_cwp_ma_rubber_btn_bg);
						screenPoorHandwriting_sph.setCanScaleAndDrag(true);
					}
				}
			}
		});
		maBrushBtn_ll = (LinearLayout) contentView.findViewById(R.id.liw_cwp_maBrushBtn_ll);
		maBrushBtn_iv = (ImageView) contentView.findViewById(R.id.liw_cwp_maBrushBtn_iv);
		// The brush, rubber and colour buttons each toggle their own pop-up and close the other
		// two first.
		maBrushBtn_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (maBrushCuXiSelect_ll.getVisibility() == View.VISIBLE) {
					maBrushCuXiSelect_ll.setVisibility(View.GONE);
				} else {
					maRubberCuXiSelect_ll.setVisibility(View.GONE);
					colorSelectView.hide();
					maBrushCuXiSelect_ll.setVisibility(View.VISIBLE);
				}
			}
		});
		maRubberBtn_ll = (LinearLayout) contentView.findViewById(R.id.liw_cwp_maRubberBtn_ll);
		maRubberBtn_iv = (ImageView) contentView.findViewById(R.id.liw_cwp_maRubberBtn_iv);
		maRubberBtn_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (maRubberCuXiSelect_ll.getVisibility() == View.VISIBLE) {
					maRubberCuXiSelect_ll.setVisibility(View.GONE);
				} else {
					maBrushCuXiSelect_ll.setVisibility(View.GONE);
					colorSelectView.hide();
					maRubberCuXiSelect_ll.setVisibility(View.VISIBLE);
				}
			}
		});
		maColorBtn_iv = (ImageView) contentView.findViewById(R.id.liw_cwp_maColorBtn_iv);
		maColorBtn_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (colorSelectView.isShow()) {
					colorSelectView.hide();
				} else {
					maBrushCuXiSelect_ll.setVisibility(View.GONE);
					maRubberCuXiSelect_ll.setVisibility(View.GONE);
					colorSelectView.show(maColorBtn_iv);
				}
			}
		});
		maNextBtn_iv = (ImageView) contentView.findViewById(R.id.liw_cwp_maNextBtn_iv);
		maNextBtn_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isScreenPoorHandwriting_sphShow()) {
					maBrushCuXiSelect_ll.setVisibility(View.GONE);
					maRubberCuXiSelect_ll.setVisibility(View.GONE);
					colorSelectView.hide();
					screenPoorHandwriting_sph.redo();
				}
			}
		});
		maPrevBtn_iv = (ImageView) contentView.findViewById(R.id.liw_cwp_maPrevBtn_iv);
		maPrevBtn_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isScreenPoorHandwriting_sphShow()) {
					maBrushCuXiSelect_ll.setVisibility(View.GONE);
					maRubberCuXiSelect_ll.setVisibility(View.GONE);
					colorSelectView.hide();
					screenPoorHandwriting_sph.undo();
				}
			}
		});
		maShapeBtn_iv = (ImageView) contentView.findViewById(R.id.liw_cwp_maShapeBtn_iv);
		// Sharing is offered only after the user has joined the class.
		maShapeBtn_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				maBrushCuXiSelect_ll.setVisibility(View.GONE);
				maRubberCuXiSelect_ll.setVisibility(View.GONE);
				colorSelectView.hide();
				if (courseHour != null && courseHour.isJoinClass()) {
					showTipsDialog("确定分享吗？", Option.share, 2, null, false, false);
				} else {
					MyToast.show("请进入课程后进行分享！", Toast.LENGTH_LONG);
				}
			}
		});
		maSaveBtn_iv = (ImageView) contentView.findViewById(R.id.liw_cwp_maSaveBtn_iv);
		maSaveBtn_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				maBrushCuXiSelect_ll.setVisibility(View.GONE);
				maRubberCuXiSelect_ll.setVisibility(View.GONE);
				colorSelectView.hide();
				showTipsDialog("确定保存吗？", Option.save, 2, null, false, false);
			}
		});
		maDeleteBtn_iv = (ImageView) contentView.findViewById(R.id.liw_cwp_maDeleteBtn_iv);
		maDeleteBtn_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				maBrushCuXiSelect_ll.setVisibility(View.GONE);
				maRubberCuXiSelect_ll.setVisibility(View.GONE);
				colorSelectView.hide();
				showTipsDialog("确定删除吗？", Option.delete, 2, null, false, false);
			}
		});
		rightRootBtns_ll = (LinearLayout) contentView.findViewById(R.id.liw_cwp_rightRootBtns_ll);
		maBlankPageBtn_iv = (ImageView) contentView.findViewById(R.id.liw_cwp_maBlankPageBtn_iv);
		// Opens a blank whiteboard. With unsaved notes, the dialog is given isMABlankPageBtn, so
		// both saving and discarding continue to the whiteboard. If the layer is already up, the
		// drawing cache used to capture the page under it is turned off before it is cleared.
		maBlankPageBtn_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				maBrushCuXiSelect_ll.setVisibility(View.GONE);
				maRubberCuXiSelect_ll.setVisibility(View.GONE);
				colorSelectView.hide();
				if (isShowQuitEditTipsDlg()) {
					if (param_SPH_Tag != null && param_SPH_Tag == ScreenPoorHandwriting_sph_tag.whiteboard) {
						showTipsDialog(QUIT_EDIT_DLG_TIP1, Option.quitEdit, 1, null, true, false);
					} else {
						showTipsDialog(QUIT_EDIT_DLG_TIP, Option.quitEdit, 2, null, true, false);
					}
				} else {
					if (!isScreenPoorHandwriting_sphShow()) {
						showScreenPoorHandwriting_sph(ScreenPoorHandwriting_sph_tag.whiteboard, null, null);
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								showMoreOptionView();
							}
						}, 200);
					} else {
						if (courseWare_wb.getVisibility() == View.VISIBLE) {
							courseWare_wb.setDrawingCacheEnabled(false);
						} else {
							MyItemView myItemView = courseWareFileVPCWPAdapter.getMyItemView(currentCourseWareFilePosition);
							if (myItemView != null && myItemView.fileType > -1) {
								if (myItemView.fileType == 2) {
									myItemView.videoThumbnail_vtiv.setDrawingCacheEnabled(false);
								} else {
									myItemView.pictureThumbnail_sph.setDrawingCacheEnabled(false);
								}
							}
						}
						showScreenPoorHandwriting_sph(ScreenPoorHandwriting_sph_tag.whiteboard, null, null);
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								showMoreOptionView();
							}
						}, 200);
					}
				}
			}
		});
		maCamearBtn_iv = (ImageView) contentView.findViewById(R.id.liw_cwp_maCamearBtn_iv);
		// Same pattern as the blank-page button, but after the question it continues to the photo
		// source dialog.
		maCamearBtn_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				maBrushCuXiSelect_ll.setVisibility(View.GONE);
				maRubberCuXiSelect_ll.setVisibility(View.GONE);
				colorSelectView.hide();
				if (isShowQuitEditTipsDlg()) {
					if (param_SPH_Tag != null && param_SPH_Tag == ScreenPoorHandwriting_sph_tag.whiteboard) {
						showTipsDialog(QUIT_EDIT_DLG_TIP1, Option.quitEdit, 1, null, false, true);
					} else {
						showTipsDialog(QUIT_EDIT_DLG_TIP, Option.quitEdit, 2, null, false, true);
					}
				} else {
					showSelectPhotographedDialog();
				}
			}
		});
		// Receives album picks started from the photo dialog. Only pickType 1 with a non-empty
		// path is handled: the file is passed to turnBitmapNewFile and then shown as the drawing
		// layer background.
		MyUseCamera.setMyUseCameraResultInterfaceListener(new MyUseCamera.MyUseCameraResultInterface() {
			@Override
			public void myUseCameraResultPath(String picPath, int pickType) {
				Log.info("myUseCameraResultPath");
				File outputPic = null;
				if (picPath != null && picPath.length() > 0) {
					outputPic = new File(picPath);
					if (outputPic.getName() != null && !TextUtils.isEmpty(outputPic.getAbsolutePath())) {
						if (pickType == 1) {
							MyUseCamera.turnBitmapNewFile(outputPic);
							hideCustomCamera();
							String path = outputPic.getAbsolutePath();
							if (!TextUtils.isEmpty(path)) {
								showScreenPoorHandwriting_sph(ScreenPoorHandwriting_sph_tag.photographed, path, null);
							} else {
								showScreenPoorHandwriting_sph(ScreenPoorHandwriting_sph_tag.photographed, null, null);
								new Handler().postDelayed(new Runnable() {
									@Override
									public void run() {
										showMoreOptionView();
									}
								}, 200);
							}
						}
					}
				}
			}
		});
		maWeiXinShareBtn_iv = (ImageView) contentView.findViewById(R.id.liw_cwp_maWeiXinShareBtn_iv);
		maBrushCuXiSelect_ll = (LinearLayout) contentView.findViewById(R.id.liw_cwp_maBrushCuXiSelect_ll);
		maBrushCuXiSelect1_iv = (ImageView) contentView.findViewById(R.id.liw_cwp_maBrushCuXiSelect1_iv);
		maBrushCuXiSelect1_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Width 20 for the first brush size; -1 means "no colour change".
				setChildMoreOptions(ChildMoreOptions.brush, 20, -1);
			}
		});
		maBrushCuXiSelect2_iv = (ImageView) contentView.findViewById(R.id.liw_cwp_maBrushCuXiSelect2_iv);
		maBrushCuXiSelect2_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setChildMoreOptions(ChildMoreOptions.brush, 10, -1);
			}
		});
		maBrushCuXiSelect3_iv = (ImageView) contentView.findViewById(R.id.liw_cwp_maBrushCuXiSelect3_iv);
		maBrushCuXiSelect3_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setChildMoreOptions(ChildMoreOptions.brush, 2, -1);
			}
		});
		maRubberCuXiSelect_ll = (LinearLayout) contentView.findViewById(R.id.liw_cwp_maRubberCuXiSelect_ll);
		maRubberCuXiSelect1_iv = (ImageView) contentView.findViewById(R.id.liw_cwp_maRubberCuXiSelect1_iv);
		maRubberCuXiSelect1_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Rubber widths run 30, 20 and 10 across the three buttons, against 20, 10 and 2
				// for the brush.
				setChildMoreOptions(ChildMoreOptions.rubber, 30, -1);
			}
		});
		maRubberCuXiSelect2_iv = (ImageView) contentView.findViewById(R.id.liw_cwp_maRubberCuXiSelect2_iv);
		maRubberCuXiSelect2_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setChildMoreOptions(ChildMoreOptions.rubber, 20, -1);
			}
		});
		maRubberCuXiSelect3_iv = (ImageView) contentView.findViewById(R.id.liw_cwp_maRubberCuXiSelect3_iv);
		maRubberCuXiSelect3_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setChildMoreOptions(ChildMoreOptions.rubber, 10, -1);
			}
		});
		colorSelectView = (ColorSelectView) contentView.findViewById(R.id.liw_cwp_colorSelectView_csv);
		colorSelectView.setOnClickListener(new ColorSelectView.OnClickListener() {
			@Override
			public void selectColorClick(int color) {
				// A colour change keeps the current tool; -1 means "no width change".
				setChildMoreOptions(ChildMoreOptions.color, -1, color);
			}
		});
	}

	/**
	 * Opens the full-screen player on the URL. A null or empty URL is ignored, which is the common
	 * case when initPage passes an absent paramPlayUrl.
	 */
	private void playCourseWareFile(String playUrl) {
		Log.info("playCourseWareFile _playUrl=" + playUrl);
		if (!TextUtils.isEmpty(playUrl)) {
			if (!playerView_pv.isVisibility()) {
				playerView_pv.setVisibility(true);
			}
			playerView_pv.setData(courseCategory, "player_window_size_full_screen", -1, -1L, -1L, PlayerView.VideoType.normal, true,
					R.drawable.liw_picture_bg_default);
			playerView_pv.setPlayerSource(playUrl, null);
		}
	}

	/**
	 * Sets 1280x720 as the design size for DisplayUtil and makes the window full screen. Landscape
	 * and sensor landscape size and load at once; sensor orientation sizes and loads at once and
	 * still requests landscape. Any other orientation only requests landscape and leaves sizing
	 * and loading to onConfigurationChanged.
	 */
	private void changeScreenOrientation() {
		Log.info("changeScreenOrientation");
		new DisplayUtil(mContext, 1280, 720);
		Activity activity = getActivity();
		if (activity != null) {
			activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
			int orientation = activity.getRequestedOrientation();
			if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE || orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
				changeUISize();
				initPage();
			} else {
				if (orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR) {
					changeUISize();
					initPage();
				}
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Log.info("onConfigurationChanged");
		if (manager != null) {
			SingleActivityPage currentPage = manager.getCurrentPageLink();
			if (currentPage != null && currentPage.getPageName() != null) {
				String pageName = currentPage.getPageName();
				if (pageName != null && pageName.length() > 0 && pageName.compareTo(CourseWarePage.class.getName()) == 0) {
					changeUISize();
					initPage();
				}
			}
		}
	}

	/**
	 * In forced whiteboard mode the list button is hidden and a whiteboard opens with the bar.
	 * Otherwise the course-ware list loads and the one-shot video URL is played.
	 */
	private void initPage() {
		Log.info("initPage");
		if (param_SPH_Tag != null && param_SPH_Tag == ScreenPoorHandwriting_sph_tag.whiteboard) {
			tbShowCourseHourList_iv.setVisibility(View.GONE);
			maRoot_rl.setVisibility(View.VISIBLE);
			showScreenPoorHandwriting_sph(ScreenPoorHandwriting_sph_tag.whiteboard, null, null);
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					showMoreOptionView();
				}
			}, 200);
		} else {
			getCourseWareListData(currentMode);
			playCourseWareFile(paramPlayUrl);
			paramPlayUrl = null;
		}
	}

	/**
	 * Sizes are given in pixels of the 1280x720 design passed to DisplayUtil and converted with
	 * widthpx2px and heightpx2px. The casts require each view to sit in the parent type named, for
	 * example tbBack_iv in a LinearLayout.
	 */
	private void changeUISize() {
		Log.info("changeUISize");
		new DisplayUtil(mContext, 1280, 720);
		playerView_pv.changeWindowSize("player_window_size_full_screen");
		colorSelectView.changeUISize();
		LinearLayout.LayoutParams llLayoutParams = null;
		// 头部
		llLayoutParams = (LinearLayout.LayoutParams) tbBack_iv.getLayoutParams();
		llLayoutParams.width = (int) DisplayUtil.widthpx2px(43 + 48);
		llLayoutParams.height = (int) DisplayUtil.heightpx2px(62);
		tbBack_iv.setLayoutParams(llLayoutParams);
		llLayoutParams = (LinearLayout.LayoutParams) tbShowCourseHourList_iv.getLayoutParams();
		llLayoutParams.width = (int) DisplayUtil.widthpx2px(39 + 48);
		llLayoutParams.height = (int) DisplayUtil.heightpx2px(62);
		tbShowCourseHourList_iv.setLayoutParams(llLayoutParams);
		tbTXT_tv.setMinWidth((int) DisplayUtil.widthpx2px(140));
		tbTXT_tv.setMaxWidth((int) DisplayUtil.widthpx2px(400));
		llLayoutParams = (LinearLayout.LayoutParams) tbTXT_tv.getLayoutParams();
		llLayoutParams.height = (int) DisplayUtil.heightpx2px(62);
		tbTXT_tv.setLayoutParams(llLayoutParams);
		tbTXT_tv.setTextSize(DisplayUtil.px2sp(26));
		// 课件
		FrameLayout.LayoutParams flLayoutParams = null;
		flLayoutParams = (FrameLayout.LayoutParams) pageNumber_tv.getLayoutParams();
		flLayoutParams.topMargin = (int) DisplayUtil.heightpx2px(10);
		pageNumber_tv.setLayoutParams(flLayoutParams);
		pageNumber_tv.setTextSize(DisplayUtil.px2sp(28));
		// 底部的更多操作 
		flLayoutParams = (FrameLayout.LayoutParams) maRoot_rl.getLayoutParams();
		flLayoutParams.bottomMargin = (int) DisplayUtil.heightpx2px(10);
		maRoot_rl.setLayoutParams(flLayoutParams);
		maRoot_rl.setPadding((int) DisplayUtil.widthpx2px(11), 0, (int) DisplayUtil.widthpx2px(28), 0);
		RelativeLayout.LayoutParams rlLayoutParams = null;
		// Collapsed size of the edit button, 82 (48 + 34) design pixels. showMoreOptionView
		// enlarges it to 102 (48 + 48 + 6), and hideMoreOptionView restores 82.
		rlLayoutParams = (RelativeLayout.LayoutParams) maBianBtn_iv.getLayoutParams();
		rlLayoutParams.width = (int) DisplayUtil.widthpx2px(48 + 34);
		rlLayoutParams.height = (int) DisplayUtil.heightpx2px(48 + 34);
		rlLayoutParams.rightMargin = 0;
		maBianBtn_iv.setLayoutParams(rlLayoutParams);
		llLayoutParams = (LinearLayout.LayoutParams) maFileBtn_iv.getLayoutParams();
		llLayoutParams.width = (int) DisplayUtil.widthpx2px(48 + 34);
		llLayoutParams.height = (int) DisplayUtil.heightpx2px(48 + 34);
		llLayoutParams.rightMargin = (int) DisplayUtil.widthpx2px(16);
		maFileBtn_iv.setLayoutParams(llLayoutParams);
		llLayoutParams = (LinearLayout.LayoutParams) maMoveBtn_iv.getLayoutParams();
		llLayoutParams.width = (int) DisplayUtil.widthpx2px(48 + 34);
		llLayoutParams.height = (int) DisplayUtil.heightpx2px(48 + 34);
		llLayoutParams.rightMargin = (int) DisplayUtil.widthpx2px(16);
		maMoveBtn_iv.setLayoutParams(llLayoutParams);
		llLayoutParams = (LinearLayout.LayoutParams) maBrushBtn_ll.getLayoutParams();
		llLayoutParams.rightMargin = (int) DisplayUtil.widthpx2px(16);
		maBrushBtn_ll.setLayoutParams(llLayoutParams);
		llLayoutParams = (LinearLayout.LayoutParams) maBrushCuXiSelect3_iv.getLayoutParams();
		llLayoutParams.width = (int) DisplayUtil.widthpx2px(48 + 33);
		llLayoutParams.height = (int) DisplayUtil.heightpx2px(48 + 26);
		maBrushCuXiSelect3_iv.setLayoutParams(llLayoutParams);
		llLayoutParams = (LinearLayout.LayoutParams) maBrushCuXiSelect2_iv.getLayoutParams();
		llLayoutParams.width = (int) DisplayUtil.widthpx2px(48 + 33);
		llLayoutParams.height = (int) DisplayUtil.heightpx2px(48 + 25);
		maBrushCuXiSelect2_iv.setLayoutParams(llLayoutParams);
		llLayoutParams = (LinearLayout.LayoutParams) maBrushCuXiSelect1_iv.getLayoutParams();
		llLayoutParams.width = (int) DisplayUtil.widthpx2px(48 + 33);
		llLayoutParams.height = (int) DisplayUtil.heightpx2px(48 + 38);
		maBrushCuXiSelect1_iv.setLayoutParams(llLayoutParams);
		llLayoutParams = (LinearLayout.LayoutParams) maBrushBtn_iv.getLayoutParams();
		llLayoutParams.width = (int) DisplayUtil.widthpx2px(48 + 34);
		llLayoutParams.height = (int) DisplayUtil.heightpx2px(48 + 34);
		maBrushBtn_iv.setLayoutParams(llLayoutParams);
		llLayoutParams = (LinearLayout.LayoutParams) maRubberBtn_ll.getLayoutParams();
		llLayoutParams.rightMargin = (int) DisplayUtil.widthpx2px(16);
		maRubberBtn_ll.setLayoutParams(llLayoutParams);
		llLayoutParams = (LinearLayout.LayoutParams) maRubberCuXiSelect3_iv.getLayoutParams();
		llLayoutParams.width = (int) DisplayUtil.widthpx2px(48 + 33);
		llLayoutParams.height = (int) DisplayUtil.heightpx2px(48 + 26);
		maRubberCuXiSelect3_iv.setLayoutParams(llLayoutParams);
		llLayoutParams = (LinearLayout.LayoutParams) maRubberCuXiSelect2_iv.getLayoutParams();
		llLayoutParams.width = (int) DisplayUtil.widthpx2px(48 + 33);
		llLayoutParams.height = (int) DisplayUtil.heightpx2px(48 + 25);
		maRubberCuXiSelect2_iv.setLayoutParams(llLayoutParams);
		llLayoutParams = (LinearLayout.LayoutParams) maRubberCuXiSelect1_iv.getLayoutParams();
		llLayoutParams.width = (int) DisplayUtil.widthpx2px(48 + 33);
		llLayoutParams.height = (int) DisplayUtil.heightpx2px(48 + 38);
		maRubberCuXiSelect1_iv.setLayoutParams(llLayoutParams);
		llLayoutParams = (LinearLayout.LayoutParams) maRubberBtn_iv.getLayoutParams();
		llLayoutParams.width = (int) DisplayUtil.widthpx2px(48 + 34);
		llLayoutParams.height = (int) DisplayUtil.heightpx2px(48 + 34);
		maRubberBtn_iv.setLayoutParams(llLayoutParams);
		llLayoutParams = (LinearLayout.LayoutParams) maColorBtn_iv.getLayoutParams();
		llLayoutParams.width = (int) DisplayUtil.widthpx2px(48 + 34);
		llLayoutParams.height = (int) DisplayUtil.heightpx2px(48 + 34);
		llLayoutParams.rightMargin = (int) DisplayUtil.widthpx2px(16);
		maColorBtn_iv.setLayoutParams(llLayoutParams);
		llLayoutParams = (LinearLayout.LayoutParams) maNextBtn_iv.getLayoutParams();
		llLayoutParams.width = (int) DisplayUtil.widthpx2px(48 + 34);
		llLayoutParams.height = (int) DisplayUtil.heightpx2px(48 + 34);
		llLayoutParams.rightMargin = (int) DisplayUtil.widthpx2px(16);
		maNextBtn_iv.setLayoutParams(llLayoutParams);
		llLayoutParams = (LinearLayout.LayoutParams) maPrevBtn_iv.getLayoutParams();
		llLayoutParams.width = (int) DisplayUtil.widthpx2px(48 + 34);
		llLayoutParams.height = (int) DisplayUtil.heightpx2px(48 + 34);
		llLayoutParams.rightMargin = (int) DisplayUtil.widthpx2px(16);
		maPrevBtn_iv.setLayoutParams(llLayoutParams);
		llLayoutParams = (LinearLayout.LayoutParams) maShapeBtn_iv.getLayoutParams();
		llLayoutParams.width = (int) DisplayUtil.widthpx2px(48 + 34);
		llLayoutParams.height = (int) DisplayUtil.heightpx2px(48 + 34);
		llLayoutParams.rightMargin = (int) DisplayUtil.widthpx2px(16);
		maShapeBtn_iv.setLayoutParams(llLayoutParams);
		llLayoutParams = (LinearLayout.LayoutParams) maSaveBtn_iv.getLayoutParams();
		llLayoutParams.width = (int) DisplayUtil.widthpx2px(48 + 34);
		llLayoutParams.height = (int) DisplayUtil.heightpx2px(48 + 34);
		llLayoutParams.rightMargin = 0;
		maSaveBtn_iv.setLayoutParams(llLayoutParams);
		llLayoutParams = (LinearLayout.LayoutParams) maDeleteBtn_iv.getLayoutParams();
		llLayoutParams.width = (int) DisplayUtil.widthpx2px(48 + 34);
		llLayoutParams.height = (int) DisplayUtil.heightpx2px(48 + 34);
		llLayoutParams.rightMargin = (int) DisplayUtil.widthpx2px(16);
		maDeleteBtn_iv.setLayoutParams(llLayoutParams);
		llLayoutParams = (LinearLayout.LayoutParams) maBlankPageBtn_iv.getLayoutParams();
		llLayoutParams.width = (int) DisplayUtil.widthpx2px(48 + 34);
		llLayoutParams.height = (int) DisplayUtil.heightpx2px(48 + 34);
		llLayoutParams.rightMargin = (int) DisplayUtil.widthpx2px(16);
		maBlankPageBtn_iv.setLayoutParams(llLayoutParams);
		llLayoutParams = (LinearLayout.LayoutParams) maCamearBtn_iv.getLayoutParams();
		llLayoutParams.width = (int) DisplayUtil.widthpx2px(48 + 34);
		llLayoutParams.height = (int) DisplayUtil.heightpx2px(48 + 34);
		// The camera button gets a right margin of 40 (48 - 8) design pixels, against 16 for most
		// buttons in the strip.
		llLayoutParams.rightMargin = (int) DisplayUtil.widthpx2px(48 - 8);
		maCamearBtn_iv.setLayoutParams(llLayoutParams);
		llLayoutParams = (LinearLayout.LayoutParams) maWeiXinShareBtn_iv.getLayoutParams();
		llLayoutParams.width = (int) DisplayUtil.widthpx2px(48 + 34);
		llLayoutParams.height = (int) DisplayUtil.heightpx2px(48 + 34);
		maWeiXinShareBtn_iv.setLayoutParams(llLayoutParams);

		rlLayoutParams = (RelativeLayout.LayoutParams) photographed_tv.getLayoutParams();
		rlLayoutParams.bottomMargin = (int) DisplayUtil.heightpx2px(15);
		photographed_tv.setLayoutParams(rlLayoutParams);
		photographed_tv.setTextSize(DisplayUtil.px2sp(50));
	}

	/**
	 * Keeps the page number and currentCourseWareFilePosition in step with the pager.
	 */
	private class MyViewPagerChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		/**
		 *
		 * This method will be invoked when a new page becomes selected.
		 */
		@Override
		public void onPageSelected(int position) {
			Log.info("MyViewPagerChangeListener onPageSelected position = " + position);
			setPageNumber(position);
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}
	}

	/**
	 * Gestures on the WebView. Horizontal flings turn word-card pages through script functions on
	 * the page. Scrolls are reported as handled, and all other gestures are left alone.
	 */
	private class LearnGestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}

		@Override
		public boolean onDown(MotionEvent e) {
			return false;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			return true;
		}

		@Override
		public void onLongPress(MotionEvent e) {

		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			if (currentCourseWare != null) {
				if (currentCourseWare.coursewareType == 6) {// 词卡
					// A swipe counts once it moves more than 120 px. Starting at x=500 and ending
					// at x=300 gives 200, so the next card is shown; 300 to 500 gives -200, so the
					// previous card is shown.
					if ((e1.getX() - e2.getX()) > 120) {
						Log.info("onFling 从右向左滑动");
						courseWare_wb.loadUrl("javascript:wordExtendgoNext();");
						return true;
					} else if (e1.getX() - e2.getX() < -120) {
						Log.info("onFling 从左向右滑动");
						courseWare_wb.loadUrl("javascript:wordExtendgoBefore();");
						return true;
					}
				}
			}
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e) {
		}
	}

	/* 课件操作共属性 */
	private CourseWare teacherNotes = null;
	/**
	 * The two note sets of the hour: teacher notes, and the notes of the current user. They are
	 * built together in notes mode and merged by their handlers.
	 */
	private CourseWare selfNotes = null;
	/**
	 * Starts loading for the given mode. List modes reuse the CourseWareList cached on courseHour,
	 * creating it if needed; save and share later read folder IDs from that same object. Notes
	 * mode builds two CourseWare objects whose results reach the two note handlers. If a required
	 * value is missing, nothing is requested and no spinner is shown.
	 */
	private void getCourseWareListData(GetCourseWareListMode _mode) {
		Log.info("getCourseWareListData _mode=" + _mode);
		currentMode = _mode;
		if (currentMode == GetCourseWareListMode.OnlyCourseWareOrteachernotesAndSelfnotes || currentMode == GetCourseWareListMode.OnlyCourseWare) {
			if (tifAqua != null && courseHour != null && courseHour.courseCode != null && courseHour.courseHourID != null) {
				if (courseHour.mCourseWareList == null) {
					courseHour.mCourseWareList = new CourseWareList(unionGlobalData, tifAqua, courseHour.courseCode, courseHour.courseHourID, true);
				}
				InitLibInteractiveWatch.mainInterface.showRotatingLoadingLayout();
				courseHour.mCourseWareList.update(getCourseWareListHandler);
			}
		} else if (currentMode == GetCourseWareListMode.teachernotesAndSelfnotes) {
			if (tifAqua != null && courseHour != null && courseHour.courseHourID != null && tifUser != null && tifUser.userId != null) {
				InitLibInteractiveWatch.mainInterface.showRotatingLoadingLayout();
				teacherNotes = new CourseWare(unionGlobalData,tifAqua, courseHour.courseHourID, "teachernotes", getTeacheNotesHandler);
				selfNotes = new CourseWare(unionGlobalData,tifAqua, courseHour.courseHourID, tifUser.userId, getStudentNotesHandler);
			}
		}
	}

	/**
	 * Chooses the course-ware to open: index 0, or the one matching the one-shot ID. In the
	 * combined mode, finding data settles the mode on OnlyCourseWare. An empty list in the
	 * combined mode retries once in notes mode; an empty list in any other mode hides the list
	 * button and clears the page number.
	 */
	private void setCouseWareData() {
		Log.info("setCouseWareData");
		if (courseWareData.size() > 0) {
			int currentIndex = 0;
			if (!TextUtils.isEmpty(paramCourseWareObjectID)) {
				for (int i = 0; i < courseWareData.size(); i++) {
					CourseWare courseWare = courseWareData.get(i);
					if (courseWare != null && courseWare.objectID != null && courseWare.objectID.length() > 0 && courseWare.objectID.compareTo(paramCourseWareObjectID) == 0) {
						currentIndex = i;
						break;
					}
				}
				paramCourseWareObjectID = null;
			}
			if (currentMode == GetCourseWareListMode.OnlyCourseWareOrteachernotesAndSelfnotes) {
				currentMode = GetCourseWareListMode.OnlyCourseWare;
			}
			tbShowCourseHourList_iv.setVisibility(View.VISIBLE);
			if (currentOption != Option.save || currentOption != Option.share) {
				getCourseWareFileListData(courseWareData.get(currentIndex));
			}
		} else {
			Log.info("暂无CourseWareList数据");
			if (currentMode == GetCourseWareListMode.OnlyCourseWareOrteachernotesAndSelfnotes) {
				getCourseWareListData(GetCourseWareListMode.teachernotesAndSelfnotes);
			} else {
				tbShowCourseHourList_iv.setVisibility(View.GONE);
				courseWareFileVPCWPAdapter.notifyDataSetChanged();
				setPageNumber(-1);
			}
		}
	}

	/**
	 * 课件操作共属性2
	 */
	private void getCourseWareFileListData(CourseWare listItemData) {
		Log.info("getCourseWareFileListData");
		currentCourseWare = listItemData;
		clickListItemData = null;
		if (currentCourseWare != null && currentCourseWare.coursewareType == 6 && isLoadDanCiKaHTML && !TextUtils.isEmpty(currentCourseWare.getWordHTML5URL())) {
			String wordHTML5URL = currentCourseWare.getWordHTML5URL();
			Log.info("getWordHTML5URL=" + wordHTML5URL);
			if (courseWare_wb != null) {
				if (courseHour != null && (courseHour.isInteractive || courseHour.isJoinConf)) {
					currentCourseWare.getLocalURL(wordHTML5URL, getLocalURLHandler);
				} else {
					maRoot_rl.setVisibility(View.GONE);
					rightRootBtns_ll.setVisibility(View.GONE);
					courseWareFile_mvp.setVisibility(View.GONE);
					courseWare_wb.loadUrl(wordHTML5URL);
					courseWare_wb.setVisibility(View.VISIBLE);
				}
			}
		} else if (currentCourseWare != null && currentCourseWare.list != null) {
			InitLibInteractiveWatch.mainInterface.showRotatingLoadingLayout();
			rightRootBtns_ll.setVisibility(View.VISIBLE);
			currentCourseWare.list.update(updateCourseWareFileListHandler);
		}
	}

	/**
	 * Shows the WebView's slide numbers while it is visible; otherwise it stores the pager
	 * position and shows it against the file count. For example, position 2 of 5 files shows
	 * "3/5", and -1 or an empty list hides the number.
	 */
	private void setPageNumber(int _position) {
		Log.info("setPageNumber _position=" + _position + "; courseWareFileData.size()=" + courseWareFileData.size());
		if (courseWare_wb != null && pageNumber_tv != null) {
			if (courseWare_wb.getVisibility() == View.VISIBLE) {
				if (htmlSlideIndex >= 0 && htmlLastSlideIndex > 0) {
					pageNumber_tv.setText((htmlSlideIndex + 1) + "/" + (htmlLastSlideIndex + 1));
					pageNumber_tv.setVisibility(View.VISIBLE);
				} else {
					pageNumber_tv.setVisibility(View.GONE);
				}
			} else {
				currentCourseWareFilePosition = _position; 
				if (currentCourseWareFilePosition >= 0 && courseWareFileData.size() > 0) {
					pageNumber_tv.setVisibility(View.VISIBLE);
					pageNumber_tv.setText(String.valueOf(currentCourseWareFilePosition + 1) + "/" + courseWareFileData.size());
				} else {
					pageNumber_tv.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * Shows the drawing layer with a background that depends on the tag: none for a whiteboard, an
	 * image loaded by ImageCache for a photo or file (where imageLoadHandler then shows the bar),
	 * and the captured bitmap for html5. A photo gets 0 as its ImageCache placeholder, while a
	 * file gets the default picture.
	 */
	private void showScreenPoorHandwriting_sph(ScreenPoorHandwriting_sph_tag _tag, String _path, Bitmap _bitmap) {
		Log.info("showScreenPoorHandwriting_sph _tag=" + _tag + "; _path=" + _path + "; _bitmap=" + _bitmap);
		current_SPH_Tag = _tag;
		screenPoorHandwriting_sph.setVisibility(View.VISIBLE);
		if (current_SPH_Tag == ScreenPoorHandwriting_sph_tag.whiteboard) {
			screenPoorHandwriting_sph.setImageBitmap(null);
		} else if (current_SPH_Tag == ScreenPoorHandwriting_sph_tag.photographed) {
			if (!TextUtils.isEmpty(_path)) {
				ImageCache.displayImage(_path, screenPoorHandwriting_sph, 0, imageLoadHandler);
			} else {
				screenPoorHandwriting_sph.setImageResource(R.drawable.liw_picture_bg_default);
			}
		} else if (current_SPH_Tag == ScreenPoorHandwriting_sph_tag.courseWareFile) {
			if (!TextUtils.isEmpty(_path)) {
				ImageCache.displayImage(_path, screenPoorHandwriting_sph, R.drawable.liw_picture_bg_default, imageLoadHandler);
			} else {
				screenPoorHandwriting_sph.setImageResource(R.drawable.liw_picture_bg_default);
			}
		} else if (current_SPH_Tag == ScreenPoorHandwriting_sph_tag.html5) {
			screenPoorHandwriting_sph.setImageBitmap(_bitmap);
		}
	}

	/**
	 * Closes the layer and turns off the drawing caches used for snapshots, but only while no mode
	 * was forced by the page parameter.
	 */
	private void hideScreenPoorHandwriting_sph() {
		Log.info("hideScreenPoorHandwriting_sph");
		if (param_SPH_Tag == null) {
			current_SPH_Tag = ScreenPoorHandwriting_sph_tag.none;
			screenPoorHandwriting_sph.setImageBitmap(null);
			screenPoorHandwriting_sph.setScaleType(ImageView.ScaleType.FIT_CENTER);
			courseWare_wb.setDrawingCacheEnabled(false);
			MyItemView myItemView = courseWareFileVPCWPAdapter.getMyItemView(currentCourseWareFilePosition);
			if (myItemView != null && myItemView.fileType > -1) {
				if (myItemView.fileType == 2) {
					myItemView.videoThumbnail_vtiv.setDrawingCacheEnabled(false);
				} else {
					myItemView.pictureThumbnail_sph.setDrawingCacheEnabled(false);
				}
			}
			screenPoorHandwriting_sph.setVisibility(View.GONE);
		}
	}

	private boolean isScreenPoorHandwriting_sphShow() {
		boolean ret = false;
		if (screenPoorHandwriting_sph.getVisibility() == View.VISIBLE) {
			ret = true;
		} else {
			ret = false;
		}
		Log.info("isScreenPoorHandwriting_sphShow ret=" + ret);
		return ret;
	}

	/**
	 * Opening the camera closes the drawing layer, hides both bars and always stops the player.
	 */
	private void showCustomCamera() {
		Log.info("showCustomCamera");
		customCamera_rl.setVisibility(View.VISIBLE);
		hideScreenPoorHandwriting_sph();
		tbRoot_ll.setVisibility(View.GONE);
		maRoot_rl.setVisibility(View.GONE);
		if (playerView_pv.isVisibility()) {
			playerView_pv.setVisibility(false);
		}
		playerView_pv.stop(false);
	}

	/**
	 * Restores both bars but not the player stopped by showCustomCamera.
	 */
	private void hideCustomCamera() {
		Log.info("hideCustomCamera");
		customCamera_rl.setVisibility(View.GONE);
		tbRoot_ll.setVisibility(View.VISIBLE);
		maRoot_rl.setVisibility(View.VISIBLE);
	}

	private boolean isCustomCamera() {
		boolean ret = false;
		if (customCamera_rl.getVisibility() == View.VISIBLE) {
			ret = true;
		} else {
			ret = false;
		}
		Log.info("isCustomCamera ret=" + ret);
		return ret;
	}

	/**
	 * Enters editing: the brush at width 2 is selected and pager swiping is locked. The file
	 * button appears only for type 3 shared for download, and the delete button only when the
	 * course-ware's objectName equals the user ID plus "/". Both stay hidden while the drawing
	 * layer is up.
	 */
	private void showMoreOptionView() {
		Log.info("showMoreOptionView");
		maMoveBtn_iv.setImageResource(R.drawable.liw_cwp_ma_move_btn_bg);
		if (courseCategory != null) {
			maBrushBtn_iv.setImageResource(R.drawable.liw_cwp_ma_brush_btn_bg_s_gre);
		} else {
			maBrushBtn_iv.setImageResource(R.drawable.liw_cwp_ma_brush_btn_bg_s);
		}
		maRubberBtn_iv.setImageResource(R.drawable.liw_cwp_ma_rubber_btn_bg);
		screenPoorHandwriting_sph.setMark(true);
		setChildMoreOptions(ChildMoreOptions.brush, 2, -1);
		courseWareFile_mvp.setIsCanSlidingPageTurning(false);
		if (!isScreenPoorHandwriting_sphShow()) {
			if (currentCourseWare != null && currentCourseWare.coursewareType == 3 && !TextUtils.isEmpty(currentCourseWare.share_type)
					&& currentCourseWare.share_type.compareTo("download") == 0) {
				maFileBtn_iv.setVisibility(View.VISIBLE);
			} else {
				maFileBtn_iv.setVisibility(View.GONE);
			}
			if (currentCourseWare != null && currentCourseWare.objectName.compareTo(tifUser.userId + "/") == 0) {
				maDeleteBtn_iv.setVisibility(View.VISIBLE);
			} else {
				maDeleteBtn_iv.setVisibility(View.GONE);
			}
		} else {
			maFileBtn_iv.setVisibility(View.GONE);
			maDeleteBtn_iv.setVisibility(View.GONE);
		}
		RelativeLayout.LayoutParams rlLayoutParams = null;
		rlLayoutParams = (RelativeLayout.LayoutParams) maBianBtn_iv.getLayoutParams();
		rlLayoutParams.width = (int) DisplayUtil.widthpx2px(48 + 48 + 6);
		rlLayoutParams.height = (int) DisplayUtil.heightpx2px(48 + 48 + 6);
		rlLayoutParams.rightMargin = (int) DisplayUtil.widthpx2px(16);
		maBianBtn_iv.setLayoutParams(rlLayoutParams);
		if (courseCategory != null) {
			maBianBtn_iv.setImageResource(R.drawable.liw_cwp_ma_bian_btn_bg2_gre);
		} else {
			maBianBtn_iv.setImageResource(R.drawable.liw_cwp_ma_bian_btn_bg2);
		}
		rightRootBtns_ll.setPadding(0, 0, 0, (int) DisplayUtil.heightpx2px(10));
		maAction_hsv.setPadding(0, 0, 0, (int) DisplayUtil.heightpx2px(10));
		maAction_hsv.setVisibility(View.VISIBLE);
	}

	/**
	 * Leaves editing: marking stops, pager swiping returns, the pop-ups close and the edit button
	 * is restored to its collapsed size and icon.
	 */
	private void hideMoreOptionView() {
		Log.info("hideMoreOptionView");
		screenPoorHandwriting_sph.setMark(false);
		courseWareFile_mvp.setIsCanSlidingPageTurning(true);
		maBrushCuXiSelect_ll.setVisibility(View.GONE);
		maRubberCuXiSelect_ll.setVisibility(View.GONE);
		colorSelectView.hide();
		RelativeLayout.LayoutParams rlLayoutParams = null;
		rlLayoutParams = (RelativeLayout.LayoutParams) maBianBtn_iv.getLayoutParams();
		rlLayoutParams.width = (int) DisplayUtil.widthpx2px(48 + 34);
		rlLayoutParams.height = (int) DisplayUtil.heightpx2px(48 + 34);
		rlLayoutParams.rightMargin = 0;
		maBianBtn_iv.setLayoutParams(rlLayoutParams);
		maBianBtn_iv.setImageResource(R.drawable.liw_cwp_ma_bian_btn_bg1);
		rightRootBtns_ll.setPadding(0, 0, 0, 0);
		maAction_hsv.setPadding(0, 0, 0, 0);
		maAction_hsv.setVisibility(View.GONE);
	}

	/**
	 * True only while the drawing layer is visible and reports edits.
	 */
	private boolean isShowQuitEditTipsDlg() {
		Log.info("isShowQuitEditTipsDlg");
		if (isScreenPoorHandwriting_sphShow()) {
			return screenPoorHandwriting_sph.isEdit();
		}
		return false;
	}

	private boolean isMoreOptionViewShow() {
		boolean ret = false;
		if (maAction_hsv.getVisibility() == View.VISIBLE) {
			ret = true;
		} else {
			ret = false;
		}
		Log.info("isMoreOptionViewShow ret=" + ret);
		return ret;
	}

	/**
	 * Tool, width and colour reach the drawing layer only while it is visible; the pop-up for the
	 * chosen tool closes either way. Choosing a tool also turns off drag-and-scale and turns
	 * marking on.
	 */
	private void setChildMoreOptions(ChildMoreOptions child, int width, int color) {
		Log.info("setChildMoreOptions _type=" + child + "; _width=" + width + "; _color=" + color);
		childMoreOptions = child;
		if (isScreenPoorHandwriting_sphShow()) {
			screenPoorHandwriting_sph.setCanScaleAndDrag(false);
			screenPoorHandwriting_sph.setMark(true);
			if (childMoreOptions == ChildMoreOptions.brush) {
				maMoveBtn_iv.setImageResource(R.drawable.liw_cwp_ma_move_btn_bg);
				if (courseCategory != null) {
					maBrushBtn_iv.setImageResource(R.drawable.liw_cwp_ma_brush_btn_bg_s_gre);
				} else {
					maBrushBtn_iv.setImageResource(R.drawable.liw_cwp_ma_brush_btn_bg_s);
				}
				maRubberBtn_iv.setImageResource(R.drawable.liw_cwp_ma_rubber_btn_bg);
				screenPoorHandwriting_sph.removeRubber();
				screenPoorHandwriting_sph.setPaintStrokeWidth(width);
			} else if (childMoreOptions == ChildMoreOptions.rubber) {
				maMoveBtn_iv.setImageResource(R.drawable.liw_cwp_ma_move_btn_bg);
				maBrushBtn_iv.setImageResource(R.drawable.liw_cwp_ma_brush_btn_bg);
				if (courseCategory != null) {
					maRubberBtn_iv.setImageResource(R.drawable.liw_cwp_ma_rubber_btn_bg_s_gre);
				} else {
					maRubberBtn_iv.setImageResource(R.drawable.liw_cwp_ma_rubber_btn_bg_s);
				}
				screenPoorHandwriting_sph.useRubber();
				screenPoorHandwriting_sph.setPaintStrokeWidth(width);
			} else if (childMoreOptions == ChildMoreOptions.color) {
				screenPoorHandwriting_sph.setPaintColor(color);
			}
		}
		if (childMoreOptions == ChildMoreOptions.brush) {
			maBrushCuXiSelect_ll.setVisibility(View.GONE);
		} else if (childMoreOptions == ChildMoreOptions.rubber) {
			maRubberCuXiSelect_ll.setVisibility(View.GONE);
		} else if (childMoreOptions == ChildMoreOptions.color) {
			colorSelectView.hide();
		}
	}

	/**
	 * May be called off the main thread by the bridge or WebView callbacks, so it posts itself to
	 * the UI thread. A PPT that is still INVISIBLE is marked as having no HTML5 support and
	 * reloaded into the pager. A word card turns word-card HTML off for this page and reloads as a
	 * file list.
	 */
	private void loadHTMLFail() {
		Log.info("loadHTMLFail");
		if (courseWare_wb != null) {
			if (Looper.myLooper() != Looper.getMainLooper()) {
				courseWare_wb.post(new Runnable() {
					@Override
					public void run() {
						loadHTMLFail();
					}
				});
			} else {
				if (currentCourseWare != null && currentCourseWare.coursewareType == 4) {// pptHTML5
					if (courseWare_wb.getVisibility() == View.INVISIBLE) {
						Log.info("courseWare_wb loadHTMLFail");
						courseWare_wb.setVisibility(View.GONE);
						currentCourseWare.supportHTML5 = false;
						getCourseWareFileListData(currentCourseWare);
					}
				} else if (currentCourseWare != null && currentCourseWare.coursewareType == 6) {
					isLoadDanCiKaHTML = false;
					courseWare_wb.setVisibility(View.GONE);
					getCourseWareFileListData(currentCourseWare);
				}
			}
		}
	}

	/**
	 * Offers the camera or the album. During an interactive class the camera button is greyed out
	 * and only shows a toast. The album result comes back through the MyUseCamera listener
	 * registered in init.
	 */
	private void showSelectPhotographedDialog() {
		Log.info("showSelectPhotographedDialog");
		if (selectPhotographedDialog == null) {
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.liw_select_photographed_dialog, null);
			selectPhotographedDialog = new Dialog(mContext, R.style.liwDialogNormalStyle);
			selectPhotographedDialog.setCancelable(true);
			selectPhotographedDialog.setContentView(layout);
			TextView title_tv = (TextView) layout.findViewById(R.id.liw_spdlg_title_tv);
			title_tv.setTextSize(DisplayUtil.px2sp(50));
			photographedButton_tv = (TextView) layout.findViewById(R.id.liw_spdlg_photographedButton_tv);
			photographedButton_tv.setTextSize(DisplayUtil.px2sp(33));
			photographedButton_tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (courseHour != null && courseHour.isInteractive) {
						MyToast.show("正在上课，无法使用相机拍照", Toast.LENGTH_LONG);
					} else {
						showCustomCamera();
					}
					selectPhotographedDialog.dismiss();
				}
			});
			TextView selectButton_tv = (TextView) layout.findViewById(R.id.liw_spdlg_selectButton_tv);
			selectButton_tv.setTextSize(DisplayUtil.px2sp(33));
			selectButton_tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					selectPhotographedDialog.dismiss();
					MyUseCamera.useCamera(MyUseCamera.TYPE_PHOTO, MyUseCamera.SOURCE_ALBUM, getActivity());
				}
			});
		}
		if (selectPhotographedDialog != null && !selectPhotographedDialog.isShowing()) {
			if (courseHour != null && courseHour.isInteractive) {
				photographedButton_tv.setTextColor(Color.parseColor("#abb9be"));
			} else {
				photographedButton_tv.setTextColor(Color.parseColor("#000000"));
			}
			selectPhotographedDialog.show();
		}
	}

	/**
	 * Stores the action and the follow-up flags first, then replaces any open dialog with a new
	 * one; with empty content only the fields change. A button count of 2 adds the cancel text.
	 * button1Click runs the stored action, and button2Click handles the "discard" side of
	 * quitEdit.
	 */
	private void showTipsDialog(String content, Option option, int btnCount, CourseWare listItemData, boolean isMABlankPageBtn, boolean isCamearBtn) {
		Log.info("showTipsDialog _content=" + content + "; _option=" + option + "; _buttonCount=" + btnCount + "; _listItemData=" + listItemData
				+ "; _ismaBlankPageBtnClick=" + isMABlankPageBtn + "; _ismaCamearBtnClick=" + isCamearBtn);
		currentOption = option;
		clickListItemData = listItemData;// 不为null，说明点击了列表Item
		ismaBlankPageBtnClick = isMABlankPageBtn;
		ismaCamearBtnClick = isCamearBtn;
		if (!TextUtils.isEmpty(content)) {
			if (tipsDialog != null && tipsDialog.isShowing()) {
				tipsDialog.hide();
			}
			tipsDialog = null;
			String buttonTxt = null;
			if (btnCount == 2) {
				buttonTxt = "取消";
			}
			tipsDialog = new TipsDialog(mContext, false, "close_icon_location_right", content, "确定", buttonTxt,courseCategory!=null, new TipsDialog.OnClickListener() {
				@Override
				public void closeIconClick() {
					tipsDialog.dismiss();
					tipsDialog = null;
				}

				@Override
				public void button2Click() {
					// Discarding follows the same order of follow-ups as
					// saveCourseWareFileHandler, without uploading.
					if (currentOption == Option.quitEdit) {
						if (clickListItemData != null) {
							hideScreenPoorHandwriting_sph();
							hideMoreOptionView();
							getCourseWareFileListData(clickListItemData);
						} else if (ismaBlankPageBtnClick) {
							ismaBlankPageBtnClick = false;
							showScreenPoorHandwriting_sph(ScreenPoorHandwriting_sph_tag.whiteboard, null, null);
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									showMoreOptionView();
								}
							}, 200);
							if (isScreenPoorHandwriting_sphShow()) {
								if (courseWare_wb.getVisibility() == View.VISIBLE) {
									courseWare_wb.setDrawingCacheEnabled(false);
								} else {
									MyItemView myItemView = courseWareFileVPCWPAdapter.getMyItemView(currentCourseWareFilePosition);
									if (myItemView != null && myItemView.fileType > -1) {
										if (myItemView.fileType == 2) {
											myItemView.videoThumbnail_vtiv.setDrawingCacheEnabled(false);
										} else {
											myItemView.pictureThumbnail_sph.setDrawingCacheEnabled(false);
										}
									}
								}
							}
						} else if (ismaCamearBtnClick) {
							ismaCamearBtnClick = false;
							showSelectPhotographedDialog();
						} else {
							if (courseWare_wb.getVisibility() == View.VISIBLE || isScreenPoorHandwriting_sphShow()) {
								hideScreenPoorHandwriting_sph();
							} else if (clickListItemData == null) {
								courseWareFileVPCWPAdapter.notifyDataSetChanged();
							}
							hideMoreOptionView();
						}
					}
					tipsDialog.dismiss();
					tipsDialog = null;
				}

				@Override
				public void button1Click() {
					if (currentOption == Option.share) {
						shareCourseWareFile();
					} else if (currentOption == Option.save) {
						saveCourseWareFile();
					} else if (currentOption == Option.delete) {
						deleteCourseWareFile();
					} else if (currentOption == Option.playCompletion || currentOption == Option.playError) {
						if (playerView_pv.isVisibility()) {
							playerView_pv.setVisibility(false);
						}
						playerView_pv.stop(false);

					} else if (currentOption == Option.quitEdit) {
						saveCourseWareFile();
					}
					tipsDialog.dismiss();
					tipsDialog = null;
				}
			}, false);
			tipsDialog.show();
		}
	}

	/**
	 * Saves the marks to a file and uploads it as a shared student note: its name is the hour's
	 * root folder + "studentnotes/" + timestamp + "_" + user ID + file suffix, and its parent is
	 * the hour's share folder. Nothing is sent unless the drawing layer is visible and returns a
	 * path.
	 */
	private void shareCourseWareFile() {
		Log.info("shareCourseWareFile");
		String noteSaveFile = null;
		if (isScreenPoorHandwriting_sphShow()) {
			noteSaveFile = screenPoorHandwriting_sph.saveMarkEdit(null);
		}
		String rootCDMIID = null;
		if (courseHour != null && courseHour.mCourseWareList != null && courseHour.mCourseWareList.mShareCourseWareObjectID != null) {
			rootCDMIID = courseHour.mCourseWareList.mShareCourseWareObjectID;
		}
		CourseWareFile courseWareFile = new CourseWareFile(tifAqua);
		if (!TextUtils.isEmpty(noteSaveFile)) {
			File outputPic = new File(noteSaveFile);
			attachmentFile attachment = new attachmentFile(outputPic, "image");
			courseWareFile.setUploadAttachmentFile(attachment);
			String objectName = MyDataTifDefaultValue.getTifSpacesCourseHourRootFolderPath(courseHour.courseHourID) + "studentnotes/"
					+ TimeUtil.wfesTifCurrentTimeMillis() + "_" + tifUser.userId;
			objectName += attachment.fileSuffixName;// 文件类型后缀名
			InitLibInteractiveWatch.mainInterface.showRotatingLoadingLayout();
			courseWareFile.add(objectName, rootCDMIID, (int) TimeUtil.wfesTifCurrentTimeMillis(), tifUser.userId, tifUser.userName, null, shareCourseWareFileHandler);
		}
	}

	/**
	 * Saves the marks and uploads them under the hour's root folder + user ID + "/" + timestamp +
	 * "_" + user name, with the "my course-ware" folder as parent. The fourth argument is the
	 * current note count, for example 3 when three notes exist, and 0 when the list is missing. If
	 * no file is saved, no upload starts and the handler never runs.
	 */
	private void saveCourseWareFile() {
		Log.info("saveCourseWareFile");
		String noteSaveFile = null;
		if (isScreenPoorHandwriting_sphShow()) {
			noteSaveFile = screenPoorHandwriting_sph.saveMarkEdit(null);
		}
		String rootCDMIID = null;
		if (courseHour != null && courseHour.mCourseWareList != null && courseHour.mCourseWareList.mMyCourseWareObjectID != null) {
			rootCDMIID = courseHour.mCourseWareList.mMyCourseWareObjectID;
		}
		CourseWareFile courseWareFile = new CourseWareFile(tifAqua);
		if (noteSaveFile != null) {
			File outputPic = new File(noteSaveFile);
			courseWareFile.setUploadAttachmentFile(new attachmentFile(outputPic, "image"));
			String objectName = MyDataTifDefaultValue.getTifSpacesCourseHourRootFolderPath(courseHour.courseHourID) + tifUser.userId + "/"
					+ TimeUtil.wfesTifCurrentTimeMillis() + "_" + tifUser.userName;
			int length = 0;
			if (courseHour != null && courseHour.mCourseWareList != null && courseHour.mCourseWareList.myNotes != null && courseHour.mCourseWareList.myNotes.list != null
					&& courseHour.mCourseWareList.myNotes.list.getListCount() > 0) {
				length = courseHour.mCourseWareList.myNotes.list.getListCount();
			}
			InitLibInteractiveWatch.mainInterface.showRotatingLoadingLayout();
			courseWareFile.add(objectName, rootCDMIID, length, tifUser.userId, tifUser.userName, null, saveCourseWareFileHandler);
		}
	}

	/**
	 * Deletes the file on the current pager page. The result goes to deleteCourseWareFileHandler,
	 * which reloads the list.
	 */
	private void deleteCourseWareFile() {
		Log.info("deleteCourseWareFile");
		if (currentCourseWareFilePosition >= 0 && courseWareFileData.size() > 0) {
			CourseWareFile courseWareFile = courseWareFileData.get(currentCourseWareFilePosition);
			currentOption = Option.delete;
			InitLibInteractiveWatch.mainInterface.showRotatingLoadingLayout();
			courseWareFile.deleteCDMIObject(null, deleteCourseWareFileHandler);
		} else {
			Log.info("不能删除课件");
		}
	}

	/**
	 * Backs out one layer at a time: player, then camera, then the word-card page's own history,
	 * and only then leaves this page.
	 */
	public void back() {
		Log.info("back");
		if (playerView_pv.isVisibility()) {
			playerView_pv.stop(false);
			playerView_pv.setVisibility(false);
			tbRoot_ll.setVisibility(View.VISIBLE);
			hideMoreOptionView();
		} else if (isCustomCamera()) {
			hideCustomCamera();
			hideMoreOptionView();
		} else {
			if (courseWare_wb.getVisibility() == View.VISIBLE) {
				if (currentCourseWare != null && currentCourseWare.coursewareType == 6) {
					if (courseWare_wb.canGoBack()) {
						courseWare_wb.goBack();
						return;
					}
				}
			}
			if (manager != null) {
				manager.back();
			}
		}
	}

	@Override
	public void backOpen() {
		Log.info("backOpen");
		super.backOpen();
	}

	/**
	 * While set, onPause and onResume skip their own pause and resume, leaving that to disableAPP
	 * and enableAPP.
	 */
	boolean disableAPP;

	/**
	 * Records the playback position and stops the player if it is past the data-set state.
	 */
	public void disableAPP() {
		disableAPP = true;
		if (playerView_pv != null) {
			if (playerView_pv.getState() > MyMediaPlayer.STATE_SET_DATA) {
				breakPoint = playerView_pv.getPosition();
				playerView_pv.stop(true);
			}
		}
	}

	/**
	 * Resumes from the stored position only when this library's activity is in front. The flag is
	 * cleared either way, so onResume can resume later.
	 */
	public void enableAPP() {
		if (CommonLibInteractiveWatch.checkIsFrontActivity(InitLibInteractiveWatch.mActivity)) {
			if (playerView_pv != null && breakPoint >= 0) {
				playerView_pv.setSeekNpt(breakPoint);
				playerView_pv.playerOpen(true);
				breakPoint = -1;
			}
		}
		disableAPP = false;
	}

	/**
	 * Seeks to and reopens the position stored by onPause, unless disableAPP is in charge.
	 */
	@Override
	public void onResume() {
		Log.info("onResume breakPoint=" + breakPoint);
		if (!disableAPP) {
			if (playerView_pv != null && breakPoint >= 0) {
				playerView_pv.setSeekNpt(breakPoint);
				playerView_pv.playerOpen(true);
				breakPoint = -1;
			}
		}
		super.onResume();
	}

	/**
	 * Playback position to resume from; -1 means nothing to resume.
	 */
	int breakPoint = -1;

	/**
	 * Stores the position and stops playback, and hides the spinner so it does not remain over the
	 * next page.
	 */
	@Override
	public void onPause() {
		Log.info("onPause");
		if (!disableAPP && playerView_pv != null) {
			if (playerView_pv.getState() > MyMediaPlayer.STATE_SET_DATA) {
				breakPoint = playerView_pv.getPosition();
				playerView_pv.stop(true);
			}
		}
		InitLibInteractiveWatch.mainInterface.hiddenRotatingLoadingLayout();
		super.onPause();
	}

	@Override
	public void onDestroy() {
		Log.info("onDestroy");
		if (courseWareListDialog != null && courseWareListDialog.isShowing()) {
			courseWareListDialog.dismiss();
		}
		loadHTMLTimeoutHandler.cancel();
		getTeacheNotesHandler.cancel();
		getStudentNotesHandler.cancel();
		getCourseWareListHandler.cancel();
		updateCourseWareFileListHandler.cancel();
		playerView_pv.destroy();
		if (openAttachmentDownload != null) {
			openAttachmentDownload.destroy();
		}
		if (courseWare_wb != null) {
			courseWare_wb.clearHistory();
			courseWare_wb.removeJavascriptInterface("androidFunc");
			courseWare_wb.destroy();
			courseWare_wb = null;
		}
		courseWareData.clear();
		courseWareFileData.clear();
		super.onDestroy();
	}

	/**
	 * OnlyCourseWareOrteachernotesAndSelfnotes loads the course-ware list and falls back to the
	 * notes if that list is empty; setCouseWareData replaces it with one of the other two values.
	 */
	public static enum GetCourseWareListMode {
		OnlyCourseWareOrteachernotesAndSelfnotes, OnlyCourseWare, teachernotesAndSelfnotes
	}

	/**
	 * Background source of the drawing layer; none means the layer is closed.
	 */
	public static enum ScreenPoorHandwriting_sph_tag {
		none, whiteboard, photographed, courseWareFile, html5
	}

	/**
	 * Action the tips dialog buttons run.
	 */
	private static enum Option {
		none, share, save, delete, playError, playCompletion, quitEdit
	}

	/**
	 * Last tool picked in the ma pop-ups.
	 */
	private static enum ChildMoreOptions {
		none, brush, rubber, color
	}
}
