/*
 * Reads a course container from the aqua store into typed fields and keeps a list of the course's
 * chapters stored under the course's own path. A course is built either by path, which fetches it
 * online, or from an already loaded JSON object. In both cases setByJSONObject fills the fields
 * and, on the first successful parse, creates the chapter list. After that, every get on the
 * course also fetches that list. getCategorys then turns the fetched entries into
 * AquaCourseCategory objects.
 */
package com.syterix.mydatatif.aquatif;

import android.text.TextUtils;

import com.syterix.aqua.aqua;
import com.syterix.aqua.object.aquaObject;
import com.syterix.mydatatif.MyDataTifDefaultValue;
import com.syterix.mylibbase.JSONUtils;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;
import com.syterix.mylibxhr.XHResult;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 课程类
 */
public class AquaCourse extends aquaObject {
    private static Logger Log = Logger.getLogger(AquaCourseHour.class);

    public static final String META_SKINID = "skinID";
    public static final String META_BECAMERA = "beCamera";
    public static final String META_FAKEVIEW = "fakeView";
    public static final String META_BSHOWMEDAL = "bshowMedal";
    public static final String META_VOICETESTNAME = "voiceTestName";

    public static final String META_BEONLOOK = "beonlook";
    public static final String META_RELATED = "related";
    //特殊的课程类型
    public static final String META_SPECIAL_COURSE_TYPE = "special_course_type";
    //有没有预约功能-
    public static final String META_COURSEHOUR_OPENBOOKING = "coursehour_openbooking";
    //每个课时是否要一个一个完成
    public static final String META_BSHOWCATEGORYONEBYONE = "bshowCategoryOnebyOne";


    /**
     * Metadata keys read in setByJSONObject; both constructors pass them to setNeedMetadatas.
     */
    public static final String[] needFields = {META_SKINID, META_SPECIAL_COURSE_TYPE, META_BECAMERA, META_BSHOWMEDAL, META_VOICETESTNAME, META_BEONLOOK, META_RELATED, META_FAKEVIEW, META_COURSEHOUR_OPENBOOKING,META_BSHOWCATEGORYONEBYONE};

    /**
     * 皮肤名称
     */
    public String skinID = null;
    //是否需要拍照片,1为必须，0为不必须（默认）
    public int beCamera = 0;
    /**
     * Keeps 0 unless the metadata holds an integer under special_course_type.
     */
    public int special_course_type = 0;
    /**
     * Comma-separated ids from metadata, e.g. "a,b" becomes {"a","b"}; an empty string leaves the
     * previous value.
     */
    public String[] related = null;
    /**
     * True only when the metadata value is exactly 1; any other number gives false.
     */
    public boolean beonlook = false;
    public int fakeView = 0;
    public int bshowMedal = 0;
    public String voiceTestName = null;
    /**
     * True only when the metadata value is exactly 1; reset to false on every successful parse.
     */
    public boolean coursehour_openbooking = false;

    public int bshowCategoryOnebyOne=0;

    /**
     * Null until the first successful parse, then created once and reused; its URI is fixed at
     * creation time.
     */
    private AquaCourseCategoryList aquaCourseCategoryList = null;

    /**
     * Loads the course online from liveCourseRootPath + cname + "/", e.g. cname "math" gives root
     * + "math/".
     */
    public AquaCourse(aqua paqua, String cname) {
        super(paqua);
        setNeedMetadatas(needFields);
        objectType = "application/cdmi-container";
        get(MyDataTifDefaultValue.liveCourseRootPath + cname + "/", true);
    }

    /**
     * Fills the fields from jsonObject, then fetches the chapter list with the given online flag
     * if the parse created it.
     */
    public AquaCourse(aqua paqua, JSONObject jsonObject, boolean beOnlineFirstCategory) {
        super(paqua);
        setNeedMetadatas(needFields);
        objectType = "application/cdmi-container";
        setByJSONObject(jsonObject);
        if (null != aquaCourseCategoryList) {
            aquaCourseCategoryList.get(beOnlineFirstCategory, 1);
        }
    }

    @Override
    public boolean setByJSONObject(JSONObject jsonObject) {
        // The base parse runs first, and its result decides whether any metadata below is read.
        boolean r = super.setByJSONObject(jsonObject);
        if (r && null != metadata) {
            try {
                // Each key is read only when present and non-null, so an absent key keeps the
                // field's previous value.
                if (metadata.has(META_SKINID) && !metadata.isNull(META_SKINID)) {
                    skinID = metadata.getString(META_SKINID);
                }
                if (metadata.has(META_SPECIAL_COURSE_TYPE) && !metadata.isNull(META_SPECIAL_COURSE_TYPE)) {
                    // getInt throws JSONException for a non-numeric value; the catch below then
                    // skips every later key and the list creation.
                    special_course_type = metadata.getInt(META_SPECIAL_COURSE_TYPE);
                }
                if (metadata.has(META_BECAMERA) && !metadata.isNull(META_BECAMERA)) {
                    beCamera = metadata.getInt(META_BECAMERA);
                }
                if (metadata.has(META_FAKEVIEW) && !metadata.isNull(META_FAKEVIEW)) {
                    fakeView = metadata.getInt(META_FAKEVIEW);
                }
                if (metadata.has(META_BSHOWMEDAL) && !metadata.isNull(META_BSHOWMEDAL)) {
                    bshowMedal = metadata.getInt(META_BSHOWMEDAL);
                }
                if (metadata.has(META_BSHOWCATEGORYONEBYONE) && !metadata.isNull(META_BSHOWCATEGORYONEBYONE)) {
                    bshowCategoryOnebyOne = metadata.getInt(META_BSHOWCATEGORYONEBYONE);
                }
                if (metadata.has(META_VOICETESTNAME) && !metadata.isNull(META_VOICETESTNAME)) {
                    voiceTestName = JSONUtils.getString(metadata, META_VOICETESTNAME);
                }
                // Reset before the check so that a re-parse without the key clears an earlier
                // true.
                beonlook = false;
                if (metadata.has(META_BEONLOOK) && !metadata.isNull(META_BEONLOOK)) {
                    if (metadata.getInt(META_BEONLOOK) == 1) {
                        beonlook = true;
                    }
                }
                coursehour_openbooking = false;
                if (metadata.has(META_COURSEHOUR_OPENBOOKING) && !metadata.isNull(META_COURSEHOUR_OPENBOOKING)) {
                    if (metadata.getInt(META_COURSEHOUR_OPENBOOKING) == 1) {
                        coursehour_openbooking = true;
                    }
                }
                String d;
                if (metadata.has(META_RELATED) && !metadata.isNull(META_RELATED)) {
                    d = metadata.getString(META_RELATED);
                    // An empty string leaves related unchanged instead of producing an array with
                    // one empty item.
                    if (!TextUtils.isEmpty(d))
                        related = d.split(",");
                }
                if (null == aquaCourseCategoryList) {
                    // Chapter URI is built as parentURI + objectName + "category/", e.g. "/root/"
                    // + "math/" gives "/root/math/category/".
                    aquaCourseCategoryList = new AquaCourseCategoryList(mAqua, parentURI + objectName + "category/");
                }
            } catch (JSONException e) {
                // The error is only logged; r is still returned as true.
                ConfigureLog4J.printStackTrace(e, Log);
            }
        }
        return r;
    }

    /**
     * Once the chapter list exists, the list's fetch result replaces the course's own result, so
     * success here means the chapters loaded.
     */
    @Override
    public XHResult get(String aquaPath, boolean beOnline) {
        XHResult xhr = super.get(aquaPath, beOnline);
        if (null != aquaCourseCategoryList) {
            xhr = aquaCourseCategoryList.get(beOnline, 1);
        }
        return xhr;
    }

    /**
     * Fetches the list again with tryOnline and copies it; returns an empty list when there is no
     * list or the fetch fails.
     */
    public ArrayList<AquaCourseCategory> getCategorys(boolean tryOnline) {
        ArrayList<AquaCourseCategory> arrayList = new ArrayList<AquaCourseCategory>();
        if (null != aquaCourseCategoryList && aquaCourseCategoryList.get(tryOnline, 1).isSuccess()) {
            arrayList = getCategorys();
        }
        return arrayList;
    }

    /**
     * Casts each entry to AquaCourseCategory, which AquaCourseCategoryList builds for every row,
     * and then clears aol after copying.
     */
    public ArrayList<AquaCourseCategory> getCategorys() {
        ArrayList<AquaCourseCategory> arrayList = new ArrayList<AquaCourseCategory>();
        if (null != aquaCourseCategoryList) {
            ArrayList<aquaObject> aol = aquaCourseCategoryList.getList();
            if (null != aol && aol.size() > 0) {
                for (aquaObject ao : aol) {
                    arrayList.add((AquaCourseCategory) ao);
                }
                aol.clear();
            }
        }
        return arrayList;
    }
}
