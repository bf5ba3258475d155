/*
 * Gives aquaBaseList a query and page size and builds plain, copy and attachment items from JSON
 * with the shared aqua. It adds query and each_number to the saved JSON. Changing the query
 * through setAquaQuery empties the list, so the next fetch starts from the first page.
 */
package com.syterix.aqua.list;

import com.syterix.aqua.aqua;
import com.syterix.aqua.aquaQuery;
import com.syterix.aqua.object.aquaAttachmentObject;
import com.syterix.aqua.object.aquaCopyObject;
import com.syterix.aqua.object.aquaObject;
import com.syterix.aqua.object.aquaObjectHaveAttachment;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class aquaList extends aquaBaseList implements IAquaListEx {

	private static Logger Log = Logger.getLogger(aquaList.class);

	private static final String ATTR_QUERY = "query";
	private static final String ATTR_EACH_NUMBER = "each_number";

	protected aquaQuery query = null;
	public static final int EACH_NUMBER_GET_ALL = 0;
	/**
	 * Page size, 20 by default; EACH_NUMBER_GET_ALL is 0.
	 */
	protected Integer eachNumber = 20;

	public aquaList(aqua caller) {
		super(caller);
	}

	public aquaList(aqua caller, aquaQuery querySource) {
		super(caller);
		if (null != caller) {
			query = querySource;
		}
	}

	/**
	 * The attachment flag is set even when caller is null; the query is not.
	 */
	public aquaList(aqua caller, aquaQuery querySource, boolean hasAttachment) {
		super(caller);
		if (null != caller) {
			query = querySource;
		}
		objectHasAttachment = hasAttachment;
	}

	/**
	 * Unlike the base JSON constructor, this applies the JSON even with a null caller, so items
	 * are built with a null aqua.
	 */
	public aquaList(aqua caller, JSONObject obj) {
		super(caller);
		setByJSONObject(obj);
	}

	@Override
	public void setAquaQuery(aquaQuery querySource) {
		// A null query is ignored. Items, noMore and listCount are reset under the lock;
		// factOnlineListCount is not.
		if (null != querySource) {
			synchronized (_objectList) {
				listIsLocked = true;
				_objectList.clear();
				noMore = false;
				listCount = 0;
				query = querySource;
				listIsLocked = false;
			}
		}
	}

	@Override
	public String getLocalDataSearchKey() {
		String key = null;
		if (null != query) {
			// Class name plus "::" plus the query's CDMI JSON; null when there is no query.
			key = getClass().getName() + "::" + query.toCdmiQueryJSONObject().toString();
		}
		return key;
	}

	@Override
	public JSONObject toJSONObject() {
		JSONObject o = super.toJSONObject();
		if (null != o) {
			try {
				if (null != query) {
					// Saved with toJSObject and read back through the aquaQuery(JSONObject)
					// constructor in setByJSONObject.
					o.put(ATTR_QUERY, query.toJSObject());
				}
				o.put(ATTR_EACH_NUMBER, eachNumber);
			} catch (JSONException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
		}
		return o;
	}

	@Override
	public boolean setByJSONObject(JSONObject obj) {
		// The page size and query are read only when the base fields loaded without error.
		boolean bResult = super.setByJSONObject(obj);
		if (bResult && null != obj) {
			try {
				if (obj.has(ATTR_EACH_NUMBER)) {
					eachNumber = obj.getInt(ATTR_EACH_NUMBER);
				}
				if (obj.has(ATTR_QUERY) && !obj.isNull(ATTR_QUERY)) {
					query = new aquaQuery(obj.getJSONObject(ATTR_QUERY));
				}
			} catch (JSONException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
		}
		return bResult;
	}

	@Override
	public void listProcessing() {
	}

	@Override
	public void setEachNumber(Integer eachNumber) {
		// Accepts null as it stands.
		this.eachNumber = eachNumber;
	}

	@Override
	public aquaObjectHaveAttachment getObjectHaveAttachmentByJSONObject(JSONObject obj) {
		return new aquaObjectHaveAttachment(mAqua, obj);
	}

	@Override
	public String[] getObjectHaveAttachmentMetadatas() {
		// Returns the shared needFields array itself, not a copy.
		return aquaAttachmentObject.needFields;
	}

	@Override
	public aquaObject getObjectByJSONObject(JSONObject obj) {
		return new aquaObject(mAqua, obj);
	}

	@Override
	public aquaCopyObject getCopyObjectByJSONObject(JSONObject obj) {
		return new aquaCopyObject(mAqua, obj);
	}
}
