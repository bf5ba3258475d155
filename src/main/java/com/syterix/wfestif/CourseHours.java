/*
 * Fetches lists of class hours from the server and turns each JSON item into an instance of a
 * CourseHour subtype chosen by the caller. The three list methods differ only in endpoint and
 * query parameters. Each one parses the items array of a 200 response and builds every element
 * reflectively through T's (Object, TifUser, JSONObject) constructor, passing mObject and mUser.
 * The list is then sorted by beginTime. Null is returned when the request fails, the body is empty
 * or there are no items.
 */
package com.syterix.wfestif;

import android.text.TextUtils;

import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;
import com.syterix.mylibxhr.xhr;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CourseHours<T extends CourseHour> {
	private static Logger Log = Logger.getLogger(CourseHours.class);
	
	public TifUser mUser = null;
	/**
	 * Used to look up T's constructor at run time.
	 */
	public Class<T> mTClass = null;
	/**
	 * Passed unchanged as the first constructor argument of every created item; it may be null.
	 */
	private Object mObject = null;

	/**
	 * A null user or class leaves all fields null, after which every list method returns null.
	 */
	public CourseHours(TifUser user, Class<T> tClass,Object object) {
		if ((null != user) && (null != tClass)) {
			mObject = object;
			mUser = user;
			mTClass = tClass;
		}
	}
	
	/**
	 * An empty courseCode returns null without a request. The keyword is sent only when non-empty,
	 * and results are ordered by begin_time in the query and again locally.
	 */
	public ArrayList<T> getListByCourse(String courseCode, String searchKeyword, boolean bAsync){
		ArrayList<T> list = null;
		if ((null != mUser) && (null != mTClass) && !TextUtils.isEmpty(courseCode)) {
			JSONObject query = new JSONObject();
			try {
				query.put("courseCode", courseCode);
				if (!TextUtils.isEmpty(searchKeyword)) {
					query.put("searchKeyword", searchKeyword);
				}
				query.put("orderBy", "begin_time");
			} catch (JSONException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
			xhr.xhrResponse command = mUser.request("GET", "/rest/dojo/liveevent/coursehour/coursehours/wfes", null, query, null, bAsync);
			if (null != command) {
				if (200 == command.code) {
					if (!TextUtils.isEmpty(command.result)) {
						try {
							JSONObject data = new JSONObject(command.result);
							if (data.has("items") && !data.isNull("items")) {
								JSONArray items = data.getJSONArray("items");
								if (0 < items.length()) {
									// The list exists before any item is built. A failure in the
									// constructor lookup or in the loop therefore returns it
									// empty, or partly filled and unsorted, instead of null.
									list = new ArrayList<T>();
									// T needs a public constructor taking exactly (Object,
									// TifUser, JSONObject); getConstructor finds no other.
									Constructor<T> nConstructor = mTClass.getConstructor(Object.class,TifUser.class, JSONObject.class);
									for(int i = 0; i < items.length(); i++){
										list.add(nConstructor.newInstance(mObject,mUser,items.getJSONObject(i)));
									}
									sort(list);
								}
							}
						} catch (JSONException | InvocationTargetException | IllegalAccessException | InstantiationException | IllegalArgumentException | NoSuchMethodException e) {
							ConfigureLog4J.printStackTrace(e, Log);
						}
					}
				}
			}
		}
		return list;
	}
	
	/**
	 * Lists class hours that have started, filtered only by specialCourseType. That argument must
	 * be non-empty, or null is returned with no request.
	 */
	public ArrayList<T> getStartedList(String specialCourseType, boolean bAsync){
		ArrayList<T> list = null;
		if ((null != mUser) && (null != mTClass) && !TextUtils.isEmpty(specialCourseType)) {
			JSONObject query = new JSONObject();
			try {
				query.put("specialCourseType", specialCourseType);
			} catch (JSONException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
			xhr.xhrResponse command = mUser.request("GET", "/rest/dojo/liveevent/coursehour/startedcoursehours/wfes", null, query, null, bAsync);
			if (null != command) {
				if (200 == command.code) {
					if (!TextUtils.isEmpty(command.result)) {
						try {
							JSONObject data = new JSONObject(command.result);
							if (data.has("items") && !data.isNull("items")) {
								JSONArray items = data.getJSONArray("items");
								if (0 < items.length()) {
									// Same build-and-sort path as getListByCourse, so a mid-loop
									// failure again returns a partial, unsorted list.
									list = new ArrayList<T>();
									Constructor<T> nConstructor = mTClass.getConstructor(Object.class,TifUser.class, JSONObject.class);
									for(int i = 0; i < items.length(); i++){
										list.add(nConstructor.newInstance(mObject,mUser,items.getJSONObject(i)));
									}
									sort(list);
								}
							}
						} catch (JSONException | InvocationTargetException | IllegalAccessException | InstantiationException | IllegalArgumentException | NoSuchMethodException e) {
							ConfigureLog4J.printStackTrace(e, Log);
						}
					}
				}
			}
		}
		return list;
	}
	
	/**
	 * Fetches all class hours of the current user, optionally narrowed by type and time range, and
	 * no argument is required. The courseCode argument is sent under the specialCourseType key,
	 * and beginTime and endTime are passed through in whatever format the caller supplies.
	 */
	public ArrayList<T> getListByTime(String courseCode, String beginTime, String endTime, boolean bAsync){
		ArrayList<T> list = null;
		if ((null != mUser) && (null != mTClass)) {
			JSONObject query = new JSONObject();
			try {
				// studentID comes from mUser, so the query is always scoped to the signed-in user.
				query.put("studentID", mUser.userId);
				query.put("needAllCourseHoursForStudent", "1");
				if (!TextUtils.isEmpty(courseCode)) {
					query.put("specialCourseType", courseCode);
				}
				if (!TextUtils.isEmpty(beginTime)) {
					query.put("beginTime", beginTime);
				}
				if (!TextUtils.isEmpty(endTime)) {
					query.put("endTime", endTime);
				}
				query.put("orderBy", "begin_time");
			} catch (JSONException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
			xhr.xhrResponse command = mUser.request("GET", "/rest/dojo/liveevent/coursehour/coursehours/wfes", null, query, null, bAsync);
			if (null != command) {
				if (200 == command.code) {
					if (!TextUtils.isEmpty(command.result)) {
						try {
							JSONObject data = new JSONObject(command.result);
							if (data.has("items") && !data.isNull("items")) {
								JSONArray items = data.getJSONArray("items");
								if (0 < items.length()) {
									list = new ArrayList<T>();
									Constructor<T> nConstructor = mTClass.getConstructor(Object.class,TifUser.class, JSONObject.class);
									for(int i = 0; i < items.length(); i++){
										list.add(nConstructor.newInstance(mObject,mUser,items.getJSONObject(i)));
									}
									sort(list);
								}
							}
						} catch (JSONException | InvocationTargetException | IllegalAccessException | InstantiationException | IllegalArgumentException | NoSuchMethodException  e) {
							ConfigureLog4J.printStackTrace(e, Log);
						}
					}
				}
			}
		}
		return list;
	}
	
	/**
	 * Sorts in place in ascending order by beginTime's compareTo, and every element needs a
	 * non-null beginTime. Collections.sort is stable, so hours with equal beginTime keep the
	 * server's order.
	 */
	private void sort(ArrayList<T> list){
		Collections.sort(list, new Comparator<T>(){
		   @Override
		   public int compare(T courseHour1, T courseHour2){
			   return courseHour1.beginTime.compareTo(courseHour2.beginTime);
		   }
		});
	}
}
