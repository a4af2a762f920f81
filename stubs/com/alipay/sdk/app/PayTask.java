/*
 * Stand-in for the Alipay payment SDK, which no registry serves. It is billing, so it never
 * pays: every order comes back as cancelled by the user (resultStatus 6001) with an empty result.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	private final Activity activity;

	public PayTask(Activity activity) {
		this.activity = activity;
	}

	/** Answers for the given order string, in the form resultStatus={..};memo={..};result={..}. */
	public String pay(String orderInfo) {
		return "resultStatus={6001};memo={用户中途取消};result={}";
	}
}
