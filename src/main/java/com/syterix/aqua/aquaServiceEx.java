package com.syterix.aqua;

import android.app.Activity;

import com.syterix.mylibxhr.xhr;

/**
 * Prepares the background upload machinery of aqua for an activity: the request layer and the
 * table of pending uploads (aqua.databaseEx) that AquaObjectHaveAttachmentService resumes from.
 */
public class aquaServiceEx {
	public static void start(Activity activity) {
		if (activity != null) {
			xhr.start(activity);
			if (aqua.databaseEx == null) {
				aqua.databaseEx = new AquaDatabaseHelperEx(activity.getApplicationContext());
			}
		}
	}
}
