/*
 * Reads one chapter of a course from its JSON object. The title comes from the object name without
 * its trailing slash, and status, display text, order and name come from metadata. It also builds
 * GET URLs for the chapter's poster and background images, which sit under the chapter's path.
 */
package com.syterix.mydatatif.aquatif;

import android.text.TextUtils;

import com.syterix.aqua.aqua;
import com.syterix.aqua.object.aquaObject;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 课程的章类
 */
public class AquaCourseCategory extends aquaObject {
    private static Logger Log = Logger.getLogger(AquaCourseCategory.class);

    private static final String META_STATUS = "status";
    private static final String META_STATUS_DISPLAY = "status_display";
    private static final String META_CATEGORY_ORDER = "category_order";
    private static final String META_CATEGORY_NAME = "category_name";

    public static final int SHOWLOCK_LOCK = 0;
    public static final int SHOWLOCK_OPEN = 1;
    public static final int SHOWLOCK_COMPLETE = 2;

    /**
     * The metadata fields AquaCourseCategoryList asks its query to return.
     */
    public static final String[] needFields = {META_STATUS, META_STATUS_DISPLAY, META_CATEGORY_ORDER, META_CATEGORY_NAME};

    public String title = null;
    public int status = 0;
    public String status_display = null;
    public String category_order = null;
    public String category_name = null;

    /**
     * One of the SHOWLOCK_ values; starts open and is not changed in this class.
     */
    public int showLock = SHOWLOCK_OPEN;

    public AquaCourseCategory(aqua paqua, JSONObject jsonObject) {
        super(paqua);
        setByJSONObject(jsonObject);
    }

    @Override
    public boolean setByJSONObject(JSONObject jsonObject) {
        boolean r = super.setByJSONObject(jsonObject);
        if (r) {
            // Title strips one trailing slash, e.g. objectName "ch1/" gives "ch1"; an empty name
            // leaves title null.
            if (!TextUtils.isEmpty(objectName)) {
                if (objectName.endsWith("/")) {
                    title = objectName.substring(0, objectName.length() - 1);
                } else {
                    title = objectName;
                }
            }
            if (null != metadata) {
                try {
                    // A present but empty status string is skipped, so getInt does not throw on it
                    // and status keeps 0.
                    if (metadata.has(META_STATUS) && !metadata.isNull(META_STATUS) && !TextUtils.isEmpty(metadata.getString(META_STATUS))) {
                        status = metadata.getInt(META_STATUS);
                    }
                    if (metadata.has(META_STATUS_DISPLAY) && !metadata.isNull(META_STATUS_DISPLAY)) {
                        status_display = metadata.getString(META_STATUS_DISPLAY);
                    }
                    if (metadata.has(META_CATEGORY_ORDER) && !metadata.isNull(META_CATEGORY_ORDER)) {
                        category_order = metadata.getString(META_CATEGORY_ORDER);
                    }
                    if (metadata.has(META_CATEGORY_NAME) && !metadata.isNull(META_CATEGORY_NAME)) {
                        category_name = metadata.getString(META_CATEGORY_NAME);
                    }
                } catch (JSONException e) {
                    ConfigureLog4J.printStackTrace(e, Log);
                }
            }
        }
        return r;
    }

    /**
     * Returns null when parentURI or objectName is empty; otherwise the URL for parentURI +
     * objectName + "pic01".
     */
    public String getPosterURL() {
        String r = null;
        if (!TextUtils.isEmpty(parentURI) && !TextUtils.isEmpty(objectName)) {
            r = mAqua.formatRequestURI("GET", parentURI + objectName + "pic01");
        }
        return r;
    }

    /**
     * Same rule as getPosterURL, but for the "pic00" object.
     */
    public String getBackgroundURL() {
        String r = null;
        if (!TextUtils.isEmpty(parentURI) && !TextUtils.isEmpty(objectName)) {
            r = mAqua.formatRequestURI("GET", parentURI + objectName + "pic00");
        }
        return r;
    }
}
