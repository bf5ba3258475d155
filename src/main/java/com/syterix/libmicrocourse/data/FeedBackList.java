/*
 * Builds a list of feedback objects stored under one microcourse's feedback folder, keeping only
 * those whose result1 metadata equals "1" and ordering them by creation time.
 * getObjectByJSONObject turns each JSON record into a FeedBack bound to the same aqua instance as
 * this list.
 */
package com.syterix.libmicrocourse.data;

import com.syterix.aqua.aqua;
import com.syterix.aqua.aquaQuery;
import com.syterix.aqua.list.aquaObjectList;
import com.syterix.aqua.object.aquaObject;
import com.syterix.libmicrocourse.MicroCourseDefaultValue;

import org.json.JSONObject;

public class FeedBackList  extends aquaObjectList{
	public FeedBackList(aqua _Aqua,String microcourseId) {
		super(_Aqua);
		aquaQuery _Query = new aquaQuery("application/cdmi-object");   
		String parentURI =MicroCourseDefaultValue.getFeedbackRootFolderPath(microcourseId);
		_Query.setRootCondition(0, "parentURI", "== ", parentURI);
		_Query.setMetadataCondition(0, "result1", "==", "1");
		_Query.setMetadataNeedAllFields(FeedBack.needFields);
		_Query.setOrderBy("cdmi_ctime");
		setEachNumber(0);
		setAquaQuery(_Query);
	}
	@Override
	public aquaObject getObjectByJSONObject(JSONObject obj) {
		return new FeedBack(mAqua, obj);
	}
}
