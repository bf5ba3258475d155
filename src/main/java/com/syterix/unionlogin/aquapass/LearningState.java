/*
 * Stores a user's per-lesson learning state as a JSON value keyed by course hour id. The value
 * holds the last watch time, the longest watch position, the video length, the personal homework
 * object ids, the expected homework count and a medal flag. Each update method first reloads the
 * stored value through get, which parses it with getByValue, then changes fields, re-evaluates the
 * medal rule, serialises with setValue and writes back with set. The background variants report
 * their XHResult to a caller's Handler, and an update that newly earns the medal sends a broadcast
 * carrying the course hour id on the main thread.
 */
package com.syterix.unionlogin.aquapass;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.syterix.mylibaquapaas.AquaPaas;
import com.syterix.mylibaquapaas.User;
import com.syterix.mylibaquapaas.userdata.UserDataItem;
import com.syterix.mylibbase.thread.MyDefaultThreadFactory;
import com.syterix.mylibbase.thread.MyRunnable;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;
import com.syterix.mylibxhr.XHResult;
import com.syterix.unionlogin.AppUnionLogin;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LearningState extends UserDataItem {
	public final static String TYPE_KSSTATUS = "ksstatus";
	//最后一次看课的时间。
	public final static String ATTR_LAST_WATCH_TIME = "t";
	//最长观看时间。
	public final static String ATTR_LONGEST_WATCH_TIME = "s";
	//总时间。
	public final static String ATTR_TOTAL_LENGTH_OF_TIME = "l";
	/**
	 * 作业对应的UserPersonnalJob的ObjectID数组。
	 * 数据格式：
	 * {"h":"100,101,102"}
	 * */
	public final static String ATTR_PERSONAL_JOB_OID = "h";
	//作业的总数。
	public final static String ATTR_HOME_WORK_COUNT = "w";
	//网课勋章标记。
	public final static String ATTR_HOME_COURSEHOUR_MEDAL = "m";


	public final static String INTENT_ACTION_GET_MEDAL = "action_get_medal";
	public final static String INTENT_EXTRA_COURSEHOURID = "courseHourId";

	private static Logger Log = Logger.getLogger(LearningState.class);

	/**
	 * Shared by every instance and sized at twice the processor count, for example 8 threads on a
	 * 4-core device.
	 */
	private static final int cpuCount = Runtime.getRuntime().availableProcessors();
	private static final ExecutorService fixedThreadPool = Executors.newFixedThreadPool(
		cpuCount * 2, new MyDefaultThreadFactory("aquaPaas"));

	public String lastWatchTime = null;
	public int longestWatchTime = 0;
	public int totalLengthOfTime = 0;
	public String[] personalJobOIDs = null;
	public int homeworkCount = 0;
	public int courseHourMedal = 0;
	/**
	 * A value above zero enables the medal rule; it is never serialised.
	 */
	public int bshowMedal = 0;

	public LearningState(User user, String courseHourId, int _homeworkCount, int _bshowMedal) {
		super(user, TYPE_KSSTATUS, courseHourId);
		bshowMedal = _bshowMedal;
		homeworkCount = _homeworkCount;
	}

	//判断教学点是否已经达到发勋章的条件。如果是就发勋章。
	private int checkGetMedal() {
		// Returns the previous flag unless the medal is awarded now. The medal needs the longest
		// watch to reach two thirds of the video: total 90 with longest 60 gives 180 <= 180 and
		// awards it, while longest 59 gives 180 <= 177 and does not. The job id count must also
		// equal homeworkCount, and with homeworkCount 0 the array must be null or empty.
		int result = courseHourMedal;
		if (bshowMedal > 0 && courseHourMedal == 0) {
			if ((homeworkCount == 0 && personalJobOIDs != null && personalJobOIDs.length != 0) || homeworkCount < 0 || (homeworkCount > 0 && (personalJobOIDs == null || personalJobOIDs.length != homeworkCount))) {
				//总作业数为0，但是作业ObjectID数组却有数据，这个是不容许的。
				//总作业数大于0，但是数组的长度却不和总作业数相等。这个也是不容许的。
			} else if (totalLengthOfTime > 0 && totalLengthOfTime * 2 <= longestWatchTime * 3) {
				//学生得到勋章。
				result = 1;
				// The broadcast goes through the main-looper handler, so this method can run on a
				// pool thread.
				getMedalHandler.sendEmptyMessage(0);
				courseHourMedal = 1;
			}
		}
		return result;
	}

	/**
	 * 根据key值在后台线程获取网课学习状态，结果通过handler的消息返回。
	 *
	 * @param wHandler 接收获取结果的handler。
	 * @return 如果key不为空，返回值=true。否则返回值=false。
	 */
	public boolean get(Handler wHandler) {
		boolean result = false;
		// Nothing is queued for an empty key, and the false return tells the caller that no
		// message will arrive.
		if (!TextUtils.isEmpty(key)) {
			fixedThreadPool.execute(new MyRunnable(wHandler) {
				@Override
				public void run() {
					wHandler.sendMessage(
						get(true).toMessage());
				}
			});
			result = true;
		}
		return result;
	}

	/**
	 * Fields missing from the JSON keep their current values, and a stored homework count of zero
	 * or less never replaces the current one.
	 */
	public void getByValue(String data) {
		value = data;
		try {
			JSONObject valueJson = new JSONObject(value);
			if (valueJson.has(ATTR_LAST_WATCH_TIME) && !valueJson.isNull(ATTR_LAST_WATCH_TIME)) {
				lastWatchTime = valueJson.getString(ATTR_LAST_WATCH_TIME);
			}
			if (valueJson.has(ATTR_LONGEST_WATCH_TIME) && !valueJson.isNull(ATTR_LONGEST_WATCH_TIME)) {
				longestWatchTime = valueJson.getInt(ATTR_LONGEST_WATCH_TIME);
			}
			if (valueJson.has(ATTR_TOTAL_LENGTH_OF_TIME) && !valueJson.isNull(ATTR_TOTAL_LENGTH_OF_TIME)) {
				totalLengthOfTime = valueJson.getInt(ATTR_TOTAL_LENGTH_OF_TIME);
			}
			if (valueJson.has(ATTR_HOME_WORK_COUNT) && !valueJson.isNull(ATTR_HOME_WORK_COUNT)) {
				if (valueJson.optInt(ATTR_HOME_WORK_COUNT) > 0) {
					homeworkCount = valueJson.getInt(ATTR_HOME_WORK_COUNT);
				}
			}
			if (valueJson.has(ATTR_HOME_COURSEHOUR_MEDAL) && !valueJson.isNull(ATTR_HOME_COURSEHOUR_MEDAL)) {
				courseHourMedal = valueJson.getInt(ATTR_HOME_COURSEHOUR_MEDAL);
			}
			if (valueJson.has(ATTR_PERSONAL_JOB_OID) && !valueJson.isNull(ATTR_PERSONAL_JOB_OID)) {
				Object objIds = valueJson.get(ATTR_PERSONAL_JOB_OID);
				// The ids may be stored as a comma-joined string, as setValue writes them, or as a
				// JSON array; any other type yields no ids.
				String[] ids = new String[]{};
				if (objIds instanceof String) {
					ids = TextUtils.split((String) objIds, ",");
				} else if (objIds instanceof JSONArray) {
					JSONArray ja = (JSONArray) objIds;
					if (ja.length() > 0) {
						ids = new String[ja.length()];
						for (int i = 0; i < ja.length(); i++) {
							ids[i] = ja.optString(i);
						}
					}
				}
				Log.info("ATTR_PERSONAL_JOB_OID=" + ids);
				ArrayList<String> filterList = new ArrayList<>();
				// Empty entries and repeats are dropped while first-seen order is kept, so
				// "100,,101,100" becomes 100 and 101.
				for (String id : ids) {
					if (!TextUtils.isEmpty(id) && !filterList.contains(id)) {
						filterList.add(id);
					}
				}
				personalJobOIDs = new String[filterList.size()];
				for (int i = 0; i < filterList.size(); i++) {
					personalJobOIDs[i] = filterList.get(i);
				}
				filterList.clear();
			}
			//判断是否已经达到发勋章的条件。
			if (bshowMedal > 0 && courseHourMedal == 0) {
				if ((homeworkCount == 0 && personalJobOIDs != null && personalJobOIDs.length != 0) || homeworkCount < 0 ||
					(homeworkCount > 0 && (personalJobOIDs == null || personalJobOIDs.length != homeworkCount))) {
					//总作业数为0，但是作业ObjectID数组却有数据，这个是不容许的。
					//总作业数大于0，但是数组的长度却不和总作业数相等。这个也是不容许的。
				} else if (totalLengthOfTime > 0 && totalLengthOfTime * 2 <= longestWatchTime * 3) {
					//学生得到勋章。
					courseHourMedal = 1;
				}
			}
		} catch (JSONException e) {
			ConfigureLog4J.printStackTrace(e, Log);
		}
	}

	@Override
	public XHResult get(boolean refresh) {
		XHResult result = super.get(refresh);
		// Only a non-empty stored value is parsed and marks the result successful; otherwise the
		// superclass result is returned as is.
		if (result.isResponseSuccess() && !TextUtils.isEmpty(value)) {
			getByValue(value);
			result.setIsSuccess(true);
		}
		return result;
	}

	/**
	 * Runs on the main looper, reads key when the message is handled, and needs
	 * AppUnionLogin.mContext to be set.
	 */
	private final Handler getMedalHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			//获得勋章，发送广播通知。
			Intent intent = new Intent(INTENT_ACTION_GET_MEDAL);
			intent.putExtra(INTENT_EXTRA_COURSEHOURID, key);
			AppUnionLogin.mContext.sendBroadcast(intent);
			return false;
		}
	});

	/**
	 * Zero or negative counts and times and a null last watch time are omitted, so the next read
	 * keeps the current values for them. A null id array is omitted, while an empty one is stored
	 * as an empty string.
	 */
	private void setValue() {
		JSONObject value = new JSONObject();
		try {
			if (lastWatchTime != null) {
				value.put(ATTR_LAST_WATCH_TIME, lastWatchTime);
			}
			if (longestWatchTime > 0) {
				value.put(ATTR_LONGEST_WATCH_TIME, longestWatchTime);
			}
			if (totalLengthOfTime > 0) {
				value.put(ATTR_TOTAL_LENGTH_OF_TIME, totalLengthOfTime);
			}
			if (personalJobOIDs != null) {
				value.put(ATTR_PERSONAL_JOB_OID, TextUtils.join(",", personalJobOIDs));
			}
			if (homeworkCount > 0) {
				value.put(ATTR_HOME_WORK_COUNT, homeworkCount);
			}
			if (courseHourMedal > 0) {
				value.put(ATTR_HOME_COURSEHOUR_MEDAL, courseHourMedal);
			}
		} catch (JSONException e) {
			ConfigureLog4J.printStackTrace(e, Log);
		}
		this.value = value.toString();
	}

	public XHResult setPersonalJobObjectID(String objID, int _homeworkCount, boolean refresh) {
		XHResult result = new XHResult();
		if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(objID)) {
			// Reloading first merges the change into the latest stored state instead of writing
			// over it with stale fields.
			result = get(refresh);
			// 404: no state stored yet, so the defaults are written.
			if (!result.isResponseSuccess() && result.getCode() != 404) {
				return result;
			}
			if (_homeworkCount > 0) {
				homeworkCount = _homeworkCount;
			}
			if (personalJobOIDs != null) {
				//如果作业ID已经存在，需要先删除后再添加，保证个人作业ID是排在数组的最后一项。
				ArrayList<String> filterList = new ArrayList<>();
				for (String id : personalJobOIDs) {
					// For example, ids 100,101,102 with objID 101 become 100,102,101.
					if (!id.contentEquals(objID)) {
						filterList.add(id);
					}
				}
				filterList.add(objID);
				personalJobOIDs = new String[filterList.size()];
				for (int i = 0; i < filterList.size(); i++) {
					personalJobOIDs[i] = filterList.get(i);
				}
				filterList.clear();
			} else {
				personalJobOIDs = new String[]{objID};
			}
			// The medal is checked before serialising, so a newly earned flag is saved in the same
			// write.
			checkGetMedal();
			setValue();
			result = set(refresh);
		}
		return result;
	}

	public XHResult delPersonalJobObjectID(String objID, int _homeworkCount, boolean refresh) {
		XHResult result = new XHResult();
		if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(objID)) {
			result = get(refresh);
			if (!result.isResponseSuccess() && result.getCode() != 404) {
				return result;
			}
			if (_homeworkCount > 0) {
				homeworkCount = _homeworkCount;
			}
			if (personalJobOIDs != null) {
				ArrayList<String> filterList = new ArrayList<>();
				for (String id : personalJobOIDs) {
					if (!id.contentEquals(objID)) {
						filterList.add(id);
					}
				}
				personalJobOIDs = new String[filterList.size()];
				for (int i = 0; i < filterList.size(); i++) {
					personalJobOIDs[i] = filterList.get(i);
				}
				filterList.clear();
				checkGetMedal();
				setValue();
				result = set(refresh);
			} else {
				// With no stored ids there is nothing to remove, so success is reported without a
				// write.
				result.setIsSuccess(true);
			}
		}
		return result;
	}

	public XHResult setCourseHourWatch(String userWatchTime, int watchTime, int totalTime, int _homeworkCount, boolean refresh) {
		XHResult result = new XHResult();
		if (!TextUtils.isEmpty(userWatchTime)) {
			result = get(refresh);
			if (!result.isResponseSuccess() && result.getCode() != 404) {
				return result;
			}

			lastWatchTime = userWatchTime;
			// longestWatchTime only grows, so a later, shorter position never lowers it, while
			// lastWatchTime is always replaced.
			if (longestWatchTime < watchTime) {
				longestWatchTime = watchTime;
			}
			if (totalTime > 0) {
				totalLengthOfTime = totalTime;
			}
			if (_homeworkCount > 0) {
				homeworkCount = _homeworkCount;
			}
			checkGetMedal();
			setValue();
			result = set(refresh);
		}
		return result;
	}

	/**
	 * Unlike the synchronous overload, this one also requires totalTime above zero. The arguments
	 * reach the worker through a JSONObject held by MyRunnable, and the write always uses refresh
	 * true on the AquaPaas pool rather than this class's pool.
	 */
	public boolean setCourseHourWatch(final String userWatchTime, final int watchTime, final int totalTime, final int _homeworkCount, Handler wHandler) {
		boolean result = false;
		if (!TextUtils.isEmpty(userWatchTime) && totalTime > 0) {
			JSONObject obj = new JSONObject();
			try {
				obj.put("lastWatchTime", userWatchTime);
				obj.put("suspendPosition", watchTime);
				obj.put("videoDuration", totalTime);
				obj.put("homeworkCount", _homeworkCount);
			} catch (JSONException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
			AquaPaas.fixedThreadPool.execute(new MyRunnable(obj, wHandler) {
				@Override
				public void run() {
					JSONObject obj = (JSONObject) this.obj;
					XHResult result = new XHResult();
					try {
						String userWatchTime = obj.getString("lastWatchTime");
						int watchTime = obj.getInt("suspendPosition");
						int totalTime = obj.getInt("videoDuration");
						int _homeworkCount = obj.getInt("homeworkCount");
						result = setCourseHourWatch(userWatchTime, watchTime, totalTime, _homeworkCount, true);
					} catch (JSONException e) {
						ConfigureLog4J.printStackTrace(e, Log);
					}
					wHandler.sendMessage(result.toMessage());
				}
			});
			result = true;
		}
		return result;
	}
}
