/*
 * Static set-top box details: every getter returns a fixed value (getDeviceID also logs its own),
 * and only the CA-card flag can change, through its public static field.
 */
package com.syterix.mylibstbngb;

import com.syterix.mylibprintlog.Logger;

public class STBInfo {

    public static final String NGB_NAME = "default";
    /**
     * Starts true and is public and non-final, so any caller can change what hasCACard reports.
     */
    public static boolean _hasCACard = true;
    
    private static Logger Log = Logger.getLogger(STBInfo.class);
    
    public static String getDeviceID(){
		String deviceID = "201611171";
		Log.info("getDeviceID()=" + deviceID);
		return deviceID;
    }
    
    public static boolean hasCACard(){
        return _hasCACard;
    }
    
	public static String getRegionId() {

		return "1";
	}
	
	public static int getServiceGroup() {

		return 100;
	}
	
	/**
	 * how many times to tune the streaming again when streaming error.
	 */
	public static int rtspTuneMaxTimes() {

		return 1;
	}
	

}
