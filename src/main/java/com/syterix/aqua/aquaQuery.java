/*
 * Builds a query made of OR groups of AND conditions on root attributes and metadata, along with
 * the result fields wanted, the ordering, the content type and a URL parameter, and converts it to
 * and from JSON. Conditions are kept in a SparseArray keyed by group index, and each group is a
 * Condition holding two maps from key to an "operator value" string. The JSONObject constructor
 * reads the layout that toJSObject writes: it splits each stored string at its first space and
 * feeds the parts through the public setters. toCdmiQueryJSONObject turns the groups into a
 * cdmi_scope_specification array. When any result field was requested, it also adds a
 * cdmi_results_specification that includes a fixed set of default root and metadata fields.
 */
package com.syterix.aqua;

import android.util.SparseArray;

import com.syterix.mylibbase.TimeUtil;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class aquaQuery {
	private static Logger Log = Logger.getLogger(aquaQuery.class);
	/**
	 * Placeholder that formatString replaces with the current time from
	 * TimeUtil.aquaCurrentTimeMillis in yyyy-MM-dd HH:mm:ss form; the replacement is applied only
	 * to metadata condition values.
	 */
	public static final String STRING_FORMAT_NOW_TIME = "[nowTime|yyyy-MM-dd HH:mm:ss]";
	public static final String SORT_SELF_METADATA = "SelfMetadata:";
	private static String ATTR_CDMI_QUERY = "cdmi_query";
	private static String ATTR_ORDER_BY = "order_by";
	private static String ATTR_CONTENT_TYPE = "content_type";
	private static String ATTR_URL_PARAMETER = "url_parameter";
	/**
	 * Group index to Condition. SparseArray iterates in ascending key order, so the output order
	 * follows the index rather than the order of insertion, and gaps between indexes are allowed.
	 */
	private SparseArray<Condition> conditionOr = new SparseArray<Condition>();
	/**
	 * Requested root attribute names, kept in insertion order; duplicates are not removed.
	 */
	private ArrayList<String> rootNeedField = new ArrayList<String>();
	private ArrayList<String> metadataNeedField = new ArrayList<String>();
	private String orderBy = null;
	private String contentType = null;
	private String urlParameter = null;

	/**
	 * One OR group whose entries in both maps are ANDed. Putting a key that is already present
	 * replaces its earlier "operator value" string.
	 */
	public static class Condition {
		public Map<String, String> rootConditionAnd = new HashMap<String, String>();
		public Map<String, String> metadataConditionAnd = new HashMap<String, String>();

		@SuppressWarnings("unused")
		@Override
		protected void finalize() throws Throwable {
			if (null != rootConditionAnd) {
				rootConditionAnd.clear();
				rootConditionAnd = null;
			}
			if (null != metadataConditionAnd) {
				metadataConditionAnd.clear();
				metadataConditionAnd = null;
			}
			super.finalize();
		}
	}

	/**
	 * A null argument leaves contentType null; all other state starts empty.
	 */
	public aquaQuery(String content_type) {
		if (null != content_type) {
			contentType = content_type;
		}
	}

	/**
	 * Parses the layout produced by toJSObject. A JSONException stops parsing and is only logged,
	 * so whatever was read before it stays set. Example: scope array entry 0 holding
	 * {"objectName":"== a b"} becomes setRootCondition(0, "objectName", "==", "a b").
	 */
	public aquaQuery(JSONObject object) {
		if (null != object) {
			try {
				if (object.has(ATTR_ORDER_BY) && !object.isNull(ATTR_ORDER_BY)) {
					orderBy = object.getString(ATTR_ORDER_BY);
				}
				if (object.has(ATTR_CONTENT_TYPE) && !object.isNull(ATTR_CONTENT_TYPE)) {
					contentType = object.getString(ATTR_CONTENT_TYPE);
				}
				if (object.has(ATTR_URL_PARAMETER) && !object.isNull(ATTR_URL_PARAMETER)) {
					urlParameter = object.getString(ATTR_URL_PARAMETER);
				}
				if (object.has(ATTR_CDMI_QUERY) && !object.isNull(ATTR_CDMI_QUERY)) {
					JSONObject cdmiQuery = object.getJSONObject(ATTR_CDMI_QUERY);
					if (cdmiQuery.has("cdmi_scope_specification") && !cdmiQuery.isNull("cdmi_scope_specification")) {
						JSONArray cdmi_scope_specification_Array = cdmiQuery
								.getJSONArray("cdmi_scope_specification");
						if (null != cdmi_scope_specification_Array) {
							for (int i = 0; i < cdmi_scope_specification_Array.length(); i++) {
								// names() gives null for an empty object, which is why the loop
								// condition checks for null.
								JSONArray Names = cdmi_scope_specification_Array.getJSONObject(i).names();
								for (int j = 0; null != Names && j < Names.length(); j++) {
									if (Names.getString(j).compareTo("metadata") != 0) {
										String str = cdmi_scope_specification_Array.getJSONObject(i).getString(
												Names.getString(j));
										// indexOf(" ") > 0 requires a space after at least one
										// character; a value with no space, or one starting with a
										// space, is dropped. Only the first space splits, so "<=
										// 2020 01" gives operator "<=" and value "2020 01".
										if (str.indexOf(" ") > 0) {
											setRootCondition(i, Names.getString(j),
													str.substring(0, str.indexOf(" ")), str.substring(str.indexOf(" ") + 1));
										}
									}
								}
								// Metadata conditions from this array entry go into the same group
								// index i as its root conditions.
								if (cdmi_scope_specification_Array.getJSONObject(i).has("metadata") && !cdmi_scope_specification_Array.getJSONObject(i).isNull("metadata")) {
									Names = cdmi_scope_specification_Array.getJSONObject(i).getJSONObject("metadata")
											.names();
									for (int j = 0; null != Names && j < Names.length(); j++) {
										String str = cdmi_scope_specification_Array.getJSONObject(i)
												.getJSONObject("metadata").getString(Names.getString(j));
										if (str.indexOf(" ") > 0) {
											setMetadataCondition(i, Names.getString(j), str.substring(0, str.indexOf(" ")),
													str.substring(str.indexOf(" ") + 1));
										}
									}
								}
							}
						}
					}
					// Only the key names under cdmi_results_specification are used; their values
					// are ignored. Defaults written by toCdmiQueryJSONObject come back here as
					// ordinary requested fields.
					if (cdmiQuery.has("cdmi_results_specification") && !cdmiQuery.isNull("cdmi_results_specification")) {
						JSONObject cdmi_results_specification_Object = cdmiQuery
								.getJSONObject("cdmi_results_specification");
						/* 设置需要的root属性 */
						JSONArray Names = cdmi_results_specification_Object.names();
						if (null != Names && Names.length() > 0) {
							for (int i = 0; i < Names.length(); i++) {
								if (Names.getString(i).compareTo("metadata") != 0) {
									setRootNeedField(Names.getString(i));
								}
							}
						}
						if (cdmi_results_specification_Object.has("metadata") && !cdmi_results_specification_Object.isNull("metadata")) {
							Names = cdmi_results_specification_Object.getJSONObject("metadata").names();
							if (null != Names && Names.length() > 0) {
								for (int i = 0; i < Names.length(); i++) {
									setMetadataNeedField(Names.getString(i));
								}
							}
						}
					}
				}
			} catch (JSONException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
		}
	}

	@SuppressWarnings("unused")
	@Override
	protected void finalize() throws Throwable {
		if (null != conditionOr) {
			conditionOr.clear();
			conditionOr = null;
		}
		if (null != rootNeedField) {
			rootNeedField.clear();
			rootNeedField = null;
		}
		if (null != metadataNeedField) {
			metadataNeedField.clear();
			metadataNeedField = null;
		}
		super.finalize();
	}

	/**
	 * 设置排序字段
	 * 
	 * @param value
	 */
	public void setOrderBy(String value) {
		orderBy = value;
	}

	public String getOrderBy() {
		return orderBy;
	}

	/**
	 * Null is ignored and keeps the previous value.
	 */
	public void setURLParameter(String value) {
		if (null != value) {
			// Only one leading "&" is removed, so "&a=1" is stored as "a=1" and "&&a=1" as "&a=1".
			if (value.startsWith("&")) {
				urlParameter = value.substring(1);
			} else {
				urlParameter = value;
			}
		}
	}

	public String getURLParameter() {
		return urlParameter;
	}

	/**
	 * 设置Content-Type
	 * 
	 * @param value
	 */
	public void setContentType(String value) {
		contentType = value;
	}

	public String getContentType() {
		return contentType;
	}

	/**
	 * 设置根目录查询条件
	 * 
	 * @param index
	 *            条件组 or
	 * @param key
	 *            列
	 * @param operator
	 *            操作符（==，>，>=，<，<=，!=）
	 * @param value
	 *            值
	 * @return
	 */
	public boolean setRootCondition(int index, String key, String operator, String value) {
		// Returns false and changes nothing when the index is negative or the key or value is
		// null; the operator is not checked.
		boolean status = false;
		if ((index >= 0) && (null != key) && (null != value)) {
			// The group is created on first use of its index.
			Condition condition = conditionOr.get(index);
			if (null == condition) {
				condition = new Condition();
				conditionOr.put(index, condition);
			}
			condition.rootConditionAnd.put(key, operator + " " + value);
			status = true;
		}
		return status;
	}

	/**
	 * Returns null rather than an empty list when there are no groups; keys come out in ascending
	 * order.
	 */
	public ArrayList<Integer> getConditionOrKeys() {
		ArrayList<Integer> ret = null;
		if (null != conditionOr) {
			if (conditionOr.size() > 0) {
				ret = new ArrayList<Integer>();
				for (int i = 0; i < conditionOr.size(); i++) {
					ret.add(conditionOr.keyAt(i));
				}
			}
		}

		return ret;
	}

	/**
	 * 设置metadata查询条件 States: == 可省略，!=可省略，>，<，>=，<= <operator> ::= "<=" | ">=" | "<" | ">" | "=" |
	 * "!="
	 * 
	 * @param index
	 *            条件组 or
	 * @param key
	 *            列
	 * @param operator
	 *            操作符（==，>，>=，<，<=，!=）
	 * @param value
	 *            值
	 * @return
	 */
	public boolean setMetadataCondition(int index, String key, String operator, String value) {
		// Same flow as setRootCondition but fills the metadata map; the time placeholder stays
		// unexpanded until serialization.
		boolean status = false;
		if ((index >= 0) && (null != key) && (null != value)) {
			Condition condition = conditionOr.get(index);
			if (null == condition) {
				condition = new Condition();
				conditionOr.put(index, condition);
			}
			condition.metadataConditionAnd.put(key, operator + " " + value);
			status = true;
		}
		return status;
	}

	/**
	 * 重置根目录需要的节点
	 * 
	 * @param fields
	 */
	public void setRootNeedAllFields(String[] fields) {
		// A null or empty array leaves the current list untouched instead of clearing it.
		if ((fields != null) && (fields.length > 0)) {
			rootNeedField.clear();
			Collections.addAll(rootNeedField, fields);
		}
	}

	/**
	 * 添加根目录需要的节点
	 * 
	 * @param field
	 */
	public void setRootNeedField(String field) {
		// Null and empty names are skipped; repeats are appended again.
		if ((field != null) && (field.length() > 0)) {
			rootNeedField.add(field);
		}
	}

	/**
	 * 重置metadata需要的节点
	 * 
	 * @param fields
	 */
	public void setMetadataNeedAllFields(String[] fields) {
		// A null or empty array leaves the current list untouched.
		if ((fields != null) && (fields.length > 0)) {
			metadataNeedField.clear();
			Collections.addAll(metadataNeedField, fields);
		}
	}

	/**
	 * 添加节点到metadata
	 * 
	 * @param field
	 */
	public void setMetadataNeedField(String field) {
		if ((field != null) && (field.length() > 0)) {
			metadataNeedField.add(field);
		}
	}

	/**
	 * 转换为JSonObject
	 * 
	 * @return
	 */
	public JSONObject toJSObject() {
		// JSONObject.put with a null value removes the key, so unset fields are left out.
		// cdmi_query is also left out when there are no condition groups, because the builder
		// returns null then.
		JSONObject out = new JSONObject();
		try {
			out.put(ATTR_CDMI_QUERY, toCdmiQueryJSONObject());
			out.put(ATTR_ORDER_BY, orderBy);
			out.put(ATTR_CONTENT_TYPE, contentType);
			out.put(ATTR_URL_PARAMETER, urlParameter);
		} catch (JSONException e) {
			ConfigureLog4J.printStackTrace(e, Log);
		}
		return out;
	}

	private String formatString(String in) {
		// Every occurrence is replaced. SimpleDateFormat uses the device's default time zone.
		if (in.contains(STRING_FORMAT_NOW_TIME)) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			in = in.replace(STRING_FORMAT_NOW_TIME, sdf.format(new Date(TimeUtil.aquaCurrentTimeMillis())));
		}
		return in;
	}

	/**
	 * Returns null when there are no condition groups, even if result fields were requested, so
	 * result fields are only sent together with conditions.
	 */
	public JSONObject toCdmiQueryJSONObject() {
		JSONObject out = null;
		try {
			if ((null != conditionOr) && (conditionOr.size() > 0)) {
				out = new JSONObject();
				JSONArray cdmiScopeSpecification = new JSONArray();
				Condition conditionAnd;
				JSONObject cdmiOneScopeSpecification;
				// One scope object is emitted per group, in ascending index order.
				for (int i = 0; i < conditionOr.size(); i++) {
					conditionAnd = conditionOr.valueAt(i);
					cdmiOneScopeSpecification = new JSONObject();
					if (conditionAnd.rootConditionAnd.size() > 0) {
						// Root values are copied exactly as stored; only metadata values pass
						// through formatString.
						Object[] keys = conditionAnd.rootConditionAnd.keySet().toArray();
						for (int j = 0; j < keys.length; j++) {
							cdmiOneScopeSpecification.put(keys[j].toString(),
									conditionAnd.rootConditionAnd.get(keys[j].toString()));
						}
					}

					if (conditionAnd.metadataConditionAnd.size() > 0) {
						JSONObject meta = new JSONObject();
						// meta is attached before it is filled; the later puts still show in the
						// output because the same object is referenced.
						cdmiOneScopeSpecification.put("metadata", meta);
						Object[] keys = conditionAnd.metadataConditionAnd.keySet().toArray();
						for (int j = 0; j < keys.length; j++) {
							meta.put(keys[j].toString(),
									formatString(conditionAnd.metadataConditionAnd.get(keys[j].toString())));
						}
					}
					cdmiScopeSpecification.put(cdmiOneScopeSpecification);
				}
				if (cdmiScopeSpecification.length() > 0) {
					out.put("cdmi_scope_specification", cdmiScopeSpecification);
				}

				/* 设置需要的结果 */
				JSONObject needField = null;
				// Example: with rootNeedField ["size"] and metadataNeedField empty, the result
				// holds size plus the six root defaults, and a metadata object with the four cdmi_
				// defaults.
				if (rootNeedField.size() > 0 || metadataNeedField.size() > 0) {
					needField = new JSONObject();
					if (null != rootNeedField) {
						boolean parentURI = false;
						boolean objectID = false;
						boolean objectName = false;
						boolean objectType = false;
						boolean domainURI = false;
						boolean version = false;
						// Each requested name maps to "1". The flags record which of the six
						// defaults were already listed, so only the missing ones are added
						// afterwards.
						for (int i = 0; i < rootNeedField.size(); i++) {
							if (rootNeedField.get(i).compareTo("parentURI") == 0) {
								parentURI = true;
							}
							if (rootNeedField.get(i).compareTo("objectID") == 0) {
								objectID = true;
							}
							if (rootNeedField.get(i).compareTo("objectName") == 0) {
								objectName = true;
							}
							if (rootNeedField.get(i).compareTo("objectType") == 0) {
								objectType = true;
							}
							if (rootNeedField.get(i).compareTo("domainURI") == 0) {
								domainURI = true;
							}
							if (rootNeedField.get(i).compareTo("version") == 0) {
								version = true;
							}
							needField.put(rootNeedField.get(i), "1");
						}
						if (!parentURI) {
							needField.put("parentURI", "1");
						}
						if (!objectID) {
							needField.put("objectID", "1");
						}
						if (!objectName) {
							needField.put("objectName", "1");
						}
						if (!objectType) {
							needField.put("objectType", "1");
						}
						if (!domainURI) {
							needField.put("domainURI", "1");
						}
						if (!version) {
							needField.put("version", "1");
						}
					}
					// The metadata object is emitted even when no metadata field was requested; it
					// then holds only the four defaults.
					if (null != metadataNeedField) {
						boolean cdmi_mtime = false;
						boolean cdmi_ctime = false;
						boolean cdmi_size = false;
						boolean cdmi_owner = false;
						JSONObject metadata = new JSONObject();
						for (int i = 0; i < metadataNeedField.size(); i++) {
							if (metadataNeedField.get(i).compareTo("cdmi_ctime") == 0) {
								cdmi_ctime = true;
							}
							if (metadataNeedField.get(i).compareTo("cdmi_mtime") == 0) {
								cdmi_mtime = true;
							}
							if (metadataNeedField.get(i).compareTo("cdmi_size") == 0) {
								cdmi_size = true;
							}
							if (metadataNeedField.get(i).compareTo("cdmi_owner") == 0) {
								cdmi_owner = true;
							}
							metadata.put(metadataNeedField.get(i), "1");
						}
						if (!cdmi_ctime) {
							metadata.put("cdmi_ctime", "1");
						}
						if (!cdmi_mtime) {
							metadata.put("cdmi_mtime", "1");
						}
						if (!cdmi_size) {
							metadata.put("cdmi_size", "1");
						}
						if (!cdmi_owner) {
							metadata.put("cdmi_owner", "1");
						}
						needField.put("metadata", metadata);
					}
				}
				if (null != needField) {
					out.put("cdmi_results_specification", needField);
				}
			}
		} catch (JSONException e) {
			// After a JSONException the partly built object, or null, is returned.
			ConfigureLog4J.printStackTrace(e, Log);
		}
		return out;
	}
}
