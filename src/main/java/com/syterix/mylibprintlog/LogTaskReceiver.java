/*
 * Turns the log-size broadcast into a call to LogService.monitorLogSizeAction; intents with any
 * other action are ignored.
 */
package com.syterix.mylibprintlog;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 接收LogService的定时广播，检查log.txt大小
 */
public class LogTaskReceiver extends BroadcastReceiver{

	public static final String MONITOR_LOG_SIZE_ACTION = "com.syterix.mylibprintlog.MONITOR_LOG_SIZE";

	@Override
	public void onReceive(Context context, Intent intent){
		// Comparing from the constant side means an intent without an action is ignored rather
		// than failing.
		if(MONITOR_LOG_SIZE_ACTION.equals(intent.getAction())){
			LogService.monitorLogSizeAction();
		}
	}
}
