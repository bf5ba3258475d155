/*
 * Keeps the current list of course hours for a user and fills it in one of three ways: by time
 * range, by course type and keyword, or as the started set. Results go back to callers as Android
 * Handler messages. The asynchronous methods pack their arguments into a JSONObject and queue a
 * MyRunnable on one static single-thread executor, so fetches from every instance run one after
 * another. Each fetch stamps category and medal settings on the new hours and marks favorites,
 * then swaps the result into list and uiList while holding the lock on list. getList and
 * getDateCourseHourList read list under that same lock.
 */
package com.syterix.mydatatif.wfestif;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.syterix.aqua.appobject.AppUser;
import com.syterix.aqua.aqua;
import com.syterix.aqua.aquaQuery;
import com.syterix.aqua.list.aquaObjectList;
import com.syterix.aqua.object.aquaObject;
import com.syterix.mydatatif.MyDataTifDefaultValue;
import com.syterix.mydatatif.UnionGlobalData;
import com.syterix.mydatatif.aquapass.FavoriteCourseHour;
import com.syterix.mydatatif.aquapass.FavoriteCourseHourList;
import com.syterix.mydatatif.aquatif.AquaCourseHour;
import com.syterix.mydatatopicwork.pictruebook.CourseHourHomeworks;
import com.syterix.mylibaquapaas.User;
import com.syterix.mylibaquapaas.edu.ClassUser;
import com.syterix.mylibbase.JSONUtils;
import com.syterix.mylibbase.handler.WeakHandler;
import com.syterix.mylibbase.thread.MyDefaultThreadFactory;
import com.syterix.mylibbase.thread.MyRunnable;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;
import com.syterix.mylibxhr.XHResult;
import com.syterix.mylibxhr.xhr;
import com.syterix.unionlogin.UnionLogin;
import com.syterix.wfestif.CourseHours;
import com.syterix.wfestif.TifUser;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The course hour class is passed to the super constructor along with the user and global data.
 */
public class CourseHourList extends CourseHours<CourseHour> {
	private static Logger Log = Logger.getLogger(CourseHourList.class);
	// 线程池，只支持1个线程进入
	private static final ExecutorService executor = Executors.newSingleThreadExecutor(new MyDefaultThreadFactory("WfesTifCourseHourList"));

	/**
	 * Mirror of list that is handed to result handlers and enriched with homework and
	 * learning-state data; replaced together with list under the lock on list.
	 */
	private final ArrayList<CourseHour> uiList = new ArrayList<CourseHour>();
	/**
	 * Holds the latest non-empty fetch and doubles as the lock object for list, uiList and
	 * uiDateList.
	 */
	private final ArrayList<CourseHour> list = new ArrayList<CourseHour>();
	private UnionGlobalData mUnionGlobalData = null;
	/**
	 * One group of course hours whose beginTime shares the same first ten characters, stored in
	 * DateTime.
	 */
	public class DateCourseHourList {
		@Override
		protected void finalize() throws Throwable {
			list.clear();
			super.finalize();
		}

		public String DateTime = null;
		public ArrayList<CourseHour> list = new ArrayList<CourseHour>();
	}

	/**
	 * Rebuilt on every getDateCourseHourList call, and that same instance is returned to each
	 * caller.
	 */
	private ArrayList<DateCourseHourList> uiDateList = new ArrayList<DateCourseHourList>();

	/**
	 * Copied onto every fetched course hour; also decides whether homework or teacher comments are
	 * loaded after a course-type fetch.
	 */
	private final String[] category;
	private int bshowMedal;

	public CourseHourList(final UnionGlobalData unionGlobalData, final TifUser user, final String[] category, int bshowMedal) {
		super(user, CourseHour.class, unionGlobalData);
		mUnionGlobalData = unionGlobalData;
		this.category = category;
		this.bshowMedal = bshowMedal;
	}

	/**
	 * 更新课程列表，按课程类型和时间区间筛选。三个条件都为空时不更新。
	 * 
	 * @param specialCourseType
	 *            课程类型
	 * @param starttime
	 *            区间开始时间
	 * @param endtime
	 *            区间结束时间
	 * @param handler
	 *            更新回调结果handler
	 */
	public synchronized void update(final String specialCourseType, final String starttime, final String endtime,
			final Handler handler) {
		if ((!TextUtils.isEmpty(specialCourseType)) || (!TextUtils.isEmpty(starttime))
				|| (!TextUtils.isEmpty(endtime))) {

			// Only non-empty values are put into para, so the runnable reads a missing key as
			// null.
			JSONObject para = new JSONObject();
			try {
				if (!TextUtils.isEmpty(specialCourseType)) {
					para.put("specialCourseType", specialCourseType);
				}
				if (!TextUtils.isEmpty(starttime)) {
					para.put("startTime", starttime);
				}
				if (!TextUtils.isEmpty(endtime)) {
					para.put("endTime", endtime);
				}
			} catch (JSONException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
			// The runnable runs later on the executor thread, so the synchronized keyword only
			// covers queuing it, not the fetch itself.
			executor.execute(new MyRunnable(para, handler) {

				@Override
				public void run() {
					JSONObject json = (JSONObject) obj;
					String specialCourseType = null;
					String starttime = null;
					String endtime = null;
					try {
						if (json.has("specialCourseType")) {
							specialCourseType = json.getString("specialCourseType");
						}
						if (json.has("startTime")) {
							starttime = json.getString("startTime");
						}
						if (json.has("endTime")) {
							endtime = json.getString("endTime");
						}
					} catch (JSONException e) {
						ConfigureLog4J.printStackTrace(e, Log);
					}
					// Category and medal settings are applied only when a category array is set or
					// bshowMedal is positive.
					ArrayList<CourseHour> templist = getListByTime(specialCourseType, starttime, endtime, true);
					if (null != templist && templist.size() > 0 && (null != category || bshowMedal > 0)) {
						CourseHour tempCourseHour = null;
						for (int i = 0; i < templist.size(); i++) {
							tempCourseHour = templist.get(i);
							tempCourseHour.category = category;
							tempCourseHour.setBshowMedal(bshowMedal);
						}
					}
					// Each fetched hour whose courseHourID equals a favorite's courseHourID gets
					// that favorite's favoriteItemId; the others are set to null. When the
					// favorite list is empty, no id is touched.
					if (null != templist && templist.size() > 0) {
						FavoriteCourseHourList cFavoriteCourseHourList = mUnionGlobalData
								.getCourseHourFavoriteList();
						if (null != cFavoriteCourseHourList) {
							cFavoriteCourseHourList
									.get(true);
							if (cFavoriteCourseHourList.list.size() > 0) {
								FavoriteCourseHour item = null;
								boolean isFavorite = false;
								for (int i = 0; i < templist.size(); i++) {
									isFavorite = false;
									CourseHour courseHour = templist.get(i);
									for (int j = 0; j < cFavoriteCourseHourList.list.size(); j++) {
										item = cFavoriteCourseHourList.list.get(j);
										if (courseHour.courseHourID.compareTo(item.courseHourID) == 0) {
											isFavorite = true;
											courseHour.favoriteCourseHourId = item.favoriteItemId;
											break;
										}
									}
									if (!isFavorite) {
										courseHour.favoriteCourseHourId = null;
									}
								}
							}
						}
					}
					final Message updateResult = new Message();
					// A null or empty fetch leaves list and uiList as they were, so the message
					// still carries the previous contents.
					if ((null != templist) && (templist.size() > 0)) {
						synchronized (list) {
							list.clear();
							list.addAll(templist);

							uiList.clear();
							uiList.addAll(list);
							// Only templist is emptied here; list and uiList keep their own
							// references to the CourseHour objects.
							templist.clear();
						}
					}
					// A copy of uiList is sent, so a later update does not change the list the receiver holds.
					synchronized (list) {
						updateResult.obj = new ArrayList<CourseHour>(uiList);
					}
					wHandler.sendMessage(updateResult);
				}
			});
		}
	}

	/**
	 * 更新正在上课的课程列表
	 * 
	 * @param handler
	 *            更新回调结果handler
	 */
	public synchronized void updateStartedCourseHourList(final Handler handler) {
		executor.execute(new MyRunnable(handler) {
			@Override
			public void run() {
				// The status string is passed to getStartedList exactly as written; the steps
				// after it match the time-range update.
				ArrayList<CourseHour> templist = getStartedList("1,3,4,5", true);
				if (null != templist && templist.size() > 0 && (null != category || bshowMedal > 0)) {
					CourseHour tempCourseHour = null;
					for (int i = 0; i < templist.size(); i++) {
						tempCourseHour = templist.get(i);
						tempCourseHour.category = category;
						tempCourseHour.setBshowMedal(bshowMedal);
					}
				}
				if (null != templist && templist.size() > 0) {
					FavoriteCourseHourList cFavoriteCourseHourList = mUnionGlobalData
							.getCourseHourFavoriteList();
					if (null != cFavoriteCourseHourList) {
						cFavoriteCourseHourList
								.get(true);
						if (cFavoriteCourseHourList.list.size() > 0) {
							FavoriteCourseHour item = null;
							boolean isFavorite = false;
							for (int i = 0; i < templist.size(); i++) {
								isFavorite = false;
								CourseHour courseHour = templist.get(i);
								for (int j = 0; j < cFavoriteCourseHourList.list.size(); j++) {
									item = cFavoriteCourseHourList.list.get(j);
									if (courseHour.courseHourID.compareTo(item.courseHourID) == 0) {
										isFavorite = true;
										courseHour.favoriteCourseHourId = item.favoriteItemId;
										break;
									}
								}
								if (!isFavorite) {
									courseHour.favoriteCourseHourId = null;
								}
							}
						}
					}
				}
				final Message updateResult = new Message();
				if ((null != templist) && (templist.size() > 0)) {
					synchronized (list) {
						list.clear();
						list.addAll(templist);
						uiList.clear();
						uiList.addAll(list);
						templist.clear();
					}
				}
				updateResult.obj = uiList;
				wHandler.sendMessage(updateResult);
			}
		});
	}

	/**
	 * Sends the ids of the given hours to the /userdata/<appKey>/ksstatus endpoint and writes each
	 * returned value into the matching hour's learningState. The result's isSuccess is true only
	 * when the response succeeds and its body parses as a JSON array. It stays false for a null or
	 * empty array, or for a user who is null or not logged in.
	 */
	public static XHResult getCourseHourLearningStatesInThread(User user, ArrayList<CourseHour> courseHourArray) {
		XHResult result = new XHResult(false);
		if ((null != courseHourArray) && (courseHourArray.size() > 0)) {
			if ((null != user) && (user.getIsLogin())) {
				xhr.xhrResponse response = null;
				JSONObject para_post = new JSONObject();
				JSONObject para_get = new JSONObject();
				try {
					String action = "get_keys_data";
					para_post.put("action", action);
					JSONArray keys = new JSONArray();
					// keys is added to para_post before it is filled; org.json keeps the array
					// reference, so the ids put afterwards are part of the posted body.
					para_post.put("keys", keys);
					for (CourseHour item : courseHourArray) {
						keys.put(item.courseHourID);
					}
					para_get.put("action", action);

				} catch (JSONException e) {
					ConfigureLog4J.printStackTrace(e, Log);
				}
				response = user.getXhrResponse("POST", "/userdata/" + user.mAquaPaas.appKey + "/ksstatus", para_get,
						para_post, null, true);
				result.setResponse(response);
				if (result.isResponseSuccess()) {
					try {
						JSONArray result_array = new JSONArray(response.result);
						if (result_array.length() > 0) {
							JSONObject entry = null;
							for (int i = 0; i < result_array.length(); i++) {
								entry = result_array.optJSONObject(i);
								// Entries with an empty key or empty value are skipped; for the
								// rest, only the first hour whose id matches the key, ignoring
								// case, is updated.
								if ((null != entry) && (!TextUtils.isEmpty(entry.optString("key")) && (!TextUtils.isEmpty(entry.optString("value"))))) {
									Iterator<CourseHour> iterator = courseHourArray.iterator();
									CourseHour tempCourseHour = null;
									while (iterator.hasNext()) {
										tempCourseHour = iterator.next();
										if (tempCourseHour.courseHourID.equalsIgnoreCase(entry.optString("key"))) {
											if (tempCourseHour.learningState == null) {
												tempCourseHour.newLearningState();
											}
											if (tempCourseHour.learningState != null) {
												tempCourseHour.learningState.getByValue(entry.optString("value"));
											}
											break;
										}
									}
								}
							}
						}
						result.setIsSuccess(true);
					} catch (JSONException e) {
						ConfigureLog4J.printStackTrace(e, Log);
					}
				}
			}
			// The passed array is always emptied when it was non-empty, whether or not the request
			// succeeded, so callers pass a copy to keep their own list intact.
			courseHourArray.clear();
		}
		return result;
	}

	/**
	 * 更新课程列表，按课程类型筛选
	 * 
	 * @param specialCourseType
	 *            课程类型
	 * @param searchKeyword
	 *            搜索关键字
	 * @param whandler
	 *            老师评语回调的handler
	 * @param bShowError
	 *            显示错误信息
	 * @return 取出列表成功
	 */
	public synchronized boolean update(String specialCourseType, String searchKeyword,WeakHandler whandler,
			boolean bShowError) {
		// A null handler is swapped for a new WeakHandler, so the teacher comment requests below
		// always receive a handler.
		WeakHandler uwhandler = whandler;
		if(null == uwhandler){
			uwhandler = new WeakHandler();
		}
		boolean bReturn = false;
		// The fetch runs on the calling thread; the Handler overload of update calls this method
		// from the executor.
		ArrayList<CourseHour> templist = getListByCourse(specialCourseType,searchKeyword, bShowError);
		if(null != templist && templist.size() > 0 && (null != category || bshowMedal > 0)){
			CourseHour tempCourseHour = null;
			for(int i=0;i<templist.size();i++){
				tempCourseHour = templist.get(i);
				tempCourseHour.category = category;
				tempCourseHour.setBshowMedal(bshowMedal);
			}
		}
		if(null != templist && templist.size() > 0){
			FavoriteCourseHourList cFavoriteCourseHourList = mUnionGlobalData.getCourseHourFavoriteList();
			if(null != cFavoriteCourseHourList){
				cFavoriteCourseHourList.get(true);
				if(cFavoriteCourseHourList.list.size() > 0){
					FavoriteCourseHour item = null;
					boolean isFavorite = false;
					for(int i=0;i<templist.size();i++){
						isFavorite = false;
						CourseHour courseHour = templist.get(i);
						for(int j=0;j<cFavoriteCourseHourList.list.size();j++){
							item = cFavoriteCourseHourList.list.get(j);
							if(courseHour.courseHourID.compareTo(item.courseHourID) == 0){
								isFavorite = true;
								courseHour.favoriteCourseHourId = item.favoriteItemId;
								break;
							}
						}
						if(!isFavorite){
							courseHour.favoriteCourseHourId = null;
						}
					}
				}
			}
		}
		if (null != templist && templist.size() > 0) {
			synchronized (list) {
				list.clear();
				list.addAll(templist);
				uiList.clear();
				uiList.addAll(list);
				templist.clear();
			}
			bReturn = true;
		}
		// Homework is loaded only after a successful fetch whose category contains the
		// "outofschool/liveroom_hexin" or "outofschool/listening_learning" entry, and only when
		// all four global objects are available.
		if ((bReturn) && (null != uiList) && (uiList.size() > 0) && (null != category) && (category.length > 0)) {
			boolean bNeedLoadHomework = false;
			for (String item : category) {
				if (item.contentEquals("outofschool/liveroom_hexin") || item.contentEquals("outofschool/listening_learning")) {
					bNeedLoadHomework = true;
					break;
				}
			}
			if (bNeedLoadHomework) {
				aqua tif_aqua = mUnionGlobalData.getTifAqua();
				AppUser iecsaquauser = mUnionGlobalData.getIecsAquaUser();
				UnionLogin thisUnionLogin = mUnionGlobalData.getUnionLogin();
				ClassUser paasUser = mUnionGlobalData.getPasSUser();
				if ((null != tif_aqua) && (null != iecsaquauser) && (null != thisUnionLogin) && (null != paasUser)) {
					aquaQuery homeworkquery = new aquaQuery("application/cdmi-container");
					homeworkquery.setMetadataNeedAllFields(AquaCourseHour.needFields);
					homeworkquery.setRootCondition(0, "parentURI", "==",
							MyDataTifDefaultValue.liveCourseRootPath + specialCourseType + "/");
					String condition = "";
					for (int i = 0; i < uiList.size(); i++) {
						condition += "," + uiList.get(i).courseHourID;
					}
					// The ids are joined with a leading comma that substring(1) removes; for ids a
					// and b the loop builds ",a,b" and the condition gets "a,b". uiList is
					// non-empty here, so the substring cannot fail.
					homeworkquery.setRootCondition(0, "objectName", "multi-", condition.substring(1));
					aquaObjectList homeworkobjectlist = new aquaObjectList(tif_aqua, homeworkquery) {
						@Override
						public aquaObject getObjectByJSONObject(JSONObject object) {
							return new AquaCourseHour(mUnionGlobalData, mAqua, object);
						}
					};
					homeworkobjectlist.setEachNumber(0);
					homeworkobjectlist.getOnline(true, 1);
					ArrayList<aquaObject> homeworkobject_array = homeworkobjectlist.getList();
					AquaCourseHour listitem = null;
					for (int i = 0; i < homeworkobject_array.size(); i++) {
						listitem = (AquaCourseHour) homeworkobject_array.get(i);
						for (int j = 0; j < uiList.size(); j++) {
							// Each homework object is matched to the first uiList hour with
							// exactly the same id; that hour receives its homework ids, trial flag
							// and a CourseHourHomeworks built from them.
							if (uiList.get(j).courseHourID.contentEquals(listitem.courseHourID)) {
								uiList.get(j).homeworkObjectIDs = listitem.homeworks;
								uiList.get(j).bontrial = listitem.bontrial;
								uiList.get(j).homeworks = new CourseHourHomeworks(thisUnionLogin, tif_aqua,
										iecsaquauser, listitem.homeworks, bshowMedal);
								if ((null != uiList.get(j).learningState)
										&& (!TextUtils.isEmpty(uiList.get(j).homeworkObjectIDs))) {
									// homeworkCount is the number of comma-separated ids; "x,y,z"
									// gives 3.
									uiList.get(j).learningState.homeworkCount = uiList.get(j).homeworkObjectIDs
											.split(",").length;
								}
								break;
							}
						}
					}
					homeworkobject_array.clear();
					// A copy is passed because getCourseHourLearningStatesInThread empties its
					// argument; the copy still points at the same CourseHour objects, so their
					// learning states are updated in place.
					getCourseHourLearningStatesInThread(paasUser, new ArrayList<CourseHour>(uiList));
				}
			}
		}
		// Teacher comments are requested only when the category contains
		// "outofschool/liveroom_xiaoban"; hours with a null teacherComment are skipped.
		if ((bReturn) && (null != uiList) && (uiList.size() > 0) && (null != category) && (category.length > 0)) {
			boolean bNeedLoadTeacherComments = false;
			for (String item : category) {
				if (item.contentEquals("outofschool/liveroom_xiaoban")) {
					bNeedLoadTeacherComments = true;
					break;
				}
			}
			if (bNeedLoadTeacherComments) {
				for (int i = 0; i < uiList.size(); i++) {
					if (null != uiList.get(i).teacherComment) {
						uiList.get(i).teacherComment.get(uwhandler.getHander());
					}
				}
			}
		}
		return bReturn;
	}

	/**
	 * 在线程中按课程类型和搜索关键字更新课程列表
	 * 
	 * @param specialCourseType
	 *            课程类型
	 * @param searchKeyword
	 *            搜索关键字
	 * @param handler
	 *            回调的handler
	 * @param subHandler
	 *            老师评语回调的handler
	 */
	public synchronized void update(String specialCourseType, String searchKeyword,Handler handler, final Handler subHandler) {
		// Nothing is queued and no message is sent when specialCourseType is empty.
		if (!TextUtils.isEmpty(specialCourseType)) {
			JSONObject para = new JSONObject();
			try {
				// The WeakHandler object is stored directly as a JSON value and read back with
				// json.get in the runnable.
				para.put("subHandler", new WeakHandler(subHandler));
				para.put("courseID", specialCourseType);
				para.put("searchKeyword", searchKeyword);
			} catch (JSONException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
			executor.execute(new MyRunnable(para, handler) {
				@Override
				public void run() {
					Message result = new Message(); 
					JSONObject json = (JSONObject) obj;
					try {
						String courseID = json.getString("courseID");
						WeakHandler whandle = (WeakHandler) json.get("subHandler");
						String searchKeyword = JSONUtils.getString(json, "searchKeyword");
						// what is 1 unless the synchronous update reports a successful fetch, in
						// which case what is 0 and obj is uiList.
						result.what = 1;
						if(update(courseID,searchKeyword, whandle, true)){
							result.what = 0;
							result.obj = uiList;
						}
					} catch (JSONException e) {
						ConfigureLog4J.printStackTrace(e, Log);
					}
					wHandler.sendMessage(result);
				}
			});
		}
	}
	
	/**
	 * Returns a new list filled under the lock, so callers can change it without touching list.
	 */
	public ArrayList<CourseHour> getList() {
		ArrayList<CourseHour> returnList = new ArrayList<CourseHour>();
		synchronized (list){
			returnList.addAll(list);
		}
		return returnList;
	}

	/**
	 * Groups consecutive hours by the first ten characters of beginTime, so a new group starts
	 * each time the prefix changes. For example, prefixes A, A, B, A give three groups: A with two
	 * hours, B, then A again. Every beginTime needs at least ten characters, or substring throws.
	 */
	public ArrayList<DateCourseHourList> getDateCourseHourList() {
		synchronized (list) {
			uiDateList.clear();

			if (list.size() > 0) {
				DateCourseHourList tempListItem = null;
				for (int i = 0; i < list.size(); i++) {
					if (tempListItem == null) {
						tempListItem = new DateCourseHourList();
						tempListItem.DateTime = list.get(i).beginTime.substring(0, 10);
						tempListItem.list.add(list.get(i));
					} else {
						if (list.get(i).beginTime.startsWith(tempListItem.DateTime)) {
							tempListItem.list.add(list.get(i));
						} else {
							uiDateList.add(tempListItem);
							tempListItem = new DateCourseHourList();
							tempListItem.DateTime = list.get(i).beginTime.substring(0, 10);
							tempListItem.list.add(list.get(i));
						}
					}
				}
				if (tempListItem != null) {
					uiDateList.add(tempListItem);
				}
			}
		}
		return uiDateList;

	}

	/**
	 * Empties all three lists before the superclass finalizer runs.
	 */
	@Override
	protected void finalize() throws Throwable {
		list.clear();
		uiList.clear();
		uiDateList.clear();
		super.finalize();
	}
}
