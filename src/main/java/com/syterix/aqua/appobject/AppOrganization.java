/*
 * Models an organization as a CDMI container under the user's root and fills its public fields
 * from that container's metadata. Each constructor first registers needFields as the metadata to
 * request. It then loads data in one of three ways: a GET on the path built from the user root and
 * the name, a query for containers whose parentURI is the user root and whose tifOrgCode metadata
 * matches, or a JSON object supplied by the caller. The query and JSON routes both end in
 * setByJSONObject, which lets the base class parse the object and then copies each known metadata
 * key into its field. The logo and image getters build GET request URIs from the user root,
 * objectName and a fixed suffix.
 */
package com.syterix.aqua.appobject;

import com.syterix.aqua.aqua;
import com.syterix.aqua.aquaQuery;
import com.syterix.aqua.list.aquaObjectList;
import com.syterix.aqua.object.aquaObject;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AppOrganization extends aquaObject {
	private static Logger Log = Logger.getLogger(AppOrganization.class);
	
	/**
	 * Sets the name and type even when there is no aqua instance, in which case nothing is
	 * fetched; needGetMetadata is passed through to get unchanged.
	 */
	public AppOrganization(aqua aqua, String name, boolean needGetMetadata){
		super(aqua);
		setNeedMetadatas(needFields);
		company_name = name;
		this.objectType = "application/cdmi-container";
		if(mAqua != null){
			// The path ends with a slash, as a container path; for example, a user root of "/r"
			// and the name "org1" give "/r/org1/".
			String uri = mAqua.mUserRoot + "/" + name + "/";
			get(uri, needGetMetadata);
		}
	}
	
	/**
	 * Looks the organization up by its code instead of by path; only the first object the query
	 * returns is copied in, through toJSONObject and then setByJSONObject.
	 */
	public AppOrganization(aqua aqua, String tifOrgCode){
		super(aqua);
		setNeedMetadatas(needFields);
		company_tifOrgCode = tifOrgCode;
		this.objectType = "application/cdmi-container";
		
		if(mAqua != null){
			aquaQuery query = new aquaQuery("application/cdmi-container");
			query.setMetadataNeedAllFields(needFields);
			query.setRootCondition(0, "parentURI", "==", mAqua.mUserRoot);
			query.setMetadataCondition(0, META_COMPANY_TIFORGCODE, "==", company_tifOrgCode);
			aquaObjectList list = new aquaObjectList(mAqua, query);
			// If the request fails or finds nothing, the object keeps only the code and the object
			// type set above.
			if(list.getOnline(true, 1).isSuccess()){
				ArrayList<aquaObject> org = list.getList();
				if(org.size() > 0){
					this.setByJSONObject(org.get(0).toJSONObject());
				}
			}
		}
	}

	public AppOrganization(aqua aqua, JSONObject data) {
		super(aqua);
		setNeedMetadatas(needFields);
		this.objectType = "application/cdmi-container";
		setByJSONObject(data);
	}
	/**
	 * No separator is inserted between objectName and the suffix; for example, root "/r" and
	 * objectName "org1/" give "/r/org1/logosmall". Returns null when there is no aqua instance,
	 * and the two getters below follow the same rule.
	 */
	public String getSmallLogoUrl(){
		if(mAqua != null){
			return mAqua.formatRequestURI(
					"GET",
					mAqua.mUserRoot + "/" + objectName + SMALL_LOGO);
		}
		return null;
	}
	public String getLargeLogoUrl(){
		if(mAqua != null){
			return mAqua.formatRequestURI(
					"GET",
					mAqua.mUserRoot + "/" + objectName + LARGE_LOGO);
		}
		return null;
	}
	public String getAbbrImageUrl(){
		if(mAqua != null){
			return mAqua.formatRequestURI(
					"GET",
					mAqua.mUserRoot + "/" + objectName + ABBR_IMG);
		}
		return null;
	}

	public static final String META_COMPANY_NAME = "company_name";
	public static final String META_COMPANY_ADDR = "company_addr";
	public static final String META_COMPANY_PHONE = "company_phone";
	public static final String META_COMPANY_TYPE = "company_type";
	public static final String META_COMPANY_HOMEWORK_TYPE = "company_homework_type";
	public static final String META_COMPANY_PARENTOBJECTID = "company_parentObjectID";
	public static final String META_COMPANY_STATUS = "company_status";
	public static final String META_COMPANY_TIFORGCODE = "company_tifOrgCode";
	public static final String META_COMPANY_REGION = "company_region";
	/**
	 * 是否为校外教育机构
	 */
	public static final String META_ORG_BOUTOFSCHOOL = "org_bOutofSchool";
	/**
	 * 话题中心资源文件夹id
	 */
	public static final String META_ORG_TOPICWORKOID = "org_topicworkOID";
	/**
	 * 机构皮肤Code
	 */
	public static final String META_ORG_SKINCODE = "org_skinCode";
	public static final String SMALL_LOGO = "logosmall";
	public static final String LARGE_LOGO = "logolarge";
	public static final String ABBR_IMG = "abbrimg";
	public static final int STATE_ACTIVE = 1;
	public static final int STATE_INACTIVE = 0;

	/**
	 * The same twelve keys are sent by every constructor and by the tifOrgCode query, and
	 * setByJSONObject reads all twelve back.
	 */
	public static final String[] needFields = new String[] { META_COMPANY_NAME,
			META_COMPANY_ADDR, META_COMPANY_PHONE, META_COMPANY_TYPE,
			META_COMPANY_HOMEWORK_TYPE, META_COMPANY_PARENTOBJECTID, META_COMPANY_TIFORGCODE, META_COMPANY_STATUS, META_COMPANY_REGION,
			META_ORG_BOUTOFSCHOOL, META_ORG_TOPICWORKOID, META_ORG_SKINCODE};

	public String company_name = null;
	public String company_addr = null;
	public String company_phone = null;
	public String company_type = null;
	public String company_parentObjectID = null;
	public String company_tifOrgCode = null;
	/**
	 * Read as an int and defaults to 0, which is the same value as STATE_INACTIVE.
	 */
	public int company_status = 0;
	public String company_region = null;
	public boolean org_bOutofSchool = false;//是否为校外教育机构
	public String org_topicworkOID = null;//话题中心资源文件夹id
	public String org_skinCode = null;//机构皮肤 Code
	public int company_homework_type = 0;
	
	/**
	 * A field changes only when its key is present and non-null, so a missing key keeps the
	 * earlier value. org_bOutofSchool is the exception: it resets to false when its key is absent.
	 * A JSONException, such as a non-numeric status, is logged and stops the remaining keys, but
	 * the base result is still returned.
	 */
	public boolean setByJSONObject(JSONObject data) {
		boolean result = super.setByJSONObject(data);
		if (result) {
			try {
				if (metadata != null) {
					if (metadata.has(META_COMPANY_NAME)
							&& !metadata.isNull(META_COMPANY_NAME)) {
						company_name = metadata.getString(META_COMPANY_NAME);
					}
					if (metadata.has(META_COMPANY_ADDR)
							&& !metadata.isNull(META_COMPANY_ADDR)) {
						company_addr = metadata.getString(META_COMPANY_ADDR);
					}
					if (metadata.has(META_COMPANY_PHONE)
							&& !metadata.isNull(META_COMPANY_PHONE)) {
						company_phone = metadata.getString(META_COMPANY_PHONE);
					}
					if (metadata.has(META_COMPANY_TYPE)
							&& !metadata.isNull(META_COMPANY_TYPE)) {
						company_type = metadata.getString(META_COMPANY_TYPE);
					}
					if (metadata.has(META_COMPANY_PARENTOBJECTID)
							&& !metadata.isNull(META_COMPANY_PARENTOBJECTID)) {
						company_parentObjectID = metadata
								.getString(META_COMPANY_PARENTOBJECTID);
					}
					if (metadata.has(META_COMPANY_TIFORGCODE)
							&& !metadata.isNull(META_COMPANY_TIFORGCODE)) {
						company_tifOrgCode = metadata
								.getString(META_COMPANY_TIFORGCODE);
					}
					if (metadata.has(META_COMPANY_STATUS)
							&& !metadata.isNull(META_COMPANY_STATUS)) {
						company_status = metadata.getInt(META_COMPANY_STATUS);
					}
					if (metadata.has(META_COMPANY_REGION)
							&& !metadata.isNull(META_COMPANY_REGION)) {
						company_region = metadata
								.getString(META_COMPANY_REGION);
					}
					if (metadata.has(META_COMPANY_HOMEWORK_TYPE)
							&& !metadata.isNull(META_COMPANY_HOMEWORK_TYPE)) {
						company_homework_type = metadata.getInt(META_COMPANY_HOMEWORK_TYPE);
					}
					if (metadata.has(META_ORG_BOUTOFSCHOOL)
							&& !metadata.isNull(META_ORG_BOUTOFSCHOOL)) {
						// Only the number 1 counts as true; 0, 2 or any other number gives false.
						if((metadata.getInt(META_ORG_BOUTOFSCHOOL)) == 1){
							org_bOutofSchool = true;
						}else{
							org_bOutofSchool = false;
						}
					}else{
						org_bOutofSchool = false;
					}
					if (metadata.has(META_ORG_TOPICWORKOID)
							&& !metadata.isNull(META_ORG_TOPICWORKOID)) {
						org_topicworkOID = metadata
								.getString(META_ORG_TOPICWORKOID);
					}
					if (metadata.has(META_ORG_SKINCODE)
							&& !metadata.isNull(META_ORG_SKINCODE)) {
						org_skinCode = metadata
								.getString(META_ORG_SKINCODE);
					}
				}
			} catch (JSONException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
		}
		return result;
	}
}
