/*
 * Models a CDMI container on top of aquaObject, tagging it with the container content type and
 * optionally loading it by path.
 */
package com.syterix.aqua.object;

import com.syterix.aqua.aqua;

import org.json.JSONObject;

public class aquaContainer extends aquaObject {

	public aquaContainer(aqua aqua) {
		super(aqua);
		objectType = "application/cdmi-container";
	}

	public aquaContainer(aqua aqua, JSONObject pro) {
		// Unlike the other constructors, this one leaves objectType unassigned.
		super(aqua, pro);
	}

	public aquaContainer(aqua aqua, String path, boolean isUseCache) {
		super(aqua);
		objectType = "application/cdmi-container";
		get(path, isUseCache);
	}

}
