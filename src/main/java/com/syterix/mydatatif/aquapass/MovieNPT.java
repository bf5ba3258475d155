/*
 * Stores a movie's bookmarked play positions as one user data item whose value is a JSON array of
 * points. get loads and parses that value into points, which are kept sorted by play timestamp.
 * maxIndex tracks the highest numeric id, so each new point gets the next number. addPoint reloads
 * the stored list, skips a point whose timestamp and type already exist, and then writes the whole
 * list back. Both operations also have Handler versions that run on the shared thread pool.
 */
package com.syterix.mydatatif.aquapass;

import android.os.Handler;
import android.text.TextUtils;

import com.syterix.mylibaquapaas.AquaPaas;
import com.syterix.mylibaquapaas.User;
import com.syterix.mylibaquapaas.userdata.UserDataItem;
import com.syterix.mylibbase.thread.MyRunnable;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;
import com.syterix.mylibxhr.XHResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MovieNPT extends UserDataItem {
	private static Logger Log = Logger.getLogger(MovieNPT.class);

	public ArrayList<NPTPoint> points = new ArrayList<NPTPoint>();
	public int maxIndex = 0;

	public MovieNPT(User user, String movieID) {
		// Passes npt and the movie id with an _INDEX suffix to the user data item.
		super(user, "npt", movieID + "_INDEX");
	}

	/**
	 * Returns false and keeps the current points for a null or empty array. Otherwise points and
	 * maxIndex are rebuilt and true is returned, even when a JSONException stops the loop; in that
	 * case points hold only the entries read so far, unsorted.
	 */
	public boolean setByJSONArray(JSONArray array) {
		boolean result = false;
		if (array != null && array.length() > 0) {
			points.clear();
			maxIndex = 0;
			try {
				for (int i = 0; i < array.length(); i++) {
					NPTPoint point = new NPTPoint(array.getJSONObject(i));
					// Each stored id must be numeric text; maxIndex ends as the largest, so ids 1,
					// 2 and 5 give 5.
					int index = Integer.parseInt(point.id);
					if (maxIndex < index) {
						maxIndex = index;
					}
					points.add(point);
				}
				Collections.sort(points, new Comparator<NPTPoint>() {
					@Override
					public int compare(NPTPoint lhs, NPTPoint rhs) {
						// Orders points by ascending play timestamp.
						return (int) (lhs.playTimestamp - rhs.playTimestamp);
					}
				});
			} catch (JSONException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
			result = true;
		}
		return result;
	}

	public JSONArray toJSONArray() {
		JSONArray result = new JSONArray();
		for (int i = 0; i < points.size(); i++) {
			result.put(points.get(i).toJSONObject());
		}
		return result;
	}

	@Override
	public XHResult get(boolean sync) {
		XHResult result = super.get(sync);
		// Success is reset here and granted only when the response succeeded and the stored value
		// parses into a non-empty array. An empty or unparsable value reports failure even with a
		// good response.
		result.setIsSuccess(false);
		if (result.isResponseSuccess() && !TextUtils.isEmpty(value)) {
			try {
				JSONArray array = new JSONArray(value);
				result.setIsSuccess(setByJSONArray(array));
			} catch (JSONException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
		}
		return result;
	}

	public void get(final Handler wHandler) {
		AquaPaas.fixedThreadPool.execute(new MyRunnable(wHandler) {
			@Override
			public void run() {
				wHandler.sendMessage(get(true).toMessage());
			}
		});
	}

	/**
	 * Synchronized so that concurrent adds on this object do not both read the same list and lose
	 * a point.
	 */
	public synchronized XHResult addPoint(NPTPoint point, boolean sync) {
		// Reloads first, so the new id and the saved array build on what is stored now.
		XHResult result = get(sync);
		// Also proceeds when nothing is stored yet, meaning a good response or a 404 together with
		// an empty value.
		if (result.isSuccess() || ((result.isResponseSuccess() || result.getCode() == 404) && TextUtils.isEmpty(value))) {
			boolean isExist = false;
			for (int i = 0; i < points.size(); i++) {
				// A point counts as a duplicate when both its timestamp and its type match. In
				// that case nothing is written and the load result is returned.
				if (points.get(i).playTimestamp == point.playTimestamp && points.get(i).type == point.type) {
					isExist = true;
					break;
				}
			}
			if (!isExist) {
				// With maxIndex 5, the new point gets id "6".
				point.id = "" + (++maxIndex);
				points.add(point);
				// Round-trips the list through JSON to re-sort it, which replaces points with
				// fresh copies.
				setByJSONArray(toJSONArray());
				value = toJSONArray().toString();
				result = set(sync);
			}
		}
		return result;
	}

	public void addPoint(NPTPoint point, final Handler wHandler) {
		// Points that fail these checks are dropped without posting any message to the handler.
		if (point != null && point.type > 0 && point.playTimestamp > 0) {
			AquaPaas.fixedThreadPool.execute(new MyRunnable(point, wHandler) {
				@Override
				public void run() {
					NPTPoint nptPoint = (NPTPoint) obj;
					wHandler.sendMessage(addPoint(nptPoint, true).toMessage());
				}
			});
		}
	}

	@Override
	protected void finalize() throws Throwable {
		points.clear();
		super.finalize();
	}

	/**
	 * One marked position in the movie; type is one of the TYPE_ constants.
	 */
	public static class NPTPoint {
		public String id = null;
		public int type = 0;
		public long playTimestamp = 0;

		public static final String ATTR_ID = "id";
		public static final String ATTR_TYPE = "type";
		public static final String ATTR_PLAY_TIMESTAMP = "playTimestamp";

		public static final int TYPE_KEY_POINT = 1;
		public static final int TYPE_QUESTIONABLE_POINT = 2;

		public NPTPoint(int type, long playTimestamp) {
			this.type = type;
			this.playTimestamp = playTimestamp;
		}

		/**
		 * Missing or null keys keep the defaults: id null, type 0 and timestamp 0.
		 */
		public NPTPoint(JSONObject json) {
			if (json != null) {
				try {
					if (json.has(ATTR_ID) && !json.isNull(ATTR_ID)) {
						id = json.getString(ATTR_ID);
					}
					if (json.has(ATTR_TYPE) && !json.isNull(ATTR_TYPE)) {
						type = json.getInt(ATTR_TYPE);
					}
					if (json.has(ATTR_PLAY_TIMESTAMP) && !json.isNull(ATTR_PLAY_TIMESTAMP)) {
						playTimestamp = json.getLong(ATTR_PLAY_TIMESTAMP);
					}
				} catch (JSONException e) {
					ConfigureLog4J.printStackTrace(e, Log);
				}
			}
		}

		public JSONObject toJSONObject() {
			JSONObject result = new JSONObject();
			try {
				// A null id is left out rather than written as null.
				if (id != null) {
					result.put(ATTR_ID, id);
				}
				result.put(ATTR_TYPE, type);
				result.put(ATTR_PLAY_TIMESTAMP, playTimestamp);
			} catch (JSONException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
			return result;
		}
	}
}
