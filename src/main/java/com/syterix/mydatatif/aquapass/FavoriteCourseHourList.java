/*
 * Loads the current user's favorited course hours from the server into the public list.
 * get(boolean) does this synchronously, and get(Handler) runs it on a new thread and reports the
 * outcome as a message. Each JSON entry becomes a FavoriteCourseHour built with the same global
 * data and user.
 */
package com.syterix.mydatatif.aquapass;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.syterix.mydatatif.UnionGlobalData;
import com.syterix.mylibaquapaas.User;
import com.syterix.mylibbase.handler.WeakHandler;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;
import com.syterix.mylibxhr.xhr;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class FavoriteCourseHourList {
	private final static Logger Log = Logger.getLogger(FavoriteCourseHourList.class);

	public final ArrayList<FavoriteCourseHour> list = new ArrayList<FavoriteCourseHour>();

	private UnionGlobalData mUnionGlobalData = null;

	public FavoriteCourseHourList(UnionGlobalData mUnionGlobalData) {
		this.mUnionGlobalData = mUnionGlobalData;
	}

	public void clear() {
		list.clear();
	}

	public void setData(UnionGlobalData mUnionGlobalData) {
		clear();
		this.mUnionGlobalData = mUnionGlobalData;
	}

	/**
	 * Synchronized so that overlapping loads cannot interleave their clear and add steps. Once a
	 * request is made the list is cleared even if the request fails. The result is true only for a
	 * 200 reply whose non-empty body parses as an array, so an empty array gives true with an
	 * empty list. With no user or an empty user_id, nothing is requested and the list is left
	 * untouched.
	 */
	public synchronized boolean get(boolean fromServer) {
		boolean result = false;
		User mUser = mUnionGlobalData.getPasSUser();
		if (mUser != null && !TextUtils.isEmpty(mUser.user_id)) {
			xhr.xhrResponse res = mUser.getXhrResponse("GET", "/favorite/coursehour/" + mUser.user_id, null, null, null, fromServer);
			list.clear();
			if (res != null && res.code == 200 && !TextUtils.isEmpty(res.result)) {
				try {
					JSONArray daysjsonList = new JSONArray(res.result);
					if (daysjsonList.length() > 0) {
						for (int i = 0; i < daysjsonList.length(); i++) {
							list.add(new FavoriteCourseHour(mUnionGlobalData, mUser, daysjsonList.getJSONObject(i)));
						}
					}
					result = true;
				} catch (JSONException e) {
					ConfigureLog4J.printStackTrace(e, Log);
				}
			}
		}
		return result;
	}

	public void get(Handler handler) {
		new getThread(handler).start();
	}

	private class getThread extends Thread {
		private WeakHandler wHandler = new WeakHandler();

		getThread(Handler h) {
			wHandler.setHandler(h);
		}

		@Override
		public void run() {
			Message msg = new Message();
			// what is 1 for failure and becomes 0 on success; the message carries no data, so
			// receivers read the public list.
			msg.what = 1;
			if (get(true)) {
				msg.what = 0;
			}
			wHandler.sendMessage(msg);
		}
	}

	@Override
	protected void finalize() throws Throwable {
		list.clear();
		super.finalize();

	}

}
