/*
 * Pages through microcourse lessons, turning each search hit into a MicroCoursehour and tracking
 * which page is held and how many pages exist. Callers set the filter fields through a constructor
 * or changeList, then call getList with a page number. That call sets the inherited start and end
 * window, runs the search on the shared thread pool and posts the result to a Handler.
 * getList(boolean) clears and rebuilds every search condition from the current fields on each
 * call, so changed filters take effect on the next search.
 */
package com.syterix.mydatatif.aquapass;

import android.os.Handler;
import android.text.TextUtils;

import com.syterix.aqua.appobject.AppOrganization;
import com.syterix.mydatatif.UnionGlobalData;
import com.syterix.mylibaquapaas.AquaPaas;
import com.syterix.mylibaquapaas.User;
import com.syterix.mylibaquapaas.search.AdvancedSearchCondition;
import com.syterix.mylibaquapaas.search.SearchContent;
import com.syterix.mylibbase.thread.MyRunnable;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;
import com.syterix.mylibxhr.XHResult;

import java.util.ArrayList;

import org.json.JSONException;

public class MicroCoursehourSearch extends SearchContent {
	private static Logger Log = Logger.getLogger(MicroCoursehourSearch.class);

	/**
	 * pageNumber and pageCount change only after a successful search; changeList resets both to 0.
	 */
	public int pageNumber = 0;
	public int pageCount = 0;
	public ArrayList<MicroCoursehour> list = new ArrayList<MicroCoursehour>();
	public String searchTxt = null;
	public String grade = null;
	public String course = null;
	public String orgCode = null;

	private UnionGlobalData mUnionGlobalData = null;

	public MicroCoursehourSearch(UnionGlobalData parent, User user) {
		super(user);
		mUnionGlobalData = parent;
		docType = "microcourse";
	}

	public MicroCoursehourSearch(UnionGlobalData parent, User user, String searchTxt, String orgCode) {
		super(user);
		mUnionGlobalData = parent;
		docType = "microcourse";
		this.searchTxt = searchTxt;
		this.orgCode = orgCode;
	}

	public MicroCoursehourSearch(UnionGlobalData parent, User user, String searchTxt, String grade, String course) {
		super(user);
		mUnionGlobalData = parent;
		docType = "microcourse";
		this.searchTxt = searchTxt;
		this.grade = grade;
		this.course = course;
	}

	/**
	 * Replaces the filters and empties the cached page without searching; orgCode keeps its
	 * previous value.
	 */
	public void changeList(String searchTxt, String grade, String course) {
		this.searchTxt = searchTxt;
		this.grade = grade;
		this.course = course;
		list.clear();
		pageNumber = 0;
		pageCount = 0;
	}

	/**
	 * Performs the same reset but keeps grade and course.
	 */
	public void changeList(String searchTxt, String orgCode) {
		this.searchTxt = searchTxt;
		this.orgCode = orgCode;
		list.clear();
		pageNumber = 0;
		pageCount = 0;
	}

	public void getList(int page, Handler wHandler) {
		// Pages are 1-based: page 3 with pageSize 10 gives start 20 and end 29. A page of 0 or
		// below asks for the first 1000 rows instead.
		if (page > 0) {
			start = (page - 1) * pageSize;
			end = start + pageSize - 1;
		} else {
			start = 0;
			end = 999;
		}
		AquaPaas.fixedThreadPool.execute(new MyRunnable(wHandler) {
			@Override
			public void run() {
				wHandler.sendMessage(getList(true).toMessage());
			}
		});
	}

	/**
	 * Runs the search on the calling thread and replaces list with the hits.
	 */
	public XHResult getList(boolean sync) {
		advancedSearch.clear();
		// Empty filters add no condition, so when every field is empty only the organisation
		// access condition, if any, limits the results.
		if (!TextUtils.isEmpty(searchTxt)) {
			advancedSearch.put(MicroCoursehour.ATTR_KEYWORD, new AdvancedSearchCondition(MicroCoursehour.ATTR_KEYWORD, searchTxt, AdvancedSearchCondition.Option.in));
		}
		if (!TextUtils.isEmpty(grade)) {
			advancedSearch.put(MicroCoursehour.ATTR_GRADE, new AdvancedSearchCondition(MicroCoursehour.ATTR_GRADE, grade, AdvancedSearchCondition.Option.in));
		}
		if (!TextUtils.isEmpty(course)) {
			advancedSearch.put(MicroCoursehour.ATTR_COURSE, new AdvancedSearchCondition(MicroCoursehour.ATTR_COURSE, course, AdvancedSearchCondition.Option.in));
		}
		if (!TextUtils.isEmpty(orgCode)) {
			advancedSearch.put(MicroCoursehour.ATTR_ORG, new AdvancedSearchCondition(MicroCoursehour.ATTR_ORG, orgCode, AdvancedSearchCondition.Option.equal));
		}
		AppOrganization appOrganization = mUnionGlobalData.getIecsUserOrganization();
		if (appOrganization != null && !TextUtils.isEmpty(appOrganization.company_tifOrgCode)) {
			// Matches records open to everyone through ALL or to the user's company code.
			advancedSearch.put(MicroCoursehour.ATTR_ACCESS_ORG, new AdvancedSearchCondition(MicroCoursehour.ATTR_ACCESS_ORG, "ALL," + appOrganization.company_tifOrgCode, AdvancedSearchCondition.Option.in));
		}
		// PageList sets the window from the page again, so the page the window holds is passed.
		XHResult result = super.getList(end - start + 1 == pageSize ? start / pageSize + 1 : 0, sync);
		// Cleared even on failure, so the list never mixes old and new pages.
		list.clear();
		if (result.isSuccess() && _list != null) {
			try {
				for (int i = 0; i < _list.length(); i++) {
					MicroCoursehour microCoursehour = new MicroCoursehour(mUnionGlobalData, _list.getJSONObject(i));
					// id is the record's position within this page.
					microCoursehour.id = i;
					list.add(microCoursehour);
				}
			} catch (JSONException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
			// With page 0 the window starts at 0, so pageNumber reports 1.
			pageNumber = start / pageSize + 1;
			if (count > 0) {
				// Rounds up: a count of 25 with pageSize 10 gives 2 + 1 = 3 pages. A count of 0
				// leaves pageCount as it was.
				pageCount = count / pageSize + (count % pageSize > 0 ? 1 : 0);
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
