/*
 * Builds the query for feedback records under one parent URI, keeping only those whose result1
 * metadata equals "1", ordered by cdmi_ctime, and maps each JSON entry to a FeedBack.
 */
package com.syterix.noticelibrary.data;

import com.syterix.aqua.aqua;
import com.syterix.aqua.aquaQuery;
import com.syterix.aqua.list.aquaObjectList;
import com.syterix.aqua.object.aquaObject;

import org.json.JSONObject;

public class FeedBackList extends aquaObjectList{

	public final static String ROOT_FEEDBACKS_PATH = "feedbacks/";

	/**
	 * 实例化FeedBackList类。
	 * 
	 * @param _aqua
	 *            aqua对象
	 */
	public FeedBackList(aqua _aqua, String parentURI) {
		super(_aqua);
		// Feedback entries are queried as data objects, whereas comments and notices are queried
		// as containers.
		aquaQuery _query	= new aquaQuery("application/cdmi-object");
		if(parentURI != null){
			_query.setRootCondition(0, "parentURI", "== ", parentURI);
		}
		_query.setMetadataCondition(0, FeedBack.META_FEEDBACK_RESULT1, "==", "1");
		_query.setMetadataNeedAllFields(FeedBack.needFields);
		_query.setOrderBy("cdmi_ctime");
		setEachNumber(0);
		setAquaQuery(_query);
	}
	
	/**
	 * 解析JSONObject构造对象。
	 * 需要重写修改成自己的对象
	 * @param obj
	 * @return 对象
	 */
	@Override
	public aquaObject getObjectByJSONObject(JSONObject obj) {
		return new FeedBack(mAqua, obj);
	}

}
