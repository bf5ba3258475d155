/*
 * Reads one course hour container: two string metadata values and an id taken from the object
 * name. toJSONObject writes those values back out. Separately, getQuickTests fetches a JSON array
 * stored beside the hour and turns each entry into a QuickTest.
 */
package com.syterix.mydatatif.aquatif;

import android.text.TextUtils;

import com.syterix.aqua.aqua;
import com.syterix.aqua.object.aquaObject;
import com.syterix.mydatatif.MyDataTifDefaultValue;
import com.syterix.mydatatif.UnionGlobalData;
import com.syterix.mydatatif.wfestif.CourseHour;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;
import com.syterix.mylibxhr.XHRequest;
import com.syterix.mylibxhr.xhr;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 课程的课时类
 */
public class AquaCourseHour extends aquaObject {
    private static Logger Log = Logger.getLogger(AquaCourseHour.class);

    public static final String META_HOMEWORKS = "homeworks";
    public static final String META_BONTRIAL = "bontrial";


    public static final String[] needFields = {META_HOMEWORKS, META_BONTRIAL};

    public String homeworks = null;
    public String bontrial = null;
    /**
     * objectName without its trailing slash; set in setByJSONObject.
     */
    public String courseHourID = null;
    /**
     * Null until getQuickTests reads a non-empty array.
     */
    public QuickTest[] mQuickTests = null;
    public UnionGlobalData mUnionGlobalData = null;

    /**
     * Sets up the type and needed fields only; nothing is fetched.
     */
    public AquaCourseHour(UnionGlobalData unionGlobalData, aqua paqua) {
        super(paqua);
        mUnionGlobalData = unionGlobalData;
        objectType = "application/cdmi-container";
        setNeedMetadatas(needFields);
    }

    /**
     * Fetches liveCourseRootPath + courseName + "/" + courseHourName + "/", e.g. "math" and "h3"
     * give root + "math/h3/".
     */
    public AquaCourseHour(UnionGlobalData unionGlobalData, aqua paqua, String courseName, String courseHourName, boolean beOnline) {
        super(paqua);
        mUnionGlobalData = unionGlobalData;
        objectType = "application/cdmi-container";
        setNeedMetadatas(needFields);
        get(MyDataTifDefaultValue.liveCourseRootPath + courseName + "/" + courseHourName + "/", beOnline);
    }

    public AquaCourseHour(UnionGlobalData unionGlobalData, aqua paqua, JSONObject jsonObject) {
        super(paqua);
        mUnionGlobalData = unionGlobalData;
        objectType = "application/cdmi-container";
        setNeedMetadatas(needFields);
        setByJSONObject(jsonObject);
    }

    @Override
    public boolean setByJSONObject(JSONObject jsonObject) {
        boolean r = super.setByJSONObject(jsonObject);
        // courseHourID is derived before and regardless of r, so it is set even if the base parse
        // fails, e.g. "h3/" gives "h3".
        if (!TextUtils.isEmpty(objectName)) {
            courseHourID = new String(objectName);
            if (courseHourID.endsWith("/")) {
                courseHourID = TextUtils.substring(courseHourID, 0, courseHourID.length() - 1);
            }
        }
        if (r) {
            try {
                if (metadata.has(META_HOMEWORKS) && !metadata.isNull(META_HOMEWORKS)) {
                    homeworks = metadata.getString(META_HOMEWORKS);
                }
                if (metadata.has(META_BONTRIAL) && !metadata.isNull(META_BONTRIAL)) {
                    bontrial = metadata.getString(META_BONTRIAL);
                }
            } catch (JSONException e) {
                ConfigureLog4J.printStackTrace(e, Log);
            }
        }
        return r;
    }

    @Override
    public JSONObject toJSONObject() {
        // Starts from the base output and adds the two values into its metadata object.
        JSONObject r = super.toJSONObject();
        if (null != r && r.has("metadata") && !r.isNull("metadata")) {
            try {
                // getJSONObject returns the nested object itself, so the puts below change r
                // directly.
                JSONObject jsonObject = r.getJSONObject("metadata");
                // Empty or null values are left out of the output.
                if (!TextUtils.isEmpty(homeworks)) {
                    jsonObject.put(META_HOMEWORKS, homeworks);
                }
                if (!TextUtils.isEmpty(bontrial)) {
                    jsonObject.put(META_BONTRIAL, bontrial);
                }
            } catch (JSONException e) {
                ConfigureLog4J.printStackTrace(e, Log);
            }
        }
        return r;
    }

    /**
     * Returns true only when a 200 response holds a non-empty JSON array. The id comes from the
     * courseHour argument, not from this object, e.g. "h3" gives
     * "/default/tif/spaces/h3/h3_quicktest".
     */
    public boolean getQuickTests(CourseHour courseHour, boolean synchronous) {
        boolean r = false;
        xhr.xhrParameter xhrP = new xhr.xhrParameter();
        xhrP.url = mAqua.formatRequestURI("GET", "/default/tif/spaces/" + courseHour.courseHourID + "/" + courseHour.courseHourID + "_quicktest");
        xhrP.method = "GET";
        xhr.xhrResponse rsp = null;
        // In the synchronous branch, requestToServer blocks until the response is ready.
        if (synchronous) {
            rsp = xhr.requestToServer(xhrP);
        } else {
            XHRequest xhr = new XHRequest(xhrP);
            xhr.start();
            rsp = xhr.response;
        }
        // Any other status, or an empty body, returns false and leaves mQuickTests unchanged.
        if (null != rsp && rsp.code == 200 && !TextUtils.isEmpty(rsp.result)) {
            try {
                JSONArray jsonArray = new JSONArray(rsp.result);
                if (jsonArray.length() > 0) {
                    // The array is assigned before the loop, so a JSONException partway through
                    // leaves the later slots null while r stays false.
                    mQuickTests = new QuickTest[jsonArray.length()];
                    for (int i = 0; i < jsonArray.length(); i++) {
                        mQuickTests[i] = new QuickTest(mUnionGlobalData, courseHour, jsonArray.getJSONObject(i));
                    }
                    r = true;
                }
            } catch (JSONException e) {
                ConfigureLog4J.printStackTrace(e, Log);
            }
        }
        return r;
    }
}
