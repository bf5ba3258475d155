/*
 * Wraps the service array from a device description as UPnPService objects and finds one by type.
 */
package com.syterix.mymediaplayer.upnp;

import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class UPnPServiceList {
	private static Logger Log = Logger.getLogger(UPnPServiceList.class);

	ArrayList<UPnPService> serviceList = new ArrayList<UPnPService>();

	/**
	 * A null or empty array gives an empty list; if an element is not an object, the error is
	 * logged and the services before it are kept.
	 */
	public UPnPServiceList(JSONArray array) {
		if ((array != null) && (array.length() > 0)) {
			try {
				for (int i = 0; i < array.length(); i++) {
					serviceList.add(new UPnPService(array.getJSONObject(i)));
				}
			} catch (JSONException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
		}
	}

	/**
	 * Returns the first service whose type contains serviceType, ignoring case, or null; for
	 * example "AVTransport" matches "urn:schemas-upnp-org:service:AVTransport:1". serviceType must
	 * not be null.
	 */
	public UPnPService getUPnPService(String serviceType) {
		if (serviceList.size() > 0) {
			for (int i = 0; i < serviceList.size(); i++) {
				if ((serviceList.get(i).serviceType != null) && (serviceList.get(i).serviceType.toLowerCase().indexOf(serviceType.toLowerCase()) >= 0)) {
					return serviceList.get(i);
				}
			}
		}
		return null;
	}

	@Override
	protected void finalize() throws Throwable {
		serviceList.clear();
		super.finalize();
	}
}
