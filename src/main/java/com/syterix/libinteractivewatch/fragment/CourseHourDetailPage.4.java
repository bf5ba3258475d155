package com.syterix.libinteractivewatch.fragment;

import android.content.Context;
import android.net.http.SslError;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.syterix.aqua.appobject.AppUser;
import com.syterix.aqua.aqua;
import com.syterix.confplayer.ConfPlayer;
import com.syterix.libinteractivewatch.CommonLibInteractiveWatch;
import com.syterix.libinteractivewatch.InitLibInteractiveWatch;
import com.syterix.libinteractivewatch.R;
import com.syterix.libinteractivewatch.adapter.CHDP_DiscussionAdapter;
import com.syterix.libinteractivewatch.adapter.CourseWareAndHomeWorkData;
import com.syterix.libinteractivewatch.adapter.CourseWareAndHomeWorkData.DataType;
import com.syterix.libinteractivewatch.adapter.CourseWareFileVPCHDPAdapter;
import com.syterix.libinteractivewatch.adapter.CourseWareHListAdapter;
import com.syterix.libinteractivewatch.adapter.HomeWorkHListAdapter;
import com.syterix.libinteractivewatch.adapter.LearningResourcesListAdapter;
import com.syterix.libinteractivewatch.fragment.CourseWarePage.GetCourseWareListMode;
import com.syterix.libinteractivewatch.view.CourseWareListDialog;
import com.syterix.libinteractivewatch.view.CoursehourPlayerView;
import com.syterix.libinteractivewatch.view.CoursehourPlayerView.PlayViewCallBack;
import com.syterix.libinteractivewatch.view.LianXiKeTabDialog;
import com.syterix.libinteractivewatch.view.TabDialog;
import com.syterix.libinteractivewatch.view.TipsDialog;
import com.syterix.libpicturebook.CommonLibPictureBook;
import com.syterix.library_interactive_input_controls.InteractivInputControlsView;
import com.syterix.mycontrol.driftview.DriftView;
import com.syterix.mycontrol.viewpager.MyViewPager;
import com.syterix.mydatatif.UnionGlobalData;
import com.syterix.mydatatif.aquapass.LiveCourse;
import com.syterix.mydatatif.aquatif.Comment;
import com.syterix.mydatatif.aquatif.CommentList;
import com.syterix.mydatatif.aquatif.Comments;
import com.syterix.mydatatif.aquatif.CourseWare;
import com.syterix.mydatatif.aquatif.CourseWareFile;
import com.syterix.mydatatif.wfestif.CourseHour;
import com.syterix.mydatatopicwork.pictruebook.Homework;
import com.syterix.mylibbase.MyToast;
import com.syterix.mylibbase.handler.MyRunLastHandler;
import com.syterix.mylibpagemanager.lib.MyFragment;
import com.syterix.mylibprintlog.Logger;
import com.syterix.refreshlibrary.HorizontalListView;
import com.syterix.refreshlibrary.PullToRefreshBase;
import com.syterix.refreshlibrary.PullToRefreshBase.Mode;
import com.syterix.refreshlibrary.PullToRefreshBase.OnRefreshListener2;
import com.syterix.refreshlibrary.PullToRefreshListView;
import com.syterix.wfestif.TifUser;
import java.util.ArrayList;

/**
 * Detail page for one course hour. It hosts the player, the courseware strip and file pager, the
 * learning resources list, the comment list and the homework strip. Other course hours can be
 * switched in place from the player's list dialogs.
 */
public class CourseHourDetailPage extends MyFragment{
	private static Logger Log = Logger.getLogger(CourseHourDetailPage.class); 
	private Context mContext = null;
	
	private RelativeLayout titleRoot_rl = null;
	private ImageView back_iv = null;
	private ImageView huDong_iv = null;
	private TextView title_tv = null;
	
	private View playViewZhanWei_v = null;
	private CoursehourPlayerView player_pv = null;
	
	/**
	 * Only teachernotesAndSelfnotes carries over when another page is opened from here. Any other
	 * value, including this default, is sent on as OnlyCourseWare.
	 */
	private GetCourseWareListMode currentMode = GetCourseWareListMode.OnlyCourseWareOrteachernotesAndSelfnotes;
	private RelativeLayout courseWareFileRoot_rl = null;
	private MyViewPager courseWareFile_mvp = null;
	private CourseWareFileVPCHDPAdapter courseWareFileViewPagerAdapter = null;
	private ImageView showCourseWareList_iv = null;
	private RelativeLayout showCourseWareFilePBRoot_rl = null;
	private WebView courseWare_wb = null;
	private GestureDetector mGestureDetector = null;
	private ImageView openCourseWarePageBtn_iv = null;
	private FrameLayout courseWareRoot_fl = null;
	private LinearLayout courseWareListRoot_ll = null;
	private ImageView courseWareListLeftArrow_iv = null;
	private ImageView courseWareListRightArrow_iv = null;
	private RelativeLayout courseWarePBRoot_rl = null;
	private HorizontalListView courseWareList_hlv = null;
	private CourseWareHListAdapter courseWareHListAdapter = null;
	private ArrayList<CourseWareAndHomeWorkData> courseWareAndHomeWorkData = new ArrayList<CourseWareAndHomeWorkData>();
	
	private FrameLayout learningResourcesRoot_fl = null;
	private RelativeLayout learningResourcesProgressBar_rl = null;
	private LinearLayout learningResourcesTitleRoot_ll = null;
	private ImageView learningResourcesTitleIcon_iv = null;
	private TextView learningResourcesTitle_tv = null;
	private FrameLayout learningResourcesListRoot_fl = null;
	private PullToRefreshListView learningResourcesList_prlv = null;
	private LearningResourcesListAdapter learningResourcesListAdapter = null;
	private ArrayList<CourseWare> learningResourcesData = new ArrayList<CourseWare>();
	
	private RelativeLayout commentRoot_rl = null;
	private LinearLayout commentTitleRoot_ll = null;
	private TextView commentTitle_tv = null;
	private ImageView commentTitleBottomBg_iv = null;
	private ImageView commentListBgIcon_iv = null;
	private ImageView openCommentPageBtn_iv = null;
	private PullToRefreshListView discussionList_prlv = null;
	private ListView mListView = null;
	private CHDP_DiscussionAdapter communicationnote_adapter = null;
	public InteractivInputControlsView mInputControlsView = null;
	private CommentList mCommentList = null;
	private ArrayList<Comment> commentData = new ArrayList<Comment>();
	private Comments comments = null;
	
	private RelativeLayout homeWorkListPBRoot_rl = null;
	private LinearLayout homeWorkRoot_ll = null;
	private LinearLayout homeWorkTitle_ll = null;
	private ImageView homeWorkTitle_iv = null;
	private TextView homeWorkTitle_tv = null;
	private ImageView homeWorkListIcon_iv = null;
	private LinearLayout homeWorkListRoot_ll = null;
	private ImageView homeWorkListLeftArrow_iv = null;
	private ImageView homeWorkListRightArrow_iv = null;
	private HorizontalListView homeWorkList_hlv = null;
	private HomeWorkHListAdapter homeWorkHListAdapter = null;
	private ArrayList<Homework> homeworkData = null;
	
	private CourseWareListDialog courseWareListDialog = null;
	private TabDialog tabDialog = null;
	private LianXiKeTabDialog lianXiKeTabDialog = null;
	private String paramPlayerWindowSize = null;
	private CourseHour courseHour = null;
	private LiveCourse liveCourse = null;
	private CourseWare currentCourseWare = null;
	private ArrayList<CourseWareFile> courseWareFileData = null;
	private String[] courseCategory = null;
	private boolean isHeXinKe = false;
	private boolean isLianXiKe = false;
	private boolean isLianXiKeVIP = false;
	private boolean isLianXiKeSignup = false;
	private boolean isLianXiKeXiaoBan = false;
	private boolean isZhiShiKe = false;
	private DriftView driftView = null;
	/**
	 * Set to true when a course hour is picked in the LianXiKeTabDialog. After that, the interact
	 * button fetches the hour's detail before going on, instead of going straight to
	 * findRandomQuickTestData.
	 */
	private boolean isGetCourseHourDetail = false;
	UnionGlobalData unionGlobalData = null;
	TifUser tifUser = null;
    aqua tifAqua = null;
	AppUser iecsAppUser = null;
	
	/**
	 * Before any other page is opened, this handler and the player's two periodic handlers are
	 * cancelled so they stop running behind that page.
	 */
	private MyRunLastHandler runWaitUpdateCommentHandler = null;
	private Handler moreCommentHandler = null;
	private Handler getCourseHourDetailHandler = null;
	
	/**
	 * Looks up and wires every view. The title colour depends on courseCategory as it is when this
	 * runs, so courseCategory must be set first. Changing it later does not recolour the title.
	 */
	private void init(View rootView){
		Log.info("init");
		FrameLayout layout = (FrameLayout)rootView.findViewById(R.id.liw_chdp_root_fl);
		// The root consumes every touch so taps do not fall through to whatever lies beneath this
		// page.
		layout.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		titleRoot_rl = (RelativeLayout)rootView.findViewById(R.id.liw_chdp_titleRoot_rl);
		// A non-null courseCategory, even an empty array, picks the first colour. Only null picks
		// the second.
		if(courseCategory != null)
			titleRoot_rl.setBackgroundResource(R.color.liw_chdp_title_root_bg_color_gre);
		else
			titleRoot_rl.setBackgroundResource(R.color.liw_chdp_title_root_bg_color_org);
		back_iv = (ImageView)rootView.findViewById(R.id.liw_chdp_back_iv);
		back_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back();
			}
		});
		
		huDong_iv = (ImageView)rootView.findViewById(R.id.liw_chdp_huDong_iv);
		huDong_iv.setBackgroundResource(R.drawable.liw_chdp_goto_home_btn);
		huDong_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Leaving the course is reported before the jump to the home page.
				reportLeaveCourse();
				CommonLibInteractiveWatch.gotoHomePage();
			}
		});
		
		title_tv = (TextView)rootView.findViewById(R.id.liw_chdp_title_tv);
		
		playViewZhanWei_v = rootView.findViewById(R.id.liw_chdp_playViewZhanWei_v);
		player_pv = (CoursehourPlayerView)rootView.findViewById(R.id.liw_chdp_player_pv);
		player_pv.setPlayViewCallBack(new PlayViewCallBack(){
			@Override
			public void showCourseHourListClick(final String[] category, final String paramPlayerWindowSize) {
				// The list dialogs need a course code, so the button does nothing until the course
				// hour has one.
				if(courseHour != null && !TextUtils.isEmpty(courseHour.courseCode)) {
					String closeIconLocation = null;
		            boolean isOnlyShowCloseButtonOnBottom = false;
		            // In full screen the close icon goes on the right and the other dialog buttons
		            // stay. In any other size it goes on top with only a bottom close button.
		            if(paramPlayerWindowSize.compareTo("player_window_size_full_screen") == 0){
		            	closeIconLocation = "close_icon_location_right";
		            	isOnlyShowCloseButtonOnBottom = false;
		            }
		            else{
		            	closeIconLocation = "close_icon_location_top";
		            	isOnlyShowCloseButtonOnBottom = true;
		            }
					// Any one of the four LianXiKe flags switches to the LianXiKeTabDialog. That
					// dialog also offers the pingYu and yuYue actions.
					if (!isLianXiKe && !isLianXiKeVIP && !isLianXiKeSignup && !isLianXiKeXiaoBan) {
						tabDialog = new TabDialog(mContext, unionGlobalData, tifUser, isOnlyShowCloseButtonOnBottom, 
								closeIconLocation, courseCategory, courseHour.courseCode, courseHour.courseHourID, 
								liveCourse, "focus_course_list_tab", new TabDialog.OnClickListener() {
									
									@Override
									public void listItemClick(final CourseHour courseHour, final boolean localCourseHour) {
										//如果不是当前课程则执行切换操作
										if(courseHour != null && !TextUtils.isEmpty(courseHour.courseHourID) && 
												courseHour.courseHourID.compareTo(CourseHourDetailPage.this.courseHour.courseHourID) != 0) {
											// With a live course, only a local hour or a network
											// hour whose bontrial is "1" is switched to. Any other
											// hour opens a tip whose second button leads to the
											// purchase page.
											if(liveCourse != null) {
												//如果点击的是本地或者点击的是网络课程同时该网络课程是试看课，则播放课程
												if(localCourseHour || (!localCourseHour && !TextUtils.isEmpty(courseHour.bontrial) && courseHour.bontrial.compareTo("1") == 0)) {
													//停止正在播放的列表中的播放器
													stop(false);
													CourseHourDetailPage.this.courseHour = courseHour;
													// Order matters here. The new hour is applied, the
													// saved window size is applied again, and only then
													// are courseware or learning resources and comments
													// reloaded for it.
													setCourseHour();
													changeScreenOrientation(CourseHourDetailPage.this.paramPlayerWindowSize);
						    						if(isHeXinKe) {
						    							getLearningResourcesData(1);
						    						}
						    						else {
						    							getCourseWareListData(GetCourseWareListMode.OnlyCourseWareOrteachernotesAndSelfnotes);
						    						}
						    						getCommentsData();
												}
												else {
													boolean isHeXinKeCourse = false;
													// Here the flag is true only when the live course
													// has a non-empty category. The interact path at 409
													// uses courseCategory instead.
													if(liveCourse != null && liveCourse.category != null && liveCourse.category.length > 0)
														isHeXinKeCourse = true;
													String message = "\u5982\u679c\u60a8\u60f3\u89c2\u770b\n\"" + courseHour.courseHourName + "\"\n\u8bf7\u5148\u62a5\u540d\u3002";
													TipsDialog tipsDialog = new TipsDialog(mContext, true, "close_icon_location_top", 
															message, "\u53d6 \u6d88", "\u70b9\u51fb\u62a5\u540d", isHeXinKeCourse, 
															new TipsDialog.OnClickListener() {
																
																@Override
																public void button2Click() {
																	if(InitLibInteractiveWatch.mICallback != null) {
																		// Page state is saved and the periodic handlers are
																		// stopped before leaving, so returning can restore
																		// the page. The same sequence comes before every
																		// jump to another page below.
																		setPageParam();
																		runWaitUpdateCommentHandler.cancel();
																		player_pv.refresUpdateEndTimeHandler.cancel();
																		player_pv.cycleGetOnlineStudentNumberHandler.cancel();
																		InitLibInteractiveWatch.mICallback.openPurchasePayPage(unionGlobalData, 
																				liveCourse, null, null);
																	}
																}
																
																@Override
																public void button1Click() {
																}

																@Override
																public void closeIconClick() {
																}
													}, false);
													tipsDialog.show();
												}
											}
											else {
												//停止正在播放的列表中的播放器
												stop(false);
												CourseHourDetailPage.this.courseHour = courseHour;
												setCourseHour();
												changeScreenOrientation(CourseHourDetailPage.this.paramPlayerWindowSize);
					    						if(isHeXinKe) {
					    							getLearningResourcesData(1);
					    						}
					    						else {
					    							getCourseWareListData(GetCourseWareListMode.OnlyCourseWareOrteachernotesAndSelfnotes);
					    						}
					    						getCommentsData();
											}
										}
										// The dialog is dismissed and released whether or not a
										// switch happened.
										tabDialog.dismiss();
										tabDialog = null;
									}

									@Override
									public void closeIconClick() {
										tabDialog.dismiss();
										tabDialog = null;
									}
							
						});
						tabDialog.show();
					} else {
						lianXiKeTabDialog = new LianXiKeTabDialog(mContext, unionGlobalData, tifUser, isOnlyShowCloseButtonOnBottom, 
								closeIconLocation, courseCategory, liveCourse, "focus_course_list_tab", 
								new LianXiKeTabDialog.OnClickListener() {

									@Override
									public void listItemClick(CourseHour courseHour) {
										//如果不是当前课程则执行切换操作
										if(courseHour != null && !TextUtils.isEmpty(courseHour.courseHourID) && 
												courseHour.courseHourID.compareTo(CourseHourDetailPage.this.courseHour.courseHourID) != 0) {
											//停止正在播放的列表中的播放器
											stop(false);
											CourseHourDetailPage.this.courseHour = courseHour;
											// Hours picked here must have their detail fetched
											// before the interact flow can run.
											isGetCourseHourDetail = true;
											setCourseHour();
											changeScreenOrientation(CourseHourDetailPage.this.paramPlayerWindowSize);
				    						if(isHeXinKe) {
				    							getLearningResourcesData(1);
				    						}
				    						else {
				    							getCourseWareListData(GetCourseWareListMode.OnlyCourseWareOrteachernotesAndSelfnotes);
				    						}
				    						getCommentsData();
										}
										lianXiKeTabDialog.dismiss();
										lianXiKeTabDialog = null;
									}

									@Override
									public void pingYuClick(LiveCourse _liveCourse) {
										Log.info("pingYuClick _liveCourse=" + _liveCourse);
										if(InitLibInteractiveWatch.mICallback != null) {
											setPageParam();
											runWaitUpdateCommentHandler.cancel();
											player_pv.refresUpdateEndTimeHandler.cancel();
											player_pv.cycleGetOnlineStudentNumberHandler.cancel();
											InitLibInteractiveWatch.mICallback.openCoursehourCommentPage(unionGlobalData, _liveCourse);
										}
									}

									@Override
									public void yuYueClick(LiveCourse _liveCourse) {
										Log.info("预约 yuYueClick _liveCourse=" + _liveCourse);
										if (null != _liveCourse) {
											if (InitLibInteractiveWatch.mICallback != null) {
												setPageParam();
												runWaitUpdateCommentHandler.cancel();
												player_pv.refresUpdateEndTimeHandler.cancel();
												player_pv.cycleGetOnlineStudentNumberHandler.cancel();
												InitLibInteractiveWatch.mICallback.openReservationPage(_liveCourse, unionGlobalData);
											}
										}
									}
									
									@Override
									public void closeIconClick() {
										lianXiKeTabDialog.dismiss();
										lianXiKeTabDialog = null;
									}

					
						});
						lianXiKeTabDialog.show();
					}
				}
			}
			
			@Override
			public void courseWareButtonClick() {
				if(courseHour != null) {
					setPageParam();
					runWaitUpdateCommentHandler.cancel();
					player_pv.refresUpdateEndTimeHandler.cancel();
					player_pv.cycleGetOnlineStudentNumberHandler.cancel();
					CommonLibInteractiveWatch.openCourseWarePage(unionGlobalData, courseCategory, courseHour, 
							GetCourseWareListMode.OnlyCourseWare, null, null, null, null);
					
				}
			}
			
			@Override
			public void teacherEmphasisButtonClick() {
				if(courseHour != null) {
					setPageParam();
					runWaitUpdateCommentHandler.cancel();
					player_pv.refresUpdateEndTimeHandler.cancel();
					player_pv.cycleGetOnlineStudentNumberHandler.cancel();
					CommonLibInteractiveWatch.openCourseWarePage(unionGlobalData, courseCategory, courseHour, 
							GetCourseWareListMode.teachernotesAndSelfnotes, null, null, null, null);
				}
			}
			
			@Override
			public void commentButtonClick() {
				if(courseHour != null) {
					setPageParam();
					runWaitUpdateCommentHandler.cancel();
					player_pv.refresUpdateEndTimeHandler.cancel();
					player_pv.cycleGetOnlineStudentNumberHandler.cancel();
					String commenTitle = courseHour.courseHourName;
					if(TextUtils.isEmpty(commenTitle))
						commenTitle = courseHour.courseName;
					CommonLibInteractiveWatch.openDiscussionPage(unionGlobalData, "comments/", commenTitle, courseHour, 
							courseCategory);
				}
			}
			
			@Override
			public void interactButtonClick(final LiveCourse relatedLiveCourse) {
				Log.info("interactButtonClickF _relatedLiveCourse=" + relatedLiveCourse);
				// Interaction needs a headset. Without one, only a tip is shown and nothing else
				// happens.
				if (!ConfPlayer.getIsHeadsetOn()) {
					boolean isHeXinKeCourse = courseCategory != null;
					new TipsDialog(mContext, false, "close_icon_location_right", 
							"\u8bf7\u63d2\u5165\u8033\u673a\u624d\u80fd\u8fdb\u5165\u4e92\u52a8", "\u786e\u5b9a", null, 
							isHeXinKeCourse, null, true).show();
				} else {
					// Without a live course, the video conversation page opens at once with no
					// ticket or quick-test step.
					if(liveCourse != null) {
						if(isLianXiKe) {
							// While daTiErrorWaitTime is above zero the button does nothing for
							// LianXiKe. The user gets no message.
							if (CommonLibInteractiveWatch.daTiErrorWaitTime <= 0) {
								if(relatedLiveCourse != null)
									relatedLiveCourseCheckIsOwn(relatedLiveCourse);
								else{
									// The loading layout is shown here. The detail result arrives
									// through getCourseHourDetailHandler, which decides what
									// happens next.
									if(isGetCourseHourDetail){
										InitLibInteractiveWatch.mainInterface.showRotatingLoadingLayout();
										courseHour.getDetail(getCourseHourDetailHandler);
									}else
										findRandomQuickTestData();
								}
							}
								
						}
						else
							validateTicket();
					}
					else
						openVideoConversationPage();
				}
			}
			
			@Override
			public void changePlayerWindowSize(String paramPlayerWindowSize) {
				changeScreenOrientation(paramPlayerWindowSize);
			}

			@Override
			public void shareButtonClick() {
				MyToast.show("\u656c\u8bf7\u671f\u5f85", 1);
			}

			@Override
			public void huDongNumberTipClick() {
				Log.info("huDongNumberTipClick");
				saveParamAndPauseRefres();
				CommonLibInteractiveWatch.openInteractiveRecordPage(unionGlobalData,liveCourse.getTicket());
			}
		});
		
		courseWareRoot_fl     = (FrameLayout)rootView.findViewById(R.id.liw_chdp_courseWareRoot_fl);
		courseWareListRoot_ll = (LinearLayout)rootView.findViewById(R.id.liw_chdp_courseWareListRoot_ll);
		courseWareListLeftArrow_iv = (ImageView)rootView.findViewById(R.id.liw_chdp_courseWareListLeftArrow_iv);
		courseWareListRightArrow_iv = (ImageView)rootView.findViewById(R.id.liw_chdp_courseWareListRightArrow_iv);
		courseWarePBRoot_rl = (RelativeLayout)rootView.findViewById(R.id.liw_chdp_showCourseWarePBRoot_rl);
		courseWareList_hlv = (HorizontalListView)rootView.findViewById(R.id.liw_chdp_courseWareList_hlv);
		courseWareHListAdapter = new CourseWareHListAdapter(mContext, courseWareAndHomeWorkData);
		courseWareList_hlv.setAdapter(courseWareHListAdapter);
		courseWareList_hlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
	            // A strip item is either a courseware or a homework, as told by dataType. Items
	            // with a null dataType are ignored.
	            CourseWareAndHomeWorkData templeCourseWareAndHomeWorkData = (CourseWareAndHomeWorkData) parent.getItemAtPosition(position);
	            if(templeCourseWareAndHomeWorkData != null && templeCourseWareAndHomeWorkData.dataType != null) {
		            if(templeCourseWareAndHomeWorkData.dataType == DataType.courseWare){
		            	CourseWare tempCourseWare = (CourseWare)(templeCourseWareAndHomeWorkData.data);
		            	if (null != tempCourseWare && null != courseHour) {
		        			setPageParam();
		        			runWaitUpdateCommentHandler.cancel();
		        			player_pv.refresUpdateEndTimeHandler.cancel();
		        			player_pv.cycleGetOnlineStudentNumberHandler.cancel();
		        			String objectID = null;
		        			// An empty objectID is passed on as null, never as an empty string.
		        			if(!TextUtils.isEmpty(tempCourseWare.objectID))
		        				objectID = tempCourseWare.objectID;
		        			GetCourseWareListMode tempMode = GetCourseWareListMode.OnlyCourseWare;
		        			if(currentMode == GetCourseWareListMode.teachernotesAndSelfnotes)
		        				tempMode = GetCourseWareListMode.teachernotesAndSelfnotes;
		        			// Coursewares of type 6 open the word card page instead of the
		        			// courseware page. The mode is then not used.
		        			if(tempCourseWare.coursewareType == 6){
		        				CommonLibInteractiveWatch.openWordCardPage(unionGlobalData, courseCategory, courseHour, tempCourseWare);
		        			}
		        			else
		        				CommonLibInteractiveWatch.openCourseWarePage(unionGlobalData, courseCategory, courseHour, 
		        						tempMode, objectID, null, null, null);
		        		}
		            }
		            else if(templeCourseWareAndHomeWorkData.dataType == DataType.homeWork) {
		            	Homework templeHomeWork = (Homework)(templeCourseWareAndHomeWorkData.data);
	        			if (templeHomeWork != null) {
	        				setPageParam();
	        				runWaitUpdateCommentHandler.cancel();
	        				player_pv.refresUpdateEndTimeHandler.cancel();
	        				player_pv.cycleGetOnlineStudentNumberHandler.cancel();
							if(iecsAppUser != null && iecsAppUser.checkIsTeacher())
								CommonLibPictureBook.openMarkHomeworkPage(unionGlobalData, templeHomeWork);
							else
								CommonLibPictureBook.openPictureBookPage(unionGlobalData, templeHomeWork, null, 
										null, null, null);
							// The player is paused after the homework page is opened.
							playerPause();
	        			}
		            }
	            }
			}
		});
		courseWareList_hlv.setMyOnScrollChangeListener(new HorizontalListView.MyOnScrollChangeListener() {
			
			@Override
			public void onScrollChange(boolean ToLeftEnd, boolean ToRightEnd) {
				// The arrows are updated only when there are more than two items. With two or
				// fewer, they keep whatever visibility they had.
				if(courseWareAndHomeWorkData.size() > 2) {
					if(ToLeftEnd) {
						courseWareListLeftArrow_iv.setVisibility(View.INVISIBLE);
						courseWareListRightArrow_iv.setVisibility(View.VISIBLE);
					}
					else {
						if(ToRightEnd) {
							courseWareListLeftArrow_iv.setVisibility(View.VISIBLE);
							courseWareListRightArrow_iv.setVisibility(View.INVISIBLE);
						}
						else {
							courseWareListLeftArrow_iv.setVisibility(View.VISIBLE);
							courseWareListRightArrow_iv.setVisibility(View.VISIBLE);
						}
					}
				}
			}
		});
		courseWareFileRoot_rl = (RelativeLayout)rootView.findViewById(R.id.liw_chdp_courseWareFileRoot_rl);
		courseWareFile_mvp = (MyViewPager)rootView.findViewById(R.id.liw_chdp_courseWareFile_mvp);
		// courseWareFileData may still be null at this point. The adapter is filled later, once a
		// courseware's files are loaded.
		courseWareFileViewPagerAdapter = new CourseWareFileVPCHDPAdapter(mContext, courseWareFileData, courseCategory);
		courseWareFileViewPagerAdapter.setMyCallBackListener(new CourseWareFileVPCHDPAdapter.MyCallBackListener(){
			@Override
			public void onItemClick(CourseWareFile tempCourseWareFile) {
				if(courseHour != null) {
					setPageParam();
					runWaitUpdateCommentHandler.cancel();
					player_pv.refresUpdateEndTimeHandler.cancel();
					player_pv.cycleGetOnlineStudentNumberHandler.cancel();
					String courseWareObjectID = null;
					String courseWareFileObjectID = null;
					String pptJsonUri = null;
					if(currentCourseWare != null && !TextUtils.isEmpty(currentCourseWare.objectID))
						courseWareObjectID = currentCourseWare.objectID;
					if(tempCourseWareFile != null && !TextUtils.isEmpty(tempCourseWareFile.objectID))
						courseWareFileObjectID = tempCourseWareFile.objectID;
					// A type 2 file with a URL passes that URL as pptJsonUri. The player is also
					// paused and hidden, so it does not keep playing under the opened file.
					if(tempCourseWareFile != null && tempCourseWareFile.fileType == 2 && !TextUtils.isEmpty(tempCourseWareFile.getURL())) {
						pptJsonUri = tempCourseWareFile.getURL();
						playerPause();
						setPlayerVisibility(false);
					}
					GetCourseWareListMode tempMode = GetCourseWareListMode.OnlyCourseWare;
					if(currentMode == GetCourseWareListMode.teachernotesAndSelfnotes)
						tempMode = GetCourseWareListMode.teachernotesAndSelfnotes;
					if(currentCourseWare.coursewareType == 6){
		        			CommonLibInteractiveWatch.openWordCardPage(unionGlobalData, courseCategory, courseHour, currentCourseWare);
					}
					else
						CommonLibInteractiveWatch.openCourseWarePage(unionGlobalData, courseCategory, courseHour, 
								tempMode, courseWareObjectID, courseWareFileObjectID, pptJsonUri, null);
				}
			}
		});
		courseWareFile_mvp.setAdapter(courseWareFileViewPagerAdapter);
		courseWareFile_mvp.addOnPageChangeListener(new MyViewPagerChangeListener());
		showCourseWareList_iv = (ImageView)rootView.findViewById(R.id.liw_chdp_showCourseWareList_iv);
		showCourseWareList_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String tabType = null;
				// The list dialog opens on the tab that matches the current mode.
				if(currentMode != null && currentMode == GetCourseWareListMode.teachernotesAndSelfnotes)
					tabType = "focus_teacher_notes_and_self_notes_list_tab";
				else
					tabType = "focus_only_course_ware_list_tab";
				courseWareListDialog = new CourseWareListDialog(mContext, unionGlobalData, tifUser, tifAqua, true, "close_icon_location_top", 
								courseCategory, courseHour, tabType, new CourseWareListDialog.OnClickListener() {
									
							@Override
							public void listItemClick(CourseWare courseWare, String currentTabType) {
								if(courseWare != null) {
									// The tab the user picked from becomes the new mode, and the
									// chosen courseware's files are then loaded into the pager.
									if(!TextUtils.isEmpty(currentTabType) && currentTabType.compareTo("focus_teacher_notes_and_self_notes_list_tab") == 0)
										currentMode = GetCourseWareListMode.teachernotesAndSelfnotes;
									else
										currentMode = GetCourseWareListMode.OnlyCourseWare;
									getCourseWareFileListData(courseWare);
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
		
		showCourseWareFilePBRoot_rl = (RelativeLayout)rootView.findViewById(R.id.liw_chdp_showCourseWareFilePBRoot_rl);
		// While this overlay is showing it consumes touches, so the pager beneath cannot be used
		// during loading.
		showCourseWareFilePBRoot_rl.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				return true;
			}
		});

		mGestureDetector = new GestureDetector(mContext, new LearnGestureListener());
		courseWare_wb = (WebView)rootView.findViewById(R.id.liw_chdp_courseWare_wb);
		// Both the colour and the background alpha are cleared so the page content shows on a
		// transparent WebView.
		courseWare_wb.setBackgroundColor(0);   
		courseWare_wb.getBackground().setAlpha(0);
		courseWare_wb.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Touches go only to the gesture detector. Its result decides whether the WebView
				// gets them too.
				return mGestureDetector.onTouchEvent(event);
			}
		});
		courseWare_wb.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				// Consuming long presses stops the WebView's own long-press handling.
				return true;
			}
		});
		WebSettings settings = courseWare_wb.getSettings();
		// Every load goes to the network, so an updated courseware page is never served from
		// cache.
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		// JavaScript must stay on, because the readiness check below runs as injected script.
		settings.setJavaScriptEnabled(true);
		settings.setDefaultTextEncodingName("utf-8");
		courseWare_wb.setWebChromeClient(new WebChromeClient(){
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				Log.info("courseWare_wb onProgressChanged newProgress=" + newProgress);
				// For type 4 coursewares, a check runs once loading reaches 100. The script sets
				// openCompleted only if pptPlayer and its playback controller exist, and reports
				// the result through window.androidFunc. The WebView must therefore expose a
				// JavaScript interface under that name.
				if(currentCourseWare != null && currentCourseWare.coursewareType == 4){
					if(newProgress == 100){
						// Ask the page whether the PPT player is ready and report back through androidFunc
						String js = "javascript:(function init1(){";
						js += "window.openCompleted = false;";
						js += "if(window.pptPlayer && window.pptPlayer.view() && window.pptPlayer.view().playbackController()){";
						js += "window.openCompleted = true;";
						js += "}";
				        js += "window.androidFunc.getOpenCompleted(window.openCompleted);";
				        js += "})();";
				        courseWare_wb.loadUrl(js);
					}
				}
				else if(currentCourseWare != null && currentCourseWare.coursewareType == 6){
					// For type 6 coursewares, reaching 100 is enough, and the progress overlay is
					// removed.
					if(newProgress == 100){
						if(showCourseWareFilePBRoot_rl != null)
							showCourseWareFilePBRoot_rl.setVisibility(View.GONE);
					}
				}
			}
		});
		courseWare_wb.setWebViewClient(new WebViewClient(){
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				Log.info("courseWare_wb onReceivedError errorCode=" + errorCode + "; description=" + description + "; failingUrl=" + failingUrl);
				// Any reported load error is treated as a failed page.
				loadHTMLFail();
			}

			@Override
			public void onReceivedSslError(WebView view,SslErrorHandler handler, SslError error) {
				// The base handler cancels the request, so an SSL error always ends in the
				// failed-page path and is never passed through.
				super.onReceivedSslError(view, handler, error);
				Log.info("courseWare_wb onReceivedSslError error.getUrl()=" + error.getUrl());
				loadHTMLFail();
			}
			
		});
		openCourseWarePageBtn_iv = (ImageView)rootView.findViewById(R.id.liw_chdp_openCourseWarePageBtn_iv);
		openCourseWarePageBtn_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(courseHour != null) {
					setPageParam();
					runWaitUpdateCommentHandler.cancel();
					player_pv.refresUpdateEndTimeHandler.cancel();
					player_pv.cycleGetOnlineStudentNumberHandler.cancel();
					String courseWareObjectID = null;
					if(currentCourseWare != null && !TextUtils.isEmpty(currentCourseWare.objectID))
						courseWareObjectID = currentCourseWare.objectID;
					GetCourseWareListMode tempMode = GetCourseWareListMode.OnlyCourseWare;
					if(currentMode == GetCourseWareListMode.teachernotesAndSelfnotes)
						tempMode = GetCourseWareListMode.teachernotesAndSelfnotes;
					if(currentCourseWare != null && currentCourseWare.coursewareType == 6){
							CommonLibInteractiveWatch.openWordCardPage(unionGlobalData, courseCategory, courseHour, currentCourseWare);
					}
					else
						CommonLibInteractiveWatch.openCourseWarePage(unionGlobalData, courseCategory, courseHour, 
								tempMode, courseWareObjectID, null, null, null);
				}
			}
		});
		
		learningResourcesRoot_fl = (FrameLayout)rootView.findViewById(R.id.liw_chdp_learningResourcesRoot_fl);
		learningResourcesProgressBar_rl = (RelativeLayout)rootView.findViewById(R.id.liw_chdp_learningResourcesProgressBar_rl);
		learningResourcesTitleRoot_ll = (LinearLayout)rootView.findViewById(R.id.liw_chdp_learningResourcesTitleRoot_ll);
		learningResourcesTitleIcon_iv = (ImageView)rootView.findViewById(R.id.liw_chdp_learningResourcesTitleIcon_iv);
		learningResourcesTitle_tv = (TextView)rootView.findViewById(R.id.liw_chdp_learningResourcesTitle_tv);
		learningResourcesListRoot_fl = (FrameLayout)rootView.findViewById(R.id.liw_chdp_learningResourcesListRoot_fl);
		learningResourcesList_prlv = (PullToRefreshListView)rootView.findViewById(R.id.liw_chdp_learningResourcesList_prlv);
		// The learning resources list does not pull to refresh. Its data comes only from
		// getLearningResourcesData.
		learningResourcesList_prlv.setMode(Mode.DISABLED);
		learningResourcesListAdapter = new LearningResourcesListAdapter(mContext, tifUser, learningResourcesData);
		learningResourcesList_prlv.setAdapter(learningResourcesListAdapter);
		learningResourcesList_prlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
	        	CourseWare tempCourseWare = (CourseWare)parent.getItemAtPosition(position);
        		if (tempCourseWare != null) {
        			setPageParam();
        			runWaitUpdateCommentHandler.cancel();
        			player_pv.refresUpdateEndTimeHandler.cancel();
        			player_pv.cycleGetOnlineStudentNumberHandler.cancel();
        			// Unlike the other entries, these coursewares open with
        			// OnlyCourseWareOrteachernotesAndSelfnotes no matter what currentMode is.
        			if(tempCourseWare.coursewareType == 6){
        				CommonLibInteractiveWatch.openWordCardPage(unionGlobalData, courseCategory, courseHour, tempCourseWare);
        			}
					else
						CommonLibInteractiveWatch.openCourseWarePage(unionGlobalData, courseCategory, courseHour, 
	    					GetCourseWareListMode.OnlyCourseWareOrteachernotesAndSelfnotes, tempCourseWare.objectID, null, null, null);

		        }
			}
		});
		
		commentRoot_rl = (RelativeLayout)rootView.findViewById(R.id.liw_chdp_commentRoot_rl);
		commentTitleRoot_ll = (LinearLayout)rootView.findViewById(R.id.liw_chdp_commentTitleRoot_ll);
		commentTitle_tv = (TextView)rootView.findViewById(R.id.liw_chdp_commentTitle_tv);
		commentTitleBottomBg_iv = (ImageView)rootView.findViewById(R.id.liw_chdp_commentTitleBottomBg_iv);
		commentListBgIcon_iv = (ImageView)rootView.findViewById(R.id.liw_chdp_commentListBgIcon_iv);
		openCommentPageBtn_iv = (ImageView)rootView.findViewById(R.id.liw_chdp_openCommentPageBtn_iv);
		openCommentPageBtn_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(courseHour != null) {
					setPageParam();
					runWaitUpdateCommentHandler.cancel();
					player_pv.refresUpdateEndTimeHandler.cancel();
					player_pv.cycleGetOnlineStudentNumberHandler.cancel();
					String commenTitle = courseHour.courseHourName;
					if(TextUtils.isEmpty(commenTitle))
						commenTitle = courseHour.courseName;
					CommonLibInteractiveWatch.openDiscussionPage(unionGlobalData, "comments/", commenTitle, courseHour, 
							courseCategory);
				}
			}
		});
		discussionList_prlv = (PullToRefreshListView)rootView.findViewById(R.id.liw_chdp_discussionList_prlv);
		// Pulling works only from the end of the list, for loading further comments.
		discussionList_prlv.setMode(Mode.PULL_FROM_END);
		discussionList_prlv.setScrollingWhileRefreshingEnabled(true);
		discussionList_prlv.getLoadingLayoutProxy().setRefreshPullLabel(getResources().getString(R.string.pull_getmore_pull_label));
        discussionList_prlv.getLoadingLayoutProxy().setRefreshRefreshingLabel(getResources().getString(R.string.pull_getmore_refreshing_label));
        discussionList_prlv.getLoadingLayoutProxy().setRefreshReleaseLabel(getResources().getString(R.string.pull_getmore_release_label));
        discussionList_prlv.getLoadingLayoutProxy().setGetMorePullLabel(getResources().getString(R.string.pull_refresh_pull_label));
        discussionList_prlv.getLoadingLayoutProxy().setGetMoreRefreshingLabel(getResources().getString(R.string.pull_refresh_refreshing_label));
        discussionList_prlv.getLoadingLayoutProxy().setGetMoreReleaseLabel(getResources().getString(R.string.pull_refresh_release_label));
        mListView = (ListView)discussionList_prlv.getRefreshableView();
        // Returns false so the list still scrolls and takes item touches after the keyboard is
        // hidden.
        mListView.setOnTouchListener(new View.OnTouchListener() {  
        	@Override  
            public boolean onTouch(View v, MotionEvent event) {
        		// Touching the list hides the soft keyboard
        		if(event.getAction() == MotionEvent.ACTION_DOWN) {
        			if(mInputControlsView != null && mInputControlsView.getSoftKeyboardIsDisplay())
        				mInputControlsView.hideSoftKeyboard();
        		}

        		return false;  
            }
        });
		communicationnote_adapter = new CHDP_DiscussionAdapter(mContext, commentData);
        discussionList_prlv.setAdapter(communicationnote_adapter);
        discussionList_prlv.setOnRefreshListener(new OnRefreshListener2<ListView>() {
        	@Override
        	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        		if (mCommentList != null) {
        			// Further comments are asked for through moreCommentHandler. Nothing happens
        			// until mCommentList exists.
        			mCommentList.more(moreCommentHandler);
		  		}
        	}

        	@Override
        	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        		// For ZhiShiKe, if no comments were loaded yet, a pull does a full fetch.
        		// Otherwise it updates the existing list.
        		if(isZhiShiKe && comments == null)
        			getCommentsData();
        		else
        			updateCommentList(false);
        	}
        });
        
        homeWorkListPBRoot_rl = (RelativeLayout)rootView.findViewById(R.id.liw_chdp_homeWorkListPBRoot_rl);
        // The homework progress overlay consumes touches while it is shown.
        homeWorkListPBRoot_rl.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		homeWorkRoot_ll = (LinearLayout)rootView.findViewById(R.id.liw_chdp_homeWorkRoot_ll);
		homeWorkTitle_ll = (LinearLayout)rootView.findViewById(R.id.liw_chdp_homeWorkTitle_ll);
		homeWorkTitle_iv = (ImageView)rootView.findViewById(R.id.liw_chdp_homeWorkTitle_iv);
		homeWorkTitle_tv = (TextView)rootView.findViewById(R.id.liw_chdp_homeWorkTitle_tv);
		homeWorkListIcon_iv = (ImageView)rootView.findViewById(R.id.liw_chdp_homeWorkListIcon_iv);
		homeWorkListRoot_ll = (LinearLayout)rootView.findViewById(R.id.liw_chdp_homeWorkListRoot_ll);
		homeWorkListLeftArrow_iv = (ImageView)rootView.findViewById(R.id.liw_chdp_homeWorkListLeftArrow_iv);
		homeWorkListRightArrow_iv = (ImageView)rootView.findViewById(R.id.liw_chdp_homeWorkListRightArrow_iv);
		homeWorkList_hlv = (HorizontalListView)rootView.findViewById(R.id.liw_chdp_homeWorkList_hlv);
		homeWorkHListAdapter = new HomeWorkHListAdapter(mContext, iecsAppUser, homeworkData);
		homeWorkList_hlv.setAdapter(homeWorkHListAdapter);
		homeWorkList_hlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Homework tempHomework = (Homework)parent.getItemAtPosition(position);
        		if (tempHomework != null) {
        			setPageParam();
        			runWaitUpdateCommentHandler.cancel();
        			player_pv.refresUpdateEndTimeHandler.cancel();
        			player_pv.cycleGetOnlineStudentNumberHandler.cancel();
					if(iecsAppUser != null && iecsAppUser.checkIsTeacher())
						CommonLibPictureBook.openMarkHomeworkPage(unionGlobalData, tempHomework);
					else
						CommonLibPictureBook.openPictureBookPage(unionGlobalData, tempHomework, null, 
								null, null, null);
					// The player is paused after the homework page is opened, as in the courseware
					// strip.
					playerPause();
		        }
			}
		});
		homeWorkList_hlv.setMyOnScrollChangeListener(new HorizontalListView.MyOnScrollChangeListener() {
			
			@Override
			public void onScrollChange(boolean ToLeftEnd, boolean ToRightEnd) {
				// Same rule as the courseware strip: the arrows change only when there are more
				// than two homework items.
				if(homeworkData.size() > 2) {
					if(ToLeftEnd) {
						homeWorkListLeftArrow_iv.setVisibility(View.INVISIBLE);
						homeWorkListRightArrow_iv.setVisibility(View.VISIBLE);
					}
					else {
						if(ToRightEnd) {
							homeWorkListLeftArrow_iv.setVisibility(View.VISIBLE);
							homeWorkListRightArrow_iv.setVisibility(View.INVISIBLE);
						}
						else {
							homeWorkListLeftArrow_iv.setVisibility(View.VISIBLE);
							homeWorkListRightArrow_iv.setVisibility(View.VISIBLE);
						}
					}
				}
			}
		});
		
		driftView = (DriftView) rootView.findViewById(R.id.liw_chdp_driftview_dv);
	}
	
	/**
	 * Keeps currentCourseWareFileIndex on the page the pager shows. Scroll events are ignored.
	 */
	private class MyViewPagerChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			Log.info("MyViewPagerChangeListener onPageSelected position = " + position);
			currentCourseWareFileIndex = position;
		}
	}
	
}
