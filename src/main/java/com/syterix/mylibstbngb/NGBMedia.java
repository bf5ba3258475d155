package com.syterix.mylibstbngb;

import android.graphics.Rect;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;

import com.syterix.mylibprintlog.Logger;

public class NGBMedia{

    public static final String CABLE_CONNECTIVITY_ACTION = "com.syterix.mylibstbngb.NGBMedia.CABLE_CONNECTIVITY_ACTION";


    /**
     * Cable(Antenna) connectivity status. The extra value is a boolean that
     * is true when connected with a cable(antenna) connected.
     */
    public static final String CABLE_CONNECTIVITY_EXTRA_CONNECTSTATUS = "ConnectStatus";
    
    /**
     * channel change playing signal lost.
     */
    public static final int CHANNEL_CHANGE_PLAYING_SIGNALLOST        = 309;
    
    /**
     * channel change resume signal. 
     */
    public static final int CHANNEL_CHANGE_PLAYING_SIGNALRESUME      = 310;
        
    private static Logger Log = Logger.getLogger(NGBMedia.class);


	private Rect playerRect;

	/**
	 * playerRect is always null at this point, so every instance gets its own empty Rect that
	 * setPlayerBox later fills.
	 */
	public NGBMedia(View surfaceView) {
		if(playerRect == null){
			playerRect = new Rect();
		}
	}
    
    /**
     * tune start (change to live playing); currently only logs the parameters.
     * @param frequency the frequency.
     * @param qam the qam value.
     * @param symbolRate the symbolRate value.
     * @param serviceID the service id.
     * @param P when zero, the current tune is released first.
     */
    public void tune(long frequency, int qam, long symbolRate, int serviceID, int P) {

    	// Only P equal to zero releases the current tune first; any other value leaves it in
    	// place.
    	if(P==0)
    	{  
    		tuneRelease();
    	}
    	// The casts keep only the low 32 bits, so a value above Integer.MAX_VALUE is logged
    	// wrapped.
    	int frequencyTemp = (int) frequency;
    	int symbolRateTemp = (int) symbolRate;
    	Log.info("frequency = " + frequencyTemp + "; qam = " + qam + "; symbolRate=" + symbolRateTemp + "; serviceID = " + serviceID +"\n");
	}
    
    public void setPlayerBox(int left, int top, int right, int bottom){
    	Log.info("setPlayerBox(top="+top+",left="+left+",bottom="+bottom+",right="+right+")");
    	// Values are stored as given, without checking that left is at most right or top at most
    	// bottom.
    	playerRect.top = top;
    	playerRect.bottom = bottom;
    	playerRect.right = right;
    	playerRect.left = left;
    }
	
    public void setDisplay(SurfaceHolder sh){
    }
    
    public void setSurface(Surface surface){
    	
    }
    
    public static void clearLivePlayer(){
    }

    public void tuneRelease(){
    }
    public void release(){
    	// The tune is released first, then the surface and the display are cleared with null.
    	tuneRelease();
    	setSurface(null);
    	setDisplay(null);
    }




}
