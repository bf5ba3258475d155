/*
 * Downloads the logged-in user's favorite course hours as FavoriteCourseHour items. After a
 * successful download, it marks every entry of GlobalData.courseHourList with its favorite id, or
 * with null. The work can run on the caller's thread or on a new thread that reports through a
 * Handler.
 */
package com.syterix.libtiftvformobile.data.aquapass;

import android.os.Handler;
import android.os.Message;

import com.syterix.libtiftvformobile.data.GlobalData;
import com.syterix.mylibaquapaas.User;
import com.syterix.mylibbase.handler.WeakHandler;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;
import com.syterix.mylibxhr.xhr;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class FavoriteCourseHourList {
	private static Logger Log = Logger
			.getLogger(FavoriteCourseHourList.class);
	public User mUser = null;
	public ArrayList<FavoriteCourseHour> list = new ArrayList<FavoriteCourseHour>();

	public FavoriteCourseHourList(User user) {
		mUser = user;
	}

	/**
	 * Returns true only when the user is logged in, the response code is 200 and the body parses
	 * as a JSON array; an empty array also counts. The list is cleared once a request is made, so
	 * a failed request leaves it empty while the shared course hours keep their old marks.
	 */
	public synchronized boolean get(boolean bInUserThread) {
		boolean ret = false;
		if (mUser != null && mUser.getIsLogin()) {
			if (mUser.user_name != null) {
				xhr.xhrResponse response = mUser.getXhrResponse("GET", "/favorite/coursehour/" + mUser.user_name,
						null, null, null, bInUserThread);
				list.clear();
				if (response != null && response.code == 200
						&& response.result != null) {
					try {
						JSONArray result = new JSONArray(response.result);
						if (result != null && result.length() > 0) {
							for (int i = 0; i < result.length(); i++) {
								list.add(new FavoriteCourseHour(mUser, result
										.getJSONObject(i)));
							}
						}
						ret = true;
					} catch (JSONException e) {
						ConfigureLog4J.printStackTrace(e, Log);
					}
				}
				// mark which course hours are favorites
				if (ret)
				synchronized (GlobalData.courseHourList) {
					// This runs only when the request succeeded. If the list is empty then,
					// every course hour's favoriteCourseHourId becomes null.
					for (int i = 0; i < GlobalData.courseHourList.size(); i++) {
						boolean bFind = false;
						for (int j = 0; j < list.size(); j++) {
							if (list.get(j).courseHourID
									.compareTo(GlobalData.courseHourList.get(i).courseHourID) == 0) {
								bFind = true;
								GlobalData.courseHourList.get(i).favoriteCourseHourId = list
										.get(j).favoriteItemId;
								break;
							}
						}
						if (!bFind) {
							GlobalData.courseHourList.get(i).favoriteCourseHourId = null;
						}
					}
				}
			}
		}
		return ret;
	}

	/**
	 * Runs get(true) on a new thread each time it is called; the message's what is 0 on success
	 * and 1 on failure.
	 */
	public void get(Handler handler) {
		new getThread(handler).start();
	}

	public class getThread extends Thread {
		/**
		 * The Handler is held through a WeakHandler rather than stored directly on the thread.
		 */
		private WeakHandler wHandler = new WeakHandler();

		public getThread(Handler handler) {
			wHandler.setHandler(handler);
		}

		@Override
		public void run() {
			Message msg = new Message();
			msg.what = 1;
			if (get(true)) {
				msg.what = 0;
			}
			wHandler.sendMessge(msg);
		}
	}

	@Override
	protected void finalize() throws Throwable {
		list.clear();
		super.finalize();
	}
}
