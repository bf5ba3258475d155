/*
 * Splits live courses into the ones the logged-in user holds tickets for and the full listing of
 * the chosen category. getList collects the user's livecourse ticket ids, runs the category search
 * for up to 1000 rows, and moves matching courses to the bought list. It then looks up any
 * leftover ids with a second id-only search and, for a specific category, keeps only courses
 * tagged with it. Both public lists are replaced and sorted under locks. The Handler overload runs
 * this on the thread pool, then marks favorites in allList.
 */
package com.syterix.mydatatif.aquapass;

import android.os.Handler;
import android.text.TextUtils;

import com.syterix.mydatatif.UnionGlobalData;
import com.syterix.mylibaquapaas.AquaPaas;
import com.syterix.mylibaquapaas.User;
import com.syterix.mylibaquapaas.transaction.Ticket;
import com.syterix.mylibbase.thread.MyRunnable;
import com.syterix.mylibpinyin.CompareUtils;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;
import com.syterix.mylibxhr.XHResult;
import com.syterix.mylibxhr.xhr;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LiveCourseSearchTagsHaveBought {
	private static Logger Log = Logger.getLogger(LiveCourseSearchTagsHaveBought.class);
	
	/**
	 * Carries the user's filters and supplies allList. liveCourseSearchIDs has no category and
	 * serves only the leftover id lookup.
	 */
	private LiveCourseSearch liveCourseSearch = null;
	private LiveCourseSearch liveCourseSearchIDs = null;
	private User mUser;
	/**
	 * Bought courses, sorted by class state, ownership and hour state.
	 */
	public final ArrayList<LiveCourse> haveBoughtlist = new ArrayList<LiveCourse>();
	
	/**
	 * Every course of the category search, sorted by course name.
	 */
	public final ArrayList<LiveCourse> allList = new ArrayList<LiveCourse>();
	
	public LiveCourseSearchTagsHaveBought(UnionGlobalData unionGlobalData, User user, String category){
		liveCourseSearch = new LiveCourseSearch(unionGlobalData, user, category);
		liveCourseSearchIDs = new LiveCourseSearch(unionGlobalData, user,null);
		mUser = user;
	}
	
	/**
	 * Each setter forwards to the category search and empties both lists so old results are not
	 * shown.
	 */
	public void changeCategory(String categoryNew){
		liveCourseSearch.changeCategory(categoryNew);
		haveBoughtlist.clear();
		allList.clear();
	}
	
	
	public void setCourseIds(String coursesIds){
		liveCourseSearch.setCourseIds(coursesIds);
		haveBoughtlist.clear();
		allList.clear();
	}
	
	
	public void setRelated(String related){
		liveCourseSearch.setRelated(related);
		haveBoughtlist.clear();
		allList.clear();
	}
	
	public void setSearchType(String type){
		liveCourseSearch.setSearchType(type);
		haveBoughtlist.clear();
		allList.clear();
	}
	
	public void setSearchOrg(String org){
		liveCourseSearch.setSearchOrg(org);
		haveBoughtlist.clear();
		allList.clear();
	}
	
	public void getList(Handler handler) {
		AquaPaas.fixedThreadPool.execute(new MyRunnable(handler)
		{	
			@Override
			public void run() {
				// The result is posted before favorites are marked, so a handler reading allList
				// at once may not see favorite flags yet.
				wHandler.sendMessage(getList(true).toMessage());
				FavoriteLiveCourseList favoriteList = liveCourseSearch.mUnionGlobalData.getLivecourseFavoriteList();
				
				if(favoriteList != null){
					favoriteList.setlivecourseListFavorite(allList,true);
				}
			}
		});
	}
	
	public XHResult getList(boolean force){
		// Ids are kept comma-delimited, so ids a and b give ",a,b,". contains(",a,") then matches
		// whole ids only and skips duplicate tickets.
		String haveBoughtIds = ",";
		ArrayList<LiveCourse> haveBoughtlistT = new ArrayList<LiveCourse>();
		// For a user who is not logged in, the id set stays "," and no bought courses are found.
		if(mUser != null && mUser.getIsLogin()){
			JSONObject params = new JSONObject();
			try {
				params.put("user_id", mUser.user_id);
				params.put("filters", "asset_type:livecourse");
			} catch (Exception e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
			
			xhr.xhrResponse xhResponse = mUser.getXhrResponse("GET", "/ticket/tickets", params, null, null, force);
			if(xhResponse != null && xhResponse.code == 200 && xhResponse.result != null){
				try {
					JSONArray jsonArr = new JSONArray(xhResponse.result);
					for(int i = 0; i < jsonArr.length(); i ++){
						JSONObject json = jsonArr.getJSONObject(i);
						Ticket ticket = new Ticket(mUser,json);
						if(ticket.asset_type != null&&ticket.asset_type.compareTo("livecourse") == 0 && ticket.asset_id != null && !haveBoughtIds.contains("," + json.getString("asset_id") + ",")){
							haveBoughtIds += json.getString("asset_id") + ",";
						}
					}
				} catch (JSONException e) {
					ConfigureLog4J.printStackTrace(e, Log);
				}
			}
		}
		// Page 0 asks for rows 0 to 999 of the category search.
		XHResult xhLiveSearch = liveCourseSearch.getList(0,force);
		if(xhLiveSearch.isSuccess() && liveCourseSearch.list.size() > 0){
			if(haveBoughtIds.length() > 1){
				for(int i = 0; i < liveCourseSearch.list.size(); i ++){
					if(!TextUtils.isEmpty(liveCourseSearch.list.get(i).courseid) && haveBoughtIds.contains("," + liveCourseSearch.list.get(i).courseid + ",")){
						haveBoughtlistT.add(liveCourseSearch.list.get(i));
						// Each found id is removed, so ",a,b," becomes ",b," after a matches,
						// leaving only ids absent from the category results.
						haveBoughtIds = haveBoughtIds.replace("," + liveCourseSearch.list.get(i).courseid + ",", ",");
					}
				}
			}
		}
		// Anything longer than "," means ids remain: ",b," is trimmed to "b" for the id lookup.
		if(haveBoughtIds.length()>2){
			String string = haveBoughtIds.substring(1, haveBoughtIds.length()-1);
			liveCourseSearchIDs.setCourseIds(string);
			XHResult xh = liveCourseSearchIDs.getList(true);
			if(xh.isSuccess()){
				// An empty or "ALL" category keeps every leftover course. Otherwise a course is
				// kept when one of its category tags equals the menu category exactly.
				if(!TextUtils.isEmpty(liveCourseSearch.category)&&!liveCourseSearch.category.contentEquals("ALL")){
					for(int i = 0; i < liveCourseSearchIDs.list.size(); i ++){
						String[] category = liveCourseSearchIDs.list.get(i).category;
						if(category!=null&&category.length>0){
							for(int c = 0; c < category.length; c ++){
								if(!TextUtils.isEmpty(category[c]) && //有标签检索
										category[c].contentEquals(liveCourseSearch.category)){//检索到的标签描述  就是菜单标签
									haveBoughtlistT.add(liveCourseSearchIDs.list.get(i));
								}
							}
							
						}
					}
				}else{
					haveBoughtlistT.addAll(liveCourseSearchIDs.list);
				}
			}
		}
		// Locks allList first and haveBoughtlist second; other code holding both should take them
		// in this order.
		synchronized (allList) {
			synchronized (haveBoughtlist) {
				haveBoughtlist.clear();
				allList.clear();
				haveBoughtlist.addAll(haveBoughtlistT);
				allList.addAll(liveCourseSearch.list);
				Collections.sort(haveBoughtlist,comparator);
				Collections.sort(allList, comparator1);
			}
		}
		
		
		haveBoughtlistT.clear();
		// Returns the category search result, so a failed id lookup does not change the reported
		// outcome.
		return xhLiveSearch;
	}

	private Comparator<LiveCourse> comparator1 = new Comparator<LiveCourse>() {

		@Override
		public int compare(LiveCourse lhs, LiveCourse rhs) {
			
			// An empty course name is replaced by "0" before comparing.
			String lhsName = lhs.coursename;
			if(TextUtils.isEmpty(lhsName)){
				lhsName = "0"; 
			}
			
			String rhsName = rhs.coursename;
			if(TextUtils.isEmpty(rhsName)){
				rhsName = "0"; 
			}
	        //按课程名首字母排序
	        return CompareUtils.chinaCompare(lhsName,rhsName);
		}
	};
	
	private Comparator<LiveCourse> comparator = new Comparator<LiveCourse>() {

		@Override
		public int compare(LiveCourse lhs, LiveCourse rhs) {
			// Scores each course: class in progress adds 1000, owned adds 100, plus the numeric
			// coursehourstate. For example, 10000 + 1000 + 100 + 2 = 11102. A non-numeric
			// coursehourstate makes Integer.valueOf throw NumberFormatException.
			int lhsInt = 10000;
			
			if(lhs.beHaveingClass){
				lhsInt += 1000;
			}
			if(lhs.getIsOwn()){
				lhsInt += 100;
			}
			if(!TextUtils.isEmpty(lhs.coursehourstate)){
				lhsInt += Integer.valueOf(lhs.coursehourstate);
			}
			int rhsInt = 10000;
			
			if(rhs.beHaveingClass){
				rhsInt += 1000;
			}
			if(rhs.getIsOwn()){
				rhsInt += 100;
			}
			
			if(!TextUtils.isEmpty(rhs.coursehourstate)){
				rhsInt += Integer.valueOf(rhs.coursehourstate);
			}
	        //按上课状态、是否拥有、课时状态降序排序
	        return rhsInt-lhsInt;
		}
	};
	
	@Override
	protected void finalize() throws Throwable {
		// Empties both lists before the object is collected.
		allList.clear();
		haveBoughtlist.clear();
		super.finalize();
	}
}
