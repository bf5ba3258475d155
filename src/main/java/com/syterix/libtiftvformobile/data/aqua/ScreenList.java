/*
 * Lists the objects stored directly under the screen root folder and asks for the three Screen
 * metadata fields, ordered by the sequence value. Each result is wrapped as a Screen, and the list
 * marks these objects as having no attachment.
 */
package com.syterix.libtiftvformobile.data.aqua;

import com.syterix.aqua.aqua;
import com.syterix.aqua.aquaQuery;
import com.syterix.aqua.list.aquaObjectList;
import com.syterix.aqua.object.aquaObject;
import com.syterix.libtiftvformobile.TifDefaultValue;

import org.json.JSONObject;

public class ScreenList extends aquaObjectList {
	public ScreenList(aqua _aqua) {
		super(_aqua);
		objectHasAttachment = false;

		// 请求限定
		aquaQuery _query = new aquaQuery("application/cdmi-object");
		_query.setRootCondition(0, "parentURI", "== ",TifDefaultValue.getScreenRootFolderPath(_aqua));

		_query.setMetadataNeedAllFields(Screen.needFields);
		_query.setOrderBy("#SelfMetadata:screen_sequence");
		setAquaQuery(_query);
	}

	@Override
	public aquaObject getObjectByJSONObject(JSONObject obj) {
		// Every hit becomes a Screen, even one without screen metadata, whose fields then keep
		// their defaults.
		return new Screen(mAqua, obj);
	}
}
