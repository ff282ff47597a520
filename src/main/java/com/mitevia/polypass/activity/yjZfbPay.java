/*
 * Pays a property prepayment like ZfbPay, but reports the outcome as a toast and sets no result
 * before closing.
 */
package com.mitevia.polypass.activity;

import com.mitevia.polypass.util.ToastUtil;

/**
 * 功能说明：预缴物业费的在线支付：与ZfbPay同样打开extra "url"的支付页面；
 * 支付结束（或按返回）时以提示告诉用户结果并关闭，回到预缴界面后房间信息重新加载
 */
public class yjZfbPay extends ZfbPay {

	@Override
	protected void payFinished(String payResult) {
		String msg;
		// Any value other than success or fail, ignoring case, counts as cancelled.
		if ("success".equalsIgnoreCase(payResult)) {
			msg = "支付成功！";
		} else if ("fail".equalsIgnoreCase(payResult)) {
			msg = "支付失败！";
		} else {
			msg = "用户取消了支付";
		}
		ToastUtil.toastShort(getApplicationContext(), msg);
		finish();
	}
}
