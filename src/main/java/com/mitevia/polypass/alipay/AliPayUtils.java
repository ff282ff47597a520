/*
 * Takes the signed order string from the server's JSON, runs PayTask.pay on a new thread, and
 * returns to the UI thread to show the outcome. getResultStatus pulls the status code out of the
 * returned string and showPayResult maps it to a message and a dialog.
 */
package com.mitevia.polypass.alipay;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.alipay.sdk.app.PayTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 项目名称：polypass
 *
 * 类名称：AliPayUtils
 *
 * 功能说明：支付宝快捷支付：取出服务器下单返回的订单信息交给支付宝，再把支付结果告诉用户
 *
 */
public class AliPayUtils {

	/**
	 * 方法说明：解析快捷支付下单的返回（GetLateFeePaymentByAliQuickPay、GetFeePaymentByAliQuickPay、
	 * GetPrePaymentByAliQuickPay），其中"OrderInfo"为已签名的完整订单信息
	 * （partner="..."&amp;out_trade_no="..."&amp;...&amp;sign="..."&amp;sign_type="RSA"），原样交给支付宝。
	 * 支付在子线程中进行，结果以"支付结果通知"对话框显示；支付成功时点确定关闭当前界面，
	 * 其他结果留在当前界面
	 *
	 * @param activity 发起支付的界面
	 * @param reply 服务器返回的json
	 */
	public static void parseOrderInfo(final Activity activity, String reply) {
		final String orderInfo;
		try {
			// A missing OrderInfo becomes an empty string and is still sent; only unparsable JSON
			// stops here.
			orderInfo = new JSONObject(reply).optString("OrderInfo");
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}
		// pay returns its result string only when the payment ends, so it runs off the UI thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				PayTask payTask = new PayTask(activity);
				final String result = payTask.pay(orderInfo, true);
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showPayResult(activity, getResultStatus(result));
					}
				});
			}
		}).start();
	}

	/** 支付宝结果"resultStatus={9000};memo={...};result={...}"中的状态码 */
	private static String getResultStatus(String result) {
		String key = "resultStatus={";
		int start = result.indexOf(key);
		if (start < 0) {
			return "";
		}
		start += key.length();
		// For "resultStatus={9000};memo={};result={}" start moves past the key and the substring
		// runs to the next closing brace, giving "9000".
		return result.substring(start, result.indexOf("}", start));
	}

	private static void showPayResult(final Activity activity, final String resultStatus) {
		// The user may have left while the payment ran; no dialog is built for a finishing
		// activity.
		if (activity.isFinishing()) {
			return;
		}
		String msg;
		if ("9000".equals(resultStatus)) {
			msg = "支付成功！";
		} else if ("8000".equals(resultStatus)) {
			msg = "支付结果确认中";
		} else if ("6001".equals(resultStatus)) {
			msg = "用户取消了支付";
		} else {
			msg = "支付失败！";
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle("支付结果通知");
		builder.setMessage(msg);
		builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if ("9000".equals(resultStatus)) {
					activity.finish();
				}
			}
		});
		builder.create().show();
	}
}
