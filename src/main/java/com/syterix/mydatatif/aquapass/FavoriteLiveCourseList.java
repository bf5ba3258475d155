/*
 * Builds the user's favorite live courses in two requests. First it fetches the favorite records,
 * whose metadata courseid values become an "in" condition. Then it runs a live-course search
 * through the inherited SearchContent. Each search hit becomes a LiveCourse and is kept only if a
 * favorite record with the same courseid supplies its favoriteID. flist holds the raw favorite
 * records between the two steps, and setlivecourseListFavorite reuses the result to mark favorite
 * ids on a caller's course list.
 */
package com.syterix.mydatatif.aquapass;

import android.os.Handler;
import android.text.TextUtils;

import com.syterix.mydatatif.UnionGlobalData;
import com.syterix.mylibaquapaas.AquaPaas;
import com.syterix.mylibaquapaas.User;
import com.syterix.mylibaquapaas.favorite.FavoriteItem;
import com.syterix.mylibaquapaas.search.AdvancedSearchCondition;
import com.syterix.mylibaquapaas.search.SearchContent;
import com.syterix.mylibbase.thread.MyRunnable;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;
import com.syterix.mylibxhr.XHResult;
import com.syterix.mylibxhr.xhr;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FavoriteLiveCourseList extends SearchContent {
	private final static Logger Log = Logger.getLogger(FavoriteLiveCourseList.class);
	public final ArrayList<LiveCourse> list = new ArrayList<LiveCourse>();
	private final ArrayList<FavoriteItem> flist = new ArrayList<FavoriteItem>();

	private UnionGlobalData mUnionGlobalData = null;

	public FavoriteLiveCourseList(UnionGlobalData unionGlobalData, User mUser) {
		super(mUser);
		mUnionGlobalData = unionGlobalData;
		docType = "livecourse";
	}

	@Override
	public void clear() {
		super.clear();
		list.clear();
		flist.clear();
	}

	public void setData(UnionGlobalData mUnionGlobalData, User mUser) {
		clear();
		this.mUser = mUser;
		this.mUnionGlobalData = mUnionGlobalData;
		docType = "livecourse";
	}

	public void getList(final Handler handler) {
		AquaPaas.fixedThreadPool.execute(new MyRunnable(handler) {

			@Override
			public void run() {
				wHandler.sendMessage(getList(true).toMessage());
			}
		});
	}

	/**
	 * 设置直播课程收藏
	 */
	public XHResult setlivecourseListFavorite(ArrayList<LiveCourse> setlist, boolean refresh) {
		// Reloads the favorites, then for each course in setlist copies favoriteID from the loaded
		// course with the same courseid, or sets it to null when none matches. For example, loaded
		// ids A and B with setlist A and C leave A with its favorite id and C with null. An empty
		// setlist returns a default XHResult without any request.
		XHResult result = new XHResult();
		if (setlist.size() > 0) {
			result = getList(refresh);
			int i, j;
			if (list.size() > 0) {
				// Locks setlist while its entries are rewritten.
				synchronized (setlist) {
					LiveCourse c1, c2;
					boolean favorite = false;
					for (i = 0; i < setlist.size(); i++) {
						c1 = setlist.get(i);
						favorite = false;
						for (j = 0; j < list.size(); j++) {
							c2 = list.get(j);
							if (c1.courseid.compareTo(c2.courseid) == 0) {
								c1.favoriteID = c2.favoriteID;
								favorite = true;
								break;
							}
						}
						if (favorite == false) {
							c1.favoriteID = null;
						}
					}
				}
			}
		}
		return result;
	}

	public XHResult getList(boolean fromServer) {
		// The result starts as failed and both lists are cleared up front, so a missing login or
		// an empty user_name returns failure with empty lists.
		XHResult result = new XHResult(false);
		list.clear();
		flist.clear();
		if (mUser != null && mUser.getIsLogin() && !TextUtils.isEmpty(mUser.user_name)) {
			xhr.xhrResponse res = mUser.getXhrResponse("GET", "/favorite/livecourse/" + mUser.user_name, null, null, null, fromServer);
			result.setResponse(res);
			if (result.isResponseSuccess()) {
				if (res.result != null) {
					try {
						JSONArray daysjsonList = new JSONArray(res.result);
						// Success is set as soon as the favorites array parses, so zero favorites
						// gives a successful result with an empty list and no search.
						result.setIsSuccess(true);
						if (daysjsonList.length() > 0) {
							// Removes earlier conditions so only the courseid filter applies to
							// this search.
							advancedSearch.clear();
							String courseIDList = "";
							for (int i = 0; i < daysjsonList.length(); i++) {
								JSONObject item = daysjsonList.getJSONObject(i);
								if (item != null) {
									if (item.has("metadata") && !item.isNull("metadata")) {
										JSONObject metadata = item.getJSONObject("metadata");
										if (metadata != null) {
											if (metadata.has("courseid") && !metadata.isNull("courseid")) {
												flist.add(new FavoriteItem(mUser, item));
												courseIDList += metadata.getString("courseid") + ",";
											}
										}
									}
								}
							}
							// Drops the trailing comma, so ids "a" and "b" turn "a,b," into "a,b";
							// if no entry had a courseid, the condition is built with an empty
							// string.
							if (courseIDList.length() > 0) {
								courseIDList = courseIDList.substring(0, courseIDList.length() - 1);
							}
							AdvancedSearchCondition courseidCondition = new AdvancedSearchCondition("courseid", courseIDList,
									AdvancedSearchCondition.Option.in);
							advancedSearch.put("courseid", courseidCondition);
							// From here the result reflects the search request rather than the
							// favorites request, and this._list is read below as the search hits.
							result = super.getList(0, fromServer);
							list.clear();
							if (result.isSuccess()) {
								if (this._list != null) {
									LiveCourse liveCourse = null;
									try {
										for (int i = 0; i < this._list.length(); i++) {
											liveCourse = new LiveCourse(mUnionGlobalData, this._list.getJSONObject(i));
											for (int j = 0; j < flist.size(); j++) {
												if (flist.get(j) != null) {
													// The first favorite record with the same courseid
													// supplies favoriteItemId; hits with no matching
													// record keep a null favoriteID and are dropped.
													if (flist.get(j).metadata.getString("courseid").compareTo(liveCourse.courseid) == 0) {
														liveCourse.favoriteID = flist.get(j).favoriteItemId;
														break;
													}
												}
											}
											if (liveCourse.favoriteID != null) {
												list.add(liveCourse);
											}
										}
									} catch (JSONException mE) {
										ConfigureLog4J.printStackTrace(mE, Log);
									}
								}
							}
						}
					} catch (JSONException mE) {
						ConfigureLog4J.printStackTrace(mE, Log);
					}
				}
			}
		}
		return result;
	}

	@Override
	protected void finalize() throws Throwable {
		list.clear();
		super.finalize();

	}

}
