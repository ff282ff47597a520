/*
 * Stand-in for the Baidu push SDK's PushManager, which no registry serves here. startWork binds at once:
 * it answers with the broadcast the SDK sends for a bind (see PushMessageReceiver), carrying a user id and
 * a channel id made up here. No push channel is opened; a tapped notification is that SDK's CLICK broadcast.
 */
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.Random;

public class PushManager {
	private static final String TAG = "PushManager";

	public static void startWork(Context context, int loginType, String apiKey) {
		Log.i(TAG, "startWork loginType=" + loginType + ", apiKey=" + apiKey);
		Random random = new Random();
		context.sendBroadcast(new Intent(PushMessageReceiver.ACTION_RECEIVE).setPackage(context.getPackageName())
				.putExtra("method", "method_bind").putExtra("error_msg", 0).putExtra("app_id", "stand-in")
				.putExtra("user_id", String.valueOf(Math.abs(random.nextLong())))
				.putExtra("channel_id", String.valueOf(Math.abs(random.nextLong())))
				.putExtra("request_id", String.valueOf(random.nextInt(Integer.MAX_VALUE))));
	}
}
