/*
 * Finds the organizations that offer live courses in a category and loads their organization
 * records. getPropertyValues sets category and access conditions in the same way as the course
 * search, then delegates to the inherited property query. getlist asks it for the "org" values on
 * the shared thread pool. It then queries the storage for containers under the user root whose
 * company_tifOrgCode equals any of those values, fills list, and posts the result to the handler.
 */
package com.syterix.mydatatif.aquapass;

import android.os.Handler;
import android.text.TextUtils;

import com.syterix.aqua.appobject.AppOrganization;
import com.syterix.aqua.appobject.AppUser;
import com.syterix.aqua.aqua;
import com.syterix.aqua.aquaQuery;
import com.syterix.aqua.list.aquaObjectList;
import com.syterix.aqua.object.aquaObject;
import com.syterix.mydatatif.UnionGlobalData;
import com.syterix.mydatatif.aquatif.GradeList;
import com.syterix.mylibaquapaas.AquaPaas;
import com.syterix.mylibaquapaas.User;
import com.syterix.mylibaquapaas.edu.ClassUser;
import com.syterix.mylibaquapaas.search.AdvancedSearchCondition;
import com.syterix.mylibaquapaas.search.SearchContent;
import com.syterix.mylibbase.thread.MyRunnable;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;
import com.syterix.mylibxhr.XHResult;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LiveCourseSearchGroupOrg extends SearchContent {
	private static Logger Log = Logger.getLogger(LiveCourseSearchGroupOrg.class);
	
	public String category = null;
	/**
	 * Stays null until a lookup returns at least one organization, and is not reset when a later
	 * lookup finds none.
	 */
	public AppOrganization[] list = null;
	private UnionGlobalData mUnionGlobalData = null;
	
	public LiveCourseSearchGroupOrg(UnionGlobalData unionGlobalData, User user, String category) {
		super(user);
		mUnionGlobalData = unionGlobalData;
		docType = "livecourse";
		this.category = category;
	}
	
	public void getlist(Handler handler){
		AquaPaas.fixedThreadPool.execute(new MyRunnable(handler)
		{
			
			@Override
			public void run() {
				XHResult xhResult = getPropertyValues("org", true);
				// The result starts out as failed and becomes successful only after the
				// organization query succeeds. A good HTTP response with empty or malformed values
				// still reports failure.
				xhResult.setIsSuccess(false);
				// Exactly one entry is expected, holding the values array for the org property.
				if(xhResult.isResponseSuccess()&&_list != null&&_list.length() == 1){
					try {
						JSONObject jo = _list.getJSONObject(0);
						if(jo.has("values")&&!jo.isNull("values")){
							JSONArray values = jo.getJSONArray("values");
							aqua iecsAqua = mUnionGlobalData.getIecsAqua();
							
							if(values != null&&values.length()>0&&iecsAqua != null){
								aquaQuery ogrQuery = new aquaQuery("application/cdmi-container");
								ogrQuery.setMetadataNeedAllFields(AppOrganization.needFields);
								// Each value gets its own condition index i, pairing the user-root
								// parent with that organization code, so a container matching any
								// one pair is returned.
								for(int i = 0; i < values.length(); i ++){
									JSONObject valueitems = values.getJSONObject(i);
									ogrQuery.setRootCondition(i, "parentURI", "==", iecsAqua.mUserRoot);
									ogrQuery.setMetadataCondition(i, "company_tifOrgCode", "==", valueitems.getString("value"));
								}
								aquaObjectList aqList = new aquaObjectList(iecsAqua, ogrQuery);
								// Fetches one page, forcing an online request.
								if(aqList.getOnline(true, 1).isSuccess()){
									ArrayList<aquaObject> list = aqList.getList();
									if(list.size()>0){
										LiveCourseSearchGroupOrg.this.list = new AppOrganization[list.size()];
										for(int i = 0; i < list.size(); i ++){
											LiveCourseSearchGroupOrg.this.list[i] = new AppOrganization(iecsAqua,list.get(i).toJSONObject());
										}
									}
									// Success is reported even when no organization matched; list
									// then keeps whatever it held before.
									xhResult.setIsSuccess(true);
								}
							}
						}
					} catch (JSONException e) {
						ConfigureLog4J.printStackTrace(e, Log);
					}
				}

				// A message is posted on every path, including JSON errors.
				wHandler.sendMessage(xhResult.toMessage());
			}
		});
	}
	
	@Override
	public XHResult getPropertyValues(String propertyName, boolean force) {
		advancedSearch.clear();
		
		// Unlike the course search, the category is always matched with contain, with or without a
		// trailing slash.
		if(category != null){
			advancedSearch.put(
					"category",
					new AdvancedSearchCondition("category",
							category,
							AdvancedSearchCondition.Option.contain));
		}
		//加入查看权限
		AppOrganization userOrg = mUnionGlobalData.getIecsUserOrganization();
		// The organization and grade filters depend only on userOrg here, without the empty-code
		// or course-id checks the course search makes.
		if(userOrg != null) {
			advancedSearch.put("accessorg",
					new AdvancedSearchCondition("accessorg",
							"ALL," + userOrg.company_tifOrgCode,
							AdvancedSearchCondition.Option.in));

			AppUser aquaUser = mUnionGlobalData.getIecsAquaUser();

			GradeList gList = mUnionGlobalData.getGradeList();
			ClassUser mclassUser = mUnionGlobalData.getPasSUser();
			// Same grade rule as the course search (non-teacher, in-school, code first, then name
			// lookup), with no category exception.
			if(aquaUser != null&&mclassUser != null){
				if(!userOrg.org_bOutofSchool
						&& !aquaUser.checkIsTeacher()){
					String access_grade = "ALL";
					if (!TextUtils.isEmpty(mclassUser.classUserGradeCode)) {
						access_grade = "ALL,"+mclassUser.classUserGradeCode;
					} else if (gList != null && !TextUtils.isEmpty(mclassUser.classUserGrade)) {
						if(gList.mGradeList.size() == 0) gList.get(force, 1);

						if(gList.mGradeList.size()>0){
							for(int gIndex = 0; gIndex < gList.mGradeList.size(); gIndex ++){
								if(gList.mGradeList.get(gIndex).gradeName.compareTo(mclassUser.classUserGrade) == 0){
									access_grade = "ALL,"+gList.mGradeList.get(gIndex).objectName;
									break;
								}
							}
						}
					}
					advancedSearch.put("access_grade",
							new AdvancedSearchCondition("access_grade",
									access_grade,
									AdvancedSearchCondition.Option.in));
				}
			}
		}
		// The inherited query sees the conditions built above, because advancedSearch is shared
		// state of this object.
		return super.getPropertyValues(propertyName, force);
	}
}
