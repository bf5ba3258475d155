/*
 * Queries the camera objects of one course hour: the children of that hour's "liveUI/" folder
 * whose names contain "camera". It builds each result as a LiveCamera that carries that class's
 * metadata fields.
 */
package com.syterix.mydatatif.aquatif;

import com.syterix.aqua.aqua;
import com.syterix.aqua.aquaQuery;
import com.syterix.aqua.list.aquaObjectList;
import com.syterix.aqua.object.aquaObject;
import com.syterix.mydatatif.MyDataTifDefaultValue;

import org.json.JSONObject;

public class LiveCameraList extends aquaObjectList {
	public LiveCameraList(aqua aq, String courseHourId){
		super(aq);
		aquaQuery aq_liveCourse = new aquaQuery("application/cdmi-object");
		aq_liveCourse.setRootCondition(0, "parentURI", "==", MyDataTifDefaultValue.liveCourseRootPath + courseHourId + "/liveUI/");
		aq_liveCourse.setRootCondition(0, "objectName", "contains", "camera");
		aq_liveCourse.setMetadataNeedAllFields(LiveCamera.needFields);		
		// The fetch count is set before the query is attached, the reverse of the order GradeList
		// and RecommendList use.
		setEachNumber(0);
		setAquaQuery(aq_liveCourse);
	}
	
	@Override
	public aquaObject getObjectByJSONObject(JSONObject jsonObject) {
		return new LiveCamera(mAqua, jsonObject);
	}

}
