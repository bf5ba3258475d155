/*
 * Gathers live courses from four server searches (regular, periodical VIP, signup and xiaoban
 * rooms) into one shared list. Each course is tagged as in class when a started class hour matches
 * it, linked to a matching "livecourse" ticket, or, for regular courses without a related course,
 * marked as own. update() is the single loader: each of the three section *Update(Handler) methods
 * either replays a cached search result to the caller's handler or runs update() on the thread
 * pool, and update() posts each freshly fetched result to that section's WeakHandler. The get*List
 * methods copy and sort one section under the lock on list, while updateStatus() refreshes
 * in-class state, course metadata, online counts and signup inventory for courses already loaded.
 * update() and the private updateStatus() are both synchronized on the instance, so they never run
 * at the same time.
 */
package com.syterix.mydatatif.aquapass;

import android.os.Handler;
import android.text.TextUtils;

import com.syterix.aqua.aqua;
import com.syterix.aqua.aquaQuery;
import com.syterix.aqua.list.aquaObjectList;
import com.syterix.aqua.object.aquaObject;
import com.syterix.mydatatif.MyDataTifDefaultValue;
import com.syterix.mydatatif.UnionGlobalData;
import com.syterix.mydatatif.aquatif.AquaCourse;
import com.syterix.mydatatif.wfestif.CourseHour;
import com.syterix.mydatatif.wfestif.CourseHourList;
import com.syterix.mylibaquapaas.AquaPaas;
import com.syterix.mylibaquapaas.User;
import com.syterix.mylibaquapaas.inventory.Inventory;
import com.syterix.mylibaquapaas.multiapp.RealtimeStatisticsChannels;
import com.syterix.mylibaquapaas.transaction.Ticket;
import com.syterix.mylibaquapaas.transaction.TicketList;
import com.syterix.mylibbase.handler.WeakHandler;
import com.syterix.mylibbase.thread.MyRunnable;
import com.syterix.mylibpinyin.CompareUtils;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;
import com.syterix.mylibxhr.XHResult;
import com.syterix.mylibxhr.xhr;
import com.syterix.wfestif.TifUser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LiveCourseLianXiList {
	private static Logger Log = Logger.getLogger(LiveCourseLianXiList.class);
	private UnionGlobalData mUnionGlobalData = null;

	/**
	 * Each search is paired with a cached XHResult; a null or failed result makes update() fetch
	 * that search again, and a successful one is reused without another request.
	 */
	private LiveCourseSearch mLiveroomSearch = null;
	private XHResult mLiveroomSearchResult = null;
	private LiveCourseSearch mLiveroomVIPSearch = null;
	private XHResult mLiveroomVIPSearchResult = null;
	private LiveCourseSearch mLiveroomSignupSearch = null;
	private XHResult mLiveroomSignupSearchResult = null;
	private LiveCourseSearch mLiveroomXiaoBanSearch = null;
	private XHResult mLiveroomXiaoBanSearchResult = null;

	/**
	 * Tickets of asset type "livecourse"; update() matches their asset_id against course ids to
	 * attach tickets and fill mylist.
	 */
	private TicketList mTicketList = null;
	/** 登陆的直播课程 */
	private final ArrayList<LiveCourse> mylist = new ArrayList<LiveCourse>();
	/**
	 * Every course from every search, in load order; update() sets each course's id to its index
	 * here, and this list's monitor is the lock used for all reads and writes of course fields,
	 * including those in the per-search lists.
	 */
	private final ArrayList<LiveCourse> list = new ArrayList<LiveCourse>();

	/**
	 * Becomes true once update() adds at least one VIP course; nothing here resets it.
	 */
	public boolean hasLiveroomVIP = false;

	public LiveCourseLianXiList(UnionGlobalData unionGlobalData, User user) {
		mUnionGlobalData = unionGlobalData;
		// The four searches differ only in their path; each keeps its own list, which update()
		// reads after getList(true).
		mLiveroomSearch = new LiveCourseSearch(unionGlobalData, user, "outofschool/liveroom");
		mLiveroomVIPSearch = new LiveCourseSearch(unionGlobalData, user, "outofschool/liveroom_vip");
		mLiveroomSignupSearch = new LiveCourseSearch(unionGlobalData, user, "outofschool/liveroom_signup");
		mLiveroomXiaoBanSearch = new LiveCourseSearch(unionGlobalData, user, "outofschool/liveroom_xiaoban");
		mTicketList = new TicketList(user, "livecourse", null, null);
	}

	/**
	 * Registers handler for regular-course results. If a result is cached it is sent at once;
	 * otherwise update() runs on the thread pool and posts the result itself when it stores
	 * mLiveroomSearchResult, so the handler hears back either way.
	 */
	public void liveroomUpdate(Handler handler) {
		// Locking on the handler makes setting it and reading the cached result atomic with
		// respect to update(), which stores the result and sends it under the same lock.
		synchronized (mLiveroomHandler) {
			mLiveroomHandler.setHandler(handler);
			if (mLiveroomSearchResult != null) {
				mLiveroomHandler.sendMessage(mLiveroomSearchResult.toMessage());
			}
			else {
				AquaPaas.fixedThreadPool.execute(new MyRunnable() {
					@Override
					public void run() {
						update();
						// After loading, favourite flags are applied to the whole combined list,
						// not only to regular courses.
						FavoriteLiveCourseList favoriteList = mUnionGlobalData.getLivecourseFavoriteList();
						if (favoriteList != null) {
							favoriteList.setlivecourseListFavorite(list, true);
						}
					}
				});
			}
		}
	}

	/**
	 * 获取直播课程列表
	 */
	public ArrayList<LiveCourse> getLiveroomList(ArrayList<LiveCourse> List) {
		// A list passed in is emptied and reused, and the returned list is that same object; null
		// gets a fresh list.
		if (List == null) {
			List = new ArrayList<LiveCourse>();
		} else {
			List.clear();
		}
		// Locks on list rather than on the search, because update() writes course fields under
		// that lock.
		synchronized (list) {
			List.addAll(mLiveroomSearch.list);
			// Only the copy is sorted; the search's own list keeps its server order.
			Collections.sort(List, comparator);
			return List;
		}
	}

	/**
	 * Handler for regular-course results, set by liveroomUpdate and written to by update().
	 */
	private final WeakHandler mLiveroomHandler = new WeakHandler();

	// ----------------------vip--------------

	public void liveroomVIPUpdate(Handler handler) {
		// Same cached-or-load flow as liveroomUpdate, for VIP courses; the load runs the full
		// update(), which may also refetch other sections that failed.
		synchronized (mLiveroomVIPHandler) {
			mLiveroomVIPHandler.setHandler(handler);
			if (mLiveroomVIPSearchResult != null) {
				mLiveroomVIPHandler.sendMessage(mLiveroomVIPSearchResult.toMessage());
			}
			else {
				AquaPaas.fixedThreadPool.execute(new MyRunnable() {
					@Override
					public void run() {
						update();
						FavoriteLiveCourseList favoriteList = mUnionGlobalData.getLivecourseFavoriteList();
						if (favoriteList != null) {
							favoriteList.setlivecourseListFavorite(list, true);
						}
					}
				});
			}
		}
	}
	/**
	 * 获取期刊直播课程列表
	 */
	public ArrayList<LiveCourse> getLiveroomVIPList(ArrayList<LiveCourse> List) {
		if (List == null) {
			List = new ArrayList<LiveCourse>();
		} else {
			List.clear();
		}
		synchronized (list) {
			// Copies the VIP search's courses, sorted with the same name comparator as the regular
			// list.
			List.addAll(mLiveroomVIPSearch.list);
			Collections.sort(List, comparator);
			return List;
		}
	}


	/**
	 * Handler for VIP results, set by liveroomVIPUpdate and written to by update().
	 */
	private final WeakHandler mLiveroomVIPHandler = new WeakHandler();
	// ----------------------Signup--------------

	public void liveroomSignupUpdate(Handler handler) {
		// Signup counterpart of liveroomUpdate, with its own lock, cache and handler.
		synchronized (mLiveroomSignupHandler) {
			mLiveroomSignupHandler.setHandler(handler);
			if (mLiveroomSignupSearchResult != null) {
				mLiveroomSignupHandler.sendMessage(mLiveroomSignupSearchResult.toMessage());
			}
			else {
				AquaPaas.fixedThreadPool.execute(new MyRunnable() {
					@Override
					public void run() {
						update();
						FavoriteLiveCourseList favoriteList = mUnionGlobalData
								.getLivecourseFavoriteList();
						if (favoriteList != null) {
							favoriteList.setlivecourseListFavorite(list, true);
						}
					}
				});
			}
		}
	}

	/**
	 * 获取重大活动层的直播课程：报名
	 */
	public ArrayList<LiveCourse> getLiveroomSignupList(ArrayList<LiveCourse> List) {
		if (List == null) {
			List = new ArrayList<LiveCourse>();
		} else {
			List.clear();
		}
		synchronized (list) {
			// Signup courses get tickets in update() but never join mylist.
			List.addAll(mLiveroomSignupSearch.list);
			Collections.sort(List, comparator);
			return List;
		}
	}

	/**
	 * Handler for signup results, set by liveroomSignupUpdate and written to by update().
	 */
	private final WeakHandler mLiveroomSignupHandler = new WeakHandler();

	/**
	 * Skips any cache check and always queues update(); the handler receives its result, whose
	 * success means mylist holds at least one course.
	 */
	public void myLiveCourseUpdate(Handler handler) {
		AquaPaas.fixedThreadPool.execute(new MyRunnable(handler) {
			@Override
			public void run() {
				// The handler gets update()'s result before favourite flags are applied to list.
				wHandler.sendMessage(update().toMessage());
				FavoriteLiveCourseList favoriteList = mUnionGlobalData.getLivecourseFavoriteList();
				if (favoriteList != null) {
					favoriteList.setlivecourseListFavorite(list, true);
				}
			}
		});
	}

	/**
	 * 获取已登陆的直播课程列表
	 */
	public ArrayList<LiveCourse> getMyLiveCourselist(ArrayList<LiveCourse> List) {
		if (List == null) {
			List = new ArrayList<LiveCourse>();
		} else {
			List.clear();
		}
		synchronized (list) {
			// mylist holds only xiaoban courses with their own ticket and regular courses whose
			// first related course has a ticket.
			List.addAll(mylist);
			// Ordered by in-class state and ownership rather than by name.
			Collections.sort(List, inClassThenOwnComparator);
			return List;
		}
	}

	// 正在上课优先，其次自有课程
	private Comparator<LiveCourse> inClassThenOwnComparator = new Comparator<LiveCourse>() {
		@Override
		public int compare(LiveCourse lhs, LiveCourse rhs) {
			// Score is 100, plus 10 when in class, plus 1 when own; returning s2 - s1 puts higher
			// scores first. Example: in class but not own scores 110, own but not in class scores
			// 101, so compare gives 101 - 110 = -9 and the in-class course sorts first. Equal
			// scores return 0, and Collections.sort is stable, so such courses keep their relative
			// order.
			int s1 = 100;
			if (lhs.beHaveingClass) {
				s1 = s1 + 10;
			}
			if (lhs.getIsOwn()) {
				s1 = s1 + 1;
			}
			int s2 = 100;
			if (rhs.beHaveingClass) {
				s2 = s2 + 10;
			}
			if (rhs.getIsOwn()) {
				s2 = s2 + 1;
			}
			return s2 - s1;
		}
	};

	private Comparator<LiveCourse> comparator = new Comparator<LiveCourse>() {
		@Override
		public int compare(LiveCourse lhs, LiveCourse rhs) {
			// Key is "0" for an in-class course or "1" otherwise, followed by the name; a course
			// named X becomes "0X" in class and "1X" when not, so the state digit is compared
			// before any name character. An empty name leaves only the digit.
			String s1 = "";
			if (lhs.beHaveingClass) {
				s1 = s1 + "0";
			} else {
				s1 = s1 + "1";
			}
			// 名称的拼音
			if (!TextUtils.isEmpty(lhs.coursename)) {
				s1 = s1 + lhs.coursename;
			}
			String s2 = "";
			if (rhs.beHaveingClass) {
				s2 = s2 + "0";
			} else {
				s2 = s2 + "1";
			}
			// 名称的拼音
			if (!TextUtils.isEmpty(rhs.coursename)) {
				s2 = s2 + rhs.coursename;
			}
			// CompareUtils.chinaCompare orders the two keys; the inline comments say names compare
			// by their pinyin.
			return CompareUtils.chinaCompare(s1, s2);
		}
	};

	/**
	 * Loads each section whose cached result is missing or failed, in the order signup, xiaoban,
	 * regular, VIP, and tags each course as it is appended to list. Every fetched result is cached
	 * and, except for xiaoban, sent to its section handler. The returned object is the last result
	 * produced, with its success flag overwritten at the end.
	 */
	public synchronized XHResult update() {
		XHResult result = new XHResult();

		// When the three handler-backed sections are all cached as successful, nothing is fetched,
		// not even a failed xiaoban search, and only the mylist check at the end runs.
		if (mLiveroomSearchResult == null || !mLiveroomSearchResult.isSuccess()
				|| mLiveroomVIPSearchResult == null || !mLiveroomVIPSearchResult.isSuccess()
				|| mLiveroomSignupSearchResult == null || !mLiveroomSignupSearchResult.isSuccess()) {

			ArrayList<Ticket> ticketArrayList = new ArrayList<Ticket>();
			mTicketList.setAssetType("livecourse");
			// A failed ticket fetch leaves ticketArrayList empty, so no course gets a ticket or
			// enters mylist in this pass, but the searches still run.
			result = mTicketList.update();
			if (result.isSuccess()) {
				mTicketList.getList(ticketArrayList);
			}

			TifUser tifUser = mUnionGlobalData.getTifUser();
			ArrayList<CourseHour> startedCourseHourList = null;
			if (tifUser != null) {
				CourseHourList courseHourList = new CourseHourList(mUnionGlobalData, tifUser, null, 0);
				// Without a TifUser, startedCourseHourList stays null and no course is marked as
				// in class.
				startedCourseHourList = courseHourList.getStartedList("0,1,3,4,5", true);
			}

			// Each section is rechecked on its own, so one cached as successful is not fetched
			// again when another failed.
			if (mLiveroomSignupSearchResult == null || !mLiveroomSignupSearchResult.isSuccess()) {
				result = mLiveroomSignupSearch.getList(true);
				//需要授权的课程
				if (result.isSuccess()) {
					synchronized (list) {
						for (LiveCourse liveCourse : mLiveroomSignupSearch.list) {
							// id is the index the course is about to occupy in list; the first
							// three courses loaded get 0, 1 and 2.
							liveCourse.id = list.size();
							list.add(liveCourse);
							// The first started hour whose courseCode equals the course id marks
							// the course in class and records that hour.
							if (startedCourseHourList != null && startedCourseHourList.size() > 0) {
								for (CourseHour courseHour : startedCourseHourList) {
									if (courseHour != null && !TextUtils.isEmpty(courseHour.courseCode)) {
										if (courseHour.courseCode.contentEquals(liveCourse.courseid)) {
											liveCourse.beHaveingClass = true;
											liveCourse.currentCourseHour = courseHour;
											break;
										}
									}
								}
							}
							// Signup courses match tickets by their own course id, ignoring case.
							for (Ticket ticket : ticketArrayList) {
								if (liveCourse.courseid.equalsIgnoreCase(ticket.asset_id)) {
									liveCourse.setTicket(ticket);
									break;
								}
							}
						}
					}
				}
				// The result is stored and posted even on failure, so a failing section is fetched
				// again on the next update().
				synchronized (mLiveroomSignupHandler) {
					mLiveroomSignupSearchResult = result;
					mLiveroomSignupHandler.sendMessage(mLiveroomSignupSearchResult.toMessage());
				}
			}

			// Xiaoban has no handler; its result is only cached.
			if (mLiveroomXiaoBanSearchResult == null || !mLiveroomXiaoBanSearchResult.isSuccess()) {
				result = mLiveroomXiaoBanSearch.getList(true);
				//探索小班课程
				if (result.isSuccess()) {
					synchronized (list) {
						for (LiveCourse liveCourse: mLiveroomXiaoBanSearch.list) {
							liveCourse.id = list.size();
							list.add(liveCourse);
							if (startedCourseHourList != null && startedCourseHourList.size() > 0) {
								for (CourseHour courseHour : startedCourseHourList) {
									if (courseHour != null && !TextUtils.isEmpty(courseHour.courseCode)) {
										if (courseHour.courseCode.contentEquals(liveCourse.courseid)) {
											liveCourse.beHaveingClass = true;
											liveCourse.currentCourseHour = courseHour;
											break;
										}
									}
								}
							}
							for (Ticket ticket : ticketArrayList) {
								if (liveCourse.courseid.equalsIgnoreCase(ticket.asset_id)) {
									liveCourse.setTicket(ticket);
									// A xiaoban course enters mylist only when a ticket matches
									// its own id.
									mylist.add(liveCourse);
									break;
								}
							}
						}
					}
				}
				mLiveroomXiaoBanSearchResult = result;
			}

			if (mLiveroomSearchResult == null || !mLiveroomSearchResult.isSuccess()) {
				result = mLiveroomSearch.getList(true);
				//普通课程
				if (result.isSuccess()) {
					synchronized (list) {
						for (LiveCourse liveCourse : mLiveroomSearch.list) {
							liveCourse.id = list.size();
							list.add(liveCourse);
							if (startedCourseHourList != null && startedCourseHourList.size() > 0) {
								for (CourseHour courseHour : startedCourseHourList) {
									if (courseHour != null && !TextUtils.isEmpty(courseHour.courseCode)) {
										if (courseHour.courseCode.contentEquals(liveCourse.courseid)) {
											liveCourse.beHaveingClass = true;
											liveCourse.currentCourseHour = courseHour;
											break;
										}
									}
								}
							}
							// A regular course with no related ids, or an empty first one, counts
							// as own and is not matched to tickets; otherwise related[0] is looked
							// up among the tickets.
							if (liveCourse.related == null || liveCourse.related.length == 0 || TextUtils.isEmpty(liveCourse.related[0])) {//判断是否有关联课程，没有说明是自有课程
								liveCourse.isOwn.set(true);
							}
							else if (liveCourse.related != null && liveCourse.related.length > 0) {//有关联课程
								// Regular courses reach mylist through the ticket of their first
								// related course, not through their own id.
								for (Ticket ticket : ticketArrayList) {
									if (liveCourse.related[0].equalsIgnoreCase(ticket.asset_id)) {//判断授权列表中是否存在这门课
										liveCourse.setTicket(ticket);
										mylist.add(liveCourse);
										break;
									}
								}
							}
						}
					}
				}
				synchronized (mLiveroomHandler) {
					mLiveroomSearchResult = result;
					mLiveroomHandler.sendMessage(mLiveroomSearchResult.toMessage());
				}
			}


			//期刊直播课程
			if (mLiveroomVIPSearchResult == null || !mLiveroomVIPSearchResult.isSuccess()) {
				// VIP courses get in-class state only, with no ticket or mylist handling.
				result = mLiveroomVIPSearch.getList(true);
				if (result.isSuccess()) {
					synchronized (list) {
						for (LiveCourse liveCourse : mLiveroomVIPSearch.list) {
							liveCourse.id = list.size();
							list.add(liveCourse);
							// Set per VIP course added, so it stays false when the VIP search
							// succeeds with an empty list.
							hasLiveroomVIP = true;
							if (startedCourseHourList != null && startedCourseHourList.size() > 0) {
								for (CourseHour courseHour : startedCourseHourList) {
									if (courseHour != null && !TextUtils.isEmpty(courseHour.courseCode)) {
										if (courseHour.courseCode.contentEquals(liveCourse.courseid)) {
											liveCourse.beHaveingClass = true;
											liveCourse.currentCourseHour = courseHour;
											break;
										}
									}
								}
							}
						}
					}
				}
				synchronized (mLiveroomVIPHandler) {
					mLiveroomVIPSearchResult = result;
					mLiveroomVIPHandler.sendMessage(mLiveroomVIPSearchResult.toMessage());
				}
			}
		}

		// Success depends only on mylist: all searches succeeding with no matching tickets still
		// yields a failed result.
		if (mylist.size() > 0) {
			result.setIsSuccess(true);
		} else {
			result.setIsSuccess(false);
		}

		return result;
	}

	/**
	 * Refreshes courses already in list in four independent steps: in-class marks, missing
	 * AquaCourse metadata, online counts, and signup inventory. Each step is skipped when its
	 * user, course ids or signup result is unavailable.
	 */
	private synchronized void updateStatus() {
		TifUser tifUser = mUnionGlobalData.getTifUser();
		if(tifUser != null){
			CourseHourList courseHourList = new CourseHourList(mUnionGlobalData, tifUser, null, 0);
			ArrayList<CourseHour> startedCourseHourList = courseHourList.getStartedList("0,1,3,4,5", true);
			synchronized (list) {
				for (LiveCourse liveCourse : list) {
					// All marks are cleared first so a course whose class hour has ended loses its
					// mark; without a TifUser this whole step is skipped and old marks remain.
					liveCourse.beHaveingClass = false;
					liveCourse.currentCourseHour = null;
				}
				if (startedCourseHourList != null && startedCourseHourList.size() > 0) {
					for (CourseHour courseHour : startedCourseHourList) {
						if (courseHour != null && !TextUtils.isEmpty(courseHour.courseCode)) {
							for (LiveCourse liveCourse : list) {
								if (liveCourse != null) {
									if (courseHour.courseCode.contentEquals(liveCourse.courseid)) {
										liveCourse.beHaveingClass = true;
										liveCourse.currentCourseHour = courseHour;
										// Unlike update(), the loop runs per hour and marks only
										// the first course in list with that id; a later course
										// with the same id stays cleared.
										break;
									}
								}
							}
						}
					}
				}
			}
		}

		// Both strings are built as ",id1,id2"; the leading comma is stripped later, so ",A,B"
		// becomes "A,B".
		String lack_aquaCourse = "";
		String allCourseidList = "";
		synchronized (list) {
			if (list.size() > 0) {
				for (int i = 0; i < list.size(); i++) {
					if (!list.get(i).hasAquaCourse()) {
						lack_aquaCourse = lack_aquaCourse + "," + list.get(i).courseid;
					}
					allCourseidList = allCourseidList + "," + list.get(i).courseid;
				}
			}
		}
		if(!TextUtils.isEmpty(lack_aquaCourse)){
			lack_aquaCourse = lack_aquaCourse.substring(1);
			final aqua tifAqua = mUnionGlobalData.getTifAqua();
			if (tifAqua != null) {
				aquaQuery query = new aquaQuery("application/cdmi-container");
				String[] lack_aquaCourse_list = lack_aquaCourse.split(",");
				for (int i = 0; i < lack_aquaCourse_list.length; i++) {
					// Condition group i requires both the live-course root parent and an
					// objectName equal to the i-th missing id, giving one group per id.
					query.setRootCondition(i, "parentURI", "==", MyDataTifDefaultValue.liveCourseRootPath);
					query.setRootCondition(i, "objectName", "==", lack_aquaCourse_list[i]);
				}
				query.setMetadataNeedAllFields(AquaCourse.needFields);
				aquaObjectList aquaCourseList = new aquaObjectList(tifAqua, query) {
					@Override
					public aquaObject getObjectByJSONObject(JSONObject json) {
						return new AquaCourse(tifAqua, json, true);
					}
				};
				aquaCourseList.setEachNumber(0);
				XHResult downloadSearchListResut = aquaCourseList.getOnline(true, 1);
				if(downloadSearchListResut.isSuccess()){
					ArrayList<aquaObject> aquaCoursearrayList = aquaCourseList.getList();
					if(aquaCoursearrayList != null && aquaCoursearrayList.size() > 0){
						synchronized (list) {
							for (LiveCourse liveCourse : list) {
								if (!liveCourse.hasAquaCourse()) {
									for (aquaObject object : aquaCoursearrayList) {
										// Names are compared as courseid + "/", ignoring case, and
										// each course takes the first object that matches.
										if (object.objectName.equalsIgnoreCase(liveCourse.courseid + "/")) {
											liveCourse.setAquaCourse((AquaCourse) object);
											break;
										}
									}
								}
							}
						}
					}
				}
			}
		}

		if(!TextUtils.isEmpty(allCourseidList)){
			allCourseidList = allCourseidList.substring(1);
			User user = mUnionGlobalData.getPasSUser();
			if(user != null && user.getIsLogin()){
				// The comma-joined ids go to RealtimeStatisticsChannels; each returned channel's
				// online count is copied to the first course whose id equals its channel_id.
				RealtimeStatisticsChannels realtimeStatisticsChannels = new RealtimeStatisticsChannels(user, allCourseidList, null);
				realtimeStatisticsChannels.getList(true);
				if(realtimeStatisticsChannels.list.size() > 0){
					for (int i = 0; i < realtimeStatisticsChannels.list.size(); i++) {
						synchronized (list) {
							for (int j = 0; j < list.size(); j++) {
								if(realtimeStatisticsChannels.list.get(i).channel_id.contentEquals(list.get(j).courseid)){
									list.get(j).online = realtimeStatisticsChannels.list.get(i).online;
									break;
								}
							}
						}
					}
				}
			}
		}

		// Runs only after a successful signup load, since it reads mLiveroomSignupSearch.list.
		if(mLiveroomSignupSearchResult != null && mLiveroomSignupSearchResult.isSuccess()){
			String allowSignupCourseCodeList = "";//需授权课程
			synchronized (list) {
				for (int i = 0; i < mLiveroomSignupSearch.list.size(); i++) {
					// Only signup courses flagged need_check_inventory are queried.
					if(mLiveroomSignupSearch.list.get(i).need_check_inventory){
						allowSignupCourseCodeList = allowSignupCourseCodeList + "," + mLiveroomSignupSearch.list.get(i).courseid;
					}
				}
			}
			User user = mUnionGlobalData.getPasSUser();
			if (allowSignupCourseCodeList.length() > 0 && user != null && user.getIsLogin()) {
				JSONObject params = new JSONObject();
				try {
					params.put("asset_type", "livecourse");
					// substring(1) drops the leading comma from the joined ids.
					params.put("asset_id", allowSignupCourseCodeList.substring(1)); //课程编码
				} catch (Exception e) {
					ConfigureLog4J.printStackTrace(e, Log);
				}
				// Non-200 responses and null bodies leave inventory fields unchanged; a JSON error
				// partway through keeps the courses already updated.
				xhr.xhrResponse response_all = user.getXhrResponse("GET", "/inventory/inventorys", params, null, null,true);
				if (response_all != null && response_all.code == 200) {
					if (response_all.result != null) {
						try {
							JSONArray array = new JSONArray(response_all.result);
							synchronized (list) {
								for (int i = 0; i < array.length(); i++) {
									JSONObject json = array.getJSONObject(i);
									Inventory inventory = new Inventory(user, json);
									// Entries of another asset type or with an empty asset_id are
									// ignored; the first signup course with that id gets total and
									// current narrowed to int.
									if (inventory.asset_type != null && inventory.asset_type.contentEquals("livecourse") && !TextUtils.isEmpty(inventory.asset_id)) {
										for (int j = 0; j < mLiveroomSignupSearch.list.size(); j++) {
											if (mLiveroomSignupSearch.list.get(j).courseid.contentEquals(inventory.asset_id)) {
												mLiveroomSignupSearch.list.get(j).inventory_total = (int) inventory.total;
												mLiveroomSignupSearch.list.get(j).inventory_current = (int) inventory.current;
												break;
											}
										}
									}
								}
							}
						} catch (JSONException e) {
							ConfigureLog4J.printStackTrace(e, Log);
						}
					}
				}
			}
		}
	}

	/**
	 * Runs updateStatus() on the thread pool, then sends an empty message with what 0; it carries
	 * no result, so the receiver re-reads the lists.
	 */
	public void updateStatus(Handler handler) {
		AquaPaas.fixedThreadPool.execute(new MyRunnable(handler) {
			@Override
			public void run() {
				updateStatus();
				wHandler.sendEmptyMessage(0);
			}
		});
	}

	@Override
	protected void finalize() throws Throwable {
		// Both lists drop their course references when the object is finalized.
		list.clear();
		mylist.clear();
		super.finalize();
	}
}
