/*
 * Loads a teacher comment template for one course: an object whose value is a JSON array of
 * comment items, plus a version in its metadata. The constructor sets the object type and asks for
 * the value before fetching by the course's path. setByJSONObject then parses that value into
 * TeacherCommentItem entries. The nested item class parses one array element, and its copy
 * constructor pairs an existing item with a filled-in value.
 */
package com.syterix.mydatatif.aquatif;

import android.text.TextUtils;

import com.syterix.aqua.aqua;
import com.syterix.aqua.object.aquaObject;
import com.syterix.mydatatif.MyDataTifDefaultValue;
import com.syterix.mylibbase.JSONUtils;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;
import com.syterix.mylibxhr.XHResult;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TeacherCommentModule extends aquaObject {
	private static Logger Log = Logger.getLogger(TeacherCommentModule.class);
	
	private static final String META_VERSION = "version";
	
	public static final String[] needFields = new String[] { META_VERSION };

	public static class TeacherCommentItem {
		
		public static final String SUB_META_ITEMID = "itemid";
		public static final String SUB_META_ITEMNAME_CHN = "itemname_chn";
		public static final String SUB_META_ITEMNAME_ENG = "itemname_eng";
		public static final String SUB_META_ITEMTYPE = "itemtype";
		public static final String SUB_META_ITEMGRADES = "itemgrades";
		public static final String SUB_META_VALUE = "value";
		
		public String itemid = null;
		public String itemname_chn = null;
		public String itemname_eng = null;
		public int itemtype = 0;
		public int itemgrades = 0;
		public String value = null;
		
		/**
		 * Copies every template field except value, which is replaced by the given one, so a
		 * filled-in answer can reuse an item's description.
		 */
		public TeacherCommentItem(TeacherCommentItem item, String value){
			itemid = item.itemid;
			itemname_chn = item.itemname_chn;
			itemname_eng = item.itemname_eng;
			itemtype = item.itemtype;
			itemgrades = item.itemgrades;
			this.value = value;
		}
		
		public TeacherCommentItem(JSONObject obj){
			setByJSONObject(obj);
		}

		public void setByJSONObject(JSONObject obj){			
			// Each field is overwritten only when its text reading is non-empty; otherwise the
			// default (null or 0) stays.
			if(!TextUtils.isEmpty(JSONUtils.getString(obj, SUB_META_ITEMID))){
				itemid = JSONUtils.getString(obj, SUB_META_ITEMID);
			}
			if(!TextUtils.isEmpty(JSONUtils.getString(obj, SUB_META_ITEMNAME_CHN))){
				itemname_chn = JSONUtils.getString(obj, SUB_META_ITEMNAME_CHN);
			}
			if(!TextUtils.isEmpty(JSONUtils.getString(obj, SUB_META_ITEMNAME_ENG))){
				itemname_eng = JSONUtils.getString(obj, SUB_META_ITEMNAME_ENG);
			}
			if(!TextUtils.isEmpty(JSONUtils.getString(obj, SUB_META_ITEMTYPE))){
				// optInt yields 0 when the text cannot be read as a number.
				itemtype = obj.optInt(SUB_META_ITEMTYPE);
			}
			if(!TextUtils.isEmpty(JSONUtils.getString(obj, SUB_META_ITEMGRADES))){
				itemgrades = obj.optInt(SUB_META_ITEMGRADES);
			}
		}
	}
	
	public String version = null;
	public final ArrayList<TeacherCommentItem> items = new ArrayList<TeacherCommentItem>();
	
	public TeacherCommentModule(aqua mAqua, String courseId, boolean noCache){
		super(mAqua);
		objectType = "application/cdmi-object";
		// The comment items live in the object's value, so the value must be requested before get
		// runs.
		needValue = true;
		get(MyDataTifDefaultValue.TeacherCommentModulePath + courseId, noCache);
	}
	
	@Override
	protected void finalize() throws Throwable {
		items.clear();
		super.finalize();
	}
	
	@Override
	public boolean setByJSONObject(JSONObject obj){
		boolean r = super.setByJSONObject(obj);
		if(r){
			if(!TextUtils.isEmpty(value)){
				try {
					JSONArray array = new JSONArray(value);
					// The old items are dropped only once the new value parses as an array; if
					// parsing fails, the previous items stay.
					items.clear();
					for(int i = 0; i < array.length(); i++){
						obj = array.optJSONObject(i);
						// Array elements that are not JSON objects are skipped.
						if(obj != null){
							items.add(new TeacherCommentItem(obj));
						}
					}
				} catch (JSONException e) {
					ConfigureLog4J.printStackTrace(e, Log);
				}
				
				// The version is read only inside the non-empty-value branch, so an object with an
				// empty value keeps its previous version.
				if(metadata != null){
					if(!TextUtils.isEmpty(JSONUtils.getString(metadata, META_VERSION))){
						version = JSONUtils.getString(metadata, META_VERSION);
					}
				}
			}
		}
		return r;
	}
	
	@Override
	public XHResult get(String objectURI, boolean noCache){
		// Passes straight to the base fetch with no added handling.
		return super.get(objectURI, noCache);
	}
}
