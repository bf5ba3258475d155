/*
 * Holds one microcourse lesson record and turns its stored fields into usable poster and video
 * addresses. A record is filled by setJSONObject, either straight from a JSON object or, through
 * the three-argument constructor, from a single-hit search that runs on the shared thread pool and
 * reports back through a Handler. setJSONObject also rewrites the url by substituting placeholders
 * taken from the shared global data, so getHLSVideoURL and getTSVideoURL build on the already
 * rewritten value. Every lookup of the aqua connection goes through mUnionGlobalData, which both
 * constructors set before doing anything else.
 */
package com.syterix.mydatatif.aquapass;

import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.syterix.aqua.aqua;
import com.syterix.mydatatif.UnionGlobalData;
import com.syterix.mydatatif.aquatif.CommentsList;
import com.syterix.mylibaquapaas.AquaPaas;
import com.syterix.mylibaquapaas.edu.ClassUser;
import com.syterix.mylibaquapaas.search.AdvancedSearchCondition;
import com.syterix.mylibaquapaas.search.SearchContent;
import com.syterix.mylibbase.DeviceUtils;
import com.syterix.mylibbase.UrlDeal;
import com.syterix.mylibbase.thread.MyRunnable;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;
import com.syterix.unionlogin.aqua.ConfigData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MicroCoursehour {
	private static Logger Log = Logger.getLogger(MicroCoursehour.class);

	/**
	 * Used both as the search document type and as the app parameter in the video URLs.
	 */
	private static final String APP_MICROCOURSE = "microcourse";

	public static final String ATTR_COURSEHOUR_ID = "coursehour_id";
	public static final String ATTR_COURSE_ID = "course_id";
	public static final String ATTR_KEYWORD = "keyword";
	public static final String ATTR_COURSEHOUR_NAME = "coursehour_name";
	public static final String ATTR_TEACHER_NAME = "teacher_name";
	public static final String ATTR_DESCRIPTION = "description";
	public static final String ATTR_GRADE = "grade";
	public static final String ATTR_COURSE = "course";
	public static final String ATTR_POSTER = "poster";
	public static final String ATTR_ORG = "org";
	public static final String ATTR_ACCESS_ORG = "accessorg";
	public static final String ATTR_URL = "url";

	/**
	 * Position of this record within the page that MicroCoursehourSearch last loaded; stays 0
	 * otherwise.
	 */
	public int id = 0;

	public String coursehour_ID = null;
	public String course_ID = null;
	public String coursehour_name = null;
	public String teacher_name = null;
	public String description = null;
	public String grade = null;
	public String course = null;
	/**
	 * keyword and accessorg hold one entry per array element, or a single entry when the stored
	 * value is not a JSON array.
	 */
	public String[] keyword = null;
	public String poster = null;
	public String org = null;
	public String[] accessorg = null;
	public String url = null;

	/**
	 * Created lazily by getCommentsList and then kept for the life of this object.
	 */
	public CommentsList mCommentsList = null;

	public UnionGlobalData mUnionGlobalData = null;

	public MicroCoursehour(UnionGlobalData parent, JSONObject json) {
		mUnionGlobalData = parent;
		setJSONObject(json);
	}

	/**
	 * Fills this object asynchronously. The search runs on AquaPaas.fixedThreadPool, and wHandler
	 * receives what 0 when exactly one record matched and was applied, or what 1 otherwise. When
	 * the global data has no user, no search runs and no message is ever sent.
	 */
	public MicroCoursehour(final UnionGlobalData parent, String coursehourID, final Handler wHandler) {
		mUnionGlobalData = parent;
		ClassUser pass_user = parent.getPasSUser();
		if (pass_user != null) {
			final SearchContent sc = new SearchContent(pass_user);
			sc.docType = APP_MICROCOURSE;
			// Exact match on the lesson id, so more than one hit counts as a failure below.
			sc.advancedSearch.put(ATTR_COURSEHOUR_ID, new AdvancedSearchCondition(ATTR_COURSEHOUR_ID, coursehourID, AdvancedSearchCondition.Option.equal));
			AquaPaas.fixedThreadPool.execute(new MyRunnable(sc, wHandler) {
				@Override
				public void run() {
					SearchContent searchContent = (SearchContent) obj;
					Message msg = new Message();
					// Starts as failure; only the single-hit branch switches it to 0.
					msg.what = 1;
					searchContent.getList(0, true);
					if (searchContent._list != null && searchContent._list.length() == 1) {
						try {
							// Fields are written from the pool thread, so readers should wait for
							// the handler message before using them.
							setJSONObject(searchContent._list.getJSONObject(0));
							msg.what = 0;
						} catch (JSONException e) {
							ConfigureLog4J.printStackTrace(e, Log);
						}
					}
					wHandler.sendMessage(msg);
				}
			});
		}
	}

	/**
	 * Only the first call made while the aqua connection exists creates the list and requests an
	 * update. Later calls send nothing to their handler, so callers read mCommentsList after the
	 * first update's message.
	 */
	public void getCommentsList(Handler wHandler) {
		aqua tifAqua = mUnionGlobalData.getTifAqua();
		if (mCommentsList == null && tifAqua != null) {
			mCommentsList = new CommentsList(tifAqua, coursehour_ID);
			mCommentsList.update(wHandler);
		}
	}

	/**
	 * Copies each present, non-null attribute onto the matching field and leaves the other fields
	 * as they were, so calling it again merges rather than resets. A null argument does nothing. A
	 * JSONException in any later step stops the remaining attributes but keeps those already set.
	 */
	public void setJSONObject(JSONObject instance) {
		if (instance != null) {
			try {
				if (instance.has(ATTR_COURSEHOUR_ID) && !instance.isNull(ATTR_COURSEHOUR_ID)) {
					coursehour_ID = instance.getString(ATTR_COURSEHOUR_ID);
				}
				if (instance.has(ATTR_COURSE_ID) && !instance.isNull(ATTR_COURSE_ID)) {
					course_ID = instance.getString(ATTR_COURSE_ID);
				}
				if (instance.has(ATTR_KEYWORD) && !instance.isNull(ATTR_KEYWORD)) {
					try {
						// The value is read as text and reparsed, so both a JSON array and its
						// string form work: ["math","algebra"] gives two entries, while plain math
						// fails to parse and falls into the catch.
						JSONArray keywordJSONArray = new JSONArray(instance.getString(ATTR_KEYWORD));
						// An empty array leaves keyword at its previous value.
						if (keywordJSONArray.length() > 0) {
							keyword = new String[keywordJSONArray.length()];
							for (int i = 0; i < keywordJSONArray.length(); i++) {
								keyword[i] = keywordJSONArray.getString(i);
							}
						}
					} catch (JSONException e) {
						// A value that is not an array becomes a one-element array, but only when
						// it is non-empty.
						if (instance.getString(ATTR_KEYWORD).length() > 0) {
							keyword = new String[1];
							keyword[0] = instance.getString(ATTR_KEYWORD);
						}
					}
				}
				if (instance.has(ATTR_COURSEHOUR_NAME) && !instance.isNull(ATTR_COURSEHOUR_NAME)) {
					coursehour_name = instance.getString(ATTR_COURSEHOUR_NAME);
				}
				if (instance.has(ATTR_TEACHER_NAME) && !instance.isNull(ATTR_TEACHER_NAME)) {
					teacher_name = instance.getString(ATTR_TEACHER_NAME);
				}
				if (instance.has(ATTR_DESCRIPTION) && !instance.isNull(ATTR_DESCRIPTION)) {
					description = instance.getString(ATTR_DESCRIPTION);
				}
				if (instance.has(ATTR_GRADE) && !instance.isNull(ATTR_GRADE)) {
					grade = instance.getString(ATTR_GRADE);
				}
				if (instance.has(ATTR_COURSE) && !instance.isNull(ATTR_COURSE)) {
					course = instance.getString(ATTR_COURSE);
				}
				if (instance.has(ATTR_POSTER) && !instance.isNull(ATTR_POSTER)) {
					poster = instance.getString(ATTR_POSTER);
				}
				if (instance.has(ATTR_ORG) && !instance.isNull(ATTR_ORG)) {
					org = instance.getString(ATTR_ORG);
				}
				if (instance.has(ATTR_ACCESS_ORG) && !instance.isNull(ATTR_ACCESS_ORG)) {
					try {
						JSONArray accessorgJSONArray = new JSONArray(instance.getString(ATTR_ACCESS_ORG));
						if (accessorgJSONArray.length() > 0) {
							accessorg = new String[accessorgJSONArray.length()];
							for (int i = 0; i < accessorgJSONArray.length(); i++) {
								accessorg[i] = accessorgJSONArray.getString(i);
							}
						}
					} catch (JSONException e) {
						// This fallback has no length check, so an empty string gives a
						// one-element array holding that empty string.
						accessorg = new String[1];
						accessorg[0] = instance.getString(ATTR_ACCESS_ORG);
					}
				}
				if (instance.has(ATTR_URL) && !instance.isNull(ATTR_URL)) {
					url = instance.getString(ATTR_URL);
					aqua tifAqua = mUnionGlobalData.getTifAqua();
					// The literal [Aqua] marker is replaced by the connection's address only when
					// one is known; otherwise it stays in the url.
					if (tifAqua != null && !TextUtils.isEmpty(tifAqua.mIPAddress)) {
						url = url.replace("[Aqua]", tifAqua.mIPAddress);
					}
					ConfigData configData = mUnionGlobalData.getIecsUserConfigData();
					if (configData != null && configData.microcourseRegion != null && configData.microcourseRegion.length() > 0) {
						// Each region entry that has both name and internet swaps its bracketed
						// name for its internet value. For example, an entry named R1 turns every
						// [R1] in the url into that entry's internet string. Entries missing
						// either key are skipped.
						for (int i = 0; i < configData.microcourseRegion.length(); i++) {
							if (configData.microcourseRegion.getJSONObject(i).has("name") && configData.microcourseRegion.getJSONObject(i).has("internet")) {
								String name = "[" + configData.microcourseRegion.getJSONObject(i).getString("name") + "]";
								String temp = configData.microcourseRegion.getJSONObject(i).getString("internet");
								url = url.replace(name, temp);
							}
						}
					}
				}
			} catch (JSONException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
		}
	}

	/**
	 * Returns the request URI that the aqua connection builds for the poster object id, or null
	 * when there is no poster or no connection.
	 */
	public String getPoster() {
		String poster = null;
		aqua tifAqua = mUnionGlobalData.getTifAqua();
		if (this.poster != null && this.poster.length() > 0 && tifAqua != null) {
			poster = tifAqua.formatRequestURI("GET", "/cdmi_objectid/" + this.poster);
		}
		return poster;
	}

	/**
	 * Appends index.m3u8 to the rewritten url. The device, user and app query is added only when
	 * the aqua connection exists; without it the bare playlist address is returned. Returns null
	 * when url is empty.
	 */
	public String getHLSVideoURL() {
		String videoURL = null;
		if (!TextUtils.isEmpty(url)) {
			videoURL = url + "/index.m3u8";
			aqua tifAqua = mUnionGlobalData.getTifAqua();
			if (tifAqua != null) {
				// Product, model and device id are joined with underscores and percent-encoded as
				// one query value.
				String mDeviceType = UrlDeal.encodeURIComponent(Build.PRODUCT + "_" + Build.MODEL + "_" + DeviceUtils.getDeviceId(null));
				videoURL += "?deviceType=" + mDeviceType + "&userID=" + tifAqua.mUserName + "&app=" + APP_MICROCOURSE;
			}
		}
		return videoURL;
	}

	/**
	 * Uses the same query handling as getHLSVideoURL, but points at a single file named after the
	 * lesson id, such as url + "/42.ts" for id 42.
	 */
	public String getTSVideoURL() {
		String videoURL = null;
		if (!TextUtils.isEmpty(url)) {
			videoURL = url + "/" + coursehour_ID + ".ts";
			aqua tifAqua = mUnionGlobalData.getTifAqua();
			if (tifAqua != null) {
				String mDeviceType = UrlDeal.encodeURIComponent(Build.PRODUCT + "_" + Build.MODEL + "_" + DeviceUtils.getDeviceId(null));
				videoURL += "?deviceType=" + mDeviceType + "&userID=" + tifAqua.mUserName + "&app=" + APP_MICROCOURSE;
			}
		}
		return videoURL;
	}
}
