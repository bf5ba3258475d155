/*
 * Lists the chapters of one course. It queries container objects whose parentURI equals the
 * course's category URI, asks for AquaCourseCategory's metadata fields, and sorts by the order
 * string below. Each result row is turned into an AquaCourseCategory.
 */
package com.syterix.mydatatif.aquatif;

import android.text.TextUtils;

import com.syterix.aqua.aqua;
import com.syterix.aqua.aquaQuery;
import com.syterix.aqua.list.aquaObjectList;
import com.syterix.aqua.object.aquaObject;

import org.json.JSONObject;

/**
 * 课程的章列表类
 */
public class AquaCourseCategoryList extends aquaObjectList {

    public AquaCourseCategoryList(aqua paqua, String courseURI) {
        super(paqua);
        // With an empty URI no query is set on the list.
        if (!TextUtils.isEmpty(courseURI)) {
            aquaQuery aQ = new aquaQuery("application/cdmi-container");
            aQ.setMetadataNeedAllFields(AquaCourseCategory.needFields);
            aQ.setRootCondition(0, "parentURI", "==", courseURI);
            aQ.setOrderBy("SelfMetadata:cdmi_ctime,#-SelfMetadata:status,SelfMetadata:category_order");
            setEachNumber(0);
            setAquaQuery(aQ);
        }
    }

    @Override
    public aquaObject getObjectByJSONObject(JSONObject data) {
        return new AquaCourseCategory(mAqua, data);
    }
}
