/*
 * Runs content searches against the server for one document type, on top of the paging base class.
 * Callers set docType and the optional sort, free-text, visibility and per-field conditions, then
 * call getList or getPropertyValues. Each of those builds one JSON parameter object from the
 * fields plus every entry in advancedSearch, and stores the parsed JSON array reply in _list.
 * clear resets all search state to its defaults along with the base class state.
 */
package com.syterix.mylibaquapaas.search;

import android.text.TextUtils;

import com.syterix.mylibaquapaas.PageList;
import com.syterix.mylibaquapaas.User;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;
import com.syterix.mylibxhr.XHResult;
import com.syterix.mylibxhr.xhr;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchContent extends PageList {
	private static Logger Log = Logger.getLogger(SearchContent.class);
	public static final String PARAM_SORT_BY = "sort_by";
	public static final String PARAM_SORT_MODE = "sort_mode";
	public static final String PARAM_M_SEARCH = "m_search";
	public static final String PARAM_PROPERTIES = "properties";
	public static final String PARAM_VISIBLE = "visible";
	public static final String VISIBLE_ALL = "all";
	public static final String VISIBLE_TRUE = "true";
	public static final String VISIBLE_FALSE = "false";

	/**
	 * Sent as "a" or "d", and only when sortBy is set; without sortBy the mode is never sent.
	 */
	public static enum SortMode {
		asc("a"), desc("d");

		private String name;

		private SortMode(String str) {
			name = str;
		}

		public String toString() {
			return name;
		}
	}

	/** 指定搜索的文档类型 */
	public String docType = null;
	/** 用于排序的属性名称 */
	public String sortBy = null;
	/** 排序模式 */
	public SortMode sortMode = SortMode.asc;
	/** 自由格式的搜索字符串 */
	public String mSearch = null;
	/** 高级搜索条件。此为每个字段定义搜索参数。 */
	public HashMap<String, AdvancedSearchCondition> advancedSearch = new HashMap<String, AdvancedSearchCondition>();
	/**
	 * Sent as-is when non-empty and not checked against the VISIBLE_ constants.
	 */
	public String visible = null;
	/**
	 * Holds the last array parsed by getList or getPropertyValues; a failed request or parse
	 * leaves the previous value in place.
	 */
	public JSONArray _list = null;

	public SearchContent(User model) {
		super(model);
	}

	public void clear() {
		super.clear();
		docType = null;
		sortBy = null;
		sortMode = SortMode.asc;
		mSearch = null;
		advancedSearch.clear();
		visible = null;
		_list = null;
	}

	public void setAdvancedSearchCondition(String name, String value) {
		setAdvancedSearchCondition(name, null, value);
	}

	/**
	 * An existing entry is updated in place, so a null option keeps its earlier option. A new
	 * entry gets equal when option is null. Null or empty names are ignored.
	 */
	public void setAdvancedSearchCondition(String name, AdvancedSearchCondition.Option option,
			String value) {
		if (name != null && name.length() > 0) {
			if (advancedSearch.containsKey(name)) {
				AdvancedSearchCondition condition = advancedSearch.get(name);
				condition.setAttrValue(value);
				condition.setOption(option);
			} else {
				AdvancedSearchCondition condition = new AdvancedSearchCondition(
						name, value, option);
				advancedSearch.put(name, condition);
			}
		}
	}

	public void removeAdvancedSearchCondition(String name) {
		if (name != null && name.length() > 0
				&& advancedSearch.containsKey(name)) {
			advancedSearch.remove(name);
		}
	}

	public void removeAllAdvancedSearchCondition() {
		advancedSearch.clear();
	}

	public AdvancedSearchCondition getAdvancedSearchCondition(String name) {
		AdvancedSearchCondition result = null;
		if (name != null && name.length() > 0
				&& advancedSearch.containsKey(name)) {
			result = advancedSearch.get(name);
		}
		return result;
	}

	/**
	 * 相关字段：_list
	 */
	public XHResult getList(int page, boolean forceRefresh) {
		// Returns a failure result without sending a request when mUser is null or docType is
		// empty.
		XHResult xhResult = new XHResult(false);
		if (mUser != null && docType != null && docType.length() > 0) {
			JSONObject paramJson = new JSONObject();
			try {
				if (sortBy != null && sortBy.length() > 0) {
					paramJson.put(PARAM_SORT_BY, sortBy);
					paramJson.put(PARAM_SORT_MODE, sortMode.toString());
				}
				if (mSearch != null && mSearch.length() > 0) {
					paramJson.put(PARAM_M_SEARCH, mSearch);
				}
				if (visible != null && visible.length() > 0) {
					paramJson.put(PARAM_VISIBLE, visible);
				}
			} catch (JSONException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
			// Conditions are written after the fixed parameters, so a condition whose name matches
			// a fixed key such as sort_by overwrites that key in paramJson.
			Object[] keys = advancedSearch.keySet().toArray();
			for (int i = 0; i < keys.length; i++) {
				advancedSearch.get(keys[i]).setParameterToJSONObject(paramJson);
			}
			// Delegates to the base class's paging getList with the page number, on a path that
			// ends with docType.
			xhr.xhrResponse response = getList(page, "GET",
					"/search/contents/" + docType, paramJson, null, null,
					forceRefresh);
			xhResult.setResponse(response);
			// Success needs a success response and also a non-empty body that parses as a JSON
			// array; a parse failure leaves the result false.
			if (xhResult.isResponseSuccess() && !TextUtils.isEmpty(response.result)) {
				try {
					_list = new JSONArray(response.result);
					xhResult.setIsSuccess(true);
				} catch (JSONException e) {
					ConfigureLog4J.printStackTrace(e, Log);
				}
			}
		}
		return xhResult;
	}

	/**
	 * 查询属性值，结果存入 _list
	 */
	public XHResult getPropertyValues(String sourceFields, boolean forceRefresh) {
		XHResult xhResult = new XHResult(false);
		if (mUser != null && !TextUtils.isEmpty(docType)) {
			JSONObject paramJson = new JSONObject();
			try {
				// sourceFields is always put, unlike the optional parameters below it.
				paramJson.put(PARAM_PROPERTIES, sourceFields);
				if (sortBy != null && sortBy.length() > 0) {
					paramJson.put(PARAM_SORT_BY, sortBy);
					paramJson.put(PARAM_SORT_MODE, sortMode.toString());
				}
				if (mSearch != null && mSearch.length() > 0) {
					paramJson.put(PARAM_M_SEARCH, mSearch);
				}
				if (visible != null && visible.length() > 0) {
					paramJson.put(PARAM_VISIBLE, visible);
				}
				// start and end come from the base class and are sent explicitly here, because
				// this request goes straight through mUser.getXhrResponse instead of the paging
				// getList.
				paramJson.put("start", start);
				paramJson.put("end", end);
			} catch (JSONException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
			Object[] keys = advancedSearch.keySet().toArray();
			for (int i = 0; i < keys.length; i++) {
				advancedSearch.get(keys[i]).setParameterToJSONObject(paramJson);
			}
			xhr.xhrResponse response = mUser.getXhrResponse(
					"GET",
					"/search/general/property_values/"
							+ docType, paramJson, null, null, forceRefresh);
			xhResult.setResponse(response);
			if (xhResult.isResponseSuccess() && !TextUtils.isEmpty(response.result)) {
				try {
					_list = new JSONArray(response.result);
					xhResult.setIsSuccess(true);
				} catch (JSONException e) {
					ConfigureLog4J.printStackTrace(e, Log);
				}
			}
		}
		return xhResult;
	}
}
