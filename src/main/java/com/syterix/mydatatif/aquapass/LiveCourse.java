/*
 * Holds one live course's metadata, parsed from a JSON search record by setJSONObject, and fills
 * in more detail on worker threads: AquaCourse flags, online counts, course hours, related
 * courses, topics, courseware and cameras. Methods that reach the server mostly run on
 * AquaPaas.fixedThreadPool or aqua.fixedThreadPool and answer by sending a Message to the caller's
 * Handler, where what 0 means success and 1 failure in most cases. Ownership state (isOwn,
 * mTicket, checkTicket) is read and written while holding the isOwn object as a lock; ticket
 * checks, orders, free payments, coupon exchanges and ticket propagation between paired courses
 * all change it. Paid purchase goes charge, then checkOrderHasBeenPaid; free routes confirm the
 * order and then authorize the course directly. A static timer shared by all instances reports the
 * course being watched every 30 seconds until reportLeaveCourse stops it.
 */
package com.syterix.mydatatif.aquapass;

import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.syterix.aqua.appobject.AppOrganization;
import com.syterix.aqua.appobject.AppUser;
import com.syterix.aqua.aqua;
import com.syterix.mydatatif.MyDataTifDefaultValue;
import com.syterix.mydatatif.UnionGlobalData;
import com.syterix.mydatatif.aquatif.AquaCourse;
import com.syterix.mydatatif.aquatif.AquaCourseCategory;
import com.syterix.mydatatif.aquatif.CourseWareList;
import com.syterix.mydatatif.aquatif.GradeList;
import com.syterix.mydatatif.aquatif.LiveCameraList;
import com.syterix.mydatatif.aquatif.VoiceTest;
import com.syterix.mydatatif.wfestif.CourseHour;
import com.syterix.mydatatif.wfestif.CourseHourList;
import com.syterix.mydatatopicwork.Topic;
import com.syterix.mylibaquapaas.AquaPaas;
import com.syterix.mylibaquapaas.User;
import com.syterix.mylibaquapaas.edu.ClassUser;
import com.syterix.mylibaquapaas.favorite.FavoriteItem;
import com.syterix.mylibaquapaas.multiapp.RealtimeStatisticsChannels;
import com.syterix.mylibaquapaas.search.AdvancedSearchCondition;
import com.syterix.mylibaquapaas.search.SearchContent;
import com.syterix.mylibaquapaas.transaction.CheckTicket;
import com.syterix.mylibaquapaas.transaction.Coupon;
import com.syterix.mylibaquapaas.transaction.MyCouponList;
import com.syterix.mylibaquapaas.transaction.Offering;
import com.syterix.mylibaquapaas.transaction.Order;
import com.syterix.mylibaquapaas.transaction.Ticket;
import com.syterix.mylibbase.DeviceUtils;
import com.syterix.mylibbase.JSONUtils;
import com.syterix.mylibbase.handler.WeakHandler;
import com.syterix.mylibbase.thread.MyRunnable;
import com.syterix.mylibbase.timer.MyTimer;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;
import com.syterix.mylibxhr.XHResult;
import com.syterix.unionlogin.UnionLogin;
import com.syterix.unionlogin.aqua.ConfigData;
import com.syterix.wfestif.Course;
import com.syterix.wfestif.TifUser;
import com.syterix.wfestif.WfesTif;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One live course record. Its fields start empty or zero and are filled in stages: first
 * setJSONObject, then getAquaCourseInThread and getDetailInThread. Several methods read fields
 * that only a later stage sets, so call order matters.
 */
public class LiveCourse {
    private static Logger Log = Logger.getLogger(LiveCourse.class);
    /**
     * Document type names for search results; ORDER_ASSET_TYPE below is the one this class
     * actually uses for searches, orders, tickets, coupons and favourites.
     */
    public static final String TYPE_COURSEMODELS = "courseModels";
    public static final String TYPE_COURSEWAREMODELS = "coursewareModels";
    /**
     * Category paths found in the category array. Live-room, VIP, hexin, listening and xiaoban
     * values pick different branches in getDetailInThread, checkCanEnterLiveRoom, checkIsOwn,
     * setTicket and getCourseHourList.
     */
    public static final String CATEGORY_LIVEROOM = "outofschool/liveroom";
    public static final String CATEGORY_LIVEROOM_VIP = "outofschool/liveroom_vip";
    public static final String CATEGORY_LIVEROOM_HEXIN = "outofschool/liveroom_hexin";
    public static final String CATEGORY_LIVEROOM_SIGNUP = "outofschool/liveroom_signup";
    public static final String CATEGORY_LIVEROOM_XIAOBAN = "outofschool/liveroom_xiaoban";
    public static final String CATEGORY_OUTOFSCHOOL = "outofschool";
    public static final String CATEGORY_LISTENING_LEARNING = "outofschool/listening_learning";
    /**
     * JSON attribute keys that setJSONObject reads into the public fields with the same names.
     */
    public static final String ATTR_TEACHERNAME = "teachername";
    public static final String ATTR_COURSEHOURSTATE = "coursehourstate";
    public static final String ATTR_TYPE = "type";
    public static final String ATTR_CATEGORY = "category";
    public static final String ATTR_COURSENAME = "coursename";
    public static final String ATTR_BEGINDATE = "begindate";
    public static final String ATTR_ENDDATE = "enddate";
    public static final String ATTR_DESC = "desc";
    public static final String ATTR_POSTER = "poster";
    public static final String ATTR_ORG = "org";
    public static final String ATTR_RELATED = "related";
    public static final String ATTR_OFFLINEDATE = "offlinedate";
    public static final String ATTR_COURSEID = "courseid";
    public static final String ATTR_ACCESS_ORG_GRADE = "access_grade";
    public static final String ATTR_ACCESS_ORG = "accessorg";
    public static final String ATTR_FAVORITEID = "favoriteID";
    public static final String ATTR_TAGS = "tags";
    public static final String TAG_FREE = "free";
    public static final String TAG_COUPON_ONLY = "coupon_only";
    /**
     * Inventory keys. need_check_inventory is accepted only as text that lowercases to "true"; the
     * two counts are read as integers.
     */
    public static final String ATTR_NEED_CHECK_INVENTORY = "need_check_inventory";
    public static final String ATTR_INVENTORY_TOTAL = "inventory_total";
    public static final String ATTR_INVENTORY_CURRENT = "inventory_current";
    /**
     * Asset type sent with the course id when searching, ordering, checking tickets, listing
     * coupons and saving favourites.
     */
    public static final String ORDER_ASSET_TYPE = "livecourse";

    public int id = 0;
    /**
     * Fields from here to inventory_current are written only by setJSONObject, and only when their
     * key is present and not null. A key absent from a later record leaves the old value in place.
     */
    public String coursehourstate = null;
    public String courseid = null;
    public String type = null;
    /**
     * Parsed from either a JSON array string or a single plain string, which becomes a one-element
     * array. The first live-room or hexin/listening entry decides several branches below.
     */
    public String[] category = null;
    public String coursename = null;
    public String teachername = null;
    public String begindate = null;
    public String enddate = null;
    public String desc = null;
    public String poster = null;
    public String org = null;
    /**
     * Ids of related courses. For a live-room course, related[0] is the paired course whose ticket
     * decides ownership in checkIsOwn.
     */
    public String[] related = null;
    public String offlinedate = null;
    public String[] accessorg = null;
    public String[] access_grade = null;
    public String tags = null;
    /**
     * setJSONObject can set this to true but has no path that sets it back to false.
     */
    public boolean need_check_inventory = false;
    public int inventory_total = 0;
    public int inventory_current = 0;
    /**
     * Rebuilt from org by getDetailInThread. authorizeCourse reads org_bOutofSchool from it, and
     * treats null as in-school.
     */
    public AppOrganization mOrganization = null;
    /**
     * skinID and the fields up to coursehour_openbooking are copied from AquaCourse by
     * getAquaCourseInThread. skinID and beCamera can also come from JSON, and the later AquaCourse
     * copy wins.
     */
    public String skinID = null;
    public int beCamera = 0;
    public int special_course_type = 0;
    public boolean beonlook = false;
    /**
     * Peak simulated viewer count that getOnlineValue adds while a course hour is running; zero
     * turns the simulation off.
     */
    public int fakeView = 0;
    public boolean coursehour_openbooking = false;

    /**
     * Id of this course's favourite entry. It is refreshed from the favourite list before every
     * add or delete.
     */
    public String favoriteID = null;
    /**
     * Set by getDetailInThread by position in the search results, and set back to null whenever
     * setJSONObject re-reads related.
     */
    public LiveCourse[] relatedLiveCourseList = null;
    /**
     * Other live-room courses that share related[0], with this course removed; null when there are
     * none or the search failed.
     */
    public LiveCourse[] otherLiveRoomCourseList = null;
    /**
     * Created lazily with the category and bshowMedal values present at creation, then updated in
     * place on later calls.
     */
    public CourseHourList courseHourList = null;

    /**
     * Passed to CourseHourList when that list is created; later changes do not reach an existing
     * list.
     */
    public int bshowMedal = 0;
    public int bshowCategoryOnebyOne = 0;// 1代表课程内必须逐个按照顺序观看
    /**
     * When set, getDetailInThread creates a VoiceTest with this name if none exists or the
     * existing one is empty.
     */
    public String voiceTestName = null;
    public VoiceTest voiceTest = null;
    /**
     * getOnlineValue sets this to true when it finds a running course hour; that method only ever
     * sets it to true.
     */
    public boolean beHaveingClass = false;
    /**
     * Cached running hour, reused by getOnlineValue while the current time stays inside its
     * bTime..eTime window.
     */
    public CourseHour currentCourseHour = null;
    /**
     * Once this holds metadata, setAquaCourse ignores any new value.
     */
    private AquaCourse aquaCourse = null;
    /**
     * Real viewer count of the live channel; stays -1 until getDetailInThread gets exactly one
     * matching channel.
     */
    protected int online = -1;
    public UnionGlobalData mUnionGlobalData = null;
    /**
     * Chapters of a listening/hexin course. setCategoryOnebyOneStatus matches them to hours by
     * title.
     */
    public ArrayList<AquaCourseCategory> aquaCourseCategories = null;
    /**
     * Recreated each time setJSONObject reads a course id; null before that, which makes
     * getMyCouponList(Handler) send 1.
     */
    public MyCouponList couponList = null;
    /**
     * Topic built lazily for the folder "course_" plus courseid under topicworkFolderPath.
     * getSubjectList, getTopic and authorizeCourse share it.
     */
    private Topic topic = null;
    private CourseWareList courseWareList = null;
    private LiveCameraList cameraList = null;

    /**
     * True once a ticket for this course, or for its paired course, is known. The same object also
     * serves as the lock for mTicket, checkTicket and related ownership steps.
     */
    protected final AtomicBoolean isOwn = new AtomicBoolean(false);
    /**
     * Built on the first ownership check and reused after that, so its asset id stays the one
     * chosen on that first check.
     */
    private CheckTicket checkTicket = null;
    private Ticket mTicket = null;
    /**
     * Most recent order made by charge or freePay; checkOrderHasBeenPaid polls it.
     */
    private Order order = null;

    /**
     * mUnionGlobalData must be set before parsing, because setJSONObject asks it for the user when
     * it builds the coupon list.
     */
    LiveCourse(UnionGlobalData unionGlobalData, JSONObject metadata) {

        mUnionGlobalData = unionGlobalData;
        setJSONObject(metadata);
    }

    /**
     * Loads a course by id. Fields stay empty until the worker thread finishes. If unionGlobalData
     * or its user is null, the constructor returns without starting the search, and the handler
     * gets no message.
     */
    public LiveCourse(UnionGlobalData unionGlobalData, String courseID, Handler wHandler) {
        mUnionGlobalData = unionGlobalData;
        if (unionGlobalData == null) return;
        ClassUser pasSUser = unionGlobalData.getPasSUser();
        if (pasSUser == null) return;
        SearchContent item = new SearchContent(pasSUser);
        item.docType = ORDER_ASSET_TYPE;
        item.visible = "all";
        // Matches the courseid attribute exactly; with visible set to "all" and doc type
        // livecourse this looks up a single course record.
        item.advancedSearch.put(ATTR_COURSEID, new AdvancedSearchCondition(ATTR_COURSEID, courseID, AdvancedSearchCondition.Option.equal));
        AquaPaas.fixedThreadPool.execute(new MyRunnable(item, wHandler) {
            @Override
            public void run() {
                // obj is the SearchContent handed to the MyRunnable constructor; the message
                // starts as failure (1) and is switched to 0 only after parsing.
                SearchContent _item = (SearchContent) obj;
                Message message = new Message();
                message.what = 1;
                _item.getList(0, true);
                // Exactly one hit is needed. Zero or several hits, or a parse error, leave what at
                // 1.
                if (_item._list != null && _item._list.length() == 1) try {
                    setJSONObject(_item._list.getJSONObject(0));
                    // The details load runs on this same worker thread. Its boolean result is
                    // ignored, so what 0 means only that the record was found and parsed.
                    getDetailInThread();
                    message.what = 0;
                } catch (JSONException e) {
                    ConfigureLog4J.printStackTrace(e, Log);
                }
                wHandler.sendMessage(message);
            }
        });
    }


    // Adds a simulated viewer count while a course hour is running
    public int getOnlineValue() {
        // Returns -1 whenever AquaCourse metadata is missing, even if a real online count has been
        // fetched.
        if (!hasAquaCourse()) return -1;
        // Starts from the real count, which is itself -1 until fetched; the simulated part is
        // added only when fakeView is positive and an hour is running.
        int result = online;
        if (fakeView > 0) {
            CourseHour ch = currentCourseHour;
            // The cached hour is dropped when now is before its start or after its end, and the
            // list is scanned for the first hour with bTime <= now < eTime. If none is found, ch
            // stays null and only the real count is returned.
            if (ch == null || ch.bTime > WfesTif.currentTimeMillis() || ch.eTime < WfesTif.currentTimeMillis()) {
                ch = null;
                if (courseHourList != null) {
                    ArrayList<CourseHour> list = courseHourList.getList();
                    if (list.size() > 0) {
                        for (int i = 0; i < list.size(); i++) {
                            if (list.get(i).bTime <= WfesTif.currentTimeMillis() && list.get(i).eTime > WfesTif.currentTimeMillis()) {
                                ch = list.get(i);
                                currentCourseHour = list.get(i);
                                beHaveingClass = true;
                                break;
                            }
                        }
                    }
                }
            }
            if (ch != null) {
                int currentFakeView;
                int fakeConsteNumber;
                // A quarter of the hour's length in milliseconds. A 40-minute hour is 2,400,000
                // ms, which gives 600,000. The simulated count ramps up over that first quarter.
                int quarterCourseHourMillis = (int) (ch.eTime - ch.bTime) / 4;
                // Minute of the hour, 0 to 59, taken from the epoch milliseconds; it makes the
                // jitter below change once a minute.
                int nowMinuteTime = (int) ((WfesTif.currentTimeMillis()) / 1000 / 60) % 60;
                if (WfesTif.currentTimeMillis() <= ch.bTime + quarterCourseHourMillis) {
                    // Linear ramp during the first quarter. With fakeView 200 and a quarter of
                    // 600,000 ms, at 150,000 ms past bTime the count is 150000*200/600000 = 50.
                    currentFakeView = (int)(WfesTif.currentTimeMillis() - ch.bTime)*fakeView / quarterCourseHourMillis;
                    // Jitter of up to about a tenth of the current count, with the sine taken in
                    // radians. For 50 and a sine of 0.5, (int)(25)/10 gives 2.
                    fakeConsteNumber = (int)(currentFakeView *  Math.sin(nowMinuteTime*60))/10;
                }else{
                    currentFakeView = fakeView;
                    fakeConsteNumber = (int)(currentFakeView * Math.sin(nowMinuteTime*60))/10;
                }

                // For example, online 12, ramp 50 and jitter 2 gives 64.
                result = online + currentFakeView + fakeConsteNumber;
            }
        }
        return result;
    }

    /**
     * Posts 1 when the live room is full and 0 otherwise, including when the course is not a live
     * room or the user or course id is missing.
     */
    public void checkCanEnterLiveRoom(Handler wHandler) {
        AquaPaas.fixedThreadPool.execute(new MyRunnable(wHandler) {
            @Override
            public void run() {
                boolean result = true;
                ClassUser pasSUser = mUnionGlobalData.getPasSUser();
                if (category != null && !TextUtils.isEmpty(courseid) && pasSUser != null) {
                    for (String s : category) {
                        if (s.equals(LiveCourse.CATEGORY_LIVEROOM) ||
                                s.equals(LiveCourse.CATEGORY_LIVEROOM_VIP)) {
                            // A null channel with "-1" asks for totals across channels; only
                            // total_online is used here.
                            RealtimeStatisticsChannels onlineList = new RealtimeStatisticsChannels(pasSUser, null, "-1");
                            onlineList.getList(true);
                            ConfigData config = mUnionGlobalData.getIecsUserConfigData();
                            if (onlineList.total_online > 0 && config != null) {
                                // The user config is reloaded before each comparison, so a changed
                                // channel_maxView takes effect without restarting.
                                config.get(config.setPathAndName(null), true);
                                // A maxView of zero or less means no limit. Otherwise entry is
                                // refused once the total online reaches it; with maxView 500 and
                                // 500 online, result becomes false.
                                if (config.channel_maxView > 0 &&
                                        config.channel_maxView <= onlineList.total_online) {
                                    result = false;
                                }
                            }
                            // Only the first live-room or VIP category entry is checked; the loop
                            // stops there.
                            break;
                        }
                    }
                }

                if (!result) {
                    wHandler.sendEmptyMessage(1);
                } else {
                    wHandler.sendEmptyMessage(0);
                }
            }
        });

    }

    /**
     * Loaded means both an AquaCourse object and its metadata exist; an AquaCourse whose fetch
     * failed counts as not loaded.
     */
    public boolean hasAquaCourse() {
        return aquaCourse != null && aquaCourse.metadata != null;
    }

    /**
     * Accepts a preloaded AquaCourse only when none is loaded yet, then copies its flags by
     * calling getAquaCourseInThread on the caller's thread.
     */
    public void setAquaCourse(AquaCourse _aquaCourse) {

        if (hasAquaCourse()) return;
        aquaCourse = _aquaCourse;
        getAquaCourseInThread();
    }

    /**
     * Returns false when there is no tif aqua connection or when the metadata is still missing
     * after creating or re-getting the AquaCourse; the flag fields keep their old values in both
     * cases.
     */
    protected boolean getAquaCourseInThread() {
        aqua mAqua = mUnionGlobalData.getTifAqua();
        if (mAqua == null) return false;
        if (aquaCourse == null) {
            // A new AquaCourse is built from courseid. The metadata check below decides success,
            // whatever the constructor loaded.
            aquaCourse = new AquaCourse(mAqua, courseid);
        } else {
            // An existing AquaCourse is fetched again only if its metadata is still missing, so a
            // loaded one is never refreshed here.
            if (aquaCourse.metadata == null) {
                aquaCourse.get(null, true);
            }
        }
        if (aquaCourse.metadata == null) return false;

        // These copies overwrite any values that setJSONObject read, such as skinID and beCamera.
        skinID = aquaCourse.skinID;
        special_course_type = aquaCourse.special_course_type;
        beCamera = aquaCourse.beCamera;
        fakeView = aquaCourse.fakeView;
        beonlook = aquaCourse.beonlook;
        related = aquaCourse.related;
        bshowMedal = aquaCourse.bshowMedal;
        bshowCategoryOnebyOne = aquaCourse.bshowCategoryOnebyOne;
        voiceTestName = aquaCourse.voiceTestName;
        coursehour_openbooking = aquaCourse.coursehour_openbooking;
        return true;
    }

    /**
     * Runs on a worker thread and does each detail step in turn: AquaCourse flags, voice test,
     * online count or chapters, organization, related courses and course hours. Only the
     * AquaCourse step decides the return value; the other steps run even when it fails.
     */
    private boolean getDetailInThread() {
        boolean result = getAquaCourseInThread();
        UnionLogin mUnionLogin = mUnionGlobalData.getUnionLogin();
        aqua mAqua = mUnionGlobalData.getTifAqua();
        ClassUser pasSUser = mUnionGlobalData.getPasSUser();

        if (mUnionLogin != null && mAqua != null && !TextUtils.isEmpty(voiceTestName)) {
            // A voice test that already has content is kept; only a missing or empty one is
            // replaced.
            if (voiceTest == null || voiceTest.isEmpty()) {
                voiceTest = new VoiceTest(mUnionLogin, mAqua, voiceTestName, null);
            }
        }
        if (category != null && !TextUtils.isEmpty(courseid) && pasSUser != null) {
            for (String s : category) {
                // The first category that is live room, VIP, listening or hexin picks the branch,
                // and the loop breaks after it. A course never gets both an online count and
                // chapters in one call.
                if (s.equals(CATEGORY_LIVEROOM) || s.equals(CATEGORY_LIVEROOM_VIP)) {
                    RealtimeStatisticsChannels onlineList = new RealtimeStatisticsChannels(pasSUser, courseid, null);
                    onlineList.getList(true);
                    // The count is taken only when the query returns exactly one channel whose id
                    // equals courseid; otherwise online keeps its previous value.
                    if (onlineList.list.size() == 1 && onlineList.list.get(0).channel_id.equals(courseid)) {
                        online = onlineList.list.get(0).online;
                    }
                    break;
                }
                if (s.equals(CATEGORY_LISTENING_LEARNING) || s.equals(CATEGORY_LIVEROOM_HEXIN)) {
                    if (aquaCourse != null) {
                        if (aquaCourseCategories != null) {
                            // The old chapter list object is emptied before being replaced, so
                            // anyone still holding that list sees it empty.
                            aquaCourseCategories.clear();
                        }
                        aquaCourseCategories = aquaCourse.getCategorys(true);
                    }
                    break;
                }
            }
        }
        aqua mIecsAqua = mUnionGlobalData.getIecsAqua();
        if (mIecsAqua != null) {
            // Rebuilt on every call from org, which may be null when the record had no org key.
            mOrganization = new AppOrganization(mIecsAqua, org);
        }
        if (related != null && related.length > 0 && pasSUser != null) {
            relatedLiveCourseList = new LiveCourse[related.length];
            // Joins the related ids with commas and then cuts the trailing comma, so {"a","b"}
            // becomes "a,b". The array is sized to related.length before the search runs.
            String courseIds = "";
            LiveCourseSearch liveCourseSearch = new LiveCourseSearch(mUnionGlobalData, pasSUser, null);
            for (int i = 0; i < related.length; i++) {
                courseIds += related[i] + ",";
            }
            courseIds = courseIds.substring(0, courseIds.length() - 1);
            liveCourseSearch.setCourseIds(courseIds);
            // Results are stored in search order, not matched to positions in related; slots stay
            // null if the search returns fewer courses.
            if (liveCourseSearch.getList(true).isSuccess()) {
                for (int i = 0; i < liveCourseSearch.list.size(); i++) {
                    relatedLiveCourseList[i] = liveCourseSearch.list.get(i);
                    if (category != null) {
                        for (String strCate : category) {
                            // When this course is a live room or VIP room, each related course is
                            // relabelled as hexin. Its own detail load and course-hour handling
                            // then follow the chapter branch.
                            if (strCate.endsWith(LiveCourse.CATEGORY_LIVEROOM) || strCate.endsWith(LiveCourse.CATEGORY_LIVEROOM_VIP)) {
                                relatedLiveCourseList[i].category = new String[1];
                                relatedLiveCourseList[i].category[0] = LiveCourse.CATEGORY_LIVEROOM_HEXIN;
                                break;
                            }
                        }
                    }
                }
            }
        }
        TifUser tifUser = mUnionGlobalData.getTifUser();
        if (mAqua != null) {
            // The list is created once with the category and bshowMedal known now, and then
            // updated synchronously on every call.
            if (courseHourList == null)
                courseHourList = new CourseHourList(mUnionGlobalData, tifUser, category, bshowMedal);
            courseHourList.update(courseid, null, null, true);
        }
        return result;
    }

    /**
     * Needs exactly one related id. It searches "liveroom" courses that share it and keeps the
     * ones other than this course. Returns true whenever the search succeeds, even when nothing
     * remains.
     */
    public boolean getRelatedToLiveCourseListInThread() {
        boolean result = false;
        // Cleared first, so a failed search or a course without exactly one related id leaves the
        // list null.
        otherLiveRoomCourseList = null;
        ClassUser pasSUser = mUnionGlobalData.getPasSUser();
        if (pasSUser != null) {
            LiveCourseSearch liveCourseSearch = new LiveCourseSearch(mUnionGlobalData, pasSUser, "liveroom");
            if (related != null && related.length == 1) {
                liveCourseSearch.setRelated(related[0]);
                if (liveCourseSearch.getList(true).isSuccess()) {
                    result = true;
                    if (liveCourseSearch.list != null && liveCourseSearch.list.size() > 0) {
                        // The index moves on only when nothing was removed, so several adjacent
                        // entries for this course are all dropped.
                        for (int i = 0; i < liveCourseSearch.list.size(); ) {
                            if (liveCourseSearch.list.get(i).courseid.equals(courseid)) {
                                liveCourseSearch.list.remove(i);
                            } else {
                                i++;
                            }
                        }
                        if (liveCourseSearch.list.size() > 0) {
                            otherLiveRoomCourseList = new LiveCourse[liveCourseSearch.list.size()];
                            for (int i = 0; i < liveCourseSearch.list.size(); i++) {
                                otherLiveRoomCourseList[i] = liveCourseSearch.list.get(i);
                            }
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Posts 0 when getDetailInThread loaded the AquaCourse flags and 1 otherwise; the other detail
     * fields may have updated in either case.
     */
    public void getDetail(Handler wHandler) {
        AquaPaas.fixedThreadPool.execute(new MyRunnable(wHandler) {

            @Override
            public void run() {
                Message message = new Message();
                message.what = 1;
                if (getDetailInThread())
                    message.what = 0;
                wHandler.sendMessage(message);
            }
        });
    }

    /**
     * Posts 0 when the related search succeeded, even if otherLiveRoomCourseList came out null.
     */
    public void getRelatedToLiveCourseList(Handler wHandler) {
        AquaPaas.fixedThreadPool.execute(new MyRunnable(wHandler) {
            @Override
            public void run() {
                Message message = new Message();
                message.what = 1;
                if (getRelatedToLiveCourseListInThread())
                    message.what = 0;
                wHandler.sendMessage(message);
            }
        });
    }

    /**
     * Each key overwrites its field only when present and non-null. A JSONException from getString
     * or getInt aborts the rest of the parse; fields set before it keep their new values.
     */
    public void setJSONObject(JSONObject metadata) {
        if (metadata == null) return;
        try {
            if (metadata.has(ATTR_COURSEID) && !metadata.isNull(ATTR_COURSEID)) {
                courseid = metadata.getString(ATTR_COURSEID);

                // A fresh coupon list is bound to each parsed course id; mUnionGlobalData must
                // already be set.
                couponList = new MyCouponList(mUnionGlobalData.getPasSUser(), ORDER_ASSET_TYPE, courseid);

            }
            if (metadata.has(ATTR_TYPE) && !metadata.isNull(ATTR_TYPE)) {
                type = metadata.getString(ATTR_TYPE);
            }
            if (metadata.has(ATTR_COURSEHOURSTATE) && !metadata.isNull(ATTR_COURSEHOURSTATE)) {
                coursehourstate = metadata.getString(ATTR_COURSEHOURSTATE);
            }
            if (metadata.has(ATTR_CATEGORY) && !metadata.isNull(ATTR_CATEGORY)) {
                try {
                    // A text value such as ["outofschool/liveroom"] gives one entry per element.
                    // Plain text such as outofschool fails to parse and falls into the catch as a
                    // single entry. An empty array "[]" leaves the old category unchanged.
                    JSONArray values = new JSONArray(metadata.getString(ATTR_CATEGORY));
                    if (values.length() > 0) {
                        category = new String[values.length()];
                        for (int i = 0; i < values.length(); i++) {
                            category[i] = values.getString(i);
                        }
                    }
                } catch (JSONException e) {
                    category = new String[1];
                    category[0] = metadata.getString(ATTR_CATEGORY);
                }
            }
            if (metadata.has(ATTR_COURSENAME) && !metadata.isNull(ATTR_COURSENAME)) {
                coursename = metadata.getString(ATTR_COURSENAME);
            }
            if (metadata.has(ATTR_TEACHERNAME) && !metadata.isNull(ATTR_TEACHERNAME)) {
                teachername = metadata.getString(ATTR_TEACHERNAME);
            }
            if (metadata.has(ATTR_BEGINDATE) && !metadata.isNull(ATTR_BEGINDATE)) {
                begindate = metadata.getString(ATTR_BEGINDATE);
            }
            if (metadata.has(ATTR_ENDDATE) && !metadata.isNull(ATTR_ENDDATE)) {
                enddate = metadata.getString(ATTR_ENDDATE);
            }
            if (metadata.has(ATTR_DESC) && !metadata.isNull(ATTR_DESC)) {
                desc = metadata.getString(ATTR_DESC);
            }
            if (metadata.has(ATTR_POSTER) && !metadata.isNull(ATTR_POSTER)) {
                poster = metadata.getString(ATTR_POSTER);
            }
            if (metadata.has(ATTR_ORG) && !metadata.isNull(ATTR_ORG)) {
                org = metadata.getString(ATTR_ORG);
            }
            if (metadata.has(ATTR_RELATED) && !metadata.isNull(ATTR_RELATED)) {
                try {
                    // Same array-or-single-string handling as category; a changed related list
                    // invalidates the cached related courses below.
                    JSONArray values = new JSONArray(metadata.getString(ATTR_RELATED));
                    if (values.length() > 0) {
                        related = new String[values.length()];
                        for (int i = 0; i < values.length(); i++) {
                            related[i] = values.getString(i);
                        }
                    }
                } catch (JSONException e) {
                    related = new String[1];
                    related[0] = metadata.getString(ATTR_RELATED);

                }
                // Cleared even when the new value parses to an empty array and related itself is
                // left unchanged.
                relatedLiveCourseList = null;
            }
            if (metadata.has(ATTR_OFFLINEDATE) && !metadata.isNull(ATTR_OFFLINEDATE)) {
                offlinedate = metadata.getString(ATTR_OFFLINEDATE);
            }
            // Read under a literal key; a later getAquaCourseInThread replaces it with the
            // AquaCourse value.
            if (metadata.has("skinID") && !metadata.isNull("skinID")) {
                skinID = metadata.getString("skinID");
            }
            if (metadata.has(ATTR_ACCESS_ORG_GRADE) && !metadata.isNull(ATTR_ACCESS_ORG_GRADE)) {
                try {
                    // Grade codes that may order, in the same array-or-single-string form;
                    // checkIsAllowOrder compares them with the user's grade.
                    JSONArray values = new JSONArray(metadata.getString(ATTR_ACCESS_ORG_GRADE));
                    if (values.length() > 0) {
                        access_grade = new String[values.length()];
                        for (int i = 0; i < values.length(); i++) {
                            access_grade[i] = values.getString(i);
                        }
                    }
                } catch (JSONException e) {
                    access_grade = new String[1];
                    access_grade[0] = metadata.getString(ATTR_ACCESS_ORG_GRADE);

                }
            }
            if (metadata.has(ATTR_ACCESS_ORG) && !metadata.isNull(ATTR_ACCESS_ORG)) {
                try {
                    // Organization codes that may order; "ALL" in this list admits every
                    // organization in checkIsAllowOrder.
                    JSONArray values = new JSONArray(metadata.getString(ATTR_ACCESS_ORG));
                    if (values.length() > 0) {
                        accessorg = new String[values.length()];
                        for (int i = 0; i < values.length(); i++) {
                            accessorg[i] = values.getString(i);
                        }
                    }
                } catch (JSONException e) {
                    accessorg = new String[1];
                    accessorg[0] = metadata.getString(ATTR_ACCESS_ORG);

                }
            }
            if (metadata.has("beCamera") && !metadata.isNull("beCamera")) {
                // getInt throws on non-numeric text, which ends the parse and skips every later
                // key.
                beCamera = metadata.getInt("beCamera");
            }
            if (metadata.has("special_course_type") && !metadata.isNull("special_course_type")) {
                special_course_type = metadata.getInt("special_course_type");
            }
            if (metadata.has(ATTR_FAVORITEID) && !metadata.isNull(ATTR_FAVORITEID)) {
                favoriteID = metadata.getString(ATTR_FAVORITEID);
            }
            if (metadata.has(ATTR_TAGS) && !metadata.isNull(ATTR_TAGS)) {
                tags = metadata.getString(ATTR_TAGS);
            }
            // Only text that lowercases to "true" turns the flag on; "TRUE" counts, "yes" or "1"
            // do not.
            if (metadata.has(ATTR_NEED_CHECK_INVENTORY) && !metadata.isNull(ATTR_NEED_CHECK_INVENTORY)
                    && !TextUtils.isEmpty(JSONUtils.getString(metadata, ATTR_NEED_CHECK_INVENTORY)) &&
                    JSONUtils.getString(metadata, ATTR_NEED_CHECK_INVENTORY).toLowerCase(Locale.getDefault()).contentEquals("true")) {
                need_check_inventory = true;
            }
            // An empty value is skipped and leaves the old total; non-numeric text throws and ends
            // the parse.
            if (metadata.has(ATTR_INVENTORY_TOTAL) && !metadata.isNull(ATTR_INVENTORY_TOTAL)
                    && !TextUtils.isEmpty(JSONUtils.getString(metadata, ATTR_INVENTORY_TOTAL))) {
                inventory_total = metadata.getInt(ATTR_INVENTORY_TOTAL);
            }
            if (metadata.has(ATTR_INVENTORY_CURRENT) && !metadata.isNull(ATTR_INVENTORY_CURRENT)
                    && !TextUtils.isEmpty(JSONUtils.getString(metadata, ATTR_INVENTORY_CURRENT))) {
                inventory_current = metadata.getInt(ATTR_INVENTORY_CURRENT);
            }
        } catch (JSONException e) {
            ConfigureLog4J.printStackTrace(e, Log);
        }
    }

    /**
     * Built from the tif aqua host; returns null when there is no connection or no address. The
     * path is fixed under the course folder, ending in liveUI/pic01.
     */
    public String getPosterURL1() {

        aqua mAqua = mUnionGlobalData.getTifAqua();
        if (mAqua != null && !TextUtils.isEmpty(mAqua.mIPAddress)) {
            return "http://" + mAqua.mIPAddress + "/aqua/rest/cdmi/default/tif/courses/" + courseid + "/liveUI/pic01";
        }
        return null;
    }

    /**
     * Same as getPosterURL1 except the file is liveUI/pic02.
     */
    public String getPosterURL2() {

        aqua mAqua = mUnionGlobalData.getTifAqua();
        if (mAqua != null && !TextUtils.isEmpty(mAqua.mIPAddress)) {
            return "http://" + mAqua.mIPAddress + "/aqua/rest/cdmi/default/tif/courses/" + courseid + "/liveUI/pic02";
        }
        return null;
    }

    /**
     * Address of the web detail page for this course, or null without a host address.
     */
    public String getDetailWebHTMLURL() {
        aqua mAqua = mUnionGlobalData.getTifAqua();
        if (mAqua != null && !TextUtils.isEmpty(mAqua.mIPAddress)) {
            return "http://" + mAqua.mIPAddress + "/aqua/rest/cdmi/default/tif/courses/" + courseid + "/liveUI/web/index.html";
        }
        return null;
    }

    /**
     * Address of the mobile detail page for this course, or null without a host address.
     */
    public String getDetailMobileHTMLURL() {

        aqua mAqua = mUnionGlobalData.getTifAqua();
        if (mAqua != null && !TextUtils.isEmpty(mAqua.mIPAddress)) {
            return "http://" + mAqua.mIPAddress + "/aqua/rest/cdmi/default/tif/courses/" + courseid + "/liveUI/mobile/index.html";
        }
        return null;
    }

    /**
     * Applies in-order unlocking when bshowCategoryOnebyOne is 1. An hour belongs to a chapter
     * when its name contains the chapter title. Chapters are walked in list order, and bfinished
     * stays true while every earlier chapter is complete.
     */
    private void setCategoryOnebyOneStatus() {
        if (bshowCategoryOnebyOne == 1) {
            if (aquaCourseCategories != null && aquaCourseCategories.size() > 0) {
                if (courseHourList != null) {
                    ArrayList<CourseHour> tempList = courseHourList.getList();
                    if (tempList != null && tempList.size() > 0) {
                        boolean bfinished = true;
                        for (AquaCourseCategory tempCategory : aquaCourseCategories) {
                            // A chapter with status 9 always has its hours unlocked and shows
                            // showLock 2, and it does not change bfinished for the chapters after
                            // it.
                            if (tempCategory.status == 9) {
                                for (CourseHour temp : tempList) {
                                    if (temp != null && !TextUtils.isEmpty(temp.courseHourName) && temp.courseHourName.contains(tempCategory.title)) {
                                        temp.lock = false;
                                    }
                                }
                                tempCategory.showLock = 2;
                            } else {
                                ArrayList<CourseHour> categoryCoursehourList = new ArrayList<CourseHour>();
                                for (CourseHour temp : tempList) {
                                    if (temp != null && !TextUtils.isEmpty(temp.courseHourName) && temp.courseHourName.contains(tempCategory.title)) {
                                        categoryCoursehourList.add(temp);
                                    }
                                }
                                int iCount = 0;
                                for (CourseHour temp : categoryCoursehourList) {
                                    // While every earlier chapter is done, this chapter's hours
                                    // are unlocked; after the first unfinished chapter, every
                                    // later hour is locked.
                                    if (bfinished) {
                                        temp.lock = false;
                                    } else {
                                        temp.lock = true;
                                    }
                                    // An hour counts as done when its learning state carries medal
                                    // 1; hours with no learning state count as not done.
                                    if (temp.learningState != null && temp.learningState.courseHourMedal == 1) {
                                        iCount++;
                                    }
                                }
                                if (bfinished) {
                                    // All hours done gives showLock 2. Otherwise this chapter gets
                                    // 1 and locks everything after it, and later chapters get 0.
                                    // With chapters A complete, B half done and C not started, the
                                    // results are 2, 1 and 0. A chapter with no matching hours
                                    // counts as complete, because 0 equals 0.
                                    if (iCount == categoryCoursehourList.size()) {
                                        tempCategory.showLock = 2;
                                    } else {
                                        tempCategory.showLock = 1;
                                        bfinished = false;
                                    }
                                } else {
                                    tempCategory.showLock = 0;
                                }
                                categoryCoursehourList.clear();
                            }
                        }
                        tempList.clear();
                    }
                }
            }
        }
    }

    /**
     * Returns null when there is no tif user, or when the list is still empty; in the empty case
     * an update starts and its result arrives through the handlers. When hours are cached, it
     * returns them at once and may start extra fetches.
     */
    public ArrayList<CourseHour> getCourseHourList(Handler wHandler, Handler callBackHandler) {
        TifUser tifUser = mUnionGlobalData.getTifUser();

        if (tifUser != null) {
            if (courseHourList == null)
                courseHourList = new CourseHourList(mUnionGlobalData, tifUser, category, bshowMedal);
            ArrayList<CourseHour> result = courseHourList.getList();
            if (result == null || result.size() == 0) {
                // The asynchronous update receives both handlers; the caller must wait for a
                // message, because this call returns null.
                courseHourList.update(courseid, null, wHandler, callBackHandler);
                return null;
            } else {
                boolean bGetOtherCategoryData = false;
                if (category != null)
                for (String s : category) {
                    // Hexin and listening courses also fetch each hour's learning state.
                    if (s.contentEquals(CATEGORY_LIVEROOM_HEXIN) || s.contentEquals(CATEGORY_LISTENING_LEARNING)) {
                        bGetOtherCategoryData = true;
                        break;
                    }
                }
                if (bGetOtherCategoryData) {
                    // The worker gets its own copy of the list, so the caller may change the
                    // returned list while learning states are fetched.
                    ArrayList<CourseHour> temp = new ArrayList<CourseHour>();
                    temp.addAll(result);
                    AquaPaas.fixedThreadPool.execute(new MyRunnable(temp, callBackHandler) {
                        @Override
                        public void run() {
                            ArrayList<CourseHour> courseHourlist = (ArrayList<CourseHour>) obj;
                            // Fetches learning states for the copied hours and sends the outcome
                            // as a message; what comes from XHResult.toMessage.
                            XHResult result = CourseHourList.getCourseHourLearningStatesInThread(mUnionGlobalData.getPasSUser(), courseHourlist);
                            wHandler.sendMessage(result.toMessage());
                        }
                    });
                }
                boolean bGetOtherCategoryXiaobanData = false;
                if (category != null)
                for (String s : category) {
                    // Xiaoban courses also request each hour's teacher comment, with
                    // callBackHandler receiving the results.
                    if (s.contentEquals(CATEGORY_LIVEROOM_XIAOBAN)) {
                        bGetOtherCategoryXiaobanData = true;
                        break;
                    }
                }
                if (bGetOtherCategoryXiaobanData) {
                    for (int i = 0; i < result.size(); i++) {
                        if (result.get(i).teacherComment != null) {
                            result.get(i).teacherComment.get(callBackHandler);
                        }
                    }
                }
                return result;
            }
        }
        return null;
    }

    /**
     * Same as the other overload, but keeps only hours whose name contains the given category
     * text; this parameter hides the field, so the course's own categories are read through
     * this.category.
     */
    public ArrayList<CourseHour> getCourseHourList(String category, Handler wHandler, Handler callBackHandler) {
        TifUser tifUser = mUnionGlobalData.getTifUser();

        if (tifUser != null) {
            if (courseHourList == null)
                courseHourList = new CourseHourList(mUnionGlobalData, tifUser, this.category, bshowMedal);
            ArrayList<CourseHour> result = courseHourList.getList();
            if (result == null || result.size() == 0) {
                // The handler, wrapped in a WeakHandler, and the filter travel to the worker
                // inside a JSONObject, which the runnable reads back from obj.
                JSONObject obj = new JSONObject();
                try {
                    obj.put("subHandler", new WeakHandler(callBackHandler));
                    obj.put("courseCategory", category);
                } catch (JSONException e) {
                    ConfigureLog4J.printStackTrace(e, Log);
                }
                AquaPaas.fixedThreadPool.execute(new MyRunnable(obj, wHandler) {
                    @Override
                    public void run() {
                        JSONObject params = (JSONObject) obj;
                        WeakHandler subHandler = (WeakHandler) params.opt("subHandler");
                        String tempCategory = JSONUtils.getString(params, "courseCategory");
                        // After a successful synchronous update, the in-order lock state is
                        // computed before filtering, so the state reflects every chapter, not just
                        // the kept ones.
                        if (courseHourList.update(courseid, null, subHandler, true)) {
                            setCategoryOnebyOneStatus();
                            ArrayList<CourseHour> courseHourArrayList = courseHourList.getList();
                            // With filter "Unit 2", hours named "Unit 1 intro" and "Unit 2 intro"
                            // leave only the second. An empty filter keeps all hours.
                            if (courseHourArrayList != null && courseHourArrayList.size() > 0 && !TextUtils.isEmpty(tempCategory)) {
                                Iterator<CourseHour> iterator = courseHourArrayList.iterator();
                                while (iterator.hasNext()) {
                                    CourseHour temp = iterator.next();
                                    if (TextUtils.isEmpty(temp.courseHourName) || !temp.courseHourName.contains(tempCategory)) {
                                        iterator.remove();
                                    }
                                }
                            }
                            Message msg = new Message();
                            msg.what = 0;
                            msg.obj = courseHourArrayList;
                            wHandler.sendMessage(msg);
                        } else {
                            // Failure of the update sends a bare 1 with no list.
                            wHandler.sendEmptyMessage(1);
                        }
                    }
                });
                return null;
            } else {
                boolean bGetOtherCategoryData = false;
                if (this.category != null)
                for (String s : this.category) {
                    if (s.contentEquals(CATEGORY_LIVEROOM_HEXIN) || s.contentEquals(CATEGORY_LISTENING_LEARNING)) {
                        bGetOtherCategoryData = true;
                        break;
                    }
                }
                if (bGetOtherCategoryData) {
                    ArrayList<CourseHour> temp = new ArrayList<CourseHour>();
                    temp.addAll(result);
                    AquaPaas.fixedThreadPool.execute(new MyRunnable(temp, callBackHandler) {
                        @Override
                        public void run() {
                            ArrayList<CourseHour> courseHourlist = (ArrayList<CourseHour>) obj;
                            XHResult _result = CourseHourList.getCourseHourLearningStatesInThread(mUnionGlobalData.getPasSUser(), courseHourlist);
                            if (_result.isSuccess()) {
                                // Lock states are recomputed only after the learning-state fetch
                                // succeeds.
                                setCategoryOnebyOneStatus();
                            }
                            wHandler.sendMessage(_result.toMessage());
                        }
                    });
                }
                // Filters the cached list in place. The index moves on only when an hour is kept,
                // so each removal is checked again at the same position.
                if (!TextUtils.isEmpty(category)) {
                    for (int i = 0; i < result.size(); ) {
                        CourseHour courseHour = result.get(i);
                        if (!TextUtils.isEmpty(courseHour.courseHourName) && courseHour.courseHourName.contains(category)) {
                            i++;
                        } else {
                            // remove(Object) deletes the first element equal to this hour.
                            result.remove(courseHour);
                        }
                    }
                }

                boolean bGetOtherCategoryXiaobanData = false;
                if (this.category != null)
                for (String s : this.category) {
                    if (s.contentEquals(CATEGORY_LIVEROOM_XIAOBAN)) {
                        bGetOtherCategoryXiaobanData = true;
                        break;
                    }
                }
                if (bGetOtherCategoryXiaobanData) {
                    for (int i = 0; i < result.size(); i++) {
                        if (result.get(i).teacherComment != null) {
                            result.get(i).teacherComment.get(callBackHandler);
                        }
                    }
                }
                return result;

            }
        }
        return null;
    }

    /**
     * Picks up to three hours near now into a buffer that is reused, so each call clears the list
     * returned by the previous call. courseHourList must already exist.
     */
    public ArrayList<CourseHour> getThreeCourseHourList() {
        if (threeCourseHourList == null) threeCourseHourList = new ArrayList<CourseHour>();
        else threeCourseHourList.clear();
        ArrayList<CourseHour> list = courseHourList.getList();
        long now = WfesTif.currentTimeMillis();
        int size = list.size();
        if (size > 0) {
            int firstNotLive = -1;
            for (int i = 0; i < size; i++) {
                // Collects upcoming hours, those whose start is after now. If the first upcoming
                // hour is not the first in the list, collection stops at two to leave room for one
                // hour before it; otherwise it stops at three.
                if (list.get(i).bTime > now) {
                    if (threeCourseHourList.size() == 0) {
                        firstNotLive = i;
                    }
                    threeCourseHourList.add(list.get(i));
                    if ((firstNotLive > 0 && threeCourseHourList.size() == 2) || threeCourseHourList.size() == 3) {
                        break;
                    }
                }
            }
            if (threeCourseHourList.size() < 3) {
                // With nothing upcoming, the last three hours are used, in list order.
                if (firstNotLive == -1) {
                    for (int i = size - 1; i >= 0; i--) {
                        threeCourseHourList.add(0, list.get(i));
                        if (threeCourseHourList.size() == 3) {
                            break;
                        }
                    }
                } else if (firstNotLive > 0) {
                    // Prepends earlier hours until three are held. With five hours where only
                    // indices 2 to 4 are upcoming, the loop takes 2 and 3, then adds 1 in front,
                    // giving 1, 2, 3.
                    for (int i = firstNotLive - 1; i >= 0; i--) {
                        threeCourseHourList.add(0, list.get(i));
                        if (threeCourseHourList.size() == 3) {
                            break;
                        }
                    }
                }
            }
        }
        return threeCourseHourList;
    }

    /**
     * Worker thread for favourites: option 1 adds and option 2 removes. The result is sent through
     * a WeakHandler, with 1 when the favourite list or user is missing, the server call fails, or
     * the option is unknown.
     */
    private class optionFavorite extends Thread {

        public int option = 0;
        public WeakHandler wHandler = null;

        public optionFavorite(int _option, Handler handler) {
            option = _option;
            wHandler = new WeakHandler(handler);
        }

        @Override
        public void run() {
            Message message = new Message();
            message.what = 1;
            FavoriteLiveCourseList favoriteCourse = mUnionGlobalData.getLivecourseFavoriteList();
            ClassUser pasSUser = mUnionGlobalData.getPasSUser();
            if (favoriteCourse != null && pasSUser != null) {
                switch (option) {
                    case 1:
                        // Refreshes the favourite list first so an existing entry is reused and no
                        // duplicate is created.
                        favoriteCourse.getList(true);
                        int index = -1;
                        if (favoriteCourse.list.size() > 0) {
                            for (int i = 0; i < favoriteCourse.list.size(); i++) {
                                if (favoriteCourse.list.get(i).courseid.compareTo(courseid) == 0) {
                                    favoriteID = favoriteCourse.list.get(i).favoriteID;
                                    index = i;
                                    break;
                                }
                            }
                        }
                        // Already a favourite counts as success, with favoriteID taken from the
                        // list.
                        if (index != -1) {
                            message.what = 0;
                        } else {
                            favoriteID = null;
                            // Creates a favourite of type livecourse, titled with the course name,
                            // whose metadata holds only the course id; the server-assigned id
                            // becomes favoriteID.
                            FavoriteItem favoriteItem = new FavoriteItem(pasSUser);
                            favoriteItem.type = ORDER_ASSET_TYPE;
                            favoriteItem.title = coursename;
                            favoriteItem.metadata = new JSONObject();
                            try {
                                favoriteItem.metadata.put(ATTR_COURSEID, courseid);
                            } catch (JSONException e) {
                                ConfigureLog4J.printStackTrace(e, Log);
                            }
                            if (favoriteItem._update(true).isSuccess()) {
                                favoriteID = favoriteItem.favoriteItemId;
                                message.what = 0;
                            }
                        }
                        break;

                    case 2:
                        // The list is refreshed again to find the current favourite id, because a
                        // stored favoriteID may be stale.
                        favoriteCourse.getList(true);
                        int index1 = -1;
                        if (favoriteCourse.list.size() > 0) {
                            for (int i = 0; i < favoriteCourse.list.size(); i++) {
                                if (favoriteCourse.list.get(i).courseid.compareTo(courseid) == 0) {
                                    favoriteID = favoriteCourse.list.get(i).favoriteID;
                                    index1 = i;
                                    break;
                                }
                            }
                        }
                        if (index1 == -1) {
                            favoriteID = null;
                        }
                        // Not in the list counts as already removed and is reported as success.
                        if (favoriteID == null) {
                            message.what = 0;
                        } else {
                            FavoriteItem favoriteItem = new FavoriteItem(pasSUser);
                            favoriteItem.type = ORDER_ASSET_TYPE;
                            favoriteItem.title = coursename;
                            favoriteItem.metadata = new JSONObject();
                            try {
                                favoriteItem.metadata.put(ATTR_COURSEID, courseid);
                            } catch (JSONException e) {
                                ConfigureLog4J.printStackTrace(e, Log);
                            }
                            // Deletion is by favourite id; on success favoriteID is cleared.
                            favoriteItem.favoriteItemId = favoriteID;
                            if (favoriteItem._delete(true).isSuccess()) {
                                favoriteID = null;
                                message.what = 0;
                            }
                        }
                        break;
                }
            }
            wHandler.sendMessage(message);
        }

    }

    /**
     * Starts a new thread per call, not the shared pool; concurrent add and delete calls are not
     * ordered against each other.
     */
    public void addFavorite(Handler wHandler) {
        new optionFavorite(1, wHandler).start();
    }

    public void deleteFavorite(Handler wHandler) {
        new optionFavorite(2, wHandler).start();
    }

    /**
     * The first call builds the Topic on a worker and asks it for subjects through the runnable's
     * handler. Later calls reuse the cached topic directly on the caller's thread.
     */
    public synchronized void getSubjectList(String sortBy, Handler mHandler) {
        if (topic == null) {
            JSONObject object = new JSONObject();
            try {
                // A null sortBy removes the key, so getString below throws, the error is logged,
                // and sortBy stays null.
                object.put("sortBy", sortBy);
            } catch (JSONException e) {
                ConfigureLog4J.printStackTrace(e, Log);
            }

            aqua.fixedThreadPool.execute(new MyRunnable(object, mHandler) {

                @Override
                public void run() {
                    // Checked again on the worker because another call may have created the topic
                    // meanwhile. With no course id, or a topic already present, nothing is sent.
                    if (courseid != null && topic == null) {
                        JSONObject object = (JSONObject) obj;
                        String sortBy = null;
                        try {
                            sortBy = object.getString("sortBy");
                        } catch (JSONException e) {
                            ConfigureLog4J.printStackTrace(e, Log);
                        }

                        UnionLogin mUnionLogin = mUnionGlobalData.getUnionLogin();
                        aqua mAqua = mUnionGlobalData.getTifAqua();
                        if (mUnionLogin != null && mAqua != null) {
                            // The folder is topicworkFolderPath followed by "course_" and the id,
                            // so course 42 maps to course_42/.
                            topic = new Topic(mUnionLogin, mAqua, MyDataTifDefaultValue.topicworkFolderPath + "course_" + courseid + "/", true);
                            topic.getSubjectList(sortBy, wHandler.getHander());
                        }
                    }
                }
            });
        } else {
            topic.getSubjectList(sortBy, mHandler);
        }
    }

    /**
     * Returns the cached topic only when it has an objectID. Otherwise it returns null and loads
     * on a worker, sending 0 with the topic in obj, or 1.
     */
    public synchronized Topic getTopic(Handler handler) {
        Topic result = null;
        if (topic == null || TextUtils.isEmpty(topic.objectID)) {
            aqua.fixedThreadPool.execute(new MyRunnable(handler) {
                @Override
                public void run() {
                    Message message = new Message();
                    message.what = 1;
                    aqua mAqua = mUnionGlobalData.getTifAqua();
                    UnionLogin mUnionLogin = mUnionGlobalData.getUnionLogin();
                    if (mUnionLogin != null && mAqua != null) {
                        if (courseid != null && (topic == null || TextUtils.isEmpty(topic.objectID)))
                            topic = new Topic(mUnionLogin, mAqua, MyDataTifDefaultValue.topicworkFolderPath + "course_" + courseid + "/", true);
                        // A topic counts as usable only once its objectID is non-empty.
                        if (!TextUtils.isEmpty(topic.objectID)) {
                            message.what = 0;
                            message.obj = topic;
                        }
                    }
                    wHandler.sendMessage(message);
                }
            });
        } else {
            result = topic;
        }
        return result;
    }

    /**
     * Creates the courseware list once and asks it to update on every call. The returned object
     * may still be loading, and it is null when no tif aqua connection ever existed.
     */
    public synchronized CourseWareList getCourseWareList(Handler handler){
        aqua mAqua = mUnionGlobalData.getTifAqua();
        if (mAqua != null){
            if (courseWareList == null){
                courseWareList = new CourseWareList(mUnionGlobalData,mAqua,this.courseid,null,true);
            }
            courseWareList.update(handler);
        }
        return courseWareList;
    }

    /**
     * Same lazy create-then-update pattern as getCourseWareList, for the course's cameras.
     */
    public synchronized LiveCameraList getLiveCameraList(Handler handler){
        aqua mAqua = mUnionGlobalData.getTifAqua();
        if (mAqua != null){
            if (cameraList == null){
                cameraList = new LiveCameraList(mAqua,this.courseid);
            }
            cameraList.update(handler);
        }
        return cameraList;
    }

    /**
     * Decides whether the user may order this course. The organization must be listed; then, for
     * non-teachers, the grade must be admitted too. Missing globals or empty access lists give
     * false.
     */
    public boolean checkIsAllowOrder() {
        boolean accessOrgFinded = false;
        AppOrganization org = mUnionGlobalData.getIecsUserOrganization();
        AppUser appUser = mUnionGlobalData.getIecsAquaUser();
        ClassUser pasSUser = mUnionGlobalData.getPasSUser();
        if (org != null && appUser != null && pasSUser != null) {
            if (accessorg != null && accessorg.length > 0 && access_grade != null && access_grade.length > 0) {
                if (!TextUtils.isEmpty(org.company_tifOrgCode)) {
                    // Builds ",ALL,<org code>," and looks for ",entry," inside it, so an access
                    // list with "ALL" or the user's own org code matches. With code X1, entry X1
                    // matches and X10 does not.
                    String tempAccessOrg = ",ALL,";
                    tempAccessOrg += org.company_tifOrgCode + ",";
                    for (int i = 0; i < accessorg.length; i++) {
                        if (!TextUtils.isEmpty(accessorg[i]) && tempAccessOrg.contains("," + accessorg[i] + ",")) {
                            accessOrgFinded = true;
                            break;
                        }
                    }
                }
                // A teacher whose organization matches skips the grade check and gets true from
                // the last return.
                if (accessOrgFinded && !appUser.checkIsTeacher()) {
                    // Out-of-school organizations admit students only through an "all" grade
                    // entry, compared without regard to case.
                    if (org.org_bOutofSchool) {
                        for (int i = 0; i < access_grade.length; i++) {
                            if (!TextUtils.isEmpty(access_grade[i]) && access_grade[i].equalsIgnoreCase("all")) {
                                return true;
                            }
                        }
                    } else {
                        GradeList gradeList = null;
                        gradeList = mUnionGlobalData.getGradeList();
                        // In-school students match against ",ALL," plus their grade code; "ALL"
                        // here is case-sensitive, unlike the out-of-school check.
                        String tempGradeStr = ",";
                        tempGradeStr += "ALL,";
                        if (!TextUtils.isEmpty(pasSUser.classUserGradeCode)) {
                            tempGradeStr += pasSUser.classUserGradeCode + ",";
                        } else if (!TextUtils.isEmpty(pasSUser.classUserGrade) && gradeList != null) {
                            if (gradeList.mGradeList.size() > 0) {
                                for (int i = 0; i < gradeList.mGradeList.size(); i++) {
                                    if (gradeList.mGradeList.get(i).gradeName.contentEquals(pasSUser.classUserGrade)) {
                                        tempGradeStr += gradeList.mGradeList.get(i).objectName + ",";
                                        break;
                                    }
                                }
                            }
                        }
                        for (int i = 0; i < access_grade.length; i++) {
                            // With grade code G7 the string is ",ALL,G7,", so access_grade entry
                            // G7 or ALL admits the user.
                            if (!TextUtils.isEmpty(access_grade[i]) && tempGradeStr.contains("," + access_grade[i] + ",")) {
                                return true;
                            }
                        }
                    }
                    // A student whose grade is not admitted may not order.
                    return false;
                }
            }
        }
        // Reached when the org lookup found nothing, when globals or access lists are missing, or
        // when a teacher matched.
        return accessOrgFinded;
    }

    /**
     * Reports the cached flag only; checkIsOwn asks the server.
     */
    public boolean getIsOwn() {
        return isOwn.get();
    }

    /**
     * Sets or clears this course's ticket while holding the isOwn lock. A null ticket also drops a
     * checkTicket that held a ticket, so the next check creates a fresh one; a checkTicket without
     * a ticket keeps its offerings.
     */
    protected void setTicket(Ticket _ticket) {
        synchronized (isOwn) {
            if (_ticket == null) {
                mTicket = null;
                if (checkTicket != null && checkTicket.ticket != null) {
                    checkTicket = null;
                }
                isOwn.set(false);
            } else {
                mTicket = _ticket;
                isOwn.set(true);
            }
            if (category != null) {
                for (String s : category) {
                    // For a live room, ownership comes from the paired course related[0], so the
                    // same ticket is passed to that course's object when it is in
                    // relatedLiveCourseList.
                    if (s.equals(LiveCourse.CATEGORY_LIVEROOM)) {
                        if (relatedLiveCourseList != null && relatedLiveCourseList.length > 0) {
                            for (LiveCourse liveCourse : relatedLiveCourseList) {
                                if (liveCourse != null && liveCourse.courseid.equalsIgnoreCase(related[0])) {
                                    liveCourse.setTicket(_ticket);
                                    break;
                                }
                            }
                        }
                        break;
                    }
                }
            }
        }
    }

    /**
     * Returns the cached flag at once. Only when not yet owned does a worker ask the server; that
     * message carries the server result with what replaced by 0 if now owned, else 1. An already
     * owned course gets no message.
     */
    public boolean checkIsOwn(Handler wHandler) {
        if (!isOwn.get()) {
            AquaPaas.fixedThreadPool.execute(new MyRunnable(wHandler) {
                @Override
                public void run() {

                    Message msg = checkIsOwn(true).toMessage();
                    if (isOwn.get())
                        msg.what = 0;
                    else
                        msg.what = 1;
                    wHandler.sendMessage(msg);
                }
            });
        }
        return isOwn.get();
    }

    /**
     * Runs while holding the isOwn lock and does nothing once owned. A live room checks the ticket
     * of its paired course related[0]; every other course checks its own id. The returned XHResult
     * is the ticket check's, or a default one when no check ran.
     */
    private XHResult checkIsOwn(boolean bsyncget) {
        XHResult result = new XHResult();
        synchronized (isOwn) {
            if (!isOwn.get()) {
                ClassUser pasSUser = mUnionGlobalData.getPasSUser();
                boolean bHadCheck = false;
                if (category != null) {
                    for (String s : category) {
                        if (s.equals(LiveCourse.CATEGORY_LIVEROOM)) {
                            // A live room with no paired id is treated as owned without any server
                            // call.
                            if (related != null && related.length != 0 && !TextUtils.isEmpty(related[0])) {
                                if (pasSUser != null) {
                                    if (checkTicket == null)
                                        checkTicket = new CheckTicket(pasSUser, ORDER_ASSET_TYPE, related[0], false);
                                    result = checkTicket.check(null, true);
                                    if (result.isSuccess()) {
                                        if (checkTicket.ticket != null) {
                                            mTicket = checkTicket.ticket;
                                            isOwn.set(true);
                                        }
                                        if (relatedLiveCourseList != null && relatedLiveCourseList.length > 0) {
                                            for (LiveCourse liveCourse : relatedLiveCourseList) {
                                                if (liveCourse != null && liveCourse.courseid.equalsIgnoreCase(related[0])) {
                                                    // The paired course object shares this CheckTicket,
                                                    // and its ticket if any, so both objects agree on
                                                    // ownership.
                                                    liveCourse.checkTicket = checkTicket;
                                                    if (checkTicket.ticket != null)
                                                        liveCourse.setTicket(checkTicket.ticket);
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                }
                            } else {
                                isOwn.set(true);
                            }
                            bHadCheck = true;
                            break;
                        }
                    }
                }
                // Used for courses that are not live rooms, and only when a user is present.
                if (!bHadCheck && pasSUser != null) {
                    if (checkTicket == null)
                        checkTicket = new CheckTicket(pasSUser, ORDER_ASSET_TYPE, courseid, false);
                    result = checkTicket.check(null, true);
                    if (result.isSuccess() && checkTicket.ticket != null) {
                        mTicket = checkTicket.ticket;
                        isOwn.set(true);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Offerings from the last ticket check; null before any check or after setTicket(null) dropped
     * the check.
     */
    public Offering[] getOfferings() {
        synchronized (isOwn) {
            return checkTicket != null ? checkTicket.offerings : null;
        }
    }

    /**
     * Without a parsed course id there is no coupon list, and the handler gets 1 at once.
     */
    public void getMyCouponList(Handler wHandler) {
        if (couponList != null) {
            couponList.update(wHandler);
        } else {
            wHandler.sendEmptyMessage(1);
        }
    }

    /**
     * Returns null whenever the course is not owned, even if a ticket object is still held.
     */
    public Ticket getTicket() {
        Ticket result = null;
        if (isOwn.get())
            synchronized (isOwn) {
                result = mTicket;
            }
        return result;
    }

    /**
     * Returns false and sends nothing when there is no ticket. The worker reads the ticket again
     * under the lock, and reports success if it was cleared in the meantime.
     */
    public synchronized boolean validateTicket(Handler wHandler) {
        boolean result = false;
        if (mTicket != null) {
            result = true;
            AquaPaas.fixedThreadPool.execute(new MyRunnable(wHandler) {
                @Override
                public void run() {
                    XHResult _result = new XHResult();
                    synchronized (isOwn) {
                        if (mTicket != null) {
                            _result = mTicket.validateTicket(true);
                        } else {
                            _result.setIsSuccess(true);
                        }
                    }
                    wHandler.sendMessage(_result.toMessage());
                }
            });
        }
        return result;
    }

    /**
     * Records use of the ticket for one course hour. It returns false and sends nothing without a
     * ticket. The hour name defaults to the course name when title is empty.
     */
    public boolean useTicket(String coursehourID, String title, Handler wHandler) {
        boolean result = false;
        if (mTicket != null) {
            result = true;
            JSONObject obj = new JSONObject();
            try {
                obj.put("coursehourID", coursehourID);
                if (!TextUtils.isEmpty(title))
                    obj.put("name", title);
                else
                    obj.put("name", coursename);
                if (!TextUtils.isEmpty(courseid)) obj.put("courseID", courseid);
            } catch (JSONException e) {
                ConfigureLog4J.printStackTrace(e, Log);
            }
            AquaPaas.fixedThreadPool.execute(new MyRunnable(obj, wHandler) {
                @Override
                public void run() {
                    XHResult _result = new XHResult();
                    JSONObject _obj = (JSONObject) obj;
                    String _coursehourID = JSONUtils.getString(_obj, "coursehourID");
                    synchronized (isOwn) {
                        if (mTicket != null) {
                            boolean _bFindRecord = false;
                            try {
                                // Lists this ticket's interaction records first; an hour that
                                // already has a record is not used again, and the message then
                                // carries the successful list result.
                                InteractiveRecordList record = new InteractiveRecordList(mTicket);
                                _result = record.update();
                                if (_result.isSuccess()) {
                                    ArrayList<InteractiveRecord> _records = record.getList(null);
                                    for (InteractiveRecord _temp : _records) {
                                        if (_temp.coursehourID.contentEquals(_coursehourID)) {
                                            _bFindRecord = true;
                                            break;
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                ConfigureLog4J.printStackTrace(e, Log);
                            }

                            // The ticket is used only when the record list loaded and no record
                            // for this hour was found.
                            if (_result.isSuccess() && !_bFindRecord) {
                                _result = mTicket.useTicket(_obj, true);
                            }
                        }
                    }
                    wHandler.sendMessage(_result.toMessage());
                }
            });
        }
        return result;
    }

    /**
     * Fills the given list, or a new one, from couponList after clearing it; without a parsed
     * course id the list comes back empty.
     */
    public ArrayList<Coupon> getMyCouponList(ArrayList<Coupon> result) {
        if (result == null) result = new ArrayList<Coupon>();
        else result.clear();
        if (couponList != null) couponList.getList(result);
        return result;
    }

    /**
     * Starts a paid purchase: create the order, confirm it, then charge with the chosen method.
     * Returns false and sends nothing when already owned or when the offering, its id or the
     * method is missing.
     */
    public boolean charge(String pay_method, Offering offering, String coupon_id, JSONObject params, Handler wHandler) {
        boolean result = false;
        if (!isOwn.get() && offering != null && offering.offering_id != null && pay_method != null) {
            JSONObject obj = new JSONObject();
            try {
                obj.put("pay_method", pay_method);
                // The Offering object itself rides in the JSONObject and is cast back on the
                // worker.
                obj.put("offering", offering);
                obj.put("params", params);
                obj.putOpt("coupon_id", coupon_id);
            } catch (JSONException e) {
                ConfigureLog4J.printStackTrace(e, Log);
            }
            result = true;
            AquaPaas.fixedThreadPool.execute(new MyRunnable(obj, wHandler) {
                @Override
                public void run() {
                    XHResult _result = new XHResult();
                    // The message starts from a default result; it changes only when create and
                    // confirm both succeed and charge runs.
                    Message msg = _result.toMessage();
                    ClassUser pasSUser = mUnionGlobalData.getPasSUser();
                    if (pasSUser != null) {
                        JSONObject _obj = (JSONObject) obj;
                        String _pay_method = JSONUtils.getString(_obj, "pay_method");
                        Offering offering = (Offering) _obj.opt("offering");
                        JSONObject params = _obj.optJSONObject("params");
                        String coupun_id = JSONUtils.getString(_obj, "coupon_id");
                        // The new order replaces any earlier one, and checkOrderHasBeenPaid will
                        // poll this one. Charging does not mark ownership here.
                        order = new Order(pasSUser, ORDER_ASSET_TYPE, courseid, offering.offering_id, coupun_id);
                        if (order.create(true).isSuccess() && order.confirm(true).isSuccess()) {
                            Order.ChargeResult charge_result = order.charge(_pay_method, params, true);
                            _result = charge_result.xhResult;
                            msg = _result.toMessage();
                            if (_result.isSuccess()) {
                                // On success the whole ChargeResult goes to the caller in obj.
                                msg.obj = charge_result;
                            }
                        }
                    }
                    wHandler.sendMessage(msg);
                }
            });
        }
        return result;
    }

    /**
     * Buys a course whose first purchase option costs exactly 0. After create and confirm it
     * checks ownership with the server and authorizes the course when owned.
     */
    public boolean freePay(Offering offering, String coupon_id, Handler wHandler) {
        boolean result = false;
        if (!isOwn.get() && offering != null && offering.offering_id != null && offering.purchase_options != null &&
                offering.purchase_options[0] != null && offering.purchase_options[0].exe_price == 0.0f) {
            result = true;
            JSONObject obj = new JSONObject();
            try {
                obj.put("offering", offering);
                obj.putOpt("coupon_id", coupon_id);
            } catch (JSONException e) {
                ConfigureLog4J.printStackTrace(e, Log);
            }
            AquaPaas.fixedThreadPool.execute(new MyRunnable(obj, wHandler) {
                @Override
                public void run() {
                    ClassUser pasSUser = mUnionGlobalData.getPasSUser();
                    XHResult _result = new XHResult(false);
                    if (pasSUser != null) {
                        JSONObject _obj = (JSONObject) obj;
                        Offering offering = (Offering) _obj.opt("offering");
                        String coupon_id = JSONUtils.getString(_obj, "coupon_id");
                        order = new Order(pasSUser, ORDER_ASSET_TYPE, courseid, offering.offering_id, coupon_id);
                        _result = order.create(true);
                        if (_result.isSuccess()) {
                            _result = order.confirm(true);
                            if (_result.isSuccess()) {
                                _result = checkIsOwn(true);
                                synchronized (isOwn) {
                                    if (isOwn.get()) {
                                        authorizeCourse(true);
                                    }
                                }
                            }
                        }
                    }
                    // The reported success is just the ownership flag, so a failed step still
                    // reports success if the course was already owned.
                    _result.setIsSuccess(isOwn.get());
                    wHandler.sendMessage(_result.toMessage());
                }
            });
        }
        return result;
    }

    /**
     * Returns false and sends nothing when no order exists. Otherwise it reports success at once
     * if owned, or after finding a ticket on the refreshed order.
     */
    public boolean checkOrderHasBeenPaid(Handler wHandler) {
        boolean result = false;
        if (order != null) {
            result = true;
            AquaPaas.fixedThreadPool.execute(new MyRunnable(wHandler) {
                @Override
                public void run() {
                    XHResult _result = new XHResult(false);
                    if (isOwn.get()) {
                        _result.setIsSuccess(true);
                    } else {
                        if (order != null) {
                            _result = order.get(true);
                            if (_result.isSuccess()) {
                                // A successful fetch is not enough: the order counts as paid only
                                // when its first asset holds a first ticket with an id.
                                _result.setIsSuccess(false);
                                if (order.assets != null && order.assets.length > 0 && order.assets[0] != null && order.assets[0].tickets != null &&
                                        order.assets[0].tickets.length > 0 && order.assets[0].tickets[0] != null && order.assets[0].tickets[0].ticket_id != null) {
                                    // Authorizes first, then stores the ticket, which also sets
                                    // isOwn and passes the ticket to a paired course.
                                    authorizeCourse(true);
                                    setTicket(order.assets[0].tickets[0]);
                                    _result.setIsSuccess(true);
                                }
                            }
                        }
                    }
                    wHandler.sendMessage(_result.toMessage());
                }
            });
        }
        return result;
    }

    /**
     * For in-school courses, or when the organization is unknown, it makes sure the course topic
     * exists and saves a topicwork favourite that points to it. Then it authorizes the course for
     * the tif user. Returns the authorize result, or 0 when any global is missing.
     */
    public int authorizeCourse(boolean bsyncget) {
        int result = 0;
        UnionLogin unionLogin = mUnionGlobalData.getUnionLogin();
        aqua mAqua = mUnionGlobalData.getTifAqua();
        ClassUser classUser = mUnionGlobalData.getPasSUser();
        TifUser tifUser = mUnionGlobalData.getTifUser();
        if (unionLogin != null && mAqua != null && classUser != null && tifUser != null) {
            // A null organization, meaning details were never loaded, takes the in-school path.
            if (mOrganization == null || !mOrganization.org_bOutofSchool) {
                if (topic == null)
                    topic = new Topic(unionLogin, mAqua, MyDataTifDefaultValue.topicworkFolderPath + "course_" + courseid + "/", bsyncget);
                // The favourite is saved only when the topic has an objectID, and its result is
                // ignored.
                if (topic.objectID != null && topic.objectID.length() > 0) {
                    FavoriteItem item = new FavoriteItem(classUser);
                    item.type = "topicwork";
                    item.title = coursename;
                    item.metadata = new JSONObject();
                    try {
                        item.metadata.put("topicworkoid", topic.objectID);
                    } catch (JSONException e) {
                        ConfigureLog4J.printStackTrace(e, Log);
                    }
                    item._update(bsyncget);
                }
            }
            Course course = new Course(tifUser, courseid);
            result = course.authorizeCourse(true);
        }
        return result;
    }

    /**
     * Fetches a coupon by id on a worker and puts it in obj when what is 0. Without a user the
     * blank Message is sent as it is, with what 0 and obj null. Returns false for a null or empty
     * id.
     */
    public boolean getCoupon(String coupon_id, Handler wHandler) {
        boolean result = false;
        if (coupon_id != null && coupon_id.length() > 0) {
            result = true;
            AquaPaas.fixedThreadPool.execute(new MyRunnable(coupon_id, wHandler) {
                @Override
                public void run() {
                    ClassUser pasSUser = mUnionGlobalData.getPasSUser();
                    Message msg = new Message();
                    if (pasSUser != null) {
                        String _coupon_id = (String) obj;
                        Coupon coupon = new Coupon(pasSUser, _coupon_id);
                        coupon.get(true).toMessage(msg);
                        if (msg.what == 0) msg.obj = coupon;
                    }
                    wHandler.sendMessage(msg);
                }
            });
        }
        return result;
    }

    /**
     * Only an active, enabled, unused coupon of type free for this course id can be exchanged;
     * anything else returns false and sends nothing.
     */
    public boolean exchangeCoupon(Coupon coupon, Handler wHandler) {
        boolean result = false;
        if (coupon != null && coupon.active && coupon.enable && coupon.status.equals("unused") &&
                coupon.type.equals("free") && coupon.asset_id.equals(courseid)) {
            result = true;
            AquaPaas.fixedThreadPool.execute(new MyRunnable(coupon, wHandler) {
                @Override
                public void run() {
                    XHResult _result = ((Coupon) obj).exchange(true);
                    if (_result.isSuccess()) {
                        // As in freePay, ownership is checked again after the exchange, the course
                        // is authorized if owned, and success is reported as the ownership flag.
                        _result = checkIsOwn(true);
                        synchronized (isOwn) {
                            if (isOwn.get()) {
                                authorizeCourse(true);
                            }
                        }
                    }
                    _result.setIsSuccess(isOwn.get());
                    wHandler.sendMessage(_result.toMessage());
                }
            });
        }
        return result;
    }

    /**
     * Buffer reused by getThreeCourseHourList, so callers share one list object.
     */
    private ArrayList<CourseHour> threeCourseHourList;

    /**
     * Empties the reused hour list before the object is collected.
     */
    @Override
    protected void finalize() throws Throwable {
        if (threeCourseHourList != null) {
            threeCourseHourList.clear();
        }
        super.finalize();
    }

    /**
     * One timer and one reported id shared by every LiveCourse, so only one course is reported at
     * a time; both are guarded by locking the timer.
     */
    private static final MyTimer reportMessageTimer = new MyTimer("reportMessageTimer");
    private static String reportCourseID = null;

    /**
     * Cancels any earlier report and switches to this course. The task runs immediately and then
     * every 30000 ms, that is every 30 seconds, using this instance's global data.
     */
    public void reportEnterCourse() {
        MyTimer myTimer = reportMessageTimer;
        synchronized (myTimer) {
            if (!TextUtils.isEmpty(courseid)) {
                myTimer.cancel();
                reportCourseID = null;
                reportCourseID = courseid;
                myTimer.schedule(new MyRunnable() {
                                     @Override
                                     public void run() {
                                         synchronized (reportMessageTimer) {
                                             // An id cleared by reportLeaveCourse makes a task
                                             // that is still pending cancel the timer itself.
                                             if (TextUtils.isEmpty(reportCourseID)) {
                                                 reportMessageTimer.cancel();
                                             } else {
                                                 ConfigData config = mUnionGlobalData.getIecsUserConfigData();
                                                 User user = mUnionGlobalData.getPasSUser();
                                                 AppUser iecsAquaUser = mUnionGlobalData.getIecsAquaUser();
                                                 if (config != null && user != null && iecsAquaUser != null) {
                                                     JSONObject obj = new JSONObject();
                                                     try {
                                                         obj.put("type", "ETV");
                                                         obj.put("toExchange", config.channel_exchange);
                                                         obj.put("toRoutingKey", config.channel_routingKey);
                                                         obj.put("timestamp", "" + AquaPaas.currentTimeMillis());
                                                         JSONObject content = new JSONObject();
                                                         obj.put("content", content);
                                                         content.put("CMD", "reportChannel");
                                                         JSONObject contentParam = new JSONObject();
                                                         content.put("Param", contentParam);
                                                         JSONObject tempContent = new JSONObject();
                                                         tempContent.put("UserID", iecsAquaUser.Id);
                                                         contentParam.put("Reporter", tempContent);
                                                         tempContent = new JSONObject();
                                                         tempContent.put("Type", "mobile");
                                                         // The device id joins the product name, the model
                                                         // and the device id with underscores.
                                                         tempContent.put("DeviceID", Build.PRODUCT + "_" + Build.MODEL + "_" + DeviceUtils.getDeviceId(null));
                                                         contentParam.put("ReportDevice", tempContent);
                                                         tempContent = new JSONObject();
                                                         // ChannelCurrent marks the course being watched;
                                                         // reportLeaveCourse sends ChannelLeft with the same
                                                         // structure.
                                                         tempContent.put("ChannelID", reportCourseID);
                                                         contentParam.put("ChannelCurrent", tempContent);
                                                     } catch (JSONException e) {
                                                         ConfigureLog4J.printStackTrace(e, Log);
                                                     }
                                                     // Sent to the queue named in the user config,
                                                     // through the message exchange and routing key
                                                     // placed in the body.
                                                     user.sendSystemNotification(null, config.channel_queue, obj.toString(), true);
                                                 }
                                             }
                                         }
                                     }
                                 }
                        , 0, 30000);
            }
        }
    }

    /**
     * Stops the periodic report and sends one leave message, but only when this course is the one
     * being reported. The quick check outside the lock is repeated inside it, because another call
     * may change reportCourseID in between.
     */
    public void reportLeaveCourse() {
        if (!TextUtils.isEmpty(reportCourseID) && !TextUtils.isEmpty(courseid)) {
            MyTimer myTimer = reportMessageTimer;
            synchronized (myTimer) {
                if (!TextUtils.isEmpty(reportCourseID) && !TextUtils.isEmpty(courseid) && reportCourseID.equals(courseid)) {
                    myTimer.cancel();
                    reportCourseID = null;
                    ConfigData config = mUnionGlobalData.getIecsUserConfigData();
                    User user = mUnionGlobalData.getPasSUser();
                    AppUser iecsAquaUser = mUnionGlobalData.getIecsAquaUser();
                    if (config != null && user != null && iecsAquaUser != null) {
                        JSONObject obj = new JSONObject();
                        try {
                            obj.put("type", "ETV");
                            obj.put("toExchange", config.channel_exchange);
                            obj.put("toRoutingKey", config.channel_routingKey);
                            obj.put("timestamp", "" + AquaPaas.currentTimeMillis());
                            JSONObject content = new JSONObject();
                            obj.put("content", content);
                            content.put("CMD", "reportChannel");
                            JSONObject contentParam = new JSONObject();
                            content.put("Param", contentParam);
                            JSONObject tempContent = new JSONObject();
                            tempContent.put("UserID", iecsAquaUser.Id);
                            contentParam.put("Reporter", tempContent);
                            tempContent = new JSONObject();
                            tempContent.put("Type", "mobile");
                            tempContent.put("DeviceID", Build.PRODUCT + "_" + Build.MODEL + "_" + DeviceUtils.getDeviceId(null));
                            contentParam.put("ReportDevice", tempContent);
                            tempContent = new JSONObject();
                            tempContent.put("ChannelID", courseid);
                            contentParam.put("ChannelLeft", tempContent);
                        } catch (JSONException e) {
                            ConfigureLog4J.printStackTrace(e, Log);
                        }
                        user.sendSystemNotification(null, config.channel_queue, obj.toString(), null);
                    }

                }
            }
        }
    }
}
