package com.syterix.campusstraightcn;

import com.syterix.campusstraightcn.data.AquaData;
import com.syterix.mylibpagemanager.MyActivity;

/**
 * Static settings shared by the pages of this package. MainActivity sets the main interface once
 * CommonCampusStraight.initApp has run; the pages use it for the loading layout, the soft keyboard
 * and the window.
 */
public class InitCampusStraight {
	public static MyActivity mainInterface = null;
	/**
	 * Login data of the older pages (top-level LoginPage, SettingPage, SettingEditPage,
	 * CampusStraightService). Nothing on the current start path creates it.
	 */
	public static AquaData myAquaData = null;

	public static void setMainInterface(MyActivity activity) {
		mainInterface = activity;
	}

	/**
	 * Used by the older pages; the same as CommonCampusStraight.openHomePage.
	 */
	public static void openHomePage() {
		CommonCampusStraight.openHomePage();
	}
}
