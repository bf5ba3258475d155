/*
 * Pages through live-course search results filtered by category and wraps each hit as a
 * LiveCourse. After each search it refreshes the shared favourite list and stamps matching courses
 * with their favoriteID. The Handler variant sets the start/end window and runs the boolean
 * variant on a MyThread, putting the result code in msg.what. pageNumber and pageCount are updated
 * only after a successful search.
 */
package com.syterix.libtiftvformobile.data.aquapass;

import android.os.Handler;
import android.os.Message;

import com.syterix.mylibaquapaas.search.AdvancedSearchCondition;
import com.syterix.mylibaquapaas.search.SearchContent;
import com.syterix.mylibbase.thread.MyThread;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;

import java.util.ArrayList;

import org.json.JSONException;

public class LiveCourseSearch extends SearchContent{
	private static Logger Log = Logger.getLogger(LiveCourseSearch.class);
	
	public String category = null;
	
	public int pageSize = 24;
	public int pageNumber = 0;
	public int pageCount = 0;
	public ArrayList<LiveCourse> list = new ArrayList<LiveCourse>();
	
	public LiveCourseSearch(String _category){
		super(AquaPasSData.pasSUser);
		docType = "livecourse";
		category = _category;
	}
	
	/**
	 * Clears the results and paging so the next getList starts fresh for the new category.
	 */
	public void changeCategory(String _category){
		category = _category;
		list.clear();
		pageNumber = 0;
		pageCount = 0;
	}
	
	private MyThread getListThread = new MyThread(new MyThread.myRunable() {
		@Override
		public void run(Message msg) {
			msg.what = getList(true);
		}
	});
	
	/**
	 * Pages are 1-based. Page 3 gives start 48 and end 71. Any page of 0 or less requests items 0
	 * to 999, which the search below sends as page 0.
	 */
	public void getList(int _pageNumber,Handler handler){
		if(_pageNumber>0){
			start = (_pageNumber-1)*pageSize;
			end = start + pageSize -1;
		}else{
			start = 0; 
			end = 999;
		}
		getListThread.start(handler);
	}
	
	public int getList(boolean isInUserThread) {
		int ret;
		advancedSearch.clear();
		if(category!=null)
			advancedSearch.put("category", new AdvancedSearchCondition("category",category,AdvancedSearchCondition.Option.contain));
		// end 999 marks the fetch-all request; otherwise the page number is derived back from
		// start.
		ret = super.getList(end == 999 ? 0 : start / pageSize + 1, isInUserThread).getCode();
		list.clear();
		if(ret==200 && _list!=null){
			try{
				for(int i=0;i<_list.length();i++){
					LiveCourse tmp = new LiveCourse(_list.getJSONObject(i));
					// id is the course's position within this page, not a global index.
					tmp.id = i;
					list.add(tmp);
				}
			}catch(JSONException e){
				ConfigureLog4J.printStackTrace(e, Log);
			}
			if(ret==200 && list.size()>0 && AquaPasSData.livecourseFavoriteList!=null){
				AquaPasSData.livecourseFavoriteList.getList(true);
				// When the favourite list is empty, no course is touched, so favoriteID keeps
				// whatever the search JSON held.
				if(AquaPasSData.livecourseFavoriteList.list.size()>0){
					boolean isNewFavorite=true;
					for(int i=0;i<list.size();i++){
						LiveCourse tmp = list.get(i);
						isNewFavorite = true;
						for(int j=0;j<AquaPasSData.livecourseFavoriteList.list.size();j++){
							LiveCourse tmp1 = AquaPasSData.livecourseFavoriteList.list.get(j);
							if(tmp.courseid.compareTo(tmp1.courseid)==0){
								tmp.favoriteID = tmp1.favoriteID;
								isNewFavorite = false;
								break;
							}
						}
						if(isNewFavorite)
							tmp.favoriteID = null;
					}
				}
			}
			pageNumber = (start/pageSize)+1;
    		if(count>0){
    			// Rounds up: count 50 with page size 24 gives 2 + 1 = 3 pages. A count of 0 leaves
    			// pageCount unchanged.
    			pageCount = count/pageSize;
    			pageCount += (count%pageSize>0?1:0);
    		}
		}
		return ret;
	}
	
	@Override
	protected void finalize() throws Throwable {
		list.clear();
		super.finalize();
	}
}
