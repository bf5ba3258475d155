/*
 * Reads a quick test attached to a course hour from a JSON entry: four optional string fields and
 * a CourseHourTest built from the same entry. Nothing is parsed unless both the entry and the
 * session's current user are present. getQuestionURL turns the stored file reference into a
 * request address through the session's store handle.
 */
package com.syterix.mydatatif.aquatif;

import android.text.TextUtils;

import com.syterix.aqua.aqua;
import com.syterix.mydatatif.UnionGlobalData;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;
import com.syterix.wfestif.CourseHour;
import com.syterix.wfestif.CourseHourTest;
import com.syterix.wfestif.TifUser;

import org.json.JSONException;
import org.json.JSONObject;

public class QuickTest {
	private static Logger Log = Logger.getLogger(QuickTest.class);
	
	public String cookiestyle = null;
	public String cookietime = null;
	public String fileobjid = null;
	public String fileurl = null;
	public CourseHourTest test = null;
		
	UnionGlobalData mUnionGlobalData = null;
	public QuickTest(UnionGlobalData _UnionGlobalData, CourseHour courseHour, JSONObject obj) {
		mUnionGlobalData = _UnionGlobalData;
		TifUser mUser = mUnionGlobalData.getTifUser();
		if(obj != null && mUser != null){
			try {
				// Each key is read only when present and not JSON null, so missing keys leave the
				// field null rather than failing.
				if(obj.has("cookiestyle") && !obj.isNull("cookiestyle")){
					cookiestyle = obj.getString("cookiestyle");
				}
				if(obj.has("cookietime") && !obj.isNull("cookietime")){
					cookietime = obj.getString("cookietime");
				}
				if(obj.has("fileobjid") && !obj.isNull("fileobjid")){
					fileobjid = obj.getString("fileobjid");
				}
				if(obj.has("fileurl") && !obj.isNull("fileurl")){
					fileurl = obj.getString("fileurl");
				}
				// Built last, so a JSONException from an earlier read skips it and leaves test
				// null.
				test = new CourseHourTest(mUser, courseHour, obj);
			} catch (JSONException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
		}
	}
	
	public String getQuestionURL(){
		String result = null;
		aqua mAqua = mUnionGlobalData.getTifAqua();
		if(mAqua != null){
			// The object ID takes priority; fileurl is used only when no ID is set, and the result
			// stays null when neither is set or no store handle exists.
			if(!TextUtils.isEmpty(fileobjid)){
				result = mAqua.formatRequestURI("GET", "/cdmi_objectid/" + fileobjid);
			}else if(!TextUtils.isEmpty(fileurl)){
				result = mAqua.formatRequestURI("GET", fileurl);
			}
		}
		return result;
	}
}
