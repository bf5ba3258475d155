/*
 * Lists role objects stored directly under the role root folder. It asks for the AppRole metadata
 * keys and turns each returned JSON item into an AppRole through getObjectByJSONObject.
 */
package com.syterix.aqua.appobject;

import com.syterix.aqua.AquaDefaultValue;
import com.syterix.aqua.aqua;
import com.syterix.aqua.aquaQuery;
import com.syterix.aqua.list.aquaObjectList;
import com.syterix.aqua.object.aquaObject;

import org.json.JSONObject;

public class AppRoleList extends aquaObjectList {
	public AppRoleList(aqua aqua) {
		super(aqua);
		aquaQuery query = new aquaQuery("application/cdmi-object");
		query.setRootCondition(0, "parentURI", "== ", mAqua.formatPath(AquaDefaultValue.RoleRootFolderPath));
		query.setMetadataNeedAllFields(AppRole.needFields);
		this.setAquaQuery(query);
	}

	public aquaObject getObjectByJSONObject(JSONObject jsonObject) {
		return new AppRole(mAqua, jsonObject);
	}
}
