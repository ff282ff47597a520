/*
 * Stand-in for the Baidu push SDK's PushMessageReceiver, which no registry serves here. The SDK hands its
 * results to the app's subclass, declared in the manifest, as broadcasts to the app's package:
 *   "com.baidu.android.pushservice.action.RECEIVE" with "method" = "method_bind" → onBind(error_msg, app_id,
 *   user_id, channel_id, request_id), the answer to PushManager.startWork;
 *   "com.baidu.android.pushservice.action.notification.CLICK" → onNotificationClicked(notification_title,
 *   notification_content, extra_extra_custom_content), a tapped notification and its custom content (JSON).
 * Only the callbacks the app's receiver overrides are here.
 */
package com.baidu.android.pushservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {
	public static final String ACTION_RECEIVE = "com.baidu.android.pushservice.action.RECEIVE";
	public static final String ACTION_CLICK = "com.baidu.android.pushservice.action.notification.CLICK";

	@Override
	public final void onReceive(Context context, Intent intent) {
		if (ACTION_RECEIVE.equals(intent.getAction()) && "method_bind".equals(intent.getStringExtra("method"))) {
			onBind(context, intent.getIntExtra("error_msg", 0), intent.getStringExtra("app_id"),
					intent.getStringExtra("user_id"), intent.getStringExtra("channel_id"),
					intent.getStringExtra("request_id"));
		} else if (ACTION_CLICK.equals(intent.getAction())) {
			onNotificationClicked(context, intent.getStringExtra("notification_title"),
					intent.getStringExtra("notification_content"), intent.getStringExtra("extra_extra_custom_content"));
		}
	}

	public abstract void onBind(Context context, int errorCode, String appid, String userId, String channelId,
			String requestId);

	public abstract void onNotificationClicked(Context context, String title, String description,
			String customContentString);
}
