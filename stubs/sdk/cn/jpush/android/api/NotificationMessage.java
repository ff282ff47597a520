/*
 * Stand-in for the JPush SDK's notification message: only the notification's extras, as JSON text,
 * which the app reads. JPushMessageReceiver (the stand-in) fills it from the broadcast's EXTRA.
 */
package cn.jpush.android.api;

public class NotificationMessage {
	public String notificationExtras;
}
