/*
 * Represents one course for a TifUser and makes three server calls about it: a lookup by external
 * code that fills courseid, courseName and externalCode, a save to favorites, and an authorization
 * for the logged-in user. The lookup and the favorite call also have Handler variants. These run
 * the blocking call on WfesTif.fixedThreadPool and report back with an empty message, 0 for
 * success and 1 for failure. The favorite and authorization calls need courseid, which comes
 * either from the two-argument constructor or from a successful lookup.
 */
package com.syterix.wfestif;

import android.os.Handler;
import android.text.TextUtils;

import com.syterix.mylibbase.thread.MyRunnable;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;
import com.syterix.mylibxhr.xhr;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Course {
	private static Logger Log = Logger.getLogger(Course.class);
	public String externalCode = null;
	public String courseid = null;
	public String courseName = null;
	public TifUser mUser = null;

	public Course(TifUser user) {
		if (user != null) {
			mUser = user;
		}
	}

	public Course(TifUser user, String courseid) {
		// If the user is null or the id is empty, nothing is stored, and every call on this object
		// then returns false or 0.
		if (user != null && !TextUtils.isEmpty(courseid)) {
			mUser = user;
			this.courseid = courseid;
		}
	}

	/**
	 * A true result means only that the task was queued; the real outcome arrives later on
	 * wHandler. When the user or code is missing, the method returns false at once and no message
	 * is ever sent.
	 */
	public boolean getByExternalCode(String externalCode, Handler wHandler) {
		boolean bRet = false;
		if (mUser != null && !TextUtils.isEmpty(externalCode)) {
			bRet = true;
			WfesTif.fixedThreadPool.execute(new MyRunnable(externalCode, wHandler) {
				@Override
				public void run() {
					// The code travels to the pool thread through the runnable's obj field. The
					// call with true there blocks that thread, not the caller's.
					String _externalCode = (String) obj;
					if (getByExternalCode(_externalCode, true)) {
						wHandler.sendEmptyMessage(0);
					} else {
						wHandler.sendEmptyMessage(1);
					}
				}
			});
		}
		return bRet;
	}

	public boolean getByExternalCode(String externalCode, boolean synchronization) {
		boolean bRet = false;
		if (mUser != null && !TextUtils.isEmpty(externalCode)) {
			xhr.xhrResponse xhrRes = null;
			// {"externalCode": externalCode}
			JSONObject _params = null;
			try {
				_params = new JSONObject();
				_params.put("externalCode", externalCode);
			} catch (JSONException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
			xhrRes = mUser.request("GET", "/rest/dojo/liveevent/course/course/wfes", _params, null, null, synchronization);
			// A lookup counts as a success only when the reply holds exactly one item that has
			// both @courseCode and @courseName; otherwise all three fields keep their earlier
			// values.
			if (xhrRes != null && xhrRes.code == 200 && !TextUtils.isEmpty(xhrRes.result)) {
				try {
					JSONObject _result = new JSONObject(xhrRes.result);
					if (_result.has("items")) {
						JSONArray _items = _result.getJSONArray("items");
						if (_items != null && _items.length() == 1) {
							JSONObject _jso = _items.getJSONObject(0);
							if (_jso != null && _jso.has("@courseCode") && _jso.has("@courseName")) {
								courseid = _jso.getString("@courseCode");
								courseName = _jso.getString("@courseName");
								// externalCode is stored only after the other fields are filled,
								// so it always belongs to the courseid that was fetched.
								this.externalCode = externalCode;
								bRet = true;
							}
						}
					}
				} catch (JSONException e) {
					ConfigureLog4J.printStackTrace(e, Log);
				}
			}
		}
		return bRet;
	}

	public boolean addToWfesTifFavorite(Handler wHandler) {
		boolean bRet = false;
		if (mUser != null && !TextUtils.isEmpty(courseid)) {
			bRet = true;
			WfesTif.fixedThreadPool.execute(new MyRunnable(wHandler) {
				@Override
				public void run() {
					if (addToWfesTifFavorite(true)) {
						wHandler.sendEmptyMessage(0);
					} else {
						wHandler.sendEmptyMessage(1);
					}
				}
			});
		}
		return bRet;
	}

	public boolean addToWfesTifFavorite(boolean synchronization) {
		boolean bRet = false;
		if (mUser != null && !TextUtils.isEmpty(courseid)) {
			xhr.xhrResponse xhrRes = null;
			// {"courseCode": courseid}
			JSONObject _params = null;
			try {
				_params = new JSONObject();
				_params.put("courseCode", courseid);
			} catch (JSONException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
			xhrRes = mUser.request("GET", "/rest/dojo/liveevent/course/savefavoritecourse/wfes", _params, null, null, synchronization);
			// Any 200 status counts as success; the response body is not read.
			if (xhrRes != null && xhrRes.code == 200) {
				bRet = true;
			}
		}
		return bRet;
	}

	/**
	 * Returns the raw HTTP status, or 0 when courseid or the user is missing or no response came
	 * back, so callers must compare the result with 200 themselves.
	 */
	public int authorizeCourse(boolean synchronization) {
		int ir = 0;
		if (mUser != null && !TextUtils.isEmpty(courseid)) {
			xhr.xhrResponse xhrRes = null;
			// {"courseCode": courseid}
			JSONObject _params = null;
			try {
				_params = new JSONObject();
				_params.put("courseCode", courseid);
			} catch (JSONException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
			xhrRes = mUser.request("POST", "/rest/dojo/liveevent/course/authorizeloginusercourse/wfes", _params, null, null, synchronization);
			if (xhrRes != null) {
				ir = xhrRes.code;
			}
		}
		return ir;
	}
}
