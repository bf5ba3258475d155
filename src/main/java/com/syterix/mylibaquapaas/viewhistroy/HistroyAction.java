package com.syterix.mylibaquapaas.viewhistroy;

import android.text.TextUtils;

import com.syterix.mylibaquapaas.AquaPaas;
import com.syterix.mylibbase.JSONUtils;
import com.syterix.mylibprintlog.Logger;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

/**
 * One time the user did a scored action (e.g. LOGIN_APP_ONCE).
 */
public class HistroyAction {
	private static Logger Log = Logger.getLogger(HistroyAction.class);
	public static final String ATTR_ACTION_TIME = "action_time";

	/** when it was done, in local time: "yyyy-MM-dd HH:mm:ss" */
	public String action_time = null;

	public HistroyAction(JSONObject jsonObject) {
		if (jsonObject != null) {
			String time = JSONUtils.getString(jsonObject, ATTR_ACTION_TIME);
			// The server gives an aqua time (UTC "…Z" or "…+hhmm"); the calendar compares local dates.
			long millis = TextUtils.isEmpty(time) ? 0 : AquaPaas.strDateToLong(time);
			if (millis > 0) {
				action_time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
			}
		}
	}
}
