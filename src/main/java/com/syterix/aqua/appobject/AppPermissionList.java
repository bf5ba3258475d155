/*
 * Lists permission objects stored as CDMI objects directly under the permissions root folder. It
 * requests the AppPermission metadata keys and wraps each returned JSON item as an AppPermission.
 */
package com.syterix.aqua.appobject;

import com.syterix.aqua.AquaDefaultValue;
import com.syterix.aqua.aqua;
import com.syterix.aqua.aquaQuery;
import com.syterix.aqua.list.aquaObjectList;
import com.syterix.aqua.object.aquaObject;

import org.json.JSONObject;

public class AppPermissionList extends aquaObjectList {
	public AppPermissionList(aqua aqua) {
		super(aqua);
		aquaQuery query = new aquaQuery("application/cdmi-object");
		query.setRootCondition(0, "parentURI", "== ", mAqua.formatPath(AquaDefaultValue.PermissionsRootFolderPath));
		query.setMetadataNeedAllFields(AppPermission.needFields);
		this.setAquaQuery(query);
	}

	public aquaObject getObjectByJSONObject(JSONObject jsonObject) {
		return new AppPermission(mAqua, jsonObject);
	}
}
