/*
 * For a topic of type "range", builds one query for the node records of every organization, group
 * and person ID in the topic's three comma-separated range fields, and turns each result into a
 * menber.
 */
package com.syterix.mydatatopicwork;

import com.syterix.aqua.aqua;
import com.syterix.aqua.aquaQuery;
import com.syterix.aqua.list.aquaObjectList;
import com.syterix.aqua.object.aquaObject;

import org.json.JSONObject;

public class menberList extends aquaObjectList {
	public menberList(aqua aqua, Topic topic) {
		super(aqua);
		// A null topic, another type, or all three fields null leaves the list with no query set.
		if (topic != null && "range".equals(topic.mType)
				&& (topic.mPublicRangeOrgnizations != null || topic.mPublicRangeGroup != null || topic.mPublicRangePerson != null)){
			aquaQuery query = new aquaQuery("application/cdmi-node");
			// One index runs across all three loops, so conditions take consecutive slots: orgs
			// "a,b" and person "c" give slots 0, 1, 2. An empty field still splits into one empty
			// ID.
			int index = 0;
			if(topic.mPublicRangeOrgnizations != null){
				String[] objects = topic.mPublicRangeOrgnizations.split(",");
				for(int i = 0; i < objects.length; i++){
					query.setRootCondition(index++, "objectID", "==", objects[i]);
				}
			}
			if(topic.mPublicRangeGroup != null){
				String[] objects = topic.mPublicRangeGroup.split(",");
				for(int i = 0; i < objects.length; i++){
					query.setRootCondition(index++, "objectID", "==", objects[i]);
				}
			}
			if(topic.mPublicRangePerson != null){
				String[] objects = topic.mPublicRangePerson.split(",");
				for(int i = 0; i < objects.length; i++){
					query.setRootCondition(index++, "objectID", "==", objects[i]);
				}
			}
			query.setMetadataNeedAllFields(menber.needFields);
			// 设置每次返回的数目 为0，一次性返回所有满足条件的结果 
			setEachNumber(0);
			// 设置查询
			setAquaQuery(query);
		}
	}
	
	@Override
	public aquaObject getObjectByJSONObject(JSONObject jobj) {
		return new menber(mAqua, jobj);
	}
}
