/*
 * Turns broadcasts into calls on Task. The application's own login, logout and main-screen resume
 * and pause notices start, clear or switch the service tasks and notifications. System
 * connectivity changes connect or disconnect all service tasks.
 */
package com.syterix.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.syterix.mylibbase.BroadcastNotice;
import com.syterix.mylibprintlog.Logger;

public class MyBroadcastReceiver
        extends BroadcastReceiver {
    private static Logger Log = Logger.getLogger(MyBroadcastReceiver.class);
    public static final String ACTION_USER_LOGIN = "com.syterix.notification.action.USER_LOGIN";
    public static final String ACTION_USER_LOGOUT = "com.syterix.notification.action.USER_LOGOUT";
    public static final String ACTION_MAINACTIVITY_RESUME = "com.syterix.notification.action.MAINACTIVITY_RESUME";
    public static final String ACTION_MAINACTIVITY_PAUSE = "com.syterix.notification.action.MAINACTIVITY_PAUSE";


    @Override
    public void onReceive(Context ctx, Intent intent) {
        String action = intent.getAction();
        Log.info("onReceive action=" + action);

        // The application's own actions are only acted on when
        // BroadcastNotice.isCurrentApplictionNotice accepts the intent, and an unrecognised action
        // there does nothing. Connectivity is only checked when that test fails.
        if (BroadcastNotice.isCurrentApplictionNotice(ctx, intent)) {
            if (intent.getAction().contentEquals(ACTION_USER_LOGIN)) {
                Task.connectAllServiceTask(intent);
            } else if (intent.getAction().contentEquals(ACTION_USER_LOGOUT)) {
                Task.clearAllServiceTask();
            } else if (intent.getAction().contentEquals(ACTION_MAINACTIVITY_RESUME)) {
                // While the main activity is in front the notification switch is turned off, and
                // it is turned back on when the activity pauses.
                Task.sendNotificationSwitchOFF();
            } else if (intent.getAction().contentEquals(ACTION_MAINACTIVITY_PAUSE)) {
                Task.sendNotificationSwitchON();
            }
        } else if (action.contentEquals(ConnectivityManager.CONNECTIVITY_ACTION)) //监听手机网络变化
        {
            NetworkInfo mobNetInfo;
            NetworkInfo wifiNetInfo;
            boolean connect = false;
            ConnectivityManager connectivityManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
            mobNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            wifiNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            // Mobile is checked first and Wi-Fi only when mobile is not connected, so connect is
            // true if either network is up. A missing NetworkInfo counts as not connected.
            if (mobNetInfo != null) {
                connect = mobNetInfo.isConnected();
                Log.info("mobNetInfo.isConnected()" + connect);
            }
            if (!connect && wifiNetInfo != null) {
                connect = wifiNetInfo.isConnected();
                Log.info("wifiNetInfo.isConnected()" + connect);
            }
            Log.info("connect=" + connect);
            if (connect) {
                // A null intent is passed here, unlike the login branch, which forwards its
                // broadcast intent.
                Task.connectAllServiceTask(null);
            } else {
                Task.disconnectAllServiceTask();
            }
        } else if (action.contentEquals(Intent.ACTION_BOOT_COMPLETED)) {
        }
    }
}
