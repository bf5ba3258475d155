/*
 * Runs an Alipay payV2 request on a new background thread and posts the result map to the caller's
 * Handler with what equal to SDK_PAY_FLAG. The activity and PayTask are cached in static fields on
 * first use, so later calls reuse the first activity passed. Nothing is posted when the order
 * string is empty or the handler is null.
 */
package com.syterix.liblivelecture;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;

import java.util.Map;

public class PayAlipay {

	public static final int SDK_PAY_FLAG = 1;
	public static final int SDK_AUTH_FLAG = 2;
	public static PayTask alipay = null;
	public static Activity activity = null;
	public static String orderInfo = null;


	public static void pay(final Activity _activity, final String orderInfo, final Handler _handler) {
		PayAlipay.orderInfo = orderInfo;
		new Thread(new Runnable() {
			@Override
			public void run() {
				if(activity ==null){
					activity = _activity;
				}
				if(activity != null && alipay ==null){
					alipay = new PayTask(activity);
				}
				if(alipay !=null && !TextUtils.isEmpty(PayAlipay.orderInfo)){
                Map<String,String> result = alipay.payV2(PayAlipay.orderInfo, true);
				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				if(_handler!=null){
					_handler.sendMessage(msg);
				}}
			}
		}).start();
	}
}
