/*
 * Lists active companies: an aqua query for containers whose parentURI is the company root folder
 * and whose status metadata equals "1" (STATE_ACTIVE), requesting every Company field, with each
 * returned JSON item wrapped as a Company.
 */
package com.syterix.mydataorganization;

import com.syterix.aqua.aqua;
import com.syterix.aqua.aquaQuery;
import com.syterix.aqua.list.aquaObjectList;
import com.syterix.aqua.object.aquaObject;

import org.json.JSONObject;

public class CompanyList extends aquaObjectList {

	public CompanyList(aqua _aqua) {
		super(_aqua);
		setEachNumber(0);
		aquaQuery query = new aquaQuery("application/cdmi-container");
		query.setRootCondition(0, "parentURI", "==", MyDataOrganizationDefaultValue.getCompanyRootFolderPath(mAqua));
		query.setMetadataCondition(0, Company.META_COMPANY_STATUS, "==", String.valueOf(Company.STATE_ACTIVE));
		query.setMetadataNeedAllFields(Company.needFields);
		setAquaQuery(query);
	}

	@Override
	public aquaObject getObjectByJSONObject(JSONObject obj) {
		Company ret = null;
		if(obj != null){
			ret = new Company(mAqua, obj);
		}
		return ret;
	}
}
