/*
 * Loads course hours from the server on a background thread, sorts them by beginTime, marks
 * favorites and reports the result to a Handler. Callers then read the loaded hours as a flat list
 * or grouped by a day prefix. Each update call clears list, stamps updateTime and starts a thread.
 * The thread compares its own stamp with updateTime before the request and again under the list
 * lock afterwards, so only the newest request fills the list and sends a message. The list object
 * also serves as the lock shared by the fetch thread and both getters.
 */
package com.syterix.libtiftvformobile.data;

import android.os.Handler;
import android.os.Message;

import com.syterix.libtiftvformobile.data.aquapass.AquaPasSData;
import com.syterix.libtiftvformobile.data.aquapass.FavoriteCourseHour;
import com.syterix.mylibbase.TimeUtil;
import com.syterix.mylibbase.handler.WeakHandler;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;
import com.syterix.mylibxhr.xhr;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CourseHourList {
	private static Logger Log = Logger.getLogger(CourseHourList.class);
	
	public String startTime = null;
	public String endTime = null;
	public String courseID = null;
	/**
	 * Stamp of the latest update call; a fetch whose stamp differs has been superseded and is
	 * discarded.
	 */
	private long updateTime = 0;
	private ArrayList<CourseHour> list = new ArrayList<CourseHour>();
	/**
	 * uiList and uiDateList are reused: each getter call clears and refills the same object, so a
	 * list returned earlier changes on the next call.
	 */
	private ArrayList<CourseHour> uiList = new ArrayList<CourseHour>();
	
	/**
	 * One group of course hours that share the first ten characters of beginTime; that prefix is
	 * held in DateTime.
	 */
	public class DateCourseHourList
	{
		public String DateTime = null;
		public ArrayList<CourseHour> list = new ArrayList<CourseHour>();
		
		@Override
        protected void finalize() throws Throwable {
			list.clear();
	        super.finalize();
	    }
	}
	private ArrayList<DateCourseHourList> uiDateList = new ArrayList<CourseHourList.DateCourseHourList>();
	
	/**
	 * Fetches hours in a time range for the logged-in student. Until the thread finishes, the
	 * getters see an empty list.
	 */
	public synchronized void update(final String _startTime, final String _endTime, final Handler handler) {
		synchronized (list) {
			list.clear();
			startTime = _startTime;
			endTime = _endTime;
			updateTime = TimeUtil.currentTimeMillis();
			new Thread(new updateRunable(startTime, endTime, updateTime, handler)).start();
        }
    }
	/**
	 * Fetches the hours of one course; no start or end time is sent, so the range from an earlier
	 * call is not reused.
	 */
	public synchronized void update(final String _courseID, final Handler handler) {
		synchronized (list) {
			list.clear();
			courseID = _courseID;
			updateTime = TimeUtil.currentTimeMillis();
			new Thread(new updateRunable(courseID, updateTime, handler)).start();
        }
    }
	private class updateRunable implements Runnable {
		public String _startTime = null;
		public String _endTime = null;
		public String _courseID = null;
		public long _updateTime = 0;
		public WeakHandler wHandler = null;
		public updateRunable(String courseID, long updateTime,Handler handler) {
			_courseID = courseID;
			_updateTime = updateTime;
			wHandler = new WeakHandler(handler);
		}
		public updateRunable(String startTime, String endTime, long updateTime,Handler handler) {
			_startTime = startTime;
			_endTime = endTime;
			_updateTime = updateTime;
			wHandler = new WeakHandler(handler);
		}
		@Override
		public void run() {
			// Skips the request entirely when a newer update has already replaced this one.
			if (_updateTime == updateTime) {
				xhr.xhrParameter reqParam = new xhr.xhrParameter();
				reqParam.url = RequestAddress.getHttpServer() + "/rest/dojo/liveevent/coursehour/coursehours/wfes";
				reqParam.requestHeaders = RequestAddress.requestWFESHeaders();
				reqParam.method = "GET";
				reqParam.async = false;
				JSONObject tmpJson = new JSONObject();
				try {
					// A course code selects one course; without it, the query asks for all hours
					// of UserLoginLogout.userId.
					if (_courseID != null) {
						tmpJson.put("courseCode", _courseID);
					} else {
						tmpJson.put("studentID", UserLoginLogout.userId);
						tmpJson.put("needAllCourseHoursForStudent", "1");
					}
					if (_startTime != null) {
						tmpJson.put("beginTime", _startTime);
					}
					if (_endTime != null) {
						tmpJson.put("endTime", _endTime);
					}
					tmpJson.put("orderBy", "begin_time");
				} catch (JSONException e) {
					ConfigureLog4J.printStackTrace(e, Log);
				}
				reqParam.putData = tmpJson;
				xhr.xhrResponse response = xhr.requestToServer(reqParam);
				synchronized (list) {
					// Checked again after the blocking request, because a newer update may have
					// started while it ran; a stale result sends no message.
					if (_updateTime == updateTime) {
						list.clear();
						Message msg = new Message();
						// what is 0 on success, and 1 on a non-200 response, an empty body or a
						// parse error.
						msg.what = 1;
						if (response != null && response.code == HttpURLConnection.HTTP_OK && response.result != null
								&& response.result.length() > 0) {
							msg.what = 0;
							try {
								JSONObject obj = new JSONObject(response.result);
								if (obj.has("items") && obj.getJSONArray("items") != null) {
									JSONArray arry = obj.getJSONArray("items");
									for (int i = 0; i < arry.length(); i++) {
										list.add(new CourseHour(arry.getJSONObject(i)));
									}
									if(list.size()>0){
										// Sorting compares the beginTime strings, which also keeps
										// entries with the same ten-character prefix next to each
										// other for getDateCourseHourList.
										Collections.sort(list, new Comparator<CourseHour>() {
											@Override
											public int compare(CourseHour lhs, CourseHour rhs) {
												return lhs.beginTime.compareTo(rhs.beginTime);
											}
										});
									}
								}
							} catch (JSONException e) {
								msg.what = 1;
								ConfigureLog4J.printStackTrace(e, Log);
							}
						} else {
							msg.what = 1;
						}
						
						if(msg.what==0){
							// Each hour takes its favoriteCourseHourId from the first favorite
							// with the same courseHourID, and hours with no match get null. The
							// merge runs only when the favorite list is non-empty.
							if(AquaPasSData.courseHourFavoriteList != null){
								AquaPasSData.courseHourFavoriteList.get(true);
								if(AquaPasSData.courseHourFavoriteList.list.size()>0){
									for(int i=0;i<list.size();i++){
										CourseHour tmp = list.get(i);
										boolean found=false;
										for(int j=0;j<AquaPasSData.courseHourFavoriteList.list.size();j++){
											FavoriteCourseHour tmp1 = AquaPasSData.courseHourFavoriteList.list.get(j);
											if(tmp.courseHourID.compareTo(tmp1.courseHourID)==0){
												tmp.favoriteCourseHourId = tmp1.favoriteItemId;
												found = true;
												break;
											}
										}
										if(!found){
											tmp.favoriteCourseHourId = null;
										}
									}
								}
							}
							// The message carries a copy, so later clears of list do not affect
							// the receiver.
							msg.obj = new ArrayList<CourseHour>(list);
						}
						wHandler.sendMessge(msg);
					}
				}
			}
		}
	}
	
	public ArrayList<CourseHour> getList()
	{
		synchronized (list) {
			uiList.clear();
			uiList.addAll(list);
		}
		return uiList;
	}
	
	public ArrayList<DateCourseHourList> getDateCourseHourList()
	{
		synchronized (list) {
			uiDateList.clear();
			// Groups consecutive entries: a new group starts whenever beginTime does not begin
			// with the current group's prefix. With prefixes A, A, B the result is two groups
			// holding two entries and one entry. Each beginTime must have at least ten characters,
			// or substring throws.
			if (list.size() > 0) {
				 DateCourseHourList dateList = null;
				for (int i = 0; i < list.size(); i++) {
					if (dateList == null) {
						dateList = new DateCourseHourList();
						dateList.DateTime = list.get(i).beginTime.substring(0, 10);
						dateList.list.add(list.get(i));
					} else {
						if (list.get(i).beginTime.startsWith(dateList.DateTime)) {
							dateList.list.add(list.get(i));
						} else {
							uiDateList.add(dateList);
							dateList = new DateCourseHourList();
							dateList.DateTime = list.get(i).beginTime.substring(0, 10);
							dateList.list.add(list.get(i));
						}
					}

				}
				if (dateList != null) {
					uiDateList.add(dateList);
				}
			}
		}
		return uiDateList;
	}
	
	@Override
    protected void finalize() throws Throwable {
		list.clear();
        uiList.clear();
        uiDateList.clear();
        super.finalize();
    }
}
