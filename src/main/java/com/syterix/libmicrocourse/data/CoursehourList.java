/*
 * Fetches microcourse records page by page from a search service and keeps them in one growing
 * list. getListOnline with filters resets paging and clears the list before starting the worker
 * thread, while the one-argument form loads the next page with the current filters. The worker
 * builds the URL, appends the parsed Coursehour entries, derives pageCount from a total-count
 * header and sets the message's what and obj. All list and paging state is guarded by the monitor
 * on list.
 */
package com.syterix.libmicrocourse.data;

import android.os.Handler;
import android.os.Message;

import com.syterix.libmicrocourse.InitMicroCourse;
import com.syterix.libmicrocourse.MicroCourseDefaultValue;
import com.syterix.mylibbase.thread.MyThread;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;
import com.syterix.mylibxhr.xhr;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微课列表数据封装
 */
public class CoursehourList {
	private static Logger Log = Logger.getLogger(CoursehourList.class);
	private ArrayList<Coursehour> list = new ArrayList<Coursehour>(); //原始数据列表
	private ArrayList<Coursehour> uiList = new ArrayList<Coursehour>(); //UI显示数据列表
	
	//查询条件
	public String searchTxt = null;
	public String grade = null;
	public String course = null;
	
	/**
	 * 每页显示数量
	 */
	public int pageSize = 12;
	/**
	 * The 1-based number of the last loaded page, where 0 means nothing is loaded yet; pageCount
	 * stays 0 until a response reports a total.
	 */
	public int currentPage = 0;
	public int pageCount = 0;
	
	/**
	 * 获取微课列表
	 * @param _searchTxt
	 * @param _grade
	 * @param _course
	 * @param handler
	 */
	public void getListOnline(String _searchTxt, String _grade,
			String _course, Handler handler) {
		// Resetting under the list lock keeps this from interleaving with a page being appended by
		// the worker.
		synchronized (list) {
			searchTxt = _searchTxt;
			grade = _grade;
			course = _course;
			currentPage = 0;
			pageCount = 0;
			list.clear();
		}
		getListThread.start(handler);
	}

	/**
	 * 获取微课列表
	 * @param handler
	 */
	public void getListOnline(Handler handler) {
		// Continues from currentPage using the filters stored by the last filtered call.
		getListThread.start(handler);
	}

	/**
	 * 获取网络数据线程
	 */
	private MyThread getListThread = new MyThread(new MyThread.myRunable() {
		@Override
		public void run(Message msg) {
			boolean ret = false;
			// The range is inclusive; with pageSize 12, page 2 requests start=12&end=23.
			synchronized (list) {
				// The page advances before the request and is stepped back if the request fails.
				currentPage++;
				//拼接获取微课列表URL
				String URL = "http://"
						+ MicroCourseDefaultValue.aquaPaaSIP
						+ MicroCourseDefaultValue.aquaBOSearch
						+ "?start="
						+ ((currentPage - 1) * pageSize)
						+ "&end="
						+ ((currentPage * pageSize) - 1);
				// Empty search text is left out, but grade and course are added whenever they are
				// non-null, even when empty, each with an "in" operator.
				if ((searchTxt != null) && (searchTxt.length() > 0)) {
					try {
						URL += "&m_search=" + URLEncoder.encode(searchTxt, "UTF-8");
					} catch (UnsupportedEncodingException e1) {
						ConfigureLog4J.printStackTrace(e1, Log);
					}
				}
				if (grade != null) {
					try {
						URL += "&grade=" + URLEncoder.encode(grade, "UTF-8")
								+ "&grade_op=in";
					} catch (UnsupportedEncodingException e1) {
						ConfigureLog4J.printStackTrace(e1, Log);
					}
				}
				if (course != null) {
					try {
						URL += "&course=" + URLEncoder.encode(course, "UTF-8")
								+ "&course_op=in";
					} catch (UnsupportedEncodingException e1) {
						ConfigureLog4J.printStackTrace(e1, Log);
					}
				}
				try {
					// accessorg is always sent as "ALL", followed by the encoded sub-organization
					// code when one is set.
					if (InitMicroCourse.subOrganizationcode != null
							&& InitMicroCourse.subOrganizationcode.length() > 0) {
						URL += "&accessorg=ALL"
								+ ","
								+ URLEncoder.encode(
										InitMicroCourse.subOrganizationcode,
										"UTF-8") + "&accessorg_op=in";
					} else {
						URL += "&accessorg=ALL" + "&accessorg_op=in";
					}
				} catch (UnsupportedEncodingException e1) {
					ConfigureLog4J.printStackTrace(e1, Log);
				}
				xhr.xhrParameter param = new xhr.xhrParameter();
				param.url = URL;
				// header参数
				ArrayList<Map<String, String>> requestHeaders = new ArrayList<Map<String, String>>();
				Map<String, String> tmpMap = new HashMap<String, String>();
				tmpMap.put("field", "Accept");
				tmpMap.put("value", "application/json");
				requestHeaders.add(tmpMap);
				Map<String, String> tmpMap1 = new HashMap<String, String>();
				tmpMap1.put("field", "User-Agent");
				tmpMap1.put("value", "android mobile request");
				requestHeaders.add(tmpMap1);
				param.requestHeaders = requestHeaders;
				param.method = "GET";
				// The request is synchronous, so the response is ready on the next line while the
				// lock is still held.
				param.async = false;
				param.saveType = 0;
				xhr.xhrResponse response = xhr.requestToServer(param);
				// Any status outside 200–299 leaves the list unchanged and rolls the page back so
				// the next call asks for the same range.
				if ((response.code < 200) || (response.code >= 300)) {
					// 获取失败
					currentPage--;
				} else {
					ret = true;
					try {
						// Entries are appended rather than replaced, so list holds every page
						// loaded since the last reset.
						JSONObject obj = new JSONObject(response.result);
						if ((obj != null)
								&& obj.has("list_of_properties")) {
							JSONArray array = obj
									.getJSONArray("list_of_properties");
							if ((array != null) && (array.length() > 0)) {
								for (int i = 0; i < array.length(); i++) {
									list.add(new Coursehour(array
											.getJSONObject(i)));
								}
							}
						}
						// pageCount is rounded up from the total; for example, a total of 25 with
						// pageSize 12 gives 2 + 1 = 3. A missing header leaves it at 0, which
						// reports the last page.
						pageCount = 0;
						if (response.headerFields != null) {
							Log.info(response.headerFields.toString());
							if (response.headerFields
									.containsKey("x-aqua-total-count")) {
								List<String> tmp = response.headerFields
										.get("x-aqua-total-count");
								if (tmp != null && tmp.size() > 0) {
									int Count = Integer.parseInt(tmp.get(0));
									if (Count > 0) {
										pageCount = ((Count / pageSize) + (((Count
												% pageSize) > 0) ? 1 : 0));
									}
								}
							}
						}
					} catch (JSONException e) {
						ConfigureLog4J.printStackTrace(e, Log);
					}
				}
			}
			// what is 2 on failure; on success obj holds a snapshot, and what is 1 when no further
			// page exists and 0 otherwise.
			if (ret == false) {
				msg.what = 2;
			} else {
				msg.obj = getUIList();
				// For example, with 3 pages, loading page 3 gives what 1.
				if (pageCount <= currentPage) {
					msg.what = 1;
				} else {
					msg.what = 0;
				}
			}
		}
	});

	/**
	 * 获取UI显示列表
	 * @return ArrayList<Coursehour>
	 */
	public ArrayList<Coursehour> getUIList() {
		// The snapshot is copied under the list lock. Each call builds a new uiList instance, so a
		// list returned earlier does not change.
		synchronized (list) {
			uiList = new ArrayList<Coursehour>(list);
		}
		return uiList;
	}

	@Override
	protected void finalize() throws Throwable {
		if (list != null) {
			list.clear();
		}
		if (uiList != null) {
			uiList.clear();
		}
		super.finalize();
	}
}
