/*
 * Stand-in for Alipay's client SDK payment call (com.alipay.sdk.app.PayTask), which no registry
 * serves. The real PayTask hands the server-signed order string to the Alipay app or its web
 * cashier and blocks until the user has paid or left, then answers a map with "resultStatus",
 * "result" and "memo". No payment can be made here: this stand-in never reports a payment as
 * done. Every call answers resultStatus "6001" (the user cancelled), so the order stays unpaid.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
	public PayTask(Activity activity) {
	}

	public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
		Map<String, String> result = new HashMap<String, String>();
		result.put("resultStatus", "6001");
		result.put("result", "");
		result.put("memo", "用户取消");
		return result;
	}
}
