/*
 * Lists homework answers, which carry attachments, using a query the caller supplies, and turns
 * each result into a HomeworkAnswer.
 */
package com.syterix.mydatatopicwork.pictruebook;

import com.syterix.aqua.aqua;
import com.syterix.aqua.aquaQuery;
import com.syterix.aqua.list.aquaObjectList;
import com.syterix.aqua.object.aquaObjectHaveAttachment;

import org.json.JSONObject;

public class HomeworkAnwserList extends aquaObjectList {
	public static final String  ROOT_COMMENTS_PATH = "comments/";
	
	
	/**
	 * The caller's query must be non-null and is changed in place, since needed fields and
	 * ordering are set on it.
	 */
	public HomeworkAnwserList(aqua a,aquaQuery query) {
		super(a);
		// Marks the items as carrying attachments, to match the attachment-aware factory below.
		objectHasAttachment = true;
		query.setMetadataNeedAllFields(HomeworkAnswer.needFields);
		query.setOrderBy("createTime");
		// 设置查询
		setAquaQuery(query);
		// 设置每次返回的数目 为0，一次性返回所有满足条件的结果 
		setEachNumber(0);
	}
	
	@Override
	public aquaObjectHaveAttachment getObjectHaveAttachmentByJSONObject(JSONObject jobj) {
		return new HomeworkAnswer(mAqua, jobj);
	}
}
