/*
 * Pages through list endpoints by sending start and end item indexes with each request through
 * User.getXhrResponse, and reads the total item count from the x-aqua-total-count response header.
 * The page-number overload turns a page number into that index range, then derives pageCount from
 * count.
 */
package com.syterix.mylibaquapaas;

import android.text.TextUtils;

import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;
import com.syterix.mylibxhr.xhr;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PageList {
	private static Logger Log = Logger.getLogger(PageList.class);
	
	public User mUser = null;
	
	public static final String PARAM_START = "start";
	public static final String PARAM_END = "end";
	public int start = 0;
	public int end = 999;
	public int count = 0;
	public int pageSize = 24;
	public int pageNumber = 0;
	public int pageCount = 0;
	
	public PageList(User _mUser) {
		mUser = _mUser;
	}
	
	public void clear() {
		start = 0;
		end = 999;
		count = 0;
		pageSize = 24;
		pageNumber = 0;
		pageCount = 0;
	}
	
	/**
	 * Writes start and end into params unless the caller already set them, so the caller's object
	 * is changed. count is updated only on a 200 reply that has the header; otherwise the old
	 * value stays. Nothing is sent without a user, method and URL.
	 */
	public xhr.xhrResponse getList(String method, String url, JSONObject params, JSONObject field, String acceptValue, boolean sync) {
		xhr.xhrResponse xr = null;
		if(mUser != null && !TextUtils.isEmpty(method) && !TextUtils.isEmpty(url)) {
			
			if(params == null) {
				params = new JSONObject();
			}
			
			if(!params.has(PARAM_START)) {
				try {
					params.put(PARAM_START, start);
				} catch (JSONException e) {
					ConfigureLog4J.printStackTrace(e, Log);
				}
			}
			
			if(!params.has(PARAM_END)) {
				try {
					params.put(PARAM_END, end);
				} catch (JSONException e) {
					ConfigureLog4J.printStackTrace(e, Log);
				}
			}
			
			xr = mUser.getXhrResponse(method, url, params, field, acceptValue, sync);
			if(xr != null && xr.code == 200 && xr.headerFields != null) {
				Log.info(xr.headerFields.toString());
				if(xr.headerFields.containsKey("x-aqua-total-count")) {
					List<String> ts = xr.headerFields.get("x-aqua-total-count");
					if(ts != null && ts.size() > 0) {
						this.count = Integer.parseInt(ts.get(0));
					}
				}
			}
			
		}
		return xr;
	}
	
	/**
	 * Pages count from 1: with pageSize 24, pn = 3 gives start 48 and end 71; a pn of 0 or less
	 * asks for items 0 to 999.
	 */
	public xhr.xhrResponse getList(int pn, String method, String url, JSONObject params, JSONObject field, String acceptValue, boolean sync) {
		if(pn > 0) {
			this.start = (pn-1)*pageSize;
			this.end = this.start + this.pageSize - 1;
		}else {
			this.start = 0;
			this.end = 999;
		}
		
		xhr.xhrResponse xr = this.getList(method, url, params, field, acceptValue, sync);
		
		int pageIndex = start/pageSize;
		if(count > 0) {
			// Ceiling division: a count of 50 gives 2 + 1 = 3 pages.
			pageCount = count/pageSize + (count%pageSize > 0? 1:0);
		}
		return xr;
	}
	
	
}
