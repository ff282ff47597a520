/*
 * Stand-in for the JPush SDK's JPushMessageReceiver, which no registry serves here. The SDK hands its
 * events to the app's subclass as one broadcast, "cn.jpush.android.intent.RECEIVE_MESSAGE" (category:
 * the app's package), whose string extra "cn.jpush.android.EVENT" names the event with the SDK's
 * action name and whose other extras are the SDK's usual ones. onReceive turns it into the callback:
 *   REGISTRATION → onRegister(REGISTRATION_ID); CONNECTION → onConnected(CONNECTION_CHANGE);
 *   MESSAGE_RECEIVED → onMessage(CustomMessage with extra = EXTRA);
 *   NOTIFICATION_RECEIVED / NOTIFICATION_OPENED / NOTIFICATION_DISMISSED → onNotifyMessageArrived /
 *   onNotifyMessageOpened / onNotifyMessageDismiss(NotificationMessage with notificationExtras = EXTRA);
 *   NOTIFICATION_CLICK_ACTION → onMultiActionClicked(the broadcast itself).
 * Tag, alias, mobile-number and command results answer calls the app never makes, so none is sent;
 * their callbacks, like every callback here, only log.
 */
package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cn.jpush.android.api.CmdMessage;
import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.api.NotificationMessage;

public abstract class JPushMessageReceiver extends BroadcastReceiver {
	private static final String TAG = "JPushMessageReceiver";
	private static final String PREFIX = "cn.jpush.android.intent.";

	@Override
	public final void onReceive(Context context, Intent intent) {
		String event = intent.getStringExtra("cn.jpush.android.EVENT");
		String extra = intent.getStringExtra("cn.jpush.android.EXTRA");
		if ((PREFIX + "REGISTRATION").equals(event)) {
			onRegister(context, intent.getStringExtra("cn.jpush.android.REGISTRATION_ID"));
		} else if ((PREFIX + "CONNECTION").equals(event)) {
			onConnected(context, intent.getBooleanExtra("cn.jpush.android.CONNECTION_CHANGE", false));
		} else if ((PREFIX + "MESSAGE_RECEIVED").equals(event)) {
			CustomMessage message = new CustomMessage();
			message.extra = extra;
			onMessage(context, message);
		} else if ((PREFIX + "NOTIFICATION_CLICK_ACTION").equals(event)) {
			onMultiActionClicked(context, intent);
		} else if (event != null && event.startsWith(PREFIX + "NOTIFICATION_")) {
			NotificationMessage message = new NotificationMessage();
			message.notificationExtras = extra;
			if (event.endsWith("_RECEIVED")) {
				onNotifyMessageArrived(context, message);
			} else if (event.endsWith("_OPENED")) {
				onNotifyMessageOpened(context, message);
			} else if (event.endsWith("_DISMISSED")) {
				onNotifyMessageDismiss(context, message);
			}
		}
	}

	public void onRegister(Context context, String registrationId) {
		Log.i(TAG, "onRegister " + registrationId);
	}

	public void onConnected(Context context, boolean isConnected) {
		Log.i(TAG, "onConnected " + isConnected);
	}

	public void onMessage(Context context, CustomMessage customMessage) {
		Log.i(TAG, "onMessage " + customMessage.extra);
	}

	public void onNotifyMessageArrived(Context context, NotificationMessage message) {
		Log.i(TAG, "onNotifyMessageArrived " + message.notificationExtras);
	}

	public void onNotifyMessageOpened(Context context, NotificationMessage message) {
		Log.i(TAG, "onNotifyMessageOpened " + message.notificationExtras);
	}

	public void onNotifyMessageDismiss(Context context, NotificationMessage message) {
		Log.i(TAG, "onNotifyMessageDismiss " + message.notificationExtras);
	}

	public void onMultiActionClicked(Context context, Intent intent) {
		Log.i(TAG, "onMultiActionClicked " + intent.getExtras());
	}

	public void onCommandResult(Context context, CmdMessage cmdMessage) {
		Log.i(TAG, "onCommandResult " + cmdMessage);
	}

	public void onTagOperatorResult(Context context, JPushMessage jPushMessage) {
		Log.i(TAG, "onTagOperatorResult " + jPushMessage);
	}

	public void onCheckTagOperatorResult(Context context, JPushMessage jPushMessage) {
		Log.i(TAG, "onCheckTagOperatorResult " + jPushMessage);
	}

	public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
		Log.i(TAG, "onAliasOperatorResult " + jPushMessage);
	}

	public void onMobileNumberOperatorResult(Context context, JPushMessage jPushMessage) {
		Log.i(TAG, "onMobileNumberOperatorResult " + jPushMessage);
	}

	public void onNotificationSettingsCheck(Context context, boolean isOn, int source) {
		Log.i(TAG, "onNotificationSettingsCheck " + isOn + ", source " + source);
	}
}
