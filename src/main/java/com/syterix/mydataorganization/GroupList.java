/*
 * Lists user groups under the group root folder, optionally filtered by group type and company and
 * ordered by display sequence, fetched through an aqua query or read from the local organization
 * database. The constructor builds the query; type 99 means no type filter. get runs the
 * superclass fetch, then in mode 5 with a database helper present replaces the list with rows from
 * userGroupTable filtered the same way. In mode 0, listProcessing saves a complete, unfiltered
 * list to that database. The JSON methods round-trip type and company name but not getDataMode.
 */
package com.syterix.mydataorganization;

import com.syterix.aqua.AquaDefaultValue;
import com.syterix.aqua.appobject.AppUserGroup;
import com.syterix.aqua.aqua;
import com.syterix.aqua.aquaQuery;
import com.syterix.aqua.list.aquaObjectList;
import com.syterix.aqua.object.aquaObject;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;
import com.syterix.mylibxhr.XHResult;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupList extends aquaObjectList {
	private final static String ATTR_GROUP_TYPE = "groupType";
	private final static String ATTR_COMPANY_NAME = "companyName";
	private static Logger Log = Logger.getLogger(GroupList.class);
	// 99: no group-type filter
	private int mGroupType = 99;
	private String mCompanyName = null;
	// 5: read from organizationDatabaseHelper's cache; 0: online, caching a complete list
	private int getDataMode = 0;

	public GroupList(aqua _aqua, int _getDataMode, int groupType, String companyName) {
		super(_aqua);
		getDataMode = _getDataMode;
		mGroupType = groupType;
		mCompanyName = companyName;
		setEachNumber(0);
		aquaQuery _query = new aquaQuery("application/cdmi-object");
		// Type 1 builds two condition sets with the same folder and company, one matching
		// group_type 1 and one matching 3.
		if(groupType == 1){
			_query.setRootCondition(0, "parentURI", "== ", mAqua.formatPath(AquaDefaultValue.GroupRootFolderPath));
			if((companyName != null) && (companyName.length() > 0)){
				_query.setMetadataCondition(0, "group_company", "==", companyName);
			}
			_query.setMetadataCondition(0, "group_type", "==", "1");
			
			_query.setRootCondition(1, "parentURI", "== ", mAqua.formatPath(AquaDefaultValue.GroupRootFolderPath));
			if((companyName != null) && (companyName.length() > 0)){
				_query.setMetadataCondition(1, "group_company", "==", companyName);
			}
			_query.setMetadataCondition(1, "group_type", "==", "3");
		}else if(groupType == 99){
			_query.setRootCondition(0, "parentURI", "== ", mAqua.formatPath(AquaDefaultValue.GroupRootFolderPath));
			if((companyName != null) && (companyName.length() > 0)){
				_query.setMetadataCondition(0, "group_company", "==", companyName);
			}
		}else{
			_query.setRootCondition(0, "parentURI", "== ", mAqua.formatPath(AquaDefaultValue.GroupRootFolderPath));
			if((companyName != null) && (companyName.length() > 0)){
				_query.setMetadataCondition(0, "group_company", "==", companyName);
			}
			_query.setMetadataCondition(0, "group_type", "==", String.valueOf(groupType));
		}
		_query.setOrderBy("SelfMetadata:group_display_seq");
		_query.setMetadataNeedAllFields(AppUserGroup.needFields);
		setAquaQuery(_query);
	}
	
	/**
	 * Builds no query, and getDataMode stays 0, so this instance never reads the database cache.
	 */
	public GroupList(aqua _aqua, JSONObject obj) {
		super(_aqua);
		setByJSONObject(obj);
	}

	@Override
	public JSONObject toJSONObject() {
		JSONObject ret = super.toJSONObject();
		try {
			ret.put(ATTR_GROUP_TYPE, mGroupType);
			if(mCompanyName != null){
				ret.put(ATTR_COMPANY_NAME, mCompanyName);
			}
		} catch (JSONException e) {
			ConfigureLog4J.printStackTrace(e, Log);
		}
		return ret;
	}

	@Override
	public XHResult get(boolean isInUserThread, int mode) {
		XHResult ret = super.get(isInUserThread, mode);
		// The superclass fetch always runs first; its result is replaced when the cache branch is
		// taken.
		if((organizationDatabaseHelper.mDatabaseHelper != null) && (getDataMode == 5)){
			synchronized(_objectList){
				// listIsLocked is true only while the list is being cleared and refilled under the
				// _objectList monitor.
				listIsLocked = true;
				String SQL = "SELECT userGroupObjectToJson FROM userGroupTable";
				// WHERE is added only when a filter applies; type 2 with company A"B gives WHERE
				// userGroupType = 2 AND userGroupCompany = "A""B".
				if((mGroupType != 99) || ((mCompanyName != null) && (mCompanyName.length() > 0))){
					SQL = SQL + " WHERE";
					boolean have = false;
					if(mGroupType != 99){
						if(mGroupType == 1){
							SQL = SQL + " userGroupType in (1,3)";
						}else{
							SQL = SQL + " userGroupType = " +mGroupType;
						}
						have = true;
					}
					if((mCompanyName != null) && (mCompanyName.length() > 0)){
						// Double quotes inside the name are doubled, so the value stays inside the
						// SQL string literal.
						SQL = SQL + (have ? " AND " : " ") + "userGroupCompany" + " = \"" + mCompanyName.replace("\"", "\"\"") + "\"";
					}
				}
				SQL = SQL + " ORDER BY userGroupDisplaySeq";
				
				_objectList.clear();
				_objectList.addAll(organizationDatabaseHelper.getAppUserGroupListBySQL(mAqua, SQL, 0));//查询数据库
				// Setting listCount to the row count and noMore to true marks the list complete
				// after one cache read.
				listCount = _objectList.size();//数量
				noMore = true;//结束
				ret = new XHResult(true);
				listIsLocked = false;
			}
		}
		return ret;
	}

	@Override
	public boolean setByJSONObject(JSONObject obj) {
		boolean ret = super.setByJSONObject(obj);
		if(ret && (obj != null)){
			try {
				if(obj.has(ATTR_COMPANY_NAME) && !obj.isNull(ATTR_COMPANY_NAME)){
					mCompanyName = obj.getString(ATTR_COMPANY_NAME);
				}
				if(obj.has(ATTR_GROUP_TYPE) && !obj.isNull(ATTR_GROUP_TYPE)){
					mGroupType = obj.getInt(ATTR_GROUP_TYPE);
				}
			} catch (JSONException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
		}
		return ret;
	}

	@Override
	public aquaObject getObjectByJSONObject(JSONObject obj) {
		AppUserGroup ret = null;
		if(obj != null){
			ret =new AppUserGroup(mAqua, obj);
		}
		return ret;
	}

	@Override
	public void listProcessing() {
		// Only an unfiltered online list that is non-empty and fully loaded (size equal to
		// listCount) is saved; filtered lists and partial pages are not.
		if((getDataMode == 0)&&
				(mGroupType == 99)&&
				(mCompanyName == null)&&
				(_objectList.size() > 0)&&
				(_objectList.size() == listCount)){
			organizationDatabaseHelper.addALLUserGroupList(_objectList);
		}
	}

}
