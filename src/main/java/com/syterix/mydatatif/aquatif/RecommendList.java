/*
 * Lists the recommended course-hour containers under one recommend folder, for example
 * TYPE_PLATFORM, ordered by their display_order metadata. Entries without a display order are
 * dropped when each result is built.
 */
package com.syterix.mydatatif.aquatif;

import com.syterix.aqua.aqua;
import com.syterix.aqua.aquaQuery;
import com.syterix.aqua.list.aquaObjectList;
import com.syterix.aqua.object.aquaObject;
import com.syterix.mydatatif.MyDataTifDefaultValue;

import org.json.JSONObject;

public class RecommendList extends aquaObjectList {
	public final static String TYPE_PLATFORM = "platform";

	public RecommendList(aqua mAqua, String type) {
		super(mAqua);
		aquaQuery aq = new aquaQuery("application/cdmi-container");
		aq.setRootCondition(0, "parentURI", "== ",
				MyDataTifDefaultValue.recommendCoursehourRootPath + type + "/");
		aq.setMetadataNeedAllFields(Recommend.needFields);
		// Orders the results by the recommend metadata field display_order.
		aq.setOrderBy("+SelfMetadata:" + Recommend.META_DISPLAY_ORDER);
		setAquaQuery(aq);
		setEachNumber(0);
	}

	@Override
	public aquaObject getObjectByJSONObject(JSONObject jsonObject) {
		Recommend obj = new Recommend(mAqua, jsonObject);
		// A null return marks the entry as unusable; containers without a display order therefore
		// never appear as recommendations.
		if (obj.display_order == null) {
			return null;
		} else {
			return obj;
		}
	}
}
