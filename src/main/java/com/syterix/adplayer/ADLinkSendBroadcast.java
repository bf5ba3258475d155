package com.syterix.adplayer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.syterix.mylibbase.UrlDeal;
import com.syterix.mylibprintlog.Logger;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

class ADLinkSendBroadcast {

	private static final Logger Log = Logger.getLogger(ADLinkSendBroadcast.class);
	
	private Context mContext = null;
	
	private String action = null;
	private Bundle param = null;
	
	/**
	 * Holds the digits found in a startTime parameter, or 0 if there are none.
	 */
	int startTime = 0;
	
	private boolean isSend = false;
	
	static ADLinkSendBroadcast getInstance(Context context , String url){
		ADLinkSendBroadcast mADLinkSendBroadCast = null;
		if(!TextUtils.isEmpty(url)){
			// The pattern is anchored at both ends. Group 1 is the action (word characters and
			// dots), and group 2 is the optional query of key=value pairs whose values contain no
			// '=' or '&'. A link that doesn't match gives null.
			Pattern p1 = Pattern.compile("^sendBroadcast://([\\w.]+)\\?{0,1}((?:\\w+=[^=&]*){0,1}(?:&\\w+=[^=&]*){0,})$");
			Matcher m1 = p1.matcher(url);
			if(m1.find()){
				mADLinkSendBroadCast = new ADLinkSendBroadcast();
				mADLinkSendBroadCast.mContext = context;
				mADLinkSendBroadCast.action = m1.group(1);
				String paramStr = m1.group(2);
				if(!TextUtils.isEmpty(paramStr)){
					mADLinkSendBroadCast.param = new Bundle();
					int pos = 0;
					Pattern p2 = Pattern.compile("(\\w+)=([^=&]*)");
					Matcher m2 = p2.matcher(paramStr);
					// Example "a=1&startTime=30" (length 16): matching "a=1" moves pos to 4, and
					// "startTime=30" moves it to 17, which ends the loop with startTime 30 and
					// both pairs in the bundle.
					while((pos < paramStr.length()) && m2.find(pos)){
						pos = pos + m2.group().length() + 1;
						if(m2.group(1).contentEquals("startTime")){
							Pattern p3 = Pattern.compile("\\d+");
							Matcher m3 = p3.matcher(m2.group(2));
							if(m3.find()){
								mADLinkSendBroadCast.startTime = Integer.parseInt(UrlDeal.decodeURIComponent(m3.group()));
							}
						}
						mADLinkSendBroadCast.param.putString(UrlDeal.decodeURIComponent(m2.group(1)), UrlDeal.decodeURIComponent(m2.group(2)));
					}
				}
			}
		}
		return mADLinkSendBroadCast;
	}
	
	void sendBroadCast(){
		if(!isSend){
			Intent i = new Intent(action);
			// Lets the broadcast also reach receivers in apps that are in the stopped state.
			i.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
			if(param != null) i.putExtras(param);
			mContext.sendBroadcast(i);
			Log.info("sendBroadCast()action=" + action + ";param=" + param + ";startTime=" + startTime);
			isSend = true;
		}
	}
	
}
