/*
 * Stand-in for the Alipay payment SDK (com.alipay.sdk.app.PayTask), a billing service that can't be
 * had here. Only the members AliPayUtils calls. It takes no money: every order is answered unpaid,
 * in the SDK's result form "resultStatus={...};memo={...};result={...}" — 6001 (the user cancelled)
 * for an order, 4000 (payment failed) when the order info is empty.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
	/** The SDK shows its pay pages over this activity; the stand-in shows none. */
	public PayTask(Activity activity) {
	}

	/** Blocks like the SDK does, so it is called off the main thread. */
	public String pay(String orderInfo, boolean isShowPayLoading) {
		if (orderInfo == null || orderInfo.length() == 0) {
			return "resultStatus={4000};memo={订单信息为空};result={}";
		}
		return "resultStatus={6001};memo={用户中途取消};result={}";
	}
}
