/*
 * Queries the aqua store for CDMI data objects under the course help path whose names contain
 * RegAgreementWitEnglish. Each result is wrapped as a RegAgreement, and after each list load the
 * entries are sorted by RegAgreement.compareVersion on their object names.
 */
package com.syterix.unionlogin.aqua;

import com.syterix.aqua.aqua;
import com.syterix.aqua.aquaQuery;
import com.syterix.aqua.list.aquaObjectList;
import com.syterix.aqua.object.aquaObject;
import com.syterix.mylibprintlog.Logger;
import com.syterix.unionlogin.UnionLogin;
import com.syterix.unionlogin.UnionLoginDefaultValue;

import java.util.Collections;
import java.util.Comparator;

import org.json.JSONObject;

/**
 * 注册协议列表对象
 */
public class RegAgreementList extends aquaObjectList {

	private static Logger Log = Logger.getLogger(RegAgreementList.class);

	public UnionLogin mUnionLogin = null;

	public RegAgreementList(UnionLogin unionLogin, aqua aqua) {
		super(aqua);

		mUnionLogin = unionLogin;
		aquaQuery query = new aquaQuery("application/cdmi-object");
		query.setRootCondition(0, "parentURI", "==", UnionLoginDefaultValue.tifCourseHelpPath);
		query.setRootCondition(0, "objectName", "contains", "RegAgreementWitEnglish");
		setAquaQuery(query);
		setEachNumber(0);
	}
	
	@Override
	public void listProcessing() {		
		// Sorting runs after the superclass has filled _objectList, and gives ascending order as
		// compareVersion defines it for the names.
		super.listProcessing();
		if (_objectList.size() > 0) {
			Collections.sort(_objectList, new Comparator<aquaObject>() {
				@Override
				public int compare(aquaObject obj1, aquaObject obj2) {
					return RegAgreement.compareVersion(obj1.objectName, obj2.objectName) ;
				}
			});
		}
	}

	@Override
	public aquaObject getObjectByJSONObject(JSONObject data) {
		// Called once per JSON entry; each RegAgreement shares this list's UnionLogin and aqua
		// instance.
		return new RegAgreement(mUnionLogin, mAqua, data);
	}
}
