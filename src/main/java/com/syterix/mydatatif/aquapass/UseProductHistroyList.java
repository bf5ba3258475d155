/*
 * Fetches the quota usage history of one product ticket within its validity window, then links
 * each record to a live course. update runs on the AquaPaas pool: it queries
 * ticket/tickethistorys, rebuilds and sorts list under its lock, then searches live courses by the
 * records' asset ids and attaches the matches. getList copies list for callers under the same
 * lock.
 */
package com.syterix.mydatatif.aquapass;

import android.os.Handler;
import android.text.TextUtils;

import com.syterix.mydatatif.UnionGlobalData;
import com.syterix.mylibaquapaas.AquaPaas;
import com.syterix.mylibaquapaas.User;
import com.syterix.mylibaquapaas.product.MyProduct;
import com.syterix.mylibbase.thread.MyRunnable;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;
import com.syterix.mylibxhr.XHResult;
import com.syterix.mylibxhr.xhr;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UseProductHistroyList {
	private static Logger Log = Logger.getLogger(UseProductHistroyList.class);

	private final ArrayList<UseProductHistroy> list = new ArrayList<UseProductHistroy>();

	private User mUser = null;
	private String start_time = null;
	private String end_time = null;
	private String ticket_id = null;

	private LiveCourseSearch mLiveCourseSearch = null;

	/**
	 * 配额历史
	 *
	 * @param unionId
	 */
	public UseProductHistroyList(UnionGlobalData unionId, MyProduct myProduct) {
		// The time window and ticket id are fixed at construction from the product, running from
		// effective_time to expire_time.
		mUser = myProduct.mUser;
		start_time = myProduct.effective_time;
		end_time = myProduct.expire_time;
		ticket_id = myProduct.ticket_id;
		mLiveCourseSearch = new LiveCourseSearch(unionId, mUser, null);
	}

	public void update(final Handler wHandler) {
		AquaPaas.fixedThreadPool.execute(new MyRunnable(wHandler) {
			@Override
			public void run() {
				// Starts as a failure, so a missing or logged-out user still sends a failure
				// message to the handler.
				XHResult ret = new XHResult(false);
				String productID = "";
				if (mUser != null && mUser.getIsLogin()) {
					JSONObject parameter = new JSONObject();
					try {
						parameter.put("start_time", start_time);
						parameter.put("end_time", end_time);
						parameter.put("ticket_id", ticket_id);

					} catch (JSONException e) {
						ConfigureLog4J.printStackTrace(e, Log);
					}
					xhr.xhrResponse res = mUser.getXhrResponse("GET", "ticket/tickethistorys", parameter, null, null, true);
					ret.setResponse(res);
					synchronized (list) {
						// Cleared before the response is checked, so a failed request leaves an
						// empty list.
						list.clear();
						if (ret.isResponseSuccess() && !TextUtils.isEmpty(res.result)) {
							try {
								JSONArray arr = new JSONArray(res.result);
								if (arr.length() > 0) {
									UseProductHistroy obj = null;
									for (int i = 0; i < arr.length(); i++) {
										obj = new UseProductHistroy(mUser, arr.getJSONObject(i));
										list.add(obj);
										productID += obj.asset_id + ",";
									}
								}
								// Success requires the body to parse; an empty JSON array still
								// counts as success.
								ret.setIsSuccess(true);
							} catch (JSONException e) {
								ConfigureLog4J.printStackTrace(e, Log);
							}
						}
						Collections.sort(list, new Comparator<UseProductHistroy>() {
							/*
							 * int compare(T o1, T o2) 返回一个基本类型的整型， 返回负数表示：o1 小于o2， 返回0 表示：o1和o2相等，
							 * 返回正数表示：o1大于o2。
							 */
							public int compare(UseProductHistroy o1, UseProductHistroy o2) {
								// 按创建时间倒序排列，无创建时间的排在后面
								if (!TextUtils.isEmpty(o1.createTime) && !TextUtils.isEmpty(o2.createTime)) {
									// compareTo orders the strings lexically, and swapping o1 and
									// o2 puts the larger createTime first.
									return o2.createTime.compareTo(o1.createTime);
								} else if (!TextUtils.isEmpty(o1.createTime)) {
									return -1;
								} else if (!TextUtils.isEmpty(o2.createTime)) {
									return 1;
								} else {
									return 0;
								}
							}
						});
					}
					if (!TextUtils.isEmpty(productID)) {
						productID = productID.substring(0, productID.length() - 1);
						// The asset ids of all records, for example a1,a2 once the trailing comma
						// is trimmed, become the course ids for a single search.
						mLiveCourseSearch.setCourseIds(productID);
						// ret is replaced by the course search result, so when records exist the
						// handler reports that search rather than the history request.
						ret = mLiveCourseSearch.getList(true);
						if (ret.isSuccess()) {
							if (mLiveCourseSearch.list.size() > 0) {
								synchronized (list) {
									for (UseProductHistroy _history : list) {
										// Each record takes the first course whose courseid equals
										// its asset_id; records with no match keep liveCourse
										// null.
										for (LiveCourse _liveCourse : mLiveCourseSearch.list) {
											if (!TextUtils.isEmpty(_liveCourse.courseid) && _liveCourse.courseid
													.contentEquals(_history.asset_id)) {
												_history.liveCourse = _liveCourse;
												break;
											}
										}
									}
								}
							}
						}
					}
				}
				wHandler.sendMessage(ret.toMessage());
			}
		});
	}

	public ArrayList<UseProductHistroy> getList(ArrayList<UseProductHistroy> arr) {
		synchronized (list) {
			// The caller's list is reused and cleared, and a null argument gets a new one; either
			// way the copy is made under the list lock.
			if (arr == null) {
				arr = new ArrayList<UseProductHistroy>();
			} else {
				arr.clear();
			}
			arr.addAll(list);
			return arr;
		}
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		list.clear();
	}
}
