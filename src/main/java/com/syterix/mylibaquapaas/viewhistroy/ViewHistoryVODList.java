/*
 * Fetches the logged-in user's viewing history for an optional date range, then looks up each
 * entry's asset document with a second search request and merges it into the matching HistoryVOD.
 * update(Handler) runs the whole fetch on the shared thread pool and posts the resulting XHResult
 * as a message. The parsed entries live in one list whose monitor guards every rebuild and read.
 * getList hands callers a copy rather than the list itself.
 */
package com.syterix.mylibaquapaas.viewhistroy;

import android.os.Handler;
import android.text.TextUtils;

import com.syterix.mylibaquapaas.AquaPaas;
import com.syterix.mylibaquapaas.User;
import com.syterix.mylibbase.JSONUtils;
import com.syterix.mylibbase.thread.MyRunnable;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;
import com.syterix.mylibxhr.XHResult;
import com.syterix.mylibxhr.xhr;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewHistoryVODList {
	private static Logger Log = Logger.getLogger(ViewHistoryVODList.class);
	private User mUser = null;
	/**
	 * A value of 0 or below means no bound; only positive millisecond times are sent.
	 */
	private long start_date = -1;
	private long end_date = -1;
	private final ArrayList<HistoryVOD> list = new ArrayList<HistoryVOD>();

	public ViewHistoryVODList(User u, long sDate, long eDate) {
		mUser = u;
		start_date = sDate;
		end_date = eDate;
	}

	public void update(Handler handle) {
		AquaPaas.fixedThreadPool.execute(new MyRunnable(handle) {
			@Override
			public void run() {
				// The background refresh always bypasses the cache.
				wHandler.sendMessage(ViewHistoryVODList.this.update(true).toMessage());
			}
		});
	}

	private XHResult update(boolean noCache) {
		XHResult result = new XHResult(false);
		// If the user is not logged in, no request is made and the list is left as it was.
		if (mUser.getIsLogin()) {
			// Formats in the device's default time zone, so an instant near midnight can fall on a
			// different day than the server expects.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			JSONObject params = new JSONObject();
			try {
				if (start_date > 0)
					params.put("start_date", sdf.format(new Date(start_date)));
				if (end_date > 0)
					params.put("end_date", sdf.format(new Date(end_date)));
			} catch (Exception e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
			// Each header is a map with a "field" and a "value" entry.
			ArrayList<Map<String, String>> headers = new ArrayList<Map<String, String>>();
			Map<String, String> acceptHeader = new HashMap<String, String>();
			acceptHeader.put("field", "accept");
			acceptHeader.put("value", "application/multiapp-viewhistory");
			headers.add(acceptHeader);
			xhr.xhrResponse response = mUser.getXhrResponse("GET",
					"/multiapp/viewhistory/subscriber/"
							+ mUser.user_id, params, null, null,
					headers, noCache);
			result.setResponse(response);
			// The lock is held across the second network request as well, so getList blocks until
			// the whole refresh ends.
			synchronized (list) {
				list.clear();
				if (result.isResponseSuccess()
						&& !TextUtils.isEmpty(response.result)) {
					JSONObject jobj;
					try {
						jobj = new JSONObject(response.result);
						if (jobj.has("details")) {
							JSONArray detailsArray = jobj
									.getJSONArray("details");
							// Each entry adds a leading comma, e.g. entries (P1, A1) and (P2, A2)
							// give ",P1_A1,P2_A2", trimmed below to "P1_A1,P2_A2".
							String ids = "";
							for (int i = 0; i < detailsArray.length(); i++) {
								if (!detailsArray.isNull(i)) {
									HistoryVOD vod = new HistoryVOD(mUser,
											detailsArray.getJSONObject(i));
									ids += "," + vod.provider_id + "_" + vod.provider_asset_id;
									list.add(vod);
								}
							}
							if(!TextUtils.isEmpty(ids)){
								ids = ids.substring(1);
								JSONObject opt = new JSONObject();
								try {
									opt
											.put(
													"ids",ids);
								} catch (Exception e1) {
									ConfigureLog4J.printStackTrace(e1, Log);
								}
								response = mUser.getXhrResponse("GET",
										"/search/content_by_id/asset",
										opt, null, null, noCache);
								// The search response replaces the history response in the result,
								// so callers see the status of the last request.
								result.setResponse(response);
								if (result.isResponseSuccess()
										&& !TextUtils
												.isEmpty(response.result)) {
									JSONArray array = new JSONArray(
											response.result);
									for(int i = 0;i<array.length();i++){
										JSONObject obj = JSONUtils.getJSONObject(array, i);
										if(obj!=null){
											String id = JSONUtils.getString(obj, "doc_id");
											if(!TextUtils.isEmpty(id)){
												// Only the first history entry with a matching id is
												// enriched; later entries for the same asset keep
												// default asset fields.
												for(HistoryVOD vod:list){
													if(id.equals(vod.provider_id + "_" + vod.provider_asset_id)){
														vod.setByJSONObject(obj);
														break;
													}
												}
											}
										}
									}
									// Success is set explicitly only on this path, after the
									// search step.
									result.setIsSuccess(true);
								} else {
									// A failed search discards the whole history, so entries are
									// never exposed without asset data.
									list.clear();
								}
							}
						}
					} catch (JSONException e) {
						// A parse error leaves whatever entries were added before it.
						ConfigureLog4J.printStackTrace(e, Log);
					}
				}
			}
		}
		return result;
	}

	/**
	 * Reuses the caller's list when given, clearing it first, and fills it with a snapshot taken
	 * under the lock.
	 */
	public ArrayList<HistoryVOD> getList(ArrayList<HistoryVOD> dallList) {
		if (dallList == null) {
			dallList = new ArrayList<HistoryVOD>();
		} else {
			dallList.clear();
		}
		synchronized (list) {
			dallList.addAll(list);
		}
		return dallList;
	}
}
