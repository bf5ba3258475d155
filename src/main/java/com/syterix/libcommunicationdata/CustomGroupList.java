/*
 * Lists the custom groups that include the given user, read either from the server query or from
 * the SQLite cache kept by CommunicationDatabaseHelper. The query matches groups under the custom
 * group root folder whose member ID list contains the user's ID between commas. In mode 0,
 * listProcessing writes a fully loaded online list into the cache. In mode 5, get() replaces the
 * loaded items with the cached rows. myUser is carried through toJSONObject and setByJSONObject
 * under my_user.
 */
package com.syterix.libcommunicationdata;

import com.syterix.aqua.appobject.AppUser;
import com.syterix.aqua.aqua;
import com.syterix.aqua.aquaQuery;
import com.syterix.aqua.list.aquaObjectList;
import com.syterix.aqua.object.aquaObject;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;
import com.syterix.mylibxhr.XHResult;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomGroupList extends aquaObjectList{
	private static Logger Log = Logger.getLogger(CustomGroupList.class);

	private static final String ATTR_MY_USER = "my_user";
	private AppUser myUser = null;
	// 5: read from CommunicationDatabaseHelper's cache; 0: online, caching a complete list
	private int getDataMode = 0;

	public CustomGroupList(aqua _aqua, int _getDataMode,
			AppUser _appUser) {
		super(_aqua);
		myUser = _appUser;
		getDataMode = _getDataMode;
		aquaQuery _query = new aquaQuery("application/cdmi-object");
		_query.setRootCondition(0, "parentURI", "== ",
				mAqua.formatPath(LibCommunicationDataDefaultValue.CustomGroupRootFolderPath));
		// _appUser must not be null here. The surrounding commas keep one ID from matching inside
		// a longer one, so ,12, does not match ,112,.
		_query.setMetadataCondition(0, "group_member_objectIDs",
				"contains", "," + _appUser.objectID + ",");
		_query.setMetadataNeedAllFields(CustomGroup.needFields);
		setAquaQuery(_query);
	}
	
	/**
	 * A list restored from JSON keeps getDataMode at 0, so it reads online.
	 */
	public CustomGroupList(aqua _aqua, JSONObject obj) {
		super(_aqua);
		setByJSONObject(obj);
	}

	@Override
	public JSONObject toJSONObject() {
		JSONObject ret = super.toJSONObject();
		if (ret != null && myUser != null)
			try {
				ret.put(ATTR_MY_USER, myUser.toJSONObject());
			} catch (JSONException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
		return ret;
	}

	@Override
	public boolean setByJSONObject(JSONObject obj) {
		boolean ret = super.setByJSONObject(obj);
		if (ret) {
			if (obj.has(ATTR_MY_USER) && !obj.isNull(ATTR_MY_USER)) {
				myUser = new AppUser(mAqua, obj.optJSONObject(ATTR_MY_USER));
			}
		}
		return ret;
	}
	
	@Override
	public XHResult get(boolean isInUserThread, int mode) {
		XHResult ret = super.get(isInUserThread, mode);
		// super.get always runs first. In mode 5, once the cache helper has been set up, its
		// result is replaced by success, with noMore set and listCount taken from the cached rows.
		if( null != CommunicationDatabaseHelper.mContext && getDataMode == 5){
			synchronized (_objectList) {  
				listIsLocked = true;
				String SQL = "SELECT " + CommunicationDatabaseHelper.SQL_CUSTOM_GROUP_OBJECT_TO_JSONOBJECT + " FROM " + CommunicationDatabaseHelper.SQL_CUSTOM_GROUP_TABLE
						+ " WHERE "
						+ CommunicationDatabaseHelper.SQL_CUSTOM_GROUP_MEMBER_OBJECT_IDS + " LIKE \"%," + CommunicationDatabaseHelper.escapeSQL(myUser.objectID, "\"") + ",%\"";
				_objectList.clear();
				// the query selects only the JSON column, so it is column 0
				_objectList.addAll(CommunicationDatabaseHelper.getCustomGroupListBySQL(mAqua,
						SQL, 0));
				listCount = _objectList.size();
				noMore = true;
				ret = new XHResult(true);
				listIsLocked = false;
			}
		}
		return ret;
	}

	@Override
	public aquaObject getObjectByJSONObject(JSONObject obj) {
		CustomGroup ret = null;
		if (obj != null) {
			ret = new CustomGroup(mAqua, obj);
		}
		return ret;
	}
	
	@Override
	public void listProcessing() {
		//add customGroupTable
		if (getDataMode == 0 && _objectList.size() > 0 && _objectList.size() == listCount) {
			CommunicationDatabaseHelper.addALLCustomGroupList(_objectList);
		}
	}
}
