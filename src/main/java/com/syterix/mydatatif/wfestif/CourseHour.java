/*
 * Wraps a lesson record (course hour) with the data and network calls the client needs beyond the
 * inherited base record. Its constructors fill the fields from JSON, from a saved favorite or by
 * fetching by ID. The inherited videoURLHLS is rewritten against the configured server, and
 * several play URLs are built from it, each tagged with device, user and an app label taken from
 * category or specialCourseType. Slow work runs on executors, and each result goes back to the
 * caller's Handler as a Message whose what field is 0 for success and nonzero otherwise. The
 * helper objects (learning state, homeworks, courseware, comments, favorites) are built from the
 * shared UnionGlobalData, and bshowMedal is kept the same across them.
 */
package com.syterix.mydatatif.wfestif;

import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.syterix.aqua.appobject.AppUser;
import com.syterix.aqua.aqua;
import com.syterix.mydatatif.UnionGlobalData;
import com.syterix.mydatatif.aquapass.FavoriteCourseHour;
import com.syterix.mydatatif.aquapass.FavoriteCourseHourList;
import com.syterix.mydatatif.aquapass.MovieNPT;
import com.syterix.mydatatif.aquapass.TeacherComment;
import com.syterix.mydatatif.aquatif.AquaCourseHour;
import com.syterix.mydatatif.aquatif.CourseWareList;
import com.syterix.mydatatif.aquatif.QuickTest;
import com.syterix.mydatatopicwork.pictruebook.CourseHourHomeworks;
import com.syterix.mylibaquapaas.AquaPaas;
import com.syterix.mylibaquapaas.edu.ClassUser;
import com.syterix.mylibbase.DeviceUtils;
import com.syterix.mylibbase.UrlDeal;
import com.syterix.mylibbase.thread.MyDefaultThreadFactory;
import com.syterix.mylibbase.thread.MyRunnable;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;
import com.syterix.mylibxhr.XHResult;
import com.syterix.mylibxhr.tools.M3UParser;
import com.syterix.mylibxhr.xhr;
import com.syterix.netdatamcu.MCU;
import com.syterix.unionlogin.UnionLogin;
import com.syterix.unionlogin.aqua.ConfigData;
import com.syterix.unionlogin.aquapass.LearningState;
import com.syterix.wfestif.TifUser;
import com.syterix.wfestif.WfesTif;

import java.net.URI;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CourseHour extends com.syterix.wfestif.CourseHour {
	private static Logger Log = Logger.getLogger(CourseHour.class );

	/**
	 * Static, so all instances share this one worker thread, and getBackVideo and getLiveVideo
	 * probes run one at a time in submission order.
	 */
	private static final ExecutorService singleThread = Executors.newSingleThreadExecutor(new MyDefaultThreadFactory("courseHoue_getVideoURL"));

	public MovieNPT nptPoints = null;
	public String favoriteCourseHourId = null;
	public CourseWareList mCourseWareList = null;
	public MCU mMcu = null;
	public boolean isTalking = false;
	public boolean isJoinConf = false;
	public boolean isInteractive = false;// 是否交互教学
	public String[] category = null;// 课程栏目
	public String homeworkObjectIDs = null;// 作业ID字符串
	public CourseHourHomeworks homeworks = null;// 作业
	public QuickTest[] mQuickTests = null;// 快速测试题
	public LearningState learningState = null;// 学习结果（心愿币，星星数）
	public TeacherComment teacherComment = null;// 老师评论
	/**
	 * Set from System.nanoTime() only by the JSON constructor; instances built by the other
	 * constructors keep 0.
	 */
	public long index = 0;// 唯一标识
	public String bontrial = null;// 是否试听课

	/**
	 * Passed to each LearningState and CourseHourHomeworks this class creates, and pushed to
	 * existing ones by setBshowMedal, so the three values stay in step.
	 */
	private int bshowMedal = 0;// 是否金币模式
	public boolean lock = false;
	public UnionGlobalData mUnionGlobalData = null;

	/**
	 * Parses the JSON right away on the calling thread; setByJSONObject also builds the helper
	 * objects when the global session data is present.
	 */
	public CourseHour(Object globalData, TifUser user, JSONObject course) {
		super(user);
		mUnionGlobalData = (UnionGlobalData) globalData;
		index = System.nanoTime();;
		setByJSONObject(course);
	}

	/**
	 * Copies the saved favorite's fields, turns the integer flags showTip and needRecording into
	 * booleans (1 gives true), rewrites the video URL, then starts a background get(wHandler) to
	 * refresh from the server. A null favorite leaves the object empty and sends no request.
	 */
	public CourseHour(UnionGlobalData unionGlobalData, TifUser user, FavoriteCourseHour favoriteCourseHour, Handler wHandler) {
		super(user);
		mUnionGlobalData = unionGlobalData;
		if (favoriteCourseHour != null) {
			courseName = favoriteCourseHour.courseName;
			courseCode = favoriteCourseHour.courseCode;
			classroomID = favoriteCourseHour.classroomID;
			courseHourID = favoriteCourseHour.courseHourID;
			courseHourName = favoriteCourseHour.courseHourName;
			teacherID = favoriteCourseHour.teacherID;
			courseType = favoriteCourseHour.courseType;
			maxStudentNumber = favoriteCourseHour.maxStudentNumber;
			authenticationType = favoriteCourseHour.authenticationType;
			authenticationTime = favoriteCourseHour.authenticationTime;
			teacherName = favoriteCourseHour.teacherName;
			description = favoriteCourseHour.description;
			beginTime = favoriteCourseHour.beginTime;
			endTime = favoriteCourseHour.endTime;
			bTime = favoriteCourseHour.bTime;
			eTime = favoriteCourseHour.eTime;
			mediaType = favoriteCourseHour.mediaType;
			showTip = favoriteCourseHour.showTip == 1 ? true : false;
			tipText = favoriteCourseHour.tipText;
			tipDuration = favoriteCourseHour.tipDuration;
			needRecording = favoriteCourseHour.needRecording == 1 ? true : false;
			callPriority = favoriteCourseHour.callPriority;
			videoURLHLS = favoriteCourseHour.videoURLHLS;
			// The favorite's URL may point at a different server, so it is rewritten here in the
			// same way as URLs parsed from JSON.
			formatVideoURLHLS();
			favoriteCourseHourId = favoriteCourseHour.favoriteItemId;
			get(wHandler);
		}
	}

	/**
	 * Fetches on the calling thread through get(true), and only when a user and an ID are present;
	 * otherwise the object holds just the ID.
	 */
	public CourseHour(UnionGlobalData unionGlobalData, TifUser user, String courseHourID) {
		super(user, courseHourID);
		mUnionGlobalData = unionGlobalData;
		if ((mUser != null) && !TextUtils.isEmpty(courseHourID)) {
			get(true);
		}
	}

	/**
	 * Same as the constructor above, but the fetch runs on the worker pool and the result is
	 * posted to wHandler.
	 */
	public CourseHour(UnionGlobalData unionGlobalData, TifUser user, String courseHourID, Handler wHandler) {
		super(user, courseHourID);
		mUnionGlobalData = unionGlobalData;
		get(wHandler);
	}

	/**
	 * After the base fetch returns 200, this also loads the aqua details (homeworks, quick tests,
	 * trial flag) and starts a favorite refresh (option 3). Any other status code skips both and
	 * is returned as is.
	 */
	@Override
	public int get(boolean bCheck) {
		int stateCode = super.get(bCheck);
		if (stateCode == 200) {
			getAquaCourseHour(bCheck);
			optionFavorite(3, null);
		}
		return stateCode;
	}

	public void setBshowMedal(int bshowMedal) {
		this.bshowMedal = bshowMedal;
		if (learningState != null) {
			learningState.bshowMedal = bshowMedal;
		}
		if (homeworks != null) {
			homeworks.bshowMedal = bshowMedal;
		}
	}

	/**
	 * Counts homework IDs by splitting on commas; "a,b,c" gives 3. Java's split drops trailing
	 * empty pieces, so "a,b," gives 2, and an empty or null string gives 0. Without a PaaS user,
	 * learningState keeps its old value.
	 */
	public void newLearningState() {
		int taskCount = 0;
		if (!TextUtils.isEmpty(homeworkObjectIDs)) {
			String[] tokens = homeworkObjectIDs.split(",");
			taskCount = tokens.length;
		}
		ClassUser pasUser = mUnionGlobalData.getPasSUser();
		if (pasUser != null) {
			learningState = new LearningState(pasUser, courseHourID, taskCount, bshowMedal);
		}
	}

	@Override
	public synchronized void setByJSONObject(JSONObject jsonObject) {
		super.setByJSONObject(jsonObject);
		formatVideoURLHLS();
		ClassUser pasUser = mUnionGlobalData.getPasSUser();
		aqua tifAqua = mUnionGlobalData.getTifAqua();
		AppUser iecsAquaUser = mUnionGlobalData.getIecsAquaUser();
		UnionLogin unionLogin = mUnionGlobalData.getUnionLogin();
		if ((pasUser != null) && (tifAqua != null) && (iecsAquaUser != null) && (unionLogin != null)) {
			if (!TextUtils.isEmpty(courseHourID)) {
				nptPoints = new MovieNPT(pasUser, courseHourID);
				newLearningState();
				teacherComment = new TeacherComment(mUnionGlobalData, pasUser, courseHourID);
			}
			if (!TextUtils.isEmpty(courseCode) && !TextUtils.isEmpty(courseHourID)) {
				mCourseWareList = new CourseWareList(mUnionGlobalData, tifAqua, courseCode, courseHourID, true);
			}
			homeworks = new CourseHourHomeworks(unionLogin, tifAqua, iecsAquaUser, courseCode, courseHourID, bshowMedal);
		}
	}

	private void formatVideoURLHLS() {
		String[] videoServerReplace = mUnionGlobalData.getVideoServerReplace();

		if ((videoServerReplace != null) && (videoServerReplace.length > 0) && (videoURLHLS != null)) {
			for (int i = 0; i < videoServerReplace.length; i++) {
				String[] videoServerReplaceToken = videoServerReplace[i].split(";");
				if ((videoServerReplaceToken != null) && (videoServerReplaceToken.length == 2)) {
					// The first token is a regular expression, not a literal, so characters such
					// as "." in a host name match any character.
					videoURLHLS = videoURLHLS.replaceAll(videoServerReplaceToken[0], videoServerReplaceToken[1]);
				}
			}
		} else {
			aqua tifAqua = mUnionGlobalData.getTifAqua();
			// indexOf("://") > 0 requires a non-empty scheme before the separator; without it the
			// URL is left unchanged.
			if ((tifAqua != null) && !TextUtils.isEmpty(tifAqua.mIPAddress) && (videoURLHLS != null) && (videoURLHLS.indexOf("://") > 0)) {
				String httpPrefix = videoURLHLS.substring(0, videoURLHLS.indexOf("://") + 3);
				String serverPath = videoURLHLS.substring(videoURLHLS.indexOf("://") + 3);
				int startIndex = serverPath.indexOf("/");
				String urlPath = (startIndex >= 0) ? serverPath.substring(startIndex) : "";
				videoURLHLS = httpPrefix + tifAqua.mIPAddress + urlPath;
			}
		}
	}

	/**
	 * Returns a query fragment such as "&app=livecourse". The first category entry that matches
	 * any rule decides the label, and within one entry a "live/" prefix is checked before the
	 * suffixes. So ["math/liveroom"] gives "&app=liveroom_zhibo". With no match, specialCourseType
	 * chooses instead: 3 gives "&app=livecourse", and an unlisted value such as 7 gives
	 * "&app=unkown".
	 */
	private String getPlayUrlApp() {
		String playUrlApp = "&app=";
		boolean isFindApp = false;
		if (category != null) {
			for (String categoryName : category) {
				if (categoryName.startsWith("live/")) { // 互动直播App
					isFindApp = true;
					playUrlApp += "livecourse";
					break;
				} else if (categoryName.endsWith("/liveroom")) { // 直播App
					isFindApp = true;
					playUrlApp += "liveroom_zhibo";
					break;
				} else if (categoryName.endsWith("/liveroom_hexin")) { // 芯汇直播app
					isFindApp = true;
					playUrlApp += "liveroom_hexin";
					break;
				} else if (categoryName.endsWith("/listening_learning")) { // 听见名师app
					isFindApp = true;
					playUrlApp += "liveroom_listening";
					break;
				}
			}
		}
		if (!isFindApp) {
			switch (specialCourseType) {
				case 0: {
					playUrlApp += "course";
					isFindApp = true;
				}
				break;
				case 2:
				case 3:
				case 4:
				case 5: {
					playUrlApp += "livecourse";
					isFindApp = true;
				}
				break;
				case 1: {
					playUrlApp += "liveroom_zhibo";
					isFindApp = true;
				}
				break;
				default:
					break;
			}
		}
		if (!isFindApp) {
			playUrlApp += "unkown";
		}
		return playUrlApp;
	}

	/**
	 * Builds "<videoURLHLS>/index.m3u8?deviceType=...&userID=...&app=...". The query is added only
	 * when tifAqua exists; otherwise the bare playlist URL is returned. Returns null when there is
	 * no video URL.
	 */
	public String getHLSVideoURL() {
		String result = null;
		if (!TextUtils.isEmpty(videoURLHLS)) {
			result = new String(videoURLHLS) + "/index.m3u8";
			aqua tifAqua = mUnionGlobalData.getTifAqua();
			if (tifAqua != null) {
				// The device type joins product, model and device ID with underscores, then
				// URI-encodes the result so it can sit inside a query value.
				String deviceType = UrlDeal.encodeURIComponent(Build.PRODUCT + "_" + Build.MODEL + "_" + DeviceUtils.getDeviceId(null));
				String userID = tifAqua.mUserName;
				result += "?deviceType=" + deviceType + "&userID=" + userID + getPlayUrlApp();
			}
		}
		return result;
	}

	/**
	 * Returns true when a probe was queued. On the shared single thread it GETs index.m3u8. A 2xx
	 * response posts what=0 with the tagged URL string. Otherwise it tries to parse the live.m3u
	 * playlist against the configured coursevideo base and posts what=1 with the parser on
	 * success. what=2 means neither worked. With no video URL, it posts 2 at once if a handler was
	 * given.
	 */
	public boolean getBackVideo(Handler wHandler) {
		boolean bRet = false;
		if (!TextUtils.isEmpty(videoURLHLS)) {
			bRet = true;
			singleThread.execute(new MyRunnable(wHandler) {

				@Override
				public void run() {
					// what starts at 2 so that every path not upgraded below reports failure.
					Message msg = new Message();
					msg.what = 2;
					String bUrl = new String(videoURLHLS) + "/index.m3u8";
					xhr.xhrParameter param = new xhr.xhrParameter();
					param.url = bUrl;
					param.method = "GET";
					xhr.xhrResponse xhrResponse = xhr.requestToServer(param);
					if ((xhrResponse != null) && (xhrResponse.code >= 200) && (xhrResponse.code < 300)) {
						msg.what = 0;
						aqua tifAqua = mUnionGlobalData.getTifAqua();
						if (tifAqua != null) {
							String deviceType = UrlDeal.encodeURIComponent(Build.PRODUCT + "_" + Build.MODEL + "_" + DeviceUtils.getDeviceId(null));
							String userID = tifAqua.mUserName;
							bUrl += "?deviceType=" + deviceType + "&userID=" + userID + getPlayUrlApp();
						}
						msg.obj = bUrl;

					} else {
						String bUrlmu = new String(videoURLHLS) + "/live.m3u";
						aqua tifAqua = mUnionGlobalData.getTifAqua();
						if (tifAqua != null) {
							String deviceType = UrlDeal.encodeURIComponent(Build.PRODUCT + "_" + Build.MODEL + "_" + DeviceUtils.getDeviceId(null));
							String userID = tifAqua.mUserName;
							bUrlmu += "?deviceType=" + deviceType + "&userID=" + userID + getPlayUrlApp();
						}
						ConfigData config = mUnionGlobalData.getIecsUserConfigData();
						// The coursevideo base from user config gets the same regex replace rules
						// as the video URL before M3UParser resolves the playlist against it.
						if ((config != null) && !TextUtils.isEmpty(config.coursevideo)) {
							String[] videoServerReplace = mUnionGlobalData.getVideoServerReplace();
							String coursevideo = config.coursevideo;
							if ((videoServerReplace != null) && (videoServerReplace.length > 0) && !TextUtils.isEmpty(coursevideo)) {
								for (int i = 0; i < videoServerReplace.length; i++) {
									String[] videoServerReplaceToken = videoServerReplace[i].split(";");
									if ((videoServerReplaceToken != null) && (videoServerReplaceToken.length == 2)) {
										coursevideo = coursevideo.replaceAll(videoServerReplaceToken[0], videoServerReplaceToken[1]);
									}
								}
							}
							M3UParser m3UParser = new M3UParser(URI.create(bUrlmu), coursevideo);
							if (m3UParser.successParser) {
								msg.what = 1;
								msg.obj = m3UParser;

							}
						}
					}
					wHandler.sendMessage(msg);
				}

			});
		} else {
			if (wHandler != null) {
				wHandler.sendEmptyMessage(2);
			}
		}
		return bRet;
	}

	/**
	 * Same as getHLSVideoURL, but points at live.m3u8 instead of index.m3u8.
	 */
	public String getLiveHLSVideoURL() {
		String result = null;
		if (!TextUtils.isEmpty(videoURLHLS)) {
			result = new String(videoURLHLS) + "/live.m3u8";
			aqua tifAqua = mUnionGlobalData.getTifAqua();
			if (tifAqua != null) {
				String deviceType = UrlDeal.encodeURIComponent(Build.PRODUCT + "_" + Build.MODEL + "_" + DeviceUtils.getDeviceId(null));
				String userID = tifAqua.mUserName;
				result += "?deviceType=" + deviceType + "&userID=" + userID + getPlayUrlApp();
			}
		}
		return result;
	}

	/**
	 * 通过aqua获取直播地址 live
	 */
	public boolean getLiveVideo(Handler wHandler) {
		boolean bRet = false;
		if (!TextUtils.isEmpty(videoURLHLS)) {
			bRet = true;
			singleThread.execute(new MyRunnable(wHandler) {

				@Override
				public void run() {
					Message msg = new Message();
					msg.what = 2;
					String bUrl = new String(videoURLHLS) + "/live.m3u8";
					xhr.xhrParameter param = new xhr.xhrParameter();
					param.url = bUrl;
					param.method = "GET";
					xhr.xhrResponse xhrResponse = xhr.requestToServer(param);
					if ((xhrResponse != null) && (xhrResponse.code >= 200) && (xhrResponse.code < 300)) {
						msg.what = 0;
						aqua tifAqua = mUnionGlobalData.getTifAqua();
						if (tifAqua != null) {
							String deviceType = UrlDeal.encodeURIComponent(Build.PRODUCT + "_" + Build.MODEL + "_" + DeviceUtils.getDeviceId(null));
							String userID = tifAqua.mUserName;
							bUrl += "?deviceType=" + deviceType + "&userID=" + userID + getPlayUrlApp();
						}
						msg.obj = bUrl;

					} else {
						String bUrlmu = new String(videoURLHLS) + "/live.m3u";
						aqua tifAqua = mUnionGlobalData.getTifAqua();
						if (tifAqua != null) {
							String deviceType = UrlDeal.encodeURIComponent(Build.PRODUCT + "_" + Build.MODEL + "_" + DeviceUtils.getDeviceId(null));
							String userID = tifAqua.mUserName;
							bUrlmu += "?deviceType=" + deviceType + "&userID=" + userID + getPlayUrlApp();
						}
						ConfigData config = mUnionGlobalData.getIecsUserConfigData();
						if ((config != null) && !TextUtils.isEmpty(config.coursevideo)) {
							String[] videoServerReplace = mUnionGlobalData.getVideoServerReplace();
							String coursevideo = config.coursevideo;
							if ((videoServerReplace != null) && (videoServerReplace.length > 0) && !TextUtils.isEmpty(coursevideo)) {
								for (int i = 0; i < videoServerReplace.length; i++) {
									String[] videoServerReplaceToken = videoServerReplace[i].split(";");
									if ((videoServerReplaceToken != null) && (videoServerReplaceToken.length == 2)) {
										coursevideo = coursevideo.replaceAll(videoServerReplaceToken[0], videoServerReplaceToken[1]);
									}
								}
							}
							M3UParser m3UParser = new M3UParser(URI.create(bUrlmu), coursevideo);
							if (m3UParser.successParser) {
								msg.what = 1;
								msg.obj = m3UParser;

							}
						}
					}
					wHandler.sendMessage(msg);
				}

			});
		} else {
			if (wHandler != null) {
				wHandler.sendEmptyMessage(2);
			}
		}
		return bRet;
	}

	/**
	 * Unlike getLiveVideo, this does not probe first: it hands the live.m3u URL and the rewritten
	 * coursevideo base to the M3UParser constructor along with the handler. Without a coursevideo
	 * config it posts 1. With no video URL it posts nothing.
	 */
	public void getLiveM3U(Handler wHandler) {
		if (!TextUtils.isEmpty(videoURLHLS)) {
			String bUrlmu = new String(videoURLHLS) + "/live.m3u";
			aqua tifAqua = mUnionGlobalData.getTifAqua();
			if (tifAqua != null) {
				String deviceType = UrlDeal.encodeURIComponent(Build.PRODUCT + "_" + Build.MODEL + "_" + DeviceUtils.getDeviceId(null));
				String userID = tifAqua.mUserName;
				bUrlmu += "?deviceType=" + deviceType + "&userID=" + userID + getPlayUrlApp();
			}
			ConfigData config = mUnionGlobalData.getIecsUserConfigData();
			if ((config != null) && !TextUtils.isEmpty(config.coursevideo)) {
				String[] videoServerReplace = mUnionGlobalData.getVideoServerReplace();
				String coursevideo = config.coursevideo;
				if ((videoServerReplace != null) && (videoServerReplace.length > 0) && !TextUtils.isEmpty(coursevideo)) {
					for (int i = 0; i < videoServerReplace.length; i++) {
						String[] videoServerReplaceToken = videoServerReplace[i].split(";");
						if ((videoServerReplaceToken != null) && (videoServerReplaceToken.length == 2)) {
							coursevideo = coursevideo.replaceAll(videoServerReplaceToken[0], videoServerReplaceToken[1]);
						}
					}
				}
				new M3UParser(URI.create(bUrlmu), coursevideo, wHandler);
			} else if (wHandler != null) {
				wHandler.sendEmptyMessage(1);
			}
		}
	}

	/**
	 * Builds "<videoURLHLS>/<courseHourID>.ts" plus the usual query when tifAqua exists; returns
	 * null without a video URL.
	 */
	public String getTSVideoURL() {
		String result = null;
		if (!TextUtils.isEmpty(videoURLHLS)) {
			result = new String(videoURLHLS) + "/" + courseHourID + ".ts";
			aqua tifAqua = mUnionGlobalData.getTifAqua();
			if (tifAqua != null) {
				String deviceType = UrlDeal.encodeURIComponent(Build.PRODUCT + "_" + Build.MODEL + "_" + DeviceUtils.getDeviceId(null));
				String userID = tifAqua.mUserName;
				result += "?deviceType=" + deviceType + "&userID=" + userID + getPlayUrlApp();
			}
		}
		return result;
	}

	/**
	 * Does nothing without a handler. If there is a joined class and a region code, it asks it for
	 * the URL and posts it synchronously. Otherwise, given a region and an ID, a pool task looks
	 * up the MCU and posts what=0 with the URL or what=1.
	 */
	public void getMCUPlayURL(Handler wHandler) {
		if (wHandler != null) {
			if ((mJoinClass != null) && !TextUtils.isEmpty(regionCode)) {
				String playUrl = mJoinClass.getMCUPlayURL(regionCode);
				aqua tifAqua = mUnionGlobalData.getTifAqua();
				if (tifAqua != null) {
					String deviceType = UrlDeal.encodeURIComponent(Build.PRODUCT + "_" + Build.MODEL + "_" + DeviceUtils.getDeviceId(null));
					String userID = tifAqua.mUserName;
					// Tags are joined with "&" rather than "?" because the MCU URLs built below
					// already carry an "operation" query.
					playUrl += "&deviceType=" + deviceType + "&userID=" + userID + getPlayUrlApp();
					Message msg = new Message();
					msg.what = 0;
					msg.obj = playUrl;
					wHandler.sendMessage(msg);
				}
			} else if (!TextUtils.isEmpty(regionCode) && !TextUtils.isEmpty(courseHourID)) {
				WfesTif.fixedThreadPool.execute(new MyRunnable(wHandler) {

					@Override
					public void run() {

						String playUrl = null;
						Message msg = new Message();
						msg.what = 1;
						TifUser tifUser = mUnionGlobalData.getTifUser();
						aqua tifAqua = mUnionGlobalData.getTifAqua();

						if ((tifAqua != null) && (tifUser != null)) {
							JSONObject jsonObject = new JSONObject();
							try {
								jsonObject.put("courseHourID", courseHourID);
							} catch (JSONException e) {
								ConfigureLog4J.printStackTrace(e, Log);
							}
							// Asks the course-hour live-event endpoint for the MCU of this hour,
							// keyed by courseHourID. Only the first item in "items" is used, and
							// it needs both "@mcuIP" and "@mcuPort".
							xhr.xhrResponse xhrResponse = tifUser.request("GET", "/rest/dojo/liveevent/coursehour/view/wfes", jsonObject, null, null, true);
							if ((xhrResponse != null) && (xhrResponse.code == 200)) {
								if (!TextUtils.isEmpty(xhrResponse.result)) {
									try {
										JSONObject jsonObjectResult = new JSONObject(xhrResponse.result);
										if (jsonObjectResult.has("items") && !jsonObjectResult.isNull("items")) {
											JSONArray mcusJson = jsonObjectResult.getJSONArray("items");
											if ((mcusJson != null) && (mcusJson.length() > 0)) {
												JSONObject mcuJson = mcusJson.getJSONObject(0);
												if ((mcuJson != null) && mcuJson.has("@mcuIP") && !mcuJson.isNull("@mcuIP") && mcuJson.has("@mcuPort")
														&& !mcuJson.isNull("@mcuPort")) {
													// The conference name is
													// "<regionCode>_<courseHourID>_conf", so region "R1"
													// and hour "H9" give confname=R1_H9_conf.
													playUrl = "http://" + mcuJson.getString("@mcuIP") + ":" + mcuJson.getString("@mcuPort") + "/mcu?operation=downloadrawexpress&confname=" + regionCode + "_" + courseHourID + "_conf";
													String deviceType = UrlDeal.encodeURIComponent(Build.PRODUCT + "_" + Build.MODEL + "_" + DeviceUtils.getDeviceId(null));
													String userID = tifAqua.mUserName;
													playUrl += "&deviceType=" + deviceType + "&userID=" + userID + getPlayUrlApp();
													msg.what = 0;
													msg.obj = playUrl;
												}
											}
										}
									} catch (JSONException e) {
										ConfigureLog4J.printStackTrace(e, Log);
									}
								}
							}
							// Falls back to the MCUIP from user config when the server gave no
							// usable item, so a failed or empty lookup can still succeed. This URL
							// has no explicit port.
							if (msg.what == 1) {
								ConfigData config = mUnionGlobalData.getIecsUserConfigData();
								if ((config != null) && !TextUtils.isEmpty(config.MCUIP) && (tifAqua != null)) {
									playUrl = "http://" + config.MCUIP + "/mcu?operation=downloadrawexpress&confname=" + regionCode + "_" + courseHourID + "_conf";
									String deviceType = UrlDeal.encodeURIComponent(Build.PRODUCT + "_" + Build.MODEL + "_" + DeviceUtils.getDeviceId(null));
									String userID = tifAqua.mUserName;
									playUrl += "&deviceType=" + deviceType + "&userID=" + userID + getPlayUrlApp();
									msg.what = 0;
									msg.obj = playUrl;
								}
							}
						}
						wHandler.sendMessage(msg);
					}
				});
			}
		}
	}

	/**
	 * Returns null when tifAqua or its address is missing. getPosterURL builds the same path and
	 * differs only in the final segment.
	 */
	public String getMedalURL() {
		String medalUrl = null;
		aqua tifAqua = mUnionGlobalData.getTifAqua();
		if ((tifAqua != null) && !TextUtils.isEmpty(tifAqua.mIPAddress)) {
			medalUrl = "http://" + tifAqua.mIPAddress + "/aqua/rest/cdmi/default/tif/courses/" + courseCode + "/" + courseHourID + "/liveUI/" + "pic03";
		}
		return medalUrl;
	}

	public String getPosterURL() {
		String posterURL = null;
		aqua tifAqua = mUnionGlobalData.getTifAqua();
		if ((tifAqua != null) && !TextUtils.isEmpty(tifAqua.mIPAddress)) {
			posterURL = "http://" + tifAqua.mIPAddress + "/aqua/rest/cdmi/default/tif/courses/" + courseCode + "/" + courseHourID + "/liveUI/" + "pic01";
		}
		return posterURL;
	}

	/**
	 * Returns true when the background query was queued. The pool task calls the base
	 * getOnlineStudentNumber(true) and posts what=0 with this instance, or 1.
	 */
	public boolean getOnlineStudentNumber(Handler wHandler) {
		boolean result = false;
		if ((mUser != null) && !TextUtils.isEmpty(courseHourID) && !TextUtils.isEmpty(courseCode)) {
			result = true;
			WfesTif.fixedThreadPool.execute(new MyRunnable(wHandler) {

				@Override
				public void run() {
					Message msg = new Message();
					boolean bRet = getOnlineStudentNumber(true);
					if (bRet) {
						msg.what = 0;
						msg.obj = CourseHour.this;
					} else {
						msg.what = 1;
					}
					wHandler.sendMessage(msg);
				}
			});
		}
		return result;
	}

	/**
	 * Returns whether the task was queued. The pool task runs get(true), which also loads the aqua
	 * details and starts a favorite refresh. On status 200 it posts what=0 with this instance,
	 * otherwise what=1.
	 */
	public boolean get(Handler wHandler) {
		boolean result = false;
		if ((mUser != null) && !TextUtils.isEmpty(courseHourID)) {
			result = true;
			WfesTif.fixedThreadPool.execute(new MyRunnable(wHandler) {

				@Override
				public void run() {
					Message msg = new Message();
					int statusCode = get(true);
					if (statusCode == 200) {
						msg.what = 0;
						msg.obj = CourseHour.this;
					} else {
						msg.what = 1;
					}
					wHandler.sendMessage(msg);
				}
			});
		}
		return result;
	}

	/**
	 * Needs courseCode rather than courseHourID. It loads course info, and only on status 200 also
	 * the aqua details. Success posts what=0 with no obj.
	 */
	public boolean getDetail(Handler wHandler) {
		boolean result = false;
		if ((mUser != null) && !TextUtils.isEmpty(courseCode)) {
			result = true;
			WfesTif.fixedThreadPool.execute(new MyRunnable(wHandler) {

				@Override
				public void run() {
					Message msg = new Message();
					int statusCode = getCourseInfo(true);
					if (statusCode == 200) {
						getAquaCourseHour(true);
						msg.what = 0;
					} else {
						msg.what = 1;
					}
					wHandler.sendMessage(msg);
				}
			});
		}
		return result;
	}

	/**
	 * Runs the base updateEndTime(true) on the pool. Status 200 posts what=0, anything else 1.
	 */
	public boolean updateEndTime(Handler wHandler) {
		boolean result = false;
		if ((mUser != null) && !TextUtils.isEmpty(courseHourID)) {
			result = true;
			WfesTif.fixedThreadPool.execute(new MyRunnable(wHandler) {

				@Override
				public void run() {
					Message msg = new Message();
					int statusCode = updateEndTime(true);
					if (statusCode == 200) {
						msg.what = 0;
					} else {
						msg.what = 1;
					}
					wHandler.sendMessage(msg);
				}
			});
		}
		return result;
	}

	/**
	 * Creates the courseware list on first use when both codes are present, then fetches it
	 * online. Without tifAqua or a list, it returns a fresh default XHResult.
	 */
	public XHResult updateCourseWareList(boolean check) {
		XHResult xhResult = new XHResult();
		aqua tifAqua = mUnionGlobalData.getTifAqua();
		if (tifAqua != null) {
			if ((mCourseWareList == null) && !TextUtils.isEmpty(courseCode) && !TextUtils.isEmpty(courseHourID)) {
				mCourseWareList = new CourseWareList(mUnionGlobalData, tifAqua, courseCode, courseHourID, true);
			}
			if (mCourseWareList != null) {
				xhResult = mCourseWareList.getOnline(check, 1);
			}
		}
		return xhResult;
	}

	public void addFavorite(Handler wHandler) {
		optionFavorite(1, wHandler);
	}

	public void deleteFavorite(Handler wHandler) {
		optionFavorite(2, wHandler);
	}

	/**
	 * Runs on the AquaPaas pool. The option goes into MyRunnable as a string and is read back from
	 * obj: 1 adds, 2 deletes, 3 re-saves an existing favorite. The handler gets what=0 on success
	 * and 1 otherwise, including when the favorite list or PaaS user is missing.
	 */
	private void optionFavorite(final int option, Handler wHandler) {
		AquaPaas.fixedThreadPool.execute(new MyRunnable("" + option, wHandler) {

			@Override
			public void run() {
				int op = Integer.parseInt((String) obj);
				boolean result = false;
				Message msg = new Message();
				msg.what = 1;
				FavoriteCourseHourList favoriteList = mUnionGlobalData.getCourseHourFavoriteList();
				ClassUser pasUser = mUnionGlobalData.getPasSUser();
				if ((favoriteList != null) && (pasUser != null)) {
					switch (op) {
						case 1: {// add
							// Reloads the favorite list first, so favoriteCourseHourId matches the
							// server before FavoriteCourseHour is built from this instance. An
							// existing entry is updated in place, and a null ID starts a new one.
							favoriteList.get(true);
							boolean isExist = false;
							if (favoriteList.list.size() > 0) {
								for (int i = 0; i < favoriteList.list.size(); i++) {
									if (favoriteList.list.get(i).courseHourID.compareTo(courseHourID) == 0) {
										isExist = true;
										favoriteCourseHourId = favoriteList.list.get(i).favoriteItemId;
										break;
									}
								}
							}
							if (!isExist) {
								favoriteCourseHourId = null;
							}
							FavoriteCourseHour favoriteCourseHour = new FavoriteCourseHour(mUnionGlobalData, pasUser, CourseHour.this);
							XHResult xhResult = favoriteCourseHour.updateEx(true);
							if (xhResult.isSuccess()) {
								favoriteCourseHourId = favoriteCourseHour.favoriteItemId;
								result = true;
							}
						}
						break;
						case 2: {// delete
							favoriteList.get(true);
							boolean isExist = false;
							if (favoriteList.list.size() > 0) {
								for (int i = 0; i < favoriteList.list.size(); i++) {
									if (favoriteList.list.get(i).courseHourID.compareTo(courseHourID) == 0) {
										isExist = true;
										favoriteCourseHourId = favoriteList.list.get(i).favoriteItemId;
										break;
									}
								}
							}
							if (!isExist) {
								favoriteCourseHourId = null;
							}
							// If the hour is not in the list there is nothing to delete, and that
							// counts as success.
							if (favoriteCourseHourId == null) {
								result = true;
							} else {
								FavoriteCourseHour favoriteCourseHour = new FavoriteCourseHour(mUnionGlobalData, pasUser, CourseHour.this);
								XHResult xhResult = favoriteCourseHour.deleteEx(true);
								if (xhResult.isSuccess()) {
									favoriteCourseHourId = null;
									result = true;
								}
							}
						}
						break;
						case 3: {// update an existing favorite
							// Only an hour already known as a favorite is re-saved; otherwise
							// nothing is sent and the option reports failure.
							if (favoriteCourseHourId != null) {
								FavoriteCourseHour favoriteCourseHour = new FavoriteCourseHour(mUnionGlobalData, pasUser, CourseHour.this);
								XHResult xhResult = favoriteCourseHour.updateEx(true);
								if (xhResult.isSuccess()) {
									favoriteCourseHourId = favoriteCourseHour.favoriteItemId;
									result = true;
								}
							}
						}
						break;
					}
				}
				if (result) {
					msg.what = 0;
				}
				wHandler.sendMessage(msg);
			}

		});
	}

	/**
	 * Returns false, changing nothing, unless the aqua handles and both codes are present.
	 * Otherwise it copies homework IDs, quick tests and the trial flag, and replaces homeworks
	 * with one built from the ID list. The learning state's homework count is reset only when
	 * there are IDs, so an empty list keeps the old count.
	 */
	private boolean getAquaCourseHour(boolean check) {
		boolean result = false;
		aqua tifAqua = mUnionGlobalData.getTifAqua();
		AppUser iecsAquaUser = mUnionGlobalData.getIecsAquaUser();
		UnionLogin unionLogin = mUnionGlobalData.getUnionLogin();
		if ((iecsAquaUser != null) && (tifAqua != null) && (unionLogin != null) && !TextUtils.isEmpty(courseCode) && !TextUtils.isEmpty(courseHourID)) {
			result = true;
			AquaCourseHour aquaCourseHour = new AquaCourseHour(mUnionGlobalData, tifAqua, courseCode, courseHourID, check);
			// The quick tests are loaded before their fields are read, so mQuickTests reflects
			// this fetch.
			aquaCourseHour.getQuickTests(this, check);
			homeworkObjectIDs = aquaCourseHour.homeworks;
			mQuickTests = aquaCourseHour.mQuickTests;
			bontrial = aquaCourseHour.bontrial;
			homeworks = new CourseHourHomeworks(unionLogin, tifAqua, iecsAquaUser, homeworkObjectIDs, bshowMedal);
			if ((learningState != null) && !TextUtils.isEmpty(homeworkObjectIDs)) {
				String[] tokens = homeworkObjectIDs.split(",");
				learningState.homeworkCount = tokens.length;
			}
		}
		return result;
	}

	/**
	 * Returns true when the record was handed off. It needs a learning state, a user ID, a
	 * positive stop time and an hour ID, so stopTime 0 is refused. The quiz count comes from the
	 * current homework list, and 0 is used when homeworks is null.
	 */
	public boolean addUserVideoWatchState(String userID, int index, int stopTime, Handler wHandler) {
		boolean result = false;
		if ((learningState != null) && !TextUtils.isEmpty(userID) && (stopTime > 0) && !TextUtils.isEmpty(courseHourID)) {
			int quizCount = 0;
			if (homeworks != null) {
				quizCount = homeworks.getListCount();
			}
			learningState.setCourseHourWatch(userID, index, stopTime, quizCount, wHandler);
			result = true;
		}
		return result;
	}

	/**
	 * Raise-hand states: waiting to raise a hand (0), raised and waiting to be agreed (1), and
	 * raise-hand success (2).
	 */
	public static final int WAIT_RAISE_HAND = 0;
	public static final int WAIT_AGREE_RAISE_HAND = 1;
	public static final int RAISE_HAND_SUCCESS = 2;

}
