package com.syterix.libinteractivewatch.fragment;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.syterix.aqua.appobject.AppUser;
import com.syterix.aqua.aqua;
import com.syterix.aqua.object.aquaObject;
import com.syterix.libinteractivewatch.CommonLibInteractiveWatch;
import com.syterix.libinteractivewatch.InitLibInteractiveWatch;
import com.syterix.libinteractivewatch.R;
import com.syterix.libinteractivewatch.adapter.CHDP_DiscussionAdapter;
import com.syterix.libinteractivewatch.adapter.CourseWareAndHomeWorkData;
import com.syterix.libinteractivewatch.adapter.CourseWareFileVPCHDPAdapter;
import com.syterix.libinteractivewatch.adapter.CourseWareHListAdapter;
import com.syterix.libinteractivewatch.adapter.HomeWorkHListAdapter;
import com.syterix.libinteractivewatch.adapter.LearningResourcesListAdapter;
import com.syterix.libinteractivewatch.view.CourseWareListDialog;
import com.syterix.libinteractivewatch.view.CoursehourPlayerView;
import com.syterix.libinteractivewatch.view.LianXiKeTabDialog;
import com.syterix.libinteractivewatch.view.TabDialog;
import com.syterix.libinteractivewatch.view.TipsDialog;
import com.syterix.mycontrol.driftview.DriftView;
import com.syterix.mycontrol.viewpager.MyViewPager;
import com.syterix.mydatatif.UnionGlobalData;
import com.syterix.mydatatif.aquapass.LiveCourse;
import com.syterix.mydatatif.aquatif.Comment;
import com.syterix.mydatatif.aquatif.CommentList;
import com.syterix.mydatatif.aquatif.Comments;
import com.syterix.mydatatif.aquatif.CourseWare;
import com.syterix.mydatatif.aquatif.CourseWareFile;
import com.syterix.mydatatif.aquatif.QuickTest;
import com.syterix.mydatatif.wfestif.CourseHour;
import com.syterix.mydatatopicwork.pictruebook.Homework;
import com.syterix.mylibbase.audio.MyAudioRecord;
import com.syterix.mylibbase.handler.MyRunLastHandler;
import com.syterix.mylibpagemanager.lib.MyFragment;
import com.syterix.mylibprintlog.Logger;
import com.syterix.refreshlibrary.HorizontalListView;
import com.syterix.refreshlibrary.PullToRefreshBase;
import com.syterix.refreshlibrary.PullToRefreshListView;
import com.syterix.unionlogin.aqua.CookieStyle;
import com.syterix.unionlogin.aquapass.Points;
import com.syterix.wfestif.TifUser;
import java.util.ArrayList;
import java.util.Timer;

public class CourseHourDetailPage extends MyFragment {
    private static Logger Log = Logger.getLogger(CourseHourDetailPage.class);


    private Context mContext = null;
    private CoursehourPlayerView player_pv = null;

    private CourseWarePage.GetCourseWareListMode currentMode = CourseWarePage.GetCourseWareListMode.OnlyCourseWareOrteachernotesAndSelfnotes;//默认模式
    private MyViewPager courseWareFile_mvp = null;
    private CourseWareFileVPCHDPAdapter courseWareFileViewPagerAdapter = null;
    private ImageView showCourseWareList_iv = null;
    private RelativeLayout showCourseWareFilePBRoot_rl = null;
    private CourseWare teacherNotes = null;//教师讲义
    private CourseWare selfNotes = null;//学生笔记
    private boolean isGetTeacheNotesHandlerBack = false;//老师讲义返回标志
    private boolean isGetSelfNotesHandlerBack = false;//学生笔记返回标志
    private WebView courseWare_wb = null;
    private long loadHTMLStartTime = 0;
    private long loadHTMLEndTime = 0;
    private boolean isLoadDanCiKaHTML = true;
    private ImageView openCourseWarePageBtn_iv = null;

    private FrameLayout courseWareRoot_fl = null;
    private RelativeLayout courseWarePBRoot_rl = null;
    private CourseWareHListAdapter courseWareHListAdapter = null;
    private ArrayList<CourseWareAndHomeWorkData> courseWareAndHomeWorkData = new ArrayList<CourseWareAndHomeWorkData>();

    /**
     * 学习资源
     */

    private RelativeLayout learningResourcesProgressBar_rl = null;
    private PullToRefreshListView learningResourcesList_prlv = null;
    private LearningResourcesListAdapter learningResourcesListAdapter = null;
    private ArrayList<CourseWare> learningResourcesData = new ArrayList<CourseWare>();

    private CourseWare teacherNotesLR = null;//教师讲义
    private CourseWare selfNotesLR = null;//学生笔记
    private boolean isGetTeacheNotesLRHandlerBack = false;//老师讲义返回标志
    private boolean isGetSelfNotesLRHandlerBack = false;//学生笔记返回标志

    /**
     * 沟通笔记
     */
    private TextView commentTitle_tv = null;
    private PullToRefreshListView discussionList_prlv = null;
    private ListView mListView = null;
    private CHDP_DiscussionAdapter communicationnote_adapter = null;
    private CommentList mCommentList = null;
    private ArrayList<Comment> commentData = new ArrayList<Comment>();
    private MyAudioRecord.VoiceFile mCommentVoiceFile = null;
    private String mCommentContent = null;
    private final long discussionRefreshCommentInterval = 1000 * 15;


    private boolean isLocateLastItem = false;
    private Comments comments = null;
    private Timer refreshMessageDetailListTimer = null;
    public boolean isRefreshMessageDetailList = false;


    /**
     * 作业
     */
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
    private ArrayList<Homework> homeworkData = new ArrayList<Homework>();

    private CourseWareListDialog courseWareListDialog = null;
    private TabDialog tabDialog = null;
    private LianXiKeTabDialog lianXiKeTabDialog = null;


    private String paramPlayerWindowSize = "player_window_size_small";
    private CourseHour courseHour = null;
    private LiveCourse liveCourse = null;
    private String paramCourseWareObjectID = null;
    private String paramCourseWareFileObjectID = null;

    private CourseWare currentCourseWare = null;

    private ArrayList<CourseWare> courseWareData = new ArrayList<CourseWare>();
    private ArrayList<CourseWareFile> courseWareFileData = new ArrayList<CourseWareFile>();
    private int currentCourseWareFileIndex = 0;
    private String[] courseCategory = null;
    private boolean isHeXinKe = false;
    private boolean isLianXiKe = false;
    private boolean isLianXiKeVIP = false;
    private boolean isLianXiKeSignup = false;
    private boolean isLianXiKeXiaoBan = false;
    private boolean isZhiShiKe = false;

    private DriftView driftView = null;
    private int randomQuickTestCount = 3;
    private ArrayList<QuickTest> randomQuickTestData = new ArrayList<QuickTest>();


    private boolean isGetCourseHourDetail = true;
    private int quickTestIndex = 0;


    UnionGlobalData unionGlobalData = null;
    CookieStyle[] cookieStyles = null;
    Points userPoints = null;
    TifUser tifUser = null;
    aqua tifAqua = null;
    AppUser iecsAppUser = null;
    boolean isGotoHome = false;

    private MyRunLastHandler loadHTMLTimeoutHandler = new MyRunLastHandler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            Log.info("courseWare_wb loadHTMLTimeoutHandler");
            // Only a load that is still unconfirmed can fail, because getOpenCompleted moves
            // loadHTMLEndTime past loadHTMLStartTime. A new load also moves the start time, so a
            // timer left from an earlier load does nothing. For example, if the first load starts
            // at 0 s and the second at 20 s, the first timer fires at 30 s and sees only 10 s
            // elapsed.
            if (loadHTMLEndTime <= loadHTMLStartTime) {
                if (System.currentTimeMillis() - loadHTMLStartTime > 30000L) {
                    loadHTMLFail();
                }
            }
            return false;
        }
    });
    /**
     * Replaces learningResourcesData with the delivered list, then clears the delivered list. Only
     * this handler clears learningResourcesData; the notes handlers append to it.
     */
    private Handler getLearningResourcesDataHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            Log.info("getLearningResourcesDataHandler msg.what=" + msg.what);

            learningResourcesProgressBar_rl.setVisibility(View.GONE);
            learningResourcesData.clear();
            if (msg.obj != null) {
                ArrayList<CourseWare> tmpList = (ArrayList<CourseWare>) msg.obj;
                if (tmpList.size() > 0) {
                    learningResourcesData.addAll(tmpList);
                    tmpList.clear();
                }
            }

            if (learningResourcesListAdapter != null) {
                learningResourcesListAdapter.notifyDataSetChanged();
            }
            if (learningResourcesList_prlv != null) {
                learningResourcesList_prlv.onRefreshComplete();
            }
            getLearningResourcesData(2);

            return false;
        }
    });
    /**
     * Learning-resource notes arrive from two requests. Each handler marks its own reply, and the
     * second one to arrive appends teacher notes, then student notes. A notes object is added only
     * if its list holds items, and the list returned by getList is cleared afterwards.
     */
    private Handler getTeacheNotesLRHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            Log.info("getTeacheNotesLRHandler msg.what=" + msg.what);
            isGetTeacheNotesLRHandlerBack = true;
            if (isGetSelfNotesLRHandlerBack) {
                learningResourcesProgressBar_rl.setVisibility(View.GONE);
                if ((null != teacherNotesLR) && (null != teacherNotesLR.list)) {
                    ArrayList<aquaObject> tmpCourseWareList = teacherNotesLR.list.getList();
                    if (null != tmpCourseWareList) {
                        if (tmpCourseWareList.size() > 0) {
                            learningResourcesData.add(teacherNotesLR);
                            tmpCourseWareList.clear();
                        }
                    }
                }
                if ((null != selfNotesLR) && (null != selfNotesLR.list)) {
                    ArrayList<aquaObject> tmpCourseWareList = selfNotesLR.list.getList();
                    if (null != tmpCourseWareList) {
                        if (tmpCourseWareList.size() > 0) {
                            learningResourcesData.add(selfNotesLR);
                            tmpCourseWareList.clear();
                        }
                    }
                }

                if (learningResourcesListAdapter != null) {
                    learningResourcesListAdapter.notifyDataSetChanged();
                }
                if (learningResourcesList_prlv != null) {
                    learningResourcesList_prlv.onRefreshComplete();
                }
            }
            return false;
        }
    });
    /**
     * Runs the same merge as getTeacheNotesLRHandler, so the result does not depend on which reply
     * comes first.
     */
    private Handler getStudentNotesLRHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            Log.info("getLearningResourcesDataHandler1 msg.what=" + msg.what);
            isGetSelfNotesLRHandlerBack = true;
            if (isGetTeacheNotesLRHandlerBack) {
                learningResourcesProgressBar_rl.setVisibility(View.GONE);
                if ((null != teacherNotesLR) && (null != teacherNotesLR.list)) {
                    ArrayList<aquaObject> tmpCourseWareList = teacherNotesLR.list.getList();
                    if (null != tmpCourseWareList) {
                        if (tmpCourseWareList.size() > 0) {
                            learningResourcesData.add(teacherNotesLR);
                            tmpCourseWareList.clear();
                        }
                    }
                }
                if ((null != selfNotesLR) && (null != selfNotesLR.list)) {
                    ArrayList<aquaObject> tmpCourseWareList = selfNotesLR.list.getList();
                    if (null != tmpCourseWareList) {
                        if (tmpCourseWareList.size() > 0) {
                            learningResourcesData.add(selfNotesLR);
                            tmpCourseWareList.clear();
                        }
                    }
                }

                if (learningResourcesListAdapter != null) {
                    learningResourcesListAdapter.notifyDataSetChanged();
                }
                if (learningResourcesList_prlv != null) {
                    learningResourcesList_prlv.onRefreshComplete();
                }
            }
            return false;
        }
    });

    /**
     * Handles the courseware list. A what of 1 is only logged, and msg.obj is still used. In the
     * default mode an empty result triggers a second request for teacher and student notes; in any
     * other mode the empty state is shown.
     */
    private MyRunLastHandler getCourseWareListHandler = new MyRunLastHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            Log.info("getCourseWareListHandler msg.what=" + msg.what);
            if ((null != msg) && (msg.what == 1)) {
                Log.info("updateAllCourseWareListHandler 获取CourseWareList失败");
            }
            courseWareAndHomeWorkData.clear();
            courseWareData.clear();
            if ((null != msg) && (null != msg.obj)) {
                ArrayList<CourseWare> tmpCourseWareList = (ArrayList<CourseWare>) msg.obj;
                if (null != tmpCourseWareList) {
                    if (tmpCourseWareList.size() > 0) {
                        courseWareData.addAll(tmpCourseWareList);
                        tmpCourseWareList.clear();
                    }
                }
            }

            if (courseWareData.size() > 0) {

                if (!isZhiShiKe) {
                    showCourseWareList_iv.setVisibility(View.VISIBLE);
                }

                int index = 0;
                // Coursewares are matched by exact objectID. The requested ID is consumed once, so
                // later reloads open the first courseware, and no match keeps index 0.
                if (!TextUtils.isEmpty(paramCourseWareObjectID)) {
                    for (int i = 0; i < courseWareData.size(); i++) {
                        CourseWare tmpCourseWare = courseWareData.get(i);
                        if ((null != tmpCourseWare) && (null != tmpCourseWare.objectID) && (tmpCourseWare.objectID.length() > 0)) {
                            if (tmpCourseWare.objectID.compareTo(paramCourseWareObjectID) == 0) {
                                index = i;
                                break;
                            }
                        }
                    }
                    paramCourseWareObjectID = null;
                }


                // Once coursewares are found the default mode narrows to OnlyCourseWare, so later
                // empty reloads show the empty state instead of asking for notes.
                if (currentMode == CourseWarePage.GetCourseWareListMode.OnlyCourseWareOrteachernotesAndSelfnotes) {
                    currentMode = CourseWarePage.GetCourseWareListMode.OnlyCourseWare;
                }

                // For this course type, coursewares and homeworks share one horizontal list.
                // Coursewares go in first and getHomeworksHandler appends homeworks after them,
                // which is why both lists are cleared at the top.
                if (isZhiShiKe) {
                    for (int i = 0; i < courseWareData.size(); i++) {
                        CourseWareAndHomeWorkData tmpCourseWareAndHomeWorkData = new CourseWareAndHomeWorkData(CourseWareAndHomeWorkData.DataType.courseWare, courseWareData.get(i));
                        courseWareAndHomeWorkData.add(tmpCourseWareAndHomeWorkData);
                    }


                    if ((courseHour != null) && (courseHour.homeworks != null)) {
                        courseHour.homeworks.update(getHomeworksHandler);
                    } else {
                        courseWareRoot_fl.setBackgroundResource(R.drawable.liw_course_ware_zhi_shi_bg_default);
                        courseWarePBRoot_rl.setVisibility(View.GONE);
                        courseWareHListAdapter.notifyDataSetChanged();
                    }
                } else {
                    // Other course types open the file list of the selected courseware; index is
                    // used only here.
                    getCourseWareFileListData(courseWareData.get(index));
                }


            } else {
                Log.info("暂无CourseWareList数据");
                if (currentMode == CourseWarePage.GetCourseWareListMode.OnlyCourseWareOrteachernotesAndSelfnotes) {
                    getCourseWareListData(CourseWarePage.GetCourseWareListMode.teachernotesAndSelfnotes);
                } else {
                    if (isZhiShiKe) {
                        if ((courseHour != null) && (courseHour.homeworks != null)) {
                            courseHour.homeworks.update(getHomeworksHandler);
                        } else {
                            courseWareRoot_fl.setBackgroundResource(R.drawable.liw_course_ware_zhi_shi_bg_no_ware);
                            courseWarePBRoot_rl.setVisibility(View.GONE);
                            courseWareHListAdapter.notifyDataSetChanged();
                        }
                    } else {
                        showCourseWareList_iv.setVisibility(View.GONE);
                        showCourseWareFilePBRoot_rl.setVisibility(View.GONE);
                        if (courseWare_wb != null) {
                            courseWare_wb.setVisibility(View.GONE);
                        }
                        if (courseWareFile_mvp != null) {
                            courseWareFile_mvp.setVisibility(View.GONE);
                        }
                        courseWareFileViewPagerAdapter.notifyDataSetChanged();
                    }
                }
            }

            return false;
        }
    });
    /**
     * Teacher notes and student notes are fetched as a pair. Each handler sets its own flag, and
     * whichever reply comes second builds the list, always with teacher notes first. A failure
     * (null or what 1) is only logged, and a notes object with an empty list is left out.
     */
    private MyRunLastHandler getTeacheNotesHandler = new MyRunLastHandler() {
        public void handleMessage(Message msg) {
            Log.info("getTeacheNotesHandler msg.what=" + msg.what);
            isGetTeacheNotesHandlerBack = true;
            if ((msg == null) || ((msg != null) && (msg.what == 1))) {
                Log.info("获取" + currentMode + " CourseWare失败");
            }
            if (isGetTeacheNotesHandlerBack && isGetSelfNotesHandlerBack) {
                courseWareData.clear();
                courseWareAndHomeWorkData.clear();
                if ((null != teacherNotes) && (null != teacherNotes.list)) {
                    ArrayList<aquaObject> tmpCourseWareList = teacherNotes.list.getList();
                    if (null != tmpCourseWareList) {
                        if (tmpCourseWareList.size() > 0) {
                            courseWareData.add(teacherNotes);
                        }
                    }
                }
                if ((null != selfNotes) && (null != selfNotes.list)) {
                    ArrayList<aquaObject> tmpCourseWareList = selfNotes.list.getList();
                    if (null != tmpCourseWareList) {
                        if (tmpCourseWareList.size() > 0) {
                            courseWareData.add(selfNotes);
                        }
                    }
                }
                if (courseWareData.size() > 0) {
                    if (courseWareFile_mvp != null) {
                        courseWareFile_mvp.setVisibility(View.VISIBLE);
                    }

                    if (!isZhiShiKe) {
                        showCourseWareList_iv.setVisibility(View.VISIBLE);
                    }
                    int index = 0;
                    // This is the same one-shot lookup as in getCourseWareListHandler.
                    if (!TextUtils.isEmpty(paramCourseWareObjectID)) {
                        for (int i = 0; i < courseWareData.size(); i++) {
                            CourseWare tmpCourseWare = courseWareData.get(i);
                            if ((null != tmpCourseWare) && (null != tmpCourseWare.objectID) && (tmpCourseWare.objectID.length() > 0)) {
                                if (tmpCourseWare.objectID.compareTo(paramCourseWareObjectID) == 0) {
                                    index = i;
                                    break;
                                }
                            }
                        }
                        paramCourseWareObjectID = null;
                    }

                    if (isZhiShiKe) {
                        for (int i = 0; i < courseWareData.size(); i++) {
                            CourseWareAndHomeWorkData tmpCourseWareAndHomeWorkData = new CourseWareAndHomeWorkData(CourseWareAndHomeWorkData.DataType.courseWare, courseWareData.get(i));
                            courseWareAndHomeWorkData.add(tmpCourseWareAndHomeWorkData);
                        }

                        if ((courseHour != null) && (courseHour.homeworks != null)) {
                            courseHour.homeworks.update(getHomeworksHandler);
                        } else {
                            courseWareRoot_fl.setBackgroundResource(R.drawable.liw_course_ware_zhi_shi_bg_default);
                            courseWarePBRoot_rl.setVisibility(View.GONE);
                            courseWareHListAdapter.notifyDataSetChanged();
                        }
                    } else {
                        getCourseWareFileListData(courseWareData.get(index));
                    }

                } else {
                    Log.info("暂无CourseWareList数据");
                    if (isZhiShiKe) {
                        if ((courseHour != null) && (courseHour.homeworks != null)) {
                            courseHour.homeworks.update(getHomeworksHandler);
                        } else {
                            courseWareRoot_fl.setBackgroundResource(R.drawable.liw_course_ware_zhi_shi_bg_no_ware);
                            courseWarePBRoot_rl.setVisibility(View.GONE);
                            courseWareHListAdapter.notifyDataSetChanged();
                        }
                    } else {
                        showCourseWareList_iv.setVisibility(View.GONE);
                        showCourseWareFilePBRoot_rl.setVisibility(View.GONE);
                        if (courseWare_wb != null) {
                            courseWare_wb.setVisibility(View.GONE);
                        }
                        if (courseWareFile_mvp != null) {
                            courseWareFile_mvp.setVisibility(View.GONE);
                        }
                        courseWareFileViewPagerAdapter.notifyDataSetChanged();
                    }
                }
                // Both flags are reset so the next pair of requests again waits for two replies.
                isGetTeacheNotesHandlerBack = false;
                isGetSelfNotesHandlerBack = false;
            }
        }
    };
    /**
     * This is the counterpart of getTeacheNotesHandler. The merge below must stay identical to it,
     * since either handler may be the one that runs it.
     */
    private MyRunLastHandler getStudentNotesHandler = new MyRunLastHandler() {
        public void handleMessage(Message msg) {
            Log.info("getStudentNotesHandler msg.what=" + msg.what);
            isGetSelfNotesHandlerBack = true;
            if ((msg == null) || ((msg != null) && (msg.what == 1))) {
                Log.info("获取" + currentMode + " CourseWare失败");
            }
            if (isGetTeacheNotesHandlerBack && isGetSelfNotesHandlerBack) {
                courseWareData.clear();
                courseWareAndHomeWorkData.clear();
                if ((null != teacherNotes) && (null != teacherNotes.list)) {
                    ArrayList<aquaObject> tmpCourseWareList = teacherNotes.list.getList();
                    if (null != tmpCourseWareList) {
                        if (tmpCourseWareList.size() > 0) {
                            courseWareData.add(teacherNotes);
                        }
                    }
                }
                if ((null != selfNotes) && (null != selfNotes.list)) {
                    ArrayList<aquaObject> tmpCourseWareList = selfNotes.list.getList();
                    if (null != tmpCourseWareList) {
                        if (tmpCourseWareList.size() > 0) {
                            courseWareData.add(selfNotes);
                        }
                    }
                }
                if (courseWareData.size() > 0) {
                    if (courseWareFile_mvp != null) {
                        courseWareFile_mvp.setVisibility(View.VISIBLE);
                    }

                    if (!isZhiShiKe) {
                        showCourseWareList_iv.setVisibility(View.VISIBLE);
                    }
                    int index = 0;
                    if (!TextUtils.isEmpty(paramCourseWareObjectID)) {
                        for (int i = 0; i < courseWareData.size(); i++) {
                            CourseWare tmpCourseWare = courseWareData.get(i);
                            if ((null != tmpCourseWare) && (null != tmpCourseWare.objectID) && (tmpCourseWare.objectID.length() > 0)) {
                                if (tmpCourseWare.objectID.compareTo(paramCourseWareObjectID) == 0) {
                                    index = i;
                                    break;
                                }
                            }
                        }
                        paramCourseWareObjectID = null;
                    }

                    if (isZhiShiKe) {
                        for (int i = 0; i < courseWareData.size(); i++) {
                            CourseWareAndHomeWorkData tmpCourseWareAndHomeWorkData = new CourseWareAndHomeWorkData(CourseWareAndHomeWorkData.DataType.courseWare, courseWareData.get(i));
                            courseWareAndHomeWorkData.add(tmpCourseWareAndHomeWorkData);
                        }

                        if ((courseHour != null) && (courseHour.homeworks != null)) {
                            courseHour.homeworks.update(getHomeworksHandler);
                        } else {
                            courseWareRoot_fl.setBackgroundResource(R.drawable.liw_course_ware_zhi_shi_bg_default);
                            courseWarePBRoot_rl.setVisibility(View.GONE);
                            courseWareHListAdapter.notifyDataSetChanged();
                        }
                    } else {
                        getCourseWareFileListData(courseWareData.get(index));
                    }

                } else {
                    Log.info("暂无CourseWareList数据");
                    if (isZhiShiKe) {
                        if ((courseHour != null) && (courseHour.homeworks != null)) {
                            courseHour.homeworks.update(getHomeworksHandler);
                        } else {
                            courseWareRoot_fl.setBackgroundResource(R.drawable.liw_course_ware_zhi_shi_bg_no_ware);
                            courseWarePBRoot_rl.setVisibility(View.GONE);
                            courseWareHListAdapter.notifyDataSetChanged();
                        }
                    } else {
                        showCourseWareList_iv.setVisibility(View.GONE);
                        showCourseWareFilePBRoot_rl.setVisibility(View.GONE);
                        if (courseWare_wb != null) {
                            courseWare_wb.setVisibility(View.GONE);
                        }
                        if (courseWareFile_mvp != null) {
                            courseWareFile_mvp.setVisibility(View.GONE);
                        }
                        courseWareFileViewPagerAdapter.notifyDataSetChanged();
                    }
                }
                isGetTeacheNotesHandlerBack = false;
                isGetSelfNotesHandlerBack = false;
            }
        }
    };


    private MyRunLastHandler updateCourseWareFileListHandler = new MyRunLastHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            Log.info("updateCourseWareFileListHandler");
            if ((null != msg) && (msg.what == 1)) {
                Log.info("获取CourseWareFileList失败");
            }

            courseWareFileData.clear();
            if ((null != msg) && (null != msg.obj)) {
                ArrayList<CourseWareFile> tmpCourseWareFileList = (ArrayList<CourseWareFile>) msg.obj;
                if (null != tmpCourseWareFileList) {
                    if (tmpCourseWareFileList.size() > 0) {
                        courseWareFileData.addAll(tmpCourseWareFileList);
                        tmpCourseWareFileList.clear();
                    }
                }
            }

            // This is hidden for every result, and only the HTML5 PPT branch shows it again.
            if (null != openCourseWarePageBtn_iv) {
                openCourseWarePageBtn_iv.setVisibility(View.GONE);
            }
            if (courseWareFileData.size() > 0) {
                if (courseWareFile_mvp != null) {
                    courseWareFile_mvp.setVisibility(View.VISIBLE);
                }

                // The requested file is looked up only once. paramCourseWareFileObjectID is
                // cleared afterwards, so later refreshes start at file 0, and an ID not in the
                // list also leaves index 0.
                currentCourseWareFileIndex = 0;
                if (!TextUtils.isEmpty(paramCourseWareFileObjectID)) {
                    for (int i = 0; i < courseWareFileData.size(); i++) {
                        CourseWareFile tmpCourseWareFile = courseWareFileData.get(i);
                        if ((null != tmpCourseWareFile) && (null != tmpCourseWareFile.objectID) && (tmpCourseWareFile.objectID.length() > 0)) {
                            if (tmpCourseWareFile.objectID.compareTo(paramCourseWareFileObjectID) == 0) {
                                currentCourseWareFileIndex = i;
                                break;
                            }
                        }
                    }
                    paramCourseWareFileObjectID = null;
                }

                Log.info("currentCourseWare.coursewareType=" + currentCourseWare.coursewareType + "; currentCourseWare.supportHTML5=" + currentCourseWare.supportHTML5 + "; isLoadDanCiKaHTML=" + isLoadDanCiKaHTML);
                // Type 4 with supportHTML5 plays in the WebView. Every other courseware shows its
                // files in the ViewPager at currentCourseWareFileIndex.
                if ((null != currentCourseWare) && (currentCourseWare.coursewareType == 4) && (currentCourseWare.supportHTML5)) {
                    // The old binding is removed first so the name "androidFunc", which the
                    // injected script calls back through, always points at the object created for
                    // this file list.
                    courseWare_wb.removeJavascriptInterface("androidFunc");
                    courseWare_wb.addJavascriptInterface(new Object() {
                        @JavascriptInterface
                        public void getOpenCompleted(String pptPlayer) {
                            Log.info("courseWare_wb getOpenCompleted pptPlayer=" + pptPlayer);
                            // Any value other than "true", in any letter case, counts as a failed
                            // open and goes to loadHTMLFail.
                            if (pptPlayer.equalsIgnoreCase("true")) {
                                loadHTMLEndTime = System.currentTimeMillis();
                                // JavascriptInterface methods are called on a WebView background
                                // thread, so the view changes and the follow-up script are posted
                                // to the UI thread. loadHTMLEndTime is set before posting so the
                                // timeout check already sees this load as done.
                                courseWare_wb.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (showCourseWareFilePBRoot_rl != null) {
                                            showCourseWareFilePBRoot_rl.setVisibility(View.GONE);
                                        }
                                        courseWare_wb.setVisibility(View.VISIBLE);
                                        // The script hooks the player's slide and step events to
                                        // setSlideChanged and setStepChanged. It then reports
                                        // slide 0 at once, so the first call carries
                                        // lastSlideIndex without waiting for a page turn.
                                        String js = "javascript:(" +
                                                "function init(){" +
                                                "window.playbackController =pptPlayer.view().playbackController()" +
                                                ";";
                                        js += "window.playbackController.slideChangeEvent().addHandler(function(slideIndex){";
                                        js += "window.androidFunc.setSlideChanged(slideIndex,window.playbackController.lastSlideIndex());";
                                        js += "});";
                                        js += "window.playbackController.stepChangeEvent().addHandler(function(step){";
                                        js += "window.androidFunc.setStepChanged(step);";
                                        js += "});";
                                        js += "window.androidFunc.setSlideChanged(0,window.playbackController.lastSlideIndex());";
                                        js += "})();";
                                        courseWare_wb.loadUrl(js);
                                    }
                                });
                            } else {
                                loadHTMLFail();
                            }
                        }

                        @JavascriptInterface
                        public void setSlideChanged(int _slideIndex, int lastSlideIndex) {
                            Log.info("setSlideChanged _slideIndex=" + _slideIndex + "; lastSlideIndex=" + lastSlideIndex);
                        }

                        @JavascriptInterface
                        public void setStepChanged(int _step) {
                            Log.info("setStepChanged _step=" + _step);
                        }
                    }, "androidFunc");


                    if (null != openCourseWarePageBtn_iv) {
                        openCourseWarePageBtn_iv.setVisibility(View.VISIBLE);
                    }
                    //加载HTML
                    String pptHTML5URL = currentCourseWare.getPPTHTML5URL();
                    Log.info("getPPTHTML5URL=" + pptHTML5URL);
                    if (!TextUtils.isEmpty(pptHTML5URL)) {
                        // Interactive or conference course hours resolve the page through
                        // getLocalURL, and getLocalURLHandler then loads it and starts the
                        // timeout. Other course hours load the remote URL directly here.
                        if ((null != courseHour) && ((courseHour.isInteractive) || (courseHour.isJoinConf))) {
                            currentCourseWare.getLocalURL(pptHTML5URL, getLocalURLHandler);
                        } else {
                            // The start time is recorded before the 30 s check is queued, so the
                            // check measures this load.
                            loadHTMLStartTime = System.currentTimeMillis();
                            loadHTMLTimeoutHandler.sendEmptyMessageDelayed(0, 30000L);
                            courseWareFile_mvp.setVisibility(View.GONE);
                            courseWare_wb.loadUrl(pptHTML5URL);
                            // The WebView stays INVISIBLE, not GONE, until getOpenCompleted
                            // reports the player ready and makes it visible.
                            courseWare_wb.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        Log.info("getPPTHTML5URL为空");
                        if (courseWare_wb != null) {
                            courseWare_wb.setVisibility(View.GONE);
                        }
                        if (courseWareFileViewPagerAdapter != null) {
                            courseWareFileViewPagerAdapter.notifyDataSetChanged();
                        }
                        if (courseWareFile_mvp != null) {
                            courseWareFile_mvp.setCurrentItem(currentCourseWareFileIndex);
                        }
                    }
                } else {
                    showCourseWareFilePBRoot_rl.setVisibility(View.GONE);
                    if (courseWare_wb != null) {
                        courseWare_wb.setVisibility(View.GONE);
                    }
                    if (courseWareFileViewPagerAdapter != null) {
                        courseWareFileViewPagerAdapter.notifyDataSetChanged();
                    }
                    if (courseWareFile_mvp != null) {
                        courseWareFile_mvp.setCurrentItem(currentCourseWareFileIndex);
                    }
                }
            } else {
                Log.info("暂无CourseWareFileList数据");
                if (courseWare_wb != null) {
                    courseWare_wb.setVisibility(View.GONE);
                }
                showCourseWareFilePBRoot_rl.setVisibility(View.GONE);
                courseWareFileViewPagerAdapter.notifyDataSetChanged();
                if (courseWareFile_mvp != null) {
                    courseWareFile_mvp.setVisibility(View.GONE);
                }
            }
            return false;
        }
    });
    private Handler getLocalURLHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            Log.info("getLocalURLHandler msg.what=" + msg.what);
            InitLibInteractiveWatch.mainInterface.hiddenRotatingLoadingLayout();
            String url = null;
            if (null != msg.obj) {
                url = (String) msg.obj;
            }
            // An empty local URL falls back to the remote HTML5 URL for the courseware type: type
            // 4 uses the PPT page and type 6 the Word page. Any other type keeps an empty URL and
            // ends in loadHTMLFail.
            if (TextUtils.isEmpty(url) && (currentCourseWare != null)) {
                if (currentCourseWare.coursewareType == 4) {
                    url = currentCourseWare.getPPTHTML5URL();
                } else if (currentCourseWare.coursewareType == 6) {
                    url = currentCourseWare.getWordHTML5URL();
                }
            }

            Log.info("getLocalURLHandler url=" + url);
            if (!TextUtils.isEmpty(url)) {
                // Only type 4 gets the timeout and the hidden-until-ready WebView, because only
                // the PPT path registers getOpenCompleted. Type 6 is shown at once. A non-empty
                // URL for any other type loads nothing.
                if ((null != currentCourseWare) && (currentCourseWare.coursewareType == 4)) {
                    loadHTMLStartTime = System.currentTimeMillis();
                    loadHTMLTimeoutHandler.sendEmptyMessageDelayed(0, 30000L);
                    courseWareFile_mvp.setVisibility(View.GONE);
                    courseWare_wb.loadUrl(url);
                    courseWare_wb.setVisibility(View.INVISIBLE);
                } else if ((null != currentCourseWare) && (currentCourseWare.coursewareType == 6)) {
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
     * On success this builds the comment list for this course hour and object name, loads it and
     * starts the refresh. On failure the pull mode drops to end-only and comments is reset to
     * null.
     */
    private Handler updateCommentsDataHandler = new Handler() {
        public void handleMessage(Message msg) {
            Log.info("updateCommentsDataHandler msg.what=" + msg.what);
            if ((null != msg) && (msg.what == 0)) {
                if (!TextUtils.isEmpty(comments.title)) {
                    commentTitle_tv.setText(comments.title);
                }
                // courseHour and comments must both be non-null here.
                mCommentList = new CommentList(unionGlobalData, tifAqua, courseHour.courseHourID, comments.objectName, false);
                updateCommentList(true);
                refreshMessageDetailList();
            } else {
                if (communicationnote_adapter != null) {
                    communicationnote_adapter.notifyDataSetChanged();
                }
                if (null != discussionList_prlv) {
                    discussionList_prlv.onRefreshComplete();
                }
                discussionList_prlv.setMode(PullToRefreshBase.Mode.PULL_FROM_END);

                comments = null;
            }
        }
    };

    /**
     * Whether to follow new comments is decided before the data is replaced: if the last visible
     * position reaches the old adapter count, the reader is at the bottom. For example, with 10
     * comments and last visible position 10, when 12 comments arrive the list jumps to the end.
     */
    private Handler updateCommentHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Log.info("updateCommentHandler");
            int oldCount = commentData.size();
            boolean isNeedDown = false;
            if ((mListView != null) && (communicationnote_adapter != null)) {
                if (mListView.getLastVisiblePosition() >= communicationnote_adapter.getCount()) {
                    isNeedDown = true;
                }
            }
            commentData.clear();
            if ((null != msg) && (null != msg.obj)) {
                ArrayList<Comment> tmpCommentData = (ArrayList<Comment>) msg.obj;
                if ((null != commentData) && (null != tmpCommentData)) {
                    if (tmpCommentData.size() > 0) {
                        commentData.addAll(tmpCommentData);
                    }
                }
            }
            int newCount = commentData.size();

            // This is set when any comment has uploadStatus 1 and cleared otherwise, including
            // when the list is empty.
            isRefreshMessageDetailList = false;
            if ((commentData != null) && (commentData.size() > 0)) {
                for (int i = 0; i < commentData.size(); i++) {
                    if (null != commentData.get(i)) {
                        if (commentData.get(i).uploadStatus == 1) {
                            isRefreshMessageDetailList = true;
                            break;
                        }
                    }
                }
            }


            if (communicationnote_adapter != null) {
                communicationnote_adapter.notifyDataSetChanged();
            }

            if (discussionList_prlv != null) {
                discussionList_prlv.onRefreshComplete();
            }

            // isLocateLastItem forces the jump even when the reader is not at the bottom or no
            // comments were added.
            if ((isLocateLastItem) || ((isNeedDown) && (oldCount < newCount))) {
                if (mListView != null) {
                    mListView.setSelection(commentData.size());
                }
            }


            // A what of 0 allows pulling from both ends; a what of 2 and any failure allow pulling
            // only from the end.
            if ((null != msg) && (msg.what == 0)) {
                discussionList_prlv.setMode(PullToRefreshBase.Mode.BOTH);
            } else if ((null != msg) && (msg.what == 2)) {
                discussionList_prlv.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
            } else {
                discussionList_prlv.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
                Log.info("更新评论失败");
            }
            // Cancelling before re-sending keeps a single pending poll, so the list reloads 15 000
            // ms (1000 * 15) after each update.
            runWaitUpdateCommentHandler.cancel();
            runWaitUpdateCommentHandler.sendEmptyMessageDelayed(0, discussionRefreshCommentInterval);
        }
    };

    public CourseHourDetailPage() {
        runWaitUpdateCommentHandler = new MyRunLastHandler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                Log.info("runWaitUpdateCommentHandler");
                updateCommentList(false);
                return false;
            }
        });
        // A result replaces the comments only if it has items, so an empty page keeps the current
        // list. A what of 0 or 2 counts as success.
        moreCommentHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Log.info("moreCommentHandler");
                if (((null != msg) && (msg.what == 0)) || ((null != msg) && (msg.what == 2))) {
                } else {
                    Log.info("获取更多评论失败");
                }
                if ((null != msg) && (null != msg.obj)) {
                    ArrayList<Comment> tmpCommentData = (ArrayList<Comment>) msg.obj;
                    if ((null != tmpCommentData) && (tmpCommentData.size() > 0)) {

                        commentData.clear();
                        commentData.addAll(tmpCommentData);
                    }
                }
                if (communicationnote_adapter != null) {
                    communicationnote_adapter.notifyDataSetChanged();
                }
                if (discussionList_prlv != null) {
                    discussionList_prlv.onRefreshComplete();
                }
            }
        };
        // After a post the list reloads only on success, but the recorded voice file is deleted
        // and the draft text and voice are dropped either way.
        uploadHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                Log.info("uploadHandler");
                if (msg.what == 0) {
                    updateCommentList(true);
                }



                if (mCommentVoiceFile != null && mCommentVoiceFile.mFile != null) {
                    MyAudioRecord.deleteFile(mCommentVoiceFile.mFile);
                }
                mCommentContent = null;
                mCommentVoiceFile = null;
                return false;
            }
        });
        commentMoreOptionDialog = null;
        // With no comment list there is nothing to reload, so the options dialog is closed here.
        // Otherwise revokeRearUpdateCommentHandler closes it after the reload.
        revokeCommentHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                Log.info("revokeCommentHandler");
                if (mCommentList != null) {
                    mCommentList.update(revokeRearUpdateCommentHandler);
                } else {
                    if (commentMoreOptionDialog != null) {
                        commentMoreOptionDialog.dismiss();
                    }
                    commentMoreOptionDialog = null;
                }
                return false;
            }
        });
        // Reloads after a revoke and repeats the uploadStatus scan of updateCommentHandler, so
        // isRefreshMessageDetailList stays in step.
        revokeRearUpdateCommentHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Log.info("revokeRearUpdateCommentHandler");
                commentData.clear();
                if ((null != msg) && (null != msg.obj)) {
                    ArrayList<Comment> tmpCommentData = (ArrayList<Comment>) msg.obj;
                    if ((null != tmpCommentData) && (tmpCommentData.size() > 0)) {
                        commentData.addAll(tmpCommentData);
                    }
                }
                isRefreshMessageDetailList = false;
                if ((commentData != null) && (commentData.size() > 0)) {
                    for (int i = 0; i < commentData.size(); i++) {
                        if (null != commentData.get(i)) {
                            if (commentData.get(i).uploadStatus == 1) {
                                isRefreshMessageDetailList = true;
                                break;
                            }
                        }
                    }
                }

                if (communicationnote_adapter != null) {
                    communicationnote_adapter.notifyDataSetChanged();
                }
                if (discussionList_prlv != null) {
                    discussionList_prlv.onRefreshComplete();
                }
                if (commentMoreOptionDialog != null) {
                    commentMoreOptionDialog.dismiss();
                }
                commentMoreOptionDialog = null;
            }
        };

        // Appends homeworks after the coursewares without clearing, relying on the courseware
        // handlers to clear courseWareAndHomeWorkData first. The empty-state background is used
        // only when there are neither coursewares nor homeworks.
        getHomeworksHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Log.info("getHomeworksHandler msg.what=" + msg.what);
                courseWarePBRoot_rl.setVisibility(View.GONE);
                if ((null != msg) && (null != msg.obj)) {
                    ArrayList<Homework> tmpList = (ArrayList<Homework>) msg.obj;
                    Log.info("getHomeworksHandler tmpList=" + tmpList);
                    if (null != tmpList) {
                        if (tmpList.size() > 0) {
                            Log.info("getHomeworksHandler tmpList.size()=" + tmpList.size());
                            for (int i = 0; i < tmpList.size(); i++) {
                                CourseWareAndHomeWorkData tmpCourseWareAndHomeWorkData = new CourseWareAndHomeWorkData(CourseWareAndHomeWorkData.DataType.homeWork, tmpList.get(i));
                                courseWareAndHomeWorkData.add(tmpCourseWareAndHomeWorkData);
                            }
                            tmpList.clear();
                        }
                    }
                }
                Log.info("getHomeworksHandler courseWareAndHomeWorkData.size()=" + courseWareAndHomeWorkData.size());
                if (courseWareAndHomeWorkData.size() > 0) {
                    courseWareRoot_fl.setBackgroundResource(R.drawable.liw_course_ware_zhi_shi_bg_default);
                    courseWareHListAdapter.notifyDataSetChanged();
                } else {
                    courseWareRoot_fl.setBackgroundResource(R.drawable.liw_course_ware_zhi_shi_bg_no_ware);
                    courseWareHListAdapter.notifyDataSetChanged();
                }
            }

        };
        updateHomeworksHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                homeWorkListPBRoot_rl.setVisibility(View.GONE);
                homeworkData.clear();
                if ((null != msg) && (null != msg.obj)) {
                    ArrayList<Homework> tmpList = (ArrayList<Homework>) msg.obj;
                    if (null != tmpList) {
                        if (tmpList.size() > 0) {
                            homeworkData.addAll(tmpList);
                            tmpList.clear();
                        }
                    }
                }
                Log.info("updateHomeworksHandler homeworkData.size()=" + homeworkData.size());
                if (homeWorkHListAdapter != null) {
                    homeWorkHListAdapter.notifyDataSetChanged();
                }
                // The arrows are reset only on a fresh open: more than 2 homeworks shows the right
                // arrow, so 3 shows it and 2 hides both. Coming back keeps the current arrow state
                // and clears isBackOpen once.
                if (!isBackOpen) {
                    if (homeworkData.size() > 2) {
                        homeWorkListLeftArrow_iv.setVisibility(View.INVISIBLE);
                        homeWorkListRightArrow_iv.setVisibility(View.VISIBLE);
                    } else {
                        homeWorkListLeftArrow_iv.setVisibility(View.INVISIBLE);
                        homeWorkListRightArrow_iv.setVisibility(View.INVISIBLE);
                    }
                } else {
                    isBackOpen = false;
                }
                // Each homework starts two requests whose handlers only refresh the adapter.
                if (homeworkData.size() > 0) {
                    for (int i = 0; i < homeworkData.size(); i++) {
                        Homework tmpHomework = homeworkData.get(i);
                        if (null != tmpHomework) {
                            tmpHomework.checkHasNew(checkHasNewHandler);
                            tmpHomework.getStudentCompleteHomeworks(getStudentCompleteHomeworksHandler);
                        }
                    }
                }

            }
        };
        checkHasNewHandler = new MyRunLastHandler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                Log.info("checkHasNewHandler");
                if (homeWorkHListAdapter != null) {
                    homeWorkHListAdapter.notifyDataSetChanged();
                }
                return false;
            }
        });
        getStudentCompleteHomeworksHandler = new MyRunLastHandler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                Log.info("getStudentCompleteHomeworksHandler");
                if (homeWorkHListAdapter != null) {
                    homeWorkHListAdapter.notifyDataSetChanged();
                }
                return false;
            }
        });


        validateTicketHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                Log.info("validateTicketHandler msg.what=" + msg.what);
                InitLibInteractiveWatch.mainInterface.hiddenRotatingLoadingLayout();
                player_pv.setHudongNumber();
                if (msg.what == 0) {
                    openVideoConversationPage();
                } else {
                    // When checkIsOwn returns true the run-out dialog shows at once. Otherwise the
                    // loading layout is shown, and checkIsOwnHandler later hides it and picks the
                    // dialog.
                    if (liveCourse.checkIsOwn(checkIsOwnHandler)) {
                        showCycleInteractiveFrequencyRunOutDlg();
                    } else {
                        InitLibInteractiveWatch.mainInterface.showRotatingLoadingLayout();
                    }
                }
                return false;
            }
        });
        checkIsOwnHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                Log.info("checkIsOwnHandler msg.what=" + msg.what);
                InitLibInteractiveWatch.mainInterface.hiddenRotatingLoadingLayout();
                // A what of 0 shows the run-out dialog, and any other value shows the sign-up
                // prompt.
                if (msg.what == 0) {
                    showCycleInteractiveFrequencyRunOutDlg();
                } else {
                    // This local flag shadows the field and is true whenever courseCategory is
                    // set.
                    boolean isLianXiKe = false;
                    if (courseCategory != null) {
                        isLianXiKe = true;
                    }
                    TipsDialog buyCoursedialog = new TipsDialog(mContext, false, "close_icon_location_right", "只有报名的同学才可以参与互动,快去报名吧~", "取 消", "前 往 报 名", isLianXiKe, new TipsDialog.OnClickListener() {
                        @Override
                        public void button2Click() {
                            if (InitLibInteractiveWatch.mICallback != null) {
                                // Page state is saved and the comment poll and player timers are
                                // stopped before leaving for the purchase page. The related live
                                // course is used in place of this one when it exists.
                                setPageParam();
                                runWaitUpdateCommentHandler.cancel();
                                player_pv.refresUpdateEndTimeHandler.cancel();
                                player_pv.cycleGetOnlineStudentNumberHandler.cancel();
                                LiveCourse relatedLiveCourse = player_pv.getRelatedLiveCourse();
                                if (relatedLiveCourse != null) {
                                    InitLibInteractiveWatch.mICallback.openPurchasePayPage(unionGlobalData, relatedLiveCourse, null, null);
                                } else {
                                    InitLibInteractiveWatch.mICallback.openPurchasePayPage(unionGlobalData, liveCourse, null, null);
                                }
                            }
                        }

                        @Override
                        public void button1Click() {

                        }

                        @Override
                        public void closeIconClick() {

                        }
                    }, false);
                    buyCoursedialog.show();

                }
                return false;
            }
        });
        relatedLiveCourseCheckIsOwnHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                Log.info("relatedLiveCourseCheckIsOwnHandler");
                InitLibInteractiveWatch.mainInterface.hiddenRotatingLoadingLayout();
                if ((null != msg) && (msg.what == 0)) {
                    // The course hour detail is fetched only once. getCourseHourDetailHandler
                    // clears isGetCourseHourDetail, and after that a successful check goes
                    // straight to the quick tests.
                    if (isGetCourseHourDetail) {
                        InitLibInteractiveWatch.mainInterface.showRotatingLoadingLayout();
                        courseHour.getDetail(getCourseHourDetailHandler);
                    } else {
                        findRandomQuickTestData();
                    }
                } else {
                    boolean isLianXiKe = false;
                    if (courseCategory != null) {
                        isLianXiKe = true;
                    }
                    TipsDialog buyCoursedialog = new TipsDialog(mContext, false, "close_icon_location_right", "只有报名了核心课的同学才可以参与互动,快去报名吧~", "取 消", "前 往 报 名", isLianXiKe, new TipsDialog.OnClickListener() {
                        @Override
                        public void button2Click() {
                            LiveCourse relatedLiveCourse = player_pv.getRelatedLiveCourse();
                            if (relatedLiveCourse != null) {
                                CommonLibInteractiveWatch.openCourseDetailPage(unionGlobalData, relatedLiveCourse, false);
                            }

                        }

                        @Override
                        public void button1Click() {

                        }

                        @Override
                        public void closeIconClick() {

                        }
                    }, false);
                    buyCoursedialog.show();

                }
                return false;
            }
        });


        getCourseHourDetailHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                Log.info("getCourseHourDetailHandler");
                isGetCourseHourDetail = false;
                InitLibInteractiveWatch.mainInterface.hiddenRotatingLoadingLayout();
                findRandomQuickTestData();

                return false;
            }
        });

        drawDaTiTimeHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Log.info("drawDaTiTimeHandler msg.obj=" + msg.obj);
                String tmpString = "";
                if (null != msg.obj) {
                    tmpString = (String) msg.obj;
                }
                // Non-empty text replaces the interaction button with the countdown; empty text
                // restores the button.
                if (!TextUtils.isEmpty(tmpString)) {
                    player_pv.huDongBtn_iv.setVisibility(View.GONE);
                    player_pv.huDongDownTimeBtn_iv.setVisibility(View.VISIBLE);
                    player_pv.huDongDownTimeBtn_tv.setText(tmpString);
                    player_pv.huDongDownTimeBtn_tv.setVisibility(View.VISIBLE);
                    if (player_pv != null) {
                        player_pv.showTabTitleBars();
                    }
                } else {
                    player_pv.huDongBtn_iv.setVisibility(View.VISIBLE);
                    player_pv.huDongDownTimeBtn_iv.setVisibility(View.GONE);
                    player_pv.huDongDownTimeBtn_tv.setVisibility(View.GONE);
                }

            }
        };
        isOpenVideoConversationPage = false;
        isBackOpen = false;
        breakPoint = -1;
    }

}
