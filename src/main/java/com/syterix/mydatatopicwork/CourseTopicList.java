/*
 * Builds a list of the signed-in user's favorite topics. On page 1 it reads the favorite records
 * from "/favorite/topicwork/<user_name>" and turns each record's metadata "topicworkoid" into an
 * objectID condition on a container query. It then hands loading to the base list, and later pages
 * reuse whatever query was last set. Each loaded JSON object becomes a Topic that starts its
 * new-content check, reporting to the handler held in haveNewHandler. listProcessing orders the
 * loaded list by the current sortBy, and setSortBy re-sorts a list that is already loaded.
 */
package com.syterix.mydatatopicwork;

import android.os.Handler;
import android.text.TextUtils;

import com.syterix.aqua.aqua;
import com.syterix.aqua.aquaQuery;
import com.syterix.aqua.list.aquaObjectList;
import com.syterix.aqua.object.aquaObject;
import com.syterix.mylibaquapaas.User;
import com.syterix.mylibbase.handler.WeakHandler;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;
import com.syterix.mylibxhr.XHResult;
import com.syterix.mylibxhr.xhr;
import com.syterix.unionlogin.UnionLogin;

import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CourseTopicList extends aquaObjectList {
	private static Logger Log = Logger.getLogger(CourseTopicList.class);
	
	/**
	 * Wraps the caller's Handler once; every Topic built later reports new-content state through
	 * the Handler returned from this wrapper.
	 */
	private WeakHandler haveNewHandler = null;
	private String sortBy = null;//按照什么排列
	
	private UnionLogin mUnionLogin = null;
	
	public CourseTopicList(UnionLogin unionLogin,aqua aqua,String SortBy,Handler haveNewHander){
		super(aqua);
		mUnionLogin = unionLogin;
		haveNewHandler = new WeakHandler(haveNewHander);
		sortBy = SortBy;//按照什么排列
		// Initial query for containers with Topic's metadata fields; page 1 of getOnline replaces
		// it with one built from the favorites.
		aquaQuery q = new aquaQuery("application/cdmi-container");
		q.setMetadataNeedAllFields(Topic.needFields);
		setEachNumber(0);
		this.setAquaQuery(q);
	}
	
	@Override
	public synchronized XHResult getOnline(boolean isLoadMore, int page) {
		XHResult result = new XHResult();
		// Page 1 clears the counters and the loaded objects, because the query is rebuilt from the
		// favorites on every page-1 load.
		if(page == 1){
			listCount = 0;
			noMore = false;
			_objectList.clear();
			factOnlineListCount = 0;
			User mPaasUser = mUnionLogin.getPasSUser();
			// Without a user or user name no request is made and the freshly created XHResult is
			// returned as is.
			if(mPaasUser != null && !TextUtils.isEmpty(mPaasUser.user_name)){
				xhr.xhrResponse response = mPaasUser.getXhrResponse("GET", "/favorite/topicwork/" + mPaasUser.user_name, null, null, null,isLoadMore);
				result.setResponse(response);
				// Marked failed up front, so a non-200 code, an empty body or a JSON error returns
				// failure with the favorites response attached.
				result.setIsSuccess(false);
				if(response.code == 200){
					if(!TextUtils.isEmpty(response.result)){
						try {
							JSONArray jsonArray = new JSONArray(response.result);
							if(jsonArray.length() > 0){
								aquaQuery query = new aquaQuery("application/cdmi-container");
								int n = 0;
								for(int i = 0;i < jsonArray.length();i ++){
									JSONObject jsonItem = jsonArray.getJSONObject(i);
									if(jsonItem != null && jsonItem.has("metadata") && !jsonItem.isNull("metadata")){
										JSONObject jsonMetadata = jsonItem.getJSONObject("metadata");
										if(jsonMetadata != null && jsonMetadata.has("topicworkoid") && !jsonMetadata.isNull("topicworkoid")){
											// The condition index n counts only records that carry
											// a topicworkoid, so indexes stay contiguous: if
											// records 0 and 2 have ids, they become conditions 0
											// and 1.
											query.setRootCondition(n, "objectID", "==", jsonMetadata.getString("topicworkoid"));
											n ++;
										}
									}
								}
								query.setMetadataNeedAllFields(Topic.needFields);
								setEachNumber(0);
								this.setAquaQuery(query);
								// The base result replaces the favorites result, including its
								// response.
								result = super.getOnline(isLoadMore, page);
							}
							else{
								// An empty favorites array counts as success with an empty list.
								result.setIsSuccess(true);
							}
						} catch (JSONException e) {
							ConfigureLog4J.printStackTrace(e, Log);
						}
					}
				}
			}
		}
		else{
			// Pages after the first run whichever query the last page-1 load installed.
			result = super.getOnline(isLoadMore, page);
		}
		return result;
	}
	
	@Override
	public aquaObject getObjectByJSONObject(JSONObject obj) {
		Topic topic = new Topic(mUnionLogin,mAqua,obj);
		// Each Topic starts its new-content check as it is created.
		topic.getHasNew(haveNewHandler.getHander());
		return topic;
	}
	
	public void setSortBy(String newSortBy){
		sortBy = newSortBy;
		if(_objectList != null && _objectList.size() > 0){
			// A sortBy other than these two values leaves the current order unchanged.
			if(sortBy.compareTo("cdmi_mtime") == 0){
				Collections.sort(_objectList, bymTime);
			}
			else if(sortBy.compareTo("topic_title") == 0){
				Collections.sort(_objectList, byTitle);
			}
		}
	}
	
	@Override
	public void listProcessing() {
		if(_objectList != null && _objectList.size() > 0){
			if(sortBy.compareTo("cdmi_mtime") == 0){
				Collections.sort(_objectList, bymTime);
			}
			else if(sortBy.compareTo("topic_title") == 0){
				Collections.sort(_objectList, byTitle);
			}
		}
	}
	
	private Comparator<aquaObject> bymTime = new Comparator<aquaObject>() {
		@Override
		public int compare(aquaObject arg0, aquaObject arg1) {
			int compareResult = 0;
			if(arg0.cdmi_mtime != null && arg1.cdmi_mtime != null){
				compareResult = arg0.cdmi_mtime.compareTo(arg1.cdmi_mtime);
			}
			else{
				if(arg0.cdmi_mtime != null && arg1.cdmi_mtime == null){
					compareResult = 1;
				}
				else if(arg0.cdmi_mtime == null && arg1.cdmi_mtime != null){
					compareResult = -1;
				}
				else{
					compareResult = 0;
				}
			}
			// Negated, so larger cdmi_mtime strings come first and objects without a time sort
			// last.
			return 0 - compareResult;
		}
	};
	
	private Comparator<aquaObject> byTitle = new Comparator<aquaObject>() {
		@Override
		public int compare(aquaObject arg0, aquaObject arg1) {
			int compareResult = 0;
			// Casts to Topic, which holds for elements built by getObjectByJSONObject; null pinyin
			// titles sort first in ascending order.
			if(((Topic)arg0).mTitlePinyin != null && ((Topic)arg1).mTitlePinyin != null){
				compareResult = ((Topic)arg0).mTitlePinyin.compareTo(((Topic)arg1).mTitlePinyin);
			}
			else{
				if(((Topic)arg0).mTitlePinyin != null && ((Topic)arg1).mTitlePinyin == null){
					compareResult = 1;
				}
				else if(((Topic)arg0).mTitlePinyin == null && ((Topic)arg1).mTitlePinyin != null){
					compareResult = -1;
				}
				else{
					compareResult = 0;
				}
			}
			return compareResult;
		}
	};
}
