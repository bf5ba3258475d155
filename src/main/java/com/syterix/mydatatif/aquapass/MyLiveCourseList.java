/*
 * Loads the live courses the logged-in user holds tickets for. It fetches the user's tickets
 * filtered to livecourse assets and joins their asset ids into a comma list. It then runs the
 * inherited search with a "courseid in" condition and turns each JSON hit into a LiveCourse in
 * list. The Handler variant resets the result range and runs the blocking variant on the pool.
 */
package com.syterix.mydatatif.aquapass;

import android.os.Handler;
import android.text.TextUtils;

import com.syterix.mydatatif.UnionGlobalData;
import com.syterix.mylibaquapaas.AquaPaas;
import com.syterix.mylibaquapaas.User;
import com.syterix.mylibaquapaas.search.AdvancedSearchCondition;
import com.syterix.mylibaquapaas.search.SearchContent;
import com.syterix.mylibaquapaas.transaction.Ticket;
import com.syterix.mylibbase.thread.MyRunnable;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;
import com.syterix.mylibxhr.XHResult;
import com.syterix.mylibxhr.xhr;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyLiveCourseList extends SearchContent{
	private static Logger Log = Logger.getLogger(MyLiveCourseList.class);
	
	public ArrayList<LiveCourse> list = new ArrayList<LiveCourse>();	
	private UnionGlobalData mUnionGlobalData = null;
	
	public MyLiveCourseList(UnionGlobalData unionGlobalData, User user) {
		super(user);
		mUnionGlobalData = unionGlobalData;
		docType = "livecourse";
		visible = "all";
	}
	
	public void getList(final Handler handler){
		// start and end are the inherited search range; they are set before queuing, so the pooled
		// search uses positions 0 to 999.
		start = 0;
		end = 999;
		AquaPaas.fixedThreadPool.execute(new MyRunnable(handler) {			
			@Override
			public void run() {
				wHandler.sendMessage(MyLiveCourseList.this.getList(true).toMessage());
			}
		});
	}
	
	public XHResult getList(boolean isAvailable){
		XHResult result = new XHResult(false);
		// Without a logged-in user no request is made and a failed result is returned.
		if(null != mUser && mUser.getIsLogin()){
			JSONObject filters = new JSONObject();
			try {
				filters.put("user_id", mUser.user_id);
				filters.put("filters", "asset_type:livecourse");
			} catch (Exception e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
			xhr.xhrResponse tixList = mUser.getXhrResponse("GET", "/ticket/tickets", filters, null, null, isAvailable);
			result.setResponse(tixList);
			if(result.isResponseSuccess() && !TextUtils.isEmpty(tixList.result)){
				String cIds = "";
				try {
					JSONArray tickets = new JSONArray(tixList.result);
					for(int i=0, len=tickets.length(); i<len; i++){
						JSONObject tick =  tickets.getJSONObject(i);
						Ticket tc = new Ticket(mUser, tick);
						// Only tickets of asset type livecourse with an asset id are counted,
						// giving e.g. "x,y" for two such tickets.
						if(tc.asset_type != null && tc.asset_type.compareTo("livecourse") == 0 && tc.asset_id != null){
							if(cIds.length()>0)
								cIds = cIds + ",";
							cIds = cIds + tick.getString("asset_id");
						}
					}
					// Success is set once the ticket JSON parses. With no matching ticket, that
					// success is returned and list keeps its earlier contents.
					result.setIsSuccess(true);
				} catch (JSONException e) {
					ConfigureLog4J.printStackTrace(e, Log);
				}
				if(cIds.length() > 0){
					// Cleared so the course-id filter is the only advanced condition on this
					// search.
					advancedSearch.clear();	
					advancedSearch.put("courseid", new AdvancedSearchCondition("courseid", cIds, AdvancedSearchCondition.Option.in));
					result = super.getList(0, isAvailable);
					// The list is emptied before refilling, so after a failed search it is empty,
					// and result reports the search outcome.
					list.clear();
					if(result.isSuccess() && _list != null){
						try {
							for(int i=0, len = _list.length(); i<len; i++){
								list.add(new LiveCourse(mUnionGlobalData, _list.getJSONObject(i)));
							}
						} catch (JSONException e) {
							ConfigureLog4J.printStackTrace(e, Log);
						}
					}
				}
			}
		}
		return result;
	}	
		
	@Override
	protected void finalize() throws Throwable {
		list.clear();
		super.finalize();
	}
}
