/*
 * Holds process-wide course-hour state in static lists and runs the network calls that fill or
 * change it. A background fetch thread clears the lists, builds course hours from the server
 * reply, sorts the day list and sets isHaveData. The day and month lookups then read those lists.
 * Course assignment, student invitation, favorites and course-name lookup each send a request and
 * report to a caller's Handler through message codes, with 0 for success and nonzero for failure.
 * The assign and invite flows pass their arguments to worker threads through shared static fields,
 * so each call stores them before starting its thread.
 */
package com.syterix.libtiftvformobile.data;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.syterix.libtiftvformobile.TifDefaultValue;
import com.syterix.libtiftvformobile.data.aquapass.AquaPasSData;
import com.syterix.mylibbase.MyToast;
import com.syterix.mylibbase.TimeUtil;
import com.syterix.mylibbase.handler.WeakHandler;
import com.syterix.mylibbase.thread.MyThread;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;
import com.syterix.mylibxhr.xhr;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SimpleDateFormat")
public class GlobalData {

	private static Logger mLog = Logger.getLogger(GlobalData.class);
	/**
	 * Set through setStartCourseHourDrawHandler. Until then, sendDrawHandlerMessage drops its
	 * messages.
	 */
	public static WeakHandler mWeakDrawHandler;
	public static ArrayList<CourseHour> curCourseHourList = new ArrayList<CourseHour>();
	public static ArrayList<CourseHour> courseHourList = new ArrayList<CourseHour>();
	public static ArrayList<String> haveCourseHourDayList = new ArrayList<String>();
	public static boolean isHaveData = false;
	public static String messageCenterEndpoint = null;
	public static CourseHour currentCourseHour = null;

	public static void sendDrawHandlerMessage(long time) {
		Message msg = new Message();
		msg.what = 0;
		Bundle data = new Bundle();
		data.putLong("time", time);
		msg.setData(data);
		if (mWeakDrawHandler != null) {
			mWeakDrawHandler.sendMessge(msg);
		}
	}

	public static void setStartCourseHourDrawHandler(Handler handler) {
		// The wrapper is created once, and later calls only swap the Handler it forwards to.
		if (mWeakDrawHandler == null) {
			mWeakDrawHandler = new WeakHandler(handler);
		} else {
			mWeakDrawHandler.setHandler(handler);
		}
	}

	public static void clearData() {
		// Does nothing once isHaveData is true. The fetch thread resets the flag first so that its
		// call here actually empties the lists.
		if (!isHaveData) {
			synchronized (courseHourList) {
				for (int i = 0; i < courseHourList.size(); i++) {
					// Cancels each course hour's timer before the list drops the entry.
					if (courseHourList.get(i).myTimer != null) {
						courseHourList.get(i).myTimer.cancel();
					}
				}
				courseHourList.clear();
			}
			synchronized (curCourseHourList) {
				curCourseHourList.clear();
			}
			synchronized (haveCourseHourDayList) {
				haveCourseHourDayList.clear();
			}
		}
	}

	/**
	 * 获取指定月份有课的日列表
	 * 
	 * @param yyyymm
	 *            格式yyyy-MM
	 * @return
	 */
	public static ArrayList<String> getMonthHaveCourseHourDayList(String yyyymm) {
		ArrayList<String> retList = new ArrayList<String>();
		for (int i = 0; i < haveCourseHourDayList.size(); i++) {
			// Relies on the list being sorted ascending, as the fetch thread leaves it. yyyymm +
			// "-31" sorts at or above every day of that month, so the first later string ends the
			// scan. The prefix test then skips entries from earlier months that also sort below
			// the bound.
			if (haveCourseHourDayList.get(i).compareTo(yyyymm + "-31") <= 0) {
				if (haveCourseHourDayList.get(i).indexOf(yyyymm) == 0) {
					retList.add(haveCourseHourDayList.get(i));
				}
			} else {
				break;
			}
		}
		return retList;
	}

	/**
	 * 获取指定日的课时列表
	 * 
	 * @param yyyymmdd
	 *            格式yyyy-MM-dd
	 * @return
	 */
	public static ArrayList<CourseHour> getDayHaveCourseHourDayList(
			String yyyymmdd) {
		ArrayList<CourseHour> retList = new ArrayList<CourseHour>();
		for (int i = 0; i < courseHourList.size(); i++) {
			// Matches by prefix, so any beginTime that starts with the given yyyy-MM-dd string is
			// included. The whole list is scanned, with no reliance on order.
			if (courseHourList.get(i).beginTime.indexOf(yyyymmdd) == 0) {
				retList.add(courseHourList.get(i));
			}
		}
		return retList;
	}

	/**
	 * Assigned by the GlobalData constructor, which the self field below triggers during class
	 * initialization. This works only because this null initializer runs first in textual order.
	 */
	public static MyThread getCourseHourListThread = null;

	/**
	 * Requires getCourseHourListThread to be set, which loading the class does through self.
	 */
	public static void getCourseHourList(Handler handler) {
		getCourseHourListThread.start(handler);
	}

	public static final GlobalData self = new GlobalData();

	public GlobalData() {
		getCourseHourListThread = new MyThread(new MyThread.myRunable() {
			public void run(Message msg) {
				// Cleared first so that clearData below is not skipped, and so isHaveData reads
				// false while the request runs.
				isHaveData = false;
				xhr.xhrParameter reqParam = new xhr.xhrParameter();
				reqParam.url = RequestAddress.getHttpServer()
						+ "/rest/dojo/liveevent/coursehour/coursehours/wfes";
				reqParam.requestHeaders = RequestAddress.requestWFESHeaders();
				reqParam.method = "GET";
				// Runs the request synchronously on this worker thread, so the reply can be parsed
				// in line.
				reqParam.async = false;
				JSONObject tmpJson = new JSONObject();
				try {
					tmpJson.put("studentID", UserLoginLogout.userId);
					SimpleDateFormat format = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");
					// The query window runs from coursehoursCurrTimeBefore before the current time
					// to coursehoursCurrTimeAfter after it, in the yyyy-MM-dd HH:mm:ss format.
					tmpJson.put("beginTime",
							format.format(new Date(
									TimeUtil.currentTimeMillis()
											- TifDefaultValue.coursehoursCurrTimeBefore)));
					tmpJson.put("endTime",
							format.format(new Date(
									TimeUtil.currentTimeMillis()
											+ TifDefaultValue.coursehoursCurrTimeAfter)));
					tmpJson.put("needAllCourseHoursForStudent", "1");
					tmpJson.put("orderBy", "begin_time");
				} catch (JSONException e) {
					ConfigureLog4J.printStackTrace(e, mLog);
				}
				reqParam.putData = tmpJson;
				xhr.xhrResponse response = xhr.requestToServer(reqParam);
				if (response != null && response.code == 200
						&& response.result != null
						&& response.result.length() > 0) {
					try {
						JSONObject obj = new JSONObject(response.result);
						if (obj.has("items") && obj.getJSONArray("items") != null) {
							clearData();
							JSONArray arry = obj.getJSONArray("items");
							for (int i = 0; i < arry.length(); i++) {
								// The new object is not kept here, so anything it adds to the
								// shared lists comes from the CourseHour constructor itself.
								new CourseHour(arry.getJSONObject(i));
							}
							synchronized (haveCourseHourDayList) {
								// Sorted ascending so getMonthHaveCourseHourDayList can stop at
								// the first day past the requested month.
								Collections.sort(haveCourseHourDayList,
										new Comparator<String>() {
											public int compare(String lhs,
													String rhs) {
												return lhs.compareTo(rhs);
											}
										});
							}
							if (AquaPasSData.courseHourFavoriteList != null) {
								AquaPasSData.courseHourFavoriteList.get(true);
							}
						}
						// Set even when the reply has no items, in which case the lists from the
						// previous fetch stay as they were.
						isHaveData = true;
					} catch (JSONException e) {
						msg.what = 1;
						ConfigureLog4J.printStackTrace(e, mLog);
					}
				} else {
					// what = 1 tells the handler the fetch failed: no reply, a non-200 code or an
					// empty body.
					msg.what = 1;
				}
				// On any failure the lists are emptied, so no course hours from an earlier fetch
				// remain.
				if (!isHaveData) {
					clearData();
				}
			}
		});
	}

	// ************************** 收藏 **************************
	public static void addCourseCodeToFavorite(String courseCode, Handler handler) {
		// Nothing is sent without a handler and a non-empty code. The Handler is held weakly, so a
		// pending request does not keep it reachable.
		if (handler != null && courseCode != null && courseCode.length() > 0) {
			final WeakReference<Handler> weakHandler = new WeakReference<Handler>(
					handler);
			xhr.xhrParameter reqParam = new xhr.xhrParameter();
			try {
				reqParam.url = RequestAddress.getHttpServer()
						+ "/rest/dojo/liveevent/course/savefavoritecourse/wfes?courseCode="
						+ URLEncoder.encode(courseCode, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				ConfigureLog4J.printStackTrace(e, mLog);
			}
			reqParam.requestHeaders = RequestAddress.requestWFESHeaders();
			reqParam.method = "GET";
			reqParam.async = true;
			xhr.request req = new xhr.request(reqParam, new xhr.xhrCallBack() {
				public void load(xhr.xhrResponse response, xhr.request param) {
					// Message 0 means the server answered 200. Any other code, or the error
					// callback, sends 1.
					if (response != null && response.code == 200) {
						if (weakHandler != null && weakHandler.get() != null) {
							weakHandler.get().sendEmptyMessage(0);
						}
					} else {
						if (weakHandler != null && weakHandler.get() != null) {
							weakHandler.get().sendEmptyMessage(1);
						}
					}
				}

				public void error(xhr.xhrResponse response, xhr.request param) {
					if (weakHandler != null && weakHandler.get() != null) {
						weakHandler.get().sendEmptyMessage(1);
					}
				}
			});
			req.start();
		}
	}

	private static JSONObject paramJSONObject = null;
	private static ArrayList<Student> paramStudents = null;
	private static MyThread assignSingleCourseHourThread = new MyThread(
			new MyThread.myRunable() {
				@Override
				public void run(Message msg) {
					// Preset to 1 so that any exit without a course hour ID reports failure.
					// assignSingleCourseHourInThread sets 0 on success, and 2 here means the
					// course hour was created but inviting the students failed.
					msg.what = 1;
					if (paramJSONObject != null) {
						String courseHourID = assignSingleCourseHourInThread(
								paramJSONObject, msg);
						if (courseHourID != null && paramStudents != null
								&& paramStudents.size() > 0) {
							boolean ret = inviteStudentInThread(courseHourID,
									paramStudents);
							if (!ret) {
								msg.what = 2;
							}
						}
					}
				}

			});

	private static String assignSingleCourseHourInThread(JSONObject obj,
			Message msg) {
		String ret = null;
		if (msg != null) {
			msg.what = 1;
		}
		if (obj != null) {

			try {
				obj.put("@type", "singleCourseHourRequestModel");
				obj.put("@regionCode", UserLoginLogout.regionCode);
				obj.put("@organizationCode", UserLoginLogout.organizationCode);
				obj.put("@courseType", "3");
				obj.put("@authenticationType", "0");
				obj.put("@authenticationType", "0");
				obj.put("@sendNoticeType", "100");
			} catch (JSONException e) {
				ConfigureLog4J.printStackTrace(e, mLog);
			}

			xhr.xhrParameter reqParam = new xhr.xhrParameter();
			reqParam.url = RequestAddress.getHttpServer()
					+ "/rest/dojo/liveevent/coursehour/assignsinglecoursehour/wfes";
			reqParam.requestHeaders = RequestAddress.requestWFESHeaders();
			reqParam.method = "POST";
			reqParam.async = true;
			reqParam.connectTimeout = 10000;
			reqParam.readTimeout = 10000;
			reqParam.putData = obj;
			xhr.xhrResponse response = xhr.requestToServer(reqParam);
			if (response != null && response.code == 200
					&& response.result != null && response.result.length() > 0) {
				try {
					JSONObject responseJson = new JSONObject(response.result);
					if (responseJson.has("items") && !responseJson.isNull("items")) {
						JSONArray items = responseJson.getJSONArray("items");
						if (items.length() > 0) {
							JSONObject item = items.getJSONObject(0);
							if (item.has("@courseHourID")) {
								ret = item.getString("@courseHourID");
								if (msg != null) {
									msg.what = 0;
									Bundle data = msg.getData();
									if (data == null) {
										data = new Bundle();
										msg.setData(data);
									}
									data.putString("coursHourID", ret);
								}
							}
						}
					}
				} catch (JSONException e) {
					ConfigureLog4J.printStackTrace(e, mLog);
				}
			} else if (response != null
					&& (response.code >= 300 || response.code < 200)
					&& response.result != null && response.result.length() > 0) {
				try {
					JSONObject errorMsg = new JSONObject(response.result);
					if (errorMsg.has("items") && !errorMsg.isNull("items")) {
						JSONArray itemsJSONArray = errorMsg
								.getJSONArray("items");
						if (itemsJSONArray != null
								&& itemsJSONArray.length() > 0) {
							JSONObject item = itemsJSONArray.getJSONObject(0);
							if (item != null && item.has("errorMessage")) {
								MyToast.show(item.getString("errorMessage"), Toast.LENGTH_LONG);
							}
						}
					}
				} catch (JSONException e) {
					MyToast.show(response.result, Toast.LENGTH_LONG);
					ConfigureLog4J.printStackTrace(e, mLog);
				}
			}

		}
		return ret;
	}

	public static void assignSingleCourseHour(JSONObject obj,
			ArrayList<Student> students, Handler handler) {
		// The arguments travel through static fields. A second call made before the worker reads
		// them replaces the first call's values.
		if (obj != null) {
			paramJSONObject = obj;
			paramStudents = students;
			assignSingleCourseHourThread.start(handler);
		}
	}

	// **************************** 报名流程相关 ****************************
	private static String courseHourID = null;
	private static MyThread addStudentToCourseHourThread = new MyThread(
			new MyThread.myRunable() {
				public void run(Message msg) {
					// Read once into a local, so this run uses one ID even if
					// addStudentToCourseHour changes the field meanwhile.
					String courseHourIDTmp = courseHourID;
					if (courseHourIDTmp != null && paramStudents != null
							&& paramStudents.size() > 0) {
						boolean ret = inviteStudentInThread(courseHourIDTmp,
								paramStudents);
						if (!ret) {
							msg.what = 2;
						}
					}
				}

			});

	/**
	 * Wraps the students' JSON objects as META_STUDENT_LIST containing META_STUDENT with the
	 * array, then adds the course hour ID and request type. It posts the result and returns true
	 * only on a 200 reply. A null ID or an empty list returns false without any request.
	 */
	private static boolean inviteStudentInThread(String courseHourID,
			ArrayList<Student> students) {
		boolean ret = false;
		if (courseHourID != null && students != null && students.size() > 0) {
			JSONObject obj = new JSONObject();
			try {
				JSONArray array = new JSONArray();
				for (int i = 0; i < students.size(); i++) {
					array.put(students.get(i).jsonObject);
				}
				JSONObject studentList = new JSONObject();
				studentList.put(StudentGroup.META_STUDENT, array);

				obj.put(StudentGroup.META_STUDENT_LIST, studentList);

				obj.put("@courseHourID", courseHourID);
				obj.put("@type", "studentInviteRequestModel");
			} catch (JSONException e) {
				ConfigureLog4J.printStackTrace(e, mLog);
			}

			xhr.xhrParameter reqParam = new xhr.xhrParameter();
			reqParam.url = RequestAddress.getHttpServer()
					+ "/rest/dojo/liveevent/coursehour/invitestudent/wfes";
			reqParam.requestHeaders = RequestAddress.requestWFESHeaders();
			reqParam.method = "POST";
			reqParam.async = true;
			reqParam.connectTimeout = 10000;
			reqParam.readTimeout = 10000;
			reqParam.putData = obj;
			xhr.xhrResponse response = xhr.requestToServer(reqParam);
			if (response != null && response.code == 200) {
				ret = true;
			}
		}
		return ret;
	}

	public static void addStudentToCourseHour(String courseHourID,
			ArrayList<Student> originalList, ArrayList<Student> newList,
			Handler handler) {
		if (courseHourID != null) {
			GlobalData.courseHourID = courseHourID;
			if (paramStudents == null) {
				paramStudents = new ArrayList<Student>();
			}
			// A fresh list is used on each call, so students from an earlier call are not resent.
			paramStudents = new ArrayList<Student>();
			// With no original list, every new student is sent. Otherwise only students whose
			// mStudentID is absent from originalList are sent, so originals a, b and new b, c send
			// only c. A null or empty newList leaves the list empty, and the worker then sends
			// nothing.
			if (originalList == null && newList != null && newList.size() > 0) {
				paramStudents = newList;
			} else if (originalList != null && newList != null
					&& newList.size() > 0) {
				for (int i = 0; i < newList.size(); i++) {
					boolean find = false;
					for (int j = 0; j < originalList.size(); j++) {
						if (originalList.get(j).mStudentID
								.compareTo(newList.get(i).mStudentID) == 0) {
							find = true;
							break;
						}
					}
					if (!find) {
						paramStudents.add(newList.get(i));
					}
				}
			}
			// The worker shares paramStudents with the assign flow, so starting both at once lets
			// one overwrite the other's students.
			addStudentToCourseHourThread.start(handler);
		}
	}

	public static void getCourseNameByExternalCode(String externalCode,
			Handler handler) {
		if (handler != null && externalCode != null
				&& externalCode.length() > 0) {
			final WeakReference<Handler> weakHandler = new WeakReference<Handler>(
					handler);
			xhr.xhrParameter reqParam = new xhr.xhrParameter();
			reqParam.url = RequestAddress.getHttpServer()
					+ "/rest/dojo/liveevent/course/course/wfes";
			reqParam.requestHeaders = RequestAddress.requestWFESHeaders();
			reqParam.method = "GET";
			reqParam.async = true;
			JSONObject tmpJson = new JSONObject();
			try {
				tmpJson.put("externalCode", externalCode);
			} catch (JSONException e) {
				ConfigureLog4J.printStackTrace(e, mLog);
			}
			reqParam.putData = tmpJson;
			xhr.request req = new xhr.request(reqParam, new xhr.xhrCallBack() {
				public void load(xhr.xhrResponse response, xhr.request param) {
					boolean ret = false;
					if (response != null && response.code == 200
							&& response.result != null
							&& response.result.length() > 0) {
						try {
							JSONObject obj = new JSONObject(response.result);
							if (obj != null && obj.has("items")) {
								JSONArray items = obj.getJSONArray("items");
								// Success needs exactly one matching course. Zero or several
								// matches report 1, the same as a failed request.
								if (items != null && items.length() == 1) {
									JSONObject item = items.getJSONObject(0);
									// Both fields must be present before a reply is built. The
									// bundle carries them under the keys courseCode and
									// courseName.
									if (item != null && item.has("@courseCode")
											&& item.has("@courseName")) {
										Message msg = new Message();
										msg.what = 0;
										Bundle data = new Bundle();
										data.putString("courseCode",
												item.getString("@courseCode"));
										data.putString("courseName",
												item.getString("@courseName"));
										msg.setData(data);
										if (weakHandler != null
												&& weakHandler.get() != null) {
											weakHandler.get().sendMessage(msg);
										}
										ret = true;
									}
								}
							}
						} catch (JSONException e) {
							ConfigureLog4J.printStackTrace(e, mLog);
						}
					}
					// ret stays false on a bad code, an empty body, a parse error or a missing
					// field. In every one of these cases the handler gets a single 1, so each load
					// sends exactly one reply.
					if (!ret) {
						if (weakHandler != null && weakHandler.get() != null) {
							weakHandler.get().sendEmptyMessage(1);
						}
					}
				}

				public void error(xhr.xhrResponse response, xhr.request param) {
					if (weakHandler != null && weakHandler.get() != null) {
						weakHandler.get().sendEmptyMessage(1);
					}
				}
			});
			req.start();
		}
	}

}
