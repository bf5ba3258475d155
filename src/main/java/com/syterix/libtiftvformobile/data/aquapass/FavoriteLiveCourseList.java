/*
 * Builds the user's favorite live courses in two steps. First it fetches the favorite records and
 * collects their courseid values. It then runs the inherited search with an "in" condition on
 * those ids and keeps only the result courses that can be paired with a favorite id. getList
 * returns a status code, and the Handler overload runs the same work on a background thread.
 */
package com.syterix.libtiftvformobile.data.aquapass;

import android.os.Handler;
import android.os.Message;

import com.syterix.mylibaquapaas.favorite.FavoriteItem;
import com.syterix.mylibaquapaas.search.AdvancedSearchCondition;
import com.syterix.mylibaquapaas.search.SearchContent;
import com.syterix.mylibbase.thread.MyThread;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;
import com.syterix.mylibxhr.xhr;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FavoriteLiveCourseList extends SearchContent {
	private static Logger Log = Logger.getLogger(FavoriteLiveCourseList.class);
	public ArrayList<LiveCourse> list = new ArrayList<LiveCourse>();
	private ArrayList<FavoriteItem> flist = new ArrayList<FavoriteItem>();
	/**
	 * The background runnable stores getList's status code in the message's what field.
	 */
	private MyThread getListThread = new MyThread(new MyThread.myRunable() {

		@Override
		public void run(Message msg) {
			msg.what = FavoriteLiveCourseList.this.getList(true);
		}
	});

	public void getList(Handler handler) {
		getListThread.start(handler);
	}

	public FavoriteLiveCourseList() {
		// The user is taken from AquaPasSData.pasSUser when this object is constructed, so it must
		// be built after login has set that field.
		super(AquaPasSData.pasSUser);
		docType = "livecourse";

	}

	/**
	 * Returns 0 when the user is not logged in or there is no response; otherwise it returns the
	 * favorites request code, replaced by the search code once a search runs.
	 */
	public int getList(boolean bInUserThread) {
		int ret = 0;
		// Both lists are cleared up front, so any failure leaves them empty.
		list.clear();
		flist.clear();
		if (mUser != null && mUser.getIsLogin()) {
			if (mUser.user_name != null) {
				xhr.xhrResponse response = mUser.getXhrResponse("GET", "/favorite/livecourse/" + mUser.user_name,
						null, null, null, bInUserThread);
				if (response != null) {
					ret = response.code;
				}
				if (response != null && response.code == 200
						&& response.result != null) {
					try {
						JSONArray result = new JSONArray(response.result);
						// An empty favorites array skips the search and returns 200 with an empty
						// list.
						if (result != null && result.length() > 0) {
							advancedSearch.clear();
							// Ids are joined with commas and the trailing comma is trimmed below,
							// so ids a and b become "a,b," and then "a,b".
							String courseids = "";
							for (int i = 0; i < result.length(); i++) {
								JSONObject obj = result.getJSONObject(i);
								if (obj != null && obj.has("metadata")
										&& !obj.isNull("metadata")) {
									JSONObject mObj = obj
											.getJSONObject("metadata");
									if (mObj != null && mObj.has("courseid")
											&& !mObj.isNull("courseid")) {
										flist.add(new FavoriteItem(
												AquaPasSData.pasSUser, obj));
										courseids += mObj.getString("courseid")
												+ ",";
									}
								}
							}
							// If no record has a courseid, courseids stays empty, but the search
							// still runs with an empty "in" value.
							if (courseids.length() > 0) {
								courseids = courseids.substring(0,
										courseids.length() - 1);
							}
							// search the favorite course ids as live courses
							advancedSearch.put("courseid",
									new AdvancedSearchCondition("courseid",
											courseids,
											AdvancedSearchCondition.Option.in));
							ret = super.getList(0, bInUserThread).getCode();
							list.clear();
							if (ret == 200 && _list != null) {
								try {
									for (int i = 0; i < _list.length(); i++) {
										LiveCourse lc = new LiveCourse(
												_list.getJSONObject(i));
										// Each result is paired with the first favorite whose
										// courseid equals its own, and takes that favorite's id.
										for (int j = 0; j < flist.size(); j++) {
											if (flist
													.get(j).metadata
													.getString("courseid")
													.compareTo(lc.courseid) == 0) {
												lc.favoriteID = flist
														.get(j).favoriteItemId;
												break;
											}
										}
										// Courses that match no favorite record are left out of
										// the list.
										if (lc.favoriteID != null) {
											list.add(lc);
										}
									}
								} catch (JSONException e1) {
									ConfigureLog4J.printStackTrace(e1, Log);
								}
							}
						}
					} catch (JSONException e) {
						ConfigureLog4J.printStackTrace(e, Log);
					}
				}
			}
		}
		return ret;
	}

	@Override
	protected void finalize() throws Throwable {
		list.clear();
		super.finalize();
	}
}
