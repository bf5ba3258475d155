/*
 * Handles navigation for the meeting schedule page through the shared page manager. onBackPressed
 * returns true and calls the page's back() only when the current page is MeetingSchedulePage;
 * otherwise the caller should handle the back press. openMeetingSchedulePage builds a
 * back-enabled, non-home page record on the home draw layout, passes unionGlobalData under the key
 * "unionGlobalData" and opens it. Both rely on InitLibCalendar having set activityName and
 * homeDrawLayoutName.
 */
package com.syterix.libcalendar;

import com.syterix.libcalendar.fragment.MeetingSchedulePage;
import com.syterix.mydatatif.UnionGlobalData;
import com.syterix.mylibpagemanager.SingleActivityPage;
import com.syterix.mylibpagemanager.SingleActivityPageManager;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonLibCalendar {
	private static Logger Log = Logger.getLogger(CommonLibCalendar.class);

	public static boolean onBackPressed(SingleActivityPageManager _singlePageManager) {
		boolean result = false;
		if (_singlePageManager != null) {
			SingleActivityPage sap = _singlePageManager.getCurrentPageLink();
			if (sap != null && sap.getPageName() != null) {
				String pageName = sap.getPageName();
				if (pageName != null && pageName.length() > 0 && pageName.compareTo(MeetingSchedulePage.class.getName()) == 0) {
					((MeetingSchedulePage)sap.getFragment(MeetingSchedulePage.class.getName(), InitLibCalendar.homeDrawLayoutName)).back();
					result = true;
				}
			}
		}
		return result;
	}

	public static void openMeetingSchedulePage(UnionGlobalData unionGlobalData){
		Log.info("openMeetingSchedulePage");
		try {
			SingleActivityPage sap = new SingleActivityPage(InitLibCalendar.activityName, MeetingSchedulePage.class.getName());
			sap.setFragment(MeetingSchedulePage.class.getName(), InitLibCalendar.homeDrawLayoutName);
			sap.setIsBack(true);
			sap.setIsHomePage(false);
			JSONObject p = new JSONObject();
			try {
				p.put("unionGlobalData", unionGlobalData);
			} catch (JSONException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
			sap.setPageParameter(p);
			sap.open();
		} catch (Exception e) {
			ConfigureLog4J.printStackTrace(e, Log);
		}
	}
}
