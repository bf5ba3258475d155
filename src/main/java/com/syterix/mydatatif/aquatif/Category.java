/*
 * Represents a node in the product category tree. Root nodes build their path from the type and
 * start loading their sub-categories from "/default/tif/category/". A node built from JSON parses
 * its fields, then fetches its own children online from its own URI. Icon URLs are built from the
 * node's path plus its title.
 */
package com.syterix.mydatatif.aquatif;

import android.os.Handler;

import com.syterix.aqua.aqua;
import com.syterix.aqua.object.aquaObject;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 产品分类的类
 */
public class Category extends aquaObject {
    private static Logger Log = Logger.getLogger(Category.class);

    public final static String TYPE_OUTOFSCHOOL = "outofschool";//课外专区
    public final static String TYPE_LIVE = "live";//直播课
    public final static String TYPE_MICROCOURSE = "microcourse";//微课

    public static final int STATUS_DISABLE = 0;
    public static final int STATUS_ENABLE = 1;

    public static final String META_DISPLAY_ORDER = "display_order";
    public static final String META_SUBTITLE = "subtitle";
    public static final String META_STATUS = "status";

    public final static String[] needFields = {META_DISPLAY_ORDER, META_SUBTITLE, META_STATUS};

    public String type = null;
    public boolean isRoot = false;
    public String display_order = null;
    public String title = null;
    public String path = null;
    public String subtitle = null;

    /**
     * Stays enabled when the metadata has no status.
     */
    public int status = STATUS_ENABLE;

    public CategoryList subCategoryList = null;

    public Category(aqua paqua) {
        super(paqua);
    }

    /**
     * Root node with no sub-category list; path is the type plus "/", e.g. "live/".
     */
    public Category(aqua paqua, String ptype) {
        super(paqua);
        isRoot = true;
        type = ptype;
        path = ptype + "/";
    }

    /**
     * Starts loading the sub-categories under "/default/tif/category/" + ptype + "/", notifying
     * handler.
     */
    public Category(aqua paqua, String ptype, Handler handler) {
        super(paqua);
        isRoot = true;
        type = ptype;
        path = ptype + "/";
        subCategoryList = new CategoryList(mAqua, ptype, "/default/tif/category/" + ptype + "/");
        subCategoryList.update(handler);
    }

    /**
     * category must end with "/", e.g. ptype "live" and "math/" give path "live/math". An empty
     * category makes substring throw.
     */
    public Category(aqua paqua, String ptype, String category, Handler handler) {
        super(paqua);
        isRoot = true;
        type = ptype;
        path = ptype + "/" + category.substring(0, category.length() - 1);
        subCategoryList = new CategoryList(mAqua, ptype, "/default/tif/category/" + ptype + "/" + category);
        subCategoryList.update(handler);
    }

    /**
     * parentURI and objectName come from the parse, so the child list's URI is only known after
     * setByJSONObject.
     */
    public Category(aqua paqua, String ptype, JSONObject jsonObject) {
        super(paqua);
        type = ptype;
        setByJSONObject(jsonObject);
        setNeedMetadatas(needFields);
        subCategoryList = new CategoryList(mAqua, ptype, parentURI + objectName);
        subCategoryList.getOnline(true, 1);
    }

    @Override
    public boolean setByJSONObject(JSONObject jsonObject) {
        boolean r = super.setByJSONObject(jsonObject);
        if (r && null != metadata) {
            try {
                if (metadata.has(META_DISPLAY_ORDER) && !metadata.isNull(META_DISPLAY_ORDER)) {
                    display_order = metadata.getString(META_DISPLAY_ORDER);
                }
                if (metadata.has(META_SUBTITLE) && !metadata.isNull(META_SUBTITLE)) {
                    subtitle = metadata.getString(META_SUBTITLE);
                }
                if (metadata.has(META_STATUS) && !metadata.isNull(META_STATUS)) {
                    status = metadata.getInt(META_STATUS);
                }
                if (null != objectName) {
                    // Title strips one trailing slash, e.g. "math/" gives "math".
                    title = objectName;
                    if (title.endsWith("/")) {
                        title = title.substring(0, title.length() - 1);
                    }
                }
                // Path is the part of parentURI after "/tif/category/" (14 characters) plus title,
                // e.g. "/default/tif/category/live/" with "math" gives "live/math".
                if (null != type && parentURI.contains(type + "/")) {
                    path = parentURI.substring(parentURI.indexOf("/tif/category/") + 14) + title;
                }
            } catch (JSONException e) {
                ConfigureLog4J.printStackTrace(e, Log);
            }
        }
        return r;
    }

    /**
     * Icon object is parentURI + objectName + title, e.g. ".../live/" + "math/" + "math"; the _S
     * and _BG variants add a suffix.
     */
    public String getIconUrl() {
        return mAqua.formatRequestURI("GET", mAqua.formatPath(parentURI + objectName + title));
    }

    public String getIconSUrl() {
        return mAqua.formatRequestURI("GET", mAqua.formatPath(parentURI + objectName + title + "_S"));
    }
    public String getIconBGUrl() {
        return mAqua.formatRequestURI("GET", mAqua.formatPath(parentURI + objectName + title + "_BG"));
    }
}
