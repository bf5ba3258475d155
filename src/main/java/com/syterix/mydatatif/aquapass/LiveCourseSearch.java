/*
 * Runs a live-course search on top of SearchContent and keeps the rows of the last query in list.
 * Each setter stores one filter and resets the cached rows and paging. getList(boolean) turns the
 * filters, plus the user's organization and grade, into advancedSearch conditions. It then runs
 * the inherited query and rebuilds list from the returned JSON. The page overloads first set the
 * start/end row window, and the Handler overload runs the query on the shared thread pool and
 * posts the result as a message.
 */
package com.syterix.mydatatif.aquapass;

import android.os.Handler;
import android.text.TextUtils;

import com.syterix.aqua.appobject.AppOrganization;
import com.syterix.aqua.appobject.AppUser;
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

import org.json.JSONException;

public class LiveCourseSearch extends SearchContent {
	private static Logger Log = Logger.getLogger(LiveCourseSearch.class);
	
	public String category = null;
	public String searchType = null;
	public String searchOrgCode = null;
	public String courseIds = null;
	public String related = null;
	/**
	 * Cleared at the start of every getList(boolean) and refilled only when the query succeeds,
	 * all while holding this list's lock.
	 */
	public final ArrayList<LiveCourse> list = new ArrayList<LiveCourse>();
	UnionGlobalData mUnionGlobalData = null;
	
	
	public LiveCourseSearch(UnionGlobalData unionGlobalData, User user, String category) {
		super(user);
		mUnionGlobalData = unionGlobalData;
		docType = "livecourse";
		this.category = category;
		pageSize = 24;
	}
	
	/**
	 * Each setter below stores its filter and zeroes list, pageNumber and pageCount, so rows
	 * fetched under the old filter are not mixed with new ones.
	 */
	public void changeCategory(String categoryNew){
		category = categoryNew;
		list.clear();
		pageNumber = 0;
		pageCount = 0;
	}
	
	public void setCourseIds(String coursesIds){
		this.courseIds = coursesIds;
		list.clear();
		pageNumber = 0;
		pageCount = 0;
	}
	
	public void setRelated(String related){
		this.related = related;
		list.clear();
		pageNumber = 0;
		pageCount = 0;
	}
	
	public void setSearchType(String type){
		searchType = type;
		list.clear();
		pageNumber = 0;
		pageCount = 0;
	}
	
	public void setSearchOrg(String org){
		searchOrgCode = org;
		list.clear();
		pageNumber = 0;
		pageCount = 0;
	}
	
	@Override
	public XHResult getList(int pageNumber, boolean force) {
		// Maps a 1-based page to an inclusive row window: page 3 with pageSize 24 gives start 48
		// and end 71. Zero or a negative page asks for rows 0 to 999 instead.
		if (pageNumber > 0) {
			start = (pageNumber - 1) * pageSize;
			end = start + pageSize - 1;
		} else {
			start = 0;
			end = 999;
		}
		return getList(force);
	}
	
	public void getList(int pageNumber,Handler handler) {
		if (pageNumber > 0) {
			start = (pageNumber - 1) * pageSize;
			end = start + pageSize - 1;
		} else {
			start = 0;
			end = 999;
		}
		// MyRunnable supplies wHandler, which receives the forced query's XHResult converted to a
		// Message.
		AquaPaas.fixedThreadPool.execute(new MyRunnable(handler)
		{	
			@Override
			public void run() {
				wHandler.sendMessage(getList(true).toMessage());
			}
		});
	}
	
	public XHResult getList(boolean force) {
		// Conditions are rebuilt on every call, so a filter set to empty since the last query does
		// not linger.
		advancedSearch.clear();
		visible = "true";
		if (!TextUtils.isEmpty(category)) {
			// A trailing slash marks a category prefix and is matched with contain; any other
			// category must match exactly.
			if (category.endsWith("/")) {
				advancedSearch.put(
						"category",
						new AdvancedSearchCondition("category",
								category,
								AdvancedSearchCondition.Option.contain));
			} else {
				advancedSearch.put(
						"category",
						new AdvancedSearchCondition("category",
								category, AdvancedSearchCondition.Option.equal));
			}
		}
		if (!TextUtils.isEmpty(searchType)) {
			advancedSearch.put(
					"type",
					new AdvancedSearchCondition("type",
							searchType, AdvancedSearchCondition.Option.equal));
		}
		
		if(!TextUtils.isEmpty(searchOrgCode)){
			advancedSearch.put(
					"org",
					new AdvancedSearchCondition("org",
							searchOrgCode, AdvancedSearchCondition.Option.equal));
		}
		
		if(!TextUtils.isEmpty(courseIds)){
			// Looking up explicit course ids widens visible to all. The accessorg and access_grade
			// filters below are then skipped.
			visible = "all";
			advancedSearch.put(
					"courseid",
					new AdvancedSearchCondition("courseid",
							courseIds, AdvancedSearchCondition.Option.in));
		}
		if(!TextUtils.isEmpty(related)){
			advancedSearch.put(
					"related",
					new AdvancedSearchCondition("related",
							related, AdvancedSearchCondition.Option.in));
		}
		AppOrganization userOrg = mUnionGlobalData.getIecsUserOrganization();
		AppUser aquaUser = mUnionGlobalData.getIecsAquaUser();
		GradeList gList = mUnionGlobalData.getGradeList();
		ClassUser mclassUser = mUnionGlobalData.getPasSUser();

		// Access filters apply only when both organization and user are known; accessorg admits
		// courses open to ALL or to the user's organization code.
		if(userOrg != null && aquaUser != null) {
			if (TextUtils.isEmpty(courseIds) && !TextUtils.isEmpty(userOrg.company_tifOrgCode)) {
				advancedSearch.put("accessorg",
						new AdvancedSearchCondition("accessorg",
								"ALL," + userOrg.company_tifOrgCode,
								AdvancedSearchCondition.Option.in));
			}
			if (mclassUser != null) {
				// Grades restrict only non-teachers of an in-school organization, and never the
				// outofschool/listening_learning category.
				if (TextUtils.isEmpty(courseIds)
						&& !userOrg.org_bOutofSchool
						&& !aquaUser.checkIsTeacher()){
					if(TextUtils.isEmpty(category) || !category.contentEquals("outofschool/listening_learning")) {
						String access_grade = "ALL";
						// A grade code is used directly. Otherwise the grade name is matched
						// against the grade list, which is fetched once if empty, and the match's
						// objectName is used. With no match, access_grade stays ALL.
						if (!TextUtils.isEmpty(mclassUser.classUserGradeCode)) {
							access_grade = "ALL," + mclassUser.classUserGradeCode;
						} else if (gList != null && !TextUtils.isEmpty(mclassUser.classUserGrade)) {
							if (gList.mGradeList.size() == 0) gList.get(force, 1);

							if (gList.mGradeList.size() > 0) {
								for (int gIndex = 0; gIndex < gList.mGradeList.size(); gIndex++) {
									if (gList.mGradeList.get(gIndex).gradeName.compareTo(mclassUser.classUserGrade) == 0) {
										access_grade = "ALL," + gList.mGradeList.get(gIndex).objectName;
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
		}
		sortBy = "title";
		// PageList sets the window from the page again, so the page the window holds is passed.
		XHResult xhResult = super.getList(end - start + 1 == pageSize ? start / pageSize + 1 : 0, force);
		synchronized (list)
		{
			list.clear();
			if(xhResult.isSuccess()&&_list != null){
				try {
					for(int i = 0; i < _list.length(); i ++){
						LiveCourse liveCourse = new LiveCourse(mUnionGlobalData,_list.getJSONObject(i));
						// id is the row's position within this result, not a server identifier.
						liveCourse.id = i;
						
						list.add(liveCourse);
					}
				} catch (JSONException e) {
					ConfigureLog4J.printStackTrace(e, Log);
				}
				pageNumber = start / pageSize + 1;
				if (count > 0) {
					// Rounds up: count 50 with pageSize 24 gives 2 + 1 = 3 pages; a zero count
					// leaves pageCount unchanged.
					pageCount = (count / pageSize)
							+ (count % pageSize > 0 ? 1 : 0);
				}
			}
		}
		return xhResult;
	}
	
	@Override
	protected void finalize() throws Throwable {
		// Empties list before the object is collected.
		list.clear();
		super.finalize();
	}
}
