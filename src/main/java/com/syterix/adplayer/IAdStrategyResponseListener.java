/*
 * Delivers the AdItem list an AdStrategy produces, or an error code such as ERR_NONE_SERVER_IP.
 */
package com.syterix.adplayer;

import java.util.ArrayList;

public interface IAdStrategyResponseListener {
	public int ERR_NONE_SERVER_IP = -100;
	public void onResponse(AdStrategy obj, ArrayList<AdItem> data);
	public void onError(AdStrategy obj, int errcode, String errstr);
}
