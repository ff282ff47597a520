/*
 * Stand-in for the Baidu push SDK, which no registry serves here: startWork only writes a log line.
 * No push channel is opened and nothing is delivered (the app declares no Baidu receiver).
 */
package com.baidu.android.pushservice;

import android.content.Context;
import android.util.Log;

public class PushManager {
	private static final String TAG = "PushManager";

	public static void startWork(Context context, int loginType, String apiKey) {
		Log.i(TAG, "startWork loginType=" + loginType + ", apiKey=" + apiKey);
	}
}
