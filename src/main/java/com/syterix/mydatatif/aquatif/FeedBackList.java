/*
 * Queries the feedback objects stored under one courseware's feedback folder, keeping only those
 * whose result1 equals "1" and ordering them by cdmi_ctime. The query asks for FeedBack's needed
 * metadata fields, and each returned JSON entry is wrapped as a FeedBack.
 */
package com.syterix.mydatatif.aquatif;

import com.syterix.aqua.aqua;
import com.syterix.aqua.aquaQuery;
import com.syterix.aqua.list.aquaObjectList;
import com.syterix.aqua.object.aquaObject;
import com.syterix.mydatatif.MyDataTifDefaultValue;
import com.syterix.mydatatif.UnionGlobalData;

import org.json.JSONObject;

public class FeedBackList extends aquaObjectList {

	UnionGlobalData mUnionGlobalData = null;

	public FeedBackList(UnionGlobalData unionGlobalData, aqua aqua, String courseWareObjectID) {
		super(aqua);
		mUnionGlobalData = unionGlobalData;
		aquaQuery aquaquery = new aquaQuery("application/cdmi-object");
		aquaquery.setRootCondition(0, "parentURI", "== ", MyDataTifDefaultValue.getFeedbackRootFolderPath(courseWareObjectID ));
		aquaquery.setMetadataCondition(0, "result1","==","1");
		aquaquery.setMetadataNeedAllFields(FeedBack.needFields);
		aquaquery.setOrderBy("cdmi_ctime");
		setEachNumber(0);
		setAquaQuery(aquaquery);
	}

	@Override
	public aquaObject getObjectByJSONObject(JSONObject json) {
		return new FeedBack(mUnionGlobalData, mAqua, json);
	}

}
