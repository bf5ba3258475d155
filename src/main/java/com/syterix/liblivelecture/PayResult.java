package com.syterix.liblivelecture;

import java.util.Map;

/**
 * Alipay's payV2 answer: "resultStatus" is "9000" when the payment is done.
 */
public class PayResult {
	private String resultStatus = null;

	public PayResult(Map<String, String> rawResult) {
		if (null != rawResult) {
			resultStatus = rawResult.get("resultStatus");
		}
	}

	public String getResultStatus() {
		return resultStatus;
	}
}
