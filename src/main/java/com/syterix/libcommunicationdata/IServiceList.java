package com.syterix.libcommunicationdata;

import com.syterix.aqua.appobject.AppService;
import com.syterix.aqua.appobject.AppUser;
import com.syterix.aqua.aqua;
import com.syterix.aqua.aquaQuery;
import com.syterix.aqua.list.aquaObjectList;
import com.syterix.aqua.object.aquaObject;

import org.json.JSONObject;

/**
 * Lists the services under the service root folder, formatted for the given user. getDataMode is
 * not used: the list is always read online.
 */
public class IServiceList extends aquaObjectList {

	public IServiceList(aqua _aqua,int _getDataMode,
			AppUser _appUser) {
		super(_aqua);
		aquaQuery _query = new aquaQuery("application/cdmi-object");
		_query.setRootCondition(0, "parentURI", "== ",
				LibCommunicationDataDefaultValue.getServiceRootFolderPath(
						mAqua, _appUser));
		_query.setMetadataNeedAllFields(AppService.needFields);
		setAquaQuery(_query);
	}

	@Override
	public aquaObject getObjectByJSONObject(JSONObject obj) {
		AppService ret = null;
		// A null object gives null instead of an AppService.
		if (obj != null) {
			ret = new AppService(mAqua, obj);
		}
		return ret;
	}

}
