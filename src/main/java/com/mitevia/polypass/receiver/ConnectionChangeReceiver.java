/*
 * Shows a short toast saying the network is disconnected whenever a broadcast arrives and
 * CommonUtils reports no available network; the intent's action is not checked.
 */
package com.mitevia.polypass.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.mitevia.polypass.util.CommonUtils;
import com.mitevia.polypass.util.ToastUtil;

public class ConnectionChangeReceiver extends BroadcastReceiver {

	private static final String TAG = "ConnectionChangeReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!CommonUtils.isNetworkAvailable(context)) {
			ToastUtil.toastShort(context, "网络已断开连接");
		}
	}
}
