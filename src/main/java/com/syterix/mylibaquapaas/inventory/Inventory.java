/*
 * Holds the stock of one asset as plain public fields. The first constructor leaves every field at
 * its default so the object can be filled later through setByJSONObject, which is open to
 * subclasses and this package. The second constructor fills the fields at once from one JSON
 * object of a server answer.
 */
package com.syterix.mylibaquapaas.inventory;

import com.syterix.mylibaquapaas.User;
import com.syterix.mylibbase.JSONUtils;
import com.syterix.mylibprintlog.Logger;

import org.json.JSONObject;

/**
 * Stock of one asset (GET /inventory/inventorys, /inventory/coursehourbooking/{ids}/specification):
 * current of total left, for one specification (a booking's "<start>--<end>") and validity
 * window.
 */
public class Inventory {
	private static Logger Log = Logger.getLogger(Inventory.class);
	public static final String ATTR_ASSET_ID = "asset_id";
	public static final String ATTR_ASSET_TYPE = "asset_type";
	public static final String ATTR_SPECIFICATION = "specification";
	public static final String ATTR_TITLE = "title";
	public static final String ATTR_CURRENT = "current";
	public static final String ATTR_TOTAL = "total";
	public static final String ATTR_ACTIVATETIME = "activatetime";
	public static final String ATTR_DEACTIVATETIME = "deactivatetime";

	protected User mUser = null;
	public String asset_id = null;
	public String asset_type = null;
	public String specification = null;
	public String title = null;
	public long current = 0;
	public long total = 0;
	public String activatetime = null;
	public String deactivatetime = null;

	public Inventory(User user) {
		mUser = user;
	}

	public Inventory(User user, JSONObject jsonObject) {
		mUser = user;
		setByJSONObject(jsonObject);
	}

	/**
	 * Copies only the keys that are present and not null.
	 */
	protected void setByJSONObject(JSONObject jsonObject) {
		if (jsonObject != null) {
			// Each field's current value is passed as the fallback, so repeated calls merge:
			// applying {"current": 3} to an object whose total is 10 gives current 3 and leaves
			// total at 10.
			asset_id = JSONUtils.getString(jsonObject, ATTR_ASSET_ID, asset_id);
			asset_type = JSONUtils.getString(jsonObject, ATTR_ASSET_TYPE, asset_type);
			specification = JSONUtils.getString(jsonObject, ATTR_SPECIFICATION, specification);
			title = JSONUtils.getString(jsonObject, ATTR_TITLE, title);
			// Counts are read as long; a key that is absent keeps the count at its value so far, 0
			// on a new object.
			current = JSONUtils.getLong(jsonObject, ATTR_CURRENT, current);
			total = JSONUtils.getLong(jsonObject, ATTR_TOTAL, total);
			activatetime = JSONUtils.getString(jsonObject, ATTR_ACTIVATETIME, activatetime);
			deactivatetime = JSONUtils.getString(jsonObject, ATTR_DEACTIVATETIME, deactivatetime);
		}
	}
}
